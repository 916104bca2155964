/*
 * One activity class serves every screen of the market browser. The "layout" extra picks the
 * screen, and onCreate inflates it into the shared template and calls that screen's fill method.
 * Most fill methods start a worker thread that loads data from appApi or the local dbUtils
 * database into a field, then send a numbered message to mainHandler; on the main thread, the
 * handler calls the matching ...DO method to build adapters and views. Screens open each other by
 * starting new Main instances with a Bundle of extras, and onActivityResult passes result codes 5
 * and 6 back through the chain. Fields such as responseCategory and oldestID are reused by several
 * screens, which is safe because one instance only ever shows one screen.
 */
package com.market;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.MapFragment;
import com.amazon.geo.mapsv2.model.LatLng;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.PTCouponObject;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.news.ButtonFeedAdapter;
import com.news.FeedInfoAdapter;
import com.news.ParallaxScollListView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Account;

import devTools.CustomMapInfoAmazon;
import devTools.CustomSpinnerAdapter;
import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.dbUtils;
import devTools.myGridView;
import devTools.myImageLoader;
import devTools.sGridView.StaggeredGridView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.RoundedImageView;
import ui.objects.myHorizontalScrollView;
import ui.objects.myScrollView;

import user.userData;

/**
 * Extends MarketActivity, which supplies fields this class reads and writes without declaring
 * them, including pd, apiError, imageLoader, marketData, biz_id, bi, workingOnScreen, pagerpouse
 * and the talnonor fonts. Implements OnMapReadyCallback so the Google near-me map reports
 * readiness through onMapReady, and apiClass.OnJsonComplete so apiClass requests started with
 * flags 7 and 8 report back through getJSON.
 */
public class Main extends MarketActivity implements OnMapReadyCallback, apiClass.OnJsonComplete {
    /**
     * Parsed getFeatured reply set in getJSON flag 7. The carousel and the three featured rows
     * read their arrays ("cat", "editors_app", "new_app", "top_app") from it, both when they are
     * built and again inside their item-click handlers, so a later reload changes what a click
     * opens.
     */
    JSONObject response;
    PagerAdapter categoryAdapter;
    FeaturedAdapter favAdapter;
    FeaturedAdapter newestAdapter;
    FeaturedAdapter topAdapter;
    private ViewGroup inclusionViewGroup;
    private ProgressBar load_more_progressBar;
    private FavoGridAdapter bizlistAdapter;
    /**
     * Request code passed to ActivityCompat.requestPermissions in fillNearMe and matched in
     * onRequestPermissionsResult to resume the near-me flow.
     */
    final int MY_PERMISSIONS_ACCESS_LOCATION = 1;

    String responseCreateApp = "";

    /**
     * Asset-folder prefixes that are passed to imageLoader.DisplayAssetImage together with the
     * remote URL of the same file name. Module icons use the first one; category tabs, category
     * backgrounds and carousel pages use the second.
     */
    private static final String ASSET_GRAPHICS_MODULES_PATH = "graphics/modules/";
    private static final String ASSET_GRAPHICS_PATH = "graphics/category/";
    /**
     * Created in a field initializer while the activity is being constructed on the main thread,
     * so this Handler is bound to the main looper. Worker threads in this class post result codes
     * to it so that every view update runs on the UI thread.
     */
    private final mainHandler handler = new mainHandler(this);

    /**
     * Turns worker-thread results into UI work by switching on msg.what. 0 is a generic failure
     * whose text is in apiError; 8, 9, 10, 13, 16, 17 and 18 mean a screen's data is ready; 11, 12
     * and 15 follow write actions; 19, 21 and 22 serve paging. Holding the activity only through a
     * WeakReference means a message that arrives after the activity is collected is ignored, and
     * the activity is not kept alive.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Main> myClassWeakReference;

        public mainHandler(Main myClassInstance) {
            myClassWeakReference = new WeakReference<Main>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Main myClass = myClassWeakReference.get();
            if (myClass != null) {
                try {
                    // Every message first dismisses the progress dialog if one is showing. The
                    // coupon claim flow relies on this, because it opens pd and then sends either
                    // 15 or 0.
                    if (myClass.pd != null) {
                        if (myClass.pd.isShowing()) {
                            myClass.pd.dismiss();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The worker that failed has already put the text to show into apiError, so this
                // branch only needs to hide the overlay and show that text.
                if (msg.what == 0) {
                    myClass.hideLoading();
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                }
                if (msg.what == 3) {
                    myClass.alert_d.dismiss();
                }
                if (msg.what == 8) {
                    myClass.fillCategoryScreenDO();
                    myClass.hideLoading();
                }
                if (msg.what == 9) {
                    myClass.fillSubCategoryScreenDO();
                    myClass.hideLoading();
                }
                if (msg.what == 10) {
                    myClass.fillBizListScreenDO();
                    myClass.hideLoading();
                }
                // The worker in btnRemove_click has already deleted the local favorite and loaded
                // BizInfo.BizProperty through fillDataDB. This branch reads that static general
                // info to remove the home-screen shortcut, clears the dataFull flag, rebuilds
                // responseCategory from tbl_favorites and refreshes the list.
                if (msg.what == 11) {
                    // favorite removed
                    myClass.hideLoading();
                    new appShortcuts(myClass).deleteShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.getResources().getString(R.string.menu_label_45), "ok", 0, true);
                    BizInfo.BizProperty.set_dataFull(false);
                    myClass.filFavoritesData();
                    myClass.bizlistAdapter.notifyDataSetChanged();
                }
                // Sent after the settings row is saved. Result code 6 lets the screen that opened
                // settings react; the near-me branch of onActivityResult restarts itself on 6 so
                // the new distance settings are read again.
                if (msg.what == 12) {
                    // select next layout
                    myClass.setResult(6, null);
                    myClass.finish();
                }
                if (msg.what == 13) {
                    myClass.fillSearchScreenDO();
                    myClass.hideLoading();
                }
                // A first record whose id is "error" means there is nothing to show.
                // get_coupons_db returns that record for an empty table. setDefaultState runs
                // first so the tab selector matches workingOnLocal even when the error toast is
                // shown.
                if (msg.what == 14) {
                    // check for coupons
                    myClass.setDefaultState();
                    if (myClass.responseCoupons.get(0).getRecordId().equals("error")) {
                        myClass.apiError = myClass.getResources().getString(R.string.menu_label_111);
                        appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    } else {
                        myClass.fillCuponsDO();
                    }
                    myClass.hideLoading();
                }
                // Runs after claim_coupon returned "ok". The local tbl_coupons copy is toggled by
                // redeem code: a code not yet stored is inserted, and an existing one is deleted.
                // The position field still holds the index of the coupon whose dialog was opened.
                if (msg.what == 15) {
                    String message;
                    String sSQL;
                    // add to coupons
                    if (myClass.db.dbGetString(String.format("select count(redeem_code) from  tbl_coupons where redeem_code = %s", sqlLiteral(myClass.responseCoupons.get(myClass.position).getRedeem_code() != null ? myClass.responseCoupons.get(myClass.position).getRedeem_code() : "-1"))).equals("0")) {
                        // The stored claim count is the server's count plus this claim. For
                        // example, "4" becomes 5.
                        int tempNumberOfClaims = Integer.parseInt(myClass.responseCoupons.get(myClass.position).getNumberOfClaims()) + 1;
                        // Each text field is trimmed and has backslash-escaped quotes turned back
                        // into plain ones; every single quote is then doubled so it fits inside
                        // the '%s' literals. For example, O\'Neil becomes O'Neil and then O''Neil.
                        // Price, vat, item_id and redeem_code go through sqlLiteral instead, so a
                        // null one is written as SQL NULL.
                        sSQL = String.format("INSERT INTO tbl_coupons (cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description,cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,cou_bizIcon,cou_cat_name,price,vat,item_id,redeem_code) VALUES ( '%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,%s)",
                                myClass.responseCoupons.get(myClass.position).getRecordId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getBizId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getType().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                tempNumberOfClaims,
                                myClass.responseCoupons.get(myClass.position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getCouponImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getTimeLeft().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getHours().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getFulldescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getDate().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getIconImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                myClass.responseCoupons.get(myClass.position).getCategoryName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                sqlLiteral(myClass.responseCoupons.get(myClass.position).getPrice()),
                                sqlLiteral(myClass.responseCoupons.get(myClass.position).getVat()),
                                sqlLiteral(myClass.responseCoupons.get(myClass.position).getItem_id()),
                                sqlLiteral(myClass.redeemCode));
                        message = myClass.getResources().getString(R.string.menu_label_228);
                    } else {
                        // delete from coupons
                        sSQL = String.format("delete from tbl_coupons where redeem_code = %s", sqlLiteral(myClass.responseCoupons.get(myClass.position).getRedeem_code().trim()));
                        // In "my coupons" mode the displayed list is the local table, so the
                        // removed row also leaves the adapter's data. In "all coupons" mode the
                        // server list stays unchanged.
                        if (myClass.workingOnLocal == 1) {
                            myClass.responseCoupons.remove(myClass.position);
                            myClass.adapterCoupons.notifyDataSetChanged();
                        }
                        message = myClass.getResources().getString(R.string.menu_label_198);
                    }

                    myClass.db.dbExecuteSQL(sSQL);
                    myClass.alert.dismiss();
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), message, "error", false);
                }

                // Near-me category list is loaded, so fillNearMeDO builds the tabs and the map.
                // The overlay stays visible until the marker request sends 17.
                if (msg.what == 16) {
                    myClass.fillNearMeDO();
                }

                if (msg.what == 17) {
                    myClass.nearmeGetMarkersDO();
                    myClass.hideLoading();
                }

                if (msg.what == 18) {
                    myClass.fillFeedDO();
                    myClass.hideLoading();
                }

                // More feed items have arrived. hideLoading is not needed here because paging only
                // shows load_more_progressBar, which addNewFeeds hides.
                if (msg.what == 19) {
                    myClass.addNewFeeds();
                }

                // Next coupon page (or the "error" end record) is in responseCouponsNew;
                // fillCuponsItems appends it or stops paging.
                if (msg.what == 21) {
                    myClass.fillCuponsItems();
                }
                // The feed page request returned the "error" record, meaning no older items, so
                // only the paging spinner is hidden.
                if (msg.what == 22) {
                    myClass.load_more_progressBar.setVisibility(View.GONE);
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Builds an SQL literal for string.format queries. null becomes the bare keyword NULL;
     * otherwise DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles any
     * inside it. For example, ab'c becomes 'ab''c'.
     */
    private static String sqlLiteral(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Only set on the create_app_3 screen, in onResume, and used there to forward activity
     * results.
     */
    private SimpleFacebook mSimpleFacebook;
    List<Account> accountsResponse;
    /**
     * Only one of the two map objects is used, depending on appHelpers.isAmazon(). mapView arrives
     * through onMapReady; amMap is taken synchronously from mMapFragment in fillNearMeDO.
     */
    private GoogleMap mapView;
    private AmazonMap amMap;
    private MapFragment mMapFragment;

    ViewPager viewPager;
    myScrollView main_scroll;
    /**
     * Index the carousel timer moves to next. instantiateItem also overwrites it with the page it
     * just built, so auto-advance continues from the most recently created page.
     */
    private int currentPage = 0;
    JSONArray responseSubcat;
    ArrayList<HashMap<String, String>> responseThemes;
    ArrayList<HashMap<String, String>> responseThemesNew;
    ThemeAdapter themeAdapter;
    private String lastThemeID = "0";
    private String lastLoadedThemeID = "0";
    private myGridView list;
    private Button btnKM;
    private Button btnMiles;
    private TextView distanceText;
    private AlertDialog alert;
    /**
     * Shared by the redirect dialog in checkRedirect and the remove-favorite confirmation; message
     * 3 dismisses whichever one is current.
     */
    private AlertDialog alert_d = null;
    private RatingBar rate_bar = null;
    private dbUtils db = null;
    private Timer swipeTimer = null;
    WebView webView;
    private ParallaxScollListView mListView;
    private ImageView appImage;
    /**
     * Index of the in-app module whose name is expanded on the bizinfo screen, or -1 when none is.
     * Only one name is open at a time.
     */
    private int lastOpenedModName = -1;
    private EditText tbAppName;
    private TextView tbAbout;
    private String app_name = "";
    private String app_email = "";
    private String responseAbout = "";
    /**
     * Reused as the result list for the near-me categories, the category, subcategory, business
     * list and search screens, and the favorites list.
     */
    ArrayList<HashMap<String, String>> responseCategory = new ArrayList<>();
    ArrayList<HashMap<String, String>> responseNearMe = new ArrayList<>();
    JSONArray countryResult;
    JSONArray stateResult;
    JSONArray languageResult;
    private Spinner tbCountry;
    /**
     * State id preselected in the settings state spinner. It is taken from tbl_settings only when
     * the saved country is "1" and a state is stored; otherwise it stays "0", which is the
     * placeholder row.
     */
    private String dbStateID = "0";
    private Spinner tbState;
    private Spinner tbLanguage;
    /**
     * "0" means kilometres and "1" means miles. It is set by setKM/setMILES and written to
     * USR_DISTANCE_TYPE when settings are saved.
     */
    private String distance_type = "";
    private EditText tbEmail;
    private EditText tbPassword;
    private Spinner tbCategory;
    JSONObject redirectResponse;
    private String catid = "";
    private String catName = "";
    private String subcatid = "";
    private String subcatName = "";
    private String searchStringParam = "";
    private Bundle bParams;
    /**
     * Coupons currently shown. A single record with id "error" marks an empty or failed load.
     */
    ArrayList<PTCouponObject> responseCoupons = new ArrayList<>();
    ArrayList<PTCouponObject> responseCouponsNew = new ArrayList<>();
    /**
     * 0 shows coupons from the server, and 1 shows coupons saved in tbl_coupons. It decides the
     * data source, the tab styling and whether message 15 also removes the row from the list.
     */
    private int workingOnLocal = 0;
    /**
     * Redeem code of the coupon being shown or claimed. Message 15 stores it in tbl_coupons
     * together with the coupon.
     */
    String redeemCode;
    /**
     * Id of the last item loaded, used as the "older than" cursor for the next page. The coupon
     * and feed screens both use it, one screen per instance.
     */
    private String lastID = "";
    private String oldestID = "";
    private couponsAdapter adapterCoupons = null;
    /**
     * Cursor value last requested for coupons. It is compared with oldestID so that repeated
     * end-of-list events do not ask for the same page twice.
     */
    private String lastLoadedCouponID = "0";
    /**
     * Index of the coupon whose detail dialog was opened. Message 15 reads it after the claim
     * thread finishes.
     */
    private int position;
    private String distance = "0";
    private String unit = "km";
    /**
     * Multiplier from the distance unit to kilometres for the map circle radius. It becomes 1.6
     * when the saved distance type is miles.
     */
    private double distanceFactor = 1.0;
    // Feed related
    private int preLast;
    /**
     * Feed cursor last requested; it plays the same role for the feed that lastLoadedCouponID
     * plays for coupons.
     */
    private String lastLoadedFeedID = "0";
    LinkedList<HashMap<String, String>> responseFeed = new LinkedList<>();
    LinkedList<HashMap<String, String>> responseFeedNew = new LinkedList<>();
    String LangCode = "eng";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An "EXIT" extra closes this instance straight away, before any layout or database work
        // is done.
        Intent intent = getIntent();
        if (intent.getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        db = new dbUtils(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The extras are required. "layout" names the screen, and "market_data" carries the
        // MarketObject whose title and accent colour every screen uses.
        Bundle b = getIntent().getExtras();
        String startLayout = b.getString("layout");
        marketData = (MarketObject) b.getSerializable("market_data");

        // create layout
        setContentView(R.layout.market_template);
        imageLoader = new myImageLoader(this);
        workingOnScreen = startLayout;

        String currentLayout = startLayout;
        // The near-me screen uses a separate layout when appHelpers.isAmazon() is true, because it
        // must host the Amazon MapFragment instead of the Google SupportMapFragment.
        if (startLayout.equals("nearme")) {
            if (appHelpers.isAmazon()) {
                currentLayout = "nearme_amazon";
            }
        }

        // The layout resource is looked up by its name. For example, "cupons" resolves to the
        // resource named cupons, and "nearme" on Amazon resolves to nearme_amazon. A name with no
        // resource gives 0.
        int layoutLoadID = getResources().getIdentifier(currentLayout, "layout", getPackageName());
        inclusionViewGroup = (ViewGroup) findViewById(R.id.inclusionlayout);
        View workingView = null;
        // Favorites are read from the local tbl_favorites table, so that screen is inflated even
        // without a connection. Every other screen gets the offline view.
        if (appHelpers.isOnline(Main.this) || workingOnScreen.equals("favorites"))
            workingView = getLayoutInflater().inflate(layoutLoadID, null);
        else workingView = offlineScreen();
        inclusionViewGroup.addView(workingView);
        workingView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        workingView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The featured layout's spacer is given the bottom menu's height plus 30 px so the last
        // row can scroll clear of the menu. For example, a 120 px menu gives a 150 px spacer.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.menuLayout)).getLayoutParams();
        int height = params.height;

        LinearLayout featuredSpace = (LinearLayout) findViewById(R.id.featuredSpace);
        if (featuredSpace != null) {
            RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) featuredSpace.getLayoutParams();
            pm.height = height + 30;
            featuredSpace.setLayoutParams(pm);
        }

        //Search Part
        TextView searchCancel = (TextView) findViewById(R.id.cancelButton);
        searchCancel.setText(getResources().getString(R.string.menu_label_60));
        searchCancel.setTypeface(talnonorFont);

        EditText searchString = (EditText) findViewById(R.id.searchString);
        searchString.setTypeface(talnonorFont);

        // Each branch below handles one value of the "layout" extra. Only the matching fill method
        // runs, and most of them load data on a worker thread.
        if (appHelpers.isOnline(Main.this) || workingOnScreen.equals("favorites")) {
            if (workingOnScreen.equals("featured")) {
                fillData("0");
                ImageView btnFeatured = (ImageView) findViewById(R.id.btnfeatured);
                btnFeatured.setImageResource(R.drawable.featured_on);
                appHelpers.changePngColor(btnFeatured, Color.parseColor(marketData.getAccentColor()));

                // Any touch or scroll on the home scroll view sets pagerpouse, which makes the
                // carousel timer skip its auto-advance. Returning false lets the scroll view still
                // handle the event.
                myScrollView ms = (myScrollView) findViewById(R.id.main_scroll);
                ms.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                Main.this.pagerpouse = true;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                Main.this.pagerpouse = true;
                                break;
                            case MotionEvent.ACTION_SCROLL:
                                Main.this.pagerpouse = true;
                                break;
                        }
                        return false;
                    }
                });

                // When scrolling ends the flag is cleared, so the next timer tick moves the
                // carousel again.
                ms.setOnEndScrollListener(new myScrollView.OnEndScrollListener() {
                    @Override
                    public void onEndScroll() {
                        Main.this.pagerpouse = false;
                    }
                });
            }
            if (workingOnScreen.equals("cupons")) {
                fillCupons();
                ImageView btnFeatured = (ImageView) findViewById(R.id.btncoupons);
                btnFeatured.setImageResource(R.drawable.coupons_on);
                appHelpers.changePngColor(btnFeatured, Color.parseColor(marketData.getAccentColor()));
            }
            if (workingOnScreen.equals("nearme")) {
                fillNearMe();
                ImageView btnFeatured = (ImageView) findViewById(R.id.btnnear_me);
                btnFeatured.setImageResource(R.drawable.near_me_on);
                appHelpers.changePngColor(btnFeatured, Color.parseColor(marketData.getAccentColor()));
            }
            if (workingOnScreen.equals("feed")) {
                fillFeed();
                ImageView btnFeatured = (ImageView) findViewById(R.id.btnfeed);
                btnFeatured.setImageResource(R.drawable.feed_on);
                appHelpers.changePngColor(btnFeatured, Color.parseColor(marketData.getAccentColor()));
            }
            if (workingOnScreen.equals("bizinfo")) {
                // This open transition is paired with the reverse transition applied in onPause
                // for the same screen.
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                hideLoading();
                showBackButton();
                filBizInfo(b);
            }
            if (workingOnScreen.equals("create_app_categories")) {
                hideTopButtomMenues();
                hideSearch();
                hideLoading();
            }
            if (workingOnScreen.equals("settings")) {
                hideButtomMenu();
                fillSettings();
            }
            if (workingOnScreen.equals("category")) {
                fillCategoryScreen();
            }
            if (workingOnScreen.equals("subcategory")) {
                // The subcategory and business-list screens take the chosen id and its display
                // text from extras set by the screen that opened them.
                catid = b.getString("Cat_id");
                catName = b.getString("TEXT");
                fillSubCategoryScreen();
            }
            if (workingOnScreen.equals("bizlist")) {
                subcatid = b.getString("SUB_CAT_ID");
                subcatName = b.getString("TEXT");
                fillBizListScreen();
            }
            if (workingOnScreen.equals("favorites")) {
                fillFavoritesScreen();
            }
            if (workingOnScreen.equals("searchlist")) {
                searchStringParam = b.getString("search_string");
                fillSearchScreen();
            }
            if (workingOnScreen.equals("feed_info")) {
                bParams = b;
                showBackButton();
                fillFeedInfo();
            }

            // Common styling for all online screens: the header title, back label, search controls
            // and bottom menu icons are tinted with the market's accent colour.
            TextView textHeader = (TextView) findViewById(R.id.textAboutUsHeader);
            textHeader.setText(marketData.getTitle());
            textHeader.setTextColor(Color.parseColor(marketData.getAccentColor()));

            TextView backButton = (TextView) findViewById(R.id.backLabel);
            backButton.setTextColor(Color.parseColor(marketData.getAccentColor()));

            TextView cancelSearchButton = (TextView) findViewById(R.id.cancelTypingButton);
            cancelSearchButton.setTextColor(Color.parseColor(marketData.getAccentColor()));

            TextView cancelSearchBox = (TextView) findViewById(R.id.cancelButton);
            cancelSearchBox.setTextColor(Color.parseColor(marketData.getAccentColor()));

            ImageView searchButtonIcon = (ImageView) findViewById(R.id.searchButton);
            appHelpers.changePngColor(searchButtonIcon, Color.parseColor(marketData.getAccentColor()));

            searchButtonIcon = (ImageView) findViewById(R.id.innerSearchIcon);
            appHelpers.changePngColor(searchButtonIcon, Color.parseColor(marketData.getAccentColor()));

            View menuLayout = findViewById(R.id.searchBoxLayout);
            // The search box background has to be a GradientDrawable for this cast and the stroke
            // change to work.
            GradientDrawable drawable = (GradientDrawable) menuLayout.getBackground();
            drawable.setStroke(3, Color.parseColor(marketData.getAccentColor())); // set stroke width and stroke color

            ImageView featuredIcon = (ImageView) findViewById(R.id.btnfeatured);
            appHelpers.changePngColor(featuredIcon, Color.parseColor(marketData.getAccentColor()));

            ImageView feedIcon = (ImageView) findViewById(R.id.btnfeed);
            appHelpers.changePngColor(feedIcon, Color.parseColor(marketData.getAccentColor()));

            ImageView nearmeIcon = (ImageView) findViewById(R.id.btnnear_me);
            appHelpers.changePngColor(nearmeIcon, Color.parseColor(marketData.getAccentColor()));

            ImageView couponsIcon = (ImageView) findViewById(R.id.btncoupons);
            appHelpers.changePngColor(couponsIcon, Color.parseColor(marketData.getAccentColor()));

            ImageView menuIcon = (ImageView) findViewById(R.id.btnmenu);
            appHelpers.changePngColor(menuIcon, Color.parseColor(marketData.getAccentColor()));
        } else {
            // Offline screens have no data to load, so the overlay is removed to show the offline
            // view.
            hideLoading();
        }
    }

    /**
     * apiClass callback. The flag is the one the request was started with, and the second argument
     * carries the response body on success despite its name. Flag 7 is the featured data from
     * fillData, flag 8 is the checkIp reply, and 0 is a failed request.
     */
    @Override
    public void getJSON(int flag, String error) {
        if (flag == 0) {
            appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
        // The checkIp reply may name a business to redirect to; checkRedirect does nothing when it
        // has no biz_id or did not parse.
        if (flag == 8) {
            try {
                redirectResponse = new JSONObject(error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            checkRedirect();
        }
        // If the body parses but has no "category" key, category stays "0" and the reply is
        // treated as the full home screen.
        if (flag == 7) {
            String category = "0";
            JSONObject res = null;
            try {
                res = new JSONObject(error);
                category = res.getString("category");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (res == null) {
                hideLoading();
                appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
                return;
            }
            response = res;
            // The carousel is only built for the unfiltered home load. Tapping a carousel page
            // reloads with a category id, and the existing carousel is kept.
            if (category.equals("0")) {
                fillCategory();
            }
            // Any adapters from a previous load are notified before the fill methods below replace
            // them with new ones.
            if (favAdapter != null) {
                favAdapter.notifyDataSetChanged();
            }
            if (newestAdapter != null) {
                newestAdapter.notifyDataSetChanged();
            }
            if (topAdapter != null) {
                topAdapter.notifyDataSetChanged();
            }
            fillTalnonorFav();
            fillTalnonorNewest();
            fillTalnonorTop();
            hideLoading();
            final TextView allButton = (TextView) findViewById(R.id.backLabel);
            // On the full home load, the "all" label is hidden and the redirect check runs. On a
            // filtered load, the label becomes a button that reloads the unfiltered data.
            if (category.equals("0")) {
                allButton.setVisibility(View.GONE);
                apiClass apiCall = new apiClass(8, this, Main.this);
                apiCall.execute(new String[]{String.format("%s/api/app_market.php?action=%s", appHelpers.getSession("talnonorUrl", Main.this), "checkIp"), null});
            } else {
                allButton.setText(getResources().getString(R.string.menu_label_140));
                allButton.setTypeface(talnonorFont);
                allButton.setVisibility(View.VISIBLE);
                allButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        allButton.setVisibility(View.GONE);
                        showLoading();
                        fillData("0");
                    }
                });
                hideLoading();
            }

        }
    }

    // Data Population Functions

    private void fillData(String category) {
        // Requests the featured data for one category, with "0" meaning all. The reply comes back
        // through getJSON with flag 7.
        String url = String.format("%s/api/app_market.php?action=%s&category=%s", appHelpers.getSession("talnonorUrl", Main.this), "getFeatured", category);
        apiClass api = new apiClass(7, this, Main.this);
        api.execute(new String[]{url, null});
    }

    // Talnonor home screen

    private void fillCategory() {
        // Builds the auto-scrolling category carousel. The list is wrapped with a copy of the last
        // item in front and a copy of the first at the end so it can loop. For example, [A,B,C]
        // becomes [C,A,B,C,A]; the page listener in ViewPagerAdapter jumps from these copies to
        // the real items.
        viewPager = (ViewPager) findViewById(R.id.pager);
        JSONArray tempJson = new JSONArray();
        try {
            JSONArray categoryList = response.getJSONArray("cat");
            tempJson.put(categoryList.getJSONObject(categoryList.length() - 1));
            for (int i = 0; i < categoryList.length(); i++) {
                try {
                    tempJson.put(categoryList.getJSONObject(i));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            tempJson.put(categoryList.getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        categoryAdapter = new ViewPagerAdapter(this, tempJson, viewPager);
        viewPager.setAdapter(categoryAdapter);

        // Starts on index 3. With the wrapped list, that is past the leading copy.
        viewPager.setCurrentItem(3, true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The carousel's height is 60% of the screen width. For example, a 1080 px wide screen
        // gives 648 px.
        params.height = Double.valueOf(size.x * 0.60).intValue();
        viewPager.setLayoutParams(params);

        try {
            // Swaps ViewPager's private mScroller field for a FixedSpeedScroller through
            // reflection, so page changes use that scroller. If the field is not found or cannot
            // be set, the exception is logged and the default scroller stays.
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The Timer runs on its own thread. Its task posts to this main-thread Handler so that
        // setCurrentItem is called on the UI thread.
        final Handler handlerCategory = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                viewPager.setCurrentItem(currentPage++, true);
            }
        };

        swipeTimer = new Timer();
        // The carousel moves every 5000 ms after an initial 5000 ms delay. A tick is skipped while
        // pagerpouse is set by touch, scroll or dragging. The timer is cancelled when a carousel
        // page is tapped.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!Main.this.pagerpouse) {
                    handlerCategory.post(Update);
                }
            }
        }, 5000, 5000);
    }

    /**
     * Fills the editors' row. Its header is hidden and nothing is built when the "editors_app"
     * array is empty or missing. The click handler reads the array again from response, so the
     * clicked index selects the same item the adapter drew.
     */
    private void fillTalnonorFav() {
        main_scroll = (myScrollView) findViewById(R.id.main_scroll);
        TextView textFav = (TextView) findViewById(R.id.featuredFavText);

        try {
            JSONArray favEditor = response.getJSONArray("editors_app");
            if (favEditor.length() == 0) {
                textFav.setVisibility(View.GONE);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            textFav.setVisibility(View.GONE);
            return;
        }

        textFav.setText(getResources().getString(R.string.menu_label_130));
        textFav.setTypeface(talnonorFont);
        textFav.setVisibility(View.VISIBLE);

        JSONArray tempJson = new JSONArray();
        try {
            tempJson = response.getJSONArray("editors_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        favAdapter = new FeaturedAdapter(this, tempJson, "paptapfavitem");

        TwoWayGridView gridViewFav = (TwoWayGridView) findViewById(R.id.gridviewFav);
        gridViewFav.setAdapter(favAdapter);
        gridViewFav.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> adapterView, View view, int i, long l) {
                JSONArray tempJson = new JSONArray();
                try {
                    tempJson = response.getJSONArray("editors_app");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showBizInfo(tempJson, i);
            }
        });
    }

    /**
     * Fills the newest-apps row from "new_app" in the same way as the editors' row; a click opens
     * the bizinfo screen for that entry.
     */
    private void fillTalnonorNewest() {
        main_scroll = (myScrollView) findViewById(R.id.main_scroll);
        TextView textNewest = (TextView) findViewById(R.id.featuredNewestText);
        try {
            JSONArray newApps = response.getJSONArray("new_app");
            if (newApps.toString().equals("0")) {
                textNewest.setVisibility(View.GONE);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        textNewest.setTypeface(talnonorFont);
        textNewest.setText(getResources().getString(R.string.menu_label_131));
        textNewest.setVisibility(View.VISIBLE);

        JSONArray tempJson = new JSONArray();
        try {
            tempJson = response.getJSONArray("new_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        newestAdapter = new FeaturedAdapter(this, tempJson, "paptapnewestitem");

        TwoWayGridView gridViewNewest = (TwoWayGridView) findViewById(R.id.gridviewNewst);
        gridViewNewest.setAdapter(newestAdapter);

        gridViewNewest.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> adapterView, View view, int i, long l) {
                JSONArray tempJson = new JSONArray();
                try {
                    tempJson = response.getJSONArray("new_app");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showBizInfo(tempJson, i);
            }
        });
    }

    /**
     * Fills the top-apps row from "top_app". It reuses the "paptapnewestitem" item layout, and a
     * click opens bizinfo for that entry.
     */
    private void fillTalnonorTop() {
        main_scroll = (myScrollView) findViewById(R.id.main_scroll);
        TextView textTop = (TextView) findViewById(R.id.featuredTopText);
        try {
            JSONArray topApps = response.getJSONArray("top_app");
            if (topApps.toString().equals("0")) {
                textTop.setVisibility(View.GONE);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        textTop.setTypeface(talnonorFont);
        textTop.setText(getResources().getString(R.string.menu_label_132));
        textTop.setVisibility(View.VISIBLE);

        JSONArray tempJson = new JSONArray();
        try {
            tempJson = response.getJSONArray("top_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        topAdapter = new FeaturedAdapter(this, tempJson, "paptapnewestitem");

        TwoWayGridView gridViewTop = (TwoWayGridView) findViewById(R.id.gridviewTop);
        gridViewTop.setAdapter(topAdapter);
        gridViewTop.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> adapterView, View view, int i, long l) {
                JSONArray tempJson = new JSONArray();
                try {
                    tempJson = response.getJSONArray("top_app");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showBizInfo(tempJson, i);
            }
        });
    }

    /**
     * Offers to open the business named in the checkIp reply. The dialog shows its short name and
     * icon; accepting starts its preview through btn_preview_Click with the first module, module
     * count, view type and layout from the reply.
     */
    private void checkRedirect() {
        try {
            if (redirectResponse.has("biz_id")) {
                biz_id = redirectResponse.getString("biz_id");
                View alertView = getLayoutInflater().inflate(R.layout.redirect_alert, null);
                String goToString = getResources().getString(R.string.menu_label_204);
                alert_d = new AlertDialog.Builder(this)
                        .setPositiveButton(getResources().getString(R.string.menu_label_205), null)
                        .setNegativeButton(getResources().getString(R.string.menu_label_206), null)
                        .create();
                // The custom view is added with zero spacing, and the window background is made
                // transparent so only the inflated layout is visible.
                alert_d.setView(alertView, 0, 0, 0, 0);

                alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                alert_d.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

                // The dialog is shown before getButton is called, because AlertDialog buttons only
                // exist once it is shown. Setting the listeners directly on the buttons means the
                // dialog only closes when a handler calls dismiss.
                alert_d.show();
                alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                TextView titleTextView = (TextView) alertView.findViewById(R.id.text);
                titleTextView.setText(String.format("%s %s", goToString, redirectResponse.getString("biz_short_name")));

                RoundedImageView iconImage = (RoundedImageView) alertView.findViewById(R.id.RedirectIcon);

                String imageURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", Main.this), redirectResponse.getString("biz_icon")), redirectResponse.getString("biz_icon"));
                iconImage.setTag(imageURL);
                imageLoader.DisplayLiveImage(imageURL, this, iconImage, 80, 80);
                alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert_d.dismiss();
                        try {
                            String first_mod = redirectResponse.getString("biz_first_id");
                            String num_mod = redirectResponse.getString("biz_num_mod");
                            String view_type = redirectResponse.getString("ms_view_type");
                            String bizLayout = redirectResponse.getString("biz_layout");
                            // A missing layout marks the business for update and falls back to
                            // layout "1" with the "Menu" view type, the same default the preview
                            // button on bizinfo uses.
                            if (bizLayout == null) {
                                BizInfo.BizProperty.set_must_update(true);
                                bizLayout = "1";
                                view_type = "Menu";
                            }
                            btn_preview_Click(first_mod, num_mod, "", view_type, bizLayout);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert_d.dismiss();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a new Main on the "bizinfo" screen for one entry of a featured array, copying the
     * fields filBizInfo reads into extras. If a key is missing, the JSONException stops the
     * copying, and the screen opens with only the extras set before it.
     */
    private void showBizInfo(JSONArray dataSource, int position) {
        Intent i = new Intent(this, Main.class);
        Bundle b = new Bundle();

        b.putString("layout", "bizinfo");
        try {
            b.putString("icon", dataSource.getJSONObject(position).getString("biz_icon").trim());
            b.putString("bizname", dataSource.getJSONObject(position).getString("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            b.putString("catname", dataSource.getJSONObject(position).getString("cat_name").trim());
            b.putString("description", dataSource.getJSONObject(position).getString("description").trim());
            b.putString("biz_modules", dataSource.getJSONObject(position).getString("biz_modules").trim());
            b.putString("biz_id", dataSource.getJSONObject(position).getString("biz_id").trim());
            b.putString("biz_first_id", dataSource.getJSONObject(position).getString("biz_first_id").trim());
            b.putString("biz_num_mod", dataSource.getJSONObject(position).getString("biz_num_mod").trim());
            b.putString("ms_view_type", dataSource.getJSONObject(position).getString("ms_view_type").trim());
            b.putString("biz_icon", dataSource.getJSONObject(position).getString("biz_icon").trim());
            b.putString("rating", dataSource.getJSONObject(position).getString("rating").trim());
            b.putString("biz_layout", dataSource.getJSONObject(position).getString("biz_layout").trim());
            b.putSerializable("market_data", marketData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        i.putExtras(b);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setAction("android.intent.action.MAIN");

        startActivity(i);

    }

    /**
     * Builds the business detail screen from the extras set by showBizInfo or the near-me info
     * button. It fills names, rating, HTML description, icon and in-app module chips, and wires
     * rating and preview. Install is hidden and preview relabelled when BizInfo reports the
     * business is already in favorites; onActivityResult applies the same switch again later.
     */
    private void filBizInfo(final Bundle b) {
        setHeader(getResources().getString(R.string.menu_label_133));

        TextView textHeader = (TextView) findViewById(R.id.bizinfoAppName);
        textHeader.setText(b.getString("bizname"));
        textHeader.setTypeface(talnonorFont);

        TextView textCategory = (TextView) findViewById(R.id.bizinfoCategory);
        textCategory.setText(b.getString("catname"));
        textCategory.setTypeface(talnonorFont);

        TextView blPrev = (TextView) findViewById(R.id.bizinfoRatingLabel);
        blPrev.setText(getResources().getString(R.string.menu_label_138));
        blPrev.setTypeface(talnonorFont);

        TextView btnPreview = (TextView) findViewById(R.id.bizinfoPreview);
        btnPreview.setText(getResources().getString(R.string.menu_label_134));
        btnPreview.setTypeface(talnonorFont);

        TextView btnInstall = (TextView) findViewById(R.id.bizinfoInstall);
        btnInstall.setText(getResources().getString(R.string.menu_label_135));
        btnInstall.setTypeface(talnonorFont);

        // BizInfo is constructed for this business id so that
        // BizInfo.BizProperty.get_in_favorites() reflects it.
        bi = new BizInfo(b.getString("biz_id"), this);
        if (BizInfo.BizProperty.get_in_favorites().equals("1")) {
            btnInstall.setVisibility(View.GONE);
            btnPreview.setText(getResources().getString(R.string.menu_label_137));
        }

        TextView textDescriptionLabel = (TextView) findViewById(R.id.bizinfoDescriptionLabel);
        textDescriptionLabel.setText(getResources().getString(R.string.menu_label_120));
        textDescriptionLabel.setTypeface(talnonorFont);

        TextView textInAppLabel = (TextView) findViewById(R.id.bizinfoInappLabel);
        textInAppLabel.setText(getResources().getString(R.string.menu_label_136));
        textInAppLabel.setTypeface(talnonorFont);

        rate_bar = (RatingBar) findViewById(R.id.bizinfoRating);
        // The rating from the extras is shown straight away. When online, a worker thread then
        // asks appApi.get_rate for the current value and applies it to the same bar.
        rate_bar.setRating(Float.parseFloat(b.getString("rating")));
        if (appHelpers.isOnline(Main.this)) {
            Runnable run = new Runnable() {
                @SuppressLint("FloatMath")
                @Override
                public void run() {
                    try {
                        final String ratingResult = appApi.get_rate(b.getString("biz_id"), Main.this);
                        rate_bar.setRating(Float.parseFloat(ratingResult));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            new Thread(run).start();
        }
        TextView ratItButton = (TextView) findViewById(R.id.bizinfoRatItbutton);
        ratItButton.setText(getResources().getString(R.string.menu_label_139));
        ratItButton.setTypeface(talnonorFont);
        ratItButton.setTextColor(Color.parseColor(marketData.getAccentColor()));
        ratItButton.setTag(b.getString("biz_id"));
        // The button's tag holds the business id. Rating.openRatingWindow gets that id, the icon
        // name and rate_bar, so it can update the bar it was opened from.
        ratItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = v.getTag().toString();
                String icon = b.getString("icon");
                new Rating(Main.this).openRatingWindow(tag, icon, rate_bar);
            }
        });

        // description
        webView = (WebView) findViewById(R.id.bizinfoDescription);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        // Backslash-escaped quotes are restored before the text is loaded as HTML with no base
        // URL. Caching is off, so each open renders the current extra.
        webView.loadDataWithBaseURL(null, b.getString("description").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""), "text/html", "UTF-8", null);

        RoundedImageView imageView = (RoundedImageView) findViewById(R.id.bizinfoIcon);
        String imageURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", Main.this), b.getString("icon")), b.getString("icon"));
        imageView.setTag(imageURL);
        imageLoader.DisplayLiveImage(imageURL, this, imageView, 80, 80);

        // modules
        final ViewGroup inappLayout = (ViewGroup) findViewById(R.id.bizinfoInappLayout);
        int modules = 0;
        JSONArray inapp = null;
        try {
            // "biz_modules" is a JSON array of modules. If it does not parse, modules stays 0 and
            // no chips are added.
            inapp = new JSONArray(b.getString("biz_modules"));
            modules = inapp.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < modules; i++) {
            try {
                View inAppView = getLayoutInflater().inflate(R.layout.paptapbizinappitem, null);
                RoundedImageView icon = (RoundedImageView) inAppView.findViewById(R.id.bizInfoModulesIcon);
                TextView name = (TextView) inAppView.findViewById(R.id.bizInfoModulesName);
                name.setTypeface(talnonorFont);
                name.setText(inapp.getJSONObject(i).getString("mod_name"));
                // Each name is tagged "mname" plus its index, for example "mname2", so click
                // handlers can find it again with findViewWithTag.
                name.setTag(String.format("mname%s", i));

                String imageURLS = appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", Main.this), inapp.getJSONObject(i).getString("mod_pic")), inapp.getJSONObject(i).getString("mod_pic"));
                icon.setTag(imageURLS);
                imageLoader.DisplayAssetImage(imageURLS, String.format("%s%s", ASSET_GRAPHICS_MODULES_PATH, inapp.getJSONObject(i).getString("mod_pic")), this, icon, 40, 40);

                inAppView.setTag(i);
                // Tapping a chip toggles its name. An open name is collapsed; otherwise any other
                // open name is collapsed first and this one is expanded, so at most one stays
                // open, as tracked by lastOpenedModName.
                inAppView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = (int) v.getTag();
                        TextView text = (TextView) v.findViewWithTag(String.format("mname%s", tag));
                        if (text.getVisibility() == View.VISIBLE) {
                            collapseWidth(text);
                            lastOpenedModName = -1;
                        } else {
                            if (lastOpenedModName != tag && lastOpenedModName != -1) {
                                TextView text2 = (TextView) inappLayout.findViewWithTag(String.format("mname%s", lastOpenedModName));
                                collapseWidth(text2);
                            }
                            expandWidth(text);
                            lastOpenedModName = tag;
                        }
                    }
                });
                inappLayout.addView(inAppView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Starts the preview with the first module, module count, view type and layout from the
        // extras. A missing layout uses the same defaults as checkRedirect.
        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                biz_id = b.getString("biz_id");
                String first_mod = b.getString("biz_first_id");
                String num_mod = b.getString("biz_num_mod");
                String view_type = b.getString("ms_view_type");
                String bizLayout = b.getString("biz_layout");
                if (bizLayout == null) {
                    BizInfo.BizProperty.set_must_update(true);
                    bizLayout = "1";
                    view_type = "Menu";
                }
                btn_preview_Click(first_mod, num_mod, "", view_type, bizLayout);
            }
        });

    }

    private void fillCupons() {
        // fill coupons list
        setHeader(getResources().getString(R.string.menu_label_127));

        list = (myGridView) findViewById(R.id.listNews);

        responseCoupons.clear();
        if (adapterCoupons != null) {
            adapterCoupons.notifyDataSetChanged();
        }
        lastLoadedCouponID = "0";
        oldestID = "0";
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    if (workingOnLocal == 0) {
                        responseCoupons = appApi.get_coupons("0", "", "", "", Main.this);
                    } else { // get coupons from the local device
                        responseCoupons = get_coupons_db();
                    }
                    // The last record's id becomes the cursor for loading older coupons.
                    oldestID = responseCoupons.get(responseCoupons.size() - 1).getRecordId();
                    handler.sendEmptyMessage(14);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        };
        new Thread(run).start();
    }

    /**
     * Binds the coupon grid and sets up two behaviours: a tap opens a detail dialog that can claim
     * or release the coupon, and reaching the end of the grid loads the next page. A new image
     * loader is created for each rebind.
     */
    private void fillCuponsDO() {
        imageLoader = new myImageLoader(this);
        adapterCoupons = new couponsAdapter(this, responseCoupons);
        adapterCoupons.workingOn = workingOnLocal;
        list.setAdapter(adapterCoupons);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int p, long id) {

                // Saved in the field because message 15 runs after the claim thread and needs to
                // know which coupon the dialog was for.
                position = p;
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.cupon_full_market,
                        null);

                TextView cuponType = (TextView) layout.findViewById(R.id.cuponType);
                TextView cuponClaimed = (TextView) layout.findViewById(R.id.cuponClaimed);
                TextView cuponHeader = (TextView) layout.findViewById(R.id.cuponHeader);
                TextView cuponShortDescription = (TextView) layout.findViewById(R.id.cuponShortDescription);
                ImageView cuponCutImage = (ImageView) layout.findViewById(R.id.cuponImage);
                //Container
                layout.findViewById(R.id.container_main);
                RelativeLayout transparent = (RelativeLayout) layout.findViewById(R.id.main_transparent);
                //time left
                TextView timeLeft = (TextView) layout.findViewById(R.id.timeLeft);
                TextView timeLabel = (TextView) layout.findViewById(R.id.timeLabel);
                //Hours
                TextView hours = (TextView) layout.findViewById(R.id.hours);
                TextView hoursLabel = (TextView) layout.findViewById(R.id.hoursLabel);
                //disclaimer
                TextView disclaimer = (TextView) layout.findViewById(R.id.disclaimer);
                TextView disclaimerLabel = (TextView) layout.findViewById(R.id.disclaimerLabel);
                //fullDescription
                TextView fullDescription = (TextView) layout.findViewById(R.id.full_description);
                TextView fullDescriptionLabel = (TextView) layout.findViewById(R.id.full_descriptionLabel);
                //terms
                TextView terms = (TextView) layout.findViewById(R.id.terms);
                TextView termsLabel = (TextView) layout.findViewById(R.id.termsLabel);
                //Redeem
                TextView redeemLabel = (TextView) layout.findViewById(R.id.cuponCodeNumber);
                TextView redeemCodeLabel = (TextView) layout.findViewById(R.id.cuponCodeLabel);


                // clear borders for dynamic info
                ImageView cuponCuttop = (ImageView) layout.findViewById(R.id.cuponCut);
                View seperetLine = layout.findViewById(R.id.seperetLine);

                cuponType.setText(String.format("%s", responseCoupons.get(position).getType().trim()));
                cuponType.setTypeface(talnonorFont);

                cuponType.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));

                cuponClaimed.setText(String.format("%s  %s ", responseCoupons.get(position).getNumberOfClaims().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""), getResources().getString(R.string.menu_label_116)));
                cuponClaimed.setTypeface(talnonorFont);
                cuponClaimed.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));

                cuponHeader.setText(String.format("%s", responseCoupons.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                cuponHeader.setTypeface(talnonorFont);
                cuponHeader.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));

                cuponShortDescription.setText(String.format("%s", responseCoupons.get(position).getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                cuponShortDescription.setTypeface(talnonorFont);
                cuponShortDescription.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));

                redeemCodeLabel.setText(getResources().getString(R.string.menu_label_123));
                redeemCodeLabel.setTypeface(talnonorFont);
                timeLabel.setText(getResources().getString(R.string.menu_label_117));
                timeLabel.setTypeface(talnonorFont);
                hoursLabel.setText(getResources().getString(R.string.menu_label_118));
                hoursLabel.setTypeface(talnonorFont);
                disclaimerLabel.setText(getResources().getString(R.string.menu_label_119));
                disclaimerLabel.setTypeface(talnonorFont);
                fullDescriptionLabel.setText(getResources().getString(R.string.menu_label_120));
                fullDescriptionLabel.setTypeface(talnonorFont);
                termsLabel.setText(getResources().getString(R.string.menu_label_121));
                termsLabel.setTypeface(talnonorFont);

                String dateTime = responseCoupons.get(position).getDate().trim();
                // Counts rows in tbl_coupons with this coupon's redeem code. "1" means the coupon
                // is saved on the device; this controls whether the code is shown and how the
                // positive button is labelled.
                String isExist = db.dbGetString(String.format("select count(redeem_code) from  tbl_coupons where redeem_code = %s", sqlLiteral(responseCoupons.get(position).getRedeem_code() != null ? responseCoupons.get(position).getRedeem_code() : "-1")));

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date startDate = null;
                try {
                    startDate = dateFormat.parse(dateTime);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                Calendar cal = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();

                endDate.setTime(startDate);
                String returnTime = getResources().getString(R.string.menu_label_122);
                long difference = 0;
                timeLeft.setTextColor(ContextCompat.getColor(Main.this, R.color.red));
                // Time left is measured in whole minutes from now to the start of the end date
                // (yyyy-MM-dd is parsed as midnight) and then scaled with integer division. For
                // example, 3030 minutes becomes 3030 / 60 = 50 hours, then 50 / 24 = 2, so "2
                // days". 90 minutes gives "1 hour". Zero or less keeps the default label in red.
                difference = Math.round((endDate.getTimeInMillis() - cal.getTimeInMillis()) / 1000 / 60);
                if (difference > 0) {
                    timeLeft.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                    String daySuffix = "";
                    if (difference > 1) {
                        daySuffix = "s";
                    }
                    returnTime = String.format("%s minute%s", difference, daySuffix);
                    if (difference >= 60) {
                        difference = Math.round(difference / 60);
                        daySuffix = "";
                        if (difference > 1) {
                            daySuffix = "s";
                        }
                        returnTime = String.format("%s hour%s", difference, daySuffix);
                        if (difference >= 24) {
                            difference = Math.round(difference / 24);
                            daySuffix = "";
                            if (difference > 1) {
                                daySuffix = "s";
                            }
                            returnTime = String.format("%s day%s", difference, daySuffix);
                        }
                    }
                }
                timeLeft.setText(String.format("%s", returnTime));
                timeLeft.setTypeface(talnonorFont);

                // Cleared for each dialog and only filled when the coupon is saved locally, so the
                // code row never shows a previous coupon's code.
                redeemCode = "";
                RelativeLayout redeeemLayout = (RelativeLayout) layout.findViewById(R.id.cuponCodeLayout);
                if (isExist.equals("1")) {
                    redeeemLayout.setVisibility(View.VISIBLE);
                    redeemCode = responseCoupons.get(position).getRedeem_code();
                } else {
                    redeeemLayout.setVisibility(View.GONE);
                }

                timeLabel.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));

                redeemLabel.setText(redeemCode);
                redeemLabel.setTypeface(talnonorFont);
                redeemLabel.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                redeemCodeLabel.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));

                transparent.setBackgroundResource(R.color.transparent70white);
                cuponCuttop.setImageDrawable(ContextCompat.getDrawable(Main.this, R.drawable.couponcut));
                seperetLine.setBackgroundColor(ContextCompat.getColor(Main.this, R.color.black));

                // Optional sections with empty text are hidden together with their labels.
                if (responseCoupons.get(position).getHours().equals("")) {
                    hours.setVisibility(View.GONE);
                    hoursLabel.setVisibility(View.GONE);
                } else {
                    hours.setText(String.format("%s", responseCoupons.get(position).getHours().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    hours.setTypeface(talnonorFont);
                    hours.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                    hoursLabel.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                }

                if (responseCoupons.get(position).getDisclaimer().equals("")) {
                    disclaimer.setVisibility(View.GONE);
                    disclaimerLabel.setVisibility(View.GONE);
                } else {
                    disclaimer.setText(String.format("%s", responseCoupons.get(position).getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    disclaimer.setTypeface(talnonorFont);
                    disclaimer.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                    disclaimerLabel.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                }

                if (responseCoupons.get(position).getFulldescription().equals("")) {
                    fullDescription.setVisibility(View.GONE);
                    fullDescriptionLabel.setVisibility(View.GONE);
                } else {
                    fullDescription.setText(String.format("%s", responseCoupons.get(position).getFulldescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    fullDescription.setTypeface(talnonorFont);
                    fullDescription.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                    fullDescriptionLabel.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                }

                if (responseCoupons.get(position).getTermsLink().equals("")) {
                    terms.setVisibility(View.GONE);
                    termsLabel.setVisibility(View.GONE);
                } else {
                    terms.setClickable(true);
                    terms.setMovementMethod(LinkMovementMethod.getInstance());
                    String text = responseCoupons.get(position).getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
                    // The terms value is shown as an HTML link whose text and target are both the
                    // value itself. LinkMovementMethod makes it open on tap.
                    terms.setText(
                            Html.fromHtml(
                                    String.format("<a href=\"%s\">%s</a>", text, text)));
                    terms.setTypeface(talnonorFont);
                    terms.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                    termsLabel.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                }

                try {
                    imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", Main.this), responseCoupons.get(position).getCouponImageName().trim()), responseCoupons.get(position).getCouponImageName().trim()), Main.this, cuponCutImage, "bizImages", 320, 200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                LinearLayout featuredFavMainLayout = (LinearLayout) layout.findViewById(R.id.featuredFavMainLayout);
                featuredFavMainLayout.setVisibility(View.VISIBLE);
                TextView featuredFavAppName = (TextView) layout.findViewById(R.id.featuredFavAppName);
                featuredFavAppName.setTypeface(talnonorFont);
                featuredFavAppName.setText(responseCoupons.get(position).getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                featuredFavAppName.setTypeface(talnonorFont);


                TextView featuredFavAppCategory = (TextView) layout.findViewById(R.id.featuredFavAppCategory);
                featuredFavAppCategory.setTypeface(talnonorFont);
                featuredFavAppCategory.setText(responseCoupons.get(position).getCategoryName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                featuredFavAppName.setTypeface(talnonorFont);

                RoundedImageView imageUrl = (RoundedImageView) layout.findViewById(R.id.featuredFavIcon);
                String imageURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", Main.this), responseCoupons.get(position).getIconImageName().trim()), responseCoupons.get(position).getIconImageName().trim());
                imageUrl.setTag(imageURL);
                try {
                    imageLoader.DisplayLiveImage(imageURL, Main.this, imageUrl, 50, 50);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The dialog's buttons get null listeners here; the real click handling is
                // attached after show(), so the dialog only closes when the handler calls dismiss.
                alert = new AlertDialog.Builder(Main.this)
                        .setPositiveButton(getResources().getString(R.string.menu_label_112), null)
                        .setNegativeButton(getResources().getString(R.string.menu_label_9), null)
                        .create();
                alert.setView(layout);
                alert.show();
                Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                // The button carries the coupon's index as its tag. The claim handler reads the
                // index from the tag, not from the position field.
                button.setTag(position);
                if (isExist.equals("1")) {
                    button.setText(getResources().getString(R.string.menu_label_113));
                }
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final int pos = Integer.parseInt(v.getTag().toString());
                        // Claiming needs the server. Offline, the dialog stays open and only a
                        // message is shown.
                        if (!appHelpers.isOnline(Main.this)) {
                            appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                            return;
                        }
                        final String couponID = responseCoupons.get(pos).getRecordId();
                        pd = ProgressDialog.show(Main.this, "", getResources().getString(R.string.menu_label_26), true, false);

                        // A new redeem code is the coupon's record id followed by the last 8
                        // digits of the current time in seconds. For example, record "57" at
                        // 1234567890 gives "5734567890". An existing non-empty code is reused, so
                        // releasing a saved coupon sends its original code.
                        Long tempRedeemCode = System.currentTimeMillis() / 1000;
                        if (responseCoupons.get(pos).getRedeem_code() != null && !responseCoupons.get(pos).getRedeem_code().equals("")) {
                            redeemCode = responseCoupons.get(pos).getRedeem_code();
                        } else {
                            redeemCode = String.format("%s%s", responseCoupons.get(pos).getRecordId(), tempRedeemCode.toString().substring(tempRedeemCode.toString().length() - 8));
                        }
                        String name = responseCoupons.get(pos).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
                        // The claim sends one item with quantity 1 and price 0, carrying the item
                        // id and the redeem code, as a JSON array under "items".
                        org.json.simple.JSONObject obj = new org.json.simple.JSONObject();
                        obj.put("name", name);
                        obj.put("quantity", "1");
                        obj.put("price", "0");
                        obj.put("item_id", responseCoupons.get(pos).getItem_id());
                        obj.put("redeemCode", redeemCode);

                        JSONArray items = new JSONArray();
                        items.put(obj);

                        HashMap<String, String> postSPIFields = new HashMap<>();
                        postSPIFields.put("items", items.toString());
                        Runnable run = new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // The worker treats the reply "ok" as success and sends 15 for
                                    // the local insert or delete. Any other text becomes the error
                                    // message for code 0; an IOException is reported as a
                                    // communication error.
                                    apiError = appApi.claim_coupon(responseCoupons.get(pos).getBizId().trim(), couponID, postSPIFields, "0", BizInfo.BizProperty.get_ess_currency(), redeemCode, Main.this);
                                } catch (IOException ex) {
                                    apiError = getResources().getString(R.string.comunication_error);
                                }
                                if (apiError.equals("ok")) {
                                    handler.sendEmptyMessage(15);
                                } else
                                    handler.sendEmptyMessage(0);
                            }
                        };
                        new Thread(run).start();
                        alert.dismiss();
                    }
                });
            }
        });

        // Paging. oldestID is copied to lastLoadedCouponID before the request, so repeated
        // end-of-list events for the same cursor do nothing. For example, if the cursor is "120",
        // the next event only fires after a page moves oldestID to a different id. In local mode
        // there is no further page, so an "error" record is queued to stop paging.
        list.setOnReachEndScrollListener(new myGridView.OnReachEndScrollListener() {
            @Override
            public void onReachEndScroll() {
                if (!lastLoadedCouponID.equals(oldestID)) {
                    lastLoadedCouponID = oldestID;
                    load_more_progressBar = (ProgressBar) findViewById(R.id.load_more_progressBar);
                    load_more_progressBar.setVisibility(View.VISIBLE);
                    Runnable run = new Runnable() {
                        @SuppressLint("FloatMath")
                        @Override
                        public void run() {
                            try {
                                if (workingOnLocal == 0) {
                                    responseCouponsNew = appApi.get_coupons(biz_id, "", oldestID, "", Main.this);
                                } else {
                                    PTCouponObject temp = new PTCouponObject();
                                    temp.setRecordId("error");
                                    responseCouponsNew.add(temp);
                                }
                                handler.sendEmptyMessage(21);
                            } catch (Exception e) {
                                apiError = getResources().getString(R.string.comunication_error);
                                handler.sendEmptyMessage(0);
                            }
                        }
                    };
                    new Thread(run).start();
                }
            }
        });
    }

    /**
     * Styles the two-tab selector to match workingOnLocal. 0 uses the right-hand selector image
     * with "all coupons" highlighted, and 1 uses the left-hand image with "my coupons"
     * highlighted.
     */
    private void setDefaultState() {
        ImageView btn = (ImageView) findViewById(R.id.cupons_selector);
        TextView btnMyCouponsMenu = (TextView) findViewById(R.id.my_cupons_menu);
        TextView btnAllCouponsMenu = (TextView) findViewById(R.id.all_cupons_menu);

        btnMyCouponsMenu.setText(getResources().getString(R.string.menu_label_114));
        btnMyCouponsMenu.setTypeface(talnonorFont);
        btnAllCouponsMenu.setText(getResources().getString(R.string.menu_label_115));
        btnAllCouponsMenu.setTypeface(talnonorFont);

        if (workingOnLocal == 0) {
            btn.setImageResource(R.drawable.pink_rightwork);
            appHelpers.changePngColor(btn, Color.parseColor(marketData.getAccentColor()));
            btnMyCouponsMenu.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
            btnAllCouponsMenu.setTextColor(ContextCompat.getColor(Main.this, R.color.white));
        } else {
            btn.setImageResource(R.drawable.pink_leftwork);
            appHelpers.changePngColor(btn, Color.parseColor(marketData.getAccentColor()));
            btnMyCouponsMenu.setTextColor(ContextCompat.getColor(Main.this, R.color.white));
            btnAllCouponsMenu.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
        }
    }

    /**
     * Appends a loaded page and moves the cursor to its last id. A page whose first record is
     * "error" ends paging: only the spinner is hidden, and oldestID keeps its value.
     */
    private void fillCuponsItems() {
        if (responseCouponsNew.get(0).getRecordId().equals("error")) {
            load_more_progressBar.setVisibility(View.GONE);
            adapterCoupons.notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < responseCouponsNew.size(); i++) {
            responseCoupons.add(responseCouponsNew.get(i));
        }

        oldestID = responseCouponsNew.get(responseCouponsNew.size() - 1).getRecordId();
        load_more_progressBar.setVisibility(View.GONE);
        adapterCoupons.notifyDataSetChanged();
    }

    /**
     * Has the public View-argument signature used by layout onClick attributes. It switches to
     * coupons saved on the device and reloads; no connection is needed.
     */
    public void btn_myCupons_Click(View v) {
        showLoading();
        ImageView btn = (ImageView) findViewById(R.id.cupons_selector);
        TextView btnMyCouponsMenu = (TextView) findViewById(R.id.my_cupons_menu);
        TextView btnAllCouponsMenu = (TextView) findViewById(R.id.all_cupons_menu);

        btn.setImageResource(R.drawable.pink_leftwork);
        appHelpers.changePngColor(btn, Color.parseColor(marketData.getAccentColor()));
        btnMyCouponsMenu.setTextColor(ContextCompat.getColor(Main.this, R.color.white));
        btnAllCouponsMenu.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
        workingOnLocal = 1;
        fillCupons();
    }

    /**
     * Switches to the server coupon list and reloads. It returns with a message when offline,
     * before any tab styling changes.
     */
    public void btn_allCupons_Click(View v) {
        showLoading();
        if (!appHelpers.isOnline(Main.this)) {
            appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            return;
        }
        ImageView btn = (ImageView) findViewById(R.id.cupons_selector);
        TextView btnMyCouponsMenu = (TextView) findViewById(R.id.my_cupons_menu);
        TextView btnAllCouponsMenu = (TextView) findViewById(R.id.all_cupons_menu);

        btn.setImageResource(R.drawable.pink_rightwork);
        appHelpers.changePngColor(btn, Color.parseColor(marketData.getAccentColor()));
        btnMyCouponsMenu.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
        btnAllCouponsMenu.setTextColor(ContextCompat.getColor(Main.this, R.color.white));
        workingOnLocal = 0;
        fillCupons();
    }

    /**
     * Reads every saved coupon from tbl_coupons into PTCouponObject records, mapping each column
     * to its setter. An empty table gives a single record with id "error", which is the marker
     * message 14 checks.
     */
    public ArrayList<PTCouponObject> get_coupons_db() {
        ArrayList<PTCouponObject> response = new ArrayList<>();
        String sql = "SELECT * FROM tbl_coupons";
        Cursor rs = db.dbGetRows(sql);
        if (rs.getCount() == 0) {
            PTCouponObject item = new PTCouponObject();
            item.setRecordId("error");
            response.add(item);

        } else {
            rs.moveToFirst();
            do {
                PTCouponObject ptItem = new PTCouponObject();
                ptItem.setRecordId(rs.getString(rs.getColumnIndex("cou_id")));
                ptItem.setBizId(rs.getString(rs.getColumnIndex("cou_biz_id")));
                ptItem.setType(rs.getString(rs.getColumnIndex("cou_type")));
                ptItem.setNumberOfClaims(rs.getString(rs.getColumnIndex("cou_laimed")));
                ptItem.setHeader(rs.getString(rs.getColumnIndex("cou_header")));
                ptItem.setCouponImageName(rs.getString(rs.getColumnIndex("cou_image")));
                ptItem.setShortDescription(rs.getString(rs.getColumnIndex("cou_description")));
                ptItem.setTimeLeft(rs.getString(rs.getColumnIndex("cou_timeLeft")));
                ptItem.setHours(rs.getString(rs.getColumnIndex("cou_hours")));
                ptItem.setDisclaimer(rs.getString(rs.getColumnIndex("cou_disclaimer")));
                ptItem.setFulldescription(rs.getString(rs.getColumnIndex("cou_fulldescription")));
                ptItem.setTermsLink(rs.getString(rs.getColumnIndex("cou_terms")));
                ptItem.setDate(rs.getString(rs.getColumnIndex("cou_enddate")));
                ptItem.setIconImageName(rs.getString(rs.getColumnIndex("cou_bizIcon")));
                ptItem.setCategoryName(rs.getString(rs.getColumnIndex("cou_cat_name")));
                ptItem.setPrice(rs.getString(rs.getColumnIndex("price")));
                ptItem.setVat(rs.getString(rs.getColumnIndex("vat")));
                ptItem.setItem_id(rs.getString(rs.getColumnIndex("item_id")));
                ptItem.setType(rs.getString(rs.getColumnIndex("cou_type")));
                ptItem.setRedeem_code(rs.getString(rs.getColumnIndex("redeem_code")));
                response.add(ptItem);
            } while (rs.moveToNext());
        }
        return response;
    }

    // ************************ Feed Related Functions ********************** //
    private void fillFeed() {
        // Loads feed items older than oldestID on a worker thread. On a fresh instance the cursor
        // is the empty string. The cursor is moved to the last record's id before 18 is sent; an
        // empty reply throws and is reported as 0.
        setHeader(getResources().getString(R.string.menu_label_125));
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    responseFeed = appApi.get_feed("", oldestID, Main.this);
                    oldestID = responseFeed.get(responseFeed.size() - 1).get("recordID");
                    handler.sendEmptyMessage(18);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        };
        new Thread(run).start();
    }

    /**
     * Binds the staggered feed grid. A tap opens a "feed_info" screen, and reaching the end loads
     * older items; addItems then gives the adapter every record id and sets the cursor.
     */
    private void fillFeedDO() {
        mAdapter = new ButtonFeedAdapter(this, responseFeed);
        mAdapter.accentColor = marketData.getAccentColor();

        StaggeredGridView gridView = (StaggeredGridView) findViewById(R.id.grid_view);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long l) {
                Log.i("setOnItemClickListener", responseFeed.get(itemPosition).get("headLine"));
                ImageView image = (ImageView) view.findViewById(R.id.feedImage);

                // An item whose image has not finished loading is ignored, because the detail
                // screen needs its bitmap.
                if (image.getDrawable() == null) return;

                Bitmap bitmapImage = ((BitmapDrawable) image.getDrawable()).getBitmap();
                // The shown bitmap is saved under "temp"/"feedImage" so the new feed_info instance
                // can read it back with getBitmapFromFolder without downloading it again.
                imageLoader.SaveBitmap(bitmapImage, "temp", "feedImage");

                Intent i = new Intent(Main.this, Main.class);
                Bundle b = new Bundle();
                b.putString("layout", "feed_info");
                b.putString("bizIcon", responseFeed.get(itemPosition).get("bizIcon"));
                b.putString("bizShortName", responseFeed.get(itemPosition).get("bizShortName"));
                b.putString("headLine", responseFeed.get(itemPosition).get("headLine"));
                b.putString("story_short", responseFeed.get(itemPosition).get("story"));
                b.putString("recordID", responseFeed.get(itemPosition).get("recordID"));
                b.putString("tap_likes", responseFeed.get(itemPosition).get("tap_likes"));
                b.putString("bizID", responseFeed.get(itemPosition).get("bizID"));
                b.putString("cat_id", responseFeed.get(itemPosition).get("cat_id"));
                b.putSerializable("market_data", marketData);
                i.putExtras(b);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.setAction("android.intent.action.MAIN");
                startActivity(i);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int s) {
                Log.i("onScrollStateChanged", String.valueOf(s));
            }

            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                Log.i("onScroll", String.valueOf(firstVisibleItem));

                // The end is reached when the last visible position equals the item count. For
                // example, first visible 14 plus 6 visible items is 20 out of 20.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // preLast remembers the count that already triggered a load. More calls at 20
                    // are ignored, and the next load happens at the new count, for example 40.
                    if (preLast != lastItem) { //to avoid multiple calls for last item
                        Log.i("Last", "Last");
                        preLast = lastItem;
                        if (!lastLoadedFeedID.equals(oldestID)) {
                            load_more_progressBar = (ProgressBar) findViewById(R.id.load_more_progressBar);
                            load_more_progressBar.setVisibility(View.VISIBLE);
                            // The cursor is recorded before the thread starts so a second end
                            // event with the same oldestID does not request the same page.
                            lastLoadedFeedID = oldestID;
                            Runnable run = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        responseFeedNew = appApi.get_feed("", oldestID, Main.this);
                                        // An empty page sends nothing. A first record of "error"
                                        // means there are no older items and only hides the
                                        // spinner (22).
                                        if (responseFeedNew.size() > 0) {
                                            if (!responseFeedNew.get(0).get("recordID").equals("error")) {
                                                handler.sendEmptyMessage(19);
                                            } else {
                                                handler.sendEmptyMessage(22);
                                            }
                                        }
                                    } catch (Exception e) {
                                        apiError = getResources().getString(R.string.comunication_error);
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            };
                            new Thread(run).start();
                        }
                    }
                }
            }
        });
        addItems(responseFeed);
    }

    private ButtonFeedAdapter mAdapter;

    /**
     * Adds a loaded page to both the backing list and the adapter's record ids, then moves the
     * cursor to the page's last id.
     */
    private void addNewFeeds() {
        for (int i = 0; i < responseFeedNew.size(); i++) {
            responseFeed.add(responseFeedNew.get(i));
            mAdapter.add(responseFeedNew.get(i).get("recordID"));
        }

        oldestID = responseFeedNew.get(responseFeedNew.size() - 1).get("recordID");
        load_more_progressBar.setVisibility(View.GONE);
    }

    /**
     * Gives the adapter every record id from the first page and sets the paging cursor to the last
     * one. An empty list would fail at get(size - 1).
     */
    private void addItems(LinkedList<HashMap<String, String>> responseFeed) {
        for (int i = 0; i < responseFeed.size(); i++) {
            mAdapter.add(responseFeed.get(i).get("recordID"));
        }
        oldestID = responseFeed.get(responseFeed.size() - 1).get("recordID");
    }

    /**
     * Builds the feed detail screen from the extras set by the feed grid. It shows a parallax
     * header with the image saved in the "temp" folder, the business icon and name, and a one-row
     * list holding the story.
     */
    private void fillFeedInfo() {
        hideLoading();
        mListView = (ParallaxScollListView) findViewById(R.id.layout_listview);

        LayoutInflater l;
        View header;
        l = LayoutInflater.from(Main.this);
        header = l.inflate(R.layout.feed_info_header, null);
        ImageView layoutHeaderImage = (ImageView) header.findViewById(R.id.layout_header_image);
        try {
            layoutHeaderImage.setImageBitmap(imageLoader.getBitmapFromFolder("feedImage", "temp", 160, 160));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        appImage = (ImageView) header.findViewById(R.id.bizinfoIcon);
        String imageURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", Main.this), bParams.getString("bizIcon")), bParams.getString("bizIcon"));

        appImage.setTag(imageURL);
        try {
            imageLoader.DisplayLiveImage(appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", Main.this), bParams.getString("bizIcon")), bParams.getString("bizIcon")), Main.this, appImage, 80, 80);
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("error", ex.getMessage());
            }
        }
        TextView textAppName = (TextView) header.findViewById(R.id.bizinfoAppName);
        textAppName.setText(bParams.getString("bizShortName").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        textAppName.setTypeface(talnonorFontBold);

        LinearLayout shade = (LinearLayout) header.findViewById(R.id.layoutShade);

        // The list moves the header image, icon, name and shade views as it scrolls. Their bounds
        // are set in onWindowFocusChanged once the window has focus.
        mListView.setParallaxImageView(layoutHeaderImage);
        mListView.setParallaxIconView(appImage, textAppName, shade);
        mListView.addHeaderView(header);

        // The detail list has exactly one item, rebuilt from the extras under the keys
        // FeedInfoAdapter reads.
        LinkedList<HashMap<String, String>> data = new LinkedList<>();
        HashMap<String, String> item = new HashMap<>();
        item.put("headLine", bParams.getString("headLine"));
        item.put("story_short", bParams.getString("story_short"));
        item.put("recordID", bParams.getString("recordID"));
        item.put("tap_likes", bParams.getString("tap_likes"));
        item.put("bizID", bParams.getString("bizID"));
        data.add(item);

        FeedInfoAdapter adapter = new FeedInfoAdapter(Main.this, data);
        adapter.marketData = marketData;
        mListView.setAdapter(adapter);
    }

    // ************************ Near Me Related Functions ********************** //

    private void fillNearMe() {
        // Both fine and coarse location must be granted. If either is missing, permission is
        // requested and the flow resumes in onRequestPermissionsResult. Otherwise the categories
        // load on a worker thread and 16 is sent.
        setHeader(getResources().getString(R.string.menu_label_126));

        if (ContextCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { // Needs to ask for permissions

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_ACCESS_LOCATION);
        } else { //got permissions do  stuff.
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    try {
                        responseCategory = appApi.get_category(Main.this);
                        handler.sendEmptyMessage(16);
                    } catch (Exception ex) {
                        apiError = getResources().getString(R.string.comunication_error);
                        handler.sendEmptyMessage(0);
                    }
                }
            };
            new Thread(run).start();
        }
    }

    // called when the Google map is ready
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the Google map for marker and circle drawing. Tapping an empty part of the map
        // hides the business info strip.
        mapView = googleMap;
        mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only the first result, fine location, is checked. If granted, the user's location is loaded
     * through userData.fillLocation before fillNearMe runs again; if denied, only the overlay is
     * hidden.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_ACCESS_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // got permission continue
                    userData.fillLocation(Main.this);
                    fillNearMe();
                } else {
                    hideLoading();
                }
                return;
            }
        }
    }

    /**
     * Builds the near-me category tabs and connects the map, then loads markers for all categories
     * ("0"). Each tab's tag holds its cat_id. Tapping a tab or "All" clears the map, hides the
     * info strip and reloads markers.
     */
    private void fillNearMeDO() {
        ViewGroup ll = (ViewGroup) findViewById(R.id.categoryLayout);
        TextView textAll = (TextView) findViewById(R.id.textAll);
        textAll.setTypeface(talnonorFont);
        textAll.setText(getResources().getString(R.string.menu_label_140));
        ImageView iconAll = (ImageView) findViewById(R.id.btnAll);
        appHelpers.changePngColor(iconAll, Color.parseColor(marketData.getAccentColor()));

        LinearLayout all = (LinearLayout) findViewById(R.id.LinearLayout03);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView ib = (ImageView) findViewById(R.id.btnAll);
                // The "All" icon shows the unmarked image when all categories are shown and the
                // marked image after a single category is chosen.
                ib.setImageResource(R.drawable.nearme_unmark);
                appHelpers.changePngColor(ib, Color.parseColor(marketData.getAccentColor()));
                if (appHelpers.isAmazon()) {
                    amMap.clear();
                } else {
                    mapView.clear();
                }
                showLoading();
                findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
                nearmeGetMarkers("0");
            }
        });

        for (int i = 0; i < responseCategory.size(); i++) {
            try {
                View categoryLayout = getLayoutInflater().inflate(R.layout.nearme_category_item, null);
                TextView itemName = (TextView) categoryLayout.findViewById(R.id.textCategory);
                itemName.setTypeface(talnonorFont);
                itemName.setText(responseCategory.get(i).get("cat_name"));
                ImageView btnCat = (ImageView) categoryLayout.findViewById(R.id.btnCategory);
                // The tab icon name comes from the category id. For example, cat_id "3" gives
                // near_me_tab_3.png, loaded from the server folder or the bundled category assets.
                String fileName = String.format("near_me_tab_%s.png", responseCategory.get(i).get("cat_id"));

                String imageURL = String.format("%s/graphics/category_market/%s", appHelpers.getSession("talnonorUrl", Main.this), fileName);
                btnCat.setTag(imageURL);
                try {
                    imageLoader.DisplayAssetImage(imageURL, String.format("%s%s", ASSET_GRAPHICS_PATH, fileName), this, btnCat, 50, 50);
                    appHelpers.changePngColor(btnCat, Color.parseColor(marketData.getAccentColor()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // The map is connected inside the category loop, so it only happens when at least
                // one category came back. On Amazon, the map is taken from the fragment straight
                // away; otherwise getMapAsync calls onMapReady later, once per call.
                if (appHelpers.isAmazon()) {
                    mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
                    amMap = mMapFragment.getMap();
                    amMap.setOnMapClickListener(new AmazonMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(com.amazon.geo.mapsv2.model.LatLng latLng) {
                            findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
                        }
                    });
                } else {
                    ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(this);
                }

                categoryLayout.setTag(responseCategory.get(i).get("cat_id"));
                categoryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String category = v.getTag().toString();
                        ImageView ib = (ImageView) findViewById(R.id.btnAll);
                        ib.setImageResource(R.drawable.nearme_mark);
                        appHelpers.changePngColor(ib, Color.parseColor(marketData.getAccentColor()));
                        findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
                        if (appHelpers.isAmazon()) {
                            amMap.clear();
                        } else {
                            mapView.clear();
                        }
                        showLoading();
                        nearmeGetMarkers(category);
                    }
                });
                ll.addView(categoryLayout);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        nearmeGetMarkers("0");
    }

    /**
     * Reads the saved radius and unit from tbl_settings on a worker thread, then asks
     * appApi.get_near_me for the businesses in the category, with "0" meaning all. The results go
     * into responseNearMe and 17 is sent. Type "1" switches the unit to "mile" and distanceFactor
     * to 1.6.
     */
    private void nearmeGetMarkers(final String category) {
        Runnable run = new Runnable() {
            @SuppressLint("FloatMath")
            @Override
            public void run() {
                try {

                    Cursor rs = db.dbGetRows("select * from tbl_settings");
                    distance = rs.getString(rs.getColumnIndex("USR_DISTANCE"));
                    if (rs.getString(rs.getColumnIndex("USR_DISTANCE_TYPE")).equals("1")) {
                        unit = "mile";
                        distanceFactor = 1.6;
                    }

                    responseNearMe = appApi.get_near_me(category, distance, unit, Main.this);
                    handler.sendEmptyMessage(17);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        };
        new Thread(run).start();
    }

    /**
     * Maps each map marker's id to the index of its business in responseNearMe, so marker clicks
     * and the Amazon info window can find the business.
     */
    private HashMap<String, String> markersAndObjects;

    /**
     * Draws one marker per business on whichever map is present, then centres on the user at zoom
     * 12 and draws the search-radius circle. A first record of "error" means no results: no
     * markers are drawn, and a message is shown at the end.
     */
    private void nearmeGetMarkersDO() {
        markersAndObjects = new HashMap<>();
        if (!responseNearMe.get(0).get("biz_id").equals("error")) {

            for (int i = 0; i < responseNearMe.size(); i++) {
                try {
                    responseNearMe.get(i).get("biz_id");
                    // Google markers are only added if onMapReady has already set mapView. The
                    // Amazon branch depends on mMapFragment, which fillNearMeDO sets.
                    if (mapView != null) {
                        double lat = Double.parseDouble(responseNearMe.get(i).get("lati"));
                        double lng = Double.parseDouble(responseNearMe.get(i).get("long"));
                        com.google.android.gms.maps.model.LatLng bizLatLng = new com.google.android.gms.maps.model.LatLng(lat, lng);

                        // The marker icon is the bundled graphics/category/near_me_<cat_id>.png,
                        // tinted with the accent colour. If it cannot be loaded, the default
                        // marker is used.
                        Bitmap cMarker = appHelpers.tintImage(imageLoader.getBitmapFromAsset(this, String.format("%s/near_me_%s.png", "graphics/category", responseNearMe.get(i).get("cat_id"))), Color.parseColor(marketData.getAccentColor()));

                        MarkerOptions options;
                        if (cMarker != null) {
                            options = new MarkerOptions()
                                    .position(bizLatLng)
                                    .title(responseNearMe.get(i).get("biz_short_name"))
                                    .icon(BitmapDescriptorFactory.fromBitmap(cMarker))
                                    .snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
                        } else {
                            options = new MarkerOptions()
                                    .position(bizLatLng)
                                    .title(responseNearMe.get(i).get("biz_short_name"))
                                    .snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
                        }

                        // Returning false keeps the map's default marker handling (info window and
                        // camera move) in addition to showing the business strip.
                        mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                ShowBizInfo(Integer.parseInt(markersAndObjects.get(marker.getId())));
                                return false;
                            }
                        });

                        Marker m = mapView.addMarker(options);
                        String markerID = m.getId();
                        markersAndObjects.put(markerID, String.valueOf(i));
                    }
                    if (mMapFragment != null) {

                        double lat = Double.parseDouble(responseNearMe.get(i).get("lati"));
                        double lng = Double.parseDouble(responseNearMe.get(i).get("long"));
                        LatLng bizLatLng = new LatLng(lat, lng);

                        Bitmap cMarker = appHelpers.tintImage(imageLoader.getBitmapFromAsset(this, String.format("%s/near_me_%s.png", "graphics/category", responseNearMe.get(i).get("cat_id"))), Color.parseColor(marketData.getAccentColor()));

                        com.amazon.geo.mapsv2.model.MarkerOptions options;
                        if (cMarker != null) {
                            options = new com.amazon.geo.mapsv2.model.MarkerOptions().position(bizLatLng).title(responseNearMe.get(i).get("biz_short_name")).icon(com.amazon.geo.mapsv2.model.BitmapDescriptorFactory.fromBitmap(cMarker)).snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
                        } else {
                            options = new com.amazon.geo.mapsv2.model.MarkerOptions().position(bizLatLng).title(responseNearMe.get(i).get("biz_short_name")).snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
                        }

                        amMap.setOnMarkerClickListener(new AmazonMap.OnMarkerClickListener() {
                            public boolean onMarkerClick(com.amazon.geo.mapsv2.model.Marker marker) {
                                ShowBizInfo(Integer.parseInt(markersAndObjects.get(marker.getId())));
                                return false;
                            }
                        });


                        com.amazon.geo.mapsv2.model.Marker m = amMap.addMarker(options);
                        String markerID = m.getId();
                        markersAndObjects.put(markerID, String.valueOf(i));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }
        //Draw Circle
        if (mapView != null) {
            // The blue my-location layer is only enabled when both location permissions are
            // granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                mapView.setMyLocationEnabled(true);
            }
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(userData.latitude, userData.longitude);
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 12);
            mapView.animateCamera(center);
            // The radius is in metres: the saved distance times 1000 times distanceFactor. For
            // example, "10" gives 10000 m in kilometres and 16000 m in miles.
            appHelpers.drawCircle(this, mapView, latLng, distanceFactor * (Integer.parseInt(distance) * 1000), Color.parseColor(marketData.getAccentColor()));
        }

        if (mMapFragment != null) {

            amMap.setMyLocationEnabled(true);
            LatLng latLng = new LatLng(userData.latitude, userData.longitude);

            com.amazon.geo.mapsv2.CameraUpdate center = com.amazon.geo.mapsv2.CameraUpdateFactory.newLatLngZoom(latLng, 12);
            amMap.animateCamera(center);
            appHelpers.drawCircle(this, amMap, latLng, distanceFactor * (Integer.parseInt(distance) * 1000), Color.parseColor(marketData.getAccentColor()));

            // The Amazon map gets a custom info window that looks up businesses through the same
            // responseNearMe list and marker-to-index map.
            amMap.setInfoWindowAdapter(new CustomMapInfoAmazon(getLayoutInflater(), responseNearMe, markersAndObjects, Main.this));
        }

        if (responseNearMe.get(0).get("biz_id").equals("error")) {
            String message = getResources().getString(R.string.menu_label_192);
            appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), message, "error");
        }
    }

    /**
     * Shows the horizontal info strip for one near-me business: icon, name, category,
     * straight-line distance and action buttons. Each action button is shown only when its field
     * has a value, and its tag carries the business index for the click handler.
     */
    private void ShowBizInfo(int position) {
        final myHorizontalScrollView scrollView = (myHorizontalScrollView) findViewById(R.id.bizinfoScroll);
        scrollView.setVisibility(View.VISIBLE);
        scrollView.scrollTo(0, 0);


        ImageView imgIcon = (ImageView) findViewById(R.id.imgGridInflater);
        String imageURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", Main.this), responseNearMe.get(position).get("biz_icon")), responseNearMe.get(position).get("biz_icon"));

        imgIcon.setTag(imageURL);
        try {
            imageLoader.DisplayLiveImage(imageURL, Main.this, imgIcon, 50, 50);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        TextView bizName = (TextView) findViewById(R.id.griditemtext);
        TextView catText = (TextView) findViewById(R.id.griditemsubtext);
        TextView distanceText = (TextView) findViewById(R.id.griditemDistance);
        TextView infoButton = (TextView) findViewById(R.id.infoBut);
        TextView goButton = (TextView) findViewById(R.id.goBut);
        TextView sendEmailButton = (TextView) findViewById(R.id.emailBut);
        TextView callButton = (TextView) findViewById(R.id.callBut);
        TextView smsButton = (TextView) findViewById(R.id.smsBut);

        String front_btn_text;

        bizName.setText(responseNearMe.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        bizName.setTypeface(talnonorFont);

        catText.setText(responseNearMe.get(position).get("cat_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        catText.setTypeface(talnonorFont);

        float[] distance = new float[1];

        // The distance is in metres from the user's stored coordinates, rounded for display. For
        // example, 1234.6 is shown as "1235m".
        Location.distanceBetween(userData.latitude, userData.longitude, Double.parseDouble(responseNearMe.get(position).get("lati")), Double.parseDouble(responseNearMe.get(position).get("long")), distance);
        if (distance.length > 0) {
            distanceText.setText(String.format("%sm", Math.round(distance[0])));
        }
        distanceText.setTypeface(talnonorFont);

        front_btn_text = getResources().getString(R.string.menu_label_182).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        infoButton.setText(front_btn_text);
        infoButton.setTypeface(talnonorFont);
        infoButton.setTextColor(Color.parseColor(marketData.getAccentColor()));
        GradientDrawable btnDraw = ((GradientDrawable) infoButton.getBackground());
        btnDraw.setStroke(2, Color.parseColor(marketData.getAccentColor()));

        front_btn_text = getResources().getString(R.string.menu_label_183).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        goButton.setText(front_btn_text);
        goButton.setTypeface(talnonorFont);
        goButton.setTextColor(Color.parseColor(marketData.getAccentColor()));
        btnDraw = ((GradientDrawable) goButton.getBackground());
        btnDraw.setStroke(2, Color.parseColor(marketData.getAccentColor()));

        front_btn_text = getResources().getString(R.string.menu_label_37).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        sendEmailButton.setText(front_btn_text);
        sendEmailButton.setTypeface(talnonorFont);
        sendEmailButton.setTextColor(Color.parseColor(marketData.getAccentColor()));
        btnDraw = ((GradientDrawable) sendEmailButton.getBackground());
        btnDraw.setStroke(2, Color.parseColor(marketData.getAccentColor()));

        front_btn_text = getResources().getString(R.string.menu_label_184).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        callButton.setText(front_btn_text);
        callButton.setTypeface(talnonorFont);
        callButton.setTextColor(Color.parseColor(marketData.getAccentColor()));
        btnDraw = ((GradientDrawable) callButton.getBackground());
        btnDraw.setStroke(2, Color.parseColor(marketData.getAccentColor()));

        front_btn_text = getResources().getString(R.string.menu_label_185).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        smsButton.setText(front_btn_text);
        smsButton.setTypeface(talnonorFont);
        smsButton.setTextColor(Color.parseColor(marketData.getAccentColor()));
        btnDraw = ((GradientDrawable) smsButton.getBackground());
        btnDraw.setStroke(2, Color.parseColor(marketData.getAccentColor()));


        //Information button
        infoButton.setTag(position);
        // Opens the business on a new "bizinfo" screen with the same extras showBizInfo builds for
        // featured items.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                Intent i = new Intent(Main.this, Main.class);
                Bundle b = new Bundle();

                b.putString("layout", "bizinfo");
                b.putString("icon", responseNearMe.get(position).get("biz_icon").trim());
                b.putString("bizname", responseNearMe.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                b.putString("catname", responseNearMe.get(position).get("cat_name").trim());
                b.putString("description", responseNearMe.get(position).get("description").trim());
                b.putString("biz_modules", responseNearMe.get(position).get("biz_modules").trim());
                b.putString("biz_id", responseNearMe.get(position).get("biz_id").trim());
                b.putString("biz_first_id", responseNearMe.get(position).get("biz_first_id").trim());
                b.putString("biz_num_mod", responseNearMe.get(position).get("biz_num_mod").trim());
                b.putString("ms_view_type", responseNearMe.get(position).get("ms_view_type").trim());
                b.putString("biz_icon", responseNearMe.get(position).get("biz_icon").trim());
                b.putString("rating", responseNearMe.get(position).get("rating").trim());
                b.putString("biz_layout", responseNearMe.get(position).get("biz_layout").trim());
                b.putSerializable("market_data", marketData);

                i.putExtras(b);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.setAction("android.intent.action.MAIN");
                startActivity(i);
            }
        });
        //Go button
        if (!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("lati")) && !appHelpers.isNullOrEmpty(responseNearMe.get(position).get("long"))) {
            // Opens a maps app with a geo:lat,long URI built from the business coordinates.
            goButton.setVisibility(View.VISIBLE);
            goButton.setTag(position);
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(String.format("geo:%s,%s", responseNearMe.get(position).get("lati").trim(), responseNearMe.get(position).get("long").trim())));
                    startActivity(intent);
                }
            });
        } else {
            goButton.setVisibility(View.GONE);
        }
        //Send Email
        if (!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("email"))) {
            // Starts ACTION_SEND with the business address in EXTRA_EMAIL. If no app can handle
            // it, a message is shown instead.
            sendEmailButton.setVisibility(View.VISIBLE);
            sendEmailButton.setTag(position);
            sendEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    try {
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{responseNearMe.get(position).get("email")});
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException ex) {
                        String mess = v.getResources().getString(R.string.menu_label_30);
                        appHelpers.mess(Main.this, (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id), mess, "error");
                    }
                }
            });
        } else {
            sendEmailButton.setVisibility(View.GONE);
        }
        // Call
        if (!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("call"))) {
            // Opens the dialer with a tel: URI, and sets MarketActivity's activitySwitchFlag once
            // the activity is started.
            callButton.setVisibility(View.VISIBLE);
            callButton.setTag(position);
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(String.format("tel:%s", responseNearMe.get(position).get("call"))));
                        startActivity(intent);
                        activitySwitchFlag = true;
                    } catch (ActivityNotFoundException ex) {
                        String mess = v.getResources().getString(R.string.menu_label_39);
                        appHelpers.mess(Main.this, (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id), mess, "error");
                    }
                }
            });
        } else {
            callButton.setVisibility(View.GONE);
        }
        // SMS
        if (!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("sms"))) {
            // Opens a messaging app with an sms: URI, and sets activitySwitchFlag the same way as
            // the call button.
            smsButton.setVisibility(View.VISIBLE);
            smsButton.setTag(position);
            smsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(String.format("sms:%s", responseNearMe.get(position).get("sms"))));
                        startActivity(intent);
                        activitySwitchFlag = true;
                    } catch (ActivityNotFoundException ex) {
                        String mess = v.getResources().getString(R.string.menu_label_29);
                        appHelpers.mess(Main.this, (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id), mess, "error");
                    }
                }
            });
        } else {
            smsButton.setVisibility(View.GONE);
        }
    }

    /* ************************** Settings Functions ***********************************/
    private void fillSettings() {
        // Builds the settings form from the single tbl_settings row: country, state, language
        // spinners, unit buttons and a distance slider. Each spinner's list starts with a
        // placeholder row whose id is "0", and the placeholder is removed once a real choice is
        // made. The continue button validates the choices, saves them on a worker thread and ends
        // with message 12.
        setHeader(getResources().getString(R.string.menu_label_5));
        showBackButton();
        hideLoading();
        Cursor rs = db.dbGetRows("SELECT * FROM tbl_settings");
        String countryID = rs.getString(rs.getColumnIndex("USR_COUNTRY_ID"));
        String languageID = rs.getString(rs.getColumnIndex("USR_DEFAULT_LNG"));
        distance_type = rs.getString(rs.getColumnIndex("USR_DISTANCE_TYPE"));
        int distance = rs.getInt(rs.getColumnIndex("USR_DISTANCE"));
        // A saved state is only used when the saved country is "1". That is also the only country
        // for which the state row is shown.
        if (countryID.equals("1") && rs.getString(rs.getColumnIndex("USR_STATE_ID")) != null && !rs.getString(rs.getColumnIndex("USR_STATE_ID")).equals("")) {
            dbStateID = rs.getString(rs.getColumnIndex("USR_STATE_ID"));
        }
        //Countries
        TextView countryLabel = (TextView) findViewById(R.id.labelCountry);
        countryLabel.setText(getResources().getString(R.string.menu_label_12));
        countryLabel.setTypeface(talnonorFontBold);
        tbCountry = (Spinner) findViewById(R.id.tbCountry);
        countryResult = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("country_id", "0");
            obj.put("country_name", getResources().getString(R.string.menu_label_107));
            countryResult.put(obj);
            // Countries are listed in name order after the placeholder, leaving out country_id
            // 244. Any database error is logged, and the spinner is built with whatever rows were
            // added.
            Cursor rsCountries = db.dbGetRows("SELECT country_id ,country_name FROM Country where country_id<>244 order by country_name");
            rsCountries.moveToFirst();
            do {
                obj = new JSONObject();
                obj.put("country_id", rsCountries.getString(rsCountries.getColumnIndex("country_id")));
                obj.put("country_name", rsCountries.getString(rsCountries.getColumnIndex("country_name")));
                countryResult.put(obj);
            } while (rsCountries.moveToNext());
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
        CustomSpinnerAdapter countryAdapter = new CustomSpinnerAdapter(this, countryResult, "country_id", "country_name");
        tbCountry.setAdapter(countryAdapter);
        tbCountry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
        tbCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.w("selected ID", view.getTag().toString());
                try {
                    // When a real country is picked while the placeholder is still first, the
                    // placeholder is removed and the index is shifted down by one so the same
                    // country stays selected. For example, picking index 2 in [placeholder, A, B,
                    // C] gives [A, B, C] with index 1, which is B. The reselection then finds no
                    // placeholder and does nothing more.
                    if (!view.getTag().toString().equals("0") && countryResult.getJSONObject(0).getString("country_id").equals("0")) {
                        countryResult = appHelpers.RemoveJSONArray(countryResult, 0);
                        int currpos = tbCountry.getSelectedItemPosition() - 1;
                        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(Main.this, countryResult, "country_id", "country_name");
                        tbCountry.setAdapter(adapter);
                        tbCountry.setSelection(currpos);

                    }
                    LinearLayout stateLayout = (LinearLayout) findViewById(R.id.layoutState);
                    // The state row is shown only for country id "1".
                    if (view.getTag().toString().equals("1")) {
                        stateLayout.setVisibility(View.VISIBLE);
                    } else {
                        stateLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    Log.e("error", e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Selects the saved country by its id. appHelpers.cbPosition finds its index in the array,
        // which still includes the placeholder.
        int cbPositionCountry = appHelpers.cbPosition(countryResult, countryID, "country_id");
        tbCountry.setSelection(cbPositionCountry);
        //States
        TextView labelState = (TextView) findViewById(R.id.labelState);
        labelState.setText(getResources().getString(R.string.menu_label_13));
        labelState.setTypeface(talnonorFontBold);
        tbState = (Spinner) findViewById(R.id.tbState);
        stateResult = new JSONArray();
        obj = new JSONObject();
        try {
            obj.put("state_id", "0");
            obj.put("state_name", getResources().getString(R.string.menu_label_107));
            stateResult.put(obj);
            Cursor rsState = db.dbGetRows("SELECT state_id ,state_name FROM state order by state_name");
            rsState.moveToFirst();
            do {
                obj = new JSONObject();
                obj.put("state_id", rsState.getString(rsState.getColumnIndex("state_id")));
                obj.put("state_name", rsState.getString(rsState.getColumnIndex("state_name")));
                stateResult.put(obj);
            } while (rsState.moveToNext());
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
        CustomSpinnerAdapter stateAdapter = new CustomSpinnerAdapter(this, stateResult, "state_id", "state_name");
        tbState.setAdapter(stateAdapter);
        tbState.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
        tbState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.w("selected ID", view.getTag().toString());
                try {
                    // Same placeholder removal and index shift as the country spinner.
                    if (!view.getTag().toString().equals("0") && stateResult.getJSONObject(0).getString("state_id").equals("0")) {
                        stateResult = appHelpers.RemoveJSONArray(stateResult, 0);
                        int currpos = tbState.getSelectedItemPosition() - 1;
                        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(Main.this, stateResult, "state_id", "state_name");
                        tbState.setAdapter(adapter);
                        tbState.setSelection(currpos);
                    }
                } catch (JSONException e) {
                    Log.e("error", e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        int cbPositionState = appHelpers.cbPosition(stateResult, dbStateID, "state_id");
        tbState.setSelection(cbPositionState);
        //Languages
        TextView languageLabel = (TextView) findViewById(R.id.labelLanguage);
        languageLabel.setText(getResources().getString(R.string.menu_label_14));
        languageLabel.setTypeface(talnonorFontBold);
        tbLanguage = (Spinner) findViewById(R.id.tbLanguage);
        languageResult = new JSONArray();
        obj = new JSONObject();
        try {
            obj.put("LNG_ID", "0");
            obj.put("LNG_NAME", getResources().getString(R.string.menu_label_107));
            languageResult.put(obj);
            Cursor rsLang = db.dbGetRows("SELECT LNG_ID ,LNG_NAME FROM tbl_languges order by LNG_NAME");
            rsLang.moveToFirst();
            do {
                obj = new JSONObject();
                obj.put("LNG_ID", rsLang.getString(rsLang.getColumnIndex("LNG_ID")));
                obj.put("LNG_NAME", rsLang.getString(rsLang.getColumnIndex("LNG_NAME")));
                languageResult.put(obj);
            } while (rsLang.moveToNext());
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
        CustomSpinnerAdapter languageAdapter = new CustomSpinnerAdapter(this, languageResult, "LNG_ID", "LNG_NAME");
        tbLanguage.setAdapter(languageAdapter);
        tbLanguage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
        tbLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Same placeholder removal and index shift for the language spinner.
                    if (!view.getTag().toString().equals("0") && languageResult.getJSONObject(0).getString("LNG_ID").equals("0")) {
                        languageResult = appHelpers.RemoveJSONArray(languageResult, 0);
                        int currpos = tbLanguage.getSelectedItemPosition() - 1;
                        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(Main.this, languageResult, "LNG_ID", "LNG_NAME");
                        tbLanguage.setAdapter(adapter);
                        tbLanguage.setSelection(currpos);
                    }
                } catch (JSONException e) {
                    Log.e("error", e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        int cbPositionLanguage = appHelpers.cbPosition(languageResult, languageID, "LNG_ID");
        tbLanguage.setSelection(cbPositionLanguage);

        //Distance Type
        TextView labelDistanceType = (TextView) findViewById(R.id.labelDistanceType);
        labelDistanceType.setText(getResources().getString(R.string.menu_label_178));
        labelDistanceType.setTypeface(talnonorFontBold);

        //KM Button
        btnKM = (Button) findViewById(R.id.btnKM);
        btnKM.setText(getResources().getString(R.string.menu_label_179));
        btnKM.setTypeface(talnonorFontBold);
        //MILES Button
        btnMiles = (Button) findViewById(R.id.btnMiles);
        btnMiles.setText(getResources().getString(R.string.menu_label_180));
        btnMiles.setTypeface(talnonorFontBold);

        btnKM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setKM();
            }
        });
        btnMiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMILES();
            }
        });

        // The buttons' highlight starts from the saved type: "0" is kilometres, and anything else
        // is miles.
        if (distance_type.equals("0")) {
            setKM();
        } else {
            setMILES();
        }


        distanceText = (TextView) findViewById(R.id.distanceText);
        distanceText.setText(Integer.toString(distance));
        distanceText.setTypeface(talnonorFont);
        distanceText.setTextColor(Color.parseColor(marketData.getAccentColor()));

        //Distance
        final SeekBar distanceBar = (SeekBar) findViewById(R.id.distanceBar);
        // The slider runs from 0 to 100, starts at the saved distance and shows the value as it
        // moves.
        distanceBar.setMax(100);
        distanceBar.setProgress(distance);
        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int progressadv;
                // 0 is not allowed. The thumb is pushed back to 1, and 1 is shown.
                if (progress < 1) {
                    distanceBar.setProgress(1);
                    progressadv = 1;
                } else {
                    progressadv = progress;
                }
                distanceText.setText(Integer.toString(progressadv));
            }

        });

        TextView btnContinue = (TextView) findViewById(R.id.btn_endStep);
        btnContinue.setText(getResources().getString(R.string.menu_label_177).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        btnContinue.setTypeface(talnonorFont);
        GradientDrawable btnDraw = ((GradientDrawable) btnContinue.getBackground());
        btnDraw.setStroke(2, Color.parseColor(marketData.getAccentColor()));

        View distSwitcherLayoutLayout = findViewById(R.id.layoutDistanceSwitcherLayout);
        btnDraw = (GradientDrawable) distSwitcherLayoutLayout.getBackground();
        btnDraw.setStroke(2, Color.parseColor(marketData.getAccentColor())); // set stroke width and stroke color

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: a country is chosen, a state is chosen when the country is "1",
                // and a language is chosen. The first check that fails shows its message and
                // nothing is saved.
                try {
                    if (((JSONObject) tbCountry.getSelectedItem()).getString("country_id").equals("0")) {
                        appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_101), "error");
                        return;
                    }
                    if (((JSONObject) tbCountry.getSelectedItem()).getString("country_id").equals("1") && ((JSONObject) tbState.getSelectedItem()).getString("state_id").equals("0")) {
                        appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_18), "error");
                        return;
                    }
                    if (((JSONObject) tbLanguage.getSelectedItem()).getString("LNG_ID").equals("0")) {
                        appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_176), "error");
                        return;
                    }
                    showLoading();
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The chosen ids, distance_type and slider value are written to
                                // the settings row. userData.fillUserData then reloads the user
                                // data from it.
                                String sql = String.format("update tbl_settings set USR_COUNTRY_ID='%s',USR_STATE_ID='%s',USR_DEFAULT_LNG='%s',USR_DISTANCE_TYPE='%s',USR_DISTANCE='%s'", ((JSONObject) tbCountry.getSelectedItem()).getString("country_id"), ((JSONObject) tbState.getSelectedItem()).getString("state_id"), ((JSONObject) tbLanguage.getSelectedItem()).getString("LNG_ID"), distance_type, distanceBar.getProgress());
                                db.dbExecuteSQL(sql);
                                userData.fillUserData(Main.this);
                                // The language prefix of the chosen language is stored in the
                                // "lang" session value. Favorites use it to choose the
                                // cat_name_<prefix> column.
                                Cursor rsLng = db.dbGetRows(String.format("select LNG_PREFIX,LNG_DIRECT from tbl_languges where LNG_ID='%s'", ((JSONObject) tbLanguage.getSelectedItem()).getString("LNG_ID")));
                                LangCode = rsLng.getString(rsLng.getColumnIndex("LNG_PREFIX"));

                                appHelpers.setSession("country", ((JSONObject) tbCountry.getSelectedItem()).getString("country_id"), Main.this);
                                appHelpers.setSession("state", ((JSONObject) tbState.getSelectedItem()).getString("state_id"), Main.this);
                                appHelpers.setSession("lang", LangCode, Main.this);
                                handler.sendEmptyMessage(12);
                            } catch (Exception e) {
                                apiError = getResources().getString(R.string.comunication_error);
                                handler.sendEmptyMessage(0);
                            }
                        }
                    };
                    new Thread(run).start();
                } catch (JSONException e) {
                    hideLoading();
                    Log.e("error", e.getMessage());
                }

            }
        });
    }

    /**
     * Highlights kilometres with the accent colour and records type "0" for the next save.
     */
    private void setKM() {
        btnKM.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        btnKM.setTextColor(ContextCompat.getColor(Main.this, R.color.white));

        btnMiles.setBackgroundResource(R.color.white);
        btnMiles.setTextColor(Color.parseColor(marketData.getAccentColor()));

        distance_type = "0";
    }

    /**
     * Highlights miles with the accent colour and records type "1" for the next save.
     */
    private void setMILES() {
        btnKM.setBackgroundResource(R.color.white);
        btnKM.setTextColor(Color.parseColor(marketData.getAccentColor()));

        btnMiles.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        btnMiles.setTextColor(ContextCompat.getColor(Main.this, R.color.white));

        distance_type = "1";
    }

    // category screen

    private void fillCategoryScreen() {
        // Loads the top-level categories on a worker thread into responseCategory and sends 8.
        setHeader(getResources().getString(R.string.menu_label_141));
        showBackButton();

        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    responseCategory = appApi.get_category(Main.this);
                    handler.sendEmptyMessage(8);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        };
        new Thread(run).start();
    }

    /**
     * Shows the categories through ButtonCategoryAdapter, wrapped in a swing-in animation. The 80
     * ms duration is only set when the wrapper already has a view animator.
     */
    private void fillCategoryScreenDO() {
        ListView list = (ListView) findViewById(R.id.category_list);
        ButtonCategoryAdapter adapter = new ButtonCategoryAdapter(Main.this, responseCategory);
        adapter.marketData = marketData;
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(list);

        if (swingBottomInAnimationAdapter.getViewAnimator() != null) {
            swingBottomInAnimationAdapter.getViewAnimator().setAnimationDurationMillis(80);
        }

        list.setAdapter(swingBottomInAnimationAdapter);
    }

    // Sub Category Screen
    private void fillSubCategoryScreen() {
        // Shows the chosen category's name and background, then loads its subcategories on a
        // worker thread and sends 9.
        setHeader(getResources().getString(R.string.menu_label_181));
        showBackButton();
        TextView categoryName = (TextView) findViewById(R.id.categoryName);
        categoryName.setText(catName);
        categoryName.setTypeface(talnonorFont);

        ImageView categoryImage = (ImageView) findViewById(R.id.categoryImage);
        // The background is named after the category id. For example, catid "4" gives c4_back.png,
        // from the server folder or the bundled category assets.
        String imageURL = String.format("%s/graphics/category_market/c%s_back.png", appHelpers.getSession("talnonorUrl", Main.this), catid);
        categoryImage.setTag(imageURL);
        try {
            imageLoader.DisplayAssetImage(imageURL, String.format("%sc%s_back.png", ASSET_GRAPHICS_PATH, catid), this, categoryImage, 320, 195);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    responseCategory = appApi.get_sub_category(catid, Main.this);
                    handler.sendEmptyMessage(9);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        };
        new Thread(run).start();
    }

    /**
     * Binds the subcategories through ButtonSubCatAdapter with the same 80 ms swing-in animation
     * as the category list.
     */
    private void fillSubCategoryScreenDO() {
        ListView list = (ListView) findViewById(R.id.category_list);
        ButtonSubCatAdapter adapter = new ButtonSubCatAdapter(Main.this, responseCategory);
        adapter.marketData = marketData;
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(list);

        if (swingBottomInAnimationAdapter.getViewAnimator() != null) {
            swingBottomInAnimationAdapter.getViewAnimator().setAnimationDurationMillis(80);
        }

        list.setAdapter(swingBottomInAnimationAdapter);
    }

    // Biz List Screen

    private void fillBizListScreen() {
        // Loads the businesses of the chosen subcategory into responseCategory on a worker thread
        // and sends 10.
        setHeader(subcatName);
        showBackButton();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    responseCategory = appApi.get_biz_list(subcatid, Main.this);
                    handler.sendEmptyMessage(10);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        };
        new Thread(run).start();
    }

    /**
     * Binds the business list through GridAdapter, with the same swing-in animation as the
     * category lists.
     */
    private void fillBizListScreenDO() {

        ListView list = (ListView) findViewById(R.id.category_list);
        GridAdapter adapter = new GridAdapter(Main.this, responseCategory);
        adapter.marketData = marketData;
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingBottomInAnimationAdapter.setAbsListView(list);

        if (swingBottomInAnimationAdapter.getViewAnimator() != null) {
            swingBottomInAnimationAdapter.getViewAnimator().setAnimationDurationMillis(80);
        }

        list.setAdapter(swingBottomInAnimationAdapter);
    }

    //***************************Search Screen ***********************************

    private void fillSearchScreen() {
        // Runs the search for the text passed in the "search_string" extra on a worker thread; the
        // results go into responseCategory and 13 is sent.
        setHeader(searchStringParam);
        showBackButton();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    responseCategory = appApi.search(searchStringParam, Main.this);
                    handler.sendEmptyMessage(13);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        };
        new Thread(run).start();
    }

    /**
     * A first record with biz_id "error" means no matches, so the "no records" text is shown
     * instead of a list.
     */
    private void fillSearchScreenDO() {
        if (responseCategory.get(0).get("biz_id").equals("error")) {
            TextView noRecords = (TextView) findViewById(R.id.noRecords);
            noRecords.setText(getResources().getString(R.string.menu_label_49));
            noRecords.setTypeface(talnonorFont);
            noRecords.setVisibility(View.VISIBLE);
        } else {
            ListView list = (ListView) findViewById(R.id.category_list);
            GridAdapter adapter = new GridAdapter(Main.this, responseCategory);
            adapter.marketData = marketData;
            SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
            swingBottomInAnimationAdapter.setAbsListView(list);

            if (swingBottomInAnimationAdapter.getViewAnimator() != null) {
                swingBottomInAnimationAdapter.getViewAnimator().setAnimationDurationMillis(80);
            }

            list.setAdapter(swingBottomInAnimationAdapter);
        }
    }

    // **********************    Favorites ****************************

    private void fillFavoritesScreen() {
        // Builds the favorites list from the local database on the main thread; no network is
        // needed. responseCategory is given a new list before filFavoritesData fills it and the
        // adapter is created from it.
        setHeader(getResources().getString(R.string.menu_label_142));
        showBackButton();

        responseCategory = new ArrayList<>();
        filFavoritesData();

        final ListView list = (ListView) findViewById(R.id.favorites_list);
        bizlistAdapter = new FavoGridAdapter(Main.this, responseCategory);
        bizlistAdapter.marketData = marketData;
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(bizlistAdapter);
        swingBottomInAnimationAdapter.setAbsListView(list);

        if (swingBottomInAnimationAdapter.getViewAnimator() != null) {
            swingBottomInAnimationAdapter.getViewAnimator().setAnimationDurationMillis(80);
        }

        list.setAdapter(swingBottomInAnimationAdapter);
        hideLoading();
    }

    /**
     * Rebuilds responseCategory from tbl_favorites. For each favorite it adds three lookups: the
     * category name in the current language, the first module's name, and the first module's view
     * type. Message 11 calls this again after a removal.
     */
    private void filFavoritesData() {
        responseCategory.clear();
        Cursor rs = db.dbGetRows("SELECT * FROM tbl_favorites");
        if (rs.getCount() > 0) {
            rs.moveToFirst();
            do {
                HashMap<String, String> item = new HashMap<>();
                item.put("biz_id", rs.getString(rs.getColumnIndex("biz_id")));
                item.put("biz_short_name", rs.getString(rs.getColumnIndex("biz_short_name")));
                item.put("biz_icon", rs.getString(rs.getColumnIndex("biz_icon")));
                item.put("biz_first_id", rs.getString(rs.getColumnIndex("biz_first_id")));
                item.put("biz_num_mod", rs.getString(rs.getColumnIndex("biz_num_mod")));
                item.put("biz_layout", rs.getString(rs.getColumnIndex("biz_layout")));
                // The column is chosen from the session language. For example, lang "eng" and
                // category id 5 give "select cat_name_eng from tbl_category where cat_id=5".
                item.put("biz_category_name", db.dbGetString(String.format("select cat_name_%s from tbl_category where cat_id=%s", appHelpers.getSession("lang", Main.this), rs.getString(rs.getColumnIndex("biz_category_id")))));
                Cursor subRS = db.dbGetRows(String.format("SELECT * FROM tbl_biz_module where bm_biz_id=%s and bm_biz_mod_mod_id=%s", rs.getString(rs.getColumnIndex("biz_id")), rs.getString(rs.getColumnIndex("biz_first_id"))));
                if (subRS.getCount() > 0) {
                    subRS.moveToFirst();
                    item.put("biz_mod_mod_name", subRS.getString(subRS.getColumnIndex("bm_biz_mod_mod_name")));
                } else {
                    item.put("biz_mod_mod_name", "");
                }
                subRS.close();
                // The view type comes from the first module's level-1 structure row. When the
                // first module id is "0", the business's main-menu view type is used; otherwise it
                // is empty.
                subRS = db.dbGetRows(String.format("SELECT * FROM tbl_mod_struct where ms_biz_id=%s and ms_mod_id=%s and ms_level_no=1", rs.getString(rs.getColumnIndex("biz_id")), rs.getString(rs.getColumnIndex("biz_first_id"))));
                if (subRS.getCount() > 0) {
                    subRS.moveToFirst();
                    item.put("ms_view_type", subRS.getString(subRS.getColumnIndex("ms_view_type")));
                } else if (rs.getString(rs.getColumnIndex("biz_first_id")).equals("0")) {
                    item.put("ms_view_type", rs.getString(rs.getColumnIndex("biz_mainmenu_view_type")));
                } else {
                    item.put("ms_view_type", "");
                }
                subRS.close();

                responseCategory.add(item);
            } while (rs.moveToNext());
        }
        rs.close();
    }

    /**
     * Removes a favorite after confirmation. The button's tag holds the business id. A connection
     * is required because the server is also told about the removal.
     */
    public void btnRemove_click(View v) {
        if (!appHelpers.isOnline(Main.this)) {
            appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            return;
        }
        final String bizID = v.getTag().toString();
        View alertView = getLayoutInflater().inflate(R.layout.custom_alert, null);
        String textMessage = getResources().getString(R.string.menu_label_42);
        alert_d = new AlertDialog.Builder(this)
                .setPositiveButton(getResources().getString(R.string.menu_label_40), null)
                .setNegativeButton(getResources().getString(R.string.menu_label_41), null)
                .create();
        alert_d.setView(alertView, 0, 0, 0, 0);
        alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        alert_d.show();
        alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView titleTextView = (TextView) alertView.findViewById(R.id.text);
        titleTextView.setText(textMessage);
        alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                alert_d.dismiss();
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String xml = "";
                            // The local favorite is deleted before the server call. fillDataDB
                            // also loads BizInfo.BizProperty, which message 11 then uses to remove
                            // the shortcut.
                            bi = new BizInfo(bizID, Main.this);
                            bi.fillDataDB(bizID, Main.this);
                            bi.deleteFavorite(Main.this);
                            try {
                                xml = appApi.unset_favorites(bizID, Main.this);
                            } catch (JSONException e) {
                                apiError = e.getMessage();
                            }
                            // Only the reply "ok" counts as success; any other reply text becomes
                            // the error message.
                            if (xml.equals("ok")) {
                                handler.sendEmptyMessage(11);
                            } else {
                                apiError = xml;
                                handler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            BizInfo.BizProperty.set_dataFull(false);
                            apiError = getResources().getString(R.string.comunication_error);
                            handler.sendEmptyMessage(0);
                        }
                    }
                };
                new Thread(run).start();
            }
        });

        alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_d.dismiss();
            }
        });
    }

    /**
     * When this instance is the task's root, leaving would close the task, so the user is asked
     * first. Otherwise Back behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            String mess = String.format("%s %s", getResources().getString(R.string.menu_label_387), getResources().getString(R.string.app_name));

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.menu_label_151))
                    .setMessage(mess)
                    .setTitle(getString(R.string.menu_label_151))
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            Main.super.onBackPressed();
                        }
                    }).create();

            alertDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Plays the closing animation that matches the opening animation set in onCreate for the
        // bizinfo screen.
        if (workingOnScreen.equals("bizinfo")) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
        if (workingOnScreen.equals("create_app_3")) {
        }
    }

    /**
     * Reacts to screens this instance started. Bizinfo refreshes install and preview buttons from
     * the favorites state. The create_app screens pass result 5 up and finish, so a whole chain
     * closes at once. create_app_4 sends request codes 3 and 4 to setAppImage, and near-me
     * restarts itself on result 6.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (workingOnScreen.equals("bizinfo")) {
            TextView installButton;
            TextView previewButton;
            if (BizInfo.BizProperty.get_in_favorites().equals("0")) {
                installButton = (TextView) findViewById(R.id.bizinfoInstall);
                if (installButton != null) {
                    installButton.setVisibility(View.VISIBLE);
                }
                previewButton = (TextView) findViewById(R.id.bizinfoPreview);
                if (previewButton != null) {
                    previewButton.setText(getResources().getString(R.string.menu_label_134));
                }
            } else {
                installButton = (TextView) findViewById(R.id.bizinfoInstall);
                if (installButton != null) {
                    installButton.setVisibility(View.GONE);
                }
                previewButton = (TextView) findViewById(R.id.bizinfoPreview);
                if (previewButton != null) {
                    previewButton.setText(getResources().getString(R.string.menu_label_137));
                }
            }
            // The accent stroke is applied again to both buttons' GradientDrawable backgrounds
            // after the labels change.
            GradientDrawable btnDraw = ((GradientDrawable) installButton.getBackground());
            btnDraw.setStroke(3, Color.parseColor(marketData.getAccentColor()));
            btnDraw = ((GradientDrawable) previewButton.getBackground());
            btnDraw.setStroke(3, Color.parseColor(marketData.getAccentColor()));
        }
        if (workingOnScreen.equals("create_app_2")) {
            if (resultCode == 5) {
                setResult(5, null);
                finish();
            }
        }
        if (workingOnScreen.equals("create_app_3")) {
            // SimpleFacebook gets the result as well. The instance was fetched in onResume, which
            // ran before this screen started the activity now returning.
            mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
            if (resultCode == 5) {
                setResult(5, null);
                finish();
            }
        }

        if (workingOnScreen.equals("create_app_4")) {
            switch (requestCode) {
                case 3:
                case 4:
                    setAppImage(requestCode, resultCode, data);
                    break;
            }

            if (resultCode == 5) {
                setResult(5, null);
                finish();
            }
        }

        if (workingOnScreen.equals("nearme")) {
            if (resultCode == 6) {
                // Restarting with the original intent rebuilds the near-me screen, so
                // nearmeGetMarkers reads the distance settings again after settings returned 6.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (workingOnScreen.equals("create_app_3")) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (workingOnScreen.equals("create_app_3")) {
            // The SimpleFacebook instance is fetched again on every resume of the create_app_3
            // screen.
            mSimpleFacebook = SimpleFacebook.getInstance(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (workingOnScreen.equals("create_app_3")) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (workingOnScreen.equals("feed_info") && hasFocus) {
            // Runs each time the window gains focus. By then the parallax list has been laid out,
            // so it can measure its header views.
            mListView.setViewsBounds(2);
        }
    }

    /**
     * Pages of the looping category carousel. It is built over the wrapped list from fillCategory,
     * so the first and last pages are copies. Each page's tag holds cat_id, and tapping a page
     * stops auto-advance and reloads the featured rows for that category.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        JSONArray categoryList = new JSONArray();
        LayoutInflater inflater;
        Context context;
        ImageView imgCategory;

        public ViewPagerAdapter(Context context, JSONArray categoryList, final ViewPager pager) {

            this.context = context;
            this.categoryList = categoryList;

            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Dragging pauses the timer's auto-advance. When the pager becomes idle,
                    // auto-advance resumes and a copy page is swapped for its real page.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        Main.this.pagerpouse = true;
                    }
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        Main.this.pagerpouse = false;
                        int pageCount = getCount();
                        int currentItem = pager.getCurrentItem();

                        // With [C,A,B,C,A] (5 pages), stopping on index 0 jumps without animation
                        // to 3, the real C; stopping on index 4 jumps to 1, the real A. This lets
                        // swiping continue in either direction.
                        if (currentItem == 0) {
                            // scroll immediately and silently to the second to last item
                            pager.setCurrentItem(pageCount - 2, false);
                        } else if (currentItem == pageCount - 1) {
                            // scroll immediately and silently to the second item
                            pager.setCurrentItem(1, false);
                        }
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int position) {
                }
            });
        }

        @Override
        public int getCount() {
            return categoryList.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView txtCategoryName;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.featuread_category_item, container, false);
            txtCategoryName = (TextView) itemView.findViewById(R.id.categoryName);
            try {
                itemView.setTag(categoryList.getJSONObject(position).getString("cat_id"));
                // Remembers the page just built so the timer's next move starts from it.
                currentPage = position;
                txtCategoryName.setText(categoryList.getJSONObject(position).getString("cat_name"));
                txtCategoryName.setTypeface(talnonorFont);
                imgCategory = (ImageView) itemView.findViewById(R.id.categoryImage);

                String assetName = categoryList.getJSONObject(position).getString("cat_background");
                String imageURL = String.format("%s/graphics/category_market/%s", appHelpers.getSession("talnonorUrl", Main.this), assetName);
                imgCategory.setTag(imageURL);
                try {
                    imageLoader.DisplayAssetImage(imageURL, String.format("%s%s", ASSET_GRAPHICS_PATH, assetName), Main.this, imgCategory, 320, 195);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            container.addView(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling the Timer ends auto-advance for the rest of this instance, since
                    // a cancelled Timer cannot schedule again.
                    swipeTimer.cancel();
                    showLoading();
                    final String category = v.getTag().toString();
                    fillData(category);
                }
            });

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the page view from the ViewPager
            container.removeView((RelativeLayout) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState has nothing to restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }


}
