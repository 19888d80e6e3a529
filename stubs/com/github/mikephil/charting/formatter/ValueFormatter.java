/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API), which is not served: only
 * the members the app calls, drawn plainly on a Canvas.
 */
package com.github.mikephil.charting.formatter;

/**
 * Turns a drawn value into its text.
 */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
