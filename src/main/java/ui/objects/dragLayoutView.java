/*
 * Runs a long-press drag of rows inside a vertical LinearLayout. A long press on a registered
 * handle calls startDrag. It records the finger and scroll positions, restyles the row, shows the
 * trash views and stops parents from intercepting. While a row is lifted, onInterceptTouchEvent
 * claims the gesture and onTouchEvent moves the row by translation, swaps it with the draggable
 * neighbours it passes, and drives autoScroll; up or cancel ends in stopDrag. onLayout and
 * getChildDrawingOrder keep the lifted row under the finger and on top. draggedView is the state
 * all of them check: null means no drag.
 */
package ui.objects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talnonor.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Vertical list whose rows the user reorders by dragging: a long press on a row's handle lifts
 * the row, it follows the finger and swaps places with the draggable rows it passes. Dropping it
 * on the trash (deleteRound of the same screen) removes it. The enclosing scroll view scrolls when
 * the finger nears its top or bottom edge. Rows not added through addDragViewLongClick stay put.
 */
public class dragLayoutView extends LinearLayout {
    // Theme colours (as "#rrggbb") of the lifted row: its fill and its outline.
    public String backgroundColor;
    /**
     * Either colour may be null or malformed; parseColor then falls back to a white fill and a
     * light grey outline.
     */
    public String asetColor;

    /**
     * Share of the scroll view's height at each edge that starts auto-scrolling: in a 1000 px tall
     * view, above 150 px or below 850 px.
     */
    private static final float EDGE_ZONE = 0.15f;
    private static final int SCROLL_STEP_DP = 8;

    /**
     * Only rows in this set are dragged or swapped with; removeView drops rows from it.
     */
    private final Set<View> draggableViews = new HashSet<>();
    /**
     * trashVisibility holds, at the same index as each id here, the visibility that view had
     * before a drag showed it.
     */
    private final int[] trashIds = {R.id.deleteBack, R.id.deleteRound, R.id.deleteTrash};
    private final int[] trashVisibility = new int[trashIds.length];
    private ScrollView containerScrollView;

    private View draggedView;
    private Drawable draggedBackground;
    private float draggedElevation;
    /**
     * Start values of a drag: the row's top in the layout, the finger's screen Y and the
     * container's scroll offset. updateTranslation measures everything against them.
     */
    private int draggedStartTop;
    private float lastRawX, lastRawY;
    private float downRawY;
    private int downScrollY;
    /**
     * True while a scroll step's follow-up is posted, so move events can't start a second chain.
     */
    private boolean autoScrolling;

    public dragLayoutView(Context context) {
        this(context, null);
    }

    public dragLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Needed for getChildDrawingOrder to be called at all.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setContainerScrollView(ScrollView scrollView) {
        this.containerScrollView = scrollView;
    }

    public void addDragViewLongClick(View child, View dragHandle) {
        addDragViewLongClick(child, dragHandle, -1);
    }

    /**
     * Adds the row at index (-1 appends) and makes a long press on its handle lift it. A tap on the
     * handle still counts as a tap on the row.
     */
    public void addDragViewLongClick(final View child, View dragHandle, int index) {
        if (child.getParent() == null) {
            // A row that already has a parent is not added again, so existing children of this
            // list can be registered in place.
            addView(child, index);
        }
        draggableViews.add(child);
        View handle = dragHandle != null ? dragHandle : child;
        handle.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startDrag(child);
                return true;
            }
        });
        if (handle != child) {
            handle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the handle is forwarded so it acts like a tap on the row.
                    child.performClick();
                }
            });
        }
    }

    @Override
    public void removeView(View view) {
        draggableViews.remove(view);
        super.removeView(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch passes here first, so the last finger position is known when a long press
        // starts a drag.
        lastRawX = ev.getRawX();
        lastRawY = ev.getRawY();
        boolean dragging = draggedView != null;
        if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // The drag can end here because intercept sees the up even if no child claimed it. The
            // row is deleted only if the finger is over the trash.
            stopDrag(isOverTrash());
        } else if (dragging && ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            stopDrag(false);
        }
        // dragging is read before stopDrag, so the event that ends a drag is still consumed. Once
        // this returns true, children get a cancel and the rest of the gesture goes to
        // onTouchEvent.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggedView == null) {
            return super.onTouchEvent(event);
        }
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDraggedView();
                autoScroll();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(isOverTrash());
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A swap moves the lifted row's slot; its offset is worked out again from the new top.
        if (draggedView != null) {
            updateTranslation();
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The lifted row is drawn last, over the rows it passes.
        int draggedIndex = draggedView != null ? indexOfChild(draggedView) : -1;
        if (draggedIndex < 0) {
            // With no lifted row, drawing order matches child order.
            return i;
        }
        if (i == childCount - 1) {
            return draggedIndex;
        }
        // Example: with 4 rows and the lifted row at index 1, the draw order is 0, 2, 3, 1.
        return i >= draggedIndex ? i + 1 : i;
    }

    private void startDrag(View child) {
        // A second long press during a drag, or a row no longer in this list, does nothing.
        if (draggedView != null || indexOfChild(child) < 0) {
            return;
        }
        draggedView = child;
        draggedStartTop = child.getTop();
        // lastRawY was recorded by onInterceptTouchEvent for the touch that led to the long press.
        downRawY = lastRawY;
        downScrollY = containerScrollView != null ? containerScrollView.getScrollY() : 0;
        // Neither this list nor its scroll view may take the gesture while a row is lifted.
        getParent().requestDisallowInterceptTouchEvent(true);

        draggedBackground = child.getBackground();
        GradientDrawable lifted = new GradientDrawable();
        lifted.setColor(parseColor(backgroundColor, Color.WHITE));
        lifted.setStroke(Math.round(2 * getResources().getDisplayMetrics().density), parseColor(asetColor, Color.LTGRAY));
        child.setBackground(lifted);
        // Elevation exists only from Lollipop on; on older versions only the background changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            draggedElevation = child.getElevation();
            child.setElevation(draggedElevation + 8 * getResources().getDisplayMetrics().density);
        }
        showTrash(true);
        invalidate();
    }

    private void moveDraggedView() {
        updateTranslation();
        // Until a swap has been laid out the tops are stale; the next move checks again.
        if (isLayoutRequested()) {
            return;
        }
        int index = indexOfChild(draggedView);
        // Centre of the row where it is drawn: its layout top plus its translation.
        float center = draggedView.getTop() + draggedView.getTranslationY() + draggedView.getHeight() / 2f;

        // A neighbour whose middle the lifted row passes takes the row's old slot.
        View below = index + 1 < getChildCount() ? getChildAt(index + 1) : null;
        View above = index - 1 >= 0 ? getChildAt(index - 1) : null;
        if (below != null && draggableViews.contains(below) && center > below.getTop() + below.getHeight() / 2f) {
            removeViewInLayout(below);
            // The neighbour is put at the lifted row's index, pushing the row one place past it.
            // The InLayout calls skip separate layout requests, and requestLayout then lays the
            // rows out once.
            addViewInLayout(below, index, below.getLayoutParams(), true);
            requestLayout();
        } else if (above != null && draggableViews.contains(above) && center < above.getTop() + above.getHeight() / 2f) {
            removeViewInLayout(above);
            addViewInLayout(above, index, above.getLayoutParams(), true);
            requestLayout();
        }
    }

    private void updateTranslation() {
        // Scrolling the container moves the list under the finger, so the scroll change is added
        // to the finger's travel.
        int scrollDelta = containerScrollView != null ? containerScrollView.getScrollY() - downScrollY : 0;
        float fingerDelta = lastRawY - downRawY + scrollDelta;
        // Example: the row started at top 100 and the finger moved 90 px. After one swap with a 60
        // px row below, its top is 160, so the translation is 90 - 60 = 30.
        draggedView.setTranslationY(fingerDelta - (draggedView.getTop() - draggedStartTop));
    }

    /**
     * Scrolls the container one step while the finger is in its top or bottom edge zone, and goes
     * on each frame until the finger leaves the zone or the row is dropped.
     */
    private void autoScroll() {
        if (containerScrollView == null || autoScrolling || draggedView == null) {
            return;
        }
        int[] location = new int[2];
        containerScrollView.getLocationOnScreen(location);
        int height = containerScrollView.getHeight();
        // Finger position relative to the scroll view's top edge on screen.
        float y = lastRawY - location[1];
        // Example: at density 2 each step scrolls 16 px, one step per frame.
        int step = Math.round(SCROLL_STEP_DP * getResources().getDisplayMetrics().density);
        final int dy;
        if (y < height * EDGE_ZONE && containerScrollView.canScrollVertically(-1)) {
            dy = -step;
        } else if (y > height * (1 - EDGE_ZONE) && containerScrollView.canScrollVertically(1)) {
            dy = step;
        } else {
            return;
        }
        autoScrolling = true;
        containerScrollView.scrollBy(0, dy);
        // Called after scrolling so the row follows the finger, and can swap, while the finger
        // stays still.
        moveDraggedView();
        containerScrollView.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the next call so another step is allowed; the chain
                // ends when autoScroll returns early.
                autoScrolling = false;
                autoScroll();
            }
        });
    }

    private void stopDrag(boolean delete) {
        final View view = draggedView;
        // Cleared first so onLayout, the drawing order and a pending auto-scroll step all treat
        // the drag as over.
        draggedView = null;
        getParent().requestDisallowInterceptTouchEvent(false);
        showTrash(false);

        view.setBackground(draggedBackground);
        draggedBackground = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(draggedElevation);
        }
        if (delete) {
            // A deleted row's translation is reset at once, as it has no slot to animate back to.
            view.setTranslationY(0);
            removeView(view);
        } else {
            // A kept row slides from where it was dropped back into its current slot over 150 ms.
            view.animate().translationY(0).setDuration(150).start();
        }
    }

    private boolean isOverTrash() {
        // The trash is looked up from the root view, so it can sit anywhere in the same window.
        View trash = getRootView().findViewById(R.id.deleteRound);
        if (trash == null || !trash.isShown()) {
            return false;
        }
        Rect bounds = new Rect();
        trash.getGlobalVisibleRect(bounds);
        // The finger's last raw position is tested against the trash's visible rectangle.
        return bounds.contains(Math.round(lastRawX), Math.round(lastRawY));
    }

    /**
     * The trash shows only while a row is lifted; afterwards each of its views gets back the
     * visibility it had.
     */
    private void showTrash(boolean show) {
        View root = getRootView();
        for (int i = 0; i < trashIds.length; i++) {
            View v = root.findViewById(trashIds[i]);
            if (v == null) {
                continue;
            }
            if (show) {
                trashVisibility[i] = v.getVisibility();
                v.setVisibility(VISIBLE);
            } else {
                v.setVisibility(trashVisibility[i]);
            }
        }
    }

    private static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return fallback;
        }
    }
}
