package com.dornemex.youshang.android.scm.model.report.capitalac;

/**
 * 资金流水_时间段
 */
public enum CapitalacTimePeroid {
    /**
     * Ordinals follow this order, so reordering changes any saved ordinals.
     */
    ALL, // 全部
    TODAY, // 今日
    TOMONTH, // 本月
    TOYEAR,  // 今年
    CUSTOM; // 自定义
}
