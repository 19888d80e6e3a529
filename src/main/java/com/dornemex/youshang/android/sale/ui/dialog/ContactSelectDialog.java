/*
 * Shows a searchable, paged list of customer contacts, reports the one the user taps, then closes.
 * Pages of 50 are read on the worker handler and handed to the main handler, which replaces or
 * appends them in contacts, the same list the adapter shows. The loading, noMoreData and
 * reloadPending flags let only one load run at a time, and they replay a first-page restart that
 * arrives mid-load. Pull-to-refresh syncs contacts, then deletions, then reloads from the first
 * page.
 */
package com.dornemex.youshang.android.sale.ui.dialog;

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
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.ContackType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSelectDialog extends BaseDialog {
    public final String TAG = ContactSelectDialog.class.getSimpleName();
    private Context context;
    private CustomActionBar actionBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private EditText searchEditText;
    private ContactAdapter adapter;
    /**
     * Holds only the search keyword under KEY_KEYWORD. requestPage writes it and loadContacts
     * reads it on the worker.
     */
    private volatile Map<String, Object> queryParams;
    private ContackBiz contactBiz;
    /**
     * Shared by reference with the adapter after the first load, so changing it changes what the
     * list shows. Only onContactsLoaded modifies it.
     */
    private List<Contack> contacts;

    private volatile boolean loading = false; // 是否正在加载列表数据
    /**
     * Cleared only by a request from index 0, so once set, scrolling asks for nothing more until a
     * search edit or a refresh.
     */
    private volatile boolean noMoreData = false; // 列表是否已加载完毕所有数据
    /**
     * Set when a request from index 0 arrives while a load is in flight; onContactsLoaded then
     * reloads from page 0.
     */
    private volatile boolean reloadPending = false;

    private OnContackSelectListener listener;

    public void setOnContackSelectListener(OnContackSelectListener listener) {
        this.listener = listener;
    }

    public ContactSelectDialog(Context context) {
        this(context, 0);
    }

    /**
     * Order matters: initView attaches the adapter built in initData, and requestPage reads the
     * search box built in initView.
     */
    public ContactSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initData();
        initView();
        initListener();
        requestPage(0);
    }

    private void initData() {
        contactBiz = (ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK);
        contacts = new ArrayList<Contack>();
        adapter = new ContactAdapter(context);
        queryParams = new HashMap<String, Object>();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(
                R.layout.sale_dialog_select_contack, null);
        actionBar = (CustomActionBar) dialogView
                .findViewById(R.id.custom_actionbar);
        swipeRefreshLayout = (SwipeRefreshLayout) dialogView
                .findViewById(R.id.layout_swipe);
        recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerView);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        searchEditText = (EditText) dialogView.findViewById(R.id.et_search);
        searchEditText
                .setHint(context.getString(R.string.customer_search_hint));
        setContentView(dialogView);
    }

    private void initListener() {
        actionBar
                .setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {

                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onBackClick() {
                        dismiss();
                    }
                });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder) {
                if (holder == null) {
                    return;
                }
                if (listener != null) {
                    // The row's adapter position doubles as an index into contacts because the
                    // adapter shows that same list.
                    int position = recyclerView.getChildAdapterPosition(holder.itemView);
                    listener.onContackSelect(contacts
                            .get(position));
                }
                // Closes on any row tap, whether or not a listener is set.
                dismiss();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isAtBottom(recyclerView)) {
                    requestPage(contacts.size());
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The sync runs on the worker. The spinner stops only when syncContacts finishes,
                // through WHAT_REFRESH.
                getWorkerHandler().sendEmptyMessage(WHAT_SYNC);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every edit restarts from the first page. While a load is in flight the request
                // is deferred until that load finishes.
                requestPage(0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * True when the visible extent plus the scroll offset reaches the total range: with range
     * 2000, extent 800 and offset 1200, 2000 >= 2000. A list shorter than the view has offset 0
     * and extent equal to range, so it also counts as the bottom.
     */
    private boolean isAtBottom(RecyclerView listView) {
        if (listView != null
                && listView.computeVerticalScrollExtent()
                + listView.computeVerticalScrollOffset() >= listView
                .computeVerticalScrollRange()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * WHAT_REFRESH and WHAT_REQUEST_PAGE_DATA_LOADED are handled on the main handler, WHAT_SYNC
     * and WHAT_REQUEST_PAGE on the worker handler.
     */
    private static final int WHAT_REFRESH = 100;
    private static final int WHAT_SYNC = 200;
    private static final int WHAT_REQUEST_PAGE = 201;
    private static final int WHAT_REQUEST_PAGE_DATA_LOADED = 202;

    @Override
    protected boolean handleMainMessage(Message msg) {
        switch (msg.what) {
            case WHAT_REFRESH:
                swipeRefreshLayout.setRefreshing(false);
                break;
            case WHAT_REQUEST_PAGE_DATA_LOADED:
                // arg1 carries the start index the page was requested for, and obj carries the
                // loaded list.
                onContactsLoaded((List) msg.obj, msg.arg1);
                break;
        }
        return super.handleMainMessage(msg);
    }

    @Override
    protected boolean handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case WHAT_SYNC:
                syncContacts();
                break;
            case WHAT_REQUEST_PAGE:
                loadContacts(msg.arg1);
                break;
        }
        return super.handleWorkerMessage(msg);
    }

    /**
     * Index 0 clears noMoreData, and if a load is running it only marks reloadPending, so the
     * guard below skips it. For example, typing a then ab quickly: a starts a load and ab is
     * deferred. When a's result arrives it is dropped, and a new load reads ab.
     */
    public void requestPage(int startIndex) {
        if (startIndex == 0) {
            noMoreData = false;
            if (loading) {
                reloadPending = true;
            }
        }
        if (!noMoreData && !loading) {
            // Set before posting, so a second call made before the worker runs is dropped or, for
            // index 0, deferred.
            loading = true;
            // The keyword is captured when the request is issued. Edits made during the load reach
            // the query only through the deferred reload.
            queryParams.put(
                    "KEY_KEYWORD",
                    searchEditText.getText().toString().trim());
            getWorkerHandler().sendMessage(
                    getWorkerHandler().obtainMessage(WHAT_REQUEST_PAGE,
                            startIndex, 0));
        }
    }

    /**
     * Runs on the worker. It asks for up to 50 customer contacts from startIndex and posts them
     * back with startIndex in arg1, so the main side knows whether to replace or append.
     */
    private void loadContacts(int startIndex) {
        String keyword = (String) queryParams.get("KEY_KEYWORD");
        List<Contack> del = contactBiz.searchPage(keyword,
                ContackType.CUSTOMER.value, startIndex, 50L,
                null, true);
        getMainHandler().sendMessage(
                getMainHandler().obtainMessage(WHAT_REQUEST_PAGE_DATA_LOADED,
                        startIndex, 0, del));
    }

    /**
     * Runs on the main handler and clears loading first, so the requestPage call below and later
     * scrolls can start a new load.
     */
    private void onContactsLoaded(List<Contack> data, int startIndex) {
        loading = false;
        // A restart arrived mid-load, so this result is stale. It is dropped, and the first page
        // is loaded again with the current keyword.
        if (reloadPending) {
            reloadPending = false;
            requestPage(0);
            return;
        }
        // A short, empty or null page ends paging. 120 contacts arrive as 50, 50 and 20, and the
        // 20 sets the flag. With exactly 100, the third request returns fewer than 50 and sets it.
        if (data == null || data.size() < 50) {
            noMoreData = true;
        }
        // Index 0 replaces the list, and any other index appends.
        if (startIndex == 0) {
            contacts.clear();
        }
        if (data != null) {
            contacts.addAll(data);
        }
        // Hands over the same list instance each time, and setItems redraws every row.
        adapter.setItems(contacts);
    }

    /**
     * Contacts sync first, then deletions. Only after both finish does the spinner stop and the
     * list reload from page 0. The context must be an Activity, or the casts throw.
     */
    private void syncContacts() {
        SynchManager.synchContack((Activity) context,
                false, false, true, new BaseScheduler<Contack>() {
                    @Override
                    public void onUploadCompleted(List data, List dailyTradings) {
                    }

                    @Override
                    public void onSynchrnzCompleted(int responseCode,
                                                    String msg) {
                        // The deletion sync starts from the contact sync's completion callback,
                        // whatever responseCode that callback reports.
                        SynchManager.syncDelete((Activity) context,
                                true, false, true, new BaseScheduler<DeleteRecord>() {
                                    @Override
                                    public void onUploadCompleted(List data,
                                                                  List dailyTradings) {
                                    }

                                    @Override
                                    public void onSynchrnzCompleted(
                                            int responseCode, String msg) {
                                        getMainHandler().sendEmptyMessage(
                                                WHAT_REFRESH);
                                        // Goes through the usual guard, so if a load is running,
                                        // the reload is deferred through reloadPending.
                                        requestPage(0);
                                    }
                                });
                    }
                });
    }

    public interface OnContackSelectListener {
        void onContackSelect(Contack contack);
    }
}
