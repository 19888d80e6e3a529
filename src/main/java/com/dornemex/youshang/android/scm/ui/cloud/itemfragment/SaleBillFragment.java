/*
 * Lists the locally stored sale bills that are valid for upload, and synchronizes them with the
 * cloud. Bills are read with InvSaManager.queryValidBills on the background handler, and the list
 * widget is refreshed by a task posted to the UI handler. A manual sync needs login and either the
 * SA or the SABACK query right. It uploads through SynchManager.synchInvSa and then removes
 * uploaded bills from invSaList by matching result temp ids. A pull-down refresh runs the same
 * sync, then reloads all bills from the database.
 */
package com.dornemex.youshang.android.scm.ui.cloud.itemfragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.invsa.SaleBillSync;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.ui.cloud.adapter.InvSaAdapter;
import com.dornemex.youshang.android.scm.ui.cloud.adapter.SyncBaseAdapter;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;
import com.dornemex.youshang.android.scm.ui.widget.PullDownListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 销货单同步界面
 *
 */
public class SaleBillFragment extends BaseCloudFragment {

    private static final String TAG = SaleBillFragment.class.getSimpleName();

    private PullDownListView mListView;


    private InvSaManager invSaBiz;

    private SaleBillSync invSaRBiz;

    /**
     * Starts empty rather than null, so the adapter built in setDefaultValues and the first
     * refreshData have a list before the first load finishes; later loads and trims swap in a
     * whole new list.
     */
    private List<InvSa> invSaList = new ArrayList<InvSa>();

    private List<InvSa> allnewList = new ArrayList<InvSa>();

    private Map<String, List<InventrySa>> allnewProductInBill = new HashMap<String, List<InventrySa>>();

    private ProgressDialog dialog;

    private static final int LENGTH = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBiz();
        loadData();
    }

    private void initBiz() {
        invSaBiz = new InvSaManager(getDatabaseHelper());
        invSaRBiz = new SaleBillSync();
    }

    private void loadData() {
        // The query runs on the background handler; only the adapter update is then posted to the
        // UI thread.
        getProcHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    invSaList = invSaBiz.queryValidBills();
                } catch (SQLException e) {
                    // On a failed query the previous list stays in place and no refresh is posted.
                    e.printStackTrace();
                    Logger.e(TAG, "获取本地已编辑单据失败");
                    return;
                }
                getUiHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        refreshData();
                    }
                });
            }
        });
    }

    @Override
    public void refreshTheList() {
        // loadData dereferences getProcHandler(), so the reload is skipped when no handler exists.
        if (getProcHandler() != null) {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The adapter must be attached before refreshData, since notifyDataSetChanged does nothing
        // without one.
        initView(inflater, container);
        setDefaultValues();
        bindEvents();
        refreshData();
        return mListView;
    }

    protected void initView(LayoutInflater inflater, ViewGroup container) {
        mListView = (PullDownListView) inflater.inflate(R.layout.item_cloud_synchronize_viewpager, container, false);
        mListView.setRefreshModule("销货单");
        // LoadingDialog is stored in a ProgressDialog field, so it is a ProgressDialog subtype.
        dialog = new LoadingDialog(getActivity());
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // Receives invSaList as it stands now; later list changes reach the adapter only through
        // updateItems.
        mListView.setAdapter(new InvSaAdapter(invSaList, getContext()));
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        mListView.setOnPullDownListener(new PullDownListView.PullDownListener() {

            @Override
            public void onRefresh() {
                // requireLogin throws when the user is not logged in; the spinner is closed so the
                // pull-down header does not stay refreshing.
                try {
                    LoginUtils.requireLogin(getActivity());
                } catch (YSException e) {
                    e.printStackTrace();
                    mListView.notifyRefreshFinished();
                    return;
                }
                getProcHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // Uses the same flags as the manual sync in startSynchronize, but here
                        // completion reloads everything from the database rather than trimming the
                        // shown list.
                        SynchManager.synchInvSa(getActivity(), true, false, false, true, new BaseScheduler<InvSa>() {

                            @Override
                            public void onUploadCompleted(List success, List error) {
                                // A null success list counts as zero uploads.
                                int count = success == null ? 0 : success.size();
                                showSynchResult(count, error.size());
                            }

                            @Override
                            public void onSynchrnzCompleted(int errorCount, String errMsg) {
                                // Ends the pull-down spinner and re-queries the bills, so the list
                                // shows only what is still unsynced.
                                mListView.notifyRefreshFinished();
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
        // Does nothing before the view or adapter exists. When ListView has headers or footers it
        // wraps the adapter in HeaderViewListAdapter, so the inner SyncBaseAdapter is unwrapped
        // first.
        if (mListView != null && mListView.getAdapter() != null) {
            if (mListView.getAdapter() instanceof HeaderViewListAdapter) {
                SyncBaseAdapter adapter = (SyncBaseAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
                adapter.updateItems(list);
            } else {
                ((SyncBaseAdapter) mListView.getAdapter()).updateItems(list);
            }
        }
    }

    /**
     * Returns true when any bill in invSaList has a billid that is also in the given list,
     * stopping at the first match. For example, billids 7 and 8 checked against a shown list
     * holding 8 give true. An empty list on either side gives false.
     */
    private boolean hasConflict(List<InvSa> allInvSa) {

        List<Long> ids = new ArrayList<Long>();
        for (InvSa invSa : allInvSa) {
            ids.add(invSa.getBillid());
        }

        boolean hasConflict = false;
        for (InvSa invSa : invSaList) {
            if (ids.contains(invSa.getBillid())) {
                hasConflict = true;
                break;
            }
        }

        return hasConflict;
    }

    @Override
    public void startSynchronize() {
        // Recorded before the login and permission checks, so blocked attempts are counted too.
        EventTracker.onEvent(getActivity(), "event_cloud_synchronize_salebill");
        try {
            LoginUtils.requireLogin(getActivity());
        } catch (YSException e) {
            e.printStackTrace();
            return;
        }

        // Either right is enough here, whereas ProductFragment needs all three of its rights.
        if (UserRightManager.getInstance().canQuery("SA")
                || UserRightManager.getInstance().canQuery("SABACK")) {
            getProcHandler().post(new Runnable() {

                @Override
                public void run() {
                    SynchManager.synchInvSa(getActivity(), true, false, false, true, new BaseScheduler<InvSa>() {
                        @Override
                        public void onUploadCompleted(List success, List error) {

                            // With a null success list nothing is shown and the list is left as
                            // is. When fewer bills succeeded than are listed, it shows the success
                            // count and the error list size; for example, 3 uploaded out of 5
                            // listed shows 3 and the error count, while 5 of 5 shows the success
                            // toast.
                            if (success != null) {
                                if (success.size() < invSaList.size()) {
                                    int count = success.size();
                                    showSynchResult(count, error.size());
                                } else {
                                    showToastOnUiThread("同步成功");
                                }
                                // Rebuilt on the background thread; the adapter update is then
                                // posted to the UI thread.
                                invSaList = trimSuccessList(invSaList, success);
                                getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged(invSaList);
                                    }
                                });
                            }

                        }

                        @Override
                        public void onSynchrnzCompleted(int resultCode, String msg) {
                            // Only result code 1 shows the sync message.
                            if (resultCode == 1) {
                                showToastOnUiThread(msg);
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
     * 同步完成之后，未同步列表中删除已同步成功的数据
     */
    private List<InvSa> trimSuccessList(List<InvSa> invSa, List<SuccessResult> temp) {
        // Keeps each bill whose id is not among the success temp ids, in order. For example, bill
        // ids 10, 11 and 12 with temp id 11 give 10 and 12. It returns a new list, and an empty
        // result list keeps every bill.
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < temp.size(); i++) {
            ids.add(temp.get(i).getTempId());
        }

        List<InvSa> errors = new ArrayList<InvSa>();
        for (int i = 0; i < invSa.size(); i++) {
            if (!ids.contains(invSa.get(i).getId()))
                errors.add(invSa.get(i));
        }

        return errors;
    }

    private void refreshData() {
        notifyDataSetChanged(invSaList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
