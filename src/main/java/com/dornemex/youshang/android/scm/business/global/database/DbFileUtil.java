/*
 * Deletes SQLite database files from the app's database folder and logs each outcome rather than
 * throwing. clearDatabase removes the current account set's database and its journal, both named
 * after the service id. clearDatabaseOf removes the .db file of a given name.
 */
package com.dornemex.youshang.android.scm.business.global.database;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.exception.YSException;

import java.io.File;

/**
 * 数据库文件工具类
 */
public class DbFileUtil {

	/**
	 * A null file, a missing file and a failed delete are only logged, so the caller cannot tell
	 * whether the file is gone.
	 */
	private static void deleteFile(File file) {
		if (file == null) {
			Logger.log("DbTransTool", "要删除的文件不能为null");
			return;
		}

		if (!file.exists()) {
			Logger.log("DbTransTool", "要删除的文件" + file.getPath() + "不存在");
			return;
		}

		if (file.delete()) {
			Logger.log("DbTransTool", "已删除" + file.getAbsolutePath());
		} else {
			Logger.log("DbTransTool", file.getAbsolutePath() + "删除失败");
		}
	}

	/**
	 * Needs an open account set and throws before any file is touched when there is none. Example:
	 * service id 42 deletes youshang_scm_42.db and then youshang_scm_42.db-journal.
	 */
	public static void clearDatabase() throws YSException {
		if (YSApplication.getFdb() == null) {
			throw new YSException("当前是空账套");
		}
		File file = YSApplication.getAppContext().getDatabasePath(
				"youshang_scm" + (YSApplication.getFdb() == null ? "" : "_" + YSApplication.getServiceId()) + ".db");
		deleteFile(file);

		file = YSApplication.getAppContext().getDatabasePath(
				"youshang_scm" + (YSApplication.getFdb() == null ? "" : "_" + YSApplication.getServiceId()) + ".db-journal");
		deleteFile(file);
	}

	/**
	 * Only the .db file is removed; a matching -journal file stays on disk.
	 */
	public static void clearDatabaseOf(String dbName) {
		File file = YSApplication.getAppContext().getDatabasePath(dbName + ".db");
		deleteFile(file);
	}
}
