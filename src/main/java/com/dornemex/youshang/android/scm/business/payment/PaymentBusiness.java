/*
 * Reads and writes local payment bills through an ORMLite DAO, and keeps each bill's
 * settle-account entries and verification entries in step with it, keyed by the bill's local id.
 * Downloaded bills come in through process, are written in one transaction by saveInTransaction
 * and saveAll, and then cleanUp stores the newest remote modify time and fid as the download
 * marker. Upload results come back through markUploadSuccess and markUploadFailure, which match
 * rows by the local temporary id. Searches and lookups by bill number leave out rows in state 2 or
 * 5, and 5 is the state that the invalidate methods write.
 */
package com.dornemex.youshang.android.scm.business.payment;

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
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.settacct.SettleEntryDao;
import com.dornemex.youshang.android.scm.business.verifica.VerificaEntryService;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.payment.Payment;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.verifica.VerificaEntry;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * PaymentBusiness：付款单业务层
 *
 */
public class PaymentBusiness extends BaseDao {

    private static final String logTag = PaymentBusiness.class.getSimpleName();

    /**
     * DAO for payment rows keyed by the local Long id; getDao also returns it, so BaseDao works on
     * the same table.
     */
    private RuntimeExceptionDao<Payment, Long> paymentDao;

    /**
     * Helper services built over the same DatabaseHelper in the constructor; search uses them to
     * fill each row's entries and contact.
     */
    private SettleEntryDao settleEntryBusiness;

    private VerificaEntryService verificaBusiness;

    private ContackBiz contackBusiness;

    /**
     * All three helpers share the helper returned by getDbHelper, so every query here runs against
     * one database.
     */
    public PaymentBusiness(DatabaseHelper dbHelper) {
        super(dbHelper);
        paymentDao = dbHelper.getPaymentDao();
        settleEntryBusiness = new SettleEntryDao(getDbHelper());
        verificaBusiness = new VerificaEntryService(getDbHelper());
        contackBusiness = new ContackBiz(getDbHelper());
    }

    /**
     * 查询所有 {@link Payment}
     */
    public List<Payment> search(SearchFilter searchFilter, int page, int recordNum) {
        // One raw select is built, and its column order 0 to 31 must match the strings[i] indexes
        // read below, so a new column means renumbering both places.
        StringBuffer sql = new StringBuffer();
        List<String> args = new ArrayList<String>();
        sql.append("select ");
        sql.append("a.id, ");//0
        sql.append("a.fid, ");//1
        sql.append("a.billType, ");//2
        sql.append("a.billDate, ");//3
        sql.append("a.billNo, ");//4
        sql.append("a.buId, ");//5
        sql.append("a.cur, ");//6
        sql.append("a.curRate, ");//7
        sql.append("a.amount, ");//8
        sql.append("a.adjustRate, ");//9
        sql.append("a.payMethod, ");//10
        sql.append("a.userName, ");//11
        sql.append("a.desc, ");//12
        sql.append("a.payStatus, ");//13
        sql.append("a.orderNo, ");//14
        sql.append("a.deAmount, ");//15
        sql.append("a.hxAmount, ");//16
        sql.append("a.bhxAmount, ");//17
        sql.append("a.settleMan, ");//18
        sql.append("a.transType, ");//19
        sql.append("a.voucherId, ");//20
        sql.append("a.isCheck, ");//21
        sql.append("a.checkName, ");//22
        sql.append("a.realName, ");//23
        sql.append("a.modifyTime, ");//24
        sql.append("a.modifyRemoteTime, ");//25
        sql.append("a.createDate, ");//26
        sql.append("a.dataType, ");//27
        sql.append("a.state, ");//28
        sql.append("a.failReason, ");//29
        sql.append("a.payorId, ");//30
        sql.append("a.payorName ");//31
        sql.append("from ");
        sql.append("payment a ");
        // The contact join is added only when there is a keyword, because only the keyword clause
        // uses contack.name, so this test must stay the same as the keyword test further down.
        if (searchFilter != null && !TextUtils.isEmpty(searchFilter.getKeyword())) {
            sql.append(" LEFT JOIN contack ON a.buId = contack.id  ");
        }
        //处理数据权限
        if (!YSApplication.isFdbAdmin()) {
            if (DataRightSettings.getSupplierEnabled()) {
                sql.append("inner join (select localItemId from dataright where itemClassId = ").append(
                        4).append(") b ").append(
                        "on b.localItemId = a.buId ");
            }
            if (DataRightSettings.getUserNameEnabled()) {
                sql.append("inner join (select name from dataright where itemClassId = ").append(
                        8).append(") c ").append(
                        "on (c.name = a.userName) ");
            }
            if (DataRightSettings.getUserAccountEnabled()) {
                // The outer join keeps bills that have no settle entry (acctId is null) as well as
                // bills whose account is granted; because of this, a bill with several entries can
                // match more than once before the group by billNo returns one row per bill number.
                sql.append("left outer join SettleEntry on SettleEntry.billId = a.id ");
                sql.append("inner join ");
                sql.append("(select localItemId from dataright where itemClassId = ");
                sql.append(32);
                sql.append(") f ");
                sql.append("on (f.localItemId = SettleEntry.acctId or SettleEntry.acctId is null) ");
            }
        }
        sql.append("where ");
        sql.append("a.state != ").append(2).append(" and ");
        sql.append("a.state != ").append(5);
        if (searchFilter != null) {
            //查询时间区间不为空
            if (searchFilter.getTimeIntervalS() != 0L && searchFilter.getTimeIntervalE() != 0L) {
                sql.append(" and a.billDate between ").append(searchFilter.getTimeIntervalS());
                sql.append(" and " + searchFilter.getTimeIntervalE());
            }
            //查询供应商不为空
            if (searchFilter.getContackId() != null) {
                sql.append(" and a.buId = ").append(searchFilter.getContackId());
            }
            //查询审核状态
            if (searchFilter.getBillState() != null) {
                sql.append(" and a.isCheck = ").append(searchFilter.getBillState());
            }
            //查询付款人
            if (searchFilter.getEmpId() != null) {
                sql.append(" and a.payorId = ").append(searchFilter.getEmpId());
            }
            //查询关键字不为空
            if (!TextUtils.isEmpty(searchFilter.getKeyword())) {
                String keyword = searchFilter.getKeyword();
                // The keyword is bound through ? placeholders, and the three args are added in
                // placeholder order; for example keyword "A1" binds "%A1%" to billNo, desc and
                // contact name.
                sql.append(" and ( a.billNo like ?");
                sql.append(" or a.desc like ?");
                sql.append(" or contack.name like ?");
                sql.append(" ) ");
                args.add("%" + keyword + "%");
                args.add("%" + keyword + "%");
                args.add("%" + keyword + "%");
            }
        }
        sql.append(" group by a.billNo");
        sql.append(" order by a.billDate desc, a.createDate desc ");
        sql.append(" limit ").append(recordNum);
        // page is zero-based: page 2 with recordNum 20 gives limit 20 offset 40, which is rows 41
        // to 60; loadAll passes page 0, so its offset is 0.
        sql.append(" offset ").append(page * recordNum);

        Logger.debug(logTag, "sql = " + sql.toString());

        // With no keyword the args array is empty and the SQL has no placeholders.
        GenericRawResults<String[]> genericRawResults = paymentDao.queryRaw(sql.toString(),
                args.toArray(new String[args.size()]));
        List<Payment> list = new ArrayList<Payment>();
        if (genericRawResults != null) {
            for (String[] strings : genericRawResults) {
                Payment item = new Payment();
                item.setId(ParseUtils.parseLong(strings[0]));
                // Every row costs further queries for its settle entries, its verification entries
                // and its contact, each looked up by the ids read from the row.
                List<SettleEntry> settletAcctList = settleEntryBusiness.findByBillId(item.getId());
                item.setSettaccts(settletAcctList);
                List<VerificaEntry> verificaList = verificaBusiness.getByBillId(item.getId());
                item.setVerificas(verificaList);
                item.setFid(ParseUtils.parseLong(strings[1]));
                item.setBillType(strings[2]);
                item.setBillDate(new Date(ParseUtils.parseLong(strings[3])));
                item.setBillNo(strings[4]);
                Contack contack = (Contack) contackBusiness.getById(ParseUtils.parseLong(strings[5]));
                item.setContack(contack);
                item.setCur(strings[6]);
                item.setCurRate(ParseUtils.parseFloat(strings[7]));
                item.setAmount(DecimalUtils.parseDecimal(strings[8]));
                item.setAdjustRate(ParseUtils.parseFloat(strings[9]));
                item.setPayMethod(ParseUtils.parseLong(strings[10]));
                item.setUserName(strings[11]);
                item.setDesc(strings[12]);
                item.setPayStatus(ParseUtils.parseInt(strings[13]));
                item.setOrderNo(strings[14]);
                item.setDeAmount(DecimalUtils.parseDecimal(strings[15]));
                item.setHxAmount(DecimalUtils.parseDecimal(strings[16]));
                item.setBhxAmount(DecimalUtils.parseDecimal(strings[17]));
                item.setSettleMan(strings[18]);
                item.setTransType(strings[19]);
                item.setVoucherId(ParseUtils.parseLong(strings[20]));
                item.setIsCheck(ParseUtils.parseInt(strings[21]));
                item.setCheckName(strings[22]);
                item.setRealName(strings[23]);
                item.setModifyTime(new Date(ParseUtils.parseLong(strings[24])));
                item.setModifyRemoteTime(new Date(ParseUtils.parseLong(strings[25])));
                // createDate is parsed from text by DateUtils, while the other time columns are
                // parsed as long milliseconds.
                item.setCreateDate(DateUtils.parseDate(strings[26]));
                item.setDataType(ParseUtils.parseInt(strings[27]));
                item.setState(ParseUtils.parseInt(strings[28]));
                item.setFailReason(strings[29]);
                item.setPayorId(ParseUtils.parseInt(strings[30]));
                item.setPayorName(strings[31]);
                list.add(item);
            }
        }

        return list;
    }

    /**
     * 取得所有的本地单据
     */
    public List<Payment> loadAll() {
        List<Payment> list = null;
        try {
            if (false) {
                throw (YSException) null;
            }
            // Returns every visible bill with no filter, in search's order, by asking for page 0
            // with Integer.MAX_VALUE rows.
            list = search(null, 0, Integer.MAX_VALUE);
        } catch (YSException e) {
            e.printStackTrace();
        }
        return list;
    }

    /*
     * 根据billNo
     */
    public Payment findByBillNo(String billNo) throws YSException {
        Payment payment = null;
        try {
            // Takes the first row with this bill number whose state is neither 2 nor 5; a
            // SQLException is rethrown as a YSException that carries its cause.
            payment = paymentDao.queryBuilder().where().ne("state", 2).and().ne("state",
                    5).and().eq("billNo", billNo).queryForFirst();
        } catch (SQLException e) {
            throw new YSException(e.getCause());
        }
        if (payment == null)
            return null;

        //关联查询该单据的供应商
        if (payment != null) {
            Contack contack = payment.getContack();
            // refresh reloads the contact's fields from the contact table by its id, because the
            // bill row only holds the reference.
            getDbHelper().getContackDao().refresh(contack);
        }

        //加载付款明细
        SettleEntryDao paymentDao = new SettleEntryDao(getDbHelper());
        // Both kinds of entries are loaded by the bill's local id, the same key that saveAll and
        // save write them under.
        List<SettleEntry> paymentList = paymentDao.findByBillId(payment.getId());
        payment.setSettaccts(paymentList);

        //加载对账明细
        VerificaEntryService verificaService = new VerificaEntryService(getDbHelper());
        List<VerificaEntry> verificaList = verificaService.getByBillId(payment.getId());
        payment.setVerificas(verificaList);

        return payment;
    }

    /**
     * 查询所有未提交的数据实体
     *
     * @throws YSException
     */
    public List<Payment> findUnsynced() throws YSException {
        Where<Payment, Long> where = paymentDao.queryBuilder().where();
        List<Payment> list = null;
        // Two groups of rows are selected: local-only rows (dataType 0) not in state 2, and
        // downloaded rows (dataType 1) whose state is neither 0 nor 5; both clauses are built on
        // the same Where and joined by or.
        try {
            where.or(where.eq("dataType", 0).and().ne("state", 2),
                    where.eq("dataType", 1).and().ne("state", 0).and().ne(
                            "state", 5));
            list = where.query();
        } catch (SQLException e) {
            Logger.error(logTag, e.getMessage());
            throw new YSException(e.getMessage(), e.getCause());
        }

        SettleEntryDao paymentDao = new SettleEntryDao(getDbHelper());
        VerificaEntryService verificaService = new VerificaEntryService(getDbHelper());
        // Each selected bill gets its contact, settle entries and verification entries filled in
        // the same way findByBillNo does it.
        for (Payment payment : list) {
            //关联查询该单据的供应商
            if (payment != null) {
                Contack contack = payment.getContack();
                getDbHelper().getContackDao().refresh(contack);
            }

            //加载付款明细
            List<SettleEntry> paymentList = paymentDao.findByBillId(payment.getId());
            payment.setSettaccts(paymentList);

            //加载对账明细
            List<VerificaEntry> verificaList = verificaService.getByBillId(payment.getId());
            payment.setVerificas(verificaList);
        }

        return list;
    }

    /**
     * 将单据保存在一个事务当中，确保数据的一致性。这方法添加付款明细和对账明细信息
     *
     * @param paymentsRef 付款单集合
     */
    public void saveInTransaction(final SoftReference<? extends List<? extends BaseModel>> paymentsRef) {
        // A null reference, a cleared SoftReference or an empty list returns at once without
        // opening a transaction.
        if (paymentsRef == null || paymentsRef.get() == null || paymentsRef.get().isEmpty()) {
            return;
        }

        try {
            // 开启保存事务
            TransactionManager.callInTransaction(getDao().getConnectionSource(), new Callable<Void>() {
                public Void call() throws YSException {
                    saveAll(paymentsRef);
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量导入。这方法添加付款明细和对账明细信息
     *
     * @throws YSException
     */
    private boolean saveAll(SoftReference<? extends List<? extends BaseModel>> paymentsRef) throws YSException {
        boolean isSuccess = false;
        if (paymentsRef != null && paymentsRef.get() != null) {
            // New rows get ids from a counter that starts at the current milliseconds and goes up
            // by one per new row, so a batch gets distinct ids; for example, a start value of 1000
            // gives 1000, then 1001.
            long tmpId = System.currentTimeMillis();
            Long paymentFId = null;
            SettleEntryDao settleEntryDao = new SettleEntryDao(getDbHelper());
            VerificaEntryService verificaEntryService = new VerificaEntryService(getDbHelper());
            for (BaseModel bm : paymentsRef.get()) {
                // When getIdByFid returns an id, the model reuses it, so createOrUpdate writes to
                // that existing row instead of adding one.
                paymentFId = getIdByFid(bm.getFid());
                if (paymentFId == null) {
                    bm.setId(tmpId++);
                } else {
                    bm.setId(paymentFId);
                }

                paymentDao.createOrUpdate((Payment) bm);

                // Every model is cast to Payment, and both entry lists are iterated directly, so
                // they must not be null; each entry's billId is set to the bill's final id before
                // it is written.
                List<SettleEntry> settaccts = ((Payment) bm).getSettaccts();
                for (SettleEntry settleAcct : settaccts) {
                    settleAcct.setBillId(bm.getId());
                }

                List<VerificaEntry> verificas = ((Payment) bm).getVerificas();
                for (VerificaEntry verifica : verificas) {
                    verifica.setBillId(bm.getId());
                }
                // Deleting first and then creating replaces all of the bill's entries, so entries
                // that are missing from the new lists do not survive.
                settleEntryDao.deleteByBillId(bm.getId());// 先删除原来的付款账户明细
                settleEntryDao.createAll(settaccts);

                verificaEntryService.deleteByBillId(bm.getId());
                verificaEntryService.saveEntries(verificas);
            }
            // true is returned once the loop finishes; saveInTransaction does not read it.
            isSuccess = true;
        } else {
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * 保存付款单，并且添加付款明细和对账明细信息
     */
    public boolean save(Payment paymentModel) {
        // Returns false only for a null model; otherwise it always returns true.
        if (paymentModel == null) {
            return false;
        }

        SettleEntryDao settleEntryDao = new SettleEntryDao(getDbHelper());
        VerificaEntryService verificaEntryService = new VerificaEntryService(getDbHelper());

        paymentDao.createOrUpdate(paymentModel);

        // Unlike saveAll, the entries' billId is not set here, so they are written with whatever
        // billId they already hold, while the old entries are deleted by the model's id.
        List<SettleEntry> settaccts = paymentModel.getSettaccts();
        List<VerificaEntry> verificas = paymentModel.getVerificas();

        settleEntryDao.deleteByBillId(paymentModel.getId());// 先删除原来的付款账户明细
        settleEntryDao.createAll(settaccts);// 再保存当前最新的账户明细

        verificaEntryService.deleteByBillId(paymentModel.getId());
        verificaEntryService.saveEntries(verificas);

        return true;
    }

    /**
     * Month and day are padded to two digits: year Y, month 3, day 7 gives the prefix "FKD" + Y +
     * "0307".
     */
    public String generateBillNo(int currentYear, int currentMonth, int currentDay) {
        String monthStr = "0";
        if (currentMonth < 10) {
            monthStr = "0" + currentMonth;
        } else {
            monthStr = "" + currentMonth;
        }
        String dayStr = "0";
        if (currentDay < 10) {
            dayStr = "0" + currentDay;
        } else {
            dayStr = "" + currentDay;
        }
        String preBillNo = "FKD" + currentYear + monthStr + dayStr;
        Payment maxPayment = null;
        try {
            // Finds the most recently created row, not in state 2, whose number starts with the
            // prefix and ends in "-L", and returns that number as it is; when there is none, or
            // when the query throws, the result is prefix + "000-L".
            maxPayment = paymentDao.queryBuilder().orderBy("createDate", false).where()
                    .ne("state", 2).and().like("billNo", preBillNo + "%-L")
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        String billNo = null;
        if (maxPayment == null) {
            billNo = preBillNo + "000-L";
        } else {
            billNo = maxPayment.getBillNo();
        }
        return billNo;
    }

    @Override
    public String[] getLatestSyncInfo() {
        // Returns {modifyRemoteTime, fid} of the newest downloaded row (dataType 1), with ties
        // broken by the higher fid; with no such row it returns {"0", null}, and a null time
        // becomes "0".
        GenericRawResults<String[]> genericRawResults = paymentDao
                .queryRaw("select modifyRemoteTime,fid from payment where " + "dataType=1 order by modifyRemoteTime desc,fid desc limit 1");
        String[] output = new String[2];
        try {
            Iterator<String[]> it = genericRawResults.iterator();
            if (it.hasNext()) {
                String[] strings = it.next();
                output[0] = strings[0] == null ? "0" : strings[0];
                output[1] = strings[1];

            } else {
                output[0] = "0";
                output[1] = null;
            }
        } finally {
            try {
                genericRawResults.close();
            } catch (Exception e) {
                Logger.debug(logTag, e.toString());
            }
        }
        return output;
    }

    /**
     * 上传单据成功回调
     */
    public void markUploadSuccess(List<SuccessResult> results) throws SQLException {
        // A null list does nothing; a SQLException stops the loop, so the remaining results are
        // left unmarked.
        if (results == null) {
            return;
        }

        UpdateBuilder<Payment, Long> builder = paymentDao.updateBuilder();
        for (SuccessResult result : results) {
            // A single builder is reused, so reset clears the previous result's where clause and
            // columns before each update.
            builder.reset();
            builder.where().eq("id", result.getTempId());
            builder.updateColumnValue("fid", result.getOnlineId());
            builder.updateColumnValue("dataType", 1);
            // The row with local id tempId gets the server fid and bill number, dataType 1 and an
            // empty failReason; its state becomes 5 when the result's state is 2, and 0 otherwise.
            builder.updateColumnValue("state", result.getState() == 2 ? 5 : 0);
            builder.updateColumnValue("modifyRemoteTime", result.getModifyTime());
            builder.updateColumnValue("failReason", "");

            builder.updateColumnValue("billNo", result.getBillNo());

            // realName and createDate are written only when both the user name and the create time
            // are present.
            if (result.getUserName() != null && result.getCreateTime() != null) {
                builder.updateColumnValue("realName", result.getUserName());
                builder.updateColumnValue("createDate", result.getCreateTime());
            }

            //单据不需要审核，就置为已审核
            if (!BusinessConfig.getInstance().isBillRequiredCheck()) {
                builder.updateColumnValue("isCheck", 1);
            }
            builder.update();
        }
    }

    /**
     * 上传单据失败回调
     */
    public void markUploadFailure(List<FailureResult> results) throws SQLException {
        if (results == null)
            return;

        UpdateBuilder<Payment, Long> builder = paymentDao.updateBuilder();
        for (FailureResult result : results) {
            builder.reset();
            builder.where().eq("id", result.getTempId());
            // Only failReason changes; dataType and state stay as they were.
            builder.updateColumnValue("failReason", result.getReason());
            builder.update();
        }
    }

    @Override
    public RuntimeExceptionDao<Payment, Long> getDao() {
        return paymentDao;
    }

    @Override
    public int updateModel(BaseModel bm) {
        // The model is cast to Payment, so a model of any other type throws ClassCastException.
        return update((Payment) bm);
    }

    /**
     * 修改指定的实体
     * @param payment 指定实体
     */
    public int update(Payment payment) {
        // Returns the number of rows the DAO update changed, matched by id.
        return paymentDao.update(payment);
    }

    /**
     * 作废
     */
    public int invalidate(Payment paymentEntity) {
        // Only the bill's settle entries are deleted and its verification entries stay; the bill's
        // row is then set to state 5 by id, and the method returns the updated row count, which is
        // 0 when a SQLException is logged.
        int rows = 0;

        UpdateBuilder<Payment, Long> updateBuilder = paymentDao.updateBuilder();
        try {
            if (false) {
                throw (YSException) null;
            }
            SettleEntryDao settleEntryDao = new SettleEntryDao(getDbHelper());
            settleEntryDao.deleteByBillId(paymentEntity.getId());
            updateBuilder.where().idEq(paymentEntity.getId());
            updateBuilder.updateColumnValue("state", 5);
            rows = updateBuilder.update();
        } catch (SQLException e) {
            Logger.warn(logTag, e.getMessage(), e.getCause());
        } catch (YSException e) {
            Logger.warn(logTag, e.getMessage(), e.getCause());
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * 作废单据
     * 根据远程的fid作废单据
     */
    public void invalidateByFid(DeleteRecord deleteRecord) {
        // Every row with the record's fid gets state 5; its entries are not touched, and a
        // SQLException is only printed.
        UpdateBuilder<Payment, Long> updateBuilder = paymentDao.updateBuilder();
        updateBuilder.reset();
        try {
            updateBuilder.where().eq("fid", deleteRecord.getFid());
            updateBuilder.updateColumnValue("state", 5);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 作废单据
     * 根据contackId作废单据
     */
    public void invalidateByContack(Long contackId) {
        // Every bill whose buId is this contact id gets state 5, whatever its current state.
        UpdateBuilder<Payment, Long> updateBuilder = paymentDao.updateBuilder();
        updateBuilder.reset();
        try {
            updateBuilder.where().eq("buId", contackId);
            updateBuilder.updateColumnValue("state", 5);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否还有未审核的单据
     */
    public boolean hasUnchecked() {
        boolean hasUnchecked = false;
        try {
            RuntimeExceptionDao<Payment, Long> dao = getDao();
            // true when any row has isCheck 0, whatever its state; a SQLException gives false.
            hasUnchecked = dao.queryBuilder().where().eq("isCheck", 0).queryForFirst() != null;
        } catch (SQLException e) {
            Logger.debug(logTag, e.toString());
        }
        return hasUnchecked;
    }

    @Override
    public int process(RemoteResponse response) {
        // With no parsed bills, the marker is refreshed and the count comes from BaseDao.process;
        // otherwise the bills are saved first, then the marker is refreshed so it reflects them,
        // and the parsed count is returned.
        SoftReference<List<Payment>> paymentsCurNNRef = PaymentConverter.parsePayments(response.getDataAsObject());

        int count = 0;
        if (paymentsCurNNRef == null || paymentsCurNNRef.get().size() == 0) {// 如果当前值为空，则更新时间,并且提示没更新
            cleanUp();
            count = super.process(response);
        } else {
            saveInTransaction(paymentsCurNNRef);
            cleanUp();
            count = paymentsCurNNRef.get().size();
        }

        return count;
    }

    @Override
    public int processObject(Object object) {
        // The object must be a RemoteResponse, since the cast throws on any other type.
        RemoteResponse response = (RemoteResponse) object;
        return process(response);
    }

    public String[] getRemoteMarker() {
        return getLatestSyncInfo();
    }

    @Override
    public void cleanUp() {
        // The stored marker is the newest downloaded row's time and fid turned into longs, with a
        // null fid stored as 0; for example {"5000", "12"} stores 5000 and 12, and text that is
        // not numeric throws NumberFormatException.
        String[] output = getRemoteMarker();
        PreferencesUtil.updateLastmodifyRemoteTimeDL(BizFactory.BizType.PAYMENT, Long.valueOf(output[0]), output[1] == null ? 0 : Long
                .valueOf(output[1]));
    }

    @Override
    public String[] getKeys() {
        // Returns the marker that cleanUp last stored under the PAYMENT type.
        return PreferencesUtil.getLastModifyRemoteTimes(BizFactory.BizType.PAYMENT);
    }

}
