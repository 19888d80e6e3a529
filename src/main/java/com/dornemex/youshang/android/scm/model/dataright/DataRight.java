/*
 * ORMLite table row for one data-permission item: its class id, item id, local item id and name.
 */
package com.dornemex.youshang.android.scm.model.dataright;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.io.Serializable;

@DatabaseTable
public class DataRight extends BaseModel implements Serializable{

	private static final long serialVersionUID = -1l;
	
	/**
	 * generatedId lets the database assign id on insert, so the field stays 0 until the row is
	 * saved.
	 */
	@DatabaseField(generatedId = true)
	public long id;
	
	@DatabaseField
	public String itemClassId;
	
	@DatabaseField
	public String itemId;
	
	@DatabaseField
	public String localItemId;

	@DatabaseField
	public String name;
	
	/**
	 * ORMLite needs a no-argument constructor to build rows it reads back.
	 */
	public DataRight(){}

	/**
	 * Leaves id at 0 so the database can generate it.
	 */
	public DataRight(String itemClassId, String itemId, String localItemId,
			String name) {
		super();
		this.itemClassId = itemClassId;
		this.itemId = itemId;
		this.localItemId = localItemId;
		this.name = name;
	}
	
	
}
