/*
 * Holds one grouped fund account for a sale: its id, display name and amount. All three fields are
 * object types, so any value the caller or a parser never sets reads as null, not as zero.
 */
package com.dornemex.youshang.android.sale.model.fund;

import java.math.BigDecimal;

public class SaleFundAccount {

    private Long groupAccountId;
    private String groupAccountName;
    private BigDecimal groupAmount;

    public BigDecimal getGroupAmount() {
        return groupAmount;
    }

    public void setGroupAmount(BigDecimal groupAmount) {
        this.groupAmount = groupAmount;
    }

    public Long getGroupAccountId() {
        return groupAccountId;
    }

    public void setGroupAccountId(Long groupAccountId) {
        this.groupAccountId = groupAccountId;
    }

    public String getGroupAccountName() {
        return groupAccountName;
    }

    public void setGroupAccountName(String groupAccountName) {
        this.groupAccountName = groupAccountName;
    }
}
