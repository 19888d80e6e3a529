/*
 * Holds one detail line of a bill as an ORMLite row whose most columns are given an "f"-prefixed
 * name through columnName, alongside several plain fields that are never stored. Most numeric
 * fields start at zero and the flags at fixed values, and inout starts at IN, so a new line can be
 * saved without setting them. id, billId, entryId, skuId, srcBillEntryId and the text and date
 * fields start null instead. The unit, location and inventory objects sit beside their stored ids
 * and are not synchronised with them here. clone copies the line and gives the copy its own
 * Inventory.
 */
package com.dornemex.youshang.android.scm.model.invpu;

import com.j256.ormlite.field.DatabaseField;
import com.dornemex.youshang.android.scm.model.base.XModel;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.Unit;

import java.math.BigDecimal;
import java.util.Date;

public class InvPuEntry2 extends XModel implements Cloneable {
    /**
     * inout on a new line starts at IN; OUT is the constant with the opposite sign.
     */
    public static final int IN = 1;
    public static final int OUT = -1;

    private static final long serialVersionUID = 1L;
    /**
     * A Long with no initial value, so it stays null until ORMLite assigns it when the row is
     * inserted.
     */
    @DatabaseField(generatedId = true)
    private Long id;
    /**
     * Column name is lower-case "fdbid"; starts at 0 rather than null.
     */
    @DatabaseField(columnName = "fdbid")
    private Long fdbId = 0L;
    /**
     * skuId and skuName use the field names as column names and start null.
     */
    @DatabaseField
    private Long skuId;
    @DatabaseField
    private String skuName;
    /**
     * salePrice and taxPrice are held as text, unlike the BigDecimal price column, so they are
     * stored exactly as written and must be parsed before any arithmetic.
     */
    @DatabaseField
    private String salePrice;
    @DatabaseField
    private String taxPrice;
    /**
     * Starts null, while srcBillId below starts at 0, so code that checks the two must handle both
     * kinds of unset value.
     */
    @DatabaseField(columnName = "fsrcBillEntryId")
    private Long srcBillEntryId;

    /**
     * Not annotated, so it is not stored; it is kept apart from location and is not updated when
     * setLocation is called.
     */
    private String locationName;

    //功能相关
    private String tempId; //临时ID
    private Unit unit; //计量单位
    private Location location; //仓位
    /**
     * Replaced by its own clone in clone, unlike unit and location.
     */
    private Inventory inventory;

    /**
     * billId and entryId start null and are only set through their setters.
     */
    @DatabaseField(columnName = "fbillId")
    private Long billId;
    @DatabaseField(columnName = "fentryId")
    private Long entryId;
    /**
     * Starts at 0 rather than null so a fresh line can be saved and unboxed without setting it.
     */
    @DatabaseField(columnName = "ftransType")
    private Long transType = 0L;
    @DatabaseField(columnName = "fcategoryId")
    private Long categoryId = 0L;
    @DatabaseField(columnName = "fdate")
    private Date date; //单据日期
    @DatabaseField(columnName = "fsrcOrderNo")
    private String srcOrderNo; //源单单据编号
    @DatabaseField(columnName = "finvId")
    private Long invId = 0L;
    @DatabaseField(columnName = "flocationId")
    private Long locationId = 0L;
    @DatabaseField(columnName = "ftoLocationId")
    private Long toLocationId = 0L;
    @DatabaseField(columnName = "fmainUnitId")
    private Long mainUnitId = 0L;
    /**
     * The quantity fields and unitRate all start at BigDecimal.ZERO; this class never derives one
     * from another, so callers must keep them consistent.
     */
    @DatabaseField(columnName = "fmainQty")
    private BigDecimal mainQty = BigDecimal.ZERO;
    @DatabaseField(columnName = "fassistQty")
    private BigDecimal assistQty = BigDecimal.ZERO;
    @DatabaseField(columnName = "funitRate")
    private BigDecimal unitRate = BigDecimal.ZERO;
    @DatabaseField(columnName = "fQty")
    private BigDecimal qty = BigDecimal.ZERO;
    /**
     * New lines default to IN (1).
     */
    @DatabaseField(columnName = "finout")
    private Integer inout = IN;
    /**
     * isFree false, isInv true and isTax true by default; the setters accept null, and unboxing a
     * null Boolean in a condition throws NullPointerException.
     */
    @DatabaseField(columnName = "fisFree")
    private Boolean isFree = false;
    @DatabaseField(columnName = "fisInv")
    private Boolean isInv = true;
    @DatabaseField(columnName = "fprice")
    private BigDecimal price = BigDecimal.ZERO;
    @DatabaseField(columnName = "fisTax")
    private Boolean isTax = true;
    @DatabaseField(columnName = "fdisRate")
    private BigDecimal disRate = BigDecimal.ZERO;
    @DatabaseField(columnName = "fdisAmount")
    private BigDecimal disAmount = BigDecimal.ZERO;
    /**
     * amount, tax and taxAmount are stored independently and never recomputed here, so whoever
     * changes price, quantities or taxRate must also set them.
     */
    @DatabaseField(columnName = "famount")
    private BigDecimal amount = BigDecimal.ZERO;
    @DatabaseField(columnName = "ftaxRate")
    private BigDecimal taxRate = BigDecimal.ZERO;
    @DatabaseField(columnName = "ftax")
    private BigDecimal tax = BigDecimal.ZERO;
    @DatabaseField(columnName = "ftaxAmount")
    private BigDecimal taxAmount = BigDecimal.ZERO;
    /**
     * Starts at 0; the meaning of each value is not defined in this class.
     */
    @DatabaseField(columnName = "fcostRule")
    private Integer costRule = 0;
    @DatabaseField(columnName = "fisCost")
    private Boolean isCost = false;
    @DatabaseField(columnName = "funitCost")
    private BigDecimal unitCost = BigDecimal.ZERO;
    @DatabaseField(columnName = "fcost")
    private BigDecimal cost = BigDecimal.ZERO;
    @DatabaseField(columnName = "finvoiceMainQty")
    private BigDecimal invoiceMainQty = BigDecimal.ZERO;
    @DatabaseField(columnName = "finvoiceAssistQty")
    private BigDecimal invoiceAssistQty = BigDecimal.ZERO;
    @DatabaseField(columnName = "fcustQtyMain")
    private BigDecimal custQtyMain = BigDecimal.ZERO;
    @DatabaseField(columnName = "fcustQtyAssist")
    private BigDecimal custQtyAssist = BigDecimal.ZERO;
    /**
     * Column "fdesc"; starts null.
     */
    @DatabaseField(columnName = "fdesc")
    private String desc;
    @DatabaseField(columnName = "fpayAmount")
    private BigDecimal payAmount = BigDecimal.ZERO;
    @DatabaseField(columnName = "fspecialPrice")
    private Boolean specialPrice = false;
    /**
     * These link ids start at 0L rather than null, so they can be unboxed safely until a setter
     * stores null.
     */
    @DatabaseField(columnName = "fcostId")
    private Long costId = 0L;
    @DatabaseField(columnName = "finvoiceId")
    private Long invoiceId = 0L;
    @DatabaseField(columnName = "faccountId")
    private Long accountId = 0L;
    @DatabaseField(columnName = "fsrcOrderEntryId")
    private Long srcOrderEntryId = 0L;
    @DatabaseField(columnName = "fpriceId")
    private Long priceId = 0L;
    @DatabaseField(columnName = "fpriceEntryId")
    private Long priceEntryId = 0L;
    /**
     * The Java name keeps the column's "f" prefix, so the accessors are getFsrcOrderId and
     * setFsrcOrderId.
     */
    @DatabaseField(columnName = "fsrcOrderId")
    private Long fsrcOrderId = 0L;
    @DatabaseField(columnName = "fsrcBillId")
    private Long srcBillId = 0L;
    @DatabaseField(columnName = "fsrcBillNo")
    private String srcBillNo;
    /**
     * Column name has a capital M, "fModifyDate"; the value starts null.
     */
    @DatabaseField(columnName = "fModifyDate")
    private Date modifyDate;

    /**
     * Returns null for a line that has not been inserted yet.
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Overrides the XModel setter, which takes a Long, so null is accepted and clears the id.
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Long getFdbId() {
        return fdbId;
    }

    public void setFdbId(Long fdbId) {
        this.fdbId = fdbId;
    }

    public Long getSkuId() {
        return skuId;
    }

    public void setSkuId(Long skuId) {
        this.skuId = skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getTransType() {
        return transType;
    }

    public void setTransType(Long transType) {
        this.transType = transType;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getSrcOrderNo() {
        return srcOrderNo;
    }

    public void setSrcOrderNo(String srcOrderNo) {
        this.srcOrderNo = srcOrderNo;
    }

    public Long getInvId() {
        return invId;
    }

    public void setInvId(Long invId) {
        this.invId = invId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getToLocationId() {
        return toLocationId;
    }

    public void setToLocationId(Long toLocationId) {
        this.toLocationId = toLocationId;
    }

    public Long getMainUnitId() {
        return mainUnitId;
    }

    public void setMainUnitId(Long mainUnitId) {
        this.mainUnitId = mainUnitId;
    }

    public BigDecimal getMainQty() {
        return mainQty;
    }

    public void setMainQty(BigDecimal mainQty) {
        this.mainQty = mainQty;
    }

    public BigDecimal getAssistQty() {
        return assistQty;
    }

    public void setAssistQty(BigDecimal assistQty) {
        this.assistQty = assistQty;
    }

    public BigDecimal getUnitRate() {
        return unitRate;
    }

    public void setUnitRate(BigDecimal unitRate) {
        this.unitRate = unitRate;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public Integer getInout() {
        return inout;
    }

    public void setInout(Integer inout) {
        this.inout = inout;
    }

    public Boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(Boolean isFree) {
        this.isFree = isFree;
    }

    public Boolean getIsInv() {
        return isInv;
    }

    public void setIsInv(Boolean isInv) {
        this.isInv = isInv;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Boolean getIsTax() {
        return isTax;
    }

    public void setIsTax(Boolean isTax) {
        this.isTax = isTax;
    }

    public BigDecimal getDisRate() {
        return disRate;
    }

    public void setDisRate(BigDecimal disRate) {
        this.disRate = disRate;
    }

    public BigDecimal getDisAmount() {
        return disAmount;
    }

    public void setDisAmount(BigDecimal disAmount) {
        this.disAmount = disAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Integer getCostRule() {
        return costRule;
    }

    public void setCostRule(Integer costRule) {
        this.costRule = costRule;
    }

    public Boolean getIsCost() {
        return isCost;
    }

    public void setIsCost(Boolean isCost) {
        this.isCost = isCost;
    }

    public BigDecimal getUnitCost() {
        return unitCost;
    }

    public void setUnitCost(BigDecimal unitCost) {
        this.unitCost = unitCost;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public BigDecimal getInvoiceMainQty() {
        return invoiceMainQty;
    }

    public void setInvoiceMainQty(BigDecimal invoiceMainQty) {
        this.invoiceMainQty = invoiceMainQty;
    }

    public BigDecimal getInvoiceAssistQty() {
        return invoiceAssistQty;
    }

    public void setInvoiceAssistQty(BigDecimal invoiceAssistQty) {
        this.invoiceAssistQty = invoiceAssistQty;
    }

    public BigDecimal getCustQtyMain() {
        return custQtyMain;
    }

    public void setCustQtyMain(BigDecimal custQtyMain) {
        this.custQtyMain = custQtyMain;
    }

    public BigDecimal getCustQtyAssist() {
        return custQtyAssist;
    }

    public void setCustQtyAssist(BigDecimal custQtyAssist) {
        this.custQtyAssist = custQtyAssist;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public Boolean getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(Boolean specialPrice) {
        this.specialPrice = specialPrice;
    }

    public Long getCostId() {
        return costId;
    }

    public void setCostId(Long costId) {
        this.costId = costId;
    }

    public Long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getSrcOrderEntryId() {
        return srcOrderEntryId;
    }

    public void setSrcOrderEntryId(Long srcOrderEntryId) {
        this.srcOrderEntryId = srcOrderEntryId;
    }

    public Long getPriceId() {
        return priceId;
    }

    public void setPriceId(Long priceId) {
        this.priceId = priceId;
    }

    public Long getPriceEntryId() {
        return priceEntryId;
    }

    public void setPriceEntryId(Long priceEntryId) {
        this.priceEntryId = priceEntryId;
    }

    public Long getFsrcOrderId() {
        return fsrcOrderId;
    }

    public void setFsrcOrderId(Long fsrcOrderId) {
        this.fsrcOrderId = fsrcOrderId;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public Unit getUnit() {
        return this.unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    /**
     * Returns an empty string when no Unit object is attached, so callers can display it without a
     * null check; it reads the attached object, not mainUnitId.
     */
    public String getUnitName() {
        return unit != null ? unit.getName() : "";
    }

    public Location getLocation() {
        return this.location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public String getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(String taxPrice) {
        this.taxPrice = taxPrice;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public Long getSrcBillEntryId() {
        return srcBillEntryId;
    }

    public void setSrcBillEntryId(Long srcBillEntryId) {
        this.srcBillEntryId = srcBillEntryId;
    }

    public Long getSrcBillId() {
        return srcBillId;
    }

    public void setSrcBillId(Long srcBillId) {
        this.srcBillId = srcBillId;
    }

    public String getSrcBillNo() {
        return srcBillNo;
    }

    public void setSrcBillNo(String srcBillNo) {
        this.srcBillNo = srcBillNo;
    }

    /**
     * Declared with InvPuEntry2 as its return type, so callers need no cast.
     */
    @Override
    public InvPuEntry2 clone() {
        // Stays null unless super.clone() succeeds, and is what the method returns on failure.
        InvPuEntry2 entry = null;
        try {
            entry = (InvPuEntry2) super.clone();
            // inventory is cloned on every call, so it must be set before clone is used; a null
            // inventory ends in a NullPointerException, which the catch below does not handle.
            // unit and location are not replaced, so the copy holds whatever super.clone() left in
            // them.
            entry.inventory = inventory.clone();
        } catch (CloneNotSupportedException e) {
            // If super.clone() throws, entry is still null and the caller receives null.
            e.printStackTrace();
        }
        return entry;
    }
}
