/*
 * Plain serializable holder with no ORMLite mapping. It repeats the right fields of RightInfo,
 * minus the local id, and adds the user side as userName, userNO and access. Values are copied in
 * from outside, so the class itself does no lookup or check.
 */
package com.dornemex.youshang.android.scm.model.right;

import java.io.Serializable;

/**
 * A right a user holds, read from user_right joined with right_info; kept in memory by UserRightManager.
 */
public class SimpleUserRight implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a wrapper or a String and is null until set.
	 */
	private Long fdbId;

	private String userName;

	private String userNO;

	/**
	 * access is an Integer, so unboxing it into an int while it is null throws
	 * NullPointerException; the same holds for right.
	 */
	private Integer access;

	/**
	 * objectId, roleId and rightId keep their RightInfo meaning but use plain field names, without
	 * the f column prefix.
	 */
	private Long objectId;

	private Long roleId;

	private Long rightId;

	private Integer right;

	private String object;

	private String objectDesc;

	private String action;

	private String actionDesc;

	public Long getFdbId() {
		return fdbId;
	}

	public void setFdbId(Long fdbId) {
		this.fdbId = fdbId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNO() {
		return userNO;
	}

	public void setUserNO(String userNO) {
		this.userNO = userNO;
	}

	public Integer getAccess() {
		return access;
	}

	public void setAccess(Integer access) {
		this.access = access;
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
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
