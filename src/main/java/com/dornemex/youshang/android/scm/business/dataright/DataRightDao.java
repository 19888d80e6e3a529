/*
 * Stores the user's data-right records and links each one to the local row that its server item id
 * refers to. saveDataRights replaces the whole table inside one ORMLite transaction, filling in
 * names for class "8" entries, and then calls syncLocalItemIds. syncLocalItemIds reads the stored
 * rights back, looks up the local rows by server id and writes each right again with its
 * localItemId. Item classes are string codes: "2" and "4" are Contack rows, "16" Inventory, "1"
 * Location and "32" SettAcct.
 */
package com.dornemex.youshang.android.scm.business.dataright;

import android.text.TextUtils;

import com.j256.ormlite.misc.TransactionManager;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.dataright.DataRight;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class DataRightDao extends OrmLiteDao<DataRight> {

    public DataRightDao(DatabaseHelper helper) {
        super(helper);
    }

    /**
     * Deletes every stored right before inserting, so the table ends up holding exactly the given
     * list, and a null or empty list leaves it empty. A class "8" right takes its name from names
     * by itemId, and gets null when the map has no such entry. A SQLException from the transaction
     * is only printed, so callers cannot tell that a save failed.
     */
    public void saveDataRights(final List<DataRight> rights, final Map<String, String> names) {
        try {
            TransactionManager.callInTransaction(getDao().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() {
                            deleteAll();
                            if (rights != null && !rights.isEmpty()) {
                                for (DataRight right : rights) {
                                    if ("8".equals(right.itemClassId) && names != null) {
                                        right.name = names.get(right.itemId);
                                    }
                                    getDao().create(right);
                                }
                            }
                            // Runs after the inserts, inside the callable, so it reads back the
                            // rows just created.
                            syncLocalItemIds();
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for an fdb admin user or when no rights are stored. Otherwise it collects
     * server ids per item class, does one lookup per kind and builds server-id to local-id maps.
     * It then writes every right back with createOrUpdate, including rights of other classes,
     * whose localItemId stays as it was.
     */
    public static void syncLocalItemIds() {
        if (!YSApplication.isFdbAdmin()) {
            List<DataRight> rights = ((DataRightDao) BizFactory
                    .getCommonDao(BizFactory.BizType.DATA_RIGHT)).listAll();
            if (rights != null && !rights.isEmpty()) {
                // The sets drop duplicate item ids before the lookups.
                Set<Long> contactIds = new HashSet<Long>();
                Set<Long> invenIds = new HashSet<Long>();
                Set<Long> locationIds = new HashSet<Long>();
                Set<Long> settaccIds = new HashSet<Long>();
                for (DataRight right : rights) {
                    if (!TextUtils.isEmpty(right.itemId)) {
                        if ("2".equals(right.itemClassId) || "4".equals(right.itemClassId)) {
                            contactIds.add(ParseUtils.parseLong(right.itemId));
                        } else if ("16".equals(right.itemClassId)) {
                            invenIds.add(ParseUtils.parseLong(right.itemId));
                        } else if ("1".equals(right.itemClassId)) {
                            locationIds.add(ParseUtils.parseLong(right.itemId));
                        } else if ("32".equals(right.itemClassId)) {
                            settaccIds.add(ParseUtils.parseLong(right.itemId));
                        }
                    }
                }
                List<Contack> contacks = ((ContackBiz) BizFactory
                        .getDao(BizFactory.BizType.CONTACK)).listByFids(contactIds);
                // Only this map is created even when nothing is found, so a contact right with no
                // match gets localItemId null. The other maps stay null when their lookup is
                // empty, and their rights keep the localItemId they already had.
                Map<Long, String> contactIdMap = new HashMap<Long, String>();
                if (contacks != null && !contacks.isEmpty()) {
                    for (Contack contack : contacks) {
                        // When several rows share an id, the first one returned keeps the entry,
                        // here and in the maps below.
                        if (contack != null && !contactIdMap.containsKey(contack.getFid())) {
                            contactIdMap.put(contack.getFid(), String.valueOf(contack.getId()));
                        }
                    }
                }

                List<Inventory> inventories = ((InventoryBusiness) BizFactory
                        .getDao(BizFactory.BizType.INVENTORY)).listByFids(invenIds);
                Map<Long, String> invenIdMap = null;
                if (inventories != null && !inventories.isEmpty()) {
                    invenIdMap = new HashMap<Long, String>();
                    for (Inventory inventory : inventories) {
                        if (inventory != null && !invenIdMap.containsKey(inventory.getFid())) {
                            invenIdMap.put(inventory.getFid(), String.valueOf(inventory.getId()));
                        }
                    }
                }

                List<Location> locations = ((LocationDao) BizFactory
                        .getCommonDao(BizFactory.BizType.LOCATION)).findByLocationIds(locationIds);
                Map<Long, String> locationIdMap = null;
                if (locations != null && !locations.isEmpty()) {
                    locationIdMap = new HashMap<Long, String>();
                    for (Location location : locations) {
                        if (location != null && !locationIdMap.containsKey(location.getLocationid())) {
                            locationIdMap.put(location.getLocationid(), String.valueOf(location.getId()));
                        }
                    }
                }

                List<SettAcct> settaccs = ((SettAcctManager) BizFactory
                        .getCommonDao(BizFactory.BizType.SETTACCT)).listByFids(settaccIds);
                Map<Long, String> settaccIdMap = null;
                if (settaccs != null && !settaccs.isEmpty()) {
                	settaccIdMap = new HashMap<Long, String>();
                    for (SettAcct settacc : settaccs) {
                        if (settacc != null && !settaccIdMap.containsKey(settacc.getFid())) {
                        	settaccIdMap.put(settacc.getFid(), String.valueOf(settacc.getId()));
                        }
                    }
                }
                
                for (DataRight right : rights) {
                    if (!TextUtils.isEmpty(right.itemId)) {
                        if ("2".equals(right.itemClassId) || "4".equals(right.itemClassId)) {
                            right.localItemId = contactIdMap.get(ParseUtils.parseLong(right.itemId));
                        } else if ("1".equals(right.itemClassId) && locationIdMap != null) {
                            right.localItemId = locationIdMap.get(ParseUtils.parseLong(right.itemId));
                        } else if ("16".equals(right.itemClassId) && invenIdMap != null) {
                            // For example, a class "16" right with itemId "1005" and an inventory
                            // row with fid 1005 and local id 7 gets localItemId "7".
                            right.localItemId = invenIdMap.get(ParseUtils.parseLong(right.itemId));
                        } else if ("32".equals(right.itemClassId) && settaccIdMap != null) {
                        	right.localItemId = settaccIdMap.get(ParseUtils.parseLong(right.itemId));
                        }
                    }
                    ((DataRightDao) BizFactory.getCommonDao(BizFactory.BizType.DATA_RIGHT)).getDao().createOrUpdate(
                            right);
                }
            }
        }
    }
}
