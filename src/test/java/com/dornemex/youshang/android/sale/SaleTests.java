package com.dornemex.youshang.android.sale;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.business.fdb.FdbDao;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.sync.SynchHelper;
import com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileSync;
import com.dornemex.youshang.android.scm.model.fdb.FDB;

import host.Host;
import host.StandIns;

import java.util.function.BooleanSupplier;

/**
 * Steps shared by the point-of-sale tests: log in with the stand-in's shop owner, choose an account
 * set behind the expiry check, and find, tap and fill views of the screen or dialog on top.
 */
public final class SaleTests {
	public static final String SHOP = "演示商店";

	private SaleTests() {
	}

	/** Starts the app from its launcher and logs in through LoginActivity. */
	public static Host login() throws Exception {
		StandIns.start();
		Host host = new Host();
		host.launch();
		host.waitFor(3500);
		type(host, R.id.login_username_edt, "shop_owner");
		type(host, R.id.login_password_edt, "StandIn#2024");
		tap(host, R.id.login_login_txv);
		host.waitFor(4000);
		return host;
	}

	/** Opens the account set as the login flow does (the sale home), and waits for its first sync. */
	public static void openShop(Host host) {
		StandIns.openFdb(host, SHOP);
		host.waitFor(1000);
		waitUntil(host, () -> !SynchHelper.getInstance().isSyncing(), 30000);
	}

	/**
	 * Makes the named account set current as the select screen does once its expiry check has passed,
	 * without opening the home (tests then start the job's screen as the app does).
	 */
	public static void chooseFdb(String name) {
		FdbDao dao = new FdbDao(new SystemDatabaseHelper(Host.app()));
		for (FDB fdb : dao.findByUserName(YSApplication.getCurrentUser().getUserName())) {
			if (name.equals(fdb.getName())) {
				fdb.setLastUserName(YSApplication.getUserName());
				YSApplication.resetBizFactory();
				YSApplication.setCurrentFdb(fdb);
				dao.saveLogin(fdb);
				SystemProfileSync.syncProfile();
				BusinessConfig.getInstance().loadProfile();
				return;
			}
		}
		throw new IllegalArgumentException("no account set " + name);
	}

	/** Lets the app run until done holds, for at most ms. */
	public static void waitUntil(Host host, BooleanSupplier done, long ms) {
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 200) {
			host.waitFor(200);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Host host, int id) {
		View v = host.window().findViewById(id);
		assertNotNull("no view " + Host.app().getResources().getResourceEntryName(id), v);
		return (T) v;
	}

	public static void tap(Host host, int id) {
		view(host, id).performClick();
		host.settle();
	}

	public static void type(Host host, int id, String text) {
		((TextView) view(host, id)).setText(text);
	}

	/** Types key by key, as a keyboard does (for fields that read each new key). */
	public static void typeKeys(Host host, int id, String keys) {
		TextView field = view(host, id);
		field.setText("");
		for (char c : keys.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	public static String text(Host host, int id) {
		return ((TextView) view(host, id)).getText().toString();
	}

	/** Taps the shown text, or the nearest clickable view holding it, as a finger on it does. */
	public static void tapText(Host host, String text) {
		View v = find(host.window(), text);
		assertNotNull("no text " + text, v);
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		host.settle();
	}

	/** Whether a shown text view of the screen or dialog on top reads text. */
	public static boolean shows(Host host, String text) {
		return shows(host.window(), text);
	}

	/** Whether a shown text view at or under v reads text. */
	public static boolean shows(View v, String text) {
		return find(v, text) != null;
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static String string(int res, Object... args) {
		return Host.app().getString(res, args);
	}
}
