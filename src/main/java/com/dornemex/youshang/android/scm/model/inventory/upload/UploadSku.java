/*
 * Describes one SKU of a goods item being uploaded: its barcode, number, assist attribute id and
 * six prices. It is a serializable bean with no checks, so every value is kept exactly as set,
 * including null.
 */
package com.dornemex.youshang.android.scm.model.inventory.upload;

import java.io.Serializable;

public class UploadSku implements Serializable {

	private static final long serialVersionUID = -237409726596340L;

	/**
	 * The barcode is kept as given; nothing here checks its format or whether it is unique.
	 */
	private String skuBarcode;// 货品条形码

	private String skuNumber;// 货品代码：手机端编号

	private String skuAssistId;// SKU属性

	/**
	 * Prices are strings, so empty or non-numeric text is accepted here and must be handled by
	 * whatever parses them.
	 */
	private String skuSalePrice;// 销售价

	private String skuRetailPrice;// 零售价

	private String skuVipPrice;// VIP价

	private String skuRatePrice1;// 参考售价一

	private String skuRatePrice2;// 参考售价二

	private String skuPurPrice;// 采购价

	/**
	 * Leaves every field null; callers fill them in through the setters.
	 */
	public UploadSku() {
		super();
	}

	public String getSkuBarcode() {
		return skuBarcode;
	}

	public void setSkuBarcode(String skuBarcode) {
		this.skuBarcode = skuBarcode;
	}

	public String getSkuNumber() {
		return skuNumber;
	}

	public void setSkuNumber(String skuNumber) {
		this.skuNumber = skuNumber;
	}

	public String getSkuAssistId() {
		return skuAssistId;
	}

	public void setSkuAssistId(String skuAssistId) {
		this.skuAssistId = skuAssistId;
	}

	public String getSkuSalePrice() {
		return skuSalePrice;
	}

	public void setSkuSalePrice(String skuSalePrice) {
		this.skuSalePrice = skuSalePrice;
	}

	public String getSkuRetailPrice() {
		return skuRetailPrice;
	}

	public void setSkuRetailPrice(String skuRetailPrice) {
		this.skuRetailPrice = skuRetailPrice;
	}

	public String getSkuVipPrice() {
		return skuVipPrice;
	}

	public void setSkuVipPrice(String skuVipPrice) {
		this.skuVipPrice = skuVipPrice;
	}

	public String getSkuRatePrice1() {
		return skuRatePrice1;
	}

	public void setSkuRatePrice1(String skuRatePrice1) {
		this.skuRatePrice1 = skuRatePrice1;
	}

	public String getSkuRatePrice2() {
		return skuRatePrice2;
	}

	public void setSkuRatePrice2(String skuRatePrice2) {
		this.skuRatePrice2 = skuRatePrice2;
	}

	public String getSkuPurPrice() {
		return skuPurPrice;
	}

	public void setSkuPurPrice(String skuPurPrice) {
		this.skuPurPrice = skuPurPrice;
	}

}
