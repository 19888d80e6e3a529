/*
 * Lists purchase orders page by page, with keyword and filter search, pull-to-refresh sync, a
 * running total and links to add or open an order. Each query is sent as a message to the proc
 * handler, which reads data through InvPo2Service and posts the result to the UI handler, and the
 * UI handler updates invPos and the list. invPos is the same list the adapter shows, so rows are
 * changed only there and followed by notifyDataSetChanged. Loading more is allowed only after a
 * full page of pageSize rows comes back, and canLoadMore stops duplicate load-more requests while
 * one is running.
 */
package com.dornemex.youshang.android.scm.ui.invpo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.invpo.InvPo2Service;
import com.dornemex.youshang.android.scm.business.invpo.PurchaseOrderRemote;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class PurchaseOrderListActivity extends BaseListOrmLiteActivity implements OnClickListener {

    private static final String TAG = "PurchaseBillListActivity";
    private LinearLayout llHeader;

    private TextView tvTotalAmount;

    private PullToRefreshListView lvSuppliers;

    private TextView tvTotalAmount_uncheck;
    private EditText etSearchBox;
    private ImageView ivClearSearch;
    private RelativeLayout rl_bill_empty;
    private LinearLayout ll_add_bill;
    private TextView tv_add_tips;
    /**
     * Message codes for the two handlers. MSG_QUERY_PULL_REFRESH and MSG_QUERY_LOAD_MORE are used
     * by both, as the request on the proc side and the result on the UI side.
     */
    private final int MSG_QUERY_PULL_REFRESH = 1;
    private final int MSG_QUERY_LOAD_MORE = 2;
    private PurchaseOrderAdapter mAdapter;
    private final int MSG_PROC_GET_TOTAL_AMOUNT = 3;

    private final int MSG_UI_REFRESH_TOTAL_AMOUNT = 4;

    private final int pageSize = 50;

    /**
     * The size of the last response, used only inside uiHandlerCallback to decide whether another
     * page may exist. It is reset to 0 after each use.
     */
    private int responseCount = 0;

    /**
     * Set to false as soon as a load-more is queued and set again only when a response holds
     * exactly pageSize rows.
     */
    private boolean canLoadMore = true;

    /**
     * Whether bills need audit, read once in setDefaultValues. It controls whether the unaudited
     * total is computed and shown.
     */
    private boolean mIsOpenCheck = false;

    /** 筛选界面requestCode值 */
    private final int RC_FILTRATE = 4096;

    private final int RC_ADD = 4097;
    private final int RC_DETAIL = 258;

    private InvPo2Service mInvPoBiz = null;

    /**
     * Created in setDefaultValues and given to the adapter, so it must not be replaced with a new
     * list afterwards.
     */
    private List<InvPo2> invPos = null;

    /**
     * Stays null until a keyword is typed or a filter result returns, and it is passed as is to
     * every query.
     */
    private SearchFilter mSearchFilter = null;

    /**
     * initView must run first because bindEvents and setDefaultValues use the views it finds, and
     * setDefaultValues starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_history);
        initView();
        bindEvents();
        setDefaultValues();

        YSApplication.addActivity(this);
    }

    @Override
    protected void initView() {
        llHeader = (LinearLayout) findViewById(R.id.ll_purchase_bill_history_head);
        tvTotalAmount = (TextView) findViewById(R.id.tv_total_amount);
        lvSuppliers = (PullToRefreshListView) findViewById(R.id.lv_suppliers);

        tvTotalAmount_uncheck = (TextView) findViewById(R.id.tv_total_amount_uncheck);
        etSearchBox = (EditText) findViewById(R.id.et_search_box);
        ivClearSearch = (ImageView) findViewById(R.id.iv_clear);
        etSearchBox.setHint(R.string.input_msg_to_search_purchase_order_in);

        // Hides the total amount header for users without the AMOUNT/INAMOUNT right.
        if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
            llHeader.setVisibility(View.GONE);
        }

        rl_bill_empty = (RelativeLayout) findView(R.id.rl_bill_empty);
        ll_add_bill = (LinearLayout) findView(R.id.ll_add_bill);
        tv_add_tips = (TextView) findView(R.id.tv_add_tips);

        // Without the PO add right, the empty-state add prompt is hidden, so an empty result shows
        // nothing there.
        if (!UserRightManager.getInstance().canAdd("PO")) {
            rl_bill_empty.setVisibility(View.GONE);
        }

    }

    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // 添加"筛选"按钮
        MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID, MENU_ITEM_FILTER, 0, R.string.filtrate).setIcon(
                R.drawable.selector_actionbar_filtrate_btn), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        // 添加 "添加"按钮
        MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID, MENU_ITEM_ADD, 0, R.string.add).setIcon(
                R.drawable.selector_actionbar_add_btn), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == MENU_ITEM_FILTER) {

            Intent intent = new Intent();
            // Action code 4 is passed to the filter screen unchanged. The current filter goes
            // along only when one already exists.
            intent.putExtra("extra_action", 4);
            if (mSearchFilter != null) {
                intent.putExtra("search_filter", mSearchFilter);
                intent.putExtra("ee", new LinkedHashMap<Integer, String>());
            }
            intent.setClass(this, BillsFiltrateActivity.class);
            startActivityForResult(intent, RC_FILTRATE);
            EventTracker.trackEvent(getContext(), "Bill_Purchase_Order", "Click", "Filter");
        } else if (item.getItemId() == MENU_ITEM_ADD) {
            // Adding goes ahead only when checkFdbIsNotExpired returns true, and addNewBill then
            // also checks the PO add right.
            if (this.checkFdbIsNotExpired()) {
                addNewBill();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void addNewBill() {
        // Denied users get a toast instead of the edit screen. On success, RC_ADD brings the
        // result back to onActivityResult, which reloads the first page.
        if (!UserRightManager.getInstance().canAdd("PO")) {
            showToastOnUiThread(getString(R.string.no_permisssion_add2, "购货订单"));
        } else {
            EventTracker.trackEvent(getContext(), "Bill_Purchase_Order", "Click", "Add");
            Intent intent = new Intent();
            intent.setClass(this, PurchaseOrderEditActivity.class);
            startActivityForResult(intent, RC_ADD);
        }
    }

    @Override
    protected void bindEvents() {
        lvSuppliers.setMode(Mode.PULL_FROM_START);
        // Flips the current scroll-while-refreshing setting instead of setting a fixed value.
        lvSuppliers.setScrollingWhileRefreshingEnabled(!lvSuppliers.isScrollingWhileRefreshingEnabled());
        lvSuppliers.setOnRefreshListener(new PullRefreshListener());
        lvSuppliers.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // canLoadMore is cleared before queuing, so later callbacks queue nothing until
                // the response sets it again. The page index is the number of full pages shown:
                // with 100 rows it asks for page 2.
                if (canLoadMore) {
                    canLoadMore = false;
                    getProcHandler().sendMessage(
                            getProcHandler().obtainMessage(MSG_QUERY_LOAD_MORE, invPos.size() / pageSize, 0));
                }

            }
        });

        lvSuppliers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Works because the adapter's getItem returns the InvPo2 at that position.
                intent.putExtra("purchase_bill", (InvPo2) parent.getItemAtPosition(position));

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(getContext(), PurchaseOrderDetailActivity.class);
                startActivityForResult(intent, RC_DETAIL);
            }
        });

        etSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword is trimmed and stored in the filter, and the list reloads from
                    // page one.
                    String kw = etSearchBox.getText().toString().trim();
                    setSearchFilterKeyWord(kw);
                    readFirstPageData();
                }

                return false;
            }
        });

        etSearchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every text change, including one made by the clear button, rewrites the keyword
                // and reloads page one, so results follow each keystroke.
                String kw = etSearchBox.getText().toString().trim();
                setSearchFilterKeyWord(kw);
                readFirstPageData();

                if (s.length() == 0) {
                    ivClearSearch.setVisibility(View.GONE);
                } else {
                    ivClearSearch.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ivClearSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which reloads the unfiltered list and
                // hides this button.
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

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setDefaultValues() {
        this.setActionBarTitle(R.string.purchase_order);
        tv_add_tips.setText("新增购货订单");
        // The service is built on the activity's ORM helper and is used by every query below.
        mInvPoBiz = new InvPo2Service(this.getHelper());
        this.getProcHandler().sendEmptyMessage(RC_ADD);
        // The audit setting is read once, so a later change to it takes effect only on a new
        // activity.
        mIsOpenCheck = BusinessConfig.getInstance().isBillRequiredCheck();
        invPos = new ArrayList<InvPo2>();
        // The adapter and this activity share invPos, so the UI handler updates the list by
        // changing invPos in place.
        mAdapter = new PurchaseOrderAdapter(this, invPos);
        lvSuppliers.setAdapter(mAdapter);
        readFirstPageData();

    }

    /**
     * Sends MSG_QUERY_PULL_REFRESH with arg1 1, which the proc handler treats as a local reload,
     * not a sync. Without the PO query right it shows a toast and queues nothing.
     */
    private void readFirstPageData() {
        if (!UserRightManager.getInstance().canQuery("PO")) {
            showToast(getString(R.string.no_permisssion_query2, "购货订单"));
        } else {
            Message m = getProcHandler().obtainMessage();
            m.what = MSG_QUERY_PULL_REFRESH;
            m.arg1 = 1;
            getProcHandler().sendMessage(m);
        }
    }

    /**
     * Sorts the list in place by InvPo2's natural order, then marks which rows show a date header.
     * Rows whose bill number passes endsWithLSuffix share one header on the first of them. Other
     * rows show a header whenever their day differs from the previous such row, for example days
     * 5, 5, 4 give true, false, true.
     */
    private void invisibleDate(List<InvPo2> datas) {

        Collections.sort(datas);

        boolean zeroDateFirst = false;
        long beforeTime = 0;

        for (InvPo2 po : datas) {
            if (StringUtil.endsWithLSuffix(po.getBillNo())) {
                if (!zeroDateFirst) {
                    po.setShowDate(true);
                    zeroDateFirst = true;
                } else {
                    po.setShowDate(false);
                }
            } else {
                // The date is formatted and parsed back, so rows compare by their formatted date.
                // beforeTime == 0 makes the first non-suffix row always show a header.
                if (beforeTime != TimeUtil.toTimeMillis(DateUtils.formatDate(po.getDate())) || beforeTime == 0) {
                    po.setShowDate(true);
                    beforeTime = TimeUtil.toTimeMillis(DateUtils.formatDate(po.getDate()));
                } else {
                    po.setShowDate(false);
                }
            }
        }
    }

    /**
     * Runs the remote sync for INVPO2 and, when it completes, reloads page one from local storage.
     * Nothing happens if no remote is registered.
     */
    private void syncBillData() {
        PurchaseOrderRemote puRemote = (PurchaseOrderRemote) BizFactory.getRemote(BizFactory.BizType.INVPO2);
        if (null != puRemote) {
            puRemote.syncData(new BatchListener() {

                @Override
                public void onComplete() {
                    readFirstPageData();
                }
            });
        }
    }

    /**
     * Reads page 0 with the given filter and posts it to the UI handler. A null result posts
     * nothing.
     */
    private void onReflash(SearchFilter sf) {
        List<InvPo2> invPos = mInvPoBiz.queryPage(sf, 0, pageSize);

        if (null != invPos) {
            Message m = getUiHandler().obtainMessage();
            m.what = MSG_QUERY_PULL_REFRESH;
            m.obj = invPos;
            getUiHandler().sendMessage(m);
        }
    }

    /**
     * Totals all active orders whatever the filter is. Element 0 sums every order and element 1
     * sums only unaudited ones, or stays zero when audit is off. The result has the two-element
     * shape that refreshTotalAmoutUI expects.
     */
    public BigDecimal[] getTotalAmount() {

        // 与筛选条件无关
        List<InvPo2> invPos = mInvPoBiz.listActive();

        BigDecimal totalAmount = calculateTotalAmount(invPos, false);
        BigDecimal totalAmount_uncheck = BigDecimal.ZERO;
        // 开启审核
        if (mIsOpenCheck) {
            totalAmount_uncheck = calculateTotalAmount(invPos, true);
        }

        return new BigDecimal[] { totalAmount, totalAmount_uncheck };
    }

    /**
     * With bFilterChecked true, orders with isCheck 1 are skipped. For example, amounts 10
     * (audited) and 5 (not audited) give 15, or 5 when filtered. A null list gives zero.
     */
    private BigDecimal calculateTotalAmount(List<InvPo2> invPos, boolean bFilterChecked) {
        BigDecimal totalAmount = BigDecimal.ZERO;
        if (null != invPos) {
            for (InvPo2 invPo : invPos) {
                // 是否只统计未审核
                if (bFilterChecked && invPo.getIsCheck() == 1) {
                    continue;
                }
                totalAmount = totalAmount.add(invPo.getAmount());
            }
        }

        return totalAmount;
    }

    /**
     * Sums every order that matches the current filter by asking for page 0 with Integer.MAX_VALUE
     * rows, so the total follows the search, unlike getTotalAmount.
     */
    private BigDecimal calculateTotalAmount() {
        List<InvPo2> invPos = mInvPoBiz.queryPage(mSearchFilter, 0, Integer.MAX_VALUE);
        BigDecimal totalAmount = BigDecimal.ZERO;
        if (null != invPos) {
            for (InvPo2 invPo : invPos) {
                totalAmount = totalAmount.add(invPo.getAmount());
            }
        }
        return totalAmount;
    }

    /**
     * 刷新总金额
     */
    public void refreshTotalAmoutUI(BigDecimal[] totalAmounts) {
        // Only a two-element array is shown. Amounts are rounded to the configured amount
        // precision and prefixed with ￥, and the unaudited line is updated only when audit is on.
        if (totalAmounts != null && totalAmounts.length == 2) {
            tvTotalAmount.setText(getString(R.string.amount_total, "￥"
                    + BigDecimalUtils.roundToPlainString(totalAmounts[0], BusinessConfig.getInstance()
                    .getAmountPrecision())));
            if (mIsOpenCheck) {
                tvTotalAmount_uncheck.setText(getString(R.string.amount_total_uncheck, "￥"
                        + BigDecimalUtils.roundToPlainString(totalAmounts[1], BusinessConfig.getInstance()
                        .getAmountPrecision())));
            }
        }
    }

    /**
     * 刷新总金额
     */
    public void refreshTotalAmountUI(BigDecimal totalAmount) {
        // Updates only the overall total line. The value comes from calculateTotalAmount via
        // MSG_UI_REFRESH_TOTAL_AMOUNT.
        if (totalAmount != null) {
            tvTotalAmount.setText(getString(R.string.amount_total, "￥"
                    + BigDecimalUtils.roundToPlainString(totalAmount, BusinessConfig.getInstance()
                    .getAmountPrecision())));
        }

    }

    /**
     * Posts the requested page to the UI handler, which appends it. A null result posts nothing.
     */
    private void onLoadMore(SearchFilter searchFilter, int requestPage, int pageSize) {
        List<InvPo2> invPos = mInvPoBiz.queryPage(searchFilter, requestPage, pageSize);
        if (null != invPos) {
            Message m = getUiHandler().obtainMessage();
            m.what = MSG_QUERY_LOAD_MORE;
            m.obj = invPos;
            getUiHandler().sendMessage(m);
        }
    }

    /**
     * Creates the filter on first use so a keyword can be set before any filter screen result.
     */
    private void setSearchFilterKeyWord(String keyword) {
        if (null == mSearchFilter) {
            mSearchFilter = new SearchFilter();
        }
        mSearchFilter.setKeyword(keyword);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_QUERY_PULL_REFRESH:
                // A refresh replaces the whole list. An empty or null result shows the empty state
                // and hides the list.
                final List<InvPo2> list = (List<InvPo2>) msg.obj;
                invPos.clear();
                if (list != null && list.size() > 0) {

                    rl_bill_empty.setVisibility(View.GONE);
                    lvSuppliers.setVisibility(View.VISIBLE);

                    this.responseCount = list.size();
                    invPos.addAll(list);
                    invisibleDate(invPos);
                } else {
                    rl_bill_empty.setVisibility(View.VISIBLE);
                    lvSuppliers.setVisibility(View.GONE);
                }
                lvSuppliers.onRefreshComplete();
                // Only a full page turns load-more back on. For example, 50 rows enable it and 37
                // rows disable it. responseCount is reset so a later empty reply counts as 0 rows.
                if (pageSize != this.responseCount) {
                    lvSuppliers.setMode(Mode.PULL_FROM_START);
                    this.canLoadMore = false;
                } else {
                    this.canLoadMore = true;
                }
                this.responseCount = 0;
                mAdapter.notifyDataSetChanged();
                break;

            case MSG_QUERY_LOAD_MORE:
                List<InvPo2> loadmoreInvPos = (List<InvPo2>) msg.obj;
                // Rows are appended and the whole list is sorted again, so date headers stay right
                // across page boundaries. An empty page leaves responseCount at 0, which turns
                // load-more off.
                if (loadmoreInvPos != null && loadmoreInvPos.size() > 0) {
                    this.responseCount = loadmoreInvPos.size();
                    invPos.addAll(loadmoreInvPos);
                    invisibleDate(invPos);
                }

                lvSuppliers.onRefreshComplete();
                if (pageSize != this.responseCount) {
                    lvSuppliers.setMode(Mode.PULL_FROM_START);
                    this.canLoadMore = false;
                } else {
                    this.canLoadMore = true;
                }
                this.responseCount = 0;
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

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_QUERY_PULL_REFRESH:
                // arg1 1 comes from readFirstPageData and reloads local data, then refreshes the
                // total 100 ms later. A pull-to-refresh sends arg1 0, which syncs remotely first
                // and reloads once the sync completes.
                if (msg.arg1 == 1) {
                    this.onReflash(mSearchFilter);
                    this.getProcHandler().sendEmptyMessageDelayed(MSG_PROC_GET_TOTAL_AMOUNT, 100);
                } else {
                    syncBillData();
                }

                break;
            case MSG_QUERY_LOAD_MORE:
                // The next page index is the number of full pages already loaded, taken on the UI
                // thread when the request was queued. For example, 100 rows gives page 2 and 50
                // rows gives page 1. This relies on load-more being enabled only after full pages.
                int page = msg.arg1;
                onLoadMore(mSearchFilter, page, pageSize);

                break;

            case MSG_PROC_GET_TOTAL_AMOUNT:
                // 获取总金额
                BigDecimal totalAmount = calculateTotalAmount();
                // The filtered total is computed on the proc side and only shown by the UI
                // handler.
                this.getUiHandler().sendMessage(
                        this.getUiHandler().obtainMessage(MSG_UI_REFRESH_TOTAL_AMOUNT, totalAmount));
                break;
            default:
                break;
        }
        return super.procHandlerCallback(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancel, leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RC_FILTRATE:

                    // The returned filter replaces the current one, so the search box keyword is
                    // set on it again to keep the typed search.
                    mSearchFilter = (SearchFilter) data.getSerializableExtra("search_filter");
                    String kw = etSearchBox.getText().toString().trim();
                    setSearchFilterKeyWord(kw);
                    readFirstPageData();
                    break;

                case RC_ADD:
                case RC_DETAIL:
                    readFirstPageData();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Only the pull-from-start gesture syncs. The message carries arg1 0, so
            // procHandlerCallback takes the sync branch.
            if (refreshView.getCurrentMode().compareTo(Mode.PULL_FROM_START) == 0) {

                PurchaseOrderListActivity.this.getProcHandler().sendEmptyMessage(MSG_QUERY_PULL_REFRESH);
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Removes the registration made in onCreate.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key press, not only back, clears the remote's orders before the default key
        // handling runs.
        PurchaseOrderRemote puRemote = (PurchaseOrderRemote) BizFactory.getRemote(BizFactory.BizType.INVPO2);
        if (null != puRemote) {
            puRemote.clearOrders();
        }
        return super.onKeyDown(keyCode, event);
    }

}
