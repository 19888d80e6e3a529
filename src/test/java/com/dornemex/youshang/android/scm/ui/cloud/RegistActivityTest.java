/*
 * Drives registration and the password reset from the login screen. The registration test fills
 * the form three times: with values that each field's label flags, with a taken user name, and
 * with a fresh name that registers and leads to the sale home. It then checks the cloud's user
 * record and its single trial account set against the app's current account set and user. Two more
 * tests cover the edition chosen on the register type screen and the web page of the forgotten
 * password screen. A setUp much like the login tests' clears the activity stack and account set,
 * then waits for the login screen.
 */
package com.dornemex.youshang.android.scm.ui.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.ui.global.SaleHomeActivity;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

import host.Host;
import host.StandIns;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudState;
import standin.cloud.CloudStandIn;

/** Registration and forgotten password, from the login screen, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		YSApplication.getActivityStack().clear();
		YSApplication.setCurrentFdb(null);
		host.launch();
		for (int i = 0; i < 20 && !(host.top() instanceof LoginActivity); i++) {
			host.waitFor(250);
		}
	}

	@Test
	public void newShopIsRegisteredGetsATrialAccountSetAndOpensTheSaleHome() {
		tap(R.id.login_regist_txv);
		assertTrue(host.top() instanceof RegistActivity);
		// A value for each field that fails its check, so each field's label becomes visible after
		// the tap.
		fill("ab", "1380000", "12345", "123456", "owner@");
		tap(R.id.regist_regist_txv);
		for (int label : new int[] {R.id.tv_register_name, R.id.tv_register_phone, R.id.tv_register_password,
				R.id.tv_register_password_ag, R.id.tv_register_email}) {
			assertEquals(View.VISIBLE, host.top().findViewById(label).getVisibility());
		}

		// A user name that already exists in the cloud, which the portal refuses with the
		// taken-name toast.
		fill("shop_owner", "13900000001", "Secret#1", "Secret#1", "");
		tap(R.id.regist_regist_txv);
		awaitPortal();
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());

		// A suffix of up to six digits from the clock gives a name not yet registered.
		String name = "shop" + System.nanoTime() % 1000000;
		fill(name, "13900000001", "Secret#1", "Secret#1", "");
		tap(R.id.regist_regist_txv);
		// Waits up to 30 × 500 ms = 15 s for the sale home.
		for (int i = 0; i < 30 && !(host.top() instanceof SaleHomeActivity); i++) {
			host.waitFor(500);
		}
		CloudState cloud = CloudStandIn.state();
		assertEquals("13900000001", cloud.user(name).get("mobile").getAsString());
		List<CloudState.AccountSet> sets = cloud.accountSetsOf(name);
		assertEquals(1, sets.size());
		// The app's current account set must be the one trial set the cloud made for the new user.
		assertEquals(sets.get(0).id(), String.valueOf(YSApplication.getFdb().getId()));
		assertEquals(name, YSApplication.getUserName());
		assertTrue(host.top() instanceof SaleHomeActivity);
	}

	@Test
	public void registerTypePassesTheChosenEditionAndStaysOpenWhenCancelled() {
		host.start(new Intent(Host.app(), RegisterTypeActivity.class));
		tap(R.id.rl_std);
		// The standard edition passes "16" as register_type to the screen it opens.
		assertEquals("16", host.top().getIntent().getStringExtra("register_type"));
		// Tapping this view on the opened screen goes back, leaving the register type screen on
		// top.
		tap(R.id.regist_login_txv);
		assertTrue(host.top() instanceof RegisterTypeActivity);
	}

	@Test
	public void forgotPasswordOpensThePortalPageAndBackLeavesIt() {
		tap(R.id.textFogetPwd);
		assertTrue(host.top() instanceof FogetPwdActivity);
		WebView web = host.top().findViewById(R.id.webView);
		// The reset page must be loaded in the screen's WebView, and back must return to the login
		// screen.
		assertEquals("http://service.example/v2_1/common/getpwd/mobilechange_bymobile.jsp",
				shadowOf(web).getLastLoadedUrl());
		host.back();
		assertTrue(host.top() instanceof LoginActivity);
	}

	private void fill(String name, String phone, String pwd, String again, String email) {
		((TextView) host.top().findViewById(R.id.regist_username_edt)).setText(name);
		((TextView) host.top().findViewById(R.id.regist_phone_edt)).setText(phone);
		((TextView) host.top().findViewById(R.id.regist_password_edt)).setText(pwd);
		((TextView) host.top().findViewById(R.id.regist_password_again_edt)).setText(again);
		((TextView) host.top().findViewById(R.id.regist_email_edt)).setText(email);
	}

	/** Waits while the screen's loading dialog shows (the portal calls). */
	private void awaitPortal() {
		// Waits half a second first, so a loading dialog started by the tap has time to appear
		// before the loop checks for it. The loop then waits up to 10 s more.
		host.waitFor(500);
		for (int i = 0; i < 20 && Host.dialog() instanceof LoadingDialog; i++) {
			host.waitFor(500);
		}
	}

	/**
	 * Clicks the view with this id on the top activity, then settles the main looper so the
	 * click's effects are visible to the next check.
	 */
	private void tap(int id) {
		host.top().findViewById(id).performClick();
		host.settle();
	}
}
