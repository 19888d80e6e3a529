/*
 * Full-screen host for the member list. It forwards an optional search keyword from its intent to
 * the list fragment's arguments. A selected member opens the detail activity for a result. When
 * that activity returns RESULT_OK, which it does after a delete, the list reloads its first page.
 */
package com.dornemex.youshang.android.sale.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

/**
 *          描述 - 会员列表
 */
public class SaleMemberListFragmentActivity extends
		BaseFragmentOrmLiteActivity implements
		SaleMemberListFragment.OnSaleMemberSelectListener {

	/**
	 * Matched in onActivityResult, so only results from the detail screen trigger a reload.
	 */
	public final int REQUEST_CODE_DETAIL = 101;

	public static final String KEY_KEYWORD = "KEY_KEYWORD";
	/** 客户列表 */
	private SaleMemberListFragment saleMemberListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment_sale);

		initData();
		initView();
	}

	private void initData() {
		//获取搜索关键字
		String keyword = "";
		if(getIntent() != null){
			// A missing extra gives null, which TextUtils.isEmpty below treats like an empty
			// keyword.
			keyword = getIntent().getStringExtra(KEY_KEYWORD);
		}
		
		saleMemberListFragment = new SaleMemberListFragment();
		// Set before the fragment is committed, since the fragment calls this listener on every
		// row tap.
		saleMemberListFragment.setOnSaleMemberSelectListener(this);
		
		Bundle bundle = new Bundle();
		if(!TextUtils.isEmpty(keyword)){
			bundle.putString(SaleMemberListFragment.KEY_KEYWORD, keyword);
		}
		saleMemberListFragment.setArguments(bundle);
	}

	@Override
	protected void initView() {
		super.initView();

		FragmentTransaction supportFragmentManager = getSupportFragmentManager()
				.beginTransaction();
		supportFragmentManager.replace(R.id.fragment, saleMemberListFragment);
		supportFragmentManager.commit();
	}

	@Override
	public void onSaleMemberSelected(Contack saleMember) {
		if (saleMember != null) {
			Intent intent = new Intent(this,
					SaleMemberDetailFragmentActivity.class);
			intent.putExtra("SALE_MEMBER", saleMember);
			// The member travels as the "SALE_MEMBER" extra, the key the detail activity reads.
			startActivityForResult(intent, REQUEST_CODE_DETAIL);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Leaving the detail screen without a delete sets no result, which reaches here as
		// RESULT_CANCELED, so the list is not reloaded.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DETAIL) {
			saleMemberListFragment.refreshSaleMember();
		}
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

}
