/*
 * Wraps the UPOS SDK scanner. login signs in to the device service, or reuses an existing sign-in,
 * and then starts one scan. The first scan result is passed as text to the caller's ScanCallback.
 * The scanner is then stopped and the service logged out, so the next login call signs in again.
 * The context, callback and login flag are shared singleton state, and each login call replaces
 * the callback. Scanner options depend on the device vendor reported in the device info.
 */
package com.dornemex.youshang.android.sale.business.pay.scanner;

import android.content.Context;
import android.os.Bundle;

import com.dornemex.sdk.common.log.Logger;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;
import com.dorsaza.upos.sdk.scanner.OnScanListener;
import com.dorsaza.upos.sdk.scanner.ScannerManager;
import com.dorsaza.upos.sdk.system.BaseSystemManager;
import com.dorsaza.upos.sdk.system.ModuleEnum;
import com.dorsaza.upos.sdk.system.OnServiceStatusListener;

import java.util.Map;

public class ScanManager {
	private static final String TAG = ScanManager.class.getSimpleName();
	
	private static ScanManager instance;
	private Context context;
	/**
	 * Set true when the login status is accepted, and back to false after each scan result's
	 * logout.
	 */
	private Boolean deviceLoggedIn = false;
	private Map<ModuleEnum, String> deviceInfo = null;
	/**
	 * Stays 0, since nothing in this class changes it. It is passed as scanner_type for every
	 * vendor.
	 */
	private int scannerType = 0;
	private ScanCallback scanCallback;
	
	
	private ScanManager() {
	}

	public static ScanManager getInstance() {
		if (instance == null) {
			synchronized (ScanManager.class) {
				if (instance == null) {
					instance = new ScanManager();
				}
			}
		}
		return instance;
	}
	
	public void login(Context context, ScanCallback scanCallback) {
		this.context = context;
		this.scanCallback = scanCallback;
		// When already signed in, the scan starts at once with the new callback.
		if (deviceLoggedIn) {
			System.out.println("老大，还登啊T-T");
			startScan();
		} else {
			try {
				BaseSystemManager.getInstance().deviceServiceLogin(
						context.getApplicationContext(), null, "99999998",
						new OnServiceStatusListener() {
							@Override
							public void onStatus(int status) {
								System.out.println("登录返回码：" + status);
								// Only statuses 0, 2 and 100 count as a successful login. Any
								// other status leaves the flag false and starts no scan.
								if (status == 0 || 2 == status || 100 == status) {
									deviceLoggedIn = true;
									try {
										System.out.println(BaseSystemManager
												.getInstance().getDeviceInfo());
										deviceInfo = BaseSystemManager
												.getInstance().getDeviceInfo();
									} catch (SdkException e) {
										e.printStackTrace();
									} catch (CallServiceException e) {
										e.printStackTrace();
									}
									startScan();
								}
							}
						});
			} catch (SdkException e) {
				e.printStackTrace();
			}
		}
	}

	public void startScan() {
		try {
			// Device info is fetched again here, so the vendor choice below reflects the current
			// device even when login skipped its own fetch.
			deviceInfo = BaseSystemManager.getInstance().getDeviceInfo();
		} catch (SdkException e) {
			e.printStackTrace();
		} catch (CallServiceException e) {
			e.printStackTrace();
		}
		final ScannerManager scannerManager = new ScannerManager();

		Bundle bundle = new Bundle();
		// The vendor is compared in lower case. Newland devices get the full set of decode and
		// scan options, while landi and every other vendor get only the scanner type and the front
		// CCD.
		if (deviceInfo != null && deviceInfo.get(ModuleEnum.VENDOR).toLowerCase().equals("newland")) {
			// newland 设备：开启各类条码解码及扫描选项
			bundle.putInt("scanner_type", scannerType);
			bundle.putBoolean("decodeIdProduct", true);
			bundle.putBoolean("decodeIdIndustrial", true);
			bundle.putBoolean("decodePdf417", true);
			bundle.putBoolean("decodeDataMatrix", true);
			bundle.putBoolean("decodeQr", true);
			bundle.putBoolean("decodeAztec", true);
			bundle.putBoolean("playBeep", true);
			bundle.putBoolean("useFrontCcd", true);
			bundle.putBoolean("autoFocus", true);
			bundle.putBoolean("invertScan", true);
			bundle.putBoolean("batchScan", true);
		}else if(deviceInfo != null && deviceInfo.get(ModuleEnum.VENDOR).toLowerCase().equals("landi")){
			bundle.putInt("scanner_type", scannerType);
			bundle.putBoolean("useFrontCcd", true);

		}else{
			bundle.putInt("scanner_type", scannerType);
			bundle.putBoolean("useFrontCcd", true);

		}

		try {
			scannerManager.initScanner(bundle);
			// The scan waits up to 30 * 1000 = 30000 ms for a result.
			scannerManager.startScan(30 * 1000, new OnScanListener() {
				@Override
				public void onScanResult(int result, byte[] samp) {
					System.out.println("扫描状态码：" + result);
					if (samp != null && !samp.equals("")) {
						// The bytes are decoded with the platform default charset.
						String content = new String(samp);
						Logger.log(TAG,"扫描内容：" + content);
						if (scanCallback != null) {
							scanCallback.onScanned(content);
						}
					}
					// Stop and logout run after every result, including one with no data. This
					// ends the session so that the next login performs a full sign-in.
					try {
						scannerManager.stopScan();
						BaseSystemManager.getInstance().deviceServiceLogout();
						deviceLoggedIn = false;
					} catch (SdkException e) {
						e.printStackTrace();
					} catch (CallServiceException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (SdkException e) {
			e.printStackTrace();
		} catch (CallServiceException e) {
			e.printStackTrace();
		}
	}
	
	public interface ScanCallback {
		void onScanned(String content);
	}
}
