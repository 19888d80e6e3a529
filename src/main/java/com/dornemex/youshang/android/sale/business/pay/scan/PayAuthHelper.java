/*
 * Fetches the payment authorisation from the pay server and stores what it returns as the active
 * payment configuration. authorize calls ScanPayService.getAuth and, when returnCode is the
 * success code, reads tradeType: "allinpay" saves the merchant number, app id and app key that
 * AllinpayPayService signs with, while "pay" saves per-channel codes and store ids for WEIXIN and
 * ALIPAY. Each value goes both to PreferencesUtil's service preferences and to the PosSettings
 * singleton. When PosSettings does not already report the new mode, PayRouter is reset and the
 * other mode's settings are cleared; a failure or unknown mode sets payType to null.
 */
package com.dornemex.youshang.android.sale.business.pay.scan;

import com.dornemex.youshang.android.lib.network.HttpManager;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.pay.PayRouter;
import com.dornemex.youshang.android.sale.business.pay.PayStatusCodes;
import com.dornemex.youshang.android.sale.business.pay.allinpay.SslTrustManager;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

public class PayAuthHelper {

    /**
     * In "pay" mode authorize calls this twice, first for WEIXIN and then for ALIPAY, passing the
     * store id, or an empty string when that channel's code is not the success code; in "allinpay"
     * mode it is never called.
     */
    public interface PayStateCallback {
        void onResult(boolean isSuccess, String tdPayStoreId,
                      String payType);
    }

    /**
     * activity is needed for the toasts, so null is rejected at once; stateCallback and callback
     * may be null. The outer callback gets onSuccess with the raw reply in every reply case, a
     * failed returnCode included, and onFailure only when the request itself fails.
     */
    public static void authorize(final BaseFragmentActivity activity,
            final boolean showToast, final PayStateCallback stateCallback,
            final JsonResponseHandler callback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        ScanPayService authService = new ScanPayService();
        authService.getAuth(new JsonResponseHandler() {

            @Override
            public void onSuccess(Object json) {
                handleResponse((JSONObject) json);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Only the mode is cleared on failure; the stored preferences keep their previous
                // values.
                PosSettings.getInstance().setPayType(null);
                if (showToast) {
                    activity.showToast(R.string.sale_get_pay_auth_state_failed);
                }
                if (callback != null) {
                    callback.onFailure(request, e);
                }
            }

            public void handleResponse(JSONObject response) {
                // optString returns an empty string for a missing field, so a reply without
                // returnCode takes the failure branch.
                String returnCode = response.optString("returnCode");
                if (PayStatusCodes.STATUS_SUCCESS.equals(returnCode)) {
                    String jsonTradeType = response.optString("tradeType");
                    if ("allinpay".equals(jsonTradeType)) { // 通联
                        String onlineStoreNo = response
                                .optString("allinpayStore");
                        String onlineAppId = response
                                .optString("allinpayAppId");
                        String onlineAppKey = response
                                .optString("allinpayAppKey");

                        // Written with apply and mirrored into PosSettings below; a missing field
                        // is saved as an empty string.
                        PreferencesUtil
                                .getInstance()
                                .putStringApply(
                                        PreferencesUtil.PrefType.service,
                                        "SALE_ALLINPAY_ONLINE_STORE_NO",
                                        onlineStoreNo);
                        PreferencesUtil
                                .getInstance()
                                .putStringApply(
                                        PreferencesUtil.PrefType.service,
                                        "SALE_ALLINPAY_ONLINE_APPID",
                                        onlineAppId);
                        PreferencesUtil
                                .getInstance()
                                .putStringApply(
                                        PreferencesUtil.PrefType.service,
                                        "SALE_ALLINPAY_ONLINE_APPKEY",
                                        onlineAppKey);
                        PosSettings.getInstance().setOnlineStoreNo(
                                onlineStoreNo);
                        PosSettings.getInstance().setOnlineAppId(onlineAppId);
                        PosSettings.getInstance().setOnlineAppKey(onlineAppKey);

                        // This check runs before setPayType("allinpay") below; when isAllinpay()
                        // is false, PayRouter is reset, the WEIXIN and ALIPAY settings are cleared
                        // and the shared HTTP client gets SslTrustManager's socket factory.
                        if (!PosSettings.getInstance().isAllinpay()) {
                            PayRouter.reset();
                            clearWechatAlipayConfig();
                            applySslSocketFactory();
                        }

                        // SALE_TRADE_TYPE in preferences and payType in PosSettings both record
                        // the chosen mode.
                        PreferencesUtil
                                .getInstance()
                                .putStringApply(
                                        PreferencesUtil.PrefType.service,
                                        "SALE_TRADE_TYPE",
                                        "allinpay");
                        PosSettings.getInstance().setPayType("allinpay");
                    } else if ("pay".equals(jsonTradeType)) {// 微信/支付宝
                        // The channel code is stored whatever its value; only the success code
                        // keeps a store id, and any other clears it to an empty string in both
                        // places.
                        String wxCode = response.optString("wxCode");
                        PreferencesUtil.getInstance().putStringApply(
                                PreferencesUtil.PrefType.service,
                                "SALE_PAY_WECHAT_CODE", wxCode);
                        // 微信商户号
                        if (PayStatusCodes.STATUS_SUCCESS.equals(wxCode)) {
                            String wxStoreId = response.optString("wxStore");
                            PreferencesUtil
                                    .getInstance()
                                    .putStringApply(
                                            PreferencesUtil.PrefType.service,
                                            "SALE_PAY_WECHAT_STORE_ID",
                                            wxStoreId);
                            PosSettings.getInstance().setWechatStoreId(
                                    wxStoreId);
                            if (stateCallback != null) {
                                stateCallback.onResult(true, wxStoreId, "WEIXIN");
                            }
                        } else {
                            PreferencesUtil
                                    .getInstance()
                                    .putStringApply(
                                            PreferencesUtil.PrefType.service,
                                            "SALE_PAY_WECHAT_STORE_ID",
                                            "");
                            PosSettings.getInstance().setWechatStoreId("");
                            if (stateCallback != null) {
                                stateCallback.onResult(false, "", "WEIXIN");
                            }
                        }

                        // The ALIPAY channel follows the same rules as WEIXIN above, with its own
                        // code, store id and callback result.
                        String sAlipayCode = response.optString("alipayCode");
                        // 支付宝商户号
                        PreferencesUtil.getInstance().putStringApply(
                                PreferencesUtil.PrefType.service,
                                "SALE_PAY_ALIPAY_CODE",
                                sAlipayCode);
                        if (PayStatusCodes.STATUS_SUCCESS.equals(sAlipayCode)) {
                            String sAlipayStoreId = response
                                    .optString("alipayStore");
                            PreferencesUtil
                                    .getInstance()
                                    .putStringApply(
                                            PreferencesUtil.PrefType.service,
                                            "SALE_PAY_ALIPAY_STORE_ID",
                                            sAlipayStoreId);
                            PosSettings.getInstance().setAlipayStoreId(
                                    sAlipayStoreId);
                            if (stateCallback != null) {
                                stateCallback.onResult(true, sAlipayStoreId,
                                        "ALIPAY");
                            }
                        } else {
                            PreferencesUtil
                                    .getInstance()
                                    .putStringApply(
                                            PreferencesUtil.PrefType.service,
                                            "SALE_PAY_ALIPAY_STORE_ID",
                                            "");
                            PosSettings.getInstance().setAlipayStoreId("");
                            if (stateCallback != null) {
                                stateCallback.onResult(false, "", "ALIPAY");
                            }
                        }
                        // As in the allinpay branch, isPay() is checked before payType becomes
                        // "pay"; when it is false, the router is reset and the allinpay merchant
                        // settings are cleared.
                        if (!PosSettings.getInstance().isPay()) {
                            PayRouter.reset();
                            clearAllinpayConfig();
                        }

                        PreferencesUtil.getInstance().putStringApply(
                                PreferencesUtil.PrefType.service,
                                "SALE_TRADE_TYPE", "pay");
                        PosSettings.getInstance().setPayType("pay");
                    } else {
                        PosSettings.getInstance().setPayType(null);
                    }
                } else {
                    // A non-success returnCode clears the mode and, if showToast is set, tells the
                    // user; saved configuration is kept.
                    PosSettings.getInstance().setPayType(null);
                    if (showToast) {
                        activity.showToast(R.string.sale_get_pay_auth_state_failed);
                    }
                }
                // Reached for every reply, so the caller's onSuccess comes after all stored
                // updates and stateCallback calls.
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * Blanks the WEIXIN and ALIPAY codes and store ids in preferences and PosSettings, then
     * reports code 1012000 through ErrorCodeNotifier.
     */
    public static void clearWechatAlipayConfig() {
        PreferencesUtil.getInstance().putStringApply(PreferencesUtil.PrefType.service,
                "SALE_PAY_WECHAT_CODE", "");
        PreferencesUtil.getInstance().putStringApply(PreferencesUtil.PrefType.service,
                "SALE_PAY_WECHAT_STORE_ID", "");
        PreferencesUtil.getInstance().putStringApply(PreferencesUtil.PrefType.service,
                "SALE_PAY_ALIPAY_CODE", "");
        PreferencesUtil.getInstance().putStringApply(PreferencesUtil.PrefType.service,
                "SALE_PAY_ALIPAY_STORE_ID", "");
        PosSettings.getInstance().setAlipayStoreId("");
        PosSettings.getInstance().setWechatStoreId("");

        ErrorCodeNotifier.notifyCode(1012000);
    }

    /**
     * Does the same for the allinpay settings that AllinpayPayService reads, reporting 1012001
     * instead.
     */
    public static void clearAllinpayConfig() {
        PreferencesUtil
                .getInstance()
                .putStringApply(
                        PreferencesUtil.PrefType.service,
                        "SALE_ALLINPAY_ONLINE_STORE_NO",
                        "");
        PreferencesUtil.getInstance().putStringApply(PreferencesUtil.PrefType.service,
                "SALE_ALLINPAY_ONLINE_APPID", "");
        PreferencesUtil.getInstance().putStringApply(PreferencesUtil.PrefType.service,
                "SALE_ALLINPAY_ONLINE_APPKEY", "");
        PosSettings.getInstance().setOnlineStoreNo("");
        PosSettings.getInstance().setOnlineAppId("");
        PosSettings.getInstance().setOnlineAppKey("");

        ErrorCodeNotifier.notifyCode(1012001);
    }

    /**
     * Installs SslTrustManager's factory on the client from HttpManager, so HTTPS requests through
     * that client are checked against the platform trust store; any error is printed, and then
     * setSslSocketFactory is not called.
     */
    public static void applySslSocketFactory() {
        try {
            HttpManager.getInstance().getClient()
                    .setSslSocketFactory(SslTrustManager.getInstance().getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
