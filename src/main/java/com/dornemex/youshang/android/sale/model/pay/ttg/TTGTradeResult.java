/*
 * Holds the two string fields of a payment reply, which callers read and write directly.
 */
package com.dornemex.youshang.android.sale.model.pay.ttg;

/**
 * <p>Description:特惠购支付请求返回结果</p>
 */
public class TTGTradeResult {

    /**
     * zl：二维码链接
     * xjsy：现金收银（0：否，1：是）
     */
    public String zl;
    public String xjsy;
}
