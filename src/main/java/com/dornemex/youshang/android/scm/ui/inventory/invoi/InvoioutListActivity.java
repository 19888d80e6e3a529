/*
 * Gives the shared base list screen bill type 1 and specialises it for InvoioutItem records.
 */
package com.dornemex.youshang.android.scm.ui.inventory.invoi;

import com.dornemex.youshang.android.scm.model.inventory.invoi.out.InvoioutItem;

public class InvoioutListActivity extends InvoiBaseListActivity<InvoioutItem> {

	@Override
	protected int getBillType() {
		return 1;
	}

}
