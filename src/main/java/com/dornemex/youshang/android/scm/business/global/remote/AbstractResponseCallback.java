/*
 * Callback for parsed replies: when a reply is neither session-expired nor code 100, RemoteRequest
 * asks onAsyncResponse first, and a false return makes it call HttpUtils.postFinish instead of
 * HttpUtils.bindCallback.
 */
package com.dornemex.youshang.android.scm.business.global.remote;

/**
 * 接口请求回调，用于解析原始数据后的自定义回调。
 *
 *
 */
public abstract class AbstractResponseCallback extends ResultResponseHandler {

	/**
	 * 请求成功后的回调<br/>
	 * 用于解析原始数据等操作
	 * 
	 * @param response
	 * @return true继续通知到onSuccess方法 false不继续通知到onSuccess方法
	 */
	public boolean onAsyncResponse(RemoteResponse response) {
		return true;
	}

	@Override
	public void onSuccess(RemoteResponse response) {

	}
}
