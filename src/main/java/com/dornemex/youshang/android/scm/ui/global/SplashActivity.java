/*
 * Launch screen that either hands off to the unlock screen or prepares the app and routes it
 * onward. onCreate checks the app password first. If the password does not block the launch, it
 * posts mProcRunnable. That runnable configures the reporting SDK, restores the last logged-in
 * account set and its user, and then calls entryMainActivity or entryLoginActivity. Both entry
 * methods keep the splash visible for at least MINI_WAIT_TIME. Only the main-screen path also
 * posts mBackup, which may schedule a repeating alarm that starts BackupService.
 */
package com.dornemex.youshang.android.scm.ui.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornemex.sdk.report.ReportClient;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.upgrade.VersionInfo;
import com.dornemex.sdk.common.util.AppUtils;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DeviceUtils;
import com.dornemex.sdk.config.DeviceInfo;
import com.dornemex.sdk.config.SdkConfig;
import com.dornemex.sdk.statistics.StatisticsConfig;
import com.dornemex.youshang.android.sale.common.display.DisplayManager;
import com.dornemex.youshang.android.sale.ui.billing.SaleBillingActivity;
import com.dornemex.youshang.android.sale.ui.global.SaleHomeActivity;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.backup.BackupResultReceiver;
import com.dornemex.youshang.android.scm.business.backup.BackupService;
import com.dornemex.youshang.android.scm.business.backup.BackupStore;
import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.business.fdb.FdbDao;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.model.backup.BackupInfo;
import com.dornemex.youshang.android.scm.model.backup.BackupMode;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.cloud.LoginActivity;
import com.dornemex.youshang.android.scm.ui.setting.lock.LockViewActivity;

/**
 * Splash / Start activity
 */
public class SplashActivity extends BaseFragmentOrmLiteActivity {

    private static final String TAG = "YS.SplashActivity";

    /**
     * Minimum time in milliseconds the splash stays on screen, measured from mStartTime.
     */
    private static final long MINI_WAIT_TIME = 2 * 1000;

    /**
     * An intent carrying this action, compared case-insensitively, skips the app-password check
     * and goes straight to setup.
     */
    public static final String ACTION_UNCHECK_LOCK = "com.dornemex.youshang.android.scm.action.uncheck_lock";

    private TextView textName;
    private ImageView imageLogo;

    /**
     * Both are elapsedRealtime readings; mStartTime is taken just before mProcRunnable is posted,
     * and mEndTime when routing begins.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;

    private SharedPreferences mPref;

    /**
     * Set by autoLoginAndLoadRight, then read by mProcRunnable to choose between the main screen
     * and login.
     */
    private FDB mLastFdb;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        YSApplication.addActivity(this);

        OrientationManager.getInstance().updateOrientation(this);

        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        Intent intent = getIntent();

        if (ACTION_UNCHECK_LOCK.equalsIgnoreCase(intent.getAction())) {

            setContentView(R.layout.activity_splash);

            mStartTime = SystemClock.elapsedRealtime();
            // 执行操作
            getProcHandler().post(mProcRunnable);
        } else {
            // The lock screen is used only when the flag is on and a non-empty password is stored;
            // a flag without a password falls through to the normal splash.
            boolean pwdEnabled = mPref.getBoolean("app_pwd_enable", false);
            String appPwd = mPref.getString("app_pwd", null);

            if (pwdEnabled && !TextUtils.isEmpty(appPwd)) {
                // This branch never calls setContentView, because gotoLockDecodeView finishes this
                // activity at once.
                gotoLockDecodeView();
            } else {
                setContentView(R.layout.activity_splash);
                initView();

                mStartTime = SystemClock.elapsedRealtime();
                // 执行操作
                getProcHandler().post(mProcRunnable);
            }
        }
    }

    @Override
    protected void initView() {
        textName = (TextView) findView(R.id.text_name);
        imageLogo = (ImageView) findView(R.id.image_logo);

        // The logo follows the first build type that matches; if none matches, the image keeps
        // whatever the layout defines.
        textName.setText(YSApplication.getAppName());
        if (YSApplication.isReleaseBuild()) {
            imageLogo.setImageResource(R.drawable.logo_sale);
        } else if (YSApplication.isTrialBuild()) {
            imageLogo.setImageResource(R.drawable.logo_retail);
        } else if (YSApplication.isFreeVersion()) {
            imageLogo.setImageResource(R.drawable.splash_scmfree_logo);
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * 访问解锁的页面
     */
    private void gotoLockDecodeView() {
        Intent intent = new Intent();
        intent.setClass(this, LockViewActivity.class);
        intent.setAction("com.dornemex.youshang.android.scm.action.lock_decode");

        this.startActivity(intent);
        finish();
    }

    private void autoLoginAndLoadRight() {
        // The helper is closed right after the lookup, so the FDB returned must not depend on it
        // staying open.
        SystemDatabaseHelper daoHelper = new SystemDatabaseHelper(getApplicationContext());

        FdbDao fdbDao = new FdbDao(daoHelper);
        mLastFdb = fdbDao.findLastLogin();
        daoHelper.close();
        // With no last login, nothing is set and mProcRunnable routes to LoginActivity.
        if (mLastFdb != null) {
            YSApplication.setCurrentFdb(mLastFdb);

            LocalUserManager localUserManager = new LocalUserManager();
            YSApplication.setCurrentUser(localUserManager.getUserByName(mLastFdb.getUseUserName()));

            UserRightManager.getInstance().reloadRights(getApplicationContext());
        }
    }

    private void entryMainActivity() {
        // 周期备份: the restored account set's database
        getProcHandler().post(mBackup);

        mEndTime = SystemClock.elapsedRealtime();

        // Example: if setup took 500 ms, timeout is 500 - 2000 = -1500, so the start is delayed by
        // 1500 ms. If it took 3000 ms, timeout is 1000 and the delay is 0.
        long timeout = mEndTime - mStartTime - MINI_WAIT_TIME;

        Logger.debug(TAG, "Timeout: " + timeout);

        long delayMillis = 0;
        if (timeout < 0) {
            delayMillis = Math.abs(timeout);
        }

        Logger.debug(TAG, "DelayMillis: " + delayMillis);
        // A Handler built without a Looper binds to the calling thread's Looper, which is the
        // thread running mProcRunnable.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getInt("app_version");

                // 统计服务
                SdkConfig.getInstance().getStatisticsConfig().flush();

                // ERP goes to HomeActivity and sale goes to a tablet- or phone-specific screen. A
                // build that is neither starts nothing and only finishes.
                if (YSApplication.isErpVersion()) {
                    // 传递数据
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);

                    startActivity(intent);
                } else if (YSApplication.isSaleVersion()) {
                    final Intent intent;
                    if (OrientationManager.getInstance().isTablet()) {
                        intent = new Intent(SplashActivity.this, SaleBillingActivity.class);
                    } else {
                        intent = new Intent(SplashActivity.this, SaleHomeActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                finish();
            }
        }, delayMillis);
    }

    private void entryLoginActivity() {
        mEndTime = SystemClock.elapsedRealtime();

        // Uses the same minimum-display calculation as entryMainActivity.
        long timeout = mEndTime - mStartTime - MINI_WAIT_TIME;

        Logger.debug(TAG, "Timeout: " + timeout);

        long delayMillis = 0;
        if (timeout < 0) {
            delayMillis = Math.abs(timeout);
        }

        Logger.debug(TAG, "DelayMillis: " + delayMillis);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 传递数据
                Bundle bundle = new Bundle();

                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);

                startActivity(intent);

                finish();
            }
        }, delayMillis);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public boolean putInt(String name, int value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(name, value);
        return editor.commit();
    }

    public boolean putString(String name, String value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(name, value);
        return editor.commit();
    }

    /**
     * Returns -1 for a missing key; getString returns an empty string instead.
     */
    public int getInt(String name) {
        return mPref.getInt(name, -1);
    }

    public String getString(String name) {
        return mPref.getString(name, "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user from leaving the splash before routing finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs on the handler from getProcHandler. Setup, reporting and auto-login must all finish
     * before routing so that the next screen sees the current FDB, the user and the rights.
     */
    private final Runnable mProcRunnable = new Runnable() {

        @Override
        public void run() {
            prepareEnvironment();

            // On a tablet sale build, display discovery is posted to the UI handler.
            if (YSApplication.isSaleVersion() && OrientationManager.getInstance().isTablet()) {
                getUiHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        DisplayManager.getInstance().post(
                                getUiHandler().obtainMessage(DisplayManager.EVENT_FIND_DISPLAY));
                    }
                });
            }

            // 自动登入并加载权限
            autoLoginAndLoadRight();

            if (mLastFdb != null && YSApplication.getCurrentUser() != null) {
                entryMainActivity();
            } else {
                entryLoginActivity();
            }
        }

        // Installs the statistics config and device info on the SdkConfig singleton. It then
        // counts this launch and reports the login.
        private void prepareEnvironment() {
            Context context = getApplicationContext();
            VersionInfo info = AppUtils.getVersionInfo(context);

            StatisticsConfig config = new StatisticsConfig.Builder(context).build();
            SdkConfig sdkConfig = SdkConfig.getInstance();
            sdkConfig.setStatisticsConfig(config);

            DeviceInfo dInfo = new DeviceInfo(context.getPackageName());
            dInfo.setType(1);
            dInfo.setModel(Build.MODEL);
            dInfo.setBrand(Build.BRAND);
            dInfo.setSdkVersion(Build.VERSION.SDK_INT);
            dInfo.setDeviceId(DeviceUtils.getDeviceId(context));
            dInfo.setProtocol("1.2");
            dInfo.setChannel("1");
            if (info != null) {
                dInfo.setVersionCode(info.getVersionCode());
                dInfo.setVersionName(info.getVersionName());
            }
            dInfo.setFlags(1207959552);
            sdkConfig.setDeviceInfo(dInfo);

            // 上传登陆次数
            int count = PreferencesUtil.getInstance().getLoginCount();
            // Example: on first launch the stored count is 0, so the new-user event is sent and 1
            // is stored. On the next launch 1 is read and 2 is stored.
            if (count == 0) {
                ReportClient.reportEvent(context, "event_new_user");
            }
            PreferencesUtil.getInstance().putLoginCount(++count);

            // 上传登录统计信息
            ReportClient.reportLogin(context);
        }
    };


    private final Runnable mBackup = new Runnable() {

        @Override
        public void run() {
            // 周期备份
            runBackup();
        }

        private PendingIntent mAlarmSender;

        private BackupResultReceiver mResultReceiver;

        private void runBackup() {
            Logger.info(TAG, "Database start backup...");

            // 是否需要备份
            boolean isAuto = mPref.getBoolean("bkisauto", true);

            // Writes the value back so the key exists afterwards, defaulting to on.
            mPref.edit().putBoolean("bkisauto", isAuto).commit();
            if (!isAuto) {
                Logger.warn(TAG, "backup not automatic");
                return;
            }

            SystemDatabaseHelper systemDatabaseHelper = new SystemDatabaseHelper(getApplicationContext());

            BackupStore store = new BackupStore(systemDatabaseHelper);
            BackupInfo backupInfo = store.queryLatestByType(29);
            systemDatabaseHelper.close();

            int bkperiod = mPref.getInt("bkperiod", 0);

            // bkperiod indexes PERIOD_DAYS, and the entry is turned into milliseconds. Example: an
            // entry of 7 gives 7 × 86,400,000 = 604,800,000 ms.
            long interval = AppConstants.PERIOD_DAYS[bkperiod] * 24L * 60 * 60 * 1000;

            // With no earlier backup of this database version (29, as BackupService records it), a
            // backup is always scheduled.
            if (backupInfo != null && (DateUtils.now().getTime() - backupInfo.getCreateDate().getTime()) < interval) {
                Logger.warn(TAG, "It is not need backup this time.");
                return;
            }

            // The result handler binds to the thread running this runnable, and the callback only
            // logs the backup size.
            mResultReceiver = new BackupResultReceiver(new Handler());
            mResultReceiver.setResultCallback(new BackupResultReceiver.ResultCallback() {

                @Override
                public void onResult(BackupInfo info) {
                    Logger.info(TAG, "Backup complete, size: " + info.getSize());
                }
            });

            BackupInfo bInfo = new BackupInfo();
            bInfo.setBackupMode(BackupMode.ZD.toString());

            Intent intent = new Intent();
            intent.putExtra("result_receiver", mResultReceiver);
            intent.putExtra("backup_info", bInfo);
            intent.setClass(getApplicationContext(), BackupService.class);

            // The intent carries the result receiver and a BackupInfo in ZD mode, wrapped with
            // request code 0 and no flags.
            mAlarmSender = PendingIntent.getService(getApplicationContext(), 0, intent, 0);

            long startTime = SystemClock.elapsedRealtime();
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The first run fires now and then repeats every interval. AlarmManager replaces an
            // earlier alarm that uses the same PendingIntent.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, interval, mAlarmSender);
        }
    };

    @Override
    protected void onDestroy() {

        // Matches the addActivity call in onCreate.
        YSApplication.removeActivity(this);

        super.onDestroy();
    }
}
