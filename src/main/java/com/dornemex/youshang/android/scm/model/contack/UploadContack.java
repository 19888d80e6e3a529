/*
 * Holds one contact's fields as a plain serializable bean with no ORMLite annotations, so nothing
 * here is stored in a local table. It carries a local id (tempId) beside a cloud id (onlineId),
 * the contact's details and two money values. The getters and setters only copy values, and no
 * field is checked or derived.
 */
package com.dornemex.youshang.android.scm.model.contack;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A contact as it is uploaded.
 */
public class UploadContack implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This is a boxed Long, like FailureResult.tempId, so it can be null. The primitive fields
	 * below (onlineId, state, type, level, linkmanId) read 0 until they are set.
	 */
	private Long tempId;

	private long onlineId;

	private int state;

	private int type;

	private String number;

	private String name;

	private Long cCategory;

	private int level;

	private String linkman;

	private long linkmanId;

	private String mobile;

	private String phone;

	private String im;

	private String address;

	/**
	 * Both money values are BigDecimal and stay null until set, unlike the primitive fields, so
	 * callers must check them before doing arithmetic.
	 */
	private BigDecimal periodMoney;

	private BigDecimal amount;

	private String remark;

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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The getter keeps the field's lowercase c after get, so anything that derives property names
	 * from accessors sees it under that exact spelling.
	 */
	public Long getcCategory() {
		return cCategory;
	}

	public void setcCategory(Long cCategory) {
		this.cCategory = cCategory;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public long getLinkmanId() {
		return linkmanId;
	}

	public void setLinkmanId(long linkmanId) {
		this.linkmanId = linkmanId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIm() {
		return im;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public BigDecimal getPeriodMoney() {
		return periodMoney;
	}

	public void setPeriodMoney(BigDecimal periodMoney) {
		this.periodMoney = periodMoney;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
