/*
 * Local ORMLite store for Staff rows and the sync bookkeeping around them. Rows carry a dataType
 * (0 when added locally, 1 once saved from a download or marked synced) and a state code.
 * markSynced sets state 5 for server state 2 and 0 otherwise, disableStaff and some failures set
 * 1, and markDeleted sets 5. Most listing queries leave out states 2 and 5. Downloads go through
 * process, which upserts the parsed rows by fid in one transaction and then saves a new download
 * cursor in preferences through cleanUp. Commit results come back through markSynced and
 * markFailed, matched on the local id that was sent as tempId.
 */
package com.dornemex.youshang.android.scm.business.staff;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.model.staff.SuccessResult;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StaffService extends BaseDao<Staff> {

    private RuntimeExceptionDao<Staff, Long> staffDao;

    public StaffService(DatabaseHelper dbHelper) {
        super(dbHelper);
        staffDao = getDbHelper().getStaffDao();
    }

    @Override
    public RuntimeExceptionDao<Staff, Long> getDao() {
        return staffDao;
    }

    public int addStaff(Staff staff) {
        // New local rows start with dataType 0 and state 0, which listValid and the active
        // listings include.
        staff.setDataType(0);
        staff.setState(0);
        return staffDao.create(staff);
    }

    /**
     * 这个员工需要被同步操作。而不允许被删除（被启用、被修改、被删除）
     */
    public boolean hasReferences(Long staffId) throws YSException {
        // The staff counts as referenced if any InvSa or InvSo row has it as empId. Only the first
        // row of each table is fetched.
        RuntimeExceptionDao<InvSa, Long> invSaDao = getDbHelper().getInvSaDao();
        RuntimeExceptionDao<InvSo, Long> invSoDao = getDbHelper().getInvSoDao();
        try {
            return invSaDao.queryBuilder().where().eq("empId", staffId).queryForFirst() != null
                    || invSoDao.queryBuilder().where().eq("empId", staffId).queryForFirst() != null;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new YSException(e.getCause());
        }
    }

    public String[] getLastModifyRemoteTimeAndFid(Long userId) throws ParseException {
        // Picks the dataType 1 row with the largest modifyRemoteTime, using the larger fid to
        // break ties. For example, rows (100,7) and (100,9) give ["100","9"]. A null time becomes
        // "0", and no row at all gives ["0", null].
        GenericRawResults<String[]> rawResults = staffDao.queryRaw("select modifyRemoteTime,fid from staff where dataType=1 order by modifyRemoteTime desc,fid desc limit 1");
        String[] array = new String[2];
        for (String[] resultValues : rawResults) {
            if (resultValues[0] == null) {
                array[0] = "0";
            } else {
                array[0] = resultValues[0];
            }
            array[1] = resultValues[1];
        }
        if (array[0] == null) {
            array[0] = "0";
            array[1] = null;
        }
        return array;
    }

    public List<Staff> listValid() throws SQLException {
        QueryBuilder<Staff, Long> qb = staffDao.queryBuilder();
        Where<Staff, Long> where = qb.where();
        // A row is valid if it is local (dataType 0) and not in state 2, or from the server
        // (dataType 1) and in neither state 0 nor state 5.
        return where.or(where.eq("dataType", 0).and().ne("state", 2),
                where.eq("dataType", 1).and().ne("state", 0).and().ne("state", 5)).query();
    }

    public void saveCache(final SoftReference<? extends List<? extends BaseModel>> reference) {
        saveCacheAndReport(reference);
    }

    private boolean saveCacheAndReport(final SoftReference<? extends List<? extends BaseModel>> reference) {
        // A null, cleared or empty reference counts as success, and nothing is written.
        if (reference == null || reference.get() == null || reference.get().isEmpty()) {
            return true;
        }
        try {
            // The whole batch runs in one transaction, so one failing row rolls back all of them.
            // The SQLException is logged and reported as false.
            TransactionManager.callInTransaction(getDao().getConnectionSource(),
                    new Callable<Object>() {

                        @Override
                        public Object call() throws Exception {
                            saveInTransaction(reference);
                            return null;
                        }
                    });
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void saveInTransaction(SoftReference<? extends List<? extends BaseModel>> reference) {
        // New local ids come from the clock and go up by one per insert. A batch of three new rows
        // at time T gets T, T+1 and T+2.
        Long newFid = System.currentTimeMillis();
        if (reference != null && reference.get() != null) {
            for (BaseModel bModel : reference.get()) {
                Staff staff = (Staff) bModel;
                Long id = null;
                try {
                    // If the lookup fails, it is logged and the row is inserted as new.
                    id = getIdByFid(staff.getFid());
                } catch (YSException e) {
                    e.printStackTrace();
                }
                if (id == null) {
                    staff.setId(newFid);
                    newFid = newFid + 1L;
                    staff.setState(0);
                    staff.setDataType(1);
                    staffDao.create(staff);
                } else {
                    staff.setId(id);
                    // Downloaded rows always become dataType 1, state 0, which overwrites any
                    // local state on update.
                    staff.setState(0);
                    staff.setDataType(1);
                    staffDao.update(staff);
                }
            }
        }
    }

    public void markSynced(List<SuccessResult> successList) {
        // One UpdateBuilder is reused. reset clears the previous row's where clause and column
        // values before each row.
        UpdateBuilder<Staff, Long> ub = staffDao.updateBuilder();
        for (SuccessResult sr : successList) {
            try {
                ub.reset();
                ub.where().eq("id", sr.getTempId());
                ub.updateColumnValue("fid", sr.getOnlineId());
                ub.updateColumnValue("dataType", 1);
                // Server state 2 is stored as local state 5, and any other state as 0.
                ub.updateColumnValue("state", sr.getState() == 2 ? 5 : 0);
                ub.updateColumnValue("failReason", "");
                ub.updateColumnValue("modifyRemoteTime", sr.getModifyTime());
                ub.update();
            } catch (SQLException e) {
                // The try sits inside the loop, so a failing row is logged and the rest are still
                // updated.
                e.printStackTrace();
            }
        }
    }

    public void markFailed(List<FailureResult> failureList) {
        UpdateBuilder<Staff, Long> ub = staffDao.updateBuilder();
        // Here the try wraps the whole loop, so one failing update skips every row after it.
        try {
            for (FailureResult fr : failureList) {
                ub.reset();
                ub.where().eq("id", fr.getTempId());
                String reason = fr.getReason();
                ub.updateColumnValue("failReason", reason);
                // Any reason containing 不能 also sets state 1, and the reason text is stored in
                // every case.
                if (reason.contains("不能删除") || reason.contains("不能")) {
                    ub.updateColumnValue("state", 1);
                }
                ub.update();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean existsNumber(String staffNumber) {
        QueryBuilder<Staff, Long> builder = staffDao.queryBuilder();
        Where<Staff, Long> where = builder.where();

        try {
            // Rows in state 2 or 5 don't count as holding the number.
            List<Staff> selected = where.eq("number", staffNumber).and().not().eq("state", 2).and().not().eq("state", 5)
                    .query();
            if (selected != null && selected.size() > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public ArrayList<Staff> listActive() {
        ArrayList<Staff> list;
        QueryBuilder<Staff, Long> builder = staffDao.queryBuilder();
        builder.orderBy("number", true);
        Where<Staff, Long> where = builder.where();

        try {
            // Active means state is neither 2 nor 5 and isDelete is 0, ordered by number. An empty
            // result or a failed query gives an empty list.
            List<Staff> selected = where.not().eq("state", 2).and().not().eq("state", 5)
                    .and().eq("isDelete", 0)
                    .query();
            if (selected != null && selected.size() != 0) {
                list = (ArrayList<Staff>) selected;
            } else {
                list = new ArrayList<Staff>();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<Staff>();
        }
        return list;
    }

    public List<Staff> searchPage(String keyStr, int offset, int length) {
        List<Staff> list = null;
        try {
            QueryBuilder<Staff, Long> builder = staffDao.queryBuilder();
            builder.orderBy("number", true);
            // offset and limit page the number-ordered results. For example, offset 20 and length
            // 10 return rows 21 to 30.
            builder.offset(offset).limit(length);

            Where<Staff, Long> where = builder.where();
            where.or(
                    where.like("name", "%" + keyStr + "%"),
                    where.like("number", "%" + keyStr + "%"));
            where.and().not().eq("state", 2).and().not().eq("state", 5).and()
                    .eq("isDelete", 0);

            list = where.query();
        } catch (SQLException e) {
            // On failure this method returns null rather than an empty list.
            e.printStackTrace();
        }

        return list;
    }

    public ArrayList<Staff> listLocalBound() {
        ArrayList<Staff> list;
        QueryBuilder<Staff, Long> builder = staffDao.queryBuilder();
        builder.orderBy("number", true);
        Where<Staff, Long> where = builder.where();

        try {
            // Uses the same filter as listActive, limited to rows whose localBind is "1".
            List<Staff> selected = where.eq("localBind", "1").and().not().eq("state", 2).and().not().eq("state", 5)
                    .and().eq("isDelete", 0)
                    .query();
            if (selected != null && selected.size() != 0) {
                list = (ArrayList<Staff>) selected;
            } else {
                list = new ArrayList<Staff>();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<Staff>();
        }
        return list;
    }

    public int deleteStaff(Staff staff) {
        // Physically removes the row, whereas the overridden delete only disables it.
        return staffDao.delete(staff);
    }

    public int disableStaff(Staff staff) {
        staff.setState(1); //设置为删除状态
        return staffDao.update(staff);
    }

    @Override
    public int delete(Staff staff) {
        // Callers of the overridden delete keep the row, which is set to state 1.
        return disableStaff(staff);
    }

    public void markDeleted(DeleteRecord r) {
        UpdateBuilder<Staff, Long> ub = staffDao.updateBuilder();
        ub.reset();
        try {
            // A server-side deletion is matched by fid and set to state 5, which hides the row
            // from the active listings.
            ub.where().eq("fid", r.getFid());
            ub.updateColumnValue("state", 5);
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Long findIdByFid(long fid) {
        QueryBuilder<Staff, Long> builder = staffDao.queryBuilder();

        Staff staff = null;
        try {
            staff = builder.where().eq("fid", fid).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns null when no row has this fid or the lookup fails.
        return staff == null ? null : staff.getId();
    }

    public Staff getStaffById(Long id) {
        return staffDao.queryForId(id);
    }

    /**
     * 保存服务器返回的员工数据
     */
    @Override
    public int process(RemoteResponse resp) {
        // The download time is recorded before parsing, so it is stored even if parsing throws.
        SynchManager.updateLastTimeDL(BizFactory.BizType.STAFF, System.currentTimeMillis());
        SoftReference<List<Staff>> wrapper = StaffConverter.parseStaffs(resp.getRequiredDataArray());

        int addCount = 0;
        if (wrapper.get() != null && wrapper.get().size() != 0) {
            boolean saved = saveCacheAndReport(wrapper);
            // cleanUp runs whether or not the save succeeded, and refreshes the stored download
            // cursor.
            cleanUp();
            // Reports the parsed row count when the transaction succeeded and 0 when it failed. An
            // empty page falls back to BaseDao's process.
            addCount = saved ? wrapper.get().size() : 0;
        } else {
            cleanUp();
            addCount = super.process(resp);
        }
        return addCount;
    }

    @Override
    public void cleanUp() {
        try {

            String[] lastSyncInfo = getLatestSyncInfo();
            // A null fid is stored as 0.
            PreferencesUtil.updateLastmodifyRemoteTimeDL(BizFactory.BizType.STAFF, Long.valueOf(lastSyncInfo[0]),
                    lastSyncInfo[1] != null ? Long.valueOf(lastSyncInfo[1]) : 0L);
        } catch (YSException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数组 0-modifyRemoteTime 1-fid
     */
    @Override
    public String[] getKeys() {
        return PreferencesUtil.getLastModifyRemoteTimes(BizFactory.BizType.STAFF);
    }

    @Override
    public BaseModel getModelById(Long id) {
        return getStaffById(id);
    }

    public Staff findCurrentLocalBind() {
        List<Staff> list = null;
        try {
            // LIKE narrows the candidates by substring. The loop then needs an exact entry in the
            // comma-separated localBindUserName, so user "ann" is not matched by the entry
            // "joanne".
            list = getDao().queryBuilder().where()
                    .eq("localBind", "1").and().like("localBindUserName", "%" + YSApplication.getUserName() + "%")
                    .and().not().eq("state", 2).and().ne("state", 5)
                    .query();
            if (list != null) {
                for (Staff staff : list) {
                    String bindStr = staff.getLocalBindUserName();
                    if (!TextUtils.isEmpty(bindStr)) {
                        String[] array = bindStr.split(",");
                        for (String str : array) {
                            if (str.equals(YSApplication.getUserName())) {
                                return staff;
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

    public void clearLocalBind() {
        try {
            // The sale session's staff is cleared before the table update, so it is cleared even
            // if the update fails. The update then blanks the binding of every bound row, for all
            // users.
            SaleSession.getInstance().clearStaff();
            UpdateBuilder<Staff, Long> ub = getDao().updateBuilder();
            ub.where().eq("localBind", "1");
            ub.updateColumnValue("localBind", "");
            ub.updateColumnValue("localBindUserName", "");
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
