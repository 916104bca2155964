/*
 * Captures the host app's name, package, version name and version code once, at construction, and
 * serializes them to JSON, either in full or as a version-only subset.
 */
package com.valravik.android.events.dto;

import android.content.Context;

import com.valravik.android.PyzeMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModel {
    public String name;
    public String packageName;
    public String version;
    public String releaseVersion;

    public ApplicationModel(Context context) {
        name = PyzeMetrics.getAppName(context);
        packageName = PyzeMetrics.getAppPackage(context);
        version = PyzeMetrics.getAppBuildVersionName(context);
        // Concatenation turns the numeric version code into a String, so releaseVersion is written
        // as a JSON string rather than a number.
        releaseVersion = PyzeMetrics.getAppBuildVersionCode(context) + "";
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("package", packageName);
            json.put("version", version);
            json.put("releaseVersion", releaseVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Only version and releaseVersion are sent here; name and package are left out of this smaller
     * form.
     */
    public JSONObject getPartialJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", version);
            json.put("releaseVersion", releaseVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
