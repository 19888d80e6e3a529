package com.dornemex.sdk.common.util.display;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class DisplayUtil {

    /** Density-independent pixels to pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
