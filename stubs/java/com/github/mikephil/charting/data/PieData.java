// Stand-in for MPAndroidChart, which is not served here. Only the members the app calls.
package com.github.mikephil.charting.data;

/** What a PieChart draws: one data set, and whether each slice shows its value. */
public class PieData {

    private final PieDataSet dataSet;
    private boolean drawValues = true;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
