package com.dornemex.youshang.android.scm.ui.inventory;

import static com.dornemex.youshang.android.scm.ui.TradeTests.menu;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.youshang.android.lib.network.HttpManager;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.sync.SynchHelper;
import com.dornemex.youshang.android.scm.business.inventory.product.ProductItem;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.PDCheckItem;
import com.dornemex.youshang.android.scm.model.transfer.Transfer;
import com.dornemex.youshang.android.scm.model.transfer.TransferEntry;
import com.dornemex.youshang.android.sale.SaleTests;
import com.dornemex.youshang.android.scm.ui.TradeTests;
import com.dornemex.youshang.android.scm.ui.inventory.pdcheck.PDCheckActivity;
import com.dornemex.youshang.android.scm.ui.inventory.query.InventoryQueryActivity;
import com.dornemex.youshang.android.scm.ui.location.TransferEditActivity;
import com.dornemex.youshang.android.scm.ui.location.TransferHistoryActivity;
import com.dornemex.youshang.android.scm.ui.location.adapter.TransferHistoryAdapter;
import com.dornemex.youshang.view.sortview.SortModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import host.Host;
import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;
import standin.devices.SideScanHead;

/**
 * Stock on the shop's two locations (门店仓 2001, 后仓 2002): an other-in bill, a transfer between
 * them and the stock query that shows both, a stock check and the stock warnings, from the ERP
 * home's inventory tab; and an other-out on the branch. The stand-in keeps its stock across tests,
 * so the checks read it first. With its service lapsed and two locations, the shop's licence check
 * refuses new transfers and checks: their screens start as the app starts them once the check has
 * passed.
 */
@RunWith(RobolectricTestRunner.class)
public class StockJobTest {

	private static final long COLA = 1002;
	private static final long WATER = 1001;

	@Test
	public void stockInTransferAndQuery() throws Exception {
		// a product new to the shop, with no stock anywhere yet
		CloudState.AccountSet shop = TradeTests.set(TradeTests.SHOP);
		JsonObject tea = JsonParser.parseString("{\"FInvNO\":\"SP-DB\",\"FName\":\"调拨绿茶\",\"FSpec\":\"500ml\","
				+ "\"FUnitId\":4001,\"categoryId\":\"3001\",\"price\":\"4.00\",\"purPrice\":\"2.50\",\"state\":1,"
				+ "\"isDelete\":0,\"isSerNum\":0,\"isWarranty\":0,\"purUnitId\":4001,\"saleUnitId\":4001,\"locations\":[]}")
				.getAsJsonObject();
		long teaId = CloudStandIn.state().add(shop, "inventory", "finvid", tea);
		try {
			Host host = TradeTests.open(TradeTests.SHOP);
			TradeTests.home(host);

			// ten into 门店仓 by an other-in bill
			tap(host, R.id.layout_inventory_other_in);
			tap(host, R.id.ll_add_bill);
			tap(host, R.id.btn_invoi_edit_choose);
			pickProduct(host, 0, "调拨绿茶", 10);
			assertTrue(text(host, R.id.tv_invoi_edit_total).startsWith("合计数量 10,"));
			menu(host, 101);
			host.waitFor(500);
			assertTrue(SaleTests.shows(SaleTests.view(host, R.id.lv_list_invoi), "无供应商"));
			assertEquals(1, uploaded(host, "all_invoiin", teaId).size());
			assertEquals(new BigDecimal("10"), shop.stockOf(teaId, 2001L));
			host.back();

			// four of them on to 后仓
			tap(host, R.id.layout_inventory_allocation);
			Activity history = host.top();
			assertTrue(history instanceof TransferHistoryActivity);
			history.startActivityForResult(new Intent(history, TransferEditActivity.class), 1);
			host.settle();
			tap(host, R.id.transfer_edit_outlocation_lnlyt);
			clickRow(host, R.id.listView, "门店仓");
			tap(host, R.id.transfer_edit_inlocation_lnlyt);
			clickRow(host, R.id.listView, "门店仓");
			tap(host, R.id.transfer_edit_chooseproduct_lnlyt);
			pickProduct(host, 1, "调拨绿茶", 4);
			menu(host, 101);
			assertEquals(Host.app().getString(R.string.transfer_edit_same_location), ShadowToast.getTextOfLatestToast());
			tap(host, R.id.transfer_edit_inlocation_lnlyt);
			clickRow(host, R.id.listView, "后仓");
			assertEquals("门店仓", text(host, R.id.transfer_edit_outlocation_txv));
			assertEquals("后仓", text(host, R.id.transfer_edit_inlocation_txv));
			menu(host, 101);
			host.waitFor(500);
			assertTrue(host.top() instanceof TransferHistoryActivity);
			assertTrue(SaleTests.shows(SaleTests.view(host, R.id.lv_transfer_history), "门店仓→后仓"));
			assertEquals(1, uploaded(host, "all_transfer", teaId).size());
			assertEquals(new BigDecimal("6"), shop.stockOf(teaId, 2001L));
			assertEquals(new BigDecimal("4"), shop.stockOf(teaId, 2002L));

			// the stock query shows the product's stock in each location
			host.back();
			tap(host, R.id.layout_inventory_query);
			ProductJobTest.closeGuide(host);
			assertTrue(host.top() instanceof InventoryQueryActivity);
			clickProduct(host, "调拨绿茶");
			host.waitFor(1000);
			View perLocation = Host.dialog().getWindow().getDecorView();
			assertTrue(SaleTests.shows(perLocation, "6瓶"));
			assertTrue(SaleTests.shows(perLocation, "4瓶"));
		} finally {
			shop.table("inventory").remove(tea);
		}
	}

	@Test
	public void otherOutShowsItsLinesWithTheirCostAfterTheSync() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		List<JsonObject> outs = TradeTests.set(TradeTests.BRANCH).table("all_invoiout");
		TradeTests.home(host);
		tap(host, R.id.layout_inventory_other_out);
		addBill(host, outs, "矿泉水550ml", "可乐330ml");
		host.back();
		tap(host, R.id.layout_inventory_other_out);
		clickRow(host, android.R.id.list, "无客户");
		host.waitFor(500);
		// the cloud costs them at their purchase prices, 1.00 and 2.00
		View lines = SaleTests.view(host, R.id.ll_invoi_product);
		for (String shown : new String[] {"矿泉水550ml", "1", "可乐330ml", "2"}) {
			assertTrue(shown, SaleTests.shows(lines, shown));
		}
		assertEquals("￥3", text(host, R.id.tv_invoi_totalamount));
	}

	@Test
	public void stockCheckBooksTheCountedStock() throws Exception {
		Host host = TradeTests.open(TradeTests.SHOP);
		CloudState.AccountSet shop = TradeTests.set(TradeTests.SHOP);
		BigDecimal cola = shop.stockOf(COLA, 2001L);
		BigDecimal water = shop.stockOf(WATER, 2002L);
		int gains = shop.table("all_invoiin").size();
		int losses = shop.table("all_invoiout").size();
		TradeTests.home(host);
		// as the inventory home starts it once the licence check has passed
		host.start(new Intent(Host.app(), PDCheckActivity.class));
		host.waitFor(500);
		count(host, "可乐330ml", "门店仓", cola.add(new BigDecimal("5")));
		count(host, "矿泉水550ml", "后仓", water.subtract(new BigDecimal("40")));
		assertEquals("已盘点 2 个商品有差异", text(host, R.id.tv_pdcheck_changed));
		menu(host, 130);
		host.waitFor(2000);

		// the gain is priced at the purchase price (可乐: 2.00), the loss goes out at cost
		JsonObject gain = shop.table("all_invoiin").get(gains);
		JsonObject gainLine = gain.getAsJsonArray("invs").get(0).getAsJsonObject();
		assertEquals(150701, gain.get("transType").getAsInt());
		assertEquals("5", gainLine.get("qty").getAsString());
		assertEquals(0, new BigDecimal("10.00").compareTo(gainLine.get("amount").getAsBigDecimal()));
		JsonObject loss = shop.table("all_invoiout").get(losses);
		assertEquals(150801, loss.get("transType").getAsInt());
		assertEquals("40", loss.getAsJsonArray("invs").get(0).getAsJsonObject().get("qty").getAsString());
		assertEquals(0, cola.add(new BigDecimal("5")).compareTo(shop.stockOf(COLA, 2001L)));
		assertEquals(0, water.subtract(new BigDecimal("40")).compareTo(shop.stockOf(WATER, 2002L)));
		assertEquals("已盘点 0 个商品有差异", text(host, R.id.tv_pdcheck_changed));
	}

	@Test
	public void twoOtherInsGoUpAndTheCountsGainComesDownIntoTheList() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		CloudState.AccountSet branch = TradeTests.set(TradeTests.BRANCH);
		List<JsonObject> ins = branch.table("all_invoiin");
		int before = ins.size();
		TradeTests.home(host);
		tap(host, R.id.layout_inventory_other_in);
		addBill(host, ins, "薯片70g");
		addBill(host, ins, "散装花生");
		assertEquals(before + 2, ins.size());
		host.back();

		// pulled down, the other-in list brings the count's gain bill from the cloud beside them
		host.start(new Intent(Host.app(), PDCheckActivity.class));
		host.waitFor(500);
		count(host, "矿泉水550ml", "分店仓", branch.stockOf(WATER, 2101L).add(new BigDecimal("8")));
		menu(host, 130);
		SaleTests.waitUntil(host, () -> ins.size() > before + 2 && Host.dialog() == null, 10000);
		String gain = ins.get(before + 2).get("billNo").getAsString();
		host.back();
		tap(host, R.id.layout_inventory_other_in);
		PullToRefreshListView list = SaleTests.view(host, R.id.lv_list_invoi);
		list.setRefreshing();
		SaleTests.waitUntil(host, () -> !list.isRefreshing(), 10000);
		clickRow(host, android.R.id.list, gain);
		host.waitFor(500);
		assertTrue(SaleTests.shows(SaleTests.view(host, R.id.ll_invoi_product), "矿泉水550ml"));
	}

	@Test
	public void warningsListStockBelowItsLimit() throws Exception {
		Host host = TradeTests.open(TradeTests.SHOP);
		JsonObject cola = null;
		for (JsonObject product : TradeTests.set(TradeTests.SHOP).table("inventory")) {
			if (product.get("finvid").getAsLong() == COLA) {
				cola = product;
			}
		}
		cola.addProperty("lowQty", "100000");
		try {
			TradeTests.home(host);
			tap(host, R.id.layout_inventory_warning);
			host.waitFor(500);
			assertTrue(SaleTests.shows(SaleTests.view(host, R.id.lv_warning), "可乐330ml"));
			tap(host, R.id.rb_warning_high);
			host.waitFor(500);
			assertFalse(SaleTests.shows(SaleTests.view(host, R.id.lv_warning), "可乐330ml"));
		} finally {
			cola.remove("lowQty");
		}
	}

	@Test
	public void aStockQueryRefreshThatFailsOnTheNetworkEnds() throws Exception {
		Host host = TradeTests.open(TradeTests.SHOP);
		PullToRefreshListView list = loadedStockQuery(host);
		// the network is down: the app's client reaches no server
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		OkHttpClient client = HttpManager.getInstance().getClient();
		client.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort())));
		try {
			list.setRefreshing();
			SaleTests.waitUntil(host, () -> ShadowToast.getTextOfLatestToast() != null
					&& ShadowToast.getTextOfLatestToast().equals(Host.app().getString(R.string.error_query)), 10000);
			assertEquals(Host.app().getString(R.string.error_query), ShadowToast.getTextOfLatestToast());
			assertFalse(list.isRefreshing());
		} finally {
			client.setProxy(null);
		}
	}

	/** A second stock query opened over the first: once the first is gone, the side scan head's code still reaches the second. */
	@Test
	public void theSideScanStillReachesTheSecondQueryWhenTheFirstIsGone() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		TradeTests.home(host);
		tap(host, R.id.layout_inventory_query);
		ProductJobTest.closeGuide(host);
		Activity first = host.top();
		host.start(new Intent(Host.app(), InventoryQueryActivity.class));
		first.finish();
		host.settle();
		SideScanHead.present(Host.app(), "6900000000011");
		host.settle();
		assertEquals("6900000000011", text(host, R.id.et_search_box));
	}

	@Test
	public void aStockQueryRefreshAnsweredAsTakenOverEnds() throws Exception {
		Host host = TradeTests.open(TradeTests.SHOP);
		PullToRefreshListView list = loadedStockQuery(host);
		// the owner logged in on another device: the server answers code 100
		CloudStandIn.state().kickOut("shop_owner");
		list.setRefreshing();
		SaleTests.waitUntil(host, () -> !list.isRefreshing(), 10000);
		assertFalse(list.isRefreshing());
	}

	@Test
	public void aTransferRowWithoutLinesKeepsNoOtherTransfersTotal() throws Exception {
		Host host = TradeTests.open(TradeTests.SHOP);
		TransferEntry five = new TransferEntry();
		five.setNum(new BigDecimal("5"));
		Transfer full = new Transfer();
		full.setBillNo("DB-1");
		full.setBillDate(new Date());
		full.setIsCheck(1);
		full.setEntryList(new ArrayList<TransferEntry>(Arrays.asList(five)));
		Transfer empty = new Transfer();
		empty.setBillNo("DB-2");
		empty.setBillDate(new Date());
		empty.setIsCheck(1);
		empty.setEntryList(new ArrayList<TransferEntry>());
		TransferHistoryAdapter adapter = new TransferHistoryAdapter(new ArrayList<Transfer>(Arrays.asList(full, empty)));
		ListView parent = new ListView(host.top());
		View row = adapter.getView(0, null, parent);
		assertEquals("5", ((TextView) row.findViewById(R.id.item_sale_history_price_txv)).getText().toString());
		// the row view is reused for the transfer without lines
		adapter.getView(1, row, parent);
		assertEquals("", ((TextView) row.findViewById(R.id.item_sale_history_price_txv)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.item_sale_history_number_txv)).getText().toString());
	}

	/**
	 * In the product screen: shows the stock of one location (0 门店仓, 1 后仓), taps the product,
	 * adds to its count and confirms the selection. The picked product must have no stock on the
	 * stand-in in that location: storing a location's stock fails in the first commit (a blanked
	 * column name in LocationInventoryDao).
	 */
	private static void pickProduct(Host host, int location, String name, int count) {
		ProductJobTest.closeGuide(host);
		tap(host, R.id.rl_location_select);
		((AlertDialog) Host.dialog()).getListView().performItemClick(null, location, location);
		host.waitFor(1000);
		clickProduct(host, name);
		host.waitFor(500);
		for (int i = 1; i < count; i++) {
			tap(host, R.id.iv_inv_count_add);
		}
		tap(host, R.id.custom_dialog_positive);
		tap(host, R.id.btn_product_select_ok);
	}

	/**
	 * From an other in or out list: adds a bill of the products, saves it and waits for its upload
	 * to reach the cloud's bills.
	 */
	private static void addBill(Host host, List<JsonObject> bills, String... names) {
		int before = bills.size();
		tap(host, R.id.ll_add_bill);
		tap(host, R.id.btn_invoi_edit_choose);
		ProductJobTest.closeGuide(host);
		host.waitFor(1000);
		for (String name : names) {
			clickProduct(host, name);
			host.waitFor(500);
			tap(host, R.id.custom_dialog_positive);
		}
		tap(host, R.id.btn_product_select_ok);
		menu(host, 101);
		SaleTests.waitUntil(host, () -> bills.size() > before && !SynchHelper.getInstance().isSyncing(), 10000);
	}

	static void clickProduct(Host host, String name) {
		ListView list = SaleTests.view(host, android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof SortModel && name.equals(((ProductItem) ((SortModel) item).getObj()).getInvName())) {
				list.performItemClick(null, i, i);
				host.settle();
				return;
			}
		}
		throw new AssertionError("no product " + name);
	}

	private static void clickRow(Host host, int listId, String words) {
		View list = SaleTests.view(host, listId);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 1080, list.getMeasuredHeight());
		TradeTests.pick(host, listId, words);
	}

	/** Enters the counted quantity of a product in a location. */
	private static void count(Host host, String name, String location, BigDecimal counted) {
		ListView list = SaleTests.view(host, R.id.lv_pdcheck);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof PDCheckItem && name.equals(((PDCheckItem) item).getInvName())
					&& location.equals(((PDCheckItem) item).getLocationName())) {
				list.performItemClick(null, i, i);
				host.settle();
				type(host, R.id.et_pdcheck_pdinventory, counted.toPlainString());
				tap(host, R.id.custom_dialog_positive);
				return;
			}
		}
		throw new AssertionError("no row " + name + " " + location);
	}

	/** Opens the stock query from the ERP home and waits for its first load to end. */
	private static PullToRefreshListView loadedStockQuery(Host host) {
		TradeTests.home(host);
		tap(host, R.id.layout_inventory_query);
		ProductJobTest.closeGuide(host);
		PullToRefreshListView list = SaleTests.view(host, R.id.list_view);
		SaleTests.waitUntil(host, () -> !list.isRefreshing(), 10000);
		return list;
	}

	/** Waits for the stand-in to hold the bills of the product that the screen's upload sent. */
	private static List<JsonObject> uploaded(Host host, String table, long invId) {
		List<JsonObject> bills = new ArrayList<JsonObject>();
		for (int i = 0; i < 100 && bills.isEmpty(); i++) {
			host.waitFor(100);
			CloudState.AccountSet shop = TradeTests.set(TradeTests.SHOP);
			synchronized (shop) { // the stand-in's server thread may be storing an upload
				for (JsonObject bill : shop.table(table)) {
					String line = bill.getAsJsonArray("invs").get(0).getAsJsonObject().toString();
					if (line.contains("\"invId\":" + invId + ",") || line.contains("\"inventoryId\":" + invId + ",")) {
						bills.add(bill);
					}
				}
			}
		}
		return bills;
	}
}
