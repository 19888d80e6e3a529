/*
 * Reduces a remote batch reply to one success and failure pair for subclasses. onAsyncResponse
 * parses the reply with parseResult and, if that gives a result, passes handleResult the server
 * time and the first item of each list.
 */
package com.dornemex.youshang.android.scm.business.global.request.callback;

import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.result.BatchResult;
import com.dornemex.youshang.android.scm.business.global.request.result.FailItem;
import com.dornemex.youshang.android.scm.business.global.request.result.SuccessItem;
import com.dornemex.youshang.android.scm.common.exception.YSException;

import java.util.Date;

@SuppressWarnings("serial")
public abstract class ResponseHandler extends AbstractResponseCallback {

	public abstract boolean handleResult(Date serverTime, SuccessItem success, FailItem fail);

	public BatchResult parseResult(RemoteResponse response) {
		if (response != null && response.isSuccess()) {
			try {
				return BatchResult.parse(response.getDataAsObject());
			} catch (YSException e) {
				e.printStackTrace();
			}
		}
		// Null here covers three cases: no reply, an unsuccessful reply, and a YSException raised
		// while reading its data.
		return null;
	}

	@Override
	public boolean onAsyncResponse(RemoteResponse response) {
		BatchResult br = parseResult(response);
		if (br == null) {
			return false;
		} else {
			// Either item may be null when its list is empty; handleResult's answer becomes this
			// call's result.
			return handleResult(br.getLastModified(), br.firstSuccess(), br.firstFailure());
		}
	}

}
