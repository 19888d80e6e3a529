package com.dornemex.youshang.android.scm.model.transfer;

import java.io.Serializable;
import java.util.List;

/**
 * A stock transfer bill as it is uploaded.
 */
public class UploadTransfer implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long tempId;

	private long onlineId;

	private int state;

	private String billNo;

	private String date;

	private String desc;

	private List<UploadTransferInventory> invs;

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

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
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

	public List<UploadTransferInventory> getInvs() {
		return invs;
	}

	public void setInvs(List<UploadTransferInventory> invs) {
		this.invs = invs;
	}
}
