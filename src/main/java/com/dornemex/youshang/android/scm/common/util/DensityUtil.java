/*
 * Reads the display metrics of the given context's resources to convert dp to pixels and to report
 * the screen size in pixels.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class DensityUtil {

    /** dp 转为像素（四舍五入） */
    public static int dpToPx(Context context, float dp) {
        // Example: 3 dp at density 1.5 is 4.5, which Math.round makes 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** 屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** 屏幕高度（像素） */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
