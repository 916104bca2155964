// Stand-in for Google Maps' OnMapReadyCallback (no served version has a support-library SupportMapFragment): told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
