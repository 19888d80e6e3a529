/*
 * Keeps customers and suppliers in one local Contack table, told apart by type, and syncs them
 * with the server. Local saves can add a data-right row, and for non-admin accounts the searches
 * only return ids listed in such rows when the type's data-right setting is on. Downloads enter
 * through process, which saves parsed rows in one transaction matched on server fid; cleanUp then
 * stores the newest modifyRemoteTime and fid as the next download cursor. Uploads are tracked
 * through dataType and state, which markSynced, markFailed and markDeleted update.
 */
package com.dornemex.youshang.android.scm.business.contack;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.dataright.DataRightDao;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinItemStore;
import com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutItemStore;
import com.dornemex.youshang.android.scm.business.invpo.InvPo2Service;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.payment.PaymentBusiness;
import com.dornemex.youshang.android.scm.business.receipt.ReceiptBusiness;
import com.dornemex.youshang.android.scm.business.salesorder.SalesOrderBusiness;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.ContackType;
import com.dornemex.youshang.android.scm.model.contack.SuccessResult;
import com.dornemex.youshang.android.scm.model.dataright.DataRight;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invso.InvSo;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class ContackBiz extends BaseDao<Contack> {

    private final static String TAG = Contack.class.getSimpleName();

    /**
     * Field initializers run after super(dbHelper) returns, so the helper is already set when this
     * DAO is fetched.
     */
    private RuntimeExceptionDao<Contack, Long> contackDao =
            this.getDbHelper().getContackDao();

    public ContackBiz(DatabaseHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * 保存
     */
    public int saveContack(int type, Contack contack) {
        // The caller gets the row count from create, whether or not a data-right row is added
        // below.
        int result = contackDao.create(contack);

        // A data-right row is written only after a successful insert that produced an id. It needs
        // a non-admin account and the data-right setting for the saved type on. Its
        // itemClassId is "2" for customers and "4" for suppliers, the values the search joins
        // filter on.
        if (!YSApplication.isFdbAdmin() && contack != null && contack.getId() != null) {
            if (type == ContackType.CUSTOMER.value && DataRightSettings.getCustomerEnabled()) {
                DataRightDao dataRightDao = (DataRightDao) BizFactory.getCommonDao(BizFactory.BizType.DATA_RIGHT);
                DataRight dataRight = new DataRight("2", null, String.valueOf(contack.getId()), null);
                dataRightDao.insert(dataRight);
            } else if (type == ContackType.SUPPLIER.value && DataRightSettings.getSupplierEnabled()) {
                DataRightDao dataRightDao = (DataRightDao) BizFactory.getCommonDao(BizFactory.BizType.DATA_RIGHT);
                DataRight dataRight = new DataRight("4", null, String.valueOf(contack.getId()), null);
                dataRightDao.insert(dataRight);
            }
        }
        return result;
    }

    /**
     * 根据ID查询
     */
    public Contack findById(long contackId) {
        return contackDao.queryForId(contackId);
    }

    /**
     * 通过id和type查询
     */
    public Contack findByIdAndType(int type, long id) {
        QueryBuilder<Contack, Long> queryBuilder;
        PreparedQuery<Contack> preparedQuery;
        Contack contack = null;

        try {
            queryBuilder = contackDao.queryBuilder();
            Where<Contack, Long> where = queryBuilder.where().eq("id", id);
            // For CUSTOMER or SUPPLIER the row's type must also be that type or BOTH; any other
            // type value matches on id alone.
            if (type == ContackType.CUSTOMER.value) {
                where.and(where, where.or(where.eq("type", ContackType.CUSTOMER.value), where.eq("type", ContackType.BOTH.value)));
            } else if (type == ContackType.SUPPLIER.value) {
                where.and(where, where.or(where.eq("type", ContackType.SUPPLIER.value), where.eq("type", ContackType.BOTH.value)));
            }
            preparedQuery = queryBuilder.prepare();
            contack = contackDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            // A SQLException is printed and yields null, the same result as no match.
            e.printStackTrace();
        }

        return contack;
    }

    /**
     * 检查是否包含待上传的客户/供应商
     */
    public boolean hasUnuploadedData() throws YSException {
        try {
            // A row counts as not uploaded when dataType is 0 and state is not 2; queryForFirst
            // stops at the first match instead of loading the table.
            return contackDao.queryBuilder()
                    .where()
                    .eq("dataType", 0)
                    .and()
                    .not()
                    .eq("state", 2)
                    .queryForFirst() != null;
        } catch (SQLException e) {
            throw new YSException(e.getMessage());
        }
    }

    /**
     * 根据type查询总数
     */
    public int countByType(int type)
            throws YSException {
        Where<Contack, Long> where = contackDao.queryBuilder().where();
        try {
            // Counts rows of this type whose state is neither 2 nor 5 and whose isdelete is not 1,
            // by loading them and taking size(); a SQLException is rethrown as YSException
            // carrying its cause.
            List<Contack> contacks = where
                    .not()
                    .eq("state", 2)
                    .and()
                    .not()
                    .eq("state", 5)
                    .and()
                    .eq("type", type)
                    .and()
                    .not()
                    .eq("isdelete", 1)
                    .query();
            return contacks.size();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new YSException(e.getCause());
        }
    }

    /**
     * 根据字段查询
     */
    @Override
    public List<Contack> listByField(String fieldName, Object value) {
        List<Contack> contacks = null;
        try {
            // Same state filter as the other reads (not 2, not 5) plus equality on the given
            // column; a SQL error gives an empty list rather than null.
            Where<Contack, Long> where = contackDao.queryBuilder().where();
            where.not().eq("state", 2).and().not().eq("state", 5)
                    .and().eq(fieldName, value);
            contacks = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
            contacks = new ArrayList<Contack>();
        }
        return contacks;
    }

    /**
     * 获取列表
     */
    public List<Contack> searchPage(String keyword, int type, long offset,
                                    long limit, Long ccategory) {
        // hideCustomer false means no fid is excluded.
        return searchPage(keyword, type, offset, limit, ccategory, false);
    }

    /**
     * 获取列表
     */
    public List<Contack> searchPage(String keyword, int type, long offset,
                                    long limit, Long ccategory, boolean hideCustomer) {
        List<Contack> contacks = null;
        // An offset below 0 or a limit below 1 returns an empty list without a query, e.g. limit 0
        // gives an empty page.
        if (offset >= 0 && limit >= 1) {
            try {
                // 转义单引号，like 的值直接拼入 SQL
                keyword = keyword.replace("'", "''");
                QueryBuilder<Contack, Long> queryBuilder = contackDao.queryBuilder();

                QueryBuilder dataRightQuery = null;
                // For non-admin accounts with the data-right setting on for this type,
                // dataRightQuery becomes a subquery of localItemId from data-right rows with
                // itemClassId 2 for customers or 4 for suppliers; for admins, other types or a
                // disabled setting it stays null and no restriction is added.
                if (!YSApplication.isFdbAdmin()) {
                    QueryBuilder dataBuilder = BizFactory.getCommonDao(BizFactory.BizType.DATA_RIGHT).getDao().queryBuilder();
                    if (type == ContackType.CUSTOMER.value && DataRightSettings.getCustomerEnabled()) {
                        dataBuilder.where().eq("itemClassId", "2");
                        dataRightQuery = dataBuilder.selectColumns("localItemId");
                    } else if (type == ContackType.SUPPLIER.value && DataRightSettings.getSupplierEnabled()) {
                        dataBuilder.where().eq("itemClassId", "4");
                        dataRightQuery = dataBuilder.selectColumns("localItemId");
                    }

                }
                // Paging applies to rows sorted by initial ascending, e.g. offset 20 with limit 20
                // returns the 21st to 40th rows.
                queryBuilder.orderBy("initial", true);
                queryBuilder.offset(offset);
                queryBuilder.limit(limit);

                Where<Contack, Long> where = queryBuilder.where();

                where
                        .not()
                        .eq("state", 2)
                        .and()
                        .not()
                        .eq("state", 5)
                        .and()
                        .eq("type", type)
                        .and()
                        .eq("isdelete", 0);

                if (ccategory != null) {
                    where.and().eq("ccategory", ccategory);
                }
                if (hideCustomer) {
                    where.and().not().eq("fid", "888888").and().not().eq("fid", "999999");
                }


                where.and(
                        where,
                        where.or(
                                where.like("name", "%" + keyword + "%"),
                                where.like("initial", "%" + keyword + "%"),
                                where.like("linkMan", "%" + keyword + "%"),
                                where.like("mobile", "%" + keyword + "%"),
                                where.like("phone", "%" + keyword + "%"),
                                where.like("address", "%" + keyword + "%"),
                                where.like("remark", "%" + keyword + "%"),
                                where.like("number", "%" + keyword + "%"),
                                where.like("im", "%" + keyword + "%")
                        )
                );

                // id must be among the localItemId values selected by the subquery built above.
                if (dataRightQuery != null) {
                    where.and().in("id", dataRightQuery);
                }
                contacks = where.query();
            } catch (SQLException e) {
                // SQL errors are printed and produce an empty list.
                e.printStackTrace();
                contacks = new ArrayList<Contack>();
            }
        } else {
            contacks = new ArrayList<Contack>();
        }
        return contacks;
    }

    /**
     * 根据keyword查询
     */
    public List<Contack> searchByKeyword(String keyword, int type) {
        List<Contack> contacks = null;

        try {
            // 转义单引号，like 的值直接拼入 SQL
            keyword = keyword.replace("'", "''");
            // Same filters, keyword columns and data-right restriction as searchPage, but with no
            // paging, ordering or fid exclusion, so every match comes back.
            QueryBuilder<Contack, Long> queryBuilder = contackDao.queryBuilder();

            QueryBuilder dataRightQuery = null;
            if (!YSApplication.isFdbAdmin()) {
                QueryBuilder dataBuilder = BizFactory.getCommonDao(BizFactory.BizType.DATA_RIGHT).getDao().queryBuilder();
                if (type == ContackType.CUSTOMER.value && DataRightSettings.getCustomerEnabled()) {
                    dataBuilder.where().eq("itemClassId", "2");
                    dataRightQuery = dataBuilder.selectColumns("localItemId");
                } else if (type == ContackType.SUPPLIER.value && DataRightSettings.getSupplierEnabled()) {
                    dataBuilder.where().eq("itemClassId", "4");
                    dataRightQuery = dataBuilder.selectColumns("localItemId");
                }

            }
            Where<Contack, Long> where = queryBuilder.where();

            where
                    .not()
                    .eq("state", 2)
                    .and()
                    .not()
                    .eq("state", 5)
                    .and()
                    .eq("type", type)
                    .and()
                    .eq("isdelete", 0);

            where.and(
                    where,
                    where.or(
                            where.like("name", "%" + keyword + "%"),
                            where.like("initial", "%" + keyword + "%"),
                            where.like("linkMan", "%" + keyword + "%"),
                            where.like("mobile", "%" + keyword + "%"),
                            where.like("phone", "%" + keyword + "%"),
                            where.like("address", "%" + keyword + "%"),
                            where.like("remark", "%" + keyword + "%"),
                            where.like("number", "%" + keyword + "%"),
                            where.like("im", "%" + keyword + "%")
                    )
            );

            if (dataRightQuery != null) {
                where.and().in("id", dataRightQuery);
            }
            contacks = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
            contacks = new ArrayList<Contack>();
        }

        return contacks;
    }

    /**
     * 查找默认用户
     */
    public Contack findDefaultCustomer() {
        try {
            Where<Contack, Long> where = contackDao.queryBuilder().where();
            // Wants contackType 0 and fid 888888 with state neither 2 nor 5; with several matches
            // the first row returned wins, and null comes back both for no match and for a SQL
            // error.
            List<Contack> contacks = where
                    .not()
                    .eq("state", 2)
                    .and()
                    .not()
                    .eq("state", 5)
                    .and()
                    .eq("contackType", 0)
                    .and()
                    .eq("fid", "888888")
                    .query();
            if (contacks != null && !contacks.isEmpty()) {
                return contacks.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Dao.CreateOrUpdateStatus saveOrUpdate(Contack contack) {
        Dao.CreateOrUpdateStatus status = contackDao
                .createOrUpdate(contack);

        // createOrUpdate inserts when no row has this id and updates otherwise; the data-right row
        // with itemClassId 2 is added only on insert, for non-admin accounts with the customer
        // setting on, and unlike saveContack the contact's type is not checked.
        if (status != null && status.isCreated() && !YSApplication.isFdbAdmin() && DataRightSettings.getCustomerEnabled() && contack != null && contack.getId() != null) {
            DataRightDao dataRightDao = (DataRightDao) BizFactory.getCommonDao(BizFactory.BizType.DATA_RIGHT);
            DataRight dataRight = new DataRight("2", null, String.valueOf(contack.getId()), null);
            dataRightDao.insert(dataRight);
        }
        return status;
    }

    /**
     * 根据ID查找
     */
    public Contack findById(Long id) {
        // Null when no row has this id; a call with a primitive long resolves to the other
        // findById overload.
        Contack contack = getDao().queryForId(id);
        if (contack == null) {
            return null;
        }
        return contack;
    }

    /**
     * 检查往来单位是否被单据引用(销货单、销售订单、购货单、采购订单)
     */
    public boolean isReferenced(long id) {
        RuntimeExceptionDao<InvSa, Long> invSaDao = getDbHelper()
                .getInvSaDao();
        RuntimeExceptionDao<InvSo, Long> invSoDao = getDbHelper()
                .getInvSoDao();
        RuntimeExceptionDao<InvPu2, Long> invPu2Dao = getDbHelper()
                .getInvPu2Dao();
        RuntimeExceptionDao<InvPo2, Long> invPoDao = getDbHelper().getInvPoDao();

        // Referenced means any sales bill or sales order (by contack_id), or purchase bill or
        // purchase order (by fbuId), whose state is neither 2 nor 5 points at this id; each check
        // stops at its first row.
        try {
            boolean isInvSaReference = false;
            if (invSaDao.queryBuilder().where()
                    .ne("state", 2)
                    .and()
                    .ne("state", 5)
                    .and().eq("contack_id", id).queryForFirst() != null) {
                isInvSaReference = true;
            }

            boolean isInvSoReference = false;
            if (invSoDao.queryBuilder().where()
                    .ne("state", 2)
                    .and()
                    .ne("state", 5)
                    .and().eq("contack_id", id).queryForFirst() != null) {
                isInvSoReference = true;
            }

            boolean isInvPuReference = false;
            if (invPu2Dao.queryBuilder().where()
                    .ne("state", 2)
                    .and()
                    .ne("state", 5)
                    .and().eq("fbuId", id).queryForFirst() != null) {
                isInvPuReference = true;
            }

            boolean isInvPoReference = false;
            if (invPoDao.queryBuilder().where()
                    .ne("state", 2)
                    .and()
                    .ne("state", 5)
                    .and().eq("fbuId", id).queryForFirst() != null) {
                isInvPoReference = true;
            }

            return isInvSaReference || isInvSoReference || isInvPuReference
                    || isInvPoReference;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after a SQLException, so a failed check reports the unit as referenced.
        return true;
    }

    /**
     * 检查联系人名称是否存在
     */
    public boolean existsName(String name) {
        QueryBuilder<Contack, Long> queryBuilder = contackDao.queryBuilder();
        try {
            // Exact name match among rows whose state is neither 5 nor 2 and whose type is not 10;
            // a SQL error returns true, as if the name were taken.
            queryBuilder
                    .where()
                    .eq("name", name)
                    .and()
                    .ne("state", 5)
                    .and()
                    .ne("state", 2)
                    .and()
                    .ne("type", 10);
            return queryBuilder.queryForFirst() != null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 根据ID更新指定列
     */
    public int updateColumns(long id, String[] fields, Object[] values) {
        // fields and values pair up by index; a length mismatch returns -1 before any SQL, e.g.
        // two fields with one value.
        if (fields.length != values.length) {
            return -1;
        }
        UpdateBuilder<Contack, Long> updateBuilder = contackDao.updateBuilder();
        try {
            updateBuilder.where().eq("id", id);
            for (int index = fields.length - 1; index >= 0; index--) {
                // String values are written into the SQL as column expressions through
                // updateColumnExpression, other objects are bound as values; the result is the
                // updated row count, or -1 after a SQL error.
                if (values[index] instanceof String)
                    updateBuilder.updateColumnExpression(fields[index], (String) values[index]);
                else
                    updateBuilder.updateColumnValue(fields[index], values[index]);
            }
            return updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 更新功能
     */
    public int update(Contack contack) {
        return contackDao.update(contack);
    }

    /**
     * 查询所有待同步的记录
     */
    public List<Contack> findPendingSync() throws SQLException {
        // Pending means dataType 0 with state not 2, or dataType 1 with state neither 0 nor 5; a
        // SQLException propagates to the caller.
        Where<Contack, Long> where = contackDao.queryBuilder().where();
        where.or(
                where.eq("dataType", 0)
                        .and()
                        .ne("state", 2),
                where.eq("dataType", 1)
                        .and()
                        .ne("state", 0)
                        .and()
                        .ne("state", 5));
        return where.query();
    }

    /**
     * 获取上次更新信息
     */
    public String[] findLastModifyInfo(Long userId) throws ParseException {
        // Picks the dataType 1, contackType 0 row with the latest modifyRemoteTime, ties broken by
        // the larger fid, and returns {time, fid}: time is "0" when the column is null, and {"0",
        // null} comes back when no row matches.
        String sql =
                "select modifyRemoteTime, fid from contack where dataType = 1 and contackType = 0 order by modifyRemoteTime desc, fid desc limit 1";
        GenericRawResults<String[]> results = contackDao.queryRaw(sql);
        String[] result = new String[2];
        try {
            Iterator<String[]> iterator = results.iterator();
            if (iterator.hasNext()) {
                String[] next = iterator.next();
                if (next[0] == null) {
                    result[0] = "0";
                } else {
                    result[0] = TimeUtil.toTimestampString(next[0]);
                }
                result[1] = next[1];
            } else {
                result[0] = "0";
                result[1] = null;
            }
        } finally {
            try {
                results.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 批量保存联系人
     */
    public void saveBatch(final SoftReference<? extends List<? extends BaseModel>> sfList) {
        // A null reference, a cleared soft reference or an empty list does nothing.
        if (sfList == null || sfList.get() == null || sfList.get().isEmpty()) {
            return;
        }
        try {
            // All rows are written in one transaction, so an exception inside rolls the batch
            // back; the SQLException is logged and not rethrown.
            TransactionManager.callInTransaction(getDao().getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() {
                            insertOrUpdateAll(sfList);
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.error("ContackBiz", "insert into contack error " + e.getCause());
        }
    }

    /**
     * 批量插入或更新
     */
    private boolean insertOrUpdateAll
    (SoftReference<? extends List<? extends BaseModel>> sfList) {
        if (sfList == null || sfList.get() == null) {
            return false;
        }
        // New rows get consecutive temporary ids starting at the current time in milliseconds,
        // e.g. 1700 then 1701 for two new contacts; a fid already stored locally reuses that row's
        // id and is updated instead. Each element is cast to Contack, so the list must hold
        // Contack objects.
        long tempLocalId = System.currentTimeMillis();
        for (BaseModel baseModel : sfList.get()) {
            Long localId = findLocalIdByFid(baseModel.getFid());
            // findLocalIdByFid gives -1 for an unknown fid or a failed lookup, which selects the
            // insert branch.
            if (localId < 0) { // insert
                baseModel.setId(tempLocalId);
                contackDao.create((Contack) baseModel);
                tempLocalId = tempLocalId + 1;
            } else {// modify
                baseModel.setId(localId);
                contackDao.update((Contack) baseModel);
            }
        }
        return true;
    }

    /**
     * 更新状态
     */
    public void markSynced(List<SuccessResult> batchList) throws SQLException {
        new InvPu2Dao(getDbHelper());
        // Each server result updates the row whose id is the temporary id: server fid, dataType 1,
        // linkmanId, modifyRemoteTime and an empty failReason; state becomes 5 when the server
        // reports state 2, else 0. reset() clears the previous item's where and columns so each
        // update touches one row.
        UpdateBuilder<Contack, Long> updateBuilder = contackDao.updateBuilder();
        for (SuccessResult successResult : batchList) {
            updateBuilder.reset();
            updateBuilder.where().eq("id", successResult.getTempId());
            updateBuilder.updateColumnValue("fid", successResult.getOnlineId());
            updateBuilder.updateColumnValue("dataType", 1);
            updateBuilder.updateColumnValue("linkmanId",
                    successResult.getLinkmanId());
            updateBuilder.updateColumnValue("modifyRemoteTime",
                    successResult.getLastModifyTime());
            updateBuilder.updateColumnValue("state",
                    successResult.getState() == 2 ? 5
                            : 0);
            updateBuilder.updateColumnValue("failReason", "");
            updateBuilder.update();
        }
    }

    /**
     * 标记失败
     */
    public void markFailed(List<FailureResult> list) throws SQLException {
        // The server's reason is stored on the row with the temporary id, and a reason containing
        // 不能删除 also sets state 1; reset() keeps one item's settings out of the next.
        UpdateBuilder<Contack, Long> updateBuilder = contackDao.updateBuilder();
        for (FailureResult failureResult : list) {
            updateBuilder.reset();
            updateBuilder.where().eq("id", failureResult.getTempId());
            String reason = failureResult.getReason();
            updateBuilder.updateColumnValue("failReason", reason);
            if (reason.contains("不能删除")) {
                updateBuilder.updateColumnValue("state", 1);
            }
            updateBuilder.update();
        }
    }

    /**
     * 更新欠款
     */
    public void updateDebt(String fid, String debt) throws SQLException {
        // Updates every row with this fid; new BigDecimal throws NumberFormatException for a
        // non-numeric debt before any SQL runs.
        UpdateBuilder<Contack, Long> updateBuilder = contackDao.updateBuilder();
        updateBuilder.where().eq("fid", fid);
        updateBuilder.updateColumnValue("debt", new BigDecimal(debt));
        updateBuilder.update();
    }

    @Override
    public RuntimeExceptionDao<Contack, Long> getDao() {
        return contackDao;
    }

    /**
     * Local id of the first row with this fid whose state is not 2, or -1 rather than null when
     * none exists or the lookup throws.
     */
    public Long findLocalIdByFid(Long fid) {
        try {
            Contack contack = findFirstByField("fid", fid);
            if (contack == null) {
                return -1L;
            } else {
                return contack.getId();
            }
        } catch (YSException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * 根据字段名和值查询，返回第一条
     *
     * @param fieldName 字段名
     * @param value     字段值
     * @return 查询到的第一条记录，如果没有，返回null
     */
    public Contack findFirstByField(String fieldName, Object value)
            throws YSException {
        try {
            // Only state 2 rows are skipped here, so rows with state 5 can still be returned; a
            // SQLException becomes YSException.
            Where<Contack, Long> where = contackDao.queryBuilder().where();

            Contack contack = where.eq(fieldName, value).and()
                    .not().eq("state", 2).queryForFirst();

            return contack;
        } catch (SQLException e) {
            throw new YSException(e.getMessage(), e.getCause());
        }
    }

    /**
     * 检查用户编号是否存在
     */
    public boolean existsNumber(int type, long id, String number)
            throws YSException {

        try {
            // Looks for a different row (id not equal) with this number and state not 2; for a
            // customer that row must have type -10, for a supplier type 10, and for any other type
            // all types are searched.
            Where<Contack, Long> where = contackDao.queryBuilder().where();

            where.eq("number", number).and()
                    .not().eq("id", id).and()
                    .not().eq("state", 2);

            if (type == ContackType.CUSTOMER.value) {
                where.and().eq("type", -10);
            } else if (type == ContackType.SUPPLIER.value) {
                where.and().eq("type", 10);
            }

            return where.queryForFirst() != null;
        } catch (SQLException e) {
            throw new YSException(e.getMessage(), e.getCause());
        }
    }

    public void markDeleted(DeleteRecord deleteRecord) {
        // The contact is matched by fid and its state set to 5, which the list and search queries
        // exclude. Bills, orders, receipts, payments and the INVOIIN and INVOIOUT item stores tied
        // to the local id are then updated through their own classes; a SQL error on the state
        // update is printed and those updates still run.
        Long localId = findLocalIdByFid(deleteRecord.getFid());

        if (localId != null) {
            UpdateBuilder<Contack, Long> builder = contackDao.updateBuilder();
            builder.reset();
            try {
                builder.where().eq("fid", deleteRecord.getFid());
                builder.updateColumnValue("state", 5);
                builder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // 处理该往来单位相关的单据
            ((InvPu2Dao) BizFactory.getCommonDao(BizFactory.BizType.INVPU2)).cancelByBuId(localId); // invpu2
            ((InvPo2Service) BizFactory.getCommonDao(BizFactory.BizType.INVPO2)).closeByBuId(localId); // invpo2
            ((InvSaManager) BizFactory.getDao(BizFactory.BizType.INVSA)).cancelBillsByContack(localId); // invsa
            ((SalesOrderBusiness) BizFactory.getDao(BizFactory.BizType.INVSO)).cancelByContackId(localId); // invso
            ((ReceiptBusiness) BizFactory.getDao(BizFactory.BizType.RECEIPT)).invalidateByBuId(localId); // receipt
            ((PaymentBusiness) BizFactory.getDao(BizFactory.BizType.PAYMENT)).invalidateByContack(localId); // payment
            ((InvoiinItemStore) BizFactory.getDao(BizFactory.BizType.INVOIIN)).markDeletedByBuId(localId);
            ((InvoioutItemStore) BizFactory.getDao(BizFactory.BizType.INVOIOUT)).markDeletedByBuId(localId);
        }
    }

    @Override
    public int process(RemoteResponse remoteResponse) {
        // cleanUp runs first so the stored cursor matches the local table. When the response
        // yields contacts they are saved in one transaction, cleanUp runs again to move the cursor
        // to the newest saved row, and the count is returned, e.g. 200 parsed rows return 200; an
        // empty result falls back to BaseDao's process.
        cleanUp();
        SoftReference<List<Contack>> sfCotacks = ContactJsonMapper
                .parseContacts(remoteResponse.getRequiredDataObject());
        int result = 0;
        if (sfCotacks != null && sfCotacks.get().size() != 0) {
            this.saveBatch(sfCotacks);
            cleanUp();
            result = sfCotacks.get().size();
        } else {
            result = super.process(remoteResponse);
        }
        return result;
    }

    @Override
    public int updateModel(Contack model) {
        return this.update(model);
    }

    @Override
    public void cleanUp() {
        try {
            // Copies the newest modifyRemoteTime and fid into preferences under CONTACK; an empty
            // table stores time 0, a null fid is stored as 0, and a ParseException leaves the
            // stored values unchanged.
            String[] results = findLastModifyInfo(0L);
            PreferencesUtil.updateLastmodifyRemoteTimeDL(BizFactory.BizType.CONTACK,
                    Long.valueOf(results[0]), results[1] != null ? Long.valueOf(results[1]) : 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getKeys() {
        // Reads back the cursor that cleanUp stored.
        return PreferencesUtil.getLastModifyRemoteTimes(BizFactory.BizType.CONTACK);
    }

    @Override
    public int processObject(Object object) {
        // Expects a RemoteResponse; any other object throws ClassCastException.
        return process((RemoteResponse) object);
    }

}
