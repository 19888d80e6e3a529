package com.dornemex.youshang.android.lib.network.callback;

/**
 * A callback whose result is whatever object its parseNetworkResponse builds.
 */
public abstract class ResponseCallback extends NetworkCallback<Object> {
}
