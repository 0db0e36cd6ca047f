// Replacement for MPAndroidChart's XAxis: the category axis (one row per x index) and how it is shown.
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM }

    private boolean enabled = true;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private XAxisPosition position = XAxisPosition.TOP;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }

    public void setDrawGridLines(boolean drawGridLines) { this.drawGridLines = drawGridLines; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawAxisLine(boolean drawAxisLine) { this.drawAxisLine = drawAxisLine; }

    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }

    public void setPosition(XAxisPosition position) { this.position = position; }
}
