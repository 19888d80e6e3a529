/*
 * Maps one sku of a product to a row of table invsku through ORMLite, with a getter and setter per
 * column. Each sku keeps its own number, barcode, name, image address and six prices, all held as
 * given. Nothing here falls back to the product's values when a sku field is empty. Unlike Staff
 * and Transfer, the class is neither Cloneable nor an XModel.
 */
package com.dornemex.youshang.android.scm.model.sku;

import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One sku (a variant such as a colour or size) of a product: its own number, barcode and prices.
 * invId is the product's local id, skuId the sku's cloud id.
 */
@DatabaseTable(tableName = "invsku")
public class InvSku extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * allowGeneratedIdInsert lets an insert keep an id that is already set, so rows can be saved
	 * under a chosen id; a null id is generated by the database.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Long id;

	/**
	 * Lookups by product match invId against the product's local id, while matches with cloud data
	 * use skuId.
	 */
	@DatabaseField
	private Long invId;

	@DatabaseField
	private Long skuId;

	@DatabaseField
	private String number;

	/**
	 * The field barcode is stored in column barCode, so query builders and raw SQL must use the
	 * column spelling.
	 */
	@DatabaseField(columnName = "barCode")
	private String barcode;

	@DatabaseField
	private String name;

	/**
	 * skuAssistId is text, not a numeric key.
	 */
	@DatabaseField
	private String skuAssistId;

	@DatabaseField
	private String imgUrl;

	/**
	 * Each price may be null when not set; BigDecimal keeps decimal prices exact, but callers must
	 * guard against null before doing arithmetic.
	 */
	@DatabaseField
	private BigDecimal skuSalePrice;

	@DatabaseField
	private BigDecimal skuRetailPrice;

	@DatabaseField
	private BigDecimal skuVipPrice;

	@DatabaseField
	private BigDecimal skuRatePrice1;

	@DatabaseField
	private BigDecimal skuRatePrice2;

	@DatabaseField
	private BigDecimal skuPurPrice;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getInvId() {
		return invId;
	}

	public void setInvId(Long invId) {
		this.invId = invId;
	}

	public Long getSkuId() {
		return skuId;
	}

	public void setSkuId(Long skuId) {
		this.skuId = skuId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSkuAssistId() {
		return skuAssistId;
	}

	public void setSkuAssistId(String skuAssistId) {
		this.skuAssistId = skuAssistId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public BigDecimal getSkuSalePrice() {
		return skuSalePrice;
	}

	public void setSkuSalePrice(BigDecimal skuSalePrice) {
		this.skuSalePrice = skuSalePrice;
	}

	public BigDecimal getSkuRetailPrice() {
		return skuRetailPrice;
	}

	public void setSkuRetailPrice(BigDecimal skuRetailPrice) {
		this.skuRetailPrice = skuRetailPrice;
	}

	public BigDecimal getSkuVipPrice() {
		return skuVipPrice;
	}

	public void setSkuVipPrice(BigDecimal skuVipPrice) {
		this.skuVipPrice = skuVipPrice;
	}

	public BigDecimal getSkuRatePrice1() {
		return skuRatePrice1;
	}

	public void setSkuRatePrice1(BigDecimal skuRatePrice1) {
		this.skuRatePrice1 = skuRatePrice1;
	}

	public BigDecimal getSkuRatePrice2() {
		return skuRatePrice2;
	}

	public void setSkuRatePrice2(BigDecimal skuRatePrice2) {
		this.skuRatePrice2 = skuRatePrice2;
	}

	public BigDecimal getSkuPurPrice() {
		return skuPurPrice;
	}

	public void setSkuPurPrice(BigDecimal skuPurPrice) {
		this.skuPurPrice = skuPurPrice;
	}
}
