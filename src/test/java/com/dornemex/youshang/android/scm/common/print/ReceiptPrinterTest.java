/*
 * Builds a sale with two lines and one cash payment, renders it through
 * ReceiptPrinter.saleBillReceipt and checks the printed text piece by piece. Labels come from the
 * app's string resources, which Robolectric resolves, so the checks hold in any language the
 * resources define. The assertions expect each line's quantity, price and amount in columns, then
 * a separator, a total line with the quantity and amount sums, the received amount, and a payment
 * line with account, actual amount and change. After each test, the process-wide device state is
 * reset so it does not leak into the next test.
 */
package com.dornemex.youshang.android.scm.common.print;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

import host.Host;
import host.devices.Devices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** A sale's receipt: its lines in aligned columns, the totals and the payments. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrinterTest {
	private final Host host = new Host();

	@After
	public void leave() throws Exception {
		// Resets the static device and app state that openShop set up, so the next test starts
		// from a fresh process.
		Devices.freshProcess();
	}

	@Test
	public void aSaleReceiptHasItsLinesTotalsAndPayments() throws Exception {
		// The shop must be open before printing, because the receipt reads the shop's settings,
		// such as its quantity precision.
		Devices.openShop(host);
		Context ctx = Host.app();
		InvSa sale = new InvSa();
		sale.setNumber("XS20240101001");
		sale.setCreateDate(new Date());
		sale.setTransType(150601L);
		sale.setCashierId(6001L);
		// Expected amounts: 2 × 2.00 = 4 and 1 × 6.00 = 6, which sum to the 10.00 set as the total
		// below.
		sale.setInvs(new ArrayList<>(Arrays.asList(line("矿泉水550ml", "2", "2.00"), line("薯片70g", "1", "6.00"))));
		sale.setTotalAmount(new BigDecimal("10.00"));
		sale.setAmount(new BigDecimal("10.00"));
		SettleEntry cash = new SettleEntry();
		cash.setAccount("现金");
		cash.setSettlement("Cash");
		cash.setPayment(new BigDecimal("10.00"));
		cash.setChangeAmount(new BigDecimal("10.00"));
		List<SettleEntry> payments = new ArrayList<>();
		payments.add(cash);
		sale.setAccounts(payments);

		String receipt = ReceiptPrinter.saleBillReceipt(sale);

		assertTrue(receipt, receipt.contains(ctx.getString(R.string.print_bill_id) + "XS20240101001\n"));
		// each line: name, quantity, price and amount (qty x price) in their columns; amounts show the
		// shop's quantity precision (2 digits, trailing zeros dropped)
		assertTrue(receipt, receipt.matches("(?s).*\n矿泉水550ml\\s+2\\s*2\\s*4\n薯片70g\\s+1\\s*6\\s*6\n-+\n.*"));
		assertTrue(receipt, receipt.contains("\n" + ctx.getString(R.string.purchase_total_2)));
		// The total line must end with the quantity sum 2 + 1 = 3, then the amount sum 10. Only
		// spaces may come between and before them.
		assertTrue(receipt, lineOf(receipt, ctx.getString(R.string.purchase_total_2)).matches(".*3\\s*10"));
		assertTrue(receipt, receipt.contains(ctx.getString(R.string.print_receive_amount) + "10\n"));
		// The expected 20.00 for the actual amount equals the 10.00 payment plus the 10.00 change,
		// printed with two decimals. The received amount above drops its trailing zeros.
		assertTrue(receipt, receipt.contains("现金:10.00  " + ctx.getString(R.string.print_receive_actual_simple)
				+ "20.00  " + ctx.getString(R.string.print_receive_chang) + "10.00\n"));
	}

	private static InventrySa line(String name, String qty, String price) {
		Inventory product = new Inventory();
		product.setName(name);
		InventrySa line = new InventrySa();
		line.setProduct(product);
		line.setQty(new BigDecimal(qty));
		line.setTaxPrice(new BigDecimal(price));
		// With a rate of 100, the expected line amounts are plain quantity × price.
		line.setDisRate(new BigDecimal("100"));
		return line;
	}

	/**
	 * Returns the first receipt line that starts with the given label. The loop stops at the first
	 * match, so a later line with the same start is never seen.
	 */
	private static String lineOf(String receipt, String start) {
		for (String line : receipt.split("\n")) {
			if (line.startsWith(start)) {
				return line;
			}
		}
		// Fails with the whole receipt in the message, so a wrong layout can be read straight from
		// the test output.
		throw new AssertionError("no line " + start + " in\n" + receipt);
	}
}
