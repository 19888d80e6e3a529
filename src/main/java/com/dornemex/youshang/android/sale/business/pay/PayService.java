package com.dornemex.youshang.android.sale.business.pay;

import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;

/**
 * These are payment operations that PayRouter forwards to the selected provider. All of them are
 * void, so results arrive only through the JsonResponseHandler callback.
 */
public interface PayService {

    /** 付款接口，指定付款类型 */
    void submitPaymentFull(String billNo, String type, String user,
                                 String unique_no,String dynamicCode, int deviceType, String total, JsonResponseHandler callback);
    /** 付款接口，指定付款类型 */
    void submitPaymentWithType(String billNo, String type, String user,
                               String unique_no, int deviceType, String total, JsonResponseHandler callback);
    /** 查询付款结果 */
    void queryPayment(String unique_no, JsonResponseHandler callback);

    /**公共的上传付款方法**/
    void submitPaymentWithAmount(String billNo, long amount, String user,String payType,String unique_no, JsonResponseHandler callback);
}
