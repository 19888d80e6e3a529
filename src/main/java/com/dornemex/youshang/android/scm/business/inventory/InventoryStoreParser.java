/*
 * Turns the "invstores" array of a server data object into InventoryStore objects, stamping each
 * one with the current sale-session store id. The list is returned inside a SoftReference, which
 * is the same shape InventoryStoreDao.saveAll accepts. A null data object or a missing array gives
 * an empty list.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.model.inventory.InventoryStore;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryStoreParser {

	private static final String TAG = InventoryStoreParser.class.getSimpleName();

	public static SoftReference<List<InventoryStore>> parseInventoryStores(JSONObject dataObject) {
		List<InventoryStore> stores;
		// The store id is read once per parse; Long.valueOf below throws NumberFormatException if
		// it is null or not numeric, which only happens when the array has at least one element.
		String storeId = SaleSession.getInstance().getStoreId();
		if (dataObject == null) {
			stores = new ArrayList<InventoryStore>();
			return new SoftReference<List<InventoryStore>>(stores);
		}
		JSONArray invstores = dataObject.optJSONArray("invstores");
		stores = new ArrayList<InventoryStore>();
		if (invstores == null) {
			return new SoftReference<List<InventoryStore>>(new ArrayList<InventoryStore>());
		}
		int length = invstores.length();
		for (int i = 0; i < length; i++) {
			JSONObject invstore = invstores.optJSONObject(i);
			InventoryStore store = new InventoryStore();
			// optLong gives 0 for any missing field, and the server's "status" field becomes
			// shelvesStatus.
			store.setInventoryId(invstore.optLong("invId"));
			store.setSkuId(invstore.optLong("skuId"));
			store.setShelvesStatus(invstore.optLong("status"));
			store.setStoreId(Long.valueOf(storeId));
			store.setModifyRemoteTime(TimeUtil.parseDate(invstore.optString("date")));
			stores.add(store);
		}
		return new SoftReference<List<InventoryStore>>(stores);
	}
}
