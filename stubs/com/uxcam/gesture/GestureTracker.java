// Stand-in for the session-recording SDK's GestureTracker (missing from the tree copy): notes the user's gestures, records none.
package com.uxcam.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.uxcam.data.TimeCounter;
import com.uxcam.util.Logger;

public class GestureTracker {

    private static final String TAG = "GestureTracker";
    private static GestureTracker instance;

    private final GestureListener gestureListener = new GestureListener();
    private final ScreenData screenData = new ScreenData();

    public static synchronized GestureTracker getInstance() {
        if (instance == null) {
            instance = new GestureTracker();
        }
        return instance;
    }

    public GestureListener getGestureListener() {
        return gestureListener;
    }

    public ScreenData getScreenData() {
        return screenData;
    }

    public static class ScreenData {

        private final TimeCounter timeCounter = new TimeCounter();

        public TimeCounter getTimeCounter() {
            return timeCounter;
        }
    }

    /**
     * Logs taps, long presses, flings and pinches; it consumes no event.
     */
    public static class GestureListener extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.log(TAG, "tap at " + e.getX() + "," + e.getY());
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Logger.log(TAG, "double tap at " + e.getX() + "," + e.getY());
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Logger.log(TAG, "long press at " + e.getX() + "," + e.getY());
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Logger.log(TAG, "fling " + velocityX + "," + velocityY);
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Logger.log(TAG, "pinch " + detector.getScaleFactor());
        }
    }
}
