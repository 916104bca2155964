/*
 * Gives market screens shared behaviour: a slide-up message popup added into main_wrapper, a
 * spinning loading overlay, toolbar colouring, fragment switching by class name, and opening a
 * business app after a timed splash. Several methods read marketData's accent colour, so
 * marketData must be set before onCreate, fillToolbar, closePopUp, showAppLoading or
 * showNoInternet run. The window field links the methods that darken the status bar (openPopUp,
 * showAppLoading, showNoInternet) with closePopUp, which restores the accent colour. Opened
 * business IDs are kept in the "OpenedApps" session list, written by setOpenedApp and read by
 * checkAppOpened.
 */
package com.elroZo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.PTNotificationObject;
import com.talnonor.R;
import com.squareup.picasso.Picasso;

import devTools.KeyboardUtil;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.RoundedCornersTransform;

/**
 * Acts as its own click listener, so the popup close button registered in onCreate is routed to
 * onClick.
 */
public class MarketActivityExtend extends AppCompatActivity implements View.OnClickListener {

    public MenuItem mSearch;
    public View MapView;
    public RelativeLayout hiddenPanel;
    /**
     * Set to the activity window whenever the status bar is darkened on API 21 or later;
     * closePopUp restores the accent colour only when it is non-null, and the delayed task in
     * showAppLoading relies on it being set earlier in the same call.
     */
    Window window=null;
    public MarketObject marketData;
    public CategoryObject subCategory;
    public MarketBizObject appData;
    public LinearLayout loadingOverLayout;
    public ProgressBar mainProgressBarLoading;
    /**
     * True from the start of the slide-up animation until the slide-down animation ends, so it is
     * still true while the popup is closing.
     */
    boolean popupOpen=false;
    public FragmentManager fragmentManager;
    /**
     * Holds the transaction most recently begun by openFragment; each call replaces it.
     */
    public FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.main_wrapper);

        // The popup is built only when hiddenPanel is unset and main_wrapper exists in the current
        // layout; it starts invisible until openPopUp shows it. marketData must already hold an
        // accent colour here, because the close icon is tinted with it.
        if(hiddenPanel==null && mainLayout!=null){
            hiddenPanel = (RelativeLayout)getLayoutInflater().inflate(R.layout.admin_popup, mainLayout, false);
            hiddenPanel.setVisibility(View.INVISIBLE);

            ImageView _btnPopUp = hiddenPanel.findViewById(R.id.btnClosePopUp);
            // Clicks on the close icon reach this activity's onClick, which calls closePopUp.
            _btnPopUp.setOnClickListener(this);
            appHelpers.changePngColor(_btnPopUp,Color.parseColor(marketData.getAccentColor()));

            mainLayout.addView(hiddenPanel);
        }
    }

    public  void screen_Click(View v){
        // Hides the soft keyboard for the window that the tapped view belongs to.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        appHelpers.closeKeyboard(imm,v.getWindowToken());
    }

    public void setTitle(String title){
        ((TextView)findViewById(R.id.toolbar_title)).setText(title);
    }

    public void setIconColor(MenuItem mainMnu, int colorID){

        if(mainMnu!=null) {
            Drawable drawable = mainMnu.getIcon();
            if (drawable != null) {

                // If we don't mutate the drawable, then all drawable's with this id will have a color
                // filter applied to it.
                drawable = drawable.mutate();
                // MULTIPLY keeps the icon's alpha and shading while scaling its colour channels by
                // the resource colour; colorID is a colour resource ID, not a colour value.
                drawable.setColorFilter(ContextCompat.getColor(this, colorID), PorterDuff.Mode.MULTIPLY);

                mainMnu.setIcon(drawable);

            }
        }

    }

    public void hideLoading(){

        // Both fields stay null until showLoading looks the views up, so calling this first does
        // nothing.
        if(mainProgressBarLoading!=null)mainProgressBarLoading.clearAnimation();
        if(loadingOverLayout!=null)loadingOverLayout.setVisibility(View.GONE);

    }

    public void showLoading(){

        // The views are looked up again on every call, so the fields follow whichever layout is
        // current.
        loadingOverLayout = findViewById(R.id.loadingOverLayout);
        mainProgressBarLoading = findViewById(R.id.mainProgressBarLoading);

        // Turns 1440 degrees (four full turns) around the view's centre every 4000 ms, so one turn
        // per second; the infinite repeat count keeps it spinning until hideLoading clears the
        // animation.
        RotateAnimation rotate = new RotateAnimation(0, 1440, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(4000);
        rotate.setRepeatMode(Animation.INFINITE);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);

        mainProgressBarLoading.startAnimation(rotate);
        loadingOverLayout.setVisibility(View.VISIBLE);

    }

    public void openPopUp(String text){
        openPopUp(text,false);
    }

    public void openPopUp(String text, boolean useKeyboard){

        // With the keyboard option the window stops resizing for the keyboard and KeyboardUtil is
        // disabled on the content view; closePopUp undoes both.
        if(useKeyboard)
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            new KeyboardUtil(this, findViewById(android.R.id.content)).disable();
        }

        // The status bar is darkened only when the slide-up ends, while popupOpen is set as soon
        // as it starts.
        final Animation animSlide = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        animSlide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                popupOpen=true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // setStatusBarColor needs API 21, and it takes effect only once translucent status
                // is cleared and system bar backgrounds are drawn.
                if (Build.VERSION.SDK_INT >= 21) {

                    window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ContextCompat.getColor(MarketActivityExtend.this, R.color.transparent70black));
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        hiddenPanel.setVisibility(View.VISIBLE);

        RelativeLayout _popupHeader = hiddenPanel.findViewById(R.id.popupHeader);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) _popupHeader.getLayoutParams();

        // Keeps the header's current left, right and bottom margins but forces a 40 pixel top
        // margin; setMargins takes pixels, so the gap varies with screen density.
        LinearLayout.LayoutParams _Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _Params.setMargins(marginParams.leftMargin, 40, marginParams.rightMargin, marginParams.bottomMargin);
        hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(_Params);
        ((TextView) hiddenPanel.findViewById(R.id.popupLabel)).setText(text);

        // The panel is made visible before the animation starts so the slide-up is drawn.
        hiddenPanel.startAnimation(animSlide);
    }

    public void closePopUp(){



        // Restores the accent colour only if an earlier call stored window; otherwise the status
        // bar is left as it is.
        if (Build.VERSION.SDK_INT >= 21) {
            if(window!=null){
                window.setStatusBarColor(Color.parseColor(marketData.getAccentColor()));
            }
        }

        hiddenPanel.findViewById(R.id.btnClosePopUp).setVisibility(View.VISIBLE);
        hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        new KeyboardUtil(this, findViewById(android.R.id.content)).enable();
        // The keyboard is hidden using the panel's window token before the slide-down begins.
        appHelpers.closeKeyboard((android.view.inputmethod.InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE), hiddenPanel.getWindowToken());


        final Animation animSlide = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        animSlide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is hidden only after the slide-down ends so it stays visible during
                // the animation, and GONE also removes it from layout.
                popupOpen=false;
                hiddenPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hiddenPanel.startAnimation(animSlide);
    }

    /**
     * A null title leaves simpleTitle unchanged; the toolbar and main_wrapper both take the accent
     * colour, and Color.parseColor throws IllegalArgumentException if the colour string cannot be
     * parsed.
     */
    public void fillToolbar(String title){

        Toolbar _toolbar=(Toolbar) findViewById(R.id.toolbar);
        _toolbar.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));

        if(title!=null){
            TextView _headerTitle = (TextView) findViewById(R.id.simpleTitle);
            _headerTitle.setText(title);
        }

        findViewById(R.id.main_wrapper).setBackgroundColor(Color.parseColor(marketData.getAccentColor()));

    }

    /**
     * Opens MarketSimple with both data objects serialized and the name of the fragment it should
     * show.
     */
    public void openSearchIntent(){
        Bundle _intentData = new Bundle();
        _intentData.putSerializable("app_data", appData);
        _intentData.putSerializable("market_data", marketData);
        _intentData.putString("fragment","Search_Fragment");
        Intent _intent = new Intent(MarketActivityExtend.this, MarketSimple.class);
        _intent.putExtras(_intentData);
        startActivityForResult(_intent,0);
    }

    public void fillUserDataSession(JSONObject userJson)
    {
        // Keys are written one at a time, so if a JSON field is missing getString throws, the
        // remaining keys are skipped and those already written stay in the session.
        try {
            appHelpers.setSession("user_id", userJson.getString("usr_id"),MarketActivityExtend.this);
            // Every "_customer_" is removed, so for example "_customer_42" is stored as "42".
            appHelpers.setSession("usr_name", userJson.getString("usr_name").replace("_customer_", ""),MarketActivityExtend.this);
            appHelpers.setSession("usr_email",userJson.getString("usr_email"),MarketActivityExtend.this);
            appHelpers.setSession("usr_mobile_num",userJson.getString("usr_mobile_num"),MarketActivityExtend.this);
            appHelpers.setSession("usr_gender",  userJson.getString("usr_gender"),MarketActivityExtend.this);
            appHelpers.setSession("usr_birth_day",userJson.getString("usr_birth_day"),MarketActivityExtend.this);
            appHelpers.setSession("usr_image",userJson.getString("usr_image"),MarketActivityExtend.this);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * The shorter forms pass null arguments and straightUp false, so the new fragment replaces
     * whatever is in mainLayout.
     */
    public void openFragment(String fragment, boolean useBackStack){
        openFragment(fragment,useBackStack,null);
    }

    public void openFragment(String fragment, boolean useBackStack, Bundle arguments ){
        openFragment(fragment,useBackStack,arguments,false);
    }

    /**
     * fragment is a simple class name in com.elroZo, and it is also used as the fragment tag
     * and the back stack name. Any failure, such as an unknown class or no public no-arg
     * constructor, is swallowed and leaves the current screen unchanged.
     */
    public void openFragment(String fragment, boolean useBackStack, Bundle arguments,boolean straightUp ){

        fragmentManager = getSupportFragmentManager();

        // The tag check stops a second instance of the same fragment; when one exists,
        // popBackStack with flags 0 pops the entries above the back stack entry of that name and
        // leaves that entry on top.
        if(fragmentManager.findFragmentByTag(fragment)==null) {

            try {
                fragmentTransaction = fragmentManager.beginTransaction();

                Fragment _newFragment = (Fragment) Class.forName((String.format("com.elroZo.%s", fragment))).newInstance();
                _newFragment.setArguments(arguments);

                // straightUp adds the fragment over the current one in mainLayout instead of
                // replacing it.
                if(straightUp){
                    fragmentTransaction.add(R.id.mainLayout, _newFragment,fragment);
                }else {
                    fragmentTransaction.replace(R.id.mainLayout, _newFragment,fragment);
                }

                if(useBackStack)
                {fragmentTransaction.addToBackStack(fragment);}

                // commitAllowingStateLoss lets the commit go through even after the activity state
                // is saved, at the cost of the change being lost if that state is later restored.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {

            }
        }else {
            //found in back
            getSupportFragmentManager().popBackStack(fragment,0);
        }
    }

    public void showAppLoading(final MarketBizObject bizObj){
        showAppLoading(bizObj,null);
    }

    /**
     * Shows a splash with the business name and icon, then after 3500 ms hides it, opens the app
     * and records its ID; bizObj and ptNotificationObj are captured by the delayed task.
     */
    public void showAppLoading(final MarketBizObject bizObj,final PTNotificationObject ptNotificationObj){

        if (Build.VERSION.SDK_INT >= 21) {

            window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent70black));
        }

        ((TextView)findViewById(R.id.loadingAppName)).setText(bizObj.getBiz_short_name());
        ((TextView)findViewById(R.id.descriptio)).setText(getString(R.string.apploading).replace("#appname#",bizObj.getBiz_short_name()));
        // Picasso loads the icon asynchronously and applies RoundedCornersTransform with 0.25f
        // before setting it.
        Picasso.with(this).load(bizObj.getBiz_icon()).transform(new RoundedCornersTransform(0.25f)).into(((ImageView)findViewById(R.id.loadingAppIcon)));
        findViewById(R.id.loadingWrapper).setVisibility(View.VISIBLE);

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                findViewById(R.id.loadingWrapper).setVisibility(View.GONE);
                openApp(bizObj,ptNotificationObj);
                setOpenedApp(bizObj.getBiz_id());

                //set bar color back to market color
                if (Build.VERSION.SDK_INT >= 21) {
                    // window was set above under this same API check, so it is non-null here.
                    window.setStatusBarColor(Color.parseColor(marketData.getAccentColor()));
                }

            }
        }, 3500);

    }

    public void openApp(final MarketBizObject bizObj, PTNotificationObject _ptObject){

        try {

            // Clears the shared BizInfo business ID and marks its data as not full before the new
            // app screen starts.
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            BizInfo.BizProperty.set_dataFull(false);

            appHelpers.setSession("fromShortcut", "0", this);

            Bundle _intentData = new Bundle();
            _intentData.putString("biz_id",bizObj.getBiz_id());
            _intentData.putString("biz_num_mod","0");
            _intentData.putString("modID","0");
            _intentData.putString("biz_mod_mod_name",bizObj.getBiz_short_name());
            _intentData.putString("ms_level_no","1");
            _intentData.putString("md_parent", "0");
            _intentData.putString("ms_view_type", bizObj.getMs_view_type());
            _intentData.putString("fromMenu","0");

            // Push data and action data are exclusive: a notification sends its own fields with
            // frompush set to "1", otherwise the business's action fields are sent.
            if(_ptObject!=null){
                _intentData.putString("mesage", _ptObject.getMessage());
                _intentData.putString("push_id", String.valueOf(_ptObject.getPushId()));
                _intentData.putString("push_type", _ptObject.getType());
                _intentData.putString("external_id", _ptObject.getExternal_id());
                _intentData.putString("mod_id", _ptObject.getMod_id());
                _intentData.putString("level", _ptObject.getLevel());
                _intentData.putString("fragment_to_open", _ptObject.getOpen_view());
                _intentData.putString("frompush", "1");
            }else {
                _intentData.putString("action",bizObj.getAction());
                _intentData.putString("action_id", bizObj.getAction_id());
                _intentData.putString("action_title", bizObj.getAction_title());
                _intentData.putString("action_mod_id", bizObj.getAction_mod_id());
                _intentData.putString("action_deal_view", bizObj.getAction_deal_view());
            }

            // The target class is built from the layout value. For example, a layout of "3" gives
            // com.jaltaTix.Layout3. Request code 101 tells this result apart from the search
            // screen's 0.
            Intent _intent = new Intent(MarketActivityExtend.this, Class.forName(String.format("com.jaltaTix.Layout%s",bizObj.getBiz_layout())));
            _intent.putExtras(_intentData);
            startActivityForResult(_intent,101);
        }catch (Exception ex){
            // Any failure, including a layout value with no matching class, is only logged and no
            // screen opens.
            Log.w("error",ex.getMessage());
        }

    }

    /**
     * Records biz_id once in the OpenedApps session list; if the session holds no list nothing is
     * recorded, and an ID already present is not added again.
     */
    public void setOpenedApp(String biz_id){

        ArrayList<String> _appsOpened = (ArrayList<String>) appHelpers.getArraySession("OpenedApps");
        boolean _found=false;
        if(_appsOpened!=null) {

            for (String _bizID : _appsOpened) {
                if (_bizID.equals(biz_id)) {
                    _found = true;
                }
            }

            // The list is written back to the session only when an ID was added.
            if(!_found){_appsOpened.add(biz_id); appHelpers.setArraySession("OpenedApps",_appsOpened);}
        }

    }

    /**
     * Returns true only when biz_id appears in OpenedApps, and false when the list is missing or
     * lacks it.
     */
    public boolean checkAppOpened(String biz_id){

        boolean _found=false;
        ArrayList<String> _appsOpened = (ArrayList<String>) appHelpers.getArraySession("OpenedApps");

        if(_appsOpened!=null) {

            for (String _bizID : _appsOpened) {
                if (_bizID.equals(biz_id)) {
                    _found = true;
                }
            }

        }

        return _found;
    }

    /**
     * Shows the no-internet overlay under a darker status bar; its OK button hides the overlay
     * and, when closeapp is true, also finishes this activity. Any exception is only printed.
     */
    public void showNoInternet(final boolean closeapp){

        try {

            if (Build.VERSION.SDK_INT >= 21) {

                window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent80black));

            }

            // The icon is loaded by Picasso from the app's asset folder.
            Picasso.with(this).load("file:///android_asset/graphics/no_internet.png").into(((ImageView) findViewById(R.id.noInternetIcon)));
            findViewById(R.id.noInternetWrapper).setVisibility(View.VISIBLE);
            TextView _btnOk = (TextView)findViewById(R.id.noInternetButton);
            _btnOk.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
            _btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.noInternetWrapper).setVisibility(View.GONE);

                    if(closeapp){
                        MarketActivityExtend.this.finish();
                    }

                }
            });

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        // Only the popup close button is handled; any other view using this listener does nothing
        // here.
        if(v.getId()==R.id.btnClosePopUp)
        {
            closePopUp();
        }

    }
}
