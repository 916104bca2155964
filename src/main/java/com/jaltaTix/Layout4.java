/*
 * Runs business template 4 with the same load flow as the other templates. A worker thread runs
 * fillBizData, saves the language, fetches push details when needed and posts a result code that
 * mainHandler turns into an error, the filled screen or a layout change. Opening the menu shrinks
 * themeBackground to 80 percent, slides it right by half the screen width and fades the menu in,
 * all in 250 ms. Closing reverses this, and isOpened tracks the state for the toggle button.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.biz.dataManagement.BizInfo;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

import user.userData;

public class Layout4 extends extendLayouts {
    /**
     * Changed only by openMenu and closeMenu; btn_list_click reads it to decide which one to call.
     */
    private boolean isOpened = false;
    /**
     * Used as the translationX target when the menu opens; it stays 0 until fillScreen sets it.
     */
    private float pivotX;
    private LinearLayout shadow;
    private ScrollView scrollViewMenu;
    /**
     * Created at construction on the main thread, so handled messages update the UI on that
     * thread.
     */
    private final mainHandler handler = new mainHandler(this);

    private static class mainHandler extends Handler {
        private final WeakReference<Layout4> myClassWeakReference;

        public mainHandler(Layout4 mainActivityWeakReference) {
            this.myClassWeakReference = new WeakReference<>(mainActivityWeakReference);
        }

        @Override
        public void handleMessage(Message msg) {
            Layout4 myClass = this.myClassWeakReference.get();
            if (myClass != null) {
                myClass.closePB();

                // Only codes 0, 1 and 2 act; progress is closed for every code.
                if (msg.what == 0) {
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    myClass.finish();
                }
                if (msg.what == 1) {
                    myClass.fillScreen();
                }
                if (msg.what == 2) {
                    myClass.changeLayout(myClass.b);
                }
                super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.fillMainBundle("4");

        setContentView(R.layout.biz_template4);
        super.saveDataLocal(Integer.parseInt(biz_id));

        new Thread(new Runnable() {
            @Override
            public void run() {
                int msg = fillBizData();
                appHelpers.setSession("lastBizLang", BizInfo.BizProperty.get_biz_lang_code(), Layout4.this);
                if (Layout4.this.frompush != null) {
                	// getPush runs only for frompush "1" and a push_type other than "-1" and "10",
                	// before the result code is posted.
                	if (Layout4.this.frompush.equals("1") && !Layout4.this.push_type.equals("-1") && !Layout4.this.push_type.equals("10")) {
                			Layout4.this.getPush();
                		}
                	}
                handler.sendEmptyMessage(msg);
            }
        }).start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            globalGoBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("CommitTransaction")
    private void fillScreen() {
        executeFillScreen(new TabBarButtons4(), R.id.menuLayout4);
        showBackToAdmin();
        // Half the screen width, e.g. 1080 px gives a 540 px shift of the background when the menu
        // opens.
        pivotX = userData.screenWidth * 0.5f;
        showValidationForm();
    }

    @SuppressWarnings("unused")
    public void btn_list_click(View arg0) {
        if (this.isOpened) {
            this.closeMenu();
        } else {
            this.openMenu();
        }
    }


    public void openMenu() {
        // Views are looked up on every call, so openMenu and closeMenu work in either order
        // without cached fields.
        scrollViewMenu = (ScrollView) findViewById(R.id.actionsVerticalScroll);
        shadow = (LinearLayout) findViewById(R.id.shadow);
        shadow.setVisibility(View.VISIBLE);
        isOpened = true;


        // Scale to 0.8 and shift by pivotX. Adding the menu's alpha set to the same AnimatorSet
        // makes both start together, each lasting 250 ms.
        AnimatorSet scaleDown = buildScaleDownAnimation(themeBackground, 0.8f, 0.8f, pivotX);
        scaleDown.playTogether(buildMenuAnimation(scrollViewMenu, 1.0f));
        scaleDown.start();

        // While open, a tap on the shadow closes the menu.
        shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }


    public void closeMenu() {
        scrollViewMenu = (ScrollView) findViewById(R.id.actionsVerticalScroll);
        shadow = (LinearLayout) findViewById(R.id.shadow);
        shadow.setVisibility(View.GONE);

        isOpened = false;

        // Returns the background to full scale with no shift and fades the menu to transparent.
        AnimatorSet scaleUp = buildScaleDownAnimation(themeBackground, 1.0f, 1.0f, 0.0f);
        scaleUp.playTogether(buildMenuAnimation(scrollViewMenu, 0f));
        scaleUp.start();
        // Removing the listener stops a hidden shadow from reacting to clicks.
        shadow.setOnClickListener(null);
    }


    @SuppressWarnings("ResourceType")
    private AnimatorSet buildScaleDownAnimation(View target, float targetScaleX, float targetScaleY, float targetTranslationX) {
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", targetScaleX),
                ObjectAnimator.ofFloat(target, "scaleY", targetScaleY),
                ObjectAnimator.ofFloat(target, "translationX", targetTranslationX)
        );
        scaleDown.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
        scaleDown.setDuration(250);
        return scaleDown;
    }


    @SuppressWarnings("ResourceType")
    private AnimatorSet buildMenuAnimation(View target, float alpha) {
        AnimatorSet alphaAnimation = new AnimatorSet();
        alphaAnimation.playTogether(ObjectAnimator.ofFloat(target, "alpha", alpha));
        alphaAnimation.setDuration(250);
        return alphaAnimation;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SimpleFacebook.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

}
