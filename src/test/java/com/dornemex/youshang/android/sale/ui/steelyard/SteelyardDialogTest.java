/*
 * Checks that a weighed product's scale reading, and the amount it gives, reach the bill on the
 * tablet billing screen. setUp adds a kilogram unit and a weighed rice product to the CloudStandIn
 * account set before the shop opens, so that the rice appears among the till's products. tearDown
 * takes both out again, resets the quantity precision and asks Devices for a fresh process. The
 * test sets the scale reading, opens the shop, sets two-digit precision and picks kg on the
 * settings scale page. It then taps the rice row and confirms the weighing dialog.
 */
package com.dornemex.youshang.android.sale.ui.steelyard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileSync;
import com.dornemex.youshang.android.scm.model.sys.SystemProfile;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Host;
import host.devices.Devices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.cloud.CloudStandIn;
import standin.cloud.CloudState.AccountSet;
import standin.devices.WeighingScale;

import java.util.List;

/** Weighing on the billing screen: the scale's reading goes onto the bill line. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SteelyardDialogTest {
	/**
	 * The added JSON objects are kept in fields so tearDown can remove exactly those from the
	 * shared tables.
	 */
	private final Host host = new Host();
	private List<JsonObject> products;
	private JsonObject rice;
	private JsonArray units;
	private JsonObject kg;

	@Before
	public void setUp() throws Exception {
		// a product sold by weight, priced per kilogram, in the stand-in's shop
		CloudStandIn.start();
		AccountSet shop = CloudStandIn.state().accountSet("710001");
		// The kg unit joins the units of the first unit type; the rice refers to it by unitid
		// 4901.
		units = shop.table("unitType").get(0).getAsJsonArray("units");
		kg = new JsonParser().parse("{\"unitid\": 4901, \"unitname\": \"kg\", \"rate\": \"1\", "
				+ "\"isDefault\": true, \"isDelete\": false}").getAsJsonObject();
		units.add(kg);
		products = shop.table("inventory");
		// weigh is 1, and the product, purchase, sale and price entries all use unit 4901, with a
		// retail price of 6.00 per kg.
		rice = new JsonParser().parse("{\"finvid\": 1901, \"FInvNO\": \"SP901\", \"FName\": \"散装大米\", "
				+ "\"FSpec\": \"\", \"FUnitId\": 4901, \"categoryId\": \"3002\", \"barcode\": \"2000000019010\", "
				+ "\"price\": \"6.00\", \"purPrice\": \"4.00\", \"vipPrice\": \"5.80\", \"lowSalePrice\": \"5.00\", "
				+ "\"state\": 1, \"isDelete\": 0, \"isSerNum\": 0, \"isWarranty\": 0, \"locationIdDefault\": 2001, "
				+ "\"purUnitId\": 4901, \"saleUnitId\": 4901, \"weigh\": 1, \"remark\": \"\", \"prices\": [{\"unitId\": 4901, "
				+ "\"salePrice\": \"6.00\", \"retallPrice\": \"6.00\", \"salePrice1\": \"5.80\", \"salePrice2\": \"5.90\", "
				+ "\"salePrice3\": \"5.90\", \"purPrice\": \"4.00\"}], \"locations\": []}").getAsJsonObject();
		rice.addProperty("_mt", System.currentTimeMillis());
		products.add(rice);
	}

	@After
	public void tearDown() throws Exception {
		products.remove(rice);
		units.remove(kg);
		// Precision goes back to 0 after the test set it to 2.
		precision(0);
		Devices.freshProcess();
	}

	/** The shop's quantity precision, as the ERP settings screen commits it (weighing needs 2). */
	private static void precision(int digits) throws Exception {
		// Only the precision is set on the new profile before it is committed.
		SystemProfile profile = new SystemProfile();
		profile.setQtyPrecision(digits);
		SystemProfileSync.commitProfile(profile);
	}

	@Test
	public void theWeightReachesTheBillLine() throws Exception {
		WeighingScale scale = Devices.scale();
		// Set before the shop opens, so the dialog can show 1.25 once it is up.
		scale.put("1.25");
		Devices.openShop(host);
		// Two digits, so the bill can hold 1.25 as the final check expects.
		precision(2);

		tap(R.id.txt_menu_setting);
		tap(R.id.txt_left_menu_steelyard);
		// kg matches the rice's unit; host.back then leaves the settings screen.
		tap(R.id.txt_unit_kg);
		host.back();

		RecyclerView list = (RecyclerView) host.window().findViewById(R.id.recyclerProduct);
		View row = null;
		// Polls up to 50 times, 100 ms apart. Measuring and laying out the list by hand makes it
		// create row views, which are then scanned for the rice by name.
		for (int wait = 0; wait < 50 && row == null; wait++) {
			host.waitFor(100);
			list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
			list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
			for (int i = 0; i < list.getChildCount(); i++) {
				if ("散装大米".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.text_name)).getText())) {
					row = list.getChildAt(i);
				}
			}
		}
		// The rice row opens the weighing dialog, which becomes the top window.
		row.performClick();
		host.settle();
		View dialog = host.window();
		TextView weight = (TextView) dialog.findViewById(R.id.txt_weight);
		// Waits up to five seconds for the scale reading to appear, then one second more before
		// checking.
		for (int i = 0; i < 50 && !"1.25".contentEquals(weight.getText()); i++) {
			host.waitFor(100);
		}
		host.waitFor(1000);
		assertEquals("1.25", weight.getText().toString());
		// The amount is 1.25 × 6.00 = 7.50.
		assertEquals("7.50", ((TextView) dialog.findViewById(R.id.txt_amount)).getText().toString());
		dialog.findViewById(R.id.txt_right).performClick();
		host.settle();

		assertEquals("1.25", ((TextView) host.window().findViewById(R.id.text_total_num)).getText().toString());
		// The bill shows 7.5 for the same amount, without the trailing zero the dialog kept.
		assertEquals("7.5", ((TextView) host.window().findViewById(R.id.text_total_price)).getText().toString());
	}

	/**
	 * Clicks a view in the top window and lets the host settle before the next step.
	 */
	private void tap(int id) {
		host.window().findViewById(id).performClick();
		host.settle();
	}
}
