package com.dornemex.youshang.android.sale.model.handover;

import java.math.BigDecimal;

/**
 * The count and total amount of the paid bills of one transaction type in a shift: 150601 sales,
 * 150602 returns. The handover shows and prints one of each.
 */
public class HandOverFund {

    /** 单据数 */
    private int num;

    /** 金额合计 */
    private BigDecimal amount;

    /** 交易类型 */
    private Long transType;

    public HandOverFund(int num, BigDecimal amount, Long transType) {
        this.num = num;
        this.amount = amount;
        this.transType = transType;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
