/*
 * Keeps the local store of member records (Contack rows with contackType 1) and does their sync
 * bookkeeping through the ORMLite DAO supplied by DatabaseHelper. Most reads treat rows in state 2
 * or 5 as gone. getLastSyncInfo and getMaxLocalId give the download position and the next free
 * local id. saveContacts writes server rows inside one transaction, matching them to local rows by
 * phone. queryUnsynced selects rows to upload, and updateBySuccessResults and
 * updateByFailureResults write the server's answer back, matching each row by its local id.
 */
package com.dornemex.youshang.android.sale.business.member;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class ContackService extends BaseDao<Contack> {
   
	/**
	 * Field initializers run after super(dbHelper) returns, so getDbHelper() already gives the
	 * constructor's helper here.
	 */
	private RuntimeExceptionDao<Contack, Long> contackDao = getDbHelper()
			.getContackDao();

	public ContackService(DatabaseHelper dbHelper) {
		super(dbHelper);
	}

	@Override
	public RuntimeExceptionDao<Contack, Long> getDao() {
		return this.contackDao;
	}

	/**
	 * createOrUpdate inserts the row, or updates it when a row with the same id exists; the
	 * returned status says which happened.
	 */
	public Dao.CreateOrUpdateStatus saveContack(Contack contack) {
		return this.contackDao.createOrUpdate(contack);
	}

	public boolean existsByPhone(String phone) {
		QueryBuilder<Contack, Long> queryBuilder = this.contackDao
				.queryBuilder();
		// existAccount starts as true, so a failing query reports the phone as already taken.
		boolean existAccount = true;
		try {
			queryBuilder.where().eq("phone", phone).and().eq("contackType", 1)
					.and().ne("state", 2).and().ne("state", 5);
			if (queryBuilder.queryForFirst() == null) {
				existAccount = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return existAccount;
	}

	public int countValidContacks() {
		Where<Contack, Long> where = this.contackDao.queryBuilder()
				.where();
		int nums = 0;
		try {
			// Loads every matching row and returns the list size, or 0 when the query fails.
			nums = where.not().eq("state", 2).and()
					.eq("contackType", 1).and().ne("state", 5).query()
					.size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return nums;
	}

	public List<Contack> searchContacks(final String keyword, long offset, long limit) {
		List list = new ArrayList();
		// A negative offset or a limit below 1 returns an empty list without querying.
		if ((offset < 0L) || (limit < 1L)) {
			return list;
		}

		try {
			QueryBuilder<Contack, Long> queryBuilder = this.contackDao
					.queryBuilder();
			queryBuilder.offset(Long.valueOf(offset));
			queryBuilder.limit(Long.valueOf(limit));
			// Results are sorted by cardNo in descending order before offset and limit apply.
			queryBuilder.orderBy("cardNo", false);
			// The state and type filters are ANDed with the OR of the five LIKE clauses, so a text
			// hit still has to be an active member. keyword goes into the pattern as given, so % and _
			// in it act as wildcards.
			Where<Contack, Long> where = queryBuilder.where().ne("state",
					2).and().ne("state", 5).and().eq("contackType", 1);
			where.and(where, where.or(where.like("name", "%" + keyword + "%"),
					where.like("cardNo", "%" + keyword + "%"),
					where.like("phone", "%" + keyword + "%"),
					where.like("initial", "%" + keyword + "%"),
					where.like("desc", "%" + keyword + "%")));
			// On an SQL error the empty list created above is returned.
			list = where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public boolean hasInvSa(Long contackId) {
		RuntimeExceptionDao<InvSa, Long> invSaDao = getDbHelper()
				.getInvSaDao();
		// Bills in state 2 or 5 don't count, and a failing query gives false.
		boolean hasBill = false;
		try {
			InvSa invSa = invSaDao.queryBuilder().where()
					.ne("state", 2).and().ne("state", 5).and()
					.eq("contack_id", contackId).queryForFirst();
			if (invSa != null) {
				hasBill = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return hasBill;
	}

	public int markDeleted(Long id) {
		int i = 0;
		try {
			UpdateBuilder<Contack, Long> updateBuilder = this.contackDao
					.updateBuilder();
			// Returns the number of rows changed: 1 for an active member with this id, and 0 for a
			// row already in state 2 or 5, a non-member row, or a failed update.
			updateBuilder.where().eq("id", id).and().ne("state", 2)
					.and().ne("state", 5).and().eq("contackType", 1);
			updateBuilder.updateColumnValue("modifyTime", Calendar
					.getInstance().getTime());
			updateBuilder.updateColumnValue("state", Integer.valueOf(2));
			i = updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return i;
	}

	public Contack findByFid(Long fid) {
		Contack contack = null;
		try {
			// An SQL failure is printed and gives null, the same as no match.
			contack = findContack("fid", fid);
		} catch (YSException e) {
			e.printStackTrace();
		}
		return contack;
	}

	public Contack findContack(String key, Object value)
			throws YSException {
		try {
			// key is used as a column name as given, and only active member rows can match.
			Contack contack = this.contackDao.queryBuilder()
					.where().eq(key, value).and().not().eq("state", 2)
					.and().ne("state", 5).and().eq("contackType", 1)
					.queryForFirst();

			if (contack == null) {
				return null;
			}
			return contack;
		} catch (SQLException e) {
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	public String[] getLastSyncInfo(Long fid) throws ParseException {
		// The newest server row (dataType 1) by modifyRemoteTime, with fid breaking ties, gives
		// the sync position. With no such row the result is {"0", null}, and a null time also
		// gives "0" in the first element.
		GenericRawResults result = this.contackDao
				.queryRaw("select modifyRemoteTime, fid from contack where dataType = 1 and contackType = 1 order by modifyRemoteTime desc, fid desc limit 1",
						new String[0]);
		String[] item = new String[2];
		try {
		Iterator iterator = result.iterator();
		if (iterator.hasNext()) {
			String[] array = (String[]) iterator.next();
			if (array[0] == null) {
				item[0] = "0";
			} else {
				item[0] = TimeUtil.formatSyncTime(array[0]);
			}
			item[1] = array[1];
		} else {
			item[0] = "0";
			item[1] = null;
		}
		} finally {
			try {
				result.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	public long getMaxLocalId() {
		GenericRawResults<String[]> result = this.contackDao
				.queryRaw("select id from contack order by id desc limit 1",
						new String[0]);
		
		// With an empty table the current time in milliseconds becomes the base, so new ids are
		// placed above it.
		long maxId = System.currentTimeMillis();
		String[] row;
		for (Iterator iterator = result.iterator(); iterator
				.hasNext();) {
			row = (String[]) iterator.next();
			if (row[0] != null) {
				maxId = ParseUtils.parseLong(row[0]);
			}
		}
		return maxId;
	}

	/**
	 * Member rows (contackType 1) to upload: local rows (dataType 0) not in state 2, plus server
	 * rows (dataType 1) in neither state 0 nor state 5.
	 */
	public List queryUnsynced() throws SQLException {
		Where<Contack, Long> where = this.contackDao.queryBuilder()
				.where();
		where.or(where.eq("dataType", Integer.valueOf(0)).and()
				.ne("state", Integer.valueOf(2)).and()
				.eq("contackType", Integer.valueOf(1)),
				where.eq("dataType", Integer.valueOf(1))
						.and()
						.ne("state", Integer.valueOf(0))
						.and()
						.ne("state", Integer.valueOf(5))
						.and()
						.eq("contackType", Integer.valueOf(1)));
		return where.query();
	}

	public void saveContacts(
			final SoftReference<? extends List<? extends BaseModel>> contacts) {
		// A null reference, a cleared referent or an empty list returns without opening a
		// transaction.
		if ((contacts == null) || (contacts.get() == null)
				|| (((List) contacts.get()).isEmpty())) {
			return;
		}
		try {
			// ORMLite rolls back every insert and update if call() throws; an SQLException is
			// printed and not rethrown.
			TransactionManager.callInTransaction(
					getDao().getConnectionSource(), new Callable<Void>() {
						public Void runUpsert() {
							// The cast is unchecked, so every element must be a Contack or the
							// loop below fails.
							upsertContacts((SoftReference<List<Contack>>) (SoftReference<?>) contacts);
							return null;
						}

						@Override
						public Void call() {
							return runUpsert();
						}
					});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void upsertContacts(SoftReference<List<Contack>> softReference) {
		if ((softReference == null) || (softReference.get() == null)) {
			return;
		}
		// Example: if the highest local id is 40, the first new member gets 41 and the next gets
		// 42.
		long maxId = getMaxLocalId();
		maxId += 1L;

		for (Contack contack : softReference.get()) {
			// A server record whose phone matches an active local member takes that row's id and
			// overwrites it; otherwise it is inserted with a fresh id.
			Contack localContack = findByPhone(contack.getPhone());
			contack.setDataType(Integer.valueOf(1));
			contack.setState(Integer.valueOf(0));
			contack.setContackType(Integer.valueOf(1));
			// A row whose fid is -1 has its points reset to 0 before it is saved.
			if (MemberUtil.isUnsynced(contack)) {
				contack.setPoints(0.0D);
			}
			if (localContack == null) {
				contack.setId(Long.valueOf(maxId));
				maxId += 1L;
				this.contackDao.create(contack);
			} else {
				contack.setId(localContack.getId());
				this.contackDao.update(contack);
			}
		}
	}

	private Contack findByPhone(String phone) {
		Contack contack = null;
		try {
			contack = this.contackDao.queryBuilder().where()
					.eq("phone", phone).and().eq("contackType", 1).and()
					.ne("state", 2).and().ne("state", 5).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return contack;
	}

	public void updateBySuccessResults(List<SuccessResult> lstSuccessResults)
			throws SQLException {
		UpdateBuilder<Contack, Long> builder = this.contackDao
				.updateBuilder();

		if ((lstSuccessResults != null) && (lstSuccessResults.size() > 0))
			for (SuccessResult r : lstSuccessResults) {
				// reset drops the where clause and column values from the previous pass; without
				// it, conditions from earlier results would accumulate.
				builder.reset();

				builder.where().eq("id", r.getTempId()).and()
						.eq("contackType", 1);

				builder.updateColumnValue("fid", r.getOnlineId());

				builder.updateColumnValue("dataType", 1);
				// A server state of 2 is stored as 5, and any other state is stored as 0.
				builder.updateColumnValue("state",
						Integer.valueOf(r.getState() == 2 ? 5 : 0));

				builder.updateColumnValue("cardNo", r.getBillNo());

				builder.updateColumnValue("failReason", "");

				builder.updateColumnValue("modifyRemoteTime",
						r.getModifyTime());

				builder.update();
			}
	}

	public void updateByFailureResults(List<FailureResult> lstFailureResults)
			throws SQLException {
		UpdateBuilder<Contack, Long> builder = this.contackDao
				.updateBuilder();

		if ((lstFailureResults != null) && (lstFailureResults.size() > 0))
			for (FailureResult r : lstFailureResults) {
				builder.reset();

				builder.where().eq("id", r.getTempId()).and()
						.eq("contackType", 1);

				// Only failReason changes. dataType and state keep their values, so whatever made
				// queryUnsynced select the row still holds.
				builder.updateColumnValue("failReason", r.getReason());

				builder.update();
			}
	}

	public void markInvalidByFid(DeleteRecord deleteRecord) {
		Contack contack = findByFid(deleteRecord.getFid());
		// Nothing happens unless an active member has this fid.
		if (contack != null) {
			UpdateBuilder<Contack, Long> builder = this.contackDao
					.updateBuilder();
			builder.reset();
			try {
				builder.where().eq("fid", deleteRecord.getFid()).and()
						.eq("contackType", 1);
				builder.updateColumnValue("state", 5);
				builder.update();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// The member's bills are cancelled even if the state update above failed, using the
			// local id found earlier.
			InvSaManager invSaManager = (InvSaManager) BizFactory
					.getDao(BizFactory.BizType.INVSA);
			invSaManager.cancelBillsByContack(contack.getId());
		}
	}
}
