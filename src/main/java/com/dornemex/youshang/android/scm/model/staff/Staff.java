/*
 * Maps a staff member to a row of table staff through ORMLite. As an XModel it exposes its cloud
 * id through getFid and setFid, and it keeps a local binding to device users beside the cloud
 * fields.
 */
package com.dornemex.youshang.android.scm.model.staff;

import com.dornemex.youshang.android.scm.model.base.XModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * A staff member (employee) of the account set: the salesman or cashier named on bills.
 */
@DatabaseTable(tableName = "staff")
public class Staff extends XModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Without allowGeneratedIdInsert, ORMLite leaves this column out of the insert and takes the
	 * id the database generates, even if one was already set.
	 */
	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private Long fid;

	@DatabaseField
	private Long fdbId;

	@DatabaseField
	private String number;

	@DatabaseField
	private String name;

	/**
	 * modifyRemoteTime is a Long here while modifyTime is a Date; Transfer stores both as Dates.
	 */
	@DatabaseField
	private Long modifyRemoteTime;

	@DatabaseField
	private Date modifyTime;

	@DatabaseField
	private String failReason;

	/**
	 * A primitive int, so it is 0 for any new object and never null.
	 */
	@DatabaseField
	private int isDelete;

	/** 1 when this staff is bound to a local user of the device */
	@DatabaseField
	private String localBind;

	/** the bound user names, comma separated */
	@DatabaseField
	private String localBindUserName;

	/**
	 * ORMLite needs this no-argument constructor to build objects from query rows.
	 */
	public Staff() {
	}

	/** A list entry that is no stored staff, such as "all". */
	public Staff(Long id, String name) {
		// Only id and name are set; fid, number and the other fields stay null, and isDelete stays
		// 0.
		this.id = id;
		this.name = name;
	}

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

	public Long getModifyRemoteTime() {
		return modifyRemoteTime;
	}

	public void setModifyRemoteTime(Long modifyRemoteTime) {
		this.modifyRemoteTime = modifyRemoteTime;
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

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public String getLocalBind() {
		return localBind;
	}

	public void setLocalBind(String localBind) {
		this.localBind = localBind;
	}

	public String getLocalBindUserName() {
		return localBindUserName;
	}

	public void setLocalBindUserName(String localBindUserName) {
		this.localBindUserName = localBindUserName;
	}

	/**
	 * The checked CloneNotSupportedException from super.clone is rethrown as an unchecked
	 * AssertionError, so callers need no try block.
	 */
	@Override
	public Staff clone() {
		try {
			return (Staff) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
