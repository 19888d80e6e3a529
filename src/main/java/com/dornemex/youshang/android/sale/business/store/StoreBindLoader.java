/*
 * Looks up the store bound to the current user. It runs StoreBindQuery and walks the "stores"
 * array, returning name, address and phone from the first entry with forbid 0 whose userName
 * matches. It returns null on a null, failed or empty response, when no store matches, or after a
 * YSException or JSONException.
 */
package com.dornemex.youshang.android.sale.business.store;

import com.dornemex.youshang.android.sale.model.store.StoreInfo;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.exception.YSException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreBindLoader {

	public static StoreInfo findStoreByUser() {
		StoreInfo result = null;
		try {
			// The cast relies on BizFactory returning a StoreBindQuery for the STORE type.
			RemoteResponse response = ((StoreBindQuery) BizFactory
					.getRemote(BizFactory.BizType.STORE)).queryBindStore();

			if (null == response) {
				return null;
			}

			if (!response.isSuccess()) {
				return null;
			}

			JSONObject msg = response.getDataAsObject();
			if (null == msg) {
				return null;
			}

			JSONArray stores = msg.optJSONArray("stores");
			if (null == stores || stores.length() == 0) {
				return null;
			}

			for (int i = 0; i < stores.length(); i++) {
				JSONObject store = (JSONObject) stores.get(i);
				// A missing forbid field defaults to 1, so such a store is skipped just like a
				// forbidden one.
				if (store.optInt("forbid", 1) == 0) {
					if (store.optString("userName", "").equals(
							YSApplication.getUserName())) {
						// Missing name, address or phone fields become empty strings, not null.
						result = new StoreInfo();
						result.setStoreName(store.optString("name", ""));
						result.setStoreAddress(store.optString("address", ""));
						result.setStorePhone(store.optString("phone", ""));
						break;
					}
				}
			}

		} catch (YSException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
