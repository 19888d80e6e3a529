/*
 * Plain serializable holder for a staff member in upload form, with no logic and no database
 * mapping.
 */
package com.dornemex.youshang.android.scm.model.staff;

import java.io.Serializable;

/**
 * A staff member as it is uploaded.
 */
public class UploadStaff implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long tempId;

	/**
	 * A primitive long, unlike the Long tempId, so it is 0 when not set and never null; state is
	 * likewise 0.
	 */
	private long onlineId;

	private int state;

	private String number;

	private String name;

	public Long getTempId() {
		return tempId;
	}

	public void setTempId(Long tempId) {
		this.tempId = tempId;
	}

	public long getOnlineId() {
		return onlineId;
	}

	public void setOnlineId(long onlineId) {
		this.onlineId = onlineId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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
}
