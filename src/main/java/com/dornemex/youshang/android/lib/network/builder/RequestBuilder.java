package com.dornemex.youshang.android.lib.network.builder;

import com.dornemex.youshang.android.lib.network.check.ArgumentCheck;
import com.dornemex.youshang.android.lib.network.request.RequestCall;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

import java.util.Map;

/**
 * The common part of the request builders: url, tag (for cancelling) and string parameters.
 */
public abstract class RequestBuilder<B extends RequestBuilder<B>> {

    protected String url;
    protected Object tag;
    protected Map<String, String> params;

    @SuppressWarnings("unchecked")
    public B url(String url) {
        this.url = url;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B tag(Object tag) {
        this.tag = tag;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B params(Map<String, String> params) {
        this.params = params;
        return (B) this;
    }

    public abstract RequestCall build();

    /**
     * A request builder on the url, with the parameters (those with a value) added to its query
     * when withParams is set.
     */
    protected Request.Builder newRequest(boolean withParams) {
        if (url == null) {
            ArgumentCheck.throwIllegalArgument("url can not be null.");
        }
        Request.Builder builder = new Request.Builder().tag(tag);
        HttpUrl parsed = HttpUrl.parse(url);
        if (withParams && params != null && !params.isEmpty() && parsed != null) {
            HttpUrl.Builder urlBuilder = parsed.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            builder.url(urlBuilder.build());
        } else {
            builder.url(url);
        }
        return builder;
    }
}
