// Stand-in for MPAndroidChart's PieData (the library is not served here): the data set a PieChart
// draws, and how the value texts on the slices look.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class PieData {
    private PieDataSet dataSet;
    private int valueTextColor = 0xFF000000;
    private float valueTextSize = 13f;
    private boolean drawValues = true;
    private IValueFormatter valueFormatter;

    public void setDataSet(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * The library's ChartData passes these value-text settings on to each of its data sets; here
     * they are only stored for the getters below.
     */
    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    /** Value text size in dp. */
    public void setValueTextSize(float sizeDp) {
        this.valueTextSize = sizeDp;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
