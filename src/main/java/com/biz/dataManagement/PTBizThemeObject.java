/*
 * Holds one theme's settings as strings and flags, with a getter and setter per field. The
 * constructor sets every String to empty, the preview list to a new empty list and both flags to
 * false, so a fresh object has no null fields. setBiz_theme_name is the one setter with logic: it
 * stores the raw name in biz_theme_name_origin and a suffixed form in biz_theme_name. The two
 * fields stay paired only while the name is set through that method. Unlike the level and module
 * records alongside it, this class does not implement Serializable.
 */
package com.biz.dataManagement;

import java.util.ArrayList;

public class PTBizThemeObject {

    private String biz_theme_id;
    private String biz_theme_name;
    /**
     * Holds the name exactly as passed to setBiz_theme_name, while biz_theme_name holds the same
     * text with a suffix added.
     */
    private String biz_theme_name_origin;
    private String biz_theme_transparent;
    private String biz_theme_font;
    private String biz_theme_font_color;
    private String biz_theme_head_color;
    private String biz_theme_feel;
    private String biz_theme_bckg_type;
    private String biz_theme_tabbar_type;
    private String biz_theme_shade_type;
    private String biz_theme_navbar_type;
    private String biz_theme_sidebar_type;
    private String biz_theme_magic_type;
    /**
     * The shadow alpha and all seven colours are kept as strings. Nothing here parses or
     * range-checks them.
     */
    private String biz_theme_shadow_alpha;
    private String biz_theme_icon_type;
    private String biz_theme_color1;
    private String biz_theme_color2;
    private String biz_theme_color3;
    private String biz_theme_color4;
    private String biz_theme_color5;
    private String biz_theme_color6;
    private String biz_theme_color7;
    /**
     * The constructor sets this to an empty list. The getter returns this list itself, so callers
     * can add preview entries to it directly.
     */
    private ArrayList<String> previewImages;
    /**
     * Both live flags start false in the constructor and change only through their setters.
     */
    private boolean biz_theme_live_background;
    private boolean biz_theme_live_magic;

    public boolean isBiz_theme_live_background() {
        return biz_theme_live_background;
    }

    public void setBiz_theme_live_background(boolean biz_theme_live_background) {
        this.biz_theme_live_background = biz_theme_live_background;
    }

    public boolean isBiz_theme_live_magic() {
        return biz_theme_live_magic;
    }

    public void setBiz_theme_live_magic(boolean biz_theme_live_magic) {
        this.biz_theme_live_magic = biz_theme_live_magic;
    }

    public ArrayList<String> getPreviewImages() {
        return previewImages;
    }

    /**
     * Stores the given list itself. Passing null replaces the constructor's empty list with null,
     * and later getPreviewImages calls then return null.
     */
    public void setPreviewImages(ArrayList<String> previewImages) {
        this.previewImages = previewImages;
    }


    /**
     * Gives every field a non-null starting value, so getters on a fresh object return empty
     * strings, an empty list or false, never null.
     */
    public PTBizThemeObject() {
        biz_theme_id = "";
        biz_theme_name = "";
        biz_theme_name_origin = "";
        biz_theme_transparent= "";
        biz_theme_font= "";
        biz_theme_font_color= "";
        biz_theme_head_color= "";
        biz_theme_feel= "";
        biz_theme_bckg_type= "";
        biz_theme_tabbar_type= "";
        biz_theme_shade_type= "";
        biz_theme_navbar_type= "";
        biz_theme_sidebar_type= "";
        biz_theme_magic_type= "";
        biz_theme_shadow_alpha= "";
        biz_theme_icon_type= "";
        biz_theme_color1= "";
        biz_theme_color2= "";
        biz_theme_color3= "";
        biz_theme_color4= "";
        biz_theme_color5= "";
        biz_theme_color6= "";
        biz_theme_color7= "";
        previewImages = new ArrayList<String>();
        biz_theme_live_background = false;
        biz_theme_live_magic = false;
    }

    public String getBiz_theme_id() {
        return biz_theme_id;
    }

    public void setBiz_theme_id(String biz_theme_id) {
        this.biz_theme_id = biz_theme_id;
    }

    public String getBiz_theme_name() {
        return biz_theme_name;
    }

    /**
     * Derives two fields from one argument. For "Ocean", the origin becomes "Ocean" and
     * biz_theme_name becomes "Ocean/android". A null argument is stored as null in the origin,
     * while String.format renders it as "null/android".
     */
    public void setBiz_theme_name(String biz_theme_name) {
        // The origin is set from the unmodified argument, and the next line builds the suffixed
        // form from that same argument. Calling this twice with "Ocean" therefore still gives
        // "Ocean/android"; passing in a name already suffixed by getBiz_theme_name would add a
        // second suffix.
        this.setBiz_theme_name_origin(biz_theme_name);
        this.biz_theme_name = String.format("%s/android",biz_theme_name);
    }

    public String getBiz_theme_name_origin() {
        return biz_theme_name_origin;
    }

    /**
     * Setting the origin directly leaves biz_theme_name unchanged, so the pair can drift apart if
     * only this setter is used.
     */
    public void setBiz_theme_name_origin(String biz_theme_name_origin) {
        this.biz_theme_name_origin = biz_theme_name_origin;
    }

    public String getBiz_theme_transparent() {
        return biz_theme_transparent;
    }

    public void setBiz_theme_transparent(String biz_theme_transparent) {
        this.biz_theme_transparent = biz_theme_transparent;
    }

    public String getBiz_theme_font() {
        return biz_theme_font;
    }

    public void setBiz_theme_font(String biz_theme_font) {
        this.biz_theme_font = biz_theme_font;
    }

    public String getBiz_theme_font_color() {
        return biz_theme_font_color;
    }

    public void setBiz_theme_font_color(String biz_theme_font_color) {
        this.biz_theme_font_color = biz_theme_font_color;
    }

    public String getBiz_theme_head_color() {
        return biz_theme_head_color;
    }

    public void setBiz_theme_head_color(String biz_theme_head_color) {
        this.biz_theme_head_color = biz_theme_head_color;
    }

    public String getBiz_theme_feel() {
        return biz_theme_feel;
    }

    public void setBiz_theme_feel(String biz_theme_feel) {
        this.biz_theme_feel = biz_theme_feel;
    }

    public String getBiz_theme_bckg_type() {
        return biz_theme_bckg_type;
    }

    public void setBiz_theme_bckg_type(String biz_theme_bckg_type) {
        this.biz_theme_bckg_type = biz_theme_bckg_type;
    }

    public String getBiz_theme_tabbar_type() {
        return biz_theme_tabbar_type;
    }

    public void setBiz_theme_tabbar_type(String biz_theme_tabbar_type) {
        this.biz_theme_tabbar_type = biz_theme_tabbar_type;
    }

    public String getBiz_theme_shade_type() {
        return biz_theme_shade_type;
    }

    public void setBiz_theme_shade_type(String biz_theme_shade_type) {
        this.biz_theme_shade_type = biz_theme_shade_type;
    }

    public String getBiz_theme_navbar_type() {
        return biz_theme_navbar_type;
    }

    public void setBiz_theme_navbar_type(String biz_theme_navbar_type) {
        this.biz_theme_navbar_type = biz_theme_navbar_type;
    }

    public String getBiz_theme_sidebar_type() {
        return biz_theme_sidebar_type;
    }

    public void setBiz_theme_sidebar_type(String biz_theme_sidebar_type) {
        this.biz_theme_sidebar_type = biz_theme_sidebar_type;
    }

    public String getBiz_theme_magic_type() {
        return biz_theme_magic_type;
    }

    public void setBiz_theme_magic_type(String biz_theme_magic_type) {
        this.biz_theme_magic_type = biz_theme_magic_type;
    }

    public String getBiz_theme_shadow_alpha() {
        return biz_theme_shadow_alpha;
    }

    public void setBiz_theme_shadow_alpha(String biz_theme_shadow_alpha) {
        this.biz_theme_shadow_alpha = biz_theme_shadow_alpha;
    }

    public String getBiz_theme_icon_type() {
        return biz_theme_icon_type;
    }

    public void setBiz_theme_icon_type(String biz_theme_icon_type) {
        this.biz_theme_icon_type = biz_theme_icon_type;
    }

    public String getBiz_theme_color1() {
        return biz_theme_color1;
    }

    public void setBiz_theme_color1(String biz_theme_color1) {
        this.biz_theme_color1 = biz_theme_color1;
    }

    public String getBiz_theme_color2() {
        return biz_theme_color2;
    }

    public void setBiz_theme_color2(String biz_theme_color2) {
        this.biz_theme_color2 = biz_theme_color2;
    }

    public String getBiz_theme_color3() {
        return biz_theme_color3;
    }

    public void setBiz_theme_color3(String biz_theme_color3) {
        this.biz_theme_color3 = biz_theme_color3;
    }

    public String getBiz_theme_color4() {
        return biz_theme_color4;
    }

    public void setBiz_theme_color4(String biz_theme_color4) {
        this.biz_theme_color4 = biz_theme_color4;
    }

    public String getBiz_theme_color5() {
        return biz_theme_color5;
    }

    public void setBiz_theme_color5(String biz_theme_color5) {
        this.biz_theme_color5 = biz_theme_color5;
    }

    public String getBiz_theme_color6() {
        return biz_theme_color6;
    }

    public void setBiz_theme_color6(String biz_theme_color6) {
        this.biz_theme_color6 = biz_theme_color6;
    }

    public String getBiz_theme_color7() {
        return biz_theme_color7;
    }

    public void setBiz_theme_color7(String biz_theme_color7) {
        this.biz_theme_color7 = biz_theme_color7;
    }
}
