/*
 * Manages the app's local SQLite file system.db through ORMLite, holding backup records, users and
 * FDB entries. A fresh install builds all three tables from their entity classes in onCreate. An
 * existing file goes through onUpgrade, which runs every migration step above the stored version
 * in ascending order and then records version 10. Each step adds columns only when hasColumn does
 * not find them in the table's stored CREATE text, and does so inside its own transaction. Callers
 * get the helper via getSystemDatabaseHelper, then fetch lazily created, cached DAOs for each
 * table.
 */
package com.dornemex.youshang.android.scm.business.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.model.backup.BackupInfo;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.user.User;

import java.sql.SQLException;

public class SystemDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = SystemDatabaseHelper.class.getName();

	/**
	 * The three DAOs below start out null and are created on first request by their getters, then
	 * reused; RuntimeExceptionDao turns SQLException into unchecked exceptions.
	 */
	private RuntimeExceptionDao<BackupInfo, Long> backupDao;

	private RuntimeExceptionDao<User, Long> userDao;

	private RuntimeExceptionDao<FDB, Long> fdbDao = null;

	public SystemDatabaseHelper(Context context) {
		// Schema version 10 must stay equal to the value upgradeToNew returns, so adding a
		// migration means raising both.
		super(context, "system.db", null, 10);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Logger.info(TAG, "--------------------- onCreate ---------------------");
			// Tables are built from the entity classes at the current schema, so a new install
			// runs none of the upgradeToVersion steps.
			TableUtils.createTable(connectionSource, BackupInfo.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, FDB.class);
		} catch (SQLException e) {
			Logger.error(TAG, "Can't create database", e);
			// Rethrown unchecked because the overridden method cannot declare SQLException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Logger.debug(TAG, "--------------------- onUpgrade ---------------------");
		Logger.debug(TAG, "oldVersion: " + oldVersion + ", newVersion: " + newVersion);

		try {
			// On success oldVersion becomes 10; if a SQLException escapes, it keeps the old value
			// and the toast below is shown instead.
			oldVersion = upgradeToNew(db, connectionSource, oldVersion); // 比新的版本号小的都执行
		} catch (SQLException e) {
			e.printStackTrace();
			Toast.makeText(YSApplication.getAppContext(), "数据升级失败", Toast.LENGTH_LONG).show();
		}

		// Writes whatever oldVersion holds after the try: 10 when the migrations returned
		// normally.
		db.setVersion(oldVersion); // 要修改成新的版本号
	}

	public int upgradeToNew(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion) throws SQLException {
		// The checks are independent and cumulative, e.g. a stored version of 7 skips steps 2 to 7
		// and runs 8, 9 and 10 in that order.
		if (oldVersion < 2)
			upgradeToVersion2(db);
		if (oldVersion < 3)
			upgradeToVersion3(db);
		if (oldVersion < 4)
			upgradeToVersion4(db);
		if (oldVersion < 5)
			upgradeToVersion5(db);
		if (oldVersion < 6)
			upgradeToVersion6(db);
		if (oldVersion < 7)
			upgradeToVersion7(db);
		if (oldVersion < 8)
			upgradeToVersion8(db);
		if (oldVersion < 9)
			upgradeToVersion9(db);
		if (oldVersion < 10)
			upgradeToVersion10(db);

		return 10;
	}

	private void upgradeToVersion10(SQLiteDatabase db) {
		// Each step shares one pattern: setTransactionSuccessful is reached only if every
		// statement succeeds, so endTransaction commits then; otherwise it rolls back this step
		// alone, and the caught exception lets later steps still run.
		db.beginTransaction();

		try {
			if (!hasColumn(db, "fdb", "mainServiceStartDate", "VARCHAR")) {
				db.execSQL("alter table fdb add column mainServiceStartDate VARCHAR");
			}

			if (!hasColumn(db, "fdb", "mainServiceEndDate", "VARCHAR")) {
				db.execSQL("alter table fdb add column mainServiceEndDate VARCHAR");
			}

			db.setTransactionSuccessful();
		} catch (android.database.SQLException e) {
			e.printStackTrace();
			// Reports the exception's cause rather than the exception itself.
			ErrorReporter.reportError(e.getCause());
		} finally {
			db.endTransaction();
		}

	}

	private void upgradeToVersion9(SQLiteDatabase db) {
		db.beginTransaction();

		try {
			if (!hasColumn(db, "fdb", "mainServiceId", "VARCHAR")) {
				db.execSQL("alter table fdb add column mainServiceId VARCHAR");
			}

			if (!hasColumn(db, "fdb", "mainServiceName", "VARCHAR")) {
				db.execSQL("alter table fdb add column mainServiceName VARCHAR");
			}

			db.setTransactionSuccessful();
		} catch (android.database.SQLException e) {
			e.printStackTrace();
			ErrorReporter.reportError(e.getCause());
		} finally {
			db.endTransaction();
		}

	}

	private void upgradeToVersion8(SQLiteDatabase db) {
		db.beginTransaction();

		try {
			if (!hasColumn(db, "user", "isFree", "VARCHAR")) {
				db.execSQL("alter table user add column isFree VARCHAR");
			}

			if (!hasColumn(db, "user", "partnerId", "VARCHAR")) {
				db.execSQL("alter table user add column partnerId VARCHAR");
			}

			if (!hasColumn(db, "user", "logonName", "VARCHAR")) {
				db.execSQL("alter table user add column logonName VARCHAR");
				// Only when the column was just added are existing rows seeded with their
				// userName, so a rerun never overwrites values.
				db.execSQL("update user set logonName = userName");
			}

			db.setTransactionSuccessful();
		} catch (android.database.SQLException e) {
			e.printStackTrace();
			ErrorReporter.reportError(e.getCause());
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * This step has no catch, so an android.database.SQLException rolls back in finally and then
	 * propagates out of onUpgrade, which catches only java.sql.SQLException.
	 */
	private void upgradeToVersion7(SQLiteDatabase db) {
		db.beginTransaction();

		try {
			if (!hasColumn(db, "fdb", "expired", "SMALLINT")) {
				db.execSQL("alter table fdb add column expired SMALLINT default 0");
			}

			if (!hasColumn(db, "user", "realName", "VARCHAR")) {
				db.execSQL("alter table user add column realName VARCHAR");
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void upgradeToVersion6(SQLiteDatabase db) {
		db.beginTransaction();

		try {
			if (!hasColumn(db, "user", "rememberPwd", "INTEGER")) {
				db.execSQL("alter table user add column rememberPwd INTEGER");
			}

			if (!hasColumn(db, "user", "recentlyLogin", "INTEGER")) {
				db.execSQL("alter table user add column recentlyLogin INTEGER");
			}

			if (!hasColumn(db, "fdb", "userCount", "INTEGER")) {
				db.execSQL("alter table fdb add column userCount INTEGER");
			}

			if (!hasColumn(db, "fdb", "hidden", "SMALLINT")) {
				db.execSQL("alter table fdb add column hidden SMALLINT default 0");
			}

			// Runs on every pass of this step, resetting hidden to 0 for all rows, not only for a
			// freshly added column.
			db.execSQL("update fdb set hidden = 0");

			db.setTransactionSuccessful();
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	// Looks up the table's CREATE statement in sqlite_master to tell whether the column is already there
	private boolean hasColumn(SQLiteDatabase db, String tbName, String columnName, String columnType) {

		// The LIKE pattern matches the column in backtick-quoted form followed by its type, e.g.
		// mobile with VARCHAR becomes %mobile` VARCHAR%.
		Cursor cursor = db
				.rawQuery("select sql from sqlite_master  where type = 'table'  and name = ?  and sql like ?",
						new String[] { tbName, "%" + columnName + "` " + columnType + "%" });
		// Returns true only when a matching sqlite_master row exists and its sql text is
		// non-empty; the cursor is closed on every path.
		if (cursor != null && cursor.moveToNext()) {
			if (!TextUtils.isEmpty(cursor.getString(0))) {
				cursor.close();
				return true;
			} else {
				cursor.close();
				return false;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}

	private void upgradeToVersion2(SQLiteDatabase db) {
		db.beginTransaction();

		try {

			if (!hasColumn(db, "fdb", "lastUserName", "VARCHAR")) {
				db.execSQL("alter table fdb add column lastUserName VARCHAR");
			}

			// Copies adminName into lastUserName for every fdb row each time this step runs.
			db.execSQL("update fdb set lastUserName = adminName");
			db.setTransactionSuccessful();
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private void upgradeToVersion3(SQLiteDatabase db) {
		db.beginTransaction();

		try {

			if (!hasColumn(db, "fdb", "useUserName", "VARCHAR")) {
				db.execSQL("alter table fdb add column useUserName VARCHAR");
			}

			// Same seeding as step 2, filling useUserName from adminName in all rows.
			db.execSQL("update fdb set useUserName = adminName");

			db.setTransactionSuccessful();
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private void upgradeToVersion4(SQLiteDatabase db) {
		db.beginTransaction();

		try {
			if (!hasColumn(db, "user", "mobile", "VARCHAR")) {
				db.execSQL("alter table user add column mobile VARCHAR");
			}

			db.setTransactionSuccessful();
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private void upgradeToVersion5(SQLiteDatabase db) {
		db.beginTransaction();
		try {

			if (!hasColumn(db, "user", "email", "VARCHAR")) {
				db.execSQL("alter table user add column email VARCHAR");
			}

			db.setTransactionSuccessful();
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Lazy caching without synchronization: two threads calling at once may each create a DAO
	 * before one is stored.
	 */
	public  RuntimeExceptionDao<BackupInfo, Long> getBackupDao() {
		if (null == backupDao) {
			backupDao = getRuntimeExceptionDao(BackupInfo.class);
		}

		return backupDao;
	}

	public RuntimeExceptionDao<User, Long> getUserDao() {
		if (null == userDao) {
			userDao = getRuntimeExceptionDao(User.class);
		}

		return userDao;
	}

	public RuntimeExceptionDao<FDB, Long> getFdbDao() {
		if (null == fdbDao) {
			fdbDao = getRuntimeExceptionDao(FDB.class);
		}

		return fdbDao;
	}
	
	/**
	 * OpenHelperManager hands out a shared helper instance rather than a new one for each call.
	 */
	public static SystemDatabaseHelper getSystemDatabaseHelper(Context ctx) {
		return OpenHelperManager.getHelper(ctx, SystemDatabaseHelper.class);
	}

	@Override
	public void close() {
		super.close();
	}
}
