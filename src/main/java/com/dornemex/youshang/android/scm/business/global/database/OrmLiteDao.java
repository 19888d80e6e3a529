/*
 * Generic OrmLite data access for one model type, whose class is read at construction from the
 * type argument a subclass gives OrmLiteDao. Every query goes through the single
 * RuntimeExceptionDao taken from the open helper. Most methods catch SQLException, print it and
 * return null, -1 or false, while getIdByFid and listSyncable rethrow it as YSException. The state
 * and dataType columns drive the filtered lists. For BatchTask, process returns -1, getKeys
 * returns a two-slot array of nulls and cleanUp does nothing.
 */
package com.dornemex.youshang.android.scm.business.global.database;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * 基于 OrmLite 的通用 DAO，实体类型取自子类声明的泛型参数
 */
@SuppressWarnings("unchecked")
public class OrmLiteDao<Model extends BaseModel> implements BatchTask<RemoteResponse> {

    private RuntimeExceptionDao<Model, Long> dao;

    protected final OrmLiteSqliteOpenHelper openHelper;

    /**
     * Must run through a subclass that names a concrete model, as in class XDao extends
     * OrmLiteDao<M>. If OrmLiteDao is created directly, its superclass is Object, which is not a
     * ParameterizedType, so the cast throws ClassCastException.
     */
    public OrmLiteDao(OrmLiteSqliteOpenHelper openHelper) {
        this.openHelper = openHelper;
        Class<Model> modelClass = (Class<Model>) ((ParameterizedType) this.getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
        dao = (RuntimeExceptionDao<Model, Long>) openHelper.getRuntimeExceptionDao(modelClass);
    }

    public RuntimeExceptionDao<Model, Long> getDao() {
        return dao;
    }


    public int create2(Model model) {
        return dao.create(model);
    }

    /**
     * Inserts a new model; the count of rows changed.
     */
    public int insert(Model model) {
        return dao.create(model);
    }

    /**
     * findById:(根据id查询对象). <br/>
     *
     * @param id
     * @return
     */
    public Model findById(Object id) {
        // Matches the id column with a where clause instead of queryForId, so id may be any object
        // that eq accepts. Returns null when nothing matches or the query fails.
        Model t = null;
        try {
            QueryBuilder<Model, Long> tQueryBuilder = dao.queryBuilder();
            tQueryBuilder.where().eq("id", id);
            t = tQueryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return t;
    }

    public int update2(Model model) {
        return dao.update(model);
    }

    public List<Model> listAll() {
        return dao.queryForAll();

    }

    /**
     * 根据state查询，排除state为2和5的记录
     *
     * @return
     */
    public List<Model> listActive() {
        // Returns null, not an empty list, when the query fails; isEmpty2 treats both cases the
        // same.
        List<Model> models = null;
        try {
            models = dao.queryBuilder().where().ne("state", 2).and()
                        .ne("state", 5).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * 方法说明: 按指定字段查询第一条记录，不检查状态， 传入参数：@param fieldName 传入参数：@param
     * fieldValue 传入参数：@return t
     */
    public Model findFirstBy(String fieldName, Object fieldValue) {
        Model t = null;
        QueryBuilder<Model, Long> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.where().eq(fieldName, fieldValue);
            t = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * listBy:(按指定字段查询所有记录). <br/>
     *
     * @param fieldName
     * @param fieldValue
     * @return
     */
    public List<Model> listBy(String fieldName, Object fieldValue) {
        List<Model> result = null;
        QueryBuilder<Model, Long> queryBuilder = dao.queryBuilder();
        try {
            queryBuilder.where().eq(fieldName, fieldValue);
            result = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
	 * 方法说明: 根据指定字段删除
	 * 传入参数：@param fieldName
	 * 传入参数：@param fieldValue
	 */
    public int deleteBy(String fieldName, Object fieldValue) {
    	// Returns the number of rows deleted, 0 when nothing matched, or -1 when the statement
    	// failed.
    	DeleteBuilder<Model, Long> deleteBuilder =dao.deleteBuilder();
		int resultError=-1;
	    {
			try {
				deleteBuilder.where().eq(fieldName, fieldValue);
				resultError=deleteBuilder.delete();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	    }
		return resultError;
    }
    
    /**
     * With no where clause, the builder deletes every row of the table.
     */
    public int deleteAll() {	 
    	 DeleteBuilder<Model, Long> deleteBuilder = dao.deleteBuilder();
    	 int resultError=-1;
    	  {  
    		  try {
			    resultError=deleteBuilder.delete();
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	 }
		return resultError;
    	
     }
    
    
    /**
     * exists:(根据指定字段，查询记录示是否存在). <br/>
     *
     * @param fieldName
     * @param fieldValue
     * @return
     */
    public boolean exists(String fieldName, Object fieldValue) {
        // Ignores state, so a row in state 2 or 5 still counts; existsValid excludes those rows.
        Model t = findFirstBy(fieldName, fieldValue);
        return t != null;
    }

    public boolean existsValid(Object model, String fieldName, Object fieldValue) {
        boolean result = false;
        QueryBuilder<Model, Long> tQueryBuilder = dao.queryBuilder();
        // Matches fieldName like findFirstBy but also requires a state other than 2 and 5; returns
        // false on a query error.
        try {
            tQueryBuilder.where().eq(fieldName, fieldValue).and().ne("state", 2).and()
                    .ne("state", 5);
            Model t = tQueryBuilder.queryForFirst();
            result = t != null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * listUsable:(获取可用的数据，排除state为2、5、6的记录). <br/>
     *
     * @return
     */
    public List<Model> listUsable(Object model) {
        List<Model> result = null;
        QueryBuilder<Model, Long> tQueryBuilder = dao.queryBuilder();
        try {
            // Each not().eq drops one state, so rows in state 2, 5 or 6 are left out and rows in
            // state 0, 1, 3 or 4 are kept.
            tQueryBuilder.where().not().eq("state", 2).and().not()
                    .eq("state", 5).and().not().eq("state", 6);
            result = tQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * listSyncable:(获取需要同步的数据：dataType为0时排除state为2、5，dataType为1时排除state为0、5). <br/>
     *
     * @return
     */
    public List<Model> listSyncable() throws YSException {
        dao.queryBuilder().where();
        try {
            Where<Model, Long> tWhere = dao.queryBuilder().where();
            // Both branches are built on the same Where, and or(a, b) joins them as (dataType=0
            // AND state≠2 AND state≠5) OR (dataType=1 AND state≠0 AND state≠5). Example: a row
            // with dataType 1 and state 0 is skipped, while one with dataType 0 and state 0 is
            // returned.
            tWhere.or(tWhere.eq("dataType", 0).and().ne("state", 2).and()
                    .ne("state", 5), tWhere.eq("dataType", 1).and()
                    .ne("state", 0).and().ne("state", 5));
            List<Model> result = tWhere.query();
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new YSException( e.getMessage(), e.getCause());
        }
    }

    public OrmLiteSqliteOpenHelper getOpenHelper() {
        return openHelper;
    }

    /**
     * isEmpty:(判断List是否为空). <br/>
     *
     * @return
     */
    public boolean isEmpty2(List<?> list) {
        return list == null || list.isEmpty();
    }

    public Long getIdByFid(long fid) throws YSException {
        // Takes the first row with this fid and returns null when there is none. A query failure
        // becomes a YSException built from the SQLException's message and cause.
        try {
            BaseModel t = getDao().queryBuilder().where().eq("fid", fid)
                    .queryForFirst();
            return t == null ? null : t.getId();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new YSException( e.getMessage(), e.getCause());
        }
    }

    public Long getFidById(long Id) {
        // Looks up by primary key and returns null when no row has this id.
        BaseModel t = getDao().queryForId(Id);
        return t == null ? null : t.getFid();
    }

    public Model getById(Long id) {
        return getDao().queryForId(id);
    }


    public List<Model> listByFids(Set<Long> fids) {
        // Returns null when fids is null or the query fails, so callers have to check for null.
        if (fids != null) {
            try {
                return getDao().queryBuilder().where().in("fid", fids).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Applies a page the cloud sent; the count of records saved, -1 when there was nothing to save.
     */
    @Override
    public int process(RemoteResponse r) {
        return -1;
    }

    /**
     * process for data held as an Object, which must be a RemoteResponse.
     */
    public int processObject(Object data) {
        // Any value that is not a RemoteResponse throws ClassCastException here; null is passed on
        // to process.
        return process((RemoteResponse) data);
    }

    @Override
    public String[] getKeys() {
        return new String[2];
    }

    @Override
    public void cleanUp() {
    }


}
