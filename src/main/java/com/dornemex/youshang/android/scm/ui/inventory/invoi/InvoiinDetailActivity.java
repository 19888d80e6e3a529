/*
 * Gives the shared base detail screen bill type 0 and specialises it for InvoiinItem records.
 */
package com.dornemex.youshang.android.scm.ui.inventory.invoi;

import com.dornemex.youshang.android.scm.model.inventory.invoi.in.InvoiinItem;

public class InvoiinDetailActivity extends InvoiBaseDetailActivity<InvoiinItem> {

	@Override
	protected int getBillType() {
		return 0;
	}

}
