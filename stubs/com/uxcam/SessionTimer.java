// Stand-in for the session-recording SDK's SessionTimer (missing from the tree copy): when the session clock started.
package com.uxcam;

import java.util.Calendar;

public class SessionTimer {

    private static SessionTimer instance;

    private final Calendar startTime = Calendar.getInstance();

    /**
     * The first call starts the clock.
     */
    public static synchronized SessionTimer getInstance() {
        if (instance == null) {
            instance = new SessionTimer();
        }
        return instance;
    }

    public static Calendar getStartTime() {
        return getInstance().startTime;
    }
}
