/*
 * Builds the remote call that pages deletion notices from the server. The query carries action
 * queryData and business type delete, and the body carries the sync point, the ids already seen
 * and a page window. getParamBuilder gives the batch framework the same kind of request with
 * starting values.
 */
package com.dornemex.youshang.android.scm.business.deletesync;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 功能描述 网络请求封装类
 * 
 */
public class DeleteRequestFactory extends RemoteClient {

	/**
	 * 请求删除统计表数据
	 */
	public RemoteResponse buildDeleteRequest(long lasttag, String lastIds, int start, int length) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("siId", YSApplication.getServiceId());
		params.put("action", "queryData");
		params.put("businessType", "delete");

		Map<String, Object> bodyParams = new HashMap<String, Object>();
		bodyParams.put("lasttag", lasttag);
		bodyParams.put("lastIds", StringUtil.nullToEmpty(lastIds));
		bodyParams.put("start", start);
		bodyParams.put("length", length);

		return fetchWithParams("/api/loginApi.do", params, bodyParams, null);
	}

	@Override
	public ParamBuilder getParamBuilder() {
		ParamBuilder pt = ParamBuilder
				.createQuery(ParamBuilder.RequestType.POST, "delete");
		// Starting values sync from time zero, taking a page of up to 200 records from offset 0,
		// and the builder is marked as DELETE business.
		pt.addBodyParam("lasttag", 0);
		pt.addBodyParam("lastIds", 0);
		pt.addBodyParam("start", 0);
		pt.addBodyParam("length", 200);
		pt.setBizType(BizFactory.BizType.DELETE);
		return pt;
	}

}
