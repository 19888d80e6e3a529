/*
 * Maps one sales order to ORMLite table invso, with columns under their field names. The contact
 * is a foreign Contack row refreshed on load. The lines (invtryList) and the showDate flag live in
 * memory only and must be set by the caller. getFid and setFid give XModel code direct access to
 * the fid column, and clone returns a copy typed as InvSo.
 */
package com.dornemex.youshang.android.scm.model.invso;

import com.dornemex.youshang.android.scm.model.base.XModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A sales order (transType 150601) or sales return order (150602) with its lines (invtryList).
 * fid is the order's cloud id; isClose, billStatus and isCheck carry its closing, delivery and check states.
 */
@DatabaseTable(tableName = "invso")
public class InvSo extends XModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite generates the id on insert unless one is already set, since allowGeneratedIdInsert
	 * keeps a preset id.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Long id;

	/**
	 * Read and written through the getFid and setFid overrides below; null until set.
	 */
	@DatabaseField
	private Long fid;

	@DatabaseField
	private Long fdbId;

	@DatabaseField
	private String billNo;

	/**
	 * A second number column next to billNo; nothing in this class sets or reads one from the
	 * other.
	 */
	@DatabaseField
	private String oldNumber;

	@DatabaseField
	private Long transType;

	/**
	 * foreignAutoRefresh makes ORMLite query the contact row each time an order is loaded, so the
	 * Contack's fields are filled. Only its id is stored in this table.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Contack contack;

	/** local id of the salesman (a Staff) */
	@DatabaseField
	private Long empId;

	/** bill date */
	@DatabaseField
	private Date makeDate;

	/**
	 * Distinct from makeDate above; this class does not derive one from the other.
	 */
	@DatabaseField
	private Date createDate;

	@DatabaseField
	private String description;

	@DatabaseField
	private BigDecimal amount;

	@DatabaseField
	private BigDecimal totalAmount;

	@DatabaseField
	private BigDecimal disAmount;

	@DatabaseField
	private BigDecimal disRate;

	/**
	 * isCheck, isClose and billStatus are primitive ints. They read 0 when unset in Java, the
	 * column default is also 0, and none can be null.
	 */
	@DatabaseField(defaultValue = "0")
	private int isCheck;

	@DatabaseField
	private String checkName;

	@DatabaseField(defaultValue = "0")
	private int isClose;

	@DatabaseField(defaultValue = "0")
	private int billStatus;

	@DatabaseField
	private String userName;

	@DatabaseField
	private String realName;

	@DatabaseField
	private Date modifyTime;

	@DatabaseField
	private Date modifyRemoteTime;

	/**
	 * Kept as a column, so the reason text survives a restart until it is overwritten.
	 */
	@DatabaseField
	private String failReason;

	/**
	 * Not a column. Lines live in InvEntrySo rows keyed by invSoId and are not loaded with the
	 * order, so this stays null until set.
	 */
	private List<InvEntrySo> invtryList;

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

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getOldNumber() {
		return oldNumber;
	}

	public void setOldNumber(String oldNumber) {
		this.oldNumber = oldNumber;
	}

	public Long getTransType() {
		return transType;
	}

	public void setTransType(Long transType) {
		this.transType = transType;
	}

	public Contack getContack() {
		return contack;
	}

	public void setContack(Contack contack) {
		this.contack = contack;
	}

	public Long getEmpId() {
		return empId;
	}

	public void setEmpId(Long empId) {
		this.empId = empId;
	}

	public Date getMakeDate() {
		return makeDate;
	}

	public void setMakeDate(Date makeDate) {
		this.makeDate = makeDate;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public BigDecimal getDisAmount() {
		return disAmount;
	}

	public void setDisAmount(BigDecimal disAmount) {
		this.disAmount = disAmount;
	}

	public BigDecimal getDisRate() {
		return disRate;
	}

	public void setDisRate(BigDecimal disRate) {
		this.disRate = disRate;
	}

	public int getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	public String getCheckName() {
		return checkName;
	}

	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}

	public int getIsClose() {
		return isClose;
	}

	public void setIsClose(int isClose) {
		this.isClose = isClose;
	}

	public int getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(int billStatus) {
		this.billStatus = billStatus;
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

	public List<InvEntrySo> getInvtryList() {
		return invtryList;
	}

	public void setInvtryList(List<InvEntrySo> invtryList) {
		this.invtryList = invtryList;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	/**
	 * The class is Cloneable, so the checked exception is treated as impossible and rethrown
	 * unchecked. No field is copied separately here.
	 */
	@Override
	public InvSo clone() {
		try {
			return (InvSo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
