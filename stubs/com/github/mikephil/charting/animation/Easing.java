/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API), which is not served: only
 * the members the app calls, drawn plainly on a Canvas.
 */
package com.github.mikephil.charting.animation;

/**
 * Easing curves of chart animations.
 */
public class Easing {

    public enum EasingOption {
        Linear, EaseInQuad, EaseOutQuad, EaseInOutQuad
    }
}
