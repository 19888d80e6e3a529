/*
 * Keeps unit types in the local ORMLite database and in step with the cloud, using an integer
 * state column in which 2, 5 and 6 hide a row from listUnitTypes and findById. A cloud pull is
 * meant to run in this order: markLocalAsPending moves cloud-origin rows (dataType 1, state 0) to
 * state 6, saveFromCloud puts each type it matches or creates at state 0, and reconcilePending
 * keeps state-6 types still used in documents and turns the rest to state 5. For upload,
 * listAllWithUnits gathers types with their pending units, and markSynced or resetStateIfNotLocked
 * records the server's answer.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager;
import com.dornemex.youshang.android.scm.business.invso.InvEntrySoDao;
import com.dornemex.youshang.android.scm.business.invpu.InvPuEntryDao;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.UnitType;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UnitTypeBiz extends
        OrmLiteDao<UnitType> {

    private static String TAG = UnitTypeBiz.class.getSimpleName();

    private RuntimeExceptionDao<UnitType, Long> unitTypeDao;

    private DatabaseHelper databaseHelper;

    public UnitTypeBiz(DatabaseHelper databaseHelper) {
        super(databaseHelper);
        this.databaseHelper = databaseHelper;
        this.unitTypeDao = databaseHelper.getUnitTypeDao();
    }

    public boolean hasSameName(Object id, String name) {
        return existsValid(id, "name", name);
    }

    public List<UnitType> listUnitTypes() {
        List<UnitType> list = null;
        QueryBuilder<UnitType, Long> queryBuilder = getDao()
                .queryBuilder();
        try {
            // States 2, 5 and 6 are filtered out; every other state value is listed.
            queryBuilder.where().not().eq("state", 2)
                    .and().not().eq("state", 5)
                    .and().not().eq("state", 6);
            list = queryBuilder.query();
            // Each type gets its active units; a null unit list leaves the type's units as they
            // were. Any SQLException, even while loading units, makes the method return null
            // rather than a partial list.
            UnitDataManager unitdaoUtils = new UnitDataManager(databaseHelper);
            List<Unit> unitList;
            for (UnitType unittype : list) {
                unitList = unitdaoUtils.listActiveByType(unittype.getId());
                if (unitList != null) {
                    unittype.setUnits(unitList);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    public boolean isUsedAsRealUnit(Unit unit) {
        InventoryBusiness business = new InventoryBusiness(
                (DatabaseHelper) getOpenHelper());
        // Any inventory whose realUnit_id holds this unit's local id counts as use.
        Inventory inventory = business.findFullByField("realUnit_id", unit.getId());
        if (inventory != null) {
            return true;
        }
        else {
            return false;
        }
    }

    public int markDeleted(UnitType unitType) {
        if (unitType == null) {
            return 0;
        }
        // Soft delete: the row stays with state 5, which the list and find queries skip; the
        // result is update2's return value.
        unitType.setState(5);
        return update2(unitType);
    }

    /**
     * 校验单位是否在单据中被用过
     */
    public boolean isUnitInUse(Unit unit) {
        // 校验单位是否在销售单中被用过
        InventrySaManager inventrySaUtils = new InventrySaManager(
                (DatabaseHelper) getOpenHelper());
        // Sales entries, sales order entries and purchase entries are checked in that order, and
        // the first hit returns true without querying the rest.
        List<InventrySa> inventrySas = inventrySaUtils.listByField("unitId", unit.getId());
        if (inventrySas != null && inventrySas.size() > 0) {
            return true;
        }

        // 校验单位是否在销售订单中被用过
        InvEntrySoDao invEntrySoDao = new InvEntrySoDao((DatabaseHelper) getOpenHelper());
        List<InvEntrySo> invEntrySos = invEntrySoDao.listByField("unitId", unit.getId());
        if (invEntrySos != null && invEntrySos.size() > 0) {
            return true;
        }

        // 校验单位是否在采购单中被用过
        InvPuEntryDao invPuEntryDao = new InvPuEntryDao(getOpenHelper());
        // Purchase entries keep the unit under "fmainUnitId" rather than "unitId".
        List<InvPuEntry2> invPuEntry2s = invPuEntryDao.listBy("fmainUnitId", unit.getId());
        return invPuEntry2s != null && invPuEntry2s.size() > 0;
    }

    public UnitType findById(Long id) {
        UnitType unitType = null;
        QueryBuilder<UnitType, Long> queryBuilder = getDao().queryBuilder();
        try {
            queryBuilder.where().eq("id", id).and().not().eq("state", 2)
                    .and().not().eq("state", 5)
                    .and().not().eq("state", 6);
            List<UnitType> list = queryBuilder.query();
            if (list != null && list.size() != 0) {
                unitType = list.get(0);
                List<Unit> units = new UnitDataManager(databaseHelper).listActiveByType(unitType.getId());
                if (units != null) {
                    unitType.setUnits(units);
                }
            }
        } catch (SQLException e) {
            // Null thus covers an absent id, a hidden state and a query error alike.
            e.printStackTrace();
            unitType = null;
        }
        return unitType;
    }

    public boolean existsByName(String name) {
        boolean exists = false;
        QueryBuilder<UnitType, Long> queryBuilder = getDao()
                .queryBuilder();
        try {
            // No state filter here, so a type in state 5 or 6 with this name still counts; errors
            // are printed and reported as false.
            queryBuilder.where().eq("name", name);
            if (queryBuilder.queryForFirst() != null) {
                exists = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return exists;
    }

    public void markLocalAsPending() {
        try {
            UpdateBuilder<UnitType, Long> builder = getDao()
                    .updateBuilder();
            // Only cloud-origin rows in state 0 are flagged with 6; locally created or already
            // changed rows are left alone.
            builder.where()
                    .eq("dataType", 1)
                    .and()
                    .eq("state", 0);
            builder.updateColumnValue("state", 6);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void reconcilePending() {
        // 待删除的单位类型中仍被单据占用的恢复为正常，其余标记为删除
        try {
            QueryBuilder<UnitType, Long> builder = getDao()
                    .queryBuilder();
            builder.where().eq("state", 6);
            List<UnitType> unitTypes = builder.query();
            for (UnitType unitType : unitTypes) {
                // Only the default unit is tested for use, and a type with no default unit is
                // never kept.
                Unit defaultUnit = new UnitDataManager(databaseHelper).findDefaultByType(unitType.getId());
                // 单位类型在被占用的情况下，不能被删除
                if (defaultUnit != null && isUnitInUse(defaultUnit)) {
                    // Setting dataType 0 keeps a later markLocalAsPending, which matches only
                    // dataType 1, from flagging this type again.
                    unitType.setState(0);
                    unitType.setDataType(0);
                } else {
                    unitType.setState(6);
                }
                update2(unitType);
            }
        } catch (SQLException e) {
            // An exception stops the loop, but the block below still runs, so types not yet
            // checked also go from 6 to 5.
            e.printStackTrace();
        } catch (YSException e) {
            e.printStackTrace();
        }
        try {
            UpdateBuilder<UnitType, Long> builder = getDao()
                    .updateBuilder();
            builder.where().eq("state", 6);
            builder.updateColumnValue("state", 5);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveFromCloud(long fdbId, UnitType unitTypeFromCloud) {

        UnitDataManager unitDaoUtils = new UnitDataManager(
                (DatabaseHelper) getOpenHelper());

        // 云端单位类型id为0时，只同步单位
        if (unitTypeFromCloud.getCloudUnitTypeId() == 0) {
            unitDaoUtils.syncList(fdbId, 0L, unitTypeFromCloud.getUnits());
            return;
        }

        QueryBuilder<UnitType, Long> builder = getDao()
                .queryBuilder();
        try {
            builder.where().eq("cloudUnitTypeId",
                    unitTypeFromCloud.getCloudUnitTypeId());
            UnitType localExisted = builder.queryForFirst();
            // 本地如果存在同一个id的类型，直接把云端数据同步到本地数据中
            if (localExisted != null) {
                // State 0 undoes the 6 set by markLocalAsPending, keeping this type out of
                // reconcilePending; fdbId is not changed on this path.
                localExisted.setState(0);
                localExisted.setDataType(1);
                localExisted.setName(unitTypeFromCloud.getName());
                getDao().update(localExisted);
                unitDaoUtils.syncList(fdbId, localExisted.getId(), unitTypeFromCloud.getUnits());
            }
            // 否则新建一个类型，然后把单位挂载到类型上面
            else {
                unitTypeFromCloud.setFdbId(fdbId);
                unitTypeFromCloud.setState(0);
                unitTypeFromCloud.setDataType(1);
                // The units below are linked with unitTypeFromCloud.getId() read after create, so
                // they point at the newly stored row.
                getDao().create(unitTypeFromCloud);
                List<Unit> units = unitTypeFromCloud.getUnits();
                if (units != null && units.size() > 0) {
                    for (Unit unit : units) {
                        unit.setUnitTypeId(unitTypeFromCloud.getId());
                        unit.setState(0);
                        unit.setDataType(1);
                        // Units of a new type are created one by one instead of going through
                        // syncList.
                        unitDaoUtils.create2(unit);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<UnitType> listAllWithUnits(Long fdbId) throws YSException {
        List<UnitType> list = new ArrayList<UnitType>();
        // Units are set even when listPending returns null, so a type may be returned with null
        // units.
        List<UnitType> unitTypes = listSyncable();
        UnitDataManager unitdaoUtils = new UnitDataManager((DatabaseHelper) getOpenHelper());
        List<Unit> unitList = null;
        for (UnitType unittype : unitTypes) {
            unitList = unitdaoUtils.listPending(unittype.getId());
            unittype.setUnits(unitList);
            list.add(unittype);
        }
        return list;
    }

    public int markSynced(long id, long recId, long recIdCloud) {
        try {
            UpdateBuilder<UnitType, Long> builder = getDao()
                    .updateBuilder();
            builder.where().eq("id", id);
            // A row in state 2 becomes 5, any other becomes 0; e.g. state 2 with recIdCloud 88
            // ends as state 5, dataType 1, cloudUnitTypeId 88. Returns rows updated, or -1 on
            // SQLException.
            if (findFirstBy("id", id).getState() == 2) {
                builder.updateColumnValue("state", 5);
            } else {
                builder.updateColumnValue("state", 0);
            }
            builder.updateColumnValue("dataType", 1);
            builder.updateColumnValue("cloudUnitTypeId", recIdCloud);
            return builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int resetStateIfNotLocked(long id, String msg) {
        // Only a message containing "不能删除" resets the row to state 0 so it is listed again; any
        // other message changes nothing and returns 1, and -1 means the reset threw.
        if (msg.contains("不能删除")) {
            try {
                UpdateBuilder<UnitType, Long> builder = getDao().updateBuilder();
                builder.where().eq("id", id);
                builder.updateColumnValue("state", 0);
                return builder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return -1;
        }
        return 1;
    }
}
