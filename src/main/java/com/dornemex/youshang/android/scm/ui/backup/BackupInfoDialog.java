/*
 * Shows one backup's details in a CustomDialog and passes the user's choice back to a caller. The
 * constructor stores the context and the backup, setListener registers the callback, and show2
 * builds the dialog, filling its body from createContentView. The restore and delete buttons each
 * pass the same BackupInfo to the listener and then dismiss the dialog; with no listener set they
 * only dismiss it.
 */
package com.dornemex.youshang.android.scm.ui.backup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.backup.BackupInfo;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * 显示备份文件信息的对话框，可恢复或删除该备份
 */
public class BackupInfoDialog {

    private Context mContext;

    private BackupInfo backupInfo;
    
    /**
     * Read when a button is clicked, not when the dialog is built, so it may be set before or
     * after show2; null makes both buttons only close the dialog.
     */
    private OnBackupActionListener listener;

    /**
     * 初始化BackupInfoDialog
     * 
     * @param context
     *            上下文
     * @param backupInfo
     *            备份文件信息
     */
    public BackupInfoDialog(Context context, BackupInfo backupInfo) {
        super();
        this.mContext = context;
        this.backupInfo = backupInfo;
    }

    /**
     * 显示对话框
     */
    public void show2() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(R.string.backup_file_info);
        builder.setCustomView(createContentView());
        builder.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onRestore(backupInfo);
                }
                dialog.dismiss();
            }
        }).setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onDelete(backupInfo);
                }
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Inflates the body without a parent and fills four fields from backupInfo: the size goes
     * through Android's Formatter for localized units, and the path is lower-cased, with
     * StringUtils.lowerCase giving null for a null path rather than throwing.
     */
    private View createContentView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_backup_info, null);
        TextView filenameTxv = (TextView) contentView.findViewById(R.id.tv_filename);
        TextView fileSizeTxv = (TextView) contentView.findViewById(R.id.tv_file_size);
        TextView backupTimeTxv = (TextView) contentView.findViewById(R.id.tv_backup_time);
        TextView fileDirTxv = (TextView) contentView.findViewById(R.id.tv_path);
        
        filenameTxv.setText(backupInfo.getFilename());
        fileSizeTxv.setText(Formatter.formatFileSize(mContext, backupInfo.getSize()));
        backupTimeTxv.setText(DateUtils.formatDate(backupInfo.getCreateDate()));
        fileDirTxv.setText(StringUtils.lowerCase(backupInfo.getPath()));
        return contentView;
    }
    
    public void setListener(OnBackupActionListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the caller to act on the chosen backup; each method gets the BackupInfo the
     * dialog was built with.
     */
    public static interface OnBackupActionListener {
        public void onRestore(BackupInfo info);

        public void onDelete(BackupInfo info);
    }

}
