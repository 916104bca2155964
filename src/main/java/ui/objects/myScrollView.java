/*
 * Extends ScrollView so that a fling reports when it stops. fling() raises a flag, and
 * onScrollChanged tests each later scroll step against it. The first step that passes notifies the
 * OnEndScrollListener and lowers the flag, so one fling gives at most one call.
 */
package ui.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroller that calls its listener once when a fling settles.
 */
public class myScrollView extends ScrollView {
    private OnEndScrollListener mOnEndScrollListener;
    /**
     * Only fling() raises this flag. Drags and programmatic scrolls leave it false, so they never
     * reach the listener.
     */
    private boolean mIsFling;

    public myScrollView(Context context) {
        this(context, null);
    }

    public myScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public myScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        mIsFling = true;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        // The fling has settled when a step moves under 2 px or y reaches the top or the end of
        // the content.
        if (mIsFling && (Math.abs(y - oldY) < 2 || y == 0 || (getChildCount() > 0 && y + getHeight() >= getChildAt(0).getBottom()))) {
            if (mOnEndScrollListener != null) {
                mOnEndScrollListener.onEndScroll();
            }
            // The flag is cleared even when no listener is set. For example, with a 1000 px child
            // in a 400 px view, a step to y 600 gives 600 + 400 >= 1000 and ends the fling.
            mIsFling = false;
        }
    }

    public void setOnEndScrollListener(OnEndScrollListener onEndScrollListener) {
        this.mOnEndScrollListener = onEndScrollListener;
    }

    public interface OnEndScrollListener {
        void onEndScroll();
    }

}
