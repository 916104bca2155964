/*
 * Opens a dialog for rating one business, with the score it finds in the local tbl_rating table
 * already filled in. When OK is pressed and the device is online, a worker thread sends the score
 * with appApi.set_rate, then writes it to tbl_rating. The worker thread then tells mainHandler to
 * dismiss the dialog. The dialog, the database helper and the rating bar are fields set by
 * openRatingWindow and read later by the worker thread and the handler, so that method must run
 * first. The handler keeps only a weak reference, so a pending message does not keep the Rating
 * alive.
 */
package com.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;

import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;

import ui.objects.RoundedImageView;

public class Rating {

    private Activity activity;
    /**
     * These are replaced on every openRatingWindow call, so the worker thread and the handler
     * always act on the dialog opened most recently.
     */
    private dbUtils db = null;
    private AlertDialog alert_d = null;
    private RatingBar rate_bar_alert = null;
    private myImageLoader imageLoader;

    /**
     * Written by the worker thread just before it sends message 0, and read by the handler when it
     * shows the error.
     */
    private String apiError;
    private Float response;

    private final mainHandler handler = new mainHandler(this);

    public Rating(Activity l) {
        activity = l;
    }

    public void openRatingWindow(final String rate_biz_id, String icon, final RatingBar rate_bar) {
        db = new dbUtils(activity);
        imageLoader = new myImageLoader(activity);

        String tmpScore = "0";

        // The id is escaped with sqlEscapeString and goes into the query as a quoted literal, so
        // 42 becomes '42'. With no matching row, tmpScore stays "0" and the bar starts empty.
        Cursor cursor = db.dbGetRows(String.format("SELECT * FROM tbl_rating where rate_biz_id=%s", DatabaseUtils.sqlEscapeString(String.valueOf(rate_biz_id))));
        if(cursor.getCount() > 0) {
            tmpScore = cursor.getString(cursor.getColumnIndex("rate_score"));
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.rate_form, null);

        // Both buttons are built with null listeners. The positive one gets its own listener after
        // show, because getButton returns null until the dialog is shown. A listener set on the
        // button itself replaces the default close, so the dialog stays open until message 3.
        alert_d = new AlertDialog.Builder(activity)
                .setPositiveButton(activity.getResources().getString(R.string.menu_label_8), null)
                .setNegativeButton(activity.getResources().getString(R.string.menu_label_60), null)
                .create();

        alert_d.setView(view, 0, 0, 0, 0);
        alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alert_d.show();
        // Clearing these window flags after show lets the views in the dialog take focus and get
        // input from the keyboard.
        alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        //Create references with objects
        RoundedImageView rateIcon = (RoundedImageView) view.findViewById(R.id.rateIcon);

        String strIcon = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), icon), icon);

        rateIcon.setTag(strIcon);
        imageLoader.DisplayLiveImage(strIcon, activity, rateIcon, 80, 80);

        rate_bar_alert = (RatingBar) view.findViewById(R.id.rateRating);

        // A stored score of "3.5" shows as three and a half stars.
        rate_bar_alert.setRating(Float.parseFloat(tmpScore));

        alert_d.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // When offline, only the no_internet toast is shown, and the dialog stays open
                    // for another try.
                    if (!appHelpers.isOnline(activity)) {
                        appHelpers.mess(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id),
                                activity.getResources().getString(R.string.no_internet), "error");
                    } else {
                        // The score is read on the UI thread and stored in a final local before
                        // the worker thread starts.
                        final float userScore = rate_bar_alert.getRating();

                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                String rate = "0";
                                try {
                                    // On an IOException, rate stays "0" and message 0 queues the
                                    // error toast. The thread still writes the local row, sets
                                    // rate_bar to 0 and sends message 3, which dismisses the
                                    // dialog.
                                    rate = appApi.set_rate(rate_biz_id, userScore, activity);
                                } catch (IOException e) {
                                    apiError= activity.getResources().getString(R.string.comunication_error);
                                    handler.sendEmptyMessage(0);
                                }
                                //Save rating in the DB
                                db.dbExecuteSQL(String.format("REPLACE INTO tbl_rating (rate_biz_id, rate_score) VALUES (%s, %s)", DatabaseUtils.sqlEscapeString(String.valueOf(rate_biz_id)), userScore));
                                // The caller may pass null for rate_bar. Otherwise the bar gets
                                // the value returned by the server, parsed as a float.
                                if (rate_bar!=null) {
                                    rate_bar.setRating(Float.parseFloat(rate));
                                }
                                handler.sendEmptyMessage(3);
                            }
                        });
                        thread.start();
                    }
                }
            }
        );
    }

    /**
     * Runs on the thread that created it and handles two codes: 0 shows apiError as an error
     * toast, and 3 dismisses the dialog. Other codes fall through to the base Handler.
     */
    private static class mainHandler extends Handler {

        private final WeakReference<Rating> myClassWeakReference;

        public mainHandler(Rating mClass) {
            myClassWeakReference = new WeakReference<Rating>(mClass);
        }

        @Override
        public void handleMessage(Message msg) {
            Rating mClass = myClassWeakReference.get();

            // Once the Rating has been garbage-collected, queued messages are dropped.
            if (mClass != null) {
                if(msg.what == 0) {
                    appHelpers.mess(mClass.activity, (ViewGroup)mClass.activity.findViewById(R.id.custom_toast_layout_id), mClass.apiError, "error");
                }
                if(msg.what == 3) {
                    mClass.alert_d.dismiss();
                }
            }
            super.handleMessage(msg);
        }
    }
}
