/*
 * Fund report payload: receipt and payment balance totals, the amounts to settle and to receive,
 * and the per-account rows as ReportFundItem objects. Every field starts null until set. The
 * setter stores the given list by reference and the getter returns that same list, so edits made
 * through getAccounts change this object.
 */
package com.dornemex.youshang.android.scm.ui.report.online.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ReportFundResult implements Serializable {

    private BigDecimal in; // 账户余额合计(收款)
    private BigDecimal out; // 账户余额合计(付款)
    private BigDecimal toPay; // 应结算账款
    private BigDecimal toReceive; // 应收
    private List<ReportFundItem> accounts; // 账户信息

    public BigDecimal getIn() {
        return in;
    }

    public void setIn(BigDecimal in) {
        this.in = in;
    }

    public BigDecimal getOut() {
        return out;
    }

    public void setOut(BigDecimal out) {
        this.out = out;
    }

    public BigDecimal getToPay() {
        return toPay;
    }

    public void setToPay(BigDecimal toPay) {
        this.toPay = toPay;
    }

    public BigDecimal getToReceive() {
        return toReceive;
    }

    public void setToReceive(BigDecimal toReceive) {
        this.toReceive = toReceive;
    }

    public List<ReportFundItem> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<ReportFundItem> accounts) {
        this.accounts = accounts;
    }

    @Override
    public String toString() {
        // Accounts render through the list's own toString, which for standard JDK lists calls
        // ReportFundItem.toString on each row.
        return "ReportFundResult{" +
                "in=" + in +
                ", out=" + out +
                ", toPay=" + toPay +
                ", toReceive=" + toReceive +
                ", accounts=" + accounts +
                '}';
    }
}
