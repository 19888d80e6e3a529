/*
 * Maps one sales order line to ORMLite table inventryso, with columns under their field names.
 * invSoId ties the line to its order's local id. unit is a foreign field, stored as the unit's id
 * in column unitId. product and locationName are not columns, so they are null when a row is read
 * back until a caller sets them. clone gives a copy typed as InvEntrySo.
 */
package com.dornemex.youshang.android.scm.model.invso;

import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of a sales order: product, sku, unit, location (storeId), quantity and prices.
 */
@DatabaseTable(tableName = "inventryso")
public class InvEntrySo extends BaseModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * generatedId without allowGeneratedIdInsert, so ORMLite supplies the id on insert. InvSo
	 * differs: its id may be preset.
	 */
	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private Long fdbId;

	/** local id of the order */
	@DatabaseField
	private Long invSoId;

	/** local id of the product */
	@DatabaseField
	private Long invtryId;

	/**
	 * skuId and storeId are plain Long columns, not foreign fields, so loading a line loads no sku
	 * or location object.
	 */
	@DatabaseField
	private Long skuId;

	@DatabaseField
	private String skuName;

	/** local id of the location */
	@DatabaseField
	private Long storeId;

	/**
	 * Foreign without foreignAutoRefresh, so a loaded line's unit has only its id filled. Its
	 * other fields need a refresh through the Unit DAO before they can be read.
	 */
	@DatabaseField(columnName = "unitId", foreign = true)
	private Unit unit;

	/**
	 * Each line carries its own transType column besides the order's.
	 */
	@DatabaseField
	private Long transType;

	/**
	 * Quantity, prices, discount and tax are BigDecimal so they stay exact in decimal, and each is
	 * null until set.
	 */
	@DatabaseField
	private BigDecimal qty;

	@DatabaseField
	private BigDecimal price;

	@DatabaseField
	private BigDecimal salePrice;

	@DatabaseField
	private BigDecimal disRate;

	@DatabaseField
	private BigDecimal disAmount;

	@DatabaseField
	private BigDecimal amount;

	@DatabaseField
	private BigDecimal taxRate;

	@DatabaseField
	private BigDecimal tax;

	@DatabaseField
	private BigDecimal taxPrice;

	@DatabaseField
	private BigDecimal taxAmount;

	@DatabaseField
	private String desc;

	/**
	 * Not a column, so it is not saved or loaded with the row and is null until a caller sets it.
	 */
	private Inventory product;

	/**
	 * Not a column either; null until set.
	 */
	private String locationName;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getFdbId() {
		return fdbId;
	}

	public void setFdbId(Long fdbId) {
		this.fdbId = fdbId;
	}

	public Long getInvSoId() {
		return invSoId;
	}

	public void setInvSoId(Long invSoId) {
		this.invSoId = invSoId;
	}

	public Long getInvtryId() {
		return invtryId;
	}

	public void setInvtryId(Long invtryId) {
		this.invtryId = invtryId;
	}

	public Long getSkuId() {
		return skuId;
	}

	public void setSkuId(Long skuId) {
		this.skuId = skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public Long getTransType() {
		return transType;
	}

	public void setTransType(Long transType) {
		this.transType = transType;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(BigDecimal salePrice) {
		this.salePrice = salePrice;
	}

	public BigDecimal getDisRate() {
		return disRate;
	}

	public void setDisRate(BigDecimal disRate) {
		this.disRate = disRate;
	}

	public BigDecimal getDisAmount() {
		return disAmount;
	}

	public void setDisAmount(BigDecimal disAmount) {
		this.disAmount = disAmount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(BigDecimal taxRate) {
		this.taxRate = taxRate;
	}

	public BigDecimal getTax() {
		return tax;
	}

	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}

	public BigDecimal getTaxPrice() {
		return taxPrice;
	}

	public void setTaxPrice(BigDecimal taxPrice) {
		this.taxPrice = taxPrice;
	}

	public BigDecimal getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Inventory getProduct() {
		return product;
	}

	public void setProduct(Inventory product) {
		this.product = product;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	/**
	 * This method copies neither unit nor product itself. The class is Cloneable, so the checked
	 * exception is rethrown unchecked as impossible.
	 */
	@Override
	public InvEntrySo clone() {
		try {
			return (InvEntrySo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
