/*
 * Callback contract for one sync step: one hook receives the items whose upload succeeded or
 * failed, the other the final result code and message.
 */
package com.dornemex.youshang.android.scm.business.global.sync;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseScheduler<T> {

	/**
	 * upload completed.
	 */
	public abstract void onUploadCompleted(List<T> execSuccess, List<T> execFailed);

	/**
	 * synch completed.
	 * 
	 */
	public abstract void onSynchrnzCompleted(int resultCode, String errMsg);

	/**
	 * Defaults to a new empty list; subclasses override it to supply items.
	 */
	public List<T> queryForUploadCloadWithoutBase() {
		return new ArrayList<>();
	}

}
