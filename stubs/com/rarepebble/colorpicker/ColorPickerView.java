// Stand-in for rarepebble's ColorPickerView (not served by a registry): a saturation/value square over a hue strip, picked by touch.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The library's picker has a hue-saturation wheel, value and alpha sliders and a hex field; this
 * stub shows only a saturation/value square, a hue strip and a swatch. Alpha is kept from setColor
 * but can't be picked, and no observer is told of changes.
 */
public class ColorPickerView extends View {

    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final float[] hsv = {0f, 0f, 1f};
    private int alpha = 0xFF;
    private final Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;
    private final float stripHeight;
    private boolean draggingHue;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        gap = 8 * density;
        stripHeight = 28 * density;
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    private float squareBottom() {
        return getHeight() - getPaddingBottom() - 2 * stripHeight - 2 * gap;
    }

    private float hueTop() {
        return squareBottom() + gap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (240 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        int height = resolveSize((int) (width + 2 * stripHeight + 2 * gap), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = squareBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        int pureHue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader saturation = new LinearGradient(left, top, right, top, Color.WHITE, pureHue, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(left, top, left, bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        squarePaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(left, top, right, bottom, squarePaint);
        canvas.drawCircle(left + hsv[1] * (right - left), top + (1f - hsv[2]) * (bottom - top), gap, markPaint);

        float hueTop = hueTop();
        huePaint.setShader(new LinearGradient(left, 0, right, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, hueTop, right, hueTop + stripHeight, huePaint);
        float hueX = left + hsv[0] / 360f * (right - left);
        canvas.drawRect(hueX - 2, hueTop, hueX + 2, hueTop + stripHeight, markPaint);

        swatchPaint.setColor(getColor());
        canvas.drawRect(left, hueTop + stripHeight + gap, right, hueTop + 2 * stripHeight + gap, swatchPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = squareBottom();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            draggingHue = event.getY() > bottom;
        }
        float x = clamp((event.getX() - left) / (right - left));
        if (draggingHue) {
            hsv[0] = Math.min(359.99f, x * 360f);
        } else {
            hsv[1] = x;
            hsv[2] = 1f - clamp((event.getY() - top) / (bottom - top));
        }
        getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP);
        invalidate();
        return true;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
