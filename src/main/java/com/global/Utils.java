/*
 * Maps button and menu actions (call, text, mail, map, share, rate, join, book, claim coupon, open
 * module) onto the host activity. A caller builds an instance around an activity, optionally with
 * a fragment and a button configuration, and fills the clicked* fields. It can check a name with
 * respondsToSelector and then run that action through callByName. Most actions read business data
 * from the static BizInfo.BizProperty state and then either start an intent or pass a Bundle to
 * changeFragment on the activity cast to extendLayouts. Coupon claiming fetches on a worker thread
 * and hands its result back through mainHandler, which opens the coupon screen or shows an error.
 */
package com.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizModStructData;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTCouponObject;
import com.jaltaTix.ActionPopUp;
import com.jaltaTix.extendLayouts;
import com.market.Rating;
import com.models.calendarManager;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Button type strings that shouldUseRegularBehaviour compares with buttonData.getType(); any
     * other type makes that method return false.
     */
    public static final String kActionTypeAddAppointment = "addMeeting";
    public static final String kActionTypeClaimCoupon = "claimCoupon";

    private BizInfo bi;

    /**
     * Written by the claimCoupon worker thread and read by mainHandler on SERVER_GOOD_RESPONSE.
     * The message is sent only after the assignment, so the handler sees the filled bundle.
     */
    Bundle couponBundle;

    /**
     * Message codes mainHandler tests in msg.what; the handler also acts on 2 and 3, for saving
     * and deleting a shortcut.
     */
    static int SERVER_GOOD_RESPONSE = 1;
    static int SERVER_ERROR = 0;

    /**
     * mainHandler dismisses pd and alert_d, when set, at the start of every message it handles.
     */
    private ProgressDialog pd;
    private View clicked_layout;
    private String clickedInfo;
    private String clickedActionName;
    private AlertDialog alert_d;
    private Activity activity;
    private Fragment fragment;
    private String clickedBool1,clickedBool2 ,clickedBool3,clickedBool4;
    /**
     * Static, so it is shared by all instances: the worker thread sets it just before sending
     * SERVER_ERROR, and mainHandler shows it as the error toast.
     */
    private static String apiError;
    final int OpeningReasonChat =0;
    final int OpeningReasonPersonalZone =1;
    final int OpeningReasonAddMeeting =2;
    /**
     * Created with the no-argument Handler constructor during field initialisation, so it binds to
     * the Looper of the thread that constructs Utils. That thread needs a Looper, normally the
     * main thread. Messages then run on that thread and may touch views.
     */
    private final mainHandler handler = new mainHandler(this);
    private String usersInstallLabel="";
    /**
     * Needed by addAppointment, claimCoupon and shouldUseRegularBehaviour. The constructors
     * without a data argument leave it null, so setButtonData must come first before any of those
     * calls.
     */
    OneButtonConfigurationData buttonData;


    public Utils(Activity act)
    {
        init(act,null,null);
    }
    public Utils(Activity act, Fragment frag){
        init(act,null,frag);}
    public Utils(Activity act,OneButtonConfigurationData data)
    {
        init(act,data,null);
    }

    public Utils(Activity act,OneButtonConfigurationData data, Fragment frag){
        init(act,data,frag);}

    public OneButtonConfigurationData getButtonData() {
        return buttonData;
    }

    public void setButtonData(OneButtonConfigurationData buttonData) {
        this.buttonData = buttonData;
    }

    /**
     * Every constructor ends here. The BizInfo is built from the static business id, so
     * bizGeneralInfoData must already be loaded when a Utils is created.
     */
    private void init(Activity act,OneButtonConfigurationData data, Fragment frag)
    {
        activity=act;
        fragment=frag;
        bi= new BizInfo(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),activity);
        buttonData=data;
    }
    /**
     * Request code passed with the location permission request in mapme. The grant result comes
     * back to the fragment's or the activity's onRequestPermissionsResult under this number.
     */
    final int MY_PERMISSIONS_ACCESS_LOCATION = 1;

    public void setClickedBool1(String info){
        clickedBool1 = info;
    }
    public void setClickedBool2(String info){
        clickedBool2 = info;
    }
    public void setClickedBool3(String info){
        clickedBool3 = info;
    }
    public void setClickedBool4(String info){
        clickedBool4 = info;
    }
    public void setUsersInstallLabel(String label){usersInstallLabel = label;}
    public void setClicked_layout(View v){
        clicked_layout = v;
    }
    public void setClickedActionName(String v){
        clickedActionName = v;
    }
    public void setClickedInfo(String info){
        clickedInfo = info;
    }
    //invokes a public no-arg method of this class by name
    public void callByName(String methodName) throws Exception{
        // getMethod finds only public methods, inherited ones included, and only those with no
        // parameters. An unknown name throws NoSuchMethodException. An exception thrown inside the
        // action reaches the caller wrapped in InvocationTargetException.
        getClass().getMethod(methodName).invoke(this);
    }

    /**
     * Opens the ActionPopUp customers form with startActivityForResult. The argument is the
     * request code, so onActivityResult can tell which reason opened the form. The override call
     * swaps in the slide-up animation for the transition.
     */
    public void openRgistrationFormWithOpeningReason(int openningReason){
        Intent intent = new Intent(activity, ActionPopUp.class);
        Bundle extras = new Bundle();
        extras.putString("Label", activity.getResources().getString(R.string.menu_label_108));
        extras.putString("Layout","customers");
        intent.putExtras(extras);
        activity.startActivityForResult(intent, openningReason);
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    /**
     * With no office phone set, shows an error toast built from the business short name. Otherwise
     * it checks the CALL_PHONE permission. If the permission is missing, it only requests it with
     * request code 3, and the user must tap again after granting. If it is held, it starts
     * ACTION_VIEW on a tel: URI.
     */
    public void callme() {
        String ms = BizInfo.BizProperty.bizGeneralInfoData.getBiz_office_tele();
        if (appHelpers.isNullOrEmpty(ms)) {
            appHelpers.mess(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),String.format("%s %s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(),activity.getResources().getString(R.string.menu_label_50)),"error");

        } else {
            try {
                if (ContextCompat.checkSelfPermission(activity,
                        android.Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{android.Manifest.permission.CALL_PHONE},
                            3);
                } else {
                    final Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    String callstr = String.format("tel:%s", ms);
                    myIntent.setData(Uri.parse(callstr));
                    activity.startActivity(myIntent);
                }

            } catch (ActivityNotFoundException ex) {
                appHelpers.mess(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),activity.getResources().getString(R.string.menu_label_39),"error");
            }
        }
    }
    /**
     * Same flow as callme with the mobile number and an sms: URI, but with no permission check:
     * ACTION_VIEW only hands the number to a messaging app. The number is read again for the URI
     * and gives the same value that was checked above.
     */
    public void textme() {
        String ms = BizInfo.BizProperty.bizGeneralInfoData.getBiz_mobile_tele();
        if (appHelpers.isNullOrEmpty(ms)) {
            appHelpers.mess(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), String.format("%s %s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(),activity.getResources().getString(R.string.menu_label_51)),"error");
        } else {
            try {
                final Intent myIntent = new Intent(Intent.ACTION_VIEW);
                String smsstr = String.format("sms:%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_mobile_tele());
                myIntent.setData(Uri.parse(smsstr));
                activity.startActivity(myIntent);
            } catch (ActivityNotFoundException ex) {
                appHelpers.mess(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_29), "error");
            }
        }

    }

    /**
     * Needs both a business email and a connection. It sends ACTION_SEND with the address as a
     * one-element EXTRA_EMAIL array, a fixed subject and an empty body. A missing handling app or
     * being offline each shows its own toast.
     */
    public void mailme() {
        String ms = BizInfo.BizProperty.bizGeneralInfoData.getBiz_email();
        if (appHelpers.isNullOrEmpty(ms)) {
            appHelpers.mess(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), String.format("%s %s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(),activity.getResources().getString(R.string.menu_label_52)),"error");
        } else {
            if (appHelpers.isOnline(activity)) {
                try {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new
                            String[]{ms});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App Contact Us");
                    emailIntent.setType("plain/text");


                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                    activity.startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    appHelpers.mess(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_30), "error");
                }

            } else {
                appHelpers.mess(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet),"error");
            }

        }

    }

    /**
     * Opens the in-app map fragment for the business's full address. Being offline or having no
     * address gives a toast. When appHelpers.isAmazon() is false, both location permissions and
     * the com.google.android.gms package are also needed. isPlayServicesOk stays true only if
     * every check passes. When isAmazon() is true, the checks are skipped and the map opens
     * directly.
     */
    public void mapme() {
        String ms = BizInfo.BizProperty.get_biz_full_address();
        if (appHelpers.isNullOrEmpty(ms)) {
            appHelpers.mess(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),String.format("%s %s",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(),activity.getResources().getString(R.string.menu_label_53)),"error");
        } else {
            boolean isPlayServicesOk =true;
            if (appHelpers.isOnline(activity)) {
                if (!appHelpers.isAmazon()) {
                    // && binds tighter than ||, but isAmazon() is already false in this branch, so
                    // the test comes down to: fine or coarse location is not granted.
                    if (!appHelpers.isAmazon() && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        //We don't have location permissions, so we can't use the map
                        String COARSE_LOCATION = android.Manifest.permission.ACCESS_COARSE_LOCATION;
                        String FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;
                        String[] PERMISSIONS_LOCATION = {FINE_LOCATION, COARSE_LOCATION};
                        // The request goes through the fragment, or the activity when there is
                        // none, with MY_PERMISSIONS_ACCESS_LOCATION.
                        // The map is not opened on this pass.
                        if (fragment != null)
                            fragment.requestPermissions(PERMISSIONS_LOCATION, MY_PERMISSIONS_ACCESS_LOCATION);
                        else
                            ActivityCompat.requestPermissions(activity, PERMISSIONS_LOCATION, MY_PERMISSIONS_ACCESS_LOCATION);
                        isPlayServicesOk = false;
                    } else {
                        if (!appHelpers.isAmazon()) {

                            try {

                                // Only the exception matters here: getApplicationInfo throws
                                // NameNotFoundException when the package is not installed, and the
                                // returned info is discarded.
                                activity.getPackageManager().getApplicationInfo("com.google.android.gms", 0);

                            } catch (PackageManager.NameNotFoundException e) {

                                isPlayServicesOk = false;
                            }
                        }
                    }
                }
                if (isPlayServicesOk) {
                    // Map bundle: modID "-1" with the address and the clicked action name as the
                    // screen title. fromMenu "0" marks it as opened from a button rather than the
                    // menu.
                    Bundle extras = new Bundle();
                    extras.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    extras.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                    extras.putString("ms_view_type", "Map");
                    extras.putString("fromMenu", "0");
                    extras.putString("address",ms);
                    extras.putString("modID","-1");
                    extras.putString("biz_mod_mod_name", clickedActionName);
                    ((extendLayouts) activity).changeFragment(extras);
                }
            } else {
                appHelpers.mess(activity,(ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet),"error");
            }

        }

    }

    /**
     * Admins get the Customers list fragment, built like the admin Chat case in openModule. If a
     * framework fragment tagged "Customers" already exists, nothing happens. Everyone else gets
     * the ActionPopUp customers form titled with clickedActionName, started without expecting a
     * result.
     */
    public void joinclub() {

        if (BizInfo.BizProperty.get_is_admin()) {
            // Searches the framework android.app FragmentManager, so only a framework fragment
            // with that tag counts as already open.
            android.app.Fragment chatFragment=activity.getFragmentManager().findFragmentByTag("Customers");
            if(chatFragment==null) {
                Bundle extras = new Bundle();
                extras.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                extras.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                extras.putString("modID", "7");
                extras.putString("biz_mod_mod_name", clickedActionName);
                extras.putString("ms_level_no", "1");
                extras.putString("md_parent", "0");
                extras.putString("ms_view_type", "Customers");
                extras.putString("fromMenu", "1");
                ((extendLayouts) activity).changeFragment(extras);
            }
        } else {
            Intent intent = new Intent(activity, ActionPopUp.class);
            Bundle extras = new Bundle();
            extras.putString("Label", clickedActionName);
            extras.putString("Layout","customers");
            intent.putExtras(extras);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

        }

    }


    /**
     * The store link is built from this app's package name, with the store chosen by
     * appHelpers.isAmazon(). The message text is clickedInfo, a blank line, then a download link
     * that carries the business id. String.format writes a null clickedInfo as the text "null".
     */
    public void shareme() {
        String playstoreurl="https://play.google.com/store/apps/details?id=";
        playstoreurl=String.format("%s%s",playstoreurl, activity.getPackageName());
        if (appHelpers.isAmazon())
        {
            playstoreurl="http://www.amazon.com/gp/mas/dl/android?p=";
            playstoreurl=String.format("%s%s",playstoreurl, activity.getPackageName());
        }

        String subj=String.format("Wanted to share %s with you.",BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name());
        String header=String.format("%s\n\nDownload it from: https://appmaker.example/qr/?SESS=GF87687-%s-98767698HG",clickedInfo,BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        String twitterMessage=header;
        // Shortens the message only when it is longer than 140 characters: a 200-character header
        // becomes its first 139 characters, while one of exactly 140 is sent unchanged.
        if(!header.equals("") && header.length()>140)
        {
            twitterMessage=header.substring(0,139);
        }
        appHelpers.onShareClick(activity,subj,header,twitterMessage,playstoreurl);
    }

    /**
     * If the metadata user id is non-zero, opens this app's store listing through a market-style
     * URI. If it is zero, opens the in-app Rating window with the business id and icon. The parse
     * sits outside the try, so the metadata value must be integer text or the exception reaches
     * the caller.
     */
    public void rateme() {
        String str = "market://details?id=";
        if (appHelpers.isAmazon())
            str = "amzn://apps/android?p=";

        str = String.format("%s%s", str, activity.getPackageName());

        int uid = Integer.parseInt(appHelpers.metaData("user_id", 0, activity).toString());
        if (uid != 0) {
            try {
                final Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(str));
                activity.startActivity(myIntent);

            } catch (Exception ex) {
                if (ex.getMessage() != null)
                    Log.e("Error", ex.getMessage());
            } catch (OutOfMemoryError err) {
                System.gc();

            }
        } else {
            String bid = BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();
            String bname = BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon();
            Rating rate = new Rating(activity);
            rate.openRatingWindow(bid, bname, null);
        }
    }

    /**
     * Scans the button params for emp_id and meet_type; if one appears more than once, the last
     * value wins. "-1" means not found and keeps the matching preSelected key out of the bundle.
     * Example: params [{paramName:"emp_id", paramValue:12}] give preSelectedEmployeeId "12" and no
     * meeting type key. A param without paramName throws JSONException, which is logged, and the
     * scan goes on.
     */
    public  void addAppointment(){

        String employeeID="-1";
        String meeting_typeID="-1";
        if(buttonData.getParams().size()>0) {

            for (JSONObject paramObject : buttonData.getParams()) {

                try {

                    if (paramObject.get("paramName").equals("emp_id")) {
                    // get returns an Object, so toString turns numeric JSON values into their text
                    // form.
                    employeeID = paramObject.get("paramValue").toString();
                    }else{
                        if (paramObject.get("paramName").equals("meet_type")) {
                            meeting_typeID = paramObject.get("paramValue").toString();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

            // Opens the Calendar add-event screen (modID "17").
            Bundle bundle = new Bundle();
            bundle.putString("Label", activity.getResources().getString(R.string.menu_label_215));
            bundle.putString("Layout", "addevent");
            bundle.putString("ms_view_type", "Calendar");
            bundle.putString("modID", "17");
            bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            bundle.putString("biz_num_mod",BizInfo.BizProperty.get_biz_num_mod());
            bundle.putString("Label", activity.getResources().getString(R.string.menu_label_215));
            bundle.putString("Layout","addevent");
            if (!employeeID.equals("-1"))
                bundle.putString("preSelectedEmployeeId", employeeID);
            if (!meeting_typeID.equals("-1"))
                bundle.putString("preSelectedMeetingTypeId", meeting_typeID);

            ((extendLayouts)activity).changeFragment(bundle,true, 0, 0, false);

    }

    /**
     * Holds the record_id found by the latest claimCoupon. If the params have none, it keeps its
     * previous value, and the worker thread reads it as it stands.
     */
    String couponId ="";


    /**
     * Does nothing when the button has no params. Otherwise it takes the record_id param and, only
     * when online, looks the coupon up on a background thread. That thread reports back through
     * handler, never touching views itself.
     */
    public void claimCoupon(){

        if(buttonData.getParams().size()>0) {
            for (JSONObject paramObject : buttonData.getParams()) {
                try {

                    // getString also accepts numeric JSON values and returns them as text.
                    if (paramObject.getString("paramName").equals("record_id")) {
                        couponId = paramObject.getString("paramValue");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (appHelpers.isOnline(activity)) {
                // The lookup runs off the calling thread, since network access is not allowed on
                // the Android main thread. Any exception becomes a SERVER_ERROR message with the
                // communication-error text.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // couponBundle is null when the lookup hit an IO or JSON error, and
                            // that takes the error path. An empty result list throws instead and
                            // takes the error path.
                            couponBundle = getCouponByCouponId(couponId);
                            if (couponBundle == null)
                                throw new IOException();
                            handler.sendEmptyMessage(SERVER_GOOD_RESPONSE);
                        } catch (Exception e) {
                            if (e.getMessage() != null)
                                Log.e("error", e.getMessage());
                            apiError = activity.getResources().getString(R.string.comunication_error);
                            handler.sendEmptyMessage(SERVER_ERROR);
                        }
                    }
                }).start();
            } else {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");

            }
        }
    }

    /**
     * Fetches coupons for the current business, filtered by coupon_id, with the two other filters
     * left empty. It builds the coupon screen bundle from the first result: trimmed header as
     * Label, the "coupon" layout, the Coupons_Info view type and the coupon object itself as a
     * Serializable. IO and JSON failures return null. Other runtime exceptions reach the caller,
     * which the claimCoupon worker catches.
     */
    public Bundle getCouponByCouponId(String coupon_id){
        Bundle bundle = null;
        try {
            bundle = new Bundle();
            ArrayList<PTCouponObject> coupon_objs = appApi.get_coupons(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "", "", coupon_id, activity);
            bundle.putString("Label", coupon_objs.get(0).getHeader().trim());
            bundle.putString("Layout", "coupon");
            bundle.putString("ms_view_type", "Coupons_Info");
            bundle.putSerializable("coupon_data", coupon_objs.get(0));
            return bundle;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For claimCoupon buttons: false when no coupons are stored. Otherwise the first record_id
     * param decides, returning true only if that coupon is already stored, and false when no
     * record_id param exists. For addAppointment buttons: true when calendarManager has any
     * events. Example: a claim button with record_id "5" and stored coupons with ids "3" and "5"
     * returns true.
     */
    public boolean shouldUseRegularBehaviour(){

        if (buttonData.getType().equals(kActionTypeClaimCoupon)){
            if (((extendLayouts)activity).get_coupons_db(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "").size()==0)
                return false;

            if(buttonData.getParams().size()>0) {
                for (int j=0; j<buttonData.getParams().size();j++) {
                    JSONObject paramObject=buttonData.getParams().get(j);
                    try {
                        // The first param named record_id ends the loop in both branches, so later
                        // record_id params are never read.
                        if (paramObject.getString("paramName").equals("record_id")) {
                            String recordId = paramObject.getString("paramValue");
                            if (isCouponClaimedWithId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), recordId)) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;

        }else{
            if (buttonData.getType().equals(kActionTypeAddAppointment)){
                return calendarManager.get_events(false).size()==0 ? false : true;
            }
            else
                return false;
        }
    }

    /**
     * Linear scan of the activity's stored coupons comparing record ids with equals. A null
     * coupon_id never matches, because equals(null) is false.
     */
    public boolean isCouponClaimedWithId(String biz_id, String coupon_id){
        ArrayList<PTCouponObject> coupons=((extendLayouts)activity).get_coupons_db(biz_id);
        for (int i=0;i<coupons.size();i++) {
            if (coupons.get(i).getRecordId().equals(coupon_id))
                return true;
        }
        return false;
    }

    //checks whether this class has a public method with the given name
    public boolean respondsToSelector(String methodName) {

        // getMethods lists public methods, inherited ones included, so names from Object such as
        // toString also answer true. Overloads match by name alone. Each name checked is printed
        // to standard output.
        Method[] methods = this.getClass().getMethods();

        for (Method m : methods) {
            System.out.println(m.getName());
            if (m.getName().equals(methodName)) {
                System.out.println("Method exists.");
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the module with a bundle built from its data and no custom transition animations.
     */
    public void openModule(PTBizModData biz_mod_obj,String currentLevel){
        openModule(biz_mod_obj,currentLevel,null,0 ,0);
    }

    /**
     * Looks up the module structure by mod id. If there is none, it falls back to the module's own
     * level and view type when it carries structure, or else leaves them blank with ms_mod_id "0".
     * Offline, the listed module ids show a toast and return. A bundle supplied by the caller is
     * used as is. Otherwise one of five layouts is built: 29 push, 9 below the root level, 0 main
     * menu, admin Chat shown as Customers, or the general case.
     */
    public void openModule(PTBizModData biz_mod_obj,String currentLevel,Bundle bundle,int enter_anim,int exit_anim){
        String ms_level_no = "";
        String ms_view_type = "";
        String ms_mod_id = "0";
        BizModStructData ms_data = new BizModStructData();
        ms_data = BizInfo.BizProperty.get_biz_module_struct_for_modid(biz_mod_obj.getBiz_mod_id());
        if (ms_data != null) {
            ms_level_no = ms_data.getMs_level_no();
            ms_view_type = ms_data.getMs_view_type();
            ms_mod_id = ms_data.getMs_mod_id();
        }else{
            if (biz_mod_obj.isIncludesStructure()) {
                ms_level_no = biz_mod_obj.getLevel();
                ms_view_type = biz_mod_obj.getViewType();
                ms_mod_id="0";
            }
        }
        String biz_mod_id = biz_mod_obj.getBiz_mod_id();
        String biz_mod_name = biz_mod_obj.getBiz_mod_name();
        if (!appHelpers.isOnline(activity)) {
            // Module ids that cannot open without a connection.
            if (biz_mod_id.equals("3") || biz_mod_id.equals("4") || biz_mod_id.equals("7") ||
                    biz_mod_id.equals("24") || biz_mod_id.equals("19") || biz_mod_id.equals("9")||
                    biz_mod_id.equals("32")) {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_230), "error");
                return;
            }
        }
        try {
            // Only a missing bundle is filled in; a caller's bundle skips every branch below
            // unchanged.
            if(bundle==null) {
                bundle = new Bundle();
                if (biz_mod_id.equals("29")) {
                    bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                    bundle.putString("modID", biz_mod_id);
                    bundle.putString("biz_mod_mod_name", activity.getResources().getString(R.string.menu_label_302));
                    bundle.putString("ms_level_no", "1");
                    bundle.putString("md_parent", "0");
                    bundle.putString("ms_view_type", "Push");
                    bundle.putString("fromMenu", "1");
                    bundle.putString("row_id", biz_mod_obj.getRow_id() + "");
                } else {
                    // Mod 9 below the root keeps currentLevel as md_parent. If currentLevel is
                    // null, equals throws inside the try, the error is only logged and no screen
                    // opens.
                    if (biz_mod_id.equals("9") && !currentLevel.equals("0")) {
                        bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                        bundle.putString("modID", biz_mod_id);
                        bundle.putString("biz_mod_mod_name", biz_mod_name);
                        bundle.putString("ms_level_no", ms_level_no);
                        bundle.putString("md_parent", currentLevel);
                        bundle.putString("ms_view_type", ms_view_type);
                        bundle.putString("fromMenu", "1");
                        bundle.putString("row_id", biz_mod_obj.getRow_id() + "");
                    } else {
                        // Mod "0" opens the main menu at level 0. It takes biz_num_mod from the
                        // structure's mod id and its view type from the business's main-menu
                        // setting.
                        if (biz_mod_id.equals("0")) {
                            bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                            bundle.putString("biz_num_mod", ms_mod_id);
                            bundle.putString("modID", "0");
                            bundle.putString("biz_mod_mod_name", "");
                            bundle.putString("ms_level_no", "0");
                            bundle.putString("md_parent", "0");
                            bundle.putString("ms_view_type", BizInfo.BizProperty.get_biz_mainmenu_view_type());
                            bundle.putString("fromMenu", "0");
                            bundle.putString("row_id", biz_mod_obj.getRow_id() + "");
                        } else {
                            // For an admin, a Chat module opens the Customers list under mod 7
                            // instead, with the same keys as joinclub plus row_id.
                            if (ms_view_type.equals("Chat") && BizInfo.BizProperty.get_is_admin()) {
                                bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                                bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                                bundle.putString("modID", "7");
                                bundle.putString("biz_mod_mod_name", biz_mod_obj.getBiz_mod_name().trim());
                                bundle.putString("ms_level_no", "1");
                                bundle.putString("md_parent", "0");
                                bundle.putString("ms_view_type", "Customers");
                                bundle.putString("fromMenu", "1");
                                bundle.putString("row_id", biz_mod_obj.getRow_id() + "");
                            } else {
                                // General case: the structure's level and view type, with
                                // currentLevel as the parent.
                                bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                                bundle.putString("biz_num_mod", ms_mod_id);
                                bundle.putString("modID", biz_mod_id);
                                bundle.putString("biz_mod_mod_name", biz_mod_obj.getBiz_mod_name().trim());
                                bundle.putString("ms_level_no", ms_level_no);
                                bundle.putString("md_parent", currentLevel);
                                bundle.putString("ms_view_type", ms_view_type);
                                bundle.putString("fromMenu", "1");
                                bundle.putString("row_id", biz_mod_obj.getRow_id() + "");
                            }
                        }
                    }
                }
            }
            ((extendLayouts)activity).changeFragment(bundle,true, enter_anim, exit_anim,false);
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("error", ex.getMessage());

        }

    }
    /**
     * Static and holding Utils only through a WeakReference, so queued messages do not keep the
     * instance, or its activity, alive. If the instance has been collected, the message is
     * dropped.
     */
    private static class mainHandler extends Handler {
        private final java.lang.ref.WeakReference<Utils> myClassWeakReference;

        public mainHandler(Utils clazz)
        {
            myClassWeakReference = new java.lang.ref.WeakReference<Utils>(clazz);
        }

        @Override
        public void handleMessage(Message msg) {
            Utils clazz = myClassWeakReference.get();
            if (clazz != null) {

                if(clazz.pd!=null)
                    clazz.pd.dismiss();

                if(clazz.alert_d!=null)
                    clazz.alert_d.dismiss();

                // Code 0 shows apiError as an error toast, and code 1 opens the fetched coupon
                // screen. Code 2 saves a shortcut through appShortcuts with the business short
                // name and id. Code 3 deletes that shortcut and marks the business data as not
                // full. Codes 2 and 3 also show a confirmation toast.
                if(msg.what==SERVER_ERROR)
                {
                    appHelpers.mess(clazz.activity,(ViewGroup)clazz.activity.findViewById(R.id.custom_toast_layout_id),apiError,"error");
                }
                if (msg.what==SERVER_GOOD_RESPONSE){
                    ((extendLayouts)clazz.activity).changeFragment(clazz.couponBundle);
                }
                if(msg.what==2)
                {

                    appShortcuts shortCut = new appShortcuts(clazz.activity);
                    shortCut.saveShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(),BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    appHelpers.mess(clazz.activity,(ViewGroup)clazz.activity.findViewById(R.id.custom_toast_layout_id),clazz.activity.getResources().getString(R.string.menu_label_44),"ok",0,true);

                }

                if(msg.what==3)
                {
                    appShortcuts shortCut = new appShortcuts(clazz.activity);
                    shortCut.deleteShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(),BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    appHelpers.mess(clazz.activity,(ViewGroup)clazz.activity.findViewById(R.id.custom_toast_layout_id),clazz.activity.getResources().getString(R.string.menu_label_45),"ok",0,true);
                    BizInfo.BizProperty.set_dataFull(false);
                }
                // Reached only when the weak reference is still live.
                super.handleMessage(msg);
            }
        }

    }


}
