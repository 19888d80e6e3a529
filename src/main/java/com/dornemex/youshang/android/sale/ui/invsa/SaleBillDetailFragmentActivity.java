/*
 * Hosts SaleBillDetailFragment as a full-screen page. It copies the SALE_INVSA intent extra into
 * the fragment arguments, which the fragment reads in setDefaultValues when it is not on a tablet.
 */
package com.dornemex.youshang.android.sale.ui.invsa;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

/**
 * 销售单据详情Activity
 */
public class SaleBillDetailFragmentActivity extends BaseFragmentOrmLiteActivity {

    private SaleBillDetailFragment saleBillDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_sale);
        initData();
        initView();
    }

    private void initData() {
        // 创建一个明细页面的Fragment
        saleBillDetailFragment = new SaleBillDetailFragment();
        // The key must match the SALE_INVSA key that the fragment reads. If there is no intent,
        // the fragment gets empty arguments and shows no bill.
        Bundle args = new Bundle();
        if (getIntent() != null) {
            args.putSerializable("SALE_INVSA", getIntent().getSerializableExtra("SALE_INVSA"));
        }
        saleBillDetailFragment.setArguments(args);
    }

    @Override
    protected void initView() {
        super.initView();
        // Runs after setContentView and initData, because it needs both the container view and the
        // fragment that initData created.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fragment, saleBillDetailFragment);
        trans.commit();
    }

    @Override
    protected boolean hasActionBar() {
        // Returns false; the fragment provides its own CustomActionBar with back and print
        // actions.
        return false;
    }
}
