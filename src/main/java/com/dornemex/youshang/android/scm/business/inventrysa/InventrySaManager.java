/*
 * Reads and writes the entry rows of InvSa bills through an ORMLite DAO taken from the
 * DatabaseHelper at construction. Loading paths build entries with their Unit loaded and their
 * warranty looked up by bill id and entry id. saveEntries deletes a bill's existing entries and
 * warranties, then recreates the entries with their serial numbers and warranties. assignEntryIds
 * and mergeWarranties reshape entry lists in memory around warranties, and findBillRow's raw join
 * of invsa with inventrysa backs the lookups by source bill, source order and fid.
 */
package com.dornemex.youshang.android.scm.business.inventrysa;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.inventory.UnitUtils;
import com.dornemex.youshang.android.scm.business.warranty.WarrantyService;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Data access for InventrySa entries.
 */
public class InventrySaManager extends BaseDao {
	/**
	 * Fetched once in the constructor; getDao returns it, so the raw queries below run through it.
	 */
	private RuntimeExceptionDao<InventrySa, Long> inventrySaDao;

	public InventrySaManager(DatabaseHelper databaseHelper) {
		super(databaseHelper);
		inventrySaDao = getDbHelper().getInvEntrySaDao();
	}

	@Override
	public RuntimeExceptionDao<InventrySa, Long> getDao() {
		return inventrySaDao;
	}

	@Override
	public List<InventrySa> listByField(String fieldName, Object fieldValue) {
		List<InventrySa> list = null;
		try {
			// Each matching entry then has its Unit refreshed from the unit table so more than its
			// id is filled; on SQLException the trace is printed and null is returned.
			list = inventrySaDao.queryBuilder().where().eq(fieldName, fieldValue).query();
			if (list != null) {
				RuntimeExceptionDao<Unit, Long> dao = getDbHelper().getUnitDao();
				for (InventrySa d : list) {
					dao.refresh(d.getUnit());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public int addEntry(InventrySa invSa) {
		// Returns the row count reported by create.
		return inventrySaDao.create(invSa);
	}
	
	@Override
	public int updateModel(BaseModel t) {
		return updateEntry((InventrySa) t);
	}

	public int updateEntry(InventrySa invSa) {
		return inventrySaDao.update(invSa);
	}

	/**
	 * 查询所有单据对应的InventrySa列表，按invSaId分组<br>
	 * 
	 */
	public synchronized Map<String, List<InventrySa>> queryEntriesGroupedBySaId() throws SQLException {
		// A single raw join keeps only bills passing the dataType/state filter, and the row mapper
		// fills this map as a side effect; keys are invSaId as strings. Indices in buildEntry
		// follow the select list, e.g. resultColumns[10] is unitId and [11] is fentryId.
		final Map<String, List<InventrySa>> result = new HashMap<String, List<InventrySa>>();
		UnitDataManager unitDataManager = new UnitDataManager(getDbHelper());
		GenericRawResults entries = inventrySaDao
				.queryRaw("select  a.id,a.fdbId,a.storeId,a.invSaId,a.invtryId,a.qty,a.price,a.amount,a.transType,a.disAmount, a.unitId,a.fentryId, a.skuId, a.disRate, a.salePrice, a.desc, a.taxRate, a.tax, a.taxPrice, a.taxAmount, a.srcBillId, a.srcBillNo,  a.srcBillEntryId   from inventrysa a  inner join invsa  on invsa.id = a.invSaId  where ((invsa.dataType=0 and invsa.state != 2) or (invsa.dataType=1 and invsa.state !=0 and invsa.state!=5))  group by a.invSaId,a.id",
						new RawRowMapper() {
							// Mapper state carried between rows: the invSaId being collected and
							// its list, both replaced when a row with another invSaId arrives.
							Long currentInvSaId = null;
							List<InventrySa> currentGroup = null;
							// Looked up once per query and reused for every row's warranty lookup.
							WarrantyService warrantyService = (WarrantyService) BizFactory.getDao(BizType.WARRANTY);
							
							@Override
							public Object mapRow(String[] columnNames, String[] resultColumns) {
								return buildEntry(columnNames, resultColumns);
							}

							public InventrySa buildEntry(String[] columnNames, String[] resultColumns) {
								InventrySa inventrysa = new InventrySa();

								inventrysa.setId(Long.valueOf(resultColumns[0]));
								// fdbId comes from the application's service id, not from column
								// 1.
								inventrysa.setFdbId(YSApplication.getServiceId());
								inventrysa.setStoreid(resultColumns[2] == null ? null : Long.valueOf(resultColumns[2]));
								inventrysa.setInvSaId(Long.valueOf(resultColumns[3]));
								inventrysa.setInvid(Long.valueOf(resultColumns[4]));
								inventrysa.setQty(TextUtils.isEmpty(resultColumns[5]) ? BigDecimal.ZERO : new BigDecimal(String.valueOf(resultColumns[5])));
								inventrysa.setPrice(new BigDecimal(String.valueOf(resultColumns[6])));
								inventrysa.setAmount(new BigDecimal(String.valueOf(resultColumns[7])));
								inventrysa.setTransType(Long.valueOf(resultColumns[8]));
								// A null or empty disAmount becomes "0", so the entry always holds
								// a BigDecimal here.
								inventrysa.setDisAmount(new BigDecimal(
										TextUtils.isEmpty(StringUtil.nullToEmpty(resultColumns[9])) ? "0" : String
												.valueOf(resultColumns[9])));

								// A null fentryId is stored as 0.
								inventrysa.setEntryId(resultColumns[11] == null ? 0 : Long.valueOf(resultColumns[11]));
								// The Unit is only loaded when unitId is non-empty; otherwise the
								// entry keeps no unit.
								if (!TextUtils.isEmpty(resultColumns[10])) {
									inventrysa.setUnit(unitDataManager.findDetailById(Long.valueOf(resultColumns[10])));
								}
								inventrysa.setSkuId(resultColumns[12] == null ? 0: Long.valueOf(resultColumns[12]));
								// rows arrive grouped by invSaId, so a new id starts a new group
								if(inventrysa.getInvSaId().equals(currentInvSaId)){
									currentGroup.add(inventrysa);
								}else{
									currentInvSaId = inventrysa.getInvSaId();
									currentGroup = new ArrayList<InventrySa>();
									currentGroup.add(inventrysa);
									result.put(String.valueOf(currentInvSaId),currentGroup);
								}
								
								inventrysa.setDisRate(DecimalUtils.parseDecimal(resultColumns[13]));
								inventrysa.setSalePrice(DecimalUtils.parseDecimal(resultColumns[14]));
								inventrysa.setDesc(resultColumns[15]);
								inventrysa.setTaxRate(DecimalUtils.parseDecimal(resultColumns[16]));
								inventrysa.setTax(DecimalUtils.parseDecimal(resultColumns[17]));
								inventrysa.setTaxPrice(DecimalUtils.parseDecimal(resultColumns[18]));
								inventrysa.setTaxAmount(DecimalUtils.parseDecimal(resultColumns[19]));
								inventrysa.setSrcBillId(resultColumns[20] == null ? 0 : Long.valueOf(resultColumns[20]));
								inventrysa.setSrcBillNo(resultColumns[21]);
								inventrysa.setSrcBillEntryId(resultColumns[22] == null ? 0 : Long.valueOf(resultColumns[22]));
								// One warranty lookup per row, keyed by the bill id and the
								// entry's row id.
								inventrysa.setWarranty(warrantyService.findByBillAndEntry(inventrysa.getInvSaId(), inventrysa.getId()));
								return inventrysa;
							}
						});
		if (entries != null) {
			// getResults drives the mapper over every row; its return value is dropped because the
			// mapper already filled result, and close releases the cursor.
			entries.getResults();
			entries.close();
		}
		return result;
	}

	public boolean saveEntries(List<InventrySa> entries, InvSa bill) throws YSException {
		// A null list returns false before anything is deleted; otherwise the method returns true
		// after all entries are written.
		boolean flag = false;
		if (entries == null)
			return flag;

		DeleteBuilder<InventrySa, Long> d = inventrySaDao.deleteBuilder();
		try {
			// Every existing entry row of this bill is removed first; a SQLException here becomes
			// a YSException and nothing further is written.
			d.where().eq("invSaId", bill.getId());
			d.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e.getCause());
		}

		InventoryBusiness invBiz = (InventoryBusiness) BizFactory.getDao(BizType.INVENTORY);
		WarrantyService warrantyService = (WarrantyService) BizFactory.getDao(BizType.WARRANTY);
		// The bill's warranties are cleared too, so only those recreated below remain.
		warrantyService.deleteByBillId(bill.getId());
		for (InventrySa entry : entries) {
			d.reset();
			entry.setInvSaId(bill.getId());
			// create assigns the generated id to entry, which the serial numbers and warranty
			// below read through entry.getId().
			inventrySaDao.create(entry);

			// 存在串号，则存入串号表
			Inventory inv = entry.getProduct();
			if (inv != null) {
				if (inv.getIsSerNum() == 1 && inv.getSerNumList() != null) {
					List<SerialNum> serialNums = inv.getSerNumList();
					for (SerialNum sn : serialNums) {
						sn.setFbillId(bill.getBillid().toString()); // 单号
						sn.setFid(inv.getFid());
						sn.setInvId(inv.getId());
						sn.setFdbId(inv.getFdbId());

						sn.setEntryId(entry.getId());
						sn.setSkuId(entry.getSkuId() == null ? 0 : entry.getSkuId());
						sn.setLocationId(entry.getStoreid());
						sn.setSkuName(entry.getSkuName());

						// A bill transType of 150601 gives serial type 2, any other gives 3;
						// fillSerNumList uses the same mapping when reading them back.
						int type = bill.getTransType() == 150601 ? 2 : 3;
						sn.setType(type);
					}
					invBiz.saveSerialNums(serialNums);
				}
				//save warranty
				if(inv.getIsWarranty() == 1){
					Warranty warranty = entry.getWarranty();
					if(warranty != null){
						warranty.setBillId(bill.getId());
						warranty.setEntryId(entry.getId());
						warranty.setFentryId(entry.getEntryId());
						warrantyService.create(warranty);
					}
				}
			}
		}
		flag = true;
		return flag;
	}

	
	public void assignEntryIds(List<InventrySa> list){
		// Numbers entries from 1 in list order. An entry without warranties takes the next id in
		// place; one with warranties is replaced by one clone per warranty, each holding that
		// single warranty, its selectQty converted to the entry's unit and recalculated amounts.
		// Example: A(none), B(two warranties), C(none) gives A=1, B1=2, B2=3, C=4, final order A,
		// C, B1, B2.
		if(list == null || list.isEmpty()) return;
		List<InventrySa> addedList = new ArrayList<InventrySa>();
		
		long fentryId = 0;
		for(Iterator<InventrySa> it = list.iterator();it.hasNext();){
			InventrySa entry = it.next();
			List<Warranty> warrantys = entry.getWarrantyList();
			if(warrantys == null || warrantys.isEmpty()){
				entry.setEntryId(++fentryId);
			}else{
				for(Warranty warranty : warrantys){
					Warranty clone = warranty.clone();
					InventrySa entryClone = entry.clone();
					entryClone.setEntryId(++fentryId);
					entryClone.setWarrantyList(null);
					entryClone.setWarranty(clone);
					entryClone.setQty(UnitUtils.toDisplayQty(clone.getSelectQty(), entry.getUnit()));
					PriceCalculator.calculateSaleAmount(entryClone, true);
					addedList.add(entryClone);
				}
				// Removal goes through the iterator so the loop over list stays valid.
				it.remove();
			}
		}
		
		// Clones are appended only after the loop, so they are not visited again.
		list.addAll(addedList);
	}

	public void mergeWarranties(List<InventrySa> entries){
		// Builds a new list in order. Entries whose product is missing or not flagged isWarranty
		// == 1, or whose warranty has no batch, pass through unchanged. A batched entry is folded
		// into the first kept entry with the same product fid, store and SKU (both null or equal):
		// the warranty qty is added in that entry's unit, the warranty joins its list and amounts
		// are recalculated, and the entry itself is dropped.
		if(entries == null || entries.isEmpty()) return;
		List<InventrySa> tempList = new ArrayList<InventrySa>();
		for(InventrySa entry : entries){
			Inventory product = entry.getProduct();
			if(product == null || product.getIsWarranty()!=1){
				 tempList.add(entry);
			}else{
				Warranty warranty = entry.getWarranty();
				if(warranty!=null && !TextUtils.isEmpty(warranty.getBatch())){//遍历比较
					boolean flag = false;
					//同一个商品，同一个仓库，同样的SKU
					for(InventrySa temp : tempList){
						if(temp.getProduct()!=null && temp.getProduct().getFid()!=null 
								&& temp.getProduct().getFid().equals(entry.getProduct().getFid())
								 && temp.getStoreid()!=null && temp.getStoreid().equals(entry.getStoreid())
								 && ((temp.getSkuId()==null && entry.getSkuId() == null) || (temp.getSkuId()!=null && temp.getSkuId().equals(entry.getSkuId())))){
							temp.setQty(DecimalUtils.add2(temp.getQty(), UnitUtils.toDisplayQty(warranty.getQty(),temp.getUnit())));
							// The merged warranty keeps the entry id of the entry it came from.
							warranty.setFentryId(entry.getEntryId());
							if(temp.getWarrantyList() == null){
								List<Warranty> warrantyList = new ArrayList<Warranty>();
								warrantyList.add(warranty);
								temp.setWarrantyList(warrantyList);
							}else{
								temp.getWarrantyList().add(warranty);
							}
							PriceCalculator.calculateSaleAmount(temp, true);
							flag = true;
							break;
						}
					}
					// No match found, so this entry becomes the group head: its single warranty
					// moves into warrantyList and later matches merge into it.
					if(!flag){
						entry.setWarranty(null);
						if(entry.getWarrantyList() == null){
							List<Warranty> warrantyList = new ArrayList<Warranty>();
							warrantyList.add(warranty);
							entry.setWarrantyList(warrantyList);
						}else{
							entry.getWarrantyList().add(warranty);
						}
						PriceCalculator.calculateSaleAmount(entry, true);
						tempList.add(entry);
					}
				}else{//无需合并
					 tempList.add(entry);
				}
			}
		}
		// The caller's list is refilled in place, so its reference sees the merged result.
		entries.clear();
		entries.addAll(tempList);
	}
	
	/**
	 * 是否有分录包含此srcBillId
	 */
	public boolean hasSrcBillId(long srcBillId) {
		String[] ret = findBillRow("srcBillId", srcBillId);
		// ret[0] is invsa.id from the first joined row; no row or a null id means no match.
		return !(ret == null || ret[0] == null);
	}

	/**
	 * 是否有分录包含此srcOrderId
	 */
	public boolean hasSrcOrderId(long srcOrderId) {
		String[] ret = findBillRow("srcOrderId", srcOrderId);
		return !(ret == null || ret[0] == null);
	}

	/**
	 * 查询单据数据<br>
	 * 
	 */
	public Long getFidById2(long id) {
		String[] ret = findBillRow("fid", id);
		// Returns the fifth selected column (srcOrderId) of the first row whose fid equals id, or
		// 0 when there is no row or it is null.
		if (ret == null || ret[4] == null) {
			return 0L;
		} else {
			return Long.valueOf(ret[4]);
		}

	}

	private String[] findBillRow(String columnName,
			long columnValue) {
		// Selected columns in order: a.id, fid, state, billId, srcOrderId, srcBillId; bills in
		// state 2 or 5 are excluded and columnName = columnValue is appended as a numeric literal.
		StringBuilder sql = new StringBuilder();
		sql.append("select a.id")
				.append(", a.fid As fid, a.state, ")
				.append("inventrysa.invSaId")
				.append("  As billId, inventrysa.srcOrderId AS srcOrderId, inventrysa.srcBillId AS srcBillId from invsa a ")
				.append("inner join inventrysa on billId = a.id ");
		sql.append("WHERE a.state != ").append(2);
		sql.append(" and a.state != ").append(5);
		sql.append(" and ").append(columnName).append(" = ").append(columnValue);
		GenericRawResults<String[]> entries = getDao()
				.queryRaw(sql.toString(), new RawRowMapper<String[]>() {

					@Override
					public String[] mapRow(String[] columnNames,
							String[] resultColumns) {
						return mapValues(columnNames, resultColumns);
					}
					
					public String[] mapValues(String[] columnNames, String[] resultColumns) {
						return resultColumns;
					}
				});
		
		String[] ret = null;
		if (entries != null) {
			try {
				// Only the first row is read before closing; any exception is printed and null is
				// returned.
				String[] first = entries.getFirstResult();
				entries.close();
				ret = first;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 查询引用此商品的单据ID
	 * 
	 * @param invId
	 * @return
	 */
	public GenericRawResults<String[]> queryInvSaIdsByInvtryId(long invId) {
		StringBuilder sql = new StringBuilder();
		// The results are returned open, so the caller is responsible for closing them.
		sql.append("select distinct ").append("invSaId")
			.append(" from ").append("inventrysa") 
			.append(" where ").append("invtryId").append("=").append(invId);
		return getDao().queryRaw(sql.toString());
	}

	/**
	 * 是否存在引用此仓库的单据<br>
	 * 
	 * @param storeId
	 */
	public boolean isUsedByStore(Long storeId) {
		try {
			// One matching row is enough; a SQLException is wrapped in a YSException and rethrown
			// unchecked through sneakyThrow.
			InventrySa invSa = inventrySaDao.queryBuilder().where()
					.eq("storeId", storeId).queryForFirst();
			return (invSa != null);
		} catch (SQLException e) {
			throw sneakyThrow(new YSException(e.getCause()));
		}
	}

	/**
	 * 根据isSerNum判断是否需要处理串号，并加载串号列表<br>
	 * 
	 */
	public void fillSerNumLists(List<InventrySa> invSaList) {
		if (invSaList == null) {
			return;
		}

		// Fetched once and shared by every entry in the list.
		InventoryBusiness invBiz = (InventoryBusiness) BizFactory.getDao(BizType.INVENTORY);
		for (InventrySa invSa : invSaList) {
			fillSerNumList(invSa, invBiz);
		}

	}

	/**
	 * 根据isSerNum判断是否需要处理串号，并加载串号列表<br>
	 * 
	 * @param invSa
	 * @param invBiz
	 */
	private void fillSerNumList(InventrySa invSa, InventoryBusiness invBiz) {

		if (invSa == null) {
			return;
		}

		Inventory inv = invSa.getProduct();

		// Entries with no product or not yet attached to a bill are skipped.
		if (inv == null || invSa.getInvSaId() == null) {
			return;
		}

		if (inv != null && inv.getIsSerNum() == 1 && inv.getId() != null) {
			// Same 150601 to 2, otherwise 3 mapping as saveEntries; serial numbers are found by
			// entry row id, product id and that type.
			int transType = invSa.getTransType() == 150601 ? 2 : 3;
			inv.setSerNumList(invBiz.findSerialNums(invSa.getId(), inv.getId(), transType));
		}
	}

	public List<InventrySa> listBySrcBillId(Long srcBillId) {
		List<InventrySa> list = null;
		try {
			// Like listByField on srcBillId, but each entry also gets its warranty by bill id and
			// entry id.
			list = inventrySaDao.queryBuilder().where().eq("srcBillId", srcBillId).query();
			if (list != null) {
				RuntimeExceptionDao<Unit, Long> dao = getDbHelper().getUnitDao();
				WarrantyService warrantyService = (WarrantyService) BizFactory.getDao(BizType.WARRANTY);
				for (InventrySa d : list) {
					dao.refresh(d.getUnit());
					d.setWarranty(warrantyService.findByBillAndEntry(d.getInvSaId(), d.getId()));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 保存InvSaEntry
	 * 
	 * @param bill
	 */
	public void saveInvSaEntries(InvSa bill) {
		if(bill == null || bill.getInvs() == null){
			return;
		}
		for(InventrySa entry : bill.getInvs()){
			entry.setInvSaId(bill.getId());
			// createOrUpdate inserts or updates each entry by id; unlike saveEntries, rows absent
			// from the bill are not deleted and serial numbers and warranties are not written.
			inventrySaDao.createOrUpdate(entry);
		}
		
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the checked exception propagates without a throws clause;
		// the RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
