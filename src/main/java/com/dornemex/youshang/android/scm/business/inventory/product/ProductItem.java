/*
 * Holds one stock row from the cloud's stock query. The class has only getters and nothing in it
 * sets a field, so every value arrives through field-name JSON reading or deserialization. Fields
 * missing from the JSON stay null, except isSerNum, which stays 0.
 */
package com.dornemex.youshang.android.scm.business.inventory.product;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product's stock at a location (with sku and serial number) as the cloud's stock query lists it;
 * read from its JSON by field name.
 */
public class ProductItem implements Serializable {

	/**
	 * Changing this breaks reading instances serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	private Long dbId;

	private Long invId;

	private String invName;

	private String invNumber;

	private String invSpec;

	private String searchCode;

	private String imageUrl;

	/**
	 * A primitive int, so unlike the Long and BigDecimal fields it can never be null.
	 */
	private int isSerNum;

	private String serNum;

	private Long skuId;

	private String skuName;

	private Long locationId;

	private String locationName;

	/**
	 * Compare quantities with compareTo, not equals: BigDecimal equals also checks scale, so 1.0
	 * and 1.00 differ there.
	 */
	private BigDecimal qty;

	/** the quantity in the second unit, as text */
	private String secondQty;

	private String unitName;

	private BigDecimal purPrice;

	private BigDecimal salePrice;

	public Long getDbId() {
		return dbId;
	}

	public Long getInvId() {
		return invId;
	}

	public String getInvName() {
		return invName;
	}

	public String getInvNumber() {
		return invNumber;
	}

	public String getInvSpec() {
		return invSpec;
	}

	public String getSearchCode() {
		return searchCode;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getIsSerNum() {
		return isSerNum;
	}

	public String getSerNum() {
		return serNum;
	}

	public Long getSkuId() {
		return skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public Long getLocationId() {
		return locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public String getSecondQty() {
		return secondQty;
	}

	public String getUnitName() {
		return unitName;
	}

	public BigDecimal getPurPrice() {
		return purPrice;
	}

	public BigDecimal getSalePrice() {
		return salePrice;
	}
}
