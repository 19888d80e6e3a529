/*
 * Holds a fund transfer bill as sent to the server: temporary and online ids, a state code, the
 * date as text, a note and the lines as UploadTransFunds items. A plain serializable holder with
 * no logic.
 */
package com.dornemex.youshang.android.scm.model.capitaltransfer;

import java.io.Serializable;
import java.util.List;

/**
 * A fund transfer bill as it is uploaded.
 */
public class UploadCapTrans implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long tempId;

	/**
	 * Boxed Long, so unlike UploadAssist's primitive onlineId it can be null.
	 */
	private Long onlineId;

	private Integer state;

	/**
	 * Text, not a Date, so whoever fills it chooses the format.
	 */
	private String date;

	private String desc;

	private List<UploadTransFunds> entries;

	public Long getTempId() {
		return tempId;
	}

	public void setTempId(Long tempId) {
		this.tempId = tempId;
	}

	public Long getOnlineId() {
		return onlineId;
	}

	public void setOnlineId(Long onlineId) {
		this.onlineId = onlineId;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<UploadTransFunds> getEntries() {
		return entries;
	}

	public void setEntries(List<UploadTransFunds> entries) {
		this.entries = entries;
	}
}
