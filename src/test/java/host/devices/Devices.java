package host.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.business.pay.jalrarix.PosPayManager;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.ui.pay.SalePayManager;
import com.dornemex.youshang.android.sale.ui.pay.SettlementState;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.sync.SynchHelper;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.print.PrintDispatcher;
import com.google.gson.JsonObject;
import com.jalrarix.cashiercoreapp.services.CoreAppService;

import host.Host;
import host.StandIns;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.cloud.CloudStandIn;
import standin.devices.LabelPrinter;
import standin.devices.PosPayApp;
import standin.devices.WeighingScale;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The host's part for the shop's devices (stand-ins of stubs/standin/devices and the terminal service):
 * it makes this host the POS tablet they are attached to, as Android and the machine would. The console
 * calls {@link #attach()}; tests call the part they need.
 */
public final class Devices {
	/** The card terminal app's service that PosCore binds to. */
	public static final ComponentName TERMINAL =
			new ComponentName("cn.weipass.cashier", "com.jalrarix.cashiercoreapp.services.CoreAppService");

	private Devices() {
	}

	/**
	 * Starts the app, logs the stand-in's shop owner in on the login screen and opens the shop's
	 * account set behind the licence check (host.StandIns), as tests of the jobs begin; waits for its
	 * first sync.
	 */
	public static void openShop(Host host) throws Exception {
		freshProcess();
		StandIns.start();
		host.launch();
		host.waitFor(3000);
		((TextView) host.window().findViewById(R.id.login_username_edt)).setText("shop_owner");
		((TextView) host.window().findViewById(R.id.login_password_edt)).setText("StandIn#2024");
		host.window().findViewById(R.id.login_login_txv).performClick();
		host.waitFor(4000);
		StandIns.openFdb(host, "演示商店");
		for (int i = 0; i < 40 && !SynchHelper.getInstance().isSyncing(); i++) {
			host.waitFor(100);
		}
		for (int i = 0; i < 120 && SynchHelper.getInstance().isSyncing(); i++) {
			host.waitFor(250);
		}
	}

	/** As {@link #openShop}, on a partner's POS device: the login portal reports a partner id for the owner. */
	public static void openPartnerShop(Host host) throws Exception {
		CloudStandIn.start();
		JsonObject owner = CloudStandIn.state().user("shop_owner");
		owner.addProperty("partnerId", "100");
		try {
			openShop(host);
		} finally {
			owner.addProperty("partnerId", "");
		}
	}

	/**
	 * The app's process state as a new process has it: none of an earlier run's session singletons
	 * (the app drops them as its screens go away; the pay manager keeps the data access of the
	 * account set it was made for) and no subscribers on its event bus (an earlier test's screens
	 * are never destroyed and would still get the events).
	 */
	public static void freshProcess() throws Exception {
		SynchManager.clear();
		SaleSession.clearInstance();
		SettlementState.reset();
		PrintDispatcher.reset();
		PosSettings.clearInstance();
		PosPayManager.reset();
		Field payManager = SalePayManager.class.getDeclaredField("instance");
		payManager.setAccessible(true);
		payManager.set(null, null);
		Field subscribers = ErrorCodeNotifier.class.getDeclaredField("subscribers");
		subscribers.setAccessible(true);
		Map<?, ?> registered = (Map<?, ?>) subscribers.get(null);
		synchronized (registered) {
			registered.clear();
		}
	}

	/**
	 * Every device: the card terminal, a label printer and a receipt printer on USB, a receipt printer
	 * paired over Bluetooth, a scale on a serial line, the camera and a partner device's POS app.
	 */
	public static void attach() throws IOException {
		terminal();
		posApp();
		plugLabelPrinter();
		plugReceiptPrinter();
		bluetooth();
		scale();
		camera();
	}

	/** A second display for presentations, as a tablet till's customer display: returns it. */
	public static Display customerDisplay() {
		int id = ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
		Display display = ((DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE))
				.getDisplay(id);
		shadowOf(display).setFlags(Display.FLAG_PRESENTATION);
		return display;
	}

	/**
	 * The display gives the shown activity's surface views their surfaces (what Robolectric leaves
	 * out): each one's callbacks learn that its surface was created, as the camera preview waits for.
	 */
	public static void showSurfaces(Activity activity) {
		showSurfaces(activity.getWindow().getDecorView());
	}

	private static void showSurfaces(View view) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				showSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * The tablet's back camera (its sensor is the stand-in com.zxing.camera.CameraLens), and a media
	 * player that plays any sound the app loads (the capture screen's beep) for 200 ms.
	 */
	public static void camera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/**
	 * This host becomes the POS tablet with the card terminal (model WPOS-TAB, the terminal's apps
	 * installed), and binding the terminal's service reaches the stand-in CoreAppService.
	 */
	public static void terminal() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowBuild.setModel("WPOS-TAB");
		install(app, "cn.weipass.cashier");
		install(app, "cn.weipass.service");
		Intent bind = new Intent().setComponent(TERMINAL);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, TERMINAL, new CoreAppService().onBind(bind));
		shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
	}

	/** The partner POS device's POS app (stand-in PosPayApp), to which TtgPayLauncher's launch resolves. */
	public static void posApp() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName pos = new ComponentName(PosPayApp.PACKAGE, PosPayApp.class.getName());
		install(app, PosPayApp.PACKAGE);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(pos);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("tlinx_phone_pay");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(pos, filter);
	}

	private static void install(Application app, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Plugs a label printer (vendor 0x154f) into the USB host port, with the host's permission to
	 * use it; its fonts include one of its own. Returns the printer, which keeps what it was sent.
	 */
	public static LabelPrinter plugLabelPrinter() {
		LabelPrinter printer = new LabelPrinter("LP-2024", "Z:A.FNT", "E:SIMHEI.TTF");
		plugPrinter("/dev/bus/usb/001/002", 0x154f, 0x0001, "label", "LP-2024", "LP0001",
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0));
		UsbBus.plugged = printer;
		return printer;
	}

	/**
	 * Plugs a receipt printer (vendor 0x0416, product 0x5011) into the USB host port beside the label
	 * printer, with the host's permission to use it.
	 */
	public static void plugReceiptPrinter() {
		UsbBus.receiptPrinter = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		plugPrinter("/dev/bus/usb/001/003", 0x0416, 0x5011, "receipt", "RP-58", "RP0001", UsbBus.receiptPrinter);
	}

	private static void plugPrinter(String node, int vendor, int product, String maker, String model,
			String serial, UsbEndpoint out) {
		UsbInterface usbInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
		usbInterface.setEndpoints(new Parcelable[]{out,
				new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
		UsbConfiguration configuration = new UsbConfiguration(1, maker, 0, 50);
		configuration.setInterfaces(new Parcelable[]{usbInterface});
		UsbDevice device = new UsbDevice.Builder(node, vendor, product, 0, 0, 0,
				maker, model, "1.0", new UsbConfiguration[]{configuration}, serial,
				false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return serial;
					}
				});
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		shadowOf(usb).addOrUpdateUsbDevice(device, true);
	}

	/**
	 * The tablet's Bluetooth, on and paired with a receipt printer in reach, which its discovery
	 * finds (BluetoothRadio). Returns the printer.
	 */
	public static BluetoothDevice bluetooth() {
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("BT-Printer");
		shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
		return printer;
	}

	/**
	 * A scale on the machine's serial line: the line's device node (a file here) is what the app's
	 * scale port setting names, and the stand-in scale answers on it. Returns the scale.
	 */
	public static WeighingScale scale() throws IOException {
		File node = File.createTempFile("ttyS", "");
		node.deleteOnExit();
		PreferencesUtil.getInstance().putString(PreferencesUtil.PrefType.system, "sale_steelyard_aclas_port_type",
				node.getPath());
		return WeighingScale.attach(node.getPath());
	}
}
