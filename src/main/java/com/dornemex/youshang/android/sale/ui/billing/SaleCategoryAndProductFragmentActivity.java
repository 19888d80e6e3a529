/*
 * Full-screen screen that shows SaleCategoryAndProductFragment beneath a custom action bar.
 * onCreate builds the fragment, puts it into the fragment container, sets the product-list title
 * and binds the bar, whose back button closes the activity.
 */
package com.dornemex.youshang.android.sale.ui.billing;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

public class SaleCategoryAndProductFragmentActivity extends BaseFragmentActivity {

    private CustomActionBar customActionBar;
    private SaleCategoryAndProductFragment saleProductFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_sale_with_actionbar);
        // initView needs the fragment from initData, and setDefaultValues and bindEvents need the
        // action bar that initView finds.
        initData();
        initView();
        setDefaultValues();
        bindEvents();
    }

    private void initData() {
        saleProductFragment = new SaleCategoryAndProductFragment();
    }

    @Override
    protected void initView() {
        super.initView();
        customActionBar = (CustomActionBar) findView(R.id.custom_actionbar);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.fragment, saleProductFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        customActionBar.setTxtTitle(getString(R.string.sale_product_list));
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        customActionBar
                .setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {

                    // The right button of the bar does nothing on this screen.
                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onBackClick() {
                        finish();
                    }
                });
    }

    @Override
    protected boolean hasActionBar() {
        // Returns false because the custom bar from the layout is used for the title and back
        // action.
        return false;
    }

}
