package com.dornemex.youshang.android.sale.model.brand;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.io.Serializable;

/**
 * A product brand kept in the local database; a product points at it through its brandId column.
 */
@DatabaseTable(tableName = "inventory_brand")
public class InventoryBrand extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ORMLite assigns this key on insert, so leave it null for new rows.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /** 云端品牌id */
    @DatabaseField
    private Long brandId;

    @DatabaseField
    private String number;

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
}
