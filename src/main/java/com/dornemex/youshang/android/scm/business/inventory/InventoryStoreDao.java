/*
 * Keeps a local ORMLite table of per-store shelf status, with one row for each inventoryId and
 * skuId pair. saveAll runs saveStore for each model inside a single transaction, and saveStore
 * updates the matching row or inserts a new one. The query methods treat shelvesStatus 1 as on
 * shelf, and getLatestSyncMarker reports the newest modifyRemoteTime, inventoryId and skuId as
 * strings. clearStaleStores wipes the table when the sale session has no store or a different
 * store. SQLExceptions are printed and swallowed everywhere except hasOnShelf, which rethrows them
 * as YSException.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.inventory.InventoryStore;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class InventoryStoreDao extends BaseDao<InventoryStore> {

	/**
	 * Obtained once from the DatabaseHelper in the constructor, and used by every method in place
	 * of calling getDao() again.
	 */
	private RuntimeExceptionDao<InventoryStore, Long> dao;

	public InventoryStoreDao(DatabaseHelper db) {
		super(db);
		dao = getDbHelper().getInvstoreDao();
	}

	@Override
	public RuntimeExceptionDao<InventoryStore, Long> getDao() {
		return dao;
	}

	/**
	 * Upserts a row keyed by inventoryId and skuId: on a match only modifyRemoteTime and
	 * shelvesStatus are copied and the existing storeId is kept, otherwise the given object is
	 * inserted. A SQLException is printed here, so one failed row does not stop the rest of a
	 * batch.
	 */
	private void saveStore(InventoryStore store) {
		try {
			QueryBuilder<InventoryStore, Long> q = dao.queryBuilder();
			// let's prepare our where clause that we pass to the query
			Where<InventoryStore, Long> where = q.where();
			where.eq("inventoryId", store.getInventoryId());
			where.and();
			where.eq("skuId", store.getSkuid());
			InventoryStore entity = q.queryForFirst();
			if (entity != null) {
				entity.setModifyRemoteTime(store.getModifyRemoteTime());
				entity.setShelvesStatus(store.getShelvesStatus());
				dao.update(entity);
			} else {
				dao.create(store);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the skuId column as strings in an untyped Set, because raw results are String
	 * arrays; inventoryId is a long, so it is appended into the SQL as a plain number.
	 */
	public Set getOnShelfSkuIds(long inventoryId) {
		StringBuilder sql = new StringBuilder();
		sql.append("select skuId from InventoryStore");
		sql.append(" where inventoryId = ").append(inventoryId).append(" and InventoryStore.shelvesStatus = 1");
		GenericRawResults<String[]> rawResults = getDao().queryRaw(sql.toString());
		Iterator<String[]> rawResultsIt = rawResults.iterator();
		Set skuids = new HashSet();
		while (rawResultsIt.hasNext()) {
        	String[] ct = rawResultsIt.next();
        	// ct[0] is the only selected column, skuId.
        	skuids.add(ct[0]);
        }
		return skuids;
	}

	/**
	 * Returns false both when no row matches and when the query fails; only a shelvesStatus of
	 * exactly 1 counts as on shelf.
	 */
	public boolean isOnShelf(long inventoryId, long skuId) {
		InventoryStore store = null;
		try {
			QueryBuilder<InventoryStore, Long> q = dao.queryBuilder();
			// let's prepare our where clause that we pass to the query
			Where<InventoryStore, Long> where = q.where();
			where.eq("inventoryId", inventoryId);
			where.and();
			where.eq("skuid", skuId);
			store = q.queryForFirst();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return store != null && store.getShelvesStatus() == 1;
	}
	
	/*
	 * 未选门店或门店变更时清空本地记录
	 */
	public void clearStaleStores(){
		// Only the first row is compared with the session, so every row is taken to belong to one
		// store; for example session "12" against a stored storeid of 7 compares "12" with "7" and
		// deletes all rows, while an empty table deletes nothing unless the session store is null.
		String storeId_SESSION = SaleSession.getInstance().getStoreId();
		try {
			InventoryStore story = dao.queryBuilder().queryForFirst();
			if(storeId_SESSION ==null){
				dao.deleteBuilder().delete();
			}else if (story != null && storeId_SESSION != null
					&& !storeId_SESSION.equals(String.valueOf(story.getStoreid()))) {
				dao.deleteBuilder().delete();
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//最后一个记录的 modifyRemoteTime, inventoryId, skuId
	public String[]  getLatestSyncMarker(long storeId) throws ParseException {
		// Sorting by all three columns in descending order with limit 1 picks one definite newest
		// row even when several rows share the same modifyRemoteTime.
		GenericRawResults<String[]> rawResults = dao.queryRaw("select modifyRemoteTime,inventoryId,skuId from inventorystore"
				+ "    order by modifyRemoteTime desc,inventoryId desc,skuId desc limit 1");
		Iterator<String[]> rawResultsIt = rawResults.iterator();
		String[] lastSyncMarker=new String[3];
		// A null modifyRemoteTime becomes "0", and an empty table yields {"0", null, null}.
		if(rawResultsIt.hasNext())
		{
			String[] ct = rawResultsIt.next();
			if(ct[0] == null){
				lastSyncMarker[0] = "0";
			} else {
				lastSyncMarker[0] = ct[0];
			}
			
			lastSyncMarker[1] = ct[1];
			lastSyncMarker[2] = ct[2];
	    	}
		else
		{
			lastSyncMarker[0] = "0";
			lastSyncMarker[1] = null;
			lastSyncMarker[2] = null;
		}
		try {
			// Closing releases the raw-results cursor; a failure to close is only printed.
			rawResults.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return lastSyncMarker;
	}




	// 批量保存
	public void saveAll(final SoftReference<? extends List<? extends BaseModel>> models) {
		// Does nothing for a null reference, a reference the garbage collector has already
		// cleared, or an empty list. Because saveStore catches its own SQLException, a failing row
		// does not roll back the transaction.
		if (models != null && models.get() != null && !models.get().isEmpty()) {
			final RuntimeExceptionDao<InventoryStore, Long> daoInventoryStore = getDao();
			try {
				TransactionManager.callInTransaction(daoInventoryStore.getConnectionSource(), new Callable<Void>() {

					@Override
					public Void call() {
						saveEach(models);
						return null;
					}

				});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean saveEach(SoftReference<? extends List<? extends BaseModel>> models) {
		boolean bln = false;
		if (models != null && models.get() != null) {
			for (BaseModel model : models.get()) {
				// Each model is cast to InventoryStore, so any other BaseModel in the list throws
				// ClassCastException.
				saveStore((InventoryStore) model);
			}
			bln = true;
		}
		return bln;
	}
	 
	/**
	 * 是否有上架商品
	*/
	public boolean hasOnShelf() throws YSException {
        try {
            QueryBuilder<InventoryStore, Long> qb = dao.queryBuilder();
            // Finds the first row with shelvesStatus 1, and any SQLException is rethrown as a
            // YSException carrying the same message.
            Where<InventoryStore, Long> where = qb.where().eq("shelvesStatus", 1);
            InventoryStore store = qb.queryForFirst();
            return store != null;
        } catch (SQLException e) {
            throw new YSException(e.getMessage());
        }
	 }

}
