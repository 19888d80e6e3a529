/*
 * Hosts the sale bill list and the bill detail in two containers of one layout and passes each
 * list selection to the detail fragment. initData creates both fragments and registers this
 * activity as the list's selection listener, and initView then adds both in a single transaction,
 * so initView needs initData to have run. A keyword extra in the launching intent is passed on to
 * the list fragment as an argument. Event-bus message 1001003 makes the list reload its data.
 */
package com.dornemex.youshang.android.sale.ui.invsa;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

public class SaleBillListActivity extends BaseFragmentOrmLiteActivity implements SaleBillListFragment.OnSaleSelectedListener {
    public final String TAG = SaleBillListActivity.class.getSimpleName();

    /**
     * Fragment tags used when the fragments are added, so they can later be found by tag in the
     * fragment manager.
     */
    public static final String FRAGMENT_TAG_LIST = "FRAGMENT_TAG_LIST";
    public static final String FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_DETAIL";
    /**
     * The same key is used for the intent extra and for the fragment argument that
     * SaleBillListFragment reads.
     */
    public static final String KEY_KEYWORD = "KEY_KEYWORD";
    
    private SaleBillListFragment mSaleListFragment;
    private SaleBillDetailFragment mSaleDetailFragment;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_list);
        initData();
        initView();
    }

    private void initData() {
        // getStringExtra returns null when the extra is absent, so keyword can be null or empty;
        // TextUtils.isEmpty below handles both.
        String keyword = "";
        if(getIntent() != null){
            keyword = getIntent().getStringExtra(KEY_KEYWORD);
        }
        mSaleListFragment = new SaleBillListFragment();
        // Arguments are set only for a non-empty keyword; otherwise the list fragment's
        // getArguments stays null and it starts with no keyword.
        if(!TextUtils.isEmpty(keyword)){
            Bundle args = new Bundle();
            args.putString(KEY_KEYWORD,keyword);
            mSaleListFragment.setArguments(args);
        }
        // Registered before the fragment is attached, so the first selection it reports on a
        // tablet reaches the detail fragment.
        mSaleListFragment.setOnSaleSelectedListener(this);
        mSaleDetailFragment = new SaleBillDetailFragment();
    }

    @Override
    protected void initView() {
        // Both replace calls go into one transaction, so the list and detail panes are added
        // together on commit.
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.layout_list,mSaleListFragment,FRAGMENT_TAG_LIST);
        fragmentManager.replace(R.id.layout_detail,mSaleDetailFragment,FRAGMENT_TAG_DETAIL);
        fragmentManager.commit();
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected boolean enableEventBus() {
        return true;
    }

    @EventBusSubscribe
    public void onEventBusReceive(Message message){
        switch (message.what) {
            case 1001003: // 销售单同步完成
                Logger.log(TAG,"onEventBusReceive() SYNCH_COMPLETE_INVSA");
                // loadData only queues a first-page query and a total recalculation on the
                // fragment's processing handler; it does not block this thread.
                mSaleListFragment.loadData();
                break;
            default:
                break;
        }
    }
    @Override
    public void onSaleSelected(InvSa invSa) {
            // invSa can be null when the list has no valid selection, for example after a reload
            // that returns no bills.
            mSaleDetailFragment.setData(invSa);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
