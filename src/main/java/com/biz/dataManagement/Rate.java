/*
 * Holds a star level and its count, both as strings that default to "0" so an untouched object
 * reads as zero rather than null.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class Rate implements Serializable {
    private String stars = "0";
    private String ammount = "0";

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getAmmount() {
        return ammount;
    }

    public void setAmmount(String ammount) {
        this.ammount = ammount;
    }
}
