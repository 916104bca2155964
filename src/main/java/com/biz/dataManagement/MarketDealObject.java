/*
 * Serializable bean for one market deal entry: the business it belongs to, its sub-category, the
 * deal's own fields and the view, layout and module settings used to show it. Every field starts
 * as an empty string, so a getter returns "" rather than null until a setter stores another value.
 * Each setter stores its argument unchanged except setMs_view_type, which rewrites one value. All
 * state is plain Strings, so default Java serialization carries the whole object without custom
 * hooks.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class MarketDealObject implements Serializable {
    /**
     * Defaults of "" hold only until a setter runs; a setter given null stores null, except
     * setMs_view_type, which throws instead.
     */
    private String biz_id = "";
    private String biz_short_name = "";
    private String biz_icon = "";
    private String sub_cat_id = "";
    private String sub_cat_name = "";

    private String dealType = "";
    private String dealId = "";
    private String dealTitle = "";
    private String dealImage = "";
    private String programType = "";
    private String dealDiscountType = "";

    private String biz_first_id = "";
    private String ms_view_type = "";
    private String biz_layout = "";
    private String deal_view = "";
    private String mod_id = "";

    public String getBiz_id() {
        return biz_id;
    }

    public void setBiz_id(String biz_id) {
        this.biz_id = biz_id;
    }

    public String getBiz_short_name() {
        return biz_short_name;
    }

    public void setBiz_short_name(String biz_short_name) {
        this.biz_short_name = biz_short_name;
    }

    public String getBiz_icon() {
        return biz_icon;
    }

    public void setBiz_icon(String biz_icon) {
        this.biz_icon = biz_icon;
    }

    public String getSub_cat_id() {
        return sub_cat_id;
    }

    public void setSub_cat_id(String sub_cat_id) {
        this.sub_cat_id = sub_cat_id;
    }

    public String getSub_cat_name() {
        return sub_cat_name;
    }

    public void setSub_cat_name(String sub_cat_name) {
        this.sub_cat_name = sub_cat_name;
    }

    public String getDealType() {
        return dealType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    public String getDealId() {
        return dealId;
    }

    public void setDealId(String dealId) {
        this.dealId = dealId;
    }

    public String getDealTitle() {
        return dealTitle;
    }

    public void setDealTitle(String dealTitle) {
        this.dealTitle = dealTitle;
    }

    public String getDealImage() {
        return dealImage;
    }

    public void setDealImage(String dealImage) {
        this.dealImage = dealImage;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public String getDealDiscountType() {
        return dealDiscountType;
    }

    public void setDealDiscountType(String dealDiscountType) {
        this.dealDiscountType = dealDiscountType;
    }

    public String getBiz_first_id() {
        return biz_first_id;
    }

    public void setBiz_first_id(String biz_first_id) {
        this.biz_first_id = biz_first_id;
    }

    /**
     * The field starts as "" and setMs_view_type maps "Add_Event" away, so this getter never
     * returns "Add_Event".
     */
    public String getMs_view_type() {
        return ms_view_type;
    }

    /**
     * The argument's own equals is called, so a null argument throws NullPointerException and
     * leaves the old value in place. Any other value is stored as given: for example "Gallery"
     * stays "Gallery", while "Add_Event" is stored as "Calendar".
     */
    public void setMs_view_type(String ms_view_type) {
        /**
         * replaces "Add_Event" with "Calendar"
         */
        this.ms_view_type = ms_view_type.equals("Add_Event") ? "Calendar" : ms_view_type;
    }

    public String getBiz_layout() {
        return biz_layout;
    }

    public void setBiz_layout(String biz_layout) {
        this.biz_layout = biz_layout;
    }

    public String getDeal_view() {
        return deal_view;
    }

    public void setDeal_view(String deal_view) {
        this.deal_view = deal_view;
    }

    public String getMod_id() {
        return mod_id;
    }

    public void setMod_id(String mod_id) {
        this.mod_id = mod_id;
    }
}
