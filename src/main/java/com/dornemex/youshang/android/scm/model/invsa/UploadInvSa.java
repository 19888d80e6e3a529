/*
 * Carries a bill as plain Serializable values, with nested UploadSaleInventory lines and
 * UploadSettleBillEntry accounts, and has no ORMLite or Jackson annotations. Money totals, total
 * quantity and the bill date are held as strings, so whoever fills the object chooses the text
 * format. The class performs no conversion or checking. Every field has a plain getter and setter,
 * and there is no other logic.
 */
package com.dornemex.youshang.android.scm.model.invsa;

import com.dornemex.youshang.android.scm.model.settacct.UploadSettleBillEntry;

import java.io.Serializable;
import java.util.List;

public class UploadInvSa implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * field changes; fields added later come back null.
     */
    private static final long serialVersionUID = -699808140641326412L;

    private Long tempId;

    private Long shopId;

    private Long onlineId;

    /** 单据日期 */
    private String createDate;

    /** 收款对象 客户，供应商*/
    private Long customerId;

    /** 业务类型 */
    private Long transType;

    /** 结算账户 */
    private List<UploadSettleBillEntry> accounts;

    /** 客户名称 */
    private String customerName;

    /** 手续费 */
    private String chargeContack;

    /** 总数量 */
    private String totalQty;

    /** 现金优惠 */
    private String rpAmount;

    /** 总金额 */
    private String totalAmount;

    /** 单据状态 */
    private Integer state;

    /** 备注 */
    private String remark;

    /** 商品集合 */
    private List<UploadSaleInventory> invs;

    /** 经手人 */
    private Long empId;

    /** 单据类型 */
    private String billType;

    private String thirdPartyNo;
    
    /** 审核状态 */
    private Integer isCheck;

    /**
     * The member and cashier fields match the like-named fields of InvSa, except memberSrc, which
     * has no counterpart there.
     */
    private Long memberId;

    private String memberName;

    private Long cashierId;

    private String cashierName;

    private String memberPhone;
    
    private String memberSrc;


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

    /**
     * Holds a bare Long id, whereas InvSa keeps the contact as a Contack object plus a String
     * contackid.
     */
    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Long getTransType() {
        return transType;
    }

    public void setTransType(Long transType) {
        this.transType = transType;
    }

    public List<UploadSettleBillEntry> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<UploadSettleBillEntry> accounts) {
        this.accounts = accounts;
    }

    /**
     * Unlike InvSa's BigDecimal chargeContack, this is a String and is passed through untouched.
     * Null, empty or non-numeric text is kept exactly as given, and the same holds for totalQty,
     * rpAmount and totalAmount.
     */
    public String getChargeContack() {
        return chargeContack;
    }

    public void setChargeContack(String chargeContack) {
        this.chargeContack = chargeContack;
    }

    public String getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(String totalQty) {
        this.totalQty = totalQty;
    }

    public String getRpAmount() {
        return rpAmount;
    }

    public void setRpAmount(String rpAmount) {
        this.rpAmount = rpAmount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * A String here, while InvSa holds Dates, so its format is whatever the setter received.
     */
    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the live list, which stays null unless it has been set.
     */
    public List<UploadSaleInventory> getInvs() {
        return invs;
    }

    public void setInvs(List<UploadSaleInventory> invs) {
        this.invs = invs;
    }

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getThirdPartyNo() {
        return thirdPartyNo;
    }

    public void setThirdPartyNo(String thirdPartyNo) {
        this.thirdPartyNo = thirdPartyNo;
    }

    /**
     * An Integer, so unlike InvSa's int isCheck it is null until set.
     */
    public Integer getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(Integer isCheck) {
        this.isCheck = isCheck;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public Long getCashierId() {
        return cashierId;
    }

    public void setCashierId(Long cashierId) {
        this.cashierId = cashierId;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public void setMemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
    }

    public String getMemberSrc() {
        return memberSrc;
    }

    public void setMemberSrc(String memberSrc) {
        this.memberSrc = memberSrc;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

}
