/*
 * Maps a purchase order header to the ORMLite table invpo2. Beside the stored columns, it carries
 * fields filled only in memory: the supplier name, the order lines, the temp id and the
 * date-header flag. ORMLite reads and writes only the fields marked @DatabaseField, so the others
 * must be set again after each query. getFid hands billId, the cloud id, to code working through
 * the XModel base type. compareTo sorts orders through the shared SyncResultUtil rule, so purchase
 * orders sort the same way as the other bills.
 */
package com.dornemex.youshang.android.scm.model.invpo;

import com.dornemex.youshang.android.scm.business.global.SyncResultUtil;
import com.dornemex.youshang.android.scm.model.base.XModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A purchase order (transType 150501) or purchase return order (150502) with its lines (invPuEntryList).
 * billId is the order's cloud id; buId is the local id of the supplier; billStatus and isClose carry its
 * receiving and closing states.
 */
@DatabaseTable(tableName = "invpo2")
public class InvPo2 extends XModel implements Serializable, Cloneable, Comparable<InvPo2> {

	private static final long serialVersionUID = 1L;

	/**
	 * When a row is inserted with a null id, ORMLite assigns the id. allowGeneratedIdInsert also
	 * lets a row be inserted with an id already set, and that value is kept.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Long id;

	@DatabaseField(columnName = "fdbid")
	private Long fdbId;

	/**
	 * getFid returns this value, so getFid is null whenever billId has not been set.
	 */
	@DatabaseField(columnName = "fbillId")
	private Long billId;

	@DatabaseField(columnName = "fbillNo")
	private String billNo;

	@DatabaseField(columnName = "fbillType")
	private String billType;

	@DatabaseField(columnName = "ftransType")
	private Long transType;

	/**
	 * These are java.util.Date columns with no dataType given, so ORMLite picks their stored form.
	 */
	@DatabaseField(columnName = "fdate")
	private Date date;

	@DatabaseField(columnName = "fdeliveryDate")
	private Date deliveryDate;

	@DatabaseField(columnName = "fbuId")
	private Long buId;

	/** supplier name, read with the order list */
	private String buName;

	@DatabaseField(columnName = "fempId")
	private Long empId;

	/**
	 * The discount rate, discount amount, amount and total are stored as separate columns. Nothing
	 * here derives any one of them from the others.
	 */
	@DatabaseField(columnName = "fdisRate")
	private BigDecimal disRate;

	@DatabaseField(columnName = "fdisAmount")
	private BigDecimal disAmount;

	@DatabaseField(columnName = "famount")
	private BigDecimal amount;

	@DatabaseField(columnName = "frpAmount")
	private BigDecimal rpAmount;

	@DatabaseField(columnName = "ftotalAmount")
	private BigDecimal totalAmount;

	@DatabaseField(columnName = "ftotalQty")
	private BigDecimal totalQty;

	@DatabaseField(columnName = "fdesc")
	private String desc;

	@DatabaseField(columnName = "fcreateDate")
	private Date createDate;

	@DatabaseField(columnName = "fmodifyTime")
	private Date modifyTime;

	/**
	 * A defaultValue of 0 becomes this column's default when the table is created. billStatus and
	 * isClose are declared the same way.
	 */
	@DatabaseField(columnName = "fisCheck", defaultValue = "0")
	private Integer isCheck;

	@DatabaseField(columnName = "fcheckName")
	private String checkName;

	@DatabaseField(columnName = "fbillStatus", defaultValue = "0")
	private Integer billStatus;

	/**
	 * No columnName is given, so ORMLite names this column after the field, isClose, unlike the
	 * f-prefixed columns. modifyRemoteTime and failReason are named the same way.
	 */
	@DatabaseField(defaultValue = "0")
	private Integer isClose;

	@DatabaseField(columnName = "fuserName")
	private String userName;

	@DatabaseField(columnName = "frealName")
	private String realName;

	@DatabaseField
	private Date modifyRemoteTime;

	/**
	 * This is a stored text column, so a reason set here stays on the row until it is overwritten.
	 */
	@DatabaseField
	private String failReason;

	/**
	 * This is not a column. The lines are attached after the header is read, and reading the
	 * header from the table does not restore them.
	 */
	private List<InvPoEntry2> invPuEntryList;

	/** local id sent with an upload */
	private String tempId;

	/** the list shows a date header above this order */
	private boolean showDate;

	/**
	 * Overrides the XModel accessor, so base-class code reads and writes the local generated id
	 * rather than billId.
	 */
	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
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

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Long getBuId() {
		return buId;
	}

	public void setBuId(Long buId) {
		this.buId = buId;
	}

	public String getBuName() {
		return buName;
	}

	public void setBuName(String buName) {
		this.buName = buName;
	}

	public Long getEmpId() {
		return empId;
	}

	public void setEmpId(Long empId) {
		this.empId = empId;
	}

	public BigDecimal getDisRate() {
		return disRate;
	}

	public void setDisRate(BigDecimal disRate) {
		this.disRate = disRate;
	}

	public BigDecimal getDisAmount() {
		return disAmount;
	}

	public void setDisAmount(BigDecimal disAmount) {
		this.disAmount = disAmount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getRpAmount() {
		return rpAmount;
	}

	public void setRpAmount(BigDecimal rpAmount) {
		this.rpAmount = rpAmount;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public BigDecimal getTotalQty() {
		return totalQty;
	}

	public void setTotalQty(BigDecimal totalQty) {
		this.totalQty = totalQty;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public Integer getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(Integer billStatus) {
		this.billStatus = billStatus;
	}

	public Integer getIsClose() {
		return isClose;
	}

	public void setIsClose(Integer isClose) {
		this.isClose = isClose;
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

	public List<InvPoEntry2> getInvPuEntryList() {
		return invPuEntryList;
	}

	public void setInvPuEntryList(List<InvPoEntry2> invPuEntryList) {
		this.invPuEntryList = invPuEntryList;
	}

	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	/**
	 * Delegates to super.clone and returns the result typed as InvPo2. The checked
	 * CloneNotSupportedException is rethrown as an AssertionError, since the class implements
	 * Cloneable, so callers need not handle it.
	 */
	@Override
	public InvPo2 clone() {
		try {
			return (InvPo2) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns billId, the cloud id, rather than the local id. Code working through the XModel
	 * getFid sees null until billId is set.
	 */
	@Override
	public Long getFid() {
		return billId;
	}

	/** Bills with the L-suffix number first, then by date, as the other bills order. */
	@Override
	public int compareTo(InvPo2 another) {
		return SyncResultUtil.compareDocuments(getBillNo(), another.getBillNo(), getDate(), another.getDate(),
				getCreateDate(), another.getCreateDate());
	}
}
