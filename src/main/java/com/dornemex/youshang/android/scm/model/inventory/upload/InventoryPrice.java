/*
 * Carries one unit's prices for a goods item: the unit and unit type ids, plus purchase, retail,
 * three numbered sale prices and a general sale price. All prices are held as strings, so no
 * format or rounding is applied here.
 */
package com.dornemex.youshang.android.scm.model.inventory.upload;

public class InventoryPrice {

	/**
	 * Boxed ids, which are null until set.
	 */
	private Long unitId;

	private Long unitTypeId;

	/**
	 * Prices are text as given; they must be parsed before any arithmetic.
	 */
	private String purPrice;

	private String retallPrice;

	private String salePrice1;

	private String salePrice2;

	private String salePrice3;
	
	private String salePrice;

	public Long getUnitId() {
		return unitId;
	}

	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	public Long getUnitTypeId() {
		return unitTypeId;
	}

	public void setUnitTypeId(Long unitTypeId) {
		this.unitTypeId = unitTypeId;
	}

	public String getPurPrice() {
		return purPrice;
	}

	public void setPurPrice(String purPrice) {
		this.purPrice = purPrice;
	}

	public String getRetallPrice() {
		return retallPrice;
	}

	public void setRetallPrice(String retallPrice) {
		this.retallPrice = retallPrice;
	}

	public String getSalePrice1() {
		return salePrice1;
	}

	public void setSalePrice1(String salePrice1) {
		this.salePrice1 = salePrice1;
	}

	public String getSalePrice2() {
		return salePrice2;
	}

	public void setSalePrice2(String salePrice2) {
		this.salePrice2 = salePrice2;
	}

	public String getSalePrice3() {
		return salePrice3;
	}

	public void setSalePrice3(String salePrice3) {
		this.salePrice3 = salePrice3;
	}
	
	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

}
