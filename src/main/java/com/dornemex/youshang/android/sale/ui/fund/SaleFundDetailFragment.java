/*
 * Lists fund entries for one account filter, with keyword search and paging in pages of 50 rows.
 * Every load follows one path: loadFundData posts the page type to the worker handler, and
 * loadFundDataFromDB queries SaleFundReport with the filter, keyword and offset. The result goes
 * to the UI handler, where refreshFundView replaces or appends rows, marks date headers and
 * notifies the adapter. The filter comes from the arguments or defaults to today for all accounts.
 * The host or the date dialog can replace it, and the dialog also reports it through
 * OnSaleFundRefreshListener. mCanLoadMore is shared by the scroll listener and refreshFundView, so
 * scrolling asks for at most one next page until a result arrives.
 */
package com.dornemex.youshang.android.sale.ui.fund;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.fund.SaleFundReport;
import com.dornemex.youshang.android.sale.model.fund.SaleFundAccountItem;
import com.dornemex.youshang.android.sale.ui.fund.adapter.SaleFundItemAdapter;
import com.dornemex.youshang.android.sale.ui.fund.filter.DateFilterDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaleFundDetailFragment extends BaseFragment {

    /** 加载后续分页记录 **/
    private static final int TYPE_LOAD_OTHER_PAGE = 0;

    /** 加载第一页记录 **/
    private static final int TYPE_LOAD_FIRST_PAGE = 1;

    /** 分页加载 */
    private boolean mCanLoadMore = true;

    /** 每页加载数据量 */
    private final int DEFAULT_LOAD_PAGE_SIZE = 50;

    /** 事件：加载收支明细数据的指令ID */
    private static final int EVENT_PROC_FUND_LOAD_DATA_FROM_DB = 102;

    /** 事件：更新收支明细数据到UI */
    private static final int EVENT_UI_REFRESH_FUND_VIEW = 202;

    /** 收支账户：缓存数据 */
    private List<SaleFundAccountItem> saleFundAccountItems;
    /** 收支账户：业务操作类 */
    private SaleFundReport saleFundBiz;
    /** 收支账户：数据适配器 */
    private SaleFundItemAdapter saleFundListAdapter;

    /** 右边详情自定义titile */
    private CustomActionBar rightActionBar;

    /** 按关键字搜索输入框 */
    private EditText editSearch;

    /** 收支明细：列表展现View */
    private ListView fundListView;

    /** Fragment刷新接口 */
    private OnSaleFundRefreshListener onSaleFundRefreshListener;

    /** 账户查找过滤器(包含日期和收支账户id) */
    private SearchFilter searchFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_sale_fund_detail, container, false);
        // initData must run before initView and setDefaultValues, which use the adapter and
        // searchFilter it creates.
        initData();
        initView(contentView);
        setDefaultValues();
        bindEvents();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page loads here, after the views and listeners above are in place.
        loadFundData(TYPE_LOAD_FIRST_PAGE);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (getArguments() != null) {
            // A host can pass a filter under SALE_FUND_SEARCH_FILTER; a missing or null one leads
            // to the default below.
            searchFilter = (SearchFilter) getArguments().getSerializable("SALE_FUND_SEARCH_FILTER");
        }
        saleFundAccountItems = new ArrayList<SaleFundAccountItem>();
        saleFundBiz = new SaleFundReport(DatabaseHelper.getDatabaseHelper(getActivity()));
        saleFundListAdapter = new SaleFundItemAdapter(getActivity(), saleFundAccountItems);

        if (searchFilter == null) {
            searchFilter = new SearchFilter();
            searchFilter.setUsername(YSApplication.getFdbUseUserName());
            searchFilter.setDateType(1);// 默认今天，
            searchFilter.setTimeIntervalS(DateUtils.getDayStart());
            searchFilter.setTimeIntervalE(DateUtils.getDayEnd());
            searchFilter.setAccountName(getString(R.string.sale_all_account));
        }
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        editSearch = (EditText) findView(contentView, R.id.et_search);
        editSearch.setHint(R.string.sale_account_search_hint);
        fundListView = (ListView) findView(contentView, R.id.fund_list_view);
        rightActionBar = (CustomActionBar) findView(contentView, R.id.right_custom_actionbar);
        fundListView.setAdapter(saleFundListAdapter);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // On tablets the back button is hidden; elsewhere it is shown and finishes the host
        // activity.
        if (OrientationManager.getInstance().isTablet()) {
            rightActionBar.setLeftBtnVisible(false);
        } else {
            rightActionBar.setLeftBtnVisible(true);
        }
        rightActionBar.setTxtTitle(searchFilter.getAccountName());
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        rightActionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                getActivity().finish();
            }

            @Override
            public void onRightClick() {
                showDateFilterDialog();
            }

        });

        fundListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             * 当前listview的状态
             * {@link AbsListView.OnScrollListener#SCROLL_STATE_IDLE}、
             * {@link AbsListView.OnScrollListener#SCROLL_STATE_FLING}、
             * {@link AbsListView.OnScrollListener#SCROLL_STATE_TOUCH_SCROLL}
             */
            private int scrollState = SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Example: total 50, first 20, visible 5 gives 20+5+25 = 50, so a load starts 25
                // rows before the end; the exact-end test covers lists that reach the end without
                // matching. A load fires only during a scroll and while mCanLoadMore is set.
                if ((first + visible + 25 == total || first + visible == total)
                        && scrollState != SCROLL_STATE_IDLE && mCanLoadMore) {
                    // Cleared at once so later scroll callbacks do not queue the same page again;
                    // refreshFundView sets it again when a full page arrives.
                    mCanLoadMore = false;
                    loadFundData(TYPE_LOAD_OTHER_PAGE);
                }
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change reloads the first page; the keyword itself is read from the box
                // when the query runs.
                loadFundData(TYPE_LOAD_FIRST_PAGE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 显示日期过滤对话框
     */
    private void showDateFilterDialog() {
        DateFilterDialog dialog = new DateFilterDialog(getActivity(), searchFilter);
        dialog.setConfirmListener(new DateFilterDialog.OnConfirmListener() {
            @Override
            public void onConfirm(SearchFilter filter) {
                // The dialog's filter replaces the current one, the first page reloads, and the
                // host is told so it can refresh its own views.
                searchFilter = filter;
                loadFundData(TYPE_LOAD_FIRST_PAGE);
                if (onSaleFundRefreshListener != null) {
                    onSaleFundRefreshListener.refresh(searchFilter);
                }
            }
        });
        dialog.show();
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
        case EVENT_UI_REFRESH_FUND_VIEW:
            // The cast matches the list posted by loadFundDataFromDB, and arg1 carries the page
            // type through.
            refreshFundView((List<SaleFundAccountItem>) msg.obj, msg.arg1);
            break;
        }
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
        case EVENT_PROC_FUND_LOAD_DATA_FROM_DB:
            loadFundDataFromDB(msg.arg1);
            break;
        }
        return super.procHandlerCallback(msg);
    }

    /**
     * 加载收支数据
     */
    private void loadFundData(int procType) {
        // arg1 carries the page type; the query itself runs later in procHandlerCallback.
        getProcHandler().sendMessage(getProcHandler().obtainMessage(EVENT_PROC_FUND_LOAD_DATA_FROM_DB, procType, -1, null));
    }

    /**
     * 加载收支明细数据
     * 
     * @param searchFilter
     */
    public void loadFundData(SearchFilter searchFilter) {
        // Replaces the whole filter, including the account, so the title follows the new account
        // name before the first page reloads.
        this.searchFilter = searchFilter;
        rightActionBar.setTxtTitle(searchFilter.getAccountName());
        getProcHandler().sendMessage(getProcHandler().obtainMessage(EVENT_PROC_FUND_LOAD_DATA_FROM_DB, TYPE_LOAD_FIRST_PAGE, -1, null));
    }

    /**
     * 从DB中获取收支数据
     */
    private void loadFundDataFromDB(int procType) {
        // The keyword is taken from the search box at query time, so every load, paging included,
        // uses the current text.
        searchFilter.setKeyword(editSearch.getText().toString().trim());
        int offSet = 0;
        // Example: with 100 rows loaded, a next-page load asks for offset 100 and up to 50 rows; a
        // first-page load always starts at 0.
        if (procType != TYPE_LOAD_FIRST_PAGE) {
            offSet = saleFundAccountItems.size();
        }
        List<SaleFundAccountItem> accountItemList = saleFundBiz.queryFundAccountItems(
                searchFilter, offSet, DEFAULT_LOAD_PAGE_SIZE);
        getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UI_REFRESH_FUND_VIEW, procType, -1, accountItemList));
    }

    /**
     * 更新收支明细数据到UI
     * 
     * @param data
     */
    private void refreshFundView(List<SaleFundAccountItem> data, int procType) {
        // A first-page result replaces the list; any other result is appended.
        if (procType == TYPE_LOAD_FIRST_PAGE) {
            saleFundAccountItems.clear();
        }

        // A short or null page ends paging. Example: rows 100 to 119 return 20 items, so
        // mCanLoadMore becomes false and scrolling stops loading.
        if (data != null && data.size() >= DEFAULT_LOAD_PAGE_SIZE) {
            mCanLoadMore = true;
        } else {
            mCanLoadMore = false;
        }

        if (data != null) {
            saleFundAccountItems.addAll(data);
        }

        // Header flags are recomputed over the whole list, since appended rows may continue the
        // last day of the previous page.
        sortFund();

        saleFundListAdapter.notifyDataSetChanged();

        if (procType == TYPE_LOAD_FIRST_PAGE) {
            // Each new search or filter result starts at the top of the list.
            fundListView.smoothScrollToPosition(0);
        }
    }

    /**
     * 标记收支明细的日期显示 <br/>
     * 日期相同只显示1个
     */
    private void sortFund() {
        // Starting from the epoch date makes the first row show its date, unless it formats the
        // same as the epoch.
        Date tmpDate = new Date(0);
        for (SaleFundAccountItem item : saleFundAccountItems) {
            // A header shows only when the date changes from the last shown one, so rows must
            // arrive grouped by date; example dates A, A, B give true, false, true.
            if (DateUtils.formatDate(item.getCreateDate()).equals(DateUtils.formatDate(tmpDate))) {
                item.setShowDate(false);
            } else {
                item.setShowDate(true);
                tmpDate = item.getCreateDate();
            }
        }
    }

    /**
     * 收支帐户刷新监听器
     */
    public interface OnSaleFundRefreshListener {
        /**
         * Called with the filter confirmed in the date dialog.
         */
        void refresh(SearchFilter searchFilter);
    }

    public void setOnSaleFundRefreshListener(OnSaleFundRefreshListener onSaleFundRefreshListener) {
        this.onSaleFundRefreshListener = onSaleFundRefreshListener;
    }
}
