/*
 * Syncs the retail login session from the login API. It reads LinkLsDbid from the bound-db query,
 * then looks in the same data's "stores" array for the current user name to get userId and
 * storeId. If all three values are nonzero, it encodes a token from them and saves the db id,
 * token and store id in SaleSession and in service preferences. Otherwise it clears those three
 * session fields. A null or failed response, or null data, leaves the session unchanged, and
 * exceptions are printed and swallowed.
 */
package com.dornemex.youshang.android.sale.business.retail;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.common.crypto.PasswordEncoder;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.retail.TokenInfo;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 零售登录信息同步
 */
public class RetailLoginSync {

	private static final String TAG = RetailLoginSync.class.getSimpleName();

	public static void syncRetailLogin() {
		try {
			// The cast relies on BizFactory returning a RetailDbidQuery for the RETAIL type.
			RemoteResponse response = ((RetailDbidQuery) BizFactory
					.getRemote(BizFactory.BizType.RETAIL)).queryBindDbid();
			if (null != response && response.isSuccess()) {

				JSONObject resultObj = response.getDataAsObject();
				if (null == resultObj) {
					return;
				}

				// A missing LinkLsDbid becomes 0, which later sends the flow to the clearing
				// branch.
				long linkLsDbid = resultObj.optLong("LinkLsDbid", 0);
				long userid = 0;
				long storeId = 0;

				// 从登录用户的报文中找到对应用户的userid与storeID
				JSONObject msg = response.getDataAsObject();
				if (null != msg) {
					JSONArray stores = msg.optJSONArray("stores");
					if (null != stores) {
						for (int i = 0; i < stores.length(); i++) {
							// A non-object element makes getJSONObject throw JSONException, which
							// ends the sync through the catch below.
							JSONObject store = stores.getJSONObject(i);
							// Takes the first store whose userName matches exactly; later matches
							// are ignored.
							if (store.optString("userName", "").equals(
									YSApplication.getUserName())) {
								userid = store.optLong("userId", 0);
								storeId = store.optLong("storeId", 0);
								break;
							}
						}
					}
				}

				// All three ids must be nonzero. For example, dbid 5 with userId 0 clears the
				// session instead of saving.
				if (linkLsDbid != 0 && userid != 0 && storeId != 0) {

					TokenInfo tokenInfo = new TokenInfo();
					tokenInfo.setUserid(userid);
					tokenInfo.setLoginName(YSApplication.getUserName());
					tokenInfo.setDbid(linkLsDbid);
					// The token is encoded from userId, login name and db id; storeId is not part
					// of it.
					String token = PasswordEncoder.encode(tokenInfo);

					String retailDbid = String.valueOf(linkLsDbid);
					String storeIdStr = String.valueOf(storeId);

					SaleSession.getInstance().setDbId(retailDbid);
					SaleSession.getInstance().setAccessToken(token);
					SaleSession.getInstance().setStoreId(storeIdStr);

					// The same three values the session gets are also written to service
					// preferences.
					PreferencesUtil
							.getInstance()
							.putStringApply(PreferencesUtil.PrefType.service,
									"sale_retail_db_id", retailDbid);

					PreferencesUtil
							.getInstance()
							.putStringApply(PreferencesUtil.PrefType.service,
									"sale_retail_access_token", token);

					PreferencesUtil
							.getInstance()
							.putStringApply(PreferencesUtil.PrefType.service,
									"sale_retail_store_id",
									String.valueOf(storeId));
				} else {
					// Only the session is cleared here; values saved in preferences by an earlier
					// sync stay as they were.
					SaleSession.getInstance().setDbId(null);
					SaleSession.getInstance().setAccessToken(null);
					SaleSession.getInstance().setStoreId(null);
				}

				Logger.info(TAG, "linkLsDbid = " + linkLsDbid);
				Logger.info(TAG, "userid = " + userid);
				Logger.info(TAG, "storeId = " + storeId);
				Logger.info(TAG, "login name = " + YSApplication.getUserName());
				Logger.info(TAG, "fdb id = " + YSApplication.getServiceId());

			}
		} catch (YSException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
