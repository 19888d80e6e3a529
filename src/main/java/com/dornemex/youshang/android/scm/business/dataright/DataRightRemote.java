/*
 * Asks the login API for the current user's data rights, sending the service id with fixed action
 * and businessType values.
 */
package com.dornemex.youshang.android.scm.business.dataright;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;

import java.util.HashMap;
import java.util.Map;

public class DataRightRemote extends RemoteClient {
	/**
	 * Any exception is printed and null returned; fetchDataRights treats null as a failure.
	 */
	public RemoteResponse requestDataRights() {

		RemoteResponse response = null;
		try {
			Map<String, Object> commonParams = new HashMap<String, Object>();
			commonParams.put("siId", YSApplication.getServiceId());
			commonParams.put("action", "queryData");
			commonParams.put("businessType", "findUserDateRight");

			response = fetchWithParams("/api/loginApi.do", commonParams, null, null);

			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
