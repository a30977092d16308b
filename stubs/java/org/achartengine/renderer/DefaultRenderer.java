// Stand-in for AChartEngine's DefaultRenderer (the library is not served here): one
// SimpleSeriesRenderer per slice and whether, in which colour and size, the slice values are
// drawn. The zoom, pan and legend switches are kept; the stand-in view has no zoom buttons, no
// panning and no legend, so they change nothing.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    private boolean displayValues = false;
    private int labelsColor = 0xFFAAAAAA;
    private float labelsTextSize = 10f;
    private boolean zoomButtonsVisible = false;
    private boolean showLegend = true;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public void setDisplayValues(boolean display) {
        this.displayValues = display;
    }

    public boolean isDisplayValues() {
        return displayValues;
    }

    public void setLabelsColor(int color) {
        this.labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    /** Text size in pixels. */
    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setZoomButtonsVisible(boolean visible) {
        this.zoomButtonsVisible = visible;
    }

    public void setShowLegend(boolean show) {
        this.showLegend = show;
    }

    public void setPanEnabled(boolean enabled) {
        this.panEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }
}
