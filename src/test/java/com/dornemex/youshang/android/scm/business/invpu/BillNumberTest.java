/*
 * Checks the numbers handed out for new purchase bills (prefix CG) and purchase orders (prefix
 * CGDD). A number is built from the bill date as yyyyMMdd, a three-digit sequence and the suffix
 * -L. Each test first makes account set 1 current. Bills are written straight through the DAO, so
 * only their number and date affect the result.
 */
package com.dornemex.youshang.android.scm.business.invpu;

import static org.junit.Assert.assertEquals;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.invpo.InvPo2Service;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A new purchase bill's number follows the newest bill (by id) dated that day; another day's bills
 * do not count, and orders are counted apart.
 */
@RunWith(RobolectricTestRunner.class)
public class BillNumberTest {

	@Before
	public void openAccountSet() {
		FDB fdb = new FDB();
		fdb.setId(1L);
		fdb.setMainServiceId("1");
		YSApplication.setCurrentFdb(fdb);
	}

	@Test
	public void theNextNumberFollowsTheNewestBillOfTheSameDay() throws Exception {
		DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
		// The day before is dated 23:59 so that it sits just outside the day, and it carries the
		// higher sequence (009). The assertion that follows proves that the other day's bill is
		// left out.
		Date day = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-05 15:30");
		Date dayBefore = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-04 23:59");

		InvPu2Dao bills = new InvPu2Dao(helper);
		// With no bills stored for the day, the sequence starts at 001.
		assertEquals("CG20260305001-L", bills.nextBillNo(day));
		bills.getDao().create(bill("CG20260305004", day));
		bills.getDao().create(bill("CG20260304009", dayBefore));
		// 004 is the newest bill dated 2026-03-05, so the next number is 005. The 009 bill from
		// 2026-03-04 does not count.
		assertEquals("CG20260305005-L", bills.nextBillNo(day));

		// orders are numbered the same way, in their own table
		assertEquals("CGDD20260305001-L", new InvPo2Service(helper).nextBillNo(day));
	}

	@Test
	public void theNextOrderNumberFollowsTheNewestOrderOfTheSameDay() throws Exception {
		InvPo2Service orders = new InvPo2Service(DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()));
		Date day = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-05 15:30");
		InvPo2 order = new InvPo2();
		// The first order of the day takes 001 and is stored with it, so the next call has to move
		// on to 002.
		order.setBillNo(orders.nextBillNo(day));
		order.setDate(day);
		orders.getDao().create(order);
		assertEquals("CGDD20260305002-L", orders.nextBillNo(day));
	}

	/**
	 * Builds an unsaved purchase bill that carries only a number and a date, which is all the
	 * numbering reads.
	 */
	private static InvPu2 bill(String number, Date date) {
		InvPu2 bill = new InvPu2();
		bill.setBillNo(number);
		bill.setDate(date);
		return bill;
	}
}
