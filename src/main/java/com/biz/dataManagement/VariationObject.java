/*
 * Describes one variation by id, surcharge and SKU strings, all null until set, plus a list of
 * attribute maps. Each map is keyed by String with Object values, so callers must agree on the
 * keys and cast values when reading.
 */
package com.biz.dataManagement;

import java.util.ArrayList;
import java.util.HashMap;

public class VariationObject {
    private String variationId;
    private String variationSurcharge;
    private String variationSku;
    /**
     * Starts as an empty list so callers can add to it at once; the getter returns this list
     * itself, not a copy.
     */
    private ArrayList<HashMap<String, Object>> attributesArray = new ArrayList<>();

    public String getVariationId() {
        return variationId;
    }

    public void setVariationId(String variationId) {
        this.variationId = variationId;
    }

    public String getVariationSurcharge() {
        return variationSurcharge;
    }

    public void setVariationSurcharge(String variationSurcharge) {
        this.variationSurcharge = variationSurcharge;
    }

    public String getVariationSku() {
        return variationSku;
    }

    public void setVariationSku(String variationSku) {
        this.variationSku = variationSku;
    }

    public ArrayList<HashMap<String, Object>> getAttributesArray() {
        return attributesArray;
    }

    public void setAttributesArray(ArrayList<HashMap<String, Object>> attributesArray) {
        this.attributesArray = attributesArray;
    }
}
