/*
 * Builds the common envelope for analytics events from one shared instance that holds the context
 * block, app identifiers and app key. Each getInstanceForType call points that instance at a new
 * event type and clears its properties. Callers then fill the per-event properties through
 * getProperties. toJson stamps a fresh message id and collection time and adds the user id stored
 * in preferences.
 */
package com.valravik.android.events.dto;

import android.content.Context;

import com.valravik.android.PyzeManager;
import com.valravik.android.PyzeMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonModel {

    public ContextModel contextModel;
    public String messageId;
    public String appInstanceId;
    public String appInstanceId2;
    public String appKey;
    public long collectedEpoch;
    public String localDeviceTime;
    public String version;
    public String type;
    public String platform;
    private JSONObject properties;

    /**
     * The properties object is created lazily, so callers can add keys even after
     * getInstanceForType has set it back to null.
     */
    public JSONObject getProperties() {
        if (properties == null) {
            properties = new JSONObject();
        }
        return properties;
    }

    private static CommonModel _instance = null;

    /**
     * Returns the single shared instance, building it with the first context passed. Later
     * contexts do not rebuild the identifiers. Each call overwrites type and clears properties, so
     * one event must be filled and serialized before another call reuses the instance.
     */
    public static CommonModel getInstanceForType(Context context, String type) {
        if (_instance == null) {
            _instance = new CommonModel(context);
        }
        _instance.type = type;
        _instance.properties = null;
        return _instance;
    }

    private CommonModel(Context context) {
        contextModel = ContextModel.getInstance(context);
        messageId = null;
        appInstanceId = PyzeMetrics.getPyzeAppInstanceId(context);
        appInstanceId2 = PyzeMetrics.getPyzeAppInstanceId2(context);
        appKey = PyzeMetrics.getPyzeAppKey(context);
        collectedEpoch = 0;
        localDeviceTime = null;
        version = "1";
        type = null;
        properties = null;
        platform = "mobile";
    }

    /**
     * Event json
     */
    public JSONObject toJson(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("context", contextModel.toJson(context));
        // messageId and collectedEpoch are generated again on every call and written back to the
        // fields, so two serializations of the same event differ in both values.
        messageId = PyzeMetrics.getNewMessageId();
        json.put("messageId", messageId);
        json.put("userId", PyzeManager.getPyzePreferences(context).getString("~uid", null));
        json.put("appInstanceId", appInstanceId);
        json.put("appInstanceId2", appInstanceId2);
        json.put("appKey", appKey);
        collectedEpoch = System.currentTimeMillis();
        json.put("collectedEpoch", collectedEpoch);
        json.put("localDeviceTime", localDeviceTime);
        json.put("version", version);
        json.put("type", type);
        // If getProperties was not called after getInstanceForType, properties is null and
        // JSONObject.put drops the key entirely.
        json.put("properties", properties);
        json.put("platform", platform);
        json.put("source", "pyzeAndroidAgent");
        return json;
    }

}
