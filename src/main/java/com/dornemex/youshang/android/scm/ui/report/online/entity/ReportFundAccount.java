/*
 * Getter-only holder for one account row: a name with a balance and an amount, and no setters or
 * constructor.
 */
package com.dornemex.youshang.android.scm.ui.report.online.entity;

import java.math.BigDecimal;

public class ReportFundAccount {

    private BigDecimal balance;
    private String name;
    private BigDecimal amount;

    public BigDecimal getBalance() {
        return balance;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
