/*
 * Getter-only summary of fund totals with a list of ReportFundAccount rows; with no setters or
 * constructor, its private fields are filled only reflectively or stay null.
 */
package com.dornemex.youshang.android.scm.ui.report.online.entity;

import java.math.BigDecimal;
import java.util.List;

public class ReportFundSummary {

    private BigDecimal in;
    private BigDecimal out;
    private BigDecimal toPay;
    private List<ReportFundAccount> accounts;

    public BigDecimal getIn() {
        return in;
    }

    public BigDecimal getOut() {
        return out;
    }

    public BigDecimal getToPay() {
        return toPay;
    }

    public List<ReportFundAccount> getAccounts() {
        return accounts;
    }
}
