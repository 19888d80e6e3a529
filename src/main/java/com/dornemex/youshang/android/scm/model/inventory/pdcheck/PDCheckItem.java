/*
 * Holds one goods line of a stock count: the goods and its SKU, unit, location and assist
 * identifiers, the recorded quantity qty and the counted quantity qty_change, and display flags
 * for location, image, serial numbers and warranty. It is a plain serializable bean with no logic,
 * so it can be passed between screens or stored whole.
 */
package com.dornemex.youshang.android.scm.model.inventory.pdcheck;

import java.io.Serializable;
import java.math.BigDecimal;

public class PDCheckItem implements Serializable {

	private static final long serialVersionUID = 789421651L;

	private String assistName;// 辅助核算名
	
	private String invSpec;
	/**
	 * Boxed, so a line with no location can carry null, unlike invId and invCost, which are 0 when
	 * unset.
	 */
	private Long locationId;
	private String skuName;
	private String invName;
	private BigDecimal qty;// 数量
	private String locationName;
	private String assistId;
	private long invCost;
	private String unitName;// 单位
	private String skuId;// 货品序号
	private long invId;
	private String invNumber;// 货品编号
	private Long unitId;// 单位id
	/**
	 * Read and written through getQtyChange and setQtyChange, not through accessors named after
	 * the field.
	 */
	private BigDecimal qty_change;// 盘点数量
	/**
	 * Starts true, so a new line shows its location unless a caller turns it off.
	 */
	private boolean showLocation = true; //当前仓库 是否开启仓位管理
	
	private String image;//商品图片
	
	/**
	 * Kept as ints; no value of either flag is interpreted in this class.
	 */
	private int isSerNum; // 是否启用序列号
	private int isWarranty; // 是否启用保修
	
	public String getAssistName() {
		return assistName;
	}

	public void setAssistName(String assistName) {
		this.assistName = assistName;
	}

	public String getInvSpec() {
		return invSpec;
	}

	public void setInvSpec(String invSpec) {
		this.invSpec = invSpec;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public String getInvName() {
		return invName;
	}

	public void setInvName(String invName) {
		this.invName = invName;
	}

	public BigDecimal getQty() {
		return qty;
	}
	
	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}
	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public String getAssistId() {
		return assistId;
	}

	public void setAssistId(String assistId) {
		this.assistId = assistId;
	}
	/**
	 * Stored as a whole long, so a fractional cost cannot be held here.
	 */
	public long getInvCost() {
		return invCost;
	}
	public void setInvCost(long invCost) {
		this.invCost = invCost;
	}
	public String getUnitName() {
		return unitName;
	}
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public long getInvId() {
		return invId;
	}
	public void setInvId(long invId) {
		this.invId = invId;
	}
	public String getInvNumber() {
		return invNumber;
	}
	public void setInvNumber(String invNumber) {
		this.invNumber = invNumber;
	}
	public Long getUnitId() {
		return unitId;
	}
	public void setUnitId(Long unitId) {
		this.unitId = unitId;
	}

	/**
	 * Returns qty_change as it is, which is null until it has been set.
	 */
	public BigDecimal getQtyChange() {
		return qty_change;
	}

	public void setQtyChange(BigDecimal qty_change) {
		this.qty_change = qty_change;
	}

	public boolean isShowLocation() {
		return showLocation;
	}

	public void setShowLocation(boolean showLocation) {
		this.showLocation = showLocation;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

}
