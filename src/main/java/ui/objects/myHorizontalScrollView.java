/*
 * Horizontal scroll view that reports two events to optional listeners: the end of a fling, and
 * the moment the visible area reaches the right edge of the last child. fling sets a flag that
 * onScrollChanged clears once the motion settles. The edge check runs on every scroll step, fling
 * or not.
 */
package ui.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class myHorizontalScrollView extends HorizontalScrollView {
    private OnEndScrollListener mOnEndScrollListener;
    private OnReachEndScrollListener mOnReachEndScrollListener;
    /**
     * Set by fling and cleared in onScrollChanged; plain drags never set it, so they never reach
     * the end-of-fling listener.
     */
    private boolean mIsFling;

    public myHorizontalScrollView(Context context) {
        this(context, null);
    }

    public myHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public myHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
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

        // The fling ends when a step moves under 2 px or x reaches a bound; the flag is then
        // cleared so the listener fires only once per fling.
        if (mIsFling && (Math.abs(x - oldX) < 2 || x >= getMeasuredWidth() || x == 0)) {
            if (mOnEndScrollListener != null) {
                mOnEndScrollListener.onEndScroll();
            }
            mIsFling = false;
        }

        // Needs at least one child. diff is zero when the visible right edge meets the child's
        // right edge. For example, a child spanning 0 to 1500 px in a 500 px view gives 1500 -
        // (500 + 1000 + 0) = 0 at scrollX 1000. Nothing stops a repeat, so the listener fires on
        // each scroll change that lands there.
        View view = getChildAt(getChildCount() - 1);
        int diff = (view.getRight() - (getWidth() + getScrollX() + view.getLeft()));
        if (diff == 0 && mOnReachEndScrollListener != null)
            mOnReachEndScrollListener.onReachEndScroll();

    }

    public OnEndScrollListener getOnEndScrollListener() {
        return mOnEndScrollListener;
    }

    public void setOnEndScrollListener(OnEndScrollListener onEndScrollListener) {
        this.mOnEndScrollListener = onEndScrollListener;
    }

    public OnReachEndScrollListener getOnReachEndScrollListener() {
        return mOnReachEndScrollListener;
    }

    public void setOnReachEndScrollListener(OnReachEndScrollListener onReachEndScrollListener) {
        this.mOnReachEndScrollListener = onReachEndScrollListener;
    }

    public interface OnEndScrollListener {
        void onEndScroll();
    }

    public interface OnReachEndScrollListener {
        void onReachEndScroll();
    }

}
