package com.dornemex.youshang.android.lib.network;

import android.os.Handler;
import android.os.Looper;

import com.dornemex.youshang.android.lib.network.builder.GetBuilder;
import com.dornemex.youshang.android.lib.network.builder.PostFormBuilder;
import com.dornemex.youshang.android.lib.network.builder.PostStringBuilder;
import com.dornemex.youshang.android.lib.network.callback.NetworkCallback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

/**
 * The app's one HTTP client (okhttp) with its cookie store, the request builders, and the
 * delivery of asynchronous results to callbacks on the main thread.
 */
public class HttpManager {

    private static HttpManager instance;

    private final OkHttpClient client;
    private final CookieManager cookieManager;
    private final Handler handler;

    private HttpManager() {
        cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        client = new OkHttpClient();
        client.setCookieHandler(cookieManager);
        client.setConnectTimeout(20, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
        handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder postForm() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public OkHttpClient getClient() {
        return client;
    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }

    /** A handler of the main thread. */
    public Handler getHandler() {
        return handler;
    }

    /** Cancels the requests made with this tag. */
    public void cancel(Object tag) {
        client.cancel(tag);
    }

    /** Hands the result to the callback's onSuccess and then onFinish, on the main thread. */
    @SuppressWarnings("unchecked")
    public void bindCallback(final Object result, final NetworkCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
                callback.onFinish();
            }
        });
    }

    /** Reports the failure to the callback's onFailure and then onFinish, on the main thread. */
    public void notifyFailure(final Request request, final Exception e,
            final NetworkCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, e);
                callback.onFinish();
            }
        });
    }
}
