/*
 * Lets an implementing class hand out the ParamBuilder that describes the request it needs sent.
 */
package com.dornemex.youshang.android.scm.business.global.request.dispatch;

import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;

public interface ParamBuilderProvider {
	
	/** 提供请求参数建造类 */
	public ParamBuilder getParamBuilder();

}
