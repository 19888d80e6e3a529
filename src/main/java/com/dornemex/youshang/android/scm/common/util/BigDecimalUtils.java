/*
 * Rounds BigDecimal values half-up and renders them as plain strings for display. round does the
 * rounding and maps null to zero. roundToPlainString keeps the trailing zeros of the scale.
 * roundStripped and most of the format helpers strip those zeros and turn null or zero into "0".
 * Quantity and price helpers read their scale from the BusinessConfig singleton, and several
 * public methods only delegate to another under a different name.
 */
package com.dornemex.youshang.android.scm.common.util;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalUtils {

	/*
	 * 以给定的精度四舍五入返回，null按0处理
	 */
	public static final BigDecimal round(BigDecimal value, int scale) {

		if (value == null) {
			value = BigDecimal.ZERO;
		}

		// HALF_UP rounds ties away from zero: 2.345 at scale 2 gives 2.35, and -2.5 at scale 0
		// gives -3. setScale returns a new value, so the argument is left unchanged.
		BigDecimal vcopy = value.setScale(scale, RoundingMode.HALF_UP);
		return vcopy;
	}

	public static final String roundToPlainString(BigDecimal v, int scale) {

		if (v == null) {
			v = BigDecimal.ZERO;
		}

		// Trailing zeros of the scale stay: 1.5 at scale 2 gives "1.50".
		return round(v, scale).toPlainString();

	}
	
	/**
	 * 浮点型数据转化为字符串
	 * 
	 * @param v
	 * @return
	 */
	public static String roundStripped(BigDecimal v, int scale) {
		String string = "0";
		// Null and any value equal to zero, such as 0.00, skip rounding and return "0".
		if (v != null && BigDecimal.ZERO.compareTo(v) != 0) {
			// stripTrailingZeros can leave an exponent, e.g. 100.00 becomes 1E+2, so toPlainString
			// is needed to print "100"; 1.50 prints "1.5".
			string = round(v, scale).stripTrailingZeros().toPlainString();
		}
		return string;
	}

	/*
	 * 格式化字符串值
	 */
	public static String formatString(String value, int scale) {
		String string = "0";
		try {
			// A null parse result, a zero value or any exception while parsing or rounding all
			// leave the result at "0".
			BigDecimal v = DecimalUtils.parseSafe(value);
			if (v != null && BigDecimal.ZERO.compareTo(v) != 0) {
				string = round(v, scale).stripTrailingZeros().toPlainString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * 根据配置去格式化数量
	 * 
	 * @param v
	 * @return
	 */
	public static String formatAmount(BigDecimal v) {
		String string = "0";
		if (v != null && BigDecimal.ZERO.compareTo(v) != 0) {
			// The scale is the configured quantity precision, read again on every call.
			string = round(v, BusinessConfig.getInstance().getQtyPrecision())
					.stripTrailingZeros().toPlainString();
		}
		return string;
	}

	/**
	 * 根据配置去格式化价格
	 * 
	 * @param v
	 * @return
	 */
	public static String formatPrice(BigDecimal v) {
		String string = "0";
		if (v != null && BigDecimal.ZERO.compareTo(v) != 0) {
			string = round(v, BusinessConfig.getInstance().getPricePrecision())
					.stripTrailingZeros().toPlainString();
		}
		return string;
	}

	/**
	 * 按两位小数格式化金额
	 * 
	 * @param v
	 * @return
	 */
	public static String formatMoney(BigDecimal v) {
		// Unlike the stripping helpers, null or zero gives "0.00" and other results keep both
		// decimals, e.g. 3 gives "3.00".
		String string = "0.00";
		if (v != null && BigDecimal.ZERO.compareTo(v) != 0) {
			string = round(v, 2).toPlainString();
		}
		return string;
	}

	/**
	 * 按两位小数格式化数量，去掉末尾的0
	 * 
	 * @param v
	 * @return
	 */
	public static String formatQuantity(BigDecimal v) {
		String string = "0";
		if (v != null && BigDecimal.ZERO.compareTo(v) != 0) {
			string = round(v, 2).stripTrailingZeros().toPlainString();
		}
		return string;
	}

	/**
	 * 按给定精度格式化，保留末尾的0，null按0处理
	 */
	public static String format(BigDecimal v, int scale) {
		return roundToPlainString(v, scale);
	}

	/**
	 * 按给定精度格式化，去掉末尾的0
	 */
	public static String formatScale(BigDecimal v, int scale) {
		return roundStripped(v, scale);
	}

	/**
	 * 按给定精度四舍五入后转为字符串，保留末尾的0，例如 (12.5, 0) 得 "13"
	 */
	public static String parseDecimal(BigDecimal v, int scale) {
		return roundToPlainString(v, scale);
	}

	/**
	 * 按两位小数格式化，去掉末尾的0
	 */
	public static String formatDecimal(BigDecimal v) {
		return roundStripped(v, 2);
	}

	/**
	 * 根据配置的数量精度格式化数量
	 */
	public static String formatQty(BigDecimal v) {
		return formatAmount(v);
	}

	/**
	 * 格式化字符串值，最多两位小数，去掉末尾的0
	 */
	public static String format(String value) {
		return formatString(value, 2);
	}
}
