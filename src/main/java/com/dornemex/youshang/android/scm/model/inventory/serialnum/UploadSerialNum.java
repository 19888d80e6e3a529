/*
 * Pairs a serial number with a description so both can be sent with a bill line.
 */
package com.dornemex.youshang.android.scm.model.inventory.serialnum;

import java.io.Serializable;

/**
 * A serial number sent with an uploaded bill line.
 */
public class UploadSerialNum implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serNum;

	private String desc;

	public String getSerNum() {
		return serNum;
	}

	public void setSerNum(String serNum) {
		this.serNum = serNum;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * This is the only constructor, so the class has no no-argument constructor. Neither value is
	 * checked, so either may be null.
	 */
	public UploadSerialNum(String serNum, String desc) {
		this.serNum = serNum;
		this.desc = desc;
	}
}
