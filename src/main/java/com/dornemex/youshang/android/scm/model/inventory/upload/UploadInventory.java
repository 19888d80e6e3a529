/*
 * Describes a product for upload: its number, name, spec, barcode, category and units, its prices
 * and stock limits, and three lists. prices holds InventoryPrice objects, invSkus holds UploadSku
 * objects, and locations holds InventoryLocation objects for opening stock. The object is
 * Serializable as a whole, so the lists travel with it. Each list stays null until set, and its
 * getter returns that same list object. Nothing here checks or derives any value, so the caller
 * fills every field the upload needs.
 */
package com.dornemex.youshang.android.scm.model.inventory.upload;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A product as it is uploaded, with its per-unit prices, skus and opening stock per location.
 */
public class UploadInventory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * tempId, onlineId, state, categoryId and unitId are boxed and may be null. unitTypeId,
	 * purUnitId and saleUnitId are primitives that read 0 when not set.
	 */
	private Long tempId;

	private Long onlineId;

	private Integer state;

	private String number;

	private String name;

	private String specification;

	private String barcode;

	private Long categoryId;

	private Long unitId;

	private long unitTypeId;

	private long purUnitId;

	private long saleUnitId;

	/**
	 * The four single prices are Strings, kept as text, while the discount rates and stock limits
	 * below are BigDecimal values.
	 */
	private String purPrice;

	private String price;

	private String lowSalePrice;

	private String vipPrice;

	private BigDecimal disRate1;

	private BigDecimal disRate2;

	/**
	 * lowqty and highqty are independent values, and nothing here compares them with each other.
	 */
	private BigDecimal lowqty;

	private BigDecimal highqty;

	/**
	 * This id is held as a String, unlike the other ids in this class.
	 */
	private String skuClassAssistId;

	private String remark;

	/**
	 * This list is held apart from the four single price fields above, and nothing here keeps the
	 * two in step.
	 */
	private List<InventoryPrice> prices;

	private List<UploadSku> invSkus;

	/**
	 * Each InventoryLocation names its sku through its own skuId, and its location through
	 * locationId.
	 */
	private List<InventoryLocation> locations;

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

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public Long getUnitId() {
		return unitId;
	}

	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	public long getUnitTypeId() {
		return unitTypeId;
	}

	public void setUnitTypeId(long unitTypeId) {
		this.unitTypeId = unitTypeId;
	}

	public long getPurUnitId() {
		return purUnitId;
	}

	public void setPurUnitId(long purUnitId) {
		this.purUnitId = purUnitId;
	}

	public long getSaleUnitId() {
		return saleUnitId;
	}

	public void setSaleUnitId(long saleUnitId) {
		this.saleUnitId = saleUnitId;
	}

	public String getPurPrice() {
		return purPrice;
	}

	public void setPurPrice(String purPrice) {
		this.purPrice = purPrice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLowSalePrice() {
		return lowSalePrice;
	}

	public void setLowSalePrice(String lowSalePrice) {
		this.lowSalePrice = lowSalePrice;
	}

	public String getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(String vipPrice) {
		this.vipPrice = vipPrice;
	}

	public BigDecimal getDisRate1() {
		return disRate1;
	}

	public void setDisRate1(BigDecimal disRate1) {
		this.disRate1 = disRate1;
	}

	public BigDecimal getDisRate2() {
		return disRate2;
	}

	public void setDisRate2(BigDecimal disRate2) {
		this.disRate2 = disRate2;
	}

	public BigDecimal getLowqty() {
		return lowqty;
	}

	public void setLowqty(BigDecimal lowqty) {
		this.lowqty = lowqty;
	}

	public BigDecimal getHighqty() {
		return highqty;
	}

	public void setHighqty(BigDecimal highqty) {
		this.highqty = highqty;
	}

	public String getSkuClassAssistId() {
		return skuClassAssistId;
	}

	public void setSkuClassAssistId(String skuClassAssistId) {
		this.skuClassAssistId = skuClassAssistId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<InventoryPrice> getPrices() {
		return prices;
	}

	public void setPrices(List<InventoryPrice> prices) {
		this.prices = prices;
	}

	public List<UploadSku> getInvSkus() {
		return invSkus;
	}

	public void setInvSkus(List<UploadSku> invSkus) {
		this.invSkus = invSkus;
	}

	public List<InventoryLocation> getLocations() {
		return locations;
	}

	public void setLocations(List<InventoryLocation> locations) {
		this.locations = locations;
	}
}
