/*
 * Base class for admin screens that builds and saves server-driven forms. onCreate and
 * onCreateView set up an image loader, an analytics event, fonts, registration values and the
 * trial banner. fillForm records the form id and save action, then fetches JSON from the server or
 * uses local data. fillFormUi inflates one layout per field that appManager produces. The save
 * button goes through onClick and saveForm, which validates through appManager and posts the form,
 * and getJSON handles both the fill and save replies. Every view lookup goes through the view
 * field, so a subclass must assign it before calling these methods.
 */
package com.lormeDex;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTField;
import com.models.adminManager;
import com.models.appManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both click listener and apiClass JSON callback, so every request started here comes back
 * to getJSON with the request code it was created with.
 */
public abstract class extendAdminFragment  extends Fragment implements View.OnClickListener, apiClass.OnJsonComplete{

    /**
     * Static, so the value is shared by every admin fragment and survives when a fragment is
     * replaced.
     */
    public static String bizid = "";
    public static String ownerid = "";
    /**
     * Request codes given to apiClass and echoed back as responseCode. getJSON here reacts only to
     * SERVER_ERROR, SERVER_GOOD_RESPONSE, SERVER_SAVE_RESPONSE and the literal 301.
     */
    static int GET_TOKEN = 6;
    public static int SERVER_GOOD_RESPONSE = 1;
    /**
     * Has no initializer, so Java leaves it at 0, and getJSON treats responseCode 0 as a
     * communication error.
     */
    public static int SERVER_ERROR;
    public static int SERVER_SAVE_RESPONSE = 3;
    static int SERVER_FORGOT_GOOD_RESPONSE = 2;
    static int OPEN_PAYMENT = 5;
    static int MAKE_SALE = 7;
    /**
     * Final value 2, which requestCameraPermissions also uses as its request code. A permission
     * result handler must therefore check for 2 there and for 999 from fillFormUi.
     */
    static final int PER_READ_EXTERNAL_STORAGE = 2;
    static int PER_PERMISSIONS_PHONE = 3;
    static int APPCREATED = 4;
    static int GET_INVOICE = 8;
    static int CANCEL_INVOICE = 9;
    static int SET_PURCHASE = 10;
    static int SET_LAYOUT = 11;
    static int GET_THEMES = 12;
    static int SET_THEMES = 13;
    static int GET_THEMES_FILTER = 14;
    static int GET_CHAT = 16;
    static int GET_CHAT_LOCAL = 17;
    static int OWNER_EXIST = 18;
    static int GET_CATEGORY_LIST = 19;
    static int GET_CUSTOMER_DATA = 20;
    static int SET_GROUPS = 21;
    static int REDEEM_BENEFIT = 22;
    static int PUNCH_CARD = 23;
    static int EDIT_ORDER = 24;
    static int EDIT_ORDER_PAYMENT = 25;

    static int SINGLE_APP_RESULT = 26;
    static int CREATE_ACCOUNT = 27;
    static int GAT_VALIDATION_CODE = 28;

    /**
     * Created in onCreate with the hosting activity.
     */
    public myImageLoader imageLoader;
    /**
     * Set only from outside this class.
     */
    public String apiError;
    /**
     * Form id set by fillForm. fillFormUi passes it to appManager to build fields, saveForm sends
     * it for validation, and getJSON switches on it to handle the save reply.
     */
    public String workingOnForm;
    /**
     * Not read or written in this class.
     */
    PTBizLevelData element;
    PTBizModData modElement;
    /**
     * The register fields are static, so a value set on one screen is seen by later fragments.
     * onCreateView overwrites user, pass and admin id from the session when an AdminPreview
     * activity is starting app creation.
     */
    public static String registerName = "";
    public static String registerType = "";
    public static String registerCategory = "";
    public static String registerPhone = "";
    public static String registerUser = "";
    public static String registerPass = "";
    public static String registerAdminID = "";
    public static String registerAppName = "";
    public static String registerWebsite = "";
    PTEmployee employee;
    /**
     * Action name that saveForm puts in the save URL. fillForm sets it, and it can differ from
     * workingOnForm.
     */
    public String saveAction;
    /**
     * Starts as "register". onCreateView switches it to "addApp" when an AdminPreview activity has
     * startCreate set.
     */
    public static String registerSource = "register";
    public ViewGroup myViewGroup;
    public LayoutInflater myInflater;
    public static String loginType = "";
    /**
     * Static and shared, so one instance lives for the whole process unless it is replaced.
     */
    public static PTAppData createdAppData = new PTAppData();
    /**
     * Loaded in onCreateView. Any font whose asset fails to load stays null.
     */
    public Typeface fontAvantGuard;
    public Typeface fontOpenSans;
    public Typeface fontOpenSansBold;
    public Typeface fontOpenSansRegular;
    public Typeface fontOpenSansSemiBold;
    public LinearLayout admin_popup_cart;
    /**
     * While true, tapping the save button does nothing, because onClick skips saveForm entirely.
     */
    public boolean savedLocal = false;


    public int customersLayoutHeight = 0;
    /**
     * Root view of the subclass layout. setInnerHeader, fillForm, fillFormUi, saveForm,
     * setSpaceHeight and getJSON all call findViewById on it, so it must be set first.
     */
    public View view;
    /**
     * Holds whichever shade the last displayShade or hideShade call used.
     */
    public ImageView shade;
    /**
     * Not assigned in this class. A subclass must set it before calling displayPopupShade or
     * hidePopupShade.
     */
    public ImageView popupShade;
    /**
     * Only read in onCreateView. When true, that method closes the banner instead of showing it.
     */
    public boolean preventTrialBanner = false;

    Window window = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is built before any view exists, so subclasses can use it while inflating.
        imageLoader = new myImageLoader(getActivity());
        // Stays "N/A" when the activity is not a MyApp or reading its app id throws, because the
        // catch below swallows the exception.
        String appId = "N/A";
        try {
            appId = ((MyApp)getActivity()).appData.getAppId();
        }catch (Exception e) {

        }
        // Logs a select_content event labelled with the app id and this fragment's tag.
        appHelpers.analyticsEvent("select_content", appId, "User", getTag());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater myInflater1, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so fillFormUi can inflate field layouts after onCreateView has returned.
        myInflater = myInflater1;
        // Each font loads in its own try block, so one missing asset only logs an error and leaves
        // the other fonts loading.
        try {
            fontAvantGuard = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avantgargotitctregular.ttf");
        }catch (Exception e) {
            Log.e("error", String.valueOf(e.getMessage()));
        }

        try {
            fontOpenSans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensanslight.ttf");
        }catch (Exception e) {
            Log.e("error", String.valueOf(e.getMessage()));
        }
        try {
            fontOpenSansBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensansbold.ttf");
        }catch (Exception e) {
            Log.e("error", String.valueOf(e.getMessage()));
        }
        try {
            fontOpenSansSemiBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensanssemibold.ttf");
        }catch (Exception e) {
            Log.e("error", String.valueOf(e.getMessage()));
        }
        try {
            fontOpenSansRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensansregular.ttf");
        }catch (Exception e) {
            Log.e("error", String.valueOf(e.getMessage()));
        }

        // When an AdminPreview activity is starting app creation, the registration fields are
        // filled from the saved admin session. Adding an app then reuses the logged-in account
        // instead of asking for new credentials.
        if (getActivity() instanceof  AdminPreview) {
            if (((AdminPreview) getActivity()).startCreate) {
                extendAdminFragment.registerSource = "addApp";
                extendAdminFragment.registerUser = appHelpers.getSession("AdminEmail", getActivity());
                extendAdminFragment.registerPass = appHelpers.getSession("AdminPassword", getActivity());
                extendAdminFragment.registerAdminID = appHelpers.getSession("AdminID", getActivity());
            }
        }

        // Shows the banner when it is not blocked and the app is on sale. If the app data reports
        // biz_on_sale as 0, onSale is cleared, so the next fragment takes the else branch and
        // closes the banner. A cast or null failure is swallowed and leaves the banner as it was.
        try {
            if (!preventTrialBanner && ((MyApp) getActivity()).onSale) {
                ((MyApp) getActivity()).showTrialBanner();
                if (((MyApp) getActivity()).appData.getBiz_on_sale() != 0) {
                    preventTrialBanner = false;
                } else {
                    ((MyApp) getActivity()).onSale = false;
                }
            }else {
                ((MyApp) getActivity()).closeBunner();
            }
        }catch (Exception e) {
        }

        // The base Fragment returns null here, so a subclass that shows a screen must inflate its
        // own layout and assign view.
        return super.onCreateView(myInflater1, container, savedInstanceState);
    }

    /**
     * Empty here. A subclass overrides it to collapse its customer data area.
     */
    public void collapseCustData(int collapseTo) {
    }
    /**
     * Because setCancelable is false, the dialog ignores back presses and outside taps and closes
     * only through its single negative button.
     */
    public void showAlert(String mess) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(mess);
        builder1.setCancelable(false);

        builder1.setNegativeButton(getResources().getString(R.string.menu_label_9),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Tints the three tab icons dark blue and resets the header, then reveals only the chosen tab.
     * For "edit", ic_edit is hidden, editAppIcons is shown and the label becomes edit_app. If
     * adminManager.hideByPermission returns true for that tab's button, the no-permission panel
     * replaces go_to_site_layout. Any other tab string leaves all three icon groups hidden and the
     * label unchanged.
     */
    public void setInnerHeader(String tab) {
        ImageView promote = (ImageView)view.findViewById(R.id.ic_promote);
        ImageView edit = (ImageView)view.findViewById(R.id.ic_edit);
        ImageView engage = (ImageView)view.findViewById(R.id.ic_engage);

        appHelpers.changePngColor(promote,ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor(edit,ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor(engage,ContextCompat.getColor(getActivity(), R.color.adminBlueDark));

        // Must run before the switch, because each case only turns its own group on and relies on
        // the others already being hidden.
        showAllIcons();
        switch (tab) {
            case "promote":
                ((TextView)view.findViewById(R.id.headerLabel)).setText(getResources().getString(R.string.promote_app));
                promote.setVisibility(View.GONE);
                view.findViewById(R.id.promoteIcons).setVisibility(View.VISIBLE);

                if(adminManager.hideByPermission("promoteButton")) {
                    view.findViewById(R.id.no_permission).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.go_to_site_layout).setVisibility(View.GONE);
                    ((TextView)view.findViewById(R.id.no_permission_text)).setText(getString(R.string.menu_label_267));
                }
                break;
            case "edit":
                view.findViewById(R.id.editAppIcons).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.headerLabel)).setText(getResources().getString(R.string.edit_app));
                edit.setVisibility(View.GONE);
                if(adminManager.hideByPermission("editButton")) {
                    view.findViewById(R.id.no_permission).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.go_to_site_layout).setVisibility(View.GONE);
                    ((TextView)view.findViewById(R.id.no_permission_text)).setText(getString(R.string.menu_label_267));
                }
                break;
            case "engage":
                ((TextView)view.findViewById(R.id.headerLabel)).setText(getResources().getString(R.string.engage_app));
                engage.setVisibility(View.GONE);
                view.findViewById(R.id.engageIcons).setVisibility(View.VISIBLE);
                // For engage, a denied permission also hides the push-notification row and the two
                // separator lines next to it.
                if(adminManager.hideByPermission("engageButton")) {
                    view.findViewById(R.id.no_permission).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.go_to_site_layout).setVisibility(View.GONE);
                    ((TextView)view.findViewById(R.id.no_permission_text)).setText(getString(R.string.menu_label_267));
                    view.findViewById(R.id.line_e3).setVisibility(View.GONE);
                    view.findViewById(R.id.line_e4).setVisibility(View.GONE);
                    view.findViewById(R.id.pushNotification).setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Hides all three icon groups and the no-permission panel, and shows go_to_site_layout and all
     * three tab icons. This returns the header to a neutral state before setInnerHeader picks one
     * tab.
     */
    private void showAllIcons() {
        view.findViewById(R.id.promoteIcons).setVisibility(View.GONE);
        view.findViewById(R.id.editAppIcons).setVisibility(View.GONE);
        view.findViewById(R.id.engageIcons).setVisibility(View.GONE);
        view.findViewById(R.id.no_permission).setVisibility(View.GONE);
        view.findViewById(R.id.go_to_site_layout).setVisibility(View.VISIBLE);

        view.findViewById(R.id.ic_promote).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ic_edit).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ic_engage).setVisibility(View.VISIBLE);
    }

    /**
     * Shortcut that fetches live data from the server.
     */
    public void fillForm(String requestId, String save) {
        fillForm(requestId, save, false);
    }

    /**
     * Shortcut that passes no local object, so local mode falls back to the activity's app data.
     */
    public void fillForm(String requestId, String save, boolean localValues) {
        fillForm(requestId, save, localValues, null);
    }

    /**
     * Stores the form id and save action first, because fillFormUi, saveForm and getJSON all read
     * them later. Live mode requests the form from the server and fills it in getJSON. Local mode
     * fills it straight away from obj, or from the MyApp app data when obj is null.
     */
    public void fillForm(String requestId, String save, boolean localValues, Object obj) {
        workingOnForm = requestId;
        saveAction = save;

        LinearLayout saveForm = (LinearLayout)view.findViewById(R.id.btn_save_form);
        // Resets the save button's colour and routes its clicks to onClick here on every fill.
        saveForm.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        saveForm.setOnClickListener(this);
        // Turns a touch release into a click when the button does not hold focus and is
        // clickable, so the click listener still fires.
        saveForm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus() && view.isClickable()) {
                        view.performClick();
                    }
                }
                // Returning false leaves the event unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });

        if(!localValues) {
            //GET LIVE DATA

            if(appHelpers.isOnline(getContext())) {
                ((MyApp)getActivity()).showPB("");

                // Tagged SERVER_GOOD_RESPONSE so getJSON sends the reply to fillFormUi. For
                // requestId "brand" the URL is the session base URL followed by
                // /api/app_admin.php?action=brand&bizid= and the current app id.
                apiClass tt = new apiClass(SERVER_GOOD_RESPONSE,this,getContext());
                String url = String.format("%s/api/app_admin.php?action=%s&bizid=%s",appHelpers.getSession("talnonorUrl",getContext()),requestId ,((MyApp)getActivity()).appData.getAppId());
                tt.execute(url, null);
            }else {
                // Offline, only a message is shown. No progress indicator was opened, so there is
                // nothing to close.
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            }
        }else {
            //GET LOCAL DATA
            if (obj != null) {
                    fillFormUi(obj);
            } else {
                fillFormUi(((MyApp)getActivity()).appData);
            }
        }
    }

    /**
     * Local-data path that renders into the default dataLayout.
     */
    private void fillFormUi(Object obj) {
        fillFormUi(obj, null);
    }

    /**
     * appManager builds masterFieldsArray from workingOnForm and obj. Each field's uiElement is
     * treated as a layout resource name and inflated, and names that resolve to no layout (id 0)
     * are skipped. The views go into attacLayout, or into R.id.dataLayout when it is null, after
     * the old children are removed.
     */
    public void fillFormUi(Object obj, LinearLayout attacLayout) {
        appManager.masterView = view;
        appManager.fillFieldsArray(workingOnForm, obj);

        LinearLayout dataLayout = attacLayout;
        if (attacLayout == null) {
            dataLayout = (LinearLayout) view.findViewById(R.id.dataLayout);
        }

        dataLayout.removeAllViews();
        ArrayList<Object> size = appHelpers.getScreenSize(getActivity());
        // The cast requires the data layout's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)dataLayout.getLayoutParams();
        // The wrapper width is the screen width minus the left margin on both sides. For example,
        // 1080 px with a margin of 20 gives 1040.
        appManager.layoutWrapperWidth = (int)size.get(0)- (params.leftMargin*2);

        // Cleared before the fields are filled, so entries from a previously shown form do not
        // carry over.
        appManager.hideElements.clear();
        for (int x = 0; x<appManager.masterFieldsArray.size(); x++) {
            final PTField bizElement = appManager.masterFieldsArray.get(x);
            int uiId = getActivity().getResources().getIdentifier(bizElement.getUiElement(), "layout", getActivity().getPackageName());
            if(uiId>0) {
                View inflatedLayout = myInflater.inflate(uiId, null);
                inflatedLayout = appManager.fillView(inflatedLayout, bizElement,getActivity());
                dataLayout.addView(inflatedLayout);
            }
        }
        // Stored on appManager before hideElements runs.
        appManager.dataLayout = dataLayout;
        appManager.hideElements();

        // Asks for camera permission with request code 999 each time a form is rendered without
        // it.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 999);
        }
    }

    /**
     * Empty here. A subclass overrides it to expand its customer data area.
     */
    public void expendCustData() {
    }


    public void displayShade() {
        displayShade(null);
    }
    /**
     * With null it uses the activity's header_shade. The alpha check skips the fade when the shade
     * is already fully shown, so repeated calls do not replay the animation.
     */
    public void displayShade(ImageView theShade) {
        if (theShade == null) {
            shade = (ImageView) getActivity().findViewById(R.id.header_shade);
        }else {
            shade = theShade;
        }

        if (shade != null && shade.getAlpha() != 1.0f) {
            Animation animFadein = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
            shade.startAnimation(animFadein);
            shade.setAlpha(1.0f);
        }
    }
    public void hideShade() {
        hideShade(null);
    }

    /**
     * Alpha reaches 0 only in onAnimationEnd, so during the fade the shade still reports a
     * non-zero alpha and a second call starts the fade again. The end callback sets alpha on
     * whatever view the shade field holds when it fires.
     */
    public void hideShade(ImageView theShade) {
        if (theShade == null) {
            shade = (ImageView) getActivity().findViewById(R.id.header_shade);
        }else {
            shade = theShade;
        }

        if (shade != null && shade.getAlpha() != 0.0f) {
            Animation animFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
            shade.startAnimation(animFadeOut);
            animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shade.setAlpha(0.0f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }


    /**
     * Same alpha guard as displayShade, but on popupShade, which must already be assigned.
     */
    public void displayPopupShade() {
        if (popupShade.getAlpha() != 1.0f) {
            Animation animFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
            popupShade.startAnimation(animFadeIn);
            popupShade.setAlpha(1.0f);
        }
    }
    public void hidePopupShade() {
        // As in hideShade, alpha is set to 0 only once the fade-out finishes.
        if (popupShade.getAlpha() != 0.0f) {
            Animation animFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
            popupShade.startAnimation(animFadeOut);
            animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    popupShade.setAlpha(0.0f);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * appManager.saveForm returns either the payload to post or a failure code. "-1" means
     * required fields are missing, "-2" a bad mail format, "-3" the menu_label_254 message, and
     * "-4" a bad URL. Any other value is posted with the app id to the saveAction URL, and the
     * reply comes back to getJSON as SERVER_SAVE_RESPONSE.
     */
    private void saveForm() {
            if(appHelpers.isOnline(getContext())) {
                 ((MyApp)getActivity()).showPB("");
                // Closes the keyboard first, so the result message or snack bar is not hidden
                // behind it.
                appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE),view.getWindowToken());

                String requestCode = appManager.saveForm(view, workingOnForm);

                if(!requestCode.equals("-1") && !requestCode.equals("-2") && !requestCode.equals("-3") && !requestCode.equals("-4") ) {
                    apiClass tt = new apiClass(SERVER_SAVE_RESPONSE,this,getContext());
                    String url = String.format("%s/api/app_admin.php?action=%s&bizid=%s",appHelpers.getSession("talnonorUrl",getContext()), saveAction ,((MyApp) getActivity()).appData.getAppId());
                    tt.execute(url, ((MyApp) getActivity()).appData.getAppId(), requestCode);
                }else {
                    // onClick disabled the button before calling here, so every path that does not
                    // reach the server must make it clickable again.
                    view.findViewById(R.id.btn_save_form).setClickable(true);
                    ((MyApp)getActivity()).closePB();

                    if(requestCode.equals("-1")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields),"error",false);
                    }
                    if(requestCode.equals("-2")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_mail_format),"error",false);
                    }

                    if(requestCode.equals("-3")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_254),"error",false);
                    }
                    if(requestCode.equals("-4")) {
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_url),"error",false);
                    }

                }
            }else {
                // Offline path. No progress indicator was shown, so only the button is re-enabled.
                view.findViewById(R.id.btn_save_form).setClickable(true);
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            }
    }

    /**
     * Takes the header height from MyApp. A failed cast or a missing value is printed and ignored.
     */
    public void setSpaceHeight() {
        try {
            setSpaceHeight(((MyApp)getActivity()).headerHeight);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Sets the height of the R.id.space layout. A missing view or a non-LinearLayout is caught and
     * printed.
     */
    public void setSpaceHeight(int headerHeight) {
        try {
            //Set space
            ((LinearLayout) view.findViewById(R.id.space)).getLayoutParams().height = headerHeight;
        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Asks only when the camera permission is not granted yet, using request code 2 rather than
     * the 999 used in fillFormUi.
     */
    public void requestCameraPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},PER_READ_EXTERNAL_STORAGE);
        }
    }


    /**
     * Disabling the button before saving blocks double submissions. getJSON, or a failed check in
     * saveForm, makes it clickable again.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save_form) {
            //If not just locally saved
            if (!savedLocal) {
                view.setClickable(false);
                saveForm();
            }
        }
    }

    @Override
    public void getJSON(int responseCode, String response) {
        JSONObject data;
        if (getActivity() != null) {
            ((MyApp) getActivity()).closePB();
        }

        LinearLayout btnSave = (LinearLayout) view.findViewById(R.id.btn_save_form);
        if (btnSave != null) {
            btnSave.setClickable(true);
        }
        //Connection issue

        if (responseCode == SERVER_ERROR) {
            // Sends the toast to a custom_toast_layout_id looked up in this fragment's view,
            // whereas saveForm looks it up in the activity.
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            }

            //Fill form response
            if (responseCode == SERVER_GOOD_RESPONSE) {

                // If parsing fails, fillFormUi gets null, and appManager.fillFieldsArray receives
                // null as the source object.
                try { data = new JSONObject(response);
                } catch (JSONException e) {
                    data = null;
                    e.printStackTrace();
                }
                fillFormUi(data);
            }

            //Save form response
            if (responseCode == SERVER_SAVE_RESPONSE) {
                try {
                    data = new JSONObject(response);
                    // Switches on the form that was filled, not on saveAction.
                    switch (workingOnForm) {
                        case "storeListing":
                            // A non-empty icon URL updates the app data and sets ICON_CHANGED as
                            // the activity result, so whatever started the activity can refresh
                            // the icon.
                            if(data.has("biz_icon_url") && !data.getString("biz_icon_url").equals("")) {
                                ((MyApp)getActivity()).appData.setIconImageName(data.getString("biz_icon_url"));
                                getActivity().setResult(MyApp.ICON_CHANGED, null);
                            }
                            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                            break;
                        case "contactInfo":
                        case "address":
                        case "getSettings":
                            // These forms copy the saved values into the shared app data and stay
                            // on screen with a snack bar.
                            appManager.updateBizData(workingOnForm, ((MyApp)getActivity()).appData);
                            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                            break;
                        case "brand":
                            // brand updates the icon, logo and splash separately, each only when
                            // the reply has a non-empty URL for it, and then syncs the app data.
                            if(data.has("biz_icon_url") && !data.getString("biz_icon_url").equals("")) {
                                ((MyApp)getActivity()).appData.setIconImageName(data.getString("biz_icon_url"));
                                getActivity().setResult(MyApp.ICON_CHANGED, null);
                            }

                            if(data.has("biz_logo_url") && !data.getString("biz_logo_url").equals("")) {
                                ((MyApp)getActivity()).appData.setBiz_logo(data.getString("biz_logo_url"));
                            }

                            if(data.has("biz_splash_url") && !data.getString("biz_splash_url").equals("")) {
                                ((MyApp)getActivity()).appData.setBiz_splash(data.getString("biz_splash_url"));
                            }

                            appManager.updateBizData(workingOnForm, ((MyApp)getActivity()).appData);
                            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                            break;
                        case "editService":
                            ((MyApp)getActivity()).formeSaved = true;
                            // formeSaved is set whatever the outcome. Only code "1" navigates
                            // back, and any other code is reported as a duplicate service name.
                            if(data.getString("code").equals("1")) {
                                ((MyApp)getActivity()).globalGoBack();
                                appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                            }else {
                                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.service_name_exist),"error",false);
                            }
                            break;
                        case "editGroup":
                                ((MyApp)getActivity()).formeSaved = true;
                                // On failure, only the message "group_exist" produces a visible
                                // error. Any other message leaves the screen silent.
                                if(data.getString("result").equals("1")) {
                                    ((MyApp)getActivity()).globalGoBack();
                                    appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                                }else {
                                    if (data.getString("message").equals("group_exist")) {
                                        appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.group_exist), "error",false);
                                    }
                                }

                            break;
                        case "customerDetails":
                            // Stays on the form and shows the snack bar in white with blue.
                            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                           break;
                        // These forms only mark the save and neither navigate nor show a message.
                        case "editElement":
                        case "editVideoElement":
                            ((MyApp)getActivity()).formeSaved = true;
                            break;
                        case "productDetails":
                        case "classDetails":
                        case "moduleDetails":
                        case "loyaltyDetails":
                                ((MyApp)getActivity()).formeSaved = true;
                                break;
                        case "editCategory":
                            ((MyApp)getActivity()).formeSaved = true;
                            break;
                        case "editCoupon":
                            ((MyApp)getActivity()).formeSaved = true;
                            break;
                        case "editEmployee":
                            ((MyApp)getActivity()).formeSaved = true;
                            // Code "1" navigates back. Otherwise the reply's id is written into
                            // employee and the employeeid field, and be_active is forced to "0"
                            // with its switch unchecked. The switch is found by the tag equal to
                            // the field's server name.
                            if(data.getString("code").equals("1")) {
                                ((MyApp)getActivity()).globalGoBack();
                                appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                            }else {
                                //Save id as employee id for new employee
                                employee.setEmployeeId(data.getString("id"));
                                for(PTField field:appManager.masterFieldsArray) {
                                    if(field.getPostName().equals("employeeid")) {
                                        field.setValue(data.getString("id"));
                                    }

                                    if(field.getPostName().equals("be_active")) {
                                        field.setValue("0");
                                        ((SwitchCompat)view.findViewWithTag(field.getServerName())).setChecked(false);
                                    }
                                }


                                // The reply message is tried as a string resource name.
                                // getIdentifier returns 0 when no such resource exists, and the
                                // raw message text is shown instead.
                                int employeeMess = getActivity().getResources().getIdentifier(data.getString("message"), "string", getActivity().getPackageName());
                                String employeeText = employeeMess != 0 ? getResources().getString(employeeMess) : data.getString("message");
                                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), employeeText,"error",false);
                            }
                            break;
                        case "workingHours":
                            // Syncs the app data and then falls through into default.
                            appManager.updateBizData(workingOnForm, ((MyApp)getActivity()).appData);
                            // then goes back, as every other form does
                        default:
                            ((MyApp)getActivity()).globalGoBack();
                            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        // Response code 301 hides the activity's loadingWrapper. A JSON parse failure is only
        // printed and does not stop the view from being hidden.
        if (responseCode == 301) {
            try {
                data = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            getActivity().findViewById(R.id.loadingWrapper).setVisibility(View.GONE);
        }

    }

}
