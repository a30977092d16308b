// Stand-in for MPAndroidChart's ViewPortHandler (the library is not served here): the area of the
// view the chart is drawn in, handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    /**
     * Stays empty here; in the library the chart sets it.
     */
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
