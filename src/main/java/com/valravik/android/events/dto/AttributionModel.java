/*
 * Holds attribution source, campaign and provider, which are all null after construction, and
 * serializes them to JSON.
 */
package com.valravik.android.events.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributionModel {

    public String source;
    public String campaign;
    public String provider;

    public AttributionModel() {
        source = null;
        campaign = null;
        provider = null;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so fields left unset are absent
            // from the output instead of appearing as null.
            json.put("source", source);
            json.put("campaign", campaign);
            json.put("provider", provider);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
