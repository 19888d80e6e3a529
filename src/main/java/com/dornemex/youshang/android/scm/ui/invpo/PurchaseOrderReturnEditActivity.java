package com.dornemex.youshang.android.scm.ui.invpo;

import android.os.Bundle;
import android.view.View;

import com.dornemex.youshang.android.scm.R;

/**
 * 新增/编辑购货退货订单（150502）：与购货订单同一表单，不再提供“退货”入口。
 */
public class PurchaseOrderReturnEditActivity extends PurchaseOrderEditActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.tv_return_products).setVisibility(View.GONE);
		setActionBarTitle(getIntent().getBooleanExtra("edit_mode", false) ? "编辑购货退货订单" : "新增购货退货订单");
	}

	@Override
	protected long getTransType() {
		return 150502L;
	}
}
