/*
 * Runs business template 2: it loads the business data on a worker thread, then builds the screen
 * on the main thread. onCreate registers layout "2", sets the content view and saves data locally
 * for the parsed biz_id before starting the worker. The worker stores the business language in the
 * session, fetches push details when needed, and sends fillBizData's result code to mainHandler.
 * The handler closes the progress indicator and then reports an error and finishes on 0, fills the
 * screen on 1, or changes layout on 2. The side menu slides in from the left over a shadow and
 * slides out again in closeMenu.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class Layout2 extends extendLayouts {

    /**
     * Created during construction, so the handler binds to the main thread's Looper and
     * handleMessage always runs on the UI thread.
     */
    private final mainHandler handler = new mainHandler(this);

    /**
     * Static and holding only a weak reference, so a pending message does not keep a destroyed
     * activity alive. Once the activity is collected, messages are dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Layout2> myClassWeakReference;

        public mainHandler(Layout2 mainActivityWeakReference) {
            this.myClassWeakReference = new WeakReference<>(mainActivityWeakReference);
        }

        @Override
        public void handleMessage(Message msg) {
            Layout2 myClass = this.myClassWeakReference.get();
            if (myClass != null) {
                // The progress indicator is closed first for every result code, including codes
                // that match none of the branches.
                myClass.closePB();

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
        super.fillMainBundle("2");
        setContentView(R.layout.biz_template2);
        // Integer.parseInt requires biz_id to be a decimal integer string and throws otherwise.
        super.saveDataLocal(Integer.parseInt(biz_id));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // fillBizData runs off the UI thread, and its return value becomes the message
                // code the handler acts on.
                int msg = fillBizData();
                appHelpers.setSession("lastBizLang", BizInfo.BizProperty.get_biz_lang_code(), Layout2.this);
            	// getPush runs only when frompush is "1" and push_type is neither "-1" nor "10".
            	// It runs before the message is sent, so the screen is filled only after it
            	// returns.
            	if (Layout2.this.frompush != null) {
                	 if (Layout2.this.frompush.equals("1") && !Layout2.this.push_type.equals("-1") && !Layout2.this.push_type.equals("10")) {
                		 Layout2.this.getPush();
                	 }	
                }
                handler.sendEmptyMessage(msg);
            }
        }).start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back triggers globalGoBack(true), and the event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            globalGoBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }


    @SuppressLint("CommitTransaction")
    private void fillScreen() {
        // Puts the TabBarButtons2 menu into menuLayout2; this runs only after a result code of 1.
        executeFillScreen(new TabBarButtons2(), R.id.menuLayout2);
        showBackToAdmin();
        showValidationForm();
    }


    @SuppressWarnings("unused")
    public void btn_list_click(View arg0) {
        // Shadow and menu are made visible before the slide-in starts so the animation can be
        // seen.
        LinearLayout shadow = (LinearLayout) findViewById(R.id.layout2Shadow);
        shadow.setVisibility(View.VISIBLE);
        FrameLayout menu = (FrameLayout) findViewById(R.id.menuLayout2);
        menu.setVisibility(View.VISIBLE);
        Animation left_slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        menu.startAnimation(left_slideIn); // load animations
    }


    public void closeMenu() {
        final FrameLayout menu = (FrameLayout) findViewById(R.id.menuLayout2);
        // Returns early if the menu is missing or already hidden, so repeated calls do not replay
        // the slide-out.
        if (menu == null || menu.getVisibility() != View.VISIBLE) {
            return;
        }
        final Animation left_slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

        left_slideOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the animation to end; hiding at once would cut the slide-out
                // short.
                menu.setVisibility(View.GONE);
                LinearLayout shadow = (LinearLayout) findViewById(R.id.layout2Shadow);
                shadow.setVisibility(View.GONE);
            }
        });

        menu.startAnimation(left_slideOut);

    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to the SimpleFacebook instance for this
        // activity.
        SimpleFacebook.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }
}
