/*
 * Builds the request for a user's rights. Service id, user name, object and operate go into one
 * parameter map together with action queryData and businessType getUserRight. The inherited fetch
 * sends the map and returns its RemoteResponse.
 */
package com.dornemex.youshang.android.scm.business.authority;

import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;

import java.util.HashMap;
import java.util.Map;

public class RightRemoteApi extends RemoteClient{
	/**
	 * 查询用户的权限
	 * 
	 * @param siId
	 * @param userName
	 * @param objName
	 * @param operate
	 */
	public RemoteResponse queryUserRight(long siId,String userName, String objName,
			String operate) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("siId", siId);
        params.put("action", "queryData");
        params.put("businessType", "getUserRight");
        params.put("userName", userName);
        params.put("object", objName);
        params.put("operate", operate);
        return fetch("/api/loginApi.do", params);
	}
}
