// Stand-in for Amazon Maps v2's CameraUpdate (the Amazon maps SDK is a download, not served by a registry): where the camera goes.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
