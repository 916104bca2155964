/*
 * Lays adapter items out in vertical LinearLayout columns that sit side by side in one horizontal
 * row held by the scroll view. Two parallel lists record each position's view and its column.
 * setAdapter registers a DataSetObserver: onChanged runs fill and onInvalidated runs clear, so
 * adapter notifications drive all rebinding. fill rebinds the positions already shown in place and
 * appends new ones to whichever column has the lowest height in columnHeights, the estimate every
 * placement steers by. Layout, scroll and touch callbacks call reportScroll and setScrollState,
 * which turn the scroll view's state into AbsListView scroll-listener calls.
 */
package devTools.sGridView;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling grid of items of different heights: two columns (three in landscape), each new item
 * going to the column that is shortest at that moment. Items keep their column when the adapter
 * changes; added items are appended, fewer items rebuild the grid. The item click and scroll
 * listeners get null as their AdapterView/AbsListView, since this grid is neither.
 */
public class StaggeredGridView extends ScrollView {
    private final LinearLayout columnsLayout;
    private final LinearLayout[] columns;
    /**
     * Running height estimate per column: the sum of the measured heights of the items placed
     * there. fill picks the lowest entry for each new item.
     */
    private final int[] columnHeights;
    /**
     * itemViews and itemColumns are parallel lists: the index is the adapter position, and the
     * values are the view shown and the column it lives in.
     */
    private final List<View> itemViews = new ArrayList<>();
    private final List<Integer> itemColumns = new ArrayList<>();

    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AbsListView.OnScrollListener onScrollListener;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            // The adapter stays registered, so a later onChanged rebuilds the grid from position
            // 0.
            clear();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The column count is fixed when the view is built; a change of orientation takes effect
        // only in a newly created view.
        int columnCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
        columns = new LinearLayout[columnCount];
        columnHeights = new int[columnCount];

        columnsLayout = new LinearLayout(context);
        columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < columnCount; i++) {
            columns[i] = new LinearLayout(context);
            columns[i].setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 splits the row into equal column widths.
            columnsLayout.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(columnsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so its notifications can no longer reach this
        // grid.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            fill();
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.onScrollListener = listener;
        // Called at once so a new listener gets the current first position and counts without
        // waiting for a scroll.
        reportScroll();
    }

    private void clear() {
        for (int i = 0; i < columns.length; i++) {
            columns[i].removeAllViews();
            columnHeights[i] = 0;
        }
        itemViews.clear();
        itemColumns.clear();
    }

    /**
     * Binds the adapter's items: the ones already shown are bound again in place, new ones are
     * placed in the shortest column.
     */
    private void fill() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // A view's column is fixed once placed, so positions can't be dropped one by one; a
        // shrinking adapter means a full rebuild and re-placement.
        if (count < itemViews.size()) {
            clear();
        }
        // After layout the real column heights are known. They replace the estimate only when
        // larger, so a column's estimate never drops below what was laid out.
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getChildCount() > 0 && columns[i].getHeight() > columnHeights[i]) {
                columnHeights[i] = columns[i].getHeight();
            }
        }
        for (int position = 0; position < itemViews.size(); position++) {
            LinearLayout column = columns[itemColumns.get(position)];
            View old = itemViews.get(position);
            // The shown view is passed as convertView. If the adapter returns a different view, it
            // replaces the old one at the same index in the same column.
            View view = adapter.getView(position, old, column);
            if (view != old) {
                int index = column.indexOfChild(old);
                column.removeView(old);
                column.addView(view, index);
                itemViews.set(position, view);
            }
            setClick(view, position);
        }
        // Before the first layout the width is 0, so the screen width is used instead. Example:
        // 1080 px wide, no padding and 2 columns gives 540 px per column.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int columnWidth = Math.max(1, (width - getPaddingLeft() - getPaddingRight()) / columns.length);
        for (int position = itemViews.size(); position < count; position++) {
            int shortest = 0;
            // Strict less-than keeps ties on the lower column: heights 300, 250, 250 put the item
            // in column 1.
            for (int i = 1; i < columns.length; i++) {
                if (columnHeights[i] < columnHeights[shortest]) {
                    shortest = i;
                }
            }
            View view = adapter.getView(position, null, columns[shortest]);
            columns[shortest].addView(view);
            // Measured at the exact column width with unbounded height, so the item's height is
            // known now, before layout, and can be added to the column estimate.
            view.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            columnHeights[shortest] += view.getMeasuredHeight();
            itemViews.add(view);
            itemColumns.add(shortest);
            setClick(view, position);
        }
    }

    private void setClick(View view, final int position) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is captured when the listener is set, and fill sets it again on
                    // every rebind, so it tracks the current position.
                    onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After layout the item tops and bottoms are valid, so the listener gets a fresh report.
        reportScroll();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only touch-scroll on move and idle on up or cancel are set; setScrollState drops
        // repeats.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(null, state);
            }
        }
    }

    /**
     * Tells the scroll listener the first visible position, how many positions from it to the
     * last visible one, and the item count, as a list would.
     */
    private void reportScroll() {
        if (onScrollListener == null || adapter == null) {
            return;
        }
        int top = getScrollY();
        int bottom = top + getHeight();
        int first = -1;
        int last = -1;
        // Tops and bottoms are read relative to each item's column. Items are walked in position
        // order, so first is the lowest visible position and last the highest, whatever their
        // columns.
        for (int position = 0; position < itemViews.size(); position++) {
            View view = itemViews.get(position);
            if (view.getBottom() > top && view.getTop() < bottom) {
                if (first < 0) {
                    first = position;
                }
                last = position;
            }
        }
        // Example: positions 3 to 7 visible give first 3 and a count of 5. With nothing visible,
        // first is reported as 0 with a count of 0.
        int visibleCount = first < 0 ? 0 : last - first + 1;
        onScrollListener.onScroll(null, Math.max(first, 0), visibleCount, adapter.getCount());
    }
}
