// Stand-in for the session-recording SDK's SessionController (missing from the tree copy): starts and ends the session of the running app.
package com.uxcam;

import android.app.Activity;
import android.content.Context;

import com.uxcam.data.RecordingState;
import com.uxcam.lifecycle.ActivityData;
import com.uxcam.util.Logger;
import com.uxcam.util.RecordingSession;
import com.uxcam.video.screen.ScreenCapture;

public class SessionController {

    private static final String TAG = "SessionController";
    private static SessionController instance;

    private RecordingSession recordingSession;

    public static synchronized SessionController getInstance() {
        if (instance == null) {
            instance = new SessionController();
        }
        return instance;
    }

    public RecordingSession getRecordingSession() {
        return recordingSession;
    }

    public synchronized void startServices(Context context) {
        if (RecordingState.servicesRunning && recordingSession != null) {
            return;
        }
        SessionTimer.getInstance();
        recordingSession = new RecordingSession();
        RecordingState.servicesRunning = true;
        Logger.log(TAG, "session started");
    }

    public synchronized void stopServices(Context context) {
        RecordingState.servicesRunning = false;
        recordingSession = null;
        ScreenCapture.secureViews.clear();
        Logger.log(TAG, "session services stopped");
    }

    public static void prepareActivity(Activity activity) {
        if (!ScreenCapture.activities.contains(activity)) {
            ScreenCapture.activities.add(activity);
        }
    }

    public static void trackActivityStart(Activity activity) {
        new ActivityData(activity).onStart();
    }

    public static void activityPaused() {
        Logger.log(TAG, "activity paused");
    }

    public static void appWentBackground() {
        ActivityData.stopSession();
    }
}
