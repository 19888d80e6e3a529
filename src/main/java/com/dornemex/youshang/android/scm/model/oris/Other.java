/*
 * Holds the columns that the other-income and other-expense bills share. The class is abstract and
 * has no DatabaseTable of its own, so ORMLite maps these annotated fields into the table of each
 * concrete subclass. The bill's lines live in table oris and are held in orisEntry only in memory;
 * nothing here loads or saves them. The cloud id is kept in billId, stored in column fid and
 * returned by getFid, so code that works on any XModel reaches it.
 */
package com.dornemex.youshang.android.scm.model.oris;

import com.dornemex.youshang.android.scm.model.base.XModel;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Base of the other-income (OtherIn) and other-expense (OtherEx) bills. billLocaId links the bill to
 * its lines (Oris.billId); billId is its cloud id; buId the local id of the contact, accountId the
 * local id of the settlement account.
 */
public abstract class Other extends XModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * With allowGeneratedIdInsert, an insert keeps an id that is already set; when id is null, the
	 * database generates one and ORMLite writes it back.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Long id;

	@DatabaseField
	private Long billLocaId;

	/**
	 * The column name fid differs from the field name, so QueryBuilder conditions and raw SQL must
	 * say fid, not billId.
	 */
	@DatabaseField(columnName = "fid")
	private Long billId;

	@DatabaseField
	private Long fdbId;

	@DatabaseField
	private String billNo;

	/**
	 * No dataType is given, so ORMLite stores these Dates in its default date form, unlike the
	 * DATE_LONG columns of Transfer.
	 */
	@DatabaseField
	private Date billDate;

	@DatabaseField
	private Date createTime;

	@DatabaseField
	private String userName;

	@DatabaseField
	private String realName;

	/**
	 * buId and accountId are kept as text here, although UploadOri holds buId as a Long.
	 */
	@DatabaseField
	private String buId;

	@DatabaseField
	private String accountId;

	@DatabaseField
	private String accountNumber;

	@DatabaseField
	private String accountName;

	@DatabaseField
	private BigDecimal totalAmount;

	@DatabaseField
	private BigDecimal disamount;

	/**
	 * The column default is 0, but the Integer field itself can still be null in an object that
	 * was never saved or read.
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
	 * The field modifyTime is stored in column modifyRemoteTime, beside modifyLocalTime, so
	 * queries must use the column name.
	 */
	@DatabaseField(columnName = "modifyRemoteTime")
	private Date modifyTime;

	@DatabaseField
	private String failReason;

	/**
	 * No DatabaseField, so ORMLite neither stores nor loads the list, and it is null after a query
	 * until a caller sets it.
	 */
	private List<Oris> orisEntry;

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

	public Long getBillLocaId() {
		return billLocaId;
	}

	public void setBillLocaId(Long billLocaId) {
		this.billLocaId = billLocaId;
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

	public String getBuId() {
		return buId;
	}

	public void setBuId(String buId) {
		this.buId = buId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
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

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public BigDecimal getDisamount() {
		return disamount;
	}

	public void setDisamount(BigDecimal disamount) {
		this.disamount = disamount;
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

	public List<Oris> getOrisEntry() {
		return orisEntry;
	}

	public void setOrisEntry(List<Oris> orisEntry) {
		this.orisEntry = orisEntry;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	/**
	 * Returns billId, the value stored in column fid, as XModel's fid.
	 */
	@Override
	public Long getFid() {
		return billId;
	}
}
