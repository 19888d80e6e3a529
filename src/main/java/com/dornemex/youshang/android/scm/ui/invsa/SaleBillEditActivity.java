/*
 * Drives the sale bill screen, which creates a new bill (page type "add" or "scan_add") or edits
 * or deletes an existing one ("edit"). onCreate wires the managers and views, binds listeners and
 * then loads data. In edit mode the bill is read on the proc handler and shown on the UI handler.
 * The lines, customer, discount, other charges, receipt, staff and settlement accounts feed shared
 * totals fields that refreshTotal and updateAmountView keep current. saveBill checks the input,
 * builds an InvSa and hands it to upLoadBillToCloude, which stores it locally and closes the
 * screen once the remote sync succeeds.
 */
package com.dornemex.youshang.android.scm.ui.invsa;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.result.FailItem;
import com.dornemex.youshang.android.scm.business.global.request.result.SuccessItem;
import com.dornemex.youshang.android.scm.business.global.request.callback.ResponseHandler;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.invsa.SaleBillSync;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.OrderNoUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.print.ReceiptPrinter;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.ContackType;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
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
import com.dornemex.youshang.android.scm.ui.print.PrintPreviewActivity;
import com.dornemex.youshang.android.scm.ui.setting.StaffActivity;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.scm.ui.widget.ContactAdapter;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.OnLineDeleteListener;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.SwipeItemLayout.OnProductClickListener;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Uses the base class for getHelper, the proc and UI handlers, isProductPriceContainTax, the menu
 * ids, the dialogs and toasts, and billPageOnBackEvent.
 */
public class SaleBillEditActivity extends BaseBillDetailOrEditActivity {

    private static final String TAG = SaleBillEditActivity.class.getSimpleName();

    private LinearLayout dateLayout, customerLayout, chooseProductLayout;
    private BillProductView productListLnlyt;
    private LinearLayout layoutSettAcct, layoutRemark;// 付款账户和备注Layout

    private TextView dateTxv, billNoTxv;
    private AutoCompleteTextView customerAutoTxv; // 客户选择或输入下拉框
    private EditText editRemark; // 备注
    private EditText et_disamount, et_disrate, et_other_amount, et_bill_receipt;
    private TextView tv_bill_total_amount;
    private TextView deleteTxv; // 删除按钮

    // 员工相关
    private LinearLayout llStaff;
    private TextView tvStaff;
    /**
     * The chosen staff id. The saved preference defaults to -1, so every lookup first checks that
     * the id is zero or more.
     */
    private Long staffId;
    private StaffService staffBiz;

    // 账户相关
    private LinearLayout llAccount;
    private TextView tvAccount;
    private SettAcctManager settAcctBiz;
    /**
     * True when the remembered account is the multi-account marker, or when the account picker
     * returns several entries or the multi flag. It is passed back to the picker as
     * KEY_MULTI_ACCOUNT.
     */
    private boolean isMultiAccount;

    // 无权限单价等
    private LinearLayout ll_price_line;
    private TextView tv_totalpay_amount;
    private LinearLayout ll_amount_tax_line;
    private TextView tv_payment_tax_amount;
    private LinearLayout ll_other_expense;
    private View layoutPrice;

    /**
     * Holds the "pagetype" intent extra. loadData, saveBill, the date picker and the receipt
     * auto-fill branch on its values "add", "scan_add" and "edit".
     */
    private String pageType;
    /**
     * Set to today for new bills or to the bill date when editing, and changed in place by the
     * date picker. Its time becomes the bill's create date and each account entry's settlement
     * date.
     */
    private Calendar createDate;
    /**
     * The product selection keyed by Long. InventrySaHelper converts it to and from invtryList
     * when products are chosen or scanned.
     */
    private OrderHashMap<Long, ProductSelected> mSelectMap;
    private Contack selectContack;
    /**
     * The bill's line entries. They drive every total, the product list view and the entries saved
     * with the bill. A null or empty list means no products are chosen.
     */
    private List<InventrySa> invtryList;
    /**
     * Settlement entries for the receipt. Null or empty means no account. With exactly one entry,
     * that entry's payment is set to the receipt amount before it is passed to the picker and when
     * saving.
     */
    private List<SettleEntry> accountList;

    private InvSaManager invSaBiz;
    private ContackBiz contackBiz;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Each code
     * must stay distinct.
     */
    private final int REQUEST_CHOOSE_PRODUCT = 600;
    private final int REQUEST_CHOOSE_CUSTOMER = 601;
    private final int REQUEST_CHOOSE_EMP = 602;
    private final int REQUEST_CHOOSE_ACCOUNT = 603;

    /**
     * 选择单个商品
     */
    private final int REQUEST_CHOOSE_SELECTED_PRODUCT = 605;

    private long oldContackId;

    /**
     * A single message id used on both handlers. The proc handler loads the bill from the intent
     * and the UI handler fills the views with it.
     */
    private final int EVENT_INIT_EITE_BILL = 699;

    /**
     * The bill being edited, read from the intent extras. saveBill clones it, the delete dialog
     * clones it with state 2, and updateBillWithEntries receives it as the previous version.
     */
    private InvSa bill = null;
    /**
     * The displayed bill total including other charges, at scale 2. It is set only by
     * updateAmountView and sent to the account picker as the bill amount.
     */
    private BigDecimal showTotalAmount;

    private View vLineOnList;
    /**
     * Sum of the entry amounts, rebuilt from zero by refreshTotal on every call.
     */
    private BigDecimal mProductTotalAmount = BigDecimal.ZERO;
    /**
     * Sum of the entry taxes. It only grows when the tax-required check is on; otherwise it stays
     * zero after each refreshTotal.
     */
    private BigDecimal mProductTaxAmount = BigDecimal.ZERO;
    /**
     * Goods total plus tax minus the discount, without other charges. saveBill stores it as the
     * bill amount and adds the other charges back for the receipt limit.
     */
    private BigDecimal mBillTotalAmount = BigDecimal.ZERO;// 优惠后的单据总金额
    /**
     * Used only when prices include tax: the running sum of each entry's tax-inclusive amount,
     * which updateAmountView takes instead of mBillTotalAmount.
     */
    private BigDecimal mBillTotalTaxAmount = BigDecimal.ZERO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the calls matters. loadData needs the views from initView and the managers
        // from initBiz. Because the listeners are bound first, setText calls made while loading
        // already fire the other-charges watcher.
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list; onDestroy removes it again.
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_sale_bill_edit);

        initBiz();
        initView();
        bindEvents();
        loadData();
    }

    private void initBiz() {
        // Each manager is built over the base class's database helper, so these must be created
        // before loadData looks up staff and accounts.
        invSaBiz = new InvSaManager(getHelper());
        contackBiz = new ContackBiz(getHelper());
        staffBiz = new StaffService(getHelper());
        settAcctBiz = new SettAcctManager(getHelper());
    }

    @Override
    protected void initView() {
        setActionBarTitle(R.string.sale_bill);
        dateLayout = (LinearLayout) findViewById(R.id.sale_bill_date_lnlyt);
        customerLayout = (LinearLayout) findViewById(R.id.sale_bill_customer_lnlyt);
        chooseProductLayout =
                (LinearLayout) findViewById(R.id.sale_bill_chooseproduct_lnlyt);

        dateTxv = (TextView) findViewById(R.id.sale_bill_date_txv);
        billNoTxv = (TextView) findViewById(R.id.sale_bill_billno_txv);
        productListLnlyt =
                (BillProductView) findViewById(R.id.bill_product_lnlyt);
        customerAutoTxv =
                (AutoCompleteTextView) findViewById(R.id.sale_bill_customer_atotxv);
        editRemark = (EditText) findViewById(R.id.editRemark);
        deleteTxv = (TextView) findViewById(R.id.sale_bill_delete_txv);

        vLineOnList = findViewById(R.id.v_bill_product_line);
        layoutSettAcct = (LinearLayout) findViewById(R.id.layoutSettAcct);
        layoutRemark = (LinearLayout) findViewById(R.id.layoutRemark);
        llStaff = (LinearLayout) findViewById(R.id.sale_bill_emp_lnlyt);
        tvStaff = (TextView) findViewById(R.id.sale_bill_emp_txv);
        llAccount = (LinearLayout) findViewById(R.id.sale_bill_account_lnlyt);
        tvAccount = (TextView) findViewById(R.id.sale_bill_account_txv);

        ll_price_line = (LinearLayout) findViewById(R.id.ll_price_line);
        tv_totalpay_amount =
                (TextView) findViewById(R.id.tv_totalpay_amount);// 商品总金额
        ll_amount_tax_line =
                (LinearLayout) findViewById(R.id.ll_amount_tax_line);
        tv_payment_tax_amount =
                (TextView) findViewById(R.id.tv_payment_tax_amount);// 商品税额
        et_disamount = (EditText) findViewById(R.id.et_disamount);
        et_disrate = (EditText) findViewById(R.id.et_disrate);
        ll_other_expense = (LinearLayout) findViewById(R.id.ll_other_expense);
        et_other_amount = (EditText) findViewById(R.id.et_other_amount);
        layoutPrice = findViewById(R.id.sale_bill_price_layout);

        tv_bill_total_amount =
                (TextView) findViewById(R.id.tv_bill_total_amount);// 单据总金额
        et_bill_receipt = (EditText) findViewById(R.id.et_bill_receipt);// 实收金额

        // The tax line appears only when the tax-required check is on and prices exclude tax. In
        // that same case refreshTotal accumulates mProductTaxAmount for it.
        if (BusinessConfig.getInstance().isTaxRequiredCheck()
                && !isProductPriceContainTax) {
            ll_amount_tax_line.setVisibility(View.VISIBLE);
        } else {
            ll_amount_tax_line.setVisibility(View.GONE);
        }

        // 二代进销存无权限查看单价和金额
        if (ServiceHelper.isTypeTwoService()
                && !UserRightManager.getInstance()
                        .hasRight("AMOUNT", "OUTAMOUNT")) {
            // These three price sections stay hidden here; refreshTotal runs the same right check
            // because it otherwise turns them back on.
            ll_price_line.setVisibility(View.GONE);
            layoutPrice.setVisibility(View.GONE);
            ll_other_expense.setVisibility(View.GONE);
        }

        // Without query rights on "BU" the customer row is hidden. The click handler repeats the
        // check in case the row is reached anyway.
        if (!UserRightManager.getInstance().canQuery("BU")) {
            customerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();

        // 优惠率
        et_disrate.addTextChangedListener(new DecimalTextWatcher(3, 2) {
            @Override
            public void onValueChecked() {
                super.onValueChecked();
                // The focus check stops a loop. updateDisAmountView writes et_disamount, which
                // fires the other watcher, but that field lacks focus so it does not write the
                // rate back. Programmatic setText calls on unfocused fields recompute nothing
                // here.
                if (InputViewUtil.hasInputFocus(et_disrate)) {
                    updateDisAmountView();
                    updateAmountView();
                }
            }
        });

        // 优惠金额
        et_disamount.addTextChangedListener(new DecimalTextWatcher(9, 2) {
            @Override
            public void onValueChecked() {
                super.onValueChecked();
                // A typed discount amount produces the rate. For example, 9.04 on a goods-plus-tax
                // total of 90.4 gives a rate of 10.00. The total is then recomputed.
                if (InputViewUtil.hasInputFocus(et_disamount)) {
                    updateDisRateView();
                    updateAmountView();
                }

            }
        });

        // 其他费用
        et_other_amount.addTextChangedListener(new DecimalTextWatcher(9, 2) {
            @Override
            public void onValueChecked() {
                super.onValueChecked();
                // There is no focus check, so programmatic changes, such as restoring an edited
                // bill's charges, also recompute the total. Other charges never feed the discount
                // fields, so no loop occurs.
                updateAmountView();
            }
        });

        // 实收金额
        et_bill_receipt.addTextChangedListener(new DecimalTextWatcher(9, 2) {
            @Override
            public void onValueChecked() {
                // Only the shared decimal check runs. The receipt is read directly when saving and
                // when opening the account picker.
                super.onValueChecked();
            }
        });

        productListLnlyt.setOnLineDeleteListener(new OnLineDeleteListener<InventrySa>() {
            @Override
            public void onLineDelete(InventrySa sa) {
                // A swiped line is removed by equality and the totals are rebuilt. If the last
                // line goes, refreshTotal takes its empty branch and hides the price sections.
                if (invtryList != null) {
                    if (invtryList.contains(sa)) {
                        invtryList.remove(sa);
                    }
                    refreshTotal(invtryList);
                }
            }
        });

        productListLnlyt.setOnProductClickListener(new OnProductClickListener<InventrySa>() {
            @Override
            public void onProductClick(int pos, InventrySa sa) {
                // Opens the line in edit mode with its list position. The result returns under
                // REQUEST_CHOOSE_SELECTED_PRODUCT, where that position picks the entry to replace
                // or remove.
                ProductSelectedDetailActivity.startActivityForResult(SaleBillEditActivity.this,
                        sa, "SALE", selectContack,
                        "VALUE_MODE_EDIT", pos,
                        REQUEST_CHOOSE_SELECTED_PRODUCT);
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sale_bill_date_lnlyt:
                        showSetDatetimeDialog();
                    break;
                    case R.id.sale_bill_customer_lnlyt:
                        // 跳转到客户选择界面
                        if (!UserRightManager.getInstance().canQuery("BU")) {
                            showToast(getString(
                                    R.string.no_permisssion_query2, "客户"));
                        } else {
                            // The customer chooser opens in select mode. Its result sets
                            // selectContack, and the drop-down list is reloaded whatever result
                            // code comes back.
                            Intent intent =
                                    new Intent(
                                            SaleBillEditActivity.this.getBaseContext(),
                                            SaleCustomerListActivity.class);
                            intent.putExtra("KEY_IS_SELECT_CUSTOMER", true);
                            startActivityForResult(intent,
                                    REQUEST_CHOOSE_CUSTOMER);
                            EventTracker.onEvent(getContext(), "event_customer_select");
                        }
                    break;
                    case R.id.sale_bill_chooseproduct_lnlyt:
                        // 跳转到 商品选择界面
                        if (!UserRightManager.getInstance().canQuery("INVENTORY")) {
                            showToast(getString(
                                    R.string.no_permisssion_query2, "商品"));
                        } else if (StringUtil.isViewEmpty(customerAutoTxv)) {
                            // Products need a customer first. The typed text must also match a
                            // name known to the drop-down adapter, so free text that matches no
                            // customer is refused.
                            showToastOnUiThread(R.string.tip_pick_customer);
                        } else if (!((ContactAdapter) customerAutoTxv.getAdapter()).containsName(customerAutoTxv
                                .getText().toString())) {
                            showToastOnUiThread(getString(R.string.tip_notexist,
                                    "客户"));
                        } else {
                            // The current lines are turned back into a selection map, so the
                            // chooser opens with them already selected. The chosen customer is
                            // sent along with them.
                            Intent intent =
                                    new Intent(
                                            SaleBillEditActivity.this.getBaseContext(),
                                            ProductSelectActivity.class);
                            Bundle bundle = new Bundle();
                            mSelectMap =
                                    InventrySaHelper.toSelectedMap(invtryList);
                            bundle.putSerializable("productMap", mSelectMap);
                            bundle.putSerializable("mContack", selectContack);
                            intent.putExtras(bundle);
                            intent.putExtra("BILL_TYPE", "SALE");
                            startActivityForResult(intent, REQUEST_CHOOSE_PRODUCT);
                            EventTracker.onEvent(getContext(), "event_commondity_select");
                        }
                    break;
                    case R.id.sale_bill_delete_txv:
                        // Delete is reachable only in edit mode, because loadData and refreshTotal
                        // keep this button hidden otherwise.
                        tipDeleteBill();

                    break;
                    case R.id.sale_bill_emp_lnlyt:
                        if (!UserRightManager.getInstance().canQuery("EMPLOYEEMANAGER")) {
                            showToastOnUiThread(getString(
                                    R.string.no_permisssion_query2,
                                    getString(R.string.info_employee)));
                        } else {
                            Intent i =
                                    new Intent(SaleBillEditActivity.this,
                                            StaffActivity.class);
                            i.putExtra("isForSelect", true);
                            startActivityForResult(i, REQUEST_CHOOSE_EMP);
                        }
                    break;
                    case R.id.sale_bill_account_lnlyt:
                        Intent intent =
                                new Intent(SaleBillEditActivity.this,
                                        SelectSettacctActivity.class);
                        // With a single account, the current receipt is written as its payment
                        // before the list goes to the picker. The picker also receives
                        // showTotalAmount as the bill amount and the multi flag when it is set.
                        intent.putExtra("KEY_COME_FROM", "VALUE_SELECT_MULTI");
                        // 单账户时以当前实收金额作为该账户的付款金额
                        BigDecimal rpAmount =
                                KeyboardUtils.getTextAsDecimal(et_bill_receipt);
                        if (accountList != null && accountList.size() == 1) {
                            accountList.get(0).setPayment(rpAmount);
                        }
                        intent.putExtra("KEY_ACCOUNT_DATAS",
                                (Serializable) accountList);// 以前已选账户
                        intent.putExtra("KEY_ACCOUNT_AMOUNT",
                                showTotalAmount);// 单据总金额
                        if (isMultiAccount) {
                            intent.putExtra("KEY_MULTI_ACCOUNT", true);
                        }
                        startActivityForResult(intent, REQUEST_CHOOSE_ACCOUNT);
                    break;
                    default:
                    break;
                }
            }

        };

        dateLayout.setOnClickListener(clickListener);
        chooseProductLayout.setOnClickListener(clickListener);
        customerLayout.setOnClickListener(clickListener);
        deleteTxv.setOnClickListener(clickListener);
        llStaff.setOnClickListener(clickListener);
        llAccount.setOnClickListener(clickListener);
    }

    private void loadData() {
        // The adapter must be set before anything casts getAdapter() to ContactAdapter: the
        // background reload, the product-click check and saveBill's customer check.
        customerAutoTxv.setAdapter(new ContactAdapter(getContext(),
                R.layout.item_dropdown_contack, R.id.item_dropdown_contack_txv,
                new ArrayList<Contack>()));// 首先设置adapter
        customerAutoTxv.clearFocus();

        // Customers load in the background. Until the load finishes the adapter is empty, and the
        // name checks in the product click and saveBill fail.
        reloadCustomerDropList();

        customerAutoTxv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only picking a suggestion or returning from the chooser changes selectContack.
                // Typing alone changes only the text, which the checks compare against adapter
                // names.
                selectContack = (Contack) parent.getItemAtPosition(position);
                customerAutoTxv.setText(selectContack.getName());
            }
        });

        Intent intent = getIntent();
        pageType = intent.getStringExtra("pagetype");
        if ("add".equals(pageType)) {

            // A new bill starts on today's date. Its number is generated in the background and
            // appears in billNoTxv once ready.
            createDate = Calendar.getInstance();
            int year = createDate.get(Calendar.YEAR);
            // Calendar months start at zero, so one is added. For example, March gives MONTH 2,
            // which becomes "03" in the text below. That is the yyyy-MM-dd form saveBill parses
            // back.
            int month = createDate.get(Calendar.MONTH) + 1;
            int day = createDate.get(Calendar.DAY_OF_MONTH);
            refreshBillNumber(year, month, day);

            dateTxv.setText(year + "-" + (month < 10 ? "0" + month : month)
                    + "-" + (day < 10 ? "0" + day : day));

            selectContack = null;
            mSelectMap = new OrderHashMap<Long, ProductSelected>();
            // A null list takes refreshTotal's empty branch, which hides the price, account and
            // remark sections and sets the totals to "0".
            refreshTotal(null);
            deleteTxv.setVisibility(View.GONE);
            customerAutoTxv.setText("");
            tv_bill_total_amount.setText("0");
            editRemark.setText("");

            SharedPreferences sharedPreferences = PreferencesUtil.getServiceSharedPreferences();
            // Restores the staff member used on the last saved bill; -1 means none was stored. A
            // stored id whose staff no longer exists leaves the label unchanged.
            staffId =
                    sharedPreferences.getLong("last_emp_id", -1);
            if (staffId != null && staffId.compareTo(0L) >= 0) {
                Staff s = staffBiz.getStaffById(staffId);
                if (s != null) {
                    tvStaff.setText(s.getName());
                }
            } else {
                tvStaff.setText("");
            }

            Long accountId =
                    sharedPreferences
                            .getLong("last_account_id", -1);
            // The stored account is either the empty marker, the multi marker or a real account
            // id. The multi marker only sets the label and flag and leaves accountList null.
            if (accountId != null
                    && accountId != SettleEntry.ACCT_EMPTY_ID) {
                if (accountId == SettleEntry.ACCT_MULTI_ID) {
                    isMultiAccount = true;
                    tvAccount.setText(getString(R.string.print_multi_account));
                } else {
                    // A single remembered account is rebuilt as a one-entry accountList holding
                    // its id, name and number, ready for saveBill.
                    SettAcct settAcct = settAcctBiz.findById(accountId);
                    if (settAcct != null) {
                        tvAccount.setText(settAcct.getName());
                        accountList = new ArrayList<SettleEntry>();
                        SettleEntry se = new SettleEntry();
                        se.setAccId(settAcct.getId());
                        se.setAccount(settAcct.getName());
                        se.setSettlement(settAcct.getNumber());
                        accountList.add(se);
                    }
                }
            } else {
                tvAccount.setText("");
            }
            // 扫一扫下单添加销售订单
        } else if ("scan_add".equals(pageType)) {

            // The scan flow passes the customer and a ready product map, so this bill starts with
            // lines and totals already filled. The rest matches the "add" setup.
            intent = getIntent();

            createDate = Calendar.getInstance();
            int year = createDate.get(Calendar.YEAR);
            int month = createDate.get(Calendar.MONTH) + 1;
            int day = createDate.get(Calendar.DAY_OF_MONTH);
            refreshBillNumber(year, month, day);

            dateTxv.setText(year + "-" + (month < 10 ? "0" + month : month)
                    + "-" + (day < 10 ? "0" + day : day));

            // getExtras() is used without a null check, so the scan flow must always supply the
            // extras bundle.
            selectContack =
                    (Contack) intent.getExtras().getSerializable("contack");
            if (selectContack != null) {
                customerAutoTxv.setText(selectContack.getName());
                customerAutoTxv.clearFocus();
            }
            mSelectMap =
                    (OrderHashMap<Long, ProductSelected>) intent.getExtras()
                            .getSerializable("productMap");
            // The scanned selection becomes the entry list at once, and refreshTotal then shows
            // the pricing sections and totals.
            invtryList = InventrySaHelper.toInventrySaList(mSelectMap, false);
            refreshTotal(invtryList);
            deleteTxv.setVisibility(View.GONE);

            editRemark.setText("");

            SharedPreferences sharedPreferences = PreferencesUtil.getServiceSharedPreferences();
            staffId =
                    sharedPreferences.getLong("last_emp_id", -1);
            if (staffId != null && staffId.compareTo(0L) >= 0) {
                Staff s = staffBiz.getStaffById(staffId);
                if (s != null) {
                    tvStaff.setText(s.getName());
                }
            } else {
                tvStaff.setText("");
            }

            Long accountId =
                    sharedPreferences
                            .getLong("last_account_id", -1);
            if (accountId != null
                    && accountId != SettleEntry.ACCT_EMPTY_ID) {
                if (accountId == SettleEntry.ACCT_MULTI_ID) {
                    isMultiAccount = true;
                    tvAccount.setText(getString(R.string.print_multi_account));
                } else {
                    SettAcct settAcct = settAcctBiz.findById(accountId);
                    if (settAcct != null) {
                        tvAccount.setText(settAcct.getName());
                        accountList = new ArrayList<SettleEntry>();
                        SettleEntry se = new SettleEntry();
                        se.setAccId(settAcct.getId());
                        se.setAccount(settAcct.getName());
                        se.setSettlement(settAcct.getNumber());
                        accountList.add(se);
                    }
                }
            } else {
                tvAccount.setText("");
            }

        } else if ("edit".equals(pageType)) {
            // Editing runs in two hops. procHandlerCallback reads the bill and fills its serial
            // numbers, then sends the same message to the UI handler, which calls
            // setDefaulEditBillData.
            getProcHandler().sendEmptyMessage(EVENT_INIT_EITE_BILL);
        }

    }

    /**
     * 设置编辑单据时的默认数据
     */
    private void setDefaulEditBillData(InvSa bill) {
        // The edited bill must carry a customer, because its id is read straight away.
        selectContack = bill.getContack();
        oldContackId = selectContack.getId();

        invtryList = bill.getInvs();
        createDate = Calendar.getInstance();
        // createDate takes the bill's stored date, so saving without touching the picker keeps
        // that date.
        createDate.setTime(bill.getCreateDate());

        billNoTxv.setText(bill.getNumber());
        dateTxv.setText(new SimpleDateFormat("yyyy-MM-dd").format(bill.getCreateDate()));
        customerAutoTxv.setText(bill.getContack().getName());
        customerAutoTxv.clearFocus();
        editRemark.setText(bill.getRemark());

        // refreshTotal recomputes the discount from whatever the rate field holds. The saved
        // receipt, charges, discount and rate are therefore written after it, and updateAmountView
        // then rebuilds the totals from those restored values.
        refreshTotal(invtryList);

        tv_bill_total_amount.setText(DecimalUtils.formatDecimal(bill.getAmount() == null ? BigDecimal.ZERO
                : bill.getAmount()));
        et_bill_receipt.setText(DecimalUtils.formatDecimal(bill.getRpAmount() == null ? BigDecimal.ZERO
                : bill.getRpAmount()));

        // Setting the other charges also fires its watcher, which runs updateAmountView once
        // before the discount fields are restored.
        et_other_amount.setText(DecimalUtils.formatDecimal(bill.getChargeContack() == null ? BigDecimal.ZERO
                : bill.getChargeContack()));
        et_disamount.setText(DecimalUtils.formatDecimal(bill.getDisAmount() == null ? BigDecimal.ZERO
                : bill.getDisAmount()));
        et_disrate.setText(DecimalUtils.formatDecimal(bill.getDisRate() == null ? BigDecimal.ZERO
                : bill.getDisRate()));

        updateAmountView();

        if (UserRightManager.getInstance().canDelete("SA")) {
            deleteTxv.setVisibility(View.VISIBLE);
        } else {
            deleteTxv.setVisibility(View.GONE);
        }

        // The handling staff comes from the bill itself rather than from preferences. A negative
        // or missing id clears the label.
        staffId = bill.getEmpId();
        if (staffId != null && staffId.compareTo(0L) >= 0) {
            Staff s = staffBiz.getStaffById(staffId);
            if (s != null) {
                tvStaff.setText(s.getName());
            }
        } else {
            tvStaff.setText("");
        }

        // With several accounts the label shows the multi text and the receipt is locked, because
        // each account holds its own payment. A single account shows its stored name.
        accountList = bill.getAccounts();
        if (accountList == null || accountList.size() == 0) {
            tvAccount.setText("");
        } else if (accountList.size() > 1) {
            tvAccount.setText(getString(R.string.print_multi_account));
            et_bill_receipt.setEnabled(false);// 多账户时实收金额不可编辑
        } else {
            SettAcct s = settAcctBiz.findById(accountList.get(0).getAccId());
            if (s != null) {
                tvAccount.setText(s.getName());
            }
        }

    }

    /**
     * 菜单项
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem =
                menu.add(MENU_GROUP_ID, MENU_ITEM_SAVE, 0, R.string.save).setIcon(
                        R.drawable.selector_actionbar_save_btn);
        // SHOW_AS_ACTION_ALWAYS keeps save visible on the action bar.
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 菜单项点击回调函数
     */
    @Override
    public synchronized boolean onOptionsItemSelected(MenuItem item) {
        // A closing activity skips the save so the bill cannot be uploaded twice while finishing.
        if (isFinishing()) {
            return super.onOptionsItemSelected(item);
        }
        // MENU_ITEM_SAVE is the item id given in onCreateOptionsMenu.
        if (item.getItemId() == MENU_ITEM_SAVE) {
            EventTracker.trackAction(getContext(), "Bill_Sale", "Click", "Save");
            // The required right depends on the page type: "SA" add rights for new bills and
            // update rights for edits. Any other page type reaches saveBill unchecked. saveBill's
            // result is ignored here.
            if ("add".equals(pageType)
                    || "scan_add".equals(pageType)) {
                if (!UserRightManager.getInstance().canAdd("SA")) {
                    showToast(R.string.no_permission_add);
                    return super.onOptionsItemSelected(item);
                }
            } else if ("edit".equals(pageType)) {
                if (!UserRightManager.getInstance().canUpdate("SA")) {
                    showToast(R.string.no_permission_update);
                    return super.onOptionsItemSelected(item);
                }
            }
            saveBill();
        }
        return super.onOptionsItemSelected(item);
    }

    // UI handler 回调函数
    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case 3601:
                // Rebuilds the entries from the current mSelectMap and refreshes all totals and
                // the list view.
                invtryList =
                        InventrySaHelper.toInventrySaList(mSelectMap, false);
                refreshTotal(invtryList);
            break;
            case EVENT_INIT_EITE_BILL:
                // bill is set by the proc handler. If the intent carried no bill, the edit form
                // stays empty.
                if (bill != null) { // 判断单据是否为空
                    setDefaulEditBillData(bill);// 显示编辑的内容
                }
            break;
        }
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_INIT_EITE_BILL:
                Intent intent = getIntent();
                // 在编辑单据的时候获得单据
                bill = (InvSa) intent.getExtras().get("bill");
                if (bill != null) { // 判断单据是否为空
                    // 填充商品序列号信息
                    ((InventrySaManager) BizFactory.getDao(BizFactory.BizType.INVENTRYSA)).fillSerNumLists(bill.getInvs());
                    getUiHandler().sendEmptyMessage(EVENT_INIT_EITE_BILL);// 消息传递到主线程
                }
            break;
        }
        return super.procHandlerCallback(msg);
    }

    /**
     * 保存销售单
     */
    private boolean saveBill() {
        Date billDate = null;
        try {
            // The date text is parsed back in the same yyyy-MM-dd form that loadData and the
            // picker write. A parse failure stops the save with a toast.
            billDate = DateUtils.parseDate(dateTxv.getText().toString(), "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
            showToast("日期异常");
            return false;
        }
        // A bill dated before the configured control date is refused. A date equal to it passes,
        // because after() is strict.
        if (BusinessConfig.getInstance().getControlDate().after(billDate)) {
            showToast("单据日期不能早于启用日期");
            return false;
        } else if (invtryList == null || invtryList.isEmpty()
                || invtryList.size() == 0) {
            showToastOnUiThread(R.string.bill_product_is_empty);
            return false;
        } else {
            if (StringUtil.isViewEmpty(customerAutoTxv)) {
                showToast(getString(R.string.tip_notnull, "客户"));
                return false;
            } else if (!((ContactAdapter) customerAutoTxv.getAdapter()).containsName(customerAutoTxv
                    .getText().toString())) {
                showToast(getString(R.string.tip_notexist, "客户"));
                return false;
            } else if (KeyboardUtils.getTextAsDecimal(et_disrate).compareTo(new BigDecimal(100)) > 0
                    || KeyboardUtils.getTextAsDecimal(et_disrate).signum() < 0) { // 优惠率
                showToast(R.string.not_discount_range);
                return false;
            } else {
                BigDecimal rpAmount =
                        KeyboardUtils.getTextAsDecimal(et_bill_receipt);
                // A nonzero receipt needs an account label and at least one chosen account, so
                // the multi-account label restored in loadData is not enough while accountList is
                // null.
                if (BigDecimal.ZERO.compareTo(rpAmount) != 0
                        && (TextUtils.isEmpty(tvAccount.getText().toString())
                                || accountList == null || accountList.isEmpty())) {
                    showToast(getString(R.string.tip_select_account));
                    return false;
                }
                // Because mBillTotalAmount excludes other charges, they are added back before
                // rounding to cents. For example, goods 100, discount 10 and other charges 5 give
                // a limit of 95, so a receipt of 95.01 is refused.
                if (rpAmount.compareTo(DecimalUtils.roundToCents(mBillTotalAmount.add(KeyboardUtils.getTextAsDecimal(et_other_amount)))) > 0) {
                    // 实收金额不能大于单据总金额+其他费用
                    showToast(getString(R.string.tip_exceed_payment));
                    return false;
                }

                InvSa sale = null;
                // pageType is re-read from the intent. It shadows the field but holds the same
                // extra.
                String pageType = getIntent().getStringExtra("pagetype");

                if ("add".equals(pageType)) { // 如果是添加页面
                    // A new bill takes the current time in milliseconds as its id. Data type 0,
                    // state 0 and unchecked mark it as local. The server reply later replaces the
                    // id in handleResult.
                    sale = new InvSa();
                    sale.setNumber(billNoTxv.getText().toString());
                    sale.setContack(selectContack);
                    sale.setCreateDate(createDate.getTime());
                    sale.setRemark(editRemark.getText().toString());
                    sale.setTransType(150601L);
                    sale.setId(System.currentTimeMillis());
                    sale.setIsCheck(0);
                    sale.setCheckName("");
                    sale.setUserName(YSApplication.getUserName()); // 用户名
                    sale.setEmpId(staffId);// 经办人
                    sale.setDataType(0);// 本地单据
                    sale.setState(0);
                    sale.setFdbId(YSApplication.getServiceId());// fdbid
                    sale.setModifyLocalTime(Calendar.getInstance().getTime());

                } else if ("scan_add".equals(pageType)) { // 如果是扫一扫下单添加销售订单
                    // The scan path builds the bill with exactly the same fields as the "add"
                    // branch above.
                    sale = new InvSa();
                    sale.setNumber(billNoTxv.getText().toString());
                    sale.setContack(selectContack);
                    sale.setCreateDate(createDate.getTime());
                    sale.setRemark(editRemark.getText().toString());
                    sale.setTransType(150601L);
                    sale.setId(System.currentTimeMillis());
                    sale.setIsCheck(0);
                    sale.setCheckName("");
                    sale.setUserName(YSApplication.getUserName()); // 用户名
                    sale.setEmpId(staffId);// 经办人
                    sale.setDataType(0);// 本地单据
                    sale.setState(0);
                    sale.setFdbId(YSApplication.getServiceId());// fdbid
                    sale.setModifyLocalTime(Calendar.getInstance().getTime());

                } else if ("edit".equals(pageType)) { // 如果是编辑页面
                    // Cloning keeps the stored fields, such as the server ids, while the editable
                    // fields are overwritten. The modify time is reloaded from the stored record,
                    // and if that lookup throws, the clone's own modify time is kept.
                    sale = (InvSa) bill.clone(); // 克隆
                    sale.setNumber(billNoTxv.getText().toString()); // 单据号
                    sale.setContack(selectContack); // 联系人
                    sale.setRemark(editRemark.getText().toString()); // 备注
                    sale.setTransType(150601L);// 设置单据类型
                    sale.setCreateDate(createDate.getTime());// 设置修改过的日期
                    sale.setEmpId(staffId);// 员工ID
                    sale.setDataType(bill.getDataType());// 设置单据是否上传过
                    sale.setState(1);
                    sale.setFdbId(YSApplication.getServiceId());// fdbid
                    sale.setModifyLocalTime(Calendar.getInstance().getTime());
                    sale.setIsCheck(0);
                    sale.setCheckName("");
                    try {
                        sale.setModifyTime(invSaBiz.findBill("id", sale.getId())
                                .getModifyTime());
                    } catch (YSException e) {
                        e.printStackTrace();
                    }

                }

                // The bill carries three different amounts: the receipt, the amount after discount
                // without other charges, and the goods total before tax and discount.
                sale.setRpAmount(rpAmount);
                sale.setAmount(mBillTotalAmount);
                sale.setTotalAmount(mProductTotalAmount); // 单据金额

                // A receipt of zero or less drops the accounts. Otherwise each entry is tied to
                // the bill id and the bill date, and a lone entry takes the whole receipt as its
                // payment.
                if (BigDecimal.ZERO.compareTo(rpAmount) >= 0) { // 实收金额
                    accountList = null;
                } else if (accountList != null) {
                    for (SettleEntry se : accountList) {
                        se.setBillId(sale.getId());
                        se.setSettDate(createDate.getTime());
                    }
                    if (accountList.size() == 1) {
                        accountList.get(0).setPayment(sale.getRpAmount());
                    }
                }
                sale.setAccounts(accountList); // 账户

                // The discount and charge fields are parsed directly, and an empty field is stored
                // as zero.
                sale.setDisRate(TextUtils.isEmpty(this.et_disrate.getText().toString()) ? BigDecimal.ZERO
                        : new BigDecimal(this.et_disrate.getText().toString()));
                sale.setDisAmount(TextUtils.isEmpty(this.et_disamount.getText().toString()) ? BigDecimal.ZERO
                        : new BigDecimal(this.et_disamount.getText().toString()));
                sale.setChargeContack(TextUtils.isEmpty(this.et_other_amount.getText().toString()) ? BigDecimal.ZERO
                        : new BigDecimal(this.et_other_amount.getText()
                                .toString()));// 设置其他费用
                if (invtryList == null) {
                    invtryList = new ArrayList<InventrySa>();
                }

                // Every line is linked to the bill id. A serial-managed product with no serial
                // numbers stops the save before anything is uploaded.
                for (InventrySa inventry : invtryList) {

                    inventry.setInvSaId(sale.getId());
                    if (inventry.getProduct().getIsSerNum() == 1) {
                        List<SerialNum> serialNumList =
                                inventry.getProduct().getSerNumList();
                        if (serialNumList == null
                                || serialNumList.size() == 0) {
                            showToast(getString(
                                    R.string.not_add_serial_num_inv, inventry
                                            .getProduct().getName()));
                            return false;
                        }
                    }

                }

                sale.setInvs(invtryList);

                // The action code passed here picks both the local save branch in handleResult and
                // the finishing branch in onSuccess: 2 for new bills, 0 for edits.
                if ("add".equals(pageType)
                        || "scan_add".equals(pageType)) {
                    upLoadBillToCloude(sale, 2);
                    EventTracker.onEvent(getContext(), "event_sale_bill_create");
                } else if ("edit".equals(pageType)) {
                    upLoadBillToCloude(sale, 0);
                    EventTracker.onEvent(getContext(), "event_sale_bill_update");
                }

                // The staff and account choices are stored right after the upload starts, without
                // waiting for its result, so the next new bill reuses them.
                if (staffId != null) {
                    SharedPreferences.Editor e = PreferencesUtil.getServiceSharedPreferences().edit();
                    e.putLong("last_emp_id", staffId);
                    e.commit();
                }

                // Exactly one value is stored: the empty marker for no accounts, the multi marker
                // for several, or else the single account's id. loadData decodes the same three
                // cases.
                SharedPreferences.Editor e = PreferencesUtil.getServiceSharedPreferences().edit();
                e.putLong("last_account_id",
                        (accountList == null || accountList.size() == 0) ? SettleEntry.ACCT_EMPTY_ID
                                : (accountList.size() > 1 ? SettleEntry.ACCT_MULTI_ID
                                        : accountList.get(0).getAccId()));
                e.commit();
            }
        }
        // true means the checks passed and the bill was handed to the upload step; it does not
        // report the server's result.
        return true;
    }

    /**
     * 重新加载联系人List
     */
    private void reloadCustomerDropList() {
        // An empty keyword with the customer type loads all customers off the main thread. The
        // list is then posted to the UI handler, because the adapter must be changed on the UI
        // thread.
        TaskExecutor.runInBackground(new Runnable() {

            @Override
            public void run() {
                // 在后台线程执行耗时查找操作
                final List<Contack> contacts =
                        contackBiz
                                .searchByKeyword("", ContackType.CUSTOMER.value);
                getUiHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        ((ContactAdapter) customerAutoTxv.getAdapter())
                                .setContacts(contacts);
                    }
                });
            }

        });
    }

    // 提示删除单据
    private void tipDeleteBill() {
        // 先查看是否有删除单据的权限
        if (!UserRightManager.getInstance().canDelete("SA")) {
            // The right is rechecked when deleting, although the button is shown only to users who
            // hold it.
            showToast(getString(R.string.no_permisssion_delete2, "销货单"));
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.zhihui_tip);
            String message = getString(R.string.sale_bill_delete_tip, "销售单");
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each line is stamped with the bill id. A clone in state 2 is sent
                            // with action 5, which reverses the bill locally once the server
                            // accepts it.
                            for (InventrySa pa : invtryList) {
                                pa.setInvSaId(bill.getId());
                            }

                            InvSa deleted_bill = (InvSa) bill.clone();
                            deleted_bill.setState(2);
                            upLoadBillToCloude(deleted_bill, 5);
                            dialog.dismiss();
                        }
                    });
            builder.setNeutralButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();
        }
    }

    /**
     * 显示设置时间的选择对话框
     */
    private void showSetDatetimeDialog() {
        // The picker always opens on today's date rather than on createDate.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog =
                new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker dp, int year,
                                    int month, int day) {
                                // createDate takes the picker's zero-based month unchanged, as
                                // Calendar expects.
                                createDate.set(Calendar.YEAR, year);
                                createDate.set(Calendar.MONTH, month);
                                createDate.set(Calendar.DAY_OF_MONTH, day);

                                // Converts the month to one-based for display and numbering. For
                                // example, picker month 0 becomes 1 and picker month 11 becomes
                                // 12.
                                month =
                                        (month + 1) > 12 ? (month - 11)
                                                : (month + 1);
                                dateTxv.setText(""
                                        + year
                                        + "-"
                                        + (month < 10 ? "0" + month
                                                : month)
                                        + "-"
                                        + ((day < 10) ? "0" + day
                                                : day));

                                // Only new bills get a fresh number, and only when the current
                                // number does not already belong to the chosen day. An edited bill
                                // keeps its number.
                                if (("add".equals(pageType) || "scan_add"
                                        .equals(pageType))
                                        && !isTheDayBillNumber(
                                                billNoTxv.getText()
                                                        .toString(),
                                                year, month, day)) {
                                    refreshBillNumber(year, month, day);
                                }
                            }
                        }, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * 判断单据号是否为当天的
     * 
     * @param billNumber
     *            当前单据号
     * @param year
     *            选择的年份
     * @param month
     *            选择的月份
     * @param day
     *            选择的日
     * @return
     */
    private boolean isTheDayBillNumber(String billNumber, int year, int month,
            int day) {
        // The month and day are zero-padded. For example, month 3 and day 7 require the prefix
        // "XS", then the year, then "0307", and the number must also end with "-L".
        return billNumber.startsWith("XS"
                + year
                + (month < 10 ? "0" + month : month)
                + (day < 10 ? "0" + day : day))
                && billNumber.endsWith("-L");
    }

    /**
     * 刷新销售单单据号
     * 
     * @param year
     * @param month
     * @param day
     */
    private void refreshBillNumber(final int year, final int month,
            final int day) {
        // Expects a one-based month. The number is built off the main thread by the manager and
        // passed through OrderNoUtils.incrementOrderNo before being shown on the UI thread.
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                final String billNo = OrderNoUtils.incrementOrderNo(invSaBiz.generateBillNo(year, month, day));
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        billNoTxv.setText(billNo);
                    }

                });
            }
        });
    }

    /**
     * 上传销货单到云端
     */
    private void upLoadBillToCloude(final InvSa invSa,
            final int action) {

        if (invSa != null) {
            // A bill without an id gets the current time in milliseconds, so the sync request
            // always carries one.
            invSa.setId(invSa.getId() == null ? System.currentTimeMillis() : invSa.getId());
            SaleBillSync saleBillSync = (SaleBillSync) BizFactory.getRemote(BizFactory.BizType.INVSA);
            // With no remote sync object the method returns quietly: no dialog, no toast and no
            // change of screen.
            if (saleBillSync == null) {
                return;
            }

            saleBillSync.commitSaleBill(invSa, new ResponseHandler() {

                @Override
                public void onStart() {
                    // A dialog that cannot be cancelled blocks input until onFinish closes it.
                    showNotCancelableDialog(getString(R.string.uploading_now));
                }

                @Override
                public void onFinish() {
                    closeSingleDialog();
                }

                @Override
                public boolean handleResult(Date date, SuccessItem success, FailItem failure) {
                    // Success requires a success item and no failure. The server's temporary id,
                    // online id, bill number, modify time, user name and create time replace the
                    // local values, and data type 1 is set.
                    if (success != null && failure == null) {
                        invSa.setId(success.getTempId());
                        invSa.setBillid(success.getOnlineId());// 网络id
                        invSa.setNumber(success.getBillNo());
                        invSa.setDataType(1);

                        invSa.setModifyTime(date);
                        invSa.setRealName(success.getUserName());
                        invSa.setDate(success.getCreateTime());

                        // The local state becomes 5 when the server reports state 2 and 0
                        // otherwise. When bills need no check, the bill is marked checked at once.
                        invSa.setState(success.getState() == 2 ? 5 : 0);
                        if (!BusinessConfig.getInstance().isBillRequiredCheck()) {
                            invSa.setIsCheck(1); // 已审核
                        }

                        switch (action) {
                            case 0: // 更新
                                // An edit is stored over the previous version held in bill. A new
                                // bill is saved with its entries. A delete is set to state 5 and
                                // reversed with its entries.
                                invSaBiz.updateBillWithEntries(invSa, invSa.getInvs(), bill, false);
                                break;
                            case 2: // 添加
                                invSaBiz.saveBillWithEntries(invSa, invSa.getInvs(), false);
                                break;
                            case 5:// 删除
                                invSa.setState(5);
                                invSaBiz.reverseBill(invSa, invSa.getInvs());
                                break;
                            default:
                                break;
                        }
                        return true;
                    } else {
                        // On failure the reason is shown and kept on the bill. A missing failure
                        // item gives an empty toast and a null reason.
                        showToastOnUiThread(StringUtil
                                .nullToEmpty(failure == null ? null : failure.getReason()));
                        invSa.setFailReason(failure == null ? null : failure.getReason());
                        return false;
                    }
                }

                @Override
                public void onSuccess(RemoteResponse result) {
                    switch (action) {
                        // An edit returns the updated bill to the caller under "bill" and closes
                        // the screen.
                        case 0: { // 编辑
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bill", invSa);
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            break;
                        }
                        case 2: // 添加
                            if (ReceiptPrinter.loadPrintSetting().notPrintRightNow) {
                                // This result is replaced by the later setResult carrying
                                // "hasFinish". A new bill therefore always closes with that flag,
                                // whether or not a preview opened.
                                setResult(Activity.RESULT_OK);
                            } else if (UserRightManager.getInstance().canPrint("SA")) {
                                if (invSa != null) {
                                    Intent printIntent =
                                            new Intent(SaleBillEditActivity.this.getBaseContext(), PrintPreviewActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("KEY_BILL", invSa);
                                    printIntent.putExtras(bundle);
                                    startActivity(printIntent);
                                } else {
                                    showToastOnUiThread(getString(R.string.print_preview_fail));
                                }
                            } else {
                                showToastOnUiThread(getString(R.string.print_preview_fail_no_right));
                            }
                            // 告知调用方本页已结束
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("hasFinish", true);
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                        break;
                        // 删除
                        case 5:
                            // The caller learns of the deletion through the "delete" extra.
                            Intent deleteRet = new Intent();
                            deleteRet.putExtra("delete", true);
                            setResult(RESULT_OK, deleteRet);
                            finish();
                        break;
                        default:
                        break;
                    }
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    // A transport failure shows a toast and leaves the screen open, so the user
                    // can save again.
                    showToast(R.string.bill_post_error);
                }

            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The customer list is reloaded whatever the result code, so the drop-down reflects any
        // change made in the chooser.
        if (requestCode == REQUEST_CHOOSE_CUSTOMER) {
            reloadCustomerDropList();
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CHOOSE_PRODUCT) { // 商品界面返回
                mSelectMap =
                        (OrderHashMap<Long, ProductSelected>) data.getExtras()
                                .getSerializable("productMap");
                // The old list is kept because invtryList is replaced. copySrcOrderInfo then moves
                // each entry's source order information onto the new entries.
                final List<InventrySa> oldList = invtryList;
                invtryList =
                        InventrySaHelper.toInventrySaList(mSelectMap, false);
                InventrySaHelper.copySrcOrderInfo(oldList, invtryList);// 转换源订单数据
                refreshTotal(invtryList);
            } else if (requestCode == REQUEST_CHOOSE_CUSTOMER) { // 客户界面返回
                selectContack =
                        (Contack) data.getExtras().getSerializable("selectcustomer");
                if (selectContack != null) {
                    customerAutoTxv.setText(selectContack.getName());
                    customerAutoTxv.clearFocus();
                }
            } else if (requestCode == REQUEST_CHOOSE_EMP) { // 员工界面返回
                // A missing "staffId" extra gives -1, which later lookups skip. The label shows
                // whatever name came back.
                staffId = data.getLongExtra("staffId", -1);
                tvStaff.setText(data.getStringExtra("staffName"));
            } else if (requestCode == REQUEST_CHOOSE_ACCOUNT) { // 账户界面返回
                accountList = new ArrayList<SettleEntry>();
                List<SettleEntry> list =
                        (List<SettleEntry>) data
                                .getSerializableExtra("INTENT_ACCOUNT_DATAS");
                BigDecimal rpAmount =
                        (BigDecimal) data
                                .getSerializableExtra("INTENT_ACCOUNT_AMOUNT");
                // With several accounts the returned total becomes the receipt and is locked. A
                // single account with the multi flag takes the returned total but stays editable.
                // An empty result clears the label and leaves an empty, not null, accountList.
                if (list != null && list.size() > 0) {
                    accountList.addAll(list);

                    if (list.size() > 1) {
                        tvAccount.setText(getString(R.string.print_multi_account));
                        et_bill_receipt.setText(BigDecimalUtils.formatQuantity(rpAmount));
                        et_bill_receipt.setEnabled(false);
                        isMultiAccount = true;
                    } else {
                        if (data.getBooleanExtra("KEY_MULTI_ACCOUNT", false)) {
                            et_bill_receipt.setText(BigDecimalUtils.formatQuantity(rpAmount));
                            isMultiAccount = true;
                        } else {
                            isMultiAccount = false;
                        }
                        tvAccount.setText(accountList.get(0).getAccount());
                        et_bill_receipt.setEnabled(true);
                    }
                } else {
                    tvAccount.setText("");
                    et_bill_receipt.setEnabled(true);
                    isMultiAccount = false;
                }
            } else if (requestCode == REQUEST_CHOOSE_SELECTED_PRODUCT) {
                int pos = data.getIntExtra("KEY_POSITION", -1);

                // The position must fall inside the current list, because the list may have
                // changed while the detail screen was open.
                if (pos >= 0 && invtryList != null && pos < invtryList.size()) {
                    boolean isDelete = data.getBooleanExtra("KEY_IS_DELETE", false);
                    if (isDelete) {
                        invtryList.remove(pos);
                        refreshTotal(invtryList);
                    } else {
                        InventrySa curEntry = (InventrySa) data.getSerializableExtra("KEY_BILL_ENTRY");
                        if (curEntry != null) {
                            Inventory curProduct = curEntry.getProduct();

                            /**
                             * 如果是序列号管理商品，需要设置数量 为序列号的个数
                             */
                            if (curProduct != null && curProduct.getIsSerNum() == 1) {
                                // A serial-managed line's quantity becomes its serial count. For
                                // example, three serial numbers give a quantity of 3, and a null
                                // list gives 0.
                                BigDecimal qty = curProduct.getSerNumList() != null ? new BigDecimal(curProduct.getSerNumList().size()) : BigDecimal.ZERO;
                                curEntry.setQty(qty);
                            }
                            invtryList.set(pos, curEntry);
                            refreshTotal(invtryList);
                        }
                    }
                }
            }
        }
    }

    private void refreshTotal(List<InventrySa> listStorageProduct) {
        // 有选择商品
        if (listStorageProduct != null && !listStorageProduct.isEmpty()
                && listStorageProduct.size() > 0) {
            // In edit mode the delete button comes back once lines exist and the user may delete.
            // The empty branch hides it.
            if ("edit".equals(pageType)
                    && UserRightManager.getInstance().canDelete("SA")
                    && deleteTxv.getVisibility() == View.GONE) {
                deleteTxv.setVisibility(View.VISIBLE);
            }

            // 二代进销存无权限查看单价和金额
            if (ServiceHelper.isTypeTwoService()
                    && !UserRightManager.getInstance().hasRight(
                            "AMOUNT", "OUTAMOUNT")) {
                ll_price_line.setVisibility(View.GONE);
                layoutPrice.setVisibility(View.GONE);
                ll_other_expense.setVisibility(View.GONE);
            } else {
                ll_price_line.setVisibility(View.VISIBLE);
                layoutPrice.setVisibility(View.VISIBLE);
                ll_other_expense.setVisibility(View.VISIBLE);
            }

            layoutSettAcct.setVisibility(View.VISIBLE);
            layoutRemark.setVisibility(View.VISIBLE);
            vLineOnList.setVisibility(View.VISIBLE);
            chooseProductLayout
                    .setBackgroundResource(R.drawable.item_content_bg_top_selector);

            // The totals restart from zero so that removed lines stop counting.
            // mBillTotalTaxAmount is only overwritten inside the loop.
            mProductTotalAmount = BigDecimal.ZERO;
            mProductTaxAmount = BigDecimal.ZERO;
            BigDecimal billTotalAmount = BigDecimal.ZERO;
            for (InventrySa entry : listStorageProduct) {
                mProductTotalAmount =
                        DecimalUtils.add2(mProductTotalAmount, entry.getAmount());

                // When prices include tax, calculateTaxAmount updates each entry in place.
                // billTotalAmount then sums the tax-inclusive amounts, and mBillTotalTaxAmount
                // follows it for updateAmountView. Otherwise billTotalAmount just tracks the
                // running goods total.
                if (isProductPriceContainTax) {
                    PriceCalculator.calculateTaxAmount(entry);
                    billTotalAmount =
                            DecimalUtils.add2(billTotalAmount,
                                    entry.getTaxAmount());
                    mBillTotalTaxAmount = billTotalAmount;
                } else {
                    billTotalAmount = mProductTotalAmount;
                }
                // Taxes count only when the tax-required check is on and the entry has a tax. For
                // example, entries of 50 and 30 with taxes 6.5 and 3.9 give totals of 80 and 10.4.
                if (BusinessConfig.getInstance().isTaxRequiredCheck() &&
                        entry.getTax() != null) {
                    mProductTaxAmount = DecimalUtils.add2(mProductTaxAmount, entry.getTax());
                }
            }

            // Old rows are removed before setUpData adds the new ones, so rows are not duplicated.
            if (productListLnlyt.getChildCount() > 0) {
                productListLnlyt.removeAllViews(); // 重新加载
            }

            productListLnlyt.setVisibility(View.VISIBLE);
            productListLnlyt.setUpData(listStorageProduct);

            // 商品总金额
            tv_totalpay_amount.setText("￥"
                    + BigDecimalUtils.roundStripped(billTotalAmount, 2));
            // 整单税额
            if (BusinessConfig.getInstance().isTaxRequiredCheck() && mProductTaxAmount != null) {
                tv_payment_tax_amount.setText("￥"
                        + BigDecimalUtils.roundStripped(mProductTaxAmount, 2));
            }

            // The rate stays fixed while the goods change: the amount is taken from the rate
            // first, then the total. For example, rate 10 on 80 plus 10.4 gives a discount of 9.04
            // and a total of 81.36.
            updateDisAmountView();
            updateAmountView();

        } else {
            ll_price_line.setVisibility(View.GONE);
            ll_other_expense.setVisibility(View.GONE);
            layoutSettAcct.setVisibility(View.GONE);
            layoutRemark.setVisibility(View.GONE);
            layoutPrice.setVisibility(View.GONE);
            vLineOnList.setVisibility(View.GONE);

            productListLnlyt.setVisibility(View.GONE);
            deleteTxv.setVisibility(View.GONE);
            chooseProductLayout
                    .setBackgroundResource(R.drawable.item_content_bg_all_selector);

            // With no lines both amounts fall to zero. Setting the receipt also clears any earlier
            // auto-filled value.
            tv_bill_total_amount.setText("0");
            et_bill_receipt.setText("0");

        }
    }

    // 刷新优惠率方法
    private void updateDisRateView() {
        // 优惠率:点击优惠金额文本框时，优惠金额/总价（商品总金额+整单税额） *100
        // 优惠率显示需保留两位小数
        if (BigDecimal.ZERO.compareTo(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount)) == 0) {
            // A zero base would make the division fail, so the rate is simply set to zero.
            et_disrate.setText("0");
        } else {
            BigDecimal disAmount = KeyboardUtils.getTextAsDecimal(et_disamount);
            disAmount = disAmount
                    .multiply(new BigDecimal(100));
            // The rate is the discount times 100 over goods plus tax, at two decimals, rounded
            // half up. For example, 9.04 over 90.4 gives 10.00.
            BigDecimal disRate = disAmount.divide(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount), 2, RoundingMode.HALF_UP);
            String disRateStr = DecimalUtils.formatDecimal(disRate);
            et_disrate.setText(disRateStr);
        }
    }

    // 刷新优惠金额方法
    private void updateDisAmountView() {
        // 优惠金额：优惠率/100*总价（商品总金额+整单税额）
        BigDecimal disRate = KeyboardUtils.getTextAsDecimal(et_disrate);
        // The amount is the rate times goods plus tax over 100, at two decimals. For example, rate
        // 12.5 on 90.4 gives 11.30.
        BigDecimal disAmount =
                (DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount))
                        .multiply(disRate).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        String disAmountStr = DecimalUtils.formatDecimal(disAmount);
        et_disamount.setText(disAmountStr);
    }

    // 刷新单据总金额方法
    private void updateAmountView() {
        // 单据总金额：总价（商品总金额+整单税额）-优惠金额+其他费用
        mBillTotalAmount = DecimalUtils.subtract2(
                DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount),
                KeyboardUtils.getTextAsDecimal(et_disamount) == null ? BigDecimal.ZERO
                        : KeyboardUtils.getTextAsDecimal(et_disamount)
                );

        // With tax-inclusive prices the total starts from the summed tax-inclusive amounts;
        // otherwise it starts from mBillTotalAmount. The discount comes off, other charges are
        // added, and the result is rounded to two places. For example, 81.36 plus 5 shows 86.36.
        showTotalAmount = DecimalUtils.add2(
                isProductPriceContainTax ? DecimalUtils.subtract2(
                        mBillTotalTaxAmount,
                        KeyboardUtils.getTextAsDecimal(et_disamount) == null ? BigDecimal.ZERO
                                : KeyboardUtils.getTextAsDecimal(et_disamount)
                        ) : mBillTotalAmount,
                KeyboardUtils.getTextAsDecimal(et_other_amount)
                ).setScale(2, RoundingMode.HALF_UP);

        BigDecimal billTotalAmount = showTotalAmount;
        String totalStr = billTotalAmount.toPlainString();
        tv_bill_total_amount.setText("\uFFE5" + totalStr);
        // 当配置为自动填充单据总金额，并且当前单据为添加单据时默认填充
        if (BusinessConfig.getInstance().isAutoFillSettAmount()
                && ("add".equals(pageType) || "scan_add"
                        .equals(pageType))) {
            if (accountList != null && accountList.size() > 1) {// 不能编辑
                et_bill_receipt.setEnabled(false);
            } else {// 能编辑--把单据总金额付给实收金额
                et_bill_receipt.setText(totalStr);
                et_bill_receipt.setEnabled(true);
            }
        }
    }

    @Override
    protected void superOnActionBarBackClick() {
        // Runs the base class's default action-bar back handling, skipping the override below that
        // goes through billPageOnBackEvent.
        super.onActionBarBackClick();
    }

    /**
     * Both the action-bar back and the hardware back key go through billPageOnBackEvent, which
     * receives the current lines.
     */
    @Override
    protected void onActionBarBackClick() {
        // 走back逻辑
        billPageOnBackEvent(invtryList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the system's default finish does not run alongside
        // billPageOnBackEvent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 点击hardware返回键
            billPageOnBackEvent(invtryList);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 退出监听
    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate, so the application's activity list drops this screen
        // before the base teardown.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }
}
