/*
 * Checks UnitUtils, with a Robolectric database, in two ways: it converts a scale reading into the
 * unit the product is sold in and adds it to the sale line's quantity, and it converts between a
 * packing unit and the base unit using that unit's rate. setUp makes account set 1 current and
 * opens the helper. unit() stores the units the conversions look up, and line() builds an unsaved
 * sale line whose product names its sale unit. The sale unit id given to line() matches a stored
 * unit's cloud id: 11 is kg, 12 is g and 13 is box.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/**
 * Quantities between units: a scale's weight added in the product's sale unit (looked up in the
 * account set's units), and a line's quantity between a packing unit and the base unit.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitUtilsTest {

	private DatabaseHelper helper;

	@Before
	public void setUp() {
		FDB fdb = new FDB();
		fdb.setId(1L);
		fdb.setMainServiceId("1");
		YSApplication.setCurrentFdb(fdb);
		helper = DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication());
	}

	private Unit unit(long cloudId, String name, String rate) {
		Unit unit = new Unit();
		unit.setCloudUnitId(cloudId);
		unit.setName(name);
		// A null rate stays null; kg and g are given none here, only box carries a rate.
		unit.setRate(rate == null ? null : new BigDecimal(rate));
		// Stored through the helper so that UnitUtils can find the unit when it reads the
		// database.
		helper.getUnitDao().create(unit);
		return unit;
	}

	private InventrySa line(long saleUnitId, String qty) {
		Inventory product = new Inventory();
		product.setName("Rice");
		product.setSaleUnitId(saleUnitId);
		InventrySa line = new InventrySa();
		line.setProduct(product);
		line.setQty(new BigDecimal(qty));
		return line;
	}

	@Test
	public void weightsAreAddedInTheSaleUnitAndPackingUnitsConvertToBase() {
		// kg and g are the weight units; box is a packing unit that holds 12 base units.
		unit(11, "kg", null);
		unit(12, "g", null);
		Unit box = unit(13, "box", "12");

		InventrySa byKg = line(11, "1");
		assertTrue(UnitUtils.isWeighedInventory(byKg.getProduct()));
		// The scale reading is in grams and is added to a line sold by the kg: 1 + 250 g = 1.25
		// kg, then 1.25 + 0.5 kg = 1.75 kg.
		assertTrue(UnitUtils.applyWeightQty(byKg, new BigDecimal("250"), "g"));
		assertTrue(UnitUtils.applyWeightQty(byKg, new BigDecimal("0.5"), "kg"));
		// compareTo ignores BigDecimal scale, so 1.75 and 1.750 count as equal where equals would
		// not.
		assertEquals(0, new BigDecimal("1.75").compareTo(byKg.getQty()));

		InventrySa byGram = line(12, "0");
		// The same reading direction is reversed for a line sold by the gram: 0 + 1.2 kg = 1200 g.
		assertTrue(UnitUtils.applyWeightQty(byGram, new BigDecimal("1.2"), "kg"));
		assertEquals(0, new BigDecimal("1200").compareTo(byGram.getQty()));

		InventrySa byBox = line(13, "2");
		// A product sold by the box is not weighed, so applyWeightQty returns false and leaves the
		// quantity at 2.
		assertFalse(UnitUtils.isWeighedInventory(byBox.getProduct()));
		assertFalse(UnitUtils.applyWeightQty(byBox, new BigDecimal("1"), "kg"));
		assertEquals(0, new BigDecimal("2").compareTo(byBox.getQty()));

		// toBaseQty multiplies by the rate, 3 boxes × 12 = 36, and toDisplayQty divides back, 36 /
		// 12 = 3.
		assertEquals(0, new BigDecimal("36").compareTo(UnitUtils.toBaseQty(new BigDecimal("3"), box)));
		assertEquals(0, new BigDecimal("3").compareTo(UnitUtils.toDisplayQty(new BigDecimal("36"), box)));
	}
}
