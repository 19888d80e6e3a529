/*
 * Reads this app's own package record from the package manager, either its version details into a
 * VersionInfo or one value from the manifest meta-data bundle. Both methods print and swallow
 * NameNotFoundException, so a failed lookup gives an unfilled VersionInfo or null instead of an
 * exception.
 */
package com.dornemex.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dornemex.sdk.common.upgrade.VersionInfo;

public class AppUtils {

    public static VersionInfo getVersionInfo(Context context) {
        VersionInfo versionInfo = new VersionInfo();
        try {
            // Flags 0 ask for no extra package data, because only the version fields and
            // applicationInfo are read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionInfo.setAppName(packageInfo.applicationInfo.name);
            versionInfo.setVersionCode(packageInfo.versionCode);
            versionInfo.setVersionName(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionInfo;
    }

    public static Object getMetaData(Context context, String key) {
        Object object = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The bundle is null when the manifest declares no meta-data, so null is returned, the
            // same as for an absent key.
            if (applicationInfo.metaData != null) {
                object = applicationInfo.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return object;
    }

}
