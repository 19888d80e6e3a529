/*
 * ORMLite-mapped record that ties an inventory entry, a SKU and a store together with a shelf
 * status and the time of the last remote change. Only the fields marked @DatabaseField become
 * columns, and the class holds no logic beyond getters and setters, so what the values mean is set
 * by the code that fills them.
 */
package com.dornemex.youshang.android.scm.model.inventory;

import com.j256.ormlite.field.DatabaseField;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.io.Serializable;
import java.util.Date;

public class InventoryStore extends BaseModel implements Serializable {

    /**
     * These flags are meant for shelvesStatus, which is a Long, so storing one goes through a
     * widening step such as (long) ON_SHELVES_FLAG.
     */
    public static final int ON_SHELVES_FLAG = 1;
    public static final int OFF_SHELVES_FLAG = 0;

    /**
     * With generatedId, ORMLite assigns the key on insert, so a new record keeps a null id until
     * it is created.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private Long inventoryId;

    @DatabaseField
    private Long skuId;

    @DatabaseField
    private Long storeId;

    @DatabaseField
    private Long shelvesStatus;

    @DatabaseField
    private Date modifyRemoteTime;

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Long getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(Long inventoryId) {
        this.inventoryId = inventoryId;
    }

    public Long getSkuid() {
        return this.skuId;
    }

    public void setSkuId(Long skuId) {
        this.skuId = skuId;
    }


    public Long getStoreid() {
        return this.storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public Long getShelvesStatus() {
        return this.shelvesStatus;
    }

    public void setShelvesStatus(Long shelvesStatus) {
        this.shelvesStatus = shelvesStatus;
    }

	public Date getModifyRemoteTime() {
		return modifyRemoteTime;
	}

	public void setModifyRemoteTime(Date modifyRemoteTime) {
		this.modifyRemoteTime = modifyRemoteTime;
	}

}
