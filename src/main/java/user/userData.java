/*
 * Collects device, screen, locale and location facts into static fields and turns them into
 * request parameters. fillUserData runs first on an Activity: it measures the screen, reads the
 * app version, calls fillDeviceOrient (which needs the measured sizes) and fillLocation, then
 * loads country, state and language from the local settings tables. getQueryString builds a
 * URL-encoded query string from these fields, and getPostStringJson adds the same facts to a
 * JSONObject and flattens it to key=value pairs. Both can overwrite the shared country, state and
 * language fields for later calls.
 */
package user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.biz.dataManagement.BizInfo;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class userData {

    /**
     * Width and height in pixels. fillUserData replaces a zero reading with 768 by 1024, and
     * screenDensity with 1, so the width-in-dp division in the request builders never divides by
     * zero.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float screenDensity = 1.0f;
    public static String deviceModel = "";
    public static String OSVersion = "";
    public static String appVersion = "";
    public static String OS = "Android";
    public static String deviceID = "";
    public static String deviceType = "";
    private static String orientation = "";
    public static String country = "";
    private static String state = "";
    private static String phoneNumber = "";
    private static String lang = "";
    /**
     * Stay 0.0 until fillLocation finds a last known fix; a failed lookup leaves the previous
     * values in place.
     */
    public static double longitude;
    public static double latitude;

    /**
     * Classifies rotation against the measured sizes, so screenWidth and screenHeight must be
     * filled first. If the rotation and the width/height ratio agree with a portrait-natural
     * device, the first table applies. Otherwise the device is treated as landscape-natural:
     * rotation 0 on a 1280x800 tablet falls to the second table and gives "LandScapeRight".
     */
    public static void fillDeviceOrient(Activity theActivity){
        int rotation = theActivity.getWindowManager().getDefaultDisplay().getRotation();
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && screenHeight > screenWidth) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && screenWidth > screenHeight)) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = "Portrait";
                    break;
                case Surface.ROTATION_90:
                    orientation="LandScapeRight";
                    break;
                case Surface.ROTATION_180:
                    orientation="Portrait";
                    break;
                case Surface.ROTATION_270:
                    orientation="LandScapeLeft";
                    break;
                default:
                    orientation="Portrait";
                    break;
            }
        }
        else {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation="LandScapeRight";
                    break;
                case Surface.ROTATION_90:
                    orientation="Portrait";
                    break;
                case Surface.ROTATION_180:
                    orientation="LandScapeLeft";
                    break;
                case Surface.ROTATION_270:
                    orientation="Portrait";
                    break;
                default:
                    orientation="LandScapeRight";
                    break;
            }
        }
    }

    /**
     * Without both fine and coarse location permission no provider is queried, and the coordinates
     * keep their old values. Only cached fixes are read; no new location request is made.
     */
    public static void fillLocation(Activity theActivity){
        Location location = null;
        LocationManager locationManager = (LocationManager) theActivity.getSystemService(Context.LOCATION_SERVICE);

        if (appHelpers.isAmazon()) {
            if (ActivityCompat.checkSelfPermission(theActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(theActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                List<String> providers = locationManager.getProviders(true);
                for (String provider : providers) {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l == null) {
                        continue;
                    }
                    // Keep the most accurate last known location
                    if (location == null || l.getAccuracy() < location.getAccuracy()) {
                        location = l;
                    }
                }
            }
            if (location != null) {
                userData.longitude = location.getLongitude();
                userData.latitude = location.getLatitude();
            }
        }
        else {
            // getBestProvider is asked with enabledOnly false, so it may name a disabled provider.
            // In that case no match causes a break, and the last non-null fix in list order is
            // kept. For example, with providers [network, gps] and best gps, a gps fix wins; if
            // gps has none, the network fix stays.
            Criteria criteria = new Criteria();
            String bestProvider = locationManager.getBestProvider(criteria, false);
            if (ActivityCompat.checkSelfPermission(theActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(theActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                List<String> providers = locationManager.getProviders(true);
                for (String provider : providers) {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l != null) {
                        // Stop at the best provider's fix, otherwise keep the last one found
                        location = l;
                        if (bestProvider != null && provider.equals(bestProvider)) break;
                    }
                }
            }
            if (location != null) {
                userData.longitude = location.getLongitude();
                userData.latitude = location.getLatitude();
            }
        }

    }

    /**
     * Must run on an Activity with a window. It fills every device field, then orientation and
     * location, then reads the settings row. When the settings query returns no rows, country,
     * state and lang keep their earlier values.
     */
    public static void fillUserData(Activity theActivity ){

        Display theDisplay = theActivity.getWindow().getWindowManager().getDefaultDisplay();
        screenDensity=theActivity.getApplicationContext().getResources().getDisplayMetrics().density;
        if(screenDensity == 0.0)
            screenDensity = 1.0f;
        Point theDisplaySize = new Point();
        try {
            theDisplay.getSize(theDisplaySize);
        } catch (NoSuchMethodError ignore) { // Older device
            theDisplaySize.x = theDisplay.getWidth();
            theDisplaySize.y = theDisplay.getHeight();
        }
        deviceID=getDeviceId();
        screenWidth=theDisplaySize.x;
        if(screenWidth == 0)
            screenWidth = 768;
        screenHeight=theDisplaySize.y;
        if(screenHeight == 0)
            screenHeight = 1024;

        try {
            PackageInfo pInfo = theActivity.getPackageManager().getPackageInfo(theActivity.getPackageName(), 0);

            appVersion=pInfo.versionName;
        } catch (Exception e) {
            if(e.getMessage() != null)
                Log.e("error", e.getMessage());
        }
        deviceModel = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        // LARGE and XLARGE screen size classes count as tablets; SMALL and NORMAL count as phones.
        deviceType= ((theActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? "Tablet" : "Phone" ;
        OSVersion= Build.VERSION.RELEASE;
        fillDeviceOrient(theActivity);
        fillLocation(theActivity);
        dbUtils theDB=new dbUtils(theActivity);
        // Joins the settings table with the languages table on the user's default language to get
        // the language prefix alongside country and state.
        Cursor  tempSql = theDB.dbGetRows("SELECT * FROM tbl_settings,tbl_languges where LNG_ID=USR_DEFAULT_LNG");
        if(tempSql.getCount() > 0)
        {
            country = tempSql.getString(tempSql.getColumnIndex("USR_COUNTRY_ID"));
            state = tempSql.getString(tempSql.getColumnIndex("USR_STATE_ID"));
            lang = tempSql.getString(tempSql.getColumnIndex("LNG_PREFIX"));
        }
        tempSql.close();
    }

    public static  String getDeviceId() {

        // Read through the application context, so it works before or without any Activity.
        return Settings.Secure.getString(TalnonorApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /**
     * Empty country, state and language arguments keep the stored values unchanged.
     */
    public static String getQueryString(String bizId, Context currActivity) {
        return getQueryString("", "", "", bizId, currActivity);
    }

    /**
     * A non-empty argument overwrites the shared static field, so later requests reuse it. The
     * iphone parameter is the width in dp, e.g. 1080 / 3.0 gives "360.0". Any exception, including
     * a user_id meta-data value that does not parse as an int, is logged and the method returns an
     * empty string.
     */
    public static String getQueryString(String cntry, String st, String language, String bizId, Context currActivity) {
        String isAdmin = "0", query_str;
        int userId;
        if (appHelpers.isNullOrEmpty(deviceID))
            deviceID = getDeviceId();

        if(!language.equals(""))
            lang = language;
        if(!cntry.equals(""))
            country = cntry;
        if(!st.equals(""))
            state = st;

        // isadmin becomes "1" when any tbl_Biz_Admin row matches bizId; a null bizId skips the
        // lookup and leaves it at "0".
        if (bizId != null) {
            dbUtils dbUtil = new dbUtils(currActivity);
            Cursor admin = dbUtil.dbGetRows(String.format("SELECT * FROM tbl_Biz_Admin where ba_biz_id=%s", bizId));
            if(admin != null && admin.getCount() > 0)
                isAdmin = "1";
            if(admin != null)
                admin.close();
        }
        String displayLang = appHelpers.getDisplayLanguage();
        try {
            String accountId = "0";
            // With no Context, accountId is sent as "0" rather than read from the session.
            if(currActivity != null)
                accountId = appHelpers.getSession("accountId", currActivity);
            userId = Integer.parseInt(appHelpers.metaData("user_id", 0, TalnonorApplication.getAppContext()).toString());

            query_str = String.format("android=%s&deviceID=%s&iphone=%s&country=%s&state=%s&lang=%s&deviceType=%s&deviceModel=%s&deviceOrient=%s&OS=%s"
                            +"&OSVersion=%s&papTapVersion=%s&long=%s&lati=%s&phoneNumber=%s&isadmin=%s&resellerId=%s&marketId=%s&displayLang=%s&accountId=%s"
                            +"&server_customer_id=%s&appid=%s&sess=%s", "1", URLEncoder.encode(deviceID != null?deviceID:"", "utf-8"), screenWidth / screenDensity,
                    URLEncoder.encode(country != null?country:"0", "utf-8"), URLEncoder.encode(state != null?state:"0", "utf-8"),
                    URLEncoder.encode(lang != null?lang:"eng", "utf-8"),
                    URLEncoder.encode(deviceType != null?deviceType:"", "utf-8"),
                    URLEncoder.encode(deviceModel != null?deviceModel:"", "utf-8"),
                    URLEncoder.encode(orientation != null?orientation:"", "utf-8"), URLEncoder.encode(OS, "utf-8"),
                    URLEncoder.encode(OSVersion != null?OSVersion:"", "utf-8"), URLEncoder.encode(appVersion != null?appVersion:"", "utf-8"),
                    longitude, latitude, URLEncoder.encode(phoneNumber != null?phoneNumber:"", "utf-8"),
                    isAdmin, TalnonorApplication.getAppContext().getResources().getString(R.string.reseller_id),
                    TalnonorApplication.getAppContext().getResources().getString(R.string.market_id), URLEncoder.encode(displayLang, "utf-8"), accountId,
                    appHelpers.getSession("customer_server_id"), userId, UUID.randomUUID());
        } catch (Exception e) {
            if(e.getMessage() != null)
                Log.e("error", e.getMessage());
            query_str = "";
        }
        return query_str;
    }

    /**
     * Shortcut overloads: empty country, state and language keep the stored values. Unless told
     * otherwise, isAdmin is false and addCountryState is true.
     */
    public static String getPostStringJson(JSONObject json_obj) {
        return  getPostStringJson(json_obj, "", "", "", false, true);
    }

    public static String getPostStringJson(JSONObject json_obj, boolean isAdmin) {
        return  getPostStringJson(json_obj, "", "", "", isAdmin, true);
    }

    public static String getPostStringJson(JSONObject json_obj, boolean isAdmin, boolean addCountryState) {
        return  getPostStringJson(json_obj, "", "", "", isAdmin, addCountryState);
    }

    public static String getPostStringJson(JSONObject json_obj, String cntry, String st, String language) {
        return  getPostStringJson(json_obj, cntry, st, language, false, true);
    }

    /**
     * With addCountryState false, json_obj is flattened exactly as given. Otherwise country and
     * state come from the argument first, then from the JSON's own field, then from the stored
     * value. The result is written back to the shared fields. An exception partway through is only
     * logged, and whatever keys were already added are still serialized.
     */
    public static String getPostStringJson(JSONObject json_obj, String cntry, String st, String language, boolean isAdmin, boolean addCountryState) {
        String post_data = "";
        String accountId, displayLang;
        int userId;

        if(addCountryState) {
            try {
                if(!language.equals(""))
                    lang = language;
                if(!cntry.equals(""))
                    country = cntry;
                else
                    country = json_obj.has("country")?json_obj.getString("country"):country;

                if(!st.equals(""))
                    state = st;
                else
                    state = json_obj.has("state")?json_obj.getString("state"):state;

                displayLang = appHelpers.getDisplayLanguage();
                accountId = appHelpers.getSession("accountId", TalnonorApplication.getAppContext());
                userId = Integer.parseInt(appHelpers.metaData("user_id", 0, TalnonorApplication.getAppContext()).toString());
                // Values are URL-encoded here, before insertion, because the flattening loop below
                // joins them without encoding. Keys are never encoded.
                json_obj.put("android", "1");
                json_obj.put("deviceID", URLEncoder.encode(deviceID != null?deviceID:"", "utf-8"));
                json_obj.put("iphone", String.format("%s", screenWidth / screenDensity));
                json_obj.put("country", URLEncoder.encode(country != null?country:"0", "utf-8"));
                json_obj.put("state", URLEncoder.encode(state != null?state:"0", "utf-8"));
                json_obj.put("lang", URLEncoder.encode(lang != null?lang:"eng", "utf-8"));
                json_obj.put("deviceType", URLEncoder.encode(deviceType != null?deviceType:"", "utf-8"));
                json_obj.put("deviceModel", URLEncoder.encode(deviceModel != null?deviceModel:"", "utf-8"));
                json_obj.put("deviceOrient", URLEncoder.encode(orientation != null?orientation:"", "utf-8"));
                json_obj.put("OS", URLEncoder.encode(OS, "utf-8"));
                json_obj.put("OSVersion", URLEncoder.encode(OSVersion != null?OSVersion:"", "utf-8"));
                json_obj.put("talnoNorVersion", URLEncoder.encode(appVersion != null?appVersion:"", "utf-8"));
                json_obj.put("long", String.valueOf(longitude));
                json_obj.put("lati", String.valueOf(latitude));
                json_obj.put("phoneNumber", URLEncoder.encode(phoneNumber != null?phoneNumber:"", "utf-8"));
                // Admin is reported if either the current business property says so or the caller
                // passes isAdmin true.
                json_obj.put("isadmin", URLEncoder.encode(BizInfo.BizProperty.get_is_admin() || isAdmin ? "1" : "0", "utf-8"));
                json_obj.put("marketId", TalnonorApplication.getAppContext().getResources().getString(R.string.market_id));
                json_obj.put("resellerId", TalnonorApplication.getAppContext().getResources().getString(R.string.reseller_id));
                json_obj.put("resellerId", TalnonorApplication.getAppContext().getResources().getString(R.string.reseller_id));
                json_obj.put("displayLang", displayLang);
                json_obj.put("accountId", accountId);
                json_obj.put("server_customer_id", appHelpers.getSession("customer_server_id"));
                json_obj.put("appid", userId);
                json_obj.put("sess", UUID.randomUUID().toString());
            }
            catch (Exception e) {
                if(e.getMessage() != null)
                    Log.e("error", e.getMessage());

            }
        }
        String name;
        String eq = "";
        // Joins entries as name=value separated by "&", with no leading separator:
        // {"a":"x","b":"y"} becomes "a=x&b=y". An empty object gives an empty string.
        for(Iterator<String> iter = json_obj.keys(); iter.hasNext(); ) {
            name = iter.next();
            String value = "";
            // A value that cannot be read as a string is sent as an empty value after printing the
            // stack trace.
            try {value = json_obj.getString(name);}catch(JSONException e) {
                e.printStackTrace();
            }
            post_data += String.format("%s%s=%s", eq, name, value);
            eq = "&";
        }
        return post_data;

    }


}
