/*
 * Customer kinds coded 0 for a normal customer and 1 for the system retail customer; getValue
 * boxes the primitive code into a Long.
 */
package com.dornemex.youshang.android.scm.model.contack;

public enum CustomerType {
	//普通客户
	NORMAL(0L),
	//系统客户（零售客户）
	SYSTEM(1L);
	
	public long value;
	
	public Long getValue() {
		return value;
	}

	private CustomerType(Long value){
		this.value = value;
	}
}
