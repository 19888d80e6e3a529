/*
 * Reads and writes the settlement entries of each bill through an ORMLite DAO taken from the
 * DatabaseHelper. Entries are written one at a time, can be removed or listed by bill id, and can
 * be found by their online bill number. A failed delete is rethrown as YSException, while a failed
 * lookup by online bill number gives null.
 */
package com.dornemex.youshang.android.scm.business.settacct;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

import java.sql.SQLException;
import java.util.List;

public class SettleEntryDao extends BaseDao<SettleEntry> {

	private RuntimeExceptionDao<SettleEntry, Long> dao;

	public SettleEntryDao(DatabaseHelper databaseHelper) {
		super(databaseHelper);
		dao = databaseHelper.getSettleEntryDao();
	}

	public void createAll(List<SettleEntry> dataModels) {
		if (dataModels != null) {
			// Each entry is created on its own, with no transaction, so a failure partway leaves
			// the earlier rows in place.
			for (SettleEntry temp : dataModels) {
				dao.create(temp);
			}
		}
	}

	public void createOrUpdateAll(List<SettleEntry> dataModels) {
		if (dataModels != null) {
			for (SettleEntry temp : dataModels) {
				dao.createOrUpdate(temp);
			}
		}
	}

	public void deleteByBillId(long billId) {
		try {
			DeleteBuilder<SettleEntry, Long> db = dao.deleteBuilder();
			// Removes every entry of the bill, for example before its entries are written again.
			db.where().eq("billId", billId);
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			// 不声明受检异常，直接抛出YSException
			throw SettleEntryDao.<RuntimeException>sneakyThrow(new YSException(e.getMessage(), e.getCause()));
		}
	}

	public SettleEntry findByOnlineBillNo(String outtradeno) {
		// An empty bill number gives null without running a query.
		if (TextUtils.isEmpty(outtradeno))
			return null;
		QueryBuilder<SettleEntry, Long> qb = dao.queryBuilder();
		SettleEntry entry = null;
		try {
			qb.where().eq("onlineBillNo", outtradeno);
			entry = qb.queryForFirst();
		} catch (SQLException e) {
			// A SQL error is only printed, and the method returns null as if there were no match.
			e.printStackTrace();
		}
		return entry;
	}

	public List<SettleEntry> findByBillId(long billId) {
		// Returns every entry of the bill.
		return dao.queryForEq("billId", billId);
	}

	@Override
	public RuntimeExceptionDao<SettleEntry, Long> getDao() {
		return dao;
	}

	/**
	 * The cast to T is erased at runtime, so the checked exception is thrown without being
	 * declared. The RuntimeException return type only lets callers write "throw" so the compiler
	 * sees the branch end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
