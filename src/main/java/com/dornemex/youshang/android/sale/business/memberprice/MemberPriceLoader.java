/*
 * Loads the member benefit rule for the session's current store and stores it on SaleSession.
 * loadMemberPriceRule builds system parameters from the session token and database id and sends
 * the store id as the JSON body. The anonymous parser deserializes the reply into a
 * MemberRetailPriceRule inside parseJson, so the session is updated during parsing, before
 * onSuccess runs. The caller's callback only hears about failures; a successful load is seen by
 * reading the session's price rule afterwards.
 */
package com.dornemex.youshang.android.sale.business.memberprice;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dornemex.youshang.android.lib.network.callback.NetworkCallback;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.memberretail.MemberRetailPriceRule;
import com.dornemex.youshang.android.sale.model.retail.RetailDataResponse;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseParser;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.common.GsonUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员折扣
 */
public class MemberPriceLoader extends RemoteClient {

	/**
	 * 加载会员折扣信息
	 * @param callback
	 */
	public void loadMemberPriceRule(final NetworkCallback callback) {
		SaleSession session = SaleSession.getInstance();
		String access_token = session.getAccessToken();
		String dbid = session.getDbId();
		// Without a token or database id nothing is sent, and the callback gets neither a success
		// nor a failure.
		if(TextUtils.isEmpty(access_token) || TextUtils.isEmpty(dbid)){
			return;
		}
		Map<String, Object> sysParam = new HashMap<String, Object>();
		sysParam.put("dbid", dbid);
		sysParam.put("method", "jdy.benefit.findByStoreId");
		// A fresh millisecond timestamp is taken on each call, so every request carries its own ts
		// value.
		sysParam.put("ts", System.currentTimeMillis());
		sysParam.put("appid", "YOUR_APP_ID");
		sysParam.put("access_token", access_token);

		JSONObject json = new JSONObject();
		try {
			json.put("id", session.getStoreId());// 服务点id

			RequestDispatcher.getInstance().dispatch(null, "https://retail.shop.example/openapi/rest",
					"", sysParam, null, null, json.toString(), 1,
					new JsonResponseParser() {

						@Override
						public void onSuccess(Object response) {
							onRawResult((JSONObject) response);
						}

						@Override
						public Object parseNetworkResponse(Response response)
								throws IOException {
							// Network parsing is routed through parseJson so that storing the rule
							// on the session happens as part of parsing.
							return parseJson(response);
						}

						@Override
						public JSONObject parseJson(Response response)
								throws IOException {
							JSONObject rs = super.parseJson(response);
							if (rs != null) {
								String data = rs.toString();
								RetailDataResponse<MemberRetailPriceRule> rdr = (RetailDataResponse<MemberRetailPriceRule>) GsonUtils
										.fromJson2(data,
												new TypeToken<RetailDataResponse<MemberRetailPriceRule>>() {
												}.getType());

								// If Gson cannot map the reply, rdr is null and setPriceRule is
								// then called with null.
								MemberRetailPriceRule rule = rdr != null ? rdr
										.getData() : null;

								SaleSession.getInstance().setPriceRule(rule);
							}

							return rs;
						}

						@Override
						public void onFailure(Request request, Exception exception) {
							// Only failures reach the caller's callback; a successful result goes
							// to onRawResult instead.
							if (callback != null) {
								callback.onFailure(request, exception);
							}
						}

						public void onRawResult(JSONObject json) {

						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
