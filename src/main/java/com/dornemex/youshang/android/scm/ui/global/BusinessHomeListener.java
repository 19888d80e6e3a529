package com.dornemex.youshang.android.scm.ui.global;

/**
 * 首页各个业务状态标记。
 * 
 */
public interface BusinessHomeListener {

	/** 
	 * 加载结束回调 
	 */
	void onBusinessHomeLoadEnd();

}
