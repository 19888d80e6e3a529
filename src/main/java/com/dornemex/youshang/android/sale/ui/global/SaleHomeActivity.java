/*
 * Runs the main sale screen. A one-page view pager holds the business home fragment, and a
 * slide-out side menu opens settings screens in an overlay frame that hides the main content until
 * onComeBackHome restores it. Loading after start-up, or after the user picks another FDB, runs on
 * the proc handler: it loads the system profile, user rights, store config and point rules, then
 * posts to the UI handler to start a sync and refresh the shop name. Sync state is shared through
 * the SynchHelper singleton and the static SynchManager counters, and onDestroy resets many static
 * managers and stops the auto-commit service.
 */
package com.dornemex.youshang.android.sale.ui.global;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member.MemberRemoteService;
import com.dornemex.youshang.android.sale.business.pay.PayResultHandler;
import com.dornemex.youshang.android.sale.business.pay.PayRouter;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.business.pay.jalrarix.PosPayManager;
import com.dornemex.youshang.android.sale.ui.pay.SalePayManager;
import com.dornemex.youshang.android.sale.ui.setting.SettingTitleFragment;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.business.account.RemoteLoginClient;
import com.dornemex.youshang.android.scm.business.account.UserInfoLoader;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.dataright.DataRightDao;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.sync.AutoCommitService;
import com.dornemex.youshang.android.scm.business.global.sync.SynchHelper;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileSync;
import com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.lifecycle.ExitManager;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.print.PrintDispatcher;
import com.dornemex.youshang.android.scm.common.print.bluetooth.BluetoothPrintManager;
import com.dornemex.youshang.android.scm.model.dataright.DataRight;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.cloud.FdbSelectFragment;
import com.dornemex.youshang.android.scm.ui.cloud.LoginActivity;
import com.dornemex.youshang.android.scm.ui.global.BusinessHomeListener;
import com.dornemex.youshang.android.scm.ui.global.HomeReturnListener;
import com.dornemex.youshang.android.scm.ui.global.UpdateChecker;
import com.dornemex.youshang.android.scm.ui.widget.NoScrollViewPager;
import com.dornemex.youshang.android.scm.ui.widget.SingleToast;
import com.dornemex.youshang.android.scm.ui.widget.residemenu.ResideMenu;
import com.dornemex.youshang.android.scm.ui.widget.residemenu.ResideMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleHomeActivity extends BaseFragmentOrmLiteActivity implements View.OnClickListener,
        HomeReturnListener, BusinessHomeListener {
    /**
     * Log tag passed to Logger when the store config fails to load in loadSystemProfileAndRight.
     */
    private static final String TAG = "YS.SaleHomeActivity";

    /**
     * Codes 13 and 16 are handled on the UI handler and 14 and 15 on the proc handler; any other
     * code that reaches uiHandlerCallback is passed on to mSynchHelper.
     */
    private static final int EVENT_UI_SHOW_SYNC_DIALOG = 13; // 显示同步dialog
    private static final int EVENT_ON_FDB_SELECTED = 14; // 用户选DB后要处理的事情
    private static final int EVENT_PROC_LOAD_FDB_INFO = 15; // 加载商铺信息and权限
    private static final int EVENT_REFRESH_FDB_INFO_VIEW = 16; // 刷新商铺信息显示
    /**
     * Fragments added under the printer tag are removed explicitly in onComeBackHome; fragments
     * under the default tag are only hidden with their container.
     */
    private static final String FRAGMENT_TAG_PRINTER = "FRAGMENT_TAG_PRINTER";
    private static final String FRAGMENT_TAG_DEFAULT = "FRAGMENT_TAG_DEFAULT";
    /**
     * Module ids passed to onComeBackHome; only FRAGMENT_SELECT_FDB triggers a reload of the
     * shop's profile and rights.
     */
    public static final int FRAGMENT_OTHER = 100;
    public static final int FRAGMENT_SELECT_FDB = 101;

    private NoScrollViewPager viewPager;
    private ResideMenu mResideMenu;
    private ResideMenuItem mMenuItemShopInfo;
    private ResideMenuItem mMenuItemPrintSetting;
    private ResideMenuItem mMenuItemHelp;
    private ResideMenuItem mMenuItemFeedback;
    private ResideMenuItem mMenuItemPaySetting;
    private ResideMenuItem mMenuItemPOSSetting;
    private ResideMenuItem mMenuItemSyncInfo;
    private ResideMenuItem mMenuItemUpdate;
    private TextView tv_version_name;
    private TextView tv_user_name;
    private TextView tv_fdb_name;
    private LinearLayout linearContent;
    private FrameLayout layout_setting_fragment;
    private SaleBusinessHomeFragment mBusinessHomeFragment;

    private LocalUserManager userBiz;
    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press is always
     * more than 2000 ms after it and only shows the toast.
     */
    private long mBackKeyDownTime;
    private SynchHelper mSynchHelper;

    private TabFragmentAdapter tabFragmentStatePagerAdapter;

    /**
     * Holds only the business home fragment. The same list instance is handed to the pager
     * adapter, and its size sets the offscreen page limit.
     */
    private List<Fragment> fragments;

    private PayResultHandler payOrderSyncHelper;

    /**
     * Each time the menu opens, checkSync re-evaluates whether the sync-failure item should be
     * shown.
     */
    private ResideMenu.ResideMenuListener menuListener = new ResideMenu.ResideMenuListener() {
        @Override
        public void onMenuOpened() {
            checkSync();
        }

        @Override
        public void onMenuClosed() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_home);
        YSApplication.addActivity(this);
        // The update check runs only while the application-wide flag is set. Clearing the flag
        // stops a recreated activity from checking again.
        if (YSApplication.isEnabled()) {
            UpdateChecker.checkUpdate(this, null, false, true, null);
            YSApplication.setEnabled(false);
        }
        // Order matters. initView needs the adapter and fragment list from initData and the menu
        // labels found in setUpMenu. mSynchHelper is only assigned in setDefaultValues, so handler
        // messages that use it must not be handled before that call.
        initData();
        setUpMenu();
        initView();
        setDefaultValues();

        readLastDeleteTime();
    }

    @Override
    public void onBusinessHomeLoadEnd() {
        // Called by the home fragment once it has loaded. It moves profile and rights loading onto
        // the proc handler so the network and database work stays off the UI thread.
        getProcHandler().sendEmptyMessage(EVENT_PROC_LOAD_FDB_INFO);
    }

    private void initData() {
        userBiz = new LocalUserManager();
        mBusinessHomeFragment = new SaleBusinessHomeFragment();
        mBusinessHomeFragment.setOnBusinessHomeListener(this);

        fragments = new ArrayList<Fragment>();
        fragments.add(mBusinessHomeFragment);

        tabFragmentStatePagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(),
                fragments);

        // Bound to this activity's database helper; loginPay uses it to check pending payments.
        payOrderSyncHelper = new PayResultHandler(getDatabaseHelper());
    }

    @Override
    protected void initView() {
        viewPager = (NoScrollViewPager) findView(R.id.view_pager);
        layout_setting_fragment = (FrameLayout) findView(R.id.layout_setting_fragment);
        linearContent = (LinearLayout) findView(R.id.linear_content);

        // Without a current FDB, the shop name and user name labels keep their layout defaults.
        // They are filled later by refreshFdbInfoView.
        if (YSApplication.getFdb() != null) {
            refreshFdbInfoView();
            if (tv_user_name != null) {
                tv_user_name.setText(userBiz
                        .getLogonNameByUserName(YSApplication.getFdbUseUserName()));
            }
        }

        // The label shows "V" plus the package versionName, so a versionName of 2.5 is shown as
        // "V2.5". A lookup failure only prints the stack trace.
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            if (pinfo != null && tv_version_name != null) {
                tv_version_name.setText("V" + pinfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        viewPager.setAdapter(tabFragmentStatePagerAdapter);
        // The limit equals the page count (1 here), so no page is ever destroyed while offscreen.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            // Starts the sync; loadSystemProfileAndRight and onTitleBarRightImageClick post this
            // message.
            case EVENT_UI_SHOW_SYNC_DIALOG: {
                mSynchHelper.startSync();
            }
            break;
            case EVENT_REFRESH_FDB_INFO_VIEW:
                refreshFdbInfoView();
                break;
            default:
                // Every unrecognised code goes to the sync helper, which posts its own progress
                // messages to this handler.
                mSynchHelper.onUIHandleMessage(msg);
                break;
        }

        // super is always called as well, and its return value decides whether the message counts
        // as handled.
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            // After an FDB switch, only the profile and rights are reloaded. The full start-up
            // case below also recomputes unsynced counts for every data type and refreshes the
            // shop view on the UI thread.
            case EVENT_ON_FDB_SELECTED: {
                loadSystemProfileAndRight();
            }
            break;
            case EVENT_PROC_LOAD_FDB_INFO: {
                loadSystemProfileAndRight();
                SynchManager.updateUnsyncData(SynchManager.BIT_ALL);
                getUiHandler().sendEmptyMessage(EVENT_REFRESH_FDB_INFO_VIEW);
            }
            break;
            default:
                break;
        }
        return super.procHandlerCallback(msg);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();

        // Binds the shared SynchHelper singleton to this activity and both of its handlers, then
        // counts the records waiting to sync.
        mSynchHelper = SynchHelper.getInstance();
        mSynchHelper.init(this, getUiHandler(), getProcHandler());
        mSynchHelper.initTotalSyncNum();
    }

    private void readLastDeleteTime() {
        SharedPreferences prefrence = PreferencesUtil.getServiceSharedPreferences();
        // A stored value of 0 is returned when no delete time has been saved yet; SynchManager
        // receives it unchanged.
        long lastDeleteTime = prefrence.getLong("last_delete_time", 0);
        SynchManager.setLastDeleteTime(lastDeleteTime);
    }

    /**
     * Runs on a TaskExecutor thread started from refreshInfo. Only a returnCode of 1 leads to a
     * check for pending payments. A null reply or any other code does nothing, and a missing
     * returnCode key or a login error is only printed.
     */
    private void loginPay() {
        try {
            RemoteLoginClient remoteLoginClient = new RemoteLoginClient();

            JSONObject loginRet = remoteLoginClient.remoteSimpleLogin(
                    userBiz.loadUserByName(YSApplication.getUserName()));
            if (loginRet != null) {
                int returnCode = loginRet.getInt("returnCode");
                if (returnCode == 1) {
                    payOrderSyncHelper.checkPendingPayments();
                }
            }
        } catch (YSException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    private void setUpMenu() {
        // attach to current activity;
        mResideMenu = new ResideMenu(this);
        mResideMenu.setUse3D(false);
        // Swipe direction 1 stays disabled for the whole life of the activity. Direction 0 is
        // disabled while a settings screen is shown and enabled again in onComeBackHome.
        mResideMenu.setSwipeDirectionDisable(1);
        mResideMenu.setBackground(R.drawable.bg_sale_settings);
        mResideMenu.attachToActivity(this);
        mResideMenu.setMenuListener(menuListener);
        // Scale of 0.3 for the menu animation.
        mResideMenu.setScaleValue(0.3f);
        mMenuItemShopInfo = new ResideMenuItem(this,
                R.drawable.ic_company, getString(R.string.shop_info), false, false);
        mMenuItemHelp = new ResideMenuItem(this,
                R.drawable.ic_help, getString(R.string.helper), false, false);
        mMenuItemFeedback = new ResideMenuItem(this,
                R.drawable.ic_feedback, getString(R.string.feedback), false, false);
        mMenuItemPOSSetting = new ResideMenuItem(this,
                R.drawable.ic_poser, getString(R.string.sale_pos_setting), false, false);
        mMenuItemPrintSetting = new ResideMenuItem(this,
                R.drawable.ic_printer, getString(R.string.print_setting), false, false);
        mMenuItemPaySetting = new ResideMenuItem(this,
                R.drawable.ic_payment, getString(R.string.sale_pay_setting), false, false);
        mMenuItemUpdate = new ResideMenuItem(this,
                R.drawable.ic_payment, getString(R.string.sale_app_update), false, false);
        mMenuItemSyncInfo = new ResideMenuItem(this,
                R.drawable.ic_update, getString(R.string.sale_sync_list), true, false);

        mMenuItemShopInfo.setOnClickListener(this);
        mMenuItemPOSSetting.setOnClickListener(this);
        mMenuItemPrintSetting.setOnClickListener(this);
        mMenuItemFeedback.setOnClickListener(this);
        mMenuItemPaySetting.setOnClickListener(this);
        mMenuItemUpdate.setOnClickListener(this);
        mMenuItemHelp.setOnClickListener(this);
        mMenuItemSyncInfo.setOnClickListener(this);

        // Every item is added with side 0, the side that onTitleBarLeftImageClick opens, in the
        // order listed.
        mResideMenu.addMenuItem(mMenuItemShopInfo, 0);
        mResideMenu.addMenuItem(mMenuItemHelp, 0);
        mResideMenu.addMenuItem(mMenuItemFeedback, 0);
        mResideMenu.addMenuItem(mMenuItemPrintSetting, 0);
        mResideMenu.addMenuItem(mMenuItemPOSSetting, 0);
        mResideMenu.addMenuItem(mMenuItemPaySetting, 0);
        mResideMenu.addMenuItem(mMenuItemUpdate, 0);
        mResideMenu.addMenuItem(mMenuItemSyncInfo, 0);

        // Partner devices never show pay or POS settings. On Weipass devices an admin sees pay
        // settings only. Elsewhere an admin sees both and other users neither. Without a current
        // FDB the user is treated as not an admin.
        if (PosSettings.getInstance().isPartner()) {
            mMenuItemPaySetting.setVisibility(View.GONE);
            mMenuItemPOSSetting.setVisibility(View.GONE);
        } else {
            if (PosSettings.getInstance().isWeipass()) {
                if (YSApplication.getFdb() == null || !YSApplication.getFdb().isAdmin()) {
                    mMenuItemPaySetting.setVisibility(View.GONE);
                    mMenuItemPOSSetting.setVisibility(View.GONE);
                } else {
                    mMenuItemPaySetting.setVisibility(View.VISIBLE);
                    mMenuItemPOSSetting.setVisibility(View.GONE);
                }
            } else {
                if (YSApplication.getFdb() == null || !YSApplication.getFdb().isAdmin()) {
                    mMenuItemPaySetting.setVisibility(View.GONE);
                    mMenuItemPOSSetting.setVisibility(View.GONE);
                } else {
                    mMenuItemPaySetting.setVisibility(View.VISIBLE);
                    mMenuItemPOSSetting.setVisibility(View.VISIBLE);
                }
            }
        }

        // Hidden at start-up; checkSync shows it whenever the menu opens while SynchManager
        // reports failed syncs.
        mMenuItemSyncInfo.setVisibility(View.GONE);

        // The labels are found only when the left menu view exists. Otherwise these fields stay
        // null, which is why initView and refreshFdbInfoView check them before use.
        if (mResideMenu.getLeftMenuView() != null) {
            mResideMenu.getLeftMenuView().findViewById(R.id.layout_left_bottom_menu)
                    .setVisibility(View.GONE);
            tv_version_name = ((TextView) mResideMenu.getLeftMenuView().findViewById(
                    R.id.tv_version_name));
            tv_user_name = (TextView) mResideMenu.getLeftMenuView().findViewById(R.id.tv_user_name);
            tv_fdb_name = (TextView) mResideMenu.getLeftMenuView().findViewById(R.id.tv_fdb_name);
            tv_fdb_name.setOnClickListener(this);
        }
    }

    /**
     * Shows the sync-list menu item only while the failed-sync count is positive, so a count of 0
     * hides it again.
     */
    private void checkSync() {
        if (SynchManager.getSyncFailNumber() > 0) {
            mMenuItemSyncInfo.setVisibility(View.VISIBLE);
        } else {
            mMenuItemSyncInfo.setVisibility(View.GONE);
        }
    }

    public void onTitleBarLeftImageClick() {
        mResideMenu.openMenu(0);
    }

    /**
     * With failed syncs, opens the sync list screen. With none, it asks the UI handler to start a
     * fresh sync.
     */
    public void onTitleBarRightImageClick() {
        if (SynchManager.getSyncFailNumber() > 0) {
            BaseFragment fragment = buildSettingFragment(getString(R.string.sale_sync_list),
                    "SaleSyncFragment");
            switchMenuFragment(fragment, FRAGMENT_TAG_DEFAULT);
        } else {
            getUiHandler().sendEmptyMessage(EVENT_UI_SHOW_SYNC_DIALOG);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event is handed to mResideMenu and its result is returned; the activity does
        // not call super here.
        return mResideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // Menu items are matched by reference, and each settings entry opens the same title
        // container with a different type string. The feedback item launches the feedback screen
        // without switching the overlay.
        if (v == mMenuItemPaySetting) {
            BaseFragment fragment = buildSettingFragment(getString(R.string.sale_pay_setting),
                    "SalePayKingdeeFragment");
            switchMenuFragment(fragment, FRAGMENT_TAG_DEFAULT);
        } else if (v == mMenuItemShopInfo) {
            BaseFragment fragment = buildSettingFragment(getString(R.string.shop_info),
                    "SaleShopInfoFragment");
            switchMenuFragment(fragment, FRAGMENT_TAG_DEFAULT);
        } else if (v == mMenuItemFeedback) {
            FeedbackAPI.openFeedbackActivity();
        } else if (v == mMenuItemPOSSetting) {
            BaseFragment fragment = buildSettingFragment(getString(R.string.sale_pos_setting),
                    "PosSettingFragment");
            switchMenuFragment(fragment, FRAGMENT_TAG_DEFAULT);
        } else if (v == mMenuItemPrintSetting) {
            BaseFragment fragment = buildSettingFragment(getString(R.string.print_setting),
                    "PrinterSettingFragment");
            switchMenuFragment(fragment, FRAGMENT_TAG_PRINTER);
        } else if (v == mMenuItemHelp) {
            BaseFragment fragment = buildSettingFragment(getString(R.string.helper),
                    "SaleHelpFragment");
            switchMenuFragment(fragment, FRAGMENT_TAG_DEFAULT);
        } else if (v == mMenuItemSyncInfo) {
            BaseFragment fragment = buildSettingFragment(getString(R.string.sale_sync_list),
                    "SaleSyncFragment");
            switchMenuFragment(fragment, FRAGMENT_TAG_DEFAULT);
        } else if (v == mMenuItemUpdate) {
            BaseFragment fragment = buildSettingFragment(getString(R.string.sale_app_update),
                    "SaleUpdateFragment");
            switchMenuFragment(fragment, FRAGMENT_TAG_DEFAULT);
        }

        // The shop name label is checked by view id outside the chain above. A click on it opens
        // FDB selection, which reports back through onComeBackHome.
        if (v.getId() == R.id.tv_fdb_name) {
            FdbSelectFragment fragment = new FdbSelectFragment();
            fragment.setComeBackHomeCallback(this);
            switchMenuFragment(fragment, FRAGMENT_TAG_DEFAULT);
        }

        // The menu is closed after every click, whichever view sent it.
        mResideMenu.closeMenu();
    }

    /**
     * Every settings screen uses a SettingTitleFragment whose arguments carry the title and a type
     * string. For print settings that is the print_setting title with "PrinterSettingFragment".
     * The container is given this activity as its callback to return home.
     */
    private BaseFragment buildSettingFragment(String title, String fragmentType) {
        SettingTitleFragment titleFragment = new SettingTitleFragment();
        Bundle args = new Bundle();
        args.putString("SALE_SETTING_TITLE", title);
        args.putString("SALE_SETTING_FRAGMENT_TYPE", fragmentType);
        titleFragment.setComeBackHomeCallback(this);
        titleFragment.setArguments(args);
        return titleFragment;
    }

    private void switchMenuFragment(BaseFragment fragment, String tag) {
        // Hiding linearContent makes keyBackIntercept return false, so the next key press returns
        // home instead of counting toward exit. replace keeps at most one settings screen in the
        // container.
        layout_setting_fragment.setVisibility(View.VISIBLE);
        linearContent.setVisibility(View.GONE);
        mResideMenu.setSwipeDirectionDisable(0);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.layout_setting_fragment, fragment, tag);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // On the main screen, back closes an open menu. Otherwise two presses within 2000 ms exit:
        // a press at 10000 then 11500 gives 1500 and exits, while 10000 then 12500 gives 2500,
        // shows the toast again and restarts the window. The time is recorded after every press,
        // including the one that exits.
        if (keyBackIntercept()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mResideMenu.isMenuOpened()) {
                    mResideMenu.closeMenu();
                } else {
                    if ((System.currentTimeMillis() - mBackKeyDownTime) <= 2000) {
                        ExitManager.exitApp(getApplicationContext());
                        finish();
                    } else {
                        SingleToast.showText(this, getString(R.string.exit_back_key_down_again),
                                Toast.LENGTH_SHORT).show();
                    }
                    mBackKeyDownTime = System.currentTimeMillis();
                }
                handled = true;
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            // While a settings screen covers the content, any key, not only back, returns home and
            // is consumed.
            onComeBackHome(FRAGMENT_OTHER);
            handled = true;
        }
        return handled;
    }

    /**
     * True only while the main content is visible, meaning no settings screen is shown.
     */
    protected boolean keyBackIntercept() {
        return linearContent.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onComeBackHome(int moduleId) {
        linearContent.setVisibility(View.VISIBLE);
        // Only the printer settings fragment is removed on the way back; fragments under the
        // default tag stay in the hidden container until the next replace.
        Fragment printerFragment = getSupportFragmentManager().findFragmentByTag(
                FRAGMENT_TAG_PRINTER);
        if (printerFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(printerFragment).commit();
        }
        layout_setting_fragment.setVisibility(View.GONE);
        mResideMenu.setSwipeDirectionEnable(0);
        // Always returns the pager to its first page without animation.
        viewPager.setCurrentItem(0, false);
        // After an FDB switch, the toast is shown here and the reload runs on the proc handler.
        if (moduleId == FRAGMENT_SELECT_FDB) {
            SingleToast.showText(this, getString(R.string.cloud_changing_fdb),
                    Toast.LENGTH_LONG).show();
            getProcHandler().sendEmptyMessage(EVENT_ON_FDB_SELECTED);
        }
    }

    /**
     * Runs on the proc handler thread, so UI feedback goes through showToastOnUiThread and the UI
     * handler.
     */
    private void loadSystemProfileAndRight() {
        // 加载系统参数
        try {
            SystemProfileSync.syncProfile();
        } catch (YSException e) {
            // When no FDB is available, the current FDB is cleared, the sync helper is marked
            // finished and every pending message on both handlers is dropped. The activity then
            // opens login on top of a cleared stack and finishes. The return skips all later
            // loading.
            if (YSException.Type.ERROR_FDB_NULL == e.getType()) {
                showToastOnUiThread(getString(R.string.tip_fdb_null));
                YSApplication.setCurrentFdb(null);
                mSynchHelper.setIsActivityFinish(true);
                getUiHandler().removeCallbacksAndMessages(null);
                getProcHandler().removeCallbacksAndMessages(null);

                Intent i = new Intent(SaleHomeActivity.this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return;
            } else {
                // Any other profile error only shows a toast, and loading continues with rights
                // and store config.
                showToastOnUiThread("系统参数加载失败");
            }
        }

        // 加载用户权限
        if (!YSApplication.isFdbAdmin()) {
            if (YSApplication.isErpVersion()) {
                try {
                    Map<String, String> profileMap = UserInfoLoader.loadUserInfo();
                    List<DataRight> list = DataRightSettings.fetchDataRights();
                    DataRightDao drDao = (DataRightDao) BizFactory
                            .getCommonDao(BizFactory.BizType.DATA_RIGHT);
                    drDao.saveDataRights(list, profileMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                UserRightManager.getInstance().fetchRightsFromServer(
                        YSApplication.getServiceId(), YSApplication.getFdbUseUserName(),
                        YSApplication.getAppContext());
            }
        }

        // Recounts pending records before the UI handler starts the sync, so the sync covers data
        // saved under the new profile.
        mSynchHelper.initTotalSyncNum();
        getUiHandler().sendEmptyMessage(EVENT_UI_SHOW_SYNC_DIALOG);

        // 加载商店参数
        try {
            // A store config failure is logged and reported but not shown to the user. A
            // point-rule failure further down shows a toast.
            BusinessConfig.getInstance().loadProfile();
        } catch (YSException e1) {
            Logger.error(TAG, e1.getMessage(), e1.getCause());
            ErrorReporter.reportError(e1.getCause());
        }

        try {
            MemberRemoteService remoteService = new MemberRemoteService();
            remoteService.syncPointRule();
        } catch (YSException e) {
            e.printStackTrace();
            showToastOnUiThread(R.string.sale_point_rule_get_fail);
        }
    }

    /**
     * Called on the UI thread from initView, the UI handler and refreshInfo. It does nothing when
     * there is no current FDB.
     */
    public void refreshFdbInfoView() {
        if (YSApplication.getFdb() != null) {
            if (tv_fdb_name != null) {
                tv_fdb_name.setText(YSApplication.getFdbName());
            }
            if (mBusinessHomeFragment != null) {
                mBusinessHomeFragment.refreshCloudSyncView();
                mBusinessHomeFragment.refreshBannerInfomation();
            }
        }
    }

    /**
     * loginPay runs on a background thread because it makes a remote login call. The sync progress
     * is updated at once with an empty message.
     */
    public void refreshInfo() {
        refreshFdbInfoView();

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loginPay();
            }
        });
        updateSyncProgress("");
        ErrorCodeNotifier.notifyErrorCode(1001017);
    }

    @Override
    protected void onDestroy() {
        // Static sync, print, pay and session state is torn down and the auto-commit service is
        // stopped before super.onDestroy. A new home activity therefore starts from fresh
        // managers.
        SynchManager.clear();
        mSynchHelper.onDestroy();
        BluetoothPrintManager.release();
        SaleSession.clearInstance();
        PrintDispatcher.reset();
        PayRouter.reset();
        PosSettings.clearInstance();
        PosPayManager.reset();
        SalePayManager.getInstance().release();
        // 同时关闭自动同步
        Intent intent = new Intent(this, AutoCommitService.class);
        stopService(intent);
        YSApplication.removeActivity(this);

        super.onDestroy();
    }

    /**
     * Forwards to the home fragment, which is created in initData, so this works only after
     * onCreate has run.
     */
    public void updateSyncProgress(String msg) {
        mBusinessHomeFragment.updateSyncProgress(msg);
    }

    /**
     * Forwards to the shared sync helper with fixed false, false and empty-string arguments.
     */
    public void closeSyncDataDialog() {
        mSynchHelper.closeSyncDataDialog(false, false, "");
    }

    public void exitLogin() {
        mBusinessHomeFragment.exitLogin();
    }

    /**
     * getItem returns the instances already in the list instead of creating new ones, and getCount
     * follows the size of that shared list.
     */
    public static class TabFragmentAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragmentList;

        public TabFragmentAdapter(FragmentManager fm, List<Fragment> listFragment) {
            super(fm);
            this.fragmentList = listFragment;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

}
