package com.dornemex.sdk.common.util;

import java.math.BigDecimal;

/**
 * Rounds values for display, keeping them as BigDecimal.
 */
public class DecimalUtil {

    /** Two decimals at most, trailing zeros dropped; null as 0. */
    public static BigDecimal formatDecimal(BigDecimal value) {
        return DecimalUtils.roundDecimal(value);
    }

    /** Rounded to cents; null as 0.00. */
    public static BigDecimal formatAmount(BigDecimal value) {
        return DecimalUtils.formatAmount(value);
    }

    /** The text read as parseSafe does, rounded to cents. */
    public static BigDecimal formatAmount(String value) {
        return DecimalUtils.formatAmount(DecimalUtils.parseSafe(value));
    }
}
