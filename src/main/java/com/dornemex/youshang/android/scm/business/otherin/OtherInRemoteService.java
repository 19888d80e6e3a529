/*
 * Builds server requests for other-in bills: paged queries, commits of pending bills and a batched
 * refresh of related business types. queryPage and buildCommitRequest assemble head and body maps
 * by hand for the same endpoint. commitOri and getParamBuilder describe their requests through
 * ParamBuilder instead, and commitOri and requestAllTypes leave sending to RequestDispatcher. In
 * the hand-built heads, businessType all_ori selects the query and commit_ori the upload, while
 * action is queryData in both.
 */
package com.dornemex.youshang.android.scm.business.otherin;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.ParamBuilderProvider;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.oris.UploadOri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherInRemoteService extends RemoteRequest implements ParamBuilderProvider {

    private static final String tag = OtherInRemoteService.class.getSimpleName();

    /**
     * 同步数据
     */
    public RemoteResponse queryPage(long lasttag, String lastIds, int start, int length) {
        // SI
        Map<String, Object> headMap = new HashMap<String, Object>();
        // siId comes from the application's service id here but from the login id in
        // buildCommitRequest.
        headMap.put("siId", YSApplication.getServiceId());
        headMap.put("action", "queryData");
        headMap.put("businessType", "all_ori");
        // 业务数据
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("lasttag", lasttag);
        // nullToEmpty keeps a null lastIds out of the body; start and length select the page, and
        // type is fixed at 1.
        bodyMap.put("lastIds", StringUtil.nullToEmpty(lastIds));
        bodyMap.put("start", start);
        bodyMap.put("length", length);
        bodyMap.put("type", 1);

        String url = "/api/loginApi.do";
        return fetchWithParams(url, headMap, bodyMap, null);
    }

    /**
     * 上传待提交的数据
     */
    public RemoteResponse buildCommitRequest(List billList) {
        // SI
        Map<String, Object> headMap = new HashMap<String, Object>();
        headMap.put("siId", LoginUtils.getLoginId());
        headMap.put("action", "queryData");
        headMap.put("businessType", "commit_ori");

        // post提交
        String url = "/api/loginApi.do";
        // 业务数据
        Map<String, Object> bodyMap = wrapListParamsFlat(billList);
        // wrapListParamsFlat turns the bill list into the body map, and the response from
        // postWithBody is returned to the caller.
        return postWithBody(url, headMap, bodyMap);
    }

    /**
     * 上传待提交的数据
     */
    public void commitOri(UploadOri upload, AbstractResponseCallback callback) {
        // SI
        ParamBuilder paramBuilder = ParamBuilder.createQuery(ParamBuilder.RequestType.POST,
                "commit_ori");
        // 业务数据
        List<UploadOri> uploadList = new ArrayList<UploadOri>();
        // A null upload still sends a commit, with an empty list as its data.
        if (null != upload) {
            uploadList.add(upload);
        }
        paramBuilder.setData(wrapListParamsFlat(uploadList));
        // post提交
        RequestDispatcher.getInstance().execute(paramBuilder, callback);
    }

    public void requestAllTypes(BatchListener listener) {
        // One batch covers five business types, OTHERIN among them, and progress is reported to
        // the given listener.
        BatchRequest request = BatchRequest.create(listener, BizFactory.BizType.ASSIST,
                BizFactory.BizType.SETTACCT,
                BizFactory.BizType.CONTACK,
                BizFactory.BizType.OTHERIN,
                BizFactory.BizType.DELETE);
        RequestDispatcher.getInstance().handle(request);
    }

    @Override
    public ParamBuilder getParamBuilder() {
        // Default first-page query: lasttag, lastIds and start are 0 and length is 200; lastIds is
        // the number 0 here rather than a string as in queryPage.
        ParamBuilder paramBuilder = ParamBuilder.createQuery(ParamBuilder.RequestType.GET, "all_ori");
        paramBuilder.addBodyParam("lasttag", 0);
        paramBuilder.addBodyParam("lastIds", 0);
        paramBuilder.addBodyParam("start", 0);
        paramBuilder.addBodyParam("length", 200);
        paramBuilder.addBodyParam("type", 1);
        // Tags the builder with OTHERIN, the same type that requestAllTypes includes in its batch.
        paramBuilder.setBizType(BizFactory.BizType.OTHERIN);
        return paramBuilder;
    }
}
