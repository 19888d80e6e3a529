/*
 * Carries a receipt's data in a plain object with no ORMLite annotations and no Serializable
 * marker, for code that builds the data to be uploaded. Most of its fields share names and types
 * with Receipt, but the contact appears only as the id buId, the bill date is named date, and the
 * entry lists use UploadSettleEntry and UploadVerificaEntry. It adds tempId and payorId, which
 * Receipt does not have.
 */
package com.dornemex.youshang.android.scm.model.receipt;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class UploadReceipt {
    /**
     * Boxed, so it stays null until set.
     */
    private Long onlineId;

    private String billType;

    /**
     * Plain Date with no declared format; how it is written out is left to whoever consumes this
     * object.
     */
    private Date date;

    private String billNo;

    /**
     * The contact is given here only as its id, not as a Contack object.
     */
    private Long buId;

    private String cur;

    private Float curRate;

    /**
     * Kept as BigDecimal so that amounts keep their exact decimal value.
     */
    private BigDecimal amount;

    private Float adjustRate;

    private Long payMethod;

    private String userName;

    private String desc;

    private Integer payStatus;

    private String orderNo;

    private BigDecimal deAmount;

    private BigDecimal hxAmount;

    private BigDecimal bhxAmount;

    private String settleMan;

    private String transType;

    private Long voucherId;

    /**
     * Primitive long, so it reads 0 rather than null when no payee is set.
     */
    private long payeeId;

    /**
     * Boxed, so it stays null until set, unlike payeeId and payorId.
     */
    private Integer state;
    /**
     * Holds the upload-side entry type, not Receipt's SettleEntry, so each entry must be built
     * separately.
     */
    private List<UploadSettleEntry> settaccts;

    /**
     * These entries hold hxAmount as a String, unlike the BigDecimal hxAmount on this class.
     */
    private List<UploadVerificaEntry> verificas;

    /**
     * Not present on Receipt; boxed, so it stays null unless set.
     */
    private Long tempId;

    /**
     * Primitive long with no counterpart on Receipt; it defaults to 0.
     */
    private long payorId;

    public Long getTempId() {
        return tempId;
    }

    public void setTempId(Long tempId) {
        this.tempId = tempId;
    }

    public Long getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(Long onlineId) {
        this.onlineId = onlineId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getBuId() {
        return buId;
    }

    public void setBuId(Long buId) {
        this.buId = buId;
    }

    public String getCur() {
        return cur;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public Float getCurRate() {
        return curRate;
    }

    public void setCurRate(Float curRate) {
        this.curRate = curRate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Float getAdjustRate() {
        return adjustRate;
    }

    public void setAdjustRate(Float adjustRate) {
        this.adjustRate = adjustRate;
    }

    public Long getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(Long payMethod) {
        this.payMethod = payMethod;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public BigDecimal getDeAmount() {
        return deAmount;
    }

    public void setDeAmount(BigDecimal deAmount) {
        this.deAmount = deAmount;
    }

    public BigDecimal getHxAmount() {
        return hxAmount;
    }

    public void setHxAmount(BigDecimal hxAmount) {
        this.hxAmount = hxAmount;
    }

    public BigDecimal getBhxAmount() {
        return bhxAmount;
    }

    public void setBhxAmount(BigDecimal bhxAmount) {
        this.bhxAmount = bhxAmount;
    }

    public String getSettleMan() {
        return settleMan;
    }

    public void setSettleMan(String settleMan) {
        this.settleMan = settleMan;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public Long getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(Long voucherId) {
        this.voucherId = voucherId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public List<UploadSettleEntry> getSettaccts() {
        return settaccts;
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setSettaccts(List<UploadSettleEntry> settaccts) {
        this.settaccts = settaccts;
    }

    public List<UploadVerificaEntry> getVerificas() {
        return verificas;
    }

    /**
     * Stores the list by reference, as setSettaccts does.
     */
    public void setVerificas(List<UploadVerificaEntry> verificas) {
        this.verificas = verificas;
    }

    public long getPayeeId() {
        return payeeId;
    }

    public void setPayeeId(long payeeId) {
        this.payeeId = payeeId;
    }

    /**
     * Returns 0 when no payor was ever set.
     */
    public long getPayorId() {
        return payorId;
    }

    public void setPayorId(long payorId) {
        this.payorId = payorId;
    }

}
