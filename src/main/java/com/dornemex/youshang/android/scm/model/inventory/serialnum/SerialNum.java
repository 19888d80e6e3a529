/*
 * Records one serial number of a goods item for a document and is stored as a table row through
 * ORMLite annotations. A type constant tells which kind of document the row belongs to, from 0 to
 * 6, and -1 asks for the full list. Two records are equal when their sernum strings match, and
 * hashCode uses the same value, so hash sets drop duplicate serial numbers. compareTo orders
 * records only by the unstored isSelect flag, putting selected records first.
 */
package com.dornemex.youshang.android.scm.model.inventory.serialnum;

import com.j256.ormlite.field.DatabaseField;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.io.Serializable;

public class SerialNum extends BaseModel implements Serializable,Comparable<SerialNum> {

	private static final long serialVersionUID = 6952540715619804655L;

	/** 采购入库时 */
	public static final int PURCHASE_TYPE = 0;

	/** 采购退货时 */
	public static final int PURCHASE_RETURN_TYPE = 1;

	/** 销售出库时 */
	public static final int SALE_TYPE = 2;

	/** 销售退货时 */
	public static final int SALE_RETURN_TYPE = 3;

	/** 杂项入库 */
	public static final int INVOI_IN_TYPE = 4;

	/** 杂项出库 */
	public static final int INVOI_OUT_TYPE = 5;

	/** 调拨 */
	public static final int TRANSFER_TYPE = 6;
	
	/** 展示全部串号列表 */
	public static final int SELECT_LIST_TYPE = -1;

	/**
	 * Assigned by the database on insert, so it stays null on a new record until that record is
	 * saved.
	 */
	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private Long fid;

	@DatabaseField(defaultValue = "0")
	private Long fdbId; // 子表内码
	@DatabaseField
	private long entryId; // 明细内码

	@DatabaseField(defaultValue = "0")
	private long skuId; // 手机商品id
	
	@DatabaseField
	private String skuName;//商品名称

	@DatabaseField
	private Long invId; // 云商品id

	/**
	 * Holds one of the stored type constants 0 to 6; a row with no value gets 0, the purchase-in
	 * kind.
	 */
	@DatabaseField(defaultValue = "0")
	private int type; // 采购入库:0 采购退货：1 销售出库：2 销售退货：3  杂项入库:4 杂项出库:5 调拨：6

	@DatabaseField
	private String fbillId; // 单据编号

	@DatabaseField
	private String sernum; // 序列号

	@DatabaseField
	private String desc; // 保修时描述

	@DatabaseField(defaultValue = "0")
	private long locationId;//仓库id
	
	@DatabaseField
	private String locationName;//仓库名称

	/**
	 * Has no DatabaseField annotation, so it is not stored and is false again on every record read
	 * back.
	 */
	private boolean isSelect = false;

	public SerialNum() {

	}

	/**
	 * Sets only sernum and desc; the ids, type and location stay unset.
	 */
	public SerialNum(String sernum, String desc) {
		super();
		this.sernum = sernum;
		this.desc = desc;
	}

	public String getFbillId() {
		return fbillId;
	}

	public void setFbillId(String fbillId) {
		this.fbillId = fbillId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSernum() {
		return sernum;
	}

	public void setSernum(String sernum) {
		this.sernum = sernum;
	}

	public Long getInvId() {
		return invId;
	}
	
	public void setInvId(Long invId) {
		this.invId = invId;
	}

	@Override
	public Long getFid() {
		return fid;
	}

	@Override
	public void setFid(Long fid) {
		this.fid = fid;
	}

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

	public long getEntryId() {
		return entryId;
	}

	public void setEntryId(long entryId) {
		this.entryId = entryId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public long getSkuId() {
		return skuId;
	}

	public void setSkuId(long skuId) {
		this.skuId = skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof SerialNum) {
			SerialNum serialNum = (SerialNum) o;
			// With no sernum there is no serial number to compare, so equality falls back to the
			// inherited equals.
			if(sernum == null){
				result = super.equals(o);
			}else{
				result = sernum.equals(serialNum.sernum);
			}
		} else {
			result = super.equals(o);
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Uses the same field as equals, so records that are equal by sernum hash alike.
		return sernum != null ? sernum.hashCode() : super.hashCode();
	}

	/**
	 * 排序已选在前
	 */
	@Override
	public int compareTo(SerialNum another) {
		// Two selected or two unselected records compare as 0, so a stable sort such as
		// Collections.sort keeps their earlier order; for example, unselected A, selected B,
		// unselected C sorts to B, A, C.
		if(!this.isSelect() && another.isSelect()){
			return 1;
		}else if(this.isSelect() && !another.isSelect()){
			return -1;
		}
		return 0;
	}

}
