/*
 * Holds one parsed scale reading: the weight text is parsed to a decimal and rounded to the
 * configured quantity precision, and the unit and status strings are kept as given.
 */
package com.dornemex.youshang.android.sale.common.scale;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;

import java.math.BigDecimal;

public class ScaleReading{
	private BigDecimal weight;
	private String unit;
	private String status;

	public ScaleReading(String weight, String unit, String status) {
		BigDecimal tempValue = DecimalUtils.parseDecimal(weight);

		// Rounding with the business quantity precision means, for example, a precision of 2 turns
		// a parsed 1.2345 into 1.23 before it is stored.
		this.weight = BigDecimalUtils.round(tempValue, BusinessConfig.getInstance().getQtyPrecision());

		this.unit = unit;
		this.status = status;
	}
	
	public BigDecimal getWeight() {
		return weight;
	}

	public String getStatus(){
		return status;
	}
}
