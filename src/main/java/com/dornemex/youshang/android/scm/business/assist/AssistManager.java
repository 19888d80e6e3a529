/*
 * Stores and queries Assist records through ORMLite, grouped by typeNumber such as "trade",
 * "PayMethod", customer or supplier types, and account types. Most lookups leave out rows in state
 * 2 or 5. A download goes from process to AssistConverter.parseAssistResponse and then to
 * saveInTransaction. That transaction marks synced rows as pending with state 6, merges each
 * downloaded entry with saveOrMerge, and then either keeps or retires the rows that are still
 * pending. After an upload, updateAfterSync and handleFailures apply the server's results. Usage
 * checks ask the inventory, contact and oris-entry DAOs whether an assist is still referenced.
 */
package com.dornemex.youshang.android.scm.business.assist;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.oris.OrisEntryDao;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

public class AssistManager extends BaseDao {
	
	/**
	 * This DAO is taken from the database helper in the constructor, and every query in this class
	 * goes through it.
	 */
	private RuntimeExceptionDao<Assist, Long> assistDao;

	public AssistManager(DatabaseHelper databaseHelper) {
		super(databaseHelper);
		assistDao = getDbHelper().getAssistDao();
	}

	/**
	 * Matches one arbitrary column within a single typeNumber, leaves out only state 2, and
	 * returns rows in ascending id order.
	 */
	public List<Assist> queryByField(String field, Object query,
			String typeNumber) throws SQLException {
		return assistDao.queryBuilder().orderBy("id", true).where()
				.eq(field, query).and().eq("typeNumber", typeNumber).and()
				.not().eq("state", 2).query();
	}

	public List<Assist> queryPayMethods() throws SQLException {
		return assistDao.queryBuilder().where().eq("typeNumber", "PayMethod")
				.and().not().eq("state", 2).query();
	}

	/**
	 * Passing 100 selects "customertype"; any other value selects "supplytype". The results are
	 * sorted by sortIndex.
	 */
	public List<Assist> queryCustomerOrSupplyTypes(int type)
			throws SQLException {
		String typeNumber = type == 100 ? "customertype"
				: "supplytype";
		return assistDao.queryBuilder().orderBy("sortIndex", true).where()
				.eq("typeNumber", typeNumber).and().not().eq("state", 2).and()
				.not().eq("state", 5).query();
	}

	public List<Assist> queryTradeTypes() {
		try {
			// A SQLException is logged and turned into an empty list instead of being thrown.
			return assistDao.queryBuilder().where().eq("typeNumber", "trade")
					.and().not().eq("state", 2).and().not().eq("state", 5)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<Assist>();
	}

	public List<Assist> queryChildTrades(Long parentId) {
		try {
			// A null parentId is treated as 0, which is the parentId used for top-level trades.
			long pid = parentId == null ? 0 : parentId.longValue();
			return assistDao.queryBuilder().where().eq("typeNumber", "trade")
					.and().not().eq("state", 2).and().not().eq("state", 5)
					.and().eq("parentId", pid).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<Assist>();
	}

	public List<Assist> queryAccountTypes(int type) throws SQLException {
		// Passing 0 selects "raccttype"; any other value selects "paccttype".
		String typeNumber = type == 0 ? "raccttype" : "paccttype";
		return assistDao.queryBuilder().where().eq("typeNumber", typeNumber)
				.and().not().eq("state", 2).and().not().eq("state", 5).query();
	}

	public int insert(Assist assist) {
		return assistDao.create(assist);
	}

	public int update(Assist assist) {
		return assistDao.update(assist);
	}

	public int insertAtEnd(Assist assist) throws SQLException {
		// The raw query returns sortIndex values as strings, highest first, so row 0 holds the
		// maximum. It counts only "trade" siblings under the same parent, in any state.
		List<String[]> rlt = assistDao.queryRaw(
				"select sortIndex from assist where parentId = ? and typeNumber = 'trade' order by sortIndex desc",
				String.valueOf(assist.getParentId())).getResults();
		// With no siblings the new row gets 0. With siblings at 0, 1 and 4, it gets 4 + 1 = 5.
		if (rlt == null || rlt.size() == 0 || rlt.get(0) == null
				|| rlt.get(0)[0] == null) {
			assist.setSortIndex(0);
		} else {
			int sortIndex = Integer.valueOf(rlt.get(0)[0]);
			assist.setSortIndex(sortIndex + 1);
		}
		return assistDao.create(assist);
	}

	public boolean isNameExists(String name, String typeNumber)
			throws YSException {
		try {
			// Any matching row whose state is not 2 or 5 counts as a duplicate; a SQLException is
			// rethrown as a YSException.
			List<Assist> results = assistDao.queryBuilder().where()
					.eq("name", name).and().eq("typeNumber", typeNumber).and()
					.ne("state", 2).and().ne("state", 5).query();
			long sum = results != null ? results.size() : 0;
			return sum > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	public int disable(Long id) {
		Assist assist = getById(id);
		int count = 0;
		if (assist != null) {
			// Rows with dataType 1 become state 2; updateAfterSync later turns that into 5 when
			// the server returns state 2. All other rows go straight to state 5. An unknown id
			// changes nothing and returns 0.
			if (assist.getDataType() == 1) {
				assist.setState(2);
			} else {
				assist.setState(5);
			}
			count = update(assist);
		}
		return count;
	}

	private void collectDescendants(Assist parent, List<Assist> result)
			throws YSException {
		List<Assist> children;
		try {
			// Walks depth-first through "trade" rows by local parentId, in every state, and
			// appends the children before it visits their own children.
			children = assistDao.queryBuilder().where()
					.eq("typeNumber", "trade").and()
					.eq("parentId", parent.getId()).query();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e.getCause());
		}
		if (children != null && children.size() > 0) {
			result.addAll(children);
			for (Assist child : children) {
				collectDescendants(child, result);
			}
		}
	}

	public boolean isUsedByInventory(Assist assist) throws YSException {
		// The list starts with the assist itself, so the category and its whole subtree are
		// checked. The loop stops at the first inventory in that set whose state is not 2.
		List<Assist> assistInventorys = new ArrayList<Assist>();
		assistInventorys.add(assist);
		collectDescendants(assist, assistInventorys);
		QueryBuilder<Inventory, Long> queryBuilder = new InventoryBusiness(
				getDbHelper()).getDao().queryBuilder();
		try {
			for (Assist anAssistInventorys : assistInventorys) {
				Inventory result = queryBuilder.where()
						.eq("categoryId", anAssistInventorys.getId()).and()
						.ne("state", 2).queryForFirst();
				if (result != null) {
					return true;
				}
			}
			return false;
		} catch (SQLException e) {
			throw new YSException(e.getCause());
		}
	}

	public boolean isCategoryUsed(long categoryId) {
		InventoryBusiness inventoryBusiness = new InventoryBusiness(
				getDbHelper());
		try {
			// Errors from the inventory lookup are logged and reported as "not used".
			if (inventoryBusiness.findFullByField("categoryId",
					Long.valueOf(categoryId)) != null) {
				return true;
			}
		} catch (YSException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isAssistNameUsed(String name) {
		// A null or empty name returns false without running a query.
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		InventoryBusiness inventoryBusiness = new InventoryBusiness(
				getDbHelper());
		try {
			if (inventoryBusiness.findFullByField("assistName", name) != null) {
				return true;
			}
		} catch (YSException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isCustomerCategoryUsed(Long categoryId) {
		// A null id returns false; lookup errors are also reported as false.
		if (categoryId == null) {
			return false;
		}
		ContackBiz contackBiz = new ContackBiz(getDbHelper());
		try {
			if (contackBiz.findFirstByField("ccategory", categoryId) != null) {
				return true;
			}
		} catch (YSException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isTypeUsed(Long typeId) {
		// A null type id returns false; lookup errors are also reported as false.
		if (typeId == null) {
			return false;
		}
		OrisEntryDao orisEntryDao = new OrisEntryDao(getDbHelper());
		try {
			if (orisEntryDao.findOneBy("typeId", typeId) != null) {
				return true;
			}
		} catch (YSException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void saveOrMerge(Assist assist) throws YSException {
		// A downloaded "默认分类" (default category) is folded into the local top-level default trade
		// when that row is not in state 2 or 5. Only its fid, dataType and state are replaced, and
		// no new row is created.
		if ("默认分类".equals(assist.getName())) {
			Assist existDefault = findDefaultCategory();
			if (existDefault != null
					&& existDefault.getState() != 2
					&& existDefault.getState() != 5) {
				existDefault.setFid(assist.getFid());
				existDefault.setDataType(1);
				existDefault.setState(0);
				assistDao.update(existDefault);
				return;
			}
		}
		// Otherwise the entry is matched by server id. A matched row in state 1, 2 or 5 is left
		// unchanged. A matched row in state 0 or pending state 6 is overwritten and set to state
		// 0, and that is how finalizeStaleStates knows the row was part of the download.
		Assist existing = findExisting(assist);
		if (existing != null) {
			if (existing.getState() != 1&&
					existing.getState() != 2&&
					existing.getState()!=5) {
				existing.setState(0);
				existing.setDataType(1);
				existing.setName(assist.getName());
				existing.setCoId(assist.getCoId());
				existing.setDetail(assist.getDetail());
				existing.setFid(assist.getFid());
				existing.setLevel(assist.getLevel());
				existing.setSortIndex(assist.getSortIndex());
				existing.setTypeNumber(assist.getTypeNumber());
				existing.setUserName(assist.getUserName());
				// parentId still holds the server's parent id at this point. 0 stays 0, and any
				// other value is mapped to a local id, or to 0 when that parent has no local row
				// yet. A child that comes before its parent in the list therefore becomes
				// top-level.
				Long parentFid = assist.getParentId();
				if (parentFid.compareTo(0L) == 0) {
					existing.setParentId(0L);
				} else {
					Long localParentId = getLocalIdByFid(parentFid);
					existing.setParentId(localParentId != null ? localParentId : 0L);
				}
				assistDao.update(existing);
			}
		} else {
			Long parentFid = assist.getParentId();
			if (parentFid.compareTo(0L) == 0) {
				assist.setParentId(0L);
			} else {
				Long localParentId = getLocalIdByFid(parentFid);
				assist.setParentId(localParentId != null ? localParentId : 0L);
			}
			assist.setState(0);
			assist.setDataType(1);
			assistDao.create(assist);
		}
	}

	private Assist findExisting(Assist assist) {
		// When several rows share a fid, the first one returned is used.
		List<Assist> results = assistDao.queryForEq("fid", assist.getFid());
		if (results != null && results.size() > 0) {
			return results.get(0);
		}
		return null;
	}

	public Long getLocalIdByFid(Long fid) throws YSException {
		try {
			Assist assist = assistDao
					.queryBuilder().where().eq("fid", fid)
					.queryForFirst();
			return assist != null ? assist.getId() : null;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * Two AND chains are built on the same Where and joined with or: dataType 0 excluding states 2
	 * and 5, and dataType 1 excluding states 0 and 5. Results are sorted by level in ascending
	 * order.
	 */
	public List<Assist> queryAvailable() throws YSException {
		List<Assist> assists = new ArrayList<Assist>();
		try {
			QueryBuilder<Assist, Long> queryBuilder = assistDao.queryBuilder();
			queryBuilder.orderBy("level", true);
			Where<Assist, Long> where = queryBuilder.where();
			Where<Assist, Long> cond1 = where.eq("dataType",
					0).and().ne("state",
					2).and().ne("state",
					5);
			Where<Assist, Long> cond2 = where.eq("dataType",
					1).and().ne("state",
					0).and().ne("state",
					5);
			where.or(cond1, cond2);
			assists.addAll(where.query());
			return assists;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	@SneakyThrows
	public void updateAfterSync(List<SuccessResult> successResults) throws SQLException {
		UpdateBuilder<Assist, Long> updateBuilder = assistDao.updateBuilder();
		for (SuccessResult result : successResults) {
			// reset clears the previous iteration's where clause and column values, so each
			// SuccessResult updates only the row whose local id equals its tempId.
			updateBuilder.reset();
			updateBuilder.where().eq("id", result.getTempId());
			// A server state of 2 is stored locally as 5, and any other state as 0. The server's
			// online id, sortIndex and dataType 1 are written as well.
			if (result.getState() == 2) {
				updateBuilder.updateColumnValue("state",
						5);
			} else {
				updateBuilder.updateColumnValue("state", 0);
			}
			updateBuilder.updateColumnValue("fid", result.getOnlineId());
			updateBuilder.updateColumnValue("sortIndex", result.getSortIndex());
			updateBuilder.updateColumnValue("dataType",
					1);
			updateBuilder.update();
		}
	}

	public void handleFailures(List<FailureResult> failureResults) {
		for (FailureResult result : failureResults) {
			// Only failures whose reason contains "不能删除" ("cannot delete") or "已经被使用" ("already
			// used") are handled; those rows go back to state 0. All other failures are left as
			// they are.
			if (result.getReason().contains("不能删除")
					|| result.getReason().contains("已经被使用")) {
				Assist assist = getById(result.getTempId());
				assist.setState(0);
				update(assist);
			}
		}
	}

	public boolean hasChildOfType(long parentId, String typeNumber)
			throws SQLException {
		// Rows in any state count as children here, unlike countChildren, which leaves out states
		// 2 and 5.
		Assist child = assistDao.queryBuilder().where().eq("parentId", parentId)
				.and().eq("typeNumber", typeNumber).queryForFirst();
		return child != null;
	}

	public Assist findByFid(Long fid) throws YSException {
		try {
			return fid == null ? null : assistDao
					.queryBuilder().where().eq("fid", fid)
					.queryForFirst();
		} catch (SQLException e) {
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	public Assist findDefaultCategory() throws YSException {
		try {
			// The default trade is matched in any state, so callers such as saveOrMerge must check
			// the state themselves.
			return assistDao
					.queryBuilder().where().eq("parentId", 0)
					.and().eq("typeNumber", "trade").and()
					.eq("name", "默认分类").queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	@Override
	public RuntimeExceptionDao<Assist, Long> getDao() {
		return assistDao;
	}

	public Assist getById(Long id) {
		return assistDao.queryForId(id);
	}

	@Override
	public BaseModel getModelById(Long id) {
		return getById(id);
	}

	public List<Assist> queryByFids(Set fids) {
		List<Assist> assists = null;
		try {
			// A SQLException is logged and null is returned, not an empty list.
			assists = getDao().queryBuilder().where().in("fid", fids).and()
					.not().eq("state", 2).and().not()
					.eq("state", 5).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return assists;
	}

	public boolean hasTradeNamed(Long thisAssistId, long parentId,
			String newName) {
		try {
			// Looks for a non-deleted "trade" sibling with the same name under parentId. A
			// SQLException is reported as "no duplicate".
			Assist anotherAssist = assistDao
					.queryBuilder().where().eq("parentId", parentId)
					.and().eq("typeNumber", "trade").and()
					.eq("name", newName).and()
					.not().eq("state", 2).and()
					.not().eq("state", 5)
					.queryForFirst();
			if (anotherAssist != null) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public int countChildren(long pid) {
		int count = 0;
		try {
			// The matching rows are loaded and counted in memory; a SQLException gives 0.
			List<Assist> children = assistDao.queryBuilder().where()
					.eq("parentId", pid).and().eq("typeNumber", "trade").and()
					.not().eq("state", 2).and()
					.not().eq("state", 5).query();
			if (children != null && children.size() != 0) {
				count = children.size();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	// Marks all synced, normal entries as pending (state 6) before a full download is merged.
	private void markPendingState() {
		try {
			UpdateBuilder<Assist, Long> ub = assistDao.updateBuilder();
		// Only rows with dataType 1 and state 0 are marked. Local rows and rows in states 1, 2 or
		// 5 keep their state through the merge.
		ub.where().eq("dataType",1).and().eq("state",0);
		ub.updateColumnValue("state",6);
		ub.update();
	} catch (SQLException e) {
		e.printStackTrace();
	}
	}

	// Entries still pending after the merge were not in the download: keep those used by
	// inventory as local data, retire the rest (state 5).
	private void finalizeStaleStates() {
		try {
			List<Assist> pending = assistDao.queryBuilder().where()
					.eq("state",6).and().eq("dataType",1)
					.query();
			for (Assist assist : pending) {
				try {
					// Kept rows change to dataType 0 and state 0, so the bulk update below, which
					// matches only state 6 with dataType 1, no longer affects them.
					if (isUsedByInventory(assist)) {
						assist.setState(0);
						assist.setDataType(0);
						update(assist);
					}
				} catch (com.dornemex.youshang.android.scm.common.exception.YSException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			UpdateBuilder<Assist, Long> ub = assistDao.updateBuilder();
		ub.where().eq("state",6).and().eq("dataType",1);
		// Every row still pending after the keep pass is moved to state 5.
		ub.updateColumnValue("state",5);
		ub.update();
	} catch (SQLException e) {
		e.printStackTrace();
	}
	}

	/**
	 * Pending mark, merge and retirement run in one transaction. An exception from any saveOrMerge
	 * rolls back all three. ORMLite reports it as an SQLException, which is logged and reported
	 * as false.
	 */
	public boolean saveInTransaction(final List<? extends BaseModel> list) {
		// An empty or null download returns success before markPendingState runs, so an empty list
		// never retires existing rows.
		if (list == null || list.isEmpty()) {return true;}
		try {
			TransactionManager.callInTransaction(
					getDao().getConnectionSource(),
					new Callable<Void>() {
			public Void call() throws YSException {
				markPendingState();
				for (BaseModel model : list) {
					saveOrMerge((Assist) model);
				}
				finalizeStaleStates();
				return null;
			}
		});
	} catch (SQLException e) {
		e.printStackTrace();
		return false;
	}
		return true;
	}

	@Override
	public int process(RemoteResponse response) {
		// The download time is recorded before parsing, so it is updated even when the parse
		// throws or nothing is saved.
		SynchManager.updateLastTimeDL(BizFactory.BizType.ASSIST,
				System.currentTimeMillis());
		List data = AssistConverter.parseAssistResponse(response);
		if (data == null || data.size() == 0) {
			return super.process(response);
		}
		// Returns the number of entries processed when the transaction succeeds, and 0 when it is
		// rolled back.
		return saveInTransaction(data) ? data.size() : 0;
	}

	@Override
	public int updateModel(BaseModel baseModel) {
		// The cast assumes every model passed to this method is an Assist.
		return update((Assist) baseModel);
	}

}
