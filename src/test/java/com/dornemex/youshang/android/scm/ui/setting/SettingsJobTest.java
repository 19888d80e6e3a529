package com.dornemex.youshang.android.scm.ui.setting;

import static com.dornemex.youshang.android.sale.SaleTests.shows;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileSync;
import com.dornemex.youshang.android.scm.common.receiver.SecretReceiver;
import com.dornemex.youshang.android.scm.ui.TradeTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/**
 * Settings from the ERP home's side menu: the company's phone edited and kept by the cloud, the
 * staff of the account set, the update check, and the log level screen that the secret code opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	@Test
	public void companyInfoIsEditedOnTheCloudAndStaffUpdateAndLogLevelOpen() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		TradeTests.home(host);

		menuItem(host, R.string.company_infomation);
		assertEquals("演示商店分店", text(host, R.id.tv_company_name));
		String phone = "020-" + (System.currentTimeMillis() % 100000000L);
		tap(host, R.id.layout_company_phone);
		type(host, R.id.custom_dialog_edit, phone);
		tap(host, R.id.custom_dialog_positive);
		host.waitFor(1000);
		assertEquals(phone, text(host, R.id.tv_company_phone));
		SystemProfileSync.syncProfile();
		BusinessConfig.getInstance().loadProfile();
		assertEquals(phone, BusinessConfig.getInstance().getPhone());
		back(host);

		menuItem(host, R.string.base_infomation);
		tap(host, R.id.set_main_item_staff_lnlyt);
		host.waitFor(1000);
		assertTrue(host.top() instanceof StaffActivity);
		assertTrue(shows(host.window(), "王店长"));
		// the sale build shows the staff list as a dialog over the screen: back twice
		host.back();
		host.back();
		back(host);

		menuItem(host, R.string.about);
		tap(host, R.id.iv_check_update);
		host.waitFor(1000);
		assertEquals(Host.app().getString(R.string.update_not_new_version), ShadowToast.getTextOfLatestToast());

		Logger.level = Log.ERROR;
		// the dialer hands the secret code to the app's receiver
		new SecretReceiver().onReceive(Host.app(),
				new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://5647")));
		host.settle();
		assertTrue(host.top() instanceof LogLevelSettingActivity);
		tap(host, R.id.btnLogLevel);
		assertEquals(Log.VERBOSE, Logger.level);
		assertEquals(Host.app().getString(R.string.log_level_open), text(host, R.id.btnLogLevel));
	}

	/** Taps an item of the home's side menu (shown or not) by its title. */
	private static void menuItem(Host host, int title) {
		View v = find(host.top().getWindow().getDecorView(), Host.app().getString(title));
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		host.waitFor(500);
	}

	private static View find(View v, String title) {
		if (v instanceof TextView && title.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The back key on the home: from a menu page back to the tabs. */
	private static void back(Host host) {
		host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle();
	}
}
