/*
 * Copies one file onto another through NIO channels and exposes the database file path for the fdb
 * that was current when the copier was built. copyFile only delegates to copyChannels, which
 * streams the whole source into the destination, truncating any existing destination, and closes
 * both channels whether the copy succeeds or fails.
 */
package com.dornemex.youshang.android.scm.business.backup;

import android.content.Context;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 数据库文件拷贝
 */
public class BackupFileCopier {

    private File databaseFile;

    public BackupFileCopier(Context context) {
        // The path is resolved once here, so a later change to YSApplication.getFdb() is not seen
        // by getDatabaseFile on this instance.
        databaseFile = context.getDatabasePath(DatabaseHelper.createDatabaseNameWithFdb(YSApplication.getFdb()));
    }

    /**
     * 拷贝文件
     */
    public void copyFile(File src, File desc) throws IOException {
        copyChannels(src, desc);
    }

    /**
     * 使用NIO复制文件
     */
    public void copyChannels(File src, File desc) throws IOException {
        // The source is opened before the try block, so a missing source throws before anything
        // else is opened. If opening the target fails, the finally block still closes the source.
        FileChannel sourceChannel = new FileInputStream(src).getChannel();
        FileChannel targetChannel = null;
        try {
            targetChannel = new FileOutputStream(desc).getChannel();
            // This copies from position 0 for the whole source size. A copy error is logged
            // and passed on to the caller.
            sourceChannel.transferTo(0, sourceChannel.size(), targetChannel);
        } catch (IOException e) {
            // The exception is rethrown after logging, so callers of copyFile still see the
            // failure.
            Logger.error("Backup.Restore", "Failed to copy file. " + e.toString());
            e.printStackTrace();
            throw e;
        } finally {
            if (sourceChannel != null) {
                sourceChannel.close();
            }
            if (targetChannel != null) {
                targetChannel.close();
            }
        }
    }

    /**
     * 当前数据库文件
     */
    public File getDatabaseFile() {
        return databaseFile;
    }
}
