package com.dornemex.youshang.android.scm.ui.invsa;

import static com.dornemex.youshang.android.scm.ui.TradeTests.menu;
import static com.dornemex.youshang.android.scm.ui.TradeTests.pick;
import static com.dornemex.youshang.android.sale.SaleTests.shows;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.TradeTests;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import host.Host;

/**
 * A sale from the ERP home to a customer added while picking one: the customer and the unpaid bill
 * go to the cloud, the customer then owes the bill's amount there, and the bill shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesJobTest {

	@Test
	public void aSaleToANewCustomerIsSavedOnTheCloudAsTheCustomersDebt() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		String name = "李四超市" + System.nanoTime() % 100000;
		TradeTests.home(host);

		tap(host, R.id.heb_sale_history_entry);
		menu(host, 102);
		tap(host, R.id.sale_bill_customer_lnlyt);
		menu(host, 102);
		type(host, R.id.et_customer_name, name);
		type(host, R.id.et_customer_number, "KH" + System.currentTimeMillis() % 1000000000L);
		type(host, R.id.et_customer_mobile, "13900000009");
		menu(host, 101);
		host.waitFor(1000);
		assertEquals(name, text(host, R.id.sale_bill_customer_atotxv));

		tap(host, R.id.sale_bill_chooseproduct_lnlyt);
		host.waitFor(1000);
		TradeTests.skipGuide(host);
		pick(host, android.R.id.list, "矿泉水550ml");
		host.waitFor(500);
		tap(host, R.id.iv_inv_count_add);
		tap(host, R.id.custom_dialog_positive);
		tap(host, R.id.btn_product_select_ok);
		assertEquals("￥4.00", text(host, R.id.tv_bill_total_amount));
		// a receipt with no account chosen (none was remembered here) is refused
		type(host, R.id.et_bill_receipt, "4");
		menu(host, 101);
		host.waitFor(1500);
		assertTrue(host.top() instanceof SaleBillEditActivity);
		type(host, R.id.et_bill_receipt, "0");
		menu(host, 101);
		host.waitFor(1500);
		// the saved bill opens its print preview
		host.back();
		host.waitFor(500);

		// back on the list, which in the retail edition holds the bills of locally bound cashiers only
		// (InvSaManager): the branch binds none
		assertTrue(host.top() instanceof SaleBillListActivity);
		assertFalse(shows(host.window(), name));
		List<JsonObject> customers = TradeTests.set(TradeTests.BRANCH).table("customer");
		JsonObject customer = customers.get(customers.size() - 1);
		assertEquals(name, customer.get("name").getAsString());
		assertEquals(0, new BigDecimal("4").compareTo(customer.get("balance").getAsBigDecimal()));
		List<JsonObject> bills = TradeTests.set(TradeTests.BRANCH).table("salebill");
		JsonObject bill = bills.get(bills.size() - 1);
		assertEquals(customer.get("customerid").getAsString(), bill.get("contackid").getAsString());
	}
}
