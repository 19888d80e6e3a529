/*
 * Drives the phone till through settling a 12.00 bill of two crisps, and checks what reaches the
 * CloudStandIn account set. openBillOfTwoCrisps must run first in each test. It logs in, sets the
 * shop's settle accounts, bills the items, and stores the screen and settle-page views that keys
 * and the assertions read. Each test then keys amounts on the settle page and settles. It waits
 * for the till's own upload, then reads the salebill table and the stock back from the account
 * set, comparing them with values taken before settling.
 */
package com.dornemex.youshang.android.sale.ui.settacct;

import static com.dornemex.youshang.android.sale.PosTill.pick;
import static com.dornemex.youshang.android.sale.PosTill.tap;
import static com.dornemex.youshang.android.sale.PosTill.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dornemex.youshang.android.sale.PosTill;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.SaleTests;
import com.dornemex.youshang.android.sale.common.crypto.PasswordEncoder;
import com.dornemex.youshang.android.sale.model.memberretail.Member;

import host.Host;
import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Settling a bill on the phone till: the ways of paying, the change, and what the till refuses. */
@RunWith(RobolectricTestRunner.class)
public class SaleSettAcctFragmentTest {
	/**
	 * host, screen and page are all set by openBillOfTwoCrisps; page is the settle layout inside
	 * screen, and keys taps on it.
	 */
	private Host host;
	private View screen;
	private View page;

	@Test
	public void cashWithChangeIsSavedPrintedAndUploaded() throws Exception {
		CloudState.AccountSet shop = openBillOfTwoCrisps();
		// Stock of product 1003 at location 2001 before the sale, so the two sold items can be
		// seen coming off after the upload.
		BigDecimal stock = shop.stockOf(1003, 2001L);
		// Count before settling; the uploaded bill is then expected at this index.
		int bills = shop.table("salebill").size();

		keys(R.id.text_two, R.id.text_zero);
		// 20 keyed against 12 owed leaves 8 change.
		assertEquals("8", text(page, R.id.text_change));
		tap(host, page, R.id.text_sett_acct);
		host.waitFor(500);
		// An item count of 0 shows the bill was cleared once it was settled.
		assertEquals("0", text(screen, R.id.text_total_num));
		// the receipt goes to the print transport; no receipt printer is attached
		assertEquals(Host.app().getString(R.string.print_connect_null), ShadowToast.getTextOfLatestToast());

		// the bill goes up by the upload the till starts once it is paid
		host.waitFor(4000);
		assertEquals(bills + 1, shop.table("salebill").size());
		JsonObject bill = shop.table("salebill").get(bills);
		// compareTo is used, not equals, so 12 against 12.00 still matches despite the different
		// scale.
		assertEquals(0, new BigDecimal("12").compareTo(bill.get("rpAmount").getAsBigDecimal()));
		assertEquals(stock.subtract(new BigDecimal(2)), shop.stockOf(1003, 2001L));
	}

	@Test
	public void splitPaymentAndWhatTheTillRefuses() throws Exception {
		CloudState.AccountSet shop = openBillOfTwoCrisps();
		int bills = shop.table("salebill").size();
		// The pay ways follow the order given to settleAccounts: 0 is cash (7001), 1 is bank card
		// (7002) and 2 is the stored-value card (7003); the uploaded amounts per account bear this
		// out.
		RecyclerView ways = page.findViewById(R.id.recycler_view);

		// Settling with nothing received is refused.
		tap(host, page, R.id.text_sett_acct);
		assertEquals(Host.app().getString(R.string.sale_is_actual_receive_error), ShadowToast.getTextOfLatestToast());
		// the member card way is refused in this (release) build; its password check still guards the balance
		pick(host, ways, 2);
		assertEquals(Host.app().getString(R.string.sale_buy_retail_tip), ShadowToast.getTextOfLatestToast());
		memberPasswordIsCheckedBeforeTheBalance();

		pick(host, ways, 1);
		keys(R.id.text_two, R.id.text_zero, R.id.text_sett_acct);
		// 20 on the card way is more than the 12 still owed, so it is refused.
		assertEquals("实收大于待收，请核对！", ShadowToast.getTextOfLatestToast());
		// The C taps clear the keyed 20 before 5 is keyed and settled on the card.
		keys(R.id.text_c, R.id.text_c, R.id.text_five, R.id.text_sett_acct);
		assertEquals("5", text(page, R.id.text_already_received));
		// 5 of 12 taken by card leaves 7 still to receive.
		assertEquals("7", text(page, R.id.text_wait_received));
		tap(host, page, R.id.txt_back);
		// Once part of the bill is paid, going back is refused.
		assertEquals(Host.app().getString(R.string.sale_paying_cant_do_this_and_delete), ShadowToast.getTextOfLatestToast());

		pick(host, ways, 0);
		keys(R.id.text_one, R.id.text_zero);
		// 10 in cash against the 7 still owed gives 3 change.
		assertEquals("3", text(page, R.id.text_change));
		keys(R.id.text_sett_acct);
		host.waitFor(500);
		assertEquals("0", text(screen, R.id.text_total_num));

		host.waitFor(4000);
		List<JsonObject> uploaded = shop.table("salebill");
		assertEquals(bills + 1, uploaded.size());
		Map<Long, BigDecimal> paid = new HashMap<>();
		// Maps each uploaded account id to its payment. Cash is expected at 7, not the 10 handed
		// over, so the change is not counted as paid.
		for (JsonElement account : uploaded.get(bills).getAsJsonArray("accounts")) {
			paid.put(account.getAsJsonObject().get("accId").getAsLong(), account.getAsJsonObject().get("payment").getAsBigDecimal());
		}
		assertEquals(0, new BigDecimal(5).compareTo(paid.get(7002L)));
		assertEquals(0, new BigDecimal(7).compareTo(paid.get(7001L)));
	}

	private void memberPasswordIsCheckedBeforeTheBalance() throws Exception {
		// a member as the retail open API sends it
		Member member = new Gson().fromJson("{\"name\":\"陈会员\",\"balamt\":\"50.00\",\"pwd\":\""
				+ PasswordEncoder.encode("246810") + "\"}", Member.class);
		// Single-element array so the lambda can record the member it is given.
		Member[] confirmed = new Member[1];
		MemberPasswordInputDialog dialog = new MemberPasswordInputDialog(host.top());
		dialog.setListener(m -> confirmed[0] = m);
		dialog.setMember(member);
		dialog.show();
		SaleTests.typeKeys(host, R.id.et_password, "135790");
		SaleTests.tap(host, R.id.txt_confirm);
		assertEquals(Host.app().getString(R.string.sale_pos_tip_error_pwd), ShadowToast.getTextOfLatestToast());
		// A wrong password shows the error and leaves the dialog open for another try.
		assertTrue(dialog.isShowing());
		dialog.setMember(member);
		SaleTests.typeKeys(host, R.id.et_password, "246810");
		SaleTests.tap(host, R.id.txt_confirm);
		// The right password hands the same member to the listener and closes the dialog.
		assertEquals(member, confirmed[0]);
		assertTrue(!dialog.isShowing());
	}

	/** Logs in, bills two crisps (12.00) on the phone and opens the settle page on the shop's accounts. */
	private CloudState.AccountSet openBillOfTwoCrisps() throws Exception {
		host = PosTill.open();
		// Accounts are given as id, name and type triples: cash, bank card and stored-value card.
		PosTill.settleAccounts("7001", "现金", "Cash", "7002", "银行卡", "1002", "7003", "储值卡", "MemberCard");
		tap(host, host.top().getWindow().getDecorView(), R.id.btn_sale_billing);
		host.waitFor(1000);
		screen = host.top().getWindow().getDecorView();
		RecyclerView products = screen.findViewById(R.id.recyclerProduct);
		pick(host, products, 2);
		pick(host, products, 2);
		tap(host, screen, R.id.text_settle_account);
		host.waitFor(600);
		page = screen.findViewById(R.id.layout_settacct);
		// Two picks of product 2 total 12 on the settle page.
		assertEquals("12", text(page, R.id.text_receipt));
		// The account set the till uploads to; tests read its tables after settling.
		return CloudStandIn.state().accountSet("710001");
	}

	/**
	 * Taps each id on the settle page in order, so keys(text_two, text_zero) enters 20.
	 */
	private void keys(int... keys) {
		for (int key : keys) {
			tap(host, page, key);
		}
	}
}
