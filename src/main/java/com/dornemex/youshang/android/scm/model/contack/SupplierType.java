/*
 * Supplier kinds coded 0 for a normal supplier and 1 for the system supplier; getValue boxes the
 * primitive code into a Long.
 */
package com.dornemex.youshang.android.scm.model.contack;

public enum SupplierType {
	//普通供应商
	NORMAL(0L),
	//系统供应商
	SYSTEM(1L);
	
	public long value;
	
	public Long getValue() {
		return value;
	}

	private SupplierType(Long value){
		this.value = value;
	}
}
