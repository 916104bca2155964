// Stand-in for the session-recording SDK's Logger (missing from the tree copy): its debug log.
package com.uxcam.util;

import android.util.Log;

public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logException(String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
