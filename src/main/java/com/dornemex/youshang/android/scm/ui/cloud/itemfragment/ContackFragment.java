/*
 * Lists Contack records pending sync and uploads them. On create, a message to the processing
 * handler loads pending records from the database into contackList, and the UI handler then pushes
 * that list into the ContackAdapter. Pull-down refresh runs a sync through SynchManager and
 * reloads from the database when it finishes. startSynchronize first checks login and query
 * rights, then uploads, shows the counts and drops the uploaded records from contackList by
 * matching temp ids. contackList is written from processing-handler callbacks and read in
 * UI-handler posts.
 */
package com.dornemex.youshang.android.scm.ui.cloud.itemfragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.SuccessResult;
import com.dornemex.youshang.android.scm.ui.cloud.adapter.ContackAdapter;
import com.dornemex.youshang.android.scm.ui.cloud.adapter.SyncBaseAdapter;
import com.dornemex.youshang.android.scm.ui.widget.PullDownListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContackFragment extends BaseCloudFragment {
    private static final String TAG = ContackFragment.class.getSimpleName();

    private PullDownListView mListView;

    private ContackBiz contackBiz;

    private List<Contack> contackList;

    /**
     * Message code for loading pending records; it is handled in procHandlerCallback.
     */
    private static final int MSG_PROC_LOCAL_DATA = 1301;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The biz object must exist before loadData, because the handler callback reads
        // contackBiz.
        initBiz();
        // Sent before any view exists. The handler's UI post later refreshes the list once the
        // query is done.
        loadData();
    }

    private void initBiz() {
        contackBiz = new ContackBiz(getDatabaseHelper());
    }

    private void loadData() {
        getProcHandler().sendEmptyMessage(MSG_PROC_LOCAL_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first, since setDefaultValues and bindEvents both use mListView.
        initView(inflater, container);
        setDefaultValues();
        bindEvents();
        // If the load has not finished, contackList is still null here and
        // ContackAdapter.updateItems ignores it.
        refreshData();
        return mListView;
    }

    @Override
    protected void setDefaultValues() {
        // Starts with an empty adapter, so notifyDataSetChanged always finds a SyncBaseAdapter to
        // update once the view exists.
        mListView.setAdapter(new ContackAdapter(getContext(), new ArrayList<Contack>()));
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        // The inflated root is itself the PullDownListView, and onCreateView returns it as the
        // fragment's view.
        mListView = (PullDownListView) inflater.inflate(R.layout.item_cloud_synchronize_viewpager, container, false);
        mListView.setRefreshModule("客商");
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        mListView.setOnPullDownListener(new PullDownListView.PullDownListener() {

            @Override
            public void onRefresh() {
                try {
                    // Without a login, the refresh spinner is stopped and no sync starts.
                    LoginUtils.requireLogin(getActivity());
                } catch (YSException e) {
                    e.printStackTrace();
                    mListView.notifyRefreshFinished();
                    return;
                }

                getProcHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The sync is posted to the processing handler, so the refresh callback
                        // returns immediately.
                        SynchManager.synchContack(getActivity(), true, false, true,
                                new BaseScheduler<Contack>() {
                                    @Override
                                    public void onUploadCompleted(List uploadedList, List needHelpList) {
                                        // A null uploaded list counts as zero successes.
                                        showSynchResult(uploadedList == null ? 0 : uploadedList.size(), needHelpList.size());
                                    }

                                    @Override
                                    public void onSynchrnzCompleted(int code, String message) {
                                        mListView.notifyRefreshFinished();
                                        // Reloads pending records from the database, so the list
                                        // shows what the sync left behind.
                                        refreshTheList();
                                    }
                                });
                    }
                });
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void notifyDataSetChanged(List<?> list) {
        // Does nothing until both the list view and its adapter exist.
        if (mListView != null && mListView.getAdapter() != null) {
            // A list view with headers or footers wraps its adapter in a HeaderViewListAdapter, so
            // the real adapter is unwrapped before the cast.
            if (mListView.getAdapter() instanceof HeaderViewListAdapter) {
                ((SyncBaseAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter())
                        .updateItems(list);
            } else {
                ((SyncBaseAdapter) mListView.getAdapter()).updateItems(list);
            }
        }
    }

    /*
     * ListView刷新
     */
    private void refreshData() {
        // contackList may still be null here, and that case leaves the adapter unchanged.
        notifyDataSetChanged(contackList);
    }

    @Override
    public void startSynchronize() {
        EventTracker.onEvent(getActivity(), "event_cloud_synchronize_contack");

        try {
            // Without a login, the sync stops silently after the stack trace is printed.
            LoginUtils.requireLogin(getActivity());
        } catch (YSException e) {
            e.printStackTrace();
            return;
        }

        // Either the BU or the PUR query right allows the sync; otherwise a no-permission toast is
        // shown.
        if (UserRightManager.getInstance().canQuery("BU") ||
                (UserRightManager.getInstance().canQuery("PUR"))) {

            getProcHandler().post(new Runnable() {

                @Override
                public void run() {
                    SynchManager.synchContack(getActivity(), true, true, true,
                            new BaseScheduler<Contack>() {
                                @Override
                                public void onUploadCompleted(List uploadedList, List needHelpList) {

                                    if (uploadedList != null) {
                                        // A null contackList counts as empty, so any non-null
                                        // upload result then shows plain success.
                                        List<Contack> pending = contackList == null
                                                ? new ArrayList<Contack>() : contackList;
                                        // Fewer uploads than pending records means the rest
                                        // failed: 10 pending with 7 uploaded shows 7 succeeded and
                                        // 3 failed, while 10 of 10 shows the plain success toast.
                                        if (uploadedList.size() < pending.size()) {
                                            showSynchResult(uploadedList.size(),
                                                    pending.size() - uploadedList.size());
                                        } else {
                                            showToastOnUiThread("同步成功");
                                        }
                                        // The list is trimmed in memory rather than reloaded from
                                        // the database.
                                        contackList = trimSuccessList(pending, uploadedList);
                                        // The adapter update is posted to the UI handler, so the
                                        // list view is only changed there.
                                        getUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged(contackList);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onSynchrnzCompleted(int code, String message) {
                                    // Code 1 shows the sync's message as a toast; other codes show
                                    // nothing.
                                    if (code == 1) {
                                        showToastOnUiThread(message);
                                    }
                                }
                            });
                }
            });
        } else {
            showToast(R.string.no_permission);
        }
    }

    /**
     * desc: 判断是否有冲突的fid
     */
    private boolean hasConflict(List<Contack> fids) {
        List srcFids = new ArrayList<>();
        for (Contack contack : fids) {
            srcFids.add(contack.getFid());
        }
        for (Contack contack : contackList) {
            if (srcFids.contains(contack.getFid())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Collects the temp ids of the results, then keeps, in their original order, each record whose
     * id is not among them. Records with ids 1, 2, 3 and results with temp ids 2 and 3 leave only
     * record 1, and an empty result list keeps every record. Matching relies on equals via
     * List.contains, so the id and temp id values must be of comparable types.
     */
    private List<Contack> trimSuccessList(List<Contack> trimedList, List<SuccessResult> srcList) {
        List ids = new ArrayList<>();
        for (int i = 0; i < srcList.size(); i++) {
            ids.add(srcList.get(i).getTempId());
        }

        List<Contack> resultList = new ArrayList<>();
        for (int i = 0; i < trimedList.size(); i++) {
            if (!ids.contains(trimedList.get(i).getId())) {
                resultList.add(trimedList.get(i));
            }
        }

        return resultList;
    }

    @Override
    public void refreshTheList() {
        // Skipped when no processing handler is available.
        if (getProcHandler() != null) {
            getProcHandler().sendEmptyMessage(MSG_PROC_LOCAL_DATA);
        }
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {

        boolean result = false;
        switch (msg.what) {
            case MSG_PROC_LOCAL_DATA:
                try {
                    // On SQLException, contackList keeps its previous value and the UI still
                    // refreshes with it.
                    contackList = contackBiz.findPendingSync();
                } catch (SQLException e) {
                    e.printStackTrace();
                    Logger.e(TAG, e.getMessage());
                }

                // The adapter is updated on the UI handler; this handler only does the query.
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                });

                // True marks the load message as handled; other codes go to the superclass.
                result = true;
                break;
            default:
                result = super.procHandlerCallback(msg);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
