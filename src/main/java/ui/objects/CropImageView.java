/*
 * Scales and shifts its drawable through the image matrix so it covers the padded box, with the
 * offset fields choosing which part of the overflow is cut. updateMatrix does the work. It runs
 * after each offset change, bitmap change and frame change, and only these three paths recompute
 * the matrix.
 */
package ui.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that fills its whole box with the image (scaled up to cover both sides) and crops
 * what is left over. The offset picks which part stays: 0,0 keeps the top-left corner, 0.5,0.5
 * the centre, 1,1 the bottom-right corner.
 */
public class CropImageView extends ImageView {
    private float offsetX = 0.5f;
    private float offsetY = 0.5f;

    public CropImageView(Context context) {
        super(context);
        // Each constructor selects MATRIX, since the image matrix set in updateMatrix is ignored
        // under other scale types.
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setOffset(float offsetX, float offsetY) {
        // Offsets are clamped to 0..1 so the shifted image never leaves a gap at an edge.
        this.offsetX = Math.max(0f, Math.min(1f, offsetX));
        this.offsetY = Math.max(0f, Math.min(1f, offsetY));
        updateMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // setFrame runs during layout with the new size, so this is where the matrix is first
        // built once the view has a size.
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the box is 0 or negative and nothing is set; the next setFrame call fills
        // it in.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        // The larger ratio makes the image cover the view on both sides.
        float scale = Math.max((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        // Example: a 100 x 100 image in a 400 x 200 box scales by 4 to 400 x 400. With offsetY
        // 0.5, dy is (200 - 400) x 0.5 = -100, cutting 100 px from top and bottom.
        float dx = (viewWidth - drawableWidth * scale) * offsetX;
        float dy = (viewHeight - drawableHeight * scale) * offsetY;

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        setImageMatrix(matrix);
    }
}
