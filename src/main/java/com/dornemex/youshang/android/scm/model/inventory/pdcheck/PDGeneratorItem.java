/*
 * Holds a bill the cloud generated from a stock count, with its header totals and its lines as
 * GeneratorItem objects. The header carries the bill's own id, the orderId of the count it came
 * from, and transType, which tells which kind of bill it is. entries holds the lines, each with
 * product, sku, location, unit, quantity, price and amount. Both classes are Serializable, so a
 * whole bill and its lines can be passed as one object.
 */
package com.dornemex.youshang.android.scm.model.inventory.pdcheck;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A bill the cloud generated from a stock count (a gain or a loss, by transType) with its lines.
 */
public class PDGeneratorItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primitive ids read 0 when the source gives no value, so a real 0 cannot be told apart
	 * from an unset id. The same holds for orderId and buId.
	 */
	private long id;

	private long orderId;

	private String billNo;

	private String billType;

	/**
	 * This is an int here, while UploadPDCheckItem keeps transType as a long, so a value copied
	 * across widens without loss.
	 */
	private int transType;

	private long buId;

	private String date;

	private String userName;

	private String description;

	private BigDecimal totalQty;

	private BigDecimal totalAmount;

	/**
	 * Stays null until set. getEntries returns this same list object, so changes made through it
	 * change this bill.
	 */
	private List<GeneratorItem> entries;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public int getTransType() {
		return transType;
	}

	public void setTransType(int transType) {
		this.transType = transType;
	}

	public long getBuId() {
		return buId;
	}

	public void setBuId(long buId) {
		this.buId = buId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BigDecimal getTotalQty() {
		return totalQty;
	}

	public void setTotalQty(BigDecimal totalQty) {
		this.totalQty = totalQty;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public List<GeneratorItem> getEntries() {
		return entries;
	}

	public void setEntries(List<GeneratorItem> entries) {
		this.entries = entries;
	}

	/**
	 * One line of a generated stock-count bill.
	 */
	public class GeneratorItem implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * GeneratorItem is an inner class, not a static one. Each line belongs to an enclosing
		 * PDGeneratorItem instance and must be created from it, as outer.new GeneratorItem(). Java
		 * serialization of a line also writes that enclosing bill.
		 */
		private long invId;
		private String invName;
		private String invNumber;
		private String invSpec;
		private String goods;
		private int isSerNum;
		/**
		 * The skuId is a long here but a String in UploadInvoiInvs and UploadGenerator, so turning
		 * a generated line into an upload line needs a number-to-text step.
		 */
		private long skuId;
		private String skuName;
		private long locationId;
		private String locationName;
		private long unitId;
		private String mainUnit;
		/**
		 * qty, price and amount are BigDecimal here, while UploadInvoiInvs holds price and amount
		 * as Strings, so copying them across means formatting each value.
		 */
		private BigDecimal qty;
		private BigDecimal price;
		private BigDecimal amount;
		private String description;

		/**
		 * Of the line's fields, only invId, price and amount can be read through getters. The
		 * others are only written through setters and travel with the object when it is
		 * serialized.
		 */
		public long getInvId() {
			return invId;
		}

		public void setInvId(long invId) {
			this.invId = invId;
		}

		public void setInvName(String invName) {
			this.invName = invName;
		}

		public void setInvNumber(String invNumber) {
			this.invNumber = invNumber;
		}

		public void setInvSpec(String invSpec) {
			this.invSpec = invSpec;
		}

		public void setGoods(String goods) {
			this.goods = goods;
		}

		public void setIsSerNum(int isSerNum) {
			this.isSerNum = isSerNum;
		}

		public void setSkuId(long skuId) {
			this.skuId = skuId;
		}

		public void setSkuName(String skuName) {
			this.skuName = skuName;
		}

		public void setLocationId(long locationId) {
			this.locationId = locationId;
		}

		public void setLocationName(String locationName) {
			this.locationName = locationName;
		}

		public void setUnitId(long unitId) {
			this.unitId = unitId;
		}

		public void setMainUnit(String mainUnit) {
			this.mainUnit = mainUnit;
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

		public BigDecimal getAmount() {
			return amount;
		}

		public void setAmount(BigDecimal amount) {
			this.amount = amount;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}
}
