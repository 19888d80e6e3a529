package com.dornemex.youshang.android.scm.business.global.remote;

import com.dornemex.youshang.android.lib.network.callback.NetworkCallback;
import com.dornemex.youshang.android.scm.common.util.StringUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback of a cloud call whose answer is the JSON envelope: the body is read into a
 * RemoteResponse, which onSuccess receives.
 */
public abstract class RemoteCallback extends NetworkCallback {

	@Override
	public Object parseNetworkResponse(com.squareup.okhttp.Response response) throws IOException {
		try {
			JSONObject json = new JSONObject(StringUtil.nullToEmpty(response.body().string()));
			RemoteResponse rs = new RemoteResponse();
			rs.setReturnCode(String.valueOf(json.optInt("returnCode")));
			rs.setReturnMsg(json.optString("returnMsg"));
			rs.setCallback(json.optString("callback"));
			rs.setAction(json.optString("action"));
			rs.setData(json.optString("data"));
			return rs;
		} catch (JSONException e) {
			throw new IOException("Json error ", e);
		}
	}
}
