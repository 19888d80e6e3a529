/*
 * Syncs sales orders (the INVSO biz type) with the server, following the same pattern as the
 * sales-bill sync. There is a default paged query, an explicit page fetch, a bulk commit, a
 * single-order commit that converts lines first, an inventory lookup for one order, and a batch
 * sync of basic data. Unlike bills, the fetch adds no bill-type filter and commits always use the
 * login API. Service and login ids come from global application state.
 */
package com.dornemex.youshang.android.scm.business.salesorder;

import android.text.TextUtils;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.model.invso.UploadInvSo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleOrderSync extends RemoteRequest {

    @Override
    public ParamBuilder getParamBuilder() {
        // Default first-page query: tag 0, offset 0 and a page length of 200, tagged with the
        // INVSO biz type.
        ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.GET, "all_saleorder");
        builder.addBodyParam("lasttag", 0);
        builder.addBodyParam("lastIds", 0);
        builder.addBodyParam("start", 0);
        builder.addBodyParam("length", 200);
        builder.setBizType(BizFactory.BizType.INVSO);
        return builder;
    }

    /**
     * The cursor values go in the extra map, with a null lastIds sent as an empty string. The
     * service id, action and business type go in the common map.
     */
    public RemoteResponse fetchSaleOrders(long lastTag, String lastIds, int start, int length) {
        Map<String, Object> commonParams = new HashMap<String, Object>();
        commonParams.put("siId", YSApplication.getServiceId());
        commonParams.put("action", "queryData");
        commonParams.put("businessType", "all_saleorder");

        Map<String, Object> extraParams = new HashMap<String, Object>();
        extraParams.put("lasttag", lastTag);
        extraParams.put("lastIds", StringUtil.nullToEmpty(lastIds));
        extraParams.put("start", start);
        extraParams.put("length", length);

        return fetchWithParams("/api/loginApi.do", commonParams, extraParams, null);
    }

    public RemoteResponse commitSaleOrders(List<UploadInvSo> invSoOrders) {
        Map<String, Object> commonParams = new HashMap<String, Object>();
        // The bulk commit is keyed by the login id and posts the flattened upload list as the
        // body.
        commonParams.put("siId", LoginUtils.getLoginId());
        commonParams.put("action", "queryData");
        commonParams.put("businessType", "commit_saleorder");
        return postWithBody("/api/loginApi.do", commonParams, wrapListParamsFlat(invSoOrders));
    }

    public void queryInventoryInOrders(final String billId, final AbstractResponseCallback responseCallback) {
        long siid = YSApplication.getServiceId();
        // With no service id (0) or an empty bill id, the method returns without a request or any
        // callback invocation.
        if (siid == 0 || TextUtils.isEmpty(billId)) {
            return;
        }

        Map<String, Object> commonParams = new HashMap<String, Object>();
        commonParams.put("siId", siid);
        commonParams.put("action", "queryData");
        commonParams.put("businessType", "inventoryInOrder");

        Map<String, Object> extraParams = new HashMap<String, Object>();
        // Looks up inventory for the sales order ("SO") with the given id, and the result arrives
        // through the callback.
        extraParams.put("orderBillType", "SO");
        extraParams.put("billId", billId);

        getRequestByUrlCallback("/api/loginApi.do", commonParams, extraParams, responseCallback);
    }

    public void commitSaleOrder(InvSo invSo, AbstractResponseCallback responseCallback) {
        // A null order returns without invoking the callback.
        if (null == invSo) {
            return;
        }

        ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.POST, "commit_saleorder");

        List<InvSo> invSos = new ArrayList<InvSo>(1);
        invSos.add(invSo);

        Map<String, List<InvEntrySo>> inventorys = new HashMap<String, List<InvEntrySo>>();
        Long id = invSo.getId();
        // A missing id is set on the caller's order to the current milliseconds. The boxing round
        // trip gives the same value. The line map is keyed by that id as a string, so id 7 maps
        // key "7" to the order's lines.
        invSo.setId(id == null ? Long.valueOf(System.currentTimeMillis()).longValue() : id.longValue());
        inventorys.put(String.valueOf(invSo.getId()), invSo.getInvtryList());

        List<UploadInvSo> uploadInvSos = null;
        try {
            // If the mapper fails, the callback gets onFailure(null, e) and then onFinish, and
            // nothing is dispatched.
            uploadInvSos = SaleOrderMapper.buildUploadSaleOrders(invSos, inventorys);
        } catch (YSException e) {
            e.printStackTrace();
            responseCallback.onFailure(null, e);
            responseCallback.onFinish();
            return;
        }

        builder.setExtraParams(wrapListParamsFlat(uploadInvSos));
        RequestDispatcher.getInstance().execute(builder, responseCallback);
    }

    /**
     * Queues a batch of seven biz types. Compared with the sales-bill batch it has no STAFF or
     * SETTACCT, and INVSO takes the place of INVSA.
     */
    public void syncBasicData(BatchListener listener) {
        BatchRequest batchRequest = BatchRequest.create(listener,
                BizFactory.BizType.UNIT,
                BizFactory.BizType.LOCATION,
                BizFactory.BizType.ASSIST,
                BizFactory.BizType.INVENTORY,
                BizFactory.BizType.CONTACK,
                BizFactory.BizType.INVSO,
                BizFactory.BizType.DELETE);
        RequestDispatcher.getInstance().handle(batchRequest);
    }
}
