/*
 * Defines a shared sale constant: a Long id sentinel of -2.
 */
package com.dornemex.youshang.android.sale.common;

public class SaleConstants {

	public static final Long INVALID_ID = -2l; 
}
