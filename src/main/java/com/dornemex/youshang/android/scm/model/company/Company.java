/*
 * Maps a company name to the company table through ORMLite, one row per id.
 */
package com.dornemex.youshang.android.scm.model.company;

import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The user's company record, keyed by the user id.
 */
@DatabaseTable(tableName = "company")
public class Company extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id = true without generatedId: the key is never generated, so it must be set before creating
	 * the row, and a second create with the same id fails on the primary key.
	 */
	@DatabaseField(id = true)
	private Long id;

	@DatabaseField
	private String name;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
