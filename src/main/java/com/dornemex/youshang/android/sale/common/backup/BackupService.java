package com.dornemex.youshang.android.sale.common.backup;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.dornemex.youshang.android.scm.business.backup.BackupFileCopier;
import com.dornemex.youshang.android.scm.common.config.StoragePaths;

import java.io.File;
import java.io.IOException;

/**
 * Exports a copy of the local database to the backup folder, for support. The caller's
 * ResultReceiver (extra "receiver") gets 200 with the file in "path", 201 when there is no
 * database, 301 when there is no backup folder, and 500 when the copy fails.
 */
public class BackupService extends IntentService {

    public BackupService() {
        super("SaleBackupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        BackupFileCopier copier = new BackupFileCopier(this);
        File databaseFile = copier.getDatabaseFile();
        Bundle data = new Bundle();
        int resultCode;
        String backupPath = StoragePaths.getBackupPath();
        if (!databaseFile.exists()) {
            resultCode = 201;
        } else if (backupPath == null || !(new File(backupPath).isDirectory() || new File(backupPath).mkdirs())) {
            resultCode = 301;
        } else {
            File target = new File(backupPath, "export_" + System.currentTimeMillis() + ".db");
            try {
                copier.copyFile(databaseFile, target);
                data.putString("path", target.getAbsolutePath());
                resultCode = 200;
            } catch (IOException e) {
                e.printStackTrace();
                resultCode = 500;
            }
        }
        if (receiver != null) {
            receiver.send(resultCode, data);
        }
    }
}
