/*
 * Plain serializable holder for one account row of the fund report, plus a check flag that lives
 * only in memory for the picking list.
 */
package com.dornemex.youshang.android.scm.model.report.capitalac;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A settlement account as the fund report lists it for picking, with its balance (amount).
 */
public class AccountItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Two ids are kept, id as a BigDecimal and acctId as text, and nothing here relates one to the
	 * other.
	 */
	private BigDecimal id;

	private String acctId;

	private String number;

	private String name;

	private String type;

	/**
	 * A BigDecimal flag: compare it with compareTo, because equals also weighs scale, so 1 and 1.0
	 * are not equal by it.
	 */
	private BigDecimal isDelete;

	private BigDecimal amount;

	/**
	 * A primitive long, so it is 0 until set.
	 */
	private long date;

	/** picked in the list */
	private boolean check;

	public BigDecimal getId() {
		return id;
	}

	public void setId(BigDecimal id) {
		this.id = id;
	}

	public String getAcctId() {
		return acctId;
	}

	public void setAcctId(String acctId) {
		this.acctId = acctId;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public BigDecimal getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(BigDecimal isDelete) {
		this.isDelete = isDelete;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
