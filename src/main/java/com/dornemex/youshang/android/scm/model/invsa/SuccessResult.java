package com.dornemex.youshang.android.scm.model.invsa;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * What the cloud answers for one uploaded record: the local id sent (tempId), the cloud id given
 * (onlineId), its state, and for bills the number and times the cloud gave them. Products also carry
 * the cloud ids of their per-location stock rows (locations).
 */
public class SuccessResult extends com.dornemex.youshang.android.scm.model.global.SuccessResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long fdbId;

	private String billNo;

	private String userName;

	private Date createTime;

	private Date modifyTime;

	private Date lastModifyTime;

	private Integer sortIndex;

	/** the bill the cloud sent back with the result, when it did */
	private Object object;

	private List<Location> locations;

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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public Date getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public Integer getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(Integer sortIndex) {
		this.sortIndex = sortIndex;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public List<Location> getLocations() {
		return locations;
	}

	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}

	/**
	 * The local and cloud id of one per-location stock row of an uploaded product.
	 */
	public class Location implements Serializable {

		private static final long serialVersionUID = 1L;

		private Long tempId;

		private Long onlineId;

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
	}
}
