/*
 * Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback), which is not served:
 * the screen that FeedbackAPI.openFeedbackActivity starts (it must be named in the manifest).
 */
package com.alibaba.sdk.android.feedback.impl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts the feedback form.
 */
public class FeedbackActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        FeedbackAPI.feedbackActivity = this;
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FeedbackFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (FeedbackAPI.feedbackActivity == this) {
            FeedbackAPI.feedbackActivity = null;
        }
        super.onDestroy();
    }
}
