/*
 * Starts one background auto-commit sync per start command, reading the record kind from the
 * "type" extra and handing a new AutoCommitThread to the shared task pool. The service cannot be
 * bound, and in the sale edition the submitted task is also registered with the sale session.
 */
package com.dornemex.youshang.android.scm.business.global.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.scm.YSApplication;

public class AutoCommitService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no type, so no work is scheduled and the system is asked not to
        // recreate the service.
        if (intent == null) {
            return START_NOT_STICKY;
        } else {
            // A missing extra yields -1, which matches no case in AutoCommitThread.run, so that
            // task syncs nothing.
            int type = intent.getIntExtra("type", -1);
            // The sale edition submits the task so the returned handle can be added to
            // SaleSession; other editions just execute it.
            if (YSApplication.isSaleVersion()) {
                SaleSession.getInstance().addTask(TaskExecutor.submit(new AutoCommitThread(type, this)));
            } else {
                TaskExecutor.execute(new AutoCommitThread(type, this));
            }
        }
        // Each start command builds its own runnable, and overlapping runs meet on
        // AutoCommitThread's static per-step locks.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
