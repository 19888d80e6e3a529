/*
 * Checks that a barcode read on the tablet's billing screen lands in the search box, narrows the
 * product list to one product and lets that product be billed. One test reads the code through the
 * camera's capture activity, which returns to billing afterwards; the other reads it through a
 * partner device's scan head. Each test uses a new Host and ends by resetting the process through
 * Devices.freshProcess.
 */
package com.dornemex.youshang.android.sale.ui.billing;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dorsaza.upos.sdk.scanner.ScannerManager;
import com.zxing.activity.CaptureActivity;
import com.zxing.camera.CameraLens;

import host.Host;
import host.devices.Devices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** Scanning a product's barcode on the billing screen finds the product, and it goes onto the bill. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ScanToBillTest {
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own Host.
	 */
	private final Host host = new Host();

	@After
	public void leave() throws Exception {
		Devices.freshProcess();
	}

	@Test
	public void theCameraReadsTheBarcode() throws Exception {
		Devices.camera();
		Devices.openShop(host);
		// With a camera present, the scan icon opens CaptureActivity, as the next check requires.
		host.window().findViewById(R.id.iv_scan).performClick();
		host.settle();
		assertEquals(CaptureActivity.class, host.top().getClass());
		// Surfaces are shown so the capture view can run; the lens then presents the code, and 1.5
		// s is left for the read and the return to billing.
		Devices.showSurfaces(host.top());
		CameraLens.show("6900000000011");
		host.waitFor(1500);

		assertEquals(SaleBillingActivity.class, host.top().getClass());
		assertEquals("6900000000011", ((TextView) host.window().findViewById(R.id.et_search)).getText().toString());
		pickOnlyProduct("矿泉水550ml");
		assertEquals("1", ((TextView) host.window().findViewById(R.id.text_total_num)).getText().toString());
		// One water at 2 gives a total price of 2.
		assertEquals("2", ((TextView) host.window().findViewById(R.id.text_total_price)).getText().toString());
	}

	@Test
	public void thePosDevicesScanHeadReadsTheBarcode() throws Exception {
		// a partner's POS device (the partner id the login portal reports) scans with its own scan head
		Devices.openPartnerShop(host);
		host.window().findViewById(R.id.iv_scan).performClick();
		host.settle();
		// The scan head hands the code to billing without the camera activity, and 300 ms is
		// enough before the search box is read.
		ScannerManager.present("6900000000028");
		host.waitFor(300);

		assertEquals("6900000000028", ((TextView) host.window().findViewById(R.id.et_search)).getText().toString());
		pickOnlyProduct("可乐330ml");
		assertEquals("1", ((TextView) host.window().findViewById(R.id.text_total_num)).getText().toString());
	}

	/** The product list shows just the scanned product; tapping it adds it to the bill. */
	private void pickOnlyProduct(String name) {
		// After the wait, the search must have left a single row; its name is checked before the
		// row is clicked.
		host.waitFor(500);
		RecyclerView list = (RecyclerView) host.window().findViewById(R.id.recyclerProduct);
		assertEquals(1, list.getAdapter().getItemCount());
		View row = list.getChildAt(0);
		assertEquals(name, ((TextView) row.findViewById(R.id.text_name)).getText().toString());
		row.performClick();
		host.settle();
	}
}
