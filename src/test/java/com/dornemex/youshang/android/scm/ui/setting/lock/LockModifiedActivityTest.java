/*
 * Drives the app-lock screens under Robolectric and checks what they store in the default
 * SharedPreferences. The first test sets a four-key password and, after a mismatched confirmation
 * is refused, matches it on the second try. It then requires a well-formed email and relaunches
 * the app onto the lock screen. There the password is reset by an email that differs from the
 * stored one only in letter case. The second test drives EmailActivity's lifecycle directly to see
 * when a committed password survives and when it is dropped.
 */
package com.dornemex.youshang.android.scm.ui.setting.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;

import host.Host;
import host.StandIns;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app password: set on the settings screen with its email, reset from the lock screen by that email. */
@RunWith(RobolectricTestRunner.class)
public class LockModifiedActivityTest {
	/**
	 * Each helper below acts on this host's top activity, so every step reads the screen the
	 * previous step left on top.
	 */
	private final Host host = new Host();
	/**
	 * This is the store the screens write to, read here under the keys app_pwd, app_pwd_enable and
	 * app_pwd_email.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@Test
	public void passwordIsSetWithAnEmailAndResetByThatEmail() {
		host.start(new Intent(Host.app(), LockModifiedActivity.class));
		assertEquals("关", text(R.id.tv_password_flag));
		// Opening the password switch brings up the number grid; the next two entries differ only
		// in their last key (one against zero).
		tap(R.id.pwd_state_line);
		enter(R.string.two, R.string.five, R.string.eight, R.string.zero);
		enter(R.string.two, R.string.five, R.string.eight, R.string.one);
		assertEquals(Host.app().getString(R.string.pwd_inconformity), ShadowToast.getTextOfLatestToast());
		// After the refused pair, two matching entries are needed before the email screen opens.
		enter(R.string.two, R.string.five, R.string.eight, R.string.zero);
		enter(R.string.two, R.string.five, R.string.eight, R.string.zero);
		assertTrue(host.top() instanceof EmailActivity);
		// An address with no @domain is refused with the format-error toast and the email screen
		// stays up.
		type(R.id.et_email, "owner");
		tap(R.id.btn_ok);
		assertEquals(Host.app().getString(R.string.pwd_email_format_error), ShadowToast.getTextOfLatestToast());
		type(R.id.et_email, "owner@example.com");
		tap(R.id.btn_ok);

		assertTrue(host.top() instanceof LockModifiedActivity);
		assertEquals("开", text(R.id.tv_password_flag));
		// The password is kept as the keys' own labels joined in order, not as grid positions.
		assertEquals(key(R.string.two) + key(R.string.five) + key(R.string.eight) + key(R.string.zero),
				prefs.getString("app_pwd", null));
		assertEquals("owner@example.com", prefs.getString("app_pwd_email", null));

		// Relaunching with the password enabled lands on the lock screen first.
		host.launch();
		assertTrue(host.top() instanceof LockViewActivity);
		tap(R.id.pwd_forget);
		type(R.id.et_email, "other@example.com");
		tap(R.id.btn_ok);
		// A wrong address leaves the password enabled.
		assertEquals(Host.app().getString(R.string.pwd_email_error), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("app_pwd_enable", false));
		// The address differs from the stored one only by case and is still accepted, which
		// removes app_pwd and turns the lock off.
		type(R.id.et_email, "OWNER@example.com");
		tap(R.id.btn_ok);
		assertFalse(prefs.contains("app_pwd"));
		assertFalse(prefs.getBoolean("app_pwd_enable", false));
		// After the reset, the lock screen is left in its encode action.
		assertEquals(LockViewActivity.ACTION_LOCK_ENCODE, host.top().getIntent().getAction());
	}

	@Test
	public void emailScreenPausedBeforeConfirmKeepsTheNewPassword() {
		// commit writes synchronously, so the activity built next already sees an enabled
		// password.
		prefs.edit().putString("app_pwd", "2580").putBoolean("app_pwd_enable", true).commit();
		ActivityController<EmailActivity> email = Robolectric.buildActivity(EmailActivity.class,
				new Intent(EmailActivity.ACTION_EMAIL_CREATE)).setup().pause().stop();
		// A pause and stop before confirming keep the password.
		assertEquals("2580", prefs.getString("app_pwd", null));
		// Finishing without confirming and then pausing removes the password.
		email.restart().resume().get().finish();
		email.pause();
		assertFalse(prefs.contains("app_pwd"));
	}

	/**
	 * Used both to find grid cells and to build the expected stored password, so both follow the
	 * same string resources.
	 */
	private static String key(int res) {
		return Host.app().getString(res);
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((TextView) host.top().findViewById(id)).setText(text);
	}

	private void tap(int id) {
		host.top().findViewById(id).performClick();
		// Settling runs queued work, such as a started activity or a toast, before the caller
		// asserts.
		host.settle();
	}

	/** Taps the lock screen's keys. */
	private void enter(int... keys) {
		GridView grid = host.top().findViewById(R.id.grid_number);
		for (int k : keys) {
			for (int pos = 0; pos < grid.getCount(); pos++) {
				// Each grid item is a map whose "text" entry holds its label; every cell with a
				// matching label is clicked, by position, with no view.
				if (key(k).equals(((Map<?, ?>) grid.getItemAtPosition(pos)).get("text"))) {
					grid.performItemClick(null, pos, pos);
				}
			}
		}
		// A single settle after all keys lets the screen finish the whole entry before the next
		// step.
		host.settle();
	}
}
