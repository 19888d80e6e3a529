/*
 * Describes a stock count being sent so the cloud can make bills from it: one date plus one
 * UploadGenerator per counted line. Each line pairs a product, sku, location and unit with three
 * quantities, qty, change and checkInventory. Every value is sent exactly as the caller set it,
 * because nothing in these classes computes or checks one field from another.
 */
package com.dornemex.youshang.android.scm.model.inventory.pdcheck;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A stock count as it is sent for the cloud to generate its gain and loss bills: the date and the
 * counted quantity of each product line.
 */
public class UploadGeneratorPD implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The date is plain text in whatever format the caller writes; it is not parsed here.
	 */
	private String date;

	private List<UploadGenerator> entries;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<UploadGenerator> getEntries() {
		return entries;
	}

	public void setEntries(List<UploadGenerator> entries) {
		this.entries = entries;
	}

	/**
	 * One counted line: the book quantity, the counted quantity and the change between them.
	 */
	public class UploadGenerator implements Serializable {

		/**
		 * Like GeneratorItem, this inner class is not static. A line can only be created through
		 * an enclosing UploadGeneratorPD instance, and serializing a line also writes that
		 * instance.
		 */
		private static final long serialVersionUID = 1L;

		private long invId;
		private String invName;
		/**
		 * skuId and unitId are Strings here. locationId is a nullable Long, and invId is a
		 * primitive long that reads 0 when unset.
		 */
		private String skuId;
		private String skuName;
		private Long locationId;
		private String locationName;
		private String unitId;
		/**
		 * The three quantities are independent fields. Nothing here keeps change in step with the
		 * other two, so the caller sets all three.
		 */
		private BigDecimal qty;
		private BigDecimal change;
		private BigDecimal checkInventory;

		public long getInvId() {
			return invId;
		}

		public void setInvId(long invId) {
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

		public String getSkuName() {
			return skuName;
		}

		public void setSkuName(String skuName) {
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

		public String getUnitId() {
			return unitId;
		}

		public void setUnitId(String unitId) {
			this.unitId = unitId;
		}

		public BigDecimal getQty() {
			return qty;
		}

		public void setQty(BigDecimal qty) {
			this.qty = qty;
		}

		public BigDecimal getChange() {
			return change;
		}

		public void setChange(BigDecimal change) {
			this.change = change;
		}

		public BigDecimal getCheckInventory() {
			return checkInventory;
		}

		public void setCheckInventory(BigDecimal checkInventory) {
			this.checkInventory = checkInventory;
		}
	}
}
