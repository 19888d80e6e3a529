/*
 * Holds one fund-detail row as plain fields that the code building the list sets one by one.
 * Nothing is checked or worked out here, so any field left unset stays null, and showDate stays
 * false. billId, accountId, contackId, contackPhone, contackInitial and memberName have setters
 * only, so this class gives no way to read them back.
 */
package com.dornemex.youshang.android.sale.model.fund;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One money movement of the fund detail: a settlement line of a paid sale bill (transType 150601)
 * or return (150602), with its account, its payer and whether the list shows its date header.
 */
public class SaleFundAccountItem {

    private Long billId;
    private String billNo;
    /**
     * Nothing here links transType to the sign of amount, so code that must tell a sale from a
     * return has to check transType itself.
     */
    private Long transType;
    private Date createDate;
    /**
     * BigDecimal keeps the money exact, and it stays null until setAmount is called.
     */
    private BigDecimal amount;

    private Long accountId;
    private String accountName;

    /**
     * The contact fields and the member fields are set separately, so either group can be filled
     * while the other stays null.
     */
    private Long contackId;
    private String contackName;
    private String contackPhone;
    private String contackInitial;

    private String memberName;
    private String memberPhone;

    /** 同一天的第一条才显示日期 */
    private boolean showDate;

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getTransType() {
        return transType;
    }

    public void setTransType(Long transType) {
        this.transType = transType;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setContackId(Long contackId) {
        this.contackId = contackId;
    }

    public String getContackName() {
        return contackName;
    }

    public void setContackName(String contackName) {
        this.contackName = contackName;
    }

    public void setContackPhone(String contackPhone) {
        this.contackPhone = contackPhone;
    }

    public void setContackInitial(String contackInitial) {
        this.contackInitial = contackInitial;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public void setMemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
    }

    public boolean isShowDate() {
        return showDate;
    }

    /**
     * This class never compares dates, so the code building the list sets this flag by the
     * same-day rule above.
     */
    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }
}
