// Replacement for MPAndroidChart's YAxis: the value axis range (NaN = taken from the data) and its label count.
package com.github.mikephil.charting.components;

public class YAxis {
    private boolean enabled = true;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;
    private int labelCount = 6;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }

    public void setAxisMinimum(float min) { axisMinimum = min; }

    public void setAxisMaximum(float max) { axisMaximum = max; }

    public float getAxisMinimum() { return axisMinimum; }

    public float getAxisMaximum() { return axisMaximum; }

    public void setLabelCount(int count) { labelCount = count; }

    public int getLabelCount() { return labelCount; }
}
