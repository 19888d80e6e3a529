package com.dornemex.youshang.android.scm.ui.global;

import static com.dornemex.youshang.android.scm.ui.TradeTests.menu;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.ui.TradeTests;
import com.dornemex.youshang.android.scm.ui.invpu.PurchaseBillListActivity;
import com.dornemex.youshang.android.scm.ui.pay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

/**
 * The licence stays in force: in an account set whose paid service lapsed and which uses two
 * locations, the expiry check refuses a new bill, and the buy and pay screens grant nothing when the
 * store takes no payment.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiryCheckerTest {

	@Test
	public void aLapsedServiceRefusesNewBillsAndBuyingGrantsNothing() throws Exception {
		Host host = TradeTests.open(TradeTests.SHOP);
		TradeTests.home(host);
		tap(host, R.id.heb_purchase_history_entry);
		assertRefused(host);

		// no app store on this device: the pay screen's store link finds nothing to take the money
		shadowOf(Host.app()).checkActivities(true);
		host.start(new Intent(Host.app(), ViewProVersionActivity.class));
		tap(host, R.id.btn_buy_immediately);
		assertTrue(host.top() instanceof BuyActivity);
		tap(host, R.id.btn_buy_immediately);
		assertTrue(host.top() instanceof PayActivity);
		tap(host, R.id.btn_pay);
		assertEquals("未付款", ShadowToast.getTextOfLatestToast());
		assertTrue(ServiceHelper.isServiceExpired());

		host.back();
		assertRefused(host);
	}

	/** Add on the purchase list shows the expiry notice and opens no bill. */
	private static void assertRefused(Host host) {
		assertTrue(host.top() instanceof PurchaseBillListActivity);
		menu(host, 102);
		assertTrue(host.top() instanceof PurchaseBillListActivity);
		assertNotNull(Host.dialog());
		assertEquals(Host.app().getString(R.string.experie_message), text(host, R.id.custom_dialog_message));
		tap(host, R.id.custom_dialog_positive);
	}
}
