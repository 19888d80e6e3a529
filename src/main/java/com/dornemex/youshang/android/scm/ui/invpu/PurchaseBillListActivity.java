/*
 * Shows the purchase or purchase-return bills stored locally, 50 per page, with keyword search, a
 * filter screen and a total-amount header. The intent's trans type sets the bill kind, so onCreate
 * builds the search filter first and wires the views only if that type is recognized. Each query
 * is posted as a message to the processing handler (first page, pull refresh, load more), and the
 * results go to the UI handler, which rewrites the shared invPus list behind the adapter.
 * canLoadMore and responseCount decide paging, and the total is recomputed after each first-page
 * read except in source-order mode.
 */
package com.dornemex.youshang.android.scm.ui.invpu;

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
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.business.invpu.InvPuRemoteApi;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.invpo.BillsFiltrateActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 购货单据历史列表
 */
public class PurchaseBillListActivity extends BaseListOrmLiteActivity implements View.OnClickListener {

    private static final String TAG = "PurchaseBillListActivity";
    /**
     * Intent extra holding a long trans type; only 150501 or 150502 lets generateSearchFilter
     * succeed, and any other value leaves the screen unbound.
     */
    public static final String KEY_TRANS_TYPE = "KEY_TRANS_TYPE";
    /**
     * Value of the "KEY_OPEN_MODE" extra that filters by source order ID, hides the search bar and
     * amount header, and skips the total-amount computation.
     */
    public static final int MODE_SRC_ORDER_MODE = 100;

    /**
     * Read only in source-order mode; a missing or zero ID adds no source filter.
     */
    public static final String KEY_SRC_ORDERID = "KEY_SRC_ORDERID";

    private LinearLayout llHeader;
    private TextView tvTotalAmount;
    private TextView tvTotalAmount_uncheck;
    private PullToRefreshListView lvSuppliers;
    private PurchaseBillsHistoryAdapter mAdapter;
    private LinearLayout ll_add_bill;
    private RelativeLayout rl_bill_empty;
    private TextView tv_add_tips;

    private EditText etSearchBox;
    private ImageView ivClearSearch;

    private static final int RC_FILTRATE = 0x1000;
    private static final int RC_ADD = 0x1001;

    /**
     * Handled on both handlers: on the processing side arg1 == 1 means query the local database
     * and anything else means sync from the server; on the UI side obj carries the first page.
     */
    private final int MSG_QUERY_PULL_REFRESH = 1;

    /**
     * Processing side queries the next page; UI side appends the rows in obj.
     */
    private final int MSG_QUERY_LOAD_MORE = 2;

    /**
     * Processing-only; computes the filtered total and forwards it as MSG_UI_REFRESH_TOTAL_AMOUNT
     * with a BigDecimal in obj.
     */
    private final int MSG_PROC_GET_TOTAL_AMOUNT = 4;

    private final int MSG_UI_REFRESH_TOTAL_AMOUNT = 5;

    /**
     * Both the page length for every query and the divisor that turns the loaded row count into
     * the next page index.
     */
    private final int pageSize = 50;

    /**
     * Size of the page just delivered; reset to 0 after each use so an empty or null page counts
     * as a short page.
     */
    private int responseCount = 0;

    /**
     * Cleared before a load-more is posted, so repeated last-item callbacks send one query until
     * the result decides whether paging continues.
     */
    private boolean canLoadMore = true;

    /**
     * Loaded from BusinessConfig in setDefaultValues; it gates the unchecked-total calculation and
     * its text.
     */
    private boolean mIsOpenCheck = false;

    private InvPu2Dao mInvPuBiz = null;

    /**
     * Same instance the adapter holds; the UI handler mutates it in place, and its size drives
     * load-more paging.
     */
    private List<InvPu2> invPus = null;

    /**
     * Replaced wholesale when the filter screen returns, after which the trans type is re-applied.
     */
    private SearchFilter mSearchFilter = null;

    private int mOpemMode = 0;

    /**
     * 控制历史单据页（购货历史单据和购货退货历史单据共用）的单据显示方式，传入 150501 显示的是购货单据，传入 150502 显示的是购货退货单据
     */
    private long mPurchaseType;

    /**
     * 初始化搜索参数
     *
     * @return
     */
    private boolean generateSearchFilter() {
        // Returns true only when the intent carries a recognized trans type; with no intent or an
        // unknown type it returns false and initView, setDefaultValues and bindEvents never run.
        boolean res = false;
        Intent intent = getIntent();

        if (null != intent) {
            mSearchFilter = new SearchFilter();
            // Both time bounds start at 0L for a fresh filter.
            mSearchFilter.setTimeIntervalS(0L);
            mSearchFilter.setTimeIntervalE(0L);
            mOpemMode = intent.getIntExtra("KEY_OPEN_MODE", 0);

            // 如果为源单模式打开 则需根据源单ID值筛选
            if (mOpemMode == MODE_SRC_ORDER_MODE) {
                long srcOrderID = intent.getLongExtra(KEY_SRC_ORDERID, 0L);

                if (0 != srcOrderID) {
                    mSearchFilter.setSrcOrderId(srcOrderID);
                }
            }

            // The extra defaults to 0L, so a missing type reaches the else branch and returns
            // false with mPurchaseType still 0.
            if (150501L == intent.getLongExtra(KEY_TRANS_TYPE, 0L)) {
                mSearchFilter.setTranstype(150501L);
                mPurchaseType = 150501L;
            } else if (150502L == intent.getLongExtra(KEY_TRANS_TYPE, 0L)) {
                mSearchFilter.setTranstype(150502L);
                mPurchaseType = 150502L;
            } else {
                return res;
            }

            res = true;
        }

        return res;
    }

    /**
     * 从服务器同步数据
     */
    private void syncBillData() {

        // Sync runs if the user may query either bill kind; when the batch completes,
        // readFirstPageData repeats the per-kind permission check before querying.
        if (UserRightManager.getInstance().canQuery("PU")
                || UserRightManager.getInstance().canQuery("PUBACK")) {
            // A null remote skips the sync without feedback, so a pull refresh then ends with no
            // new query.
            InvPuRemoteApi remoteApi = (InvPuRemoteApi) BizFactory
                    .getRemote(BizFactory.BizType.INVPU2);

            if (null != remoteApi) {
                remoteApi.syncBizData(new BatchListener() {

                    @Override
                    public void onComplete() {
                        readFirstPageData();
                    }
                });
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_purchase_bills_history);
        // Order matters: initView reads mOpemMode and mPurchaseType, which generateSearchFilter
        // sets.
        if (generateSearchFilter()) {
            initView();
            setDefaultValues();
            bindEvents();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-reads the first page, which refreshes the list after returning from the
        // detail or edit screens.
        readFirstPageData();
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

        // For a type-two service without the incoming-amount right, the total-amount header is
        // hidden.
        UserRightManager manager = UserRightManager.getInstance();
        // 如果权限不可见金额，隐藏订单金额
        if (ServiceHelper.isTypeTwoService() &&
                !manager.hasRight("AMOUNT", "INAMOUNT")) {
            llHeader.setVisibility(View.GONE);
        }

        // Source-order mode hides the search bar and header, and sets RESULT_OK in advance so the
        // caller gets that result when this screen closes.
        if (mOpemMode == MODE_SRC_ORDER_MODE) {
            ((LinearLayout) findViewById(R.id.ll_root_search)).setVisibility(View.GONE);
            llHeader.setVisibility(View.GONE);
            setResult(RESULT_OK);
        }
        rl_bill_empty = (RelativeLayout) findView(R.id.rl_bill_empty);
        ll_add_bill = (LinearLayout) findView(R.id.ll_add_bill);
        // 用户没有权限，隐藏新增按钮
        tv_add_tips = (TextView) findView(R.id.tv_add_tips);
        // The empty placeholder holds the add button, so it is hidden when the user cannot add
        // this kind of bill.
        if (mPurchaseType == 150501L) {
            if (!UserRightManager.getInstance().canAdd("PU")) {
                rl_bill_empty.setVisibility(View.GONE);
            }
        } else if (mPurchaseType == 150502L) {
            if (!UserRightManager.getInstance().canAdd("PUBACK")) {
                rl_bill_empty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item IDs 104 (filter) and 102 (add) are the values onOptionsItemSelected matches; both
        // use group 100.
        MenuItemCompat.setShowAsAction(menu.add(100, 104, 0, R.string.filtrate).setIcon(R.drawable.selector_actionbar_filtrate_btn), MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(menu.add(100, 102, 0, R.string.add).setIcon(R.drawable.selector_actionbar_add_btn), MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Because of short-circuiting, checkFdbIsNotExpired is evaluated only for the add item,
        // and a false result ignores the tap.
        if (item.getItemId() == 102 && checkFdbIsNotExpired()) {
            addNewBill();
        } else if (item.getItemId() == 104) {
            Intent intent = new Intent();
            // extra_action is 3 for purchase bills and 11 for any other type, and the matching
            // analytics event is logged.
            if (mPurchaseType == 150501L) {
                intent.putExtra("extra_action", 3);
                EventTracker.onEvent(getContext(), "Bill_Purchase", "Click", "Filter");
            } else {
                intent.putExtra("extra_action", 11);
                EventTracker.onEvent(getContext(), "Bill_Purchase_Return", "Click", "Filter");
            }
            // Passing the current filter lets the filter screen start from it; its result comes
            // back under RC_FILTRATE.
            if (null != mSearchFilter) {
                intent.putExtra("search_filter", mSearchFilter);
            }
            intent.setClass(PurchaseBillListActivity.this, BillsFiltrateActivity.class);
            startActivityForResult(intent, RC_FILTRATE);
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    private void addNewBill() {
        // Purchase bills are created with startActivityForResult so RC_ADD reloads the list, while
        // return bills use plain startActivity and rely on the onResume reload.
        if (mPurchaseType == 150501L) {// 购货单
            EventTracker.onEvent(getContext(), "Bill_Purchase", "Click", "Add");

            if (!UserRightManager.getInstance().canAdd("PU")) {
                showToast(getString(R.string.no_permisssion_add2, "购货单"));
            } else {
                EventTracker.onModuleEvent(getContext(), "medule_purchase_bill_create");

                Intent addintent = new Intent();
                addintent.setClass(PurchaseBillListActivity.this, PurchaseBillEditActivity.class);
                startActivityForResult(addintent, RC_ADD);

            }
        } else if (mPurchaseType == 150502L) {// 购货退货单
            EventTracker.onEvent(getContext(), "Bill_Purchase_Return", "Click", "Add");

            if (!UserRightManager.getInstance().canAdd("PUBACK")) {
                showToast(getString(R.string.no_permisssion_add2, "购货退货单"));
            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), PurchaseReturnEditActivity.class);
                startActivity(intent);
            }
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void bindEvents() {

        // Only pull-from-start is enabled; paging comes from the last-item listener, not from
        // pulling at the end.
        lvSuppliers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Inverts whatever scrolling-while-refreshing setting the list currently has.
        lvSuppliers.setScrollingWhileRefreshingEnabled(!lvSuppliers.isScrollingWhileRefreshingEnabled());
        lvSuppliers.setOnRefreshListener(new PurchaseBillRefreshListener());
        lvSuppliers.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // The guard plus immediate clear makes each reachable end of the list trigger at
                // most one load-more until uiHandlerCallback sets the flag again.
                if (canLoadMore) {
                    canLoadMore = false;
                    getProcHandler().sendEmptyMessage(MSG_QUERY_LOAD_MORE);
                }
            }
        });

        lvSuppliers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                InvPu2 invPuModel = (InvPu2) parent.getItemAtPosition(position);

                intent.putExtra("purchase_bill", invPuModel);
                intent.setClass(getContext(), PurchaseBillDetailActivity.class);
                startActivity(intent);
            }

        });

        etSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // Only the search action applies the trimmed text and reloads; returning false
                // leaves the IME's default handling in place.
                if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                    // 设置搜索条件
                    setSearchFilterKeyWord(etSearchBox.getText().toString().trim());
                    // 刷新列表
                    readFirstPageData();
                }
                return false;
            }
        });

        etSearchBox.addTextChangedListener(new TextWatcher() {

            // Every text change resets the keyword and posts a first-page query, so typing
            // searches as you go.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 设置搜索条件
                setSearchFilterKeyWord(etSearchBox.getText().toString().trim());
                // 刷新列表
                readFirstPageData();

                // The clear icon shows only while there is text; clearing through onClick fires
                // this watcher, which also resets the keyword.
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
        ivClearSearch.setOnClickListener(this);
        ll_add_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewBill();
            }
        });
    }

    @Override
    protected void setDefaultValues() {
        // The DAO is built here, before any query message can reach onReflash or onLoadMore.
        mInvPuBiz = new InvPu2Dao(getHelper());
        getProcHandler().sendEmptyMessage(MSG_CRUD_RETRIEVE);

        // 读取配置
        mIsOpenCheck = BusinessConfig.getInstance().isBillRequiredCheck();
        // The title and the add-tip text follow the filter's trans type, which
        // generateSearchFilter has already restricted to the two known values.
        if (mSearchFilter.getTranstype() == 150501L) {
            setActionBarTitle(R.string.purchase_bill);
            tv_add_tips.setText("新增购货单");
        } else if (mSearchFilter.getTranstype() == 150502L) {
            setActionBarTitle(R.string.purchase_bill_return);
            tv_add_tips.setText("新增购货退货单");
        }

        // The adapter keeps this list instance, so later updates must mutate it and call
        // notifyDataSetChanged rather than reassign it.
        invPus = new ArrayList<InvPu2>();
        mAdapter = new PurchaseBillsHistoryAdapter(PurchaseBillListActivity.this, invPus);
        lvSuppliers.setAdapter(mAdapter);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            // A first page replaces the list; a null or empty result shows the placeholder and
            // hides the list.
            case MSG_QUERY_PULL_REFRESH:
                List<InvPu2> invPuModels = (List<InvPu2>) msg.obj;
                invPus.clear();
                if (null != invPuModels && invPuModels.size() > 0) {
                    rl_bill_empty.setVisibility(View.GONE);
                    lvSuppliers.setVisibility(View.VISIBLE);
                    responseCount = invPuModels.size();
                    invPus.addAll(invPuModels);
                    // Sorting and date-header flags are recomputed over the whole list after each
                    // change.
                    invisibleDate(invPus);
                } else {
                    rl_bill_empty.setVisibility(View.VISIBLE);
                    lvSuppliers.setVisibility(View.GONE);
                }

                lvSuppliers.onRefreshComplete();

                // A full page of 50 rows allows another load; for example 37 rows sets canLoadMore
                // false and resets the mode, ending paging until the next first-page read.
                if (pageSize != responseCount) {
                    lvSuppliers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    canLoadMore = false;
                } else {
                    canLoadMore = true;
                }

                responseCount = 0;
                mAdapter.notifyDataSetChanged();
                break;
            // Load-more appends; an empty result leaves the list unchanged, and responseCount
            // stays 0, so paging stops.
            case MSG_QUERY_LOAD_MORE:
                List<InvPu2> invpus = (List<InvPu2>) msg.obj;
                if (null != invpus && invpus.size() > 0) {
                    responseCount = invpus.size();
                    invPus.addAll(invpus);
                    invisibleDate(invPus);
                }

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
        // The base class still sees every message after this switch.
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_QUERY_PULL_REFRESH:
                // arg1 == 1 comes only from readFirstPageData; the pull-refresh listener sends an
                // empty message, so a pull syncs from the server and the sync completion reads the
                // first page.
                if (1 == msg.arg1) {
                    onReflash(mSearchFilter);
                    if (mOpemMode != MODE_SRC_ORDER_MODE) {
                        // The total is recomputed 100 ms after the first-page query, and not in
                        // source-order mode.
                        getProcHandler().sendEmptyMessageDelayed(MSG_PROC_GET_TOTAL_AMOUNT, 100);
                    }
                } else {
                    syncBillData();
                }
                break;
            case MSG_QUERY_LOAD_MORE:
                // Integer division gives the start index; for example, 100 loaded rows give idx 2,
                // and 120 also give 2.
                long idx = invPus.size() / pageSize;
                onLoadMore(mSearchFilter, (int) idx, pageSize);
                break;
            case MSG_PROC_GET_TOTAL_AMOUNT:
                BigDecimal result = calculateTotalAmount();
                getUiHandler().sendMessage(getUiHandler().obtainMessage(MSG_UI_REFRESH_TOTAL_AMOUNT, result));
                break;
            default:
                break;

        }
        return super.procHandlerCallback(msg);
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {

        // Only RESULT_OK results are handled; cancelled screens change nothing.
        if (RESULT_OK == arg1) {
            switch (arg0) {
                case RC_FILTRATE:
                    // The returned filter replaces the current one, so this screen's trans type
                    // and the search box text are re-applied before reloading.
                    mSearchFilter = (SearchFilter) arg2.getSerializableExtra("search_filter");
                    mSearchFilter.setTranstype(mPurchaseType);
                    setSearchFilterKeyWord(etSearchBox.getText().toString().trim());
                    readFirstPageData();
                    break;
                case RC_ADD:
                    readFirstPageData();
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate, removing this screen from the application's registry
        // before teardown.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

    private void setSearchFilterKeyWord(String keyword) {

        // Creates a blank filter if none exists, so the keyword can always be stored.
        if (null == mSearchFilter) {
            mSearchFilter = new SearchFilter();
        }

        mSearchFilter.setKeyword(keyword);
    }

    private void readFirstPageData() {
        // A denied query right shows a toast and posts nothing; for an unrecognized type no check
        // runs.
        if (mPurchaseType == 150501L) {
            if (!UserRightManager.getInstance().canQuery("PU")) {
                showToast(getString(R.string.no_permisssion_query2, "购货单"));
                return;
            }
        } else if (mPurchaseType == 150502L) {
            if (!UserRightManager.getInstance().canQuery("PUBACK")) {
                showToast(getString(R.string.no_permisssion_query2, "购货退货单"));
                return;
            }
        }
        // arg1 = 1 marks a local database read, which keeps it apart from the pull-refresh path
        // that syncs first.
        Message msg = getProcHandler().obtainMessage();
        msg.what = MSG_QUERY_PULL_REFRESH;
        msg.arg1 = 1;
        getProcHandler().sendMessage(msg);

    }

    /**
     * 设置时间分段
     *
     * @param uis
     */
    private void invisibleDate(List<InvPu2> uis) {
        // Sorts in place using InvPu2's natural order, which also reorders the adapter's list.
        Collections.sort(uis);
        // Among bills with a blank bill number, only the first one seen shows a date header.
        boolean isFirst = false;
        long tempTime = 0;
        for (InvPu2 pu : uis) {
            if (StringUtil.isBlank(pu.getBillNo())) {
                if (!isFirst) {
                    pu.setShowDate(true);
                    isFirst = true;
                } else {
                    pu.setShowDate(false);
                }
            } else {
                // A numbered bill shows its date when its day start differs from the previous
                // numbered bill's; for example, three bills on one day give true, false, false,
                // and a bill on the next day gives true again.
                if (tempTime == TimeUtil.getDayStartMillis(pu.getDate()) && tempTime != 0) {
                    pu.setShowDate(false);
                } else {
                    pu.setShowDate(true);
                    tempTime = TimeUtil.getDayStartMillis(pu.getDate());
                }
            }

        }
    }

    /**
     * 初始化界面刷新
     *
     * @param filter
     */
    private void onReflash(SearchFilter filter) {
        // Always reads from index 0; a null result posts nothing to the UI handler.
        List<InvPu2> ulist = mInvPuBiz.queryPage(filter, 0, pageSize);
        if (ulist != null) {
            Message msg = getUiHandler().obtainMessage();
            msg.what = MSG_QUERY_PULL_REFRESH;
            msg.obj = ulist;
            getUiHandler().sendMessage(msg);
        }

    }

    /**
     * 计算金额
     *
     * @return 0-全部
     * 1-未审核
     */
    public BigDecimal[] getTotalAmount() {
        // Uses every active bill, not the search filter; the first element sums all bills of this
        // screen's type, and the second sums only unchecked ones when the check setting is on,
        // otherwise zero.
        List<InvPu2> pu2List = mInvPuBiz.listActive();
        //赋初始值
        BigDecimal checkedAmount = calculateTotalAmount(pu2List, false);
        BigDecimal uncheckedAmount = BigDecimal.ZERO;
        /**
         * 如果系统参数打开
         * 才会计算未审核
         */
        if (mIsOpenCheck) {
            uncheckedAmount = calculateTotalAmount(pu2List, true);
        }
        return new BigDecimal[]{checkedAmount, uncheckedAmount};
    }

    private BigDecimal calculateTotalAmount(List<InvPu2> puList, boolean isUnChecked) {
        BigDecimal amount = BigDecimal.ZERO;
        if (puList != null && puList.size() > 0) {
            for (InvPu2 pu2 : puList) {
                // When summing unchecked bills, those with isCheck == 1 are skipped.
                if (isUnChecked && pu2.getIsCheck() == 1) {
                    continue;
                }
                // Skipping a null type first avoids unboxing it in the comparisons below.
                if (pu2.getTransType() == null) {
                    continue;
                }
                // Only bills of this screen's type count, at their signed amount without post fee;
                // for example, amounts 100 and -30 sum to 70.
                if (mPurchaseType == 150501L &&
                        pu2.getTransType() == 150501L) {
                    amount = amount.add(pu2.getAmount());
                } else if (mPurchaseType == 150502L &&
                        pu2.getTransType() == 150502L) {
                    amount = amount.add(pu2.getAmount());
                }
            }
        }
        return amount;
    }

    /**
     * 按筛选结果计算amount
     *
     * @return 筛选结果的总金额
     */
    private BigDecimal calculateTotalAmount() {
        // Integer.MAX_VALUE as the page size fetches every bill that matches the current filter,
        // keyword included.
        List<InvPu2> pu2List = mInvPuBiz.queryPage(mSearchFilter, 0, Integer.MAX_VALUE);
        //赋初始值
        BigDecimal checkedAmount = BigDecimal.ZERO;
        if (pu2List != null && pu2List.size() > 0) {
            for (InvPu2 pu2 : pu2List) {
                if (pu2.getTransType() == null) {
                    continue;
                }
                if (mPurchaseType == 150501L &&
                        pu2.getTransType() == 150501L) {
                    // Each bill adds the absolute amount plus post fee, with nulls as zero; for
                    // example, amount -30 with fee 5 adds 35.
                    checkedAmount = checkedAmount.add(DecimalUtils.nullToZero(pu2.getAmount()).abs().
                            add(DecimalUtils.nullToZero(pu2.getPostFee())));
                } else if (mPurchaseType == 150502L &&
                        pu2.getTransType() == 150502L) {
                    checkedAmount = checkedAmount.add(DecimalUtils.nullToZero(pu2.getAmount()).abs().
                            add(DecimalUtils.nullToZero(pu2.getPostFee())));
                }
            }
        }
        return checkedAmount;
    }

    /**
     * 刷新总金额
     *
     * @param result 0-全部
     *               1-未审核
     */
    public void refreshTotalAmoutUI(BigDecimal[] result) {
        /**
         * result 长度为2
         */
        if (result == null || result.length != 2) {
            // Anything but a two-element array leaves both texts unchanged.
            return;
        }

        // The total is rounded to the configured amount precision and prefixed with the yuan sign.
        tvTotalAmount.setText(getString(R.string.amount_total, "￥" + BigDecimalUtils.roundToPlainString(result[0], BusinessConfig.getInstance().getAmountPrecision())));
        // The unchecked total is written only when the check setting is on.
        if (mIsOpenCheck) {
            tvTotalAmount_uncheck.setText(getString(R.string.amount_total_uncheck, "￥" + BigDecimalUtils.roundToPlainString(result[1], BusinessConfig.getInstance().getAmountPrecision())));
        }
    }


    /**
     * 刷新总金额
     */
    public void refreshTotalAmountUI(BigDecimal amount) {
        // A null amount keeps the previous total text.
        if (amount != null) {
            tvTotalAmount.setText(getString(R.string.amount_total, "￥" + BigDecimalUtils.roundToPlainString(amount, BusinessConfig.getInstance().getAmountPrecision())));
        }
    }


    /**
     * 加载更多
     *
     * @param filter
     * @param startIdx
     * @param pageSize
     */
    private void onLoadMore(SearchFilter filter, int startIdx, int pageSize) {

        // The pageSize parameter shadows the field, and the value comes straight from
        // procHandlerCallback.
        List<InvPu2> ulist = mInvPuBiz.queryPage(filter, startIdx, pageSize);

        if (null != ulist) {
            Message msg = getUiHandler().obtainMessage();
            msg.what = MSG_QUERY_LOAD_MORE;
            msg.obj = ulist;
            getUiHandler().sendMessage(msg);
        }
    }

    /**
     * Handles the pull gesture by posting an empty MSG_QUERY_PULL_REFRESH, which takes the
     * server-sync path.
     */
    class PurchaseBillRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Reacts only in pull-from-start mode, the only mode bindEvents and uiHandlerCallback
            // set.
            if (refreshView.getCurrentMode().compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
                getProcHandler().sendEmptyMessage(MSG_QUERY_PULL_REFRESH);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Setting empty text fires the text watcher, which clears the keyword, re-queries
                // and hides this icon.
                etSearchBox.setText("");
                break;
            default:
                break;
        }
    }
}
