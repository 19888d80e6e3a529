/*
 * Full-screen host for the member detail fragment. It copies the "SALE_MEMBER" extra from its
 * intent into the fragment's arguments. When the fragment reports a deletion, it returns RESULT_OK
 * and closes, so the list that launched it can reload.
 */
package com.dornemex.youshang.android.sale.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

/**
 *          描述 - 会员详情
 */
public class SaleMemberDetailFragmentActivity extends
		BaseFragmentOrmLiteActivity implements
		SaleMemberDetailFragment.OnSaleMemberRefreshListener {

	/** 客户详情 */
	private SaleMemberDetailFragment saleMemberDetailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment_sale);

		initData();
		initView();
	}

	private void initData() {
		saleMemberDetailFragment = new SaleMemberDetailFragment();

		Intent intent = getIntent();
		// A missing extra gives null, which is stored as is; the fragment then skips filling its
		// fields from it.
		Contack saleMember = (Contack) intent
				.getSerializableExtra("SALE_MEMBER");

		Bundle bundle = new Bundle();
		bundle.putSerializable("SALE_MEMBER", saleMember);

		saleMemberDetailFragment.setArguments(bundle);
		// Must be set before the fragment is shown, or a completed delete would not close this
		// screen.
		saleMemberDetailFragment.setOnSaleMemberRefreshListener(this);
	}

	@Override
	protected void initView() {
		super.initView();

		FragmentTransaction supportFragmentManager = getSupportFragmentManager()
				.beginTransaction();
		supportFragmentManager.replace(R.id.fragment, saleMemberDetailFragment);
		supportFragmentManager.commit();
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public void refreshSaleMember() {
		// RESULT_OK is the signal the list host checks for before reloading; leaving by the back
		// button sets no result.
		setResult(RESULT_OK);
		finish();
	}
}
