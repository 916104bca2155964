/*
 * Holds install figures for one date bucket, with separate string counts for Android and iOS plus
 * month and year numbers. All five fields start null and have plain accessors with no parsing or
 * checks.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTStatsInstall implements Serializable {
    private String dDate;
    private String Android;
    private String iOS;

    public String getdDate() {
        return dDate;
    }

    public void setdDate(String dDate) {
        this.dDate = dDate;
    }

    public String getAndroid() {
        return Android;
    }

    public void setAndroid(String android) {
        Android = android;
    }

    public String getiOS() {
        return iOS;
    }

    public void setiOS(String iOS) {
        this.iOS = iOS;
    }

    /**
     * Kept as strings and not derived from dDate or checked against it.
     */
    private String monthNo;
    private String yearNo;

    public String getMonthNo() {
        return monthNo;
    }

    public void setMonthNo(String monthNo) {
        this.monthNo = monthNo;
    }

    public String getYearNo() {
        return yearNo;
    }

    public void setYearNo(String yearNo) {
        this.yearNo = yearNo;
    }
}
