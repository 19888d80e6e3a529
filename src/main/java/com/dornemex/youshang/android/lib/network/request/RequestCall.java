package com.dornemex.youshang.android.lib.network.request;

import com.dornemex.youshang.android.lib.network.HttpManager;
import com.dornemex.youshang.android.lib.network.callback.NetworkCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * A built request, run once on {@link HttpManager}'s client.
 */
public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** Runs the request on the calling thread. */
    public Response execute() throws IOException {
        return HttpManager.getInstance().getClient().newCall(request).execute();
    }

    /** Runs the request on the client's threads; the callback is called there. */
    public void enqueue(Callback callback) {
        HttpManager.getInstance().getClient().newCall(request).enqueue(callback);
    }

    /**
     * Runs the request on the client's threads and reports to the callback on the main thread:
     * onStart, then onSuccess with the parsed result of a 2xx response or onFailure, then
     * onFinish.
     */
    public void executeAsync(final NetworkCallback callback) {
        final HttpManager manager = HttpManager.getInstance();
        if (callback != null) {
            manager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                manager.notifyFailure(failed, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                if (!response.isSuccessful()) {
                    closeBody(response);
                    manager.notifyFailure(response.request(),
                            new IOException("HTTP " + response.code()), callback);
                    return;
                }
                try {
                    Object result = callback == null ? null : callback.parseNetworkResponse(response);
                    if (callback == null) {
                        closeBody(response);
                    }
                    manager.bindCallback(result, callback);
                } catch (Exception e) {
                    manager.notifyFailure(response.request(), e, callback);
                }
            }
        });
    }

    private static void closeBody(Response response) {
        try {
            response.body().close();
        } catch (IOException ignored) {
        }
    }
}
