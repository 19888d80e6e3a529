package com.dornemex.youshang.android.scm.ui.report.online;

import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.sale.SaleTests;
import com.dornemex.youshang.android.scm.ui.TradeTests;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportSaleItem;
import com.dornemex.youshang.android.scm.ui.view.ReportDatePicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import host.Host;
import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;

/**
 * The ERP home's report tab and the reports it opens show what the cloud sums from its bills and
 * accounts: today's sales and the money in the accounts, the products sold and the money received.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobTest {

	@Test
	public void theReportsShowTheCloudsSalesAndAccounts() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		CloudState.AccountSet branch = TradeTests.set(TradeTests.BRANCH);
		// the cloud keeps a bill's day as China's midnight of the date the till sent
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		long today = day.parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getTime();
		branch.table("salebill").add(saleOfCrisps(today));
		BigDecimal sales = BigDecimal.ZERO;
		BigDecimal received = BigDecimal.ZERO;
		for (JsonObject bill : branch.table("salebill")) {
			long date = bill.get("date").getAsLong();
			if (bill.get("transType").getAsLong() == 150601L && date >= today && date < today + 24L * 3600 * 1000) {
				sales = sales.add(bill.get("totalAmount").getAsBigDecimal());
				for (JsonElement account : bill.getAsJsonArray("accounts")) {
					received = received.add(account.getAsJsonObject().get("payment").getAsBigDecimal());
				}
			}
		}
		BigDecimal money = BigDecimal.ZERO;
		for (JsonObject account : branch.table("settacct")) {
			money = money.add(account.get("amount").getAsBigDecimal());
		}

		TradeTests.home(host);
		SaleTests.tapText(host, Host.app().getString(R.string.report));
		host.waitFor(1000);
		assertEquals(DecimalUtils.formatWan(sales), text(host, R.id.txt_sale_money));
		assertEquals(DecimalUtils.formatWan(money), text(host, R.id.txt_money_in));

		open(host, R.id.txt_report_sale);
		assertTrue(host.top() instanceof ReportSaleActivity);
		assertTrue(lists(host, R.id.report_sale_viewpager, "薯片70g"));
		host.back();

		open(host, R.id.txt_report_inout);
		assertTrue(host.top() instanceof ReportFundActivity);
		assertEquals(DecimalUtils.formatWan(received), text(host, R.id.txt_head_content_1));
	}

	/** A report date picker's quarter item (day, week, month, quarter, year) gives this quarter. */
	@Test
	public void theQuarterItemGivesThisQuarter() {
		ReportDatePicker picker = new ReportDatePicker(Host.app());
		int[] labels = {R.string.today_2, R.string.this_week, R.string.this_month, R.string.this_season, R.string.this_year};
		ReportDatePicker.DateItem[] items = new ReportDatePicker.DateItem[labels.length];
		for (int i = 0; i < labels.length; i++) {
			items[i] = new ReportDatePicker.DateItem();
			items[i].label = Host.app().getString(labels[i]);
		}
		picker.setData(items);
		final long[] range = new long[2];
		picker.setOnDateChangedListener((v, start, end) -> { range[0] = start; range[1] = end; });
		((ViewGroup) picker.findViewById(R.id.container)).getChildAt(3).performClick();
		assertEquals(DateUtils.getSeasonStart(), range[0]);
		assertEquals(DateUtils.getSeasonEnd(), range[1]);
	}

	/**
	 * Opens a report. The cloud answers only once the screen has drawn its first frame, as a
	 * network always does: the report's pages exist from that frame on.
	 */
	private static void open(Host host, int entry) {
		synchronized (CloudStandIn.state()) {
			tap(host, entry);
			host.waitFor(100);
		}
		host.waitFor(1500);
	}

	/** Whether a list on one of the pager's pages has a row of this product. */
	private static boolean lists(Host host, int pager, String product) {
		ViewGroup pages = SaleTests.view(host, pager);
		for (int i = 0; i < pages.getChildCount(); i++) {
			ListView list = (ListView) pages.getChildAt(i).findViewById(R.id.list_view);
			for (int row = 0; list != null && row < list.getCount(); row++) {
				if (product.equals(((ReportSaleItem) list.getItemAtPosition(row)).getInvName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Two bags of crisps sold today at another till of the branch, paid in cash. */
	private static JsonObject saleOfCrisps(long today) {
		long now = System.currentTimeMillis();
		JsonObject line = new JsonObject();
		line.addProperty("invid", 1003);
		line.addProperty("storeid", 2101);
		line.addProperty("unitId", 4002);
		line.addProperty("qty", "2");
		line.addProperty("price", "6");
		line.addProperty("amount", "12");
		line.addProperty("transType", 150601);
		JsonArray invs = new JsonArray();
		invs.add(line);
		JsonObject bill = new JsonObject();
		bill.addProperty("billid", CloudStandIn.state().calls().size() + 990000);
		bill.addProperty("number", "XS-TILL2-" + now);
		bill.addProperty("transType", 150601);
		bill.addProperty("date", today);
		bill.addProperty("createDate", today);
		bill.addProperty("contackid", "5001");
		bill.addProperty("totalAmount", "12");
		bill.addProperty("amount", "12");
		bill.addProperty("rpAmount", "12");
		bill.add("invs", invs);
		JsonObject cash = new JsonObject();
		cash.addProperty("accId", 7101);
		cash.addProperty("payment", "12");
		JsonArray accounts = new JsonArray();
		accounts.add(cash);
		bill.add("accounts", accounts);
		bill.addProperty("_mt", now);
		return bill;
	}
}
