/*
 * Sends the two point requests of the sale flow to the open API: one lists the point exchange
 * rule, the other asks the server to calculate points for a PointCalculateReq. Both read the
 * access token and database id from SaleSession. If either is missing, they report a YSException
 * carrying the bind-store message to the callback and send nothing. Otherwise they hand the
 * request to postRequestWithRetry inherited from RemoteRequest, and the caller's parser receives
 * the server reply unchanged.
 */
package com.dornemex.youshang.android.sale.business.point;

import android.text.TextUtils;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.point.PointCalculateReq;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseParser;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.common.GsonUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;

import java.util.HashMap;
import java.util.Map;

/**
 * 填充积分业务的API
 */
public class PointApi extends RemoteRequest {
	/**
	 * Passed as the request tag to postRequestWithRetry by both methods.
	 */
	private static final String TAG = PointApi.class.getSimpleName();

	/**
	 * 查询积分兑换比例
	 */
	public void queryExchangeList(final JsonResponseParser callback) {
		SaleSession saleSession = SaleSession.getInstance();
		String access_token = saleSession.getAccessToken();
		String dbid = saleSession.getDbId();
		
		if(TextUtils.isEmpty(access_token) || TextUtils.isEmpty(dbid)){
            if (callback != null) {
                callback.onFailure(null, new YSException(YSApplication.getAppContext().getString(R.string.sale_bond_retail_store_tip)));
            }
			return;
		}
		
		// 获取URL的公共参数
		Map<String, Object> sysParam = new HashMap<String, Object>();
		sysParam.put("dbid", dbid);
		
		// For the exchange list only dbid goes in sysParam. Method, timestamp, app id and token
		// travel in the separate URL parameter map, and no body is sent. calculatePoint instead
		// puts all five values in sysParam and sends a JSON body.
		Map<String, Object> urlParam = new HashMap<String, Object>();
		urlParam.put("method", "jdy.point.exchange.list");
		urlParam.put("ts", System.currentTimeMillis());
		urlParam.put("appid", "YOUR_APP_ID");
		urlParam.put("access_token", access_token);
		
		postRequestWithRetry(TAG, "https://retail.shop.example/openapi/rest" ,"", sysParam, null, urlParam, null, 1, callback);
	}

	public void calculatePoint(PointCalculateReq pointCalculateReq, final JsonResponseParser callback) {
		SaleSession saleSession = SaleSession.getInstance();
		String access_token = saleSession.getAccessToken();
		String dbid = saleSession.getDbId();

		if (TextUtils.isEmpty(access_token) || TextUtils.isEmpty(dbid)) {
			if (callback != null) {
				callback.onFailure(null, new YSException(YSApplication.getAppContext().getString(R.string.sale_bond_retail_store_tip)));
			}
			return;
		}

		// 获取URL的公共参数
		Map<String, Object> sysParam = new HashMap<String, Object>();
		sysParam.put("dbid", dbid);
		sysParam.put("method", "jdy.point.calc.point");
		sysParam.put("ts", System.currentTimeMillis());
		sysParam.put("appid", "YOUR_APP_ID");
		sysParam.put("access_token", access_token);
		// The request object is serialized with Gson and becomes the POST body.
		String json = GsonUtils.toJson2(pointCalculateReq);

		postRequestWithRetry(PointApi.TAG, "https://retail.shop.example/openapi/rest","", sysParam, null, null, json, 1,callback);
	}
}
