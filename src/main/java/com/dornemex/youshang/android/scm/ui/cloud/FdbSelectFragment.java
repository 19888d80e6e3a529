/*
 * Lets the user pick which service (FDB) to work in from a pull-to-refresh list, and then switches
 * the app to that service. On start, the list is filled with services stored locally for the
 * current user. Pulling down fetches the user's services remotely, replaces the local copy and
 * shows the visible subset. Queries and checks are posted to the base class's proc handler, whose
 * handling posts results to the ui handler for list updates, toasts and navigation. A successful
 * selection saves the login, then either reports to a HomeReturnListener or opens the edition's
 * home screen.
 */
package com.dornemex.youshang.android.scm.ui.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornemex.youshang.android.sale.ui.billing.SaleBillingActivity;
import com.dornemex.youshang.android.sale.ui.global.SaleHomeActivity;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.business.fdb.FdbDao;
import com.dornemex.youshang.android.scm.business.fdb.RemoteServiceFetcher;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.business.account.RemoteLoginClient;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.global.HomeActivity;
import com.dornemex.youshang.android.scm.ui.global.HomeReturnListener;

import java.util.ArrayList;
import java.util.List;

public class FdbSelectFragment extends BaseFragment {

    private static final String TAG = FdbSelectFragment.class.getSimpleName();

    /**
     * MSG_QUERY_* and MSG_PROC_CHECKFDB are handled in procHandlerCallback; the MSG_UI_* codes are
     * handled in uiHandlerCallback.
     */
    private final int MSG_QUERY_PULL_REFRESH = 0x12d;
    private final int MSG_QUERY_LOCATE = 0x12e;
    private final int MSG_UI_REFRESH = 0x12f;
    private final int MSG_PROC_CHECKFDB = 0x130;
    private final int MSG_UI_CHECKFDB_ADMIN_ISEXPIRED_NOTMUTILOCATION = 0x131;
    private final int MSG_UI_CHECKFDB_NOTADMIN_ISEXPIRED = 0x132;
    private final int MSG_UI_CHECKFDB_ISEXPIRED_POS = 0x133;
    private final int MSG_UI_CHECKFDB_SUCCESS = 0x134;

    private PullToRefreshListView mListView;
    private TextView mTextTitle;
    private ImageView mImageBack;

    private LocalUserManager userBiz;
    private RemoteLoginClient userRBiz;
    private FdbDao fdbBiz;
    private RemoteServiceFetcher fdbRBiz;
    private FdbAdapter mFdbAdapter;

    private View mRootView;

    /**
     * When set, navigation is reported through this callback instead of starting an activity. It
     * reports code 100 when leaving without switching and 101 after a successful switch.
     */
    private HomeReturnListener mComeBackHomeCallback;

    /**
     * Time of the last accepted item click. Only accepted clicks update it.
     */
    private long mLastClickTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and kept, so a recreated view reuses it; initView still
        // looks up the child views each time.
        if (mRootView == null) {
            mRootView = inflater.inflate(
                    R.layout.activity_cloud_selectfdb, null);
        }
        initView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters. setDefaultValues creates the DAO and adapter that the listeners and the
        // MSG_QUERY_LOCATE handling use, so it runs before bindEvents and the first query.
        setDefaultValues();
        bindEvents();
        getProcHandler().sendEmptyMessage(MSG_QUERY_LOCATE);
    }

    protected void initView() {
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.product_selectfdb_lv);
        mTextTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        mImageBack = (ImageView) mRootView.findViewById(R.id.iv_back);

    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        fdbBiz = new FdbDao(new SystemDatabaseHelper(getActivity()));
        userBiz = new LocalUserManager();
        userRBiz = new RemoteLoginClient();
        fdbRBiz = new RemoteServiceFetcher();

        mTextTitle.setText(getString(R.string.cloud_selectfdb));

        // Starts empty so the list view has an adapter before any data arrives.
        List<FDB> fdbs = new ArrayList<FDB>();
        mFdbAdapter = new FdbAdapter(fdbs);
        mListView.setAdapter(mFdbAdapter);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();

        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Inverts whatever the current scrolling-while-refreshing setting is.
        mListView.setScrollingWhileRefreshingEnabled(mListView.isScrollingWhileRefreshingEnabled() == false);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull from the top triggers the remote refresh, which matches the mode set
                // above.
                if (refreshView.getCurrentMode().compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
                    getProcHandler().sendEmptyMessage(MSG_QUERY_PULL_REFRESH);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Ignore clicks within one second of the previous one
                if (System.currentTimeMillis() - mLastClickTime >= 1000) {
                    // Clicks at 0 ms, 600 ms and 1100 ms: the second is dropped because 600 is
                    // under 1000. The third is accepted because it is measured from the first.
                    mLastClickTime = System.currentTimeMillis();
                    FDB fdb = (FDB) parent.getItemAtPosition(position);
                    // Choosing nothing, or the service already in use, needs no switch. With no
                    // callback and a null fdb, gotoHomeActivity does nothing.
                    if (fdb == null || fdb.getId() == null
                            || fdb.getId().equals(YSApplication.getServiceId())) {
                        if (mComeBackHomeCallback != null) {
                            mComeBackHomeCallback
                                    .onComeBackHome(100);
                        } else {
                            gotoHomeActivity(fdb);
                        }
                        return;
                    }

                    fdb.setLastUserName(YSApplication.getUserName());

                    // The app's current service is switched to the choice before the free-edition
                    // checks below run. When those checks return early, the switch stays in place.
                    YSApplication.resetBizFactory();
                    YSApplication.setCurrentFdb(fdb);

                    // In the free edition only an admin may continue, and only while
                    // isLocationLimitReached(false) is false. Otherwise a toast explains why.
                    if (YSApplication.isFreeVersion()) {
                        if (YSApplication.isFdbAdmin()) {
                            if (ServiceHelper.isLocationLimitReached(false)) {
                                showToast(R.string.tip_freeApp_not_for_mul);
                                return;
                            }
                        } else {
                            showToast(R.string.tip_freeApp_not_for_child);
                            return;
                        }
                    }

                    // The edition check and the navigation continue in the proc handler, with the
                    // chosen FDB as the message object.
                    Message msg = new Message();
                    msg.obj = fdb;
                    msg.what = MSG_PROC_CHECKFDB;
                    getProcHandler().sendMessage(msg);

                }
            }
        });

        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mComeBackHomeCallback != null) {
                    mComeBackHomeCallback
                            .onComeBackHome(100);
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean procHandlerCallback(Message msg) {

        switch (msg.what) {
            case MSG_QUERY_PULL_REFRESH:
                // The remote list replaces everything stored locally, and only the visible subset
                // is then shown.
                List<FDB> serviceFdbList = fdbRBiz.fetchUserServices();
                fdbBiz.replaceAll(serviceFdbList);
                List<FDB> mFdbs = ServiceHelper.filterVisible(serviceFdbList);
                if (mFdbs != null) {
                    Message message = getUiHandler().obtainMessage();
                    message.what = MSG_UI_REFRESH;
                    message.obj = mFdbs;
                    getUiHandler().sendMessage(message);
                } else {
                    // The empty message still reaches MSG_UI_REFRESH, which ends the
                    // pull-to-refresh indicator even when there is nothing to show.
                    getUiHandler().sendEmptyMessage(MSG_UI_REFRESH);
                }
                break;
            case MSG_QUERY_LOCATE:
                List<FDB> localServiceFdbList = fdbBiz.findByUserName(YSApplication.getUserName());
                List<FDB> localFdbs = ServiceHelper.filterVisible(localServiceFdbList);
                // Unlike the pull refresh, nothing is posted when filtering yields null, so the
                // list keeps its empty initial rows.
                if (localFdbs != null) {
                    Message message = getUiHandler().obtainMessage();
                    message.what = MSG_UI_REFRESH;
                    message.obj = localFdbs;
                    getUiHandler().sendMessage(message);
                }
                break;
            case MSG_PROC_CHECKFDB:
                FDB fdb = (FDB) msg.obj;
                // Sale and ERP editions run the same check. In any other edition nothing is posted
                // and the selection stops here.
                if (YSApplication.isSaleVersion()) {
                    if (checkFdb(fdb)) {
                        Message message = new Message();
                        message.obj = fdb;
                        message.what = MSG_UI_CHECKFDB_SUCCESS;
                        getUiHandler().sendMessage(message);
                    }
                } else if (YSApplication.isErpVersion()) {
                    if (checkFdb(fdb)) {
                        Message message = new Message();
                        message.obj = fdb;
                        message.what = MSG_UI_CHECKFDB_SUCCESS;
                        getUiHandler().sendMessage(message);
                    }
                }
                break;
        }

        // Handled codes still return the base callback's result.
        return super.procHandlerCallback(msg);
    }

    /**
     * Undoes the switch made on click, leaving the app with no current service.
     */
    private void clearFDBInfo() {
        YSApplication.resetBizFactory();
        YSApplication.setCurrentFdb(null);
    }

    @Override
    protected boolean uiHandlerCallback(Message msgReceive) {
        switch (msgReceive.what) {
            case MSG_UI_REFRESH:
                mListView.onRefreshComplete();
                // A null payload only ends the refresh indicator; the existing rows stay.
                if (msgReceive.obj != null) {
                    @SuppressWarnings("unchecked")
                    List<FDB> objs = (List<FDB>) msgReceive.obj;
                    mFdbAdapter.setFdbs(objs);
                }
                break;
            case MSG_UI_CHECKFDB_ADMIN_ISEXPIRED_NOTMUTILOCATION:
                // Each failed check clears the current service before showing its reason.
                clearFDBInfo();
                showToastOnUiThread(R.string.fdb_admin_isexpired_notmutiLocation);
                break;
            case MSG_UI_CHECKFDB_NOTADMIN_ISEXPIRED:
                clearFDBInfo();
                showToastOnUiThread(R.string.fdb_notAdmin_isExpired);
                break;
            case MSG_UI_CHECKFDB_ISEXPIRED_POS:
                clearFDBInfo();
                showToastOnUiThread(getString(R.string.fdb_notAdmin_isExpired_pos));
                break;
            case MSG_UI_CHECKFDB_SUCCESS:
                FDB fdb = (FDB) msgReceive.obj;
                // The service is saved as the login only after the check has passed.
                fdbBiz.saveLogin(fdb);
                if (mComeBackHomeCallback != null) {
                    mComeBackHomeCallback
                            .onComeBackHome(101);
                } else {
                    gotoHomeActivity(fdb);
                }
                break;
        }
        return super.uiHandlerCallback(msgReceive);
    }

    /**
     * Returns true when the selection may proceed; a false result has already posted the matching
     * failure code. In the pro edition, an admin fails only when isServiceValid is true and the
     * location limit is reached. In the pro edition, a non-admin fails whenever isServiceValid is
     * true. In the sale edition, the selection fails when isServiceValid is true. Every other case
     * returns true.
     */
    private boolean checkFdb(FDB fdb) {
        if (YSApplication.isProVersion()) {
            if (fdb.isAdmin()) {
                if (ServiceHelper.isServiceValid(fdb)) {
                    if (ServiceHelper.isLocationLimitReached(true)) {
                        getUiHandler().sendEmptyMessage(
                                MSG_UI_CHECKFDB_ADMIN_ISEXPIRED_NOTMUTILOCATION);
                        return false;
                    }
                }
            } else {
                if (ServiceHelper.isServiceValid(fdb)) {
                    getUiHandler().sendEmptyMessage(
                            MSG_UI_CHECKFDB_NOTADMIN_ISEXPIRED);
                    return false;
                }
            }
        } else if (YSApplication.isSaleVersion()) {
            if (ServiceHelper.isServiceValid(fdb)) {
                getUiHandler().sendEmptyMessage(
                        MSG_UI_CHECKFDB_ISEXPIRED_POS);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class FdbAdapter extends BaseAdapter {
        private List<FDB> fdbs;

        public FdbAdapter(List<FDB> fdbs) {
            this.fdbs = fdbs;
        }

        @Override
        public int getCount() {
            return fdbs.size();
        }

        @Override
        public Object getItem(int position) {
            return fdbs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated fresh on every call, so a selected mark never carries over from a
            // recycled view.
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_text_tick, null);
            TextView serviceText = (TextView) contentView
                    .findViewById(R.id.item_text_arrow_text_txv);
            TextView serviceIcon = (TextView) contentView.findViewById(R.id.item_text_tick_icon_txv);
            // The sale edition labels rows with the main service name; other editions use the
            // service name.
            if (YSApplication.isSaleVersion()) {
                serviceText.setText(fdbs.get(position).getMainServiceName());
            } else {
                serviceText.setText(fdbs.get(position).getName());
            }
            // Marks the row for the app's current service; each listed FDB needs a non-null id
            // here.
            if (fdbs.get(position).getId().equals(YSApplication.getServiceId())) {
                serviceIcon.setSelected(true);
            }
            return contentView;
        }

        public void setFdbs(List<FDB> fdbs) {
            // A null list is ignored and the current rows are kept.
            if (fdbs != null) {
                this.fdbs = fdbs;
                notifyDataSetChanged();
            }
        }
    }

    public void setComeBackHomeCallback(HomeReturnListener mComeBackHomeCallback) {
        this.mComeBackHomeCallback = mComeBackHomeCallback;
    }

    /**
     * Opens the current edition's home screen with FLAG_ACTIVITY_CLEAR_TOP and a flag asking it to
     * show the sync dialog, then finishes the host activity. It does nothing for a null fdb or
     * when the fragment has no activity.
     */
    private void gotoHomeActivity(FDB fdb) {
        if (fdb != null) {
            Intent intent = null;
            if (getActivity() == null) {
                return;
            }
            if (YSApplication.isErpVersion()) {
                intent = new Intent(getActivity(), HomeActivity.class);
                // Only the ERP home receives the chosen service id as an extra.
                intent.putExtra("fdbId", fdb.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("KEY_NEED_SHOW_SYNC_DIALOG", true);
                startActivity(intent);
            } else if (YSApplication.isSaleVersion()) {
                // On a tablet the sale edition opens billing directly instead of its home screen.
                if (OrientationManager.getInstance().isTablet()) {
                    intent = new Intent(getActivity(), SaleBillingActivity.class);
                } else {
                    intent = new Intent(getActivity(), SaleHomeActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("KEY_NEED_SHOW_SYNC_DIALOG", true);
                startActivity(intent);
            }
            // Finishes even when neither edition matched and no activity was started.
            getActivity().finish();
        }
    }
}
