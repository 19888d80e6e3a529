package com.dornemex.youshang.android.scm.business.global.remote;

/**
 * Callback that hands the RemoteResponse of a call to onSuccess(RemoteResponse).
 */
public abstract class ResultResponseHandler extends RemoteCallback {

	@Override
	public void onSuccess(Object response) {
		onSuccess((RemoteResponse) response);
	}

	/**
	 * Does nothing by default.
	 */
	public void onSuccess(RemoteResponse response) {
	}
}
