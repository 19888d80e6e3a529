/*
 * Keeps receipts in the local database through ORMLite, together with their settlement entries
 * (SettleEntryDao) and verification entries (VerificaEntryService), which are linked to a receipt
 * by its local id as bill id. Server data enters through process, which parses a response, writes
 * every receipt and its entries in one transaction, then stores the newest remote modify time and
 * fid in preferences as the key for the next download. Upload runs the other way: listUnsynced
 * gathers rows to send, and updateSuccessResults and updateFailureResults write the server's
 * answers back onto rows found by their temporary local id. Invalidation sets state to 5 instead
 * of deleting rows.
 */
package com.dornemex.youshang.android.scm.business.receipt;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.settacct.SettleEntryDao;
import com.dornemex.youshang.android.scm.business.verifica.VerificaEntryService;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.receipt.Receipt;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.verifica.VerificaEntry;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 收款单业务处理类
 */
public class ReceiptBusiness extends BaseDao {

	private static final String TAG = ReceiptBusiness.class.getSimpleName();
	private RuntimeExceptionDao<Receipt, Long> receiptDao;

	/**
	 * These helpers are kept for listReceipts, which loads entries and a contact for every row;
	 * the other methods build fresh helpers over the same database helper on each call.
	 */
	private SettleEntryDao settleEntryBusiness;
	private VerificaEntryService verificaBusiness;
	private ContackBiz contackBusiness;

	public ReceiptBusiness(DatabaseHelper dbHelper) {
		super(dbHelper);
		this.receiptDao = dbHelper.getReceiptDao();
		this.settleEntryBusiness = new SettleEntryDao(getDbHelper());
		this.verificaBusiness = new VerificaEntryService(getDbHelper());
		this.contackBusiness = new ContackBiz(getDbHelper());
	}

	@Override
	public RuntimeExceptionDao<Receipt, Long> getDao() {
		return receiptDao;
	}

	/**
	 * Writes the receipt first, then replaces its entries; returns false only for a null receipt.
	 */
	public boolean save(final Receipt e) {
		if (e == null) {
			return false;
		}
		SettleEntryDao settleEntryBiz = new SettleEntryDao(getDbHelper());
		VerificaEntryService verificaBiz = new VerificaEntryService(
				getDbHelper());

		receiptDao.createOrUpdate(e);
		List<SettleEntry> settleEntrys = e.getSettaccts();
		List<VerificaEntry> verificas = e.getVerificas();

		// Old entries are deleted before the given lists are written, so saving the same receipt
		// twice replaces its entries rather than duplicating them; the entries are written with
		// whatever bill id they already carry.
		if (e.getId() != null) {
			settleEntryBiz.deleteByBillId(e.getId());
		}
		settleEntryBiz.createAll(settleEntrys);
		if (e.getId() != null) {
			verificaBiz.deleteByBillId(e.getId());
		}
		verificaBiz.saveEntries(verificas);
		return true;
	}

	/**
	 * Does nothing for a null reference, a cleared reference or an empty list; otherwise all
	 * receipts are written by saveAllInternal inside one transaction.
	 */
	public void saveAll(final SoftReference<? extends List<? extends BaseModel>> entitiesR) {
		if (entitiesR != null && entitiesR.get() != null
				&& !entitiesR.get().isEmpty()) {
			Callable<Void> callback = new Callable<Void>() {

				@Override
				public Void call() throws YSException {
					ReceiptBusiness.this.saveAllInternal(entitiesR);
					return null;
				}
			};

			try {
				// An SQLException from the transaction is printed here and not passed on, so the
				// method returns normally either way.
				TransactionManager.callInTransaction(getDao()
						.getConnectionSource(), callback);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean saveAllInternal(
			SoftReference<? extends List<? extends BaseModel>> entitiesR) throws YSException {

		boolean ret = true;

		if (entitiesR == null || entitiesR.get() == null) {
			return false;
		}

		SettleEntryDao settleEntryBiz = new SettleEntryDao(getDbHelper());
		VerificaEntryService verificaBiz = new VerificaEntryService(
				getDbHelper());

		// 本地不存在的记录使用递增的临时 id
		long tmpId = System.currentTimeMillis();
		// Every element is cast to Receipt below. getIdByFid looks up the local id for the server
		// fid; when it gives null, the record takes tmpId, and the increment keeps new ids
		// distinct within one batch, e.g. with tmpId T the first new record gets T and the second
		// T+1.
		for (BaseModel m : entitiesR.get()) {
			Long id = getIdByFid(m.getFid());
			m.setId(id);
			if (m.getId() == null) {
				m.setId(tmpId);
				tmpId++;
			}
			receiptDao.createOrUpdate((Receipt) m);
			List<SettleEntry> settleEntrys = ((Receipt) m).getSettaccts();
			// Entries from the server are pointed at the resolved local id before they are stored,
			// so they link to the row just written.
			for(SettleEntry settle : settleEntrys) {
				settle.setBillId(m.getId());
			}
			List<VerificaEntry> verificas = ((Receipt) m).getVerificas();
            for(VerificaEntry verifica : verificas) {
                verifica.setBillId(m.getId());
            }
			// Deleting before creating makes a repeated download replace the entries instead of
			// adding copies.
			settleEntryBiz.deleteByBillId(m.getId());
			settleEntryBiz.createAll(settleEntrys);
			verificaBiz.deleteByBillId(m.getId());
			verificaBiz.saveEntries(verificas);
		}

		return ret;
	}

	@Override
	public int updateModel(BaseModel m) {
		return update((Receipt) m);
	}

	public int update(Receipt item) {
		return receiptDao.update(item);
	}

	/**
	 * Marks uploaded rows as synced: the row whose id equals the result's temp id gets the server
	 * id as fid, dataType 1, the server bill number and remote modify time, and an empty
	 * failReason. A null list is ignored.
	 */
	public void updateSuccessResults(List<SuccessResult> sc) throws SQLException {
		if (sc == null)
			return;
		UpdateBuilder<Receipt, Long> ub = receiptDao.updateBuilder();
		for (SuccessResult re : sc) {
			// The builder is reused across results, so reset clears the previous where clause and
			// column values; without it each update would carry the earlier ones.
			ub.reset();
			ub.where().eq("id", re.getTempId());
			ub.updateColumnValue("fid", re.getOnlineId());
			ub.updateColumnValue("dataType", 1);
			ub.updateColumnValue("modifyRemoteTime", re.getModifyTime());
			ub.updateColumnValue("failReason", "");
			// A server state of 2 is stored locally as 5; any other server state is stored as 0.
			ub.updateColumnValue("state", re.getState() == 2 ? 5 : 0);
			ub.updateColumnValue("billNo", re.getBillNo());
            // realName and createDate are updated together, and only when the result has both the
            // user name and the create time.
            if (re.getUserName() != null && (re.getCreateTime() != null)) {
                ub.updateColumnValue("realName", re.getUserName());
                ub.updateColumnValue("createDate", re.getCreateTime());
            }

            // When the business config does not require bill checking, synced receipts are marked
            // checked at once.
            if (!BusinessConfig.getInstance()
					.isBillRequiredCheck()) {
				ub.updateColumnValue("isCheck", 1);
			}
			ub.update();
		}
	}

	/**
	 * Only failReason is written, so dataType and state stay as they were and a row with dataType
	 * 0 is listed again by listUnsynced unless its state is 2.
	 */
	public void updateFailureResults(List<FailureResult> fc) throws SQLException {
		if (fc == null)
			return;
		UpdateBuilder<Receipt, Long> ub = receiptDao.updateBuilder();
		for (FailureResult re : fc) {
			ub.reset();
			ub.where().eq("id", re.getTempId());
			ub.updateColumnValue("failReason", re.getReason());
			ub.update();
		}
	}

	/**
	 * Builds the prefix "SKD" plus the year and a two-digit month and day, e.g. month 3 and day 7
	 * give "0307" after the year. It returns the bill number of the newest (by createDate) receipt
	 * whose number starts with that prefix and ends in "-L", skipping state 2; if none exists, or
	 * the query fails, it returns the prefix plus "000-L".
	 */
	public String generateBillNo(int year, int month, int day) {
		String prefix = "SKD";
		String tmp = prefix + year
				+ (month < 10 ? ("0" + month) : month)
				+ (day < 10 ? ("0" + day) : day);
		Receipt e = null;
		try {
			e = receiptDao.queryBuilder().orderBy("createDate", false).where()
					.ne("state", 2).and().like("billNo", tmp + "%-L")
					.queryForFirst();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		if (e == null) {
			return tmp + "000-L";
		} else {
			return e.getBillNo();
		}
	}

	/**
	 * Finds the first receipt with this bill number whose state is neither 2 nor 5, refreshes its
	 * contact and loads its settlement and verification entries; returns null when none matches.
	 * An SQLException is rethrown as YSException built from its cause.
	 */
	public Receipt getByBillNo(String billNo) throws YSException {
		Receipt receipt = null;
		try {
			receipt = receiptDao.queryBuilder().where().ne("state", 2).and()
					.ne("state", 5).and().eq("billNo", billNo).queryForFirst();
		} catch (SQLException e) {
			throw new YSException(e.getCause());
		}
		if (null == receipt) {
			return null;
		}
		getDbHelper().getContackDao().refresh(receipt.getContack());
		SettleEntryDao settleEntryBiz = new SettleEntryDao(getDbHelper());
		receipt.setSettaccts(settleEntryBiz.findByBillId(receipt.getId()));
		VerificaEntryService verificaBiz = new VerificaEntryService(
				getDbHelper());
		receipt.setVerificas(verificaBiz.getByBillId(receipt.getId()));
		return receipt;

	}

	/**
	 * Selects rows to upload: those with dataType 0 unless state is 2, and those with dataType 1
	 * whose state is neither 0 nor 5. Each result gets its contact refreshed and its entries
	 * loaded, so the receipts are complete for upload.
	 */
	public List<Receipt> listUnsynced() throws YSException {
		List<Receipt> receipts = null;
		Where<Receipt, Long> where = receiptDao.queryBuilder().where();
		try {
			where.or(where.eq("dataType", 0).and()
					.ne("state", 2), where.eq("dataType", 1)
					.and().ne("state", 0).and().ne("state", 5));
			receipts = where.query();
		} catch (SQLException e) {
			Logger.error(TAG, e.getMessage());
			throw new YSException(e.getMessage(), e.getCause());
		}
		SettleEntryDao settleEntrys = new SettleEntryDao(getDbHelper());
		VerificaEntryService verificas = new VerificaEntryService(getDbHelper());
		for (Receipt rec : receipts) {
			getDbHelper().getContackDao().refresh(rec.getContack());
			rec.setSettaccts(settleEntrys.findByBillId(rec.getId()));
			rec.setVerificas(verificas.getByBillId(rec.getId()));
		}
		return receipts;
	}

    @Override
    public String[] getLatestSyncInfo() {
        // Reads only the first row: the largest modifyRemoteTime among synced rows (dataType 1),
        // ties broken by the largest fid. A null time becomes "0"; the fid is kept as returned.
        GenericRawResults<String[]> rawResult = receiptDao.queryRaw("select modifyRemoteTime,fid from receipt where  dataType=1 order by modifyRemoteTime desc,fid desc limit 1");
        String[] returnString = new String[2];
        for(String[] str : rawResult) {
            if(str[0] == null){
                returnString[0] = "0";
            } else {
                returnString[0] = str[0];
            }
            returnString[1] = str[1];
            break;
        }
        try {
            rawResult.close();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
        // With no synced rows the loop never runs, so the result is {"0", null}.
        if (returnString[0] == null) {
            returnString[0] = "0";
        }
        return returnString;
    }

    @Override
    public int process(RemoteResponse response) {
        int count;
        SoftReference<List<Receipt>> entities = ReceiptConverter.parseReceipts(response.getDataAsObject());
        if(entities == null || entities.get().size() == 0) {
            cleanUp();
            count = super.process(response);
        } else {
            // saveAll runs before cleanUp so the stored sync key reflects the rows just written.
            saveAll(entities);
            cleanUp();
            count = entities.get().size();
        }
        return count;
    }

    @Override
    public void cleanUp() {
        // Parses both parts as longs for the preferences, e.g. {"0", null} is stored as time 0 and
        // id 0.
        String[] info = getLastSyncInfo();
        PreferencesUtil.updateLastmodifyRemoteTimeDL(BizFactory.BizType.RECEIPT, Long.valueOf(info[0]), info[1] != null ? Long.valueOf(info[1]) : 0);
    }

    @Override
    public int processObject(Object data) {
        return process((RemoteResponse) data);
    }

    public String[] getLastSyncInfo() {
        return getLatestSyncInfo();
    }

    @Override
    public String[] getKeys() {
        return PreferencesUtil.getLastModifyRemoteTimes(BizFactory.BizType.RECEIPT);
    }

    /**
     * Loads a receipt by local id and fills its settlement and verification entries; unlike
     * getByBillNo it does not refresh the contact.
     */
    public Receipt getById(long id) {
		Receipt receipt = receiptDao.queryForId(id);
		SettleEntryDao settleEntryBiz = new SettleEntryDao(getDbHelper());
		VerificaEntryService verificaBiz = new VerificaEntryService(
				getDbHelper());
		receipt.setSettaccts(settleEntryBiz.findByBillId(receipt.getId()));
		receipt.setVerificas(verificaBiz.getByBillId(receipt.getId()));
		return receipt;
	}

	/**
	 * Deletes the receipt's settlement entries, then sets its state to 5; verification entries are
	 * left in place. Returns the number of rows updated, or 0 when either step throws.
	 */
	public int invalidate(Receipt e) {
		int ret = 0;
		UpdateBuilder<Receipt, Long> ub = receiptDao.updateBuilder();
		try {
			new SettleEntryDao(getDbHelper())
					.deleteByBillId(e.getId());
			ub.where().idEq(e.getId());
			ub.updateColumnValue("state", 5);
			ret = ub.update();
		} catch (SQLException e1) {
			Logger.errorWithCause(TAG, e1.getMessage(), e1.getCause());
		} catch (YSException e1) {
			Logger.errorWithCause(TAG, e1.getMessage(), e1.getCause());
			e1.printStackTrace();
		}
		return ret;
	}

	/**
	 * Sets state 5 on every row whose fid matches the delete record; errors are printed only.
	 */
	public void invalidateByFid(DeleteRecord deleteRecord) {
		UpdateBuilder<Receipt, Long> ub = receiptDao.updateBuilder();
		try {
			ub.reset();
			ub.where().eq("fid", deleteRecord.getFid());
			ub.updateColumnValue("state", 5);
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets state 5 on every receipt of the given contact (buId).
	 */
	public void invalidateByBuId(Long buId) {
		UpdateBuilder<Receipt, Long> ub = receiptDao.updateBuilder();
		try {
			ub.reset();
			ub.where().eq("buId", buId);
			ub.updateColumnValue("state", 5);
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when any row has isCheck 0; a query error is logged and yields false.
	 */
	public boolean hasUncheckedReceipt() {
		try {
			if (getDao().queryBuilder().where().eq("isCheck", 0).queryForFirst() != null) {
				return true;
			}
		} catch (SQLException e) {
			Logger.debug(TAG, e.toString());
		}
		return false;
	}

	/**
	 * Fetches every visible receipt as one page: page 0 with Integer.MAX_VALUE as count, so the
	 * offset is 0. Returns null only if listReceipts throws YSException.
	 */
	public List<Receipt> listAll() {
		List<Receipt> ret = null;
		try {
			ret = listReceipts(null, 0, Integer.MAX_VALUE);
		} catch (YSException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Builds raw SQL for one page of receipts whose state is neither 2 nor 5, applying data-right
	 * joins for non-admin users and the optional filter. The column order in the select must match
	 * the r[] indexes read below.
	 */
	public List<Receipt> listReceipts(SearchFilter filter, int page, int count) {
		StringBuffer sql = new StringBuffer();
		sql.append("select a.id, a.fid, a.billType, a.billDate, a.billNo, a.buId, a.cur, "
						+ "a.curRate, a.amount, a.adjustRate, a.payMethod, a.userName, a.desc, "
						+ "a.payStatus, a.orderNo, a.deAmount, a.hxAmount, a.bhxAmount, a.settleMan, "
						+ "a.transType, a.voucherId, a.isCheck, a.checkName, a.realName, a.modifyTime, "
						+ "a.modifyRemoteTime, a.createDate, a.dataType, a.state, a.failReason, "
						+ "a.payeeId, a.payeeName from receipt a ");

		// The contact table is joined only when a keyword is given, because only the keyword
		// condition uses contack.name.
		if (filter != null && !TextUtils.isEmpty(filter.getKeyword())) {
			sql.append(" LEFT JOIN contack ON a.buId = contack.id  ");
		}

		// For non-admin users each enabled right adds an inner join that drops receipts outside
		// the allowed set: itemClassId 2 limits buId, 8 limits userName, and 32 limits settlement
		// accounts.
		if(!YSApplication.isAdmin()) {
			if (DataRightSettings.getCustomerEnabled()) {
				sql.append("inner join (select localItemId from dataright where itemClassId = 2) b on b.localItemId = a.buId ");
			}

			if (DataRightSettings.getUserNameEnabled()) {
				sql.append("inner join (select name from dataright where itemClassId = 8) c on (c.name = a"
						+ ".userName) ");
			}
			if (DataRightSettings.getUserAccountEnabled()) {
				// The outer join keeps receipts with no settlement entry; the "acctId is null"
				// clause lets such receipts pass the account right.
				sql.append("left outer join SettleEntry on SettleEntry.billId = a.id ");
				sql.append("inner join (select localItemId from dataright where itemClassId = 32) f on (f"
						+ ".localItemId = SettleEntry.acctId or SettleEntry.acctId is null) ");
			}
		}

		// Rows with state 2 or 5 are always excluded, whatever the filter.
		sql.append("where a.state != ").append(2)
				.append(" and a.state != ").append(5);

		if (filter != null) {
			if (filter.getTimeIntervalE() != 0
					&& filter.getTimeIntervalE() != 0) {
				sql.append(" and a.billDate between ").append(filter.getTimeIntervalS())
						.append(" and ").append(filter.getTimeIntervalE());
			}
			if (filter.getContackId() != null) {
				sql.append(" and a.buId = ").append(filter.getContackId());
			}

			if (filter.getBillState() != null) {
				sql.append(" and a.isCheck = ").append(filter.getBillState());
			}

			if (filter.getEmpId() != null) {
				sql.append(" and a.payeeId = ").append(filter.getEmpId());
			}

			if (!TextUtils.isEmpty(filter.getKeyword())) {
				// 转义单引号，防止关键字破坏 SQL
				String keyword = filter.getKeyword().replace("'", "''");
				sql.append(" and ( a.billNo like '%").append(keyword).append("%'");
				sql.append(" or a.desc like '%").append(keyword).append("%'");
				sql.append(" or contack.name like '%").append(keyword)
						.append("%'").append(" ) ");
			}
		}
		// Grouping by billNo collapses rows duplicated by the settlement-entry join. Offset is
		// page times count, e.g. page 2 with count 20 skips 40 rows.
		sql.append(" group by a.billNo order by a.billDate desc, a.createDate desc ")
				.append(" limit ").append(count)
				.append(" offset ").append(page * count);

		Logger.debug(TAG, "sql = " + sql.toString());
		GenericRawResults<String[]> receiptResult = receiptDao.queryRaw(sql
				.toString());
		List<Receipt> receipts = new ArrayList<Receipt>();
		// An empty list is returned when the raw query yields no results object.
		if (receiptResult == null)
			return receipts;
		// Each row costs three further lookups: settlement entries, verification entries and the
		// contact by buId.
		for (String[] r : receiptResult) {
			Receipt re = new Receipt();
			re.setId(ParseUtils.parseLong(r[0]));
			re.setSettaccts(settleEntryBusiness.findByBillId(re.getId()));
			re.setVerificas(verificaBusiness.getByBillId(re.getId()));
			re.setFid(ParseUtils.parseLong(r[1]));
			re.setBillType(r[2]);
			// billDate, modifyTime and modifyRemoteTime are read as epoch milliseconds, while
			// createDate is parsed from its text form by DateUtils.
			re.setBillDate(new Date(ParseUtils.parseLong(r[3])));
			re.setBillNo(r[4]);
			re.setContack((Contack) contackBusiness.getById(ParseUtils.parseLong(r[5])));
			re.setCur(r[6]);
			re.setCurRate(ParseUtils.parseFloat(r[7]));
			re.setAmount(DecimalUtils.parseDecimal(r[8]));
			re.setAdjustRate(ParseUtils.parseFloat(r[9]));
			re.setPayMethod(ParseUtils.parseLong(r[10]));
			re.setUserName(r[11]);
			re.setDesc(r[12]);
			re.setPayStatus(ParseUtils.parseInt(r[13]));
			re.setOrderNo(r[14]);
			re.setDeAmount(DecimalUtils.parseDecimal(r[15]));
			re.setHxAmount(DecimalUtils.parseDecimal(r[16]));
			re.setBhxAmount(DecimalUtils.parseDecimal(r[17]));
			re.setSettleMan(r[18]);
			re.setTransType(r[19]);
			re.setVoucherId(ParseUtils.parseLong(r[20]));
			re.setIsCheck(ParseUtils.parseInt(r[21]));
			re.setCheckName(r[22]);
			re.setRealName(r[23]);
			re.setModifyTime(new Date(ParseUtils.parseLong(r[24])));
			re.setModifyRemoteTime(new Date(ParseUtils.parseLong(r[25])));
			re.setCreateDate(DateUtils.parseDate(r[26]));
			re.setDataType(ParseUtils.parseInt(r[27]));
			re.setState(ParseUtils.parseInt(r[28]));
			re.setFailReason(r[29]);
			re.setPayeeId(ParseUtils.parseLong(r[30]));
			re.setPayeeName(r[31]);
			receipts.add(re);
		}
		return receipts;
	}
}
