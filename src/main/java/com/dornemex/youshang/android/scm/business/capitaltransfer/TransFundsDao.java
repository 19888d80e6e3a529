/*
 * Holds the TransFunds entry rows of capital-transfer bills, keyed by billId, which stores the
 * bill's local id rather than its server id. Entries are always written as a whole set per bill:
 * delete the old ones, then insert the new ones.
 */
package com.dornemex.youshang.android.scm.business.capitaltransfer;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.capitaltransfer.TransFunds;

import java.sql.SQLException;
import java.util.List;

public class TransFundsDao extends BaseDao<TransFunds> {

    /**
     * Instance initializers run after super(databaseHelper) returns, so getDbHelper() is already
     * set when this field is filled.
     */
    private RuntimeExceptionDao<TransFunds, Long> transFundsDao = getDbHelper().getTransFundsDao();

    public TransFundsDao(DatabaseHelper databaseHelper) {
        super(databaseHelper);
    }

    @Override
    public RuntimeExceptionDao<TransFunds, Long> getDao() {
        return this.transFundsDao;
    }

    @Override
    public int updateModel(TransFunds transFunds) {
        return transFundsDao.update(transFunds);
    }

    /**
     * 根据单据内码查询资金转账单分录
     */
    public List<TransFunds> queryByBillId(long billId) {
        // Returns an empty list when the bill has no entries.
        return transFundsDao.queryForEq("billId", Long.valueOf(billId));
    }

    /**
     * 保存资金转账单分录
     */
    public boolean saveAll(List<TransFunds> entryList, Long billLocalId)
            throws YSException {
        if (entryList == null) {
            return false;
        } else {
            // 先删除,再添加
            deleteByBillId(billLocalId);
            for (TransFunds transfunds : entryList) {
                // The given entry objects are changed in place, and each is pointed at the bill's
                // local id before being inserted.
                transfunds.setBillId(billLocalId);
                transFundsDao.create(transfunds);
            }
            return true;
        }
    }

    /**
     * 根据单据id，删除记录
     */
    public void deleteByBillId(long id) throws YSException {
        try {
            DeleteBuilder<TransFunds, Long> transFundsDeleteBuilder = transFundsDao.deleteBuilder();
            transFundsDeleteBuilder.where().eq("billId", Long.valueOf(id));
            transFundsDeleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            // The SQL error is printed, then rethrown as YSException holding its message and
            // cause.
            throw new YSException(e.getMessage(), e.getCause());
        }
    }
}
