/*
 * Reads and writes the entry rows of purchase-order bills and keeps inventory qty in step: saving
 * an entry adds its qty to the item, and deleting subtracts it. findEntriesByBillId fills each
 * entry with its inventory, unit and location name. replaceEntries reverses and deletes the stored
 * bill's entries before saving the new list, so stock reflects only the current entries.
 */
package com.dornemex.youshang.android.scm.business.invpo;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpo.InvPoEntry2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InvPoEntryService extends OrmLiteDao<InvPoEntry2> {

	public InvPoEntryService(OrmLiteSqliteOpenHelper openHelper) {
		super(openHelper);
	}

	/**
	 * Returns an empty list when the bill has no entries and null on SQLException.
	 */
	public List<InvPoEntry2> findEntriesByBillId(Long billId) {
		QueryBuilder<InvPoEntry2, Long> baseBilldetailQueryBuilder = getDao()
				.queryBuilder();
		List<InvPoEntry2> invPoEntryList = null;
		try {
			baseBilldetailQueryBuilder.where().eq("fbillId", billId);
			invPoEntryList = baseBilldetailQueryBuilder.query();
			if (invPoEntryList != null && !invPoEntryList.isEmpty()) {
				InventoryBusiness inventoryBusiness = new InventoryBusiness(
						(DatabaseHelper) getOpenHelper());
				UnitDataManager unitDataManager = new UnitDataManager(
						(DatabaseHelper) getOpenHelper());
				LocationDao locationDao = new LocationDao(
						(DatabaseHelper) getOpenHelper());

				int size = invPoEntryList.size();
				for (int i = 0; i < size; i++) {
					InvPoEntry2 invPoEntry2 = invPoEntryList.get(i);
					Inventory inventory = inventoryBusiness
							.findById(invPoEntry2.getInvId());
					// A unit is loaded only for a non-null, non-zero mainUnitId; otherwise the
					// unit is cleared.
					if (invPoEntry2.getMainUnitId() != null
							&& invPoEntry2.getMainUnitId() != 0) {
						invPoEntry2.setUnit(unitDataManager
								.findDetailById(invPoEntry2.getMainUnitId()));
					} else {
						invPoEntry2.setUnit(null);
					}
					invPoEntry2.setInventory(inventory);
					// Every entry's location must exist, since the lookup result is used without a
					// null check.
					invPoEntry2.setLocationName(locationDao.findById(
							invPoEntry2.getLocationId()).getLocationname());
				}
			} else {
				invPoEntryList = new ArrayList<InvPoEntry2>();
			}
		} catch (SQLException e) {
			invPoEntryList = null;
			e.printStackTrace();
		}
		return invPoEntryList;
	}

	/**
	 * Reverses stock from invPo2's in-memory entry list, not the stored rows, so the caller must
	 * load that list first. It then deletes all rows whose fbillId is invPo2's id. Returns rows
	 * deleted or -1.
	 */
	public int deleteEntries(long fdbid, InvPo2 invPo2) {
		int num;
		try {
			InventoryBusiness inventoryBusiness = new InventoryBusiness(
					(DatabaseHelper) getOpenHelper());
			List<InvPoEntry2> entries = invPo2.getInvPuEntryList();
			for (InvPoEntry2 invPoEntry : entries) {
				String value;
				// The sign is flipped from saveEntries: qty 5 gives "qty-5" and qty -3 gives
				// "qty+3".
				if (invPoEntry.getQty().signum() == -1) {
					value = "qty+" + invPoEntry.getQty().abs().toPlainString();
				} else {
					value = "qty-" + invPoEntry.getQty().abs().toPlainString();
				}
				int change = inventoryBusiness.batchUpdateColumns(
						invPoEntry.getInvId(), new String[] { "qty" },
						new String[] { value });
				if (1 != change) {
					continue;
				}
			}

			DeleteBuilder<InvPoEntry2, Long> deleteBuilder = getDao()
					.deleteBuilder();
			Where<InvPoEntry2, Long> where = deleteBuilder.where();
			where.eq("fbillId", invPo2.getId());
			num = deleteBuilder.delete();
		} catch (SQLException e) {
			num = -1;
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Links each entry to the bill, inserts it and adds its qty to the item: 5 gives "qty+5" and
	 * -3 gives "qty-3". Returns 0 for an empty list.
	 */
	public int saveEntries(InvPo2 invPo2, List<InvPoEntry2> invPoEntryList) {
		int num = 0;
		if (isEmpty2(invPoEntryList)) {
			return num;
		}
		InventoryBusiness inventoryBusiness = new InventoryBusiness(
				(DatabaseHelper) getOpenHelper());
		for (InvPoEntry2 invPoEntry2 : invPoEntryList) {
			invPoEntry2.setBillId(invPo2.getId());
			create2(invPoEntry2);
			String value;
			if (invPoEntry2.getQty().signum() == -1) {
				value = "qty-" + invPoEntry2.getQty().abs().toPlainString();
			} else {
				value = "qty+" + invPoEntry2.getQty().abs().toPlainString();
			}
			int change = inventoryBusiness
					.batchUpdateColumns(invPoEntry2.getInvId(),
							new String[] { "qty" }, new String[] { value });
			if (1 != change) {
				continue;
			}
		}
		// The count is the list size whatever batchUpdateColumns returned.
		num = invPoEntryList.size();

		return num;
	}

	/**
	 * If deletion fails with -1, nothing is saved and -1 is returned.
	 */
	public int replaceEntries(InvPo2 storedPo, InvPo2 invPo2,
			List<InvPoEntry2> invPoEntryList) {
		if (deleteEntries(storedPo.getFdbId(), storedPo) == -1) {
			return -1;
		}
		return saveEntries(invPo2, invPoEntryList);
	}

	/**
	 * True if any entry references this location.
	 */
	public boolean existsByLocation(Long locationId) {
		boolean has = false;
		try {
			Object queryForFirst = getDao().queryBuilder().where()
					.eq("flocationId", locationId).queryForFirst();
			has = queryForFirst != null;
		} catch (SQLException e) {
			// Wraps the SQLException in YSException and throws it unchecked, so callers need no
			// throws clause.
			throw InvPoEntryService.<RuntimeException>sneakyThrow(new YSException(e.getCause()));
		}

		return has;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the YSException passes through unchanged while
		// the caller sees only RuntimeException.
		throw (T) thrown;
	}

}
