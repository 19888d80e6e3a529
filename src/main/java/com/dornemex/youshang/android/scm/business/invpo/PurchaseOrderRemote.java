/*
 * Builds the purchase-order requests sent to the server's /api/loginApi.do endpoint. Direct calls
 * carry siId, an action and a businessType query parameter: paging uses all_purorder, list upload
 * uses commit_purorder and the bill-number lookup uses inventoryInOrder. Uploads pass local orders
 * through PurchaseOrderConverter.toTempUploadInvPos before the list is flattened, and syncData
 * queues one batch of business types through RequestDispatcher.
 */
package com.dornemex.youshang.android.scm.business.invpo;

import android.text.TextUtils;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.ParamBuilderProvider;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpo.TempUploadInvPo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 采购订单-远程网络请求
 */
public class PurchaseOrderRemote extends RemoteClient implements ParamBuilderProvider {


    @Override
    public ParamBuilder getParamBuilder() {
        // Default request for the dispatcher: offset 0 and up to 200 orders, tagged INVPO2 so the
        // reply is handled under that business type.
        ParamBuilder paramBuilder = ParamBuilder.createQuery(ParamBuilder.RequestType.GET, "all_purorder");
        paramBuilder.addBodyParam("lasttag", 0);
        paramBuilder.addBodyParam("lastIds", 0);
        paramBuilder.addBodyParam("start", 0);
        paramBuilder.addBodyParam("length", 200);
        paramBuilder.setBizType(BizFactory.BizType.INVPO2);
        return paramBuilder;
    }

    public void clearOrders() {
        // Drops whatever the dispatcher holds for INVPO2.
        RequestDispatcher.getInstance().clear(BizFactory.BizType.INVPO2);
    }

    /**
     * 获取采购订单-分页
     */
    public RemoteResponse queryOrderPage(long siId, long lasttag, String lastIds, int start, int length) {
        // Unlike getParamBuilder, the paging values come from the caller and the response is
        // returned directly instead of going through the dispatcher.
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("siId", siId);
        queryParams.put("action", "queryData");
        queryParams.put("businessType", "all_purorder");

        Map<String, Object> body = new HashMap<>();
        body.put("lasttag", lasttag);
        body.put("lastIds", lastIds);
        body.put("start", start);
        body.put("length", length);
        return fetchWithBody("/api/loginApi.do", queryParams, body);
    }

    /**
     * 上传采购订单
     */
    public RemoteResponse commitOrders(long siId, List<TempUploadInvPo> orders) {
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("siId", siId);
        queryParams.put("action", "queryData");
        queryParams.put("businessType", "commit_purorder");
        return postWithBody("/api/loginApi.do", queryParams, wrapListParamsFlat(orders));
    }

    /**
     * 根据单据号查找采购订单
     *
     * @param billNo   单据号
     * @param callback 回调
     */
    public void fetchOrderByBillId(String billNo, AbstractResponseCallback callback) {
        long siId = YSApplication.getServiceId();
        // With no service id or an empty bill number it returns without calling the callback, so a
        // caller waiting on it gets nothing.
        if (siId == 0 || TextUtils.isEmpty(billNo)) return;
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("siId", siId);
        queryParams.put("action", "queryData");
        queryParams.put("businessType", "inventoryInOrder");
        Map<String, Object> body = new HashMap<>();
        body.put("orderBillType", "PO");
        // The bill number is sent under the key "billId", together with orderBillType PO.
        body.put("billId", billNo);
        RequestDispatcher.getInstance().getRequestByUrlCallback("/api/loginApi.do", queryParams, body, callback);
    }

    /**
     * 上传单个采购订单
     *
     * @param order    采购订单
     * @param callback 回调
     */
    public void commitOrder(InvPo2 order, AbstractResponseCallback callback) {
        if (order == null) return;
        ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.POST, "commit_purorder");
        // The single order goes through the list converter, which for a one-element list returns a
        // one-element list.
        List<InvPo2> orders = new ArrayList<>(1);
        orders.add(order);
        List<TempUploadInvPo> tempUploadInvPos = null;
        try {
            // the conversion declares no checked exception; this keeps the catch below legal
            if (false) {
                throw (YSException) null;
            }
            tempUploadInvPos = PurchaseOrderConverter.toTempUploadInvPos(orders);
        } catch (YSException e) {
            e.printStackTrace();
        }
        builder.setData(wrapListParamsFlat(tempUploadInvPos));
        RequestDispatcher.getInstance().execute(builder, callback);
    }

    public void syncData(BatchListener batchListener) {
        // Units, warehouses, goods and contacts are listed before INVPO2; parseInvPos resolves
        // each order's references against those local records, so they need to be stored before
        // orders are parsed.
        BatchRequest batchRequest = BatchRequest.create(batchListener,
                BizFactory.BizType.UNIT,//单位
                BizFactory.BizType.LOCATION,// 仓库
                BizFactory.BizType.ASSIST,//辅助资料
                BizFactory.BizType.INVENTORY,// 商品
                BizFactory.BizType.CONTACK,//往来单位
                BizFactory.BizType.INVPO2,//采购订单
                BizFactory.BizType.DELETE);
        RequestDispatcher.getInstance().handle(batchRequest);
    }


}
