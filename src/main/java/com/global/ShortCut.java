/*
 * Entry activity for shortcuts and notification taps. It shows the splash screen and a progress
 * dialog, configures Facebook login, stores the server base URLs in the session and then sends the
 * user to a business's layout activity. With a biz_id, the business data is loaded on a worker
 * thread and mainHandler message 4 runs startApp on the main thread. startApp sets up the theme,
 * database and user data, then either opens a push chat or calls redirect. redirect builds the
 * target from local favorites when offline, or from appApi.get_biz when online; message 2 leads to
 * openOnlineBiz and message 0 shows the error. The target class is found by name, as
 * com.jaltaTix.Layout plus the layout number.
 */
package com.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.biz.dataManagement.BizInfo;
import com.facebook.login.DefaultAudience;
import com.models.bizManager;
import com.models.customerManager;
import com.models.pushManager;
import com.talnonor.R;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUpdate;
import devTools.dbUtils;
import devTools.myImageLoader;

import io.intercom.com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

import user.userData;

public class ShortCut extends Activity {

    public Activity mContext;
    dbUtils db;
    /**
     * The handler is created during construction on the main thread, so worker threads post to it
     * and its work runs on the UI thread.
     */
    private final mainHandler handler = new mainHandler(this);
    /**
     * Written by the worker thread in redirect and read in openOnlineBiz only after message 2
     * arrives.
     */
    private ArrayList<HashMap<String, Object>> responseArray;
    /**
     * Static, so the static mainHandler can read apiError. Both values carry over between
     * instances of this activity.
     */
    private static String biz_id, apiError;
    private static ProgressDialog pd;
    /**
     * Private and only ever false in this class, so onBackPressed always falls through to the
     * default behaviour.
     */
    private boolean installing = false;
    Bundle extras;
    /**
     * Set to "0" unless the launcher passed fromsplash. It controls whether startApp may run a
     * database upgrade.
     */
    String fromSplash;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        mContext = this;
        appHelpers.setScreenSize(this);
        appHelpers.setDiskCacheDir(this);

        // Indeterminate and not cancelable, so the user cannot dismiss it while loading. The
        // transparent window below leaves only the progress_bar layout visible.
        pd = ProgressDialog.show(this, "", "", true, false);
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setContentView(R.layout.progress_bar);

        Permission[] permissions = new Permission[]{
                Permission.EMAIL
        };

        // The Facebook app id comes from resources, and only the email permission is requested, in
        // a single prompt.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getResources().getString(R.string.app_id))
                .setNamespace("paptaphome")
                .setPermissions(permissions)
                .setAskForAllPermissionsAtOnce(true)
                .setDefaultAudience(DefaultAudience.FRIENDS)
                .build();

        SimpleFacebook.setConfiguration(configuration);


        Intent intent = getIntent();
        extras = intent.getExtras();

        fromSplash = extras.getString("fromsplash");

        if (fromSplash == null)
            fromSplash = "0";


        // An empty biz_id skips the background business load and goes straight to startApp.
        biz_id = extras.getString("biz_id");

        appHelpers.setSession("talnonorUrl", String.format("https://%s",getString(R.string.talnonor_domain)), mContext);
        appHelpers.setSession("themeUrl", String.format("https://%s/talnonor",getString(R.string.theme_domain)), mContext);
        appHelpers.setSession("storageUrl", String.format("https://%s/bobile",getString(R.string.theme_domain)), mContext);

        if (!biz_id.isEmpty()) {
            Thread bizThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Runs off the main thread. The message that follows hands control back to
                    // startApp on the UI thread once the data is set.
                    bizManager.setBizData(Integer.parseInt(biz_id));
                    handler.sendEmptyMessage(4);
                }
            });
            bizThread.start();

        } else {
            startApp();
        }
    }

    private void startApp() {


        // An empty biz_theme leaves the default splash layout untouched.
        if (!appHelpers.getSession("biz_theme").equals("")) {


            myImageLoader imgLoader = new myImageLoader(this);

            String bizBackground = String.format("%s/templates/%s/new_background.jpg", appHelpers.getSession("themeUrl", this), appHelpers.getSession("biz_theme"));
            String bizBackgroundLive = String.format("%s/templates/%s/new_background.gif", appHelpers.getSession("themeUrl", this), appHelpers.getSession("biz_theme"));

            // The animated background is used only when online and the live-background flag is
            // "1". Both views get an image, and visibility picks which one is shown.
            if (appHelpers.isOnline(this) && appHelpers.getSession("biz_theme_live_background").equals("1")) {

                Glide.with(this).load(bizBackgroundLive).into((GifImageView) findViewById(R.id.img_splashGif));
                imgLoader.DisplayImage(bizBackgroundLive, this, findViewById(R.id.img_splash), String.format("theme/%s", appHelpers.getSession("biz_theme")), 320, 568);

                findViewById(R.id.img_splashGif).setVisibility(View.VISIBLE);
                findViewById(R.id.img_splash).setVisibility(View.INVISIBLE);

            } else {
                Glide.with(this).load(bizBackground).into((GifImageView) findViewById(R.id.img_splashGif));

                imgLoader.DisplayImage(bizBackground, this, findViewById(R.id.img_splash), String.format("theme/%s", appHelpers.getSession("biz_theme")), 320, 568);

                findViewById(R.id.img_splashGif).setVisibility(View.INVISIBLE);
                findViewById(R.id.img_splash).setVisibility(View.VISIBLE);
            }
        }

        if (!biz_id.isEmpty()) {
            customerManager customer = new customerManager();
            customer.setCustomerHistory(biz_id, "visited");
        }

        db = new dbUtils(this);

        dbUpdate dbupdater = new dbUpdate();

        // Runs the upgrade only when one is needed and the launch did not come from the splash
        // screen.
        if (dbupdater.needUpdate(this) && fromSplash.equals("0")) {

            dbupdater.upgradeDB(this);

        }

        userData.fillUserData(this);

        BizInfo.BizProperty.set_dataFull(false);

        // startPushChat returns true when it has handled the extras itself; otherwise the normal
        // business redirect runs.
        if (!pushManager.startPushChat(extras, this))
            redirect();

    }

    private void redirect() {

        appHelpers.setSession("fromShortcut", "1", this);

        // Offline, a business can be opened only from the favorites tables. Otherwise the user
        // gets a no-internet toast and the activity closes.
        if (!appHelpers.isOnline(mContext)) {
            if (appHelpers.inFavorites(biz_id, mContext)) {

                Cursor bizInfo = db.dbGetRows(String.format("SELECT * FROM tbl_favorites where biz_id=%s", biz_id));
                bizInfo.moveToFirst();

                String bizNumMod = bizInfo.getString(bizInfo.getColumnIndex("biz_num_mod"));
                String firstID = bizInfo.getString(bizInfo.getColumnIndex("biz_first_id"));
                String bizModModelName = "";
                Cursor firstModule = db.dbGetRows(String.format("SELECT * FROM tbl_biz_module where bm_biz_id=%s and bm_biz_mod_mod_id=%s", biz_id, firstID));
                // If the first module has no row, its name stays empty.
                if (firstModule.getCount() > 0) {
                    firstModule.moveToFirst();
                    bizModModelName = firstModule.getString(firstModule.getColumnIndex("bm_biz_mod_mod_name"));
                }
                String bizlayout = bizInfo.getString(bizInfo.getColumnIndex("biz_layout"));
                String viewType = "";

                // The view type comes from the first module's level-1 structure. With no such row
                // and a first id of "0", it falls back to the business main-menu view type.
                Cursor firstModuleStruct = db.dbGetRows(String.format("SELECT * FROM tbl_mod_struct where ms_biz_id=%s and ms_mod_id=%s and ms_level_no=1", biz_id, firstID));
                if (firstModuleStruct.getCount() > 0) {
                    firstModuleStruct.moveToFirst();
                    viewType = firstModuleStruct.getString(firstModuleStruct.getColumnIndex("ms_view_type"));
                } else if (bizInfo.getString(bizInfo.getColumnIndex("biz_first_id")).equals("0")) {

                    viewType = bizInfo.getString(bizInfo.getColumnIndex("biz_mainmenu_view_type"));
                }

                // If no layout is stored, the code uses layout 1 with a Menu view and flags the
                // business for update.
                if (bizlayout == null) {
                    bizlayout = "1";
                    viewType = "Menu";
                    BizInfo.BizProperty.set_must_update(true);
                }
                // Add_Event has no layout of its own and is opened as Calendar.
                if (viewType.equals("Add_Event"))
                    viewType = "Calendar";

                Bundle extras = new Bundle();
                extras.putString("biz_id", biz_id);
                extras.putString("biz_num_mod", bizNumMod);
                extras.putString("modID", firstID);
                extras.putString("biz_mod_mod_name", bizModModelName);
                extras.putString("ms_level_no", "1");
                extras.putString("md_parent", "0");
                extras.putString("ms_view_type", viewType);
                extras.putString("fromMenu", "0");
                extras.putString("frompush", "0");
                Intent i = null;
                try {
                    // For bizlayout "3" this loads com.jaltaTix.Layout3. A missing class leaves i
                    // null, and the error branch below runs instead.
                    i = new Intent(mContext, Class.forName(String.format("com.jaltaTix.Layout%s", bizlayout)));
                    i.putExtras(extras);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (i != null) {
                    // These flags clear the existing task so the layout activity becomes its root
                    // and back does not return here.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(i);
                } else {
                    apiError = getResources().getString(R.string.comunication_error);
                    appHelpers.mess(this, (ViewGroup) mContext.findViewById(R.id.custom_toast_layout_id), apiError, "error");

                }
                // The activity finishes whether the layout opened or the error was shown.
                mContext.finish();
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                mContext.finish();
            }
        } else {
            Thread bizThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any failure stores the communication error and posts message 0 instead
                        // of 2, so openOnlineBiz runs only after a response has been assigned.
                        responseArray = appApi.get_biz(biz_id, ShortCut.this);
                        handler.sendEmptyMessage(2);
                    } catch (Exception e) {
                        apiError = getResources().getString(R.string.comunication_error);
                        handler.sendEmptyMessage(0);
                    }

                }
            });
            bizThread.start();
        }

    }

    /**
     * Opens the business's main menu from the first row of the online response: modID "0" and
     * level 1, with Add_Event mapped to Calendar as in the offline path.
     */
    private void openOnlineBiz() {
        String layoutno;
        String viewType;

        Intent i = null;
        try {
            layoutno = (String) responseArray.get(0).get("biz_layout");
            if (responseArray.get(0).get("biz_mainmenu_view_type").equals("Add_Event"))
                viewType = "Calendar";
            else
                viewType = (String) responseArray.get(0).get("biz_mainmenu_view_type");

            Bundle extras = new Bundle();
            extras.putString("biz_id", biz_id);
            extras.putString("biz_num_mod", (String) responseArray.get(0).get("biz_num_mod"));
            extras.putString("modID", "0");
            extras.putString("biz_mod_mod_name", "");
            extras.putString("ms_level_no", "1");
            extras.putString("md_parent", "0");
            extras.putString("ms_view_type", viewType);
            extras.putString("fromMenu", "0");

            // The layout class is found by name from biz_layout. A ClassNotFoundException leaves i
            // null and shows the communication error.
            i = new Intent(mContext, Class.forName(String.format("com.jaltaTix.Layout%s", layoutno)));
            i.putExtras(extras);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (i != null) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(i);

        } else {

            apiError = getResources().getString(R.string.comunication_error);
            appHelpers.mess(mContext, (ViewGroup) mContext.findViewById(R.id.custom_toast_layout_id), apiError, "error");

        }
        mContext.finish();
    }

    /**
     * Static with a weak reference, so pending messages do not keep a finished activity alive.
     * Messages that arrive after it is collected are dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<ShortCut> myClassWeakReference;

        public mainHandler(ShortCut myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            ShortCut myClass = myClassWeakReference.get();
            if (myClass == null) return;
            // Message codes: 0 shows apiError, 2 opens the online business, 3 runs redirect and 4
            // continues with startApp.
            if (msg.what == 0) {
                appHelpers.mess(myClass.mContext, (ViewGroup) myClass.mContext.findViewById(R.id.custom_toast_layout_id), apiError, "error");
            }
            if (msg.what == 2) {

                myClass.openOnlineBiz();
            }
            if (msg.what == 3) {

                myClass.redirect();
            }
            if (msg.what == 4) {
                myClass.startApp();
            }
        }

    }

    @Override
    public void onBackPressed() {
        if (!installing)
            super.onBackPressed();
    }
}
