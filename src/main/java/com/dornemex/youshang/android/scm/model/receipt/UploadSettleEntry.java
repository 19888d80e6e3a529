/*
 * Has no logic and no database mapping; every field is a wrapper or a String, so any of them can
 * be null when left unset.
 */
package com.dornemex.youshang.android.scm.model.receipt;

import java.io.Serializable;

/**
 * A settlement line sent with an uploaded receipt or payment: account, amount and payment method.
 */
public class UploadSettleEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long acctId;

	/**
	 * The amount is text, not a BigDecimal; its number format is set by whoever fills it, and
	 * nothing here parses or checks it.
	 */
	private String amount;

	private String cur;

	/**
	 * A Float holds the rate in binary floating point, so a decimal rate such as 0.1 is stored
	 * only approximately.
	 */
	private Float curRate;

	/**
	 * Reading one of these Integer wrappers into an int while it is null throws
	 * NullPointerException.
	 */
	private Integer dc;

	private Integer order;

	private String payMethod;

	private String refNo;

	private String remark;

	private Integer type;

	public Long getAcctId() {
		return acctId;
	}

	public void setAcctId(Long acctId) {
		this.acctId = acctId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCur() {
		return cur;
	}

	public void setCur(String cur) {
		this.cur = cur;
	}

	public Float getCurRate() {
		return curRate;
	}

	public void setCurRate(Float curRate) {
		this.curRate = curRate;
	}

	public Integer getDc() {
		return dc;
	}

	public void setDc(Integer dc) {
		this.dc = dc;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public String getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}

	public String getRefNo() {
		return refNo;
	}

	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
