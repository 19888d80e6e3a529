/*
 * Runs business requests through the callback-based execute inherited from RequestExecutor instead
 * of createCall, reusing the last-tag and paging logic of BaseRequestHandler. Each request gets a
 * wrapping callback that processes the response with the BatchTask. When the "length" check asks
 * for another page, the wrapper reissues the request through this class's execute, so the next
 * page reports to the same original callback. execute returns true whatever happens, so a batch
 * never stops early.
 */
package com.dornemex.youshang.android.scm.business.global.request;

import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.ParamBuilderProvider;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.squareup.okhttp.Request;

public class WrappedRequestHandler extends BaseRequestHandler {
    @Override
    public boolean execute(final ParamBuilder paramBuilder, final BatchTask taskHandler) {
        ParamBuilder builder = applyLastTag(paramBuilder, taskHandler);
        // The callback is read from the builder after applyLastTag, so a page started by
        // retryIfLengthMatches wraps the same original callback again.
        execute(builder, createCallback(builder, builder.getCallback(), taskHandler));
        return true;
    }

    @Override
    public void handle(BatchRequest request) {
        BizFactory.BizType[] types = request.getBizTypes();
        if (types != null) {
            for (BizFactory.BizType type : types) {
                ParamBuilderProvider handler = BizFactory.getRemoteHandler(type);
                BatchTask taskHandler = BizFactory.getRequestHandler(type);
                if (handler != null && taskHandler != null) {
                    ParamBuilder builder = handler.getParamBuilder();
                    if (builder != null) {
                        builder.setCallback(request.createItemCallback(type));
                        execute(builder, taskHandler);
                    }
                }
            }
        }
    }

    private AbstractResponseCallback createCallback(final ParamBuilder paramBuilder, final ResultResponseHandler wrapped, final BatchTask taskHandler) {
        // Without a callback the inherited emptyCallback is used, and the task processing in the
        // wrapper below is skipped.
        return wrapped == null ? emptyCallback : new AbstractResponseCallback() {
            // True once this request started the next page, which silences the callbacks forwarded
            // to wrapped for this request.
            boolean should = false;
            @Override
            public void onStart() {
                if (!should)
                    wrapped.onStart();
            }

            @Override
            public void onFinish() {
                if (!should)
                    wrapped.onFinish();
            }

            @Override
            public void onSuccess(RemoteResponse response) {
                if (!should)
                    wrapped.onSuccess(response);
            }

            @Override
            public boolean onAsyncResponse(RemoteResponse response) {
                // As in BaseRequestHandler, DELETE responses are processed even without success.
                if (response != null && (paramBuilder.getData() == BizFactory.BizType.DELETE || response.isSuccess())) {
                    int code = -1;
                    try {
                        code = taskHandler.process(response);
                    } catch (YSException e) {
                        e.printStackTrace();
                        // A processing error is reported to wrapped as a failure and returns false.
                        wrapped.onFailure(null, e);
                        return false;
                    }
                    // retryIfLengthMatches calls the overridden execute, so the next page gets its
                    // own wrapper around wrapped.
                    should = retryIfLengthMatches(code, paramBuilder, taskHandler);
                    if (!should && wrapped instanceof AbstractResponseCallback) {
                        ((AbstractResponseCallback) wrapped).onAsyncResponse(response);
                    }
                    // Returning false on a page that started another keeps the super handling for
                    // the final page only.
                    return should ? false : super.onAsyncResponse(response);
                } else {
                    // A missing or unsuccessful response reaches wrapped as a failure carrying a
                    // YSException.
                    wrapped.onFailure(null, new YSException("AsyncHttpService response error"));
                    return false;
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                wrapped.onFailure(request, e);
            }
        };
    }
}
