package com.dornemex.youshang.android.scm.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

public class AppInfoUtils {
	


	/**
	 * 获取应用版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Returns "" if the lookup fails. The failure itself is reported to
		// MobclickAgent.
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			MobclickAgent.reportError(context, e);
		}
		return versionName;
	}
	
	/**
	 * 判断手机中是否安装某应用
	 * 
	 * @param context
	 * @param packname
	 *            应用的包名
	 * @return
	 */
	public static boolean isAppInstalled(Context context, String packname) {
		// A null context or empty name returns false without querying PackageManager.
		if (context == null || TextUtils.isEmpty(packname)) {
			return false;
		}

		try {
			// A package that is not installed throws NameNotFoundException, which ends in false.
			if (context.getPackageManager().getApplicationInfo(packname, 0) != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

}
