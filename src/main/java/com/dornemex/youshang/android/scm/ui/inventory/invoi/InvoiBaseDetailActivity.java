/*
 * Shows one saved "other" stock-in or stock-out bill read-only, lets the user open it for editing,
 * and sends check or un-check requests for it. A subclass picks the direction through getBillType,
 * which decides which local store, remote client, labels, permission codes and edit screen are
 * used. Loading is split across two handlers: setDefaultValues posts a message to the proc
 * handler, which runs initInvoiInfo and then posts a success or failure message to the UI handler,
 * which fills the views and rebuilds the menu. The bill, its contact, its entry list and the total
 * are fields that the loader fills and that the view code, the menu and checkBill all read
 * afterwards.
 */
package com.dornemex.youshang.android.scm.ui.inventory.invoi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.callback.ResponseHandler;
import com.dornemex.youshang.android.scm.business.global.request.result.FailItem;
import com.dornemex.youshang.android.scm.business.global.request.result.SuccessItem;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.invoice.InvoiInvsManager;
import com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinItemStore;
import com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinRemote;
import com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutItemStore;
import com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutRemote;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiInvs;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiItem;
import com.dornemex.youshang.android.scm.model.inventory.invoi.UploadInvoiInvs;
import com.dornemex.youshang.android.scm.model.inventory.invoi.in.InvoiinItem;
import com.dornemex.youshang.android.scm.model.inventory.invoi.out.InvoioutItem;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.UploadPDCheckItem;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.inventory.ProductSelectedDetailActivity;
import com.dornemex.youshang.android.scm.ui.inventory.invoi.adapter.InvoiEntryAdapter;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.SwipeItemLayout.OnProductClickListener;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他出入库明细父类
 */
public abstract class InvoiBaseDetailActivity<T extends InvoiItem> extends BaseFragmentOrmLiteActivity {

    /**
     * Log tag for this class, used when reporting lookup failures and logging the check response.
     */
    private static final String TAG = InvoiBaseDetailActivity.class.getSimpleName();

    /**
     * The UI handler gets this after a successful load and then fills the screen.
     */
    private static final int MSG_UI_INIT_BILL = 100;
    /**
     * The UI handler gets this when initInvoiInfo could not find a usable bill, and the screen
     * then closes with an "not yet synced" toast.
     */
    private static final int MSG_UI_ERROR_UNSYNC = 101;

    //处理消息--初始化 出入库明细 数据
    private static final int MSG_PROC_INIT_BILL = 200;

    //是否需要确认单据
    private boolean mNeedCheck = false;

    //是否正在审核
    private boolean isRunQueryForUpload = false;

    /**
     * The bill being shown. It stays null until initInvoiInfo succeeds, so the menu and the click
     * handlers check for null or run only after loading.
     */
    private T mBill;
    /**
     * Contact resolved from the bill's buId. It stays null when buId is null or 0, or when the
     * lookup throws, and refreshContact then shows a placeholder.
     */
    private Contack mContack;//供应商/客户
    /**
     * Starts at a default chosen from the bill direction in initBiz, and is then replaced by the
     * bill's own value in initInvoiInfo.
     */
    private Long mTransType;//业务类型
    /**
     * Copied from the bill on load. For out bills it is recomputed after a check response that
     * returns unit costs.
     */
    private BigDecimal mTotalAmount;//总金额
    /**
     * Entries for the bill. The same list object is attached to mBill, drawn by ll_invoi_product
     * and turned into upload rows by checkBill, so changes made to it show up in all three places.
     */
    private List<InvoiInvs> mInvoiInvsList;//商品明细


    //type :1.出库  0.入库
    protected int mBillType = -1;

    /**
     * Remote client used by checkBill to submit check state for in bills.
     */
    private InvoiinRemote mInvoiinRBiz;
    /**
     * Remote client used by checkBill to submit check state for out bills.
     */
    private InvoioutRemote mInvoioutRBiz;
    /**
     * Local store for in bills: lookup by online id or bill number, and the update after a check
     * succeeds.
     */
    private InvoiinItemStore mInvoiinBiz;
    /**
     * Local store for out bills. It is also updated with the recomputed total after a cost
     * write-back.
     */
    private InvoioutItemStore mInvoioutBiz;
    /**
     * Loads entries by bill id, fills their inventory, and saves entries changed by the cost
     * write-back.
     */
    private InvoiInvsManager mInvoiInvsBiz;
    /**
     * Maps online inventory ids from the check response back to local ids.
     */
    private InventoryBusiness mInventoryBiz;

    private TextView tv_invoi_bu_label;
    private TextView tv_invoi_billno, tv_invoi_transtype, tv_invoi_date, tv_invoi_bu, tv_invoi_totalamount,
            tv_invoi_totalamount_label;
    /**
     * Custom view that draws the product entries and reports taps on them.
     */
    private BillProductImgView ll_invoi_product;

    /**
     * Total-amount row. It is hidden when the service is of type two and the user lacks the amount
     * right for this direction.
     */
    private LinearLayout ll_invoi_totalamount;

    /**
     * Description field, disabled in initView because this screen is read-only.
     */
    private EditText et_invoi_desc;

    /**
     * Creator row. initInvoiView shows it only when both the creator name and the creation date
     * are present.
     */
    private LinearLayout ll_creator;

    private TextView tv_invoi_bill_creator;

    private TextView tv_invoi_bill_create_time;

    private ScrollView sv_invoi_edit;

    /**
     * Tappable check or un-check button. Its background and text are swapped by initCheckView to
     * match the bill's current check state.
     */
    private RelativeLayout rl_purchase_check_line;
    private TextView tx_purchase_check;
    /**
     * Container for the check button. Hiding it removes the check action entirely.
     */
    private LinearLayout ll_purchase_check_line;

    /**
     * The setup order matters. initBiz must run before initView, because initView branches on
     * mBillType. setDefaultValues comes last, because it starts the load and expects the views to
     * exist already.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the application's activity list; onDestroy removes it again.
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_invoi_detail);
        initBiz();
        initView();
        bindEvents();
        setDefaultValues();
    }

    /**
     * Returns 0 for a stock-in bill and any other value for stock-out. Most branches test only for
     * 0, but onSuccess checks for exactly 1 before writing back costs.
     */
    protected abstract int getBillType();

    /**
     * 初始化业务类
     */
    private void initBiz() {

        // Reads the direction and the global "bills need checking" setting. It then sets a default
        // transaction type, fetches both in and out stores and remote clients whatever the
        // direction, and builds the two managers on this activity's database helper.
        mBillType = getBillType();
        mNeedCheck = BusinessConfig.getInstance().isBillRequiredCheck();

        if (mBillType == 0) {
            mTransType = 150706L;
        } else {
            mTransType = 150806L;
        }
        mInvoiinBiz = (InvoiinItemStore) BizFactory.getDao(BizType.INVOIIN);
        mInvoiinRBiz = (InvoiinRemote) BizFactory.getRemote(BizType.INVOIIN);

        mInvoioutBiz = (InvoioutItemStore) BizFactory.getDao(BizType.INVOIOUT);
        mInvoioutRBiz = (InvoioutRemote) BizFactory.getRemote(BizType.INVOIOUT);

        mInvoiInvsBiz = new InvoiInvsManager(getHelper());
        mInventoryBiz = new InventoryBusiness(getHelper());
    }

    /**
     * Binds the views and sets the direction-specific contact label, total label and product
     * display mode. It then hides the total row when rights require it and blanks every field
     * until loading finishes.
     */
    @Override
    protected void initView() {

        sv_invoi_edit = (ScrollView) findViewById(R.id.sv_invoi_edit);
        tv_invoi_billno = (TextView) findViewById(R.id.tv_invoi_billno);
        tv_invoi_transtype = (TextView) findViewById(R.id.tv_invoi_transtype);
        tv_invoi_date = (TextView) findViewById(R.id.tv_invoi_date);
        tv_invoi_bu_label = (TextView) findViewById(R.id.tv_invoi_bu_label);
        tv_invoi_bu = (TextView) findViewById(R.id.tv_invoi_bu);
        ll_invoi_product = (BillProductImgView) findViewById(R.id.ll_invoi_product);
        ll_invoi_totalamount = (LinearLayout) findViewById(R.id.ll_invoi_totalamount);
        tv_invoi_totalamount_label = (TextView) findViewById(R.id.tv_invoi_totalamount_label);
        tv_invoi_totalamount = (TextView) findViewById(R.id.tv_invoi_totalamount);
        et_invoi_desc = (EditText) findViewById(R.id.et_invoi_desc);


        ll_creator = (LinearLayout) findViewById(R.id.ll_creator);
        tv_invoi_bill_creator = (TextView) findViewById(R.id.tv_invoi_bill_creator);
        tv_invoi_bill_create_time = (TextView) findViewById(R.id.tv_invoi_bill_create_time);

        //审核
        ll_purchase_check_line = (LinearLayout) findViewById(R.id.ll_purchase_check_line);
        rl_purchase_check_line = (RelativeLayout) findViewById(R.id.rl_purchase_check_line);
        tx_purchase_check = (TextView) findViewById(R.id.tx_purchase_check);

        //详情页，设置描述输入框不可编辑
        et_invoi_desc.setClickable(false);
        et_invoi_desc.setEnabled(false);


        if (mBillType == 0) {

            tv_invoi_bu_label.setText("供应商");
            tv_invoi_totalamount_label.setText("入库金额");
            ll_invoi_product.setDisplayOptions(false, InvoiEntryAdapter.InvoiMode.INVOI_IN);
            // The incoming total is hidden only when both conditions hold: the service is of type
            // two and the user lacks the AMOUNT/INAMOUNT right.
            if (ServiceHelper.isTypeTwoService() && !UserRightManager.getInstance()
                    .hasRight("AMOUNT", "INAMOUNT")) {
                ll_invoi_totalamount.setVisibility(View.GONE);
            }
        } else {
            tv_invoi_bu_label.setText("客户");
            tv_invoi_totalamount_label.setText("出库成本");
            ll_invoi_product.setDisplayOptions(false, InvoiEntryAdapter.InvoiMode.INVOI_OUT);
            // For out bills the total is a cost. On a type-two service it needs the
            // AMOUNT/COSTAMOUNT right instead.
            if (ServiceHelper.isTypeTwoService() && !UserRightManager.getInstance()
                    .hasRight("AMOUNT", "COSTAMOUNT")) {
                ll_invoi_totalamount.setVisibility(View.GONE);
            }
        }
        tv_invoi_billno.setText("");
        tv_invoi_transtype.setText("");
        tv_invoi_date.setText("");
        tv_invoi_bu.setText("");
        tv_invoi_totalamount.setText("");
        et_invoi_desc.setText("");
    }

    /**
     * Shows the "other in" or "other out" label only when mTransType equals this direction's
     * default code. Any other value shows the stock-count gain or loss label instead.
     */
    private void refreshTransType() {
        if (mBillType == 0) {
            tv_invoi_transtype.setText(mTransType.longValue() == 150706 ? "其他入库" : "盘盈");
        } else {
            tv_invoi_transtype.setText(mTransType.longValue() == 150806 ? "其他出库" : "盘亏");
        }
    }

    /**
     * Besides showing the contact name, this writes the contact's local id back into the bill's
     * buId. When there is no contact it shows "none" and leaves the bill untouched.
     */
    private void refreshContack() {
        if (mContack != null) {
            tv_invoi_bu.setText(mContack.getName());
            if (mBill != null) {
                mBill.setBuId(mContack.getId());
            }
        } else {
            tv_invoi_bu.setText("无");
        }
    }

    /**
     * Wires the check button and the product taps. Both handlers read fields that the load fills
     * in later.
     */
    @Override
    protected void bindEvents() {

        //审核点击
        rl_purchase_check_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing when checking is turned off in the config, even though the
                // row is hidden in that case anyway.
                if (mNeedCheck) {
                    checkBill();
                }
            }
        });

        ll_invoi_product.setOnProductClickListener(new OnProductClickListener<InvoiInvs>() {
            @Override
            public void onProductClick(int position, InvoiInvs invoiInvs) {
                // Opens the product detail in detail mode for the tapped entry. The mode string is
                // picked from the bill's own transaction type: the default out code gives out
                // mode, and every other value gives in mode.
                ProductSelectedDetailActivity.startActivity(
                        InvoiBaseDetailActivity.this, invoiInvs,
                        (mBill.getTransType()) == 150806 ? "INVOI_OUT" : "INVOI_IN",
                        mContack, "VALUE_MODE_DETAIL", position);
            }
        });
    }

    /**
     * Shows a blocking progress dialog and starts the load through the proc handler. The dialog is
     * closed only in the success branch of uiHandlerCallback; on failure the activity finishes
     * instead.
     */
    @Override
    protected void setDefaultValues() {
        setActionBarTitle("单据详情");
        showSingleDialog("正在加载中，请稍候...");
        getProcHandler().sendEmptyMessage(MSG_PROC_INIT_BILL);
    }

    /**
     * Finds the bill first by the KEY_BILL_ID extra and falls back to KEY_BILL_NO when there is no
     * id or the id lookup fails. It then resolves the contact, copies the transaction type and
     * total, loads the entries and fills their inventory. It returns false only on the bill-number
     * path, so the caller can close the screen.
     */
    private boolean initInvoiInfo() {
        Bundle bundle = getIntent().getExtras();
        Long fBillId = bundle.getLong("KEY_BILL_ID", 0L);
        boolean isInoiiin = mBillType == 0;

        // An id of 0 is the default when the extra is missing, so it skips straight to the
        // bill-number lookup.
        if (fBillId != null && 0 != fBillId) {
            try {
                if (isInoiiin) {
                    mBill = (T) mInvoiinBiz.findByField("fbillId", fBillId);
                } else {
                    mBill = (T) mInvoioutBiz.findByField("fbillId", fBillId);
                }
            } catch (YSException e) {
                e.printStackTrace();

                // An exception in the id lookup clears the bill, so the code goes on to the
                // bill-number fallback instead of failing.
                mBill = null;
            }
        }
        if (mBill == null) {
            //按单号查找本地单据
            try {
                if (isInoiiin) {
                    mBill = (T) mInvoiinBiz.findByBillNo(getIntent().getStringExtra("KEY_BILL_NO"));
                } else {
                    mBill = (T) mInvoioutBiz.findByBillNo(getIntent().getStringExtra("KEY_BILL_NO"));
                }
                // On the fallback path, a bill that is missing or whose dataType is 0 counts as
                // not loadable. A bill found by id skips this check and the state check below.
                if (mBill == null || mBill.getDataType() == 0) {
                    return false;
                }
                // State 1 is also what checkBill treats as "not yet synced", so such a bill is
                // rejected here too, and the caller shows the sync toast.
                if (mBill.getState() == 1) {
                    return false;
                }
            } catch (YSException e) {
                Logger.logError(TAG, e.getMessage(), e);
                ErrorReporter.reportError(e);
                return false;
            }
        }

        if (mBill.getBuId() != null && 0 != mBill.getBuId()) {
            try {
                // Looks the contact up by its local id. A failed lookup only leaves the contact
                // empty and does not abort the load.
                mContack = ((ContackBiz) BizFactory.getDao(BizType.CONTACK)).findFirstByField("id", mBill
                        .getBuId());
            } catch (YSException e) {
                mContack = null;
                e.printStackTrace();
            }
        }

        // Overwrites the default from initBiz, so the transaction-type label and the product mode
        // reflect the stored bill.
        mTransType = mBill.getTransType();

        // A bill without a local bill id gets an empty entry list. Everything downstream can then
        // loop over it without null checks.
        if (mBill.getBillId() != null) {
            mInvoiInvsList = mInvoiInvsBiz.queryByInvoiId(mBill.getBillId());
        } else {
            mInvoiInvsList = new ArrayList<InvoiInvs>();
        }
        // Attaches the same list to the bill. This is why the warranty check in
        // onOptionsItemSelected reads mBill.getInvs() and sees the entries loaded here.
        mBill.setInvs(mInvoiInvsList);

        mTotalAmount = mBill.getTotalAmount();
        // Runs before the view is built, so the product view and the edit-menu warranty check read
        // entries that have already passed through loadInventory.
        fillfullInvEntry(mInvoiInvsList, isInoiiin);

        return true;
    }

    /**
     * Calls loadInventory on each entry with the bill direction. An empty list does nothing.
     */
    private void fillfullInvEntry(List<InvoiInvs> fromInvs, boolean isIn) {
        for (InvoiInvs invs : fromInvs) {
            mInvoiInvsBiz.loadInventory(invs, isIn);
        }
    }

    /**
     * Fills every field from the loaded bill. It must run only after initInvoiInfo has returned
     * true, because it reads mBill and mTotalAmount without null checks on the bill itself.
     */
    private void initInvoiView() {

        if (StringUtil.isNullString(mBill.getBillNo())) {
            tv_invoi_billno.setVisibility(View.GONE);
        } else {
            tv_invoi_billno.setVisibility(View.VISIBLE);
            tv_invoi_billno.setText(mBill.getBillNo());
        }

        refreshContack();
        refreshTransType();
        // Formats the date as year-month-day and falls back to the current date when the bill has
        // none.
        tv_invoi_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(mBill.getDate() == null ? Calendar
                .getInstance().getTime() : mBill.getDate()));
        // Prefixes the total with the yuan sign and formats it with
        // BigDecimalUtils.formatQuantity.
        tv_invoi_totalamount.setText("￥" + BigDecimalUtils.formatQuantity(mTotalAmount));
        if (mBill.getUserRealName() != null && mBill.getCreateDate() != null) {
            ll_creator.setVisibility(View.VISIBLE);
        } else {
            ll_creator.setVisibility(View.GONE);
        }
        tv_invoi_bill_creator.setText(StringUtil.nullToEmpty(mBill.getUserRealName()));
        // The epoch fallback only avoids passing null. The creator row is already hidden whenever
        // the creation date is missing.
        tv_invoi_bill_create_time.setText(DateUtils
                .formatDateTime(mBill.getCreateDate() == null ? new Date(0) : mBill.getCreateDate()));
        et_invoi_desc.setText(StringUtil.emptyIfNull(mBill.getDesc()));

        // Clears entry views left from an earlier fill before drawing the current list again.
        if (ll_invoi_product.getChildCount() > 0) {
            ll_invoi_product.removeAllViews();
        }
        ll_invoi_product.setVisibility(View.VISIBLE);
        ll_invoi_product.setUpData(mInvoiInvsList);
    }

    //初始化审核
    private void initCheckView() {

        // When checking is required, the button shows "check" for an unchecked bill (isCheck 0)
        // and "un-check" for any other value. The row is then hidden if the user lacks the
        // matching right: IO for in bills, OO for out bills. When checking is off, the row is
        // always hidden.
        if (mNeedCheck) {
            ll_purchase_check_line.setVisibility(View.VISIBLE);

            if (mBill.getIsCheck() == 0) {
                rl_purchase_check_line.setBackgroundResource(R.drawable.bill_check_selector);
                tx_purchase_check.setTextColor(getResources().getColor(R.color.tv_check));
                tx_purchase_check.setText(R.string.bill_check);
                if (mBillType == 0) {//其他入库单
                    if (!UserRightManager.getInstance().canCheck("IO")) {
                        ll_purchase_check_line.setVisibility(View.GONE);
                    }
                } else {//其他出库单
                    if (!UserRightManager.getInstance().canCheck("OO")) {
                        ll_purchase_check_line.setVisibility(View.GONE);
                    }
                }
            } else {
                rl_purchase_check_line.setBackgroundResource(R.drawable.bill_recheck_selector);
                tx_purchase_check.setTextColor(getResources().getColor(R.color.tv_recheck));
                tx_purchase_check.setText(R.string.bill_recheck);
                if (mBillType == 0) {//其他入库单
                    if (!UserRightManager.getInstance().canUncheck("IO")) {
                        ll_purchase_check_line.setVisibility(View.GONE);
                    }
                } else {//其他出库单
                    if (!UserRightManager.getInstance().canUncheck("OO")) {
                        ll_purchase_check_line.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            ll_purchase_check_line.setVisibility(View.GONE);
        }
    }


    /**
     * Adds the edit item, id 103, in group 100, shown always as an action, when checking is off,
     * the bill has not loaded yet, or the bill is not checked. It also requires the update right
     * for this direction. uiHandlerCallback and onSuccess invalidate the menu so that it is
     * rebuilt with the loaded bill and any new check state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNeedCheck || mBill == null || mBill.getIsCheck() != 1) {//已审核的单据不显示编辑
            if (mBillType == 0) {//其他入库单
                if (!UserRightManager.getInstance().canUpdate("IO")) {
                    return super.onCreateOptionsMenu(menu);
                }
            } else {//其他出库单
                if (!UserRightManager.getInstance().canUpdate("OO")) {
                    return super.onCreateOptionsMenu(menu);
                }
            }
            MenuItemCompat.setShowAsAction(menu.add(100, 103, 0, R.string.edit), 2);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the edit item. It does nothing until the bill has loaded, tracks the click, checks
     * the update right again, and refuses to edit a bill that holds any warranty product.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 103:
                if (mBill == null) {
                    break;
                }
                if (mBillType == 0) {
                    EventTracker.trackEvent(getContext(), "Bill_Invoi_in", "Click", "Edit");

                    //添加权限验证
                    if (!UserRightManager.getInstance().canUpdate("IO")) {
                        showToast(getString(R.string.no_permisssion_update2, "其他入库单"));
                        return super.onOptionsItemSelected(item);
                    }

                    boolean isWarranty = false;
                    for (InvoiInvs invoiInvs : mBill.getInvs()) {
                        // One warranty entry is enough to block editing; the loop stops at the
                        // first one it finds.
                        if (1 == invoiInvs.getInventory().getIsWarranty()) {
                            isWarranty = true;
                            break;
                        }
                    }

                    // Opens the in-bill editor with this bill's local id and closes the detail
                    // screen. The editor is therefore not stacked on top of an outdated detail
                    // view.
                    if (!isWarranty) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), InvoiinEditActivity.class);
                        intent.putExtra("KEY_BILL_ID", mBill.getBillId());
                        intent.putExtra("pageType", "edit");
                        startActivity(intent);
                        finish();
                    } else {
                        showToastOnUiThread(R.string.not_support_warranty_product);
                    }
                } else {
                    EventTracker.trackEvent(getContext(), "Bill_Invoi_out", "Click", "Edit");

                    //添加权限验证
                    if (!UserRightManager.getInstance().canUpdate("OO")) {
                        showToast(getString(R.string.no_permisssion_update2, "其他出库单"));
                        return super.onOptionsItemSelected(item);
                    }

                    boolean isWarranty = false;
                    for (InvoiInvs invoiInvs : mBill.getInvs()) {
                        if (1 == invoiInvs.getInventory().getIsWarranty()) {
                            isWarranty = true;
                            break;
                        }
                    }

                    // Mirror of the in-bill branch, opening the out-bill editor instead.
                    if (!isWarranty) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), InvoioutEditActivity.class);
                        intent.putExtra("KEY_BILL_ID", mBill.getBillId());
                        intent.putExtra("pageType", "edit");
                        startActivity(intent);
                        finish();
                    } else {
                        showToastOnUiThread(R.string.not_support_warranty_product);
                    }
                }
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the load on the proc handler and forwards the result to the UI handler as
     * MSG_UI_ERROR_UNSYNC when initInvoiInfo returns false, or MSG_UI_INIT_BILL otherwise.
     */
    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_PROC_INIT_BILL:
                if (!initInvoiInfo()) {
                    getUiHandler().sendEmptyMessage(MSG_UI_ERROR_UNSYNC);
                    break;
                }
                getUiHandler().sendEmptyMessage(MSG_UI_INIT_BILL);
                break;
            default:
                break;
        }
        return super.procHandlerCallback(msg);
    }

    /**
     * On success it fills the fields, sets up the check button, rebuilds the menu and closes the
     * loading dialog. On failure it finishes the activity and shows a toast saying the bill has
     * not been synced yet.
     */
    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_UI_INIT_BILL:
                initInvoiView();
                //初始化确认view
                initCheckView();
                supportInvalidateOptionsMenu();
                closeSingleDialog();
                break;
            case MSG_UI_ERROR_UNSYNC:
                finish();
                showToastOnUiThread("这张单的数据还没有同步哦，请稍后再试");
                break;
            default:
                break;
        }
        return super.uiHandlerCallback(msg);
    }


    //审核
    private void checkBill() {
        // Builds an upload item from the local bill and submits a check or un-check for it. The
        // isRunQueryForUpload flag blocks a second submit while one is in flight. A bill in state
        // 1 is refused with a toast, and any state other than 0 or 1 does nothing.
        if (isRunQueryForUpload) {
            return;
        }

        if (mBill.getState() == 1) {
            showToastOnUiThread("单据要先同步才可以审核哦");
            return;
        }

        if (mBill.getState() == 0) {

            // The check state is captured before the request, so handleResult flips it from its
            // value at submit time, not from a value that may have changed in the meantime.
            final int ischeck = mBill.getIsCheck();
            String checkName = mBill.getCheckName();
            //调用审核/反审核接口
            UploadPDCheckItem uploadPDCheckItem = new UploadPDCheckItem();

            //添加单据信息--上报

            uploadPDCheckItem.setTempId(mBill.getId());
            // The upload carries both the local id and the online fid, so the server can match the
            // bill.
            uploadPDCheckItem.setOnlineId(mBill.getFid());
            uploadPDCheckItem.setDate(DateUtils.formatDate(mBill.getDate()));

            LocationDao locaBiz = (LocationDao) BizFactory.getCommonDao(BizType.LOCATION);
            InventoryBusiness invoBiz = new InventoryBusiness(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));

            //fill客户：customerName 名字，customerId id
            try {
                if (mBill.getBuId() != null && 0 != mBill.getBuId()) {
                    ContackBiz contackBiz = (ContackBiz) BizFactory.getDao(BizType.CONTACK);
                    Contack contack = contackBiz
                            .findFirstByField("id", mBill.getBuId());


                    // The server is sent the contact's online fid, not the local buId. A contact
                    // that is missing or was not found gives id 0 and an empty name.
                    uploadPDCheckItem.setCustomerId(contack == null ? 0L : contack.getFid());
                    uploadPDCheckItem.setCustomerName(contack == null ? "" : contack.getName());
                } else {
                    uploadPDCheckItem.setCustomerId(0L);
                    uploadPDCheckItem.setCustomerName("");
                }
                uploadPDCheckItem.setTransType(mBill.getTransType());
                uploadPDCheckItem.setTotalAmount(mBill.getTotalAmount());
                uploadPDCheckItem.setDescription(mBill.getDesc());

                List<UploadInvoiInvs> uploadInvs = new ArrayList<UploadInvoiInvs>();
                for (InvoiInvs invs : mInvoiInvsList) {
                    UploadInvoiInvs recordsInvs = new UploadInvoiInvs();

                    //fill	物料id	int (8)	id，不存在时为0
                    Long invId = invoBiz.findFullByField("id", invs.getInvId()).getFid();
                    if (invId == null || 0 == invId) {
                        recordsInvs.setInvId(0L);
                    } else {
                        recordsInvs.setInvId(invId);
                    }

                    recordsInvs.setInvName(invs.getInventory() == null ? "" : invs.getInventory().getName());
                    recordsInvs.setSkuId(invs.getSkuId());

                    //fill	单位id	int (8)	id，不存在时为0
                    if (invs.getUnit() != null) {
                        recordsInvs.setUnitId(invs.getUnit().getCloudUnitId());
                    } else {
                        recordsInvs.setUnitId(0L);
                    }

                    // The location is likewise converted from its local id to its online fid
                    // through LocationDao.
                    recordsInvs.setLocationId(locaBiz.getFidById(invs.getLocationId()));
                    recordsInvs.setLocationName(invs.getLocationName());

                    recordsInvs.setDescription(StringUtil.nullToEmpty(invs.getDescription()));

                    recordsInvs.setQty(invs.getQty());

                    // Null amounts and prices are sent as zero. Both are sent as plain strings,
                    // for example 2.5 rather than exponent notation.
                    BigDecimal amount = invs.getAmount() == null ? BigDecimal.ZERO : invs.getAmount();
                    recordsInvs.setAmount(amount.toPlainString());

                    BigDecimal price = invs.getPrice() == null ? BigDecimal.ZERO : invs.getPrice();
                    recordsInvs.setPrice(price.toPlainString());

                    uploadInvs.add(recordsInvs);
                }

                uploadPDCheckItem.setInvs(uploadInvs);

            } catch (YSException e) {
                // A read failure while building the upload stops the check before any request is
                // sent.
                e.printStackTrace();
                showToastOnUiThread("单据数据读取失败，请稍后再试");
                return;
            }


            final String actionName;
            // An already checked bill (isCheck 1) is sent with state 4 and labelled as un-check.
            // Any other value is sent with state 3 and labelled as check.
            if (ischeck == 1) {
                uploadPDCheckItem.setState(4);
                actionName = "反审核";
            } else {
                uploadPDCheckItem.setState(3);
                actionName = "审核";
            }


            // Callbacks for the submit request. onStart sets the in-flight flag and shows a dialog
            // that cannot be cancelled. handleResult writes the new check state into the local
            // bill. onSuccess writes back returned costs for out bills and refreshes the check UI.
            // onFinish clears the flag and closes the dialog.
            ResponseHandler responseHandler = new ResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    isRunQueryForUpload = true;
                    showNotCancelableDialog("正在" + actionName + "，请稍后...");
                }

                @Override
                public boolean handleResult(Date requestTime, SuccessItem successItem, FailItem failItem) {
                    boolean flag = false;
                    // The result counts as success only when there is a success item and no fail
                    // item.
                    if (successItem != null && failItem == null) {
                        try {
                            mBill.setState(0);
                            // Flips the check state: a bill sent for un-check becomes 0, and any
                            // other becomes 1. The checker name is cleared on un-check and set to
                            // the last logged-in user on check.
                            mBill.setIsCheck(1 == ischeck ? 0 : 1);//0：未审核   1：已审核
                            //记录审核人
                            mBill.setCheckName(1 == ischeck ? "" : YSApplication.getFdbLastUserName());
                            //保存当前的时间为单据的修改时间
                            mBill.setModifyTime(new Date(System.currentTimeMillis()));
                            if (mBillType == 0) {
                                mInvoiinBiz.update((InvoiinItem) mBill);
                            } else {
                                mInvoioutBiz.update((InvoioutItem) mBill);
                            }
                            flag = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToastOnUiThread(actionName + "失败");
                            flag = false;
                        }
                    } else {
                        // Shows the failure reason from the fail item, or an empty reason when
                        // there is none.
                        showToastOnUiThread("提交失败原因：" + (failItem == null ? "" : failItem.getReason()));
                        flag = false;
                    }

                    return flag;
                }

                @Override
                public void onSuccess(RemoteResponse response) {
                    super.onSuccess(response);
                    // Only out bills read unit costs from the response. Each successList element
                    // may hold a unitCost array of invid and price pairs.
                    if (1 == mBillType) {//其他出库单
                        try {//回写服务端返回的出库成本单价
                            JSONObject jsonObject = response.getDataAsObject();
                            if (jsonObject != null) {
                                Logger.log(TAG, "response data is ----> " + jsonObject);
                                JSONArray jsonOutbillArray = jsonObject.optJSONArray("successList");
                                boolean hasOutStoreEntry = false;
                                if (jsonOutbillArray != null) {
                                    for (int i = 0; i < jsonOutbillArray.length(); i++) {
                                        JSONObject innerJson = jsonOutbillArray.getJSONObject(i);
                                        JSONArray jsonArray = innerJson.optJSONArray("unitCost");
                                        if (jsonArray != null) {

                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject workJson = jsonArray.getJSONObject(j);
                                                if (workJson != null) {

                                                    // A missing invid defaults to 0 and is skipped. A
                                                    // missing price becomes 0, which sets the matching
                                                    // entries to zero price and zero amount.
                                                    Long invId = workJson.optLong("invid", 0L);
                                                    int index = workJson.optInt("entryid", 0);
                                                    BigDecimal singleCost = new BigDecimal(workJson.optString("price", "0"));
                                                    if (invId != null && 0 != invId) {
                                                        for (InvoiInvs invs : mInvoiInvsList) {
                                                            // Maps the online inventory id to a local id. Every
                                                            // entry whose local inventory id matches gets the
                                                            // returned price, an amount of qty times price, and
                                                            // a save.
                                                            Long t_invId = mInventoryBiz.findIdByFid(invId);
                                                            Logger.log(TAG, "t_invId is ----> " + t_invId);

                                                            if (t_invId != null && 0 != t_invId && invs.getInvId().equals(t_invId)) {
                                                                invs.setPrice(singleCost);
                                                                invs.setAmount(DecimalUtils.multiply2(invs.getQty(), singleCost));
                                                                mInvoiInvsBiz.updateInvs(invs);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Set once any successList element carries a unitCost
                                            // array, even an empty one. In that case the total is
                                            // recomputed.
                                            hasOutStoreEntry = true;
                                        }
                                    }
                                    //重新汇总总金额并保存
                                    if (hasOutStoreEntry) {
                                        // Rebuilds the total as the sum of all entry amounts. For
                                        // example, entries with amounts 7.5 and 2 give 9.5. The
                                        // total is then saved on the out bill and shown again.
                                        mTotalAmount = BigDecimal.ZERO;
                                        for (InvoiInvs invs : mInvoiInvsList) {
                                            mTotalAmount = mTotalAmount.add(invs.getAmount());
                                        }
                                        mBill.setTotalAmount(mTotalAmount);
                                        mInvoioutBiz.update((InvoioutItem) mBill);

                                        tv_invoi_totalamount.setText("￥" + BigDecimalUtils
                                                .formatQuantity(mTotalAmount));
                                        // Redraws the entries so the new prices and amounts
                                        // appear.
                                        ll_invoi_product.setUpData(mInvoiInvsList);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    showToastOnUiThread(actionName + "成功");
                    //刷新界面
                    initCheckView();
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    // Reports the transport failure with the exception message appended.
                    showToastOnUiThread(actionName + "失败" + e.getMessage());
                }

                @Override
                public void onFinish() {
                    // Clears the in-flight flag, so that another tap on the check button can
                    // submit again.
                    isRunQueryForUpload = false;
                    closeSingleDialog();
                }
            };

            // Sends the upload through the remote client that matches the bill direction.
            if (mBillType == 0) {
                mInvoiinRBiz.commitItem(uploadPDCheckItem, responseHandler);
            } else {
                mInvoioutRBiz.commitItem(uploadPDCheckItem, responseHandler);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Takes this screen out of the application's activity list, which onCreate added it to.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }
}
