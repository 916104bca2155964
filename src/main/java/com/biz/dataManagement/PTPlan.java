/*
 * Holds one plan's id, group, name, price and color as strings, plus annual and selected flags,
 * through plain getters and setters.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTPlan implements Serializable {
    /**
     * These fields have no initializer and stay null until set; the price is text, so callers
     * parse it themselves.
     */
    private String plan_id;
    private String plan_group;
    private String plan_name;
    private String plan_price;
    private String plan_color;

    /**
     * Both flags default to false; their readers are named is_annual() and is_selected(), so
     * JavaBeans-style tools may not pair them with setIs_annual and setIs_selected as one
     * property.
     */
    private boolean is_annual;
    private boolean is_selected;

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getPlan_group() {
        return plan_group;
    }

    public void setPlan_group(String plan_group) {
        this.plan_group = plan_group;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getPlan_price() {
        return plan_price;
    }

    public void setPlan_price(String plan_price) {
        this.plan_price = plan_price;
    }

    public String getPlan_color() {
        return plan_color;
    }

    public void setPlan_color(String plan_color) {
        this.plan_color = plan_color;
    }

    public boolean is_annual() {
        return is_annual;
    }

    public void setIs_annual(boolean is_annual) {
        this.is_annual = is_annual;
    }

    public boolean is_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
