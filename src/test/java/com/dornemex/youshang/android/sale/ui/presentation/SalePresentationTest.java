/*
 * Checks, in a landscape tablet configuration, that the customer display mirrors the bill being
 * keyed and then the cash given and the change. The test opens the till with a single cash account
 * and adds the same product twice from the cashier's window. It reads the presentation's own
 * window alongside the cashier's. presentation() looks for that window among the dialogs
 * Robolectric has shown, so it is only called once the till has put the presentation up.
 */
package com.dornemex.youshang.android.sale.ui.presentation;

import static com.dornemex.youshang.android.sale.PosTill.pick;
import static com.dornemex.youshang.android.sale.PosTill.tap;
import static com.dornemex.youshang.android.sale.PosTill.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;

import com.dornemex.youshang.android.sale.PosTill;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.billing.SaleBillingActivity;

import host.Host;
import host.devices.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The customer display of a tablet till: the bill being keyed and the amount to pay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SalePresentationTest {
	private Host host;

	@Test
	public void showsTheBillAndWhatThereIsToPay() throws Exception {
		// Kept so the presentation can be checked to sit on this second display rather than the
		// cashier's.
		Display second = Devices.customerDisplay();
		host = PosTill.open();
		PosTill.settleAccounts("7001", "现金", "Cash");
		assertTrue(host.top() instanceof SaleBillingActivity);
		View screen = host.top().getWindow().getDecorView();
		View customer = presentation().getWindow().getDecorView();
		assertEquals(second, presentation().getDisplay());
		assertEquals("演示商店", text(customer, R.id.text_title));

		RecyclerView products = screen.findViewById(R.id.recyclerProduct);
		pick(host, products, 2);
		pick(host, products, 2);
		// Two picks of the same product give a quantity of 2 and an amount of 12, still as one
		// line on the customer's list.
		assertEquals("2", text(customer, R.id.text_total_num));
		assertEquals("12", text(customer, R.id.text_receivable));
		assertEquals(1, ((RecyclerView) customer.findViewById(R.id.recycler_product)).getAdapter().getItemCount());

		tap(host, screen, R.id.text_settle_account);
		host.waitFor(600);
		View page = screen.findViewById(R.id.layout_settacct);
		// Keying 5 then 0 gives 50 received, so the change is 50 − 12 = 38.
		tap(host, page, R.id.text_five);
		tap(host, page, R.id.text_zero);
		assertEquals("50", text(customer, R.id.text_actual));
		assertEquals("38", text(customer, R.id.text_change));
	}

	/**
	 * Returns the first presentation that is still showing, and fails the test when there is none.
	 */
	private static SalePresentation presentation() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof SalePresentation && d.isShowing()) {
				return (SalePresentation) d;
			}
		}
		throw new AssertionError("no customer display");
	}
}
