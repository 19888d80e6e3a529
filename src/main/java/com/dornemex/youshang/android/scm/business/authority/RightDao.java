/*
 * Stores and reads per-user right rows through an ORMLite DAO, matching rows by user name and
 * object id. saveRight chooses between update and insert by first calling hasUserRight, so both
 * use the same user-name-plus-object-id match, and deleteUserRights clears a user's rows by user
 * name. queryAllSimpleRights joins user_right with right_info on fobjectId across all users. The
 * inner mapper then turns each raw row into a SimpleUserRight by column position.
 */
package com.dornemex.youshang.android.scm.business.authority;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.model.right.SimpleUserRight;
import com.dornemex.youshang.android.scm.model.right.UserRight;

import java.sql.SQLException;
import java.util.List;

/**
 * 说明：权限相关操作DAO
 */
public class RightDao extends OrmLiteDao<UserRight> {
    
    public RightDao(OrmLiteSqliteOpenHelper helper) {
        super(helper);
    }
    
    /**
     * Works as an upsert. When a row with the same user name and object id already exists, only
     * its faccess column is rewritten and its other stored fields stay as they are. Otherwise the
     * whole object is passed to create2.
     */
    public void saveRight(UserRight userRight) {
        if(hasUserRight(userRight.getFdbId(), userRight.getUserName(), userRight.getObjectId())){
            updateRightAccess(userRight);
        }else{
            this.create2(userRight);
        }
    }
    
    /**
     * Looks up the first row whose fuserName and fobjectId equal the arguments. A SQLException is
     * printed and counts as not found, so saveRight then takes the insert path.
     */
    public boolean hasUserRight(Long fdbId, String userName, Long objectId){
        QueryBuilder<UserRight, Long> builder = getDao().queryBuilder();
        
        UserRight userRight = null;
        try {
            userRight = builder.where().eq("fuserName", userName).and()
                    .eq("fobjectId", objectId).queryForFirst();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return userRight != null;
    }
    
    /**
     * Sets faccess on every row matching the user name and object id. Returns ORMLite's count of
     * updated rows, which is 0 when none match, or -1 after a SQLException.
     */
    public int updateRightAccess(UserRight userRight) {
        UpdateBuilder<UserRight, Long> updateBuilder = getDao().updateBuilder();
        try {
            updateBuilder.updateColumnValue("faccess",
                    userRight.getAccess());
            updateBuilder.where().eq("fuserName",
                    userRight.getUserName()).and()
                    .eq("fobjectId", userRight.getObjectId());
            return updateBuilder.update();
        }
        catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Removes every row for the user name, whatever its object id. Returns the deleted count, or
     * -1 if the delete fails with a SQLException.
     */
    public int deleteUserRights(Long fdbId, String userName) {
        DeleteBuilder<UserRight, Long> deleteBuilder = getDao().deleteBuilder();
        try {
        	deleteBuilder.where().eq("fuserName", userName);
            return deleteBuilder.delete();
        }
        catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * The SELECT column order is a contract with SimpleUserRightMapper, which reads by index from
     * u.fdbId at 0 to r.factionDesc at 11. Adding or reordering a column here needs the same
     * change in the mapper. Rows for all users are returned, one per matching right_info row.
     */
    public List<SimpleUserRight> queryAllSimpleRights() throws SQLException {
        String sql = "SELECT u.fdbId, u.fuserName, u.fuserNO, u.faccess, u.fobjectId, "
                + "r.froleId, r.frightId, r.fright, r.fobject, r.fobjectDesc, r.faction, r.factionDesc "
                + "FROM user_right u, right_info r WHERE r.fobjectId=u.fobjectId";
        GenericRawResults<SimpleUserRight> rawResults = getDao().queryRaw(sql,
                new SimpleUserRightMapper());
        List<SimpleUserRight> results = null;
        if (rawResults != null) {
            // getResults reads every row into a list before close releases the underlying results.
            // The method returns null only when queryRaw returns null.
            results = rawResults.getResults();
            rawResults.close();
        }
        return results;
    }
    
    class SimpleUserRightMapper implements RawRowMapper<SimpleUserRight> {
        @Override
        public SimpleUserRight mapRow(String[] columnNames, String[] resultColumns) {
            return mapRawRow(columnNames, resultColumns);
        }
        
        /**
         * Each non-null column is parsed into its typed setter, and a null column leaves that
         * field at its default. Numeric columns go through Long.parseLong or Integer.parseInt, so
         * a non-numeric value throws NumberFormatException; for example "12" in column 3 gives
         * access 12.
         */
        public SimpleUserRight mapRawRow(String[] columnNames,
                String[] resultColumns) {
            SimpleUserRight simpleUserRight = new SimpleUserRight();
            if (resultColumns[0] != null) {
                simpleUserRight.setFdbId(Long.parseLong(resultColumns[0]));
            }
            if (resultColumns[1] != null) {
                simpleUserRight.setUserName(resultColumns[1]);
            }
            if (resultColumns[2] != null) {
                simpleUserRight.setUserNO(resultColumns[2]);
            }
            if (resultColumns[3] != null) {
                simpleUserRight.setAccess(Integer.parseInt(resultColumns[3]));
            }
            if (resultColumns[4] != null) {
                simpleUserRight.setObjectId(Long.parseLong(resultColumns[4]));
            }
            if (resultColumns[5] != null) {
                simpleUserRight.setRoleId(Long.parseLong(resultColumns[5]));
            }
            if (resultColumns[6] != null) {
                simpleUserRight.setRightId(Long.parseLong(resultColumns[6]));
            }
            if (resultColumns[7] != null) {
                simpleUserRight.setRight(Integer.parseInt(resultColumns[7]));
            }
            if (resultColumns[8] != null) {
                simpleUserRight.setObject(resultColumns[8]);
            }
            if (resultColumns[9] != null) {
                simpleUserRight.setObjectDesc(resultColumns[9]);
            }
            if (resultColumns[10] != null) {
                simpleUserRight.setAction(resultColumns[10]);
            }
            if (resultColumns[11] != null) {
                simpleUserRight.setActionDesc(resultColumns[11]);
            }
            return simpleUserRight;
        }
    }
}
