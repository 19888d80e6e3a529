/*
 * Sends account requests to remote services: two login variants, registration, a login-name check,
 * a full user query and a service-code request. The login, registration and check methods build
 * their URLs by hand, URL-encoding any name placed in the query string as UTF-8. They send the
 * request through HttpUtils and parse a non-empty body into a JSONObject, and they return null for
 * an empty body. Network and JSON failures are logged there, not rethrown. queryAllUsers and
 * sendServiceCode instead use the URL and posting helpers inherited from RemoteClient.
 */
package com.dornemex.youshang.android.scm.business.account;

import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.AppUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.HttpUtils;
import com.dornemex.youshang.android.scm.model.user.User;
import com.squareup.okhttp.Callback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLoginClient extends RemoteClient {
    private final String logTag = RemoteLoginClient.class.getSimpleName();

    /**
     * The password goes in the POST body, while the logon name and current database id travel in
     * the query string; returns null for a null user, an empty reply or a caught failure.
     */
    public JSONObject remoteSimpleLogin(User user) throws YSException {
        JSONObject result = null;
        if (user != null) {
            try {
                Map<String, Object> paras = new HashMap<String, Object>();
                paras.put("password", user.getPassword());
                String resultJson = HttpUtils.doPost(null, AppConstants.PAY_BASE_URL + "/lspay/simpleLogin.do?format=json&logonName=" + URLEncoder.encode(user.getLogonName(), "utf-8")
                        + "&dbId=" + YSApplication.getDbId(), paras, null);
                if (!TextUtils.isEmpty(resultJson)) {
                    Logger.debug(logTag, "" + resultJson);
                    result = new JSONObject(resultJson);
                }
            } catch (JSONException | IOException e1) {
                e1.printStackTrace();
                Logger.error(logTag, "remoteLogin error");
            }
        }

        return result;
    }

    /**
     * Logs in at the fixed portal endpoint; the branch below completes the productType parameter
     * from the sale-version flag, so the two builds request different product types.
     */
    public JSONObject remoteCloudLogin(User user) throws YSException {
        JSONObject result = null;
        if (user != null) {
            try {
                String resultJson = null;
                String url = "https://portal.vendor.example/api/simpleLogin.do?format=json&logonName=" + URLEncoder.encode(user.getLogonName(), "utf-8")
                        + "&loginType=ANDROID&productType=";
                if (YSApplication.isSaleVersion()) {
                    url += "CloudPos";
                } else {
                    url += "SCM";
                }
                Map<String, Object> paras = new HashMap<String, Object>();
                paras.put("password", user.getPassword());
                resultJson = HttpUtils.doPost(null, url, paras, null);
                if (!TextUtils.isEmpty(resultJson)) {
                    Logger.debug(logTag, "" + resultJson);
                    result = new JSONObject(resultJson);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                Logger.error(logTag, "remoteLogin error");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                Logger.error(logTag, "remoteLogin error");
            } catch (ParseException e1) {
                e1.printStackTrace();
                Logger.error(logTag, "remoteLogin error");
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
                Logger.error(logTag, "remoteLogin error");
            } catch (IOException e1) {
                e1.printStackTrace();
                Logger.error(logTag, "remoteLogin error");
            }
        }

        return result;
    }

    /**
     * Posts name, password, mobile, email and addCorp in the body to register an account; isFree
     * is 1 for the free build and 0 otherwise.
     */
    public JSONObject remoteRegister(User user) throws YSException {
        JSONObject result = null;
        try {
            String url = "https://portal.vendor.example/api/portal.do?action=commonReg&format=json";
            Map<String, Object> paras = new HashMap<String, Object>();
            paras.put("userName", user.getUserName());
            paras.put("password", user.getPassword());
            paras.put("mobile", user.getMobile());
            paras.put("addCorp", "true");
            if (YSApplication.isFreeVersion()) {
                paras.put("isFree", 1);
            } else {
                paras.put("isFree", 0);
            }

            paras.put("email", user.getEmail());
            // partnerId is added only when the channel metadata equals "operator"; if the partner
            // metadata is missing, it is sent as an empty string rather than left out.
            Object umeng_channel_value = AppUtils.getMetaData(YSApplication.getAppContext(), "UMENG_CHANNEL");
            if ("operator".equals(umeng_channel_value)) {
                Object partnerOperator = AppUtils.getMetaData(YSApplication.getAppContext(), "PARTNER_OPERATOR");
                paras.put("partnerId", partnerOperator != null ? partnerOperator : "");
            }
            String resultJson = HttpUtils.doPost(null, url, paras, null);
            if (!TextUtils.isEmpty(resultJson)) {
                Logger.debug(logTag, "result: " + resultJson);
                result = new JSONObject(resultJson);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            Logger.error(logTag, "remoteLogin error");
        } catch (JSONException e1) {
            e1.printStackTrace();
            Logger.error(logTag, "remoteLogin error");
        } catch (ParseException e1) {
            e1.printStackTrace();
            Logger.error(logTag, "remoteLogin error");
        }

        return result;
    }

    /**
     * 校验登录名是否已被注册
     */
    public JSONObject checkLoginName(String phone) throws YSException {
        // The name goes URL-encoded into a GET query; the parsed reply is returned unchanged, or
        // null for an empty body or a caught failure.
        JSONObject jsonObj = null;
        try {
            String url = "https://portal.vendor.example/api/portal.do?action=checkLoginName&format=json&loginName=" + URLEncoder.encode(phone, "utf-8");
            String result = HttpUtils.doGet(url);
            if (!TextUtils.isEmpty(result)) {
                Logger.debug(logTag, "result: " + result);
                jsonObj = new JSONObject(result);
            }

        } catch (IOException e1) {
            e1.printStackTrace();
            Logger.error(logTag, "remoteLogin error");
        } catch (JSONException e1) {
            e1.printStackTrace();
            Logger.error(logTag, "remoteLogin error");
        } catch (ParseException e1) {
            e1.printStackTrace();
            Logger.error(logTag, "remoteLogin error");
        }

        return jsonObj;
    }

    /**
     * Posts the findAllUser query for the logged-in id with paraData set to an empty JSON array,
     * and returns the inherited postWithBody's RemoteResponse unchanged.
     */
    public RemoteResponse queryAllUsers() {
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("siId", LoginUtils.getLoginId());
        queryParams.put("action", "queryData");
        queryParams.put("businessType", "findAllUser");
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("paraData", "[]");
        return postWithBody("/api/loginApi.do", queryParams, postParams);
    }

    /**
     * Sends an asynchronous GET; for a null or empty loginName nothing is sent and the callback is
     * never invoked, so callers must not wait on it.
     */
    public void sendServiceCode(Object tag, String loginName, Callback callback) {
        if (!TextUtils.isEmpty(loginName)) {
            Map<String, Object> params = new HashMap<>();
            params.put("action", "serviceCode");
            params.put("userName", loginName);
            HttpUtils.doAsyncGet(tag, buildBaseUrlWithParaData("/api/portal.do", params, null), callback);
        }
    }
}
