/*
 * Ends the app on request: runs onPreExit() and stopServices(), finishes all activities, tells
 * MobclickAgent and SessionReporter about the shutdown, then kills the process. stopServices()
 * logs start and end markers only when SdkConfig.debug is true.
 */
package com.dornemex.youshang.android.scm.common.lifecycle;

import android.content.Context;

import com.dornemex.sdk.analytics.session.SessionReporter;
import com.dornemex.sdk.config.SdkConfig;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.YSApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 管理应用退出操作
 */
public class ExitManager {
    /**
     * 退出智慧记，清理相关数据
     */
    public static void exitApp(Context context) {
        onPreExit(context);

        stopServices(context);
        YSApplication.finishAllActivities();

        // The analytics and logout reports are sent before killProcess(), because the process ends
        // there.
        MobclickAgent.onKillProcess(context);

        SessionReporter.reportLogout(context);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        Logger.info("ZhiHuiJiManager", "Exit ZhiHuiJi successful.");
    }

    /**
     * 退出智慧记，执行预操作
     */
    private static void onPreExit(Context context) {
    }

    public static void stopServices(Context context) {
        if (SdkConfig.debug) {
            Logger.info("ZhiHuiJiManager", "----------------------------- Stop service start -----------------------------");
        }

        if (SdkConfig.debug) {
            Logger.info("ZhiHuiJiManager", "----------------------------- Stop service end -------------------------------");
        }
    }


}
