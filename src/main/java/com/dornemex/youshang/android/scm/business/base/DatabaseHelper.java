/*
 * Opens, creates and migrates the app's local SQLite store through ORMLite, and hands out cached
 * DAOs for the model types. The constructor picks the database file from the current FDB and
 * service id and fixes the schema version at 29. Android then calls onCreate for a new file, which
 * builds the model tables and seeds a default assist row, or onUpgrade for an older file, which
 * walks upgradeToNew's chain of numbered steps. Each step alters tables with raw SQL, mostly
 * guarded by columnExists so a column is added once, and several rebuild a table by renaming it,
 * recreating it from its model class and copying rows across. Callers obtain the shared helper
 * through getDatabaseHelper and fetch DAOs from synchronized getters that build each DAO on first
 * use and keep it until releaseDaos clears the cache.
 */
package com.dornemex.youshang.android.scm.business.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.model.brand.InventoryBrand;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.sync.SynchHelper;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.capitaltransfer.CapTrans;
import com.dornemex.youshang.android.scm.model.capitaltransfer.TransFunds;
import com.dornemex.youshang.android.scm.model.company.Company;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.Supplier;
import com.dornemex.youshang.android.scm.model.dataright.DataRight;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.InventoryPrice;
import com.dornemex.youshang.android.scm.model.inventory.InventoryStore;
import com.dornemex.youshang.android.scm.model.inventory.InventoryWarning;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.UnitType;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiInvs;
import com.dornemex.youshang.android.scm.model.inventory.invoi.in.InvoiinItem;
import com.dornemex.youshang.android.scm.model.inventory.invoi.out.InvoioutItem;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpo.InvPoEntry2;
import com.dornemex.youshang.android.scm.model.invpu.InvEntryPu;
import com.dornemex.youshang.android.scm.model.invpu.InvPu;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.model.location.LocationInventory;
import com.dornemex.youshang.android.scm.model.oris.Oris;
import com.dornemex.youshang.android.scm.model.oris.otherex.OtherEx;
import com.dornemex.youshang.android.scm.model.oris.otherin.OtherIn;
import com.dornemex.youshang.android.scm.model.payment.Payment;
import com.dornemex.youshang.android.scm.model.receipt.Receipt;
import com.dornemex.youshang.android.scm.model.right.RightInfo;
import com.dornemex.youshang.android.scm.model.right.UserRight;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.model.stockcost.StockCost;
import com.dornemex.youshang.android.scm.model.sys.SystemProfile;
import com.dornemex.youshang.android.scm.model.transfer.Transfer;
import com.dornemex.youshang.android.scm.model.transfer.TransferEntry;
import com.dornemex.youshang.android.scm.model.verifica.VerificaEntry;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;

import java.sql.SQLException;
import java.util.Date;

/**
 * Extends OrmLiteSqliteOpenHelper, which supplies the connectionSource field that the upgrade
 * steps pass to TableUtils. The steps use that field rather than the connectionSource parameter
 * handed to onUpgrade, and they pair it with the SQLiteDatabase argument for raw SQL.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Cached DAOs, each null until its getter first runs and set back to null by releaseDaos.
     * Every read and write of these fields goes through methods synchronized on this helper.
     */
    private RuntimeExceptionDao<InvPu, Long> invPuDao = null;

    private RuntimeExceptionDao<InvPu2, Long> invPu2Dao = null;

    private RuntimeExceptionDao<InvPo2, Long> invPoDao = null;

    private RuntimeExceptionDao<InvEntryPu, Long> invEntryPuDao = null;

    private RuntimeExceptionDao<Inventory, Long> inventoryDao = null;

    /**
     * Keyed by Integer, unlike every other DAO here, which is keyed by Long.
     */
    private RuntimeExceptionDao<StockCost, Integer> stockCostDao = null;

    private RuntimeExceptionDao<InventrySa, Long> invEntrySaDao = null;

    private RuntimeExceptionDao<InvPuEntry2, Long> invPuEntry2Dao = null;

    private RuntimeExceptionDao<Contack, Long> contackDao = null;

    private RuntimeExceptionDao<Company, Long> companyDao = null;

    private RuntimeExceptionDao<InvEntrySo, Long> inventorySoDao = null;

    private RuntimeExceptionDao<InvPoEntry2, Long> invPoEntry2Dao = null;

    private RuntimeExceptionDao<Supplier, Long> supplierDao = null;

    private RuntimeExceptionDao<InvSa, Long> invSaDao = null;

    private RuntimeExceptionDao<InvSo, Long> invSoDao = null;

    private RuntimeExceptionDao<Assist, Long> assistDao = null;

    private RuntimeExceptionDao<Unit, Long> unitDao = null;

    private RuntimeExceptionDao<UnitType, Long> unitTypeDao = null;

    private RuntimeExceptionDao<InventoryStore, Long> invstoreDao = null;

    private RuntimeExceptionDao<Receipt, Long> receiptDao = null;

    private RuntimeExceptionDao<Payment, Long> paymentDao = null;

    private RuntimeExceptionDao<SettAcct, Long> settAcctDao = null;

    private RuntimeExceptionDao<VerificaEntry, Long> verificaDao = null;

    private RuntimeExceptionDao<SettleEntry, Long> settleEntryDao = null;

    private RuntimeExceptionDao<LocationInventory, Long> locationInvDao = null;

    private RuntimeExceptionDao<Transfer, Long> transferDao = null;

    private RuntimeExceptionDao<TransferEntry, Long> transferEntryDao = null;

    private RuntimeExceptionDao<Location, Long> locationDao = null;

    private RuntimeExceptionDao<InvoiinItem, Long> invoiinDao = null;

    private RuntimeExceptionDao<InvoioutItem, Long> invoioutDao = null;

    private RuntimeExceptionDao<InvoiInvs, Long> invoiInvsDao = null;

    private RuntimeExceptionDao<OtherIn, Long> otherInDao = null;

    private RuntimeExceptionDao<OtherEx, Long> otherExDao = null;

    private RuntimeExceptionDao<Oris, Long> orisDao = null;

    private RuntimeExceptionDao<CapTrans, Long> capTransDao = null;

    private RuntimeExceptionDao<TransFunds, Long> transFundsDao = null;

    private RuntimeExceptionDao<Staff, Long> staffDao = null;

    private RuntimeExceptionDao<InvSku, Long> invSkuDao = null;

    private RuntimeExceptionDao<SystemProfile, Long> sysProfDao = null;

    private RuntimeExceptionDao<InventoryPrice, Long> invPriceDao = null;
    private RuntimeExceptionDao<SerialNum, Long> serialNumDao = null;

    private RuntimeExceptionDao<DataRight, Long> dataRightDao = null;

    private RuntimeExceptionDao<Warranty, Long> warrantyDao = null;

    /**
     * Chooses the database file. No FDB, or an FDB whose id is 0, gives the shared file
     * youshang_scm.db. Any other FDB gives youshang_scm_<serviceId>.db, built from YSApplication's
     * service id rather than the FDB's own id, so two FDBs with nonzero ids share a file whenever
     * the service id is the same.
     */
    public static String createDatabaseNameWithFdb(FDB fdb) {
        if (fdb == null || fdb.getId().longValue() == 0) {
            return "youshang_scm.db";
        }
        return "youshang_scm_" + YSApplication.getServiceId() + ".db";
    }

    public DatabaseHelper(Context context) {
        // The version 29 passed here must equal both the highest bound in upgradeToNew and the
        // value it returns; a new schema change needs a step guarded by version < 30, a return of
        // 30 and 30 here. The file name is fixed when the helper is built, so a different FDB
        // needs a new helper instance.
        super(context, createDatabaseNameWithFdb(YSApplication.getFdb()), null, 29);
        // Computes the name a second time only to log it; the FDB is read again at this moment.
        String databaseName = createDatabaseNameWithFdb(YSApplication.getFdb());
        Logger.info("DatabaseHelper", "--------------------- DatabaseHelper Start ---------------------");
        Logger.info("DatabaseHelper", "Changed database: " + databaseName);
        Logger.info("DatabaseHelper", "--------------------- DatabaseHelper End ---------------------");
    }

    /**
     * Runs when the database file has no schema yet. Any SQLException from table creation or
     * seeding is logged and rethrown unchecked, so opening the database fails instead of going on
     * with a partial schema.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Logger.info("DatabaseHelper", "--------------------- onCreate ---------------------");
            Logger.debug("DatabaseHelper", "Version: " + database.getVersion());
            // createTable, unlike createTableIfNotExists, throws if the table is already there,
            // and the catch below turns that into a RuntimeException that ends onCreate.
            TableUtils.createTable(connectionSource, Assist.class);
            TableUtils.createTable(connectionSource, Company.class);
            TableUtils.createTable(connectionSource, Inventory.class);
            TableUtils.createTable(connectionSource, InvSa.class);
            TableUtils.createTable(connectionSource, Contack.class);
            TableUtils.createTable(connectionSource, InventrySa.class);
            TableUtils.createTable(connectionSource, Unit.class);
            TableUtils.createTable(connectionSource, CapTrans.class);
            TableUtils.createTable(connectionSource, TransFunds.class);
            TableUtils.createTable(connectionSource, OtherIn.class);
            TableUtils.createTable(connectionSource, OtherEx.class);
            TableUtils.createTable(connectionSource, Oris.class);
            TableUtils.createTable(connectionSource, InvoiinItem.class);
            TableUtils.createTable(connectionSource, InvoioutItem.class);
            TableUtils.createTable(connectionSource, InvoiInvs.class);
            TableUtils.createTable(connectionSource, InvPo2.class);
            TableUtils.createTable(connectionSource, InvPoEntry2.class);
            TableUtils.createTable(connectionSource, InvPu.class);
            TableUtils.createTable(connectionSource, InvEntryPu.class);
            TableUtils.createTable(connectionSource, SerialNum.class);
            TableUtils.createTable(connectionSource, StockCost.class);
            TableUtils.createTable(connectionSource, Location.class);
            TableUtils.createTable(connectionSource, LocationInventory.class);
            TableUtils.createTable(connectionSource, RightInfo.class);
            TableUtils.createTable(connectionSource, UserRight.class);
            TableUtils.createTable(connectionSource, InvSo.class);
            TableUtils.createTable(connectionSource, InvEntrySo.class);
            TableUtils.createTable(connectionSource, InvPu2.class);
            TableUtils.createTable(connectionSource, InvPuEntry2.class);
            TableUtils.createTable(connectionSource, UnitType.class);
            TableUtils.createTable(connectionSource, InventoryWarning.class);
            TableUtils.createTable(connectionSource, SettAcct.class);
            TableUtils.createTable(connectionSource, SettleEntry.class);
            TableUtils.createTable(connectionSource, VerificaEntry.class);
            TableUtils.createTable(connectionSource, Payment.class);
            TableUtils.createTable(connectionSource, Receipt.class);
            TableUtils.createTable(connectionSource, Transfer.class);
            TableUtils.createTable(connectionSource, TransferEntry.class);
            TableUtils.createTable(connectionSource, Staff.class);
            TableUtils.createTable(connectionSource, InvSku.class);
            TableUtils.createTable(connectionSource, SystemProfile.class);
            TableUtils.createTable(connectionSource, InventoryPrice.class);
            // These four use createTableIfNotExists, so a table of the same name that already
            // exists is left as it is instead of ending onCreate.
            TableUtils.createTableIfNotExists(connectionSource, DataRight.class);
            TableUtils.createTableIfNotExists(connectionSource, Warranty.class);
            TableUtils.createTableIfNotExists(connectionSource, InventoryBrand.class);
            TableUtils.createTableIfNotExists(connectionSource, InventoryStore.class);
            // Seeding comes last because it writes through the assist DAO and updates inventory
            // and contack, all of which must already exist.
            seedDefaultData(database, connectionSource);
        } catch (SQLException e) {
            Logger.debug("DatabaseHelper", "Can't create database.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Inserts the root assist row with the fixed id 1, parentId 0, level 1 and zero state and
     * dataType, then sets state, dataType and fdbId to 0 on every row present in inventory and
     * contack. The DAO write throws an unchecked exception on failure, which the SQLException
     * catch in onCreate does not handle.
     */
    private void seedDefaultData(SQLiteDatabase database, ConnectionSource connectionSource) {
        Assist assist = new Assist();
        assist.setName("默认分类");
        assist.setParentId(0L);
        assist.setLevel(1);
        assist.setSortIndex(0);
        // An explicit id is set so the seeded row is 1; dedupeDefaultAssist treats a kept id of 1
        // specially when it renumbers rows sharing this name.
        assist.setId(1L);
        assist.setTypeNumber("trade");
        assist.setDataType(0);
        assist.setState(0);
        getAssistDao().create(assist);
        database.execSQL("update inventory set state = 0,dataType = 0,fdbId = 0");
        database.execSQL("update contack set state = 0,dataType = 0,fdbId = 0");
    }

    /**
     * Runs when the file's stored version is below 29. It logs both versions, runs the upgrade
     * chain from oldVersion and writes the resulting version into the file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Logger.warn("DatabaseHelper", "--------------------- onUpgrade ---------------------");
        Logger.warn("DatabaseHelper", "oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // Starts from oldVersion so a caught failure leaves this value untouched; on success
        // upgradeToNew replaces it with 29.
        int version = oldVersion;
        try {
            if (false) {
                SQLException exception = null;
                throw exception;
            }
            // Only java.sql.SQLException is caught here. An android.database.SQLException or other
            // runtime exception that a step does not catch itself leaves onUpgrade before
            // setVersion runs.
            version = upgradeToNew(database, connectionSource, version);
        } catch (SQLException e) {
            e.printStackTrace();
            // Shows a long toast through the application context; the stack trace is printed but
            // not passed to ErrorReporter.
            Toast.makeText(YSApplication.getAppContext(), "数据升级失败", Toast.LENGTH_LONG).show();
        }
        // After a caught failure version still holds oldVersion, so that number is written
        // back.
        database.setVersion(version);
    }

    /**
     * Applies every step whose bound exceeds the starting version, in ascending order, so a file
     * at any older version passes once through each later step. The version value is not advanced
     * between steps; each check compares against the original number. Example: version 26 fails
     * every check up to version < 26 and runs addInventoryWeighColumn, addInvsaCacheMemberColumn
     * and createInventoryStoreTable. Each step must therefore cope with the schema left by all
     * earlier ones, and a new step goes at the end with the next bound.
     */
    public int upgradeToNew(SQLiteDatabase database, ConnectionSource connectionSource, int version) {
        if (version < 2) {
            createRightTables(database);
        }
        if (version < 3) {
            addUnitColumns(database);
        }
        if (version < 4) {
            migrateStateValues(database);
        }
        if (version < 5) {
            migrateAssistTable(database);
        }
        if (version < 6) {
            dedupeDefaultAssist(database);
        }
        if (version < 7) {
            fixUnitTypeId(database);
        }
        if (version < 8) {
            createTransferTables(database);
        }
        if (version < 9) {
            addRemainQtyColumn(database);
        }
        if (version < 10) {
            createStaffTable(database);
        }
        if (version < 11) {
            addVipPriceColumns(database);
        }
        if (version < 12) {
            addDiscountColumnsAndAbs(database);
        }
        if (version < 13) {
            addSkuColumnsAndRebuildContack(database);
        }
        if (version < 14) {
            rebuildTransferEntry(database);
        }
        if (version < 15) {
            createInvoiTablesAndProfileColumns(database);
        }
        if (version < 16) {
            rebuildInvoiinvs(database);
        }
        if (version < 17) {
            migrateInventrySaAndPuEntry(database);
        }
        if (version < 18) {
            addContackCardColumns(database);
        }
        if (version < 19) {
            addCapTransAndPayColumns(database);
        }
        if (version < 20) {
            addPaymentPayorColumns(database);
        }
        if (version < 21) {
            addSystemProfilePriceTaxColumns(database);
        }
        if (version < 22) {
            markTransferResync(database);
        }
        if (version < 23) {
            addSettAcctShowPayColumns(database);
        }
        if (version < 24) {
            addSettleEntryPayColumns(database);
        }
        if (version < 25) {
            addInvsaMemberCashierColumns(database);
        }
        if (version < 26) {
            addInventoryBrandColumn(database);
        }
        if (version < 27) {
            addInventoryWeighColumn(database);
        }
        if (version < 28) {
            addInvsaCacheMemberColumn(database);
        }
        if (version < 29) {
            createInventoryStoreTable(database);
        }
        // Returns 29 whenever the chain completes, including when a step caught and swallowed its
        // own error, so a partly applied step is not retried on the next open.
        version = 29;
        return version;
    }

    /**
     * Uses the inherited connectionSource; createTableIfNotExists leaves an existing table alone.
     * A SQLException is printed and otherwise dropped, and the chain goes on.
     */
    private void createInventoryStoreTable(SQLiteDatabase database) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, InventoryStore.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds invsa.cacheMember as a blob only when missing. Any exception is caught, printed and its
     * cause handed to ErrorReporter, and the upgrade carries on.
     */
    private void addInvsaCacheMemberColumn(SQLiteDatabase database) {
        try {
            if (!columnExists(database, "invsa", "cacheMember", "blob")) {
                database.execSQL("alter table invsa add column cacheMember blob");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e.getCause());
        }
    }

    /**
     * Adds inventory.weigh with default 0, so existing rows read 0 rather than null.
     */
    private void addInventoryWeighColumn(SQLiteDatabase database) {
        try {
            if (!columnExists(database, "inventory", "weigh", "SMALLINT")) {
                database.execSQL("alter table inventory add column weigh SMALLINT default 0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e.getCause());
        }
    }

    /**
     * Adds inventory.brandId when missing and then makes sure the InventoryBrand table exists; the
     * table call runs even when the column was already present. Only SQLException is caught, so an
     * unchecked error from execSQL leaves the step and the upgrade.
     */
    private void addInventoryBrandColumn(SQLiteDatabase database) {
        try {
            if (!columnExists(database, "inventory", "brandId", "LONG")) {
                database.execSQL("alter table inventory add column brandId LONG");
            }
            TableUtils.createTableIfNotExists(connectionSource, InventoryBrand.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds five member and cashier columns to invsa, each only if missing, then fills all five on
     * every invsa row from existing data and raises the SynchHelper flag. Because the catch covers
     * Exception, a failing alter or update skips the rest of the step, including the flag, and is
     * only reported.
     */
    private void addInvsaMemberCashierColumns(SQLiteDatabase database) {
        try {
            if (!columnExists(database, "invsa", "memberId", "LONG")) {
                database.execSQL("alter table invsa add column memberId LONG");
            }
            if (!columnExists(database, "invsa", "memberName", "VARCHAR")) {
                database.execSQL("alter table invsa add column memberName VARCHAR");
            }
            if (!columnExists(database, "invsa", "cashierId", "LONG")) {
                database.execSQL("alter table invsa add column cashierId LONG");
            }
            if (!columnExists(database, "invsa", "cashierName", "VARCHAR")) {
                database.execSQL("alter table invsa add column cashierName VARCHAR");
            }
            if (!columnExists(database, "invsa", "memberPhone", "VARCHAR")) {
                database.execSQL("alter table invsa add column memberPhone VARCHAR");
            }
            // Backfills every row: cashierId copies empId and cashierName is the name of the staff
            // row matched through empId; memberId copies contack_id, and memberName and
            // memberPhone come from the contack row with that id. No match gives null in the
            // looked-up column. Example: a row with empId 7 and contack_id 3 gets cashierId 7,
            // staff 7's name, memberId 3 and contack 3's name and phone.
            database.execSQL("UPDATE invsa SET "
                    + "cashierId = empId, "
                    + "cashierName = (select name from staff where empId = staff.id), "
                    + "memberId = contack_id, "
                    + "memberName = (select name from contack where contack_id = contack.id), "
                    + "memberPhone = (select phone from contack where contack_id = contack.id)");
            SynchHelper.setIsUpdateFor17(true);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e.getCause());
        }
    }

    /**
     * Adds six VARCHAR columns to settleentry, each guarded by columnExists so a rerun adds none
     * twice; existing rows hold null in them.
     */
    private void addSettleEntryPayColumns(SQLiteDatabase database) {
        try {
            if (!columnExists(database, "settleentry", "payRefNo", "VARCHAR")) {
                database.execSQL("alter table settleentry add column payRefNo VARCHAR");
            }
            if (!columnExists(database, "settleentry", "payDeviceNo", "VARCHAR")) {
                database.execSQL("alter table settleentry add column payDeviceNo VARCHAR");
            }
            if (!columnExists(database, "settleentry", "payTerminalNo", "VARCHAR")) {
                database.execSQL("alter table settleentry add column payTerminalNo VARCHAR");
            }
            if (!columnExists(database, "settleentry", "payStoreNo", "VARCHAR")) {
                database.execSQL("alter table settleentry add column payStoreNo VARCHAR");
            }
            if (!columnExists(database, "settleentry", "payTrxid", "VARCHAR")) {
                database.execSQL("alter table settleentry add column payTrxid VARCHAR");
            }
            if (!columnExists(database, "settleentry", "tradeType", "VARCHAR")) {
                database.execSQL("alter table settleentry add column tradeType VARCHAR");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(e.getCause());
        }
    }

    /**
     * Raises the SynchHelper flag and stores need_re_sync_inventory as true in the service
     * preferences before any schema change, so both stay set even if a later alter fails. It then
     * adds two SMALLINT columns with default 0 to settacct and two VARCHAR columns to settleentry,
     * and creates the Warranty table if absent.
     */
    private void addSettAcctShowPayColumns(SQLiteDatabase database) {
        try {
            SynchHelper.setIsUpdateFor17(true);
            PreferencesUtil.getInstance().putBoolean(PreferencesUtil.PrefType.service, "need_re_sync_inventory", true);
            if (!columnExists(database, "settacct", "isShowPay", "SMALLINT")) {
                database.execSQL("alter table settacct add column isShowPay SMALLINT default 0");
            }
            if (!columnExists(database, "settacct", "isOnlinePay", "SMALLINT")) {
                database.execSQL("alter table settacct add column isOnlinePay SMALLINT default 0");
            }
            if (!columnExists(database, "settleentry", "onlineBillNo", "VARCHAR")) {
                database.execSQL("alter table settleentry add column onlineBillNo VARCHAR");
            }
            if (!columnExists(database, "settleentry", "onlineTradeNo", "VARCHAR")) {
                database.execSQL("alter table settleentry add column onlineTradeNo VARCHAR");
            }
            TableUtils.createTableIfNotExists(connectionSource, Warranty.class);
        } catch (SQLException e) {
            e.printStackTrace();
            ErrorReporter.reportError(e.getCause());
        }
    }

    /**
     * Changes no schema: raises the SynchHelper flag and stores need_re_sync_transfer as true in
     * the service preferences.
     */
    private void markTransferResync(SQLiteDatabase database) {
        SynchHelper.setIsUpdateFor17(true);
        PreferencesUtil.getInstance().putBoolean(PreferencesUtil.PrefType.service, "need_re_sync_transfer", true);
    }

    /**
     * Adds ProductPriceContainTax to systemprofile with default 0, three fsrcBill columns to
     * invpuentry2, three srcBill columns to inventrySa and imgUrl to invsku. SQLite matches table
     * names without regard to case, so inventrySa here and inventrysa in other steps reach the
     * same table. No try block surrounds it, so an execSQL error leaves the upgrade.
     */
    private void addSystemProfilePriceTaxColumns(SQLiteDatabase database) {
        if (!columnExists(database, "systemprofile", "ProductPriceContainTax", "SMALLINT")) {
            database.execSQL("alter table systemprofile add column ProductPriceContainTax SMALLINT default 0");
        }
        if (!columnExists(database, "invpuentry2", "fsrcBillNo", "VARCHAR")) {
            database.execSQL("alter table invpuentry2 add column fsrcBillNo VARCHAR");
        }
        if (!columnExists(database, "invpuentry2", "fsrcBillId", "INTEGER")) {
            database.execSQL("alter table invpuentry2 add column fsrcBillId INTEGER");
        }
        if (!columnExists(database, "invpuentry2", "fsrcBillEntryId", "INTEGER")) {
            database.execSQL("alter table invpuentry2 add column fsrcBillEntryId INTEGER");
        }
        if (!columnExists(database, "inventrySa", "srcBillNo", "VARCHAR")) {
            database.execSQL("alter table inventrySa add column srcBillNo VARCHAR");
        }
        if (!columnExists(database, "inventrySa", "srcBillId", "INTEGER")) {
            database.execSQL("alter table inventrySa add column srcBillId INTEGER");
        }
        if (!columnExists(database, "inventrySa", "srcBillEntryId", "INTEGER")) {
            database.execSQL("alter table inventrySa add column srcBillEntryId INTEGER");
        }
        if (!columnExists(database, "invsku", "imgUrl", "VARCHAR")) {
            database.execSQL("alter table invsku add column imgUrl VARCHAR");
        }
    }

    /**
     * Adds payorName and payorId to payment, payeeId and payeeName to receipt, and
     * localBindUserName to staff and location. The flag and the three need_re_sync preferences are
     * written after the alters, so an alter failure leaves them unset.
     */
    private void addPaymentPayorColumns(SQLiteDatabase database) {
        if (!columnExists(database, "payment", "payorName", "VARCHAR")) {
            database.execSQL("alter table payment add column payorName VARCHAR");
        }
        if (!columnExists(database, "payment", "payorId", "INTEGER")) {
            database.execSQL("alter table payment add column payorId INTEGER");
        }
        if (!columnExists(database, "receipt", "payeeId", "INTEGER")) {
            database.execSQL("alter table receipt add column payeeId INTEGER");
        }
        if (!columnExists(database, "receipt", "payeeName", "VARCHAR")) {
            database.execSQL("alter table receipt add column payeeName VARCHAR");
        }
        if (!columnExists(database, "staff", "localBindUserName", "VARCHAR")) {
            database.execSQL("alter table staff add column localBindUserName VARCHAR");
        }
        if (!columnExists(database, "location", "localBindUserName", "VARCHAR")) {
            database.execSQL("alter table location add column localBindUserName VARCHAR");
        }
        SynchHelper.setIsUpdateFor17(true);
        PreferencesUtil.getInstance().putBoolean(PreferencesUtil.PrefType.service, "need_re_sync_receipt", true);
        PreferencesUtil.getInstance().putBoolean(PreferencesUtil.PrefType.service, "need_re_sync_invoiin", true);
        PreferencesUtil.getInstance().putBoolean(PreferencesUtil.PrefType.service, "need_re_sync_invoiout", true);
    }

    /**
     * Creates the CapTrans and TransFunds tables if missing, then adds payUniqueNo, thirdPartyNo
     * and payState to invsa and localBind to location and staff. Only SQLException, which
     * TableUtils throws, is caught; an unchecked error from execSQL leaves the step.
     */
    private void addCapTransAndPayColumns(SQLiteDatabase database) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, CapTrans.class);
            TableUtils.createTableIfNotExists(connectionSource, TransFunds.class);
            if (!columnExists(database, "invsa", "payUniqueNo", "VARCHAR")) {
                database.execSQL("alter table invsa add column payUniqueNo VARCHAR");
            }
            if (!columnExists(database, "invsa", "thirdPartyNo", "VARCHAR")) {
                database.execSQL("alter table invsa add column thirdPartyNo VARCHAR");
            }
            if (!columnExists(database, "invsa", "payState", "INTEGER")) {
                database.execSQL("alter table invsa add column payState INTEGER");
            }
            if (!columnExists(database, "location", "localBind", "VARCHAR")) {
                database.execSQL("alter table location add column localBind VARCHAR");
            }
            if (!columnExists(database, "staff", "localBind", "VARCHAR")) {
                database.execSQL("alter table staff add column localBind VARCHAR");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ErrorReporter.reportError(e.getCause());
        }
    }

    /**
     * Adds five contack columns, AutoFillSettAmount to SystemProfile with default 1, purUnitId and
     * saleUnitId to inventory with default 0, and six sku-prefixed price columns to invsku.
     * Columns given a default read that value on existing rows; the others read null.
     */
    private void addContackCardColumns(SQLiteDatabase database) {
        if (!columnExists(database, "contack", "cardNo", "VARCHAR")) {
            database.execSQL("alter table contack add column cardNo VARCHAR");
        }
        if (!columnExists(database, "contack", "points", "DOUBLE")) {
            database.execSQL("alter table contack add column points DOUBLE default 0");
        }
        if (!columnExists(database, "contack", "desc", "VARCHAR")) {
            database.execSQL("alter table contack add column desc VARCHAR");
        }
        if (!columnExists(database, "contack", "createTime", "DATE")) {
            database.execSQL("alter table contack add column createTime DATE");
        }
        if (!columnExists(database, "contack", "contackType", "INTEGER")) {
            database.execSQL("alter table contack add column contackType INTEGER default 0");
        }
        // SystemProfile is written in a different case from systemprofile elsewhere; SQLite table
        // names ignore case, so both refer to one table.
        if (!columnExists(database, "SystemProfile", "AutoFillSettAmount", "SMALLINT")) {
            database.execSQL("alter table SystemProfile add column AutoFillSettAmount SMALLINT default 1");
        }
        if (!columnExists(database, "inventory", "purUnitId", "INTEGER")) {
            database.execSQL("alter table inventory add column purUnitId INTEGER default 0");
        }
        if (!columnExists(database, "inventory", "saleUnitId", "INTEGER")) {
            database.execSQL("alter table inventory add column saleUnitId INTEGER default 0");
        }
        if (!columnExists(database, "invsku", "skuSalePrice", "VARCHAR")) {
            database.execSQL("alter table invsku add column skuSalePrice VARCHAR");
        }
        if (!columnExists(database, "invsku", "skuRetailPrice", "VARCHAR")) {
            database.execSQL("alter table invsku add column skuRetailPrice VARCHAR");
        }
        if (!columnExists(database, "invsku", "skuVipPrice", "VARCHAR")) {
            database.execSQL("alter table invsku add column skuVipPrice VARCHAR");
        }
        if (!columnExists(database, "invsku", "skuRatePrice1", "VARCHAR")) {
            database.execSQL("alter table invsku add column skuRatePrice1 VARCHAR");
        }
        if (!columnExists(database, "invsku", "skuRatePrice2", "VARCHAR")) {
            database.execSQL("alter table invsku add column skuRatePrice2 VARCHAR");
        }
        if (!columnExists(database, "invsku", "skuPurPrice", "VARCHAR")) {
            database.execSQL("alter table invsku add column skuPurPrice VARCHAR");
        }
    }

    /**
     * In one transaction: adds columns to several tables, rebuilds inventrySa and InvPuEntry2 by
     * copying their rows into freshly created tables, rewrites ids in the invoi tables and creates
     * five tables if missing. An android.database.SQLException from any statement is caught and
     * the transaction ends without being marked successful, yet the SynchHelper flag is raised
     * afterwards in every case.
     */
    private void migrateInventrySaAndPuEntry(SQLiteDatabase database) {
        // SQLiteOpenHelper already runs onUpgrade inside its own transaction, so this one is
        // nested within it.
        database.beginTransaction();
        try {
            // Both invso columns hang on the single isClose check, so they are added as a pair
            // only when isClose is absent.
            if (!columnExists(database, "invso", "isClose", "SMALLINT")) {
                database.execSQL("alter table invso add column isClose SMALLINT default 0 ");
                database.execSQL("alter table invso add column billStatus SMALLINT default 0 ");
            }
            if (!columnExists(database, "invPo2", "isClose", "SMALLINT")) {
                database.execSQL("alter table invPo2 add column isClose SMALLINT default 0 ");
            }
            if (!columnExists(database, "inventryso", "salePrice", "VARCHAR")) {
                database.execSQL("alter table inventryso add column salePrice VARCHAR");
            }
            if (!columnExists(database, "inventryso", "disRate", "VARCHAR")) {
                database.execSQL("alter table inventryso add column disRate VARCHAR");
            }
            if (!columnExists(database, "inventryso", "desc", "VARCHAR")) {
                database.execSQL("alter table inventryso add column desc VARCHAR");
            }
            if (!columnExists(database, "inventryso", "taxRate", "VARCHAR")) {
                database.execSQL("alter table inventryso add column taxRate VARCHAR");
            }
            if (!columnExists(database, "inventryso", "tax", "VARCHAR")) {
                database.execSQL("alter table inventryso add column tax VARCHAR");
            }
            if (!columnExists(database, "inventryso", "taxPrice", "VARCHAR")) {
                database.execSQL("alter table inventryso add column taxPrice VARCHAR");
            }
            if (!columnExists(database, "inventryso", "taxAmount", "VARCHAR")) {
                database.execSQL("alter table inventryso add column taxAmount VARCHAR");
            }
            if (!columnExists(database, "invpuentry2", "taxPrice", "VARCHAR")) {
                database.execSQL("alter table invpuentry2 add column taxPrice VARCHAR");
            }
            if (!columnExists(database, "invpuentry2", "salePrice", "VARCHAR")) {
                database.execSQL("alter table invpuentry2 add column salePrice VARCHAR");
            }
            if (!columnExists(database, "invpoentry2", "taxPrice", "VARCHAR")) {
                database.execSQL("alter table invpoentry2 add column taxPrice VARCHAR");
            }
            if (!columnExists(database, "invpoentry2", "salePrice", "VARCHAR")) {
                database.execSQL("alter table invpoentry2 add column salePrice VARCHAR");
            }
            if (!columnExists(database, "inventory", "isSerNum", "SMALLINT")) {
                database.execSQL("alter table inventory add column isSerNum SMALLINT default 0 ");
            }
            if (!columnExists(database, "invsa", "makeDate", "date")) {
                database.execSQL("alter table invsa add column makeDate date");
            }
            if (!columnExists(database, "invsa", "userName", "VARCHAR")) {
                database.execSQL("alter table invsa add column userName VARCHAR");
            }
            if (!columnExists(database, "invsa", "realName", "VARCHAR")) {
                database.execSQL("alter table invsa add column realName VARCHAR");
            }
            if (!columnExists(database, "invso", "makeDate", "date")) {
                database.execSQL("alter table invso add column makeDate date");
            }
            if (!columnExists(database, "invso", "userName", "VARCHAR")) {
                database.execSQL("alter table invso add column userName VARCHAR");
            }
            if (!columnExists(database, "invso", "realName", "VARCHAR")) {
                database.execSQL("alter table invso add column realName VARCHAR");
            }
            if (!columnExists(database, "transfer", "userName", "VARCHAR")) {
                database.execSQL("alter table transfer add column userName VARCHAR");
            }
            if (!columnExists(database, "transfer", "realName", "VARCHAR")) {
                database.execSQL("alter table transfer add column realName VARCHAR");
            }
            if (!columnExists(database, "invoioutitem", "fcreateDate", "date")) {
                database.execSQL("alter table invoioutitem add column fcreateDate date");
            }
            if (!columnExists(database, "invoiinitem", "fcreateDate", "date")) {
                database.execSQL("alter table invoiinitem add column fcreateDate date");
            }
            if (!columnExists(database, "payment", "realName", "VARCHAR")) {
                database.execSQL("alter table payment add column realName VARCHAR");
            }
            if (!columnExists(database, "payment", "createDate", "date")) {
                database.execSQL("alter table payment add column createDate date");
            }
            if (!columnExists(database, "receipt", "realName", "VARCHAR")) {
                database.execSQL("alter table receipt add column realName VARCHAR");
            }
            if (!columnExists(database, "receipt", "createDate", "date")) {
                database.execSQL("alter table receipt add column createDate date");
            }
            // 重建 inventrySa 与 InvPuEntry2 表并迁移旧数据
            database.execSQL("alter table inventrySa rename to _inventrySa");
            database.execSQL("alter table InvPuEntry2 rename to _InvPuEntry2");
            // createTable builds each table under its original name from the current InventrySa
            // and InvPuEntry2 classes. A failure is reported here, and the insert below then
            // raises, which the outer catch handles.
            try {
                TableUtils.createTable(connectionSource, InventrySa.class);
                TableUtils.createTable(connectionSource, InvPuEntry2.class);
            } catch (SQLException e) {
                Logger.debug("DatabaseHelper", e.getMessage(), e.getCause());
                ErrorReporter.reportError(e.getCause());
            }
            // Copies only the listed columns from the renamed table. A column of the new table
            // outside the list takes its declared default or null, and an old column outside the
            // list is lost when _inventrySa is dropped. The two lists must stay in the same order,
            // since INSERT ... SELECT matches by position.
            database.execSQL(new StringBuilder().append("insert into inventrySa(").append(
                    "fentryId,invSaId,invtryId,qty,price,amount,transType,unitId,fdbId,storeId,disAmount,skuId,skuName ").append(
                    ") select ").append(
                            "fentryId,invSaId,invtryId,qty,price,amount,transType,unitId,fdbId,storeId,disAmount,skuId,skuName ").append(
                            " from _inventrySa").toString());
            database.execSQL("drop table _inventrySa");
            // Same copy for InvPuEntry2; every listed column must exist in _InvPuEntry2, or the
            // select fails and the outer catch ends the transaction without success.
            database.execSQL(new StringBuilder().append("insert into InvPuEntry2(").append(
                    "fdbid,fbillId,fentryId,fdate,ftransType,fcategoryId,finvId,flocationId,fmainUnitId,fmainQty,fassistQty,funitRate,fQty,finout,fisFree,fisInv,fprice,fisTax,fdisRate,fdisAmount,famount,ftaxRate,ftax,ftaxAmount,fcostRule,fisCost,funitCost,fcost,finvoiceMainQty,finvoiceAssistQty,fcustQtyMain,fcustQtyAssist,fdesc,fpayAmount,fspecialPrice,fcostId,finvoiceId,faccountId,fpriceId,fpriceEntryId,fsrcOrderEntryId,fsrcOrderId,fModifyDate,skuId,skuName").append(
                    ") select ").append(
                            "fdbid,fbillId,fentryId,fdate,ftransType,fcategoryId,finvId,flocationId,fmainUnitId,fmainQty,fassistQty,funitRate,fQty,finout,fisFree,fisInv,fprice,fisTax,fdisRate,fdisAmount,famount,ftaxRate,ftax,ftaxAmount,fcostRule,fisCost,funitCost,fcost,finvoiceMainQty,finvoiceAssistQty,fcustQtyMain,fcustQtyAssist,fdesc,fpayAmount,fspecialPrice,fcostId,finvoiceId,faccountId,fpriceId,fpriceEntryId,fsrcOrderEntryId,fsrcOrderId,fModifyDate,skuId,skuName").append(
                            " from _InvPuEntry2").toString());
            database.execSQL("drop table _InvPuEntry2");
            if (!columnExists(database, "inventory", "isWarranty", "SMALLINT")) {
                database.execSQL("alter table inventory add column isWarranty SMALLINT default 0");
            }
            // Rewrites fbuId from a contack fid to that contack's local id; IFNULL turns an
            // unmatched value into 0. Example: fbuId 500, where the contack with fid 500 has id
            // 12, becomes 12; fbuId 501 with no such contack becomes 0. A second pass over the
            // same rows would look the new ids up as fids.
            database.execSQL("UPDATE invoiinitem SET "
                    + "fbuId = IFNULL((SELECT id FROM contack WHERE contack.fid = fbuId), 0)");
            database.execSQL("UPDATE invoioutitem SET "
                    + "fbuId = IFNULL((SELECT id FROM contack WHERE contack.fid = fbuId), 0)");
            // Same kind of rewrite for invoiinvs but without IFNULL: an flocationId with no
            // matching location.locationid, or an finvId with no matching inventory.fid, becomes
            // null.
            database.execSQL("UPDATE invoiinvs SET "
                    + "flocationId = (SELECT id FROM location WHERE location.locationid = flocationId)");
            database.execSQL("UPDATE invoiinvs SET "
                    + "finvId = (SELECT id FROM inventory WHERE inventory.fid = finvId)");
            // Errors in this inner block are reported and swallowed, so they do not stop
            // setTransactionSuccessful below.
            try {
                TableUtils.createTableIfNotExists(connectionSource, OtherIn.class);
                TableUtils.createTableIfNotExists(connectionSource, OtherEx.class);
                TableUtils.createTableIfNotExists(connectionSource, Oris.class);
                TableUtils.createTableIfNotExists(connectionSource, SerialNum.class);
                TableUtils.createTableIfNotExists(connectionSource, DataRight.class);
            } catch (SQLException e) {
                e.printStackTrace();
                ErrorReporter.reportError(e.getCause());
            }
            // Reached only when every execSQL above succeeded.
            database.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        // Runs after endTransaction whatever the outcome, including after a caught failure.
        SynchHelper.setIsUpdateFor17(true);
    }

    /**
     * Rebuilds invoiinvs by rename, create and copy, then adds columns to contack and
     * systemprofile. Only the rebuild sits in the try: if createTable throws, the copy and drop
     * are skipped and the rows stay in _invoiinvs, while the column steps below still run. Nothing
     * here runs inside a transaction of its own.
     */
    private void rebuildInvoiinvs(SQLiteDatabase database) {
        try {
            database.execSQL("alter table invoiinvs rename to _invoiinvs");
            TableUtils.createTable(connectionSource, InvoiInvs.class);
            // The copy includes id, so each row keeps its primary key in the new table.
            database.execSQL("insert into invoiinvs("
                    + "famount, fdescription, fentryId, id, finvId, finvoiId, flocationId, "
                    + "flocationName, fprice, fqty, fskuId, fskuName, funitId) "
                    + " select "
                    + "famount, fdescription, fentryId, id, finvId, finvoiId, flocationId, "
                    + "flocationName, fprice, fqty, fskuId, fskuName, funitId from _invoiinvs");
            database.execSQL("drop table _invoiinvs");
        } catch (SQLException e) {
            Logger.debug("DatabaseHelper", e.getMessage(), e.getCause());
            ErrorReporter.reportError(e.getCause());
        }

        // mobile 字段改变, contack
        if (!columnExists(database, "contack", "mobile", "VARCHAR")) {
            // Only when mobile is first added: copies each contack's phone into mobile and then
            // overwrites phone. The order matters; swapping the two updates would copy the
            // overwritten value into mobile.
            database.execSQL("alter table contack add column mobile VARCHAR");
            database.execSQL("UPDATE contack set mobile = phone");
            database.execSQL("UPDATE contack set phone = \"\"");
        }
        // 增加 periodMoney 字段, contack
        if (!columnExists(database, "contack", "periodMoney", "VARCHAR")) {
            database.execSQL("alter table contack add column periodMoney VARCHAR");
        }
        // 增加 amount 字段,  contack
        if (!columnExists(database, "contack", "amount", "VARCHAR")) {
            database.execSQL("alter table contack add column amount VARCHAR");
        }
        // 增加 LastClearDate 字段,  SystemProfile
        if (!columnExists(database, "systemprofile", "LastClearDate", "VARCHAR")) {
            database.execSQL("alter table systemprofile add column LastClearDate VARCHAR");
        }
    }

    /**
     * Creates six tables if missing, adds a run of systemprofile columns, the SMALLINT ones with
     * default 0, and finally sets modifyRemoteTime on every inventory row to one fixed timestamp
     * string. Table errors are reported and the column steps still run.
     */
    private void createInvoiTablesAndProfileColumns(SQLiteDatabase database) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, InvoiinItem.class);
            TableUtils.createTableIfNotExists(connectionSource, InvoioutItem.class);
            TableUtils.createTableIfNotExists(connectionSource, InvoiInvs.class);
            TableUtils.createTableIfNotExists(connectionSource, InvPo2.class);
            TableUtils.createTableIfNotExists(connectionSource, InvPoEntry2.class);
            TableUtils.createTableIfNotExists(connectionSource, InventoryPrice.class);
        } catch (SQLException e) {
            Logger.debug("DatabaseHelper", e.getMessage(), e.getCause());
            ErrorReporter.reportError(e.getCause());
        }
        // 增加 TaxRequiredInput 字段 ,  SystemProfile
        if (!columnExists(database, "systemprofile", "TaxRequiredInput", "VARCHAR")) {
            database.execSQL("alter table systemprofile add column TaxRequiredInput VARCHAR");
        }
        // 增加 SkuRequired 字段, SystemProfile
        if (!columnExists(database, "systemprofile", "SkuRequired", "SMALLINT")) {
            database.execSQL("alter table systemprofile add column SkuRequired SMALLINT default 0");
        }
        if (!columnExists(database, "systemprofile", "CompanyPostalCode", "VARCHAR")) {
            database.execSQL("alter table systemprofile add column CompanyPostalCode VARCHAR");
        }
        if (!columnExists(database, "systemprofile", "Phone", "VARCHAR")) {
            database.execSQL("alter table systemprofile add column Phone VARCHAR");
        }
        if (!columnExists(database, "systemprofile", "ISWARRANTY", "SMALLINT")) {
            database.execSQL("alter table systemprofile add column ISWARRANTY SMALLINT default 0");
        }
        if (!columnExists(database, "systemprofile", "Fax", "VARCHAR")) {
            database.execSQL("alter table systemprofile add column Fax VARCHAR");
        }
        if (!columnExists(database, "systemprofile", "CompanyName", "VARCHAR")) {
            database.execSQL("alter table systemprofile add column CompanyName VARCHAR");
        }
        if (!columnExists(database, "systemprofile", "CompanyAddr", "VARCHAR")) {
            database.execSQL("alter table systemprofile add column CompanyAddr VARCHAR");
        }
        if (!columnExists(database, "systemprofile", "ISSERNUM", "SMALLINT")) {
            database.execSQL("alter table systemprofile add column ISSERNUM SMALLINT default 0");
        }
        if (!columnExists(database, "systemprofile", "DefaultInvAcctMethod", "VARCHAR")) {
            database.execSQL("alter table systemprofile add column DefaultInvAcctMethod VARCHAR");
        }
        if (!columnExists(database, "systemprofile", "EnableStorage", "SMALLINT")) {
            database.execSQL("alter table systemprofile add column EnableStorage SMALLINT default 0");
        }
        if (!columnExists(database, "systemprofile", "TaxRequiredCheck", "SMALLINT")) {
            database.execSQL("alter table systemprofile add column TaxRequiredCheck SMALLINT default 0");
        }
        if (!columnExists(database, "systemprofile", "HasOnlineStore", "SMALLINT")) {
            database.execSQL("alter table systemprofile add column HasOnlineStore SMALLINT default 0");
        }
        database.execSQL("update inventory set modifyRemoteTime = '1900-01-01 00:00:01.000000'");
    }

    /**
     * Works in three phases: creates SystemProfile if missing; adds isCheck and checkName to
     * payment, receipt, invsa, transfer and invso and fisCheck to invpu2; then rebuilds
     * transferentry and resets modifyRemoteTime on six tables. Only the createTable calls are
     * guarded, so an execSQL error leaves the upgrade.
     */
    private void rebuildTransferEntry(SQLiteDatabase database) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, SystemProfile.class);
        } catch (SQLException e) {
            Logger.debug("DatabaseHelper", e.getMessage(), e.getCause());
            ErrorReporter.reportError(e.getCause());
        }
        // 增加 isCheck   checkName 字段  , payment
        if (!columnExists(database, "payment", "isCheck", "SMALLINT")) {
            database.execSQL("alter table payment add column isCheck SMALLINT default 0");
        }
        if (!columnExists(database, "payment", "checkName", "VARCHAR")) {
            database.execSQL("alter table payment add column checkName VARCHAR");
        }

        // 增加 isCheck   checkName 字段  , receipt
        if (!columnExists(database, "receipt", "isCheck", "SMALLINT")) {
            database.execSQL("alter table receipt add column isCheck SMALLINT default 0");
        }
        if (!columnExists(database, "receipt", "checkName", "VARCHAR")) {
            database.execSQL("alter table receipt add column checkName VARCHAR");
        }

        // 增加 fisCheck 字段  , invpu2
        if (!columnExists(database, "invpu2", "fisCheck", "SMALLINT")) {
            database.execSQL("alter table invpu2 add column fisCheck SMALLINT default 0");
        }

        // 增加 isCheck   checkName  字段  , invsa
        if (!columnExists(database, "invsa", "isCheck", "SMALLINT")) {
            database.execSQL("alter table invsa add column isCheck SMALLINT default 0");
        }
        if (!columnExists(database, "invsa", "checkName", "VARCHAR")) {
            database.execSQL("alter table invsa add column checkName VARCHAR");
        }

        // 增加 isCheck   checkName 字段  , transfer
        if (!columnExists(database, "transfer", "isCheck", "SMALLINT")) {
            database.execSQL("alter table transfer add column isCheck SMALLINT default 0");
        }
        if (!columnExists(database, "transfer", "checkName", "VARCHAR")) {
            database.execSQL("alter table transfer add column checkName VARCHAR");
        }

        // 增加 isCheck   checkName 字段  , invso
        if (!columnExists(database, "invso", "isCheck", "SMALLINT")) {
            database.execSQL("alter table invso add column isCheck SMALLINT default 0");
        }
        if (!columnExists(database, "invso", "checkName", "VARCHAR")) {
            database.execSQL("alter table invso add column checkName VARCHAR");
        }
        // transferEntry 重新创建并迁移数据
        database.execSQL("alter table transferentry rename to _transferentry");
        // If creating the new transferentry fails, the error is reported, but the copy below then
        // targets a missing table and its unchecked error leaves the upgrade.
        try {
            TableUtils.createTable(connectionSource, TransferEntry.class);
        } catch (SQLException e) {
            Logger.debug("DatabaseHelper", e.getMessage(), e.getCause());
            ErrorReporter.reportError(e.getCause());
        }
        // Copies the eleven listed columns, id included, from the renamed table by position;
        // columns of the new table outside this list get their defaults.
        database.execSQL("insert into transferentry("
                + "assistType,billId,desc,id,inLocation_id,inv_id,num,outLocation_id,skuId,skuName,unit_id) "
                + " select "
                + "assistType,billId,desc,id,inLocation_id,inv_id,num,outLocation_id,skuId,skuName,unit_id from _transferentry");
        database.execSQL("drop table _transferentry");
        // invpu2, invsa and invso get a fixed timestamp string while transfer, payment and receipt
        // get 0, so modifyRemoteTime holds values of different forms across tables.
        database.execSQL("update invpu2 set modifyRemoteTime = '1900-01-01 00:00:01.000000'");
        database.execSQL("update invsa set modifyRemoteTime = '1900-01-01 00:00:01.000000'");
        database.execSQL("update invso set modifyRemoteTime = '1900-01-01 00:00:01.000000'");
        database.execSQL("update transfer set modifyRemoteTime = 0");
        database.execSQL("update payment set modifyRemoteTime = 0");
        database.execSQL("update receipt set modifyRemoteTime = 0");
    }

    /**
     * Creates InvSku if missing, adds sku and isDelete columns to several tables, rebuilds contack
     * with an explicit column list and resets modifyRemoteTime on five tables. Everything sits in
     * one try that catches only SQLException, which TableUtils throws; an unchecked error from
     * execSQL ends the step and leaves the upgrade.
     */
    private void addSkuColumnsAndRebuildContack(SQLiteDatabase database) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, InvSku.class);
            // location_inventory 增加 skuId , 增加 skuName
            if (!columnExists(database, "location_inventory", "skuId", "bigint")) {
                database.execSQL("alter table location_inventory add column skuId bigint");
            }
            if (!columnExists(database, "location_inventory", "skuName", "VARCHAR")) {
                database.execSQL("alter table location_inventory add column skuName VARCHAR");
            }
            // 增加 skuClassName , 增加 isDelete
            if (!columnExists(database, "inventory", "skuClassId", "bigint")) {
                database.execSQL("alter table inventory add column skuClassId bigint");
            }
            if (!columnExists(database, "inventory", "skuClassAssistId", "bigint")) {
                database.execSQL("alter table inventory add column skuClassAssistId bigint");
            }
            if (!columnExists(database, "inventory", "skuClassName", "VARCHAR")) {
                database.execSQL("alter table inventory add column skuClassName VARCHAR");
            }
            if (!columnExists(database, "inventory", "isDelete", "SMALLINT")) {
                database.execSQL("alter table inventory add column isDelete SMALLINT default 0");
            }

            // location 增加 isdelete 字段
            if (!columnExists(database, "location", "isDelete", "SMALLINT")) {
                database.execSQL("alter table location add column isDelete SMALLINT default 0");
            }
            // staff 增加 isdelete 字段
            if (!columnExists(database, "staff", "isDelete", "SMALLINT")) {
                database.execSQL("alter table staff add column isDelete SMALLINT default 0");
            }
            // contack 重新整理字段
            database.execSQL("update contack set isdelete=0");
            // The update just above zeroes isdelete on every row, so the copy below carries 0 into
            // the rebuilt table. The rename frees the name contack for the table createTable
            // builds from the Contack class.
            database.execSQL("alter table contack rename to _contack");
            TableUtils.createTable(connectionSource, Contack.class);
            // Copies the 35 listed columns by position from _contack; any column the old table had
            // but the list omits is lost when _contack is dropped.
            database.execSQL("insert into contack("
                    + "address,bid,ccategory,city,country,currency,dataType,debt,debtInit,failReason,fdbId,fid,id,im,image,initial,ysregid,type,trade,level,linkMan,linkmanId,modifyRemoteTime,modifyTime,name,number,phone,province,qq,remark,scategory,shortname,state,letter,isdelete) "
                    + " select "
                    + "address,bid,ccategory,city,country,currency,dataType,debt,debtInit,failReason,fdbId,fid,id,im,image,initial,ysregid,type,trade,level,linkMan,linkmanId,modifyRemoteTime,modifyTime,name,number,phone,province,qq,remark,scategory,shortname,state,letter,isdelete from _contack");
            database.execSQL("drop table _contack");

            // inventrysa 增加 skuId , skuName
            if (!columnExists(database, "inventrysa", "skuId", "bigint")) {
                database.execSQL("alter table inventrysa add column skuId bigint");
            }
            if (!columnExists(database, "inventrysa", "skuName", "VARCHAR")) {
                database.execSQL("alter table inventrysa add column skuName VARCHAR");
            }

            // inventryso 增加 skuId , skuName
            if (!columnExists(database, "inventryso", "skuId", "bigint")) {
                database.execSQL("alter table inventryso add column skuId bigint");
            }
            if (!columnExists(database, "inventryso", "skuName", "VARCHAR")) {
                database.execSQL("alter table inventryso add column skuName VARCHAR");
            }

            // invpuentry2 增加 skuId , skuName
            if (!columnExists(database, "invpuentry2", "skuId", "bigint")) {
                database.execSQL("alter table invpuentry2 add column skuId bigint");
            }
            if (!columnExists(database, "invpuentry2", "skuName", "VARCHAR")) {
                database.execSQL("alter table invpuentry2 add column skuName VARCHAR");
            }

            // transferentry 增加 skuId , skuName
            if (!columnExists(database, "transferentry", "skuId", "bigint")) {
                database.execSQL("alter table transferentry add column skuId bigint");
            }
            if (!columnExists(database, "transferentry", "skuName", "VARCHAR")) {
                database.execSQL("alter table transferentry add column skuName VARCHAR");
            }

            // Sets modifyRemoteTime on every row of inventory, invpu2, invsa and invso to one
            // fixed timestamp string, and on transfer to 0.
            database.execSQL("update inventory set modifyRemoteTime = '1900-01-01 00:00:01.000000'");
            database.execSQL("update invpu2 set modifyRemoteTime = '1900-01-01 00:00:01.000000'");
            database.execSQL("update invsa set modifyRemoteTime = '1900-01-01 00:00:01.000000'");
            database.execSQL("update invso set modifyRemoteTime = '1900-01-01 00:00:01.000000'");
            database.execSQL("update transfer set modifyRemoteTime = 0");
        } catch (SQLException e) {
            Logger.debug("DatabaseHelper", e.getMessage(), e.getCause());
            ErrorReporter.reportError(e.getCause());
        }

    }

    /**
     * Adds disAmount, disRate and one more VARCHAR column each to invsa and invso, fentryId to
     * inventrysa, name and way to settleentry and three img columns to inventory, then makes
     * stored amounts and quantities non-negative. No try block surrounds it, so an execSQL error
     * leaves the upgrade.
     */
    private void addDiscountColumnsAndAbs(SQLiteDatabase database) {
        // 增加 disAmount disRate customerfee 字段
        if (!columnExists(database, "invsa", "disAmount", "VARCHAR")) {
            database.execSQL("alter table invsa add column disAmount VARCHAR");
        }
        if (!columnExists(database, "invsa", "disRate", "VARCHAR")) {
            database.execSQL("alter table invsa add column disRate VARCHAR");
        }
        if (!columnExists(database, "invsa", "customerfee", "VARCHAR")) {
            database.execSQL("alter table invsa add column customerfee VARCHAR");
        }
        // 增加 fentryId 字段
        if (!columnExists(database, "inventrysa", "fentryId", "bigint")) {
            database.execSQL("alter table inventrysa add column fentryId bigint");
        }

        // 增加 disAmount disRate totalAmount 字段
        if (!columnExists(database, "invso", "disAmount", "VARCHAR")) {
            database.execSQL("alter table invso add column disAmount VARCHAR");
        }
        if (!columnExists(database, "invso", "disRate", "VARCHAR")) {
            database.execSQL("alter table invso add column disRate VARCHAR");
        }
        if (!columnExists(database, "invso", "totalAmount", "VARCHAR")) {
            database.execSQL("alter table invso add column totalAmount VARCHAR");
        }
        // totalAmount is copied before amount is made absolute, so it keeps the original sign.
        // Example: an invso row with amount -50 ends with totalAmount -50 and amount 50; reversing
        // these two lines would give totalAmount 50.
        database.execSQL("update invso set totalAmount = amount");
        database.execSQL("update invso set amount = abs(amount)");
        // These take abs of amount, rpAmount, totalAmount and qty on invsa, inventryso and
        // inventrysa for every row: -3 becomes 3, and values already non-negative are unchanged.
        database.execSQL("update invsa set amount = abs(amount)");
        database.execSQL("update invsa set rpAmount = abs(rpAmount)");
        database.execSQL("update invsa set totalAmount = abs(totalAmount)");
        database.execSQL("update inventryso set amount = abs(amount)");
        database.execSQL("update inventryso set qty = abs(qty)");
        database.execSQL("update inventrysa set amount = abs(amount)");
        database.execSQL("update inventrysa set qty = abs(qty)");
        // 增加 name, way 字段
        if (!columnExists(database, "settleentry", "name", "VARCHAR")) {
            database.execSQL("alter table settleentry add column name VARCHAR");
        }
        if (!columnExists(database, "settleentry", "way", "VARCHAR")) {
            database.execSQL("alter table settleentry add column way VARCHAR");
        }

        // 增加 imgRemoteUrl imgRemoteTime imgLocalTime
        if (!columnExists(database, "inventory", "imgRemoteUrl", "VARCHAR")) {
            database.execSQL("alter table inventory add column imgRemoteUrl VARCHAR");
        }
        if (!columnExists(database, "inventory", "imgRemoteTime", "bigint")) {
            database.execSQL("alter table inventory add column imgRemoteTime bigint");
        }
        if (!columnExists(database, "inventory", "imgLocalTime", "bigint")) {
            database.execSQL("alter table inventory add column imgLocalTime bigint");
        }
        // Stamps the moment this step runs, in milliseconds, as imgLocalTime on every inventory
        // row that has an image; rows with a null image keep null.
        database.execSQL("update inventory set imgLocalTime=" + new Date().getTime() + " where image is not null");
        // Resets modifyRemoteTime on every inventory row to a fixed string that is not the same
        // literal later steps write.
        database.execSQL("update inventory set modifyRemoteTime = '1900-00-00 00:00:00.000000'");
    }

    /**
     * Adds vipPrice, disRate1 and disRate2 to inventory and an int level to contack, then sets
     * level to 0 only on contack rows with type -10 whose level is still null. Example: a type -10
     * row with null level becomes 0, one with level 2 stays 2, and rows of other types keep null.
     */
    private void addVipPriceColumns(SQLiteDatabase database) {
        if (!columnExists(database, "inventory", "vipPrice", "VARCHAR")) {
            database.execSQL("alter table inventory add column vipPrice VARCHAR");
        }
        if (!columnExists(database, "inventory", "disRate1", "VARCHAR")) {
            database.execSQL("alter table inventory add column disRate1 VARCHAR");
        }
        if (!columnExists(database, "inventory", "disRate2", "VARCHAR")) {
            database.execSQL("alter table inventory add column disRate2 VARCHAR");
        }
        if (!columnExists(database, "contack", "level", "int")) {
            database.execSQL("alter table contack add column level int");
        }
        database.execSQL("update contack set level=0 where type = -10 and level is null");
    }

    /**
     * Creates the Staff table if missing and adds empId to invsa and invso; a TableUtils error is
     * reported and ends the step before the alters.
     */
    private void createStaffTable(SQLiteDatabase database) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Staff.class);
            if (!columnExists(database, "invsa", "empId", "bigint")) {
                database.execSQL("alter table invsa add column empId bigint");
            }
            if (!columnExists(database, "invso", "empId", "bigint")) {
                database.execSQL("alter table invso add column empId bigint");
            }
        } catch (SQLException e) {
            Logger.debug("DatabaseHelper", e.getMessage(), e.getCause());
            ErrorReporter.reportError(e.getCause());
        }
    }

    /**
     * Adds location_inventory.remainQty as VARCHAR with no default, so the following update fills
     * existing rows with 0; rows already holding a value keep it.
     */
    private void addRemainQtyColumn(SQLiteDatabase database) {
        if (!columnExists(database, "location_inventory", "remainQty", "VARCHAR")) {
            database.execSQL("alter table location_inventory add column remainQty VARCHAR");
        }
        // 需要设置默认值为 0
        database.execSQL("update location_inventory set remainQty = 0 where remainQty is null");
    }

    /**
     * Creates the Transfer and TransferEntry tables only if absent; a failure is logged and
     * reported, and the upgrade goes on.
     */
    private void createTransferTables(SQLiteDatabase database) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Transfer.class);
            TableUtils.createTableIfNotExists(connectionSource, TransferEntry.class);
        } catch (SQLException e) {
            Logger.debug("DatabaseHelper", e.getMessage(), e.getCause());
            ErrorReporter.reportError(e.getCause());
        }
    }

    /**
     * Fills null unitTypeId with 0; rows holding a value keep it.
     */
    private void fixUnitTypeId(SQLiteDatabase database) {
        // unit 表中 unitTypeId 为空时，将其设置为0
        database.execSQL("update unit set unitTypeId = 0 where unitTypeId is null");
    }

    /**
     * Makes sure an assist row named 默认分类 with parentId 0, level 1 and typeNumber trade exists,
     * creating one if not, then gives other rows sharing that name, parentId and typeNumber a new
     * id. All of it runs in one transaction that is marked successful only when no exception
     * occurs.
     */
    private void dedupeDefaultAssist(SQLiteDatabase database) {
        database.beginTransaction();
        try {
            boolean isHasDefaultDB = true;
            // This local shadows the field of the same name; both refer to the DAO cached by
            // getAssistDao.
            RuntimeExceptionDao<Assist, Long> assistDao = getAssistDao();
            // Looks the row up by name, parentId, level and typeNumber; queryForFirst returns null
            // when none matches.
            Assist defaultAssist = assistDao
                    .queryBuilder()
                    .where()
                    .eq("name", "默认分类")
                    .and()
                    .eq("parentId", 0L)
                    .and()
                    .eq("level", 1)
                    .and()
                    .eq("typeNumber", "trade").queryForFirst();

            isHasDefaultDB = defaultAssist != null;

            // No id is set on this row, unlike seedDefaultData, which fixes id 1.
            if (!isHasDefaultDB) {
                defaultAssist = new Assist();
                defaultAssist.setName("默认分类");
                defaultAssist.setParentId(0L);
                defaultAssist.setLevel(1);
                defaultAssist.setSortIndex(0);
                defaultAssist.setTypeNumber("trade");
                defaultAssist.setDataType(0);
                defaultAssist.setState(0);
                getAssistDao().create(defaultAssist);
            }
            // The kept row is whatever an unfiltered query returns first from the whole assist
            // table, which need not be the row found or created above; its id drives the
            // renumbering below.
            defaultAssist = assistDao.queryBuilder().queryForFirst();

            // Targets rows with the same name, parentId 0 and typeNumber trade but a different id;
            // level is not part of this filter.
            UpdateBuilder<Assist, Long> updateBuilder = assistDao.updateBuilder();
            updateBuilder
                    .where()
                    .eq("name", "默认分类")
                    .and()
                    .eq("parentId", 0L)
                    .and()
                    .eq("typeNumber", "trade")
                    .and()
                    .not()
                    .eq("id", defaultAssist.getId());
            // Every targeted row gets the same new id: -1 when the kept id is 1, otherwise the
            // kept id minus 1. Example: kept id 1 gives -1; kept id 5 gives 4.
            updateBuilder.updateColumnValue("id", defaultAssist.getId() == 1 ? -1 : defaultAssist.getId() - 1);
            updateBuilder.update();
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * In one transaction: creates five tables if absent, rebuilds assist from _assist with fixed
     * column values, reshapes parents and levels, adds failReason to five tables and categoryId to
     * inventory, and rewrites three id columns through lookups. A SQLException ends the
     * transaction without it being marked successful.
     */
    private void migrateAssistTable(SQLiteDatabase database) {
        database.beginTransaction();
        try {
            TableUtils.createTableIfNotExists(connectionSource, SettAcct.class);
            TableUtils.createTableIfNotExists(connectionSource, SettleEntry.class);
            TableUtils.createTableIfNotExists(connectionSource, VerificaEntry.class);
            TableUtils.createTableIfNotExists(connectionSource, Payment.class);
            TableUtils.createTableIfNotExists(connectionSource, Receipt.class);
            // The rename keeps the old rows readable while createTable builds assist from the
            // current Assist class.
            database.execSQL("alter table assist rename to _assist");
            TableUtils.createTable(connectionSource, Assist.class);
            // Copies assistId into id and sets typeNumber to 'trade' and dataType and state to 0
            // for every row; only these eight columns reach the new table.
            database.execSQL("insert into assist(" +
                    "id,level,name,parentId,sortIndex,typeNumber,dataType,state) " +
                    " select " +
                    "assistId,level,name,parentId,sortIndex,'trade',0,0" +
                    " from _assist");
            database.execSQL("drop table _assist");
            // parentId -1 becomes 0. Then every row not named 默认分类 gains 2 on its level, so level
            // 1 becomes 3 and level 2 becomes 4, while the row with that name is set to level 1
            // and sortIndex 0.
            database.execSQL("update assist set parentId = 0 where parentId = -1");
            database.execSQL("update assist set level = level+2 where name != '默认分类'");
            database.execSQL("update assist set level = 1,sortIndex=0,typeNumber='trade',dataType=0,state=0 where name = '默认分类'");

            // inventory
            if (!columnExists(database, "inventory", "failReason", "VARCHAR")) {
                database.execSQL("alter table inventory add column failReason  VARCHAR");
            }
            // contack
            if (!columnExists(database, "contack", "failReason", "VARCHAR")) {
                database.execSQL("alter table contack add column failReason  VARCHAR");
            }
            // invpu2
            if (!columnExists(database, "invpu2", "failReason", "VARCHAR")) {
                database.execSQL("alter table invpu2 add column failReason  VARCHAR");
            }
            // invsa
            if (!columnExists(database, "invsa", "failReason", "VARCHAR")) {
                database.execSQL("alter table invsa add column failReason  VARCHAR");
            }
            // invso
            if (!columnExists(database, "invso", "failReason", "VARCHAR")) {
                database.execSQL("alter table invso add column failReason  VARCHAR");
            }
            // inventory
            if (!columnExists(database, "inventory", "categoryId", "long")) {
                database.execSQL("alter table inventory add column categoryId long");
            }
            // Rewrites invpuentry2.fbillId from the invpu2 fbillId it held to that invpu2 row's
            // id, and flocationId from a location.locationid to that location's id;
            // location_inventory.locationId gets the same location lookup. Unmatched values become
            // null. Example: fbillId 900, where the invpu2 row with fbillId 900 has id 4, becomes
            // 4.
            database.execSQL("update invpuentry2 set fbillId = (select id from invpu2 where invpu2.fbillId = invpuentry2.fbillId)");
            database.execSQL("update invpuentry2 set flocationId = (select id from location where location.locationid = invpuentry2.flocationId)");
            database.execSQL("update location_inventory set locationId = (select id from location where location.locationid = location_inventory.locationId)");
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * In one transaction: creates six tables if absent, adds unitId to inventrysa and fills it
     * from unit names, and rewrites invsa billNo values. Only SQLException is caught; the
     * transaction then ends without being marked successful.
     */
    private void createRightTables(SQLiteDatabase database) {
        database.beginTransaction();
        try {
            TableUtils.createTableIfNotExists(connectionSource, RightInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, UserRight.class);
            TableUtils.createTableIfNotExists(connectionSource, InvSo.class);
            TableUtils.createTableIfNotExists(connectionSource, InvEntrySo.class);
            TableUtils.createTableIfNotExists(connectionSource, InvPu2.class);
            TableUtils.createTableIfNotExists(connectionSource, InvPuEntry2.class);
            if (!columnExists(database, "inventrysa", "unitId", "long")) {
                database.execSQL("alter table inventrysa add column unitId long");
            }
            // For each inventrysa row, finds its inventory item by invtryId and takes the id of
            // the unit whose name equals that item's unit text; no inventory match or no unit of
            // that name gives null.
            database.execSQL("update inventrysa set unitId = (select unit.id from inventory left join unit on unit.name = inventory.unit where inventory.id = inventrysa.invtryId)");
            // Two passes reshape billNo. XSD-001 first loses its hyphens and gains -L, becoming
            // XSD001-L; the second pass replaces XSD with XS in every value ending in -L, giving
            // XS001-L. The second pass also touches any value that already ended in -L before this
            // step.
            database.execSQL("update invsa set billNo = replace(billNo,'-','')||'-L' where billNo like 'XSD-%'");
            database.execSQL("update invsa set billNo = replace(billNo,'XSD','XS') where billNo like '%-L'");
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * In one transaction: creates UnitType and InventoryWarning tables, adds unit and inventory
     * columns, sets unitTypeId to 0 on every unit row, and adds spec, onlineId and
     * invpu2.modifyRemoteTime when missing. The first six alters are unguarded, so the step
     * expects those columns to be absent; if one exists, execSQL throws an unchecked error that
     * the SQLException catch does not handle.
     */
    private void addUnitColumns(SQLiteDatabase database) {
        database.beginTransaction();
        try {
            TableUtils.createTableIfNotExists(connectionSource, UnitType.class);
            TableUtils.createTableIfNotExists(connectionSource, InventoryWarning.class);
            database.execSQL("alter table unit add column rate decimal(10, 2)");
            database.execSQL("alter table unit add column isDefault smallint");
            database.execSQL("alter table unit add column unitTypeId bigint");
            database.execSQL("alter table unit add column isDelete smallint");
            database.execSQL("alter table unit add column guid bigint");
            database.execSQL("alter table inventory add column highQty decimal(10, 2)");
            database.execSQL("update unit set unitTypeId = 0");
            if (!columnExists(database, "inventory", "spec", "VARCHAR")) {
                database.execSQL("alter table inventory add column spec VARCHAR");
            }
            if (!columnExists(database, "location_inventory", "onlineId", "long")) {
                database.execSQL("alter table location_inventory add column onlineId long");
            }
            if (!columnExists(database, "invpu2", "modifyRemoteTime", "VARCHAR")) {
                database.execSQL("alter table invpu2 add column modifyRemoteTime VARCHAR");
                // modifyRemoteTime is copied from fmodifyTime only when the column is new, and
                // only for rows with dataType 1 and state 0; the rest stay null.
                database.execSQL("update invpu2 set modifyRemoteTime = fmodifyTime where dataType=1 and state = 0");
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Shifts state codes 1, 2 and 3 down by one in unit, unit_type, location and invpu2. The order
     * within each table keeps values apart: 1 to 0 runs first, so the rows that become 1 are
     * exactly those that held 2, and 3 to 2 runs last. Example: rows holding 1, 2 and 3 end
     * holding 0, 1 and 2; running 3 to 2 first would carry the former 3s on to 1.
     */
    private void migrateStateValues(SQLiteDatabase database) {
        database.beginTransaction();
        database.execSQL("update unit set state = 0 where state = 1");
        database.execSQL("update unit set state = 1 where state = 2");
        database.execSQL("update unit set state = 2 where state = 3");
        database.execSQL("update unit_type set state = 0 where state = 1");
        database.execSQL("update unit_type set state = 1 where state = 2");
        database.execSQL("update unit_type set state = 2 where state = 3");
        database.execSQL("update location set state = 0 where state = 1");
        database.execSQL("update location set state = 1 where state = 2");
        database.execSQL("update location set state = 2 where state = 3");
        database.execSQL("update invpu2 set state = 0 where state = 1");
        database.execSQL("update invpu2 set state = 1 where state = 2");
        database.execSQL("update invpu2 set state = 2 where state = 3");
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Only logs. Overriding this stops SQLiteOpenHelper's default throw on downgrade, so a file
     * with a higher stored version opens with its schema unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Logger.warn("DatabaseHelper", "--------------------- onDowngrade ---------------------");
        Logger.warn("DatabaseHelper", "oldVersion: " + oldVersion + ", newVersion: " + newVersion);
    }

    /**
     * Each getter builds its DAO on the first call through getRuntimeExceptionDao and returns the
     * cached instance afterwards. Being synchronized on the helper, concurrent first calls build
     * it only once. The returned DAO rethrows SQLExceptions as runtime exceptions.
     */
    public synchronized RuntimeExceptionDao<Supplier, Long> getSupplierDao() {
        if (supplierDao == null) {
            supplierDao = getRuntimeExceptionDao(Supplier.class);
        }
        return supplierDao;
    }

    public synchronized RuntimeExceptionDao<InvPu, Long> getInvPuDao() {
        if (invPuDao == null) {
            invPuDao = getRuntimeExceptionDao(InvPu.class);
        }
        return invPuDao;
    }

    public synchronized RuntimeExceptionDao<InvPu2, Long> getInvPu2Dao() {
        if (invPu2Dao == null) {
            invPu2Dao = getRuntimeExceptionDao(InvPu2.class);
        }
        return invPu2Dao;
    }

    public synchronized RuntimeExceptionDao<InvEntryPu, Long> getInvEntryPuDao() {
        if (invEntryPuDao == null) {
            invEntryPuDao = getRuntimeExceptionDao(InvEntryPu.class);
        }
        return invEntryPuDao;
    }

    public synchronized RuntimeExceptionDao<Inventory, Long> getInventoryDao() {
        if (inventoryDao == null) {
            inventoryDao = getRuntimeExceptionDao(Inventory.class);
        }
        return inventoryDao;
    }

    public synchronized RuntimeExceptionDao<StockCost, Integer> getStockCostDao() {
        if (stockCostDao == null) {
            stockCostDao = getRuntimeExceptionDao(StockCost.class);
        }
        return stockCostDao;
    }

    public synchronized RuntimeExceptionDao<Company, Long> getCompanyDao() {
        if (companyDao == null) {
            companyDao = getRuntimeExceptionDao(Company.class);
        }
        return companyDao;
    }

    public synchronized RuntimeExceptionDao<InventrySa, Long> getInvEntrySaDao() {
        if (invEntrySaDao == null) {
            invEntrySaDao = getRuntimeExceptionDao(InventrySa.class);
        }
        return invEntrySaDao;
    }

    public synchronized RuntimeExceptionDao<InvPuEntry2, Long> getInvPuEntry2Dao() {
        if (invPuEntry2Dao == null) {
            invPuEntry2Dao = getRuntimeExceptionDao(InvPuEntry2.class);
        }
        return invPuEntry2Dao;
    }

    public synchronized RuntimeExceptionDao<Contack, Long> getContackDao() {
        if (contackDao == null) {
            contackDao = getRuntimeExceptionDao(Contack.class);
        }
        return contackDao;
    }

    public synchronized RuntimeExceptionDao<InvSa, Long> getInvSaDao() {
        if (invSaDao == null) {
            invSaDao = getRuntimeExceptionDao(InvSa.class);
        }
        return invSaDao;
    }

    /**
     * Also called from seedDefaultData and dedupeDefaultAssist, so the assist DAO may first be
     * created while onCreate or onUpgrade is running.
     */
    public synchronized RuntimeExceptionDao<Assist, Long> getAssistDao() {
        if (assistDao == null) {
            assistDao = getRuntimeExceptionDao(Assist.class);
        }
        return assistDao;
    }

    public synchronized RuntimeExceptionDao<Unit, Long> getUnitDao() {
        if (unitDao == null) {
            unitDao = getRuntimeExceptionDao(Unit.class);
        }
        return unitDao;
    }

    public synchronized RuntimeExceptionDao<InventoryStore, Long> getInvstoreDao() {
        if (invstoreDao == null) {
            invstoreDao = getRuntimeExceptionDao(InventoryStore.class);
        }
        return invstoreDao;
    }

    public synchronized RuntimeExceptionDao<UnitType, Long> getUnitTypeDao() {
        if (unitTypeDao == null) {
            unitTypeDao = getRuntimeExceptionDao(UnitType.class);
        }
        return unitTypeDao;
    }

    public synchronized RuntimeExceptionDao<InvEntrySo, Long> getInventorySoDao() {
        if (inventorySoDao == null) {
            inventorySoDao = getRuntimeExceptionDao(InvEntrySo.class);
        }
        return inventorySoDao;
    }

    public synchronized RuntimeExceptionDao<InvPoEntry2, Long> getInvPoEntry2Dao() {
        if (invPoEntry2Dao == null) {
            invPoEntry2Dao = getRuntimeExceptionDao(InvPoEntry2.class);
        }
        return invPoEntry2Dao;
    }

    public synchronized RuntimeExceptionDao<InvSo, Long> getInvSoDao() {
        if (invSoDao == null) {
            invSoDao = getRuntimeExceptionDao(InvSo.class);
        }
        return invSoDao;
    }

    public synchronized RuntimeExceptionDao<SettAcct, Long> getSettAcctDao() {
        if (settAcctDao == null) {
            settAcctDao = getRuntimeExceptionDao(SettAcct.class);
        }
        return settAcctDao;
    }

    public synchronized RuntimeExceptionDao<Receipt, Long> getReceiptDao() {
        if (receiptDao == null) {
            receiptDao = getRuntimeExceptionDao(Receipt.class);
        }
        return receiptDao;
    }

    public synchronized RuntimeExceptionDao<Payment, Long> getPaymentDao() {
        if (paymentDao == null) {
            paymentDao = getRuntimeExceptionDao(Payment.class);
        }
        return paymentDao;
    }

    public synchronized RuntimeExceptionDao<VerificaEntry, Long> getVerificaDao() {
        if (verificaDao == null) {
            verificaDao = getRuntimeExceptionDao(VerificaEntry.class);
        }
        return verificaDao;
    }

    public synchronized RuntimeExceptionDao<SettleEntry, Long> getSettleEntryDao() {
        if (settleEntryDao == null) {
            settleEntryDao = getRuntimeExceptionDao(SettleEntry.class);
        }
        return settleEntryDao;
    }

    public synchronized RuntimeExceptionDao<LocationInventory, Long> getLocationInvDao() {
        if (locationInvDao == null) {
            locationInvDao = getRuntimeExceptionDao(LocationInventory.class);
        }
        return locationInvDao;
    }

    public synchronized RuntimeExceptionDao<Transfer, Long> getTransferDao() {
        if (transferDao == null) {
            transferDao = getRuntimeExceptionDao(Transfer.class);
        }
        return transferDao;
    }

    public synchronized RuntimeExceptionDao<TransferEntry, Long> getTransferEntryDao() {
        if (transferEntryDao == null) {
            transferEntryDao = getRuntimeExceptionDao(TransferEntry.class);
        }
        return transferEntryDao;
    }

    public synchronized RuntimeExceptionDao<Location, Long> getLocationDao() {
        if (locationDao == null) {
            locationDao = getRuntimeExceptionDao(Location.class);
        }
        return locationDao;
    }

    public synchronized RuntimeExceptionDao<InvoiinItem, Long> getInvoiinDao() {
        if (invoiinDao == null) {
            invoiinDao = getRuntimeExceptionDao(InvoiinItem.class);
        }
        return invoiinDao;
    }

    public synchronized RuntimeExceptionDao<InvoioutItem, Long> getInvoioutDao() {
        if (invoioutDao == null) {
            invoioutDao = getRuntimeExceptionDao(InvoioutItem.class);
        }
        return invoioutDao;
    }

    public synchronized RuntimeExceptionDao<InvoiInvs, Long> getInvoiInvsDao() {
        if (invoiInvsDao == null) {
            invoiInvsDao = getRuntimeExceptionDao(InvoiInvs.class);
        }
        return invoiInvsDao;
    }

    public synchronized RuntimeExceptionDao<OtherIn, Long> getOtherInDao() {
        if (otherInDao == null) {
            otherInDao = getRuntimeExceptionDao(OtherIn.class);
        }
        return otherInDao;
    }

    public synchronized RuntimeExceptionDao<OtherEx, Long> getOtherExDao() {
        if (otherExDao == null) {
            otherExDao = getRuntimeExceptionDao(OtherEx.class);
        }
        return otherExDao;
    }

    public synchronized RuntimeExceptionDao<Oris, Long> getOrisDao() {
        if (orisDao == null) {
            orisDao = getRuntimeExceptionDao(Oris.class);
        }
        return orisDao;
    }

    public synchronized RuntimeExceptionDao<CapTrans, Long> getCapTransDao() {
        if (capTransDao == null) {
            capTransDao = getRuntimeExceptionDao(CapTrans.class);
        }
        return capTransDao;
    }

    public synchronized RuntimeExceptionDao<TransFunds, Long> getTransFundsDao() {
        if (transFundsDao == null) {
            transFundsDao = getRuntimeExceptionDao(TransFunds.class);
        }
        return transFundsDao;
    }

    public synchronized RuntimeExceptionDao<Staff, Long> getStaffDao() {
        if (staffDao == null) {
            staffDao = getRuntimeExceptionDao(Staff.class);
        }
        return staffDao;
    }

    public synchronized RuntimeExceptionDao<InvPo2, Long> getInvPoDao() {
        if (invPoDao == null) {
            invPoDao = getRuntimeExceptionDao(InvPo2.class);
        }
        return invPoDao;
    }

    public synchronized RuntimeExceptionDao<InvSku, Long> getInvSkuDao() {
        if (invSkuDao == null) {
            invSkuDao = getRuntimeExceptionDao(InvSku.class);
        }
        return invSkuDao;
    }

    public synchronized RuntimeExceptionDao<SystemProfile, Long> getSysProfDao() {
        if (sysProfDao == null) {
            sysProfDao = getRuntimeExceptionDao(SystemProfile.class);
        }
        return sysProfDao;
    }

    public synchronized RuntimeExceptionDao<InventoryPrice, Long> getInvPriceDao() {
        if (invPriceDao == null) {
            invPriceDao = getRuntimeExceptionDao(InventoryPrice.class);
        }
        return invPriceDao;
    }

    public synchronized RuntimeExceptionDao<SerialNum, Long> getSerialNumDao() {
        if (serialNumDao == null) {
            serialNumDao = getRuntimeExceptionDao(SerialNum.class);
        }
        return serialNumDao;
    }

    public synchronized RuntimeExceptionDao<DataRight, Long> getDataRightDao() {
        if (dataRightDao == null) {
            dataRightDao = getRuntimeExceptionDao(DataRight.class);
        }
        return dataRightDao;
    }

    public synchronized RuntimeExceptionDao<Warranty, Long> getWarrantyDao() {
        if (warrantyDao == null) {
            warrantyDao = getRuntimeExceptionDao(Warranty.class);
        }
        return warrantyDao;
    }

    /**
     * Get the database Helper
     */
    public static synchronized DatabaseHelper getDatabaseHelper(Context context) {
        // Returns the helper that OpenHelperManager shares, creating it on first use and counting
        // each call; each call is paired with OpenHelperManager.releaseHelper so the count can
        // fall to zero and the helper can close.
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /**
     * Release the cached DAOs
     */
    public void releaseDaos() {
        // Clears cached DAO references under the same lock as the getters, so a getter called
        // afterwards builds a fresh DAO for each field cleared here. Fields not listed keep their
        // cached DAO.
        synchronized (this) {
            invSaDao = null;
            invPuDao = null;
            invEntryPuDao = null;
            inventoryDao = null;
            invEntrySaDao = null;
            contackDao = null;
            companyDao = null;
            assistDao = null;
            unitDao = null;
            unitTypeDao = null;
            invstoreDao = null;
            stockCostDao = null;
            supplierDao = null;
            receiptDao = null;
            paymentDao = null;
            settAcctDao = null;
            invSoDao = null;
            verificaDao = null;
            settleEntryDao = null;
            locationInvDao = null;
            transferDao = null;
            transferEntryDao = null;
            locationDao = null;
            invoiinDao = null;
            invoioutDao = null;
            invoiInvsDao = null;
            otherInDao = null;
            otherExDao = null;
            orisDao = null;
            capTransDao = null;
            transFundsDao = null;
            sysProfDao = null;
            invPriceDao = null;
            invPoDao = null;
            staffDao = null;
            dataRightDao = null;
            warrantyDao = null;
        }
    }

    /**
     * Synchronized like the getters, so closing cannot interleave with a getter building a DAO;
     * the DAO cache is left as it is.
     */
    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * 判断数据库表字段类型是否存在
     */
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        // Returns true only when the table has a column of that name, compared without case; a
        // missing table or column gives false.
        boolean result = false;
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (cursor != null) {
            // Scanning goes on after a match; the result stays true once set.
            while (cursor.moveToNext()) {
                if (columnName.equalsIgnoreCase(cursor.getString(1))) {
                    result = true;
                }
            }
            cursor.close();
        }

        return result;
    }

    /**
     * 删除表并创建表
     */
    public synchronized void dropAndCreateTable(ConnectionSource connectionSource, Class<? extends BaseModel> modelClass,
            boolean ignoreErrors) throws YSException {
        // Drops the table for modelClass, passing ignoreErrors through so that, when true, a drop
        // error such as a missing table is ignored, then recreates the table empty from the class.
        // A SQLException from either call is printed and rethrown as YSException carrying its
        // cause.
        try {
            TableUtils.dropTable(connectionSource, modelClass, ignoreErrors);
            TableUtils.createTable(connectionSource, modelClass);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new YSException(e.getCause());
        }
    }
}
