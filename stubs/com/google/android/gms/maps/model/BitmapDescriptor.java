// Stand-in for Google Maps' BitmapDescriptor (no served version has a support-library SupportMapFragment): the image a marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The public class has no bitmap getter.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image itself, read by the map when it draws the marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
