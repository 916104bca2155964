// Stand-in for the analytics SDK's PyzeGeoPoint (missing from the tree copy): a point given to the weather events.
package com.valravik.android.events.dto;

public class PyzeGeoPoint {

    public double mLatitude;
    public double mLongitude;
}
