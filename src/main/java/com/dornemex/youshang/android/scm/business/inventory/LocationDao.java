/*
 * Local ORM store for locations that also reconciles them with the server list and tracks which
 * users are bound to a location on this device. process takes the remote list and runs
 * markPendingCommit, then mergeRemoteLocation for each row, then commitPending. Rows the server no
 * longer sends end in state 5, or are kept as local data while deleteDependents reports them. For
 * non-admin users with location data rights enabled, queryFiltered also limits results by
 * data-right rows, which insert adds for new rows. bindStaff writes comma-joined user names into
 * localBindUserName, and findLocalBound reads them back.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import android.text.TextUtils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.location.LocationStaff;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.dataright.DataRightDao;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager;
import com.dornemex.youshang.android.scm.business.invpo.InvPoEntryService;
import com.dornemex.youshang.android.scm.business.invpu.InvPuEntryDao;
import com.dornemex.youshang.android.scm.business.invso.InvEntrySoDao;
import com.dornemex.youshang.android.scm.business.location.LocationInventoryDao;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.dataright.DataRight;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.staff.Staff;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationDao extends OrmLiteDao<Location> {

	private final static String TAG = LocationDao.class.getSimpleName();

	public LocationDao(DatabaseHelper databaseHelper) {
		super(databaseHelper);
	}

	/**
	 * Creates the row first. Then, for non-admin users with location data rights on, it adds a
	 * DataRight built from "1" and the new local id as text; queryFiltered limits such users to
	 * data-right rows of item class "1". Returns the create count.
	 */
	@Override
	public int insert(final Location location) {
		int result = getDao().create(location);
		if (!YSApplication.isAdmin() && DataRightSettings.getLocationEnabled() && location != null && location.getId() != null) {
			DataRightDao drDao = (DataRightDao) BizFactory.getCommonDao(BizFactory.BizType.DATA_RIGHT);
			drDao.insert(new DataRight("1", null, String.valueOf(location.getId()), null));
		}
		return result;
	}

	public Location findByLocationId(Long fid) {
		return findFirstBy("locationid", fid);
	}

	public boolean existsByNumber(Long id, String number) {
		return existsValid(id, "number", number);
	}

	public boolean existsByLocationName(Long id, String name) {
		return existsValid(id, "locationname", name);
	}

	/**
	 * Returns true when any of five lookups from other stores, each given this location or its id,
	 * reports true. All five run even when an earlier one is already true. commitPending keeps a
	 * row as local data when this returns true.
	 */
	public boolean deleteDependents(Location model) {

		boolean isLocInv = new LocationInventoryDao(openHelper).existsAtLocation(model);
		boolean isInvSa = new InventrySaManager((DatabaseHelper) openHelper).isUsedByStore(model.getId());
		boolean isInvSo = new InvEntrySoDao((DatabaseHelper) openHelper).isStoreUsed(model.getId());
		boolean isInvPu = new InvPuEntryDao((DatabaseHelper) openHelper).isLocationUsed(model.getId());
		boolean isInvPo = new InvPoEntryService((DatabaseHelper) openHelper).existsByLocation(model.getId());

		return isLocInv || isInvSa || isInvSo || isInvPu || isInvPo;

	}

	/**
	 * Excludes only states 2 and 5, so rows in state 6 and rows with isDelete set are still
	 * returned, unlike queryFiltered. SQL errors are rethrown as YSException.
	 */
	public List<Location> queryActive() throws YSException {
		List<Location> locations = new ArrayList<Location>();
		try {
			Where<Location, Long> where = getDao().queryBuilder().where();
			locations = where.not().eq("state", 2)
					.and().ne("state", 5)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage());
		}
		return locations;
	}

	// 查找本机绑定的库位
	public Location findLocalBound() {
		try {
			Where<Location, Long> where = getDao().queryBuilder().where();
			// The LIKE filter only narrows the candidates: for user bob it also matches a stored
			// ",bobby". The loop below splits each list on commas and returns the first row with
			// an exact name match. It returns null when nothing matches or a SQL error occurs.
			List<Location> locationList = where.eq("localBind", "1").and()
					.like("localBindUserName", "%" + YSApplication.getUserName() + "%")
					.and().not().eq("state", 2).and()
					.ne("state", 5).query();
			// like 查询可能匹配到其它用户名，所以此处需要对数据进行精确过滤

			if (locationList != null) {
				for (Location o : locationList) {
					String localBindUserNames = o.getLocalBindUserName();

					if (!TextUtils.isEmpty(localBindUserNames)) {
						String[] localBindUserNameList = localBindUserNames
								.split(",");
						// Lists written by bindStaff start with a comma, so splitting ",alice,bob"
						// gives an empty first entry that never matches a user name.
						for (String username : localBindUserNameList) {
							if (username.equals(YSApplication.getUserName())) {
								return o;
								// 如果有多个，先只返回一个
							}
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 清空本机绑定的库位
	public void clearLocalBind() {
		try {
			// The session location is cleared before the rows. Every row bound "1" is unbound and
			// its name list blanked, whichever users it held, not only the current user.
			SaleSession.getInstance().clearLocation();
			UpdateBuilder<Location, Long> ub = getDao().updateBuilder();
			ub.where().eq("localBind", "1");
			ub.updateColumnValue("localBind", "");
			ub.updateColumnValue("localBindUserName", "");
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when at least one row has dataType 0 and a state other than 2.
	 */
	public boolean hasLocalOnlyData() throws YSException {
		try {
			Where<Location, Long> where = getDao().queryBuilder().where();

			return where.eq("dataType", 0).and()
					.not().eq("state", 2).queryForFirst() != null;
		} catch (SQLException e) {
			throw new YSException(e.getMessage());
		}
	}

	/**
	 * 把已同步的云端数据标记为待确认状态
	 */
	public void markPendingCommit() {
		try {
			UpdateBuilder<Location, Long> updateBuilder = getDao().updateBuilder();
			// Only dataType 1 rows in state 0 move to 6. mergeRemoteLocation sets rows matched by
			// locationid back to 0 when the server still sends them, so rows missing from the
			// reply stay at 6 for commitPending.
			updateBuilder.where()
					.eq("dataType", 1).and()
					.eq("state", 0);
			updateBuilder.updateColumnValue("state", 6);
			updateBuilder.update();
		} catch (SQLException e) {// doesn't matter
			e.printStackTrace();
		}
	}

	/**
	 * Resolves every state 6 row in two passes. First, rows for which deleteDependents returns
	 * true become state 0 and dataType 0 and are kept. Then one update moves whatever is still at
	 * 6 to state 5. Reversing the passes would also mark the kept rows 5. A SQL error in the first
	 * pass is printed and the second pass still runs.
	 */
	public void commitPending() {
		// 仍被引用的库位转为本地数据保留
		try {
			List<Location> locationList = getDao().queryBuilder()
					.where().eq("state", 6)
					.query();
			for (Location locationInventory : locationList) {
				if (deleteDependents(locationInventory)) {
					locationInventory.setState(0);
					locationInventory.setDataType(0);
					update2(locationInventory);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// 其余的标记为已同步删除
		try {
			UpdateBuilder<Location, Long> ub = getDao().updateBuilder();
			ub.where().eq("state", 6);
			ub.updateColumnValue("state", 5);
			ub.update();
		} catch (SQLException e) {// doesn't matter
			e.printStackTrace();
		}

	}

	/**
	 * Matches a remote row first by locationid, then by name among rows not in state 5, and
	 * creates a row only when both lookups fail. An id match takes the server number, name and
	 * delete flag and is set to state 0 and dataType 1, but only when its state is not 1, 2 or 5;
	 * otherwise it is left untouched. A name match takes the server locationid, number and delete
	 * flag and keeps its own state.
	 */
	public void mergeRemoteLocation(long fdbId, Location location, long id) {
		QueryBuilder<Location, Long> qb = getDao().queryBuilder();
		try {
			qb.where().eq("locationid", location.getLocationid());
			Location sameIdLocation = qb.queryForFirst();
			if (null != sameIdLocation) {
				if (sameIdLocation.getState() != 1 && sameIdLocation.getState() != 2 && sameIdLocation.getState() != 5) {
					sameIdLocation.setState(0);
					sameIdLocation.setDataType(1);
					sameIdLocation.setNumber(location.getNumber());
					sameIdLocation.setLocationname(location.getLocationname());
					sameIdLocation.setIsDelete(location.getIsDelete());
					getDao().update(sameIdLocation);
				}
			} else {
				qb.where().reset();
				qb.where().eq("locationname",location.getLocationname()).and().not().eq("state",5);
				Location sameNameLocation = qb.queryForFirst();
				if (null != sameNameLocation){

					sameNameLocation.setDataType(1);
					sameNameLocation.setLocationid(location.getLocationid());
					sameNameLocation.setNumber(location.getNumber());
					sameNameLocation.setIsDelete(location.getIsDelete());
					getDao().update(sameNameLocation);
				}else {
					// The caller's id becomes the local primary key and, as text, the tempid;
					// process passes a different id for each remote row.
					location.setFdbId(fdbId);
					location.setId(id);
					location.setTempid(location.getId() + "");
					location.setState(0);
					location.setDataType(1);
					getDao().create(location);

				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the server key as locationid and marks the row dataType 1. A row in state 2 becomes 5
	 * and any other row becomes 0. Returns update2's count.
	 */
	public int updateLocationId(long id, long key) {

		Location model = findFirstBy("id", id);
		if (model.getState().intValue() == 2) {
			model.setState(5);
		} else {
			model.setState(0);
		}
		model.setLocationid(key);
		model.setDataType(1);
		return this.update2(model);
	}

	/**
	 * Only a message containing "不能删除" ("cannot delete") puts the row back in state 0; any other
	 * message leaves it as it is.
	 */
	public void handleDeleteResult(long id, long key, String msg) {
		Location location = findFirstBy("id", id);
		// 服务端提示不能删除时，恢复为正常状态
		if (msg.contains("不能删除")) {
			location.setState(0);
			update2(location);
		}
	}

	/**
	 * Maps a server locationid to the local id, or returns null when no row matches. SQL errors
	 * become YSException carrying the SQLException's own cause.
	 */
	@Override
	public Long getIdByFid(long fid) throws YSException {
		Location location;
		try {
			location = getDao().queryBuilder().where().eq("locationid", fid).queryForFirst();
			return location == null ? null : location.getId();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e.getCause());
		}


	}

	/**
	 * Reverse lookup by primary key; returns null when no row has that id.
	 */
	@Override
	public Long getFidById(long id) {
		Location location = getDao().queryForId(id);
		return location == null ? null : location.getLocationid();
	}

	/**
	 * Always applies data rights, because it calls queryFiltered with ignoreRight false.
	 */
	@Override
	public List<Location> listUsable(Object extras) {
		return queryFiltered(extras, false);
	}

	/**
	 * Returns rows not in states 2, 5 or 6 that have isDelete 0. For non-admin users with location
	 * data rights on, and only when ignoreRight is false, it adds an IN subquery over localItemId
	 * from data-right rows with itemClassId "1". On a SQL error it returns null rather than an
	 * empty list.
	 */
	public List<Location> queryFiltered(Object extras, boolean ignoreRight) {
		QueryBuilder<Location, Long> locationQb = getDao().queryBuilder();
		List<Location> locations = null;
		try {
			Where<Location, Long> where = locationQb.where()
					.not().eq("state", 2)
					.and().not().eq("state", 5)
					.and().not().eq("state", 6)
					.and().eq("isDelete", 0);
			if (!YSApplication.isAdmin() && DataRightSettings.getLocationEnabled() && !ignoreRight) {
				QueryBuilder drQb = BizFactory.getCommonDao(BizFactory.BizType.DATA_RIGHT).getDao().queryBuilder();
				drQb.where().eq("itemClassId", "1");
				where.and().in("id", drQb.selectColumns("localItemId"));
			}
			locations = locationQb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return locations;
	}

	public Location findById(long id) {
		return findFirstBy("id", id);
	}

	/**
	 * Returns null both for a null set and on a SQL error.
	 */
	public List<Location> findByLocationIds(Set<Long> locationIds) {
		if (locationIds != null) {
			try {
				return getDao().queryBuilder().where().in("locationid", locationIds).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Keyed by server locationid. Returns null when there are no rows; when two rows share a
	 * locationid, the later one in list order wins.
	 */
	public HashMap<Long, Location> mapByLocationId() {

		HashMap<Long, Location> result = null;
		List<Location> list = listAll();
		if (null != list && !list.isEmpty()) {
			result = new HashMap<Long, Location>();
			for (Location location : list) {
				result.put(location.getLocationid(), location);
			}
		}

		return result;


	}

	/**
	 * 本机绑定库位，和当前登录的员工
	 * @param locationStaff
	 */
	public void bindStaff(LocationStaff locationStaff) {
		// Returns without changes unless the location id, the emp id and the user name are all
		// present.
		try {
			if (locationStaff == null || locationStaff.getLocationId() == null || locationStaff.getEmpId() == null || TextUtils
					.isEmpty(locationStaff.getUserName()))
				return;
			@SuppressWarnings("unchecked")
			StaffService staffService = (StaffService) BizFactory
					.getDao(BizFactory.BizType.STAFF);
			Long fid = locationStaff.getLocationId();
			Long empId = locationStaff.getEmpId();
			String userName = locationStaff.getUserName();
			Logger.debug(TAG, "userName = " + userName);
			// 绑定库位
			Where<Location, Long> lwhere = getDao().queryBuilder()
					.where();
			Location lModel = lwhere.eq("locationid", fid).queryForFirst();

			// 员工
			Where<Staff, Long> swhere = staffService.getDao()
					.queryBuilder().where();
			Staff sModel = swhere.eq("fid", empId)
					.queryForFirst();

			// Nothing is written unless both the location, found by locationid, and the staff row,
			// found by fid equal to empId, exist. Names are appended without a duplicate check: a
			// null list plus alice gives ",alice", and binding alice again gives ",alice,alice".
			if (lModel != null && sModel != null) {
				// 库位－员工绑定
				lModel.setLocalBind("1");
				String localBindUserNames = lModel.getLocalBindUserName() == null ? ""
						: lModel.getLocalBindUserName();
				localBindUserNames += "," + userName;
				lModel.setLocalBindUserName(localBindUserNames);
				//当前登录员工
				String currentUserName = YSApplication.getUserName();
				Logger.debug(TAG, "currentUserName = " + currentUserName);
				// The staff side is bound only for an admin, or when the bound user is the user
				// logged in. isCurrentUser is false for admins, so the admin test below is
				// separate.
				boolean isCurrentUser = !YSApplication.isAdmin()
						&& !TextUtils.isEmpty(currentUserName)
						&& currentUserName.equals(userName);
				if (YSApplication.isAdmin() ||isCurrentUser) {
					//员工－库位绑定
					sModel.setLocalBind("1");
					String empUserNames = sModel.getLocalBindUserName() == null ? "" : sModel.getLocalBindUserName();
					empUserNames += "," + userName;
					sModel.setLocalBindUserName(empUserNames);
				}

				update2(lModel);
				staffService.getDao().update(sModel);

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The download time is recorded first, so it is updated even for failed or empty replies,
	 * which go to the superclass. Returns the number of remote rows, or -1 when the array is
	 * empty. An empty array still runs the mark and commit steps, so every synced state 0 row ends
	 * in state 5 or is kept as local data.
	 */
	@Override
	public int process(RemoteResponse response) {
		SynchManager.updateLastTimeDL(BizFactory.BizType.LOCATION,
				System.currentTimeMillis());
		if (response == null || !response.isSuccess()) {
			return super.process(response);
		}

		JSONObject jsRlt = response.getJsonData();
		if (jsRlt == null || jsRlt.optJSONArray("locations") == null) {
			return super.process(response);
		}

		JSONArray array = jsRlt.optJSONArray("locations");
		int count = array.length();

		// This must run before the loop, so that the merge can take rows the server still sends
		// back out of state 6.
		markPendingCommit();
		// Local ids start from the current time and go up by one per row, so rows created in one
		// run get different ids. mergeRemoteLocation uses the id only when it creates a row.
		long id = System.currentTimeMillis();

		for (int i = 0; i < count; i++) {
			JSONObject modelJson = array.optJSONObject(i);
			Location model = new Location();
			model.setFdbId(YSApplication.getFdbId());
			model.setState(0);
			model.setDataType(1);
			// Missing fields fall back to the opt defaults: 0 for locationid and isDelete, and
			// empty text for name and number.
			model.setLocationid(modelJson.optLong("locationid"));
			model.setLocationname(modelJson.optString("locationname"));

			model.setNumber(modelJson.optString("number"));
			model.setIsDelete(modelJson.optInt("isDelete"));
			mergeRemoteLocation(YSApplication.getFdbId(), model, id);
			id++;
		}
		//此处为云端删除了数据
		try {
			commitPending();
		} catch (YSException e) {
			throw e;
		}
		return count == 0 ? -1 : count;
	}


}
