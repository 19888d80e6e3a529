/*
 * Lists stock-in or stock-out bills from the local store, with paging, keyword search, a filter
 * screen and pull-to-refresh; the subclass picks the type through getBillType (0 for in, anything
 * else for out). A query is posted to the proc handler, which reads a page through the matching
 * ItemStore and posts the list to the UI handler. The UI handler then replaces or extends mList
 * and notifies the adapter. Pull-to-refresh first runs the remote syncAll and then reads page one
 * again; typing, searching, returning from other screens and onResume read page one directly.
 * mList, mSearchFilter and selectPosition are shared by these paths and saved across recreation.
 */
package com.dornemex.youshang.android.scm.ui.inventory.invoi;

import android.app.Activity;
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
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinItemStore;
import com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinRemote;
import com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutItemStore;
import com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutRemote;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiItem;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.inventory.invoi.adapter.InvoiListAdapter;
import com.dornemex.youshang.android.scm.ui.invpo.BillsFiltrateActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * T is the bill item type held in mList; the unchecked casts of store results to List<T> depend on
 * the subclass's getBillType matching T.
 */
public abstract class InvoiBaseListActivity<T extends InvoiItem> extends BaseListOrmLiteActivity {
    private final String TAG = InvoiBaseListActivity.class.getSimpleName();

    private static final int REQUEST_DETAIL = 101;
    private static final int REQUEST_FILTER = 102;
    private static final int REQUEST_ADD = 103;

    /**
     * The same what codes serve both handlers; on the proc side, arg1 of MSG_QUERY_PULL_REFRESH
     * picks a local read of page one (1) or a sync first (0, as sent by the pull gesture).
     */
    private final int MSG_QUERY_PULL_REFRESH = 1;
    private final int MSG_QUERY_LOAD_MORE = 2;
    /**
     * Rows per page; a page shorter than this marks the end of the data.
     */
    private final int pageSize = 50;
    /**
     * Size of the last page received; it is compared with pageSize and then reset to 0.
     */
    private int responseCount = 0;
    /**
     * Keeps load-more requests from repeating: cleared when one is sent, and set again only when a
     * full page comes back.
     */
    private boolean canLoadMore = true;
    private List<T> mList;
    private BigDecimal totalAmount = BigDecimal.ZERO;
    private InvoiListAdapter mAdapter;
    private PullToRefreshListView lv_list_invoi;
    private SearchFilter mSearchFilter;
    private LinearLayout ll_total_amount;
    private TextView tv_total_amount;
    private InvoioutItemStore mInvoioutBiz;
    private InvoioutRemote mInvoioutRBiz;
    private InvoiinItemStore mInvoiinBiz;
    private InvoiinRemote mInvoiinRBiz;
    private EditText etSearchBox;
    private ImageView ivClearSearch;
    private final int DEFAULT_SELECT_P = -1;
    /**
     * Index in mList of the bill opened in the detail screen, used when its result returns to
     * update or remove that row; -1 until a row is clicked.
     */
    private int selectPosition = DEFAULT_SELECT_P;// bill select position

    // 空列表
    private RelativeLayout rl_bill_empty;
    private LinearLayout ll_add_bill; // 新增单据
    private TextView tv_add_tips; // 新增单据tips
    /**
     * 0 selects stock-in in every branch of this class; it is set from getBillType in initBiz.
     */
    protected int mBillType = -1;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YSApplication.addActivity(this);
        // State is restored before the layout is set, so setDefaultValues reuses the restored
        // mList instead of creating an empty one; invisibleDate recomputes the date flags for it.
        if (savedInstanceState != null) {
            selectPosition = savedInstanceState.getInt("selectPosition", DEFAULT_SELECT_P);
            mSearchFilter = (SearchFilter) savedInstanceState.getSerializable("serchfilter");
            mList = (List<T>) savedInstanceState.getSerializable("billList");
            invisibleDate(mList);
        }
        setContentView(R.layout.activity_invoi_list);
        // initBiz must run first, because initView, bindEvents and setDefaultValues all branch on
        // mBillType, which would otherwise still be -1 and be treated as stock-out.
        initBiz();
        initView();
        bindEvents();
        setDefaultValues();
    }

    private void initBiz() {
        mBillType = getBillType();
        // The stores and remotes for both in and out are fetched whatever the bill type; later
        // code uses only the pair that matches mBillType.
        mInvoiinBiz = (InvoiinItemStore) BizFactory.getDao(BizFactory.BizType.INVOIIN);
        mInvoiinRBiz = (InvoiinRemote) BizFactory.getRemote(BizFactory.BizType.INVOIIN);
        mInvoioutBiz = (InvoioutItemStore) BizFactory.getDao(BizFactory.BizType.INVOIOUT);
        mInvoioutRBiz = (InvoioutRemote) BizFactory.getRemote(BizFactory.BizType.INVOIOUT);

    }

    @Override
    protected void initView() {
        lv_list_invoi = (PullToRefreshListView) findViewById(R.id.lv_list_invoi);
        ll_total_amount = (LinearLayout) findViewById(R.id.ll_total_amount);
        tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
        etSearchBox = (EditText) findViewById(R.id.et_search_box);
        ivClearSearch = (ImageView) findViewById(R.id.iv_clear);

        if (mBillType == 0) {
            etSearchBox.setHint(R.string.input_msg_to_search_purchase_order_in);
        } else {
            etSearchBox.setHint(R.string.input_msg_to_search_purchase_order_out);
        }

        // 空态
        rl_bill_empty = (RelativeLayout) findView(R.id.rl_bill_empty);
        ll_add_bill = (LinearLayout) findView(R.id.ll_add_bill);
        tv_add_tips = (TextView) findView(R.id.tv_add_tips);
        // Without the add right for this type (IO for in, OO for out), the empty-state panel with
        // its add button is hidden here.
        if (mBillType == 0) {
            if (!UserRightManager.getInstance().canAdd("IO")) {
                rl_bill_empty.setVisibility(View.GONE);
            }
        } else {
            if (!UserRightManager.getInstance().canAdd("OO")) {
                rl_bill_empty.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The filter item (id 104) is always added; the early returns below skip the add item (id
        // 102) when the user may not add this bill type.
        MenuItem filter = menu.add(100, 104, Menu.NONE, R.string.filtrate);
        filter.setIcon(R.drawable.selector_actionbar_filtrate_btn);
        MenuItemCompat.setShowAsAction(filter, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        if (mBillType == 0) {
            if (!UserRightManager.getInstance()
                    .canAdd("IO")) {
                return super.onCreateOptionsMenu(menu);
            }
        } else {
            if (!UserRightManager.getInstance()
                    .canAdd("OO")) {
                return super.onCreateOptionsMenu(menu);
            }
        }

        MenuItem addAction = menu.add(100, 102, Menu.NONE, R.string.add);
        addAction.setIcon(R.drawable.selector_actionbar_add_btn);
        MenuItemCompat.setShowAsAction(addAction, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add runs only when checkFdbIsNotExpired returns true. Filter opens BillsFiltrateActivity
        // with action 8 for in or 9 for out, plus the current filter when there is one, and its
        // result returns as REQUEST_FILTER.
        if (item.getItemId() == 102) {
            if (checkFdbIsNotExpired()) {
                addNewBill();
            } else {
                return super.onOptionsItemSelected(item);
            }
        } else if (item.getItemId() == 104) {
            Intent intent = new Intent();
            if (mBillType == 0) {
                intent.putExtra("extra_action", 8);//in
                EventTracker.trackEvent(getContext(), "Bill_Invoi_in", "Click", "Filter");
            } else {
                intent.putExtra("extra_action", 9);//out
                EventTracker.trackEvent(getContext(), "Bill_Invoi_out", "Click", "Filter");
            }
            if (mSearchFilter != null) {
                intent.putExtra("search_filter", mSearchFilter);
            }
            intent.setClass(getContext(), BillsFiltrateActivity.class);
            startActivityForResult(intent, REQUEST_FILTER);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 新增单据
     */
    private void addNewBill() {
        // The add right is checked again because this method is also reached from the empty-state
        // button. The edit screen opens in "add" mode, and REQUEST_ADD reloads page one on return.
        if (mBillType == 0) {
            EventTracker.trackEvent(getContext(), "Bill_Invoi_in", "Click", "Add");
            if (!UserRightManager.getInstance()
                    .canAdd("IO")) {
                showToast(getString(R.string.no_permisssion_add2, "其他入库单"));
            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), InvoiinEditActivity.class);
                intent.putExtra("pageType", "add");
                startActivityForResult(intent, REQUEST_ADD);
            }
        } else {
            EventTracker.trackEvent(getContext(), "Bill_Invoi_out", "Click", "Add");
            if (!UserRightManager.getInstance()
                    .canAdd("OO")) {
                showToast(getString(R.string.no_permisssion_add2, "其他出库单"));
            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), InvoioutEditActivity.class);
                intent.putExtra("pageType", "add");
                startActivityForResult(intent, REQUEST_ADD);
            }
        }
    }

    @Override
    protected void bindEvents() {
        lv_list_invoi.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the start posts MSG_QUERY_PULL_REFRESH with arg1 0, which the proc
                // handler turns into syncData. Without the query right the refresh is completed at
                // once, so the indicator is closed.
                boolean canQuery;
                if (mBillType == 0) {
                    canQuery = UserRightManager.getInstance().canQuery("IO");
                } else {
                    canQuery = UserRightManager.getInstance().canQuery("OO");
                }
                if (canQuery) {
                    if (refreshView.getCurrentMode().compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
                        getProcHandler().sendEmptyMessage(MSG_QUERY_PULL_REFRESH);
                    }
                } else {
                    lv_list_invoi.onRefreshComplete();
                }
            }

        });

        lv_list_invoi.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                boolean canQuery;
                if (mBillType == 0) {
                    canQuery = UserRightManager.getInstance().canQuery("IO");
                } else {
                    canQuery = UserRightManager.getInstance().canQuery("OO");
                }
                if (canQuery) {
                    // canLoadMore is cleared before posting, so repeated last-item callbacks
                    // during a load send only one request; uiHandlerCallback sets it again.
                    if (canLoadMore) {
                        canLoadMore = false;
                        getProcHandler().sendEmptyMessage(MSG_QUERY_LOAD_MORE);
                    }
                }
            }
        });

        lv_list_invoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted from the list view position to index mList, and the index is
                // kept in selectPosition for the detail result.
                int p = position - 1;
                InvoiItem invoiItem = mList.get(p);
                Intent intent = new Intent();
                if (mBillType == 0) {
                    intent.setClass(getContext(), InvoiinDetailActivity.class);
                } else {
                    intent.setClass(getContext(), InvoioutDetailActivity.class);
                }
                intent.putExtra("KEY_BILL_ID", invoiItem.getBillId());
                selectPosition = p;
                startActivityForResult(intent, REQUEST_DETAIL);
            }
        });

        etSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key stores the text as the keyword and reads page one; returning
                // false lets the editor's default handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    setSearchFilterKeyWord(etSearchBox.getText().toString());
                    readFirstPageData();
                }
                return false;
            }
        });

        etSearchBox.addTextChangedListener(new TextWatcher() {

            // Every text change, including the clear made by the clear icon, reruns the keyword
            // query on page one; the clear icon is visible only while the box has text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSearchFilterKeyWord(etSearchBox.getText().toString());
                readFirstPageData();
                if (s.length() == 0) {
                    ivClearSearch.setVisibility(View.GONE);
                } else {
                    ivClearSearch.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });

        ivClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Return 0 for stock-in; any other value is treated as stock-out.
     */
    protected abstract int getBillType();

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        if (mBillType == 0) {
            setActionBarTitle("其他入库单");
            tv_add_tips.setText("新增入库单");
        } else {
            setActionBarTitle("其他出库单");
            tv_add_tips.setText("新增出库单");
        }

        // Only PULL_FROM_START is set, so more pages come from the last-item listener rather than
        // a pull from the end.
        lv_list_invoi.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_list_invoi.setScrollingWhileRefreshingEnabled(!lv_list_invoi
                .isRefreshing());

        // The adapter receives this same list object, so later clear and addAll calls on mList
        // change what it shows after notifyDataSetChanged.
        if (mList == null) {
            mList = new ArrayList<T>();
        }
        if (mBillType == 0) {
            mAdapter = new InvoiListAdapter(this, mList, InvoiListAdapter.InvoiMode.INVOI_IN_LIST);
            // Under isTypeTwoService the total-amount bar is hidden without the AMOUNT right that
            // matches the type: INAMOUNT for in, COSTAMOUNT for out.
            if (ServiceHelper.isTypeTwoService()) {
                if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
                    ll_total_amount.setVisibility(View.GONE);
                }
            }
        } else {
            mAdapter = new InvoiListAdapter(this, mList, InvoiListAdapter.InvoiMode.INVOI_OUT_LIST);
            if (ServiceHelper.isTypeTwoService()) {
                if (!UserRightManager.getInstance().hasRight("AMOUNT", "COSTAMOUNT")) {
                    ll_total_amount.setVisibility(View.GONE);
                }
            }
        }
        lv_list_invoi.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The loaded bills are saved whole, so onCreate can rebuild the list before any query. The
        // cast works because mList is either created as an ArrayList or read back from a saved
        // Bundle.
        outState.putInt("selectPosition", selectPosition);
        outState.putSerializable("serchfilter", mSearchFilter);
        outState.putSerializable("billList", (Serializable) mList);
        super.onSaveInstanceState(outState);
    }

    /**
     * 设置关键字
     *
     * @param key
     */
    private void setSearchFilterKeyWord(String key) {
        // The filter is created lazily, so a keyword can be set before the filter screen has
        // returned one; the filter's other fields are kept.
        if (mSearchFilter == null) {
            mSearchFilter = new SearchFilter();
        }
        mSearchFilter.setKeyword(key);
    }

    /**
     * Called from search, the filter and add results, sync completion and onResume. arg1 1 makes
     * the proc handler read the local store without syncing; without the query right only a toast
     * is shown.
     */
    protected void readFirstPageData() {
        boolean canQuery;
        if (mBillType == 0) {
            canQuery = UserRightManager.getInstance().canQuery("IO");
        } else {
            canQuery = UserRightManager.getInstance().canQuery("OO");
        }
        if (canQuery) {
            Message msg = getProcHandler().obtainMessage();
            msg.what = MSG_QUERY_PULL_REFRESH;
            msg.arg1 = 1;
            getProcHandler().sendMessage(msg);
        } else {
            if (mBillType == 0) {
                showToast(getString(R.string.no_permisssion_add2, "其他入库单"));
            } else {
                showToast(getString(R.string.no_permisssion_add2, "其他出库单"));
            }
        }
    }

    /**
     * 代入第一页数据
     */
    @SuppressWarnings("unchecked")
    private void onReflash(SearchFilter searchFilter) {
        // The amount is summed over the whole filtered set, not just this page, and then page 0 of
        // pageSize rows is read. A null list posts nothing, so the UI is not updated.
        List<T> list;
        if (mBillType == 0) {
            totalAmount = mInvoiinBiz.sumTotalAmount(searchFilter);
            list = (List<T>) mInvoiinBiz.queryPage(searchFilter, 0, pageSize);
        } else {
            totalAmount = mInvoioutBiz.sumTotalAmount(searchFilter);
            list = (List<T>) mInvoioutBiz.queryPage(searchFilter, 0, pageSize);
        }
        if (list != null) {
            Message message = getUiHandler().obtainMessage();
            message.what = MSG_QUERY_PULL_REFRESH;
            message.obj = list;
            getUiHandler().sendMessage(message);
        }
    }

    /**
     * 加载更多
     *
     * @param searchFilter
     * @param pageIndex
     * @param pageSize
     */
    @SuppressWarnings("unchecked")
    private void onLoadMore(SearchFilter searchFilter, int pageIndex, int pageSize) {
        // pageIndex counts pages, not rows: with pageSize 50, index 2 asks for the page after the
        // first two.
        List<T> list;
        if (mBillType == 0) {
            list = (List<T>) mInvoiinBiz.queryPage(searchFilter, pageIndex, pageSize);
        } else {
            list = (List<T>) mInvoioutBiz.queryPage(searchFilter, pageIndex, pageSize);
        }
        if (list != null) {
            Message message = getUiHandler().obtainMessage();
            message.what = MSG_QUERY_LOAD_MORE;
            message.obj = list;
            getUiHandler().sendMessage(message);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_QUERY_PULL_REFRESH:
                // A refresh replaces the list. The total is shown first and mList is cleared; then
                // mList is filled and its flags recomputed, or the empty panel is shown in place
                // of the list when no rows arrive.
                tv_total_amount.setText("￥" + totalAmount);
                List<T> list = (List<T>) msg.obj;
                mList.clear();
                if (list != null && list.size() > 0) {
                    rl_bill_empty.setVisibility(View.GONE);
                    lv_list_invoi.setVisibility(View.VISIBLE);
                    responseCount = list.size();
                    mList.addAll(list);
                    invisibleDate(mList);
                } else {
                    rl_bill_empty.setVisibility(View.VISIBLE);
                    lv_list_invoi.setVisibility(View.GONE);
                }
                lv_list_invoi.onRefreshComplete();
                // A short page ends paging. Example: 50 rows keep canLoadMore true, while 37 rows,
                // or none (responseCount stays 0), set it false. The count is then reset for the
                // next response.
                if (pageSize != responseCount) {
                    lv_list_invoi.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    canLoadMore = false;
                } else {
                    canLoadMore = true;
                }

                responseCount = 0;
                mAdapter.notifyDataSetChanged();
                break;
            case MSG_QUERY_LOAD_MORE:
                List<T> more = (List<T>) msg.obj;
                // More rows are appended after the current ones, and invisibleDate then sorts the
                // whole list, so new rows can land among the old ones.
                if (more != null && more.size() > 0) {
                    responseCount = more.size();
                    mList.addAll(more);
                    invisibleDate(mList);
                }
                lv_list_invoi.onRefreshComplete();
                if (pageSize != responseCount) {
                    lv_list_invoi.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    canLoadMore = false;
                } else {
                    canLoadMore = true;
                }
                responseCount = 0;
                mAdapter.notifyDataSetChanged();
                break;
        }
        return super.uiHandlerCallback(msg);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean procHandlerCallback(Message message) {
        switch (message.what) {
            case MSG_QUERY_PULL_REFRESH:
                // readFirstPageData sends arg1 1. The pull gesture sends an empty message with
                // arg1 0, so a sync runs first, and its completion calls readFirstPageData.
                if (message.arg1 == 1) {
                    onReflash(mSearchFilter);
                } else {
                    syncData();
                }
                break;
            case MSG_QUERY_LOAD_MORE:
                // The next page index comes from the rows already held: 50 rows give 1, and 100
                // give 2.
                int pageIndex = mList.size() / pageSize;
                onLoadMore(mSearchFilter, pageIndex, pageSize);
                break;
        }
        return super.procHandlerCallback(message);
    }

    /**
     * 去掉连接显示日期
     *
     * @param list
     */
    private void invisibleDate(List<T> list) {
        // Sorts by the item's natural order, then sets showDate on each row. Of the bills for
        // which StringUtil.endsWithLSuffix holds, only the first shows a date. Any other bill
        // shows its date when its day start differs from the last shown day, so three bills on one
        // day show it only on the first. oldTime 0 means no date has been shown yet, and only
        // non-suffix rows update it.
        Collections.sort(list);
        long oldTime = 0;
        boolean isSetNoBillNoTrue = false;
        for (T t : list) {
            if (StringUtil.endsWithLSuffix(t.getBillNo())) {
                if (!isSetNoBillNoTrue) {
                    t.setShowDate(true);
                    isSetNoBillNoTrue = true;
                } else {
                    t.setShowDate(false);
                }
            } else {
                if (oldTime == TimeUtil.getDayStartTime(t.getDate())
                        && oldTime != 0) {
                    t.setShowDate(false);
                } else {
                    t.setShowDate(true);
                    oldTime = TimeUtil.getDayStartTime(t.getDate());
                }
            }
        }
    }

    private void syncData() {
        // syncAll runs for the current bill type, and readFirstPageData runs on completion, so the
        // list then reflects the synced local data.
        if (mBillType == 0) {
            mInvoiinRBiz.syncAll(new BatchListener() {
                @Override
                public void onComplete() {
                    readFirstPageData();
                }
            });
        } else {
            mInvoioutRBiz.syncAll(new BatchListener() {
                @Override
                public void onComplete() {
                    readFirstPageData();
                }
            });
        }
    }

    /**
     * 再此监听activityforResult事件
     * <p>
     * 通过这个监听刷新列表
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int reqeustCode, int resultCode, Intent data) {
        super.onActivityResult(reqeustCode, resultCode, data);
        // An add result reloads page one whatever the result code is.
        if (reqeustCode == REQUEST_ADD) {
            readFirstPageData();
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (reqeustCode == REQUEST_FILTER) {
                // The filter screen returns a whole SearchFilter, which replaces the current
                // object.
                mSearchFilter = (SearchFilter) data.getSerializableExtra("search_filter");
                readFirstPageData();
            } else if (reqeustCode == REQUEST_DETAIL) {
                InvoiItem invoiItem;
                // The detail screen returns the bill under a key for each type, plus a "delete"
                // flag. A delete removes the row at selectPosition; otherwise a returned bill
                // replaces that row. Date flags are recomputed in both cases.
                if (mBillType == 0) {
                    invoiItem = (InvoiItem) data.getExtras().getSerializable("invoiinItem");
                } else {
                    invoiItem = (InvoiItem) data.getExtras().getSerializable("invoioutItem");
                }
                boolean isDelete = data.getBooleanExtra("delete", false);
                if (isDelete) {
                    mList.remove(selectPosition);
                    invisibleDate(mList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (invoiItem != null) {
                        mList.set(selectPosition, (T) invoiItem);
                        invisibleDate(mList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads page one, including the return from screens opened for a result.
        readFirstPageData();
    }

    @Override
    protected void onDestroy() {
        // Undoes the YSApplication.addActivity call made in onCreate.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }
}
