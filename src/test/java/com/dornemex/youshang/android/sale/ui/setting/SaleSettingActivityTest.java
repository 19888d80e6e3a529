/*
 * Exercises the settings screen of a logged-in shop: the payment page behind the admin password,
 * and the scale, receipt, device serial, update and delete pages. setUp logs in, chooses the
 * shop's account set and starts the activity, so each test begins on the page that shows the
 * shop's name. The checks read both the views and the stored values: PosSettings and SaleSession
 * in memory, and PreferencesUtil's service and system preferences.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import static com.dornemex.youshang.android.sale.SaleTests.string;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static com.dornemex.youshang.android.sale.SaleTests.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.SaleTests;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The point-of-sale settings screen: each page shows or saves what the sale jobs read. */
@RunWith(RobolectricTestRunner.class)
public class SaleSettingActivityTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		// Login and the account set choice both happen before the activity starts.
		host = SaleTests.login();
		SaleTests.chooseFdb(SaleTests.SHOP);
		host.start(new Intent(Host.app(), SaleSettingActivity.class));
		host.waitFor(500);
	}

	@Test
	public void paySettingAsksTheAdminPasswordThenRegistersAllinpayAtTheGateway() {
		tap(host, R.id.txt_left_menu_alipay_auth);
		type(host, R.id.et_admin_pwd, "wrong");
		tap(host, R.id.bt_ok);
		host.waitFor(300);
		// A wrong admin password shows the error and keeps the payment pager hidden.
		assertEquals(string(R.string.sale_pos_tip_error_pwd), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(host, R.id.pager_pay).getVisibility());
		type(host, R.id.et_admin_pwd, "StandIn#2024");
		tap(host, R.id.bt_ok);
		host.waitFor(300);
		// The right password reveals the pager and hides the password row.
		assertEquals(View.VISIBLE, view(host, R.id.pager_pay).getVisibility());
		assertEquals(View.GONE, view(host, R.id.ll_pwd).getVisibility());

		tap(host, R.id.txt_open_online);
		type(host, R.id.et_store, "56012345");
		type(host, R.id.et_client, "00001234");
		tap(host, R.id.txt_right);
		// Without the key, registration is refused with the message used for a missing store id.
		assertEquals(string(R.string.sale_wechat_store_id_is_null), ShadowToast.getTextOfLatestToast());
		type(host, R.id.et_password, "k3y-0001");
		tap(host, R.id.txt_right);
		host.waitFor(1500);
		// With store, client and key all filled in, registration succeeds once the gateway call
		// returns.
		assertEquals(string(R.string.sale_auth_success), ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.sale_pay_setting_on), text(host, R.id.txt_open_online));
		// The saved store number is shown masked: of 56012345 only 560 and 345 remain.
		assertEquals(string(R.string.sale_store_id_and, "560***345"), text(host, R.id.txt_online_store_no));
		assertTrue(PosSettings.getInstance().isAllinpay());
		// The trade type is stored in the service preferences as allinpay.
		assertEquals("allinpay", PreferencesUtil.getInstance().getString(PreferencesUtil.PrefType.service, "SALE_TRADE_TYPE", ""));
	}

	@Test
	public void aBlankAllinpayKeyKeepsTheSavedOne() {
		tap(host, R.id.txt_left_menu_alipay_auth);
		type(host, R.id.et_admin_pwd, "StandIn#2024");
		tap(host, R.id.bt_ok);
		host.waitFor(300);
		// Registers once with a key, then reopens the form to try a blank one.
		tap(host, R.id.txt_open_online);
		type(host, R.id.et_store, "56012345");
		type(host, R.id.et_client, "00001234");
		type(host, R.id.et_password, "k3y-0001");
		tap(host, R.id.txt_right);
		host.waitFor(1500);

		tap(host, R.id.txt_open_online);
		type(host, R.id.et_password, "");
		tap(host, R.id.txt_right);
		// A blank key is refused with the same message, and neither stored copy of the key is
		// overwritten.
		assertEquals(string(R.string.sale_wechat_store_id_is_null), ShadowToast.getTextOfLatestToast());
		assertEquals("k3y-0001", PosSettings.getInstance().getOnlineAppKey());
		assertEquals("k3y-0001", PreferencesUtil.getInstance().getString(PreferencesUtil.PrefType.service, "SALE_ALLINPAY_ONLINE_APPKEY", ""));
	}

	@Test
	public void pagesShowTheStoreSaveTheDevicesCheckUpdatesAndDeleteData() {
		host.waitFor(1000);
		// The default page shows the name of the chosen account set's shop.
		assertEquals("幸福路店", ((TextView) view(host, R.id.setting_content_view).findViewById(R.id.txt_shop_name)).getText().toString());

		tap(host, R.id.txt_left_menu_steelyard);
		tap(host, R.id.txt_com1);
		tap(host, R.id.txt_unit_g);
		// Choosing COM1 stores /dev/ttyS1 as the session's port, and the unit choice is stored in
		// the system preferences as g.
		assertEquals("/dev/ttyS1", SaleSession.getInstance().getPortType());
		assertEquals("g", PreferencesUtil.getInstance().getString(PreferencesUtil.PrefType.system, "sale_steelyard_aclas_unit_type", ""));

		tap(host, R.id.txt_left_menu_print);
		type(host, R.id.et_print_times, "2");
		tap(host, R.id.txt_left_menu_pos); // leaving the receipt page keeps what it shows
		tap(host, R.id.txt_left_menu_print);
		assertEquals("2", text(host, R.id.et_print_times));

		tap(host, R.id.txt_left_menu_pos);
		// The serial is typed with spaces around it and saved trimmed.
		type(host, R.id.edit_sn, " SN-0001 ");
		tap(host, R.id.btn_confirm);
		assertEquals("SN-0001", PreferencesUtil.getInstance().getString(PreferencesUtil.PrefType.system, "sale_pos_sn", ""));

		tap(host, R.id.txt_left_menu_update);
		tap(host, R.id.btn_update);
		host.waitFor(1500);
		// With no newer version available, the update page shows the up-to-date tip.
		assertEquals(string(R.string.update_not_new_version_pos), text(host, R.id.txt_tip));

		// A service preference is set first, so the delete can be seen removing it.
		PreferencesUtil.getInstance().putString(PreferencesUtil.PrefType.service, "SALE_TRADE_TYPE", "pay");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(host, R.id.txt_left_menu_delete);
		tap(host, R.id.btn_delete);
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(1500);
		assertFalse(PreferencesUtil.getServiceSharedPreferences().contains("SALE_TRADE_TYPE"));
		// After the delete, the settings screen is no longer on top.
		assertFalse(host.top() instanceof SaleSettingActivity);
	}
}
