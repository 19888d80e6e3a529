/*
 * Decides whether the current account set may keep being used and, when it may not, tells the user
 * in a dialog that also offers a contact page. checkLicense returns false only on the path that
 * shows the dialog. The free version returns true without a dialog, and so does a service that
 * ServiceHelper reports as invalid. An admin of a paid account under the location limit also gets
 * true with no dialog.
 */
package com.dornemex.youshang.android.scm.ui.global;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.ui.setting.RelationToOurActivity;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;

/**
 * 到期管理<br/>
 */
public class ExpiryChecker {

    private Context context;

    public ExpiryChecker(Context context) {
        this.context = context;
    }

    /**
     * 检测是否到期
     */
    public boolean checkLicense() {
        if (YSApplication.isFreeVersion()) {
            return true;
        }
        // Example: the service is valid and the user is not an admin, so the dialog is shown and
        // the method returns tostopService, which is false here.
        boolean tostopService = !ServiceHelper.isServiceValid(YSApplication.getFdb());
        if (!tostopService) {
            if (YSApplication.isFdbAdmin() && !YSApplication.isFreeAccount()
                    && !ServiceHelper.isLocationLimitReached(false)) {
                return true;
            }

            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setTitle(R.string.zhihui_tip);
            builder.setMessage(R.string.experie_message);
            // The negative button closes the dialog and then opens RelationToOurActivity from the
            // constructor's context; the positive button only closes it.
            builder.setNegativeButton(R.string.relation_our, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openRelationPage();
                }
            });
            builder.setPositiveButton(R.string.I_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }).show();
        }
        return tostopService;
    }


    private void openRelationPage() {
        Intent intent = new Intent(context, RelationToOurActivity.class);
        context.startActivity(intent);
    }

}
