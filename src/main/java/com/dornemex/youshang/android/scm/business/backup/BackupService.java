/*
 * Runs on an IntentService worker thread, one intent at a time. It copies the current database
 * file into the backup directory, records the copy through BackupStore, and reports the result to
 * the caller's ResultReceiver. onCreate builds the SystemDatabaseHelper and BackupStore before any
 * intent is handled, because createBackup depends on them. Each intent carries a receiver and a
 * BackupInfo whose mode selects an automatic or manual backup. Success sends code 4 with the new
 * record and failure sends code 5. After a successful automatic backup, automatic backups beyond
 * the configured count are pruned, removing both the record and the file.
 */
package com.dornemex.youshang.android.scm.business.backup;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.StreamUtils;
import com.dornemex.youshang.android.scm.common.config.StoragePaths;
import com.dornemex.youshang.android.scm.model.backup.BackupInfo;
import com.dornemex.youshang.android.scm.model.backup.BackupMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * 数据备份服务类
 */
public class BackupService extends IntentService {

    private SystemDatabaseHelper databaseHelper;
    private BackupStore backupStore;

    public BackupService() {
        super("BackupService");
    }

    public BackupService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("BackupService", "BackupService--->onCreate()");
        databaseHelper = new SystemDatabaseHelper(this);
        backupStore = new BackupStore(databaseHelper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("BackupService", "BackupService--->onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 处理Intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug("BackupService", "BackupService--->onHandleIntent.");
        // Precondition: any intent that carries backup_info must also carry this receiver, because
        // it is used without a null check below.
        ResultReceiver receiver = intent.getParcelableExtra("result_receiver");
        BackupInfo object = (BackupInfo) intent.getSerializableExtra("backup_info");
        // An intent without backup_info is ignored, and nothing is sent back.
        if (object != null) {
            // Only the mode string of the incoming object is used. Enum.valueOf throws if that
            // string matches no BackupMode constant.
            BackupInfo backupInfo = createBackup(BackupMode.valueOf(object.getBackupMode()));
            Bundle data = new Bundle();
            if (backupInfo != null) {
                Logger.debug("BackupService", "Backup successful.");
                data.putSerializable("backup_info", backupInfo);
                receiver.send(4, data);
            } else {
                Logger.debug("BackupService", "Backup failed.");
                // createBackup returns null for every kind of failure, so the failure bundle can
                // only carry the fixed code 0.
                data.putInt("code", 0);
                data.putString("desc", "Backup failed.");
                receiver.send(5, data);
            }
        }
    }

    /**
     * 创建备份
     *
     * @param mode 备份模式
     * @return 备份信息，失败时返回null
     */
    private BackupInfo createBackup(BackupMode mode) {
        // This is the same database name that BackupFileCopier uses: the open account set's file.
        File databaseFile = getDatabasePath(DatabaseHelper.createDatabaseNameWithFdb(YSApplication.getFdb()));
        // One timestamp feeds both the description text and createDate, so the two always agree.
        Date currentDate = new Date();

        // 检查数据库文件是否存在
        if (!databaseFile.exists()) {
            Logger.warn("BackupService", "Database is not exists, ignoring backup.");
            return null;
        }
        FileOutputStream outputStream = null;
        try {
            BackupInfo backupInfo = null;

            // The name comes from today's latest record of any mode (see
            // BackupStore.generateFileName), and it is generated before the mode is validated.
            String filename = backupStore.generateFileName(mode);
            String description;
            String createBy;
            // ZD is tagged as created by system and SD as created by user. Any other mode returns
            // null before any file is created.
            switch (mode) {
                case ZD:
                    description = "自动备份于" + DateUtils.formatDateTime(currentDate);
                    createBy = "system";
                    break;
                case SD:
                    description = "手动备份于" + DateUtils.formatDateTime(currentDate);
                    createBy = "user";
                    break;
                default:
                    Logger.error("BackupService", "Unkown mode: " + mode + ", backup cancled.");
                    return null;
            }

            // 拼接备份文件路径
            String filepath = StoragePaths.getBackupPath() + File.separator + filename + ".db";
            // 创建备份文件
            File backupFile = new File(filepath);
            // The directory and file are created only when missing. The results of mkdirs and
            // createNewFile are not checked, so a failure here surfaces as a FileNotFoundException
            // when the stream opens, which ends in a null result.
            if (!backupFile.exists()) {
                // 备份目录是否存在
                File fileDir = backupFile.getParentFile();
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // 创建新文件
                backupFile.createNewFile();
            }
            // 将数据库文件内容写入备份目录
            outputStream = new FileOutputStream(filepath);
            StreamUtils.copyStream(new FileInputStream(databaseFile), outputStream);

            backupInfo = new BackupInfo();
            backupInfo.setBackupMode(mode.toString());
            backupInfo.setFilename(filename);
            backupInfo.setPath(filepath);
            // The size is read after the copy, so it is the length of the written backup file.
            backupInfo.setSize(backupFile.length());
            backupInfo.setDescription(description);
            backupInfo.setCreateBy(createBy);
            backupInfo.setCreateDate(currentDate);
            backupInfo.setVersion(29);
            backupInfo.setFdbId(YSApplication.getFdbId());

            // If the insert creates no row, control falls through to return null, and the copied
            // file is left on disk.
            if (backupStore.saveBackup(backupInfo) > 0) {
                // Only ZD has a case, so manual backups are never pruned.
                switch (mode) {
                    case ZD:
                        final boolean autoDelete;
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                        // Auto-delete is on when the preference has never been set.
                        autoDelete = prefs.getBoolean("bkisautodel", true);
                        if (autoDelete) {
                            // The preference holds an index into AppConstants.BACKUP_FILE_COUNTS
                            // rather than the count itself. The default index is 6.
                            int backupFileCountOrdinal = prefs.getInt("bkfilecounts", 6);
                            int numberOfFilesToKeep = AppConstants.BACKUP_FILE_COUNTS[backupFileCountOrdinal];
                            // 按id降序排列的自动备份记录
                            List<BackupInfo> backupList = backupStore.queryByMode(BackupMode.ZD);
                            int totalFiles = backupList.size();
                            // For example, with 8 automatic records and 5 to keep, this is 3. The
                            // loop then removes indices 5, 6 and 7 of the newest-first list, which
                            // are the three oldest.
                            int numberOfFilesToDelete = totalFiles - numberOfFilesToKeep;
                            Logger.info("BackupService", "Total: " + totalFiles + ", DeleteCount: " + numberOfFilesToDelete);
                            // 删除超出保留数量的自动备份
                            if (numberOfFilesToDelete > 0) {
                                for (int i = numberOfFilesToKeep; i < totalFiles; i++) {
                                    BackupInfo exceedAutoBackupInfo = backupList.get(i);
                                    // The record is deleted first and the file second. A missing
                                    // file is skipped, and the result of the delete is not
                                    // checked.
                                    backupStore.deleteBackup(exceedAutoBackupInfo);

                                    File exceedAutoBackupFile = new File(backupList.get(i).getPath());
                                    if (exceedAutoBackupFile.exists()) {
                                        exceedAutoBackupFile.delete();
                                    }
                                }
                            }
                        }
                        break;
                }
                return backupInfo;
            }
        } catch (FileNotFoundException e) {
            // Both kinds of I/O failure are printed and end in the final return null, which
            // onHandleIntent turns into code 5.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
