// Stand-in for the POS device SDK class com.dorsaza.upos.sdk.system.BaseSystemManager (not served):
// the device-service session of a POS terminal with a built-in scan head.
package com.dorsaza.upos.sdk.system;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

import java.util.EnumMap;
import java.util.Map;

/**
 * Logs the app in and out of the device service and reports the device information. The stand-in
 * device reports the vendor named by the system property {@code device.vendor} ("newland" when
 * unset). Login answers on the main thread, as a service connection does.
 */
public class BaseSystemManager {
    private static final BaseSystemManager INSTANCE = new BaseSystemManager();
    private volatile boolean loggedIn;

    public static BaseSystemManager getInstance() {
        return INSTANCE;
    }

    /**
     * Logs in with the operator number; the listener gets 0, or 2 when the session was already
     * open.
     */
    public void deviceServiceLogin(Context context, Bundle params, String operator,
                                   final OnServiceStatusListener listener) throws SdkException {
        if (context == null || operator == null || listener == null) {
            throw new SdkException("context, operator and listener are required");
        }
        final int status = loggedIn ? 2 : 0;
        loggedIn = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStatus(status);
            }
        });
    }

    public void deviceServiceLogout() throws SdkException, CallServiceException {
        if (!loggedIn) {
            throw new SdkException("not logged in");
        }
        loggedIn = false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public Map<ModuleEnum, String> getDeviceInfo() throws SdkException, CallServiceException {
        if (!loggedIn) {
            throw new SdkException("not logged in");
        }
        Map<ModuleEnum, String> info = new EnumMap<ModuleEnum, String>(ModuleEnum.class);
        info.put(ModuleEnum.VENDOR, System.getProperty("device.vendor", "newland"));
        return info;
    }
}
