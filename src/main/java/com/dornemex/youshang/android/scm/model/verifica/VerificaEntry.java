package com.dornemex.youshang.android.scm.model.verifica;

import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One verification line of a receipt or payment: the bill it settles (invoiceId) and the amount settled.
 * billId is the local id of the receipt or payment.
 */
@DatabaseTable(tableName = "verificaentry")
public class VerificaEntry extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Long id;

	@DatabaseField
	private Long billId;

	@DatabaseField
	private String billType;

	/** local id of the contact */
	@DatabaseField
	private Long buId;

	/** debit or credit side */
	@DatabaseField
	private Integer dc;

	@DatabaseField
	private BigDecimal hxAmount;

	@DatabaseField
	private Long invoiceId;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getBillId() {
		return billId;
	}

	public void setBillId(Long billId) {
		this.billId = billId;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public Long getBuId() {
		return buId;
	}

	public void setBuId(Long buId) {
		this.buId = buId;
	}

	public Integer getDc() {
		return dc;
	}

	public void setDc(Integer dc) {
		this.dc = dc;
	}

	public BigDecimal getHxAmount() {
		return hxAmount;
	}

	public void setHxAmount(BigDecimal hxAmount) {
		this.hxAmount = hxAmount;
	}

	public Long getInvoiceId() {
		return invoiceId;
	}

	public void setInvoiceId(Long invoiceId) {
		this.invoiceId = invoiceId;
	}
}
