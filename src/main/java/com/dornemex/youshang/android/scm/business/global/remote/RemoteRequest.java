/*
 * Sends GET and POST requests through HttpUtils and turns each JSON reply into a callback. Each
 * request method builds a URL with inherited helpers and passes it to one of four private
 * handlers, which call HttpUtils.notifyStart, send the request, and on a 200 reply parse the JSON
 * and take one path: reLogin and resend when the session is flagged as expired, fail after
 * onSessionTimeout on code 100 (three of the four handlers), or reset retryCount and deliver the
 * result. retryCount is one field shared by every request on this object, so a normal reply on one
 * request resets the limit for all of them. Non-200 replies, transport errors, parse errors and
 * YSException all end as failures on the callback.
 */
package com.dornemex.youshang.android.scm.business.global.remote;

import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.HttpUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json格式接口请求器
 *
 */
public class RemoteRequest extends RemoteClient {

    void handleCallback(final Object tag, final String url, final RemoteCallback handler) {
        // A false result from notifyStart stops the call before anything is sent, and no failure
        // is reported either.
        if (!HttpUtils.notifyStart(handler)) {
            return;
        }
        Callback onResponseCallback = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failures such as a timeout arrive here without any response and go
                // straight to the handler.
                HttpUtils.notifyFailure(request, e, handler);
            }

            @Override
            public void onResponse(Response response) {
                // On a non-200 response, the response body becomes the failure message. If reading
                // the body throws, that exception is passed to the handler instead.
                if (response.code() != 200) {
                    try {
                        // 通知
                        HttpUtils.notifyFailure(response.request(), new RuntimeException(response.body().string()), handler);
                    } catch (IOException e) {
                        e.printStackTrace();
                        HttpUtils.notifyFailure(response.request(), e, handler);
                    }
                    return;
                } else {
                    try {
                        String result = response.body().string();
                        // A null body becomes "", which JSONObject rejects with JSONException, so
                        // an empty 200 reply ends in the "Json error " failure.
                        JSONObject json = new JSONObject(StringUtil.nullToEmpty(result));
                        // Logging happens before any branch, so every parsed 200 reply is logged
                        // whatever its code.
                        Logger.log("DoAsyncResponse", sanitizeJson(json.toString()));


                        RemoteResponse rs = new RemoteResponse();
                        // optInt gives 0 when returnCode is missing or not a number, so such a
                        // reply is stored with code "0" and never matches 100.
                        final int returnCode = json.optInt("returnCode");
                        rs.setReturnCode(String.valueOf(returnCode));
                        rs.setReturnMsg(json.optString("returnMsg"));
                        rs.setCallback(json.optString("callback"));
                        rs.setAction(json.optString("action"));
                        // data is kept as text: optString turns a nested object into its JSON text
                        // and a missing key into an empty string.
                        rs.setData(json.optString("data"));

                        // isSessionExpired is checked before code 100, so a reply it flags takes
                        // the reLogin path even if its code is 100.
                        if (rs.isSessionExpired()) {
                            // This class only ever resets retryCount; when it equals 2 the handler
                            // gets a failure and reLogin is not called again.
                            if (retryCount == 2) {
                                HttpUtils.notifyFailure(response.request(), new RuntimeException("登录超时，已重试 2次失败"), handler);
                                // Returning here also skips the reportError call below.
                                return;
                            }
                            // After a successful reLogin, the same URL is requested again and
                            // notifyStart runs again. If reLogin returns false, the handler is
                            // told of the failure.
                            if (reLogin()) {
                                handleCallback(tag, url, handler);
                            } else {
                                HttpUtils.notifyFailure(response.request(), new RuntimeException("登录超时，重新登录失败"), handler);
                            }
                        } else if (returnCode == 100) {
                            // data有返回服务器时间。
                            long serverTime = rs.getDataAsObject().optLong("timeStamp", 0);
                            // Code 100 passes data.timeStamp (0 if absent) to onSessionTimeout;
                            // the handler is told of the failure, which ends its request.
                            onSessionTimeout(serverTime);
                            HttpUtils.notifyFailure(response.request(), new RuntimeException(rs.getReturnMsg()), handler);
                        } else {
                            // Resetting on a normal reply gives the next expired session a fresh
                            // allowance of retries.
                            retryCount = 0;
                            HttpUtils.bindCallback(rs, handler);
                        }

                        // reportError gets the raw body, not the sanitized log form, whenever
                        // isSuccess is false, including after a resend or a code 100 failure.
                        if (!rs.isSuccess()) {
                            reportError("DoAsyncResponse", url, result);
                        }
                    } catch (JSONException e) {
                        // JSONException and YSException are replaced by IOExceptions with fixed
                        // messages, so their own message and cause do not reach the handler.
                        HttpUtils.notifyFailure(response.request(), new IOException("Json error "), handler);
                    } catch (YSException e) {
                        HttpUtils.notifyFailure(response.request(), new IOException("YSException error "), handler);
                    } catch (IOException e) {
                        HttpUtils.notifyFailure(response.request(), e, handler);
                    }
                }
            }
        };
        // Every path in the Callback reports to the handler except a successful resend, which
        // reports through the nested call instead.
        HttpUtils.doAsyncGet(tag, url, onResponseCallback);
    }

    /**
     * Same flow as handleCallback for an AbstractResponseCallback, with two differences: a non-200
     * body is closed unread and reported as "return code != 200", and a normal reply passes
     * through cb.onAsyncResponse before bindCallback.
     */
    private void handleResponseCallback(final Object tag, final String url, final AbstractResponseCallback cb) {
        if (!HttpUtils.notifyStart(cb)) {
            return;
        }
        Callback onResponseCallback = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                HttpUtils.notifyFailure(request, e, cb);
            }

            @Override
            public void onResponse(Response response) {
                if (response.code() != 200) {
                    try {
                        // The body is closed without being read, since its text is not used in the
                        // failure.
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 通知
                    HttpUtils.notifyFailure(response.request(), new IOException("return code != 200"), cb);
                    return;
                } else {
                    try {
                        // From here parsing matches handleCallback: a null body fails as a JSON
                        // error and a missing or non-numeric returnCode becomes "0".
                        String result = response.body().string();
                        JSONObject json = new JSONObject(StringUtil.nullToEmpty(result));
                        Logger.log("DoAsyncResponse", sanitizeJson(json.toString()));
                        RemoteResponse rs = new RemoteResponse();
                        final int returnCode = json.optInt("returnCode");
                        rs.setReturnCode(String.valueOf(returnCode));
                        rs.setReturnMsg(json.optString("returnMsg"));
                        rs.setCallback(json.optString("callback"));
                        rs.setAction(json.optString("action"));
                        rs.setData(json.optString("data"));

                        if (rs.isSessionExpired()) {
                            if (retryCount == 2) {
                                // The session failures and caught exceptions in this handler call
                                // cb.onFailure directly rather than HttpUtils.notifyFailure, which
                                // the code 100, non-200 and transport paths use.
                                cb.onFailure(response.request(), new IOException("登录超时，已重试 2次失败"));
                                return;
                            }
                            if (reLogin()) {
                                // The resend starts over with a new notifyStart on the same cb; if
                                // that returns false the resend ends without any callback.
                                handleResponseCallback(tag, url, cb);
                            } else {
                                cb.onFailure(response.request(), new IOException("登录超时，重新登录失败"));
                            }
                        } else if (returnCode == 100) {
                            // data有返回服务器时间。
                            long serverTime = rs.getDataAsObject().optLong("timeStamp", 0);
                            onSessionTimeout(serverTime);
                            HttpUtils.notifyFailure(response.request(), new IOException(rs.getReturnMsg()), cb);
                        } else {
                            retryCount = 0;
                            // A false return from onAsyncResponse skips bindCallback, and
                            // HttpUtils.postFinish is called instead.
                            if (cb.onAsyncResponse(rs)) {
                                HttpUtils.bindCallback(rs, cb);
                            } else {
                                HttpUtils.postFinish(cb);
                            }
                        }

                        // As in handleCallback, reportError gets the raw body whenever isSuccess
                        // is false, unless an expired-session branch returned first.
                        if (!rs.isSuccess()) {
                            reportError("DoAsyncResponse", url, result);
                        }
                    } catch (JSONException e) {
                        cb.onFailure(response.request(), new IOException("Json error "));
                    } catch (YSException e) {
                        cb.onFailure(response.request(), new IOException("YSException error "));
                    } catch (IOException e) {
                        cb.onFailure(response.request(), e);
                    }
                }
            }
        };
        HttpUtils.doAsyncGet(tag, url, onResponseCallback);
    }

    /**
     * 用map来post数据
     *
     * @param tag
     * @param url
     * @param params
     * @param jsonBody
     * @param handler
     */
    private void handleMappedCallback(final Object tag, final String url, final Map<String, Object> params, final String jsonBody, final JsonResponseParser handler) {
        // A false notifyStart stops here, before the parameter map is even converted.
        if (!HttpUtils.notifyStart(handler)) {
            return;
        }
        // Values are turned into strings with toString; a null value stays null under its key, and
        // a null params map leaves this map empty.
        Map<String, String> stringMap = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object object = entry.getValue();
                String value = object == null ? null : object.toString();
                stringMap.put(entry.getKey(), value);
            }
        }
        Callback onResponseCallback = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                HttpUtils.notifyFailure(request, e, handler);
            }

            @Override
            public void onResponse(Response response) {
                if (response.code() != 200) {
                    try {
                        // 通知
                        HttpUtils.notifyFailure(response.request(), new RuntimeException(response.body().string()), handler);
                    } catch (IOException e) {
                        e.printStackTrace();
                        HttpUtils.notifyFailure(response.request(), e, handler);
                    }
                } else {
                    JSONObject json;
                    try {
                        // Parsing is left to handler.parseJson; a null result counts as a JSON
                        // error.
                        json = handler.parseJson(response);
                        if (json == null) {
                            // Returning here means an unparsable body is neither logged nor
                            // retried.
                            HttpUtils.notifyFailure(response.request(), new IOException("Json error "), handler);
                            return;
                        }
                        Logger.log("DoAsyncResponse", sanitizeJson(json.toString()));
                        RemoteResponse rs = new RemoteResponse();
                        // Unlike the other handlers, returnCode is read with optString so "-1" is
                        // compared as text, and only returnCode and returnMsg are filled in.
                        rs.setReturnCode(json.optString("returnCode"));
                        rs.setReturnMsg(json.optString("returnMsg"));

                        // session过期时，响应的returnCode值为-1. 再次去登录
                        if ("-1".equals(rs.getReturnCode()) || rs.isSessionExpired()) {
                            if (retryCount == 2) {
                                // The failures in this handler's session branch carry a
                                // YSException, not the RuntimeException or IOException used
                                // elsewhere.
                                HttpUtils.notifyFailure(response.request(), new YSException("登录超时，已重试 2次失败"), handler);
                                return;
                            }
                            if (reLogin()) {
                                // The retry sends the same form params and jsonBody again.
                                handleMappedCallback(tag, url, params, jsonBody, handler);
                            } else {
                                HttpUtils.notifyFailure(response.request(), new YSException("登录超时，重新登录失败"), handler);
                            }
                        } else {
                            retryCount = 0;
                            // The whole JSON object, not rs, goes to the handler; this handler has
                            // no code 100 branch and never calls reportError.
                            HttpUtils.bindCallback(json, handler);
                        }
                    } catch (JSONException e) {
                        HttpUtils.notifyFailure(response.request(), new IOException("Json error "), handler);
                    } catch (YSException e) {
                        HttpUtils.notifyFailure(response.request(), new IOException("YSException error "), handler);
                    } catch (IOException e) {
                        HttpUtils.notifyFailure(response.request(), e, handler);
                    }
                }
            }
        };
        HttpUtils.doPost(tag, url, stringMap, jsonBody, onResponseCallback);
    }

    /**
     * 用map来post数据
     *
     * @param tag
     * @param url
     * @param params
     * @param cb
     */
    private void handleMappedResponseCallback(final Object tag, final String url, final Map<String, Object> params, final AbstractResponseCallback cb) {
        // Follows the steps of handleResponseCallback (parsing, reLogin, code 100,
        // onAsyncResponse) but posts the params as a form; a false notifyStart sends nothing.
        if (!HttpUtils.notifyStart(cb)) {
            return;
        }
        Map<String, String> stringMap = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object object = entry.getValue();
                String value = object == null ? null : object.toString();
                stringMap.put(entry.getKey(), value);
            }
        }
        Callback onResponseCallback = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                HttpUtils.notifyFailure(request, e, cb);
            }

            @Override
            public void onResponse(Response response) {
                if (response.code() != 200) {
                    try {
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 通知
                    HttpUtils.notifyFailure(response.request(), new IOException("return code != 200"), cb);
                    return;
                } else {
                    try {
                        // The body is parsed here with new JSONObject, not through a parseJson
                        // call as in handleMappedCallback.
                        String result = response.body().string();
                        JSONObject json = new JSONObject(StringUtil.nullToEmpty(result));
                        Logger.log("DoAsyncResponse", sanitizeJson(json.toString()));
                        RemoteResponse rs = new RemoteResponse();
                        final int returnCode = json.optInt("returnCode");
                        rs.setReturnCode(String.valueOf(returnCode));
                        rs.setReturnMsg(json.optString("returnMsg"));
                        rs.setCallback(json.optString("callback"));
                        rs.setAction(json.optString("action"));
                        rs.setData(json.optString("data"));

                        // Only isSessionExpired triggers reLogin here; the explicit "-1" check
                        // exists only in handleMappedCallback.
                        if (rs.isSessionExpired()) {
                            if (retryCount == 2) {
                                cb.onFailure(response.request(), new IOException("登录超时，已重试 2次失败"));
                                return;
                            }
                            if (reLogin()) {
                                handleMappedResponseCallback(tag, url, params, cb);
                            } else {
                                cb.onFailure(response.request(), new IOException("登录超时，重新登录失败"));
                            }
                        } else if (returnCode == 100) {
                            // data有返回服务器时间。
                            long serverTime = rs.getDataAsObject().optLong("timeStamp", 0);
                            onSessionTimeout(serverTime);
                            HttpUtils.notifyFailure(response.request(), new IOException(rs.getReturnMsg()), cb);
                        } else {
                            retryCount = 0;
                            if (cb.onAsyncResponse(rs)) {
                                HttpUtils.bindCallback(rs, cb);
                            } else {
                                HttpUtils.postFinish(cb);
                            }
                        }

                        // reportError gets the URL with its query parameters, but not the posted
                        // form values.
                        if (!rs.isSuccess()) {
                            reportError("DoAsyncResponse", url, result);
                        }
                    } catch (JSONException e) {
                        cb.onFailure(response.request(), new IOException("Json error "));
                    } catch (YSException e) {
                        cb.onFailure(response.request(), new IOException("YSException error "));
                    } catch (IOException e) {
                        cb.onFailure(response.request(), e);
                    }
                }
            }
        };
        // No JSON body is passed to doPost, only the form map.
        HttpUtils.doPost(tag, url, stringMap, null, onResponseCallback);
    }

    /**
     * GET 请求
     *
     * @param tag          配合 cancelRequest(tag) 取消请求使用
     * @param relativePath 请求路径
     * @param baseParams   请求附带的所有公共参数
     * @param callback     回调
     */
    public void getRequest(Object tag, String relativePath, Map<String, Object> baseParams, AbstractResponseCallback callback) {
        // The reply goes through handleResponseCallback, so callback.onAsyncResponse sees it
        // before bindCallback.
        String url = buildBaseUrlWithParaData(relativePath, baseParams, null);
        handleResponseCallback(tag, url, callback);
    }

    /**
     * GET 请求
     *
     * @param tag          配合 cancelRequest(tag) 取消请求使用
     * @param relativePath 请求路径
     * @param baseParams   请求附带所有的公共参数
     * @param paraData     data参数
     * @param callback     回调
     */
    public void getRequestWithParams(Object tag, String relativePath, Map<String, Object> baseParams, Map<String, Object> paraData, ResultResponseHandler callback) {
        String url = buildBaseUrlWithParaData(relativePath, baseParams, paraData);
        // Uses handleCallback, so the ResultResponseHandler gets the RemoteResponse through
        // bindCallback with no onAsyncResponse step, and a non-200 body text becomes the failure
        // message.
        handleCallback(tag, url, callback);
    }

    /**
     * GET 请求
     *
     * @param url        请求地址
     * @param baseParams 请求附带的所有公共参数
     * @param paraData   data参数
     * @param callback   回调
     */
    public void getRequestByUrl(String url, Map<String, Object> baseParams, Map<String, Object> paraData, ResultResponseHandler callback) {
        // Passes the full url in the relativePath slot and a null tag.
        getRequestWithParams(null, url, baseParams, paraData, callback);
    }

    /**
     * GET 请求
     *
     * @param tag          配合 cancelRequest(tag) 取消请求使用
     * @param relativePath 请求路径
     * @param baseParams   请求附带所有的公共参数
     * @param paraData     data参数
     * @param callback     回调
     */
    public void getRequestWithParamsCallback(Object tag, String relativePath, Map<String, Object> baseParams, Map<String, Object> paraData, AbstractResponseCallback callback) {
        // Same URL building as getRequestWithParams, but the reply goes through
        // handleResponseCallback and its onAsyncResponse step.
        String url = buildBaseUrlWithParaData(relativePath, baseParams, paraData);
        handleResponseCallback(tag, url, callback);
    }

    /**
     * GET 请求
     *
     * @param url        请求地址
     * @param baseParams 请求附带的所有公共参数
     * @param paraData   data参数
     * @param callback   回调
     */
    public void getRequestByUrlCallback(String url, Map<String, Object> baseParams, Map<String, Object> paraData, AbstractResponseCallback callback) {
        getRequestWithParamsCallback(null, url, baseParams, paraData, callback);
    }

    /**
     * POST 请求
     *
     * @param tag          配合 cancelRequest(tag) 取消请求使用
     * @param baseUrl      请求域名
     * @param urlPath      请求路径
     * @param baseParams   请求附带所有的公共参数
     * @param paraData     data参数
     * @param bodyParams   请求参数
     * @param jsonBody     请求内容
     * @param handler      回调
     */
    public void postRequest(Object tag, String baseUrl, String urlPath, Map<String, Object> baseParams, Map<String, Object> paraData, Map<String, Object> bodyParams, String jsonBody, JsonResponseParser handler) {
        // Starts with dataFormat 0.
        postRequestWithRetry(tag, baseUrl, urlPath, baseParams, paraData, bodyParams, jsonBody, 0, handler);
    }

    /**
     * POST 请求
     *
     * @param tag        配合 cancelRequest(tag) 取消请求使用
     * @param baseUrl    请求域名
     * @param urlPath    请求路径
     * @param baseParams 请求附带所有的公共参数
     * @param paraData   data参数
     * @param bodyParams 请求参数
     * @param jsonBody   请求内容
     * @param dataFormat 数据格式
     * @param handler    回调
     */
    public void postRequestWithRetry(Object tag, String baseUrl, String urlPath, Map<String, Object> baseParams, Map<String, Object> paraData, Map<String, Object> bodyParams, String jsonBody, int dataFormat, JsonResponseParser handler) {
        // dataFormat only goes into URL building.
        String url = buildUrlWithParaDataFormat(baseUrl, urlPath, baseParams, paraData, dataFormat);
        // Uses handleMappedCallback, so the handler receives the raw JSON object produced by its
        // own parseJson.
        handleMappedCallback(tag, url, bodyParams, jsonBody, handler);
    }

    /**
     * POST 请求
     *
     * @param tag           未使用，请求不带tag
     * @param url           请求地址
     * @param baseParams    请求附带的所有公共参数
     * @param paraData      data参数
     * @param bodyParams    请求body参数
     * @param callback      回调
     */
    public void postRequestWithMaps(Object tag, String url, Map<String, Object> baseParams, Map<String, Object> paraData, Map<String, Object> bodyParams, AbstractResponseCallback callback) {
        // A null paraData uses buildBaseUrl, which takes no paraData; otherwise
        // buildBaseUrlWithParaData adds it to the URL.
        url = paraData == null ? buildBaseUrl(url, baseParams) : buildBaseUrlWithParaData(url, baseParams, paraData);
        handleMappedResponseCallback(null, url, bodyParams, callback);
    }

    @Override
    public void cancelRequest(Object tag) {
        HttpUtils.cancelRequest(tag);
    }

    /**
     * 去掉json中的转义符，并将字符串形式的data展开，用于日志输出
     * @param json
     * @return
     */
    private static String sanitizeJson(String json) {
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(json)) {
            //将"\"去掉；"data\":\""替换为"data\":
            json = json.replaceAll("\\\\", "").replaceAll("\"data\":\"", "\"data\":");
        }
        return json;
    }
}
