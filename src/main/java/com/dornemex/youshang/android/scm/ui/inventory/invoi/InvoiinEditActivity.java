/*
 * Gives the shared base edit screen bill type 0 and specialises it for InvoiinItem records, with a
 * class-name tag.
 */
package com.dornemex.youshang.android.scm.ui.inventory.invoi;

import com.dornemex.youshang.android.scm.model.inventory.invoi.in.InvoiinItem;

public class InvoiinEditActivity extends InvoiBaseEditActivity<InvoiinItem> {

	private static final String TAG = InvoiinEditActivity.class.getSimpleName();

	@Override
	protected int getBillType() {
		return 0;
	}

}
