/*
 * Serializable bean for one wish list row: four integer ids, a level and three display strings,
 * each stored and returned exactly as set.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One row of the customer's wish list (tbl_wish_list).
 */
public class WishListObject implements Serializable {
    /**
     * All ids are ints starting at 0, so a fresh object reads as id 0 until it is filled.
     */
    private int wl_id = 0;
    private int biz_id = 0;
    /**
     * biz_id, mod_id and row_id are independent ints, and nothing here checks that they point to
     * an existing row.
     */
    private int mod_id = 0;
    private int row_id = 0;
    /**
     * An int starting at 0, with no range enforced here.
     */
    private int level = 0;
    private String title = "";
    private String img = "";
    private String label = "";

    public int getWl_id() {
        return wl_id;
    }

    public void setWl_id(int wl_id) {
        this.wl_id = wl_id;
    }

    public int getBiz_id() {
        return biz_id;
    }

    public void setBiz_id(int biz_id) {
        this.biz_id = biz_id;
    }

    public int getMod_id() {
        return mod_id;
    }

    public void setMod_id(int mod_id) {
        this.mod_id = mod_id;
    }

    public int getRow_id() {
        return row_id;
    }

    public void setRow_id(int row_id) {
        this.row_id = row_id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
