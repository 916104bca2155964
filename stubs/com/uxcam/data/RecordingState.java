// Stand-in for the session-recording SDK's RecordingState (missing from the tree copy): whether the session services run.
package com.uxcam.data;

public class RecordingState {

    public static boolean servicesRunning;
}
