/*
 * Drives card payment on the tablet through a card terminal. The terminal is set up in the payment
 * settings; a card holding too little for the bill is declined, a funded card pays, and the paid
 * entry is then refunded. CoreAppService's journal records each terminal operation as
 * comma-separated fields. Each step checks the journal's growth against its size right after
 * setup, so operations before that do not matter. Each test uses a new Host and resets the process
 * afterwards.
 */
package com.dornemex.youshang.android.sale.ui.pay;

import static com.dornemex.youshang.android.sale.PosTill.pick;
import static com.dornemex.youshang.android.sale.PosTill.tap;
import static com.dornemex.youshang.android.sale.PosTill.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.PosTill;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.settacct.SettleEntryDao;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.jalrarix.cashiercoreapp.services.CoreAppService;

import host.Host;
import host.devices.Devices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import java.util.List;

/** Card pay on the tablet's card terminal: set up in the settings, then a sale declined, paid and refunded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PosPaymentHandlerTest {
	private final Host host = new Host();

	@After
	public void leave() throws Exception {
		Devices.freshProcess();
	}
	/**
	 * Set once the shop is open; the helpers find the product grid and the settle page through it.
	 */
	private View screen;

	@Test
	public void aDeclinedCardLeavesTheBillUnpaidAPaidOneIsRefunded() throws Exception {
		Devices.terminal();
		Devices.openShop(host);
		// The third account's settlement code marks the card entry that is looked up later.
		PosTill.settleAccounts("7001", "现金", "Cash", "7002", "银行卡", "Chinaums");
		screen = host.top().getWindow().getDecorView();
		setUpTheTerminal();
		assertEquals(Host.app().getString(R.string.sale_jalrarix_tip_init_success), ShadowToast.getTextOfLatestToast());
		// Journal size after setup; every later count is relative to it.
		int journal = CoreAppService.journal().size();

		// a card holding 1.00 for a bill of 2.00
		CoreAppService.insertCard(100);
		pick(host, (RecyclerView) screen.findViewById(R.id.recyclerProduct), 1);
		tap(host, screen, R.id.text_settle_account);
		payByCard();
		// The decline comes back as a dialog message; nothing is journaled and the bill keeps its
		// item.
		assertEquals("余额不足", message(Host.dialog()));
		assertEquals(journal, CoreAppService.journal().size());
		assertEquals("1", text(screen, R.id.text_total_num));
		Host.dialog().dismiss();

		CoreAppService.insertCard(5000);
		// 5000 covers the 2.00, and success clears the bill.
		payByCard();
		assertEquals(Host.app().getString(R.string.sale_pos_tip_success), message(Host.dialog()));
		assertEquals("0", text(screen, R.id.text_total_num));
		List<String> sales = CoreAppService.journal();
		assertEquals(journal + 1, sales.size());
		// One new record: the type 消费, the masked card, a six-digit number and the amount 200 in
		// hundredths.
		assertTrue(sales.get(journal), sales.get(journal).matches("消费,622202\\*{6}0123,\\d{6},200"));
		Host.dialog().dismiss();

		// the card entry keeps the terminal's voucher and reference numbers; refunding it voids the sale
		SettleEntry card = null;
		// Settle entries are scanned for the card settlement code, keeping the last one found.
		for (SettleEntry e : ((SettleEntryDao) BizFactory.getDao(BizFactory.BizType.SETTACCTENTRY)).getDao().queryForAll()) {
			if ("Chinaums".equals(e.getSettlement())) {
				card = e;
			}
		}
		// Field 2 of the record is the six-digit number: for 消费,622202******0123,123456,200 it is
		// 123456, and the entry's online trade number must equal it.
		assertEquals(sales.get(journal).split(",")[2], card.getOnlineTradeNo());
		// the return's refund of a card entry (as SalePayManager.submitReturn sends it, from the settle page)
		pick(host, (RecyclerView) screen.findViewById(R.id.recyclerProduct), 1);
		tap(host, screen, R.id.text_settle_account);
		host.waitFor(300);
		// The refund is sent for the paid entry itself, which carries the trade number checked
		// above.
		SalePayManager.getInstance().sendRefundRequest(card);
		host.waitFor(1500);
		assertEquals(Host.app().getString(R.string.sale_pos_tip_success), message(Host.dialog()));
		// The refund adds a 撤销 record for the same card and the same 200.
		assertEquals(journal + 2, CoreAppService.journal().size());
		assertTrue(CoreAppService.journal().get(journal + 1), CoreAppService.journal().get(journal + 1)
				.matches("撤销,622202\\*{6}0123,\\d{6},200"));
	}

	/** Settings, payment settings (the owner's password), the card terminal's numbers: saving initialises it. */
	private void setUpTheTerminal() {
		// Keeps the settings screen's decor view; the payment menu asks for the admin password,
		// confirmed with bt_ok.
		tap(host, screen, R.id.txt_menu_setting);
		View settings = host.top().getWindow().getDecorView();
		tap(host, settings, R.id.txt_left_menu_alipay_auth);
		((TextView) settings.findViewById(R.id.et_admin_pwd)).setText("StandIn#2024");
		tap(host, settings, R.id.bt_ok);
		host.waitFor(300);
		tap(host, settings, R.id.txt_open_pos);
		// The dialog opened by txt_open_pos is now the host's window, so its fields are found
		// there.
		View dialog = host.window();
		((TextView) dialog.findViewById(R.id.et_store)).setText("898440100000001");
		((TextView) dialog.findViewById(R.id.et_client)).setText("10000001");
		((TextView) dialog.findViewById(R.id.et_password)).setText("0123456789ABCDEF");
		tap(host, dialog, R.id.txt_right);
		host.waitFor(1500);
		// After the 1.5 s wait, the switch label must read the on text.
		assertEquals(Host.app().getString(R.string.sale_pay_setting_on), text(settings, R.id.txt_open_pos));
		host.back();
	}

	/** On the settle page: the bank card way (the due amount filled in), settle; the terminal answers. */
	private void payByCard() {
		host.waitFor(300);
		View page = screen.findViewById(R.id.layout_settacct);
		pick(host, (RecyclerView) page.findViewById(R.id.recycler_view), 1);
		tap(host, page, R.id.text_sett_acct);
		// 1.5 s lets the terminal's answer dialog appear before it is read.
		host.waitFor(1500);
	}

	private static String message(Dialog dialog) {
		// The dialog's standard message view holds the answer text.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
