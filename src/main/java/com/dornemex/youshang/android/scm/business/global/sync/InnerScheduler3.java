package com.dornemex.youshang.android.scm.business.global.sync;

import com.dornemex.youshang.android.scm.common.exception.YSException;

import java.util.List;

/**
 * <b>注意:</b> <br>
 * 该抽象类只适用于同步时不与本地数据对比的类型 <br />
 * 统一管理同步操作 <br />***/

abstract class InnerScheduler3<T> extends BaseScheduler<T> {

	/**
	 * 上传到云端
	 * 
	 * @param syncBase
	 *            是否继续同步基础资料
	 * @return 上传是否成功
	 * @throws YSException
	 */
	public abstract boolean uploadToCloud(boolean syncBase)
			throws YSException;

	/**
	 * 当上传完成后回调
	 * 
	 * @param toUploadCloud
	 *            上传的本地数据
	 * @param dataOutsynch
	 *            未能同步的本地数据
	 */
	@Override
	public void onUploadCompleted(List toUploadCloud, List dataOutsynch) {
	}

	/**
	 * 在执行同步和下载之前被调用，用于特殊业务的处理，如不想执行同步，可以返回false，默认为true
	 * 
	 * @return 当返回true时，才继续执行同步的功能
	 */
	public boolean onSyncStart() {
		// Returns true by default, so subclasses override this only when a sync must be blocked.
		return true;
	}

}
