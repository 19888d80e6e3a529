/*
 * Shows the local inventory (product) records still waiting to be synchronized, and uploads them
 * to the cloud. Local rows are read on the background handler from getProcHandler(), which is
 * driven by the MSG_PROC_LOCAL_DATA message. They are stored in productList and pushed to the list
 * adapter by a task posted to getUiHandler(). A manual sync and a pull-down refresh both run
 * SynchManager.synchInventory on the background handler, and both require login first. After a
 * manual upload, uploaded items are filtered out of productList, while the pull-down path reloads
 * the whole list from the database once the sync finishes.
 */
package com.dornemex.youshang.android.scm.ui.cloud.itemfragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.ui.cloud.adapter.InventoryAdapter;
import com.dornemex.youshang.android.scm.ui.cloud.adapter.SyncBaseAdapter;
import com.dornemex.youshang.android.scm.ui.widget.PullDownListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/****
 * 商品批量同步界面
 *
 */
public class ProductFragment extends BaseCloudFragment {

    /**
     * Message code for reloading the syncable inventory rows on the background handler;
     * procHandlerCallback handles this code and passes any other code to the superclass.
     */
    private static final int MSG_PROC_LOCAL_DATA = 1201;

    private static final String TAG = ProductFragment.class.getSimpleName();

    private PullDownListView mListView;

    private InventoryBusiness invenBiz;

    private LocationDao locationBiz;


    /**
     * Written on the background handler thread and read on the UI thread; each assignment swaps in
     * a whole list, and it stays null until the first load succeeds.
     */
    private List<Inventory> productList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The business objects must exist before loadData queues the message, because
        // procHandlerCallback calls invenBiz.findSyncable when that message runs.
        initBiz();
        // Runs before the view exists; the refresh this load posts is harmless then, because
        // notifyDataSetChanged does nothing while mListView is null, and onCreateView later shows
        // whatever productList holds.
        loadData();
    }

    private void initBiz() {
        invenBiz = new InventoryBusiness(getDatabaseHelper());
        locationBiz = new LocationDao(getDatabaseHelper());
    }

    private void loadData() {
        getProcHandler().sendEmptyMessage(MSG_PROC_LOCAL_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");

        // Order matters: the adapter must be set before bindEvents and refreshData, since
        // notifyDataSetChanged skips the update when the list has no adapter yet.
        initView(inflater, container);
        setDefaultValues();
        bindEvents();
        refreshData();
        return mListView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mListView = (PullDownListView) inflater.inflate(R.layout.item_cloud_synchronize_viewpager, container, false);
        mListView.setRefreshModule("商品");
    }

    @Override
    public void setDefaultValues() {
        // Starts with an empty adapter; real rows arrive later through notifyDataSetChanged.
        mListView.setAdapter(new InventoryAdapter(getActivity(), new ArrayList<Inventory>()));
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();

        mListView.setOnPullDownListener(new PullDownListView.PullDownListener() {

            @Override
            public void onRefresh() {
                // requireLogin throws when the user is not logged in; the spinner is closed here
                // so the pull-down header does not stay in its refreshing state.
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
                        // Unlike startSynchronize, this pass gives false as the third flag, and
                        // when it is done it reloads the list from the database instead of
                        // trimming it.
                        SynchManager.synchInventory(getActivity(), true, false, true, true, new BaseScheduler<Inventory>() {
                            @Override
                            public void onUploadCompleted(List success, List error) {
                                // A null success list counts as zero uploads; the failure count is
                                // the size of the error list.
                                int count = success == null ? 0 : success.size();
                                showSynchResult(count, error.size());
                            }

                            @Override
                            public void onSynchrnzCompleted(int resultCode, String msg) {
                                // Closes the pull-down spinner, then queues MSG_PROC_LOCAL_DATA so
                                // the list shows only what is still unsynced after the pass.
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


    private void refreshData() {
        notifyDataSetChanged(productList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");
    }

    @Override
    public void startSynchronize() {
        // The analytics event is recorded before the login and permission checks, so attempts
        // stopped by either are counted too.
        EventTracker.onEvent(getActivity(), "event_cloud_synchronize_product");
        try {
            LoginUtils.requireLogin(getActivity());
        } catch (YSException e) {
            e.printStackTrace();
            return;
        }

        // All three query rights are required; lacking any one of them shows the no-permission
        // toast and skips the sync.
        if (!UserRightManager.getInstance().canQuery("UNIT") ||
                !UserRightManager.getInstance().canQuery("INVLOCTION") ||
                !UserRightManager.getInstance().canQuery("INVENTORY")) {
            showToast(R.string.no_permission);
            return;
        }

        getProcHandler().post(new Runnable() {

            @Override
            public void run() {
                // Runs on the background handler; the callbacks below reach the UI thread through
                // showToastOnUiThread and getUiHandler.
                SynchManager.synchInventory(getActivity(), true, true, true, true, new BaseScheduler<Inventory>() {
                    @Override
                    public void onUploadCompleted(List success, List error) {
                        // Fewer successes than pending items means a partial upload, and the
                        // failed count is the difference. For example, 10 pending and 7 uploaded
                        // shows 7 and 3. A null success list, a pending list not yet loaded, or a
                        // success list at least as long as the pending list, gets the success toast.
                        List<Inventory> pending = productList;
                        if (success != null && pending != null && success.size() < pending.size()) {
                            int count = success.size();
                            showSynchResult(count, pending.size() - success.size());
                        } else {
                            showToastOnUiThread("同步成功");
                        }
                        // Drops uploaded rows from the shown list by matching SuccessResult temp
                        // ids against each Inventory id; see trimSuccessList.
                        if (success != null && pending != null) {
                            productList = trimSuccessList(pending, success);
                        }

                        getUiHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                notifyDataSetChanged(productList);
                            }
                        });
                    }

                    @Override
                    public void onSynchrnzCompleted(int resultCode, String msg) {
                        // A result code of 1 carries a message from the sync, which is shown to
                        // the user; other codes show nothing here.
                        if (resultCode == 1) {
                            showToastOnUiThread(msg);
                        }
                    }
                });
            }
        });

    }



    /**
     * 判断同步成功列表中是否有已存在的产品
     */
    private boolean hasConflict(List<Inventory> success) {

        // Collects the fids of the given list, then scans productList and stops at the first item
        // whose fid matches. For example, given fids 4 and 9 and a productList holding fids 2 and
        // 9, it returns true at the second item. An empty list on either side gives false.
        List<Long> ids = new ArrayList<Long>();
        for (Inventory locSuccess : success) {
            ids.add(locSuccess.getFid());
        }

        boolean hasConflict = false;
        for (Inventory errorInfo : productList) {
            if (ids.contains(errorInfo.getFid())) {
                hasConflict = true;
                break;
            }
        }

        return hasConflict;
    }

    /**
     * 同步完成之后，未同步列表中删除已同步成功的数据
     */
    private List<Inventory> trimSuccessList(List<Inventory> productList, List<SuccessResult> temp) {
        // Keeps every item of productList whose id is not among the temp ids of the results, in
        // their original order. For example, ids 1, 2 and 3 with temp ids 2 and 5 give items 1 and
        // 3. The result is a new list, and an empty result list keeps all items.
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < temp.size(); i++) {
            ids.add(temp.get(i).getTempId());
        }

        List<Inventory> errors = new ArrayList<Inventory>();
        for (int i = 0; i < productList.size(); i++) {
            if (!ids.contains(productList.get(i).getId()))
                errors.add(productList.get(i));
        }

        return errors;
    }

    @Override
    public void notifyDataSetChanged(List<?> list) {
        // Does nothing before onCreateView or before an adapter is set. ListView wraps its adapter
        // in HeaderViewListAdapter when header or footer views are present, so the inner
        // SyncBaseAdapter is unwrapped before its items are replaced.
        if (mListView != null && mListView.getAdapter() != null) {
            if (mListView.getAdapter() instanceof HeaderViewListAdapter) {
                SyncBaseAdapter adapter = (SyncBaseAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
                adapter.updateItems(list);
            } else {
                ((SyncBaseAdapter) mListView.getAdapter()).updateItems(list);
            }
        }
    }

    @Override
    public void refreshTheList() {
        // The null check keeps a late sync callback from sending to a handler that does not exist;
        // in that case no reload happens.
        if (getProcHandler() != null) {
            getProcHandler().sendEmptyMessage(MSG_PROC_LOCAL_DATA);
        }
    }


    @Override
    protected boolean procHandlerCallback(Message msg) {
        // Returns true for messages handled here, and otherwise whatever the superclass returns.
        boolean isProc = true;
        Message handleMsg = new Message();
        switch (msg.what) {
            case MSG_PROC_LOCAL_DATA:
                try {
                    // The database read runs on the background handler thread; only the adapter
                    // update is posted to the UI thread.
                    productList = invenBiz.findSyncable();
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    });

                } catch (YSException e) {
                    // On a YSException or SQLException, productList keeps its previous value and
                    // no refresh is posted; the cause is reported, and for YSException the message
                    // is also logged.
                    e.printStackTrace();
                    ErrorReporter.reportError(e.getCause());
                    Logger.e(TAG, e.getMessage());
                } catch (SQLException e) {
                    e.printStackTrace();
                    ErrorReporter.reportError(e.getCause());
                }
                break;
            default:
                isProc =super.procHandlerCallback(msg);
                break;
        }
        return isProc;
    }


    /**
     * From here to the end, each lifecycle override only calls the superclass and logs the
     * callback name under TAG.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(TAG, "onDetach");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d(TAG, "onHiddenChanged");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.d(TAG, "onSaveInstanceState");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d(TAG, "onViewStateRestored");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.d(TAG, "onAttach");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d(TAG, "onConfigurationChanged");
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        Logger.d(TAG, "onDestroyOptionsMenu");
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        Logger.d(TAG, "onOptionsMenuClosed");
    }
}
