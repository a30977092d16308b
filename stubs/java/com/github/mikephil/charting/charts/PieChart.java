// Stand-in for MPAndroidChart's PieChart (the library is not served here). It draws the slices of
// its PieData as canvas arcs from the top, clockwise, each a share of the sum of the values, in
// the data set's colours, with the gaps, hole, value texts, entry labels and legend row it is told
// to draw; animateY grows the slices from nothing. Touch, highlighting and rotation are not
// rebuilt.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class PieChart extends ViewGroup {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private boolean touchEnabled = true;
    private boolean drawEntryLabels = true;
    private boolean drawHole = true;
    private boolean usePercentValues = false;
    private float phaseY = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Stored but never read here; in MPAndroidChart it turns the chart's touch gestures on or off.
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    /** Value texts show each slice's percentage of the sum of all slices. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Grows the slices from 0 to their full angles over the given time. */
    public void animateY(int durationMillis, Easing.EasingOption option) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(option);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, where MPAndroidChart writes its no-data text
        // instead.
        if (data == null || data.getDataSet() == null) return;
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float sum = 0f;
        for (PieEntry entry : entries) sum += Math.abs(entry.getValue());
        if (sum <= 0f) return;

        float density = getResources().getDisplayMetrics().density;
        float legendHeight = legend.isEnabled() ? 24f * density : 0f;
        RectF content = viewPortHandler.getContentRect();
        content.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - legendHeight);
        float radius = Math.min(content.width(), content.height()) / 2f;
        if (radius <= 0f) return;
        float cx = content.centerX();
        float cy = content.centerY();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float[] sweeps = new float[entries.size()];
        float angle = 270f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            sweeps[i] = Math.abs(entries.get(i).getValue()) / sum * 360f * phaseY;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweeps[i], true, paint);
            angle += sweeps[i];
        }
        // Gaps are white lines drawn over the slice edges; MPAndroidChart leaves real gaps between
        // the slices.
        if (set.getSliceSpace() > 0f) {
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(set.getSliceSpace() * density);
            angle = 270f;
            for (float sweep : sweeps) {
                double rad = Math.toRadians(angle);
                canvas.drawLine(cx, cy, cx + radius * (float) Math.cos(rad), cy + radius * (float) Math.sin(rad), paint);
                angle += sweep;
            }
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            // The hole is fixed at half the radius; MPAndroidChart has the same default, but
            // setHoleRadius changes it and it also draws a translucent circle around the hole.
            canvas.drawCircle(cx, cy, radius * 0.5f, paint);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        float textRadius = drawHole ? radius * 0.75f : radius * 0.6f;
        angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            double rad = Math.toRadians(angle + sweeps[i] / 2f);
            float x = cx + textRadius * (float) Math.cos(rad);
            float y = cy + textRadius * (float) Math.sin(rad);
            angle += sweeps[i];
            if (data.isDrawValuesEnabled()) {
                float value = usePercentValues ? Math.abs(entry.getValue()) / sum * 100f : entry.getValue();
                String text = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(value, entry, 0, viewPortHandler)
                        : String.valueOf(value);
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(data.getValueTextSize() * density);
                canvas.drawText(text, x, y, paint);
            }
            if (drawEntryLabels && entry.getLabel() != null) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(13f * density);
                canvas.drawText(entry.getLabel(), x, y + paint.getTextSize(), paint);
            }
        }

        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(12f * density);
            float x = getPaddingLeft();
            float y = getHeight() - getPaddingBottom() - legendHeight / 2f;
            float box = 10f * density;
            for (int i = 0; i < entries.size(); i++) {
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y - box / 2f, x + box, y + box / 2f, paint);
                x += box + 4f * density;
                String label = entries.get(i).getLabel() != null ? entries.get(i).getLabel() : "";
                paint.setColor(Color.BLACK);
                canvas.drawText(label, x, y + paint.getTextSize() / 3f, paint);
                x += paint.measureText(label) + 10f * density;
            }
        }
    }
}
