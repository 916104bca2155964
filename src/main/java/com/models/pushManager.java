/*
 * Handles incoming push and chat notifications. It reports delivery and opening to the server,
 * builds a density-sized notification icon, and routes a tap on a notification to the admin
 * preview screen or to a layout activity chosen by name. It also writes pushes into the local
 * tbl_push table and reads them back, building SQL literals through sqlLiteral. Shared state is
 * the session store and the global BizInfo.BizProperty.bizGeneralInfoData, which showPushChatUser
 * resets before the new activity starts. An instance is needed only by markPushAsOpenedOnServer,
 * which passes itself as the apiClass callback.
 */
package com.models;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lormeDex.AdminPreview;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTNotificationObject;
import com.global.TalnonorApplication;
import com.global.ShortCut;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class pushManager implements apiClass.OnJsonComplete {
    /**
     * True only when a chat customer id is stored in the session and equals the bundle's
     * CustDeviceId; a missing CustDeviceId gives false.
     */
    public static boolean isInChat(Bundle dataBundle){
        return appHelpers.getSession("chat_cust_id", TalnonorApplication.getAppContext()) != null && appHelpers.getSession("chat_cust_id", TalnonorApplication.getAppContext()).equals(dataBundle.getString("CustDeviceId"));
    }

    /**
     * Offline, the delivery mark is skipped and not retried. Online, the call runs on its own
     * thread and any exception from it is swallowed, so the caller never learns whether it
     * succeeded.
     */
    public static void markPushAsDeliveredOnServer(final Bundle dataBundle) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext()))
            new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        appApi.set_push_delivered(dataBundle.getString("biz_id"), dataBundle.getString("push_id"), TalnonorApplication.getAppContext());
                    } catch (Exception e) {}
                };
            }).start();
    }

    /**
     * Sends setOpen for the push id together with the business id currently held in BizInfo, so
     * that global must be set when this runs. The reply comes back through getJSON with response
     * id -1.
     */
    public void markPushAsOpenedOnServer(String push_id){
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())){
            apiClass taskServer = new apiClass(-1, this, TalnonorApplication.getAppContext());
            taskServer.execute(String.format("%s/api/get_push.php?action=%s&push_id=%s&bizid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "setOpen",
                    push_id,
                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                    null);
        }
    }

    /**
     * True when the manifest meta-data value user_id, read through metaData, is the string 2.
     */
    public static boolean isAppPreview(){
        return appHelpers.metaData("user_id", 0, TalnonorApplication.getAppContext()).toString().equals("2");
    }

    /**
     * Same lookup as isAppPreview, true when the value is 0.
     */
    public static boolean isFromTalnoNorMarket(){
        return appHelpers.metaData("user_id", 0, TalnonorApplication.getAppContext()).toString().equals("0");
    }

    /**
     * Picks the icon source from the local favorites table first and falls back to the bundle. It
     * loads the icon at 50 by 50 and then rescales it for the screen density; any exception while
     * loading gives the app icon instead.
     */
    public static Bitmap getPushIcon(Bundle dataBundle){

        Bitmap icon_image;

        Resources res = TalnonorApplication.getAppContext().getResources();
        dbUtils localDb = new dbUtils(TalnonorApplication.getAppContext());

        String biz_icon = localDb.dbGetString(String.format("SELECT biz_icon FROM tbl_favorites WHERE biz_id = %s", sqlLiteral(dataBundle.getString("biz_id"))));
        // Both a lookup text containing the no-row message and an empty result make the bundle's
        // biz_icon the source.
        if ((biz_icon.contains("Index 0 requested")) || (biz_icon.equals(""))) {
            biz_icon = dataBundle.getString("biz_icon");
        }
        myImageLoader imageLoader = new myImageLoader(TalnonorApplication.getAppContext());
        try {
            // The test uses the bundle's biz_icon, not the value from the database. A name
            // containing user_ is a customer picture: it is fetched from cust_pic followed by the
            // biz_id and the name, and cached under customers and the biz_id.
            if ((dataBundle.getString("biz_icon") != null) && (dataBundle.getString("biz_icon").contains("user_"))) {
                //This is a customer icon (start with user_)
                String imgUrl = String.format("%s/cust_pic/%s/%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                        dataBundle.getString("biz_id"), dataBundle.getString("biz_icon"));
                icon_image = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(imgUrl, dataBundle.getString("biz_icon")),
                                         String.format("customers/%s",dataBundle.getString("biz_id")),
                                         50, 50);
            } else {
                // Otherwise the icon path, possibly taken from favorites, is appended to the base
                // URL and cached under icon and the biz_id.
                String imgUrl = String.format("%s/%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), biz_icon);
                icon_image = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(imgUrl, biz_icon),
                        String.format("icon/%s",dataBundle.getString("biz_id")), 50, 50);
            }
        } catch (Exception e) {
            icon_image = BitmapFactory.decodeResource(res, R.drawable.icon);
        }

        Bitmap notimage;

        if (icon_image != null){
            DisplayMetrics metrics = TalnonorApplication.getAppContext().getResources().getDisplayMetrics();
            int newIconSize = 0;
            // Maps density to a square size. Medium gives 48, or 72 when the screen is at least
            // 800 pixels wide; tv and high give 72; xhigh gives 96; every other density, low and
            // above xhigh alike, gives 144. Example: a medium-density screen 1024 pixels wide gets
            // 72 by 72.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM:
                    newIconSize =48;
                    if (metrics.widthPixels >= 800){
                        newIconSize =72;
                    }
                    break;
                case DisplayMetrics.DENSITY_TV:
                    newIconSize =72;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    newIconSize =72;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    newIconSize =96;
                    break;
                default:
                    newIconSize =144;
                    break;
            }
            notimage = Bitmap.createScaledBitmap(icon_image,
                    newIconSize, newIconSize, true);
        } else {
            // A null from the loader falls back to the app icon at its resource size, unscaled.
            notimage = BitmapFactory.decodeResource(res, R.drawable.icon);
        }
        return notimage;

    }

    /**
     * Returns true when the bundle is a notification tap handled here: a push_id or chat_id that
     * is present and not 0, or push_type -1. Otherwise it returns false and starts nothing.
     */
    public static boolean startPushChat(Bundle dataBundle, ShortCut activity){
        String push_id, chat_id, push_type;

        push_id = dataBundle.getString("push_id");
        chat_id = dataBundle.getString("chat_id");
        // A missing push_type becomes the empty string so the equals checks below cannot throw.
        push_type = (dataBundle.getString("push_type") ==  null) ? "" : dataBundle.getString("push_type");

        pushManager PushManager = new pushManager();
        if (((push_id != null) && (!push_id.equals("0"))) || ((chat_id != null) && (!chat_id.equals("0"))) || (push_type.equals("-1"))) {
            // In preview builds the whole bundle goes to AdminPreview, and this activity finishes
            // with no transition animation.
            if (isAppPreview()) {
                Intent myIntent2 = new Intent(TalnonorApplication.getAppContext(), AdminPreview.class);
                myIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                myIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                myIntent2.putExtras(dataBundle);
                activity.startActivity(myIntent2);
                activity.overridePendingTransition(0, 0);
                activity.finish();

            } else {
                // A chat reply takes precedence: with chat_id 7 and push_id 15, the chat branch
                // runs and the push is not marked opened.
                if ((chat_id != null) && !chat_id.equals("0")) {
                    //This is started as part of a reply to chat notification
                    //We need to add intelligence around the value of flag "fromShortcut"
                    showPushChatUser(dataBundle, true, activity);

                } else if (((push_id != null) && (!push_id.equals("0"))) || (push_type.equals("-1"))){
                    // Set as open...
                    showPushChatUser(dataBundle, false, activity);

                    // Type -1 is routed like a push but never reported as opened. Example: with
                    // push_id 15, chat_id 0 and no push_type, the push view opens and setOpen is
                    // sent for 15.
                    if (!push_type.equals("-1"))
                        PushManager.markPushAsOpenedOnServer(push_id);
                }
            }
            return true;
        } else
            return false;
    }

    /**
     * Resets the current business in BizInfo and the category session keys so the target layout
     * loads the notification's business from scratch. It then starts that layout activity and
     * finishes the calling activity.
     */
    private static void showPushChatUser(Bundle dataBundle, boolean isfromchat, ShortCut activity) {
        String biz_id = dataBundle.getString("biz_id");
        String biz_name = dataBundle.getString("biz_name");
        String push_id = dataBundle.getString("push_id");
        appHelpers.setSession("fromShortcut", "1", TalnonorApplication.getAppContext());
        try {

            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            BizInfo.BizProperty.set_dataFull(false);
            appHelpers.setSession("fromShortcut", "1", TalnonorApplication.getAppContext());
            appHelpers.setSession("CAT_ID", "0", TalnonorApplication.getAppContext());
            appHelpers.setSession("SUB_CAT_ID", "0", TalnonorApplication.getAppContext());

            // Both branches set the same base keys for the business's top menu level. Chat adds
            // fromchat and the device id as cust_id; push adds the push fields and the fragment to
            // open.
            Bundle args = new Bundle();

            String cust_id = userData.deviceID;

            if (isfromchat) {
                //from chat...
                args.putString("biz_id",biz_id);
                args.putString("biz_num_mod", "2");
                args.putString("modID","0");
                args.putString("biz_mod_mod_name",biz_name);
                args.putString("ms_level_no","1");
                args.putString("md_parent","0");
                args.putString("ms_view_type",dataBundle.getString("MenuType"));
                args.putString("fromMenu", "0");
                args.putString("fromchat", "1");
                args.putString("cust_id", cust_id);

            } else {  // from push...
                args.putString("biz_id",biz_id);
                args.putString("biz_num_mod", "2");
                args.putString("modID","0");
                args.putString("biz_mod_mod_name",biz_name);
                args.putString("ms_level_no","1");
                args.putString("md_parent","0");
                args.putString("ms_view_type",dataBundle.getString("MenuType"));
                args.putString("fromMenu", "0");
                args.putString("frompush", "1");
                args.putString("pushID", push_id);
                args.putString("push_type", dataBundle.getString("push_type"));
                args.putString("external_id", dataBundle.getString("external_id"));
                args.putString("mod_id", dataBundle.getString("mod_id"));
                args.putString("level", dataBundle.getString("level"));
                args.putString("fragment_to_open", dataBundle.getString("fragment_to_open"));
                // The bundle's message value is passed under the key mesage.
                args.putString("mesage", dataBundle.getString("message"));
            }

            // The activity class is found by name from LayoutID, so 4 gives com.jaltaTix.Layout4.
            // An unknown or missing LayoutID makes Class.forName throw; the catch prints it,
            // nothing starts and the calling activity is not finished.
            Intent myIntent = new Intent(TalnonorApplication.getAppContext(), Class.forName(String.format("com.jaltaTix.Layout%s",
                    dataBundle.getString("LayoutID"))));
            myIntent.putExtras(args);
            myIntent.putExtras(args);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(myIntent);
            activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the highest push id stored for this business with source push, or 0 when the result
     * is null or empty, so callers always get a value.
     */
    public static String getLastPushId(String bizId){
        dbUtils localDb = new dbUtils(TalnonorApplication.getAppContext());
        String result = localDb.dbGetString(String.format("select max(push_id) from tbl_push where push_biz_id = %s and push_source='push'", sqlLiteral(bizId)));
        return (appHelpers.isNullOrEmpty(result)) ? "0" : result;
    }

    /**
     * Same as getLastPushId, but for rows whose source is reminder.
     */
    public static String getLastReminderId(String bizId){
        dbUtils localDb = new dbUtils(TalnonorApplication.getAppContext());
        String result = localDb.dbGetString(String.format("select max(push_id) from tbl_push where push_biz_id = %s and push_source='reminder'", sqlLiteral(bizId)));
        return (appHelpers.isNullOrEmpty(result)) ? "0" : result;
    }

    /**
     * Returns up to pushLimit pushes for the business, newest sent time first; with no matching
     * rows the list is empty.
     */
    public static ArrayList<PTNotificationObject> get_push_messages(String bizId, int pushLimit){
        ArrayList<PTNotificationObject> pushes_array = new ArrayList<PTNotificationObject>();
        dbUtils localDb = new dbUtils(TalnonorApplication.getAppContext());

        Cursor c = localDb.dbGetRows(String.format("select * from tbl_push where push_biz_id=%s order by push_sent_time desc limit %s", sqlLiteral(bizId), pushLimit));
        // looping through all rows and adding to list
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                PTNotificationObject push_message = new PTNotificationObject();
                // push_id and push_biz_id must hold integer text, or parseInt throws and no list
                // is returned.
                push_message.setPushId(Integer.parseInt(c.getString(c.getColumnIndex("push_id"))));
                push_message.setPushBizId(Integer.parseInt(c.getString(c.getColumnIndex("push_biz_id"))));
                push_message.setContentHTML(c.getString(c.getColumnIndex("push_html")));
                push_message.setMessage(c.getString(c.getColumnIndex("push_message")));
                push_message.setOpenTime(c.getString(c.getColumnIndex("push_open_time")));
                push_message.setSendTime(c.getString(c.getColumnIndex("push_sent_time")));
                // Boolean.valueOf is true only for the text true in any letter case, so a stored 1
                // reads as false.
                push_message.setPushInServer(Boolean.valueOf(c.getString(c.getColumnIndex("push_in_server"))));
                push_message.setHeader(c.getString(c.getColumnIndex("push_header")));
                push_message.setType(c.getString(c.getColumnIndex("push_type")));
                push_message.setExternal_id(c.getString(c.getColumnIndex("push_external_id")));
                push_message.setLevel(c.getString(c.getColumnIndex("push_level")));
                push_message.setMod_id(c.getString(c.getColumnIndex("push_mod_id")));
                push_message.setOpen_view(c.getString(c.getColumnIndex("push_view_android")));
                pushes_array.add(push_message);
            } while (c.moveToNext());
        }

        return pushes_array;
    }

    /**
     * Writes each JSON push as a row, replacing any row that clashes on a unique key, so fetching
     * the same pushes again updates them instead of adding copies. Every listed key must be
     * present; a missing one throws JSONException, which ends the loop with earlier rows already
     * written.
     */
    public static void fillDataPush(String bizId, JSONArray jsonArray){
        dbUtils localDb = new dbUtils(TalnonorApplication.getAppContext());
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // A push_mod_id of 1 is stored as 29; any other value is kept as it is.
                JSONObject explrObject = jsonArray.getJSONObject(i);
                // Store in database...
                String sql = String.format("insert or replace into tbl_push (push_id,push_biz_id,push_html,push_message,push_open_time," +
                        "push_sent_time,push_in_server,push_header,push_type,push_external_id," +
                        "push_level,push_mod_id,push_view_android,push_source) " +
                        "values (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)",
                        sqlLiteral(explrObject.getString("push_id")), sqlLiteral(bizId),
                        sqlLiteral(explrObject.getString("push_html")), sqlLiteral(explrObject.getString("push_message")), sqlLiteral(explrObject.getString("push_open_time")),
                        sqlLiteral(explrObject.getString("push_sent_time")), sqlLiteral(explrObject.getString("push_in_server")), sqlLiteral(explrObject.getString("push_header")),
                        sqlLiteral(explrObject.getString("push_type")), sqlLiteral(explrObject.getString("push_external_id")),
                        sqlLiteral(explrObject.getString("push_level")), sqlLiteral((explrObject.getString("push_mod_id").equals("1")) ? "29" : explrObject.getString("push_mod_id")),
                        sqlLiteral(explrObject.getString("push_view_android")), sqlLiteral(explrObject.getString("push_source")));
                localDb.dbExecuteSQL(sql);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns a value into an SQL string literal. null becomes unquoted NULL; otherwise each single
     * quote is doubled and the result is wrapped in quotes, so O'Neil becomes 'O''Neil' and 42
     * becomes '42'.
     */
    private static String sqlLiteral(String value) {
        if (value == null)
            return "NULL";
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Callback for the setOpen request; the reply is not read.
     */
    @Override
    public void getJSON(int responseID, String jsonData) {

    }
}
