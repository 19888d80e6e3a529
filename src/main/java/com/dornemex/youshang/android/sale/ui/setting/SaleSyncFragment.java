/*
 * Lists records that have not yet been synced and lets the user jump to them. On every resume a
 * background task refreshes the unsynced data for sale members and sale bills, and then the
 * fragment's list is refilled from SynchManager.SYNC_DATAS on the UI handler. Tapping a row opens
 * either the bill list, searched by bill number, or the member list, searched by phone. Each list
 * uses a tablet or phone activity.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.invsa.SaleBillListActivity;
import com.dornemex.youshang.android.sale.ui.invsa.SaleBillListFragmentActivity;
import com.dornemex.youshang.android.sale.ui.member.SaleMemberActivity;
import com.dornemex.youshang.android.sale.ui.member.SaleMemberListFragmentActivity;
import com.dornemex.youshang.android.sale.ui.setting.sync.SyncMetaDataAdapter;
import com.dornemex.youshang.android.scm.business.global.sync.SyncMetaData;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SaleSyncFragment extends BaseFragment {
    private ListView listView;
    private List<SyncMetaData> syncMetaDataList;
    private SyncMetaDataAdapter saleSyncListAdapter;


    /**
     * The dialog is not cancellable and cannot be closed by touching outside, so it stays up until
     * the refresh posts hideLoadingDialog.
     */
    private LoadingDialog waitingDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_sync, container, false);
        initData();//初始化数据
        initView(view);//初始化界面
        setDefaultValues();//设置默认值
        bindEvents();//绑定事件
        return view;
    }

    private void initData() {
        syncMetaDataList = new ArrayList<SyncMetaData>();
        saleSyncListAdapter = new SyncMetaDataAdapter(getActivity(), syncMetaDataList);

        waitingDialog = new LoadingDialog(getActivity());
        waitingDialog.setCancelable(false);
        waitingDialog.setCanceledOnTouchOutside(false);
    }

    private void showLoadingDialog() {
        if (waitingDialog != null) {
            waitingDialog.show();
        }
    }

    private void hideLoadingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        listView = (ListView) findView(view, R.id.list_view);
        listView.setAdapter(saleSyncListAdapter);
    }


    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from syncMetaDataList by position. This relies on the adapter
                // being built on that same list with no extra rows.
                if (parent.getAdapter().getItem(position) instanceof SyncMetaData) {
                    SyncMetaData syncMetaData = syncMetaDataList.get(position);
                    // Group 1 rows are treated as InvSa and group 20 rows as Contack, and their
                    // payloads are cast to those types. Rows of any other group do nothing.
                    switch (syncMetaData.getGroup()) {
                        case 1:
                            editInvSa(syncMetaData.getSerializable());
                            break;
                        case 20:
                            editSaleMember(syncMetaData.getSerializable());
                            break;

                        default:
                            break;
                    }

                }
            }
        });
    }

    private void editSaleMember(Serializable serializable) {
        Intent intent = null;
        // Tablets get SaleBillListActivity or SaleMemberActivity, and other devices get the
        // fragment-based list activities. Both receive the same KEY_KEYWORD extra.
        if (OrientationManager.getInstance().isTablet()) {
            intent = new Intent(getActivity(), SaleMemberActivity.class);
        } else {
            intent = new Intent(getActivity(), SaleMemberListFragmentActivity.class);
        }
        Contack contack = (Contack) serializable;
        intent.putExtra("KEY_KEYWORD", contack.getPhone());
        getActivity().startActivity(intent);
    }

    private void editInvSa(Serializable serializable) {
        Intent intent = null;
        if (OrientationManager.getInstance().isTablet()) {
            intent = new Intent(getActivity(), SaleBillListActivity.class);
        } else {
            intent = new Intent(getActivity(), SaleBillListFragmentActivity.class);
        }
        InvSa invSa = (InvSa) serializable;
        intent.putExtra("KEY_KEYWORD", invSa.getNumber());
        getActivity().startActivity(intent);
    }


    private void loadData() {
        showLoadingDialog();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The two flags are ORed into one mask, so a single call refreshes both sale
                // members and sale bills.
                SynchManager.updateUnsyncData(
                        SynchManager.BIT_SALEMEMBER
                                | SynchManager.BIT_SA_LIST
                );
                // The list, the adapter and the dialog are touched only inside this posted
                // runnable, after updateUnsyncData has returned.
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and then adding replaces the contents of the list the adapter
                        // holds. The adapter keeps its reference to that list, so
                        // notifyDataSetChanged is enough.
                        syncMetaDataList.clear();
                        syncMetaDataList.addAll(SynchManager.SYNC_DATAS);
                        saleSyncListAdapter.notifyDataSetChanged();
                        hideLoadingDialog();
                    }
                });

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // loadData runs on every resume, so coming back from an opened bill or member shows the
        // refreshed unsynced set.
        loadData();
    }
}
