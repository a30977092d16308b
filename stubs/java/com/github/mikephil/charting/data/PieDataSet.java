// Stand-in for MPAndroidChart's PieDataSet (the library is not served here): the slices of a pie,
// their colours (used in turn, slice i takes colour i) and the gap drawn between slices.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace = 0f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** Gap between slices in dp. */
    public void setSliceSpace(float spaceDp) {
        // Kept as given, while the library's PieDataSet limits it to 0 to 20 dp and stores it in
        // pixels.
        this.sliceSpace = spaceDp;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
