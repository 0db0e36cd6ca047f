// Replacement for MPAndroidChart's BarData: the data sets of a bar chart and, in the older form, the x labels.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData() {
        this(new ArrayList<String>(), new ArrayList<BarDataSet>());
    }

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = new ArrayList<>(xVals);
        this.dataSets = new ArrayList<>(dataSets);
    }

    public void addDataSet(BarDataSet dataSet) { dataSets.add(dataSet); }

    public List<BarDataSet> getDataSets() { return dataSets; }

    public List<String> getXVals() { return xVals; }
}
