/*
 * Stores and loads the prices of one inventory item through the ORMLite dao that the
 * DatabaseHelper supplies. Reads fill each price's unit type with its active units, and
 * replacePrices chains deleteByInventoryId and saveAll to swap an item's whole price list.
 */
package com.dornemex.youshang.android.scm.business.inventory.price;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.inventory.InventoryPrice;
import com.dornemex.youshang.android.scm.model.inventory.Unit;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InventoryPriceDao extends BaseDao<InventoryPrice> {
	private RuntimeExceptionDao<InventoryPrice, Long> priceDao = null;

	public InventoryPriceDao(DatabaseHelper dbHelper) {
		super(dbHelper);
		priceDao = dbHelper.getInvPriceDao();
	}

	@Override
	public RuntimeExceptionDao<InventoryPrice, Long> getDao() {
		return priceDao;
	}

	public List<InventoryPrice> getPricesByInventoryId(Long inventoryId) {
		List<InventoryPrice> result = null;
		// The lookup column "inventoryId" is the same key that deleteByInventoryId matches and
		// that replacePrices stamps onto new rows.
		result = priceDao.queryForEq("inventoryId", inventoryId);
		if (result == null) {
			result = new ArrayList<InventoryPrice>();
		} else {
			// 设置计价单位参考
			UnitDataManager unitMgr = new UnitDataManager(getDbHelper());
			for (InventoryPrice price : result) {
				if (price.getUnitType() != null) {
					// One UnitDataManager serves the whole loop. Each price with a unit type gets
					// that type's active units attached, while prices without a type are returned
					// as loaded.
					List<Unit> units = unitMgr.listActiveByType(price.getUnitType().getId());
					if (units != null) {
						price.getUnitType().setUnits(units);
					}
				}
			}
		}
		return result;
	}

	public void saveAll(List<InventoryPrice> invPrices) {
		if (invPrices != null) {
			for (InventoryPrice price : invPrices) {
				// createIfNotExists inserts only rows not already present, so an existing row is
				// kept rather than overwritten.
				priceDao.createIfNotExists(price);
			}
		}
	}

	public void deleteByInventoryId(Long inventoryId) throws YSException {
		DeleteBuilder<InventoryPrice, Long> deleteBuilder = priceDao.deleteBuilder();
		try {
			deleteBuilder.where().eq("inventoryId", inventoryId);
		} catch (SQLException e1) {
			e1.printStackTrace();
			// Both failure points print the trace and rethrow the SQLException's cause wrapped in
			// YSException.
			throw new YSException(e1.getCause());
		}
		try {
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getCause());
		}
	}

	/**
	 * Delete and save run as two separate steps; the prices saved belong to inventoryId. With null
	 * prices this only deletes, and a failure while saving leaves the old prices already removed.
	 */
	public void replacePrices(Long inventoryId, List<InventoryPrice> prices) throws YSException {
		deleteByInventoryId(inventoryId);
		// The null check in the loop condition lets a null list pass straight to saveAll, which
		// ignores it.
		for (int i = 0; prices != null && i < prices.size(); i++) {
			prices.get(i).setInventoryId(inventoryId);
		}
		saveAll(prices);
	}
}
