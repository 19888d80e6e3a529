/*
 * Figures for the report home screen: sale count, sales total, account balance sum, receivables,
 * return amount and gross profit, plus a status code. Each is a plain field behind a getter and
 * setter, with no toString and no checks.
 */
package com.dornemex.youshang.android.scm.ui.report.online.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReportHomeResult implements Serializable {

    /**
     * Raw int with no values defined in this class; an unset status reads 0.
     */
    private int status;

    /**
     * Only saleNum is a primitive count; every amount below is a BigDecimal that stays null when
     * unset, so callers need a null check before doing arithmetic.
     */
    private long saleNum; // 销售数量
    private BigDecimal totalAmount; // 销售总额
    private BigDecimal in; // 账户余额合计
    private BigDecimal toReceive; // 应收账款
    private BigDecimal backAmount; // 退货金额
    private BigDecimal totalProfit; // 销售毛利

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

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getIn() {
        return in;
    }

    public void setIn(BigDecimal in) {
        this.in = in;
    }

    public BigDecimal getToReceive() {
        return toReceive;
    }

    public void setToReceive(BigDecimal toReceive) {
        this.toReceive = toReceive;
    }

    public BigDecimal getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(BigDecimal backAmount) {
        this.backAmount = backAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }
}
