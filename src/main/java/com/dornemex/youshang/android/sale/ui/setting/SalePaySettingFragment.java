/*
 * Guards the payment settings behind the logged-in user's password, then shows two tabs holding
 * the direct-payment and Allinpay fragments. OK trims the input and posts it to the proc handler.
 * There checkPwd requires an admin account and a matching stored password. Only on success does it
 * send EVENT_UI_PWD_SUCCESS to the UI handler, which hides the password row and reveals the tabs.
 * On failure a toast appears and the form stays.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.billing.adapter.FragmentTabTitlesAdapter;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.model.user.User;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SalePaySettingFragment extends BaseFragment {

    private static final int EVENT_PROC_CHECK_PWD = 101;
    private static final int EVENT_UI_PWD_SUCCESS = 201;
    private EditText etAdminPwd;
    private TextView btOk;
    private LinearLayout llPwd;
    private TabLayout layoutTab;
    private ViewPager viewPager;
    private SalePayKingdeeFragment mSalePayKingdeeFragment;
    private SalePayAllinpayFragment mSalePayAllinpayFragment;
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sale_pay_setting, container, false);
        initData();
        initView(rootView);
        setDefaultValues();
        bindEvents();
        return rootView;
    }

    private void initData() {
        // Cleared first because onCreateView can run again for the same instance when its view is
        // rebuilt; without this the pager would get duplicate pages.
        mFragmentList.clear();
        mSalePayKingdeeFragment = new SalePayKingdeeFragment();
        mSalePayAllinpayFragment = new SalePayAllinpayFragment();
        mFragmentList.add(mSalePayKingdeeFragment);
        mFragmentList.add(mSalePayAllinpayFragment);
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        etAdminPwd = findView(rootView, R.id.et_admin_pwd);
        btOk = findView(rootView, R.id.bt_ok);
        llPwd = findView(rootView, R.id.ll_pwd);
        layoutTab = findView(rootView, R.id.tab_pay);
        viewPager = findView(rootView, R.id.pager_pay);

        // Titles match mFragmentList by index: 0 is the direct tab showing SalePayKingdeeFragment,
        // 1 is Allinpay.
        String[] titles = new String[]{getString(R.string.sale_pay_type_direct), getString(R.string.sale_pay_type_allinpay)};
        viewPager.setAdapter(new FragmentTabTitlesAdapter(getChildFragmentManager(), mFragmentList, titles));
        // A limit equal to the page count (2) keeps both pages resident, so swiping never rebuilds
        // either one.
        viewPager.setOffscreenPageLimit(mFragmentList.size());
        layoutTab.setupWithViewPager(viewPager);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = etAdminPwd.getText().toString().trim();
                // The check runs on the proc handler rather than in the click, which is why
                // checkPwd reports back through showToastOnUiThread and the UI handler.
                getProcHandler().sendMessage(getProcHandler().obtainMessage(EVENT_PROC_CHECK_PWD, pwd));
            }
        });
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_PROC_CHECK_PWD: {
                checkPwd((String) msg.obj);
            }
            break;
        }
        return super.procHandlerCallback(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_UI_PWD_SUCCESS: {
                // The keyboard is hidden first, since the password field it served is being
                // removed.
                hideSoftInput();
                llPwd.setVisibility(View.GONE);
                layoutTab.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
            }
            break;
        }
        return super.uiHandlerCallback(msg);
    }

    private void checkPwd(String inputPwd) {
        // Non-admin accounts get the auth-failed message before any password comparison.
        if (!YSApplication.isFdbAdmin()) {
            showToastOnUiThread(getString(R.string.sale_pay_auth_failed));
            return;
        }

        // A missing user record is reported as a wrong password.
        User user = new LocalUserManager().getUserByName(YSApplication.getUserName());
        if (user == null) {
            showToastOnUiThread(getString(R.string.sale_pos_tip_error_pwd));
            return;
        }
        String adminPwd = user.getPassword();
        // An empty stored password never matches, so empty input always fails. Only the input is
        // trimmed, so typing " abc " matches a stored "abc".
        if (!TextUtils.isEmpty(adminPwd) && adminPwd.equals(inputPwd)) {
            getUiHandler().sendEmptyMessage(EVENT_UI_PWD_SUCCESS);
        } else {
            showToastOnUiThread(getString(R.string.sale_pos_tip_error_pwd));
        }
    }
}
