package com.dornemex.youshang.android.scm.model.transfer;

import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of a stock transfer: a product (and sku) in a unit, moved from outLocation to inLocation.
 */
@DatabaseTable(tableName = "transferentry")
public class TransferEntry extends BaseModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Long id;

	/** local id of the transfer bill */
	@DatabaseField
	private Long billId;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Inventory inv;

	@DatabaseField
	private Long skuId;

	@DatabaseField
	private String skuName;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Unit unit;

	@DatabaseField
	private BigDecimal num;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Location outLocation;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Location inLocation;

	@DatabaseField
	private String assistType;

	@DatabaseField
	private String desc;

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

	public Inventory getInv() {
		return inv;
	}

	public void setInv(Inventory inv) {
		this.inv = inv;
	}

	public Long getSkuId() {
		return skuId;
	}

	public void setSkuId(Long skuId) {
		this.skuId = skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public BigDecimal getNum() {
		return num;
	}

	public void setNum(BigDecimal num) {
		this.num = num;
	}

	public Location getOutLocation() {
		return outLocation;
	}

	public void setOutLocation(Location outLocation) {
		this.outLocation = outLocation;
	}

	public Location getInLocation() {
		return inLocation;
	}

	public void setInLocation(Location inLocation) {
		this.inLocation = inLocation;
	}

	public String getAssistType() {
		return assistType;
	}

	public void setAssistType(String assistType) {
		this.assistType = assistType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public TransferEntry clone() {
		try {
			return (TransferEntry) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
