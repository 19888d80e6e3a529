/*
 * Holds the header fields shared by the two kinds of bill, each mapped to an f-prefixed column
 * through columnName. The class is abstract and has no @DatabaseTable, so a table exists only
 * through a subclass. The lines (invs), the contact object (contack) and showDate are not columns
 * and must be filled after a bill is loaded. compareTo passes each bill's number, date and create
 * date to SyncResultUtil.compareDocuments, so sorting a list of these bills depends on that
 * method.
 */
package com.dornemex.youshang.android.scm.model.inventory.invoi;

import com.dornemex.youshang.android.scm.business.global.SyncResultUtil;
import com.dornemex.youshang.android.scm.model.base.XModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Base of the other stock-in (InvoiinItem) and stock-out (InvoioutItem) bills; its lines are InvoiInvs
 * whose invoiId is this bill's billId. fid is the bill's cloud id, buId the local id of the contact.
 */
public abstract class InvoiItem extends XModel implements Serializable, Comparable<InvoiItem> {

	/**
	 * Changing this value makes previously serialized bills fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * When id is null, the database assigns it. A caller may also insert a bill under an id it has
	 * already set.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Long id;

	@DatabaseField
	private Long fid;

	/**
	 * A new bill starts with 0 here, not null. The column name fdbid differs from the field only
	 * in letter case.
	 */
	@DatabaseField(columnName = "fdbid")
	private Long fdbId = 0L;

	/**
	 * Lines point at this value through InvoiInvs.invoiId, so changing it on a saved bill detaches
	 * its lines.
	 */
	@DatabaseField(columnName = "fbillId")
	private Long billId;

	@DatabaseField(columnName = "fbillNo")
	private String billNo;

	@DatabaseField(columnName = "fbillType")
	private String billType;

	@DatabaseField(columnName = "ftransType")
	private Long transType;

	@DatabaseField(columnName = "ftransTypeName")
	private String transTypeName;

	@DatabaseField(columnName = "fdate")
	private Date date;

	/**
	 * Only the contact's local id is stored. The Contack object below is not a column.
	 */
	@DatabaseField(columnName = "fbuId")
	private Long buId;

	@DatabaseField(columnName = "finvName")
	private String invName;

	@DatabaseField(columnName = "ftotalAmount")
	private BigDecimal totalAmount;

	@DatabaseField(columnName = "fdesc")
	private String desc;

	@DatabaseField(columnName = "fuserName")
	private String userName;

	@DatabaseField(columnName = "fuserRealName")
	private String userRealName;

	/**
	 * The default of 0 belongs to the column declaration. The Java field itself starts null, so an
	 * unsaved bill returns null from getIsCheck.
	 */
	@DatabaseField(columnName = "fisCheck", defaultValue = "0")
	private Integer isCheck;

	@DatabaseField(columnName = "fcheckName")
	private String checkName;

	/**
	 * Together with date and billNo, this is one of the values compareTo hands over for ordering.
	 */
	@DatabaseField(columnName = "fcreateDate")
	private Date createDate;

	@DatabaseField
	private Date modifyTime;

	/**
	 * DATE_LONG stores this date as a long number, while modifyTime uses ORMLite's default Date
	 * format. Changing the dataType would change how rows that are already stored are read.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date modifyRemoteTime;

	@DatabaseField
	private String failReason;

	/**
	 * This is filled by whoever loads the bill, using buId.
	 */
	private Contack contack;

	/**
	 * These lines are not a column. They are found through their invoiId matching this bill's
	 * billId.
	 */
	private List<InvoiInvs> invs;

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

	@Override
	public Long getFid() {
		return fid;
	}

	@Override
	public void setFid(Long fid) {
		this.fid = fid;
	}

	public Long getFdbId() {
		return fdbId;
	}

	public void setFdbId(Long fdbId) {
		this.fdbId = fdbId;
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

	public Long getTransType() {
		return transType;
	}

	public void setTransType(Long transType) {
		this.transType = transType;
	}

	public String getTransTypeName() {
		return transTypeName;
	}

	public void setTransTypeName(String transTypeName) {
		this.transTypeName = transTypeName;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Long getBuId() {
		return buId;
	}

	public void setBuId(Long buId) {
		this.buId = buId;
	}

	public String getInvName() {
		return invName;
	}

	public void setInvName(String invName) {
		this.invName = invName;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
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

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public Date getModifyRemoteTime() {
		return modifyRemoteTime;
	}

	public void setModifyRemoteTime(Date modifyRemoteTime) {
		this.modifyRemoteTime = modifyRemoteTime;
	}

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	public Contack getContack() {
		return contack;
	}

	public void setContack(Contack contack) {
		this.contack = contack;
	}

	public List<InvoiInvs> getInvs() {
		return invs;
	}

	public void setInvs(List<InvoiInvs> invs) {
		this.invs = invs;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	/** Bills with the L-suffix number first, then by date, as the other bills order. */
	@Override
	public int compareTo(InvoiItem another) {
		// Each pair is passed as this bill first and the other bill second, in the order bill
		// number, date, create date. Null values are handed on unchanged.
		return SyncResultUtil.compareDocuments(getBillNo(), another.getBillNo(), getDate(), another.getDate(),
				getCreateDate(), another.getCreateDate());
	}
}
