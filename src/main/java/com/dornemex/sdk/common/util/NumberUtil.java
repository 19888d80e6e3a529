package com.dornemex.sdk.common.util;

/**
 * Number formatting under the name some callers use; every method is {@link DecimalUtils}'s.
 */
public class NumberUtil extends DecimalUtils {
}
