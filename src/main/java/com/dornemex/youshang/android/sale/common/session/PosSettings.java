/*
 * Holds payment-terminal settings as a lazily created singleton. Construction loads the POS store
 * number, terminal number and secret key. They come from a config file on external storage when
 * storage is mounted, and from service preferences otherwise. It also loads online-payment ids and
 * wallet store ids from preferences. Those values live in static fields that the setters also
 * write, so they outlive clearInstance until the next load replaces them. The partner and Weipass
 * checks run once per instance and are cached, and payType is set by callers and read by
 * isAllinpay and isPay.
 */
package com.dornemex.youshang.android.sale.common.session;

import android.os.Build;

import com.dornemex.youshang.android.sale.business.pay.jalrarix.AllinpayPosConfig;
import com.dornemex.youshang.android.sale.business.pay.jalrarix.PosConfigStore;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.common.config.StoragePaths;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.AppInfoUtils;
import com.dornemex.youshang.android.scm.model.user.User;

public class PosSettings {

	/**
	 * Created by getInstance; clearInstance sets it back to null so the next getInstance runs
	 * loadConfig again.
	 */
	private static PosSettings instance;

	/**
	 * Set before the lookup in isPartner runs, so the user is loaded at most once per instance
	 * even if the lookup throws.
	 */
	private boolean partnerChecked;

	private boolean partnerFlag;

	/**
	 * Static, unlike the flag fields, so this and the other static settings are shared and survive
	 * clearInstance until loadConfig or a setter overwrites them.
	 */
	private static String onlineStoreNo;

	private static String onlineAppId;

	private static String onlineAppKey;

	private boolean weipassChecked;

	private boolean weipassEnabled = false;

	private static String posStoreNo;

	private static String posTerminalNo;

	private static String secretKey;

	private static String wechatStoreId;

	private static String alipayStoreId;

	/**
	 * Null until setPayType is called, and then both isAllinpay and isPay return false.
	 */
	private String payType;

	public static PosSettings getInstance() {
		if (instance == null) {
			synchronized (PosSettings.class) {
				if (instance == null) {
					instance = new PosSettings();
				}
			}
		}
		return instance;
	}

	private PosSettings() {
		loadConfig();
	}

	/**
	 * The locals shadow the static fields and start as null, so any value a branch does not fill
	 * is written back as null rather than keeping an earlier one.
	 */
	private void loadConfig() {
		String onlineStoreNo = null;
		String posStoreNo = null;
		String posTerminalNo = null;
		String secretKey = null;
		String onlineAppId = null;
		String onlineAppKey = null;
		String wechatStoreId = null;
		String alipayStoreId = null;
		// With storage mounted, the three POS values come only from the stored config and
		// preferences are not read for them.
		if (StoragePaths.isExternalStorageMounted()) {
			AllinpayPosConfig config = PosConfigStore.load();
			// A missing config, or one saved for a different service id, leaves the store number,
			// terminal number and secret key null.
			if (config != null
					&& YSApplication.getServiceId().equals(config.getDbId())) {
				posStoreNo = config.getPosStoreNo();
				posTerminalNo = config.getPosTerminalNo();
				secretKey = config.getSecretKey();
			}
		} else {
			// The preference path defaults each value to "" instead of null.
			posStoreNo = PreferencesUtil.getInstance().getString(
					PreferencesUtil.PrefType.service,
					"SALE_ALLINPAY_POS_STORE_NO", "");
			posTerminalNo = PreferencesUtil.getInstance().getString(
					PreferencesUtil.PrefType.service,
					"SALE_ALLINPAY_TERMINAL_NO", "");
			secretKey = PreferencesUtil.getInstance().getString(
					PreferencesUtil.PrefType.service,
					"SALE_ALLINPAY_SECRET_KEY", "");
		}

		// Online ids and wallet store ids always come from service preferences, whichever storage
		// branch ran.
		onlineStoreNo = PreferencesUtil.getInstance().getString(
				PreferencesUtil.PrefType.service,
				"SALE_ALLINPAY_ONLINE_STORE_NO", "");
		onlineAppId = PreferencesUtil.getInstance().getString(
				PreferencesUtil.PrefType.service,
				"SALE_ALLINPAY_ONLINE_APPID", "");
		onlineAppKey = PreferencesUtil.getInstance().getString(
				PreferencesUtil.PrefType.service,
				"SALE_ALLINPAY_ONLINE_APPKEY", "");
		wechatStoreId = PreferencesUtil.getInstance().getString(
				PreferencesUtil.PrefType.service,
				"SALE_PAY_WECHAT_STORE_ID", "");
		alipayStoreId = PreferencesUtil.getInstance().getString(
				PreferencesUtil.PrefType.service,
				"SALE_PAY_ALIPAY_STORE_ID", "");

		// Each setter writes the shared static, replacing whatever an earlier instance loaded.
		setPosStoreNo(posStoreNo);
		setOnlineStoreNo(onlineStoreNo);
		setPosTerminalNo(posTerminalNo);
		setSecretKey(secretKey);
		setOnlineAppId(onlineAppId);
		setOnlineAppKey(onlineAppKey);
		setWechatStoreId(wechatStoreId);
		setAlipayStoreId(alipayStoreId);
	}

	/**
	 * Looks up the current user by name on the first call only; a partner id of exactly "100"
	 * gives true. A missing user or an exception leaves it false for the life of this instance.
	 */
	public boolean isPartner() {
		if (!partnerChecked) {
			partnerChecked = true;
			LocalUserManager manager = new LocalUserManager();
			try {
				User user = manager.loadUserByName(YSApplication.getUserName());
				if (user != null && "100".equals(user.getPartnerId())) {
					partnerFlag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return partnerFlag;
	}

	public boolean isAllinpay() {
		return "allinpay".equals(payType);
	}

	public boolean isPay() {
		return "pay".equals(payType);
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	/**
	 * True only when both packages are installed and the device model is exactly "WPOS-TAB"; the
	 * result is computed on the first call and reused.
	 */
	public boolean isWeipass() {
		if (!weipassChecked) {
			weipassChecked = true;
			weipassEnabled = AppInfoUtils.isAppInstalled(
					YSApplication.getAppContext(),
					"cn.weipass.cashier")
					&& AppInfoUtils.isAppInstalled(
							YSApplication.getAppContext(),
							"cn.weipass.service")
					&& "WPOS-TAB".equals(Build.MODEL);
		}
		return weipassEnabled;
	}

	public void setOnlineStoreNo(String onlineStoreNo) {
		PosSettings.onlineStoreNo = onlineStoreNo;
	}

	public String getOnlineStoreNo() {
		return onlineStoreNo;
	}

	public void setOnlineAppId(String onlineAppId) {
		PosSettings.onlineAppId = onlineAppId;
	}

	public String getOnlineAppId() {
		return onlineAppId;
	}

	public void setOnlineAppKey(String onlineAppKey) {
		PosSettings.onlineAppKey = onlineAppKey;
	}

	public String getOnlineAppKey() {
		return onlineAppKey;
	}

	public String getPosStoreNo() {
		return posStoreNo;
	}

	public void setPosStoreNo(String posStoreNo) {
		PosSettings.posStoreNo = posStoreNo;
	}

	public void setPosTerminalNo(String posTerminalNo) {
		PosSettings.posTerminalNo = posTerminalNo;
	}

	public String getPosTerminalNo() {
		return PosSettings.posTerminalNo;
	}

	public void setSecretKey(String secretKey) {
		PosSettings.secretKey = secretKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setWechatStoreId(String wechatStoreId) {
		PosSettings.wechatStoreId = wechatStoreId;
	}

	public String getWechatStoreId() {
		return wechatStoreId;
	}

	public void setAlipayStoreId(String alipayStoreId) {
		PosSettings.alipayStoreId = alipayStoreId;
	}

	public String getAlipayStoreId() {
		return alipayStoreId;
	}

	/**
	 * Forces the next getInstance to reload config and redo the partner and Weipass checks; the
	 * static values stay as they are until then.
	 */
	public static void clearInstance() {
		instance = null;
	}

}
