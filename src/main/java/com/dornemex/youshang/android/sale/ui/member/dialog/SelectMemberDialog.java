/*
 * Shows a searchable, paged list of members from the local database and reports the tapped member
 * to a listener. Queries, the member count and server sync run on the worker handler, and results
 * come back to the main handler as messages: 202 for a page, 207 for the count and 100 when a sync
 * finishes. The main handler then updates the contacts list that the adapter displays. Typing,
 * pull-to-refresh, reaching the last row and creating a member all go through loadData, which
 * stores the search text before posting work. Pull-to-refresh first syncs members and deletions
 * with the server, then reloads page 1.
 */
package com.dornemex.youshang.android.sale.ui.member.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member.ContackService;
import com.dornemex.youshang.android.sale.ui.member.adapter.SelectMemberAdapter;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.model.contack.Contack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectMemberDialog extends BaseDialog {
    public final String TAG11 = SelectMemberDialog.class.getSimpleName();
    private CustomActionBar actionBar;
    private Context context;
    private ContackService business;
    private OnMemberSelectListener listener;

    private PullToRefreshListView listView;

    private EditText searchEdit;

    /**
     * This is the same list object the adapter was built with, so updateList changes it in place
     * rather than replacing it.
     */
    private List<Contack> contacts;
    private SelectMemberAdapter memberAdapter;

    /**
     * Holds the current search text under "KEY_KEYWORD". loadData writes it on the calling thread
     * and queryData reads it on the worker.
     */
    private Map<String, Object> queryParams;

    /**
     * The number of rows asked for per query. A result shorter than this tells updateList there
     * are no more rows.
     */
    private final int pageSize = 50;

    /**
     * Guards the load-more path. It is cleared as soon as a next page is requested and set again
     * by updateList only when a full page arrives, so repeated last-item callbacks do not queue
     * duplicate queries.
     */
    private boolean hasMore = true;

    /**
     * Rows loaded so far; read and written only on the worker thread.
     */
    private int loadedCount = 0;

    public SelectMemberDialog(Context context) {
        this(context, 0);
    }

    /**
     * initData must run before initViews because setAdapter needs the adapter. The first loadData
     * queues page 1 and the member count on the worker as soon as the dialog is built.
     */
    public SelectMemberDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initData();
        initViews();
        initListeners();
        loadData(false, 1);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    public void setOnMemberSelectListener(OnMemberSelectListener listener) {
        this.listener = listener;
    }

    private void initData() {
        business = new ContackService(databaseHelper());
        contacts = new ArrayList<Contack>();
        memberAdapter = new SelectMemberAdapter(context, contacts);

        queryParams = new HashMap<String, Object>();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.sale_dialog_select_member, null);
        actionBar = (CustomActionBar) rootView.findViewById(R.id.custom_actionbar);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.list_view);
        listView.setAdapter(memberAdapter);

        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        setContentView(rootView);
    }

    private void initListeners() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                showCreateDialog();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Positions from the pull-to-refresh list count its header row, so position 1
                    // is the first contact.
                    listener.onMemberSelect(contacts.get(position - 1));
                }
                dismiss();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                //加载更多
                if (hasMore) {
                    hasMore = false;
                    // Page number 0 means "not the first page", and queryData then starts at
                    // loadedCount. For example, after two full pages loadedCount is 100, so the
                    // next query asks for rows 100 to 149.
                    loadData(false, 0);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                loadData(true, 1);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
                // Every text change reloads page 1 with the new keyword, which clears the current
                // list and requests a fresh count.
                loadData(false, 1);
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
     * Runs on the main thread and is the only place the list, the refresh spinner and the search
     * hint are touched.
     */
    @Override
    protected boolean handleMainMessage(Message msg) {
        switch (msg.what) {
            case 100: // sync finished
                listView.onRefreshComplete();
                break;
            case 202: // page loaded from the database
                updateList((List<Contack>) msg.obj, msg.arg1);
                break;
            case 203:
                String keywords = (String) queryParams.get("KEY_KEYWORD");
                break;
            case 205:
                refreshAdapter();
                break;
            case 207: // member count for the search hint
                if (msg.obj != null) {
                    searchEdit.setHint(context.getString(R.string.sale_member_search_hint)
                            + "，共" + msg.obj + "位");
                }
                break;
            default:
                break;
        }
        return super.handleMainMessage(msg);
    }

    private void refreshAdapter() {
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * For example, page 1 with 50 rows clears the list and adds them with hasMore true. A
     * following page of 12 rows is appended and sets hasMore false. A null result adds nothing and
     * stops load-more.
     */
    private void updateList(List<Contack> contacts, int pageNo) {
        if (pageNo == 1) { // 表示清除操作，刷新操作
            this.contacts.clear();
        }
        if (contacts == null || contacts.size() < pageSize) {
            hasMore = false; // 表示没有更多数据
        } else {
            hasMore = true;
        }
        if (contacts != null)
            this.contacts.addAll(contacts);

        refreshAdapter();
    }

    @Override
    protected boolean handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case 200: // sync with the server
                syncData();
                break;
            case 201: // query a page from the database
                queryData(msg.arg1);
                break;
            case 206: // count members for the search hint
                // countValidContacks takes no keyword, so the hint shows the total number of
                // members whatever the search text is.
                int hintNum = business.countValidContacks();
                getMainHandler().sendMessage(getWorkerHandler().obtainMessage(
                        207, Integer.valueOf(hintNum)));
                break;
            default:
                break;
        }
        return super.handleWorkerMessage(msg);
    }


    /**
     * The two syncs are chained. Members sync first, and only when the deletion sync that follows
     * it completes does the spinner stop and page 1 reload. Both calls cast context, so the dialog
     * must be created with an Activity.
     */
    private void syncData() {
        SynchManager.synchSaleMember((Activity)context, false, false, true,
                new BaseScheduler<Contack>() {

                    @Override
                    public void onUploadCompleted(List re, List fail) {

                    }

                    @Override
                    public void onSynchrnzCompleted(int result, String desc) {
                        SynchManager.syncDelete((Activity)context, true, false, true,
                                new BaseScheduler<DeleteRecord>() {

                                    @Override
                                    public void onUploadCompleted(List re, List fail) {

                                    }

                                    @Override
                                    public void onSynchrnzCompleted(int result, String desc) {
                                        getMainHandler().sendEmptyMessage(100);
                                        loadData(false, 1);
                                    }


                                });
                    }
                });

    }


    /**
     * A sync request only posts 200, and the list reload happens after the syncs finish. Otherwise
     * the page number travels in arg1 of message 201. For page 1, a count request (206) is also
     * posted 100 ms later.
     */
    private void loadData(boolean isSync, int pageNo) {
        queryParams.put("KEY_KEYWORD", searchEdit.getText().toString().trim());
        if (isSync) {
            getWorkerHandler().sendEmptyMessage(200);
        } else {
            getWorkerHandler().sendMessage(getWorkerHandler().obtainMessage(
                    201, pageNo, -1, null));
            if (pageNo == 1) {
                getWorkerHandler().sendEmptyMessageDelayed(206, 100L);
            }
        }
    }

    private void queryData(int pageNo) {
        String keywords = (String) queryParams.get("KEY_KEYWORD");
        // Page 1 starts at offset 0; any other page starts after the rows already loaded.
        int pageOffset = pageNo == 1 ? 0 : loadedCount;
        List<Contack> contacts =
                business.searchContacks(keywords, pageOffset, pageSize);
        // The offset plus the rows actually returned, so a short or null page does not move the
        // offset past real data. For example, offset 50 with 12 rows gives 62.
        loadedCount = pageOffset + (contacts == null ? 0 : contacts.size());

        getMainHandler().sendMessage(getMainHandler().obtainMessage(
                202, pageNo, -1, contacts));
    }

    private void showCreateDialog() {
        CreateMemberDialog createMemberDialog = new CreateMemberDialog(getContext(), true);
        createMemberDialog.setOnMemberCreatedListener(new CreateMemberDialog.OnMemberCreatedListener() {
            @Override
            public void onMemberCreated(Contack contack) {
                // Reloads page 1 so the member just created appears in the list and in the count.
                loadData(false, 1);
            }
        });
        createMemberDialog.show();
    }

    public interface OnMemberSelectListener {

        void onMemberSelect(Contack contack);
    }
}
