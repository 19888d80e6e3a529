/*
 * Single shared entry point for network requests, choosing among three runners. These are the
 * callback chain of CallbackRequestExecutor, the callback-driven WrappedRequestHandler, and
 * BaseRequestHandler, which works on the response returned by createCall. The remaining methods
 * pass their arguments straight to helpers inherited from RequestExecutor. Since getInstance hands
 * out one instance, each runner object is created once and shared by every caller, including the
 * retryFailed state held in BaseRequestHandler.
 */
package com.dornemex.youshang.android.scm.business.global.request;

import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseParser;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.business.global.request.callback.RequestCallback;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.RequestExecutor;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;

import java.util.Map;

public class RequestDispatcher extends RequestExecutor {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile RequestDispatcher instance;

    private CallbackRequestExecutor callbackExecutor = new CallbackRequestExecutor();

    private RequestHandler wrappedHandler = new WrappedRequestHandler();

    private RequestHandler baseHandler = new BaseRequestHandler();

    public static RequestDispatcher getInstance() {
        // The first check skips locking once the instance exists; the second, under the lock,
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (RequestDispatcher.class) {
                if (instance == null) {
                    instance = new RequestDispatcher();
                }
            }
        }
        return instance;
    }

    public void dispatchWithCallback(ParamBuilder paramBuilder, ParamBuilder lastTagParamBuilder,
                                     BatchTask taskHandler, RequestCallback<RemoteResponse> callback) {
        callbackExecutor.executeWithCallback(paramBuilder, lastTagParamBuilder, taskHandler, callback);
    }

    /**
     * The handler's boolean result is dropped; WrappedRequestHandler returns true in any case.
     */
    public void execute(ParamBuilder paramBuilder, BatchTask taskHandler) {
        wrappedHandler.execute(paramBuilder, taskHandler);
    }

    /**
     * Goes through BaseRequestHandler, whose result is false when a request or its processing
     * fails; that result is also dropped here.
     */
    public void dispatchRequestAsync(ParamBuilder paramBuilder, BatchTask taskHandler) {
        baseHandler.execute(paramBuilder, taskHandler);
    }

    /**
     * POST to another host (the retail open API): the answer is a plain JSON object for handler.
     */
    public void dispatch(Object tag, String host, String path, Map<String, Object> baseParams, Map<String, Object> paraData,
                         Map<String, Object> bodyParams, String jsonBody, int dataFormat, JsonResponseParser handler) {
        postRequestWithRetry(tag, host, path, baseParams, paraData, bodyParams, jsonBody, dataFormat, handler);
    }

    /**
     * POST to the cloud with paraData in the URL; the answer goes through callback.
     */
    public void dispatchRequest(Object tag, String path, Map<String, Object> baseParams, Map<String, Object> paraData,
                                Map<String, Object> bodyParams, AbstractResponseCallback callback) {
        postRequestWithMaps(tag, path, baseParams, paraData, bodyParams, callback);
    }

    /**
     * GET with paraData in the URL.
     */
    public void dispatchUrl(String path, Map<String, Object> baseParams, Map<String, Object> paraData, ResultResponseHandler handler) {
        getRequestByUrl(path, baseParams, paraData, handler);
    }

    public void dispatchUrl(String path, Map<String, Object> baseParams, Map<String, Object> paraData, AbstractResponseCallback callback) {
        getRequestByUrlCallback(path, baseParams, paraData, callback);
    }

    /**
     * Cancels the requests of one business type (their tag).
     */
    public void clear(BizFactory.BizType bizType) {
        cancelRequest(bizType);
    }

    /**
     * Each business type of the batch gets its own item callback, and every type is sent.
     */
    public void handle(BatchRequest request) {
        wrappedHandler.handle(request);
    }

    /**
     * All types share one summary callback, and the batch stops at the first type whose request
     * fails.
     */
    public void handleAsync(BatchRequest request) {
        baseHandler.handle(request);
    }
}
