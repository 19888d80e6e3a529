/*
 * Process-wide handler for uncaught exceptions: once init() registers it, each crash is logged,
 * appended to a crash log file, reported through EventTracker, and then the app's activities are
 * finished and the process is killed. One instance is shared through getInstance(), and init()
 * must be called on it before it takes effect. The file is written on TaskExecutor while the
 * crashing thread waits, so the log is saved before the process ends. The file is restarted once
 * it passes 20 KB, and entries may be stored through DesCipher as Base64 depending on the logger
 * level.
 */
package com.dornemex.youshang.android.scm.common.lifecycle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.upgrade.VersionInfo;
import com.dornemex.sdk.common.util.AppUtils;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.config.StoragePaths;
import com.dornemex.youshang.android.scm.common.util.DesCipher;
import com.dornemex.youshang.android.scm.common.util.HttpUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @brief UncaughtException处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured in init() before this handler replaces it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    private Map<String, String> customInfo;

    private DateFormat dateFormat;

    /**
     * Zero-length array used only as the monitor for creating the single instance.
     */
    private static byte[] LOCK = new byte[0];

    /**
     * volatile so the unsynchronized first check in getInstance() sees a fully built instance.
     */
    private static volatile CrashHandler instance = null;

    private CrashHandler(Context context) {
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        customInfo = new HashMap<String, String>();
    }

    /**
     * Double-checked creation: only the first call's context is used; later calls return the
     * existing instance and ignore their argument.
     */
    public static CrashHandler getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        synchronized (LOCK) {
            if (instance == null) {
                instance = new CrashHandler(context);
            }
        }

        return instance;
    }

    /**
     * 初始化并注册为默认处理器
     */
    public void init() {
        // Keeps the application context rather than whatever was passed (an Activity, say), since
        // this object lives as long as the process.
        context = context.getApplicationContext();
        // 获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /*
     * (non-Javadoc)
     * @see
     * java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread
     * , java.lang.Throwable)
     */
    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        // A null throwable skips this log; handleException() still reports it.
        if (ex != null) Logger.debug("YS.CrashHandler", "", ex);

        // handleException() returns false only for a null throwable. In every case the process is
        // killed afterwards.
        if (!handleException(ex) && defaultHandler != null) {
            Logger.warn("YS.CrashHandler", "Default Handler Exception...");
        }

        // 退出程序
        exitApp();
    }

    /**
     * 错误日志上传库
     *
     * @param ex
     * @return true 错误日志已上传 false 错误日志未被上传
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            // Reports a placeholder throwable so the crash is still recorded; the method then
            // returns false.
            EventTracker.reportError(context, new Throwable("no exception obj"));
        } else {
            // The file write runs on TaskExecutor; this thread waits for it to finish before it
            // goes on to exitApp(), which kills the process.
            try {
                // Failures from submit() or get() are printed and ignored, so the error report
                // below is still sent.
                TaskExecutor.submit(new Runnable() {

                    @Override
                    public void run() {
                        saveCrashLog(ex);
                    }
                }).get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The service id is appended to the message text, and the original throwable is kept
            // as the cause.
            EventTracker.reportError(context, new Throwable(ex.getMessage() + YSApplication.getServiceId(), ex));
            Logger.debug("Y_(^@^)_Y", "YS.CrashHandler------->handleException()");
            // 报告错误
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    private void saveCrashLog(final Throwable ex) {
        // Writes nothing unless external storage is mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                // The log path has no trailing separator, so one is added before crash.txt.
                String sdPath = StoragePaths.getLogPath() + File.separator
                        + "crash.txt";
                File file = new File(sdPath);
                if (!file.exists()) {
                    // Recreates the log folder if it has gone since StoragePaths set it up.
                    if (!file.getParentFile().exists()) file.getParentFile()
                            .mkdirs();
                    file.createNewFile();
                } else {
                    Logger.info("YS.CrashHandler", "file length:" + file.length());
                    // A file over 20 KB (20,480 bytes) is deleted and started afresh, so the log
                    // holds only recent crashes instead of growing without limit.
                    if (file.length() > 1024 * 20) {
                        file.delete();
                        file.createNewFile();
                    }
                }
                // The entry starts with the stack trace; the lines below add version, service id,
                // user name, device and build details and a timestamp, each followed by the
                // platform line separator, then a blank line.
                StringWriter w = new StringWriter();
                ex.printStackTrace(new PrintWriter(w));
                StringBuffer sb = w.getBuffer();
                VersionInfo versionInfo = AppUtils.getVersionInfo(context);
                sb.append(
                        "name:" + versionInfo.getVersionName() + " code:" +
                                versionInfo.getVersionCode())
                        .append(System.getProperty("line.separator"));
                sb.append("fdbId:" + YSApplication.getServiceId()).append(
                        System.getProperty("line.separator"));
                // The user name is empty when YSApplication.getFdb() is null.
                sb.append(
                        "username:" +
                                (YSApplication.getFdb() == null ? "" : YSApplication
                                        .getFdbUseUserName())).append(
                        System.getProperty("line.separator"));
                sb.append("BRAND:" + android.os.Build.BRAND).append(
                        System.getProperty("line.separator"));
                sb.append("MODEL:" + android.os.Build.MODEL).append(
                        System.getProperty("line.separator"));
                sb.append("MANUFACTURER:" + android.os.Build.MANUFACTURER)
                        .append(System.getProperty("line.separator"));
                sb.append("RELEASE:" + android.os.Build.VERSION.RELEASE).append(
                        System.getProperty("line.separator"));
                sb.append("ID:" + android.os.Build.ID).append(
                        System.getProperty("line.separator"));
                sb.append("SDK_INT:" + android.os.Build.VERSION.SDK_INT).append(
                        System.getProperty("line.separator"));
                // Build.SERIAL exists from API 9 and Build.getRadioVersion() from API 14, so each
                // is added only where the device has it.
                if (android.os.Build.VERSION.SDK_INT >= 9) {
                    sb.append("SERIAL:" + android.os.Build.SERIAL).append(
                            System.getProperty("line.separator"));
                }
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    sb.append("RadioVersion:" + android.os.Build.getRadioVersion()).append(
                            System.getProperty("line.separator"));
                }
                sb.append(new Date().toString()).append(
                        System.getProperty("line.separator"));
                sb.append(System.getProperty("line.separator"));
                String msg = sb.toString();
                // When Logger.level is at least Log.ERROR (6), the entry is stored through
                // DesCipher as Base64 text and followed by "&splittag&" so that entries appended
                // one after another can be split apart again.
                if (Logger.level >= Log.ERROR) {
                    DesCipher desCipher = new DesCipher("errorlog");
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    msg = new String(desCipher.encryptBytesToBase64(msg
                            .getBytes()));
                    msg = msg + "&splittag&";
                }
                // Opened in append mode, so each crash adds to the file kept or recreated above.
                FileWriter fw = new FileWriter(file, true);
                fw.write(msg);
                fw.flush();
                fw.close();
                // Runs only after a successful write; an IOException above skips it.
                HttpUtils.clearCookies();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 退出程序
     */
    private void exitApp() {
        // Activities are finished and EventTracker told first, because nothing after killProcess()
        // can be relied on to run.
        YSApplication.finishAllActivities();
        EventTracker.onKillProcess(context);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
