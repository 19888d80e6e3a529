/*
 * Shows a searchable, paged list of staff and hands the tapped one to OnSalesmanSelectListener
 * before closing. Loading is a message round trip: loadPage posts a query code through
 * getWorkerHandler, handleWorkerMessage runs queryStaffPage, and the result comes back through
 * getMainHandler to onPageLoaded, which replaces or extends staffList. The loading, noMoreData and
 * reloadPending flags keep a single query in flight, and an offset-0 request made while one runs
 * is retried afterwards. Typing, scrolling to the bottom and pull-to-refresh each start a load;
 * pull-to-refresh first syncs staff and deletions.
 */
package com.dornemex.youshang.android.sale.ui.salesman;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.model.staff.Staff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 销售员选择界面
 */
public class SalesmanSelectDialog extends BaseDialog {

    public final String TAG = SalesmanSelectDialog.class.getSimpleName();

    private Context context;

    private CustomActionBar actionBar;

    /**
     * 下拉刷新控件
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * 销售员列表控件
     */
    private RecyclerView recyclerView;
    private EditText searchEdit;

    /**
     * 当前加载的员工列表
     */
    private List<Staff> staffList;
    /**
     * 员工服务接口类
     */
    private StaffService staffService;

    private OnSalesmanSelectListener selectListener;

    /**
     * True from the moment a query is posted until onPageLoaded runs; loadPage posts no other
     * query in between.
     */
    private volatile boolean loading = false;

    /**
     * Set when a page comes back with fewer than 50 rows; cleared by any load from offset 0.
     */
    private volatile boolean noMoreData = false;

    /**
     * Set when a reload from offset 0 was requested while a query was running.
     */
    private volatile boolean reloadPending = false;

    /**
     * Carries the keyword from loadPage to queryStaffPage. Only one query runs at a time, so the
     * value read is the one written by the call that posted it.
     */
    private volatile Map<String, Object> queryParams;

    private SalesmanAdapter salesmanAdapter;

    public interface OnSalesmanSelectListener {
        void onSalesmanSelect(Staff staff);
    }

    public SalesmanSelectDialog(Context context) {
        this(context, 0);
    }

    public SalesmanSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initData();
        initViews();
        bindEvents();
        // Loads the first page for whatever the search box holds at this point.
        loadPage(0);
    }

    public void setSelectListener(OnSalesmanSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * 初始化
     */
    private void initData() {
        staffService = (StaffService) BizFactory.getDao(BizFactory.BizType.STAFF);
        staffList = new ArrayList<Staff>();
        salesmanAdapter = new SalesmanAdapter(context);
        queryParams = new HashMap<>();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 展示Dialog的界面
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.sale_dialog_select_salesman, null);

        actionBar = (CustomActionBar) rootView.findViewById(R.id.custom_actionbar);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(salesmanAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        searchEdit.setHint(context.getString(R.string.sale_salesman_search_hint));
        setContentView(rootView);
    }

    /**
     * 绑定事件
     */
    private void bindEvents() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {

            }
        });

        salesmanAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder) {
                if (holder != null) {
                    if (selectListener != null) {

                        // The adapter position indexes staffList directly because staffList is
                        // what onPageLoaded passes to the adapter.
                        int position = recyclerView.getChildAdapterPosition(holder.itemView);
                        selectListener.onSalesmanSelect(staffList.get(position));
                    }
                    // The dialog closes after any item tap, whether or not a listener is set.
                    dismiss();
                }
            }
        });

        //滑到底批量加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (canLoadMore(recyclerView)) {
                    // The current list size is the next offset: with 100 rows loaded, the next
                    // query starts at 100.
                    loadPage(staffList.size());
                }
            }
        });

        // 下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This only starts the sync. The spinner stops when MSG_STAFF_SYNC_COMPLETED is
                // handled, and the list then reloads from offset 0.
                getWorkerHandler().sendEmptyMessage(MSG_STAFF_SYNC);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke restarts from offset 0. If a query is still running, the restart
                // is marked pending and retried when that query ends.
                loadPage(0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * True when scrolled to the bottom: extent 400 plus offset 600 reaches range 1000. A list
     * shorter than the view has offset 0 and extent equal to range, so it also counts as at the
     * bottom.
     */
    private boolean canLoadMore(RecyclerView recyclerView) {
        return recyclerView != null
                && recyclerView.computeVerticalScrollExtent()
                + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }

    @Override
    protected boolean handleMainMessage(Message msg) {
        switch (msg.what) {
            case MSG_STAFF_PAGE_LOADED:
                onPageLoaded((List<Staff>) msg.obj, msg.arg1);
                break;
            case MSG_STAFF_SYNC_COMPLETED:
                refreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
        return super.handleMainMessage(msg);
    }

    @Override
    protected boolean handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case MSG_STAFF_QUERY_PAGE:
                queryStaffPage(msg.arg1);
                break;
            case MSG_STAFF_SYNC:
                syncStaff();
                break;
            default:
                break;
        }
        return super.handleWorkerMessage(msg);
    }

    /**
     * Codes 200 and 201 are handled in handleWorkerMessage; 202 and 100 are handled in
     * handleMainMessage.
     */
    private static final int MSG_STAFF_SYNC = 200;
    private static final int MSG_STAFF_QUERY_PAGE = 201;
    private static final int MSG_STAFF_PAGE_LOADED = 202;
    private static final int MSG_STAFF_SYNC_COMPLETED = 100;

    /**
     * pageIndex is a row offset, not a page number. Offset 0 clears noMoreData so a new search can
     * load again. While a query is running, an offset-0 request sets reloadPending and any other
     * offset is dropped.
     */
    public void loadPage(int pageIndex) {
        if (pageIndex == 0) {
            noMoreData = false;
        }
        if (noMoreData || loading) {
            if (pageIndex == 0) {
                reloadPending = true;
            }
            return;
        }
        loading = true;
        // The keyword is captured only when a query is actually posted; a pending reload reads the
        // box again when it is retried.
        queryParams.put("KEY_KEYWORD", searchEdit.getText().toString().trim());
        Message message = getWorkerHandler().obtainMessage(MSG_STAFF_QUERY_PAGE, pageIndex, 0);
        getWorkerHandler().sendMessage(message);
    }

    /**
     * 分页查询员工调用的方法
     *
     * @param pageIndex 查询的起始位置
     */
    private void queryStaffPage(int pageIndex) {
        String keyword = (String) queryParams.get("KEY_KEYWORD");

        // Fetches at most 50 staff starting at the row offset; onPageLoaded uses the same 50 to
        // detect the last page.
        List<Staff> staffs = staffService.searchPage(keyword, pageIndex, 50);
        Message completedMsg = getMainHandler().obtainMessage(MSG_STAFF_PAGE_LOADED, pageIndex, 0, staffs);
        getMainHandler().sendMessage(completedMsg);
    }

    /**
     * 查询完成
     *
     * @param newStaffs 查询出来的员工列表
     * @param pageIndex 查询的起始位置，0 表示重新加载
     */
    private void onPageLoaded(List<Staff> newStaffs, int pageIndex) {
        loading = false;
        // A reload requested in the meantime takes over: this result is discarded, and the query
        // restarts from offset 0 with the current keyword.
        if (reloadPending) {
            reloadPending = false;
            loadPage(0);
            return;
        }
        // A short page ends paging: with 120 matching staff, offsets 0 and 50 return 50 each, and
        // offset 100 returns 20, which sets noMoreData.
        if (newStaffs == null || newStaffs.size() < 50) {
            noMoreData = true;
        }

        // Offset 0 replaces the list; any other offset appends to it.
        if (pageIndex == 0) {
            staffList.clear();
        }
        if (newStaffs != null) {
            staffList.addAll(newStaffs);
        }
        salesmanAdapter.setItems(staffList);
    }


    /**
     * 后台同步员工数据的方法
     */
    private void syncStaff() {
        // Runs the staff sync, then the deletion sync inside its completion callback; the context
        // must be an Activity for these casts.
        SynchManager.synchStaff((Activity) context, false, false, false, true, new BaseScheduler<Staff>() {
            @Override
            public void onUploadCompleted(List<Staff> uploadedList,
                                          List<Staff> afterUploadList) {
            }

            @Override
            public void onSynchrnzCompleted(int retCode, String errDesc) {
                // 员工同步完成后，再同步删除记录，然后重新加载列表
                SynchManager.syncDelete((Activity) context, true, false, true, new BaseScheduler<DeleteRecord>() {

                    @Override
                    public void onUploadCompleted(List<DeleteRecord> uploadedList, List<DeleteRecord> afterUploadList) {

                    }

                    @Override
                    public void onSynchrnzCompleted(int retCode, String errDesc) {
                        // This runs whatever retCode reports: it stops the refresh spinner, and
                        // the list restarts from offset 0.
                        getMainHandler().sendEmptyMessage(MSG_STAFF_SYNC_COMPLETED);
                        loadPage(0);
                    }
                });
            }
        });

    }
}
