/*
 * A serializable record of one feature's id, name and description strings, all defaulting to "".
 * MarketBizObject.setFeatures fills it from JSON, so a key missing there arrives as "".
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One feature (module) of a market app, shown on its info page.
 */
public class Features implements Serializable {
    /**
     * The id is held as text, not a number.
     */
    private String feature_id = "";
    private String feature_name = "";
    private String feature_description = "";

    public String getFeature_id() {
        return feature_id;
    }

    public void setFeature_id(String feature_id) {
        this.feature_id = feature_id;
    }

    public String getFeature_name() {
        return feature_name;
    }

    public void setFeature_name(String feature_name) {
        this.feature_name = feature_name;
    }

    public String getFeature_description() {
        return feature_description;
    }

    public void setFeature_description(String feature_description) {
        this.feature_description = feature_description;
    }
}
