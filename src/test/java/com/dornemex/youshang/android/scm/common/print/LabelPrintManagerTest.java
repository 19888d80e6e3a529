/*
 * Drives the app's screens through a Host harness under Robolectric, with the USB bus shadowed by
 * UsbBus, and reads back what reaches a plugged-in label printer. One test sets two print methods
 * on the sale settings screen, prints a two-unit tea bill, picks 冷饮 when asked and then checks two
 * labels. Another prints through a partner shop's setup and expects one label. A third saves and
 * reloads the label setting directly. The printer output is decoded as GB18030 and matched against
 * ZPL commands.
 */
package com.dornemex.youshang.android.scm.common.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.print.printlabel.PrintLabelSetting;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

import host.Host;
import host.devices.Devices;
import host.devices.UsbBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.devices.LabelPrinter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** A product label: the label settings and print methods chosen in the settings, then sent to a USB label printer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbBus.class)
public class LabelPrintManagerTest {
	/**
	 * JUnit creates a new test instance for each test method, so each test drives its own Host.
	 */
	private final Host host = new Host();

	@After
	public void leave() throws Exception {
		// Resets the Devices state after each test, so the next test plugs in its printer again.
		Devices.freshProcess();
	}

	@Test
	public void aProductLabelIsSentToTheLabelPrinter() throws Exception {
		LabelPrinter printer = Devices.plugLabelPrinter();
		Devices.openShop(host);

		host.start(new android.content.Intent(Host.app(),
				com.dornemex.youshang.android.sale.ui.setting.SaleSettingActivity.class));
		// tap() waits for the app to settle after each click, so the next view exists before it is
		// looked up.
		tap(R.id.txt_left_menu_print);
		tap(R.id.ll_address);
		tap(R.id.ll_contack);
		tap(R.id.btn_method);
		((TextView) host.window().findViewById(R.id.et_one)).setText("热饮");
		((TextView) host.window().findViewById(R.id.et_two)).setText("冷饮");
		// Saving the two method names shows them on the method button joined by 、.
		tap(R.id.txt_right);
		assertEquals("热饮、冷饮", ((TextView) host.window().findViewById(R.id.btn_method)).getText().toString());
		host.back();

		// Prints one copy of the bill. settle() lets the method choice appear before its views are
		// searched.
		PrintDispatcher.getInstance().print((BaseFragmentActivity) host.top(), teaBill("2"), 1);
		host.settle();
		TextView cold = null;
		View methods = host.window();
		// The method showing 冷饮 is found by its text among the three choice views.
		for (int id : new int[]{R.id.txt_one, R.id.txt_two, R.id.txt_three}) {
			TextView t = (TextView) methods.findViewById(id);
			if ("冷饮".contentEquals(t.getText())) {
				cold = t;
			}
		}
		cold.performClick();
		// Polls up to 100 times, 100 ms apart (about 10 s), until two end-of-label commands have
		// arrived. A quantity of 2 gives one label each for 1/2 and 2/2.
		for (int i = 0; i < 100 && count(printer.printedText("GB18030"), "^PQ1,,1^XZ") < 2; i++) {
			host.waitFor(100);
		}

		String sent = printer.printedText("GB18030");
		// Each label starts a new format 640 dots wide and 300 long.
		assertEquals(2, count(sent, "^XA^PW640^LL300\r\n"));
		assertTrue(sent, sent.contains("^A@N,36,36,E:SIMHEI.TTF^FO10,15^FH_^FD\r\n奶茶^FS\r\n"));
		assertTrue(sent, sent.contains("^FO10,90^FH_^FD\r\n数量：1/2   \uffe512.00   "));
		assertTrue(sent, sent.contains("数量：2/2   \uffe512.00   "));
		// The chosen method 冷饮 ends the text on both labels.
		assertEquals(2, count(sent, "   冷饮^FS\r\n"));
		assertEquals(2, count(sent, "^PQ1,,1^XZ\r\n"));
	}

	@Test
	public void onAPartnersPosDeviceTheLabelStillGoesToTheLabelPrinter() throws Exception {
		LabelPrinter printer = Devices.plugLabelPrinter();
		Devices.openPartnerShop(host);

		PrintDispatcher.getInstance().print((BaseFragmentActivity) host.top(), teaBill("1"), 1);
		host.settle();
		View method = host.window().findViewById(R.id.txt_one);
		assertNotNull("no print method choice shown", method);
		method.performClick();
		// A quantity of 1 gives one label, so the loop waits for a single end-of-label command.
		for (int i = 0; i < 100 && count(printer.printedText("GB18030"), "^PQ1,,1^XZ") < 1; i++) {
			host.waitFor(100);
		}

		String sent = printer.printedText("GB18030");
		assertTrue(sent, sent.contains("数量：1/1   \uffe512.00   "));
		assertEquals(1, count(sent, "^PQ1,,1^XZ\r\n"));
	}

	@Test
	public void printMethodsAreKeptWithEveryLabelOptionOn() throws Exception {
		PrintLabelSetting setting = new PrintLabelSetting();
		// Every option is on, the time is empty and the method string is saved; the method has to
		// come back unchanged on load.
		setting.isPrintOpen = true;
		setting.time = "";
		setting.method = "热饮、冷饮";
		ReceiptPrinter.saveLabelSetting(setting);
		assertEquals("热饮、冷饮", ReceiptPrinter.loadLabelSetting().method);
	}

	/** A sale bill of QTY 奶茶 at 12. */
	private static InvSa teaBill(String qty) {
		InventrySa line = new InventrySa();
		Inventory tea = new Inventory();
		tea.setName("奶茶");
		line.setProduct(tea);
		line.setQty(new BigDecimal(qty));
		line.setTaxPrice(new BigDecimal("12"));
		List<InventrySa> lines = new ArrayList<>();
		lines.add(line);
		InvSa bill = new InvSa();
		bill.setInvs(lines);
		return bill;
	}

	private void tap(int id) {
		host.window().findViewById(id).performClick();
		host.settle();
	}

	/**
	 * Counts matches by restarting the search one character after each hit, so overlapping matches
	 * are counted too. Text with no match gives 0.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
