/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API), which is not served: only
 * the members the app calls, drawn plainly on a Canvas.
 */
package com.github.mikephil.charting.data;

/**
 * One value of a data set, at an index into the chart's x labels.
 */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
