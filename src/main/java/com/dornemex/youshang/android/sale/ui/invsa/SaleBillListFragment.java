/*
 * Shows sale bills from the local store one page at a time, filtered by keyword and date range,
 * with a total over every matching bill. Queries and totals run on the processing handler and post
 * their results to the UI handler, which appends rows to mInvSaList and refreshes the adapter.
 * Pull-to-refresh submits a chain of syncs on TaskExecutor (staff, then sale bills, then sale
 * members, then deletions) and reloads the first page when the last one completes. mLoading keeps
 * refresh and paging from overlapping, and mLoadEnd stops paging once a short page arrives. On
 * tablets the selected row is reported to the listener after each reload and on each new tap.
 */
package com.dornemex.youshang.android.sale.ui.invsa;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.pay.PayResultHandler;
import com.dornemex.youshang.android.sale.business.pay.PayTaskQueue;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.sale.ui.fund.filter.DateFilterDialog;
import com.dornemex.youshang.android.sale.ui.invsa.adapter.InvSaAdapter;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SynchHelper;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.invsa.util.InventrySaHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 销售单据Fragment
 */
public class SaleBillListFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener, CustomActionBar.OnActionBarClickListener {

    public static final String TAG = SaleBillListFragment.class.getSimpleName();

    /**
     * Used both as the query page size and as the minimum item count before scrolling to the
     * bottom requests another page.
     */
    private final int DEFAULT_PAGE_SIZE = 50;   // 默认数据分页大小
    /**
     * LOAD_FIRST and LOAD_MORE travel in arg1 of EVENT_PROC_GET_DATA and EVENT_UI_REFRESH_DATA;
     * REFRESH_TRUE and REFRESH_FALSE travel in arg2.
     */
    private final int LOAD_FIRST = 1;           // 加载第一页数据
    private final int LOAD_MORE = 2;            // 加载更多数据
    private final int REFRESH_TRUE = 1;         // 刷新数据
    private final int REFRESH_FALSE = 2;        // 不刷新数据

    private static final int EVENT_PROC_GET_DATA = 100;         // 加载数据
    private static final int EVENT_UI_REFRESH_DATA = 101;       // 刷新列表
    private static final int EVENT_PROC_SYNC_INVSA = 102;       // 同步单据
    private static final int EVENT_PROC_CALCULATE_TOTAL = 103;  // 计算合计
    private static final int EVENT_UI_SHOW_TOTAL = 104;         // 展示合计
    private static final int EVENT_PROC_SYNC_PAY_STATE = 105;         // 同步支付状态

    /**
     * Set to true by pull-to-refresh and by paging, and cleared when the UI handler applies a
     * result or when a load-more finds mLoadEnd already true.
     */
    private boolean mLoading = false;           // 是否正在加载
    /**
     * Becomes true once a query returns fewer than DEFAULT_PAGE_SIZE rows, and is reset by every
     * LOAD_FIRST request.
     */
    private boolean mLoadEnd = false;           // 加载是否结束
    private String mKeyWord;                    // 关键字

    /**
     * Collects rows across pages; its size is also used to work out the next page index.
     */
    private List<InvSa> mInvSaList = new ArrayList<>();     // 销售列表数据源
    /**
     * Shared by the paging query and the total query; the keyword is written into it before each
     * page query, and the date dialog replaces it whole.
     */
    private SearchFilter mSearchFilter = new SearchFilter();  // 查询条件

    private CustomActionBar customActionBar;
    private RecyclerView recyclerSale;          // 销售单据列表容器
    private InvSaAdapter mSaleListAdapter;      // 销售单据列表适配器
    private OnSaleSelectedListener mOnSaleSelectedListener; // 销售单选中事件监听器

    private SwipeRefreshLayout layoutRefresh;   // 下拉刷新控件
    private TextView textTotal;                 // 查询列表合计
    private EditText etSearch;                  // 搜索(关键字)
    private LinearLayoutManager mLinearLayoutManager;
    private InvSaManager mInvSaBiz;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_list, container, false);
        initData();
        initView(view);
        setDefaultValues();
        bindEvents();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has built the views and adapter, so the UI results these
        // messages lead to have views to update; the pending-payment check is queued behind them
        // on the same handler.
        loadData();
        getProcHandler().sendEmptyMessage(EVENT_PROC_SYNC_PAY_STATE);
    }

    public void loadData() {
        Logger.log(TAG, "load data start update data");
        // 获取数据
        getProcHandler().sendMessage(
                getProcHandler().obtainMessage(EVENT_PROC_GET_DATA, LOAD_FIRST, REFRESH_FALSE));

        getProcHandler().sendEmptyMessage(EVENT_PROC_CALCULATE_TOTAL);
    }

    private void initData() {
        // BizFactory returns a general DAO, so it is cast to InvSaManager for queryBills.
        mInvSaBiz = (InvSaManager) BizFactory.getDao(BizFactory.BizType.INVSA);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        customActionBar = (CustomActionBar) findView(view, R.id.custom_actionbar);
        customActionBar.setOnCustomActionBarClickListener(this);
        layoutRefresh = (SwipeRefreshLayout) findView(view, R.id.layout_refresh);
        recyclerSale = (RecyclerView) findView(view, R.id.recycler_sale);
        etSearch = (EditText) findView(view, R.id.et_search);
        textTotal = (TextView) findView(view, R.id.text_total);

        mSaleListAdapter = new InvSaAdapter(getContext());
        mSaleListAdapter.setOnItemClickListener(this);
        recyclerSale.setAdapter(mSaleListAdapter);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        recyclerSale.setLayoutManager(mLinearLayoutManager);

        etSearch.setHint(getString(R.string.input_msg_to_search_sale));
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // 默认搜索条件
        mSearchFilter.setDateType(1);
        mSearchFilter.setTimeIntervalS(DateUtils.getIntervalStart());
        mSearchFilter.setTimeIntervalE(DateUtils.getIntervalEnd());
        // bindEvents runs after this method, so setting the text here does not fire the
        // TextWatcher; the keyword reaches the first query through mKeyWord instead.
        if (getArguments() != null) {
            mKeyWord = getArguments().getString(SaleBillListActivity.KEY_KEYWORD);
            if (!TextUtils.isEmpty(mKeyWord)) {
                etSearch.setText(mKeyWord);
                // Places the cursor after the preset keyword.
                etSearch.setSelection(mKeyWord.length());
            }
        }
    }

    @Override
    protected void bindEvents() {
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a global sync or a session task is running, the refresh is refused and the
                // spinner is stopped at once, since nothing else would clear it.
                if(SynchHelper.getInstance().isSyncing() || SaleSession.getInstance().hasWorkingTask()){
                    showToastOnUiThread(R.string.task_working);
                    layoutRefresh.setRefreshing(false);
                    return;
                }
                // If a load is already in flight the gesture is dropped, because only the UI
                // refresh path would clear the spinner and mLoading.
                if (!mLoading) {
                    mLoading = true;
                    getProcHandler().sendEmptyMessage(EVENT_PROC_SYNC_INVSA);
                } else {
                    layoutRefresh.setRefreshing(false);
                }
            }
        });
        
        recyclerSale.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pages only when scrolling stops, the item count has reached at least one page
                // size, no load is in flight, and the last visible item is the last one.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        mLinearLayoutManager.getItemCount() >= DEFAULT_PAGE_SIZE &&
                        !mLoading && mLinearLayoutManager.findLastVisibleItemPosition() >= mLinearLayoutManager.getItemCount() - 1) {
                    
                    // Set before the message is posted, so further scroll-idle events do not queue
                    // duplicate page requests.
                    mLoading = true;
                    getProcHandler().sendMessage(
                            getProcHandler().obtainMessage(EVENT_PROC_GET_DATA, LOAD_MORE, REFRESH_FALSE));
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change queues a first-page reload using the current mKeyWord,
                // whatever the state of mLoading.
                if(s != null){
                    mKeyWord = s.toString();
                }else{
                    mKeyWord = "";
                }
                getProcHandler().sendMessage(
                        getProcHandler().obtainMessage(EVENT_PROC_GET_DATA, LOAD_FIRST, REFRESH_FALSE));
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 刷新销售单据列表
     */
    private void refreshData() {
        // The adapter is given the same list instance each time, so it sees all pages loaded so
        // far.
        mSaleListAdapter.setItems(mInvSaList);
    }

    /**
     * 通知选中
     */
    private void selectData(){
        if(mOnSaleSelectedListener != null){
            // Reports a bill only for a selected position in the range 0 to size minus 1; any
            // other position, such as -1 or 0 on an empty list, reports null so the receiver can
            // clear its detail.
            if(mInvSaList.size() > mSaleListAdapter.getSelectedPosition() && mSaleListAdapter.getSelectedPosition() >= 0){
                mOnSaleSelectedListener.onSaleSelected(mInvSaList.get(mSaleListAdapter.getSelectedPosition()));
            }else{
                mOnSaleSelectedListener.onSaleSelected(null);
            }
        }
    }
    
    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_PROC_GET_DATA:
                // A load-more asks for the page after the rows already held: with 100 rows the
                // page is 100 / 50 = 2, the third page. A partial count such as 120 means the last
                // page had 20 rows, which already set mLoadEnd, so that request stops below.
                int page = 0;
                if (msg.arg1 == LOAD_FIRST) {
                    mLoadEnd = false;
                } else {
                    page = mInvSaList.size() / DEFAULT_PAGE_SIZE;
                }
                
                // At the end of the data no UI message is sent, so mLoading must be cleared here
                // or paging would stay blocked.
                if(mLoadEnd) {
                    mLoading = false;
                    break;
                }

                mSearchFilter .setKeyword(mKeyWord);
                List<InvSa> list = mInvSaBiz.queryBills(mSearchFilter, page, DEFAULT_PAGE_SIZE);
                // A full page leaves mLoadEnd false even if no rows remain; the next load-more
                // then returns an empty page and sets it. A null result never sets it.
                if (list != null && list.size() < DEFAULT_PAGE_SIZE) {
                    mLoadEnd = true;
                }
                // arg1 and arg2 are passed through so the UI side knows whether to clear the list
                // before appending.
                getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UI_REFRESH_DATA, msg.arg1, msg.arg2, list));
                // The total is queued again after every page query, so it follows the current
                // filter and keyword.
                getProcHandler().sendEmptyMessage(EVENT_PROC_CALCULATE_TOTAL);
                
                break;
            case EVENT_PROC_SYNC_INVSA:
                submitSyncTask();
                break;
            case EVENT_PROC_CALCULATE_TOTAL:
                calculateTotal();
                break;
            case EVENT_PROC_SYNC_PAY_STATE:
                // A fresh PayResultHandler is built on the processing handler each time this event
                // is handled.
                PayResultHandler payResultHandler = new PayResultHandler(DatabaseHelper.getDatabaseHelper(getActivity()));
                payResultHandler.checkPendingPayments();
                break;
        }
        return super.procHandlerCallback(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_UI_REFRESH_DATA:
                // First-page results stop the refresh spinner, reset the selection (row 0 on a
                // tablet, none on a phone) and clear the old rows before new ones are appended.
                if(msg.arg1 == LOAD_FIRST){
                    layoutRefresh.setRefreshing(false);
                    if (OrientationManager.getInstance().isTablet()) {
                        mSaleListAdapter.setSelectedPosition(0);
                    } else {
                        mSaleListAdapter.setSelectedPosition(-1);
                    }
                    mInvSaList.clear();
                }
                if (msg.obj != null) {
                    mInvSaList.addAll((List<InvSa>) msg.obj);
                }
                // Runs over the whole accumulated list, not just the new page.
                InventrySaHelper.markShowDate(mInvSaList);
                refreshData();
                // Only tablets report the selection automatically; on a phone this would open a
                // detail screen after every reload.
                if (OrientationManager.getInstance().isTablet()) {
                    selectData();
                }
                if (msg.arg2 == REFRESH_TRUE) {
                }
                // Clearing mLoading here ends both a pull-to-refresh cycle and a load-more.
                mLoading = false;
                break;
            case EVENT_UI_SHOW_TOTAL:
                // msg.obj is the string formatted by calculateTotal on the processing thread.
                textTotal.setText((String)msg.obj);
                break;
            default:
                break;
        }
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean busEventEnable() {
        return true;
    }

    @EventBusSubscribe
    public void onEventBusReceive(Message msg) {
        switch (msg.what) {
            case 10000: // 重新加载列表及合计
                // Queued regardless of mLoading, like the keyword reload.
                getProcHandler().sendMessage(
                        getProcHandler().obtainMessage(EVENT_PROC_GET_DATA, LOAD_FIRST, REFRESH_FALSE));
                getProcHandler().sendEmptyMessage(EVENT_PROC_CALCULATE_TOTAL);
                break;
            case 10001: // 取消支付任务
                PayTaskQueue.getInstance().cancelFutures();
                break;
        }
    }

    @Override
    public void onItemClick(ViewHolder viewHolder) {
        // The adapter position is taken from the clicked holder's item view.
        int position = recyclerSale.getChildAdapterPosition(viewHolder.itemView);
        // On a tablet a tap on the row already selected is ignored; on a phone each tap reports
        // the bill, so the host opens the detail screen again.
        if (OrientationManager.getInstance().isTablet()) {
            if (position != mSaleListAdapter.getSelectedPosition()) {
                mSaleListAdapter.setSelectedPosition(position);
                refreshData();
                selectData();
            }
        } else {
            mSaleListAdapter.setSelectedPosition(position);
            refreshData();
            selectData();
        }
    }

    private void submitSyncTask(){
        // The submitted task is registered with SaleSession, the same session whose hasWorkingTask
        // check blocks a new refresh.
        SaleSession.getInstance().addTask(TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                syncStaff();
            }
        }));
    }
    
    private void syncStaff(){
        // Each sync's completion callback starts the next one whatever the result: staff, then
        // sale bills, then sale members, then deletions.
        SynchManager.synchStaff(getActivity(), false, false, false, true, new BaseScheduler<Staff>() {
            @Override
            public void onUploadCompleted(List<Staff> uploaded, List<Staff> failed) {

            }

            @Override
            public void onSynchrnzCompleted(int result, String message) {
                syncInvSa();
            }
        });
    }
    
    /**
     * 同步销售单
     */
    public void syncInvSa() {
        SynchManager.synchInvSa(getActivity(), false, false, true, true, new BaseScheduler<InvSa>() {
            @Override
            public void onUploadCompleted(List<InvSa> uploaded, List<InvSa> failed) {
            }

            @Override
            public void onSynchrnzCompleted(int result, String message) {
                syncSaleMember();
            }
        });
    }

    /**
     * 同步销售客户
     */
    public void syncSaleMember() {
        SynchManager.synchSaleMember(getActivity(), false, false,true,new BaseScheduler<Contack>() {
            @Override
            public void onUploadCompleted(List<Contack> uploaded, List<Contack> failed) {
                
            }

            @Override
            public void onSynchrnzCompleted(int result, String message) {
                syncDelete();
            }
        });
    }

    /**
     * 同步删除
     */
    public void syncDelete() {
        SynchManager.syncDelete(getActivity(), false, false,true,new BaseScheduler<DeleteRecord>(){

            @Override
            public void onUploadCompleted(List<DeleteRecord> uploaded,List<DeleteRecord> failed) {
            }

            @Override
            public void onSynchrnzCompleted(int result,String message) {
                // 同步完成后重新加载第一页
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getProcHandler().sendMessage(
                                getProcHandler().obtainMessage(EVENT_PROC_GET_DATA, LOAD_FIRST, REFRESH_TRUE));
                    }
                });
            }

        });

    }

    private void calculateTotal(){
        // Page 0 with a page size of Integer.MAX_VALUE fetches every match, so the total covers
        // all matching bills, not just the loaded pages.
        List<InvSa> allBill = mInvSaBiz.queryBills(mSearchFilter, 0, Integer.MAX_VALUE);    // 查找全部数据
        BigDecimal total = BigDecimal.ZERO;
        if(allBill != null){
            for(InvSa invSa : allBill){
                // Bills of transaction type 150601 add their amount and every other type subtracts
                // it; amounts of 100 of that type and 30 of another type give 70.
                if(150601L == invSa.getTransType()){
                    total = DecimalUtils.add2(total , invSa.getAmount());
                }else{
                    total = DecimalUtils.subtract2(total , invSa.getAmount());
                }

            }
        }
        // If the query returns null the loop is skipped and the total is zero.
        getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UI_SHOW_TOTAL, BigDecimalUtils.formatQuantity(total)));
    }

    private void showDateFilterDialog() {
        // The dialog starts from the current filter; on confirm the filter is replaced and a
        // first-page load is queued, and that load queues a new total.
        DateFilterDialog dateFilterDialog = new DateFilterDialog(getActivity(), mSearchFilter);
        dateFilterDialog.setConfirmListener(new DateFilterDialog.OnConfirmListener() {
            @Override
            public void onConfirm(SearchFilter filter) {
                mSearchFilter = filter;
                getProcHandler().sendMessage(
                        getProcHandler().obtainMessage(EVENT_PROC_GET_DATA, LOAD_FIRST, REFRESH_FALSE));
            }
        });
        dateFilterDialog.show();
    }
    
    @Override
    public void onBackClick() {
        // Back on the action bar finishes the host activity, whichever activity holds this
        // fragment.
        getActivity().finish();
    }

    @Override
    public void onRightClick() {
        showDateFilterDialog();
    }

    public void setOnSaleSelectedListener(OnSaleSelectedListener onSaleSelectedListener) {
        mOnSaleSelectedListener = onSaleSelectedListener;
    }

    /**
     * Receives null when no valid row is selected.
     */
    public interface OnSaleSelectedListener {
        void onSaleSelected(InvSa invSa);
    }
}
