/*
 * Holds an auxiliary item's fields as sent to the server: a temporary id, the online id, a state
 * code, the kind, the name, the parent, the level and the sort order. A plain serializable holder
 * with no table mapping and no logic.
 */
package com.dornemex.youshang.android.scm.model.assist;

import java.io.Serializable;

/**
 * An auxiliary data item (a category or type) as it is uploaded.
 */
public class UploadAssist implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long tempId;

	/**
	 * Primitive long, unlike the boxed tempId above, so an item without an online id reads 0,
	 * never null.
	 */
	private long onlineId;

	private Integer state;

	private String typeNumber;

	private String name;

	private Long parentId;

	/**
	 * The parent appears twice, as parentId and as parentFid, and the two are set independently.
	 */
	private Long parentFid;

	private Integer level;

	private Integer sortIndex;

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

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getTypeNumber() {
		return typeNumber;
	}

	public void setTypeNumber(String typeNumber) {
		this.typeNumber = typeNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Long getParentFid() {
		return parentFid;
	}

	public void setParentFid(Long parentFid) {
		this.parentFid = parentFid;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(Integer sortIndex) {
		this.sortIndex = sortIndex;
	}
}
