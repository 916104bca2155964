/*
 * Holds one chart point: a label for the x axis and one string value each for Android and iOS.
 * Every field is null until set, and values are kept as text without parsing.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTStatsEntry implements Serializable {
    private String xAxis;
    private String Android;
    private String iOS;

    public String getxAxis() {
        return xAxis;
    }

    public void setxAxis(String xAxis) {
        this.xAxis = xAxis;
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

}
