/*
 * Shows businesses near the user on a map, using the Amazon map library when appHelpers.isAmazon()
 * is true and Google Maps otherwise, inside a view stored on the host activity so it can be
 * reused. onCreateView reads the search radius and unit from the local settings table, wires the
 * activity's floating button to a sub-category picker, and starts the map. Once a map is ready,
 * loadMarkers requests the nearby list (request id 6) and fillNearMe draws a radius circle plus
 * one icon marker per business. Tapping a marker opens a bottom panel with name, address, rating,
 * distance and go, call and text actions. The category list (request id 7) and the business list
 * are cached in fields and fetched again only when missing or forced; both responses arrive
 * through getJSON.
 */
package com.elroZo;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.MapFragment;
import com.amazon.geo.mapsv2.model.LatLng;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.models.marketManager;
import com.talnonor.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Acts as the Google map-ready callback, as the apiClass JSON callback keyed by request id, and as
 * a click listener used only for the info panel's close button.
 */
public class NearMe_Fragment extends MarketFragmentExtend implements OnMapReadyCallback, apiClass.OnJsonComplete, View.OnClickListener {
    SubCategoryAdapter adapter;
    RecyclerView list;
    FloatingActionButton fab;
    View market_popup_categories;
    ArrayList<CategoryObject> categoryList;
    ArrayList<MarketBizObject> nearMeArray;
    /**
     * Search radius as read from settings, in the user's unit; it is later passed to
     * Integer.parseInt, so it must hold a whole number.
     */
    private String distance = "0";
    /**
     * Sent to the server as the unit parameter and used to pick the "km away" or "miles away"
     * label; only "km" and "mile" are ever assigned.
     */
    private String unit = "km";
    /**
     * Kilometres per chosen unit: 1 for km, 1.6 for miles; it scales the circle radius up and the
     * shown distance down.
     */
    private double distanceFactor=1;
    /**
     * Null until onMapReady runs, and it stays null on the Amazon path; fillNearMe draws Google
     * markers only when it is set.
     */
    GoogleMap mapView;

    /**
     * Assigned only on the Amazon path; fillNearMe uses a non-null value to choose Amazon drawing.
     */
    MapFragment mMapFragment;
    AmazonMap amMap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A view can have only one parent, so the stored view is detached from any earlier
        // container before a new one is inflated. If inflation below throws, the exception is
        // swallowed and this detached earlier view is used instead.
        if (((MarketActivityExtend) getActivity()).MapView != null) {
            ViewGroup parent = (ViewGroup) ((MarketActivityExtend) getActivity()).MapView.getParent();

            if (parent != null)
                parent.removeView(((MarketActivityExtend) getActivity()).MapView);
        }

        try {
            // The two layouts differ in which map fragment they host; startMap looks up
            // R.id.mapview with the matching fragment type.
            if(appHelpers.isAmazon()){
                ((MarketActivityExtend) getActivity()).MapView = inflater.inflate(R.layout.market_nearme_amazon, container, false);
            }else{
                ((MarketActivityExtend) getActivity()).MapView = inflater.inflate(R.layout.market_nearme, container, false);
            }

        } catch (Exception e) {
        }

        // Every later findViewById, including the info panel lookups in ShowBizInfo, goes through
        // mainLayout, so it must point at the view just stored.
        mainLayout = ((MarketActivityExtend) getActivity()).MapView;

        dbUtils db = new dbUtils(getContext());
        Cursor cur = db.dbGetRows("select * from tbl_settings");
        distance = cur.getString(cur.getColumnIndex("USR_DISTANCE"));

        // A type of "1" switches to miles; any other value keeps km. Example: distance "5" with
        // type "1" gives unit "mile" and factor 1.6.
        if (cur.getString(cur.getColumnIndex("USR_DISTANCE_TYPE")).equals("1")) {
            unit = "mile";
            distanceFactor=1.6;
        }

        // The floating button belongs to the activity, not this view, so it is restyled here with
        // the market accent colour and its click handler replaced.
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_filter_fb)).getBitmap();
        bitmap = appHelpers.tintImage(bitmap, Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        fab = getActivity().findViewById(R.id.fab);
        fab.setImageBitmap(bitmap);
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appHelpers.isOnline(getActivity())) {
                    ((MarketActivityExtend) getActivity()).openPopUp("");

                    LinearLayout popupData = getActivity().findViewById(R.id.popupData);

                    // With attachToRoot true, inflate returns popupData itself, so the lookups
                    // below search the whole popup container.
                    market_popup_categories = inflater.inflate(R.layout.market_popup_categories, popupData, true);

                    TextView buttonClear = market_popup_categories.findViewById(R.id.buttonClear);
                    buttonClear.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));


                    // Clear is offered only when a category filter is active; 0 means no filter.
                    if (selectedCategory == 0) {
                        buttonClear.setVisibility(View.GONE);
                    } else {
                        buttonClear.setVisibility(View.VISIBLE);
                    }

                    buttonClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resets the selection before loading so the label is hidden, and
                            // forces a fresh request for the unfiltered list.
                            selectedCategory = 0;
                            selectedCategoryName = "";
                            loadMarkers(selectedCategory, true);
                            ((MarketActivityExtend) getActivity()).closePopUp();
                        }
                    });

                    // list must be set before fillList runs, including when fillList is called
                    // later from the request 7 response.
                    list = (RecyclerView) market_popup_categories.findViewById(R.id.listBtnList);

                    // The category list is fetched once per fragment instance; later opens reuse
                    // the cached list through fillList(null).
                    if (categoryList == null) {
                        String[] params = new String[]{
                                String.format("%s/api/app_market.php?action=%s", appHelpers.getSession("talnonorUrl", getActivity()), "getSubCategoryList"),
                                null
                        };
                        // Request id 7 comes back through getJSON, which parses the "data" array
                        // and calls fillList.
                        new apiClass(7, NearMe_Fragment.this, getActivity()).execute(params);
                    } else {
                        fillList(null);
                    }

                } else {
                    // Offline, the popup is not opened and the no-internet notice is shown
                    // instead.
                    showNoInternet(false);
                }
            }
        });

        ImageView closeCatLabel = (ImageView) mainLayout.findViewById(R.id.closeCatLabel);
        appHelpers.changePngColor(closeCatLabel, Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        closeCatLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadMarkers itself clears selectedCategory and selectedCategoryName when given
                // 0, so no reset is needed here.
                loadMarkers(0, true);
            }
        });
        // These must be assigned before startMap, because the Amazon path calls loadMarkers
        // synchronously and loadMarkers touches labelWrapper.
        labelWrapper = (RelativeLayout) mainLayout.findViewById(R.id.labelWrapper);
        categoryNameText = (TextView) mainLayout.findViewById(R.id.categoryNameText);

        // Selection fields keep their values while the fragment instance lives, so a returning
        // view shows the filter label again.
        if (selectedCategory != 0) {
            labelWrapper.setVisibility(View.VISIBLE);
        }

        startMap();

        return ((MarketActivityExtend) getActivity()).MapView;
    }

    private TextView categoryNameText;
    private RelativeLayout labelWrapper;

    /**
     * Stores the tapped category's id and name before loadMarkers, which reads
     * selectedCategoryName to fill the label, then closes the popup.
     */
    SubCategoryAdapter.OnItemClickListener categryOnBtnClick = new SubCategoryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(CategoryObject item) {
            selectedCategory = item.getId();
            selectedCategoryName = item.getName();
            loadMarkers(item.getId(), true);
            ((MarketActivityExtend) getActivity()).closePopUp();
        }
    };


    /**
     * 0 means no category filter; loadMarkers resets both fields together when asked for category
     * 0.
     */
    int selectedCategory = 0;
    String selectedCategoryName = "";

    /**
     * A null argument reuses the cached categoryList; a non-null array replaces it. The adapter
     * receives the current selection and the market data for styling.
     */
    private void fillList(JSONArray jsonArray) {
        if (jsonArray != null) {
            categoryList = marketManager.getSubCategories(jsonArray);
        }

        adapter = new SubCategoryAdapter(getActivity(), categoryList, R.layout.market_list_layout, categryOnBtnClick);
        adapter.selectedCategory = selectedCategory;
        adapter.marketData = ((MarketActivityExtend) getActivity()).marketData;
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
    }



    /**
     * The Amazon path sets up the map synchronously and loads markers here; the Google path waits
     * for onMapReady, which stores mapView and then loads markers.
     */
    private void startMap() {

        if(appHelpers.isAmazon()){

            // The Amazon MapFragment is a framework fragment, so it is found through the
            // activity's fragment manager rather than the child fragment manager used for Google.
            mMapFragment =(MapFragment)getActivity().getFragmentManager().findFragmentById(R.id.mapview);

            if (mMapFragment != null) {
                amMap=mMapFragment.getMap();

                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getProviders(true);
                Location bestLocation = null;
                // Keeps the most accurate last-known fix across all enabled providers, skipping
                // providers that have none; with no providers the loop does nothing.
                for (String provider : providers) {
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        // Without fine or coarse location permission the whole startMap returns
                        // here, before location display, camera movement and marker loading.
                        return;
                    }
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l == null) {
                        continue;
                    }
                    if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                        bestLocation = l;
                    }
                }
                amMap.setMyLocationEnabled(true);

                if (bestLocation == null) {
                    Log.w("ActionPopUp Worning", "Could not obtain location");
                }

                amMap.setMyLocationEnabled(true);

                // The camera and the radius circle centre on the coordinates held in userData.
                final LatLng myLocation=new LatLng(userData.latitude,userData.longitude);

                com.amazon.geo.mapsv2.CameraUpdate cameraUpdate= CameraUpdateFactory.newLatLngZoom(myLocation,12);
                amMap.animateCamera(cameraUpdate);

                // The Amazon path always starts unfiltered, and passing 0 also clears any
                // remembered category, whereas onMapReady reloads selectedCategory.
                loadMarkers(0);

                // The circle is drawn two seconds later; the null check skips it if the fragment
                // has left its activity meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        // Radius in metres is distance × 1000 × factor, e.g. "5" miles gives 5 ×
                        // 1000 × 1.6 = 8000.
                        appHelpers.drawCircle(getActivity(), amMap,myLocation, Integer.parseInt(distance)*1000* distanceFactor, Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
                    }
                },2000);
            }

        }
        else{
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview);
            // The map arrives later through onMapReady on this fragment.
            mapFragment.getMapAsync(this);

        }
    }

    /**
     * Non-forced load: reuses the cached business list if one exists.
     */
    private void loadMarkers(int categoryId) {
        loadMarkers(categoryId, false);
    }

    /**
     * Updates the category label and then either requests the list from the server or redraws from
     * the cache; offline it hides the floating button and shows the no-internet notice.
     */
    private void loadMarkers(int categoryId, boolean force) {
        if (appHelpers.isOnline(getActivity())) {
            // Category 0 clears the filter state; otherwise the label shows selectedCategoryName,
            // which callers set before calling.
            if (categoryId == 0) {
                labelWrapper.setVisibility(View.GONE);
                selectedCategoryName = "";
                selectedCategory = 0;
            } else {
                labelWrapper.setVisibility(View.VISIBLE);
                categoryNameText.setText(selectedCategoryName);
            }


            // Without force, an existing list is redrawn as is, even if categoryId differs from
            // the one it was fetched with.
            if (nearMeArray == null || force == true) {
                ((MarketActivityExtend) getActivity()).showLoading();
                // The server filters by sub-category, radius and unit; the response returns
                // through getJSON with id 6, which refills nearMeArray and calls fillNearMe.
                String[] params = new String[]{
                        String.format("%s/api/app_market.php?action=%s&subCatId=%s&distance=%s&unit=%s", appHelpers.getSession("talnonorUrl", getActivity()), "nearMe", categoryId, distance, unit),
                        null
                };
                new apiClass(6, this, getActivity()).execute(params);
            } else {
                fillNearMe();
            }
        } else {
            fab.setVisibility(View.GONE);
            showNoInternet(false);
        }
    }

    /**
     * Clears the active map and redraws the radius circle and one marker per business in
     * nearMeArray; markers appear only as their icons finish loading.
     */
    private void fillNearMe() {

        // Maps a marker's id to its index in nearMeArray, as a string; a fresh map per call
        // matches the markers just added after the clear.
        final HashMap<String, String> markersAndObjects = new HashMap<>();

        // Icons are scaled to 73% of the marker pin's width so generateMarker can centre them
        // inside the pin.
        final double iconSize = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_marker)).getBitmap().getWidth() * 0.73;

        if (mapView != null) {
            mapView.clear();
            Handler handler = new Handler();

            final com.google.android.gms.maps.model.LatLng
                    myLocation = new com.google.android.gms.maps.model.LatLng(userData.latitude, userData.longitude);
            // Any exception in the delayed draw, for example after the fragment has left its
            // activity, is ignored.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        appHelpers.drawCircle(getActivity(), mapView, myLocation, Integer.parseInt(distance) * 1000* distanceFactor, Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
                    }catch (Exception e){                }
                }
            }, 2000);

            int m = -1;

            for (final MarketBizObject oneApp : nearMeArray) {
                m++;
                // Icon loads finish in any order, so each callback keeps its own list index rather
                // than relying on the order markers are added.
                final int _m = m;
                final ImageView bIcon = new ImageView(getContext());

                // Picasso loads asynchronously; a business whose icon fails to load gets no
                // marker, since onError does nothing.
                Picasso.with(getContext()).load(oneApp.getBiz_icon())
                        .resize((int) iconSize, (int) iconSize)
                        .into(bIcon, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Coordinates are strings on the business object and must parse as
                                // numbers here.
                                double lat = Double.parseDouble(oneApp.getLatitude());
                                double lng = Double.parseDouble(oneApp.getLongitude());

                                com.google.android.gms.maps.model.LatLng
                                        markerLocation = new com.google.android.gms.maps.model.LatLng(lat, lng);

                                BitmapDrawable drawable = (BitmapDrawable) bIcon.getDrawable();
                                MarkerOptions options = new MarkerOptions().position(markerLocation)
                                        .icon(BitmapDescriptorFactory.fromBitmap(generateMarker(drawable.getBitmap())));


                                // Each successful load installs the same kind of listener; all of
                                // them read the shared id-to-index map, so whichever is installed
                                // resolves any marker. Returning false keeps the map's default
                                // marker-click behaviour.
                                mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                    @Override
                                    public boolean onMarkerClick(Marker marker) {
                                        ShowBizInfo(Integer.parseInt(markersAndObjects.get(marker.getId())));
                                        return false;
                                    }
                                });

                                Marker marker = mapView.addMarker(options);
                                // The index is recorded only after addMarker returns, since the
                                // marker id is assigned by the map.
                                markersAndObjects.put(marker.getId(), String.valueOf(_m));
                            }

                            @Override
                            public void onError() {

                            }


                        });
            }

        }

        // Amazon branch: same steps as above, using the Amazon marker types.
        if(mMapFragment!=null){
            amMap.clear();

            int m=-1;
            for (final MarketBizObject oneApp : nearMeArray) {
                m++;
                final int _m=m;
                final ImageView bIcon = new ImageView(getContext());
                Picasso.with(getContext()).load(oneApp.getBiz_icon())
                        .resize((int) iconSize, (int) iconSize)
                        .into(bIcon, new Callback() {
                            @Override
                            public void onSuccess() {
                                double lat = Double.parseDouble(oneApp.getLatitude());
                                double lng = Double.parseDouble(oneApp.getLongitude());

                                LatLng markerLocation = new LatLng(lat, lng);

                                BitmapDrawable drawable = (BitmapDrawable) bIcon.getDrawable();

                                com.amazon.geo.mapsv2.model.MarkerOptions options=new com.amazon.geo.mapsv2.model.MarkerOptions()
                                        .position(markerLocation)
                                        .icon(com.amazon.geo.mapsv2.model.BitmapDescriptorFactory.fromBitmap(generateMarker(drawable.getBitmap())));
                                amMap.setOnMarkerClickListener(new AmazonMap.OnMarkerClickListener() {
                                    @Override
                                    public boolean onMarkerClick(com.amazon.geo.mapsv2.model.Marker marker) {
                                        ShowBizInfo(Integer.parseInt(markersAndObjects.get(marker.getId())));
                                        return false;
                                    }
                                });
                                com.amazon.geo.mapsv2.model.Marker mymarker=amMap.addMarker(options);

                                markersAndObjects.put(mymarker.getId(),String.valueOf(_m));

                            }
                            @Override
                            public void onError() {
                            }
                        });
            }

        }
    }




    /**
     * Builds a pin bitmap: the marker drawable tinted with the accent colour, with the business
     * icon drawn over it. Example: a 100 px wide pin gives margin (100 − 73) / 2 = 13.5, truncated
     * to 13, so the 73 px icon sits 13 px from the left and top.
     */
    private Bitmap generateMarker(Bitmap iconBitmap) {
        Bitmap mark = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_marker)).getBitmap();
        mark = appHelpers.tintImage(mark, Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        Bitmap result = Bitmap.createBitmap(mark.getWidth(), mark.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        double w = mark.getWidth();
        canvas.drawBitmap(mark, 0f, 0f, null);
        // the icon is 73% of the marker width, centred inside it
        float margin = (int) ((w - (w * 0.73)) / 2);
        canvas.drawBitmap(iconBitmap, margin, margin, null);

        return result;
    }


    /**
     * position is an index into nearMeArray, taken from the marker-to-index map. Fills the shared
     * bottom panel for that business and slides it in.
     */
    private void ShowBizInfo(int position) {


        final MarketBizObject biz = nearMeArray.get(position);

        TextView bizName = (TextView) mainLayout.findViewById(R.id.bizName);
        TextView bizAddress = (TextView) mainLayout.findViewById(R.id.bizAddress);
        TextView bizDistance = (TextView) mainLayout.findViewById(R.id.bizDistance);
        TextView buttonInfo = (TextView) mainLayout.findViewById(R.id.buttonInfo);
        TextView goLabel = (TextView) mainLayout.findViewById(R.id.goLabel);
        TextView callLabel = (TextView) mainLayout.findViewById(R.id.callLabel);
        TextView textLabel = (TextView) mainLayout.findViewById(R.id.textLabel);
        ImageView closePopUp = (ImageView) mainLayout.findViewById(R.id.btnClosePopUp);
        ImageView locationIcon = (ImageView) mainLayout.findViewById(R.id.locationIcon);
        ImageView callIcon = (ImageView) mainLayout.findViewById(R.id.callIcon);
        ImageView textIcon = (ImageView) mainLayout.findViewById(R.id.textIcon);

        LinearLayout bizTapTolocation = (LinearLayout) mainLayout.findViewById(R.id.bizGolocation);
        LinearLayout callByPhone = (LinearLayout) mainLayout.findViewById(R.id.bizCall);
        LinearLayout sendTextMessage = (LinearLayout) mainLayout.findViewById(R.id.bizSms);

        RatingBar bizinfoRating = (RatingBar) mainLayout.findViewById(R.id.bizinfoRating);
        // The rating comes as a string and must parse as a float.
        bizinfoRating.setRating(Float.parseFloat(biz.getUser_rating()));

        LayerDrawable stars = (LayerDrawable) bizinfoRating.getProgressDrawable();
        // Only the third layer (index 2) of the rating drawable is tinted with the accent colour.
        stars.getDrawable(2).setColorFilter(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()), PorterDuff.Mode.SRC_ATOP);


        buttonInfo.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));

        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appHelpers.isOnline(getActivity())) {
                    openAppInfo(biz);
                } else {
                    showNoInternet(false);
                }
            }
        });


        appHelpers.changePngColor(closePopUp, Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
        bizName.setText(biz.getBiz_short_name());
        bizAddress.setText(biz.getAddress());

        closePopUp.setOnClickListener(this);

        bizDistance.setText("");

        // Distance and the go action need both coordinates; without them the go action is disabled
        // and greyed.
        if (!appHelpers.isNullOrEmpty(biz.getLatitude()) && !appHelpers.isNullOrEmpty(biz.getLongitude())) {
            try {
                float[] results = new float[1];
                // distanceBetween writes metres into results[0]; dividing by 1000 gives km and
                // dividing by distanceFactor converts to miles, e.g. 4000 m in mile mode shows 4 /
                // 1.6 = 2.50. If parsing fails, the distance text stays empty.
                android.location.Location.distanceBetween(Double.parseDouble(biz.getLatitude()), Double.parseDouble(biz.getLongitude()), userData.latitude, userData.longitude, results);
                // distance in meters results[0];
                double _distance = (results[0] / 1000f) / distanceFactor;

                String unitText = unit.equals("km") ? getActivity().getResources().getString(R.string.kmaway) : getActivity().getResources().getString(R.string.milesaway);

                // Locale.US keeps a dot as the decimal separator whatever the device locale.
                bizDistance.setText(String.format(Locale.US, "%.2f %s", _distance, unitText));

            } catch (Exception e) {

            }

            goLabel.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
            appHelpers.changePngColor(locationIcon, Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
            bizTapTolocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a maps app at the business coordinates, with the address as the search
                    // query.
                    String _geoUri = String.format("geo:%s,%s?q=%s", biz.getLatitude().trim(), biz.getLongitude().trim(), biz.getAddress());
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_geoUri));
                    startActivity(intent);
                }
            });
        } else {
            // Panel views are reused for every business, so the previous business's handler is
            // removed and the action shown in grey.
            bizTapTolocation.setOnClickListener(null);
            goLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.market_gray_color));
            appHelpers.changePngColor(locationIcon, ContextCompat.getColor(getContext(), R.color.market_gray_color));
        }


        if (!appHelpers.isNullOrEmpty(biz.getCall())) {
            callLabel.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
            appHelpers.changePngColor(callIcon, Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
            callByPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW);
                        // A tel: URI with ACTION_VIEW hands the number to whatever app handles it;
                        // with no such app, an error message is shown instead.
                        intent.setData(Uri.parse(String.format("tel:%s", biz.getCall())));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // The message is shown in the activity's custom toast container.
                        ViewGroup root = (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id);
                        appHelpers.mess(getActivity(), root, v.getResources().getString(R.string.menu_label_39), "error");
                    }
                }
            });
        } else {
            callByPhone.setOnClickListener(null);
            callLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.market_gray_color));
            appHelpers.changePngColor(callIcon, ContextCompat.getColor(getContext(), R.color.market_gray_color));
        }

        if (!appHelpers.isNullOrEmpty(biz.getSms())) {
            textLabel.setTextColor(Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
            appHelpers.changePngColor(textIcon, Color.parseColor(((MarketActivityExtend) getActivity()).marketData.getAccentColor()));
            sendTextMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW);
                        // Same pattern as the call action, with an sms: URI and its own error
                        // text.
                        intent.setData(Uri.parse(String.format("sms:%s", biz.getSms())));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ViewGroup root = (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id);
                        appHelpers.mess(getActivity(), root, v.getResources().getString(R.string.menu_label_29), "error");
                    }
                }
            });
        } else {
            sendTextMessage.setOnClickListener(null);
            textLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.market_gray_color));
            appHelpers.changePngColor(textIcon, ContextCompat.getColor(getContext(), R.color.market_gray_color));
        }
        // The floating button stays hidden while the panel is open; clozeBizInfo shows it again.
        fab.setVisibility(View.GONE);

        Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
        RelativeLayout bizInfo = (RelativeLayout) mainLayout.findViewById(R.id.bizInfo);
        bizInfo.startAnimation(myAnim);
        bizInfo.setVisibility(View.VISIBLE);
    }


    /**
     * Reverses ShowBizInfo: slides the panel out, hides it and restores the floating button.
     */
    private void clozeBizInfo() {
        fab.setVisibility(View.VISIBLE);
        Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);
        RelativeLayout bizInfo = (RelativeLayout) mainLayout.findViewById(R.id.bizInfo);
        bizInfo.startAnimation(myAnim);
        bizInfo.setVisibility(View.GONE);
    }

    /**
     * Dispatches on the request id given to apiClass: 6 is the nearby-business list, 7 the
     * sub-category list wrapped in a "data" field. Bad JSON is logged and nothing is redrawn.
     */
    @Override
    public void getJSON(int id, String json) {
        if (id == 6) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                nearMeArray = marketManager.getAppsArray(jsonArray);
                fillNearMe();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The superclass handler runs after each known id, including after a parse failure;
            // other ids are not passed on.
            super.getJSON(id, json);
        }
        if (id == 7) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                JSONArray jsonArray = jsonObj.getJSONArray("data");

                fillList(jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.getJSON(id, json);
        }
    }

    @Override
    public void onResume() {
        // The button is shared with the activity, so it is shown only while this fragment is
        // resumed.
        fab.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Closing the panel on pause also restores the button, so it is hidden again on the next
        // line.
        clozeBizInfo();
        fab.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMyLocationEnabled(true);

        // Stored before loadMarkers, because fillNearMe draws Google markers only when mapView is
        // set.
        mapView = googleMap;

        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(userData.latitude, userData.longitude), 12));

        // Reloads with the remembered category; without force the cached list is reused if
        // present.
        loadMarkers(selectedCategory);


    }


    @Override
    public void onClick(View v) {
        // Only the panel's close button is registered with this listener, in ShowBizInfo.
        if (v.getId() == R.id.btnClosePopUp) {
            clozeBizInfo();
        }
    }


}
