/*
 * Shows the business address as a marker on a map, using the Amazon maps library or Google Maps
 * depending on appHelpers.isAmazon. onCreateView picks the matching layout and calls startMap,
 * which finds the embedded map fragment and stops the page's NestedScrollView from taking touches
 * meant for the map. On the Google path the marker is placed in onMapReady once getMapAsync
 * delivers the map; on the Amazon path startMap places it itself. Both paths geocode the address
 * text on a worker thread, then add the marker, move the camera and set the info window on the UI
 * thread. The lifecycle overrides hide the app bar and top menu buttons while the map is shown and
 * bring them back on pause and detach.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.model.BitmapDescriptor;
import com.amazon.geo.mapsv2.model.BitmapDescriptorFactory;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.biz.dataManagement.BizInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.talnonor.R;

import devTools.CustomMapInfoAmazonBiz;
import devTools.CustomMapInfoBiz;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.nestedMapAmazon;
import ui.objects.nestedMapFragment;

public class Map_Fragment extends extendBaseFragment implements OnMapReadyCallback {
    GoogleMap mapView;
    nestedMapAmazon mMapFragment;
    /**
     * Geocoding response in JSON, read as results[0].geometry.location on the Amazon path when the
     * geocoder leaves the latitude at 0.
     */
    JSONObject googleJason;
    final int MY_PERMISSIONS_ACCESS_LOCATION = 1;

    public Map_Fragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout has to match the library, because startMap casts the mapview fragment to
        // nestedMapAmazon or nestedMapFragment to match.
        if (appHelpers.isAmazon())
            mainLayout = inflater.inflate(R.layout.map_amazon, container, false);
        else
            mainLayout = inflater.inflate(R.layout.map, container, false);

        activity = (Activity) mainLayout.getContext();

        myInflater = inflater;

        this.fillBundele();
        this.showNested(false);
        this.hideAppBar();
        this.startMap();
        return mainLayout;
    }

    private void startMap() {
        // The scroll view belongs to the activity's layout, not this fragment's, so it is looked
        // up through getActivity.
        final NestedScrollView nestedScrollView = (NestedScrollView) getActivity().findViewById(R.id.mainLayout);
        if (appHelpers.isAmazon()) {
            mMapFragment = (nestedMapAmazon) getActivity().getFragmentManager().findFragmentById(R.id.mapview);
            mMapFragment.setListener(new nestedMapAmazon.OnTouchListener() {
                @Override
                public void onTouch() {
                    // Each touch on the map tells the scroll view to stop intercepting, so a drag
                    // pans the map instead of scrolling the page.
                    nestedScrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
        } else {
            // This local variable shadows the field, so the field mMapFragment is set only on the
            // Amazon branch.
            nestedMapFragment mMapFragment = (nestedMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview);
            mMapFragment.setListener(new nestedMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    nestedScrollView.requestDisallowInterceptTouchEvent(true);
                }
            });

            mMapFragment.getMapAsync(this);
        }
        // With the field set only on the Amazon branch, this block runs just there and only with
        // an address; the progress indicator is closed after it without waiting for the geocoding
        // thread.
        if (address != null && mMapFragment != null) {
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            final AmazonMap mMap = mMapFragment.getMap();
            Location myLocation = null;
            // getProviders(true) returns enabled providers only.
            List<String> providers = lm.getProviders(true);
            /* Keep the most accurate last known location over all enabled providers */
            for (String provider : providers) {
                // Without fine or coarse location permission there is no last known location; the
                // map still gets its marker.
                if (!hasLocationPermission()) {
                    break;
                }
                Location l = lm.getLastKnownLocation(provider);

                // Accuracy is a radius in meters, so smaller is better: with a GPS fix at 8 m and
                // a network fix at 40 m, the GPS fix is kept.
                if (l != null && (myLocation == null || l.getAccuracy() < myLocation.getAccuracy())) {
                    myLocation = l;
                }
            }
            if (hasLocationPermission())
                mMap.setMyLocationEnabled(true);
            // A missing fix is only logged; the marker position comes from the address, not from
            // the device location.
            if (myLocation == null) {
                Log.w("ActionPopUp Worning", "Could not obtain location");
            }
            // The address is looked up off the main thread, since the geocoder may ask the network.
            new Thread(new Runnable() {
                @Override
                public void run() {
                        Geocoder coder = new Geocoder(activity, Locale.getDefault());
                        List<Address> address1 = null;
                        double latitude = 0;
                        double longitude = 0;
                        try {
                            // At most one match is requested; with no match, or on any exception,
                            // latitude and longitude stay 0.
                            address1 = coder.getFromLocationName(address, 1);
                            Address location;
                            if (address1.size() > 0) {
                                location = address1.get(0);
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        } catch (Exception ex) {
                            if (ex.getMessage() != null) {
                                Log.e("error", ex.getMessage());
                            }
                        }

                        // A latitude of exactly 0 is read as a failed lookup, and the JSON
                        // response is tried instead; with no JSON either, the marker is placed at
                        // 0,0.
                        if (latitude == 0 && googleJason != null) {
                            try {
                                longitude = ((JSONArray) googleJason.get("results")).getJSONObject(0)
                                        .getJSONObject("geometry").getJSONObject("location")
                                        .getDouble("lng");

                                latitude = ((JSONArray) googleJason.get("results")).getJSONObject(0)
                                        .getJSONObject("geometry").getJSONObject("location")
                                        .getDouble("lat");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    final LatLng current = new LatLng(latitude, longitude);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = null;
                            MarkerOptions marker;
                            myImageLoader imgLoader = new myImageLoader(activity);
                            try {
                                // The business icon is loaded at 50 by 50 from the bizImages/<biz
                                // id> folder; if that fails the marker is added without a custom
                                // icon.
                                bitmap = imgLoader.getBitmapFromFolder(BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon(), String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 50, 50);
                            } catch (Exception e) {
                                if (e.getMessage() != null) {
                                    Log.e("error", e.getMessage());
                                }
                            }
                            if (bitmap != null) {
                                BitmapDescriptor bit = BitmapDescriptorFactory.fromBitmap(bitmap);
                                marker = new MarkerOptions().position(current).title(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()).snippet(address).icon(bit);
                            } else {
                                marker = new MarkerOptions().position(current).title(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()).snippet(address);
                            }
                            mMap.addMarker(marker);
                            // The camera animates to the marker at zoom 14, and the info window
                            // adapter gets the same bitmap, which may be null.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current, 14f));
                            mMap.setInfoWindowAdapter(new CustomMapInfoAmazonBiz(activity.getLayoutInflater(), bitmap));
                        }
                    });
                }
            }).start();
        }

        ((extendLayouts) getActivity()).closePB();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Unlike the Amazon path this one has no JSON fallback, so when the lookup finds nothing
        // the marker sits at 0,0.
        if (hasLocationPermission())
            googleMap.setMyLocationEnabled(true);
        // The address is looked up off the main thread, since the geocoder may ask the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder coder = new Geocoder(activity, Locale.getDefault());
                List<Address> address1 = null;
                double latitude = 0;
                double longitude = 0;
                try {
                    // At most one match is requested; with none, or on any exception, both
                    // coordinates stay 0.
                    address1 = coder.getFromLocationName(address, 1);
                    Address location;
                    if (address1.size() > 0) {
                        location = address1.get(0);
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                } catch (Exception ex) {
                    if (ex.getMessage() != null) {
                        Log.e("error", ex.getMessage());
                    }
                }
                final com.google.android.gms.maps.model.LatLng current = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        com.google.android.gms.maps.model.MarkerOptions marker;
                        myImageLoader imgLoader = new myImageLoader(activity);
                        try {
                            // Same 50 by 50 icon as on the Amazon path; on failure the marker
                            // keeps the default look.
                            bitmap = imgLoader.getBitmapFromFolder(BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon(), String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 50, 50);

                        } catch (Exception e) {
                            if (e.getMessage() != null) {
                                Log.e("error", e.getMessage());
                            }

                        }
                        if (bitmap != null) {
                            com.google.android.gms.maps.model.BitmapDescriptor bit = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap);
                            marker = new com.google.android.gms.maps.model.MarkerOptions().position(current).title(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()).snippet(address).icon(bit);

                        } else {
                            marker = new com.google.android.gms.maps.model.MarkerOptions().position(current).title(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()).snippet(address);
                        }
                        googleMap.addMarker(marker);
                        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(current, 14f));
                        // The info window adapter receives the loaded icon, which is null when
                        // loading failed.
                        googleMap.setInfoWindowAdapter(new CustomMapInfoBiz(activity.getLayoutInflater(), bitmap));
                    }
                });
            }
        }).start();
    }

    /**
     * True when either fine or coarse location is granted; both the my-location layer and the
     * last-known-location loop depend on it.
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The Amazon map fragment is removed with commitAllowingStateLoss, which does not throw when
     * the activity has already saved its state.
     */
    @Override
    public void onDestroyView() {
        // The Amazon map fragment sits in the activity's fragment manager, not in this fragment's.
        if (mMapFragment != null)
            getActivity().getFragmentManager().beginTransaction().remove(mMapFragment).commitAllowingStateLoss();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Brings back the top menu buttons that onResume hides.
        this.showTopMenuButtons();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.hideTopMenuButtons();
    }

    @Override
    public void onPause() {
        // Brings back the app bar that onCreateView hides, before the fragment pauses.
        this.showAppBar();
        super.onPause();
    }
}
