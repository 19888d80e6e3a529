package com.dornemex.youshang.android.scm.business.global.remote;

import java.util.Map;

/**
 * Base of the query APIs whose answers reach a RemoteCallback: the params and the data map go
 * into the URL of one GET.
 */
public class BaseRemoteApi extends RemoteRequest {

	protected void request(String path, Map<String, Object> params, Map<String, Object> data, RemoteCallback callback) {
		handleCallback(null, buildBaseUrlWithParaData(path, params, data), callback);
	}
}
