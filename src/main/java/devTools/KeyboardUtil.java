/*
 * Pads the bottom of a content view by the soft keyboard's height, measured on every global layout
 * of the window's decor view. The static map ties each content view to its one live listener, so
 * repeated enable() calls never stack listeners. disable() detaches that listener and sets the
 * bottom padding back to 0.
 */
package devTools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps a view clear of the soft keyboard in windows where adjustResize does nothing (full
 * screen or translucent status bar): while enabled, the view's bottom padding follows the
 * keyboard's height. One listener is kept per view, so disable() from a new instance removes the
 * one an earlier instance added.
 */
public class KeyboardUtil {
    /**
     * Weak keys let a view that is no longer referenced drop out along with its entry. Every
     * instance shares this map, so an instance can remove a listener for the same view that
     * another instance added.
     */
    private static final Map<View, ViewTreeObserver.OnGlobalLayoutListener> listeners = new WeakHashMap<>();

    private final View decorView;
    private final View contentView;

    public KeyboardUtil(Activity act, View contentView) {
        this.decorView = act.getWindow().getDecorView();
        this.contentView = contentView;
    }

    public void enable() {
        if (contentView == null) {
            return;
        }
        // Drops any listener already registered for this view, so calling enable() twice leaves
        // only one.
        removeListener();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r is the part of the window that the keyboard leaves visible.
                decorView.getWindowVisibleDisplayFrame(r);
                int height = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
                // Keyboard height in px, tested against a fifth of the screen: on a 2000 px
                // screen, a frame ending at 1200 gives 800, which is over the 400 limit, so the
                // view gets 800 px of bottom padding.
                int diff = height - r.bottom;

                // A difference of 0 means no keyboard; a small one is only the navigation bar.
                if (diff > height / 5) {
                    if (contentView.getPaddingBottom() != diff) {
                        contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), diff);
                    }
                } else if (contentView.getPaddingBottom() != 0) {
                    contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), 0);
                }
            }
        };
        // Stored before registering, so removeListener() can find it from any instance made for
        // this view.
        listeners.put(contentView, listener);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void disable() {
        if (contentView == null) {
            return;
        }
        removeListener();
        // Padding the listener set is cleared here too, so the view is back at 0 without waiting
        // for another layout pass.
        if (contentView.getPaddingBottom() != 0) {
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), 0);
        }
    }

    private void removeListener() {
        ViewTreeObserver.OnGlobalLayoutListener old = listeners.remove(contentView);
        if (old != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(old);
        }
    }
}
