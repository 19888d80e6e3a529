package com.dornemex.youshang.android.sale;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.common.display.DisplayManager;
import com.dornemex.youshang.android.sale.ui.pay.SalePayManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import host.Host;
import host.StandIns;
import host.devices.Devices;

import java.math.BigDecimal;

/**
 * The till the sale tests work at: the owner logged in on the stand-ins with the demo shop open
 * (its first sync done), and the host parts those screens need beyond host.Host.
 */
public final class PosTill {
	private PosTill() {
	}

	/** Logs in as the owner and opens the demo shop as the login flow does, after its first sync. */
	public static Host open() throws Exception {
		freshProcess();
		StandIns.start();
		Host host = SaleTests.login();
		SaleTests.openShop(host);
		SalePayManager.getInstance().release();
		return host;
	}

	/** The till's singletons as a new process has them, and no customer display left over. */
	private static void freshProcess() throws Exception {
		Devices.freshProcess();
		DisplayManager.getInstance().reset();
	}

	/**
	 * Puts the shop's settle accounts into the local data as the first sync would: the sync of
	 * accounts stops at a blank column name in SettAcctManager.mergeAcct (first commit).
	 */
	public static void settleAccounts(String... idNameNumber) {
		SettAcctManager accounts = (SettAcctManager) BizFactory.getCommonDao(BizFactory.BizType.SETTACCT);
		for (int i = 0; i < idNameNumber.length; i += 3) {
			SettAcct acct = new SettAcct();
			acct.setId(Long.valueOf(idNameNumber[i]));
			acct.setFid(acct.getId());
			acct.setName(idNameNumber[i + 1]);
			acct.setNumber(idNameNumber[i + 2]);
			acct.setType(1);
			acct.setState(0);
			acct.setDataType(1);
			acct.setIsDelete(false);
			acct.setAmount(BigDecimal.ZERO);
			accounts.insert(acct);
		}
	}

	public static void tap(Host host, View root, int id) {
		root.findViewById(id).performClick();
		host.settle();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types into a field as a user does: it takes the focus (and with it the input method), then the text. */
	public static void type(Host host, EditText field, String text) {
		field.requestFocus();
		field.setText(text);
		host.settle();
	}

	/** Taps row n of a list (once a list that is reloading in the background shows it again). */
	public static void pick(Host host, RecyclerView list, int n) {
		for (int i = 0; i < 40; i++) {
			list.scrollToPosition(n);
			list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
			list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
			if (list.findViewHolderForAdapterPosition(n) != null) {
				break;
			}
			host.waitFor(100);
		}
		list.findViewHolderForAdapterPosition(n).itemView.performClick();
		host.settle();
	}

	/** The host's input method: it serves the focused field (Robolectric's serves none). */
	@Implements(InputMethodManager.class)
	public static class Ime extends ShadowInputMethodManager {
		@Implementation
		@Override
		protected boolean isActive(View view) {
			return view.isFocused();
		}
	}
}
