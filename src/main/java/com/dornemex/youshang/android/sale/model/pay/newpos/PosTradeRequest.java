/*
 * Carries the inputs for one POS trade. The constructor sets only the trade type, so callers
 * assign the voucher, reference and document numbers, amount and remark directly.
 */
package com.dornemex.youshang.android.sale.model.pay.newpos;

import java.math.BigDecimal;

/**
 * <p>Description:POS交易请求</p>
 */
public class PosTradeRequest {
    public int tradeType;// 交易类型
    public String voucherNo;// 凭证号（交易票据号）
    public String refNo;// 外部参考号（包括查询交易）
    public String outNo;// 交易单据号
    public BigDecimal amount;// 金额
    public String remark;// 备注

    public PosTradeRequest(int tradeType) {
        this.tradeType = tradeType;
    }
}
