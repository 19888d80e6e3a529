package com.dornemex.youshang.android.scm.business.inventory.product;

import java.io.Serializable;

/**
 * A product's stock at one location as the cloud's stock query lists it; read from its JSON by field name.
 */
public class InventoryQueryItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String locationName;

	private String locationqty;

	/** the quantity in the second unit, as text */
	private String secondQty;

	private String unitName;

	public String getLocationName() {
		return locationName;
	}

	public String getLocationqty() {
		return locationqty;
	}

	public String getSecondQty() {
		return secondQty;
	}

	public String getUnitName() {
		return unitName;
	}
}
