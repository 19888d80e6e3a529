/*
 * Loads a saved sale bill from the remote service and turns it into an editable return bill, then
 * validates the form and uploads it as a new bill, storing it locally once the server accepts it.
 * onCreate runs initBiz, initView, bindEvents and setDefaultValues in that order. The last step
 * starts an asynchronous query whose callback fills mInvSa, selectContack and invtryList, and then
 * displayView shows the form. refreshTotal, updateDisAmountView and updateAmountView share the
 * running totals in mProductTotalAmount, mProductTaxAmount, mBillTotalAmount, mBillTotalTaxAmount
 * and showTotalAmount, and the picker results in onActivityResult feed back into them. Saving runs
 * checkData, which returns null on any failed check, and then upLoadBillToCloude, which the
 * isRuning flag guards.
 */
package com.dornemex.youshang.android.scm.ui.invsa;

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
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.result.FailItem;
import com.dornemex.youshang.android.scm.business.global.request.result.SuccessItem;
import com.dornemex.youshang.android.scm.business.global.request.callback.ResponseHandler;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.invsa.SaleBillSync;
import com.dornemex.youshang.android.scm.business.invsa.SaleInvSaConverter;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.ui.capital.SelectSettacctActivity;
import com.dornemex.youshang.android.scm.ui.global.BaseBillDetailOrEditActivity;
import com.dornemex.youshang.android.scm.ui.inventory.ProductSelectedDetailActivity;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.scm.ui.inventory.query.ProductSelectActivity;
import com.dornemex.youshang.android.scm.ui.invsa.util.InventrySaHelper;
import com.dornemex.youshang.android.scm.ui.setting.StaffActivity;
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
import java.util.List;

import org.json.JSONObject;

/**
 * Description: [销售出库单转换销售退货单，另存为销售退货单]<br>
 */
public class InvSaBillToReturnBill extends BaseBillDetailOrEditActivity implements View.OnClickListener {

    public static final String TAG = InvSaBillToReturnBill.class.getSimpleName();
    private static final int EVENT_INIT_BILLNO = 0;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so each must
     * differ from the others and from the 10100 code it also handles.
     */
    private final int REQUEST_CHOOSE_PRODUCT = 600;
    private final int REQUEST_CHOOSE_CUSTOMER = 601;
    private final int REQUEST_CHOOSE_EMP = 602;
    private final int REQUEST_CHOOSE_ACCOUNT = 603;
    private final int REQUEST_CHOOSE_SELECTED_PRODUCT = 605;
    private TextView billNoTxv;
    private Calendar createDate;
    /**
     * Product selection exchanged with the product picker: it is rebuilt from invtryList before
     * the picker opens, replaced by the picker's result, and converted back into invtryList.
     */
    private OrderHashMap<Long, ProductSelected> mSelectMap;
    /**
     * Customer taken from the loaded bill or from the customer picker; checkData refuses to build
     * a bill while this is null.
     */
    private Contack selectContack;
    private AutoCompleteTextView customerAutoTxv;
    /**
     * Bill lines; null until the remote query returns, and every path that changes it calls
     * refreshTotal afterwards so the totals and the list view stay in step.
     */
    private List<InventrySa> invtryList = null;
    private BillProductView productListLnlyt;
    private EditText remarkEdt;
    private StaffService staffBiz;
    /**
     * Salesperson id, first taken from the loaded bill and then from the staff picker, which
     * yields -1 when it returns no id.
     */
    private Long staffId;
    private SettAcctManager settAcctBiz;
    /**
     * Settlement entries for the bill; set to an empty list on load, filled from the remembered
     * account in displayView or from the account picker, and attached to the bill in checkData.
     */
    private List<SettleEntry> accountList;
    private TextView tvStaff;
    private TextView tvAccount;
    /**
     * True when the remembered account was the multi-account marker or the account picker chose or
     * flagged several accounts; it is passed back to the picker on the next open.
     */
    private boolean isMultiAccount;
    private View layoutPrice;
    private LinearLayout layoutSettAcct;
    private LinearLayout layoutRemark;
    private LinearLayout ll_price_line;
    private TextView tv_totalpay_amount;
    private View vLineOnList;
    private LinearLayout ll_amount_tax_line;
    private TextView tv_payment_tax_amount;
    private EditText et_disamount;
    private EditText et_disrate;
    private LinearLayout ll_other_expense;
    private EditText et_other_amount;
    private TextView tv_bill_total_amount;
    private EditText et_bill_receipt;
    private LinearLayout customerLayout;
    private LinearLayout dateLayout;
    private LinearLayout chooseProductLayout;
    private LinearLayout llAccount;
    private LinearLayout llStaff;
    /**
     * Bill total as displayed, set only by updateAmountView; it is null until that runs and is
     * handed to the account picker as the amount to split.
     */
    private BigDecimal showTotalAmount;
    private TextView dateTxv;
    private LinearLayout sale_bill_root_llayout;
    private TextView deleteTxv;
    /**
     * Starts as the bill passed in the intent and is then replaced by the converter's merge of the
     * remote JSON into it.
     */
    private InvSa mInvSa = null;
    /**
     * Sum of line amounts, rebuilt from zero on each refreshTotal.
     */
    private BigDecimal mProductTotalAmount = BigDecimal.ZERO;
    /**
     * Sum of line taxes, added only while tax checking is on; lines with a null tax are skipped.
     */
    private BigDecimal mProductTaxAmount = BigDecimal.ZERO;
    /**
     * Products plus tax minus discount, set in updateAmountView; checkData stores it as the bill
     * amount and caps the receipt with it.
     */
    private BigDecimal mBillTotalAmount = BigDecimal.ZERO;
    /**
     * Written only when unit prices include tax, where it holds the running sum of the per-line
     * tax amounts; updateAmountView uses it in place of mBillTotalAmount in that mode.
     */
    private BigDecimal mBillTotalTaxAmount = BigDecimal.ZERO;
    private InvSaManager mInvSaBiz;
    /**
     * Set when an upload starts and cleared in the handler's onFinish, so a second save tap during
     * an upload returns at once.
     */
    private boolean isRuning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is shared with the sale bill editor, so initView hides the parts a return
        // bill does not use.
        setContentView(R.layout.activity_sale_bill_edit);

        initBiz();

        // Views must be looked up before bindEvents attaches listeners to them.
        initView();

        bindEvents();

        // Runs last because the asynchronous result writes into the views and services set up
        // above.
        setDefaultValues();
    }

    /**
     * Builds the services on the activity's database helper; displayView later uses staffBiz and
     * settAcctBiz to resolve the staff and account names.
     */
    private void initBiz() {
        staffBiz = new StaffService(getHelper());
        mInvSaBiz = new InvSaManager(getHelper());
        settAcctBiz = new SettAcctManager(getHelper());
    }

    @Override
    protected void initView() {

        setActionBarTitle(R.string.sale_bill_return_state);

        LinearLayout layout = (LinearLayout) findViewById(R.id.sale_bill_billno_llayout);

        sale_bill_root_llayout = (LinearLayout) findViewById(R.id.sale_bill_root_llayout);
        dateLayout = (LinearLayout) findViewById(R.id.sale_bill_date_lnlyt);
        customerLayout = (LinearLayout) findViewById(R.id.sale_bill_customer_lnlyt);
        chooseProductLayout = (LinearLayout) findViewById(R.id.sale_bill_chooseproduct_lnlyt);
        dateTxv = (TextView) findViewById(R.id.sale_bill_date_txv);
        billNoTxv = (TextView) findViewById(R.id.sale_bill_billno_txv);
        productListLnlyt = (BillProductView) findViewById(R.id.bill_product_lnlyt);

        customerAutoTxv = (AutoCompleteTextView) findViewById(R.id.sale_bill_customer_atotxv);
        remarkEdt = (EditText) findViewById(R.id.editRemark);
        deleteTxv = (TextView) findViewById(R.id.sale_bill_delete_txv);
        vLineOnList = (View) findViewById(R.id.v_bill_product_line);

        llStaff = (LinearLayout) findViewById(R.id.sale_bill_emp_lnlyt);
        tvStaff = (TextView) findViewById(R.id.sale_bill_emp_txv);

        llAccount = (LinearLayout) findViewById(R.id.sale_bill_account_lnlyt);
        tvAccount = (TextView) findViewById(R.id.sale_bill_account_txv);

        ll_price_line = (LinearLayout) findViewById(R.id.ll_price_line);
        tv_totalpay_amount = (TextView) findViewById(R.id.tv_totalpay_amount); // 商品金额合计

        ll_amount_tax_line = (LinearLayout) findViewById(R.id.ll_amount_tax_line);
        tv_payment_tax_amount = (TextView) findViewById(R.id.tv_payment_tax_amount);// 税额合计

        et_disamount = (EditText) findViewById(R.id.et_disamount);// 优惠金额
        et_disrate = (EditText) findViewById(R.id.et_disrate);// 优惠率

        ll_other_expense = (LinearLayout) findViewById(R.id.ll_other_expense);
        et_other_amount = (EditText) findViewById(R.id.et_other_amount);// 其它费用

        layoutPrice = (View) findViewById(R.id.sale_bill_price_layout);

        tv_bill_total_amount = (TextView) findViewById(R.id.tv_bill_total_amount);// 销售单合计
        et_bill_receipt = (EditText) findViewById(R.id.et_bill_receipt);// 销售单实收

        // 是否启用税额
        if (BusinessConfig.getInstance().isTaxRequiredCheck() && !isProductPriceContainTax) {
            // The tax row appears only when tax checking is on and prices exclude tax; with
            // tax-inclusive prices refreshTotal sums the per-line tax amount into the product
            // total instead.
            ll_amount_tax_line.setVisibility(View.VISIBLE);
        } else {
            ll_amount_tax_line.setVisibility(View.GONE);
        }

        layoutSettAcct = (LinearLayout) findViewById(R.id.layoutSettAcct);
        layoutRemark = (LinearLayout) findViewById(R.id.layoutRemark);

        layoutPrice = (View) findViewById(R.id.sale_bill_price_layout);

        // The delete action is not offered on this screen.
        deleteTxv.setVisibility(View.GONE);

        // The whole form stays hidden until displayView shows it, and checkData treats a hidden
        // form as nothing to save.
        sale_bill_root_llayout.setVisibility(View.GONE);
        // 隐藏单据编号
        layout.setVisibility(View.GONE);

        // The customer can only be changed through the customer picker, not by typing.
        customerAutoTxv.setEnabled(false);

        // Without the right to view outgoing amounts, the total rows are hidden; refreshTotal
        // repeats this check because it makes those rows visible again.
        if (ServiceHelper.isTypeTwoService()) {
            // 没有查看总金额的权限 不显示合计行
            if (!UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
                ll_price_line.setVisibility(View.GONE);
                layoutPrice.setVisibility(View.GONE);
                ll_other_expense.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void bindEvents() {
        llAccount.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        chooseProductLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        llStaff.setOnClickListener(this);
        // 优惠率监听
        et_disrate.addTextChangedListener(new DecimalTextWatcher(3, 2) {

            @Override
            public void onValueChecked() {
                super.onValueChecked();
                // Reacts only while the rate field has focus; updateDisRateView writes this field
                // from code, and the focus checks keep the rate and amount watchers from
                // triggering each other.
                if (InputViewUtil.hasInputFocus(et_disrate)) {
                    updateDisAmountView();
                    updateAmountView();
                }
            }
        });

        // 优惠金额监听
        et_disamount.addTextChangedListener(new DecimalTextWatcher(9, 2) {

            @Override
            public void onValueChecked() {
                super.onValueChecked();
                // Same focus guard as the rate watcher: the amount field is rewritten by
                // updateDisAmountView, which must not recompute the rate.
                if (InputViewUtil.hasInputFocus(et_disamount)) {
                    updateDisRateView();
                    updateAmountView();
                }
            }
        });

        // 其他金额监听
        et_other_amount.addTextChangedListener(new DecimalTextWatcher(9, 2) {

            @Override
            public void onValueChecked() {
                super.onValueChecked();

                // No focus guard here, because updateAmountView never writes this field, so no
                // feedback loop can form.
                updateAmountView();
            }
        });

        // 退货单实收监听
        et_bill_receipt.addTextChangedListener(new DecimalTextWatcher(9, 2) {

            @Override
            public void onValueChecked() {
                super.onValueChecked();

            }
        });

        /**
         * 删除商品行监听
         */
        productListLnlyt.setOnLineDeleteListener(new OnLineDeleteListener<InventrySa>() {

            @Override
            public void onLineDelete(InventrySa data) {

                // The line is removed from the backing list before refreshTotal; if it was the
                // last line, refreshTotal hides the totals and clears the total and receipt
                // fields.
                if (invtryList != null) {

                    if (invtryList.contains(data)) {

                        invtryList.remove(data);
                    }

                    refreshTotal(invtryList);
                }

            }
        });

        /**
         * 商品行点击监听
         */
        productListLnlyt.setOnProductClickListener(new SwipeItemLayout.OnProductClickListener<InventrySa>() {

            @Override
            public void onProductClick(int pos, InventrySa data) {
                // Opens the line editor in edit mode with the line's position, which comes back
                // with REQUEST_CHOOSE_SELECTED_PRODUCT; lines whose trans type is 150601 open as
                // SALE and all others as SALE_RETURN.
                if (data != null) {
                    ProductSelectedDetailActivity.startActivityForResult(InvSaBillToReturnBill.this, data, data
                            .getTransType()
                            .longValue() == 150601L ? "SALE"
                            : "SALE_RETURN",
                            selectContack, "VALUE_MODE_EDIT", pos, REQUEST_CHOOSE_SELECTED_PRODUCT);
                }
            }
        });

    }

    @Override
    protected void setDefaultValues() {
        // The form is only loaded when KEY_BILL holds a bill; its billid is the key sent to the
        // remote refund query.
        mInvSa = (InvSa) getIntent().getExtras().getSerializable("KEY_BILL");
        if (mInvSa != null) {
            getRemoteSaleEntry(String.valueOf(mInvSa.getBillid()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The only menu action is save, always shown in the action bar.
        MenuItem saveItem = menu.add(MENU_GROUP_ID, MENU_ITEM_SAVE, 0, R.string.save);
        saveItem.setIcon(R.drawable.selector_actionbar_save_btn);
        MenuItemCompat.setShowAsAction(saveItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public synchronized boolean onOptionsItemSelected(MenuItem item) {
        // Ignores the tap once the activity is closing; the method is synchronized so two menu
        // taps are handled one after another.
        if (isFinishing()) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case MENU_ITEM_SAVE:

                EventTracker.logEvent(getContext(), "Bill_Sale_Order_To_Bill", "Click",
                        "Save");

                // checkData shows its own toast and returns null when a check fails, and
                // upLoadBillToCloude returns at once for null, so an invalid form simply stays
                // open.
                InvSa bill = checkData();

                upLoadBillToCloude(bill);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sale_bill_date_lnlyt:// 日期
                showSetDatetimeDialog();
                break;
            case R.id.sale_bill_customer_lnlyt:

                // Opening the customer list needs query rights on customers.
                if (!UserRightManager.getInstance().canQuery("BU")) {
                    showToast(getString(R.string.no_permisssion_query2, "客户"));
                    return;
                }

                Intent customerIntent = new Intent(getBaseContext(), SaleCustomerListActivity.class);
                customerIntent.putExtra("KEY_IS_SELECT_CUSTOMER", true);

                startActivityForResult(customerIntent, REQUEST_CHOOSE_CUSTOMER);
                EventTracker.logEvent(getContext(), "event_customer_select");

                break;

            case R.id.sale_bill_chooseproduct_lnlyt:// 商品
                // Opening the product picker needs query rights on inventory.
                if (!UserRightManager.getInstance().canQuery("INVENTORY")) {
                    showToast(getString(R.string.no_permisssion_query2, "商品"));
                    return;
                }
                // The picker opens only after the remote load; the selection map is rebuilt from
                // the current lines each time, so edits made on this screen reach the picker.
                if (mInvSa != null && invtryList != null) {
                    Intent productIntent = new Intent(getBaseContext(), ProductSelectActivity.class);
                    Bundle bundle = new Bundle();
                    mSelectMap = InventrySaHelper.toSelectedMap(invtryList);
                    bundle.putSerializable("productMap", mSelectMap);
                    bundle.putSerializable("mContack", selectContack);

                    productIntent.putExtras(bundle);
                    productIntent.putExtra("BILL_TYPE", "SALE");
                    startActivityForResult(productIntent, REQUEST_CHOOSE_PRODUCT);
                    EventTracker.logEvent(getContext(), "event_commondity_select");
                }
                break;

            case R.id.sale_bill_account_lnlyt: {
                Intent intent = new Intent(this, SelectSettacctActivity.class);
                intent.putExtra("KEY_COME_FROM", "VALUE_SELECT_MULTI");

                // With exactly one account, that account's payment is set to the current receipt
                // amount, so the picker opens showing the figure the user sees.
                BigDecimal acctAmount = KeyboardUtils.getTextAsDecimal(et_bill_receipt);
                if (accountList != null && accountList.size() == 1) {
                    accountList.get(0).setPayment(acctAmount);
                }

                intent.putExtra("KEY_ACCOUNT_DATAS", (Serializable) accountList);

                // showTotalAmount may still be null here if no totals were computed yet.
                intent.putExtra("KEY_ACCOUNT_AMOUNT", showTotalAmount);
                if (isMultiAccount) {
                    intent.putExtra("KEY_MULTI_ACCOUNT", true);
                }

                startActivityForResult(intent, REQUEST_CHOOSE_ACCOUNT);
                break;

            }

            case R.id.sale_bill_emp_lnlyt: {
                Intent empIntent = new Intent(this, StaffActivity.class);
                empIntent.putExtra("isForSelect", true);
                startActivityForResult(empIntent, REQUEST_CHOOSE_EMP);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {

        switch (msg.what) {

            default:
                break;
        }

        return super.procHandlerCallback(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {

        switch (msg.what) {

            // Rebuilds the lines from mSelectMap without copying source order info, unlike the
            // REQUEST_CHOOSE_PRODUCT path.
            case 3601:
                invtryList = InventrySaHelper.toInventrySaList(mSelectMap, false);
                refreshTotal(invtryList);
                break;

            default:
                break;
        }
        return super.uiHandlerCallback(msg);

    }

    /*
     * 查询单据信息
     */
    private void getRemoteSaleEntry(String billId) {

        // Only a SaleBillSync client supports the refund query; with any other client nothing is
        // loaded and the form stays hidden.
        RemoteClient myRemoteClient = BizFactory.getRemote(BizFactory.BizType.INVSA);
        if (myRemoteClient instanceof SaleBillSync) {

            final AbstractResponseCallback myResponseCallback = new AbstractResponseCallback() {

                // hasData and errorMsg are set in onAsyncResponse and read in onSuccess to decide
                // between showing the form, showing an error, or reporting a full return.
                boolean hasData = false;

                String errorMsg = null;

                @Override
                public void onFailure(Request request, Exception e) {
                    closeSingleDialog();

                    showToast(R.string.error_network);
                }

                @Override
                public void onStart() {
                    showSingleDialog(getString(R.string.tip_loading));
                }

                @Override
                public boolean onAsyncResponse(RemoteResponse response) {

                    // An early return leaves hasData false, so onSuccess will toast either the
                    // error or the full-return message and close the screen.
                    if (mInvSa == null || response == null || !response.isSuccess()) {
                        return super.onAsyncResponse(response);
                    }

                    JSONObject content = null;
                    try {
                        // A parse error is kept as errorMsg, and content stays null so the next
                        // block returns early.
                        content = response.getDataAsObject();
                    } catch (YSException e) {
                        e.printStackTrace();
                        errorMsg = e.getMessage();
                    }

                    try {
                        if (content == null || content.length() == 0) {
                            return super.onAsyncResponse(response);
                        }

                        // The converter merges the JSON into the existing bill, and the customer
                        // and lines are then read from the merged result.
                        mInvSa = SaleInvSaConverter.buildInvSaFromJson(content, mInvSa);
                        selectContack = mInvSa.getContack();
                        invtryList = mInvSa.getInvs();

                        // 转换成销售退货单时清空结算账户
                        accountList = new ArrayList<SettleEntry>();

                        // An empty line list leaves hasData false, which onSuccess treats as the
                        // bill having been fully returned.
                        if (invtryList.size() > 0) {
                            hasData = true;
                        }

                    } catch (YSException e) {
                        errorMsg = e.getMessage();
                    }

                    return super.onAsyncResponse(response);
                }

                @Override
                public void onSuccess(RemoteResponse response) {
                    if (!isFinishing()) {

                        // Loaded lines win; otherwise an error message is shown before the
                        // full-return message, and both of those paths close the screen.
                        if (hasData) {

                            displayView(mInvSa);

                        } else if (errorMsg != null) {
                            showToast(errorMsg);
                            finish();
                        } else {// 已全额退货
                            showToast(R.string.bill_has_all_return);
                            finish();
                        }

                        closeSingleDialog();

                    }
                }

            };

            SaleBillSync myRemote = (SaleBillSync) myRemoteClient;
            myRemote.queryRefundBills(billId, myResponseCallback);
        }
    }

    /**
     * 上传到云端，成功后保存到本地
     */
    private void upLoadBillToCloude(final InvSa bill) {

        // A null bill from checkData or an upload already running ends the call here; otherwise
        // the flag is set before any request starts.
        if (bill == null || isRuning) {
            return;
        } else {
            isRuning = true;
        }

        // Keeps any existing id and otherwise uses the current time as a temporary local id.
        bill.setId(bill.getId() == null ? System.currentTimeMillis() : bill.getId());

        SaleBillSync remoteClient = (SaleBillSync) BizFactory.getRemote(BizFactory.BizType.INVSA);
        if (remoteClient != null) {
            remoteClient.commitSaleBill(bill, new ResponseHandler() {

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
                public boolean handleResult(Date serverTime, SuccessItem successItem, FailItem failInfo) {
                    boolean isSuccess = true;

                    // Any fail item, or a missing success item, counts as failure; a missing
                    // reason is shown as an empty toast.
                    if (successItem == null || failInfo != null) {

                        showToastOnUiThread(StringUtil.nullToEmpty(failInfo == null ? null : failInfo.getReason()));

                        isSuccess = false;

                    } else {

                        // Copies the server-assigned ids, number, user, creation time and modify
                        // time onto the bill before it is stored locally.
                        bill.setId(successItem.getTempId());
                        bill.setBillid(successItem.getOnlineId());
                        bill.setNumber(successItem.getBillNo());
                        bill.setDataType(1);
                        bill.setModifyTime(serverTime);
                        bill.setRealName(successItem.getUserName());
                        bill.setDate(successItem.getCreateTime());

                        // When bills do not need checking, the stored copy is marked as already
                        // checked.
                        if (!BusinessConfig.getInstance().isBillRequiredCheck()) {
                            bill.setIsCheck(1);
                        }

                        // 保存最后一次结算账户的类型
                        SharedPreferences sp = PreferencesUtil.getServiceSharedPreferences();
                        SharedPreferences.Editor editor = sp.edit();
                        // Remembers the empty marker for no accounts, the multi marker for several
                        // accounts, or the single account's id; displayView reads this value on
                        // the next load to preselect the account.
                        editor.putLong(
                                "last_account_id",
                                bill.getAccounts() == null || bill.getAccounts().size() == 0 ? SettleEntry.ACCT_EMPTY_ID
                                        : bill.getAccounts().size() > 1 ? SettleEntry.ACCT_MULTI_ID : bill.getAccounts()
                                        .get(0)
                                        .getAccId());
                        editor.commit();

                        // 保存单据及明细到本地
                        mInvSaBiz.saveBillWithEntries(bill, bill.getInvs(),
                                (bill.getTransType().longValue() == 150602L));

                    }

                    return isSuccess;

                }

                @Override
                public void onSuccess(RemoteResponse response) {

                    showToast(R.string.save_succeed);

                    // Reports RESULT_OK to the caller before closing.
                    setResult(RESULT_OK);
                    finish();

                }

                @Override
                public void onFailure(Request request, Exception e) {
                    // Network failure only shows a toast; onFinish still clears isRuning, so the
                    // user can save again.
                    showToast(R.string.bill_post_error);
                }
            });
        }

    }

    @Override
    protected void showSingleDialog(String title) {
        // An open dialog is dismissed first, so calling this again replaces the message instead of
        // stacking dialogs.
        LoadingDialog singleDialog = getSingleDialog();
        if (singleDialog.isShowing()) {
            singleDialog.dismiss();
        }
        singleDialog.setCancelable(true);
        singleDialog.setCanceledOnTouchOutside(false);
        singleDialog.setMessage(title);
        singleDialog.show();
    }

    @Override
    public void closeSingleDialog() {
        LoadingDialog singleDialog = getSingleDialog();
        if (singleDialog.isShowing()) {
            singleDialog.dismiss();
        }
    }

    /**
     * Fills the form from the loaded bill and reveals it; it finishes with refreshTotal, which
     * computes every total from invtryList.
     */
    private void displayView(InvSa mInvSa) {

        if (mInvSa == null) {
            return;
        }

        sale_bill_root_llayout.setVisibility(View.VISIBLE);

        // 日期
        createDate = Calendar.getInstance();
        // The return bill is dated today, not with the source bill's date.
        dateTxv.setText(DateUtils.formatDate(createDate.getTime()));

        // 客户
        if (selectContack != null) {
            customerAutoTxv.setText(selectContack.getName());
        }

        // 员工
        staffId = mInvSa.getEmpId();
        // Ids of zero or more are looked up; a missing or negative id leaves the staff field
        // blank.
        if (staffId != null && staffId.compareTo(0L) >= 0) {
            Staff staff = staffBiz.getStaffById(staffId);
            if (staff != null) {
                tvStaff.setText(staff.getName());
            }
        } else {
            tvStaff.setText("");
        }

        // 账户：结算账户
        SharedPreferences sp = PreferencesUtil.getServiceSharedPreferences();
        // Reads the account remembered by the last successful upload, with -1 as the default when
        // nothing was saved.
        Long lastAccountId = sp.getLong("last_account_id", -1L);

        if (lastAccountId != null && lastAccountId != SettleEntry.ACCT_EMPTY_ID) {
            // The multi-account marker only sets the flag and label; accountList stays the empty
            // list made on load.
            if (lastAccountId == SettleEntry.ACCT_MULTI_ID) {
                isMultiAccount = true;
                tvAccount.setText(getString(R.string.print_multi_account));
            } else {
                SettAcct sellAcct = settAcctBiz.findById(lastAccountId);
                if (sellAcct != null) {
                    tvAccount.setText(sellAcct.getName());

                    // A single remembered account becomes the only settlement entry; its payment
                    // is filled in later by checkData or before the account picker opens.
                    accountList = new ArrayList<SettleEntry>();
                    SettleEntry settle = new SettleEntry();
                    settle.setAccId(sellAcct.getId());
                    settle.setAccount(sellAcct.getName());
                    settle.setSettlement(sellAcct.getNumber());
                    accountList.add(settle);
                }
            }
        } else {
            tvAccount.setText("");
        }

        // 优惠率
        et_disrate.setText(DecimalUtils
                .formatDecimal(mInvSa.getDisRate() == null ? BigDecimal.ZERO : mInvSa.getDisRate()));

        // 其他费用
        et_other_amount
                .setText(DecimalUtils.formatDecimal(mInvSa.getChargeContack() == null ? BigDecimal.ZERO : mInvSa
                        .getChargeContack()));

        // 备注
        remarkEdt.setText(mInvSa.getRemark());

        // Uses the field invtryList rather than the bill's list, so lines edited later on this
        // screen are what the totals reflect.
        refreshTotal(invtryList);
    }

    /**
     * Recomputes the product and tax totals from the lines, redraws the list, and updates the
     * discount and bill totals; a null or empty list hides the totals section and clears the total
     * and receipt fields.
     */
    private void refreshTotal(List<InventrySa> invList) {

        if (invList != null && !invList.isEmpty() && invList.size() > 0) {
            // The rows are shown again here unless the amount right is missing, mirroring the
            // check in initView.
            if (ServiceHelper.isTypeTwoService()) {
                // 没有查看总金额的权限：不显示合计行
                if (!UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
                    ll_price_line.setVisibility(View.GONE);
                    layoutPrice.setVisibility(View.GONE);
                    ll_other_expense.setVisibility(View.GONE);
                } else {
                    ll_price_line.setVisibility(View.VISIBLE);
                    layoutPrice.setVisibility(View.VISIBLE);
                }
            } else {
                ll_price_line.setVisibility(View.VISIBLE);
                layoutPrice.setVisibility(View.VISIBLE);
            }
            layoutSettAcct.setVisibility(View.VISIBLE);
            layoutRemark.setVisibility(View.VISIBLE);
            vLineOnList.setVisibility(View.VISIBLE);
            // Adjusts the product row background for whether the list is shown below it.
            chooseProductLayout.setBackgroundResource(R.drawable.item_content_bg_top_selector);
            chooseProductLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0, 0, 0);

            // Totals restart from zero on each call; productTotalAmount is the figure displayed as
            // the product total.
            mProductTotalAmount = BigDecimal.ZERO;
            mProductTaxAmount = BigDecimal.ZERO;
            BigDecimal productTotalAmount = BigDecimal.ZERO;

            for (InventrySa themInvtry : invList) {
                mProductTotalAmount = DecimalUtils.add2(mProductTotalAmount, themInvtry.getAmount());

                // Example with tax-inclusive prices: lines whose tax amounts come to 10.00 and
                // 20.50 give a displayed product total of 30.50, and mBillTotalTaxAmount ends at
                // the same 30.50.
                if (isProductPriceContainTax) {// 单价含税时
                    // calculateTaxAmount fills the line's tax amount, which is read right after it.
                    PriceCalculator.calculateTaxAmount(themInvtry); // 借用方法来计算金额和税额
                    productTotalAmount = DecimalUtils.add2(productTotalAmount, themInvtry.getTaxAmount());
                    // 计算总额
                    mBillTotalTaxAmount = productTotalAmount;
                } else {
                    // With tax-exclusive prices the displayed product total is just the running
                    // sum of line amounts.
                    productTotalAmount = mProductTotalAmount;
                }

                // 计算税额
                if (BusinessConfig.getInstance().isTaxRequiredCheck()) {
                    if (themInvtry.getTax() != null) {
                        mProductTaxAmount = DecimalUtils.add2(mProductTaxAmount, themInvtry.getTax());
                    }
                }
            }

            // The product total is rounded to two places for display.
            tv_totalpay_amount.setText("￥" + BigDecimalUtils.roundStripped(productTotalAmount, 2));// 要付款的金额

            if (BusinessConfig.getInstance().isTaxRequiredCheck()) {
                if (mProductTaxAmount != null) {
                    tv_payment_tax_amount.setText("￥" + DecimalUtils.formatDecimal(mProductTaxAmount));
                }
            }
            // Old rows are removed before setUpData, so repeated refreshes do not duplicate lines.
            if (productListLnlyt.getChildCount() > 0) {
                productListLnlyt.removeAllViews();
            }
            productListLnlyt.setVisibility(View.VISIBLE);
            productListLnlyt.setUpData(invList);

            // 更新优惠金额
            updateDisAmountView();
            // 更新退货金额
            updateAmountView();
        } else {

            ll_price_line.setVisibility(View.GONE);
            ll_other_expense.setVisibility(View.GONE);
            layoutSettAcct.setVisibility(View.GONE);
            layoutRemark.setVisibility(View.GONE);
            layoutPrice.setVisibility(View.GONE);
            vLineOnList.setVisibility(View.GONE);
            productListLnlyt.setVisibility(View.GONE);
            chooseProductLayout.setBackgroundResource(R.drawable.item_content_bg_all_selector);
            chooseProductLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0, 0, 0);

            // With no lines, the total and receipt fields are cleared so no old amount stays on
            // screen.
            tv_bill_total_amount.setText("");
            et_bill_receipt.setText("");
        }
    }

    /**
     * 更新优惠率显示
     */
    private void updateDisRateView() {
        // The rate is the discount as a percentage of products plus tax, rounded to two places; a
        // zero base writes 0 to avoid dividing by zero. Example: a discount of 15 on 200 gives 15
        // × 100 / 200 = 7.50.
        if (BigDecimal.ZERO.compareTo(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount)) == 0) {
            et_disrate.setText("0");
        } else {

            et_disrate.setText(DecimalUtils.formatDecimal(KeyboardUtils.getTextAsDecimal(et_disamount)
                    .multiply(new BigDecimal(100))
                    .divide(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount), 2, RoundingMode.HALF_UP)));

        }
    }

    /**
     * 更新优惠金额
     */
    private void updateDisAmountView() {

        // Derives the discount amount from the rate: (products + tax) × rate / 100, rounded half
        // up to two places. Example: 200 at a rate of 7.5 gives 15.00.
        BigDecimal disamount = DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount)
                .multiply(KeyboardUtils.getTextAsDecimal(et_disrate))
                .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        et_disamount.setText(DecimalUtils.formatDecimal(disamount));

    }

    /**
     * 更新金额合计
     */
    private void updateAmountView() {

        // Bill total is products plus tax minus the discount amount. Example: 200 + 0 − 15 = 185.
        mBillTotalAmount = DecimalUtils.subtract2(
                DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount),
                KeyboardUtils.getTextAsDecimal(
                        et_disamount) == null ? BigDecimal.ZERO : KeyboardUtils.getTextAsDecimal(et_disamount));

        // Displayed total is mBillTotalTaxAmount minus the discount when prices include tax,
        // otherwise mBillTotalAmount, plus other charges, scaled to two places. Example: 185 + 5
        // other charges = 190.00.
        showTotalAmount = DecimalUtils.add2(
                isProductPriceContainTax ? DecimalUtils
                        .subtract2(
                                mBillTotalTaxAmount,
                                KeyboardUtils.getTextAsDecimal(
                                        et_disamount) == null ? BigDecimal.ZERO : KeyboardUtils
                                        .getTextAsDecimal(
                                                et_disamount))
                        : mBillTotalAmount,
                KeyboardUtils.getTextAsDecimal(
                        et_other_amount)).setScale(2, RoundingMode.HALF_UP);

        String totalBillAmount = showTotalAmount.toPlainString();

        tv_bill_total_amount.setText("￥" + totalBillAmount);

        // 退货单实收
        if (BusinessConfig.getInstance().isAutoFillSettAmount()) {
            // With several accounts the receipt keeps the picker's total and stays locked;
            // otherwise it is refilled with the new total whenever auto-fill is on.
            if (accountList != null && accountList.size() > 1) {
                et_bill_receipt.setEnabled(false);
            } else {
                et_bill_receipt.setText(totalBillAmount);
                et_bill_receipt.setEnabled(true);
            }
        }
    }

    /**
     * The dialog opens on today's date, and the picked date is written into createDate, which
     * displayView creates.
     */
    private void showSetDatetimeDialog() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                createDate.set(Calendar.YEAR, year);
                createDate.set(Calendar.MONTH, monthOfYear);
                createDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Calendar months start at 0, so one is added; zero padding produces the
                // yyyy-MM-dd form that checkData parses back.
                int month = monthOfYear + 1;
                dateTxv.setText(new StringBuilder().append("")
                        .append(year)
                        .append("-")
                        .append(month < 10 ? "0" + month : month)
                        .append("-")
                        .append(dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 10100:
                    // This result is forwarded to the background handler as message 10101, with
                    // the returned text as its payload.
                    String result = data.getStringExtra("RESULT");

                    Message msg = new Message();
                    msg.what = 10101;
                    msg.obj = result;

                    getProcHandler().sendMessage(msg);
                    break;

                case REQUEST_CHOOSE_PRODUCT:// 选择商品

                    mSelectMap = (OrderHashMap<Long, ProductSelected>) data.getExtras()
                            .getSerializable("productMap");

                    // The old list is kept so copySrcOrderInfo can carry source order info onto
                    // the lines rebuilt from the picker's selection.
                    List<InventrySa> oldInvList = invtryList;

                    invtryList = InventrySaHelper.toInventrySaList(mSelectMap, false);

                    InventrySaHelper.copySrcOrderInfo(oldInvList, invtryList);

                    refreshTotal(invtryList);

                    break;

                case REQUEST_CHOOSE_SELECTED_PRODUCT:// 商品已选状态
                    int pos = data.getIntExtra("KEY_POSITION", -1);
                    // Positions outside the current list are ignored, as when the editor returns
                    // -1.
                    if (pos >= 0 && invtryList != null && pos < invtryList.size()) {
                        boolean isDelete = data.getBooleanExtra("KEY_IS_DELETE", false);

                        if (isDelete) {
                            invtryList.remove(pos);
                            refreshTotal(invtryList);
                        } else {
                            InventrySa inventry = (InventrySa) data.getSerializableExtra("KEY_BILL_ENTRY");

                            if (inventry != null) {
                                // The edited line replaces the one at the same position, so the
                                // list order is kept.
                                invtryList.set(pos, inventry);

                                refreshTotal(invtryList);
                            }
                        }
                    }
                    break;

                case REQUEST_CHOOSE_CUSTOMER:// 选择客户
                    selectContack = (Contack) data.getExtras().getSerializable("selectcustomer");
                    if (selectContack != null) {
                        customerAutoTxv.setText(selectContack.getName());
                        customerAutoTxv.clearFocus();
                    }
                    break;

                case REQUEST_CHOOSE_ACCOUNT:

                    // The account list is rebuilt from scratch; an empty or missing choice leaves
                    // it empty and clears the account label.
                    accountList = new ArrayList<SettleEntry>();

                    List<SettleEntry> chooseList = (List<SettleEntry>) data.getSerializableExtra("INTENT_ACCOUNT_DATAS");

                    BigDecimal accountTotalAmount = (BigDecimal) data.getSerializableExtra("INTENT_ACCOUNT_AMOUNT");

                    if (chooseList != null && chooseList.size() > 0) {

                        accountList.addAll(chooseList);
                        // With several accounts the receipt is set to the picker's total and
                        // locked, since the split is managed in the picker.
                        if (chooseList.size() > 1) {// 多账户显示

                            tvAccount.setText(getString(R.string.print_multi_account));

                            et_bill_receipt.setText(BigDecimalUtils.formatQuantity(accountTotalAmount));
                            // 多账户，已实收不可编辑
                            et_bill_receipt.setEnabled(false);

                            isMultiAccount = true;
                        } else {
                            tvAccount.setText(accountList.get(0).getAccount());
                            et_bill_receipt.setEnabled(true);

                            // A single entry that the picker still flags as multi-account also
                            // takes the picker's total but stays editable.
                            if (data.getBooleanExtra("KEY_MULTI_ACCOUNT", false)) {
                                et_bill_receipt.setText(BigDecimalUtils.formatQuantity(accountTotalAmount));

                                isMultiAccount = true;
                            } else {
                                isMultiAccount = false;
                            }
                        }
                    } else {
                        tvAccount.setText("");
                        et_bill_receipt.setEnabled(true);

                        isMultiAccount = false;
                    }


                    break;

                case REQUEST_CHOOSE_EMP:// 销售员
                    // Defaults to -1 when the picker returns no id.
                    long empId = data.getLongExtra("staffId", -1);
                    String empName = data.getStringExtra("staffName");

                    staffId = empId;
                    tvStaff.setText(empName);

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Validates the form and builds a new return bill, or shows a toast and returns null on the
     * first failed check; a hidden form, meaning nothing loaded, also returns null.
     */
    private InvSa checkData() {
        InvSa bill = null;
        if (sale_bill_root_llayout.getVisibility() == View.VISIBLE) {

            // 检查单据日期
            Date billEditDate = null;
            try {
                // Uses the same yyyy-MM-dd pattern that the date field is written in.
                billEditDate = DateUtils.parseDate(dateTxv.getText().toString(), "yyyy-MM-dd");
            } catch (ParseException e) {
                e.printStackTrace();
                showToast("日期异常");
                return null;
            }
            // The bill date may not be earlier than the control date in the business settings.
            if (BusinessConfig.getInstance().getControlDate().after(billEditDate)) {
                showToast("单据日期不能早于启用日期");
                return null;
            }
            // At least one line is required.
            if (invtryList == null || invtryList.isEmpty() || invtryList.size() == 0) {
                showToastOnUiThread(R.string.bill_product_is_empty);
                return null;
            }
            // The customer field must be non-empty and a customer object must be set; both are
            // checked because the field text and selectContack are set separately.
            if (StringUtil.isViewEmpty(customerAutoTxv)) {
                showToast(getString(R.string.tip_notnull, "客户"));
                return null;
            }
            if (selectContack == null) {
                showToast(getString(R.string.tip_notexist, "客户"));
                return null;
            }

            // 优惠率
            if (KeyboardUtils.getTextAsDecimal(et_disrate).compareTo(new BigDecimal(100)) > 0
                    || KeyboardUtils.getTextAsDecimal(et_disrate).signum() < 0) {
                // The discount rate has to lie between 0 and 100 inclusive.
                showToast(R.string.not_discount_range);
                return null;
            }

            // The receipt drives two checks: a non-zero receipt needs an account, and it may not
            // exceed the bill total plus other charges.
            BigDecimal billPayAmount = KeyboardUtils.getTextAsDecimal(et_bill_receipt);// 已收

            // 已实收金额不为零时，必须选择账户
            if (BigDecimal.ZERO.compareTo(billPayAmount) != 0 && (TextUtils.isEmpty(tvAccount.getText().toString())
                    || accountList == null || accountList.isEmpty())) {
                showToast(getString(R.string.tip_select_account));
                return null;
            }

            // Example: a bill total of 185 with 5 in other charges allows a receipt up to 190;
            // 190.01 is rejected.
            BigDecimal checkTotalAmount = mBillTotalAmount.add(KeyboardUtils.getTextAsDecimal(et_other_amount));
            if (billPayAmount.compareTo(checkTotalAmount) > 0) {
                showToast(getString(R.string.tip_exceed_payment));
                return null;
            }

            // A new bill is built rather than reusing mInvSa; the number comes from the hidden
            // bill-number field.
            bill = new InvSa();
            bill.setNumber(billNoTxv.getText().toString());
            bill.setContack(selectContack);
            bill.setCreateDate(createDate.getTime());
            bill.setRemark(remarkEdt.getText().toString());
            // Every bill built here gets trans type 150602, which upLoadBillToCloude later checks
            // when saving locally.
            bill.setTransType(150602L);
            bill.setId(System.currentTimeMillis());
            // The amount is the discounted total without other charges, and the total amount is
            // the product sum only.
            bill.setRpAmount(billPayAmount);// 已实收
            bill.setAmount(mBillTotalAmount);// 金额合计
            bill.setTotalAmount(mProductTotalAmount);// 退货单总额->商品总额
            // Saved unchecked and as local data; a successful upload changes the data type and,
            // when checking is not required, the check flag.
            bill.setIsCheck(0);// 保存未审核状态
            bill.setCheckName("");
            bill.setEmpId(staffId);
            bill.setDataType(0);
            bill.setState(0);
            bill.setFdbId(YSApplication.getServiceId());
            bill.setModifyLocalTime(Calendar.getInstance().getTime());

            // Discount and other charges are parsed from the raw field text, and an empty field
            // counts as zero.
            bill.setDisRate(TextUtils.isEmpty(et_disrate.getText().toString()) ? BigDecimal.ZERO : new BigDecimal(
                    et_disrate.getText().toString()));
            bill.setDisAmount(TextUtils.isEmpty(et_disamount.getText().toString()) ? BigDecimal.ZERO
                    : new BigDecimal(et_disamount.getText().toString()));
            bill.setChargeContack(TextUtils.isEmpty(et_other_amount.getText().toString()) ? BigDecimal.ZERO
                    : new BigDecimal(
                    et_other_amount.getText().toString()));

            bill.setAccounts(accountList);

            if (invtryList == null) {
                invtryList = new ArrayList<InventrySa>();
            }

            // Each line is tied to the new bill's id, and lines with serial numbers enabled must
            // have at least one serial number, or the bill is refused.
            for (InventrySa inventry : invtryList) {
                inventry.setInvSaId(bill.getId());

                // 启用序列号的商品的序列号明细不能为空
                if (inventry.getProduct().getIsSerNum() == 1) {
                    List<SerialNum> serialNumList = inventry.getProduct().getSerNumList();
                    if (serialNumList == null || serialNumList.size() == 0) {
                        showToast(getString(R.string.not_add_serial_num_inv, inventry.getProduct().getName()));
                        return null;
                    }
                }
            }

            bill.setInvs(invtryList);

            // A receipt of zero or less keeps no settlement entries.
            if (BigDecimal.ZERO.compareTo(billPayAmount) >= 0) {

                accountList.clear();

            } else if (accountList != null) {

                // Each entry gets the bill id and bill date; a single account takes the whole
                // receipt as its payment, while several accounts keep the split from the picker.
                for (SettleEntry entry : accountList) {
                    entry.setBillId(bill.getId());

                    entry.setSettDate(createDate.getTime());
                }

                if (accountList.size() == 1) {

                    accountList.get(0).setPayment(bill.getRpAmount());
                }
            }

        }
        return bill;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the activity from the application before the base class tears it down.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }
}
