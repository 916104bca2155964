// Stand-in for MPAndroidChart's HorizontalBarChart (MPAndroidChart is not served by a registry): draws the bars it is given sideways, x from the bottom up, y from the left.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class HorizontalBarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridBackgroundPaint = new Paint();
    private BarData data;
    private boolean drawBorders;
    private boolean drawGridBackground;
    private boolean touchEnabled = true;
    private RectF viewPortOffsets;
    private float phaseY = 1f;

    public HorizontalBarChart(Context context) {
        this(context, null);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(10 * density);
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new RectF(left, top, right, bottom);
        invalidate();
    }

    /** The bars grow from zero to their values over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseY = (Float) animation.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only View's own touch handling runs here; the library's pinch zoom, drag and tap
        // highlighting are absent.
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // With no offsets set, a fixed 15dp margin is used; the library instead works the offsets
        // out from the axis labels and the legend.
        RectF offsets = viewPortOffsets != null ? viewPortOffsets : new RectF(15 * density, 15 * density, 15 * density, 15 * density);
        RectF content = new RectF(offsets.left, offsets.top, getWidth() - offsets.right, getHeight() - offsets.bottom);
        if (drawGridBackground) {
            canvas.drawRect(content, gridBackgroundPaint);
        }
        if (data == null || data.getDataSets().isEmpty()) {
            canvas.drawText("No chart data available.", getWidth() / 2f - textPaint.measureText("No chart data available.") / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = 0f;
        float maxY = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        // As in the library, the value axis leaves 10% room past the longest bar.
        maxY += (maxY - minY) * 0.1f;
        if (maxY == minY) {
            maxY = minY + 1f;
        }
        float halfBar = data.getBarWidth() / 2f;
        float xFrom = minX - 0.5f;
        float xRange = maxX - minX + 1f;
        float yRange = maxY - minY;

        // Only the value axes' vertical grid lines are drawn, always five; the x axis's grid
        // lines, which the library draws by default, never appear here.
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                for (int i = 0; i <= 4; i++) {
                    float x = content.left + content.width() * i / 4f;
                    canvas.drawLine(x, content.top, x, content.bottom, linePaint);
                }
            }
        }
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float centre = content.bottom - (entry.getX() - xFrom) / xRange * content.height();
                float barHalfHeight = halfBar / xRange * content.height();
                float zero = content.left + (0f - minY) / yRange * content.width();
                float end = content.left + (entry.getY() * phaseY - minY) / yRange * content.width();
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(Math.min(zero, end), centre - barHalfHeight, Math.max(zero, end), centre + barHalfHeight, barPaint);
                if (set.isDrawValuesEnabled()) {
                    // The value is printed with String.valueOf, not through the library's value
                    // formatter.
                    canvas.drawText(String.valueOf(entry.getY()), Math.max(zero, end) + 4 * density, centre + textPaint.getTextSize() / 3f, textPaint);
                }
                if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
                    canvas.drawText(String.valueOf((int) entry.getX()), 0, centre + textPaint.getTextSize() / 3f, textPaint);
                }
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.right, content.top, linePaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
        }
        // Only the minimum and maximum are labelled, and the right axis never gets labels here;
        // the library labels the value axes at computed intervals.
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            canvas.drawText(String.valueOf(minY), content.left, content.top - 2 * density, textPaint);
            canvas.drawText(String.valueOf(maxY), content.right - textPaint.measureText(String.valueOf(maxY)), content.top - 2 * density, textPaint);
        }
        if (drawBorders) {
            canvas.drawRect(content, linePaint);
        }
        if (description.isEnabled() && description.getText() != null) {
            canvas.drawText(description.getText(), getWidth() - offsets.right - textPaint.measureText(description.getText()), getHeight() - 2 * density, textPaint);
        }
        if (legend.isEnabled()) {
            float x = offsets.left;
            for (IBarDataSet set : data.getDataSets()) {
                if (set.getLabel() == null || set.getLabel().isEmpty()) {
                    continue;
                }
                barPaint.setColor(set.getColor(0));
                canvas.drawRect(x, getHeight() - 10 * density, x + 8 * density, getHeight() - 2 * density, barPaint);
                canvas.drawText(set.getLabel(), x + 12 * density, getHeight() - 2 * density, textPaint);
                x += 20 * density + textPaint.measureText(set.getLabel());
            }
        }
    }
}
