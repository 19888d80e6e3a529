/*
 * Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback), which is not served.
 * Its feedback page is a plain form; what the user sends is kept in memory (there is no feedback
 * service here).
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry points of the feedback SDK: the feedback screen as an activity or a fragment.
 */
public class FeedbackAPI {

    /** The context the SDK works with; set by init, and by callers that show SDK dialogs. */
    public static Context mContext;

    private static String appKey;
    private static Fragment feedbackFragment;
    static Activity feedbackActivity;
    static final List<String> SENT = new ArrayList<String>();

    public static void init(Application application, String key) {
        mContext = application;
        appKey = key;
    }

    /** Opens the feedback screen. */
    public static void openFeedbackActivity() {
        Intent intent = new Intent(mContext, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /** The feedback form as a fragment, made once until cleanFeedbackFragment. */
    public static Fragment getFeedbackFragment() {
        if (feedbackFragment == null) {
            feedbackFragment = new FeedbackFragment();
        }
        return feedbackFragment;
    }

    public static void cleanFeedbackFragment() {
        feedbackFragment = null;
    }

    /** Closes the feedback screen if it is open. */
    public static void cleanActivity() {
        if (feedbackActivity != null) {
            feedbackActivity.finish();
            feedbackActivity = null;
        }
    }
}
