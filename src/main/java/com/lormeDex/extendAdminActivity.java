/*
 * Abstract base activity shared by the admin screens. In onCreate it starts analytics, loads
 * custom fonts and, when main_content already exists, attaches a slide-up popup panel. Subclasses
 * then call helpers for the progress dialog, toolbar tinting and labels, option menu visibility,
 * floating button, tour overlay and popup open and close. Picking an image goes from the chooser
 * result through an optional storage permission request to cropImage, and the crop result lands in
 * mEditedImageView and fileLocationOnDisk. Picking a file fills filePartsOnDisk and switches view
 * to a PDF preview. Most helpers use toolbar views, menu items, view and mEditedImageView that are
 * never assigned in this class, so a subclass must set them first.
 */
package com.lormeDex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.system.ErrnoException;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTAppData;
import com.global.FacebookManager;
import com.global.TalnonorApplication;
import com.global.globalConstants;
import com.models.adminManager;
import com.models.customerManager;
import com.models.documentsManager;
import com.talnonor.R;
import com.valravik.android.Pyze;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.uxcam.UXCam;

import devTools.KeyboardUtil;
import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import jp.wasabeef.blurry.Blurry;

import org.apache.commons.io.FilenameUtils;

/**
 * Implements OnClickListener for the back arrow, the popup close icon and the tour close icon, and
 * OnJsonComplete so that apiClass replies come back through getJSON.
 */
public abstract class extendAdminActivity extends AppCompatActivity  implements View.OnClickListener,apiClass.OnJsonComplete {

    //app connection
    public static int SERVER_ERROR = 0;
    /**
     * Method ids passed to apiClass. getJSON reacts only to SERVER_ERROR (0), so the logout
     * request, sent with id 1, gets no handling when it succeeds.
     */
    public static int SERVER_GOOD_RESPONSE = 1;

    //options menu
    public MenuItem mPreviewItem;
    /**
     * None of these items is assigned in this class. hideOptionMenu and showOptionMenu catch a
     * null item, but setOuterFragmetUI and hideFinalLabel need mPreviewItem set before they run.
     */
    public MenuItem mSettingsItem;
    public MenuItem mLogoutItem;
    public MenuItem mHelpItem;
    public MenuItem mBillingItem;
    public MenuItem mPlansItem;
    public MenuItem mSearch;
    public MenuItem mFilter;
    public MenuItem mAdd;
    public MenuItem mDelete;

    //menu permissions intents
    static int PER_PERMISSIONS_ACCESS_LOCATION = 2;
    /**
     * onActivityResult uses this code for its storage permission request, and
     * onRequestPermissionsResult matches the same code to resume cropping.
     */
    static int PER_READ_EXTERNAL_STORAGE = 1;

    //app data
    public PTAppData appData;

    //responses from child activities
    static int LOGOUT = 2;
    /**
     * logout passes LOGOUT (2) to setResult, and openSingleApp uses SINGLE_APP_RESULT (3) as its
     * request code.
     */
    static int SINGLE_APP_RESULT = 3;

    //different activities requests
    static int APPCREATED = 4;
    static int GET_IP = 5;
    static int ICON_CHANGED = 6;
    static int THEME_CHANGED = 14;

    //fonts
    public Typeface fontAvantGuard;
    public Typeface fontOpenSans;
    public Typeface fontOpenSansBold;
    public Typeface fontOpenSansSemiBold;
    public Typeface fontOpenSansRegular;
    /**
     * Shared by showPB and closePB, so only one progress dialog is tracked at a time.
     */
    public ProgressDialog pd;
    public int headerHeight =0;
    public ImageView arrowBack,smallIcon;
    public TextView toolbarLabel,toolbarLabelInner;
    public Toolbar toolbar;
    public ViewGroup root;
    public ImageView appIcon;
    /**
     * Inflated once in onCreate and reused by every popup call. Popup methods use it without a
     * null check, so they need it to exist.
     */
    public RelativeLayout hiddenPanel;
    /**
     * popupOpen becomes true when the open animation starts and false when the close animation
     * ends. tourVisible decides what onBackPressed does.
     */
    boolean popupOpen = false;
    boolean tourVisible = false;
    /**
     * setupPdfView uses this view, so it must contain addNewLayout, fileLayout and pdfFileName.
     */
    public View view;

    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    /**
     * cropImage sets this to the source uri string. It is then replaced by the cropped file path
     * for a crop result, or by the full uri string for request code 60.
     */
    public String fileLocationOnDisk = "";
    public String deviceIP;
    public String apiError;
    /**
     * cropImage uses both values as the minimum crop size, the aspect ratio and the requested
     * output size. For example, 400 by 200 gives a locked 2:1 crop scaled to 400x200, so both must
     * be set before cropping.
     */
    public int cropHeight,cropWidth;
    public Uri mUploadFileUri;
    /**
     * Holds path, extension and display name, in that order, as built in onActivityResult for
     * SELECT_FILE and read by setupPdfView.
     */
    public String[] filePartsOnDisk;
    public boolean formeSaved=false;
    public Uri mCropImageUri;
    public ImageView mEditedImageView;
    /**
     * Holds the popup header's top margin as found when a popup opens. closePopUp writes it back
     * after openPopUp changes the margin to 40.
     */
    private int popupTopMargin = 0;
    public SearchView searchView;
    public EditText searchTextView;
    /**
     * openBlackPopup sets this to false so the next closePopUp leaves the floating button hidden
     * once. closePopUp then sets it back to true.
     */
    public boolean showFloatingButton = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics are started before fonts and views so the whole session is recorded.
        Pyze.initialize(getApplication());
        UXCam.startWithKey("YOUR_UXCAM_APP_KEY");

        //get custom fonts for activity
        try{
            // Each font loads in its own try block. A missing asset leaves only that Typeface
            // null, logs the message, and the other fonts still load.
            fontAvantGuard = Typeface.createFromAsset(getAssets(),"fonts/avantgargotitctregular.ttf");
        }catch (Exception e){Log.e("error",String.valueOf(e.getMessage()));}
        try{
            fontOpenSans = Typeface.createFromAsset(getAssets(),"fonts/opensanslight.ttf");
        }catch (Exception e){Log.e("error",String.valueOf(e.getMessage()));}
        try{
            fontOpenSansBold = Typeface.createFromAsset(getAssets(),"fonts/opensansbold.ttf");
        }catch (Exception e){Log.e("error",String.valueOf(e.getMessage()));}
        try{
            fontOpenSansSemiBold = Typeface.createFromAsset(getAssets(),"fonts/opensanssemibold.ttf");
        }catch (Exception e){Log.e("error",String.valueOf(e.getMessage()));}
        try{
            fontOpenSansRegular = Typeface.createFromAsset(getAssets(),"fonts/opensansregular.ttf");
        }catch (Exception e){Log.e("error",String.valueOf(e.getMessage()));}

        //popup
        root = (ViewGroup) findViewById(R.id.main_content);

        // The popup is built only when main_content can already be found. findViewById returns
        // null until a content view is set, so a subclass that sets its layout after
        // super.onCreate keeps hiddenPanel null here.
        if(hiddenPanel == null && root != null){
            // The panel is inflated against root to get root's layout params, but it is not
            // attached until addView below.
            hiddenPanel = (RelativeLayout)  getLayoutInflater().inflate(R.layout.admin_popup, root, false);
            // Kept invisible until openPopUp shows it and plays the slide-up animation.
            hiddenPanel.setVisibility(View.INVISIBLE);
            ImageView ico = hiddenPanel.findViewById(R.id.btnClosePopUp);
            ico.setOnClickListener(this);
            appHelpers.changePngColor(ico,ContextCompat.getColor(this,R.color.adminFormBorder));
            root.addView(hiddenPanel);
        }

    }

    /**
     * The online check only controls the server notice. The local session is cleared and the
     * activity finishes even when the device is offline.
     */
    public void logout(){
        //get credentials
        if(appHelpers.isOnline(this)){
            String username =  appHelpers.getSession("AdminEmail", this);
            // The request id is SERVER_GOOD_RESPONSE, so getJSON does nothing with a successful
            // logout reply.
            apiClass apiRequest = new apiClass(this.SERVER_GOOD_RESPONSE,this,this);

            // The base address comes from the stored talnonorUrl session value, and the username
            // is URL-encoded so characters such as '+' or '@' reach the query string intact.
            apiRequest.execute(new String[] {String.format("%s/api/app_admin.php?action=logout&username=%s", appHelpers.getSession("talnonorUrl",this), Uri.encode(username)),null});
        }

        //end session
        appHelpers.setSession("AdminPassword","",this);
        // Each admin and reseller session value is overwritten with an empty string, so later
        // reads see "" rather than the old login.
        appHelpers.setSession("AdminID","",this);
        appHelpers.setSession("AdminEmail","",this);
        appHelpers.setSession("AdminLoginType","",this);
        appHelpers.setSession("AdminName","",this);
        appHelpers.setSession("ResellerID","",this);
        appHelpers.setSession("ClientID","",this);
        appHelpers.setSession("ResellerBiled","",this);
        appHelpers.setSession("DisplayDomain","",this);

        FacebookManager.appObject.cleanData();

        // The calling activity receives result code LOGOUT (2) in its onActivityResult once finish
        // closes this screen.
        setResult(LOGOUT,null);

        finish();
    }

    /**
     * Registers a guest customer for the current app, resets the shared BizInfo state and then
     * starts the layout activity that matches the app. It depends on appData being set.
     */
    public void openSingleApp(){

        //register guest customer
        customerManager.registerGuestCustomer(String.valueOf(this.appData.getAppId()),"App Manager",true);

        try{
            // Clears the static biz id and full-data flag held in BizInfo before the next activity
            // starts.
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            BizInfo.BizProperty.set_dataFull(false);
            appHelpers.setSession("fromShortcut","0",this);
            Bundle extras = new Bundle();
            extras.putString("biz_id", this.appData.getAppId());
            extras.putString("biz_num_mod",this.appData.getNumberOfModules());
            extras.putString("modID",this.appData.getFirstModuleId());
            extras.putString("biz_mod_mod_name",this.appData.getName());
            // Opens the first module of the app at level 1 with parent 0, not as if launched from
            // a shortcut or menu.
            extras.putString("ms_level_no","1");
            extras.putString("md_parent","0");
            extras.putString("ms_view_type",this.appData.getViewType());
            extras.putString("fromMenu","0");

            // The target activity class is built from the app layout, for example layout "3"
            // becomes com.jaltaTix.Layout3. If that class is missing, the exception is logged and
            // nothing opens.
            Intent i = new Intent(this, Class.forName(String.format("com.jaltaTix.Layout%s",this.appData.getAppLayout())));
            i.putExtras(extras);
            // Started for result with request code 3 so this activity is told when that screen
            // closes.
            startActivityForResult(i,this.SINGLE_APP_RESULT);
        }catch(Exception e){
            Log.w("error",String.valueOf(e.getMessage()));
        }
    }

    public void showPB(String mess){

        // A second call while a dialog is showing keeps the first dialog and its message, and the
        // new message is dropped.
        if(pd != null &&  pd.isShowing()){
            return;
        }

        // The dialog is indeterminate and not cancelable, so it stays until closePB dismisses it.
        pd = ProgressDialog.show(this, "", mess, true, false);

        // An empty message gets a transparent window with the custom progress_bar layout. Any
        // other text keeps the standard dialog with that message.
        if( mess.equals("") && pd.getWindow() != null){
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            pd.setContentView(R.layout.progress_bar);
        }

    }

    public void closePB(){

        // dismiss can throw if the dialog's window is already gone. The exception is caught and
        // logged only when it has a message.
        try{
            if(pd != null && pd.isShowing()){
                pd.dismiss();
            }
        }catch(Exception e){
            if(e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }

    }

    /**
     * Pops one fragment when the back stack has entries, and otherwise finishes the activity. An
     * exception from the pop is swallowed and the activity stays open.
     */
    public void globalGoBack(){

        FragmentManager mgr = getSupportFragmentManager();
        if (mgr.getBackStackEntryCount() > 0) {
            try {
                mgr.popBackStack();
            } catch (Exception ex){

            }
        }else{
            finish();
        }

    }

    public void displayIconAndLabel(boolean firstLoad){
        // On the first load only the label is made opaque, with no animation. Later calls fade in
        // both the icon and the label, but only when the icon is not already fully opaque, so
        // repeated calls do not restart the fade.
        if(!firstLoad){
            if(smallIcon.getAlpha() != 1){
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
                smallIcon.startAnimation(myFadeInAnimation);
                toolbarLabel.startAnimation(myFadeInAnimation);
                smallIcon.setAlpha(1);
                toolbarLabel.setAlpha(1);
            }

        }else{
            toolbarLabel.setAlpha(1);
        }

    }

    public void hideIconAndLabel(){

        // Alpha is set to 0 only when the fade-out ends. A call made while that fade is still
        // running sees alpha 1 and starts the fade again.
        if(smallIcon.getAlpha() != 0) {
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            smallIcon.startAnimation(myFadeInAnimation);
            toolbarLabel.startAnimation(myFadeInAnimation);
            myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) {
                }
                public void onAnimationRepeat(Animation a) {}
                public void onAnimationEnd(Animation a) {
                    smallIcon.setAlpha(0);
                    toolbarLabel.setAlpha(0);
                }
            });
        }

    }

    public void hideOptionMenu(){

        // One try covers every item, so the first null item throws and the items after it keep
        // their current visibility.
        try{
            mPreviewItem.setVisible(false);
            mSettingsItem.setVisible(false);
            mLogoutItem.setVisible(false);
            mHelpItem.setVisible(false);
            mBillingItem.setVisible(false);
            mPlansItem.setVisible(false);
            mFilter.setVisible(false);
            mSearch.setVisible(false);
            mAdd.setVisible(false);
            mDelete.setVisible(false);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    public void showOptionMenu(){
        try{
            mPreviewItem.setVisible(true);
            mSettingsItem.setVisible(true);
            mLogoutItem.setVisible(true);

            // Help is shown only when the reseller_id string resource is "0".
            if(TalnonorApplication.getAppContext().getResources().getString( R.string.reseller_id).equals("0")){
                mHelpItem.setVisible(true);
            }

            mBillingItem.setVisible(true);
            mPlansItem.setVisible(true);

            // Billing and plans are first made visible, then hidden again when a permission hides
            // them or the session ResellerID is not "0". For example, ResellerID "12" hides both
            // whatever the permissions are.
            if(adminManager.hideByPermission("billingSettings") || !appHelpers.getSession("ResellerID", this).equals("0")){
                mBillingItem.setVisible(false);
            }

            if(adminManager.hideByPermission("planSettings") || !appHelpers.getSession("ResellerID", this).equals("0")){
                mPlansItem.setVisible(false);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Sets the toolbar for an inner screen: it hides the background image and its overlay and
     * tints the arrow, the overflow icon, the preview icon and the label with adminFormBorder.
     */
    public void setInnerFragmetUI(boolean showView, boolean keepLabel){

            findViewById(R.id.imgBack).setVisibility(View.GONE);
            findViewById(R.id.semiTransparent).setVisibility(View.GONE);

            appHelpers.changePngColor(this.arrowBack,ContextCompat.getColor(this,R.color.adminFormBorder));
            Drawable drawable = toolbar.getOverflowIcon();

            if(drawable != null){
                // mutate gives this drawable its own state, so the colour filter does not change
                // other uses of the same resource.
                drawable = drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(this,R.color.adminFormBorder), PorterDuff.Mode.MULTIPLY);
                toolbar.setOverflowIcon(drawable);
            }

        if(mPreviewItem != null){

                Drawable myIcon = mPreviewItem.getIcon();

                if(myIcon != null){
                    // When showView is false the preview item is hidden. When the icon is null,
                    // the item's visibility is left as it was.
                    if(!showView) {
                        mPreviewItem.setVisible(false);
                    }else{
                        myIcon = myIcon.mutate();
                        myIcon.setColorFilter( ContextCompat.getColor(this,R.color.adminFormBorder), PorterDuff.Mode.MULTIPLY );
                        mPreviewItem.setIcon(myIcon);
                        mPreviewItem.setVisible(true);
                    }

                }

        }
        toolbarLabel.setTextColor(ContextCompat.getColor(this,R.color.adminFormBorder));
        // Unless keepLabel is set, the small icon and label fade back in through
        // displayIconAndLabel.
        if(!keepLabel){
            displayIconAndLabel(false);
        }

    }

    /**
     * Tints a menu item's icon with a colour resource using MULTIPLY. A null item or icon is
     * ignored.
     */
    public void setIconColor(MenuItem object, int color){

        if(object != null){
            Drawable myIcon = object.getIcon();

            if(myIcon != null){
                myIcon = myIcon.mutate();
                myIcon.setColorFilter( ContextCompat.getColor(this,color), PorterDuff.Mode.MULTIPLY );
                object.setIcon(myIcon);
            }

        }
    }

    public void hideFAB(){
        if(findViewById(R.id.fab) != null){
            findViewById(R.id.fab).setVisibility(View.GONE);
        }
    }

    /**
     * Only ever shows the button, and only when neither the userActionsButton nor the users
     * permission hides it. It never hides it.
     */
    public void showFAB(){
        if(findViewById(R.id.fab) != null){
            if(!adminManager.hideByPermission("userActionsButton") && !adminManager.hideByPermission("users")){
                findViewById(R.id.fab).setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Swaps the toolbar title and small icon for toolbarLabelInner showing label, turns the arrow
     * dark blue and hides the floating button. hideFinalLabel undoes this.
     */
    public void showFinalLabel(String label){

        this.toolbarLabelInner.setText(label);
        appHelpers.changePngColor(this.arrowBack,ContextCompat.getColor(this,R.color.adminBlueDark));

        this.toolbarLabel.setVisibility(View.GONE);
        this.smallIcon.setVisibility(View.GONE);
        this.toolbarLabelInner.setVisibility(View.VISIBLE);
        findViewById(R.id.fab).setVisibility(View.GONE);
    }

    public void hideFinalLabel(){

        appHelpers.changePngColor(this.arrowBack,ContextCompat.getColor(this,R.color.adminFormBorder));

        this.toolbarLabel.setVisibility(View.VISIBLE);
        this.smallIcon.setVisibility(View.VISIBLE);
        this.toolbarLabelInner.setVisibility(View.GONE);
        // The preview item is always made visible again here, even if setInnerFragmetUI hid it.
        mPreviewItem.setVisible(true);

        if(!adminManager.hideByPermission("userActionsButton") && !adminManager.hideByPermission("users")){
            findViewById(R.id.fab).setVisibility(View.VISIBLE);
        }

    }

    public void setMyAppBackImage(int drawableNumber){

        myImageLoader imgLoader = new myImageLoader(this);
        ImageView bodyBackImage =  this.findViewById(R.id.imgBack);

        // A non-zero resource id is shown directly. Zero loads the theme background from
        // themeUrl/templates/themeName/magicmenu_background.jpg, using the session themeUrl and
        // the app's theme name.
        if(drawableNumber != 0){
            bodyBackImage.setImageResource(drawableNumber);
        }else{
            String url = String.format("%s/templates/%s/magicmenu_background.jpg",appHelpers.getSession("themeUrl",this),this.appData.getBiz_theme_name());
            imgLoader.DisplayLiveFullImage(url,this,bodyBackImage);
        }

    }

    /**
     * Sets the toolbar for an outer screen: it shows the background and overlay, turns the arrow,
     * preview icon and label white, and fades out the small icon and label.
     */
    public void setOuterFragmetUI(){

        findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
        findViewById(R.id.semiTransparent).setVisibility(View.VISIBLE);

        appHelpers.changePngColor(this.arrowBack,ContextCompat.getColor(this,R.color.white));

        Drawable myIcon = mPreviewItem.getIcon();

        if(myIcon != null){
            myIcon = myIcon.mutate();
            myIcon.setColorFilter( ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.MULTIPLY );
            mPreviewItem.setIcon(myIcon);
        }

        toolbarLabel.setTextColor(ContextCompat.getColor(this,R.color.white));

        hideIconAndLabel();

    }

    /**
     * Customer variant: it shows the background without the overlay, hides every menu item and the
     * floating button, and clears the labels at once by setting alpha 0 with no animation.
     */
    public void setOuterFragmetUICustomer(){

        findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
        findViewById(R.id.semiTransparent).setVisibility(View.GONE);

        appHelpers.changePngColor(this.arrowBack,ContextCompat.getColor(this,R.color.white));

        hideOptionMenu();

        findViewById(R.id.fab).setVisibility(View.GONE);

        toolbarLabelInner.setText("");
        smallIcon.setAlpha(0);
        toolbarLabel.setAlpha(0);

    }

    public void openBlackPopup(String cmd){
        openBlackPopup(cmd, false);
    }

    public void openBlackPopup(String cmd,boolean setReadLayoutMode){

        // Blurs a snapshot of root into blurImage in the background. Radius 25 sets the blur
        // strength, and sampling 2 captures at half size before blurring.
        if(root != null){
            ImageView b = (ImageView)hiddenPanel.findViewById(R.id.blurImage);

            Blurry.with(this)
                    .radius(25)
                    .async()
                    .sampling(2)
                    .capture(root)
                    .into(b);
        }

        // The card background is made transparent so the blur shows through. closePopUp restores
        // rounded_white_card when the panel closes.
        hiddenPanel.findViewById(R.id.roundedLayout).setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) hiddenPanel.findViewById(R.id.popupHeader).getLayoutParams();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        popupTopMargin = lp.topMargin;

        // The header gets a 30 pixel top margin here, but openPopUp then sets it to 40 and records
        // 30 as the margin to restore.
        params.setMargins(lp.leftMargin, 30, lp.rightMargin, lp.bottomMargin);
        hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(params);
        hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.VISIBLE);
        hiddenPanel.findViewById(R.id.btnClosePopUp).setVisibility(View.VISIBLE);
        // Set before openPopUp so the closePopUp that follows leaves the floating button hidden.
        this.showFloatingButton = false;

        this.openPopUp(cmd,setReadLayoutMode);

    }

    public void openPopUp(String cmd){
        openPopUp(cmd,false);
    }

    public void openPopUp(String cmd,boolean setReadLayoutMode){

        // Read mode stops the window from resizing for the keyboard and turns off KeyboardUtil.
        // closePopUp switches both back on whether or not read mode was used.
        if(setReadLayoutMode){
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content) );
            keyboardUtil.disable();
        }

        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        myAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
                // The flag is set when the slide-up animation starts, not when it ends.
                popupOpen = true;

            }
            public void onAnimationRepeat(Animation a) {}
            public void onAnimationEnd(Animation a) {}
        });

        // The panel must be visible before the animation starts, or the slide-up plays on an
        // invisible view.
        this.hiddenPanel.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) hiddenPanel.findViewById(R.id.popupHeader).getLayoutParams();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Records the current header margin before replacing it with 40, so the close animation
        // can put it back.
        popupTopMargin = lp.topMargin;
        params.setMargins(lp.leftMargin,40,lp.rightMargin,lp.bottomMargin);
        hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(params);
        // The floating button is hidden while a popup is open. closePopUp decides whether to show
        // it again.
        findViewById(R.id.fab).setVisibility(View.GONE);

        ((TextView)hiddenPanel.findViewById(R.id.popupLabel)).setText(cmd);
        hiddenPanel.startAnimation(myAnim);
    }

    public void closePopUp(){
        closePopUp("");
    }

    /**
     * Restores the keyboard resize mode, hides the keyboard and slides the panel down. All cleanup
     * and the cmd actions run only when the animation ends, so the panel stays on screen while it
     * slides.
     */
    public void closePopUp(String cmd){

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content) );
        keyboardUtil.enable();

        //hide keyboard menu manually
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        appHelpers.closeKeyboard(inputManager,hiddenPanel.getWindowToken());

        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        myAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) {
            }
            public void onAnimationRepeat(Animation a) {}
            // Resets the panel for the next popup: it restores the card background and header
            // margin, hides the OK button, clears the label and its colour, and removes every view
            // that callers added to popupData.
            public void onAnimationEnd(Animation a) {

            hiddenPanel.findViewById(R.id.btnClosePopUp).setVisibility(View.VISIBLE);
            hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.VISIBLE);
            popupOpen = false;
            hiddenPanel.setVisibility(View.GONE);

            appHelpers.setBackgroundDrawableToObject(hiddenPanel.findViewById(R.id.roundedLayout),ContextCompat.getDrawable(extendAdminActivity.this,R.drawable.rounded_white_card));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) hiddenPanel.findViewById(R.id.popupHeader).getLayoutParams();
            params.setMargins(lp.leftMargin, popupTopMargin, lp.rightMargin, lp.bottomMargin);
            hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(params);
            hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);

            ((TextView)hiddenPanel.findViewById(R.id.popupLabel)).setText("");
            ((TextView)hiddenPanel.findViewById(R.id.popupLabel)).setTextColor(ContextCompat.getColor(extendAdminActivity.this,R.color.adminFormBorder));
            ((LinearLayout)hiddenPanel.findViewById(R.id.popupData)).removeAllViews();

            // When openBlackPopup cleared the flag, the button stays hidden once and the flag
            // resets to true. Otherwise the button comes back only if the permissions allow it.
            if(showFloatingButton){
                if(!adminManager.hideByPermission("userActionsButton") && !adminManager.hideByPermission("users")){
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
            }else{
                showFloatingButton = true;
            }

            // After a purchase on an app whose status is "0", the status becomes "1" and a MyApp
            // activity reloads ManageFragment with the full menu. For any other status the screen
            // just goes back.
            if(cmd.equals("afterPurchase")){
                appHelpers.mess(extendAdminActivity.this,(ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.thx_for_purchase),"error",false);

                if(appData.getBiz_status().equals("0")){
                    appData.setBiz_status("1");

                    //reloads manage page
                    if(extendAdminActivity.this instanceof MyApp){
                        showOptionMenu();
                        ((MyApp) extendAdminActivity.this).openFragment("ManageFragment",false);
                    }

                }else{
                    globalGoBack();
                }

            }

            // Same as afterPurchase with a different message, and a MyApp activity then also opens
            // SubmissionFragment. That happens after either the reload or the go-back.
            if(cmd.equals("afterPurchaseNew")){
                appHelpers.mess(extendAdminActivity.this,(ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.thx_for_purchase_and_fill),"error",false);

                if(appData.getBiz_status().equals("0")){
                    appData.setBiz_status("1");

                    //reloads manage page
                    if(extendAdminActivity.this instanceof MyApp){
                        showOptionMenu();
                        ((MyApp) extendAdminActivity.this).openFragment("ManageFragment",false);
                    }

                }else{
                    globalGoBack();
                }

                if(extendAdminActivity.this instanceof MyApp){
                    ((MyApp) extendAdminActivity.this).openFragment("SubmissionFragment",true);
                }
            }

            // Reports MyApp.THEME_CHANGED as the result before leaving the screen or popping the
            // fragment.
            if(cmd.equals("afterChangeTheme")){
                setResult(MyApp.THEME_CHANGED,null);
                globalGoBack();
            }

            }

        });


        hiddenPanel.startAnimation(myAnim);


    }

    public void closeSearchView(boolean force){

        // With an empty query or force set, the text is cleared and the view is collapsed and
        // hidden. With text present, only the text is cleared, so a first close on "abc" empties
        // it and a second close collapses it.
        if(this.searchTextView.getText().toString().isEmpty() || force){
            this.searchTextView.setText("");
            this.searchView.setIconified(true);
            this.searchView.setVisibility(View.GONE);

        }else{
            this.searchTextView.setText("");
        }

    }

    public void showTour(String imageUrl){

        // While tourVisible is true, onBackPressed closes the tour instead of leaving the screen.
        this.tourVisible = true;
        hideFAB();

        findViewById(R.id.tourWrapper).setVisibility(View.VISIBLE);
        ImageView ico = findViewById(R.id.btnCloseLegend);
        appHelpers.changePngColor(ico,ContextCompat.getColor(this,R.color.white));
        ico.setOnClickListener(this);

        final ImageView imageView =  findViewById(R.id.tourImage);

        // A failed load leaves tourImage showing whatever it showed before. Only a successful load
        // replaces the bitmap.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        Picasso.with(this)
                .load(imageUrl)
                .into(target);

        // keep a strong reference so the target is not garbage collected
        imageView.setTag(target);

    }

    /**
     * Brings the floating button back through showFAB, so the permission checks still apply.
     */
    public void closeTour(){

        showFAB();
        findViewById(R.id.tourWrapper).setVisibility(View.GONE);
        this.tourVisible = false;

    }

    public Uri getPickImageResultUri(Intent data) {
        boolean isCamera = true;
        // With no intent or no data uri, the result is taken as a camera capture. With a data uri,
        // it counts as a camera capture only when the action is ACTION_IMAGE_CAPTURE. For example,
        // a gallery pick with a data uri and a null action returns that data uri.
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }

    public Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        File getImage = getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is not available, and then this
        // returns null. Otherwise every capture uses the same pickImageResult.png file.
        if (getImage != null) {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult."+ "png"));
        }
        return outputFileUri;
    }

    public boolean isUriRequiresPermissions(Uri uri) {
        // Opening and closing a stream checks access. A FileNotFoundException caused by an
        // ErrnoException is treated as a missing permission. Every other failure, and success,
        // returns false.
        try {
            ContentResolver resolver = getContentResolver();
            InputStream stream = resolver.openInputStream(uri);
            stream.close();
            return false;
        } catch (FileNotFoundException e) {
            if (e.getCause() instanceof ErrnoException) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public void cropImage(Uri imageUri) {

        // Records the source uri before cropping. The crop library delivers its result to
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        fileLocationOnDisk = imageUri.toString();

        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMinCropResultSize(this.cropWidth,this.cropHeight)
                .setAspectRatio(this.cropWidth,this.cropHeight)
                .setRequestedSize(this.cropWidth,this.cropHeight)
                .start(this);
    }

    public void setupPdfView(String[] filData){

        // filData holds path, extension and name. The extension is lower-cased first, so "PDF" is
        // accepted. Any other type shows wrong_pdf and leaves the view unchanged.
        if(filData[1].toLowerCase().equals("pdf")){

                view.setBackgroundColor(ContextCompat.getColor(this,R.color.transparent));
                view.findViewById(R.id.addNewLayout).setVisibility(View.GONE);
                view.findViewById(R.id.fileLayout).setVisibility(View.VISIBLE);

                ((TextView)view.findViewById(R.id.pdfFileName)).setText(filData[2]);
                // The file path is kept as the tag of the file name view.
                view.findViewById(R.id.pdfFileName).setTag(filData[0]);

        }else{
            appHelpers.mess(extendAdminActivity.this,(ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_pdf),"error",false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Request handling runs only for RESULT_OK. Result code 81 is checked separately below,
        // whatever the request code.
        if (resultCode == RESULT_OK) {

            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
                Uri imageUri = getPickImageResultUri(data);

                boolean requirePermissions = false;
                // On Android 6 and later, when storage permission is not granted and the uri
                // cannot be opened without it, the uri is stored and permission is requested.
                // Cropping then resumes in onRequestPermissionsResult instead of here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED &&
                        isUriRequiresPermissions(imageUri)) {
                    // request permissions and handle the result in onRequestPermissionsResult()
                    requirePermissions = true;
                    mCropImageUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PER_READ_EXTERNAL_STORAGE);
                }

                if (!requirePermissions) {
                    cropImage(imageUri);
                }

            }else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // The cropped image is shown in mEditedImageView. Its parent must be a
                // LinearLayout, because the file path is stored as that parent's tag.
                mCropImageUri = result.getUri();

                mEditedImageView.setImageURI(mCropImageUri);
                ((LinearLayout)mEditedImageView.getParent()).setTag(mCropImageUri.getPath());
                fileLocationOnDisk = mCropImageUri.getPath();

            }else if(requestCode == 60){
                // Request code 60 reads the output uri from the extra-output-uri extra and stores
                // its full string rather than just its path.
                mCropImageUri = (Uri) data.getParcelableExtra("extra-output-uri");
                mEditedImageView.setImageURI(mCropImageUri);
                ((LinearLayout)mEditedImageView.getParent()).setTag(mCropImageUri.toString());
                fileLocationOnDisk = mCropImageUri.toString();

            }else if(requestCode == globalConstants.SELECT_FILE){

                mUploadFileUri = data.getData();

                try{
                    // getType returns the MIME type, not a file extension. It is checked only for
                    // non-file uris, where null means the format is rejected.
                    String fileExtension = getContentResolver().getType(mUploadFileUri);
                    Uri uri = data.getData();
                    String filePath = "";
                    String fileName = "";

                    if (uri != null && uri.getScheme().equals("file")) {
                        String[] documentFileData =  documentsManager.getFileDataFromUri(uri);
                        filePath = documentFileData[0];
                        fileName = documentFileData[2];
                    }else{

                        if(fileExtension == null){
                            appHelpers.mess(extendAdminActivity.this,(ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_file_format),"error",false);
                            return;
                        }

                        Cursor returnCursor =
                                getContentResolver().query(uri, null, null, null, null);
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                        // Some providers expose a "path" column. When it is missing (index -1),
                        // the path comes from appHelpers.getPath.
                        int p = returnCursor.getColumnIndex("path");
                        returnCursor.moveToFirst();
                        fileName = returnCursor.getString(nameIndex);
                        filePath = p == -1 ? appHelpers.getPath(this,mUploadFileUri) : returnCursor.getString(p);

                        returnCursor.close();
                    }

                    try {
                        filePartsOnDisk = new String[3];
                        filePartsOnDisk[0] = filePath;
                        // The extension comes from the display name. For example, "report.PDF"
                        // gives "PDF", which setupPdfView lower-cases before comparing.
                        filePartsOnDisk[1] = FilenameUtils.getExtension(fileName);
                        filePartsOnDisk[2] = fileName;
                        setupPdfView(filePartsOnDisk);

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }


                }catch(Exception ex){
                    ex.printStackTrace();
                }

            }
        }

        // Result code 81 shows the forms_saved snackbar for any request.
        if(resultCode == 81){
            appHelpers.showSnackBar(this.root, getResources().getString(R.string.forms_saved));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cropping resumes only when a uri was stored and the first permission was granted. A
        // refusal, or a result with no uri, shows no_permission on the toolbar.
        if (requestCode == PER_READ_EXTERNAL_STORAGE) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cropImage(mCropImageUri);
            } else {
                appHelpers.showSnackBar(this.toolbar, getResources().getString(R.string.no_permission));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each id is checked on its own, so one listener serves the back arrow, the popup close
        // icon and the tour close icon.
        if(v.getId()==R.id.arrowBack){
            globalGoBack();
        }
        if(v.getId() == R.id.btnClosePopUp){
            closePopUp();
        }
        if(v.getId() == R.id.btnCloseLegend){
            closeTour();
        }

    }

    @Override
    public void onBackPressed() {
        // While the tour is open, Back closes only the tour.
        if(!this.tourVisible){
            super.onBackPressed();
        }else{
            closeTour();
        }
    }

    @Override
    public void getJSON(int methodID, String json) {
        // Only the error id shows the communication error message. Every other reply is ignored
        // here unless a subclass overrides this method.
        if(methodID == SERVER_ERROR){
            appHelpers.mess(this,(ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error),"error");
        }
    }
}
