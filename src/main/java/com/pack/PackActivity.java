/*
 * Base screen for pack activities: it wraps each subclass layout inside a shared market frame,
 * shows a spinning loading overlay, and drives a menu panel that slides up from the bottom.
 * setContentView must run first, because it finds the main layout, measures its height once after
 * layout, and attaches the hidden panel that btn_menu_click later animates. Opening the panel
 * fills three entries from PackInfo.PackProperty. Closing removes them one at a time from the
 * bottom, each after its own fade, then slides the panel down and acts on the tapped entry in
 * menuClickDo. showLoading must run before hideLoading, since only showLoading looks up the
 * overlay views.
 */
package com.pack;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;

public abstract class PackActivity extends FragmentActivity {

    //layout init region
    public ProgressDialog pd;
    public LinearLayout loadingOverLayout;
    public ProgressBar mainProgressBarLoading;

    //page info
    public String apiError;
    /**
     * Sent as the "layout" extra when btn_reload_Click restarts PackList. It stays empty unless
     * something assigns it.
     */
    public String workingOnScreen = "";

    public Typeface talnonorFont;
    public Typeface font;
    protected RelativeLayout fullLayout;
    protected FrameLayout marketContent;

    /**
     * Set to true on back press and just before the mail composer is launched. Nothing in this
     * class sets it back to false.
     */
    public boolean activitySwitchFlag = false;
    public String fromMenu = null;
    public PackInfo bi;
    /**
     * Read when setContentView builds PackInfo, so it has to be assigned before that call.
     */
    public String pack_id;
    public String biz_num_mod = "";

    /**
     * The given layout is not used as the content view itself. It is inflated into the
     * market_content frame of activity_market, and that outer layout becomes the real content
     * view.
     */
    @Override
    public void setContentView(int layoutResID) {

        //Set the font
        talnonorFont = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");

        //Set the main activity layout to activity_market
        try {
            fullLayout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.activity_market, null);
            //Put the layoutResID as child layout to the market_content
            marketContent = (FrameLayout) this.fullLayout.findViewById(R.id.market_content);
            // With attachToRoot set to true, the child layout is added straight into
            // marketContent.
            this.getLayoutInflater().inflate(layoutResID, marketContent, true);
        } catch (Exception e) {
            // If either inflation throws, no content view is set and the rest of the setup is
            // skipped. That leaves bi, mainLayout and hiddenPanel null.
            return;
        }
        super.setContentView(fullLayout);

        //load pack information
        bi = new PackInfo(pack_id, this);

        mainLayout = (RelativeLayout) findViewById(R.id.container_main);

        //Set the activity background
        if (Build.VERSION.SDK_INT < 16) {
            // The drawable call is chosen by API level. Below 16 it uses setBackgroundDrawable,
            // from 16 to 20 the one-argument getDrawable, and from 21 up getDrawable with a null
            // theme.
            mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.packbackground));
        } else if (Build.VERSION.SDK_INT < 21) {
            appHelpers.setBackgroundNewSDK(mainLayout, getResources().getDrawable(R.drawable.packbackground));
        } else {
            appHelpers.setBackgroundNewSDK(mainLayout, getResources().getDrawable(R.drawable.packbackground, null));
        }

        //Show the loading
        showLoading();

        // The height is read once, after the first layout pass, and the listener then removes
        // itself. Until that pass screenHeight is 0, and btn_menu_click uses that value as the
        // panel's bottom edge.
        ViewTreeObserver vto = mainLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                screenHeight = mainLayout.getHeight();
                //noinspection deprecation
                mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        // Passing root with attachToRoot false gives the panel root's layout params without adding
        // it. The panel is added, still invisible, only after its list and white background are
        // set.
        hiddenPanel = (ViewGroup) getLayoutInflater().inflate(R.layout.market_pack_menu, root, false);
        hiddenPanel.setVisibility(View.INVISIBLE);
        MenulistView = (ListView) hiddenPanel.findViewById(R.id.pack_menu_list);
        hiddenPanel.findViewById(R.id.hidden_panel).setBackgroundColor(Color.WHITE);
        root.addView(hiddenPanel);
    }

    private RelativeLayout mainLayout;
    private ViewGroup hiddenPanel;
    private ListView MenulistView;
    private ArrayList<String> menuValues;
    private ArrayAdapter<String> adapter;
    /**
     * Toggled by btn_menu_click. closeMenu clears it at once and sets it back only if closing
     * throws.
     */
    private boolean isPanelShown = false;
    private int screenHeight = 0;
    /**
     * Index of the tapped entry, or -1 when the menu button itself closed the panel. The value -1
     * matches no case in menuClickDo, so no action runs.
     */
    private int menuClickPosition;
    /**
     * Index of the next list row to fade out while closing. It counts down from the last entry to
     * 0.
     */
    private int position = -1;

    /**
     * Toggles the panel. Opening lays it out across mainLayout's width, from y=150 down to
     * screenHeight, and then slides it up. Closing through this button first resets
     * menuClickPosition to -1.
     */
    public void btn_menu_click(View view) {
        menuClickPosition = -1;
        if (!isPanelShown) {
            hiddenPanel.layout(mainLayout.getLeft(), 150, mainLayout.getRight(), screenHeight);
            hiddenPanel.setVisibility(View.VISIBLE);
            Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
            bottomUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The list is built only after the slide-up ends, and it is rebuilt on every
                    // opening. It holds pack_menu_2, pack_menu_3 and pack_menu_4 in that order,
                    // which menuClickDo handles as positions 0, 1 and 2.
                    menuValues = new ArrayList<String>() {
                        private static final long serialVersionUID = -1773393753338094625L;

                        {
                            add(PackInfo.PackProperty.get_pack_menu_2());
                            add(PackInfo.PackProperty.get_pack_menu_3());
                            add(PackInfo.PackProperty.get_pack_menu_4());
                        }
                    };
                    adapter = new ArrayAdapter<String>(
                            PackActivity.this,
                            R.layout.pack_menu_item,
                            android.R.id.text1,
                            menuValues);
                    // Wraps the plain adapter so that rows swing in from the bottom. The 50 ms
                    // duration is applied only when the wrapper has a view animator.
                    final SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
                    swingBottomInAnimationAdapter.setAbsListView(MenulistView);
                    if (swingBottomInAnimationAdapter.getViewAnimator() != null)
                        swingBottomInAnimationAdapter.getViewAnimator().setAnimationDurationMillis(50);
                    MenulistView.setAdapter(swingBottomInAnimationAdapter);
                    MenulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The tap is stored and acted on only after the close sequence
                            // finishes.
                            menuClickPosition = position;
                            closeMenu();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hiddenPanel.startAnimation(bottomUp);

            isPanelShown = true;
        } else {
            closeMenu();
        }
    }

    /**
     * Starts the close sequence from the last entry. If menuValues is still null because the
     * button was tapped again before the open animation ended, size() throws and the flag goes
     * back to true.
     */
    private void closeMenu() {
        isPanelShown = false;
        try {
            position = menuValues.size() - 1;
            removeOneItem();
        } catch (Exception ex) {
            isPanelShown = true;
        }
    }

    /**
     * One step of the close sequence. It fades out the row at position, and when the fade ends it
     * removes that index from the data and refreshes the list. It then moves on to position-1, or
     * at 0 slides the panel down. With three entries the steps run 2, 1, 0, then the slide-down,
     * then menuClickDo.
     */
    private void removeOneItem() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.menu_down);
        // getChildAt counts only rows currently on screen, starting at the first visible one.
        MenulistView.getChildAt(position).startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuValues.remove(position);
                adapter.notifyDataSetChanged();
                if (position == 0) {
                    Animation bottomDown = AnimationUtils.loadAnimation(PackActivity.this, R.anim.bottom_down);
                    bottomDown.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation1) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation1) {
                            isPanelShown = false;
                            // Moves the panel's top edge to the bottom of mainLayout before hiding
                            // it. The next opening lays it out again.
                            hiddenPanel.layout(mainLayout.getLeft(), mainLayout.getBottom(), mainLayout.getRight(), screenHeight);
                            hiddenPanel.setVisibility(View.INVISIBLE);
                            // The tapped action runs only after the panel is fully hidden.
                            menuClickDo();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation1) {

                        }
                    });
                    hiddenPanel.startAnimation(bottomDown);

                } else {
                    position--;
                    removeOneItem();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Acts on the chosen entry. Position 0 shares a store link, 1 opens the store page, 2 starts
     * an email to the pack address, and -1 does nothing.
     */
    private void menuClickDo() {
        switch (menuClickPosition) {
            case 0:
				try {
					// The link defaults to Google Play and switches to the Amazon store link when
					// appHelpers.isAmazon() returns true.
					String url = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());
					if (appHelpers.isAmazon()) {
						url = String.format("http://www.amazon.com/gp/mas/dl/android?p=%s", getPackageName());
					}
					String shareBody = PackInfo.PackProperty.get_pack_share_body();
					// A body longer than 140 characters is cut to its first 139, so a
					// 200-character body keeps characters 0 to 138. onShareClick receives both the
					// full body and the cut one.
					if (!PackInfo.PackProperty.get_pack_share_body().equals("") && Integer.valueOf(PackInfo.PackProperty.get_pack_share_body().length()) > 140)
						shareBody = PackInfo.PackProperty.get_pack_share_body().substring(0, 139);
					appHelpers.onShareClick(this,
							PackInfo.PackProperty.get_pack_share_subject(),
							PackInfo.PackProperty.get_pack_share_body(),
							shareBody,
							url);
				}catch(Exception e){
					e.printStackTrace();
				}
				catch(OutOfMemoryError e){
					// An out-of-memory error here only requests garbage collection. The share is
					// not retried.
					System.gc();
				}
                break;
            case 1:
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(String.format("market://details?id=%s", getPackageName())));
					startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
				catch(OutOfMemoryError e){
					System.gc();
				}
                break;
            case 2:
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{PackInfo.PackProperty.get_pack_email()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, PackInfo.PackProperty.get_pack_mail_subject());
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    // The flag is set before startActivity, so it stays true even when no mail app
                    // is found.
                    this.activitySwitchFlag = true;
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // When no mail app exists, the menu_label_30 string is shown through
                    // appHelpers.mess with the "error" style.
                    appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), this.getResources().getString(R.string.menu_label_30), "error");
                }
                break;
        }
    }


    /**
     * Depends on showLoading having run first, because that is where both fields are looked up.
     */
    public void hideLoading() {
        mainProgressBarLoading.clearAnimation();
        loadingOverLayout.setVisibility(LinearLayout.GONE);
    }

    public void showLoading() {
        loadingOverLayout = (LinearLayout) findViewById(R.id.loadingOverLayout);
        mainProgressBarLoading = (ProgressBar) findViewById(R.id.mainProgressBarLoading);

        // The bar turns four full times (1440 degrees) every 4000 ms around its own centre, and
        // the rotation repeats without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360 * 4, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(4000);
        rotateAnimation.setRepeatMode(RotateAnimation.INFINITE);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setFillAfter(true);
        mainProgressBarLoading.startAnimation(rotateAnimation);

        loadingOverLayout.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Builds the offline view for the caller to place; it is not attached here. The loading, which
     * no data load will hide, is hidden so the offline view can be used.
     */
    public View offlineScreen() {
        hideLoading();
        LayoutInflater inflater = this.getLayoutInflater();
        View v = inflater.inflate(R.layout.offline, null);
        TextView tv = (TextView) v.findViewById(R.id.offline_message);
        tv.setText(this.getResources().getString(R.string.no_internet));
        tv.setTypeface(talnonorFont);
        TextView tv1 = (TextView) v.findViewById(R.id.offline_reload);
        tv1.setText(this.getResources().getString(R.string.menu_label_129));
        tv1.setTypeface(talnonorFont);
        return v;
    }

    /**
     * Restarts PackList with the current screen name and the packid extra this activity was
     * started with. The current activity is finished so it does not stay behind the new one.
     */
    public void btn_reload_Click(View v){
        Intent myIntent = new Intent(this, PackList.class);
        Bundle myBundle = new Bundle();
        myBundle.putString("layout", workingOnScreen);
        myBundle.putString("packid", getIntent().getStringExtra("packid"));
        myIntent.putExtras(myBundle);
        startActivity(myIntent);
        finish();
    }

    public void screen_Click(View v){
        //Hide the keyboard onclick event
        appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE), v.getWindowToken());
    }

    @Override
    public void onBackPressed() {
        activitySwitchFlag = true;
        super.onBackPressed();
    }

    /**
     * Expects an imgButtonBack view in the current layout. It sets the orange back image and makes
     * the view visible.
     */
    public void showBackButton() {
        ImageView myImgButton = (ImageView) findViewById(R.id.imgButtonBack);
        myImgButton.setImageResource(R.drawable.back_orange);
        myImgButton.setVisibility(ImageView.VISIBLE);
    }

    public void btn_back_click(View view) {
        finish();
    }
}
