/*
 * Keeps settlement accounts in a local ORMLite table and merges the server's copies into it. A
 * sync response goes through process: rows with dataType 1 and state 0 are moved to state 6, each
 * incoming account is merged in one transaction, and then every row still in state 6 becomes state
 * 5. Merging resets matched rows to state 0, so only pending rows the server did not send end in
 * state 5. Reads skip states 2 and 5, and findAll can also filter by data rights for non-admin
 * users. Write helpers print SQL errors and go on, while the finders wrap them in YSException.
 */
package com.dornemex.youshang.android.scm.business.settacct;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.dataright.DataRightDao;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.dataright.DataRight;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class SettAcctManager extends OrmLiteDao<SettAcct> {

	/**
	 * DAO taken from the DatabaseHelper and returned by getDao, so the base class's methods and
	 * this class's own queries work on the same table.
	 */
	private RuntimeExceptionDao<SettAcct, Long> settAcctDao;

	public SettAcctManager(DatabaseHelper databaseHelper) {
		super(databaseHelper);
		settAcctDao = databaseHelper.getSettAcctDao();
	}

	@Override
	public int processObject(Object response) {
		// Any object that is not a RemoteResponse fails here with a ClassCastException.
		return process((RemoteResponse) response);
	}

	@Override
	public int process(RemoteResponse response) {
		List<SettAcct> accts = SettAcctUtils.parseList(response
				.getRequiredDataObject());
		// A missing or empty list is left to the base class's handling, and no local state is
		// changed.
		if (accts != null && !accts.isEmpty()) {
			// The order matters: rows are tagged 6 before merging so that markUploaded can tell
			// afterwards which pending rows were not touched by the merge.
			markPendingAsSyncing();
			saveAll(accts);
			markUploaded();
			// Returns the number of parsed accounts, not the number of rows changed.
			return accts.size();
		}
		return super.process(response);
	}

	@Override
	public RuntimeExceptionDao<SettAcct, Long> getDao() {
		return settAcctDao;
	}

	private QueryBuilder<SettAcct, Long> buildQuery(boolean isDataRightControl) throws SQLException {

		QueryBuilder<SettAcct, Long> qb = settAcctDao.queryBuilder();
        return qb;
    }

	/**
	 * With data rights on for a non-admin, keeps only the accounts that have a data-right row of item
	 * class 32.
	 */
	private Where<SettAcct, Long> restrictToDataRight(Where<SettAcct, Long> where, boolean isDataRightControl) throws SQLException {
		// 获取是否有开启数据权限
        if (!YSApplication.isFdbAdmin() && DataRightSettings.getUserAccountEnabled() && isDataRightControl) {
        	// 拼接数据权限sql
        	QueryBuilder daRightQb = BizFactory.getCommonDao(BizFactory.BizType.DATA_RIGHT).getDao().queryBuilder();
        	daRightQb.where().eq("itemClassId", "32");
        	where.and().in("", daRightQb.selectColumns("itemId"));
        }
        // When the condition is false, the where is returned unchanged and no data-right filter is
        // added.
        return where;
    }
	
	public void addDataRight(SettAcct acct) {
		// Only non-admin users with user-account data rights get a data-right row. An account with
		// no fid is skipped, and an unsaved account passes null for its local id.
		if (!YSApplication.isFdbAdmin() && DataRightSettings.getUserAccountEnabled()) {
			if (acct != null && acct.getFid() != null) {
				DataRight dataRight = new DataRight("32",
						String.valueOf(acct.getFid()), acct.getId() == null ? null : String.valueOf(acct.getId()), null);
				((DataRightDao) BizFactory.getCommonDao(BizFactory.BizType.DATA_RIGHT)).insert(dataRight);
			}
		}
	}
	
	public void saveAll(final List<SettAcct> list) {
		try {
			if (list != null && !list.isEmpty()) {
				// All merges run in one transaction, so the batch is committed together.
				TransactionManager.callInTransaction(getDao()
						.getConnectionSource(), new Callable<Void>() {
					@Override
					public Void call() {

						mergeAll(list);
						return null;
					}
				});
			}
		} catch (SQLException e) {
			// The error is only printed, so process still goes on to markUploaded.
			e.printStackTrace();
		}
	}

	private void mergeAll(List<SettAcct> list) {
		if (list != null) {
			for (SettAcct acct : list) {
				mergeAcct(acct);
			}
		}
	}

	public void deleteAll2() throws YSException {
		try {
			DeleteBuilder<SettAcct, Long> deleteBuilder = settAcctDao
					.deleteBuilder();
			// No where clause is set, so every row is deleted whatever its state.
			deleteBuilder.delete();

		} catch (SQLException e) {
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	public List<SettAcct> findAll(boolean isDataRightControl) throws YSException {
		try {
			// Rows in state 2 or 5 are excluded, and the data-right condition, when it applies, is
			// added with AND.
			return restrictToDataRight(buildQuery(isDataRightControl).where().ne("state", 2).and().ne("state", 5), isDataRightControl).query();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	public SettAcct findBy(String columnName, Object value) throws YSException {
		try {
			// Returns the first match outside states 2 and 5, or null. Data rights are not applied
			// here.
			SettAcct acct=buildQuery(false).where().eq(columnName, value).and().not().eq("state", 2).and().not().eq("state", 5).queryForFirst();
			if(acct==null){
				return null;
			}
			return acct;
		} catch (SQLException e) {
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * 根据名称判断该结算账户是否已存在
	 * 
	 * @throws YSException
	 */
	public boolean existsByName(String name) throws YSException {
		try {
			// Uses the same state 2 and 5 exclusion as findAll, but no data-right filter, so names
			// hidden from the user still count.
			List<SettAcct> list = getDao().queryBuilder().where()
					.eq("name", name).and()
					.ne("state", 2)
					.and()
					.ne("state", 5)
					.query();
			return list != null ? list.size() > 0 : false;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	@Override
	public int create2(SettAcct dataModel) {
		// Returns ORMLite's count of created rows, 1 on success.
		return insert(dataModel);
	}

	public int insert(SettAcct settAcct) {
		return settAcctDao.create(settAcct);
	}

	/**
	 * 根据支付方式标识查询账户
	 */
	public SettAcct findByNumber(String number) {
		try {
			if (!TextUtils.isEmpty(number)) {
				// The checks run in this order, so "AlipayScan" becomes "Alipay", and a string
				// that contains both "Cash" and "Weixin" becomes "Cash".
				if(number.contains("Alipay")){
					number = "Alipay";
				}else if(number.contains("Cash")){
					number = "Cash";
				}else if(number.contains("Chinaums")){
					number = "Chinaums";
				}else if(number.contains("Weixin")){
					number = "Weixin";
				}
				// Unlike findBy, this lookup does not filter by state.
				return buildQuery(false).where().eq("number", number).queryForFirst();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Gives null for an empty number, for no match, and after a printed SQL error.
		return null;
	}

	public void markPendingAsSyncing() {
		try {
			UpdateBuilder<SettAcct, Long> ub = getDao().updateBuilder();
			// Only server-typed rows (dataType 1) that are still in state 0 are tagged.
			ub.where().eq("dataType", 1)
					.and().eq("state", 0);
			ub.updateColumnValue("state", 6);
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void mergeAcct(SettAcct acct) {
		try {
			QueryBuilder<SettAcct, Long> qb = getDao().queryBuilder();
			qb.where().eq("", acct.getFid());
			// The first lookup uses the incoming account's fid as its value.
			SettAcct temp = qb.queryForFirst();
			if (temp != null) {
				// Rows in state 1, 2 or 5 are left as they are. Any other row, including one
				// tagged 6 earlier, is reset to state 0 with the server's name and amount.
				if (temp.getState() != 1
						&& temp.getState() != 2
						&& temp.getState() != 5) {
					temp.setState(0);
					temp.setDataType(1);
					temp.setName(acct.getName());
					temp.setAmount(acct.getAmount());
					getDao().update(temp);
				}
			} else {
				// Clears the earlier condition so the same builder can run the name lookup.
				qb.where().reset();
				// Falls back to a row with the same name that is not in state 5. It takes the
				// server fid and dataType 1 but keeps its state, name and amount.
				qb.where().eq("name", acct.getName()).and().not().eq("state", 5);
				SettAcct sameName = qb.queryForFirst();
				if (sameName != null) {
					sameName.setDataType(1);
					sameName.setFid(acct.getFid());
					getDao().update(sameName);
				} else {
					// A new row keeps the id that parseArray gave it.
					acct.setState(0);
					acct.setDataType(1);
					getDao().create(acct);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void markUploaded() {
		try {
			UpdateBuilder<SettAcct, Long> ub = getDao().updateBuilder();
			// Matches every state-6 row whatever its dataType.
			ub.where().eq("state", 6);
			ub.updateColumnValue("state", 5);
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int updateFid(long id, long fID) {

		SettAcct acct = (SettAcct) findFirstBy("", id);
		// Example: a row in state 2 that gets fID 88 ends with state 5, fid 88 and dataType 1. A
		// row in any other state goes back to 0.
		if(acct.getState() == 2){
			acct.setState(5);
		}else {
			acct.setState(0);
		}
		acct.setFid(fID);
		acct.setDataType(1);
		return update2(acct);
	}

	public HashMap<Long, Long> mapFidToId() {
		// Returns null, not an empty map, when there are no local rows. If two rows share a fid,
		// the one listed later wins.
		HashMap<Long, Long> acctsIdMap = null;
		List<SettAcct> localAccts = listAll();
		if (localAccts != null && !localAccts.isEmpty()) {
			acctsIdMap = new HashMap<Long, Long>();
			for (SettAcct acct : localAccts) {
				if (acct != null) {
					acctsIdMap.put(acct.getFid(), acct.getId());
				}
			}
		}
		return acctsIdMap;
	}

	public void resetState(long id, long fid, String sessionId) {
		if (TextUtils.isEmpty(sessionId) || sessionId.contains("")) {
			try {
				UpdateBuilder<SettAcct, Long> ub = getDao().updateBuilder();
				// Sets the row matched by this id to state 0. The fid argument is not used in the
				// update.
				ub.where().eq("", id);
				ub.updateColumnValue("state",
						0);
				ub.update();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
