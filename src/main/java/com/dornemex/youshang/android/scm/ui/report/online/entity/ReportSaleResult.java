/*
 * Sales ranking response: a status code, the total quantity and amount sold, and the list of
 * ReportSaleItem rows, each field behind a getter and setter.
 */
package com.dornemex.youshang.android.scm.ui.report.online.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ReportSaleResult implements Serializable {

    /**
     * Raw int with no values defined here; it reads 0 when unset.
     */
    private int status;
    private long saleNum; // 销售数量
    private BigDecimal saleAmount; // 销售金额
    private List<ReportSaleItem> inventorySaleInfo;// 销售商品信息

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(long saleNum) {
        this.saleNum = saleNum;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public List<ReportSaleItem> getInventorySaleInfo() {
        return inventorySaleInfo;
    }

    public void setInventorySaleInfo(List<ReportSaleItem> inventorySaleInfo) {
        this.inventorySaleInfo = inventorySaleInfo;
    }

    @Override
    public String toString() {
        // status is left out of the text, and the item list prints through its own toString, so a
        // null list shows as null.
        return "ReportSaleResult{" +
                "saleNum=" + saleNum +
                ", saleAmount=" + saleAmount +
                ", inventorySaleInfo=" + inventorySaleInfo +
                '}';
    }
}
