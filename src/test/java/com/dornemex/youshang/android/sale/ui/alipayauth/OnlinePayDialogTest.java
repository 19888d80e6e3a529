package com.dornemex.youshang.android.sale.ui.alipayauth;

import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.SaleTests;
import com.dornemex.youshang.android.sale.business.retail.RetailLoginSync;
import com.dornemex.youshang.android.sale.ui.memberretail.SaleMemberRetailActivity;
import com.dornemex.youshang.android.sale.ui.memberretail.dialog.RechargeResultDialog;
import com.dornemex.youshang.android.sale.ui.setting.SaleSettingActivity;
import com.dornemex.youshang.android.scm.common.util.OrderNoUtils;
import com.google.gson.JsonObject;

import host.Host;
import standin.cloud.CloudStandIn;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Online pay with the customer's pay code, against the stand-in gateway (it approves up to 1000.00):
 * a member recharge paid by WeChat, directly or through Allinpay, as set up on the pay settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePayDialogTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = SaleTests.login();
		SaleTests.chooseFdb(SaleTests.SHOP);
		// the trial build's first sync binds the retail store that keeps the members' balances
		RetailLoginSync.syncRetailLogin();
		host.start(new Intent(Host.app(), SaleSettingActivity.class));
		tap(host, R.id.txt_left_menu_alipay_auth);
		type(host, R.id.et_admin_pwd, "StandIn#2024");
		tap(host, R.id.bt_ok);
		// Gives the page time to show the pay settings after the password is accepted.
		host.waitFor(1000);
	}

	@Test
	public void weChatPayCodeIsPaidUpToTheLimitAndRefusedAboveIt() {
		tap(host, R.id.txt_pay_wechat);
		type(host, R.id.edit_store_id, "WX-STORE-01");
		tap(host, R.id.txt_pay_wechat);
		// Waits up to 5 s until no dialog is on top, then leaves the settings page.
		SaleTests.waitUntil(host, () -> Host.dialog() == null, 5000);
		host.back();
		BigDecimal before = balance();

		startRecharge("2000");
		payWithCode();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(0, before.compareTo(balance()));
		// Going back asks for confirmation. The negative button keeps the recharge screen, so the
		// second attempt types into the same amount field.
		tap(host, R.id.txt_back);
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.settle();

		type(host, R.id.et_recharge_amount, "100");
		tap(host, R.id.txt_right);
		payWithCode();
		assertTrue(Host.dialog() instanceof RechargeResultDialog);
		// 100 is within the limit, so the balance must rise by exactly 100.
		assertEquals(0, before.add(new BigDecimal("100")).compareTo(balance()));
	}

	@Test
	public void allinpayPaysWithTheSignOfTheSavedKey() {
		tap(host, R.id.txt_open_online);
		type(host, R.id.et_store, "56012345");
		// 00001234 is the same appid the sign test uses. Success here requires a sign built from
		// the key k3y-0001 saved on this page.
		type(host, R.id.et_client, "00001234");
		type(host, R.id.et_password, "k3y-0001");
		tap(host, R.id.txt_right);
		SaleTests.waitUntil(host, () -> Host.dialog() == null, 5000);
		host.back();
		BigDecimal before = balance();

		startRecharge("35.5");
		payWithCode();
		assertTrue(Host.dialog() instanceof RechargeResultDialog);
		assertEquals(0, before.add(new BigDecimal("35.5")).compareTo(balance()));
	}

	@Test
	public void payNumbersTakenInARowAreAllDifferent() {
		Set<String> numbers = new HashSet<>();
		for (int i = 0; i < 50; i++) {
			numbers.add(OrderNoUtils.generateUniqueNo());
		}
		// The HashSet drops repeats, so a size of 50 means none of the 50 numbers taken back to
		// back repeated.
		assertEquals(50, numbers.size());
	}

	private void startRecharge(String amount) {
		host.start(new Intent(Host.app(), SaleMemberRetailActivity.class));
		host.waitFor(1500);
		tap(host, R.id.txt_recharge);
		type(host, R.id.et_recharge_amount, amount);
		// WeChat is chosen as the pay method before the recharge is confirmed.
		tap(host, R.id.layout_wechat);
		tap(host, R.id.txt_right);
	}

	private void payWithCode() {
		// Clearing the toasts first stops an earlier toast from ending the wait below.
		ShadowToast.reset();
		tap(host, R.id.ll_pay_input);
		type(host, R.id.edit_authcode, "134567890123456789");
		tap(host, R.id.txt_commit_authcode);
		SaleTests.waitUntil(host, () -> Host.dialog() instanceof RechargeResultDialog || ShadowToast.getTextOfLatestToast() != null, 8000);
	}

	private static BigDecimal balance() {
		for (JsonObject m : CloudStandIn.state().accountSet("710001").table("retailMember")) {
			if ("9001".equals(m.get("id").getAsString())) {
				return new BigDecimal(m.get("balamt").getAsString());
			}
		}
		throw new AssertionError("no member 9001 at the stand-in");
	}
}
