package com.dornemex.youshang.android.sale.model.display;

import android.graphics.Bitmap;

/**
 * What the customer display shows while a bill is settled: the chosen pay way, the amounts as
 * formatted text and the QR code of an online payment.
 */
public class SettAcctData {

    /** 当前支付方式的位置 */
    public int indexPay;

    /** 上次显示的支付方式的位置 */
    public int lastIndexPay;

    /** 实收金额 */
    public String actualAmount;

    /** 找零 */
    public String changeAmount;

    /** 已收金额 */
    public String alreadyAmount;

    /** 待收金额 */
    public String waitAmount;

    /** 应收金额 */
    public String receivedAmount;

    /** 支付二维码，没有时为null */
    public Bitmap qrcodeBitmap;
}
