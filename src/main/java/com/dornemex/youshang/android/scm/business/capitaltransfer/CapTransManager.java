/*
 * Stores capital-transfer bills in the captrans table and their entries in transfunds, linked by
 * transfunds.billId = captrans.billLocalId. For downloads, process parses a response, saves the
 * bills in one transaction, and then records the newest modifyRemoteTime and fid in preferences,
 * which getKeys hands back. Saving is an upsert keyed on fid. An existing row keeps its id and
 * billLocalId, and its entries are replaced. State 5 marks a deleted bill. Lookups and paging skip
 * states 2 and 5. queryPage builds raw SQL that adds data-right joins for users who are not
 * admins.
 */
package com.dornemex.youshang.android.scm.business.capitaltransfer;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.capitaltransfer.CapTrans;
import com.dornemex.youshang.android.scm.model.capitaltransfer.TransFunds;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class CapTransManager extends BaseDao {

    private final String logTag = CapTransManager.class.getSimpleName();
    private RuntimeExceptionDao<CapTrans, Long> captransDao;

    @Override
    public int updateModel(BaseModel model) {
        return updateCapTrans((CapTrans) model);
    }

    public CapTransManager(DatabaseHelper databaseHelper) {
        super(databaseHelper);
        this.captransDao = databaseHelper.getCapTransDao();
    }

    /**
     * 根据capTrans对象中的数据,更新资金转账单状态为：已删除,并删除资金转账单分录表中相关的分录
     */
    public int markCapTransDeleted(CapTrans capTrans) {
        int id = 0;
        UpdateBuilder<CapTrans, Long> updateBuilder = captransDao
                .updateBuilder();
        try {
            TransFundsDao transFundsDao = new TransFundsDao(getDbHelper());
            if (capTrans.getBillLocalId() != null) {
                transFundsDao.deleteByBillId(capTrans
                        .getBillLocalId());
            }

            // The update matches the row's primary key id, while the entry delete above uses
            // billLocalId.
            updateBuilder.where().idEq(capTrans.getId());
            updateBuilder.updateColumnValue("state",
                    5);
            id = updateBuilder.update();
        } catch (SQLException e) {
            Logger.debug(logTag, e.getMessage(), e.getCause());
        } catch (YSException e) {
            Logger.debug(logTag, e.getMessage(), e.getCause());
            e.printStackTrace();
        }
        return id;
    }

    public int updateCapTrans(CapTrans capTrans) {
        return captransDao.update(capTrans);
    }

    @Override
    public RuntimeExceptionDao<CapTrans, Long> getDao() {
        return this.captransDao;
    }

    /**
     * 查询并返回满足对应条件的第一条资金转账单记录
     */
    public CapTrans findFirstBy(String field, Object value)
            throws YSException {
        try {
            CapTrans capTrans = captransDao.queryBuilder().where()
                    .eq(field, value).and().ne("state", 2)
                    .and().ne("state", 5).queryForFirst();
            return capTrans;
        } catch (SQLException e) {
            throw new YSException(e.getMessage(), e.getCause());
        }
    }

    /**
     * 根据过滤条件，返回查询的结果集
     */
    public List<CapTrans> queryPage(SearchFilter searchFilter, int startIndex, int maxSize) {
        StringBuffer sql = new StringBuffer();
        sql.append("select a.id, a.billLocalId, a.fid, a.billNo, a.createTime, a.billDate, a.userName, a.realName, a.amount, a.desc, a.modifyLocalTime, ");
        sql.append("a.modifyRemoteTime, a.state, ");
        sql.append("a.isCheck, ");
        // hasJion records whether transfunds is already joined, so the account data-right branch
        // never joins it twice.
        boolean hasJion = false;
        // The join and its entryDesc alias are added when a keyword or an oriTypeId is set. The
        // keyword clause below refers to entryDesc, and it only runs when a keyword is set, so the
        // alias always exists when it is used.
        if (searchFilter != null && (!TextUtils.isEmpty(searchFilter.getKeyword()) || searchFilter.getOriTypeId() != null)) {
            sql.append("a.checkName, transfunds.desc AS entryDesc ");
            sql.append("FROM captrans a left outer join transfunds on transfunds.billId = a.billLocalId ");
            hasJion = true;
        } else {
            sql.append("a.checkName from captrans a ");
        }

        // For a user who is not an admin, the inner joins keep only bills whose username appears
        // in dataright rows of class 8. They also keep only bills that have an entry whose
        // payAccountId appears in rows of class 32.
        if (!YSApplication.isFdbAdmin()) {
            if (DataRightSettings.getUserNameEnabled()) {
                sql.append("inner join (select name from dataright where itemClassId = 8) d on (d.name = a.username) ");
            }
            if (DataRightSettings.getUserAccountEnabled()) {
                if (!hasJion) {
                    sql.append("left outer join transfunds on transfunds.billId = a.billLocalId ");
                }
                sql.append("inner join (select itemId from dataright where itemClassId = 32) e on (e.itemId = transfunds.payAccountId) ");
            }
        }
        sql.append("where a.state != ").append(2).append(" and a.state != ").append(5);
        if (searchFilter != null) {
            // The date range applies only when both ends are non-zero. A single bound is ignored.
            if (searchFilter.getTimeIntervalS() != 0 && searchFilter.getTimeIntervalE() != 0) {
                sql.append(" and a.billDate between '").append(DateUtils.formatDate(searchFilter.getTimeIntervalS()))
                        .append("' and '").append(DateUtils.formatDate(searchFilter.getTimeIntervalE())).append("'");
            }
            if (!TextUtils.isEmpty(searchFilter.getKeyword())) {
                // 转义单引号，避免拼接到SQL中出错
                String search = searchFilter.getKeyword().replace("'", "''");
                sql.append(" and ( a.billNo like '%").append(search).append("%'");
                sql.append(" or entryDesc like '%").append(search).append("%'");
                sql.append(" or a.desc like '%").append(search).append("%'").append(" ) ");
            }

            if (searchFilter.getBillState() != null) {
                // Filters on the bill's isCheck flag, the same column read into result[13].
                sql.append(" and isCheck=").append(searchFilter.getBillState());
            }
        }
        // A bill with several entries comes back once per entry from the joins, and grouping by
        // billNo folds these rows back to one per bill.
        sql.append(" group by a.billNo order by a.billDate desc, a.createTime desc ")
                .append(" limit ").append(maxSize).append(" offset ").append(startIndex * maxSize);

        GenericRawResults<String[]> rawResults = captransDao.queryRaw(sql.toString());
        Iterator<String[]> iter = rawResults.iterator();

        List<CapTrans> captransList = new ArrayList<CapTrans>();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        while (iter.hasNext()) {
            String[] result = iter.next();
            CapTrans capTrans = new CapTrans();
            // The result indexes follow the column order of the select above, so any change to
            // that list must shift these indexes too.
            capTrans.setId(Long.valueOf(result[0]));
            capTrans.setBillLocalId(Long.valueOf(result[1]));
            // A null fid means the bill was never sent to the server, and it is mapped to a null
            // billId.
            capTrans.setBillId(result[2] == null ? null : Long.valueOf(result[2]));
            capTrans.setBillNo(StringUtil.safeString(result[3]));

            // createTime and billDate share one try, so if createTime fails to parse, billDate is
            // left unset. The same holds for the two modify times below.
            try {
                capTrans.setCreateTime(StringUtil.isEmpty(result[4]) ? null : dateFormat
                        .parse(result[4]));
                capTrans.setBillDate(StringUtil.isEmpty(result[5]) ? null : dateFormat
                        .parse(result[5]));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            capTrans.setUserName(StringUtil.safeString(result[6]));
            capTrans.setRealName(StringUtil.safeString(result[7]));

            capTrans.setAmount(DecimalUtils.parse(result[8]));
            capTrans.setDesc(StringUtil.safeString(result[9]));
            try {
                capTrans.setModifyLocalTime(StringUtil.isEmpty(result[10]) ? null : dateFormat
                        .parse(result[10]));
                capTrans.setModifyTime(StringUtil.isEmpty(result[11]) ? null : dateFormat
                        .parse(result[11]));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            capTrans.setState(Integer.valueOf(result[12]));
            capTrans.setIsCheck(Integer.valueOf(result[13]));
            capTrans.setCheckName(StringUtil.safeString(result[14]));

            TransFundsDao transFundsDao = (TransFundsDao) BizFactory.getDao(BizFactory.BizType.TRANSFUNDS);
            List<TransFunds> transFundsList = transFundsDao.queryByBillId(capTrans.getBillLocalId());
            capTrans.setTransFundsEntry(transFundsList);
            captransList.add(capTrans);
        }
        return captransList;
    }

    /**
     * 根据单据编号查询并返回相应的结果
     */
    public CapTrans findByBillNo(String billNo) throws YSException {
        try {
            CapTrans capTrans = captransDao.queryBuilder().where()
                    .ne("state", 2).and()
                    .ne("state", 5).and()
                    .eq("billNo", billNo).queryForFirst();
            return capTrans;
        } catch (SQLException e) {
            throw new YSException(e.getCause());
        }
    }

    public List<CapTrans> search(SearchFilter filter) {
        // Page 0 with Integer.MAX_VALUE rows returns every matching bill, and the offset works out
        // to 0.
        return queryPage(filter, 0, Integer.MAX_VALUE);
    }

    /**
     * 判断是否有未审核单据
     */
    public boolean hasUnchecked() {
        // The query has no state filter, so a bill marked deleted with isCheck 0 still counts. A
        // SQL error is logged and reported as false.
        boolean isUnchecked = false;
        try {
            CapTrans model = getDao().queryBuilder()
                    .where().eq("isCheck", 0).queryForFirst();
            if (model != null) {
                isUnchecked = true;
            }
        } catch (SQLException e) {
            Logger.warn(logTag, e.toString());
        }
        return isUnchecked;
    }

    /**
     * 在一个事务中保存数据
     */
    public void saveAllInTransaction(final List<CapTrans> list) {
        // Returns at once for a null or empty list, so no transaction is opened.
        if (null == list || list.isEmpty() || list.size() == 0) {
            return;
        }
        try {
            // If any bill fails, the transaction rolls back all the bills in the list. The failure
            // surfaces here as a SQLException that is only printed, so callers do not learn of it.
            TransactionManager.callInTransaction(getDao().getConnectionSource(), new Callable() {
                @Override
                public Object call() throws YSException {
                    return doSave();
                }

                public Void doSave() throws YSException {
                    saveList(list);
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for a non-empty list. One TransFundsDao is reused for every bill.
     */
    private boolean saveList(List<CapTrans> billList) throws YSException {
        boolean b = false;
        if (null == billList || billList.size() == 0) {
            return b;
        }
        b = true;
        TransFundsDao transFundsDao = new TransFundsDao(getDbHelper());
        for (BaseModel item : billList) {
            saveWithFunds(transFundsDao, (CapTrans) item);
        }
        return b;
    }

    public boolean saveWithFunds(TransFundsDao transFundsDao, CapTrans billObj) throws YSException {
        if (billObj == null) {
            return false;
        }

        // The lookup uses the server id (fid) and ignores rows in states 2 and 5. A bill whose
        // local copy was marked deleted is therefore inserted as a new row.
        CapTrans dbContact = findFirstBy("fid", billObj.getBillId());
        if (dbContact == null || dbContact.getId() < 0) {
            captransDao.create(billObj);
        } else {
            // Copying the stored id and billLocalId makes the update hit the existing row and
            // keeps its entries tied to the same key. Otherwise the parser's clock-based local id
            // would replace them.
            billObj.setId(dbContact.getId());
            billObj.setBillLocalId(dbContact.getBillLocalId());
            captransDao.update(billObj);
        }
        List<TransFunds> entryList = billObj.getTransFundsEntry();
        if (entryList != null) {
            // saveAll deletes the bill's old entries before inserting these, so entries the server
            // dropped disappear locally. A null list leaves the old entries alone.
            transFundsDao.saveAll(entryList, billObj.getBillLocalId());
        }
        return true;
    }

    /**
     * 标记数据库记录为已删除
     */
    public void markDeletedByFid(DeleteRecord deleteRecord) {
        UpdateBuilder<CapTrans, Long> updateBuilder = captransDao
                .updateBuilder();
        // reset clears any clauses left on the builder before the new where clause is built.
        updateBuilder.reset();
        try {
            updateBuilder.where().eq("fid", deleteRecord.getFid());
            updateBuilder.updateColumnValue("state",
                    5);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int process(RemoteResponse response) {
        // A parse error propagates from here, and nothing is saved. cleanUp runs after saving so
        // the stored markers reflect the newest saved row. An empty reply still refreshes the
        // markers before the base class handles it.
        int total = 0;
        List<CapTrans> list = CapTransJsonParser
                .parseCapTrans(response.getDataAsObject());

        if (list == null || list.size() == 0) {
            cleanUp();
            total = super.process(response);
        } else {
            saveAllInTransaction(list);
            cleanUp();
            total = list.size();
        }
        return total;
    }

    /**
     * 获取当前模块下载最新的时间和fid
     *
     * @return String[] 0索引为时间，1索引为fid
     */
    public String[] getLatestModifyInfo() {
        // Ties on modifyRemoteTime are broken by the highest fid. Rows of every state count,
        // deleted ones included.
        GenericRawResults<String[]> result = captransDao.queryRaw(
                "select modifyRemoteTime,fid from captrans order by modifyRemoteTime desc,fid desc limit 1");
        String[] results = new String[2];
        try {
        Iterator<String[]> iterator = result.iterator();
        if (iterator.hasNext()) {
            String[] longs = iterator.next();
            Logger.debug(logTag, "result[0] is ----> " + longs[0]);
            Logger.debug(logTag, "result[1] is ----> " + longs[1]);
            // A missing time becomes "0", and an empty table gives {"0", null}. cleanUp can then
            // always read index 0 as a number.
            if (longs[0] == null) {
                results[0] = "0";
            } else {
                results[0] = TimeUtil.toTimestamp(longs[0]);
            }
            results[1] = longs[1];
        } else {
            results[0] = "0";
            results[1] = null;
        }
        } finally {
            try {
                result.close();
            } catch (Exception e) {
                Logger.warn(logTag, e.toString());
            }
        }
        return results;
    }

    @Override
    public void cleanUp() {
        String[] results = getLatestModifyInfo();
        // A null fid is stored as 0.
        PreferencesUtil.updateLastmodifyRemoteTimeDL(BizType.CAPITALTRANSFER,
                Long.valueOf(results[0]), results[1] == null ? 0 : Long.valueOf(results[1]));
    }

    @Override
    public String[] getKeys() {
        return PreferencesUtil.getLastModifyRemoteTimes(BizType.CAPITALTRANSFER);
    }
}
