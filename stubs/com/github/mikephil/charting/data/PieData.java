/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API), which is not served: only
 * the members the app calls, drawn plainly on a Canvas.
 */
package com.github.mikephil.charting.data;

import android.content.res.Resources;
import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie chart's data: the x labels (one per slice) and the data set, with how values are shown.
 */
public class PieData {

    private final List<String> xVals;
    private final PieDataSet dataSet;
    private ValueFormatter valueFormatter;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 13 * Resources.getSystem().getDisplayMetrics().density;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    /** The value text size in dp. */
    public void setValueTextSize(float sizeDp) {
        this.valueTextSize = sizeDp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** The value text size in pixels. */
    public float getValueTextSize() {
        return valueTextSize;
    }

    /** The sum of the entries' values. */
    public float getYValueSum() {
        float sum = 0;
        if (dataSet != null) {
            for (Entry e : dataSet.getEntries()) {
                sum += Math.abs(e.getVal());
            }
        }
        return sum;
    }
}
