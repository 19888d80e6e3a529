/*
 * Wraps HttpManager for synchronous and asynchronous GET and POST requests, multipart file
 * uploads, cancellation by tag and callback dispatch. Synchronous calls execute the request and
 * pass the Response to handleResponse, which returns the body text only for HTTP 200 and null
 * otherwise. Several entry points first check connectivity through NetworkUtils, post a "not
 * connected" toast, and throw YSException NO_NET. Asynchronous calls report through the given
 * callback instead. buildLogMessage and stripEscapes only shape debug log output, and the
 * "wifi_notip" preference links checkNetworkThen with the mobile-data dialog.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.lib.network.HttpManager;
import com.dornemex.youshang.android.lib.network.builder.PostFormBuilder;
import com.dornemex.youshang.android.lib.network.callback.NetworkCallback;
import com.dornemex.youshang.android.lib.network.constant.MediaTypes;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.SingleToast;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Http扩展工具类
 */
public class HttpUtils {


    private final static String TAG = HttpUtils.class.getSimpleName();

    /**
     * Process-wide flag. volatile makes writes visible across threads, and the accessors below
     * also synchronize on the class.
     */
    public volatile static Boolean networkEnabled = true;

    public synchronized static void setNetworkEnabled(boolean networkEnabled) {
        HttpUtils.networkEnabled = networkEnabled;
    }

    public synchronized static Boolean getNetworkEnabled() {
        return networkEnabled;
    }

    /**
     * 检查网络是否连接，未连接时提示"网络尚未连接"
     *
     * @return 是否已连接
     */
    public static boolean checkNetwork() {
        // The application context lets the toast be shown without an Activity.
        final Context ctx = YSApplication.getAppContext();
        boolean connected = NetworkUtils.isNetworkConnected(ctx);
        if (!connected) {
            // The toast is posted to the main Looper because this method may run on a worker
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    SingleToast.showText(ctx, "网络尚未连接", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return connected;
    }

    public static void checkNetworkThen(Activity activity, NetworkAction action) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // Once the user accepts mobile data in the dialog, this stored flag turns the Wi-Fi tip
        // off for later calls.
        boolean mNotNotifyNetwork = pref.getBoolean("wifi_notip", false);
        checkNetworkWithWifiTip(activity, !mNotNotifyNetwork, action);
    }

    public static void checkNetworkWithWifiTip(final Activity activity,
            boolean isTip, final NetworkAction action) {
        int netType = NetworkUtils.getNetworkType(activity);
        // -1 means no active network of a supported type, so the action is not run.
        if (netType == -1) {
            SingleToast.showText(activity, "未连接网络", Toast.LENGTH_LONG).show();
        } else if (isTip && NetworkUtils.getNetworkType(activity) == ConnectivityManager.TYPE_MOBILE) {
            CustomDialog.Builder builder = new CustomDialog.Builder(activity)
                    .setTitle(R.string.suggest_use_wifi);
            builder.setMessage(R.string.suggest_not_mobiledata);
            builder.setPositiveButton(R.string.ok_dont_,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            SharedPreferences pref = PreferenceManager
                                    .getDefaultSharedPreferences(activity);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putBoolean("wifi_notip", true);
                            // commit writes the preference synchronously before the action runs.
                            edit.commit();
                            action.execute();
                        }
                    }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling closes the dialog without running the action.
                    dialog.cancel();
                }
            });

            builder.create().show();

        } else {
            // On Wi-Fi or Ethernet, or on mobile data with the tip off, the action runs at once.
            action.execute();
        }
    }

    public static interface NetworkAction {
        void execute();
    }

    public static Handler getHandler() {
        return HttpManager.getInstance().getHandler();
    }

    // 清除Cookies信息
    public static void clearCookies() {
        HttpManager.getInstance().getCookieManager().getCookieStore().removeAll();
    }

    /**
     * 同步GET请求
     *
     * @return
     * @throws IOException
     * @throws YSException
     */
    public static String doGet(Object tag, String action) throws YSException, IOException {

        Logger.debug("DoGet", "     ");
        Logger.debug("DoGet", buildLogMessage(0, "get", action));

        Logger.debug("DoGet", "decode:" + URLDecoder.decode(action, "utf-8"));

        final Context ctx = YSApplication.getAppContext();
        if (!NetworkUtils.isNetworkConnected(ctx)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    SingleToast.showText(ctx, "网络尚未连接", Toast.LENGTH_SHORT).show();
                }
            });
            // When offline the request is never sent, so callers must handle NO_NET.
            throw new YSException(YSException.Type.NO_NET);
        }

        String out = null;
        // 发送请求
        Response response = HttpManager.get().url(action).tag(tag).build().execute();

        // The result is null unless the status is 200; see handleResponse.
        out = handleResponse("DoGet", action, response);

        return out;
    }

    public static String doGet(String action) throws YSException, IOException {
        return doGet(null, action);
    }

    public static String doGetWithParams(String url, Map<String, Object> params)
            throws YSException, IOException {

        String out = null;
        // Null or empty params send the url unchanged.
        if (params == null || params.isEmpty()) {
            out = doGet(url);
        } else {
            // 拼接url
            Iterator<String> ite = params.keySet().iterator();
            StringBuffer sb = new StringBuffer(url);
            // Only a url ending in ".do" or "?" gets its first parameter without a leading "&",
            // and ".do" also gets "?" added. Example: "a.do" with k=1 and m=2 gives
            // "a.do?k=1&m=2", while any other url just has "&k=1&m=2" appended.
            if (url.endsWith(".do") || url.endsWith("?")) {
                // 第一个参数前面无&
                if (url.endsWith(".do")) {
                    sb.append("?");
                }
                if (ite.hasNext()) {
                    String key = ite.next();
                    // Values are UTF-8 URL-encoded after String.valueOf, so a null value is sent
                    // as "null". Keys are appended as they are, in the map's iteration order.
                    sb.append(key).append("=")
                            .append(URLEncoder.encode(String.valueOf(params.get(key)), "utf-8"));
                }
            }

            while (ite.hasNext()) {
                String key = ite.next();
                sb.append("&").append(key).append("=")
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "utf-8"));

            }
            // This goes through doGet(String), so the connectivity check and the 200-only result
            // apply here too.
            out = doGet(sb.toString());

        }

        return out;
    }

    /**
     * 异步GET请求
     *
     * @param action
     */
    public static void doAsyncGet(Object tag, String action, Callback callback) {
        Logger.debug("DoAsyncGet", "     ");
        Logger.debug("DoAsyncGet", buildLogMessage(0, "get", action));
        // The decoded URL only feeds the log. A decoding failure is printed, and the request is
        // still sent.
        try {
            Logger.debug("DoAsyncGet", URLDecoder.decode(action, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 发送请求
        HttpManager.get().url(action).tag(tag).build().enqueue(callback);
    }

    /**
     * 异步Post请求
     *
     * @param action
     * @param params
     */
    public static void doAsyncPost(Object tag, String action,
            Map<String, String> params, String json, Callback callback) {
        Logger.debug("DoAsyncPost", "     ");
        Logger.debug("DoAsyncPost", buildLogMessage(0, "post", action));
        try {
            Logger.debug("DoAsyncPost", URLDecoder.decode(action, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.debug("DoAsyncPost", params == null ? "post params null" : params
                .toString());
        // 发送请求
        if (TextUtils.isEmpty(json)) {
            // With empty or null json the params go as a form body. Otherwise the json becomes the
            // request body with the JSON media type, and params are passed to the builder as well.
            HttpManager.postForm().url(action).tag(tag).params(params).build().enqueue(callback);
        } else {
            Logger.debug("DoAsyncPost", "json = " + json);
            HttpManager.postString().url(action).tag(tag).params(params).content(json).mediaType(MediaTypes.JSON).build()
                    .enqueue(callback);

        }
    }

    /**
     * 异步Post请求，同 doAsyncPost
     */
    public static void doPost(Object tag, String action, Map<String, String> params,
            String json, Callback callback) {
        doAsyncPost(tag, action, params, json, callback);
    }

    public static void notifyFailure(Request request, Exception e,
            NetworkCallback callback) {
        HttpManager.getInstance().notifyFailure(request, e, callback);
    }

    public static void bindCallback(Object tag, NetworkCallback callback) {
        HttpManager.getInstance().bindCallback(tag, callback);
    }

    public static void postFinish(final NetworkCallback callback) {
        // With a null callback nothing is posted.
        if (callback != null) {
            // onFinish runs on HttpManager's handler, not on the calling thread.
            HttpManager.getInstance().getHandler().post(new Runnable() {

                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public static boolean notifyStart(final NetworkCallback callback) {
        Handler handler = HttpManager.getInstance().getHandler();
        // Exactly one of onStart or onFinish (the latter after a disconnect toast) is posted. The
        // return value tells the caller whether to go on with the request.
        boolean isConnected = true;
        if (!NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
            final Context ctx = YSApplication.getAppContext();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // When offline, onFinish is still called after the toast, and onStart is never
                    // called.
                    Toast.makeText(ctx, R.string.error_network_disconnect,
                            Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            });

            isConnected = false;
        } else {
            if (callback != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
            }
        }

        return isConnected;
    }

    public static String uploadFiles(String action,
            Map<String, String> paramsMap, Map<String, String> filesMap)
            throws YSException, IOException {
        // This overload always checks connectivity before uploading.
        return uploadFilesChecked(action, paramsMap, filesMap, true);
    }

    /**
     * 同步Post请求，json为空时按表单参数提交，否则提交json
     *
     * @param params
     * @return
     * @throws IOException
     */
    public static String doPost(Object tag, String action,
            Map<String, Object> params, String json) throws IOException {

        Logger.debug("DoPost", "     ");
        Logger.debug("DoPost", buildLogMessage(0, "post", action));

        Logger.debug("DoPost", URLDecoder.decode(action, "utf-8"));
        Response ret = null;
        // With no json the params are posted as a form; otherwise only the json string is posted.
        if (TextUtils.isEmpty(json)) {
            Logger.debug("DoPost", params == null ? "post params null" : stripEscapes(params
                    .toString()));
            Map<String, String> paramsModify = new HashMap<String, String>();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Form values become strings through toString, and null values stay null in
                    // the map passed to the builder.
                    String value = entry.getValue() == null ? null : entry
                            .getValue().toString();
                    paramsModify.put(entry.getKey(), value);
                }
            }

            // 发送请求
            ret = HttpManager.postForm().url(action).tag(tag).params(paramsModify).build().execute();
        } else {
            Logger.debug("DoAsyncPost", "json = " + json);
            // The (Map) null cast selects the builder's params overload, so no form parameters go
            // with the json.
            ret = HttpManager.postString().url(action).tag(tag).params((Map) null).content(json)
                    .mediaType(MediaTypes.JSON).build().execute();
        }
        // Unlike doGet, this method makes no connectivity check before sending.
        String out = handleResponse("DoPost", action, ret);

        return out;
    }

    public static String uploadFilesChecked(String action,
            Map<String, String> paramsMap, Map<String, String> filesMap,
            boolean checkNetwork) throws YSException, IOException {

        Logger.debug("PostFile", URLDecoder.decode(action, "utf-8"));
        if (checkNetwork) {
            final Context ctx = YSApplication.getAppContext();
            if (!NetworkUtils.isNetworkConnected(ctx)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SingleToast.showText(ctx, "网络尚未连接", Toast.LENGTH_SHORT).show();
                    }
                });
                throw new YSException(YSException.Type.NO_NET);
            }
        }
        String out = null;
        // paramsMap is passed even when null, while uploadFilesAsync sets it only when it is
        // non-null.
        PostFormBuilder postFormBuilder = HttpManager.postForm().url(action).params(paramsMap);

        // With no files nothing is sent and null is returned, whatever paramsMap holds.
        if (filesMap != null && filesMap.size() > 0) {
            for (Map.Entry<String, String> file : filesMap.entrySet()) {
                String filePath = file.getValue();
                File fileObj = new File(filePath);
                // Paths that don't exist are skipped without error. Each existing file is added
                // under its map key with its own file name.
                if (fileObj.exists()) {
                    postFormBuilder.addFile(file.getKey(), fileObj.getName(),
                            fileObj);
                }
            }

            // 发送请求
            Response response = postFormBuilder.build().execute();
            out = handleResponse("PostFile", action, response);

        }
        return out;
    }

    public static void uploadFilesAsync(String action,
            Map<String, String> paramsMap, Map<String, String> filesMap,
            boolean checkNetwork, NetworkCallback callback) throws YSException,
            UnsupportedEncodingException {

        Logger.debug("AsyncPostFile", URLDecoder.decode(action, "utf-8"));
        if (checkNetwork) {
            final Context ctx = YSApplication.getAppContext();
            if (!NetworkUtils.isNetworkConnected(ctx)) {
                // new Handler() binds to the calling thread's Looper, so this check needs a thread
                // that has one.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        SingleToast.showText(ctx, "网络尚未连接", Toast.LENGTH_SHORT).show();
                    }
                });
                throw new YSException(YSException.Type.NO_NET);
            }
        }

        PostFormBuilder postFormBuilder = HttpManager.postForm().url(action);
        if (paramsMap != null) {
            postFormBuilder.params(paramsMap);
        }

        // Unlike uploadFilesChecked, this method sends the request even when no file is added.
        if (filesMap != null && filesMap.size() > 0) {
            for (Map.Entry<String, String> file : filesMap.entrySet()) {
                String filePath = file.getValue();
                File fileObj = new File(filePath);
                if (fileObj.exists()) {
                    postFormBuilder.addFile(file.getKey(), fileObj.getName(),
                            fileObj);
                }
            }
        }

        // 发送请求
        postFormBuilder.build().executeAsync(callback);
    }

    /**
     * 按tag取消请求
     *
     * @param tag
     */
    public static void cancelRequest(Object tag) {
        HttpManager.getInstance().cancel(tag);
    }

    /**
     * 从url中取出businessType的值，拼接成log消息
     *
     * @param kind
     *            消息种类，0为请求，1为响应
     * @return 返回要拼接的log消息
     */
    public static String buildLogMessage(int kind, String info, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // Returns early when debug logging is off, so no log text is built.
        if (Logger.level > Log.DEBUG) {
            return "";
        }

        int index = url.indexOf("businessType=");
        if (index < 0) {
            return "";
        }

        // A value is extracted only when an "&" follows it. If businessType is the last parameter
        // (endIndex is -1) or its value is empty, the check below returns "". Example:
        // "x?businessType=sale&y=1" with kind 0 and info "get" gives "*****get请求：sale".
        int endIndex = url.indexOf("&", index);
        if (index + "businessType=".length() >= endIndex) {
            return "";
        }
        if (kind == 0) {
            return "*****"
                    + info
                    + "请求："

                    + url.substring(index + "businessType=".length(), endIndex);
        }
        if (kind == 1) {
            return "-----"
                    + info
                    + "响应："
                    + url.substring(index + "businessType=".length(), endIndex);
        }
        // Kinds other than 0 and 1 give "".
        return "";
    }

    private static String handleResponse(String requestType, String action, Response response)
            throws IOException {
        String out = null;
        // Only HTTP 200 counts as success. Any other code, including other 2xx codes, returns
        // null.
        if (response != null && response.code() == 200) {
            // body().string() reads the whole body and can be called only once per response.
            out = response.body().string();

            if (Logger.level <= Log.DEBUG) {
                Logger.debug(requestType, buildLogMessage(1, requestType, action));
                Logger.debug("network", stripEscapes(out));
            }
        } else {// error
            Logger.error("RESPONSE", "RESPONSE ERROR : reponse is null or reponse code != 200");
            if (response != null) {
                // For error responses the body is read only so it can be logged.
                Logger.error("RESPONSE", response.body().string());
            }
        }
        return out;
    }

    /**
     * 去除服务器转义符
     *
     * @param str
     * @return
     */
    private static String stripEscapes(String str) {
        if (!TextUtils.isEmpty(str)) {
            // The regex "\\\\" matches one backslash, so every backslash is removed. Then the
            // quote after "data": is dropped, so an embedded JSON string logs as an object.
            // Example: {"data":"{\"a\":1}"} logs as {"data":{"a":1}"}.
            str = str.replaceAll("\\\\", "");
            str = str.replaceAll("\"data\":\"", "\"data\":");
        }
        return str;
    }

}
