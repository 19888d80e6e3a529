/*
 * Hosts a member list and a member detail fragment side by side in one layout, and registers
 * itself as the listener of both. A tap in the list is forwarded to the detail pane, and a
 * deletion in the detail pane reloads the list's first page. An optional search keyword from the
 * launching intent is handed to the list fragment through its arguments. onCreate must run
 * initData before initView, because the fragment transaction uses the two fragments that initData
 * creates.
 */
package com.dornemex.youshang.android.sale.ui.member;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

/**
 * 
 *          描述 - 客户列表
 */
public class SaleMemberActivity extends BaseFragmentActivity implements
		SaleMemberDetailFragment.OnSaleMemberRefreshListener,
		SaleMemberListFragment.OnSaleMemberSelectListener {

	public static final String FRAGMENT_TAG_LIST = "FRAGMENT_TAG_LIST";
	public static final String FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_DETAIL";

	public static final String KEY_KEYWORD = "KEY_KEYWORD";

	/** 会员列表 */
	private SaleMemberListFragment saleMemberListFragment;

	/** 会员详情 */
	private SaleMemberDetailFragment saleMemberDetailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sale_list);

		initData();
		initView();
	}

	private void initData() {
		//获取搜索关键字
		String keyword = "";
		if(getIntent() != null){
			// getStringExtra gives null when the extra is absent, and TextUtils.isEmpty treats
			// null and "" alike, so in either case the bundle stays empty and the list starts
			// unfiltered.
			keyword = getIntent().getStringExtra(KEY_KEYWORD);
		}
		saleMemberListFragment = new SaleMemberListFragment();
		Bundle bundle = new Bundle();
		if(!TextUtils.isEmpty(keyword)){
			bundle.putString(SaleMemberListFragment.KEY_KEYWORD, keyword);
		}
		saleMemberListFragment.setArguments(bundle);
		saleMemberListFragment.setOnSaleMemberSelectListener(this);
		saleMemberDetailFragment = new SaleMemberDetailFragment();
		saleMemberDetailFragment.setOnSaleMemberRefreshListener(this);
	}

	@Override
	protected void initView() {
		FragmentTransaction supportFragmentManager = getSupportFragmentManager()
				.beginTransaction();
		// The tags let these fragments be looked up later through the fragment manager by tag;
		// both replaces go into a single transaction, so the two panes appear together.
		supportFragmentManager.replace(R.id.layout_list, saleMemberListFragment,
				FRAGMENT_TAG_LIST);
		supportFragmentManager.replace(R.id.layout_detail, saleMemberDetailFragment,
				FRAGMENT_TAG_DETAIL);
		supportFragmentManager.commit();
	}

	@Override
	public void onSaleMemberSelected(Contack saleMember) {
		if (saleMemberDetailFragment != null) {
			// The member may be null; the detail fragment then hides its content and leaves
			// nothing for delete to act on.
			saleMemberDetailFragment.showSaleMemberDetail(saleMember);
		}
	}

	@Override
	public void refreshSaleMember() {
		if (saleMemberListFragment != null) {
			// Reloads the list from its first page, so a deleted member disappears and the
			// selection is reset.
			saleMemberListFragment.refreshSaleMember();
		}
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

}
