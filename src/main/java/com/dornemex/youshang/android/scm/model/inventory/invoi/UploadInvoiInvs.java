/*
 * Carries one product line of a bill being uploaded: the product, its sku and unit, the location,
 * the quantity, and the price and amount as text. UploadPDCheckItem holds a list of these as its
 * invs field, so each line is reached through a bill and is serialized along with it.
 */
package com.dornemex.youshang.android.scm.model.inventory.invoi;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of an uploaded other stock-in or stock-out bill.
 */
public class UploadInvoiInvs implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The product id is a nullable Long, so a line with no id set stays null rather than reading
	 * 0.
	 */
	private Long invId;

	private String invName;

	/**
	 * Here the sku id is text, while TempUploadInvPoEntry and GeneratorItem hold it as a long.
	 */
	private String skuId;

	private Long unitId;

	private Long locationId;

	private String locationName;

	/**
	 * The quantity is a BigDecimal, but price and amount below are Strings, so they are passed on
	 * as text and nothing here checks them as numbers.
	 */
	private BigDecimal qty;

	private String price;

	private String amount;

	private String description;

	public Long getInvId() {
		return invId;
	}

	public void setInvId(Long invId) {
		this.invId = invId;
	}

	public String getInvName() {
		return invName;
	}

	public void setInvName(String invName) {
		this.invName = invName;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public Long getUnitId() {
		return unitId;
	}

	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
