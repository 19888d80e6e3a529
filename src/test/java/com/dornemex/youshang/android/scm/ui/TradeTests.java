package com.dornemex.youshang.android.scm.ui;

import static com.dornemex.youshang.android.sale.SaleTests.shows;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static com.dornemex.youshang.android.sale.SaleTests.view;
import static com.dornemex.youshang.android.sale.SaleTests.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.AdapterView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.sync.SynchHelper;
import com.dornemex.youshang.android.scm.ui.global.HomeActivity;

import org.robolectric.Shadows;

import java.util.List;

import host.Host;
import host.StandIns;
import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;

/**
 * Steps shared by the ERP trade and money tests: log in with the stand-in's shop owner, open an
 * account set behind the login's expiry check and wait for its first sync, open the ERP home, and
 * pick menu items and list rows.
 */
public final class TradeTests {
	/** Two locations: with its paid service lapsed, the expiry check refuses new bills. */
	public static final String SHOP = "演示商店";
	/** One location: the expiry check lets its admin (a paying user) go on after the lapse. */
	public static final String BRANCH = "演示商店分店";

	private TradeTests() {
	}

	public static CloudState.AccountSet set(String name) {
		return CloudStandIn.state().accountSet(SHOP.equals(name) ? "710001" : "710002");
	}

	/** Logs in through LoginActivity, opens the account set and waits for the first sync. */
	public static Host open(String name) throws Exception {
		StandIns.start();
		Host host = new Host();
		host.launch();
		host.waitFor(3500);
		type(host, R.id.login_username_edt, "shop_owner");
		type(host, R.id.login_password_edt, "StandIn#2024");
		tap(host, R.id.login_login_txv);
		host.waitFor(3000);
		int before = CloudStandIn.state().calls().size();
		StandIns.openFdb(host, name);
		String end = "delete " + set(name).id();
		for (int i = 0; i < 200; i++) {
			host.waitFor(250);
			List<String> calls = CloudStandIn.state().calls();
			if (calls.subList(before, calls.size()).contains(end) && !SynchHelper.getInstance().isSyncing()) {
				host.waitFor(500);
				return host;
			}
		}
		throw new AssertionError("the first sync did not end: " + CloudStandIn.state().calls());
	}

	/** Starts the ERP home as the app does and closes its first-run guide. */
	public static Activity home(Host host) {
		host.start(new Intent(Host.app(), HomeActivity.class));
		host.waitFor(500);
		skipGuide(host);
		return host.top();
	}

	/** Pages through a screen's first-run guide, if it shows one. */
	public static void skipGuide(Host host) {
		while (Host.dialog() != null && Host.dialog().findViewById(R.id.imgNext) != null) {
			Host.dialog().findViewById(R.id.imgNext).performClick();
			host.settle();
		}
	}

	/** Picks the options menu item of the top activity with this id. */
	public static void menu(Host host, int itemId) {
		Activity a = host.top();
		Menu m = Shadows.shadowOf(a).getOptionsMenu();
		a.onOptionsItemSelected(m.findItem(itemId));
		host.settle();
	}

	/** Taps the row of a list whose text shows the given words, once the list shows it. */
	public static void pick(Host host, int listId, String words) {
		waitUntil(host, () -> row(view(host, listId), words) >= 0, 5000);
		AdapterView<?> list = view(host, listId);
		int i = row(list, words);
		if (i < 0) {
			throw new AssertionError("no row shows " + words);
		}
		int position = list.getFirstVisiblePosition() + i;
		list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
		host.settle();
	}

	/** The shown row (child index) of a list whose text shows the given words, or -1. */
	private static int row(AdapterView<?> list, String words) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), words)) {
				return i;
			}
		}
		return -1;
	}
}
