/*
 * The payment operations that PayRouter implements and forwards to the chosen service: submitting
 * a payment with or without an auth code, querying a payment by its unique number, and a shared
 * upload call that takes a trade number and an amount.
 */
package com.dornemex.youshang.android.sale.business.pay;

import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;

public interface PayService {

    /** 付款接口，指定付款类型 */
    void submitPaymentFull(String billNo, String billName, String billDesc,
                                 String payType,String authCode, int totalAmount, String deviceMac, JsonResponseHandler callback);
    /** 付款接口，指定付款类型 */
    void submitPaymentWithType(String billNo, String billName, String billDesc,
                               String payType, int totalAmount, String deviceMac, JsonResponseHandler callback);
    /** 查询付款结果 */
    void queryPayment(String unique_no, JsonResponseHandler callback);

    /**公共的上传付款方法**/
    void submitPaymentWithAmount(String tradeNo, long refundAmount, String deviceMac,String billNo,String trxId, JsonResponseHandler callback);
}
