/*
 * Stores system-wide settings as an ORMLite table row: price and quantity precision, feature
 * switches for the cashier, tax, serial-number, warranty and online-store options, and company
 * contact details. Every setting uses a boxed type, so any of them can be null when it was never
 * filled, and callers must check before unboxing. The setters for company name, address, postal
 * code, phone and fax turn null or empty input into an empty string through TextUtils.isEmpty. The
 * other setters store their argument as given. ControlDate and LastClearDate are kept as strings,
 * so their format is whatever the writer supplied.
 */
package com.dornemex.youshang.android.scm.model.sys;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.io.Serializable;
import java.math.BigDecimal;

@DatabaseTable
public class SystemProfile extends BaseModel implements Serializable {

    private static final long serialVersionUID = -8673413845169594890L;

    /**
     * The id is boxed, so it stays null until ORMLite inserts the row and fills in the generated
     * key.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private String ControlDate;// 年初化日期

    /**
     * Both precision fields are nullable Integers; code that unboxes them without a check throws
     * when the column was never stored.
     */
    @DatabaseField
    private Integer PricePrecision;// 单价精度

    @DatabaseField
    private Integer QtyPrecision;// 数量精度

    @DatabaseField
    private Boolean RequiredCheckStore;// 新增商品时必须启用仓位

    @DatabaseField
    private Boolean BillRequiredCheck;// 是否启用出纳(单据)

    /**
     * Unlike the other tax setting, TaxRequiredCheck, this one is a BigDecimal rather than a
     * Boolean flag.
     */
    @DatabaseField
    private BigDecimal TaxRequiredInput;
    
    @DatabaseField
    private String LastClearDate;// 最后清帐日期
    
    @DatabaseField
    private Boolean SkuRequired;// 商品属性启用条件
    
    @DatabaseField
    private String CompanyName;//公司名称
    
    @DatabaseField
    private String CompanyAddr;//公司地址
    
    @DatabaseField
    private Boolean ISSERNUM;// 商品编号启用条件

    @DatabaseField
    private String CompanyPostalCode;// 邮编

    @DatabaseField
    private String Phone;// 电话

    @DatabaseField
    private String DefaultInvAcctMethod;// 默认库存核算方法

    @DatabaseField
    private String Fax;// 传真

    @DatabaseField
    private Boolean TaxRequiredCheck;

    @DatabaseField
    private Boolean ISWARRANTY;// 是否启用保修信息
    
    @DatabaseField
    private Boolean HasOnlineStore;// 是否拥有在线商店
    
    @DatabaseField
    private Boolean AutoFillSettAmount;// 是否自动填充结算金额
    
    @DatabaseField
    private Boolean ProductPriceContainTax;//商品单价是否含税
    
    
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Overrides the BaseModel setter with a boxed parameter, so the key can be set back to null.
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getControlDate() {
        return ControlDate;
    }

    public void setControlDate(String controlDate) {
        ControlDate = controlDate;
    }

    public Integer getPricePrecision() {
        return PricePrecision;
    }

    public void setPricePrecision(Integer pricePrecision) {
        PricePrecision = pricePrecision;
    }

    public Integer getQtyPrecision() {
        return QtyPrecision;
    }

    public void setQtyPrecision(Integer qtyPrecision) {
        QtyPrecision = qtyPrecision;
    }

    public Boolean getRequiredCheckStore() {
        return RequiredCheckStore;
    }

    public void setRequiredCheckStore(Boolean requiredCheckStore) {
        RequiredCheckStore = requiredCheckStore;
    }

    public Boolean getBillRequiredCheck() {
        return BillRequiredCheck;
    }

    public void setBillRequiredCheck(Boolean billRequiredCheck) {
        BillRequiredCheck = billRequiredCheck;
    }

    public BigDecimal getTaxRequiredInput() {
        return TaxRequiredInput;
    }

    public String getLastClearDate() {
        return LastClearDate;
    }

    public void setLastClearDate(String lastClearDate) {
        LastClearDate = lastClearDate;
    }

    public void setTaxRequiredInput(BigDecimal taxRequiredInput) {
        TaxRequiredInput = taxRequiredInput;
    }

    public Boolean getSkuRequired() {
        return SkuRequired;
    }

    public void setSkuRequired(Boolean skuRequired) {
        SkuRequired = skuRequired;
    }

    public String getCompanyPostalCode() {
        return CompanyPostalCode;
    }

    public void setCompanyPostalCode(String companyPostalCode) {
        // TextUtils.isEmpty is true for both null and "", so a null postal code is stored as an
        // empty string.
        if(TextUtils.isEmpty(companyPostalCode)){
            companyPostalCode="";
        }
        CompanyPostalCode = companyPostalCode;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        // Same handling as the postal code: null becomes "", while whitespace-only input such as "
        // " is not empty and is kept unchanged.
        if(TextUtils.isEmpty(phone)){
            phone="";
        }
        Phone = phone;
    }

    public Boolean getISWARRANTY() {
        return ISWARRANTY;
    }

    public void setISWARRANTY(Boolean iSWARRANTY) {
        ISWARRANTY = iSWARRANTY;
    }

    public String getFax() {
        return Fax;
    }

    public void setFax(String fax) {
        // A null fax becomes "" here, so a null value can only come from an object whose fax was
        // never passed through this setter.
        if(TextUtils.isEmpty(fax)){
            fax="";
        }
        Fax = fax;
    }

    public Boolean getTaxRequiredCheck() {
        return TaxRequiredCheck;
    }

    public void setTaxRequiredCheck(Boolean taxRequiredCheck) {
        TaxRequiredCheck = taxRequiredCheck;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        // Null or empty company names are stored as "", so code that reads the name after this
        // setter does not need a null check.
        if(TextUtils.isEmpty(companyName)){
            companyName="";
        }
        CompanyName = companyName;
    }

    public String getCompanyAddr() {
        return CompanyAddr;
    }

    public void setCompanyAddr(String companyAddr) {
        if(TextUtils.isEmpty(companyAddr)){
            companyAddr="";
        }
        CompanyAddr = companyAddr;
    }

    public Boolean getISSERNUM() {
        return ISSERNUM;
    }

    public void setISSERNUM(Boolean iSSERNUM) {
        ISSERNUM = iSSERNUM;
    }

    public String getDefaultInvAcctMethod() {
        return DefaultInvAcctMethod;
    }

    public void setDefaultInvAcctMethod(String defaultInvAcctMethod) {
        // Stored as given, without the empty-string handling that the contact fields get.
        DefaultInvAcctMethod = defaultInvAcctMethod;
    }

    public Boolean getHasOnlineStore() {
        return HasOnlineStore;
    }

    public void setHasOnlineStore(Boolean hasOnlineStore) {
        HasOnlineStore = hasOnlineStore;
    }

    public Boolean getAutoFillSettAmount() {
        return AutoFillSettAmount;
    }

    public void setAutoFillSettAmount(Boolean autoFillSettAmount) {
        AutoFillSettAmount = autoFillSettAmount;
    }

    public Boolean getProductPriceContainTax() {
        return ProductPriceContainTax;
    }

    public void setProductPriceContainTax(Boolean productPriceContainTax) {
        ProductPriceContainTax = productPriceContainTax;
    }
    
}
