/*
 * Login helpers built on YSApplication: getLoginId and getSiId both return the service id, and
 * requireLogin stops an action when YSApplication.getFdb() is null. In that case it shows a dialog
 * whose confirm button opens LoginActivity and, unless finish is false, finishes the activity;
 * cancel only closes the dialog.
 */
package com.dornemex.youshang.android.scm.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.ui.cloud.LoginActivity;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;

public class LoginUtils {

    public static long getLoginId() {
        return YSApplication.getServiceId();
    }

    /**
     * The service id sent as siId, the same as getLoginId().
     */
    public static long getSiId() {
        return YSApplication.getServiceId();
    }

    /**
     * Same as requireLogin(activity, true), so confirming also finishes the activity.
     */
    public static void requireLogin(final Activity activity) throws YSException {
        requireLogin(activity, true);
    }

    public static void requireLogin(final Activity activity, final boolean finish) throws YSException {
        if (YSApplication.getFdb() == null) {
            // With a null or finishing activity nothing is shown and no exception is thrown, so
            // the call returns as if the user were logged in.
            if (activity != null && !activity.isFinishing()) {
                CustomDialog.Builder builder = new CustomDialog.Builder(
                        activity).setTitle(R.string.zhihui_tip);
                builder.setMessage("请登录后再操作");

                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                activity.startActivity(new Intent(activity,
                                        LoginActivity.class));
                                if (finish) {
                                    activity.finish();
                                }
                            }
                        });
                builder.setNeutralButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                // show() does not wait for a button, so this throw stops the caller at once while
                // the dialog stays on screen; the button listeners run later.
                throw new YSException(YSException.Type.NO_LOGIN);
            }
        }
    }

}
