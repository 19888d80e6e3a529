/*
 * Starts an external payment app with a VIEW intent that carries the encrypted request, fixed mode
 * and type extras, and the caller's package name. The answer arrives in the activity's
 * onActivityResult under request code 4641.
 */
package com.dornemex.youshang.android.sale.business.pay.ttg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dornemex.sdk.common.log.Logger;

/**
 * 启动天拓支付应用
 */
public class TtgPayLauncher {
	private static final String logTag = TtgPayLauncher.class.getSimpleName();

	/**
	 * Returns -1 for empty data or when launching throws, for example when the target package is
	 * not installed. Returns 0 once the activity has been started.
	 */
	public static int launchPayApp(Activity activity, String data, int requestType) {
		Logger.debug(logTag, "");
		if (data == null || data.length() == 0) {
			return -1;
		}
		int result = -1;
		try {

			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setPackage("com.ttg.smartphonepos2");
			intent.setData(Uri.parse("tlinx_phone_pay://"));
			intent.putExtra("data", data);
			intent.putExtra("reqMode", 2);
			intent.putExtra("reqType", requestType);
			intent.putExtra("package_name", activity.getPackageName());
			activity.startActivityForResult(intent, 4641);
			result = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
