/*
 * Stores stock-in and stock-out documents in a local ORMLite table and keeps them in step with a
 * remote service; a subclass supplies the DAO and a type code. The constructor calls createDao and
 * then loadInvoiceType, and invoiceType then picks the table, JSON parser and preference key
 * everywhere (0 means invoiinitem and INVOIIN, any other value means invoioutitem and INVOIOUT).
 * Downloads run process(RemoteResponse), then saveInTransaction, saveAll and saveItem, which
 * writes the header and passes line items to InvoiInvsManager; cleanUp then saves the newest
 * modifyRemoteTime and fid to preferences. Upload outcomes come back through applyResults and
 * applyFailures, and reads skip rows in state 2 or 5.
 */
package com.dornemex.youshang.android.scm.business.inventory.invoice;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinJsonParser;
import com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutJsonParser;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiInvs;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiItem;
import com.dornemex.youshang.android.scm.model.inventory.invoi.SuccessResult;
import com.dornemex.youshang.android.scm.model.inventory.invoi.in.InvoiinItem;
import com.dornemex.youshang.android.scm.model.inventory.invoi.out.InvoioutItem;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 出入库业务类
 */
public abstract class AbstractInvoiceBiz<T extends InvoiItem> extends BaseDao {

    /**
     * Tag used for all Logger calls in this class.
     */
    private final String logTag = AbstractInvoiceBiz.class.getSimpleName();
    /**
     * Set once in the constructor from createDao; every query and update in this class goes
     * through it.
     */
    private RuntimeExceptionDao<T, Long> dao;

    /**
     * Holds -1 until the constructor sets it from loadInvoiceType; each branch tests only for 0,
     * so -1 or any other value follows the outbound path.
     */
    protected int invoiceType = -1;

    /**
     * Called once from the constructor before loadInvoiceType, so it must not rely on invoiceType.
     */
    protected abstract RuntimeExceptionDao<T, Long> createDao();

    protected abstract int loadInvoiceType();

    /**
     * The DAO is created before the type is loaded; both are needed before any other method runs.
     */
    public AbstractInvoiceBiz(DatabaseHelper dbHelper) {
        super(dbHelper);
        this.dao = createDao();
        invoiceType = loadInvoiceType();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int updateModel(BaseModel model) {
        // Casts the model to T, so passing a model of another entity type fails with a
        // ClassCastException.
        return update((T) model);
    }

    @Override
    public int processObject(Object data) {
        // Casts to RemoteResponse and delegates to process(RemoteResponse), so any other object
        // type fails on the cast.
        return process((RemoteResponse) data);
    }

    /**
     * Sets the record with t's id to state 5 after InvoiInvsManager has processed its line items,
     * and returns the number of rows updated; if either step throws, the error is logged and 0 is
     * returned.
     */
    public int process(T t) {
        int result = 0;
        UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
        try {
            updateBuilder.where().idEq(t.getId());
            updateBuilder.updateColumnValue("state", 5);

            // Runs before the header update, so a YSException from the line-item step leaves the
            // header state unchanged.
            InvoiInvsManager invsManager = new InvoiInvsManager(getDbHelper());
            invsManager.process(t);

            result = updateBuilder.update();
        } catch (SQLException e) {
            Logger.warn(logTag, e.getMessage(), e.getCause());
        } catch (YSException e) {
            Logger.warn(logTag, e.getMessage(), e.getCause());
        }
        return result;
    }

    public int update(T t) {
        return dao.update(t);
    }

    public T findByBillNo(String billNo) throws YSException {
        T record = null;
        try {
            // Takes the first matching bill number outside states 2 and 5 and wraps a SQLException
            // in YSException; the line items are loaded only when a row is found, and otherwise
            // null is returned.
            record = dao.queryBuilder().where().ne("state", 2).and()
                    .ne("state", 5).and()
                    .eq("fbillNo", billNo).queryForFirst();
        } catch (SQLException e) {
            throw new YSException(e.getCause());
        }
        if (record != null) {
            record.setInvs(new InvoiInvsManager(getDbHelper()).queryByInvoiId(record.getBillId()));
        }
        return record;
    }

    /**
     * Builds one raw SQL query from the filter and the user's data rights, then maps each row by
     * position to a new item. start is a page index: start 2 with len 20 gives limit 20 offset 40.
     */
    public List<T> queryPage(SearchFilter searchFilter, int start,
                             int len) {
        boolean byTerm = false;
        List<String> keywordArgs = new ArrayList<String>();
        StringBuffer sql = new StringBuffer();
        // These 22 columns, plus a.failReason added in either branch below, are read back as
        // arr[0] to arr[22], so the order here must match the parsing loop.
        sql.append(
                "select a.id, a.fid, a.finvName, a.fdbid, a.fbillId, a.fbillType, a.ftransType, a.ftransTypeName, a.fdate, a.fbillNo, ")
                .append("a.fbuId, a.ftotalAmount, a.fdesc, a.fuserName, a.fuserRealName, a.modifyRemoteTime, a.modifyTime, a.dataType, ")
                .append("a.state, a.fisCheck, a.fcheckName, a.fcreateDate,");

        // A keyword needs the contact, line-item and inventory joins so it can match contact and
        // product names; the inner join on InvoiInvs also drops bills that have no line items.
        if (searchFilter != null && !TextUtils.isEmpty(searchFilter.getKeyword())) {
            sql.append("a.failReason, contack.id AS contackid, contack.name AS contackName, ");
            sql.append("InvoiInvs.finvoiId AS  InvoiInvsfinvoiId, InvoiInvs.finvId AS  InvoiInvsfinvId, inventory.id AS InventoryfId, inventory.name ");

            if (invoiceType == 0) {
                sql.append("FROM invoiinitem a left outer join contack on a.fbuId = contackid ");
            } else {
                sql.append("FROM invoioutitem a left outer join contack on a.fbuId = contackid ");
            }
            sql.append("inner join InvoiInvs on a.fbillId = InvoiInvsfinvoiId ");
            sql.append("left join Inventory on InvoiInvsfinvId = InventoryfId ");

            // Records that InvoiInvs is already joined, so the data-right joins below do not join
            // it a second time.
            byTerm = true;

        } else {
            if (invoiceType == 0) {
                sql.append("a.failReason from invoiinitem a ");
            } else {
                sql.append("a.failReason from invoioutitem a ");
            }
        }

        // For users other than the database admin, each enabled right adds an inner join with
        // dataright rows of one itemClassId: 4 for suppliers on stock-in, 2 for customers on
        // stock-out, 1 for locations, 8 for user names and 16 for products.
        if (!YSApplication.isFdbAdmin()) {
            if (invoiceType == 0 && DataRightSettings.getSupplierEnabled()) {
                // The clause "or a.fbuId = 0" keeps bills that have no contact when the supplier
                // or customer restriction applies.
                sql.append("inner join (select localItemId from dataright where itemClassId = 4) b on (b.localItemId = a.fbuId or a.fbuId = 0) ");
            } else if (1 == this.invoiceType && DataRightSettings.getCustomerEnabled()) {
                sql.append("inner join (select localItemId from dataright where itemClassId = 2) b on (b.localItemId = a.fbuId or a.fbuId = 0) ");
            }
            if (DataRightSettings.getLocationEnabled()) {
                if (!byTerm) {
                    sql.append("inner join InvoiInvs on a.fbillId = InvoiInvs.finvoiId ");
                    byTerm = true;
                }
                sql.append("inner join (select localItemId from dataright where itemClassId = 1) c on c.localItemId = InvoiInvs.flocationId ");
            }
            if (DataRightSettings.getUserNameEnabled()) {
                sql.append("inner join (select name from dataright where itemClassId = 8) d on (d.name = a.fuserName) ");
            }
            if (DataRightSettings.getUserProductEnabled()) {
                // byTerm is already true here if the keyword branch or the location right joined
                // InvoiInvs, so the table is joined at most once.
                if (!byTerm) {
                    sql.append("inner join InvoiInvs on a.fbillId = InvoiInvs.finvoiId ");
                }
                sql.append("inner join (select localItemId from dataright where itemClassId = 16) e on e.localItemId = InvoiInvs.finvId ");
            }
        }

        // States 2 and 5 are left out, the same rule findByField and findByBillNo apply.
        sql.append(" where a.state != ").append(2).append(" and a.state != ").append(5);
        if (searchFilter != null) {
            // The date range applies only when both bounds are nonzero, and the formatted dates
            // are inserted into the SQL as quoted literals.
            if (searchFilter.getTimeIntervalS() != 0
                    && searchFilter.getTimeIntervalE() != 0) {
                sql.append(" and a.fdate between '"
                        + DateUtils.formatDate(searchFilter
                        .getTimeIntervalS())
                        + "' and '"
                        + DateUtils.formatDate(searchFilter
                        .getTimeIntervalE()) + "'");
            }
            if (searchFilter.getTranstype() != null) {
                sql.append(" and a.ftransType = "
                        + searchFilter.getTranstype());
            }
            // The contact filter applies only if the id resolves to a local contact; otherwise the
            // bills are not filtered by contact.
            if (searchFilter.getContackId() != null) {
                Contack contack = ((ContackBiz) BizFactory
                        .getDao(BizFactory.BizType.CONTACK))
                        .findById(searchFilter.getContackId());
                if (contack != null) {
                    sql.append(" and a.fbuId = " + contack.getId());
                }
            }
            if (searchFilter.getBillState() != null) {
                sql.append(" and a.fisCheck=" + searchFilter.getBillState());
            }

            // The keyword is matched as a substring of four columns, with one bound argument for
            // each ? in the same order; contackName and inventory.name exist only because of the
            // keyword joins added above.
            if (!TextUtils.isEmpty(searchFilter.getKeyword())) {
                String key = searchFilter.getKeyword();
                // keyword is bound as a query argument
                String pattern = "%" + key + "%";
                sql.append(" and ( a.fdesc like ?");
                sql.append(" or a.fbillNo like ?");
                sql.append(" or contackName like ?");
                sql.append(" or inventory.name like ? ) ");
                keywordArgs.add(pattern);
                keywordArgs.add(pattern);
                keywordArgs.add(pattern);
                keywordArgs.add(pattern);
            }
        }
        // The line-item joins can return one row per line, so grouping by fbillNo cuts the result
        // back to one row per bill before paging.
        sql.append(" group by a.fbillNo order by a.fdate desc, a.fcreateDate desc ")
                .append(" limit ").append(len).append(" offset ")
                .append(start * len);
        GenericRawResults<String[]> rawResults = dao.queryRaw(sql.toString(),
                keywordArgs.toArray(new String[0]));
        Logger.debug(logTag, "sql = " + sql.toString());
        Iterator<String[]> iterator = rawResults.iterator();
        List<T> list = new ArrayList<T>();

        SimpleDateFormat dateformat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSSSSS");
        // Each row becomes an InvoiinItem when invoiceType is 0 and an InvoioutItem otherwise,
        // which is why T is cast unchecked.
        while (iterator.hasNext()) {
            String[] arr = iterator.next();
            T t = null;
            if (invoiceType == 0) {
                t = (T) new InvoiinItem();
            } else {
                t = (T) new InvoioutItem();
            }
            t.setId(Long.valueOf(arr[0]));
            t.setFid(Long.valueOf(arr[1]));
            t.setInvName(arr[2]);
            t.setFdbId(Long.valueOf(arr[3]));
            t.setBillId(Long.valueOf(arr[4]));
            t.setBillType(arr[5]);
            t.setTransType(Long.valueOf(arr[6]));
            t.setTransTypeName(arr[7]);
            t.setDate(DateUtils.parseDate(arr[8]));
            t.setBillNo(arr[9]);
            // A null fbuId becomes 0, which makes the contact lookup below skip the item.
            t.setBuId(Long.valueOf(arr[10] == null ? "0" : arr[10]));
            t.setTotalAmount(new BigDecimal(arr[11]));
            t.setDesc(arr[12]);
            t.setUserName(arr[13]);
            t.setUserRealName(arr[14]);
            // Empty time strings become null instead of being parsed.
            t.setModifyRemoteTime(TextUtils.isEmpty(arr[15]) ? null
                    : TimeUtil.parseTime(arr[15]));
            t.setModifyTime(TextUtils.isEmpty(arr[16]) ? null : TimeUtil
                    .parseTime(arr[16]));
            t.setDataType(Integer.valueOf(arr[17]));
            t.setState(Integer.valueOf(arr[18]));
            t.setIsCheck(Integer.valueOf(arr[19]));
            t.setCheckName(arr[20]);
            t.setCreateDate(TextUtils.isEmpty(arr[21]) ? null : DateUtils
                    .parseDateTime(arr[21]));
            t.setFailReason(arr[22]);
            list.add(t);
        }
        // Attaches the contact for each item with a nonzero buId; a lookup failure is printed and
        // leaves the contact null.
        ContackBiz biz = (ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK);

        for (InvoiItem item : list
                ) {
            if (biz != null && item.getBuId() != null && 0 != item.getBuId()) {
                try {
                    item.setContack(biz.findFirstByField("id", item.getBuId()));
                } catch (YSException e) {
                    e.printStackTrace();
                    item.setContack(null);
                }
            }
        }
        return list;
    }

    /**
     * Returns rows that have dataType 0 and a state other than 2, plus rows that have dataType 1
     * and a state other than 0 or 5; a SQLException is logged and rethrown as YSException.
     */
    public List<T> queryPendingItems() throws YSException {
        QueryBuilder<T, Long> qb = dao.queryBuilder();
        Where<T, Long> where = qb.where();
        try {
            where.or(
                    where.eq("dataType", 0)
                            .and()
                            .not().eq("state", 2),
                    where.eq("dataType", 1)
                            .and()
                            .not().eq("state", 0).and().ne("state", 5));
            return where.query();
        } catch (SQLException e) {
            Logger.error(logTag, e.getMessage());
            throw new YSException(e.getMessage(), e.getCause());
        }
    }

    /**
     * Reads the newest dataType 1 row by modifyRemoteTime, then by fid, and returns {time, fid};
     * the time is "0" when there is no row or the value is null, and the fid is null when there is
     * no row.
     */
    @Override
    public String[] getLatestSyncInfo() {
        GenericRawResults<String[]> result = null;

        if (invoiceType == 0) {
            result = dao.queryRaw("select modifyRemoteTime,fid from invoiinitem where dataType=1 order by modifyRemoteTime desc,fid desc limit 1");
        } else {
            result = dao.queryRaw("select modifyRemoteTime,fid from invoioutitem where dataType=1 order by modifyRemoteTime desc,fid desc limit 1");
        }
        Iterator<String[]> iterator = result.iterator();
        String[] datas = new String[2];
        if (iterator.hasNext()) {
            String[] data = iterator.next();
            System.out.println("invoiout biz getLastRemoteInfo result[0] is ----> " + data[0]);
            if (data[0] == null) {
                datas[0] = "0";
            } else {
                datas[0] = data[0];
            }
            datas[1] = data[1];
        } else {
            datas[0] = "0";
            datas[1] = null;
        }
        // The raw results are closed in both branches, and a close failure is only logged.
        try {
            result.close();
        } catch (Exception e) {
            Logger.warn(logTag, e.getMessage(), e.getCause());
        }
        return datas;
    }

    /**
     * Does nothing for a null, cleared or empty list; otherwise saves all items in one
     * transaction, so a failure rolls back the whole batch. The SQLException is printed and not
     * rethrown.
     */
    public void saveInTransaction(
            final SoftReference<? extends List<? extends BaseModel>> softRef) {
        if (softRef == null || softRef.get() == null || softRef.get().isEmpty()) {
            return;
        }
        try {
            TransactionManager.callInTransaction(getDao()
                    .getConnectionSource(), new Callable<Void>() {

                @Override
                public Void call() throws YSException {
                    saveAll(softRef);
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts each model to T and saves it; returns true only when the list was still reachable.
     */
    private boolean saveAll(
            SoftReference<? extends List<? extends BaseModel>> softRef) throws YSException {
        boolean result = false;
        if (softRef != null && softRef.get() != null) {
            for (BaseModel model : softRef.get()) {
                saveItem((T) model);
            }
            result = true;
        }
        return result;
    }


    /**
     * Writes the header with createOrUpdate and reads it back by fbillId to get the stored bill
     * id, then has InvoiInvsManager process the item and insert its line items under that id. The
     * last flag is true only when the transaction type is 150706.
     */
    public boolean saveItem(T t) throws YSException {
        boolean result = false;
        if (t != null) {
            InvoiInvsManager invsManager = new InvoiInvsManager(getDbHelper());

            dao.createOrUpdate(t);
            long id = this.findByField("fbillId", t.getBillId()).getBillId();
            List<InvoiInvs> invsArr = t.getInvs();

            invsManager.process(t);
            invsManager.insertInvs(id, invsArr,
                    t.getTransType() == 150706L ? true : false);
            result = true;
        }

        return result;
    }

    /**
     * Applies each upload success to the local row whose id equals the temp id. For stock-out
     * bills with unit costs, it first reprices the line items and rewrites them, and only then
     * updates the header.
     */
    public void applyResults(List<SuccessResult> results) throws SQLException {
        InvoiInvsManager invsManager = new InvoiInvsManager(getDbHelper());
        UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
        for (SuccessResult result : results) {
            // The same builder is reused on every pass, so it is reset to clear the previous where
            // clause and column values.
            updateBuilder.reset();
            T invoiItem = null;
            try {
                // A lookup failure leaves invoiItem null, which skips repricing; the header update
                // below still runs.
                invoiItem = this.findByField("id", result.getTempId());
            } catch (YSException e) {
                e.printStackTrace();
            }

            BigDecimal totalAmount = null;
            if (1 == invoiceType) {//出库需要重新计算金额
                List<SuccessResult.UnitCost> unitCostList = result.getUnitCostList();
                if (invoiItem != null && unitCostList != null && unitCostList.size() != 0) {
                    List<InvoiInvs> invs = invsManager.queryByInvoiId(invoiItem.getBillId());
                    if (invs != null && invs.size() != 0) {
                        totalAmount = BigDecimal.ZERO;
                        // Each line with a matching invId takes the returned price, and its amount
                        // is price times quantity rounded to the configured price precision; price
                        // 2.5 with quantity 4 gives 10. Lines without a matching unit cost keep
                        // their amount and are not added to the total.
                        for (SuccessResult.UnitCost unitCost : unitCostList) {
                            for (int i = 0; i < invs.size(); i++) {
                                if (invs.get(i).getInvId().equals(unitCost.getInvid())) {
                                    invs.get(i).setPrice(unitCost.getPrice());
                                    String amount = BigDecimalUtils.roundStripped(unitCost.getPrice().multiply(invs.get(i).getQty()), BusinessConfig.getInstance().getPricePrecision());
                                    BigDecimal famount = new BigDecimal(amount);
                                    invs.get(i).setAmount(famount);
                                    totalAmount = totalAmount.add(famount);
                                }
                            }
                        }
                        // Line items are processed and inserted again under the same bill id with
                        // the new prices; a YSException is printed and the header update still
                        // goes ahead.
                        try {
                            invsManager.process(invoiItem);
                            invsManager.insertInvs(invoiItem.getBillId(), invs, invoiItem.getTransType() == 150706L ? true : false);
                        } catch (YSException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Marks the row as synced by storing the online id, setting dataType 1 and the server
            // bill number and time, and clearing failReason; a server state of 2 becomes local
            // state 5, and any other state becomes 0.
            updateBuilder.where().eq("id", result.getTempId());
            updateBuilder.updateColumnValue("fid", result.getOnlineId());
            updateBuilder.updateColumnValue("dataType", 1);
            updateBuilder.updateColumnValue("state", (result.getState() == 2) ? 5 : 0);
            updateBuilder.updateColumnValue("fbillNo", result.getBillNo());
            updateBuilder.updateColumnValue("modifyRemoteTime", result.getLastModifyTime());
            // The total is overwritten only when repricing ran, so stock-in bills and bills
            // without unit costs keep their stored amount.
            if (1 == invoiceType && totalAmount != null) {
                updateBuilder.updateColumnValue("ftotalAmount", totalAmount);
            }
            updateBuilder.updateColumnValue("failReason", "");
            // User name and creation time are copied only when both are present.
            if (result.getUserName() != null && result.getCreateTime() != null) {
                updateBuilder.updateColumnValue("fuserRealName", result.getUserName());
                updateBuilder.updateColumnValue("fcreateDate", result.getCreateTime());
            }
            // When the configuration does not require bill review, the bill is marked as checked.
            if (!BusinessConfig.getInstance().isBillRequiredCheck()) {
                updateBuilder.updateColumnValue("fisCheck", 1);
            }
            updateBuilder.update();

        }
    }

    /**
     * Stores each failure reason on the row whose id equals the temp id; the builder is reset on
     * each pass because it is reused.
     */
    public void applyFailures(List<FailureResult> failures) throws SQLException {
        UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
        for (FailureResult failure : failures) {
            updateBuilder.reset();
            updateBuilder.where().eq("id", failure.getTempId());
            updateBuilder.updateColumnValue("failReason", failure.getReason());
            updateBuilder.update();
        }
    }

    @Override
    public RuntimeExceptionDao<T, Long> getDao() {
        return dao;
    }

    /**
     * Returns the first row where key equals value and the state is neither 2 nor 5, or null if
     * there is none; a SQLException is rethrown as YSException.
     */
    public T findByField(String key, Object value) throws YSException {
        T result = null;
        try {
            result = dao.queryBuilder().where().eq(key, value).and()
                    .ne("state", 2).and()
                    .ne("state", 5).queryForFirst();
            if (result == null) {
                return null;
            }
            return result;
        } catch (SQLException e) {
            throw new YSException(e.getMessage(), e.getCause());
        }
    }

    /**
     * Sets state 5 on every row with this fid, which hides those rows from the queries above; a
     * SQLException is only printed.
     */
    public void markDeletedByFid(DeleteRecord record) {
        UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
        updateBuilder.reset();
        try {
            updateBuilder.where().eq("fid", record.getFid());
            updateBuilder
                    .updateColumnValue("state", 5);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets state 5 on every bill for this contact id; a SQLException is only printed.
     */
    public void markDeletedByBuId(Long buId) {
        UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
        updateBuilder.reset();
        try {
            updateBuilder.where().eq("fbuId", buId);
            updateBuilder
                    .updateColumnValue("state", 5);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs queryPage with start 0 and len Integer.MAX_VALUE, so the offset is 0 and the whole
     * filtered set is summed; null amounts are skipped.
     */
    public BigDecimal sumTotalAmount(SearchFilter filter) {
        List<T> list = queryPage(filter, 0, Integer.MAX_VALUE);
        BigDecimal result = BigDecimal.ZERO;
        if (list != null) {
            for (T t : list) {
                result = (t.getTotalAmount() != null) ? result.add(t
                        .getTotalAmount()) : result;
            }
        }
        return result;
    }

    /**
     * 判断出入库单据是否存在未审核单
     */
    public boolean hasUnchecked() {
        // Checks every row, including states 2 and 5 that other queries exclude; a SQLException is
        // logged and reported as false.
        try {
            return (getDao().queryBuilder().where().eq("fisCheck", 0).queryForFirst() != null) ? true : false;
        } catch (SQLException e) {
            Logger.debug(logTag, e.toString());
        }
        return false;
    }

    public String[] getLastSyncInfo() {
        // Same result as getLatestSyncInfo.
        return getLatestSyncInfo();
    }

    @Override
    public int process(RemoteResponse remoteResponse) {
        int total = 0;
        // An empty or missing parse result still goes to cleanUp and then to the base class's
        // process, while a non-empty one is saved first and its size is returned. cleanUp runs
        // after the save so the stored marker includes the new rows.
        if (invoiceType == 0) {
            SoftReference<List<InvoiinItem>> softRef = InvoiinJsonParser
                    .toSoftList(remoteResponse.getDataAsObject());
            if (softRef == null || softRef.get().size() == 0) {
                cleanUp();
                total = super.process(remoteResponse);
            } else {
                saveInTransaction(softRef);
                cleanUp();
                total = softRef.get().size();
            }
        } else {
            SoftReference<List<InvoioutItem>> softRef = InvoioutJsonParser
                    .toSoftList(remoteResponse.getDataAsObject());
            if (softRef == null || softRef.get().size() == 0) {
                cleanUp();
                total = super.process(remoteResponse);
            } else {
                saveInTransaction(softRef);
                cleanUp();
                total = softRef.get().size();
            }
        }

        return total;
    }

    @Override
    public void cleanUp() {
        // Writes the newest remote time and fid from getLastSyncInfo to the preference for this
        // document type; a missing fid is stored as 0, and a missing time as 0 because the sync
        // info already returns "0".
        String[] lasyncInfo = getLastSyncInfo();
        if (invoiceType == 0) {
            PreferencesUtil.updateLastmodifyRemoteTimeDL(BizFactory.BizType.INVOIIN, Long.valueOf(lasyncInfo[0]), lasyncInfo[1] != null ? Long.valueOf(lasyncInfo[1]).longValue() : 0L);
        } else {
            PreferencesUtil.updateLastmodifyRemoteTimeDL(BizFactory.BizType.INVOIOUT, Long.valueOf(lasyncInfo[0]), lasyncInfo[1] != null ? Long.valueOf(lasyncInfo[1]).longValue() : 0L);
        }
    }

    @Override
    public String[] getKeys() {
        // Reads back the values cleanUp stored for the same document type.
        if (invoiceType == 0) {
            return PreferencesUtil
                    .getLastModifyRemoteTimes(BizFactory.BizType.INVOIIN);
        } else {
            return PreferencesUtil
                    .getLastModifyRemoteTimes(BizFactory.BizType.INVOIOUT);
        }
    }

}
