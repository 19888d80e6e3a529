/*
 * Shows a searchable, paged list of retail members, either as a dialog (view type 101) or embedded
 * in an activity (201), and reports or stores the member the user picks. Typing, pull-to-refresh
 * and scrolling to the bottom all go through sendMessageQueryData, which turns a start index into
 * a page number and posts it to the proc handler. remoteSearchMemberList then requests that page
 * for the current keyword and posts the result to the UI handler, where refreshListView replaces
 * or extends mMemberList. The volatile flags mLoading and mLoadEnd are shared by both handlers:
 * they keep one query queued at a time and stop paging after a short page. After each result the
 * UI side compares the keyword searched with the current text and searches again if the user typed
 * meanwhile.
 */
package com.dornemex.youshang.android.sale.ui.memberretail.dialog;

import android.os.Bundle;
import android.os.HandlerThread;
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
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member2.MemberHelper;
import com.dornemex.youshang.android.sale.business.member2.MemberRemoteApi;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.retail.RetailResponse;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.sale.ui.memberretail.adapter.MemberRetailAdapter;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.ui.base.BaseDialogFragment;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Listens for member creation, which prepends the new member and opens a password dialog, and for
 * password updates, which reload the list.
 */
public class SaleMemberRetailSelectDialogFragment extends BaseDialogFragment implements MemberCreateDialog.CreateSuccessListener, MemberPasswordDialog.PwdUpdateListener {

    public final String TAG = SaleMemberRetailSelectDialogFragment.class.getSimpleName();

    /**
     * KEY_VIEW_TYPE in the arguments picks the mode: 101 for dialog, 201 for embedded. Any other
     * value makes both isDialog and isFragment false.
     */
    public static final int VALUE_VIEW_FRAGMENT = 201;
    public static final int VALUE_VIEW_DIALOG = 101;
    public static final String KEY_VIEW_TYPE = "KEY_VIEW_TYPE";

    private static final String KEY_KEYWORD = "KEY_KEYWORD";
    /**
     * Each request asks for 30 members, and a page with fewer than 30 ends paging.
     */
    private static final int DEFAULT_LAOD_SIZE = 30;
    /**
     * Passed as the activity result code when the embedded view confirms a member.
     */
    private static final int REQUEST_CODE_SELECT_MEMBER = 115;
    private HandlerThread mProcHandlerThread;
    private CustomActionBar customActionBar;
    private int mViewType;
    /**
     * Latest search text, written by the text watcher and read by the search and response-parsing
     * code.
     */
    private volatile String mKeyword;
    private EditText etSearch;
    private SwipeRefreshLayout layoutSwipe;
    private RecyclerView recyclerView;
    private MemberRetailAdapter mAdapter;
    private List<Member> mMemberList;
    private OnResultListener mOnResultListener;
    private volatile Map<String, Object> mSearchMessageMap;
    /**
     * True from the moment a page is queued until refreshListView handles its result, and blocks
     * further queries meanwhile.
     */
    private volatile boolean mLoading;
    /**
     * Set once a page comes back short or null, and cleared only by a query from index 0.
     */
    private volatile boolean mLoadEnd;
    /**
     * Time of the last bottom-of-list load started by onScrolled, used to allow at most one every
     * 500 ms.
     */
    private long mLastScrollBottomTime;
    /**
     * Handle of the latest request, cancelled before a new search and when the view is destroyed.
     */
    private Long taskId;
    private TextView txt_done;
    private MemberRemoteApi mSaleMemberRetailRBiz;
    private TextView txt_selected_member;
    private LinearLayout layout_select;
    /**
     * Member chosen through SetCurrSaleMember, which the done button commits to the session.
     */
    private Member mCurrSaleMember;

    private static final int EVENT_PROC_SEND_MESSAGE_TEXT_CHANGE = 101;
    private static final int EVENT_PROC_REMOTE_SEARCH_DATA = 100;
    private static final int EVENT_UI_REFRESH_LISTVIEW = 200;
    /**
     * Keyword of the most recent request, compared with mKeyword when its results arrive.
     */
    private String lastSerachKeyWordk = null;
    /**
     * Minimum length an all-digit keyword needs before parseJson tries the extra code lookup.
     */
    private int weiCodeLength = 8;
    /**
     * Read from the arguments. When false, the done button only shows a toast.
     */
    boolean SelectMemberEnabled;

    {
        mLoading = false;
        mLoadEnd = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.sale_dialog_select_retail_member, null);
        // initData must run first because it creates the adapter, the map and the handler thread
        // that initView and bindEvents use.
        initData();
        initView(contentView);
        bindEvents();
        // Only the embedded view loads the first page at once. In dialog mode nothing is fetched
        // until the user types.
        if (isFragment()) {
            sendMessageQueryData(0);
        }
        return contentView;
    }

    public void setOnResultListener(OnResultListener listener) {
        mOnResultListener = listener;
    }

    private void initData() {
        Bundle args = getArguments();
        mViewType = args.getInt(KEY_VIEW_TYPE);
        SelectMemberEnabled = args.getBoolean("SelectMemberEnabled");
        mMemberList = new ArrayList<Member>();
        mAdapter = new MemberRetailAdapter(getActivity());
        mSearchMessageMap = new HashMap<String, Object>();
        mSaleMemberRetailRBiz = (MemberRemoteApi) BizFactory.getRemote(BizFactory.BizType.SALEMEMBER_RETAIL);
        // Named after the class, started here and quit in onDestroyView.
        mProcHandlerThread = new HandlerThread(TAG);
        mProcHandlerThread.start();
    }

    @Override
    protected void initView(View contentView) {
        customActionBar = (CustomActionBar) contentView.findViewById(R.id.custom_actionbar);
        layoutSwipe = (SwipeRefreshLayout) contentView.findViewById(R.id.layout_swipe);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        etSearch = (EditText) contentView.findViewById(R.id.et_search);
        etSearch.setHint(getActivity().getString(R.string.sale_member_search_hint));
        layout_select = (LinearLayout) contentView.findViewById(R.id.layout_select);
        txt_done = (TextView) contentView.findViewById(R.id.txt_select_member_done);
        txt_selected_member = (TextView) contentView.findViewById(R.id.txt_selected_member);
        // Checked before the mode branch, so the missing-binding toast appears in both modes. Only
        // the embedded view uses the result, to show the spinner.
        boolean isRPAll = checkRetailBindStatus();
        Bundle args = getArguments();
        if (args != null) {
            mViewType = args.getInt(KEY_VIEW_TYPE);
            if (isDialog()) {
                // Hides the dialog's title bar. The window feature has to be requested before the
                // dialog window gets its content.
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                customActionBar.setRightBtnVisible(true);
                customActionBar.setRightBtnText(getString(R.string.new_increased));
                customActionBar.setTxtTitle(getString(R.string.sale_select_member));
                layout_select.setVisibility(View.GONE);
            } else {
                customActionBar.setRightBtnVisible(true);
                customActionBar.setRightBtnText(getString(R.string.new_increased));
                customActionBar.setTxtTitle(getString(R.string.sale_member_list));
                layout_select.setVisibility(View.VISIBLE);
                if (isRPAll) {
                    // Posted so the spinner is turned on after the layout has been attached and
                    // measured.
                    layoutSwipe.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutSwipe.setRefreshing(true);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void bindEvents() {
        customActionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                // Clearing the text fires the text watcher, which in dialog mode empties the list
                // before the dialog is dismissed.
                if (isDialog()) {
                    etSearch.setText("");
                    SaleMemberRetailSelectDialogFragment.this.dismiss();
                } else {
                    getActivity().finish();
                }
            }

            @Override
            public void onRightClick() {
                // A successfully created member comes back through onCreateSuccess.
                MemberCreateDialog dialog = new MemberCreateDialog(getActivity());
                dialog.setCreateListener(SaleMemberRetailSelectDialogFragment.this);
                dialog.show();
            }
        });
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder) {
                if (holder != null) {
                    // The holder's adapter position indexes mMemberList, because the adapter is
                    // fed that list.
                    int position = recyclerView.getChildAdapterPosition(holder.itemView);
                    Member member = mMemberList.get(position);
                    if (mOnResultListener != null) {
                        mOnResultListener.onMemberRetailSelect(position, member);
                    }
                    // Dialog mode stores the choice in the session and closes. The embedded view
                    // leaves the choice to the listener.
                    if (isDialog()) {
                        SaleSession.getInstance().setMember(member);
                        etSearch.setText("");
                        SaleMemberRetailSelectDialogFragment.this.dismiss();
                    }
                }
            }
        });
        // Runs on every scroll state change while at the bottom. It has no time throttle and
        // relies on the mLoading and mLoadEnd checks in sendMessageQueryData.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isSlideToBottom(recyclerView)) {
                    sendMessageQueryData(mMemberList.size());
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns early if a load started under 500 ms ago, if paging ended or if a page
                // is loading. For example, at 10400 ms with the last load at 10100 ms, it returns.
                if ((System.currentTimeMillis() - mLastScrollBottomTime) < 500
                        || mLoadEnd || mLoading) {
                    return;
                }
                if (isSlideToBottom(recyclerView)) {
                    mLastScrollBottomTime = System.currentTimeMillis();
                    // The next page starts at the current item count, so 30 loaded items request
                    // page 2.
                    int startIndex = mMemberList.size();
                    sendMessageQueryData(startIndex);
                }
            }
        });

        layoutSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendMessageQueryData(0);
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    mKeyword = s.toString();
                    // In dialog mode an emptied box clears the list instead of searching. The
                    // message carries no list and arg1 0, so refreshListView clears the list and
                    // sets mLoadEnd.
                    if (TextUtils.isEmpty(mKeyword) && isDialog()) {
                        getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UI_REFRESH_LISTVIEW, null));
                    } else {
                        // Removing pending messages first leaves at most one queued search per
                        // burst of keystrokes. The search reads mKeyword, so it uses the latest
                        // text.
                        getProcHandler().removeMessages(EVENT_PROC_SEND_MESSAGE_TEXT_CHANGE);
                        getProcHandler().sendEmptyMessage(EVENT_PROC_SEND_MESSAGE_TEXT_CHANGE);
                        layoutSwipe.post(new Runnable() {
                            @Override
                            public void run() {
                                layoutSwipe.setRefreshing(true);
                            }
                        });
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SelectMemberEnabled) {
                    showToast(getString(R.string.sale_paying_return_cant_do_this));
                } else {
                    if (mCurrSaleMember != null) {
                        SaleSession.getInstance().setMember(mCurrSaleMember);
                        if (isFragment()) {
                            // Reports 115 as the result code before finishing the activity.
                            getActivity().setResult(REQUEST_CODE_SELECT_MEMBER);
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * position is the adapter position that gets the selection flag.
     */
    public void SetCurrSaleMember(int position, Member mCurrSaleMember) {
        // Stores the member, updates the label, then moves the flag. notifyDataSetChanged redraws
        // every row, so the previously flagged row loses its flag.
        this.mCurrSaleMember = mCurrSaleMember;
        ShowSelectedMember();
        mAdapter.setSelectedPosition3(position);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when no member has been chosen. A nameless member is shown by mobile number.
     */
    public void ShowSelectedMember() {
        if (mCurrSaleMember != null) {
            if (TextUtils.isEmpty(mCurrSaleMember.getName())) {
                txt_selected_member.setText(mCurrSaleMember.getMobile());
            } else {
                txt_selected_member.setText(mCurrSaleMember.getName());
            }
        }
    }

    /**
     * Returns false and shows a toast when the session lacks an access token or a database id.
     */
    private boolean checkRetailBindStatus() {
        boolean isRPAll = true;
        String accessToken = SaleSession.getInstance().getAccessToken();
        String dbId = SaleSession.getInstance().getDbId();
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(dbId)) {
            isRPAll = false;
            showToast(getString(R.string.sale_bond_retail_store_tip));
        }
        return isRPAll;
    }

    private boolean isSlideToBottom(RecyclerView recyclerView) {
        // At the bottom when the visible height plus the scroll offset reach the content height.
        // For example, extent 800 plus offset 1200 is at least range 2000, so this returns true.
        return recyclerView != null &&
                (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()) >= recyclerView.computeVerticalScrollRange();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean uiHandlerCallback(final Message msg) {
        switch (msg.what) {
            case EVENT_UI_REFRESH_LISTVIEW: {
                // msg.obj holds the page's members, or null on failure or when the dialog is
                // emptied, and arg1 holds the page number.
                refreshListView((List<Member>) msg.obj, msg.arg1);
                layoutSwipe.setRefreshing(false);
//                如果上次搜索的关键字和当前的不一样，那么用当前关键字重新搜索
                if (((lastSerachKeyWordk == null && mKeyword != null)
                        || (mKeyword != null && lastSerachKeyWordk != null && !lastSerachKeyWordk.equals(mKeyword)))
                        && !(isDialog() && TextUtils.isEmpty(mKeyword))) {
                    // Skipped in dialog mode with an empty box, because that state clears the list
                    // rather than searching. A null keyword never triggers a new search here.
                    getProcHandler().sendEmptyMessage(EVENT_PROC_SEND_MESSAGE_TEXT_CHANGE);
                }
                break;
            }
        }
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_PROC_REMOTE_SEARCH_DATA: {
                // arg1 carries the 1-based page number computed in sendMessageQueryData.
                remoteSearchMemberList(msg.arg1);
                break;
            }
            case EVENT_PROC_SEND_MESSAGE_TEXT_CHANGE: {
                // Text changes and password updates always restart at page 1.
                sendMessageQueryData(0);
                break;
            }
        }
        return super.procHandlerCallback(msg);
    }

    public void refreshSaleMember(int position, Member updatedMember) {
        // Out-of-range positions and null members are ignored, and a valid member replaces the
        // entry in place.
        if (position >= 0 && position < mMemberList.size() && updatedMember != null) {
            mMemberList.set(position, updatedMember);
        }
    }

    private void sendMessageQueryData(int startIndex) {
        // A query from index 0 clears mLoadEnd, so a new search or a refresh can run after paging
        // has ended.
        if (startIndex == 0) {
            mLoadEnd = false;
        }
        // A call made while a page is loading is dropped. The keyword check in uiHandlerCallback
        // searches again later if the text changed.
        if (mLoadEnd || mLoading) {
            return;
        }
        mLoading = true;
        mSearchMessageMap.put(KEY_KEYWORD, etSearch.getText().toString().trim());
        // Integer division maps an index to a 1-based page of 30: index 0 gives page 1, 30 gives
        // page 2, and 45 also gives page 2.
        int page = (startIndex / DEFAULT_LAOD_SIZE) + 1;
        getProcHandler().sendMessage(getProcHandler().obtainMessage(EVENT_PROC_REMOTE_SEARCH_DATA, page, 0));
    }

    private void remoteSearchMemberList(int pageNo) {
        if (pageNo < 1) {
            pageNo = 1;
        }
        // Records the keyword this request uses, so the result handler can tell whether the text
        // has changed since.
        lastSerachKeyWordk = mKeyword;
        // Cancels the previous request by its handle before starting the next one.
        mSaleMemberRetailRBiz.cancelRequest(taskId);
        final int page = pageNo;
        taskId = mSaleMemberRetailRBiz.listPosMembers(pageNo, DEFAULT_LAOD_SIZE, lastSerachKeyWordk, new JsonResponseHandler() {
            // Set by parseJson and read by handleResponse, so handleResponse depends on parseJson
            // having run for the same response.
            RetailResponse retailResponse = null;

            @Override
            public void onSuccess(Object data) {
                JSONObject jsonObject = (JSONObject) data;
                handleResponse(jsonObject);
            }

            @Override
            public Object parseNetworkResponse(Response response) throws IOException {
                return parseJson(response);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                Logger.error(TAG, "error = " + e.toString());
                // A failed request posts no list, which clears mLoading and marks paging as ended.
                getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UI_REFRESH_LISTVIEW, page, 0, null));
            }

            @Override
            public JSONObject parseJson(Response response) throws IOException {
                JSONObject jsonObject = super.parseJson(response);
                retailResponse = MemberHelper.parseMemberListResponse(jsonObject);
                // The code lookup runs only when the member search succeeded and
                // StringUtil.isInteger accepts a keyword at least 8 characters long. A 6-digit
                // keyword skips it.
                if (retailResponse.isSuccess() && StringUtil.isInteger(mKeyword)
                        && mKeyword.length() >= weiCodeLength) {
//                    wei-code
                    String sanitizeJson = mSaleMemberRetailRBiz.getMobileByWechatCode(mKeyword);
                    if (!TextUtils.isEmpty(sanitizeJson)) {
                        // Searches the same page again, with a null third argument and the
                        // looked-up value as the fourth.
                        RetailResponse codeResponse = mSaleMemberRetailRBiz.listMembers(page, DEFAULT_LAOD_SIZE, null, sanitizeJson);
//                       一次都没有搜到 保留原来的结果
                        List<Member> items = (List<Member>) codeResponse.getData();
                        if (codeResponse.isSuccess()
                                && items != null
                                && items.size() > 0) {
                            // The lookup result replaces the first one only if it succeeded with
                            // at least one member, so an empty lookup keeps the keyword search's
                            // result.
                            retailResponse = codeResponse;
                        }
                    }
                }
                // The raw JSON is returned, while the parsed result travels in retailResponse.
                return jsonObject;
            }

            public void handleResponse(JSONObject jsonObject) {
                if (retailResponse.isSuccess()) {
                    getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UI_REFRESH_LISTVIEW, page, 0, retailResponse.getData()));
                } else {
                    // A failed response shows the server message and then posts no list, which
                    // ends paging just as a network failure does.
                    showToast(retailResponse.getMsg());
                    getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UI_REFRESH_LISTVIEW, page, 0, null));
                }
            }
        });
    }

    private void refreshListView(List<Member> list, int pageNo) {
        // Clearing the loading flag first lets the next scroll or keystroke query again.
        mLoading = false;
        // A null or short page ends paging: 30 items keep it open, while 12 items or a null list
        // close it.
        if (list == null || list.size() < DEFAULT_LAOD_SIZE) {
            mLoadEnd = true;
        }
        // Page 1, or 0 from the dialog's empty-text message, replaces the list, and later pages
        // append to it.
        if (pageNo <= 1) {
            mMemberList.clear();
        }
        if (list != null) {
            mMemberList.addAll(list);
            // For each fresh first page, the embedded view passes its first member to the
            // listener.
            if (isFragment() && pageNo <= 1 && mMemberList.size() > 0) {
                if (mOnResultListener != null) {
                    mOnResultListener.onMemberRetailSelect(0, mMemberList.get(0));
                }
            }
        }
        mAdapter.setItems(mMemberList);
    }

    @Override
    public void onCreateSuccess(Member member) {
        if (member != null) {
            // The new member goes to index 0, matching the position passed to the listener.
            mMemberList.add(0, member);
            if (isFragment()) {
                if (mOnResultListener != null) {
                    mOnResultListener.onMemberRetailSelect(0, member);
                }
            }
            mAdapter.setItems(mMemberList);
            // A successful password update calls back into UpdatePwdSuccess.
            MemberPasswordDialog dialog = new MemberPasswordDialog(getActivity(), member);
            dialog.setListener(this);
            dialog.show();
        }
    }

    @Override
    public void UpdatePwdSuccess() {
        // Replaces any queued text-change search with one delayed by 500 ms, which restarts at
        // page 1.
        getProcHandler().removeMessages(EVENT_PROC_SEND_MESSAGE_TEXT_CHANGE);
        getProcHandler().sendEmptyMessageDelayed(EVENT_PROC_SEND_MESSAGE_TEXT_CHANGE, 500);
        layoutSwipe.post(new Runnable() {
            @Override
            public void run() {
                layoutSwipe.setRefreshing(true);
            }
        });
    }

    private boolean isDialog() {
        return mViewType == VALUE_VIEW_DIALOG;
    }

    private boolean isFragment() {
        return mViewType == VALUE_VIEW_FRAGMENT;
    }

    /**
     * Receives the picked member and its list index. It is called on item click and, in the
     * embedded view, with the first member of a fresh first page or with a newly created member.
     */
    public interface OnResultListener {
        void onMemberRetailSelect(int position, Member member);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the latest request and stops the thread started in initData. The next
        // onCreateView calls initData, which starts a new thread.
        mSaleMemberRetailRBiz.cancelRequest(taskId);
        mProcHandlerThread.quit();
        mProcHandlerThread = null;

    }
}
