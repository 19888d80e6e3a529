/*
 * Runs a two-stage chain that reports to a RequestCallback. A first request's successful response
 * starts a second request built from lastTagParamBuilder, and that second request then pages while
 * a GET "length" parameter equals the count the BatchTask returns. wrapCallback turns a
 * RequestCallback into an AbstractResponseCallback that processes each response and decides on
 * another page. executeWithLastTag copies the task's keys into the builder before each follow-up.
 * Later pages reach the same RequestCallback through fresh wrappers, and each wrapper stays silent
 * about data and completion once it has started a follow-up.
 */
package com.dornemex.youshang.android.scm.business.global.request;

import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.callback.RequestCallback;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.RequestExecutor;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.squareup.okhttp.Request;

import java.util.Map;

public class CallbackRequestExecutor extends RequestExecutor {

    /**
     * This first callback does not call taskHandler.process; the response only goes to
     * callback.onSuccess and triggers the lasttag request. A null taskHandler makes the call a
     * no-op with no callback event.
     */
    public void executeWithCallback(final ParamBuilder paramBuilder, final ParamBuilder lastTagParamBuilder, final BatchTask taskHandler, final RequestCallback<RemoteResponse> callback) {
        if (taskHandler == null) return;
        executeRequest(paramBuilder, taskHandler, new AbstractResponseCallback() {

            // Set once the follow-up request has been started.
            boolean flag = false;

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(RemoteResponse response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFinish() {
                if (!flag) callback.onComplete(); // if is executing, complete will invoke in the next request
            }

            @Override
            public boolean onAsyncResponse(RemoteResponse response) {
                // Only a successful first response starts the lasttag request; after a failed one,
                // onFinish reports completion.
                if(response.isSuccess()){
                    flag = true;
                    // Passing callback as the RequestCallback makes wrapCallback build the
                    // processing wrapper for the second request.
                    executeWithLastTag(lastTagParamBuilder, taskHandler, null, callback);
                }
                return super.onAsyncResponse(response);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                callback.onRequestError(request, e);
            }
        }, null);
    }

    /**
     * Copies keys the same way as BaseRequestHandler.applyLastTag: only when lasttag is already
     * present and the task has two keys with a non-null first one. A null builder or task sends
     * nothing.
     */
    private void executeWithLastTag(ParamBuilder builder, BatchTask taskHandler, AbstractResponseCallback responseCallback, RequestCallback<RemoteResponse> callback) {
        if (taskHandler == null || builder == null) return;
        Map<String, Object> params = builder.getBodyParams();
        if (params != null && params.containsKey("lasttag")) {
            String[] keys = taskHandler.getKeys();
            if (keys.length == 2 && keys[0] != null) {
                builder.addBodyParam("lasttag", keys[0]);
                builder.addBodyParam("lastIds", StringUtil.nullToEmpty(keys[1]));
            }
        }
        executeRequest(builder, taskHandler, responseCallback, callback);
    }

    private void executeRequest(final ParamBuilder paramBuilder, final BatchTask taskHandler, AbstractResponseCallback responseCallback, RequestCallback callback) {
        // With a null RequestCallback the given AbstractResponseCallback is used unchanged.
        AbstractResponseCallback wrapped = wrapCallback(paramBuilder, taskHandler, responseCallback, callback);
        execute(paramBuilder, wrapped);
    }

    private AbstractResponseCallback wrapCallback(final ParamBuilder paramBuilder, final BatchTask taskHandler,
                                                  final AbstractResponseCallback responseCallback,
                                                  final RequestCallback<RemoteResponse> requestCallback) {
        return requestCallback != null ? new AbstractResponseCallback() {
            // True once this page triggered another one; onData and onComplete are then left to
            // the wrapper of the next page.
            boolean should = false;

            @Override
            public void onSuccess(RemoteResponse response) {
                if (!should)
                    requestCallback.onData(response);
            }

            @Override
            public void onFinish() {
                if (!should)
                    requestCallback.onComplete();
            }

            @Override
            public boolean onAsyncResponse(RemoteResponse response) {
                if (response != null && response.isSuccess()) {
                    int code;
                    try {
                        code = taskHandler.process(response);
                    } catch (YSException e) {
                        // A processing error reports the response through onRemoteFailure and ends
                        // the chain.
                        requestCallback.onRemoteFailure(response);
                        e.printStackTrace();
                        return false;
                    }
                    // A new wrapper is made for the next page instead of reusing this one, whose
                    // should flag is now set.
                    should = retryIfLengthMatches(code, paramBuilder, taskHandler,
                            wrapCallback(paramBuilder, taskHandler, responseCallback, requestCallback));
                    // A code of -1 counts as no result: neither onResponse nor the super call
                    // runs, and false is returned.
                    if (code != -1 && !should) {
                        requestCallback.onResponse(response);
                        return super.onAsyncResponse(response);
                    }
                }
                return false;
            }

            @Override
            public void onFailure(Request request, Exception e) {
                requestCallback.onError(request, e);
            }
        } : responseCallback;
    }

    private boolean retryIfLengthMatches(int code, ParamBuilder paramBuilder,
                                         BatchTask taskHandler, AbstractResponseCallback responseCallback) {

        Map<String, Object> params = paramBuilder.getBodyParams();
        if (params != null && params.containsKey("length")
                && paramBuilder.getRequestType() == ParamBuilder.RequestType.GET
                && (int) params.get("length") == code) {
            // The follow-up carries responseCallback, already wrapped so that requestCallback
            // keeps hearing from this chain.
            executeWithLastTag(paramBuilder, taskHandler, responseCallback, null);
            return true;
        }
        return false;
    }
}
