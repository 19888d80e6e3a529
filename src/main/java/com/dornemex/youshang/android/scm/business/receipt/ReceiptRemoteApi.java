/*
 * Builds the server requests for receipts, each aimed at the API path with an action and a
 * businessType naming the operation. queryRemoteData and commitReceipts return the response
 * directly, while uploadReceipt and requestSync hand work to RequestDispatcher. getParamBuilder
 * gives the default download query for the RECEIPT business type.
 */
package com.dornemex.youshang.android.scm.business.receipt;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.util.IdListUtils;
import com.dornemex.youshang.android.scm.model.receipt.UploadReceipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptRemoteApi extends RemoteClient {
	
	private final String tag = ReceiptRemoteApi.class.getSimpleName();

	/**
	 * 查询远程收款单数据
	 */
	public RemoteResponse queryRemoteData(long lastTag, String lastIds,
			int start, int length) {
		// Pages through server receipts: lasttag and lastIds carry the last sync key, and start
		// and length select the page.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("siId", YSApplication.getSiId());
		params.put("action", "queryData");
		params.put("businessType", "all_receipt");

		Map<String, Object> body = new HashMap<String, Object>();
		body.put("lasttag", lastTag);
		body.put("lastIds", IdListUtils.parseIds(lastIds));
		body.put("start", start);
		body.put("length", length);

		return fetchWithParams("/api/loginApi.do", 
				params, body, null);
	}


	/**
	 * Unlike queryRemoteData, siId here comes from LoginUtils, and the list is flattened into the
	 * POST body.
	 */
	public RemoteResponse commitReceipts(List list) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("siId", LoginUtils.getLoginId());
		param.put("action", "queryData");
		param.put("businessType", "commit_receipt");
		return postWithBody("/api/loginApi.do",
				param, wrapListParamsFlat(list));
	}


    /**
     * Sends one receipt as a one-element list; a null receipt sends an empty list. The callback
     * receives the dispatcher's result.
     */
    public void uploadReceipt(UploadReceipt receipt, AbstractResponseCallback callback) {
        ParamBuilder paramWrapper = ParamBuilder.createQuery(ParamBuilder.RequestType.POST, "commit_receipt");
        List<UploadReceipt> list = new ArrayList<UploadReceipt>();
        if (receipt != null) {
            list.add(receipt);
        }
        paramWrapper.setData(wrapListParamsFlat(list));
        RequestDispatcher.getInstance().execute(paramWrapper, callback);
    }

    @Override
    public ParamBuilder getParamBuilder() {
        // The default download starts from a zero tag and zero ids, fetching 200 records per page.
        ParamBuilder pb = ParamBuilder.createQuery(ParamBuilder.RequestType.GET,  "all_receipt");
        pb.addBodyParam("lasttag", 0);
        pb.addBodyParam("lastIds", 0);
        pb.addBodyParam("start", 0);
        pb.addBodyParam("length", 200);
        pb.setBizType(BizFactory.BizType.RECEIPT);
        return pb;
    }

    public void requestSync(BatchListener bl) {
        // Queues one batch of settlement accounts, assist data, receipts and delete records, in
        // that order, reporting to the listener.
        BatchRequest request = BatchRequest.create(bl, BizFactory.BizType.SETTACCT, BizFactory.BizType.ASSIST, BizFactory.BizType.RECEIPT, BizFactory.BizType.DELETE);
        RequestDispatcher.getInstance().handle(request);
    }

}
