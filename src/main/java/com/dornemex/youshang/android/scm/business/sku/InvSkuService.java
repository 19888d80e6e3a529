/*
 * Keeps the local table of per-inventory SKU rows (InvSku) and answers lookups on it by inventory,
 * skuId, skuAssistId or any named column. The constructor takes the InvSku DAO from the
 * DatabaseHelper once, and each query method builds its statement on that DAO. SQLExceptions are
 * rethrown as YSException, with only the cause in most methods. In store mode, SKU filtering reads
 * on-shelf ids through the INVSTORE dao from BizFactory. updateImgUrl maps a remote inventory fid
 * to the local id through the INVENTORY dao before it updates.
 */
package com.dornemex.youshang.android.scm.business.sku;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.InventoryStoreDao;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.sku.InvSku;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class InvSkuService extends BaseDao<InvSku> {

	private final String tag = InvSkuService.class.getSimpleName();

	/**
	 * Set once in the constructor and returned by getDao, so BaseDao's shared operations and this
	 * class's own queries work on the same DAO.
	 */
	private RuntimeExceptionDao<InvSku, Long> invSkuDao;

	@Override
	public RuntimeExceptionDao<InvSku, Long> getDao() {
		return invSkuDao;
	}

	public InvSkuService(DatabaseHelper helper) {
		super(helper);
		invSkuDao = getDbHelper().getInvSkuDao();
	}

	/**
	 * 先在本地数据库里清除原数据，再插入新值
	 */
	public void replaceByInvId(long invFid, List<InvSku> list) throws YSException {
		// A null list leaves the stored rows untouched, while an empty list deletes every row for
		// invFid and inserts nothing.
		if (list != null) {
			deleteByInvId(invFid);
			for (InvSku invSku : list) {
				 // Each incoming row is stamped with invFid, whatever invId it carried, so a later
				 // replace for the same inventory deletes it again.
				 invSku.setInvId(invFid);
				addSku(invSku);
			}
		}
	}

	;

	private void deleteByInvId(long invFid) throws YSException {
		DeleteBuilder<InvSku, Long> deleteBuilder = invSkuDao.deleteBuilder();
		try {
			// A single DELETE removes every row whose invId equals invFid.
			deleteBuilder.where().eq("invId", invFid);
			deleteBuilder.delete();
		} catch (SQLException e) {
			throw new YSException(e.getCause());
		}
	}

	;

	public int addSku(InvSku invSku) {
		// Returns the count that ORMLite's create reports, 1 for a normal insert.
		return invSkuDao.create(invSku);
	}

	public List<InvSku> findByInvId(long invFid) {
		QueryBuilder<InvSku, Long> builder = invSkuDao.queryBuilder();
		List<InvSku> selected = null;
		try {
			// Gives an empty list when the inventory has no SKU rows.
			selected = builder.where().eq("invId", invFid).query();
		} catch (SQLException e) {
			throw new YSException(e.getCause());
		}
		return selected;
	}

	public List<InvSku> findByInventory(Inventory inv) {
		List<InvSku> skuList;
		// When YSApplication.isStoreMode() is false, all skus of the inventory are returned. Otherwise only
		// skus whose skuId is in the on-shelf set of inv.getFid() are returned. invId is matched
		// against the local id, while the store lookup takes the fid.
		if(!YSApplication.isStoreMode()) {
			skuList = findByInvId(inv.getId());
		} else {
			QueryBuilder<InvSku, Long> builder = invSkuDao.queryBuilder();
			Set skuIdsInStore = getSkuIdsInStore(inv.getFid());
			try{
				skuList = builder.where().eq("invId", inv.getId()).and().in("skuId",skuIdsInStore).query();
			} catch (SQLException e) {
				throw new YSException(e.getCause());
			}
		}
		return skuList;
	}

	/**
	 * The returned set goes straight into the SQL IN clause in findByInventory.
	 */
	public Set getSkuIdsInStore(long invFid){
		InventoryStoreDao dao = (InventoryStoreDao) BizFactory.getDao(BizFactory.BizType.INVSTORE);
		return dao.getOnShelfSkuIds(invFid);
	}

	/**
	 * This returns true whenever YSApplication.isStoreMode() is false. The store is consulted only when it
	 * is true.
	 */
	public boolean isSkuInStore(long invFid,long skuFid){
		boolean isInStore = true;
		if(YSApplication.isStoreMode()) {
			InventoryStoreDao dao = (InventoryStoreDao) BizFactory.getDao(BizFactory.BizType.INVSTORE);
			isInStore = dao.isOnShelf(invFid, skuFid);
		}
		return isInStore;
	}

	/**
	 * 由<b>skuFid</b>关联到<b>InvSku</b>
	 */
	public HashMap<Long, InvSku> mapBySkuId() {
		// The whole table is loaded. When two rows share a skuId, the one iterated later replaces
		// the earlier one in the map. An empty table returns null, not an empty map.
		List<InvSku> list = invSkuDao.queryForAll();
		HashMap<Long, InvSku> map = null;
		if (list != null && !list.isEmpty()) {
			map = new HashMap<Long, InvSku>();
			for (InvSku invSku : list) {
				map.put(invSku.getSkuId(), invSku);
			}
		}
		return map;

	}

	/**
	 * 根据skuid,找到对应的inventry
	 * 因为可能存在不同的商品有相同的skuid,所以
	 * 此处有待完善,如果是出入库,则最好是根据
	 * 商品和arssit一起来判断inventry
	 */
	/**
	 * 根据物品的某一具体SKU 查找到该物品未经过任何扩展
	 * 有SKU部分。
	 * 因此不适合直接使用。
	 */
	@Deprecated
	public InvSku findBySkuId(Long skuFid) {
		QueryBuilder<InvSku, Long> builder = invSkuDao.queryBuilder();
		InvSku invSku = null;
		try {
			// A null skuFid returns null before any query runs. Otherwise the first row with that
			// skuId is returned, whichever inventory owns it.
			if(skuFid == null)
				return null;
			invSku = builder.where().eq("skuId", skuFid).queryForFirst();

		} catch (SQLException e) {
			throw new YSException(e.getCause());
		}
		return invSku;
	}

	public InvSku findByInvAndSku(Long invFid, Long skuFid) throws YSException {
		try {
			// Both ids are required. The match is on skuId and invId together, and the result is
			// the first matching row or null.
			if(invFid == null || skuFid == null)
				return null;
			InvSku invSku = invSkuDao.queryBuilder().where()
					.eq("skuId", skuFid).and().eq("invId", invFid).queryForFirst();
			return invSku;
		} catch (SQLException e) {
			throw new YSException(e.getCause());
		}
	}

	/**
	 * 根据物品以及对应的SKU关联
	 */
	public InvSku findByAssistId(Long invFid, String  skuAssistId) throws YSException {

		// A null invFid, or a null or empty skuAssistId, skips the query and returns null.
		if(invFid != null && !android.text.TextUtils.isEmpty(skuAssistId)){

			try {
				InvSku invSku = invSkuDao.queryBuilder().where().eq("skuAssistId", skuAssistId)
						.and().eq("invId", invFid).queryForFirst();
				return invSku;
			} catch (SQLException e) {
				throw new YSException(e.getCause());
			}
		}

		return null;

	}

	public void updateImgUrl(Long invFid, Long invSkuFid, String imgUrl) throws YSException {
		if (invFid == null || invSkuFid == null) {
			return ;
		}
		// invFid is a remote id, so it is first mapped to the local inventory id that the invId
		// column holds.
		InventoryBusiness inventoryBusiness = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);
		Long invId = inventoryBusiness.findIdByFid(invFid);
		try {
			UpdateBuilder<InvSku, Long> updateBuilder = invSkuDao.updateBuilder();
			updateBuilder.where().eq("skuId", invSkuFid).and().eq("invId", invId);
			// A null imgUrl is written as an empty string.
			updateBuilder.updateColumnValue("imgUrl", imgUrl == null ? "" : imgUrl);
			updateBuilder.update();
		} catch (SQLException e) {
			throw new YSException(e.getCause());
		}
	}

	public String getImgUrl(Long invFid, Long invSkuFid) throws YSException {
		String imgUrl = null;
		// Returns null when either id is null, no row matches, or StringUtil.isNullString rejects
		// the stored URL.
		if (invFid == null || invSkuFid == null) {
			return imgUrl;
		}
		try {
			InvSku invSku = invSkuDao.queryBuilder().where().eq("skuId", invSkuFid).and().eq("invId", invFid).queryForFirst();
			if (invSku == null || StringUtil.isNullString(invSku.getImgUrl())) {
				return imgUrl;
			}
			imgUrl = invSku.getImgUrl();
		} catch (SQLException e) {
			throw new YSException(e.getCause());
		}
		return imgUrl;
	}

	public InvSku findByColumn(String column, String value) throws YSException {
		try {
			QueryBuilder<InvSku, Long> qb = getDao().queryBuilder();
			Where<InvSku, Long> where = qb.where();
			// column is used as the column name and value is compared as given. The first match is
			// returned, or null. Unlike the other methods, the exception message is kept.
			return where.eq(column, value).queryForFirst();
		} catch (SQLException e) {
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

}
