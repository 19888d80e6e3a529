/*
 * Builds the remote requests for payment bills: fetching a page, committing local bills, uploading
 * one receipt and starting a batch sync. fetchPage and commit call RemoteClient helpers directly
 * on "/api/loginApi.do" with header and parameter maps, while uploadReceipt, sendRequest and
 * getParamBuilder hand ParamBuilder or BatchRequest objects to RequestDispatcher.
 */
package com.dornemex.youshang.android.scm.business.payment;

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
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.receipt.UploadReceipt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PaymentRemoteService：付款单远程业务类
 *
 */
public class PaymentRemoteService extends RemoteClient {

    private final String logTag = PaymentRemoteService.class.getSimpleName();

    /**
     * 获取一页数据
     */
    public RemoteResponse fetchPage(long lasttag, String lastIds, int page, int recordNum) {
        // start is sent as the page number itself, not multiplied by recordNum; the site id comes
        // from YSApplication.getServiceId.
        Map<String, Object> headers = new HashMap<String, Object>();
        headers.put("siId", YSApplication.getServiceId());
        headers.put("action", "queryData");
        headers.put("businessType", "all_payment");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("lasttag", lasttag);
        params.put("lastIds", StringUtil.nullToEmpty(lastIds));
        params.put("start", page);
        params.put("length", recordNum);

        return fetchWithParams("/api/loginApi.do", headers, params, null);
    }

    @SuppressWarnings("unchecked")
    public RemoteResponse commit(List payments) {
        // Here siId comes from the login id rather than the service id; action stays "queryData",
        // the businessType names the commit, and the raw list is flattened by wrapListParamsFlat.
        Map<String, Object> headers = new HashMap<String, Object>();
        headers.put("siId", LoginUtils.getLoginId());
        headers.put("action", "queryData");
        headers.put("businessType", "commit_payment");
        
        return postWithBody("/api/loginApi.do", headers,
                wrapListParamsFlat(payments));
    }

    @SuppressWarnings("unchecked")
    public void uploadReceipt(UploadReceipt uploadReceipt, AbstractResponseCallback callback) {
        ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.POST, "commit_payment");
        // A null receipt leaves the list empty, and the empty list is still sent.
        List list = new ArrayList();
        if (uploadReceipt != null) {
            list.add(uploadReceipt);
        }
        builder.setData(wrapListParamsFlat(list));
        
        RequestDispatcher.getInstance().execute(builder, callback);
    }

    public void sendRequest(BatchListener callback) {
        // Four types are listed in this order, settle accounts, assist, payments and delete, and
        // the dispatcher reports to the callback.
        BatchRequest req = BatchRequest.create(callback, BizFactory.BizType.SETTACCT, BizFactory.BizType.ASSIST,
                BizFactory.BizType.PAYMENT, BizFactory.BizType.DELETE);
        RequestDispatcher.getInstance().handle(req);
    }

    @Override
    public ParamBuilder getParamBuilder() {
        // Default query: markers at 0, start 0, 200 rows, tagged with the PAYMENT type.
        ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.GET, "all_payment");
        
        builder.addBodyParam("lasttag", 0);
        builder.addBodyParam("lastIds", 0);
        builder.addBodyParam("start", 0);
        builder.addBodyParam("length", 200);
        
        builder.setBizType(BizFactory.BizType.PAYMENT);
        
        return builder;
    }
}
