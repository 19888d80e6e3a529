/*
 * Maps one stock location to the "location" table, holding a local generated id, the cloud
 * locationid, a number, a delete flag and the local user binding. tempid and onlineId are not
 * columns, so they live only on the object while it is sent or received. getFid is overridden to
 * answer with locationid, so any code that asks this XModel for its cloud id gets the location's
 * cloud id.
 */
package com.dornemex.youshang.android.scm.model.inventory;

import com.dornemex.youshang.android.scm.model.base.XModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A stock location (warehouse) of the account set. locationid is its cloud id; tempid and onlineId
 * carry the local and cloud ids in an upload.
 */
@DatabaseTable(tableName = "location")
public class Location extends XModel implements Serializable {

	/**
	 * Changing this value makes previously serialized locations fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * When id is null, the database assigns it. A caller may still insert a row under an id it has
	 * already set.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Long id;

	@DatabaseField
	private Long fdbId;

	@DatabaseField
	private Long locationid;

	@DatabaseField
	private String locationname;

	@DatabaseField
	private String number;

	@DatabaseField
	private int isDelete;

	/** 1 when this location is bound to a local user of the device */
	@DatabaseField
	private String localBind;

	/** the bound user names, comma separated */
	@DatabaseField
	private String localBindUserName;

	/**
	 * Both are Strings, unlike the Long ids above, and neither is persisted, so they are empty
	 * after a reload.
	 */
	private String tempid;

	private String onlineId;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getFdbId() {
		return fdbId;
	}

	public void setFdbId(Long fdbId) {
		this.fdbId = fdbId;
	}

	public Long getLocationid() {
		return locationid;
	}

	public void setLocationid(Long locationid) {
		this.locationid = locationid;
	}

	public String getLocationname() {
		return locationname;
	}

	public void setLocationname(String locationname) {
		this.locationname = locationname;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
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

	public String getTempid() {
		return tempid;
	}

	public void setTempid(String tempid) {
		this.tempid = tempid;
	}

	public String getOnlineId() {
		return onlineId;
	}

	public void setOnlineId(String onlineId) {
		this.onlineId = onlineId;
	}

	/**
	 * Location has no fid field of its own. The value always comes from locationid, so it changes
	 * only through setLocationid.
	 */
	@Override
	public Long getFid() {
		return locationid;
	}
}
