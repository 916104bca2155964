/*
 * Serializable bean for one week day's hours, in which every value, including the day number and
 * the active flag, is a string.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * The working hours of one week day (day_no, day_name), and whether the business works that day.
 */
public class PTWorkHours implements Serializable {
    /**
     * day_no is text, so sorting days by number requires parsing, and the empty default will not
     * parse.
     */
    private String day_no = "";
    private String day_name = "";
    private String day_start_hour = "";
    private String day_end_hour = "";
    /**
     * Stored as a string rather than a boolean, so it must be compared as text; it stays empty
     * until set.
     */
    private String day_is_active = "";

    public String getDay_no() {
        return day_no;
    }

    public void setDay_no(String day_no) {
        this.day_no = day_no;
    }

    public String getDay_name() {
        return day_name;
    }

    public void setDay_name(String day_name) {
        this.day_name = day_name;
    }

    public String getDay_start_hour() {
        return day_start_hour;
    }

    public void setDay_start_hour(String day_start_hour) {
        this.day_start_hour = day_start_hour;
    }

    public String getDay_end_hour() {
        return day_end_hour;
    }

    public void setDay_end_hour(String day_end_hour) {
        this.day_end_hour = day_end_hour;
    }

    public String getDay_is_active() {
        return day_is_active;
    }

    public void setDay_is_active(String day_is_active) {
        this.day_is_active = day_is_active;
    }
}
