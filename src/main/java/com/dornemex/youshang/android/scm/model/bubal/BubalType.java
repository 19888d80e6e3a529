/*
 * Direction of a balance change, carrying its sign as value: ADD is 1 and REDUCE is -1.
 */
package com.dornemex.youshang.android.scm.model.bubal;

public enum BubalType {
	//增加
	ADD(1),
	//减少
	REDUCE(-1);
	
	private BubalType(int value){
		this.value = value;
	}
	
	public int value;

}
