// Stand-in for the session-recording SDK's RecordingSession (missing from the tree copy): one session, timed but not filmed.
package com.uxcam.util;

import java.util.Calendar;

public class RecordingSession {

    private final Calendar start = Calendar.getInstance();
    private boolean stopped;

    public synchronized void stop() {
        if (!stopped) {
            stopped = true;
            Logger.log("RecordingSession", "session stopped after " + AppUtil.elapsedBetween(start, Calendar.getInstance()) + " ms");
        }
    }
}
