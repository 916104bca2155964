/*
 * Shows the detail page for one marketplace app and lets the user add it to or remove it from
 * their favorites, preview it and rate it. onCreate reads the app_data and market_data extras and
 * tints the screen with the market's accent color. It records where the header icons sit once they
 * are drawn, then requests the app's details; getJSON receives the reply and fillBizInfo builds
 * the description, feature, rating-chart and review sections. Install and remove run on worker
 * threads and report back through mainHandler with message codes 1, 2 or SERVER_ERROR. The handler
 * then updates the buttons, the session "Favorites" list and the home-screen shortcuts. The
 * installing flag blocks leaving the screen while an install is running.
 */
package com.elroZo;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.Features;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.Review;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.models.customerManager;
import com.models.marketManager;
import com.talnonor.R;

import devTools.KeyboardUtil;
import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.myImageLoader;

import it.sephiroth.android.library.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Serves as the click listener for every button it wires up, and as the apiClass callback that
 * receives the GET_APP_INFO and SET_RATING replies in getJSON.
 */
public class MainApp extends MarketActivityExtend implements View.OnClickListener, apiClass.OnJsonComplete

{
    private static final String ASSET_FEATURES_PATH = "graphics/features/";
    public myImageLoader imageLoader;
    private LayoutInflater inflater;
    private BizInfo bi;
    private ProgressDialog pd;
    /**
     * Set to true just before the install worker starts and back to false once set_favorites
     * returns or throws; while it is true, both arrowBack and the system back button are ignored.
     */
    private boolean installing = false;

    /**
     * Replaced by the session "Favorites" list whenever one exists, then changed and written back
     * by afterInstall and afterUninstall.
     */
    ArrayList<MarketBizObject> favoritesArray = new ArrayList<>();
    /**
     * Created during field initialization on the thread that builds the activity, so worker
     * threads can post results that are handled on that thread.
     */
    private final mainHandler globalHandler = new mainHandler(this);
    /**
     * Held in a field so the positive and negative button listeners of the remove-confirmation
     * dialog can dismiss it.
     */
    private AlertDialog alert_d = null;
    /**
     * Numeric feature id of the feature whose name label is expanded, or -1 when none is; this
     * keeps at most one name open at a time.
     */
    private int lastOpenedModName = -1;
    /**
     * The api error of the service
     */
    private String apiError;

    /**
     * GET_APP_INFO and SET_RATING are apiClass request codes that getJSON checks for; SERVER_ERROR
     * is both a getJSON code and a handler message code, while the handler's install and remove
     * messages use the literals 1 and 2.
     */
    public static final int GET_APP_INFO = 1;
    public static final int SET_RATING = 2;
    public static final int SERVER_ERROR = 0;

    private ImageView backdrop;
    private ImageView appIcon;
    private RelativeLayout appIconWrapper;
    private LinearLayout appIconShadow;
    private ImageView smallIcon;
    private View gradientView;
    private TextView subtitle;
    private Typeface fontHelveticaRegularLight;

    /**
     * Positions recorded by the pre-draw listeners in onCreate; they stay 0 until captured, and
     * the scroll listener does nothing until smallIconY and AppIconY are both above 0.
     */
    float smallIconY = 0;
    float smallIconX = 0;
    float AppIconY = 0;
    float AppIconX = 0;
    float appIconWrapperY = 0;
    float appIconWrapperX = 0;

    /**
     * Measured sizes that act as the start and end values when the header icon wrapper shrinks
     * toward the toolbar icon.
     */
    float smallIconW = 0;
    float smallIconH = 0;
    float AppIconW = 0;
    float AppIconH = 0;
    float appIconWrapperW = 0;
    float appIconWrapperH = 0;
    float subtitleX = 0;
    float subtitleY = 0;

    /**
     * Added to the small icon's Y in the scroll animation's targets, so the wrapper and subtitle
     * come to rest level with the toolbar icon.
     */
    private int statusBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // appData and marketData are assigned before super.onCreate runs, so they are already set
        // while the parent's onCreate executes; if the intent has no extras, getExtras returns
        // null and this method throws.
        setContentView(R.layout.market_main_app);
        Bundle extras = getIntent().getExtras();
        appData = (MarketBizObject) extras.get("app_data");
        marketData = (MarketObject) extras.get("market_data");

        super.onCreate(savedInstanceState);

        // Initiating LayoutInflater
        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new myImageLoader(this);



        new KeyboardUtil(this, findViewById(android.R.id.content))
                .enable();

        //colored statusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.parseColor(marketData.getAccentColor()));
        }

        // If the asset cannot be loaded, the error is only logged and fontHelveticaRegularLight
        // stays null when it is handed to the collapsing toolbar below.
        try{
            fontHelveticaRegularLight = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLight.ttf");
        }catch(Exception e){
            Log.e("error",e.getMessage());
        }


        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        FrameLayout titleFrame = findViewById(R.id.mainFramelayoutTitle);
        gradientView = findViewById(R.id.gradientView);

        final AppBarLayout appBar =  findViewById(R.id.appbar);
        appIcon =  findViewById(R.id.appIcon);
        appIconWrapper=  findViewById(R.id.appIconWrapper);
        appIconShadow =  findViewById(R.id.appIconShadow);
        smallIcon = toolbar.findViewById(R.id.smallIcon);
        backdrop = findViewById(R.id.backdrop);
        subtitle = findViewById(R.id.subtitle);

        // On releases before API 21 the wrapper's top margin is set in code to 340dp, converted to
        // pixels by appHelpers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams paramsApp = (RelativeLayout.LayoutParams) appIconWrapper.getLayoutParams();


            paramsApp.topMargin = appHelpers.convertDpToPx(340);


            appIconWrapper.setLayoutParams(paramsApp);

        }



        findViewById(R.id.arrowBack).setOnClickListener(this);


        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));

        // Read once here and used in every later scroll callback.
        statusBarHeight = appHelpers.getStatusBarHeight(this);

        collapsingToolbar.setCollapsedTitleTypeface(fontHelveticaRegularLight);
        collapsingToolbar.setExpandedTitleTypeface(fontHelveticaRegularLight);

        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));

        collapsingToolbar.setTitle(appData.getBiz_short_name());

        collapsingToolbar.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));

        subtitle.setText(appData.getSub_cat_name());

        // Runs before each frame until smallIcon has been laid out with a non-zero width, records
        // its position and size, then removes itself so the values are captured only once;
        // returning true lets the frame draw.
        ViewTreeObserver vto = smallIcon.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (smallIcon.getWidth() > 0) {
                    smallIconY = smallIcon.getY();
                    smallIconX = smallIcon.getX();
                    smallIconW = smallIcon.getWidth();
                    smallIconH = smallIcon.getHeight();

                    ViewTreeObserver obs = smallIcon.getViewTreeObserver();
                    obs.removeOnPreDrawListener(this);

                }
                return true;
            }
        });


        // Same one-time capture for the large icon; AppIconY also acts as a readiness check in the
        // offset listener below.
        ViewTreeObserver vto2 = appIcon.getViewTreeObserver();
        vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (appIcon.getWidth() > 0) {
                    AppIconY = appIcon.getY();
                    AppIconX = appIcon.getX();
                    AppIconW = appIcon.getWidth();
                    AppIconH = appIcon.getHeight();

                    ViewTreeObserver obs = appIcon.getViewTreeObserver();
                    obs.removeOnPreDrawListener(this);

                }
                return true;
            }
        });

        // The subtitle has no listener of its own, so its start position is captured in the same
        // pass, once the wrapper has a width.
        ViewTreeObserver vto3 = appIconWrapper.getViewTreeObserver();
        vto3.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (appIconWrapper.getWidth() > 0) {
                    appIconWrapperY = appIconWrapper.getY();
                    appIconWrapperX = appIconWrapper.getX();
                    appIconWrapperW = appIconWrapper.getWidth();
                    appIconWrapperH = appIconWrapper.getHeight();

                    subtitleY = subtitle.getY();
                    subtitleX = subtitle.getX();

                    ViewTreeObserver obs = appIconWrapper.getViewTreeObserver();
                    obs.removeOnPreDrawListener(this);

                }
                return true;
            }
        });

        appBar.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));

        // The same icon URL goes into both the toolbar icon and the large header icon, so the
        // wrapper shrinks onto a matching image.
        Picasso.with(this).load(appData.getBiz_icon()).into(smallIcon);
        Picasso.with(this).load(appData.getBiz_icon()).into(appIcon);
        Picasso.with(this).load(appData.getBackground()).into(backdrop);
        titleFrame.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));


        // verticalOffset is 0 when the bar is fully expanded and falls to minus the total scroll
        // range when it is collapsed, so progress runs from 0 to 1. For example, with a range of
        // 600 and an offset of -300, progress is 0.5 and the backdrop, gradient, shadow and
        // subtitle are each drawn at alpha 0.5.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                float progress = Math.abs((float)verticalOffset / (float)appBarLayout.getTotalScrollRange());

                backdrop.setAlpha(1 - progress);
                gradientView.setAlpha(1 - progress);
                appIconShadow.setAlpha(1 - progress);
                subtitle.setAlpha(1 - progress);

                if(smallIconY > 0 && AppIconY > 0){


                    // Linear interpolation from the captured start toward the small icon: start -
                    // (start - target) * progress. With a wrapper Y of 400, a small icon Y of 20,
                    // a status bar of 60 and progress 0.5, this gives 400 - (400 - 80) * 0.5 =
                    // 240, and at progress 1 it gives 80.
                    appIconWrapper.setY(appIconWrapperY - (appIconWrapperY - smallIconY - statusBarHeight) * (progress));
                    appIconWrapper.setX(appIconWrapperX - (appIconWrapperX - smallIconX) * (progress));
                    // The subtitle's target is the small icon's position shifted 30dp down plus
                    // the status bar height, and 45dp to the right, so it ends up beside the
                    // toolbar icon.
                    subtitle.setY(subtitleY - (subtitleY - smallIconY - appHelpers.convertDpToPx(30) - statusBarHeight) * (progress));
                    subtitle.setX(subtitleX - (subtitleX - smallIconX - appHelpers.convertDpToPx(45)) * (progress));

                    // The size is interpolated the same way; for example, a width of 240 shrinking
                    // toward 80 at progress 0.25 gives 240 - 160 * 0.25 = 200. requestLayout is
                    // needed because changing the layout params alone does not trigger a new
                    // measure.
                    appIconWrapper.getLayoutParams().width = (int)(appIconWrapperW - (appIconWrapperW - smallIconW) * (progress));
                    appIconWrapper.getLayoutParams().height = (int)(appIconWrapperH - (appIconWrapperH - smallIconH) * (progress));
                    appIconWrapper.requestLayout();

                }
            }
        });

        // Dark gradient over the backdrop image

        if(gradientView != null){
            // Runs from fully transparent black at the top to mostly opaque black at the bottom,
            // so the white title stays readable over any backdrop.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x00000000, 0xCC000000});
            gradient.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientView,gradient);
        }

        // When online, the loading indicator stays up until getJSON receives GET_APP_INFO, which
        // hides it and fills the page. When offline, only showNoInternet(true) runs and no section
        // is filled.
        if (appHelpers.isOnline(MainApp.this)) {
            showLoading();
            new apiClass(GET_APP_INFO, MainApp.this, MainApp.this).execute(
                    String.format("%s/api/app_market.php?action=%s&bizid=%s", appHelpers.getSession("talnonorUrl", MainApp.this),"bizInfo", appData.getBiz_id()), null);
        } else {
            showNoInternet(true);
        }

    }
    /**
     * Shared by the description layout listener and clickOnSeeMore. The first layout sets it to
     * false whatever the line count, and each later tap on see-more flips it; false means the next
     * tap expands the text.
     */
    boolean expandable = true;

    /**
     * Called only from getJSON, after appData has been replaced by the parsed server reply, so
     * every section is built from the fresh data rather than the intent extra.
     */
    private void fillBizInfo(){
        //DESCRIPTION SECTION
        final TextView descriptionText = findViewById(R.id.descriptionText);
        final TextView btnSeeMore = findViewById(R.id.btnSeeMore);
        descriptionText.setText(appData.getApp_description());

        btnSeeMore.setTextColor(Color.parseColor(marketData.getAccentColor()));

        ViewTreeObserver vto = descriptionText.getViewTreeObserver();
        // The line count is known only after layout. On the first pass, text longer than 4 lines
        // gets the see-more button, and a zero-duration ObjectAnimator drives the maxLines
        // property down to 4. The listener removes itself after that first call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {

                if(expandable){ //run only once

                    expandable = false;
                    int lin = descriptionText.getLineCount();
                    if(lin>4){
                        btnSeeMore.setVisibility(View.VISIBLE);
                        ObjectAnimator anim = ObjectAnimator.ofInt(descriptionText, "maxLines", 4);
                        anim.setDuration(0).start();
                    }

                }

                descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        });
        btnSeeMore.setOnClickListener(this);
        //INFO
        TextView installBtn = findViewById(R.id.installBtn);
        TextView previewBtn = findViewById(R.id.previewBtn);

        installBtn.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));

        installBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);

        // get_in_favorites is read from BizInfo's static BizProperty state after building bi for
        // this business id. "1" gives the buttons the same installed styling that afterInstall
        // applies.
        bi = new BizInfo(appData.getBiz_id(),this);
        if(BizInfo.BizProperty.get_in_favorites().equals("1")){ //is in favorite set Remove btn

            installBtn.setText(getResources().getString(R.string.menu_label_202));
            installBtn.setBackgroundColor(ContextCompat.getColor(MainApp.this,R.color.market_light_gray_color));
            installBtn.setTextColor(ContextCompat.getColor(MainApp.this,R.color.black));

            previewBtn.setText(getResources().getString(R.string.menu_label_137));
            previewBtn.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
            previewBtn.setTextColor(ContextCompat.getColor(MainApp.this,R.color.white));
        }
        //Fill features
        fillFeaturesList();
        //RATING
        fillRating();
        //REVIEW
        fillReview();
    }
    /**
     * Adds one row per feature to bizinfoInappLayout. Each name label is tagged "mname<id>" so the
     * click handler can find it again, and each row carries its Features object as its tag.
     */
    private void fillFeaturesList(){
        final ViewGroup bizinfoInappLayout = (ViewGroup) findViewById(R.id.bizinfoInappLayout);
        for (final Features features : appData.getFeatures()) {
            try {
                View contentView = getLayoutInflater().inflate(
                        R.layout.paptapbizinappitem, (ViewGroup) findViewById(R.id.main_wrapper), false);
                final ImageView favBackImage = (ImageView) contentView
                        .findViewById(R.id.bizInfoModulesIcon);
                final TextView nameText = (TextView) contentView
                        .findViewById(R.id.bizInfoModulesName);
                nameText.setText(features.getFeature_name());
                nameText.setTag(String.format("mname%s", features.getFeature_id()));

                // For example, feature id 7 gives "mod7.png", which is loaded from
                // "graphics/features/mod7.png" at 50 by 50 pixels.
                String iconBase = String.format("mod%s.png", features.getFeature_id());

                try {

                    //Load and tint color image
                    com.squareup.picasso.Picasso.with(this)
                            .load(String.format("file:///android_asset/%s",
                                    String.format("%s%s", ASSET_FEATURES_PATH, iconBase))).resize(50, 50)
                            .into(favBackImage, new com.squareup.picasso.Callback() {
                                // Once the asset has loaded, its bitmap is tinted with the accent
                                // color and set back on the view. The cast assumes the loader
                                // placed a BitmapDrawable. onError leaves the view as it was.
                                @Override
                                public void onSuccess() {
                                    Bitmap b = appHelpers.tintImage(
                                            ((BitmapDrawable) favBackImage.getDrawable())
                                                    .getBitmap(), Color.parseColor(marketData.getAccentColor()));
                                    favBackImage.setImageBitmap(b);
                                }

                                @Override
                                public void onError() {

                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();

                }
                contentView.setTag(features);

                // The tap first shows this feature's description, or hides the panel when the
                // description is empty. It then collapses this row's name if it is open. Otherwise
                // it collapses the previously open name, found by tag in the container, and
                // expands this one. For example, with feature 3 open, tapping feature 5 collapses
                // mname3, expands mname5 and sets lastOpenedModName to 5. Feature ids are parsed
                // as integers.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Features fe = (Features) v.getTag();
                        if (!fe.getFeature_description().equals("")) {
                            findViewById(R.id.moduleDescription).setVisibility(
                                    View.VISIBLE);
                            ((TextView) findViewById(R.id.moduleDescription))
                                    .setText(fe.getFeature_description());
                        } else {
                            findViewById(R.id.moduleDescription).setVisibility(
                                    View.GONE);
                        }

                        TextView viewMname = (TextView) v
                                .findViewWithTag(String.format("mname%s", fe.getFeature_id()));
                        if (viewMname.getVisibility() == View.VISIBLE) {
                            collapseWidth(viewMname);
                            lastOpenedModName = -1;
                        } else {
                            if (lastOpenedModName != Integer.parseInt(fe.getFeature_id())) {
                                if (lastOpenedModName != -1) {
                                    collapseWidth((TextView) bizinfoInappLayout
                                            .findViewWithTag(String.format(
                                                    "mname%s", lastOpenedModName)));
                                }
                            }
                            expandWidth(viewMname);
                            lastOpenedModName = Integer.parseInt(fe.getFeature_id());
                        }
                    }
                });

                // A failure while building one row is printed and only that row is skipped; the
                // loop goes on to the remaining features.
                bizinfoInappLayout.addView(contentView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The average is printed with one decimal using Locale.US, so the separator is always a dot;
     * for example, "3.86" shows as "3.9".
     */
    private void fillRating() {

        double rating = Double.parseDouble(appData.getUser_rating());
        TextView avarageRating = (TextView) findViewById(R.id.avarageRating);
        avarageRating.setText(String.format(Locale.US, "%.1f", rating));

        HorizontalBarChart mChart = (HorizontalBarChart) findViewById(R.id.ratingChart);
        BarDataSet setComp1 = new BarDataSet(getDataSet(), "");

        // The chart library assigns colors to entries by index, so the five colors match
        // getDataSet's bars in order: the 1-star bar gets the "33" variant and the 5-star bar gets
        // the plain accent color.
        setComp1.setColors( appHelpers.transColor(marketData.getAccentColor(),"33"),  appHelpers.transColor(marketData.getAccentColor(),"66"),
                 appHelpers.transColor(marketData.getAccentColor(),"99"),  appHelpers.transColor(marketData.getAccentColor(),"CC"),
                Color.parseColor(marketData.getAccentColor()));

        setComp1.setDrawValues(false);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(setComp1);

        BarData data = new BarData(dataSets);

        // Axes, grid, legend, description and touch are all switched off and the viewport offsets
        // are zeroed, so only the five bars fill the view; they grow in over 1000 ms.
        YAxis yl = mChart.getAxisLeft();
        yl.setDrawLabels(false);
        yl.setDrawGridLines(false);
        yl.setDrawAxisLine(false);
        yl.setDrawLimitLinesBehindData(false);
        yl.setEnabled(false);

        YAxis yr = mChart.getAxisRight();
        yr.setDrawLabels(false);
        yr.setDrawGridLines(false);
        yr.setDrawAxisLine(false);
        yr.setDrawLimitLinesBehindData(false);
        yr.setEnabled(false);

        XAxis xl = mChart.getXAxis();
        xl.setDrawLabels(false);
        xl.setDrawGridLines(false);
        xl.setDrawAxisLine(false);
        xl.setDrawLimitLinesBehindData(false);

        mChart.setData(data);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawBorders(false);
        mChart.setDrawGridBackground(false);
        mChart.getLegend().setEnabled(false);

        mChart.setTouchEnabled(false);

        mChart.setViewPortOffsets(0, 0, 0, 0);

        mChart.animateY(1000);
        mChart.invalidate();
    }
    /**
     * X positions 0 to 4 stand for the star levels 1 to 5; each bar's length is the value
     * getRateArray returns for that level's key.
     */
    private ArrayList<BarEntry> getDataSet() {
        ArrayList<BarEntry> dataSets = new ArrayList<>();
        BarEntry a1 = new BarEntry(0, appData.getRateArray("1"));
        dataSets.add(a1);
        BarEntry a2 = new BarEntry(1, appData.getRateArray("2"));
        dataSets.add(a2);
        BarEntry a3 = new BarEntry(2, appData.getRateArray("3"));
        dataSets.add(a3);
        BarEntry a4 = new BarEntry(3, appData.getRateArray("4"));
        dataSets.add(a4);
        BarEntry a5 = new BarEntry(4, appData.getRateArray("5"));
        dataSets.add(a5);
        return dataSets;
    }
    /**
     * Shows the current user's own score and review text; the score string must parse as a float.
     */
    private void fillReview(){
        RatingBar bizinfoRating = (RatingBar) findViewById(R.id.bizinfoRating);
        bizinfoRating.setRating(Float.parseFloat(appData.getMy_reviews().getRate_score()));

        if(!appHelpers.getSession("usr_image",this).isEmpty()){
            ImageView employeePic = (ImageView)findViewById(R.id.employeePic);
            Picasso.with(this).load(appHelpers.getSession("usr_image",this)).into(employeePic);
        }

        // Layer 2 is the filled-star layer in the platform's default RatingBar layer order;
        // SRC_ATOP tints only its drawn pixels with the accent color.
        LayerDrawable stars = (LayerDrawable) bizinfoRating.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor(marketData.getAccentColor()), PorterDuff.Mode.SRC_ATOP);

        TextView moreReviews = (TextView) findViewById(R.id.buttonMoreReviews);

        findViewById(R.id.buttonRate).setOnClickListener(this);
        moreReviews.setOnClickListener(this);

        TextView myReview = findViewById(R.id.myReview);
        myReview.setText(appData.getMy_reviews().getRate_review_text());

        TextView buttonRate = (TextView) findViewById(R.id.buttonRate);
        buttonRate.setTextColor(Color.parseColor(marketData.getAccentColor()));

        moreReviews.setTextColor(Color.parseColor(marketData.getAccentColor()));


        // An empty review hides the view; getJSON shows it again after a rating whose text is
        // non-empty.
        if(appData.getMy_reviews().getRate_review_text().isEmpty()){
            findViewById(R.id.myReview).setVisibility(View.GONE);
        }
        fillReviewList();

    }
    /**
     * Appends one inflated view per review to reviewsWrapper, so any refill must clear the
     * container first, as getJSON does.
     */
    private void fillReviewList(){
        LinearLayout reviewsWrapper = (LinearLayout) findViewById(R.id.reviewsWrapper);

        for (Review review : appData.getReviews()) {

            // Inflating with a null parent ignores the root's layout_* attributes; addView then
            // gives the view the wrapper's default params.
            View v = inflater.inflate (R.layout.market_review_layout, null);

            RatingBar reviewRating = (RatingBar) v.findViewById(R.id.reviewRating);
            reviewRating.setRating( Float.parseFloat(review.getRate_score()));

            LayerDrawable stars = (LayerDrawable) reviewRating.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor(marketData.getAccentColor()), PorterDuff.Mode.SRC_ATOP);

            TextView reviewName = (TextView) v.findViewById(R.id.reviewName);
            // An empty nickname falls back to a string resource.
            reviewName.setText(  (review.getRate_nickname().isEmpty()) ? getString(R.string.menu_label_224)
                                        : review.getRate_nickname());
            TextView reviewText = (TextView) v.findViewById(R.id.reviewText);
            reviewText.setText( review.getRate_review_text() );

            // The date is set only when a timestamp is present, and it must parse as a long.
            if(!review.getRate_date_time().isEmpty()){
                TextView reviewDate = (TextView) v.findViewById(R.id.reviewDate);
                reviewDate.setText(appHelpers.getDateFromTimestamp(Long.parseLong(review.getRate_date_time())));
            }

            if(!review.getUsr_image().isEmpty()){
                ImageView employeePic2 = (ImageView)v.findViewById(R.id.reviewPic);
                Picasso.with(this).load(review.getUsr_image()).into(employeePic2);
            }

            reviewsWrapper.addView(v);
        }
        // The more-reviews button is only ever made visible here; a later refill with 3 or fewer
        // reviews does not hide it again.
        if(appData.getTotalReviews() > 3 ){
            findViewById(R.id.buttonMoreReviews).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Set by openRate and read by setRate, so setRate relies on openRate having run first.
     */
    View market_popup_rank;
    private void openRate(){

        openPopUp("");

        LinearLayout popupData = (LinearLayout) findViewById(R.id.popupData);
        // With attachToRoot set to true, inflate returns popupData itself rather than the inflated
        // layout, so the lookups below search the whole popup container.
        market_popup_rank = inflater.inflate(R.layout.market_popup_rank, popupData, true);

        LinearLayout btnMakePurchase = (LinearLayout) market_popup_rank.findViewById(R.id.btnMakePurchase);
        btnMakePurchase.setOnClickListener(this);
        btnMakePurchase.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));

        RatingBar rateRating = (RatingBar) market_popup_rank.findViewById(R.id.rateRating);
        rateRating.setRating(Float.parseFloat(appData.getMy_reviews().getRate_score()));
        LayerDrawable stars = (LayerDrawable) rateRating.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor(marketData.getAccentColor()), PorterDuff.Mode.SRC_ATOP);

        EditText textBox = (EditText)market_popup_rank.findViewById(R.id.textBox);
        textBox.setText(appData.getMy_reviews().getRate_review_text());
        TextView mainLabel = (TextView) market_popup_rank.findViewById(R.id.mainLabel);
        mainLabel.setText( String.format("%s \"%s\"",getString(R.string.rate),appData.getBiz_short_name()));

        if(!appHelpers.getSession("usr_image",this).isEmpty()){
            ImageView ratePic = (ImageView)market_popup_rank.findViewById(R.id.ratePic);
            Picasso.with(this).load(appHelpers.getSession("usr_image",this)).into(ratePic);
        }

    }
    /**
     * Reads the chosen rating and text from the popup. A rating of 0 shows an error and sends
     * nothing. Otherwise the float goes into the query as written, for example "4.0", and the
     * reply arrives in getJSON as SET_RATING, which closes the popup. When offline, the popup is
     * closed at once.
     */
    private void setRate(){

        float myReviewRating = ((RatingBar) market_popup_rank.findViewById(R.id.rateRating)).getRating();
        String review = ((EditText)market_popup_rank.findViewById(R.id.textBox)).getText().toString();

        if(myReviewRating == 0){
            appHelpers.mess(this,(ViewGroup) findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.select_rating),"error",false);
            return;
        }

        if(appHelpers.isOnline(MainApp.this)){

            // The user name and review text are encoded as URL text.
            new apiClass(SET_RATING, MainApp.this, MainApp.this).execute(
                    String.format("%s/api/app_market.php?action=%s&bizid=%s&rating=%s&name=%s&review=%s", appHelpers.getSession("talnonorUrl",MainApp.this),
                            "setRating",appData.getBiz_id(),myReviewRating,android.net.Uri.encode(appHelpers.getSession("usr_name",MainApp.this)),android.net.Uri.encode(review)), null);

        }else{
            closePopUp();
            showNoInternet(false);
        }
    }
    /**
     * The full review list opens in MarketSimple's Reviews_Fragment with request code 0, carrying
     * the same app and market objects.
     */
    private void openMoreReviews(){
        Bundle data = new Bundle();
        data.putSerializable("app_data", appData);
        data.putSerializable("market_data", marketData);
        data.putString("fragment", "Reviews_Fragment");
        data.putString("label", getString(R.string.allreviews));

        Intent mIntent = new Intent(MainApp.this,MarketSimple.class);
        mIntent.putExtras(data);

        startActivityForResult(mIntent, 0);
    }
    /**
     * When expandable is false the text is clamped, so the tap lifts maxLines to 999; otherwise it
     * clamps back to 4. Each change animates over 100 ms and swaps the button label. A tap before
     * the first layout pass finds expandable still true and collapses.
     */
    private void clickOnSeeMore() {

        TextView descriptionText = findViewById(R.id.descriptionText);
        TextView btnSeeMore = findViewById(R.id.btnSeeMore);

        if(expandable == false){
            expandable = true;
            ObjectAnimator anim = ObjectAnimator.ofInt(descriptionText, "maxLines", 999);
            anim.setDuration(100).start();
            btnSeeMore.setText(getResources().getString(R.string.menu_label_380));
        }else{
            expandable = false;
            ObjectAnimator anim = ObjectAnimator.ofInt(descriptionText, "maxLines", 4);
            anim.setDuration(100).start();
            btnSeeMore.setText(getResources().getString(R.string.menu_label_325));
        }

    }
    /**
     * Sets the static first name to "category.Category" and registers a guest customer for this
     * business. It then hands showAppLoading a new MarketBizObject that holds only the id, short
     * name, icon, view type and layout. Any exception is logged as a warning and nothing opens.
     */
    private void btn_preview_Click() {

        BizInfo.BizProperty.set_biz_first_name("category.Category");

        try {
            customerManager.registerGuestCustomer(String.valueOf(appData.getBiz_id()),"",true);


            MarketBizObject appObj = new MarketBizObject();
            appObj.setBiz_id(String.valueOf(appData.getBiz_id()));
            appObj.setBiz_short_name(appData.getBiz_short_name());
            appObj.setBiz_icon(appData.getBiz_icon());
            appObj.setMs_view_type(appData.getMs_view_type());
            appObj.setBiz_layout(appData.getBiz_layout());

            showAppLoading(appObj);

        } catch (Exception ex) {
            Log.w("error",ex.getMessage());
        }
    }
    /**
     * Makes the install button unclickable so a second tap cannot start another install. It copies
     * the id and icon into the static bizGeneralInfoData, which afterInstall later reads for the
     * shortcut. Work starts only when the favorites flag is "0".
     */
    private void btn_install_Click() {

        if (!appHelpers.isOnline(getApplicationContext())) {
            appHelpers.mess(this,(ViewGroup) findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet),"error");
        } else {

            findViewById(R.id.installBtn).setClickable(false);

            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id(appData.getBiz_id());
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_icon(appData.getBiz_icon());

            bi = new BizInfo(appData.getBiz_id(),MainApp.this);

            if (BizInfo.BizProperty.get_in_favorites().equals("0")) {

                installing = true;

                runOnUiThread(new Runnable() {
                    public void run() {
                        pd = new ProgressDialog(MainApp.this);
                        pd.setCancelable(false);
                        pd.setMessage(getResources().getString(R.string.menu_label_54));
                        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pd.setProgress(0);
                        pd.setMax(100);
                        pd.show();
                    }});
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The worker registers a guest customer, saves the favorite (passing the progress
                // dialog when there is one), dismisses that dialog and re-enables the button on
                // the UI thread. It then calls set_favorites. "ok" posts message 1, which leads to
                // afterInstall; any other result is stored in apiError and posts SERVER_ERROR.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            customerManager.registerGuestCustomer(String.valueOf(appData.getBiz_id()));

                            String result = "";
                            if (pd != null)
                                bi.saveFavorite(MainApp.this, true, pd);
                            else
                                bi.saveFavorite(MainApp.this, true);

                            if (pd != null) {
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }

                            runOnUiThread(new Runnable() {
                                public void run() {

                                    findViewById(R.id.installBtn).setClickable(true);

                                }});

                            try {
                                result = appApi.set_favorites(appData.getBiz_id(), MainApp.this);
                            } catch (JSONException e) {
                                installing = false;
                                apiError = e.getMessage();
                            }

                            installing = false;
                            if (result.equals("ok")) {

                                globalHandler.sendEmptyMessage(1);

                            } else {
                                apiError = result;
                                globalHandler.sendEmptyMessage(SERVER_ERROR);
                            }
                        } catch (Exception ex) {
                            installing = false;
                            findViewById(R.id.installBtn).setClickable(true);
                            apiError = getResources().getString(R.string.comunication_error);
                            globalHandler.sendEmptyMessage(SERVER_ERROR);
                        }
                    }
                }).start();

            }
        }
    }
    /**
     * Asks for confirmation before removing the app from favorites. The button listeners are
     * attached after show because AlertDialog creates its buttons only when shown, so setting them
     * through the builder would be too early.
     */
    public void btnRemove_click() {

        if (!appHelpers.isOnline(MainApp.this)) {
            appHelpers.mess(this,(ViewGroup) findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.no_internet),"error");
        } else {
            View contentView = getLayoutInflater().inflate(
                    R.layout.custom_alert, (ViewGroup) findViewById(R.id.main_wrapper), false);

            alert_d = new AlertDialog.Builder(
                    MainApp.this)
                    .setPositiveButton(
                            getResources().getString(R.string.menu_label_40),
                            null)

                    .setNegativeButton(getResources().getString(R.string.menu_label_41),
                            null).create();
            alert_d.setView(contentView, 0, 0, 0, 0);
            alert_d.show();

            /* Need also after alert_d.show() */
            Window Fenster = alert_d.getWindow();
            if (Fenster != null) {
                Fenster.setSoftInputMode(16);
                Fenster.clearFlags(131080);
                Fenster.setSoftInputMode(4);
            }

            TextView mess = (TextView) (contentView.findViewById(R.id.text));
            mess.setText(getResources().getString(R.string.menu_label_42));

            alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {

                            // The loading indicator started here is hidden by the handler, through
                            // afterUninstall on success or the SERVER_ERROR branch on failure.
                            showLoading();

                            alert_d.dismiss();
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        String result = "";

                                        // A fresh BizInfo is filled from the local database before
                                        // deleteFavorite runs, and only then is the server told
                                        // through unset_favorites; "ok" posts message 2.
                                        bi = new BizInfo(appData.getBiz_id(),MainApp.this);
                                        bi.fillDataDB(appData.getBiz_id(), MainApp.this);
                                        bi.deleteFavorite(MainApp.this);

                                        try {
                                            result = appApi.unset_favorites(appData.getBiz_id(), MainApp.this);
                                        } catch (JSONException e) {
                                            apiError = e.getMessage();
                                        }
                                        if (result.equals("ok")) {

                                            globalHandler.sendEmptyMessage(2);

                                        } else {
                                            apiError = result;
                                            globalHandler.sendEmptyMessage(SERVER_ERROR);
                                        }
                                    } catch (Exception ex) {
                                        // On any failure the static dataFull flag is cleared and
                                        // the generic communication error is reported.
                                        BizInfo.BizProperty.set_dataFull(false);
                                        apiError = getResources().getString(R.string.comunication_error);
                                        globalHandler.sendEmptyMessage(SERVER_ERROR);

                                    }
                                }
                            }).start();


                        }
                    });
            alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            alert_d.dismiss();

                        }
                    });
        }
    }
    /**
     * Static and holding only a weak reference, so pending messages do not keep a finished
     * activity alive; when the reference has been cleared, the message is ignored.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<MainApp> myClassWeakReference;

        public mainHandler(MainApp mainActivity) {
            myClassWeakReference = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {

            final MainApp mainActivity = myClassWeakReference.get();
            if (mainActivity != null) {

                try {
                    // Any progress dialog left from an install is dismissed whatever the message
                    // is; an error while dismissing is printed so that the rest of the handling
                    // still runs.
                    if(mainActivity.pd != null && mainActivity.pd.isShowing()){
                        mainActivity.pd.dismiss();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The three codes are distinct, so at most one of these branches runs per message.
                if (msg.what == SERVER_ERROR) {
                    mainActivity.hideLoading();
                    appHelpers.mess(mainActivity, (ViewGroup) mainActivity
                                    .findViewById(R.id.custom_toast_layout_id),
                            mainActivity.apiError, "error");
                }

                //Install completed
                if (msg.what == 1) {

                    mainActivity.afterInstall();

                }
                //Remove Completed
                if (msg.what == 2) {

                    mainActivity.afterUninstall();

                }
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Gives the buttons the installed state and saves a shortcut from the static
     * bizGeneralInfoData name and id. It then appends appData to the session "Favorites" list, or
     * to the current field list when none is stored. setOpenedApp records the app as opened, which
     * lets checkOpenRate go straight to the rating popup.
     */
    private void afterInstall(){

        TextView installBtn = (TextView) findViewById(R.id.installBtn);
        TextView previewBtn = (TextView) findViewById(R.id.previewBtn);

        installBtn.setText(getResources().getString(R.string.menu_label_202));
        installBtn.setBackgroundColor(ContextCompat.getColor(MainApp.this,R.color.market_light_gray_color));
        installBtn.setTextColor(ContextCompat.getColor(MainApp.this,R.color.black));

        previewBtn.setText(getResources().getString(R.string.menu_label_137));
        previewBtn.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        previewBtn.setTextColor(ContextCompat.getColor(MainApp.this,R.color.white));


        appShortcuts aps = new appShortcuts(MainApp.this);
        aps.saveShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(),BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());

        Object obj = appHelpers.getArraySession("Favorites");
        if (obj != null) {
            favoritesArray = (ArrayList<MarketBizObject>) obj;
        }
        favoritesArray.add(appData);

        appHelpers.setArraySession("Favorites", favoritesArray);

        //set App to be already open
        setOpenedApp(appData.getBiz_id());
    }
    /**
     * Reverses afterInstall: it hides the loading indicator, deletes the shortcut, clears dataFull
     * and restores the not-installed button styling.
     */
    private void afterUninstall(){
        hideLoading();
        appShortcuts aps1 = new appShortcuts(MainApp.this);
        aps1.deleteShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(),BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        BizInfo.BizProperty.set_dataFull(false);

        TextView installBtn = (TextView) findViewById(R.id.installBtn);
        TextView previewBtn = (TextView) findViewById(R.id.previewBtn);

        installBtn.setText(getResources().getString(R.string.menu_label_135));
        installBtn.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        installBtn.setTextColor(ContextCompat.getColor(MainApp.this,R.color.white));

        previewBtn.setText(getResources().getString(R.string.menu_label_134));
        previewBtn.setBackgroundColor(ContextCompat.getColor(MainApp.this,R.color.market_light_gray_color));
        previewBtn.setTextColor(ContextCompat.getColor(MainApp.this,R.color.black));

        Object obj = appHelpers.getArraySession("Favorites");
        if (obj != null) {
            favoritesArray = (ArrayList<MarketBizObject>) obj;

            //REMOVE THE ELEMENT FROM ARRAY LIST
            Iterator<MarketBizObject> iter = favoritesArray.iterator();

            // Iterator.remove is used so that matching entries can be dropped during the loop
            // without a ConcurrentModificationException; every entry whose biz id matches this app
            // is removed.
            while (iter.hasNext()) {
                String id = iter.next().getBiz_id();

                if (id.equals(appData.getBiz_id())){
                    iter.remove();
                }

            }
        }

        // When no list was stored in the session, the current field list is written back
        // unchanged.
        appHelpers.setArraySession("Favorites", favoritesArray);

    }
    /**
     * Shrinks the width linearly from its measured value toward 0 and then hides the view. For
     * example, 300 px at a density of 3 gives a 100 ms animation; a width of 0 gives a duration of
     * 0.
     */
    public static void collapseWidth(final View view) {
        final int initialWidth = view.getMeasuredWidth();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // At the end the view is hidden instead of being given width 0, so its width param
                // keeps its last partial value; expandWidth resets the width to 0 before showing
                // the view again.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().width = initialWidth
                            - (int) (initialWidth * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialWidth / userData.screenDensity));
        view.startAnimation(a);
    }
    /**
     * Measures the view's natural width first, then starts it at width 0 and grows it linearly. It
     * finishes on WRAP_CONTENT so that later text changes resize the view normally. For example, a
     * target of 240 px at a density of 2 lasts 120 ms and is 120 px wide halfway through.
     */
    public static void expandWidth(final View view) {
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetWidth = view.getMeasuredWidth();

        view.getLayoutParams().width = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                view.getLayoutParams().width = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetWidth * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetWidth / userData.screenDensity));
        view.startAnimation(a);
    }
    /**
     * The checks are separate ifs keyed on view id, after the parent's own click handling.
     * btnMakePurchase is the submit button inside the rating popup that openRate inflates.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        // While an install is running, the back arrow does nothing.
        if (v.getId() == R.id.arrowBack && installing == false) {

            finish();

        }
        if (v.getId() == R.id.btnSeeMore) {

            clickOnSeeMore();

        }
        if (v.getId() == R.id.previewBtn) {

            if (appHelpers.isOnline(MainApp.this)) {
                btn_preview_Click();
            } else {
                showNoInternet(false);
            }
        }
        // The static favorites flag picks the action: "1" asks to remove the app, anything else
        // installs it.
        if (v.getId() == R.id.installBtn) {
            if (appHelpers.isOnline(MainApp.this)) {
                if(BizInfo.BizProperty.get_in_favorites().equals("1")){
                    btnRemove_click();
                }else{
                    btn_install_Click();
                }

            } else {
                showNoInternet(false);
            }

        }
        if (v.getId() == R.id.buttonRate) {

            checkOpenRate();

        }
        if (v.getId() == R.id.buttonMoreReviews) {

            if (appHelpers.isOnline(MainApp.this)) {
                openMoreReviews();
            } else {
                showNoInternet(false);
            }

        }
        if (v.getId() == R.id.btnMakePurchase) {

            setRate();

        }
    }
    /**
     * Checks three cases in order. With no user name, a dialog offers the profile screen, opened
     * with request code FROM_EDIT_PROFILE. If the app has never been opened, a dialog offers a
     * preview. Otherwise the rating popup opens when the device is online.
     */
    private void checkOpenRate(){

        if(appHelpers.getSession("usr_name",this).isEmpty()){

            View contentView = getLayoutInflater().inflate(R.layout.custom_alert, null);

            final AlertDialog alert_d = new AlertDialog.Builder(MainApp.this)
                    .setPositiveButton(getResources().getString(R.string.rate),
                            null).setNegativeButton(getResources().getString(R.string.menu_label_148),
                            null).create();
            alert_d.setView(contentView, 0, 0, 0, 0);
            alert_d.getWindow().setSoftInputMode(16);
            alert_d.show();

            alert_d.getWindow().clearFlags(131080);
            alert_d.getWindow().setSoftInputMode(4);

            TextView mess = (TextView) contentView.findViewById(R.id.text);
            mess.setText(getResources().getString(R.string.registertorate));

            alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            Bundle data = new Bundle();
                            data.putSerializable("market_data", marketData);
                            data.putString("fragment", "Profile_Fragment");
                            data.putString("label", getString(R.string.editprofile));

                            Intent mIntent = new Intent(MainApp.this,MarketSimple.class);
                            mIntent.putExtras(data);

                            startActivityForResult(mIntent, FROM_EDIT_PROFILE);

                            alert_d.dismiss();
                        }
                    });

            alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View arg0) {
                            alert_d.dismiss();
                        }
                    });
        }else if (!checkAppOpened(appData.getBiz_id())){

            View contentView = getLayoutInflater().inflate(R.layout.custom_alert, null);

            final AlertDialog alert_d = new AlertDialog.Builder(MainApp.this)
                    .setPositiveButton(getResources().getString(R.string.menu_label_134),
                            null).setNegativeButton(getResources().getString(R.string.menu_label_148),
                            null).create();
            alert_d.setView(contentView, 0, 0, 0, 0);
            alert_d.getWindow().setSoftInputMode(16);
            alert_d.show();

            alert_d.getWindow().clearFlags(131080);
            alert_d.getWindow().setSoftInputMode(4);

            TextView mess = (TextView) contentView.findViewById(R.id.text);
            mess.setText(getResources().getString(R.string.getorpreviewtorate));

            alert_d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {

                            btn_preview_Click();


                            alert_d.dismiss();
                        }
                    });

            alert_d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View arg0) {
                            alert_d.dismiss();
                        }
                    });
        }else{
            if (appHelpers.isOnline(MainApp.this)) {
                openRate();
            }else{
                showNoInternet(false);
            }
        }
    }
    /**
     * Back is ignored entirely while installing; otherwise an open popup is closed before the
     * activity itself is allowed to finish.
     */
    @Override
    public void onBackPressed() {

        if (installing == false) {
            if(popupOpen){
                closePopUp();
            }else{
                super.onBackPressed();
            }
        }

    }
    /**
     * Always hides the loading indicator first. GET_APP_INFO replaces appData with the parsed
     * reply and builds the page; on a JSON error the page stays unfilled. SET_RATING refreshes the
     * stored ratings and redraws the affected views.
     */
    @Override
    public void getJSON(int requestCode, String response) {
        hideLoading();
        if (requestCode == SERVER_ERROR) {
            appHelpers.mess(this,(ViewGroup) findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.comunication_error),"error");
        }

        if (requestCode == GET_APP_INFO ) {
            try {
                appData = marketManager.getAppInfoFromJson(new JSONObject(response));

                fillBizInfo();

            } catch (JSONException e1) {

                e1.printStackTrace();
            }
        }
        if (requestCode == SET_RATING ) {
            try {

                JSONObject objJson = new JSONObject(response);

                // All four fields must be present in the reply; a missing key throws
                // JSONException, and the catch below leaves the popup open.
                appData.setReviews(objJson.getJSONArray("reviews"));
                appData.setMy_reviews(objJson.getJSONArray("my_reviews"));
                appData.setUser_rating(objJson.getString("avarage"));
                appData.setRateArray(objJson.getJSONArray("rates"));

                double rating = Double.parseDouble(appData.getUser_rating());
                TextView avarageRating = (TextView) findViewById(R.id.avarageRating);
                avarageRating.setText(String.format(Locale.US, "%.1f", rating));

                RatingBar bizinfoRating = (RatingBar) findViewById(R.id.bizinfoRating);
                bizinfoRating.setRating(Float.parseFloat(appData.getMy_reviews().getRate_score()));

                TextView myReview = findViewById(R.id.myReview);
                myReview.setText(appData.getMy_reviews().getRate_review_text());

                // The review view is only ever made visible here, never hidden, even when the new
                // text is empty.
                if(!appData.getMy_reviews().getRate_review_text().isEmpty()){
                    findViewById(R.id.myReview).setVisibility(View.VISIBLE);
                }

                // fillRating rebuilds the chart from the new rate array, and the review list is
                // cleared before fillReviewList appends the refreshed entries.
                fillRating();

                ((LinearLayout)findViewById(R.id.reviewsWrapper)).removeAllViews();
                fillReviewList();

                closePopUp();

            } catch (JSONException e1) {

                e1.printStackTrace();
            }
        }
    }
    /**
     * Used as the request code when the profile screen is opened, and compared against the result
     * code when that screen returns.
     */
    public static final int FROM_EDIT_PROFILE = 11;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The code checks resultCode, not requestCode, so the profile screen must finish with
        // result 11. Once a user name exists, the picture is reloaded at 200 by 200 and
        // checkOpenRate runs again, now passing the name check.
        if(resultCode == FROM_EDIT_PROFILE && !appHelpers.getSession("usr_name",this).isEmpty()){

            if(!appHelpers.getSession("usr_image",this).isEmpty()){
                ImageView employeePic = (ImageView)findViewById(R.id.employeePic);
                com.squareup.picasso.Picasso.with(this).load(appHelpers.getSession("usr_image",this)).resize(200,200).into(employeePic);
            }
            checkOpenRate();

        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
