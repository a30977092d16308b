// Stand-in for AChartEngine's ChartFactory (the library is not served here). getPieChartView
// returns a view that draws the series as canvas arcs from 3 o'clock, clockwise, each value a
// share of the sum of all values, in the colour of its series renderer (renderer i for value i,
// used in turn), and, when the renderer displays values, each value in its renderer's format.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class ChartFactory {

    /**
     * Nothing is checked, while AChartEngine throws IllegalArgumentException when the item and
     * renderer counts differ; here renderers are reused in turn.
     */
    public static View getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        return new PieView(context, dataset, renderer);
    }

    private static class PieView extends View {
        private final CategorySeries dataset;
        private final DefaultRenderer renderer;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        PieView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
            super(context);
            this.dataset = dataset;
            this.renderer = renderer;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = dataset.getItemCount();
            double sum = 0;
            for (int i = 0; i < count; i++) sum += Math.abs(dataset.getValue(i));
            if (sum <= 0 || renderer.getSeriesRendererCount() == 0) return;

            float radius = Math.min(getWidth(), getHeight()) * 0.35f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(renderer.getLabelsTextSize());
            float angle = 0f;
            // No category names are drawn, unlike AChartEngine's pie chart, which labels each
            // slice by default.
            for (int i = 0; i < count; i++) {
                SimpleSeriesRenderer slice = renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount());
                double value = dataset.getValue(i);
                float sweep = (float) (Math.abs(value) / sum * 360);
                paint.setColor(slice.getColor());
                canvas.drawArc(oval, angle, sweep, true, paint);
                if (renderer.isDisplayValues()) {
                    String text = slice.getChartValuesFormat() != null
                            ? slice.getChartValuesFormat().format(value) : String.valueOf(value);
                    double rad = Math.toRadians(angle + sweep / 2f);
                    paint.setColor(renderer.getLabelsColor());
                    canvas.drawText(text, cx + radius * 0.65f * (float) Math.cos(rad),
                            cy + radius * 0.65f * (float) Math.sin(rad), paint);
                }
                angle += sweep;
            }
        }
    }
}
