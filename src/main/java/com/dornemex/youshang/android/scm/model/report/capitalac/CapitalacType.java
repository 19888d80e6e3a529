package com.dornemex.youshang.android.scm.model.report.capitalac;

/**
 * 资金流水类型
 */
public enum CapitalacType {
    /**
     * Bill_All selects both bill kinds; it is not a bill type.
     */
    Bill_All, // 全部
    Bill_In,  // 收款单  
    Bill_Ex;  // 付款单
}
