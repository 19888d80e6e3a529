package com.dornemex.sdk.common.util;

/**
 * The SDK's BigDecimal helpers under the name some callers use; every method is
 * {@link DecimalUtils}'s.
 */
public class BigDecimalUtils extends DecimalUtils {
}
