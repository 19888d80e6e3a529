/*
 * Wraps the goods picked for a stock count in a map keyed by Long, which starts empty.
 */
package com.dornemex.youshang.android.scm.model.inventory.pdcheck;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PDCheckSelectedItem implements Serializable {

	private static final long serialVersionUID = 5461898461L;

	private Map<Long, PDCheckItem> mPDCheckMap = new HashMap<Long, PDCheckItem>();// 已选的商品

	public PDCheckSelectedItem() {
		super();

	}

	/**
	 * Returns the live map, so changes made through it change this object.
	 */
	public Map<Long, PDCheckItem> getPDCheckMap() {
		return this.mPDCheckMap;
	}

	public void setPDCheckMap(Map<Long, PDCheckItem> mPDCheckMap) {
		this.mPDCheckMap = mPDCheckMap;
	}

}
