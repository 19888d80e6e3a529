/*
 * Settings screen listing base data sections: warehouses, product categories, units, staff and
 * settlement accounts. The layout is inflated once and cached; onActivityCreated then hides the
 * rows the user may not query and routes every row and the back icon to onClick. onClick checks
 * the same right again before opening the matching activity, or shows a toast naming the section;
 * the staff row is never hidden or checked. Back is forwarded to a HomeReturnListener that the
 * host sets.
 */
package com.dornemex.youshang.android.scm.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.capital.SelectSettacctActivity;
import com.dornemex.youshang.android.scm.ui.global.HomeReturnListener;
import com.dornemex.youshang.android.scm.ui.inventory.LocationManageActivity;
import com.dornemex.youshang.android.scm.ui.inventory.category.CategoryManageSelectActivity;
import com.dornemex.youshang.android.scm.ui.inventory.unit.UnitManageSelectActivity;

public class BaseInfomationFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = BaseInfomationFragment.class.getSimpleName();
    /**
     * Request code sent with the settlement account picker; onActivityResult receives it back.
     */
    private final int REQUEST_CHOOSE_ACCOUNT = 0;

    /**
     * Kept across view recreation so the layout is inflated only once per fragment instance.
     */
    private View mRootView;

    private HomeReturnListener mComeBackHomeCallback;// 返回主页
    private LinearLayout llLocation; // 仓库
    private LinearLayout shopcateLnlyt;//商品分类
    private LinearLayout unitLnlyt;  //单位
    private LinearLayout llStaff; //员工
    private LinearLayout layout_clear_account;//清账帐号
    private ImageView iv_back;
    private TextView tv_title;

    /**
     * The cached root is reused when present, but initView runs every time, so the view fields
     * always point into mRootView. Inflating with a null parent drops the parent's layout params,
     * which the lint suppression accepts.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.activity_base_infomation, null);
        }
        initView();
        return mRootView;
    }

    /**
     * Runs after onCreateView, so initView has already set the fields that setDefaultValues and
     * bindEvents dereference; calling them earlier would throw NullPointerException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setDefaultValues();
        bindEvents();
    }

    /**
     * The back icon does nothing until the host sets this; a null listener makes back a no-op.
     */
    public void setComeBackHomeCallback(HomeReturnListener callback) {
        mComeBackHomeCallback = callback;
    }

    protected void initView() {
        llLocation = (LinearLayout) mRootView.findViewById(R.id.ll_location);
        shopcateLnlyt = (LinearLayout) mRootView.findViewById(R.id.set_main_item_productcate_lnlyt);
        unitLnlyt = (LinearLayout) mRootView.findViewById(R.id.set_main_item_unit_lnlyt);
        llStaff = (LinearLayout) mRootView.findViewById(R.id.set_main_item_staff_lnlyt);
        layout_clear_account = (LinearLayout) mRootView.findViewById(R.id.layout_clear_account);
        iv_back = (ImageView) mRootView.findViewById(R.id.iv_back);
        tv_title = (TextView) mRootView.findViewById(R.id.tv_title);
    }

    @Override
    protected void setDefaultValues() {
        tv_title.setText(getString(R.string.base_infomation));
        if (!UserRightManager.getInstance().canQuery("INVLOCTION")) {
            llLocation.setVisibility(View.GONE);
        }
        if (!UserRightManager.getInstance().canQuery("TRADETYPE")) {
            shopcateLnlyt.setVisibility(View.GONE);
        }
        if (!UserRightManager.getInstance().hasRight("UNIT", "QUERY")) {
            unitLnlyt.setVisibility(View.GONE);
        }
        if (!UserRightManager.getInstance().hasRight("SettAcct", "QUERY")) {
            layout_clear_account.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindEvents() {
        llLocation.setOnClickListener(this);
        shopcateLnlyt.setOnClickListener(this);
        unitLnlyt.setOnClickListener(this);
        llStaff.setOnClickListener(this);
        layout_clear_account.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Rights are checked again at click time, so a visible row still cannot open its screen
        // without the right.
        switch (v.getId()) {

            case R.id.ll_location:
                if (UserRightManager.getInstance().canQuery("INVLOCTION")) {
                    startActivity(
                            new Intent(getActivity(), LocationManageActivity.class));
                } else {
                    showToast(getString(R.string.no_permisssion_query2, "仓库"));
                }
                break;

            case R.id.set_main_item_staff_lnlyt:
                // intent is declared in this case and reassigned in the category case. Java scopes
                // it to the whole switch block, so moving this case below that one, or wrapping it
                // in braces, stops the code compiling.
                Intent intent = new Intent(getActivity(), StaffActivity.class);
                intent.putExtra("mode", "normal");
                startActivity(intent);
                break;

            case R.id.set_main_item_productcate_lnlyt:
                if (UserRightManager.getInstance().canQuery("TRADETYPE")) {
                    intent = new Intent(getActivity(), CategoryManageSelectActivity.class);
                    intent.putExtra("action", 2);
                    this.startActivity(intent);

                } else {
                    showToast(getString(R.string.no_permisssion_query2, "商品分类"));
                }
                break;

            case R.id.set_main_item_unit_lnlyt:
                if (UserRightManager.getInstance().hasRight("UNIT", "QUERY")) {
                    this.startActivity(new Intent(this.getActivity(), UnitManageSelectActivity.class));

                } else {
                    showToast(getString(R.string.no_permisssion_query2, "单位"));
                }
                break;
            case R.id.layout_clear_account:
                if (UserRightManager.getInstance().hasRight("SettAcct",
                        "QUERY")) {
                    Intent chooseIntent = new Intent(this.getActivity(),
                            SelectSettacctActivity.class);
                    chooseIntent.putExtra("KEY_COME_FROM",
                            "VALUE_SETTING");
                    // Unlike the other rows, this one starts its activity for a result, passing
                    // REQUEST_CHOOSE_ACCOUNT and a KEY_COME_FROM extra of VALUE_SETTING.
                    startActivityForResult(chooseIntent, REQUEST_CHOOSE_ACCOUNT);
                } else {
                    showToast(getString(R.string.no_permisssion_query2, getString(R.string.settle_acct)));
                }
                break;

            case R.id.iv_back:
                if (null != mComeBackHomeCallback) {
                    mComeBackHomeCallback.onComeBackHome(100);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code, REQUEST_CHOOSE_ACCOUNT included, reaches only the default branch, so
        // only the superclass call above handles the result.
        switch (requestCode) {
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
