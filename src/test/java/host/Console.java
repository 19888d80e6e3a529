package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Presentation;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.youshang.android.sale.PosTill;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dorsaza.upos.sdk.scanner.ScannerManager;
import com.jalrarix.cashiercoreapp.services.CoreAppService;
import com.zxing.camera.CameraLens;

import host.devices.BluetoothRadio;
import host.devices.Devices;
import host.devices.UsbBus;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.devices.SideScanHead;
import standin.devices.WeighingScale;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.KeyStore;

/**
 * The start command's console: runs the app in Robolectric from the manifest's launcher activity and reads
 * commands from standard input, one a line (see README). It does the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {UsbBus.class, BluetoothRadio.class, PosTill.Ime.class, Console.ShownToast.class})
public class Console {
	private final Host host = new Host();
	private static volatile boolean quitting;

	public static void main(String[] args) {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			if (!quitting) {
				System.out.println("(the app's process ended: it stopped itself, e.g. its crash handler)");
			}
		}));
		Result result = new JUnitCore().run(Request.method(Console.class, "run"));
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		quitting = true;
		System.exit(result.wasSuccessful() && result.getRunCount() > 0 ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// the device: its storage mounted, its alarms firing, with -Dconsole.tablet a tablet with a customer display
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowAlarmManager.setAutoSchedule(true);
		if (Boolean.getBoolean("console.tablet")) {
			RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land");
			Devices.customerDisplay();
		}
		Devices.attach();
		StandIns.start();
		// the app installed signed, as every app is: by the cloud stand-in's certificate (any X.509 one does)
		KeyStore trust = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			trust.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
		}
		Shadows.shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName())
				.signatures = new Signature[]{new Signature(trust.getCertificate("standin").getEncoded())};
		host.launch();
		System.out.println("started; commands: show, tap ID|TEXT, type ID TEXT[\\n], pick ID N, pull ID, back, menu ID|TITLE,"
				+ " wait MS, shot FILE.png, device scale KG|card YUAN|camera CODE|scan CODE|side-scan CODE|label,"
				+ " open-fdb [NAME], start ACTIVITY [KEY=VALUE ...], quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] w = line.split("\\s+", 3);
			try {
				if (!command(w, line)) {
					break;
				}
				host.settle();
			} catch (Throwable t) {
				System.out.println("error: " + t);
				t.printStackTrace(System.out);
			}
		}
		StandIns.stop();
	}

	private boolean command(String[] w, String line) throws Exception {
		switch (w[0]) {
		case "show":
			show();
			break;
		case "tap":
			View v = find(line.substring(4).trim());
			while (v != null && !v.isClickable() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			System.out.println(v != null && v.performClick() ? "tapped" : "nothing to tap");
			break;
		case "type":
			View e = find(w[1]);
			String text = w.length > 2 ? w[2] : "";
			boolean enter = text.endsWith("\\n");
			e.requestFocus();
			((TextView) e).setText(enter ? text.substring(0, text.length() - 2) : text);
			if (e instanceof EditText) {
				((EditText) e).setSelection(((EditText) e).length());
			}
			if (enter) {
				Host.press(e.getRootView(), KeyEvent.KEYCODE_ENTER);
			}
			break;
		case "pick":
			pick(find(w[1]), Integer.parseInt(w[2]));
			break;
		case "pull":
			pull(find(w[1]));
			break;
		case "back":
			host.back();
			break;
		case "menu":
			menu(line.substring(5).trim());
			break;
		case "wait":
			host.waitFor(Long.parseLong(w[1]));
			break;
		case "shot":
			shot(w[1]);
			break;
		case "device":
			device(w[1], w.length > 2 ? w[2] : "");
			break;
		case "open-fdb":
			StandIns.openFdb(host, w.length > 1 ? line.substring(9).trim() : null);
			break;
		case "start":
			host.start(intent(line.substring(6).trim()));
			break;
		case "quit":
			return false;
		default:
			System.out.println("unknown command");
		}
		return true;
	}

	static Intent intent(String spec) throws ClassNotFoundException {
		String[] parts = spec.split("\\s+");
		Intent intent = new Intent(Host.app(), Class.forName(parts[0]));
		for (int i = 1; i < parts.length; i++) {
			String[] kv = parts[i].split("=", 2);
			String v = kv.length > 1 ? kv[1] : "";
			if (v.matches("-?\\d{1,9}")) {
				intent.putExtra(kv[0], Integer.parseInt(v));
			} else if (v.equals("true") || v.equals("false")) {
				intent.putExtra(kv[0], Boolean.parseBoolean(v));
			} else {
				intent.putExtra(kv[0], v);
			}
		}
		return intent;
	}

	private void show() {
		Activity a = host.top();
		System.out.println("== activity " + (a == null ? "(none)" : a.getClass().getName()));
		if (a != null) {
			print(a.getWindow().getDecorView(), 1);
		}
		Dialog d = Host.dialog();
		if (d != null) {
			System.out.println("== dialog " + d.getClass().getName());
			print(d.getWindow().getDecorView(), 1);
		}
		if (Host.popup() != null) {
			System.out.println("== popup");
			print(Host.popup().getContentView(), 1);
		}
		for (Dialog p : ShadowDialog.getShownDialogs()) {
			if (p instanceof Presentation && p.isShowing()) {
				System.out.println("== second display " + p.getClass().getName());
				print(p.getWindow().getDecorView(), 1);
			}
		}
	}

	/** Prints each toast as it is shown. */
	@Implements(Toast.class)
	public static class ShownToast extends ShadowToast {
		@Implementation
		@Override
		protected void show() {
			super.show();
			System.out.println("== toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
	}

	/**
	 * The user at the devices: a load on the scale, a card at the terminal, a code before the camera,
	 * the POS device's scan head or its side scan head, and what the label printer has received.
	 */
	private void device(String what, String value) {
		switch (what) {
		case "scale":
			WeighingScale.at(PreferencesUtil.getInstance().getString(PreferencesUtil.PrefType.system,
					"sale_steelyard_aclas_port_type", "")).put(value);
			break;
		case "card":
			CoreAppService.insertCard(new BigDecimal(value).movePointRight(2).longValueExact());
			break;
		case "camera":
			Devices.showSurfaces(host.top());
			CameraLens.show(value);
			break;
		case "scan":
			ScannerManager.present(value);
			break;
		case "side-scan":
			SideScanHead.present(Host.app(), value);
			break;
		case "label":
			System.out.println(UsbBus.plugged.printedText("GB18030"));
			break;
		default:
			System.out.println("no device " + what);
		}
	}

	private static void print(View v, int depth) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			s.append("  ");
		}
		s.append(v.getClass().getSimpleName());
		String id = idName(v);
		if (id != null) {
			s.append(" #").append(id);
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.length() > 0) {
				s.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
			} else if (v instanceof EditText && ((EditText) v).getHint() != null) {
				s.append(" hint=\"").append(((EditText) v).getHint()).append('"');
			}
		}
		if (!v.isEnabled()) {
			s.append(" [disabled]");
		}
		if (v instanceof Checkable && ((Checkable) v).isChecked()) {
			s.append(" [checked]");
		}
		if (v instanceof AdapterView) {
			s.append(" [").append(((AdapterView<?>) v).getCount()).append(" rows]");
		}
		System.out.println(s);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), depth + 1);
			}
		}
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() >>> 24 == 0) {
			// no package byte: an id the code numbers itself, not a resource
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/** A shown view whose id name, or else whose text, is the given one. */
	private View find(String key) {
		View root = host.window();
		View byId = root == null ? null : search(root, key, true);
		View v = byId != null ? byId : root == null ? null : search(root, key, false);
		if (v == null) {
			throw new IllegalArgumentException("no view " + key);
		}
		return v;
	}

	private static View search(View v, String key, boolean byId) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (byId ? key.equals(idName(v)) : v instanceof TextView && key.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = search(g.getChildAt(i), key, byId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void pick(View list, int n) {
		if (list instanceof AdapterView) {
			AdapterView<?> a = (AdapterView<?>) list;
			a.setSelection(n);
			a.layout(a.getLeft(), a.getTop(), a.getRight(), a.getBottom());
			View row = a.getChildAt(n - a.getFirstVisiblePosition());
			if (!a.performItemClick(row, n, a.getItemIdAtPosition(n)) && a.getOnItemSelectedListener() != null) {
				a.setSelection(n);
			}
		} else if (list instanceof RecyclerView) {
			PosTill.pick(host, (RecyclerView) list, n);
		} else {
			throw new IllegalArgumentException("not a list");
		}
	}

	/** Pulls the list down from its top by 400 dp and lets go, as a finger does. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float far = 400 * list.getResources().getDisplayMetrics().density;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 1 + far * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, 1 + far, 0));
	}

	private void menu(String key) {
		Activity a = host.top();
		android.view.Menu m = Shadows.shadowOf(a).getOptionsMenu();
		for (int i = 0; m != null && i < m.size(); i++) {
			MenuItem item = m.getItem(i);
			String name = String.valueOf(item.getItemId());
			try {
				name = a.getResources().getResourceEntryName(item.getItemId());
			} catch (Resources.NotFoundException numericId) {
				// an id the code numbers itself: the number is its name
			}
			if (key.equals(name) || key.equals(String.valueOf(item.getItemId()))
					|| key.contentEquals(String.valueOf(item.getTitle()))) {
				System.out.println(a.onOptionsItemSelected(item) ? "picked" : "not handled");
				return;
			}
		}
		System.out.println("no menu item " + key);
	}

	/** Draws the top activity, and the dialog over it, into a PNG. */
	private void shot(String file) throws Exception {
		DisplayMetrics dm = Host.app().getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		draw(host.top().getWindow().getDecorView(), canvas, dm, false);
		if (Host.dialog() != null) {
			canvas.drawColor(0x66000000);
			draw(Host.dialog().getWindow().getDecorView(), canvas, dm, true);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}

	private static void draw(View v, Canvas canvas, DisplayMetrics dm, boolean center) {
		int mode = center ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
		v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, mode),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, mode));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		int save = canvas.save();
		if (center) {
			canvas.translate((dm.widthPixels - v.getWidth()) / 2f, (dm.heightPixels - v.getHeight()) / 2f);
		}
		v.draw(canvas);
		canvas.restoreToCount(save);
	}
}
