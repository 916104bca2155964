package devTools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Grid that calls its listener each time a scroll shows the bottom edge of the last item, so the
 * caller can load the next page.
 */
public class myGridView extends GridView {
    private OnReachEndScrollListener mOnReachEndScrollListener;

    public myGridView(Context context) {
        super(context);
    }

    public myGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public myGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // AbsListView calls this after every scroll step (with dummy values).
        super.onScrollChanged(l, t, oldl, oldt);
        int count = getCount();
        if (mOnReachEndScrollListener == null || count == 0 || getChildCount() == 0) {
            return;
        }
        View last = getChildAt(getChildCount() - 1);
        if (getLastVisiblePosition() == count - 1 && last.getBottom() <= getHeight() - getPaddingBottom()) {
            mOnReachEndScrollListener.onReachEndScroll();
        }
    }

    public void setOnReachEndScrollListener(OnReachEndScrollListener onReachEndScrollListener) {
        this.mOnReachEndScrollListener = onReachEndScrollListener;
    }

    public interface OnReachEndScrollListener {
        void onReachEndScroll();
    }
}
