/*
 * Maps a fund transfer bill to the captrans table through ORMLite, with its lines in a list that
 * is not stored. Three ids are involved: id is the generated row key, billId is the cloud id held
 * in the fid column, and billLocalId is the value the lines point at. clone gives a shallow copy,
 * and showDate is a display flag only.
 */
package com.dornemex.youshang.android.scm.model.capitaltransfer;

import com.dornemex.youshang.android.scm.model.base.XModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A fund transfer bill between settlement accounts; its lines (transFundsEntry) are TransFunds whose
 * billId is this bill's billLocalId. billId is the bill's cloud id.
 */
@DatabaseTable(tableName = "captrans")
public class CapTrans extends XModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Row key generated by the database; allowGeneratedIdInsert keeps an id that is already set
	 * when the row is created.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Long id;

	/**
	 * Separate from the row id, so linking or querying lines must use this value rather than id.
	 */
	@DatabaseField
	private Long billLocalId;

	/**
	 * Java name billId, column name fid: raw queries use "fid", and getFid below answers from this
	 * field.
	 */
	@DatabaseField(columnName = "fid")
	private Long billId;

	@DatabaseField
	private Long fdbId;

	@DatabaseField
	private String billNo;

	@DatabaseField
	private Date billDate;

	@DatabaseField
	private Date createTime;

	@DatabaseField
	private String userName;

	@DatabaseField
	private String realName;

	@DatabaseField
	private BigDecimal amount;

	@DatabaseField
	private String desc;

	/**
	 * Boxed Integer, so an object not yet saved may hold null here even though the column default
	 * is 0.
	 */
	@DatabaseField(defaultValue = "0")
	private Integer isCheck;

	@DatabaseField
	private String checkName;

	@DatabaseField
	private Date checkDate;

	@DatabaseField
	private Date modifyLocalTime;

	/**
	 * Java name modifyTime, column name modifyRemoteTime, as opposed to modifyLocalTime above.
	 */
	@DatabaseField(columnName = "modifyRemoteTime")
	private Date modifyTime;

	@DatabaseField
	private String failReason;

	/**
	 * Not a DatabaseField, so the lines are neither saved with the bill nor filled in when it is
	 * read.
	 */
	private List<TransFunds> transFundsEntry;

	/** the list shows a date header above this bill */
	private boolean showDate;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getBillLocalId() {
		return billLocalId;
	}

	public void setBillLocalId(Long billLocalId) {
		this.billLocalId = billLocalId;
	}

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public Long getFdbId() {
		return fdbId;
	}

	public void setFdbId(Long fdbId) {
		this.fdbId = fdbId;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public Date getBillDate() {
		return billDate;
	}

	public void setBillDate(Date billDate) {
		this.billDate = billDate;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Integer getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(Integer isCheck) {
		this.isCheck = isCheck;
	}

	public String getCheckName() {
		return checkName;
	}

	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}

	public Date getCheckDate() {
		return checkDate;
	}

	public void setCheckDate(Date checkDate) {
		this.checkDate = checkDate;
	}

	public Date getModifyLocalTime() {
		return modifyLocalTime;
	}

	public void setModifyLocalTime(Date modifyLocalTime) {
		this.modifyLocalTime = modifyLocalTime;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	public List<TransFunds> getTransFundsEntry() {
		return transFundsEntry;
	}

	public void setTransFundsEntry(List<TransFunds> transFundsEntry) {
		this.transFundsEntry = transFundsEntry;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	@Override
	public CapTrans clone() {
		// Shallow copy: the clone shares the transFundsEntry list, its TransFunds objects and the
		// Date fields, so adding a line or mutating a Date on either side shows on both.
		try {
			return (CapTrans) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen since the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	/**
	 * The base class's cloud-id accessor is served from billId, the field mapped to the fid
	 * column.
	 */
	@Override
	public Long getFid() {
		return billId;
	}
}
