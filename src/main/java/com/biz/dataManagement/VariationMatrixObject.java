/*
 * Wraps a list of variations that starts empty; the setter stores the caller's list itself. Unlike
 * the other classes here, it does not implement Serializable.
 */
package com.biz.dataManagement;

import java.util.ArrayList;

public class VariationMatrixObject {
    ArrayList<VariationObject> variationsArray = new ArrayList<>();

    public ArrayList<VariationObject> getVariationsArray() {
        return variationsArray;
    }

    public void setVariationsArray(ArrayList<VariationObject> variationsArray) {
        this.variationsArray = variationsArray;
    }
}
