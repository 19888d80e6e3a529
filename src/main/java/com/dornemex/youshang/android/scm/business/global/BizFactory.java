/*
 * Hands out one handler object per BizType, building each on first request and keeping it in a
 * static field, so repeated calls for the same type return the same object until release or reset
 * clears it. Local handlers come from getDao and getCommonDao, each built with the helper returned
 * by DatabaseHelper.getDatabaseHelper for the application context. Remote clients come from
 * getRemote and are built with no arguments. getRequestHandler picks the local handler for a type:
 * DELETE goes to a separate handler, and every other type tries getDao first and getCommonDao
 * second; getRemoteHandler forwards to getRemote. Types with no case in a lookup yield null.
 * release drops every cached object after asking the helper to release its DAOs, while reset
 * rebuilds only local handlers that already exist.
 */
package com.dornemex.youshang.android.scm.business.global;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.capitaltransfer.TransFundsDao;
import com.dornemex.youshang.android.scm.business.global.database.BaseDao;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.ParamBuilderProvider;
import com.dornemex.youshang.android.scm.business.inventory.InventoryApi;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.InventoryStoreDao;
import com.dornemex.youshang.android.scm.business.inventory.InventoryStoreRequest;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.LocationRemoteRequest;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.inventory.UnitRequest;
import com.dornemex.youshang.android.scm.business.inventory.UnitTypeBiz;
import com.dornemex.youshang.android.scm.business.receipt.ReceiptBusiness;

/**
 * 业务请求管理类 负责管理业务请求
 */
public class BizFactory {
	
	/**
	 * Keys for every lookup in this class. The switches match constants by name, so the declared
	 * order is not relied on here. COMPANY, FDB, RIGHT, LOCATION_STAFF and INVENTORYIMG have no
	 * case in getDao, getCommonDao or getRemote, so both getRequestHandler and getRemote return
	 * null for them.
	 */
	public enum BizType {
		
		/**
		 * 商品信息
		 */
		INVENTORY,
		
		/**
		 * 往来单位信息
		 */
		CONTACK,
		
		/**
		 * 销售单据
		 */
		INVSA,
		
		/**
		 * 采购入库单
		 */
		INVPU2,
		
		/**
		 * 辅助资料
		 */
		ASSIST,
		
		/**
		 * 业务范围
		 */
		BUBAL,
		
		/**
		 * 公司(暂时未用)
		 */
		COMPANY,
		
		/**
		 * FDB(暂时未用)
		 */
		FDB,
		
		/**
		 * 销售单据明细
		 */
		INVENTRYSA,
		
		/**
		 * 销售订单明细
		 */
		INVENTRYSO,
		
		/**
		 * 仓库
		 */
		LOCATION,
		
		/**
		 * 仓库商品
		 */
		LOCATION_INVENTORY,
		
		/**
		 * 权限(暂时未用)
		 */
		RIGHT,
		
		/**
		 * 单位
		 */
		UNIT,
		
		/**
		 * 销售订单
		 */
		INVSO,
		
		/**
		 * 采购入库单明细
		 */
		INVPUENTRY2,
		
		/**
		 * 单位类型
		 */
		UNITTYPE,
		
		/**
		 * 结转记录
		 */
		SETTACCT,
		
		/**
		 * 收款记录
		 */
		RECEIPT,
		
		/**
		 * 付款记录
		 */
		PAYMENT,
		
		/**
		 * 调拨单据
		 */
		TRANSFER,
		
		/**
		 * 进货费用
		 */
		INVOIIN,
		
		/**
		 * 销售费用
		 */
		INVOIOUT,
		
		/**
		 * 其他入库
		 */
		OTHERIN,
		
		/**
		 * 其他出库
		 */
		OTHEREX,
		
		/**
		 * 调拨记录
		 */
		TRANSERENTRY,
		
		/**
		 * 删除队列管理
		 */
		DELETE,
		
		/**
		 * 员工资料
		 */
		STAFF,
		
		/**
		 * 结转记录
		 */
		SETTACCTENTRY,
		
		/**
		 * 商品图片
		 */
		INVENTORYIMG,
		
		/**
		 * 商品SKU
		 */
		INVSKU,
		
		/**
		 * 系统参数
		 */
		SYSPROF,
		
		/**
		 * 采购订单
		 */
		INVPO2,
		
		/**
		 * 商品价格
		 */
		INVPRICE,
		
		/**
		 * 数据权限
		 */
		DATA_RIGHT,
		
		/**
		 * 零售会员
		 */
		SALEMEMBER,
		
		/**
		 * 零售会员
		 */
		SALEMEMBER_RETAIL,
		
		/**
		 * 资金转账记录
		 */
		CAPITALTRANSFER,
		
		/**
		 * 资金转账明细
		 */
		TRANSFUNDS,
		
		/**
		 * 暂时未用
		 */
		LOCATION_STAFF,
		
		/**
		 * 序列号
		 */
		SERNUM,
		
		/**
		 * Served by getDao with a WarrantyService and by getRemote with a WarrantyRequest; both
		 * instances are cached like the others.
		 */
		WARRANTY,
		
		/**
		 * 零售单据
		 */
		RETAIL,
		
		/**
		 * 绑定门店
		 */
		STORE,
		
		/**
		 * 会员积分
		 */
		POINT,
		
		/**
		 * 会员价规则
		 */
		RETAILPRICERULE,
		
		/**
		 * 商品仓库设置
		 */
		INVSTORE
		
	}
	
	/**
	 * Built only in getRequestHandler for DELETE, since neither getDao nor getCommonDao has a
	 * DELETE case. reset leaves it in place; release nulls it, and the next DELETE request then
	 * builds a new one.
	 */
	private static com.dornemex.youshang.android.scm.business.deletesync.DeleteSyncHandler deleteRequest;
	
	/**
	 * This and the other fields that getDao fills start null. Each is created on the first getDao
	 * call for its type and rebuilt by reset only if it is already set. Each instance is
	 * assignable to BaseDao, the type getDao returns, and through it to the BatchTask that
	 * getRequestHandler returns.
	 */
	private static InventoryBusiness inventoryDao;
	private static com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileBiz sysProfDao;
	private static com.dornemex.youshang.android.scm.business.sku.InvSkuService invSkuDao;
	private static com.dornemex.youshang.android.scm.business.inventory.price.InventoryPriceDao invPriceDao;
	
	private static com.dornemex.youshang.android.scm.business.staff.StaffService staffDao;
	
	private static com.dornemex.youshang.android.scm.business.assist.AssistManager assistDao;
	
	private static com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao invPu2Dao;
	private static com.dornemex.youshang.android.scm.business.invpo.InvPo2Service invPo2Dao;
	
	/**
	 * Handlers for UNIT and UNITTYPE, filled by getCommonDao rather than getDao, so
	 * getRequestHandler reaches them only after getDao returns null for these types.
	 */
	private static UnitDataManager unitDao;
	private static UnitTypeBiz unitTypeDao;
	
	private static LocationDao locationDao;
	/**
	 * LOCATION_INVENTORY, like UNITTYPE and INVPUENTRY2, has a getCommonDao handler but no remote
	 * client, so getRemote returns null for it.
	 */
	private static com.dornemex.youshang.android.scm.business.location.LocationInventoryDao locationInventoryDao;
	
	private static com.dornemex.youshang.android.scm.business.invsa.InvSaManager invSaDao;
	
	private static com.dornemex.youshang.android.scm.business.invpu.InvPuEntryDao invPuEntryDao;
	
	private static com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager invEntrySaDao;
	
	private static com.dornemex.youshang.android.scm.business.invso.InvEntrySoDao invEntrySoDao;
	
	private static com.dornemex.youshang.android.scm.business.salesorder.SalesOrderBusiness invSoDao;
	
	private static com.dornemex.youshang.android.scm.business.contack.ContackBiz contactDao;
	
	/**
	 * Filled by getCommonDao for SETTACCT, even though it sits among the getDao fields; its remote
	 * counterpart is settAcctRemote.
	 */
	private static com.dornemex.youshang.android.scm.business.settacct.SettAcctManager settAcctDao;
	
	private static com.dornemex.youshang.android.scm.business.payment.PaymentBusiness paymentDao;
	private static ReceiptBusiness receiptDao;
	
	private static com.dornemex.youshang.android.scm.business.transfer.TransferRepository transferDao;
	
	private static com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinItemStore invoiceInDao;
	private static com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutItemStore invoiceOutDao;
	
	private static com.dornemex.youshang.android.scm.business.otherin.OtherInRecordService otherInDao;
	private static com.dornemex.youshang.android.scm.business.oris.otherex.OtherExBiz otherExDao;
	
	private static com.dornemex.youshang.android.scm.business.transfer.TransferEntryRepository transferEntryDao;
	
	private static com.dornemex.youshang.android.scm.business.settacct.SettleEntryDao settAcctEntryDao;
	
	private static com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransManager capitalTransferDao;
	
	/**
	 * TRANSFUNDS has a local handler but no remote client. The same holds for TRANSERENTRY,
	 * SETTACCTENTRY, INVSKU, SYSPROF, INVPRICE, SERNUM, INVENTRYSA and INVENTRYSO, and getRemote
	 * returns null for each of them.
	 */
	private static TransFundsDao transFundsDao;
	
	private static com.dornemex.youshang.android.scm.business.inventory.serialnum.SerialNumDao serNumDao;
	
	private static com.dornemex.youshang.android.scm.business.warranty.WarrantyService warrantyDao;
	
	/**
	 * Handler for SALEMEMBER, taken from the sale member package. SALEMEMBER_RETAIL, by contrast,
	 * has only a remote client and no local handler.
	 */
	private static com.dornemex.youshang.android.sale.business.member.ContackService saleMemberDao;
	
	/**
	 * Remote clients from here on are built by getRemote with no-argument constructors and cached
	 * per type; only release discards them.
	 */
	private static InventoryApi inventoryRemote;
	
	private static com.dornemex.youshang.android.scm.business.staff.StaffRemoteApi staffRemote;
	
	private static com.dornemex.youshang.android.scm.business.assist.AssistRemoteRequest assistRemote;
	
	private static com.dornemex.youshang.android.scm.business.invpu.InvPuRemoteApi invPu2Remote;
	private static com.dornemex.youshang.android.scm.business.invpo.PurchaseOrderRemote invPo2Remote;
	
	private static UnitRequest unitRemote;
	private static LocationRemoteRequest locationRemote;
	
	private static com.dornemex.youshang.android.scm.business.contack.ContackRemoteApi contactRemote;
	
	private static com.dornemex.youshang.android.scm.business.invsa.SaleBillSync invSaRemote;
	private static com.dornemex.youshang.android.scm.business.salesorder.SaleOrderSync invSoRemote;
	
	private static com.dornemex.youshang.android.scm.business.settacct.SettAcctRemoteApi settAcctRemote;
	
	private static com.dornemex.youshang.android.scm.business.receipt.ReceiptRemoteApi receiptRemote;
	private static com.dornemex.youshang.android.scm.business.payment.PaymentRemoteService paymentRemote;
	
	private static com.dornemex.youshang.android.scm.business.transfer.TransferRemoteService transferRemote;
	
	private static com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinRemote invoiceInRemote;
	private static com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutRemote invoiceOutRemote;
	
	private static com.dornemex.youshang.android.scm.business.otherin.OtherInRemoteService otherInRemote;
	private static com.dornemex.youshang.android.scm.business.oris.otherex.OtherExRemote otherExRemote;
	
	private static com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransRemote capitalTransferRemote;
	
	/**
	 * Remote side of DELETE, built in getRemote's second switch. It is built independently of
	 * deleteRequest, which getRequestHandler returns for the same type.
	 */
	private static com.dornemex.youshang.android.scm.business.deletesync.DeleteRequestFactory deleteRemote;
	
	private static com.dornemex.youshang.android.sale.business.member.MemberRemoteService saleMemberRemote;
	/**
	 * These five sale-side clients have no matching local handler, so getRequestHandler returns
	 * null for SALEMEMBER_RETAIL, RETAIL, STORE, POINT and RETAILPRICERULE.
	 */
	private static com.dornemex.youshang.android.sale.business.member2.MemberRemoteApi saleMemberRetailRemote;
	private static com.dornemex.youshang.android.sale.business.retail.RetailDbidQuery retailRemote;
	private static com.dornemex.youshang.android.sale.business.store.StoreBindQuery storeRemote;
	private static com.dornemex.youshang.android.sale.business.point.PointApi pointRemote;
	private static com.dornemex.youshang.android.sale.business.memberprice.MemberPriceLoader retailPriceRuleRemote;
	
	/**
	 * Filled by getCommonDao for DATA_RIGHT; its remote client is held in the next field.
	 */
	private static com.dornemex.youshang.android.scm.business.dataright.DataRightDao dataRightDao;
	private static com.dornemex.youshang.android.scm.business.dataright.DataRightRemote dataRightRemote;
	
	private static com.dornemex.youshang.android.scm.business.warranty.WarrantyRequest warrantyRemote;
	
	/**
	 * Both INVSTORE handlers: the remote one comes from getRemote's first switch and the local one
	 * from getDao.
	 */
	private static InventoryStoreRequest inventoryStoreRemote;
	private static InventoryStoreDao inventoryStoreDao; 
	/**
	 * 释放
	 */
	public static void release() {
		// The helper is asked to release its DAOs before the cached handlers are dropped. After
		// this method, every field in the class is null, so the next lookup of any type builds a
		// fresh instance.
		DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext())
				.releaseDaos();
		
		// Objects already returned to callers stay referenced by those callers; only the cached
		// copies are dropped here. A later getDao or getRemote call therefore returns a new
		// object, not the one a caller may still hold.
		inventoryDao = null;
		inventoryRemote = null;
		
		unitDao = null;
		unitRemote = null;
		unitTypeDao = null;
		
		locationDao = null;
		locationRemote = null;
		locationInventoryDao = null;
		
		contactDao = null;
		contactRemote = null;
		
		invSaDao = null;
		invSaRemote = null;
		
		invPu2Dao = null;
		invPo2Dao = null;
		
		invPu2Remote = null;
		invPo2Remote = null;
		
		assistDao = null;
		assistRemote = null;
		
		invEntrySaDao = null;
		invEntrySoDao = null;
		invSoDao = null;
		
		invPuEntryDao = null;
		
		settAcctDao = null;
		settAcctRemote = null;
		
		receiptRemote = null;
		receiptDao = null;
		paymentRemote = null;
		paymentDao = null;
		
		invoiceInDao = null;
		invoiceInRemote = null;
		invoiceOutDao = null;
		invoiceOutRemote = null;
		
		otherInDao = null;
		otherInRemote = null;
		otherExDao = null;
		otherExRemote = null;
		
		transferDao = null;
		transferEntryDao = null;
		transferRemote = null;
		
		capitalTransferDao = null;
		capitalTransferRemote = null;
		transFundsDao = null;
		
		deleteRemote = null;
		deleteRequest = null;
		
		staffDao = null;
		staffRemote = null;
		
		settAcctEntryDao = null;
		invSoRemote = null;
		
		sysProfDao = null;
		invSkuDao = null;
		invPriceDao = null;
		
		dataRightDao = null;
		dataRightRemote = null;
		
		saleMemberDao = null;
		saleMemberRemote = null;
		saleMemberRetailRemote = null;
		
		serNumDao = null;
		
		retailRemote = null;
		storeRemote = null;
		
		pointRemote = null;
		
		warrantyDao = null;
		warrantyRemote = null;
		retailPriceRuleRemote = null;
		
		inventoryStoreDao =null;
		inventoryStoreRemote=null;
		
	}
		
	/**
	 * 重置已创建的DAO
	 */
	public static void reset() {
		// Only handlers that already exist are rebuilt, each against the helper returned by
		// getDatabaseHelper now. Fields that are still null stay null and are built lazily later.
		// Remote clients and deleteRequest are kept as they are. Of the getCommonDao handlers,
		// settAcctDao and dataRightDao are rebuilt here; the others are dropped, to be built
		// against the new helper on next use.
		unitDao = null;
		unitTypeDao = null;
		locationDao = null;
		locationInventoryDao = null;
		invPu2Dao = null;
		invPo2Dao = null;
		invPuEntryDao = null;
		// From here, each getDao handler that is already set is replaced by a new instance. Unlike
		// release, this does not call the helper's releaseDaos first, and any caller still holding
		// the old instance keeps using it. For example, if only getDao(INVENTORY) and
		// getCommonDao(UNIT) have run, reset leaves inventoryDao holding a new InventoryBusiness,
		// sets unitDao to null, and leaves every other field as it was.
		if (inventoryDao != null) {
			inventoryDao = new InventoryBusiness(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (contactDao != null) {
			contactDao = new com.dornemex.youshang.android.scm.business.contack.ContackBiz(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (invSaDao != null) {
			invSaDao = new com.dornemex.youshang.android.scm.business.invsa.InvSaManager(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (assistDao != null) {
			assistDao = new com.dornemex.youshang.android.scm.business.assist.AssistManager(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (invEntrySaDao != null) {
			invEntrySaDao = new com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (invEntrySoDao != null) {
			invEntrySoDao = new com.dornemex.youshang.android.scm.business.invso.InvEntrySoDao(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (invSoDao != null) {
			invSoDao = new com.dornemex.youshang.android.scm.business.salesorder.SalesOrderBusiness(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (settAcctDao != null) {
			settAcctDao = new com.dornemex.youshang.android.scm.business.settacct.SettAcctManager(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (receiptDao != null) {
			receiptDao = new ReceiptBusiness(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (invoiceInDao != null) {
			invoiceInDao = new com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinItemStore(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (invoiceOutDao != null) {
			invoiceOutDao = new com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutItemStore(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (otherInDao != null) {
			otherInDao = new com.dornemex.youshang.android.scm.business.otherin.OtherInRecordService(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (otherExDao != null) {
			otherExDao = new com.dornemex.youshang.android.scm.business.oris.otherex.OtherExBiz(
					DatabaseHelper.getDatabaseHelper(YSApplication
							.getAppContext()));
		}
		
		if (paymentDao != null) {
			paymentDao = new com.dornemex.youshang.android.scm.business.payment.PaymentBusiness(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (transferDao != null) {
			transferDao = new com.dornemex.youshang.android.scm.business.transfer.TransferRepository(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (transferEntryDao != null) {
			transferEntryDao = new com.dornemex.youshang.android.scm.business.transfer.TransferEntryRepository(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (staffDao != null) {
			staffDao = new com.dornemex.youshang.android.scm.business.staff.StaffService(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (settAcctEntryDao != null) {
			settAcctEntryDao = new com.dornemex.youshang.android.scm.business.settacct.SettleEntryDao(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (invSkuDao != null) {
			invSkuDao = new com.dornemex.youshang.android.scm.business.sku.InvSkuService(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (sysProfDao != null) {
			sysProfDao = new com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileBiz(
					DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (invPriceDao != null) {
			invPriceDao = new com.dornemex.youshang.android.scm.business.inventory.price.InventoryPriceDao(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (dataRightDao != null) {
			dataRightDao = new com.dornemex.youshang.android.scm.business.dataright.DataRightDao(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (saleMemberDao != null) {
			saleMemberDao = new com.dornemex.youshang.android.sale.business.member.ContackService(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (capitalTransferDao != null) {
			capitalTransferDao = new com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransManager(
					DatabaseHelper.getDatabaseHelper(YSApplication
							.getAppContext()));
		}
		
		if (transFundsDao != null) {
			transFundsDao = new TransFundsDao(DatabaseHelper
					.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		if (serNumDao != null) {
			serNumDao = new com.dornemex.youshang.android.scm.business.inventory.serialnum.SerialNumDao(
					DatabaseHelper.getDatabaseHelper(YSApplication
							.getAppContext()));
		}
		
		if (warrantyDao != null) {
			warrantyDao = new com.dornemex.youshang.android.scm.business.warranty.WarrantyService(
					DatabaseHelper.getDatabaseHelper(YSApplication
							.getAppContext()));
		}
		
		// A handler added to getDao also needs a matching block here to be rebuilt. Without one,
		// reset keeps that instance bound to the helper it was first built with.
		if (inventoryStoreDao != null) {
			inventoryStoreDao = new InventoryStoreDao(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		}
		
		
	}

	/**
	 * 获取Handler
	 */
	public static BatchTask getRequestHandler(BizType bizType) {
		BatchTask batchService = null;
		// DELETE is checked first because neither DAO lookup has a DELETE case; its local handler
		// is the DeleteSyncHandler kept in deleteRequest.
		if (bizType == BizType.DELETE) {
			if (deleteRequest == null) {
				deleteRequest = new com.dornemex.youshang.android.scm.business.deletesync.DeleteSyncHandler();
			}
			batchService = deleteRequest;
		} else {
			// getDao is tried before getCommonDao. Their cases do not overlap, so at most one of
			// them builds anything for a given type. For UNIT, getDao matches no case and returns
			// null, and getCommonDao then builds or returns the UnitDataManager. For INVENTORY,
			// getDao returns the InventoryBusiness and getCommonDao is never called.
			batchService = getDao(bizType);
			if (batchService == null) {
				batchService = getCommonDao(bizType);
			}
		}
		// Null for types that neither lookup covers: RETAIL, STORE and the other types that have
		// only a remote client, plus the five constants with no case anywhere.
		return batchService;
	}
	
	/**
	 * 获取Remote请求Handler
	 */
	public static ParamBuilderProvider getRemoteHandler(BizType bizType) {
		// The RemoteClient from getRemote is returned as a ParamBuilderProvider, so this gives the
		// same null result for types getRemote does not cover, such as UNITTYPE or INVSKU.
		return getRemote(bizType);
	}
	
	/**
	 * 获取DAO
	 */
	public static BaseDao getDao(BizType bizType) {
		BaseDao baseDao = null;
		// A null bizType makes this switch throw NullPointerException; getRequestHandler passes it
		// through unchanged. Types with no case leave baseDao null, and getRequestHandler relies
		// on that null to fall back to getCommonDao.
		switch (bizType) {
		case INVENTORY:
			// Each case checks its field and constructs the handler only once. Later calls for the
			// same type return the cached object, still tied to the helper it was built with,
			// until release or reset replaces it.
			if (inventoryDao == null) {
				inventoryDao = new InventoryBusiness(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			// Every caller asking for a type gets this same shared instance, so any state the
			// handler keeps is seen by all of them.
			baseDao = inventoryDao;
			break;
		case CONTACK:
			if (contactDao == null) {
				contactDao = new com.dornemex.youshang.android.scm.business.contack.ContackBiz(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = contactDao;
			break;
		case INVSA:
			if (invSaDao == null) {
				invSaDao = new com.dornemex.youshang.android.scm.business.invsa.InvSaManager(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = invSaDao;
			break;
		case ASSIST:
			if (assistDao == null) {
				assistDao = new com.dornemex.youshang.android.scm.business.assist.AssistManager(DatabaseHelper
						.getDatabaseHelper(YSApplication.getAppContext()));
			}
			baseDao = assistDao;
			break;
		case INVENTRYSA:
			if (invEntrySaDao == null) {
				invEntrySaDao = new com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = invEntrySaDao;
			break;
		case INVENTRYSO:
			if (invEntrySoDao == null) {
				invEntrySoDao = new com.dornemex.youshang.android.scm.business.invso.InvEntrySoDao(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = invEntrySoDao;
			break;
		case INVSO:
			if (invSoDao == null) {
				invSoDao = new com.dornemex.youshang.android.scm.business.salesorder.SalesOrderBusiness(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = invSoDao;
			break;
		case RECEIPT:
			if (receiptDao == null) {
				receiptDao = new com.dornemex.youshang.android.scm.business.receipt.ReceiptBusiness(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = receiptDao;
			break;
		case INVOIIN:
			if (invoiceInDao == null) {
				invoiceInDao = new com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinItemStore(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = invoiceInDao;
			break;
		case INVOIOUT:
			if (invoiceOutDao == null) {
				invoiceOutDao = new com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutItemStore(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = invoiceOutDao;
			break;
		case OTHERIN:
			if (otherInDao == null) {
				otherInDao = new com.dornemex.youshang.android.scm.business.otherin.OtherInRecordService(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = otherInDao;
			break;
		case OTHEREX:
			if (otherExDao == null) {
				otherExDao = new com.dornemex.youshang.android.scm.business.oris.otherex.OtherExBiz(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = otherExDao;
			break;
		case CAPITALTRANSFER:
			if (capitalTransferDao == null) {
				capitalTransferDao = new com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransManager(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = capitalTransferDao;
			break;
		case TRANSFUNDS:
			if (transFundsDao == null) {
				transFundsDao = new TransFundsDao(DatabaseHelper
						.getDatabaseHelper(YSApplication.getAppContext()));
			}
			baseDao = transFundsDao;
			break;
		case PAYMENT:
			if (paymentDao == null) {
				paymentDao = new com.dornemex.youshang.android.scm.business.payment.PaymentBusiness(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = paymentDao;
			break;
		case TRANSFER:
			if (transferDao == null) {
				transferDao = new com.dornemex.youshang.android.scm.business.transfer.TransferRepository(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = transferDao;
			break;
		case TRANSERENTRY:
			if (transferEntryDao == null) {
				transferEntryDao = new com.dornemex.youshang.android.scm.business.transfer.TransferEntryRepository(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = transferEntryDao;
			break;
		case STAFF:
			if (staffDao == null) {
				staffDao = new com.dornemex.youshang.android.scm.business.staff.StaffService(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = staffDao;
			break;
		case SETTACCTENTRY:
			if (settAcctEntryDao == null) {
				settAcctEntryDao = new com.dornemex.youshang.android.scm.business.settacct.SettleEntryDao(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = settAcctEntryDao;
			break;
		case INVSKU:
			if (invSkuDao == null) {
				invSkuDao = new com.dornemex.youshang.android.scm.business.sku.InvSkuService(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = invSkuDao;
			break;
		case SYSPROF:
			if (sysProfDao == null) {
				sysProfDao = new com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileBiz(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = sysProfDao;
			break;
		case INVPRICE:
			if (invPriceDao == null) {
				invPriceDao = new com.dornemex.youshang.android.scm.business.inventory.price.InventoryPriceDao(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = invPriceDao;
			break;
		case SALEMEMBER:
			if (saleMemberDao == null) {
				saleMemberDao = new com.dornemex.youshang.android.sale.business.member.ContackService(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = saleMemberDao;
			break;
		case SERNUM:
			if (serNumDao == null) {
				serNumDao = new com.dornemex.youshang.android.scm.business.inventory.serialnum.SerialNumDao(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = serNumDao;
			break;
		case WARRANTY:
			if (warrantyDao == null) {
				warrantyDao = new com.dornemex.youshang.android.scm.business.warranty.WarrantyService(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = warrantyDao;
			break;
		// INVSTORE is the last case. A BizType constant with no case here or in getCommonDao makes
		// getRequestHandler return null, apart from DELETE, which is handled before either lookup.
		case INVSTORE:
			if (inventoryStoreDao == null) {
				inventoryStoreDao = new InventoryStoreDao(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = inventoryStoreDao;
			break;
		
		}
		return baseDao;
	}
	
	
	/**
	 * 获取DAO
	 */
	public static OrmLiteDao getCommonDao(BizType bizType) {
		OrmLiteDao baseDao = null;
		// Covers only nine types: UNIT, UNITTYPE, LOCATION, LOCATION_INVENTORY, INVPU2, INVPO2,
		// INVPUENTRY2, SETTACCT and DATA_RIGHT. Every other type returns null, including those
		// getDao serves, and a null bizType throws at this switch.
		switch (bizType) {
		// UNIT is the first of the types getRequestHandler reaches only through this fallback; the
		// handler goes back there typed as a BatchTask.
		case UNIT:
			if (unitDao == null) {
				unitDao = new UnitDataManager(DatabaseHelper
						.getDatabaseHelper(YSApplication.getAppContext()));
			}
			baseDao = unitDao;
			break;
		case UNITTYPE:
			if (unitTypeDao == null) {
				unitTypeDao = new UnitTypeBiz(DatabaseHelper
						.getDatabaseHelper(YSApplication.getAppContext()));
			}
			baseDao = unitTypeDao;
			break;
		case LOCATION:
			if (locationDao == null) {
				locationDao = new LocationDao(DatabaseHelper
						.getDatabaseHelper(YSApplication.getAppContext()));
			}
			baseDao = locationDao;
			break;
		case LOCATION_INVENTORY:
			if (locationInventoryDao == null) {
				locationInventoryDao = new com.dornemex.youshang.android.scm.business.location.LocationInventoryDao(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = locationInventoryDao;
			break;
		case INVPU2:
			if (invPu2Dao == null) {
				invPu2Dao = new com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = invPu2Dao;
			break;
		case INVPO2:
			if (invPo2Dao == null) {
				invPo2Dao = new com.dornemex.youshang.android.scm.business.invpo.InvPo2Service(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = invPo2Dao;
			break;
		case INVPUENTRY2:
			if (invPuEntryDao == null) {
				invPuEntryDao = new com.dornemex.youshang.android.scm.business.invpu.InvPuEntryDao(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = invPuEntryDao;
			break;
		case SETTACCT:
			if (settAcctDao == null) {
				settAcctDao = new com.dornemex.youshang.android.scm.business.settacct.SettAcctManager(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = settAcctDao;
			break;
		case DATA_RIGHT:
			if (dataRightDao == null) {
				dataRightDao = new com.dornemex.youshang.android.scm.business.dataright.DataRightDao(
						DatabaseHelper.getDatabaseHelper(YSApplication
								.getAppContext()));
			}
			baseDao = dataRightDao;
			break;
		
		}
		return baseDao;
	}

	/**
	 * 获取remote
	 */
	public static RemoteClient getRemote(BizType bizType) {
		RemoteClient baseBatchClient = null;
		// Two switches run in sequence over disjoint sets of types, so at most one of them assigns
		// baseBatchClient and the second never overwrites the first. INVENTORY is set in the first
		// switch and matches nothing in the second. UNIT matches nothing in the first, leaving
		// null, and is set in the second.
		switch (bizType) {
		case INVENTORY:
			if (inventoryRemote == null) {
				// Clients are built with no constructor arguments, so nothing in this class ties
				// them to a particular database helper.
				inventoryRemote = new InventoryApi();
			}
			baseBatchClient = inventoryRemote;
			break;
		case CONTACK:
			if (contactRemote == null) {
				contactRemote = new com.dornemex.youshang.android.scm.business.contack.ContackRemoteApi();
			}
			baseBatchClient = contactRemote;
			break;
		case INVSA:
			if (invSaRemote == null) {
				invSaRemote = new com.dornemex.youshang.android.scm.business.invsa.SaleBillSync();
			}
			baseBatchClient = invSaRemote;
			break;
		case ASSIST:
			if (assistRemote == null) {
				assistRemote = new com.dornemex.youshang.android.scm.business.assist.AssistRemoteRequest();
			}
			baseBatchClient = assistRemote;
			break;
		case INVSO:
			if (invSoRemote == null) {
				invSoRemote = new com.dornemex.youshang.android.scm.business.salesorder.SaleOrderSync();
			}
			baseBatchClient = invSoRemote;
			break;
		case RECEIPT:
			if (receiptRemote == null) {
				receiptRemote = new com.dornemex.youshang.android.scm.business.receipt.ReceiptRemoteApi();
			}
			baseBatchClient = receiptRemote;
			break;
		case INVOIIN:
			if (invoiceInRemote == null) {
				invoiceInRemote = new com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinRemote();
			}
			baseBatchClient = invoiceInRemote;
			break;
		case INVOIOUT:
			if (invoiceOutRemote == null) {
				invoiceOutRemote = new com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutRemote();
			}
			baseBatchClient = invoiceOutRemote;
			break;
		case OTHERIN:
			if (otherInRemote == null) {
				otherInRemote = new com.dornemex.youshang.android.scm.business.otherin.OtherInRemoteService();
			}
			baseBatchClient = otherInRemote;
			break;
		case OTHEREX:
			if (otherExRemote == null) {
				otherExRemote = new com.dornemex.youshang.android.scm.business.oris.otherex.OtherExRemote();
			}
			baseBatchClient = otherExRemote;
			break;
		case CAPITALTRANSFER:
			if (capitalTransferRemote == null) {
				capitalTransferRemote = new com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransRemote();
			}
			baseBatchClient = capitalTransferRemote;
			break;
		case PAYMENT:
			if (paymentRemote == null) {
				paymentRemote = new com.dornemex.youshang.android.scm.business.payment.PaymentRemoteService();
			}
			baseBatchClient = paymentRemote;
			break;
		case TRANSFER:
			if (transferRemote == null) {
				transferRemote = new com.dornemex.youshang.android.scm.business.transfer.TransferRemoteService();
			}
			baseBatchClient = transferRemote;
			break;
		case STAFF:
			if (staffRemote == null) {
				staffRemote = new com.dornemex.youshang.android.scm.business.staff.StaffRemoteApi();
			}
			baseBatchClient = staffRemote;
			break;
		case SALEMEMBER:
			if (saleMemberRemote == null) {
				saleMemberRemote = new com.dornemex.youshang.android.sale.business.member.MemberRemoteService();
			}
			baseBatchClient = saleMemberRemote;
			break;
		case WARRANTY:
			if (warrantyRemote == null) {
				warrantyRemote = new com.dornemex.youshang.android.scm.business.warranty.WarrantyRequest();
			}
			baseBatchClient = warrantyRemote;
			break;
		
		case INVSTORE:
			if (inventoryStoreRemote == null) {
				inventoryStoreRemote = new InventoryStoreRequest();
			}
			baseBatchClient = inventoryStoreRemote;
			break;
			
		}
		
		
		// Handles UNIT, LOCATION, INVPU2, INVPO2, SETTACCT, DATA_RIGHT, DELETE and the five
		// sale-side types. A type matching neither switch, such as UNITTYPE, SERNUM or
		// LOCATION_INVENTORY, returns null.
		switch (bizType) {
		case UNIT:
			if (unitRemote == null) {
				unitRemote = new UnitRequest();
			}
			baseBatchClient = unitRemote;
			break;
		case LOCATION:
			if (locationRemote == null) {
				locationRemote = new LocationRemoteRequest();
			}
			baseBatchClient = locationRemote;
			break;
		case INVPU2:
			if (invPu2Remote == null) {
				invPu2Remote = new com.dornemex.youshang.android.scm.business.invpu.InvPuRemoteApi();
			}
			baseBatchClient = invPu2Remote;
			break;
			 
		case INVPO2:
			if (invPo2Remote == null) {
				invPo2Remote = new com.dornemex.youshang.android.scm.business.invpo.PurchaseOrderRemote();
			}
			baseBatchClient = invPo2Remote;
			break;
		case SETTACCT:
			if (settAcctRemote == null) {
				settAcctRemote = new com.dornemex.youshang.android.scm.business.settacct.SettAcctRemoteApi();
			}
			baseBatchClient = settAcctRemote;
			break;
		case DATA_RIGHT:
			if (dataRightRemote == null) {
				dataRightRemote = new com.dornemex.youshang.android.scm.business.dataright.DataRightRemote();
			}
			baseBatchClient = dataRightRemote;
			break;
		// DELETE is matched only here. getRequestHandler serves the local side from deleteRequest,
		// so the two handlers for this type are built and cached separately.
		case DELETE:
			if (deleteRemote == null) {
				deleteRemote = new com.dornemex.youshang.android.scm.business.deletesync.DeleteRequestFactory();
			}
			baseBatchClient = deleteRemote;
			break;
		case SALEMEMBER_RETAIL:
			if (saleMemberRetailRemote == null) {
				saleMemberRetailRemote = new com.dornemex.youshang.android.sale.business.member2.MemberRemoteApi();
			}
			baseBatchClient = saleMemberRetailRemote;
			break;
		case RETAIL:
			if (retailRemote == null) {
				retailRemote = new com.dornemex.youshang.android.sale.business.retail.RetailDbidQuery();
			}
			baseBatchClient = retailRemote;
			break;
			
		case STORE:
			if (storeRemote == null) {
				storeRemote = new com.dornemex.youshang.android.sale.business.store.StoreBindQuery();
			}
			baseBatchClient = storeRemote;
			break;
			
		case POINT:
			if (pointRemote == null) {
				pointRemote = new com.dornemex.youshang.android.sale.business.point.PointApi();
			}
			baseBatchClient = pointRemote;
			break;
			
		case RETAILPRICERULE:
			if (retailPriceRuleRemote == null) {
				retailPriceRuleRemote = new com.dornemex.youshang.android.sale.business.memberprice.MemberPriceLoader();
			}
			baseBatchClient = retailPriceRuleRemote;
			break;
			
		}
		
		// Null for types with no case in either switch; getRemoteHandler passes that null straight
		// on to its caller.
		return baseBatchClient;
	}
}
