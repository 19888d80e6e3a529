/*
 * Reads and writes per-location stock rows for inventory items, keyed by the locationId and
 * inventoryId columns, through the OrmLite DAO supplied by the parent class. Lookups either return
 * rows directly or, as in findByInventoryId, copy the joined Location's name and number onto each
 * row for display. refreshInventoryQty works the other way: inside one transaction it sums
 * remainQty over a location's rows into the qty of Inventory objects the caller passes in.
 * saveRemainQty finds existing rows through findByLocationInventorySku, then overwrites them or
 * creates one, so callers pass string ids and a quantity string rather than entities.
 * Builder-based query failures are printed and turned into null or -1 rather than thrown.
 */
package com.dornemex.youshang.android.scm.business.location;

import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.location.LocationInventory;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LocationInventoryDao extends OrmLiteDao<LocationInventory> {

    OrmLiteSqliteOpenHelper helper;

    public LocationInventoryDao(OrmLiteSqliteOpenHelper helper) {
        super(helper);
        this.helper = helper;
    }

    /**
     * The list from listBy is changed in place and returned. Each row that has a Location gets
     * that Location's name and number copied onto it, and rows without one keep whatever those
     * fields already held.
     */
    public List<LocationInventory> findByInventoryId(Long inventoryId) {
        List<LocationInventory> locationInventories = this.listBy("inventoryId",
                inventoryId);
        LocationDao locationDao = new LocationDao((DatabaseHelper) getOpenHelper());
        for (LocationInventory locationInventory : locationInventories) {
            if (locationInventory.getLocation() != null) {
                locationInventory.setLocationName(locationInventory.getLocation()
                        .getLocationname());
                locationInventory.setLocationNumber(locationInventory.getLocation().getNumber
                        ());
            }
        }
        return locationInventories;
    }

    public int countByInventoryId(Long inventoryId) {
        return this.deleteBy("inventoryId", inventoryId);
    }

    /**
     * Matches on location.getId(), so location must be non-null. Returns true when at least one
     * stock row refers to that location.
     */
    public boolean existsAtLocation(Location location) {
        return super.exists("locationId", location.getId());
    }

    public int updateOnlineId(long tempId, long onlineId) {
        int result;
        try {
            UpdateBuilder<LocationInventory, Long> updateBuilder = this.getDao().updateBuilder();
            updateBuilder.where().eq("", tempId);
            updateBuilder.updateColumnValue("onlineId", onlineId);
            // update() returns how many rows were changed, so 0 means nothing matched.
            result = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
            // -1 marks a failed statement, which keeps it apart from 0, meaning no row matched.
            result = -1;
        }
        return result;
    }

    /**
     * Overwrites qty on every non-null element of inventories with the total remainQty held at
     * locationId. An item with no row at that location gets zero rather than keeping its old
     * value. A null or empty list, or an empty locationId, returns at once and leaves everything
     * unchanged.
     */
    public void refreshInventoryQty(final List<Inventory> inventories, final String locationId) {
        if (inventories == null || inventories.isEmpty() || TextUtils.isEmpty(locationId)) {
            return;
        }
        try {
            // Every per-item query runs inside one transaction. An SQLException from any of them
            // abandons the remaining items: items already handled keep their new qty, later ones
            // keep their old one, and the error is only printed.
            TransactionManager.callInTransaction(getDao().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (int i = 0; i < inventories.size(); i++) {
                        if (inventories.get(i) != null) {
                            List<LocationInventory> locationInventories = getDao().queryBuilder()
                                    .where().eq("locationId", locationId).and()
                                    .eq("inventoryId", inventories.get(i).getId()).query();
                            if (locationInventories == null || locationInventories.isEmpty()) {
                                inventories.get(i).setQty(BigDecimal.ZERO);
                                continue;
                            }
                            // A location can hold several rows for one item, for example one per
                            // SKU as saveRemainQty stores them, so all of their remaining
                            // quantities are added together.
                            BigDecimal qty = BigDecimal.ZERO;
                            for (int j = 0; j < locationInventories.size(); j++) {
                                qty = DecimalUtils.add2(qty, locationInventories.get(j)
                                        .getRemainQty());
                            }
                            inventories.get(i).setQty(qty);
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存仓位库存
     */
    public void saveRemainQty(String locationId, String inventoryId, String skuId, String remainQty) {
        // Does nothing unless the location, inventory and quantity strings are all non-empty. An
        // empty skuId is normalised before the lookup, and the lookup then searches for it as "0".
        if (!TextUtils.isEmpty(locationId) && !TextUtils.isEmpty(inventoryId) && !TextUtils.isEmpty(remainQty)) {
            if (TextUtils.isEmpty(skuId)) {
                skuId = "";
            }
            List<LocationInventory> locationInventorys = findByLocationInventorySku(locationId, inventoryId, skuId);
            if (locationInventorys == null) {
                locationInventorys = new ArrayList<LocationInventory>();
            }

            // Only the creation branch checks that the parsed value is non-null and positive, so
            // no new row is made for a zero quantity. Existing rows below are still overwritten
            // with the value as parsed, so a zero stored there clears the quantity instead of
            // deleting the row.
            BigDecimal bigQty = DecimalUtils.parseDecimal(remainQty);
            if (locationInventorys.isEmpty()) {
                if (bigQty != null && bigQty.compareTo(BigDecimal.ZERO) > 0) {
                    LocationInventory locationInventory = new LocationInventory();
                    // A new row gets the current service id as fdbId. Its Location object holds
                    // only the id, which is all the ORM needs to store the foreign key.
                    locationInventory.setFdbId(YSApplication.getServiceId());
                    locationInventory.setInventoryId(ParseUtils.parseLong(inventoryId));
                    Location location = new Location();
                    location.setId(ParseUtils.parseLong(locationId));
                    locationInventory.setLocation(location);
                    locationInventory.setRemainQty(bigQty);
                    locationInventory.setSkuId(ParseUtils.parseLong(skuId));
                    locationInventorys.add(locationInventory);
                }
            }

            if (!locationInventorys.isEmpty()) {
                for (LocationInventory inventory : locationInventorys) {
                    // Every matching row, or the single new one, gets the same quantity.
                    // createOrUpdate inserts the new row and updates existing ones by their id.
                    inventory.setRemainQty(bigQty);
                    getDao().createOrUpdate(inventory);
                }
            }
        }
    }

    /**
     * Returns null, not an empty list, when either id is empty or the query fails, so callers must
     * check for null. The ids are compared against the columns as the strings given.
     */
    public List<LocationInventory> findByLocationAndInventory(String locationId, String inventoryId) {
        List<LocationInventory> hasList = null;
        if (!TextUtils.isEmpty(locationId) && !TextUtils.isEmpty(inventoryId)) {
            try {
                QueryBuilder<LocationInventory, Long> queryBuilder = getDao().queryBuilder();
                hasList = queryBuilder.where().eq("locationId", locationId).and().eq("inventoryId", inventoryId).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return hasList;
    }

    /**
     * Narrows findByLocationAndInventory by one more condition on skuId and substitutes "0" when
     * skuId is empty. It also returns null when either id is empty or the query fails.
     */
    public List<LocationInventory> findByLocationInventorySku(String locationId, String inventoryId, String skuId) {
        List<LocationInventory> hasList = null;
        if (!TextUtils.isEmpty(locationId) && !TextUtils.isEmpty(inventoryId)) {
            if (TextUtils.isEmpty(skuId)) {
                skuId = "0";
            }
            try {
                QueryBuilder<LocationInventory, Long> queryBuilder = getDao().queryBuilder();
                hasList = queryBuilder.where().eq("locationId", locationId).and().eq("inventoryId", inventoryId).and().
                        eq("", skuId).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return hasList;
    }
}
