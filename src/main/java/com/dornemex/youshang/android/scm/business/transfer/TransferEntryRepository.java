/*
 * Stores and loads the line entries of a transfer bill through an ORMLite DAO. It keeps each
 * entry's serial numbers in step through the inventory business object. Saving replaces a bill's
 * entries as a whole: deleteByBillId first passes the old entries' serial numbers to
 * updateSerialNum and deletes the entries, then each new entry is inserted and its serial numbers
 * are stamped and saved. Reading goes through findByBillId, which refreshes each entry's
 * inventory, locations and unit and then attaches serial numbers with loadSerialNums.
 * Serial-number records for these entries are always addressed with type 6.
 */
package com.dornemex.youshang.android.scm.business.transfer;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.transfer.TransferEntry;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * TransferEntryRepository
 */
public class TransferEntryRepository extends BaseDao<TransferEntry> {

    /**
     * DAO for the entry table, taken from the helper at construction; getDao hands the same
     * instance to BaseDao.
     */
    private RuntimeExceptionDao<TransferEntry, Long> transferEntryDao;

    public TransferEntryRepository(DatabaseHelper helper) {
        super(helper);
        transferEntryDao = helper.getTransferEntryDao();
    }

    @Override
    public RuntimeExceptionDao<TransferEntry, Long> getDao() {

        return transferEntryDao;
    }

    /**
     * 保存分录
     *
     * @param entries  分录集合
     * @param billId   调拨单id，为分录的外键
     */
    public boolean saveEntries(List<TransferEntry> entries, Long billId) {
        // A null list returns false and leaves the stored entries untouched. An empty list still
        // deletes the bill's old entries and returns true.
        if (entries != null) {
            InventoryBusiness inventoryRepository = (InventoryBusiness) BizFactory.getDao
                    (BizType.INVENTORY);
            // 删除原单据分录
            deleteByBillId(billId);
            for (TransferEntry entry : entries) {
                // create fills in the generated id on the entry, which is why serial numbers are
                // stamped only after this call. The stored foreign key comes from the entry's own
                // billId; the billId argument is used only for the delete above.
                transferEntryDao.create(entry);

                // 保存序列号
                Inventory inv = entry.getInv();
                // Serial numbers are saved only for inventory flagged isSerNum == 1 with a
                // non-null list; an empty list is still passed to saveSerialNums.
                if (inv != null && inv.getIsSerNum() == 1
                        && inv.getSerNumList() != null) {
                    List<SerialNum> serNums = inv.getSerNumList();
                    for (SerialNum serialNum : serNums) {
                        // entry.getBillId() must be set here, or toString throws a
                        // NullPointerException.
                        serialNum.setFbillId(entry.getBillId().toString());
                        serialNum.setFid(inv.getFid());
                        serialNum.setInvId(inv.getId());
                        serialNum.setFdbId(inv.getFdbId());
                        serialNum.setEntryId(entry.getId());
                        serialNum.setSkuId(entry.getSkuId());
                        serialNum.setSkuName(entry.getSkuName());
                        serialNum.setType(6);
                    }
                    inventoryRepository.saveSerialNums(serNums);
                }
            }
            return true;
        }

        return false;
    }

    public void deleteByBillId(Long billId) {
        if (billId != null) {
            try {
                // 处理分录的序列号
                InventoryBusiness inventoryRepository = (InventoryBusiness) BizFactory.getDao
                        (BizType.INVENTORY);
                // Entries are read through findByBillId so their inventory is refreshed and
                // isSerNum and id are populated before the check below.
                List<TransferEntry> entries = findByBillId(billId);
                for (TransferEntry entry : entries) {
                    Inventory inv = entry.getInv();
                    if (inv != null && inv.getIsSerNum() == 1 && entry
                            .getId() != null) {
                        inventoryRepository.updateSerialNum(entry.getId(), inv.getId(), 6);
                    }
                }

                // The bulk delete runs after the serial-number updates, because deleting first
                // would leave no entry ids to pass to updateSerialNum.
                DeleteBuilder<TransferEntry, Long> subDeleteBuilder = transferEntryDao
                        .deleteBuilder();
                subDeleteBuilder.where().eq("billId", billId);
                subDeleteBuilder.delete();
            } catch (SQLException e) {
                e.printStackTrace();
                // The SQLException is rethrown unchecked, so saveEntries stops before inserting
                // any new entries.
                throw new RuntimeException(e);
            }
        }
    }

    public List<TransferEntry> findByBillId(long billId) {
        List<TransferEntry> entryList = new ArrayList<TransferEntry>();

        try {
            entryList = transferEntryDao.queryBuilder().where()
                    .eq("billId", billId).query();
            if (entryList != null) {
                for (TransferEntry entry : entryList) {
                    // Each foreign object is refreshed from its own DAO so that its fields beyond
                    // the id are filled. The inventory must be refreshed before loadSerialNums
                    // reads isSerNum and id.
                    getDbHelper().getInventoryDao().refresh(entry.getInv());
                    getDbHelper().getLocationDao().refresh(entry.getInLocation());
                    getDbHelper().getLocationDao().refresh(entry.getOutLocation());
                    getDbHelper().getUnitDao().refresh(entry.getUnit());
                    loadSerialNums(entry);
                }
            }
        } catch (SQLException e) {
            Logger.error("test", e.getMessage(), e.getCause());
            ErrorReporter.reportError(e.getCause());
            // On a query failure the error is logged and reported, and any partly loaded list is
            // replaced by an empty one. Callers therefore see the same result as for a bill with
            // no entries.
            entryList = new ArrayList<TransferEntry>();
        }

        return entryList;
    }

    public void loadSerialNums(TransferEntry entry) {
        if (entry != null) {
            InventoryBusiness inventoryRepository = (InventoryBusiness) BizFactory.getDao
                    (BizType.INVENTORY);
            Inventory inv = entry.getInv();
            // Serial numbers are loaded only when the entry is stored and its inventory is
            // serial-numbered and has an id; otherwise the inventory's list is left as it is.
            if (inv != null && entry.getId() != null && inv.getIsSerNum() == 1
                    && inv.getId() != null) {
                List<SerialNum> serNums = inventoryRepository.findSerialNums(entry.getId(),
                        inv.getId(), 6);
                inv.setSerNumList(serNums);
            }

            entry.setInv(inv);
        }
    }

}
