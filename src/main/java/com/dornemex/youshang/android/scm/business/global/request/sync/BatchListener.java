/*
 * Receives the outcome of a BatchRequest. onComplete is mandatory, the other hooks default to
 * no-ops, and accept approves by default. onProgress gets a whole percentage from 0 to 100.
 */
package com.dornemex.youshang.android.scm.business.global.request.sync;

import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;

import java.util.List;

public abstract class BatchListener {

	public boolean accept(RemoteResponse response) {
		return true;
	}

	public void onSuccess(List<BizType> bizTypes) {
	}

	public void onFailure(List<BizType> bizTypes) {
	}

	public abstract void onComplete();

	public void onProgress(int percent, String bizType) {
	}

}
