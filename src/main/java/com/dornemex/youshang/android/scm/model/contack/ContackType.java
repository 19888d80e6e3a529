/*
 * Contact roles with fixed codes: customer -10, supplier 10 and both 0.
 */
package com.dornemex.youshang.android.scm.model.contack;

public enum ContackType {

	//客户
	CUSTOMER(-10),
	
	//供应商
	SUPPLIER(10),
	
	//客户和供应商
	BOTH(0);
	
	public int value;
	
	/**
	 * The Integer argument is unboxed into the int field.
	 */
	private ContackType(Integer value){
		this.value = value;
	}
	
}
