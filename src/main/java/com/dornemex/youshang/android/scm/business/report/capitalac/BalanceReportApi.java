/*
 * Requests capital report data from the server. Each call fills a parameter map with the current
 * service id from YSApplication, action queryData and a businessType naming the report. It then
 * passes that map, together with a separate search map, to the inherited fetchWithParams.
 */
package com.dornemex.youshang.android.scm.business.report.capitalac;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;

import java.util.HashMap;
import java.util.Map;

public class BalanceReportApi extends RemoteClient{
	
	/**
	 * 获取银行余额
	 */
	public RemoteResponse fetchBankBalanceReport(String startTime,String endTime,String accounts){
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("siId", YSApplication.getServiceId());
		params.put("action", "queryData");
		params.put("businessType", "bankBalanceReport");

		// Date bounds and accounts go in the search map rather than the top-level parameters, and
		// accounts is sent as one accountNo string exactly as given.
		Map<String, Object> search = new HashMap<String, Object>();
		search.put("beginDate", startTime);
		search.put("endDate", endTime);
		search.put("accountNo", accounts);

		return fetchWithParams("/api/loginApi.do", params, search,null);
	}
	
	/**
	 * 获取所有的结算帐户
	 * 
	 * @return 所有的结算帐户
	 */

	public RemoteResponse fetchAccountSettlements() {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("siId", YSApplication.getServiceId());
		params.put("action", "queryData");
		params.put("businessType", "all_settacct");

		// An empty search map is sent because this listing takes no filters.
		return fetchWithParams("/api/loginApi.do", params, new HashMap<String, Object>(),null);
	}
}
