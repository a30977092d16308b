// Stand-in for AChartEngine's SimpleSeriesRenderer (the library is not served here): the colour
// of one pie slice and the format of the value drawn on it.
package org.achartengine.renderer;

import java.text.NumberFormat;

public class SimpleSeriesRenderer {
    private int color = 0xFF0000FF;
    private NumberFormat chartValuesFormat;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setChartValuesFormat(NumberFormat format) {
        this.chartValuesFormat = format;
    }

    public NumberFormat getChartValuesFormat() {
        return chartValuesFormat;
    }
}
