/*
 * ORMLite entity for a measurement unit that belongs to a unit group through unitTypeId and
 * converts through rate. Identity rests on the database id: equals and hashCode both use it, so
 * saved units can be matched in sets and lists. clone gives a copy through the parent class.
 * tempid and unitTypeName carry no @DatabaseField and exist only in memory.
 */
package com.dornemex.youshang.android.scm.model.inventory;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dornemex.youshang.android.scm.model.base.XModel;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 单位 Unit
 * 
 */
@DatabaseTable
public class Unit extends XModel implements Cloneable{

	private static final long serialVersionUID = 1L;
	
	public static final long BASE_UNIT_TYPE_ID = 0; // 基准单位

	@DatabaseField(generatedId = true)
	private Long id;
	@DatabaseField
	private String name; // 单位名称
	@DatabaseField
	private Long fdbId = 0L;
	@DatabaseField
	private Long cloudUnitId = 0L;
	@DatabaseField
	private BigDecimal rate; // 换算率
	/**
	 * Defaults to false; UnitType.getDefaultUnit picks the first unit in its list whose flag is
	 * true.
	 */
	@DatabaseField
	private Boolean isDefault = false; // 是单位组的默认单位
	@DatabaseField
	private Long unitTypeId; // 所属单位组ID
	private String unitTypeName; // 所属单位组名字
	@DatabaseField
	private Boolean isDelete = false; // 是否删除
	@DatabaseField
	private Long guid = 0L;
	
	private String tempid;	

	@Override
	public Long getId() {
		return this.id;
	}

	@Override
	public void setId(Long id){
		this.id = id;
	}
	
	public String getUnitTypeName() {
		return unitTypeName;
	}

	public void setUnitTypeName(String unitTypeName) {
		this.unitTypeName = unitTypeName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getFdbId() {
		return fdbId;
	}

	public void setFdbId(Long fdbId) {
		this.fdbId = fdbId;
	}

	public Long getCloudUnitId() {
		return cloudUnitId;
	}

	public void setCloudUnitId(Long cloudUnitId) {
		this.cloudUnitId = cloudUnitId;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Long getUnitTypeId() {
		return unitTypeId;
	}

	public void setUnitTypeId(Long unitTypeId) {
		this.unitTypeId = unitTypeId;
	}

	public Boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}

	public Long getGuid() {
		return guid;
	}

	public void setGuid(Long guid) {
		this.guid = guid;
	}

	public String getTempid() {
		return tempid;
	}

	public void setTempid(String tempid) {
		this.tempid = tempid;
	}
	
	@Override
	public int hashCode() {
		// Based on id alone, matching equals; a null id hashes to 0.
		return this.id == null ? 0 : this.id.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if(o == null){
			eq =  false;
		}else if(o == this){
			eq = true;
		} else {
			Long otherId = ((Unit)o).getId();
			// Two units whose ids are both null count as equal, so two unsaved units match each
			// other and both hash to 0.
			if(this.getId() == null ? otherId == null : this.getId().equals(otherId)){
				eq = true;
			}
		}
		return eq;
	}
	
	@Override
	public Object clone() {
		Unit unit = null;
		try {
			unit = (Unit)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// If cloning fails, a blank Unit is returned instead of a copy, so the caller gets
			// default field values rather than null.
			unit = new Unit();
		}
		return unit;
	}

	/**
	 * Adds nothing of its own; the JSON comes entirely from the XModel implementation.
	 */
	@Override
	public JSONObject toJSON() {
		return super.toJSON();
	}

	@Override
	public Unit from(JSONObject json) {
		return null;
	}

	
	
}
