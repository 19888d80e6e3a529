/*
 * Tests SaleFundReport against the local database. Each bill written here is one InvSa plus one
 * SettleEntry paying the whole amount to one account. Six bills that each differ in one attribute
 * go in, then the per-account totals and the handover totals are checked. Type 150601 adds and
 * 150602 subtracts. The unpaid 7, the state-2 bill of 8 and the other staff's 9 are expected to be
 * left out, while the bill with no cashier is expected to count.
 */
package com.dornemex.youshang.android.sale.business.fund;

import static org.junit.Assert.assertEquals;

import com.dornemex.youshang.android.sale.model.fund.SaleFundAccount;
import com.dornemex.youshang.android.sale.model.handover.HandOverFund;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.staff.Staff;

import host.Host;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Money taken per account and the handover totals: which bills count and with which sign. */
@RunWith(RobolectricTestRunner.class)
public class SaleFundReportTest {
	/**
	 * The bills are written and the report reads them through this one helper.
	 */
	private final DatabaseHelper db = DatabaseHelper.getDatabaseHelper(Host.app());
	/**
	 * Bill ids are counted here so each settle entry can name its bill before the next one is
	 * made.
	 */
	private long nextBill = 1;

	@Test
	public void salesAddReturnsSubtractAndOnlyPaidLiveBillsOfThisTillCount() {
		Long till = staff("1");
		Long other = staff("0");
		account(1L, "现金");
		account(2L, "微信");
		bill(150601L, 0, 1, till, "100", 1L);
		bill(150601L, 0, 1, null, "50", 2L);
		bill(150602L, 0, 1, till, "30", 1L);
		bill(150601L, 0, 0, till, "7", 1L);
		bill(150601L, 2, 1, till, "8", 1L);
		bill(150601L, 0, 1, other, "9", 1L);

		SaleFundReport report = new SaleFundReport(db);
		List<SaleFundAccount> accounts = report.queryFundAccounts(new SearchFilter(), true);
		// The first row has no account id and holds the total across accounts: 100 + 50 - 30 =
		// 120.
		assertEquals(3, accounts.size());
		assertEquals(null, accounts.get(0).getGroupAccountId());
		assertEquals(0, new BigDecimal("120").compareTo(accounts.get(0).getGroupAmount()));
		assertEquals("现金", accounts.get(1).getGroupAccountName());
		// Cash: 100 from the sale minus 30 from the type-150602 bill.
		assertEquals(0, new BigDecimal("70").compareTo(accounts.get(1).getGroupAmount()));
		assertEquals(0, new BigDecimal("50").compareTo(accounts.get(2).getGroupAmount()));

		List<HandOverFund> handOver = report.queryHandOverFunds(new SearchFilter());
		// The first handover row counts the two 150601 sales (100 + 50). The second row holds the
		// one 150602 bill, with its 30 given as a positive amount.
		assertEquals(2, handOver.get(0).getNum());
		assertEquals(0, new BigDecimal("150").compareTo(handOver.get(0).getAmount()));
		assertEquals(1, handOver.get(1).getNum());
		assertEquals(0, new BigDecimal("30").compareTo(handOver.get(1).getAmount()));
	}

	private Long staff(String localBind) {
		Staff staff = new Staff();
		staff.setLocalBind(localBind);
		db.getStaffDao().create(staff);
		return staff.getId();
	}

	private void account(Long id, String name) {
		SettAcct acct = new SettAcct();
		acct.setId(id);
		acct.setName(name);
		acct.setState(0);
		db.getSettAcctDao().create(acct);
	}

	private void bill(Long transType, int state, int payState, Long cashierId, String amount, Long accountId) {
		InvSa bill = new InvSa();
		bill.setId(nextBill++);
		bill.setTransType(transType);
		bill.setState(state);
		bill.setPayState(payState);
		bill.setCashierId(cashierId);
		bill.setAmount(new BigDecimal(amount));
		bill.setCreateDate(new Date());
		db.getInvSaDao().create(bill);
		SettleEntry entry = new SettleEntry();
		entry.setBillId(bill.getId());
		// One entry per bill, with its payment equal to the bill amount, so each account's total
		// equals the sum of its bills.
		entry.setAccId(accountId);
		entry.setPayment(new BigDecimal(amount));
		db.getSettleEntryDao().create(entry);
	}
}
