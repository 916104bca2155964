/*
 * Holds one review as strings: id, nickname, date-time, score, text and an image reference. Every
 * field defaults to the empty string except rate_score, which starts at "0". Setters store values
 * as given.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class Review implements Serializable {
    private String rate_id = "";

    private String rate_nickname = "";
    /**
     * The date-time is kept as text in whatever format the caller supplies; nothing here parses or
     * checks it.
     */
    private String rate_date_time="";
    /**
     * The score is text, so comparing or averaging scores needs parsing by the caller; "0" keeps
     * an unset score parseable.
     */
    private String rate_score="0";
    private String rate_review_text = "";
    private String usr_image = "";

    public String getRate_id() {
        return rate_id;
    }

    public void setRate_id(String rate_id) {
        this.rate_id = rate_id;
    }

    public String getRate_nickname() {
        return rate_nickname;
    }

    public void setRate_nickname(String rate_nickname) {
        this.rate_nickname = rate_nickname;
    }

    public String getRate_date_time() {
        return rate_date_time;
    }

    public void setRate_date_time(String rate_date_time) {
        this.rate_date_time = rate_date_time;
    }

    public String getRate_score() {
        return rate_score;
    }

    public void setRate_score(String rate_score) {
        this.rate_score = rate_score;
    }

    public String getRate_review_text() {
        return rate_review_text;
    }

    public void setRate_review_text(String rate_review_text) {
        this.rate_review_text = rate_review_text;
    }

    public String getUsr_image() {
        return usr_image;
    }

    public void setUsr_image(String usr_image) {
        this.usr_image = usr_image;
    }
}
