/*
 * Plain id and name pair for one sub category. It is not Serializable, so it cannot go into an
 * Intent as a Serializable extra.
 */
package com.biz.dataManagement;

/**
 * One sub category of the business category list shown when an app is created.
 */
public class SubCategoryData {
    private String subCatId = "";
    private String subCatName = "";

    public String getSubCatId() {
        return subCatId;
    }

    public void setSubCatId(String subCatId) {
        this.subCatId = subCatId;
    }

    public String getSubCatName() {
        return subCatName;
    }

    public void setSubCatName(String subCatName) {
        this.subCatName = subCatName;
    }
}
