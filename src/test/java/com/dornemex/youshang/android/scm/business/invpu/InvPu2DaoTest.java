/*
 * Checks InvPu2Dao on purchase bills (trans type 150501) and purchase returns (150502), using an
 * in-memory Robolectric database. It covers four things: saving and editing a bill moves the
 * stored product stock, the last price is found, bills listed for upload carry their supplier's
 * name, and a lookup by bill id can find nothing. setUp stores one location and a product that
 * starts with 10 in stock. bill() builds a one-line bill for that product and location. stock()
 * reads the stored quantity back, and stored() reloads a saved bill the way an edit needs it.
 */
package com.dornemex.youshang.android.scm.business.invpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.ContackType;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Purchase bills and purchase returns move the product's stock when saved through InvPu2Dao, an
 * edit replaces the old bill's effect with the new one's, and the newest bill gives the last price.
 */
@RunWith(RobolectricTestRunner.class)
public class InvPu2DaoTest {

	private DatabaseHelper helper;
	private InvPu2Dao dao;
	private Inventory product;
	private Location store;

	@Before
	public void setUp() {
		FDB fdb = new FDB();
		fdb.setId(1L);
		fdb.setMainServiceId("1");
		// The current account set must be in place before bill() runs, because bill() copies
		// YSApplication.getServiceId() into each bill's fdbId.
		YSApplication.setCurrentFdb(fdb);
		helper = DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
		dao = new InvPu2Dao(helper);
		store = new Location();
		store.setLocationname("Main");
		helper.getLocationDao().create(store);
		product = new Inventory();
		product.setName("Tea");
		product.setQty(new BigDecimal("10"));
		helper.getInventoryDao().create(product);
	}

	/**
	 * buId 7 is the supplier that findLastPrice is asked about. modifyTime is billId seconds after
	 * the epoch, so bill 2 counts as later than bill 1.
	 */
	private InvPu2 bill(long billId, long transType, String qty, String price) {
		InvPu2 bill = new InvPu2();
		bill.setBillId(billId);
		bill.setTransType(transType);
		bill.setFdbId(YSApplication.getServiceId());
		bill.setBuId(7L);
		bill.setDate(new Date());
		bill.setModifyTime(new Date(billId * 1000));
		InvPuEntry2 entry = new InvPuEntry2();
		entry.setInvId(product.getId());
		entry.setLocationId(store.getId());
		entry.setQty(new BigDecimal(qty));
		entry.setPrice(new BigDecimal(price));
		// Collections.singletonList cannot be changed, so its contents are copied into an
		// ArrayList.
		bill.setInvPuEntryList(new ArrayList<InvPuEntry2>(Collections.singletonList(entry)));
		SettleEntry paid = new SettleEntry();
		paid.setPayment(new BigDecimal("1"));
		bill.setAcctList(new ArrayList<SettleEntry>(Collections.singletonList(paid)));
		return bill;
	}

	private BigDecimal stock() {
		// The stock is read back from the database, because the product object held in this test
		// still says 10.
		return helper.getInventoryDao().queryForId(product.getId()).getQty();
	}

	/** Loads the stored bill with its entries, as the edit screens keep it for updateWithEntries. */
	private InvPu2 stored(InvPu2 bill) {
		InvPu2 old = dao.getDao().queryForId(bill.getId());
		old.setInvPuEntryList(new InvPuEntryDao(helper).findEntriesByBillId(bill.getId()));
		return old;
	}

	@Test
	public void purchaseAndReturnMoveStockAndEditsReplaceTheirEffect() {
		InvPu2 purchase = bill(1, 150501L, "5", "3");
		// The purchase adds 5 to the stock of 10, giving 15.
		dao.saveWithEntries(purchase, false);
		assertEquals(0, new BigDecimal("15").compareTo(stock()));

		// The old bill is loaded with its entries before the update, which is then given both the
		// old and the edited bill.
		InvPu2 old = stored(purchase);
		InvPu2 edited = bill(1, 150501L, "3", "4");
		edited.setId(purchase.getId());
		// The edit takes away the old +5 and applies +3, so 15 − 5 + 3 = 13. Only the new entry is
		// left under the bill.
		dao.updateWithEntries(edited, old, false);
		assertEquals(0, new BigDecimal("13").compareTo(stock()));
		assertEquals(1, new InvPuEntryDao(helper).findEntriesByBillId(purchase.getId()).size());

		InvPu2 back = bill(2, 150502L, "4", "4");
		// The return flag is true, so this return takes 4 out of stock: 13 − 4 = 9.
		dao.saveWithEntries(back, true);
		assertEquals(0, new BigDecimal("9").compareTo(stock()));

		InvPu2 oldBack = stored(back);
		InvPu2 editedBack = bill(2, 150502L, "2", "5");
		editedBack.setId(back.getId());
		// Editing the return puts the old 4 back and takes 2 out: 9 + 4 − 2 = 11. The edited price
		// of 5 is the one that findLastPrice later reports.
		dao.updateWithEntries(editedBack, oldBack, true);
		assertEquals(0, new BigDecimal("11").compareTo(stock()));
		// the newest bill of this supplier gives the price offered next
		assertEquals(0, new BigDecimal("5").compareTo(dao.findLastPrice(7L, product.getId(), null)));
	}

	@Test
	public void aBillIsUploadedWithItsOwnSupplierWhileAContactIsBothCustomerAndSupplier() {
		Contack both = new Contack();
		both.setName("Both Co");
		both.setType(ContackType.BOTH.value);
		helper.getContackDao().create(both);
		Contack supplier = new Contack();
		supplier.setName("Supplier Co");
		supplier.setType(ContackType.SUPPLIER.value);
		helper.getContackDao().create(supplier);
		InvPu2 purchase = bill(1, 150501L, "5", "3");
		// buId is set to the supplier's local id, replacing the 7 that bill() puts there.
		purchase.setBuId(supplier.getId());
		dao.saveWithEntries(purchase, false);

		String supplierName = null;
		// Looks through the bills that listSyncable returns and keeps the supplier name of the one
		// just saved.
		for (InvPu2 upload : dao.listSyncable()) {
			if (upload.getId().equals(purchase.getId())) {
				supplierName = upload.getBuName();
			}
		}
		assertEquals("Supplier Co", supplierName);
	}

	@Test
	public void aBillIdWithNoStoredBillFindsNone() {
		dao.saveWithEntries(bill(1, 150501L, "5", "3"), false);
		// Only a bill with billId 1 is stored, so searching the fbillId column for "2" returns
		// null.
		assertNull(dao.findFirstBy("fbillId", "2"));
	}
}
