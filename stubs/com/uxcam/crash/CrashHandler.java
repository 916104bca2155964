// Stand-in for the session-recording SDK's CrashHandler (missing from the tree copy): notes a crash, then hands it on.
package com.uxcam.crash;

import com.uxcam.util.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler original;

    public CrashHandler(Thread.UncaughtExceptionHandler original) {
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.log("CrashHandler", "uncaught exception in thread " + thread.getName() + ": " + throwable);
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
