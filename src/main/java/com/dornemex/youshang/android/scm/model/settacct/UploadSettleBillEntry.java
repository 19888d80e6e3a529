/*
 * Holds a flat set of settlement values: the account id, payment, way and its id, the receiving
 * account, and the online payment references. It has no persistence annotations, no Serializable
 * marker and no logic, only getters and setters. Its property names match SettleEntry's JSON
 * names, including payUniqueno and payResultno, so the values of the two classes line up field by
 * field.
 */
package com.dornemex.youshang.android.scm.model.settacct;

import java.math.BigDecimal;

public class UploadSettleBillEntry {
    private Long accId;

    /**
     * A BigDecimal that matches SettleEntry.payment, which is stored in the amount column there.
     */
    private BigDecimal payment;

    private Long wayId;

    private String account;

    private String way;

    /**
     * payUniqueno corresponds to SettleEntry.onlineBillNo, and payResultno to
     * SettleEntry.onlineTradeNo.
     */
    private String payUniqueno;

    private String payResultno;

    private String settlement;

    private String payRefNo;

    private String payDeviceNo;

    private String payTerminalNo;

    private String payStoreNo;

    private String payTrxid;

    private String tradeType;

    /**
     * Every field is an object type, so any value never set stays null.
     */
    public Long getAccId() {
        return accId;
    }

    public void setAccId(Long accId) {
        this.accId = accId;
    }

    public BigDecimal getPayment() {
        return payment;
    }

    public void setPayment(BigDecimal payment) {
        this.payment = payment;
    }

    public Long getWayId() {
        return wayId;
    }

    public void setWayId(Long wayId) {
        this.wayId = wayId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public String getSettlement() {
        return settlement;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    public String getPayUniqueno() {
        return payUniqueno;
    }

    public void setPayUniqueno(String payUniqueno) {
        this.payUniqueno = payUniqueno;
    }

    public String getPayResultno() {
        return payResultno;
    }

    public void setPayResultno(String payResultno) {
        this.payResultno = payResultno;
    }

    public String getPayRefNo() {
        return payRefNo;
    }

    public void setPayRefNo(String payRefNo) {
        this.payRefNo = payRefNo;
    }

    public String getPayDeviceNo() {
        return payDeviceNo;
    }

    public void setPayDeviceNo(String payDeviceNo) {
        this.payDeviceNo = payDeviceNo;
    }

    public String getPayTerminalNo() {
        return payTerminalNo;
    }

    public void setPayTerminalNo(String payTerminalNo) {
        this.payTerminalNo = payTerminalNo;
    }

    public String getPayStoreNo() {
        return payStoreNo;
    }

    public void setPayStoreNo(String payStoreNo) {
        this.payStoreNo = payStoreNo;
    }

    public String getPayTrxid() {
        return payTrxid;
    }

    public void setPayTrxid(String payTrxid) {
        this.payTrxid = payTrxid;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
