/*
 * Maps one line of an other-income or other-expense bill to a row of table oris through ORMLite,
 * with a getter and setter for each column. The line is tied to its bill by billId and to its type
 * by typeId; typeAssist carries the matching Assist object alongside, but only in memory.
 */
package com.dornemex.youshang.android.scm.model.oris;

import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of an other-income or other-expense bill: its income or expense type (an Assist, typeId)
 * and amount. billId is the bill's billLocaId.
 */
@DatabaseTable(tableName = "oris")
public class Oris extends BaseModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private Long billId;

	@DatabaseField
	private Integer entryId;

	/** local id of the type (an Assist) */
	@DatabaseField
	private Long typeId;

	@DatabaseField
	private BigDecimal amount;

	@DatabaseField
	private String desc;

	/**
	 * No DatabaseField, so ORMLite neither saves nor loads it, and after a query it is null until
	 * a caller sets it.
	 */
	private Assist typeAssist;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public Integer getEntryId() {
		return entryId;
	}

	public void setEntryId(Integer entryId) {
		this.entryId = entryId;
	}

	public Long getTypeId() {
		return typeId;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Assist getTypeAssist() {
		return typeAssist;
	}

	public void setTypeAssist(Assist typeAssist) {
		this.typeAssist = typeAssist;
	}

	/**
	 * The checked CloneNotSupportedException from super.clone is rethrown as an unchecked
	 * AssertionError, so callers need no try block.
	 */
	@Override
	public Oris clone() {
		try {
			return (Oris) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
