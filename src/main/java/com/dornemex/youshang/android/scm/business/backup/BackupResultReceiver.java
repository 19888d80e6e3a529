/*
 * Receives integer result codes on the Handler's thread and routes each one to whichever of three
 * optional callbacks is set. Codes 1 to 3 drive the BackupCallback lifecycle, code 4 hands the
 * BackupInfo from the bundle to the ResultCallback, and code 5 reports an error code and text to
 * the ErrorCallback. Callbacks that are unset are skipped. Codes outside 1 to 5 fall through the
 * switch and do nothing.
 */
package com.dornemex.youshang.android.scm.business.backup;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.model.backup.BackupInfo;

/**
 * 备份操作回调类
 */
public class BackupResultReceiver extends ResultReceiver {

    private Handler handler;

    private ResultCallback resultCallback;

    private ErrorCallback errorCallback;

    public BackupResultReceiver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        Logger.debug("BackupServiceReceiver", "---> Backup callback, resultCode: " + resultCode);

        switch (resultCode) {
            // 开始备份
            case 1: {
                if (backupCallback != null) {
                    backupCallback.onStart();
                }
                break;
            }
            // 备份进度
            case 2: {
                if (backupCallback != null) {
                    // The BackupInfo under backup_info is forwarded as is. Total and done are
                    // always passed as 0 here.
                    BackupInfo backupInfo = (BackupInfo) resultData.getSerializable("backup_info");
                    backupCallback.onProgress(backupInfo, 0, 0);
                }
                break;
            }
            // 备份完成
            case 3: {
                if (backupCallback != null) {
                    backupCallback.onFinish();
                }
                break;
            }
            // 备份成功
            case 4: {
                // Both the bundle and the callback must be present. A code 4 without a bundle is
                // dropped rather than reported as an error.
                if (resultData != null && resultCallback != null) {
                    BackupInfo backupInfo = (BackupInfo) resultData.getSerializable("backup_info");
                    resultCallback.onResult(backupInfo);
                }
                break;
            }
            // 备份失败
            case 5: {
                // A missing bundle is reported with code -1 and a fixed message. Otherwise the
                // code and text come from the bundle.
                if (resultData == null) {
                    if (errorCallback != null) {
                        errorCallback.onError(-1, "Unknown Error!!!");
                    }
                } else {
                    if (errorCallback != null) {
                        // Bundle.getInt returns 0 when the key is absent.
                        int errorCode = resultData.getInt("code");
                        String description = resultData.getString("backup_info");
                        errorCallback.onError(errorCode, description);
                    }
                }
                break;
            }
        }
    }

    /**
     * 备份操作回调函数
     */
    private BackupCallback backupCallback;

    /**
     * Lifecycle hooks for codes 1, 2 and 3, invoked from onReceiveResult.
     */
    public interface BackupCallback {
        /**
         * 开始备份
         */
        public void onStart();

        /**
         * 进度
         */
        public void onProgress(BackupInfo backupInfo, long total, long done);

        /**
         * 备份完成
         */
        public void onFinish();
    }

    /**
     * 结果回调
     */
    public interface ResultCallback {
        public void onResult(BackupInfo backupInfo);
    }

    /**
     * Replaces any earlier callback. Passing null stops delivery of code 4 results.
     */
    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * 错误处理回调函数
     */
    public interface ErrorCallback {
        public void onError(int errorCode, String description);
    }

    /**
     * Replaces any earlier callback. Passing null makes code 5 silent.
     */
    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }
}
