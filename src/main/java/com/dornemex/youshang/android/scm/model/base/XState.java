/*
 * Operation-state codes 0 to 7 stored in XModel.state. XModel treats only STATE_NORMAL (0) as
 * synchronized for a cloud record, and any other code as pending.
 */
package com.dornemex.youshang.android.scm.model.base;

public interface XState {

	public static final int STATE_NORMAL = 0;// 当前无操作状态
	public static final int STATE_MODIFY = 1;// 已经修改，更新云
	public static final int STATE_DELETE = 2;// 已经删除，删除云
	public static final int STATE_CHECK = 3;//已经审核，更新云
	public static final int STATE_RECHECK = 4;//反审核，更新云
	public static final int STATE_DISABLE = 5;//停用，更新云
	public static final int STATE_TEMP = 6;
	public static final int STATE_ENABLE = 7;// 启用，更新
}
