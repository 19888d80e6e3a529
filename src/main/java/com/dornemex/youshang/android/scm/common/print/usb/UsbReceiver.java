/*
 * Handles USB attach broadcasts and permission answers for the printer code. An attach whose
 * intent does not report permission as granted leads to a permission request, and the answer comes
 * back here as ACTION_USB_PERMISSION. That answer, granted or refused, is only logged, so
 * connecting is left to a later UsbPrintManager.start.
 */
package com.dornemex.youshang.android.scm.common.print.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * USB广播接收器
 * 
 */
public class UsbReceiver extends BroadcastReceiver {
	/**
	 * 日志标签
	 */
	private static final String TAG = UsbReceiver.class.getSimpleName();
	
	/**
	 * Action used by the PendingIntents both here and in UsbPrintManager, so answers to either
	 * request arrive at this receiver.
	 */
	public static final String ACTION_USB_PERMISSION = "com.dornemex.youshang.action.USB_PERMISSION";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		android.util.Log.v(TAG, action + "");
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			synchronized (this) {
				android.util.Log.v(TAG, "广播：USB_DEVICE_ATTACHED");
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// The extra defaults to false when absent, so an attach broadcast without it
				// always leads to a permission request.
				boolean ret = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
				if (ret) {
					if (usbDevice != null) {
						android.util.Log.v(TAG, "");
					}
				} else {
					android.util.Log.d(TAG, usbDevice + "");
					// 主动向用户申请权限
					requestUsbPermission(context, usbDevice);
				}
			}
		} else if (ACTION_USB_PERMISSION.equals(action)) {
			synchronized (this) {
				android.util.Log.v(TAG, "广播：USB_PERMISSION");
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				boolean ret = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
				if (ret) {
					if (usbDevice != null) {
						android.util.Log.v(TAG, "");
					}
				} else {
					android.util.Log.d(TAG, usbDevice + "");
				}
			}
		}
	}

	/**
	 * 申请USB权限
	 */
	private void requestUsbPermission(Context context, UsbDevice usbDevice) {
		// Skips the request when context or device is missing, for example an attach broadcast
		// without EXTRA_DEVICE.
		if (context == null || usbDevice == null) {
			return;
		}
		final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager != null) {
			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
					context, 
					0, 
					new Intent(ACTION_USB_PERMISSION), 
					0);
			usbManager.requestPermission(usbDevice, mPermissionIntent);
		}
	}

}
