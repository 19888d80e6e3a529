/*
 * Callback the transfer adapters fire when a product row is tapped, passing the group, its
 * position, the entry and the entry index.
 */
package com.dornemex.youshang.android.scm.ui.location.adapter;

import com.dornemex.youshang.android.scm.model.transfer.TransferEntry;
import com.dornemex.youshang.android.scm.ui.location.model.InventoryCommonGroup;

public interface OnProductClickListener {
	
	public void onProductClick(InventoryCommonGroup data, int position, TransferEntry entry, int entryPosition);

}
