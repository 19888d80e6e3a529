/*
 * Asks the login API for the stores bound by user name under the current service id, sending
 * action "queryData" and businessType "getBindStoreByUserName", and returns fetch's response.
 */
package com.dornemex.youshang.android.sale.business.store;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;

import java.util.HashMap;
import java.util.Map;

public class StoreBindQuery extends RemoteRequest {
	public RemoteResponse queryBindStore() {
		Map<String, Object> param = new HashMap<>();
		param.put("siId", YSApplication.getServiceId());
		param.put("action", "queryData");
		param.put("businessType", "getBindStoreByUserName");
		return fetch("/api/loginApi.do", param);
	}
}
