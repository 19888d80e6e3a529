/*
 * Stores the flow entries (Oris rows) attached to a bill, linked through the billId column, using
 * the RuntimeExceptionDao that DatabaseHelper provides at construction. saveEntries replaces a
 * bill's entries by deleting by billId and then inserting each entry stamped with that id.
 * deleteByBillId and findOneBy wrap SQLException in YSException for callers such as OtherBillDao.
 */
package com.dornemex.youshang.android.scm.business.oris;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.oris.Oris;

import java.sql.SQLException;
import java.util.List;

public class OrisEntryDao extends BaseDao<Oris> {
    private RuntimeExceptionDao<Oris, Long> orisDao;

    public OrisEntryDao(DatabaseHelper dbHelper) {
        super(dbHelper);
        orisDao = getDbHelper().getOrisDao();
    }

    @Override
    public RuntimeExceptionDao<Oris, Long> getDao() {
        return orisDao;
    }

    /**
     * 批量保存
     */
    public void createAll(List<Oris> oriss) {
        // A null list is ignored. Entries are inserted one by one exactly as given, and unlike
        // saveEntries their billId is not set here, so callers must fill it in.
        if (oriss != null) {
            for (Oris oris : oriss) {
                orisDao.create(oris);
            }
        }
    }

    @Override
    public int create3(Oris obj) {
        return orisDao.update(obj);
    }

    /**
     * 根据单据的本地ID查询对应的单据流程信息
     */
    public List<Oris> findByBillId(long billId) {
        return orisDao.queryForEq("billId", billId);
    }

    /**
     * 保存单据流程信息
     */
    public boolean saveEntries(List<Oris> orisEntries, Long billId) throws YSException {
        // Returns false only for a null list. An empty list still deletes the existing entries and
        // returns true. billId is unboxed, so it must be non-null.
        if (orisEntries == null) {
            return false;
        }

        // 先删除相应的单据流程信息
        deleteByBillId(billId.longValue());

        for (Oris entry : orisEntries) {
            // Each entry is stamped with the bill id before insert, so entries that carry another
            // id are moved to this bill.
            entry.setBillId(billId);
            orisDao.create(entry);
        }
        return true;
    }

    public void deleteByBillId(long billId) throws YSException {
        try {
            DeleteBuilder<Oris, Long> builder = orisDao.deleteBuilder();
            builder.where().eq("billId", billId);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new YSException(e.getMessage(), e.getCause());
        }
    }

    /**
     * Returns the first row whose key column equals value, or null when none matches. key is used
     * as a column name exactly as passed.
     */
    public Oris findOneBy(String key, Object value) throws YSException {
        Oris oris = null;
        try {
            oris = orisDao.queryBuilder().where().eq(key, value).
                    queryForFirst();
        } catch (SQLException e) {
            throw new YSException(e.getMessage(), e.getCause());
        }
        return oris;
    }
}
