package com.dornemex.sdk.analytics.session;

import android.content.Context;

import com.dornemex.sdk.report.ReportClient;

/**
 * Reports the end of a user session to the portal.
 */
public class SessionReporter {

    public static void reportLogout(Context context) {
        ReportClient.reportLogout(context);
    }
}
