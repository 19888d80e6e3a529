/*
 * Runs the app's sync against CloudStandIn's server state, and checks both ends: the local
 * database through DatabaseHelper's DAOs, and the tables of account set 710001. logIn runs before
 * each test. It ends any sync helper left over, starts StandIns, launches the app and logs in;
 * openAndSync then opens the account set and waits for its first sync. Later syncs go through
 * syncNow. Both wait in waitForSync on the server's call log, so the call count is read before the
 * sync starts. saveBill writes an unsent bill the way the sale screens do, for a following sync to
 * upload.
 */
package com.dornemex.youshang.android.scm.business.global.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.payment.PaymentConverter;
import com.dornemex.youshang.android.scm.business.salesorder.SalesOrderBusiness;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.model.payment.Payment;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.ui.cloud.CloudUnsynchronizeActivity;
import com.dornemex.youshang.android.scm.ui.invsa.SaleBillEditActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import host.Host;
import host.StandIns;
import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;

/**
 * The sync jobs from the program's start on the cloud stand-in: the first sync after opening an account
 * set, bills made offline uploaded at the next sync, deletions on the server, and an expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

	/**
	 * server and shop hold the server's state and account set 710001; db is set only by
	 * openAndSync, so the DAO helpers need it to have run.
	 */
	private final Host host = new Host();
	private CloudState server;
	private CloudState.AccountSet shop;
	private DatabaseHelper db;

	@Before
	public void logIn() throws Exception {
		// a sale home left open by an earlier test in this JVM would still hold the sync helper
		SynchHelper.getInstance().onDestroy();
		StandIns.start();
		server = CloudStandIn.state();
		shop = server.accountSet("710001");
		host.launch();
		// The wait lets the launch reach the login screen, which is the top activity read next.
		host.waitFor(4000);
		Activity login = host.top();
		((TextView) login.findViewById(R.id.login_username_edt)).setText("shop_owner");
		((TextView) login.findViewById(R.id.login_password_edt)).setText("StandIn#2024");
		login.findViewById(R.id.login_login_txv).performClick();
		host.waitFor(3000);
	}

	/** Opens the account set as the login does once its check passed; the sale home then syncs. */
	private void openAndSync() {
		// Calls so far; only calls after this index count for the sync that follows.
		int calls = server.calls().size();
		StandIns.openFdb(host, "演示商店");
		// The helper is read once the account set is open.
		db = DatabaseHelper.getDatabaseHelper(Host.app());
		waitForSync(calls);
	}

	/** Taps the sale home's sync button and waits until the sync has ended. */
	private void syncNow() {
		int calls = server.calls().size();
		host.top().findViewById(R.id.img_sync).performClick();
		waitForSync(calls);
	}

	/** A sync ends with the delete records, after which the helper leaves its syncing state. */
	private void waitForSync(int callsBefore) {
		// Polls up to 240 times at 250 ms, one minute in all. It stops once the server has seen
		// delete 710001 since callsBefore and the helper is no longer syncing, then waits 500 ms
		// more.
		for (int i = 0; i < 240; i++) {
			host.waitFor(250);
			List<String> calls = server.calls();
			if (calls.subList(callsBefore, calls.size()).contains("delete 710001")
					&& !SynchHelper.getInstance().isSyncing()) {
				host.waitFor(500);
				return;
			}
		}
		// The failure lists every call the server recorded, to show where the sync stopped.
		throw new AssertionError("the sync did not end; calls: " + server.calls());
	}

	private Contack contack(long fid) {
		// The first local contact with that cloud fid; get(0) throws if none was downloaded.
		return db.getContackDao().queryForEq("fid", fid).get(0);
	}

	private BigDecimal balanceOnServer(long customerId) {
		// A customer's balance as the server holds it, or null when the id is absent.
		for (JsonObject c : shop.table("customer")) {
			if (c.get("customerid").getAsLong() == customerId) {
				return c.get("balance").getAsBigDecimal();
			}
		}
		return null;
	}

	private Inventory product(long fid) {
		return db.getInventoryDao().queryForEq("fid", fid).get(0);
	}

	/** A cash-desk bill as the sale screens save it: one line from the shop's location, unpaid. */
	private InvSa saveBill(long id, long productFid, String qty) {
		Inventory product = product(productFid);
		InvSa bill = new InvSa();
		bill.setId(id);
		bill.setNumber("XS-T" + id);
		bill.setRemark(bill.getNumber());
		// Type 150601 on the bill and its line, contact 5001 and payState 1, as the sale screens
		// save a cash-desk bill.
		bill.setTransType(150601L);
		bill.setContack(contack(5001));
		bill.setCreateDate(new Date());
		bill.setDate(bill.getCreateDate());
		bill.setModifyLocalTime(bill.getCreateDate());
		bill.setIsCheck(1);
		bill.setUserName(YSApplication.getUserName());
		// dataType 0 marks the bill as not yet uploaded; the tests expect 1 once it has been sent.
		bill.setDataType(0);
		bill.setState(0);
		bill.setPayState(1);
		bill.setFdbId(YSApplication.getServiceId());
		InventrySa line = new InventrySa();
		line.setInvSaId(id);
		line.setProduct(product);
		line.setInvid(product.getId());
		// The line's store is the local id of location 2001.
		line.setStoreid(db.getLocationDao().queryForEq("locationid", 2001L).get(0).getId());
		line.setTransType(150601L);
		line.setQty(new BigDecimal(qty));
		line.setPrice(product.getRetailPrice());
		line.setSalePrice(product.getRetailPrice());
		line.setDisRate(new BigDecimal("100"));
		line.setDisAmount(BigDecimal.ZERO);
		// Amount is qty × retail price, e.g. 3 × the water's price. With rpAmount 0 and no
		// accounts, the whole amount stays owed.
		line.setAmount(line.getQty().multiply(line.getPrice()));
		List<InventrySa> lines = new ArrayList<InventrySa>();
		lines.add(line);
		bill.setInvs(lines);
		bill.setAmount(line.getAmount());
		bill.setTotalAmount(line.getAmount());
		bill.setRpAmount(BigDecimal.ZERO);
		bill.setAccounts(new ArrayList<SettleEntry>());
		// saveBillWithEntries must return 1 for the bill to count as saved.
		assertEquals(1, new InvSaManager(db).saveBillWithEntries(bill, lines, false));
		return bill;
	}

	@Test
	public void firstSyncFillsTheLocalDatabase() {
		openAndSync();

		Inventory water = product(1001);
		assertEquals("矿泉水550ml", water.getName());
		assertEquals("饮料", db.getAssistDao().queryForId(water.getCategoryId()).getName());
		// The water arrives with two prices, two location stock rows and its category, and unit
		// 4102 has a rate of 24.
		assertEquals(2, db.getInvPriceDao().queryForEq("inventoryId", water.getId()).size());
		assertEquals(0, new BigDecimal("24").compareTo(db.getUnitDao().queryForEq("cloudUnitId", 4102L).get(0).getRate()));
		assertEquals(2, db.getLocationInvDao().queryForEq("inventoryId", water.getId()).size());
		assertEquals("张三便利店", contack(5002).getName());
		assertEquals("宏达批发", contack(5101).getName());
		assertEquals("陈会员", contack(8001).getName());
		assertEquals("后仓", db.getLocationDao().queryForEq("locationid", 2002L).get(0).getLocationname());
		assertEquals("李收银", db.getStaffDao().queryForEq("fid", 6002L).get(0).getName());
		// nothing downloaded is waiting to go up
		SynchManager.updateUnsyncData(SynchManager.BIT_ALL);
		assertTrue(SynchManager.SYNC_DATAS.toString(), SynchManager.SYNC_DATAS.isEmpty());
	}

	@Test
	public void billsMadeOfflineAreUploadedAtTheNextSync() {
		JsonObject crisps = JsonParser.parseString("{\"FInvNO\":\"SP-T\",\"FName\":\"试销饼干\",\"FUnitId\":4002,"
				+ "\"categoryId\":\"3002\",\"price\":\"8.00\",\"purPrice\":\"5.00\",\"state\":1,\"isDelete\":0}").getAsJsonObject();
		// The new product gets its id from the server, and the first sync downloads it.
		long crispsId = server.add(shop, "inventory", "finvid", crisps);
		openAndSync();
		BigDecimal stockBefore = shop.stockOf(1001, 2001L);
		// Server stock and customer 5001's balance before the offline bills.
		BigDecimal owedBefore = balanceOnServer(5001);

		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the sync tap fails at once with the network error.
		shadowOf(cm).setActiveNetworkInfo(null);
		InvSa water = saveBill(System.currentTimeMillis(), 1001, "3");
		// The second bill's id is one above the first's.
		InvSa biscuits = saveBill(water.getId() + 1, crispsId, "1");
		host.top().findViewById(R.id.img_sync).performClick();
		host.waitFor(500);
		assertEquals(Host.app().getString(R.string.error_network), ShadowToast.getTextOfLatestToast());

		// the server has meanwhile dropped the new product
		shop.table("inventory").remove(crisps);
		shadowOf(cm).setActiveNetworkInfo(online);
		syncNow();

		InvSa sent = db.getInvSaDao().queryForId(water.getId());
		// The water bill is marked sent and given the server's fid. Stock at 2001 is 3 lower, and
		// customer 5001 owes the bill's full amount more, since nothing was paid.
		assertEquals(Integer.valueOf(1), sent.getDataType());
		assertNotNull(sent.getFid());
		assertEquals(0, stockBefore.subtract(new BigDecimal("3")).compareTo(shop.stockOf(1001, 2001L)));
		assertEquals(0, owedBefore.add(water.getAmount()).compareTo(balanceOnServer(5001)));
		assertTrue(shop.table("salebill").toString().contains("\"billid\":" + sent.getFid() + ","));
		InvSa refused = db.getInvSaDao().queryForId(biscuits.getId());
		// The biscuit bill stays unsent, with a failure reason built around the product id.
		assertEquals(Integer.valueOf(0), refused.getDataType());
		assertEquals("商品" + crispsId + "不存在", refused.getFailReason());

		// the list of what is not yet synchronised, as the home screen opens it
		host.start(new Intent(Host.app(), CloudUnsynchronizeActivity.class));
		host.waitFor(1000);
		ListView list = (ListView) host.top().findViewById(R.id.lv_cloud_unsync);
		// Collects name, message and content of each row. The only row is the refused bill, so the
		// text is its number, the failure message and the reason.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] {R.id.tv_sync_meta_name, R.id.tv_sync_meta_msg, R.id.tv_sync_meta_content}) {
				rows.append(((TextView) row.findViewById(id)).getText()).append(' ');
			}
		}
		assertEquals(biscuits.getNumber() + " 同步失败 商品不存在 ", rows.toString());
	}

	@Test
	public void anUnsentBillWhoseProductIsGoneHereOpensInTheEditor() {
		openAndSync();
		saveBill(System.currentTimeMillis(), 1002, "1");
		// Deleting the product locally leaves the saved bill pointing at a product the device no
		// longer has.
		db.getInventoryDao().deleteById(product(1002).getId());

		host.start(new Intent(Host.app(), CloudUnsynchronizeActivity.class));
		host.waitFor(1000);
		ListView list = (ListView) host.top().findViewById(R.id.lv_cloud_unsync);
		// Tapping the first row, the unsent bill, opens it in the sale bill editor.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_sync_meta).performClick();
		host.waitFor(1000);
		assertTrue(host.top() instanceof SaleBillEditActivity);
	}

	@Test
	public void aDeletionOnTheServerReachesTheDevice() {
		JsonObject shopper = JsonParser.parseString("{\"number\":\"KH-T\",\"name\":\"临时客户\",\"type\":-10,\"state\":1,"
				+ "\"isDelete\":0,\"balance\":\"0\"}").getAsJsonObject();
		// Added on the server before the first sync, so the device receives it with state 0.
		long shopperId = server.add(shop, "customer", "customerid", shopper);
		openAndSync();
		assertEquals(Integer.valueOf(0), contack(shopperId).getState());

		// The server records a deletion of this customer; after the next sync the local state is
		// 5.
		shop.delete("customer", "customerid", shopperId, 2);
		syncNow();

		assertEquals(Integer.valueOf(5), contack(shopperId).getState());
	}

	@Test
	public void anExpiredSessionLogsInAgainSilently() {
		openAndSync();
		// Ending both users' sessions leaves the shop with none, so the sync must log in again.
		server.endSession("shop_owner");
		server.endSession("shop_clerk");
		InvSa bill = saveBill(System.currentTimeMillis(), 1002, "1");
		assertFalse(server.hasSession(shop));

		syncNow();

		// The bill was still uploaded, and no dialog was shown.
		assertEquals(Integer.valueOf(1), db.getInvSaDao().queryForId(bill.getId()).getDataType());
		assertNull(Host.dialog());
	}

	@Test
	public void aDownloadedSalesOrderWithoutLinesIsStored() {
		openAndSync();
		InvSo order = new InvSo();
		order.setId(9101L);
		order.setFid(9101L);
		order.setState(0);
		order.setDataType(1);
		// An order with an empty line list is passed as a one-item page; the only check is that
		// the order row is stored.
		order.setInvtryList(new ArrayList<InvEntrySo>());
		List<InvSo> page = new ArrayList<InvSo>();
		page.add(order);

		// as the sales order sync stores a downloaded page
		new SalesOrderBusiness(db).saveCachedSos(new SoftReference<List<InvSo>>(page));

		assertNotNull(db.getInvSoDao().queryForId(9101L));
	}

	@Test
	public void aDownloadedPaymentWithWriteOffsWhoseSupplierIsNotHereIsParsed() throws Exception {
		openAndSync();
		// buId 987654 is not a local supplier, and one write-off of 10 is attached.
		JSONObject page = new JSONObject("{\"list\":[{\"billId\":\"9201\",\"buId\":\"987654\",\"payStatus\":\"0\","
				+ "\"voucherId\":\"0\",\"date\":\"2024-05-01\",\"deAmount\":\"0\",\"hxAmount\":\"10\",\"settaccts\":[],"
				+ "\"verificas\":[{\"billType\":\"PUR\",\"dc\":1,\"hxAmount\":\"10\",\"verificaId\":\"9301\"}]}]}");

		// as the payment sync reads a downloaded page
		Payment payment = PaymentConverter.parsePayments(page).get().get(0);

		// The payment parses with no contact and keeps the write-off amount.
		assertNull(payment.getContack());
		assertEquals(0, new BigDecimal("10").compareTo(payment.getVerificas().get(0).getHxAmount()));
	}

	@Test
	public void overwritingLocalEditsInAConflictRunsOnTheSyncThread() {
		openAndSync();
		Contack mine = contack(5002);
		// A local edit, together with a newer server modification time on contact 5002, makes the
		// sync see a conflict.
		mine.setState(1);
		db.getContackDao().update(mine);
		for (JsonObject c : shop.table("customer")) {
			if (c.get("customerid").getAsLong() == 5002) {
				c.addProperty("_mt", System.currentTimeMillis());
			}
		}
		final Thread[] endedOn = new Thread[1];
		// The sync runs on a HandlerThread of its own, as a screen's sync would.
		final HandlerThread sync = new HandlerThread("sync");
		sync.start();
		final Activity home = host.top();
		// a screen's sync runs on its own thread, with the conflict prompt
		new Handler(sync.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				SynchManager.synchContack(home, true, false, false, new BaseScheduler<Contack>() {
					@Override
					public void onUploadCompleted(List<Contack> execSuccess, List<Contack> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int resultCode, String errMsg) {
						// Records the thread on which completion is reported.
						endedOn[0] = Thread.currentThread();
					}
				});
			}
		});
		// Waits up to ten seconds for the conflict prompt, then takes its positive choice to
		// overwrite the local edit.
		for (int i = 0; i < 40 && Host.dialog() == null; i++) {
			host.waitFor(250);
		}
		Host.dialog().findViewById(R.id.custom_dialog_positive).performClick();
		for (int i = 0; i < 40 && endedOn[0] == null; i++) {
			host.waitFor(250);
		}
		// Quit after the waits, so the thread does not outlive the test.
		sync.quit();

		// Completion must be reported on the sync thread.
		assertEquals(sync, endedOn[0]);
	}
}
