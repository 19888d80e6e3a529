/*
 * Builds the member requests sent to /api/loginApi.do. Every request uses action queryData and is
 * told apart by businessType: a paged member download, an upload of pending members, and the
 * points rule. syncPointRule fetches the points rule and stores it in preferences.
 */
package com.dornemex.youshang.android.sale.business.member;

import com.dornemex.youshang.android.sale.model.member.UploadSaleMember;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MemberRemoteService extends RemoteClient {
	public RemoteResponse fetchMembers(long timeTag, String lastId,
			int startIndex, int pageSize) {
		Map<String, Object> options = new HashMap<String, Object>();
		// The download sends the service id as siId, while the upload and the rule request send
		// the login id.
		options.put("siId", YSApplication.getServiceId());
		options.put("action", "queryData");
		options.put("businessType", "all_ls_vip");
		
		Map<String, Object> params = new HashMap<String, Object>();
		// lasttag and lastIds give the point after which to fetch. start and length select the
		// page, order and desc are fixed at 1, and search is empty so no filter text is sent.
		params.put("lasttag", timeTag);
		params.put("lastIds", StringUtil.nullToEmpty(lastId));

		params.put("start", startIndex);
		params.put("length", pageSize);

		params.put("order", 1);
		params.put("desc", 1);

		params.put("search", "");

		return fetchWithParams(
				"/api/loginApi.do", options, params, null);
	}
	
	public RemoteResponse uploadMembers(List<UploadSaleMember> members) {
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("siId", LoginUtils.getLoginId());
		options.put("action", "queryData");
		options.put("businessType", "commit_ls_vip");

		// The members are wrapped by wrapListParamsSimple and sent in a POST body, unlike the
		// other two requests.
		Map<String, Object> params = wrapListParamsSimple(members);

		return postWithBody(
				"/api/loginApi.do", options, params);
	}

	public RemoteResponse fetchPointRule() {
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("siId", LoginUtils.getLoginId());
		options.put("action", "queryData");
		options.put("businessType", "getLsRule");

		return fetch("/api/loginApi.do", options);
	}

	/**
	 * Stores the rule under sale_point_rule, where calculatePoints reads it. The rule is "0" when the
	 * response has no data. A failed response throws and leaves the stored rule unchanged.
	 */
	public void syncPointRule() throws YSException {
		MemberRemoteService memberRemoteService = new MemberRemoteService();
		// A failed response throws with the server's message before preferences are touched.
		RemoteResponse ruleRes = memberRemoteService.fetchPointRule();
		if (!ruleRes.isSuccess()) {
			YSException exception = new YSException(ruleRes.getErrorMessage());
			throw exception;
		}
		JSONObject ruleResult = ruleRes.getJsonObject();
		// optString returns "0" when the response has no data field.
		String rule = ruleResult.optString("data", "0");
		PreferencesUtil.getInstance().putString(PreferencesUtil.PrefType.service, "sale_point_rule", rule);
	}
	
}
