/*
 * Static wrapper over android.util.Log that forwards a message only when logging is enabled and,
 * for debug and error calls, only when the level is high enough. setLogLevel maps four level names
 * to levels 1 to 4 ignoring case, and getCurrentLogLevel maps the number back to a name. Info and
 * warning calls ignore the level. Each method returns Android's result, or 0 when the message is
 * suppressed; overloads without a tag use TAG.
 */
package com.valravik.android.utils;

/**
 * Log - A class used to log information to LogCat; a logging utility in Android.
 */
public final class Log {

    public static final String TAG = "Pyze Android Agent";
    /**
     * Off by default, so nothing is written until setEnabled(true) is called.
     */
    private static boolean sEnabled = false;
    /**
     * Starts at 1, so debug and error calls stay silent even after enabling until the level is
     * raised.
     */
    private static int sLogLevel = 1;

    /**
     * The constructor. Prevents instantiation.
     */
    private Log() {
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * An unmatched name, null included, matches no branch and leaves the level unchanged.
     */
    public static void setLogLevel(String logLevel) {
        if("PyzelogLevelMinimal".equalsIgnoreCase(logLevel))
            sLogLevel = 1;
        else if("PyzelogLevelErrors".equalsIgnoreCase(logLevel))
            sLogLevel = 2;
        else if("PyzelogLevelWarnings".equalsIgnoreCase(logLevel))
            sLogLevel = 3;
        else if("PyzelogLevelAll".equalsIgnoreCase(logLevel))
            sLogLevel = 4;
    }

    /**
     * Reads the same flag as isEnabled.
     */
    public static boolean isLoggingEnabled() {
        return sEnabled;
    }

    /**
     * Needs level 2 or more, so at the default level 1 this returns 0 without logging.
     */
    public static int d(String msg) {
        if (sEnabled && sLogLevel>= 2)
            return android.util.Log.d(TAG, msg);
        return 0;
    }

    public static int d(String tag, String msg) {
        if (sEnabled && sLogLevel>= 2)
            return android.util.Log.d(tag, msg);
        return 0;
    }

    public static int d(String msg, Throwable tr) {
        if (sEnabled && sLogLevel>= 2)
            return android.util.Log.d(TAG, msg, tr);
        return 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (sEnabled && sLogLevel>= 2)
            return android.util.Log.d(tag, msg, tr);
        return 0;
    }

    /**
     * Info output depends only on the enabled flag, not on the level.
     */
    public static int i(String msg) {
        if (sEnabled)
            return android.util.Log.i(TAG, msg);
        return 0;
    }

    public static int i(String tag, String msg) {
        if (sEnabled)
            return android.util.Log.i(tag, msg);
        return 0;
    }

    public static int i(String msg, Throwable tr) {
        if (sEnabled)
            return android.util.Log.i(TAG, msg, tr);
        return 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (sEnabled)
            return android.util.Log.i(tag, msg, tr);
        return 0;
    }

    /**
     * Warnings, like info, ignore the level.
     */
    public static int w(String msg) {
        if (sEnabled)
            return android.util.Log.w(TAG, msg);
        return 0;
    }

    public static int w(String tag, String msg) {
        if (sEnabled)
            return android.util.Log.w(tag, msg);
        return 0;
    }

    public static int w(String msg, Throwable tr) {
        if (sEnabled)
            return android.util.Log.w(TAG, msg, tr);
        return 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (sEnabled)
            return android.util.Log.w(tag, msg, tr);
        return 0;
    }

    /**
     * Needs level 3 or more; at level 2 debug messages are written but error messages return 0.
     */
    public static int e(String msg) {
        if (sEnabled && sLogLevel>= 3)
            return android.util.Log.e(TAG, msg);
        return 0;
    }

    public static int e(String tag, String msg) {
        if (sEnabled && sLogLevel>= 3)
            return android.util.Log.e(tag, msg);
        return 0;
    }

    public static int e(String msg, Throwable tr) {
        if (sEnabled && sLogLevel>= 3)
            return android.util.Log.e(TAG, msg, tr);
        return 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (sEnabled && sLogLevel>= 3)
            return android.util.Log.e(tag, msg, tr);
        return 0;
    }

    /**
     * Values 1 to 3 map to their names and anything else reports the all-level name; since
     * setLogLevel only stores 1 to 4, each name set round-trips.
     */
    public static String getCurrentLogLevel() {
        if(sLogLevel == 1)
            return "PyzelogLevelMinimal";
        if(sLogLevel == 2)
            return "PyzelogLevelErrors";
        if(sLogLevel == 3)
            return "PyzelogLevelWarnings";
        return "PyzelogLevelAll";
    }
}
