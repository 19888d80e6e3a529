/*
 * Holds one line of a purchase-order business log as an ORMLite-mapped record. Each field marked
 * @DatabaseField is a column, most with an explicit f-prefixed column name. Most numeric and flag
 * fields start at zero or a fixed default, so a new instance can be filled in part and still hold
 * usable values. A few fields have no annotation: the location name, the unit, location and
 * inventory objects, and the temporary id. These live only in memory and must be set by the caller
 * after loading. Accessors read and write fields directly with no checks. The exceptions are
 * getUnitName, which reads through the unit object, and clone, which also copies the inventory
 * object.
 */
package com.dornemex.youshang.android.scm.model.invpo;

import com.j256.ormlite.field.DatabaseField;
import com.dornemex.youshang.android.scm.model.base.XModel;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.Unit;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 进销存采购订单：业务日志
 * 
 */
public class InvPoEntry2 extends XModel implements Cloneable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 进
	 */
	public static final int IN = 1;

	/**
	 * 出
	 */
	public static final int OUT = -1;

	/**
	 * 分公司ID
	 */
	@DatabaseField(columnName = "fdbid")
	private Long fdbId = 0L;

	/**
	 * 产品ID
	 */
	@DatabaseField
	private Long skuId;

	/**
	 * Like skuId and the two price strings below, this annotation has no columnName, so ORMLite
	 * uses the field name itself as the column name rather than an f-prefixed one.
	 */
	@DatabaseField
	private String skuName;

	/**
	 * 调出仓库名称
	 */
	private String locationName;

	/**
	 * 单据Id
	 */
	@DatabaseField(columnName = "fbillId")
	private Long billId;

	/**
	 * 分录Id
	 */
	@DatabaseField(columnName = "fentryId")
	private Long entryId;

	/**
	 * 日期
	 */
	@DatabaseField(columnName = "fdate")
	private Date date;

	/**
	 * 交易类型
	 */
	@DatabaseField(columnName = "ftransType")
	private Long transType = 0L;

	/**
	 * 类别ID
	 */
	@DatabaseField(columnName = "fcategoryId")
	private Long categoryId = 0L;

	/**
	 * 商品ID
	 */
	@DatabaseField(columnName = "finvId")
	private Long invId = 0L;

	/**
	 * 仓库ID (调出仓库ID)
	 */
	@DatabaseField(columnName = "flocationId")
	private Long locationId = 0L;

	/**
	 * 【调拨】调入仓库ID
	 */
	@DatabaseField(columnName = "ftoLocationId")
	private Long toLocationId = 0L;

	/**
	 * 主单位ID
	 */
	@DatabaseField(columnName = "fmainUnitId")
	private Long mainUnitId = 0L;

	/**
	 * 基本数量
	 */
	@DatabaseField(columnName = "fmainQty")
	private BigDecimal mainQty = BigDecimal.ZERO;

	/**
	 * 附属数量
	 */
	@DatabaseField(columnName = "fassistQty")
	private BigDecimal assistQty = BigDecimal.ZERO;

	/**
	 * 换算率
	 */
	@DatabaseField(columnName = "funitRate")
	private BigDecimal unitRate = BigDecimal.ZERO;

	/**
	 * 数量
	 */
	@DatabaseField(columnName = "fQty")
	private BigDecimal qty = BigDecimal.ZERO;

	/**
	 * 出入库标志(1：进；-1：出)
	 */
	@DatabaseField(columnName = "finout")
	private Integer inout = IN;

	/**
	 * 是否赠品
	 */
	@DatabaseField(columnName = "fisFree")
	private Boolean isFree = false;

	/**
	 * 是否为进销存商品
	 */
	@DatabaseField(columnName = "fisInv")
	private Boolean isInv = true;

	/**
	 * 单价
	 */
	@DatabaseField(columnName = "fprice")
	private BigDecimal price = BigDecimal.ZERO;

	/**
	 * 单价是否含税
	 */
	@DatabaseField(columnName = "fisTax")
	private Boolean isTax = true;

	/**
	 * 折扣率
	 */
	@DatabaseField(columnName = "fdisRate")
	private BigDecimal disRate = BigDecimal.ZERO;

	/**
	 * 折扣额
	 */
	@DatabaseField(columnName = "fdisAmount")
	private BigDecimal disAmount = BigDecimal.ZERO;

	/**
	 * 金额
	 */
	@DatabaseField(columnName = "famount")
	private BigDecimal amount = BigDecimal.ZERO;

	/**
	 * 税率
	 */
	@DatabaseField(columnName = "ftaxRate")
	private BigDecimal taxRate = BigDecimal.ZERO;

	/**
	 * 税
	 */
	@DatabaseField(columnName = "ftax")
	private BigDecimal tax = BigDecimal.ZERO;

	/**
	 * 含税金额
	 */
	@DatabaseField(columnName = "ftaxAmount")
	private BigDecimal taxAmount = BigDecimal.ZERO;

	/**
	 * 计价方式
	 */
	@DatabaseField(columnName = "fcostRule")
	private Integer costRule = 0;

	/**
	 * 是否记成本
	 */
	@DatabaseField(columnName = "fisCost")
	private Boolean isCost = false;

	/**
	 * 单位成本
	 */
	@DatabaseField(columnName = "funitCost")
	private BigDecimal unitCost = BigDecimal.ZERO;

	/**
	 * 成本
	 */
	@DatabaseField(columnName = "fcost")
	private BigDecimal cost = BigDecimal.ZERO;

	/**
	 * 基本单位核销数量
	 */
	@DatabaseField(columnName = "finvoiceMainQty")
	private BigDecimal invoiceMainQty = BigDecimal.ZERO;

	/**
	 * 附属单位核销数量
	 */
	@DatabaseField(columnName = "finvoiceAssistQty")
	private BigDecimal invoiceAssistQty = BigDecimal.ZERO;

	/**
	 * 结算基本数量
	 */
	@DatabaseField(columnName = "fcustQtyMain")
	private BigDecimal custQtyMain = BigDecimal.ZERO;

	/**
	 * 结算附属数量
	 */
	@DatabaseField(columnName = "fcustQtyAssist")
	private BigDecimal custQtyAssist = BigDecimal.ZERO;

	/**
	 * 摘要
	 */
	@DatabaseField(columnName = "fdesc")
	private String desc;

	/**
	 * 付款金额
	 */
	@DatabaseField(columnName = "fpayAmount")
	private BigDecimal payAmount = BigDecimal.ZERO;

	/**
	 * 特价
	 */
	@DatabaseField(columnName = "fspecialPrice")
	private Boolean specialPrice = false;

	/**
	 * 成本ID
	 */
	@DatabaseField(columnName = "fcostId")
	private Long costId = 0L;

	/**
	 * 发票ID
	 */
	@DatabaseField(columnName = "finvoiceId")
	private Long invoiceId = 0L;

	/**
	 * 账户ID
	 */
	@DatabaseField(columnName = "faccountId")
	private Long accountId = 0L;

	/**
	 * 源单单据分录ID
	 */
	@DatabaseField(columnName = "fsrcEntryId")
	private Long srcEntryId = 0L;

	/**
	 * 订单分录ID
	 */
	@DatabaseField(columnName = "fsrcOrderEntryId")
	private Long srcOrderEntryId = 0L;

	/**
	 * 单据价格表ID
	 */
	@DatabaseField(columnName = "fpriceId")
	private Long priceId = 0L;

	/**
	 * 单据价格表分录ID
	 */
	@DatabaseField(columnName = "fpriceEntryId")
	private Long priceEntryId = 0L;
	
	/**
	 * 源单订单ID
	 */
	@DatabaseField(columnName = "fsrcOrderId")
	private Long fsrcOrderId = 0L;

	/**
	 * 流水时间
	 */
	@DatabaseField(columnName = "fModifyDate")
	private Date modifyDate;

	/**
	 * Not annotated, so ORMLite neither stores nor loads it. It stays null after a query until a
	 * caller sets it, and getUnitName depends on it.
	 */
	private Unit unit;

	/**
	 * In-memory only, like unit. It is independent of locationId and locationName, and setting one
	 * never updates the others.
	 */
	private Location location;

	/**
	 * In-memory only. It is the one reference field that clone copies separately rather than
	 * sharing with the original.
	 */
	private Inventory inventory;

	/**
	 * Not persisted, so any value set here is lost once the record is reloaded from the database.
	 */
	private String tempId;

	/**
	 * Unlike price and amount, this and salePrice are stored as text, so callers must parse them
	 * before doing arithmetic and must handle null, since both start unset.
	 */
	@DatabaseField
	private String taxPrice;
	@DatabaseField
	private String salePrice;

	/**
	 * All defaults come from the field initializers, for example inout = IN (1), isInv = true,
	 * isTax = true and zero for the money and quantity fields. billId, entryId, date, desc, skuId
	 * and modifyDate start as null.
	 */
	public InvPoEntry2() {
		super();
	}

	/**
	 * Setters store whatever they are given, including null, which replaces the non-null defaults.
	 * Code that does BigDecimal arithmetic on the getters' results must therefore handle null
	 * itself.
	 */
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

	/**
	 * Returns only what setLocationName stored. The value is not persisted and is not derived from
	 * location or locationId.
	 */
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

	/**
	 * Holds the quantity in the main unit. Nothing here ties it to assistQty, unitRate or qty, so
	 * callers that change one must recompute the others themselves.
	 */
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

	/**
	 * Expected to be IN (1) or OUT (-1) as the column's comment states, though the setter accepts
	 * any Integer or null. It is read as the direction of the stock movement.
	 */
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

	/**
	 * When true, price is taken as tax-inclusive. The class stores the flag only and does no price
	 * or tax calculation itself.
	 */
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

	/**
	 * amount, disAmount, tax and taxAmount are independent stored values. None is recomputed when
	 * price, qty, disRate or taxRate change, so callers must keep them consistent.
	 */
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

	public Long getSrcEntryId() {
		return srcEntryId;
	}

	public void setSrcEntryId(Long srcEntryId) {
		this.srcEntryId = srcEntryId;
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

	/**
	 * The accessor keeps the field's f prefix, so callers use getFsrcOrderId rather than a name
	 * matching srcOrderEntryId. The column is fsrcOrderId.
	 */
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
		return unit;
	}

	/**
	 * Replacing or clearing the unit directly changes what getUnitName returns, because that
	 * method reads the name from this object on every call.
	 */
	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	/**
	 * Returns an empty string instead of null when no unit is attached. For example, right after a
	 * database load the unit is null, so this returns "", while a unit set through setUnit gives
	 * that unit's name.
	 */
	public String getUnitName() {
		return unit != null ? unit.getName() : "";
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Inventory getInventory() {
		return inventory;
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

	/**
	 * Makes a copy through super.clone and then gives the copy its own clone of inventory, so
	 * later changes to the copy's inventory do not reach the original. Other reference fields such
	 * as unit, location, date and the BigDecimal values are not copied separately here.
	 */
	@Override
	public InvPoEntry2 clone() {
		InvPoEntry2 entry = null;
		try {
			// The cast is valid because super.clone returns an object of the runtime class, and
			// this class implements Cloneable.
			entry = (InvPoEntry2) super.clone();
			if (this.inventory != null) {
				// Skipped when inventory is null, so the copy keeps a null inventory rather than
				// raising a NullPointerException.
				entry.inventory = this.inventory.clone();
			}
		} catch (CloneNotSupportedException e) {
			// The exception is only printed, not thrown, so execution falls through to the return
			// below with entry still null.
			e.printStackTrace();
		}
		// Is null if cloning failed, so callers that use the result directly will hit a
		// NullPointerException in that case.
		return entry;
	}
}
