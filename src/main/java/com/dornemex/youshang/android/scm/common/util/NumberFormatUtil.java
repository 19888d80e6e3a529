package com.dornemex.youshang.android.scm.common.util;

/**
 * 数字格式化：{@link BigDecimalUtils} 的各方法（按配置的精度格式化价格、数量、金额）
 */
public class NumberFormatUtil extends BigDecimalUtils {
}
