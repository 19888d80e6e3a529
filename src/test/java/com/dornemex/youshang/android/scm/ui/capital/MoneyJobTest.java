/*
 * Two money flows from the ERP home of the branch account set. The first builds a receipt through
 * the screens: it picks a customer, adds a new settle account with a 50 opening balance from the
 * account picker, then checks the row the cloud keeps and the last row of the capital account
 * report. The second saves a receipt with a write-off directly through ReceiptBusiness, opens it
 * in edit mode, saves it from the menu, and reads the stored row back to check the written-off and
 * remaining amounts. Amounts are compared with compareTo, so a difference in scale such as 50
 * against 50.00 still counts as equal.
 */
package com.dornemex.youshang.android.scm.ui.capital;

import static com.dornemex.youshang.android.scm.ui.TradeTests.menu;
import static com.dornemex.youshang.android.scm.ui.TradeTests.pick;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dornemex.youshang.android.sale.SaleTests;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.receipt.ReceiptBusiness;
import com.dornemex.youshang.android.scm.model.receipt.Receipt;
import com.dornemex.youshang.android.scm.model.report.capitalac.CapitalacItem;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.verifica.VerificaEntry;
import com.dornemex.youshang.android.scm.ui.TradeTests;
import com.dornemex.youshang.android.scm.ui.report.capitalac.CapitalAccountActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import host.Host;

/**
 * Money from the ERP home's capital tab: a new receipt for a customer who owes, and a new settle
 * account with its opening balance, added on the way from the receipt's account line, which the
 * cloud keeps and its capital account report lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobTest {

	@Test
	public void aReceiptsNewSettleAccountIsKeptByTheCloud() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		// A suffix of 0 to 99999 from the clock keeps the new name apart from accounts that
		// earlier runs may have left in the set.
		String account = "微信" + System.nanoTime() % 100000;
		TradeTests.home(host);

		tap(host, R.id.layout_capital_receive);
		// The menu item opens a new receipt, as the next assertion checks.
		menu(host, 102);
		assertTrue(host.top() instanceof ReceiptEditActivity);
		tap(host, R.id.rl_receipt_contact);
		pick(host, R.id.lv_contacts, "张三便利店");
		assertEquals("张三便利店", text(host, R.id.tv_receipt_contact));

		tap(host, R.id.rl_receipt_account);
		assertTrue(host.top() instanceof SelectSettacctActivity);
		menu(host, 102);
		type(host, R.id.editName, account);
		type(host, R.id.editBalance, "50");
		tap(host, R.id.custom_dialog_positive);
		host.waitFor(1000);
		// A one-second wait lets the add call reach the cloud before its toast and table are read.
		assertEquals("新增结算账户成功", ShadowToast.getTextOfLatestToast());
		List<JsonObject> accounts = TradeTests.set(TradeTests.BRANCH).table("settacct");
		// The account just added is expected to be the last row of the cloud's settacct table.
		JsonObject added = accounts.get(accounts.size() - 1);
		assertEquals(account, added.get("name").getAsString());
		assertEquals(0, new BigDecimal("50").compareTo(added.get("amount").getAsBigDecimal()));

		// the capital account report lists it with its opening balance
		host.start(new Intent(Host.app(), CapitalAccountActivity.class));
		host.waitFor(1500);
		ListView report = SaleTests.view(host, R.id.lv_capital_account);
		// The report's last item is expected to be the new account, listed with its opening
		// balance.
		CapitalacItem last = (CapitalacItem) report.getItemAtPosition(report.getCount() - 1);
		assertEquals(account, last.getAccountName());
		assertEquals(0, new BigDecimal("50").compareTo(last.getBalance()));
	}

	/** A receipt with a write-off, opened to edit and saved: its totals still show the write-off. */
	@Test
	public void anEditedReceiptKeepsItsWrittenOffAmount() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		DatabaseHelper db = DatabaseHelper.getDatabaseHelper(Host.app());
		Receipt receipt = new Receipt();
		// The current time as id keeps the id unique across runs. The write-off below points at it
		// through setBillId.
		receipt.setId(System.currentTimeMillis());
		receipt.setBillNo("SKD-T1");
		receipt.setDataType(0);
		receipt.setBillDate(new Date());
		receipt.setContack(db.getContackDao().queryForEq("name", "张三便利店").get(0));
		receipt.setAmount(new BigDecimal("30"));
		// One empty settle entry, so the receipt has an account list to load in the edit screen.
		receipt.setSettaccts(new ArrayList<SettleEntry>(Collections.singletonList(new SettleEntry())));
		VerificaEntry writeOff = new VerificaEntry();
		writeOff.setBillId(receipt.getId());
		// A write-off of 10 against the 30 amount. After saving, the stored written-off amount
		// should stay 10 and the remainder should be 30 − 10 = 20.
		writeOff.setHxAmount(new BigDecimal("10"));
		receipt.setVerificas(Collections.singletonList(writeOff));
		new ReceiptBusiness(db).save(receipt);

		host.start(new Intent(Host.app(), ReceiptEditActivity.class).putExtra("isEditMode", true).putExtra("receipt", receipt));
		// The menu item saves the opened receipt. The wait gives the save time to finish before
		// the row is read back.
		menu(host, 101);
		host.waitFor(1000);

		// Reads the row back from the database, so the check covers what was stored, not the
		// object in memory.
		Receipt stored = db.getReceiptDao().queryForId(receipt.getId());
		assertEquals(0, new BigDecimal("10").compareTo(stored.getHxAmount()));
		assertEquals(0, new BigDecimal("20").compareTo(stored.getBhxAmount()));
	}
}
