/*
 * Stores purchase bills in the local ORMLite database, together with their entry lines (through
 * InvPuEntryDao) and settlement rows (through SettleEntryDao), and reads them back with the
 * supplier name filled in from contacts. Paged lists come from raw SQL that queryPage builds from
 * a SearchFilter, with data-right joins for non-admin users. Sync runs through process: incoming
 * bills are merged by fbillId in one transaction via saveAllInTransaction, saveEach and
 * saveOrUpdate. cleanUp then writes the newest synced modifyRemoteTime and fbillId to preferences,
 * and getKeys reads them back. Rows with state 2 or 5 are left out of most reads, and the cancel
 * methods set state 5.
 */
package com.dornemex.youshang.android.scm.business.invpu;

import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.DocumentNumberUtil;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.settacct.SettleEntryDao;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.ContackType;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for InvPu2 rows. Several methods build child DAOs from the same open helper, so bill, entry
 * and settlement writes share one database.
 */
public class InvPu2Dao extends OrmLiteDao<InvPu2> {

	private static final String TAG = InvPu2Dao.class.getSimpleName();

	public InvPu2Dao(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	/**
	 * Enriches each bill from the base syncable list with its supplier name, entry lines,
	 * settlement rows and a tempId before upload. When isEmpty2 reports the base list empty, a new
	 * empty list is returned, so callers get a list and not null.
	 */
	@Override
	public List<InvPu2> listSyncable() throws YSException {
		List<InvPu2> pus = super.listSyncable();
		if (isEmpty2(pus)) {
			pus = new ArrayList<InvPu2>();
			return pus;
		}

		ContackBiz contackBiz = (ContackBiz) BizFactory
				.getDao(BizType.CONTACK);
		Contack contack = null;
		InvPuEntryDao entryDao = new InvPuEntryDao(getOpenHelper());
		List<InvPuEntry2> entrys = null;

		int total = pus.size();
		for (int i = 0; i < total; i++) {
			InvPu2 pu = pus.get(i);
			contack = contackBiz.findByIdAndType(ContackType.SUPPLIER.value, 
					pu.getBuId());
			// Only a contact of the supplier type with this buId gives a name. Otherwise buName
			// keeps whatever value the row already had.
			if (contack != null) {
				pus.get(i).setBuName(contack.getName());
			}
			entrys = entryDao.findEntriesByBillId(pu.getId());
			pus.get(i).setInvPuEntryList(entrys);
			// tempId is the local id as a decimal string; for example, id 42 gives "42".
			pus.get(i).setTempId(pus.get(i).getId() + "");
			pus.get(i).setAcctList(
					((SettleEntryDao)BizFactory.getDao(BizType.SETTACCTENTRY)).findByBillId(pus.get(i).getId()));
		}

		return pus;
	}

	/**
	 * 按字段值查询第一条未删除的单据
	 * 
	 * @param searchFiled
	 * @param filedValue
	 * @throws YSException
	 */
	public InvPu2 findFirstBy(String searchFiled, String filedValue)
			throws YSException {
		try {

			QueryBuilder<InvPu2, Long> queryBuilder = getDao().queryBuilder();

			// Rows with state 2 or 5 never match. searchFiled is used as the column name as given,
			// so it must be a real column of invpu2.
			InvPu2 invPu = queryBuilder
					.where()
					.ne("state", 2)
					.and()
					.ne("state", 5)
					.and()
					.eq(searchFiled, filedValue)
					.queryForFirst();
			if (invPu == null) {
				return null;
			}

			Contack contack = ((ContackBiz) (BizFactory
					.getDao(BizType.CONTACK))).findByIdAndType(
					ContackType.SUPPLIER.value, invPu.getBuId());

			if (contack != null) {
				invPu.setBuName(contack.getName());
			}

			return invPu;
		} catch (SQLException e) {
			// Only the cause of the SQLException is wrapped, so its own message is not carried
			// into the YSException.
			throw new YSException(e.getCause());
		}
	}

	/**
	 * 生成当前日期的下一个单据编号
	 * 
	 * @param date
	 */
	public String nextBillNo(Date date) {
		try {
			QueryBuilder<InvPu2, Long> queryBuilder = getDao().queryBuilder();

			// Ordering by id descending makes queryForFirst return the bill inserted last among
			// those dated within the given day. That bill's number carries the highest sequence
			// used so far.
			queryBuilder.orderByRaw("id desc");
			InvPu2 invPu = queryBuilder
					.where()
					.between("fdate", DateUtils.startOfDay(date),
							DateUtils.endOfDay(date))
					.queryForFirst();

			if (invPu != null) {
				// Example: if the last bill of the day parses to sequence 7, the result is
				// generateCgNumber(date, 8).
				int i = DocumentNumberUtil.parseSequence(invPu.getBillNo());
				return DocumentNumberUtil.generateCgNumber(date, ++i);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Reached when no bill exists for that day or the query threw, so numbering restarts at
		// sequence 1.
		return DocumentNumberUtil.generateCgNumber(date, 1);
	}

	/**
	 * 创建单据
	 * 
	 * @param invPu
	 * @param showValuation
	 */
	public void saveWithEntries(InvPu2 invPu, boolean showValuation) {
		// create2 must run first so invPu has its id before the entries and settlement rows are
		// written with that id as their bill id.
		create2(invPu);

		// 创建分录
		InvPuEntryDao invPuEntryDao = new InvPuEntryDao(getOpenHelper());
		invPuEntryDao.saveEntries(invPu, invPu.getInvPuEntryList(),
				showValuation);
		SettleEntryDao settleEntryDao = (SettleEntryDao)BizFactory.getDao(BizType.SETTACCTENTRY);
		List<SettleEntry> acctList = invPu.getAcctList();
		if(acctList != null){
			for(SettleEntry settleEntry : acctList){
				settleEntry.setBillId(invPu.getId());
			}
		}
		// acctList is passed as it is, null included, so createAll decides what happens for a bill
		// with no settlement rows.
		settleEntryDao.createAll(acctList);
	}

	/**
	 * 更新单据， 同时也更新了分录
	 * 
	 * @param invPu
	 * @param showValuation
	 */
	public void updateWithEntries(InvPu2 invPu, InvPu2 localPuSrc,
			boolean showValuation) {
		// The header is written first. replaceEntries then gets both the stored copy (localPuSrc,
		// with its loaded entries) and the new entry list.
		update2(invPu);

		// 更新分录
		InvPuEntryDao entryDao = new InvPuEntryDao(getOpenHelper());
		entryDao.replaceEntries(localPuSrc, invPu, invPu.getInvPuEntryList(),
				showValuation);
		SettleEntryDao settleEntryDao = (SettleEntryDao)BizFactory.getDao(BizType.SETTACCTENTRY);
		// Every settlement row of the stored bill is deleted and then rebuilt from invPu. When
		// called from saveOrUpdate, invPu has already taken localPu's id, so the rows are replaced
		// under the same bill id.
		settleEntryDao.deleteByBillId(localPuSrc.getId());
		List<SettleEntry> acctList = invPu.getAcctList();
		if(acctList != null){
			for(SettleEntry settleEntry : acctList){
				settleEntry.setBillId(invPu.getId());
			}
		}
		settleEntryDao.createAll(acctList);
	}

	public InvPu2 findBySameId(InvPu2 invPu) {
		
		InvPu2 localPu = null;
		
		// Returns the row with the same primary key as invPu, or null when there is none.
		localPu = getDao().queryForSameId(invPu);
		
		if(localPu == null){
			return null;
		}
		
		return localPu;
		
	}
	
	/**
	 * Merges one bill received from sync, matched on fbillId and not on the local id. A new bill
	 * takes the id argument as its local id. An existing one keeps its local id, and its stored
	 * entries are loaded first so updateWithEntries can compare old and new lines.
	 */
	public void saveOrUpdate(InvPu2 invPu, boolean showValuation, long id) throws YSException {
		QueryBuilder<InvPu2, Long> queryBuilder = getDao().queryBuilder();
		try {
			queryBuilder.where().eq("fbillId", invPu.getBillId());
			InvPu2 localPu = queryBuilder.queryForFirst();
			
			if (localPu == null) {
				// 创建
				invPu.setId(id);
				saveWithEntries(invPu, showValuation);
			} else {
				// 更新
				InvPuEntryDao invPuEntryDao = new InvPuEntryDao(getOpenHelper());
				
				List<InvPuEntry2> localPuEntrys = invPuEntryDao.findEntriesByBillId(localPu.getId());
				localPu.setInvPuEntryList(localPuEntrys);
				
				invPu.setId(localPu.getId());
				updateWithEntries(invPu, localPu, showValuation);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// Unlike findFirstBy, this keeps both the message and the cause.
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * Builds a single SELECT by string appending and maps each row by position through toPu. The
	 * first three select variants differ only in what follows fisCheck and fcheckName. The entry
	 * table is joined when a keyword or a source-id filter is set, or when a data right needs it.
	 */
	public List<InvPu2> queryPage(SearchFilter filter,
			int start, int size) {
		StringBuffer sqlBuffer = new StringBuffer();
		// 查询字段
		sqlBuffer.append("SELECT invpu2.id, invpu2.fdbid, invpu2.fbillId, invpu2.fbillNo, invpu2.fbillType, invpu2.ftransType, ")
				.append("invpu2.fdate, invpu2.fdisRate, invpu2.fdisAmount, invpu2.famount, invpu2.frpAmount, invpu2.ftotalAmount, ")
				.append("invpu2.ftotalQty, contack.id AS contackId, contack.name AS contackName, invpu2.fdesc, invpu2.fbuId, ")
				.append("invpu2.fcreateDate, invpu2.fmodifyTime, invpu2.fisCheck, ");

		// 是否关联分录表
		boolean joinEntryTable = false;

		// Only this branch joins Inventory and selects the invpuDesc alias, and it is taken
		// exactly when the keyword is non-empty. The keyword clause below depends on both.
		if (filter != null && !TextUtils.isEmpty(filter.getKeyword())) {
			// 联查分录表
			sqlBuffer.append("invpu2.fcheckName, InvPuEntry2.fbillId AS  invpofbillId, InvPuEntry2.finvId AS  invpofinvId, InvPuEntry2.fsrcOrderId AS srcOrderId,");
			sqlBuffer.append(" InvPuEntry2.fsrcBillId AS srcBillId, inventory.name, invpuentry2.fdesc AS invpuDesc ");
			
			sqlBuffer.append("FROM invpu2 left outer join contack on contack.id = invpu2.fbuId ");
			// 连接分录表
			sqlBuffer.append("inner join InvPuEntry2 on InvPuEntry2.fbillId = invpu2.id ");
			// 连接存货表
			sqlBuffer.append("inner join Inventory on InvPuEntry2.finvId = Inventory.id ");
			joinEntryTable = true;
		} else if (filter != null && ( filter.getSrcOrderId() != null || filter.getSrcBillId() != null)) {
			sqlBuffer.append("invpu2.fcheckName, InvPuEntry2.fsrcOrderId AS srcOrderId, InvPuEntry2.fsrcBillId AS srcBillId FROM invpu2 left outer join contack on contack.id = invpu2.fbuId  ");
			sqlBuffer.append("inner join InvPuEntry2 on InvPuEntry2.fbillId = invpu2.id ");
			joinEntryTable = true;
		} else {
			sqlBuffer.append("invpu2.fcheckName FROM invpu2 left outer join contack on contack.id = invpu2.fbuId ");
		}
		
		// Data-right joins apply only to non-admin users. Each inner join to a dataright subquery
		// drops bills whose joined column has no matching allowed item.
		if (!YSApplication.isFdbAdmin()) {
			if (DataRightSettings.getSupplierEnabled()) {
				sqlBuffer.append("inner join (select localItemId from dataright where itemClassId = 4) b on b.localItemId = invpu2.fbuId ");
			}
			if (DataRightSettings.getLocationEnabled()) {
				// joinEntryTable keeps InvPuEntry2 from being joined a second time when the
				// keyword or source branch has already joined it.
				if(!joinEntryTable) {
					sqlBuffer.append("inner join InvPuEntry2 on InvPuEntry2.fbillId = invpu2.id ");
					joinEntryTable = true;
				}
				sqlBuffer.append("inner join (select localItemId from dataright where itemClassId = 1) c on c.localItemId = InvPuEntry2.flocationId ");
			}
			if (DataRightSettings.getUserNameEnabled()) {
				sqlBuffer.append("inner join (select name from dataright where itemClassId = 8) d on (d.name = invpu2.fuserName) ");
			}
			if (DataRightSettings.getUserProductEnabled()) {
				if(!joinEntryTable) {
					sqlBuffer.append("inner join InvPuEntry2 on InvPuEntry2.fbillId = invpu2.id ");
				}
				sqlBuffer.append("inner join (select localItemId from dataright where itemClassId = 16) e on e.localItemId = InvPuEntry2.finvId ");
			}
			
			// 结算账户权限，未关联结算账户的单据也保留
			if (DataRightSettings.getUserAccountEnabled()) {
				sqlBuffer.append("left outer join SettleEntry on SettleEntry.billId = invpu2.id ");
				// A bill with several settlement rows, or several entry lines from the entry join,
				// comes back as several rows. The group by fbillNo further down folds them back to
				// one row per bill number.
				sqlBuffer.append("inner join (select localItemId from dataright where itemClassId = 32) f on (f.localItemId = SettleEntry.acctId or SettleEntry.acctId is null) ");
			}
		}

		// 排除已删除的数据
		sqlBuffer.append("WHERE invpu2.state != ").append(2)
				.append(" and invpu2.state != ")
				.append(5);

		if (filter != null) {
			// 时间过滤
			if (filter.getTimeIntervalS() != 0 && filter.getTimeIntervalE()!= 0) {
				// 时间格式化
				String start_time = DateUtils
						.formatDateTime(filter.getTimeIntervalS());
				String end_time = DateUtils.formatDateTime(filter
						.getTimeIntervalE());
				
				
				sqlBuffer.append(" and (invpu2.fdate between datetime(\"");
				sqlBuffer.append(start_time).append("\") and ");
				sqlBuffer.append("datetime").append("(\"");
				sqlBuffer.append(end_time).append("\"))");
			}

			// 往来单位
			if (filter.getContackId() != null) {
				sqlBuffer.append(" and invpu2.fbuId="
						+ filter.getContackId());
			}

			// 查询源单
			if (filter.getSrcOrderId() != null) {
				sqlBuffer.append(" and srcOrderId="
						+ filter.getSrcOrderId());
			}
			
			// 查询生成单据关联单据
			if (filter.getSrcBillId() != null) {
				sqlBuffer.append(" and srcBillId="
						+ filter.getSrcBillId());
			}
			
			//单据类型
			if (filter.getTranstype() > 0) {
				sqlBuffer.append(" and invpu2.ftransType = " + filter.getTranstype());
			}

			// 根据关键字,模糊匹配
			if (!TextUtils.isEmpty(filter.getKeyword())) {
				// 双引号转义，避免关键字破坏语句
				String keyWord = filter.getKeyword().replace("\"", "\"\"");
				sqlBuffer.append(" and ")
						.append("(")
						.append(" invpu2.fdesc like ").append("\"%" + keyWord + "%\"");
				
				sqlBuffer.append(" or invpu2.fbillNo like ").append("\"%" + keyWord + "%\"");
				sqlBuffer.append(" or inventory.name like ").append("\"%" + keyWord + "%\"");
				sqlBuffer.append(" or invpuDesc like ").append("\"%" + keyWord + "%\"");
				sqlBuffer.append(" or contack.name like ").append("\"%" + keyWord + "%\"").append(" ) ");
			}

			// 单据状态
			if (filter.getBillState() != null) {
				sqlBuffer.append(" and invpu2.fisCheck="
						+ filter.getBillState());
			}

		}

		// 排序
		sqlBuffer.append(" group by invpu2.fbillNo order by ").append("invpu2.fdate desc, invpu2.fcreateDate desc ");
		
		// 分页
		sqlBuffer.append(" limit ").append(size).append(" offset ")
				.append(start * size);
		Logger.info(TAG, "sql = " + sqlBuffer.toString());

		GenericRawResults<InvPu2> rawResult = getDao().queryRaw(
				sqlBuffer.toString(), new RawRowMapper<InvPu2>() {
					@Override
					public InvPu2 mapRow(String[] columnNames,
							String[] resultColumns) {
						return toPu(columnNames, resultColumns);
					}

					// Values are read by position, so the select list in queryPage must keep this
					// order. Index 0 is invpu2.id through 19, which is fisCheck, and 20 is
					// fcheckName, which every branch puts right after fisCheck. Index 16, fbuId,
					// overwrites the buId taken from contackId at 13.
					public InvPu2 toPu(String[] columnNames, String[] resultColumns) {
						InvPu2 invPu = new InvPu2();
						if (resultColumns[0] != null) {
							invPu.setId(Long.parseLong(resultColumns[0]));
						}
						if (resultColumns[1] != null) {
							// fdbId is taken from YSApplication.getServiceId() whenever the column
							// is non-null; the column's own value is not used.
							invPu.setFdbId(YSApplication.getServiceId());
						}
						if (resultColumns[2] != null) {
							invPu.setBillId(Long.parseLong(resultColumns[2]));
						}
						if (resultColumns[3] != null) {
							invPu.setBillNo(resultColumns[3]);
						}
						if (resultColumns[4] != null) {
							invPu.setBillType(resultColumns[4]);
						}
						if (resultColumns[5] != null) {
							invPu.setTransType(Long.parseLong(resultColumns[5]));
						}
						if (resultColumns[6] != null) {
							invPu.setDate(DateUtils.parseDateTime(resultColumns[6]));
						}
						if (resultColumns[7] != null) {
							invPu.setDisRate(new BigDecimal(resultColumns[7]));
						}
						if (resultColumns[8] != null) {
							invPu.setDisAmount(new BigDecimal(resultColumns[8]));
						}
						if (resultColumns[9] != null) {
							invPu.setAmount(new BigDecimal(resultColumns[9]));
						}
						if (resultColumns[10] != null) {
							invPu.setRpAmount(new BigDecimal(resultColumns[10]));
						}
						if (resultColumns[11] != null) {
							invPu.setTotalAmount(new BigDecimal(resultColumns[11]));
						}
						if (resultColumns[12] != null) {
							invPu.setTotalQty(new BigDecimal(resultColumns[12]));
						}
						if (resultColumns[13] != null) {
							invPu.setBuId(Long.parseLong(resultColumns[13]));
						}
						if (resultColumns[14] != null) {
							invPu.setBuName(resultColumns[14]);
						}
						if (resultColumns[15] != null) {
							invPu.setDesc(resultColumns[15]);
						}
						if (resultColumns[16] != null) {
							invPu.setBuId(Long.parseLong(resultColumns[16]));
						}
						if (resultColumns[17] != null) {
							invPu.setCreateDate(DateUtils.parseDateTime(resultColumns[17]));
						}
						if (resultColumns[18] != null) {
							invPu.setModifyTime(DateUtils.parseDateTime(resultColumns[18]));
						}
						
						if (resultColumns[19] != null) {
							invPu.setIsCheck(Integer.valueOf(resultColumns[19]));
						}
						
						if (resultColumns[20] != null) {
							invPu.setCheckName(resultColumns[20]);
						}
						
						return invPu;
					}
				});

		// Stays null when queryRaw returned null or reading the results threw, so callers must
		// handle null as well as an empty list.
		List<InvPu2> results = null;
		try {
			if (rawResult != null) {
				results = rawResult.getResults();
				rawResult.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	@Override
	public List<InvPu2> listActive() {

		// Returns every bill not in state 2 or 5 as a single page, with no filter and no
		// data-right joins beyond those queryPage adds for non-admin users.
		return queryPage(null, 0, Integer.MAX_VALUE);
	}

	/**
	 * Loads the full bill the same way listSyncable fills each bill: supplier name, entry lines,
	 * then settlement rows.
	 */
	public InvPu2 findWithDetails(long id) {
		InvPu2 invPu2 = findById(id);
		
		//设置单据的供应商名字
		Contack contack = ((ContackBiz) (BizFactory.getDao(BizType.CONTACK)))
				.findByIdAndType(ContackType.SUPPLIER.value,
						invPu2.getBuId());
		
		if(contack != null){
			invPu2.setBuName(contack.getName());
		}
		
		//获得分录list
		List<InvPuEntry2> entryList = new InvPuEntryDao(getOpenHelper())
				.findEntriesByBillId(invPu2.getId());
		
		invPu2.setInvPuEntryList(entryList);
		
		//获取单据的结算账户列表
		invPu2.setAcctList(((SettleEntryDao)BizFactory.getDao(BizType.SETTACCTENTRY)).findByBillId(invPu2.getId()));
		
		return invPu2;
	}

	/**
	 * 业务请求失败 更新失败原因
	 */
	public int updateFailReason(long id, long puId, String failReason) {
		int i = -1;
		try {
			UpdateBuilder<InvPu2, Long> updateBuilder = getDao().updateBuilder();
			updateBuilder.where().eq("id", puId);

			// 设置需要更新的字段和值
			updateBuilder.updateColumnValue("failReason", failReason);

			i = updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 同步完成后，更新单据
	 */
	public int updateAfterSync(long laterFid, long fbillId, long billId,
			String billNo, Date modifyRemoteTime, int verifystate,
			String userRealName, Date createtime) {
		int i = -1;
		try {
			UpdateBuilder<InvPu2, Long> updateBuilder = getDao().updateBuilder();
			// Here the fbillId argument is matched against the local id column, and billId becomes
			// the stored fbillId value.
			updateBuilder.where().eq("id", fbillId);
			
			updateBuilder.updateColumnValue("fbillId", billId);
			updateBuilder.updateColumnValue("fbillNo", billNo);
			// dataType 1 is what queryLastSyncMark filters on, so only rows updated here count
			// toward the sync mark.
			updateBuilder.updateColumnValue("dataType", 1);
			updateBuilder.updateColumnValue("modifyRemoteTime", modifyRemoteTime);
			updateBuilder.updateColumnValue("failReason", "");
			// The user name and create date are overwritten only when both are given. Otherwise
			// the local values stay.
			if(userRealName != null && createtime != null){
				updateBuilder.updateColumnValue("fuserRealName", userRealName);
				updateBuilder.updateColumnValue("fcreateDate", createtime);
			}
			// verifystate 2 maps to state 5, which every state-filtered read skips. Any other
			// value maps to state 0.
			updateBuilder.updateColumnValue("state", verifystate == 2 ? 5 : 0);
			
			// When the configuration does not require bill checking, the bill is marked checked as
			// part of the same update.
			if (!BusinessConfig.getInstance().isBillRequiredCheck()) {
				updateBuilder.updateColumnValue("fisCheck", 1);
			}
		
			i = updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 查询最近同步单据的更新时间和fbillId
	 */
	public String[] queryLastSyncMark(long laterFid) throws ParseException {
		// Returns {time in milliseconds as a string, fbillId} for the dataType 1 row with the
		// latest modifyRemoteTime, with fbillId breaking ties. With no such row the result is
		// {"0", null}. A row with a null time gives "0" for the time but still returns its
		// fbillId.
		GenericRawResults<String[]> rawResult = getDao().queryRaw(
				"select modifyRemoteTime,fbillId from invpu2 where  dataType=1 order by modifyRemoteTime desc,fbillId desc limit 1");
		String[] times = new String[2];
		try {
			Iterator<String[]> iterator = rawResult.iterator();
			if (iterator.hasNext()) {
				String[] resultArr = iterator.next();
				if(resultArr[0] == null ){
					times[0] = "0";
				}else{
					times[0] = TimeUtil.toMillisString(resultArr[0]);
				}
				times[1] = resultArr[1];
			} else {
				times[0] = "0";
				times[1] = null;
			}
		} finally {
			try {
				// The raw results are closed in finally, so the cursor is released even when
				// TimeUtil.toMillisString throws ParseException.
				rawResult.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return times;
	}
	
	/**
	 * Returns at once for a null or empty list. Otherwise the whole list is saved in one ORMLite
	 * transaction, which is rolled back if saveEach throws. The SQLException from the transaction
	 * is only printed, so callers cannot tell a rolled-back save from a successful one.
	 */
	public void saveAllInTransaction(final SoftReference<? extends List<? extends BaseModel>> bills) {
		if (bills == null || bills.get() == null || bills.get().isEmpty()) {
			return;
		}
		try {
			TransactionManager.callInTransaction(getDao().getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws YSException {
					saveEach(bills);
					return null;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private boolean saveEach(final SoftReference<? extends List<? extends BaseModel>> bills) throws YSException{
		if(bills == null || bills.get() == null){
			return true;
		}
		
		// Candidate local ids start at the current time in milliseconds and go up by one per bill.
		// Example: three bills at time T get T, T+1 and T+2. Only bills not already stored by
		// fbillId actually use them.
		long temFid = System.currentTimeMillis();
	
		for(BaseModel m : bills.get()){
			// Every element is cast to InvPu2, so the list must hold only purchase bills.
			InvPu2 invPu = (InvPu2) m;
			boolean showValuation = Long.valueOf(150502L).equals(invPu.getTransType());
			saveOrUpdate(invPu, showValuation, temFid);
			temFid++;
		}
		
		return true;
	}
	
	public void cancelByFid(DeleteRecord record) {
		UpdateBuilder<InvPu2, Long> updateBuilder = getDao().updateBuilder();
		updateBuilder.reset();
		try {
			// Every row whose fbillId equals the record's fid gets state 5, which excludes it from
			// state-filtered queries.
			updateBuilder.where().eq("fbillId", record.getFid());
			updateBuilder.updateColumnValue("state", 5);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void cancelByBuId(Long id) {
		UpdateBuilder<InvPu2, Long> updateBuilder = getDao().updateBuilder();
		updateBuilder.reset();
		try {
			// Cancels all bills of the given supplier id in one update, setting state 5 on each.
			updateBuilder.where().eq("fbuId", id);
			updateBuilder.updateColumnValue("state", 5);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public BigDecimal findLastPrice(Long buId, Long invId, Long skuId) {
		StringBuilder sb = new StringBuilder();
		String priceName = "fprice,";
		// priceName carries its own trailing comma, which separates the price column from
		// fmodifyTime in the select list. The result reads the price back from position 1.
		if (BusinessConfig.getInstance().isProductPriceContainTax()) {
			priceName = "taxPrice,";
		}
		// The two selects over invpu2 and InvPo2 use the same supplier, item, state and optional
		// sku conditions. UNION merges them, and the final order by and limit 1 keep the single
		// most recently modified row, with the larger id breaking ties.
		sb.append("select invpu2.id mid, entry.")
				.append(priceName)
				.append(" invpu2.fmodifyTime")
				.append(" from invpu2 inner join invpuentry2 entry on entry.fbillId = invpu2.id")
				.append(" where invpu2.fbuId=")
				.append(buId)
				.append(" and entry.finvId=")
				.append(invId)
				.append(" and invpu2.state != ")
				.append(2)
				.append(" and invpu2.state != ")
				.append(5)
				.append(skuId != null ? " and entry.skuId = " + skuId : "")
				.append(" UNION ")
				.append("select InvPo2.id mid, entry2.")
				.append(priceName)
				.append(" InvPo2.fmodifyTime")
				.append(" from InvPo2 inner join InvPoEntry2 entry2 on entry2.fbillId = InvPo2.id")
				.append(" where InvPo2.fbuId=")
				.append(buId)
				.append(" and entry2.finvId=")
				.append(invId)
				.append(" and InvPo2.state != ")
				.append(2)
				.append(" and InvPo2.state != ")
				.append(5)
				.append(skuId != null ? " and entry2.skuId = " + skuId : "")
				.append(" order by InvPo2.fmodifyTime desc,mid desc limit 1");

		GenericRawResults<String[]> rawResults = getDao().queryRaw(
				sb.toString());
		try {
			String[] arr = rawResults.getFirstResult();
			if (arr != null) {
				return new BigDecimal(arr[1]);
			}
		} catch (SQLException e) {
			Logger.error(TAG, e.getMessage(), e.getCause());
			ErrorReporter.reportError(e.getCause());
		}
		// Null when no matching row exists or the query failed.
		return null;
	}

	public boolean hasUnchecked() {
		boolean flag = false;
		try {
			// True as soon as any row has fisCheck 0.
			InvPu2 invPu2 = getDao().queryBuilder().where().eq("fisCheck", 0).queryForFirst();
			flag = invPu2 != null;
		} catch (SQLException e) {
			Logger.info(TAG, e.toString());
		}
		return flag;
	}
	
	@Override
	public int process(RemoteResponse response) {
		SoftReference<List<InvPu2>> bills = null;
		// An empty or null conversion still runs cleanUp and then the parent's process, and its
		// count is returned. Otherwise the count is the number of bills handed to
		// saveAllInTransaction.
		bills = InvPu2Util.transToLocal(response.getDataArray());
		int count = 0;
		
		if (bills == null || bills.get().size() == 0) {
			cleanUp();
			count = super.process(response);
		} else {
			// cleanUp runs after the save so the stored sync mark reflects the rows updated in
			// this batch.
			saveAllInTransaction(bills);
			cleanUp();
			count = bills.get().size();
		}
		
		return count;
	}

	@Override
	public void cleanUp() {
		// 记录最后一次同步的更新时间和fbillId
		try {
			// The mark is stored as a long time plus fbillId, with 0 used when no synced row has a
			// fbillId. Example: {"0", null} is stored as 0 and 0.
			String[] arr = queryLastSyncMark(0);
			PreferencesUtil.updateLastmodifyRemoteTimeDL(BizType.INVPU2,
					Long.valueOf(arr[0]), arr[1] == null?0:Long.valueOf(arr[1]));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String[] getKeys() {
		// Returns the values that cleanUp last stored for INVPU2.
		return PreferencesUtil.getLastModifyRemoteTimes(BizType.INVPU2);
	}
}
