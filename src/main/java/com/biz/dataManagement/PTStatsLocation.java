/*
 * Pairs a city name with a volume figure, both strings that stay null until set; vol is not parsed
 * or checked here.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class PTStatsLocation implements Serializable {
    private String city_name;
    private String vol;

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getVol() {
        return vol;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }
}
