/*
 * Mutable bean for one settlement account in the fund report: its database key, display name, code
 * and live balance, each with a getter and setter. The id is a primitive long, so an unset key
 * reads 0, while an unset balance stays null.
 */
package com.dornemex.youshang.android.scm.ui.report.online.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReportFundItem implements Serializable {

    private long id; // 科目主键ID
    private String name; // 结算账户名
    private String number; // 结算账户编码
    private BigDecimal currentAmount; // 结算账户实时余额

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public BigDecimal getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(BigDecimal currentAmount) {
        this.currentAmount = currentAmount;
    }

    @Override
    public String toString() {
        // Builds a debug string that quotes name and number; null values print as the word null.
        return "ReportFundItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", currentAmount=" + currentAmount +
                '}';
    }
}
