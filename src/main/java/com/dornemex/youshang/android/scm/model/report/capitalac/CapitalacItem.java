/*
 * Holds one row of the fund account report as delivered, with every figure kept as given. Nothing
 * here computes balance from income and expenditure or checks the figures against each other.
 * showDate is presentation state kept beside the data.
 */
package com.dornemex.youshang.android.scm.model.report.capitalac;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One row of the fund account report: a bill's income or expenditure on an account and the balance after it.
 */
public class CapitalacItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as text, not as a Date, so any parsing or comparing by time is left to the caller.
	 */
	private String date;

	private String billNo;

	/**
	 * billType and billTypeNo are two separate strings, and nothing here keeps them consistent.
	 */
	private String billType;

	private String billTypeNo;

	private String buName;

	private String accountNumber;

	private String accountName;

	/**
	 * income and expenditure are BigDecimal and either may be null if not set; adding a null to a
	 * BigDecimal throws NullPointerException.
	 */
	private BigDecimal income;

	private BigDecimal expenditure;

	/**
	 * The balance is carried as delivered and is not recalculated from the rows above it.
	 */
	private BigDecimal balance;

	/** the list shows a date header above this row */
	private boolean showDate;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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

	public String getBillTypeNo() {
		return billTypeNo;
	}

	public void setBillTypeNo(String billTypeNo) {
		this.billTypeNo = billTypeNo;
	}

	public String getBuName() {
		return buName;
	}

	public void setBuName(String buName) {
		this.buName = buName;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public BigDecimal getIncome() {
		return income;
	}

	public void setIncome(BigDecimal income) {
		this.income = income;
	}

	public BigDecimal getExpenditure() {
		return expenditure;
	}

	public void setExpenditure(BigDecimal expenditure) {
		this.expenditure = expenditure;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}
}
