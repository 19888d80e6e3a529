/*
 * Shows a paged, searchable list of receipts with a running total, optionally narrowed to one
 * contact. Lifecycle calls and user input (resume, search text, filter result, pull-down, reaching
 * the last row) post messages to the proc handler, which queries ReceiptBusiness with
 * mSearchFilter and posts the rows or the total to the UI handler. The UI handler replaces or
 * extends billList, recomputes which rows show a date, and uses the page size to decide whether
 * another page may exist. Opening a row starts ReceiptEditActivity, and the receipt it returns
 * replaces the entry at the remembered index.
 */
package com.dornemex.youshang.android.scm.ui.capital;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.receipt.ReceiptBusiness;
import com.dornemex.youshang.android.scm.business.receipt.ReceiptRemoteApi;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.receipt.Receipt;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.capital.adapter.CapitalListAdapter;
import com.dornemex.youshang.android.scm.ui.invpo.BillsFiltrateActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收款单列表
 */
public class ReceiptListActivity extends BaseListOrmLiteActivity {
    private final static String TAG = ReceiptListActivity.class.getSimpleName();
    /**
     * Request code for viewing a receipt from the list; onActivityResult uses it to swap in the
     * returned receipt.
     */
    private static final int REQUEST_EDIT = 1601;

    private PullToRefreshListView lvSuppliers;
    private TextView tvTotalAmount;
    private TextView tvTotalAmount_uncheck;

    private EditText etSearchBox;
    private ImageView ivClearSearch;


    private List<Receipt> billList;
    private CapitalListAdapter mAdapter;

    /**
     * Index into billList of the receipt last opened; restored from saved state with -1 when
     * absent, and checked against billList bounds before use.
     */
    private int detailPosition;

    private LinearLayout llHeader;
    private LinearLayout ll_add_bill;
    private TextView tv_add_tips;
    private RelativeLayout rl_bill_empty;
    private boolean showAllList = false;//是否显示全部单据

    /**
     * Query criteria (keyword, contact and whatever the filter screen returns) shared by every
     * page and total query; created lazily by the two setter helpers and kept across recreation
     * through saved state.
     */
    private SearchFilter mSearchFilter;
    /**
     * Request code for BillsFiltrateActivity, handled in onActivityResult.
     */
    private final int REQUEST_FILTER = 300;


    private ReceiptBusiness mReceiptBiz;
    private ReceiptRemoteApi mReceiptRBiz;

    /**
     * The what code for both the first-page query and its result message; MSG_QUERY_PULL_REFRESH
     * below has the same value 1 and serves as the arg1 marker that picks the direct-query branch
     * in procHandlerCallback.
     */
    private final int MSG_QUERY_BY_SEARCH_FILTER = 1;
    private final int MSG_QUERY_PULL_REFRESH = 1;
    private final int MSG_QUERY_LOAD_MORE = 2;
    private final static int MSG_PROC_GET_TOTAL_AMOUNT = 3;
    private final static int MSG_UI_REFRESH_TOTAL_AMOUNT = 4;

    /**
     * Rows per page; a page that returns exactly this many is taken as a sign that more rows may
     * follow.
     */
    private int pageSize = 50;
    /**
     * Size of the last page received, compared with pageSize in uiHandlerCallback and reset to 0
     * afterwards, so an empty response counts as a short page.
     */
    private int responseCount = 0;
    /**
     * Guards load-more: it is cleared before a load-more message is sent, so repeated last-item
     * callbacks queue only one request, and it is set again only after a full page arrives.
     */
    private boolean canLoadMore = true;
    /**
     * Read from BusinessConfig; when false the unchecked total is neither computed nor shown.
     */
    private boolean mIsOpenCheck = false;


    private Contack mCustomer;

    /**
     * Contact id from the launching intent, -1 when absent; it is only read when the list is not
     * opened with show_all.
     */
    Long contackId;

    /**
     * Restores the saved filter and position first, so setDefaultValues later adds the contact to
     * the restored filter, because setSearchFilterContack only creates a filter when none exists.
     * initView must run before setDefaultValues, which attaches the adapter to lvSuppliers, and
     * bindEvents comes last so the listeners see initialized fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YSApplication.addActivity(this);
        if (savedInstanceState != null) {
            detailPosition = savedInstanceState.getInt("detailPosition", -1);
            mSearchFilter = (SearchFilter) savedInstanceState.getSerializable("serchfilter");
        }
        setContentView(R.layout.activity_capital_receiptlist);
        initBiz();
        initView();
        setDefaultValues();
        bindEvents();
    }

    @Override
    protected void onActionBarBackClick() {
        super.onActionBarBackClick();
    }

    /**
     * Gets the local receipt business and the remote API from BizFactory; the remote API is used
     * only by syncBillData.
     */
    private void initBiz() {
        mReceiptBiz = (ReceiptBusiness) BizFactory.getDao(BizFactory.BizType.RECEIPT);
        mReceiptRBiz = (ReceiptRemoteApi) BizFactory.getRemote(BizFactory.BizType.RECEIPT);
    }

    @Override
    protected void initView() {
        super.initView();
        setActionBarTitle(getString(R.string.capital_list_receipt));
        rl_bill_empty = (RelativeLayout) findView(R.id.rl_bill_empty);
        ll_add_bill = (LinearLayout) findView(R.id.ll_add_bill);
        tv_add_tips = (TextView) findView(R.id.tv_add_tips);
        tv_add_tips.setText("新增收款单");
        lvSuppliers = (PullToRefreshListView) findViewById(R.id.capital_receipt_list_lv);

        llHeader = (LinearLayout) findViewById(R.id.ll_purchase_bill_history_head);
        tvTotalAmount = (TextView) findViewById(R.id.tv_total_amount);
        tvTotalAmount_uncheck = (TextView) findViewById(R.id.tv_total_amount_uncheck);

        etSearchBox = (EditText) findView(R.id.et_search_box);
        ivClearSearch = (ImageView) findView(R.id.iv_clear);
        etSearchBox.setHint(R.string.input_msg_to_search_receipt);
        // Users without the add right never see the empty-state layout; uiHandlerCallback applies
        // the same rule when results are empty.
        if(!UserRightManager.getInstance().canAdd("RECEIPT")){
            rl_bill_empty.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both the filter and the add items are added only with the add right, so a user lacking
        // it gets neither menu item.
        if(UserRightManager.getInstance().canAdd("RECEIPT")){
            MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID,
                    MENU_ITEM_FILTER, 0, R.string.filtrate).setIcon(
                    R.drawable.selector_actionbar_filtrate_btn), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID, MENU_ITEM_ADD,
                    0, R.string.add).setIcon(R.drawable.selector_actionbar_add_btn),MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add is reached only when checkFdbIsNotExpired() returns true. Filter does not depend on
        // it.
        if (item.getItemId() == MENU_ITEM_ADD && checkFdbIsNotExpired()) {
            addNewBill();
        } else if (item.getItemId() == MENU_ITEM_FILTER) {
            EventTracker.track(getContext(), "Bill_Receipt", "Click", "Filter");
            Intent intent = new Intent();
            intent.putExtra("extra_action", 5);
            // The current filter is passed so the filter screen starts from it; the edited filter
            // comes back in onActivityResult under the same key.
            intent.putExtra("search_filter", mSearchFilter);
            intent.setClass(this, BillsFiltrateActivity.class);
            startActivityForResult(intent, REQUEST_FILTER);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens ReceiptEditActivity for a new receipt. When the list belongs to a contact, a blank
     * Receipt holding that contact is passed and newFromList is false; otherwise newFromList is
     * true and no receipt is passed. The activity is started without a result, so the new bill
     * shows up through the reload in onResume.
     */
    private void addNewBill() {
        EventTracker.track(getContext(), "Bill_Receipt", "Click", "Add");
        Intent intent = new Intent(getBaseContext(), ReceiptEditActivity.class);
        intent.putExtra("isViewMode", false);
        intent.putExtra("isEditMode", false);
        if (mCustomer != null) {
            intent.putExtra("newFromList", false);
            Bundle bundle = new Bundle();
            Receipt receipt = new Receipt();
            receipt.setContack(mCustomer);
            bundle.putSerializable("receipt", receipt);
            intent.putExtras(bundle);
        } else {
            intent.putExtra("newFromList", true);
        }
        startActivity(intent);
    }

    /**
     * With show_all the filter gets no contact and covers every receipt. Otherwise the intent must
     * carry extras, since getExtras() is dereferenced, and a null customer extra means only the id
     * is set. billList is handed to the adapter, and later code mutates this same list and calls
     * notifyDataSetChanged rather than replacing it.
     */
    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        mReceiptBiz = new ReceiptBusiness(getHelper());
        showAllList = getIntent().getBooleanExtra("show_all", false);
        if (!showAllList) {
            contackId = getIntent().getLongExtra("contackId", -1);
            mCustomer = (Contack) getIntent().getExtras().getSerializable("customer");
            setSearchFilterContack(contackId);
        }
        billList = new ArrayList<Receipt>();
        mAdapter = new CapitalListAdapter(this, billList);
        lvSuppliers.setAdapter(mAdapter);
        mIsOpenCheck = BusinessConfig.getInstance().isBillRequiredCheck();
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();

        lvSuppliers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Inverts whatever the current scrolling-while-refreshing setting is.
        lvSuppliers.setScrollingWhileRefreshingEnabled(!lvSuppliers
                .isScrollingWhileRefreshingEnabled());
        // A pull-down takes the sync path in procHandlerCallback (see PullRefreshListener).
        lvSuppliers.setOnRefreshListener(new PullRefreshListener());
        lvSuppliers.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (canLoadMore) {
                    canLoadMore = false;
                    getProcHandler().sendEmptyMessage(MSG_QUERY_LOAD_MORE);
                }
            }
        });

        lvSuppliers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // detailPosition indexes billList, which starts one position after the list view's
                // first row, so list position 1 maps to index 0; onActivityResult replaces the
                // entry at this index.
                detailPosition = position - 1;
                Intent intent = new Intent(getBaseContext(), ReceiptEditActivity.class);
                intent.putExtra("isViewMode", true);
                intent.putExtra("isEditMode", true);
                Bundle bundle = new Bundle();
                Receipt receipt = (Receipt) parent.getItemAtPosition(position);
                bundle.putSerializable("receipt", receipt);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });

        etSearchBox
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the search action reloads here; returning false lets the editor's
                        // default handling continue.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            setSearchFilterKeyWord(etSearchBox.getText().toString().trim());
                            readFirstPageData();
                        }
                        return false;
                    }
                });

        etSearchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change, including the clear done by ivClearSearch, updates the
                // keyword and reloads the first page, so each change issues its own query.
                setSearchFilterKeyWord(etSearchBox.getText().toString().trim());
                readFirstPageData();
                if (s.length() == 0) {
                    ivClearSearch.setVisibility(View.GONE);
                } else {
                    ivClearSearch.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ivClearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing goes through the TextWatcher, which resets the keyword, reloads and
                // hides this icon.
                etSearchBox.setText("");
            }
        });

        ll_add_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewBill();
            }
        });
    }

    /**
     * Creates the filter on first use, so mSearchFilter is never null after this call.
     */
    private void setSearchFilterKeyWord(String keyword) {
        if (mSearchFilter == null) {
            mSearchFilter = new SearchFilter();
        }
        mSearchFilter.setKeyword(keyword);
    }

    /**
     * A null or -1 id leaves the filter's contact untouched; the contact name is set only when the
     * customer object is known.
     */
    private void setSearchFilterContack(Long contackId) {
        if (mSearchFilter == null) {
            mSearchFilter = new SearchFilter();
        }
        if (contackId != null && contackId != -1) {
            mSearchFilter.setContackId(contackId);
            if (mCustomer != null) {
                mSearchFilter.setContackName(mCustomer.getName());
            }
        }
    }

    /**
     * Without the query right only a toast is shown and nothing loads. Otherwise it posts
     * what=MSG_QUERY_BY_SEARCH_FILTER with arg1=MSG_QUERY_PULL_REFRESH, which procHandlerCallback
     * routes to onReflash followed by a total recalculation.
     */
    private void readFirstPageData() {
        if(!UserRightManager.getInstance().canQuery("RECEIPT")){
            showToast(getString(R.string.no_permisssion_query2, "收款单"));
        }else {
            Message msg = getProcHandler().obtainMessage();
            msg.what = MSG_QUERY_BY_SEARCH_FILTER;
            msg.arg1 = MSG_QUERY_PULL_REFRESH;
            getProcHandler().sendMessage(msg);
        }
    }

    /**
     * Asks the remote API to sync receipts, then reads the first page once the batch completes.
     */
    private void syncBillData() {
        mReceiptRBiz.requestSync(new BatchListener() {
            @Override
            public void onComplete() {
                readFirstPageData();
            }
        });
    }

    /**
     * Queries from 0 with pageSize rows. A null result or a YSException posts nothing, so the UI
     * handler leaves the current list in place.
     */
    private void onReflash(SearchFilter search) {
        try {
            List<Receipt> tempList = mReceiptBiz.listReceipts(search, 0, pageSize);
            if (tempList != null) {
                Message msg = getUiHandler().obtainMessage();
                msg.what = MSG_QUERY_BY_SEARCH_FILTER;
                msg.obj = tempList;
                getUiHandler().sendMessage(msg);
            }
        } catch (YSException ex) {
            Logger.e(TAG, ex.toString());
            ErrorReporter.reportError(ex.getCause());
        }
    }


    /**
     * 获取总金额和未审核金额
     *
     * @return
     */
    public BigDecimal[] getTotalAmount() {
        // Sums amounts over every receipt from listAll, regardless of the filter; the second
        // element sums receipts whose isCheck is not 1 and stays zero unless bill checking is on.
        List<Receipt> list = mReceiptBiz.listAll();
        BigDecimal totalAmount = calculateTotalAmount(list, false);
        BigDecimal totalAmount_uncheck = BigDecimal.ZERO;
        if (mIsOpenCheck) {
            totalAmount_uncheck = calculateTotalAmount(list, true);
        }
        return new BigDecimal[]{totalAmount, totalAmount_uncheck};
    }

    /**
     * With isUncheck true, receipts whose isCheck equals 1 are skipped, and a null list gives
     * zero. For example, amounts 10 (checked) and 5 (unchecked) give 15 overall and 5 unchecked.
     */
    private BigDecimal calculateTotalAmount(List<Receipt> list, boolean isUncheck) {
        BigDecimal total = BigDecimal.ZERO;
        if (list != null) {
            for (Receipt rep : list) {
                //如果是计算未审核
                if (isUncheck && rep.getIsCheck() == 1) {
                    continue;
                }
                total = total.add(rep.getAmount());
            }
        }
        return total;
    }

    /**
     * Computes the total for the current filter. Each row contributes DecimalUtils.add2 of its
     * amount and its adjust rate parsed from string form, so every receipt needs a non-null adjust
     * rate. An empty result gives zero.
     */
    private BigDecimal calculateTotalAmount() {
        List<Receipt> list = null;
        try {
            // Loads all rows matching the current filter (limit Integer.MAX_VALUE), not only the
            // loaded pages. If the query fails null is returned and the shown total is left as is.
            list = mReceiptBiz.listReceipts(mSearchFilter,0,Integer.MAX_VALUE);
        } catch (YSException e) {
            Logger.e(TAG, e.toString());
            ErrorReporter.reportError(e.getCause());
            return null;
        }
        BigDecimal total = BigDecimal.ZERO;
        if (list != null) {
            for (Receipt rep : list) {
                total = total.add(DecimalUtils.add2(rep.getAmount(), DecimalUtils.parseSafe(rep.getAdjustRate().toString())));
            }
        }
        return total;
    }

    /**
     * Expects exactly two values (total, unchecked) and ignores any other shape. Both values are
     * rounded to the configured amount precision, and the unchecked line is written only when bill
     * checking is on.
     */
    public void refreshTotalAmoutUI(BigDecimal[] amountArr) {
        if (amountArr == null || amountArr.length != 2) {
            return;
        }
        tvTotalAmount.setText(getString(R.string.amount_total, "￥" +
                BigDecimalUtils.roundToPlainString(amountArr[0], BusinessConfig.getInstance().getAmountPrecision())));
        if (mIsOpenCheck) {
            tvTotalAmount_uncheck.setText(getString(R.string.amount_total_uncheck, "￥" +
                    BigDecimalUtils.roundToPlainString(amountArr[1], BusinessConfig.getInstance().getAmountPrecision())));
        }
    }

    /**
     * Called by the UI handler with the filtered total; a null total from a failed query leaves
     * the text as it was.
     */
    public void refreshTotalAmountUI(BigDecimal amountTotal) {
        if (amountTotal == null) {
            return;
        }
        tvTotalAmount.setText(getString(R.string.amount_total, "￥" +
                BigDecimalUtils.roundToPlainString(amountTotal, BusinessConfig.getInstance().getAmountPrecision())));
    }

    /**
     * Works like onReflash but for the page index computed in procHandlerCallback; results arrive
     * as MSG_QUERY_LOAD_MORE and are appended.
     */
    private void onLoadMore(SearchFilter search,
                            int pageNo, int pageSize) {
        try {
            List<Receipt> tempList = mReceiptBiz.listReceipts(search, pageNo, pageSize);

            if (tempList != null) {
                Message msg = getUiHandler().obtainMessage();
                msg.what = MSG_QUERY_LOAD_MORE;
                msg.obj = tempList;
                getUiHandler().sendMessage(msg);
            }
        } catch (YSException ex) {
            Logger.e(TAG, ex.toString());
            ErrorReporter.reportError(ex.getCause());
        }
    }

    /**
     * 隐藏相同日期的侧边日期控件
     *
     * @param list
     */
    private void invisibleDate(List<Receipt> list) {
        // Sorts by Receipt's natural order, then marks which rows show a date. Rows whose bill
        // number passes endsWithLSuffix count as drafts: only the first shows a date, and they
        // never change preTime. Other rows show a date only when their day start differs from the
        // last shown day, so two receipts on one day followed by one on the next give true, false,
        // true.
        Collections.sort(list);
        long preTime = 0;
        boolean isDrafts = false;
        for (Receipt rep : list) {
            if (StringUtil.endsWithLSuffix(rep.getBillNo())) {
                if (isDrafts == false) {//第一个草稿单
                    rep.setShowDate(true);
                    isDrafts = true;
                } else {
                    rep.setShowDate(false);
                }
                continue;
            }
            if (preTime == TimeUtil.toMillis(DateUtils.startOfDay(rep.getBillDate())) && preTime != 0) {
                rep.setShowDate(false);
            } else {
                rep.setShowDate(true);
                preTime = TimeUtil.toMillis(DateUtils.startOfDay(rep.getBillDate()));
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read back in onCreate.
        outState.putSerializable("serchfilter", mSearchFilter);
        outState.putInt("detailPosition", detailPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles query results and totals posted by the proc handler.
     */
    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_QUERY_BY_SEARCH_FILTER:// 首次进入加载/下拉刷新
                List<Receipt> result = (List<Receipt>) msg.obj;
                // billList is cleared before the new rows are added, so a null or empty result
                // empties the list and shows the empty layout, but only to users with the add
                // right.
                billList.clear();
                if (result != null && result.size() > 0) {
                    rl_bill_empty.setVisibility(View.GONE);
                    lvSuppliers.setVisibility(View.VISIBLE);
                    responseCount = result.size();
                    billList.addAll(result);
                    invisibleDate(billList);
                } else {
                    rl_bill_empty.setVisibility(UserRightManager.getInstance().canAdd("RECEIPT")
                            ? View.VISIBLE : View.GONE);
                    lvSuppliers.setVisibility(View.GONE);
                }
                lvSuppliers.onRefreshComplete();
                // A page shorter than pageSize ends load-more. With pageSize 50, a 50-row page
                // keeps canLoadMore true, while 37 rows, or an empty first page where
                // responseCount stays 0, set it false.
                if (pageSize != responseCount) {
                    lvSuppliers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    canLoadMore = false;
                } else {
                    canLoadMore = true;
                }
                responseCount = 0;
                mAdapter.notifyDataSetChanged();
                break;
            case MSG_QUERY_LOAD_MORE:// 第2,3...页加载
                List<Receipt> moreList = (List<Receipt>) msg.obj;
                // An empty load-more page leaves responseCount at 0, so the check below turns
                // load-more off.
                if (moreList != null && moreList.size() > 0) {
                    responseCount = moreList.size();
                    billList.addAll(moreList);
                    invisibleDate(billList);
                }
                //刷新列表
                lvSuppliers.onRefreshComplete();
                if (pageSize != responseCount) {
                    lvSuppliers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    canLoadMore = false;
                } else {
                    canLoadMore = true;
                }
                responseCount = 0;
                mAdapter.notifyDataSetChanged();
                break;
            case MSG_UI_REFRESH_TOTAL_AMOUNT:
                refreshTotalAmountUI((BigDecimal) msg.obj);
                break;
            default:
                break;
        }

        return super.uiHandlerCallback(msg);
    }

    /**
     * arg1 tells the two kinds of MSG_QUERY_BY_SEARCH_FILTER apart. readFirstPageData sets it to
     * MSG_QUERY_PULL_REFRESH and gets a direct query plus a total 100 ms later. The empty message
     * from PullRefreshListener has arg1 0 and goes to syncBillData, which reads the first page
     * after syncing.
     */
    @Override
    protected boolean procHandlerCallback(Message msg) {
        Message uiMsg;
        switch (msg.what) {
            case MSG_QUERY_BY_SEARCH_FILTER:
                if (msg.arg1 == MSG_QUERY_PULL_REFRESH) {
                    onReflash(mSearchFilter);
                    getProcHandler().sendEmptyMessageDelayed(MSG_PROC_GET_TOTAL_AMOUNT, 100);
                } else {
                    syncBillData();
                }
                break;
            case MSG_QUERY_LOAD_MORE:
                // The page index comes from the rows already loaded: 100 rows with pageSize 50
                // gives page 2.
                int pageNo = billList.size() / pageSize;
                onLoadMore(mSearchFilter, pageNo, pageSize);
                break;
            case MSG_PROC_GET_TOTAL_AMOUNT:
                // The total, which is null when the query failed, is posted to the UI handler as
                // MSG_UI_REFRESH_TOTAL_AMOUNT.
                uiMsg = getUiHandler().obtainMessage(MSG_UI_REFRESH_TOTAL_AMOUNT, calculateTotalAmount());
                getUiHandler().sendMessage(uiMsg);
                break;
            default:
                break;
        }

        return super.procHandlerCallback(msg);
    }

    /**
     * Acts only on RESULT_OK. After editing, the returned receipt replaces the opened one in place
     * and dates are recomputed without a reload. After filtering, the returned filter replaces
     * mSearchFilter and the search box text is re-applied as its keyword before reloading.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT) {//编辑界面返回
                // detailPosition is -1 when nothing was opened or none was saved, and this check
                // skips the replacement in that case.
                if (detailPosition >= 0 && detailPosition < billList.size()) {
                    billList.set(detailPosition, (Receipt) intent.getExtras().get("receipt"));
                    invisibleDate(billList);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == REQUEST_FILTER) {
                //获取筛选条件并刷新数据
                mSearchFilter = (SearchFilter) intent.getSerializableExtra("search_filter");
                setSearchFilterKeyWord(etSearchBox.getText().toString().trim());
                readFirstPageData();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Reloads the first page every time the screen resumes, which covers the first display after
     * onCreate and returns from the edit and add screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        readFirstPageData();
    }

    /**
     * Only a pull from the start triggers work. The message it sends has the same value as
     * MSG_QUERY_BY_SEARCH_FILTER with arg1 0, so it takes the sync path in procHandlerCallback.
     */
    class PullRefreshListener implements
            PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onRefresh(
                PullToRefreshBase<ListView> refreshView) {
            PullToRefreshBase.Mode mode = refreshView.getCurrentMode();
            if (mode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
                getProcHandler().sendEmptyMessage(MSG_QUERY_PULL_REFRESH);
            }
        }
    }

}
