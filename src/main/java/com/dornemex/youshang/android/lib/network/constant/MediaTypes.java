package com.dornemex.youshang.android.lib.network.constant;

import com.squareup.okhttp.MediaType;

/**
 * Content types of request bodies.
 */
public class MediaTypes {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** Files sent in a multipart form. */
    public static final MediaType STREAM = MediaType.parse("application/octet-stream");
}
