/*
 * Model for one stock-warning row in the inventory_warning table, holding the current quantity,
 * the warning value and the high and low limits alongside item number, name, spec and unit name.
 * Columns are bound by explicit columnName values with an f prefix. Location, SKU name, image URL
 * and the showDate flag are plain fields that ORMLite does not store, and callers fill them after
 * loading. The Comparable ordering by location name lets a list of warnings be sorted by location
 * before it is used.
 */
package com.dornemex.youshang.android.scm.model.inventory;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dornemex.sdk.common.util.SortKeyUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.io.Serializable;
import java.math.BigDecimal;

@DatabaseTable(tableName = "inventory_warning")
public class InventoryWarning extends BaseModel implements Serializable, Comparable<InventoryWarning> {

	private static final long serialVersionUID = 1L;

	public static final int WARN_TYPE_ALL = 0; // 高端库存和低端存库预警
	public static final int WARN_TYPE_LOW = 1; // 低端存库预警
	public static final int WARN_TYPE_HIGHT = 2; // 高端库存预警

	/**
	 * Declared without generatedId or id=true, so this is an ordinary column whose value is
	 * whatever the caller sets.
	 */
	@DatabaseField(columnName = "id")
	private Long id;
	/**
	 * Starts at 0 rather than null, so getFdbId returns a usable Long on a fresh object.
	 */
	@DatabaseField(columnName = "fdbId")
	private Long fdbId = 0L;
	@DatabaseField(columnName = "fqty")
	private BigDecimal qty;
	@DatabaseField(columnName = "fwarning")
	private BigDecimal warning;
	@DatabaseField(columnName = "fnumber")
	private String number;
	@DatabaseField(columnName = "fname")
	private String name;
	@DatabaseField(columnName = "fspec")
	private String spec;
	@DatabaseField(columnName = "fhighQty")
	private BigDecimal highQty;
	@DatabaseField(columnName = "flowQty")
	private BigDecimal lowQty;

	@DatabaseField(columnName = "funitName")
	private String unitName;

	private long locationId;
	private String locationName;
	private String skuName;
	/**
	 * Defaults to true until a caller clears it through setShowDate.
	 */
	private boolean showDate = true;
	private String imageUrl;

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

	public BigDecimal getHighQty() {
		return highQty;
	}

	public void setHighQty(BigDecimal highQty) {
		this.highQty = highQty;
	}

	public BigDecimal getLowQty() {
		return lowQty;
	}

	public void setLowQty(BigDecimal lowQty) {
		this.lowQty = lowQty;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public BigDecimal getWarning() {
		return warning;
	}

	public void setWarning(BigDecimal warning) {
		this.warning = warning;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Long getFdbId() {
		return fdbId;
	}

	public void setFdbId(Long fdbId) {
		this.fdbId = fdbId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public long getLocationId() {
		return locationId;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Rows without a location name sort before rows with one. Two named rows are ordered by
	 * SortKeyUtil.getSortKey of their names, so sorting a list gives unnamed first, then named
	 * by key.
	 */
	@Override
	public int compareTo(InventoryWarning another) {
		// TextUtils.isEmpty treats null and "" alike, so either counts as a missing name; for
		// example, a row named "A" against one with a null name returns 1. When both names are set
		// or both are missing, the final branch compares sort keys, so two missing names are also
		// passed to SortKeyUtil.
		if (!TextUtils.isEmpty(this.getLocationName()) && TextUtils.isEmpty(another.getLocationName())) {
			return 1;
		} else if (TextUtils.isEmpty(this.getLocationName()) && !TextUtils.isEmpty(another.getLocationName())) {
			return -1;
		} else {
			// 按位置名称的排序键比较
			return SortKeyUtil.getSortKey(this.getLocationName()).compareTo(
					SortKeyUtil.getSortKey(another.getLocationName()));
		}
	}
}
