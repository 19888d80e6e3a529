/*
 * Maps one fund transfer line to the transfunds table through ORMLite: an amount, the paying and
 * receiving accounts each by id, name and number, a payment method, a reference number and a note.
 * billId ties the line to its transfer bill. It overrides only the id accessors, so getFid keeps
 * BaseModel's null, and clone gives a field copy.
 */
package com.dornemex.youshang.android.scm.model.capitaltransfer;

import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of a fund transfer: amount moved from the pay account to the receiving account.
 */
@DatabaseTable(tableName = "transfunds")
public class TransFunds extends BaseModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated on insert without allowGeneratedIdInsert, so a line created with an id already set
	 * still gets a new one from the database.
	 */
	@DatabaseField(generatedId = true)
	private Long id;

	/** billLocalId of the transfer bill */
	@DatabaseField
	private Long billId;

	@DatabaseField
	private Integer entryId;

	/**
	 * BigDecimal, which ORMLite stores as text by default, so the amount keeps its exact decimal
	 * digits.
	 */
	@DatabaseField
	private BigDecimal amount;

	/**
	 * Paying account by id, with its name and number in their own columns; the receiving account
	 * below follows the same pattern.
	 */
	@DatabaseField
	private Long payAccountId;

	@DatabaseField
	private String payAccountName;

	@DatabaseField
	private String payAccountNumber;

	@DatabaseField
	private Long recAccountId;

	@DatabaseField
	private String recAccountName;

	@DatabaseField
	private String recAccountNumber;

	@DatabaseField
	private Long payMethodId;

	@DatabaseField
	private String payMethodName;

	@DatabaseField
	private String refNo;

	@DatabaseField
	private String desc;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public Integer getEntryId() {
		return entryId;
	}

	public void setEntryId(Integer entryId) {
		this.entryId = entryId;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public Long getPayAccountId() {
		return payAccountId;
	}

	public void setPayAccountId(Long payAccountId) {
		this.payAccountId = payAccountId;
	}

	public String getPayAccountName() {
		return payAccountName;
	}

	public void setPayAccountName(String payAccountName) {
		this.payAccountName = payAccountName;
	}

	public String getPayAccountNumber() {
		return payAccountNumber;
	}

	public void setPayAccountNumber(String payAccountNumber) {
		this.payAccountNumber = payAccountNumber;
	}

	public Long getRecAccountId() {
		return recAccountId;
	}

	public void setRecAccountId(Long recAccountId) {
		this.recAccountId = recAccountId;
	}

	public String getRecAccountName() {
		return recAccountName;
	}

	public void setRecAccountName(String recAccountName) {
		this.recAccountName = recAccountName;
	}

	public String getRecAccountNumber() {
		return recAccountNumber;
	}

	public void setRecAccountNumber(String recAccountNumber) {
		this.recAccountNumber = recAccountNumber;
	}

	public Long getPayMethodId() {
		return payMethodId;
	}

	public void setPayMethodId(Long payMethodId) {
		this.payMethodId = payMethodId;
	}

	public String getPayMethodName() {
		return payMethodName;
	}

	public void setPayMethodName(String payMethodName) {
		this.payMethodName = payMethodName;
	}

	public String getRefNo() {
		return refNo;
	}

	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public TransFunds clone() {
		// Every field is a boxed number, a BigDecimal or a String, so the shallow copy shares only
		// immutable values with the original.
		try {
			return (TransFunds) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen since the class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
