/*
 * Builds the traits message. One shared instance holds the app and instance identifiers, read
 * once, and toJson merges them with the context model, the stored user id, a new message id and
 * the current timestamps into one JSON object.
 */
package com.valravik.android.events.dto;

import android.content.Context;
import android.content.SharedPreferences;

import com.valravik.android.PyzeManager;
import com.valravik.android.PyzeMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for Traits
 */
public class TraitsModel {
    private static TraitsModel _instance;
    private String type;
    public String messageId;
    public String appInstanceId;
    public String appInstanceId2;
    public String appKey;
    public ContextModel contextModel;
    public String platform;
    public long collectedEpoch;
    public String localDeviceTime;
    public String version;

    /**
     * Created on the first call and reused after that; the Context passed on later calls is
     * ignored, so the identifiers stay as first read.
     */
    public static TraitsModel getInstance(Context context) {
        if (_instance == null)
            _instance = new TraitsModel(context);

        return _instance;
    }

    private TraitsModel(Context context) {
        contextModel = ContextModel.getInstance(context);
        type = "traits";
        messageId = null;
        appInstanceId = PyzeMetrics.getPyzeAppInstanceId(context);
        appInstanceId2 = PyzeMetrics.getPyzeAppInstanceId2(context);
        appKey = PyzeMetrics.getPyzeAppKey(context);
        platform = "mobile";
        collectedEpoch = 0;
        localDeviceTime = null;
        version = "1";
    }


    public JSONObject toJson(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("context", contextModel.toJson(context));
        jsonObject.put("type", type);
        // Each call makes a new messageId and, below, sets collectedEpoch to the current time,
        // writing both back into the public fields so they describe the latest serialization.
        messageId = PyzeMetrics.getNewMessageId();
        jsonObject.put("messageId", messageId);
        SharedPreferences pyzePrefs = PyzeManager.getPyzePreferences(context);
        // userId comes from the "~uid" preference; when it is not set, the null value makes
        // org.json leave the key out.
        jsonObject.put("userId", pyzePrefs.getString("~uid", null));
        jsonObject.put("appInstanceId", appInstanceId);
        jsonObject.put("appInstanceId2", appInstanceId2);
        jsonObject.put("appKey", appKey);
        jsonObject.put("platform", platform);
        collectedEpoch = System.currentTimeMillis();
        jsonObject.put("collectedEpoch", collectedEpoch);
        jsonObject.put("localDeviceTime", PyzeMetrics.getLocalDeviceTime());
        jsonObject.put("version", version);
        jsonObject.put("source", "pyzeAndroidAgent");
        return jsonObject;
    }
}
