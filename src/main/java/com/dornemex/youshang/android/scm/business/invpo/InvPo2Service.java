/*
 * Stores purchase-order headers (InvPo2) through ORMLite and keeps their entry rows in step
 * through InvPoEntryService, whose saves and deletes also change inventory qty. Reads fill in the
 * supplier name from ContackBiz and the entry list by local id. Writes go header first, then
 * entries. Downloaded data flows from process to saveAllInTransaction, saveList and
 * saveWithBillId, which matches local rows by fbillId to choose insert or update; cleanUp then
 * stores the newest modifyRemoteTime/fbillId pair in preferences. findFirstByField and queryPage
 * skip rows whose state is 2 or 5, and the close methods set state 5.
 */
package com.dornemex.youshang.android.scm.business.invpo;

import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.DocumentNumberUtil;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.ContackType;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpo.InvPoEntry2;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class InvPo2Service extends OrmLiteDao<InvPo2> {

	private static final String TAG = InvPo2Service.class.getSimpleName();

	public InvPo2Service(OrmLiteSqliteOpenHelper openHelper) {
		super(openHelper);
	}

	/**
	 * Never returns null: when isEmpty2 reports the base list empty, a new empty list is returned.
	 * Otherwise each bill gets its supplier name, its entries loaded by local id, and tempId set
	 * from that id.
	 */
	@Override
	public List<InvPo2> listSyncable() throws YSException {
		List<InvPo2> list = super.listSyncable();
		if (isEmpty2(list)) {
			list = new ArrayList<InvPo2>();
		} else {
			ContackBiz contackBiz = (ContackBiz) BizFactory
					.getDao(BizFactory.BizType.CONTACK);
			InvPoEntryService entryService = new InvPoEntryService(
					getOpenHelper());
			int size = list.size();
			for (int i = 0; i < size; i++) {
				InvPo2 bill = list.get(i);
				// The supplier is looked up as a SUPPLIER-type contact by buId; if none is found,
				// buName is left as it was.
				Contack contack = contackBiz.findByIdAndType(
						ContackType.SUPPLIER.value, bill.getBuId());
				if (contack != null) {
					list.get(i).setBuName(contack.getName());
				}
				List<InvPoEntry2> entryList = entryService
						.findEntriesByBillId(bill.getId());
				list.get(i).setInvPuEntryList(entryList);
				// tempId is the local id as text, e.g. id 42 gives "42".
				list.get(i).setTempId(list.get(i).getId() + "");
			}
		}

		return list;
	}

	/**
	 * Returns the first row whose fieldName column equals value, ignoring state 2 and 5, with
	 * supplier name and entries filled in; null if no row matches. SQLException is rethrown as
	 * YSException carrying only its cause.
	 */
	public InvPo2 findFirstByField(String fieldName, String value)
			throws YSException {
		InvPo2 invPo2 = null;
		try {
			invPo2 = getDao().queryBuilder().where()
					.ne("state", 2).and()
					.ne("state", 5).and()
					.eq(fieldName, value).queryForFirst();
			if (invPo2 != null) {
				ContackBiz contackBiz = (ContackBiz) BizFactory
						.getDao(BizFactory.BizType.CONTACK);
				Contack contack = contackBiz.findByIdAndType(
						ContackType.SUPPLIER.value, invPo2.getBuId());
				if (contack != null) {
					invPo2.setBuName(contack.getName());
				}
				InvPoEntryService invPoEntryService = new InvPoEntryService(
						getOpenHelper());
				List<InvPoEntry2> entryList = invPoEntryService
						.findEntriesByBillId(invPo2.getId());
				invPo2.setInvPuEntryList(entryList);
			}
		} catch (SQLException e) {
			throw new YSException(e.getCause());
		}
		return invPo2;
	}

	/**
	 * Takes the row with the highest id dated within the day of date and adds one to the sequence
	 * parsed from its bill number, e.g. parsed 7 gives 8. With no row that day, or on
	 * SQLException, the sequence is 1. The order follows id, not bill number.
	 */
	public String nextBillNo(Date date) {
		try {
			QueryBuilder<InvPo2, Long> builder = getDao().queryBuilder();
			builder.orderByRaw("id desc");
			Where<InvPo2, Long> where = builder.where();
			where.between("fdate", DateUtils.startOfDay(date),
					DateUtils.endOfDay(date));
			InvPo2 invpo2 = builder.queryForFirst();
			if (invpo2 != null) {
				int seq = DocumentNumberUtil.parseSequence(invpo2.getBillNo()) + 1;
				return DocumentNumberUtil.generateCgddNumber(date, seq);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return DocumentNumberUtil.generateCgddNumber(date, 1);
	}

	/**
	 * The header is created before the entries because saveEntries copies invPo2.getId() into each
	 * entry's billId.
	 */
	public void save(InvPo2 invPo2) {
		create2(invPo2);
		new InvPoEntryService(getOpenHelper()).saveEntries(invPo2,
				invPo2.getInvPuEntryList());
	}

	/**
	 * storedPo must carry the stored entry list. replaceEntries reverses stock and deletes by
	 * that bill, then saves invPo2's entries.
	 */
	public void update(InvPo2 invPo2, InvPo2 storedPo) {
		update2(invPo2);
		new InvPoEntryService(getOpenHelper()).replaceEntries(storedPo,
				invPo2, invPo2.getInvPuEntryList());
	}

	/**
	 * Returns the row with the same id as invPo2, or null when there is none.
	 */
	public InvPo2 findSame(InvPo2 invPo2) {
		InvPo2 same = getDao().queryForSameId(invPo2);
		if (same == null) {
			return null;
		} else {
			return same;
		}
	}

	/**
	 * Upserts keyed on the server fbillId. A new bill takes tempId as its local id. An existing
	 * bill keeps the local id and has its stored entries loaded first. SQLException is rethrown as
	 * YSException.
	 */
	public void saveWithBillId(InvPo2 invPo2, long tempId) throws YSException {
		QueryBuilder<InvPo2, Long> queryBuilder = getDao().queryBuilder();
		InvPo2 local = null;
		try {
			queryBuilder.where().eq("fbillId", invPo2.getBillId());
			local = queryBuilder.queryForFirst();
			if (local == null) {
				invPo2.setId(tempId);
				save(invPo2);
			} else {
				InvPoEntryService invPoEntryService = new InvPoEntryService(
						getOpenHelper());
				List<InvPoEntry2> list = invPoEntryService
						.findEntriesByBillId(local.getId());
				// replaceEntries reverses stock from storedPo's entry list, so that list must be
				// loaded before update is called.
				local.setInvPuEntryList(list);
				// Reusing the local primary key makes update2 overwrite the existing row instead
				// of adding one.
				invPo2.setId(local.getId());
				update(invPo2, local);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * Builds raw SQLite SQL and returns one row per fbillNo. offset is a page index: offset 2 with
	 * pageSize 20 skips 40 rows. Returns null if the results cannot be read.
	 */
	public List<InvPo2> queryPage(SearchFilter filter, int offset, int pageSize) {
		StringBuffer sql = new StringBuffer();
		List<String> args = new ArrayList<String>();
		sql.append("SELECT ");
		sql.append("invpo2.id, ");
		sql.append("invpo2.fdbid, ");
		sql.append("invpo2.fbillId, ");
		sql.append("invpo2.fbillNo, ");
		sql.append("invpo2.fbillType, ");
		sql.append("invpo2.ftransType, ");
		sql.append("invpo2.fdate, ");
		sql.append("invpo2.fdisRate, ");
		sql.append("invpo2.fdisAmount, ");
		sql.append("invpo2.famount, ");
		sql.append("invpo2.frpAmount, ");
		sql.append("invpo2.ftotalAmount, ");
		sql.append("invpo2.ftotalQty, ");
		sql.append("contack.id AS contackId, ");
		sql.append("contack.name AS contackName, ");

		sql.append("invpo2.fdesc, ");
		sql.append("invpo2.fbuId, ");
		sql.append("invpo2.fcreateDate, ");
		sql.append("invpo2.fmodifyTime, ");
		sql.append("invpo2.fisCheck, ");
		sql.append("invpo2.fcheckName, ");
		sql.append("invpo2.fbillStatus, ");
		sql.append("invpo2.isClose, ");
		// A keyword adds inner joins to entries and Inventory so that item names and entry
		// descriptions can match. Bills with no entry, or with an entry whose item is missing,
		// drop out in this mode.
		boolean isSearchByGoods = false;
		if (filter != null && !TextUtils.isEmpty(filter.getKeyword())) {
			isSearchByGoods = true;
			sql.append("invpo2.fdeliveryDate, ");
			sql.append("invpoentry2.fbillId AS ");
			sql.append(" invpofbillId, ");
			sql.append("invpoentry2.finvId AS ");
			sql.append(" invpofinvId, ");
			sql.append("inventory.name ");
			sql.append(" , ");
			sql.append("invpoentry2.fdesc AS invpoDesc ");
			sql.append("FROM invpo2 ");
			sql.append("left outer join contack on contack.id = invpo2.fbuId ");
			sql.append("inner join invpoentry2 on invpoentry2.fbillId = invpo2.id ");
			sql.append("inner join Inventory on invpoentry2.finvId = Inventory.id ");
		} else {
			// Without a keyword only the header and its supplier are read, so each bill yields one
			// row.
			sql.append("invpo2.fdeliveryDate ");
			sql.append("FROM invpo2 ");
			sql.append("left outer join contack on contack.id = invpo2.fbuId ");
		}

		// For non-admin users each enabled data-right setting adds an inner join to the dataright
		// rows of one itemClassId. A bill is kept only if its supplier, entry location, user name
		// or entry item appears there.
		if (!YSApplication.isFdbAdmin()) {
			// the entry table must be joined only once
			boolean entryJoined = isSearchByGoods;
			if (DataRightSettings.getSupplierEnabled()) {
				sql.append("inner join (select localItemId from dataright where itemClassId = 4) b on b.localItemId = invpo2.fbuId ");
			}
			if (DataRightSettings.getLocationEnabled()) {
				if (!entryJoined) {
					sql.append("inner join invpoentry2 on invpoentry2.fbillId = invpo2.id ");
					entryJoined = true;
				}
				sql.append("inner join (select localItemId from dataright where itemClassId = 1) c on c.localItemId = invpoentry2.flocationId ");
			}
			if (DataRightSettings.getUserNameEnabled()) {
				sql.append("inner join (select name from dataright where itemClassId = 8) d on (d.name = invpo2.fuserName) ");
			}
			// This is the last join that can need the entry table, so entryJoined is not set after
			// it.
			if (DataRightSettings.getUserProductEnabled()) {
				if (!entryJoined) {
					sql.append("inner join invpoentry2 on invpoentry2.fbillId = invpo2.id ");
				}
				sql.append("inner join (select localItemId from dataright where itemClassId = 16) e on e.localItemId = invpoentry2.finvId ");
			}
		}
		// The state filter is always present, so every later condition can start with "and".
		sql.append("WHERE ");
		sql.append("invpo2.state != " + 2 + " and invpo2.state != "
				+ 5 + "");

		if (filter != null) {
			// The date range is used only when both bounds are non-zero. The formatted timestamps
			// are written into the SQL as datetime() literals.
			if (filter.getTimeIntervalS() != 0
					&& filter.getTimeIntervalE() != 0) {
				String sDate = DateUtils.formatTimestamp(filter.getTimeIntervalS());
				String eData = DateUtils.formatTimestamp(filter.getTimeIntervalE());

				sql.append(" and (InvPo2.fdate between datetime(\"");
				sql.append(sDate);
				sql.append("\") and ");
				sql.append("datetime");
				sql.append("(\"");
				sql.append(eData);
				sql.append("\"))");
			}
			// The contact id is concatenated directly, so it is compared as a number with fbuId.
			if (filter.getContackId() != null) {
				sql.append(" and InvPo2.fbuId=" + filter.getContackId());
			}
			if (filter.getBillState() != null) {
				// filter by check flag, bill status, transaction type and close flag
				if (filter.getBillState().equals("0")) {
					// "0" selects unchecked bills. "3", "4" and "5" select checked, not closed
					// bills of transType 150501 with fbillStatus 0, 1 and 2. "6" selects closed
					// bills and "7" transType 150502. Any other value adds no condition.
					sql.append(" and invpo2.fisCheck=0");
				} else {
					if (filter.getBillState().equals("3")) {
						sql.append(" and invpo2.fbillStatus=0");
						sql.append(" and invpo2.fisCheck=1");
						sql.append(" and invpo2.ftransType=150501");
						sql.append(" and invpo2.isClose=0");
					} else if (filter.getBillState().equals("4")) {
						sql.append(" and invpo2.fbillStatus=1");
						sql.append(" and invpo2.fisCheck=1");
						sql.append(" and invpo2.ftransType=150501");
						sql.append(" and invpo2.isClose=0");
					} else if (filter.getBillState().equals("5")) {
						sql.append(" and invpo2.fbillStatus=2");
						sql.append(" and invpo2.fisCheck=1");
						sql.append(" and invpo2.ftransType=150501");
						sql.append(" and invpo2.isClose=0");
					} else if (filter.getBillState().equals("6")) {
						sql.append(" and invpo2.isClose=1");
					} else if (filter.getBillState().equals("7")) {
						sql.append(" and invpo2.ftransType=150502");
					}
				}
			}
			if (!TextUtils.isEmpty(filter.getKeyword())) {
				// The keyword is wrapped in % for a substring LIKE and bound to all five
				// placeholders in order. The inventory.name and invpoDesc terms only resolve
				// because this branch runs under the same condition that added those joins.
				String keyword = "%" + filter.getKeyword() + "%";
				sql.append(" and ( InvPo2.fdesc like ?");
				sql.append(" or InvPo2.fbillNo like ?");
				sql.append(" or inventory.name like ?");
				sql.append(" or invpoDesc like ?");
				sql.append(" or contack.name like ? ) ");
				for (int i = 0; i < 5; i++) {
					args.add(keyword);
				}
			}
		}

		// Grouping by bill number collapses the several rows produced by the entry joins into one
		// per bill.
		sql.append(" group by invpo2.fbillNo");
		sql.append(" order by invpo2.fdate desc, invpo2.fcreateDate desc ");
		sql.append(" limit ").append(pageSize);
		// LIMIT and OFFSET are appended as literals, not bound arguments.
		sql.append(" offset ").append(offset * pageSize);

		Logger.log(TAG, "sql = " + sql.toString());
		GenericRawResults<InvPo2> pageResults = getDao().queryRaw(
				sql.toString(), new RawRowMapper<InvPo2>() {

					// The mapper reads columns by position, so its indexes must follow the SELECT
					// order above. Columns after fdeliveryDate (index 23) are not read.
					@Override
					public InvPo2 mapRow(String[] columnNames, String[] values) {
						return mapRecord(columnNames, values);
					}

					public InvPo2 mapRecord(String[] columnNames, String[] values) {
						InvPo2 invpo = new InvPo2();
						if (values[0] != null) {
							invpo.setId(Long.parseLong(values[0]));
						}
						if (values[1] != null) {
							// When the column is non-null, fdbId is set from
							// YSApplication.getServiceId(), not from the column value.
							invpo.setFdbId(YSApplication.getServiceId());
						}
						if (values[2] != null) {
							invpo.setBillId(Long.parseLong(values[2]));
						}
						if (values[3] != null) {
							invpo.setBillNo(values[3]);
						}
						if (values[4] != null) {
							invpo.setBillType(values[4]);
						}
						if (values[5] != null) {
							invpo.setTransType(Long.parseLong(values[5]));
						}
						if (values[6] != null) {
							invpo.setDate(DateUtils.parse(values[6]));
						}
						if (values[7] != null) {
							invpo.setDisRate(new BigDecimal(values[7]));
						}
						if (values[8] != null) {
							invpo.setDisAmount(new BigDecimal(values[8]));
						}
						if (values[9] != null) {
							invpo.setAmount(new BigDecimal(values[9]));
						}
						if (values[10] != null) {
							invpo.setRpAmount(new BigDecimal(values[10]));
						}
						if (values[11] != null) {
							invpo.setTotalAmount(new BigDecimal(values[11]));
						}
						if (values[12] != null) {
							invpo.setTotalQty(new BigDecimal(values[12]));
						}
						if (values[13] != null) {
							invpo.setBuId(Long.parseLong(values[13]));
						}
						if (values[14] != null) {
							invpo.setBuName(values[14]);
						}
						if (values[15] != null) {
							invpo.setDesc(values[15]);
						}
						if (values[16] != null) {
							// Index 16 (invpo2.fbuId) is applied after index 13 (contack.id), so
							// when it is non-null it wins.
							invpo.setBuId(Long.parseLong(values[16]));
						}
						if (values[17] != null) {
							invpo.setCreateDate(DateUtils.parse(values[17]));
						}
						if (values[18] != null) {
							invpo.setModifyTime(DateUtils.parse(values[18]));
						}
						if (values[19] != null) {
							invpo.setIsCheck(Integer.valueOf(values[19]));
						}
						if (values[20] != null) {
							invpo.setCheckName(values[20]);
						}
						if (values[20] != null) {
							invpo.setCheckName(values[20]);
						}
						if (values[21] != null) {
							invpo.setBillStatus(Integer.valueOf(values[21]));
						}
						if (values[22] != null) {
							invpo.setIsClose(Integer.valueOf(values[22]));
						}
						if (values[23] != null) {
							invpo.setDeliveryDate(DateUtils.parse(values[23]));
						}
						return invpo;
					}
				}, args.toArray(new String[args.size()]));
		List<InvPo2> listcopy = null;
		if (pageResults != null) {
			try {
				// getResults reads every row before close releases the cursor. On an exception the
				// method returns null.
				listcopy = pageResults.getResults();
				pageResults.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return listcopy;
	}

	/**
	 * Returns all listed bills as a single page: with offset 0 the OFFSET is 0 * MAX_VALUE = 0.
	 */
	@Override
	public List<InvPo2> listActive() {
		return queryPage(null, 0, Integer.MAX_VALUE);
	}

	/**
	 * A row with this id must exist, since the findById result is used without a null check.
	 */
	public InvPo2 findWithDetails(long invpo2id) {
		InvPo2 invPo2 = findById(invpo2id);

		ContackBiz contackBiz = (ContackBiz) BizFactory
				.getDao(BizFactory.BizType.CONTACK);
		Contack contack = contackBiz.findByIdAndType(
				ContackType.SUPPLIER.value, invPo2.getBuId());
		if (contack != null) {
			invPo2.setBuName(contack.getName());
		}
		InvPoEntryService invPoEntryService = new InvPoEntryService(
				getOpenHelper());
		List<InvPoEntry2> entryList = invPoEntryService
				.findEntriesByBillId(invPo2.getId());
		invPo2.setInvPuEntryList(entryList);

		return invPo2;
	}

	/**
	 * Sets failReason on the row whose id equals billId. Returns the number of rows changed, or -1
	 * on SQLException.
	 */
	public int updateFailReason(long invpo2Id, long billId, String failReason) {
		int change = -1;
		try {
			UpdateBuilder<InvPo2, Long> updateBuilder = getDao()
					.updateBuilder();
			updateBuilder.where().eq("id", billId);
			updateBuilder.updateColumnValue("failReason", failReason);
			change = updateBuilder.update();
		} catch (SQLException e) {
			change = -1;
			e.printStackTrace();
		}
		return change;
	}

	/**
	 * Applied after a bill is synced. It matches the row by id = billId and stores the server
	 * fbillId and fbillNo. It sets dataType 1, which getLastModifyInfo filters on, and clears
	 * failReason. Returns rows changed or -1.
	 */
	public int updateAfterSync(long invpo2Id, long billId, long fbillId,
			String fbillNo, Date modifyRemoteTime, int state,
			String frealName, Date fcreateDate) {
		int change = -1;
		try {
			UpdateBuilder<InvPo2, Long> updateBuilder = getDao()
					.updateBuilder();
			updateBuilder.where().eq("id", billId);
			updateBuilder.updateColumnValue("fbillId", fbillId);
			updateBuilder.updateColumnValue("fbillNo", fbillNo);
			updateBuilder.updateColumnValue("dataType", 1);
			updateBuilder.updateColumnValue("modifyRemoteTime",
					modifyRemoteTime);
			updateBuilder.updateColumnValue("failReason", "");
			
			//更新时间和创建人
			if(frealName != null && fcreateDate != null){
				updateBuilder.updateColumnValue("frealName", frealName);
				updateBuilder.updateColumnValue("fcreateDate", fcreateDate);
			}
			
			// State 2 becomes 5; any other state becomes 0.
			if (state == 2) {
				updateBuilder.updateColumnValue("state", 5);
			} else {
				updateBuilder.updateColumnValue("state", 0);
			}

			// When the business config does not require bill checking, synced bills are marked
			// checked.
			if (!BusinessConfig.getInstance().isBillRequiredCheck()) {
				updateBuilder.updateColumnValue("fisCheck", 1);
			}

			change = updateBuilder.update();
		} catch (SQLException e) {
			change = -1;
			e.printStackTrace();
		}
		return change;
	}

	/**
	 * Reads the newest dataType=1 row, ordered by modifyRemoteTime and then fbillId. Returns [time
	 * in millis as text, fbillId]. With no such row it returns ["0", null]. businessUnitId is not
	 * read.
	 */
	public String[] getLastModifyInfo(long businessUnitId) throws ParseException {
		GenericRawResults<String[]> result = getDao()
				.queryRaw(
						"select modifyRemoteTime,fbillId from InvPo2 where  dataType=1 order by modifyRemoteTime desc,fbillId desc limit 1");
		String[] tmp = null;
		// get the results
		String[] lastModifyInfo = new String[2];
		Iterator<String[]> iterator = result.iterator();
		try {
			if (iterator.hasNext()) {
				tmp = iterator.next();
				// A row with no modifyRemoteTime yields "0", so cleanUp's Long.valueOf still
				// parses.
				if (tmp[0] == null) {
					lastModifyInfo[0] = "0";
				} else {
					lastModifyInfo[0] = TimeUtil.toMillisString(tmp[0]);
				}
				lastModifyInfo[1] = tmp[1];
			} else {
				lastModifyInfo[0] = "0";
				lastModifyInfo[1] = null;
			}
		} finally {
			try {
				result.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return lastModifyInfo;
	}

	/**
	 * Runs all saves in one transaction, so any exception from the body rolls the whole batch
	 * back. Failures are printed, not rethrown. A null, cleared or empty reference is skipped.
	 */
	public void saveAllInTransaction(
			final SoftReference<? extends List<? extends BaseModel>> reference) {
		if (reference != null && reference.get() != null
				&& !reference.get().isEmpty()) {
			try {
				TransactionManager.callInTransaction(
						getDao().getConnectionSource(),
						new Callable<Void>() {

							@Override
							public Void call() throws YSException {
								saveList(reference);
								return null;
							}
						});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every element must be an InvPo2, because of the cast.
	 */
	private boolean saveList(
			SoftReference<? extends List<? extends BaseModel>> reference)
			throws YSException {
		if (reference == null || reference.get() == null) {
			return true;
		}

		// tempIds start at the current millis and rise by one per bill, e.g. 1000, 1001, 1002.
		// Bills in one batch therefore never share a new local id.
		long tempId = System.currentTimeMillis();
		for (BaseModel model : reference.get()) {
			InvPo2 invPo2 = (InvPo2) model;
			saveWithBillId(invPo2, tempId);
			tempId++;
		}
		return true;
	}

	/**
	 * Sets state 5 on rows with this server fbillId, which hides them from findFirstByField and
	 * queryPage.
	 */
	public void closeByFid(DeleteRecord deleteRecord) {
		UpdateBuilder<InvPo2, Long> updateBuilder = getDao().updateBuilder();
		updateBuilder.reset();
		try {
			updateBuilder.where().eq("fbillId", deleteRecord.getFid());
			updateBuilder.updateColumnValue("state", 5);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets state 5 on every bill of this supplier.
	 */
	public void closeByBuId(Long buId) {
		UpdateBuilder<InvPo2, Long> updateBuilder = getDao().updateBuilder();
		updateBuilder.reset();
		try {
			updateBuilder.where().eq("fbuId", buId);
			updateBuilder.updateColumnValue("state", 5);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True if any row has fisCheck 0, whatever its state. SQLException is logged and yields false.
	 */
	public boolean hasUnchecked() {
		try {
			InvPo2 invPo2 = getDao().queryBuilder().where().eq("fisCheck", 0)
					.queryForFirst();
			if (invPo2 != null) {
				return true;
			}
		} catch (SQLException e) {
			Logger.log(TAG, e.toString());
		}
		return false;
	}

	/**
	 * With parsed bills, saves them in one transaction, refreshes the sync keys and counts the
	 * parsed list. With none, it refreshes the keys and defers to the base process.
	 */
	@Override
	public int process(RemoteResponse remote) {
		int recordCount = 0;
		// save
		SoftReference<List<InvPo2>> s = PurchaseOrderConverter.parseInvPos(remote
				.getDataArray());
		// The keys are refreshed after saving so they reflect the rows just written.
		if (s != null && s.get().size() != 0) {
			this.saveAllInTransaction(s);
			cleanUp();
			recordCount = s.get().size();
		} else {
			cleanUp();
			recordCount = super.process(remote);
		}
		return recordCount;
	}

	/**
	 * Stores the newest modify time and fbillId (0 when absent) under INVPO2, which getKeys reads
	 * back. A ParseException leaves the stored keys unchanged.
	 */
	@Override
	public void cleanUp() {
		try {
			String[] lastModifyInfo = getLastModifyInfo(0);
			PreferencesUtil.updateLastmodifyRemoteTimeDL(
					BizFactory.BizType.INVPO2,
					Long.valueOf(lastModifyInfo[0]),
					lastModifyInfo[1] != null ? Long
							.valueOf(lastModifyInfo[1]) : 0l);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String[] getKeys() {
		return PreferencesUtil
				.getLastModifyRemoteTimes(BizFactory.BizType.INVPO2);
	}
}
