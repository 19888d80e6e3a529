/*
 * Lists InvPu2 records not yet synced and uploads them. onCreateView sends LOCAL_DATA_LOAD to the
 * processing handler, which queries the DAO's syncable records and posts them back under the same
 * code to the UI handler. There mNoSynchList is replaced and the InvPuAdapter redraws. Pull-down
 * refresh and startSynchronize both run SynchManager.synchInvPu and then trigger that same load,
 * so after a sync the list is rebuilt from the database rather than trimmed in memory.
 * mNoSynchList also supplies the pending count for the result toast.
 */
package com.dornemex.youshang.android.scm.ui.cloud.itemfragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.business.invpu.InvPuRemoteApi;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.ui.cloud.adapter.InvPuAdapter;
import com.dornemex.youshang.android.scm.ui.cloud.adapter.SyncBaseAdapter;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;
import com.dornemex.youshang.android.scm.ui.widget.PullDownListView;

import java.util.ArrayList;
import java.util.List;

public class InvPuFragment extends BaseCloudFragment {

    /**
     * One code serves both handlers: on the processing handler it starts the query, and on the UI
     * handler it carries the result list in msg.obj.
     */
    private static final int LOCAL_DATA_LOAD = 1000;

    private PullDownListView listView;
    private InvPuAdapter mInvPuAdapter;

    private InvPu2Dao mInvPuBiz = null;
    private InvPuRemoteApi mInvPuRBiz = null;
    private ProgressDialog dialog;


    /**
     * Starts empty, so the toast counts work before the first load finishes.
     */
    private List<InvPu2> mNoSynchList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both objects are created before onCreateView sends the load message that reads
        // mInvPuBiz.
        mInvPuBiz = new InvPu2Dao(getDatabaseHelper());
        mInvPuRBiz = new InvPuRemoteApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.item_cloud_synchronize_viewpager, container, false);
        initView(root);

        // Sent after initView, so mInvPuAdapter exists by the time the result reaches the UI
        // handler.
        getProcHandler().sendEmptyMessage(LOCAL_DATA_LOAD);

        return root;
    }

    @Override
    protected void initView(View view) {

        listView = (PullDownListView) view.findViewById(R.id.listView);
        listView.setRefreshModule("购货单");
        // The adapter turns the null into an empty list.
        mInvPuAdapter = new InvPuAdapter(getActivity(), null);
        listView.setAdapter(mInvPuAdapter);

        dialog = new LoadingDialog(getActivity());

        listView.setOnPullDownListener(new PullDownListView.PullDownListener() {

            @Override
            public void onRefresh() {
                try {
                    // Without a login, the spinner is stopped and no sync starts.
                    LoginUtils.requireLogin(getActivity());
                } catch (YSException e) {
                    e.printStackTrace();
                    listView.notifyRefreshFinished();
                    return;
                }

                getProcHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SynchManager.synchInvPu(getActivity(), true, false, false, true,
                                new BaseScheduler<InvPu2>() {
                                    @Override
                                    public void onUploadCompleted(List uploadedList, List needHelpList) {
                                        // A null uploaded list counts as zero successes.
                                        showSynchResult(uploadedList == null ? 0 : uploadedList.size(), needHelpList.size());
                                    }

                                    @Override
                                    public void onSynchrnzCompleted(int code, String message) {
                                        listView.notifyRefreshFinished();
                                        // Reloads the syncable records, so the list reflects what
                                        // the sync left.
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
        if (listView != null && listView.getAdapter() != null) {
            // A list view with headers wraps its adapter, so the real adapter is unwrapped first;
            // otherwise the field adapter is updated through an unchecked cast.
            if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                ((SyncBaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter())
                        .updateItems(list);
            } else {
                mInvPuAdapter.updateItems((List<InvPu2>) list);
            }
        }
    }

    /*
     * 上传单据数据
     */
    @Override
    public void startSynchronize() {
        EventTracker.onEvent(getActivity(), "event_cloud_synchronize_location");

        try {
            LoginUtils.requireLogin(getActivity());
        } catch (YSException e) {
            e.printStackTrace();
            return;
        }

        // Either the PU or the PUBACK query right allows the sync; otherwise a no-permission toast
        // is shown.
        if (UserRightManager.getInstance().canQuery("PU") ||
                (UserRightManager.getInstance().canQuery("PUBACK"))) {

            getProcHandler().post(new Runnable() {

                @Override
                public void run() {

                    SynchManager.synchInvPu(getActivity(), true, true, false, true,
                            new BaseScheduler<InvPu2>() {
                                @Override
                                public void onUploadCompleted(List uploadedList, List needHelpList) {
                                    // The pending count is mNoSynchList as last loaded: 5 pending
                                    // with 2 uploaded shows 2 succeeded and 3 failed, while a null
                                    // list or a full upload shows plain success.
                                    if (uploadedList != null && uploadedList.size() < mNoSynchList.size()) {
                                        showSynchResult(uploadedList.size(),
                                                mNoSynchList.size() - uploadedList.size());
                                    } else {
                                        showToastOnUiThread("同步成功");
                                    }
                                    // Reloads from the database, replacing mNoSynchList with
                                    // whatever is still syncable.
                                    getProcHandler().sendEmptyMessage(LOCAL_DATA_LOAD);
                                }

                                @Override
                                public void onSynchrnzCompleted(int code, String message) {
                                    // Code 1 shows the sync's message as a toast.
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
     * 刷新list
     */
    @Override
    public void refreshTheList() {
        // Skipped when no processing handler is available.
        if (getProcHandler() != null) {
            getProcHandler().sendEmptyMessage(LOCAL_DATA_LOAD);
        }
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case LOCAL_DATA_LOAD:
                // msg.obj holds the list that loadLocal queried; the cast is unchecked.
                mNoSynchList = (List<InvPu2>) msg.obj;
                mInvPuAdapter.updateItems(mNoSynchList);
                break;
            default:
                break;
        }
        // Every message still reaches the superclass after local handling, and its result is
        // returned.
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case LOCAL_DATA_LOAD:
                loadLocal();
                break;
            default:
                break;
        }
        // The superclass sees each message too, including LOCAL_DATA_LOAD after the query has run.
        return super.procHandlerCallback(msg);
    }

    /**
     * 加载本地数据
     */
    private void loadLocal() {
        // On YSException no UI message is sent, so the list keeps its previous contents and the
        // exception's cause is reported.
        try {
            List<InvPu2> list = queryForAllNoSynch();
            // Obtaining the message from the UI handler targets that handler, so sendToTarget
            // delivers the list to uiHandlerCallback.
            Message msg = getUiHandler().obtainMessage(LOCAL_DATA_LOAD);
            msg.obj = list;
            msg.sendToTarget();
        } catch (YSException e) {
            e.printStackTrace();
            ErrorReporter.reportError(e.getCause());
        }
    }

    /**
     * 从本地仓库取出所有的未同步数据
     */
    private List<InvPu2> queryForAllNoSynch() throws YSException {
        return mInvPuBiz.listSyncable();
    }

    /**
     * desc: 判断是否有冲突的fid
     */
    private boolean hasConflict(List<InvPu2> fids) {
        List srcFids = new ArrayList<>();
        for (InvPu2 i : fids) {
            srcFids.add(i.getBillId());
        }
        for (InvPu2 i : mNoSynchList) {
            if (srcFids.contains(i.getBillId())) {
                return true;
            }
        }
        return false;
    }
}
