package com.dornemex.youshang.android.scm.business.fdb;

import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.HttpUtils;
import com.dornemex.youshang.android.scm.model.fdb.FDB;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The portal's account-set (service) calls for the logged-in user: the list of services the user
 * may open, and the request for a new trial service after registration.
 */
public class RemoteServiceFetcher extends RemoteClient {
	private static final String TAG = RemoteServiceFetcher.class.getSimpleName();

	private static final String PORTAL_URL = "https://portal.vendor.example/api/portal.do?format=json";

	/**
	 * The current user's services: returnCode 1 with the list, -2 when the user has none; null
	 * when the call failed.
	 */
	public JSONObject fetchRemoteServiceList() throws YSException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "userServices");
		params.put("userName", YSApplication.getUserName());
		params.put("productType", YSApplication.isSaleVersion() ? "CloudPos" : "SCM");
		return portalGet(params);
	}

	/**
	 * The current user's services as account sets, each marked as used by that user; null when
	 * the call failed or the user has none.
	 */
	public List<FDB> fetchUserServices() {
		List<FDB> fdbs = null;
		try {
			JSONObject result = fetchRemoteServiceList();
			if (result != null && result.optInt("returnCode") == 1) {
				fdbs = ServiceHelper.parseServiceList(result);
				if (fdbs != null) {
					for (FDB fdb : fdbs) {
						fdb.setUseUserName(YSApplication.getUserName());
					}
				}
			}
		} catch (YSException e) {
			Logger.error(TAG, e.getMessage());
		} catch (JSONException e) {
			Logger.error(TAG, e.getMessage());
		}
		return fdbs;
	}

	/**
	 * Asks for a new service for a just registered user; returnCode 1 and serviceId on success.
	 */
	public JSONObject demandNewService(String userName, String serviceTypeId, String productId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "applyService");
		params.put("userName", userName);
		params.put("serviceTypeId", serviceTypeId);
		params.put("productId", productId);
		params.put("productType", YSApplication.isSaleVersion() ? "CloudPos" : "SCM");
		try {
			return portalGet(params);
		} catch (YSException e) {
			Logger.error(TAG, e.getMessage());
			return null;
		}
	}

	private JSONObject portalGet(Map<String, Object> params) throws YSException {
		try {
			String result = HttpUtils.doGetWithParams(PORTAL_URL, params);
			if (!TextUtils.isEmpty(result)) {
				return new JSONObject(result);
			}
		} catch (IOException e) {
			Logger.error(TAG, e.getMessage());
		} catch (JSONException e) {
			Logger.error(TAG, e.getMessage());
		}
		return null;
	}
}
