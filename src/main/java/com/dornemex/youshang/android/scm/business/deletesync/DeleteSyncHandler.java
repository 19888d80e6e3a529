/*
 * Applies server deletions to local data as a batch task. getKeys supplies the last synced server
 * time, read once from the service preferences under last_delete_time. process parses each
 * response page, hands every record to the business object for its type, and advances and saves
 * that time as records are handled; cleanUp writes the current value back. The time field is the
 * only state and is shared across pages, so getKeys must run before process for a stored value to
 * be honoured.
 */
package com.dornemex.youshang.android.scm.business.deletesync;

import android.content.SharedPreferences;

import com.dornemex.youshang.android.sale.business.member.ContackService;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinItemStore;
import com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutItemStore;
import com.dornemex.youshang.android.scm.business.invpo.InvPo2Service;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.oris.otherex.OtherExBiz;
import com.dornemex.youshang.android.scm.business.otherin.OtherInRecordService;
import com.dornemex.youshang.android.scm.business.payment.PaymentBusiness;
import com.dornemex.youshang.android.scm.business.receipt.ReceiptBusiness;
import com.dornemex.youshang.android.scm.business.salesorder.SalesOrderBusiness;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.business.transfer.TransferRepository;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.lang.ref.SoftReference;
import java.util.List;

public class DeleteSyncHandler implements BatchTask<RemoteResponse> {

	/**
	 * -1 means not yet loaded; getKeys replaces it with the stored value, or with 0 when none is
	 * stored.
	 */
	private long lastDeleteTime = -1;

	public void setLastDeleteTime(long lastDeleteTime) {
		this.lastDeleteTime = lastDeleteTime;
	}

	@Override
	public String[] getKeys() {
		String[] keys = new String[2];
		if (lastDeleteTime == -1) {
			lastDeleteTime = PreferencesUtil.getServiceSharedPreferences().getLong(
					"last_delete_time", 0);
		}
		// Only the first slot is filled, with the time as a decimal string.
		keys[0] = String.valueOf(lastDeleteTime);
		return keys;
	}

	@Override
	public void cleanUp() {
		// commit writes synchronously, so the saved time survives even if a later record in the
		// same page throws.
		SharedPreferences.Editor editor = PreferencesUtil.getServiceSharedPreferences()
				.edit();
		editor.putLong("last_delete_time", lastDeleteTime);
		editor.commit();
	}

	@Override
	public int process(RemoteResponse response) throws YSException {

		// Parsing happens before any record is applied, so a malformed page throws here and leaves
		// both local data and the saved time unchanged.
		SoftReference<List<DeleteRecord>> records = DeleteRecordParser
				.parseDeleteRecords(response.getDataAsArray());

		if (null != records && null != records.get() && !records.get().isEmpty()) {
			List<DeleteRecord> deletes = records.get();
			for (BaseModel deleteRecord : deletes) {
				// The list is iterated as BaseModel, so each entry is cast back to reach its type
				// and time.
				DeleteRecord record = (DeleteRecord) deleteRecord;

				// 按删除类型交给对应的业务处理
				switch (record.getType()) {
				case 1:
					// Each case looks up its business object from BizFactory at dispatch time and
					// passes the whole record, so the handler sees fid, type and time.
					InventoryBusiness inventoryBusiness = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);
					inventoryBusiness.markDeleted(record);
					break;
				case 2:
					ContackBiz contackBiz = (ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK);
					contackBiz.markDeleted(record);
					break;
				case 3:
					ReceiptBusiness receiptBusiness = (ReceiptBusiness) BizFactory.getDao(BizFactory.BizType.RECEIPT);
					receiptBusiness.invalidateByFid(record);
					break;
				case 4:
					PaymentBusiness paymentBusiness = (PaymentBusiness) BizFactory.getDao(BizFactory.BizType.PAYMENT);
					paymentBusiness.invalidateByFid(record);
					break;
				case 5:
					// The types 5 and 14 handlers come from getCommonDao; the rest come from getDao.
					InvPu2Dao invPu2Dao = (InvPu2Dao) BizFactory.getCommonDao(BizFactory.BizType.INVPU2);
					invPu2Dao.cancelByFid(record);
					break;
				case 6:
					InvSaManager invSaManager = (InvSaManager) BizFactory.getDao(BizFactory.BizType.INVSA);
					invSaManager.cancelByFid(record);
					break;
				case 7:
					SalesOrderBusiness salesOrderBusiness = (SalesOrderBusiness) BizFactory.getDao(BizFactory.BizType.INVSO);
					salesOrderBusiness.cancelByFid(record);
					break;
				case 8:
					TransferRepository transferRepository = (TransferRepository) BizFactory.getDao(BizFactory.BizType.TRANSFER);
					transferRepository.invalidateByFid(record);
					break;
				case 9:
					StaffService staffService = (StaffService) BizFactory.getDao(BizFactory.BizType.STAFF);
					staffService.markDeleted(record);
					break;
				case 14:
					InvPo2Service invPo2Service = (InvPo2Service) BizFactory.getCommonDao(BizFactory.BizType.INVPO2);
					invPo2Service.closeByFid(record);
					break;
				case 15:
					InvoioutItemStore invoioutItemStore = (InvoioutItemStore) BizFactory.getDao(BizFactory.BizType.INVOIOUT);
					invoioutItemStore.markDeletedByFid(record);
					break;
				case 16:
					InvoiinItemStore invoiinItemStore = (InvoiinItemStore) BizFactory.getDao(BizFactory.BizType.INVOIIN);
					invoiinItemStore.markDeletedByFid(record);
					break;
				case 17:
					OtherInRecordService otherInRecordService = (OtherInRecordService) BizFactory.getDao(BizFactory.BizType.OTHERIN);
					otherInRecordService.markDeletedByFid(record);
					break;
				case 18:
					OtherExBiz otherExBiz = (OtherExBiz) BizFactory.getDao(BizFactory.BizType.OTHEREX);
					otherExBiz.markDeletedByFid(record);
					break;
				case 19:
					CapTransManager capTransManager = (CapTransManager) BizFactory.getDao(BizFactory.BizType.CAPITALTRANSFER);
					capTransManager.markDeletedByFid(record);
					break;
				case 20:
					ContackService contackService = (ContackService) BizFactory.getDao(BizFactory.BizType.SALEMEMBER);
					contackService.markInvalidByFid(record);
					break;
				}

				// 保存已处理的最大服务端时间，下次从其后开始同步
				if(record.getModifyRemoteTime() != null && record.getModifyRemoteTime()>lastDeleteTime){
					setLastDeleteTime(record.getModifyRemoteTime()+1);
					cleanUp();
				}
			}
		}
		// Always returns 0, whatever the number of records handled.
		return 0;
	}

}
