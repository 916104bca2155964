/*
 * Holds one record of flat string and int fields, each with a plain getter and setter, plus a list
 * of ValueObject entries and a JSONObject of sub-images. Every String field starts non-null,
 * mostly as the empty string, so readers can call string methods on it until a setter stores null.
 * The JSONObject is transient and travels through Java serialization as its JSON text. writeObject
 * writes that text after the default fields, and readObject reads it back in the same order. The
 * no-argument setLd_sub_images builds a fresh object keyed "1" through "11".
 */
package com.biz.dataManagement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping members changes that value, and instances serialized before the change then fail to
 * read.
 */
public class PTBizLevelData implements Serializable, Cloneable{

    private int ld_biz_id;
    /**
     * Kept as its own value. No code here sets it from the size of attributesValuesArray or checks
     * it against that size.
     */
    private int atributesCount;
    private int ld_mod_id;
    private boolean toDelete;
    private int ld_level_no;
    /**
     * Starts at 0 explicitly, the same value the other int fields get from having no initializer.
     */
    private int ld_row_id = 0;
    private int ld_parent;
    private int ld_index;
    private int ld_item_type;
    private int ld_element_id;
    private int ld_childCount;
    private String ld_sku = "";
    private String ld_icon = "";
    private String ld_header = "";
    private String ld_desc = "";
    private String ld_big_info = "";
    private String ld_big_info1 = "";
    private String ld_big_info2 = "";
    private String ld_big_info3 = "";
    private String ld_big_info4 = "";
    private String ld_big_info5 = "";
    private String ld_country = "";
    private String ld_score = "";
    private String ld_location = "";
    private String ld_date = "";
    private String ld_price = "";
    /**
     * Unlike the other price-like strings, which start empty, this one starts as "0". An unset old
     * price therefore reads as the text "0" rather than an empty string.
     */
    private String ld_old_price = "0";

    private String ld_currency = "";

    private String md_first_img = "";
    private String md_link = "";
    private int md_photos;
    private int md_videos;
    private int md_albums;
    private int md_folders;
    /**
     * bool1 and bool2 are ints, not booleans. Any int value can be stored, and nothing here limits
     * them to 0 or 1.
     */
    private int bool1;
    private int bool2;

    private String ld_type = "";
    private String ld_nextViewType = "";
    /**
     * Transient, so default serialization skips it, and writeObject and readObject carry it as a
     * JSON string instead. It starts null until one of the two setLd_sub_images overloads runs.
     */
    private transient JSONObject ld_sub_images;
    /**
     * Starts as an empty list, so the getter returns null only after the setter has been given
     * null. The getter hands out this same list, so a caller that adds to it changes this record
     * directly.
     */
    private ArrayList<ValueObject> attributesValuesArray = new ArrayList<ValueObject>();
    private int md_content = 0;
    private String external_type = "";
    private int external_id = 0;
    private int external_sub_id = 0;
    private int ld_int1 = 0;
    private int ld_int2 = 0;
    private int ld_int3 = 0;

    /**
     * selected starts false explicitly; visible has no initializer and also starts false.
     */
    private boolean selected = false;
    private boolean visible;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getLd_int1() {
        return ld_int1;
    }

    public void setLd_int1(int ld_int1) {
        this.ld_int1 = ld_int1;
    }

    public int getLd_int2() {
        return ld_int2;
    }

    public void setLd_int2(int ld_int2) {
        this.ld_int2 = ld_int2;
    }

    public int getLd_int3() {
        return ld_int3;
    }

    public void setLd_int3(int ld_int3) {
        this.ld_int3 = ld_int3;
    }

    public String getExternal_type() {
        return external_type;
    }

    public void setExternal_type(String external_type) {
        this.external_type = external_type;
    }

    public int getExternal_id() {
        return external_id;
    }

    public void setExternal_id(int external_id) {
        this.external_id = external_id;
    }

    public int getExternal_sub_id() {
        return external_sub_id;
    }

    public void setExternal_sub_id(int external_sub_id) {
        this.external_sub_id = external_sub_id;
    }

    public int getMd_content() {
        return md_content;
    }

    public void setMd_content(int md_content) {
        this.md_content = md_content;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getLd_element_id() {
        return ld_element_id;
    }

    public void setLd_element_id(int ld_element_id) {
        this.ld_element_id = ld_element_id;
    }

    public String getLd_big_info1() {
        return ld_big_info1;
    }

    public void setLd_big_info1(String ld_big_info1) {
        this.ld_big_info1 = ld_big_info1;
    }

    public String getLd_big_info2() {
        return ld_big_info2;
    }

    public void setLd_big_info2(String ld_big_info2) {
        this.ld_big_info2 = ld_big_info2;
    }

    public String getLd_big_info3() {
        return ld_big_info3;
    }

    public void setLd_big_info3(String ld_big_info3) {
        this.ld_big_info3 = ld_big_info3;
    }

    public String getLd_big_info4() {
        return ld_big_info4;
    }

    public void setLd_big_info4(String ld_big_info4) {
        this.ld_big_info4 = ld_big_info4;
    }

    public String getLd_big_info5() {
        return ld_big_info5;
    }

    public void setLd_big_info5(String ld_big_info5) {
        this.ld_big_info5 = ld_big_info5;
    }

    public String getLd_country() {
        return ld_country;
    }

    public void setLd_country(String ld_country) {
        this.ld_country = ld_country;
    }

    public int getAtributesCount() {
        return atributesCount;
    }

    public void setAtributesCount(int atributesCount) {
        this.atributesCount = atributesCount;
    }

    public String getLd_old_price() {
        return ld_old_price;
    }

    public void setLd_old_price(String ld_old_price) {
        this.ld_old_price = ld_old_price;
    }

    public String getLd_currency() {
        return ld_currency;
    }

    public void setLd_currency(String ld_currency) {
        this.ld_currency = ld_currency;
    }

    public String getMd_link() {
        return md_link;
    }

    public void setMd_link(String md_link) {
        this.md_link = md_link;
    }

    public String getMd_first_img() {
        return md_first_img;
    }

    public void setMd_first_img(String md_first_img) {
        this.md_first_img = md_first_img;
    }

    public int getMd_photos() {
        return md_photos;
    }

    public void setMd_photos(int md_photos) {
        this.md_photos = md_photos;
    }

    public int getMd_albums() {
        return md_albums;
    }

    public void setMd_albums(int md_albums) {
        this.md_albums = md_albums;
    }

    public int getMd_folders() {
        return md_folders;
    }

    public void setMd_folders(int md_folders) {
        this.md_folders = md_folders;
    }

    public int getLd_biz_id() {
        return ld_biz_id;
    }

    public void setLd_biz_id(int ld_biz_id) {
        this.ld_biz_id = ld_biz_id;
    }

    public int getLd_mod_id() {
        return ld_mod_id;
    }

    public void setLd_mod_id(int ld_mod_id) {
        this.ld_mod_id = ld_mod_id;
    }

    public int getLd_level_no() {
        return ld_level_no;
    }

    public void setLd_level_no(int ld_level_no) {
        this.ld_level_no = ld_level_no;
    }

    public int getLd_row_id() {
        return ld_row_id;
    }

    public void setLd_row_id(int ld_row_id) {
        this.ld_row_id = ld_row_id;
    }

    public int getLd_parent() {
        return ld_parent;
    }

    public void setLd_parent(int ld_parent) {
        this.ld_parent = ld_parent;
    }

    public int getLd_index() {
        return ld_index;
    }

    public void setLd_index(int ld_index) {
        this.ld_index = ld_index;
    }

    public int getLd_item_type() {
        return ld_item_type;
    }

    public void setLd_item_type(int ld_item_type) {
        this.ld_item_type = ld_item_type;
    }

    public String getLd_sku() {
        return ld_sku;
    }

    public void setLd_sku(String ld_sku) {
        this.ld_sku = ld_sku;
    }

    public String getLd_icon() {
        return ld_icon;
    }

    public void setLd_icon(String ld_icon) {
        this.ld_icon = ld_icon;
    }

    public String getLd_header() {
        return ld_header;
    }

    public void setLd_header(String ld_header) {
        this.ld_header = ld_header;
    }

    public String getLd_desc() {
        return ld_desc;
    }

    public void setLd_desc(String ld_desc) {
        this.ld_desc = ld_desc;
    }

    public String getLd_big_info() {
        return ld_big_info;
    }

    public void setLd_big_info(String ld_big_info) {
        this.ld_big_info = ld_big_info;
    }

    public String getLd_score() {
        return ld_score;
    }

    public void setLd_score(String ld_score) {
        this.ld_score = ld_score;
    }

    public String getLd_location() {
        return ld_location;
    }

    public void setLd_location(String ld_location) {
        this.ld_location = ld_location;
    }

    public String getLd_date() {
        return ld_date;
    }

    public void setLd_date(String ld_date) {
        this.ld_date = ld_date;
    }

    public String getLd_price() {
        return ld_price;
    }

    public void setLd_price(String ld_price) {
        this.ld_price = ld_price;
    }

    public int getBool1() {
        return bool1;
    }

    public void setBool1(int bool1) {
        this.bool1 = bool1;
    }

    public int getBool2() {
        return bool2;
    }

    public void setBool2(int bool2) {
        this.bool2 = bool2;
    }

    public int getMd_videos() {
        return md_videos;
    }

    public void setMd_videos(int md_videos) {
        this.md_videos = md_videos;
    }

    public JSONObject getLd_sub_images() {
        return ld_sub_images;
    }

    public void setLd_sub_images(JSONObject ld_sub_images) {
        this.ld_sub_images = ld_sub_images;
    }

    /**
     * Replaces any existing sub-images with a new JSONObject rather than clearing the old one in
     * place. The new object maps each string key "1" to "11", eleven in all, to the empty string.
     */
    public void setLd_sub_images() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("1","");
            obj.put("2","");
            obj.put("3","");
            obj.put("4","");
            obj.put("5","");
            obj.put("6","");
            obj.put("7","");
            obj.put("8","");
            obj.put("9","");
            obj.put("10","");
            obj.put("11","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.ld_sub_images = obj;
    }

    public String getLd_type() {
        return ld_type;
    }

    public void setLd_type(String ld_type) {
        this.ld_type = ld_type;
    }

    public String getLd_nextViewType() {
        return ld_nextViewType;
    }

    public void setLd_nextViewType(String ld_nextViewType) {
        this.ld_nextViewType = ld_nextViewType;
    }

    public int getLd_childCount() {
        return ld_childCount;
    }

    public void setLd_childCount(int ld_childCount) {
        this.ld_childCount = ld_childCount;
    }

    public ArrayList<ValueObject> getAttributesValuesArray() {
        return attributesValuesArray;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to that list
     * show through here.
     */
    public void setAttributesValuesArray(ArrayList<ValueObject> attributesValuesArray) {
        this.attributesValuesArray = attributesValuesArray;
    }

    public boolean isToDelete() {
        return toDelete;
    }

    public void setToDelete(boolean toDelete) {
        this.toDelete = toDelete;
    }

    /**
     * Java serialization calls this in place of the default write. defaultWriteObject first writes
     * every non-transient field, then the sub-images go out as one extra object.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // toString gives the compact JSON text. A null field is written as a null reference, so
        // readObject can tell an unset field from an empty object.
        out.writeObject(ld_sub_images == null ? null : ld_sub_images.toString());
    }

    /**
     * Mirrors writeObject and must read in the same order: the default fields first, then the one
     * extra String object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The cast relies on writeObject's layout. A stream whose next object is not a String
        // fails here with ClassCastException.
        String json = (String) in.readObject();
        try {
            // A null string restores a null field. Otherwise the text is parsed; for example,
            // {"1":""} yields an object with the single key "1" mapped to an empty string.
            ld_sub_images = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            // A parse failure becomes an IOException carrying only the message, so callers of
            // deserialization see one checked exception type. The JSONException itself is not
            // attached as the cause.
            throw new IOException(e.getMessage());
        }
    }
}
