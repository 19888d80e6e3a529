/*
 * Holds a picked product and the list of its bill lines; callers append lines with addOneInfo or
 * change the live list from getInfoList, and getLastUnit reads back the most recent unit chosen.
 * SelectInfo is a plain holder whose setters only store values: nothing here recomputes the amount
 * from counts and price or the tax from the rate, so keeping them consistent is up to the code
 * that fills it. Both classes are Serializable, so serializing one needs every object reachable
 * from its fields, such as Inventory, Unit and SerialNum, to be serializable too.
 */
package com.dornemex.youshang.android.scm.ui.view;

import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One product picked for a bill, with one SelectInfo per bill line (location, sku, unit, quantity,
 * price, discount, tax and source bill of that line).
 */
public class ProductSelected implements Serializable {

	private Inventory product;

	/**
	 * Starts empty, never null, so callers may iterate without a check; lines keep the order they
	 * were added in.
	 */
	private List<SelectInfo> infoList = new ArrayList<SelectInfo>();

	public Inventory getProduct() {
		return product;
	}

	public void setProduct(Inventory product) {
		this.product = product;
	}

	/**
	 * Returns the list itself, not a copy, so adding, removing or reordering through it changes
	 * this object.
	 */
	public List<SelectInfo> getInfoList() {
		return infoList;
	}

	/**
	 * No duplicate check: adding the same line twice gives two entries.
	 */
	public void addOneInfo(SelectInfo info) {
		infoList.add(info);
	}

	/**
	 * The unit of the latest line that has one, or null.
	 */
	public Unit getLastUnit() {
		// Walks from the newest line back; with lines whose units are box, then none, the result
		// is box; an empty list gives null.
		for (int i = infoList.size() - 1; i >= 0; i--) {
			if (infoList.get(i).getUnit() != null) {
				return infoList.get(i).getUnit();
			}
		}
		return null;
	}

	/**
	 * One bill line of the product. Quantity, price and amount are kept as plain decimal text.
	 */
	public static class SelectInfo implements Serializable {

		/**
		 * Left null until set; the no-argument constructor leaves every field null.
		 */
		private Long locationId;
		private String locationName;
		private Long skuId;
		private String skuName;
		private String selectCounts;
		private String selectPrice;
		private String selectAmount;
		private Unit unit;
		/**
		 * The discount is kept both as a rate and as an amount; neither is derived from the other
		 * here.
		 */
		private BigDecimal disRate;
		private BigDecimal disAmount;
		/**
		 * Tax price, tax and tax rate are likewise stored independently.
		 */
		private BigDecimal taxPrice;
		private BigDecimal tax;
		private BigDecimal taxRate;
		/**
		 * Stored as a BigDecimal, unlike the quantity text in selectCounts.
		 */
		private BigDecimal remainQty;
		private Long fentryId;
		/**
		 * The order fields and the bill fields are two separate source references, each an id, an
		 * entry id and a number; either set can be filled without the other.
		 */
		private Long srcOrderId;
		private Long srcOrderEntryId;
		private String srcOrderNo;
		private Long srcBillId;
		private Long srcBillEntryId;
		private String srcBillNo;
		/**
		 * Null until set rather than an empty list, so check before iterating.
		 */
		private List<SerialNum> serialNumList;
		private String desc;

		public SelectInfo() {
		}

		/**
		 * Sets only the location id, sku id and sku name; location name, unit and all amounts stay
		 * null.
		 */
		public SelectInfo(Long locationId, Long skuId, String skuName) {
			this.locationId = locationId;
			this.skuId = skuId;
			this.skuName = skuName;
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

		public String getSelectCounts() {
			return selectCounts;
		}

		public void setSelectCounts(String selectCounts) {
			this.selectCounts = selectCounts;
		}

		public String getSelectPrice() {
			return selectPrice;
		}

		public void setSelectPrice(String selectPrice) {
			this.selectPrice = selectPrice;
		}

		public String getSelectAmount() {
			return selectAmount;
		}

		public void setSelectAmount(String selectAmount) {
			this.selectAmount = selectAmount;
		}

		public Unit getUnit() {
			return unit;
		}

		public void setUnit(Unit unit) {
			this.unit = unit;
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

		public BigDecimal getTaxPrice() {
			return taxPrice;
		}

		public void setTaxPrice(BigDecimal taxPrice) {
			this.taxPrice = taxPrice;
		}

		public BigDecimal getTax() {
			return tax;
		}

		public void setTax(BigDecimal tax) {
			this.tax = tax;
		}

		public BigDecimal getTaxRate() {
			return taxRate;
		}

		public void setTaxRate(BigDecimal taxRate) {
			this.taxRate = taxRate;
		}

		public BigDecimal getRemainQty() {
			return remainQty;
		}

		public void setRemainQty(BigDecimal remainQty) {
			this.remainQty = remainQty;
		}

		public Long getFentryId() {
			return fentryId;
		}

		public void setFentryId(Long fentryId) {
			this.fentryId = fentryId;
		}

		public Long getSrcOrderId() {
			return srcOrderId;
		}

		public void setSrcOrderId(Long srcOrderId) {
			this.srcOrderId = srcOrderId;
		}

		public Long getSrcOrderEntryId() {
			return srcOrderEntryId;
		}

		public void setSrcOrderEntryId(Long srcOrderEntryId) {
			this.srcOrderEntryId = srcOrderEntryId;
		}

		public String getSrcOrderNo() {
			return srcOrderNo;
		}

		public void setSrcOrderNo(String srcOrderNo) {
			this.srcOrderNo = srcOrderNo;
		}

		public Long getSrcBillId() {
			return srcBillId;
		}

		public void setSrcBillId(Long srcBillId) {
			this.srcBillId = srcBillId;
		}

		public Long getSrcBillEntryId() {
			return srcBillEntryId;
		}

		public void setSrcBillEntryId(Long srcBillEntryId) {
			this.srcBillEntryId = srcBillEntryId;
		}

		public String getSrcBillNo() {
			return srcBillNo;
		}

		public void setSrcBillNo(String srcBillNo) {
			this.srcBillNo = srcBillNo;
		}

		public List<SerialNum> getSerialNumList() {
			return serialNumList;
		}

		/**
		 * Stores the given list itself, so later changes by the caller show through here.
		 */
		public void setSerialNumList(List<SerialNum> serialNumList) {
			this.serialNumList = serialNumList;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}
}
