/*
 * Hosts RelationToOurFragment in the layout_content container of activity_staff under this
 * activity's own action bar title, passing show=false so the fragment hides its built-in title
 * bar.
 */
package com.dornemex.youshang.android.scm.ui.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

public class RelationToOurActivity extends BaseFragmentActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff);

        //设置标题
        setActionBarTitle(R.string.relation_our);

        //添加内容顺便把模式传递过去
        Fragment orderDetailFragment = new RelationToOurFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show",false);
        orderDetailFragment.setArguments(bundle);
        // The fragment is added under StaffFragment's simple name as its tag, so any lookup by tag
        // has to use that name.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_content, orderDetailFragment, StaffFragment.class.getSimpleName()).commit();

    }
}
