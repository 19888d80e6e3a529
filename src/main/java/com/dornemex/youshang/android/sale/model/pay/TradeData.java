/*
 * Mutable record of a payment trade. The constructor requires two values, pmt_tag and out_no, and
 * callers assign every other public field directly. Received and change amounts use BigDecimal,
 * while the original, ignored, discount and trade amounts are ints.
 */
package com.dornemex.youshang.android.sale.model.pay;

import java.math.BigDecimal;
import java.util.Date;

public class TradeData {
    /**
     * There is no no-argument constructor, so every instance starts with pmt_tag and out_no set.
     * All other ints start at 0 and all other objects at null.
     */
    public TradeData(String pmt_tag, String out_no) {
        this.pmt_tag = pmt_tag;
        this.out_no = out_no;
    }

    public int ord_type;
    public String pmt_name;
    public String pmt_tag;
    public String trade_no;
    public BigDecimal actual_received;
    public BigDecimal change_amount;
    public String trade_qrcode;
    public String ord_no;
    public String out_no;
    public String trade_account;
    public int original_amount;
    public int ignore_amount;
    public int discount_amount;
    public int ord_shop_id;
    public int ord_mct_id;
    public int trade_amount;
    public Date trade_pay_time;
    public int status;

    public String trade_result;
}
