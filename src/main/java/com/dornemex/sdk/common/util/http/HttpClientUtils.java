/*
 * Sends HTTP POST requests through the org.apache.http client and turns each response into an
 * HttpRequestResult. postText delegates to postTextWithHeaders, which checks the URL scheme, sets
 * headers and a UTF-8 body, and hands the request to doHttpUriRequest. That method builds a new
 * client per call, executes the request, copies status, headers and body through
 * responseToHttpResult, then shuts down the client's connection manager. Any exception during that
 * run, including a body that cannot be read, reaches the caller as HttpRequestException with code
 * -1.
 */
package com.dornemex.sdk.common.util.http;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dornemex.sdk.config.SdkConfig;
import com.dornemex.sdk.common.log.Logger;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {

    private static final List<NameValuePair> nameValuePairs = new ArrayList<>();

    /**
     * Each call returns a new client. Redirects are off, so a 3xx response is returned as the
     * result instead of being followed. The connect timeout is 20 s, the socket read timeout is 18
     * s, and UTF-8 is the default content charset.
     */
    public static HttpClient createHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        httpParams.setBooleanParameter("http.protocol.handle-redirects", false);//是否启用重定向
        HttpConnectionParams.setConnectionTimeout(httpParams, 20000);//请求连接超时时间
        HttpConnectionParams.setSoTimeout(httpParams, 18000);//请求数据超时时间
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient;
    }


    public static HttpRequestResult doHttpUriRequest(HttpUriRequest httpUriRequest) throws HttpRequestException {
        HttpClient httpClient = null;
        try {
            httpClient = createHttpClient();
            // The cookie store belongs to this one client, so cookies set by a response are not
            // kept for later calls.
            HttpClientParams.setCookiePolicy(httpClient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
            if (SdkConfig.debug) {
                Logger.debug("HttpClientUtils", "Enter doHttpUriRequest: HTTP " + httpUriRequest.getMethod());
            }
            HttpResponse httpResponse = httpClient.execute(httpUriRequest);
            if (SdkConfig.debug) {
                Logger.debug("HttpClientUtils", "Exit doHttpUriRequest: HTTP " + httpUriRequest.getMethod());
            }
            return responseToHttpResult(httpResponse);
        } catch (Exception e) {
            // This logs at every debug setting, and the thrown exception carries only code -1 and
            // a fixed message.
            Logger.debug("HttpClientUtils", "doHttpUriRequest: HTTP " + httpUriRequest.getMethod() + " failed.", e);
            throw new HttpRequestException(-1, "== 网络异常 ==");
        } finally {
            if (httpClient != null) {
                // Shutting down the manager closes this client's connections. It runs after
                // responseToHttpResult has read the whole body into a string, so the result stays
                // usable once the method returns.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }


    private static HttpRequestResult responseToHttpResult(HttpResponse httpResponse) {
        HttpRequestResult httpRequestResult;
        // A null response still yields an empty result, with status code 0 and null headers and
        // content.
        if (httpResponse == null) {
            Logger.warn("HttpClientUtils", "responseToHttpResult: httpResponse is null.");
            httpRequestResult = new HttpRequestResult();
        } else {
            httpRequestResult = new HttpRequestResult();
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            Header[] headers = httpResponse.getAllHeaders();
            httpRequestResult.setStatusCode(statusCode);
            httpRequestResult.setHeaders(headers);

            HttpEntity httpEntity = httpResponse.getEntity();
            // If reading the body fails, the error is passed up so the request is reported as
            // failed.
            if (httpEntity != null) {
                try {
                    // Reads the whole body as text; a charset declared in the response's
                    // Content-Type takes precedence over the UTF-8 default.
                    String stringEntity = EntityUtils.toString(httpEntity, "UTF-8");
                    httpRequestResult.setContent(stringEntity);
                } catch (ParseException e) {
                    throw e;
                } catch (IOException e) {
                    // The IOException is wrapped unchecked, and the catch in doHttpUriRequest then
                    // turns it into HttpRequestException.
                    throw new RuntimeException(e);
                }
            }
        }
        return httpRequestResult;
    }

    /**
     * 判断是否是Http请求
     */
    public static boolean isHttpUrl(String url) {
        // Only http and https URLs pass; other schemes, such as file, are rejected.
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /**
     * 格式化Header
     */
    private static String formatHeaders(Header[] headers) {
        String headersStr = "";
        if (headers != null) {
            StringBuffer sb = new StringBuffer();
            for (Header each : headers) {
                // Each header is written through its toString inside square brackets, back to
                // back.
                sb.append('[').append(each).append(']');
            }
            headersStr = sb.toString();
        }
        return headersStr;
    }


    public static HttpRequestResult postText(String requestUrl, String requestBodyText) throws HttpRequestException {
        // Null headers mean that only the body and the defaults are sent.
        return postTextWithHeaders(requestUrl, null, requestBodyText);
    }


    public static HttpRequestResult postTextWithHeaders(String requestUrl, Header[] headers, String requestBodyText) throws HttpRequestException {
        // A URL that is not http or https is refused with code 3 before any request is built.
        if (!isHttpUrl(requestUrl)) {
            throw new HttpRequestException(3, "It is a wrong http url./n" + requestUrl);
        }
        if (SdkConfig.debug) {
            Logger.debug("HttpClientUtils", "Enter doHttpTextPost && requestUrl: " + requestUrl);
        }
        HttpPost httpPost = new HttpPost(requestUrl);
        if (headers != null) {
            if (SdkConfig.debug) {
                Logger.debug("HttpClientUtils", "Http Header: " + formatHeaders(headers));
            }
            httpPost.setHeaders(headers);
        }
        // A null or empty body sends a POST with no entity.
        if (!TextUtils.isEmpty(requestBodyText)) {
            try {
                StringEntity requestEntity = new StringEntity(requestBodyText, "UTF-8");
                // The text is sent as-is under this content type, so any form encoding of the body
                // must already be done by the caller.
                requestEntity.setContentType("application/x-www-form-urlencoded");
                httpPost.setEntity(requestEntity);
            } catch (UnsupportedCharsetException e) {
                Logger.debug("HttpClientUtils", "doHttpTextPost: Unsupported encoding text.", e);
                throw new HttpRequestException("Unsupported encoding text.");
            }
        }
        HttpRequestResult httpRequestResult = doHttpUriRequest(httpPost);
        if (SdkConfig.debug) {
            Logger.debug("HttpClientUtils", "Exit doHttpTextPost && HttpRequestResult: " + httpRequestResult);
        }
        return httpRequestResult;
    }

    public enum ContentType {
        TEXT,
        JSON,
        XML,
        IMAGE;
    }

}
