/*
 * Sends a request described by a ParamBuilder, either asynchronously through a response callback
 * (execute) or as a ResponseResult the caller runs itself (createCall). Both paths validate the
 * builder, switch on its GET or POST type, and pick one of the inherited RemoteRequest calls
 * depending on whether body params are present. For POST, the form body comes from postBody, which
 * falls back to the builder's data when no extra params are set.
 */
package com.dornemex.youshang.android.scm.business.global.request.dispatch;

import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.business.global.remote.ResponseResult;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * 根据参数建造类,发送请求
 */
public class RequestExecutor extends RemoteRequest {

    /** 空的callback */
    protected AbstractResponseCallback emptyCallback = new AbstractResponseCallback() {

        // The failure hook does nothing, so any request sent with this callback drops its errors
        // without notice.
        @Override
        public void onFailure(Request request, Exception exception) {
        }

    };


    /** 发送请求 */
    public void execute(ParamBuilder paramBuilder, AbstractResponseCallback responseCallback) {
        // Both checks throw before any network work starts; the request type must be set because
        // the switch below dispatches on it.
        if (paramBuilder == null || paramBuilder.getRequestType() == null) {
            throw new IllegalArgumentException("paramBuilder is null or paramBuilder RequestType is null");
        }
        // The callback is required only on this asynchronous path; createCall takes no callback.
        if (responseCallback == null) {
            throw new IllegalArgumentException("paramBuilder's callBack is null");
        }
        // Only GET and POST have cases; any other request type falls through, so nothing is sent
        // and no error is raised.
        switch (paramBuilder.getRequestType()) {
        case GET:
            // GET without body params uses the plain call; with body params the alternate call
            // carries them alongside the query params.
            if (paramBuilder.getBodyParams() == null) {
                getRequest(paramBuilder.getData(), paramBuilder.getUrl(), paramBuilder.getQueryParams(), responseCallback);
            } else {
                getRequestWithParamsCallback(paramBuilder.getData(), paramBuilder.getUrl(), paramBuilder.getQueryParams(), paramBuilder.getBodyParams(), responseCallback);
            }

            break;
        // POST here always uses the map-based call, passing the body params even when they are
        // null, together with the form body chosen by postBody.
        case POST:
            postRequestWithMaps(paramBuilder.getData(), paramBuilder.getUrl(), paramBuilder.getQueryParams(), paramBuilder.getBodyParams(),
                    postBody(paramBuilder), responseCallback);
            break;
        }
    }

    /** 创建一个call. 需要自己发送请求 */
    public ResponseResult createCall(ParamBuilder paramBuilder) {
        if (paramBuilder == null || paramBuilder.getRequestType() == null) {
            throw new IllegalArgumentException("paramBuilder is null or paramBuilder RequestType is null");
        }

        // Stays null when the request type is neither GET nor POST, so callers of createCall must
        // handle a null result.
        ResponseResult responseResult = null;
        switch (paramBuilder.getRequestType()) {
        case GET:
            if (paramBuilder.getBodyParams() == null) {
                responseResult = fetch(paramBuilder.getData(), paramBuilder.getUrl(), paramBuilder.getQueryParams());
            } else {
                responseResult = fetchWithBody(paramBuilder.getData(), paramBuilder.getUrl(), paramBuilder.getQueryParams(), paramBuilder
                        .getBodyParams());
            }
            break;
        case POST:
            // Unlike execute, POST here splits on body params: without them only the postBody map
            // is sent; with them both maps go to fetchWithParams.
            if (paramBuilder.getBodyParams() == null) {
                responseResult = postWithBody(paramBuilder.getData(), paramBuilder.getUrl(), paramBuilder.getQueryParams(), postBody(paramBuilder));
            } else {
                responseResult = fetchWithParams(paramBuilder.getData(), paramBuilder.getUrl(), paramBuilder.getQueryParams(), paramBuilder.getBodyParams(),
                        postBody(paramBuilder));
            }
            break;
        }
        return responseResult;
    }

    /**
     * The form body of a POST: the extra params, or else the builder's data when that is the
     * wrapped upload map (commit calls put it there with setData).
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> postBody(ParamBuilder paramBuilder) {
        // Example: extra params null and data a Map holding an upload entry, so the data map
        // itself becomes the form body; a non-null extra params map wins even when data is also a
        // map.
        if (paramBuilder.getExtraParams() == null && paramBuilder.getData() instanceof Map) {
            return (Map<String, Object>) paramBuilder.getData();
        }
        // Also reached when extra params are null and data is not a Map, in which case the form
        // body is null.
        return paramBuilder.getExtraParams();
    }


}
