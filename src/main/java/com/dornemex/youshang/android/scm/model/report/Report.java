/*
 * Pairs a quantity with an amount; both are BigDecimal, so fractional quantities and money keep
 * exact decimal values, and both are null until set.
 */
package com.dornemex.youshang.android.scm.model.report;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A summary figure of bills: their quantity and amount.
 */
public class Report implements Serializable {

	private static final long serialVersionUID = 1L;

	private BigDecimal qty;

	private BigDecimal amount;

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
}
