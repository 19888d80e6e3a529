/*
 * Holds a purchase order header for upload, with every date and money value as text and the lines
 * as TempUploadInvPoEntry objects. Filling it from an InvPo2 means formatting that object's Date
 * and BigDecimal fields into these Strings, and nothing here does that conversion.
 */
package com.dornemex.youshang.android.scm.model.invpo;

import java.io.Serializable;
import java.util.List;

/**
 * A purchase order as it is uploaded.
 */
public class TempUploadInvPo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a Long here, while InvPo2 keeps its tempId as a String, so the value has to be
	 * converted when it is copied.
	 */
	private Long tempId;

	private Long onlineId;

	/**
	 * This is a primitive int, so it reads 0 when not set.
	 */
	private int state;

	private Long transType;

	/**
	 * Only createDate and deliveryDate are carried; InvPo2's separate date field has no
	 * counterpart here.
	 */
	private String createDate;

	private String deliveryDate;

	private Long customerId;

	private String customerName;

	/**
	 * The discount rate, discount amount and total are independent Strings. Nothing here checks
	 * that they agree with each other or with the lines.
	 */
	private String disRate;

	private String disAmount;

	private String totalAmount;

	private String remark;

	private List<TempUploadInvPoEntry> invs;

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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Long getTransType() {
		return transType;
	}

	public void setTransType(Long transType) {
		this.transType = transType;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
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

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<TempUploadInvPoEntry> getInvs() {
		return invs;
	}

	public void setInvs(List<TempUploadInvPoEntry> invs) {
		this.invs = invs;
	}
}
