/*
 * Builds purchase bill requests against the single /api/loginApi.do endpoint, where each call is
 * told apart by action queryData, a businessType such as all_purchasebill, commit_purchasebill or
 * srcBillRefunds, and the service id siId. fetchPurchaseList and buildCommitRequest return a
 * RemoteResponse through the inherited fetch and post helpers; the others hand work to the shared
 * RequestDispatcher and report through a callback. Lists of upload bills are flattened into the
 * body by wrapListParamsFlat. The class also starts a batch sync of base data and supplies the
 * default paged query for purchase bills.
 */
package com.dornemex.youshang.android.scm.business.invpu;

import android.text.TextUtils;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invpu.TempUploadInvPu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvPuRemoteApi extends RemoteClient {

	private static final String TAG = InvPuRemoteApi.class.getSimpleName();

	/**
	 * Paging is driven by lasttag and lastIds plus start and length, which go in the body, while
	 * siId, action and businessType go in the request parameters.
	 */
	public RemoteResponse fetchPurchaseList(long siId, long lastTag, String lastIds, int start, int length) {
		Map<String, Object> params = new HashMap<>();
		params.put("siId", siId);
		params.put("action", "queryData");
		params.put("businessType", "all_purchasebill");

		Map<String, Object> body = new HashMap<>();
		body.put("lasttag", lastTag);
		body.put("lastIds", lastIds);
		body.put("start", start);
		body.put("length", length);

		return fetchWithParams("/api/loginApi.do", params, body, null) ;
	}

	/**
	 * Same businessType as commitPurchaseList, but the response comes back from postWithBody
	 * instead of going through the dispatcher.
	 */
	public RemoteResponse buildCommitRequest(long siId, List<TempUploadInvPu> list) {
		Map<String, Object> params = new HashMap<>();
		params.put("siId", siId);
		params.put("action", "queryData");
		params.put("businessType", "commit_purchasebill");

		Map<String, Object> body = wrapListParamsFlat(list);

		return postWithBody("/api/loginApi.do", params, body);
	}

	/**
	 * 获取进货关联的退货单信息
	 *
	 * @param purchaseBillId
	 *            进货单id
	 * @param callback
	 *            回调
	 */
	public void queryRefundsBySource(String purchaseBillId, AbstractResponseCallback callback) {
		long serviceId = YSApplication.getServiceId();
		// With no service id or no bill id the request is skipped and the callback is never
		// invoked, so callers must not wait on it.
		if (serviceId == 0L || TextUtils.isEmpty(purchaseBillId)) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("siId", serviceId);
		params.put("action", "queryData");
		params.put("businessType", "srcBillRefunds");

		Map<String, Object> jsonObj = new HashMap<>();
		jsonObj.put("srcBillType", "PU");
		jsonObj.put("srcBillId", purchaseBillId);
		// Uses the dispatcher's by-URL request path, with params and body passed as separate maps.
		RequestDispatcher.getInstance().getRequestByUrlCallback("/api/loginApi.do", params, jsonObj, callback);
	}

	/**
	 * 批量上传进货单列表
	 */
	public void commitPurchaseList(long serviceId, List<TempUploadInvPu> list, AbstractResponseCallback callback) {
		Map<String, Object> params = new HashMap<>();
		params.put("siId", serviceId);
		params.put("action", "queryData");
		params.put("businessType", "commit_purchasebill");

		final Map<String, Object> body = wrapListParamsFlat(list);
		RequestDispatcher.getInstance().postRequestWithMaps(TAG, "/api/loginApi.do", params, null, body, callback);
	}

	/**
	 * 上传进货单
	 * 
	 * @param pu2
	 *            进货单
	 * @param callback
	 *            回调
	 */
	public void commitPurchase(InvPu2 pu2, AbstractResponseCallback callback) {
		if (null != pu2) {
			// Builds the commit through ParamBuilder with the commit_purchasebill type; nothing is
			// sent when pu2 is null.
			ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.POST, "commit_purchasebill");

			List<InvPu2> list = new ArrayList<InvPu2>(1);
			list.add(pu2);
			List<TempUploadInvPu> uploadInvPus = null;
			try {
				// Conversion to upload form can fail with YSException; the callback then gets
				// onFailure with a null first argument followed by onFinish, and no request is
				// sent.
				uploadInvPus = InvPu2Util.toUploadList(list);
			} catch (YSException e) {
				e.printStackTrace();
				callback.onFailure(null, e);
				callback.onFinish();
				return;
			}
			Map<String, Object> body = wrapListParamsFlat(uploadInvPus);
			builder.setExtraParams(body);

			RequestDispatcher.getInstance().execute(builder, callback);
		}
	}

	/**
	 * 同步基础数据
	 * 
	 * @param batchListener
	 *            批量回调
	 */
	public void syncBizData(BatchListener batchListener) {
		// Names the types UNIT, LOCATION, ASSIST, INVENTORY, CONTACK, INVPU2 and DELETE in one
		// batch; batchListener receives the batch's callbacks.
		BatchRequest batchRequest = BatchRequest.create(batchListener, BizFactory.BizType.UNIT,
				BizFactory.BizType.LOCATION, BizFactory.BizType.ASSIST, BizFactory.BizType.INVENTORY,
				BizFactory.BizType.CONTACK, BizFactory.BizType.INVPU2, BizFactory.BizType.DELETE);
		RequestDispatcher.getInstance().handle(batchRequest);
	}

	@Override
	public ParamBuilder getParamBuilder() {
		// Default query for the INVPU2 data type: lasttag and lastIds of 0, starting at offset 0
		// and asking for 200 rows.
		ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.GET, "all_purchasebill");

		builder.addBodyParam("lasttag", 0);
		builder.addBodyParam("lastIds", 0);
		builder.addBodyParam("start", 0);
		builder.addBodyParam("length", 200);
		builder.setData(BizFactory.BizType.INVPU2);

		return builder;
	}
}
