/*
 * Produces the "Application Installed" event payload from one shared instance that holds the
 * context block and app identifiers read at first use. Each toJson call fills in values that
 * belong to that send: a new message id, the collection time, the stored user id and the local
 * device time. This lets the same instance serialize repeated install events.
 */
package com.valravik.android.events.dto;

import android.content.Context;

import com.valravik.android.PyzeManager;
import com.valravik.android.PyzeMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * install event json
 */
public class InstallModel {
    /**
     * Single shared instance created by getInstance. The first context supplied fixes the stored
     * identifiers and app key.
     */
    private static InstallModel _instance = null;
    public ContextModel contextModel;
    public String type;
    public String event;
    public String messageId;
    public String userId;
    public String appInstanceId;
    public String appInstanceId2;
    public String appKey;
    public String platform;
    public long collectedEpoch;
    public String localDeviceTime;
    public String version;

    public static InstallModel getInstance(Context context) {
        if (_instance == null) {
            _instance = new InstallModel(context);
        }
        return _instance;
    }

    private InstallModel(Context context) {
        contextModel = ContextModel.getInstance(context);
        type = "event";
        event = "Application Installed";
        messageId = null;
        // The userId field stays null. toJson reads the id from preferences at send time instead.
        userId = null;
        appInstanceId = PyzeMetrics.getPyzeAppInstanceId(context);
        appInstanceId2 = PyzeMetrics.getPyzeAppInstanceId2(context);
        appKey = PyzeMetrics.getPyzeAppKey(context);
        platform = "mobile";
        collectedEpoch = 0;
        localDeviceTime = null;
        version = "1";
    }

    public JSONObject toJson(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        // The JSONException is caught here and only printed. Callers therefore get whatever keys
        // were added before the failure rather than the exception the signature declares.
        try {
            json.put("context", contextModel.toJson(context));
            json.put("type", type);
            json.put("event", event);
            messageId = PyzeMetrics.getNewMessageId();
            json.put("messageId", messageId);
            json.put("userId", PyzeManager.getPyzePreferences(context).getString("~uid", null));
            json.put("appInstanceId", appInstanceId);
            json.put("appInstanceId2", appInstanceId2);
            json.put("appKey", appKey);
            json.put("platform", platform);
            collectedEpoch = System.currentTimeMillis();
            json.put("collectedEpoch", collectedEpoch);
            // The localDeviceTime field is not updated. The emitted value is fetched fresh from
            // PyzeMetrics on each call.
            json.put("localDeviceTime", PyzeMetrics.getLocalDeviceTime());
            json.put("version", version);
            json.put("source", "pyzeAndroidAgent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
