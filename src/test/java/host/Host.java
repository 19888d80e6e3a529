package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Presentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.cloud.CloudStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of Android that Robolectric leaves to the caller, shared by the console and the tests:
 * an activity stack that starts the activities the app asks for (as the activity manager does), hands
 * results back to the caller when one finishes, starts the services it asks for, and runs the main
 * looper and the app's background work.
 */
public class Host {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> startIntents = new ArrayList<>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's MAIN/LAUNCHER activity, on the shop's WiFi as a till is. */
	public Activity launch() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/** Starts an activity as the activity manager does, then lets the app settle. */
	public Activity start(Intent intent) {
		push(intent);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public List<Activity> activities() {
		List<Activity> list = new ArrayList<>();
		for (ActivityController<? extends Activity> c : stack) {
			list.add(c.get());
		}
		return list;
	}

	/** The dialog on top, if one is showing (a presentation shows on another display). */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && !(shown.get(i) instanceof Presentation)) {
				return shown.get(i);
			}
		}
		return null;
	}

	public static PopupWindow popup() {
		PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** The view tree that takes input now: a popup, else a dialog, else the top activity's window. */
	public View window() {
		PopupWindow p = popup();
		if (p != null) {
			return p.getContentView().getRootView();
		}
		Dialog d = dialog();
		if (d != null) {
			return d.getWindow().getDecorView();
		}
		Activity a = top();
		return a == null ? null : a.getWindow().getDecorView();
	}

	/** Presses back: a popup closes, else the key goes through the key dispatch of the dialog or activity on top. */
	public void back() {
		PopupWindow p = popup();
		if (p != null) {
			p.dismiss();
		} else if (window() != null) {
			press(window(), KeyEvent.KEYCODE_BACK);
		}
		settle();
	}

	/** A key pressed and released, dispatched to the window whose view tree this is, as Android does. */
	public static void press(View root, int keyCode) {
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Runs the main looper for ms of clock time, with real time for background threads. */
	public void waitFor(long ms) {
		long step = 50;
		for (long t = 0; t < ms; t += step) {
			sleep(step);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			settle();
		}
		settle();
	}

	/** Runs what is due on the main looper; starts, finishes and returns results until nothing changes. */
	public void settle() {
		for (int round = 0; round < 100; round++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null) {
				push(next);
				continue;
			}
			Intent service = shadowOf(app()).getNextStartedService();
			if (service != null) {
				startService(service);
				continue;
			}
			if (!popFinished()) {
				break;
			}
		}
	}

	private boolean popFinished() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity a = c.get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			Intent started = startIntents.remove(i);
			if (!a.isDestroyed()) {
				c.pause().stop().destroy();
			}
			// its windows go with it, as Android removes a finished activity's dialogs
			for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
				Context owner = d.getContext();
				while (owner instanceof ContextWrapper && owner != a) {
					owner = ((ContextWrapper) owner).getBaseContext();
				}
				if (d.isShowing() && owner == a) {
					d.dismiss();
				}
			}
			if (i > 0 && wasTop) {
				Activity caller = stack.get(i - 1).get();
				try {
					shadowOf(caller).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				} catch (RuntimeException notForResult) {
					// started without startActivityForResult: no result to hand back
				}
				stack.get(i - 1).restart().resume();
			}
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
			if (ri == null || ri.activityInfo == null) {
				System.out.println("(no activity here handles " + intent + ")");
				return;
			}
			cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			intent.setComponent(cn);
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			System.out.println("(activity class not found: " + cn.getClassName() + ")");
			return;
		}
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (ActivityController<? extends Activity> c : stack) {
				c.get().finish();
			}
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && activities().stream().anyMatch(a -> a.getClass() == cls)) {
			for (int i = stack.size() - 1; i >= 0 && stack.get(i).get().getClass() != cls; i--) {
				stack.get(i).get().finish();
			}
		}
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			if (!below.get().isFinishing()) {
				below.pause().stop();
			}
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		startIntents.add(intent);
		// the screen draws its first frame before any answer of the stand-ins, as a network is slower
		synchronized (CloudStandIn.class) {
			c.setup();
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		}
	}

	/** Creates the service the app started (once, as Android keeps it) and hands it the start intent. */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> c = services.get(cls);
			if (c == null) {
				c = Robolectric.buildService(cls, intent).create();
				services.put(cls, c);
			}
			c.withIntent(intent).startCommand(0, ++startId);
		} catch (ClassNotFoundException | NullPointerException e) {
			System.out.println("(no service here handles " + intent + ")");
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		SystemClock.uptimeMillis();
	}
}
