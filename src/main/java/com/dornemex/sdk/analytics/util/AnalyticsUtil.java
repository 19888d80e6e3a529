package com.dornemex.sdk.analytics.util;

import android.content.Context;

import com.dornemex.sdk.analytics.event.EventTracker;

/**
 * Records an action on a page through {@link EventTracker}.
 */
public class AnalyticsUtil {

    public static void onEvent(Context context, String page, String action, String label) {
        EventTracker.onEvent(context, page, action, label);
    }
}
