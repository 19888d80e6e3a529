/*
 * Keeps the local unit table in step with the server by storing, querying and flagging units, and
 * by applying downloaded unit lists. Each row carries a dataType flag, which markSynced and
 * upsertUnit set to 1, and an integer state that the methods move between 0, 2, 5 and 6. Local
 * edits set state 2 or 5, and markSynced records the server id. A download runs process, which
 * moves downloaded rows from state 0 to 6 before the unit types are saved; cleanupStates then
 * turns rows still at 6 into 5 unless sales, order or purchase entries use them. Most queries skip
 * states 2 and 5, and most SQL errors are printed and answered with null, false or -1.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import android.text.TextUtils;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager;
import com.dornemex.youshang.android.scm.business.invpu.InvPuEntryDao;
import com.dornemex.youshang.android.scm.business.invso.InvEntrySoDao;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.UnitType;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class UnitDataManager extends OrmLiteDao<Unit> {

    private DatabaseHelper helper;
    /**
     * DAO taken from the helper; some methods use it, while others go through getDao() from the
     * base class.
     */
    private RuntimeExceptionDao<Unit, Long> unitDao;

    public UnitDataManager(DatabaseHelper databaseHelper) {
        super(databaseHelper);
        this.helper = databaseHelper;
        this.unitDao = databaseHelper.getUnitDao();
    }

    @Override
    public int create2(Unit unit) {
        // Inserts the unit as given, without changing its state or dataType.
        return unitDao.create(unit);
    }

    public int getDataType(Unit unit) {
        // Reads the dataType of the stored row with the same id, not of the passed object, and
        // returns -1 when no row matches.
        List<Unit> list = unitDao.queryForEq("id", unit.getId());
        int dataType = -1;
        if (list != null && list.size() > 0) {
            dataType = list.get(0).getDataType();
        }
        return dataType;
    }

    public int saveUnit(Unit unit) {
        // Has the same effect as updateUnit.
        return updateUnit(unit);
    }

    public int updateUnit(Unit unit) {
        // The state depends on the stored row: dataType 1 gives state 2, and any other value,
        // including -1 for a missing row, gives state 5. update2 then writes the whole object.
        if (getDataType(unit) == 1) {
            unit.setState(2);
        } else {
            unit.setState(5);
        }
        return update2(unit);
    }

    public int markDeleted(Unit unit) {
        // A null unit returns 0 rows without touching the database. Otherwise state 5 is set
        // whatever the dataType, unlike updateUnit.
        if (null == unit){
            return 0;
        }
        unit.setState(5);
        return update2(unit);
    }

    public boolean hasUnsyncedUnits() throws YSException {
        try {
            // True as soon as one row has dataType 0 and a state other than 2, since queryForFirst
            // stops at the first match. An SQL error surfaces as a YSException that carries only
            // the message.
            QueryBuilder<Unit, Long> qb = unitDao.queryBuilder();
            Where<Unit, Long> where = qb.where();
            where.eq("dataType", 0).and().not()
                    .eq("state", 2);
            Unit unit = qb.queryForFirst();
            return null != unit;
        } catch (SQLException e) {
            throw new YSException(e.getMessage());
        }
    }

    @Override
    public List<Unit> listAll() {
        return unitDao.queryForAll();
    }

    public HashMap<Long, Unit> mapByCloudId() {
        // Keys each unit by cloudUnitId, so when units share an id only the last one listed is
        // kept. An empty table gives null rather than an empty map.
        List<Unit> cloudUnits = listAll();
        HashMap<Long, Unit> units = null;
        if (cloudUnits != null && !cloudUnits.isEmpty()) {
            units = new HashMap<Long, Unit>();
            for (Unit unit : cloudUnits)
                units.put(unit.getCloudUnitId(), unit);

        }
        return units;
    }

    public boolean existsByName(Long accountId, String unitName) {
        boolean flag = false;
        try {
            // Matches on name alone, across all types and states. An SQL error is printed and
            // reported as false.
            Unit unit = getDao().queryBuilder().where().eq("name", unitName)
                    .queryForFirst();
            if (unit != null) {
                flag = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public boolean isReferencedByRealUnit(Unit unit) {
        // True when the inventory lookup finds a row whose realUnit_id column equals this unit's
        // id.
        boolean refed = new InventoryBusiness(
                (DatabaseHelper) getOpenHelper()).findFullByField(
                "realUnit_id", unit.getId()) != null;

        return refed;
    }

    /**
     * Checks whether the unit is used by sales, sales order or purchase entries.
     *
     * @param unit
     * @return
     */
    public boolean isUsed(Unit unit) {
        boolean used = false;

        // The checks stop at the first table with a match, so the later DAOs are not built once
        // sales already reference the unit.
        InventrySaManager invSaMgr = new InventrySaManager((DatabaseHelper) getOpenHelper());
        List<InventrySa> invSaList = invSaMgr.listByField("unitId", unit.getId());
        if (invSaList != null && invSaList.size() > 0) {
            return true;
        }

        InvEntrySoDao invsoMgr = new InvEntrySoDao((DatabaseHelper) getOpenHelper());
        List<InvEntrySo> invsoList = invsoMgr.listByField("unitId", unit.getId());
        if (invsoList != null && invsoList.size() > 0) {
            return true;
        }

        // Purchase entries are matched on the main unit column only.
        InvPuEntryDao invPuMgr = new InvPuEntryDao(getOpenHelper());
        List<InvPuEntry2> invPuList = invPuMgr.listBy(
                "fmainUnitId", unit.getId());
        if (invPuList != null && invPuList.size() > 0) {
            return true;
        }

        return used;
    }

    public List<Unit> listByTypeId(Long accountId, Long unitTypeId) {
        // A null type id returns null without a query. Rows in state 2 or 5 are left out, and an
        // SQL error also gives null.
        if (null == unitTypeId) {
            return null;
        }

        List<Unit> listUnit = null;
        QueryBuilder<Unit, Long> builder = getDao().queryBuilder();
        Where<Unit, Long> where = builder.where();
        try {
            where.eq("unitTypeId", unitTypeId).and().ne("state", 2)
                    .and().ne("state", 5);

            listUnit = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return listUnit;
    }

    public Unit findFirstByType(Long unitTypeId) {
        if (null == unitTypeId) {
            return null;
        }

        Unit unit = null;
        QueryBuilder<Unit, Long> builder = getDao().queryBuilder();
        Where<Unit, Long> where = builder.where();
        try {
            // Sorting by rate in ascending order makes the result the active unit with the lowest
            // rate; for example, rates 12 and 1 give the unit with rate 1.
            builder.orderBy("rate", true);
            where.eq("unitTypeId", unitTypeId).and().ne("state", 2)
                    .and().ne("state", 5);

            unit = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return unit;
    }

    public List<Unit> listActiveByType(Long unitTypeId) {
        QueryBuilder<Unit, Long> builder = getDao().queryBuilder();
        Where<Unit, Long> where = builder.where();
        List<Unit> list = null;
        try {

            where.not().eq("state", 2).and().not()
                    .eq("state", 5).and().not()
                    .eq("state", 6);
            where.and().eq("unitTypeId", unitTypeId);

            list = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Unit> listSyncableByType(Long accountId, Long unitTypeId) {
        Where<Unit, Long> where = getDao().queryBuilder().where();
        List<Unit> list = null;
        try {
            where.eq("unitTypeId", unitTypeId);
            where.and(where,
                    where.or(
                            where.eq("dataType", 0).and().ne("state",
                                    2),
                            where.eq("dataType", 1).and().ne("state",
                                    0)));

            list = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean existsNameInType(Long accountId, Long unitTypeId, String unitName) {
        QueryBuilder<Unit, Long> builder = getDao().queryBuilder();
        Where<Unit, Long> where = builder.where();
        boolean result = false;
        try {
            where.eq("unitTypeId", unitTypeId).and().eq("name", unitName)
                    .and().not().eq("state", 2)
                    .and().not().eq("state", 5)
                    .and().not().eq("state", 6);
            Unit unit = builder.queryForFirst();
            if (unit != null) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean hasDefaultInType(Long unitTypeId) throws YSException {
        boolean result = false;
        try {
            QueryBuilder<Unit, Long> qb = getDao().queryBuilder();
            Where<Unit, Long> where = qb.where();
            where.eq("unitTypeId", unitTypeId).and().eq("isDefault", true);
            Unit unit = qb.queryForFirst();
            // Unlike most lookups here, an SQL error is rethrown as YSException after it is
            // printed.
            if (unit != null)
                result = true;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new YSException(e.getMessage(), e.getCause());
        }
        return result;
    }

    public int markSynced(long unitId, long accountId, long fdId) {
        int updateRows = 0;
        try {
            UpdateBuilder<Unit, Long> updateBuilder = getDao().updateBuilder();
            updateBuilder.where().eq("id", unitId);
            // The row is read first to choose the new state: state 2 becomes 5, and any other
            // state becomes 0. Both cases also set dataType 1 and store fdId as cloudUnitId. The
            // method returns the rows updated, or -1 on an SQL error.
            Unit unit = this.findFirstBy("id", unitId);
            if (unit.getState() == 2) {
                updateBuilder.updateColumnValue("state", 5);
            } else {
                updateBuilder.updateColumnValue("state", 0);
            }

            updateBuilder.updateColumnValue("dataType", 1);
            updateBuilder.updateColumnValue("cloudUnitId", fdId);
            updateRows = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
            updateRows = -1;
        }
        return updateRows;
    }

    /**
     * Restores the unit to state 0 when the server result says it cannot be deleted.
     *
     * @return
     */
    public int resetState(long id, long accountId, String fResult) {
        int updateRows = 0;
        // Only a result that contains this fixed text triggers the reset; any other result returns
        // 0 without touching the row.
        if (fResult.contains("\u4e0d\u80fd\u5220\u9664")) {
            try {
                UpdateBuilder<Unit, Long> updateBuilder = getDao().updateBuilder();
                updateBuilder.where().eq("id", id);
                updateBuilder.updateColumnValue("state", 0);
                updateRows = updateBuilder.update();
            } catch (SQLException e) {
                e.printStackTrace();
                updateRows = -1;
            }
        }
        return updateRows;
    }

    public Unit findByCloudId(Long id) {
        Unit unit = null;
        QueryBuilder<Unit, Long> builder = getDao().queryBuilder();
        Where<Unit, Long> where = builder.where();
        try {
            where.eq("cloudUnitId", id);
            // Returns the first row with this cloud id, or null when nothing matches or an SQL
            // error occurs.
            unit = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return unit;
    }

    /**
     * Loads a unit together with the name of its unit type.
     *
     * @param id
     * @return
     */
    public Unit findDetailById(Long id) {
        Unit unit = null;
        if (id == null) {
            return unit;
        }

        List<String[]> arrays = null;
        // The id is a Long, so concatenating it adds only digits to the SQL. The left join keeps
        // the unit when its type row is missing, which leaves the type name column null.
        final String SQL = "select unit.id,unit.name,unit.unitTypeId,"
                + "unit_type.name,unit.fdbId,unit.cloudUnitId,unit.rate,unit.isDefault,"
                + "unit.isDelete,unit.guid  from unit left join unit_type on "
                + "unit.unitTypeId = unit_type.id  where unit.id = " + id;
        try {
            arrays = getDao().queryRaw(SQL).getResults();
        } catch (SQLException e) {
            // The checked YSException leaves through sneakyThrow, because this method declares no
            // throws clause.
            throw sneakyThrow(new YSException(e.getMessage(), e.getCause()));
        }

        if (arrays != null && !arrays.isEmpty()) {
            // Only the first row is used. Columns are read by their position in the select list,
            // so reordering that list shifts every index below.
            String[] array = arrays.get(0);
            unit = new Unit();
            unit.setId(Long.valueOf(array[0]));
            unit.setName(array[1]);
            unit.setUnitTypeId(Long.valueOf(array[2]));
            unit.setUnitTypeName(array[3]);
            // The fdbId column at index 4 is not read; the value set comes from
            // YSApplication.getServiceId().
            unit.setFdbId(YSApplication.getServiceId());
            unit.setCloudUnitId(Long.valueOf(array[5]));
            // An empty rate column becomes zero; for example, "" gives 0 and "2.5" gives 2.5.
            unit.setRate(new BigDecimal(TextUtils.isEmpty(array[6]) ? "0" : array[6]));
            // Boolean columns arrive as text, and only "1" counts as true.
            unit.setIsDefault("1".equals(array[7]) ? true : false);
            unit.setIsDelete("1".equals(array[8]) ? true : false);
            unit.setGuid(Long.valueOf(array[9]));
        }

        return unit;
    }

    public List<Unit> listAllByType(Long unitTypeId) {
        // Delegates to listPending with type id 0.
        return listPending(0l);
    }

    @Override
    public Long getIdByFid(long uuid) {
        Where<Unit, Long> where = getDao().queryBuilder().where();
        Unit unit = null;
        try {
            // Maps a server id to a local id. The result is null when nothing matches, when the
            // row has no id, or when an SQL error occurs.
            unit = where.eq("cloudUnitId", uuid).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

        if (null != unit && null != unit.getId()) {
            return unit.getId();
        } else {
            return null;
        }
    }

    @Override
    public Long getFidById(long id) {
        // Looks up the row by primary key; a missing row gives null.
        Unit unit = getDao().queryForId(id);
        return unit == null ? null : unit.getCloudUnitId();
    }

    public List<Unit> listOrphans() {
        QueryBuilder<Unit, Long> builder = getDao().queryBuilder();
        Where<Unit, Long> where = builder.where();
        List<Unit> list = null;
        // Returns the units not in state 2, 5 or 6 whose type id is 0.
        try {
            where.not().eq("state", 2).and().not()
                    .eq("state", 5).and().not()
                    .eq("state", 6);
            where.and().eq("unitTypeId", 0l);

            list = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public Unit findDefaultByType(Long unitTypeId) {
        Unit unit = null;
        QueryBuilder<Unit, Long> builder = getDao().queryBuilder();
        Where<Unit, Long> where = builder.where();
        try {
            // Takes the first default unit of the type that is not in state 2 or 5. When there are
            // several defaults, the choice follows query order.
            List<Unit> list = where.eq("unitTypeId", unitTypeId).and()
                    .eq("isDefault", true).and()
                    .not().eq("state", 2)
                    .and().not().eq("state", 5).query();
            if (list != null && list.size() > 0) {
                unit = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return unit;
    }

    public void syncList(long accountId, Long typeId, List<Unit> units) {
        // Upserts each received unit into the type. cleanupStates then runs for that type even
        // when the list is null or empty, so rows left at state 6 are still settled.
        if (units != null && units.size() > 0) {
            for (Unit unit : units) {
                upsertUnit(accountId, typeId, unit);
            }
        }
        cleanupStates(typeId);
    }

    private void upsertUnit(long accountId, Long typeId, Unit unit) {
        QueryBuilder<Unit, Long> builder = getDao().queryBuilder();
        Where<Unit, Long> where = builder.where();
        try {
            where.eq("unitTypeId", typeId).and().eq("cloudUnitId", unit.getCloudUnitId());

            Unit unitExist = builder.queryForFirst();
            if (unitExist != null) {
                unitExist.setState(0);
                unitExist.setDataType(1);
                unitExist.setName(unit.getName());
                getDao().update(unitExist);
            } else {
                unit.setFdbId(accountId);
                unit.setUnitTypeId(typeId);
                unit.setState(0);
                unit.setDataType(1);
                getDao().create(unit);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void resetPendingStates() {
        try {
            UpdateBuilder<Unit, Long> builder = getDao().updateBuilder();
            // Moves every row with dataType 1 and state 0 to state 6. Each such row stays a
            // removal candidate until upsertUnit sets it back to 0.
            builder.where().eq("dataType", 1).and()
                    .eq("state", 0);
            builder.updateColumnValue("state", 6);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void cleanupStates(Long typeId) {
        try {
            // Settles the rows of this type that are still in state 6 after a download.
            List<Unit> orphans = getDao().queryBuilder().where()
                    .eq("unitTypeId", typeId).and()
                    .eq("state", 6)
                    .query();
            if (null != orphans){
                for (Unit u : orphans){
                    // A row still used by sales, order or purchase entries is kept with state 0
                    // and dataType 0. Other rows are written back unchanged at state 6.
                    if (u != null && isUsed(u)) {
                        u.setState(0);
                        u.setDataType(0);
                        this.update2(u);
                    } else {
                        u.setState(6);
                        this.update2(u);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (YSException e) {
            e.printStackTrace();
        }
        // Units of this type still in state 6 are marked as state 5
        try {
            // Runs after the loop, so only rows still at state 6, the unused ones, are moved to
            // state 5.
            UpdateBuilder<Unit, Long> builder = getDao().updateBuilder();
            builder.where().eq("unitTypeId", typeId).and()
                    .eq("state", 6);
            builder.updateColumnValue("state", 5);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Unit> listPending(Long typeId) {
        Where<Unit, Long> where = getDao().queryBuilder().where();
        List<Unit> list = null;
        try {
            where.or(
                    where.eq("dataType", 0).and().ne("state",
                            2)
                            .and().ne("state", 5),
                    where.eq("dataType", 1).and().ne("state",
                            0)
                            .and().ne("state", 5)).and()
                    .eq("unitTypeId", typeId);
            list = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public int process(RemoteResponse response) {
        // The download time is recorded before parsing, so it is set even when the response holds
        // no types and -1 is returned.
        SynchManager.updateLastTimeDL(BizFactory.BizType.UNIT, System.currentTimeMillis());
        List<UnitType> list = UnitUtils.parseUnitTypes(response);
        if (list == null || list.size() == 0)
            return -1;
        ((UnitTypeBiz) BizFactory.getCommonDao(BizFactory.BizType.UNITTYPE)).markLocalAsPending();
        ((UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT)).resetPendingStates();
        if (list != null) {
            for (BaseModel remoteModel : list) {
                ((UnitTypeBiz) BizFactory.getCommonDao(BizFactory.BizType.UNITTYPE)).saveFromCloud(YSApplication.getServiceId(), (UnitType) remoteModel);
            }
        }
        ((UnitTypeBiz) BizFactory.getCommonDao(BizFactory.BizType.UNITTYPE)).reconcilePending();
        // Returns the number of unit types parsed.
        return list.size();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts a checked
        // throwable here. The RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
