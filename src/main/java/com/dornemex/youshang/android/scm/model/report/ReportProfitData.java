/*
 * Holds one profit report result as a serializable value object: a bill count kept as text, amount
 * and profit totals as BigDecimal, and a list of per-item rows. Callers fill it through the
 * setters and read it back through the getters, and nothing is computed or validated in between.
 */
package com.dornemex.youshang.android.scm.model.report;

import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportProfitItem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ReportProfitData implements Serializable {

    /**
     * The bill count is a String, so it is kept exactly as supplied and never parsed or checked as
     * a number.
     */
    private String totalBillNum;

    private BigDecimal totalAmount;

    private BigDecimal totalProfit;

    /**
     * Serializing this object only succeeds if the list it holds and every ReportProfitItem in it
     * are serializable as well.
     */
    private List<ReportProfitItem> inventoryProfitInfo;

    public String getTotalBillNum() {
        return totalBillNum;
    }

    public void setTotalBillNum(String totalBillNum) {
        this.totalBillNum = totalBillNum;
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

    public List<ReportProfitItem> getInventoryProfitInfo() {
        return inventoryProfitInfo;
    }

    public void setInventoryProfitInfo(List<ReportProfitItem> inventoryProfitInfo) {
        this.inventoryProfitInfo = inventoryProfitInfo;
    }

    @Override
    public String toString() {
        // The list is printed through its own toString, so the output grows with the number of
        // items.
        return "ReportProfitData{"
                + "totalBillNum='" + totalBillNum + '\''
                + ", totalAmount=" + totalAmount
                + ", totalProfit=" + totalProfit
                + ", inventoryProfitInfo=" + inventoryProfitInfo
                + '}';
    }
}
