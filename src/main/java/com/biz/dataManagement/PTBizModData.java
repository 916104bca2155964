/*
 * Serializable holder of one record's identifiers, names, picture and view settings, with a getter
 * and setter per field and no logic between them.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTBizModData implements Serializable{

    /**
     * row_id starts at 0. The String fields without an initializer start null, while viewType
     * starts empty and level starts as the text "1".
     */
    private int row_id = 0;
    private boolean includesStructure;
    /**
     * biz_mod_id is a String, unlike the int row_id. Both are stored exactly as given, with no
     * parsing.
     */
    private String biz_mod_id;
    private String biz_mod_name;
    private String biz_mod_mobile_name;
    private String biz_mod_pic;
    private String biz_mod_tmpl_back;
    private String viewType = "";
    /**
     * level is kept as a String, so callers comparing it with a number must parse it first.
     */
    private String level = "1";
    /**
     * active and includesStructure have no initializer and start false.
     */
    private boolean active;
    /**
     * defaultImage starts at 1 rather than the int default of 0.
     */
    private int defaultImage = 1;

    public int getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getBiz_mod_mobile_name() {
        return biz_mod_mobile_name;
    }

    public void setBiz_mod_mobile_name(String biz_mod_mobile_name) {
        this.biz_mod_mobile_name = biz_mod_mobile_name;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean isIncludesStructure() {
        return includesStructure;
    }

    public void setIncludesStructure(boolean includesStructure) {
        this.includesStructure = includesStructure;
    }

    public int getRow_id() {
        return row_id;
    }

    public void setRow_id(int row_id) {
        this.row_id = row_id;
    }

    public String getBiz_mod_id() {
        return biz_mod_id;
    }

    public void setBiz_mod_id(String biz_mod_id) {
        this.biz_mod_id = biz_mod_id;
    }

    public String getBiz_mod_name() {
        return biz_mod_name;
    }

    public void setBiz_mod_name(String biz_mod_name) {
        this.biz_mod_name = biz_mod_name;
    }

    public String getBiz_mod_pic() {
        return biz_mod_pic;
    }

    public void setBiz_mod_pic(String biz_mod_pic) {
        this.biz_mod_pic = biz_mod_pic;
    }

    public String getBiz_mod_tmpl_back() {
        return biz_mod_tmpl_back;
    }

    public void setBiz_mod_tmpl_back(String biz_mod_tmpl_back) {
        this.biz_mod_tmpl_back = biz_mod_tmpl_back;
    }
}
