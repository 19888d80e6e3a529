/*
 * Carries an other-income or other-expense bill in the shape in which it is uploaded. It has plain
 * fields and no ORMLite mapping, and it holds its lines as UploadOris objects in entries. Nothing
 * here converts from Other or Oris.
 */
package com.dornemex.youshang.android.scm.model.oris;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * An other-income (type 1) or other-expense (type 2) bill as it is uploaded.
 */
public class UploadOri implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long tempId;

	private Long onlineId;

	/**
	 * A primitive int, so it is 0 until set, which is neither 1 nor 2; state is likewise 0 by
	 * default.
	 */
	private int type;

	private int state;

	/**
	 * The date travels as a String, and its format is whatever the caller writes in.
	 */
	private String date;

	/**
	 * A Long here, while Other keeps buId as a String, so filling this field needs a conversion.
	 */
	private Long buId;

	private String contactName;

	private String accId;

	private BigDecimal totalAmount;

	private List<UploadOris> entries;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public Long getBuId() {
		return buId;
	}

	public void setBuId(Long buId) {
		this.buId = buId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getAccId() {
		return accId;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public List<UploadOris> getEntries() {
		return entries;
	}

	public void setEntries(List<UploadOris> entries) {
		this.entries = entries;
	}
}
