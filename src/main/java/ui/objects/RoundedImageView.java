/*
 * Clips its own drawing to a rounded-rectangle path that is rebuilt whenever the view's size
 * changes.
 */
package ui.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view clipped to a rounded rectangle; the corner radius is a quarter of the shorter side,
 * the same shape RoundedCornersTransform gives icons.
 */
public class RoundedImageView extends ImageView {
    private static final float RADIUS_FACTOR = 0.25f;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 120 x 80 view gets 20 px corners.
        float radius = Math.min(w, h) * RADIUS_FACTOR;
        bounds.set(0, 0, w, h);
        clipPath.reset();
        // The path is built here, not in onDraw, so the shape is computed once per size rather
        // than on every frame.
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only onDraw is clipped, so a background set on the view is drawn before this and keeps
        // square corners. The save and restore keep the clip from reaching anything drawn after
        // this view's content.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
