package com.valravik.android;

import android.content.Context;

import com.valravik.android.events.dto.CommonModel;
import com.valravik.android.service.client.PyzePost;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class posts attribution data from mobile attribution partners to Pyze.
 */
public class PyzeAttributtion {
    /**
     * AppsFlyer Partner for Attribution.
     *
     * @param map Map data provided by AppsFlyer SDK
     */
    public static void postAppsFlyerAttribution(Map<String, String> map) {
        // AppsFlyer keys are sent as they arrive, nested under "attributes" of a common event
        // model.
        JSONObject appFlyerJSONObject = new JSONObject(map);

        Context context = PyzeManager.getContext();
        try {
            CommonModel model = CommonModel.getInstanceForType(context,
                    "event");
            JSONObject json = model.toJson(context).put("attributes", appFlyerJSONObject);
            json.put("event", "[AppsFlyer] Install");
            // Queued through the "e" event path without a response callback, so a failed post is
            // not reported.
            PyzePost.save(PyzeManager.getContext(), "e", json, null, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
