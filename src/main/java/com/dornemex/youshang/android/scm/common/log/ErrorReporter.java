/*
 * Sends a throwable to MobclickAgent, wrapped in one whose message is "fdbid:" plus the current
 * service id.
 */
package com.dornemex.youshang.android.scm.common.log;

import com.dornemex.youshang.android.scm.YSApplication;
import com.umeng.analytics.MobclickAgent;

public class ErrorReporter {

    public static void reportError(Throwable t){
        MobclickAgent.reportError(YSApplication.getAppContext(), new Throwable("fdbid:" + YSApplication.getServiceId(), t));
    }

}
