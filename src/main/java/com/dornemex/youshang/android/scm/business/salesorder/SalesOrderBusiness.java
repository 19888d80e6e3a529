/*
 * Stores and queries sales orders (InvSo) and their entry lines in the local ORMLite database, and
 * writes server sync results back into them. Reads go through the shared salesOrderDao, either
 * with query builders or with a raw SQL join built from the keyword, filter and data-right
 * settings and then parsed column by column. Writes that touch an order, its entries and its
 * contact open a thread connection and savepoint for each DAO. They commit all three only after
 * every step succeeds, and otherwise roll back each one that was opened. Download sync runs
 * through process, which saves the parsed orders and then has cleanUp record the newest remote
 * modify time and fid in preferences.
 */
package com.dornemex.youshang.android.scm.business.salesorder;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.invso.InvEntrySoDao;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.common.util.ToastUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.model.invso.InvSo;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Extends BaseDao so that generic sync code can call updateModel, process, cleanUp and getKeys on
 * sales orders; each of them works on the single salesOrderDao field.
 */
public class SalesOrderBusiness extends BaseDao {

    private final String logTag = InvSaManager.class.getSimpleName();

    /**
     * Fetched once in the constructor and returned by getDao, so every method here and every
     * caller of getDao share this one DAO object.
     */
    private RuntimeExceptionDao<InvSo, Long> salesOrderDao;

    public SalesOrderBusiness(DatabaseHelper dbHelper) {
        super(dbHelper);
        salesOrderDao = getDbHelper().getRuntimeExceptionDao(InvSo.class);
    }

    @Override
    public int updateModel(BaseModel model) {
        return updateSo((InvSo) model);
    }

    /**
     * Sets the state of the one order matched by id to 5 in the ERP build and to 2 otherwise; both
     * values are excluded by the listing queries in this class. Returns the number of rows
     * changed, or 0 after logging an SQLException.
     */
    public int updateSoState(InvSo so) {
        UpdateBuilder<InvSo, Long> builder = salesOrderDao.updateBuilder();
        try {
            builder.where().idEq(so.getId());
            if (YSApplication.isErpVersion()) {
                builder.updateColumnValue("state", 5);
            } else {
                builder.updateColumnValue("state", 2);
            }
            return builder.update();
        } catch (SQLException e) {
            Logger.debug(logTag, e.getMessage(), e.getCause());
            return 0;
        }
    }

    public int updateSo(InvSo invSo) {
        return salesOrderDao.update(invSo);
    }

    /**
     * Loads one order whose state is neither 2 nor 5 and whose given column equals value, fills in
     * its contact, entries, each entry's product and each entry's location name, and returns it;
     * returns null when no order matches or its entry list is null. An SQLException is rethrown as
     * YSException built from the exception's cause.
     */
    public InvSo findSoByField(String field, Object value)
            throws YSException {

        try {
            QueryBuilder<InvSo, Long> querySoBuilder = getDao().queryBuilder();
            querySoBuilder.where().ne("state", 2)
                    .and().ne("state", 5).and()
                    .eq(field, value);

            // When several orders match, only the first row returned is used.
            InvSo invSo = querySoBuilder.queryForFirst();

            if (invSo == null)
                return null;

            // Reloads the contact's columns from the database so the caller gets the full contact
            // data, not only the reference stored on the order.
            getDbHelper().getContackDao().refresh(invSo.getContack());

            InvEntrySoDao invEntrysoBiz = (InvEntrySoDao) BizFactory
                    .getDao(BizType.INVENTRYSO);
            List<InvEntrySo> invtryList = invEntrysoBiz.listByField(
                    "invSoId", invSo.getId());

            // A null entry list makes the whole lookup return null rather than an order with no
            // entries.
            if (invtryList == null) {
                return null;
            }

            InventoryBusiness inventoryBiz = (InventoryBusiness) BizFactory
                    .getDao(BizType.INVENTORY);
            LocationDao locationDao = (LocationDao) BizFactory.getCommonDao(BizType.LOCATION);

            for (InvEntrySo invEntrySo : invtryList) {
                List<Inventory> inventoryList = inventoryBiz.listByField("id",
                        invEntrySo.getInvtryId());
                // Takes the first inventory row with the entry's invtryId; if no such row exists,
                // get(0) throws IndexOutOfBoundsException, so each entry must point at an existing
                // inventory record.
                invEntrySo.setProduct(inventoryList.get(0));

                // A null storeId is looked up as location id 0, and the result of findById is used
                // directly to read the location name.
                invEntrySo.setLocationName(locationDao.findById(invEntrySo.getStoreId() == null ? 0 : invEntrySo.getStoreId())
                        .getLocationname());

            }

            invSo.setInvtryList(invtryList);

            return invSo;

        } catch (SQLException e) {
            throw new YSException(e.getCause());
        }

    }

    /**
     * 多表查询
     */
    @SuppressWarnings("unchecked")
    public List<InvSo> querySoList(SearchFilter filter, int pageIndex, int pageSize) {
        // The order of the selected columns fixes the array indices read below: billNo is str[0],
        // contack_id is str[1], and so on up to checkName at str[19]. Adding or moving a column
        // means shifting every index in the parsing loop.
        StringBuffer sql = new StringBuffer();

        sql.append("select a.billNo, a.contack_id, a.createDate, a.dataType, a.description, a.fdbId, a.fid, a.id, a.modifyRemoteTime, ");
        sql.append("a.modifyTime, a.oldNumber, a.state, a.amount, a.totalAmount, a.transType, a.empId, a.isCheck, a.isClose, a.billStatus, ");

        final boolean hasKeyword = (filter != null && !TextUtils.isEmpty(filter.getKeyword()));//是否关键字搜索
        boolean isJoin = false;//是否联表
        // Only the keyword search joins contact, staff, entries and inventory, which define the
        // aliases contackName and invsoDesc used in the keyword condition further down. Both
        // places test for a non-empty keyword, so the aliases exist whenever they are used. The
        // inner join on inventryso leaves out orders that have no entries while searching.
        if (hasKeyword) {
            sql.append("a.checkName, contack.name AS contackName, staff.name AS  salesName, ");
            sql.append("inventryso.invSoId AS  inventrysoId, inventryso.invtryId AS InventoryId, inventory.name , inventryso.desc AS invsoDesc ");
            sql.append("FROM invso a left outer join contack on contack.id = a.contack_id ");
            sql.append("left join staff on a.empId = staff.id ");
            sql.append("inner join inventryso on inventryso.invSoId = a.id ");
            sql.append("left join Inventory on Inventory.id = InventoryId ");
            isJoin = true;
        } else {
            sql.append("a.checkName from invso a ");
        }

        // For users who are not the fdb admin, each enabled data-right setting adds an inner join
        // that keeps only orders whose contact, entry store, user name or entry product appears in
        // dataright under the matching itemClassId.
        if (!YSApplication.isFdbAdmin()) {
            if (DataRightSettings.getCustomerEnabled()) {
                sql.append("inner join (select localItemId from dataright where itemClassId = 2) b on b.localItemId = a.contack_id ");
            }

            if (DataRightSettings.getLocationEnabled()) {
                // isJoin stops inventryso from being joined a second time when the keyword branch
                // or an earlier data-right join has already added it.
                if (!isJoin) {
                    sql.append("inner join inventryso on inventryso.invSoId = a.id ");
                    isJoin = true;
                }
                sql.append("inner join (select localItemId from dataright where itemClassId = 1) c on c.localItemId = inventryso.storeId ");
            }

            if (DataRightSettings.getUserNameEnabled()) {
                sql.append("inner join (select name from dataright where itemClassId = 8) d on (d.name = a.userName) ");
            }

            if (DataRightSettings.getUserProductEnabled()) {
                if (!isJoin) {
                    sql.append("inner join inventryso on inventryso.invSoId = a.id ");
                }
                sql.append("inner join (select localItemId from dataright where itemClassId = 16) e on e.localItemId = inventryso.invtryId ");
            }
        }

        // States 2 and 5 are always excluded, the same rule that findSoByField and generateBillNo
        // apply.
        sql.append("where a.state != " + 2 + " and a.state != " + 5);
        if (filter != null) {
            // The date range applies only when both bounds are nonzero; a single bound on its own
            // is ignored.
            if (filter.getTimeIntervalS() != 0 && filter.getTimeIntervalE() != 0) {
                sql.append(" and createDate between '" + DateUtils.formatDateTime(filter.getTimeIntervalS()) + "' and '" + DateUtils.formatDateTime(filter.getTimeIntervalE()) + "'");
            }
            // The employee and contact ids are appended as plain numbers, without quotes.
            if (filter.getEmpId() != null) {
                sql.append(" and a.empId = " + filter.getEmpId());
            }
            if (filter.getContackId() != null) {
                sql.append(" and a.contack_id=" + filter.getContackId());
            }
            if (!TextUtils.isEmpty(filter.getKeyword())) {
                // double quotes are escaped so the keyword stays inside the quoted literal
                String key = filter.getKeyword().replace("\"", "\"\"");
                sql.append(" and ( a.description like \"%" + key + "%\"");
                sql.append(" or a.billNo like \"%" + key + "%\"");
                sql.append(" or contackName like \"%" + key + "%\"");
                sql.append(" or inventory.name like \"%" + key + "%\"");
                sql.append(" or invsoDesc like \"%" + key + "%\" ) ");
            }
            // Codes "3", "4" and "5" all require a checked, open order with transType 150601, and
            // differ only in billStatus, which is 0, 1 or 2. Code "7" filters only on transType
            // 150602. Any other code adds no condition.
            if (filter.getBillState() != null) {
                if (filter.getBillState().equals("0")) {// 未审核
                    sql.append(" and a.isCheck=0");
                } else if (filter.getBillState().equals("3")) {// 未下推
                    sql.append(" and a.billStatus=0");
                    sql.append(" and a.isCheck=1");
                    sql.append(" and a.transType=150601");
                    sql.append(" and a.isClose=0");
                } else if (filter.getBillState().equals("4")) {// 已推一部分
                    sql.append(" and a.billStatus=1");
                    sql.append(" and a.isCheck=1");
                    sql.append(" and a.transType=150601");
                    sql.append(" and a.isClose=0");
                } else if (filter.getBillState().equals("5")) {// 全部推完
                    sql.append(" and a.billStatus=2");
                    sql.append(" and a.isCheck=1");
                    sql.append(" and a.transType=150601");
                    sql.append(" and a.isClose=0");
                } else if (filter.getBillState().equals("6")) {// 手工关闭单
                    sql.append(" and a.isClose=1");
                } else if (filter.getBillState().equals("7")) {
                    sql.append(" and a.transType=150602");
                }
            }
        }
        // Grouping by billNo merges the one row per entry produced by the entry joins back into
        // one row per bill, and the newest bills come first.
        sql.append(" group by a.billNo order by a.createDate desc, a.makeDate desc ").

                append(" limit ").

                append(pageSize);

        // The offset skips whole pages: with pageIndex 2 and pageSize 20, the query ends with
        // limit 20 offset 40 and returns rows 41 to 60.
        sql.append(" offset ").

                append(pageIndex * pageSize);

        String sqlStr = sql.toString();
        GenericRawResults<String[]> rawResults = salesOrderDao.queryRaw(sqlStr);
        Logger.info(logTag, "sql = " + sqlStr);
        Iterator<String[]> iterator = rawResults.iterator();
        List<InvSo> invSoList = new ArrayList<InvSo>();
        // This pattern is used to parse every stored date column below; a failed parse is logged
        // and leaves that date unset instead of dropping the row.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS");
        try {
        while (iterator.hasNext()) {
            String[] str = iterator.next();

            InvSo so = new InvSo();
            so.setBillNo(str[0]);

            Contack orm = new Contack();
            // A row without a contact id shows a toast naming the bill and ends the loop, so that
            // row and every later row are left out of the returned list.
            if (TextUtils.isEmpty(str[1]) || "null".equals(str[1])) {
                ToastUtil.showToast(YSApplication.getAppContext(), (so == null ? "" : so.getBillNo()) + "的客户数据缺失");
                break;
            } else {
                orm.setId(Long.valueOf(str[1]));
            }
            so.setContack(orm);

            try {
                so.setCreateDate(df.parse(str[2]));
            } catch (ParseException e) {
                Logger.error(logTag, "日期转换失败");
                e.printStackTrace();
            }
            so.setDataType(Integer.valueOf(str[3]));
            so.setDescription(str[4]);
            // fdbId is taken from the application's service id; column str[5] is never read.
            so.setFdbId(YSApplication.getServiceId());
            // An empty fid is stored as null, so orders that do not yet have a server id keep a
            // null fid.
            so.setFid(TextUtils.isEmpty(str[6]) ? null : Long.valueOf(str[6]));
            so.setId(Long.valueOf(str[7]));
            try {
                so.setModifyRemoteTime(TextUtils.isEmpty(str[8]) ? null : df.parse(str[8]));
            } catch (ParseException e) {
                Logger.error(logTag, "日期转换失败");
                e.printStackTrace();
            }
            try {
                so.setModifyTime(df.parse(str[9]));
            } catch (ParseException e) {
                Logger.error(logTag, "日期转换失败");
                e.printStackTrace();
            }
            so.setOldNumber(str[10]);
            so.setState(Integer.valueOf(str[11]));

            // Both amount columns must hold numeric text, because BigDecimal throws on null or
            // empty strings.
            so.setAmount(new BigDecimal(str[12]));
            so.setTotalAmount(new BigDecimal(str[13]));
            so.setTransType(Long.valueOf(str[14]));
            // An empty or blank empId becomes null instead of failing in Long.valueOf.
            if (str[15] == null || str[15].trim().equals("")) {
                so.setEmpId(null);
            } else {
                so.setEmpId(Long.valueOf(str[15]));
            }
            so.setIsCheck(Integer.valueOf(str[16]));

            // An empty isClose or billStatus defaults to 0, the open or not-pushed value used by
            // the bill-state filters above.
            if (TextUtils.isEmpty(str[17])) {
                so.setIsClose(0);
            } else {
                so.setIsClose(Integer.valueOf(str[17]));
            }
            if (TextUtils.isEmpty(str[18])) {
                so.setBillStatus(0);
            } else {
                so.setBillStatus(Integer.valueOf(str[18]));
            }
            so.setCheckName(str[19]);
            invSoList.add(so);
        }
        } finally {
            // Closing in finally releases the query cursor even when a parse or number conversion
            // throws partway through.
            closeRawResults(rawResults);
        }
        // The contacts hold only ids at this point; refresh fills in their columns after the raw
        // results are closed.
        for (InvSo sa : invSoList) {
            getDbHelper().getContackDao().refresh(sa.getContack());
        }
        return invSoList;
    }

    /**
     * Errors from close are printed and swallowed, so a failed close cannot replace the query
     * result or an exception that is already in flight.
     */
    private void closeRawResults(GenericRawResults<String[]> rawResults) {
        try {
            rawResults.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<InvSo> listAll() {
        // Page 0 with Integer.MAX_VALUE as page size gives offset 0 * MAX_VALUE = 0, so the query
        // returns every row that has not been excluded and no filter is applied.
        return querySoList(null, 0, Integer.MAX_VALUE);
    }

    /**
     * Inserts the order and every entry, reloads and saves the order's contact, and returns 1 only
     * when all steps succeed; any failure rolls back the savepoints that were opened and returns
     * -1.
     */
    public int saveSoWithEntries(InvSo invSo, List<InvEntrySo> invtryList) {
        int result = -1;
        String soKey = String.valueOf(System.currentTimeMillis());
        Savepoint soSavepoint = null;
        DatabaseConnection soConnection = null;
        String invSysKey = String.valueOf(System.currentTimeMillis());
        Savepoint invSysSavepoint = null;
        DatabaseConnection invSysConnection = null;
        String contackKey = String.valueOf(System.currentTimeMillis());
        Savepoint contackSavepoint = null;
        DatabaseConnection contackConnection = null;

        InvEntrySoDao invEntrysoBiz = new InvEntrySoDao((getDbHelper()));
        RuntimeExceptionDao<InvEntrySo, Long> invEntrysoDao = invEntrysoBiz.getDao();

        ContackBiz contackBiz = new ContackBiz(getDbHelper());
        RuntimeExceptionDao<Contack, Long> contackDao = getDbHelper().getContackDao();

        try {
            soConnection = salesOrderDao.startThreadConnection();
            soSavepoint = soConnection.setSavePoint(soKey);
            salesOrderDao.setAutoCommit(soConnection, false);
            // The insert must report exactly one row; any other count throws and goes to the
            // rollback path.
            int count = salesOrderDao.create(invSo);
            if (count != 1) {
                throw new Exception();
            }

            invSysConnection = invEntrysoDao.startThreadConnection();
            invSysSavepoint = invSysConnection.setSavePoint(invSysKey);
            invEntrysoDao.setAutoCommit(invSysConnection, false);

            // Each entry must also create exactly one row. An empty list saves the order with no
            // entries.
            for (InvEntrySo invEntryso : invtryList) {
                count = invEntrysoBiz.createEntry(invEntryso);

                if (count != 1) {
                    throw new Exception();
                }
            }

            contackConnection = contackDao.startThreadConnection();
            contackSavepoint = contackConnection.setSavePoint(contackKey);
            contackDao.setAutoCommit(contackConnection, false);
            // The contact's fid is reloaded through getFidById before it is saved.
            Long maxFid = contackBiz.getFidById(invSo.getContack()
                    .getId());

            // The fid returned by getFidById for the contact's id is put on the order's contact
            // before it is saved.
            invSo.getContack().setFid(maxFid);
            contackBiz.saveOrUpdate(invSo.getContack());

            // The three commits happen only after every insert and the contact save have
            // succeeded.
            soConnection.commit(soSavepoint);
            invSysConnection.commit(invSysSavepoint);
            contackConnection.commit(contackSavepoint);

            result = 1;
        } catch (Exception e) {
            e.printStackTrace();

            if (soConnection != null && soSavepoint != null) {
                try {
                    soConnection.rollback(soSavepoint);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            if (invSysConnection != null && invSysSavepoint != null) {
                try {
                    invSysConnection.rollback(invSysSavepoint);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            if (contackConnection != null && contackSavepoint != null) {
                try {
                    contackConnection.rollback(contackSavepoint);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            result = -1;
        } finally {
            // Auto-commit is switched back on for all three DAOs, and the connections are ended in
            // the reverse order of opening, whether the save succeeded or not.
            salesOrderDao.setAutoCommit(true);
            invEntrysoDao.setAutoCommit(true);
            contackDao.setAutoCommit(true);
            if (contackConnection != null) {
                contackDao.endThreadConnection(contackConnection);
            }
            if (invSysConnection != null) {
                invEntrysoDao.endThreadConnection(invSysConnection);
            }
            if (soConnection != null) {
                salesOrderDao.endThreadConnection(soConnection);
            }
        }

        return result;
    }


    /**
     * Updates the order, replaces all of its entries with invtryList and saves its contact, using
     * the same three-savepoint commit and rollback pattern as saveSoWithEntries; returns 1 on
     * success and -1 on failure.
     */
    public int updateSoWithEntries(InvSo invSo, List<InvEntrySo> invtryList) {
        int result = -1;

        String soKey = String.valueOf(System.currentTimeMillis());
        Savepoint soSavepoint = null;
        DatabaseConnection soConnection = null;
        String invSysKey = String.valueOf(System.currentTimeMillis());
        Savepoint invSysSavepoint = null;
        DatabaseConnection invSysConnection = null;

        String contackKey = String.valueOf(System.currentTimeMillis());
        Savepoint contackSavepoint = null;
        DatabaseConnection contackConnection = null;

        InvEntrySoDao invEntrysoBiz = new InvEntrySoDao((getDbHelper()));
        RuntimeExceptionDao<InvEntrySo, Long> invEntrySoDao = invEntrysoBiz.getDao();

        ContackBiz contackBiz = new ContackBiz(getDbHelper());
        RuntimeExceptionDao<Contack, Long> contackDao = getDbHelper().getContackDao();
        try {
            soConnection = salesOrderDao.startThreadConnection();
            soSavepoint = soConnection.setSavePoint(soKey);
            salesOrderDao.setAutoCommit(soConnection, false);
            // The updated row count is not checked here, unlike the insert count in
            // saveSoWithEntries.
            salesOrderDao.update(invSo);

            invSysConnection = invEntrySoDao.startThreadConnection();
            invSysSavepoint = invSysConnection.setSavePoint(invSysKey);
            invEntrySoDao.setAutoCommit(invSysConnection, false);

            // Every existing entry of this order is deleted before the list is inserted, so
            // invtryList must be the full new set; an empty list leaves the order without entries.
            DeleteBuilder<InvEntrySo, Long> invEntryDeleteBuilder = invEntrySoDao.deleteBuilder();
            invEntryDeleteBuilder.where().eq("invSoId", invSo.getId());

            invEntryDeleteBuilder.delete();

            int count;
            for (InvEntrySo invEntryso : invtryList) {
                count = invEntrysoBiz.createEntry(invEntryso);

                if (count != 1) {
                    throw new Exception();
                }
            }

            contackConnection = contackDao.startThreadConnection();
            contackSavepoint = contackConnection.setSavePoint(contackKey);
            contackDao.setAutoCommit(contackConnection, false);
            // The contact is saved as passed in, without the fid reload that saveSoWithEntries
            // does first.
            contackBiz.saveOrUpdate(invSo.getContack());

            soConnection.commit(soSavepoint);
            invSysConnection.commit(invSysSavepoint);
            contackConnection.commit(contackSavepoint);

            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
            if (soConnection != null && soSavepoint != null) {
                try {
                    soConnection.rollback(soSavepoint);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (invSysConnection != null && invSysSavepoint != null) {
                try {
                    invSysConnection.rollback(invSysSavepoint);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (contackConnection != null && contackSavepoint != null) {
                try {
                    contackConnection.rollback(contackSavepoint);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            result = -1;
        } finally {
            salesOrderDao.setAutoCommit(true);
            invEntrySoDao.setAutoCommit(true);
            contackDao.setAutoCommit(true);
            if (contackConnection != null) {
                contackDao.endThreadConnection(contackConnection);
            }
            if (invSysConnection != null) {
                invEntrySoDao.endThreadConnection(invSysConnection);
            }
            if (soConnection != null) {
                salesOrderDao.endThreadConnection(soConnection);
            }
        }

        return result;
    }


    /**
     * Runs updateSoState on its own savepoint and commits only when exactly one row changed;
     * returns 1, or -1 after a rollback.
     */
    public int cancelSo(InvSo invSo) {

        int result = -1;

        String soKey = String.valueOf(System.currentTimeMillis());
        Savepoint soSavepoint = null;
        DatabaseConnection soConnection = null;

        try {
            soConnection = salesOrderDao.startThreadConnection();
            soSavepoint = soConnection.setSavePoint(soKey);
            salesOrderDao.setAutoCommit(soConnection, false);
            int count = updateSoState(invSo);
            if (count != 1) {
                throw new Exception();
            }

            soConnection.commit(soSavepoint);
            result = 1;

        } catch (Exception e) {
            e.printStackTrace();
            if (soConnection != null && soSavepoint != null) {
                try {
                    soConnection.rollback(soSavepoint);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            result = -1;
        } finally {
            salesOrderDao.setAutoCommit(true);
            if (soConnection != null) {
                salesOrderDao.endThreadConnection(soConnection);
            }
        }

        return result;
    }

    /**
     * Builds the prefix "XSDD" plus the year and the zero-padded month and day; for example, month
     * 3 and day 12 give "03" and "12". It then looks for the most recently made order that is not
     * in state 2 or 5 and whose billNo starts with that prefix and ends in "-L".
     */
    public String generateBillNo(int year, int month, int day) {
        StringBuilder precode = new StringBuilder(  "XSDD").append(year).append(
                (month < 10 ? "0" + month : month)).append(
                (day < 10 ? "0" + day : day));
        InvSo lastSo = null;
        try {
            lastSo = salesOrderDao.queryBuilder().orderBy("makeDate", false).where().not().eq("state", 2).and().ne("state", 5).and().like("billNo",
                    precode.toString() + "%-L").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String billNo = null;
        // With no match the result is the prefix followed by "000-L"; otherwise the matched
        // order's billNo is returned unchanged.
        if (lastSo == null) {
            billNo = precode + "000-L";
        } else {
            billNo = lastSo.getBillNo();
        }
        return billNo;
    }

    /**
     * 获得所有未同步的销售单
     */
    public List<InvSo> listUnsynced() throws SQLException {
        // Selects orders waiting to be uploaded: local rows (dataType 0) not in state 2, and
        // server rows (dataType 1) whose state is neither 0 nor 5. The contact of each selected
        // order is then refreshed.
        Where<InvSo, Long> where = salesOrderDao.queryBuilder().where();
        where.or(
                where.eq("dataType", 0)
                        .and()
                        .not()
                        .eq("state", 2),
                where.eq("dataType", 1)
                        .and()
                        .not()
                        .eq("state", 0)
                        .and()
                        .ne("state", 5));
        List<InvSo> poList = where.query();
        for (InvSo invPo : poList) {
            getDbHelper().getContackDao().refresh(invPo.getContack());
        }
        return poList;
    }

    /**
     * Returns a two-element array from the server-side row with the latest modifyRemoteTime, ties
     * broken by the highest fid. Element 0 is that time converted by TimeUtil.toMillisString, or
     * "0" when the time is null or no rows exist; element 1 is the fid, or null when no rows
     * exist.
     */
    public String[] getLastModifyInfo(long fdbId) throws ParseException {
        StringBuilder sql = new StringBuilder();
        sql.append("select modifyRemoteTime,fid from invso where dataType=1");
        sql.append(" order by modifyRemoteTime desc,fid desc limit 1");
        GenericRawResults<String[]> rawResults = salesOrderDao.queryRaw(sql.toString());
        String[] result = new String[2];
        try {
            Iterator<String[]> iterator = rawResults.iterator();
            if (iterator.hasNext()) {
                // modifyremotetime
                String[] str = iterator.next();
                if (str[0] == null) {
                    result[0] = "0";
                } else {
                    result[0] = TimeUtil.toMillisString(str[0]);
                }
                result[1] = str[1];
            } else {
                result[0] = "0";
                result[1] = null;
            }
        } finally {
            closeRawResults(rawResults);
        }
        return result;
    }

    /**
     * Does nothing when the reference is null, has been cleared, or holds an empty list; otherwise
     * it persists the list in one transaction, and an SQLException is printed rather than passed
     * to the caller.
     */
    public void saveCachedSos(final SoftReference<? extends List<? extends BaseModel>> softReference) {
        if (softReference == null
                || softReference.get() == null
                || softReference.get().isEmpty()) {
            return;
        }

        try {
            // callInTransaction commits only if persistCache returns without throwing, so every
            // order and entry list from one batch is saved together.
            TransactionManager.callInTransaction(getDao().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            persistCache(softReference);
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates or updates each model as an InvSo, then hands its entry list, when not null, to
     * replaceAllEntries. Returns false only when the reference is null or cleared.
     */
    private boolean persistCache(SoftReference<? extends List<? extends BaseModel>> soRef) {
        if (soRef == null || soRef.get() == null) {
            return false;
        }
        InvEntrySoDao invEntrySoBiz = new InvEntrySoDao(getDbHelper());
        boolean result = true;
        for (BaseModel model : soRef.get()) {
            salesOrderDao.createOrUpdate((InvSo) model);
            List<InvEntrySo> soList = ((InvSo) model).getInvtryList();
            if (soList != null) {
                invEntrySoBiz.replaceAllEntries(soList);
            }
        }
        return result;
    }


    /**
     * Applies upload results: the local row whose id equals the result's tempId gets the server
     * fid, becomes dataType 1 and takes the server billNo and modify time, and its failReason is
     * cleared.
     */
    public void onSyncSuccess(List<SuccessResult> results) throws SQLException {
        UpdateBuilder<InvSo, Long> builder = salesOrderDao
                .updateBuilder();
        for (SuccessResult result : results) {
            // The builder is reused, so reset drops the previous result's where clause and column
            // values before this result's values are set.
            builder.reset();
            builder.where().eq("id", result.getTempId());
            builder.updateColumnValue("fid", result.getOnlineId());
            builder.updateColumnValue("dataType",
                    1);
            // Server state 2 is stored locally as 5, and any other server state as 0.
            builder.updateColumnValue("state",
                    result.getState() == 2 ? 5
                            : 0);
            builder.updateColumnValue("billNo", result.getBillNo());

            builder.updateColumnValue("modifyRemoteTime",
                    result.getLastModifyTime());

            builder.updateColumnValue("failReason", "");

            // realName and makeDate are only written when the server sent both user name and
            // create time.
            if (result.getUserName() != null && result.getCreateTime() != null) {
                builder.updateColumnValue("realName", result.getUserName());
                builder.updateColumnValue("makeDate", result.getCreateTime());
            }
            // When bills do not require checking, uploaded orders are marked as checked.
            if (!BusinessConfig.getInstance().isBillRequiredCheck()) {
                builder.updateColumnValue("isCheck", 1);
            }
            builder.update();
        }
    }

    /**
     * Stores each failure reason on the local row with the result's tempId. A reason containing
     * "不能删除" also sets state back to 1, which the inline comment describes as restoring a failed
     * deletion to normal.
     */
    public void onSyncFailure(List<FailureResult> results) throws SQLException {
        UpdateBuilder<InvSo, Long> builder = salesOrderDao
                .updateBuilder();
        for (FailureResult result : results) {
            builder.reset();
            builder.where().eq("id", result.getTempId());
            String reason = result.getReason();
            builder.updateColumnValue("failReason", reason);
            if (reason.contains("不能删除")) {//删除失败，数据恢复成正常
                builder.updateColumnValue("state", 1);
            }
            builder.update();
        }
    }

    @Override
    public RuntimeExceptionDao<InvSo, Long> getDao() {
        return salesOrderDao;
    }

    /**
     * Returns the row with this primary key, or null when there is none; no contact refresh or
     * entry loading is done here.
     */
    public InvSo findById(Long id) {
        InvSo orm = salesOrderDao.queryForId(id);

        if (orm == null) {
            return null;
        }
        return orm;
    }

    /**
     * Sets state 5 on every order whose fid matches the delete record; an SQLException is only
     * printed.
     */
    public void cancelByFid(DeleteRecord deleteRecord) {
        UpdateBuilder<InvSo, Long> soUpdateBuilder = salesOrderDao.updateBuilder();
        try {
            soUpdateBuilder.reset();
            soUpdateBuilder.where().eq("fid", deleteRecord.getFid());
            soUpdateBuilder.updateColumnValue("state", 5);
            soUpdateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets state 5 on every order that belongs to the given contact; an SQLException is only
     * printed.
     */
    public void cancelByContackId(Long contackId) {
        UpdateBuilder<InvSo, Long> updateBuilder = salesOrderDao.updateBuilder();
        try {
            updateBuilder.reset();
            updateBuilder.where().eq("contack_id", contackId);
            updateBuilder.updateColumnValue("state", 5);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否存在未审核的销售订单
     *
     * @return true：存在，false：不存在
     */
    public boolean hasUnchecked() {
        boolean flag = false;
        QueryBuilder<InvSo, Long> builder = getDao().queryBuilder();
        Where<InvSo, Long> where = builder.where();
        try {
            where.eq("isCheck", 0);
            // Any row with isCheck 0 counts, including orders in state 2 or 5, because no state
            // condition is added. A query error is logged and reported as false.
            if (builder.queryForFirst() != null) {
                flag = true;
            }
        } catch (SQLException e) {
            Logger.info(logTag, e.toString());
        }
        return flag;
    }

    @Override
    public int process(RemoteResponse result) {
        int count = 0;
        // When the parser returns a non-empty list, the orders are saved from the cache and the
        // count is the list size. Otherwise the response goes to BaseDao.process after cleanUp.
        SoftReference<List<InvSo>> softReference = SaleOrderMapper.parseSaleOrders(result.getDataArray());
        if (softReference != null
                && softReference.get().size() != 0) {
            saveCachedSos(softReference);
            // cleanUp runs after the save, so the stored last-modify time and fid include the rows
            // just written.
            cleanUp();
            count = softReference.get().size();
        } else {
            cleanUp();
            count = super.process(result);
        }
        return count;
    }

    @Override
    public void cleanUp() {
        try {
            // Saves the newest remote modify time and fid as the download marker for INVSO, using
            // 0 when no fid exists.
            String[] results = getLastModifyInfo(0);
            PreferencesUtil.updateLastmodifyRemoteTimeDL(BizType.INVSO,
                    Long.valueOf(results[0]),
                    results[1] == null ? 0 : Long
                            .valueOf(results[1]));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getKeys() {
        // Returns the markers that cleanUp stored for INVSO.
        return PreferencesUtil.getLastModifyRemoteTimes(BizType.INVSO);
    }

}
