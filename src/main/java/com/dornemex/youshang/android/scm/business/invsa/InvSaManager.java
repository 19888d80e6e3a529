/*
 * Stores and reads sales bills (InvSa headers with their InventrySa entries) in the local database
 * through ORMLite, and ties each bill to stock, serial numbers, warranties, customer records,
 * settle accounts and stock costs. Save, update and reverse operations open a thread connection
 * per DAO, set a savepoint and turn off autocommit, then commit every connection when all steps
 * succeed or roll each one back and return -1 when any step throws; autocommit is always switched
 * back on in finally. Queries build raw SQL for paged lists, adding joins for data-right settings
 * and the retail edition, then map result columns by position into InvSa objects and optionally
 * load entries, products, serial numbers and warranties. Sync methods merge remote bills by fid,
 * record sync successes and failures, and keep the last remote modify time in preferences. Bills
 * whose state is 2 or 5, the values written by updateState and the cancel methods, are left out of
 * almost every query.
 */
package com.dornemex.youshang.android.scm.business.invsa;

import android.annotation.SuppressLint;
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
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.business.member.ContackService;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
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
import com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager;
import com.dornemex.youshang.android.scm.business.settacct.SettleEntryDao;
import com.dornemex.youshang.android.scm.business.stockcost.StockCostManager;
import com.dornemex.youshang.android.scm.business.warranty.WarrantyService;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.common.util.ToastUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.report.Report;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.stockcost.StockCost;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;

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
 * Extends BaseDao, so updateModel, getDao, process, cleanUp and getKeys are the hooks the base
 * class calls; the rest are called directly by business code.
 */
public class InvSaManager extends BaseDao {
    private final String logTag = InvSaManager.class.getSimpleName();
    /**
     * InvSa DAO shared by every InvSa query and update in this class; getDao returns this same
     * instance, so the autocommit changes made in the save methods act on the object other callers
     * use too.
     */
    private RuntimeExceptionDao<InvSa, Long> invSaDao;

    /**
     * The helper passed to the base is read back through getDbHelper, and every other DAO in this
     * class is built from that same helper.
     */
    public InvSaManager(DatabaseHelper helper) {
        super(helper);
        invSaDao = getDbHelper().getRuntimeExceptionDao(InvSa.class);
    }

    /**
     * The model must be an InvSa, otherwise the cast throws ClassCastException; the work is a
     * plain full-row update through updateBill.
     */
    @Override
    public int updateModel(BaseModel model) {
        return updateBill((InvSa) model);
    }

    /**
     * 更新已经开单的状态(recover有保存的草稿)
     *
     * @param invSa
     * @return 0:修改失败
     */
    public int updateState(InvSa invSa) {
        // Marks one bill by id: state 5 in store mode, state 2 otherwise. Returns the updated row
        // count, so 1 when the id exists and 0 when it does not or the update throws (the
        // exception is only logged). reverseBill treats anything other than 1 as failure.
        int ret = 0;
        UpdateBuilder<InvSa, Long> ub = invSaDao.updateBuilder();
        try {
            ub.where().idEq(invSa.getId());
            if (YSApplication.isStoreMode()) {
                ub.updateColumnValue("state", 5);

            } else {
                ub.updateColumnValue("state", 2);
            }
            // The UpdateBuilder touches only the state column; every other column of the row keeps
            // its stored value.
            ret = ub.update();
        } catch (SQLException e) {
            Logger.logException(logTag, e.getMessage(), e.getCause());
        }
        return ret;
    }

    /**
     * 更新草稿
     *
     * @param invSa
     * @return
     */
    public int updateBill(InvSa invSa) {
        // Updates the row whose id matches invSa's id with all its current field values and
        // returns the row count, 0 when no row has that id.
        return invSaDao.update(invSa);
    }

    /**
     * 检查是否有未处理的草稿
     *
     * @return
     */
    public boolean hasPendingBill() throws YSException {
        // Looks for any bill with dataType 0 whose state is neither 2 nor 5; queryForFirst stops
        // at the first match, so one such bill is enough to answer true.
        boolean result = false;
        try {
            result = invSaDao.queryBuilder().where().eq("dataType", 0).and().not().eq("state", 2).and().ne("state", 5).queryForFirst() != null;
        } catch (SQLException e) {
            // Only the message of the SQLException is carried into the YSException; the cause is
            // not attached here.
            throw new YSException(e.getMessage());
        }
        return result;
    }

    /**
     * 根据source_id 取得 根据InvSa中 来源生成的金额rp_amount
     *
     * @param src_Id inventrysa.srcbill_id 收款单 source_id
     * @return BigDecimal
     */
    public BigDecimal sumRpAmountBySrcBillId(Long src_Id) {
        // A null source id returns zero without running any query.
        BigDecimal resultBigDecimal = BigDecimal.ZERO;
        if (src_Id != null) {
            StringBuffer sql = new StringBuffer();
            // Only column 0 (rpAmount) is read back below; the other selected columns are not used
            // in the sum.
            sql.append(" SELECT invsa.rpAmount ,invsa.fid , invsa.id , invsa.billNo , invsa.amount , inventrysa.invSaId , inventrysa.srcBillId , inventrysa.srcBillNo ");
            sql.append(" FROM invsa , inventrysa  ");
            sql.append(" WHERE inventrysa.srcBillId =  ").append(src_Id);
            sql.append(" AND invsa.id = inventrysa.invSaId ");
            // Only bills of transType 150602 are summed, the type buildReport counts as a sales
            // return.
            sql.append(" AND invsa.transType = ").append(150602L).append(" ");
            sql.append(" AND invsa.state <> 2 AND invsa.state <> 5 ");
            // The join yields one row per matching entry, so grouping by bill id keeps each bill's
            // rpAmount to one row; a bill with two entries from the same source and rpAmount 50
            // adds 50, not 100.
            sql.append(" GROUP BY invsa.id ");
            Logger.info(logTag, sql.toString());
            GenericRawResults<String[]> rawResults = invSaDao.queryRaw(sql
                    .toString());

            // Each row's rpAmount is parsed with parseSafe and added with add2; rows of 30.00 and
            // 20.00 give 50.00.
            for (String[] resultArray : rawResults) {
                resultBigDecimal = DecimalUtils.add2(resultBigDecimal, DecimalUtils.parseSafe(resultArray[0]));
            }
        }
        return resultBigDecimal;
    }

    /**
     * 保存单据及其分录
     *
     * @param invSa
     * @param entries
     * @return
     */
    public int saveBillWithEntries(InvSa invSa, List<InventrySa> entries, boolean isReturn) {
        // invSa
        DatabaseConnection invSaConnection = null;
        // Every savepoint name comes from the current time in milliseconds, one per connection
        // opened below.
        String invSaSpName = String.valueOf(System.currentTimeMillis());
        Savepoint invSaSavepoint = null;
        // inventrySa
        DatabaseConnection inventrySaConn = null;
        String inventrySaSpName = String.valueOf(System.currentTimeMillis());
        Savepoint inventrySaSvp = null;

        // Inventory
        DatabaseConnection inventoryConn = null;
        String inventorySpName = String.valueOf(System.currentTimeMillis());
        Savepoint inventorySvp = null;
        // Contack
        String contackSpName = String.valueOf(System.currentTimeMillis());
        Savepoint contackSvp = null;
        DatabaseConnection contackConn = null;
        // SettleEntry
        String settlespName = String.valueOf(System.currentTimeMillis());
        Savepoint settleSvp = null;
        DatabaseConnection settleConn = null;

        String warrantyName = String.valueOf(System.currentTimeMillis());
        Savepoint warrantySvp = null;
        DatabaseConnection warrantyConn = null;

        // 库存成本
        DatabaseConnection scConn = null;
        String scSpName = String.valueOf(System.currentTimeMillis());
        Savepoint scSvp = null;

        // Helper DAOs and their runtime DAOs are built from the same database helper, so each
        // runtime DAO used for the connections below is the one its helper writes through.
        InventrySaManager inventrySaDao = new InventrySaManager(getDbHelper());
        RuntimeExceptionDao<InventrySa, Long> inventrySaRuntimeDao = inventrySaDao.getDao();

        InventoryBusiness inventoryDao = new InventoryBusiness(getDbHelper());
        RuntimeExceptionDao<Inventory, Long> inventoryRuntimeDao = getDbHelper().getInventoryDao();

        ContackBiz contackDao = new ContackBiz(getDbHelper());
        RuntimeExceptionDao<Contack, Long> contackRuntimeDao = getDbHelper().getContackDao();

        ContackService contackService = new ContackService(getDbHelper());
        // This is a second handle on the contact DAO; it takes part only in the autocommit reset
        // in finally.
        RuntimeExceptionDao<Contack, Long> contackServiceRuntimeDao = getDbHelper().getContackDao();

        SettleEntryDao settleDao = new SettleEntryDao(getDbHelper());
        RuntimeExceptionDao<SettleEntry, Long> settleRuntimeDao = getDbHelper().getSettleEntryDao();

        // The warranty service comes from BizFactory rather than from this helper, while its
        // runtime DAO for the connection comes from the helper.
        WarrantyService warrantyDao = (WarrantyService) BizFactory.getDao(BizType.WARRANTY);
        RuntimeExceptionDao<Warranty, Long> warrantyRuntimeDao = getDbHelper().getWarrantyDao();

        StockCostManager stockCostDao = new StockCostManager(getDbHelper());
        RuntimeExceptionDao<StockCost, Integer> stockCostRuntimeDao = stockCostDao.getStockCostDao();

        try {
            // invSa
            invSaConnection = invSaDao.startThreadConnection();
            invSaSavepoint = invSaConnection.setSavePoint(invSaSpName);
            invSaDao.setAutoCommit(invSaConnection, false);
            // The header must insert exactly one row; any other count throws a bare Exception so
            // the catch block rolls everything back.
            int rows = invSaDao.create(invSa);
            if (rows != 1) {
                throw new Exception();
            }
            // inventrySa
            inventrySaConn = inventrySaRuntimeDao.startThreadConnection();
            inventrySaSvp = inventrySaConn.setSavePoint(inventrySaSpName);
            inventrySaRuntimeDao.setAutoCommit(inventrySaConn, false);

            // inventory
            inventoryConn = inventoryRuntimeDao.startThreadConnection();
            inventorySvp = inventoryConn.setSavePoint(inventorySpName);
            inventoryRuntimeDao.setAutoCommit(inventoryConn, false);

            // settle
            settleConn = settleRuntimeDao.startThreadConnection();
            settleSvp = settleConn.setSavePoint(settlespName);
            settleRuntimeDao.setAutoCommit(settleConn, false);

            // warranty
            warrantyConn = warrantyRuntimeDao.startThreadConnection();
            warrantySvp = warrantyConn.setSavePoint(warrantyName);
            warrantyRuntimeDao.setAutoCommit(warrantyConn, false);

            // assignEntryIds runs over the entry list only for sales; for returns the entries go
            // to addEntry as passed in.
            if (!isReturn) {
                inventrySaDao.assignEntryIds(entries);
            }
            // Entries are written one at a time, and each must add exactly one row; the
            // serial-number and warranty steps that follow read the entry's id after addEntry has
            // run.
            for (InventrySa inventrySa : entries) {
                // inventrySa
                rows = inventrySaDao.addEntry(inventrySa);
                if (rows != 1) {
                    throw new Exception();
                }
                Inventory inventory = inventrySa.getProduct();
                // 更新序列号
                if (inventory != null && inventory.getIsSerNum() == 1 && inventory.getSerNumList() != null) {
                    List<SerialNum> serialNums = inventory.getSerNumList();
                    for (SerialNum serialNum : serialNums) {
                    	serialNum.setFid(inventory.getFid());
                    	serialNum.setInvId(inventory.getId());
                    	serialNum.setFdbId(inventory.getFdbId());
                    	serialNum.setEntryId(inventrySa.getId());
                    	// A null SKU id is stored as 0.
                    	serialNum.setSkuId(inventrySa.getSkuId() != null ? inventrySa.getSkuId() : 0);
                    	serialNum.setLocationId(inventrySa.getStoreid());
                    	serialNum.setLocationName(inventrySa.getLocationName());
                    	serialNum.setSkuName(inventrySa.getSkuName());
                    	// Type 3 marks serial numbers on a return and 2 on a sale; the query and
                    	// reverse code below pick the same values from transType 150602.
                    	serialNum.setType(isReturn ? 3 : 2);
                    }
                    inventoryDao.saveSerialNums(serialNums);
                }
                // 更新保修
                if (inventory != null && inventory.getIsWarranty() == 1 && inventrySa.getWarranty() != null) {
                    Warranty warranty = inventrySa.getWarranty();
                    if (isReturn) {
                        warranty.setQty(inventrySa.getQty());
                    } else {
                        // On a sale the warranty quantity is the negated selected quantity,
                        // computed as 0 minus selectQty, so a selectQty of 2 stores -2; on a
                        // return it is the entry quantity as is.
                        warranty.setQty(DecimalUtils.subtract2(BigDecimal.ZERO, warranty.getSelectQty()));
                    }
                    warranty.setEntryId(inventrySa.getId());
                    warranty.setFentryId(inventrySa.getEntryId());
                    warranty.setBillId(inventrySa.getInvSaId());
                    warranty.setDate(invSa.getCreateDate());
                    warranty.setType("1");
                    warrantyDao.create(warranty);
                }
            }

            // contack
            contackConn = contackRuntimeDao.startThreadConnection();
            contackSvp = contackConn.setSavePoint(contackSpName);
            contackRuntimeDao.setAutoCommit(contackConn, false);
            Long contackFid = contackDao.getFidById(invSa.getContack().getId());
            invSa.getContack().setFid(contackFid);
            contackDao.saveOrUpdate(invSa.getContack());

            // settle 创建结算帐户
            List<SettleEntry> settleEntries = invSa.getAccounts();
            settleDao.createAll(settleEntries);

            // stockcost
            scConn = stockCostRuntimeDao.startThreadConnection();
            scSvp = scConn.setSavePoint(scSpName);
            stockCostRuntimeDao.setAutoCommit(scConn, false);
            // Stock costs are built from the bill and the same entry list; a false result throws
            // so all connections roll back.
            boolean result = stockCostDao.createBillCosts(invSa, entries);
            if (!result) {
                throw new Exception();
            }

            // 保存数据
            invSaConnection.commit(invSaSavepoint);
            inventrySaConn.commit(inventrySaSvp);
            inventoryConn.commit(inventorySvp);
            contackConn.commit(contackSvp);
            scConn.commit(scSvp);
            settleConn.commit(settleSvp);
            warrantyConn.commit(warrantySvp);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            if (invSaConnection != null && invSaSavepoint != null) {
                try {
                    invSaConnection.rollback(invSaSavepoint);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (inventrySaConn != null && inventrySaSvp != null) {
                try {
                    inventrySaConn.rollback(inventrySaSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (inventoryConn != null && inventorySvp != null) {
                try {
                    inventoryConn.rollback(inventorySvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (contackConn != null && contackSvp != null) {
                try {
                    contackConn.rollback(contackSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (settleConn != null && settleSvp != null) {
                try {
                    settleConn.rollback(settleSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            if (scConn != null && scSvp != null) {
                try {
                    scConn.rollback(scSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            if (warrantyConn != null && warrantySvp != null) {
                try {
                    warrantyConn.rollback(warrantySvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            return -1;
        } finally {
            // Runs on success and failure alike, so the shared DAOs go back to autocommit and
            // later calls through them do not run inside a transaction left open here.
            invSaDao.setAutoCommit(true);
            inventrySaRuntimeDao.setAutoCommit(true);
            inventoryRuntimeDao.setAutoCommit(true);
            contackRuntimeDao.setAutoCommit(true);
            stockCostRuntimeDao.setAutoCommit(true);
            settleRuntimeDao.setAutoCommit(true);
            contackServiceRuntimeDao.setAutoCommit(true);
            warrantyRuntimeDao.setAutoCommit(true);
        }
    }

    /**
     * 更新保存分录后的单据
     *
     * @param invSa 需要更新的单据
     * @param entries 要更新的分录列表
     * @param oldInvSa 旧值用来还原欠款金额
     * @return
     */
    public int updateBillWithEntries(InvSa invSa, List<InventrySa> entries, InvSa oldInvSa, boolean isReturn) {
        // Rewrites an existing bill: updates the header, adds the bill's old entry quantities back
        // to stock, replaces its entries, reverses the old customer's open amount when the
        // customer changed, replaces settle accounts, and rebuilds then recreates stock costs.
        // Returns 1 when all of it commits, -1 otherwise.
        String invSaSpName = String.valueOf(System.currentTimeMillis());
        String inventorySpName = String.valueOf(System.currentTimeMillis());
        String settlespName = String.valueOf(System.currentTimeMillis());
        String contackSpName = String.valueOf(System.currentTimeMillis());
        String inventrySaSpName = String.valueOf(System.currentTimeMillis());
        String scSpName = String.valueOf(System.currentTimeMillis());

        Savepoint invSaSavepoint = null;
        Savepoint inventrySaSvp = null;
        Savepoint inventorySvp = null;
        Savepoint contackSvp = null;
        Savepoint settleSvp = null;
        Savepoint scSvp = null;
        SettleEntryDao settleDao = new SettleEntryDao(getDbHelper());
        RuntimeExceptionDao<SettleEntry, Long> settleRuntimeDao = getDbHelper().getSettleEntryDao();

        InventoryBusiness inventoryDao = new InventoryBusiness(getDbHelper());
        @SuppressWarnings({"unchecked", "rawtypes"})
        RuntimeExceptionDao<Inventory, Long> inventoryRuntimeDao = getDbHelper().getInventoryDao();

        InventrySaManager inventrySaDao = new InventrySaManager(getDbHelper());
        RuntimeExceptionDao<InventrySa, Long> inventrySaRuntimeDao = inventrySaDao.getDao();

        ContackBiz contackDao = new ContackBiz(getDbHelper());
        RuntimeExceptionDao<Contack, Long> contackRuntimeDao = getDbHelper().getContackDao();

        StockCostManager stockCostDao = new StockCostManager(getDbHelper());
        RuntimeExceptionDao<StockCost, Integer> stockCostRuntimeDao = stockCostDao.getStockCostDao();

        DatabaseConnection invSaConn = null;
        DatabaseConnection inventrySaConn = null;
        DatabaseConnection inventoryConn = null; // 库存
        DatabaseConnection contackConn = null; // 往来单位
        DatabaseConnection settleConn = null;// 收款帐户
        DatabaseConnection stockCostConn = null; // 库存成本

        try {
            // invSa
            invSaConn = invSaDao.startThreadConnection();
            invSaSavepoint = invSaConn.setSavePoint(invSaSpName);
            invSaDao.setAutoCommit(invSaConn, false);

            // The header row count is not checked here; a missing row only shows up through the
            // later steps.
            invSaDao.update(invSa);

            // inventrySa
            inventrySaConn = inventrySaRuntimeDao.startThreadConnection();
            inventrySaSvp = inventrySaConn.setSavePoint(inventrySaSpName);
            inventrySaRuntimeDao.setAutoCommit(inventrySaConn, false);
            // inventory 更新库存
            inventoryConn = inventoryRuntimeDao.startThreadConnection();
            inventorySvp = inventoryConn.setSavePoint(inventorySpName);
            inventoryRuntimeDao.setAutoCommit(inventoryConn, false);

            // settle
            settleConn = settleRuntimeDao.startThreadConnection();
            settleSvp = settleConn.setSavePoint(settlespName);
            // settle_entry
            settleRuntimeDao.setAutoCommit(settleConn, false);
            /**
             * 还原库存
             */
            String updateSql = "update Inventory set qty=qty+" + "(select " + "sum(s.qty) " + "from Inventrysa s " + "where s.invtryId = Inventory.id and s.invSaId =" + invSa.getId() + ") where Inventory.id in (select invtryId from Inventrysa s where s.invSaId =" + invSa.getId() + ")";
            int rows = inventoryRuntimeDao.updateRaw(updateSql);
            // A bill with no stored entries matches no Inventory row, so the update count is 0 and
            // the whole update rolls back.
            if (rows < 1) {
                throw new Exception();
            }
            // The old entries are deleted only after the stock restore, because the restore's
            // subquery reads them; deleting first would add nothing back.
            DeleteBuilder<InventrySa, Long> builder = inventrySaRuntimeDao.deleteBuilder();
            builder.where().eq("invSaId", invSa.getId());
            builder.delete();

            // The new entry list is inserted in place of the deleted one, each insert required to
            // add exactly one row.
            for (InventrySa inventrySa : entries) {
                // inventrySa
                rows = inventrySaDao.addEntry(inventrySa);
                if (rows != 1) {
                    throw new Exception();
                }
                Inventory inventory = inventrySa.getProduct();
                // 更新序列号
                if (inventory != null && inventory.getIsSerNum() == 1 && inventory.getSerNumList() != null) {
                    List<SerialNum> serialNums = inventory.getSerNumList();
                    for (SerialNum serialNum : serialNums) {
                    	// The bill's billid is turned into a string for each serial number, so it
                    	// must be non-null here; a null throws and the whole update rolls back.
                    	serialNum.setFbillId(invSa.getBillid().toString());
                    	serialNum.setFid(inventory.getFid());
                    	serialNum.setInvId(inventory.getId());
                    	serialNum.setFdbId(inventory.getFdbId());
                    	serialNum.setEntryId(inventrySa.getId());
                    	serialNum.setSkuId(inventrySa.getSkuId() != null ? inventrySa.getSkuId() : 0);
                    	serialNum.setLocationId(inventrySa.getStoreid());
                    	serialNum.setLocationName(inventrySa.getLocationName());
                    	serialNum.setSkuName(inventrySa.getSkuName());
                    	serialNum.setType(isReturn ? 3 : 2);
                    }
                    inventoryDao.saveSerialNums(serialNums);
                }

            }

            // contack 还原上次欠款金额
            contackConn = contackRuntimeDao.startThreadConnection();
            contackSvp = contackConn.setSavePoint(contackSpName);
            contackRuntimeDao.setAutoCommit(contackConn, false);
            // The bill's current contact is saved as passed, without the fid lookup the save
            // methods do.
            contackDao.saveOrUpdate(invSa.getContack());
            // 如果改变往来单位
            BigDecimal restoreDebt = null;
            // When the customer changed, the old customer's debt drops by the old amount minus the
            // old received amount. The old contact's id and both amounts must be non-null, since
            // equals and subtract are called on them directly.
            if (!oldInvSa.getContack().getId().equals(invSa.getContack().getId())) {
                restoreDebt = oldInvSa.getAmount().subtract(oldInvSa.getRpAmount());
                // The sign is folded into the operator so the expression never holds two minus
                // signs in a row: a restore of 70 gives "debt-70", and a restore of -30 (amount
                // 20, received 50) gives "debt+30".
                contackDao.updateColumns(oldInvSa.getContack().getId(), new String[]{"debt"}, new String[]{
                        restoreDebt.compareTo(BigDecimal.ZERO) >= 0 ? "debt-" + restoreDebt.toPlainString() : "debt+" + restoreDebt.negate().toPlainString()});

            }
            // settle 更新结算帐户
            List<SettleEntry> settleEntries = invSa.getAccounts();
            // Settle accounts are replaced wholesale: every row for this bill id is deleted, then
            // the current list is inserted.
            settleDao.deleteByBillId(invSa.getId());
            settleDao.createAll(settleEntries);

            // stock cost
            stockCostConn = stockCostRuntimeDao.startThreadConnection();
            scSvp = stockCostConn.setSavePoint(scSpName);
            stockCostRuntimeDao.setAutoCommit(stockCostConn, false);
            // Costs are rebuilt from the old bill before the new ones are created; if either call
            // reports false, every connection rolls back.
            boolean result = stockCostDao.rebuildBillCosts(oldInvSa, entries);
            if (!result) {
                throw new Exception();
            }
            result = stockCostDao.createBillCosts(invSa, entries);
            if (!result) {
                throw new Exception();
            }

            // 保存数据
            invSaConn.commit(invSaSavepoint);
            inventoryConn.commit(inventorySvp);
            inventrySaConn.commit(inventrySaSvp);
            contackConn.commit(contackSvp);
            settleConn.commit(settleSvp);
            stockCostConn.commit(scSvp);

        } catch (Exception e) {
            e.printStackTrace();
            if (invSaConn != null && invSaSavepoint != null) {
                try {
                    invSaConn.rollback(invSaSavepoint);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (inventoryConn != null && inventorySvp != null) {
                try {
                    inventoryConn.rollback(inventorySvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (inventrySaConn != null && inventrySaSvp != null) {
                try {
                    inventrySaConn.rollback(inventrySaSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (contackConn != null && contackSvp != null) {
                try {
                    contackConn.rollback(contackSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            if (settleConn != null && settleSvp != null) {
                try {
                    settleConn.rollback(settleSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (stockCostConn != null && scSvp != null) {
                try {
                    stockCostConn.rollback(scSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }

            return -1;
        } finally {
            invSaDao.setAutoCommit(true);
            inventoryRuntimeDao.setAutoCommit(true);
            inventrySaRuntimeDao.setAutoCommit(true);
            contackRuntimeDao.setAutoCommit(true);
            settleRuntimeDao.setAutoCommit(true);
            stockCostRuntimeDao.setAutoCommit(true);
        }
        // Reached only when the try block finished without throwing, since the catch returns -1
        // first.
        return 1;
    }

    public String generateBillNo(int year, int month, int day) {
        // Builds the prefix from "XS", the year and a two-digit month and day, so month 3 and day
        // 7 give "0307" after the year.
        String pref = "XS" + year + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);
        InvSa invSa = null;
        try {
            // Picks the bill with the latest makeDate whose number starts with the prefix and ends
            // in "-L", ignoring states 2 and 5; the LIKE pattern puts any characters between the
            // two.
            invSa = invSaDao.queryBuilder().orderBy("makeDate", false).where().not().eq("state", 2).and().ne("state", 5).and().like(
                    "billNo", pref + "%" + "-L").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The caller gets the most recent matching number as is; when none matches or the query
        // fails, it gets the prefix followed by "000-L".
        String billNo = pref + "000-L";
        if (invSa != null) {
            billNo = invSa.getNumber();
        }
        return billNo;
    }

    /**
     * 生成本页统计信息报告(未提交的数据不包括在内)
     *
     * @param filter
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public Report buildReport(SearchFilter filter) {
        // Totals checked bills from one unpaged query: each sale (150601) adds 1 to qty and its
        // amount plus freight to amount, each return (150602) subtracts both. A checked sale of
        // 100 with freight 5 and a checked return of 40 give qty 0 and amount 65.
        int qty = 0;
        BigDecimal amount = BigDecimal.ZERO;
        // Page 0 with Integer.MAX_VALUE as page size makes the offset 0 and the limit the largest
        // int, so the report covers every row the filter lets through.
        List<InvSa> bills = queryBills(filter, 0, Integer.MAX_VALUE);
        if (bills != null) {
            for (InvSa inv : bills) {
                // 已审核的才计算
                if (Integer.valueOf(1).equals(inv.getIsCheck())) {
                    // 销售次数
                    if (Long.valueOf(150601L).equals(inv.getTransType())) { // 销售单(加)
                        qty++;
                    } else if (Long.valueOf(150602L).equals(inv.getTransType())) {
                        // 销售退货单（减）
                        qty--;
                    }
                    // 价税合计
                    BigDecimal totalAmount = inv.getAmount();
                    // A bill with a null amount still moves qty but leaves amount unchanged.
                    if (totalAmount != null) {
                        totalAmount = DecimalUtils.add2(totalAmount, inv.getChargeContack()); // 加上运费

                        if (Long.valueOf(150601L).equals(inv.getTransType())) { // 销售单(加)
                            amount = amount.add(totalAmount);
                        } else if (Long.valueOf(150602L).equals(inv.getTransType())) {
                            // 销售退货单（减）
                            amount = amount.subtract(totalAmount);
                        }
                    }
                }
            }
        }
        Report report = new Report();
        report.setAmount(amount);
        report.setQty(new BigDecimal(qty));
        return report;
    }

    /**
     * Builds one raw SQL statement per call. With a keyword it joins contact, staff, entries and
     * products; with a source order or source bill id it joins entries only; otherwise it reads
     * headers alone. Non-admin data rights, the retail edition and the filter add joins and
     * conditions, and the rows are then mapped by position. fthTransTye restricts results to
     * transType 150601, isQuery narrows the keyword search to description and member phone, and
     * includeEntries loads entries, accounts, products, serial numbers and warranties for each
     * bill.
     */
    public List<InvSa> queryBills(SearchFilter filter, int start, int offset, boolean includeEntries, boolean fthTransTye, boolean isQuery) {
        StringBuffer sql = new StringBuffer();
        // The select list is read back by position. Indices 0 to 27 are fixed here, and checkName
        // is appended first in every branch so it always lands at index 28. A new column must go
        // after it, or every index read below shifts.
        sql.append("select a.amount, a.billNo, a.contack_id, a.createDate, a.dataType, a.description, a.fdbId,")
                .append("a.fid, a.id, a.modifyRemoteTime, a.modifyTime, a.oldNumber, a.rpAmount, a.state, a.totalAmount,")
                .append(" a.transType, a.customerfee, a.disRate, a.disAmount, a.empId, a.isCheck, a.makeDate, ")
                .append("a.userName, a.realName, a.cashierId, a.memberId, a.memberName, a.memberPhone, ");
        // 是否已关联分录表
        boolean hasRelatedShopTable = false;
        if (filter != null && !TextUtils.isEmpty(filter.getKeyword())) {
            sql.append("a.checkName, contack.name AS contackName, staff.name AS  salesName, ");
            sql.append("inventrysa.invSaId AS  inventrysaId, inventrysa.invtryId AS InventoryId, inventrysa.srcOrderId AS srcOrderId,")
                    .append(" inventrysa.srcBillId AS srcBillId, inventory.name, inventrysa.desc AS invsaDesc ");
            hasRelatedShopTable = true;
            sql.append("FROM invsa a left outer join contack on contack.id = a.contack_id ");
            // The staff join also accepts bills with no cashier, so they are not dropped by the
            // join.
            sql.append("left join staff on (a.cashierId = staff.id or a.cashierId is null) ");
            sql.append("inner join inventrysa on inventrysaId = a.id ");
            sql.append("left join Inventory on Inventory.id = InventoryId ");
        } else if (filter != null && (filter.getSrcOrderId() != null || filter.getSrcBillId() != null)) {
            sql.append("a.checkName, inventrysa.invSaId AS  inventrysaId, inventrysa.invtryId AS InventoryId, inventrysa.srcOrderId AS srcOrderId,")
                    .append(" inventrysa.srcBillId AS srcBillId ");
            sql.append("from invsa a ");
            sql.append("inner join inventrysa on inventrysaId = a.id ");
            hasRelatedShopTable = true;
        } else {
            sql.append("a.checkName from invsa a ");
        }
        // 数据权限过滤
        if (!YSApplication.isAdminUser()) {
            // 往来单位过滤
            if (!YSApplication.isRetailEdition() && DataRightSettings.getCustomerEnabled()) {
                sql.append("inner join (select localItemId from dataright where itemClassId = 2) b on b.localItemId = a.contack_id ");
            }
            if (DataRightSettings.getLocationEnabled()) {
                if (!hasRelatedShopTable) {
                    sql.append("inner join inventrysa on inventrysa.invSaId = a.id ");
                    hasRelatedShopTable = true;
                }
                sql.append("inner join (select localItemId from dataright where itemClassId = 1) c on c.localItemId = inventrysa.storeId ");
            }
            if (DataRightSettings.getUserNameEnabled()) {
                sql.append("inner join (select name from dataright where itemClassId = 8) d on (d.name = a.userName) ");
            }
            if (DataRightSettings.getUserProductEnabled()) {
                if (!hasRelatedShopTable) {
                    sql.append("inner join inventrysa on inventrysa.invSaId = a.id ");
                }
                sql.append("inner join (select localItemId from dataright where itemClassId = 16) e on (e.localItemId = inventrysa.invtryId) ");
            }
            if (DataRightSettings.getUserAccountEnabled()) {
                // Settle entries are outer-joined and a null acctId is accepted, so bills without
                // any settle row still pass the account check.
                sql.append("left outer join SettleEntry on SettleEntry.billId = a.id ");
                sql.append("inner join (select localItemId from dataright where itemClassId = 32) f on (f.localItemId = SettleEntry.acctId or SettleEntry.acctId is null) ");
            }
        }

        if (YSApplication.isRetailEdition()) {// 零售版过滤收银员
            // In the retail edition the cashier must be a staff row with localBind 1, or the bill
            // must have no cashier.
            sql.append("inner join (select id from staff where localBind = 1) d on (d.id = a.cashierId or a.cashierId is null) ");
        }

        // Bills in states 2 and 5 are always excluded; the retail edition also keeps only bills
        // with payState 1.
        sql.append("where a.state != ").append(2).append(" and a.state != ").append(5);
        if (YSApplication.isRetailEdition()) {
            // 在线支付仅显示支付成功单据
            sql.append(" and a.payState = ").append(1).append(" ");
        }
        if (fthTransTye) {
            sql.append(" and a.transType = ").append(150601L).append("  ");
        }
        if (filter != null) {
            // 时间段
            if (filter.getTimeIntervalS() != 0 && filter.getTimeIntervalE() != 0) {
                sql.append(" and a.createDate between '" + DateUtils.formatDateTime(filter.getTimeIntervalS()) + "' and '"
                        + DateUtils.formatDateTime(filter.getTimeIntervalE()) + "'");
            }
            // 经办人
            if (filter.getEmpId() != null)
                sql.append(" and a.empId = " + filter.getEmpId());
            // 单据类型
            if (filter.getTranstype() != null)
                sql.append(" and a.transType = " + filter.getTranstype());
            // 往来单位
            if (filter.getContackId() != null) {
                sql.append(" and a.contack_id=" + filter.getContackId());
            }
            if (filter.getCashierId() != null) {
                sql.append(" and a.cashierId = " + filter.getCashierId());
            }
            // 销售订单FID
            if (filter.getSrcOrderId() != null) {
                sql.append(" and srcOrderId=" + filter.getSrcOrderId());
            }
            if (filter.getSrcBillId() != null) {
                sql.append(" and srcBillId=" + filter.getSrcBillId());
            }
            // 关键字
            if (!TextUtils.isEmpty(filter.getKeyword())) {

                // 转义双引号，避免关键字破坏SQL语句
                final String keyword = filter.getKeyword().replace("\"", "\"\"");
                // With isQuery the keyword is matched only against description and member phone;
                // otherwise it is matched against bill number, customer name, product name, entry
                // description and, in the retail edition, the product search code too.
                if (isQuery) {
                    sql.append(" and ( a.description like \"%" + keyword + "%\"");
                    sql.append(" or a.memberPhone like \"%" + keyword + "%\" ) ");
                } else {
                    sql.append(" and ( a.description like \"%" + keyword + "%\"");
                    sql.append(" or a.billNo like \"%" + keyword + "%\"");
                    sql.append(" or contackName like \"%" + keyword + "%\"");
                    sql.append(" or inventory.name like \"%" + keyword + "%\"");
                    if(YSApplication.isRetailEdition()){
                    	sql.append(" or inventory.searchCode like \"%" + keyword + "%\"");
                    }
                    sql.append(" or invsaDesc like \"%" + keyword + "%\" ) ");
                }
            }
            // 是否审核
            if (filter.getBillState() != null)
                sql.append(" and isCheck=" + filter.getBillState());
        }

        // Joins to entries can return one row per entry, so grouping by bill number keeps one row
        // per bill; newest createDate comes first, then newest makeDate.
        sql.append(" group by a.billNo order by a.createDate desc, a.makeDate desc ");

        // 分页
        sql.append(" limit ").append(offset).append(" offset ").append(start * offset);
        GenericRawResults<String[]> rawResults = invSaDao.queryRaw(sql.toString());
        Logger.info(logTag, "sql = " + sql.toString());

        String tmpStr = null;
        Iterator<String[]> iterator = rawResults.iterator();
        InvSa invSa = null;
        Contack contack;
        List<InvSa> bills = new ArrayList<InvSa>();
        // Parse failures of any date column below are only logged, leaving that field unset on the
        // bill.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS");
        while (iterator.hasNext()) {
            tmpStr = null;
            String[] resultArray = iterator.next();
            invSa = new InvSa();
            invSa.setAmount(DecimalUtils.parseDecimal(resultArray[0]));
            invSa.setNumber(resultArray[1]);

            // Contack
            contack = new Contack();
            // A missing customer id shows a toast naming the bill and ends reading altogether;
            // bills read before it are still returned, later rows are not.
            tmpStr = resultArray[2];
            if (TextUtils.isEmpty(tmpStr) || "null".equals(tmpStr)) {
                ToastUtil.showToast(YSApplication.getContext(), (invSa == null ? "" : invSa.getNumber()) + "的客户数据缺失");
                break;
            }
            contack.setId(Long.valueOf(tmpStr));
            invSa.setContack(contack);

            try {
                invSa.setCreateDate(sdf.parse((resultArray[3])));
            } catch (ParseException e) {
                Logger.error(logTag, "日期转换失败");
                e.printStackTrace();
            }
            invSa.setDataType(Integer.valueOf(resultArray[4]));
            invSa.setRemark(resultArray[5]);
            // Column 6 is not read; fdbId is taken from the application instead.
            invSa.setFdbId(YSApplication.getFdbId());
            // Column 7 is the remote fid stored as billid, left null when empty.
            invSa.setBillid((TextUtils.isEmpty(resultArray[7]) ? null : Long.valueOf(resultArray[7])));
            invSa.setId(Long.valueOf(resultArray[8]));
            try {
                // modifyRemoteTime may be empty and then stays null, while modifyTime is always
                // parsed.
                invSa.setModifyTime(TextUtils.isEmpty(resultArray[9]) ? null : sdf.parse(resultArray[9]));
            } catch (ParseException e) {
                Logger.error(logTag, "日期转换失败");
                e.printStackTrace();
            }
            try {
                invSa.setModifyLocalTime(sdf.parse(resultArray[10]));
            } catch (ParseException e) {
                Logger.error(logTag, "日期转换失败");
                e.printStackTrace();
            }

            invSa.setOldNumber(resultArray[11]);
            invSa.setRpAmount(DecimalUtils.parseDecimal(resultArray[12]));

            // dataType, state, transType and isCheck go through valueOf without a null check, so
            // these columns must hold numbers; a null here throws out of the method.
            invSa.setState(Integer.valueOf(resultArray[13]));
            invSa.setTotalAmount(DecimalUtils.parseDecimal(resultArray[14]));
            invSa.setTransType(Long.valueOf(resultArray[15]));
            invSa.setChargeContack(DecimalUtils.parseSafe(resultArray[16]));
            invSa.setDisRate(DecimalUtils.parseSafe(resultArray[17]));
            invSa.setDisAmount(DecimalUtils.parseSafe(resultArray[18]));
            // A null or blank empId becomes null rather than a parse error.
            if (resultArray[19] == null || resultArray[19].trim().equals("")) {
                invSa.setEmpId(null);
            } else {
                invSa.setEmpId(Long.valueOf(resultArray[19]));
            }
            invSa.setIsCheck(Integer.valueOf(resultArray[20]));

            try {
                if (!TextUtils.isEmpty(resultArray[21])) {
                    invSa.setDate(sdf.parse(resultArray[21]));
                }
            } catch (ParseException e) {
                Logger.error(logTag, "日期转换失败");
                e.printStackTrace();
            }
            invSa.setUserName(resultArray[22]);
            invSa.setRealName(resultArray[23]);
            // cashierId and memberId are null when the column is null, otherwise parsed with
            // ParseUtils.
            invSa.setCashierId(resultArray[24] == null ? null : Long.valueOf(ParseUtils.parseLong(resultArray[24])));
            invSa.setMemberId(resultArray[25] == null ? null : Long.valueOf(ParseUtils.parseLong(resultArray[25])));
            invSa.setMemberName(resultArray[26]);
            invSa.setMemberPhone(resultArray[27]);
            invSa.setCheckName(resultArray[28]);
            bills.add(invSa);
        }

        // The helpers for entry loading are fetched once, and only when entries are requested.
        InventoryBusiness inventoryBusiness = null;
        InventrySaManager inventrySaManager = null;
        LocationDao locationDao = null;
        SettleEntryDao settleEntryDao = null;
        if (includeEntries) {
            inventrySaManager = (InventrySaManager) BizFactory.getDao(BizType.INVENTRYSA);
            inventoryBusiness = (InventoryBusiness) BizFactory.getDao(BizType.INVENTORY);
            locationDao = (LocationDao) BizFactory.getCommonDao(BizType.LOCATION);
            settleEntryDao = (SettleEntryDao) BizFactory.getDao(BizType.SETTACCTENTRY);
        }
        for (InvSa inv : bills) {
            // Every bill's contact is refreshed, so the contact fields beyond its id are filled
            // even when entries are not loaded.
            getDbHelper().getContackDao().refresh(inv.getContack());
            if (!includeEntries) {
                continue;
            }
            try {
                // Entries and settle accounts are loaded by the bill's local id.
                List<InventrySa> results = inventrySaManager.listByField("invSaId", inv.getId());
                inv.setAccounts(settleEntryDao.findByBillId(inv.getId()));
                WarrantyService warrantyService = (WarrantyService) BizFactory.getDao(BizType.WARRANTY);

                for (InventrySa r : results) {
                    // Each entry gets its full product; in store mode a location name is looked
                    // up, using id 0 when the entry has no store id.
                    Inventory inventory = inventoryBusiness.findFullByField("id", r.getInvid());
                    r.setProduct(inventory);
                    // 查询仓库名称
                    if (YSApplication.isStoreMode()) {
                        r.setLocationName(locationDao.findById(r.getStoreid() == null ? 0L : r.getStoreid().longValue())
                                .getLocationname());
                    }
                    // 查询序列号
                    if (inventory != null && inventory.getIsSerNum() == 1) {
                        // Serial numbers are read back with type 3 for transType 150602 and 2
                        // otherwise, matching the type written when the bill was saved.
                        List<SerialNum> serialNums = inventoryBusiness.findSerialNums(r.getId(), r.getInvid(), r.getTransType() == 150602L ? 3 : 2);
                        inventory.setSerNumList(serialNums);
                    }
                    // 查询保修
                    if (inventory != null && inventory.getIsWarranty() == 1) {
                        Warranty warranty = warrantyService.findByBillAndEntry(r.getInvSaId(), r.getId());
                        r.setWarranty(warranty);
                    }
                }
                inv.setInvs(results);
            } catch (YSException e) {
                e.printStackTrace();
            }
        }

        return bills;
    }

    public List<InvSa> queryBills(SearchFilter filter, int start, int offset) {
        // Headers only, with no transType restriction and the full keyword search.
        return queryBills(filter, start, offset, false, false, false);
    }

    /**
     * 根据某个属性查询唯一单据
     *
     * @param propertyName
     * @param value
     * @return
     * @throws YSException
     */
    public InvSa findBill(String propertyName, Object value) throws YSException {
        // Returns the first bill whose given column equals the value and whose state is neither 2
        // nor 5, with contact, settle accounts, entries, products, store-mode location names,
        // serial numbers and warranties loaded as in queryBills; returns null when none matches.
        InvSa inv = null;
        try {
            // propertyName is used as a column name, so it must name an InvSa column.
            inv = getDao().queryBuilder().where().ne("state", 2).and().ne("state", 5).and().eq(propertyName, value).queryForFirst();
            if (inv != null) {
                getDbHelper().getContackDao().refresh(inv.getContack());
                // 分录
                InventrySaManager inventrySaManager = (InventrySaManager) BizFactory.getDao(BizType.INVENTRYSA);
                List<InventrySa> results = inventrySaManager.listByField("invSaId", inv.getId());

                InventoryBusiness inventoryBusiness = (InventoryBusiness) BizFactory.getDao(BizType.INVENTORY);
                LocationDao locationDao = (LocationDao) BizFactory.getCommonDao(BizType.LOCATION);

                inv.setAccounts(((SettleEntryDao) BizFactory.getDao(BizType.SETTACCTENTRY)).findByBillId(inv.getId()));
                WarrantyService warrantyService = (WarrantyService) BizFactory.getDao(BizType.WARRANTY);
                for (InventrySa r : results) {
                    Inventory inventory = inventoryBusiness.findFullByField("id", r.getInvid());
                    r.setProduct(inventory);
                    // 查询仓库名称
                    if (YSApplication.isStoreMode()) {
                        r.setLocationName(locationDao.findById(r.getStoreid() == null ? 0L : r.getStoreid().longValue())
                                .getLocationname());
                    }
                    // 查询序列号
                    if (inventory != null && inventory.getIsSerNum() == 1) {
                        List<SerialNum> serialNums = inventoryBusiness.findSerialNums(r.getId(), r.getInvid(), r.getTransType() == 150602L ? 3 : 2);
                        inventory.setSerNumList(serialNums);
                    }
                    // 查询保修
                    if (inventory != null && inventory.getIsWarranty() == 1) {
                        Warranty warranty = warrantyService.findByBillAndEntry(r.getInvSaId(), r.getId());
                        r.setWarranty(warranty);
                    }
                }
                inv.setInvs(results);
            }
        } catch (SQLException e) {
            throw new YSException(e.getCause());
        }
        return inv;
    }

    /**
     * 查询所有单据
     *
     * @return List<InvSa>
     */
    public List<InvSa> queryAll() {
        // With a null filter only the state, retail-edition and data-right rules limit the result,
        // and the page covers every row.
        return queryBills(null, 0, Integer.MAX_VALUE);
    }

    /**
     * 作废
     *
     * @return
     */
    public int reverseBill(InvSa inv, List<InventrySa> entries) {
        // Reverses a bill: sets its state through updateState, puts serial numbers back for
        // serial-tracked entries, takes the unpaid amount off the customer's debt and rebuilds
        // stock costs. Returns 1 when all of it commits, -1 otherwise.
        String invSaSpName = String.valueOf(System.currentTimeMillis());
        String scSpName = String.valueOf(System.currentTimeMillis());
        String contackSpName = String.valueOf(System.currentTimeMillis());
        String inventorySpName = String.valueOf(System.currentTimeMillis());

        Savepoint invSaSavepoint = null;
        Savepoint inventorySvp = null;
        Savepoint contackSvp = null;
        Savepoint scSvp = null;

        // This DAO takes part only in the autocommit reset in finally.
        RuntimeExceptionDao<InventrySa, Long> inventrySaRuntimeDao = new InventrySaManager(getDbHelper()).getDao();

        ContackBiz contackDao = new ContackBiz(getDbHelper());
        RuntimeExceptionDao<Contack, Long> contackRuntimeDao = getDbHelper().getContackDao();

        StockCostManager stockCostDao = new StockCostManager(getDbHelper());
        RuntimeExceptionDao<StockCost, Integer> stockCostRuntimeDao = stockCostDao.getStockCostDao();

        InventoryBusiness inventoryDao = new InventoryBusiness(getDbHelper());
        RuntimeExceptionDao<Inventory, Long> inventoryRuntimeDao = inventoryDao.getDao();

        DatabaseConnection inventoryConn = null;
        DatabaseConnection invSaConn = null;
        DatabaseConnection contackConn = null; // 客户
        DatabaseConnection scConn = null;

        try {
            // 序列号返还库存
            inventoryConn = inventoryRuntimeDao.startThreadConnection();
            inventorySvp = inventoryConn.setSavePoint(inventorySpName);
            inventoryRuntimeDao.setAutoCommit(inventoryConn, false);

            invSaConn = invSaDao.startThreadConnection();
            invSaSavepoint = invSaConn.setSavePoint(invSaSpName);
            invSaDao.setAutoCommit(invSaConn, false);

            // updateState must update exactly one row; 0 means the bill was not found and
            // everything rolls back.
            if (updateState(inv) != 1) {
                // 4.将单据状态设置为作废
                throw new Exception();
            }

            // 1.回写使用序列号
            for (InventrySa entry : entries) {
                Inventory inventory = entry.getProduct();
                // Entries without a product or without serial tracking are skipped.
                if (inventory == null || inventory.getIsSerNum() != 1) {
                    continue;
                }
               // 需要序列号逆向查找
                long entryId = entry.getId();
                long invId =  entry.getInvid();
                // Uses type 3 for transType 150602 and 2 otherwise, the values the save methods
                // stamp on serial numbers.
                int type = entry.getTransType() == 150602L ? 3:2;
                inventoryDao.updateSerialNum(entryId, invId, type);
            }

            // 2.减去客户欠款（销售单）
            contackConn = contackRuntimeDao.startThreadConnection();
            contackSvp = contackConn.setSavePoint(contackSpName);
            contackRuntimeDao.setAutoCommit(contackConn, false);
            // The debt change is the amount minus the received amount: an amount of 80 with 30
            // received gives "debt-50", and a negative difference is written as "debt+" its
            // absolute value.
            BigDecimal debt = DecimalUtils.subtract2(inv.getAmount(), inv.getRpAmount());
            contackDao.updateColumns(inv.getContack().getId(), new String[]{"debt"}, new String[]{
                    debt.compareTo(BigDecimal.ZERO) >= 0 ? "debt-" + debt.toPlainString() : "debt+" + debt.negate().toPlainString()});

            // 3.更新库存成本（增加）
            scConn = stockCostRuntimeDao.startThreadConnection();
            scSvp = scConn.setSavePoint(scSpName);
            stockCostRuntimeDao.setAutoCommit(scConn, false);
            // A false result from the cost rebuild rolls every connection back.
            boolean result = stockCostDao.rebuildBillCosts(inv, entries);
            if (!result) {
                throw new Exception();
            }
            // 结束操作
            inventoryConn.commit(inventorySvp);
            invSaConn.commit(invSaSavepoint);
            contackConn.commit(contackSvp);
            scConn.commit(scSvp);

        } catch (Exception e) {
            e.printStackTrace();
            if (invSaConn != null && invSaSavepoint != null) {
                try {
                    invSaConn.rollback(invSaSavepoint);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (contackConn != null && contackSvp != null) {
                try {
                    contackConn.rollback(contackSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (scConn != null && scSvp != null) {
                try {
                    scConn.rollback(scSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (inventoryConn != null && inventorySvp != null) {
                try {
                    inventoryConn.rollback(inventorySvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            return -1;
        } finally {
            invSaDao.setAutoCommit(true);
            inventrySaRuntimeDao.setAutoCommit(true);
            contackRuntimeDao.setAutoCommit(true);
            stockCostRuntimeDao.setAutoCommit(true);
            inventoryRuntimeDao.setAutoCommit(true);
        }
        // Reached only when the try block did not throw.
        return 1;
    }

    /**
     * 查询所有有效单据,过滤已作废的单据
     *
     * @return
     */
    public List<InvSa> queryValidBills() throws SQLException {
        // Retail edition: (dataType 0, state not 2 or 5, payState 1) or (dataType 1, state not 0
        // or 5, payState 1). Otherwise: (dataType 0, state not 2) or (dataType 1, state not 0 or
        // 5). Each bill then gets its contact refreshed and settle accounts attached.
        Where<InvSa, Long> where = invSaDao.queryBuilder().where();
        if (YSApplication.isRetailEdition()) {
            where.or(where.eq("dataType", 0).and().ne("state", 2).and().ne("state",
                    5).and().eq("payState", 1), where.eq("dataType", 1).and().ne("state",
                    0).and().ne("state", 5).and().eq("payState", 1));
        } else {
            where.or(where.eq("dataType", 0).and().not().eq("state", 2), where.eq("dataType",
                    1).and().not().eq("state", 0).and().ne("state", 5));
        }
        List<InvSa> list = where.query();
        for (InvSa invSa : list) {
            getDbHelper().getContackDao().refresh(invSa.getContack());
            List<SettleEntry> accs = ((SettleEntryDao) BizFactory.getDao(BizType.SETTACCTENTRY)).findByBillId(invSa.getId());
            invSa.setAccounts(accs);
        }
        return list;
    }

    /**
     * 是否已经存在该手机号码
     *
     * @param mobile
     * @return
     */
    public boolean hasMemberPhone(String mobile) {
        // An empty number returns false at once; otherwise every valid bill is loaded and compared
        // by exact string match on member phone, and any failure is printed and answered false.
        boolean contains = false;

        if (TextUtils.isEmpty(mobile)) {
            return false;
        }

        try {
            List<InvSa> bills = queryValidBills();
            if (bills != null && !bills.isEmpty()) {
                for (InvSa inv : bills) {
                    if (mobile.equals(inv.getMemberPhone())) {
                        contains = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contains;
    }

    /**
     * 是否存在通联支付帐户
     *
     * @param inv
     * @return
     */
    public boolean hasAllinpayAccount(InvSa inv) {
        // Returns true as soon as one settle account has the trade type checked below; a null bill
        // or a null or empty account list gives false.
        if (inv != null && inv.getAccounts() != null && !inv.getAccounts().isEmpty()) {
            for (SettleEntry account : inv.getAccounts()) {
                if ("allinpay".equals(account.getTradeType())) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Reads the newest remote bill (dataType 1) by modifyRemoteTime, then by fid. Returns the
     * formatted time and the fid, with "0" as the time when the row's time is null or when no
     * remote bill exists, in which case the fid is null too.
     */
    public String[] getLastRemoteModify(long txId) throws ParseException {
        GenericRawResults<String[]> strings = invSaDao
                .queryRaw("select modifyRemoteTime,fid from invsa where dataType=1 order by modifyRemoteTime desc,fid desc limit 1");

        String[] lastRemoteTime = new String[2]; // modifyRemoteTime,fid
        try {
            Iterator<String[]> iterator = strings.iterator();
            if (iterator.hasNext()) {
                String[] next = iterator.next();
                if (next[0] == null) {
                    lastRemoteTime[0] = "0";
                } else {
                    lastRemoteTime[0] = TimeUtil.formatRemoteTime(next[0]);
                }
                lastRemoteTime[1] = next[1];
            } else {
                lastRemoteTime[0] = "0";
                lastRemoteTime[1] = null;
            }
        } finally {
            try {
                // The raw results are closed whether or not reading succeeded; a failure to close
                // is only printed.
                strings.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lastRemoteTime;
    }

    public void saveCachedBills(final SoftReference<? extends List<? extends BaseModel>> bills) {
        // A null reference, a cleared reference or an empty list writes nothing.
        if (bills == null || bills.get() == null || bills.get().isEmpty()) {
            return;
        }
        try {
            // All bills in the batch are saved in one ORMLite transaction, so a failure in any of
            // them rolls the whole batch back; the resulting SQLException is only printed.
            TransactionManager.callInTransaction(getDao().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws YSException {
                    saveBillsFromCache(bills);
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges remote bills into local rows by fid: a bill with no live local match is inserted with
     * a new local id, one with a match takes that id and is updated. Its entries are then saved
     * and its settle accounts replaced. Returns false only when the reference is empty.
     */
    private boolean saveBillsFromCache(SoftReference<? extends List<? extends BaseModel>> bills) throws YSException {
        if (bills != null && bills.get() != null) {
            InventrySaManager service = new InventrySaManager(getDbHelper());
            SettleEntryDao settleService = new SettleEntryDao(getDbHelper());
            // New local ids start at the current time in milliseconds and grow by one per inserted
            // bill, so three new bills get T, T+1 and T+2.
            Long id = System.currentTimeMillis();
            for (BaseModel m : bills.get()) {
                InvSa inv = (InvSa) m;
                Long localId = getLocalIdByFid(inv.getBillid());
                // getLocalIdByFid returns -1 when no bill in a state other than 2 or 5 has this
                // fid, so such bills are inserted as new rows.
                if (localId < 0) {
                    inv.setId(id);
                    invSaDao.create(inv);
                    id++;
                } else {
                    inv.setId(localId);
                    invSaDao.update(inv);
                }
                List<InventrySa> entries = inv.getInvs();
                if (entries != null) {
                    service.saveEntries(entries, inv);
                }
                List<SettleEntry> settleEntries = inv.getAccounts();
                if (settleEntries != null) {
                    for (SettleEntry entry : settleEntries) {
                        // Settle accounts are pointed at the local bill id before the old rows for
                        // that id are deleted and the new ones inserted.
                        entry.setBillId(inv.getId());
                    }
                    settleService.deleteByBillId(inv.getId());
                    settleService.createAll(settleEntries);
                }
            }
            return true;
        }
        return false;
    }

    public void updateSyncResults(List<SuccessResult> results) throws SQLException {
        // One UpdateBuilder is reused for all results; reset clears the previous result's where
        // clause and column values before each update.
        UpdateBuilder<InvSa, Long> ub = invSaDao.updateBuilder();
        InventrySaManager entryManager = new InventrySaManager(getDbHelper());
        for (SuccessResult r : results) {
            ub.reset();
            // Each result updates the local row named by its tempId with the remote id, dataType
            // 1, the remote bill number and modify time, and an empty failReason.
            ub.where().eq("id", r.getTempId());
            ub.updateColumnValue("fid", r.getOnlineId());
            ub.updateColumnValue("dataType", 1);
            // A remote state of 2 is stored locally as 5; any other remote state is stored as 0.
            ub.updateColumnValue("state", r.getState() == 2 ? 5 : 0);
            ub.updateColumnValue("billNo", r.getBillNo());
            ub.updateColumnValue("modifyRemoteTime", r.getLastModifyTime());
            // realName and makeDate are overwritten only when the result carries both the user
            // name and the create time.
            if (r.getUserName() != null && r.getCreateTime() != null) {
            	ub.updateColumnValue("realName", r.getUserName());
            	ub.updateColumnValue("makeDate", r.getCreateTime());
        	}
            ub.updateColumnValue("failReason", "");
            // When the configuration does not require bill checking, the synced bill is also
            // marked as checked.
            if (!BusinessConfig.getInstance().isBillRequiredCheck()) {
                ub.updateColumnValue("isCheck", 1);
            }
            ub.update();
            // In the retail edition a result may carry a soft reference to a list of bills, which
            // is merged through the INVSA DAO from BizFactory.
            if (YSApplication.isRetailEdition()) {
                if (r.getObject() != null) {
                    @SuppressWarnings("unchecked")
                    SoftReference<List<InvSa>> copy = (SoftReference<List<InvSa>>) r.getObject();
                    InvSaManager service = (InvSaManager) BizFactory.getDao(BizType.INVSA);
                    service.saveCachedBills(copy);
                }
            } 
        }

    }

    public void updateFailureResults(List<FailureResult> results) throws SQLException {
    	// Only failReason is written for each failed temp id; state and other columns stay as they
    	// were.
    	UpdateBuilder<InvSa, Long> ub = invSaDao.updateBuilder();
        InventrySaManager entryManager = new InventrySaManager(getDbHelper());
        for (FailureResult r : results) {
            ub.reset();
            ub.where().eq("id", r.getTempId());
            ub.updateColumnValue("failReason", r.getReason());
            ub.update();
        }
    }

    @Override
    public RuntimeExceptionDao<InvSa, Long> getDao() {
        // Returns the same DAO instance the rest of this class uses.
        return invSaDao;
    }

    public InvSa getBillById(Long id) {
        // Looks the bill up by primary key without any state filter, so bills in state 2 or 5 are
        // returned too; only the contact is refreshed, and entries are not loaded.
        InvSa inv = getDao().queryForId(id);
        if (inv != null) {
            getDbHelper().getContackDao().refresh(inv.getContack());
        }
        return inv;
    }

    /**
     * 通过远程ID查询单据，返回本地ID
     *
     * @param fid
     * @return
     */
    public Long getLocalIdByFid(Long fid) {
        // Returns -1 when no live bill has this fid or the lookup throws; the exception is only
        // printed.
        Long localId = -1L;
        try {
            InvSa inv = findBillByField("fid", fid);
            if (inv != null) {
                localId = inv.getId();
            }
        } catch (YSException e) {
            e.printStackTrace();
        }
        return localId;
    }

    /**
     * 根据字段名查询单据
     *
     * @param fieldName
     * @param fieldValue
     * @return
     */
    public InvSa findBillByField(String fieldName, Object fieldValue) throws YSException {
        // Returns the first bill whose column equals the value, skipping states 2 and 5; fieldName
        // must name an InvSa column.
        InvSa inv = null;
        try {
            inv = invSaDao.queryBuilder().where().eq(fieldName, fieldValue).and().ne("state", 2).and().ne("state",
                    5).queryForFirst();
        } catch (SQLException e) {
            throw new YSException(e.getMessage(), e.getCause());
        }
        return inv;
    }

    /**
     * 根据远程fid删除单据
     *
     * @param cr
     */
    public void cancelByFid(DeleteRecord cr) {
        // Every row carrying the record's fid gets state 5; an SQLException is only printed.
        UpdateBuilder<InvSa, Long> ub = invSaDao.updateBuilder();
        try {
            ub.reset();
            ub.where().eq("fid", cr.getFid());
            ub.updateColumnValue("state", 5);
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过单据分录批量作废单据。对应场景:
     * <p>
     * 批量作废分录所属的所有单据
     * </p>
     *
     * @param invTryId
     */
    public void cancelBillsByQuery(Long invTryId) {
        // Gets the ids of bills that have an entry for this product and sets each of them to state
        // 5; a null or empty result does nothing.
        GenericRawResults<String[]> invSaIds = new InventrySaManager(getDbHelper()).queryInvSaIdsByInvtryId(invTryId);
        if (invSaIds == null) {
            return;
        }
        Iterator<String[]> iterator = invSaIds.iterator();
        if (iterator == null || !iterator.hasNext()) {
            return;
        }
        UpdateBuilder<InvSa, Long> ub = invSaDao.updateBuilder();
        // Column 0 of each row is the bill id; a failed update for one bill is printed and the
        // others still run.
        for (String[] id : invSaIds) {
            String invSaId = id[0];
            ub.reset();
            try {
                ub.where().eq("id", Long.parseLong(invSaId));
                ub.updateColumnValue("state", 5);
                ub.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过单据的往来单位id批量作废单据。对应场景:
     * <p>
     * 删除往来单位，关联往来单位的销售单作废
     * </p>
     *
     * @param contackId
     */
    public void cancelBillsByContack(Long contackId) {
        // Sets every bill of this customer to state 5 in one update, whatever its current state.
        UpdateBuilder<InvSa, Long> ub = invSaDao.updateBuilder();
        ub.reset();
        try {
            ub.where().eq("contack_id", contackId);
            ub.updateColumnValue("state", 5);
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取上次往来单位往来物品的销售价
     *
     * @param contackId
     * @param itemId
     * @return
     */
    public BigDecimal getLastPrice(Long contackId, Long itemId) {
        // Searches both the sales tables and the invso tables for this customer and product,
        // skipping states 2 and 5, and returns the price column of the newest row by modifyTime,
        // then by entry id; returns null when nothing matches.
        BigDecimal bigDecimal = null;
        StringBuilder sb = new StringBuilder();
        String string = "price,";
        // The tax-inclusive price column is read when product prices are configured to include
        // tax.
        if (BusinessConfig.getInstance().isProductPriceContainTax()) {
            string = "taxPrice,";
        }
        sb.append("select entry.id mid,entry.").append(string);
        sb.append(" invsa.modifyTime from invsa inner join inventrysa entry on entry.invSaId = invsa.id where invsa.contack_id = ");
        sb.append(contackId).append(" and entry.invtryId = ").append(itemId);
        sb.append(" and invsa.state != ").append(2).append(" and invsa.state != ").append(5);
        sb.append(" UNION select entry2.id mid,entry2.").append(string);
        sb.append(" invso.modifyTime from invso inner join inventryso entry2 on entry2.invSoId = invso.id where invso.contack_id = ");
        sb.append(contackId).append(" and entry2.invtryId = ").append(itemId);
        sb.append(" and invso.state != ").append(2).append(" and invso.state != ").append(5);
        // ORDER BY and LIMIT apply to the whole union, so one newest row is picked across both
        // tables.
        sb.append(" ORDER BY modifyTime desc,mid desc limit 1");
        GenericRawResults<String[]> strings = invSaDao.queryRaw(sb.toString());
        try {
            String[] sds = strings.getFirstResult();
            if (sds != null) {
                bigDecimal = new BigDecimal(sds[1]);
            }
        } catch (SQLException e) {
            // A query failure is logged and reported, and null is returned.
            Logger.logException(logTag, e.getMessage(), e.getCause());
            ErrorReporter.reportError(e.getCause());
        }
        return bigDecimal;
    }

    /**
     * 查询最近一次的价格和折扣
     *
     * @param contackId 往来单位ID
     * @param itemId 商品ID
     * @param skuId
     * @param unitId
     * @return
     */
    public BigDecimal[] getLastPriceAndDisRate(Long contackId, Long itemId, Long skuId, Long unitId) {
        // Like getLastPrice but also returns the discount rate, as [price, disRate] with null
        // columns read as 0; returns null when no row matches.
        BigDecimal[] bd = null;
        StringBuilder sb = new StringBuilder();
        String col = "price,";
        if (BusinessConfig.getInstance().isProductPriceContainTax()) {
            col = "taxPrice,";
        }
        sb.append("select entry.id mid,entry.").append(col).append(" entry.disRate,");
        sb.append(" invsa.modifyTime from invsa inner join inventrysa entry on entry.invSaId = invsa.id where invsa.contack_id = ");
        sb.append(contackId).append(" and entry.invtryId = ").append(itemId);
        sb.append(" and invsa.state != ").append(2).append(" and invsa.state != ").append(5);
        // A unit id narrows the match by unit; only when it is null does a non-null SKU id narrow
        // it by SKU.
        if (unitId != null) {
            sb.append(" and entry.unitId = ").append(unitId);
        } else {
            sb.append(skuId != null ? " and entry.skuId = " + skuId : "");
        }
        sb.append(" UNION select entry2.id mid,entry2.").append(col).append(" entry2.disRate,");
        sb.append(" invso.modifyTime from invso inner join inventryso entry2 on entry2.invSoId = invso.id where invso.contack_id = ");
        sb.append(contackId).append(" and entry2.invtryId = ").append(itemId);
        sb.append(" and invso.state != ").append(2).append(" and invso.state != ").append(5);
        if (unitId != null) {
            sb.append(" and entry2.unitId = ").append(unitId);
        } else {
            sb.append(skuId != null ? " and entry2.skuId = " + skuId : "");
        }
        sb.append(" ORDER BY modifyTime desc,mid desc limit 1");
        GenericRawResults<String[]> strings = invSaDao.queryRaw(sb.toString());
        try {
            String[] sds = strings.getFirstResult();
            if (sds != null) {
                bd = new BigDecimal[2];
                bd[0] = new BigDecimal(sds[1] == null ? "0" : sds[1]);
                bd[1] = new BigDecimal(sds[2] == null ? "0" : sds[2]);
            }
        } catch (SQLException e) {
            Logger.logException(logTag, e.getMessage(), e.getCause());
            ErrorReporter.reportError(e.getCause());
        }
        return bd;
    }

    /**
     * 是否含有未审核的单据
     *
     * @return
     */
    public boolean hasUncheckedBill() {
        try {
            // Any bill with isCheck 0 counts, in any state; a query failure is logged and answered
            // false.
            return getDao().queryBuilder().where().eq("isCheck", 0).queryForFirst() != null;
        } catch (SQLException e) {
            Logger.info(logTag, e.toString());
        }

        return false;
    }

    @Override
    public int process(RemoteResponse response) {
        int ret = 0;
        // Non-empty remote data is merged through saveCachedBills and its size returned; otherwise
        // the base class handles the response. cleanUp runs in both cases.
        SoftReference<List<InvSa>> bills = SaleInvSaConverter.parseInvSaList(response.getDataArray());
        if (bills != null && bills.get().size() != 0) {
            saveCachedBills(bills);
            cleanUp();
            ret = bills.get().size();
        } else {
            cleanUp();
            ret = super.process(response);
        }

        return ret;

    }

    @Override
    public void cleanUp() {
        // Stores the newest remote modify time and fid for INVSA in preferences, with 0 for a null
        // fid; the formatted time must parse as a long.
        try {
            String[] longs = getLastRemoteModify(0L);
            PreferencesUtil.updateLastmodifyRemoteTimeDL(BizType.INVSA, Long.valueOf(longs[0]),
                    longs[1] != null ? Long.valueOf(longs[1]) : 0);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String[] getKeys() {
        // Returns the stored last-modify values for INVSA from preferences.
        return PreferencesUtil.getLastModifyRemoteTimes(BizType.INVSA);
    }

    /**
     * 保存新开单据、分录、结算帐户和保修(不含库存成本)
     *
     * @param invSa
     * @param entries
     * @param isReturn
     * @return int 1:成功 -1:失败
     */
    public int saveNewBill(InvSa invSa, List<InventrySa> entries, boolean isReturn) {
        // invSa
        DatabaseConnection invSaConnection = null;
        // Same steps as saveBillWithEntries up to and including the settle accounts, with no
        // stock-cost connection or cost creation; saveBillOnly is the method here that creates
        // costs for a bill that already exists.
        String invSaSpName = String.valueOf(System.currentTimeMillis());
        Savepoint invSaSavepoint = null;
        // inventrySa
        DatabaseConnection inventrySaConn = null;
        String inventrySaSpName = String.valueOf(System.currentTimeMillis());
        Savepoint inventrySaSvp = null;

        // Inventory
        DatabaseConnection inventoryConn = null;
        String inventorySpName = String.valueOf(System.currentTimeMillis());
        Savepoint inventorySvp = null;
        // Contack
        String contackSpName = String.valueOf(System.currentTimeMillis());
        Savepoint contackSvp = null;
        DatabaseConnection contackConn = null;
        // SettleEntry
        String settlespName = String.valueOf(System.currentTimeMillis());
        Savepoint settleSvp = null;
        DatabaseConnection settleConn = null;
        // Warranty
        String warrantyName = String.valueOf(System.currentTimeMillis());
        Savepoint warrantySvp = null;
        DatabaseConnection warrantyConn = null;

        InventrySaManager inventrySaDao = new InventrySaManager(getDbHelper());
        RuntimeExceptionDao<InventrySa, Long> inventrySaRuntimeDao = inventrySaDao.getDao();

        InventoryBusiness inventoryDao = new InventoryBusiness(getDbHelper());
        RuntimeExceptionDao<Inventory, Long> inventoryRuntimeDao = getDbHelper().getInventoryDao();

        ContackBiz contackDao = new ContackBiz(getDbHelper());
        RuntimeExceptionDao<Contack, Long> contackRuntimeDao = getDbHelper().getContackDao();

        SettleEntryDao settleDao = new SettleEntryDao(getDbHelper());
        RuntimeExceptionDao<SettleEntry, Long> settleRuntimeDao = getDbHelper().getSettleEntryDao();

        WarrantyService warrantyDao = (WarrantyService) BizFactory.getDao(BizType.WARRANTY);
        RuntimeExceptionDao<Warranty, Long> warrantyRuntimeDao = getDbHelper().getWarrantyDao();

        try {
            // invSa
            invSaConnection = invSaDao.startThreadConnection();
            invSaSavepoint = invSaConnection.setSavePoint(invSaSpName);
            // As in the other save methods, autocommit is turned off only after the savepoint is
            // set, and the header insert must add exactly one row.
            invSaDao.setAutoCommit(invSaConnection, false);

            int rows = invSaDao.create(invSa);
            if (rows != 1) {
                throw new Exception();
            }
            // inventrySa
            inventrySaConn = inventrySaRuntimeDao.startThreadConnection();
            inventrySaSvp = inventrySaConn.setSavePoint(inventrySaSpName);
            inventrySaRuntimeDao.setAutoCommit(inventrySaConn, false);

            // inventory
            inventoryConn = inventoryRuntimeDao.startThreadConnection();
            inventorySvp = inventoryConn.setSavePoint(inventorySpName);
            inventoryRuntimeDao.setAutoCommit(inventoryConn, false);

            // settle
            settleConn = settleRuntimeDao.startThreadConnection();
            settleSvp = settleConn.setSavePoint(settlespName);
            settleRuntimeDao.setAutoCommit(settleConn, false);

            // warranty
            warrantyConn = warrantyRuntimeDao.startThreadConnection();
            warrantySvp = warrantyConn.setSavePoint(warrantyName);
            warrantyRuntimeDao.setAutoCommit(warrantyConn, false);

            // Entry ids go through assignEntryIds only for sales, as in saveBillWithEntries.
            if (!isReturn) {
                inventrySaDao.assignEntryIds(entries);
            }
            for (InventrySa inventrySa : entries) {
                // inventrySa
                rows = inventrySaDao.addEntry(inventrySa);
                if (rows != 1) {
                    throw new Exception();
                }
                Inventory inventory = inventrySa.getProduct();
                // 更新序列号
                if (inventory != null && inventory.getIsSerNum() == 1 && inventory.getSerNumList() != null) {
                    List<SerialNum> serialNums = inventory.getSerNumList();
                    for (SerialNum serialNum : serialNums) {
                    	serialNum.setFid(inventory.getFid());
                    	serialNum.setInvId(inventory.getId());
                    	serialNum.setFdbId(inventory.getFdbId());
                    	serialNum.setEntryId(inventrySa.getId());
                    	serialNum.setSkuId(inventrySa.getSkuId() != null ? inventrySa.getSkuId() : 0);
                    	serialNum.setLocationId(inventrySa.getStoreid());
                    	serialNum.setLocationName(inventrySa.getLocationName());
                    	serialNum.setSkuName(inventrySa.getSkuName());
                    	serialNum.setType(isReturn ? 3 : 2);
                    }
                    inventoryDao.saveSerialNums(serialNums);
                }

                // 更新保修
                if (inventory != null && inventory.getIsWarranty() == 1 && inventrySa.getWarranty() != null) {
                    Warranty warranty = inventrySa.getWarranty();
                    if (isReturn) {
                        warranty.setQty(inventrySa.getQty());
                    } else {
                        // On a sale the warranty quantity is 0 minus the selected quantity, so
                        // selecting 3 stores -3.
                        warranty.setQty(DecimalUtils.subtract2(BigDecimal.ZERO, warranty.getSelectQty()));
                    }
                    warranty.setEntryId(inventrySa.getId());
                    warranty.setFentryId(inventrySa.getEntryId());
                    warranty.setBillId(inventrySa.getInvSaId());
                    warranty.setDate(invSa.getCreateDate());
                    warranty.setType("1");
                    warrantyDao.create(warranty);
                }
            }

            // contack
            contackConn = contackRuntimeDao.startThreadConnection();
            contackSvp = contackConn.setSavePoint(contackSpName);
            contackRuntimeDao.setAutoCommit(contackConn, false);
            // The contact's fid is taken from getFidById for its local id before saveOrUpdate.
            Long contackFid = contackDao.getFidById(invSa.getContack().getId());
            invSa.getContack().setFid(contackFid);
            contackDao.saveOrUpdate(invSa.getContack());

            // settle 创建结算帐户
            List<SettleEntry> settleEntries = invSa.getAccounts();
            settleDao.createAll(settleEntries);

            // 保存数据
            invSaConnection.commit(invSaSavepoint);
            inventrySaConn.commit(inventrySaSvp);
            inventoryConn.commit(inventorySvp);
            contackConn.commit(contackSvp);
            settleConn.commit(settleSvp);
            warrantyConn.commit(warrantySvp);
            return 1;
        } catch (Exception e) {
            // Any failure rolls back each connection that got a savepoint and returns -1; rollback
            // errors are only printed.
            e.printStackTrace();
            if (invSaConnection != null && invSaSavepoint != null) {
                try {
                    invSaConnection.rollback(invSaSavepoint);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (inventrySaConn != null && inventrySaSvp != null) {
                try {
                    inventrySaConn.rollback(inventrySaSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (inventoryConn != null && inventorySvp != null) {
                try {
                    inventoryConn.rollback(inventorySvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (contackConn != null && contackSvp != null) {
                try {
                    contackConn.rollback(contackSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (settleConn != null && settleSvp != null) {
                try {
                    settleConn.rollback(settleSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (warrantyConn != null && warrantySvp != null) {
                try {
                    warrantyConn.rollback(warrantySvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            return -1;
        } finally {
            // Autocommit goes back on for every DAO used here, whatever the outcome.
            invSaDao.setAutoCommit(true);
            inventrySaRuntimeDao.setAutoCommit(true);
            inventoryRuntimeDao.setAutoCommit(true);
            contackRuntimeDao.setAutoCommit(true);
            settleRuntimeDao.setAutoCommit(true);
            warrantyRuntimeDao.setAutoCommit(true);
        }
    }

    /**
     * 更新单据、往来单位并生成库存成本
     *
     * @param invSa
     * @param isReturn
     * @return int 1:成功 -1:失败
     */
    public int saveBillOnly(InvSa invSa, boolean isReturn) {
    	// Updates an existing header, saves its contact with the fid lookup and creates stock
    	// costs from the bill's own entry list; entries, serial numbers, warranties and settle
    	// accounts are not written. Returns 1 on commit, -1 on any failure.
    	List<InventrySa> entries = invSa.getInvs();
        // invSa
        DatabaseConnection invSaConnection = null;
        String invSaSpName = String.valueOf(System.currentTimeMillis());
        Savepoint invSaSavepoint = null;
        // Inventory
        DatabaseConnection inventoryConn = null;
        String inventorySpName = String.valueOf(System.currentTimeMillis());
        Savepoint inventorySvp = null;
        // Contack
        String contackSpName = String.valueOf(System.currentTimeMillis());
        Savepoint contackSvp = null;
        DatabaseConnection contackConn = null;
        // 库存成本
        String scSpName = String.valueOf(System.currentTimeMillis());
        Savepoint scSvp = null;
        DatabaseConnection scConn = null;

        InventoryBusiness inventoryDao = new InventoryBusiness(getDbHelper());
        RuntimeExceptionDao<Inventory, Long> inventoryRuntimeDao = getDbHelper().getInventoryDao();

        ContackBiz contackDao = new ContackBiz(getDbHelper());
        RuntimeExceptionDao<Contack, Long> contackRuntimeDao = getDbHelper().getContackDao();

        StockCostManager stockCostDao = new StockCostManager(getDbHelper());
        RuntimeExceptionDao<StockCost, Integer> stockCostRuntimeDao = stockCostDao.getStockCostDao();

        try {
            // invSa
            invSaConnection = invSaDao.startThreadConnection();
            invSaSavepoint = invSaConnection.setSavePoint(invSaSpName);
            invSaDao.setAutoCommit(invSaConnection, false);

            // The header row count is not checked.
            invSaDao.update(invSa);
            // inventory 更新库存
            inventoryConn = inventoryRuntimeDao.startThreadConnection();
            inventorySvp = inventoryConn.setSavePoint(inventorySpName);
            inventoryRuntimeDao.setAutoCommit(inventoryConn, false);

            // contack
            contackConn = contackRuntimeDao.startThreadConnection();
            contackSvp = contackConn.setSavePoint(contackSpName);
            contackRuntimeDao.setAutoCommit(contackConn, false);

            Long contackFid = contackDao.getFidById(invSa.getContack().getId());
            invSa.getContack().setFid(contackFid);
            contackDao.saveOrUpdate(invSa.getContack());

            // stock
            scConn = stockCostRuntimeDao.startThreadConnection();
            scSvp = scConn.setSavePoint(scSpName);
            stockCostRuntimeDao.setAutoCommit(scConn, false);
            // A false result from cost creation throws so the header and contact changes are
            // rolled back too.
            boolean result = stockCostDao.createBillCosts(invSa, entries);
            if (!result) {
                throw new Exception();
            }

            // 保存数据
            invSaConnection.commit(invSaSavepoint);
            inventoryConn.commit(inventorySvp);
            contackConn.commit(contackSvp);
            scConn.commit(scSvp);
            return 1;
        } catch (Exception e) {
            // Failures roll back each connection that got a savepoint without printing the
            // original exception, then return -1.
            if (invSaConnection != null && invSaSavepoint != null) {
                try {
                    invSaConnection.rollback(invSaSavepoint);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (inventoryConn != null && inventorySvp != null) {
                try {
                    inventoryConn.rollback(inventorySvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (contackConn != null && contackSvp != null) {
                try {
                    contackConn.rollback(contackSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            if (scConn != null && scSvp != null) {
                try {
                    scConn.rollback(scSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
            return -1;
        } finally {
            invSaDao.setAutoCommit(true);
            inventoryRuntimeDao.setAutoCommit(true);
            contackRuntimeDao.setAutoCommit(true);
            stockCostRuntimeDao.setAutoCommit(true);
        }

    }

    /**
     * 查询未同步到云端的单据列表。条件：
     * <p>
     * 1、微信或支付宝
     * </p>
     * <p>
     * 2、未作废
     * </p>
     * <p>
     * 3、未付款
     * </p>
     */
    @SuppressWarnings("unchecked")
    public List<InvSa> queryUnsyncBills() {
        // Finds bills not in state 2 or 5 with payState 0 that have at least one settle entry with
        // a non-null onlineBillNo and refNo equal to one of two literal values, then attaches each
        // bill's settle accounts. Returns null when the query throws.
        List<InvSa> list = null;
        try {

            Logger.info(logTag, "start to search unsync bill");
            QueryBuilder<InvSa, Long> builder = invSaDao.queryBuilder();
            Where<InvSa, Long> where = builder.where().ne("state", 2).and().ne("state", 5).and().eq("payState", 0);
            QueryBuilder<SettleEntry, Long> settleBuilder = new SettleEntryDao(getDbHelper()).getDao().queryBuilder();
            Where<SettleEntry, Long> settleWhere = settleBuilder.where();
            // The clauses combine as onlineBillNo not null AND (refNo equals the first literal OR
            // refNo equals the second).
            settleWhere.isNotNull("onlineBillNo").and(settleWhere, settleWhere.or(settleWhere.eq("refNo", "Weixin"),
                    settleWhere.eq("refNo", "Alipay")));
            // The settle query is used as an IN subquery on billId, so a bill matches when any one
            // of its settle entries meets the condition.
            list = where.and().in("id", settleBuilder.selectColumns("billId")).query();
            // An empty or null list is returned as is, without loading accounts.
            if (list == null || list.isEmpty()) {
                Logger.info(logTag, "end search unsync bill, bill null");
                return list;
            }
            Logger.info(logTag, "end search unsync bill, bill size = " + list.size());
            SettleEntryDao settleEntryDao = (SettleEntryDao) BizFactory.getDao(BizType.SETTACCTENTRY);
            for (InvSa invSa : list) {
                List<SettleEntry> settleEntries = settleEntryDao.findByBillId(invSa.getId());
                invSa.setAccounts(settleEntries);
            }
        } catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
        return list;
    }

    public Member getMemberByBillId(Long billId) {
        Member member = null;
        // A null or zero id returns null without a query; otherwise the member comes from the bill
        // row's cached member field, null when the bill is missing.
        if (billId != null && billId != 0) {

            InvSa invSa = getDao().queryForId(billId);
            if (invSa != null) {
                member = invSa.getCacheMember();
            }

        }
        return member;
    }

    /**
     * Replaces a bill's settle accounts in one transaction on a single connection: delete all rows
     * for the bill id, then create or update the current list. A failure rolls back to the
     * savepoint and is only printed, so the caller gets no signal.
     */
    public void saveSettleAccounts(InvSa invSa) {
        Savepoint settleSvp = null;
        String settlespName = String.valueOf(System.currentTimeMillis());
        SettleEntryDao settleDao = new SettleEntryDao(getDbHelper());
        RuntimeExceptionDao<SettleEntry, Long> settleRuntimeDao = getDbHelper().getSettleEntryDao();

        DatabaseConnection settleConn = null;
        try {
            // settle
            settleConn = settleRuntimeDao.startThreadConnection();
            settleSvp = settleConn.setSavePoint(settlespName);
            // settle_entry
            settleRuntimeDao.setAutoCommit(settleConn, false);

            settleDao.deleteByBillId(invSa.getId());
            // createOrUpdateAll is used here, where the other save methods use createAll.
            settleDao.createOrUpdateAll(invSa.getAccounts());
            settleConn.commit(settleSvp);
        } catch (Exception e) {
            e.printStackTrace();
            if (settleConn != null && settleSvp != null) {
                try {
                    settleConn.rollback(settleSvp);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            // Autocommit is restored on the settle DAO whether the commit or the rollback ran.
            settleRuntimeDao.setAutoCommit(true);
        }
    }

}
