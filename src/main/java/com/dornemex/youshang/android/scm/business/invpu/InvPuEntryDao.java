/*
 * Stores purchase bill entries through the ORM DAO and keeps item stock quantities and serial
 * numbers in step with them. Reading by bill id fills each entry with its unit, its inventory item
 * (plus serial numbers when the item tracks them) and its location name. Saving writes each entry,
 * moves the item's qty column by the entry quantity and saves its serial numbers; deleting applies
 * the opposite move and then removes the rows. Replacing runs delete before save with the same
 * flag. A raw join against the bill table tells whether a source bill or order is already
 * referenced by a live bill.
 */
package com.dornemex.youshang.android.scm.business.invpu;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InvPuEntryDao extends OrmLiteDao<InvPuEntry2> {

	public InvPuEntryDao(OrmLiteSqliteOpenHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * 通过进货单id查询进货单分录
	 *
	 * @param billId
	 *            进货单id
	 * @return 进货单分录列表
	 */
	public List<InvPuEntry2> findEntriesByBillId(Long billId) {
		// Stays null only when the query throws; a bill with no entries gets an empty list
		// instead, so callers can tell a failure from a bill without rows.
		List<InvPuEntry2> entries = null;
		QueryBuilder<InvPuEntry2, Long> queryBuilder = getDao().queryBuilder();
		try {
			queryBuilder.where().eq("fbillId", billId);
			entries = queryBuilder.query();
			if (null != entries && !entries.isEmpty()) {

				InventoryBusiness invDao = new InventoryBusiness((DatabaseHelper) getOpenHelper());
				UnitDataManager unitDao = new UnitDataManager((DatabaseHelper) getOpenHelper());
				LocationDao locationDao = new LocationDao((DatabaseHelper) getOpenHelper());
				int size = entries.size();
				for (int i = 0; i < size; i++) {
					InvPuEntry2 entry2 = entries.get(i);
					Inventory inv = invDao.findById(entry2.getInvId());
					// A main unit id of null or 0 means no unit, so the unit is cleared rather
					// than looked up.
					if (null != entry2.getMainUnitId() && entry2.getMainUnitId() != 0) {
						entry2.setUnit(unitDao.findDetailById(entry2.getMainUnitId()));
					} else {
						entry2.setUnit(null);
					}

					// 启用序列号的商品加载该分录对应的序列号
					if (null != inv && inv.getIsSerNum() == 1) {
						// Trans type 150501 asks for serial numbers of type 0 and every other
						// trans type asks for type 1, the same 0/1 type field that saveEntries
						// writes from its isMinus flag.
						inv.setSerNumList(invDao.findSerialNums(entry2.getId(), entry2.getInvId(),
								entry2.getTransType().longValue() == 150501L ? 0 : 1));
					}
					entry2.setInventory(inv);
					entry2.setLocationName(locationDao.findById(entry2.getLocationId()).getLocationname());
				}
			} else {
				entries = new ArrayList<InvPuEntry2>();
			}
		} catch (SQLException e) {
			entries = null;
			e.printStackTrace();
		}
		return entries;
	}

	/**
	 * True when a bill outside states 2 and 5 has an entry whose source bill id equals the
	 * argument; result[0] is that bill's row id, which is present whenever a row matched.
	 */
	public boolean hasSrcBillId(long srcBillId) {
		String[] result = queryBillRow("srcBillId", srcBillId);
		return result != null && result[0] != null;
	}

	/**
	 * Same check as hasSrcBillId, matched on the entry's source order id instead.
	 */
	public boolean hasSrcOrderId(long fDBId) {
		String[] result = queryBillRow("srcOrderId", fDBId);
		return result != null && result[0] != null;
	}

	/**
	 * Matches on the alias fid, that is a.fbillId, and returns column 1 of the first live row as a
	 * Long, or 0 when no row matches or reading fails.
	 */
	public Long queryFidByBillId(long fDBId) {
		String[] result = queryBillRow("fid", fDBId);
		return result != null && result[1] != null ? Long.valueOf(result[1]) : 0L;
	}

	/**
	 * Builds the join by concatenation: paramCol must be one of the aliases in the select list,
	 * and paramVal is a long so it goes in as digits. Bills in state 2 or 5 are left out. Only the
	 * first matching row is returned, as strings in select order (id, fid, state, billId,
	 * srcOrderId, srcBillId), or null when nothing matches or reading fails.
	 */
	private String[] queryBillRow(String paramCol, long paramVal) {
		StringBuilder builder = new StringBuilder();
		builder.append(
				"select a.id, a.fbillId As fid, a.state, InvPuEntry2.fbillId As billId, InvPuEntry2.fsrcOrderId AS srcOrderId, InvPuEntry2.fsrcBillId AS srcBillId from invpu2 a ")
				.append("inner join InvPuEntry2 on billId = a.id ").append("WHERE a.state != ")
				.append(2).append(" and a.state != ").append(5)
				.append(" and ").append(paramCol).append(" = ").append(paramVal);
				
		// The mapper hands each row's string columns back unchanged, so callers index them by
		// select position.
		GenericRawResults<String[]> rawResults = getDao().queryRaw(builder.toString(), new RawRowMapper<String[]>() {
			@Override
			public String[] mapRow(String[] columns, String[] resultColumns) {
				return mapRowToEntry(columns, resultColumns);
			}

			public String[] mapRowToEntry(String[] columns, String[] resultColumns) {
				return resultColumns;
			}
		});
		if (rawResults != null) {
			try {
				String[] rowResult = rawResults.getFirstResult();
				// Closed right after the first row is read, since only that row is needed.
				rawResults.close();
				return rowResult;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Undoes the stock effect of every entry in invPu2's entry list, then deletes all stored
	 * entries whose bill id is invPu2's id. Returns the number of deleted rows, or -1 when a
	 * database error occurs.
	 */
	public int deleteEntries(long fbillId, InvPu2 invPu2, boolean isMinus) {
		int effectedRows = 0;
		try {
			InventoryBusiness invDao = new InventoryBusiness((DatabaseHelper) getOpenHelper());

			for (InvPuEntry2 entry2 : invPu2.getInvPuEntryList()) {
				// Reverses what saveEntries applied with the same flag: a return (isMinus) gives
				// back "qty+5", a purchase takes off "qty-5". toPlainString keeps plain digits in
				// the expression, such as 1000 rather than 1E+3.
				int result = invDao.batchUpdateColumns(entry2.getInvId(), new String[] { "qty" },
						new String[] { isMinus
								? "qty+" + entry2.getQty().abs().toPlainString()
								: "qty-" + entry2.getQty().abs().toPlainString() });
				if (result != 1) {
				}

				Inventory inventory = entry2.getInventory();
				if (null != inventory && inventory.getIsSerNum() == 1) {
					// Serial numbers are only updated when the attached inventory tracks them,
					// with 1 when isMinus and 0 otherwise, the same value saveEntries stores as
					// the serial type.
					invDao.updateSerialNum(entry2.getId(), entry2.getInvId(), isMinus ? 1 : 0);
				}
			}

			// Rows are removed by bill id only after every stock adjustment above has run.
			DeleteBuilder<InvPuEntry2, Long> builder = getDao().deleteBuilder();
			builder.where().eq("fbillId", invPu2.getId());
			effectedRows = builder.delete();
		} catch (SQLException e) {
			effectedRows = -1;
			e.printStackTrace();
		}
		return effectedRows;
	}

	/**
	 * invPu2 must already carry its id, since each entry is linked to it before insert. For each
	 * entry the row is created, stock moves by the absolute qty (qty 3 gives qty-3 when isMinus
	 * and qty+3 otherwise), then its serial numbers are stamped and saved. Returns the list size,
	 * or 0 for a null or empty list.
	 */
	public int saveEntries(InvPu2 invPu2, List<InvPuEntry2> invPuEntries, boolean isMinus) {
		int effectedRows = 0;
		if (!isEmpty2(invPuEntries)) {
			InventoryBusiness invDao = new InventoryBusiness((DatabaseHelper) getOpenHelper());
			for (InvPuEntry2 entry2 : invPuEntries) {
				entry2.setBillId(invPu2.getId());
				entry2.setTransType(invPu2.getTransType());
				create2(entry2);

				// abs() drops the sign of the stored qty, so only isMinus chooses the direction.
				int result = invDao.batchUpdateColumns(entry2.getInvId(), new String[] { "qty" },
						new String[] { isMinus ? "qty-" + entry2.getQty().abs().toPlainString()
								: "qty+" + entry2.getQty().abs().toPlainString() });
				if (result != 1) {
				}

				Inventory inventory = entry2.getInventory();
				if (null != inventory && inventory.getIsSerNum() == 1 && inventory.getSerNumList() != null) {
					List<SerialNum> serialNums = entry2.getInventory().getSerNumList();
					for (SerialNum serialNum : serialNums) {
						// Each serial number is tied to the bill number, the inventory item and
						// this entry's id, which exists because the row was created above.
						serialNum.setFbillId(invPu2.getBillId().toString());
						serialNum.setFid(inventory.getFid());
						serialNum.setInvId(inventory.getId());
						serialNum.setFdbId(inventory.getFdbId());
						serialNum.setEntryId(entry2.getId()); // 标识是哪条分录的
						serialNum.setSkuId(entry2.getSkuId() != null ? entry2.getSkuId().longValue() : 0L);
						serialNum.setLocationId(entry2.getLocationId());
						serialNum.setSkuName(entry2.getSkuName());
						serialNum.setType(isMinus ? 1 : 0);
					}
					invDao.saveSerialNums(serialNums);
				}
			}
			// Counts every entry in the list, not the rows changed by the stock updates.
			effectedRows = invPuEntries.size();
		}
		return effectedRows;
	}

	/**
	 * 替换所有的进货单分录
	 * 
	 * @param invPutoDelete
	 *            即将删除的进货单
	 * @param invPu
	 *            即将新建的进货单
	 * @param newPuEntries
	 *            即将新建的进货单分录
	 * @param isDoubleEntry
	 *            为 true 时新分录扣减库存
	 * @return 保存的分录数
	 */
	public int replaceEntries(InvPu2 invPutoDelete, InvPu2 invPu, List<InvPuEntry2> newPuEntries, boolean isDoubleEntry) {
		// Both steps take the same flag, so the old entries are moved back in the opposite
		// direction to how the new ones are applied; if deletion fails, nothing is saved and -1 is
		// returned.
		if (deleteEntries(invPutoDelete.getFdbId(), invPutoDelete, isDoubleEntry) == -1) {
			return -1;
		}
		return saveEntries(invPu, newPuEntries, isDoubleEntry);
	}

	/**
	 * 仓库是否已经被使用
	 * 
	 * @param flocationId
	 *            仓库id
	 * @return 仓库是否已经被使用
	 */
	public boolean isLocationUsed(Long flocationId) {
		try {
			try {
				// True as soon as one entry references the location; queryForFirst stops at the
				// first match.
				return getDao().queryBuilder().where().eq("flocationId", flocationId).queryForFirst() != null;
			} catch (SQLException e) {
				// SQL errors are wrapped in YSException and passed on through rethrowUnchecked, so
				// the method declares no checked exception.
				throw new YSException(e.getCause());
			}
		} catch (Throwable th) {
			throw rethrowUnchecked(th);
		}
	}

	// 不声明受检异常地重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original Throwable is thrown as it is; the
		// return type only lets callers write throw in front of the call.
		throw (T) thrown;
	}
}
