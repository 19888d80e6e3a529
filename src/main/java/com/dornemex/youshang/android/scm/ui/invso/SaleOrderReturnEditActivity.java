/*
 * Edits a sales return order, either creating a new one when the Intent's "pagetype" extra is
 * "add" or changing or deleting the bill passed in when it is "edit". onCreate sets up the
 * business services, then the views, then the listeners, and loadData finally fills the form from
 * the Intent. Customer, staff and product choices come back through onActivityResult, and every
 * change to the product lines goes through refreshTotal, which sums amounts and tax and then
 * recomputes the discount and the payable amount. Saving and deleting both build an InvSo and send
 * it through upLoadBillToCloude. The local database is written, and the activity finished with a
 * result, only when the remote handler reports success.
 */
package com.dornemex.youshang.android.scm.ui.invso;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.callback.ResponseHandler;
import com.dornemex.youshang.android.scm.business.global.request.result.FailItem;
import com.dornemex.youshang.android.scm.business.global.request.result.SuccessItem;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.salesorder.SaleOrderSync;
import com.dornemex.youshang.android.scm.business.salesorder.SalesOrderBusiness;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.OrderNoUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.ContackType;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.ui.global.BaseBillDetailOrEditActivity;
import com.dornemex.youshang.android.scm.ui.inventory.ProductSelectedDetailActivity;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.scm.ui.inventory.query.ProductSelectActivity;
import com.dornemex.youshang.android.scm.ui.invso.convert.InvSoEntryUtils;
import com.dornemex.youshang.android.scm.ui.invsa.SaleCustomerListActivity;
import com.dornemex.youshang.android.scm.ui.setting.StaffActivity;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.scm.ui.widget.ContactAdapter;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.OnLineDeleteListener;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.SwipeItemLayout.OnProductClickListener;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 销售退货订单表单
 */
public class SaleOrderReturnEditActivity extends BaseBillDetailOrEditActivity {
    private static final String TAG = SaleOrderReturnEditActivity.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell
     * returning screens apart, so each value must stay distinct.
     */
    private final int REQUEST_CHOOSE_PRODUCT = 600;
    private final int REQUEST_CHOOSE_CUSTOMER = 601;
    private final int REQUEST_CHOOSE_EMP = 602;
    private final int REQUEST_CHOOSE_ACCOUNT = 603;
    private final int REQUEST_CHOOSE_SELECTED_PRODUCT = 605;//单个商品选择完成后返回
    private RelativeLayout layoutTotalAmount;

    private LinearLayout dateLayout;
    private LinearLayout customerLayout;
    private LinearLayout chooseProductLayout;
    private LinearLayout layoutSalesman;
    private LinearLayout layoutRemark;
    // 经手人
    private TextView tvStaff;
    // 商品容器
    private BillProductView productListLnlyt;

    private TextView billNoTxv;

    private TextView dateTxv;
    private AutoCompleteTextView customerTxv;

    // 日期
    private Calendar createDate;
    private EditText editRemark;
    private LinearLayout llStaff;
    private TextView deleteTxv;
    // 商品线
    private View vLineOnList;
    /**
     * In edit mode this starts as the bill from the Intent extras. saveBill replaces it with a
     * fresh InvSo in add mode, or with the copy reloaded from the database in edit mode. Deletion
     * uploads a clone and then cancels this object.
     */
    private InvSo bill;

    /**
     * Current product lines. In add mode it stays null until products are chosen. It is rebuilt
     * wholesale from the product picker's map and edited in place by line delete or line detail
     * results.
     */
    private List<InvEntrySo> invtryList;

    private SalesOrderBusiness invSoBiz;
    private ContackBiz contackBiz;
    private StaffService staffBiz;
    // 已选择的数据
    private OrderHashMap<Long, ProductSelected> mSelectMap;
    /**
     * Set by a dropdown pick, by the customer list result, or from the edited bill. It is passed
     * to the product screens and stored on the saved bill.
     */
    private Contack selectContack;
    /**
     * Selected staff id, or -1 when the preference or result holds none. saveBill stores it as
     * "last_emp_id" so the next new bill starts with the same staff.
     */
    private Long staffId;
    private TextView tv_totalamount;

    private TextView tv_payment_tax_amount;

    private EditText et_disrate;
    private EditText et_disamount;
    private TextView tv_bill_total_amount;

    // 保存旧的客户id
    private long oldContackId;

    private BigDecimal totalAmount = BigDecimal.ZERO;//合计
    private BigDecimal zhehouAmount = BigDecimal.ZERO;//折后金额
    /**
     * Holds "add" or "edit" from the Intent. Any other value leaves the form mostly unfilled, and
     * save then does no upload.
     */
    private String pageType = null;

    private LinearLayout ll_price_line;
    private LinearLayout ll_amount_tax_line;
    /**
     * Sum of the entry amounts, without tax, computed in refreshTotal. It is stored as the bill's
     * total amount.
     */
    private BigDecimal mProductTotalAmount = BigDecimal.ZERO;
    /**
     * Tax summed over the entries only while the tax check setting is on. Added to
     * mProductTotalAmount, it forms the base for the discount rate, the discount amount and the
     * payable amount.
     */
    private BigDecimal mProductTaxAmount = BigDecimal.ZERO;
    // 实际商品应付款
    private BigDecimal mBillTotalAmount = BigDecimal.ZERO;

    /**
     * The call order matters. initView must find the views before bindEvents attaches listeners to
     * them, and initBiz must create staffBiz and invSoBiz before loadData uses them to look up
     * staff and generate a bill number.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_sale_return_order_update);
        initBiz();
        initView();
        bindEvents();
        loadData();
    }

    /**
     * All three services are built on the same helper from getHelper().
     */
    private void initBiz() {
        invSoBiz = new SalesOrderBusiness(getHelper());
        contackBiz = new ContackBiz(getHelper());
        staffBiz = new StaffService(getHelper());
    }

    /**
     * Looks up the form views. The tax line appears only when the tax check setting is on and
     * product prices contain tax. For a type-two service without the AMOUNT/OUTAMOUNT right, the
     * price and total rows are hidden here, and refreshTotal applies the same rule again whenever
     * lines exist.
     */
    @Override
    protected void initView() {
        setActionBarTitle(R.string.sale_return_order);

        dateLayout = (LinearLayout) findViewById(R.id.sale_return_order_date_lnlyt);
        customerLayout = (LinearLayout) findViewById(R.id.sale_return_order_customer_lnlyt);
        chooseProductLayout = (LinearLayout) findViewById(R.id.sale_return_order_chooseproduct_lnlyt);

        dateTxv = (TextView) findViewById(R.id.sale_return_order_date_txv);
        customerTxv = (AutoCompleteTextView) findViewById(R.id.sale_return_order_customer_txv);
        billNoTxv = (TextView) findViewById(R.id.sale_return_order_no_txv);
        productListLnlyt = (BillProductView) findViewById(R.id.sale_return_order_chooseproduct_list_lnlyt);
        editRemark = (EditText) findViewById(R.id.editRemark);
        deleteTxv = (TextView) findViewById(R.id.sale_return_order_delete_txv);
        vLineOnList = findViewById(R.id.v_bill_product_line);
        layoutTotalAmount = (RelativeLayout) findViewById(R.id.layoutTotalAmount);
        layoutSalesman = (LinearLayout) findViewById(R.id.layoutSalesman);
        layoutRemark = (LinearLayout) findViewById(R.id.layoutRemark);

        ll_price_line = (LinearLayout) findViewById(R.id.ll_price_line);
        tv_totalamount = (TextView) findViewById(R.id.tv_totalpay_amount);

        ll_amount_tax_line = (LinearLayout) findViewById(R.id.ll_amount_tax_line);
        tv_payment_tax_amount = (TextView) findViewById(R.id.tv_payment_tax_amount);

        et_disamount = (EditText) findViewById(R.id.et_disamount);
        et_disrate = (EditText) findViewById(R.id.et_disrate);

        tv_bill_total_amount = (TextView) findViewById(R.id.tv_bill_total_amount);

        if (BusinessConfig.getInstance().isTaxRequiredCheck() && isProductPriceContainTax) {
            ll_amount_tax_line.setVisibility(View.VISIBLE);
        } else {
            ll_amount_tax_line.setVisibility(View.GONE);
        }

        llStaff = (LinearLayout) findViewById(R.id.sale_return_order_emp_lnlyt);
        tvStaff = (TextView) findViewById(R.id.sale_return_order_emp_txv);

        if (ServiceHelper.isTypeTwoService() && !UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
            ll_price_line.setVisibility(View.GONE);
            layoutTotalAmount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();

        // 实际折扣率输入框
        et_disrate.addTextChangedListener(new DecimalTextWatcher(3, 2) {
            @Override
            public void onValueChecked() {
                super.onValueChecked();
                if (InputViewUtil.hasInputFocus(et_disrate)) {
                    updateDisAmountView();
                    updateAmountView();
                }
            }
        });
        // 实际退款输入框
        et_disamount.addTextChangedListener(new DecimalTextWatcher(9, 2) {
            @Override
            public void onValueChecked() {
                super.onValueChecked();
                if (InputViewUtil.hasInputFocus(et_disamount)) {
                    updateDisRateView();
                    updateAmountView();
                }
            }
        });


        // Swiping away a line removes the first entry whose invtry id matches. The break stops the
        // iterator from advancing after a direct list removal, which would otherwise throw a
        // concurrent modification error. Totals are then refreshed from the shortened list.
        productListLnlyt.setOnLineDeleteListener(new OnLineDeleteListener<InvEntrySo>() {

            @Override
            public void onLineDelete(InvEntrySo entry) {
                if (invtryList != null) {
                    Iterator<InvEntrySo> iterator = invtryList.iterator();
                    while (iterator.hasNext()) {
                        InvEntrySo next = iterator.next();
                        // 如果是直接修改已存在订单，则比较id
                        if (next.getInvtryId() == entry.getInvtryId()) {
                            if (next.getInvtryId() == entry.getInvtryId()) {
                                invtryList.remove(next);
                                break;
                            }
                        }
                    }
                    refreshTotal(invtryList);
                }
            }
        });

        // Opens the line detail screen in edit mode with the line's position. The result comes
        // back under REQUEST_CHOOSE_SELECTED_PRODUCT, where that position selects which entry to
        // replace or remove.
        productListLnlyt.setOnProductClickListener(new OnProductClickListener<InvEntrySo>() {

            @Override
            public void onProductClick(int position, InvEntrySo product) {
                ProductSelectedDetailActivity.startActivityForResult(SaleOrderReturnEditActivity.this, product, "SALE_ORDER_RETURN", selectContack, "VALUE_MODE_EDIT", position, REQUEST_CHOOSE_SELECTED_PRODUCT);
            }

        });

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // 日期
                    case R.id.sale_return_order_date_lnlyt:
                        showSetDatetimeDialog();
                        break;
                    // 客户
                    case R.id.sale_return_order_customer_lnlyt:
                        Intent customerIntent = new Intent(getBaseContext(), SaleCustomerListActivity.class);
                        customerIntent.putExtra("KEY_IS_SELECT_CUSTOMER", true);
                        startActivityForResult(customerIntent, REQUEST_CHOOSE_CUSTOMER);
                        EventTracker.trackEvent(getContext(), "event_customer_select");
                        break;
                    // 商品
                    case R.id.sale_return_order_chooseproduct_lnlyt:
                        // Product choice needs query rights on INVENTORY. It also needs a customer
                        // whose typed name exists in the dropdown adapter, because selectContack
                        // is handed to the product picker. The return statements and the break
                        // both leave the handler without opening any screen.
                        if (!UserRightManager.getInstance().canQuery("INVENTORY")) {
                            showToast(getString(R.string.no_permisssion_query2, "商品"));
                            break;
                        }
                        if (StringUtil.isViewEmpty(customerTxv)) {
                            showToastOnUiThread(R.string.tip_pick_customer);
                            return;
                        }
                        ContactAdapter adapter = (ContactAdapter) customerTxv.getAdapter();
                        if (!adapter.containsName(customerTxv.getText().toString())) {
                            showToastOnUiThread(getString(R.string.tip_notexist, "客户"));
                            return;
                        }

                        Intent intent = new Intent(getBaseContext(), ProductSelectActivity.class);
                        Bundle bundle = new Bundle();
                        // The current lines are converted into the picker's selected map so that
                        // it opens with the existing choices; the picker then returns the full new
                        // selection.
                        bundle.putSerializable("productMap", InvSoEntryUtils.toSelectedMap(invtryList));
                        bundle.putSerializable("mContack", selectContack);
                        intent.putExtras(bundle);
                        intent.putExtra("BILL_TYPE", "SALE_ORDER_RETURN");
                        startActivityForResult(intent, REQUEST_CHOOSE_PRODUCT);
                        EventTracker.trackEvent(getContext(), "event_commondity_select");
                        break;
                    // 经手人
                    case R.id.sale_return_order_emp_lnlyt:
                        // Choosing staff needs query rights on EMPLOYEEMANAGER. The staff screen
                        // returns "staffId" and "staffName" in its result.
                        if (!UserRightManager.getInstance().canQuery("EMPLOYEEMANAGER")) {
                            showToastOnUiThread(getString(R.string.no_permisssion_query2, getString(R.string.info_employee)));
                            break;
                        }
                        Intent empIntent = new Intent(SaleOrderReturnEditActivity.this, StaffActivity.class);
                        empIntent.putExtra("isForSelect", true);
                        startActivityForResult(empIntent, REQUEST_CHOOSE_EMP);
                        break;
                    // 删除
                    case R.id.sale_return_order_delete_txv:
                        tipDeleteBill();
                        break;
                }
            }
        };
        customerLayout.setOnClickListener(clickListener);
        chooseProductLayout.setOnClickListener(clickListener);
        dateLayout.setOnClickListener(clickListener);
        deleteTxv.setOnClickListener(clickListener);
        llStaff.setOnClickListener(clickListener);
    }

    /**
     * Deletion needs the SO delete right. On confirm, every line is stamped with the bill id, and
     * a clone of the bill with state 2 is uploaded with action 5. handleResult then writes the
     * server fields onto that clone, while the activity's own bill is the one set to state 5 and
     * passed to cancelSo.
     */
    private void tipDeleteBill() {
        if (!UserRightManager.getInstance().canDelete("SO")) {
            showToast(getString(R.string.no_permisssion_delete2, "销货订单"));
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle(R.string.zhihui_tip);
            builder.setMessage(getString(R.string.sale_bill_delete_tip, "退货订单"));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    for (InvEntrySo invEntrySo : invtryList) {
                        invEntrySo.setInvSoId(bill.getId());
                    }
                    InvSo cloneBill = (InvSo) bill.clone();
                    cloneBill.setState(2);
                    upLoadBillToCloude(cloneBill, 5);
                    dialog.dismiss();
                }
            }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Loads customer-type contacts on a background thread and posts the list to the UI handler
     * before touching the adapter. It runs at load time and after every return from the customer
     * list, so customers created there become selectable.
     */
    private void reloadCustomerDropList() {
        TaskExecutor.runInBackground(new Runnable() {

            @Override
            public void run() {
                final List<Contack> contacts = contackBiz.listByField("", ContackType.CUSTOMER.value);
                getUiHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        ((ContactAdapter) customerTxv.getAdapter()).setContacts(contacts);
                    }
                });
            }
        });
    }

    private void loadData() {
        // 设置客户
        customerTxv.setAdapter(new ContactAdapter(getContext(), R.layout.item_dropdown_contack, R.id.item_dropdown_contack_txv, new ArrayList<Contack>()));
        customerTxv.clearFocus();
        reloadCustomerDropList();
        customerTxv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectContack = (Contack) parent.getItemAtPosition(position);
                customerTxv.setText(selectContack.getName());

            }
        });

        pageType = getIntent().getStringExtra("pagetype");

        if ("add".equals(pageType)) {
            // A new bill is dated today. Calendar.MONTH is zero-based, so month index 2 becomes 3
            // and is shown as "03", and day 5 is shown as "05".
            createDate = Calendar.getInstance();
            int year = createDate.get(Calendar.YEAR);
            int month = createDate.get(Calendar.MONTH) + 1;
            int day = createDate.get(Calendar.DAY_OF_MONTH);
            refreshBillNumber(year, month, day);
            dateTxv.setText(new StringBuilder().append(year).append("-").append(month < 10 ? "0" + month : month).append("-").append(day < 10 ? "0" + day : day).toString());

            vLineOnList.setVisibility(View.GONE);
            deleteTxv.setVisibility(View.GONE);
            selectContack = null;

            // Passing null hides the product, totals, staff and remark sections until lines are
            // chosen.
            refreshTotal(null);
            mSelectMap = new OrderHashMap<Long, ProductSelected>();
            customerTxv.setText("");

            SharedPreferences myPref = PreferencesUtil.getServiceSharedPreferences();
            // Uses the staff remembered from the last save as the default. A stored id of 0 or
            // more is looked up for its name, and -1 leaves the field blank.
            staffId = myPref.getLong("last_emp_id", -1);
            if (staffId != null && staffId.compareTo(0L) >= 0) {
                Staff staff = staffBiz.getStaffById(staffId);
                tvStaff.setText(staff.getName());
            } else {
                tvStaff.setText("");
            }
        } else if ("edit".equals(pageType)) {
            // Edit mode takes the bill and its lines from the "bill" and "tryList" extras and
            // fills every field from them.
            bill = (InvSo) getIntent().getExtras().get("bill");
            selectContack = bill.getContack();
            oldContackId = bill.getContack().getId();
            invtryList = (ArrayList<InvEntrySo>) getIntent().getExtras().get("tryList");
            billNoTxv.setText(bill.getBillNo());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String time = format.format(bill.getCreateDate());
            dateTxv.setText(time);
            createDate = Calendar.getInstance();
            createDate.setTime(bill.getCreateDate());
            customerTxv.setText(bill.getContack().getName());
            editRemark.setText(bill.getDescription());
            deleteTxv.setVisibility(View.VISIBLE);
            // refreshTotal recomputes the discount amount from the still empty rate field. The
            // next lines then overwrite the amount and rate with the stored bill values, and
            // updateAmountView recomputes the payable amount from the stored discount. None of
            // these fields has focus, so the watchers do not cross-update them.
            refreshTotal(invtryList);
            tv_bill_total_amount.setText(DecimalUtils.formatDecimal(bill.getAmount() == null ? BigDecimal.ZERO : bill.getAmount()));
            et_disamount.setText(DecimalUtils.formatDecimal(bill.getDisAmount() == null ? BigDecimal.ZERO : bill.getDisAmount()));
            et_disrate.setText(DecimalUtils.formatDecimal(bill.getDisRate() == null ? BigDecimal.ZERO : bill.getDisRate()));
            updateAmountView();
            staffId = bill.getEmpId();
            if (staffId != null && staffId.compareTo(0L) >= 0) {
                Staff staff = staffBiz.getStaffById(staffId);
                tvStaff.setText(staff.getName());
            } else {
                tvStaff.setText("");
            }
        }
    }

    /**
     * Validates in a fixed order: the date must parse and must not be before the control date,
     * there must be at least one line, and the customer must be non-empty and known to the
     * adapter. Each failure shows a toast and returns false. It returns true as soon as the upload
     * has been started, not when it completes, and the menu handler ignores the result.
     */
    private boolean saveBill() {
        String stringExtra = getIntent().getStringExtra("pagetype");

        // 检查日期是否早于启用日期
        Date dateOfCreate;
        try {
            dateOfCreate = DateUtils.parseDate(dateTxv.getText().toString(), "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
            showToast("日期异常");
            return false;
        }
        if (BusinessConfig.getInstance().getControlDate().after(dateOfCreate)) {
            showToast("单据日期不能早于启用日期");
            return false;
        }

        if (invtryList == null || invtryList.isEmpty() || invtryList.size() == 0) {
            showToastOnUiThread(R.string.bill_product_is_empty);
            return false;
        }
        // 检查客户
        if (StringUtil.isViewEmpty(customerTxv)) {
            showToast(getString(R.string.tip_notnull, "客户"));
            return false;
        }
        ContactAdapter adapter = (ContactAdapter) customerTxv.getAdapter();
        if (!adapter.containsName(customerTxv.getText().toString())) {
            showToast(getString(R.string.tip_notexist, "客户"));
            return false;
        }

        String billNo = billNoTxv.getText().toString();
        // A new bill gets a local id from the current clock time, with data type 0 and state 0.
        // upLoadBillToCloude replaces the id with the server's temp id on success.
        if ("add".equals(stringExtra)) {
            bill = new InvSo();
            bill.setId(System.currentTimeMillis());// 离线状态下的本地ID
            bill.setDataType(0);
            bill.setState(0);
            bill.setUserName(YSApplication.getUserName());
            bill.setRealName(YSApplication.getRealName());
        } else if ("edit".equals(stringExtra)) {

            try {
                // Reloads the stored bill so that fields not edited here are kept. If the lookup
                // throws, bill keeps the copy from the Intent, and state 1 is then set on it.
                bill = invSoBiz.findSoByField("id", bill.getId());
            } catch (YSException e) {
                e.printStackTrace();
            }
            bill.setState(1);
        }
        bill.setTransType(150602L);
        bill.setCreateDate(createDate.getTime());

        bill.setEmpId(staffId);
        bill.setDescription(editRemark.getText().toString());
        bill.setBillNo(billNo);
        bill.setContack(selectContack);
        // Amount is the payable figure after the discount, while the total amount is the untaxed
        // product sum.
        bill.setAmount(mBillTotalAmount);
        bill.setTotalAmount(mProductTotalAmount);
        // Empty fields are stored as zero, and any other text is parsed as a BigDecimal.
        bill.setDisRate(TextUtils.isEmpty(et_disrate.getText().toString()) ? BigDecimal.ZERO : new BigDecimal(et_disrate.getText().toString()));
        bill.setDisAmount(TextUtils.isEmpty(et_disamount.getText().toString()) ? BigDecimal.ZERO : new BigDecimal(et_disamount.getText().toString()));
        bill.setIsCheck(0);// 默认草稿
        bill.setCheckName("");
        bill.setFdbId(YSApplication.getServiceId());
        bill.setModifyTime(Calendar.getInstance().getTime());

        if (invtryList == null) {
            invtryList = new ArrayList<InvEntrySo>();
        }
        for (InvEntrySo invEntrySo : invtryList) {
            invEntrySo.setInvSoId(bill.getId());
        }
        bill.setInvtryList(invtryList);

        // Action 2 means add and action 0 means edit; they are matched by the switches in
        // upLoadBillToCloude's handler.
        if ("add".equals(stringExtra)) {
            upLoadBillToCloude(bill, 2);
        } else if ("edit".equals(stringExtra)) {
            upLoadBillToCloude(bill, 0);
        }

        // commit writes the preference synchronously. It runs right after the upload starts,
        // whether or not the upload succeeds.
        if (staffId != null) {
            SharedPreferences myPref = PreferencesUtil.getServiceSharedPreferences();
            SharedPreferences.Editor editor = myPref.edit();
            editor.putLong("last_emp_id", staffId);
            editor.commit();
        }
        return true;
    }

    /**
     * Makes the shared single dialog non-cancelable, both by back and by touching outside, before
     * showing the submitting message.
     */
    private void showSynchDialog() {
        Dialog dialog = getSingleDialog();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showSingleDialog("正在提交中");
    }

    /**
     * The picker opens on today's date rather than on createDate. On a pick, the zero-based month
     * is stored into createDate first and incremented only afterwards for display and numbering.
     * In add mode a new number is generated unless the current one already belongs to the picked
     * day.
     */
    private void showSetDatetimeDialog() {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                createDate.set(Calendar.YEAR, year);
                createDate.set(Calendar.MONTH, monthOfYear);
                createDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                monthOfYear += 1;
                dateTxv.setText(new StringBuilder().append("").append(year).append("-").append(monthOfYear < 10 ? "0" + monthOfYear : monthOfYear).append("-").append(dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth).toString());
                if ("add".equals(pageType)) {
                    String number = billNoTxv.getText().toString();
                    if (!isTheDayBillNumber(number, year, monthOfYear, dayOfMonth)) {
                        refreshBillNumber(year, monthOfYear, dayOfMonth);
                    }
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Builds "XSDD" plus the year and the zero-padded month and day, so month 3 and day 7 give
     * "03" and "07". The number matches only if it has both that prefix and the "-L" suffix.
     */
    private boolean isTheDayBillNumber(String number, int year, int monthOfYear, int dayOfMonth) {
        String prefix = "XSDD" + year + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
        if (number.startsWith(prefix) && number.endsWith("-L")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The base number is generated on a background thread, incremented with OrderNoUtils, and
     * written to the bill number view on the UI thread, so the view updates some time after the
     * call returns.
     */
    private void refreshBillNumber(final int year, final int monthOfYear, final int dayOfMonth) {
        TaskExecutor.runInBackground(new Runnable() {

            @Override
            public void run() {
                String number = invSoBiz.generateBillNo(year, monthOfYear, dayOfMonth);
                final String billNo = OrderNoUtils.incrementOrderNo(number);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        billNoTxv.setText(billNo);
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem saveItem = menu.add(MENU_GROUP_ID, MENU_ITEM_SAVE, 0, R.string.save);

        saveItem.setIcon(R.drawable.selector_actionbar_save_btn);
        MenuItemCompat.setShowAsAction(saveItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rapid repeat clicks skip the save and only reach the base handler. A save checks the add or
     * update right on SO according to pageType. The base handler runs in both branches.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (InputViewUtil.isRapidClick()) {
            ret = super.onOptionsItemSelected(item);
        } else {
            switch (item.getItemId()) {
                // MENU_ITEM_SAVE is the save item added in onCreateOptionsMenu.
                case MENU_ITEM_SAVE:
                    EventTracker.trackEvent(getContext(), "Bill_Sale_Order_Return", "Click", "Save");
                    if ("add".equals(pageType)) {
                        if (!UserRightManager.getInstance().canAdd("SO")) {
                            showToast(R.string.no_permission_add);
                            break;
                        }
                    } else if ("edit".equals(pageType)) {
                        if (!UserRightManager.getInstance().canUpdate("SO")) {
                            showToast(R.string.no_permission_update);
                            break;
                        }
                    }
                    saveBill();
                    break;
            }
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Message 3601 rebuilds the lines from mSelectMap and refreshes the totals; every message is
     * then also passed to the base handler.
     */
    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case 3601:
                invtryList = InvSoEntryUtils.toInvEntrySoList(mSelectMap, true);
                refreshTotal(invtryList);
                break;
            default:
                break;
        }
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        return super.procHandlerCallback(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The customer dropdown is reloaded for any return from the customer list, even a
        // cancelled one. All the branches below act only on RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_CUSTOMER) {
            reloadCustomerDropList();
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CHOOSE_PRODUCT) {
                // The picker returns the complete selection, so the list is replaced rather than
                // merged, and the lines are rebuilt from the map.
                mSelectMap = (OrderHashMap<Long, ProductSelected>) data.getExtras().getSerializable("productMap");
                invtryList = InvSoEntryUtils.toInvEntrySoList(mSelectMap, true);
                refreshTotal(invtryList);
            } else if (requestCode == REQUEST_CHOOSE_CUSTOMER) {// 选择客户返回
                selectContack = (Contack) data.getExtras().getSerializable("selectcustomer");
                if (selectContack != null) {
                    customerTxv.setText(selectContack.getName());
                    customerTxv.clearFocus();
                }
            } else if (requestCode == REQUEST_CHOOSE_EMP) {
                // When the staff result carries no id, staffId becomes -1.
                staffId = data.getLongExtra("staffId", -1);
                tvStaff.setText(data.getStringExtra("staffName"));
            } else if (requestCode == REQUEST_CHOOSE_SELECTED_PRODUCT) {
                // 获得选择详细的数据
                int KEY_POSITION = data.getIntExtra("KEY_POSITION", -1);
                if (KEY_POSITION >= 0 && invtryList != null && KEY_POSITION < invtryList.size()) {
                    // 判断是否删除当前商品
                    if (data.getBooleanExtra("KEY_IS_DELETE", false)) {
                        invtryList.remove(KEY_POSITION);
                        refreshTotal(invtryList);
                    } else {
                        InvEntrySo billEntry = (InvEntrySo) data.getSerializableExtra("KEY_BILL_ENTRY");
                        if (billEntry != null) {
                            // 替换
                            invtryList.set(KEY_POSITION, billEntry);
                            refreshTotal(invtryList);
                        }
                    }
                }
            }
        }

    }

    /**
     * 刷新合计
     */
    private void refreshTotal(List<InvEntrySo> data) {
        if (data == null || data.isEmpty() || data.size() <= 0) {
            ll_price_line.setVisibility(View.GONE);
            layoutTotalAmount.setVisibility(View.GONE);
            layoutSalesman.setVisibility(View.GONE);
            layoutRemark.setVisibility(View.GONE);
            vLineOnList.setVisibility(View.GONE);
            productListLnlyt.setVisibility(View.GONE);
            deleteTxv.setVisibility(View.GONE);
            chooseProductLayout
                    .setBackgroundResource(R.drawable.item_content_bg_all_selector);
            return;
        }
        // In edit mode the delete button is shown again only if the user may delete SABACK and the
        // button is currently hidden.
        if ("edit".equals(pageType)) {
            if (UserRightManager.getInstance().canDelete("SABACK")
                    && deleteTxv.getVisibility() == View.GONE) {
                deleteTxv.setVisibility(View.VISIBLE);
            }
        }

        if (ServiceHelper.isTypeTwoService() && !UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
            ll_price_line.setVisibility(View.GONE);
            layoutTotalAmount.setVisibility(View.GONE);
        } else {
            ll_price_line.setVisibility(View.VISIBLE);
            layoutTotalAmount.setVisibility(View.VISIBLE);
        }
        layoutSalesman.setVisibility(View.VISIBLE);
        layoutRemark.setVisibility(View.VISIBLE);
        vLineOnList.setVisibility(View.VISIBLE);
        productListLnlyt.setVisibility(View.VISIBLE);
        chooseProductLayout
                .setBackgroundResource(R.drawable.item_content_bg_top_selector);

        // Each line's amount is added to the product total. When prices contain tax,
        // PriceCalculator fills each line's tax amount and billAmount sums those; otherwise
        // billAmount follows the running product total. For example, amounts 100 and 50 give 150,
        // while tax amounts of 113 and 56.5 would give 169.5.
        mProductTotalAmount = BigDecimal.ZERO;
        mProductTaxAmount = BigDecimal.ZERO;
        BigDecimal billAmount = BigDecimal.ZERO;
        for (InvEntrySo entry : data) {

            // 不含税单价金额小计，赋值进行展示
            mProductTotalAmount = DecimalUtils.add2(mProductTotalAmount, entry.getAmount());

            // 如果有税，所以单据总金额。需要计算含税金额
            if (isProductPriceContainTax) {
                // 如果已填写百分比、金额，先进行计算
                PriceCalculator.calculateTaxAmount(entry);

                // 单据总金额，累计运算
                billAmount = DecimalUtils.add2(billAmount, entry.getTaxAmount());
            } else {
                // 如果不含税，所以单据总金额，满足
                billAmount = mProductTotalAmount;
            }

            // 将税相加
            if(BusinessConfig.getInstance().isTaxRequiredCheck() && entry.getTax() != null) {
                mProductTaxAmount = DecimalUtils.add2(mProductTaxAmount, entry.getTax());
            }
        }
        tv_totalamount.setText("￥" + BigDecimalUtils.roundStripped(billAmount, 2));
        // The tax label is only updated when the tax check setting is on, matching the visibility
        // rule in initView.
        if(BusinessConfig.getInstance().isTaxRequiredCheck() && mProductTaxAmount != null) {
            tv_payment_tax_amount.setText("￥" + BigDecimalUtils.roundStripped(mProductTaxAmount, 2));
        }

        // Existing child rows are removed before setUpData is given the list.
        if (productListLnlyt.getChildCount() > 0) {
            productListLnlyt.removeAllViews();
        }
        if (productListLnlyt.getVisibility() == View.GONE) {
            productListLnlyt.setVisibility(View.VISIBLE);
        }
        productListLnlyt.setUpData(data);
        // 刷新实际退款、应付款；折扣率
        updateDisAmountView();
        updateAmountView();
    }

    /**
     * Rate = discount amount × 100 ÷ (products + tax), to 2 decimals with HALF_UP rounding; for
     * example, 15 × 100 ÷ 150 = 10.00. A zero base writes "0" instead, which avoids an
     * ArithmeticException from dividing by zero.
     */
    private void updateDisRateView() {
        if (BigDecimal.ZERO.compareTo(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount)) == 0) {
            et_disrate.setText("0");
        } else {
            et_disrate.setText(DecimalUtils.formatDecimal(KeyboardUtils.getTextAsDecimal(et_disamount).multiply(new BigDecimal(100)).divide(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount), 2, RoundingMode.HALF_UP)));
        }
    }

    /**
     * Discount = (products + tax) × rate ÷ 100, to 2 decimals with HALF_UP rounding; for example,
     * 150 × 10 ÷ 100 = 15.00. The divisor is the constant 100, so no zero guard is needed.
     */
    private void updateDisAmountView() {
        BigDecimal disamount = DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount).multiply(KeyboardUtils.getTextAsDecimal(et_disrate)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        et_disamount.setText(DecimalUtils.formatDecimal(disamount));
    }

    /**
     * Payable = products + tax − discount amount, with a null discount reading treated as zero;
     * for example, 150 − 15 = 135. The result is kept in mBillTotalAmount, which saveBill stores
     * as the bill amount.
     */
    private void updateAmountView() {
        mBillTotalAmount = DecimalUtils.subtract2(DecimalUtils.add2(mProductTotalAmount, mProductTaxAmount), KeyboardUtils.getTextAsDecimal(et_disamount) == null ? BigDecimal.ZERO : KeyboardUtils.getTextAsDecimal(et_disamount));
        tv_bill_total_amount.setText("￥" + DecimalUtils.formatDecimal(mBillTotalAmount));
    }

    /**
     * 上传单据到云核心
     *
     * @param bill
     * @param action 2新增，0修改，5删除
     */
    private void upLoadBillToCloude(final InvSo bill, final int action) {
        if (bill != null) {
            bill.setId(bill.getId() == null ? System.currentTimeMillis() : bill.getId());
            SaleOrderSync salesOrderSync = (SaleOrderSync) BizFactory.getRemote(BizFactory.BizType.INVSO);
            if (salesOrderSync != null) {
                salesOrderSync.commitSaleOrder(bill, new ResponseHandler() {
                    @Override
                    public void onStart() {
                        showNotCancelableDialog(getString(R.string.uploading_now));
                    }

                    @Override
                    public boolean handleResult(Date lastSyncTime, SuccessItem successItem, FailItem failItem) {
                        boolean success = false;
                        if (successItem != null && null == failItem) {
                            success = true;
                            // 根据云端返回的结果更新单据信息
                            bill.setId(successItem.getTempId());
                            bill.setFid(successItem.getOnlineId());
                            bill.setBillNo(successItem.getBillNo());
                            bill.setDataType(1);
                            bill.setModifyRemoteTime(lastSyncTime);
                            bill.setRealName(successItem.getUserName());
                            bill.setCreateDate(successItem.getCreateTime());
                            bill.setState(successItem.getState() == 2 ? 5 : 0);
                            // When bills need no approval, the saved bill is marked as checked.
                            if(!BusinessConfig.getInstance().isBillRequiredCheck()) {
                                bill.setIsCheck(1);
                            }

                            // Add saves the bill object that was sent. Edit updates the activity's
                            // bill with the current lines, which in saveBill is that same object.
                            // Delete cancels the activity's bill, not the uploaded clone.
                            switch (action) {
                                case 2:
                                    invSoBiz.saveSoWithEntries(bill, bill.getInvtryList());
                                    break;
                                case 0:
                                    invSoBiz.updateSoWithEntries(SaleOrderReturnEditActivity.this.bill, invtryList);
                                    break;
                                case 5:
                                    SaleOrderReturnEditActivity.this.bill.setState(5);
                                    invSoBiz.cancelSo(SaleOrderReturnEditActivity.this.bill);
                                    break;
                            }
                        } else {
                            // On failure the reason, or null when there is no fail item, is
                            // recorded on the bill that was sent, and nothing is written locally.
                            showToastOnUiThread(R.string.bill_post_error);
                            bill.setFailReason(failItem == null ? null : failItem.getReason());
                        }
                        return success;
                    }

                    @Override
                    public void onSuccess(RemoteResponse response) {
                        // Each action finishes with RESULT_OK. Edit returns the updated bill under
                        // "bill", and delete returns "delete" set to true.
                        switch (action) {
                            case 2:
                                setResult(RESULT_OK);
                                finish();
                                break;
                            case 0:
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bill", SaleOrderReturnEditActivity.this.bill);
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case 5:
                                Intent delIntent = new Intent();
                                delIntent.putExtra("delete", true);
                                setResult(RESULT_OK, delIntent);
                                finish();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Request request, Exception ex) {
                        showToast(R.string.bill_post_error);
                    }

                    @Override
                    public void onFinish() {
                        // The progress dialog opened in onStart is closed here whether the call
                        // succeeded or failed.
                        closeSingleDialog();
                    }
                });
            }
        }
    }

    @Override
    protected void superOnActionBarBackClick() {
        super.onActionBarBackClick();
    }

    @Override
    protected void onActionBarBackClick() {
        billPageOnBackEvent(invtryList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rs = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            billPageOnBackEvent(invtryList);
        } else {
            rs = super.onKeyDown(keyCode, event);
        }
        return rs;
    }

    @Override
    protected void onDestroy() {
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

}
