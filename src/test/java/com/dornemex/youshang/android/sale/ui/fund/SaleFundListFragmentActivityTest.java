/*
 * Rings up two identical sales on the phone till, each paid 5 through one settle way and 7 through
 * another. It then checks the fund screens against those sales: the totals per account, the detail
 * of one account, a year filter, the home's figures for the day, and the shift handover. Each sale
 * leaves the billing screen by back, so every tap on a home button starts from the sale home.
 */
package com.dornemex.youshang.android.sale.ui.fund;

import static com.dornemex.youshang.android.sale.SaleTests.shows;
import static com.dornemex.youshang.android.sale.SaleTests.string;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static com.dornemex.youshang.android.sale.SaleTests.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.dornemex.youshang.android.sale.PosTill;
import com.dornemex.youshang.android.sale.R;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The money the till took, per account and day, and the shift handover that sums it up (leaving for
 * the login screen ends the sale home, whose destroy stops at BluetoothPrintManager's blank UUID).
 */
@RunWith(RobolectricTestRunner.class)
public class SaleFundListFragmentActivityTest {
	private Host host;

	@Test
	public void moneyTakenPerAccountThenTheShiftIsHandedOver() throws Exception {
		host = PosTill.open();
		// Two settle accounts, each given as a code, a name and a settlement.
		PosTill.settleAccounts("7001", "现金", "Cash", "7002", "银行卡", "1002");
		sellTwoCrispsPaying5ByCardAnd7InCash();
		sellTwoCrispsPaying5ByCardAnd7InCash();
		host.waitFor(4000); // the second sale's sync brings the first back, a paid sale of this till

		tap(host, R.id.btn_sale_fund);
		host.waitFor(1000);
		// In all 24 = 2 × 12; per account, 14 = 2 × 7 and 10 = 2 × 5.
		assertTrue(shows(host, "￥24.00"));
		assertTrue(shows(host, "￥14.00"));
		assertTrue(shows(host, "￥10.00"));
		ListView accounts = view(host, R.id.accout_list_view);
		// Row 1 is the account that took 7 from each sale: its detail lists both bills at ￥7.00
		// and none at ￥5.00.
		accounts.performItemClick(accounts.getChildAt(1), 1, 1);
		host.settle();
		host.waitFor(1000);
		assertTrue(host.top() instanceof SaleFundDetailFragmentActivity);
		// Bill numbers are XS, then today's date as yyyyMMdd, then a count: 0001 for the first
		// sale and 0002 for the second.
		String today = "XS" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		assertTrue(shows(host, today + "0001"));
		assertTrue(shows(host, today + "0002"));
		assertTrue(shows(host, "￥7.00"));
		assertFalse(shows(host, "￥5.00"));
		host.back();

		// txt_right opens the period choice; a whole year still covers both sales, so the total
		// stays 24.
		tap(host, R.id.txt_right);
		tap(host, R.id.relative_year);
		tap(host, R.id.txt_confirm);
		host.waitFor(500);
		assertTrue(shows(host, "￥24.00"));
		host.back();
		assertEquals(string(R.string.home_sale_num, 2), text(host, R.id.tv_sale_num)); // the home's today
		assertEquals("24.00", text(host, R.id.tv_sale_price));

		// The handover sums the same two sales; with no returns, the income equals the 24.00 sold.
		tap(host, R.id.btn_sale_handover);
		host.waitFor(500);
		assertEquals("2", text(host, R.id.txt_sale_num));
		assertEquals("24.00", text(host, R.id.txt_sale_amount));
		assertEquals("0", text(host, R.id.txt_back_num));
		assertEquals("24.00", text(host, R.id.txt_handover_income));
	}

	private void sellTwoCrispsPaying5ByCardAnd7InCash() {
		tap(host, R.id.btn_sale_billing);
		host.waitFor(1000);
		RecyclerView products = view(host, R.id.recyclerProduct);
		// The crisps twice, so 12 is due.
		PosTill.pick(host, products, 2);
		PosTill.pick(host, products, 2);
		tap(host, R.id.text_settle_account);
		host.waitFor(600);
		RecyclerView ways = view(host, R.id.recycler_view);
		// Way 1 takes a part payment of 5, leaving 7 due.
		PosTill.pick(host, ways, 1);
		tap(host, R.id.text_five);
		tap(host, R.id.text_sett_acct);
		// Way 0 then gets 10 keyed in, which covers the 7; settling closes the sale and empties
		// the bill.
		PosTill.pick(host, ways, 0);
		tap(host, R.id.text_one);
		tap(host, R.id.text_zero);
		tap(host, R.id.text_sett_acct);
		host.waitFor(500);
		assertEquals("0", text(host, R.id.text_total_num));
		// Back returns to the sale home for the next call or check.
		host.back();
	}
}
