/*
 * Persists one bill line in the "invoiinvs" table, mapping each Java field to an f-prefixed column
 * through columnName, and links the line to its bill through invoiId. unit is a foreign column
 * that is refreshed on read. inventory and localInvId are not columns, so whoever builds or loads
 * the line sets them. clone makes a shallow copy, and isShowLocation tells the view whether a
 * location name is present.
 */
package com.dornemex.youshang.android.scm.model.inventory.invoi;

import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of an other stock-in or stock-out bill: product (invId, local id), sku, unit, location,
 * quantity, price and amount. invoiId is the bill's billId.
 */
@DatabaseTable(tableName = "invoiinvs")
public class InvoiInvs extends BaseModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns this id on insert.
	 */
	@DatabaseField(generatedId = true)
	private Long id;

	/**
	 * Raw queries and where-clauses must use the column name finvoiId, not the Java field name,
	 * when they filter lines by bill.
	 */
	@DatabaseField(columnName = "finvoiId")
	private Long invoiId;

	@DatabaseField(columnName = "fentryId")
	private Long entryId;

	@DatabaseField(columnName = "finvId")
	private Long invId;

	/**
	 * The sku id is kept as a String, while the product and location ids are Longs.
	 */
	@DatabaseField(columnName = "fskuId")
	private String skuId;

	@DatabaseField(columnName = "fskuName")
	private String skuName;

	@DatabaseField(columnName = "flocationId")
	private Long locationId;

	@DatabaseField(columnName = "flocationName")
	private String locationName;

	/**
	 * The funitId column holds only the Unit's id. foreignAutoRefresh loads the full Unit whenever
	 * the line is read.
	 */
	@DatabaseField(columnName = "funitId", foreign = true, foreignAutoRefresh = true)
	private Unit unit;

	@DatabaseField(columnName = "fqty")
	private BigDecimal qty;

	@DatabaseField(columnName = "fprice")
	private BigDecimal price;

	/**
	 * The amount is stored as it is given. Nothing in this class computes it from qty and price.
	 */
	@DatabaseField(columnName = "famount")
	private BigDecimal amount;

	@DatabaseField(columnName = "fdescription")
	private String description;

	/**
	 * This is not a column, so it is null after the line is loaded until a caller attaches the
	 * product.
	 */
	private Inventory inventory;

	/** local id of the product, the key of a selection */
	private Long localInvId;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getInvoiId() {
		return invoiId;
	}

	public void setInvoiId(Long invoiId) {
		this.invoiId = invoiId;
	}

	public Long getEntryId() {
		return entryId;
	}

	public void setEntryId(Long entryId) {
		this.entryId = entryId;
	}

	public Long getInvId() {
		return invId;
	}

	public void setInvId(Long invId) {
		this.invId = invId;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}

	public Long getLocalInvId() {
		return localInvId;
	}

	public void setLocalInvId(Long localInvId) {
		this.localInvId = localInvId;
	}

	/**
	 * The copy shares the same Unit and Inventory objects with the original. Only the field
	 * references are duplicated.
	 */
	@Override
	public InvoiInvs clone() {
		try {
			return (InvoiInvs) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A line shows its location when it has one.
	 */
	public boolean isShowLocation() {
		// A null or empty name gives false. A name made only of spaces, such as " ", counts as
		// present because its length is 1.
		return locationName != null && locationName.length() > 0;
	}
}
