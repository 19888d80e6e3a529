/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected and
 * which kind of network it uses. isNetworkConnected looks at the connection state, while
 * getNetworkType and isWifiConnected look only at the network type.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {

    private volatile static Map<String, String> stringCache = new HashMap<String, String>();
    private volatile static Map<String, Map<String, String>> nestedCache = new HashMap<String, Map<String, String>>();
    private static Object stringCacheLock = new Object();
    private static Object nestedCacheLock = new Object();

    private static String TAG = NetworkUtils.class.getName();

    public static boolean isNetworkConnected(Context context) {
        // A missing service or no active network both count as not connected.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Only the CONNECTED state counts, so a network that is still connecting returns
            // false.
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为wifi
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        // This checks only the active network's type, not whether it is connected yet.
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * {@link ConnectivityManager#TYPE_ETHERNET}
     * {@link ConnectivityManager#TYPE_WIFI}
     * {@link ConnectivityManager#TYPE_MOBILE}
     *
     * @param context
     * @return -1代表未知类型
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                // Any other type, such as Bluetooth or VPN, is reported as -1, the same as having
                // no network.
                if (info.getType() == ConnectivityManager.TYPE_MOBILE
                        || info.getType() == ConnectivityManager.TYPE_WIFI
                        || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return info.getType();
                }
            }
        }
        return -1;
    }
}
