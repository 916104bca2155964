/*
 * Starts the admin side of the app and handles login. onCreate checks that the device is online
 * and requests app-manager settings under tag 70. getJSON stores those settings and calls runApp,
 * which opens the registration or login fragment. If credentials are stored, runApp sends the
 * login request straight away. Every server reply comes back through getJSON, which dispatches on
 * the integer tag. didLogin reads responseData, saves the owner fields to the session and starts
 * MyAppsList for a result. onActivityResult then handles the LOGOUT or EXIT result code. The
 * progress dialog, responseData and the back-press flags are shared by these methods.
 */
package com.lormeDex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.biz.dataManagement.PTAppData;
import com.global.OnBackPressedListener;
import com.global.TalnonorApplication;
import com.global.Res;
import com.models.adminManager;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.uxcam.UXCam;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminPreview extends AppCompatActivity implements apiClass.OnJsonComplete {

    /**
     * Built from the login reply's "data" array and handed to MyAppsList as the "apps" extra.
     */
    public  ArrayList<PTAppData> appDataArray;

    public dbUtils db;

    /**
     * Set in getJSON just before didLogin reads it, so didLogin depends on that order.
     */
    public JSONObject responseData;
    /**
     * Only one dialog is kept at a time: showPB reuses it while it is showing, and closePB
     * dismisses it.
     */
    public ProgressDialog pd;
    protected OnBackPressedListener onBackPressedListener;
    private SimpleFacebook simpleFacebook;
    /**
     * SERVER_ERROR, SERVER_GOOD_RESPONSE and GET_CATEGORY are request tags passed to apiClass and
     * matched in getJSON. LOGOUT and EXIT are compared with the result code in onActivityResult.
     */
    static int SERVER_ERROR = 0;
    static int SERVER_GOOD_RESPONSE = 1;
    static int  LOGOUT = 2;
    static int EXIT = 3;
    static int GET_CATEGORY = 4;
    private Bundle intentExtras;
    private Res res;

    /**
     * preventBack is cleared in every onResume and, while true, blocks all back navigation.
     * fragmentPreventBack blocks a single back press and then resets itself.
     */
    public boolean preventBack = false;
    public boolean fragmentPreventBack = false;
    /**
     * True only when the launch intent carries "create" set to true. runApp then opens
     * RegisterNameFragment, and back at the root finishes without asking.
     */
    public boolean startCreate = false;



    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public Resources getResources() {

        // Creates the Res wrapper around the base resources once and returns it on every later
        // call, so all getString lookups in this activity go through Res.
        if (res == null) {
            res = new Res(super.getResources());
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");
        simpleFacebook= SimpleFacebook.getInstance(this);
        // turn on ui fullscreen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        intentExtras = getIntent().getExtras();
        // startCreate stays false when there are no extras or the flag is absent.
        if(intentExtras != null && intentExtras.getBoolean("create")) {
            try {
                startCreate = intentExtras.getBoolean("create");
            } catch (Exception e) {}
        }

        setContentView(R.layout.admin_preview);
        // Fullscreen is cleared unless the session value "isAppetize" is exactly "1".
        if(!appHelpers.getSession("isAppetize", AdminPreview.this).equals("1")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Offline, the activity shows a message and finishes, so runApp never runs.
        if (appHelpers.isOnline(this)) {
            String getAppColor = String.format("%s/api/app_admin.php?action=getAppManagerData", appHelpers.getSession("talnonorUrl",this));
            // Tag 70 sends the reply to the last branch of getJSON, which saves the settings and
            // then calls runApp.
            new apiClass(70, this, this).execute(getAppColor, null);
        } else {
            appHelpers.mess(this,
                    (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet),
                    "error");
            finish();
        }
    }


    private void runApp() {
        if(startCreate) {
            openFragment("RegisterNameFragment", true);
        } else {
            // Auto-login needs both the email and the password to be non-empty. The container is
            // hidden so the login form does not flash while the request runs. The offline path and
            // the error branch of getJSON make it visible again.
            if(!appHelpers.getSession("AdminEmail", this).isEmpty() && !appHelpers.getSession("AdminPassword", this).isEmpty()) {
                findViewById(R.id.fragmentContainer).setVisibility(View.INVISIBLE);
                openFragment("LoginFragment", true);
                sendLogin();
            } else {
                openFragment("LoginFragment", true);
            }
        }
    }


    /*
    * open any fragment
    * @param fragmentName->fragment to open, stack-> if push to backstack or not
    *
    */
    public void openFragment(String fragmentName, boolean stack) {
        // Both shorter overloads pass zero animations, and the seven-argument version only applies
        // animations when anim_1 > 0.
        openFragment(fragmentName, stack, null, 0,0,0,0);
    }

    public void openFragment(String fragmentName, boolean stack, int anim_1, int anim_2, int anim_3, int anim_4) {
        openFragment(fragmentName, stack, null, anim_1, anim_2, anim_3, anim_4);
    }
    public void openFragment(String fragmentName, boolean stack, Bundle bundle, int anim_1, int anim_2, int anim_3, int anim_4) {
        Fragment frg=null;

        FragmentManager fm = getSupportFragmentManager();

        // pop back to the login fragment if it is already in the back stack
        if (fragmentName.equals("LoginFragment")) {
            // With flags 0, the back stack is popped down to the "LoginFragment" entry and that
            // entry stays on top. If it is not on the stack, nothing is popped.
            fm.popBackStack("LoginFragment", 0);
        }


        // When a fragment with this tag already exists, nothing is added, so reopening login after
        // the pop above reuses the existing fragment.
        Fragment fragmentCheck=fm.findFragmentByTag(fragmentName);
        if (fragmentCheck==null){
            try {
                FragmentTransaction ft = fm.beginTransaction();
                if (anim_1 > 0) {
                    ft.setCustomAnimations(anim_1, anim_2, anim_3, anim_4);
                }
                // The name must be a simple class name in com.lormeDex that has a no-argument
                // constructor. Any exception leaves the container unchanged.
                frg = (Fragment) Class.forName(String.format("com.lormeDex.%s", fragmentName)).newInstance();
                frg.setArguments(bundle);
                ft.replace(R.id.fragmentContainer, frg, fragmentName);
                if (stack) {
                    ft.addToBackStack(fragmentName);
                }
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state, as can happen when this is called from network callbacks. The
                // transaction may then be missing after a restore.
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * send login call
     */
    public void sendLogin() {
        // The dialog opens before the request and is closed at the start of getJSON, whatever tag
        // the reply has.
        showPB("");
        if (appHelpers.isOnline(this)) {
            // The credentials and login type come from the session, and each is Uri.encoded so
            // characters such as & or spaces cannot break the query string.
            String getAppColor = String.format("%s/api/app_admin.php?action=login&username=%s&password=%s&type=%s",
                    appHelpers.getSession("talnonorUrl",this),
                    Uri.encode(appHelpers.getSession("AdminEmail", TalnonorApplication.getAppContext())),
                    Uri.encode(appHelpers.getSession("AdminPassword",TalnonorApplication.getAppContext())),
                    Uri.encode(appHelpers.getSession("AdminLoginType", TalnonorApplication.getAppContext())));
            new apiClass(SERVER_GOOD_RESPONSE, this, this).execute(getAppColor, null);
        } else {
            closePB();
            findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
            appHelpers.mess(this,
                    (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    public void didLogin() {
        try {
            closePB();
            // A "0" response means the login failed. The stored password is cleared so the next
            // launch does not auto-login, and the login form is shown again.
            if(responseData.getString("response").equals("0")) {
                appHelpers.setSession("AdminPassword", "", this);
                openFragment("LoginFragment", true);
                findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
                appHelpers.mess(this,
                        (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.menu_label_322),
                        "error");
            } else {
                if (appHelpers.isOnline(this)) {
                    // The category refresh runs only when online and "category_update" is "1". Its
                    // reply is handled separately in the GET_CATEGORY branch while MyAppsList is
                    // being launched below.
                    if (responseData.getString("category_update").equals("1")) {
                        String getAppColor = String.format("%s/api/app_admin.php?action=categoryList",
                                appHelpers.getSession("talnonorUrl", this));
                        new apiClass(GET_CATEGORY, this, this).execute(getAppColor, null);
                    }
                }
                JSONArray biz = responseData.getJSONArray("data");
                appHelpers.setSession("AdminName", responseData.getString("owner_name"), this);
                appHelpers.setSession("AdminID", responseData.getString("owner_id"), this);
                appHelpers.setSession("ResellerID", responseData.getString("reseller_id"), this);
                appHelpers.setSession("AccountID", responseData.getString("account_id"), this);
                appHelpers.setSession("ClientID", responseData.getString("client_id"), this);
                appHelpers.setSession("ResellerBiled", responseData.getString("reseller_billed"), this);
                appHelpers.setSession("DisplayDomain", responseData.getString("domain"), this);
                appDataArray = adminManager.getBizListFromJson(biz);
                Intent startApps = new Intent(AdminPreview.this, MyAppsList.class);
                startApps.putExtra("apps", appDataArray);
                // The launch extras, including the "create" flag, are forwarded to MyAppsList.
                if(intentExtras != null) {
                    startApps.putExtras(intentExtras);
                }
                // Uses request code 0; onActivityResult looks only at the result code.
                startActivityForResult(startApps,0);
                // Both animation ids are 0, so the switch happens with no transition.
                this.overridePendingTransition(0,0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * display loading
    */
    public void showPB(String message){
        // While a dialog is already showing the call returns early, and the new message is
        // ignored.
        if(pd!=null && pd.isShowing()){
            return;
        }
        pd=ProgressDialog.show(this, "", message, true, false);
        // An empty message gets a transparent window and the progress_bar layout instead of the
        // default dialog content.
        if (message.equals("")) {
            if (pd.getWindow() != null) {
                pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pd.setContentView(R.layout.progress_bar);
            }
        }
    }

    /*
    * hide loading
    */
    public void closePB(){
        try{
            // Any exception from dismiss is logged when it has a message and never rethrown.
            if(pd!=null && pd.isShowing()){
                pd.dismiss();
            }
        }
        catch(Exception e){
            if(e.getMessage() != null) {
                Log.e("error",e.getMessage());
            }

        }
    }
    public void logoutFromFB() {
        simpleFacebook.logout(onLogoutListener);
    }

    OnLogoutListener onLogoutListener = new OnLogoutListener() {

        @Override
        public void onLogout() {
            Log.i("Facebook","You are logged out");
        }
    };

    @Override
    protected void onResume() {
        preventBack = false;
        super.onResume();
    }

    public void globalGoBack() {
    }
    @Override
    public void onBackPressed() {
        // Every fragment that implements OnBackPressedListener gets doBack before the blocking
        // flags are checked, so fragments see the press even when it is then blocked.
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if(frags != null) {
            for(Fragment frg : frags) {
                if (frg instanceof OnBackPressedListener) ((OnBackPressedListener)frg).doBack();
            }
        }
        if(preventBack) {
            return;
        }
        if(fragmentPreventBack) {
            fragmentPreventBack = false;
            return;
        }
        FragmentManager fm =getSupportFragmentManager();
        // Pops only when there is more than one entry and the entry under the top is not
        // "FinishFragment". For example, with the stack [Login, FinishFragment, X], the count is 3
        // and entry 1 is FinishFragment, so the code falls through to the exit handling.
        if(fm.getBackStackEntryCount() > 1 && !fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName().equals("FinishFragment")) {
                try {
                    fm.popBackStack();
                } catch (Exception e) {}
        } else {
            // At the root, creation mode finishes at once. Otherwise a dialog asks for
            // confirmation: the positive button finishes and the negative button just closes the
            // dialog.
            if(startCreate) {
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(String.format("%s ?", getResources().getString(R.string.menu_label_387)))
                        .setTitle(getString(R.string.menu_label_151))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.menu_label_40),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        AdminPreview.this.finish();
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
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        // SimpleFacebook receives every result before the result codes are checked.
        simpleFacebook.onActivityResult(requestCode, responseCode, data);
            // A LOGOUT result clears the stored password so auto-login stops, logs out of Facebook
            // and reopens the login form.
            if(responseCode == LOGOUT) {
                findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
                appHelpers.setSession("AdminPassword", "",  this);
                logoutFromFB();
                openFragment("LoginFragment", true);
            }
        if(responseCode == EXIT) {
            finish();
        }

    }
    @Override
    public void getJSON(int whichServer, String data) {
        JSONObject json = null;
        JSONArray biz = null;

        // The progress dialog is closed first for every reply, whatever its tag.
        closePB();
        if (whichServer == SERVER_ERROR) {
            appHelpers.mess(this,
                    (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.comunication_error),
                    "error");
            // If no fragment exists yet, for example because the settings request failed, runApp
            // still starts the flow. Otherwise the container hidden during auto-login is shown
            // again.
            if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
                runApp();
            } else {
                findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
            }
        }
        if(whichServer == GET_CATEGORY) {
            try {
                json = new JSONObject(data);
                biz = json.getJSONArray("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adminManager.updateCategotyTable(biz);
        }
        if (whichServer == SERVER_GOOD_RESPONSE) {
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
                // An unparseable login reply is sent back through the SERVER_ERROR branch, and the
                // return skips didLogin.
                getJSON(SERVER_ERROR, data);
                return;
            }
            responseData = json;
            didLogin();
        }
        // The four keys are stored in order. If one is missing, the values already stored stay,
        // the rest are skipped, and runApp still runs.
        if(whichServer == 70) {
            try {
                json = new JSONObject(data);
                appHelpers.setSession("appManagerColor", json.getString("appColor"), this);
                appHelpers.setSession("appManagerSSO", json.getString("hasSSO"), this);
                appHelpers.setSession("abTestingPhone", json.getString("abTestingPhone"), this);
                appHelpers.setSession("welcome_text", json.getString("welcome_text"), this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runApp();
        }
    }

}
