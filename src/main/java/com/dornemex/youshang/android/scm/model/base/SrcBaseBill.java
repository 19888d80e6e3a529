/*
 * Holds one entry of a bill chain for the history list: ids, number, bill type and its name,
 * transaction type, date, contact name, amount, check flag and the bill object itself. It has no
 * table mapping. id and fid are its own fields and override the BaseModel accessors, which
 * otherwise return null, and showBillName is a display flag only.
 */
package com.dornemex.youshang.android.scm.model.base;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One bill of a source-bill chain (an order, a sale or purchase, or their returns) as the bill history
 * lists it; billObject holds the bill itself.
 */
public class SrcBaseBill extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private Long fid;

	private Long billId;

	private String billNo;

	/** SALE_ORDER, SALE_ORDER_RETURN, SALE, SALE_RETURN, PUR_ORDER, PUR_ORDER_RETURN, PUR or PUR_RETURN */
	private String billType;

	private String billTypeName;

	private Long transType;

	private Date date;

	private String contackName;

	private BigDecimal amount;

	/**
	 * Boxed, so null can occur besides any check code.
	 */
	private Integer isCheck;

	/**
	 * Declared only as Serializable, so a reader must cast it to the class that matches billType
	 * before use; a wrong cast throws ClassCastException.
	 */
	private Serializable billObject;

	/** the list shows the bill type name above this bill */
	private boolean showBillName;

	/**
	 * Overriding makes BaseModel callers see this entry's id instead of null; getFid below does
	 * the same.
	 */
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public Long getFid() {
		return fid;
	}

	@Override
	public void setFid(Long fid) {
		this.fid = fid;
	}

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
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

	public String getBillTypeName() {
		return billTypeName;
	}

	public void setBillTypeName(String billTypeName) {
		this.billTypeName = billTypeName;
	}

	public Long getTransType() {
		return transType;
	}

	public void setTransType(Long transType) {
		this.transType = transType;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getContackName() {
		return contackName;
	}

	public void setContackName(String contackName) {
		this.contackName = contackName;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public Integer getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(Integer isCheck) {
		this.isCheck = isCheck;
	}

	public Serializable getBillObject() {
		return billObject;
	}

	public void setBillObject(Serializable billObject) {
		this.billObject = billObject;
	}

	public boolean isShowBillName() {
		return showBillName;
	}

	public void setShowBillName(boolean showBillName) {
		this.showBillName = showBillName;
	}
}
