/*
 * Profit ranking response: a status code, the period's sales total, gross profit and order count,
 * and a list of ReportProfitItem rows. The setter stores the caller's list by reference and the
 * getter hands back that same list.
 */
package com.dornemex.youshang.android.scm.ui.report.online.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ReportProfitResult implements Serializable {

    /**
     * Unlike the other fields, status is left out of toString, so logged output does not show it.
     */
    private int status;
    private BigDecimal totalAmount; // 销售总额
    private BigDecimal totalProfit; // 销售毛利
    /**
     * Order count is a primitive long and reads 0 when unset, while the two totals above read
     * null.
     */
    private long totalBillNum; // 销售单量
    private List<ReportProfitItem> inventoryProfitInfo; // 销售商品信息

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public long getTotalBillNum() {
        return totalBillNum;
    }

    public void setTotalBillNum(long totalBillNum) {
        this.totalBillNum = totalBillNum;
    }

    public List<ReportProfitItem> getInventoryProfitInfo() {
        return inventoryProfitInfo;
    }

    public void setInventoryProfitInfo(List<ReportProfitItem> inventoryProfitInfo) {
        this.inventoryProfitInfo = inventoryProfitInfo;
    }

    @Override
    public String toString() {
        return "ReportProfitResult{" +
                "totalAmount=" + totalAmount +
                ", totalProfit=" + totalProfit +
                ", totalBillNum=" + totalBillNum +
                ", inventoryProfitInfo=" + inventoryProfitInfo +
                '}';
    }
}
