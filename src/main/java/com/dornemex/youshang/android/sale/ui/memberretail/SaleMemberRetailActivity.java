/*
 * Hosts a member list fragment in layout_list and a member detail fragment in layout_detail, and
 * acts as the go-between for both. It is the list's result listener and the detail's refresh
 * listener. A selection in the list is recorded back on the list and then reloaded by the detail
 * fragment. When the detail fragment refetches a member after a recharge or password change, the
 * fresh member is written back into the list. Scan results for request code 1000 are handed to the
 * detail fragment.
 */
package com.dornemex.youshang.android.sale.ui.memberretail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.ui.memberretail.dialog.SaleMemberRetailSelectDialogFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

public class SaleMemberRetailActivity extends BaseFragmentActivity implements SaleMemberRetailDetailFragment.OnSaleMemberRefreshListener,
        SaleMemberRetailSelectDialogFragment.OnResultListener {

    private static final String TAG = SaleMemberRetailActivity.class.getSimpleName();

    public static final String FRAGMENT_TAG_LIST = "FRAGMENT_TAG_LIST"; //列表的tag
    public static final String FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_DETAIL"; //详情的tag

    public static final String KEY_KEYWORD = "KEY_KEYWORD"; //关键词

    /**
     * Read from the launching intent in onCreate and passed unchanged into the list fragment's
     * arguments.
     */
    boolean SelectMemberEnabled; //是否允许选择会员，默认为false

    private SaleMemberRetailSelectDialogFragment saleMemberRetailSelectDialogFragment;

    private SaleMemberRetailDetailFragment saleMemberRetailDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // A missing extra yields false.
        SelectMemberEnabled = it.getBooleanExtra("SelectMemberEnabled", false);


        setContentView(R.layout.activity_sale_list);

        // initData must run before initView, because initView adds the fragments created here;
        // reversing the calls would hand null fragments to replace.
        initData();

        initView();
    }

    private void initData() {
        saleMemberRetailSelectDialogFragment = new SaleMemberRetailSelectDialogFragment();
        // Registering the activity routes list selections to onMemberRetailSelect.
        saleMemberRetailSelectDialogFragment.setOnResultListener(this);
        // Arguments are set here, before the fragment is added in initView, which is when
        // Fragment.setArguments is allowed.
        Bundle bd = new Bundle();
        bd.putInt("KEY_VIEW_TYPE", 201);
        bd.putBoolean("SelectMemberEnabled", SelectMemberEnabled);
        saleMemberRetailSelectDialogFragment.setArguments(bd);

        saleMemberRetailDetailFragment = new SaleMemberRetailDetailFragment();
        saleMemberRetailDetailFragment.setOnSaleMemberRefreshListener(this);
    }

    /**
     * 自定义ActionBar
     */
    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        // Both replacements share one transaction, so the two panes are committed together; the
        // tags let either fragment be found again through the fragment manager.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        fragmentTransaction.replace(R.id.layout_list, saleMemberRetailSelectDialogFragment,
                FRAGMENT_TAG_LIST);

        fragmentTransaction.replace(R.id.layout_detail, saleMemberRetailDetailFragment,
                FRAGMENT_TAG_DETAIL);

        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled; any other code does nothing beyond the super call.
        switch (requestCode) {
            case 1000: //扫码返回
                if (data != null) {
                    String authCode = data.getStringExtra("RESULT");
                    // The detail fragment forwards the code only if a recharge dialog has been
                    // opened; otherwise it is dropped.
                    saleMemberRetailDetailFragment.onCameraScanEnd(authCode);
                    Logger.log(TAG, "authCode received");
                } else {
                    Logger.log(TAG, "data null");
                }
                break;
        }
    }


    @Override
    public void onMemberRetailSelect(int position, Member member) {

        // The list's current member is set first, then the detail fragment reloads; the reload
        // bumps its selection sequence, so replies for an earlier selection are ignored.
        saleMemberRetailSelectDialogFragment.SetCurrSaleMember(position, member);
        //获取会员信息
        saleMemberRetailDetailFragment.reloadMemberInfo(position, member);
    }


    @Override
    public void refreshSaleMember(int position, Member member) {
        //刷新会员列表
        saleMemberRetailSelectDialogFragment.SetCurrSaleMember(position, member);
        // The same position and member go to both calls, so the list's current selection and its
        // row show the refetched data.
        saleMemberRetailSelectDialogFragment.refreshSaleMember(position, member);
    }

}
