// Stand-in for MPAndroidChart's BarEntry (MPAndroidChart is not served by a registry): one bar, at x, as long as y.
package com.github.mikephil.charting.data;

public class BarEntry {

    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
