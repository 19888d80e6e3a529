/*
 * Shows the account list and the fund detail side by side and relays filters between them.
 * Choosing an account in the list reloads the detail with that filter. A filter change in the
 * detail, such as a new date range from its dialog, reloads the list's account data. Both
 * fragments are created and wired in initData, which must run before initView places them in
 * layout_list and layout_detail.
 */
package com.dornemex.youshang.android.sale.ui.fund;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

public class SaleFundActivity extends BaseFragmentActivity implements SaleFundDetailFragment.OnSaleFundRefreshListener,
        SaleFundListFragment.OnSaleAccountSelectListener {

    /** 选择收支账户展示Fragment */
    private SaleFundListFragment saleFundListFragment;
    /** 收支明细展示Fragment */
    private SaleFundDetailFragment saleFundDetailFragment;

    public static final String FRAGMENT_TAG_LIST = "FRAGMENT_TAG_LIST";
    public static final String FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_DETAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_list);
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        saleFundListFragment = new SaleFundListFragment();
        saleFundListFragment.setOnSaleAccountSelectListener(this);

        saleFundDetailFragment = new SaleFundDetailFragment();
        saleFundDetailFragment.setOnSaleFundRefreshListener(this);
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        super.initView();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Both replacements go into one transaction and commit together, each under its public
        // tag.
        ft.replace(R.id.layout_list, saleFundListFragment, FRAGMENT_TAG_LIST);
        ft.replace(R.id.layout_detail, saleFundDetailFragment, FRAGMENT_TAG_DETAIL);
        ft.commit();
    }

    /**
     * 没有titlebar
     */
    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onSaleAccountSeleted(SearchFilter filter) {
        // The detail fragment takes the whole filter, updates its title and reloads from the first
        // page.
        saleFundDetailFragment.loadFundData(filter);
    }

    @Override
    public void refresh(SearchFilter filter) {
        // Keeps the account list in step with the filter chosen in the detail's date dialog.
        saleFundListFragment.loadAccountData(filter);
    }
}
