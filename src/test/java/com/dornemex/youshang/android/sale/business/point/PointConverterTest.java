/*
 * The rule here is 100 points per 1.00 of cash. 250 points convert to "2.50", and 2.559 of cash
 * converts to 255 points, not 256. toWholeAmount cuts 12.9 to 12. A rule with zero points, or no
 * rule at all, converts to zero both ways.
 */
package com.dornemex.youshang.android.sale.business.point;

import static org.junit.Assert.assertEquals;

import com.dornemex.youshang.android.sale.model.point.PointExchangeRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Points paid on a bill: the store's rule of so much cash per so many points, both ways. */
@RunWith(RobolectricTestRunner.class)
public class PointConverterTest {

	@Test
	public void pointsAndCashConvertByTheStoreRatioAndAZeroRuleGivesNothing() {
		PointExchangeRes rule = new PointExchangeRes();
		rule.setCash("1");
		rule.setPoint(100);
		assertEquals("2.50", PointConverter.pointsToCash(rule, 250));
		assertEquals(250, PointConverter.cashToPoints(rule, "2.5"));
		assertEquals(255, PointConverter.cashToPoints(rule, "2.559"));
		assertEquals("12", PointConverter.toWholeAmount("12.9"));

		rule.setPoint(0);
		assertEquals("0", PointConverter.pointsToCash(rule, 250));
		assertEquals(0, PointConverter.cashToPoints(rule, "2.5"));
		assertEquals("0", PointConverter.pointsToCash(null, 250));
	}
}
