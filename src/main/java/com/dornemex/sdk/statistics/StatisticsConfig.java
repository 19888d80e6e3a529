/*
 * Builder's constructor gathers the application context and the two manifest values, build()
 * copies them into an immutable StatisticsConfig, and flush() passes them to MobclickAgent;
 * SdkConfig can hold the result for the reporting code.
 */
package com.dornemex.sdk.statistics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * Settings of the statistics agent (Umeng), read from the manifest meta-data UMENG_APPKEY and
 * UMENG_CHANNEL. {@link #flush()} hands them to the agent; without an app key it does nothing.
 */
public class StatisticsConfig {

    private final Context context;
    private final String appKey;
    private final String channel;

    private StatisticsConfig(Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.channel = builder.channel;
    }

    /** Starts the statistics agent with these settings. */
    public void flush() {
        if (!TextUtils.isEmpty(appKey)) {
            MobclickAgent.startWithConfigure(
                    new MobclickAgent.UMAnalyticsConfig(context, appKey, channel));
        }
    }

    public static class Builder {
        private final Context context;
        private String appKey;
        private String channel;

        public Builder(Context context) {
            // Falls back to the given context only when getApplicationContext() returns null.
            this.context = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null) {
                    // getString gives null for a missing key, so a missing UMENG_CHANNEL reaches
                    // UMAnalyticsConfig as null.
                    appKey = meta.getString("UMENG_APPKEY");
                    channel = meta.getString("UMENG_CHANNEL");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public StatisticsConfig build() {
            return new StatisticsConfig(this);
        }
    }
}
