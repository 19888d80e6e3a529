/*
 * Base ORMLite-persisted model holding a record's location type and operation state. Its
 * predicates combine the two to tell whether a record still needs syncing. A new instance starts
 * local with state 0, so it counts as unsynchronized until marked as cloud.
 */
package com.dornemex.youshang.android.scm.model.base;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONObject;

public class XModel extends BaseModel implements XDataType, XState, Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	private Integer state = 0;

	@DatabaseField
	private Integer dataType = DATA_TYPE_LOCAL;

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getDataType() {
		return dataType;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	/**
	 * 本地类型
	 */
	public boolean isAtLocal() {
		return dataType == null ? false : dataType.intValue() == XModel.DATA_TYPE_LOCAL;
	}

	/**
	 * 云端类型
	 */
	public boolean isAtCloud() {
		return dataType == null ? false : dataType.intValue() == XModel.DATA_TYPE_CLOUD;
	}

	/**
	 * True for any local record, or for a cloud record whose state is not STATE_NORMAL. For
	 * example, dataType 1 with state 1 (STATE_MODIFY) gives true, and a null dataType gives false.
	 */
	public boolean isNoSynch() {
		return dataType == null ? false : (dataType.intValue() == DATA_TYPE_LOCAL
						|| (dataType.intValue() == DATA_TYPE_CLOUD && state.intValue() != STATE_NORMAL));
	}

	/**
	 * The complement of isNoSynch for local and cloud records. A null or any other dataType makes
	 * both methods false; for example, dataType 2 gives false from each.
	 */
	public boolean isSynch() {
		return dataType == null ? false : (dataType.intValue() == DATA_TYPE_CLOUD && state.intValue() == STATE_NORMAL);
	}

	/**
	 * Returns null, so no JSON form is produced at this level; the same holds for from.
	 */
	@Override
	public JSONObject toJSON() {
		return null;
	}

	@Override
	public Object from(JSONObject jsonObject) {
		return null;
	}
}
