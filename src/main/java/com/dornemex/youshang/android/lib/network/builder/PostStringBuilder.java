package com.dornemex.youshang.android.lib.network.builder;

import com.dornemex.youshang.android.lib.network.request.RequestCall;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

/**
 * A POST of a text body (JSON by default set by the caller); the parameters go into the query.
 */
public class PostStringBuilder extends RequestBuilder<PostStringBuilder> {

    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body = RequestBody.create(mediaType, content == null ? "" : content);
        return new RequestCall(newRequest(true).post(body).build());
    }
}
