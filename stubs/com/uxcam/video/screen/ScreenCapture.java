// Stand-in for the session-recording SDK's ScreenCapture (missing from the tree copy): the shown activities and the views kept out of any capture.
package com.uxcam.video.screen;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScreenCapture {

    public static final List<Activity> activities = new CopyOnWriteArrayList<>();
    public static final List<WeakReference<View>> secureViews = new CopyOnWriteArrayList<>();
}
