// Stand-in for the analytics SDK's OsModel (missing from the tree copy): the operating system part of the event context.
package com.valravik.android.events.dto;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class OsModel {

    public String name;
    public String version;
    public int sdkVersion;

    public OsModel() {
        name = "android";
        version = Build.VERSION.RELEASE;
        sdkVersion = Build.VERSION.SDK_INT;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("version", version);
            json.put("sdkVersion", sdkVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
