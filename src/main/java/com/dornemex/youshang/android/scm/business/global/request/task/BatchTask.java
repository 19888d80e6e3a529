/*
 * Batch job contract: the keys it serves, per-item processing that returns an int, and a clean-up
 * hook.
 */
package com.dornemex.youshang.android.scm.business.global.request.task;

import com.dornemex.youshang.android.scm.common.exception.YSException;

public interface BatchTask<T> {

	String[] getKeys();

	int process(T t) throws YSException;

	void cleanUp();

}
