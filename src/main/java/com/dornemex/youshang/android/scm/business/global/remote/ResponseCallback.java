/*
 * NetworkCallback typed to ResponseResult; its parse step returns null and never reads the OkHttp
 * response.
 */
package com.dornemex.youshang.android.scm.business.global.remote;

import com.dornemex.youshang.android.lib.network.callback.NetworkCallback;

import java.io.IOException;

public abstract class ResponseCallback extends NetworkCallback<ResponseResult> {
	
	@Override
	public ResponseResult parseNetworkResponse(com.squareup.okhttp.Response response) throws IOException{
		return null;
	}
}
