// Stand-in for MPAndroidChart's Entry (the library is not served here): one value of a chart,
// with an optional object the caller attaches to it.
package com.github.mikephil.charting.data;

public class Entry {
    /**
     * No x value is kept here, unlike the library's Entry.
     */
    private final float y;
    private final Object data;

    public Entry(float y, Object data) {
        this.y = y;
        this.data = data;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
