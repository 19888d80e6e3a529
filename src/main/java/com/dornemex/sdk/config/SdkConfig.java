package com.dornemex.sdk.config;

import android.content.Context;

import com.dornemex.sdk.statistics.StatisticsConfig;

/**
 * Process-wide settings of the SDK: the debug and reporting switches, the application context,
 * and the device and statistics settings that the reporting code reads.
 */
public class SdkConfig {

    /** Extra SDK logging when set. */
    public static boolean debug = false;

    /** Usage reports are sent only while this is set. */
    public static boolean enabled = true;

    private static SdkConfig instance;

    private Context context;
    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private StatisticsConfig statisticsConfig;

    /** The application's own identity as the SDK names it. */
    public static class AppInfo {
        private final String name;

        AppInfo(String name) {
            this.name = name;
        }

        /** The application's package name. */
        public String getName() {
            return name;
        }
    }

    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    /** The instance, bound to the context's application on first use. */
    public static SdkConfig getInstance(Context context) {
        SdkConfig config = getInstance();
        if (config.context == null && context != null) {
            config.bind(context);
        }
        return config;
    }

    /** Binds the instance to the context's application (again) and returns it. */
    public static SdkConfig init(Context context) {
        SdkConfig config = getInstance();
        config.bind(context);
        return config;
    }

    private synchronized void bind(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        appInfo = new AppInfo(context.getPackageName());
    }

    public Context getContext() {
        return context;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * The device info set at start; before that, one that names only the package (or nothing
     * while no context is bound).
     */
    public DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            if (context == null) {
                return new DeviceInfo(null);
            }
            deviceInfo = new DeviceInfo(context.getPackageName());
        }
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public StatisticsConfig getStatisticsConfig() {
        return statisticsConfig;
    }

    public void setStatisticsConfig(StatisticsConfig statisticsConfig) {
        this.statisticsConfig = statisticsConfig;
    }
}
