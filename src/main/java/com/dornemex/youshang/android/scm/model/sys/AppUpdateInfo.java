/*
 * Plain serializable holder for the details of an offered update; it does no version comparison,
 * download or check itself.
 */
package com.dornemex.youshang.android.scm.model.sys;

import java.io.Serializable;

/**
 * A newer version of the app offered by the update host.
 */
public class AppUpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pkgName;

	/**
	 * versionCode is an int and versionName is free text; they are 0 and null until set.
	 */
	private int versionCode;

	private String versionName;

	private String downloadUrl;

	/**
	 * packageSize is text, and no unit is fixed here.
	 */
	private String packageSize;

	private String commentstitle;

	private String comments;

	/**
	 * A primitive boolean, so it is false when the data leaves it unset.
	 */
	private boolean forceUpdate;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(String packageSize) {
		this.packageSize = packageSize;
	}

	public String getCommentstitle() {
		return commentstitle;
	}

	public void setCommentstitle(String commentstitle) {
		this.commentstitle = commentstitle;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}
