/*
 * Runs the main screen: a five-page pager driven by a tab bar, plus a side menu whose items swap
 * the pager area for a menu fragment. Startup is ordered: build fragments and tabs, build the menu
 * and grab its header views, bind views, create the SynchHelper, then either schedule a sync or
 * show guide tips, then check version and license state on the proc handler. When
 * BusinessHomeFragment reports it has finished loading, the proc handler loads system profile and
 * rights and then sends EVENT_GET_USER_RIGHT_END. The UI handler answers that message by
 * re-initialising the home fragment, refreshing the header and, if mNeedShowSyncDialog is set,
 * starting a sync. Whether linearContent or layout_setting_fragment is visible decides how the
 * back key behaves.
 */
package com.dornemex.youshang.android.scm.ui.global;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.dataright.DataRightDao;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.sync.AutoCommitService;
import com.dornemex.youshang.android.scm.business.global.sync.SynchHelper;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileSync;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.business.account.UserInfoLoader;
import com.dornemex.youshang.android.scm.common.lifecycle.ExitManager;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.print.bluetooth.BluetoothPrintManager;
import com.dornemex.youshang.android.scm.common.util.HttpUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.dataright.DataRight;
import com.dornemex.youshang.android.scm.model.user.User;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.base.LazyFragment;
import com.dornemex.youshang.android.scm.ui.bill.EmptyFragment;
import com.dornemex.youshang.android.scm.ui.bill.HomeScanActivity;
import com.dornemex.youshang.android.scm.ui.capital.CapitalHomeFragment;
import com.dornemex.youshang.android.scm.ui.cloud.CloudUnsynchronizeActivity;
import com.dornemex.youshang.android.scm.ui.cloud.FdbSelectFragment;
import com.dornemex.youshang.android.scm.ui.cloud.LoginActivity;
import com.dornemex.youshang.android.scm.ui.inventory.InventoryHomeFragment;
import com.dornemex.youshang.android.scm.ui.report.online.ReportHomeFragment;
import com.dornemex.youshang.android.scm.ui.setting.BaseInfomationFragment;
import com.dornemex.youshang.android.scm.ui.setting.CompanyInfomationFragment;
import com.dornemex.youshang.android.scm.ui.setting.HelperFragment;
import com.dornemex.youshang.android.scm.ui.setting.RelationToOurFragment;
import com.dornemex.youshang.android.scm.ui.setting.SettingFragment;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.ExpiredDialog;
import com.dornemex.youshang.android.scm.ui.widget.GuideDialog;
import com.dornemex.youshang.android.scm.ui.widget.NoScrollViewPager;
import com.dornemex.youshang.android.scm.ui.widget.SingleToast;
import com.dornemex.youshang.android.scm.ui.widget.TabBar;
import com.dornemex.youshang.android.scm.ui.widget.residemenu.ResideMenu;
import com.dornemex.youshang.android.scm.ui.widget.residemenu.ResideMenuItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseFragmentOrmLiteActivity implements View.OnClickListener,
        HomeReturnListener, BusinessHomeListener {

    /**
     * Used as the log tag when BusinessConfig fails to load its profile at the end of
     * loadSystemProfileAndRight.
     */
    private static final String TAG = "YS." + HomeActivity.class.getSimpleName();

    /**
     * Pages change only through tab selection, with the page animation turned off.
     */
    private NoScrollViewPager viewPager;
    /**
     * Exactly one of this and layout_setting_fragment is visible at a time; keyBackIntercept reads
     * this one's visibility.
     */
    private LinearLayout linearContent;
    /**
     * Order must match the tab order built in initData, because the tab position is used directly
     * as an index into this list and into tabLoaded.
     */
    private List<Fragment> fragments;
    /**
     * Holds the single menu fragment currently shown; switchMenuFragment shows it and
     * onComeBackHome hides it.
     */
    private FrameLayout layout_setting_fragment;

    /**
     * Shares the same list object as fragments, so both see the same page order and count.
     */
    private FragmentListPagerAdapter tabFragmentStatePagerAdapter;

    private TabBar mTabHost;
    private ResideMenu mResideMenu;
    private ResideMenuItem mMenuItemHome;
    private ResideMenuItem mMenuItemCompany;
    private ResideMenuItem mMenuItemInfomation;
    private ResideMenuItem mMenuItemSetting;
    private ResideMenuItem mMenuItemFeedback;
    private ResideMenuItem mMenuItemHelp;
    private ResideMenuItem mMenuItemAbout;// 关于

    // 标志是否显示同步提示Dialog
    private boolean mNeedShowSyncDialog = false;

    // 左侧菜单相关
    private ImageView iv_app_icon;
    private TextView tv_login_in_out;
    private TextView tv_version_name;
    private TextView tv_user_name;

    private TextView tv_fdb_name;

    /**
     * Created in setDefaultValues with both handlers; the UI handler's default branch forwards
     * every unrecognised message to it.
     */
    private SynchHelper mSynchHelper;

    // 二次点击返回键退出应用相关
    private long mBackKeyDownTime;

    /**
     * Kept as a field so the UI handler can call initBiz, checkUserRight and the refresh methods
     * on it after rights are loaded.
     */
    private BusinessHomeFragment mBusinessHomeFragment;

    /**
     * Codes 11, 12, 13 and 16 are handled in uiHandlerCallback, and 14 and 15 in
     * procHandlerCallback. Any other code arriving on the UI handler goes to SynchHelper, so a new
     * code must not clash with the ones SynchHelper uses.
     */
    private static final int EVENT_CLICK_TITLE_BAR_RIGHT_IMAGE = 11;
    private static final int EVENT_SHOW_SYNC_DIALOG = 12;
    private static final int EVENT_GET_USER_RIGHT_END = 13;
    private static final int EVENT_ON_FDB_SELECTED = 14;
    // 调用SystemProfileSync获取系统参数, 调用登录后加载系统参数方法
    private static final int EVENT_PROC_LOAD_FDB_INFO = 15;
    private static final int EVENT_REFRESH_FDB_INFO_VIEW = 16;

    /**
     * 从菜单对应的fragment返回首页
     */
    public static final int FRAGMENT_OTHER = 100;

    /**
     * 因切换了账套从菜单对应的fragment返回首页
     */
    public static final int FRAGMENT_SELECT_FDB = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initData creates mTabHost and the adapter that initView attaches,
        // setUpMenu fills the header TextViews that initView writes to, and setDefaultValues
        // creates mSynchHelper and reads the sync flag before showSyncDataDialogOrTips uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        YSApplication.addActivity(this);
        // The application-wide flag is cleared after the first pass, so the update check runs once
        // and later HomeActivity instances skip it.
        if (YSApplication.isEnabled()) {
            upgrade();
            checkFeedback();
            YSApplication.setEnabled(false);
        }

        initData();
        setUpMenu();
        initView();
        setDefaultValues();
        showSyncDataDialogOrTips();
        checkIsFdbExpired();
    }

    /**
     * 基础资料加载完毕后续操作.
     */
    @Override
    public void onBusinessHomeLoadEnd() {
        // 登录后加载账套信息
        getProcHandler().sendEmptyMessage(EVENT_PROC_LOAD_FDB_INFO);
    }

    /**
     * 初始化业务数据
     */
    private void initData() {
        mBusinessHomeFragment = new BusinessHomeFragment();
        // Registering this activity as listener lets the fragment call onBusinessHomeLoadEnd,
        // which starts the profile-and-rights loading chain.
        mBusinessHomeFragment.setOnBusinessHomeListener(this);
        fragments = new ArrayList<>();
        fragments.add(mBusinessHomeFragment);// 首页
        fragments.add(new InventoryHomeFragment());// 商品
        fragments.add(new EmptyFragment());//扫一扫
        fragments.add(new CapitalHomeFragment());// 账号
        fragments.add(new ReportHomeFragment());// 报表
        tabFragmentStatePagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        // Tabs are added in the same order as fragments: home, inventory, a scan image tab,
        // capital, report. The position passed to onTabChanged is therefore an index into both
        // lists.
        mTabHost = new TabBar(this);
        mTabHost.addTab(R.drawable.selector_navigation_tab_home, R.string.home_page);
        mTabHost.addTab(R.drawable.selector_navigation_tab_product, R.string.inventory);
        mTabHost.addImageTab(R.drawable.ic_home_scan);
        mTabHost.addTab(R.drawable.selector_navigation_tab_fund, R.string.capital);
        mTabHost.addTab(R.drawable.selector_navigation_tab_report, R.string.report);
        // 记录各页是否已懒加载, 报表页每次切换都重新加载
        final boolean[] tabLoaded = {true, false, false, false, false};
        // tabLoaded starts true only for index 0, so the home fragment is never lazily loaded from
        // here. Every other page calls lazyLoad on its first selection. The report page at index 4
        // is never marked as loaded, so it reloads on each selection. For example, selecting
        // inventory twice calls lazyLoad once and sets tabLoaded[1] to true. The fragment at any
        // position that reaches lazyLoad must be a LazyFragment, or the cast throws
        // ClassCastException.
        mTabHost.setOnCheckedChangeListenerExt(new TabBar.OnTabChangeListener() {
            @Override
            public void onTabChanged(RadioGroup group, int checkedId, int position) {
                viewPager.setCurrentItem(position, false);
                switch (position) {
                    // Any position without a case, including 2, is logged with the label
                    // "Unknown".
                    case 0:
                        EventTracker.trackPageEvent(getContext(), "HomeActivity", "Click", "Home");
                        break;
                    case 1:
                        EventTracker.trackPageEvent(getContext(), "HomeActivity", "Click", "Inventory");
                        break;
                    case 3:
                        EventTracker.trackPageEvent(getContext(), "HomeActivity", "Click", "Product");
                        break;
                    case 4:
                        EventTracker.trackPageEvent(getContext(), "HomeActivity", "Click", "Report");
                        break;
                    default:
                        EventTracker.trackPageEvent(getContext(), "HomeActivity", "Click", "Unknown");
                        break;
                }
                if (!tabLoaded[position]) {
                    ((LazyFragment) fragments.get(position)).lazyLoad();
                    if (position != 4) {
                        tabLoaded[position] = true;
                    }
                }
            }

            @Override
            public void onViewClick(View view) {
                // Tapping the scan image tab does not change the page; it opens HomeScanActivity
                // with the from_child extra set to true.
                EventTracker.trackPageEvent(getContext(), "HomeActivity", "Click", "Scan");
                Intent intent = new Intent(getContext(), HomeScanActivity.class);
                intent.putExtra("from_child",true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        ((LinearLayout) findView(R.id.tab_container)).addView(mTabHost);
        viewPager = (NoScrollViewPager) findView(R.id.view_pager);
        layout_setting_fragment = (FrameLayout) findView(R.id.layout_setting_fragment);
        linearContent = (LinearLayout) findView(R.id.linear_content);
        // 如果当前已选定了账套
        if (YSApplication.getFdb() != null) {
            refreshFdbInfoView();

            // The header TextViews stay null if the reside menu had no left menu view, so every
            // use of them is null-guarded.
            if (tv_user_name != null) {
                LocalUserManager localUserManager = new LocalUserManager();
                tv_user_name.setText(localUserManager.getLogonNameByUserName(YSApplication.getFdbUseUserName()));
            }
        }
        try {
            // The version label gets a "V" prefix, so a versionName of 2.3 becomes "V2.3". A
            // lookup failure is only printed, and the label is left unchanged.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0x00004000);
            if (packageInfo != null) {
                if (tv_version_name != null)
                    tv_version_name.setText("V" + packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        viewPager.setAdapter(tabFragmentStatePagerAdapter);
        // The offscreen limit equals the page count (5), so once each page is created the pager
        // keeps all of them alive instead of destroying distant ones.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_SHOW_SYNC_DIALOG:
                mSynchHelper.startSync();
                break;
            // Reached after the one-second delay set in showSyncDataDialogOrTips; it behaves as if
            // the title bar sync button had been tapped.
            case EVENT_CLICK_TITLE_BAR_RIGHT_IMAGE:
                this.onTitleBarRightImageClick();
                break;
            case EVENT_GET_USER_RIGHT_END:
                // Runs after loadSystemProfileAndRight finishes fetching rights. The home fragment
                // rebuilds its business objects and re-checks rights before the header refresh.
                // Sync starts only if flagged, and the flag is not cleared here.
                if (mBusinessHomeFragment != null) {
                    mBusinessHomeFragment.initBiz();
                    mBusinessHomeFragment.checkUserRight();
                }
                refreshFdbInfoView();
                if (mNeedShowSyncDialog) {
                    getUiHandler().sendEmptyMessage(EVENT_SHOW_SYNC_DIALOG);
                }
                break;
            case EVENT_REFRESH_FDB_INFO_VIEW:
                refreshFdbInfoView();
                break;
            default:
                mSynchHelper.onUIHandleMessage(msg);
                break;
        }
        // Each branch falls through to the superclass result; this method itself never claims to
        // have consumed a message.
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            // The path taken after the home fragment has loaded. It reloads the profile and
            // rights, refreshes the unsynced data for all categories, and then asks the UI handler
            // for another header refresh on top of the one EVENT_GET_USER_RIGHT_END already
            // triggers.
            case EVENT_PROC_LOAD_FDB_INFO: {
                loadSystemProfileAndRight();
                SynchManager.updateUnsyncData(SynchManager.BIT_ALL);
                getUiHandler().sendEmptyMessage(EVENT_REFRESH_FDB_INFO_VIEW);
                break;
            }
            // The path taken after an fdb switch. It only reloads the profile and rights; the sync
            // started by EVENT_GET_USER_RIGHT_END uses the flag that onComeBackHome sets.
            case EVENT_ON_FDB_SELECTED:
                loadSystemProfileAndRight();
                break;
            default:
                break;
        }
        return super.procHandlerCallback(msg);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // Must exist before any UI message reaches the default branch or EVENT_SHOW_SYNC_DIALOG,
        // both of which call it without a null check.
        mSynchHelper = new SynchHelper(this, getUiHandler(), getProcHandler());
        // 是否显示同步dialog
        if (getIntent() != null && getIntent().getBooleanExtra("KEY_NEED_SHOW_SYNC_DIALOG", false)) {
            // The flag is set only when the starting intent carries a true extra; a missing extra
            // leaves it false.
            mNeedShowSyncDialog = true;
        }
    }

    /**
     * 需要时延时触发同步, 否则显示首页引导提示
     */
    private void showSyncDataDialogOrTips() {
        if (mNeedShowSyncDialog) {
            // Records now as the last full sync time before the delayed sync request. Guide tips
            // are skipped whenever a sync is scheduled.
            SynchManager.setLastSyncAllTime(System.currentTimeMillis());
            getUiHandler().sendEmptyMessageDelayed(EVENT_CLICK_TITLE_BAR_RIGHT_IMAGE, 1000);
        } else {
            showTipsView();
        }
    }

    /**
     * 检查当前版本与帐套状态, 不符合使用条件时显示提示框
     */
    private void checkIsFdbExpired() {
        // The whole check runs as one posted task on the proc handler.
        getProcHandler().post(new Runnable() {

            @Override
            public void run() {
                // A free-version non-admin always gets the expired dialog. A free-version admin
                // gets it only when the location limit is reached; otherwise nothing further
                // happens, and the stored sync settings are not loaded. A pro version with an
                // expired service gets a plain notice dialog. Only the remaining cases load the
                // sync settings.
                if (YSApplication.isFreeVersion()) {
                    if (!YSApplication.isFdbAdmin()) {
                        String msg = getContext().getString(R.string.tip_freeApp_not_for_child);
                        showFdbIsExpired(msg);
                    } else {
                        if (ServiceHelper.isLocationLimitReached(false)) {
                            String msg = getContext().getString(R.string.tip_freeApp_not_for_mul);
                            showFdbIsExpired(msg);
                        }
                    }

                } else if (YSApplication.isProVersion() && ServiceHelper.isServiceExpired()) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setMessage(R.string.fdb_admin_isexpired_notmutiLocation);
                    builder.setTitle(R.string.zhihui_tip);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    CustomDialog mDialog = builder.create();
                    mDialog.setCancelable(true);
                    // The notice can be closed with the back key or the OK button, but not by
                    // tapping outside it.
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                } else {
                    SharedPreferences sharedPreferences = PreferencesUtil.getServiceSharedPreferences();
                    // Missing preferences default to 0 for the last delete time and true for auto
                    // sync.
                    SynchManager.setLastDeleteTime(sharedPreferences.getLong("last_delete_time", 0));
                    SynchManager.setAutoSync(sharedPreferences.getBoolean("auto_sync", true));
                }
            }
        });
    }

    private void showFdbIsExpired(final String message) {
        // The already-resolved message is handed to the UI handler, which builds and shows the
        // ExpiredDialog.
        getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                new ExpiredDialog(getContext(), message).show();
            }
        });
    }

    @Override
    protected boolean hasActionBar() {
        // No action bar; the title bar taps arrive through onTitleBarLeftImageClick and
        // onTitleBarRightImageClick instead.
        return false;
    }

    private ResideMenu.ResideMenuListener menuListener = new ResideMenu.ResideMenuListener() {
        @Override
        public void onMenuOpened() {
        }

        @Override
        public void onMenuClosed() {
        }
    };

    /**
     * 初始化左侧菜单, 免费版替换图标
     */
    private void setUpMenu() {
        // Must run before initView, which writes to the header TextViews looked up at the end of
        // this method.
        mResideMenu = new ResideMenu(this);
        mResideMenu.setUse3D(false);
        mResideMenu.setSwipeDirectionDisable(1);
        mResideMenu.setBackground(R.drawable.bg_reside_menu);
        mResideMenu.attachToActivity(this);
        mResideMenu.setMenuListener(menuListener);
        mResideMenu.setScaleValue(0.3f);
        mMenuItemHome = new ResideMenuItem(this, R.drawable.ic_menu_home, getString(R.string.home_page));// 首页
        mMenuItemCompany = new ResideMenuItem(this, R.drawable.ic_menu_company,
                getString(R.string.company_infomation));// 公司信息
        mMenuItemInfomation = new ResideMenuItem(this, R.drawable.ic_menu_infomation,
                getString(R.string.base_infomation));// 基础信息
        mMenuItemSetting = new ResideMenuItem(this, R.drawable.ic_menu_setting, getString(R.string.setting));// 设置
        mMenuItemFeedback = new ResideMenuItem(this, R.drawable.ic_menu_feedback, getString(R.string.relation_our));// 联系我们
        mMenuItemAbout = new ResideMenuItem(this, R.drawable.ic_menu_about, getString(R.string.about));// 关于
        mMenuItemHelp = new ResideMenuItem(this, R.drawable.ic_menu_help, getString(R.string.helper));
        mMenuItemHome.setOnClickListener(this);
        mMenuItemCompany.setOnClickListener(this);
        mMenuItemInfomation.setOnClickListener(this);
        mMenuItemSetting.setOnClickListener(this);
        mMenuItemFeedback.setOnClickListener(this);
        mMenuItemAbout.setOnClickListener(this);
        mMenuItemHelp.setOnClickListener(this);
        // All seven items are placed on side 0, the same side that onTitleBarLeftImageClick opens.
        mResideMenu.addMenuItem(mMenuItemHome, 0);
        mResideMenu.addMenuItem(mMenuItemCompany, 0);
        mResideMenu.addMenuItem(mMenuItemInfomation, 0);
        mResideMenu.addMenuItem(mMenuItemSetting, 0);
        mResideMenu.addMenuItem(mMenuItemFeedback, 0);
        mResideMenu.addMenuItem(mMenuItemHelp, 0);
        mResideMenu.addMenuItem(mMenuItemAbout, 0);

        // The header views are looked up only when the left menu view exists; otherwise every tv_
        // field stays null.
        if (mResideMenu.getLeftMenuView() != null) {
            iv_app_icon = (ImageView) mResideMenu.getLeftMenuView().findViewById(R.id.iv_app_icon);
            tv_login_in_out = (TextView) mResideMenu.getLeftMenuView().findViewById(R.id.tv_login_in_out);
            tv_version_name = (TextView) mResideMenu.getLeftMenuView().findViewById(R.id.tv_version_name);
            tv_user_name = (TextView) mResideMenu.getLeftMenuView().findViewById(R.id.tv_user_name);
            tv_fdb_name = (TextView) mResideMenu.getLeftMenuView().findViewById(R.id.tv_fdb_name);
            // Taps on the fdb name and on the login/logout label go to onClick, which tells them
            // apart by view id.
            tv_fdb_name.setOnClickListener(this);
            tv_login_in_out.setOnClickListener(this);
            if (YSApplication.isFreeVersion()) {// 免费版
                iv_app_icon.setImageResource(R.drawable.scmfree_app_icon);// 修改app icon
            }
        }

    }

    public void onTitleBarLeftImageClick() {
        mResideMenu.openMenu(0);
    }

    public void onTitleBarRightImageClick() {
        // If any sync has failed, the tap opens the list of unsynchronized items instead of
        // starting a new sync.
        if (SynchManager.getSyncFailNumber() > 0) {
            EventTracker.trackEvent(this, "event_cloud_to_synchronize");// 跟踪首页同步事件
            Intent intent = new Intent(getContext(), CloudUnsynchronizeActivity.class);
            startActivity(intent);
        } else {
            getUiHandler().sendEmptyMessage(EVENT_SHOW_SYNC_DIALOG);
        }
    }

    public ResideMenu getResideMenu() {
        return mResideMenu;
    }

    /**
     * Exposes the protected database helper of the base activity to callers outside the class
     * hierarchy.
     */
    public DatabaseHelper getHomeActivityDatabaseHelper() {
        return getDatabaseHelper();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through the reside menu, and its result is returned directly. The
        // activity's own super.dispatchTouchEvent is not called here.
        return mResideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // Menu items are matched by identity. Each handled item creates a new fragment, registers
        // this activity as its return callback, and swaps it in. The home item only closes the
        // menu. The contact item is the only one swapped in without a tracking event.
        if (v == mMenuItemAbout) {// 关于
            AboutFragment aboutFragment = new AboutFragment();
            aboutFragment.setComeBackHomeCallback(this);
            switchMenuFragment(aboutFragment);
            EventTracker.trackPageEvent(getContext(), "HomeActivity", "Click", "About");
        } else if (v == mMenuItemCompany) {// 公司信息
            CompanyInfomationFragment companyInformationFragment = new CompanyInfomationFragment();
            companyInformationFragment.setComeBackHomeCallback(this);
            switchMenuFragment(companyInformationFragment);
            EventTracker.trackPageEvent(getContext(), "HomeActivity", "Click", "CompanyInfo");
        } else if (v == mMenuItemFeedback) {// 联系我们
            RelationToOurFragment relationToOurFragment = new RelationToOurFragment();
            relationToOurFragment.setComeBackHomeCallback(this);
            switchMenuFragment(relationToOurFragment);
        } else if (v == mMenuItemHome) {// 首页
        } else if (v == mMenuItemInfomation) {// 基础信息
            BaseInfomationFragment accountInfomationFragment = new BaseInfomationFragment();
            accountInfomationFragment.setComeBackHomeCallback(this);
            switchMenuFragment(accountInfomationFragment);
            EventTracker.trackPageEvent(getContext(), "HomeActivity", "Click", "BaseInfo");
        } else if (v == mMenuItemSetting) {// 账号设置
            SettingFragment settingFragment = new SettingFragment();
            settingFragment.setComeBackHomeCallback(this);
            switchMenuFragment(settingFragment);
            EventTracker.trackPageEvent(getContext(), "HomeActivity", "Click", "Setting");
        } else if (v == mMenuItemHelp) {// 帮助
            HelperFragment helperFragment = new HelperFragment();
            helperFragment.setComeBackHomeCallback(this);
            switchMenuFragment(helperFragment);
            EventTracker.trackPageEvent(getContext(), "HomeActivity", "Click", "Help");
        }

        // A separate check by view id handles the two header labels. Logout clears the session,
        // opens LoginActivity and finishes this activity. closeMenu still runs afterwards.
        if (v.getId() == R.id.tv_login_in_out) {// 登录登出
            EventTracker.trackEvent(this, "event_cloud_to_login_and_regist");// 跟踪登录注册事件
            exitLogin();
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
            finish();

        } else if (v.getId() == R.id.tv_fdb_name) {// 选择帐套
            EventTracker.trackEvent(this, "event_cloud_to_choose_fdb");// 跟踪选择帐套事件
            FdbSelectFragment fdbSelectFragment = new FdbSelectFragment();
            fdbSelectFragment.setComeBackHomeCallback(this);
            switchMenuFragment(fdbSelectFragment);
        }
        mResideMenu.closeMenu();
    }

    /**
     * 切换fragment
     *
     * @param fragment 菜单对应的fragment
     */
    private void switchMenuFragment(BaseFragment fragment) {
        // Hiding linearContent makes keyBackIntercept return false, so the next key press returns
        // home. Swipe direction 0 stays disabled until onComeBackHome re-enables it. Because the
        // transaction uses replace, only one menu fragment is kept in the container.
        layout_setting_fragment.setVisibility(View.VISIBLE);
        linearContent.setVisibility(View.GONE);
        mResideMenu.setSwipeDirectionDisable(0);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.layout_setting_fragment, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Serves fragments from the shared, pre-built list instead of creating new ones, so the page
     * count always equals the list size.
     */
    public static class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments;

        public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the home content, back first closes an open menu. Otherwise two presses within 2000
        // ms exit the app. For example, a press at 10000 ms with an old timestamp shows the toast,
        // and a press at 11500 ms (diff 1500) exits. The timestamp is updated on every press that
        // reaches this branch. Keys other than back go to super.
        boolean result = true;
        if (keyBackIntercept()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mResideMenu.isOpened()) {
                    mResideMenu.closeMenu();
                } else {
                    if (System.currentTimeMillis() - mBackKeyDownTime <= 2000L) {
                        ExitManager.exitApp(getApplicationContext());
                        this.finish();
                    } else {
                        SingleToast.showText(this, getString(R.string.exit_back_key_down_again),
                                Toast.LENGTH_SHORT).show();
                    }
                    mBackKeyDownTime = System.currentTimeMillis();
                }
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            // While a menu fragment is shown, any key, not just back, returns home, and the key is
            // reported as consumed.
            onComeBackHome(FRAGMENT_OTHER);
        }
        return result;
    }

    /**
     * 判断是否该拦截返回键.
     *
     * @return true 拦截返回键, false 直接调用方法super.onKeyDown
     */
    protected boolean keyBackIntercept() {
        // True exactly when no menu fragment is shown.
        return linearContent.getVisibility() == View.VISIBLE;
    }

    private void checkFeedback() {

    }

    /**
     * 升级
     */
    private void upgrade() {
        UpdateChecker.checkUpdate(this, null, false, true, null);
    }

    /**
     * 退出登录
     */
    public void exitLogin() {
        // Cookies are cleared even when no fdb is selected. The local logout runs only for a user
        // found under the last fdb user name. A database or app error shows a toast, but the
        // caller still goes on to the login screen.
        HttpUtils.clearCookies();
        try {
            if (YSApplication.getFdb() != null) {
                LocalUserManager localUserManager = new LocalUserManager();
                User user = localUserManager.loadUserByName(YSApplication.getFdbLastUserName());
                if (user != null) {
                    localUserManager.logout(user);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            showToast("未完成登出");
        } catch (YSException e) {
            e.printStackTrace();
            showToast("未完成登出");
        }
    }

    @Override
    public void onComeBackHome(int src) {
        // Restores the home layout, re-enables swipe direction 0 (disabled by switchMenuFragment),
        // and jumps to the first tab and page.
        linearContent.setVisibility(View.VISIBLE);
        layout_setting_fragment.setVisibility(View.GONE);
        mResideMenu.setSwipeDirectionEnable(0);
        mTabHost.selectTab(0);
        viewPager.setCurrentItem(0, false);
        // Only an fdb switch triggers a reload. The sync flag is set before the reload, so
        // EVENT_GET_USER_RIGHT_END starts a sync once the new rights are in.
        if (src == FRAGMENT_SELECT_FDB) {
            SingleToast.showText(this, getString(R.string.cloud_changing_fdb), Toast.LENGTH_LONG).show();
            // 继续同步
            mNeedShowSyncDialog = true;
            getProcHandler().sendEmptyMessage(EVENT_ON_FDB_SELECTED);
        }
    }

    /**
     * 加载系统参数和权限. 账套为空时跳转登录页.
     */
    private void loadSystemProfileAndRight() {
        // 加载系统参数
        try {
            SystemProfileSync.syncProfile();
        } catch (YSException e) {
            // With no fdb, the activity cannot continue. It clears the current fdb, tells the sync
            // helper the activity is finishing, and drops every pending message on both handlers
            // so nothing queued runs after finish. It then returns to login with CLEAR_TOP. Any
            // other profile error only shows a toast, and loading carries on.
            if (YSException.Type.ERROR_FDB_NULL == e.getType()) {
                showToastOnUiThread(getString(R.string.tip_fdb_null));
                YSApplication.setCurrentFdb(null);
                mSynchHelper.setIsActivityFinish(true);
                getUiHandler().removeCallbacksAndMessages(null);
                getProcHandler().removeCallbacksAndMessages(null);
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                finish();
                return;
            }
            showToastOnUiThread("系统参数加载失败");
        }
        // Admins skip this block. For other users, data rights are saved together with the loaded
        // user info, and a failure there is only printed, so the server rights fetch still runs.
        if (!YSApplication.isFdbAdmin()) {
            try {
                Map<String, String> map = UserInfoLoader.loadUserInfo();
                List<DataRight> dataRights = DataRightSettings.fetchDataRights();
                ((DataRightDao) BizFactory.getCommonDao(BizFactory.BizType.DATA_RIGHT))
                        .saveDataRights(dataRights, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            UserRightManager.getInstance().fetchRightsFromServer(YSApplication.getServiceId(), YSApplication.getFdbUseUserName(), YSApplication.getAppContext());
        }
        // The sync total is reset before the UI handler is told that rights are ready.
        mSynchHelper.initTotalSyncNum();
        // Sent before BusinessConfig loads its profile, so the UI handler may process this message
        // before that load finishes.
        getUiHandler().sendEmptyMessage(EVENT_GET_USER_RIGHT_END);
        try {
            BusinessConfig.getInstance().loadProfile();
        } catch (YSException e) {
            // A profile load failure is logged and reported using the exception's cause; the
            // screen carries on.
            Logger.error(TAG, e.getMessage(), e.getCause());
            ErrorReporter.reportError(e.getCause());
        }
    }

    public void refreshFdbInfoView() {
        // Does nothing when no fdb is selected, even if the header still shows an old name.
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

    public void showTipsView() {
        // 使用默认的sharedPreferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written synchronously before the dialog appears, so the two-page guide is
        // shown at most once per install, even if it is dismissed at once.
        boolean isFirst = settings.getBoolean("show_tips_view_home", true);
        if (isFirst) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("show_tips_view_home", false);
            editor.commit();
            List<Integer> guideViewLayoutRes = new ArrayList<>();
            guideViewLayoutRes.add(R.layout.view_tips_home_1);
            guideViewLayoutRes.add(R.layout.view_tips_home_2);
            GuideDialog guideDialog = new GuideDialog(this, guideViewLayoutRes);
            guideDialog.show();
        }
    }

    public void closeSyncDataDialog() {
        mSynchHelper.closeSyncDataDialog(true, false, "");
    }

    @Override
    protected void onDestroy() {
        // Clears the shared sync state and stops the sync helper, Bluetooth printing and
        // AutoCommitService before leaving the application's activity list.
        SynchManager.clear();
        mSynchHelper.onDestroy();
        BluetoothPrintManager.release();
        stopService(new Intent(this, AutoCommitService.class));
        YSApplication.removeActivity(this);
        super.onDestroy();
    }
}
