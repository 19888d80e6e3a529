/*
 * Serializable description of one payment request: a voucher number, bill number, name,
 * description, amount, payment type and an optional settlement entry. One constructor fixes only
 * the payment type. The other fields are filled through setters before the object is passed on.
 * Java serialization writes settleEntry along with the rest, so it succeeds only if that object's
 * runtime type is also Serializable.
 */
package com.dornemex.youshang.android.sale.model.pay;

import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 支付信息
 *
 */

public class PayInfo implements Serializable {

    private String uniqueNo;//流水凭证号
    private String billNo;//单号
    private String billName;//业务名称
    private String billDesc;//业务描述
    private BigDecimal amount;//支付金额
    private PayResult.PAYTYPE payType;//支付类型
    private SettleEntry settleEntry;

    public PayInfo() {
    }

    /**
     * Sets payType alone. uniqueNo, billNo, amount and the other fields stay null until their
     * setters are called.
     */
    public PayInfo(PayResult.PAYTYPE payType) {
        this.payType = payType;
    }

    public String getUniqueNo() {
        return uniqueNo;
    }

    public void setUniqueNo(String uniqueNo) {
        this.uniqueNo = uniqueNo;
    }

    public String getBillName() {
        return billName;
    }

    public void setBillName(String billName) {
        this.billName = billName;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillDesc() {
        return billDesc;
    }

    public void setBillDesc(String billDesc) {
        this.billDesc = billDesc;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public PayResult.PAYTYPE getPayType() {
        return payType;
    }

    public void setPayType(PayResult.PAYTYPE payType) {
        this.payType = payType;
    }

    public SettleEntry getSettleEntry() {
        return settleEntry;
    }

    public void setSettleEntry(SettleEntry settleEntry) {
        this.settleEntry = settleEntry;
    }

    /**
     * Leaves settleEntry out of the text, so two objects that differ only in their settlement
     * entry print the same.
     */
    @Override
    public String toString() {
        return "PayInfo{" +
                "uniqueNo='" + uniqueNo + '\'' +
                ", billNo='" + billNo + '\'' +
                ", billName='" + billName + '\'' +
                ", billDesc='" + billDesc + '\'' +
                ", amount=" + amount +
                ", payType=" + payType +
                '}';
    }
}
