/*
 * Drives the behavior shared by the layout activities such as Layout2 and Layout3: it reads the
 * launch extras, loads business data and theme assets, swaps module fragments in the main area,
 * runs the phone-verification form, and shows push or socket-driven prize cards. setContentView
 * reads biz_id and changeThemeMain reads layoutID, so fillMainBundle must run before them.
 * setContentView must also run before executeFillScreen, because it creates the image loader that
 * theming uses. Navigation state lives in the fragment back stack plus markedIconPosition, which
 * changeFragment pushes and globalGoBack pops to keep the tab highlight in step. Much of the state
 * sits statically on BizInfo.BizProperty and in appHelpers session keys rather than on the
 * instance, and server and socket replies arrive through getResponse and onMessageWebSocket.
 */
package com.jaltaTix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.agimind.widget.SlideHolder;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.ScratchCardObject;
import com.global.LocationService;
import com.global.OnFragmentResultListener;
import com.global.TalnonorApplication;
import com.global.Utils;
import com.global.globalConstants;
import com.lamudi.phonefield.Country;
import com.lamudi.phonefield.PhoneEditText;
import com.models.appManager;
import com.models.chatManager;
import com.models.customerManager;
import com.models.prizeManager;
import com.models.pushManager;
import com.models.shopManager;
import com.talnonor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import devTools.BobileWebSocket;
import devTools.KeyboardUtil;
import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import io.intercom.com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import user.userData;

/**
 * Abstract base that is its own click listener, receives shopManager and customerManager replies
 * through getResponse, and receives socket messages through onMessageWebSocket. Concrete layout
 * activities supply the views whose ids are looked up here. Many lookups are null-checked because
 * a given layout need not contain every themed view.
 */
public abstract class extendLayouts extends AppCompatActivity implements View.OnClickListener, shopManager.OnTaskComplete, customerManager.OnTaskComplete, BobileWebSocket.OnMessage {
    /**
     * Request codes handed to startActivityForResult. PICK_IMAGE and GALLERY_KITKAT_INTENT_CALLED
     * are used by btn_imgBox_Click. onActivityResult in this class looks only at the result code,
     * never at these request codes.
     */
    public static final int PICK_IMAGE = 3;
    public static final int PICK_Camera_IMAGE = 4;
    static final int SET_GREETING = 5;
    /**
     * Checked in getResponse to recognise the reply to the single-request fetch that showRequest
     * starts.
     */
    private static final int GET_SINGLE_REQUEST = 17;
    public final static int GALLERY_KITKAT_INTENT_CALLED = 7;
    public final static int RETURN_FROM_CALENDAR = 8;
    /**
     * Set to true when the image picker or the dialer is launched from this activity.
     */
    public boolean activitySwitchFlag = false;
    /**
     * Set by fillMainBundle when the launch extras contain a fromCreator key. It turns on the
     * back-to-admin bar and stops showValidationForm from opening the form automatically.
     */
    public boolean fromCreator = false;
    /**
     * Launch extras copied by fillMainBundle. frompush and fromchat hold "1" to ask
     * executeFillScreen to route a push or open chat, and the branches that open something reset
     * them to "0". Apart from push_type, any of these can be null when the matching extra is
     * missing.
     */
    public String fromMenu = null, frompush = "0", fromchat = "0", pushID = "0", chat_id = "", push_type = "", push_external_id = "", push_mod_id = "", push_level = "", push_fragment_to_open = "", push_short_message = "", cust_id = "", biz_num_mod = "";
    public final String DATEPICKER_TAG = "datepicker";
    public TextView prevDate = null;
    public ImageView globalCustomerImage = null;
    public TextView globalCustomerName = null;
    public Uri imageUri;
    /**
     * action selects the open_coupon or open_loyalty branch in executeFillScreen. layoutID selects
     * the Layout2 or Layout3 casts and the tab-bar fragment id. apiError receives a text when
     * fillBizData fails.
     */
    public String apiError, layoutID, biz_id, view_type, action, action_id, action_mod_id, action_deal_view;
    /**
     * Shared loading dialog. setContentView, changeFragment and globalGoBack each show a new one
     * into this field, and closePB dismisses only the dialog currently held here.
     */
    public ProgressDialog pd;
    /**
     * onBackPressed reads these together: whenever postLayoutVisible is true, displayPostLayout
     * and parenWebView must both be non-null.
     */
    public WebView parenWebView;
    public RelativeLayout parentLayout;
    public RelativeLayout displayPostLayout;
    /**
     * Request code for the location permission request in startGeoPush, matched again in
     * onRequestPermissionsResult.
     */
    final int MY_PERMISSIONS_ACCESS_LOCATION = 1;
    /**
     * Rebuilt in setContentView and again after a successful code check in validatePhoneCode.
     * fillBizData fills it from the server or from the local database.
     */
    public BizInfo bi;
    public Bitmap cutomersBitmap = null;
    /**
     * True while saveDataLocal's worker thread saves or updates the favorite. While it is set,
     * changeThemeMain loads backgrounds through DisplayLiveImage and the Picasso target path,
     * onBackPressed ignores the back key, and globalGoBack shows an updating toast instead of
     * leaving.
     */
    public boolean installing = false;
    public boolean postLayoutVisible = false;
    /**
     * screenHeight is the display height in pixels, set by changeThemeMain through
     * getScreenHeight.
     */
    public int toolbarHeight, screenHeight, linearLayoutHeight, toolbarHeight_org;
    /**
     * Both fields point to the same launch extras Bundle set in fillMainBundle. executeFillScreen
     * passes b as the arguments of the first module fragment and reads its modID.
     */
    Bundle b;
    Bundle layoutType;
    /**
     * Copies of the openValidationForm flags, kept as fields because the click listeners and
     * afterValidationCode read them after the call has returned. The new-visitor link clears
     * returning.
     */
    boolean returning;
    boolean fromRegistration;
    /**
     * Raw business data returned by appApi.get_biz in fillBizData and handed to bi.fillData.
     */
    ArrayList<HashMap<String, Object>> response;
    /**
     * container_main_validate is the parent that the credentials view was added to: either
     * container_main or the welcome panel when it is visible. Every path that closes the form
     * removes credentials from this same parent.
     */
    RelativeLayout container_main_validate;
    View credentials;
    /**
     * Image loader created in setContentView. changeThemeMain and the scratch-card push thread use
     * it to fetch theme SVGs, backgrounds and card bitmaps.
     */
    myImageLoader themeiml;
    public RelativeLayout themeBackground;
    public SlideHolder mSlideHolder;
    public dbUtils db;
    /**
     * Reused field. Each navigation begins a fresh transaction into fragmentTransaction before
     * adding or replacing, so one transaction is never committed twice.
     */
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    /**
     * Inflated once from admin_popup in setContentView and added to container_main. openPopUp
     * slides it in, and closePopUp slides it out and resets it. openPopUp, openBlackPopup and
     * closePopUp all need it non-null, which holds only when the layout contains container_main.
     */
    public RelativeLayout hiddenPanel;
    KeyboardUtil keyboardUtil;
    private JSONObject responseData = null;
    /**
     * The fade_layout view, whose alpha follows the app-bar collapse set up in
     * setNestedScrollForLayout.
     */
    private LinearLayout fadedView;
    /**
     * container_main. openBlackPopup blurs a snapshot of it behind the popup.
     */
    private ViewGroup root;
    public int workingOnLocal = 0, globalResult = 0;
    final int MY_PERMISSIONS_PHONE = 3;
    /*Indexes for actions related to the chat*/
    final int CHAT_ACTIVITY_ID = 7;
    final int OpeningReasonChat = 0, OpeningReasonPersonalZone = 1, OpeningReasonAddMeeting = 2;
    /**
     * cureMarkedIcon is the tab index to highlight on the next changeFragment. When the incoming
     * modID equals chousenModule, it is replaced by chousenID. After the tab bar is refilled it
     * goes back to -1.
     */
    public int cureMarkedIcon = -1;
    public String chousenModule = "";
    public int chousenID = -1;
    /**
     * History of highlighted tab indexes, stored as strings, with one entry pushed per navigation.
     * globalGoBack re-highlights the second-to-last entry and drops the last. Example: after
     * navigating with indexes 0, 2 and 3 the list is ["0","2","3"]; one back highlights 2 and
     * leaves ["0","2"].
     */
    public ArrayList<String> markedIconPosition = new ArrayList<>();
    /**
     * When false, the next globalGoBack skips restoring the tab highlight. Every globalGoBack that
     * reaches navigation sets it back to true.
     */
    public boolean setMenuButtons = true;
    /**
     * Cleared by showPurchase and set again in onActivityResult whenever a started activity
     * returns.
     */
    public boolean restoreHeader = true;
    /**
     * The overlay-top value of mainLayout's scrolling behavior, read in setContentView.
     */
    public int defaultHeaderOverlay = 0;
    /**
     * True while the credentials form is on screen. globalGoBack does nothing while it is set.
     */
    public boolean credentialsOpen = false;
    private boolean showFloatingButton = true;
    /**
     * popupTopMargin keeps the popup header's own top margin, which openBlackPopup overrides with
     * 30 pixels, so closePopUp can put the original back.
     */
    private int popupTopMargin = 0;
    /**
     * Set to true when the slide-up animation starts and to false when the slide-down ends. While
     * it is true, globalGoBack closes the popup instead of navigating.
     */
    boolean popupOpen = false;
    /**
     * Phase of the credentials form: 1 means enter name and phone, 2 means enter the code that was
     * sent, 3 means the done screen. The verify button and texResend both branch on it.
     */
    int credentialsStep = 1;
    /**
     * phone and customersName are captured at step 1 and written into the local customer row by
     * afterValidationCode. responseValidation holds the code field of the server's code-check
     * reply.
     */
    String phone = "", customersName = "", responseValidation = "";
    /**
     * Falls back to userData.deviceID in afterValidationCode when it is still null.
     */
    String customerID;
    WebSocketClient mWebSocketClient;
    HashMap<String, String> spiFields;
    /**
     * Stopped and released in globalGoBack. That call sits inside a try, because stop can throw.
     */
    public MediaPlayer player;

    public extendLayouts() {
    }

    /**
     * Shows the bottom back-to-admin bar for admins or creator launches. It tints the bar with the
     * appManagerColor session value when one is set, and reveals the admin spacer views that exist
     * in this layout. Tapping the bar logs an analytics event and finishes the activity.
     */
    public void showBackToAdmin() {
        if (BizInfo.BizProperty.get_is_admin() || fromCreator) {
            LinearLayout backToAdminLayout = (LinearLayout) findViewById(R.id.backToAdminLayout);
            String color = appHelpers.getSession("appManagerColor");
            if (!color.isEmpty()) {
                backToAdminLayout.setBackgroundColor(Color.parseColor(color));
            }
            backToAdminLayout.setVisibility(View.VISIBLE);
            // Layout "1" raises main_content by 45dp so the bar does not cover it. layoutID must
            // already be set here, or equals throws.
            if (layoutID.equals("1")) {
                CoordinatorLayout main_content = (CoordinatorLayout) findViewById(R.id.main_content);
                if (main_content != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main_content.getLayoutParams();
                    params.bottomMargin = appHelpers.convertDpToPx(45);
                    main_content.setLayoutParams(params);
                }
            }
            LinearLayout floatingspace = (LinearLayout) findViewById(R.id.floatingspaceAdmin);
            if (floatingspace != null) {
                floatingspace.setVisibility(View.VISIBLE);
            }
            LinearLayout savespace = (LinearLayout) findViewById(R.id.saveButtonSpaceAdmin);
            if (savespace != null) {
                savespace.setVisibility(View.VISIBLE);
            }
            LinearLayout chatspace = (LinearLayout) findViewById(R.id.chatSpaceAdmin);
            if (chatspace != null) {
                chatspace.setVisibility(View.VISIBLE);
            }
            // Creator launches relabel the bar with the continue_registration string.
            if (fromCreator) {
                TextView textView = (TextView) backToAdminLayout.findViewById(R.id.backToAppText);
                textView.setText(getString(R.string.continue_registration));
            }
            backToAdminLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appHelpers.analyticsEvent("continue_registration", biz_id, "User", "Click");
                    // Finishing returns to the caller. For creator launches, fillMainBundle has
                    // already set result code 26.
                    finish();
                }
            });
        }
    }

    /**
     * Inflates the layout, then sets up the screen in a fixed order: keyboard handling (skipped
     * for billing_page), the admin flag from biz_id, either the welcome panel or a loading dialog,
     * the theme backgrounds, the hidden popup panel, and a fresh BizInfo. It relies on
     * fillMainBundle having set biz_id. The dialog it shows stays up until closePB or another
     * dismiss runs.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (layoutResID != R.layout.billing_page) {
            keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
            keyboardUtil.enable();
        }
        // showCredentials is reset to "1" on every screen, so showValidationForm may prompt again.
        // The welcome branch below clears it, because the welcome panel carries its own sign-up
        // buttons.
        appHelpers.setSession("showCredentials", "1");
        // Admin status is recomputed only when biz_id is known; otherwise the static flag keeps
        // its previous value.
        if (!appHelpers.isNullOrEmpty(this.biz_id)) {
            BizInfo.BizProperty.set_is_admin(appManager.isAdmin(this.biz_id));
        }
        // The welcome panel appears only if openWelcome was never written, biz_x is "1" and the
        // user is not an admin. onClick writes openWelcome as "0" on any click routed to this
        // activity, after which later screens take the loading-dialog branch.
        if (appHelpers.getSession("openWelcome").equals("") && appHelpers.getSession("biz_x").equals("1") && !BizInfo.BizProperty.get_is_admin()) {
            appHelpers.setSession("showCredentials", "0");
            loadWelcomeX();
        } else {
            // The dialog is indeterminate and not cancelable, so the user cannot dismiss it.
            pd = ProgressDialog.show(this, "", getResources().getString(R.string.menu_label_26), true, false);
        }
        // Theme backgrounds come from themeUrl/templates/<biz_theme>/, for example
        // new_background.jpg. When the device is online and the live-background flag is "1", the
        // gif variants load instead, and the gif views are the ones made visible.
        if (!appHelpers.getSession("biz_theme").equals("")) {
            myImageLoader iml = new myImageLoader(this);
            String bckgUrl = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), appHelpers.getSession("biz_theme"));
            String bckgUrlGif = String.format("%s/templates/%s/new_background.gif", appHelpers.getSession("themeUrl", this), appHelpers.getSession("biz_theme"));
            String bckgUrlSmallGif = String.format("%s/templates/%s/new_background_small.gif", appHelpers.getSession("themeUrl", this), appHelpers.getSession("biz_theme"));
            if (findViewById(R.id.fullBackground) != null) {
                // The gif view and the still view receive the same URL. Only the visibility
                // settings decide which one is seen.
                if (appHelpers.isOnline(this) && appHelpers.getSession("biz_theme_live_background").equals("1")) {
                    Glide.with(this)
                            .load(bckgUrlGif)
                            .into((GifImageView) findViewById(R.id.fullBackgroundGif));
                    Picasso.with(this)
                            .load(bckgUrlGif)
                            .into((ImageView) findViewById(R.id.fullBackground));
                    findViewById(R.id.fullBackgroundGif).setVisibility(View.VISIBLE);
                    findViewById(R.id.fullBackground).setVisibility(View.INVISIBLE);
                } else {
                    Glide.with(this)
                            .load(bckgUrl)
                            .into((GifImageView) findViewById(R.id.fullBackgroundGif));
                    Picasso.with(this)
                            .load(bckgUrl)
                            .into((ImageView) findViewById(R.id.fullBackground));
                    findViewById(R.id.fullBackgroundGif).setVisibility(View.INVISIBLE);
                    findViewById(R.id.fullBackground).setVisibility(View.VISIBLE);
                }
            }
            // The backdrop views use new_background_small.gif when live, while fullBackground uses
            // the full-size gif. Both fall back to the jpg.
            if (findViewById(R.id.backdrop) != null) {
                if (appHelpers.isOnline(this) && appHelpers.getSession("biz_theme_live_background").equals("1")) {
                    Glide.with(this)
                            .load(bckgUrlSmallGif)
                            .into((GifImageView) findViewById(R.id.backdropGif));
                    Picasso.with(this)
                            .load(bckgUrlSmallGif)
                            .into((ImageView) findViewById(R.id.backdrop));
                    findViewById(R.id.backdropGif).setVisibility(View.VISIBLE);
                    findViewById(R.id.backdrop).setVisibility(View.INVISIBLE);
                } else {
                    Glide.with(this)
                            .load(bckgUrl)
                            .into((GifImageView) findViewById(R.id.backdropGif));
                    Picasso.with(this)
                            .load(bckgUrl)
                            .into((ImageView) findViewById(R.id.backdrop));
                    findViewById(R.id.backdropGif).setVisibility(View.INVISIBLE);
                    findViewById(R.id.backdrop).setVisibility(View.VISIBLE);
                }
            }
        }
        // The null check on hiddenPanel means the popup is inflated and added at most once per
        // activity instance, even if setContentView runs again.
        root = (ViewGroup) findViewById(R.id.container_main);
        if (hiddenPanel == null && root != null) {
            hiddenPanel = (RelativeLayout) getLayoutInflater().inflate(
                    R.layout.admin_popup, root, false);
            hiddenPanel.setVisibility(View.INVISIBLE);
            ImageView popupClose = hiddenPanel.findViewById(R.id.btnClosePopUp);
            popupClose.setOnClickListener(this);
            appHelpers.changePngColor(popupClose, ContextCompat.getColor(this, R.color.adminFormBorder));
            root.addView(hiddenPanel);
        }
        // Fullscreen is cleared unless the isAppetize session flag is "1".
        if (!appHelpers.getSession("isAppetize", this).equals("1")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        themeiml = new myImageLoader(this);
        // A new BizInfo for biz_id is built each time this runs. set_is_active marks the static
        // business property as active.
        bi = new BizInfo(this.biz_id, this);
        BizInfo.BizProperty.set_is_active(true);
        // The cast requires mainLayout's CoordinatorLayout behavior to be an
        // AppBarLayout.ScrollingViewBehavior; any other behavior throws ClassCastException.
        if (findViewById(R.id.mainLayout) != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) findViewById(R.id.mainLayout).getLayoutParams();
            defaultHeaderOverlay = ((AppBarLayout.ScrollingViewBehavior) layoutParams.getBehavior()).getOverlayTop();
        }
        // Creator launches get the back-to-admin bar even when the user is not an admin.
        if (fromCreator) {
            showBackToAdmin();
        }
    }

    /**
     * Copies the launch extras into fields and stores layoutID. The parameter shadows the field,
     * which is why the field is written through this. A launch without extras leaves b null, and
     * the first getString then throws.
     */
    public void fillMainBundle(String layoutID) {
        Intent intent = getIntent();
        b = intent.getExtras();
        layoutType = b;
        this.biz_id = b.getString("biz_id");
        this.view_type = b.getString("ms_view_type");
        this.biz_num_mod = b.getString("biz_num_mod");
        this.fromMenu = b.getString("fromMenu");
        this.frompush = b.getString("frompush");
        this.fromchat = b.getString("fromchat");
        this.pushID = b.getString("pushID");
        this.chat_id = b.getString("chat_id");
        this.cust_id = b.getString("cust_id");
        // push_type alone is defaulted to "", because executeFillScreen calls equals on it. The
        // other push fields stay null when absent.
        this.push_type = b.getString("push_type") == null ? "" : b.getString("push_type");
        this.push_external_id = b.getString("external_id");
        this.push_mod_id = b.getString("mod_id");
        this.push_level = b.getString("level");
        this.push_fragment_to_open = b.getString("fragment_to_open");
        this.push_short_message = b.getString("mesage");
        this.action = b.getString("action");
        this.action_id = b.getString("action_id");
        this.action_mod_id = b.getString("action_mod_id");
        this.action_deal_view = b.getString("action_deal_view");
        // The presence of the key, whatever its value, marks a creator launch. Result code 26 is
        // set up front, so the caller receives it when this activity finishes, unless a later
        // setResult replaces it, as btn_close_click does with 4.
        if (b.getString("fromCreator") != null) {
            setResult(26, null);
            fromCreator = true;
        }
        this.layoutID = layoutID;
    }

    /**
     * Opens the new-customer form at most once per showCredentials cycle. It opens only for an
     * unverified, non-admin, non-creator user while showCredentials is "1", then sets the key to
     * "0", so further calls do nothing until setContentView resets it.
     */
    public void showValidationForm() {
        if (!customerManager.isVerifiedCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id())
                && appHelpers.getSession("showCredentials").equals("1")
                && !BizInfo.BizProperty.get_is_admin()
                && !fromCreator) {
            openValidationForm(false);
            appHelpers.setSession("showCredentials", "0");
        }
    }

    /**
     * Themes the screen and commits the caller's fragment into fragmentLayout. It then adds the
     * module fragment named by view_type to mainLayout with a back-stack entry, and finally
     * dispatches any pending chat, action or push. Commits allow state loss, so they do not throw
     * after the state has been saved. startGeoPush runs at the end even when the module class is
     * missing.
     */
    public void executeFillScreen(Fragment fragment, int fragmentLayout) {
        changeThemeMain();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(fragmentLayout, fragment);
        fragmentTransaction.commitAllowingStateLoss();
        try {
            // A view_type of "Menu" resolves to com.jaltaTix.Menu_Fragment. newInstance needs a
            // public no-argument constructor, and any other failure lands in the generic catch.
            Class<?> c = Class.forName(String.format("com.jaltaTix.%s_Fragment", view_type));
            Fragment frag = (Fragment) c.newInstance();
            setNestedScrollForLayout(view_type);
            String tag = view_type;
            final FrameLayout layoutImgChart = (FrameLayout) findViewById(R.id.layoutImgChart);
            // When payments are accepted, the cart badge is shown with a fixed "1". updateCartIcon
            // writes the real count whenever it runs.
            if (layoutImgChart != null) {
                if (BizInfo.BizProperty.isAccept_payments()) {
                    TextView tv = (TextView) findViewById(R.id.num_txt);
                    tv.setText("1");
                    layoutImgChart.setVisibility(View.VISIBLE);
                }
            }
            frag.setArguments(b);
            fragmentTransaction = fragmentManager.beginTransaction();
            // A modID of "0" names the back-stack entry "Menu", which changeFragment and
            // btn_menu_click pop back to. A missing modID extra makes equals throw, and the
            // generic catch swallows it.
            if (b.getString("modID").equals("0")) {
                tag = "Menu";
            }
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.add(R.id.mainLayout, frag, tag);
            fragmentTransaction.commitAllowingStateLoss();
            // fromchat is cleared before showChat, so running this method again does not reopen
            // chat.
            if (fromchat != null && fromchat.equals("1")) {
                fromchat = "0";
                showChat();
            }
            // A deep-link action takes priority over push routing. Both known actions build the
            // same push-style bundle and differ only in push_type, "2" or "4". Unknown actions do
            // nothing.
            if (this.action != null) {
                Bundle shor_date_bundle = new Bundle();
                switch (this.action) {
                    case "open_coupon":
                        shor_date_bundle.putString("Layout", "push");
                        shor_date_bundle.putString("ms_view_type", this.action_deal_view);
                        shor_date_bundle.putString("modID", this.action_mod_id);
                        shor_date_bundle.putString("ms_level_no", "1");
                        shor_date_bundle.putString("biz_id", this.biz_id);
                        shor_date_bundle.putString("biz_num_mod", this.biz_num_mod);
                        shor_date_bundle.putString("md_parent", this.action_id);
                        shor_date_bundle.putString("biz_mod_mod_name", this.action);
                        shor_date_bundle.putString("push_type", "2");
                        shor_date_bundle.putString("fromMenu", "1");
                        shor_date_bundle.putString("frompush", "1");
                        changeFragment(shor_date_bundle);
                        break;
                    case "open_loyalty":
                        shor_date_bundle.putString("Layout", "push");
                        shor_date_bundle.putString("ms_view_type", this.action_deal_view);
                        shor_date_bundle.putString("modID", this.action_mod_id);
                        shor_date_bundle.putString("ms_level_no", "1");
                        shor_date_bundle.putString("biz_id", this.biz_id);
                        shor_date_bundle.putString("biz_num_mod", this.biz_num_mod);
                        shor_date_bundle.putString("md_parent", this.action_id);
                        shor_date_bundle.putString("biz_mod_mod_name", this.action);
                        shor_date_bundle.putString("push_type", "4");
                        shor_date_bundle.putString("fromMenu", "1");
                        shor_date_bundle.putString("frompush", "1");
                        changeFragment(shor_date_bundle);
                        break;
                    default:
                }
            } else if (frompush != null && frompush.equals("1")) {
                if (push_type.equals("6") || push_type.equals("7")) {
                    frompush = "0";
                    showGreetings();
                } else {
                    if (push_type.equals("8")) {
                        frompush = "0";
                        showRequest();
                    } else {
                        if (push_type.equals("-1") || push_type.equals("10")) {
                            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), push_short_message, "error", false);
                        } else {
                            if (push_type.equals("13")) {
                                Utils u = new Utils(this);
                                u.openModule(BizInfo.BizProperty.get_biz_module_with_id("31"), "0");
                                appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), push_short_message, "error", false);
                            } else if (push_type.equals("11")) {
                                // push_external_id must be numeric here. A NumberFormatException
                                // is caught by the generic catch, and no card is shown.
                                prizeManager.showPointsCard((RelativeLayout) findViewById(R.id.prizeBobileX), Integer.parseInt(push_external_id), false, "");
                            } else if (push_type.equals("12")) {
                                // The scratch card is fetched and its back image decoded on a
                                // worker thread, then shown through runOnUiThread. A JSON error
                                // leaves no card on screen.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String res = new apiClass(extendLayouts.this).getServerData("user_api", "getCustomerScratchCard", String.format("cscard_id=%s", push_external_id));
                                        try {
                                            JSONObject json = new JSONObject(res);
                                            final ScratchCardObject card = prizeManager.getCardFromJson(json.getJSONObject("data"));
                                            // The back bitmap is requested at 654x490 pixels and
                                            // cached under bizImages/temp.
                                            card.setUsersBitmap(themeiml.getBitmapUrlOrFile(card.getBack_data(), "bizImages/temp", 654, 490));
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    prizeManager.showScratchCard((RelativeLayout) findViewById(R.id.prizeBobileX), card, false);
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                // all others pushes not shop/pastpoint
                                if (!push_mod_id.equals("0")) {
                                    frompush = "0";
                                    showPush();
                                }
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            closePB();
            appHelpers.installDialog(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after routing on every path, including the two catches above.
        startGeoPush();
    }

    /**
     * Returns 1 when business data was loaded and 0 otherwise. Online, it fetches get_biz on the
     * calling thread and fills bi. Offline, it falls back to the local database only for a
     * business in favorites ("1"), after reporting stats. Any exception clears installing, stores
     * the communication error text in apiError and returns 0.
     */
    public int fillBizData() {
        try {
            if (appHelpers.isOnline(this)) {
                response = appApi.get_biz(biz_id, this);
                bi.fillData(response, this);
                return 1;
            } else {
                if (BizInfo.BizProperty.get_in_favorites().equals("1")) {
                    appApi.set_stats(biz_id, this);
                    bi.fillDataDB(biz_id, this);
                    return 1;
                } else {
                    appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    return 0;
                }
            }
        } catch (Exception e) {
            installing = false;
            apiError = getResources().getString(R.string.comunication_error);
            return 0;
        }
    }

    /**
     * On a worker thread, decides whether the business must be saved locally: on first run, or
     * when the server reports that a favorite needs updating. It then either saves a new favorite
     * and registers it, or updates the existing one and marks it updated, and clears firstRun.
     * installing stays true for that whole span.
     */
    public void saveDataLocal(final int bizId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String is_upadated = "0";
                // The update check needs both a favorite and a connection. Any error leaves
                // is_upadated as "0", so an existing install is not refreshed.
                if (BizInfo.BizProperty.get_in_favorites().equals("1") && appHelpers.isOnline(extendLayouts.this)) {
                    try {
                        is_upadated = appApi.get_need_update(String.valueOf(bizId), userData.getDeviceId(), extendLayouts.this);
                    } catch (Exception ignored) {
                    }
                }
                if (appHelpers.getSession("firstRun").equals("1") || is_upadated.equals("1")) {
                    installing = true;
                    // A first run also resets the stored category and subcategory to "0".
                    if (appHelpers.getSession("firstRun").equals("1")) {
                        appHelpers.setSession("CAT_ID", "0", extendLayouts.this);
                        appHelpers.setSession("SUB_CAT_ID", "0", extendLayouts.this);
                    }
                    BizInfo info = new BizInfo(String.valueOf(bizId), extendLayouts.this);
                    // The static business id is switched to bizId before saving, so the save or
                    // update acts on this business.
                    BizInfo.BizProperty.bizGeneralInfoData.setBiz_id(String.valueOf(bizId));
                    try {
                        if (BizInfo.BizProperty.get_in_favorites().equals("0")) {
                            info.saveFavorite(extendLayouts.this, true);
                            appApi.set_favorites(String.valueOf(bizId), extendLayouts.this);
                        } else {
                            info.updateFavorite(extendLayouts.this, true);
                            appApi.set_is_updated(String.valueOf(bizId), userData.getDeviceId(),
                                    extendLayouts.this);
                        }
                        // firstRun is cleared only when the save or update did not throw, so a
                        // failed first run is retried next time.
                        appHelpers.setSession("firstRun", "0");
                    } catch (Exception e) {
                    }
                    // installing is cleared even when saving failed, because the empty catch
                    // swallows the error.
                    installing = false;
                }
            }
        }).start();
    }

    /**
     * Dismisses the loading dialog if it is showing. A dismiss after its window is gone throws;
     * the message, when present, is logged rather than propagated.
     */
    public void closePB() {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
    }

    /**
     * Shows a new dialog only when an earlier one exists and is not showing. If pd was never
     * created, nothing appears.
     */
    public void showPB(String mess) {
        try {
            if (pd != null && !pd.isShowing()) {
                pd = ProgressDialog.show(this, "", mess, true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the welcome panel and, when biz_partial_data holds the business JSON, styles it from
     * the biz_theme_color1 to biz_theme_color5, biz_short_name and biz_logo fields, and wires its
     * three buttons to onClick. A missing key or a bad color string aborts the rest of the
     * styling, leaving the panel partly styled and possibly unwired.
     */
    private void loadWelcomeX() {
        findViewById(R.id.welcomeBobileX).setVisibility(View.VISIBLE);
        // Without partial data the panel is made visible, but it stays unstyled and its buttons
        // are not wired.
        if (!appHelpers.getSession("biz_partial_data").isEmpty()) {
            try {
                JSONObject json = new JSONObject(appHelpers.getSession("biz_partial_data"));
                if (!appHelpers.getSession("biz_theme").equals("")) {
                    String bckgUrl = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), appHelpers.getSession("biz_theme"));
                    String bckgUrlGif = String.format("%s/templates/%s/new_background.gif", appHelpers.getSession("themeUrl", this), appHelpers.getSession("biz_theme"));
                    // Live backgrounds load the full gif into img_splashGif; otherwise the jpg
                    // goes into img_splash. Whichever view is loaded is the one made visible.
                    if (appHelpers.isOnline(this) && appHelpers.getSession("biz_theme_live_background").equals("1")) {
                        if (findViewById(R.id.img_splashGif) != null) {
                            Glide.with(this)
                                    .load(bckgUrlGif)
                                    .into((ImageView) findViewById(R.id.img_splashGif));
                            findViewById(R.id.img_splash).setVisibility(View.GONE);
                            findViewById(R.id.img_splashGif).setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (findViewById(R.id.img_splash) != null) {
                            Picasso.with(this)
                                    .load(bckgUrl)
                                    .into((ImageView) findViewById(R.id.img_splash));
                            findViewById(R.id.img_splashGif).setVisibility(View.GONE);
                            findViewById(R.id.img_splash).setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Open Welcome X Panel
                View backdrop = findViewById(R.id.gradientViewWelcome);
                if (backdrop != null) {
                    // The gradient runs from transparent (0) at the top to theme color 1 at the
                    // bottom, so the image fades into the panel background color set just below.
                    GradientDrawable gd = new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, Color.parseColor(json.getString("biz_theme_color1"))});
                    gd.setCornerRadius(0f);
                    appHelpers.setBackgroundDrawableToObject(backdrop, gd);
                }
                findViewById(R.id.welcomeBackground).setBackgroundColor(Color.parseColor(json.getString("biz_theme_color1")));
                ((TextView) findViewById(R.id.welcomeHeader)).setTextColor(Color.parseColor(json.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeAppName)).setTextColor(Color.parseColor(json.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeText1)).setTextColor(Color.parseColor(json.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeText2)).setTextColor(Color.parseColor(json.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeAlreadyMember)).setTextColor(Color.parseColor(json.getString("biz_theme_color3")));
                ((TextView) findViewById(R.id.welcomeNoText1)).setTextColor(appHelpers.transColor(json.getString("biz_theme_color2")));
                ((TextView) findViewById(R.id.welcomeNoText2)).setTextColor(Color.parseColor(json.getString("biz_theme_color3")));
                TextView btnOk = (TextView) findViewById(R.id.btn_ok_register);
                // The button text color comes from appHelpers.headerColor over colors 1 and 2. The
                // fill and its 1px stroke both use color 5, and the cast requires the button
                // background to be a GradientDrawable.
                btnOk.setTextColor(Color.parseColor(appHelpers.headerColor(json.getString("biz_theme_color1"), false, json.getString("biz_theme_color1"), json.getString("biz_theme_color2"))));
                GradientDrawable gd = (GradientDrawable) btnOk.getBackground();
                gd.setColor(Color.parseColor(json.getString("biz_theme_color5")));
                gd.setStroke(1, Color.parseColor(json.getString("biz_theme_color5")));
                findViewById(R.id.welcomeScroll).setVisibility(View.VISIBLE);
                btnOk.setOnClickListener(this);
                findViewById(R.id.welcomeAlreadyMember).setOnClickListener(this);
                findViewById(R.id.welcomeNoText2).setOnClickListener(this);
                ((TextView) findViewById(R.id.welcomeAppName)).setText(json.getString("biz_short_name"));
                Picasso.with(this)
                        .load(json.getString("biz_logo"))
                        .into((ImageView) findViewById(R.id.imageMainLogo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the BizInfo theme colors and assets to whichever themed views this layout contains,
     * then calls fillThemeMain. Icons are SVGs fetched from themeUrl/templates/<theme name>/ and
     * stored under theme/<theme name>, so both directories are created first. Background URLs use
     * the origin theme name, while the storage folder uses the current theme name.
     */
    public void changeThemeMain() {
        final String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();
        final String themeNameOrigin = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();
        themeiml.createDataDir("theme");
        themeiml.createDataDir(String.format("theme/%s", themeName));
        mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
        if (mSlideHolder != null) {
            mSlideHolder.setAllowInterceptTouch(false);
            mSlideHolder.setSpeed(4);
        }
        themeBackground = (RelativeLayout) findViewById(R.id.container_main);
        // The container gets theme color 1 only when a background type is set on the theme.
        if (BizInfo.BizProperty.themeObject.getBiz_theme_bckg_type() != null) {
            if (themeBackground != null) {
                themeBackground.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            }
        }
        screenHeight = getScreenHeight(this);

        LinearLayout floatingButton = (LinearLayout) findViewById(R.id.floatingButtonColor);
        if (floatingButton != null) {
            GradientDrawable cicleLayout = (GradientDrawable) floatingButton.getBackground();
            cicleLayout.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
        }
        // Layout "1" must contain floatingspace, because this lookup is not null-checked.
        if (this.layoutID.equals("1")) {
            LinearLayout floatinspace = (LinearLayout) findViewById(R.id.floatingspace);
            floatinspace.setVisibility(View.VISIBLE);
        }

        // The coupon bar's claim and pay buttons share a color-5 fill and stroke, with text
        // colored by headerColor over color 1. Both casts require GradientDrawable backgrounds.
        RelativeLayout cuponCodeLayout = (RelativeLayout) findViewById(R.id.cuponCodeLayout);
        if (cuponCodeLayout != null) {
            cuponCodeLayout.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            ((TextView) findViewById(R.id.cuponCodeLabel)).setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            ((TextView) findViewById(R.id.cuponCodeNumber)).setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView btnClaim = (TextView) findViewById(R.id.unclaimBtn);
            btnClaim.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            GradientDrawable gd = (GradientDrawable) btnClaim.getBackground();
            gd.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            gd.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            btnClaim.setText(getResources().getString(R.string.menu_label_113));

            TextView btnRedeem = (TextView) findViewById(R.id.purchaseBtn);
            btnRedeem.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            gd = (GradientDrawable) btnRedeem.getBackground();
            gd.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            gd.setStroke(1, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
            btnRedeem.setText(getResources().getString(R.string.pay_now));

            LinearLayout cuponCut = (LinearLayout) findViewById(R.id.cuponCut);
            gd = (GradientDrawable) cuponCut.getBackground();
            // A 3px stroke in color 2, with 25px dashes and 25px gaps, draws the coupon cut line.
            gd.setStroke(3, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 25, 25);
            // Claim forwards to the fragment tagged "Coupons_Info", which must be present when the
            // button is tapped.
            btnClaim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Coupons_Info_Fragment frag = ((Coupons_Info_Fragment) getSupportFragmentManager().findFragmentByTag("Coupons_Info"));
                    frag.btn_claim(v);
                }
            });
        }
        // The chat input bar uses color 4 as its background and color 2 for text. The input border
        // uses a transparent form of color 2, and the send icon is tinted with color 3 at 24x24.
        LinearLayout messagetype = (LinearLayout) findViewById(R.id.messagetype);
        if (messagetype != null) {
            messagetype.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            EditText textbox = (EditText) findViewById(R.id.textBox);
            textbox.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            GradientDrawable gd = (GradientDrawable) textbox.getBackground();
            gd.setStroke(1, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            ImageView btnSend = (ImageView) findViewById(R.id.bt_send);
            themeiml.DisplaySVG(String.format("%s/templates/%s/send.svg", appHelpers.getSession("themeUrl", this), themeName),
                    "send.svg", btnSend, String.format("theme/%s", themeName),
                    BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 24, 24);
            // Send asks the fragment tagged "Chat" to send, so that fragment must be present. It
            // then hides the keyboard.
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Chat_Fragment frag = ((Chat_Fragment) getSupportFragmentManager().findFragmentByTag("Chat"));
                    frag.btn_send_chat();
                    appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
                }
            });
        }
        final ImageView backdrop = (ImageView) findViewById(R.id.backdrop);
        final GifImageView backdropGif = (GifImageView) findViewById(R.id.backdropGif);
        final ImageView fullBackground = (ImageView) findViewById(R.id.fullBackground);
        final GifImageView fullBackgroundGif = (GifImageView) findViewById(R.id.fullBackgroundGif);
        final View backdropView = findViewById(R.id.gradientView);
        final View gradientShade = findViewById(R.id.gradientShade);
        // Same transparent-to-color-1 fade as the welcome panel, applied to the header gradient
        // view.
        if (backdropView != null) {
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())});
            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(backdropView, gd);
        }
        // The shade runs from black at the top to transparent at the bottom.
        if (gradientShade != null) {
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.BLACK, 0});
            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientShade, gd);
        }
        // While installing, backgrounds go through DisplayLiveImage, which takes no folder
        // argument. Otherwise they go through DisplayImage with the theme/<name> folder. Both
        // paths request 320x568, and the gif view always goes through Glide.
        if (installing) {
            if (backdrop != null) {
                String bckgUrl = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), themeNameOrigin);
                String bckgUrlSmall = String.format("%s/templates/%s/new_background_small.gif", appHelpers.getSession("themeUrl", this), themeNameOrigin);
                if (appHelpers.isOnline(this) && appHelpers.getSession("biz_theme_live_background").equals("1")) {
                    Glide.with(this)
                            .load(bckgUrlSmall)
                            .into(backdropGif);
                    themeiml.DisplayLiveImage(bckgUrlSmall, this, backdrop, 320, 568);
                } else {
                    Glide.with(this)
                            .load(bckgUrl)
                            .into(backdropGif);
                    themeiml.DisplayLiveImage(bckgUrl, this, backdrop, 320, 568);
                }
            }
            if (fullBackground != null) {
                String bckgUrl = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), themeNameOrigin);
                String bckgUrlSmallGif = String.format("%s/templates/%s/new_background.gif", appHelpers.getSession("themeUrl", this), themeNameOrigin);
                if (appHelpers.isOnline(this) && appHelpers.getSession("biz_theme_live_background").equals("1")) {
                    themeiml.DisplayLiveImage(bckgUrlSmallGif, this, fullBackground, 320, 568);
                    Glide.with(this)
                            .load(bckgUrlSmallGif)
                            .into(fullBackgroundGif);
                } else {
                    themeiml.DisplayLiveImage(bckgUrl, this, fullBackground, 320, 568);
                    Glide.with(this)
                            .load(bckgUrl)
                            .into(fullBackgroundGif);
                }
            }
        } else {
            if (backdrop != null) {
                String bckgUrl = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), themeNameOrigin);
                String bckgUrlSmall = String.format("%s/templates/%s/new_background_small.gif", appHelpers.getSession("themeUrl", this), themeNameOrigin);
                if (appHelpers.isOnline(this) && appHelpers.getSession("biz_theme_live_background").equals("1")) {
                    Glide.with(this)
                            .load(bckgUrlSmall)
                            .into(backdropGif);
                    themeiml.DisplayImage(bckgUrlSmall, this, backdrop, String.format("theme/%s", themeName), 320, 568);
                } else {
                    Glide.with(this)
                            .load(bckgUrl)
                            .into(backdropGif);
                    themeiml.DisplayImage(bckgUrl, this, backdrop, String.format("theme/%s", themeName), 320, 568);
                }
            }
            if (fullBackground != null) {
                String bckgUrl = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), themeNameOrigin);
                String bckgUrlSmallGif = String.format("%s/templates/%s/new_background.gif", appHelpers.getSession("themeUrl", this), themeNameOrigin);
                if (appHelpers.isOnline(this) && appHelpers.getSession("biz_theme_live_background").equals("1")) {
                    themeiml.DisplayImage(bckgUrlSmallGif, this, fullBackground, String.format("theme/%s", themeName), 320, 568);
                    Glide.with(this)
                            .load(bckgUrlSmallGif)
                            .into(fullBackgroundGif);
                } else {
                    themeiml.DisplayImage(bckgUrl, this, fullBackground, String.format("theme/%s", themeName), 320, 568);
                    Glide.with(this)
                            .load(bckgUrl)
                            .into(fullBackgroundGif);
                }
            }
        }
        CollapsingToolbarLayout collapsingToolbar =
                findViewById(R.id.collapsing_toolbar);
        if (collapsingToolbar != null) {
            // The status-bar scrim is theme color 3 darkened by appHelpers.darkerColor with factor
            // 0.9.
            collapsingToolbar.setStatusBarScrimColor(appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), 0.9F));
        }
        LinearLayout fadeLayout = (LinearLayout) findViewById(R.id.fade_layout);
        if (fadeLayout != null) {
            fadeLayout.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }
        RelativeLayout shopSearchLayout = (RelativeLayout) findViewById(R.id.shopSearchLayout);
        ImageView navCart = (ImageView) findViewById(R.id.imgButtonChart);
        ImageView navSett = (ImageView) findViewById(R.id.imgButtonSettings);
        ImageView navAttach = (ImageView) findViewById(R.id.imgButtonAttach);
        ImageView navSearch = (ImageView) findViewById(R.id.imgButtonSearch);
        //Search
        RelativeLayout searchWrapper = (RelativeLayout) findViewById(R.id.searchWrapper);
        ImageView navList = (ImageView) findViewById(R.id.imgButtonList);
        ImageView navBack = (ImageView) findViewById(R.id.imgButtonBack);
        ImageView navClose = (ImageView) findViewById(R.id.imgButtonClose);
        //search fragment
        ImageView backSearch = (ImageView) findViewById(R.id.imgButtonSearchBack);
        ImageView clearSearch = (ImageView) findViewById(R.id.imgButtonSearchClear);
        EditText editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        // Each navigation icon is fetched only if its view exists in this layout. Each is tinted
        // with headerColor over color 1 and drawn at 16x16.
        if (backSearch != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/left.svg", appHelpers.getSession("themeUrl", this), themeName),
                    "left.svg", backSearch, String.format("theme/%s", themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (clearSearch != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/close.svg", appHelpers.getSession("themeUrl", this), themeName),
                    "close.svg", clearSearch, String.format("theme/%s", themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        // Search text uses color 1 and the hint a transparent form of it. The field's underline is
        // hidden by a transparent SRC_IN filter.
        if (editTextSearch != null) {
            editTextSearch.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            editTextSearch.setHint(getResources().getString(R.string.menu_label_303));
            editTextSearch.setHintTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            editTextSearch.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
        }

        if (searchWrapper != null) {
            searchWrapper.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }
        if (navCart != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/cart.svg", appHelpers.getSession("themeUrl", this), themeName),
                    "cart.svg", navCart, String.format("theme/%s", themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (navSett != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/settings.svg", appHelpers.getSession("themeUrl", this), themeName),
                    "settings.svg", navSett, String.format("theme/%s", themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (navAttach != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/attach.svg", appHelpers.getSession("themeUrl", this), themeName),
                    "attach.svg", navAttach, String.format("theme/%s", themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }

        if (navSearch != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/search.svg", appHelpers.getSession("themeUrl", this), themeName),
                    "search.svg", navSearch, String.format("theme/%s", themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (navList != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/list.svg", appHelpers.getSession("themeUrl", this), themeName),
                    "list.svg", navList, String.format("theme/%s", themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (navBack != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/left.svg", appHelpers.getSession("themeUrl", this), themeName),
                    "left.svg", navBack, String.format("theme/%s", themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (navClose != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/close.svg", appHelpers.getSession("themeUrl", this), themeName),
                    "close.svg", navClose, String.format("theme/%s", themeName),
                    appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }

        LinearLayout seperator = findViewById(R.id.seperator);
        if (seperator != null) {
            seperator.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        }
        TextView okButton = (TextView) findViewById(R.id.btn_ok);
        if (okButton != null) {
            // The background is reset to rounded_transparent first, so the GradientDrawable
            // recolored below is that drawable and the button gets color 3.
            okButton.setBackgroundResource(R.drawable.rounded_transparent);
            GradientDrawable gd = (GradientDrawable) okButton.getBackground();
            gd.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            okButton.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        }
        // The side-menu background is the magicmenu gif when the theme's live-magic flag is on and
        // the device is online; otherwise it is the jpg. The gif view is made visible only in the
        // gif case.
        final RelativeLayout magicSlideHolder = (RelativeLayout) findViewById(R.id.magicSlideHolder);
        if (magicSlideHolder != null) {
            if (installing) {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Drawable drawable = new BitmapDrawable(bitmap);
                        magicSlideHolder.setBackground(drawable);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                if (BizInfo.BizProperty.themeObject.isBiz_theme_live_magic() && appHelpers.isOnline(this)) {
                    Glide.with(this)
                            .load(String.format("%s/templates/%s/magicmenu_background.gif", appHelpers.getSession("themeUrl", this), themeNameOrigin))
                            .into((GifImageView) findViewById(R.id.magicSlideHolderGif));
                    findViewById(R.id.magicSlideHolderGif).setVisibility(View.VISIBLE);
                } else {
                    Picasso.with(this)
                            .load(String.format("%s/templates/%s/magicmenu_background.jpg", appHelpers.getSession("themeUrl", this), themeNameOrigin))
                            .into(target);
                    // While installing, the jpg arrives through a Picasso Target. Picasso holds
                    // targets weakly, so storing it as the view's tag keeps it alive until the
                    // bitmap is delivered.
                    magicSlideHolder.setTag(target);
                    findViewById(R.id.magicSlideHolderGif).setVisibility(View.INVISIBLE);
                }
            } else {
                if (BizInfo.BizProperty.themeObject.isBiz_theme_live_magic() && appHelpers.isOnline(this)) {
                    Glide.with(this)
                            .load(String.format("%s/templates/%s/magicmenu_background.gif", appHelpers.getSession("themeUrl", this), themeNameOrigin))
                            .into((GifImageView) findViewById(R.id.magicSlideHolderGif));
                    findViewById(R.id.magicSlideHolderGif).setVisibility(View.VISIBLE);
                } else {
                    themeiml.DisplayImage(String.format("%s/templates/%s/magicmenu_background.jpg", appHelpers.getSession("themeUrl", this), themeNameOrigin),
                            this, magicSlideHolder, String.format("theme/%s", themeName), 320, 568);
                    findViewById(R.id.magicSlideHolderGif).setVisibility(View.INVISIBLE);
                }
            }
        }
        fillThemeMain();
    }

    @SuppressWarnings("deprecation")
    private int getScreenHeight(Context c) {
        int screenHeight = 0;
        Point size = new Point();
        WindowManager w = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE));

        if (Build.VERSION.SDK_INT >= 13) {
            w.getDefaultDisplay().getSize(size);
            screenHeight = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            screenHeight = d.getHeight();
        }
        return screenHeight;
    }

    /**
     * Colors the About Us header with headerColor over theme color 1, when the view exists.
     */
    private void fillThemeMain() {
        TextView aboutUs = (TextView) findViewById(R.id.textAboutUsHeader);
        if (aboutUs != null) {
            aboutUs.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        }
    }

    /**
     * Hides the soft keyboard, using the tapped view's window token.
     */
    public void screen_Click(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        appHelpers.closeKeyboard(imm, view.getWindowToken());
    }

    /**
     * Remembers the tapped ImageView in globalCustomerImage. For non-admins it opens an image
     * picker: ACTION_GET_CONTENT with PICK_IMAGE before KitKat, and ACTION_OPEN_DOCUMENT with
     * GALLERY_KITKAT_INTENT_CALLED from KitKat on. Admins get no picker, though the view is still
     * remembered.
     */
    public void btn_imgBox_Click(View view) {
        globalCustomerImage = (ImageView) view;
        activitySwitchFlag = true;
        if (!BizInfo.BizProperty.get_is_admin()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_IMAGE);
            } else {
                Intent takeFromGallery = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                takeFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
                takeFromGallery.setType("image/*");
                startActivityForResult(takeFromGallery, GALLERY_KITKAT_INTENT_CALLED);
            }
        }
    }

    /**
     * Admin only. Starts an email compose intent addressed to the view's tag, with a fixed subject
     * and an empty body. If no app handles it, an error message is shown instead.
     */
    public void btn_email_Customer_Click(View view) {
        if (BizInfo.BizProperty.get_is_admin()) {
            Object tag = view.getTag();
            if (tag != null) {
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{
                                    tag.toString()
                            });
                    i.putExtra(Intent.EXTRA_SUBJECT, "App Contact Us");
                    i.setType("plain/text");
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    appHelpers.mess(
                            this,
                            (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.menu_label_30), "error");
                }
            }
        }
    }

    /**
     * Admin only. The view's tag becomes a tel: URI opened with ACTION_VIEW. A missing handler
     * shows an error message, and in that case activitySwitchFlag is not set.
     */
    public void btn_phone_Customer_Click(View view) {
        Object tag = view.getTag();
        if (tag != null && BizInfo.BizProperty.get_is_admin()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format("tel:%s", tag.toString())));
                startActivity(intent);
                activitySwitchFlag = true;
            } catch (ActivityNotFoundException ex) {
                appHelpers.mess(
                        this,
                        (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.menu_label_39), "error");
            }
        }
    }

    /**
     * Finishes with result code 4. onActivityResult in this class refreshes the cart badge when it
     * receives that code.
     */
    public void btn_close_click(View view) {
        setResult(4, null);
        finish();
    }

    /**
     * Makes the app bar transparent and ties fade_layout's alpha to how far the bar has collapsed.
     */
    public void setNestedScrollForLayout(String view_Type) {
        AppBarLayout abl = (AppBarLayout) findViewById(R.id.appbar);
        if (abl != null) {
            abl.setBackgroundColor(Color.TRANSPARENT);
            fadedView = (LinearLayout) findViewById(R.id.fade_layout);
            abl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    // Alpha equals the absolute offset divided by the total scroll range. Example:
                    // a range of 300 and an offset of -150 give 0.5; fully collapsed gives 1.
                    float percentage = (float) Math.abs(i) / appBarLayout.getTotalScrollRange();
                    fadedView.setAlpha(percentage);
                }
            });
        }
    }

    /**
     * Shorthand: adds to the back stack, with no custom animation and no forcing.
     */
    @SuppressLint("CommitTransaction")
    public void changeFragment(Bundle bundle) {
        changeFragment(bundle, true, 0, 0, false);
    }

    /**
     * Same as the full form, with no animation and no forcing.
     */
    public void changeFragment(Bundle bundle, boolean addToBackstack) {
        changeFragment(bundle, addToBackstack, 0, 0, false);
    }

    /**
     * Same as the full form, with no animation.
     */
    public void changeFragment(Bundle bundle, boolean addToBackstack, boolean force) {
        changeFragment(bundle, addToBackstack, 0, 0, force);
    }

    /**
     * Navigates the main area to the fragment described by bundle. If modID is "0" and a Menu
     * fragment exists, it pops back to the Menu entry and resets the tab history. Otherwise the
     * tag comes from ms_view_type: an already visible fragment with that tag ends the call unless
     * force is true, the tab highlight is updated, and the fragment is created by name and either
     * popped back to or put into mainLayout.
     */
    @SuppressLint("CommitTransaction")
    public void changeFragment(Bundle bundle, boolean addToBackstack, int animIn, int animOut, boolean force) {
        // The side menus of layouts "2" and "3" are closed before navigating. Those layoutIDs
        // require this activity to be Layout2 or Layout3, or the cast throws.
        if (this.layoutID.equals("2")) {
            ((Layout2) this).closeMenu();
        }
        if (this.layoutID.equals("3")) {
            ((Layout3) this).closeMenu();
        }
        Fragment menuF = getSupportFragmentManager().findFragmentByTag("Menu");
        String modID = "";
        FragmentManager fm = getSupportFragmentManager();
        // A missing modID is treated as "", which never matches the menu case.
        if (bundle.getString("modID") == null) {
            modID = "";
        } else {
            modID = bundle.getString("modID");
        }
        // Returning to the menu keeps only the current highlight: markedIconPosition is cleared
        // and then holds just cureMarkedIcon. A later back therefore has no earlier tab to
        // restore.
        if (menuF != null && modID.equals("0")) {
            getSupportFragmentManager().popBackStack("Menu", 0);
            setNestedScrollForLayout("Menu");
            markedIconPosition.clear();
            markedIconPosition.add(String.valueOf(cureMarkedIcon));
            switch (this.layoutID) {
                case "1":
                    TabBarButtons1 menuF1 = (TabBarButtons1) fm.findFragmentById(R.id.menuLayout);
                    if (menuF1 != null) {
                        menuF1.fillButtons1(cureMarkedIcon);
                    }
                    break;
                case "2":
                    TabBarButtons2 menuF2 = (TabBarButtons2) fm.findFragmentById(R.id.menuLayout2);
                    if (menuF2 != null) {
                        menuF2.fillButtons2(cureMarkedIcon);
                    }
                    break;
                case "3":
                    TabBarButtons3 menuF3 = (TabBarButtons3) fm.findFragmentById(R.id.menuLayout3);
                    if (menuF3 != null) {
                        menuF3.fillButtons3(cureMarkedIcon);
                    }
                    break;
            }
        } else {
            String tag = bundle.getString("ms_view_type");

            // MenuGrid shares the "Menu" tag, so either menu style is found under the same name. A
            // missing ms_view_type throws on equals.
            if (tag.equals("Menu") || tag.equals("MenuGrid")) {
                tag = "Menu";
            }
            fragmentTransaction = fm.beginTransaction();
            Fragment existingFrag = fm.findFragmentByTag(tag);
            // Opening the screen that is already showing does nothing unless force is set. The
            // transaction begun above is then left uncommitted.
            if (existingFrag != null && existingFrag.isVisible()) {
                if (!force) {
                    return;
                }
            }
            // Layout "4" skips tab-bar highlighting entirely.
            if (this.layoutID.equals("4")) {
                ;
            } else {
                // Example: with chousenModule "7" and chousenID 2, a bundle with modID "7"
                // highlights tab 2 and pushes "2" onto the history. cureMarkedIcon then returns to
                // -1 for the next call.
                if (modID.equals(chousenModule)) {
                    cureMarkedIcon = chousenID;
                }
                markedIconPosition.add(String.valueOf(cureMarkedIcon));
                switch (this.layoutID) {
                    case "1":
                        TabBarButtons1 menuF1 = (TabBarButtons1) fm.findFragmentById(R.id.menuLayout);
                        if (menuF1 != null) {
                            menuF1.fillButtons1(cureMarkedIcon);
                        }
                        break;
                    case "2":
                        TabBarButtons2 menuF2 = (TabBarButtons2) fm.findFragmentById(R.id.menuLayout2);
                        if (menuF2 != null) {
                            menuF2.fillButtons2(cureMarkedIcon);
                        }
                        break;
                    case "3":
                        TabBarButtons3 menuF3 = (TabBarButtons3) fm.findFragmentById(R.id.menuLayout3);
                        if (menuF3 != null) {
                            menuF3.fillButtons3(cureMarkedIcon);
                        }
                        break;
                }
                cureMarkedIcon = -1;
            }
            setNestedScrollForLayout(tag);
            try {
                // A loading dialog is shown before the fragment is created. Here only the chat
                // gate, the pop-back path and the two catches dismiss it.
                pd = ProgressDialog.show(this, "", getResources().getString(R.string.menu_label_26), true, false);
                if (tag.equals("Chat")) { // open chat fragment
                    // Chat requires a registered customer unless the user is an admin. Otherwise
                    // the customers sign-up popup opens with request code 0, and navigation stops.
                    if (!customerManager.checkRegisteredCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()) && !BizInfo.BizProperty.get_is_admin()) {
                        closePB();
                        Intent intent = new Intent(this, ActionPopUp.class);
                        Bundle b = new Bundle();
                        b.putString("Label", getResources().getString(R.string.menu_label_108));
                        b.putString("Layout", "customers");
                        intent.putExtras(b);
                        startActivityForResult(intent, 0);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                        return;
                    }
                }
                // The fragment class is resolved by name as com.jaltaTix.<ms_view_type>_Fragment. An
                // unknown view type lands in ClassNotFoundException, which shows the install
                // dialog.
                Class<?> c = Class.forName(String.format("com.jaltaTix.%s_Fragment", bundle.getString("ms_view_type")));
                // The new fragment receives the whole incoming bundle as its arguments.
                final Fragment frag = (Fragment) c.newInstance();
                frag.setArguments(bundle);
                Fragment f = fm.findFragmentByTag(tag);
                if (animIn > 0) {
                    fragmentTransaction.setCustomAnimations(animIn, animOut);
                }
                // Actions, Modules and Menu are reused: if one already exists, the stack pops back
                // to it, and the fragment just created is discarded. Every other tag replaces the
                // content of mainLayout.
                if (f != null && ((tag.equals("Actions") || tag.equals("Modules") || (tag.equals("Menu"))))) {
                    fm.popBackStack(tag, 0);
                    setNestedScrollForLayout(tag);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } else {
                    // With addToBackstack false the replace still happens, but back will not
                    // return to the screen it replaced.
                    if (addToBackstack) {
                        fragmentTransaction.addToBackStack(tag);
                    }
                    fragmentTransaction.replace(R.id.mainLayout, frag, tag);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } catch (ClassNotFoundException e) {
                closePB();
                appHelpers.installDialog(this, false);
            } catch (Exception e) {
                closePB();
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns to the main menu. Both Layout2 and Layout3 casts are tried in turn, and the
     * ClassCastException from the one that does not apply is caught and printed.
     */
    public void btn_menu_click(View view) {
        try {
            ((Layout2) this).closeMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((Layout3) this).closeMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An existing Menu fragment is popped back to. Otherwise a menu bundle with modID "0" and
        // the business's main-menu view type goes through changeFragment.
        Fragment menuF = getSupportFragmentManager().findFragmentByTag("Menu");
        if (menuF != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack("Menu", 0);
            setNestedScrollForLayout("Menu");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("biz_id", this.biz_id);
            bundle.putString("biz_num_mod", this.biz_num_mod);
            bundle.putString("modID", "0");
            bundle.putString("biz_mod_mod_name", "");
            bundle.putString("ms_level_no", "0");
            bundle.putString("md_parent", "0");
            bundle.putString("ms_view_type", BizInfo.BizProperty.get_biz_mainmenu_view_type());
            bundle.putString("fromMenu", "0");
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            changeFragment(bundle, true);
        }
    }

    public void btn_chart_click(View view) {
        showPurchase();
    }

    public void btn_settings_click(View view) {
        openRegistrationForm();
    }

    /**
     * Opens the Registration screen through changeFragment, using the bundle built below.
     */
    public void openRegistrationForm() {
        Bundle bundle = getRegistrationBundle();
        changeFragment(bundle);
    }

    /**
     * Builds the bundle for the Registration screen: view type Registration, modID "16", fromMenu
     * "0", and a title taken from a string resource.
     */
    public Bundle getRegistrationBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("biz_id", this.biz_id);
        bundle.putString("biz_num_mod", this.biz_num_mod);
        bundle.putString("ms_view_type", "Registration");
        bundle.putString("fromMenu", "0");
        bundle.putString("modID", "16");

        bundle.putString("biz_mod_mod_name", this.getResources().getString(R.string.menu_label_389));
        return bundle;
    }

    public void btn_back_click(View view) {
        globalGoBack(true);
    }

    /**
     * Central back handling. It first screens out the states that block navigation, then closes
     * side menus and stops any media player. Next it restores the previous tab highlight and pops
     * one fragment when more than one back-stack entry exists. Otherwise it decides between a
     * toast, a close prompt and the default back behavior.
     */
    public void globalGoBack(boolean isAppCloseAllowed) {
        // Back is ignored while the prize overlay is visible.
        if (findViewById(R.id.prizeBobileX) != null) {
            if (findViewById(R.id.prizeBobileX).getVisibility() == View.VISIBLE) {
                return;
            }
        }
        // An open popup is closed instead of navigating.
        if (popupOpen) {
            closePopUp();
        } else {
            // While the credentials form is open, back does nothing; the form is left by its own
            // buttons.
            if (credentialsOpen) {

            } else {
                if (this.layoutID.equals("2")) {
                    ((Layout2) this).closeMenu();
                }
                if (this.layoutID.equals("3")) {
                    ((Layout3) this).closeMenu();
                }
                //dismiss player if backPressed
                if (player != null) {
                    // stop and release are wrapped together, so an error from either is swallowed.
                    try {
                        player.stop();
                        player.release();
                    } catch (Exception e) {
                    }
                }
                FragmentManager fm = getSupportFragmentManager();
                // Stepping back needs at least two history entries: the second-to-last index is
                // highlighted and the last removed. Layouts "1" to "3" must have their tab-bar
                // fragment present, since these casts are not null-checked.
                if (!this.layoutID.equals("4") && setMenuButtons && markedIconPosition.size() > 1) {
                    switch (this.layoutID) {
                        case "1":
                            ((TabBarButtons1) fm.findFragmentById(R.id.menuLayout)).
                                    fillButtons1(Integer.parseInt(markedIconPosition.get(markedIconPosition.size() - 2)));
                            break;
                        case "2":
                            ((TabBarButtons2) fm.findFragmentById(R.id.menuLayout2)).
                                    fillButtons2(Integer.parseInt(markedIconPosition.get(markedIconPosition.size() - 2)));
                            break;
                        case "3":
                            ((TabBarButtons3) fm.findFragmentById(R.id.menuLayout3)).
                                    fillButtons3(Integer.parseInt(markedIconPosition.get(markedIconPosition.size() - 2)));
                            break;
                    }
                    markedIconPosition.remove(markedIconPosition.size() - 1);
                }
                setMenuButtons = true;
                // cnt counts back-stack entries. A pop happens only with two or more, so the first
                // screen stays and the branches below decide whether to leave.
                int cnt = fm.getBackStackEntryCount();
                if (cnt > 1) {
                    try {
                        pd = ProgressDialog.show(this, "", getResources().getString(R.string.menu_label_26), true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        fm.popBackStack();
                    } catch (Exception e) {
                        closePB();
                        e.printStackTrace();
                    }
                } else if (installing) {
                    // While installing, leaving is refused with an updating toast.
                    Toast.makeText(this, getResources().getString(R.string.updating_data), Toast.LENGTH_LONG).show();
                } else if ((isAppCloseAllowed && BizInfo.BizProperty.get_in_favorites().equals("1")) || appHelpers.getSession("isAppetize", this).equals("1")) {
                    // The close prompt appears when back comes from the on-screen button
                    // (isAppCloseAllowed is true) for a business in favorites, or always under the
                    // isAppetize session. Confirming finishes the activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(String.format("%s %s?", getResources().getString(R.string.menu_label_387), BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()))
                            .setTitle(getString(R.string.menu_label_151))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.menu_label_40),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.menu_label_41),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Falls back to the framework behavior, which pops a remaining back-stack
                    // entry if there is one and otherwise finishes.
                    super.onBackPressed();
                }
                // The chat customer id in session is cleared after each navigation here, but not
                // on the blocked or popup paths that return earlier.
                appHelpers.setSession("chat_cust_id", "", this);
            }
        }
    }

    /**
     * Counts the current business's cart rows that are not yet attached to an order
     * (cart_order_id=0). A new dbUtils is created on each call and kept in db.
     */
    public int numberOfProductsInCart() {
        db = new dbUtils(this);
        return db.dbGetInt(String.format("select count(cart_id) from tbl_cart where cart_biz_id=%s and cart_order_id=0", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));
    }

    /**
     * True for the four menu-style view types. Any other tag, including "", is false, and a null
     * tag throws in the switch.
     */
    public boolean isMenu(String tag) {
        switch (tag) {
            case "MenuGrid":
            case "Menu":
            case "OneButton":
            case "Bubbles":
                return true;
            default:
                return false;
        }
    }

    /**
     * System back. An open post overlay is hidden first and its web view is moved back once if it
     * has history, then loaded with about:blank. While installing, back is ignored. Otherwise it
     * goes to globalGoBack with isAppCloseAllowed false, so favorites do not get the close prompt
     * from the system key.
     */
    @Override
    public void onBackPressed() {
        if (postLayoutVisible) {
            displayPostLayout.setVisibility(View.GONE);
            postLayoutVisible = false;
            if (parenWebView.canGoBack()) {
                parenWebView.goBack();
            }
            parenWebView.loadUrl("about:blank");
        } else if (installing) {
        } else {
            globalGoBack(false);
        }
    }

    /**
     * Restarts the business in the activity class of its current layout. The new intent carries
     * the business and module ids, view type and push ids, with level "1", parent "0" and fromMenu
     * "0".
     */
    public void changeLayout(Bundle bundle) {
        Bundle intentBundle = new Bundle();
        intentBundle.putString("biz_id", bundle.getString("biz_id"));
        intentBundle.putString("biz_num_mod", bundle.getString("biz_num_mod"));
        intentBundle.putString("modID", bundle.getString("modID"));
        intentBundle.putString("biz_mod_mod_name", bundle.getString("biz_mod_mod_name"));
        intentBundle.putString("ms_level_no", "1");
        intentBundle.putString("md_parent", "0");
        intentBundle.putString("ms_view_type", bundle.getString("ms_view_type"));
        intentBundle.putString("fromMenu", "0");
        intentBundle.putString("frompush", bundle.getString("frompush"));
        intentBundle.putString("pushID", bundle.getString("pushID"));
        try {
            // The activity class is chosen by the business layout number, for example layout "2"
            // gives com.jaltaTix.Layout2. This activity then finishes, so the new layout replaces
            // it.
            Intent intent = new Intent(this, Class.forName(String.format("com.jaltaTix.Layout%s", BizInfo.BizProperty.get_biz_layout())));
            intent.putExtras(intentBundle);
            // If the layout class does not exist, the exception is only printed and this activity
            // stays open.
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the personal-zone endpoint for push items newer than the last known chat, push and
     * reminder ids, sending the validated phone, and stores the featured array through
     * pushManager. The network call runs on the calling thread. Any failure is printed and
     * ignored.
     */
    public void getPush() {
        try {
            String last_chat_id = chatManager.getLastChatId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), userData.deviceID);
            String last_push_id = pushManager.getLastPushId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            String last_reminder_id = pushManager.getLastReminderId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            String user_phone = appHelpers.getSession("validPhoneNumber", this);
            responseData = appApi.get_get_personal_zone(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "push", last_chat_id, last_push_id, last_reminder_id, user_phone, this);
            try {
                // An empty push field means there is nothing new to store.
                if (!responseData.getString("push").equals("")) {
                    // The push field is itself a JSON string, parsed a second time to reach its
                    // featured array.
                    JSONArray json = new JSONObject(responseData.getString("push")).getJSONArray("featured");
                    pushManager.fillDataPush(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a server fetch of the request named by push_external_id. Its reply is handled in
     * getResponse under GET_SINGLE_REQUEST.
     */
    public void showRequest() {
        new shopManager(this).getSingleRequestFromServer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), push_external_id);
    }

    /**
     * Opens the push target fragment inside this activity, with the external id as md_parent.
     */
    public void showPush() {
        Bundle shor_date_bundle = new Bundle();
        shor_date_bundle.putString("Layout", "push");
        shor_date_bundle.putString("ms_view_type", push_fragment_to_open);
        // Mod ids "9" and "26" pass through unchanged; every other id becomes "29". Example: "26"
        // stays "26", while "5" becomes "29".
        shor_date_bundle.putString("modID", (push_mod_id.equals("9") || push_mod_id.equals("26")) ? push_mod_id : "29");
        shor_date_bundle.putString("ms_level_no", push_level);
        shor_date_bundle.putString("biz_id", biz_id);
        shor_date_bundle.putString("biz_num_mod", biz_num_mod);
        shor_date_bundle.putString("md_parent", push_external_id);
        shor_date_bundle.putString("biz_mod_mod_name", push_short_message);
        shor_date_bundle.putString("push_type", push_type);
        shor_date_bundle.putString("fromMenu", "1");
        shor_date_bundle.putString("frompush", "1");
        changeFragment(shor_date_bundle);
    }

    /**
     * Carries the same push fields as showPush, but keeps the raw mod id, sets no push_type, and
     * opens the PopUp activity sliding up instead of a fragment.
     */
    public void showGreetings() {
        Bundle shor_date_bundle = new Bundle();
        shor_date_bundle.putString("Layout", "push");
        shor_date_bundle.putString("ms_view_type", push_fragment_to_open);
        shor_date_bundle.putString("modID", push_mod_id);
        shor_date_bundle.putString("ms_level_no", push_level);
        shor_date_bundle.putString("biz_id", biz_id);
        shor_date_bundle.putString("biz_num_mod", biz_num_mod);
        shor_date_bundle.putString("md_parent", push_external_id);
        shor_date_bundle.putString("biz_mod_mod_name", push_short_message);
        shor_date_bundle.putString("fromMenu", "1");
        shor_date_bundle.putString("frompush", "1");
        Intent intent = new Intent(this, PopUp.class);
        intent.putExtras(shor_date_bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    /**
     * Opens chat for module "7" through changeFragment, which also applies the registration gate
     * for Chat. It passes the cust_id extra along.
     */
    public void showChat() {
        db = new dbUtils(TalnonorApplication.getAppContext());
        // The module name shown as the title is read from the local tbl_biz_module table, using
        // the application context for the database.
        String mod_name = db.dbGetString(String.format("SELECT bm_biz_mod_mod_name FROM tbl_biz_module where bm_biz_id=%s and bm_biz_mod_mod_id=%s", biz_id, "7"));
        Bundle shor_date_bundle = new Bundle();
        shor_date_bundle.putString("biz_id", biz_id);
        shor_date_bundle.putString("biz_num_mod", "2");
        shor_date_bundle.putString("modID", "7");
        shor_date_bundle.putString("biz_mod_mod_name", mod_name);
        shor_date_bundle.putString("ms_level_no", "1");
        shor_date_bundle.putString("md_parent", "0");
        shor_date_bundle.putString("ms_view_type", "Chat");
        shor_date_bundle.putString("fromMenu", "1");
        shor_date_bundle.putString("cust_id", cust_id);
        changeFragment(shor_date_bundle);
    }

    /**
     * Opens the purchase popup for a result with request code 1. It clears restoreHeader until
     * onActivityResult runs.
     */
    public void showPurchase() {
        restoreHeader = false;
        Intent req = new Intent(this, ActionPopUp.class);
        Bundle b = new Bundle();
        b.putString("Label", getResources().getString(R.string.menu_label_240));
        b.putString("Layout", "purchase");
        req.putExtras(b);
        startActivityForResult(req, 1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    /**
     * Shows the count of open cart items on the badge. When the count is 0, it writes "0" and
     * hides the badge.
     */
    public void updateCartIcon() {
        TextView tv = (TextView) findViewById(R.id.num_txt);
        if (tv != null) {
            int itemsCount = numberOfProductsInCart();
            if (itemsCount > 0) {
                tv.setText(String.valueOf(itemsCount));
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setText("0");
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flies the animText label from the centre of the tapped view to the cart badge over 900 ms,
     * then hides it, refreshes the badge and opens the purchase popup. Nothing happens if either
     * text view is missing from this layout.
     */
    public void animateCartIcon(View selectedIcon) {
        final TextView animText = (TextView) findViewById(R.id.animText);
        final TextView cartItemsTextView = (TextView) findViewById(R.id.num_txt);
        if (cartItemsTextView != null && animText != null) {
            int[] selectedIconPosition = new int[2];
            selectedIcon.getLocationInWindow(selectedIconPosition);
            int[] animTextPosition = new int[2];
            animText.getLocationInWindow(animTextPosition);
            int[] cartTextViewPosition = new int[2];
            cartItemsTextView.getLocationInWindow(cartTextViewPosition);
            // The deltas are relative to animText's own window position. Example: an icon at x=100
            // with width 40, animText at x=20 and the badge at x=300 give fromX 100-20+20=100 and
            // toX 300-20=280.
            TranslateAnimation animation = new TranslateAnimation(selectedIconPosition[0] - animTextPosition[0] + selectedIcon.getWidth() / 2, cartTextViewPosition[0] - animTextPosition[0],
                    selectedIconPosition[1] - animTextPosition[1] + selectedIcon.getHeight() / 2, cartTextViewPosition[1] - animTextPosition[1]);
            animation.setDuration(900);
            // bringToFront keeps the flying label above sibling views during the animation.
            animText.bringToFront();
            animText.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    animText.setVisibility(View.VISIBLE);
                }

                public void onAnimationEnd(Animation animation) {
                    animText.setVisibility(View.INVISIBLE);
                    updateCartIcon();
                    showPurchase();
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    public ArrayList<PTCouponObject> get_coupons_db(String biz_id) {
        return get_coupons_db(biz_id, "DESC");
    }

    /**
     * Rebuilds the shared BizInfo.BizProperty.savedCouponObects list from the business's
     * tbl_coupons rows, ordered by end date in sort_order, and returns that same shared list
     * rather than a copy. Each row becomes a PTCouponObject with item type 1.
     */
    public ArrayList<PTCouponObject> get_coupons_db(String biz_id, String sort_order) {// get coupons from database
        BizInfo.BizProperty.savedCouponObects.clear();
        db = new dbUtils(this);
        Cursor cursor = db.dbGetRows(String.format("SELECT * FROM tbl_coupons where cou_biz_id=%s order by cou_enddate %s", biz_id, sort_order));
        // An empty result returns the list just cleared.
        if (cursor.getCount() == 0) {
            return BizInfo.BizProperty.savedCouponObects;
        }
        cursor.moveToFirst();
        // The loop ends only when moveToNext reports that there is no further row.
        while (true) {
            PTCouponObject couponobject = new PTCouponObject();
            couponobject.setRecordId(cursor.getString(cursor.getColumnIndex("cou_id")));
            couponobject.setBizId(cursor.getString(cursor.getColumnIndex("cou_biz_id")));
            couponobject.setType(cursor.getString(cursor.getColumnIndex("cou_type")));
            couponobject.setNumberOfClaims(cursor.getString(cursor.getColumnIndex("cou_laimed")));
            couponobject.setHeader(cursor.getString(cursor.getColumnIndex("cou_header")));
            couponobject.setCouponImageName(cursor.getString(cursor.getColumnIndex("cou_image")));
            couponobject.setShortDescription(cursor.getString(cursor.getColumnIndex("cou_description")));
            couponobject.setTimeLeft(cursor.getString(cursor.getColumnIndex("cou_timeLeft")));
            couponobject.setHours(cursor.getString(cursor.getColumnIndex("cou_hours")));
            couponobject.setDisclaimer(cursor.getString(cursor.getColumnIndex("cou_disclaimer")));
            couponobject.setFulldescription(cursor.getString(cursor.getColumnIndex("cou_fulldescription")));
            couponobject.setTermsLink(cursor.getString(cursor.getColumnIndex("cou_terms")));
            couponobject.setDate(cursor.getString(cursor.getColumnIndex("cou_enddate")));
            couponobject.setIconImageName(cursor.getString(cursor.getColumnIndex("cou_bizIcon")));
            couponobject.setCategoryName(cursor.getString(cursor.getColumnIndex("cou_cat_name")));
            couponobject.setPrice(cursor.getString(cursor.getColumnIndex("price")));
            couponobject.setVat(cursor.getString(cursor.getColumnIndex("vat")));
            couponobject.setItem_id(cursor.getString(cursor.getColumnIndex("item_id")));
            couponobject.setItem_type(1);
            couponobject.setRedeem_code(cursor.getString(cursor.getColumnIndex("redeem_code")));
            BizInfo.BizProperty.savedCouponObects.add(couponobject);
            if (!cursor.moveToNext()) {
                return BizInfo.BizProperty.savedCouponObects;
            }
        }
    }

    /**
     * Sets the header flag again after any returned activity. A result code of 4, the code
     * btn_close_click finishes with, also refreshes the cart badge.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        restoreHeader = true;
        if (resultCode == 4) {
            updateCartIcon();
        }
    }

    /**
     * Returns container_main, or null when this layout does not contain it.
     */
    public ViewGroup getMainLayout() {
        return (ViewGroup) findViewById(R.id.container_main);
    }

    /**
     * Runs only for a registered customer outside the isAppetize session. When the business has
     * geo push, it either requests the location permissions or starts LocationService. Without geo
     * push, it stops the service.
     */
    public void startGeoPush() {
        if (customerManager.checkRegisteredCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()) && !appHelpers.getSession("isAppetize", this).equals("1")) {
            if (BizInfo.BizProperty.isBiz_has_geo_push()) {
                if (!appHelpers.isAmazon() && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat
                            .requestPermissions(
                                    this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    MY_PERMISSIONS_ACCESS_LOCATION);
                } else {
                    // From Android O, startForegroundService is the call used to start the
                    // service.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        startService(new Intent(this, LocationService.class));
                    } else {
                        startForegroundService(new Intent(this, LocationService.class));
                    }
                }
            }  else {
                // Errors from stopService are swallowed.
                try {
                    stopService(new Intent(this, LocationService.class));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Variant of openPopUp with a blurred copy of container_main as the backdrop and a transparent
     * card. The header's top margin is set to 30 pixels, and the OK and close buttons are hidden.
     */
    public void openBlackPopup(String label) {
        if (root != null) {
            final ImageView blurImage = (ImageView) hiddenPanel.findViewById(R.id.blurImage);
            // Blur radius 25 over a half-size sample, produced asynchronously into blurImage.
            Blurry.with(this).radius(25).async().sampling(2).capture(root).into(blurImage);
        }
        hiddenPanel.findViewById(R.id.roundedLayout).setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout popupHeader = hiddenPanel.findViewById(R.id.popupHeader);
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) popupHeader.getLayoutParams();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The header's original top margin is saved so closePopUp can restore it after the
        // 30-pixel override.
        popupTopMargin = layoutParams.topMargin;
        lp.setMargins(layoutParams.leftMargin, 30, layoutParams.rightMargin, layoutParams.bottomMargin);
        hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(lp);
        hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);
        hiddenPanel.findViewById(R.id.btnClosePopUp).setVisibility(View.GONE);
        showFloatingButton = false;
        openPopUp(label);
    }

    /**
     * Slides hiddenPanel up with the given label. popupOpen becomes true as the animation starts.
     */
    public void openPopUp(String label) {
        // Adjust-resize lets the keyboard resize the window while the popup's fields are in use.
        // closePopUp switches back to adjust-nothing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
        keyboardUtil.enable();
        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                popupOpen = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hiddenPanel.setVisibility(View.VISIBLE);
        ((TextView) hiddenPanel.findViewById(R.id.popupLabel)).setText(label);
        hiddenPanel.startAnimation(slideUp);
    }

    public void closePopUp() {
        closePopUp("");
    }

    /**
     * Does nothing if the panel is already GONE. Otherwise it hides the keyboard, switches the
     * window to adjust-nothing and slides the panel down. The message argument is not read.
     */
    public void closePopUp(String message) {
        if (hiddenPanel.getVisibility() != View.GONE) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            appHelpers.closeKeyboard(imm, hiddenPanel.getWindowToken());
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
            keyboardUtil.disable();
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the slide ends, the panel is marked closed and hidden. The card
                    // background, header margin, OK button, label and content are reset, so the
                    // next openPopUp starts from a clean panel.
                    popupOpen = false;
                    hiddenPanel.setVisibility(View.GONE);
                    appHelpers.setBackgroundDrawableToObject(hiddenPanel.findViewById(R.id.roundedLayout), ContextCompat.getDrawable(extendLayouts.this, R.drawable.rounded_white_card));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ViewGroup.MarginLayoutParams layoutParams =
                            (ViewGroup.MarginLayoutParams) ((RelativeLayout) hiddenPanel.findViewById(R.id.popupHeader)).getLayoutParams();
                    lp.setMargins(layoutParams.leftMargin, popupTopMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                    hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(lp);
                    hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);
                    ((TextView) hiddenPanel.findViewById(R.id.popupLabel)).setText("");
                    ((LinearLayout) hiddenPanel.findViewById(R.id.popupData)).removeAllViews();
                    if (!showFloatingButton) {
                        showFloatingButton = true;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            hiddenPanel.startAnimation(slideUp);
        }
    }

    /**
     * Asks the user to sign up. The positive button opens the new-customer form and closes the
     * dialog; the negative button just closes it.
     */
    public void askToRegister() {
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                .setPositiveButton(getResources().getString(R.string.menu_label_109), null)
                .setNegativeButton((getResources().getString(R.string.menu_label_60)), null).create();
        dialog.setMessage(getResources().getString(R.string.required_signup));
        dialog.show();

        // The listener is set after show, because getButton returns the button only once the
        // dialog is shown.
        Button buttonPositive = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openValidationForm(false);
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the form without the registration or welcome flags.
     */
    public void openValidationForm(boolean returning) {
        openValidationForm(returning, false);
    }

    public void openValidationForm(boolean returning, boolean fromRegistration) {
        openValidationForm(returning, fromRegistration, false);
    }

    /**
     * Inflates the credentials form and configures it either for a new customer (name and phone)
     * or for a returning one (phone only, with a link to switch to new). Verify sends the phone at
     * step 1 and the code at step 2. The replies come back through getResponse, which moves to
     * afterValidation and then to afterValidationCode.
     */
    public void openValidationForm(final boolean pReturning, final boolean fromRegistration, final boolean fromWelcome) {
        returning = pReturning;
        this.fromRegistration = fromRegistration;
        credentialsStep = 1;
        // The form attaches to container_main, or to the welcome panel when that is visible.
        // Nothing is shown if neither exists.
        container_main_validate = (RelativeLayout) findViewById(R.id.container_main);
        final RelativeLayout welcomeBobileX = (RelativeLayout) findViewById(R.id.welcomeBobileX);
        if (welcomeBobileX != null) {
            if (welcomeBobileX.getVisibility() == View.VISIBLE) {
                container_main_validate = welcomeBobileX;
            }
        }
        // If the theme colors are not loaded yet, they are copied from the biz_partial_data
        // session JSON, so the parseColor calls below have values to work with.
        if (!appHelpers.getSession("biz_partial_data").isEmpty() && BizInfo.BizProperty.themeObject.getBiz_theme_color1().isEmpty()) {
            try {
                JSONObject json = new JSONObject(appHelpers.getSession("biz_partial_data"));
                BizInfo.BizProperty.themeObject.setBiz_theme_color1(json.getString("biz_theme_color1"));
                BizInfo.BizProperty.themeObject.setBiz_theme_color2(json.getString("biz_theme_color2"));
                BizInfo.BizProperty.themeObject.setBiz_theme_color3(json.getString("biz_theme_color3"));
                BizInfo.BizProperty.themeObject.setBiz_theme_color4(json.getString("biz_theme_color4"));
                BizInfo.BizProperty.themeObject.setBiz_theme_color5(json.getString("biz_theme_color5"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (container_main_validate != null) {
            credentials = getLayoutInflater().inflate(R.layout.credentials, container_main_validate, false);
            credentialsOpen = true;
            final TextView textDetailsEvents = (TextView) credentials.findViewById(R.id.textDetailsEvents);
            // Returning from registration also hides the new-customer link. Both returning modes
            // hide the name fields.
            if (pReturning) {
                if (this.fromRegistration) {
                    textDetailsEvents.setText(getResources().getString(R.string.verify_phone_number));
                    credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
                } else {
                    textDetailsEvents.setText(getResources().getString(R.string.already_a_member));
                }
                credentials.findViewById(R.id.fullNameTitle).setVisibility(View.GONE);
                credentials.findViewById(R.id.fullName).setVisibility(View.GONE);
                ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.type_your_phone));
            } else {
                textDetailsEvents.setText(getResources().getString(R.string.menu_label_109));
                credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
            }

            TextView textSentLabel = (TextView) credentials.findViewById(R.id.textSentLabel);
            textSentLabel.setText(getResources().getString(R.string.menu_label_413));


            final TextView fullName = (TextView) credentials.findViewById(R.id.fullName);
            fullName.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
            fullName.setPadding(0, 0, 0, 30);
            final TextView textSentToPhone = (TextView) credentials.findViewById(R.id.textSentToPhone);

            final EditText validationCode = (EditText) credentials.findViewById(R.id.validationCode);
            validationCode.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
            validationCode.setHintTextColor(appHelpers.transColor("#000000", "33"));

            final PhoneEditText phone_edit_text = (PhoneEditText) credentials.findViewById(R.id.phone_edit_text);
            // PhoneEditText's first child is the country spinner and its second the number field;
            // these casts depend on that order.
            final Spinner flags = (Spinner) phone_edit_text.getChildAt(0);
            final EditText phoneText = (EditText) phone_edit_text.getChildAt(1);
            phone_edit_text.setPadding(0, 0, 0, 0);
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            // The default country comes from the network's ISO code, for example "us". Without a
            // telephony service the widget keeps its own default.
            if (telephonyManager != null) {
                phone_edit_text.setDefaultCountry(telephonyManager.getNetworkCountryIso());
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            phoneText.setLayoutParams(lp);
            phoneText.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
            phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            phoneText.setHint(R.string.phone_number);
            phoneText.setHintTextColor(appHelpers.transColor("#000000", "33"));
            // The flag spinner is fixed at 82dp wide.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(appHelpers.convertDpToPx(82), LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);
            flags.setLayoutParams(lp2);


            TextView btn_not_now = (TextView) credentials.findViewById(R.id.btn_not_now);
            btn_not_now.setText(getResources().getString(R.string.menu_label_409));
            btn_not_now.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            GradientDrawable gd = (GradientDrawable) btn_not_now.getBackground();
            gd.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            // Closes the form without verifying and notifies every listening fragment with code 83
            // and no data.
            btn_not_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), phoneText.getWindowToken());
                    container_main_validate.removeView(credentials);
                    credentialsOpen = false;
                    sendResultToFragment(83, null);
                }
            });
            final TextView verifyButton = (TextView) credentials.findViewById(R.id.verifyButton);
            verifyButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            verifyButton.setText(getResources().getString(R.string.menu_label_410));
            gd = (GradientDrawable) verifyButton.getBackground();
            gd.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), phoneText.getWindowToken());
                    if (appHelpers.isOnline(extendLayouts.this)) {
                        // Step 1 requires a name for a new customer, and a phone that is non-empty
                        // and valid for the widget. The phone is also stored in the
                        // tempPhoneNumber session key and echoed on the step-2 label.
                        if (credentialsStep == 1) {
                            if (!pReturning && fullName.getText().toString().trim().isEmpty()) {
                                Toast.makeText(extendLayouts.this, getResources().getString(R.string.menu_label_22), Toast.LENGTH_LONG).show();
                            } else {
                                phone = phoneText.getText().toString().trim();
                                customersName = fullName.getText().toString().trim();
                                appHelpers.setSession("tempPhoneNumber", phone, extendLayouts.this);
                                textSentToPhone.setText(phone);
                                if (phone.isEmpty() || !phone_edit_text.isValid()) {
                                    Toast.makeText(extendLayouts.this, getResources().getString(R.string.menu_label_254), Toast.LENGTH_LONG).show();
                                } else {
                                    // validateReturn is 1 only for a returning customer not coming
                                    // from registration. Example: opening from
                                    // welcomeAlreadyMember gives returning true and
                                    // fromRegistration false, so 1.
                                    int validateReturn = returning && !extendLayouts.this.fromRegistration ? 1 : 0;
                                    new customerManager(extendLayouts.this).validate_phone(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), fullName.getText().toString().trim(), phone, ((Country) flags.getItemAtPosition(flags.getSelectedItemPosition())).getDialCode(), validateReturn);
                                }
                            }
                        }
                        // At step 2 the typed code is sent as-is, with fromWelcome passed along.
                        if (credentialsStep == 2) {
                            String code = validationCode.getText().toString();
                            new customerManager(extendLayouts.this).validate_phone_code(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), code, fromWelcome);
                        }
                    } else {
                        appHelpers.mess(extendLayouts.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                    }
                }
            });
            TextView texNewVisitorLabel = (TextView) credentials.findViewById(R.id.texNewVisitorLabel);
            texNewVisitorLabel.setText(getResources().getString(R.string.menu_label_411));
            texNewVisitorLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView texNewVisitor = (TextView) credentials.findViewById(R.id.texNewVisitor);
            texNewVisitor.setText(getResources().getString(R.string.menu_label_412));
            texNewVisitor.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            // Switches a returning-customer form to the new-customer layout and clears returning.
            // Verify then requires a name, and validateReturn becomes 0.
            texNewVisitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returning = false;
                    textDetailsEvents.setText(getResources().getString(R.string.menu_label_109));
                    credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
                    credentials.findViewById(R.id.fullNameTitle).setVisibility(View.VISIBLE);
                    credentials.findViewById(R.id.fullName).setVisibility(View.VISIBLE);
                    ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.type_your_phone));
                }
            });
            // Resend Code or Change phone number
            TextView texResend = (TextView) credentials.findViewById(R.id.texResend);
            texResend.setText(getResources().getString(R.string.menu_label_415));
            texResend.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            texResend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (credentialsStep == 2) { // Code is sent -> go back
                        credentialsStep = 1;
                        // Going back to step 1 shows the name fields again, even for a returning
                        // customer, and shows the new-customer link only while returning is still
                        // true.
                        credentials.findViewById(R.id.textDetailsEvents).setVisibility(View.VISIBLE);
                        if (returning) {
                            credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.VISIBLE);
                        }
                        credentials.findViewById(R.id.stageTwoWrapper).setVisibility(View.GONE);
                        credentials.findViewById(R.id.texResend).setVisibility(View.GONE);
                        credentials.findViewById(R.id.validationCode).setVisibility(View.GONE);
                        credentials.findViewById(R.id.fullName).setVisibility(View.VISIBLE);
                        credentials.findViewById(R.id.fullNameTitle).setVisibility(View.VISIBLE);
                        credentials.findViewById(R.id.phone_edit_textTitle).setVisibility(View.VISIBLE);
                        ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.customer_enter_phone_label));
                        credentials.findViewById(R.id.phone_edit_text).setVisibility(View.VISIBLE);
                    }
                    if (credentialsStep == 3) { // Done button pressed
                        // At step 3 the same view acts as Done: it removes the form, hides the
                        // welcome panel if it is visible, and notifies fragments with code 83.
                        container_main_validate.removeView(credentials);
                        credentialsOpen = false;
                        if (welcomeBobileX != null) {
                            if (welcomeBobileX.getVisibility() == View.VISIBLE) {
                                welcomeBobileX.setVisibility(View.GONE);
                            }
                        }
                        sendResultToFragment(83, null);
                    }
                }
            });

            // The form is added last, after every listener is set, as the top child of its
            // container.
            container_main_validate.addView(credentials);
        }
    }

    /**
     * Moves the form to step 2 once the phone has been accepted. It hides the phone and name
     * inputs, shows the code field, the resend or change link and the code label, clears the code,
     * and forces the soft keyboard open on that field.
     */
    public void afterValidation() {
        credentialsStep = 2;
        credentials.findViewById(R.id.textDetailsEvents).setVisibility(View.GONE);
        credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
        credentials.findViewById(R.id.phone_edit_text).setVisibility(View.GONE);
        credentials.findViewById(R.id.fullNameTitle).setVisibility(View.GONE);
        credentials.findViewById(R.id.phone_edit_textTitle).setVisibility(View.GONE);
        credentials.findViewById(R.id.fullName).setVisibility(View.GONE);
        credentials.findViewById(R.id.stageTwoWrapper).setVisibility(View.VISIBLE);
        credentials.findViewById(R.id.texResend).setVisibility(View.VISIBLE);

        TextView texTypePhoneLabel = (TextView) credentials.findViewById(R.id.texTypePhoneLabel);
        texTypePhoneLabel.setText(getResources().getString(R.string.menu_label_414));

        EditText validationCode = (EditText) credentials.findViewById(R.id.validationCode);
        validationCode.setVisibility(View.VISIBLE);
        validationCode.setText("");
        validationCode.setHint("######");
        validationCode.setFocusableInTouchMode(true);
        validationCode.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Parses the code-check reply. A code of "1" stores the returned phone and customer_server_id,
     * rebuilds bi and requests the customer record; that reply later reaches afterValidationCode
     * through getCustomers. Any other code calls afterValidationCode directly.
     */
    private void validatePhoneCode(String res) {
        responseValidation = "0";
        try {
            JSONObject json = new JSONObject(res);
            responseValidation = json.getString("code");
            if (responseValidation.equals("1")) {
                phone = json.getString("phone");
                appHelpers.setSession("customer_server_id", json.getString("customer_server_id"));
                bi = new BizInfo(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), this);
                new customerManager(this).getCustomersFromServer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), 1, 0);
            } else {
                afterValidationCode();
            }
        } catch (JSONException e) {
            // Malformed JSON is printed, and responseValidation stays "0" without any message
            // being shown.
            e.printStackTrace();
        }
    }

    /**
     * A responseValidation of "0" shows the wrong-code toast. Any other value saves the phone as
     * validPhoneNumber, writes the phone and, if given, the first name into the local customer row
     * with escaping, and sets showCredentials back to "1".
     */
    public void afterValidationCode() {
        if (responseValidation.equals("0")) {
            Toast.makeText(this, getResources().getString(R.string.menu_label_420), Toast.LENGTH_LONG).show();
        } else {
            appHelpers.setSession("showCredentials", "1", this);
            appHelpers.setSession("validPhoneNumber", phone, this);
            if (customerID == null) {
                customerID = userData.deviceID;
            }
            customerManager.updateCustomerFromString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID, String.format("cust_phone1='%s'", appHelpers.dbEscapeString(phone)));
            if (!customersName.isEmpty()) {
                customerManager.updateCustomerFromString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID, String.format("cust_first_name='%s'", appHelpers.dbEscapeString(customersName)));
            }
            // From registration, the form closes and fragments receive code 83 with the phone.
            // Otherwise the form switches to the done screen at step 3.
            if (fromRegistration) {
                //  cancel form
                container_main_validate.removeView(credentials);
                credentialsOpen = false;
                sendResultToFragment(83, phone); //83 - verification successful
            } else {
                String custName = customerManager.getCustFirstName(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), userData.deviceID);
                credentialsStep = 3;
                TextView Done = ((TextView) credentials.findViewById(R.id.texResend));
                Done.setText(getResources().getString(R.string.menu_label_175));
                credentials.findViewById(R.id.mainWrapper).setVisibility(View.GONE);
                credentials.findViewById(R.id.doneWrapper).setVisibility(View.VISIBLE);
                // The welcome string's "!" is replaced by ", " so the customer's first name can
                // follow it. Returning customers get the menu_label_416 greeting instead.
                String firstName = getResources().getString(R.string.menu_label_318).replace("!", ", ");
                if (returning)
                    firstName = getResources().getString(R.string.menu_label_416);
                ((TextView) credentials.findViewById(R.id.textDoneName)).setText(String.format("%s %s!", firstName, custName));
                ((TextView) credentials.findViewById(R.id.textDoneDetails)).setText(getResources().getString(R.string.menu_label_417));
            }
        }
    }

    /**
     * Saves customer_data from the first row of the reply when one is present. afterValidationCode
     * runs whether or not the reply parsed.
     */
    private void getCustomers(JSONObject responseData) {
        if (responseData != null) {
            try {
                JSONArray data = responseData.getJSONArray("rows").getJSONObject(0).getJSONArray("customer_data");
                customerManager.saveCustomerToDB(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        afterValidationCode();
    }

    /**
     * Passes a result to every fragment held by the support fragment manager that implements
     * OnFragmentResultListener. Child fragments nested inside them are not reached.
     */
    private void sendResultToFragment(int requestCode, Object object) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments(); // Fragments on Activity
        if (fragments != null) {
            for (final Fragment frag : fragments) {
                if (frag instanceof OnFragmentResultListener) {
                    ((OnFragmentResultListener) frag).resultFromActivity(requestCode, object);
                }
            }
        }
    }

    /**
     * Every click routed here first writes openWelcome as "0", so the welcome panel is not shown
     * on later screens. Sign up opens the new-customer form in welcome mode, and already-member
     * opens the returning form. The no-thanks link hides the panel and, when online, reports
     * justRegistered on a worker thread.
     */
    @Override
    public void onClick(View view) {
        appHelpers.setSession("openWelcome", "0");
        if (view.getId() == R.id.btn_ok_register) {
            openValidationForm(false, false, true);
        }
        if (view.getId() == R.id.welcomeAlreadyMember) {
            openValidationForm(true);
        }
        if (view.getId() == R.id.welcomeNoText2) {
            findViewById(R.id.welcomeBobileX).setVisibility(View.GONE);
            if (appHelpers.isOnline(this)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new apiClass(extendLayouts.this).getServerData("user_api", "justRegistered");
                    }
                }).start();
            }
        }
    }

    /**
     * Starts LocationService when the first requested permission, fine location, was granted and
     * the business still has geo push; a denial does nothing. A business without geo push has the
     * service stopped instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_ACCESS_LOCATION) {
            if (BizInfo.BizProperty.isBiz_has_geo_push()) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        startService(new Intent(this, LocationService.class));
                    } else {
                        startForegroundService(new Intent(this, LocationService.class));
                    }
                }
            } else {
                try {
                    stopService(new Intent(this, LocationService.class));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Callback for shopManager and customerManager requests, dispatched by request code. The
     * checks are independent ifs, so only the matching codes run.
     */
    @Override
    public void getResponse(int requestCode, Object object) {
        if (requestCode == GET_SINGLE_REQUEST) {
            String res = (String) object;
            if (!appHelpers.isNullOrEmpty(res) && !res.equals("0")) {
                try {
                    JSONArray json = new JSONArray(res);
                    shopManager.fillDataRequests(json, false);
                    // Opens Order_info under module 31 for the first entry returned by
                    // shopManager.get_requests(push_external_id), with payment_request "1". An
                    // empty list throws and is caught, so nothing opens.
                    PTOrderObject order = shopManager.get_requests(push_external_id).get(0);
                    Bundle shor_date_bundle = new Bundle();
                    shor_date_bundle.putString("Label", "");
                    shor_date_bundle.putString("Layout", "order");
                    shor_date_bundle.putString("ms_view_type", "Order_info");
                    shor_date_bundle.putString("modID", "31");
                    shor_date_bundle.putString("biz_id", biz_id);
                    shor_date_bundle.putString("biz_num_mod", biz_num_mod);
                    shor_date_bundle.putString("biz_mod_mod_name", order.getOrderTitle());
                    shor_date_bundle.putSerializable("order_data", order);
                    shor_date_bundle.putString("payment_status", order.getPaymentStatusId());
                    shor_date_bundle.putString("payment_request", "1");
                    changeFragment(shor_date_bundle, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestCode == globalConstants.VALIDATE_PHONE_NUMBER) {
            // Any reply other than "1" shows an error message, and the form stays at step 1.
            if (object.toString().equals("1")) {
                afterValidation();
            } else {
                appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getString(R.string.menu_label_441), "error", false);
            }
        }
        if (requestCode == globalConstants.VALIDATE_PHONE_CODE) {
            validatePhoneCode((String) object);
        }
        if (requestCode == globalConstants.GET_CUSTOMERS) {
            final String res = (String) object;
            // An empty reply, "0", or JSON that fails to parse all reach getCustomers with null,
            // which still finishes validation.
            if (!appHelpers.isNullOrEmpty(res) && !res.equals("0")) {
                JSONObject json = null;
                try {
                    json = new JSONObject(res);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getCustomers(json);
            } else {
                getCustomers(null);
            }
        }
    }

    /**
     * Handles socket pushes. Type scratch shows a scratch card, loading the card's back image on a
     * worker thread unless its back type is color. Type point shows a points card from the amount
     * and text in data, using 0 and "" if parsing fails. UI changes go through runOnUiThread.
     */
    @Override
    public void onMessageWebSocket(final JSONObject json) {
        try {
            if (json.getString("type").equals("scratch")) {
                JSONObject jsonData = json.getJSONObject("data");
                final ScratchCardObject card = prizeManager.getCardFromJson(jsonData.getJSONObject("card"));
                // A color back needs no image, so the card is shown right away. Any other back
                // type first fetches a 654x490 bitmap.
                if (card.getBack_type().equals("color")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prizeManager.showScratchCard((RelativeLayout) findViewById(R.id.prizeBobileX), card);
                        }
                    });
                } else {
                    final myImageLoader iml = new myImageLoader(this);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = iml.getBitmapUrlOrFile(card.getBack_data(), "bizImages/temp", 654, 490);
                            card.setUsersBitmap(bmp);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    prizeManager.showScratchCard((RelativeLayout) findViewById(R.id.prizeBobileX), card);
                                }
                            });
                        }
                    }).start();
                }
            }
            if (json.getString("type").equals("point")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int points = 0;
                        String setting = "";
                        try {
                            // Reading data with getString and parsing it again accepts either a
                            // JSON string or a nested object, since org.json returns an object's
                            // JSON text from getString.
                            JSONObject jsonPoints = new JSONObject(json.getString("data"));
                            points = jsonPoints.getInt("amount");
                            setting = jsonPoints.getString("text");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        prizeManager.showPointsCard((RelativeLayout) findViewById(R.id.prizeBobileX), points, setting);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The socket is closed whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BobileWebSocket.closeSocket();
    }

    /**
     * Closes any open socket before opening a new one with this activity passed as the message
     * handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BobileWebSocket.closeSocket();
        BobileWebSocket.openSocket(this);
    }
}
