/*
 * Wraps the ORMLite DAO for BackupInfo records obtained from SystemDatabaseHelper. It offers
 * insert, delete, newest-first queries by mode or by the type column, and the next backup file
 * name. Every query orders by id descending, so the first row is always the most recently inserted
 * record. Query methods catch SQLException, print it and return null. Insert and delete go through
 * RuntimeExceptionDao, which raises SQL errors as runtime exceptions instead.
 */
package com.dornemex.youshang.android.scm.business.backup;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.DocumentNumberUtil;
import com.dornemex.youshang.android.scm.model.backup.BackupInfo;
import com.dornemex.youshang.android.scm.model.backup.BackupMode;

import java.sql.SQLException;
import java.util.List;

/**
 * 备份记录数据处理类
 */
public class BackupStore {

    private RuntimeExceptionDao<BackupInfo, Long> dao;

    public BackupStore(SystemDatabaseHelper databaseHelper) {
        this.dao = databaseHelper.getBackupDao();
    }

    /**
     * 保存备份信息
     *
     * @param backupInfo 备份信息
     * @return 创建记录数
     */
    public int saveBackup(BackupInfo backupInfo) {
        // Returns the number of rows created. BackupService treats any value above 0 as success.
        return dao.create(backupInfo);
    }

    /**
     * 删除备份信息
     *
     * @param backupInfo 备份信息
     * @return 删除记录数
     */
    public int deleteBackup(BackupInfo backupInfo) {
        return dao.delete(backupInfo);
    }

    /**
     * 根据模式查询备份记录
     *
     * @param backupMode 模式
     * @return 备份记录
     */
    public List<BackupInfo> queryByMode(BackupMode backupMode) {
        List<BackupInfo> backupList = null;
        try {
            QueryBuilder<BackupInfo, Long> builder = dao.queryBuilder();
            builder.orderByRaw("id desc");
            // Matches the string form of the enum, which is the form BackupService stores through
            // mode.toString().
            backupList = builder.where().eq("backupMode", backupMode.toString()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return backupList;
    }

    /**
     * 根据类型查询备份记录
     */
    public List<BackupInfo> queryByType(int dbVersion) {
        List<BackupInfo> backupList = null;
        try {
            QueryBuilder<BackupInfo, Long> builder = dao.queryBuilder();
            builder.orderByRaw("id desc");
            backupList = builder.where().eq("type", dbVersion).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return backupList;
    }

    /**
     * 根据类型查询最新的一条备份记录
     */
    public BackupInfo queryLatestByType(int dbVersion) {
        BackupInfo backupInfo = null;
        try {
            QueryBuilder<BackupInfo, Long> builder = dao.queryBuilder();
            builder.orderByRaw("id desc");
            // queryForFirst returns null when no row matches.
            backupInfo = builder.where().eq("type", dbVersion).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return backupInfo;
    }

    /**
     * 创建新的备份文件名，序号取当天最新备份序号加1
     */
    public String generateFileName(BackupMode backupMode) {
        try {
            QueryBuilder<BackupInfo, Long> builder = dao.queryBuilder();
            builder.orderByRaw("id desc");
            BackupInfo backupInfo;
            // Takes today's newest record whatever its mode, so automatic and manual backups share
            // one daily sequence.
            backupInfo = builder.where().between("createDate", DateUtils.toDate(DateUtils.getTodayStart()),
                    DateUtils.toDate(DateUtils.getTodayEnd())).queryForFirst();
            if (backupInfo != null) {
                String filename = backupInfo.getFilename();
                // The sequence number is the text after the last hyphen. For example, a name
                // ending in -3 gives 4. Integer.valueOf throws an uncaught NumberFormatException
                // if that part is not numeric.
                String[] fileNames = filename.split("-");
                if (fileNames.length > 0) {
                    int queue = Integer.valueOf(fileNames[fileNames.length - 1]);
                    queue++;
                    return DocumentNumberUtil.buildBackupName(backupMode, queue);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached when there is no record today or when the query fails, so the sequence starts at
        // 1.
        return DocumentNumberUtil.buildBackupName(backupMode, 1);
    }

}
