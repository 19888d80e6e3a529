/*
 * Shows the parent-category picker by hosting CategoryListViewFragment; CategoryAddActivity opens
 * it for a result and reads "pid" and "pname" from what it returns.
 */
package com.dornemex.youshang.android.scm.ui.inventory.category;

import android.os.Bundle;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

public class CategorySelectParentActivity extends BaseFragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_select_parent);
        
        setActionBarTitle("选择上级类别");
        
        CategoryListViewFragment fragment = new CategoryListViewFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_category_select_parent, fragment).commit();
    }
    
}
