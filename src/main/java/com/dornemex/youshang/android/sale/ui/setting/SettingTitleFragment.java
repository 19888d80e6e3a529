/*
 * Hosts one settings page under an action bar with a title. The title and the page to show come
 * from the SALE_SETTING_TITLE and SALE_SETTING_FRAGMENT_TYPE arguments. setDefaultValues maps the
 * type string to a new child fragment and places it in R.id.fragment through the child fragment
 * manager. The back button hides the soft keyboard and calls the HomeReturnListener set through
 * setComeBackHomeCallback, if one is set.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.global.HomeReturnListener;
import com.dornemex.youshang.android.scm.ui.print.PrinterSettingFragment;

public class SettingTitleFragment extends BaseFragment {
    private CustomActionBar customActionBar;
    private HomeReturnListener mComeBackHomeCallback;
    /**
     * This holds the simple class name of the child page to show, and it is matched exactly in
     * setDefaultValues.
     */
    private String fragmentType;//当前显示的Fragment的名字
    private String title;//标题

    public void setComeBackHomeCallback(HomeReturnListener listener) {
        mComeBackHomeCallback = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_with_actionbar, container, false);
        initData();//初始化数据
        initView(view);//初始化界面
        setDefaultValues();//设置默认值
        bindEvents();//绑定事件
        return view;
    }

    private void initData() {
        if (getArguments() != null) {
            // Without arguments, both fields stay null.
            title = getArguments().getString("SALE_SETTING_TITLE");
            fragmentType = getArguments().getString("SALE_SETTING_FRAGMENT_TYPE");
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        customActionBar = (CustomActionBar) findView(view, R.id.custom_actionbar);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        customActionBar.setTxtTitle(title);
        BaseFragment baseFragment = null;
        // A type string that matches none of the cases leaves baseFragment null, so no child is
        // added.
        switch (fragmentType) {
            case "PrinterSettingFragment":
                baseFragment = new PrinterSettingFragment();
                break;
            case "PosSettingFragment":
                baseFragment = new PosSettingFragment();
                // PosSettingFragment is given the hosting activity as its home-return callback
                // only when that activity implements HomeReturnListener.
                if (getActivity() instanceof HomeReturnListener) {
                    ((PosSettingFragment) baseFragment).setComeBackHomeCallback((HomeReturnListener) getActivity());
                }
                break;
            case "SaleHelpFragment":
                baseFragment = new SaleHelpFragment();
                break;
            case "SaleShopInfoFragment":
                baseFragment = new SaleShopInfoFragment();
                break;
            case "SalePayKingdeeFragment":
                baseFragment = new SalePayKingdeeFragment();
                break;
            case "SaleSyncFragment":
                baseFragment = new SaleSyncFragment();
                break;
            case "SaleUpdateFragment":
                baseFragment = new SaleUpdateFragment();
                break;
        }
        if (baseFragment != null) {
            // The child fragment manager scopes the page to this fragment, and replace swaps out
            // any page already in R.id.fragment.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment, baseFragment);
            transaction.commit();
        }
    }


    @Override
    protected void bindEvents() {
        super.bindEvents();
        customActionBar.setOnCustomActionBarClickListener(
                new CustomActionBar.OnActionBarClickListener() {
                    @Override
                    public void onBackClick() {
                        ((BaseFragmentActivity) getActivity()).hideSoftInput();
                        if (mComeBackHomeCallback != null) {
                            // The value 100 is passed as-is to the listener. Without a callback,
                            // back only hides the keyboard.
                            mComeBackHomeCallback.onComeBackHome(100);
                        }
                    }

                    @Override
                    public void onRightClick() {

                    }
                });
    }
}
