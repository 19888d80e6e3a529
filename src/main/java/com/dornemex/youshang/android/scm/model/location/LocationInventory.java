/*
 * Maps one row of the ORMLite table location_inventory, holding an initial quantity and cost and a
 * remaining quantity for a SKU at a storage location. Only fields annotated with DatabaseField are
 * columns. initAmount, locationName, locationNumber and isChecked live only in memory and must be
 * filled again after each query if they are needed. The location reference is stored as its id in
 * the locationId column.
 */
package com.dornemex.youshang.android.scm.model.location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.inventory.Location;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 用来存储仓位信息
 */
@DatabaseTable(tableName = "location_inventory")
public class LocationInventory extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this key on insert, so it is null on a new object until the object has
     * been created.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private Long onlineId;

    @DatabaseField
    private String skuName;

    @DatabaseField
    private Long skuId;
    
    /**
     * Starts at 0 rather than null, so a row saved without setting this field stores 0.
     */
    @DatabaseField
    private Long fdbId = 0L;
    
    @DatabaseField
    private Long inventoryId;

    /**
     * Not a column: the value is lost when the row is saved and read back.
     */
    private BigDecimal initAmount;

    @DatabaseField
    private BigDecimal initCost;

    @DatabaseField
    private BigDecimal initQty;
    
    /**
     * With foreignAutoRefresh, ORMLite runs a second query to fill the whole Location when this
     * row is read, matching locationId against the id column of Location.
     */
    @DatabaseField(columnName = "locationId", foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
    private Location location;
    
    private String locationName;
    
    @DatabaseField
    private BigDecimal remainQty;
    
    private String locationNumber;
    
    /**
     * In-memory selection flag, false by default; the accessors isChecked and setChecked expose it
     * as the bean property checked.
     */
    private boolean isChecked;
    
    public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(Long onlineId) {
        this.onlineId = onlineId;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public Long getSkuId() {
        return skuId;
    }

    public void setSkuId(Long skuId) {
        this.skuId = skuId;
    }

    public Long getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(Long inventoryId) {
        this.inventoryId = inventoryId;
    }

    public BigDecimal getInitCost() {
        return initCost;
    }

    public void setInitCost(BigDecimal initCost) {
        this.initCost = initCost;
    }

    public BigDecimal getInitQty() {
        return initQty;
    }

    public void setInitQty(BigDecimal initQty) {
        this.initQty = initQty;
    }

    public BigDecimal getInitAmount() {
        return initAmount;
    }

    public void setInitAmount(BigDecimal initAmount) {
        this.initAmount = initAmount;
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

	public BigDecimal getRemainQty() {
		return remainQty;
	}

	public void setRemainQty(BigDecimal remainQty) {
		this.remainQty = remainQty;
	}

	public String getLocationNumber() {
		return locationNumber;
	}

	public void setLocationNumber(String locationNumber) {
		this.locationNumber = locationNumber;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
    
}
