package com.dornemex.youshang.android.scm.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

/**
 * 职员列表：承载 StaffFragment。带 isForSelect=true 打开时为选择模式，选中后以 staffId、staffFid、
 * staffName 返回 RESULT_OK；否则为职员管理（可新增）。
 */
public class StaffActivity extends BaseFragmentActivity {

    private static final String TAG = StaffActivity.class.getSimpleName();

    private StaffFragment mStaffFragment;

    private boolean mIsForSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff);
        mIsForSelect = getIntent().getBooleanExtra("isForSelect", false);
        setActionBarTitle(mIsForSelect ? "选择职员" : "职员");

        mStaffFragment = new StaffFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isForSelect", mIsForSelect);
        mStaffFragment.setArguments(bundle);
        if (YSApplication.isSaleVersion()) {
            // The sale build's fragment is a dialog and hands its pick to the listener.
            mStaffFragment.setOnStaffListener(new StaffFragment.OnStaffListener() {
                @Override
                public void onStaffSelected(Staff staff) {
                    Intent intent = new Intent();
                    intent.putExtra("staffId", staff.getId());
                    intent.putExtra("staffFid", staff.getFid());
                    intent.putExtra("staffName", staff.getName());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            mStaffFragment.show(getSupportFragmentManager(), TAG);
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_content, mStaffFragment, TAG).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mIsForSelect && UserRightManager.getInstance().canAdd("EMPLOYEEMANAGER")) {
            MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID, MENU_ITEM_ADD, 0, R.string.add)
                    .setIcon(R.drawable.selector_actionbar_add_btn), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_ADD) {
            mStaffFragment.addStaff();
        }
        return super.onOptionsItemSelected(item);
    }
}
