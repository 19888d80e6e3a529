/*
 * Tracks one batch of business-type requests and reports to a single BatchListener. create fixes
 * the type array. Each request then gets an ItemCallback or a SummaryCallback, and all of them
 * append to this object's shared succeeded and failed lists. The batch counts as done when the two
 * lists together hold as many entries as the array, and the listener's calls are timed from those
 * counts.
 */
package com.dornemex.youshang.android.scm.business.global.request.sync;

import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class BatchRequest {

	private BizType[] bizTypes;
	private BatchListener callback;
	private List<BizType> succeeded;
	private List<BizType> failed;

	private BatchRequest() {
	}

	public static BatchRequest create(BatchListener callback, BizType... bizTypes) {
		BatchRequest batchRequest = new BatchRequest();
		batchRequest.setCallback(callback);
		batchRequest.setBizTypes(bizTypes);
		return batchRequest;
	}

	public AbstractResponseCallback createItemCallback(BizType bizType) {
		if (bizTypes == null || bizTypes.length == 0) {
			// The progress percentage divides by the array length, so an empty or null array is
			// refused here.
			throw new IllegalArgumentException("argument is not init");
		}
		return new ItemCallback(bizType);
	}

	public SummaryCallback createSummaryCallback() {
		if (bizTypes == null || bizTypes.length == 0) {
			throw new IllegalArgumentException("argument is not init");
		}
		return new SummaryCallback();
	}

	public class ItemCallback extends AbstractResponseCallback {
		BizType bizType;

		public ItemCallback(BizType bizType) {
			this.bizType = bizType;
		}

		@Override
		public void onFinish() {
			if (callback != null) {
				// 最后一个任务完成后再回调
				if (isAllDone() || (getSucceededTypes().size() + getFailedTypes().size()) == 0) {
					callback.onComplete();
				}
			}
		}

		@Override
		public void onFailure(Request request, Exception e) {
			if (callback != null) {
				List<BizType> bizTypes = getFailedTypes();
				bizTypes.add(bizType);
				// 不管成功或失败，最后再回调。
				if (bizTypes.size() > 0 && isAllDone()) {
					callback.onFailure(bizTypes);
				}
			}
		}

		@Override
		public boolean onAsyncResponse(RemoteResponse response) {
			// accept runs only for the response that would complete the success count, that is,
			// when every other type has already succeeded.
			if (callback != null && getSucceededTypes().size() + 1 == bizTypes.length) {
				callback.accept(response);
			}
			return super.onAsyncResponse(response);
		}

		@Override
		public void onSuccess(RemoteResponse response) {
			if (callback != null) {
				List<BizType> bizTypes = getSucceededTypes();
				bizTypes.add(bizType);
				// Integer division: with three types, the second success reports 2*100/3 = 66 and
				// the third reports 100.
				callback.onProgress(bizTypes.size() * 100 / BatchRequest.this.bizTypes.length, bizType.name());
				// 不管成功或失败，最后再回调。
				if (bizTypes.size() == BatchRequest.this.bizTypes.length) {
					callback.onSuccess(bizTypes);
				}
			}
		}
	}

	public class SummaryCallback extends AbstractResponseCallback {

		/**
		 * Must be set before a success arrives, because onSuccess reads its name.
		 */
		BizType bizType;

		public void setBizType(BizType bizType) {
			this.bizType = bizType;
		}

		@Override
		public void onFailure(Request request, Exception e) {
			if (callback != null) {
				List<BizType> bizTypes = getFailedTypes();
				bizTypes.add(bizType);
				if (bizTypes.size() > 0) {
					// Unlike ItemCallback, this reports the failed list at once on each failure,
					// without waiting for the rest of the batch.
					callback.onFailure(bizTypes);
				}
			}
		}

		@Override
		public void onSuccess(RemoteResponse response) {
			if (callback != null) {
				List<BizType> bizTypes = getSucceededTypes();
				bizTypes.add(bizType);
				callback.onProgress(bizTypes.size() * 100 / BatchRequest.this.bizTypes.length, bizType.name());
				if (bizTypes.size() == BatchRequest.this.bizTypes.length) {
					callback.onSuccess(bizTypes);
				}
			}
		}

		@Override
		public boolean onAsyncResponse(RemoteResponse response) {
			if (callback != null && getSucceededTypes().size() + 1 == bizTypes.length) {
				callback.accept(response);
			}
			return super.onAsyncResponse(response);
		}

		@Override
		public void onFinish() {
			// Any recorded failure ends the batch for the listener here, even while other types
			// are still pending.
			if (getFailedTypes().size() > 0) {
				// 只要有一个失败就回调结束
				callback.onComplete();
				return;
			}
			if (callback != null) {
				// 最后一个任务完成后再回调
				if (isAllDone() || (getSucceededTypes().size() + getFailedTypes().size()) == 0) {
					callback.onComplete();
				}
			}
		}

	}

	private boolean isAllDone() {
		// A type recorded twice counts twice, so repeated outcomes change when the batch counts as
		// done.
		return getSucceededTypes().size() + getFailedTypes().size() == bizTypes.length;
	}

	public List<BizType> getFailedTypes() {
		if (failed == null) {
			failed = new ArrayList<BizType>();
		}
		return failed;
	}

	public List<BizType> getSucceededTypes() {
		if (succeeded == null) {
			succeeded = new ArrayList<BizType>();
		}
		return succeeded;
	}

	public BizType[] getBizTypes() {
		return bizTypes;
	}

	private void setBizTypes(BizType[] bizTypes) {
		this.bizTypes = bizTypes;
	}

	public void setCallback(BatchListener callback) {
		this.callback = callback;
	}

}
