/*
 * Hosts SaleFundListFragment and acts as its selection listener. A selected account opens the
 * detail screen with the chosen filter. When that screen returns a filter, it is passed back to
 * the fragment to reload the list.
 */
package com.dornemex.youshang.android.sale.ui.fund;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

public class SaleFundListFragmentActivity extends BaseFragmentOrmLiteActivity implements SaleFundListFragment.OnSaleAccountSelectListener {

    public final int REQUEST_CODE_DETAIL=101;

    // 收款账户列表Fragment
    private SaleFundListFragment saleFundListFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_sale);

        initData();

        initView();
    }

    private void initData() {
        // The listener is set before the fragment is attached, so every row click reaches
        // onSaleAccountSeleted.
        saleFundListFragment = new SaleFundListFragment();
        saleFundListFragment.setOnSaleAccountSelectListener(this);
    }

    @Override
    protected void initView() {
        super.initView();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment gets no arguments, so it builds its default filter for today.
        ft.replace(R.id.fragment,saleFundListFragment);
        ft.commit();
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onSaleAccountSeleted(SearchFilter searchFilter) {
        if (searchFilter != null) {
            Intent intent = new Intent(this, SaleFundDetailFragmentActivity.class);
            // This key must match the one the fragment reads in initData and the one read back in
            // onActivityResult.
            intent.putExtra("SALE_FUND_SEARCH_FILTER", searchFilter);

            startActivityForResult(intent, REQUEST_CODE_DETAIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for REQUEST_CODE_DETAIL that carries extras reloads the list, and the
        // returned filter replaces the fragment's filter.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DETAIL && data != null && data.getExtras() != null) {
            SearchFilter searchFilter = (SearchFilter) data.getSerializableExtra("SALE_FUND_SEARCH_FILTER");
            saleFundListFragment.loadAccountData(searchFilter);
        }
    }
}
