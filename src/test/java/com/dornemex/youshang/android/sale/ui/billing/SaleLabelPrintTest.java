/*
 * Checks label printing for a cash sale on the phone. A label printer is plugged in before the
 * till opens, settle accounts are set up, and flipLabelSwitch turns labels on in the settings. A
 * cash sale then asks how to print; after the choice the printer must hold exactly two labels.
 * Flipping the switch off again and selling once more must bring no dialog and no new label.
 * flipLabelSwitch toggles the switch, so the test relies on its calls alternating on and off.
 */
package com.dornemex.youshang.android.sale.ui.billing;

import static com.dornemex.youshang.android.sale.PosTill.pick;
import static com.dornemex.youshang.android.sale.PosTill.tap;
import static com.dornemex.youshang.android.sale.PosTill.text;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.view;
import static com.dornemex.youshang.android.sale.SaleTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.dornemex.youshang.android.sale.PosTill;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.setting.SaleSettingActivity;

import host.Host;
import host.devices.Devices;
import host.devices.UsbBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.devices.LabelPrinter;

/** Product labels of a cash sale on the phone: with labels on after settling, one a product; with them off, none. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbBus.class)
public class SaleLabelPrintTest {
	private Host host;

	@Test
	public void aSettledSalePrintsOneLabelAProductWhileLabelsAreOn() throws Exception {
		LabelPrinter printer = Devices.plugLabelPrinter();
		host = PosTill.open();
		PosTill.settleAccounts("7001", "现金", "Cash");
		flipLabelSwitch();
		tap(host, R.id.btn_sale_billing);
		host.waitFor(1000);

		sellTwoProductsForCash();
		tap(host, R.id.txt_one); // the print method
		// Waits up to ten seconds for at least two labels, then the exact check rules out a third.
		waitUntil(host, () -> labels(printer) >= 2, 10000);
		assertEquals(2, labels(printer));

		flipLabelSwitch();
		sellTwoProductsForCash();
		host.waitFor(1000);
		assertNull(Host.dialog());
		assertEquals(2, labels(printer));
	}

	/** The label printer's settings: the switch flipped, printed after settling (one choice of the two). */
	private void flipLabelSwitch() {
		host.start(new Intent(Host.app(), SaleSettingActivity.class));
		tap(host, R.id.txt_left_menu_print);
		// rl_open toggles the switch on each call; rb_after is then chosen, and rb_before must be
		// clear because the two are one choice.
		tap(host, R.id.rl_open);
		tap(host, R.id.rb_after);
		assertFalse(((RadioButton) view(host, R.id.rb_before)).isChecked());
		host.back();
	}

	private void sellTwoProductsForCash() {
		View screen = host.top().getWindow().getDecorView();
		// Rows 1 and 2 of the product grid, one of each.
		pick(host, (RecyclerView) screen.findViewById(R.id.recyclerProduct), 1);
		pick(host, (RecyclerView) screen.findViewById(R.id.recyclerProduct), 2);
		tap(host, screen, R.id.text_settle_account);
		host.waitFor(600);
		View page = screen.findViewById(R.id.layout_settacct);
		// Keys 2 and then 0 enter 20 as the cash tendered; the emptied bill after settling shows
		// the sale was saved.
		tap(host, page, R.id.text_two);
		tap(host, page, R.id.text_zero);
		tap(host, page, R.id.text_sett_acct);
		host.waitFor(500);
		assertEquals("0", text(screen, R.id.text_total_num));
	}

	private static int labels(LabelPrinter printer) {
		// Counts label terminators in the printed bytes read as GB18030. split with limit -1 keeps
		// trailing empty parts, so text with two terminators and nothing after them splits into
		// three pieces, giving 2; text with no terminator stays one piece, giving 0.
		return printer.printedText("GB18030").split("\\^PQ1,,1\\^XZ", -1).length - 1;
	}
}
