/*
 * Tracks one activity's lifecycle and touches for a session recorder. Construction installs a
 * CrashHandler as the default uncaught exception handler, wrapping whichever handler was there,
 * unless a CrashHandler is already installed. onStart starts services through SessionController,
 * walks the window's views to register password fields with ScreenCapture, and increments a static
 * activityCount shared by every instance. onStop decrements it, and when that leaves zero it stops
 * the recording session at once, then stops services on a new thread after two seconds if the
 * count is still zero. dispatchTouchEvent lazily builds gesture and scale detectors that feed
 * GestureTracker's listener.
 */
package com.uxcam.lifecycle;

import android.app.Activity;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uxcam.SessionController;
import com.uxcam.SessionTimer;
import com.uxcam.UXCam;
import com.uxcam.crash.CrashHandler;
import com.uxcam.data.RecordingState;
import com.uxcam.data.TimeCounter;
import com.uxcam.gesture.GestureTracker;
import com.uxcam.util.AppUtil;
import com.uxcam.util.Logger;
import com.uxcam.util.RecordingSession;
import com.uxcam.video.screen.ScreenCapture;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ActivityData {

    private static final String TAG = "c";

    /**
     * Set by the constructor and cleared by releaseActivity; once it is null, onStart skips
     * service start and the view scan.
     */
    Activity activity;

    /**
     * Created on the first touch after GestureTracker has a listener; until then touch events
     * reach no detector.
     */
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    public ActivityData(Activity aActivity) {
        activity = aActivity;

        // Read before replacement so the new CrashHandler can hand crashes on to the previous
        // handler.
        Thread.UncaughtExceptionHandler originalHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        // One ActivityData is built per activity, so this check stops each construction from
        // wrapping a CrashHandler inside another.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(originalHandler));
        }
    }

    // check the input type of the all editexts in the activity and store the ones that need to be secured
    private void collectSecureFields(ViewGroup rootView) {
        // Recurses depth-first into every nested ViewGroup and tests only the non-group children.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectSecureFields((ViewGroup) child);
            }else {
                if(child != null && child instanceof TextView){
                    int iType = ((TextView) child).getInputType();
                    // Keeps only the class and variation bits and drops flag bits, so a field
                    // typed as text class, password variation and no-suggestions flag still
                    // reduces to text class plus password variation and matches below.
                    int variation = iType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
                    // Password input types are collected as secure. They are held by weak
                    // reference so captured views can still be garbage collected.
                    if ((iType == 128 || iType == 129)
                            || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                            || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                            || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
                        ScreenCapture.secureViews.add(new WeakReference<>(child));
                    }
                }

            }
        }
    }

    /**
     * Stops the current recording session if one exists, then the services; it needs no instance.
     */
    public static void stopSession() {
        RecordingSession recordingSession = SessionController.getInstance().getRecordingSession();
        if (recordingSession != null) {
            recordingSession.stop();
        }
        stopServices();
    }

    private static void stopServices() {
        try {
            // Cleared before the controller call, so the flag reads false even when stopping
            // services throws.
            RecordingState.servicesRunning = false;

            SessionController controller = SessionController.getInstance();
            controller.stopServices(AppUtil.getContext());
            Logger.log(TAG, "Stopping all uxcam services");
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Started minus stopped activities across all instances; the delayed thread in onStop reads it
     * two seconds later.
     */
    public static int activityCount;

    // This is the main on start method for activity
    public final void onStart() {
        AppUtil.onActivityStart();

        try {
            if (activity != null) {
                SessionController.getInstance().startServices(AppUtil.getContext());
                // getRootView climbs from the content view to the topmost view of the window, so
                // views outside the content frame are scanned too.
                ViewGroup vgRoot = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
                collectSecureFields(vgRoot);
                SessionController.getInstance();
                SessionController.prepareActivity(activity);
            }
        } catch (Exception e) {
        }
        // Outside the try, so the count rises even when service start or the scan throws.
        activityCount++;
        new StringBuilder("ctest onstart called for activity ").append(getClass().getName());
    }

    public final void dispatchTouchEvent(MotionEvent event) {

        // On the call that creates the detector the same event is also passed in, so the first
        // touch is not dropped.
        if (gestureDetector == null) {
            if (GestureTracker.getInstance().getGestureListener() != null) {
                GestureDetector gDetector = new GestureDetector(AppUtil.getContext(), GestureTracker.getInstance().getGestureListener());
                // The tracker's one listener serves as both the gesture and the double-tap
                // listener.
                gDetector.setOnDoubleTapListener(GestureTracker.getInstance().getGestureListener());
                gestureDetector = gDetector;
                gestureDetector.onTouchEvent(event);
            }
        } else {
            gestureDetector.onTouchEvent(event);
        }

        if (scaleGestureDetector != null) {
            try {
                scaleGestureDetector.onTouchEvent(event);
            } catch (Exception e) {
                Logger.logException("UXCamActivityData -> dispatchTouchEvent", e);
            }
        } else {
            if (GestureTracker.getInstance().getGestureListener() != null) {
                ScaleGestureDetector sgDetector = new ScaleGestureDetector(AppUtil.getContext(), GestureTracker.getInstance().getGestureListener());
                scaleGestureDetector = sgDetector;
                sgDetector.onTouchEvent(event);
            }
        }
    }

    /**
     * After clearing the activity, the screen's time counter becomes the elapsed time since
     * session start minus its current value; with 10 elapsed and a counter of 4, it becomes 6.
     */
    public final void releaseActivity() {
        activity = null;
        if (GestureTracker.getInstance().getGestureListener() != null) {
            TimeCounter counter = GestureTracker.getInstance().getScreenData().getTimeCounter();
            SessionTimer.getInstance();
            counter.setTime(AppUtil.elapsedBetween(SessionTimer.getStartTime(), Calendar.getInstance()) - counter.getTime());
        }
    }

    // This is the master onstop method for activities
    public final void onStop() {

        releaseActivity();
        // A zero count here means no matching onStart ran; the integration error is logged and the
        // app is stopped and its data uploaded, and the decrement below still runs, taking the
        // count to -1.
        if (activityCount == 0) {
            Log.i("UXCam", "UXCam 2.5.7 : Error in integration, see integration docs for instruction.");
            Logger.log("UXCamActivityData -> onStopTaskForLollipop", "activity count is 0. Integration error");
            UXCam.stopApplicationAndUploadData();
        }
        activityCount--;

        new StringBuilder("ctest onstop called for activity ").append(getClass().getName());
        final Runnable runnable2 = new Runnable() {
            @Override
            public void run() {
                try {

                    // The wait lets another activity start during a transition; services stop only
                    // if the count is still zero afterwards.
                    Thread.sleep(2000);
                    if (activityCount == 0) {
                        Logger.log(TAG, "ACtivity count is 0");
                        stopServices();
                    }

                } catch (InterruptedException e) {
                    Logger.logException(TAG, e);
                }
            }
        };
        // Recording stops immediately here, while service shutdown waits for the delayed check.
        if (activityCount == 0) {
            RecordingSession recordingSession = SessionController.getInstance().getRecordingSession();
            if (recordingSession != null) {
                recordingSession.stop();
            }
            new Thread(runnable2).start();
        }
    }

}
