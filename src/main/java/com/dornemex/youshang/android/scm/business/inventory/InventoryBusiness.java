/*
 * Reads and writes inventory records in the local database through an ORMLite DAO. It attaches
 * related data on demand: locations, price lists, unit details and SKU lists. Most reads skip rows
 * in state 2, and many also skip state 5. When the user is not an admin and product data rights
 * are enabled, queries are limited to records listed in the dataright table under item class 16.
 * Writes that also touch stock cost use savepoints on two thread connections, and either commit
 * both or roll both back. Remote sync runs through process: it parses the response, saves every
 * record in one transaction matched by fid, and then stores the newest remote modify time and fid
 * in preferences.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.ColumnArg;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.dataright.DataRightDao;
import com.dornemex.youshang.android.scm.business.dataright.DataRightSettings;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.inventory.price.InventoryPriceDao;
import com.dornemex.youshang.android.scm.business.inventory.serialnum.SerialNumDao;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.business.location.LocationInventoryDao;
import com.dornemex.youshang.android.scm.business.stockcost.StockCostManager;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.dataright.DataRight;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.InventoryPrice;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiInvs;
import com.dornemex.youshang.android.scm.model.inventory.invoi.in.InvoiinItem;
import com.dornemex.youshang.android.scm.model.inventory.invoi.out.InvoioutItem;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpo.InvPoEntry2;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.model.location.LocationInventory;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.model.stockcost.StockCost;
import com.dornemex.youshang.android.scm.model.transfer.Transfer;
import com.dornemex.youshang.android.scm.model.transfer.TransferEntry;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Extends BaseDao, so the sync framework calls process, cleanUp and getKeys on it; the other
 * methods serve local screens and upload steps.
 */
public class InventoryBusiness extends BaseDao<Inventory>{

	private static final String logTag = InventoryBusiness.class
			.getSimpleName();

	/**
	 * Main inventory DAO; getDao returns it, and almost every query and update builder here starts
	 * from it.
	 */
	private RuntimeExceptionDao<Inventory, Long> inventoryDao;
	/**
	 * Used to load locations for an inventory and to relink location rows once the server assigns
	 * an online id.
	 */
	private LocationInventoryDao locationBusiness;
	private RuntimeExceptionDao<InvSku, Long> invSkuDao;

	/**
	 * Shared SKU service from BizFactory; used for barcode fallback lookups, SKU lists and SKU
	 * replacement during sync.
	 */
	private InvSkuService invSkuBusiness;

	private SerialNumDao serialNumBusiness;

	/**
	 * DAOs come from the given helper. The SKU service comes from BizFactory instead, so it is not
	 * tied to dbHelper.
	 */
	public InventoryBusiness(DatabaseHelper dbHelper) {
		super(dbHelper);
		inventoryDao = getDbHelper().getInventoryDao();
		invSkuDao = getDbHelper().getInvSkuDao();
		locationBusiness = new LocationInventoryDao(getDbHelper());
		invSkuBusiness = (InvSkuService) BizFactory
				.getDao(BizFactory.BizType.INVSKU);
		serialNumBusiness = new SerialNumDao(getDbHelper());
	}

    @Override
	public RuntimeExceptionDao<Inventory, Long> getDao() {
		return inventoryDao;
	}

	/**
	 * Returns the row count reported by the DAO update; 0 means no row had the inventory's id.
	 */
	public int updateInventory(Inventory c) {
		return inventoryDao.update(c);
	}

	/**
	 * Returns a bare query builder; the data-right filter is not applied here and must be added
	 * with restrictToDataRight once the where clause is built.
	 */
	private QueryBuilder<Inventory, Long> createDataRightQuery()
			throws SQLException {
		QueryBuilder<Inventory, Long> qb;
		qb = inventoryDao.queryBuilder();
		return qb;
	}

	/**
	 * Appends "and fid in (select itemId from dataright where itemClassId = 16)" to an already
	 * complete clause. Because it uses and(), the where passed in must already hold at least one
	 * condition.
	 */
	private void restrictToDataRight(Where<Inventory, Long> where) throws SQLException {
		// 如果时首页管理员，则不加过滤
		if (!YSApplication.isFdbAdmin() && DataRightSettings.getUserProductEnabled()) {
			// Subquery over the data-right table, limited to item class 16; its itemId column is
			// compared with the inventory fid.
			QueryBuilder<?, ?> dataRightQb = BizFactory.getCommonDao(BizFactory.BizType.DATA_RIGHT).getDao().queryBuilder();
			dataRightQb.where().eq("itemClassId", "16");
			where.and().in("fid", dataRightQb.selectColumns("itemId"));
		}
	}

	/**
	 * Records a data-right row for class 16 with the fid and the local id, so the record stays
	 * visible to restricted queries. Nothing is written for admins, when the setting is off, or
	 * when the model or its fid is null. A null local id is stored as null, not as the string
	 * "null".
	 */
	public void addDataRight(Inventory emodel) {
		if (YSApplication.isFdbAdmin() || !DataRightSettings.getUserProductEnabled() || null == emodel || null == emodel.getFid()) {
			return;
		}
		((DataRightDao) BizFactory.getCommonDao(BizFactory.BizType.DATA_RIGHT)).insert(new DataRight("16", String.valueOf(emodel.getFid()), (emodel.getId() == null ? null : String.valueOf(emodel.getId())), null));
	}

	/**
	 * True when a dataType 0 record exists that is not in state 2, within the user's data rights.
	 */
	public boolean hasLocalInventory() throws YSException {
		try {
			QueryBuilder<Inventory, Long> qb;
			qb = createDataRightQuery();
			restrictToDataRight(qb.where().eq("dataType", 0).and().not().eq("state", 2));
			return qb.queryForFirst() != null;
		} catch (SQLException e) {
			throw new YSException(e.getMessage());
		}
	}

	/**
	 * True when a record exists that is not deleted and not in state 2 or 5, within the user's
	 * data rights.
	 */
	public boolean hasActiveInventory() throws YSException {
		try {
			QueryBuilder<Inventory, Long> qb = createDataRightQuery();
			restrictToDataRight(qb.where().eq("isDelete", 0).and().not().eq("state", 2).and().not().eq("state", 5));
			return qb.queryForFirst() != null;
		} catch (SQLException e) {
			throw new YSException(e.getMessage());
		}
	}

	/**
	 * A fid of 0 returns null without querying. Only state 2 is excluded, so a state 5 record can
	 * still be returned; locations and prices are not filled.
	 */
	public Inventory findByFid(long fid) throws YSException {
		try {
			return fid != 0 ? inventoryDao.queryBuilder().where().eq("fid", fid).and().not().eq("state", 2).queryForFirst() : null;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * queryForId may give null; both fill helpers then return null, so a missing id yields null.
	 * The unit detail is not filled here, unlike findFullByFid.
	 */
	public Inventory findById(long id)  {
		Inventory inventory = inventoryDao.queryForId(id);
		fillLocationArray(inventory);
		return fillPriceList(inventory);
	}

	@Override
	public List<Inventory> listByField(String field, Object value) throws YSException {
		try {
			List<Inventory> list = inventoryDao.queryBuilder().where().not().eq("state", 2).and().eq(field, value).query();
			fillLocations(list);
			fillRealUnits(list);
			fillPriceLists(list);
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * Excludes states 2 and 5. A match gets locations, unit detail and prices filled in that
	 * order; no match returns null before any fill runs.
	 */
	public Inventory findFullByFid(Long fid) throws YSException {
		try {
			Inventory inventory = inventoryDao.queryBuilder().where().eq("fid", fid).and().ne("state", 2).and().ne("state", 5).queryForFirst();
			if (inventory == null) {
				return null;
			}
			fillLocationArray(inventory);
			fillRealUnit(inventory);
			fillPriceList(inventory);
			return inventory;
		} catch (SQLException e) {
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * Same as findFullByFid but for any column. It declares no throws yet raises YSException, so
	 * YSException is unchecked and callers need not catch it.
	 */
	public Inventory findFullByField(String fieldName, Object value) {
		try {
			Inventory inventory = inventoryDao.queryBuilder().where().eq(fieldName, value).and().ne("state", 2).and().ne("state", 5).queryForFirst();
			if (inventory == null) {
				return null;
			}
			fillLocationArray(inventory);
			fillRealUnit(inventory);
			fillPriceList(inventory);
			return inventory;
		} catch (SQLException e) {
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * Null or empty barcodes return null. The inventory's own barCode is tried first. If that
	 * fails, an SKU with that barcode is found and its parent is loaded by local id, and the SKU
	 * is attached as tempSku so the caller knows which variant matched.
	 */
	public Inventory findByBarCode(String barcode) throws YSException {
		if (StringUtil.isNullString(barcode)) {
			return null;
		}
		Inventory inventory = findFullByField("barCode", barcode);
		if (inventory == null) {
			InvSku invSku = invSkuBusiness.findByColumn("barCode", barcode);
			if (invSku != null) {
				inventory = findFullByField("id", invSku.getInvId());
				if (inventory != null) {
					inventory.setTempSku(invSku);
				}
			}
		}
		return inventory;
	}

	/**
	 * A null skuFid leaves tempSku unset. If no SKU matches the pair, tempSku is set to whatever
	 * findByInvAndSku returns for the miss.
	 */
	public Inventory findByFidWithSku(Long invFid, Long skuFid) throws YSException {
		Inventory inventory = findFullByField("fid", invFid);
		if (inventory != null && skuFid != null) {
			InvSku sku = invSkuBusiness.findByInvAndSku(inventory.getId(), skuFid);
			inventory.setTempSku(sku);
		}
		return (inventory == null) ? null : inventory;
	}

	/**
	 * The row with the given id is excluded, so saving an edited record does not clash with its
	 * own number; rows in state 2 do not count.
	 */
	public boolean isNumberTaken(long id, String number) throws YSException {
		try {
			return inventoryDao.queryBuilder().where().eq("number", number)
					.and().not().eq("id", id).and().not().eq("state", 2).queryForFirst() != null;
		} catch (SQLException e) {
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * A null or empty list is swapped for an empty one so the loop does nothing; entries are
	 * filled in place in the caller's list.
	 */
	private void fillLocations(List<Inventory> inventories) {
		if (inventories == null || inventories.isEmpty()) {
			inventories = new ArrayList<>();
		}
		for (int i = 0, n = inventories.size(); i < n; ++i) {
			fillLocationArray(inventories.get(i));
		}
	}

	/**
	 * When an inventory has no locations its existing array is left as it was, not cleared.
	 */
	public Inventory fillLocationArray(Inventory inventory) {
		if (inventory == null) {
			return null;
		}
		List<LocationInventory> list = locationBusiness.findByInventoryId(inventory.getId());
		if (list == null || list.isEmpty()) {
			return inventory;
		}
		LocationInventory[] locationArray = list.toArray(new LocationInventory[list.size()]);
		inventory.setLocationArray(locationArray);
		return inventory;
	}

	/**
	 * Overwrites the price list with what the price DAO returns for the local id; a new price DAO
	 * is built on each call.
	 */
	public Inventory fillPriceList(Inventory inventory) {
		if (inventory == null) {
			return null;
		}
		InventoryPriceDao priceService = new InventoryPriceDao(getDbHelper());
		List<InventoryPrice> priceList = priceService.getPricesByInventoryId(inventory.getId());
		inventory.setPriceList(priceList);
		return inventory;
	}

	public void fillPriceLists(List<Inventory> items) {
		if (items == null) {
			return;
		}
		for (Inventory inventory : items) {
			fillPriceList(inventory);
		}
	}

	/**
	 * Attaches each inventory's SKU list. A failure for one item is printed and skipped, so the
	 * rest of the page still gets its SKUs.
	 */
	private void fillSkuList(List<Inventory> items) {
		if (items == null || items.isEmpty()) {
			return;
		}
		List<InvSku> skuList = null;
		for (Inventory inventory : items) {
			try {
				Long inventoryId = inventory.getId();
				skuList = invSkuBusiness.findByInvId(inventoryId);
				inventory.setSkuList(skuList);
				skuList = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Builds one raw SQL page query and maps each row by column index into a new Inventory. Sort 1
	 * orders by searchCode ascending, 2 by number ascending, and anything else by modifyTime
	 * descending. For example, offset 40 and limit 20 returns the 41st to 60th matching rows.
	 * Prices and SKU lists are filled, but locations are not. Any exception, including number
	 * parsing, is wrapped in YSException.
	 */
	public SoftReference<List<Inventory>> queryPage(String searchKey, int sort, List<String> assistNames, long offset, long limit) throws YSException {
		try {
			if (TextUtils.isEmpty(searchKey)) {
				searchKey = "";
			} else {
				// 搜索词放在双引号中，需转义双引号
				searchKey = searchKey.replace("\"", "\"\"");
			}
			// The select list below sets the indices used by data[0] to data[35]. Adding, removing
			// or moving a column means changing the mapping loop to match.
			StringBuffer sql = new StringBuffer();

			sql.append("select ");
			sql.append("a.assistName, ");
			sql.append("a.name, ");
			sql.append("a.number, ");
			sql.append("a.fid, ");
			sql.append("a.spec, ");
			sql.append("a.barCode, ");
			sql.append("a.purPrice, ");
			sql.append("a.lowQty, ");
			sql.append("a.highQty, ");
			sql.append("a.image, ");
			sql.append("a.retailPrice, ");
			sql.append("a.qty, ");
			sql.append("a.tradePrice, ");
			sql.append("a.imgLocalTime, ");
			sql.append("a.imgRemoteTime, ");
			sql.append("a.imgRemoteUrl, ");
			sql.append("a.searchCode, ");
			sql.append("a.dataType, ");
			sql.append("a.state, ");
			sql.append("a.realUnit_id, ");
			sql.append("a.initQty, ");
			sql.append("a.initCost, ");
			sql.append("a.vipPrice, ");
			sql.append("a.disRate1, ");
			sql.append("a.disRate2, ");
			sql.append("a.skuClassId, ");
			sql.append("a.skuClassName, ");
			sql.append("a.skuClassAssistId, ");
			sql.append("a.isDelete, ");
			sql.append("a.isSerNum, ");
			sql.append("a.isWarranty, ");
			sql.append("a.purUnitId, ");
			sql.append("a.saleUnitId, ");
			sql.append("a.id, ");
			sql.append("a.remark, ");
			sql.append("a.weigh ");
			sql.append("from inventory a ");

			// This inner join keeps only inventories whose local id appears in dataright with item
			// class 16; it uses the same admin and setting check as restrictToDataRight.
			if (!YSApplication.isFdbAdmin() && DataRightSettings.getUserProductEnabled()) {
				sql.append("inner join (select localItemId from dataright where itemClassId = 16) b on b.localItemId = a.id ");
			}

			if (!TextUtils.isEmpty(searchKey)) {
				// The invsku join is needed only when searching, because the search clause also
				// matches invsku.barcode. It yields one row per SKU, and the group by a.id below
				// collapses those back to one row per inventory.
				sql.append("left join invsku on a.id = invsku.invId ");
			}

			// Base filter: rows in state 2 or 5 and rows with isDelete set never appear in the
			// page.
			sql.append("where a.state != 2 and a.state != 5 and a.isDelete = 0 ");

			// In trial builds an inventory is listed only if an InventoryStore row for its fid has
			// shelvesStatus 1.
			if (YSApplication.isTrialBuild()) {
				sql.append("and exists(select 1 from InventoryStore where InventoryStore.inventoryId = a.fid and InventoryStore.shelvesStatus = 1 )  ");
			}

			// Blank names are removed first, so a list of only blanks adds no IN clause. Single
			// quotes are doubled, so O'Neil is written as 'O''Neil'.
			removeBlankAssistNames(assistNames);
			if (assistNames != null && assistNames.size() > 0) {
				sql.append(" and a.assistName in ( ");
				for (int i = 0; i < assistNames.size(); i++) {
					sql.append("'").append(assistNames.get(i).replace("'", "''")).append("'");
					if (i != assistNames.size() - 1) {
						sql.append(", ");
					}
				}
				sql.append(" ) ");
			}

			if (!TextUtils.isEmpty(searchKey)) {
				// 根据搜索条件搜索
				sql.append(" and ( a.name like \"%" + searchKey + "%\" or a.searchCode like \"%" + searchKey + "%\" or a.spec like \"%" + searchKey + "%\" or a.number like \"%" + searchKey + "%\" or a.barCode like \"%" + searchKey + "%\" or a.remark like \"%" + searchKey + "%\" or invsku.barcode like \"%" + searchKey + "%\" ) ");
			}

			// 分组
			sql.append(" group by a.id ");

			// 根据搜索条件排序
			if (sort == 1) {
				// Sort code 1, which queryDefaultPage uses.
				sql.append(" order by a.searchCode asc ");
			}else if(sort == 2){
				sql.append(" order by a.number asc ");
			}else {
				sql.append(" order by a.modifyTime desc ");
			}
			// limit comes before offset, as SQLite's LIMIT ... OFFSET ... syntax requires.
			sql.append(" limit " + limit);
			sql.append(" offset " + offset);

			Logger.debug(logTag, sql.toString());

			// Each row arrives as strings in select order; null cells stay null and are defaulted
			// per field below.
			GenericRawResults<String[]> genericRawResults = getDao().queryRaw(sql.toString());
			Iterator<String[]> iterator = genericRawResults.iterator();
			List<Inventory> inventories = new ArrayList<>();

			// One unit manager serves the whole page; each row's unit id at index 19 is resolved
			// through it.
			UnitDataManager unitDataManager = new UnitDataManager(getDbHelper());

			while (iterator.hasNext()) {
				String[] data = iterator.next();
				Inventory inventory = new Inventory();
				inventory.setAssistName(data[0]);
				inventory.setName(data[1]);
				inventory.setNumber(data[2]);
				// Long.valueOf throws on non-numeric text; the outer catch turns that into
				// YSException, so one bad row fails the whole page.
				inventory.setFid(data[3] == null ? null : Long.valueOf(data[3]));
				inventory.setSpec(data[4]);
				inventory.setBarCode(data[5]);
				inventory.setPurPrice(DecimalUtils.parseSafe(data[6]));
				inventory.setLowQty(DecimalUtils.parseSafe(data[7]));
				inventory.setHighQty(DecimalUtils.parseSafe(data[8]));
				inventory.setImage(data[9]);
				inventory.setRetailPrice(DecimalUtils.parseSafe(data[10]));
				inventory.setQty(DecimalUtils.parseSafe(data[11]));
				inventory.setTradePrice(DecimalUtils.parseSafe(data[12]));
				inventory.setImgLocalTime(data[13] == null ? null : Long.valueOf(data[13]));
				inventory.setImgRemoteTime(data[14] == null ? null : Long.valueOf(data[14]));
				inventory.setImgRemoteUrl(data[15]);
				inventory.setSearchCode(data[16]);
				// Integer and id columns default to 0 when null, while fid, image times and
				// skuClassId stay null.
				inventory.setDataType(data[17] == null ? 0 : Integer.valueOf(data[17]));
				inventory.setState(data[18] == null ? 0 : Integer.valueOf(data[18]));
				inventory.setRealUnit(unitDataManager.findDetailById(data[19] == null ? null : Long.valueOf(data[19])));
				inventory.setInitQty(DecimalUtils.parseSafe(data[20]));
				inventory.setInitCost(DecimalUtils.parseSafe(data[21]));
				inventory.setVipPrice(DecimalUtils.parseSafe(data[22]));
				inventory.setDisRate1(DecimalUtils.parseSafe(data[23]));
				inventory.setDisRate2(DecimalUtils.parseSafe(data[24]));
				inventory.setSkuClassId(data[25] == null ? null : Long.valueOf(data[25]));
				inventory.setSkuClassName(data[26]);
				inventory.setSkuClassAssistId(data[27]);
				inventory.setIsDelete(data[28] == null ? 0 : Integer.valueOf(data[28]));
				inventory.setIsSerNum(data[29] == null ? 0 : Integer.valueOf(data[29]));
				inventory.setIsWarranty(data[30] == null ? 0 : Integer.valueOf(data[30]));
				inventory.setPurUnitId(data[31] == null ? 0 : Long.valueOf(data[31]));
				inventory.setSaleUnitId(data[32] == null ? 0 : Long.valueOf(data[32]));
				inventory.setId(data[33] == null ? null : Long.valueOf(data[33]));
				inventory.setRemark(data[34]);
				// weigh is parsed with ParseUtils rather than Integer.valueOf, unlike the other
				// integer columns.
				inventory.setWeigh(ParseUtils.parseInt(data[35]));
				inventories.add(inventory);
			}

			fillPriceLists(inventories);
			fillSkuList(inventories);
			// The garbage collector may clear the list under memory pressure, so callers should
			// call get() once and keep a strong reference while they use the page.
			return new SoftReference<>(inventories);
		} catch (Exception e) {
			e.printStackTrace();
			throw new YSException(e.getMessage(), e.getCause());
		}
	}

	public SoftReference<List<Inventory>> queryDefaultPage(String searchKey,List<String> assistNames,  long offset, long limit) throws YSException {
		// Sort code 1 orders the default page by searchCode ascending.
		return queryPage(searchKey, 1, assistNames, offset, limit);
	}

	/**
	 * Removes null or empty entries in place, so the caller's list must be modifiable. After a
	 * removal i is stepped back so the element that shifted into slot i is checked too; for
	 * example ["a","","","b"] becomes ["a","b"].
	 */
	private void removeBlankAssistNames(List<String> assistNames){
		if(assistNames == null || assistNames.isEmpty()) return;
		for (int i = 0; i < assistNames.size(); i++) {
			if(TextUtils.isEmpty(assistNames.get(i))){
				assistNames.remove(i);
				i--;
			}
		}
	}

	/**
	 * Replaces each item's unit, which may carry little more than an id, with the full detail from
	 * UnitDataManager. An item with no unit passes a null id.
	 */
	private void fillRealUnits(List<Inventory> invenoties) {
		if (invenoties == null) {
			return;
		}
		UnitDataManager unitManager = new UnitDataManager(getDbHelper());
		for (Inventory item : invenoties) {
			item.setRealUnit(unitManager.findDetailById(item.getRealUnit() == null ? null : item.getRealUnit().getId()));
		}
	}

	/**
	 * Does not check inventory for null; both callers return early on a missing record before
	 * calling it.
	 */
	private void fillRealUnit(Inventory inventory) {
		UnitDataManager unitManager = new UnitDataManager(getDbHelper());
		inventory.setRealUnit(unitManager.findDetailById(inventory.getRealUnit() == null ? null : inventory.getRealUnit().getId()));
	}

	/**
	 * Selects rows where dataType is 0 and state is not 2, or dataType is 1 and state is neither 0
	 * nor 5, then applies the data-right filter. where.or(a, b) takes both built clauses as its
	 * operands. Locations, units and prices are filled on the results.
	 */
	public List<Inventory> findSyncable() throws SQLException {
		QueryBuilder<Inventory, Long> qb = createDataRightQuery();
		Where<Inventory, Long> where = qb.where();
		restrictToDataRight(where.or(where.eq("dataType", 0).and().ne("state", 2),
				where.eq("dataType", 1).and().ne("state", 0).and().ne("state", 5)));
		List<Inventory> inventories = qb.query();
		fillLocations(inventories);
		fillRealUnits(inventories);
		fillPriceLists(inventories);
		return inventories;
	}

	/**
	 * Skips states 2 and 5, then keeps rows that have a local image time but no remote time, or
	 * whose local time is later than the remote time. ColumnArg compares the two columns of the
	 * same row instead of comparing with a literal.
	 */
	public List<Inventory> findImagesToUpload() throws SQLException {
		QueryBuilder<Inventory, Long> qb = createDataRightQuery();
		Where<Inventory, Long> where = qb.where();
		where.ne("state", 2).and().ne("state", 5);
		restrictToDataRight(where.and(where, where.or(where.isNotNull("imgLocalTime").and().isNull("imgRemoteTime"), where.gt("imgLocalTime", new ColumnArg("imgRemoteTime")))));
		List<Inventory> inventories = qb.query();

		Logger.info("devuser", "上传图片张数：" + inventories.size());

		return inventories;
	}

	/**
	 * Inserts the record, its locations and its prices on one connection, then creates the initial
	 * stock cost on a second connection. Savepoints are named from the current time in
	 * milliseconds, so the two names can be equal. Returns 1 on success. If the insert does not
	 * create exactly one row, stock cost creation reports false, or anything throws, both
	 * savepoints are rolled back and the method returns -1.
	 */
	public int saveWithStockCost(Inventory inventory) {
		String savePoint1 = String.valueOf(System.currentTimeMillis());
		String savePoint2 = String.valueOf(System.currentTimeMillis());
		StockCostManager stockService = new StockCostManager(getDbHelper());
		RuntimeExceptionDao<StockCost, Integer> scDao = stockService.getStockCostDao();
		DatabaseConnection conn = null;
		DatabaseConnection conn2 = null;
		Savepoint sp1 = null, sp2 = null;
		int result = 1;
		try {
			conn = this.getDao().startThreadConnection();
			sp1 = conn.setSavePoint(savePoint1);
			getDao().setAutoCommit(conn, false);
			int c = getDao().create(inventory);
			if (c != 1) {
				throw new Exception();
			}
			saveLocations(inventory, true);
			InventoryPriceDao ipService = (InventoryPriceDao) BizFactory
					.getDao(BizFactory.BizType.INVPRICE);

			// Uses the id the inventory holds after create, so prices are stored against the new
			// row.
			ipService.replacePrices(inventory.getId(), inventory.getPriceList());

			conn2 = scDao.startThreadConnection();
			sp2 = conn2.setSavePoint(savePoint2);
			scDao.setAutoCommit(conn2, false);
			boolean s = stockService.createInitCost(inventory);
			if (!s) {
				throw new Exception();
			}
			// The stock cost connection commits first, then the inventory connection; a failure
			// between the two commits still reaches the rollback code.
			conn2.commit(sp2);
			conn.commit(sp1);

		} catch (Exception e) {
			e.printStackTrace();

			// 如果有异常回滚事务
			if (conn != null && sp1 != null) {
				try {
					conn.rollback(sp1);
				} catch (SQLException e1) {

					e1.printStackTrace();
				}
			}
			if (conn2 != null && sp2 != null) {
				try {
					conn2.rollback(sp2);
				} catch (SQLException e1) {

					e1.printStackTrace();
				}
			}
			result = -1;
		} finally {
			// Auto-commit is restored on both DAOs whether the save succeeded or not, so later
			// writes are not left in manual mode.
			getDao().setAutoCommit(true);
			scDao.setAutoCommit(true);
		}
		return result;
	}

	/**
	 * Each location is stamped with the inventory's fdbId and local id, gets a missing skuId set
	 * to 0, and is then written through create2. A null or empty array writes nothing.
	 */
	private void saveLocations(Inventory inventory, boolean isNew) {
		LocationInventoryDao biz = new LocationInventoryDao(getDbHelper());
		if (!isNew) {
			biz.countByInventoryId(inventory.getId());
		}
		LocationInventory[] locations = inventory.getLocationArray();
		if (locations != null && locations.length != 0) {
			for (LocationInventory l : locations) {
				l.setFdbId(inventory.getFdbId());
				l.setInventoryId(inventory.getId());
				if (l.getSkuId() == null) {
					l.setSkuId(0L);
				}
				biz.create2(l);
			}
		}
	}

	/**
	 * Locations and prices are written only when the update changes exactly one row. The method
	 * returns 1 in both cases, so the result does not show whether a row matched.
	 */
	public int updateWithDetails(Inventory inventory) throws YSException {
		int c = inventoryDao.update(inventory);
		if (c == 1) {
			saveLocations(inventory, false);
			InventoryPriceDao pService = (InventoryPriceDao) BizFactory
					.getDao(BizFactory.BizType.INVPRICE);
			pService.replacePrices(inventory.getId(), inventory.getPriceList());
		}
		return 1;
	}

	/**
	 * Same two-connection savepoint pattern as saveWithStockCost, but it updates the row and calls
	 * updateInitCost; -1 means both savepoints were rolled back.
	 */
	public int updateWithStockCost(Inventory inventory) {
		String savePoint1 = String.valueOf(System.currentTimeMillis());
		String savePoint2 = String.valueOf(System.currentTimeMillis());
		StockCostManager stockService = new StockCostManager(getDbHelper());
		RuntimeExceptionDao<StockCost, Integer> scDao = stockService.getStockCostDao();
		DatabaseConnection conn = null;
		DatabaseConnection conn2 = null;
		Savepoint sp1 = null, sp2 = null;

		int result = 1;
		try {
			conn = this.getDao().startThreadConnection();
			sp1 = conn.setSavePoint(savePoint1);
			getDao().setAutoCommit(conn, false);
			int c = getDao().update(inventory);
			if (c != 1) {
				throw new Exception();
			}
			saveLocations(inventory, false);
			InventoryPriceDao ipService = (InventoryPriceDao) BizFactory
					.getDao(BizFactory.BizType.INVPRICE);

			ipService.replacePrices(inventory.getId(), inventory.getPriceList());

			conn2 = scDao.startThreadConnection();
			sp2 = conn2.setSavePoint(savePoint2);
			scDao.setAutoCommit(conn2, false);
			boolean s = stockService.updateInitCost(inventory);
			if (!s) {
				throw new Exception();
			}
			conn2.commit(sp2);
			conn.commit(sp1);

		} catch (Exception e) {
			e.printStackTrace();
			// 如果有异常回滚事务
			if (conn != null && sp1 != null) {
				try {
					conn.rollback(sp1);
				} catch (SQLException e1) {

					e1.printStackTrace();
				}
			}
			if (conn2 != null && sp2 != null) {
				try {
					conn2.rollback(sp2);
				} catch (SQLException e1) {

					e1.printStackTrace();
				}
			}
			result = -1;
		} finally {
			getDao().setAutoCommit(true);
			scDao.setAutoCommit(true);
		}
		return result;
	}

	/**
	 * Updates only the inventory row and removes its stock cost through deleteInventoryCost;
	 * locations and prices are not touched. Returns 1 on success and -1 after rollback.
	 */
	public int updateStockCost(Inventory inventory) {
		String savePoint1 = String.valueOf(System.currentTimeMillis());
		String savePoint2 = String.valueOf(System.currentTimeMillis());
		StockCostManager stockService = new StockCostManager(getDbHelper());
		RuntimeExceptionDao<StockCost, Integer> scDao = stockService.getStockCostDao();
		DatabaseConnection conn = null;
		DatabaseConnection conn2 = null;
		Savepoint sp1 = null, sp2 = null;
		int result = 1;
		try {
			conn = this.getDao().startThreadConnection();
			sp1 = conn.setSavePoint(savePoint1);
			getDao().setAutoCommit(conn, false);
			int c = getDao().update(inventory);
			if (c != 1) {
				throw new Exception();
			}

			conn2 = scDao.startThreadConnection();
			sp2 = conn2.setSavePoint(savePoint2);
			scDao.setAutoCommit(conn2, false);
			boolean s = stockService.deleteInventoryCost(inventory);
			if (!s) {
				throw new Exception();
			}
			conn2.commit(sp2);
			conn.commit(sp1);

		} catch (Exception e) {
			e.printStackTrace();

			// 如果有异常回滚事务
			if (conn != null && sp1 != null) {
				try {
					conn.rollback(sp1);
				} catch (SQLException e1) {

					e1.printStackTrace();
				}
			}

			if (conn2 != null && sp2 != null) {
				try {
					conn2.rollback(sp2);
				} catch (SQLException e1) {

					e1.printStackTrace();
				}
			}
			result = -1;
		} finally {
			getDao().setAutoCommit(true);
			scDao.setAutoCommit(true);
		}

		return result;

	}

	/**
	 * Checks each kind of bill entry that points at this local id, and for each entry looks up its
	 * parent bill that is not in state 2 or 5. The first live parent found returns true. If a
	 * SQLException occurs, result keeps its initial true, so the item is treated as referenced.
	 */
	public boolean isReferenced(long id) {
		boolean result = true;
		RuntimeExceptionDao<InvSa, Long> invSaDao = getDbHelper().getInvSaDao();
		RuntimeExceptionDao<InventrySa, Long> invSaEntryDao = getDbHelper().getInvEntrySaDao();
		RuntimeExceptionDao<InvPuEntry2, Long> invPuEntryDao = getDbHelper().getInvPuEntry2Dao();
		RuntimeExceptionDao<InvPu2, Long> invPuDao = getDbHelper().getInvPu2Dao();
		RuntimeExceptionDao<InvEntrySo, Long> invSoEntryDao = getDbHelper().getInventorySoDao();
		RuntimeExceptionDao<InvSo, Long> invSoDao = getDbHelper().getInvSoDao();
		RuntimeExceptionDao<InvPoEntry2, Long> invPoEntryDao = getDbHelper().getInvPoEntry2Dao();
		RuntimeExceptionDao<InvPo2, Long> invPoDao = getDbHelper().getInvPoDao();
		RuntimeExceptionDao<TransferEntry, Long> transferEntryDao = getDbHelper().getTransferEntryDao();
		RuntimeExceptionDao<Transfer, Long> transferDao = getDbHelper().getTransferDao();
		RuntimeExceptionDao<InvoiInvs, Long> invoiInvsDao = getDbHelper().getInvoiInvsDao();
		RuntimeExceptionDao<InvoiinItem, Long> invoiInDao = getDbHelper().getInvoiinDao();
		RuntimeExceptionDao<InvoioutItem, Long> invoiOutDao = getDbHelper().getInvoioutDao();
		try {
			for (InventrySa invSaEntry : invSaEntryDao.queryBuilder().where()
					.eq("invtryId", id).query()) {
				InvSa invSa = invSaDao.queryBuilder().where()
						.eq("id", invSaEntry.getInvSaId()).and()
						.ne("state", 5).and().ne("state", 2).queryForFirst();
				if (invSa != null) {
					return true;
				}
			}

			for (InvPuEntry2 invPuEntry : invPuEntryDao.queryBuilder().where()
					.eq("finvId", id).query()) {
				InvPu2 invPu = invPuDao.queryBuilder().where()
						.eq("id", invPuEntry.getBillId()).and()
						.ne("state", 5).and().ne("state", 2).queryForFirst();
				if (invPu != null) {
					return true;
				}
			}

			for (InvEntrySo invSoEntry : invSoEntryDao.queryBuilder().where()
					.eq("invtryId", id).query()) {
				InvSo invSo = invSoDao.queryBuilder().where()
						.eq("id", invSoEntry.getInvSoId()).and()
						.ne("state", 5).and().ne("state", 2).queryForFirst();
				if (invSo != null) {
					return true;
				}
			}

			for (InvPoEntry2 invPoEntry : invPoEntryDao.queryBuilder().where()
					.eq("finvId", id).query()) {
				InvPo2 invPo = invPoDao.queryBuilder().where()
						.eq("id", invPoEntry.getBillId()).and()
						.ne("state", 5).and().ne("state", 2).queryForFirst();
				if (invPo != null) {
					return true;
				}
			}

			for (TransferEntry invTransferEntry : transferEntryDao.queryBuilder().where().eq("inv_id", id).query()){
                Transfer transfer = transferDao.queryBuilder().where().eq("id", invTransferEntry.getBillId()).and().ne("state", 5).and().ne("state", 2).queryForFirst();
                if (transfer != null){
                    return true;
                }
            }

			// Each InvoiInvs row is checked against both the in and the out tables by fbillId,
			// because either may own the bill id.
			for (InvoiInvs invoiInvs : invoiInvsDao.queryBuilder().where().eq("finvId", id).query()){
                InvoiinItem invoiin = invoiInDao.queryBuilder().where().eq("fbillId", invoiInvs.getInvoiId()).and().ne("state", 5).and().ne("state", 2).queryForFirst();
                if (invoiin != null){
                    return true;
                }
                InvoioutItem invoout = invoiOutDao.queryBuilder().where().eq("fbillId", invoiInvs.getInvoiId()).and().ne("state", 5).and().ne("state", 2).queryForFirst();
                if (invoout != null){
                    return true;
                }
            }

			result = false;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns -1 when the arrays differ in length. A String value is applied as a raw SQL
	 * expression and any other type as a bound value, so {"qty"} with {"qty + 1"} adds 1 to the
	 * stored qty, and a string literal must carry its own quotes. Returns the updated row count,
	 * or -1 after a SQLException.
	 */
	public int batchUpdateColumns(long id, String[] columnNames,
			Object[] values) {
		int result;
		if (columnNames.length != values.length) {
			result = -1;
		} else {
			UpdateBuilder<Inventory, Long> ub = inventoryDao.updateBuilder();
			try {
				ub.where().eq("id", id);
				for (int i = columnNames.length - 1; i >= 0; i--) {
					if (values[i] instanceof String) {
						ub.updateColumnExpression(columnNames[i],
								(String) values[i]);
					} else {
						ub.updateColumnValue(columnNames[i], values[i]);
					}
				}
				result = ub.update();

			} catch (SQLException e) {
				e.printStackTrace();
				result = -1;
			}

		}
		return result;

	}

	/**
	 * result starts as true, so a query failure reports the barcode as already used. Rows in state
	 * 2 or 5 are ignored.
	 */
	public boolean existsBarCode(String barcode) {
		boolean result = true;
		try {
			Inventory inventory = inventoryDao.queryBuilder().where()
					.eq("barCode", barcode).and().not().eq("state", 2).and()
					.not().eq("state", 5).queryForFirst();
			if (inventory == null) {
				result = false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取最新远程时间
	 */
	public String[] getLatestRemoteModify(long fid) throws ParseException {
		String lastModifyRemoteTime = null;
		StringBuffer sqlBuffer = new StringBuffer();
		// Takes the dataType 1 row with the newest modifyRemoteTime, breaking ties by the highest
		// fid.
		sqlBuffer.append("select modifyRemoteTime,fid from inventory where ");
		sqlBuffer.append(" dataType=1 order by modifyRemoteTime desc,fid desc limit 1");
		GenericRawResults<String[]> genericRawResults = inventoryDao
				.queryRaw(sqlBuffer.toString());

		// Slot 0 holds the converted time, or "0" when there is no row or the time is null; slot 1
		// holds the fid text, or null when there is no row.
		String[] strArr = new String[2];
		try {
		Iterator<String[]> iterator = genericRawResults.iterator();
		if (iterator.hasNext()) {
			String[] data = iterator.next();
			if (data[0] == null) {
				strArr[0] = "0";
			} else {
				lastModifyRemoteTime = data[0];
				lastModifyRemoteTime = TimeUtil.convertRemoteTime(lastModifyRemoteTime);
				strArr[0] = lastModifyRemoteTime;
			}
			strArr[1] = data[1];
		} else {
			strArr[0] = "0";
			strArr[1] = null;
		}
		} finally {
			try {
				// The raw results are closed in finally so the cursor is released even if
				// conversion throws.
				genericRawResults.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return strArr;
	}

	/**
	 * Returns at once for a null reference, a cleared referent or an empty list. Otherwise all
	 * models are saved in one ORMLite transaction, so a failure rolls back the whole batch; a
	 * SQLException from it is printed and not rethrown.
	 */
	public void saveListInTransaction(
			final SoftReference<? extends List<? extends BaseModel>> models) {
		if (models == null || models.get() == null || models.get().isEmpty()) {
			return;
		}
		try {
			TransactionManager.callInTransaction(getDao().getConnectionSource(),
					new Callable<Void>() {
						@Override
						public Void call() throws YSException {
							saveOrUpdateAll(models);
							return null;
						}
					});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each model is cast to Inventory and matched by fid through findByFidOrNull. That lookup
	 * skips states 2 and 5, so a fid held only by such a row is inserted as a new row. Locations,
	 * SKUs and prices are then rewritten for the record's id.
	 */
	private boolean saveOrUpdateAll(SoftReference<? extends List<? extends BaseModel>> models)
			throws YSException {
		boolean result = true;
		if (models == null || models.get() == null) {
			result = false;
			return result;
		}
		for (BaseModel model : models.get()) {
			Inventory emodel = (Inventory) model;

			Inventory tmpE = findByFidOrNull(emodel.getFid());
			if (tmpE == null || tmpE.getId() == null || tmpE.getId() < 0) {
				inventoryDao.create(emodel);
			} else {
				// 保留本地图片信息，远程图片地址变化时更新图片时间
				emodel.setImage(tmpE.getImage());
				emodel.setImgLocalTime(tmpE.getImgLocalTime());
				// getImgRemoteUrl on the incoming model must be non-null here. If the URL changed
				// to empty, the image is cleared and both times are set to now. If it changed to
				// another URL, only the remote time moves to now.
				if (!emodel.getImgRemoteUrl().equalsIgnoreCase(
						tmpE.getImgRemoteUrl())) {
					if (TextUtils.isEmpty(emodel.getImgRemoteUrl())) {
						long time = System.currentTimeMillis();
						emodel.setImage("");
						emodel.setImgLocalTime(time);
						emodel.setImgRemoteTime(time);
					} else {
						emodel.setImgRemoteTime(System.currentTimeMillis());
					}
				}
				inventoryDao.update(emodel);
			}
			// isNew is false, so saveLocations runs its existing-record branch.
			saveLocations(emodel, false);
			InvSkuService invSkuService = (InvSkuService) BizFactory.getDao(BizFactory.BizType.INVSKU);
			invSkuService.replaceByInvId(emodel.getId(), emodel.getSkuList());
			savePrices(emodel.getId(), emodel.getPriceList());
		}
		return result;
	}

	/**
	 * Looks up the price DAO through BizFactory and replaces the stored prices for id with
	 * pricelist.
	 */
	private void savePrices(Long id, List<InventoryPrice> pricelist) throws YSException {
		InventoryPriceDao daoInv = (InventoryPriceDao) BizFactory.getDao(BizFactory.BizType.INVPRICE);
		daoInv.replacePrices(id, pricelist);
	}

	/**
	 * For each result, the row with the temporary local id gets the online id as fid, dataType 1,
	 * the server modify time and an empty failReason. Server state 2 is stored as 5, and any other
	 * state as 0. Location rows are then relinked from the temporary id to the online id.
	 */
	public void applySuccessResults(List<SuccessResult> results) throws SQLException {
		UpdateBuilder<Inventory, Long> updateBuilder = inventoryDao
				.updateBuilder();
		locationBusiness.getDao().updateBuilder();
		for (SuccessResult result : results) {
			// reset clears the previous iteration's where clause and column values before the
			// builder is reused.
			updateBuilder.reset();
			updateBuilder.where().eq("id", result.getTempId());
			updateBuilder.updateColumnValue("fid", result.getOnlineId());
			updateBuilder.updateColumnValue("dataType", 1);
			updateBuilder.updateColumnValue("modifyRemoteTime",
					result.getLastModifyTime());
			updateBuilder.updateColumnValue("failReason", "");
			// 服务端返回状态2时标记为5，否则标记为0
			if (result.getState() == 2) {
				updateBuilder.updateColumnValue("state", 5);
			} else {
				updateBuilder.updateColumnValue("state", 0);
			}
			updateBuilder.update();
			long tempId = result.getTempId();
			long onlineId = result.getOnlineId();
			locationBusiness.updateOnlineId(tempId, onlineId);
		}
	}

    /**
     * qty is parsed with BigDecimal, so null or non-numeric text throws before the update; every
     * row with that fid gets the new qty.
     */
    public void updateQtyByFid(String invventoryFid,String qty) throws SQLException {
        UpdateBuilder<Inventory, Long> updateBuilder = inventoryDao
                .updateBuilder();

        updateBuilder.where().eq("fid", invventoryFid);
        updateBuilder.updateColumnValue("qty", new BigDecimal(qty));
        updateBuilder.update();
    }

	/**
	 * Stores each failure reason on the row with the temporary id. Only a reason containing the
	 * marker text resets state to 1; reason must be non-null because contains is called on it.
	 */
	public void applyFailureResults(List<FailureResult> results) throws SQLException {
		UpdateBuilder<Inventory, Long> updateBuilder = inventoryDao
				.updateBuilder();
		for (FailureResult result : results) {
			updateBuilder.reset();
			updateBuilder.where().eq("id", result.getTempId());
			String reason = result.getReason();
			updateBuilder.updateColumnValue("failReason", reason);
			// 只有失败原因包含“不能删除”时，才回滚状态,其它不回滚状态
			if (reason.contains("不能删除")) {
				updateBuilder.updateColumnValue("state", 1);
			}
			updateBuilder.update();
		}
	}

	/**
	 * Returns -1 when no record has the fid (states 2 and 5 count as absent) or when the lookup
	 * throws YSException.
	 */
	public Long findIdByFid(Long fid) {
		Long id = -1L;
		try {
			Inventory inventory = findFullByField("fid", fid);
			id = inventory == null ? Long.valueOf(-1L) : inventory.getId();
		} catch (YSException e) {
			e.printStackTrace();
			id = -1L;
		}
		return id;
	}

	/**
	 * Same lookup as findIdByFid but returns the filled record; a YSException is printed and gives
	 * null.
	 */
	public Inventory findByFidOrNull(Long fid) {
		Inventory result = null;
		try {
			Inventory inventory = findFullByField("fid", fid);
			if (inventory != null) {
				result = inventory;
			}
		} catch (YSException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Records not stored locally are skipped. Otherwise every row with the fid moves to state 5,
	 * and in the sale version the bills tied to the local id are cancelled. The cancel still runs
	 * if the state update throws, because that SQLException is only printed.
	 */
	public void markDeleted(DeleteRecord t) {
		Long id = findIdByFid(t.getFid());
		// If the item is not stored locally, we needn't deal with it
		if (id == null || id == -1L)
			return;
		UpdateBuilder<Inventory, Long> ub = inventoryDao.updateBuilder();
		ub.reset();
		try {
			ub.where().eq("fid", t.getFid());
			ub.updateColumnValue("state", 5);
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (YSApplication.isSaleVersion()) {
			InvSaManager invSaService = (InvSaManager) BizFactory
					.getDao(BizFactory.BizType.INVSA);
			invSaService.cancelBillsByQuery(id);
		}
	}

	/**
	 * Stores the local image path and stamps imgLocalTime with the current time in milliseconds,
	 * which later makes the row count as newer than its remote image.
	 */
	public void updateImage(Long id, String image) throws YSException {
		UpdateBuilder<Inventory, Long> ub = inventoryDao.updateBuilder();
		try {
			ub.where().eq("id", id);
			ub.updateColumnValue("image", image);
			ub.updateColumnValue("imgLocalTime", new Date().getTime());
			ub.update();
		} catch (SQLException e) {
			Logger.error(logTag, e.getMessage(), e.getCause());
			throw new YSException(e.getCause());
		}
	}

	/**
	 * Matches by fid, not local id, and sets only the remote time and URL; the local image fields
	 * are left as they were.
	 */
	public void updateRemoteImage(Long invFid, Long remoteTime, String image)
			throws YSException {
		UpdateBuilder<Inventory, Long> ub = inventoryDao.updateBuilder();
		try {
			ub.where().eq("fid", invFid);
			ub.updateColumnValue("imgRemoteTime", remoteTime);
			ub.updateColumnValue("imgRemoteUrl", image);
			ub.update();
		} catch (SQLException e) {
			Logger.error(logTag, e.getMessage(), e.getCause());
			throw new YSException(e.getCause());
		}
	}

	/**
	 * The parameter named id is written as both imgLocalTime and imgRemoteTime. The two times then
	 * match, so findImagesToUpload no longer selects the row.
	 */
	public void updateLocalImage(Long invId, Long id, String image)
			throws YSException {
		UpdateBuilder<Inventory, Long> ub = inventoryDao.updateBuilder();
		try {
			ub.where().eq("id", invId);
			ub.updateColumnValue("imgLocalTime", id);
			ub.updateColumnValue("imgRemoteTime", id);
			ub.updateColumnValue("imgRemoteUrl", image);
			ub.update();
		} catch (SQLException e) {
			Logger.error(logTag, e.getMessage(), e.getCause());
			throw new YSException(e.getCause());
		}
	}

	/**
	 * Delegates to the serial number DAO, which replaces the stored serial numbers with the given
	 * list.
	 */
	public void saveSerialNums(List<SerialNum> serialNums) {
		serialNumBusiness.replaceSerialNums(serialNums);
	}

	/**
	 * Deletes serial numbers for the inventory and SKU pair using oldCount; any failure is printed
	 * and swallowed.
	 */
	public void updateSerialNum(long invId, long skuId, int oldCount) {
		try {
			serialNumBusiness.deleteSerialNums(invId, skuId, oldCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null instead of throwing when the serial number query fails.
	 */
	public List<SerialNum> findSerialNums(long invId, long skuId, int qty) {
		List<SerialNum> list = null;
		try {
			list = serialNumBusiness.querySerialNums(invId, skuId, qty);
		} catch (YSException e) {
			e.printStackTrace();
		}
		return list;
	}

    @Override
	public int process(RemoteResponse syncResponse) {
		cleanUp();

		SoftReference<List<Inventory>> inventories = null;
		try {
			inventories = InventoryConverter.parseInventories(syncResponse.getRequiredDataObject());
		} catch (YSException e) {
			throw e;
		}
		if (inventories == null || inventories.get() == null || inventories.get().size() == 0) {
			return super.process(syncResponse);
		}
		saveListInTransaction(inventories);
		cleanUp();
		return super.process(syncResponse);
	}

	/**
	 * 更新本地记录的商品最新远程修改时间
	 */
	@Override
	public void cleanUp() {
		try {
			// arr[0] goes through Long.valueOf, so the converted time must be numeric text; the
			// "0" default parses to 0, and a null fid is stored as 0.
			long invFid=0L;
			String[] arr = getLatestRemoteModify(invFid);
			PreferencesUtil.updateLastmodifyRemoteTimeDL(
					BizFactory.BizType.INVENTORY, Long.valueOf(arr[0]),
					arr[1] != null ? Long.valueOf(arr[1]) : 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

    @Override
	public String[] getKeys() {
		return PreferencesUtil.getLastModifyRemoteTimes(BizFactory.BizType.INVENTORY);
	}

}
