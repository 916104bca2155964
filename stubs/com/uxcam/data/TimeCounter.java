// Stand-in for the session-recording SDK's TimeCounter (missing from the tree copy): milliseconds spent on a screen.
package com.uxcam.data;

public class TimeCounter {

    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
