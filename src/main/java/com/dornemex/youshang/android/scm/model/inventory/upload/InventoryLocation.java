/*
 * Holds one product's opening stock at one location for upload: the quantity, cost and amount,
 * tied to a location id and a sku id.
 */
package com.dornemex.youshang.android.scm.model.inventory.upload;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The opening stock of an uploaded product at one location.
 */
public class InventoryLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * tempId, onlineId and locationId are nullable Longs. skuId, by contrast, is a primitive long
	 * that reads 0 when not set.
	 */
	private Long tempId;

	private Long onlineId;

	private Long locationId;

	private long skuId;

	/**
	 * Quantity, cost and amount are stored separately. Nothing here derives the amount from the
	 * quantity and cost, so all three are sent exactly as the caller set them.
	 */
	private BigDecimal initQty;

	private BigDecimal initCost;

	private BigDecimal initAmount;

	public Long getTempId() {
		return tempId;
	}

	public void setTempId(Long tempId) {
		this.tempId = tempId;
	}

	public Long getOnlineId() {
		return onlineId;
	}

	public void setOnlineId(Long onlineId) {
		this.onlineId = onlineId;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public long getSkuId() {
		return skuId;
	}

	public void setSkuId(long skuId) {
		this.skuId = skuId;
	}

	public BigDecimal getInitQty() {
		return initQty;
	}

	public void setInitQty(BigDecimal initQty) {
		this.initQty = initQty;
	}

	public BigDecimal getInitCost() {
		return initCost;
	}

	public void setInitCost(BigDecimal initCost) {
		this.initCost = initCost;
	}

	public BigDecimal getInitAmount() {
		return initAmount;
	}

	public void setInitAmount(BigDecimal initAmount) {
		this.initAmount = initAmount;
	}
}
