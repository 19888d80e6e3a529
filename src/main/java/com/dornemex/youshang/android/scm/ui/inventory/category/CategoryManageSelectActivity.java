/*
 * Hosts CategorySwipeListViewFragment in a mode chosen by the "action" extra and passes that mode
 * on through the fragment arguments. Outside filter mode, users with the TRADETYPE add right get
 * an add button that opens CategoryAddActivity. When that screen returns RESULT_OK, its "newid"
 * extra goes to the fragment's refreshViewAfterAdd so the list shows the new category.
 */
package com.dornemex.youshang.android.scm.ui.inventory.category;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;

public class CategoryManageSelectActivity extends BaseListOrmLiteActivity
{
    /**
     * Intent extra and argument key for the mode; the values are listed below.
     */
    public final static String ACTION = "action";
    public final static int ACTION_SELECT = 1;
    public final static int ACTION_MANAGE = 2;
    public static final int ACTION_FILTER  = 3;
    public final static int ACTION_SELECT_CONTAIN_ALL = 4;
    
    private int mAction;
    
    private CategorySwipeListViewFragment mFragment;
    
    private final static int REQUEST_ADD = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_manage_select);
        // With no extra, the screen opens in plain select mode.
        mAction = getIntent().getIntExtra(ACTION, ACTION_SELECT);
        // Both select modes share one title; manage and filter modes show the category title
        // instead.
        if(mAction == ACTION_SELECT || mAction == ACTION_SELECT_CONTAIN_ALL){
            setActionBarTitle("选择类别");
        }else{
            setActionBarTitle("商品类别");
        }
        
        mFragment = new CategorySwipeListViewFragment();
        Bundle args = new Bundle();
        args.putInt(ACTION, mAction);
        mFragment.setArguments(args);
        
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_category_manage_select, mFragment).commit();
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if(mAction != ACTION_FILTER)
        {
            // Without the add right, the menu is built with no add item.
            if(!UserRightManager.getInstance().canAdd("TRADETYPE"))
                return super.onCreateOptionsMenu(menu);
            
            MenuItem item = menu.add(100, 102, 0, R.string.add).setIcon(R.drawable.selector_actionbar_add_btn);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The add item only works when checkFdbIsNotExpired returns true, and the permission is
        // checked again on the tap as well as when the menu is built.
        if(item.getItemId() == 102 && checkFdbIsNotExpired()){
            
            if(!UserRightManager.getInstance().canAdd("TRADETYPE"))
            {
                showToast(getString(R.string.no_permisssion_add2, "商品类别"));
                return true;
            }
            
            Intent intent = new Intent(this, CategoryAddActivity.class);
            startActivityForResult(intent, REQUEST_ADD);
            
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ADD) {
                
                // -1 when the extra is missing; the fragment still gets the call.
                long newid = data.getLongExtra("newid", -1);
                if (mFragment != null) {
                    mFragment.refreshViewAfterAdd(newid);
                }
                
            }
        }
    }
    
}
