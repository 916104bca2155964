/*
 * Host activity for template 1. It loads the business data on a worker thread, then acts on the
 * result in the handler. The worker's return code becomes the message: 0 shows the error and
 * finishes, 1 adds the tab bar and the admin and validation views, and 2 switches to another
 * layout type. Back presses and activity results also pass through here.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class Layout1 extends extendLayouts {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillMainBundle("1");
        setContentView(R.layout.biz_template1);
        // biz_id must be decimal text here, or parseInt throws NumberFormatException and creation
        // fails.
        saveDataLocal(Integer.parseInt(biz_id));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The return value is sent unchanged as the message code; for any value other than
                // 0, 1 or 2 the handler only closes the progress bar.
                int result = fillBizData(); // fills data
                appHelpers.setSession("lastBizLang", BizInfo.BizProperty.get_biz_lang_code(), Layout1.this);
                // A pending push is handled only when the screen was opened from a push and its
                // type is neither -1 nor 10. This runs before the result is posted, so it finishes
                // before the screen is filled.
                if (frompush != null && frompush.equals("1") && !push_type.equals("-1") && !push_type.equals("10")) {
                    getPush();
                }
                handler.sendEmptyMessage(result);
            }
        }).start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs globalGoBack(true), and the event still goes on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) // go back
        {
            globalGoBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("CommitTransaction")
    private void fillScreen() {
        executeFillScreen(new TabBarButtons1(), R.id.menuLayout);
        showBackToAdmin();
        showValidationForm();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded so the SimpleFacebook instance receives activity results as well as the base
        // class.
        SimpleFacebook.getInstance(this).onActivityResult(requestCode, resultCode, intent);
    }

    private final mainHandler handler = new mainHandler(this);
    private static class mainHandler extends Handler {
        private final WeakReference<Layout1> myClassWeakReference;

        public mainHandler(Layout1 myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Layout1 myClass = myClassWeakReference.get();
            if (myClass != null) {
                // The progress bar is closed for every message, whatever the result code.
                myClass.closePB();
                if (msg.what == 0) {
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    myClass.finish();
                }
                if (msg.what == 1) {
                    myClass.fillScreen();
                }

                if (msg.what == 2) {
                    myClass.changeLayout(myClass.layoutType);
                }
                super.handleMessage(msg);

            }
        }
    }
}
