/*
 * Hosts the service-selection screen. It applies the app's orientation setting, sets the layout
 * and places a new FdbSelectFragment in the fragment container. Pressing back also resets the
 * DisplayManager singleton.
 */
package com.dornemex.youshang.android.scm.ui.cloud;

import android.os.Bundle;

import com.dornemex.youshang.android.sale.common.display.DisplayManager;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

public class FdbSelectActivity extends BaseFragmentActivity {

    private static final String TAG = FdbSelectActivity.class.getSimpleName();

    FdbSelectFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is applied before the layout is set.
        OrientationManager.getInstance().setOrientation(FdbSelectActivity.this);
        setContentView(R.layout.activity_fdb_select);
        initView();
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        // Each call to initView puts a new fragment into the container, replacing whatever was
        // there.
        mFragment = new FdbSelectFragment();
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layoutFragment, mFragment);
        transaction.commit();

    }

    @Override
    public void onBackPressed() {
        // The reset runs after the default back handling.
        super.onBackPressed();
        DisplayManager.getInstance().reset();
    }

}
