/*
 * Syncs sales bills with the server through RemoteRequest helpers and the RequestDispatcher
 * singleton. The default query and fetchSaleBills page through bills. commitSaleBills uploads
 * bills over one of two routes, chosen by build type. commitSaleBill converts one InvSa with its
 * lines before posting. queryRefundBills and syncBasicData hand their work to the dispatcher with
 * a callback or listener. Identifiers come from shared global state: the service id, the login id
 * and, for trial builds, the SaleSession token and db id.
 */
package com.dornemex.youshang.android.scm.business.invsa;

import android.text.TextUtils;

import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.invsa.PosSettleReq;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.common.GsonUtils;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invsa.UploadInvSa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleBillSync extends RemoteRequest {

    @Override
    public ParamBuilder getParamBuilder() {
        // Default first-page query: tag 0, offset 0 and a page length of 200, tagged with the
        // INVSA biz type.
        ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.GET, "all_salebill");
        builder.addBodyParam("lasttag", 0);
        builder.addBodyParam("lastIds", 0);
        builder.addBodyParam("start", 0);
        builder.addBodyParam("length", 200);
        builder.setBizType(BizFactory.BizType.INVSA);
        return builder;
    }

    /**
     * Builds the same query by hand so callers can page on: the common map names the service,
     * action and business type, and the extra map carries the cursor and page. A null lastIds is
     * sent as an empty string.
     */
    public RemoteResponse fetchSaleBills(long lastTag, String lastIds, int start, int length) {
        Map<String, Object> commonParams = new HashMap<String, Object>();
        commonParams.put("siId", YSApplication.getServiceId());
        commonParams.put("action", "queryData");
        commonParams.put("businessType", "all_salebill");

        Map<String, Object> extraParams = new HashMap<String, Object>();
        extraParams.put("lasttag", lastTag);
        extraParams.put("lastIds", StringUtil.nullToEmpty(lastIds));
        extraParams.put("start", start);
        extraParams.put("length", length);
        // Sale-version builds add a billType filter of "LS"; other builds send no billType at all.
        if (YSApplication.isSaleVersion()) {
            extraParams.put("billType", "LS");
        }
        return fetchWithParams("/api/loginApi.do", commonParams, extraParams, null);
    }

    private static final String TAG = SaleBillSync.class.getSimpleName();

    /**
     * Trial builds send the list as a settlement call to the open REST endpoint, with auth values
     * in the header map and JSON in the body. Other builds post the flattened list to the login
     * API, keyed by the login id.
     */
    public RemoteResponse commitSaleBills(List<UploadInvSa> uploadInvSaList) {
        Map<String, Object> headMap;
        String body;
        if (YSApplication.isTrialBuild()) {
            // Settlement goes through the open API; without a session token and db id nothing is sent
            headMap = new HashMap<String, Object>();
            String accessToken = SaleSession.getInstance().getAccessToken();
            String dbid = SaleSession.getInstance().getDbId();
            
            // If either the token or the db id is empty, SERVER_ERROR comes back and nothing is
            // sent.
            if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(dbid)) {
            	return RemoteResponse.SERVER_ERROR;
            }
            
            headMap.put("dbid", dbid);
            headMap.put("method", "jdy.possettle.settle");
            // The timestamp is taken when the headers are built, so every call carries a fresh
            // value.
            headMap.put("ts", System.currentTimeMillis());
            headMap.put("appid", "YOUR_APP_ID");
            headMap.put("access_token", accessToken);

            PosSettleReq posSettleReq = new PosSettleReq();
            PosSettleReq.Paras paras = new PosSettleReq.Paras();
            posSettleReq.setParas(paras);
            // The upload list becomes paras.data inside the request object, and toJson2 serializes
            // that whole wrapper as the body.
            paras.setData(uploadInvSaList);

            body = GsonUtils.toJson2(posSettleReq);
            return fetchPaged(TAG, "https://retail.example/openapi/rest", "", headMap, null, null, body, 1);
        } else {
            headMap = new HashMap<String, Object>();
            // This route is keyed by LoginUtils.getLoginId(), not by the service id that the fetch
            // methods use.
            headMap.put("siId", LoginUtils.getLoginId());
            headMap.put("action", "queryData");
            headMap.put("businessType", "commit_salebill");
            return postWithBody("/api/loginApi.do", headMap, wrapListParamsFlat(uploadInvSaList));
        }
    }

    public void queryRefundBills(String lowerBillId, AbstractResponseCallback responseCallback) {
        long siid = YSApplication.getServiceId();
        // With no service id (0) or an empty bill id, the method returns without dispatching or
        // invoking the callback.
        if (siid == 0 || TextUtils.isEmpty(lowerBillId)) {
            return;
        }

        Map<String, Object> commonParams = new HashMap<String, Object>();
        commonParams.put("siId", siid);
        commonParams.put("action", "queryData");
        commonParams.put("businessType", "srcBillRefunds");

        Map<String, Object> extraParams = new HashMap<String, Object>();
        // Asks for refunds whose source is the sale bill ("SA") with the given id.
        extraParams.put("srcBillType", "SA");
        extraParams.put("srcBillId", lowerBillId);

        RequestDispatcher.getInstance().dispatchUrl("/api/loginApi.do", commonParams, extraParams, responseCallback);
    }

    public void commitSaleBill(InvSa invSaOrder, AbstractResponseCallback responseCallback) {
        // A null order returns without invoking the callback.
        if (null == invSaOrder) {
            return;
        }
        ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.POST, "commit_salebill");

        List<InvSa> invSas = new ArrayList<InvSa>(1);
        invSas.add(invSaOrder);

        Map<String, List<InventrySa>> inventorys = new HashMap<String, List<InventrySa>>();
        Long id = invSaOrder.getId();
        // A missing id is set on the caller's own order to the current time in milliseconds. The
        // line map is keyed by that same id as a string, so an order with id 42 maps key "42" to
        // its lines.
        invSaOrder.setId(null == id ? System.currentTimeMillis() : id);
        inventorys.put(String.valueOf(invSaOrder.getId()), invSaOrder.getInvs());

        List<UploadInvSa> uploadInvSas = null;
        try {
            // If conversion fails, the callback gets onFailure with a null first argument and then
            // onFinish, and no request is sent.
            uploadInvSas = SaleInvSaConverter.toUploadInvSaList(invSas, inventorys);
        } catch (YSException e) {
            e.printStackTrace();
            responseCallback.onFailure(null, e);
            responseCallback.onFinish();
            return;
        }

        builder.setExtraParams(wrapListParamsFlat(uploadInvSas));
        RequestDispatcher.getInstance().execute(builder, responseCallback);
    }

    /**
     * Queues one batch of nine biz types, passed in the listed order and ending with DELETE, and
     * reports through the given listener.
     */
    public void syncBasicData(BatchListener listener) {
        BatchRequest batchRequest = BatchRequest.create(listener,
                BizFactory.BizType.UNIT,
                BizFactory.BizType.LOCATION,
                BizFactory.BizType.ASSIST,
                BizFactory.BizType.INVENTORY,
                BizFactory.BizType.CONTACK,
                BizFactory.BizType.STAFF,
                BizFactory.BizType.SETTACCT,
                BizFactory.BizType.INVSA,
                BizFactory.BizType.DELETE);
        RequestDispatcher.getInstance().handle(batchRequest);
    }
}
