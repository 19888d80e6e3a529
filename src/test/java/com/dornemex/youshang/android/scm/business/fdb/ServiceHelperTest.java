/*
 * Checks ServiceHelper's expiry rule on hand-built FDB records, and its parsing and filtering of
 * the portal's account-set list. fdb builds a record from an end date and the expired flag, and
 * day gives a yyyy-MM-dd date shifted from today.
 */
package com.dornemex.youshang.android.scm.business.fdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.user.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The expiry check's rule (true means the paid service has lapsed) and the portal's account-set list. */
@RunWith(RobolectricTestRunner.class)
public class ServiceHelperTest {

	@Test
	public void serviceHasLapsedWhenMarkedExpiredOrItsEndDateIsMissingOrPast() {
		// A null record, a missing date, an unparseable date, yesterday's date, or the expired
		// flag even with 30 days left all count as lapsed.
		assertTrue(ServiceHelper.isServiceValid(null));
		assertTrue(ServiceHelper.isServiceValid(fdb(null, false)));
		assertTrue(ServiceHelper.isServiceValid(fdb("soon", false)));
		assertTrue(ServiceHelper.isServiceValid(fdb(day(-1), false)));
		assertTrue(ServiceHelper.isServiceValid(fdb(day(30), true)));
		assertFalse("the last day still counts", ServiceHelper.isServiceValid(fdb(day(0), false)));
	}

	@Test
	public void portalListMarksTheAdminAndHidesHiddenSets() throws Exception {
		// The current user's name decides which sets are marked as administered.
		User user = new User();
		user.setUserName("shop_clerk");
		YSApplication.setCurrentUser(user);
		List<FDB> fdbs = ServiceHelper.parseServiceList(new JSONObject("{\"returnCode\":1,\"data\":["
				+ "{\"id\":1,\"name\":\"A\",\"adminName\":\"shop_owner\",\"mainServiceEndDate\":\"2024-01-01\",\"expired\":1},"
				+ "{\"id\":2,\"name\":\"B\",\"adminName\":\"shop_clerk\",\"hidden\":1},"
				+ "{\"id\":3,\"name\":\"C\",\"adminName\":\"x\",\"isAdmin\":1}]}"));
		// A is not admin, since its adminName differs and it has no isAdmin; B is admin by name,
		// and C by isAdmin.
		assertFalse(fdbs.get(0).isAdmin());
		// A's expired value of 1 parses as expired.
		assertTrue(fdbs.get(0).isExpired());
		assertTrue(fdbs.get(1).isAdmin());
		assertTrue(fdbs.get(2).isAdmin());
		// B is hidden, so the visible list keeps A and C in order, with C at index 1.
		List<FDB> visible = ServiceHelper.filterVisible(fdbs);
		assertEquals(2, visible.size());
		assertEquals("C", visible.get(1).getName());
		// Reset so later tests see no current user.
		YSApplication.setCurrentUser(null);
	}

	private static FDB fdb(String endDate, boolean expired) {
		FDB fdb = new FDB();
		fdb.setMainServiceEndDate(endDate);
		fdb.setExpired(expired);
		return fdb;
	}

	/**
	 * day(-1) is yesterday and day(0) is today, in the same yyyy-MM-dd form the end dates use.
	 */
	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
