/*
 * Runs business template 3 with the same load flow as template 2. A worker thread runs
 * fillBizData, saves the language, fetches push details when needed and posts the result code to
 * mainHandler. The handler closes progress and then shows an error and finishes, fills the screen,
 * or changes layout. The menu lives in the base class's mSlideHolder, whose open and close events
 * show or hide a shadow overlay.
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
import android.widget.LinearLayout;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class Layout3 extends extendLayouts {
    /**
     * Bound to the main thread's Looper at construction, so every screen update from the handler
     * happens on the UI thread.
     */
    private final mainHandler handler = new mainHandler(this);

    /**
     * The weak reference means messages arriving after the activity is collected do nothing.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Layout3> myClassWeakReference;

        public mainHandler(Layout3 mainActivityWeakReference) {
            this.myClassWeakReference = new WeakReference<>(mainActivityWeakReference);
        }

        @Override
        public void handleMessage(Message msg) {
            Layout3 myClass = this.myClassWeakReference.get();

            if (myClass != null) {
                myClass.closePB();

                // Codes are tested one by one; 0, 1 and 2 each trigger one action, and other
                // values only close the progress indicator.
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
        super.fillMainBundle("3");
        setContentView(R.layout.biz_template3);
        // biz_id must parse as an integer before the worker thread starts.
        super.saveDataLocal(Integer.parseInt(biz_id));

        new Thread(new Runnable() {
            @Override
            public void run() {
                int msg = fillBizData();
                appHelpers.setSession("lastBizLang", BizInfo.BizProperty.get_biz_lang_code(), Layout3.this);
            	if (Layout3.this.frompush != null) {
                    // Push details are fetched only for frompush "1" with push_type other than
                    // "-1" and "10", and always before the result message is sent.
                    if (Layout3.this.frompush.equals("1") && !Layout3.this.push_type.equals("-1") && !Layout3.this.push_type.equals("10")) {
                    		Layout3.this.getPush();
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
        executeFillScreen(new TabBarButtons3(), R.id.menuLayout3);
        showBackToAdmin();
        showValidationForm();

        // The listener is attached only when the data loaded with code 1, so before then opening
        // the slider does not toggle the shadow.
        mSlideHolder.setOnSlideListener(opened -> {
            if (opened) {
                LinearLayout shadow = (LinearLayout) findViewById(R.id.layout3Shadow);
                shadow.setVisibility(View.VISIBLE);
            } else {
                LinearLayout shadow = (LinearLayout) findViewById(R.id.layout3Shadow);
                shadow.setVisibility(View.GONE);
            }
        });

    }


    @SuppressWarnings("unused")
    public void btn_list_click(View arg0) {
        // Toggling opens a closed slider and closes an open one; the shadow then follows through
        // the slide listener.
        mSlideHolder.toggle();
    }


    public void closeMenu() {
        // Closing through the slider also fires the listener, which hides the shadow.
        mSlideHolder.close();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SimpleFacebook.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }
}
