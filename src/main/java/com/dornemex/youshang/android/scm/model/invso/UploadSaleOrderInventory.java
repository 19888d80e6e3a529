/*
 * Holds one sales order line in its upload shape: product, sku, unit and location ids, then
 * quantity, prices, discount and tax as strings. It has no ORMLite annotations and no source or
 * serial number fields.
 */
package com.dornemex.youshang.android.scm.model.invso;

import java.io.Serializable;

/**
 * One line of an uploaded sales order (the base of an uploaded sales bill line).
 */
public class UploadSaleOrderInventory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * entryId and skuId are primitive long, so an unset value reads 0, never null. inventoryId,
	 * unitId and storeId are boxed and may be null.
	 */
	private long entryId;

	private Long inventoryId;

	private long skuId;

	/**
	 * The unit is sent as an id here, while the stored order line keeps a Unit object in column
	 * unitId.
	 */
	private Long unitId;

	/** cloud id of the location */
	private Long storeId;

	/**
	 * Quantity as text. All money, rate and tax fields are strings too, so no parsing or rounding
	 * happens in this class.
	 */
	private String num;

	private String price;

	private String salePrice;

	private String disRate;

	private String disAmount;

	private String taxRate;

	private String tax;

	private String taxPrice;

	private String taxAmount;

	private String desc;

	public long getEntryId() {
		return entryId;
	}

	public void setEntryId(long entryId) {
		this.entryId = entryId;
	}

	public Long getInventoryId() {
		return inventoryId;
	}

	public void setInventoryId(Long inventoryId) {
		this.inventoryId = inventoryId;
	}

	public long getSkuId() {
		return skuId;
	}

	public void setSkuId(long skuId) {
		this.skuId = skuId;
	}

	public Long getUnitId() {
		return unitId;
	}

	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	public Long getStoreId() {
		return storeId;
	}

	public void setStoreId(Long storeId) {
		this.storeId = storeId;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getDisRate() {
		return disRate;
	}

	public void setDisRate(String disRate) {
		this.disRate = disRate;
	}

	public String getDisAmount() {
		return disAmount;
	}

	public void setDisAmount(String disAmount) {
		this.disAmount = disAmount;
	}

	public String getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(String taxRate) {
		this.taxRate = taxRate;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getTaxPrice() {
		return taxPrice;
	}

	public void setTaxPrice(String taxPrice) {
		this.taxPrice = taxPrice;
	}

	public String getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
