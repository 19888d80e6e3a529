/*
 * Checks the app's start under Robolectric, launched as the manifest launches it. The first test
 * expects the crash handler to be installed, the splash to show the sale name and logo, the splash
 * to stay past one second and the login screen to open next. The second test stores an app
 * password in default shared preferences and expects the lock screen to refuse a wrong code and
 * then pass to the splash and login. awaitLogin polls for the login screen, and enter taps keys by
 * their labels.
 */
package com.dornemex.youshang.android.scm.ui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.lifecycle.CrashHandler;
import com.dornemex.youshang.android.scm.ui.cloud.LoginActivity;
import com.dornemex.youshang.android.scm.ui.setting.lock.LockViewActivity;

import host.Host;
import host.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The program's start: the splash as the manifest launches it, then login or the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private final Host host = new Host();

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@Test
	public void splashShowsNameAndLogoThenOpensLogin() {
		Activity splash = host.launch();

		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertTrue(splash instanceof SplashActivity);
		assertEquals(splash.getString(R.string.app_name_sale),
				((TextView) splash.findViewById(R.id.text_name)).getText().toString());
		ImageView logo = splash.findViewById(R.id.image_logo);
		assertEquals(R.drawable.logo_sale, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// At 1000 ms the splash must still be on top, so its minimum stay is longer than one
		// second.
		host.waitFor(1000);
		assertTrue("the splash stays its minimum time", host.top() instanceof SplashActivity);
		awaitLogin();
	}

	@Test
	public void appPasswordLocksTheStartUntilTheRightOneIsEntered() {
		// The password is built from the key label strings, so it matches what the lock grid's
		// items carry in "text".
		String pwd = key(R.string.two) + key(R.string.five) + key(R.string.eight) + key(R.string.zero);
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
				.putBoolean("app_pwd_enable", true).putString("app_pwd", pwd).commit();

		host.launch();
		assertTrue(host.top() instanceof LockViewActivity);
		enter(R.string.one, R.string.two, R.string.three, R.string.four);
		assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof LockViewActivity);

		enter(R.string.two, R.string.five, R.string.eight, R.string.zero);
		assertTrue(host.top() instanceof SplashActivity);
		awaitLogin();
	}

	private void awaitLogin() {
		// Polls at most 20 times 250 ms, 5 s of waiting in all, before the assertion fails.
		for (int i = 0; i < 20 && !(host.top() instanceof LoginActivity); i++) {
			host.waitFor(250);
		}
		assertTrue(host.top() instanceof LoginActivity);
	}

	private static String key(int res) {
		return Host.app().getString(res);
	}

	/** Taps the lock screen's keys. */
	private void enter(int... keys) {
		GridView grid = host.top().findViewById(R.id.grid_number);
		for (int k : keys) {
			for (int pos = 0; pos < grid.getCount(); pos++) {
				// Each grid item is a map whose "text" entry is the key label; there is no break,
				// so every item with that label is clicked.
				if (key(k).equals(((java.util.Map<?, ?>) grid.getItemAtPosition(pos)).get("text"))) {
					grid.performItemClick(null, pos, pos);
				}
			}
		}
		// Settles once after all taps so the lock screen has acted on them before the caller
		// asserts.
		host.settle();
	}
}
