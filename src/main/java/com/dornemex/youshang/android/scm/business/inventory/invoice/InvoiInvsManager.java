/*
 * Stores and removes the line entries of an inventory in/out bill, and passes the serial numbers
 * attached to each entry's inventory item to InventoryBusiness. insertInvs writes each entry and
 * then saves its serial numbers, tagged with the entry's id. loadInvsWithInventory and
 * loadInventory read entries back and reattach each entry's inventory together with its serial
 * numbers. process updates those serial numbers and then deletes every entry of a bill. The
 * serial-number type (4 or 5) comes from a purchase flag, so writes and reads must pass the same
 * flag to address the same records.
 */
package com.dornemex.youshang.android.scm.business.inventory.invoice;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiInvs;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiItem;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;

import java.sql.SQLException;
import java.util.List;

import lombok.SneakyThrows;

public class InvoiInvsManager extends BaseDao<InvoiInvs> {
    /**
     * Field initializers run after the BaseDao constructor returns, so getDbHelper() is called
     * once super(dbHelper) has completed; getDao() hands out this same instance.
     */
    private RuntimeExceptionDao<InvoiInvs, Long> invoiInvsDao = getDbHelper().getInvoiInvsDao();

    public InvoiInvsManager(DatabaseHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    public RuntimeExceptionDao<InvoiInvs, Long> getDao() {
        return invoiInvsDao;
    }

    /**
     * Does nothing for a null list. Serial numbers are saved only when the entry's inventory has
     * isSerNum == 1 and a non-null list; an empty list is still passed to saveSerialNums.
     */
    public void insertInvs(long invoiId, List<InvoiInvs> invsList, boolean isPurchase) {
        if (null == invsList) {
            return;
        }
        InventoryBusiness mInventoryBusiness = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);
        List<SerialNum> serNumList;
        for (InvoiInvs temp : invsList) {
            temp.setInvoiId(invoiId);
            // create must run before the serial loop so that temp.getId() holds the id the entry
            // was stored under, which each serial number copies as its entry id.
            invoiInvsDao.create(temp);

            Inventory inv = temp.getInventory();
            if (null != inv
                    && inv.getIsSerNum() == 1
                    && null != inv.getSerNumList()) {
                serNumList = inv.getSerNumList();
                for (SerialNum sn : serNumList) {
                    sn.setFbillId(temp.getInvoiId().toString());
                    sn.setFid(inv.getFid());
                    sn.setInvId(inv.getId());
                    sn.setFdbId(inv.getFdbId());
                    sn.setEntryId(temp.getId());
                    // A null or empty skuId becomes 0; any other value must parse as a long, or
                    // Long.valueOf throws NumberFormatException.
                    sn.setSkuId(TextUtils.isEmpty(temp.getSkuId()) ? 0
                            : Long.valueOf(temp.getSkuId()));
                    sn.setLocationId(temp.getLocationId());
                    sn.setSkuName(temp.getSkuName());
                    // 序列号类型：采购为4，其他为5
                    sn.setType(isPurchase ? 4 : 5);
                }
                mInventoryBusiness.saveSerialNums(serNumList);
            }
        }
    }

    public int updateInvs(InvoiInvs invoiInvs) {
        // Returns the row count ORMLite reports for the update, which matches on the entry's id.
        return invoiInvsDao.update(invoiInvs);
    }

    /**
     * Returns the list from queryByInvoiId, which is empty when the bill has no entries, with each
     * entry's inventory and serial numbers loaded in place.
     */
    public List<InvoiInvs> loadInvsWithInventory(long invoiId, boolean isPurchase) {
        List<InvoiInvs> invsList = queryByInvoiId(invoiId);
        for (InvoiInvs temp : invsList) {
            loadInventory(temp, isPurchase);
        }
        return invsList;
    }

    public List<InvoiInvs> queryByInvoiId(long invoiId) {
        // finvoiId is the bill-id column; process deletes on the same column.
        return invoiInvsDao.queryForEq("finvoiId", invoiId);
    }

    /**
     * Null entries are skipped. Serial numbers are fetched only when the entry has been stored
     * (non-null id) and the inventory is serial-tracked; they are keyed by entry id, inventory id
     * and the 4/5 type. A null lookup result is still set on the entry, replacing any earlier
     * inventory, while localInvId is set only when one is found. A YSException is printed and
     * swallowed.
     */
    public void loadInventory(InvoiInvs invoiInvs, boolean isPurchase) {
        if (null != invoiInvs) {
            InventoryBusiness mInventoryBusiness = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);
            Inventory inventory;
            try {
                inventory = mInventoryBusiness.findFullByField("id", invoiInvs.getInvId());
                if (null != inventory && null != invoiInvs.getId()
                        && inventory.getIsSerNum() == 1
                        && null != inventory.getId()) {
                    inventory.setSerNumList(
                            mInventoryBusiness.findSerialNums(invoiInvs.getId(), inventory.getId(),
                                    isPurchase ? 4 : 5));
                }
                invoiInvs.setInventory(inventory);
                if (null != inventory) {
                    invoiInvs.setLocalInvId(inventory.getId());
                }
            } catch (YSException e) {
                e.printStackTrace();
            }
        }
    }

    @SneakyThrows
    public <T extends InvoiItem> void process(T item) {
        // Returns without touching the database when the item is null or has no bill id.
        if (null == item || null == item.getBillId()) return;
        try {
            // 交易类型150706按采购处理序列号
            boolean isPurchase = item.getTransType() == 150706L;
            // Entries are loaded together with their inventory first, because the check below
            // needs getIsSerNum from it.
            List<InvoiInvs> invsList = loadInvsWithInventory(item.getBillId(), isPurchase);
            InventoryBusiness mInventoryBusiness = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);
            for (InvoiInvs temp : invsList) {
                Inventory inventory = temp.getInventory();
                if (null != inventory
                        && inventory.getIsSerNum() == 1
                        && null != temp.getId()) {
                    // Called once per serial-tracked entry, keyed by entry id, inventory id and
                    // the same 4/5 type used on insert.
                    mInventoryBusiness.updateSerialNum(temp.getId(), temp.getInvId(),
                            isPurchase ? 4
                                    : 5);
                }
            }
            // Removes all entries of the bill in a single DELETE whose WHERE clause is finvoiId =
            // billId.
            DeleteBuilder<InvoiInvs, Long> deleteBuilder = invoiInvsDao.deleteBuilder();
            deleteBuilder.where().eq("finvoiId", item.getBillId());
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            // The new YSException carries the SQLException's message and that exception's own
            // cause, not the SQLException itself.
            throw new YSException(e.getMessage(), e.getCause());
        }
    }
}
