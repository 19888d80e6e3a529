/*
 * ORMLite entity for a unit group, with its name and ids stored in unit_type and its member Unit
 * objects held in an in-memory list that callers attach through setUnits. getNameWithType and
 * getDefaultUnit both read that list, so they reflect only the units attached. A group with no
 * list attached yields just its name and no default unit.
 */
package com.dornemex.youshang.android.scm.model.inventory;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dornemex.youshang.android.scm.model.base.XModel;

import java.util.Iterator;
import java.util.List;

/**
 * 单位组 UnitType
 * 
 */
@DatabaseTable(tableName = "unit_type")
public class UnitType extends XModel implements Cloneable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Long id;
	@DatabaseField
	private Long fdbId = 0L;
	@DatabaseField
	private Long cloudUnitTypeId = 0L;
	@DatabaseField
	private String name; // 组名称

	private String tempid;
	
    private List<Unit> units;	//单位组别下的所有单位
	
	@Override
	public String toString() {
		// units is left out, so printing a group does not print its units.
		return "UnitType [id=" + id + ", fdbId=" + fdbId + ", cloudUnitTypeId=" + cloudUnitTypeId + ", name=" + name + ", tempid=" + tempid + "]";
	}

	@Override
	public Long getId() {
		return this.id;
	}

	@Override
	public void setId(Long id){
		this.id = id;
	}

	public Long getFdbId() {
		return fdbId;
	}

	public void setFdbId(Long fdbId) {
		this.fdbId = fdbId;
	}
	
	public Long getCloudUnitTypeId() {
		return cloudUnitTypeId;
	}

	public void setCloudUnitTypeId(Long cloudUnitTypeId) {
		this.cloudUnitTypeId = cloudUnitTypeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTempid() {
		return tempid;
	}

	public void setTempid(String tempid) {
		this.tempid = tempid;
	}

	public List<Unit> getUnits() {
		return units;
	}

	public void setUnits(List<Unit> units) {
		this.units = units;
	}
	
	@Override
	public UnitType clone() {
		UnitType ut = null;
		try {
			ut = (UnitType)super.clone();
		} catch (CloneNotSupportedException e) {
			// On failure ut stays null, and null is returned.
			e.printStackTrace();
		}
		return ut;
	}

    public String getNameWithType() {
        List<Unit> units = getUnits();
		if (units == null || units.size() == 0) {
			return getName();
		}
		// With name "Box" and units "pc" and "dozen" the result is "Box(pc,dozen)"; the check
		// below adds a comma after every unit except the last.
		StringBuffer sb = new StringBuffer(getName());
		sb.append("(");
		for (int i = 0; i < units.size(); i++) {
			sb.append(units.get(i).getName());
			if(i != units.size() - 1) {
				sb.append(",");
			}
		}
		sb.append(")");
		return sb.toString();
	}
    
    public Unit getDefaultUnit(){
    	if(units == null){
    		return null;
    	}
    	Iterator<Unit> iterator = units.iterator();
    	while(iterator.hasNext()){
    		Unit unit = iterator.next();
    		if(unit.getIsDefault()){
    			return unit;
    		}
    	}
    	return null; 
    }
	
}
