package com.dornemex.youshang.android.scm.business.global.database;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * 带同步字段（fid、dataType、modifyRemoteTime）的基础 DAO，具体的 Dao 由子类提供
 */
public abstract class BaseDao<Model extends BaseModel> implements BatchTask<RemoteResponse> {

	private DatabaseHelper dbHelper;

	public BaseDao(DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	public int create3(Model model) {
		return -1;
	}

	public List<Model> listByField(String fieldName, Object fieldValue) throws YSException {
		return null;
	}

	/**
	 * 方法说明: 根据ID查询，不带状态检查
	 * 
	 * @return model
	 */
	public Model getById(Long id) {
		return getDao().queryForId(id);
	}

	public abstract RuntimeExceptionDao<Model, Long> getDao();

	/**
	 * The stored model with this id, seen as a BaseModel.
	 */
	public BaseModel getModelById(Long id) {
		return getById(id);
	}

	/**
	 * Saves the changes of a stored model; the count of rows changed.
	 */
	public int updateModel(Model model) {
		return getDao().update(model);
	}

	/**
	 * Removes a stored model; the count of rows changed.
	 */
	public int delete(Model model) {
		return getDao().delete(model);
	}

	public DatabaseHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * 方法说明: 同步数据专用方法，查询 dataType 为 1 的记录中最新的 modifyRemoteTime，
	 * 返回数组第一项为该时间（没有时为 "0"），第二项为该时间下的 fid 集合，用","分隔
	 */
	public String[] getLatestSyncInfo() throws YSException {
		try {
			// Rows are grouped by modifyRemoteTime and sorted newest first, so the first row holds
			// the latest time. group_concat joins every fid sharing that time with ",". Only rows
			// with dataType 1 are counted.
			String[] info = getDao().queryBuilder().selectRaw("modifyRemoteTime", "group_concat(fid,',')").groupBy("modifyRemoteTime")
					.orderBy("modifyRemoteTime", false).where().eq("dataType", 1).queryRawFirst();
			String[] result = new String[2];
			if (info != null) {
				// A row whose modifyRemoteTime is null gets "0", the same value as when there are
				// no rows at all.
				if (info[0] == null) {
					result[0] = "0";
				} else {
					result[0] = info[0];
				}
				result[1] = info[1];
			} else {
				result[0] = "0";
				result[1] = null;
			}
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			// The YSException carries the message and cause of the SQLException, not the
			// SQLException itself.
			throw new YSException( e.getMessage(), e.getCause());
		}
	}

	/**
	 * 方法说明: 根据fid查询ID， 传入参数：@param fid 传入参数：@return ID
	 */
	public Long getIdByFid(long fid) throws YSException {
		try {
			BaseModel t = getDao().queryBuilder().where().eq("fid", fid).queryForFirst();
			// Returns null when no row has this fid.
			return t == null ? null : t.getId();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException( e.getMessage(), e.getCause());
		}
	}

	/**
	 * 方法说明: 根据ID，查询fid 传入参数：@param Id 传入参数：@return 对应的fid
	 */
	public Long getFidById(long Id) {
		BaseModel t = getDao().queryForId(Id);
		return t == null ? null : t.getFid();
	}

	/**
	 * 方法说明: fids查询，不检查状态，只管查询,
	 */
	public List<Model> listByFids(Set<Long> fids) {
		// A null set returns null, not an empty list. A SQL error also returns null after printing
		// the stack trace.
		if (fids != null) {
			try {
				return getDao().queryBuilder().where().in("fid", fids).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Applies a page the cloud sent; the count of records saved, -1 when there was nothing to save.
	 */
	@Override
	public int process(RemoteResponse r) {
		return -1;
	}

	/**
	 * process for data held as an Object, which must be a RemoteResponse.
	 */
	public int processObject(Object data) {
		return process((RemoteResponse) data);
	}

	@Override
	public String[] getKeys() {
		return new String[2];
	}

	@Override
	public void cleanUp() {
		
	}

}
