package com.dornemex.youshang.android.scm.model.warranty;

import com.dornemex.youshang.android.scm.model.base.XModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A shelf-life batch of a product at a location: batch number, production and expiry dates and the
 * quantity in stock. type "0" marks a stock batch; a batch picked for a bill line carries billId and
 * entryId and the picked quantity in selectQty.
 */
@DatabaseTable(tableName = "warranty")
public class Warranty extends XModel implements Serializable, Cloneable, Comparable<Warranty> {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private String type;

	/** cloud id of the product */
	@DatabaseField
	private Long invId;

	@DatabaseField
	private Long skuId;

	@DatabaseField
	private String skuName;

	/** cloud id of the location */
	@DatabaseField
	private Long locationId;

	@DatabaseField
	private String locationName;

	@DatabaseField
	private String batch;

	@DatabaseField
	private Date prodDate;

	@DatabaseField
	private Date validDate;

	@DatabaseField
	private long safeDays;

	@DatabaseField
	private BigDecimal qty;

	@DatabaseField
	private BigDecimal selectQty;

	@DatabaseField
	private String registrationNo;

	@DatabaseField
	private String producer;

	@DatabaseField
	private String proLicense;

	@DatabaseField
	private Long billId;

	@DatabaseField
	private Long entryId;

	@DatabaseField
	private Long fentryId;

	@DatabaseField
	private Date date;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public Date getProdDate() {
		return prodDate;
	}

	public void setProdDate(Date prodDate) {
		this.prodDate = prodDate;
	}

	public Date getValidDate() {
		return validDate;
	}

	public void setValidDate(Date validDate) {
		this.validDate = validDate;
	}

	public long getSafeDays() {
		return safeDays;
	}

	public void setSafeDays(long safeDays) {
		this.safeDays = safeDays;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public BigDecimal getSelectQty() {
		return selectQty;
	}

	public void setSelectQty(BigDecimal selectQty) {
		this.selectQty = selectQty;
	}

	public String getRegistrationNo() {
		return registrationNo;
	}

	public void setRegistrationNo(String registrationNo) {
		this.registrationNo = registrationNo;
	}

	public String getProducer() {
		return producer;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public String getProLicense() {
		return proLicense;
	}

	public void setProLicense(String proLicense) {
		this.proLicense = proLicense;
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

	public Long getFentryId() {
		return fentryId;
	}

	public void setFentryId(Long fentryId) {
		this.fentryId = fentryId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public Warranty clone() {
		try {
			return (Warranty) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** Batches that expire first come first; one without a valid date comes last. */
	@Override
	public int compareTo(Warranty another) {
		if (validDate == null || another.validDate == null) {
			return validDate == another.validDate ? 0 : (validDate == null ? 1 : -1);
		}
		return validDate.compareTo(another.validDate);
	}
}
