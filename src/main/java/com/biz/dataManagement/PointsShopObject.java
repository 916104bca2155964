/*
 * Serializable bean for one shop item, whose cost in points is an int so it can be compared with a
 * balance directly.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One item of the points shop: what it gives and how many points it costs.
 */
public class PointsShopObject implements Serializable {
    private int id = 0;
    /**
     * Zero until set, and nothing here stops a negative cost.
     */
    private int points = 0;
    private String text = "";
    private String description = "";
    /**
     * An image reference kept as a string; this class loads nothing.
     */
    private String img = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
