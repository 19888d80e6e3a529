/*
 * One row of the sales ranking: product name and key, quantity sold and its sale order count, with
 * plain getters and setters.
 */
package com.dornemex.youshang.android.scm.ui.report.online.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReportSaleItem implements Serializable {

    private String invName; // 名称
    private long invId; // 主键ID
    private BigDecimal amount; // 数量
    /**
     * Unlike amount, which is a nullable BigDecimal, billNum is a primitive long, so a missing
     * value shows as 0 rather than null.
     */
    private long billNum; // 销售单量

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

    public long getBillNum() {
        return billNum;
    }

    public void setBillNum(long billNum) {
        this.billNum = billNum;
    }

    @Override
    public String toString() {
        return "ReportSaleItem{" +
                "invName='" + invName + '\'' +
                ", invId=" + invId +
                ", amount=" + amount +
                ", billNum=" + billNum +
                '}';
    }
}
