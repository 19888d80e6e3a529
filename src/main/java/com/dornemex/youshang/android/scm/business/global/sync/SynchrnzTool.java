/*
 * Static helpers that move business records between the local database and the remote service, one
 * type at a time. Upload methods turn local models into upload objects and send them through a
 * remote that BizFactory returns for a BizType. They parse the success and failure lists, write
 * them back through that type's DAO, and report to a BaseScheduler. Marker-based download methods
 * read a timestamp and id from the DAO and, except downloadInvStoreData, pass them to
 * requestRemoteList, which fetches page 0 as a SoftReference list. Locations, settlement accounts
 * and units instead use a separate upload-response-then-save pair.
 */
package com.dornemex.youshang.android.scm.business.global.sync;

import android.app.Activity;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.business.member.ContackService;
import com.dornemex.youshang.android.sale.business.member.MemberRemoteService;
import com.dornemex.youshang.android.sale.business.member.MemberUtil;
import com.dornemex.youshang.android.sale.model.location.LocationStaff;
import com.dornemex.youshang.android.sale.model.member.UploadSaleMember;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistConverter;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.assist.AssistRemoteRequest;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.contack.ContackRemoteApi;
import com.dornemex.youshang.android.scm.business.contack.ContactJsonMapper;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecordParser;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRequestFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.SyncResultUtil;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.inventory.InventoryApi;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.InventoryConverter;
import com.dornemex.youshang.android.scm.business.inventory.InventoryStoreDao;
import com.dornemex.youshang.android.scm.business.inventory.InventoryStoreParser;
import com.dornemex.youshang.android.scm.business.inventory.InventoryStoreRequest;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.LocationRemoteRequest;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.inventory.UnitRequest;
import com.dornemex.youshang.android.scm.business.inventory.UnitTypeBiz;
import com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinItemStore;
import com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinJsonParser;
import com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinRemote;
import com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutItemStore;
import com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutJsonParser;
import com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutRemote;
import com.dornemex.youshang.android.scm.business.invso.InvEntrySoDao;
import com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager;
import com.dornemex.youshang.android.scm.business.invpo.InvPo2Service;
import com.dornemex.youshang.android.scm.business.invpo.PurchaseOrderConverter;
import com.dornemex.youshang.android.scm.business.invpo.PurchaseOrderRemote;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Util;
import com.dornemex.youshang.android.scm.business.invpu.InvPuRemoteApi;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.invsa.SaleBillSync;
import com.dornemex.youshang.android.scm.business.invsa.SaleInvSaConverter;
import com.dornemex.youshang.android.scm.business.oris.otherex.OtherExBiz;
import com.dornemex.youshang.android.scm.business.oris.otherex.OtherExConverter;
import com.dornemex.youshang.android.scm.business.oris.otherex.OtherExRemote;
import com.dornemex.youshang.android.scm.business.otherin.OtherInConverter;
import com.dornemex.youshang.android.scm.business.otherin.OtherInRecordService;
import com.dornemex.youshang.android.scm.business.otherin.OtherInRemoteService;
import com.dornemex.youshang.android.scm.business.payment.PaymentBusiness;
import com.dornemex.youshang.android.scm.business.payment.PaymentConverter;
import com.dornemex.youshang.android.scm.business.payment.PaymentRemoteService;
import com.dornemex.youshang.android.scm.business.receipt.ReceiptBusiness;
import com.dornemex.youshang.android.scm.business.receipt.ReceiptConverter;
import com.dornemex.youshang.android.scm.business.receipt.ReceiptRemoteApi;
import com.dornemex.youshang.android.scm.business.salesorder.SaleOrderMapper;
import com.dornemex.youshang.android.scm.business.salesorder.SaleOrderSync;
import com.dornemex.youshang.android.scm.business.salesorder.SalesOrderBusiness;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctRemoteApi;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctUtils;
import com.dornemex.youshang.android.scm.business.staff.StaffConverter;
import com.dornemex.youshang.android.scm.business.staff.StaffRemoteApi;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.business.transfer.TransferMapper;
import com.dornemex.youshang.android.scm.business.transfer.TransferRemoteService;
import com.dornemex.youshang.android.scm.business.transfer.TransferRepository;
import com.dornemex.youshang.android.scm.business.warranty.WarrantyRequest;
import com.dornemex.youshang.android.scm.business.warranty.WarrantyUtils;
import com.dornemex.youshang.android.scm.common.JacksonUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.exception.YSException.Type;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.assist.UploadAssist;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.SuccessResult;
import com.dornemex.youshang.android.scm.model.contack.UploadContack;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.InventoryStore;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.UnitType;
import com.dornemex.youshang.android.scm.model.inventory.invoi.in.InvoiinItem;
import com.dornemex.youshang.android.scm.model.inventory.invoi.out.InvoioutItem;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.UploadPDCheckItem;
import com.dornemex.youshang.android.scm.model.inventory.upload.UploadInventory;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpo.TempUploadInvPo;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invpu.TempUploadInvPu;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.UploadInvSa;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.model.invso.UploadInvSo;
import com.dornemex.youshang.android.scm.model.oris.UploadOri;
import com.dornemex.youshang.android.scm.model.oris.otherex.OtherEx;
import com.dornemex.youshang.android.scm.model.oris.otherin.OtherIn;
import com.dornemex.youshang.android.scm.model.payment.Payment;
import com.dornemex.youshang.android.scm.model.receipt.Receipt;
import com.dornemex.youshang.android.scm.model.receipt.UploadReceipt;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.model.staff.UploadStaff;
import com.dornemex.youshang.android.scm.model.transfer.Transfer;
import com.dornemex.youshang.android.scm.model.transfer.UploadTransfer;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchrnzTool {

	private static final String TAG = SynchrnzTool.class.getSimpleName();
	
	/**
	 * Page sizes for remote list requests. Within this class only LENGTH_L is read, so each paged
	 * request here that passes a length asks for 200 rows from page 0.
	 */
	public final static int LENGTH_S = 100;
	public final static int LENGTH_L = 200;
	public final static int LENGTH_PAGE = 500;

	/**
	 * Returns true when there was nothing to send, when conversion yielded null, or when the
	 * server accepted every contact. A rejected request or a local write error gives false. The
	 * scheduler is told through onUploadCompleted, except when the server reports failure or the
	 * local update throws; then no callback is made. For example, 5 contacts with 4 in the success
	 * list call back and return false.
	 */
	public static boolean uploadContackData(List<Contack> contackList,
			BaseScheduler scheduler) throws YSException {
		boolean result = false;

		// An empty or null input still triggers the callback, with two new empty lists, so the
		// scheduler receives a completion for this type even when nothing was sent.
		if (contackList == null || contackList.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<Contack>(),
					new ArrayList<Contack>());
			result = true;
		} else {
			/**
			 * 将实体模型转为JSON
			 */
			List<UploadContack> upContackList = ContactJsonMapper.toUploadContacts(contackList);

			// A null conversion result is reported as nothing succeeded, with the whole input as
			// the second argument, yet the method still returns true.
			if (upContackList == null) {
				scheduler.onUploadCompleted(null, contackList);
				result = true;
			} else {
				try {
					ContackRemoteApi contackRemote = (ContackRemoteApi) BizFactory
							.getRemote(BizFactory.BizType.CONTACK);
					// Sends the converted contacts in one request. When isSuccess is false the
					// whole block is skipped and the method returns false without any callback.
					RemoteResponse remoteResponse = contackRemote.commitContacts(upContackList);

					if (remoteResponse.isSuccess()) {
						List<SuccessResult> successResultList = null;
						List<FailureResult> failureResultList = null;

						// Both lists come from the same data object. A JSONException from either
						// parse goes to the outer handler and is rethrown as YSException before
						// any local row is touched.
						successResultList = ContactJsonMapper.parseSuccessResults(remoteResponse.getRequiredDataObject());
						failureResultList = SyncResultUtil.parseFailList(remoteResponse.getRequiredDataObject());

						try {
							ContackBiz contackDao = (ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK);
							// Successes are written before failures. If markSynced throws
							// SQLException, markFailed and the callback are skipped, and the
							// method returns false after logging.
							contackDao.markSynced(successResultList);
							contackDao.markFailed(failureResultList);
							
							// 单据上传完成的回调方法
							if (successResultList != null) {
								scheduler.onUploadCompleted(successResultList, failureResultList);
								// Equality is by count only, so 3 inputs with 3 success entries
								// give true whichever records those entries name.
								result = (successResultList != null && successResultList
										.size() == contackList.size());
							}
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.d(TAG, "部分数据更新为云端数据失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The rethrown YSException takes the message and the cause of the caught
					// exception, not the caught exception itself, so its stack trace starts here.
					throw new YSException(e.getMessage(), e.getCause());
				} catch (YSException e) {
					Logger.e(TAG, e.getMessage());
					throw new YSException(e.getMessage(), e.getCause());
				}
			}
		}

		return result;
	}

	/**
	 * 获取联系人网络数据
	 * 
	 * @return 下载的联系人网络数据
	 * @throws YSException
	 */
	public static SoftReference<List<Contack>> downloadContackData() throws YSException {
		// Asks the contact DAO for the last synced marker, read as [timestamp, last id] for the
		// current service id. A ParseException while reading it becomes a YSException with the
		// same message.
		String[] results = null;
		try {
			ContackBiz contackDao = (ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK);
			results = contackDao.findLastModifyInfo(YSApplication.getServiceId());
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.e(TAG, "获取最近的时间失败");
			throw new YSException(e.getMessage());
		}

		// With no stored marker the method falls back to timestamp "0" and a null id. The other
		// marker-based download methods use the same fallback, and downloadInvStoreData adds a
		// third slot.
		if (results == null) {
			results = new String[2];
			results[0] = "0";
			results[1] = null;
		}

		try {
			// Long.valueOf throws NumberFormatException for a null, blank or non-numeric marker
			// such as "abc". That exception is caught below and rethrown as an ERROR_READTAG
			// YSException.
			long timestph = Long.valueOf(results[0]);
			String lastid = results[1];

			// 只请求第一页
			int start = 0;
			
			// requestRemoteList returns a wildcard SoftReference, so the result is cast through
			// the raw type. The element type rests on the CONTACK branch parsing contacts. Only
			// page 0 is requested, with a page length of LENGTH_L.
			return (SoftReference<List<Contack>>) (SoftReference) requestRemoteList(
					BizFactory.BizType.CONTACK, start, timestph, lastid);
		} catch (NumberFormatException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(YSException.Type.ERROR_READTAG, e.getCause());
		}
	}

	/**
	 * 上传会员数据
	 * 
	 * @return
	 */
	public static boolean uploadSaleMemberData(List<Contack> contackList,
			BaseScheduler bs) {
		// Member upload follows the contact upload flow but declares no checked exception. Parse
		// errors are printed and leave their list null instead of being rethrown. The result rules
		// match: true for empty or unconvertible input, true when the success count equals the
		// input count, and false otherwise.
		boolean result = false;

		if (contackList == null || contackList.size() == 0) {
			bs.onUploadCompleted(new ArrayList<Contack>(),
					new ArrayList<Contack>());
			result = true;
		} else {
			List<UploadSaleMember> upContackList = null;
			upContackList = MemberUtil.toUploadMembers(contackList);
			if (upContackList == null) {
				bs.onUploadCompleted(null, contackList);
				result = true;
			} else {
				MemberRemoteService api = (MemberRemoteService) BizFactory
						.getRemote(BizFactory.BizType.SALEMEMBER);

				// The remote call sits outside any try block, so an unchecked exception from it
				// propagates to the caller.
				RemoteResponse remoteResponse = api.uploadMembers(upContackList);

				if (remoteResponse.isSuccess()) {
					List<com.dornemex.youshang.android.scm.model.invsa.SuccessResult> successList = null;
					List<FailureResult> faillist = null;

					// The two parses have separate try blocks, so a malformed success section does
					// not stop the failure section from being read. A failed success parse leaves
					// successList null, which skips the callback and yields false.
					try {
						successList = MemberUtil.parseSuccessResults(remoteResponse.getDataAsObject());
					} catch (JSONException | YSException e1) {
						e1.printStackTrace();
					}
					try {
						faillist = SyncResultUtil.parseFailList(remoteResponse.getDataAsObject());
					} catch (JSONException | YSException e1) {
						e1.printStackTrace();
					}
					
					try {
						// Both lists are passed to the member DAO even when null. The callback
						// runs only with a non-null success list.
						ContackService dao = (ContackService) BizFactory.getDao(BizFactory.BizType.SALEMEMBER);
						dao.updateBySuccessResults(successList);
						dao.updateByFailureResults(faillist);
						if (successList != null) {
							bs.onUploadCompleted(successList, faillist);
							result = successList.size() == contackList.size();
						}
					} catch (SQLException e) {
						e.printStackTrace();
						Logger.d(TAG, "部分数据更新为云端数据失败");
					}
				}
			}
		}

		return result;
	}

	/**
	 * Uses the same marker, default and parse sequence as downloadContackData. It reads the marker
	 * with the SALEMEMBER DAO's getLastSyncInfo and calls the SALEMEMBER branch of
	 * requestRemoteList.
	 */
	public static SoftReference<List<Contack>> downloadSaleMemberData() throws YSException {
		String[] results = null;
		try {
			ContackService contackDao = (ContackService) BizFactory.getDao(BizFactory.BizType.SALEMEMBER);
			results = contackDao.getLastSyncInfo(YSApplication.getServiceId());
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.e(TAG, "获取最近的时间失败");
			throw new YSException(e.getMessage());
		}

		if (results == null) {
			results = new String[2];
			results[0] = "0";
			results[1] = null;
		}

		try {
			long timestph = Long.valueOf(results[0]);
			String lastid = results[1];
			return (SoftReference<List<Contack>>) (SoftReference) requestRemoteList(
					BizFactory.BizType.SALEMEMBER, 0, timestph, lastid);
		} catch (NumberFormatException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(YSException.Type.ERROR_READTAG, e.getCause());
		}
	}
	
	/**
	 * 获取员工下载的最新的数据
	 * @return
	 * @throws YSException
	 */
	public static SoftReference<? extends List<Staff>> downStaffData() throws YSException {
		// Staff download uses the same marker fallback as contacts. The staff DAO supplies the
		// last remote time and fid, and that fid is forwarded as the fid argument of the request.
		String[] results = null;
		try {
			StaffService staffService = (StaffService) BizFactory.getDao(BizFactory.BizType.STAFF);
			results = staffService.getLastModifyRemoteTimeAndFid(YSApplication.getServiceId());
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.e(TAG, "获取最近的时间失败");
			throw new YSException(e.getMessage());
		}
		if (results == null) {
			results = new String[2];
			results[0] = "0";
			results[1] = null;
		}

		try {
			long timespth = Long.valueOf(results[0]);
			String fid = results[1];
			// Cast through the raw SoftReference to the bounded wildcard type this method returns.
			// The element type rests on the STAFF branch parsing Staff objects.
			SoftReference<? extends List<Staff>> softReference = (SoftReference<? extends List<Staff>>) (SoftReference) requestRemoteList(
					BizFactory.BizType.STAFF, 0, timespth, fid);
			return softReference;
		} catch (NumberFormatException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(YSException.Type.ERROR_READTAG, e.getCause());
		}
	}
	
	/**
	 * 获取删除记录数据
	 * 
	 * @return
	 * @throws YSException
	 */
	public static SoftReference<List<DeleteRecord>> downloadDeleteData() throws YSException {
		// Deletion records have no DAO marker. The timestamp comes from
		// SynchManager.getLastDeleteTime and the fid is null, so the request is keyed by time
		// alone.
		try {
			SoftReference<List<DeleteRecord>> listSoftReference = (SoftReference<List<DeleteRecord>>) (SoftReference) requestRemoteList(
					BizFactory.BizType.DELETE, 0, SynchManager.getLastDeleteTime(), null);
			return listSoftReference;
		} catch (NumberFormatException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(YSException.Type.ERROR_READTAG,
					e.getCause());
		}
	}

	/**
	 * Product upload keeps the uploadContackData contract. Empty or unconvertible input reports to
	 * the scheduler and returns true. A non-success response returns false without a callback, and
	 * a full success count returns true.
	 */
	public static boolean uploadProductData(List<Inventory> inventoryList,
			BaseScheduler scheduler) throws YSException {
		boolean result = false;
		if (inventoryList == null || inventoryList.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<Inventory>(),
					new ArrayList<Inventory>());
			result = true;
		} else {
			List<UploadInventory> upInventoryList = InventoryConverter
					.toUploadInventories(inventoryList);

			if (upInventoryList == null) {
				scheduler.onUploadCompleted(null, inventoryList);
				result = true;
			} else {
				try {
					// The INVENTORY remote is looked up and called in one expression. A
					// JSONException from the parses that follow is rewrapped as YSException.
					RemoteResponse remoteResponse = ((InventoryApi) BizFactory
							.getRemote(BizFactory.BizType.INVENTORY))
							.commitInventory(upInventoryList);

					if (remoteResponse.isSuccess()) {
						List<com.dornemex.youshang.android.scm.model.invsa.SuccessResult> successList = null;
						List<FailureResult> faillist = null;

						successList = InventoryConverter
								.parseSuccessResults(remoteResponse
										.getRequiredDataObject());
						faillist = SyncResultUtil.parseFailList(remoteResponse
								.getRequiredDataObject());

						// Success results are applied before failure results, each through its own
						// DAO lookup. A SQLException from either skips the callback and leaves the
						// result false.
						try {
							((InventoryBusiness) BizFactory
									.getDao(BizFactory.BizType.INVENTORY)).applySuccessResults(successList);
							((InventoryBusiness) BizFactory
									.getDao(BizFactory.BizType.INVENTORY)).applyFailureResults(faillist);
							if (successList != null) {
								scheduler.onUploadCompleted(successList,
										faillist);
								result = (successList != null && successList
										.size() == inventoryList.size());
							}
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.d(TAG, "部分数据更新为云端数据失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					throw new YSException(e.getMessage(), e.getCause());
				} catch (YSException e) {
					Logger.e(TAG, e.getMessage());
					throw new YSException(e.getMessage(), e.getCause());
				}
			}
		}

		return result;
	}

	/**
	 * Images are uploaded one request per product, keyed by fid with the image from getImage. A
	 * non-success response puts the product in the fail list. The callback receives the Inventory
	 * objects themselves, not parsed result records. The method returns true only when no product
	 * failed, so 3 products with 1 rejected give false.
	 */
	public static boolean uploadProductImgData(List<Inventory> inventoryList,
			BaseScheduler scheduler) throws YSException {

		boolean result = false;

		if (inventoryList == null || inventoryList.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<Inventory>(),
					new ArrayList<Inventory>());
			result = true;
		} else {
			List<Inventory> successList = new ArrayList<Inventory>();
			List<Inventory> failList = new ArrayList<Inventory>();
			for (Inventory inventory : inventoryList) {
				RemoteResponse response = ((InventoryApi) BizFactory
						.getRemote(BizFactory.BizType.INVENTORY))
						.uploadImage(inventory.getFid(), inventory.getImage());
				try {
					// An accepted upload counts as a success even when the data object is null.
					// Only when it is present are imgRemoteTime and imgRemoteUrl read and saved
					// against the local id. getLong and getString throw JSONException for a
					// missing key, which aborts the loop: earlier products keep their saved image
					// data, but the scheduler is not called.
					if (response.isSuccess()) {
						JSONObject results = response.getDataAsObject();
						if (results != null) {
							long imgreremotetime = results
									.getLong("imgRemoteTime");
							String imgreremoteurl = results
									.getString("imgRemoteUrl");
							((InventoryBusiness) BizFactory
									.getDao(BizFactory.BizType.INVENTORY))
									.updateLocalImage(inventory.getId(),
											imgreremotetime, imgreremoteurl);
						}
						successList.add(inventory);
					} else {
						failList.add(inventory);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					throw new YSException(e.getMessage(), e.getCause());
				}
			}
			scheduler.onUploadCompleted(successList, failList);
			result = failList.isEmpty();
		}
		return result;
	}

	/**
	 * Product download reads the latest remote-modify marker and treats a blank timestamp as "0".
	 * Long.valueOf here sits outside any NumberFormatException handler, so a non-numeric marker
	 * escapes as an unchecked exception.
	 */
	public static SoftReference<List<Inventory>> downloadProductData()
			throws YSException {
		String[] results = null;
		try {
			InventoryBusiness inventoryDao = (InventoryBusiness) BizFactory
					.getDao(BizFactory.BizType.INVENTORY);
			results = inventoryDao.getLatestRemoteModify(YSApplication
					.getServiceId());
		} catch (ParseException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(e.toString());
		}

		if (results == null) {
			results = new String[2];
			results[0] = "0";
			results[1] = null;
		}
		// trim is used only for the blank test. A padded value such as " 12 " is passed to
		// Long.valueOf unchanged.
		String trim = results[0].trim();
		
		if (trim.equals("")) {
			results[0] = "0";
		}
		return (SoftReference<List<Inventory>>) (SoftReference) requestRemoteList(
				BizFactory.BizType.INVENTORY, 0,
				Long.valueOf(results[0]), results[1]);
	}

	/**
	 * Shelf-state download calls the INVSTORE remote directly instead of requestRemoteList. It
	 * passes the timestamp as a string, together with an inventory id and a state from a
	 * three-slot marker. It fetches page 0 with LENGTH_L rows and throws YSException when the
	 * response is unsuccessful or the parser returns null.
	 */
	public static SoftReference<List<InventoryStore>> downloadInvStoreData()
			throws YSException {
		String[] results = null;
		try {
			InventoryStoreDao inventoryStoreDao = (InventoryStoreDao) BizFactory
					.getDao(BizFactory.BizType.INVSTORE);
			results = inventoryStoreDao
					.getLatestSyncMarker(YSApplication.getServiceId());
		} catch (ParseException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(e.toString());
		}
		if (results == null) {
			// 时间戳、商品id、上下架状态
			results = new String[3];
			results[0] = "0";
			results[1] = null;
		}
		// A blank timestamp becomes "0". The fallback array leaves slots 1 and 2 null, so the
		// first request sends a null inventory id and a null state.
		String trim = results[0].trim();
		
		if (trim.equals("")) {
			results[0] = "0";
		}
		String timestph = results[0];
		String invenid = results[1];
		String invstorestate = results[2];

		RemoteResponse remoteResponse = ((InventoryStoreRequest) BizFactory
				.getRemote(BizFactory.BizType.INVSTORE)).queryStorePage(
						timestph, invenid, invstorestate, 0, LENGTH_L);

		if (remoteResponse.isSuccess()) {

			JSONObject dataJSON = remoteResponse.getDataObject();
			SoftReference<List<InventoryStore>> resultSoftReference = InventoryStoreParser
					.parseInventoryStores(dataJSON);
			if (resultSoftReference != null) {
				return resultSoftReference;
			} else {
				throw new YSException("获取失败");
			}
		} else {
			throw new YSException("商品上下架信息获取失败");
		}
	}

	/**
	 * 上传销货单的方法
	 * 
	 * @param activity
	 *            uiactivity activity，更新ui
	 * @param invSaList
	 *            需要更新的销货单数据
	 * @param scheduler
	 *            回调列表
	 * @return
	 * @throws YSException
	 */
	public static boolean uploadInvSaData(Activity activity,
			List<InvSa> invSaList, BaseScheduler scheduler)
					throws YSException {
		// Sale bills need their entry rows, so the INVENTRYSA DAO's entries grouped by sale id are
		// loaded first and passed to the converter with the bills. Any exception in that step is
		// logged and rethrown as YSException; uploadInvSaDataBg swallows it instead. The activity,
		// when non-null, is used only to show a stock warning.
		boolean result = false;
		if (invSaList == null || invSaList.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<InvSa>(),
					new ArrayList<InvSa>());
			result = true;
		} else {
			List<UploadInvSa> upInvSaList = null;

			try {
				InventrySaManager inventrySaDao = (InventrySaManager) BizFactory
						.getDao(BizFactory.BizType.INVENTRYSA);
				upInvSaList = SaleInvSaConverter.toUploadInvSaList(invSaList, inventrySaDao.queryEntriesGroupedBySaId());
			} catch (Exception e) {
				Logger.log(TAG, e.getMessage(), e.getCause());
				throw new YSException(e.getMessage(), e.getCause());
			}
			if (upInvSaList == null) {
				scheduler.onUploadCompleted(null, invSaList);
				result = true;
			} else {
				try {
					RemoteResponse response = ((SaleBillSync) BizFactory
							.getRemote(BizFactory.BizType.INVSA))
							.commitSaleBills(upInvSaList);
					if (response.isSuccess()) {
						// 上传成功回调的成功、失败数据列表
						List<com.dornemex.youshang.android.scm.model.invsa.SuccessResult> successResultList = null;
						List<FailureResult> failureResultList = null;
						// Results are read from getDataAsObject here, while the background variant
						// reads getRequiredDataObject.
						successResultList = SaleInvSaConverter
								.parseSuccessResults(response.getDataAsObject());
						failureResultList = SyncResultUtil.parseFailList(response.getDataAsObject());
						// Success and failure results are written before any UI work. A
						// SQLException returns false at once, so neither the toast nor the
						// scheduler callback happens.
						try {
							((InvSaManager) BizFactory
									.getDao(BizFactory.BizType.INVSA))
									.updateSyncResults(successResultList);
							((InvSaManager) BizFactory
									.getDao(BizFactory.BizType.INVSA))
									.updateFailureResults(failureResultList);
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.d(TAG, "部分数据更新为云端数据失败");
							return result;
						}
						// 执行错误回调方法，在ui线程更新ui
						if (failureResultList != null && activity != null
								&& !failureResultList.isEmpty()) {
							// Shows at most one toast, because the loop stops at the first failure
							// whose reason contains the stock-shortage phrase. The activity is
							// cast to BaseFragmentActivity, so passing another Activity type
							// throws ClassCastException when such a failure occurs.
							for (FailureResult failure : failureResultList) {
								if (failure.getReason().contains("库存不足")) {
									((BaseFragmentActivity) activity).showToastOnUiThread("商品库存不足");
									break;
								}
							}
						}
						// 单据上传完成的回调方法
						if (successResultList != null) {
							scheduler.onUploadCompleted(successResultList, failureResultList);
							// A partial upload still calls back with both lists but returns false.
							// For example, 4 bills with 3 successes return false.
							result = (successResultList != null && successResultList.size() == invSaList.size());
						}
					}
				} catch (JSONException e) {
					Logger.e(TAG, e.getMessage());
					throw new YSException(e.getMessage(), e.getCause());
				} catch (YSException e) {
					Logger.e(TAG, e.getMessage());
					throw new YSException(e.getMessage(), e.getCause());
				}
			}
		}
		return result;
	}

	/**
	 * Background variant of uploadInvSaData, with no activity. A conversion exception is printed
	 * and logged and leaves upInvSaList null, so the input is reported as not uploaded and the
	 * method returns true. Only the success list is written to the INVSA DAO. The failure list is
	 * parsed after that write and goes to the scheduler callback alone.
	 */
	public static boolean uploadInvSaDataBg(List<InvSa> invSaList,
			BaseScheduler scheduler) throws YSException {
		boolean result = false;
		if (invSaList == null || invSaList.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<InvSa>(),
					new ArrayList<InvSa>());
			result = true;
		} else {
			List<UploadInvSa> upInvSaList = null;
			try {
				InventrySaManager inventrySaDao = (InventrySaManager) BizFactory.getDao(BizFactory.BizType.INVENTRYSA);
				upInvSaList = SaleInvSaConverter.toUploadInvSaList(invSaList, inventrySaDao.queryEntriesGroupedBySaId());
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, e.toString());
			}
			if (upInvSaList == null) {
				scheduler.onUploadCompleted(null, invSaList);
				result = true;
			} else {
				try {
					RemoteResponse response = ((SaleBillSync) BizFactory
							.getRemote(BizFactory.BizType.INVSA))
							.commitSaleBills(upInvSaList);
					if (response.isSuccess()) {
						// The success list is applied before the failure list is parsed, so a
						// SQLException here returns false without reading the failures.
						List<com.dornemex.youshang.android.scm.model.invsa.SuccessResult> successResultList = SaleInvSaConverter.parseSuccessResults(response.getRequiredDataObject());
						try {
							((InvSaManager) BizFactory
									.getDao(BizFactory.BizType.INVSA))
									.updateSyncResults(successResultList);
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.d(TAG, "部分数据更新为云端数据失败");
							return result;
						}
						List<FailureResult> failureResultList = SyncResultUtil.parseFailList(response
								.getRequiredDataObject());
						if (failureResultList != null) {
							for (FailureResult failure : failureResultList) {
								if (failure.getReason().contains("库存不足")) {
									break;
								}
							}
						}
						if (successResultList != null) {
							scheduler.onUploadCompleted(successResultList, failureResultList);
							result = (successResultList != null && successResultList.size() == invSaList.size());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					throw new YSException(e.getMessage(), e.getCause());
				} catch (YSException e) {
					Logger.e(TAG, e.getMessage());
					throw new YSException(e.getMessage(), e.getCause());
				}
			}
		}
		return result;
	}

	/**
	 * Sale-bill download. The INVSA DAO marker defaults to timestamp 0 and a null id. The INVSA
	 * branch of requestRemoteList then checks isSuccess and throws when the server rejects the
	 * request.
	 */
	public static SoftReference<List<InvSa>> downloadInvSaData()
			throws YSException {
		String[] results = null;
		try {
			InvSaManager invSaDao = (InvSaManager) BizFactory
					.getDao(BizFactory.BizType.INVSA);
			results = invSaDao.getLastRemoteModify(YSApplication
					.getServiceId());
		} catch (ParseException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(e.toString());
		}

		if (results == null) {
			results = new String[2];
			results[0] = "0";
			results[1] = null;
		}

		try {
			SoftReference<List<InvSa>> sa = (SoftReference<List<InvSa>>) (SoftReference) requestRemoteList(
					BizFactory.BizType.INVSA, 0,
					Long.valueOf(results[0]), results[1]);
			return sa;
		} catch (NumberFormatException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(YSException.Type.ERROR_READTAG, e.getCause());
		}
	}

	/**
	 * Background sale-order upload built from entry rows grouped by order. As in
	 * uploadInvSaDataBg, a conversion error is swallowed into a true result. Only onSyncSuccess is
	 * written locally, and the failures are then parsed for the callback.
	 */
	public static boolean uploadInvSoDataBg(List<InvSo> invSoList,
			BaseScheduler scheduler) throws YSException {
		boolean result = false;
		if (invSoList == null || invSoList.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<InvSo>(),
					new ArrayList<InvSo>());
			result = true;
		} else {
			List<UploadInvSo> upInvSaList = null;
			try {
				InvEntrySoDao invEntrySoDao = (InvEntrySoDao) BizFactory.getDao(BizFactory.BizType.INVENTRYSO);
				upInvSaList = SaleOrderMapper.buildUploadSaleOrders(invSoList, invEntrySoDao.loadEntriesGroupedByInvSo());
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, e.toString());
			}
			if (upInvSaList == null) {
				scheduler.onUploadCompleted(null, invSoList);
				result = true;
			} else {
				try {
					RemoteResponse response = ((SaleOrderSync) BizFactory
							.getRemote(BizFactory.BizType.INVSO))
							.commitSaleOrders(upInvSaList);
					if (response.isSuccess()) {
						List<com.dornemex.youshang.android.scm.model.invsa.SuccessResult> successResultList = SaleOrderMapper.parseSuccessResults(response.getRequiredDataObject());
						try {
							((SalesOrderBusiness) BizFactory
									.getDao(BizFactory.BizType.INVSO))
									.onSyncSuccess(successResultList);
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.d(TAG, "部分数据更新为云端数据失败");
							return result;
						}
						List<FailureResult> failureResultList = SyncResultUtil
								.parseFailList(response.getRequiredDataObject());
						if (failureResultList != null) {
							for (FailureResult failure : failureResultList) {
								if (failure.getReason().contains("库存不足")) {
									break;
								}
							}
						}
						if (successResultList != null) {
							scheduler.onUploadCompleted(successResultList, failureResultList);
							result = (successResultList != null && successResultList.size() == invSoList
									.size());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					throw new YSException(e.getMessage(), e.getCause());
				} catch (YSException e) {
					Logger.e(TAG, e.getMessage());
					throw new YSException(e.getMessage(), e.getCause());
				}
			}
		}
		return result;
	}

	/**
	 * Purchase-order download. The INVPO2 DAO comes from getCommonDao rather than getDao, and its
	 * marker then goes through the usual zero default and numeric parse.
	 */
	public static SoftReference<List<InvPo2>> downloadInvPoData()
			throws YSException {

		String[] results = null;
		try {
			InvPo2Service invPo2Dao = (InvPo2Service) BizFactory
					.getCommonDao(BizFactory.BizType.INVPO2);
			results = invPo2Dao
					.getLastModifyInfo(YSApplication.getServiceId());
		} catch (ParseException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(e.toString());
		}

		if (results == null) {
			results = new String[2];
			results[0] = "0";
			results[1] = null;
		}

		try {
			return (SoftReference<List<InvPo2>>) (SoftReference) requestRemoteList(
					BizFactory.BizType.INVPO2, 0,
					Long.valueOf(results[0]), results[1]);
		} catch (NumberFormatException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(YSException.Type.ERROR_READTAG, e.getCause());
		}
	}

	/**
	 * 
	 * @param activity
	 *            uiactivity
	 * @param invSoList
	 *            需要更新的销货订单数据
	 * @param scheduler
	 *            回调列表
	 * @return
	 * @throws YSException
	 */
	public static boolean uploadInvSoData(Activity activity,
			List<InvSo> invSoList, BaseScheduler scheduler)
					throws YSException {
		// Sale-order upload with UI feedback. It mirrors uploadInvSaData but uses INVENTRYSO
		// entries grouped by order and writes both onSyncSuccess and onSyncFailure. Unlike
		// uploadInvSaData, a conversion exception here is only logged, so the orders are reported
		// as not uploaded and true is returned.
		boolean result = false;
		if (invSoList == null || invSoList.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<InvSo>(),
					new ArrayList<InvSo>());
			result = true;
		} else {
			List<UploadInvSo> upInvSaList = null;
			try {
				InvEntrySoDao invEntrySoDao = (InvEntrySoDao) BizFactory
						.getDao(BizFactory.BizType.INVENTRYSO);
				upInvSaList = SaleOrderMapper.buildUploadSaleOrders(invSoList,
						invEntrySoDao.loadEntriesGroupedByInvSo());
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, e.toString());
			}

			if (upInvSaList == null) {
				scheduler.onUploadCompleted(null, invSoList);
				result = true;
			} else {
				try {
					RemoteResponse response = ((SaleOrderSync) BizFactory
							.getRemote(BizFactory.BizType.INVSO))
							.commitSaleOrders(upInvSaList);
					if (response.isSuccess()) {
						List<com.dornemex.youshang.android.scm.model.invsa.SuccessResult> successResultList = null;
						List<FailureResult> failureResultList = null;
						successResultList = SaleOrderMapper.parseSuccessResults(response.getDataAsObject());
						failureResultList = SyncResultUtil.parseFailList(response.getDataAsObject());
						try {
							((SalesOrderBusiness) BizFactory
									.getDao(BizFactory.BizType.INVSO))
									.onSyncSuccess(successResultList);
							((SalesOrderBusiness) BizFactory
									.getDao(BizFactory.BizType.INVSO))
									.onSyncFailure(failureResultList);
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.d(TAG, "部分数据更新为云端数据失败");
							return result;
						}

						// 执行错误回调方法，在ui线程更新ui
						if (failureResultList != null && activity != null
								&& !failureResultList.isEmpty()) {
							for (FailureResult failure : failureResultList) {
								if (failure.getReason().contains("库存不足")) {
									((BaseFragmentActivity) activity)
									.showToastOnUiThread("商品库存不足");
									break;
								}
							}
						}

						// 单据上传完成的回调方法
						if (successResultList != null) {
							scheduler.onUploadCompleted(successResultList, failureResultList);
							result = (successResultList != null && successResultList.size() == invSoList
									.size());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					throw new YSException(e.getMessage(), e.getCause());
				} catch (YSException e) {
					Logger.e(TAG, e.getMessage());
					throw new YSException(e.getMessage(), e.getCause());
				}
			}
		}
		return result;
	}

	/**
	 * Sale-order download using the INVSO DAO's last-modify marker. The INVSO branch of
	 * requestRemoteList throws when the response is unsuccessful.
	 */
	public static SoftReference<List<InvSo>> downloadInvSoData()
			throws YSException {

		String[] results = null;
		try {
			SalesOrderBusiness invSoDao = (SalesOrderBusiness) BizFactory
					.getDao(BizFactory.BizType.INVSO);
			results = invSoDao
					.getLastModifyInfo(YSApplication.getServiceId());
		} catch (ParseException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(e.toString());
		}
		if (results == null) {
			results = new String[2];
			results[0] = "0";
			results[1] = null;
		}

		try {
			return (SoftReference<List<InvSo>>) (SoftReference) requestRemoteList(
					BizFactory.BizType.INVSO, 0,
					Long.valueOf(results[0]), results[1]);
		} catch (NumberFormatException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(YSException.Type.ERROR_READTAG, e.getCause());
		}
	}

	/**
	 * Purchase-order upload. Empty input calls back with null and the input list itself, not two
	 * new lists. A successful response is checked for a success list first. Results are parsed
	 * from a new JSONObject built from getData and written one entry at a time with the service
	 * id. The callback then runs even if the parse gave a null success list.
	 */
	public static boolean uploadInvPoData(List<InvPo2> invPoList,
			BaseScheduler scheduler) throws YSException {
		boolean result = false;

		List<TempUploadInvPo> tempUploadInvPos = null;

		if (invPoList == null || invPoList.size() == 0) {
			scheduler.onUploadCompleted(null, invPoList);
			result = true;
		} else {
			tempUploadInvPos = PurchaseOrderConverter
					.toTempUploadInvPos(invPoList);
			RemoteResponse response = ((PurchaseOrderRemote) BizFactory
					.getRemote(BizFactory.BizType.INVPO2)).commitOrders(
							YSApplication.getServiceId(), tempUploadInvPos);
			if (response.isSuccess()) {
				JSONArray successList = response.getSuccessList();
				response.getFailList();

				// A response marked successful but without a success list reports the temp upload
				// list as not uploaded and returns true.
				if (successList == null) {
					scheduler.onUploadCompleted(null, tempUploadInvPos);
					result = true;
				} else {
					List<com.dornemex.youshang.android.scm.model.invsa.SuccessResult> successResultList = null;
					List<FailureResult> failureResultList = null;
					try {
						JSONObject data = new JSONObject(
								response.getData());
						successResultList = PurchaseOrderConverter
								.parseSuccessResults(data);
						failureResultList = PurchaseOrderConverter
								.parseFailureResults(data);
					} catch (JSONException e) {
						e.printStackTrace();
						throw new YSException(e.getMessage(), e.getCause());
					}

					if (successResultList != null) {
						// Each success updates one local order by temp id, using the server's
						// online id, bill number, modify time, state, user name and create time.
						// The DAO is looked up again for each entry.
						for (com.dornemex.youshang.android.scm.model.invsa.SuccessResult successResult : successResultList) {
							InvPo2Service invPo2Dao = (InvPo2Service) BizFactory
									.getCommonDao(BizFactory.BizType.INVPO2);
							invPo2Dao.updateAfterSync(
									YSApplication.getServiceId(),
									successResult.getTempId(),
									successResult.getOnlineId(),
									successResult.getBillNo(),
									successResult.getLastModifyTime(),
									successResult.getState(),
									successResult.getUserName(),
									successResult.getCreateTime());

						}
					}
					// Each failure stores its reason against the temp id, scoped to the current
					// service id.
					if (failureResultList != null) {
						for (FailureResult failure : failureResultList) {
							InvPo2Service invPo2Dao = (InvPo2Service) BizFactory
									.getCommonDao(BizFactory.BizType.INVPO2);
							invPo2Dao.updateFailReason(
									YSApplication.getServiceId(),
									failure.getTempId(), failure.getReason());
						}
					}

					scheduler.onUploadCompleted(successResultList, failureResultList);
					// True only when the server returned as many success entries as orders were
					// sent; for example, 2 orders with 2 successes give true.
					result = (successResultList != null && successResultList.size() == invPoList
							.size());
				}
			}
		}

		return result;
	}

	/**
	 * Purchase upload that follows uploadInvPoData step by step, except that empty input calls
	 * back with two new empty lists. The INVPU2 DAO comes from getCommonDao and is fetched once
	 * per result entry.
	 */
	public static boolean uploadInvPuData(List<InvPu2> invPuList,
			BaseScheduler scheduler) throws YSException {
		boolean result = false;
		List<TempUploadInvPu> tempUploadInvPus = null;
		if (invPuList == null || invPuList.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<InvPu2>(),
					new ArrayList<InvPu2>());
			result = true;
		} else {
			tempUploadInvPus = InvPu2Util.toUploadList(invPuList);
			RemoteResponse response = ((InvPuRemoteApi) BizFactory
					.getRemote(BizFactory.BizType.INVPU2))
					.buildCommitRequest(
							YSApplication.getServiceId(), tempUploadInvPus);
			if (response.isSuccess()) {
				JSONArray successList = response.getSuccessList();
				response.getFailList();
				if (successList == null) {
					scheduler.onUploadCompleted(null, tempUploadInvPus);
					result = true;
				} else {
					List<com.dornemex.youshang.android.scm.model.invsa.SuccessResult> successResultList = null;
					List<FailureResult> failureResultList = null;
					try {
						JSONObject data = new JSONObject(response.getData());
						successResultList = InvPu2Util.parseSuccessResults(data);
						failureResultList = InvPu2Util.parseFailureResults(data);
					} catch (JSONException e) {
						e.printStackTrace();
						throw new YSException(e.getMessage(), e.getCause());
					}
					if (successResultList != null) {
						for (com.dornemex.youshang.android.scm.model.invsa.SuccessResult successResult : successResultList) {
							InvPu2Dao invPu2Dao = (InvPu2Dao) BizFactory
									.getCommonDao(BizFactory.BizType.INVPU2);
							invPu2Dao.updateAfterSync(
									YSApplication.getServiceId(),
									successResult.getTempId(),
									successResult.getOnlineId(),
									successResult.getBillNo(),
									successResult.getLastModifyTime(),
									successResult.getState(),
									successResult.getUserName(),
									successResult.getCreateTime());
						}
					}
					if (failureResultList != null) {
						for (FailureResult failure : failureResultList) {
							InvPu2Dao invPu2Dao = (InvPu2Dao) BizFactory
									.getCommonDao(BizFactory.BizType.INVPU2);
							invPu2Dao.updateFailReason(
									YSApplication.getServiceId(),
									failure.getTempId(), failure.getReason());
						}
					}

					scheduler.onUploadCompleted(successResultList,
							failureResultList);
					result = successResultList != null
							&& successResultList.size() == invPuList.size();
				}
			}
		}
		return result;
	}

	/**
	 * Purchase download that uses queryLastSyncMark as its marker. The INVPU2 branch of
	 * requestRemoteList also sends the service id with the request.
	 */
	public static SoftReference<List<InvPu2>> downloadInvPuData()
			throws YSException {
		String[] results = null;
		try {
			InvPu2Dao invPu2Dao = (InvPu2Dao) BizFactory
					.getCommonDao(BizFactory.BizType.INVPU2);
			results = invPu2Dao.queryLastSyncMark(YSApplication
					.getServiceId());
		} catch (ParseException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(e.toString());
		}
		if (results == null) {
			results = new String[2];
			results[0] = "0";
			results[1] = null;
		}

		try {
			return (SoftReference<List<InvPu2>>) (SoftReference) requestRemoteList(
					BizFactory.BizType.INVPU2, 0,
					Long.valueOf(results[0]), results[1]);
		} catch (NumberFormatException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(YSException.Type.ERROR_READTAG, e.getCause());
		}
	}

	/**
	 * Central dispatcher for paged downloads. For each supported BizType it picks the remote,
	 * requests the given page with page length LENGTH_L, and hands the response data to that
	 * type's parser, which returns the SoftReference-wrapped list. A BizType without a branch, or
	 * a parser that returns null, ends in a YSException. A cleared referent is not checked here;
	 * the hasConflict methods test get() for null.
	 */
	private static SoftReference<? extends List<? extends BaseModel>> requestRemoteList(
			BizFactory.BizType bizType, int page, long timespth, String fid)
			throws YSException {
		SoftReference resultListReference = null;

		int pagelen = 0;

		// Inventory, contacts, staff and members read getRequiredData accessors with no isSuccess
		// check. Sale and purchase documents check isSuccess and throw a type-specific message.
		if (bizType == BizFactory.BizType.INVENTORY) {
			pagelen = LENGTH_L;
			InventoryApi remote = (InventoryApi) BizFactory
					.getRemote(BizFactory.BizType.INVENTORY);
			RemoteResponse remoteResponse = remote.queryAllInventories(timespth, fid, page, pagelen);
			resultListReference = InventoryConverter.parseInventories(remoteResponse
					.getRequiredDataObject());

		} else if (bizType == BizFactory.BizType.CONTACK) {
			pagelen = LENGTH_L;
			ContackRemoteApi remote = (ContackRemoteApi) BizFactory
					.getRemote(BizFactory.BizType.CONTACK);

			RemoteResponse remoteResponse = remote.fetchContacts(timespth, fid,
					page, pagelen);
			resultListReference = ContactJsonMapper.parseContacts(remoteResponse.getRequiredDataObject());
		} else if (bizType == BizFactory.BizType.INVSA) {
			pagelen = LENGTH_L;
			SaleBillSync remote = (SaleBillSync) BizFactory.getRemote(BizFactory.BizType.INVSA);
			RemoteResponse remoteResponse = remote.fetchSaleBills(timespth, fid, page,
							pagelen);
			// Sale bills and sale orders are parsed from a JSON array, not an object.
			if (remoteResponse.isSuccess()) {
				resultListReference = SaleInvSaConverter.parseInvSaList(remoteResponse
						.getRequiredDataArray());
			} else {
				throw new YSException("销货单获取失败");
			}
		} else if (bizType == BizFactory.BizType.INVSO) {
			pagelen = LENGTH_L;
			SaleOrderSync remote = (SaleOrderSync) BizFactory
					.getRemote(BizFactory.BizType.INVSO);
			RemoteResponse remoteResponse = remote.fetchSaleOrders(timespth, fid,
							page, pagelen);
			if (remoteResponse.isSuccess()) {
				resultListReference = SaleOrderMapper.parseSaleOrders(remoteResponse
								.getRequiredDataArray());
			} else {
				throw new YSException("销货订单获取失败");
			}
		} else if (bizType == BizFactory.BizType.INVPU2) {
			pagelen = LENGTH_L;
			InvPuRemoteApi remote = (InvPuRemoteApi) BizFactory
					.getRemote(BizFactory.BizType.INVPU2);

			// Purchase bills and purchase orders are the branches that also pass the service id to
			// the remote.
			RemoteResponse remoteResponse = remote.fetchPurchaseList(YSApplication
					.getServiceId(), timespth, fid, page, pagelen);
			if (remoteResponse.isSuccess()) {
				resultListReference = InvPu2Util.transToLocal(remoteResponse
						.getDataArray());
			} else {
				throw new YSException("购货单获取失败");
			}
		} else if (bizType == BizFactory.BizType.INVPO2) {
			pagelen = LENGTH_L;
			PurchaseOrderRemote remote = (PurchaseOrderRemote) BizFactory
					.getRemote(BizFactory.BizType.INVPO2);

			RemoteResponse remoteResponse = remote.queryOrderPage(YSApplication
					.getServiceId(), timespth, fid, page, pagelen);
			if (remoteResponse.isSuccess()) {
				resultListReference = PurchaseOrderConverter
						.parseInvPos(remoteResponse.getDataArray());
			} else {
				throw new YSException("购货订单获取失败");
			}
		} else if (bizType == BizFactory.BizType.RECEIPT) {
			pagelen = LENGTH_L;
			ReceiptRemoteApi remote = (ReceiptRemoteApi) BizFactory
					.getRemote(BizFactory.BizType.RECEIPT);

			RemoteResponse remoteResponse = remote.queryRemoteData(timespth, fid,
					page, pagelen);
			// The receipt, payment, transfer, Invoiin, Invoiout, OtherIn and OtherEx branches read
			// getDataAsObject with no isSuccess check. An unsuccessful response therefore reaches
			// the parser, and only a null parser result raises the error below.
			JSONObject dataJSON = remoteResponse.getDataAsObject();
			resultListReference = ReceiptConverter.parseReceipts(dataJSON);
		} else if (bizType == BizFactory.BizType.PAYMENT) {
			pagelen = LENGTH_L;
			PaymentRemoteService remote = (PaymentRemoteService) BizFactory
					.getRemote(BizFactory.BizType.PAYMENT);

			RemoteResponse remoteResponse = remote.fetchPage(timespth, fid, page,
					pagelen);
			JSONObject dataJSON = remoteResponse.getDataAsObject();
			resultListReference = PaymentConverter.parsePayments(dataJSON);
		} else if (bizType == BizFactory.BizType.TRANSFER) {
			pagelen = LENGTH_L;
			TransferRemoteService remote = (TransferRemoteService) BizFactory
					.getRemote(BizFactory.BizType.TRANSFER);

			RemoteResponse remoteResponse = remote.fetchTransfers(timespth, fid, page,
					pagelen);
			JSONObject dataJSON = remoteResponse.getDataAsObject();
			resultListReference = TransferMapper.parseTransfers(dataJSON);
		} else if (bizType == BizFactory.BizType.INVOIIN) {
			pagelen = LENGTH_L;
			InvoiinRemote remote = (InvoiinRemote) BizFactory
					.getRemote(BizFactory.BizType.INVOIIN);
			RemoteResponse remoteResponse = remote.queryPage(timespth, fid,
					page, pagelen);
			JSONObject dataJSON = remoteResponse.getDataAsObject();
			resultListReference = InvoiinJsonParser.toSoftList(dataJSON);
		} else if (bizType == BizFactory.BizType.INVOIOUT) {
			pagelen = LENGTH_L;
			InvoioutRemote remote = (InvoioutRemote) BizFactory
					.getRemote(BizFactory.BizType.INVOIOUT);

			RemoteResponse remoteResponse = remote.queryPage(timespth, fid,
					page, pagelen);
			JSONObject dataJSON = remoteResponse.getDataAsObject();
			resultListReference = InvoioutJsonParser.toSoftList(dataJSON);
		} else if (bizType == BizFactory.BizType.OTHERIN) {
			pagelen = LENGTH_L;
			OtherInRemoteService service = (OtherInRemoteService) BizFactory
					.getRemote(BizFactory.BizType.OTHERIN);
			RemoteResponse remoteResponse = service.queryPage(timespth, fid,
					page, pagelen);
			JSONObject dataObject = remoteResponse.getDataAsObject();
			resultListReference = OtherInConverter.parseSoftList(dataObject);
		} else if (bizType == BizFactory.BizType.OTHEREX) {
			pagelen = LENGTH_L;
			OtherExRemote service = (OtherExRemote) BizFactory
					.getRemote(BizFactory.BizType.OTHEREX);
			RemoteResponse remoteResponse = service.queryOris(timespth, fid,
					page, pagelen);
			JSONObject dataObject = remoteResponse.getDataAsObject();
			resultListReference = OtherExConverter.parseOtherCache(dataObject);
		} else if (bizType == BizFactory.BizType.DELETE) {
			pagelen = LENGTH_L;
			DeleteRequestFactory remote = (DeleteRequestFactory) BizFactory
					.getRemote(BizFactory.BizType.DELETE);
			RemoteResponse remoteResponse = remote.buildDeleteRequest(timespth, fid,
					page, pagelen);
			// Deletion records arrive as a bare array from getDataAsArray.
			JSONArray result = remoteResponse.getDataAsArray();
			resultListReference = DeleteRecordParser.parseDeleteRecords(result);
		} else if (bizType == BizFactory.BizType.STAFF) {
			pagelen = LENGTH_L;
			StaffRemoteApi staffRemoteApi = (StaffRemoteApi) BizFactory
					.getRemote(BizFactory.BizType.STAFF);
			RemoteResponse remoteResponse = staffRemoteApi.queryStaffPage(timespth,
					fid, page, pagelen);
			JSONArray result = remoteResponse.getRequiredDataArray();
			resultListReference = StaffConverter.parseStaffs(result);
		} else if (bizType == BizFactory.BizType.SALEMEMBER) {
			pagelen = LENGTH_L;
			MemberRemoteService salememberRemoteApi = (MemberRemoteService) BizFactory
					.getRemote(BizFactory.BizType.SALEMEMBER);
			RemoteResponse remoteResponse = salememberRemoteApi.fetchMembers(timespth,
					fid, page, pagelen);
			JSONArray result = remoteResponse.getRequiredDataArray();
			resultListReference = MemberUtil.parseContacts(result);
		}

		// Shared failure exit, reached when no branch matched the type or when the chosen parser
		// returned null.
		if (resultListReference == null) {
			throw new YSException("获取失败");
		}

		return resultListReference;
	}

	/**
	 * Generic download for any BizType that has a branch in requestRemoteList, using the DAO's
	 * getLatestSyncInfo as the marker. It applies the same zero default and ERROR_READTAG handling
	 * as the typed methods. No ParseException handler surrounds the marker read.
	 */
	public static SoftReference<? extends List<? extends BaseModel>> downloadData(
			BizType bizType) throws YSException {
		String[] results = BizFactory.getDao(bizType).getLatestSyncInfo();

		if (results == null) {
			results = new String[2];
			results[0] = "0";
			results[1] = null;
		}

		long timestph;
		String lastid;
		try {
			timestph = Long.valueOf(results[0]);
			lastid = results[1];
			return requestRemoteList(bizType, 0, timestph, lastid);
		} catch (NumberFormatException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(YSException.Type.ERROR_READTAG, e.getCause());
		}
	}

	/**
	 * 获取网络收款单的方法
	 * 
	 * @return
	 * @throws YSException
	 */
	public static SoftReference<List<Receipt>> downloadReceiptData()
			throws YSException {
		// Receipt download with the same marker default. Long.valueOf here is outside any handler,
		// so a non-numeric marker escapes as NumberFormatException rather than YSException.
		ReceiptBusiness receiptDao = (ReceiptBusiness) BizFactory
				.getDao(BizFactory.BizType.RECEIPT);
		String[] results = receiptDao.getLatestSyncInfo();

		if (results == null) {
			results = new String[2];
			results[0] = "0";
			results[1] = null;
		}

		long timestph = Long.valueOf(results[0]);
		String lastid = results[1];
		return (SoftReference<List<Receipt>>) (SoftReference) requestRemoteList(
				BizFactory.BizType.RECEIPT, 0, timestph, lastid);
	}

	/**
	 * 上传收款单的方法
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean uploadReceiptData(Activity activity,
			List<Receipt> waitReceiptList, BaseScheduler scheduler)
					throws YSException {
		// Receipt upload on the common contract. Empty input and a null conversion return true
		// after a callback, a rejected response returns false with no callback, and true needs one
		// success entry per receipt. Success results are applied before failure results, and a
		// SQLException between them skips the callback.
		boolean result = false;

		if (waitReceiptList == null || waitReceiptList.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<Receipt>(),
					new ArrayList<Receipt>());
			result = true;
		} else {
			List<UploadReceipt> upReceiptList = ReceiptConverter
					.toUploadReceipts(waitReceiptList);

			if (upReceiptList == null) {
				scheduler.onUploadCompleted(null, waitReceiptList);
				result = true;
			} else {
				try {
					ReceiptRemoteApi remote = (ReceiptRemoteApi) BizFactory
							.getRemote(BizFactory.BizType.RECEIPT);
					RemoteResponse remoteResponse = remote.commitReceipts(upReceiptList);
					if (remoteResponse.isSuccess()) {
						List<com.dornemex.youshang.android.scm.model.invsa.SuccessResult> successResultList = null;
						List<FailureResult> failureResultList = null;
						successResultList = ReceiptConverter
								.parseSuccessResults(remoteResponse
										.getDataAsObject());
						failureResultList = SyncResultUtil
								.parseFailList(remoteResponse
										.getDataAsObject());

						try {
							((ReceiptBusiness) BizFactory
									.getDao(BizFactory.BizType.RECEIPT))
									.updateSuccessResults(successResultList);
							((ReceiptBusiness) BizFactory
									.getDao(BizFactory.BizType.RECEIPT))
									.updateFailureResults(failureResultList);
							if (successResultList != null) {
								scheduler.onUploadCompleted(successResultList,
										failureResultList);
								result = (successResultList != null && successResultList
										.size() == waitReceiptList.size());
							}
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.d(TAG, "部分数据更新为云端数据失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					throw new YSException(e.getMessage(), e.getCause());
				} catch (YSException e1) {
					e1.printStackTrace();
					Logger.e(TAG, e1.getMessage());
					throw new YSException(e1.getMessage(), e1.getCause());
				}
			}
		}
		return result;
	}

	public static boolean uploadPaymentData(Activity activity,
			List<Payment> waitPaymentList, BaseScheduler scheduler)
					throws YSException {
		// Payment upload reuses the receipt formats. PaymentConverter produces UploadReceipt
		// objects and ReceiptConverter parses the success list, so a change to the receipt result
		// format affects payments too. The payment DAO then marks successes before failures.
		boolean result = false;

		if (waitPaymentList == null || waitPaymentList.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<Payment>(),
					new ArrayList<Payment>());
			result = true;
		} else {
			List<UploadReceipt> upPaymentList = PaymentConverter
					.toUploadReceipts(waitPaymentList);

			if (upPaymentList == null) {
				scheduler.onUploadCompleted(null, waitPaymentList);
				result = true;
			} else {
				try {
					PaymentRemoteService remote = (PaymentRemoteService) BizFactory
							.getRemote(BizFactory.BizType.PAYMENT);
					RemoteResponse remoteResponse = remote.commit(upPaymentList);

					if (remoteResponse.isSuccess()) {
						List<com.dornemex.youshang.android.scm.model.invsa.SuccessResult> successResultList = null;
						List<FailureResult> failureResultList = null;
						successResultList = ReceiptConverter
								.parseSuccessResults(remoteResponse
										.getDataAsObject());
						failureResultList = SyncResultUtil
								.parseFailList(remoteResponse
										.getDataAsObject());

						try {
							PaymentBusiness paymentDao = (PaymentBusiness) BizFactory
									.getDao(BizFactory.BizType.PAYMENT);
							paymentDao.markUploadSuccess(successResultList);
							paymentDao.markUploadFailure(failureResultList);
							if (successResultList != null) {
								scheduler.onUploadCompleted(successResultList,
										failureResultList);
								result = (successResultList != null && successResultList
										.size() == waitPaymentList.size());
							}
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.d(TAG, "部分数据更新为云端数据失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					throw new YSException(e.getMessage(), e.getCause());
				} catch (YSException e1) {
					Logger.e(TAG, e1.getMessage());
					throw new YSException(e1.getMessage(), e1.getCause());
				}
			}
		}
		return result;
	}

	public static boolean uploadTransferData(Activity activity,
			List<Transfer> waitTransferList, BaseScheduler scheduler)
					throws YSException {
		// Transfer upload converts inside the try, so a JSONException from conversion is rethrown
		// like one from parsing. A null or empty converted list is reported as nothing uploaded
		// and returns true.
		boolean result = false;

		if (waitTransferList == null || waitTransferList.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<Transfer>(),
					new ArrayList<Transfer>());
			result = true;
		} else {
			try {
				List<UploadTransfer> upTransferList = TransferMapper
						.toUploadTransfers(waitTransferList);
				if (upTransferList != null && upTransferList.size() != 0) {
					// The TRANSFER remote is used without a cast; buildListResult is called on the
					// type that BizFactory.getRemote returns.
					RemoteResponse remoteResponse = BizFactory
							.getRemote(BizFactory.BizType.TRANSFER)
							.buildListResult(upTransferList);

					if (remoteResponse.isSuccess()) {
						List<com.dornemex.youshang.android.scm.model.invsa.SuccessResult> successResultList = null;
						List<FailureResult> failureResultList = null;
						successResultList = TransferMapper
								.parseSuccessResults(remoteResponse
										.getDataAsObject());
						failureResultList = SyncResultUtil
								.parseFailList(remoteResponse
										.getDataAsObject());

						try {
							TransferRepository transferDao = (TransferRepository) BizFactory
									.getDao(BizFactory.BizType.TRANSFER);
							transferDao.markUploadSuccess(successResultList);
							transferDao.markUploadFailure(failureResultList);
							if (successResultList != null) {
								scheduler.onUploadCompleted(successResultList,
										failureResultList);
								// The count is compared with the converted list, not the input.
								// For example, 5 transfers that convert to 4 upload items with 4
								// successes return true.
								result = (successResultList != null && successResultList
										.size() == upTransferList.size());
							}
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.d(TAG, "部分数据更新为云端数据失败");
						}
					}
				} else {
					scheduler.onUploadCompleted(null, upTransferList);
					result = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new YSException(e.getMessage(), e.getCause());
			} catch (YSException e1) {
				Logger.e(TAG, e1.getMessage());
				throw new YSException(e1.getMessage(), e1.getCause());
			}
		}
		return result;
	}

	public static boolean uploadInvoiinData(Activity activity,
			List<InvoiinItem> invoiins, BaseScheduler scheduler)
					throws YSException {
		// Invoiin upload. The result compares successes with the converted item count, so items
		// dropped during conversion do not count against it. Empty conversion is reported as
		// nothing uploaded with a true result.
		boolean result = false;

		if (invoiins == null || invoiins.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<InvoiinItem>(),
					new ArrayList<InvoiinItem>());
			result = true;
		} else {
			try {
				List<UploadPDCheckItem> upInvoiinList = InvoiinJsonParser
						.toUploadItems(invoiins);
				if (upInvoiinList != null && upInvoiinList.size() != 0) {
					InvoiinRemote remote = (InvoiinRemote) BizFactory
							.getRemote(BizFactory.BizType.INVOIIN);
					RemoteResponse remoteResponse = remote.commitList(upInvoiinList);

					if (remoteResponse.isSuccess()) {
						List<com.dornemex.youshang.android.scm.model.inventory.invoi.SuccessResult> successResultList = null;
						List<FailureResult> failureResultList = null;
						successResultList = InvoiinJsonParser
								.parseSuccessList(remoteResponse
										.getDataAsObject());
						failureResultList = SyncResultUtil
								.parseFailList(remoteResponse
										.getDataAsObject());

						try {
							// The DAO is touched only for a non-empty list, so an empty success
							// list leaves the store alone but still reaches the callback.
							if (successResultList != null
									&& successResultList.size() != 0) {
								InvoiinItemStore invoiinDao = (InvoiinItemStore) BizFactory
										.getDao(BizFactory.BizType.INVOIIN);
								invoiinDao.applyResults(successResultList);
							}
							if (failureResultList != null
									&& failureResultList.size() != 0) {
								InvoiinItemStore invoiinDao = (InvoiinItemStore) BizFactory
										.getDao(BizFactory.BizType.INVOIIN);
								invoiinDao.applyFailures(failureResultList);
							}
							if (successResultList != null) {
								scheduler.onUploadCompleted(successResultList,
										failureResultList);
								result = (successResultList != null && successResultList
										.size() == upInvoiinList.size());
							}
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.d(TAG, "部分数据更新为云端数据失败");
						}
					}
				} else {
					scheduler.onUploadCompleted(null, upInvoiinList);
					result = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new YSException(e.getMessage(), e.getCause());
			} catch (YSException e1) {
				Logger.e(TAG, e1.getMessage());
				throw new YSException(e1.getMessage(), e1.getCause());
			}
		}
		return result;
	}

	public static boolean uploadInvoioutData(Activity activity,
			List<InvoioutItem> invoiouts, BaseScheduler scheduler)
					throws YSException {
		// Invoiout version of uploadInvoiinData, using the INVOIOUT remote, parser and item store
		// with the same empty-list and count rules.
		boolean result = false;
		if (invoiouts == null || invoiouts.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<InvoioutItem>(),
					new ArrayList<InvoioutItem>());
			result = true;
		} else {
			try {
				List<UploadPDCheckItem> upInvoioutList = InvoioutJsonParser
						.toUploadItems(invoiouts);
				if (upInvoioutList != null && upInvoioutList.size() != 0) {
					InvoioutRemote remote = (InvoioutRemote) BizFactory
							.getRemote(BizFactory.BizType.INVOIOUT);
					RemoteResponse remoteResponse = remote.commitList(upInvoioutList);

					if (remoteResponse.isSuccess()) {
						List<com.dornemex.youshang.android.scm.model.inventory.invoi.SuccessResult> successResultList = null;
						List<FailureResult> failureResultList = null;
						successResultList = InvoioutJsonParser
								.parseSuccessList(remoteResponse
										.getDataAsObject());
						failureResultList = SyncResultUtil
								.parseFailList(remoteResponse
										.getDataAsObject());

						try {
							if (successResultList != null
									&& successResultList.size() != 0) {
								InvoioutItemStore invoioutDao = (InvoioutItemStore) BizFactory
										.getDao(BizFactory.BizType.INVOIOUT);
								invoioutDao.applyResults(successResultList);
							}
							if (failureResultList != null
									&& failureResultList.size() != 0) {
								InvoioutItemStore invoioutDao = (InvoioutItemStore) BizFactory
										.getDao(BizFactory.BizType.INVOIOUT);
								invoioutDao.applyFailures(failureResultList);
							}
							if (successResultList != null) {
								scheduler.onUploadCompleted(successResultList,
										failureResultList);
								result = (successResultList != null && successResultList
										.size() == upInvoioutList.size());
							}
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.d(TAG, "部分数据更新为云端数据失败");
						}
					}
				} else {
					scheduler.onUploadCompleted(null, upInvoioutList);
					result = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new YSException(e.getMessage(), e.getCause());
			} catch (YSException e1) {
				Logger.e(TAG, e1.getMessage());
				throw new YSException(e1.getMessage(), e1.getCause());
			}
		}
		return result;
	}

	public static boolean uploadOtherInData(Activity activity,
			List<OtherIn> upOris, BaseScheduler scheduler)
					throws YSException {
		// OtherIn upload. The stock-shortage toast sits inside the SQLException block after both
		// DAO updates, so it appears only when the local writes succeeded. Success is measured
		// against the input count.
		boolean result = false;
		if (upOris == null || upOris.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<OtherIn>(),
					new ArrayList<OtherIn>());
			result = true;
		} else {
			List<UploadOri> ulist = OtherInConverter.toUploadList(upOris);
			if (ulist == null) {
				scheduler.onUploadCompleted(null, upOris);
				result = true;
			} else {
				try {
					OtherInRemoteService service = (OtherInRemoteService) BizFactory
							.getRemote(BizFactory.BizType.OTHERIN);
					RemoteResponse remoteResponse = service.buildCommitRequest(ulist);
					if (remoteResponse.isSuccess()) {
						List<com.dornemex.youshang.android.scm.model.oris.SuccessResult> successResultList = null;
						List<FailureResult> failureResultList = null;

						successResultList = OtherInConverter
								.parseResults(remoteResponse.getDataAsObject());

						failureResultList = SyncResultUtil
								.parseFailList(remoteResponse.getDataAsObject());

						try {
							((OtherInRecordService) BizFactory
									.getDao(BizFactory.BizType.OTHERIN)).updateSyncSuccess(successResultList);
							((OtherInRecordService) BizFactory
									.getDao(BizFactory.BizType.OTHERIN)).updateSyncFailure(failureResultList);
							// 执行错误回调方法，在ui线程更新ui
							if (failureResultList != null && activity != null
									&& !failureResultList.isEmpty()) {
								for (FailureResult failure : failureResultList) {
									if (failure.getReason().contains("库存不足")) {
										((BaseFragmentActivity) activity).showToastOnUiThread("商品库存不足");
										break;
									}
								}
							}
							if (successResultList != null) {
								scheduler.onUploadCompleted(successResultList,
										failureResultList);
								result = (successResultList != null && successResultList
										.size() == upOris.size());
							}
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.d(TAG, "部分数据更新为云端数据失败");
						}
					}
				} catch (JSONException e) {
					Logger.e(TAG, e.getMessage());
					throw new YSException(e.getMessage(), e.getCause());
				} catch (YSException e) {
					Logger.e(TAG, e.getMessage());
					throw new YSException(e.getMessage(), e.getCause());
				}
			}
		}
		return result;
	}

	public static SoftReference<List<OtherIn>> downloadOtherInData()
			throws YSException {

		// OtherIn download. The marker read sits outside any try block, and only the numeric parse
		// is turned into an ERROR_READTAG YSException.
		String[] results = null;

		OtherInRecordService service = (OtherInRecordService) BizFactory
				.getDao(BizFactory.BizType.OTHERIN);
		results = service.queryLastRemoteTime(YSApplication.getServiceId());

		if (results == null) {
			results = new String[2];
			results[0] = "0";
			results[1] = null;
		}

		try {
			return (SoftReference<List<OtherIn>>) (SoftReference) requestRemoteList(
					BizFactory.BizType.OTHERIN, 0,
					Long.valueOf(results[0]), results[1]);
		} catch (NumberFormatException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(YSException.Type.ERROR_READTAG, e.getCause());
		}
	}

	public static boolean uploadOtherExData(Activity activity,
			List<OtherEx> upOris, BaseScheduler scheduler)
					throws YSException {
		// OtherEx upload. Its success list is parsed with OtherInConverter.parseResults, so both
		// document kinds share one success format. Otherwise it follows uploadOtherInData,
		// including the toast after the local writes.
		boolean result = false;
		if (upOris == null || upOris.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<OtherEx>(),
					new ArrayList<OtherEx>());
			result = true;
		} else {
			List<UploadOri> ulist = OtherExConverter.toUploadOris(upOris);
			if (ulist == null) {
				scheduler.onUploadCompleted(null, upOris);
				result = true;
			} else {
				try {
					OtherExRemote service = (OtherExRemote) BizFactory
							.getRemote(BizFactory.BizType.OTHEREX);
					RemoteResponse remoteResponse = service.queryCommitOris(ulist);

					if (remoteResponse.isSuccess()) {
						List<com.dornemex.youshang.android.scm.model.oris.SuccessResult> successResultList = null;
						List<FailureResult> failureResultList = null;

						successResultList = OtherInConverter
								.parseResults(remoteResponse.getDataAsObject());
						failureResultList = SyncResultUtil
								.parseFailList(remoteResponse.getDataAsObject());

						try {
							((OtherExBiz) BizFactory
									.getDao(BizFactory.BizType.OTHEREX)).updateSyncSuccess(successResultList);
							((OtherExBiz) BizFactory
									.getDao(BizFactory.BizType.OTHEREX)).updateSyncFailure(failureResultList);
							// 执行错误回调方法，在ui线程更新ui
							if (failureResultList != null && activity != null
									&& !failureResultList.isEmpty()) {
								for (FailureResult failure : failureResultList) {
									if (failure.getReason().contains("库存不足")) {
										((BaseFragmentActivity) activity).showToastOnUiThread("商品库存不足");
										break;
									}
								}
							}

							if (successResultList != null) {
								scheduler.onUploadCompleted(successResultList,
										failureResultList);
								result = (successResultList != null && successResultList
										.size() == upOris.size());
							}
						} catch (SQLException e) {
							e.printStackTrace();
							Logger.d(TAG, "部分数据更新为云端数据失败");
						}
					}
				} catch (JSONException e) {
					Logger.e(TAG, e.getMessage());
					throw new YSException(e.getMessage(), e.getCause());
				} catch (YSException e) {
					Logger.e(TAG, e.getMessage());
					throw new YSException(e.getMessage(), e.getCause());
				}
			}
		}
		return result;
	}

	public static SoftReference<List<OtherEx>> downloadOtherExData()
			throws YSException {

		// OtherEx download that mirrors downloadOtherInData, with the OTHEREX DAO's last remote
		// time as the marker.
		String[] results = null;

		OtherExBiz service = (OtherExBiz) BizFactory
				.getDao(BizFactory.BizType.OTHEREX);
		results = service.queryLastRemoteTime(YSApplication.getServiceId());

		if (results == null) {
			results = new String[2];
			results[0] = "0";
			results[1] = null;
		}
		try {
			return (SoftReference<List<OtherEx>>) (SoftReference) requestRemoteList(
					BizFactory.BizType.OTHEREX, 0,
					Long.valueOf(results[0]), results[1]);
		} catch (NumberFormatException e) {
			Logger.e(TAG, e.toString());
			throw new YSException(YSException.Type.ERROR_READTAG, e.getCause());
		}
	}

	/**
	 * 上传辅助资料
	 * 
	 * @param activity
	 * @param assistList
	 * @param scheduler
	 * @return
	 * @throws YSException
	 */
	public static boolean uploadAssistData(Activity activity,
			List<Assist> assistList, BaseScheduler scheduler)
					throws YSException {
		// Assist upload. DAO writes happen only for non-empty lists. A SQLException is printed
		// without the usual log line, which skips the callback and leaves the result false.
		// Success requires one success entry per input record.
		boolean result = false;
		if (assistList == null || assistList.size() == 0) {
			scheduler.onUploadCompleted(new ArrayList<Assist>(),
					new ArrayList<Assist>());
			result = true;
		} else {
			List<UploadAssist> uploadAssist = AssistConverter.toUploadAssists(assistList);
			if (uploadAssist == null) {
				scheduler.onUploadCompleted(null, assistList);
				result = true;
			} else {
				try {
					AssistRemoteRequest remoteRequest = (AssistRemoteRequest) BizFactory
							.getRemote(BizType.ASSIST);
					RemoteResponse response = remoteRequest.buildCommitRequest(uploadAssist);
					if (response.isSuccess()) {
						List<com.dornemex.youshang.android.scm.model.invsa.SuccessResult> successResultList = AssistConverter.parseSuccessResults(response.getDataAsObject());
						List<FailureResult> faillist = SyncResultUtil
								.parseFailList(response.getDataAsObject());

						try {
							if (successResultList != null && successResultList.size() != 0) {
								Logger.log(TAG, "decode assist success list");
								AssistManager manager = (AssistManager) BizFactory
										.getDao(BizType.ASSIST);
								manager.updateAfterSync(successResultList);
							}
							if (faillist != null && faillist.size() != 0) {
								Logger.log(TAG, "decode assist failure list");
								AssistManager manager = (AssistManager) BizFactory
										.getDao(BizType.ASSIST);
								manager.handleFailures(faillist);
							}
							if (successResultList != null) {
								scheduler.onUploadCompleted(successResultList, faillist);
								result = (successResultList != null && successResultList.size() == assistList
										.size());
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					throw new YSException(e.getMessage(), e.getCause());
				} catch (YSException e) {
					Logger.e(TAG, e.getMessage());
					throw new YSException(e.getMessage(), e.getCause());
				}
			}
		}
		return result;
	}

	/**
	 * Fetches one warranty page by number and returns a plain list rather than a SoftReference.
	 * The whole response goes to the parser without an isSuccess check here.
	 */
	public static List<Warranty> downloadWarrantyData(int page)
			throws YSException {
		WarrantyRequest request = (WarrantyRequest) BizFactory
				.getRemote(BizType.WARRANTY);
		RemoteResponse response = request.queryPage(page);
		List<Warranty> warrantyList = WarrantyUtils.parseWarranties(response);
		return warrantyList;
	}

	/**
	 * Fetches the full assist list in one request, with no paging or marker, and leaves response
	 * handling to the parser.
	 */
	public static List<Assist> downloadAssistData() {
		AssistRemoteRequest remoteRequest = (AssistRemoteRequest) BizFactory
				.getRemote(BizType.ASSIST);
		RemoteResponse response = remoteRequest.buildAllAssistRequest();
		List<Assist> result = AssistConverter.parseAssistResponse(response);
		return result;
	}

	/**
	 * Location download for the current service id. A rejected response throws with the server's
	 * return message appended. A missing data object throws FAILURE_AUTHORIZE when the response
	 * flags an authorization error, and a generic error otherwise. A missing locations array
	 * yields an empty list, not null.
	 */
	public static List<Location> downloadLocationData() throws YSException {
		LocationRemoteRequest remoteRequest = (LocationRemoteRequest) BizFactory
				.getRemote(BizType.LOCATION);
		RemoteResponse response = remoteRequest
				.fetchAllLocations(YSApplication.getServiceId());
		if (!response.isSuccess()) {
			throw new YSException("下载仓库响应错误" + response.getReturnMsg());
		}
		List<Location> list = null;
		JSONObject dataObject = response.getDataObject();
		if (dataObject == null) {
			if (response.isAuthorizeError()) {
				throw new YSException(Type.FAILURE_AUTHORIZE);
			} else {
				throw new YSException("获取失败");
			}
		} else {
			JSONArray locations = dataObject.optJSONArray("locations");
			if (locations == null) {
				list = new ArrayList<Location>();
			} else {
				int len = locations.length();
				list = new ArrayList<Location>();
				for (int i = 0; i < len; i++) {
					JSONObject object = locations.optJSONObject(i);
					// Each downloaded location is stamped with the service id, state 0 and data
					// type 1. Absent fields fall back through the opt accessors; for example, a
					// missing locationid becomes 0 and a missing isDelete becomes 0.
					Location location = new Location();
					location.setFdbId(YSApplication.getServiceId());
					location.setState(0);
					location.setDataType(1);
					location.setLocationid(object.optLong("locationid"));
					location.setLocationname(object.optString("locationname"));
					location.setNumber(object.optString("number"));
					int state = object.optInt("isDelete");
					location.setIsDelete(state);
					list.add(location);
				}
			}
		}
		return list;
	}

	/**
	 * Default location and staff download. It uses the same error checks as downloadLocationData,
	 * but JacksonUtils maps the data array to LocationStaff objects.
	 */
	public static List<LocationStaff> downloadDefaultLocationAndStaff()
			throws YSException {
		LocationRemoteRequest remoteRequest = (LocationRemoteRequest) BizFactory
				.getRemote(BizType.LOCATION);
		RemoteResponse response = remoteRequest.fetchDefaultLocation();
		if (!response.isSuccess()) {
			throw new YSException("下载仓库/收银员响应错误" + response.getReturnMsg());
		}
		List<LocationStaff> list = null;
		JSONArray array = response.getDataArray();
		if (array == null) {
			if (response.isAuthorizeError()) {
				throw new YSException(Type.FAILURE_AUTHORIZE);
			} else {
				throw new YSException("获取失败");
			}
		} else {
			list = JacksonUtils.toList(array, LocationStaff.class);
		}
		return list;
	}

	/**
	 * Returns the raw commit response for saveUploadLocations to apply. That method matches
	 * successes by tempid, which queryForAllLocationNoSynch sets to the local id.
	 */
	public static RemoteResponse uploadLocationData(List<Location> locations) {
		LocationRemoteRequest remoteRequest = (LocationRemoteRequest) BizFactory
				.getRemote(BizType.LOCATION);
		RemoteResponse response = remoteRequest.commitLocations(
				YSApplication.getServiceId(), locations);
		return response;
	}

	/**
	 * Returns the raw commit response so saveUploadSettAccts can map tempId values to server ids.
	 * queryForAllSettAcctNoSynch sets those tempId values from local ids.
	 */
	public static RemoteResponse uploadSettAcctData(List<SettAcct> settAccts) {
		SettAcctRemoteApi api = (SettAcctRemoteApi) BizFactory
				.getRemote(BizType.SETTACCT);
		RemoteResponse response = api.commit(YSApplication.getServiceId(),
				settAccts);
		return response;
	}

	/**
	 * Full settlement-account download. It uses the same rejection and authorization checks as the
	 * location download and parses the data object with SettAcctUtils.parseList.
	 */
	public static List<SettAcct> downloadSettAcctData() throws YSException {
		SettAcctRemoteApi api = (SettAcctRemoteApi) BizFactory
				.getRemote(BizType.SETTACCT);
		RemoteResponse response = api.fetchAll();
		if (!response.isSuccess()) {
			throw new YSException("下载结算账户响应错误" + response.getReturnMsg());
		}
		JSONObject dataObject = response.getRequiredDataObject();
		if (dataObject == null) {
			if (response.isAuthorizeError()) {
				throw new YSException(Type.FAILURE_AUTHORIZE);
			} else {
				throw new YSException("下载结算账户响应错误");
			}
		} else {
			List<SettAcct> list = SettAcctUtils.parseList(dataObject);
			return list;
		}
	}

	/**
	 * Default settlement accounts, read as an array and parsed by SettAcctUtils.parseArray, with
	 * the same error checks as downloadSettAcctData.
	 */
	public static List<SettAcct> downloadSaleSettAcctData() throws YSException {
		SettAcctRemoteApi api = (SettAcctRemoteApi) BizFactory
				.getRemote(BizType.SETTACCT);
		RemoteResponse response = api.fetchDefault();
		if (!response.isSuccess()) {
			throw new YSException("下载结算账户响应错误" + response.getReturnMsg());
		}
		JSONArray array = response.getRequiredDataArray();
		if (array == null) {
			if (response.isAuthorizeError()) {
				throw new YSException(Type.FAILURE_AUTHORIZE);
			} else {
				throw new YSException("下载结算账户响应错误");
			}
		} else {
			List<SettAcct> list = SettAcctUtils.parseArray(array);
			return list;
		}
	}

	/**
	 * 上传单位及单位类型数据
	 * 
	 * @param units
	 * @param unitTypes
	 * @return
	 */
	public static RemoteResponse uploadUnitData(List<Unit> units,
			List<UnitType> unitTypes) {
		// Units and unit types go up in one commit. The response carries unit results under "data"
		// and unit-type results under "data2", which saveUploadUnits reads.
		RemoteResponse response = ((UnitRequest) BizFactory
				.getRemote(BizType.UNIT)).buildCommitRequest(
				YSApplication.getServiceId(), units, unitTypes);
		return response;
	}

	/**
	 * Reads unit types from the "data2" array, each with a nested "units" array, and stamps both
	 * levels with the service id, state 0 and data type 1. A missing "data2" gives an empty list.
	 * A type whose units array is missing or empty keeps its units unset rather than getting an
	 * empty list.
	 */
	public static List<UnitType> downloadUnitData() throws YSException {
		Long fdbid = YSApplication.getServiceId();
		UnitRequest request = (UnitRequest) BizFactory.getRemote(BizType.UNIT);
		RemoteResponse response = request.buildQueryRequest(fdbid);
		if (!response.isSuccess()) {
			throw new YSException("下载单位响应错误" + response.getReturnMsg());
		}
		List<UnitType> unitTypes = null;
		JSONArray uTypes = response.getArrayByKey("data2");
		if (uTypes == null) {
			unitTypes = new ArrayList<UnitType>();
		} else {
			int len = uTypes.length();
			unitTypes = new ArrayList<UnitType>();
			for (int i = 0; i < len; i++) {
				JSONObject object = uTypes.optJSONObject(i);
				UnitType unitType = new UnitType();
				unitType.setFdbId(fdbid);
				unitType.setName(object.optString("unitTypeName"));
				unitType.setCloudUnitTypeId(object.optLong("unitTypeId"));
				unitType.setState(0);
				unitType.setDataType(1);
				JSONArray array = object.optJSONArray("units");
				if (array != null && array.length() > 0) {
					int length = array.length();
					List<Unit> list = new ArrayList<Unit>();
					for (int j = 0; j < length; j++) {
						JSONObject item = array.optJSONObject(j);
						Unit unit = new Unit();
						unit.setCloudUnitId(item.optLong("unitid"));
						unit.setName(item.optString("unitname"));
						// rate arrives as a string and is turned into a BigDecimal by
						// DecimalUtils.parseOptional. isDefault and isDelete default to false when
						// absent.
						String rateString = item.optString("rate");
						BigDecimal bigDecimal = DecimalUtils.parseOptional(rateString);
						unit.setRate(bigDecimal);
						boolean isDefault = item.optBoolean("isDefault");
						unit.setIsDefault(isDefault);
						boolean isDelete = item.optBoolean("isDelete");
						unit.setIsDelete(isDelete);
						unit.setFdbId(fdbid);
						unit.setState(0);
						unit.setDataType(1);
						list.add(unit);
					}
					unitType.setUnits(list);
				}
				unitTypes.add(unitType);
			}
		}
		return unitTypes;
	}

	/**
	 * 查询未同步的仓库，并以本地id作为上传用的临时id
	 * 
	 * @return
	 * @throws YSException
	 */
	public static List<Location> queryForAllLocationNoSynch()
			throws YSException {
		// Builds the LocationDao directly from DatabaseHelper instead of BizFactory. Records are
		// changed in place before upload: a null locationid becomes 0 and a null onlineId becomes
		// "0".
		LocationDao dao = new LocationDao(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		List<Location> synchLocations = dao.listSyncable();
		if (synchLocations != null) {
			int size = synchLocations.size();
			for (int i = 0; i < size; i++) {
				synchLocations.get(i).setTempid(
						String.valueOf(synchLocations.get(i).getId()));
				if (synchLocations.get(i).getLocationid() == null) {
					synchLocations.get(i).setLocationid(0l);
				}
				if (synchLocations.get(i).getOnlineId() == null) {
					synchLocations.get(i).setOnlineId(String.valueOf(0));
				}
			}
		}
		return synchLocations;
	}

	public static List<SettAcct> queryForAllSettAcctNoSynch()
			throws YSException {
		// Prepares settlement accounts for upload in place. Each gets its tempId from the local
		// id; a null fid becomes 0 and a null onlineId becomes "0". When a balance date is
		// present, it is also copied into the date string through DateUtils.formatDate.
		SettAcctManager dao = new SettAcctManager(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
		List<SettAcct> settAccts = dao.listSyncable();
		if (settAccts != null) {
			int size = settAccts.size();
			for (int i = 0; i < size; i++) {
				settAccts.get(i)
						.setTempId(String.valueOf(settAccts.get(i).getId()));
				if (settAccts.get(i).getFid() == null) {
					settAccts.get(i).setFid(0L);
				}
				if (settAccts.get(i).getOnlineId() == null) {
					settAccts.get(i).setOnlineId("0");
				}
				// State 4 is set only when both data type and state are 0. Other combinations are
				// sent as stored.
				if (settAccts.get(i).getDataType() == 0
						&& settAccts.get(i).getState() == 0) {
					settAccts.get(i).setState(4);
				}
				if (settAccts.get(i).getBalanceDate() != null) {
					Date balanceDate = settAccts.get(i).getBalanceDate();
					settAccts.get(i).setDate(
							DateUtils.formatDate(balanceDate.getTime()));
				}
			}
		}
		return settAccts;
	}

	/**
	 * Every unit returned for the service gets its local id as tempid, which saveUploadUnits later
	 * uses to match server results.
	 */
	public static List<Unit> queryForAllUnitNoSynch() {
		UnitDataManager dao = (UnitDataManager) BizFactory
				.getCommonDao(BizType.UNIT);
		List<Unit> units = dao.listAllByType(YSApplication.getServiceId());
		int size = units.size();
		for (int i = 0; i < size; i++) {
			units.get(i).setTempid(String.valueOf(units.get(i).getId()));
		}
		return units;
	}

	/**
	 * Unit types and their nested units both get tempid from the local id, matching the tempId
	 * keys that saveUploadUnits reads at both levels.
	 */
	public static List<UnitType> queryForAllUnitTypeNoSynch()
			throws YSException {
		UnitTypeBiz dao = (UnitTypeBiz) BizFactory
				.getCommonDao(BizType.UNITTYPE);
		List<UnitType> unitTypes = dao.listAllWithUnits(YSApplication
				.getServiceId());
		if (unitTypes != null) {
			int size = unitTypes.size();
			for (int i = 0; i < size; i++) {
				unitTypes.get(i).setTempid(
						String.valueOf(unitTypes.get(i).getId()));
				List<Unit> units = unitTypes.get(i).getUnits();
				if (units != null) {
					int length = units.size();
					for (int j = 0; j < length; j++) {
						units.get(j).setTempid(String.valueOf(units.get(j).getId()));
					}
				}
			}
		}
		return unitTypes;
	}
	
	/**
	 * Applies a location commit response and returns the number of success entries. A null
	 * response or null data object returns 0. Each success maps tempid to the server locationid.
	 * Failure entries are handled only when a success list exists, passing tempid, locationid and
	 * reason to handleDeleteResult.
	 */
	public static int saveUploadLocations(RemoteResponse remoteResponse) {
		if (remoteResponse == null) {
			return 0;
		}
		JSONObject results = remoteResponse.getDataObject();
		if (results == null) {
			return 0;
		}
		int resultNumber = 0;
		JSONArray success_list = remoteResponse.getDataSuccessList();
		if (success_list != null) {
			// The count is the array length read before the loop. If a JSONException stops the
			// loop after 2 of 5 entries, the method still returns 5.
			resultNumber = success_list.length();
			try {
				for (int i = 0; i < resultNumber; i++) {
					JSONObject jobject = success_list.getJSONObject(i);
					long tempid = jobject.optLong("tempid");
					long locationid = jobject.optLong("locationid");
					LocationDao dao = (LocationDao) BizFactory
							.getCommonDao(BizType.LOCATION);
					dao.updateLocationId(tempid, locationid);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray fail_List = remoteResponse.getDataFailList();
			if (fail_List == null) {
				return resultNumber;
			}
			int failNumber = fail_List.length();
			try {
				for (int i = 0; i < failNumber; i++) {
					JSONObject jobject = fail_List.getJSONObject(i);
					long tempid = jobject.optLong("tempid");
					long locationid = jobject.optLong("locationid");
					String reason = jobject.optString("reason");
					LocationDao dao = (LocationDao) BizFactory
							.getCommonDao(BizType.LOCATION);
					dao.handleDeleteResult(tempid, locationid, reason);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultNumber;
	}

	/**
	 * Applies a settlement-account commit response and returns how many successes were written.
	 * The keys here are camel case: successList, failList, tempId, onlineId. A JSONException stops
	 * processing and becomes a YSException, and writes made before it are kept.
	 */
	public static int saveUploadSettAccts(RemoteResponse remoteResponse)
			throws YSException {
		int result = 0;
		try {
			if (remoteResponse != null) {
				JSONObject object = remoteResponse.getObjectByKey("data");
				if (object != null) {
					JSONArray successList = object.optJSONArray("successList");
					if (successList != null && successList.length() != 0) {
						int len = successList.length();
						for (int i = 0; i < len; i++) {
							JSONObject item = successList.getJSONObject(i);
							long tempid = item.optLong("tempId");
							long fid = item.optLong("onlineId");
							SettAcctManager manager = (SettAcctManager) BizFactory
									.getCommonDao(BizType.SETTACCT);
							manager.updateFid(tempid, fid);
							result++;
						}
					}
					JSONArray faillList = object.optJSONArray("failList");
					if (faillList != null && faillList.length() != 0) {
						int len = faillList.length();
						for (int i = 0; i < len; i++) {
							JSONObject item = faillList.getJSONObject(i);
							long tempid = item.optLong("tempId");
							long fid = item.optLong("onlineId");
							String reason = item.optString("reason");
							SettAcctManager manager = (SettAcctManager) BizFactory
									.getCommonDao(BizType.SETTACCT);
							manager.resetState(tempid, fid, reason);
						}
					}
				}
			}
		} catch (JSONException e) {
			throw new YSException(e.getMessage(), e.getCause());
		}
		return result;
	}

	/**
	 * Applies a unit commit response in two sections. The "data" section updates units and sets
	 * the result to 1 if any unit succeeded. The "data2" section updates unit types and their
	 * nested units and adds one per type. So 2 unit successes and 3 type successes give 4. A
	 * missing "data2" object or success list returns 0 whatever the first section did.
	 */
	public static int saveUploadUnits(RemoteResponse remoteResponse)
			throws YSException {
		int result = 0;
		try {
			if (remoteResponse != null) {
				JSONObject jobject = remoteResponse.getObjectByKey("data");
				if (jobject != null) {
					JSONArray success_list_1 = jobject
							.optJSONArray("successlist");
					if (success_list_1 != null && success_list_1.length() != 0) {
						int resultNumber = success_list_1.length();
						for (int i = 0; i < resultNumber; i++) {
							JSONObject item = success_list_1.getJSONObject(i);
							Long tempid = item.optLong("tempId");
							Long unitid = item.optLong("unitId");
							UnitDataManager dataManager = (UnitDataManager) BizFactory
									.getCommonDao(BizType.UNIT);
							// Each unit success marks the unit synced under the current service id
							// with the server's unitId.
							dataManager.markSynced(tempid, YSApplication.getServiceId(), unitid);
						}
						result = 1;
					}
					JSONArray fail_list_1 = jobject.optJSONArray("faillist");
					if (fail_list_1 != null && fail_list_1.length() != 0) {
						int resultNumber = fail_list_1.length();
						for (int i = 0; i < resultNumber; i++) {
							JSONObject item = fail_list_1.getJSONObject(i);
							Long tempid = item.optLong("tempId");
							String reason = item.optString("reason");
							UnitDataManager dataManager = (UnitDataManager) BizFactory
									.getCommonDao(BizType.UNIT);
							dataManager.resetState(tempid, YSApplication.getServiceId(), reason);
						}
					}
				}
				JSONObject jObject = remoteResponse.getObjectByKey("data2");
				if (jObject == null) {
					return 0;
				}
				JSONArray success_list_2 = jObject.optJSONArray("successlist");
				if (success_list_2 == null) {
					return 0;
				}
				int resultNumber = success_list_2.length();
				for (int i = 0; i < resultNumber; i++) {
					JSONObject item = success_list_2.getJSONObject(i);
					long tempId = item.optLong("tempId");
					long onlineId = item.optLong("onlineId");
					UnitTypeBiz dataManager = (UnitTypeBiz) BizFactory
							.getCommonDao(BizType.UNITTYPE);
					dataManager.markSynced(tempId, YSApplication.getServiceId(), onlineId);
					JSONArray units = item.optJSONArray("units");
					// The nested unit results reuse tempId and onlineId, so after this loop they
					// hold the last unit's values, not the type's.
					if (units != null) {
						for (int j = 0; j < units.length(); j++) {
							JSONObject unitItem = units.getJSONObject(j);
							tempId = unitItem.optLong("tempId");
							onlineId = unitItem.optLong("onlineId");
							UnitDataManager dManager = (UnitDataManager) BizFactory
									.getCommonDao(BizType.UNIT);
							dManager.markSynced(tempId, YSApplication.getServiceId(), onlineId);
						}
					}
					result++;
				}
				JSONArray fail_list_2 = jObject.optJSONArray("faillist");
				if (fail_list_2 == null) {
					return result;
				}
				for (int i = 0; i < fail_list_2.length(); i++) {
					JSONObject jsonObject = fail_list_2.getJSONObject(i);
					JSONArray childList = jsonObject.optJSONArray("units");
					// A failed type entry that has a units array resets each listed unit. An entry
					// without one resets the type itself through resetStateIfNotLocked.
					if (childList != null) {
						for (int j = 0; j < childList.length(); j++) {
							JSONObject unitItem = childList.optJSONObject(j);
							Long tempId = unitItem.optLong("tempId");
							String reason = unitItem.optString("reason");
							UnitDataManager dataManager = (UnitDataManager) BizFactory
									.getCommonDao(BizType.UNIT);
							dataManager.resetState(tempId, YSApplication.getServiceId(), reason);
						}
					} else {
						Long tempId = jsonObject.optLong("tempId");
						String reason = jsonObject.optString("reason");
						UnitTypeBiz dataManager = (UnitTypeBiz) BizFactory
								.getCommonDao(BizType.UNITTYPE);
						dataManager.resetStateIfNotLocked(tempId, reason);
					}
				}
			}
		} catch (JSONException e) {
			throw new YSException(e.getMessage(), e.getCause());
		}
		return result;
	}

	/**
	 * 检测下载商品与上传商品的fid是否冲突，冲突返回true，无冲突返回false
	 * 
	 * @param uploadblist
	 * @param download
	 * @return
	 */
	public static boolean hasConflictInventory(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// Reports whether any upload record shares an fid with the downloaded list. A null list or
		// null reference counts as a conflict, but a cleared reference counts as none. The lookup
		// scans a list per upload record, so 100 uploads against 200 downloads take up to 20,000
		// equals calls. Download fids [10, 11] and upload fids [12, 11] return true.
		if (uploadblist == null || download == null) {
			return true;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;
			List<Object> downlist = new ArrayList<Object>();
			if (downloadlist != null) {
				for (BaseModel temp : downloadlist) {
					downlist.add(((Inventory) temp).getFid());
				}
				for (BaseModel temp : uploadblist) {
					if (downlist.contains(((Inventory) temp).getFid())) {
						result = true;
						break;
					}
				}
			} else {
				result = false;
			}
			return result;
		}
	}

	/**
	 * 判断会员上传时是否有冲突
	 * 
	 * @param uploadblist
	 * @param download
	 * @return
	 */
	public static boolean hasConflictSaleMember(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// Same rule as hasConflictInventory, but reads getFid straight from BaseModel without
		// casting to a concrete type.
		if (uploadblist == null || download == null) {
			return true;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;
			List<Object> downlist = new ArrayList<Object>();
			if (downloadlist != null) {
				for (BaseModel temp : downloadlist) {
					downlist.add(temp.getFid());
				}
				for (BaseModel temp : uploadblist) {
					if (downlist.contains(temp.getFid())) {
						result = true;
						break;
					}
				}
			} else {
				result = false;
			}
			return result;
		}
	}

	/**
	 * 检测下载往来单位与上传往来单位的fid是否冲突，冲突返回true，无冲突返回false
	 * 
	 * @param uploadblist
	 * @param download
	 * @return
	 */
	public static boolean hasConflictContack(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// Same rule as hasConflictInventory, with each record cast to Contack.
		if (uploadblist == null || download == null) {
			return true;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;
			List<Object> downlist = new ArrayList<Object>();
			if (downloadlist != null) {
				for (BaseModel temp : downloadlist) {
					downlist.add(((Contack) temp).getFid());
				}
				for (BaseModel temp : uploadblist) {
					if (downlist.contains(((Contack) temp).getFid())) {
						result = true;
						break;
					}
				}
			} else {
				result = false;
			}
			return result;
		}
	}

	public static boolean hasConflictInvSa(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// This check and the document checks through hasConflictTransfer use a different null
		// policy: a null or cleared download reference means no conflict. The upload list is
		// iterated without a null test, so it must be non-null. Sale bills are matched by billid
		// rather than fid.
		if (download == null || download.get() == null) {
			return false;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;
			List<Object> downlist = new ArrayList<Object>();
			for (BaseModel temp : downloadlist) {
				downlist.add(((InvSa) temp).getBillid());
			}
			for (BaseModel temp : uploadblist) {
				if (downlist.contains(((InvSa) temp).getBillid())) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

	public static boolean hasConflictInvoiin(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// Invoiin conflict check by fid, using the same null policy as hasConflictInvSa.
		if (download == null || download.get() == null) {
			return false;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;

			List<Object> downlist = new ArrayList<Object>();
			for (BaseModel temp : downloadlist) {
				downlist.add(((InvoiinItem) temp).getFid());
			}
			for (BaseModel temp : uploadblist) {
				if (downlist.contains(((InvoiinItem) temp).getFid())) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

	public static boolean hasConflictInvoiout(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// Invoiout conflict check by fid, using the same null policy as hasConflictInvSa.
		if (download == null || download.get() == null) {
			return false;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;

			List<Object> downlist = new ArrayList<Object>();
			for (BaseModel temp : downloadlist) {
				downlist.add(((InvoioutItem) temp).getFid());
			}
			for (BaseModel temp : uploadblist) {
				if (downlist.contains(((InvoioutItem) temp).getFid())) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

	public static boolean hasConflictOtherIn(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// OtherIn conflict check by fid; a cleared download reference returns false.
		if (download == null || download.get() == null) {
			return false;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;
			List<Object> downlist = new ArrayList<Object>();
			for (BaseModel temp : downloadlist) {
				downlist.add(((OtherIn) temp).getFid());
			}
			for (BaseModel temp : uploadblist) {
				if (downlist.contains(((OtherIn) temp).getFid())) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

	public static boolean hasConflictOtherEx(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// OtherEx conflict check by fid; a cleared download reference returns false.
		if (download == null || download.get() == null) {
			return false;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;
			List<Object> downlist = new ArrayList<Object>();
			for (BaseModel temp : downloadlist) {
				downlist.add(((OtherEx) temp).getFid());
			}
			for (BaseModel temp : uploadblist) {
				if (downlist.contains(((OtherEx) temp).getFid())) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

	public static boolean hasConflictInvSo(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// Sale-order conflict check by fid, with the same null policy as hasConflictInvSa.
		if (download == null || download.get() == null) {
			return false;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;
			List<Object> downlist = new ArrayList<Object>();
			for (BaseModel temp : downloadlist) {
				downlist.add(((InvSo) temp).getFid());
			}
			for (BaseModel temp : uploadblist) {
				if (downlist.contains(((InvSo) temp).getFid())) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

	public static boolean hasConflictInvPo(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// Purchase orders are matched on getBillId rather than fid.
		if (download == null || download.get() == null) {
			return false;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;
			List<Object> downlist = new ArrayList<Object>();
			for (BaseModel temp : downloadlist) {
				downlist.add(((InvPo2) temp).getBillId());
			}
			for (BaseModel temp : uploadblist) {
				if (downlist.contains(((InvPo2) temp).getBillId())) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

	public static boolean hasConflictInvPu(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// Purchase records are matched on getBillId, like purchase orders.
		if (download == null || download.get() == null) {
			return false;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;
			List<Object> downlist = new ArrayList<Object>();
			for (BaseModel temp : downloadlist) {
				downlist.add(((InvPu2) temp).getBillId());
			}
			for (BaseModel temp : uploadblist) {
				if (downlist.contains(((InvPu2) temp).getBillId())) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

	public static boolean hasConflictReceipt(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// Receipt conflict check by fid; the upload list must be non-null.
		if (download == null || download.get() == null) {
			return false;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;
			List<Object> downlist = new ArrayList<Object>();
			for (BaseModel temp : downloadlist) {
				downlist.add(((Receipt) temp).getFid());
			}
			for (BaseModel temp : uploadblist) {
				if (downlist.contains(((Receipt) temp).getFid())) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

	public static boolean hasConflictPayment(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// Payment conflict check by fid; the upload list must be non-null.
		if (download == null || download.get() == null) {
			return false;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;
			List<Object> downlist = new ArrayList<Object>();
			for (BaseModel temp : downloadlist) {
				downlist.add(((Payment) temp).getFid());
			}
			for (BaseModel temp : uploadblist) {
				if (downlist.contains(((Payment) temp).getFid())) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

	public static boolean hasConflictTransfer(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// Transfer conflict check by fid; the upload list must be non-null.
		if (download == null || download.get() == null) {
			return false;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;
			List<Object> downlist = new ArrayList<Object>();
			for (BaseModel temp : downloadlist) {
				downlist.add(((Transfer) temp).getFid());
			}
			for (BaseModel temp : uploadblist) {
				if (downlist.contains(((Transfer) temp).getFid())) {
					result = true;
					break;
				}
			}
			return result;
		}
	}

	/**
	 * Returns the local records waiting for upload for a BizType as a raw List, using each DAO's
	 * pending-record query. INVENTORYIMG reuses the INVENTORY DAO to list products whose images
	 * need sending, and STAFF uses listValid. A type without a branch returns null, and a
	 * SQLException becomes a YSException with a fixed message.
	 */
	public static List queryForUploadCloud(BizFactory.BizType bizType)
			throws YSException {
		try {
			List<? extends BaseModel> result = null;
			if (bizType == BizFactory.BizType.INVENTORY) {
				result = (List<Inventory>) ((InventoryBusiness) BizFactory
						.getDao(bizType)).findSyncable();
			} else if (bizType == BizFactory.BizType.CONTACK) {
				result = (List<Contack>) ((ContackBiz) BizFactory
						.getDao(bizType)).findPendingSync();
			} else if (bizType == BizFactory.BizType.INVSA) {
				result = (List<InvSa>) ((InvSaManager) BizFactory
						.getDao(bizType)).queryValidBills();
			} else if (bizType == BizFactory.BizType.INVSO) {
				result = (List<InvSo>) ((SalesOrderBusiness) BizFactory
						.getDao(bizType)).listUnsynced();
			} else if (bizType == BizFactory.BizType.INVPU2) {
				result = (List<InvPu2>) ((InvPu2Dao) BizFactory
						.getCommonDao(bizType)).listSyncable();
			} else if (bizType == BizFactory.BizType.INVPO2) {
				result = (List<InvPo2>) ((InvPo2Service) BizFactory
						.getCommonDao(bizType)).listSyncable();
			} else if (bizType == BizFactory.BizType.RECEIPT) {
				result = (List<Receipt>) ((ReceiptBusiness) BizFactory
						.getDao(bizType)).listUnsynced();
			} else if (bizType == BizFactory.BizType.PAYMENT) {
				result = (List<Payment>) ((PaymentBusiness) BizFactory
						.getDao(bizType)).findUnsynced();
			} else if (bizType == BizFactory.BizType.TRANSFER) {
				result = (List<Transfer>) ((TransferRepository) BizFactory
						.getDao(bizType)).findUnsynced();
			} else if (bizType == BizFactory.BizType.INVOIIN) {
				result = (List<InvoiinItem>) ((InvoiinItemStore) BizFactory
						.getDao(bizType)).queryPendingItems();
			} else if (bizType == BizFactory.BizType.INVOIOUT) {
				result = (List<InvoioutItem>) ((InvoioutItemStore) BizFactory
						.getDao(bizType)).queryPendingItems();
			} else if (bizType == BizFactory.BizType.OTHERIN) {
				result = (List<OtherIn>) ((OtherInRecordService) BizFactory
						.getDao(bizType)).findUnsynced();
			} else if (bizType == BizFactory.BizType.OTHEREX) {
				result = (List<OtherEx>) ((OtherExBiz) BizFactory
						.getDao(bizType)).findUnsynced();
			} else if (bizType == BizFactory.BizType.STAFF) {
				result = (List<Staff>) ((StaffService) BizFactory
						.getDao(bizType)).listValid();
			} else if (bizType == BizFactory.BizType.INVENTORYIMG) {
				result = ((InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY)).findImagesToUpload();
			} else if (bizType == BizType.SALEMEMBER) {
				result = (List<Contack>) ((ContackService) BizFactory
						.getDao(BizFactory.BizType.SALEMEMBER)).queryUnsynced();
			}
			return result;
		} catch (SQLException e) {
			Logger.e(TAG, e.toString());
			throw new YSException("获取本地数据失败");
		}
	}

	/**
	 * Staff upload starts from true. Empty input calls back with two nulls and returns true, and a
	 * null conversion reports the input as not uploaded and returns true. A rejected response
	 * returns false with no callback. Otherwise successes and failures are marked locally, the
	 * callback runs when a success list exists, and true needs one success per input record.
	 */
	public static boolean uploadStaffData(List<Staff> list,
			BaseScheduler scheduler) throws YSException {
		boolean result = true;
		if (list == null || list.size() == 0) {
			scheduler.onUploadCompleted(null, null);
		} else {
			List<UploadStaff> uploadList = StaffConverter.toUploadStaffs(list);
			if (uploadList == null) {
				scheduler.onUploadCompleted(null, list);
			} else {
				StaffRemoteApi staffRemoteApi = (StaffRemoteApi) BizFactory
						.getRemote(BizType.STAFF);
				RemoteResponse remoteResponse = staffRemoteApi.buildCommitParams(uploadList);
				if (!remoteResponse.isSuccess()) {
					// 如果有错误信息返回，则代表更新失败，不处理
					return false;
				}
				try {
					List<com.dornemex.youshang.android.scm.model.staff.SuccessResult> successList = StaffConverter.parseSuccessResults(remoteResponse.getDataAsObject());
					List<FailureResult> failList = SyncResultUtil
							.parseFailList(remoteResponse.getDataAsObject());
					StaffService invStaffDao = (StaffService) BizFactory
							.getDao(BizType.STAFF);
					invStaffDao.markSynced(successList);
					invStaffDao.markFailed(failList);
					if (successList != null) {
						scheduler.onUploadCompleted(successList, failList);
						if (successList != null
								&& successList.size() == list.size()) {
							return true;
						}
						result = false;
					} else {
						result = false;
					}
				} catch (JSONException e) {
					// JSON errors are rethrown with toString as the message, while the other
					// uploads use getMessage.
					throw new YSException(e.toString(), e.getCause());
				}
			}
		}
		return result;
	}

	public static boolean hasConflictStaff(List<? extends BaseModel> uploadblist,
			SoftReference<? extends List<? extends BaseModel>> download) {
		// Staff conflict check with the same null policy as hasConflictInventory: null inputs mean
		// a conflict, and a cleared download reference means none.
		if (uploadblist == null || download == null) {
			return true;
		} else {
			List<? extends BaseModel> downloadlist = download.get();
			boolean result = false;
			List<Object> downlist = new ArrayList<Object>();
			if (downloadlist != null) {
				for (BaseModel temp : downloadlist) {
					downlist.add(((Staff) temp).getFid());
				}
				for (BaseModel temp : uploadblist) {
					if (downlist.contains(((Staff) temp).getFid())) {
						result = true;
						break;
					}
				}
			} else {
				result = false;
			}
			return result;
		}
	}
}
