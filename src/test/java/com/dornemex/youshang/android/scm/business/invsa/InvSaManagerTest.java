/*
 * Checks InvSaManager on sale bills (150601) and returns (150602) stored in the account set's
 * database. It covers saving, where lines, stock cost rows and settle entries are written;
 * voiding, which sets state 2, removes the cost rows and lowers the customer's debt; editing,
 * including a change of customer; splitting a line by batch; the report; the amount paid back
 * against a sale; and the last price. setUp stores a customer with a debt of 100, a product and a
 * cashier. bill() builds a one-line bill as the billing screens pass it, and costs() finds a
 * bill's stock cost rows by its number.
 */
package com.dornemex.youshang.android.scm.business.invsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.report.Report;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.model.stockcost.StockCost;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sale bills saved, voided and summed through InvSaManager on the account set's database.
 */
@RunWith(RobolectricTestRunner.class)
public class InvSaManagerTest {

	private static final long SALE = 150601L;
	private static final long RETURN = 150602L;

	private DatabaseHelper helper;
	private InvSaManager manager;
	private Contack customer;
	private Inventory product;
	private Staff cashier;

	@Before
	public void setUp() {
		FDB fdb = new FDB();
		fdb.setId(1L);
		fdb.setMainServiceId("1");
		YSApplication.setCurrentFdb(fdb);
		helper = DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
		manager = new InvSaManager(helper);
		customer = new Contack();
		// The customer has the fixed id 200 and a debt of 100. The debt figures in the tests are
		// all worked out from that 100.
		customer.setId(200L);
		customer.setName("Li");
		customer.setDebt(new BigDecimal("100"));
		helper.getContackDao().create(customer);
		product = new Inventory();
		product.setName("Tea");
		helper.getInventoryDao().create(product);
		cashier = new Staff();
		cashier.setLocalBind("1");
		helper.getStaffDao().create(cashier);
	}

	/** A bill as the billing screens hand it over: paid by the bound cashier, lines, the paid part on one account. */
	private InvSa bill(long id, long transType, String qty, String price, String paid, long srcBillId) {
		InvSa bill = new InvSa();
		bill.setId(id);
		// Id 1 gives the number XS202401051-L. costs() looks up the cost rows by this number.
		bill.setNumber("XS20240105" + id + "-L");
		bill.setTransType(transType);
		bill.setContack(customer);
		// Each id is dated one minute later than the one before, so a higher id is a newer bill.
		bill.setCreateDate(new Date(1704412800000L + id * 60000));
		bill.setModifyLocalTime(bill.getCreateDate());
		bill.setModifyTime(bill.getCreateDate());
		bill.setDataType(0);
		bill.setState(0);
		bill.setIsCheck(1);
		bill.setPayState(1);
		bill.setCashierId(cashier.getId());
		InventrySa line = new InventrySa();
		line.setInvSaId(id);
		line.setInvid(product.getId());
		line.setTransType(transType);
		line.setQty(new BigDecimal(qty));
		line.setPrice(new BigDecimal(price));
		line.setTaxPrice(line.getPrice());
		// A discount rate of 100 means full price. The batch test lowers it to 90.
		line.setDisRate(new BigDecimal("100"));
		line.setAmount(line.getQty().multiply(line.getPrice()));
		line.setSrcBillId(srcBillId);
		List<InventrySa> lines = new ArrayList<InventrySa>();
		lines.add(line);
		bill.setInvs(lines);
		bill.setAmount(line.getAmount());
		bill.setRpAmount(new BigDecimal(paid));
		SettleEntry account = new SettleEntry();
		account.setBillId(id);
		account.setPayment(bill.getRpAmount());
		List<SettleEntry> accounts = new ArrayList<SettleEntry>();
		accounts.add(account);
		bill.setAccounts(accounts);
		return bill;
	}

	private List<StockCost> costs(InvSa bill) {
		// Stock cost rows keep the bill number in the BillCode column.
		return helper.getStockCostDao().queryForEq("BillCode", bill.getNumber());
	}

	@Test
	public void saleIsSavedWithItsCostsAndVoidingTakesItsUnpaidPartOffTheDebt() {
		InvSa sale = bill(1, SALE, "2", "40", "50", 0);
		// Saving returns 1. It writes one cost row whose outgoing count equals the line's quantity
		// of 2.
		assertEquals(1, manager.saveBillWithEntries(sale, sale.getInvs(), false));
		assertEquals(1, costs(sale).size());
		assertEquals(0, new BigDecimal("2").compareTo(costs(sale).get(0).getOutCount()));
		assertEquals(1, helper.getSettleEntryDao().queryForEq("billId", 1L).size());

		assertEquals(1, manager.reverseBill(sale, sale.getInvs()));
		// After the void the stored bill's state is 2.
		assertEquals(Integer.valueOf(2), helper.getInvSaDao().queryForId(1L).getState());
		// unpaid part 80 - 50 = 30 comes off the customer's debt of 100
		assertEquals(0, new BigDecimal("70").compareTo(helper.getContackDao().queryForId(customer.getId()).getDebt()));
		// The void also deletes the bill's cost rows.
		assertEquals(0, costs(sale).size());
	}

	private BigDecimal debt(Contack contack) {
		return helper.getContackDao().queryForId(contack.getId()).getDebt();
	}

	@Test
	public void editingASaleRestoresTheOldCustomersDebtOnlyWhenTheCustomerChanges() {
		InvSa sale = bill(1, SALE, "2", "40", "50", 0);
		manager.saveBillWithEntries(sale, sale.getInvs(), false);

		// The price rises to 45, so the amount becomes 90. The customer stays the same, and the
		// debt read back is still 100.
		InvSa edited = bill(1, SALE, "2", "45", "50", 0);
		// getBillById supplies the stored bill as the old version, read before the update
		// overwrites it.
		assertEquals(1, manager.updateBillWithEntries(edited, edited.getInvs(), manager.getBillById(1L), false));
		assertEquals(0, new BigDecimal("100").compareTo(debt(customer)));

		Contack other = new Contack();
		// The second customer has id 300 and a debt of 40. That debt is read back unchanged after
		// the bill moves to them.
		other.setId(300L);
		other.setName("Wang");
		other.setDebt(new BigDecimal("40"));
		helper.getContackDao().create(other);
		InvSa moved = bill(1, SALE, "2", "45", "50", 0);
		moved.setContack(other);
		assertEquals(1, manager.updateBillWithEntries(moved, moved.getInvs(), manager.getBillById(1L), false));
		// the old bill's unpaid 90 - 50 = 40 leaves the first customer
		assertEquals(0, new BigDecimal("60").compareTo(debt(customer)));
		assertEquals(0, new BigDecimal("40").compareTo(debt(other)));
	}

	/**
	 * A batch with the quantity picked from it; the batch quantities on a line add up to the
	 * line's quantity.
	 */
	private Warranty batch(String name, String qty) {
		Warranty batch = new Warranty();
		batch.setBatch(name);
		batch.setSelectQty(new BigDecimal(qty));
		return batch;
	}

	@Test
	public void aLineSoldFromTwoBatchesIsSavedAsOneDiscountedLinePerBatch() {
		// The product is flagged for batches and attached to the line, so the manager sees the
		// flag on the line's product.
		product.setIsWarranty(1);
		// 3 units at 90% of 40 is 3 × 36 = 108, which is the amount paid.
		InvSa sale = bill(1, SALE, "3", "40", "108", 0);
		InventrySa line = sale.getInvs().get(0);
		line.setProduct(product);
		line.setDisRate(new BigDecimal("90"));
		List<Warranty> batches = new ArrayList<Warranty>();
		batches.add(batch("A", "1"));
		batches.add(batch("B", "2"));
		line.setWarrantyList(batches);
		assertEquals(1, manager.saveBillWithEntries(sale, sale.getInvs(), false));

		List<InventrySa> lines = helper.getInvEntrySaDao().queryForEq("invSaId", 1L);
		// The one line of 3 is saved as two lines, one with 1 unit from batch A and one with 2
		// units from batch B.
		assertEquals(2, lines.size());
		BigDecimal total = BigDecimal.ZERO;
		for (InventrySa saved : lines) {
			// 40 at 90% is 36 a unit, the 4 off each unit is the line's discount
			assertEquals(0, new BigDecimal("36").compareTo(saved.getSalePrice()));
			assertEquals(0, saved.getQty().multiply(new BigDecimal("36")).compareTo(saved.getAmount()));
			assertEquals(0, saved.getQty().multiply(new BigDecimal("4")).compareTo(saved.getDisAmount()));
			Warranty picked = helper.getWarrantyDao().queryForEq("entryId", saved.getId()).get(0);
			// Each stored batch record has the negative of its line's quantity, so selling 2 from
			// B is recorded as −2.
			assertEquals(0, saved.getQty().negate().compareTo(picked.getQty()));
			total = total.add(saved.getAmount());
		}
		// 1 × 36 + 2 × 36 = 108, the same as the original line. Each split line gets its own cost
		// row.
		assertEquals(0, new BigDecimal("108").compareTo(total));
		assertEquals(2, costs(sale).size());
	}

	@Test
	public void reportReturnsAndLastPriceFollowTheSavedBills() {
		InvSa sale = bill(1, SALE, "2", "50", "100", 0);
		// 20 is charged to the customer as freight on top of the 2 × 50 = 100 for goods.
		sale.setChargeContack(new BigDecimal("20"));
		manager.saveBillWithEntries(sale, sale.getInvs(), false);
		// The return points back to sale 1 through srcBillId 1.
		InvSa back = bill(2, RETURN, "1", "30", "30", 1);
		manager.saveBillWithEntries(back, back.getInvs(), true);
		// An unchecked sale is left out of the report. It is still the newest bill that is not
		// voided, so its price of 45 is the last price.
		InvSa unchecked = bill(3, SALE, "1", "45", "0", 0);
		unchecked.setIsCheck(0);
		manager.saveBillWithEntries(unchecked, unchecked.getInvs(), false);
		// This return also points to sale 1 and is dated later than every other bill. Because it
		// is voided, it counts in neither the paid-back sum nor the last price.
		InvSa voided = bill(4, RETURN, "1", "10", "10", 1);
		manager.saveBillWithEntries(voided, voided.getInvs(), true);
		manager.reverseBill(voided, voided.getInvs());

		// checked bills only: one sale (100 + 20 freight) less one return (30)
		Report report = manager.buildReport(null);
		assertEquals(0, BigDecimal.ZERO.compareTo(report.getQty()));
		assertEquals(0, new BigDecimal("90").compareTo(report.getAmount()));
		// what was paid back against the sale, voided returns left out
		assertEquals(0, new BigDecimal("30").compareTo(manager.sumRpAmountBySrcBillId(1L)));
		// the newest valid bill of this customer gives the price offered next
		BigDecimal[] last = manager.getLastPriceAndDisRate(customer.getId(), product.getId(), null, null);
		assertEquals(0, new BigDecimal("45").compareTo(last[0]));
		// The discount rate comes from bill()'s default of 100.
		assertEquals(0, new BigDecimal("100").compareTo(last[1]));
		// A customer id with no bills gives null rather than an array.
		assertNull(manager.getLastPriceAndDisRate(customer.getId() + 1, product.getId(), null, null));
	}
}
