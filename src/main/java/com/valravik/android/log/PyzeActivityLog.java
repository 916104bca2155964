package com.valravik.android.log;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.valravik.android.PyzeManager;
import com.valravik.android.utils.Log;

/**
 * Tracks activity resume and pause transitions and reports them to the Pyze manager.
 */
public class PyzeActivityLog implements Application.ActivityLifecycleCallbacks
{
    /**
     * Shared across all instances, so the most recently constructed callback object decides
     * whether transitions reach the manager.
     */
    private static Context context;

    public PyzeActivityLog(Context context)
    {
        // Assigning here is what enables reporting; until an instance is constructed with a
        // non-null context, every resume and pause only logs an error.
        PyzeActivityLog.context = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        logState(activity.getLocalClassName(), "onResume");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logState(activity.getLocalClassName(), "onPause");
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    /**
     * Logs an activity state transition and passes it on to the Pyze manager.
     * @param activityName local class name of the activity
     * @param activityState name of the lifecycle state
     */
    private void logState(String activityName, String activityState) {
        Log.d("Pyze Android Agent", "Activity: " + activityName + " State: " + activityState);
        // Without a context the transition is dropped rather than queued, so events before
        // initialization are lost.
        if (context != null)
            PyzeManager.logStateTransition(activityName, activityState, context);
        else {
            String msg = "You must call Pyze.initialize() function only in the launcher activity of your application.";
            Log.e("Pyze Android Agent", msg);
        }
    }
}
