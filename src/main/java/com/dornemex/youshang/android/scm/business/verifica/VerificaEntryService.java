/*
 * Stores and reads verification entries keyed by their billId column, using the verification dao
 * that the DatabaseHelper supplies and that getDao hands to the BaseDao base class.
 */
package com.dornemex.youshang.android.scm.business.verifica;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.verifica.VerificaEntry;

import java.sql.SQLException;
import java.util.List;

/**
 * 核销分录 Service
 *
 */
public class VerificaEntryService  extends BaseDao<VerificaEntry> {

	/**
	 * 核销分录dao
	 */
	private RuntimeExceptionDao<VerificaEntry, Long> dao;

	public VerificaEntryService(DatabaseHelper databaseHelper) {
		super(databaseHelper);
		dao = databaseHelper.getVerificaDao();
	}

	/**
	 * Inserts each entry with its own create call and no surrounding transaction, so an insert
	 * that fails part way leaves the earlier rows in place; a null list does nothing.
	 */
	public void saveEntries(List<VerificaEntry> entries) {
		if (entries != null) {
			for (VerificaEntry entry : entries) {
				dao.create(entry);
			}
		}
	}

	public void deleteByBillId(long billId) {
		try {
			DeleteBuilder<VerificaEntry, Long> builder = dao.deleteBuilder();
			builder.where().eq("billId", billId);
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			// Callers see the failure as YSException rather than SQLException.
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	public List<VerificaEntry> getByBillId(long fid) {
		return dao.queryForEq("billId", fid);
	}

	@Override
	public RuntimeExceptionDao<VerificaEntry, Long> getDao() {
		return dao;
	}
}
