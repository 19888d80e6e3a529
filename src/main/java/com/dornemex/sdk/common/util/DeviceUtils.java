package com.dornemex.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identity.
 */
public class DeviceUtils {

    /**
     * The device's ANDROID_ID; where the system gives none, a random id made once and kept in the
     * app's preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("sdk_device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }
}
