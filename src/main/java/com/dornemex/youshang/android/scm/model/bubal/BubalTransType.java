/*
 * Two opening-balance transaction kinds: receivables from sales and payables from purchases.
 */
package com.dornemex.youshang.android.scm.model.bubal;

public enum BubalTransType {
	// 销售期初应收
	SALES_OPENING_BALANCE,
	// 采购期初应付
	PURCHASE_OPENING_BALANCE
}
