package com.dornemex.youshang.android.scm.business.login;

import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

/**
 * The record of which account set was opened last on this device (read at start to reopen it).
 */
public class LoginRecordManager {

	private final SystemDatabaseHelper helper;

	public LoginRecordManager(SystemDatabaseHelper helper) {
		this.helper = helper;
	}

	/**
	 * Forgets the last opened account set, so the next start asks for a login.
	 */
	public void clearLastLogin() {
		UpdateBuilder<FDB, Long> builder = helper.getFdbDao().updateBuilder();
		try {
			builder.updateColumnValue("lastLoginTime", null);
			builder.update();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
