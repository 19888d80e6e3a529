/*
 * Hosts the fund detail fragment on its own. It passes the SALE_FUND_SEARCH_FILTER extra from the
 * launching intent to the fragment as an argument, and the fragment falls back to its default when
 * the extra is absent. When the fragment reports a new filter, the activity records it as its
 * RESULT_OK result under the same key for whoever started it.
 */
package com.dornemex.youshang.android.sale.ui.fund;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

public class SaleFundDetailFragmentActivity extends BaseFragmentOrmLiteActivity implements SaleFundDetailFragment.OnSaleFundRefreshListener {

    /** 收支明细展示Fragment */
    private SaleFundDetailFragment saleFundDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_sale);
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        SearchFilter searchFilter = null;
        if (getIntent() != null) {
            searchFilter = (SearchFilter) getIntent().getSerializableExtra("SALE_FUND_SEARCH_FILTER");
        }
        saleFundDetailFragment = new SaleFundDetailFragment();
        Bundle args = new Bundle();
        // A null filter is stored as it is, and the fragment treats it like a missing one.
        args.putSerializable("SALE_FUND_SEARCH_FILTER", searchFilter);
        saleFundDetailFragment.setArguments(args);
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
        ft.replace(R.id.fragment, saleFundDetailFragment);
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
    public void refresh(SearchFilter searchFilter) {
        Intent data = new Intent();
        data.putExtra("SALE_FUND_SEARCH_FILTER", searchFilter);
        // The result is only set here; the activity is not finished, and each later call
        // overwrites the previous result.
        setResult(RESULT_OK, data);
    }
}
