// Replacement for MPAndroidChart's BarEntry, in both caller forms: (x, y) and (value, xIndex).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float value, int xIndex) {
        super(xIndex, value);
    }
}
