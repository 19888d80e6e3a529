/*
 * Works out and creates the app's folders (root, backup, commodity, commodity images, log, config,
 * cache) under one base directory and keeps their paths in static fields. The base is external
 * storage when it is mounted, otherwise the app's internal cache directory. Each getter calls
 * initDirectories() while its own field is null, and that call recomputes and recreates every
 * folder, so a failed first attempt is tried again on the next call. Paths are stored without a
 * trailing separator, so callers add File.separator before a file name.
 */
package com.dornemex.youshang.android.scm.common.config;

import android.content.Context;
import android.os.Environment;

import com.dornemex.youshang.android.scm.YSApplication;

import java.io.File;

public class StoragePaths {

    /**
     * Set only by initDirectories(); null until that call gets this far without an exception.
     */
    private static String rootPath = null;

    private static String commodityPath = null;

    private static String commodityImagePath = null;

    private static String backupPath = null;

    /**
     * Public, so it can also be read directly without the lazy set-up in getLogPath(); it stays
     * null until initDirectories() has run.
     */
    public static String logPath = null;

    public static String configPath = null;

    public static String cachePath = null;

    public static void initDirectories() {
        Context appContext = YSApplication.getAppContext();

        // Each name starts and ends with a separator so it can be appended straight to the base's
        // absolute path, e.g. /YouShang/scm/log/.
        final String rootDirName = File.separator + AppFolder.ROOT_DIR
                + File.separator;

        final String commodityParentDirName = rootDirName + "commodity"
                + File.separator;

        final String commodityDirName = commodityParentDirName + "image"
                + File.separator;

        final String backupDirName = rootDirName + "backup" + File.separator;

        final String logDirName = rootDirName + "log" + File.separator;

        final String configDirName = rootDirName + "config" + File.separator;

        final String cacheDirName = rootDirName + "cache" + File.separator;

        try {
            // Without external storage, the app's cache directory is used as the base instead.
            File baseFile;
            // isExternalStorageMounted() gives false on any error, so a failing state check also
            // falls back to the internal cache directory.
            if (!isExternalStorageMounted()) {
                // 获取app的缓存目录
                baseFile = appContext.getCacheDir();
            } else {
                baseFile = Environment.getExternalStorageDirectory();
            }
            {

                // mkdirs() results are ignored, so a path is recorded even if its folder couldn't
                // be made. File.getPath() drops the trailing separator, giving e.g.
                // <base>/YouShang/scm for the root.
                File rootDir = new File(baseFile.getAbsolutePath() + rootDirName);
                if (!rootDir.exists()) {
                    rootDir.mkdirs();
                }
                rootPath = rootDir.getPath();

                File backupDir = new File(baseFile.getAbsolutePath() + backupDirName);
                if (!backupDir.exists()) {
                    backupDir.mkdirs();
                }
                backupPath = backupDir.getPath();

                File commodityDir = new File(baseFile.getAbsolutePath() + commodityParentDirName);
                if (!commodityDir.exists()) {
                    commodityDir.mkdirs();
                }
                commodityPath = commodityDir.getPath();

                File commodityImageDir = new File(baseFile.getAbsolutePath() + commodityDirName);
                if (!commodityImageDir.exists()) {
                    commodityImageDir.mkdirs();
                }
                commodityImagePath = commodityImageDir.getPath();

                File logDir = new File(baseFile.getAbsolutePath() + logDirName);
                if (!logDir.exists()) {
                    logDir.mkdirs();
                }
                logPath = logDir.getPath();

                File configDir = new File(baseFile.getAbsolutePath() + configDirName);
                if (!configDir.exists()) {
                    configDir.mkdirs();
                }
                configPath = configDir.getPath();

                File cacheDir = new File(baseFile.getAbsolutePath() + cacheDirName);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                cachePath = cacheDir.getPath();
            }
        } catch (Exception e1) {
            // Fields set before the exception keep their values; the rest stay as they were (null
            // on the first run), so their getters return null and retry next time.
            e1.printStackTrace();
        }

    }

    /**
     * 获取缓存存放目录
     *
     * @return
     */
    public static String getCachePath() {
        // Runs the whole set-up on first use; returns null if that set-up failed before reaching
        // the cache folder.
        if (cachePath == null) initDirectories();
        return cachePath;
    }

    /**
     * 获取日志存放目录
     *
     * @return
     */
    public static String getLogPath() {
        if (logPath == null) initDirectories();
        return logPath;
    }

    /**
     * 获取配置存放目录
     *
     * @return
     */
    public static String getConfigPath() {
        if (configPath == null) initDirectories();
        return configPath;
    }

    /**
     * 获取商品图片存放目录
     *
     * @return
     */
    public static String getCommodityImagePath() {
        if (commodityImagePath == null) initDirectories();
        return commodityImagePath;
    }

    /**
     * 获取备份存放目录
     *
     * @return
     */
    public static String getBackupPath() {
        if (backupPath == null) initDirectories();
        return backupPath;
    }

    /**
     * True only when the state equals MEDIA_MOUNTED, so read-only storage counts as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        try {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
