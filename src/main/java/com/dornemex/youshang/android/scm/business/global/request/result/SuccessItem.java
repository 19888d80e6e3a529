/*
 * One accepted record from a batch reply, filled by BatchResult.parse. It holds the temporary id
 * the client sent, the id the server assigned, a bill number, a state code, and an optional user
 * name and times.
 */
package com.dornemex.youshang.android.scm.business.global.request.result;

import java.util.Date;

public class SuccessItem {

	private String userName;
	private long tempId;
	private long onlineId;
	private int state;
	private String billNo;
	
	/**
	 * Falls back to the batch-wide lastModifyTime when the record has none; createTime has no such
	 * fallback and stays null.
	 */
	private Date modifyTime;
	private Date createTime;
	
	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public long getOnlineId() {
		return onlineId;
	}

	public void setOnlineId(long onlineid) {
		this.onlineId = onlineid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getTempId() {
		return tempId;
	}

	public void setTempId(long tempId) {
		this.tempId = tempId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
