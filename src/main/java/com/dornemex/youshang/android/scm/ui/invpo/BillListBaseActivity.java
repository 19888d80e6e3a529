/*
 * Shows local bills of one kind in a searchable, paged list with an optional total. loadFirstPage
 * posts the trimmed keyword to the processing thread. That thread reads the first page, then every
 * match to compute the total, and posts each result to the UI thread. Scrolling to the end posts a
 * next-page request carrying the page index. The UI side replaces or appends rows, runs
 * prepareRows and sets mCanLoadMore from the page size. Typing, resuming and the end of a sync all
 * restart from the first page.
 */
package com.dornemex.youshang.android.scm.ui.invpo;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 单据流水列表的公共部分：关键字搜索、分页读取本地单据、合计、新增与同步菜单。
 * 子类给出查询、适配器、打开与新增单据、同步的具体做法。
 */
public abstract class BillListBaseActivity<T> extends BaseListOrmLiteActivity {

    /**
     * Both the page size and the test for more data: only a page of exactly this size lets
     * scrolling ask for the next one.
     */
    protected static final int PAGE_SIZE = 50;

    /**
     * Each code is used twice: as a request on the processing handler and as the matching result
     * on the UI handler.
     */
    private static final int MSG_LOAD_FIRST = 1;
    private static final int MSG_LOAD_MORE = 2;
    /**
     * Result only, sent after the first page, with the total or null.
     */
    private static final int MSG_TOTAL = 3;

    private EditText etSearch;
    private TextView tvTotal;
    private TextView tvEmpty;
    private ListView lvBills;

    /**
     * Read by the adapter and passed to prepareRows; changed only on the UI thread.
     */
    protected final List<T> mBills = new ArrayList<T>();
    private BaseAdapter mAdapter;
    /**
     * True only after a full page has arrived, so a list that has never loaded never asks for
     * more.
     */
    private boolean mCanLoadMore = false;
    /**
     * Set when a page is requested and cleared when one arrives; the total message leaves it
     * alone.
     */
    private boolean mLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_erp_bill_list);
        // initView must run first, because setDefaultValues and bindEvents use the views it finds.
        initView();
        setDefaultValues();
        bindEvents();
    }

    @Override
    protected void initView() {
        etSearch = (EditText) findViewById(R.id.et_bill_search);
        tvTotal = (TextView) findViewById(R.id.tv_bill_total);
        tvEmpty = (TextView) findViewById(R.id.tv_bill_empty);
        lvBills = (ListView) findViewById(R.id.lv_bills);
    }

    @Override
    protected void setDefaultValues() {
        setActionBarTitle(getListTitle());
        mAdapter = createAdapter(mBills);
        lvBills.setAdapter(mAdapter);
    }

    @Override
    protected void bindEvents() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke restarts the list; loadFirstPage drops any first-page request
                // still waiting, so only the newest keyword stays queued.
                loadFirstPage();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lvBills.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openBill((T) parent.getItemAtPosition(position));
            }
        });
        lvBills.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Asks for more only after a full page, when no load is pending, and once the last
                // row is visible.
                if (mCanLoadMore && !mLoading && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    mLoading = true;
                    // arg1 is a page index, not an offset: with 100 bills loaded it is 100 / 50 =
                    // 2.
                    getProcHandler().sendMessage(getProcHandler().obtainMessage(MSG_LOAD_MORE,
                            mBills.size() / PAGE_SIZE, 0, keyword()));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after every return from a detail, edit or filter screen.
        loadFirstPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID, MENU_ITEM_REFRESH, 0, "同步"),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        // A null add right means this list shows no add item.
        if (getAddRight() != null) {
            MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID, MENU_ITEM_ADD, 0, R.string.add)
                    .setIcon(R.drawable.selector_actionbar_add_btn), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_ADD) {
            if (!UserRightManager.getInstance().canAdd(getAddRight())) {
                showToast(getString(R.string.no_permisssion_add2, getBillName()));
            } else if (checkFdbIsNotExpired()) {
                addBill();
            }
        } else if (item.getItemId() == MENU_ITEM_REFRESH) {
            // The dialog stays open until the subclass calls onSyncFinished.
            showSingleDialog("正在同步...");
            syncBills();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses call this when their sync has finished, whatever its outcome.
     */
    protected void onSyncFinished() {
        closeSingleDialog();
        loadFirstPage();
    }

    protected void loadFirstPage() {
        // Without the query right nothing is loaded, and the list keeps whatever rows it has.
        if (!UserRightManager.getInstance().canQuery(getQueryRight())) {
            showToastOnUiThread(getString(R.string.no_permisssion_query2, getBillName()));
            return;
        }
        // Set here so that scrolling cannot request more while the first page is pending.
        mLoading = true;
        // Only drops requests still waiting in the queue; one already running still posts its
        // result.
        getProcHandler().removeMessages(MSG_LOAD_FIRST);
        getProcHandler().sendMessage(getProcHandler().obtainMessage(MSG_LOAD_FIRST, keyword()));
    }

    private String keyword() {
        return etSearch.getText().toString().trim();
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_FIRST:
                List<T> first = queryPage((String) msg.obj, 0, PAGE_SIZE);
                // The first page is posted before the full read, so the list appears before the
                // total is computed.
                getUiHandler().sendMessage(getUiHandler().obtainMessage(MSG_LOAD_FIRST, first));
                // Integer.MAX_VALUE reads every match for sumAmount; with the default sumAmount
                // the result is null and the total is hidden.
                List<T> all = queryPage((String) msg.obj, 0, Integer.MAX_VALUE);
                getUiHandler().sendMessage(getUiHandler().obtainMessage(MSG_TOTAL, sumAmount(all)));
                return true;
            case MSG_LOAD_MORE:
                // The subclass receives the page index from arg1 together with PAGE_SIZE.
                List<T> more = queryPage((String) msg.obj, msg.arg1, PAGE_SIZE);
                getUiHandler().sendMessage(getUiHandler().obtainMessage(MSG_LOAD_MORE, more));
                return true;
        }
        return super.procHandlerCallback(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_FIRST:
            case MSG_LOAD_MORE:
                List<T> page = (List<T>) msg.obj;
                // A first page replaces the rows; a further page is appended to them.
                if (msg.what == MSG_LOAD_FIRST) {
                    mBills.clear();
                }
                if (page != null) {
                    mBills.addAll(page);
                }
                // A short page means there is nothing more to read.
                mCanLoadMore = page != null && page.size() == PAGE_SIZE;
                mLoading = false;
                // Runs over the whole list each time, so sorting and headers stay correct across
                // page boundaries.
                prepareRows(mBills);
                mAdapter.notifyDataSetChanged();
                tvEmpty.setVisibility(mBills.isEmpty() ? View.VISIBLE : View.GONE);
                return true;
            case MSG_TOTAL:
                // A null total hides the line.
                if (msg.obj == null) {
                    tvTotal.setVisibility(View.GONE);
                } else {
                    tvTotal.setVisibility(View.VISIBLE);
                    tvTotal.setText("合计：￥" + ((BigDecimal) msg.obj).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                }
                return true;
        }
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected void onDestroy() {
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

    protected abstract String getListTitle();

    /** The bill's name in permission toasts, e.g. "销货单". */
    protected abstract String getBillName();

    protected abstract String getQueryRight();

    /** The right needed to add a bill, or null when this list offers no add. */
    protected abstract String getAddRight();

    /** Reads one page of local bills; runs on the processing thread. */
    protected abstract List<T> queryPage(String keyword, int page, int pageSize);

    protected abstract BaseAdapter createAdapter(List<T> bills);

    protected abstract void openBill(T bill);

    protected abstract void addBill();

    /** Starts a sync with the server and calls onSyncFinished when it ends. */
    protected abstract void syncBills();

    /** The total shown above the list for all matching bills, or null for none. */
    protected BigDecimal sumAmount(List<T> bills) {
        return null;
    }

    /** Sorts the loaded rows and marks their date headers before they are shown. */
    protected void prepareRows(List<T> bills) {
    }
}
