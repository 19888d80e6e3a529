package com.dornemex.youshang.android.scm.model.oris;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of an uploaded other-income or other-expense bill: its type (categoryId, a cloud id) and amount.
 */
public class UploadOris implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long categoryId;

	private BigDecimal amount;

	private String description;

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
