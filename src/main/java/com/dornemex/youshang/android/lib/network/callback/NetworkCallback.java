package com.dornemex.youshang.android.lib.network.callback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Receives the outcome of an asynchronous request. parseNetworkResponse runs on the network
 * thread and turns a successful response into the result; the other methods run on the main
 * thread: onStart first, then onSuccess or onFailure, then onFinish.
 *
 * @param <T> the parsed result
 */
public abstract class NetworkCallback<T> {

    public void onStart() {
    }

    public abstract T parseNetworkResponse(Response response) throws IOException;

    public void onSuccess(T result) {
    }

    public void onFailure(Request request, Exception e) {
    }

    public void onFinish() {
    }
}
