/*
 * Reads and writes sales bill entries through an ORM runtime-exception DAO. Single-field lookups
 * refresh each entry's unit; the grouped loader runs one raw join over entries of bills that pass
 * a dataType and state filter and builds a map from bill id to its entries while rows are mapped.
 * Replacing entries deletes a bill's rows and inserts the new list with ids drawn from a
 * class-wide counter, and a store check tells whether any entry references a store. Checked SQL
 * errors are rethrown unchecked where the methods declare none.
 */
package com.dornemex.youshang.android.scm.business.invso;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvEntrySoDao extends BaseDao {

	private final String TAG = InvEntrySoDao.class.getSimpleName();
	/**
	 * Fetched once when the DAO is built, so every method of this instance shares it.
	 */
	private RuntimeExceptionDao<InvEntrySo, Long> dao = getDbHelper().getRuntimeExceptionDao(InvEntrySo.class);

	/**
	 * Shared by all instances and guarded by the class lock; holds the last id handed out so ids
	 * keep rising even when two calls fall in the same millisecond.
	 */
	private static long lastEntryId = 0L;

	@Override
	public int updateModel(BaseModel model) {
		return updateEntry((InvEntrySo) model);
	}

	public InvEntrySoDao(DatabaseHelper dbHelper) {
		super(dbHelper);
	}

	@Override
	public RuntimeExceptionDao<InvEntrySo, Long> getDao() {
		return this.dao;
	}

	/**
	 * 保存值
	 */
	public int createEntry(InvEntrySo invEntrySo) {
		return dao.create(invEntrySo);
	}

	/**
	 * 更新数据
	 */
	public int updateEntry(InvEntrySo invEntrySo) {
		return dao.update(invEntrySo);
	}

	/**
	 * 通过某个字段查询分录信息
	 * 
	 * @param columnName
	 *            字段名称
	 * @param objVal
	 *            值
	 * @return 值
	 */
	@Override
	public List<InvEntrySo> listByField(String columnName, Object objVal) {
		List<InvEntrySo> invEntrySos = null;
		try {
			// Each entry's unit is refreshed from the unit table, so the returned entries carry
			// the unit's stored fields and not only its id.
			invEntrySos = dao.queryBuilder().where().eq(columnName, objVal).query();
			if (null != invEntrySos) {
				RuntimeExceptionDao<Unit, Long> unitDao = getDbHelper().getUnitDao();
				for (InvEntrySo entry : invEntrySos) {
					unitDao.refresh(entry.getUnit());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null when the query throws.
		return invEntrySos;
	}

	/**
	 * 读取销售单分录,返回销售单id和分录信息对应列表
	 */
	public synchronized Map<String, List<InvEntrySo>> loadEntriesGroupedByInvSo() throws SQLException {
		// Filled from inside the row mapper; the mapped list itself is discarded and only this
		// map, keyed by bill id as a string, is returned.
		final Map<String, List<InvEntrySo>> invEntryListMap = new HashMap<String, List<InvEntrySo>>();
		final UnitDataManager unitManager = new UnitDataManager(getDbHelper());
			// Kept rows are entries of bills with dataType 0 not in state 2, and of bills with
			// dataType 1 in neither state 0 nor state 5. The mapper below depends on rows of one
			// bill arriving next to each other.
			GenericRawResults<InvEntrySo> rawResults = dao.queryRaw("select  a.id,a.fdbId,a.storeId,a.invSoId,a.invtryId,a.qty,a.price,a.amount,a.transType,a.disAmount,a.unitId, a.skuId, a.disRate, a.salePrice, a.desc, a.taxRate, a.tax, a.taxPrice, a.taxAmount  from inventryso a  inner join invso  on invso.id = a.invSoId  where ((invso.dataType=0 and invso.state != 2) or (invso.dataType=1 and invso.state !=0 and invso.state !=5))  group by a.invSoId,a.id", new RawRowMapper<InvEntrySo>() {

				private List<InvEntrySo> invEntrySoList = null;
				// Bill id of the previous row; null before the first row, so the first row always
				// opens a new list.
				private Long lastId = null;

				@Override
				public InvEntrySo mapRow(String[] columnNames, String[] resultColumns) {
					return mapRowToEntry(columnNames, resultColumns);
				}

				public InvEntrySo mapRowToEntry(String[] columnNames, String[] resultColumns) {
					InvEntrySo so = new InvEntrySo();
					// fdbId is taken from the current service id rather than from the query's
					// fdbId column.
					so.setFdbId(YSApplication.getServiceId());
					so.setStoreId(Long.valueOf(resultColumns[2]));
					so.setInvSoId(Long.valueOf(resultColumns[3]));
					so.setInvtryId(Long.valueOf(resultColumns[4]));
					// An empty qty column reads as zero.
					so.setQty(TextUtils.isEmpty(resultColumns[5]) ? BigDecimal.ZERO : new BigDecimal(String.valueOf(resultColumns[5])));
					so.setPrice(new BigDecimal(String.valueOf(resultColumns[6])));
					so.setAmount(new BigDecimal(String.valueOf(resultColumns[7])));
					so.setTransType(Long.valueOf(resultColumns[8]));
					final String disAmt = StringUtil.nullToEmpty(resultColumns[9]);
					// A null or empty discount amount reads as 0.
					so.setDisAmount(new BigDecimal(TextUtils.isEmpty(disAmt) ? "0" : String.valueOf(resultColumns[9])));

					// The unit is looked up only when unitId is set; a bad number or a failed
					// lookup leaves the unit null.
					if (!TextUtils.isEmpty(resultColumns[10])) {
						Unit unit = null;
						try {
							unit = unitManager.findDetailById(Long.valueOf(Long.parseLong(resultColumns[10])));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (YSException e) {
							e.printStackTrace();
						}
						so.setUnit(unit);
					}
					// A missing sku id reads as 0.
					so.setSkuId(TextUtils.isEmpty(resultColumns[11]) ? 0L : Long.valueOf(resultColumns[11]));
					// 结果按销售单分组，连续的行归入同一列表
					if (so.getInvSoId().equals(lastId)) {
						invEntrySoList.add(so);
					} else {
						lastId = so.getInvSoId();
						invEntrySoList = new ArrayList<InvEntrySo>();
						invEntrySoList.add(so);
						invEntryListMap.put(String.valueOf(lastId), invEntrySoList);
					}

					so.setDisRate(DecimalUtils.parseDecimal(resultColumns[12]));
					so.setSalePrice(DecimalUtils.parseDecimal(resultColumns[13]));
					so.setDesc(resultColumns[14]);
					so.setTaxRate(DecimalUtils.parseDecimal(resultColumns[15]));
					so.setTax(DecimalUtils.parseDecimal(resultColumns[16]));
					so.setTaxPrice(DecimalUtils.parseDecimal(resultColumns[17]));
					so.setTaxAmount(DecimalUtils.parseDecimal(resultColumns[18]));
					return so;
				}
			});
			if (rawResults != null) {
				// getResults drives the mapper over every row, which is what fills
				// invEntryListMap.
				rawResults.getResults();
				rawResults.close();
			}
		return invEntryListMap;
	}

	/**
	 * 替换所有的销售单分录
	 * 
	 * @param invEntries
	 *            分录列表
	 * @return 是否替换成功
	 */
	public boolean replaceAllEntries(List<InvEntrySo> invEntries) {
		// Deletes every entry of the bill named by the first element's invSoId, then inserts the
		// given list, so all entries must share that invSoId. A null or empty list names no bill,
		// so it changes nothing and returns false.
		try {
			boolean bool = false;
			if (null != invEntries && !invEntries.isEmpty()) {
				DeleteBuilder<InvEntrySo, Long> deleteBuilder = dao.deleteBuilder();
				try {
					deleteBuilder.where().eq("invSoId", invEntries.get(0).getInvSoId());
					deleteBuilder.delete();
				} catch (SQLException e) {
					e.printStackTrace();
					// A failed delete stops the method before any insert, and the exception leaves
					// unchecked.
					throw new YSException(e.getMessage(), e.getCause());
				}

				// Ids start at the current time in milliseconds, or just past the last id handed
				// out, plus the position in the list, so one call assigns t, t+1, t+2 and so on.
				long entryId;
				synchronized (InvEntrySoDao.class) {
					// For example, at time 1000 with lastEntryId 1000 and 3 entries, the first id
					// is 1001 and lastEntryId becomes 1003, so the next call starts at 1004 or
					// later.
					entryId = Math.max(System.currentTimeMillis(), lastEntryId + 1);
					lastEntryId = entryId + invEntries.size() - 1;
				}
				for (InvEntrySo entry : invEntries) {
					deleteBuilder.reset();
					entry.setId(entryId);
					dao.create(entry);
					entryId++;
				}
				// Set only after every entry in the list was created.
				bool = true;
			}
			return bool;
		} catch (Throwable th) {
			throw rethrowUnchecked(th);
		}
	}

	/**
	 * 仓库是否已经被使用
	 * 
	 * @param storeId
	 *            仓库id
	 * @return 仓库是否已经被使用
	 */
	public boolean isStoreUsed(Long storeId) {
		try {
			try {
				// True as soon as one entry references the store; errors are wrapped in
				// YSException and passed on unchecked.
				return dao.queryBuilder().where().eq("storeId", storeId).queryForFirst() != null;
			} catch (SQLException e) {
				throw new YSException(e.getCause());
			}
		} catch (Throwable th) {
			throw rethrowUnchecked(th);
		}
	}

	// 不声明受检异常地重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast is erased at run time, so the given Throwable is thrown unchanged; the return
		// type only lets callers write throw in front of the call.
		throw (T) thrown;
	}
}
