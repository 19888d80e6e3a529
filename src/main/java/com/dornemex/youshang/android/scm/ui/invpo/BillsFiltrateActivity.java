/*
 * Lets the user narrow a bill list by date range, contact, staff member, transfer locations, bill
 * state and income or expense category, then returns the choices as a SearchFilter. The caller
 * passes an action code under "extra_action" and an optional earlier filter under "search_filter".
 * setDefaultValues uses the code to decide which rows show and pre-fills them from that filter.
 * Tapping a row opens either a date picker or a picker activity, and onActivityResult writes the
 * picked name into the row's TextView and the picked id into a matching field. On the OK menu
 * item, makeUpSearchFilter rebuilds a filter from the visible rows and those fields, then the
 * screen returns it with RESULT_OK and finishes.
 */
package com.dornemex.youshang.android.scm.ui.invpo;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.location.LocationInventory;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.inventory.LocationSelectActivity;
import com.dornemex.youshang.android.scm.ui.invpu.PurchaseSupplierListActivity;
import com.dornemex.youshang.android.scm.ui.invsa.SaleCustomerListActivity;
import com.dornemex.youshang.android.scm.ui.ori.OriTypeActivity;
import com.dornemex.youshang.android.scm.ui.setting.StaffActivity;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as its own click listener for every selectable row, so onClick routes by view id. The id
 * fields below hold the current selection and stay null until a value is pre-filled or picked. The
 * TextViews hold the matching names, which makeUpSearchFilter copies into the filter. Row
 * visibility decides which values are sent and which are reset by clearFilter.
 */
public class BillsFiltrateActivity extends BaseFragmentOrmLiteActivity
        implements View.OnClickListener
{
    /**
     * Action codes the caller sends as "extra_action". The value picks the title in initTitle and
     * the visible rows in setDefaultValues, and it is forwarded to the bill-state picker. A
     * missing extra reads as 0, which matches none of them, so rows keep the visibility set in the
     * layout.
     */
    public static final int SALE_HISTORY_ACTION = 1;
    
    public static final int SALE_ORDER_HISTORY_ACTION = 2;
    
    public static final int PURCHASE_HISTORY_ACTION = 3;
    
    public static final int PURCHASE_ORDER_HISTORY_ATCION = 4;
    
    public static final int BILL_RECEIVE_ATCION = 5;
    
    public static final int BILL_PAYMENT_ATCION = 6;
    
    public static final int TRANSFER_LOCATION_ATCION = 7;
    
    public static final int INVOIIN_ATCION = 8;
    
    public static final int INVOIOUT_ATCION = 9;
    
    public static final int SALE_RETURN_HISTORY_ACTION = 10;
    
    public static final int PURCHASE_RETURN_HISTORY_ACTION = 11;
    
    public static final int OTHERIN_ATCION = 12;
    
    public static final int OTHEREX_ATCION = 13;
    
    public static final int CAPITAL_TRANSFER_ATCION = 14;
    
    /**
     * Request codes for startActivityForResult, each distinct so onActivityResult can tell which
     * picker replied. REQUEST_LOCATION_IN and REQUEST_LOCATION_OUT also serve as the action
     * argument of selectLocation, which derives the in/out flag from them.
     */
    private final int REQUEST_CHOOSE_SUPLIER = 298;
    
    private final int REQUEST_CHOOSE_COSTOMER = 299;
    
    private final int REQUEST_CHOOSE_EMP = 300;
    
    private final int REQUEST_LOCATION_IN = 301;
    
    private final int REQUEST_LOCATION_OUT = 302;
    
    private final int REQUEST_CHOOSE_BILL_STATE = 303;
    
    private final int REQUEST_ORI_TYPE = 304;
    
    private final int REQUEST_CHOOSE_PAYEREMP = 305;
    
    private TextView tvStartData;
    
    private TextView tvEndData;
    
    private TextView tvSalePerson;
    
    private TextView tvCustomer;
    
    private TextView tvSuplier;
    
    private TextView tvTransferLocationIn;
    
    private TextView tvTransferLocationOut;
    
    private TextView tvBillState;
    
    private SharedPreferences.Editor mEditor;
    
    private SharedPreferences mPreferences;
    
    private LinearLayout salePersonLayout;
    
    private LinearLayout supplierLayout;
    
    private LinearLayout transferLocationLayout;
    
    private LinearLayout payerLayout;
    
    private TextView tvPayer;
    
    private TextView tvPayerLable;
    
    private TextView tvOriType;
    
    private TextView tvOriLabel;
    
    private RelativeLayout billStateLayout;
    
    private LinearLayout ll_bill_state;
    
    private LinearLayout ll_ori_type;
    
    /**
     * Id of the picked customer or supplier. Both pickers write this one field, and
     * makeUpSearchFilter takes the name from whichever of the customer or supplier rows is
     * visible.
     */
    private Long contackId = null;
    
    /**
     * Id of the picked staff member, shared by the sale-person and payer rows. Both staff results
     * write it, using -1 when the result carries no id.
     */
    private Long empId = null;
    
    private Long outLocationId = null;
    
    private Long inLocationId = null;
    
    /**
     * Id of the income or expense category picked from OriTypeActivity. It is sent only while the
     * category row is visible.
     */
    private Long oriTypeId = null;
    
    private LinearLayout llClearFilter;
    
    /**
     * Read from the launching intent in setDefaultValues. onClick and onActivityResult compare
     * against it later to choose the category list and the bill-state labels.
     */
    private int exterAction;
    
    /**
     * Start of the chosen range as returned by DateUtils.getStartOfDay. It is assigned only when
     * both dates parse and the start is not after the end; otherwise it keeps its previous value,
     * 0 at first.
     */
    private long timeIntervalS = 0;
    
    /**
     * End of the chosen range from DateUtils.getEndOfDay, assigned together with timeIntervalS
     * under the same conditions.
     */
    private long timeIntervalE = 0;
    
    /**
     * Bill state code as a string, taken from the earlier filter or from the bill-state picker.
     * The code "2" is labelled as all bills and left out of the returned filter, and null means no
     * state chosen.
     */
    private String billState;
    
    /**
     * Copied from BusinessConfig.isBillRequiredCheck. When false, the bill-state row hides except
     * on sale and purchase order screens.
     */
    private boolean mIsOpenCheck = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills_filtrate);
        
        initBiz();
        
        // Order matters here. initView finds the TextViews that setDefaultValues fills, and
        // setDefaultValues looks up payerLayout, llClearFilter and the other row containers that
        // bindEvents then registers. Calling bindEvents first would dereference null layouts.
        initView();
        setDefaultValues();
        bindEvents();
        // Registers the screen in the application's activity list; onDestroy removes it again.
        YSApplication.addActivity(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        
        // Adds the single OK action with group 100 and id 101; onOptionsItemSelected tests for id
        // 101. The value 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so the button stays on the action
        // bar.
        MenuItemCompat.setShowAsAction(menu.add(100, 101, 0, R.string.ok)
                .setIcon(R.drawable.selector_actionbar_save_btn), 2);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemid = item.getItemId();
        if (itemid == 101)
        {
            
            Intent intent = new Intent();
            SearchFilter searchFilter = makeUpSearchFilter();
            // A null filter means makeUpSearchFilter has already shown a toast about the dates.
            // The screen stays open so the user can correct them.
            if (searchFilter == null)
                return super.onOptionsItemSelected(item);
            intent.putExtra("search_filter", searchFilter);
            
            // Builds analytics parameters from the finished filter before returning it. The
            // optional text fields are added only when non-empty, while the amount is always
            // added, turned into a string by concatenation.
            HashMap<String, String> accumulationMap =
                    new HashMap<String, String>();
            accumulationMap.put("time_interval",
                    new StringBuffer().append("[")
                        .append(DateUtils.formatDate(searchFilter.getTimeIntervalE()))
                        .append(", ")
                        .append(DateUtils.formatDate(searchFilter.getTimeIntervalS()))
                        .append("]")
                        .toString());
            if (!TextUtils.isEmpty(searchFilter.getContackName()))
                accumulationMap.put("supplier_name",
                        searchFilter.getContackName());
            if (!TextUtils.isEmpty(searchFilter.getCommodityName()))
                accumulationMap.put("supplier_name",
                        searchFilter.getCommodityName());
            if (!TextUtils.isEmpty(searchFilter.getRemark()))
                accumulationMap.put("remark", searchFilter.getRemark());
            accumulationMap.put("amount", "" + searchFilter.getAmount());
            EventTracker.onEvent(getContext(),
                    "event_purchase_bill_history_filtrate_condition",
                            accumulationMap);
            // The caller receives the filter under "search_filter" with RESULT_OK, and finish
            // closes the screen right after.
            setResult(RESULT_OK, intent);
            
            finish();
            
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    protected void initBiz()
    {
        // Opens the service preference store and keeps one editor on it. Only saveFilter writes
        // through that editor and commits.
        mPreferences = PreferencesUtil.getServiceSharedPreferences();
        mEditor = mPreferences.edit();
        
    }
    
    @Override
    protected void initView()
    {
        tvStartData = (TextView)findViewById(R.id.tv_start_date);
        tvEndData = (TextView)findViewById(R.id.tv_end_date);
        tvSalePerson = (TextView)findViewById(R.id.tv_sale_person);
        tvSuplier = (TextView)findViewById(R.id.tv_supplier_name);
        tvPayer = (TextView)findViewById(R.id.tv_payer_name);
        tvPayerLable = (TextView)findViewById(R.id.tv_payer_label);
        tvCustomer = (TextView)findViewById(R.id.tv_customer_name);
        tvTransferLocationOut =
                (TextView)findViewById(R.id.tv_transfer_location_out);
        tvTransferLocationIn =
                (TextView)findViewById(R.id.tv_transfer_location_in);
        tvBillState = (TextView)findView(R.id.tv_bill_state);
        ll_bill_state = (LinearLayout)findView(R.id.ll_bill_state);
        ll_ori_type = (LinearLayout)findView(R.id.ll_ori_type);
        tvOriLabel = (TextView)findView(R.id.tv_ori_type_label);
        tvOriType = (TextView)findView(R.id.tv_ori_type);
        // billStateLayout is the tappable bill-state row. setDefaultValues toggles the visibility
        // of ll_bill_state, while bindEvents hooks the click on this row.
        billStateLayout = (RelativeLayout)findViewById(R.id.rl_bill_state);
        
    }
    
    @Override
    protected void setDefaultValues()
    {
        // The earlier filter may be null, for example when no filter was passed in, so every
        // pre-fill below checks for it.
        Intent intent = getIntent();
        SearchFilter filter =
                (SearchFilter)getIntent()
                    .getSerializableExtra("search_filter");
        
        exterAction = intent.getIntExtra("extra_action", 0);
        initTitle(exterAction);
        salePersonLayout = (LinearLayout)findViewById(R.id.ll_sale_person);
        supplierLayout = (LinearLayout)findViewById(R.id.ll_supplier_layout);
        payerLayout = (LinearLayout)findViewById(R.id.ll_payer_layout);
        transferLocationLayout =
                (LinearLayout)findViewById(R.id.ll_transfer_location);
        llClearFilter = (LinearLayout)findView(R.id.ll_clear_filter);
        // The result of this check and the action code together decide the bill-state row below.
        mIsOpenCheck = BusinessConfig.getInstance().isBillRequiredCheck();
        
        // Hidden only when bill checking is off and the action is neither 2 (sale order) nor 4
        // (purchase order). For example, a purchase history screen with checking off hides the
        // row, while a sale order screen always shows it.
        if (!mIsOpenCheck && exterAction != 2 && exterAction != 4)
            ll_bill_state.setVisibility(View.GONE);
        else
            ll_bill_state.setVisibility(View.VISIBLE);
        
        // Maps the stored code to its label. Codes "3" to "5" use different labels on sale and
        // purchase order screens and match nothing on other screens. An unmatched code is still
        // kept in billState, and the label stays as laid out.
        if (filter != null && filter.getBillState() != null)
        {
            billState = filter.getBillState();
            if (billState.equals("2"))
                tvBillState.setText(getString(R.string.bill_all));
            else if (billState.equals("1"))
                tvBillState.setText(getString(R.string.bill_checked));
            else if (billState.equals("0"))
                tvBillState.setText(getString(R.string.bill_un_check));
            else if (billState.equals("3") && exterAction == SALE_ORDER_HISTORY_ACTION)
                tvBillState.setText(getString(R.string.bill_order_no_put_out));
            else if (billState.equals("3") && exterAction == PURCHASE_ORDER_HISTORY_ATCION)
                tvBillState.setText(getString(R.string.bill_order_no_put_in));
            else if (billState.equals("4") && exterAction == SALE_ORDER_HISTORY_ACTION)
                tvBillState.setText(getString(R.string.bill_order_part_put_out));
            else if (billState.equals("4") && exterAction == PURCHASE_ORDER_HISTORY_ATCION)
                tvBillState.setText(getString(R.string.bill_order_part_put_in));
            else if (billState.equals("5") && exterAction == SALE_ORDER_HISTORY_ACTION)
                tvBillState.setText(getString(R.string.bill_order_all_put_out));
            else if (billState.equals("5") && exterAction == PURCHASE_ORDER_HISTORY_ATCION)
                tvBillState.setText(getString(R.string.bill_order_all_put_in));
            else if (billState.equals("6"))
                tvBillState.setText(getString(R.string.bill_order_closed));
            else if (billState.equals("7"))
                tvBillState.setText(getString(R.string.bill_order_return));
        }
        
        // Shows the rows that apply to the action and pre-fills them from the earlier filter. A
        // date range is restored only when both bounds are non-zero, so a filter with one zero
        // bound shows both dates empty.
        switch (exterAction)
        {
            case SALE_RETURN_HISTORY_ACTION:
            case SALE_ORDER_HISTORY_ACTION:
            // Sale bills filter by staff and customer, so the sale-person container shows and the
            // supplier and transfer rows hide. Names are restored only when present, and each
            // restored name brings its id into empId or contackId.
            case SALE_HISTORY_ACTION:
                
                salePersonLayout.setVisibility(View.VISIBLE);
                
                supplierLayout.setVisibility(View.GONE);
                transferLocationLayout.setVisibility(View.GONE);
                if (filter != null)
                {
                    if (filter.getTimeIntervalS() != 0
                            && filter.getTimeIntervalE() != 0)
                    {
                        tvStartData.setText(DateUtils.formatDate(filter
                            .getTimeIntervalS()));
                        tvEndData.setText(DateUtils
                            .formatDate(filter.getTimeIntervalE()));
                    }
                    if (filter.getEmpName() != null)
                    {
                        tvSalePerson.setText(filter.getEmpName());
                        empId = filter.getEmpId();
                    }
                    if (filter.getContackName() != null)
                    {
                        tvCustomer.setText(filter.getContackName());
                        contackId = filter.getContackId();
                    }
                    
                }
                
                break;
            // Purchase bills filter by supplier. The restored contact id goes into contackId, the
            // same field the customer row uses.
            case PURCHASE_RETURN_HISTORY_ACTION:
            case PURCHASE_ORDER_HISTORY_ATCION:
            case PURCHASE_HISTORY_ACTION:
                
                salePersonLayout.setVisibility(View.GONE);
                supplierLayout.setVisibility(View.VISIBLE);
                transferLocationLayout.setVisibility(View.GONE);
                if (filter != null)
                {
                    if (filter.getTimeIntervalS() != 0
                            && filter.getTimeIntervalE() != 0)
                    {
                        tvStartData.setText(DateUtils.formatDate(filter
                            .getTimeIntervalS()));
                        tvEndData.setText(DateUtils
                            .formatDate(filter.getTimeIntervalE()));
                    }
                    if (filter.getContackName() != null)
                    {
                        tvSuplier.setText(filter.getContackName());
                        contackId = filter.getContackId();
                    }
                    
                }
                break;
            // Income and expense bills filter by category. The label text tells which, and onClick
            // later uses the same action code to choose the category list and the permission to
            // check.
            case OTHERIN_ATCION:
            case OTHEREX_ATCION:
                ll_ori_type.setVisibility(View.VISIBLE);
                salePersonLayout.setVisibility(View.GONE);
                supplierLayout.setVisibility(View.GONE);
                transferLocationLayout.setVisibility(View.GONE);
                if (exterAction == OTHEREX_ATCION)
                    tvOriLabel.setText(getString(R.string.ori_type_out));
                else if (exterAction == OTHERIN_ATCION)
                    tvOriLabel.setText(getString(R.string.ori_type_in));
                // A category is restored only when both its id and a non-empty name are present,
                // so the row never shows an id without a name.
                if (filter != null)
                {
                    if (filter.getTimeIntervalS() != 0
                            && filter.getTimeIntervalE() != 0)
                    {
                        tvStartData.setText(DateUtils.formatDate(filter
                            .getTimeIntervalS()));
                        tvEndData.setText(DateUtils
                            .formatDate(filter.getTimeIntervalE()));
                    }
                    if (filter.getOriTypeId() != null
                            && !TextUtils.isEmpty(filter.getOriTypeName()))
                    {
                        tvOriType.setText(filter.getOriTypeName());
                        oriTypeId = filter.getOriTypeId();
                    }
                }
                break;
            
            // Restores the dates and category but changes no row visibility, so rows keep the
            // visibility set in the layout.
            case CAPITAL_TRANSFER_ATCION:
                if (filter != null)
                {
                    if (filter.getTimeIntervalS() != 0
                            && filter.getTimeIntervalE() != 0)
                    {
                        tvStartData.setText(DateUtils.formatDate(filter
                            .getTimeIntervalS()));
                        tvEndData.setText(DateUtils
                            .formatDate(filter.getTimeIntervalE()));
                    }
                    if (filter.getOriTypeId() != null
                            && !TextUtils.isEmpty(filter.getOriTypeName()))
                    {
                        tvOriType.setText(filter.getOriTypeName());
                        oriTypeId = filter.getOriTypeId();
                    }
                }
                break;
            // There is no break in this case. After showing the payer row labelled as the receipt
            // person, control falls into the outgoing-invoice case. That case shows the
            // sale-person container and hides the rl_sale_person row and the divider line.
            case BILL_RECEIVE_ATCION:
                tvPayerLable.setText(R.string.receipt_person);
                payerLayout.setVisibility(View.VISIBLE);
                if (filter != null && filter.getEmpName() != null)
                {
                    tvPayer.setText(filter.getEmpName());
                    empId = filter.getEmpId();
                }
            // Outgoing invoices, and receipts through the fall-through, restore the dates and the
            // customer into tvCustomer and contackId.
            case INVOIOUT_ATCION:
                salePersonLayout.setVisibility(View.VISIBLE);
                transferLocationLayout.setVisibility(View.GONE);
                RelativeLayout saleLayout =
                        (RelativeLayout)findViewById(R.id.rl_sale_person);
                View lineView = findViewById(R.id.line_filtrate_view);
                lineView.setVisibility(View.GONE);
                saleLayout.setVisibility(View.GONE);
                
                if (filter != null)
                {
                    if (filter.getTimeIntervalS() != 0
                            && filter.getTimeIntervalE() != 0)
                    {
                        tvStartData.setText(DateUtils.formatDate(filter
                            .getTimeIntervalS()));
                        tvEndData.setText(DateUtils
                            .formatDate(filter.getTimeIntervalE()));
                    }
                    
                    if (filter.getContackName() != null)
                    {
                        tvCustomer.setText(filter.getContackName());
                        contackId = filter.getContackId();
                    }
                }
                
                break;
            
            // This case also falls through, into the incoming-invoice case, so payment bills get
            // the payer row plus the supplier row.
            case BILL_PAYMENT_ATCION:
                tvPayerLable.setText(R.string.payment_person);
                payerLayout.setVisibility(View.VISIBLE);
                if (filter != null && filter.getEmpName() != null)
                {
                    tvPayer.setText(filter.getEmpName());
                    empId = filter.getEmpId();
                }
            // Incoming invoices, and payments through the fall-through, show the supplier row and
            // restore the supplier into tvSuplier and contackId.
            case INVOIIN_ATCION:
                
                salePersonLayout.setVisibility(View.GONE);
                supplierLayout.setVisibility(View.VISIBLE);
                
                transferLocationLayout.setVisibility(View.GONE);
                if (filter != null)
                {
                    if (filter.getTimeIntervalS() != 0
                            && filter.getTimeIntervalE() != 0)
                    {
                        tvStartData.setText(DateUtils.formatDate(filter
                            .getTimeIntervalS()));
                        tvEndData.setText(DateUtils
                            .formatDate(filter.getTimeIntervalE()));
                    }
                    if (filter.getContackName() != null)
                    {
                        tvSuplier.setText(filter.getContackName());
                        contackId = filter.getContackId();
                    }
                    
                }
                break;
            // Location names and ids are copied even when null. A filter without locations
            // therefore leaves both rows empty and both ids null.
            case TRANSFER_LOCATION_ATCION:
                
                salePersonLayout.setVisibility(View.GONE);
                transferLocationLayout.setVisibility(View.VISIBLE);
                if (filter != null)
                {
                    if (filter.getTimeIntervalS() != 0
                            && filter.getTimeIntervalE() != 0)
                    {
                        tvStartData.setText(DateUtils.formatDate(filter
                            .getTimeIntervalS()));
                        tvEndData.setText(DateUtils
                            .formatDate(filter.getTimeIntervalE()));
                    }
                    
                    tvTransferLocationIn.setText(filter.getInLocationName());
                    tvTransferLocationOut.setText(filter.getOutLocationName());
                    inLocationId = filter.getInLocationId();
                    outLocationId = filter.getOutLocationId();
                    
                }
                break;
            default:
                break;
        }
        
    }
    
    @Override
    protected void bindEvents()
    {
        // Every row hands its clicks to onClick, which tells them apart by view id. Rows hidden
        // with GONE are registered too but cannot be tapped while hidden.
        RelativeLayout startDataLayout =
                (RelativeLayout)findViewById(R.id.rl_start_data);
        RelativeLayout endDataLayout =
                (RelativeLayout)findViewById(R.id.rl_end_data);
        
        RelativeLayout customerNameLayout =
                (RelativeLayout)findViewById(R.id.rl_customer_name);
        
        RelativeLayout supplierRowLayout =
                (RelativeLayout)findViewById(R.id.rl_supplier_layout);
        
        RelativeLayout salePersonRowLayout =
                (RelativeLayout)findViewById(R.id.rl_sale_person);
        
        RelativeLayout locationOutLayout =
                (RelativeLayout)findViewById(R.id.rl_transfer_location_out);
        RelativeLayout locationInLayout =
                (RelativeLayout)findViewById(R.id.rl_transfer_location_in);
        
        startDataLayout.setOnClickListener(this);
        endDataLayout.setOnClickListener(this);
        supplierRowLayout.setOnClickListener(this);
        customerNameLayout.setOnClickListener(this);
        salePersonRowLayout.setOnClickListener(this);
        locationOutLayout.setOnClickListener(this);
        locationInLayout.setOnClickListener(this);
        // payerLayout and llClearFilter were looked up in setDefaultValues, which is why onCreate
        // runs that method before this one.
        payerLayout.setOnClickListener(this);
        ll_ori_type.setOnClickListener(this);
        llClearFilter.setOnClickListener(this);
        billStateLayout.setOnClickListener(this);
        
    }
    
    private SearchFilter makeUpSearchFilter()
    {
        // Reads the dates back from the TextViews in the yyyy-MM-dd form that showDataDiaglog
        // writes. An empty text leaves the date null. Text that fails to parse is replaced by the
        // current date rather than rejecting the filter.
        String startDateString = tvStartData.getText().toString();
        String endDateString = tvEndData.getText().toString();
        
        Date startDate = null;
        
        if (!TextUtils.isEmpty(startDateString))
        {
            
            try
            {
                startDate =
                        DateUtils.parseDate(startDateString,
                                "yyyy-MM-dd");
            }
            catch (ParseException e)
            {
                startDate = DateUtils.getCurrentDate();
            }
        }
        Date endDate = null;
        if (!TextUtils.isEmpty(endDateString))
        {
            
            try
            {
                endDate = DateUtils.parseDate(endDateString, "yyyy-MM-dd");
            }
            catch (ParseException e)
            {
                
                endDate = DateUtils.getCurrentDate();
            }
            
        }
        // Stays null on every rejected path, which tells onOptionsItemSelected to keep the screen
        // open.
        SearchFilter searchFilter = null;
        
        // With both dates set, a start after the end shows a toast and returns null. Otherwise the
        // bounds widen to the start of the first day and the end of the last day, so picking the
        // same day for both covers that whole day.
        if (startDate != null && endDate != null)
        {
            if (startDate.compareTo(endDate) > 0)
            {
                showToast("起始日期不能大于结束日期");
                return searchFilter;
            }
            
            timeIntervalS = DateUtils.getStartOfDay(startDate);
            timeIntervalE = DateUtils.getEndOfDay(endDate);
        }
        
        // If exactly one date is set, the method shows a toast and returns null. With both dates
        // empty it still builds a filter, whose bounds are the fields' current values (0 unless
        // set before).
        if (startDate != null && endDate == null)
        {
            showToast("请选择结束日期");
        }
        else if (startDate == null && endDate != null)
        {
            showToast("请选择起始日期");
        }
        else
        {
            searchFilter = new SearchFilter();
            searchFilter.setTimeIntervalS(timeIntervalS);
            searchFilter.setTimeIntervalE(timeIntervalE);
            // Both staff rows write empId. The payer check runs second, so on receipt screens,
            // where both containers are visible, the payer's name is the one kept.
            if (empId != null && salePersonLayout.getVisibility() == View.VISIBLE)
            {
                searchFilter.setEmpId(empId);
                searchFilter.setEmpName(tvSalePerson.getText().toString());
            }
            if (empId != null && payerLayout.getVisibility() == View.VISIBLE)
            {
                searchFilter.setEmpId(empId);
                searchFilter.setEmpName(tvPayer.getText().toString());
            }
            
            // The contact name comes from the customer text when the sale-person container is
            // visible and from the supplier text otherwise. A contact id with neither row visible
            // is dropped.
            if (contackId != null)
            {
                if (salePersonLayout.getVisibility() == View.VISIBLE
                        || supplierLayout.getVisibility() == View.VISIBLE)
                {
                    searchFilter.setContackId(contackId);
                    if (salePersonLayout.getVisibility() == View.VISIBLE)
                        searchFilter.setContackName(tvCustomer.getText()
                            .toString());
                    else if (supplierLayout.getVisibility() == View.VISIBLE)
                        searchFilter.setContackName(tvSuplier.getText()
                            .toString());
                }
                
            }
            // The transfer locations are sent only on the transfer screen, and each end is set
            // only when its own id was picked.
            if (transferLocationLayout.getVisibility() == View.VISIBLE)
            {
                if (inLocationId != null)
                {
                    searchFilter.setInLocationId(inLocationId);
                    searchFilter.setInLocationName(tvTransferLocationIn
                        .getText().toString());
                }
                if (outLocationId != null)
                {
                    searchFilter.setOutLocationId(outLocationId);
                    searchFilter.setOutLocationName(tvTransferLocationOut
                        .getText().toString());
                }
            }
            // Code "2" is left out, so the caller sees it the same as no state chosen.
            if (billState != null && !billState.equals("2"))
                searchFilter.setBillState(billState);
            if (oriTypeId != null && ll_ori_type.getVisibility() == View.VISIBLE)
            {
                searchFilter.setOriTypeId(oriTypeId);
                searchFilter.setOriTypeName(tvOriType.getText().toString());
            }
        }
        
        return searchFilter;
        
    }
    
    @Override
    public void onClick(View view)
    {
        Intent intent;
        switch (view.getId())
        {
            case R.id.rl_start_data:
                showDataDiaglog(tvStartData);
                break;
            case R.id.rl_end_data:
                showDataDiaglog(tvEndData);
                break;
            // The supplier and customer lists open in selection mode. Both results are read back
            // under the same "selectcustomer" key.
            case R.id.rl_supplier_layout:
                intent = new Intent();
                intent.setClass(this, PurchaseSupplierListActivity.class);
                intent.putExtra("KEY_IS_SELECT_SUPPLIER", true);
                startActivityForResult(intent, REQUEST_CHOOSE_SUPLIER);
                break;
            // Both staff pickers open StaffActivity in selection mode and differ only in request
            // code. That code decides whether onActivityResult fills the payer row or the
            // sale-person row.
            case R.id.ll_payer_layout:
                intent = new Intent(this, StaffActivity.class);
                intent.putExtra("isForSelect", true);
                startActivityForResult(intent, REQUEST_CHOOSE_PAYEREMP);
                break;
            case R.id.rl_customer_name:
                intent =
                        new Intent(getBaseContext(),
                                SaleCustomerListActivity.class);
                intent.putExtra("KEY_IS_SELECT_CUSTOMER", true);
                startActivityForResult(intent, REQUEST_CHOOSE_COSTOMER);
                // Only the customer pick is reported to analytics when it opens.
                EventTracker.onEvent(getContext(), "event_customer_select");
                break;
            case R.id.rl_sale_person:
                intent = new Intent(this, StaffActivity.class);
                intent.putExtra("isForSelect", true);
                startActivityForResult(intent, REQUEST_CHOOSE_EMP);
                break;
            case R.id.rl_transfer_location_out:
                
                selectLocation(REQUEST_LOCATION_OUT);
                
                break;
            case R.id.rl_transfer_location_in:
                
                selectLocation(REQUEST_LOCATION_IN);
                
                break;
            // The category list depends on the action: income passes ori_type 0 and expense passes
            // 1, each only after the user's query right for that category is checked. Without the
            // right, a toast names the category. Any other action opens nothing.
            case R.id.ll_ori_type:
                intent = new Intent(this, OriTypeActivity.class);
                if (exterAction == OTHERIN_ATCION)
                {
                    if (UserRightManager.getInstance().canQuery("RACCTTYPE"))
                    {
                        intent.putExtra("ori_type", 0);
                        startActivityForResult(intent, REQUEST_ORI_TYPE);
                    }
                    else
                        showToastOnUiThread(getString(R.string.no_permisssion_query2,
                                "收入类别"));
                }
                else if (exterAction == OTHEREX_ATCION)
                {
                    if (UserRightManager.getInstance().canQuery("PACCTTYPE"))
                    {
                        intent.putExtra("ori_type", 1);
                        startActivityForResult(intent, REQUEST_ORI_TYPE);
                    }
                    else
                        showToastOnUiThread(getString(R.string.no_permisssion_query2,
                                "支出类别"));
                }
                break;
            case R.id.rl_bill_state:
                // The bill-state picker receives the action code. Its result comes back as a
                // string code under "billState".
                intent = new Intent(this, BillStateActivity.class);
                intent.putExtra("extra_action", exterAction);
                startActivityForResult(intent, REQUEST_CHOOSE_BILL_STATE);
                
                break;
            // Clears only what is visible on this screen; see clearFilter.
            case R.id.ll_clear_filter:
                clearFilter();
                break;
            default:
                break;
        }
        
    }
    
    private void showDataDiaglog(final TextView textView)
    {
        // Opens the picker on the date already in the TextView, or on today when the text is
        // empty. Text that fails to parse also falls back to the current date.
        Calendar calendar = Calendar.getInstance();
        
        if (!TextUtils.isEmpty(textView.getText().toString()))
        {
            Date date;
            try
            {
                date =
                        DateUtils.parseDate(textView.getText()
                            .toString(), "yyyy-MM-dd");
            }
            catch (ParseException e)
            {
                
                e.printStackTrace();
                date = DateUtils.getCurrentDate();
            }
            calendar.setTime(date);
        }
        
        new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener()
                {
                    
                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth)
                    {
                        // Writes the date as yyyy-MM-dd so makeUpSearchFilter can parse it back.
                        // DatePicker months are 0-based, so monthOfYear 2 becomes "03". Days below
                        // 10 get a leading zero, so 5 becomes "05".
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(year).append("-");
                        buffer.append(((monthOfYear + 1) < 10) ? "0"
                                + (monthOfYear + 1) : (monthOfYear + 1))
                                .append("-");
                        buffer.append(dayOfMonth > 9 ? dayOfMonth : "0"
                                + dayOfMonth);
                        textView.setText(buffer.toString());
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
                .show();
        
    }
    
    private void selectLocation(int action)
    {
        // Opens the location list in select-only mode with an empty map under "selectLocationMap".
        // TAG_IS_LOCATION_IN is true only for the in-location request. The action doubles as the
        // request code, so onActivityResult knows which row to fill.
        Intent intent = new Intent();
        intent.setClass(getContext(), LocationSelectActivity.class);
        intent.putExtra("mode_select_only", true);
        intent.putExtra("TAG_IS_LOCATION_IN",
                (REQUEST_LOCATION_IN == action) ? true : false);
        Bundle bundle = new Bundle();
        
        bundle.putSerializable("selectLocationMap",
                new HashMap<Long, LocationInventory>());
        intent.putExtras(bundle);
        startActivityForResult(intent, action);
    }
    
    private void initTitle(int action)
    {
        // Formats the filtrate_bill string with the bill kind for the action. An action with no
        // case here, such as the default 0, leaves the title unchanged.
        switch (action)
        {
            case SALE_HISTORY_ACTION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.sale_bill)));
                break;
            case SALE_RETURN_HISTORY_ACTION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.sale_bill_return_state)));
                break;
            case SALE_ORDER_HISTORY_ACTION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.sale_order)));
                break;
            
            case PURCHASE_HISTORY_ACTION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.purchase_bill)));
                break;
            case PURCHASE_RETURN_HISTORY_ACTION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.purchase_bill_return)));
                break;
            case PURCHASE_ORDER_HISTORY_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.purchase_order)));
                break;
            case BILL_RECEIVE_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.bill_receipt_list)));
                break;
            case BILL_PAYMENT_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.bill_payment_list)));
                break;
            case TRANSFER_LOCATION_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.transfer_bill)));
                break;
            case INVOIIN_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.inventory_invoi_in)));
                break;
            case OTHEREX_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.bill_otherex_list)));
                break;
            case OTHERIN_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.bill_otherin_list)));
                break;
            case INVOIOUT_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.inventory_invoi_out)));
                break;
            
            case CAPITAL_TRANSFER_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.bill_capital_transfer)));
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return without RESULT_OK, which leaves the current selection
        // untouched.
        if (resultCode == RESULT_OK)
        {
            
            Bundle bundle;
            switch (requestCode)
            {
                // The customer comes back inside the extras bundle under "selectcustomer". A null
                // customer keeps the previous choice.
                case REQUEST_CHOOSE_COSTOMER:
                    bundle = data.getExtras();
                    Contack customer =
                            (Contack)bundle.getSerializable("selectcustomer");
                    if (customer != null)
                    {
                        tvCustomer.setText(customer.getName());
                        contackId = customer.getId();
                    }
                    
                    break;
                case REQUEST_CHOOSE_EMP:
                    // Reads the sale person from "staffId", defaulting to -1. It replaces empId
                    // whether or not a name came with it.
                    empId = data.getLongExtra("staffId", -1);
                    tvSalePerson.setText(data.getStringExtra("staffName"));
                    break;
                // Updates the row only when the result carries both the LocationInventory and its
                // nested location. The id and name come from that nested location.
                case REQUEST_LOCATION_IN:
                    bundle = data.getExtras();
                    LocationInventory inLocationInventory =
                            (LocationInventory)bundle.getSerializable("selectOneLocation");
                    if (inLocationInventory != null
                            && inLocationInventory.getLocation() != null)
                    {
                        inLocationId = inLocationInventory.getLocation().getId();
                        tvTransferLocationIn.setText(inLocationInventory.getLocation()
                            .getLocationname());
                    }
                    break;
                case REQUEST_LOCATION_OUT:
                    bundle = data.getExtras();
                    LocationInventory outLocationInventory =
                            (LocationInventory)bundle.getSerializable("selectOneLocation");
                    if (outLocationInventory != null
                            && outLocationInventory.getLocation() != null)
                    {
                        outLocationId = outLocationInventory.getLocation().getId();
                        tvTransferLocationOut.setText(outLocationInventory.getLocation()
                            .getLocationname());
                    }
                    break;
                // The supplier is read straight from the intent extras under "selectcustomer". A
                // non-null supplier overwrites contackId, the same field the customer row uses.
                case REQUEST_CHOOSE_SUPLIER:
                    
                    Contack supplier =
                            (Contack)data.getSerializableExtra("selectcustomer");
                    if (supplier != null)
                    {
                        tvSuplier.setText(supplier.getName());
                        contackId = supplier.getId();
                    }
                    
                    break;
                case REQUEST_CHOOSE_PAYEREMP:
                    // Reads the payer id under "staffFid", with -1 when absent. The name still
                    // comes from "staffName".
                    empId = data.getLongExtra("staffFid", -1);
                    tvPayer.setText(data.getStringExtra("staffName"));
                    break;
                case REQUEST_CHOOSE_BILL_STATE:
                    // The returned code is stored even when empty, but only a non-empty code
                    // updates the label. The label uses the same mapping as setDefaultValues,
                    // including the screen-dependent codes "3" to "5".
                    billState = data.getStringExtra("billState");
                    if (!TextUtils.isEmpty(billState))
                    {
                        if (billState.equals("2"))
                            tvBillState.setText(getString(R.string.bill_all));
                        else if (billState.equals("1"))
                            tvBillState.setText(getString(R.string.bill_checked));
                        else if (billState.equals("0"))
                            tvBillState.setText(getString(R.string.bill_un_check));
                        else if (billState.equals("3") && exterAction == SALE_ORDER_HISTORY_ACTION)
                            tvBillState.setText(getString(R.string.bill_order_no_put_out));
                        else if (billState.equals("3") && exterAction == PURCHASE_ORDER_HISTORY_ATCION)
                            tvBillState.setText(getString(R.string.bill_order_no_put_in));
                        else if (billState.equals("4") && exterAction == SALE_ORDER_HISTORY_ACTION)
                            tvBillState.setText(getString(R.string.bill_order_part_put_out));
                        else if (billState.equals("4") && exterAction == PURCHASE_ORDER_HISTORY_ATCION)
                            tvBillState.setText(getString(R.string.bill_order_part_put_in));
                        else if (billState.equals("5") && exterAction == SALE_ORDER_HISTORY_ACTION)
                            tvBillState.setText(getString(R.string.bill_order_all_put_out));
                        else if (billState.equals("5") && exterAction == PURCHASE_ORDER_HISTORY_ATCION)
                            tvBillState.setText(getString(R.string.bill_order_all_put_in));
                        else if (billState.equals("6"))
                            tvBillState.setText(getString(R.string.bill_order_closed));
                        else if (billState.equals("7"))
                            tvBillState.setText(getString(R.string.bill_order_return));
                    }
                    break;
                case REQUEST_ORI_TYPE:
                    // The category comes back as an Assist. Its name fills the row and its id
                    // becomes oriTypeId.
                    Assist assist =
                            (Assist)data.getSerializableExtra("assist");
                    if (assist != null)
                    {
                        tvOriType.setText(assist.getName());
                        oriTypeId = assist.getId();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    private void saveFilter(int exterAction2)
    {
        
        // On sale history screens this stores billState under "billList" in the service
        // preferences and commits at once. Every other listed case only sets the title, the same
        // way initTitle does.
        switch (exterAction2)
        {
            case SALE_HISTORY_ACTION:
                mEditor.putString("billList", billState);
                mEditor.commit();
                break;
            case SALE_ORDER_HISTORY_ACTION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.sale_order)));
                break;
            
            case PURCHASE_HISTORY_ACTION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.purchase_bill)));
                break;
            
            case PURCHASE_ORDER_HISTORY_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.purchase_order)));
                break;
            
            case BILL_RECEIVE_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.bill_receipt_list)));
                break;
            case BILL_PAYMENT_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.bill_payment_list)));
                break;
            case TRANSFER_LOCATION_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.transfer_bill)));
                break;
            case INVOIIN_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.inventory_invoi_in)));
                break;
            case INVOIOUT_ATCION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.inventory_invoi_out)));
                break;
            case SALE_RETURN_HISTORY_ACTION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.sale_bill_return_state)));
                break;
            
            case PURCHASE_RETURN_HISTORY_ACTION:
                setTitle(getContext().getResources()
                    .getString(
                            R.string.filtrate_bill,
                            getString(R.string.purchase_bill_return)));
                break;
            default:
                break;
        }
    }
    
    private void clearFilter()
    {
        
        // Dates and the bill-state label are always emptied. The next makeUpSearchFilter therefore
        // sees both dates empty and builds a filter without a new range.
        tvBillState.setText("");
        tvStartData.setText("");
        tvEndData.setText("");
        
        // Each selection is reset only when its row is visible, matching makeUpSearchFilter, which
        // only sends values from visible rows. Because empId is shared, either staff row being
        // visible clears it.
        if (payerLayout.getVisibility() == View.VISIBLE)
        {
            empId = null;
            tvPayer.setText("");
        }
        
        if (salePersonLayout.getVisibility() == View.VISIBLE)
        {
            empId = null;
            tvSalePerson.setText("");
        }
        
        // Customer and supplier share contackId, so both texts are emptied together whenever
        // either container is visible.
        if (salePersonLayout.getVisibility() == View.VISIBLE
                || supplierLayout.getVisibility() == View.VISIBLE)
        {
            contackId = null;
            tvCustomer.setText("");
            tvSuplier.setText("");
        }
        
        if (transferLocationLayout.getVisibility() == View.VISIBLE)
        {
            inLocationId = null;
            outLocationId = null;
            tvTransferLocationIn.setText("");
            tvTransferLocationOut.setText("");
            
        }
        
        // billState is cleared whatever is visible, matching the label emptied at the top.
        billState = null;
        
        // The category is reset only on screens where its row shows, the same condition
        // makeUpSearchFilter uses to send it.
        if (ll_ori_type.getVisibility() == View.VISIBLE)
        {
            oriTypeId = null;
            tvOriType.setText("");
        }
        
    }
    
    @Override
    protected void onDestroy()
    {
        // Pairs with the addActivity call in onCreate, so the application's activity list stops
        // holding this screen.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }
}
