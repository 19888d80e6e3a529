package com.dornemex.youshang.android.scm.ui.invpu;

import static com.dornemex.youshang.android.scm.ui.TradeTests.menu;
import static com.dornemex.youshang.android.scm.ui.TradeTests.pick;
import static com.dornemex.youshang.android.sale.SaleTests.shows;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static com.dornemex.youshang.android.sale.SaleTests.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.TradeTests;
import com.dornemex.youshang.android.scm.ui.report.online.ReportProductInventoryActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import host.Host;

/**
 * A purchase from the ERP home: a bill for a supplier with a product bought by the box, left unpaid,
 * goes to the cloud and then shows in the purchase list and the stock report; a return made from that bill
 * follows the same way, and deleting the purchase takes its stock back out.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobTest {

	@Test
	public void aPurchaseAndAReturnAreSavedOnTheCloudAndListed() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		List<JsonObject> cloudBills = TradeTests.set(TradeTests.BRANCH).table("all_purchasebill");
		int before = cloudBills.size();
		TradeTests.home(host);

		tap(host, R.id.heb_purchase_history_entry);
		buy(host, 2);
		assertEquals("￥48.00", text(host, R.id.tv_bill_total_amount));
		save(host);
		assertTrue(host.top() instanceof PurchaseBillListActivity);
		assertTrue(shows(host.window(), "宏达批发"));
		assertTrue(shows(host.window(), "48.00"));

		JsonObject bill = cloudBills.get(before);
		assertTrue(shows(host.window(), bill.get("billNo").getAsString()));
		assertEquals(150501L, bill.get("transType").getAsLong());
		assertEquals(5101L, bill.get("customerId").getAsLong());
		JsonObject line = bill.getAsJsonArray("invs").get(0).getAsJsonObject();
		assertEquals(1001L, line.get("inventoryId").getAsLong());
		assertEquals(4102L, line.get("unitId").getAsLong());
		assertEquals(0, new BigDecimal("2").compareTo(line.get("num").getAsBigDecimal()));
		assertEquals(0, new BigDecimal("48").compareTo(bill.get("totalAmount").getAsBigDecimal()));

		// the stock report: the 48 bottles in the two boxes, at their cost
		stockReport(host);
		assertEquals("48.00", text(host, R.id.tv_inventory_amount));
		assertEquals("48.00", text(host, R.id.tv_inventory_sum));
		host.back();

		ListView list = ((PullToRefreshListView) view(host, R.id.lv_suppliers)).getRefreshableView();
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		host.waitFor(500);
		tap(host, R.id.btn_detail_action);
		host.waitFor(1000);
		assertTrue(host.top() instanceof PurchaseBillToReturnActivity);
		assertEquals("￥48.00", text(host, R.id.tv_bill_total_amount));
		// like the purchase, the return is left unpaid: no account takes the money
		type(host, R.id.et_payment_current, "0");
		save(host);
		JsonObject back = cloudBills.get(before + 1);
		assertEquals(150502L, back.get("transType").getAsLong());
		assertEquals(bill.get("billid").getAsLong(), back.getAsJsonArray("invs").get(0).getAsJsonObject().get("srcBillId").getAsLong());

		// deleting the purchase from its edit screen takes its bottles back out of stock, where the return left none
		assertTrue(host.top() instanceof PurchaseBillDetailActivity);
		menu(host, 103);
		tap(host, R.id.btn_delete);
		tap(host, R.id.custom_dialog_positive);
		host.waitFor(1500);
		assertTrue(host.top() instanceof PurchaseBillListActivity);
		assertFalse(shows(host.window(), bill.get("billNo").getAsString()));
		stockReport(host);
		assertEquals("-48.00", text(host, R.id.tv_inventory_amount));
	}

	/** Adds a bill on the list: the supplier, then boxes of water at the box price, nothing paid. */
	private static void buy(Host host, int boxes) {
		menu(host, 102);
		tap(host, R.id.rl_supplier_line);
		pick(host, R.id.lv_contacts, "宏达批发");
		tap(host, R.id.rl_commodity_line);
		host.waitFor(1000);
		TradeTests.skipGuide(host);
		pick(host, android.R.id.list, "矿泉水550ml");
		host.waitFor(500);
		for (int i = 1; i < boxes; i++) {
			tap(host, R.id.iv_inv_count_add);
		}
		tap(host, R.id.custom_dialog_positive);
		tap(host, R.id.btn_product_select_ok);
		type(host, R.id.et_payment_current, "0");
	}

	private static void stockReport(Host host) {
		host.start(new Intent(Host.app(), ReportProductInventoryActivity.class));
		host.waitFor(1500);
	}

	private static void save(Host host) {
		menu(host, 101);
		host.waitFor(1500);
	}
}
