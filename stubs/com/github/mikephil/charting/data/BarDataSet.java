// Replacement for MPAndroidChart's BarDataSet: the entries of one series with its colours and label formatter.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars are gray until a colour is set; MPAndroidChart's own default is a light blue.
 */
public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private int[] colors = {Color.GRAY};
    private DefaultValueFormatter valueFormatter = new DefaultValueFormatter(1);

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public List<BarEntry> getValues() { return entries; }

    public String getLabel() { return label; }

    public void setColor(int color) { colors = new int[]{color}; }

    public void setColors(int[] colors) { this.colors = colors; }

    public int getColor(int index) { return colors[index % colors.length]; }

    /**
     * Takes only a DefaultValueFormatter, where the library accepts any value formatter.
     */
    public void setValueFormatter(DefaultValueFormatter formatter) { valueFormatter = formatter; }

    public DefaultValueFormatter getValueFormatter() { return valueFormatter; }
}
