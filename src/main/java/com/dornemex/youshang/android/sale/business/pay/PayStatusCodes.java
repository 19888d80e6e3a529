/*
 * String status codes for payments: "0" for success and "1" for failure.
 */
package com.dornemex.youshang.android.sale.business.pay;

/**
 * 关于支付的状态码设定
 */

public class PayStatusCodes {
    /** 状态,0成功，1失败 */
    public static String STATUS_SUCCESS = "0";
    public static String STATUS_FAILED = "1";
}
