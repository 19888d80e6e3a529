/*
 * Exercises the retail member screen, opened after a login, a shop choice and a retail login sync.
 * One test adds a member: it checks the phone format and the password dialog's length rule, then
 * verifies the member row and its encoded password in the cloud's retailMember table. Another test
 * recharges 300 in cash, then tries to refund one more than the balance. The last test checks that
 * closing the recharge dialog ends its worker thread. member reads the cloud table directly, so
 * these checks see what was saved rather than what the screen shows.
 */
package com.dornemex.youshang.android.sale.ui.memberretail;

import static com.dornemex.youshang.android.sale.SaleTests.shows;
import static com.dornemex.youshang.android.sale.SaleTests.string;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.tapText;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static com.dornemex.youshang.android.sale.SaleTests.typeKeys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.SaleTests;
import com.dornemex.youshang.android.sale.business.retail.RetailLoginSync;
import com.dornemex.youshang.android.sale.common.crypto.PasswordEncoder;
import com.dornemex.youshang.android.sale.ui.memberretail.dialog.MemberPasswordDialog;
import com.dornemex.youshang.android.sale.ui.memberretail.dialog.RechargeResultDialog;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.google.gson.JsonObject;

import host.Host;
import standin.cloud.CloudStandIn;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Members kept by the retail store (the trial build's member screen): a new member and its password,
 * and a cash recharge and a refund of the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleMemberRetailActivityTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = SaleTests.login();
		SaleTests.chooseFdb(SaleTests.SHOP);
		// the trial build's first sync binds the retail store
		RetailLoginSync.syncRetailLogin();
		// The screen starts after the sync and gets 1.5 s to load, so the tests find the existing
		// member at once.
		host.start(new Intent(Host.app(), SaleMemberRetailActivity.class));
		host.waitFor(1500);
	}

	@Test
	public void aNewMemberIsAddedAtTheStoreAndSetsItsPassword() throws Exception {
		assertTrue(shows(host, "陈会员"));
		tap(host, R.id.txt_right);
		type(host, R.id.et_content_mobile, "1380000");
		tap(host, R.id.txt_right);
		// A seven-digit phone is refused with the input_phone_right toast.
		assertEquals(string(R.string.input_phone_right), ShadowToast.getTextOfLatestToast());
		type(host, R.id.et_content_mobile, "13800000011");
		type(host, R.id.et_content_name, "王会员");
		tap(host, R.id.txt_right);
		// Once the password dialog is up, the member row must already be in the cloud table.
		SaleTests.waitUntil(host, () -> Host.dialog() instanceof MemberPasswordDialog, 5000);
		assertTrue(member("13800000011") != null);

		assertTrue(Host.dialog() instanceof MemberPasswordDialog);
		// Five digits in both fields break the length rule and raise a toast; six matching digits
		// then pass.
		typeKeys(host, R.id.et_pwd_1, "12345");
		typeKeys(host, R.id.et_pwd_2, "12345");
		tap(host, R.id.txt_right);
		assertEquals(string(R.string.pwd_input_len_tips), ShadowToast.getTextOfLatestToast());
		typeKeys(host, R.id.et_pwd_1, "135790");
		typeKeys(host, R.id.et_pwd_2, "135790");
		tap(host, R.id.txt_right);
		SaleTests.waitUntil(host, () -> !(Host.dialog() instanceof MemberPasswordDialog), 5000);
		// The cloud keeps the password as PasswordEncoder's encoding, so the check compares
		// encodings.
		assertEquals(PasswordEncoder.encode("135790"), member("13800000011").get("pwd").getAsString());
		assertTrue(shows(host, "王会员"));
	}

	@Test
	public void cashRechargeAddsToTheBalanceAndARefundCannotTakeMoreThanItHolds() {
		tapText(host, "陈会员");
		host.waitFor(500);
		// The starting balance is read from the cloud, so the checks hold whatever it was.
		BigDecimal before = member("13700000005").get("balamt").getAsBigDecimal();
		tap(host, R.id.txt_recharge);
		// 100 and 200 add up to the 300 recharged.
		tap(host, R.id.txt_100);
		tap(host, R.id.txt_200);
		tap(host, R.id.txt_right);
		SaleTests.waitUntil(host, () -> Host.dialog() instanceof RechargeResultDialog, 5000);
		assertTrue(Host.dialog() instanceof RechargeResultDialog);
		// compareTo ignores scale, so 300 and 300.00 compare equal where equals would not.
		assertEquals(0, before.add(new BigDecimal("300")).compareTo(member("13700000005").get("balamt").getAsBigDecimal()));
		host.back();

		tap(host, R.id.txt_recharge);
		// One more than the balance now held: with before at 50, the balance is 350 and the refund
		// asks for 351. toPlainString keeps the amount out of exponent form.
		type(host, R.id.et_recharge_amount, before.add(new BigDecimal("301")).toPlainString());
		tap(host, R.id.txt_refund);
		tap(host, R.id.txt_right);
		// The refund is refused with the error_data toast, and the balance stays at before + 300.
		SaleTests.waitUntil(host, () -> string(R.string.error_data).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(string(R.string.error_data), ShadowToast.getTextOfLatestToast());
		assertEquals(0, before.add(new BigDecimal("300")).compareTo(member("13700000005").get("balamt").getAsBigDecimal()));
	}

	@Test
	public void aClosedRechargeDialogLeavesNoWorkerThread() throws Exception {
		tapText(host, "陈会员");
		host.waitFor(500);
		tap(host, R.id.txt_recharge);
		// The dialog's worker handler runs on its own looper thread, which is taken before the
		// dialog closes.
		Thread worker = ((BaseDialog) Host.dialog()).getWorkerHandler().getLooper().getThread();
		host.back();
		// Allows up to two seconds for the thread to end after back closes the dialog.
		worker.join(2000);
		assertTrue(!worker.isAlive());
	}

	private static JsonObject member(String mobile) {
		// Returns the first row whose mobile matches, or null when none does.
		for (JsonObject m : CloudStandIn.state().accountSet("710001").table("retailMember")) {
			if (mobile.equals(m.get("mobile").getAsString())) {
				return m;
			}
		}
		return null;
	}
}
