// Stand-in for Amazon Maps v2's Circle (the Amazon maps SDK is a download, not served by a registry): a circle the map keeps.
package com.amazon.geo.mapsv2.model;

public final class Circle {

    private final String id;
    private final CircleOptions options;

    /** Made by the map when a circle is added. */
    public Circle(String id, CircleOptions options) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("no center in circle options");
        }
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }
}
