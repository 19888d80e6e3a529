/*
 * Checks ReceiptBusiness on customer receipts. Each test receipt of 50 is split into 30 and 20
 * over two settle entries and carries one write-off of 50. The first test saves two receipts,
 * reads back the day's number, lists the receipts by customer and voids one. The second feeds a
 * downloaded page of two receipts with no write-offs into process() and checks what gets stored.
 * setUp makes account set 1 current and stores the customer whom the receipts and the list filter
 * refer to.
 */
package com.dornemex.youshang.android.scm.business.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.receipt.Receipt;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.verifica.VerificaEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A customer's receipt split over accounts: listed for the customer with what each account took,
 * numbered after the day's last receipt, and voiding it takes its account movements away.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptBusinessTest {

	private DatabaseHelper helper;
	private ReceiptBusiness business;
	private Contack customer;

	@Before
	public void setUp() {
		FDB fdb = new FDB();
		fdb.setId(1L);
		fdb.setMainServiceId("1");
		YSApplication.setCurrentFdb(fdb);
		helper = DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
		business = new ReceiptBusiness(helper);
		customer = new Contack();
		customer.setName("Li");
		helper.getContackDao().create(customer);
	}

	/**
	 * Ties a settle entry to a receipt through billId. The tests later count a receipt's entries
	 * by querying that column.
	 */
	private SettleEntry account(long billId, String amount) {
		SettleEntry entry = new SettleEntry();
		entry.setBillId(billId);
		entry.setPayment(new BigDecimal(amount));
		return entry;
	}

	/**
	 * The id is used for the receipt itself, for both settle entries and for the write-off. The
	 * bill date is the base time plus id milliseconds, so receipt 2 is the later one.
	 */
	private Receipt receipt(long id, String billNo) {
		Receipt receipt = new Receipt();
		receipt.setId(id);
		receipt.setBillNo(billNo);
		receipt.setBillDate(new Date(1704412800000L + id));
		receipt.setCreateDate(receipt.getBillDate());
		receipt.setContack(customer);
		receipt.setAmount(new BigDecimal("50"));
		receipt.setState(0);
		receipt.setDataType(0);
		List<SettleEntry> accounts = new ArrayList<SettleEntry>();
		accounts.add(account(id, "30"));
		accounts.add(account(id, "20"));
		receipt.setSettaccts(accounts);
		VerificaEntry verifica = new VerificaEntry();
		verifica.setBillId(id);
		verifica.setHxAmount(new BigDecimal("50"));
		List<VerificaEntry> verificas = new ArrayList<VerificaEntry>();
		verificas.add(verifica);
		receipt.setVerificas(verificas);
		return receipt;
	}

	@Test
	public void receiptsAreListedWithTheirAccountsAndVoidingRemovesTheirMovements() {
		assertTrue(business.save(receipt(1, "SKD20240105001-L")));
		assertTrue(business.save(receipt(2, "SKD20240105002-L")));
		// For a day with stored receipts, generateBillNo gives back that day's last number, 002.
		// For a day with none it gives sequence 000.
		assertEquals("SKD20240105002-L", business.generateBillNo(2024, 1, 5));
		assertEquals("SKD20240106000-L", business.generateBillNo(2024, 1, 6));

		SearchFilter mine = new SearchFilter();
		mine.setContackId(customer.getId());
		List<Receipt> listed = business.listReceipts(mine, 0, 20);
		assertEquals(2, listed.size());
		BigDecimal taken = BigDecimal.ZERO;
		for (SettleEntry entry : listed.get(0).getSettaccts()) {
			taken = taken.add(entry.getPayment());
		}
		// The listed receipt's amount matches what its accounts took: 30 + 20 = 50.
		assertEquals(0, listed.get(0).getAmount().compareTo(taken));
		assertEquals(1, listed.get(0).getVerificas().size());

		// Voiding receipt 2 returns 1. It drops the receipt from the customer's list and deletes
		// its settle entries. Receipt 1's two entries are kept.
		assertEquals(1, business.invalidate(business.getById(2)));
		assertEquals(1, business.listReceipts(mine, 0, 20).size());
		assertEquals(0, helper.getSettleEntryDao().queryForEq("billId", 2L).size());
		assertEquals(2, helper.getSettleEntryDao().queryForEq("billId", 1L).size());
	}

	private String downloaded(long billId) {
		// Builds a receipt as the server sends it. Every field is a string, hxAmount is 0 so there
		// is nothing written off, and the two settle entries are 30 and 20, in order 1 and 2.
		return "{\"billId\":\"" + billId + "\",\"billNo\":\"SKD" + billId + "\",\"date\":\"2024-01-05\",\"buId\":\"5001\","
				+ "\"amount\":\"50\",\"deAmount\":\"0\",\"hxAmount\":\"0\",\"payStatus\":\"0\",\"voucherId\":\"0\",\"settaccts\":["
				+ "{\"amount\":\"30\",\"dc\":\"1\",\"order\":\"1\",\"payMethod\":\"0\",\"acctId\":\"0\",\"type\":\"0\"},"
				+ "{\"amount\":\"20\",\"dc\":\"1\",\"order\":\"2\",\"payMethod\":\"0\",\"acctId\":\"0\",\"type\":\"0\"}]}";
	}

	@Test
	public void downloadedReceiptsWithoutWriteOffsAreSavedWithTheirAccountsOnTheirDate() throws Exception {
		RemoteResponse page = new RemoteResponse();
		page.setData("{\"list\":[" + downloaded(9001) + "," + downloaded(9002) + "]}");
		// process returns the number of receipts it saved from the page.
		assertEquals(2, business.process(page));

		Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-05");
		List<Receipt> receipts = helper.getReceiptDao().queryForAll();
		assertEquals(2, receipts.size());
		for (Receipt saved : receipts) {
			// The entries are looked up by the saved receipt's local id. Each one carries the
			// receipt's date, 2024-01-05, parsed at midnight local time.
			List<SettleEntry> accounts = helper.getSettleEntryDao().queryForEq("billId", saved.getId());
			assertEquals(2, accounts.size());
			for (SettleEntry account : accounts) {
				assertEquals(day, account.getSettDate());
			}
		}
	}
}
