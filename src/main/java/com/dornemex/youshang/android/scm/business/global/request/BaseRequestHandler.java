/*
 * Runs business requests whose response comes back as the return value of createCall. Each
 * response is processed with a BatchTask, and pages keep being fetched while a GET request's
 * "length" body parameter equals the count that process returns. execute applies the last tag,
 * sends, processes, may recurse through retryIfLengthMatches, and only on the page that ends the
 * chain hands the response to the callback. The retryFailed field carries the outcome of that
 * recursive call back to the caller. handle runs each business type of a batch in order with one
 * shared summary callback and stops at the first failure.
 */
package com.dornemex.youshang.android.scm.business.global.request;

import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.ParamBuilderProvider;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.RequestExecutor;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.HttpUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;

import java.io.IOException;
import java.util.Map;

public class BaseRequestHandler extends RequestExecutor implements RequestHandler {

    /**
     * Set by retryIfLengthMatches to the inverse of the follow-up page's result and reset before
     * each check, so the caller reads the outcome of the page it started itself.
     */
    private boolean retryFailed;

    @Override
    public boolean execute(ParamBuilder paramBuilder, BatchTask taskHandler) {
        paramBuilder = applyLastTag(paramBuilder, taskHandler);
        ResultResponseHandler callback = paramBuilder.getCallback();

        RemoteResponse response = createCall(paramBuilder);
        // A DELETE request is processed even when the response does not report success; any other
        // type needs a successful response.
        if (response != null && (paramBuilder.getData() == BizFactory.BizType.DELETE || response.isSuccess())) {
            int code = -1;
            try {
                // code is what the task reports for this response and is compared against the
                // "length" parameter to decide on another page.
                code = taskHandler.process(response);
            } catch (YSException e) {
                // A processing error is reported to the callback as a failure and ends this request.
                e.printStackTrace();
                if (callback != null) {
                    HttpUtils.notifyFailure(null, new RuntimeException(e), callback);
                }
                return false;
            }
            retryFailed = false;
            // should is true when another page was requested: with length 50, a code of 50 issues
            // the next request, and a code of 20 ends the chain here.
            boolean should = retryIfLengthMatches(code, paramBuilder, taskHandler);
            if (should && retryFailed) {
                return false;
            }
            // Only the request that ended the chain binds the callback, so the callback sees the
            // last page rather than every page.
            if (!should && callback != null) {
                // let an AbstractResponseCallback process the response before it is bound
                if (callback instanceof AbstractResponseCallback) {
                    try {
                        // keeps the IOException handler compilable
                        if (false) {
                            throw (IOException) null;
                        }
                        ((AbstractResponseCallback) callback).onAsyncResponse(response);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                HttpUtils.bindCallback(response, callback);
            }
        } else if (callback != null) {
            HttpUtils.notifyFailure(null, new RuntimeException("网络请求失败"), callback);
            return false;
        }
        // Also reached when there is no response and no callback, so true alone does not mean a
        // response arrived.
        return true;
    }

    /**
     * The task's keys replace lasttag and lastIds only when the body already has a "lasttag" key
     * and the task returns exactly two keys with a non-null first one. A null second key becomes
     * an empty string. The same builder is changed and returned.
     */
    protected ParamBuilder applyLastTag(ParamBuilder paramBuilder,
                                           BatchTask taskHandler) {
        Map<String, Object> data = paramBuilder.getBodyParams();
        if (data != null && data.containsKey("lasttag")) {
            String[] keys = taskHandler.getKeys();
            if (keys.length == 2 && keys[0] != null) {
                paramBuilder.addBodyParam("lasttag", keys[0]);
                paramBuilder.addBodyParam("lastIds", StringUtil.nullToEmpty(keys[1]));
            }
        }
        return paramBuilder;
    }

    /**
     * The "length" value must be an Integer for the cast. The recursive execute reuses the same
     * builder, so applyLastTag picks up whatever keys the task holds after processing this page.
     */
    protected boolean retryIfLengthMatches(int code, ParamBuilder paramBuilder, BatchTask taskHandler) {
        Map<String, Object> params = paramBuilder.getBodyParams();
        if (params != null && params.containsKey("length")
                && paramBuilder.getRequestType() == ParamBuilder.RequestType.GET
                && (int) params.get("length") == code) {
            retryFailed = !execute(paramBuilder, taskHandler);
            return true;
        }
        return false;
    }

    @Override
    public void handle(BatchRequest request) {
        BizFactory.BizType[] types = request.getBizTypes();
        if (types != null && types.length > 0) {
            int size = types.length;
            // One summary callback serves every type; setBizType tells it which type the next
            // results belong to.
            BatchRequest.SummaryCallback callback = request.createSummaryCallback();
            for (int i = 0; i < size; i++) {
                BizFactory.BizType type = types[i];
                callback.setBizType(type);
                ParamBuilderProvider handler = BizFactory.getRemoteHandler(type);
                BatchTask taskHandler = BizFactory.getRequestHandler(type);
                // Types without a provider, task or builder are skipped without stopping the
                // batch.
                if (handler != null && taskHandler != null) {
                    ParamBuilder builder = handler.getParamBuilder();
                    if (builder != null) {
                        builder.setCallback(callback);
                        // A false result stops the remaining types of the batch.
                        if (!execute(builder, taskHandler)) break;
                    }
                }
            }
        }
    }
}
