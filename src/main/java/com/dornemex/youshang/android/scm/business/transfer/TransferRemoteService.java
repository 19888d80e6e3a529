/*
 * Builds the network requests for transfer bills on top of RemoteClient. Downloads query the
 * all_transfer business type with incremental and paging values, either directly through
 * fetchTransfers or as a ParamBuilder for the shared dispatcher. Uploads post bills to
 * commit_transfer, one bill through uploadTransfer or a list through buildListResult. requestSync
 * batches the transfer download together with the unit, location, assist, inventory and delete
 * syncs.
 */
package com.dornemex.youshang.android.scm.business.transfer;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.transfer.Transfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TransferRemoteService
 */
public class TransferRemoteService extends RemoteClient {

    /**
     * access is sent as lasttag and pageNo goes into start unchanged. A null exceptionIds is sent
     * as an empty string. The request is made through fetchWithParams and its response is
     * returned.
     */
    public RemoteResponse fetchTransfers(long access, String exceptionIds, int pageNo, int
            pageSize) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("siId", YSApplication.getSiId());
        params.put("action", "queryData");
        params.put("businessType", "all_transfer");
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("lasttag", access);
        extra.put("lastIds", StringUtil.nullToEmpty(exceptionIds));
        extra.put("start", pageNo);
        extra.put("length", pageSize);
        return fetchWithParams("/api/loginApi.do", params, extra, null);
    }

    @Override
    public RemoteResponse buildListResult(List data) {
        Map<String, Object> quires = new HashMap<String, Object>();
        // siId here comes from LoginUtils, whereas fetchTransfers reads it from YSApplication.
        quires.put("siId", LoginUtils.getSiId());
        quires.put("action", "queryData");
        quires.put("businessType", "commit_transfer");
        return postWithBody("/api/loginApi.do", quires, wrapListParamsFlat(data));
    }

    /**
     * 调拨单上传
     *
     * @param transfer 调拨单
     * @param callback 回调
     */
    public void uploadTransfer(Transfer transfer, AbstractResponseCallback callback) {
        //service请求
        if (transfer != null) {
            ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.POST,
                    "commit_transfer");

            // A null transfer sends nothing and the callback is never invoked. The bill is wrapped
            // in a one-item list because toUploadTransfers and the commit_transfer body both take
            // lists.
            List<Transfer> transfers = new ArrayList<Transfer>(1);
            transfers.add(transfer);

            builder.setData(wrapListParamsFlat(TransferMapper.toUploadTransfers(transfers)));
            RequestDispatcher.getInstance().execute(builder, callback);
        }
    }

    public void requestSync(final BatchListener listener) {
        // The six business types are passed to one batch in this order, and the batch reports its
        // progress to the listener.
        BatchRequest batchRequest = BatchRequest.create(listener,
                BizFactory.BizType.UNIT, BizFactory.BizType.LOCATION, BizFactory.BizType.ASSIST,
                BizFactory.BizType.INVENTORY, BizFactory.BizType.TRANSFER, BizFactory.BizType.DELETE);
        RequestDispatcher.getInstance().handle(batchRequest);
    }

    @Override
    public ParamBuilder getParamBuilder() {
        ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.GET,
                "all_transfer");
        // These defaults ask for the first 200 bills from the start, with zero for lasttag and
        // lastIds. The data slot carries the TRANSFER type rather than a body.
        builder.addBodyParam("lasttag", 0);
        builder.addBodyParam("lastIds", 0);
        builder.addBodyParam("start", 0);
        builder.addBodyParam("length", 200);
        builder.setData(BizFactory.BizType.TRANSFER);
        return builder;
    }
}
