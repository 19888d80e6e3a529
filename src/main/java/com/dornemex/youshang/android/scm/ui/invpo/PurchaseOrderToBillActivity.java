/*
 * Turns a purchase order received through the intent into a new purchase in-storage or out-storage
 * bill, lets the user edit it, and uploads it. Setup runs in a fixed order: setDefaultValues posts
 * EVENT_INIT_PRUCHASE_DATA to the processing handler, which converts the order and looks up its
 * supplier, then re-posts it to the UI handler. The UI handler fetches the order remotely, merges
 * the remote lines into invtryList and calls displayView. Every change to the lines, discount or
 * accounts goes through refreshTotal and the update*View methods, which keep mProductTotalAmount,
 * mProductTaxAmount and mBillTotalAmount in step. Saving runs checkData, which builds a fresh
 * InvPu2, then commits it remotely, stores it locally on success and starts a sync.
 */
package com.dornemex.youshang.android.scm.ui.invpo;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.android.lib.common.log.YSLog;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.result.FailItem;
import com.dornemex.youshang.android.scm.business.global.request.result.SuccessItem;
import com.dornemex.youshang.android.scm.business.global.request.callback.ResponseHandler;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.invpo.PurchaseOrderConverter;
import com.dornemex.youshang.android.scm.business.invpo.PurchaseOrderRemote;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Util;
import com.dornemex.youshang.android.scm.business.invpu.InvPuRemoteApi;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.model.invpu.TempUploadInvPu;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.ui.capital.SelectSettacctActivity;
import com.dornemex.youshang.android.scm.ui.global.BaseBillDetailOrEditActivity;
import com.dornemex.youshang.android.scm.ui.inventory.ProductSelectedDetailActivity;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.scm.ui.inventory.query.ProductSelectActivity;
import com.dornemex.youshang.android.scm.ui.invpo.convert.InvPoConverter;
import com.dornemex.youshang.android.scm.ui.invpu.BillProductView;
import com.dornemex.youshang.android.scm.ui.invpu.PurchaseSupplierListActivity;
import com.dornemex.youshang.android.scm.ui.invpu.util.InvPuSelectionUtils;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.OnLineDeleteListener;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.SwipeItemLayout;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 采购订单生成入库单（单生单）
 */
public class PurchaseOrderToBillActivity extends BaseBillDetailOrEditActivity implements View.OnClickListener {

    /**
     * Log tag for the discount watchers' diagnostic output.
     */
    private static final String TAG = PurchaseOrderToBillActivity.class.getSimpleName();

    /**
     * Intent extra key under which the caller must pass the InvPo2 order; setDefaultValues reads
     * it through getExtras(), so the activity needs an extras bundle to start.
     */
    public static final String ORDERBILL = "order_bill";

    /**
     * Request codes for the supplier and product pickers, matched in onActivityResult; together
     * with the two private codes below they form four distinct values.
     */
    public static final int RC_SUPPLIER_SELECT = 4096;
    public static final int RC_COMMODITY_SELECT = 4097;

    /**
     * Request code for the settlement account picker; its result rebuilds accountList and the
     * payment field.
     */
    private final int REQUEST_CHOOSE_ACCOUNT = 4098;

    /**
     * 修改已选商品后返回的请求码
     */
    private final int REQUEST_CHOOSE_SELECTED_PRODUCT = 4099;

    /**
     * The same message code is handled by both handlers: first by procHandlerCallback to convert
     * the order, then by uiHandlerCallback to start the remote fetch.
     */
    private final int EVENT_INIT_PRUCHASE_DATA = 100;

    private TextView tvBillId;
    private TextView tvDate;
    /**
     * 订单号
     */
    private TextView tvBillNo;
    private TextView tvSupplierId;
    private AutoCompleteTextView tvSupplierName;
    private EditText etRemark;
    private TextView tv_bill_total_amount;
    private RelativeLayout rlDateLine;
    private RelativeLayout rlSupplierLine;
    private RelativeLayout rlCommodityLine;
    private BillProductView llCommodityList;
    private TextView btnDelete;
    private RelativeLayout rlAccountLine;
    /**
     * 结算账户名称
     */
    private TextView tvAccount;
    private EditText et_disrate;
    private EditText et_disamount;

    /**
     * 本次付款
     */
    private EditText etPaymentCurrent;

    private View vLineOnList;

    private LinearLayout purchase_bill_root_llayout;

    private LinearLayout ll_price_line;

    private RelativeLayout layoutSettAcct;

    private LinearLayout layoutRemark;

    private LinearLayout layoutTotalAmount;

    /**
     * Order passed in by the caller; its bill id, bill number and transaction type drive the
     * remote fetch and the messages shown when nothing is left to store.
     */
    private InvPo2 mInvPo;

    /**
     * Bill converted from the order; checkData copies its transaction type and bill type onto the
     * bill it builds, and the remote callback only merges lines while it is non-null.
     */
    private InvPu2 mInvPu;

    /**
     * Supplier looked up from the order's buId, or replaced by the supplier picker; checkData
     * refuses to save while it is null.
     */
    private Contack selectContack;

    /**
     * Product selection exchanged with the product picker; it is rebuilt from invtryList just
     * before each launch and read back on return.
     */
    private OrderHashMap<Long, ProductSelected> mSelectedMap;

    private SettAcctManager settAcctBiz;

    /**
     * Calendar behind the date picker; displayView sets it to today. checkData parses the date
     * from tvDate's text, not from this field.
     */
    private Calendar createDate;

    /**
     * 总金额
     */
    private TextView tv_totalpay_amount;

    private LinearLayout ll_amount_tax_line;

    /**
     * 税额
     */
    private TextView tv_payment_tax_amount;

    /**
     * Sum of the line amounts, recomputed from scratch by each refreshTotal call.
     */
    private BigDecimal mProductTotalAmount = BigDecimal.ZERO;

    /**
     * Sum of the line taxes, counted only while the tax check setting is on; added to
     * mProductTotalAmount it forms the base for the discount.
     */
    private BigDecimal mProductTaxAmount = BigDecimal.ZERO;

    /**
     * Discount base minus the discount amount, at two decimals; it is the upper limit for the
     * current payment and is sent to the account picker.
     */
    private BigDecimal mBillTotalAmount = BigDecimal.ZERO;

    /**
     * 账户集合(多账户)
     */
    private List<SettleEntry> accountList;

    /**
     * True when the stored last account is the multi-account marker or the picker returned several
     * accounts; passed to the picker so it reopens in multi-account mode.
     */
    private boolean isMultiAccount;

    /**
     * Working list of bill lines: null until the remote fetch fills it, then edited by swipe
     * deletes, picker results and detail edits, each followed by refreshTotal.
     */
    private List<InvPuEntry2> invtryList = null;

    /**
     * Set before a commit starts and cleared in onFinish, so a second tap on save is ignored while
     * an upload is in progress.
     */
    private boolean isRuning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_billing);

        // initBiz must run first because displayView looks up the stored account through
        // settAcctBiz; views are found before setDefaultValues touches them, and listeners are
        // bound last.
        initBiz();
        initView();
        setDefaultValues();
        bindEvents();
    }

    private void initBiz() {
        // Account manager backed by the activity's database helper, used only to resolve the
        // last-used account id.
        settAcctBiz = new SettAcctManager(getHelper());
    }

    @Override
    protected void initView() {
        tvBillId = (TextView) findViewById(R.id.tv_bill_id);
        tvBillNo = (TextView) findViewById(R.id.tv_bill_number);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvSupplierId = (TextView) findViewById(R.id.tv_supplier_id);
        tvSupplierName = (AutoCompleteTextView) findViewById(R.id.tv_supplier_name);
        etRemark = (EditText) findViewById(R.id.editRemark);
        tv_bill_total_amount = (TextView) findViewById(R.id.tv_bill_total_amount);
        etPaymentCurrent = (EditText) findViewById(R.id.et_payment_current);
        rlDateLine = (RelativeLayout) findViewById(R.id.rl_date_line);
        rlSupplierLine = (RelativeLayout) findViewById(R.id.rl_supplier_line);
        rlCommodityLine = (RelativeLayout) findViewById(R.id.rl_commodity_line);
        llCommodityList = (BillProductView) findViewById(R.id.ll_commodity_list);
        btnDelete = (TextView) findViewById(R.id.btn_delete);
        rlAccountLine = (RelativeLayout) findViewById(R.id.rl_account_line);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        et_disrate = (EditText) findViewById(R.id.et_disrate);
        et_disamount = (EditText) findViewById(R.id.et_disamount);
        vLineOnList = findViewById(R.id.v_bill_product_line);
        purchase_bill_root_llayout = (LinearLayout) findViewById(R.id.purchase_bill_root_llayout);
        ll_price_line = (LinearLayout) findViewById(R.id.ll_price_line);
        layoutSettAcct = (RelativeLayout) findViewById(R.id.layoutSettAcct);
        layoutRemark = (LinearLayout) findViewById(R.id.layoutRemark);
        layoutTotalAmount = (LinearLayout) findViewById(R.id.layoutTotalAmount);
        View purchase_billno_llayout = findView(R.id.purchase_billno_llayout);

        tv_totalpay_amount = (TextView) findViewById(R.id.tv_totalpay_amount);
        ll_amount_tax_line = (LinearLayout) findViewById(R.id.ll_amount_tax_line);
        tv_payment_tax_amount = (TextView) findViewById(R.id.tv_payment_tax_amount);
        if (BusinessConfig.getInstance().isTaxRequiredCheck() && !isProductPriceContainTax) {
            ll_amount_tax_line.setVisibility(View.VISIBLE);
        } else {
            ll_amount_tax_line.setVisibility(View.GONE);
        }

        tv_bill_total_amount = (TextView) findViewById(R.id.tv_bill_total_amount);
        //设置供应商可手动编辑
        tvSupplierName.setEnabled(true);
        btnDelete.setVisibility(View.GONE);
        purchase_billno_llayout.setVisibility(View.GONE);
        // The whole form stays hidden until displayView runs after a successful remote fetch, so a
        // failed or empty fetch never shows a partial bill.
        purchase_bill_root_llayout.setVisibility(View.GONE);
        // On type-two services, users without the AMOUNT/INAMOUNT right see no price row and no
        // totals block.
        if (ServiceHelper.isTypeTwoService()) {
            if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
                ll_price_line.setVisibility(View.GONE);
                layoutTotalAmount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setDefaultValues() {
        setActionBarTitle(R.string.purchase_in_storage);
        // A null order skips the whole load sequence and leaves the form hidden.
        mInvPo = (InvPo2) getIntent().getExtras().getSerializable(ORDERBILL);
        if (mInvPo != null) {

            // Transaction type 150502 switches the title to the out-storage string; any other
            // value keeps the in-storage title.
            if (mInvPo.getTransType().longValue() == 150502L) {
                setActionBarTitle(R.string.purchase_out_storage);
            }
            // Starts the load sequence on the processing handler; see procHandlerCallback and
            // uiHandlerCallback.
            getProcHandler().sendEmptyMessage(EVENT_INIT_PRUCHASE_DATA);
        }
        if (ServiceHelper.isTypeTwoService()) {
            // The same right check also hides the bill total and the current payment field, not
            // just the rows hidden in initView.
            if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
                tv_bill_total_amount.setVisibility(View.GONE);
                //隐藏实际付款
                etPaymentCurrent.setVisibility(View.GONE);
                //隐藏"付款"项
                layoutTotalAmount.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void bindEvents() {
        rlDateLine.setOnClickListener(this);
        rlSupplierLine.setOnClickListener(this);
        rlCommodityLine.setOnClickListener(this);
        rlAccountLine.setOnClickListener(this);

        et_disrate.addTextChangedListener(new DecimalTextWatcher(3, 2) {

            @Override
            public void onValueChecked() {
                super.onValueChecked();
                // Typing a rate recomputes the discount amount from it, then the bill total from
                // that amount.
                if (InputViewUtil.hasInputFocus(et_disrate)) {
                    YSLog.i(TAG, "et_disrate doAfterCheck is ----> " + KeyboardUtils.getTextAsDecimal(et_disrate));
                    updateDisAmountView();
                    updateAmountView();
                }
            }
        });

        et_disamount.addTextChangedListener(new DecimalTextWatcher(9, 2) {

            @Override
            public void onValueChecked() {
                super.onValueChecked();
                // Typing an amount recomputes the rate from it, then the bill total.
                if (InputViewUtil.hasInputFocus(et_disamount)) {

                    YSLog.i(TAG, "et_disamount doAfterCheck is ----> " + KeyboardUtils.getTextAsDecimal(et_disamount));
                    updateDisRateView();
                    updateAmountView();
                }
            }
        });

        // The payment field only gets the base decimal check; its value is read when saving and
        // when opening the account picker.
        etPaymentCurrent.addTextChangedListener(new DecimalTextWatcher(9, 2) {

            @Override
            public void onValueChecked() {
                super.onValueChecked();
            }
        });
        llCommodityList.setOnLineDeleteListener(new OnLineDeleteListener<InvPuEntry2>() {
            @Override
            public void onLineDelete(InvPuEntry2 entry) {
                // A swipe delete removes the entry from invtryList and recomputes all totals; when
                // the list is null the delete changes nothing here.
                if (null != invtryList) {
                    if (invtryList.contains(entry)) {
                        invtryList.remove(entry);
                    }
                    refreshTotal(invtryList);
                }
            }
        });

        llCommodityList.setOnProductClickListener(new SwipeItemLayout.OnProductClickListener<InvPuEntry2>() {
            @Override
            public void onProductClick(int position, InvPuEntry2 pdtSelectedItem) {
                // Opens the line editor with the row position; the result comes back under
                // REQUEST_CHOOSE_SELECTED_PRODUCT. Transaction type 150501 opens it as PURCHASE,
                // any other type as PURCHASE_RETURN.
                ProductSelectedDetailActivity.startActivityForResult(PurchaseOrderToBillActivity.this,
                        pdtSelectedItem,
                        mInvPu.getTransType().longValue() == 150501L ? "PURCHASE" : "PURCHASE_RETURN",
                        selectContack,
                        "VALUE_MODE_EDIT", position, REQUEST_CHOOSE_SELECTED_PRODUCT);
            }
        });
    }

    /**
     * Converts the order into a bill and finds its supplier by the order's buId. A failed lookup
     * is only logged, which leaves selectContack null, the supplier name blank and saving blocked
     * until a supplier is picked.
     */
    private InvPu2 initInvPo2Data(InvPo2 invPo) {
        InvPu2 invPu2 = InvPoConverter.toInvPu(invPo);
        BaseDao baseDao = BizFactory.getDao(BizFactory.BizType.CONTACK);
        if (baseDao instanceof ContackBiz) {
            ContackBiz contackBiz = (ContackBiz) baseDao;
            try {
                selectContack = contackBiz.findFirstByField("id", invPo.getBuId());
            } catch (YSException e) {
                e.printStackTrace();
            }
        }
        return invPu2;
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        // EVENT_INIT_PRUCHASE_DATA arrives here only after procHandlerCallback has set mInvPu;
        // message 3601 rebuilds the lines from mSelectedMap without copying data from the earlier
        // entries.
        switch (msg.what) {
            case EVENT_INIT_PRUCHASE_DATA: {
                getRemoteSaleOrder(String.valueOf(mInvPo.getBillId()));
            }
            break;
            case 3601: {
                invtryList = InvPuSelectionUtils.toEntries(mSelectedMap, false);
                refreshTotal(invtryList);
            }
            break;

            default:
                break;
        }
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        // Converting on this handler first and posting to the UI handler only afterwards
        // guarantees that mInvPu is set before the remote response is merged.
        switch (msg.what) {
            case EVENT_INIT_PRUCHASE_DATA: {
                mInvPu = initInvPo2Data(mInvPo);
                getUiHandler().sendEmptyMessage(EVENT_INIT_PRUCHASE_DATA);
            }
            break;

            default:
                break;
        }
        return super.procHandlerCallback(msg);
    }

    /**
     * Fetches the order's remote lines. The callback works out succeeded and errorMessage in
     * onAsyncResponse, and onSuccess reads them to choose what to show; nothing happens unless the
     * remote client for INVPO2 is a PurchaseOrderRemote.
     */
    private void getRemoteSaleOrder(String orderId) {
        RemoteClient remote = BizFactory.getRemote(BizFactory.BizType.INVPO2);
        if (remote instanceof PurchaseOrderRemote) {
            final PurchaseOrderRemote orderRemote = (PurchaseOrderRemote) remote;
            orderRemote.fetchOrderByBillId(orderId, new AbstractResponseCallback() {

                // Per-request state handed from onAsyncResponse to onSuccess.
                private boolean succeeded = false;
                private String errorMessage = null;

                @Override
                public void onStart() {
                    showSingleDialog(getString(R.string.tip_loading));
                }

                @Override
                public void onFailure(Request request, Exception error) {
                    // On a network failure only the dialog is closed and a toast shown; the
                    // activity stays open with the form hidden.
                    closeSingleDialog();
                    showToast(R.string.error_network);
                }

                @Override
                public boolean onAsyncResponse(RemoteResponse response) {
                    // Merges only when the bill exists and the server reports success. invtryList
                    // takes mInvPu's own entry list, so what the merge leaves there is what
                    // displayView and saving work with. succeeded becomes true only when the data
                    // object is non-empty and at least one line remains after the merge; a parse
                    // or merge error is kept as errorMessage.
                    if (mInvPu != null && response != null && response.isSuccess()) {
                        JSONObject data = null;
                        try {
                            data = response.getDataAsObject();
                        } catch (YSException e1) {
                            e1.printStackTrace();
                            errorMessage = e1.getMessage();
                        }

                        try {
                            invtryList = mInvPu.getInvPuEntryList();
                            // Resets accounts to an empty list; displayView adds the stored single
                            // account to it later.
                            accountList = new ArrayList<SettleEntry>();
                            if (data != null && data.length() != 0) {
                                PurchaseOrderConverter.mergeRemoteEntries(invtryList, data, mInvPo.getBillId(),
                                        mInvPo.getBillNo());
                                if (invtryList.size() > 0) {
                                    succeeded = true;
                                }
                            }
                        } catch (YSException e) {
                            errorMessage = e.getMessage();
                        }
                    }
                    return super.onAsyncResponse(response);
                }

                @Override
                public void onSuccess(RemoteResponse response) {
                    // Skips all UI work once the activity is finishing, so no dialog or toast is
                    // touched on a closing screen.
                    if (!isFinishing()) {
                        closeSingleDialog();
                        if (succeeded) {
                            displayView(mInvPu);
                        } else {
                            if (errorMessage != null) {
                                showToast(errorMessage);
                                finish();
                            } else {

                                if (mInvPo.getTransType().longValue() == 150502L) {
                                    showToast(R.string.order_purchase_all_out_storage);
                                } else {
                                    showToast(R.string.order_purchase_all_put_storage);
                                }
                                finish();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds and uploads the bill. checkData returns null after showing its own toast, and
     * isRuning blocks a second concurrent commit. The single bill is wrapped in a list because the
     * upload conversion and the commit both take lists; the commit goes to the current service id.
     */
    private void upLoadPurchaseBill() {

        final InvPu2 samePurchase = checkData();
        if (samePurchase == null || isRuning) {
            return;
        }
        // Set before the request starts; onFinish clears it again.
        isRuning = true;
        List<InvPu2> invPuModelList = new ArrayList<InvPu2>(1);
        invPuModelList.add(samePurchase);
        List<TempUploadInvPu> tempUploadInvPus = null;
        try {
            tempUploadInvPus = InvPu2Util.toUploadList(invPuModelList);
        } catch (YSException e) {
            e.printStackTrace();
        }
        RemoteClient remote = BizFactory.getRemote(BizFactory.BizType.INVPU2);
        if (remote instanceof InvPuRemoteApi) {
            InvPuRemoteApi remoteApi = (InvPuRemoteApi) remote;
            long serviceId = YSApplication.getServiceId().longValue();
            remoteApi.commitPurchaseList(serviceId, tempUploadInvPus, new ResponseHandler() {
                @Override
                public void onStart() {
                    showSingleDialog(getString(R.string.uploading_now));
                }

                @Override
                public void onFinish() {
                    closeSingleDialog();
                    isRuning = false;
                }

                @Override
                public boolean handleResult(Date syncDate, SuccessItem successfulItem, FailItem failedItem) {
                    boolean ret = true;
                    if (successfulItem != null && failedItem == null) {
                        samePurchase.setBillId(successfulItem.getOnlineId());
                        samePurchase.setBillNo(successfulItem.getBillNo());
                        samePurchase.setDataType(1);
                        samePurchase.setModifyRemoteTime(syncDate);
                        samePurchase.setUserRealName(successfulItem.getUserName());
                        samePurchase.setCreateDate(successfulItem.getCreateTime());
                        samePurchase.setState(successfulItem.getState() == 2 ? 5 : 0);
                        if (!BusinessConfig.getInstance().isBillRequiredCheck())
                            samePurchase.setIsCheck(1);
                        InvPu2Dao invPuDao = (InvPu2Dao) BizFactory
                                .getCommonDao(BizFactory.BizType.INVPU2);
                        if (invPuDao != null) {
                            invPuDao.saveWithEntries(samePurchase, samePurchase.getTransType().longValue() == 150502L ? true : false);
                        }
                    } else {
                        // Any failure shows the server's reason, or an empty toast when there is
                        // no fail item, and returns false.
                        showToastOnUiThread(StringUtil.nullToEmpty(failedItem == null ? null : failedItem.getReason()));
                        ret = false;
                    }

                    return ret;
                }

                @Override
                public void onFailure(Request request, Exception error) {
                    showToast(R.string.error_network);
                }

                @Override
                public void onSuccess(RemoteResponse response) {
                    showToast(R.string.save_succeed);
                    setResult(RESULT_OK);
                    syncPurchaseBill();
                    finish();
                }
            });
        }
    }

    /**
     * Starts a business-data sync; the completion listener is empty, because the activity has
     * already finished by the time it could run.
     */
    private void syncPurchaseBill() {
        InvPuRemoteApi invPuApi = (InvPuRemoteApi) BizFactory.getRemote(BizFactory.BizType.INVPU2);
        if (invPuApi != null) {
            invPuApi.syncBizData(new BatchListener() {

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Shows the loaded bill. The date starts at today; the supplier name comes from the looked-up
     * contact; the account comes from the service preference last_account_id, which defaults to
     * -1. The empty marker gives no account; the multi marker sets only the flag and label,
     * leaving accountList empty; any other id that resolves becomes a one-entry accountList with
     * that account's id, name and number.
     */
    private void displayView(InvPu2 invPu) {
        if (invPu != null) {
            purchase_bill_root_llayout.setVisibility(View.VISIBLE);
            createDate = Calendar.getInstance();
            tvDate.setText(DateUtils.formatDate(createDate.getTime()));
            if (selectContack != null)
                tvSupplierName.setText(selectContack.getName());
            SharedPreferences sp = PreferencesUtil.getServiceSharedPreferences();
            Long accountId = sp.getLong("last_account_id", -1L);
            if (accountId == null || accountId == SettleEntry.ACCT_EMPTY_ID) {
                tvAccount.setText("");
            } else if (accountId == SettleEntry.ACCT_MULTI_ID) {
                //多账户
                isMultiAccount = true;
                tvAccount.setText(getString(R.string.print_multi_account));
            } else {
                SettAcct acct = settAcctBiz.findById(accountId);
                if (acct != null) {
                    tvAccount.setText(acct.getName());
                    accountList = new ArrayList<SettleEntry>();
                    SettleEntry settleEntry = new SettleEntry();
                    settleEntry.setAccId(acct.getId());
                    settleEntry.setAccount(acct.getName());
                    settleEntry.setSettlement(acct.getNumber());
                    accountList.add(settleEntry);
                }
            }
            etRemark.setText(invPu.getDesc());
            // Both discount fields are filled from the order while neither has focus, so their
            // watchers do nothing. refreshTotal then recomputes the amount from the rate, so the
            // order's rate decides the discount amount shown.
            et_disamount.setText(DecimalUtils.formatDecimal(invPu.getDisAmount() == null ? BigDecimal.ZERO : invPu.getDisAmount()));
            et_disrate.setText(DecimalUtils.formatDecimal(invPu.getDisRate() == null ? BigDecimal.ZERO : invPu.getDisRate()));
            refreshTotal(invtryList);

        }
    }

    /**
     * Recomputes all totals from the given lines and redraws the list. An empty or null list hides
     * every section below the product row and gives the row a full-corner background. Example,
     * with the tax check on and tax-exclusive prices: amounts 100 and 50 with taxes 13 and 6.5
     * give mProductTotalAmount 150, mProductTaxAmount 19.5, total pay 150, and a discount base of
     * 169.5.
     */
    private void refreshTotal(List<InvPuEntry2> invPuEntries) {
        if (invPuEntries == null || invPuEntries.isEmpty() || invPuEntries.size() <= 0) {
            ll_price_line.setVisibility(View.GONE);
            layoutSettAcct.setVisibility(View.GONE);
            layoutRemark.setVisibility(View.GONE);
            layoutTotalAmount.setVisibility(View.GONE);
            vLineOnList.setVisibility(View.GONE);
            llCommodityList.setVisibility(View.GONE);
            rlCommodityLine.setBackgroundResource(R.drawable.item_content_bg_all_selector);
            rlCommodityLine.setPadding(getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0, getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0);
        } else {
            // Price and total rows follow the same AMOUNT/INAMOUNT rule as in initView; the
            // account, remark and list sections are shown for every non-empty list.
            if (ServiceHelper.isTypeTwoService()) {
                if (UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
                    ll_price_line.setVisibility(View.VISIBLE);
                    layoutTotalAmount.setVisibility(View.VISIBLE);
                } else {
                    ll_price_line.setVisibility(View.GONE);
                    layoutTotalAmount.setVisibility(View.GONE);
                }
            } else {
                ll_price_line.setVisibility(View.VISIBLE);
                layoutTotalAmount.setVisibility(View.VISIBLE);
            }
            layoutSettAcct.setVisibility(View.VISIBLE);
            layoutRemark.setVisibility(View.VISIBLE);
            vLineOnList.setVisibility(View.VISIBLE);
            llCommodityList.setVisibility(View.VISIBLE);
            rlCommodityLine.setBackgroundResource(R.drawable.item_content_bg_top_selector);
            rlCommodityLine.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0);

            BigDecimal qty = BigDecimal.ZERO;
            mProductTotalAmount = BigDecimal.ZERO;
            mProductTaxAmount = BigDecimal.ZERO;
            BigDecimal totalPayAmount = BigDecimal.ZERO;
            // Collects distinct inventory ids; the totals texts are written only when it holds at
            // least one.
            HashMap<Long, Long> multiUnitmap = new HashMap<Long, Long>();
            for (Iterator<InvPuEntry2> iterator = invPuEntries.iterator(); iterator.hasNext(); ) {
                InvPuEntry2 entry = iterator.next();
                if (!multiUnitmap.containsKey(entry.getInvId())) {
                    multiUnitmap.put(entry.getInvId(), entry.getInvId());
                }
                if (entry.getQty() != null) {
                    qty = qty.add(entry.getQty());
                }
                mProductTotalAmount = DecimalUtils.add2(mProductTotalAmount, entry.getAmount());
                // With tax-inclusive prices, each line's tax amount is computed first and those
                // are summed. Otherwise total pay is just the running sum of amounts, so after the
                // loop it equals mProductTotalAmount.
                if (isProductPriceContainTax) {
                    PriceCalculator.calculateTaxAmount(entry);
                    totalPayAmount = DecimalUtils.add2(totalPayAmount, entry.getTaxAmount());
                } else {
                    totalPayAmount = mProductTotalAmount;
                }
                // Tax is summed only while the tax check setting is on and the line carries a tax
                // value.
                if (BusinessConfig.getInstance().isTaxRequiredCheck() && entry.getTax() != null) {
                    mProductTaxAmount = DecimalUtils.add2(mProductTaxAmount, entry.getTax());
                }
            }
            if (multiUnitmap.size() > 0) {
                tv_totalpay_amount.setText("￥" + DecimalUtils.formatDecimal(totalPayAmount));
                if (BusinessConfig.getInstance().isTaxRequiredCheck() && mProductTaxAmount != null) {
                    tv_payment_tax_amount.setText("￥" + DecimalUtils.formatDecimal(mProductTaxAmount));
                }

            }
            // 调用addView之前先判断是否已经有子View，有就先清除
            if (llCommodityList.getChildCount() > 0)
                llCommodityList.removeAllViews();

            llCommodityList.setVisibility(View.VISIBLE);
            // The list view is rebuilt from the entries after its old rows are removed, so rows
            // are not duplicated.
            llCommodityList.setUpData(invPuEntries);

            // The discount amount is recomputed from the current rate first, because
            // updateAmountView reads the amount field to get the bill total.
            updateDisAmountView();
            updateAmountView();
        }
    }

    /**
     * 根据优惠额更新优惠率
     */
    private void updateDisRateView() {
        //优惠率=(优惠额/入库总额)*100%
        if (BigDecimal.ZERO.compareTo(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount)) == 0) {
            // A zero discount base gives a rate of 0, which avoids dividing by zero.
            et_disrate.setText("0");
        } else {
            // Rate is amount × 100 / base, rounded half up to two places. Example: amount 16.95 on
            // base 169.5 gives 10.00.
            et_disrate.setText(DecimalUtils.formatDecimal(KeyboardUtils.getTextAsDecimal(et_disamount).multiply(new BigDecimal(100))
                    .divide(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount), 2, RoundingMode.HALF_UP)));
        }
    }

    /**
     * 根据优惠率更新优惠额
     */
    private void updateDisAmountView() {
        //优惠额=(入库总额*优惠率)/100%，入库总额为金额加税额
        BigDecimal disAmount = DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount).multiply(KeyboardUtils.getTextAsDecimal(et_disrate)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        // Amount is base × rate / 100, rounded half up to two places. Example: base 169.5 at rate
        // 10 gives 16.95.
        et_disamount.setText(DecimalUtils.formatDecimal(disAmount));
    }

    /**
     * Bill total is the discount base minus the discount amount, with a blank amount counted as
     * zero. Example: 169.5 − 16.95 = 152.55. With auto-fill on, a single account or none copies
     * the total into the payment field; several accounts only lock the field, because its value
     * came from the account picker's split.
     */
    private void updateAmountView() {
        //订单总额=入库总额 - 优惠额
        mBillTotalAmount = DecimalUtils.subtract2((DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount))
                , (KeyboardUtils.getTextAsDecimal(et_disamount) == null ? BigDecimal.ZERO
                : KeyboardUtils.getTextAsDecimal(et_disamount))).setScale(2, RoundingMode.HALF_UP);
        String payment = BigDecimalUtils.roundStripped(mBillTotalAmount, 2);
        tv_bill_total_amount.setText("￥" + payment);
        if (BusinessConfig.getInstance().isAutoFillSettAmount()) {
            if (accountList != null && accountList.size() > 1) {
                //多账户结算
                etPaymentCurrent.setEnabled(false);
            } else {
                etPaymentCurrent.setText(payment);
                etPaymentCurrent.setEnabled(true);
            }
        }
    }

    @Override
    protected void showSingleDialog(String message) {
        LoadingDialog progressDialog = getSingleDialog();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void closeSingleDialog() {
        LoadingDialog progressDialog = getSingleDialog();
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a save action that is always visible in the action bar; taps on it reach
        // onOptionsItemSelected.
        MenuItem item = menu.add(MENU_GROUP_ID, MENU_ITEM_SAVE, 0, R.string.save);
        item.setIcon(R.drawable.selector_actionbar_save_btn);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public synchronized boolean onOptionsItemSelected(MenuItem item) {
        if (this.isFinishing()) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == MENU_ITEM_SAVE) {
            EventTracker.onEvent(getContext(),
                    "Bill_Purchase_Order_To_Bill", "Click",
                    "Save");

            upLoadPurchaseBill();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        // Routes row taps: date picker, supplier picker and product picker (each picker needs its
        // query right), and the account picker.
        switch (v.getId()) {
            case R.id.rl_date_line:
                showSetDatetimeDialog();
                break;

            case R.id.rl_supplier_line:
                if (!UserRightManager.getInstance().canQuery("PUR")) {
                    showToast(getString(R.string.no_permisssion_query2, "供应商"));
                    break;
                }
                Intent intentSupplier = new Intent();
                intentSupplier.setClass(this, PurchaseSupplierListActivity.class);
                intentSupplier.putExtra("KEY_IS_SELECT_SUPPLIER", true);
                startActivityForResult(intentSupplier, RC_SUPPLIER_SELECT);
                EventTracker.onEvent(getContext(), "event_supplier_select");
                break;

            case R.id.rl_commodity_line:
                if (!UserRightManager.getInstance().canQuery("INVENTORY")) {
                    showToast(getString(R.string.no_permisssion_query2, "商品"));
                    break;
                }
                Intent intentCommodity = new Intent();
                intentCommodity.setClass(this, ProductSelectActivity.class);
                intentCommodity.putExtra("BILL_TYPE", "PURCHASE");
                Bundle bundle = new Bundle();
                // The current lines are turned into the selection map the picker expects, so it
                // opens with the existing products preselected along with the current supplier.
                mSelectedMap = InvPuSelectionUtils.toSelectedMap(invtryList);
                bundle.putSerializable("productMap", mSelectedMap);
                bundle.putSerializable("mContack", selectContack);
                intentCommodity.putExtras(bundle);
                startActivityForResult(intentCommodity, RC_COMMODITY_SELECT);
                EventTracker.onEvent(getContext(), "event_commondity_select");
                break;

            case R.id.rl_account_line:
                //跳转至资金账户列表
                Intent acctIntent = new Intent(this, SelectSettacctActivity.class);
                acctIntent.putExtra("KEY_COME_FROM", "VALUE_SELECT_MULTI");
                // A single account gets the typed payment before being passed along, so the picker
                // opens with it. mBillTotalAmount is sent as the total the payments are measured
                // against.
                BigDecimal allPaymentAmount = KeyboardUtils.getTextAsDecimal(etPaymentCurrent);
                if (accountList != null && accountList.size() == 1) {
                    accountList.get(0).setPayment(allPaymentAmount);
                }
                acctIntent.putExtra("KEY_ACCOUNT_DATAS", (Serializable) accountList);
                //入库金额总额
                acctIntent.putExtra("KEY_ACCOUNT_AMOUNT", mBillTotalAmount);
                if (isMultiAccount) {
                    acctIntent.putExtra("KEY_MULTI_ACCOUNT", true);
                }
                startActivityForResult(acctIntent, REQUEST_CHOOSE_ACCOUNT);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        // Only RESULT_OK results are handled; super is called in every case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RC_SUPPLIER_SELECT:
                    // The picked supplier replaces the one found from the order, and its name
                    // overwrites whatever was typed.
                    selectContack = (Contack) data.getSerializableExtra("selectcustomer");
                    tvSupplierName.setText(selectContack.getName());
                    tvSupplierName.clearFocus();
                    break;

                case RC_COMMODITY_SELECT:
                    mSelectedMap = (OrderHashMap<Long, ProductSelected>) data.getExtras()
                            .getSerializable("productMap");
                    // The previous list is kept so copySourceInfo can use it as the source for the
                    // newly built entries before totals are recomputed.
                    List<InvPuEntry2> selectedEntries = invtryList;
                    invtryList = InvPuSelectionUtils.toEntries(mSelectedMap, false);
                    InvPuSelectionUtils.copySourceInfo(selectedEntries, invtryList);
                    refreshTotal(invtryList);
                    break;

                case REQUEST_CHOOSE_ACCOUNT:
                    // Rebuilds accounts from the picker. Several accounts mean multi-account: the
                    // label is set, the payment becomes the returned total and is locked. One
                    // account leaves payment editable, and also fills it and keeps the multi flag
                    // if the picker sets KEY_MULTI_ACCOUNT. No account clears the label and the
                    // flag.
                    accountList = new ArrayList<SettleEntry>();
                    List<SettleEntry> entryList = (List<SettleEntry>) data.getSerializableExtra("INTENT_ACCOUNT_DATAS");
                    BigDecimal allPayment = (BigDecimal) data.getSerializableExtra("INTENT_ACCOUNT_AMOUNT");
                    if (entryList != null && entryList.size() > 0) {
                        accountList.addAll(entryList);
                        if (entryList.size() > 1) {
                            //多账户结算
                            tvAccount.setText(getString(R.string.print_multi_account));
                            String paymentStr = BigDecimalUtils.formatQuantity(allPayment);
                            etPaymentCurrent.setText(paymentStr);
                            etPaymentCurrent.setEnabled(false);
                            isMultiAccount = true;
                        } else {
                            tvAccount.setText(accountList.get(0).getAccount());
                            etPaymentCurrent.setEnabled(true);
                            if (data.getBooleanExtra("KEY_MULTI_ACCOUNT", false)) {
                                String paymentStr = BigDecimalUtils.formatQuantity(allPayment);
                                etPaymentCurrent.setText(paymentStr);
                                isMultiAccount = true;
                            } else {
                                isMultiAccount = false;
                            }
                        }

                    } else {
                        //未选择账户
                        tvAccount.setText("");
                        etPaymentCurrent.setEnabled(true);
                        isMultiAccount = false;
                    }
                    break;
                case REQUEST_CHOOSE_SELECTED_PRODUCT:
                    //修改商品数据后返回
                    int position = data.getIntExtra("KEY_POSITION", -1);
                    if (position < 0 || invtryList == null || position >= invtryList.size()) {
                        break;
                    }
                    boolean isDelete = data.getBooleanExtra("KEY_IS_DELETE", false);
                    if (isDelete) {
                        // The editor can delete the line; totals are then recomputed without it.
                        invtryList.remove(position);
                        refreshTotal(invtryList);
                    } else {
                        InvPuEntry2 entry = (InvPuEntry2) data.getSerializableExtra("KEY_BILL_ENTRY");
                        if (null != entry) {
                            Inventory inventory = entry.getInventory();
                            // For serial-numbered items the quantity always equals the number of
                            // serial numbers attached; example: three serials give a quantity of
                            // 3, no list gives 0.
                            if (null != inventory && inventory.getIsSerNum() == 1) {
                                entry.setQty(inventory.getSerNumList() != null ? new BigDecimal(inventory.getSerNumList().size()) : BigDecimal.ZERO);

                            }
                            invtryList.set(position, entry);
                            refreshTotal(invtryList);
                        }

                    }
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Validates the form and builds a new bill, or shows one toast and returns null at the first
     * failed check. The checks run in order: a parsable yyyy-MM-dd date not before the control
     * date, a picked supplier, at least one line, a rate from 0 to 100, a payment no larger than
     * the bill total, and an account for any non-zero payment.
     */
    private InvPu2 checkData() {
        Date billDate;
        String billDateStr = tvDate.getText().toString();
        try {
            billDate = DateUtils.parseDate(billDateStr, "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
            showToast("日期异常");
            return null;
        }
        // The bill date may equal the control date but not come before it.
        if (BusinessConfig.getInstance().getControlDate().after(billDate)) {
            showToast("单据日期不能早于启用日期");
            return null;
        }

        // Passes only if a contact has been chosen; a typed name alone is not enough.
        if (selectContack == null) {
            showToast(R.string.not_select_supplier);
            return null;
        }

        if (null == invtryList || invtryList.isEmpty() || invtryList.size() == 0) {
            showToast(R.string.bill_product_is_empty);
            return null;
        }

        // A rate of exactly 100 passes; 100.01 or any negative value is rejected.
        if (KeyboardUtils.getTextAsDecimal(et_disrate).compareTo(new BigDecimal(100)) > 0
                || KeyboardUtils.getTextAsDecimal(et_disrate).signum() < 0) {

            showToast(R.string.not_discount_range);
            return null;
        }

        // A blank payment counts as zero. Example: bill total 152.55 with payment 160 is rejected.
        if (new BigDecimal(StringUtil.nullToZero(etPaymentCurrent.getText().toString())).compareTo(mBillTotalAmount) > 0) {
            showToast(getString(R.string.tip_exceed_payment));
            return null;
        }

        //实际付款不为零但是没有选结算账户不能上传
        BigDecimal rpAmout = KeyboardUtils.getTextAsDecimal(etPaymentCurrent);
        if (BigDecimal.ZERO.compareTo(rpAmout) != 0 && (TextUtils.isEmpty(tvAccount.getText().toString())
                || accountList == null || accountList.isEmpty())) {
            showToast(getString(R.string.tip_select_account));
            return null;
        }

        // The bill copies transaction and bill type from the converted order. amount is the total
        // after discount, while totalAmount is the sum of line amounts before tax and discount; it
        // starts unchecked, in state 0 and data type 0.
        InvPu2 invPu2 = new InvPu2();
        invPu2.setBuId(selectContack.getId());
        invPu2.setDesc(etRemark.getText().toString());
        invPu2.setDisAmount(KeyboardUtils.getTextAsDecimal(et_disamount));
        invPu2.setDisRate(KeyboardUtils.getTextAsDecimal(et_disrate));
        invPu2.setRpAmount(DecimalUtils.parseDecimal(etPaymentCurrent.getText().toString()));//本次付款
        invPu2.setAmount(mBillTotalAmount); //单据金额
        invPu2.setTotalAmount(mProductTotalAmount); //总额
        invPu2.setTransType(mInvPu.getTransType());
        invPu2.setIsCheck(0);
        invPu2.setCheckName("");
        invPu2.setFdbId(YSApplication.getServiceId());
        // The current time serves as a local bill id until handleResult replaces it with the
        // server's online id.
        invPu2.setBillId(System.currentTimeMillis());
        invPu2.setBillType(mInvPu.getBillType());
        invPu2.setCreateDate(DateUtils.now());
        invPu2.setModifyTime(DateUtils.now());
        invPu2.setDataType(0);
        invPu2.setState(0);
        invPu2.setDate(billDate);
        if (null == invtryList) {
            invtryList = new ArrayList<InvPuEntry2>();
        }
        //计算totalQty
        BigDecimal totalQty = BigDecimal.ZERO;
        // Sums the quantities and checks that every serial-numbered line carries at least one
        // serial number; a line without one stops the save with a toast naming the product.
        for (Iterator<InvPuEntry2> iterator = invtryList.iterator(); iterator.hasNext(); ) {
            InvPuEntry2 entry = iterator.next();
            entry.setBillId(invPu2.getId());
            totalQty = totalQty.add(entry.getQty());
            //序列号商品必须添加序列号
            if (entry.getInventory().getIsSerNum() == 1) {
                List<SerialNum> serialNums = entry.getInventory().getSerNumList();
                if (serialNums != null && serialNums.size() != 0) {
                    continue;
                }
                showToast(getString(R.string.not_add_serial_num_inv, entry.getInventory().getName()));
                return null;
            }
        }
        invPu2.setTotalQty(totalQty);
        invPu2.setInvPuEntryList(invtryList);

        // A zero or negative payment sends no accounts. Otherwise each account is stamped with the
        // bill id and bill date, and a single account receives the whole payment, while several
        // accounts keep the split from the picker.
        if (BigDecimal.ZERO.compareTo(rpAmout) >= 0) {
            accountList = null;
        } else if (accountList != null) {
            for (SettleEntry accountEntry : accountList) {
                accountEntry.setBillId(invPu2.getId());
                accountEntry.setSettDate(billDate);
            }
            if (accountList.size() == 1) {
                SettleEntry settleEntry = accountList.get(0);
                settleEntry.setPayment(invPu2.getRpAmount());
            }
        }
        invPu2.setAcctList(accountList);
        return invPu2;
    }

    /**
     * Opens a date picker seeded from createDate, creating it first if needed; the chosen date
     * updates both createDate and the visible text.
     */
    private void showSetDatetimeDialog() {
        if (this.createDate == null) {
            this.createDate = Calendar.getInstance();
        }
        Calendar c = this.createDate;
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String mm;
                String dd;
                PurchaseOrderToBillActivity.this.createDate.set(Calendar.YEAR, year);
                PurchaseOrderToBillActivity.this.createDate.set(Calendar.MONTH, monthOfYear);
                PurchaseOrderToBillActivity.this.createDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The picker's month is zero-based, so it is shifted by one; month and day are
                // zero-padded. Example: monthOfYear 1 and dayOfMonth 5 become "02" and "05".
                if (monthOfYear + 1 < 10) {
                    mm = "0" + (monthOfYear + 1);
                } else {
                    mm = "" + (monthOfYear + 1);
                }
                if (dayOfMonth < 10) {
                    dd = "0" + (dayOfMonth);
                } else {
                    dd = "" + dayOfMonth;
                }
                // This format matches the yyyy-MM-dd pattern that checkData parses when saving.
                tvDate.setText("" + year + "-" + mm + "-" + dd);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        dpd.show();
    }
}
