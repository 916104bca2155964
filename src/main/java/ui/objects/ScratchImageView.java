/*
 * Keeps a full-size ARGB scratch bitmap over the view's own image. onSizeChanged fills it with the
 * cover, touch events erase it along the finger's path with a CLEAR paint, and onDraw paints what
 * remains over the image. When a stroke ends, checkRevealed samples the scratch bitmap for
 * transparent pixels and reports the share; reveal() wipes the bitmap completely. scratchBitmap
 * and scratchCanvas exist only after the first non-zero size, and touch is ignored until then.
 */
package ui.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Scratch card surface: the cover bitmap is drawn over the view's own image, and the customer's
 * finger wipes it away. After each stroke the listener gets the share of the cover cleared so far
 * (0..1); reveal() clears what is left.
 */
public class ScratchImageView extends ImageView {

    public interface IRevealListener {
        /**
         * onRevealed is sent only by reveal(); scratching alone, however far, reports only
         * percentages.
         */
        void onRevealed(ScratchImageView imageView);

        void onRevealPercentChangedListener(ScratchImageView imageView, float percent);
    }

    // Only every SAMPLE_STEP-th pixel in each direction is counted when measuring the cleared share.
    private static final int SAMPLE_STEP = 4;
    private static final float STROKE_WIDTH_DP = 30f;
    /**
     * Minimum movement in pixels on either axis before a move event extends the stroke.
     */
    private static final float TOUCH_TOLERANCE = 4f;

    private final Bitmap coverBitmap;
    /**
     * Holds the cover as it stands now; its transparent pixels are the scratched areas that let
     * the image show through.
     */
    private Bitmap scratchBitmap;
    private Canvas scratchCanvas;
    private final Path erasePath = new Path();
    private final Paint erasePaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private float lastX, lastY;
    private float revealedPercent;
    /**
     * Once true, touch is ignored and a new size leaves the scratch bitmap empty.
     */
    private boolean revealed;
    private IRevealListener revealListener;

    public ScratchImageView(Context context, Bitmap coverBitmap) {
        super(context);
        this.coverBitmap = coverBitmap;

        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);
        erasePaint.setColor(Color.TRANSPARENT);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width is given in dp and turned into pixels here: 30 dp at density 2 is 60
        // px.
        erasePaint.setStrokeWidth(STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        // CLEAR makes every pixel under the stroke fully transparent whatever the paint's colour,
        // and those are the pixels checkRevealed counts.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setRevealListener(IRevealListener listener) {
        this.revealListener = listener;
    }

    /**
     * Clears the whole cover at once and tells the listener the card is revealed.
     */
    public void reveal() {
        if (scratchCanvas != null) {
            // If no size has been set yet there is nothing to clear; the revealed flag still makes
            // the later onSizeChanged leave the bitmap blank.
            scratchCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        revealed = true;
        revealedPercent = 1f;
        invalidate();
        if (revealListener != null) {
            revealListener.onRevealed(this);
        }
    }

    public boolean isRevealed() {
        return revealed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // A new size builds a fresh bitmap, so scratches made before a resize are lost and the
        // cover is drawn again in full.
        scratchBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        scratchCanvas = new Canvas(scratchBitmap);
        if (revealed) {
            return;
        }
        if (coverBitmap != null) {
            // The cover is stretched to the view's size, whatever its own ratio.
            scratchCanvas.drawBitmap(coverBitmap, new Rect(0, 0, coverBitmap.getWidth(), coverBitmap.getHeight()), new Rect(0, 0, w, h), bitmapPaint);
        } else {
            scratchCanvas.drawColor(Color.GRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scratchBitmap != null) {
            canvas.drawBitmap(scratchBitmap, 0, 0, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before a size is set or after the reveal lets the touch go elsewhere.
        if (revealed || scratchCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The parent must not take the gesture as a scroll while the card is scratched.
                getParent().requestDisallowInterceptTouchEvent(true);
                erasePath.reset();
                erasePath.moveTo(x, y);
                lastX = x;
                lastY = y;
                // A single tap clears a dot even if the finger never moves.
                scratchCanvas.drawPoint(x, y, erasePaint);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - lastX) >= TOUCH_TOLERANCE || Math.abs(y - lastY) >= TOUCH_TOLERANCE) {
                    // Each segment bends through the last point and ends midway to the new one,
                    // which smooths the stroke. The whole path is drawn again each time; where
                    // pixels are already cleared, CLEAR leaves them unchanged.
                    erasePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    scratchCanvas.drawPath(erasePath, erasePaint);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The stroke is finished to the last recorded point before the path is dropped.
                erasePath.lineTo(lastX, lastY);
                scratchCanvas.drawPath(erasePath, erasePaint);
                erasePath.reset();
                invalidate();
                checkRevealed();
                break;
            default:
                return false;
        }
        // Returning true, including for down, is what keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    /**
     * Counts the cleared (fully transparent) pixels of the cover on a sampling grid and reports a
     * new share to the listener.
     */
    private void checkRevealed() {
        int width = scratchBitmap.getWidth();
        int height = scratchBitmap.getHeight();
        // One row buffer is reused for every sampled line.
        int[] row = new int[width];
        int total = 0;
        int cleared = 0;
        // Example: a 100 x 100 view is sampled at 25 x 25 = 625 points; 125 cleared ones report
        // 0.2.
        for (int y = 0; y < height; y += SAMPLE_STEP) {
            scratchBitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x += SAMPLE_STEP) {
                total++;
                if (Color.alpha(row[x]) == 0) {
                    cleared++;
                }
            }
        }
        float percent = total == 0 ? 0f : (float) cleared / total;
        // Strokes that clear no new sampled pixels send no update.
        if (percent != revealedPercent) {
            revealedPercent = percent;
            if (revealListener != null) {
                revealListener.onRevealPercentChangedListener(this, percent);
            }
        }
    }
}
