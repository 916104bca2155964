/*
 * Fetches, hides and deletes coupons through the admin API, and maps coupon JSON into
 * PTCouponObject instances. The network methods need the constructor that takes an Activity, which
 * is cast to MyApp to read the app id and show progress, and is also used for the no-internet
 * toast. getJSON hands every reply raw to the listener with the code it was sent under: 71 for the
 * list, HIDE_COUPON or DELETE_COUPON. Parsing the list is left to the caller through the static
 * getCouponsFromJson.
 */
package com.models;

import android.app.Activity;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTCouponObject;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class couponManager implements apiClass.OnJsonComplete {
    /**
     * Request codes given to apiClass and handed back unchanged to the listener.
     */
    private static final int HIDE_COUPON = 2;
    private static final int DELETE_COUPON = 3;

    public interface OnTaskComplete {
        void getResponse(int requestCode, Object response);
    }

    private Activity activity;
    private OnTaskComplete listener;

    public couponManager(){

    }
    public couponManager(OnTaskComplete listener){
        this.listener = listener;
    }

    public couponManager(Activity activity, OnTaskComplete listener){
        this.listener = listener;
        this.activity=activity;
    }

    public void getCouponsFromServer(){
        // The plain fetch sends active=0.
        getCouponsFromServer(false);
    }

    public void getCouponsFromServer(boolean getVisible){
        // getVisible true sends active=1; false sends 0.
        String active = (getVisible)?"1":"0";
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            new apiClass(71, this,TalnonorApplication.getAppContext()).execute(
                    String.format("%s/api/app_admin.php?action=%s&bizid=%s&active=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),"getCouponsList",((MyApp)activity).appData.getAppId(), active), null);
        } else {
            // When offline a toast is shown, no request is made, and the listener is not called.
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * A JSONException on any element ends the loop and returns the coupons parsed so far; a
     * failure at index 3 of 5 returns three coupons.
     */
    public static ArrayList<PTCouponObject> getCouponsFromJson(JSONArray couponsJson){
        ArrayList<PTCouponObject> coupons = new ArrayList<>();

        try {
            for (int i=0;i<couponsJson.length();i++){
                coupons.add(getSingleCouponFromJson(couponsJson.getJSONObject(i)));
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }

        return coupons;
    }

    public static PTCouponObject getSingleCouponFromJson(JSONObject coubJson){
        PTCouponObject coupon = new PTCouponObject();

        // Required keys are read in order. The first missing or malformed one throws and leaves
        // all later fields unset, so a partly filled coupon is returned rather than null.
        try {
            coupon.setRecordId(coubJson.getString("recordID"));
            coupon.setBizId(coubJson.getString("bizID"));
            coupon.setType(coubJson.getString("cuponType"));
            coupon.setNumberOfClaims(coubJson.getString("cuponClaimed"));
            coupon.setHeader(coubJson.getString("cuponHeader"));
            coupon.setCouponImageName(coubJson.getString("cuponImage"));
            coupon.setShortDescription(coubJson.getString("shortDescription"));
            coupon.setTimeLeft(coubJson.getString("timeLeft"));
            coupon.setHours(coubJson.getString("hours"));
            coupon.setDisclaimer(coubJson.getString("disclaimer"));
            coupon.setFulldescription(coubJson.getString("full_description"));
            coupon.setTermsLink(coubJson.getString("terms"));
            // Keys checked with has are optional, and the field keeps the object's default when
            // the key is absent.
            if (coubJson.has("enddate")){ coupon.setDate(coubJson.getString("enddate"));}
            if (coubJson.has("date")){ coupon.setStartDate(coubJson.getString("date"));}
            coupon.setIconImageName(coubJson.getString("bizIcon"));
            coupon.setCategoryName(coubJson.getString("cat_name"));
            coupon.setPrice(coubJson.getString("price"));
            coupon.setVat(coubJson.getString("vat"));
            coupon.setItem_id(coubJson.getString("item_id"));
            // A non-numeric item_type throws NumberFormatException, which is caught below, so the
            // fields after it are not filled.
            coupon.setItem_type(Integer.parseInt(coubJson.getString("item_type")));
            coupon.setLongi(coubJson.getString("long"));
            coupon.setLati(coubJson.getString("lati"));
            coupon.setSms(coubJson.getString("sms"));
            coupon.setPhone(coubJson.getString("call"));
            coupon.setEmail(coubJson.getString("email"));
            coupon.setRedeem_code(coubJson.getString("redeem_code"));
            coupon.setRedeemDate(coubJson.getString("cou_redeem_date"));
            // These flags are true only for the exact string "1"; haveOrders works the other way
            // and is true for anything but "0".
            coupon.setActive(coubJson.getString("active").equals("1"));
            coupon.setExpired(coubJson.getString("expire").equals("1"));
            coupon.setVisible(coubJson.getString("visible").equals("1"));
            if (coubJson.has("haveOrders")){coupon.setHeveOrders(!coubJson.getString("haveOrders").equals("0"));}
            if (coubJson.has("cuponTypeId")){coupon.setCouponTypeId(coubJson.getString("cuponTypeId"));}
            if (coubJson.has("buy")){coupon.setBuy(coubJson.getString("buy"));}
            if (coubJson.has("get")){coupon.setGet(coubJson.getString("get"));}
            if (coubJson.has("value")){coupon.setValue(coubJson.getString("value"));}
            if (coubJson.has("symbol")){coupon.setSymbol(coubJson.getString("symbol"));}
            if (coubJson.has("symbol_id")){coupon.setSymbolId(coubJson.getString("symbol_id"));}
            if (coubJson.has("discountId")){coupon.setDiscountId(coubJson.getString("discountId"));}
            if (coubJson.has("from_time")){coupon.setFromTime(coubJson.getString("from_time"));}
            if (coubJson.has("to_time")){coupon.setToTime(coubJson.getString("to_time"));}


        }catch (Exception ex){
            ex.printStackTrace();
        }

        return coupon;
    }

    /**
     * tostate is put into the query string exactly as given.
     */
    public void hideCoupon(String couponId, String tostate){
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            // The progress indicator is shown before the request, and nothing in this class hides
            // it again.
            new apiClass(HIDE_COUPON, this,TalnonorApplication.getAppContext()).execute(
                    String.format("%s/api/app_admin.php?action=%s&bizid=%s&couponid=%s&tostate=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),"hideCoupon",((MyApp)activity).appData.getAppId(), couponId, tostate), null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    public void deleteCoupon(String couponId){
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            new apiClass(DELETE_COUPON, this,TalnonorApplication.getAppContext()).execute(
                    String.format("%s/api/app_admin.php?action=%s&bizid=%s&couponid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),"deleteCoupon",((MyApp)activity).appData.getAppId(), couponId), null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Forwards every reply, with the code it was sent under, to the listener. The listener must be
     * set through a constructor before any request is made.
     */
    @Override
    public void getJSON(int requestCode, String jsonStr) {
        listener.getResponse(requestCode,jsonStr);
    }
}
