/*
 * Holds the header of an other stock-in or stock-out bill being uploaded, with its product lines
 * as UploadInvoiInvs. tempId and onlineId are nullable, so a bill can be sent with either id
 * absent. For a bill made by a stock count, orderId ties it to that count. Primitive fields such
 * as transType, state and orderId read 0 when they are not set.
 */
package com.dornemex.youshang.android.scm.model.inventory.pdcheck;

import com.dornemex.youshang.android.scm.model.inventory.invoi.UploadInvoiInvs;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * An other stock-in or stock-out bill (also one made by a stock count) as it is uploaded.
 */
public class UploadPDCheckItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long tempId;

	private Long onlineId;

	/**
	 * This is a long here, while PDGeneratorItem holds transType as an int, so a value copied from
	 * a generated bill widens without loss.
	 */
	private long transType;

	private int state;

	private String date;

	/**
	 * customerId is a nullable Long, and customerName is sent beside it as text. Nothing here
	 * checks that the two match.
	 */
	private Long customerId;

	private String customerName;

	/** id of the stock count the bill was generated from */
	private long orderId;

	/**
	 * Only the bill total is a BigDecimal. The line amounts in invs are Strings, so summing them
	 * requires parsing each one.
	 */
	private BigDecimal totalAmount;

	private String description;

	private List<UploadInvoiInvs> invs;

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

	public long getTransType() {
		return transType;
	}

	public void setTransType(long transType) {
		this.transType = transType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<UploadInvoiInvs> getInvs() {
		return invs;
	}

	public void setInvs(List<UploadInvoiInvs> invs) {
		this.invs = invs;
	}
}
