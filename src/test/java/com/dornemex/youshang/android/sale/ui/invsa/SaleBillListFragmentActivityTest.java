/*
 * Makes one cash sale on the phone till, then finds it in the sale history by its number and opens
 * its detail. It then returns part of that sale: the return takes the sale as its source bill,
 * ticks only the crisps line and settles the refund back. sellTwoCrispsAndACola returns the bill
 * number that the history search depends on. That number assumes the sale is the till's first of
 * the day, 0001.
 */
package com.dornemex.youshang.android.sale.ui.invsa;

import static com.dornemex.youshang.android.sale.SaleTests.shows;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static com.dornemex.youshang.android.sale.SaleTests.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.PosTill;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.settacct.ReturnPayWayDialog;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The till's sale bills: listed, found by number and opened; then part of one returned against it. */
@RunWith(RobolectricTestRunner.class)
public class SaleBillListFragmentActivityTest {
	private Host host;

	@Test
	public void aBillIsListedFoundOpenedAndPartlyReturned() throws Exception {
		host = PosTill.open();
		PosTill.settleAccounts("7001", "现金", "Cash", "7002", "银行卡", "1002");
		String number = sellTwoCrispsAndACola();

		tap(host, R.id.btn_sale_history);
		host.waitFor(1000);
		// The history lists the new bill with its 15.50.
		assertTrue(shows(host, number));
		assertTrue(shows(host, "15.50"));
		// A number from another day hides the bill; typing its own number brings it back, at row
		// 0.
		type(host, R.id.et_search, "XS1999");
		host.waitFor(500);
		assertFalse(shows(host, number));
		type(host, R.id.et_search, number);
		host.waitFor(500);
		PosTill.pick(host, (RecyclerView) view(host, R.id.recycler_sale), 0);
		host.waitFor(500);
		assertTrue(host.top() instanceof SaleBillDetailFragmentActivity);
		assertEquals(number, text(host, R.id.text_num));
		assertEquals("15.50", text(host, R.id.text_receipt));
		// Two backs: from the detail to the history, then from the history to the home.
		host.back();
		host.back();

		tap(host, R.id.btn_sale_billing);
		host.waitFor(1000);
		chooseCrisps();
		// With only the crisps line chosen, 2 × 6 = 12 is due back.
		assertEquals("12", text(host, R.id.text_receivable));
		tap(host, R.id.text_settle_account);
		host.waitFor(600);
		// The return's settle page fills in the refund by itself: all 12 to the 现金 account, with
		// no way picked.
		assertEquals("现金", text(host, R.id.txt_return_account_name));
		assertEquals("12", text(host, R.id.txt_return_account_actual_amount));
		tap(host, R.id.text_sett_acct);
		host.waitFor(500);
		assertTrue(Host.dialog() instanceof ReturnPayWayDialog); // the return is saved: what went back, per account
		host.back();
	}

	/** Rings up two crisps and a cola (15.50), paid 20 in cash, and waits for its upload. */
	private String sellTwoCrispsAndACola() {
		tap(host, R.id.btn_sale_billing);
		host.waitFor(1000);
		RecyclerView products = view(host, R.id.recyclerProduct);
		// The crisps twice and row 0, the cola: 12 + 3.5 = 15.50.
		PosTill.pick(host, products, 2);
		PosTill.pick(host, products, 2);
		PosTill.pick(host, products, 0);
		tap(host, R.id.text_settle_account);
		host.waitFor(600);
		// Way 0 with 20 keyed in, so the change is 20 − 15.5 = 4.5.
		PosTill.pick(host, (RecyclerView) view(host, R.id.recycler_view), 0);
		tap(host, R.id.text_two);
		tap(host, R.id.text_zero);
		assertEquals("4.5", text(host, R.id.text_change));
		tap(host, R.id.text_sett_acct);
		host.waitFor(4000);
		host.back();
		// Built from today's date, so it matches only when this sale is the till's first of the
		// day.
		return "XS" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + "0001";
	}

	/**
	 * Return against a source bill: find the sale by its remark (the till's own "XS..." number; this
	 * search reads remark and member phone only) and tick its crisps line only.
	 */
	private void chooseCrisps() {
		// The first txt_right, then choose-source-order, reach the source-bill search; typing XS
		// matches the sale's remark.
		tap(host, R.id.txt_right);
		tap(host, R.id.txt_choose_source_order);
		type(host, R.id.et_search, "XS");
		host.waitFor(1000);
		ExpandableListView orders = view(host, R.id.expand_list_view);
		// List views create their row views only during layout. Measuring at up to 1080 by 4000
		// and laying the list out makes the rows of this short list children that the loop can
		// read.
		orders.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		orders.layout(0, 0, orders.getMeasuredWidth(), orders.getMeasuredHeight());
		for (int i = 0; i < orders.getChildCount(); i++) {
			// Rows without cb_choose are skipped; only lines whose product text starts with 薯片 get
			// ticked.
			CheckBox line = orders.getChildAt(i).findViewById(R.id.cb_choose);
			if (line != null && ((TextView) orders.getChildAt(i).findViewById(R.id.text_product_info)).getText().toString().startsWith("薯片")) {
				line.setChecked(true);
			}
		}
		// The second txt_right confirms the choice and puts the ticked line on the bill.
		tap(host, R.id.txt_right);
		host.waitFor(1000);
	}
}
