// Stand-in for the session-recording SDK's AppUtil (missing from the tree copy): the application context and time helpers.
package com.uxcam.util;

import android.content.Context;

import java.util.Calendar;

public class AppUtil {

    private static Context context;

    /**
     * The running Application, found without a caller's context as the SDK's entry point has none.
     */
    public static synchronized Context getContext() {
        try {
            Context current = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (current != null) {
                context = current;
            }
        } catch (Exception e) {
            Logger.logException("AppUtil", e);
        }
        return context;
    }

    public static void onActivityStart() {
        getContext();
    }

    /**
     * Milliseconds from start to end, 0 when the start is unknown.
     */
    public static long elapsedBetween(Calendar start, Calendar end) {
        if (start == null || end == null) {
            return 0;
        }
        return end.getTimeInMillis() - start.getTimeInMillis();
    }
}
