/*
 * Turns server JSON into business records, category rows and permission maps, and applies those
 * permissions to views. getBizListFromJson builds PTAppData objects and records each business id
 * in the local admin table through addBizToAdminDB. updateCategotyTable rewrites the sub-category
 * table from a JSON array. fillPermission writes three session entries that hideByPermission,
 * hideByPermissionModule and selfPermission read back, so it must run before those checks. Each
 * check looks only at whether a name is a key; the stored false values are not looked at. A nested
 * view-finder subclass sets up the scanner overlay as a square with a white text paint.
 */
package com.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.biz.dataManagement.PTAppData;
import com.global.TalnonorApplication;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import me.dm7.barcodescanner.core.ViewFinderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use them without an instance.
 */
public class adminManager {


    /**
     * Parses each array element into a PTAppData, appending in array order and upserting its id
     * through addBizToAdminDB. The twelve keys read first must exist; the rest are read only when
     * present. A JSONException stops the loop and returns the items finished so far: a bad third
     * element yields a list of two.
     */
    public static ArrayList<PTAppData> getBizListFromJson(JSONArray jaString) {
        ArrayList<PTAppData> lastPosts = new ArrayList<PTAppData>();

        try {
            JSONObject JOsingleItem;

            for (int i = 0; i < jaString.length(); i++) {
                JOsingleItem = jaString.getJSONObject(i);
                PTAppData appData = new PTAppData();
                appData.setName(appHelpers.apiNullClear(JOsingleItem.getString("biz_name")));
                appData.setAppId(appHelpers.apiNullClear(JOsingleItem.getString("biz_id")));
                appData.setFirstModuleId(appHelpers.apiNullClear(JOsingleItem.getString("biz_first_mod_id")));
                appData.setNumberOfModules(appHelpers.apiNullClear(JOsingleItem.getString("biz_mod_count")));
                appData.setViewType(appHelpers.apiNullClear(JOsingleItem.getString("current_view_type")));
                appData.setAppLayout(appHelpers.apiNullClear(JOsingleItem.getString("biz_layout")));
                appData.setIconImageName(appHelpers.apiNullClear(JOsingleItem.getString("biz_icon")));
                appData.setInstalls(appHelpers.apiNullClear(JOsingleItem.getString("installs")));
                appData.setPushLeft(appHelpers.apiNullClear(JOsingleItem.getString("biz_push_left")));
                appData.setCouponsLeft(appHelpers.apiNullClear(JOsingleItem.getString("biz_coupon_left")));
                appData.setBiz_theme_name(appHelpers.apiNullClear(JOsingleItem.getString("biz_theme_name")));
                appData.setTotalRevenue(appHelpers.apiNullClear(JOsingleItem.getString("total_revenue")));

                // Only the exact string "1" marks ownership; any other value sets false, and an
                // absent key leaves the PTAppData default.
                if (JOsingleItem.has("biz_is_owner")) {
                    appData.setOwner(JOsingleItem.getString("biz_is_owner").equals("1"));
                }
                // org.json getInt accepts a number or numeric text; anything else throws and ends
                // parsing at this element.
                if (JOsingleItem.has("client_id")) {
                    appData.setClient_id(JOsingleItem.getInt("client_id"));
                }
                if (JOsingleItem.has("reseller_id")) {
                    appData.setReseller_id(JOsingleItem.getInt("reseller_id"));
                }
                if (JOsingleItem.has("biz_ac_id")) {
                    appData.setAccountId(JOsingleItem.getInt("biz_ac_id"));
                }
                if (JOsingleItem.has("currency")) {
                    appData.setCurrency(appHelpers.apiNullClear(JOsingleItem.getString("currency")));
                }
                if (JOsingleItem.has("currencySymbol")) {
                    appData.setSymbol(appHelpers.apiNullClear(JOsingleItem.getString("currencySymbol")));
                }
                if (JOsingleItem.has("currencySymbolId")) {
                    appData.setSymbolId(appHelpers.apiNullClear(JOsingleItem.getString("currencySymbolId")));
                }

                // Permissions are read from "biz_permissions" only when that key is present.
                if (JOsingleItem.has("biz_permissions")) {
                    appData.setPermissions(appHelpers.apiNullClear(JOsingleItem.getString("biz_permissions")));
                }
                if (JOsingleItem.has("biz_status")) {
                    appData.setBiz_status(appHelpers.apiNullClear(JOsingleItem.getString("biz_status")));
                }
                if (JOsingleItem.has("biz_trial_days")) {
                    appData.setBiz_trial_days(appHelpers.apiNullClear(JOsingleItem.getString("biz_trial_days")));
                }
                if (JOsingleItem.has("biz_on_sale")) {
                    appData.setBiz_on_sale(JOsingleItem.getInt("biz_on_sale"));
                }
                // The two billing fields are stored as read, without apiNullClear, unlike the
                // display currency fields above.
                if (JOsingleItem.has("billing_currency_code")) {
                    appData.setBilling_currency(JOsingleItem.getString("billing_currency_code"));
                }
                if (JOsingleItem.has("billing_currency_symbol")) {
                    appData.setBilling_symbol(JOsingleItem.getString("billing_currency_symbol"));
                }

                lastPosts.add(appData);

                // Runs after the item is added, so a business whose id is not a number still
                // appears in the list while addBizToAdminDB skips its row.
                addBizToAdminDB(appHelpers.apiNullClear(JOsingleItem.getString("biz_id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastPosts;
    }

    /**
     * Replaces the whole tbl_sub_categories contents: the delete runs first, then one INSERT per
     * element. A null array leaves the table untouched, while an empty array leaves it empty. If
     * an element fails to parse, rows inserted before it remain and later elements are skipped.
     */
    public static void updateCategotyTable(JSONArray ja){
        if(ja!=null){
            try {
                dbUtils dbU = new dbUtils(TalnonorApplication.getAppContext());
                dbU.dbExecuteSQL("delete from tbl_sub_categories");
                JSONObject joData;
                for (int i = 0; i < ja.length(); i++) {
                    joData = ja.getJSONObject(i);
                    // cat_id fills sub_sub_id and cat_parent_id fills sub_cat_id, both formatted
                    // as longs; the three names pass through dbEscapeString before being quoted.
                    dbU.dbExecuteSQL(String.format("INSERT INTO tbl_sub_categories (sub_sub_id, sub_cat_id," +

                            "sub_name_heb,sub_name_eng,sub_name_rus) " +
                            "VALUES (%d,%d,'%s','%s','%s')",
                            joData.getLong("cat_id"),joData.getLong("cat_parent_id"),
                            appHelpers.dbEscapeString(joData.getString("cat_name_heb")),
                            appHelpers.dbEscapeString(joData.getString("cat_name_eng")),
                            appHelpers.dbEscapeString(joData.getString("cat_name_rus"))

                    ));
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts permission entries into three session maps. A value of "none" puts the name into
     * permissions and, when module is not "0", the module id into permissionsModule; any other
     * value puts the name into permissionsSelf. For example {name:"push", value:"none",
     * module:"7"} adds push and 7. The setSession calls sit after the catch, so on a parse error
     * the entries read so far are still saved.
     */
    public static void fillPermission(JSONArray ja){
        JSONObject joResult = new JSONObject();
        JSONObject selfAccessResult = new JSONObject();
        JSONObject moduleResult = new JSONObject();
        try {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.getJSONObject(i);
                if(obj.getString("value").equals("none")){
                    joResult.put(obj.getString("name"),false);
                    // getString throws when "module" is missing, which ends the loop with only
                    // earlier entries kept.
                    if(obj.getString("module")!=null&&!obj.getString("module").equals("0")){
                        moduleResult.put(obj.getString("module"),false);
                    }
                }else{
                    selfAccessResult.put(obj.getString("name"),false);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        appHelpers.setSession("permissions",joResult,TalnonorApplication.getAppContext());
        appHelpers.setSession("permissionsSelf",selfAccessResult,TalnonorApplication.getAppContext());
        appHelpers.setSession("permissionsModule",moduleResult,TalnonorApplication.getAppContext());
    }

    /**
     * Parses the permissions session map and hides v (GONE) when value is a key, otherwise makes
     * it VISIBLE. Returns true when hidden. If the session text is not valid JSON, v keeps its
     * visibility and false is returned.
     */
    public static boolean hideByPermission(View v,String value){
        boolean hide = false;
        try {
            JSONObject currentPermissionSession  = new JSONObject(appHelpers.getSession("permissions",TalnonorApplication.getAppContext()));
            if(currentPermissionSession.has(value)){
                hide = true;
                v.setVisibility(View.GONE);
            }else{
                v.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hide;
    }
    /**
     * Same rule against a map the caller supplies, so one map, such as a getPermission result, can
     * be checked against many views without reading the session each time.
     */
    public static boolean hideByPermission(View v,String value,JSONObject permissions){
        boolean hide = false;
            if(permissions.has(value)){
                hide = true;
                v.setVisibility(View.GONE);
            }else{
                v.setVisibility(View.VISIBLE);
            }
        return hide;
    }
    /**
     * View-less form: true when value is a key in the stored permissions map, false when it is
     * absent or the session text fails to parse.
     */
    public static boolean hideByPermission(String value){
        boolean hide = false;
        try {
            JSONObject currentPermissionSession  = new JSONObject(appHelpers.getSession("permissions",TalnonorApplication.getAppContext()));
            if(currentPermissionSession.has(value)){
                hide = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hide;
    }
    /**
     * Checks module ids, which fillPermission stores only for "none" entries whose module is not
     * "0".
     */
    public static boolean hideByPermissionModule(String value){
        boolean hide = false;
        try {
            JSONObject currentPermissionSession  = new JSONObject(appHelpers.getSession("permissionsModule",TalnonorApplication.getAppContext()));
            if(currentPermissionSession.has(value)){
                hide = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hide;
    }

    /**
     * True when value is a key in permissionsSelf, which holds names whose value was anything but
     * "none".
     */
    public static boolean selfPermission(String value){
        boolean has = false;
        try {
            JSONObject currentPermissionSession  = new JSONObject(appHelpers.getSession("permissionsSelf",TalnonorApplication.getAppContext()));
            if(currentPermissionSession.has(value)){
                has = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return has;
    }

    /**
     * The result is true exactly when v ends up GONE, matching the hideByPermission convention.
     */
    public static boolean hideByOwner(View v,boolean show){
        boolean hideByOwner  =false;
        String adminId = appHelpers.getSession("AdminID",TalnonorApplication.getAppContext());
        // hidden when no admin is logged in ("-1") or the caller asks to hide
        if(adminId.equals("-1")||!show){
            v.setVisibility(View.GONE);
            hideByOwner = true;
        }else{
            v.setVisibility(View.VISIBLE);
        }
        return hideByOwner;
    }
    /**
     * Builds a name-to-false map from every entry, whatever its value, and returns it instead of
     * saving it; feed it to the three-argument hideByPermission. On a parse error the names read
     * so far are returned.
     */
    public static JSONObject getPermission(JSONArray ja){
        JSONObject joResult = new JSONObject();
        try {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject obj = ja.getJSONObject(i);
                joResult.put(obj.getString("name"),false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return joResult;
    }

    /**
     * Keeps the library's overlay drawing but forces a square finder frame and prepares a white
     * paint for text.
     */
    public static class CustomViewFinderView extends ViewFinderView{

        public static final String TRADE_MARK_TEXT = "ZXing";
        public static final int TRADE_MARK_TEXT_SIZE_SP = 40;
        /**
         * Instance field initialised before the constructor body, so init can configure it.
         */
        public final Paint PAINT = new Paint();

        public CustomViewFinderView(Context context) {
            super(context);
            init();
        }

        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        /**
         * The 40 sp size is converted with the display metrics, so it follows the font scale; at a
         * scaled density of 2.0 it becomes 80 px.
         */
        private void init() {
            PAINT.setColor(Color.WHITE);
            PAINT.setAntiAlias(true);
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    TRADE_MARK_TEXT_SIZE_SP, getResources().getDisplayMetrics());
            PAINT.setTextSize(textPixelSize);
           setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Only the superclass overlay is drawn.
            super.onDraw(canvas);
        }

        private void drawTradeMark(Canvas canvas) {
            Rect framingRect = getFramingRect();
            float tradeMarkTop;
            float tradeMarkLeft;
            if (framingRect != null) {
                // Puts the text baseline one text height plus 10 px below the frame, aligned with
                // its left edge; bottom 600 with 80 px text gives y 690.
                tradeMarkTop = framingRect.bottom + PAINT.getTextSize() + 10;
                tradeMarkLeft = framingRect.left;
            } else {
                tradeMarkTop = 10;
                tradeMarkLeft = canvas.getHeight() - PAINT.getTextSize() - 10;
            }
            canvas.drawText(TRADE_MARK_TEXT, tradeMarkLeft, tradeMarkTop, PAINT);
        }
    }

    /**
     * Upserts the business id into tbl_Biz_Admin with ba_code '1'; INSERT OR REPLACE lets a
     * repeated id overwrite its row instead of failing. Text that does not parse as a long, such
     * as "abc", is logged and skipped.
     */
    private static void addBizToAdminDB(String biz){
        long bizId;
        try {
            bizId = Long.parseLong(biz);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        dbUtils dbUtils = new dbUtils(TalnonorApplication.getAppContext());
        dbUtils.dbExecuteSQL(String.format("INSERT OR REPLACE INTO tbl_Biz_Admin (ba_biz_id,ba_code) values (%d,'1')"
                             ,bizId));
    }
}
