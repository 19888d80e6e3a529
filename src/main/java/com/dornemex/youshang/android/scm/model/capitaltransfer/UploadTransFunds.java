/*
 * Holds one funds transfer between two settlement accounts: the paying and receiving account ids,
 * amount, description, way id and transfer number. Every field is kept as a string.
 */
package com.dornemex.youshang.android.scm.model.capitaltransfer;

public class UploadTransFunds {
	private String paySettacctId;
	private String recSettacctId;
	/**
	 * The amount is held as text, so nothing here checks its format or rounds it; parsing is left
	 * to whoever reads it.
	 */
	private String amount;
	private String desc;
	private String wayId;
	private String refNo;// 转账单号

	public String getPaySettacctId() {
		return paySettacctId;
	}

	public void setPaySettacctId(String paySettacctId) {
		this.paySettacctId = paySettacctId;
	}

	public String getRecSettacctId() {
		return recSettacctId;
	}

	public void setRecSettacctId(String recSettacctId) {
		this.recSettacctId = recSettacctId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getWayId() {
		return wayId;
	}

	public void setWayId(String wayId) {
		this.wayId = wayId;
	}

	public String getRefNo() {
		return refNo;
	}

	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}

}
