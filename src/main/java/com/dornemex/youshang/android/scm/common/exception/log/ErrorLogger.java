/*
 * Collects formatted error records from any thread and hands them to a background writer thread.
 * getInstance creates the single logger and, on that first creation only, starts a LogFileWriter
 * on log.txt under the log path. log builds a multi-line record with time, tag, type, message and
 * device details, then pushes it into a shared LogQueue. The writer periodically calls takeLogs to
 * drain that queue. setEnabled(false) makes log drop records without queueing them.
 */
package com.dornemex.youshang.android.scm.common.exception.log;

import com.dornemex.sdk.common.upgrade.VersionInfo;
import com.dornemex.sdk.common.util.AppUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.config.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class ErrorLogger {
    private static ErrorLogger instance = null;

    /**
     * SimpleDateFormat is not thread-safe, so every format call below locks on this shared
     * instance.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private boolean enabled = true;

    public static ErrorLogger getInstance() {
        if (instance == null) {
            synchronized (ErrorLogger.class) {
                if (instance == null) {
                    instance = new ErrorLogger();
                    String filePath = StoragePaths.getLogPath() + File.separator + "log.txt";
                    // The writer thread starts before instance is returned. It reaches back
                    // through getInstance, which by then sees the field already set.
                    new Thread(new LogFileWriter(filePath)).start();
                }
            }
        }
        return instance;
    }

    private ErrorLogger() {
    }

    private String cachedDeviceInfo = null;

    private LogQueue queue = new LogQueue();

    /**
     * Null arguments are replaced with placeholder text so the record always has all three fields.
     * The call can block while the queue holds 5000 records.
     */
    public void log(String tag, String type, String msg) {
        if (enabled) {
            StringBuffer buff = new StringBuffer();
            Date date = new Date();

            tag = tag == null ? "null" : tag;
            type = type == null ? "noType" : type;
            msg = msg == null ? "no message" : msg;

            String time;
            synchronized (dateFormat) {
                time = dateFormat.format(date);
            }
            buff.append(time).append(": ")
                    .append(tag)
                    .append(System.getProperty("line.separator"));

            buff.append("Type: ").append(type)
                    .append(System.getProperty("line.separator"));

            buff.append("Message: ").append(msg)
                    .append(System.getProperty("line.separator"));

            buff.append(getDeviceInfo());
            queue.enqueue(buff.toString());

        }

    }

    /**
     * Built once on first use and reused afterwards, so the values seen on that first call appear
     * in every later record. The username is empty when no fdb is set.
     */
    private String getDeviceInfo() {
        if (cachedDeviceInfo == null) {
            StringBuffer buff = new StringBuffer();
            VersionInfo vi = AppUtils.getVersionInfo(YSApplication.getAppContext());

            buff.append("name:" + vi.getVersionName() + " code:" + vi.getVersionCode())
                    .append(System.getProperty("line.separator"));
            buff.append("fdbId:" + YSApplication.getServiceId())
                    .append(System.getProperty("line.separator"));
            buff.append("username:"
                    + (YSApplication.getFdb() == null ? "" : YSApplication.getFdbUseUserName()))
                    .append(System.getProperty("line.separator"));
            buff.append("BRAND:" + android.os.Build.BRAND)
                    .append(System.getProperty("line.separator"));
            buff.append("MODEL:" + android.os.Build.MODEL)
                    .append(System.getProperty("line.separator"));
            buff.append("MANUFACTURER:" + android.os.Build.MANUFACTURER)
                    .append(System.getProperty("line.separator"));
            buff.append("RELEASE:" + android.os.Build.VERSION.RELEASE)
                    .append(System.getProperty("line.separator"));
            buff.append("ID:" + android.os.Build.ID)
                    .append(System.getProperty("line.separator"));
            buff.append("SDK_INT:" + android.os.Build.VERSION.SDK_INT)
                    .append(System.getProperty("line.separator"));
            cachedDeviceInfo = buff.toString();
        }
        return cachedDeviceInfo;
    }

    /**
     * Blocks until at least one record is queued, then returns and clears everything queued so
     * far.
     */
    public LinkedList<String> takeLogs() {
        return queue.drainAll();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
