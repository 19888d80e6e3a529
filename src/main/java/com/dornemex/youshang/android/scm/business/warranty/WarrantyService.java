/*
 * Manages locally stored shelf-life batches and picks batches for a sale line. Queries for a
 * product return type 0 batches for the location and SKU, oldest production date first.
 * allocateQty walks that list taking whole batches until the wanted quantity is covered, and the
 * assignWarranties methods convert a sale line's quantity before calling it and store the result
 * on the line. allocateSelection lists what is still free once quantities already chosen are taken
 * off, matching batches through WarrantyUtils.buildKey, and saveAll inserts batches in one
 * transaction.
 */
package com.dornemex.youshang.android.scm.business.warranty;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.inventory.UnitUtils;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 保质期Service
 * 
 */
public class WarrantyService  extends BaseDao{

	private RuntimeExceptionDao<Warranty, Long> dao;

	public WarrantyService(DatabaseHelper databaseHelper) {
		super(databaseHelper);
		dao = getDbHelper().getWarrantyDao();
	}

	@Override
	public RuntimeExceptionDao<Warranty, Long> getDao() {
		return dao;
	}

	public int create(Warranty clazz) {
		return dao.create(clazz);
	}

	/**
	 * Lets BaseDao's generic update path reach the typed dao; a model that is not a Warranty fails
	 * the cast with ClassCastException.
	 */
	@Override
	public int updateModel(BaseModel model) {
		return update((Warranty) model);
	}

	public int update(Warranty clazz) {
		return dao.update(clazz);
	}

	/**
	 * billId is compared as its string form; a null id deletes nothing, and SQL errors are only
	 * printed, so the caller cannot tell a failed delete from an empty one.
	 */
	public void deleteByBillId(Long billId) {
		if (billId != null) {
			DeleteBuilder<Warranty, Long> builder = dao.deleteBuilder();
			try {
				builder.where().eq("billId", String.valueOf(billId));
				builder.delete();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteUnassigned() {
		DeleteBuilder<Warranty, Long> builder = dao.deleteBuilder();
		try {
			// Removes rows whose billId is the string 0; errors are printed and swallowed.
			builder.where().eq("billId", "0");
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row for the bill and entry whose state is neither 2 nor 5, or null when
	 * either id is null, nothing matches, or the query fails.
	 */
	public Warranty findByBillAndEntry(Long billId, Long entryId) {
		Warranty result = null;
		if (billId != null && entryId != null) {
			try {
				Where<Warranty, Long> where = getDao().queryBuilder().where();
				where.eq("billId", String.valueOf(billId));
				where.and().eq("entryId", String.valueOf(entryId));
				where.and().not().eq("state", 2);
				where.and().not().eq("state", 5);
				result = where.queryForFirst();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据商品、仓库及SKU查询保质期，按生产日期升序(先进先出)
	 */
	private List<Warranty> queryByInventory(Inventory inventory,
			Location location, InvSku selectedSku) {
		// Stays null when the product has no id or the query throws; callers pass that null on.
		List<Warranty> result = null;
		if (inventory != null && inventory.getFid() != null) {
			try {
				QueryBuilder<Warranty, Long> qb = getDao().queryBuilder();
				// Only type 0 rows are read, the type that WarrantyUtils.parseWarranties gives
				// every downloaded row.
				Where<Warranty, Long> where = qb.where();
				where.eq("invId", inventory.getFid()).and()
						.eq("type", "0");
				if (location != null && location.getLocationid() != null) {
					where.and().eq("locationId", location.getLocationid());
				}
				if (selectedSku != null && selectedSku.getSkuId() != null) {
					where.and().eq("skuId", selectedSku.getSkuId());
				}
				// Ascending production date puts the oldest batch first, which is the order
				// allocateQty consumes them in.
				qb.orderBy("prodDate", true);
				result = where.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public List<Warranty> allocateSelection(Inventory inventory,
			Location location, InvSku selectedSku,
			List<Warranty> existingWarrantyList) {
		if(inventory == null || inventory.getFid() == null){
			return null;
		}
		// Quantities already chosen, summed per batch key, so two earlier picks of the same batch
		// count together.
		LinkedHashMap<String, Warranty> existingMap = indexByKey(existingWarrantyList);
		List<Warranty> warrantyList = queryByInventory(inventory, location,
				selectedSku);
		if (warrantyList == null || warrantyList.isEmpty()) {
			return warrantyList;
		}
		Iterator<Warranty> iterator = warrantyList.iterator();
		while (iterator.hasNext()) {
			Warranty warranty = iterator.next();
			if (warranty.getQty() == null
					|| warranty.getQty().compareTo(BigDecimal.ZERO) <= 0) {
				iterator.remove();
				continue;
			}
			Warranty selectedWarranty = existingMap.get(WarrantyUtils
					.buildKey(warranty));
			if (selectedWarranty == null) {
				warranty.setSelectQty(warranty.getQty());
			} else {
				// Offers only the remainder: a batch of 10 with 4 already chosen gets selectQty 6,
				// while one with 10 or more already chosen is removed.
				BigDecimal subQty = DecimalUtils.subtract2(warranty.getQty(),
						selectedWarranty.getSelectQty());
				if (subQty.compareTo(BigDecimal.ZERO) <= 0) {
					iterator.remove();
				} else {
					warranty.setSelectQty(DecimalUtils.subtract2(
							warranty.getQty(), selectedWarranty
									.getSelectQty()));
				}
			}
		}
		return warrantyList;
	}

	/**
	 * 自动分配保质期(先进先出)，库存不足以分配全部数量时返回null
	 */
	public List<Warranty> allocateQty(BigDecimal qty, Inventory inventory,
			Location location, InvSku sku) {
		if(qty == null) return null;
		List<Warranty> warrantyList = queryByInventory(inventory, location, sku);
		if(warrantyList == null) return null;
		List<Warranty> selectWarrantyList = new ArrayList<Warranty>();
		Boolean isFinish = false;
		// qty is reduced by each batch in turn. Example with 10 wanted and batches of 4, 5 and 3:
		// 6 remain after the first, 1 after the second, and the third gives -2, so it is taken
		// with selectQty 1 and the result is 4, 5, 1.
		for (Warranty warranty : warrantyList) {
			BigDecimal initQty = qty;
			qty = DecimalUtils.subtract2(qty, warranty.getQty());
			if (qty.compareTo(BigDecimal.ZERO) > 0) {
				warranty.setSelectQty(warranty.getQty());
				selectWarrantyList.add(warranty);
			} else if (qty.compareTo(BigDecimal.ZERO) == 0) {
				warranty.setSelectQty(warranty.getQty());
				selectWarrantyList.add(warranty);
				isFinish = true;
				break;
			} else {
				warranty.setSelectQty(initQty);
				selectWarrantyList.add(warranty);
				isFinish = true;
				break;
			}
		}
		// If the batches run out before qty reaches zero, or there are none, no finish is flagged
		// and null is returned, so a shortfall is never partly allocated. A starting qty of zero
		// takes the first batch with selectQty zero.
		return isFinish ? selectWarrantyList : null;
	}

	public boolean assignWarrantiesByUnit(InventrySa inventrySa,
			BigDecimal warrantQty, String warrantyUnit) {
		if (inventrySa == null || inventrySa.getProduct() == null
				|| warrantQty == null) {
			return false;
		}
		//将手录入的数量换算为基础单位：按克录入且商品单位为千克时除以AppConstants.THOUSAND，按千克录入且商品单位非千克时乘以AppConstants.THOUSAND。
		BigDecimal baseQty;
		if("g".equals(warrantyUnit)){
			if(UnitUtils.isKilogramUnit(inventrySa.getProduct().getRealUnit())){
				warrantQty = DecimalUtils.divide(warrantQty, AppConstants.THOUSAND);
			}
		}else if("kg".equals(warrantyUnit)){
			if(!UnitUtils.isKilogramUnit(inventrySa.getProduct().getRealUnit())){
				warrantQty = DecimalUtils.multiply2(warrantQty, AppConstants.THOUSAND);
			}
		}else{
			warrantQty = UnitUtils.toBaseQty(warrantQty, inventrySa.getUnit());
		}
		// The total is the entered amount plus the line's existing quantity converted to base
		// units, so the allocation covers the whole line rather than just the new amount.
		baseQty = DecimalUtils.add2(warrantQty, UnitUtils.toBaseQty(inventrySa.getQty(), inventrySa.getUnit()));
			
		List<Warranty> warrantyList = allocateQty(baseQty,
				inventrySa.getProduct(), SaleSession.getInstance().getLocation(), inventrySa.getProduct().getTempSku());
		// On success the line's batch list is replaced; on a shortfall it is left unchanged and
		// false is returned.
		if (warrantyList != null) {
			inventrySa.setWarrantyList(warrantyList);
			return true;
		}
		return false;
	}

	public boolean assignWarrantiesByQty(InventrySa inventrySa,
			BigDecimal warrantQty) {
		if (inventrySa == null || inventrySa.getProduct() == null
				|| warrantQty == null) {
			return false;
		}
		
		// Same as assignWarrantiesByUnit without the gram or kilogram handling: the entered amount
		// and the line quantity are both converted with the line's own unit before being added,
		// e.g. 3 entered on a line holding 2 asks for 5 base units when the unit is the base one.
		BigDecimal baseQty = DecimalUtils.add2(UnitUtils.toBaseQty(warrantQty, inventrySa.getUnit()),
				UnitUtils.toBaseQty(inventrySa.getQty(), inventrySa.getUnit()));
		
		List<Warranty> warrantyList = allocateQty(baseQty,
				inventrySa.getProduct(), SaleSession.getInstance().getLocation(),
				inventrySa.getProduct().getTempSku());
		
		if (warrantyList != null) {
			inventrySa.setWarrantyList(warrantyList);
			return true;
		}
		return false;
	}

	private LinkedHashMap<String, Warranty> indexByKey(List<Warranty> list) {
		LinkedHashMap<String, Warranty> indexedMap = new LinkedHashMap<String, Warranty>();
		if (list != null && !list.isEmpty()) {
			for (Warranty warranty : list) {
				String key = WarrantyUtils.buildKey(warranty);
				Warranty existingWarranty = indexedMap.get(key);
				// A repeated key adds its selectQty into the first object seen, which changes that
				// object in the caller's list; later duplicates are not kept in the map.
				if (existingWarranty != null) {
					existingWarranty.setSelectQty(DecimalUtils.add2(
							existingWarranty.getSelectQty(),
							warranty.getSelectQty()));
				}else{
					indexedMap.put(key, warranty);
				}
			}
		}
		return indexedMap;
	}

	/**
	 * All inserts run in one transaction, so if any insert throws, none are kept. That includes a
	 * non-Warranty model failing the cast. The error then reaches the caller as a YSException.
	 */
	public void saveAll(final List<? extends BaseModel> models) throws YSException {
		if (models == null) {
			return;
		}
		try {
			TransactionManager.callInTransaction(getDao().getConnectionSource(),
					new Callable<Void>() {

						@Override
						public Void call() {
							return saveBatch();
						}

						public Void saveBatch() {
							for (BaseModel baseModel : models) {
								create((Warranty) baseModel);
							}
							return null;
						}
					});
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e);
		}
	}
}
