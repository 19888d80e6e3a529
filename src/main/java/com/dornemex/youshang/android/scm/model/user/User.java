package com.dornemex.youshang.android.scm.model.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A user who logged in on this device, kept in the system database (name, password and logon name are
 * stored encrypted by LocalUserManager). The user name is the row's key.
 */
@DatabaseTable(tableName = "user")
public class User implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private String userName;

	@DatabaseField
	private String password;

	@DatabaseField
	private String logonName;

	@DatabaseField
	private String realName;

	@DatabaseField
	private String mobile;

	@DatabaseField
	private String email;

	/** "0" for an account registered for the paid edition */
	@DatabaseField
	private String isFree;

	@DatabaseField
	private String partnerId;

	@DatabaseField
	private int rememberPwd;

	@DatabaseField
	private int recentlyLogin;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLogonName() {
		return logonName;
	}

	public void setLogonName(String logonName) {
		this.logonName = logonName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public int getRememberPwd() {
		return rememberPwd;
	}

	public void setRememberPwd(int rememberPwd) {
		this.rememberPwd = rememberPwd;
	}

	public int getRecentlyLogin() {
		return recentlyLogin;
	}

	public void setRecentlyLogin(int recentlyLogin) {
		this.recentlyLogin = recentlyLogin;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
