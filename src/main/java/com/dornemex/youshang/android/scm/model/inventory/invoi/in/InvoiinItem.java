/*
 * Marks an inventory-in line item; it adds only its own serialization id to InvoiItem.
 */
package com.dornemex.youshang.android.scm.model.inventory.invoi.in;

import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiItem;

public class InvoiinItem extends InvoiItem {

	private static final long serialVersionUID = 1651651687981L;
}
