/*
 * Carries one sales order in the shape it is uploaded in. Fields are plain, with no ORMLite
 * annotations, and totals and the create date are strings. Its lines are UploadSaleOrderInventory
 * items.
 */
package com.dornemex.youshang.android.scm.model.invso;

import java.io.Serializable;
import java.util.List;

/**
 * A sales order as it is uploaded.
 */
public class UploadInvSo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long, so tempId may be null. onlineId below is a primitive long that reads 0 until
	 * set, the reverse of TempUploadInvPu.
	 */
	private Long tempId;

	private long onlineId;

	/**
	 * Boxed, so a missing state is null rather than 0.
	 */
	private Integer state;

	private Long transType;

	private String createDate;

	private Long customerId;

	private String customerName;

	/**
	 * Boxed and null until set.
	 */
	private Long empId;

	/**
	 * Totals are strings and are not checked against the lines in invs here.
	 */
	private String totalQty;

	private String totalAmount;

	private String remark;

	/**
	 * Null until set.
	 */
	private List<UploadSaleOrderInventory> invs;

	public Long getTempId() {
		return tempId;
	}

	public void setTempId(Long tempId) {
		this.tempId = tempId;
	}

	public long getOnlineId() {
		return onlineId;
	}

	public void setOnlineId(long onlineId) {
		this.onlineId = onlineId;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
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

	public Long getEmpId() {
		return empId;
	}

	public void setEmpId(Long empId) {
		this.empId = empId;
	}

	public String getTotalQty() {
		return totalQty;
	}

	public void setTotalQty(String totalQty) {
		this.totalQty = totalQty;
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

	public List<UploadSaleOrderInventory> getInvs() {
		return invs;
	}

	public void setInvs(List<UploadSaleOrderInventory> invs) {
		this.invs = invs;
	}
}
