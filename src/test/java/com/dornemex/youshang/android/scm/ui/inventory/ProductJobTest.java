package com.dornemex.youshang.android.scm.ui.inventory;

import static com.dornemex.youshang.android.scm.ui.TradeTests.menu;
import static com.dornemex.youshang.android.scm.ui.TradeTests.pick;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.sync.SynchrnzTool;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.inventory.price.InventoryPriceDao;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.InventoryPrice;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.sale.SaleTests;
import com.dornemex.youshang.android.scm.ui.TradeTests;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceManageActivity;
import com.dornemex.youshang.android.scm.ui.inventory.unit.UnitTypeAddEditActivity;
import com.dornemex.youshang.view.sortview.SortModel;
import com.zxing.camera.CameraLens;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import host.Host;
import host.devices.Devices;

/**
 * Products: from the ERP home, the product list with the stand-in's products, adding one with its
 * unit, category, prices, opening and safety stock, finding it by category and search, and editing
 * its price from its detail screen. The branch's admin passes the licence check, so "add" opens the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobTest {

	@Test
	public void addSearchAndEditProduct() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		TradeTests.home(host);
		tap(host, R.id.heb_product_home);
		closeGuide(host);
		assertTrue(host.top() instanceof ProductHomeActivity);
		assertTrue(names(products(host)).containsAll(Arrays.asList("可乐330ml", "矿泉水550ml", "薯片70g")));

		menu(host, 102);
		assertTrue(host.top() instanceof ProductUpdateActivity);
		type(host, R.id.et_pu_name, "绿茶500ml");
		type(host, R.id.et_pu_number, "SP010");
		type(host, R.id.et_pu_barcode, "6900000000103");
		type(host, R.id.et_pu_pur_price, "2.50");
		type(host, R.id.et_pu_retail_price, "4.00");
		tap(host, R.id.tv_pu_unit);
		pick(host, R.id.product_selectunit_lv, "瓶");
		tap(host, R.id.tv_pu_category);
		pick(host, R.id.product_selectcate_lv, "饮料");
		tap(host, R.id.tv_pu_init_stock);
		type(host, R.id.et_location_init_qty, "24");
		type(host, R.id.et_location_init_cost, "2.5");
		menu(host, 101);
		assertEquals("共 24", text(host, R.id.tv_pu_init_stock));
		tap(host, R.id.tv_pu_safe_stock);
		type(host, R.id.edt_product_location_safe_lowqty, "5");
		type(host, R.id.edt_product_location_safe_highqty, "100");
		menu(host, 101);
		assertEquals("最低 5, 最高 100", text(host, R.id.tv_pu_safe_stock));
		menu(host, 101);
		host.waitFor(1000);

		InventoryBusiness products = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);
		Inventory saved = products.findByBarCode("6900000000103");
		assertEquals("绿茶500ml", saved.getName());
		assertEquals("饮料", saved.getAssistName());
		assertEquals("瓶", saved.getRealUnit().getName());
		assertEquals(0, saved.getInitQty().compareTo(new BigDecimal("24")));
		assertEquals(0, saved.getLowQty().compareTo(new BigDecimal("5")));

		// the drinks category, then a search in it
		menu(host, 104);
		ListView categories = SaleTests.view(host, R.id.lv_product_filter_category);
		for (int i = 0; i < categories.getCount(); i++) {
			if ("饮料".equals(categories.getItemAtPosition(i))) {
				categories.performItemClick(null, i, i);
			}
		}
		tap(host, R.id.btn_product_filter_ok);
		host.waitFor(1000);
		List<String> drinks = names(products(host));
		assertTrue(drinks.containsAll(Arrays.asList("绿茶500ml", "可乐330ml", "矿泉水550ml")));
		assertFalse(drinks.contains("薯片70g"));
		type(host, R.id.et_search_box, "绿茶");
		host.waitFor(1000);
		ListView list = products(host);
		assertEquals(Arrays.asList("绿茶500ml"), names(list));
		list.performItemClick(null, 1, 0);
		host.settle();
		host.waitFor(1000);
		assertEquals("4.00", text(host, R.id.product_detail_ling_txv));

		menu(host, 103);
		type(host, R.id.et_pu_retail_price, "4.50");
		menu(host, 101);
		host.waitFor(1000);
		assertTrue(host.top() instanceof ProductDetailActivity);
		assertEquals("4.50", text(host, R.id.product_detail_ling_txv));
		assertEquals("4.50", products.findByBarCode("6900000000103").getRetailPrice().toPlainString());
	}

	/**
	 * A unit added from the editor's unit list is stored, goes up with the unit sync as a unit of no
	 * group, and can be chosen.
	 */
	@Test
	public void addUnitFromTheEditor() throws Exception {
		Host host = editor();
		tap(host, R.id.tv_pu_unit);
		menu(host, 102);
		type(host, R.id.dialog_set_category_add_name_edt, "盒");
		tap(host, R.id.custom_dialog_positive);
		host.waitFor(1000);
		assertTrue(((UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT)).existsByName(null, "盒"));
		List<String> uploads = new ArrayList<String>();
		for (Unit unit : SynchrnzTool.queryForAllUnitNoSynch()) {
			uploads.add(unit.getName());
		}
		assertEquals(Arrays.asList("盒"), uploads);
		pick(host, R.id.product_selectunit_lv, "盒");
		assertEquals("盒", text(host, R.id.tv_pu_unit));
	}

	/**
	 * A product of the 瓶箱 unit type: the price screen shows a price per unit, the box at 24 times
	 * the bottle; its save hands them to the editor, which stores them with the product.
	 */
	@Test
	public void setPricesPerUnitInTheEditor() throws Exception {
		Host host = editor();
		type(host, R.id.et_pu_name, "矿泉水1.5L");
		type(host, R.id.et_pu_number, "SP011");
		type(host, R.id.et_pu_barcode, "6900000000110");
		type(host, R.id.et_pu_pur_price, "2.00");
		type(host, R.id.et_pu_retail_price, "3.50");
		tap(host, R.id.tv_pu_unit);
		ListView units = SaleTests.view(host, R.id.product_selectunit_lv);
		for (int i = 0; i < units.getCount(); i++) {
			Unit unit = (Unit) units.getItemAtPosition(i);
			if ("瓶".equals(unit.getName()) && PriceCalculator.hasUnitType(unit)) {
				units.performItemClick(units.getChildAt(i), i, i);
				host.settle();
				break;
			}
		}
		tap(host, R.id.tv_pu_prices);
		host.waitFor(1000);
		assertTrue(host.top() instanceof PriceManageActivity);
		ViewGroup rows = SaleTests.view(host, R.id.ll_price_manage);
		assertEquals("3.50", ((TextView) rows.getChildAt(0).findViewById(R.id.et_price_manage_content_ling)).getText().toString());
		TextView box = rows.getChildAt(1).findViewById(R.id.et_price_manage_content_ling);
		assertEquals("84.00", box.getText().toString());
		box.setText("80.00");
		menu(host, 101);
		assertTrue(host.top() instanceof ProductUpdateActivity);
		menu(host, 101);
		host.waitFor(1000);

		Inventory saved = ((InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY)).findByBarCode("6900000000110");
		List<String> prices = new ArrayList<String>();
		for (InventoryPrice price : ((InventoryPriceDao) BizFactory.getDao(BizFactory.BizType.INVPRICE)).getPricesByInventoryId(saved.getId())) {
			prices.add(price.getUnit().getName() + " " + price.getPurPrice().toPlainString() + " " + price.getSalePrice().toPlainString());
		}
		assertEquals(Arrays.asList("瓶 2.00 3.50", "箱 48.00 80.00"), prices);
	}

	/** A new unit group whose other unit has a lone decimal point as its rate asks for the rate. */
	@Test
	public void unitGroupWithAnUnreadableRateAsksForTheRate() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		TradeTests.home(host);
		// as the unit list starts it once the licence check has passed
		host.start(new Intent(Host.app(), UnitTypeAddEditActivity.class));
		type(host, R.id.et_unit_type_add_edit_name, "瓶盒");
		type(host, R.id.et_unit_type_add_edit_default_unit_name, "瓶");
		ViewGroup rows = SaleTests.view(host, R.id.slv_unit_type_add_edit);
		((TextView) rows.getChildAt(0).findViewById(R.id.et_unit_type_add_edit_list_item_name)).setText("盒");
		((TextView) rows.getChildAt(0).findViewById(R.id.et_unit_type_add_edit_list_item_rate)).setText(".");
		menu(host, 101);
		assertTrue(host.top() instanceof UnitTypeAddEditActivity);
		assertEquals("请输入换算率", ShadowToast.getTextOfLatestToast());
	}

	/** Two products kept here and not yet synced, so with no cloud id, are both listed. */
	@Test
	public void unsyncedProductsAreAllListed() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		InventoryBusiness products = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);
		for (String name : new String[] {"乌龙茶500ml", "红茶500ml"}) {
			Inventory inventory = new Inventory();
			inventory.setName(name);
			inventory.setSearchCode("C");
			inventory.setFdbId(YSApplication.getServiceId());
			inventory.setModifyTime(new Date());
			products.getDao().create(inventory);
		}
		TradeTests.home(host);
		tap(host, R.id.heb_product_home);
		closeGuide(host);
		assertTrue(names(products(host)).containsAll(Arrays.asList("乌龙茶500ml", "红茶500ml")));
	}

	/** After a full page of products, the camera's bar code shows its one product, and scrolling to the end adds none. */
	@Test
	public void aCameraScanAfterAFullPageLoadsNoMore() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		InventoryBusiness products = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);
		for (int i = 0; i < 25; i++) {
			Inventory inventory = new Inventory();
			inventory.setName("花茶" + i);
			inventory.setSearchCode("H");
			inventory.setFdbId(YSApplication.getServiceId());
			inventory.setModifyTime(new Date());
			products.getDao().create(inventory);
		}
		Devices.camera();
		TradeTests.home(host);
		tap(host, R.id.heb_product_home);
		closeGuide(host);
		assertEquals(25, names(products(host)).size());
		tap(host, R.id.iv_scan);
		Devices.showSurfaces(host.top());
		CameraLens.show("6900000000011");
		host.waitFor(1500);
		ListView list = products(host);
		assertEquals(Arrays.asList("矿泉水550ml"), names(list));
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.waitFor(1000);
		assertEquals(Arrays.asList("矿泉水550ml"), names(products(host)));
	}

	/** Safety stock typed, then the screen goes to the background and comes back: the typed values stay. */
	@Test
	public void safeStockKeepsTypedValuesAcrossAStop() throws Exception {
		Host host = editor();
		tap(host, R.id.tv_pu_safe_stock);
		type(host, R.id.edt_product_location_safe_lowqty, "5");
		Activity safe = host.top();
		Instrumentation android = InstrumentationRegistry.getInstrumentation();
		android.callActivityOnPause(safe);
		android.callActivityOnStop(safe);
		android.callActivityOnRestart(safe);
		android.callActivityOnStart(safe);
		android.callActivityOnResume(safe);
		assertEquals("5", text(host, R.id.edt_product_location_safe_lowqty));
	}

	/** A product whose unit group has no unit left here opens its pick dialog, without a unit list. */
	@Test
	public void aProductOfAGroupWithNoUnitsLeftOpensItsPickDialog() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		TradeTests.home(host);
		Inventory water = ((InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY)).findByBarCode("6900000000011");
		UnitDataManager units = (UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT);
		for (Unit unit : units.listByTypeId(YSApplication.getServiceId(), water.getRealUnit().getUnitTypeId())) {
			units.markDeleted(unit);
		}
		tap(host, R.id.layout_inventory_other_in);
		tap(host, R.id.ll_add_bill);
		tap(host, R.id.btn_invoi_edit_choose);
		closeGuide(host);
		host.waitFor(1000);
		StockJobTest.clickProduct(host, "矿泉水550ml");
		host.waitFor(500);
		assertEquals(View.GONE, Host.dialog().findViewById(R.id.sale_bill_selectproduct_unit_spn).getVisibility());
	}

	/** The editor of a new product, from the ERP product list. */
	private static Host editor() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		TradeTests.home(host);
		tap(host, R.id.heb_product_home);
		closeGuide(host);
		menu(host, 102);
		assertTrue(host.top() instanceof ProductUpdateActivity);
		return host;
	}

	private static ListView products(Host host) {
		return SaleTests.view(host, android.R.id.list);
	}

	/** The names the product list shows (its first row is the pull-down header). */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < list.getCount(); i++) {
			names.add(((Inventory) ((SortModel) list.getItemAtPosition(i)).getObj()).getName());
		}
		return names;
	}

	/** The first visit of a screen shows a guide over it. */
	static void closeGuide(Host host) {
		host.waitFor(1000);
		while (Host.dialog() != null && Host.dialog().findViewById(R.id.imgNext) != null) {
			Host.dialog().findViewById(R.id.imgNext).performClick();
			host.settle();
		}
	}
}
