/*
 * Sends payments and refunds straight to the remote unitorder API through its pay and cancel
 * endpoints, while status queries and store registration go through the app's own pay server at
 * AppConstants.PAY_BASE_URL. submitPay and cancelOrder fill a sorted parameter map from the
 * merchant number, app id and app key held in PosSettings (values PayAuthHelper.authorize writes),
 * sign it with SignUtil and post it. Each public payment method wraps the caller's callback so the
 * raw reply first passes through convertResponse, which reduces it to a small JSON with
 * returnCode, returnMsg and, on SUCCESS, the trade fields.
 */
package com.dornemex.youshang.android.sale.business.pay.allinpay;

import com.dornemex.youshang.android.sale.business.pay.PayService;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.model.pay.PayResult;
import com.dornemex.youshang.android.sale.model.pay.allinpay.AllinpayResponse;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.GsonUtils;
import com.dornemex.youshang.android.scm.common.util.OrderNoUtils;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：通联扫码支付
 */

public class AllinpayPayService extends RemoteRequest implements PayService {

    private static final String TAG = AllinpayPayService.class.getSimpleName();

    /**
     * Charges against the supplied authCode: billNo becomes reqsn, billDesc the body and billName
     * the remark, and getPayTypeCode picks the code-based variant; acct, notify_url and limit_pay
     * are sent empty, so SignUtil.sign leaves them out of the signed string.
     */
    @Override
    public void submitPaymentFull(String billNo, String billName,
                                  String billDesc, String payType, String authCode, int totalAmount,
                                  String deviceMac, final JsonResponseHandler callback) {

        // Widened only because submitPay takes trxamt as a long; the value is unchanged, so 1234
        // is posted as trxamt "1234".
        long amount = totalAmount;
        try {
            // The outer catch covers exceptions thrown while building and signing the request,
            // such as UnsupportedEncodingException from SignUtil.sign, and reports them through
            // callback.onFailure with a null Request.
            submitPay(amount, billNo,
                    getPayTypeCode(payType, true), billDesc, billName,
                    "",
                    authCode, "",
                    "", new JsonResponseHandler() {

                        @Override
                        public void onSuccess(Object json) {
                            // The reply is cast to JSONObject before handleResponse's try block,
                            // so only errors from conversion onward are caught there.
                            handleResponse((JSONObject) json);
                        }

                        @Override
                        public void onFailure(Request request, Exception e) {
                            callback.onFailure(request, e);
                        }

                        // A null reply or an unknown retcode makes convertResponse throw, which is
                        // passed on as callback.onFailure(null, e) instead of onSuccess.
                        public void handleResponse(JSONObject response) {
                            try {
                                response = convertResponse(response);
                                callback.onSuccess(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFailure(null, e);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(null, e);
        }
    }

    /**
     * Creates an order without an authCode: getPayTypeCode picks the non-code variant and a fixed
     * notify_url is included; on SUCCESS convertResponse returns the payinfo field as qrCode.
     */
    @Override
    public void submitPaymentWithType(String billNo, String billName,
                                      String billDesc, String payType, int totalAmount, String deviceMac,
                                      final JsonResponseHandler callback) {
        long amount = totalAmount;
        try {
            submitPay(amount, billNo,
                    getPayTypeCode(payType, false), billDesc, billName,
                    "",
                    "", "https://pay.vendor.example/allinpay/notify.do",
                    "", new JsonResponseHandler() {

                        @Override
                        public void onSuccess(Object json) {
                            handleResponse((JSONObject) json);
                        }

                        @Override
                        public void onFailure(Request request, Exception e) {
                            callback.onFailure(request, e);
                        }

                        public void handleResponse(JSONObject response) {
                            try {
                                response = convertResponse(response);
                                callback.onSuccess(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFailure(null, e);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(null, e);
        }
    }

    /**
     * Asks the app's pay server, not the remote API, for the status of billNo; tradeType
     * "allinpay" separates it from ScanPayService.queryPayment, which posts the same action with
     * "pay". The reply reaches the callback unconverted.
     */
    @Override
    public void queryPayment(String billNo, JsonResponseHandler callback) {
        Map<String, Object> headMap = new HashMap<String, Object>();
        headMap.put("dbId", YSApplication.getDbId());
        headMap.put("action", "query");

        Map<String, Object> urlMap = new HashMap<String, Object>();
        urlMap.put("billNo", billNo);
        urlMap.put("tradeType", "allinpay");

        postRequest(TAG, AppConstants.PAY_BASE_URL, AppConstants.PAY_PATH,
                headMap, urlMap, null, null, callback);
    }

    /**
     * Refunds by cancelling the original order: a fresh reqsn from OrderNoUtils.generateUniqueNo
     * names the cancel request, while oldTrxId and billNo (as oldreqsn) point at the payment being
     * reversed.
     */
    @Override
    public void submitPaymentWithAmount(final String tradeNo,
                                        long refundAmount, String deviceMac, final String billNo,
                                        String oldTrxId, final JsonResponseHandler callback) {
        try {
            cancelOrder(refundAmount, OrderNoUtils.generateUniqueNo(), oldTrxId, billNo, new JsonResponseHandler() {

                @Override
                public void onSuccess(Object json) {
                    handleResponse((JSONObject) json);
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    callback.onFailure(request, e);
                }

                // Cancel replies go through the same convertResponse mapping as payments, so
                // callers read returnCode and returnMsg the same way.
                public void handleResponse(JSONObject response) {
                    try {
                        response = convertResponse(response);
                        callback.onSuccess(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(null, e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(null, e);
        }
    }

    /**
     * Sends the merchant number, app id and app key from PosSettings to the pay server with a
     * fixed payType "WEIXIN" and tradeType "allinpay".
     */
    public void store(String storeId, String payType, String appId,
                      JsonResponseHandler callback) {
        Map<String, Object> headMap = new HashMap<String, Object>();
        headMap.put("dbId", YSApplication.getDbId());
        headMap.put("action", "store");
        headMap.put("payType", "WEIXIN");

        Map<String, Object> urlMap = new HashMap<String, Object>();
        urlMap.put("tradeType", "allinpay");
        urlMap.put("storeId", PosSettings.getInstance().getOnlineStoreNo());
        urlMap.put("appId", PosSettings.getInstance().getOnlineAppId());
        urlMap.put("appKey", PosSettings.getInstance().getOnlineAppKey());

        postRequest(TAG, AppConstants.PAY_BASE_URL, AppConstants.PAY_PATH,
                headMap, urlMap, null, null, callback);
    }

    /**
     * Parses the reply into AllinpayResponse and builds a new object: retcode SUCCESS copies
     * chnltrxid as tradeNo, payinfo as qrCode and trxid as payTrxid, with returnCode "0" only when
     * trxstatus is "0000" and "1" for any other status, "2008" included; retcode FAIL gives "1"
     * with retmsg; any other retcode throws JSONException.
     */
    private JSONObject convertResponse(JSONObject json) throws JSONException {
        if (json == null) {
            throw new IllegalArgumentException("json null error");
        }

        // fromJson2 returns a plain Object, hence the cast; if getRetcode() returns null, neither
        // comparison below matches and the final else throws.
        AllinpayResponse response = (AllinpayResponse) GsonUtils.fromJson2(json.toString(), AllinpayResponse.class);
        JSONObject newJson = new JSONObject();
        if ("SUCCESS".equals(response.getRetcode())) {
            newJson.put("tradeNo", response.getChnltrxid());
            newJson.put("qrCode", response.getPayinfo());
            // returnMsg starts as the retcode text and is overwritten by errmsg whenever trxstatus
            // is not "0000".
            newJson.put("returnMsg", response.getRetcode());
            newJson.put("payTrxid", response.getTrxid());

            if ("0000".equals(response.getTrxstatus())) {// 支付成功
                newJson.put("returnCode", "0");
            } else if ("2008".equals(response.getTrxstatus())) {// 等待客户最终确认
                newJson.put("returnCode", "1");
                newJson.put("returnMsg", response.getErrmsg());
            } else {
                newJson.put("returnCode", "1");
                newJson.put("returnMsg", response.getErrmsg());
            }
        } else if ("FAIL".equals(response.getRetcode())) {
            newJson.put("returnCode", "1");
            newJson.put("returnMsg", response.getRetmsg());
        } else {
            throw new JSONException("json response error");
        }
        return newJson;
    }


    /**
     * A TreeMap keeps the keys sorted so SignUtil.sign walks them in order; empty values are still
     * posted but are left out of the signed string.
     */
    public void submitPay(long trxamt, String reqsn, String paytype,
                          String body, String remark, String acct, String authcode,
                          String notifyUrl, String limitPay, JsonResponseHandler callback)
            throws UnsupportedEncodingException {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("cusid", PosSettings.getInstance().getOnlineStoreNo());
        params.put("appid", PosSettings.getInstance().getOnlineAppId());
        params.put("version", "11");
        params.put("trxamt", String.valueOf(trxamt));
        params.put("reqsn", reqsn);
        params.put("paytype", paytype);
        // Eight random digits, e.g. "40718263", make the signed string differ between otherwise
        // identical requests.
        params.put("randomstr", SignUtil.randomDigits(8));
        params.put("body", body);
        params.put("remark", remark);
        params.put("acct", acct);
        params.put("authcode", authcode);
        params.put("notify_url", notifyUrl);
        params.put("limit_pay", limitPay);
        // The sign is computed before the "sign" key is added, and SignUtil.sign removes its
        // temporary "key" entry again, so the app key is not in the posted map.
        String sign = SignUtil.sign(params, PosSettings.getInstance()
                .getOnlineAppKey());
        params.put("sign", sign);
        // toHashMap copies the sorted params into the map type postRequest takes; the head and url
        // maps are null for this call.
        postRequest(TAG, "https://vsp.allinpay.com/apiweb/unitorder/", "pay", null, null,
                toHashMap(params), null, callback);
    }

    /**
     * Uses the same signing scheme as submitPay but posts to the cancel endpoint; a null oldTrxId
     * becomes an empty string, so oldtrxid is sent empty and left out of the signed string.
     */
    public void cancelOrder(long trxamt, String reqsn, String oldTrxId,
                            String oldReqsn, JsonResponseHandler callback)
            throws UnsupportedEncodingException {
        String trxId = oldTrxId == null ? "" : oldTrxId;
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("cusid", PosSettings.getInstance().getOnlineStoreNo());
        params.put("appid", PosSettings.getInstance().getOnlineAppId());
        params.put("version", "11");
        params.put("trxamt", String.valueOf(trxamt));
        params.put("reqsn", reqsn);
        params.put("oldtrxid", trxId);
        params.put("oldreqsn", oldReqsn);
        params.put("randomstr", SignUtil.randomDigits(8));
        params.put("sign", SignUtil.sign(params, PosSettings.getInstance()
                .getOnlineAppKey()));
        postRequest(TAG, "https://vsp.allinpay.com/apiweb/unitorder/", "cancel", null,
                null, toHashMap(params), null, callback);
    }

    /**
     * 获取支付方式编码
     */
    private String getPayTypeCode(String payType, boolean isAuthCode) {
        // Any payType other than ALIPAY's string, null included, falls through to the W codes;
        // isAuthCode picks the 04 variant, e.g. ALIPAY with an authCode gives "A04" and WEIXIN
        // without one "W01".
        if (PayResult.PAYTYPE.ALIPAY.toString().equals(payType)) {
            return isAuthCode ? "A04" : "A01";
        } else {
            return isAuthCode ? "W04" : "W01";
        }
    }

    /**
     * Copies every entry into a HashMap<String, Object>; a null map yields an empty one, and the
     * sorted order is not kept.
     */
    private HashMap<String, Object> toHashMap(TreeMap<String, String> params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

}
