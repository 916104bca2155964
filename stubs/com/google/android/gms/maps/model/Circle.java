// Stand-in for Google Maps' Circle (no served version has a support-library SupportMapFragment): a circle the map keeps.
package com.google.android.gms.maps.model;

/**
 * Unlike the public Circle, this stub has no setters or remove, so its values stay as first given.
 */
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
