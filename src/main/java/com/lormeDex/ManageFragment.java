/*
 * Builds an admin screen with two pages in a ViewFlipper: page 0 shows the app name, icon and the
 * edit, engage and promote buttons, and page 1 shows statistics cards filled from the activity's
 * appData. Pages change by a horizontal swipe on the flipper or the stats scroll view, or by
 * tapping one of two dots, and each of these paths calls setPagerDots, which recolours the dots,
 * toggles the header shade and icon, and builds the stats page the first time it is shown. The
 * statsLoaded flag is shared by setPagerDots and onPause, so the cards are rebuilt after each
 * pause. A customer fetch started in onCreate ends in getResponse, which opens a chat screen.
 * Every getActivity() result is cast to MyApp, so the fragment must be hosted by that activity.
 */
package com.lormeDex;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.global.ScrollViewListener;
import com.models.adminManager;
import com.models.appManager;
import com.models.customerManager;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import ui.objects.RoundedCornersTransform;
import ui.objects.ScrollViewExt;

/**
 * Acts as its own click listener for dots and buttons, as the scroll listener of the stats
 * ScrollViewExt, and as the customerManager callback whose results arrive in getResponse.
 */
public class ManageFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, customerManager.OnTaskComplete {

    /**
     * Page indicator dots; setPagerDots looks both up again from view on every call before
     * recolouring them.
     */
    private ImageView dot0;
    private ImageView dot1;
    /**
     * X position of the latest ACTION_DOWN, shared by both touch listeners; the ACTION_UP X is
     * compared with it to get swipe direction and length.
     */
    private float lastX;
    private ViewFlipper viewFlipper;
    /**
     * Header shade whose alpha doubles as its state: 1 means shown and 0 means hidden, as checked
     * by displayShade and hideShade.
     */
    private ImageView shade;
    /**
     * True once setStatsPage has filled the cards; onPause sets it back to false so the next
     * display of page 1 fills them again.
     */
    private boolean statsLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is null when the fragment is not attached, so the pending chat request is
        // only checked while attached.
        if (getActivity() != null) {
            // The flag is cleared before the fetch so the request is handled only once, even if
            // the fragment is created again.
            if (((MyApp) getActivity()).appData.isOpenChat()) {
                ((MyApp) getActivity()).appData.setOpenChat(false);
                getActivity().setResult(MyApp.ICON_CHANGED, null);
                ((MyApp) getActivity()).showPB("");
                // Passing this as the callback routes the fetch result to getResponse, where a
                // GET_CUSTOMER_DATA result opens ChatFragment.
                customerManager customerManager = new customerManager(this);
                customerManager.getCustomerFromServer(((MyApp) getActivity()).appData.getAppId(), ((MyApp) getActivity()).appData.getChat_cust_id());
            }
        }
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public ManageFragment() {

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // view is an inherited field that every helper below searches for widgets, so it must be
        // assigned before any of them run.
        view = inflater.inflate(R.layout.admin_preview_manage_fragment, container, false);
        if (getActivity() != null) {
            // The push flag is cleared as soon as it is read, so the message is shown once.
            if (((MyApp) getActivity()).appData.isOpenPush()) {
                ((MyApp) getActivity()).appData.setOpenPush(false);
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), ((MyApp) getActivity()).appData.getPushMessage(), "error", false);
            }
        }
        // The superclass result is ignored; this method returns the layout inflated above.
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setOuterFragmetUI();


        viewFlipper = (ViewFlipper) view.findViewById(R.id.manageFlipper);
        shade = (ImageView) view.findViewById(R.id.header_shade);

        dot0 = (ImageView) view.findViewById(R.id.dot0);
        dot0.setOnClickListener(this);
        // Page 0 is displayed first, so its dot starts highlighted while dot1 keeps its default
        // look.
        appHelpers.changePngColor(dot0, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        dot1 = (ImageView) view.findViewById(R.id.dot1);
        dot1.setOnClickListener(this);
        // The dots are hidden by the same "home" permission key that decides below whether swiping
        // is wired up.
        adminManager.hideByPermission(view.findViewById(R.id.dotsWrapper), "home");

        view.findViewById(R.id.editApp).setOnClickListener(this);
        view.findViewById(R.id.engageApp).setOnClickListener(this);
        view.findViewById(R.id.promoteApp).setOnClickListener(this);

        ((ScrollViewExt) view.findViewById(R.id.statsScroll)).setScrollViewListener(this);

        // The main page is filled at once, while the stats page waits until setPagerDots first
        // shows page 1.
        setMainPage();

        // Swipe paging is installed only when hideByPermission("home") returns false; dot taps
        // still go through onClick.
        if (!adminManager.hideByPermission("home"))
            setFlipper();

        return view;
    }

    /**
     * Installs the same swipe logic on two views, the stats scroll view and the flipper itself, so
     * a swipe works over either page.
     */
    private void setFlipper() {
        final ScrollView statsScroll = (ScrollView) view.findViewById(R.id.statsScroll);
        statsScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {


                    case MotionEvent.ACTION_DOWN: {
                        // Asks the parents not to intercept this gesture, so the up event reaches
                        // this listener and is not taken as a scroll by an ancestor.
                        statsScroll.requestDisallowInterceptTouchEvent(true);
                        lastX = event.getX();
                        // Returning true on ACTION_DOWN claims the gesture, so the matching
                        // ACTION_UP is delivered here.
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {

                        // a horizontal swipe of at least 400px flips the page
                        float var = event.getX();
                        // Example: down at x=100 and up at x=600 gives a rightward length of 500,
                        // which is at least 400, so on page 1 the flipper goes back to page 0; a
                        // length of 300 leaves the page as it is.
                        if (lastX < var) {
                            float scrollLength = var - lastX;
                            Log.i("SCROLL left to right", String.valueOf(scrollLength));
                            // Page 0 is the first page, so a rightward swipe there has nowhere to
                            // go.
                            if (viewFlipper.getDisplayedChild() == 0 || scrollLength < 400) {
                                break;
                            }

                            viewFlipper.setInAnimation(getContext(), R.anim.slide_in_left);
                            viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_right);
                            viewFlipper.showPrevious();
                        }


                        // Only one of the two branches can run per gesture, because lastX is
                        // either below or above the up X; equal values flip nothing.
                        if (lastX > var) {
                            float scrollLength = lastX - var;
                            Log.i("SCROLL right to left", String.valueOf(scrollLength));
                            // Page 1 is the last page, so a leftward swipe there is ignored.
                            if (viewFlipper.getDisplayedChild() == 1 || scrollLength < 400) {
                                break;
                            }

                            viewFlipper.setInAnimation(getContext(), R.anim.slide_in_right);
                            viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_left);
                            viewFlipper.showNext();
                        }

                        break;

                    }

                }

                // Reached after every event except ACTION_DOWN, ACTION_MOVE included, so the dots
                // and shade are refreshed even when no flip took place.
                int pageNr = viewFlipper.getDisplayedChild();

                setPagerDots(pageNr);

                // Returning false for the other events lets the view handle them, so the scroll
                // view can still scroll.
                return false;
            }
        });

        // Same swipe rules for the flipper area, without the request to block interception used
        // for the scroll view.
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {


                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        return true;


                    case MotionEvent.ACTION_UP: {


                        float var = event.getX();
                        if (lastX < var) {
                            float scrollLength = var - lastX;
                            Log.i("left to right", String.valueOf(scrollLength));
                            if (viewFlipper.getDisplayedChild() == 0 || scrollLength < 400) {
                                break;
                            }

                            viewFlipper.setInAnimation(getContext(), R.anim.slide_in_left);
                            viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_right);
                            viewFlipper.showPrevious();
                        }


                        if (lastX > var) {
                            float scrollLength = lastX - var;
                            Log.i("right to left", String.valueOf(scrollLength));
                            if (viewFlipper.getDisplayedChild() == 1 || scrollLength < 400) {
                                break;
                            }

                            viewFlipper.setInAnimation(getContext(), R.anim.slide_in_right);
                            viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_left);
                            viewFlipper.showNext();
                        }

                        break;

                    }

                }

                int pageNr = viewFlipper.getDisplayedChild();

                setPagerDots(pageNr);

                return false;
            }
        });
    }

    /**
     * Dims both dots to white at 0.35 alpha, then highlights the one for pageNr; any value other
     * than 0 or 1 leaves both dimmed.
     */
    private void setPagerDots(int pageNr) {


        dot0 = (ImageView) view.findViewById(R.id.dot0);
        dot1 = (ImageView) view.findViewById(R.id.dot1);

        appHelpers.changePngColor(dot0, ContextCompat.getColor(getActivity(), R.color.white), 0.35f);
        appHelpers.changePngColor(dot1, ContextCompat.getColor(getActivity(), R.color.white), 0.35f);

        switch (pageNr) {
            case 0:

                appHelpers.changePngColor(dot0, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                // Page 0 has no scrolled content, so its shade and the activity's icon and label
                // are hidden.
                hideShade();
                ((MyApp) getActivity()).hideIconAndLabel();
                break;
            case 1:
                appHelpers.changePngColor(dot1, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                ((MyApp) getActivity()).displayIconAndLabel(false);
                // stats are built lazily the first time the page is shown
                if (!statsLoaded) {
                    // Runs only while statsLoaded is false; the flag is set right after, so
                    // further swipes and taps on page 1 do not refill the cards.
                    setStatsPage();
                    statsLoaded = true;
                }


                break;
        }

    }

    /**
     * Fills page 0 with the app name and icon and stores the icon view in the activity's appIcon
     * field.
     */
    private void setMainPage() {

        TextView appName = (TextView) view.findViewById(R.id.appName);
        appName.setText(((MyApp) getActivity()).appData.getName());

        ((MyApp) getActivity()).appIcon = (ImageView) view.findViewById(R.id.appIcon);
        ((MyApp) getActivity()).appIcon.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself on the first pre-draw where the icon has a width,
                // and returns true each time so drawing is never cancelled.
                if (((MyApp) getActivity()).appIcon.getWidth() > 0) {
                    ((MyApp) getActivity()).appIcon.getViewTreeObserver().removeOnPreDrawListener(this);
                }

                return true;
            }
        });

        // The URL joins the base address stored in the session with the icon file name, and
        // returnImageURL then adjusts it using that same name.
        String imgURL = String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", getContext()), ((MyApp) getActivity()).appData.getIconImageName());
        imgURL = appHelpers.returnImageURL(imgURL, ((MyApp) getActivity()).appData.getIconImageName());

        // Picasso loads the image in the background and rounds its corners with a factor of 0.25
        // before placing it in the icon view.
        Picasso.with(getContext()).load(imgURL).transform(new RoundedCornersTransform(0.25f)).into(((MyApp) getActivity()).appIcon);


    }

    /**
     * Fills every stats card in turn, each reading its own values from appData.
     */
    private void setStatsPage() {
        fillAppStoreCard();
        fillInstallCard();
        fillLocationCard();
        fillRevenueTotalCard();
        fillEnriesCard();
        fillPushCouponCard();
        fillTopScreenCard();
    }

    /**
     * Maps each of the three store status strings to a label and an icon colour using the same
     * ladder of checks, then wires the publish entry.
     */
    private void fillAppStoreCard() {

        view.findViewById(R.id.publishLayout).setOnClickListener(this);
        ImageView publish = (ImageView) view.findViewById(R.id.publishIcon);
        appHelpers.changePngColor(publish, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

        // status codes: 1 submitted, 2 approved, 3/4 rejected, anything else not published
        ImageView googleIcon = (ImageView) view.findViewById(R.id.androidIcon);
        if (((MyApp) getActivity()).appData.getGoogle_status().equals("2")) {
            ((TextView) view.findViewById(R.id.androidIconLabel)).setText(getResources().getString(R.string.stats_approved));
            appHelpers.changePngColor(googleIcon, ContextCompat.getColor(getActivity(), R.color.stats_green));
        } else if (((MyApp) getActivity()).appData.getGoogle_status().equals("3") || ((MyApp) getActivity()).appData.getGoogle_status().equals("4")) {
            ((TextView) view.findViewById(R.id.androidIconLabel)).setText(getResources().getString(R.string.stats_rejected));
            appHelpers.changePngColor(googleIcon, ContextCompat.getColor(getActivity(), R.color.red));
        } else if (((MyApp) getActivity()).appData.getGoogle_status().equals("1")) {
            ((TextView) view.findViewById(R.id.androidIconLabel)).setText(getResources().getString(R.string.stats_submited));
            appHelpers.changePngColor(googleIcon, ContextCompat.getColor(getActivity(), R.color.talnonorOrange));
        } else {
            ((TextView) view.findViewById(R.id.androidIconLabel)).setText(getResources().getString(R.string.stats_not_published));
            appHelpers.changePngColor(googleIcon, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        }


        ImageView appleIcon = (ImageView) view.findViewById(R.id.iosIcon);
        if (((MyApp) getActivity()).appData.getAppl_status().equals("2")) {
            ((TextView) view.findViewById(R.id.iosIconLabel)).setText(getResources().getString(R.string.stats_approved));
            appHelpers.changePngColor(appleIcon, ContextCompat.getColor(getActivity(), R.color.stats_green));
        } else if (((MyApp) getActivity()).appData.getAppl_status().equals("3") || ((MyApp) getActivity()).appData.getAppl_status().equals("4")) {
            ((TextView) view.findViewById(R.id.iosIconLabel)).setText(getResources().getString(R.string.stats_rejected));
            appHelpers.changePngColor(appleIcon, ContextCompat.getColor(getActivity(), R.color.red));
        } else if (((MyApp) getActivity()).appData.getAppl_status().equals("1")) {
            ((TextView) view.findViewById(R.id.iosIconLabel)).setText(getResources().getString(R.string.stats_submited));
            appHelpers.changePngColor(appleIcon, ContextCompat.getColor(getActivity(), R.color.talnonorOrange));
        } else {
            ((TextView) view.findViewById(R.id.iosIconLabel)).setText(getResources().getString(R.string.stats_not_published));
            appHelpers.changePngColor(appleIcon, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        }

        ImageView amazonIcon = (ImageView) view.findViewById(R.id.amazonIcon);
        if (((MyApp) getActivity()).appData.getAmazon_status().equals("2")) {
            ((TextView) view.findViewById(R.id.amazonIconLabel)).setText(getResources().getString(R.string.stats_approved));
            appHelpers.changePngColor(amazonIcon, ContextCompat.getColor(getActivity(), R.color.stats_green));
        } else if (((MyApp) getActivity()).appData.getAmazon_status().equals("3") || ((MyApp) getActivity()).appData.getAmazon_status().equals("4")) {
            ((TextView) view.findViewById(R.id.amazonIconLabel)).setText(getResources().getString(R.string.stats_rejected));
            appHelpers.changePngColor(amazonIcon, ContextCompat.getColor(getActivity(), R.color.red));
        } else if (((MyApp) getActivity()).appData.getAmazon_status().equals("1")) {
            ((TextView) view.findViewById(R.id.amazonIconLabel)).setText(getResources().getString(R.string.stats_submited));
            appHelpers.changePngColor(amazonIcon, ContextCompat.getColor(getActivity(), R.color.talnonorOrange));
        } else {
            ((TextView) view.findViewById(R.id.amazonIconLabel)).setText(getResources().getString(R.string.stats_not_published));
            appHelpers.changePngColor(amazonIcon, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        }


        ((TextView) view.findViewById(R.id.publishLabel)).setText(getResources().getString(R.string.stats_publish));
        // The publish entry and its separator are hidden together under the "submissionForm"
        // permission.
        adminManager.hideByPermission(view.findViewById(R.id.publishLayout), "submissionForm");
        adminManager.hideByPermission(view.findViewById(R.id.publishHolderSeparator), "submissionForm");
    }

    /**
     * Builds the installs chart by reading an HTML template from assets, putting the chart data
     * from appManager in place of the "##data##" marker, and loading the result into a WebView.
     */
    private void fillInstallCard() {

        WebView webView_installs = (WebView) view.findViewById(R.id.webView_installs);
        webView_installs.setPadding(0, 0, 0, 0);
        // the chart is display-only, swallow all touches
        webView_installs.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Every "##data##" marker in the template is replaced, since String.replace replaces each
        // occurrence.
        String str_line_data = appHelpers.readFromAsset("charts/installs.txt", getContext());
        String data = appManager.getInstallsChartData(((MyApp) getActivity()).appData.getStats_install());
        str_line_data = str_line_data.replace("##data##", data);

        WebSettings webSettings = webView_installs.getSettings();
        // JavaScript is turned on so the template's scripts can draw the chart, and caching is off
        // so each load uses the data just put in.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The assets base URL lets relative references inside the template resolve to files in the
        // app's assets.
        webView_installs.loadDataWithBaseURL("file:///android_asset/", str_line_data, "text/html", "utf-8", null);


        // Below API 21 the loaded chart is hidden and a text message is shown in its place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webView_installs.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.no_data_installs)).setText(getResources().getString(R.string.graph_old_version));
            view.findViewById(R.id.no_data_installs).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the location chart the same way as the installs chart, from its own template and the
     * location statistics.
     */
    private void fillLocationCard() {

        WebView webView_installLocation = (WebView) view.findViewById(R.id.webView_installLocation);
        webView_installLocation.setPadding(0, 0, 0, 0);
        webView_installLocation.setPadding(0, 0, 0, 0);
        webView_installLocation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        String str_line_data = appHelpers.readFromAsset("charts/location.txt", getContext());
        String data = appManager.getLocationChartData(((MyApp) getActivity()).appData.getStats_location());
        str_line_data = str_line_data.replace("##data##", data);

        WebSettings webSettings = webView_installLocation.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView_installLocation.loadDataWithBaseURL("file:///android_asset/", str_line_data, "text/html", "utf-8", null);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webView_installLocation.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.no_data_Locations)).setText(getResources().getString(R.string.graph_old_version));
            view.findViewById(R.id.no_data_Locations).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the revenue total, currency symbol and install count, then hides cards the current
     * user should not see.
     */
    private void fillRevenueTotalCard() {


        ((TextView) view.findViewById(R.id.revenueTotal)).setText(((MyApp) getActivity()).appData.getTotalRevenue());
        ((TextView) view.findViewById(R.id.revenueCurrency)).setText(((MyApp) getActivity()).appData.getSymbol());
        ((TextView) view.findViewById(R.id.installTotal)).setText(((MyApp) getActivity()).appData.getInstalls());

        adminManager.hideByPermission(view.findViewById(R.id.appStoreCard), "showBigMarkets");

        // && binds tighter than ||, so the card is hidden when the permission check returns true,
        // or when the user is neither owner nor client; for example a client who is not the owner
        // passes the second part, and only the permission check decides.
        if (adminManager.hideByPermission("revenueGraph") || !((MyApp) getActivity()).appData.isOwner() && !((MyApp) getActivity()).appData.isClient()) {
            view.findViewById(R.id.revenueCard).setVisibility(View.GONE);
        }

        if (adminManager.hideByPermission("installsCount") || !((MyApp) getActivity()).appData.isOwner() && !((MyApp) getActivity()).appData.isClient()) {
            view.findViewById(R.id.installsCard).setVisibility(View.GONE);
        }
    }

    /**
     * Draws the entries chart only when there are entry statistics; an empty list hides the
     * WebView and shows the no-data text.
     */
    private void fillEnriesCard() {


        WebView webView_entries = (WebView) view.findViewById(R.id.webView_entries);
        webView_entries.setPadding(0, 0, 0, 0);
        webView_entries.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (((MyApp) getActivity()).appData.getStats_entry().size() > 0) {
            webView_entries.setPadding(0, 0, 0, 0);
            String str_line_data = appHelpers.readFromAsset("charts/entries.txt", getContext());
            String data = appManager.getEntriesChartData(((MyApp) getActivity()).appData.getStats_entry());
            str_line_data = str_line_data.replace("##data##", data);


            WebSettings webSettings = webView_entries.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView_entries.loadDataWithBaseURL("file:///android_asset/", str_line_data, "text/html", "utf-8", null);
        } else {
            webView_entries.setVisibility(View.GONE);
            view.findViewById(R.id.no_data_entries).setVisibility(View.VISIBLE);
        }

        // This check runs after the empty-list case, so below API 21 the no-data text is replaced
        // by the old-version message in both cases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webView_entries.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.no_data_entries)).setText(getResources().getString(R.string.graph_old_version));
            view.findViewById(R.id.no_data_entries).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A nonzero reseller id hides the push and coupon cards; otherwise their remaining counts are
     * shown and hideByOwner decides their visibility from the owner flag.
     */
    private void fillPushCouponCard() {

        if (((MyApp) getActivity()).appData.getReseller_id() != 0) {
            view.findViewById(R.id.pushCard).setVisibility(View.GONE);
            view.findViewById(R.id.couponCard).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.pushTotal)).setText(((MyApp) getActivity()).appData.getPushLeft());
            ((TextView) view.findViewById(R.id.couponTotal)).setText(((MyApp) getActivity()).appData.getCouponsLeft());

            adminManager.hideByOwner(view.findViewById(R.id.pushCard), ((MyApp) getActivity()).appData.isOwner());
            adminManager.hideByOwner(view.findViewById(R.id.couponCard), ((MyApp) getActivity()).appData.isOwner());
        }
    }

    /**
     * Draws the top-screens chart from the top-pages statistics; whether it is shown at all
     * depends on the entry statistics list being non-empty.
     */
    private void fillTopScreenCard() {

        WebView webView_topScreen = (WebView) view.findViewById(R.id.webView_topScreen);
        webView_topScreen.setPadding(0, 0, 0, 0);
        webView_topScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (((MyApp) getActivity()).appData.getStats_entry().size() > 0) {
            webView_topScreen.setPadding(0, 0, 0, 0);
            String str_line_data = appHelpers.readFromAsset("charts/topscreen.txt", getContext());
            String data = appManager.getTopScreenChartData(((MyApp) getActivity()).appData.getStats_top_pages());
            str_line_data = str_line_data.replace("##data##", data);


            WebSettings webSettings = webView_topScreen.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView_topScreen.loadDataWithBaseURL("file:///android_asset/", str_line_data, "text/html", "utf-8", null);
        } else {
            webView_topScreen.setVisibility(View.GONE);
            view.findViewById(R.id.no_data_top_screen).setVisibility(View.VISIBLE);
        }

        // As with the other charts, below API 21 the old-version message overrides both the chart
        // and the no-data text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webView_topScreen.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.no_data_top_screen)).setText(getResources().getString(R.string.graph_old_version));
            view.findViewById(R.id.no_data_top_screen).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the shade in only when it is not already fully opaque, so repeated scroll events do
     * not restart the animation.
     */
    @Override
    public void displayShade() {

        if (shade.getAlpha() != 1.0f) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
            shade.startAnimation(anim);
            // Alpha becomes 1 straight away, so a second call during the fade-in is skipped.
            shade.setAlpha(1.0f);
        }
    }

    @Override
    public void hideShade() {

        // Alpha reaches 0 only when the fade-out ends, so a call made during the fade-out starts
        // the animation again.
        if (shade.getAlpha() != 0) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
            shade.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Setting alpha after the animation keeps the shade drawn until the fade-out
                    // has finished.
                    shade.setAlpha(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


        }
    }

    @Override
    public void onPause() {
        // Cleared before the superclass call so the next display of page 1 rebuilds every card
        // with fresh appData values.
        statsLoaded = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // The floating button is shown only when neither permission check returns true; nothing
        // here hides it again.
        if (!adminManager.hideByPermission("userActionsButton") && !adminManager.hideByPermission("users"))
            getActivity().findViewById(R.id.fab).setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * The superclass handles the click first; then each branch matches one view id and either
     * flips the page or opens another fragment, logging an analytics event.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.dot0)
            if (viewFlipper.getDisplayedChild() != 0) {
                appHelpers.analyticsEvent("flip_to_manage", ((MyApp) getActivity()).appData.getAppId(), "User", "Click");
                viewFlipper.setInAnimation(getContext(), R.anim.slide_in_left);
                viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_right);
                viewFlipper.showPrevious();
                setPagerDots(0);
            }


        if (v.getId() == R.id.dot1)
            if (viewFlipper.getDisplayedChild() != 1) {
                appHelpers.analyticsEvent("flip_to_stats", ((MyApp) getActivity()).appData.getAppId(), "User", "Click");
                viewFlipper.setInAnimation(getContext(), R.anim.slide_in_right);
                viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_left);
                viewFlipper.showNext();
                setPagerDots(1);
            }

        // The edit, promote and engage buttons all open EditFragment, told apart only by the
        // "mType" value in the bundle.
        if(v.getId() == R.id.editApp){
            appHelpers.analyticsEvent("click_edit_app", ((MyApp) getActivity()).appData.getAppId(), "User", "Click");
            Bundle pars = new Bundle();
            pars.putString("mType", "edit");
            ((MyApp) getActivity()).openFragment( "EditFragment", true, pars);
        }

        if(v.getId() == R.id.promoteApp){
            appHelpers.analyticsEvent("click_promote_app", ((MyApp) getActivity()).appData.getAppId(), "User", "Click");
            Bundle pars = new Bundle();
            pars.putString("mType", "promote");
            ((MyApp) getActivity()).openFragment( "EditFragment", true, pars);
        }

        if(v.getId() == R.id.engageApp){
            appHelpers.analyticsEvent("click_engage_app", ((MyApp) getActivity()).appData.getAppId(), "User", "Click");
            Bundle pars = new Bundle();
            pars.putString("mType", "engage");
            ((MyApp) getActivity()).openFragment( "EditFragment", true, pars);
        }

        // The publish entry opens SubmissionFragment without arguments.
        if (v.getId() == R.id.publishLayout) {
            appHelpers.analyticsEvent("click_publish_app", ((MyApp) getActivity()).appData.getAppId(), "User", "Click");
            ((MyApp) getActivity()).openFragment("SubmissionFragment", true);

        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {

        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // y of 0 means the stats page is at the top, so the shade is hidden; any other offset
        // shows it.
        if (y == 0) {
            hideShade();
        } else {
            displayShade();
        }
    }

    /**
     * Handles the customer fetch started in onCreate; the null check skips the result if the
     * fragment was detached before it arrived.
     */
    @Override
    public void getResponse(int code, Object result) {
        if (getActivity() != null) {
            ((MyApp) getActivity()).closePB();
            // Code 0 is treated as a failure whose result is the message string shown to the user.
            if (code == 0)
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) result, "error", false);

            // The result is cast to PTCustomerData, turned into a PTCustomer marked as coming from
            // chat, and passed serialized to ChatFragment under "customer_data".
            if (code == GET_CUSTOMER_DATA) {
                PTCustomer selectedCust = customerManager.getCustomer(((PTCustomerData) result).getDetails());
                selectedCust.setFrom_chat(true);
                Bundle pars = new Bundle();
                pars.putSerializable("customer_data", selectedCust);
                ((MyApp) getActivity()).openFragment("ChatFragment", true, pars);
            }
        }
    }

}
