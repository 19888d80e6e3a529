package com.dornemex.youshang.android.scm.business.global.sync;

import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.util.List;

/**
 * 一个简单的同步Scheduler实现，它的功能主要是承接到跟数据库相关的处理：<br>
 * 1.获取所有云端新增/修改的数据<br>
 * 2.获取最新的云端数据，并创建或更新到本地 <br>
 * **/

abstract class InnerScheduler2<T> extends BaseScheduler<T> {

	/**
	 * 按页获取云端数据，默认返回null
	 * 
	 * @param page
	 *            页码
	 * @return 云端数据
	 * @throws YSException
	 */
	public List<T> downloadCloudNew(int page) throws YSException {
		// The default returns null, not an empty list, so callers of the paged variant must handle
		// null when a subclass does not override it.
		return null;
	}

	/**
	 * 获取所有更新的云端数据
	 * 
	 * @return 云端数据集合
	 * @throws YSException
	 *             下载失败时抛出
	 */
	public abstract List<T> downloadCloudNew() throws YSException;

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
	 * 用于把云端获取的数据新增或更新到本地。
	 * 
	 * @param noSynch
	 *            为接口获取的结果
	 * @return updateCount 更新记录数
	 */
	public abstract int handleForLocal(List<? extends BaseModel> noSynch)
			throws YSException;

	/**
	 * 在执行同步和下载之前被调用，用于特殊业务的处理，如不想执行同步，可以返回false，默认为true
	 * 
	 * @return 当返回true时，才继续执行同步的功能
	 */
	public boolean onSyncStart() {
		// By default the sync always starts, so subclasses override this only to block it.
		return true;
	}

}
