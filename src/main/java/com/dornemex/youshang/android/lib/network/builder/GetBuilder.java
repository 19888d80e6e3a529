package com.dornemex.youshang.android.lib.network.builder;

import com.dornemex.youshang.android.lib.network.request.RequestCall;

/**
 * A GET request; the parameters go into the query.
 */
public class GetBuilder extends RequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall(newRequest(true).get().build());
    }
}
