/*
 * Maps a stock transfer bill to a row of table transfer through ORMLite. Its lines are held in
 * entryList only in memory, and nothing here loads or saves them. As an XModel it exposes its
 * cloud id through getFid and setFid, and clone copies the bill.
 */
package com.dornemex.youshang.android.scm.model.transfer;

import com.dornemex.youshang.android.scm.model.base.XModel;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A stock transfer bill: products moved from one location to another (its lines are entryList).
 */
@DatabaseTable(tableName = "transfer")
public class Transfer extends XModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * With allowGeneratedIdInsert, an insert keeps an id that is already set; a null id is
	 * generated by the database and written back.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Long id;

	@DatabaseField
	private Long fid;

	@DatabaseField
	private Long fdbId;

	@DatabaseField
	private String billNo;

	/**
	 * billDate has no dataType, so it is stored in ORMLite's default date form, not as a number
	 * like the three fields below.
	 */
	@DatabaseField
	private Date billDate;

	/**
	 * DATE_LONG stores the time as milliseconds since the epoch in a long column, so range queries
	 * compare plain numbers.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date createDate;

	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date modifyTime;

	/**
	 * A Date column of its own here, whereas Other keeps modifyTime in column modifyRemoteTime and
	 * Staff holds modifyRemoteTime as a Long.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date modifyRemoteTime;

	/**
	 * desc is an SQL keyword; ORMLite quotes column names in the SQL it builds, but hand-written
	 * SQL must quote it as well.
	 */
	@DatabaseField
	private String desc;

	/**
	 * The column default is 0, but the Integer field can still be null in an object that was never
	 * saved or read.
	 */
	@DatabaseField(defaultValue = "0")
	private Integer isCheck;

	@DatabaseField
	private String checkName;

	@DatabaseField
	private String userName;

	@DatabaseField
	private String realName;

	@DatabaseField
	private String failReason;

	/**
	 * No DatabaseField, so after a query this list is null until a caller sets it.
	 */
	private List<TransferEntry> entryList;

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

	public Date getBillDate() {
		return billDate;
	}

	public void setBillDate(Date billDate) {
		this.billDate = billDate;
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

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	public List<TransferEntry> getEntryList() {
		return entryList;
	}

	public void setEntryList(List<TransferEntry> entryList) {
		this.entryList = entryList;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	/**
	 * The checked CloneNotSupportedException is rethrown as an unchecked AssertionError, so
	 * callers need no try block.
	 */
	@Override
	public Transfer clone() {
		try {
			return (Transfer) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
