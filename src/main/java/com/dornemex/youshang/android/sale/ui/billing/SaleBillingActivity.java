/*
 * Runs the tablet billing screen by wiring four fragments that it creates once and reuses: the
 * product browser, the selected-products list, the product-detail overlay and the settlement
 * overlay. A product pick travels from the browser through the UI handler into the selected list.
 * A tap on a list line opens the detail overlay, and the settle button opens either the settlement
 * overlay or the partner payment, whose result comes back through onActivityResult. Return mode is
 * held in mShowReturnTitle, isSourceOrderReturnState and srcInvSa, and it is copied into the
 * static SettlementState before settling or holding a bill. Profile loading and the first sync
 * start from the proc thread once onCreate has set up the views and the sync helper.
 */
package com.dornemex.youshang.android.sale.ui.billing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member.MemberRemoteService;
import com.dornemex.youshang.android.sale.business.pay.PayResultHandler;
import com.dornemex.youshang.android.sale.business.pay.PayRouter;
import com.dornemex.youshang.android.sale.business.pay.jalrarix.PosPayManager;
import com.dornemex.youshang.android.sale.business.pay.ttg.TtgPaymentFlow;
import com.dornemex.youshang.android.sale.common.display.DisplayManager;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.display.ProductData;
import com.dornemex.youshang.android.sale.model.display.SettAcctData;
import com.dornemex.youshang.android.sale.model.pay.TradeData;
import com.dornemex.youshang.android.sale.ui.fund.SaleFundActivity;
import com.dornemex.youshang.android.sale.ui.handover.HandOverDialogView;
import com.dornemex.youshang.android.sale.ui.invsa.ChooseSourceOrderDialog;
import com.dornemex.youshang.android.sale.ui.invsa.ReturnWayDialog;
import com.dornemex.youshang.android.sale.ui.invsa.SaleBillListActivity;
import com.dornemex.youshang.android.sale.ui.member.SaleMemberActivity;
import com.dornemex.youshang.android.sale.ui.memberretail.SaleMemberRetailActivity;
import com.dornemex.youshang.android.sale.ui.pay.SalePayManager;
import com.dornemex.youshang.android.sale.ui.pay.SettlementState;
import com.dornemex.youshang.android.sale.ui.settacct.SaleSettAcctFragment;
import com.dornemex.youshang.android.sale.ui.setting.SaleSettingActivity;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.business.account.RemoteLoginClient;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.sync.AutoCommitService;
import com.dornemex.youshang.android.scm.business.global.sync.SynchHelper;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileSync;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.lifecycle.ExitManager;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.print.PrintDispatcher;
import com.dornemex.youshang.android.scm.common.print.ReceiptPrinter;
import com.dornemex.youshang.android.scm.common.print.bluetooth.BluetoothPrintManager;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.common.util.RequestUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.user.User;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.cloud.LoginActivity;
import com.dornemex.youshang.android.scm.ui.widget.SingleToast;

import java.math.BigDecimal;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tablet sales billing screen, the sale home on tablets. Product browsing and the selected-products
 * list sit side by side; the settlement and product-detail pages slide in over the products while
 * the list stays in view. A menu column leads to bills, members, funds, handover, settings and
 * sync. Return mode, source-order returns and the customer display work as on the portrait screen.
 */
public class SaleBillingActivity extends BaseFragmentOrmLiteActivity implements
        SaleCategoryAndProductFragment.OnProductSelectListener,
        SaleProductSelectedDetailFragment.ProductSelectedDetailListener, SaleProductSelectedFragment.OnProductClickListener,
        SaleSettAcctFragment.SettAcctListener, CustomActionBar.OnActionBarClickListener, View.OnClickListener {

    private static final String TAG = SaleBillingActivity.class.getSimpleName();

    /**
     * Tag of the detail overlay; finding a fragment by this tag is how the screen tells whether
     * that overlay is open.
     */
    public static final String FRAGMENT_TAG_SELECTED_DETAIL = "FRAGMENT_TAG_SELECTED_DETAIL";

    /**
     * Tag of the settlement overlay; its presence guards against opening settlement twice and
     * decides what the back key closes.
     */
    public static final String FRAGMENT_TAG_SETT_ACCT = "FRAGMENT_TAG_SETT_ACCT";

    /** 界面更新事件 - 选择商品 */
    private static final int EVENT_UI_SELECT_PRODUCT = 104;

    /** 界面更新事件 - 跳转到结算界面 */
    private static final int EVENT_UI_SHOW_SETTACCT_PAGE = 107;

    /** 界面更新事件 - 跳转到商品附加信息界面 */
    private static final int EVENT_UI_SHOW_PRODUCT_SELECTED_DETAIL_PAGE = 108;

    /** 界面更新事件 - 开始同步 */
    private static final int EVENT_UI_SHOW_SYNC_DIALOG = 13;

    /** 加载商铺信息和权限 */
    private static final int EVENT_PROC_LOAD_FDB_INFO = 15;

    private CustomActionBar customActionBar;

    private TextView textSyncProgress;

    private SaleCategoryAndProductFragment mSaleCategoryAndProductFragment;

    private SaleProductSelectedFragment mSaleProductSelectedFragment;

    private SaleProductSelectedDetailFragment mSaleProductSelectedDetailFragment;

    /** 结算界面 */
    private SaleSettAcctFragment mSaleSettAcctFragment;

    /**
     * Time of the last accepted settle tap, used to drop repeat taps; starting at 0 means the
     * first tap always passes.
     */
    private long mClickSettAcctButtonTime = 0;

    /**
     * Time of the last back press that got past the overlay and return-mode checks, compared
     * against the next press for the double-press exit.
     */
    private long mBackKeyDownTime;

    /**
     * Starts the partner payment and turns its activity result into TradeData for doSaveBill.
     */
    private TtgPaymentFlow mTTGHelper;

    /** 源单退货时选中的源单 */
    private InvSa srcInvSa = null;

    /**
     * True while in return mode; it drives the back key, the left bar button and the flag that
     * setPayOrderParm passes to SettlementState.setPasswordPending.
     */
    private boolean mShowReturnTitle = false;

    /**
     * True only for a return against a chosen source order; while it is set, new product picks are
     * refused.
     */
    private boolean isSourceOrderReturnState = false;

    /**
     * Shared sync singleton; setDefaultValues binds it to this screen's UI and proc handlers
     * before any sync message is sent.
     */
    private SynchHelper mSynchHelper;

    /**
     * Built with this screen's database helper and asked to check open payments after a successful
     * pay login.
     */
    private PayResultHandler payOrderSyncHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initView looks up its views, and initData must run
        // before initView, because initView commits the fragments that initData creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_billing);
        YSApplication.addActivity(this);
        initData();
        initView();
        setDefaultValues();
        bindEvents();
        readLastDeleteTime();
        // Profile, rights and the first sync are loaded off the UI thread, as on the phone home.
        getProcHandler().sendEmptyMessage(EVENT_PROC_LOAD_FDB_INFO);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    private void initData() {
        // Each fragment is created once here, and the same instance is replaced in and removed
        // again each time its page opens or closes.
        mSaleCategoryAndProductFragment = new SaleCategoryAndProductFragment();
        mSaleCategoryAndProductFragment.setOnProductSelectListener(this);
        mSaleProductSelectedFragment = new SaleProductSelectedFragment();
        mSaleProductSelectedFragment.setOnProductClickListener(this);
        mSaleSettAcctFragment = new SaleSettAcctFragment();
        mSaleSettAcctFragment.setOnSettAcctListener(this);
        mSaleProductSelectedDetailFragment = new SaleProductSelectedDetailFragment();
        // The detail fragment reports back to this activity, which implements its listener.
        mSaleProductSelectedDetailFragment.setOnSettAcctSelectListener(this);
        // SalePayManager gets the selected-products and settlement fragments it works with.
        SalePayManager.getInstance().setFragments(mSaleProductSelectedFragment,
                mSaleSettAcctFragment);

        mTTGHelper = new TtgPaymentFlow();
        payOrderSyncHelper = new PayResultHandler(getDatabaseHelper());
    }

    @Override
    protected void initView() {
        super.initView();
        customActionBar = findView(R.id.custom_actionbar);
        textSyncProgress = findView(R.id.text_sync_progress);

        // Products on the left, the selected list on the right.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The content and selected containers get their fragments here; the overlays later go into
        // layout_settacct, which sits over the products.
        ft.replace(R.id.layout_content, mSaleCategoryAndProductFragment);
        ft.replace(R.id.layout_selected, mSaleProductSelectedFragment);
        ft.commit();

        customActionBar.setLeftBtnVisible(false);
        customActionBar.setTxtTitle(getString(R.string.sale_billing_receipt));
        customActionBar.setRightBtnText(getString(R.string.sale_bill_return));

        // Brings up the customer display, which later receives product data from
        // onProductListChange and settlement data from showSecondDispalyData.
        DisplayManager.getInstance().show(this);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        mSynchHelper = SynchHelper.getInstance();
        // Binds the sync helper to both handlers, so its messages reach the default branch of
        // uiHandlerCallback.
        mSynchHelper.init(this, getUiHandler(), getProcHandler());
        mSynchHelper.initTotalSyncNum();
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        customActionBar.setOnCustomActionBarClickListener(this);
        findView(R.id.txt_menu_bills).setOnClickListener(this);
        findView(R.id.txt_menu_member).setOnClickListener(this);
        findView(R.id.txt_menu_fund).setOnClickListener(this);
        findView(R.id.txt_menu_handover).setOnClickListener(this);
        findView(R.id.txt_menu_setting).setOnClickListener(this);
        findView(R.id.txt_menu_sync).setOnClickListener(this);
    }

    private void readLastDeleteTime() {
        // The last delete time is read from the service preferences, with 0 when nothing has been
        // stored yet.
        SharedPreferences prefrence = PreferencesUtil.getServiceSharedPreferences();
        SynchManager.setLastDeleteTime(prefrence.getLong("last_delete_time", 0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_menu_bills:
                startActivity(new Intent(this, SaleBillListActivity.class));
                break;
            case R.id.txt_menu_member:
                // Trial builds keep their members in the retail store, the others locally.
                if (YSApplication.isTrialBuild()) {
                    startActivity(new Intent(this, SaleMemberRetailActivity.class));
                } else {
                    startActivity(new Intent(this, SaleMemberActivity.class));
                }
                break;
            case R.id.txt_menu_fund:
                startActivity(new Intent(this, SaleFundActivity.class));
                break;
            case R.id.txt_menu_handover:
                // Same rules as the phone home: not while paying, not with held bills.
                if (SettlementState.hasSettleEntries()) {
                    showToast(R.string.sale_paying_cant_do_this);
                } else if (SaleSession.getInstance().getInvSaList() != null
                        && !SaleSession.getInstance().getInvSaList().isEmpty()) {
                    showToast(getString(R.string.sale_bill_has_hold_bill));
                } else {
                    showHandoverDialog();
                }
                break;
            case R.id.txt_menu_setting:
                // Request code 101 is matched in onActivityResult, where result code 101 sends the
                // user back to login.
                startActivityForResult(new Intent(this, SaleSettingActivity.class), 101);
                break;
            case R.id.txt_menu_sync:
                // Sync is started through the UI handler so that mSynchHelper.startSync runs on
                // the UI thread.
                getUiHandler().sendEmptyMessage(EVENT_UI_SHOW_SYNC_DIALOG);
                break;
            default:
                break;
        }
    }

    private void showHandoverDialog() {
        // When the handover finishes, the screen logs out, opens login, finishes itself and then
        // closes the dialog.
        final HandOverDialogView dialog = new HandOverDialogView(this);
        dialog.setHandOverListener(new HandOverDialogView.OnHandOverFinishedListener() {
            @Override
            public void onHandOverFinished() {
                exitLogin();
                startActivity(new Intent(SaleBillingActivity.this, LoginActivity.class));
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results for request code 4641 go to the partner pay flow; if it returns null
            // TradeData, doSaveBill does nothing and the bill stays on screen.
            case 4641:
                TradeData tradeData = mTTGHelper.handlePayResult(this, resultCode,
                        data);
                doSaveBill(tradeData);
                break;
            case 101: // the settings' delete data: back to login, as ClearDataTask does for other screens
                // Only result code 101 from the settings screen leads back to login; any other
                // result leaves the screen as it is.
                if (resultCode == 101) {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                    exitLogin();
                }
                break;
        }
    }

    /**
     * The left button shows only in return mode and leads back to normal billing.
     */
    @Override
    public void onBackClick() {
        // With return mode off the left button is hidden, so the check only matters if the button
        // is shown.
        if (mShowReturnTitle) {
            showBillingTitle();
        }
    }

    @Override
    public void onRightClick() {
        showChooseReturnWayDialog();
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_UI_SELECT_PRODUCT:
                // While a source-order return is active, the bill holds the restored source lines,
                // so new products are refused with a toast.
                if (!isSourceOrderReturnState) {
                    mSaleProductSelectedFragment.checkInventory((Inventory) msg.obj);
                } else {
                    showToast(getString(R.string.sale_bill_source_order_cant_choose_product));
                }
                break;

            case EVENT_UI_SHOW_SETTACCT_PAGE:
            case EVENT_UI_SHOW_PRODUCT_SELECTED_DETAIL_PAGE:
                // The products are hidden only after the slide-in has played over them.
                findViewById(R.id.layout_content).setVisibility(View.GONE);
                break;

            case EVENT_UI_SHOW_SYNC_DIALOG:
                mSynchHelper.startSync();
                break;

            default:
                // Messages this screen does not handle, including those from the sync helper, go
                // to mSynchHelper.
                mSynchHelper.onUIHandleMessage(msg);
                break;
        }
        // Every message is still passed to the base class after the switch.
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        // Runs on the proc thread: first the profile, rights and sync start, then
        // SynchManager.updateUnsyncData with BIT_ALL.
        if (msg.what == EVENT_PROC_LOAD_FDB_INFO) {
            loadSystemProfileAndRight();
            SynchManager.updateUnsyncData(SynchManager.BIT_ALL);
        }
        return super.procHandlerCallback(msg);
    }

    /**
     * Loads the system profile, the shop settings and the point rule, then starts the sync. Runs
     * on the proc thread. Without an FDB the user is sent back to login.
     */
    private void loadSystemProfileAndRight() {
        try {
            SystemProfileSync.syncProfile();
        } catch (YSException e) {
            // Without an FDB, both handlers are emptied and the sync helper is told the screen is
            // finishing, so that no queued sync or UI work runs after finish; the user then
            // returns to login with CLEAR_TOP.
            if (YSException.Type.ERROR_FDB_NULL == e.getType()) {
                showToastOnUiThread(getString(R.string.tip_fdb_null));
                YSApplication.setCurrentFdb(null);
                mSynchHelper.setIsActivityFinish(true);
                getUiHandler().removeCallbacksAndMessages(null);
                getProcHandler().removeCallbacksAndMessages(null);

                Intent i = new Intent(SaleBillingActivity.this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return;
            } else {
                // Any other profile error only shows a toast, and the sync below still starts.
                showToastOnUiThread(R.string.sale_profile_load_fail);
            }
        }

        // The sync total is worked out again after the profile load and before the sync starts on
        // the UI thread.
        mSynchHelper.initTotalSyncNum();
        getUiHandler().sendEmptyMessage(EVENT_UI_SHOW_SYNC_DIALOG);

        try {
            // A failure to load the shop config is logged and reported but not shown, and the
            // point rule is still fetched.
            BusinessConfig.getInstance().loadProfile();
        } catch (YSException e1) {
            Logger.error(TAG, e1.getMessage(), e1.getCause());
            ErrorReporter.reportError(e1.getCause());
        }

        try {
            MemberRemoteService remoteService = new MemberRemoteService();
            // If the point rule cannot be fetched the user sees a toast; the sync already started
            // goes on.
            remoteService.syncPointRule();
        } catch (YSException e) {
            e.printStackTrace();
            showToastOnUiThread(R.string.sale_point_rule_get_fail);
        }
    }

    /**
     * Logs in to the pay service and, when that succeeds, checks the online payments still open.
     */
    private void loginPay() {
        try {
            // Runs on a TaskExecutor thread started from loadCategory, since it logs in over the
            // network.
            RemoteLoginClient remoteLoginClient = new RemoteLoginClient();
            JSONObject loginRet = remoteLoginClient.remoteSimpleLogin(
                    new LocalUserManager().loadUserByName(YSApplication.getUserName()));
            // Open payments are checked only when the login reply carries returnCode 1; any other
            // reply, or a YSException or JSONException, skips the check, and those exceptions are
            // only printed.
            if (loginRet != null && loginRet.getInt("returnCode") == 1) {
                payOrderSyncHelper.checkPendingPayments();
            }
        } catch (YSException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isShowReturnTitle() {
        return mShowReturnTitle;
    }

    public boolean isSourceOrderReturn() {
        return isSourceOrderReturnState;
    }

    public boolean isShowSettleAccountFragment() {
        // True while the settlement fragment is in the fragment manager under its tag.
        return getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SETT_ACCT) != null;
    }

    /**
     * Called by the sync when it ends: the categories (and with them the products) are reloaded,
     * the progress line is hidden and open online payments are checked.
     */
    public void loadCategory() {
        // The sync may end while the product fragment is not attached, and in that case the reload
        // is skipped.
        if (mSaleCategoryAndProductFragment.isAdded()) {
            mSaleCategoryAndProductFragment.loadCategory();
        }
        // An empty string hides the progress line.
        updateSyncProgress("");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loginPay();
            }
        });
    }

    /**
     * Null or empty text hides the progress line.
     */
    public void updateSyncProgress(String msg) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the line.
        if (TextUtils.isEmpty(msg)) {
            textSyncProgress.setVisibility(View.GONE);
        } else {
            textSyncProgress.setVisibility(View.VISIBLE);
            textSyncProgress.setText(msg);
        }
    }

    public void closeSyncDataDialog() {
        // Closes the sync dialog with both flags false and an empty message.
        mSynchHelper.closeSyncDataDialog(false, false, "");
    }

    /**
     * Ends the shift: cookies, the local location and staff bindings and the login of the last
     * user are cleared.
     */
    public void exitLogin() {
        // Cookies are cleared before the try block, so they are gone even if the database steps
        // fail.
        RequestUtil.clearCookies();
        try {
            LocationDao ldao = (LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION);
            ldao.clearLocalBind();
            StaffService sbiz = (StaffService) BizFactory.getDao(BizFactory.BizType.STAFF);
            sbiz.clearLocalBind();

            // The last user of the FDB is logged out only when an FDB is set and that user can be
            // found.
            if (YSApplication.getFdb() != null) {
                LocalUserManager localUserBiz = new LocalUserManager();
                User user = localUserBiz.loadUserByName(YSApplication.getFdbLastUserName());
                if (user != null) {
                    localUserBiz.logout(user);
                }
            }
        } catch (SQLException | YSException e) {
            // On a database or YSException failure the logout stops where it is, and the user is
            // told it is unfinished.
            e.printStackTrace();
            showToast(getString(R.string.sale_logout_unfinished));
        }
    }

    private void showChooseReturnWayDialog() {
        ReturnWayDialog returnWayDialog = new ReturnWayDialog(this);
        // Choosing a source order goes on to the order picker; skipping enters a plain return with
        // an empty list.
        returnWayDialog.setOnReturnWayListener(new ReturnWayDialog.OnReturnWayListener() {
            @Override
            public void onChooseSourceOrder() {
                showChooseSourceOrderDialog();
            }

            @Override
            public void onSkip() {
                showReturnTitle();
            }
        });
        returnWayDialog.show();
    }

    /**
     * As on the portrait screen the flag is set before showReturnTitle, and the bill is restored
     * after it. The chosen order is kept for the settlement, which returns through its accounts.
     */
    private void showChooseSourceOrderDialog() {
        ChooseSourceOrderDialog chooseSourceOrderDialog = new ChooseSourceOrderDialog(this);
        chooseSourceOrderDialog.setOnOrderSelectedListener(new ChooseSourceOrderDialog.OnOrderSelectedListener() {
            @Override
            public void onOrderSelected(InvSa invSa) {
                // The flag is set first because showReturnTitle clears the list and closes the
                // overlays before the source bill is loaded.
                isSourceOrderReturnState = true;
                showReturnTitle();
                srcInvSa = invSa;
                // This must follow showReturnTitle, since its clearData call would wipe the
                // restored lines.
                mSaleProductSelectedFragment.restoreReturnBill(invSa);
                mSaleProductSelectedFragment.onSourceOrderReturnStateChange(isSourceOrderReturnState);
            }
        });
        chooseSourceOrderDialog.show();
    }

    /**
     * 显示商品附加信息界面
     */
    private void showProductSelectedDetailPage(InventrySa inventrySa, InventrySa srcInventrySa, int position) {
        // A null line is ignored.
        if (inventrySa != null) {
            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SELECTED_DETAIL) != null) {
                // Already open: it shows the tapped line instead.
                mSaleProductSelectedDetailFragment.setViewData(position, inventrySa, srcInventrySa);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_INVENTORY_SA", inventrySa);
                bundle.putSerializable("KEY_INVENTORY_SA_SRC", srcInventrySa);
                bundle.putInt("KEY_POSITION", position);
                mSaleProductSelectedDetailFragment.setArguments(bundle);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_open_enter_r2l, R.anim.slide_open_exit_r2l);
                // The detail and settlement pages share layout_settacct, so replacing into it
                // swaps out whichever overlay was there.
                ft.replace(R.id.layout_settacct, mSaleProductSelectedDetailFragment, FRAGMENT_TAG_SELECTED_DETAIL);
                ft.commit();
                // Any earlier pending hide is dropped, so only one hide of the products is queued;
                // it runs after 500 ms, once the slide-in has played.
                getUiHandler().removeMessages(EVENT_UI_SHOW_PRODUCT_SELECTED_DETAIL_PAGE);
                getUiHandler().sendEmptyMessageDelayed(EVENT_UI_SHOW_PRODUCT_SELECTED_DETAIL_PAGE, 500);
            }
        }
    }

    /**
     * 隐藏商品附加信息界面
     */
    private void hideProductSelectedDetailPage() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SELECTED_DETAIL) != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_close_enter_l2r, R.anim.slide_close_exit_l2r);
            ft.remove(mSaleProductSelectedDetailFragment);
            // The pending hide is removed first, so a close within 500 ms of opening does not hide
            // the products afterwards.
            getUiHandler().removeMessages(EVENT_UI_SHOW_PRODUCT_SELECTED_DETAIL_PAGE);
            findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
            ft.commit();
        }
    }

    private void gotoTTGPayPage() {
        if (mSaleProductSelectedFragment.hasProduct()) {
            // The receivable goes to the partner pay flow, and its result returns through
            // onActivityResult under request code 4641.
            mTTGHelper.startPayment(this, mSaleProductSelectedFragment.getReceivable());
        } else {
            // An empty list cannot be paid, so only a toast is shown.
            showToast(R.string.sale_please_input_inventory);
        }
    }

    /**
     * Copies the bill figures and mode flags into SettlementState, as the portrait screen does.
     */
    private void setPayOrderParm() {
        // Each call copies the current list figures and the return-mode flags; it runs both before
        // settlement opens and before a bill is held.
        SettlementState.setReceivableAmount(mSaleProductSelectedFragment.getReceivable());
        SettlementState.setPasswordPending(isShowReturnTitle());
        SettlementState.setOnlineVerified(isSourceOrderReturn());
        SettlementState.setReturnInvSa(srcInvSa);
        SettlementState.setReturnAmount(mSaleProductSelectedFragment.getSrcTotalAmount());
        SettlementState.setBaseAmount(mSaleProductSelectedFragment.getDisRate());
        SettlementState.setRoundingAmount(mSaleProductSelectedFragment.getDiscount());
        SettlementState.setRefundAmount(mSaleProductSelectedFragment.getTotalAmount());
    }

    /**
     * 显示结算界面
     */
    private void showSettAcctPage() {
        // A second open while the overlay exists is only logged, which guards against rapid repeat
        // taps.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SETT_ACCT) != null) {
            Logger.warn(TAG, "显示结算，操作频繁");
            return;
        }

        if (mSaleProductSelectedFragment.hasProduct()) {
            // SettlementState is filled before the settlement fragment is committed, so the
            // fragment finds the current figures.
            setPayOrderParm();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_open_enter_r2l, R.anim.slide_open_exit_r2l);
            ft.replace(R.id.layout_settacct, mSaleSettAcctFragment, FRAGMENT_TAG_SETT_ACCT);
            getUiHandler().removeMessages(EVENT_UI_SHOW_SETTACCT_PAGE);
            // Same 500 ms delayed hide of the products as for the detail page.
            getUiHandler().sendEmptyMessageDelayed(EVENT_UI_SHOW_SETTACCT_PAGE, 500);
            ft.commit();
        } else {
            showToast(R.string.sale_please_input_inventory);
        }
    }

    private void hideSettAcctPage() {
        // Does nothing if settlement is not open, which lets restorePage call it without checking.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SETT_ACCT) != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_close_enter_l2r, R.anim.slide_close_exit_l2r);
            ft.remove(mSaleSettAcctFragment);
            getUiHandler().removeMessages(EVENT_UI_SHOW_SETTACCT_PAGE);
            findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
            ft.commit();
        }
    }

    /**
     * Enters return mode: price editing is hidden, labels and title change, the list is cleared,
     * and any open overlay is closed.
     */
    private void showReturnTitle() {
        // The return flag is set before clearData and restorePage run.
        mShowReturnTitle = true;
        mSaleProductSelectedFragment.setAdapterReturnStatus(true);
        mSaleProductSelectedFragment.setReceivableTag(getString(R.string.sale_return_));
        mSaleProductSelectedFragment.setSettAcctStyle(true,
                getString(R.string.sale_return_amount), true);

        customActionBar.setLeftBtnVisible(true);
        customActionBar.setLeftBtnText(getString(R.string.back));
        customActionBar.setTxtTitle(getString(R.string.sale_purchase_return));
        customActionBar.setRightBtnVisible(false);

        // Entering return mode drops the lines of the current sale.
        mSaleProductSelectedFragment.clearData();
        // Any open settlement or detail overlay is closed, so the next bill starts from the
        // product view.
        restorePage();
    }

    /**
     * Leaves return mode; also used after a bill is saved or reset, to start a fresh bill.
     */
    private void showBillingTitle() {
        // All three return fields are reset together, so a saved or reset bill never carries a
        // source order into the next one.
        mShowReturnTitle = false;
        isSourceOrderReturnState = false;
        srcInvSa = null;

        mSaleProductSelectedFragment.setAdapterReturnStatus(false);
        mSaleProductSelectedFragment.setReceivableTag(getString(R.string.customer_should_receive));
        mSaleProductSelectedFragment.setSettAcctStyle(false,
                getString(R.string.sale_settle_account), true);
        // The selected list is told that the source-order state is now off.
        mSaleProductSelectedFragment.onSourceOrderReturnStateChange(isSourceOrderReturnState);

        customActionBar.setLeftBtnVisible(false);
        customActionBar.setTxtTitle(getString(R.string.sale_billing_receipt));
        customActionBar.setRightBtnVisible(true);

        // Leaving return mode also empties the list.
        mSaleProductSelectedFragment.clearData();
        restorePage();
    }

    /**
     * 重置订单（清空已选商品，回到开单）, then the receipt is printed and the upload started.
     */
    private void doResetBill() {
        // The member, salesman and discount are reset before showBillingTitle clears the list.
        mSaleProductSelectedFragment.resetSaleMemberSalesman();
        mSaleProductSelectedFragment.resetSaleDiscount();

        showBillingTitle();

        // The receipt is built from SettlementState.getSelectedInvSa, so printing has to come
        // before SettlementState.reset further down.
        if (!ReceiptPrinter.loadPrintSetting().notPrintRightNow) {
            PrintDispatcher.getInstance().print(this,
                    ReceiptPrinter.saleBillReceipt(SettlementState.getSelectedInvSa()),
                    0);
        }

        //收银完成后打印标签
        PrintDispatcher.getInstance().printLabels(this, SettlementState.getSelectedInvSa(), "b");

        // The settlement state is reset only after the receipt and labels have read the bill.
        SettlementState.reset();
        mSaleSettAcctFragment.resetSettAcct();

        // The upload service is started only with a network connection; otherwise the bill stays
        // local for a later sync.
        if (NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
            Intent i = new Intent(getContext(), AutoCommitService.class);
            i.putExtra("type", 3);
            getContext().startService(i);
        }
    }

    /**
     * 数据保存 after a payment in the partner pay app.
     */
    private void doSaveBill(TradeData tradeData) {
        // Null TradeData means no payment to save, and the screen is left as it is.
        if (tradeData != null) {
            // Fails with a toast if the list is empty or createBill returns false; the bill stays
            // on screen so it is not lost.
            if (!mSaleProductSelectedFragment.hasProduct() || !SalePayManager.getInstance().createBill(true, false, tradeData)) {
                showToast(R.string.error_unknown);
                return;
            }

            mSaleProductSelectedFragment.resetSaleMemberSalesman();

            // A fresh normal bill follows, then the receipt is printed from the SettlementState
            // bill if printing right away is on.
            showBillingTitle();

            if (!ReceiptPrinter.loadPrintSetting().notPrintRightNow) {
                PrintDispatcher.getInstance().print(this,
                        ReceiptPrinter.saleBillReceipt(SettlementState.getSelectedInvSa()),
                        0);
            }
        }
    }

    /**
     * Closes whichever overlays are open.
     */
    private void restorePage() {
        // Both hides check their own tag, so calling both is harmless when one or neither overlay
        // is open.
        hideSettAcctPage();
        hideProductSelectedDetailPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open overlay first, then leaves return mode; two presses within 2000 ms
        // then leave the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes any open overlay, then leaves return mode, and only after that
            // counts toward exit.
            if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SETT_ACCT) != null
                    || getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SELECTED_DETAIL) != null) {
                restorePage();
                return true;
            }
            if (mShowReturnTitle) {
                showBillingTitle();
                return true;
            }
            // For example, a press at 10000 ms stores 10000; a press at 11500 ms gives 1500, which
            // is at most 2000, so the app exits, while a press at 12500 ms gives 2500 and only
            // shows the toast. Because mBackKeyDownTime starts at 0, the first press always shows
            // the toast.
            if ((System.currentTimeMillis() - mBackKeyDownTime) <= 2000) {
                ExitManager.exitApp(getApplicationContext());
                finish();
            } else {
                SingleToast.showText(this, getString(R.string.exit_back_key_down_again),
                        Toast.LENGTH_SHORT).show();
            }
            // The time is stored after both the exit and the toast branches.
            mBackKeyDownTime = System.currentTimeMillis();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clears the sync, print, pay, session and display singletons and stops the upload service
        // before the base class tears down.
        SynchManager.clear();
        BluetoothPrintManager.release();
        SaleSession.clearInstance();
        PrintDispatcher.reset();
        PayRouter.reset();
        PosSettings.clearInstance();
        PosPayManager.reset();
        SalePayManager.getInstance().release();
        DisplayManager.getInstance().clearDisplay();
        stopService(new Intent(this, AutoCommitService.class));
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onProductSelect(Inventory inventory) {
        // The pick is posted rather than handled in place, so checkInventory runs on the UI thread
        // in the order the picks came in.
        getUiHandler().sendMessage(
                getUiHandler().obtainMessage(EVENT_UI_SELECT_PRODUCT, inventory));
    }

    @Override
    public void onProductClick(InventrySa inventrySa, InventrySa srcInventrySa, int position) {
        // Opens the detail overlay, or refreshes it if it is already open.
        showProductSelectedDetailPage(inventrySa, srcInventrySa, position);
    }

    @Override
    public void onMemberSelect() {

    }

    @Override
    public void onSalesmanSelect() {

    }

    @Override
    public void onMemberRetailSelect() {

    }

    @Override
    public void onContackSelect() {

    }

    /**
     * With resetProductList the selected list is cleared too.
     */
    @Override
    public void onRestorePage(boolean resetProductList) {
        // Overlays are closed first; the list is cleared only when resetProductList is true.
        restorePage();
        if (resetProductList) {
            mSaleProductSelectedFragment.clearData();
        }
    }

    @Override
    public void onSettAcctClick() {
        // Taps within 500 ms of the last accepted tap are dropped.
        if (System.currentTimeMillis() - mClickSettAcctButtonTime > 500) {
            mClickSettAcctButtonTime = System.currentTimeMillis();
            // Partner settings send payment to the partner pay flow; all other cases open the
            // settlement overlay.
            if (PosSettings.getInstance().isPartner()) {
                gotoTTGPayPage();
            } else {
                showSettAcctPage();
            }
        }
    }

    @Override
    public void onDiscountSave() {

    }

    @Override
    public void onProductListChange(BigDecimal count, ProductData productData, boolean reset) {
        // Pushes productData to the customer display.
        DisplayManager.getInstance().showProductData(productData);
    }

    @Override
    public void onPromotionFinish() {

    }

    @Override
    public void onBeforeHoldBill() {
        // A held bill carries the same SettlementState figures and return flags that a settlement
        // would.
        setPayOrderParm();
    }

    @Override
    public void onSettAcctBack() {
        // Closes only the settlement overlay; the list and SettlementState stay as they are.
        hideSettAcctPage();
    }

    @Override
    public void resetBill() {
        // Called by the settlement fragment once a bill is done: it prints, resets SettlementState
        // and starts the upload.
        doResetBill();
    }

    @Override
    public void showSecondDispalyData(SettAcctData data) {
        // Sends the settlement figures to the customer display.
        DisplayManager.getInstance().showSettleData(data);
    }

    @Override
    public void onProductSelectedDetailBack() {
        hideProductSelectedDetailPage();
    }

    @Override
    public void onProductDelete(int position) {
        // A delete from the detail page is applied to the selected list.
        mSaleProductSelectedFragment.delete(position);
    }

    @Override
    public void onProductSave(int position, InventrySa inventrySa, boolean b) {
        // The edited line is written back into the selected list at the same position.
        mSaleProductSelectedFragment.save(position, inventrySa, b);
    }
}
