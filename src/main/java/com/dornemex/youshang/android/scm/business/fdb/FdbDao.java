package com.dornemex.youshang.android.scm.business.fdb;

import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The account sets known on this device, in the system database.
 */
public class FdbDao {

	private final RuntimeExceptionDao<FDB, Long> dao;

	public FdbDao(SystemDatabaseHelper helper) {
		dao = helper.getFdbDao();
	}

	/**
	 * The account set opened last on this device, or null when none was opened yet.
	 */
	public FDB findLastLogin() {
		try {
			return dao.queryBuilder().orderBy("lastLoginTime", false).where().isNotNull("lastLoginTime")
					.queryForFirst();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The account sets stored for this user.
	 */
	public List<FDB> findByUserName(String userName) {
		return dao.queryForEq("useUserName", userName);
	}

	/**
	 * Stores the account sets the cloud lists for a user in place of those stored before for the same
	 * user; the time an account set was last opened here is kept. A null list changes nothing.
	 */
	public void replaceAll(final List<FDB> fdbs) {
		if (fdbs == null) {
			return;
		}
		try {
			TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (FDB fdb : fdbs) {
						FDB old = dao.queryForId(fdb.getId());
						if (old != null && fdb.getLastLoginTime() == null) {
							fdb.setLastLoginTime(old.getLastLoginTime());
						}
					}
					for (FDB fdb : fdbs) {
						if (fdb.getUseUserName() != null) {
							DeleteBuilder<FDB, Long> builder = dao.deleteBuilder();
							builder.where().eq("useUserName", fdb.getUseUserName());
							builder.delete();
						}
					}
					for (FDB fdb : fdbs) {
						dao.createOrUpdate(fdb);
					}
					return null;
				}
			});
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stores the account set as the one opened last.
	 */
	public void saveLogin(FDB fdb) {
		fdb.setLastLoginTime(new Date());
		dao.createOrUpdate(fdb);
	}
}
