/*
 * Holds one entry of a sync record as plain mutable properties: a group number, an item name, a
 * title flag, the sync time, a failure reason and an optional Serializable payload. The int SYNC_
 * constants are fixed codes for the kinds of data being synced. The class does no checking or
 * computing; every getter returns exactly what the constructor or matching setter last stored.
 */
package com.dornemex.youshang.android.scm.business.global.sync;

import java.io.Serializable;
import java.util.Date;

/**
 * <header name="desc">用于同步记录后获取同步记录</header>
 * */

public class SyncMetaData {

	/**
	 * The codes run without gaps from 0 to 12, and SYNC_SALEMEMBER jumps to 20, so code that maps
	 * these values must not assume one dense range.
	 */
	public static final int SYNC_INVPU = 0;

	public static final int SYNC_SALEBILL = 1;

	public static final int SYNC_PRODUCT = 2; // 产品

	public static final int SYNC_CONTACK = 3; // 往来单位

	public static final int SYNC_LOCATION = 4; // 地点

	public static final int SYNC_UNIT = 5; // 计量单位

	public static final int SYNC_SALEORDER = 6; // 销货订单

	public static final int SYNC_PAYMENT = 7; // 付款

	public static final int SYNC_RECEIPT = 8; // 收款

	public static final int SYNC_TRANSFER = 9; // 调拨

	public static final int SYNC_STAFF = 10; // 员工

	public static final int SYNC_INVOIIN = 11; // 入库

	public static final int SYNC_INVOIOUT = 12; //出库

	public static final int SYNC_SALEMEMBER = 20; // 会员

	/**
	 * Read through isTitle() and written through setTitle(), in the JavaBean style for boolean
	 * properties.
	 */
	private boolean isTitle; // 是否是标题

	private int group; // 分组

	private String name; // 同步项的名称

	private Date modifyTime; // 同步的时间

	private String failReason;// 失败的原因

	/**
	 * Any Serializable is accepted and its type is never checked, so a reader must cast it back to
	 * whatever type the writer stored.
	 */
	private Serializable serializable; // 附带数据

	public boolean isTitle() {
		return isTitle;
	}

	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

	/**
	 * Arguments are stored as given, nulls included; the order group, name, isTitle differs from
	 * the order the fields are declared in.
	 */
	public SyncMetaData(int group, String name, boolean isTitle,
			Date modifyTime, String failReason, Serializable serializable) {
		super();
		this.group = group;
		this.name = name;
		this.isTitle = isTitle;
		this.modifyTime = modifyTime;
		this.failReason = failReason;
		this.serializable = serializable;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	public Serializable getSerializable() {
		return serializable;
	}

	public void setSerializable(Serializable serializable) {
		this.serializable = serializable;
	}

}
