/*
 * Network calls for capital transfers. It uploads one local bill, requests a batch of related data
 * types, and starts an asynchronous download of bills. getParamBuilder fixes the endpoint and the
 * paging fields that fetchUpdates uses.
 */
package com.dornemex.youshang.android.scm.business.capitaltransfer;

import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder.RequestType;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.model.capitaltransfer.UploadCapTrans;

import java.util.ArrayList;
import java.util.List;

public class CapTransRemote extends RemoteClient {

    private final static String logTag = CapTransRemote.class.getSimpleName();

    /**
     * 上传本地资金转账单
     */
    public void uploadCapTrans(UploadCapTrans uploadCapTrans,
                               AbstractResponseCallback callback) {
        // A null bill still sends a request, only with an empty list as its data.
        ParamBuilder builder = ParamBuilder.createQuery(RequestType.POST, "commit_fundTf");

        List<Object> list = new ArrayList<Object>();
        if (uploadCapTrans != null) {
            list.add(uploadCapTrans);
        }
        builder.setData(wrapListParamsFlat(list));

        RequestDispatcher.getInstance().execute(builder, callback);
    }

    /**
     * 请求所需的数据
     */
    public void requestBizTypes(BatchListener batchListener) {
        // The batch covers settlement accounts, capital transfers and deletions, listed in that
        // order.
        BatchRequest batchRequest = BatchRequest
                .create(batchListener, new BizType[]{
                        BizType.SETTACCT, BizType.CAPITALTRANSFER,
                        BizType.DELETE});
        RequestDispatcher.getInstance().handle(batchRequest);
    }

    /**
     * 拉取更新的内容
     */
    public void fetchUpdates(CapTransManager bizDao, AbstractResponseCallback callback) {
        ParamBuilder builder = getParamBuilder();
        builder.setCallback(callback);

        // The manager supplies process and getKeys, which parse and store the reply and hold the
        // last download markers.
        RequestDispatcher.getInstance().dispatchRequestAsync(builder, bizDao);
    }

    @Override
    public ParamBuilder getParamBuilder() {
        ParamBuilder builder = ParamBuilder.createQuery(RequestType.GET,
                "all_fundTf");

        // Both markers are fixed at 0 here instead of coming from getKeys, and each request asks
        // for 200 records starting at 0.
        builder.addBodyParam("lasttag", 0);
        builder.addBodyParam("lastIds", 0);
        builder.addBodyParam("start", 0);
        builder.addBodyParam("length", 200);
        builder.setBizType(BizType.CAPITALTRANSFER);

        return builder;
    }
}
