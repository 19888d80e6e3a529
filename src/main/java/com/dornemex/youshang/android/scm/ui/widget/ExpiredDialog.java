package com.dornemex.youshang.android.scm.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.cloud.LoginActivity;

/**
 * Builds, at construction, a CustomDialog with a message and a single OK button that cancels it
 * and opens LoginActivity in a fresh task; show() then displays it. A null or empty message falls
 * back to a string resource.
 */
public class ExpiredDialog {

    private CustomDialog dialog;

    public ExpiredDialog(final Context context, String msg) {
        showDialog(context, msg);
    }

    private void showDialog(final Context context, String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        if (TextUtils.isEmpty(msg)) {
            builder.setMessage(R.string.fdb_admin_isexpired_notmutiLocation);
        } else {
            builder.setMessage(msg);
        }
        builder.setTitle(R.string.zhihui_tip);
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                Intent loginIntent = new Intent(context, LoginActivity.class);
                // CLEAR_TASK with NEW_TASK clears the existing task, so Back cannot return to the
                // screens behind the login; NEW_TASK also lets a non-Activity context start it.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(loginIntent);
            }
        });

        dialog = builder.create();
        // Neither Back nor an outside touch closes it, so OK is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        dialog.show();
    }

}
