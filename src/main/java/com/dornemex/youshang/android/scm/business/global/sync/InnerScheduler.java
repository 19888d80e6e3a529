package com.dornemex.youshang.android.scm.business.global.sync;

import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个简单的同步Scheduler实现，它的功能主要是承接到跟数据库相关的处理：<br>
 * 1.获取所有需要上传的数据 <br>
 * 2.获取所有云端新增/修改的数据<br>
 * 3.判断在云端是否存在数据重叠编辑 1) 本地编辑 2)云端编辑<br>
 * 4.获取最新的云端数据，并创建或更新到本地 <br>
 * 5.把本地的新增/修改的数据上传到云端
 * 
 * @param <T>
 *            对应model对象
 */

abstract class InnerScheduler<T extends BaseModel> extends BaseScheduler<T> {

	/**
	 * 按主表id查询需要上传的数据，默认返回空列表，子类可按需覆盖
	 * 
	 * @param baseServerId
	 *            主表id
	 * @return 所有需要上传的数据
	 */
	public List<T> queryForUploadCloadWithoutBase(Long baseServerId) {
		// The default is a new empty list, so callers can iterate the result without a null check.
		// Subclasses that upload per master record override this.
		return new ArrayList<T>();
	}

	/**
	 * 获取所有需要上传的数据
	 * 
	 * @return 所有需要上传的数据
	 * @throws YSException
	 */
	public abstract List<T> queryForUploadCload() throws YSException;

	/**
	 * 获取所有更新的云端数据
	 * 
	 * @return 云端数据集合
	 * @throws YSException
	 *             下载失败时抛出
	 */
	@SuppressWarnings("rawtypes")
	public abstract SoftReference<? extends List<T>> downloadCloudNew()
			throws YSException;

	/**
	 * 对比本地和云端数据，判断是否存在数据重叠编辑
	 * 
	 * @param local
	 *            本地数据
	 * @param cloud
	 *            云端数据
	 * @return 是否存在冲突
	 */
	public abstract boolean isConflict(
			List<? extends BaseModel> local,
			SoftReference<? extends List<? extends BaseModel>> cloud);

	/**
	 * 查询本地变化的数据，然后上传到云端
	 * 
	 * @param localData
	 *            本地新增或修改的数据
	 * @return 上传是否成功
	 * @throws YSException
	 */
	public abstract boolean uploadToCloud(List<T> localData) throws YSException;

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
	 *            为接口downloadCloudNew获取的结果
	 * @return updateCount 更新记录数
	 */
	public abstract int updateOrCreateFromCloud(
			SoftReference<? extends List<? extends BaseModel>> noSynch) throws YSException;

	/**
	 * 在执行同步和下载之前被调用，用于特殊业务的处理，如不想执行同步，可以返回false，默认为true
	 * 
	 * @return 当返回true时，才继续执行同步的功能
	 */
	public boolean onSyncStart() {
		// By default every sync may proceed. Synch.baseSynchDelta calls this only when its
		// isCheckSyncStarted flag is set, and a false result ends the sync with no completion
		// callback.
		return true;
	}

}
