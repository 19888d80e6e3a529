/*
 * Carries one purchase bill in the shape it is uploaded in. Fields are plain, with no ORMLite
 * annotations, and amounts and the create date are strings. The lines (invs) and settlement
 * accounts (accounts) are nested lists.
 */
package com.dornemex.youshang.android.scm.model.invpu;

import com.dornemex.youshang.android.scm.model.settacct.UploadSettleBillEntry;

import java.io.Serializable;
import java.util.List;

/**
 * A purchase bill as it is uploaded, with its settlement accounts.
 */
public class TempUploadInvPu implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long, so an unset tempId reads 0 rather than null. onlineId below is boxed and
	 * stays null until set.
	 */
	private long tempId;

	private Long onlineId;

	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int state;

	private Long transType;

	/**
	 * Held as text, not a Date, so its format is whatever the builder writes.
	 */
	private String createDate;

	private Long customerId;

	private String customerName;

	/**
	 * Amounts are strings, so they carry whatever scale the builder formats; nothing here parses
	 * or checks them.
	 */
	private String totalAmount;

	private String rpAmount;

	private String remark;

	/**
	 * Both lists are null until set.
	 */
	private List<TempUploadInvPuEntry> invs;

	private List<UploadSettleBillEntry> accounts;

	public long getTempId() {
		return tempId;
	}

	public void setTempId(long tempId) {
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

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getRpAmount() {
		return rpAmount;
	}

	public void setRpAmount(String rpAmount) {
		this.rpAmount = rpAmount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<TempUploadInvPuEntry> getInvs() {
		return invs;
	}

	public void setInvs(List<TempUploadInvPuEntry> invs) {
		this.invs = invs;
	}

	public List<UploadSettleBillEntry> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<UploadSettleBillEntry> accounts) {
		this.accounts = accounts;
	}
}
