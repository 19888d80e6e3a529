/*
 * One row of the profit ranking: product name and key, the quantity sold and the profit earned,
 * exposed through plain getters and setters.
 */
package com.dornemex.youshang.android.scm.ui.report.online.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReportProfitItem implements Serializable {

    private String invName; // 名称
    private long invId; // 主键ID
    private BigDecimal amount; // 数量
    private BigDecimal profit; // 利润

    public String getInvName() {
        return invName;
    }

    public void setInvName(String invName) {
        this.invName = invName;
    }

    public long getInvId() {
        return invId;
    }

    public void setInvId(long invId) {
        this.invId = invId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getProfit() {
        return profit;
    }

    public void setProfit(BigDecimal profit) {
        this.profit = profit;
    }

    @Override
    public String toString() {
        // Only invName is quoted; the BigDecimal values print through BigDecimal.toString, so a
        // value such as 1E+3 can appear in exponent form.
        return "ReportProfitItem{" +
                "invName='" + invName + '\'' +
                ", invId=" + invId +
                ", amount=" + amount +
                ", profit=" + profit +
                '}';
    }
}
