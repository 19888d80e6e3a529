/*
 * Maps one cloud-defined right to a row of table right_info through ORMLite. Every column carries
 * an explicit name, and all but id take an f prefix that the Java field lacks. Queries written
 * against columns must therefore use names such as fobjectId rather than objectId. Unlike
 * SimpleUserRight, the class is not Serializable.
 */
package com.dornemex.youshang.android.scm.model.right;

import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One right of the account set as the cloud defines it: an action (ADD, QUERY, ...) on an object
 * (a bill type, AMOUNT, a report ...), granted through a role. Users hold rights by objectId (UserRight).
 */
@DatabaseTable(tableName = "right_info")
public class RightInfo extends BaseModel {

	/**
	 * Generated by the database on insert and written back by ORMLite; it is a local key, separate
	 * from rightId.
	 */
	@DatabaseField(columnName = "id", generatedId = true)
	private Long id;

	@DatabaseField(columnName = "fdbId")
	private Long fdbId;

	@DatabaseField(columnName = "frightId")
	private Long rightId;

	/**
	 * right and rightId are two distinct columns, fright and frightId, and neither is derived from
	 * the other here.
	 */
	@DatabaseField(columnName = "fright")
	private Integer right;

	@DatabaseField(columnName = "froleId")
	private Long roleId;

	@DatabaseField(columnName = "fobjectId")
	private Long objectId;

	/**
	 * object and action are plain text columns, and nothing here limits them to a fixed set of
	 * values.
	 */
	@DatabaseField(columnName = "fobject")
	private String object;

	@DatabaseField(columnName = "fobjectDesc")
	private String objectDesc;

	@DatabaseField(columnName = "faction")
	private String action;

	@DatabaseField(columnName = "factionDesc")
	private String actionDesc;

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

	public Long getRightId() {
		return rightId;
	}

	public void setRightId(Long rightId) {
		this.rightId = rightId;
	}

	public Integer getRight() {
		return right;
	}

	public void setRight(Integer right) {
		this.right = right;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getObjectDesc() {
		return objectDesc;
	}

	public void setObjectDesc(String objectDesc) {
		this.objectDesc = objectDesc;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionDesc() {
		return actionDesc;
	}

	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}
}
