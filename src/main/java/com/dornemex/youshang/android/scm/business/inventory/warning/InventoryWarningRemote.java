/*
 * Builds the request for one page of inventory warnings and sends it through
 * RemoteClient.fetchWithBody.
 */
package com.dornemex.youshang.android.scm.business.inventory.warning;

import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;

import java.util.HashMap;
import java.util.Map;

public class InventoryWarningRemote extends RemoteClient {
	/**
	 * 查询库存预警信息列表
	 */
	public RemoteResponse queryInventoryWarnings(long sessionId, int warnType, long locationId, int pageIndex,  int pageSize) {
		// A locationId of 0 is sent as -1; any other value passes unchanged.
		locationId = locationId == 0 ? -1 : locationId;
		Map<String, Object> urlParam = new HashMap<String, Object>();
		// The session id and action selectors go in the URL parameters. Paging, location and
		// warning type go in the body, with pageIndex sent as "start" and pageSize sent as
		// "length".
		urlParam.put("siId", sessionId);
		urlParam.put("action", "queryData");
		urlParam.put("businessType", "showInventoryWarnging");

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("start", pageIndex);
		data.put("length", pageSize);
		data.put("locationId", locationId);
		data.put("warnType", warnType);
		String urlPath = "/api/loginApi.do";
		return fetchWithBody(urlPath, urlParam, data);
	}
}
