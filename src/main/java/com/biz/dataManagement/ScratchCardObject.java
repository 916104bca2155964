/*
 * Carries one scratch card's id, display text, prize details and back-side settings, plus an
 * optional user bitmap. Access is through plain accessors with no checks between fields.
 */
package com.biz.dataManagement;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Scratch-card data. Its Bitmap field is left out of serialization. prize_type and
 * back_type are strings whose meaning comes from the caller, and back_data goes with back_type.
 */
public class ScratchCardObject implements Serializable {
    /**
     * card_id starts at 0 and the strings start empty, so an unset card reads as id 0 with blank
     * text.
     */
    private int card_id = 0;
    private String prize_type = "";
    private String title = "";
    private String text = "";
    private String back_type = "";
    private String back_data = "";
    private String prize_value = "";
    /**
     * Because it is transient, this is null in any copy restored by Java deserialization. Code
     * reading it after such a round trip must handle null.
     */
    private transient Bitmap usersBitmap;

    public int getCard_id() {
        return card_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public String getPrize_type() {
        return prize_type;
    }

    public void setPrize_type(String prize_type) {
        this.prize_type = prize_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBack_type() {
        return back_type;
    }

    public void setBack_type(String back_type) {
        this.back_type = back_type;
    }

    public String getBack_data() {
        return back_data;
    }

    public void setBack_data(String back_data) {
        this.back_data = back_data;
    }

    public String getPrize_value() {
        return prize_value;
    }

    public void setPrize_value(String prize_value) {
        this.prize_value = prize_value;
    }

    public Bitmap getUsersBitmap() {
        return usersBitmap;
    }

    /**
     * Stores the reference as given, so later changes to that Bitmap are seen through this card.
     */
    public void setUsersBitmap(Bitmap usersBitmap) {
        this.usersBitmap = usersBitmap;
    }
}
