// Stand-in for Amazon Maps v2's BitmapDescriptor (the Amazon maps SDK is a download, not served by a registry): the image a marker is drawn with.
package com.amazon.geo.mapsv2.model;

import android.graphics.Bitmap;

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
