package com.dornemex.youshang.android.sale.business.member;

import static org.junit.Assert.assertEquals;

import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A member's points after a sale or a return: the account set's points rule times the amount. */
@RunWith(RobolectricTestRunner.class)
public class MemberUtilTest {

	@Test
	public void pointsGrowWithTheRuleTimesTheAmountAndAReturnTakesThemBack() {
		assertEquals(10.0, MemberUtil.calculatePoints(33.3, 10), 0.001);
		PreferencesUtil.getInstance().putString(PreferencesUtil.PrefType.service, "sale_point_rule", "0.5");
		assertEquals(26.65, MemberUtil.calculatePoints(33.3, 10), 0.001);
		assertEquals(0.0, MemberUtil.calculatePoints(-20, 10), 0.001);
	}
}
