/*
 * Callback base that turns an OkHttp response body into an org.json JSONObject and hands that
 * object on as the parsed network result.
 */
package com.dornemex.youshang.android.scm.business.global.remote;

import com.dornemex.youshang.android.lib.network.callback.NetworkCallback;
import com.dornemex.youshang.android.scm.common.util.StringUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseParser extends NetworkCallback{

	@Override
	public Object parseNetworkResponse(com.squareup.okhttp.Response response) throws IOException{
		return parseJson(response);
	}
	
	public JSONObject parseJson(com.squareup.okhttp.Response response) throws IOException{
		JSONObject object = null;
		try {
			// Reading the body string consumes it; a body that is not a JSON object is printed and
			// yields null instead of throwing.
			object = new JSONObject(StringUtil.nullToEmpty(response.body().string()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
}
