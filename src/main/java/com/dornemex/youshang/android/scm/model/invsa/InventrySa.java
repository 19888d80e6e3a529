/*
 * Holds one line of a bill as an ORMLite row with a database-generated id, and Jackson can fill it
 * from JSON while ignoring unknown properties. The stored columns cover quantity, prices,
 * discount, tax, store, SKU, unit, and source order or bill references. Fields such as the product
 * object, location name, warranty data and promotion settings live only in memory. The unit is a
 * foreign field, so its column keeps only the Unit id. clone() copies the product, unit, warranty
 * and each warranty in the list, which lets an edited line be discarded without changing the
 * original.
 */
package com.dornemex.youshang.android.scm.model.invsa;

import com.j256.ormlite.field.DatabaseField;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InventrySa extends BaseModel implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * generatedId makes ORMLite fill id on insert and write the new value back into the object
     * after create. Leave it null for a new row.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * 分录ID
     */
    @DatabaseField(columnName = "fentryId")
    private Long entryId;

    /** 存放位置 */
    private String locationName;

    /** 单据ID */
    @DatabaseField
    private Long fdbId;

    /** 货品单据ID */
    @DatabaseField
    private Long invSaId;

    /** 货品ID */
    @DatabaseField(columnName = "invtryId")
    private Long invid;

    /** 货品对象 */
    private Inventory product;

    /** 单价 */
    @DatabaseField
    private BigDecimal price;

    /** 货品skuId */
    @DatabaseField
    private Long skuId;

    /** 货品skuName */
    @DatabaseField
    private String skuName;

    /** 折扣额 */
    @DatabaseField
    private BigDecimal disAmount;

    /** 金额 */
    @DatabaseField
    private BigDecimal amount;

    /** 交易类型ID */
    @DatabaseField
    private Long transType;

    /** 数量 */
    @DatabaseField
    private BigDecimal qty;

    /** 仓库ID */
    @DatabaseField(columnName = "storeId")
    private Long storeid;

    /** 单位ID */
    private Long unitId;

    /** 单位对象 */
    @DatabaseField(columnName = "unitId", foreign = true)
    private Unit unit;

    /** 订单id */
    @DatabaseField
    private Long srcOrderId;

    /** 订单分录id */
    @DatabaseField
    private Long srcOrderEntryId;

    /** 订单号 */
    @DatabaseField
    private String srcOrderNo;

    /** 销售价 */
    @DatabaseField
    private BigDecimal salePrice;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Stored in column fentryId.
     */
    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Long getFdbId() {
        return fdbId;
    }

    public void setFdbId(Long fdbId) {
        this.fdbId = fdbId;
    }

    public Long getInvSaId() {
        return invSaId;
    }

    public void setInvSaId(Long invSaId) {
        this.invSaId = invSaId;
    }

    /**
     * invid is stored in column invtryId, and storeid is stored in column storeId.
     */
    public Long getInvid() {
        return invid;
    }

    public void setInvid(Long invid) {
        this.invid = invid;
    }

    /**
     * product has no column, so a line loaded from the table has a null product; only invid is
     * stored.
     */
    public Inventory getProduct() {
        return product;
    }

    public void setProduct(Inventory product) {
        this.product = product;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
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

    public Long getTransType() {
        return transType;
    }

    public void setTransType(Long transType) {
        this.transType = transType;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public Long getStoreid() {
        return storeid;
    }

    public void setStoreid(Long storeid) {
        this.storeid = storeid;
    }

    /**
     * unit is a foreign field without auto-refresh, so the unitId column holds only the Unit's id,
     * and a loaded line carries a Unit with just its id set. The separate unitId field is not
     * persisted, and the two are set independently.
     */
    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    /**
     * Returns the in-memory unitId field, not the value of the unitId column, which belongs to
     * unit.
     */
    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public Long getSrcOrderEntryId() {
        return srcOrderEntryId;
    }

    public void setSrcOrderEntryId(Long srcOrderEntryId) {
        this.srcOrderEntryId = srcOrderEntryId;
    }

    public Long getSrcOrderId() {
        return srcOrderId;
    }

    public void setSrcOrderId(Long srcOrderId) {
        this.srcOrderId = srcOrderId;
    }

    public String getSrcOrderNo() {
        return srcOrderNo;
    }

    public void setSrcOrderNo(String srcOrderNo) {
        this.srcOrderNo = srcOrderNo;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public BigDecimal getDisRate() {
        return disRate;
    }

    public void setDisRate(BigDecimal disRate) {
        this.disRate = disRate;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    /**
     * changePriceByUser is transient and has no column. It survives clone(), but it resets to
     * false after Java serialization and is never stored.
     */
    public boolean isChangePriceByUser() {
        return changePriceByUser;
    }

    public void setChangePriceByUser(boolean changePriceByUser) {
        this.changePriceByUser = changePriceByUser;
    }

    /**
     * 折扣率。
     */
    @DatabaseField
    private BigDecimal disRate;

    /**
     * 备注。
     */
    @DatabaseField
    private String desc;

    /**
     * 税率
     */
    @DatabaseField
    private BigDecimal taxRate;
    /**
     * 税收
     */
    @DatabaseField
    private BigDecimal tax;
    /**
     * 含增值税单价
     */
    @DatabaseField
    private BigDecimal taxPrice;
    /**
     * 含增值税总额
     */
    @DatabaseField
    private BigDecimal taxAmount;

    /**
     * 销售单价是否被修改
     */
    private transient boolean changePriceByUser;

    /**
     * 源单分录ID
     * */
    @DatabaseField
    private Long srcBillEntryId;

    /**
     * 源单单据编号
     * */
    @DatabaseField
    private String srcBillNo;

    /**
     * 源单Id
     * */
    @DatabaseField
    private Long srcBillId;

    /**
     * 选中
     * */
    private boolean isSelect;

    /**
     * 当前条目包含的退货货品保修
     * */
    private List<Warranty> warrantyList;
    /**
     * 是否源单退货
     * */
    private boolean isSourceReturn;
    /**
     * 退货时的原货品保修
     * */
    private Warranty warranty;
    /**
     * 源单含税单价
     * */
    private transient BigDecimal srcTaxPrice;

    // 是否赠品
    private int isgift;

    /**
     * isgift is an int with no column, so a line loaded from the table reads 0.
     */
    public int getIsgift() {
        return isgift;
    }

    public void setIsgift(int isgift) {
        this.isgift = isgift;
    }

    public Long getSrcBillEntryId() {
        return srcBillEntryId;
    }

    public void setSrcBillEntryId(Long srcBillEntryId) {
        this.srcBillEntryId = srcBillEntryId;
    }

    public String getSrcBillNo() {
        return srcBillNo;
    }

    public void setSrcBillNo(String srcBillNo) {
        this.srcBillNo = srcBillNo;
    }

    public Long getSrcBillId() {
        return srcBillId;
    }

    public void setSrcBillId(Long srcBillId) {
        this.srcBillId = srcBillId;
    }

    /**
     * Returns the live list, which is not persisted; clone() gives the copy its own list of cloned
     * elements.
     */
    public List<Warranty> getWarrantyList() {
        return warrantyList;
    }

    public void setWarrantyList(List<Warranty> warrantyList) {
        this.warrantyList = warrantyList;
    }

    /**
     * The accessors are isSourceReturn and setSourceReturn, so bean-based tools see a property
     * named sourceReturn.
     */
    public boolean isSourceReturn() {
        return isSourceReturn;
    }

    public void setSourceReturn(boolean isSourceReturn) {
        this.isSourceReturn = isSourceReturn;
    }

    public Warranty getWarranty() {
        return warranty;
    }

    public void setWarranty(Warranty warranty) {
        this.warranty = warranty;
    }

    /**
     * srcTaxPrice is transient and has no column, so it is lost on Java serialization and on
     * reload from the table.
     */
    public BigDecimal getSrcTaxPrice() {
        return srcTaxPrice;
    }

    public void setSrcTaxPrice(BigDecimal srcTaxPrice) {
        this.srcTaxPrice = srcTaxPrice;
    }

    // 参与促销活动的方式
    private int discounttype;

    // 促销活动id
    private long discountreason;

    // 未参加促销数量
    private BigDecimal notjoinedQty;

    /**
     * discounttype drives hasJoinPromotion(). It has no column, and neither do discountreason or
     * notjoinedQty, so promotion data is gone when a line is reloaded from the table.
     */
    public int getDiscounttype() {
        return discounttype;
    }

    public BigDecimal getNotjoinedQty() {
        return notjoinedQty;
    }

    public void setNotjoinedQty(BigDecimal notjoinedQty) {
        this.notjoinedQty = notjoinedQty;
    }

    public void setDiscounttype(int discounttype) {
        this.discounttype = discounttype;
    }

    public long getDiscountreason() {
        return discountreason;
    }

    public void setDiscountreason(long discountreason) {
        this.discountreason = discountreason;
    }

    /**
     * 是否参与促销活动
     */
    public boolean hasJoinPromotion() {
        // Only a positive discounttype counts. A value of 0 (the default) or any negative value
        // returns false, while 1 returns true.
        return discounttype > 0;
    }

    // 折扣类型
    private int disRateType;

    public int getDisRateType() {
        return disRateType;
    }

    public void setDisRateType(int disRateType) {
        this.disRateType = disRateType;
    }

    /**
     * Builds on a shallow super.clone(), then swaps in copies of product, warranty, every warranty
     * in warrantyList, and unit. The BigDecimal, Long and String fields stay shared, which is
     * harmless because those types are immutable. Transient fields are copied as they are.
     */
    @Override
    public InventrySa clone() {
        // Stays null if super.clone() throws, and that null becomes the return value.
        InventrySa obj = null;
        try {
            obj = (InventrySa) super.clone();
            // product, like warranty and unit below, is checked for null first.
            if (product != null) {
                obj.product = product.clone();
            }
            if (warranty != null) {
                obj.warranty = warranty.clone();
            } else {
                obj.warranty = null;
            }
            if (warrantyList != null) {
                // A fresh list means adds and removes on the copy never reach the original list.
                List<Warranty> wList = new ArrayList<Warranty>();
                // The loop variable shadows the warranty field, so inside the loop the name means
                // the list element. A null element throws NullPointerException here.
                for (Warranty warranty : warrantyList) {
                    wList.add(warranty.clone());
                }
                obj.warrantyList = wList;
            } else {
                obj.warrantyList = null;
            }

            if (unit != null) {
                obj.unit = (Unit) unit.clone();
            } else {
                obj.unit = null;
            }
        } catch (CloneNotSupportedException e) {
            // The exception is only printed, so callers receive null when super.clone() failed.
            e.printStackTrace();
        }
        return obj;
    }
}
