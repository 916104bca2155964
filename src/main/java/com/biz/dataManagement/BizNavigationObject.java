/*
 * A serializable holder for one navigation item's six text values. Each value starts as "", so a
 * field that was never set reads back empty rather than null. The setters store whatever they are
 * given, null included. The class has no logic beyond its getters and setters.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One tab bar or navigation item of a business (tbl_biz_nav_items: bnv_index, bnv_name, bnv_icon,
 * bnv_mod_id, bnv_selector, bnv_view_type).
 */
public class BizNavigationObject implements Serializable {
    /**
     * All six values are kept as text exactly as given: nothing is parsed or checked, so an index
     * or module id is compared as a string.
     */
    private String index = "";
    private String name = "";
    private String iconName = "";
    private String modId = "";
    private String selector = "";
    private String viewType = "";

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getModId() {
        return modId;
    }

    public void setModId(String modId) {
        this.modId = modId;
    }

    public String getSelector() {
        return selector;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }
}
