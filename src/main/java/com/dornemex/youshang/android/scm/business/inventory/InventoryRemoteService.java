/*
 * Sends the inventory list and inventory detail queries to the login API endpoint, and parses JSON
 * replies for callers. Each query puts the current fdb id, action "queryData" and its own
 * businessType into a header map, puts its arguments into a separate parameter map, and passes
 * both with the caller's handler to getRequestByUrl. Results therefore arrive through the handler,
 * not as a return value. fromJson reuses the one Gson instance made in the constructor.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import com.google.gson.Gson;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class InventoryRemoteService extends RemoteRequest {
	private Gson gson;

	public InventoryRemoteService() {
		super();
		gson = new Gson();
	}

	/**
	 * The int flags are sent unchanged under other keys: notAssisValue as showSku, noInvValues as
	 * showZero, notBaseValues as showUnitQty, and requestTag as barCode. key and both ids are put
	 * as they are, even when null.
	 */
	public void queryInventoryList(int page,int rows, String key, Long locationId, Long classfyId,
			int notAssisValue, int noInvValues, int notBaseValues,
			int sortType, String requestTag, ResultResponseHandler handler) {
		Map<String, Object> headerParams = new HashMap<String, Object>();
		headerParams.put("siId", YSApplication.getFdbId());
		headerParams.put("action", "queryData");
		headerParams.put("businessType", "getInventorylist");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("rows", rows);
		params.put("goods", key);
		params.put("locationId", locationId);
		params.put("categoryId", classfyId);
		params.put("showSku", notAssisValue);
		params.put("showZero", noInvValues);
		params.put("showUnitQty", notBaseValues);
		params.put("orderBy", sortType);
		params.put("barCode", requestTag);

		getRequestByUrl("/api/loginApi.do", headerParams, params, handler);
	}

	/**
	 * 获取库存详情
	 */
	public void queryInventoryDetail(Long invId, Long skuId, int notAssisValue, int noInvValues, int notBaseValues, ResultResponseHandler handler) {
		Map<String, Object> headerParams = new HashMap<String, Object>();
		headerParams.put("siId", YSApplication.getFdbId());
		headerParams.put("action", "queryData");
		headerParams.put("businessType", "getInventorydetail");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("invId", invId);
		// A null skuId is sent as -1 rather than being left out of the map.
		if (skuId != null){
			params.put("skuId",skuId);
		} else {
			params.put("skuId", -1);
		}
		params.put("showSku", notAssisValue);
		params.put("showZero", noInvValues);
		params.put("showUnitQty", notBaseValues);

		getRequestByUrl("/api/loginApi.do", headerParams, params, handler);
	}

    /**
     * Any exception during parsing, not only malformed JSON, is printed and returns null, so
     * callers must check the result for null.
     */
    public <T> T fromJson(String str, Type type) {
        try {
            return gson.fromJson(str, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
