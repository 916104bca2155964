/*
 * A serializable pair holding a personal zone tab's type and label. Both start as "" and the
 * setters store them unchecked.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One tab of the personal zone (tbl_personl_zone: pz_type, pz_label).
 */
public class BizPersonalZoneObject implements Serializable {
    private String type = "";
    private String label = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
