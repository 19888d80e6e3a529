/*
 * Stores one price row per product and unit in the "inventoryprice" table. Each row is tied to its
 * product by inventoryId and to its Unit and UnitType through foreign columns that ORMLite
 * refreshes on read. Inventory carries these rows in priceList, which is not a column, so they are
 * saved and loaded on their own. clone gives a shallow copy of a row.
 */
package com.dornemex.youshang.android.scm.model.inventory;

import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The prices of a product in one of its units (a unit of the product's unit type): purchase, retail,
 * wholesale (sale), vip and two discount prices.
 */
@DatabaseTable(tableName = "inventoryprice")
public class InventoryPrice extends BaseModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns this id. Unlike Inventory and Location, allowGeneratedIdInsert is not
	 * set.
	 */
	@DatabaseField(generatedId = true)
	private Long id;

	/** local id of the product */
	@DatabaseField
	private Long inventoryId;

	/**
	 * Each foreign column keeps only the referenced id in this row. foreignAutoRefresh loads the
	 * full Unit and UnitType whenever a price row is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Unit unit;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private UnitType unitType;

	@DatabaseField
	private BigDecimal purPrice;

	/**
	 * This is the retail price. No columnName is given, so the column takes the field's spelling,
	 * and renaming the field would also rename the column that existing rows use.
	 */
	@DatabaseField
	private BigDecimal retallPrice;

	@DatabaseField
	private BigDecimal salePrice;

	@DatabaseField
	private BigDecimal vipPrice;

	@DatabaseField
	private BigDecimal disPrice1;

	@DatabaseField
	private BigDecimal disPrice2;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getInventoryId() {
		return inventoryId;
	}

	public void setInventoryId(Long inventoryId) {
		this.inventoryId = inventoryId;
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public UnitType getUnitType() {
		return unitType;
	}

	public void setUnitType(UnitType unitType) {
		this.unitType = unitType;
	}

	public BigDecimal getPurPrice() {
		return purPrice;
	}

	public void setPurPrice(BigDecimal purPrice) {
		this.purPrice = purPrice;
	}

	public BigDecimal getRetallPrice() {
		return retallPrice;
	}

	public void setRetallPrice(BigDecimal retallPrice) {
		this.retallPrice = retallPrice;
	}

	public BigDecimal getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(BigDecimal salePrice) {
		this.salePrice = salePrice;
	}

	public BigDecimal getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(BigDecimal vipPrice) {
		this.vipPrice = vipPrice;
	}

	public BigDecimal getDisPrice1() {
		return disPrice1;
	}

	public void setDisPrice1(BigDecimal disPrice1) {
		this.disPrice1 = disPrice1;
	}

	public BigDecimal getDisPrice2() {
		return disPrice2;
	}

	public void setDisPrice2(BigDecimal disPrice2) {
		this.disPrice2 = disPrice2;
	}

	/**
	 * The copy shares the same Unit and UnitType objects with the original. Only the BigDecimal
	 * prices and ids are independent, and that holds because BigDecimal is immutable.
	 */
	@Override
	public InventoryPrice clone() {
		try {
			return (InventoryPrice) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
