/*
 * Sends usage reports to two HTTP endpoints in the background. Login and logout go to a portal
 * endpoint as an action with client XML, while named events go to a log endpoint as a guid plus
 * JSON text. Each public method queues a task on TaskExecutor; the task checks SdkConfig.enabled,
 * fills the cached product id and version from manifest metadata, then builds the body with
 * ReportBuilder and posts it. Responses are checked only for logging, except that sendPortalEvent
 * also returns whether the server's returnCode was 0.
 */
package com.dornemex.sdk.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.dornemex.sdk.analytics.report.log.FunctionUsage;
import com.dornemex.sdk.analytics.report.log.OperationDay;
import com.dornemex.sdk.analytics.report.log.ProductInfo;
import com.dornemex.sdk.analytics.report.log.ReportRequest;
import com.dornemex.sdk.analytics.report.portal.ClientInfo;
import com.dornemex.sdk.analytics.report.portal.ClientRequest;
import com.dornemex.sdk.config.DeviceInfo;
import com.dornemex.sdk.config.SdkConfig;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.AppUtils;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.http.HttpClientUtils;
import com.dornemex.sdk.common.util.http.HttpRequestException;
import com.dornemex.sdk.common.util.http.HttpRequestResult;
import com.dornemex.youshang.task.TaskExecutor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReportClient {

    /**
     * Product id shared by every report and cached across calls once initProductInfo has filled
     * it; it is also sent to the portal as gAppCode.
     */
    protected static String productId = null;

    protected static String productVersion = null;

    /**
     * Reads both values from manifest metadata only while either one is empty. Because each result
     * is prefixed with "", a null from getMetaData becomes the non-empty text null, so it is not
     * looked up again.
     */
    protected static void initProductInfo(final Context context) {
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(productVersion)) {
            productId = "" + AppUtils.getMetaData(context, "KINGDEE_PRODUCT_ID");
            productVersion = "" + AppUtils.getMetaData(context, "KINGDEE_PRODUCT_VERSION");
        }
    }

    public static void reportLogin(final Context context) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The enabled flag is read when the task runs, not when it is queued, so disabling
                // reporting also drops queued tasks that have not started yet.
                if (!SdkConfig.enabled) return;

                initProductInfo(context);

                sendPortalEvent(context, "client.login");
            }
        });
    }

    public static void reportLogout(final Context context) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!SdkConfig.enabled) return;

                initProductInfo(context);

                sendPortalEvent(context, "client.logout");
            }
        });
    }

    public static void reportEvent(final Context context, final String eventName) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!SdkConfig.enabled) return;

                initProductInfo(context);

                postEventLog(context, eventName);
            }
        });

    }

    /**
     * Posts one event as a log request and only logs the outcome. A successful HTTP response is
     * split on #, and its second field is 1 for completed or 0 for failed; for example "x#1" logs
     * completion and "x" logs a failure. A null or non-success result is ignored without logging.
     */
    protected static void postEventLog(Context context, String eventName) {
        String entity =
                ReportBuilder.buildOperationReport(buildLogRequest(context, eventName));
        try {
            HttpRequestResult result =
                    HttpClientUtils.postText("http://patch.analytics.example/log.do", entity);
            if (result != null && result.isSuccess()) {
                String resultStr = result.getContent();

                if (TextUtils.isEmpty(resultStr)) {
                    Logger.error("KdMobclickAgent", "onEvent: " + eventName + " failed.");
                    return;
                }

                String[] str = resultStr.split("#");
                if (str.length > 1) {
                    if ("1".equals(str[1])) {
                        if (SdkConfig.debug)
                            Logger.info("KdMobclickAgent", "onEvent: " + eventName + " completed.");
                    } else if ("0".equals(str[1])) {
                        if (SdkConfig.debug)
                            Logger.info("KdMobclickAgent", "onEvent: " + eventName + " failed.");
                    } else {
                        if (SdkConfig.debug)
                            Logger.error("KdMobclickAgent",
                                    "onEvent: " + eventName + ", unknown: " + resultStr);
                    }
                } else {
                    Logger.error("KdMobclickAgent", "onEvent: " + eventName + " failed.");
                }
            }
        } catch (HttpRequestException e1) {
            // HTTP errors are only printed, and the event is not retried.
            e1.printStackTrace();
        }
    }

    /**
     * Builds a request with one operation day, dated today as yyyyMMdd, holding one function entry
     * keyed by eventName with count "0" and position "0". The device app code is used both as guid
     * and as additional info, and the other product fields are empty strings. Relies on
     * initProductInfo having set productId and productVersion; otherwise both are still null.
     */
    protected static ReportRequest buildLogRequest(Context context, String eventName) {
        ReportRequest request = new ReportRequest();
        request.setGuid(SdkConfig.getInstance(context).getDeviceInfo().getAppCode());

        // 产品信息
        ProductInfo info = new ProductInfo();
        info.setProductId(productId);
        info.setProductVersion(productVersion);
        info.setProductRegNo("");
        info.setAccountName("");
        info.setAccountUser("");
        info.setYsUser("");
        info.setUserRole("");
        info.setAdditionalInfo(SdkConfig.getInstance(context).getDeviceInfo().getAppCode());
        info.setServerAdditionalInfo("");
        info.setIndustry("");
        info.setBusiness("");

        // 使用情况
        OperationDay[] operationDays = new OperationDay[] {new OperationDay()};
        operationDays[0].setOperationDay(DateUtils.format(new Date(), "yyyyMMdd"));
        FunctionUsage[] functions = new FunctionUsage[] {new FunctionUsage()};
        functions[0].setFunctionKey(eventName);
        functions[0].setOperationCount("0");
        functions[0].setAppVisitPos("0");
        operationDays[0].setFunctions(functions);

        info.setOperationDays(operationDays);

        request.setProductInfo(info);
        return request;
    }

    /**
     * Posts a portal action and returns true only when the XML reply's returnCode element is 0.
     * Each call gets a fresh random UUID as its update number. Returns false on a failed or empty
     * HTTP response, an HTTP exception, a parse error, a returnCode of 1, or any other value.
     */
    protected static boolean sendPortalEvent(Context context, String actionName) {
        DeviceInfo deviceInfo = SdkConfig.getInstance(context).getDeviceInfo();

        ClientRequest clientRequest = new ClientRequest();
        clientRequest.setAction(actionName);
        clientRequest.setUpdateNumber(UUID.randomUUID().toString());

        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setGAppCode(productId);
        clientInfo.setGMainVersion(deviceInfo.getMainVersion());
        clientInfo.setGSubVersion(deviceInfo.getSubVersion());
        clientInfo.setAAppCode(deviceInfo.getAppCode());
        // The OS version is sent in the aMainVersion field with an Android- prefix, as in
        // Android-<osVersion>.
        clientInfo.setAMainVersion("Android-" + deviceInfo.getOsVersion());
        clientRequest.setClientInfo(clientInfo);

        String entity = ReportBuilder.buildClientInfo(clientRequest);

        boolean flag = false;

        String xml = null;
        try {
            HttpRequestResult result =
                    HttpClientUtils.postText("https://api.analytics.example/api/portal.do", entity);
            if (result != null && result.isSuccess()) {
                xml = result.getContent();
                if (TextUtils.isEmpty(xml)) {
                    Logger.error("KdMobclickAgent", actionName + " failed, response nothing.");
                    return flag;
                }
            } else {
                return flag;
            }
        } catch (HttpRequestException e1) {
            e1.printStackTrace();
            return flag;
        }

        InputStream in = null;
        try {
            in = new ByteArrayInputStream(xml.getBytes("UTF-8"));

            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(in, "UTF-8"); // 设置输入流 并指明编码方式
            String action = "", returnCode = "";
            int eventType = parser.getEventType();

            // Walks the reply event by event. For action and returnCode start tags it advances
            // once to read the element text, and the last occurrence of each tag wins. Other tags,
            // including client, are passed over.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("client".equalsIgnoreCase(parser.getName())) {

                        } else if ("action".equalsIgnoreCase(parser.getName())) {
                            parser.next();
                            action = parser.getText();
                        } else if ("returnCode".equalsIgnoreCase(parser.getName())) {
                            parser.next();
                            returnCode = parser.getText();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("client".equalsIgnoreCase(parser.getName())) {
                        }
                        break;
                }
                eventType = parser.next();
            }

            // An empty or missing returnCode falls to the unknown branch and leaves the result
            // false.
            if ("0".equalsIgnoreCase(returnCode)) {
                flag = true;
                if (SdkConfig.debug)
                    Logger.info("KdMobclickAgent", action + " successful.");
            } else if ("1".equalsIgnoreCase(returnCode)) {
                if (SdkConfig.debug)
                    Logger.error("KdMobclickAgent", action + " failed.");
            } else {
                if (SdkConfig.debug)
                    Logger.error("KdMobclickAgent", "Unknown returnCode: " + returnCode);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream wraps an in-memory byte array, so closing it has no effect beyond meeting
            // the stream contract.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

}
