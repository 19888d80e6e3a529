/*
 * Starts each test from the program's start with no current user or account set, and waits for the
 * login screen. A shared helper fills the login fields, taps the button and waits while the
 * loading dialog shows. The tests check the account set list and the refusal of a lapsed set, that
 * the password is not in any request URL, the messages for empty fields and a wrong password, the
 * refusal of a clerk, and the demo login path. The last test checks that an opened account set is
 * reopened at the next start until another login takes the account over, after which the saved
 * login is cleared.
 */
package com.dornemex.youshang.android.scm.ui.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.youshang.android.lib.network.HttpManager;
import com.dornemex.youshang.android.sale.ui.global.SaleHomeActivity;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.ui.global.ReloginDialogActivity;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;
import com.squareup.okhttp.Interceptor;

import host.Host;
import host.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Login from the program's start against the cloud stand-in, up to the expiry check and behind it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		// Clears the static activity stack, user and account set left by earlier tests, so the
		// launch shows the login screen instead of reopening a home.
		YSApplication.getActivityStack().clear();
		YSApplication.setCurrentUser(null);
		YSApplication.setCurrentFdb(null);
		host.launch();
		// Waits up to 20 × 250 ms = 5 s for the login screen to be on top.
		for (int i = 0; i < 20 && !(host.top() instanceof LoginActivity); i++) {
			host.waitFor(250);
		}
	}

	@Test
	public void ownerSeesAccountSetsAndOpeningOneIsRefusedAsLapsed() {
		login("shop_owner", "StandIn#2024");

		assertTrue(host.top() instanceof FdbSelectActivity);
		ListView list = host.top().findViewById(android.R.id.list);
		// The list has three rows, and the two account sets are expected at positions 1 and 2.
		assertEquals(3, list.getCount());
		assertEquals("演示商店", row(list, 1));
		assertEquals("演示商店分店", row(list, 2));
		// Position 1 is the first account set. Its service has lapsed, so opening it shows the
		// refusal toast, keeps the list open and leaves no account set chosen.
		list.performItemClick(null, 1, 1);
		host.waitFor(1000);
		assertEquals(Host.app().getString(R.string.fdb_notAdmin_isExpired_pos), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof FdbSelectActivity);
		assertNull(YSApplication.getFdb());
	}

	@Test
	public void loginSendsThePasswordInTheBodyNotTheAddress() {
		final List<String> urls = new CopyOnWriteArrayList<>();
		// Records the URL of each request the shared HTTP client sends during login.
		Interceptor seen = chain -> {
			urls.add(chain.request().urlString());
			return chain.proceed(chain.request());
		};
		HttpManager.getInstance().getClient().interceptors().add(seen);
		try {
			login("shop_owner", "StandIn#2024");
		} finally {
			// The interceptor is removed in finally because the client is shared. A failed login
			// must not leave it attached for later tests.
			HttpManager.getInstance().getClient().interceptors().remove(seen);
		}
		assertTrue(host.top() instanceof FdbSelectActivity);
		assertTrue(urls.toString(), urls.toString().contains("simpleLogin.do"));
		// The login call is sent, but no URL carries a password parameter, so the password must
		// travel in the body.
		assertFalse(urls.toString(), urls.toString().contains("password="));
	}

	@Test
	public void emptyFieldsAndWrongPasswordShowTheirMessages() {
		// Each attempt fills both fields again, so the three messages appear in order: missing
		// user name, missing password, wrong password.
		login("", "");
		assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
		login("shop_owner", "");
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		login("shop_owner", "StandIn#2023");
		assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void clerkWithOneAccountSetIsRefusedOnTheLoginScreen() {
		login("shop_clerk", "Clerk#2024");

		// A clerk with a single account set is refused before any list shows, so the screen stays
		// on login with no account set chosen.
		assertEquals(Host.app().getString(R.string.fdb_notAdmin_isExpired_pos), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof LoginActivity);
		assertNull(YSApplication.getFdb());
	}

	@Test
	public void experienceAsksForTheRoleThenLogsInWithTheDemoAccount() {
		host.top().findViewById(R.id.login_experience_txv).performClick();
		host.settle();
		assertTrue(Host.dialog() instanceof FdbSelectDialog);
		Host.dialog().findViewById(R.id.btn_admin).performClick();
		host.settle();
		// Confirms the admin role. The login then uses the demo account, which fails against the
		// cloud here.
		Host.dialog().findViewById(R.id.custom_dialog_positive).performClick();
		host.waitFor(1500);
		// the stand-in holds no demo account
		assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openedAccountSetLoadsItsProfileAndIsReopenedAtStartUntilTakenOver() {
		login("shop_owner", "StandIn#2024");
		StandIns.openFdb(host, "演示商店");
		assertEquals("演示商店", BusinessConfig.getInstance().getCompanyName());
		assertEquals("幸福路1号", BusinessConfig.getInstance().getCompanyAddr());
		assertTrue(YSApplication.isFdbAdmin());
		// Lets the first sync end before the kick-outs, so its calls do not meet a session that
		// has already gone.
		quiet(host);

		// the stand-in tells sessions apart by account set: the other member's login (another test) must go too
		CloudStandIn.state().kickOut("shop_owner");
		CloudStandIn.state().kickOut("shop_clerk");
		Host next = new Host();
		next.launch();
		// Waits up to 20 × 500 ms = 10 s for the relogin dialog of the second start.
		for (int i = 0; i < 20 && !(next.top() instanceof ReloginDialogActivity); i++) {
			next.waitFor(500);
		}
		// The bottom activity shows that the saved login went straight to the sale home. The
		// dialog on top shows that the first cloud call found the session taken over.
		assertTrue("the saved login reopens the account set", next.activities().get(0) instanceof SaleHomeActivity);
		assertTrue("whose first call finds the account taken over", next.top() instanceof ReloginDialogActivity);
		String msg = ((TextView) next.top().findViewById(R.id.custom_dialog_message)).getText().toString();
		assertTrue(msg, msg.startsWith("你的账号于") && msg.contains("在另一台设备登录"));
		assertNull(YSApplication.getCurrentUser());
		assertNull(YSApplication.getFdb());

		// A third start must show the login screen, since the takeover cleared the saved login.
		Host restart = new Host();
		restart.launch();
		for (int i = 0; i < 20 && !(restart.top() instanceof LoginActivity); i++) {
			restart.waitFor(250);
		}
		assertTrue("the login was forgotten", restart.top() instanceof LoginActivity);
	}

	/**
	 * Fills both fields and taps login. After half a second it waits up to a further 10 s while
	 * the loading dialog shows, so the caller sees the result screen or toast.
	 */
	private void login(String user, String password) {
		((TextView) host.top().findViewById(R.id.login_username_edt)).setText(user);
		((TextView) host.top().findViewById(R.id.login_password_edt)).setText(password);
		host.top().findViewById(R.id.login_login_txv).performClick();
		host.waitFor(500);
		for (int i = 0; i < 20 && Host.dialog() instanceof LoadingDialog; i++) {
			host.waitFor(500);
		}
	}

	/** Lets the opened account set's first sync end: no new call reaches the stand-in for a second. */
	private static void quiet(Host h) {
		// calls starts at −1, so the first pass always runs. The loop ends once a one-second wait
		// adds no call, or after 20 passes.
		for (int i = 0, calls = -1; i < 20 && calls != CloudStandIn.state().calls().size(); i++) {
			calls = CloudStandIn.state().calls().size();
			h.waitFor(1000);
		}
	}

	/**
	 * Builds the row's view from the adapter with no view to reuse, so rows can be read even when
	 * the list has not laid them out.
	 */
	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.item_text_arrow_text_txv)).getText().toString();
	}
}
