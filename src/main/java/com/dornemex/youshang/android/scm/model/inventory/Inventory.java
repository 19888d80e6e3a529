/*
 * Maps one product row to ORMLite's "inventory" table and also serves as the in-memory product
 * that editors and bill lines work with. Only the @DatabaseField members are read and written by
 * the DAO. realLocation, priceList, skuList, locationArray, serNumList and tempSku have no
 * annotation, so a save and reload drops them and whatever loads the product must fill them again.
 * clone gives a shallow copy, and isWarningShow derives a stock alert from qty against the two
 * limits.
 */
package com.dornemex.youshang.android.scm.model.inventory;

import com.dornemex.youshang.android.scm.model.base.XModel;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.location.LocationInventory;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * A product of the account set: its numbers, prices, stock unit and quantity. The prices per unit
 * (priceList), skus (skuList), per-location opening stock (locationArray) and the serial numbers
 * picked for a bill line (serNumList) travel with it but are stored in their own tables.
 */
@DatabaseTable(tableName = "inventory")
public class Inventory extends XModel implements Serializable, Cloneable {

	/**
	 * Changing this value makes previously serialized products fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * When id is null, the database assigns it on insert. allowGeneratedIdInsert lets a caller
	 * that has already set an id insert the row under that id instead.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Long id;

	@DatabaseField
	private Long fid;

	@DatabaseField
	private Long fdbId;

	@DatabaseField
	private String number;

	@DatabaseField
	private String name;

	@DatabaseField
	private String spec;

	@DatabaseField
	private String barCode;

	/** pinyin initials of the name, for search */
	@DatabaseField
	private String searchCode;

	/** local id of the product category (an Assist) */
	@DatabaseField
	private Long categoryId;

	/** name of the product category */
	@DatabaseField
	private String assistName;

	@DatabaseField
	private Long brandId;

	/** the stock (base) unit */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Unit realUnit;

	/** default unit of purchases */
	@DatabaseField
	private long purUnitId;

	/** default unit of sales */
	@DatabaseField
	private long saleUnitId;

	@DatabaseField
	private BigDecimal purPrice;

	@DatabaseField
	private BigDecimal retailPrice;

	/** lowest sale price */
	@DatabaseField
	private BigDecimal tradePrice;

	@DatabaseField
	private BigDecimal vipPrice;

	@DatabaseField
	private BigDecimal disRate1;

	@DatabaseField
	private BigDecimal disRate2;

	/**
	 * These are the low and high stock limits read by isWarningShow, which treats a null, zero or
	 * negative limit as unset.
	 */
	@DatabaseField
	private BigDecimal lowQty;

	@DatabaseField
	private BigDecimal highQty;

	/** current stock in the stock unit */
	@DatabaseField
	private BigDecimal qty;

	@DatabaseField
	private BigDecimal initQty;

	@DatabaseField
	private BigDecimal initCost;

	/** local image path */
	@DatabaseField
	private String image;

	@DatabaseField
	private Long imgLocalTime;

	@DatabaseField
	private Long imgRemoteTime;

	@DatabaseField
	private String imgRemoteUrl;

	@DatabaseField
	private Long skuClassId;

	@DatabaseField
	private String skuClassName;

	@DatabaseField
	private String skuClassAssistId;

	@DatabaseField
	private int isDelete;

	/** 1 when the product is tracked by serial number */
	@DatabaseField
	private int isSerNum;

	/** 1 when the product is tracked by shelf-life batch */
	@DatabaseField
	private int isWarranty;

	/** 1 when the product is sold by weight */
	@DatabaseField
	private int weigh;

	@DatabaseField
	private String remark;

	@DatabaseField
	private Date modifyTime;

	/**
	 * No dataType is given here, so ORMLite stores both dates in its default Date column format.
	 * InvoiItem instead stores its modifyRemoteTime as a long.
	 */
	@DatabaseField
	private Date modifyRemoteTime;

	@DatabaseField
	private String failReason;

	/** default location */
	private Location realLocation;

	/**
	 * This is not a column. Each InventoryPrice row keeps this product's local id in its own
	 * inventoryId and is saved and loaded separately.
	 */
	private List<InventoryPrice> priceList;

	private List<InvSku> skuList;

	/**
	 * This is a plain array rather than a List and, like the other unannotated members, is never
	 * persisted with the product row.
	 */
	private LocationInventory[] locationArray;

	/**
	 * These serial numbers belong to the current bill line only. They are not a column and are
	 * gone once the product is reloaded from the database.
	 */
	private List<SerialNum> serNumList;

	/** the sku picked for a bill line */
	private InvSku tempSku;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public Long getFid() {
		return fid;
	}

	@Override
	public void setFid(Long fid) {
		this.fid = fid;
	}

	public Long getFdbId() {
		return fdbId;
	}

	public void setFdbId(Long fdbId) {
		this.fdbId = fdbId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getSearchCode() {
		return searchCode;
	}

	public void setSearchCode(String searchCode) {
		this.searchCode = searchCode;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public String getAssistName() {
		return assistName;
	}

	public void setAssistName(String assistName) {
		this.assistName = assistName;
	}

	public Long getBrandId() {
		return brandId;
	}

	public void setBrandId(Long brandId) {
		this.brandId = brandId;
	}

	public Unit getRealUnit() {
		return realUnit;
	}

	public void setRealUnit(Unit realUnit) {
		this.realUnit = realUnit;
	}

	public long getPurUnitId() {
		return purUnitId;
	}

	public void setPurUnitId(long purUnitId) {
		this.purUnitId = purUnitId;
	}

	public long getSaleUnitId() {
		return saleUnitId;
	}

	public void setSaleUnitId(long saleUnitId) {
		this.saleUnitId = saleUnitId;
	}

	public BigDecimal getPurPrice() {
		return purPrice;
	}

	public void setPurPrice(BigDecimal purPrice) {
		this.purPrice = purPrice;
	}

	public BigDecimal getRetailPrice() {
		return retailPrice;
	}

	public void setRetailPrice(BigDecimal retailPrice) {
		this.retailPrice = retailPrice;
	}

	public BigDecimal getTradePrice() {
		return tradePrice;
	}

	public void setTradePrice(BigDecimal tradePrice) {
		this.tradePrice = tradePrice;
	}

	public BigDecimal getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(BigDecimal vipPrice) {
		this.vipPrice = vipPrice;
	}

	public BigDecimal getDisRate1() {
		return disRate1;
	}

	public void setDisRate1(BigDecimal disRate1) {
		this.disRate1 = disRate1;
	}

	public BigDecimal getDisRate2() {
		return disRate2;
	}

	public void setDisRate2(BigDecimal disRate2) {
		this.disRate2 = disRate2;
	}

	public BigDecimal getLowQty() {
		return lowQty;
	}

	public void setLowQty(BigDecimal lowQty) {
		this.lowQty = lowQty;
	}

	public BigDecimal getHighQty() {
		return highQty;
	}

	public void setHighQty(BigDecimal highQty) {
		this.highQty = highQty;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public BigDecimal getInitQty() {
		return initQty;
	}

	public void setInitQty(BigDecimal initQty) {
		this.initQty = initQty;
	}

	public BigDecimal getInitCost() {
		return initCost;
	}

	public void setInitCost(BigDecimal initCost) {
		this.initCost = initCost;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Long getImgLocalTime() {
		return imgLocalTime;
	}

	public void setImgLocalTime(Long imgLocalTime) {
		this.imgLocalTime = imgLocalTime;
	}

	public Long getImgRemoteTime() {
		return imgRemoteTime;
	}

	public void setImgRemoteTime(Long imgRemoteTime) {
		this.imgRemoteTime = imgRemoteTime;
	}

	public String getImgRemoteUrl() {
		return imgRemoteUrl;
	}

	public void setImgRemoteUrl(String imgRemoteUrl) {
		this.imgRemoteUrl = imgRemoteUrl;
	}

	public Long getSkuClassId() {
		return skuClassId;
	}

	public void setSkuClassId(Long skuClassId) {
		this.skuClassId = skuClassId;
	}

	public String getSkuClassName() {
		return skuClassName;
	}

	public void setSkuClassName(String skuClassName) {
		this.skuClassName = skuClassName;
	}

	public String getSkuClassAssistId() {
		return skuClassAssistId;
	}

	public void setSkuClassAssistId(String skuClassAssistId) {
		this.skuClassAssistId = skuClassAssistId;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getIsSerNum() {
		return isSerNum;
	}

	public void setIsSerNum(int isSerNum) {
		this.isSerNum = isSerNum;
	}

	public int getIsWarranty() {
		return isWarranty;
	}

	public void setIsWarranty(int isWarranty) {
		this.isWarranty = isWarranty;
	}

	public void setWeigh(int weigh) {
		this.weigh = weigh;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public Date getModifyRemoteTime() {
		return modifyRemoteTime;
	}

	public void setModifyRemoteTime(Date modifyRemoteTime) {
		this.modifyRemoteTime = modifyRemoteTime;
	}

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	public Location getRealLocation() {
		return realLocation;
	}

	public void setRealLocation(Location realLocation) {
		this.realLocation = realLocation;
	}

	public List<InventoryPrice> getPriceList() {
		return priceList;
	}

	public void setPriceList(List<InventoryPrice> priceList) {
		this.priceList = priceList;
	}

	public List<InvSku> getSkuList() {
		return skuList;
	}

	public void setSkuList(List<InvSku> skuList) {
		this.skuList = skuList;
	}

	public LocationInventory[] getLocationArray() {
		return locationArray;
	}

	public void setLocationArray(LocationInventory[] locationArray) {
		this.locationArray = locationArray;
	}

	public List<SerialNum> getSerNumList() {
		return serNumList;
	}

	public void setSerNumList(List<SerialNum> serNumList) {
		this.serNumList = serNumList;
	}

	public InvSku getTempSku() {
		return tempSku;
	}

	public void setTempSku(InvSku tempSku) {
		this.tempSku = tempSku;
	}

	/**
	 * Object.clone copies field by field, so the copy shares realUnit, realLocation, tempSku, the
	 * lists and the array with the original. Changing an element through one is seen through the
	 * other, while reassigning a field on the copy is not.
	 */
	@Override
	public Inventory clone() {
		try {
			return (Inventory) super.clone();
		} catch (CloneNotSupportedException e) {
			// This is reached only if the superclass clone throws CloneNotSupportedException. It
			// is rethrown as an unchecked error so callers need no try block.
			throw new AssertionError(e);
		}
	}

	/**
	 * This returns the raw int flag rather than a boolean, so compare the result with 1, the value
	 * the field uses for weighed products.
	 */
	public int isWeigh() {
		return weigh;
	}

	/**
	 * realUnit is stored as a foreign column holding only the Unit's id. foreignAutoRefresh loads
	 * the full Unit when the product is read, so its name is available here without another query.
	 * A product with no unit gives null instead of throwing.
	 */
	public String getRealUnitName() {
		return realUnit == null ? null : realUnit.getName();
	}

	/**
	 * True when the stock is below the low limit or above the high limit (a limit of 0 or none is
	 * not checked).
	 */
	public boolean isWarningShow() {
		// Without a current quantity there is nothing to compare, so no warning is shown.
		if (qty == null) {
			return false;
		}
		// signum() > 0 skips an unset limit. For example, with lowQty 5 and qty 3, 3 < 5 makes low
		// true, while with lowQty 0 the check is skipped. compareTo ignores scale, so qty 5.00
		// against lowQty 5 is not below the limit.
		boolean low = lowQty != null && lowQty.signum() > 0 && qty.compareTo(lowQty) < 0;
		// The comparison is strict. With highQty 100, a qty of 120 warns but a qty of exactly 100
		// does not.
		boolean high = highQty != null && highQty.signum() > 0 && qty.compareTo(highQty) > 0;
		return low || high;
	}

}
