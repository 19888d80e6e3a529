/*
 * Implements PayService against the app's own pay server: every call posts to
 * AppConstants.PAY_BASE_URL, mostly to PAY_PATH, with an "action" header naming the operation and,
 * except for refund and getAuth, the dbId from YSApplication. Bill details travel in the url map,
 * and replies go straight to the caller's callback with no conversion. getAuth is the call
 * PayAuthHelper uses to choose between this "pay" mode and the allinpay mode, and reLogin is
 * overridden with a login as the last stored user.
 */
package com.dornemex.youshang.android.sale.business.pay.scan;

import android.text.TextUtils;

import com.dornemex.youshang.android.sale.business.pay.PayService;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.business.account.RemoteLoginClient;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.user.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：扫码支付操作:二维码支付
 */
public class ScanPayService extends RemoteRequest implements PayService {

    /**
     * An instance field taken from getClass(), so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * 支付方式:被扫支付
     */
    @Override
    public void submitPaymentFull(String billNo, String billName,
                                  String billDesc, String payType, String authCode, int totalAmount,
                                  String deviceMac, JsonResponseHandler callback) {
        // The header carries action "pay" and payType, and the customer's authCode is sent as
        // auth_code next to the bill fields.
        Map<String, Object> headMap = new HashMap<String, Object>();
        headMap.put("dbId", YSApplication.getDbId());
        headMap.put("action", "pay");
        headMap.put("payType", payType);


        Map<String, Object> urlMap = new HashMap<String, Object>();
        urlMap.put("billNo", billNo);
        urlMap.put("billName", billName);
        urlMap.put("billDesc", billDesc);
        urlMap.put("auth_code", authCode);
        urlMap.put("totalAmount", totalAmount);
        urlMap.put("deviceMac", deviceMac);

        postRequest(TAG, AppConstants.PAY_BASE_URL, AppConstants.PAY_PATH,
                headMap, urlMap, null, null, callback);

    }

    /**
     * 支付方式:主扫支付，主扫支付需要预创建支付订单
     */
    @Override
    public void submitPaymentWithType(String billNo, String billName,
                                      String billDesc, String payType, int totalAmount, String deviceMac,
                                      JsonResponseHandler callback) {
        // Sends the same bill fields as the "pay" action but without auth_code, under action
        // "precreate".
        Map<String, Object> headMap = new HashMap<String, Object>();
        headMap.put("dbId", YSApplication.getDbId());
        headMap.put("action", "precreate");
        headMap.put("payType", payType);

        Map<String, Object> urlMap = new HashMap<String, Object>();
        urlMap.put("billNo", billNo);
        urlMap.put("billName", billName);
        urlMap.put("billDesc", billDesc);
        urlMap.put("totalAmount", totalAmount);
        urlMap.put("deviceMac", deviceMac);

        postRequest(TAG, AppConstants.PAY_BASE_URL, AppConstants.PAY_PATH,
                headMap, urlMap, null, null, callback);
    }

    /**
     * 系统查询订单是否支付成功
     *
     * @param billNo      订单号
     * @param callback, 异步回调处理
     */
    @Override
    public void queryPayment(String billNo, JsonResponseHandler callback) {
        Map<String, Object> headMap = new HashMap<String, Object>();
        headMap.put("dbId", YSApplication.getDbId());
        headMap.put("action", "query");

        Map<String, Object> urlMap = new HashMap<String, Object>();
        urlMap.put("billNo", billNo);
        // tradeType "pay" separates this from AllinpayPayService.queryPayment, which posts the
        // same action with "allinpay".
        urlMap.put("tradeType", "pay");

        postRequest(TAG, AppConstants.PAY_BASE_URL, AppConstants.PAY_PATH,
                headMap, urlMap, null, null, callback);
    }

    /**
     * 退款，所有参数放在请求头中
     */
    @Override
    public void submitPaymentWithAmount(String tradeNo,
                                        long refundAmount, String deviceMac, String billNo, String trxId,
                                        final JsonResponseHandler callback) {
        Map<String, Object> headMap = new HashMap<String, Object>();
        headMap.put("action", "refund");
        // An empty or null tradeNo or billNo is left out, so the server gets whichever identifiers
        // are present; refundAmount and deviceMac are always put in, even when null.
        if (!TextUtils.isEmpty(tradeNo)) {
            headMap.put("tradeNo", tradeNo);
        }
        if (!TextUtils.isEmpty(billNo)) {
            headMap.put("billNo", billNo);
        }
        headMap.put("refundAmount", refundAmount);
        headMap.put("deviceMac", deviceMac);

        postRequest(TAG, AppConstants.PAY_BASE_URL, AppConstants.PAY_PATH,
                headMap, null, null, null, callback);
    }

    /**
     * 创建门店
     *
     * @param storeId  门店ID
     * @param payType  支付方式
     * @param appId    未使用
     * @param callback
     */
    public void store(String storeId, String payType, String appId,
                      JsonResponseHandler callback) {
        // Here storeId and payType come from the arguments, unlike AllinpayPayService.store.
        Map<String, Object> headMap = new HashMap<String, Object>();
        headMap.put("dbId", YSApplication.getDbId());
        headMap.put("action", "store");
        headMap.put("payType", payType);

        Map<String, Object> urlMap = new HashMap<String, Object>();
        urlMap.put("tradeType", "pay");
        urlMap.put("storeId", storeId);
        postRequest(TAG, AppConstants.PAY_BASE_URL, AppConstants.PAY_PATH,
                headMap, urlMap, null, null, callback);

    }

    /**
     * 支付授权
     */
    public void getAuth(JsonResponseHandler callback) {
        // Posts with no header or url maps to its own path; the reply's returnCode and tradeType
        // drive PayAuthHelper.authorize.
        postRequest(TAG, AppConstants.PAY_BASE_URL, "/lspay/getAuth.do?", null,
                null, null, null, callback);
    }

    /**
     * 查询授权
     */
    public void queryAuth(JsonResponseHandler callback) {
        // Only the dbId and the "queryAuth" action are sent; there is no url map.
        Map<String, Object> headMap = new HashMap<String, Object>();
        headMap.put("dbId", YSApplication.getDbId());
        headMap.put("action", "queryAuth");
        postRequest(TAG, AppConstants.PAY_BASE_URL, AppConstants.PAY_PATH,
                headMap, null, null, null, callback);
    }

    /**
     * Tries a login only when YSApplication.getFdb() is non-null and a local user matches
     * getFdbLastUserName; only then is retryCount raised, before the remote call. No user, a null
     * reply or a code other than 1 gives false.
     */
    @Override
    protected boolean reLogin() throws YSException, JSONException {
        boolean isSuccess = false;
        if (YSApplication.getFdb() != null) {
            LocalUserManager userManager = new LocalUserManager();
            User user = userManager.loadUserByName(YSApplication
                    .getFdbLastUserName());
            if (user != null) {
                retryCount++;
                RemoteLoginClient client = new RemoteLoginClient();
                JSONObject result = client.remoteSimpleLogin(user);
                if (result != null) {
                    // getInt throws JSONException if returnCode is missing or not a number, and
                    // that exception leaves reLogin.
                    int code = result.getInt("returnCode");
                    isSuccess = code == 1;
                }
            }
        }
        return isSuccess;
    }
}
