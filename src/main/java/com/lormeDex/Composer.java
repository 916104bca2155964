/*
 * Lets an admin build one module level as an ordered, draggable list of content elements and post
 * it back. onCreate reads the module id, parent, level and name from the intent extras, shows a
 * loading overlay and asks composerManager for the level's data. The 301 reply in getResponse
 * parses that data into levelsData and calls fillScreen, which draws the background, adds one
 * draggable view per element and wires the add-element buttons. Adding or editing goes through a
 * shared popup whose OK button calls cm.updateComposerUi and marks the form dirty. saveForm posts
 * every element after child 0, and the 304 reply closes the screen with result 81. Image and PDF
 * picks return through onActivityResult, are uploaded with GoogleStorage, and their public URL is
 * kept as a view tag.
 */
package com.lormeDex;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTBizLevelData;
import com.global.Res;
import com.global.ScrollViewListener;
import com.global.globalConstants;
import com.models.bizManager;
import com.models.composerManager;
import com.talnonor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;

import devTools.GoogleStorage;
import devTools.KeyboardUtil;
import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.CropImageView;
import ui.objects.ScrollViewExt;
import ui.objects.dragLayoutView;

import user.userData;

public class Composer extends extendAdminActivity implements ScrollViewListener,
        apiClass.OnJsonComplete, View.OnClickListener, composerManager.OnTaskComplete, GoogleStorage.OnGoogleComplete {

    /**
     * Created on the first getResources call and reused after that, so every resource lookup in
     * this activity goes through one Res wrapper.
     */
    private Res res;

    /**
     * Replaced by the parsed list from the 301 reply when its "code" is "1"; otherwise it stays
     * empty and fillData adds no element views.
     */
    ArrayList<PTBizLevelData> levelsData = new ArrayList<>();
    /**
     * saveForm and addElementListener both start at child index 1, so element views occupy index 1
     * onward and child 0 is never posted.
     */
    dragLayoutView dragLinearLayout;
    myImageLoader imageLoader;
    FloatingActionButton fab;
    Window window = null;
    /**
     * Used both to load and save level data and to build element views and fill or read the popup
     * form.
     */
    composerManager cm;

    /**
     * mod_id, parent and level come from the intent extras and are sent back unchanged in
     * saveForm.
     */
    int mod_id = 0;
    int parent = 0;
    int level = 1;
    String mod_name = "";

    /**
     * True while a circular reveal runs; onClick ignores the FAB and close icon during that time
     * so two reveals never overlap.
     */
    boolean inAnimation = false;
    /**
     * Tells onBackPressed whether the add-element dialog must be closed before anything else.
     */
    boolean dialogOpen = false;
    /**
     * finishLoading and finish3Seconds form a handshake between fillScreen and the timer thread:
     * whichever side finishes second hides the loading overlay.
     */
    boolean finishLoading = false;
    boolean finish3Seconds = false;
    /**
     * Set whenever a popup edit is accepted; while true, Back asks for confirmation instead of
     * leaving.
     */
    boolean formIsDurty = false;


    /**
     * Hides the wrapper only when the slide-out animation ends, so the animation plays on a
     * visible view first.
     */
    private Animation.AnimationListener mCloseListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            findViewById(R.id.loadingWrapper).setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Returns the same Res instance every time, wrapping the platform resources of the superclass.
     */
    @Override
    public Resources getResources() {
        if (this.res == null) {
            this.res = new Res(super.getResources());
        }

        return res;
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle instance) {
        setContentView(R.layout.admin_composer);
        super.onCreate(instance);


        getWindow().getDecorView().setSystemUiVisibility(1280);
        new KeyboardUtil(this, findViewById(android.R.id.content)).enable();
        imageLoader = new myImageLoader(this);

        // With no extras the defaults stay (mod_id 0, parent 0, level 1, empty name); with extras
        // but a missing key, getInt yields 0, so level can become 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appData = (PTAppData) extras.getSerializable("app_data");
            mod_id = extras.getInt("mod_id");
            parent = extras.getInt("parent");
            level = extras.getInt("level");
            mod_name = extras.getString("mod_name");
        }

        // The overlay covers the screen until hideComposerLoading runs after both the data and the
        // timer are done.
        showComposerLoading();

        cm = new composerManager(this, appData, this);
        // The reply arrives in getResponse(int, Object); code 301 is the case that builds the
        // screen.
        cm.getLevelData(mod_id, parent);

        // Result 82 is what the caller receives if the screen closes without a successful save;
        // the save reply replaces it with 81.
        this.setResult(82, null);


    }

    /**
     * Runs once per 301 reply: builds the background, element list and button wiring, then
     * completes its half of the loading handshake.
     */
    private void fillScreen() {


        /**
         * fill background image in ui and form title
         */
        setComposerUi(mod_name);

        /**
         * fill elements in linear layout
         */
        fillData();

        // Requests both permissions together when either one is missing;
        // onRequestPermissionsResult does nothing with the answer.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                    globalConstants.STORAGE_AND_CAMERA);
        }

        /**
         * set add button to open / close add element diag
         */
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Background tint lists are applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.fab).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(Composer.this, R.color.adminBlueDark)));
        }
        fab.setOnClickListener(Composer.this);


        /**
         * close dialog icon
         */
        ImageView imgView = (ImageView) findViewById(R.id.closeAddDialog);
        appHelpers.changePngColor(imgView, ContextCompat.getColor(this, R.color.white));
        imgView.setOnClickListener(Composer.this);

        /**
         * action buttons listeners
         */
        findViewById(R.id.paragraphElement).setOnClickListener(Composer.this);
        findViewById(R.id.imageElement).setOnClickListener(Composer.this);
        findViewById(R.id.pdfElement).setOnClickListener(Composer.this);
        findViewById(R.id.linkElement).setOnClickListener(Composer.this);
        findViewById(R.id.imageSlider).setOnClickListener(Composer.this);
        findViewById(R.id.bigTextElement).setOnClickListener(Composer.this);
        findViewById(R.id.phoneElement).setOnClickListener(Composer.this);
        findViewById(R.id.quoteElement).setOnClickListener(Composer.this);
        findViewById(R.id.audioElement).setOnClickListener(Composer.this);
        findViewById(R.id.videoElementAdd).setOnClickListener(Composer.this);
        findViewById(R.id.locationElement).setOnClickListener(Composer.this);

        findViewById(R.id.btn_save_form).setOnClickListener(Composer.this);
        findViewById(R.id.btn_save_form).setBackgroundColor(ContextCompat.getColor(this, R.color.adminBlueDark));

        // If the timer already ran out (or the overlay limit was reached), hide now; otherwise set
        // finishLoading so the timer thread hides it when it wakes.
        if (finish3Seconds) {
            hideComposerLoading();
        } else {
            finishLoading = true;
        }


        /**
         * delete elements colors
         */
        ImageView backImg = (ImageView) findViewById(R.id.deleteBack);
        appHelpers.changePngColor(backImg, ContextCompat.getColor(this, R.color.adminBlueDark));

        ImageView roundImg = (ImageView) findViewById(R.id.deleteRound);
        appHelpers.changePngColor(roundImg, ContextCompat.getColor(this, R.color.adminBlueDark));

    }

    /**
     * The scroll view listener drives the background fade in onScrollChanged. cm receives the
     * current appData before any view is built. Each stored element becomes a view through
     * cm.getUIElement; a null view is skipped. Every view that is added gets the edit popup on tap
     * and long-press dragging by its item_layout handle.
     */
    private void fillData() {

        ScrollViewExt scrollView =
                (ScrollViewExt) findViewById(R.id.scroll_view);
        scrollView.setScrollViewListener(this);
        dragLinearLayout = (dragLayoutView) findViewById(R.id.container);
        dragLinearLayout.setContainerScrollView(scrollView);
        dragLinearLayout.backgroundColor = appData.getTheme_color_1();
        dragLinearLayout.asetColor = appData.getTheme_color_4();
        cm.appData = appData;
        for (PTBizLevelData leveData : levelsData) {
            View v = cm.getUIElement(leveData);
            if (v != null) {
                setOnClickListener(v);
                dragLinearLayout.addDragViewLongClick(v, v.findViewById(R.id.item_layout));
            }
        }
    }

    /**
     * A tap reads the element's PTBizLevelData from the view tag, opens the shared popup and fills
     * its form. The OK listener is replaced on every tap so it always updates the view that was
     * tapped. When cm.updateComposerUi returns false the popup stays open and the form is not
     * marked dirty.
     */
    private void setOnClickListener(View element) {

        element.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PTBizLevelData pd = ((PTBizLevelData) v.getTag());

                openPopUp("");
                ImageView btnOkPopUp = (ImageView) findViewById(R.id.btnOkPopUp);
                btnOkPopUp.setVisibility(View.VISIBLE);
                appHelpers.changePngColor(btnOkPopUp, ContextCompat.getColor(Composer.this,
                        R.color.adminBlueDark));

                ImageView btnClosePopUp = (ImageView) findViewById(R.id.btnClosePopUp);
                appHelpers.changePngColor(btnClosePopUp, ContextCompat.getColor(Composer.this,
                        R.color.adminBlueDark));
                btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The captured outer view v is passed here, not the OK button's own view
                        // parameter.
                        if (cm.updateComposerUi(v)) {
                            formIsDurty = true;
                            closePopUp();
                        }
                    }
                });
                // Runs after the OK button is wired, so the form shows the element's current
                // values.
                cm.fillFormFields(pd);
            }
        });
    }

    /**
     * The element view is built at once but added to the list only when OK is accepted, so
     * cancelling leaves the layout unchanged. Once accepted, it also gets the tap-to-edit
     * listener.
     */
    private void addElementListener(final PTBizLevelData pd) {
        final View element = cm.getUIElement(pd);
        openPopUp("");
        ImageView btnOkPopUp = (ImageView) findViewById(R.id.btnOkPopUp);
        btnOkPopUp.setVisibility(View.VISIBLE);
        appHelpers.changePngColor(btnOkPopUp, ContextCompat.getColor(Composer.this, R.color.adminBlueDark));

        ImageView btnClosePopUp = (ImageView) findViewById(R.id.btnClosePopUp);
        appHelpers.changePngColor(btnClosePopUp, ContextCompat.getColor(Composer.this, R.color.adminBlueDark));
        btnOkPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cm.updateComposerUi(element)) {
                    formIsDurty = true;
                    setOnClickListener(element);
                    // The new view goes right after the first element visible on screen, capped at
                    // the last index. For example, with 5 children (header plus 4 elements) the
                    // cap is 4; if child 2 is the first visible one, i becomes 3, and if child 4
                    // is, i becomes 5 and is capped to 4. If no child is visible, or only child 0
                    // exists, i stays 1 and the view goes to the top.
                    int position = dragLinearLayout.getChildCount() - 1;
                    int i = 1;
                    if (dragLinearLayout.getChildCount() > 1) {
                        for (int j = 1; j < dragLinearLayout.getChildCount(); j++) {
                            if (isViewVisible(dragLinearLayout.getChildAt(j))) {
                                i = j + 1;
                                if (i > position) {
                                    i = position;
                                }
                                break;
                            }
                        }
                    }

                    dragLinearLayout.addDragViewLongClick(element, element.findViewById(R.id.item_layout), i);
                    closePopUp();
                }
            }
        });

        cm.fillFormFields(pd);
    }

    /**
     * getLocalVisibleRect fills the rect with the view's visible part and returns true only if
     * some of the view is currently on screen.
     */
    private boolean isViewVisible(View v) {
        Rect scrollBounds = new Rect();
        dragLinearLayout.getHitRect(scrollBounds);
        return v.getLocalVisibleRect(scrollBounds);
    }

    /**
     * Darkens the status bar on Lollipop and later, sets the overlay texts and icon, and shows the
     * overlay.
     */
    public void showComposerLoading() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(Composer.this, R.color.transparent70black));

        }

        ((TextView) findViewById(R.id.loadingTitle)).setText(getString(R.string.composer_title));
        ((TextView) findViewById(R.id.loadingDescription)).setText(getString(R.string.composer_description));

        Picasso.with(this).load("file:///android_asset/graphics/composer_loading.png").into((ImageView) findViewById(R.id.loadingComposerIcon));
        findViewById(R.id.loadingWrapper).setVisibility(View.VISIBLE);

        final int runNumber;
        /**
         *  show loading animation only 3 times
         */
        if (!appHelpers.getSession("numberOfComposerShows", this).isEmpty() &&
                Integer.valueOf(appHelpers.getSession("numberOfComposerShows", this)) >= 3) {
            finish3Seconds = true;
        } else {
            runNumber = (!appHelpers.getSession("numberOfComposerShows", this).isEmpty() ?
                    Integer.valueOf(appHelpers.getSession("numberOfComposerShows", this)) : 0);

            // Sleeping happens off the UI thread; hiding is posted back with runOnUiThread because
            // views may be changed only on the UI thread.
            new Thread() {
                public void run() {
                    try {
                        appHelpers.setSession("numberOfComposerShows", (runNumber + 1), Composer.this);
                        sleep(4000);

                        if (finishLoading) {
                            Composer.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    hideComposerLoading();
                                }
                            });
                        } else {
                            // Data is not on screen yet, so fillScreen will see this flag and hide
                            // the overlay itself.
                            finish3Seconds = true;
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    /**
     * Shows the FAB, slides the overlay out, lightens the status bar and, the first time only,
     * shows the legend tour; the session flag "composer_legend" set to "1" prevents it on later
     * opens.
     */
    public void hideComposerLoading() {
        showFAB();

        LinearLayout wrapper = (LinearLayout) findViewById(R.id.loadingWrapper);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_animation);
        anim.setAnimationListener(mCloseListener);
        wrapper.startAnimation(anim);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(Composer.this, R.color.transparent10black));
        }

        if (!appHelpers.getSession("composer_legend", this).equals("1")) {
            showTour("file:///android_asset/graphics/composer_legend.jpg");
            appHelpers.setSession("composer_legend", "1", this);
        }
    }

    /**
     * Loads the theme background, paints the gradients and page color from theme color 1, sets the
     * title and loads the delete-area icons from assets.
     */
    public void setComposerUi(String title) {
        /**
         * background image
         */
        final CropImageView backgroundImage = (CropImageView) findViewById(R.id.backgroundImage);

        // Built from the session's themeUrl and the theme name; for example "base" and "t1" give
        // "base/templates/t1/new_background.jpg".
        String new_background =
                String.format("%s/templates/%s/new_background.jpg",
                        appHelpers.getSession("themeUrl", this),
                        appData.getBiz_theme_name());

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // setOffset(0f, 0f) is applied after every load; a failed load leaves the image
                // view as it was.
                backgroundImage.setImageBitmap(bitmap);
                backgroundImage.setOffset(0f, 0f);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        Picasso.with(this).load(new_background).into(target);
        // Picasso keeps only a weak reference to a Target, so storing it as the view tag keeps it
        // alive until the bitmap arrives.
        backgroundImage.setTag(target); // tag it with target

        /**
         * gradient overlays and main background
         */
        final View gradientShade = findViewById(R.id.gradientShade);
        final View gradientView = findViewById(R.id.gradientView);
        final View mainBack = findViewById(R.id.mainBack);


        // The gradient goes from fully transparent at the top to theme color 1, so the background
        // image fades into the page color; the null checks let layouts without these views still
        // work.
        if (gradientView != null) {
            GradientDrawable drawable0 = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0, Color.parseColor(appData.getTheme_color_1())});
            drawable0.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientView, drawable0);
        }

        // The shade goes from the given color at the top to transparent at the bottom.
        if (gradientShade != null) {
            GradientDrawable drawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{-2147483648, 0});
            drawable.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientShade, drawable);

        }
        mainBack.setBackgroundColor(Color.parseColor(appData.getTheme_color_1()));


        ((TextView) findViewById(R.id.composerLabel)).setText(title);
        Picasso.with(Composer.this).load("file:///android_asset/graphics/blue.png").into((ImageView) findViewById(R.id.deleteBack));
        Picasso.with(Composer.this).load("file:///android_asset/graphics/round.png").into((ImageView) findViewById(R.id.deleteRound));
        Picasso.with(Composer.this).load("file:///android_asset/graphics/trash_closed.png").into((ImageView) findViewById(R.id.deleteTrash));

    }

    /**
     * Opens (true) or closes (false) the add-element dialog with a circular reveal on Lollipop and
     * later, and toggles visibility directly on older versions.
     */
    private void showDiag(boolean causeShow) {
        final View myView = findViewById(R.id.dialog);
        myView.setBackgroundColor(ContextCompat.getColor(this, R.color.adminBlueDark));
        // The radius uses 1.5 times the height so the circle covers the view from an origin near
        // the FAB; for example 1080 by 1200 gives hypot(1080, 1800), about 2099.
        int finalRadius = (int) Math.hypot(myView.getWidth(), myView.getHeight() * 1.5);
        // The reveal is centered on the FAB's horizontal center and 56 pixels below its bottom
        // edge.
        int x = (int) (fab.getX() + (fab.getWidth() / 2));
        int y = (int) fab.getY() + fab.getHeight() + 56;

        if (causeShow) {
            // dialogOpen changes at the start of the call, not when the animation ends.
            dialogOpen = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator anim = ViewAnimationUtils.createCircularReveal(myView, x, y, 0, finalRadius);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        inAnimation = true;
                        myView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The FAB is hidden only after the dialog is fully revealed, and on
                        // closing it is shown again as the animation starts.
                        fab.setVisibility(View.GONE);
                        inAnimation = false;
                    }
                });
                anim.setDuration(500);
                anim.start();
            } else {
                myView.setVisibility(View.VISIBLE);
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator anim = ViewAnimationUtils.createCircularReveal(myView, x, y, finalRadius, 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        fab.setVisibility(View.VISIBLE);
                        inAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        myView.setVisibility(View.INVISIBLE);
                        inAnimation = false;

                    }
                });
                anim.setDuration(500);
                anim.start();
            } else {
                myView.setVisibility(View.INVISIBLE);
            }
            dialogOpen = false;
        }

    }

    /**
     * Each element view's tag holds its PTBizLevelData, which cm turns into a JSON object for the
     * post. The elements array is sent as a string inside the outer object together with mod_id,
     * level and parent. With no element views, only an error message is shown and nothing is
     * posted.
     */
    private void saveForm() {
        if (dragLinearLayout.getChildCount() > 1) {
            JSONArray array = new JSONArray();
            for (int i = 1; i < dragLinearLayout.getChildCount(); i++) {
                View v = dragLinearLayout.getChildAt(i);
                PTBizLevelData pd = ((PTBizLevelData) v.getTag());
                array.put(cm.getLevelDataforPost(pd));
            }

            JSONObject obj = new JSONObject();
            String postString = "";
            try {
                obj.put("mod_id", mod_id);
                obj.put("level", level);
                obj.put("parent", parent);
                obj.put("elements", array.toString());
                // If building the object or post string throws, postString stays "" and is still
                // passed to saveLevelData.
                postString = userData.getPostStringJson(obj, true);
            } catch (Exception e) {

            }
            cm.saveLevelData(mod_id, postString);
        } else {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.missing_elements), "error");

        }

    }

    /**
     * Every id is tested separately; the ids are distinct, so one branch at most runs per click.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.fab) {
            if (!inAnimation)
                showDiag(true);
        }
        if (view.getId() == R.id.closeAddDialog) {
            if (!inAnimation)
                showDiag(false);
        }

        if (view.getId() == R.id.btn_save_form) {
            saveForm();
        }
        // Each element button closes the dialog without checking inAnimation, then starts a blank
        // PTBizLevelData with a type name and element id that cm uses to build the matching view
        // and form.
        if (view.getId() == R.id.paragraphElement) {
            showDiag(false);

            PTBizLevelData pd = new PTBizLevelData();
            pd.setLd_type("Paragraph");
            pd.setLd_element_id(6);
            // Sub-images are set up before the data goes to the popup, as in every add branch
            // below.
            pd.setLd_sub_images();
            addElementListener(pd);
        }

        if (view.getId() == R.id.imageElement) {
            showDiag(false);
            PTBizLevelData pd = new PTBizLevelData();
            pd.setLd_type("Image");
            pd.setLd_element_id(5);
            pd.setLd_sub_images();
            addElementListener(pd);
        }
        if (view.getId() == R.id.pdfElement) {
            showDiag(false);
            PTBizLevelData pd = new PTBizLevelData();
            pd.setLd_type("PDF");
            pd.setLd_element_id(33);
            pd.setLd_sub_images();
            addElementListener(pd);
        }
        if (view.getId() == R.id.linkElement) {
            showDiag(false);
            PTBizLevelData pd = new PTBizLevelData();
            pd.setLd_type("Web_Link");
            pd.setLd_element_id(15);
            pd.setLd_sub_images();
            addElementListener(pd);
        }
        if (view.getId() == R.id.imageSlider) {
            showDiag(false);
            PTBizLevelData pd = new PTBizLevelData();
            pd.setLd_type("Slider");
            pd.setLd_element_id(9);
            pd.setLd_sub_images();
            addElementListener(pd);
        }
        if (view.getId() == R.id.bigTextElement) {
            showDiag(false);
            PTBizLevelData pd = new PTBizLevelData();
            pd.setLd_type("large_text");
            pd.setLd_element_id(34);
            pd.setLd_sub_images();
            addElementListener(pd);
        }
        if (view.getId() == R.id.phoneElement) {
            showDiag(false);
            PTBizLevelData pd = new PTBizLevelData();
            pd.setLd_type("Phone");
            pd.setLd_element_id(31);
            pd.setLd_sub_images();
            addElementListener(pd);
        }

        if (view.getId() == R.id.quoteElement) {
            showDiag(false);
            PTBizLevelData pd = new PTBizLevelData();
            pd.setLd_type("quote");
            pd.setLd_element_id(35);
            pd.setLd_sub_images();
            addElementListener(pd);
        }

        if (view.getId() == R.id.audioElement) {
            showDiag(false);
            PTBizLevelData pd = new PTBizLevelData();
            pd.setLd_type("Audio");
            pd.setLd_element_id(8);
            pd.setLd_sub_images();
            addElementListener(pd);
        }

        if (view.getId() == R.id.videoElementAdd) {
            showDiag(false);
            PTBizLevelData pd = new PTBizLevelData();
            pd.setLd_type("Video");
            pd.setLd_element_id(7);
            pd.setLd_sub_images();
            addElementListener(pd);
        }

        if (view.getId() == R.id.locationElement) {
            showDiag(false);
            PTBizLevelData pd = new PTBizLevelData();
            pd.setLd_type("Map");
            pd.setLd_element_id(30);
            pd.setLd_sub_images();
            addElementListener(pd);
        }
    }

    /**
     * Back is handled in order: close the popup, then close the add dialog, then confirm
     * discarding unsaved edits, then the default behavior.
     */
    @Override
    public void onBackPressed() {
        if (popupOpen) {
            closePopUp();
        } else if (dialogOpen) {
            showDiag(false);
        } else if (formIsDurty) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.not_saved))
                    .setTitle(getString(R.string.menu_label_151))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.menu_label_40),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Finishing here discards the edits, so the caller gets the
                                    // default result 82.
                                    finish();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.menu_label_41),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Always closes the progress indicator; only SERVER_ERROR also shows a message.
     */
    @Override
    public void getJSON(int code, String errorMessage) {
        closePB();
        if (code == SERVER_ERROR) {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }

    @Override
    public void getResponse(int code, Object response) {
        closePB();

        // Code 0 shows the response itself as the error text.
        if (code == 0) {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), (String) response, "error", false);
        }
        if (code == 301) {
            JSONObject obj;
            try {
                obj = new JSONObject(response.toString());
                // The screen is built even when "code" is not "1", using whatever levelsData
                // already holds; a JSONException skips fillScreen.
                if (obj.getString("code").equals("1")) {
                    levelsData = bizManager.getLevelFromJson(obj.getJSONArray("data"));
                }
                fillScreen();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The save reply reports result 81 to the caller and closes the composer.
        if (code == 304) {
            this.setResult(81, null);
            finish();
        }
    }


    /**
     * Fades the background image out over the first 300 pixels of scroll: y 150 gives alpha 0.5,
     * and at y 300 or more alpha is 0 and the gradient wrapper is removed from view.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        final CropImageView backgroundImage = (CropImageView) findViewById(R.id.backgroundImage);
        float alpha = 1f - ((float) y / (float) 300);
        if (alpha <= 0) {
            findViewById(R.id.gradiantWrapper).setVisibility(View.GONE);
            alpha = 0.0f;
        } else {
            findViewById(R.id.gradiantWrapper).setVisibility(View.VISIBLE);
        }

        backgroundImage.setAlpha(alpha);
    }

    /**
     * Code 56 leaves the progress indicator open; every other code closes it.
     */
    @Override
    public void getResponse(int code, JSONObject response) {
        if (code != 56)
            closePB();

        if (code == 0) {
            appHelpers.mess(this, (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

    }

    /**
     * Only RESULT_OK is handled: request 60 and crop results upload an image, SELECT_FILE uploads
     * a PDF, and other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 60:
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    uploadImage();

                    break;
                case globalConstants.SELECT_FILE:
                    uploadPdf();

                    break;
            }
        }
    }

    /**
     * The file name is the current time in milliseconds, shared by all four uploads and the stored
     * URL.
     */
    private void uploadImage() {
        showPB("");

        // take the current timeStamp
        String filename = Long.valueOf(System.currentTimeMillis()).toString();

        // The image comes from the drawable of mEditedImageView, which must already show the
        // picked bitmap as a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) mEditedImageView.getDrawable()).getBitmap();
        // The thumbnail is a center crop scaled to 95 by 173.
        Bitmap thumb = appHelpers.scaleCenterCrop(bitmap, 95, 173);

        GoogleStorage uploadImages = new GoogleStorage(this);


        // The full image and the thumbnail each go to their own bucket, once under the app id and
        // once under app id plus "original"; for example app id 12 and name 1234 give
        // "12/1234.png" and "12/original/1234.png".
        uploadImages.simpleUpload("talnonor", String.format("%s/%s.png",
                appData.getAppId(),
                filename),
                GoogleStorage.contentType.png,
                null, bitmap);

        uploadImages.simpleUpload("talnonor-thumbs", String.format("%s/%s.png",
                appData.getAppId(),
                filename),
                GoogleStorage.contentType.png,
                null, thumb);
        uploadImages.simpleUpload("talnonor", String.format("%s/original/%s.png",
                appData.getAppId(),
                filename),
                GoogleStorage.contentType.png,
                null, bitmap);

        uploadImages.simpleUpload("talnonor-thumbs", String.format("%s/original/%s.png",
                appData.getAppId(),
                filename),
                GoogleStorage.contentType.png,
                null, thumb);

        // The public URL of the full image is stored on the parent layout's tag right after the
        // upload calls return, which is where the element form reads it from.
        LinearLayout thumbImg = (LinearLayout) mEditedImageView.getParent();
        thumbImg.setTag(String.format("https://%s/talnonor/%s/%s.png",
                getString(R.string.talnonor_domain), appData.getAppId(), filename));

    }

    /**
     * filePartsOnDisk must hold the extension at index 1 and the file name at index 2; only a
     * case-insensitive "pdf" extension is uploaded.
     */
    private void uploadPdf() {
        showPB("");

        if (filePartsOnDisk[1].toLowerCase().equals("pdf")) {
            String pdfFileName = filePartsOnDisk[2];
            GoogleStorage uploadpdf = new GoogleStorage(this);
            // The PDF is uploaded from mUploadFileUri under the app id's "original" folder, and
            // the matching public URL is stored on the pdfFileName view's tag.
            uploadpdf.simpleUpload("talnonor", String.format("%s/original/%s",
                    appData.getAppId(),
                    pdfFileName),
                    GoogleStorage.contentType.pdf, mUploadFileUri);


            View myView = view.findViewById(R.id.pdfFileName);
            myView.setTag(
                    String.format("https://%s/talnonor/%s/original/%s", getString(R.string.talnonor_domain), appData.getAppId(), pdfFileName));

        } else {
            // For any other extension the progress indicator is closed and a wrong-file message is
            // shown.
            closePB();
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_pdf), "error", false);
        }
    }
}
