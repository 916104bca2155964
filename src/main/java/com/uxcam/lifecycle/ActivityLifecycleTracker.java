package com.uxcam.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.uxcam.SessionController;
import com.uxcam.util.Logger;
import com.uxcam.video.screen.ScreenCapture;

@TargetApi(14)
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "com.uxcam.a.a";

    /**
     * Registers the callbacks only when the singleton is first created, so later calls with
     * another Application do not register again. This check is not synchronized.
     */
    public static ActivityLifecycleTracker getInstance(Application application) {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }
    private static ActivityLifecycleTracker instance;

    private boolean hasResumed = false;
    private boolean paused = true;

    /**
     * The Handler binds to the looper of the thread that creates the instance, so the delayed
     * check runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable backgroundCheckTask;

    /**
     * Track activity start events
     * @param activity started activity
     */
    @Override
    public void onActivityStarted(Activity activity) {
        SessionController.trackActivityStart(activity);
    }

    /**
     * Track activity resume events
     * @param activity resumed activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // Each resume cancels any pending background check; moving between activities goes from
        // pause to resume well within the 2000 ms delay.
        hasResumed = true;

        if (backgroundCheckTask != null) {
            handler.removeCallbacks(backgroundCheckTask);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Track  activity paused events
     * @param activity pasued activity
     */
    @Override
    public void onActivityPaused(Activity activity) {
        SessionController.activityPaused();

        paused = true;

        // Only one background check is pending at a time; each pause replaces the previous one.
        if (backgroundCheckTask != null) {
            handler.removeCallbacks(backgroundCheckTask);
        }
        handler.postDelayed(backgroundCheckTask = new Runnable() {
            @Override
            public void run() {
                // Background is reported only if no resume happened during the 2000 ms delay.
                // Clearing hasResumed keeps it from being reported twice before the next resume.
                if (hasResumed && paused) {
                    hasResumed = false;
                    Logger.log(TAG, "went background");
                    SessionController.appWentBackground();
                }
            }
        }, 2000);
        // note: the above will be triggered only if the paused
        // activity is the last one to be paused
    }

    /**
     *
     * @param activity created activity
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Track activity stopped events
     * @param activity stopped activity
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // Removes the activity from the shared capture list once it is no longer visible.
        ScreenCapture.activities.remove(activity);
    }

    /**
     *
     * @param activity destroyed activity
     */
    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
