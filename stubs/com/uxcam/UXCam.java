// Stand-in for the session-recording SDK's UXCam entry point (missing from the tree copy): tracks sessions, records and uploads nothing.
package com.uxcam;

import android.app.Application;
import android.content.Context;

import com.uxcam.lifecycle.ActivityData;
import com.uxcam.lifecycle.ActivityLifecycleTracker;
import com.uxcam.util.AppUtil;
import com.uxcam.util.Logger;

public class UXCam {

    private static final String TAG = "UXCam";

    /**
     * Starts following the app's activities; the key is only logged, nothing checks it.
     */
    public static void startWithKey(String appKey) {
        Context context = AppUtil.getContext();
        if (context instanceof Application) {
            ActivityLifecycleTracker.getInstance((Application) context);
            Logger.log(TAG, "session tracking started for key " + appKey);
        } else {
            Logger.log(TAG, "no application context, session tracking not started");
        }
    }

    /**
     * Ends the running session. This build has no recording server, so nothing is uploaded.
     */
    public static void stopApplicationAndUploadData() {
        ActivityData.stopSession();
    }
}
