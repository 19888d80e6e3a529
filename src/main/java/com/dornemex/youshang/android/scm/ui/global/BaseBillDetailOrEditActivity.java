/*
 * Base activity for bill detail and edit screens; it reads once, in onCreate, whether product
 * prices include tax and exposes the answer to subclasses as a public field.
 */
package com.dornemex.youshang.android.scm.ui.global;

import android.os.Bundle;

import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

public class BaseBillDetailOrEditActivity extends BaseFragmentOrmLiteActivity{

	public boolean isProductPriceContainTax = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read only here, so the value stays fixed for the life of the activity and is still false
		// while super.onCreate is running.
		isProductPriceContainTax = BusinessConfig.getInstance().isProductPriceContainTax();
	}

}
