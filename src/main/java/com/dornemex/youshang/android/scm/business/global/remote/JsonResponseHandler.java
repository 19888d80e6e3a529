package com.dornemex.youshang.android.scm.business.global.remote;

/**
 * Callback of a call whose answer is a plain JSON object (the retail open API, payment gateways):
 * onSuccess receives the parsed JSONObject.
 */
public abstract class JsonResponseHandler extends JsonResponseParser {
}
