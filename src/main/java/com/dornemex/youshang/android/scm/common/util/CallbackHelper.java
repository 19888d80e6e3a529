/*
 * Hands an already obtained result and its network callback to the shared HttpManager instance,
 * which does the delivery.
 */
package com.dornemex.youshang.android.scm.common.util;

import com.dornemex.youshang.android.lib.network.HttpManager;
import com.dornemex.youshang.android.lib.network.callback.NetworkCallback;

/**
 * 把已得到的结果交给回调：在主线程依次调用 onSuccess 和 onFinish
 */
public class CallbackHelper {

    public static void bindCallback(Object result, NetworkCallback callback) {
        HttpManager.getInstance().bindCallback(result, callback);
    }
}
