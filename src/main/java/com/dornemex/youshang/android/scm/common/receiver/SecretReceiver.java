/*
 * Opens LogLevelSettingActivity as a main-action launch in a new task when a broadcast with the
 * secret-code action arrives. Any other action, or a null context or intent, is ignored.
 */
package com.dornemex.youshang.android.scm.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornemex.youshang.android.scm.ui.setting.LogLevelSettingActivity;

public class SecretReceiver extends BroadcastReceiver {

    private String secretCodeAction = "android.provider.Telephony.SECRET_CODE";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (context == null || intent == null) return;

        // Calling equals on the constant gives false for a null action instead of throwing.
        if (!secretCodeAction.equals(intent.getAction())) return;

        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.setClass(context, LogLevelSettingActivity.class);
        // A receiver's context is not an activity, and Android refuses to start an activity from
        // such a context unless FLAG_ACTIVITY_NEW_TASK is set.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
    }
}
