// Stand-in for the analytics SDK's DeviceLocation (missing from the tree copy): one location fix.
package com.valravik.android.collections;

public class DeviceLocation {

    private final double latitude;
    private final double longitude;
    private final double altitude;

    public DeviceLocation(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public boolean isValid() {
        return !Double.isNaN(latitude) && !Double.isNaN(longitude)
                && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
