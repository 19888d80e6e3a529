/*
 * Hosts the sale bill list alone in one container and opens a separate detail activity for each
 * bill the user selects. initData creates the list fragment and registers this activity as its
 * listener before initView commits it into the layout. A null selection from the list is ignored.
 */
package com.dornemex.youshang.android.sale.ui.invsa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

public class SaleBillListFragmentActivity extends BaseFragmentOrmLiteActivity implements SaleBillListFragment.OnSaleSelectedListener {
    
    private SaleBillListFragment saleBillListFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_sale);
        initData();
        initView();
    }

    private void initData() {
        saleBillListFragment = new SaleBillListFragment();
        saleBillListFragment.setOnSaleSelectedListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        FragmentTransaction fragment = getSupportFragmentManager().beginTransaction();
        // Added without a tag, unlike the two-pane host, so it cannot be looked up by tag.
        fragment.replace(R.id.fragment, saleBillListFragment);
        fragment.commit();
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onSaleSelected(InvSa invSa) {
        // The list can report null when no row is selected, and only a real bill starts the detail
        // activity, passed under the "SALE_INVSA" extra.
        if(invSa != null){
            Intent intent = new Intent(this, SaleBillDetailFragmentActivity.class);
            intent.putExtra("SALE_INVSA", invSa);
            startActivity(intent);
        }
    }
}
