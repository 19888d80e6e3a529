/*
 * Shared data access for the two "other" bill kinds. billType, taken from the subclass, selects
 * the otherin table for 0 and the otherex table for any other value wherever raw SQL, converters
 * or sync preferences are involved. Local edits go through saveBill and markDeleted, which keep
 * each bill's Oris flow entries in step via OrisEntryDao using billLocaId. searchPage builds a SQL
 * query that joins contact, flow and data-right tables as the filter and user rights require, then
 * maps each row back to OtherIn or OtherEx. Downloads enter through process, which saves the
 * parsed bills in one transaction and records the newest modifyRemoteTime and fid via cleanUp.
 * Uploads report back through updateSyncSuccess and updateSyncFailure.
 */
package com.dornemex.youshang.android.scm.business.oris;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.oris.otherex.OtherExConverter;
import com.dornemex.youshang.android.scm.business.otherin.OtherInConverter;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.oris.Oris;
import com.dornemex.youshang.android.scm.model.oris.Other;
import com.dornemex.youshang.android.scm.model.oris.SuccessResult;
import com.dornemex.youshang.android.scm.model.oris.otherex.OtherEx;
import com.dornemex.youshang.android.scm.model.oris.otherin.OtherIn;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public abstract class OtherBillDao<T extends Other> extends BaseDao {
    /**
     * Created by the subclass through createDao during construction, and used by every query in
     * this class.
     */
    private RuntimeExceptionDao<T, Long> dao;
    private final String tag = OtherBillDao.class.getSimpleName();
    /**
     * Set from getBillType() in the constructor. 0 selects the otherin tables and converter, and
     * any other value selects otherex.
     */
    protected int billType = -1;

    /**
     * Called from the base constructor, before the subclass's own fields are initialised, so
     * implementations of this and getBillType must not rely on those fields.
     */
    protected abstract RuntimeExceptionDao<T, Long> createDao();

    protected abstract int getBillType();

    /**
     * 构造必须在父类后面
     */
    public OtherBillDao(DatabaseHelper dbHelper) {
        super(dbHelper);
        dao = createDao();
        billType = getBillType();
    }

    /**
     * 标记为已删除
     *
     * @param bill 需要删除的单据
     * @return 受影响的行数
     */
    public int markDeleted(T bill) {
        int effectiveRows = 0;
        UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
        try {
            OrisEntryDao entryDao = new OrisEntryDao(getDbHelper());
            /* 删除关联的单据流程信息 */
            if (bill.getBillLocaId() != null) {
                entryDao.deleteByBillId(bill.getBillLocaId());
            }

            updateBuilder.where().idEq(bill.getId());
            // 5 is the deleted marker that findOneBy, findByBillNo and searchPage exclude. The row
            // stays in the table.
            updateBuilder.updateColumnValue("state", 5);
            effectiveRows = updateBuilder.update();
        } catch (SQLException e) {
            Logger.error(tag, e.getMessage(), e.getCause());
        } catch (YSException e) {
            Logger.error(tag, e.getMessage(), e.getCause());
            e.printStackTrace();
        }
        return effectiveRows;
    }

    public int updateBill(T bill) {
        // Writes every field of bill by its id and returns the number of rows affected. Flow
        // entries are not touched.
        int effectiveRows = dao.update(bill);
        return effectiveRows;
    }

    @Override
    public RuntimeExceptionDao<T, Long> getDao() {
        return this.dao;
    }

    @Override
    public int create3(BaseModel model) {
        return updateBill((T) model);
    }

    /**
     * Returns the first match or null. Rows in state 2 or the deleted state 5 are skipped.
     */
    public T findOneBy(String key, Object value) throws YSException {
        T first = null;
        try {
            first = dao.queryBuilder().where().eq(key, value).and().ne("state", 2).and()
                    .ne("state", 5)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new YSException(e.getMessage(), e.getCause());
        }
        return first;
    }

    /**
     * Built as raw SQL because the joins depend on the filter and on data-right settings. The
     * first 20 selected columns have a fixed order, and the row mapping below reads them by index
     * 0 to 19, so any change to the select list must be mirrored there.
     */
    public List<T> searchPage(SearchFilter filter, int currentPage, int pageSize) {
        StringBuffer selectQuery = new StringBuffer();
        selectQuery.append("select a.id, a.billLocaId, a.fid, a.billNo, a.createTime, a.billDate, a.userName, a.realName,")
                .append(" a.accountId, a.accountNumber, a.accountName, a.totalAmount, a.disamount, a.modifyLocalTime, a.modifyRemoteTime,")
                .append(" a.buId, a.dataType, a.state, a.isCheck, ");
        // The contact and flow joins are added only when there is a keyword or flow-type filter,
        // because only those conditions refer to contackName, oricDesc or oris.typeId. Their two
        // extra columns come after index 19 and are never read.
        if (filter == null || (TextUtils.isEmpty(filter.getKeyword()) && filter.getOriTypeId() == null)) {
            //不关联往来单表
            if (billType == 0) {
                selectQuery.append("a.checkName from otherin a ");
            } else {
                selectQuery.append("a.checkName from otherex a ");
            }
        } else {
            //关联往来单位和单据流程表
            selectQuery.append("a.checkName, contack.name AS contackName  , oris.desc AS oricDesc ");
            if (billType == 0) {
                selectQuery.append("FROM otherin a left outer join contack on contack.id = a.buId ");
                selectQuery.append("left outer join oris on oris.billId = a.billLocaId ");
            } else {
                selectQuery.append("FROM otherex a left outer join contack on contack.id = a.buId ");
                selectQuery.append("left outer join oris on oris.billId = a.billLocaId ");
            }
        }
        // Fdb admins are not restricted. For other users, each enabled data-right setting adds an
        // inner join that keeps only bills whose contact, user name or account appears in the
        // dataright table. Customer rights apply to billType 0 and supplier rights to 1, and bills
        // without a contact pass through the "a.buId is NULL" branch.
        if (!YSApplication.isFdbAdmin()) {
            if (billType == 0 && DataRightSettings.getCustomerEnabled()) {
                selectQuery.append("inner join (select localItemId from dataright where itemClassId = "
                        + "2) b on (b.localItemId = a.buId or" +
                        " a.buId is NULL) ");
            } else if (1 == billType && DataRightSettings.getSupplierEnabled()) {
                selectQuery.append("inner join (select localItemId from dataright where itemClassId = "
                        + "4) b on (b.localItemId = a.buId or " +
                        "a.buId is NULL) ");
            }

            if (DataRightSettings.getUserNameEnabled()) {
                selectQuery.append("inner join (select name from dataright where itemClassId = "
                                + "8"
                                + ") d on (d.name = a.username) "
                );
            }

            if (DataRightSettings.getUserAccountEnabled()) {
                selectQuery.append("inner join (select itemId from dataright where itemClassId = "
                                + "32) f on f.itemId = a.accountId "
                );
            }
        }

        // Every listing leaves out state 2 and the deleted state 5.
        selectQuery.append("where a.state != ").append(2)
                .append(" and a.state != ").append(5);

        if (filter != null) {
            // The date range applies only when both ends are non-zero. It compares formatted date
            // strings with BETWEEN, which includes both ends.
            if (filter.getTimeIntervalS() != 0 && filter.getTimeIntervalE() != 0) {
                selectQuery.append(" and a.billDate between ")
                        .append("'" + DateUtils.formatDate(filter.getTimeIntervalS()))
                        .append("'")
                        .append(" and ")
                        .append("'" + DateUtils.formatDate(filter.getTimeIntervalE()))
                        .append("'");
            }

            if (!TextUtils.isEmpty(filter.getKeyword())) {
                // 转义单引号，防止关键字破坏SQL语句
                String keyword = filter.getKeyword().replace("'", "''");
                // The keyword matches anywhere in the bill number, the flow description or the
                // contact name; for example, 12 matches bill number A1234.
                selectQuery.append(" and ( a.billNo").append(" like '%").append(keyword).append("%'");
                //增加往来单位的名称和单据类型的备注字段的模糊查询
                selectQuery.append(" or oricDesc").append(" like '%").append(keyword).append("%'")
                        .append(" or contackName").append(" like '%").append(keyword).append("%'")
                        .append(" ) ");
            }

            if (filter.getBillState() != null) {
                selectQuery.append(" and isCheck=").append(filter.getBillState());
            }

            if (filter.getOriTypeId() != null) {
                selectQuery.append("  AND oris.typeId = ");
                selectQuery.append(filter.getOriTypeId());
            }
        }

        // Grouping by billNo collapses the duplicate rows the flow join produces when a bill has
        // several entries. Pages are zero-based: currentPage 2 with pageSize 20 gives offset 40,
        // which is rows 41 to 60.
        selectQuery.append(" group by a.billNo")
                .append(" order by ")
                .append("a.billDate desc, a.createTime desc ")
                .append(" limit ").append(pageSize)
                .append(" offset ").append(currentPage * pageSize);

        Logger.info(tag, "sql = " + selectQuery.toString());
        // Each raw row arrives as strings, with null for SQL NULL values.
        GenericRawResults<String[]> results = dao.queryRaw(selectQuery.toString());

        List<T> list = new ArrayList<T>();
        SimpleDateFormat sdate = new SimpleDateFormat("");
        sdate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        for (String[] row : results) {
            Other other = null;
            // Rows become OtherIn for billType 0 and OtherEx otherwise, then are cast to T, so the
            // subclass's T must be the matching type.
            if (billType == 0) {
                other = new OtherIn();
            } else {
                other = new OtherEx();
            }
            other.setId(Long.valueOf(row[0]));
            other.setBillLocaId(Long.valueOf(row[1]));
            other.setBillId(row[2] == null ? null : Long.valueOf(row[2]));
            other.setBillNo(StringUtil.nullToEmpty(row[3]));
            // If a date fails to parse, the error is printed and the rest of this try is skipped,
            // so a bad createTime also leaves billDate unset.
            try {
                other.setCreateTime(StringUtil.isNullString(row[4]) ? null : sdate.parse(row[4]));
                other.setBillDate(StringUtil.isNullString(row[5]) ? null : sdate.parse(row[5]));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            other.setUserName(StringUtil.nullToEmpty(row[6]));
            other.setRealName(StringUtil.nullToEmpty(row[7]));
            other.setAccountId(StringUtil.nullToEmpty(row[8]));
            other.setAccountNumber(StringUtil.nullToEmpty(row[9]));
            other.setAccountName(StringUtil.nullToEmpty(row[10]));
            other.setTotalAmount(DecimalUtils.parseSafe(row[11]));
            other.setDisamount(DecimalUtils.parseSafe(row[12]));
            // The same applies here: a bad modifyLocalTime also leaves the modify time unset.
            try {
                other.setModifyLocalTime(StringUtil.isNullString(row[13]) ? null : sdate.parse(row[13]));
                other.setModifyTime(StringUtil.isNullString(row[14]) ? null : sdate.parse(row[14]));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            other.setBuId(StringUtil.nullToEmpty(row[15]));
            // dataType, state and isCheck go through Integer.valueOf, so these columns must be
            // non-null or the row throws NumberFormatException.
            other.setDataType(Integer.valueOf(row[16]));
            other.setState(Integer.valueOf(row[17]));
            other.setIsCheck(Integer.valueOf(row[18]));
            other.setCheckName(StringUtil.nullToEmpty(row[19]));
            list.add((T) other);
        }

        return list;
    }

    public T findByBillNo(String number) throws YSException {
        T result = null;
        try {
            // Returns the first bill with that number whose state is neither 2 nor 5, or null.
            // Only the SQLException's cause is wrapped.
            result = dao.queryBuilder().where().ne("state", 2).and()
                    .ne("state", 5).and().eq("billNo", number).queryForFirst();
        } catch (SQLException e) {
            throw new YSException(e.getCause());
        }
        return result;
    }

    public List<T> search(SearchFilter filter) {
        // Page 0 with Integer.MAX_VALUE rows returns every match. The offset stays 0, so the
        // product cannot overflow.
        return searchPage(filter, 0, Integer.MAX_VALUE);
    }

    /**
     * 是否有未审核的单据
     */
    public boolean hasUnchecked() {
        try {
            // Checks only isCheck, so bills in any state, deleted ones included, count. A query
            // failure is logged and reported as false.
            T some = getDao().queryBuilder().where().eq("isCheck", 0).queryForFirst();
            return some != null;
        } catch (SQLException e) {
            Logger.info(tag, e.toString());
        }
        return false;
    }

    public List<T> findUnsynced() throws YSException {
        // Matches bills with dataType 0 that are not in state 2, plus bills with dataType 1 (the
        // value updateSyncSuccess writes) whose state is neither 0 nor the deleted 5. or() joins
        // the two clauses built on the same Where.
        Where<T, Long> where = dao.queryBuilder().where();
        try {
            where.or(where.eq("dataType", 0).and().not().eq("state", 2),
                    where.eq("dataType", 1).and().not().eq("state", 0).and().ne
                            ("state", 5)
            );
            return where.query();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new YSException(e.getCause());
        }
    }

    /**
     * 查询本地表中同步下来的单据最后修改时间
     */
    public String[] queryLastRemoteTime(long lastModifiedTime) {
        String[] result = new String[2];//0-lasttime,1-lastId
        GenericRawResults<String[]> results;
        // Takes the one synced row (dataType 1) with the newest modifyRemoteTime, breaking ties by
        // the larger fid. cleanUp stores this pair as the sync position.
        if (billType == 0) {
            results = dao.queryRaw("select modifyRemoteTime,fid from otherin where dataType=1 " +
                    "order by modifyRemoteTime desc,fid desc limit 1");
        } else {
            results = dao.queryRaw("select modifyRemoteTime,fid from otherex where dataType=1 " +
                    "order by modifyRemoteTime desc,fid desc limit 1");
        }
        Iterator<String[]> iterator = results.iterator();
        if (iterator.hasNext()) {
            String[] str = iterator.next();
            Logger.debug(tag, "result[0] is ----> " + str[0]);
            Logger.debug(tag, "result[1] is ----> " + str[1]);
            // With no row, or a null time, the time becomes "0", so cleanUp can always pass it to
            // Long.valueOf. With no row, the fid stays null, and cleanUp turns that into 0.
            result[0] = str[0] == null ? "0" : TimeUtil.toTimestamp(str[0]);
            result[1] = str[1];
        } else {
            result[0] = "0";
            result[1] = null;
        }
        try {
            // Closing releases the raw result's database cursor. A failure here is only printed.
            results.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 批量保存同步下来的单据
     */
    public void saveAll(final SoftReference<? extends List<? extends BaseModel>> list) {
        // Returns quietly for a null reference, a soft reference that has been cleared, or an
        // empty list.
        if (list == null || list.get() == null) {
            return;
        }
        if (list.get().isEmpty()) {
            return;
        }

        try {
            // All bills and their flow entries are saved in one transaction, so an exception from
            // any bill rolls back the whole batch. The transaction surfaces the failure as an
            // SQLException, which is only printed, so the caller cannot tell.
            TransactionManager.callInTransaction(this.getDao().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws YSException {
                    saveAllInternal(list);
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 逐一保存同步下来的单据
     */
    private boolean saveAllInternal(SoftReference<? extends List<? extends BaseModel>> list) throws YSException {
        // Checked again because the soft reference may be cleared between the check in saveAll and
        // this call.
        if (list == null || list.get() == null) {
            return false;
        }

        OrisEntryDao entryDao = new OrisEntryDao(getDbHelper());
        for (BaseModel baseModel : list.get()) {
            T otherEx = (T) baseModel;
            T findBy = findOneBy("", otherEx.getBillId());
            if (findBy != null && findBy.getId() >= 0) {
                // An existing bill keeps its local id and billLocaId, so the update rewrites the
                // same row and its flow entries stay linked. Otherwise a new row is inserted.
                otherEx.setId(findBy.getId());
                otherEx.setBillLocaId(findBy.getBillLocaId());
                dao.update(otherEx);
            } else {
                dao.create(otherEx);
            }
            // Entries are replaced under the bill's billLocaId. A bill that arrives without
            // entries keeps its stored ones.
            List<Oris> oriEntry = otherEx.getOrisEntry();
            if (oriEntry != null) {
                entryDao.saveEntries(oriEntry, otherEx.getBillLocaId());
            }
        }
        return true;
    }

    public boolean saveBill(T bill) throws YSException {
        // Returns false only for a null bill. The bill is written with createOrUpdate before its
        // entries are handled, and there is no transaction, so a failure while deleting the old
        // entries leaves the saved bill in place.
        if (bill == null) {
            return false;
        }

        OrisEntryDao entryDao = new OrisEntryDao(getDbHelper());
        dao.createOrUpdate(bill);
        /* 保存单据后要保存其相应的单据流程信息 */
        List<Oris> orisEntries = bill.getOrisEntry();
        // Old entries are deleted whenever billLocaId is set. createAll then inserts the bill's
        // current list as is, so entries must already carry the right billId, and a null list
        // leaves the bill with no entries.
        if (bill.getBillLocaId() != null) {
            // 编辑单据，删除先前相关的单据流程信息
            entryDao.deleteByBillId(bill.getBillLocaId());
        }
        entryDao.createAll(orisEntries);
        return true;
    }

    /**
     * 同步成功后返回
     * 更新本地的单据dataType为：remote，并且回填单据编号
     */
    public void updateSyncSuccess(List<SuccessResult> results) throws SQLException {
        UpdateBuilder<T, Long> udpater = dao.updateBuilder();
        try {
            for (SuccessResult result : results) {
                // One UpdateBuilder is reused for every result. reset() clears the previous where
                // clause and column values so they do not carry over.
                udpater.reset();
                // Matches the bill by billLocaId equal to the temporary id the upload reported.
                udpater.where().eq("billLocaId", result.getTempId());
                udpater.updateColumnValue("", result.getOnlineId());
                udpater.updateColumnValue("dataType", 1);
                // A result state of 2 is stored as the deleted state 5, and any other state as 0.
                udpater.updateColumnValue("state", result.getState() == 2 ? 5 : 0);
                udpater.updateColumnValue("billNo", result.getBillNo());

                udpater.updateColumnValue("modifyRemoteTime", result.getLastModifyTime());
                // realName and createTime are written only when both are present.
                if (result.getRealName() != null && result.getCreateTime() != null) {
                    udpater.updateColumnValue("realName", result.getRealName());
                    udpater.updateColumnValue("createTime", result.getCreateTime());
                }
                // Clears any failure reason left by an earlier updateSyncFailure.
                udpater.updateColumnValue("failReason", "");

                // When bills need no approval step, a synced bill is marked checked (isCheck 1) at
                // once.
                if (!BusinessConfig.getInstance().isBillRequiredCheck()) {
                    udpater.updateColumnValue("isCheck", 1);
                }

                udpater.update();
            }
        } catch (SQLException e) {
            // Rethrown unchecked. Nothing is transactional, so a failure stops the loop with
            // earlier results already written.
            throw new RuntimeException(e);
        }
    }

    /**
     * 同步失败后返回
     *
     * @param results 失败的对象
     */
    public void updateSyncFailure(List<FailureResult> results) throws SQLException {
        UpdateBuilder<T, Long> udpater = dao.updateBuilder();
        try {
            for (FailureResult result : results) {
                // reset() keeps one failure's condition and reason from leaking into the next
                // update.
                udpater.reset();
                udpater.where().eq("", result.getTempId());
                udpater.updateColumnValue("failReason", result.getReason());
                udpater.update();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 根据在线单据的Fid将本地单据标记为已删除
     */
    public void markDeletedByFid(DeleteRecord record) {
        UpdateBuilder<T, Long> udpater = dao.updateBuilder();
        udpater.reset();
        try {
            udpater.where().eq("", record.getFid());
            // Sets the deleted state 5 without removing flow entries, unlike markDeleted. Errors
            // are only printed.
            udpater.updateColumnValue("state", 5);
            udpater.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int processObject(Object resultStrObj) {
        // Casts the untyped result, so any object other than a RemoteResponse throws
        // ClassCastException.
        return process((RemoteResponse) resultStrObj);
    }

    /**
     * 根据查询的结果更新本地
     */
    @Override
    public int process(RemoteResponse resp) {
        int totalSize = 0;
        // When the converter yields null or an empty list, cleanUp still runs before the parent's
        // handling, so the stored sync position is refreshed either way. Otherwise this returns
        // the size of the parsed list.
        if (billType == 0) {
            SoftReference<List<OtherIn>> otherIns = OtherInConverter.parseSoftList(resp.getDataAsObject());
            if (otherIns == null || otherIns.get().size() == 0) {
                cleanUp();
                return super.process(resp);
            }
            saveAll(otherIns);
            // cleanUp runs after saveAll so the stored position includes the bills just saved.
            cleanUp();
            totalSize = otherIns.get().size();

        } else {
            SoftReference<List<OtherEx>> otherExs = OtherExConverter.parseOtherCache(resp.getDataAsObject());
            if (otherExs == null || otherExs.get().size() == 0) {
                cleanUp();
                return super.process(resp);
            }
            saveAll(otherExs);
            cleanUp();
            totalSize = otherExs.get().size();

        }
        return totalSize;
    }

    @Override
    public String[] getKeys() {
        // Reads the stored sync position for the bill kind's BizType, the same type cleanUp writes
        // under.
        if (billType == 0) {
            return PreferencesUtil.getLastModifyRemoteTimes(BizFactory.BizType.OTHERIN);
        } else {
            return PreferencesUtil.getLastModifyRemoteTimes(BizFactory.BizType.OTHEREX);
        }
    }

    public String[] lastRemoteTimes() {
        return queryLastRemoteTime(0L);
    }

    @Override
    public void cleanUp() {
        // Copies the newest synced modifyRemoteTime and fid from the table into preferences. With
        // no synced rows it stores 0 for both.
        String[] lastremoteTimes = lastRemoteTimes();
        if (billType == 0) {
            PreferencesUtil.updateLastmodifyRemoteTimeDL(BizFactory.BizType.OTHERIN,
                    Long.valueOf(lastremoteTimes[0]),
                    lastremoteTimes[1] != null ? Long.valueOf(lastremoteTimes[1]) : 0L);
        } else {
            PreferencesUtil.updateLastmodifyRemoteTimeDL(BizFactory.BizType.OTHEREX,
                    Long.valueOf(lastremoteTimes[0]),
                    lastremoteTimes[1] != null ? Long.valueOf(lastremoteTimes[1]) : 0L);
        }
    }

}
