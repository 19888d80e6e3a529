/*
 * Abstract request-lifecycle hooks: subclasses must supply onComplete and onSuccess, and every
 * other hook does nothing by default, so a subclass overrides only what it needs.
 */
package com.dornemex.youshang.android.scm.business.global.request.callback;

import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.squareup.okhttp.Request;

@SuppressWarnings("serial")
public abstract class RequestCallback<T> {

	public void onResponse(RemoteResponse response) {
	}

	public void onStart() {
	}

	public abstract void onComplete();

	public void onError(Request request, Exception e) {
	}

	public void onRemoteFailure(RemoteResponse response) {
	}

	public void onData(T data) {
	}

	public void onRequestError(Request request,Exception e) {
	}

	public abstract void onSuccess(T body);

}
