/*
 * Tracks one touch from ACTION_DOWN and updates the swipe direction on each ACTION_MOVE, while
 * callers read it through getAction() during or after the gesture. Other event types leave the
 * state as it is.
 */
package devTools;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that records which way the finger swiped: a move of more than MIN_DISTANCE px,
 * along the axis it moved most on. Touches are not consumed.
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum Action {
        LR, // left to right
        RL, // right to left
        TB, // top to bottom
        BT, // bottom to top
        None
    }

    private static final int MIN_DISTANCE = 100;
    private float downX, downY;
    private Action mSwipeDetected = Action.None;

    public Action getAction() {
        return mSwipeDetected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Reset on each new touch, so getAction() reports None until this touch moves far
                // enough.
                mSwipeDetected = Action.None;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // Ties go to the horizontal axis, so a move of (150, 150) gives LR. A move of (60,
                // 90) matches neither branch and keeps the result this touch already had.
                if (Math.abs(deltaX) >= Math.abs(deltaY) && Math.abs(deltaX) > MIN_DISTANCE) {
                    mSwipeDetected = deltaX > 0 ? Action.LR : Action.RL;
                } else if (Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) > MIN_DISTANCE) {
                    mSwipeDetected = deltaY > 0 ? Action.TB : Action.BT;
                }
                break;
        }
        return false;
    }
}
