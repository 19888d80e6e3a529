/*
 * Fetches one page of "all_invstore" shelf data, blocking until the reply arrives, for the store
 * in the current sale session. The storeId is read from SaleSession at call time, lastTag is sent
 * unchanged, and invId and skuid go through StringUtil.nullToEmpty. The start and length arguments
 * set the page window.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 分页查询门店商品上架数据
 */
public class InventoryStoreRequest extends RemoteClient {

	public RemoteResponse queryStorePage(String lastTag, String invId, String skuid, int start, int length) {
		Map<String, Object> headerParams = new HashMap<String, Object>();
		headerParams.put("siId", LoginUtils.getLoginId());
		headerParams.put("action", "queryData");
		headerParams.put("businessType", "all_invstore");

		Map<String, Object> bodyParams = new HashMap<String, Object>();
		bodyParams.put("storeId", SaleSession.getInstance().getStoreId());
		bodyParams.put("lasttag", lastTag);
		bodyParams.put("invId", StringUtil.nullToEmpty(invId));
		bodyParams.put("skuId", StringUtil.nullToEmpty(skuid));
		bodyParams.put("start", start);
		bodyParams.put("length", length);

		return fetchWithParams("/api/loginApi.do", headerParams, bodyParams, null);
	}
}
