/*
 * Gives a view a rounded-rectangle outline, used for shadows and clipping, with a fixed corner
 * radius and alpha. The outline overhangs the view's left, top and right edges by dp amounts; it
 * needs API 21.
 */
package devTools;

import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewOutlineProvider;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CustomOutlineProvider extends ViewOutlineProvider {
    private int roundCorner;
    private float transparent;
    private int left;
    private int top;
    private int right;

    public CustomOutlineProvider(int roundCorner, float transparent, int left, int top, int right) {
        this.roundCorner = roundCorner;
        this.transparent = transparent;
        this.left = left;
        this.top = top;
        this.right = right;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int l, t, r, b;
        // Left and top are negated so the outline starts outside the view; a left of 4 dp reaches
        // 4 dp past the left edge. The bottom stays at the view's height, and roundCorner is
        // passed in pixels unconverted.
        l = appHelpers.convertDpToPx(left) * -1;
        t = appHelpers.convertDpToPx(top) * -1;
        r = view.getWidth() + appHelpers.convertDpToPx(right);
        b = view.getHeight();
        outline.setRoundRect(l, t, r, b, roundCorner);
        outline.setAlpha(transparent);
    }
}
