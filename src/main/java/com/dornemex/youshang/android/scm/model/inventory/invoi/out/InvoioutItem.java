/*
 * Marks an inventory-out line item; it adds only its own serialization id to InvoiItem.
 */
package com.dornemex.youshang.android.scm.model.inventory.invoi.out;

import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiItem;

public class InvoioutItem extends InvoiItem {

	private static final long serialVersionUID = 985135487621L;
}
