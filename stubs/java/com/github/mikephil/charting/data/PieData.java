// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): PieData.
package com.github.mikephil.charting.data;

import android.graphics.Color;

/** The data set a pie chart shows, with the style of its value texts. */
public class PieData {

    private final PieDataSet dataSet;
    private float valueTextSize = 13f;
    private int valueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }


    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

}
