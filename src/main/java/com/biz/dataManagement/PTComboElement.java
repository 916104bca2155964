/*
 * Serializable id and value pair for one selectable choice, with an extra string for data carried
 * beside the shown value.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One choice of a combo box or list: its id, the value shown and optional extra data (e.g. an
 * image URL).
 */
public class PTComboElement implements Serializable {
    private String id = "";
    private String value = "";
    /**
     * Stays empty when a choice carries no extra data.
     */
    private String extraData = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
