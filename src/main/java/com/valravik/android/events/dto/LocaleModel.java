/*
 * Records the default locale's language code, display name and country code at construction and
 * serializes them to JSON.
 */
package com.valravik.android.events.dto;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleModel {
    public String language;
    public String region;
    public String country;

    public LocaleModel() {
        language = Locale.getDefault().getLanguage();
        // region holds the locale's full display name, for example "English (United States)" for
        // en_US in English, not a region code.
        region = Locale.getDefault().getDisplayName();
        country = Locale.getDefault().getCountry();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("language", language);
            json.put("region", region);
            json.put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
