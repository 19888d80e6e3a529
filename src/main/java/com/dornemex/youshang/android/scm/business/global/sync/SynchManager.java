/*
 * Keeps the local database in step with the cloud service, one module at a time or as a chain of
 * modules. Each public synch method wraps a module's download, conflict check, local save and
 * upload in an anonymous scheduler and hands it to one of three drivers. The delta driver
 * downloads in segments of 200 and can ask the user about conflicts. The simple driver downloads
 * everything at once or in pages of 500, then uploads. The upload-only driver skips the download.
 * A timer turned on by setAutoSync runs a background chain, where each link starts the next from
 * its completion callback and static lists feed SYNC_DATAS.
 */
package com.dornemex.youshang.android.scm.business.global.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.trinea.android.common.util.StringUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.sale.business.member.ContackService;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.location.LocationStaff;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransManager;
import com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransRemote;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.contack.ContackRemoteApi;
import com.dornemex.youshang.android.scm.business.contack.ContactJsonMapper;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.inventory.InventoryApi;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.InventoryConverter;
import com.dornemex.youshang.android.scm.business.inventory.InventoryStoreDao;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.inventory.UnitTypeBiz;
import com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinItemStore;
import com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutItemStore;
import com.dornemex.youshang.android.scm.business.invpo.InvPo2Service;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.location.LocationInventoryDao;
import com.dornemex.youshang.android.scm.business.oris.otherex.OtherExBiz;
import com.dornemex.youshang.android.scm.business.otherin.OtherInRecordService;
import com.dornemex.youshang.android.scm.business.payment.PaymentBusiness;
import com.dornemex.youshang.android.scm.business.receipt.ReceiptBusiness;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.salesorder.SalesOrderBusiness;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.business.transfer.TransferRepository;
import com.dornemex.youshang.android.scm.business.warranty.WarrantyService;
import com.dornemex.youshang.android.scm.common.ListMemory;
import com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.common.util.ToastUtil;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.InventoryStore;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.UnitType;
import com.dornemex.youshang.android.scm.model.inventory.invoi.in.InvoiinItem;
import com.dornemex.youshang.android.scm.model.inventory.invoi.out.InvoioutItem;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.model.oris.otherex.OtherEx;
import com.dornemex.youshang.android.scm.model.oris.otherin.OtherIn;
import com.dornemex.youshang.android.scm.model.payment.Payment;
import com.dornemex.youshang.android.scm.model.receipt.Receipt;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.model.transfer.Transfer;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;
import com.squareup.okhttp.Request;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the cached lists, the timer, the capital-transfer helpers and the
 * demo notice are shared by all callers in the process. Results reach callers only through the
 * scheduler's onSynchrnzCompleted with RESULT_OK, RESULT_ERROR or RESULT_CANCEL, and through the
 * boolean some drivers return.
 */
public class SynchManager {

	/**
	 * Reported with RESULT_ERROR when a module's uploadToCloud returns false or throws a
	 * YSException, in all three drivers.
	 */
	private static final String MSG_FAILURE_UPLOAD = "上传失败";

	/**
	 * Reported with RESULT_ERROR when saving downloaded data throws. When the download call itself
	 * throws, baseSynchDelta passes the exception's own message instead of this text.
	 */
	private static final String MSG_FAILURE_DOWNLOAD = "下载失败";

	/**
	 * Sent with RESULT_OK after a finished sync, and also with RESULT_CANCEL when the user
	 * declines to overwrite local edits in the conflict prompt.
	 */
	private static final String MSG_COMPLETED = "同步完成";

	private static final String TAG = SynchManager.class.getSimpleName();
	/**
	 * Start time in milliseconds of the last automatic chain, written by syncAll before the chain
	 * begins. It is zero when the process starts, so the first timer tick always finds more than
	 * SYNC_INTERVAL elapsed.
	 */
	private static long LAST_SYNC_ALL_TIME = 0;
	private static final Map<BizType, Long> TIME_SYNCH_LAST_DOWNLOAD = new HashMap<BizType, Long>();

	/**
	 * Thirty minutes in milliseconds, 1000 * 60 * 30 = 1,800,000. It is the gap the timer task
	 * requires between chain starts and, divided by 1000, the timer period of 1800 seconds.
	 */
	private static final long SYNC_INTERVAL = 1000 * 60 * 30;

	/**
	 * Result codes passed to onSynchrnzCompleted. Only RESULT_ERROR goes with syncErrorPost in the
	 * drivers. The last link of the background chain treats every code other than RESULT_ERROR as
	 * success.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_CANCEL = 2;

	/**
	 * The one demo notice shown in test builds. It stays non-null while on screen, so repeated
	 * syncs do not stack notices. Its OK button sets it back to null so a later sync can show it
	 * again.
	 */
	private static CustomDialog dialog_demo;
	/**
	 * Unsynced records per module. loadUnsyncData reloads these for the bits it is given, and
	 * generateUnsyncList flattens them into SYNC_DATAS. After a reload a list is never null,
	 * because a null result is replaced with an empty list, so generateUnsyncList iterates without
	 * null checks.
	 */
	private static List<Contack> SALEMEMBER_LIST = new ArrayList<Contack>();
	private static List<InvPu2> INV_PU_LIST = new ArrayList<InvPu2>();
	private static List<InvSa> INV_SA_LIST = new ArrayList<InvSa>();
	private static List<Inventory> INVENTORY_LIST = new ArrayList<Inventory>();
	private static List<Contack> CONTACK_LIST = new ArrayList<Contack>();
	private static List<Location> LOCATION_LIST = new ArrayList<Location>();
	private static List<UnitType> UNIT_LIST = new ArrayList<UnitType>();
	private static List<InvPo2> INV_PO_LIST = new ArrayList<InvPo2>();
	private static List<InvSo> INV_SO_LIST = new ArrayList<InvSo>();
	private static List<Payment> PAYMENT_LIST = new ArrayList<Payment>();
	private static List<Receipt> RECEIPT_LIST = new ArrayList<Receipt>();
	private static List<InvoiinItem> INVOIIN_LIST = new ArrayList<InvoiinItem>();
	private static List<InvoioutItem> INVOIOUT_LIST = new ArrayList<InvoioutItem>();
	private static List<OtherIn> OTHERIN_LIST = new ArrayList<OtherIn>();
	private static List<OtherEx> OTHEREX_LIST = new ArrayList<OtherEx>();
	private static List<Transfer> TRANSFER_LIST = new ArrayList<Transfer>();
	private static List<Staff> STAFF_LIST = new ArrayList<Staff>();



	/**
	 * 带有业务包的同步方法
	 * 
	 * @param showConflicDialog 是否显示冲突提示
	 * @param showWaitDialog    同步中是否显示等待框
	 * @param syncBase 是否继续同步基础资料
	 * @param clearCache        是否清理缓存
	 * @param scheduler
	 * @param downloadSegment   分段下载数据大小
	 */
	private static boolean baseSynchDelta(final Activity activity,
			final boolean showConflicDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCache, final InnerScheduler<? extends BaseModel> scheduler,
			final int downloadSegment, final Long entryId) {

		// Returns true only when the service id is zero or the last segment's upload succeeds.
		// Errors, the test-build path and the conflict prompt all return false. A zero service id
		// means there is nothing to sync, so it is reported at once as RESULT_OK with no dialogs
		// and no network calls.
		if (YSApplication.getServiceId() == 0) {
			scheduler.onSynchrnzCompleted(RESULT_OK, MSG_COMPLETED);
			return true;
		}

		// The conflict prompt and the loading dialog both need an Activity to host them. Asking
		// for them without one returns false before any callback fires.
		if (showConflicDialog && activity == null) {
			return false;
		}

		// Test builds never reach the cloud. They show a one-time notice on the UI thread and
		// report RESULT_OK to the scheduler, yet return false. Callers that check the return
		// value, such as synchMultiData, therefore stop chaining there.
		if (YSApplication.isTestBuild()) {
			if (activity != null) {

				activity.runOnUiThread(new Runnable() {

					public void run() {
						// This check runs on the UI thread, one posted runnable after another. So
						// even if two syncs reach this point together, at most one notice exists
						// while dialog_demo is set.
						if (dialog_demo == null) {
							dialog_demo = new CustomDialog.Builder(activity)
									.setTitle(R.string.zhihui_tip)
									.setMessage(R.string.tip_fdb_is_demo)
									.setPositiveButton(R.string.ok_iknow, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.cancel();
											dialog_demo = null;
										}
									}).show();
						}
					}
				});
			}
			scheduler.onSynchrnzCompleted(RESULT_OK, MSG_COMPLETED);
			return false;
		}

		// The loading dialog is created only when showConflicDialog is set, and becomes visible
		// only if showWaitDialog is also set. Every later call on it is guarded by
		// showConflicDialog, because otherwise the variable stays null.
		ProgressDialog dialog = null;
		if (showConflicDialog) {
			dialog = new LoadingDialog(activity);
			dialog.setMessage("正在同步...");
			showDialog(activity, dialog, showWaitDialog);

		}

		// onSyncStart is the hook where modules first sync their base data through synchMultiData,
		// and it runs only when syncBase is true. A false result aborts before any download and
		// without this driver calling onSynchrnzCompleted. The nested syncs forward their errors
		// to the caller's scheduler themselves.
		if (syncBase && !scheduler.onSyncStart()) {
			if (showConflicDialog && dialog.isShowing()) {
				dialog.cancel();
			}
			return false;
		}

		// The download arrives wrapped in a SoftReference, so cloudNew.get() may return null. The
		// segment checks below treat a null list like a short segment, which leads to the upload
		// step rather than another download.
		final SoftReference<? extends List<? extends BaseModel>> cloudNew;
		final List<? extends BaseModel> localUnuploaded;

		try {
			// The download runs before the local query. That way the conflict check compares the
			// newest cloud segment with the records still waiting to go up.
			cloudNew = scheduler.downloadCloudNew();
		} catch (YSException e) {
			// A failed download reports the exception's cause, sends its message to the scheduler
			// and posts the error codes. It stops before anything local is read or written.
			e.printStackTrace();
			if (showConflicDialog)
				dialog.cancel();
			ErrorReporter.reportError(e.getCause());
			scheduler.onSynchrnzCompleted(RESULT_ERROR, e.getMessage());
			syncErrorPost();
			return false;
		}
		try {
			// A failed local query is handled the same way as a failed download: after the cloud
			// segment is fetched, but before any of it is saved.
			localUnuploaded = scheduler.queryForUploadCload();
		} catch (YSException e) {
			e.printStackTrace();
			if (showConflicDialog)
				dialog.cancel();
			ErrorReporter.reportError(e.getCause());
			scheduler.onSynchrnzCompleted(RESULT_ERROR, e.getMessage());
			syncErrorPost();
			return false;
		}

		// Conflicts are checked only when the prompt is allowed. Background syncs pass false, so
		// isConflict is never evaluated for them, and the cloud segment goes straight to
		// updateOrCreateFromCloud without asking the user.
		if (showConflicDialog && scheduler.isConflict(localUnuploaded, cloudNew)) {
			// The prompt is answered later through its buttons, so this call returns false
			// straight away. The wait dialog and a Handler bound to this thread's Looper are
			// captured for the button callbacks. The overwrite then continues on the thread that
			// started the sync.
			final ProgressDialog waitDialog = dialog;
			final Handler syncHandler = new Handler(Looper.myLooper());
			CustomDialog.Builder builder = new CustomDialog.Builder(activity)
					.setTitle(R.string.zhihui_tip);

			// The message tells the user that the same data was edited both locally and in the
			// cloud. The positive button saves the cloud copy and then carries on as the
			// no-conflict path does: it fetches the next segment if this one was full, and
			// otherwise uploads.
			builder.setMessage("数据与云端重叠编辑，您需要解决冲突后再继续，确定要覆盖掉本地编辑的内容吗？");
			builder.setPositiveButton("覆盖本地", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, int which) {
					// The overwrite runs on the thread that ran this sync, as the rest of the sync
					// does, not on the main thread of the click.
					syncHandler.post(new Runnable() {
						@Override
						public void run() {
					try {
						// If saving the cloud segment fails, the sync ends with
						// MSG_FAILURE_DOWNLOAD and nothing is uploaded.
						scheduler.updateOrCreateFromCloud(cloudNew);
					} catch (YSException e1) {
						e1.printStackTrace();
						ErrorReporter.reportError(e1.getCause());
						scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_DOWNLOAD);
						syncErrorPost();
						return;
					}
					// Both calls go through runOnUiThread. The conflict dialog closes and the wait
					// dialog comes back before the remaining download or upload work starts.
					dismissDialog(activity, dialog);
					showDialog(activity, waitDialog, showWaitDialog);

					// A segment exactly downloadSegment long means more may wait on the server.
					// The next segment is fetched by a recursive call with showWaitDialog and
					// syncBase false. With a segment size of 200, downloads of 200 and then 37
					// records make two calls, and only the second call uploads.
					if (cloudNew != null && cloudNew.get() != null &&
							cloudNew.get().size() == downloadSegment) {
						// The recursive call re-runs the conflict check for the next segment, so
						// the user can be prompted again. This branch then closes the wait dialog
						// whatever that call did.
						baseSynchDelta(activity, showConflicDialog, false, false,
								clearCache, scheduler,
								downloadSegment, entryId);
						waitDialog.cancel();
					} else {
						// With entryId set, the upload list comes from the module's
						// queryForUploadCloadWithoutBase rather than from every pending record of
						// the module.
						List uploadList = null;
						try {
							uploadList = entryId != null ? scheduler.queryForUploadCloadWithoutBase(entryId) :
									scheduler.queryForUploadCload();
							if (scheduler.uploadToCloud(uploadList)) {
								scheduler.onSynchrnzCompleted(RESULT_OK, MSG_COMPLETED);
							} else {
								scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_UPLOAD);
								syncErrorPost();
							}
						} catch (YSException e) {
							e.printStackTrace();
							ErrorReporter.reportError(e.getCause());
							scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_UPLOAD);
							syncErrorPost();
						} finally {
							waitDialog.cancel();
						}
					}
				}
				});
				}
			});
			// Cancel saves nothing from the download and uploads nothing. It closes the prompt on
			// the UI thread and reports RESULT_CANCEL with the completion message.
			builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, int which) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							scheduler.onSynchrnzCompleted(RESULT_CANCEL, MSG_COMPLETED);
						}
					});

				}
			});
			// The wait dialog is dismissed before the prompt is shown, so only one dialog is on
			// screen while the user decides.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					waitDialog.dismiss();
					builder.show();
				}
			});

			// False here means the sync is waiting on the user's choice, not that it failed. The
			// outcome arrives later through onSynchrnzCompleted.
			return false;
		} else {
			try {
				// Without a prompt, the cloud segment is saved before any upload. A failure here
				// therefore ends the sync with MSG_FAILURE_DOWNLOAD and no upload.
				scheduler.updateOrCreateFromCloud(cloudNew);
			} catch (YSException e) {
				e.printStackTrace();
				if (showConflicDialog)
					dialog.cancel();
				ErrorReporter.reportError(e.getCause());
				scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_DOWNLOAD);
				syncErrorPost();
				return false;
			}

			// This uses the same full-segment rule as the overwrite branch. The outer loading
			// dialog is cancelled only after the recursive call returns, and that call's result
			// becomes this call's result.
			if (cloudNew != null && cloudNew.get() != null &&
					cloudNew.get().size() == downloadSegment) {
				boolean result = baseSynchDelta(activity, showConflicDialog, false, false,
						clearCache, scheduler,
						downloadSegment, entryId);
				if (showConflicDialog)
					dialog.cancel();
				return result;
			} else {
				try {
					// The entryId rule is the same as in the overwrite branch. Because of the
					// recursion above, the upload runs once per sync, in the call that received
					// the short segment.
					List uploadList = entryId != null ? scheduler.queryForUploadCloadWithoutBase(entryId) :
							scheduler.queryForUploadCload();
					if (scheduler.uploadToCloud(uploadList)) {
						scheduler.onSynchrnzCompleted(RESULT_OK, MSG_COMPLETED);
						return true;
					} else {
						scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_UPLOAD);
						syncErrorPost();
						return false;
					}
				} catch (YSException e) {
					e.printStackTrace();
					ErrorReporter.reportError(e.getCause());
					scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_UPLOAD);
					syncErrorPost();
					return false;
				} finally {
					// The loading dialog is closed once the upload path ends.
					if (showConflicDialog)
						dialog.cancel();
				}

			}
		}
	}

	/**
	 * Whole-download form of the simple driver. With pageMode false, downloadCloudNew() is called
	 * once with no page index.
	 */
	public static boolean baseSynchSimple(final Activity activity,
			final boolean showConflicDialog, final boolean showWaitDialog, final boolean syncBase,
			final InnerScheduler2<? extends BaseModel> scheduler) {
		return baseSynchSimpleForPageMode(activity, showConflicDialog, showWaitDialog, syncBase, false, scheduler);
	}

	/**
	 * 带有业务包的同步方法
	 * 
	 * @param showConflicDialog 是否显示冲突提示
	 * @param showWaitDialog    同步中是否显示等待框
	 * @param syncBase 是否继续同步基础资料
	 * @param pageMode          是否分页下载
	 * @param scheduler
	 */
	public static boolean baseSynchSimpleForPageMode(final Activity activity,
			final boolean showConflicDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean pageMode,
			final InnerScheduler2<? extends BaseModel> scheduler) {
		// Unlike baseSynchDelta, this driver has no conflict check and no onSyncStart hook. It
		// downloads, hands the data to handleForLocal, then calls uploadToCloud(syncBase). A zero
		// service id reports RESULT_OK at once and returns true.
		if (YSApplication.getServiceId() == 0) {
			scheduler.onSynchrnzCompleted(RESULT_OK, MSG_COMPLETED);
			return true;
		}
		if (showConflicDialog && activity == null) {
			return false;
		}

		// Same test-build rule as in baseSynchDelta: the notice is shown once if an Activity is
		// given, RESULT_OK is reported, and false is returned.
		if (YSApplication.isTestBuild()) {

			if (activity != null) {
				activity.runOnUiThread(new Runnable() {

					public void run() {
						if (dialog_demo == null) {
							dialog_demo = new CustomDialog.Builder(activity)
									.setTitle(R.string.zhihui_tip)
									.setMessage(R.string.tip_fdb_is_demo)
									.setPositiveButton(R.string.ok_iknow, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.cancel();
											dialog_demo = null;
										}
									}).show();
						}
					}
				});
			}
			scheduler.onSynchrnzCompleted(RESULT_OK, MSG_COMPLETED);
			return false;
		}

		ProgressDialog dialog = null;
		if (showConflicDialog) {
			dialog = new LoadingDialog(activity);
			dialog.setMessage("正在同步...");
			showDialog(activity, dialog, showWaitDialog);

		}

		try {
			// A YSException from any page's download or from handleForLocal ends the sync with
			// MSG_FAILURE_DOWNLOAD, and the upload step is skipped. In page mode, pages handled
			// before the failing one have already been passed to handleForLocal.
			downloadAndCreateData(scheduler, pageMode, 1);
		} catch (YSException e) {
			e.printStackTrace();
			ErrorReporter.reportError(e.getCause());
			if (showConflicDialog) {
				dialog.dismiss();
			}
			scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_DOWNLOAD);
			syncErrorPost();
			return false;
		}

		try {
			// The upload runs only after every page has been handled. syncBase is forwarded
			// because some modules use it to decide whether to reset the product list caches after
			// uploading.
			if (scheduler.uploadToCloud(syncBase)) {
				scheduler.onSynchrnzCompleted(RESULT_OK, MSG_COMPLETED);
				return true;
			} else {
				scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_UPLOAD);
				syncErrorPost();
				return false;
			}
		} catch (YSException e) {
			e.printStackTrace();
			ErrorReporter.reportError(e.getCause());
			scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_UPLOAD);
			syncErrorPost();
			return false;
		} finally {
			// In the upload stage the loading dialog is cancelled in finally, so it closes on
			// success, on a false result and on an exception alike.
			if (showConflicDialog) {
				dialog.cancel();
			}
		}

	}

	/**
	 * Downloads and stores data, page by page when pageMode is set. A page of 500 or more records
	 * counts as full and leads to a request for the next page index. Pages of 500, 500 and 120
	 * records mean calls for pages 1, 2 and 3, and then the recursion stops. A null page stops it
	 * too. Without pageMode, the single download goes to handleForLocal in one call. A null
	 * scheduler does nothing.
	 */
	private static void downloadAndCreateData(
			final InnerScheduler2<? extends BaseModel> scheduler, boolean pageMode,
			int pageIndex) throws YSException {
		if (scheduler == null) {
			return;
		}
		if (pageMode) {
			//分页下载
			List<? extends BaseModel> data = scheduler.downloadCloudNew(pageIndex);
			scheduler.handleForLocal(data);
			if (data != null && data.size() >= 500) {
				downloadAndCreateData(scheduler, pageMode, ++pageIndex);
			}
		} else {
			scheduler.handleForLocal(scheduler.downloadCloudNew());
		}
	}

	/**
	 * Stores a module's last download time through PreferencesUtil, keyed by BizType, so the value
	 * outlives this class's static state.
	 */
	public static void updateLastTimeDL(final BizType type, long time) {
		PreferencesUtil.getInstance().updateLastTimeDL(type, time);
	}

	/**
	 * 带有业务包的同步上传方法
	 * 
	 * @param showConflicDialog 是否显示冲突提示
	 * @param showWaitDialog    同步中是否显示等待框
	 * @param syncBase 是否继续同步基础资料
	 * @param scheduler
	 */
	public static boolean baseSynchUpload(final Activity activity,
			final boolean showConflicDialog, final boolean showWaitDialog, final boolean syncBase,
			final InnerScheduler3<? extends BaseModel> scheduler) {
		// Upload-only driver, with no test-build check and no download. It returns true whenever
		// uploadToCloud returns without throwing, even if it returned false. In that case the
		// failure reaches the caller only through the RESULT_ERROR callback and the posted error
		// codes.
		if (YSApplication.getServiceId() == 0) {
			scheduler.onSynchrnzCompleted(RESULT_OK, MSG_COMPLETED);
			return true;
		}
		if (showConflicDialog && activity == null) {
			return false;
		}

		ProgressDialog dialog = null;
		if (showConflicDialog) {
			dialog = new LoadingDialog(activity);
			dialog.setMessage("正在同步...");
			showDialog(activity, dialog, showWaitDialog);

		}

		try {
			if (scheduler.uploadToCloud(syncBase)) {
				scheduler.onSynchrnzCompleted(RESULT_OK, MSG_COMPLETED);
			} else {
				scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_UPLOAD);
				syncErrorPost();
			}
			return true;
		} catch (YSException e) {
			e.printStackTrace();
			ErrorReporter.reportError(e.getCause());
			scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_UPLOAD);
			syncErrorPost();
			return false;
		} finally {
			if (showConflicDialog)
				dialog.cancel();
		}

	}

	/**
	 * Shows the dialog through runOnUiThread, because Android dialogs must be shown on the UI
	 * thread. It does nothing when showWaitDialog is false, and it needs a non-null Activity
	 * otherwise.
	 */
	private static void showDialog(final Activity activity,
			final ProgressDialog dialog, boolean showWaitDialog) {

		if (!showWaitDialog) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			public void run() {

				dialog.show();
			}
		});
	}

	/**
	 * Dismisses on the UI thread. It is used for the conflict prompt once the chosen action's data
	 * has been saved.
	 */
	private static void dismissDialog(final Activity activity,
			final DialogInterface dialog) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				dialog.dismiss();
			}
		});
	}

	/**
	 * Overload with no entryId, so the upload covers every pending sale member.
	 */
	public static boolean synchSaleMember(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean clearCacheOrNot,
			final BaseScheduler<Contack> scheduler) {
		return synchSaleMember(activity, showConflictDialog, showWaitDialog, clearCacheOrNot, scheduler, null);
	}

	/**
	 * Background form with no Activity and no dialogs. The conflict check is skipped and
	 * downloaded members are saved without asking.
	 */
	public static void synchSaleMemberBg(BaseScheduler<Contack> scheduler,
			boolean clearCacheOrNot) {
		synchSaleMember(null, false, false, clearCacheOrNot, scheduler);
	}

	/**
	 * Sale members go through the delta driver in segments of 200, with syncBase true. This
	 * scheduler does not override onSyncStart, so that hook's result comes from InnerScheduler.
	 */
	public static boolean synchSaleMember(final Activity activity,
			final boolean showConflicDialog, final boolean showWaitDialog, final boolean clearCacheOrNot,
			final BaseScheduler<Contack> scheduler, final Long entryId) {
		return baseSynchDelta(activity, showConflicDialog, showWaitDialog, true,
				clearCacheOrNot, new InnerScheduler<Contack>() {

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						// Forwards the result to the caller first, then posts this module's code
						// to ErrorCodeNotifier. This happens for every result, success or not.
						scheduler.onSynchrnzCompleted(result, msg);

						ErrorCodeNotifier.post(1001015);
					}

					@Override
					public SoftReference<List<Contack>> downloadCloudNew()
							throws YSException {
						return SynchrnzTool.downloadSaleMemberData();
					}

					@Override
					public List<Contack> queryForUploadCload()
							throws YSException {
						return SynchrnzTool.queryForUploadCloud(BizType.SALEMEMBER);
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool.hasConflictSaleMember(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						// The downloaded segment is saved through the SALEMEMBER DAO. The int
						// returned here is ignored by the delta driver.
						ContackService contackService = (ContackService) BizFactory
								.getDao(BizType.SALEMEMBER);
						contackService.saveContacts(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<Contack> list) {
						// The caller's scheduler is passed to the upload helper. The boolean
						// returned here decides between RESULT_OK and MSG_FAILURE_UPLOAD in the
						// driver.
						return SynchrnzTool.uploadSaleMemberData(list, scheduler);
					}
				}, 200, entryId);
	}

	/**
	 * Overload with no entryId, so every pending contact is uploaded.
	 */
	public static boolean synchContack(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean clearCacheOrNot,
			final BaseScheduler<Contack> scheduler) {
		return synchContack(activity, showConflictDialog, showWaitDialog, clearCacheOrNot, scheduler, null);
	}
	/**
	 * Customers and suppliers, built the same way as sale members, but through the CONTACK DAO,
	 * SynchrnzTool's contact helpers and a different completion code.
	 */
	public static boolean synchContack(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean clearCacheOrNot,
			final BaseScheduler<Contack> scheduler, final Long entryId) {
		return baseSynchDelta(activity, showConflictDialog, showWaitDialog, true,
				clearCacheOrNot, new InnerScheduler<Contack>() {

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);

						ErrorCodeNotifier.post(1001001);
					}

					@Override
					public SoftReference<List<Contack>> downloadCloudNew()
							throws YSException {
						return SynchrnzTool.downloadContackData();
					}

					@Override
					public List<Contack> queryForUploadCload()
							throws YSException {
						return SynchrnzTool.queryForUploadCloud(BizType.CONTACK);
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool.hasConflictContack(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						ContackBiz contackBiz = (ContackBiz) BizFactory
								.getDao(BizType.CONTACK);
						contackBiz.saveBatch(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<Contack> list)
							throws YSException {
						return SynchrnzTool.uploadContackData(list, scheduler);
					}
				}, 200, entryId);
	}

	/**
	 * Background contact sync, with no Activity, no dialogs and no conflict prompt.
	 */
	public static void synchContackBg(BaseScheduler<Contack> scheduler,
			boolean clearCacheOrNot) {
		synchContack(null, false, false, clearCacheOrNot, scheduler);
	}

	/**
	 * Overload with no entryId.
	 */
	public static boolean synchInventory(final Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<Inventory> scheduler) {
		return synchInventory(activity, showConflictDialog, showWaitDialog, syncBase, clearCacheOrNot, scheduler, null);
	}

	/**
	 * Product sync in segments of 200. The driver is given this method's syncBase, so the
	 * onSyncStart hook runs only when it is true. The hook then syncs units (8), locations (7) and
	 * assist types (9) through synchMultiData in that order, and a failure there aborts the
	 * product sync.
	 */
	public static boolean synchInventory(final Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<Inventory> scheduler, final Long entryId) {

		return baseSynchDelta(activity, showConflictDialog, showWaitDialog, syncBase,
				clearCacheOrNot, new InnerScheduler<Inventory>() {
					@Override
					public boolean onSyncStart() {
						// This check repeats the driver's own condition, because the hook is
						// reached only when syncBase is true.
						if (!syncBase)
							return true;

						return synchMultiData(activity, showConflictDialog, false, clearCacheOrNot,
								scheduler, new Integer[] {
										8, 7, 9
								});
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);

						ErrorCodeNotifier.post(1009005);
					}

					@Override
					public SoftReference<List<Inventory>> downloadCloudNew()
							throws YSException {

						return SynchrnzTool.downloadProductData();
					}

					@Override
					public List<Inventory> queryForUploadCload()
							throws YSException {
						return SynchrnzTool.queryForUploadCloud(BizType.INVENTORY);
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool.hasConflictInventory(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						// In the sale version, each downloaded segment is also handed to
						// SaleSession before it is written to the database.
						if (YSApplication.isSaleVersion()) {
							SaleSession.getInstance().setCachedModels(cloud);
						}
						InventoryBusiness product = (InventoryBusiness) BizFactory
								.getDao(BizType.INVENTORY);
						product.saveListInTransaction(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<Inventory> list)
							throws YSException {
						return SynchrnzTool.uploadProductData(list, scheduler);
					}
				}, 200, entryId);
	}

	/**
	 * Background product sync with syncBase true, so units, locations and assist types sync first.
	 * It is the first link of the automatic chain.
	 */
	public static boolean synchInventoryBg(
			final BaseScheduler<Inventory> scheduler, boolean clearCacheOrNot) {
		return synchInventory(null, false, false, true, clearCacheOrNot,
				scheduler);
	}

	/**
	 * Image upload only. Pending INVENTORYIMG records are queried inside uploadToCloud and
	 * uploaded, so the query runs after the loading dialog appears.
	 */
	public static boolean synchInventoryImg(final Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final BaseScheduler<BaseModel> scheduler) {

		return baseSynchUpload(activity, showConflictDialog, showWaitDialog, syncBase,
				new InnerScheduler3<BaseModel>() {
					@Override
					public boolean uploadToCloud(boolean syncBase)
							throws YSException {
						// The query and the upload share one call. A YSException from either one
						// surfaces in baseSynchUpload as MSG_FAILURE_UPLOAD.
						return SynchrnzTool.uploadProductImgData(
								SynchrnzTool
										.queryForUploadCloud(BizType.INVENTORYIMG),
								scheduler);
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
					}
				});
	}

	/**
	 * Runs the image upload with no Activity and with syncBase false.
	 */
	public static boolean synchInventoryImgBg(
			final BaseScheduler<BaseModel> scheduler, boolean bg) {
		return synchInventoryImg(null, false, false, false, scheduler);
	}

	/**
	 * Unit types and their units use the simple driver: a whole download, a local merge, then one
	 * upload covering unsynced units and unit types together.
	 */
	public static boolean synchUnit(Activity activity,
			final boolean showConflicDialog, final boolean showWaitDialog, final boolean syncBase,
			final BaseScheduler<UnitType> scheduler) {

		return baseSynchSimple(activity, showConflicDialog, showWaitDialog, syncBase,
				new InnerScheduler2<UnitType>() {
					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
						ErrorCodeNotifier.post(1009003);
					}

					@Override
					public List<UnitType> downloadCloudNew()
							throws YSException {
						return SynchrnzTool.downloadUnitData();
					}

					@Override
					public int handleForLocal(List<? extends BaseModel> data) {
						// Local unit types are marked before the cloud records are saved, and
						// reconcilePending runs after. Keep the mark, the saves and the reconcile
						// in this order. A null download still runs the mark and reconcile steps
						// with nothing saved between them.
						UnitTypeBiz unitTypeDao = (UnitTypeBiz)
								BizFactory.getCommonDao(BizType.UNITTYPE);
						unitTypeDao.markLocalAsPending();
						UnitDataManager unitDao = (UnitDataManager)
								BizFactory.getCommonDao(BizType.UNIT);
						unitDao.resetPendingStates();

						if (data != null) {
							for (BaseModel datum : data) {
								unitTypeDao.saveFromCloud(
										YSApplication.getServiceId(), (UnitType) datum);
							}
						}
						unitTypeDao.reconcilePending();
						return RESULT_OK;
					}

					@Override
					public boolean uploadToCloud(boolean syncBase)
							throws YSException {
						// Units and unit types go up in one request when either list has items.
						// Success needs the saved count to equal both lists together, so 3 units
						// and 2 types need saveUploadUnits to return 5. onUploadCompleted is
						// called on every path that does not throw.
						List<Unit> list = SynchrnzTool
								.queryForAllUnitNoSynch();
						List<UnitType> list2 = SynchrnzTool
								.queryForAllUnitTypeNoSynch();
						if ((list != null && !list.isEmpty())
								|| (list2 != null && !list2.isEmpty())) {
							RemoteResponse response = SynchrnzTool
									.uploadUnitData(list, list2);
							if (!response.isSuccess()
									|| SynchrnzTool.saveUploadUnits(response) != (list
										.size() + list2.size())) {
								scheduler.onUploadCompleted(null, null);
								return false;
							}
							scheduler.onUploadCompleted(null, null);
						} else {
							scheduler.onUploadCompleted(null, null);
						}
						// A failed upload has already returned false by this point, so the product
						// and selected-product caches are reset only after a successful upload
						// made with syncBase set.
						if (syncBase) {
							// 清空商品列表缓存
							ListMemory.reset(ListMemory.Type.PRODUCT);
							ListMemory.reset(ListMemory.Type.PRODUCT_SELECTED);
						}
						return true;
					}
				});
	}

	/**
	 * The flag given here is passed on as syncBase, which controls the cache reset after the
	 * upload.
	 */
	public static boolean synchUnitBg(final BaseScheduler<UnitType> scheduler,
			boolean bg) {
		return synchUnit(null, false, false, bg, scheduler);
	}

	/**
	 * Locations use the simple driver: a whole download, merged with ascending timestamps, then an
	 * upload of local locations that are not yet synced.
	 */
	public static boolean synchLocation(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final BaseScheduler<Location> scheduler) {

		return baseSynchSimple(activity, showConflictDialog, showWaitDialog, syncBase,
				new InnerScheduler2<Location>() {
					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);

						ErrorCodeNotifier.post(1009001);
					}

					@Override
					public List<Location> downloadCloudNew()
							throws YSException {
						return SynchrnzTool.downloadLocationData();
					}

					@Override
					public boolean uploadToCloud(boolean syncBase) {
						// Only users allowed to add INVLOCTION upload locations. Everyone else
						// goes straight to onUploadCompleted and reports success.
						if (UserRightManager.getInstance().canAdd("INVLOCTION")) {
							List<Location> list = null;
							// A failed local query is reported and then treated as nothing to
							// upload, so the sync still ends with RESULT_OK.
							try {
								list = SynchrnzTool
										.queryForAllLocationNoSynch();
							} catch (YSException e) {
								ErrorReporter.reportError(e.getCause());
							}
							if (list != null) {
								RemoteResponse response = SynchrnzTool
										.uploadLocationData(list);

								// Success needs one saved location per uploaded one. A failed
								// response or a count mismatch returns false after signalling
								// onUploadCompleted.
								if (!response.isSuccess()
										|| SynchrnzTool
												.saveUploadLocations(response) != list
											.size()) {
									scheduler.onUploadCompleted(null, null);
									return false;
								}
							}
						}
						scheduler.onUploadCompleted(null, null);
						if (syncBase) {
							// 清空商品列表缓存
							ListMemory.reset(ListMemory.Type.PRODUCT);
							ListMemory.reset(ListMemory.Type.PRODUCT_SELECTED);
						}
						return true;
					}

					@Override
					public int handleForLocal(List<? extends BaseModel> data) {
						// Pending is marked before the merge and committed after it. Each merged
						// location is stamped one millisecond after the previous one, so a
						// download of three locations at time t gets t, t+1 and t+2 and no two
						// share a stamp.
						LocationDao locationDao = (LocationDao)
								BizFactory.getCommonDao(BizType.LOCATION);
						locationDao.markPendingCommit();
						long singleTs = System.currentTimeMillis();
						if (data != null) {
							for (BaseModel datum : data) {
								locationDao.mergeRemoteLocation(
										YSApplication.getServiceId(),
										(Location) datum, singleTs);
								++singleTs;
							}
						}
						locationDao.commitPending();
						return RESULT_OK;
					}
				});
	}

	/**
	 * Downloads the default bindings between locations and staff, replaces the local binds, and
	 * uploads nothing. The inner scheduler is typed LocationStaff while the caller's scheduler is
	 * typed Location. Only the completion and upload callbacks are forwarded.
	 */
	public static boolean synchDefaultLocationStaff(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final BaseScheduler<Location> scheduler) {

		return baseSynchSimple(activity, showConflictDialog, showWaitDialog, syncBase,
				new InnerScheduler2<LocationStaff>() {
					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
					}

					@Override
					public List<LocationStaff> downloadCloudNew()
							throws YSException {
						return SynchrnzTool.downloadDefaultLocationAndStaff();
					}

					@Override
					public boolean uploadToCloud(boolean syncBase) {
						scheduler.onUploadCompleted(null, null);
						return true;
					}

					// Existing binds on locations and on staff are cleared before the data is
					// checked, so an empty or null download leaves no binds at all. That case
					// reports RESULT_ERROR with a null message and throws. The driver's catch then
					// reports MSG_FAILURE_DOWNLOAD through the same scheduler.
					@Override
					public int handleForLocal(List<? extends BaseModel> data)
							throws YSException {
						((LocationDao) BizFactory.getCommonDao(BizType.LOCATION)).clearLocalBind();
						((StaffService) BizFactory.getDao(BizType.STAFF)).clearLocalBind();
						LocationStaff temp = null;
						if (data == null || data.isEmpty()) {
							scheduler.onSynchrnzCompleted(RESULT_ERROR, null);
							throw new YSException();
						}
						// An entry is bound only if it has an employee id, a location id and a
						// non-empty user name. Other entries, including nulls, are skipped without
						// error.
						for (int i = 0; i < data.size(); i++) {
							temp = (LocationStaff) data.get(i);
							if (temp != null && temp.getEmpId() != null
									&& temp.getLocationId() != null
									&& !TextUtils.isEmpty(temp.getUserName())) {
								((LocationDao) BizFactory.getCommonDao(BizType.LOCATION)).bindStaff(temp);
							}
						}

						return RESULT_OK;
					}
				});
	}

	/**
	 * Clears stale store records before syncing, and always passes syncBase false. The entryId
	 * overload below does not clear anything.
	 */
	public static boolean synchInventoryStore(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog,
			final boolean clearCacheOrNot,
			final BaseScheduler<InventoryStore> scheduler) {
		((InventoryStoreDao) BizFactory.getDao(BizType.INVSTORE)).clearStaleStores();
		return synchInventoryStore(activity, showConflictDialog, showWaitDialog, false, clearCacheOrNot, scheduler, null);
	}
	/**
	 * Download-only delta sync. Nothing is queried for upload, conflicts are never reported, and
	 * the upload step only signals completion and succeeds.
	 */
	public static boolean synchInventoryStore(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot,
			final BaseScheduler<InventoryStore> scheduler, final Long entryId) {

		return baseSynchDelta(activity, showConflictDialog, showWaitDialog, syncBase,
				clearCacheOrNot, new InnerScheduler<InventoryStore>() {
					@Override
					public boolean onSyncStart() {
						return true;
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
					}

					@Override
					public SoftReference<List<InventoryStore>> downloadCloudNew()
							throws YSException {
						return SynchrnzTool.downloadInvStoreData();
					}

					@Override
					public List<InventoryStore> queryForUploadCload() {
						// The driver passes this null list on to uploadToCloud, which does not
						// read its argument.
						return null;
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return false;
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						InventoryStoreDao inventoryStoreDao = (InventoryStoreDao) BizFactory
								.getDao(BizType.INVSTORE);
						inventoryStoreDao.saveAll(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<InventoryStore> list) {
						scheduler.onUploadCompleted(null, null);
						return true;
					}
				}, 200, entryId);
	}

	/**
	 * True when no on-shelf store record exists while active inventory does. The store check runs
	 * first, and the inventory check runs only if no on-shelf record was found.
	 */
	public static boolean checkOnShelvesProduct() throws YSException {
		return !((InventoryStoreDao) BizFactory.getDao(BizType.INVSTORE)).hasOnShelf()
				&& ((InventoryBusiness) BizFactory
				.getDao(BizType.INVENTORY)).hasActiveInventory();
	}

	/**
	 * Background location sync. The flag is passed on as syncBase.
	 */
	public static boolean synchLocationBg(
			BaseScheduler<Location> scheduler, boolean syncBase) {
		return synchLocation(null, false, false, syncBase, scheduler);
	}

	/**
	 * Overload with no entryId.
	 */
	public static boolean synchInvSa(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<InvSa> scheduler) {
		return synchInvSa(activity, showConflictDialog, showWaitDialog, syncBase, clearCacheOrNot, scheduler, null);
	}
	/**
	 * Sales bills. The driver is always given syncBase true so that onSyncStart runs, and the hook
	 * then checks this method's own syncBase. When it is set, units, locations, assist types and
	 * products sync first. The sale version follows them with sale members (20) and sale
	 * settlement accounts (21), other versions with contacts (1) and settlement accounts (15).
	 */
	public static boolean synchInvSa(final Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<InvSa> scheduler, final Long entryId) {

		return baseSynchDelta(activity, showConflictDialog, showWaitDialog, true,
				clearCacheOrNot, new InnerScheduler<InvSa>() {
					@Override
					public boolean onSyncStart() {
						// Without a base sync, the hook's result comes from InnerScheduler's
						// onSyncStart.
						if (!syncBase)
							return super.onSyncStart();

						if (YSApplication.isSaleVersion()) {
							return synchMultiData(activity, showConflictDialog, false, clearCacheOrNot,
									scheduler, new Integer[] {
											8, 7, 9, 0, 20, 21
									});
						} else {
							return synchMultiData(activity, showConflictDialog, false, clearCacheOrNot,
									scheduler, new Integer[] {
											8, 7, 9, 0, 1, 15
									});
						}
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);

						ErrorCodeNotifier.post(1001003);
					}

					@Override
					public SoftReference<List<InvSa>> downloadCloudNew()
							throws YSException {

						return SynchrnzTool.downloadInvSaData();
					}

					@Override
					public List<InvSa> queryForUploadCload()
							throws YSException {
						return SynchrnzTool.queryForUploadCloud(BizType.INVSA);
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool.hasConflictInvSa(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						InvSaManager invSaDao = (InvSaManager) BizFactory
								.getDao(BizType.INVSA);
						invSaDao.saveCachedBills(cloud);
						return 0;
					}

					@Override
					public List<InvSa> queryForUploadCloadWithoutBase(Long entryId) {
						// For a single entry, the bills to upload come from the caller's
						// scheduler, not from a database query here.
						return scheduler.queryForUploadCloadWithoutBase();
					}

					@Override
					public boolean uploadToCloud(List<InvSa> list)
							throws YSException {
						return SynchrnzTool
								.uploadInvSaData(activity, list, scheduler);
					}
				}, 200, entryId);
	}

	/**
	 * Background sales-bill sync with no Activity and no dialogs.
	 */
	public static boolean synchInvSaBg(boolean syncBase,
			boolean clearCacheOrNot, BaseScheduler<InvSa> scheduler) {
		return synchInvSa(null, false, false, syncBase, clearCacheOrNot, scheduler);
	}

	public static void synchInvSo(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<InvSo> scheduler) {
		synchInvSo(activity, showConflictDialog, showWaitDialog, syncBase, clearCacheOrNot, scheduler, null);
	}

	/**
	 * Sales orders follow the sales-bill pattern, with base modules units, locations, assist
	 * types, products and contacts. The method returns nothing, so callers learn the outcome only
	 * through the scheduler.
	 */
	public static void synchInvSo(final Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<InvSo> scheduler, final Long entryId) {

		baseSynchDelta(activity, showConflictDialog, showWaitDialog, true, clearCacheOrNot,
				new InnerScheduler<InvSo>() {

					@Override
					public boolean onSyncStart() {
						// As for sales bills, the driver always runs this hook, and it falls back
						// to the superclass when no base sync is wanted.
						if (!syncBase)
							return super.onSyncStart();

						return synchMultiData(activity, showConflictDialog, false, clearCacheOrNot,
								scheduler, new Integer[] {
										8, 7, 9, 0, 1
								});
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);

						ErrorCodeNotifier.post(1001004);
					}

					@Override
					public SoftReference<List<InvSo>> downloadCloudNew()
							throws YSException {
						return SynchrnzTool.downloadInvSoData();
					}

					@Override
					public List<InvSo> queryForUploadCload()
							throws YSException {
						return SynchrnzTool.queryForUploadCloud(BizType.INVSO);
					}

					@Override
					public List<InvSo> queryForUploadCloadWithoutBase(Long entryId) {
						return scheduler.queryForUploadCloadWithoutBase();
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool.hasConflictInvSo(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						SalesOrderBusiness invSoDao = (SalesOrderBusiness) BizFactory
								.getDao(BizType.INVSO);
						invSoDao.saveCachedSos(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<InvSo> list)
							throws YSException {
						return SynchrnzTool
								.uploadInvSoData(activity, list, scheduler);
					}
				}, 200, entryId);
	}

	/**
	 * Background sales-order sync.
	 */
	public static void synchInvSoBg(boolean syncBase, boolean clearCacheOrNot,
			BaseScheduler<InvSo> scheduler) {
		synchInvSo(null, false, false, syncBase, clearCacheOrNot, scheduler);
	}

	/**
	 * Background staff sync.
	 */
	public static boolean synchStaffBg(boolean syncBase,
			boolean clearCacheOrNot, BaseScheduler<Staff> scheduler) {
		return synchStaff(null, false, false, syncBase, clearCacheOrNot, scheduler);
	}

	/**
	 * Overload with no entryId.
	 */
	public static boolean synchStaff(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<Staff> scheduler) {
		return synchStaff(activity, showConflictDialog, showWaitDialog, syncBase, clearCacheOrNot, scheduler, null);
	}

	/**
	 * Staff in segments of 200. The driver is given syncBase true, but this scheduler does not
	 * override onSyncStart, so the hook's result comes from InnerScheduler.
	 */
	public static boolean synchStaff(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<Staff> scheduler, final Long entryId) {
		return baseSynchDelta(activity, showConflictDialog, showWaitDialog, true, clearCacheOrNot,
				new InnerScheduler<Staff>() {

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);

						ErrorCodeNotifier.post(1009002);
					}

					@Override
					public SoftReference<? extends List<Staff>> downloadCloudNew()
							throws YSException {
						return SynchrnzTool.downStaffData();
					}

					@Override
					public List<Staff> queryForUploadCload() throws YSException {
						return SynchrnzTool.queryForUploadCloud(BizType.STAFF);
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool.hasConflictStaff(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						StaffService dao = (StaffService) BizFactory
								.getDao(BizType.STAFF);
						dao.saveCache(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<Staff> staff)
							throws YSException {
						return SynchrnzTool
								.uploadStaffData(staff, scheduler);
					}
				}, 200, entryId);
	}

	/**
	 * Background purchase-order sync.
	 */
	public static void synchInvPoBg(boolean syncBase,
			boolean clearCacheOrNot, BaseScheduler<InvPo2> scheduler) {
		synchInvPo(null, false, false, syncBase, clearCacheOrNot, scheduler);
	}

	public static void synchInvPo(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<InvPo2> scheduler) {
		synchInvPo(activity, showConflictDialog, showWaitDialog, syncBase, clearCacheOrNot, scheduler, null);
	}

	/**
	 * InvPo2 bills with base modules 8, 7, 9, 0 and 1 when syncBase is set. Downloads are saved
	 * through the INVPO2 common DAO.
	 */
	public static void synchInvPo(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<InvPo2> scheduler, final Long entryId) {
		baseSynchDelta(activity, showConflictDialog, showWaitDialog, true,
				clearCacheOrNot, new InnerScheduler<InvPo2>() {

					@Override
					public boolean onSyncStart() {
						if (!syncBase)
							return super.onSyncStart();

						return synchMultiData(activity, showConflictDialog,
								false, clearCacheOrNot, scheduler, new Integer[] {
										8, 7, 9, 0, 1
								});
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);

						ErrorCodeNotifier.post(1001006);
					}

					@Override
					public SoftReference<List<InvPo2>> downloadCloudNew()
							throws YSException {
						return SynchrnzTool.downloadInvPoData();
					}

					@Override
					public List<InvPo2> queryForUploadCload()
							throws YSException {
						return SynchrnzTool.queryForUploadCloud(BizType.INVPO2);
					}

					@Override
					public List<InvPo2> queryForUploadCloadWithoutBase(Long entryId) {
						return scheduler.queryForUploadCloadWithoutBase();
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool.hasConflictInvPo(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						InvPo2Service invPo2Dao = (InvPo2Service) BizFactory
								.getCommonDao(BizType.INVPO2);
						invPo2Dao.saveAllInTransaction(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<InvPo2> list)
							throws YSException {
						return SynchrnzTool
								.uploadInvPoData(list, scheduler);
					}
				}, 200, entryId);
	}

	public static void synchInvPu(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<InvPu2> scheduler) {
		synchInvPu(activity, showConflictDialog, showWaitDialog, syncBase, clearCacheOrNot, scheduler, null);
	}

	/**
	 * InvPu2 bills, built the same way as InvPo2: the same base modules, and segments saved
	 * through the INVPU2 common DAO.
	 */
	public static void synchInvPu(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<InvPu2> scheduler, final Long entryId) {

		baseSynchDelta(activity, showConflictDialog, showWaitDialog, true,
				clearCacheOrNot, new InnerScheduler<InvPu2>() {

					@Override
					public boolean onSyncStart() {
						if (!syncBase)
							return super.onSyncStart();
						return synchMultiData(activity, showConflictDialog,
								false, clearCacheOrNot, scheduler, new Integer[] {
										8, 7, 9, 0, 1
								});
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
						ErrorCodeNotifier.post(1001005);
					}

					@Override
					public SoftReference<List<InvPu2>> downloadCloudNew()
							throws YSException {
						return SynchrnzTool.downloadInvPuData();
					}

					@Override
					public List<InvPu2> queryForUploadCload()
							throws YSException {
						return SynchrnzTool.queryForUploadCloud(BizType.INVPU2);
					}

					@Override
					public List<InvPu2> queryForUploadCloadWithoutBase(Long entryId) {
						return scheduler.queryForUploadCloadWithoutBase();
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool.hasConflictInvPu(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						InvPu2Dao invPu2Dao = (InvPu2Dao) BizFactory
								.getCommonDao(BizType.INVPU2);
						invPu2Dao.saveAllInTransaction(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<InvPu2> list)
							throws YSException {
						return SynchrnzTool
								.uploadInvPuData(list, scheduler);
					}
				}, 200, entryId);
	}

	/**
	 * Background InvPu2 sync.
	 */
	public static void synchInvPuBg(boolean syncBase, boolean clearCacheOrNot,
			BaseScheduler<InvPu2> scheduler) {
		synchInvPu(null, false, false, syncBase, clearCacheOrNot, scheduler);
	}

	/**
	 * Settlement accounts use the simple driver: a whole download, a local save, then an upload of
	 * accounts that are not yet synced.
	 */
	public static boolean synchSettAcct(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final BaseScheduler<SettAcct> scheduler) {

		return baseSynchSimple(activity, showConflictDialog, showWaitDialog, syncBase,
				new InnerScheduler2<SettAcct>() {
					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);

						ErrorCodeNotifier.post(1001010);
					}

					@Override
					public List<SettAcct> downloadCloudNew()
							throws YSException {

						return SynchrnzTool.downloadSettAcctData();
					}

					@Override
					public int handleForLocal(List<? extends BaseModel> data) {
						// Pending accounts are marked before the download is saved and marked
						// uploaded after it. The cast assumes every downloaded element is a
						// SettAcct.
						SettAcctManager settAcctDao = (SettAcctManager) BizFactory
								.getCommonDao(BizType.SETTACCT);
						settAcctDao.markPendingAsSyncing();
						settAcctDao.saveAll((List<SettAcct>) data);
						settAcctDao.markUploaded();
						return RESULT_OK;
					}

					@Override
					public boolean uploadToCloud(boolean syncBase)
							throws YSException {
						// A failed query is reported and treated as nothing to upload. Otherwise
						// the saved count must equal the list size for the upload to count as a
						// success.
						List<SettAcct> list = null;
						try {
							list = SynchrnzTool
									.queryForAllSettAcctNoSynch();
						} catch (YSException e) {
							ErrorReporter.reportError(e.getCause());
						}
						if (list != null) {
							RemoteResponse response = SynchrnzTool
									.uploadSettAcctData(list);

							if (!response.isSuccess()
									|| SynchrnzTool
											.saveUploadSettAccts(response) != list
										.size()) {
								scheduler.onUploadCompleted(null, null);
								return false;
							}
						}
						scheduler.onUploadCompleted(null, null);
						return true;
					}
				});
	}

	/**
	 * Sale-version settlement accounts. Local accounts are removed through deleteAll2 before the
	 * download is saved, and nothing is uploaded.
	 */
	public static boolean synchSaleSettAcct(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final BaseScheduler<SettAcct> scheduler) {

		return baseSynchSimple(activity, showConflictDialog, showWaitDialog, syncBase,
				new InnerScheduler2<SettAcct>() {
					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
					}

					@Override
					public List<SettAcct> downloadCloudNew()
							throws YSException {

						return SynchrnzTool.downloadSaleSettAcctData();
					}

					@Override
					public int handleForLocal(List<? extends BaseModel> data) throws YSException {
						SettAcctManager settAcctDao = (SettAcctManager) BizFactory
								.getCommonDao(BizType.SETTACCT);
						// Because the delete runs before the save, a save that throws leaves the
						// table without the removed rows, and the driver reports
						// MSG_FAILURE_DOWNLOAD.
						settAcctDao.deleteAll2();
						settAcctDao.saveAll((List<SettAcct>) data);
						return RESULT_OK;
					}

					@Override
					public boolean uploadToCloud(boolean syncBase) {
						scheduler.onUploadCompleted(null, null);
						return true;
					}
				});
	}

	/**
	 * Background settlement-account sync.
	 */
	public static void synchSettAcctBg(
			final BaseScheduler<SettAcct> scheduler, boolean syncBase) {
		synchSettAcct(null, false, false, syncBase, scheduler);
	}

	/**
	 * Background warranty sync.
	 */
	public static void synchWarrantyBg(final BaseScheduler<Warranty>
													   scheduler, boolean syncBase) {
		synchWarranty(null, false, false, syncBase, scheduler);
	}

	/**
	 * Removes unassigned warranties, then downloads through the paged driver in pages of 500. In
	 * page mode the driver calls only the paged download. Nothing is uploaded and
	 * onUploadCompleted is never called.
	 */
	public static boolean synchWarranty(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final BaseScheduler<Warranty> scheduler) {
		((WarrantyService) BizFactory.getDao(BizType.WARRANTY)).deleteUnassigned();
		return baseSynchSimpleForPageMode(activity, showConflictDialog, showWaitDialog, syncBase, true,
				new InnerScheduler2<Warranty>() {

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
					}

					@Override
					public List<Warranty> downloadCloudNew() {
						//not used
						return null;
					}

					@Override
					public List<Warranty> downloadCloudNew(int page) throws YSException {
						Logger.info(TAG, "enter downloadCloudNew(int page) page = " + page);
						return SynchrnzTool.downloadWarrantyData(page);
					}

					@Override
					public int handleForLocal(List<? extends BaseModel> data) throws YSException {
						Logger.info(TAG, "enter handleForLocal()");
						((WarrantyService)BizFactory.getDao(BizType.WARRANTY)).saveAll(data);
						Logger.info(TAG, "enter handlerForLocal() end");
						return RESULT_OK;
					}

					@Override
					public boolean uploadToCloud(boolean syncBase) {
						return true;
					}
				});
	}

	/**
	 * Assist types: the download is saved in one call, then the available local records are
	 * uploaded, with the Activity and the caller's scheduler passed to the upload helper.
	 */
	public static boolean synchAssist(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final BaseScheduler<Assist> scheduler) {
		return baseSynchSimple(activity, showConflictDialog, showWaitDialog, syncBase,
				new InnerScheduler2<Assist>() {

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);

						ErrorCodeNotifier.post(1009004);
					}

					@Override
					public List<Assist> downloadCloudNew() {
						return SynchrnzTool.downloadAssistData();
					}

					@Override
					public int handleForLocal(List<? extends BaseModel> data) {
						AssistManager assistDao = (AssistManager) BizFactory
								.getDao(BizType.ASSIST);
						assistDao.saveInTransaction(data);
						return RESULT_OK;
					}

					@Override
					public boolean uploadToCloud(boolean syncBase)
							throws YSException {
						// The list to upload is read from the ASSIST DAO at upload time, after the
						// download has been saved.
						return SynchrnzTool.uploadAssistData(
								activity,
								((AssistManager) BizFactory
										.getDao(BizType.ASSIST))
										.queryAvailable(), scheduler);
					}
				});
	}

	/**
	 * Background assist sync with syncBase false.
	 */
	public static void synchAssistBg(BaseScheduler<Assist> scheduler) {
		synchAssist(null, false, false, false, scheduler);
	}

	/**
	 * Runs with syncBase true and clearCache false, so settlement accounts and assist types sync
	 * before receipts.
	 */
	public static void synchReceiptBg(final BaseScheduler<Receipt> scheduler,
			boolean clearCacheOrNot) {
		synchReceipt(null, false, false, true, false, scheduler);
	}

	public static void synchReceipt(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<Receipt> scheduler) {
		synchReceipt(activity, showConflictDialog, showWaitDialog, syncBase, clearCacheOrNot, scheduler, null);
	}

	/**
	 * Receipts. When syncBase is set, settlement accounts (15) and then assist types (9) sync
	 * first, and a failure in either aborts the receipt sync.
	 */
	public static void synchReceipt(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<Receipt> scheduler, final Long entryId) {
		baseSynchDelta(activity, showConflictDialog, showWaitDialog, syncBase,
				clearCacheOrNot, new InnerScheduler<Receipt>() {

					@Override
					public boolean onSyncStart() {
						// Returning true without a base sync lets the driver go on to the
						// download.
						if (!syncBase)
							return true;
						return synchMultiData(activity, showConflictDialog,
								false, clearCacheOrNot, scheduler, new Integer[] {
										15, 9
								});
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);

						ErrorCodeNotifier.post(1001008);
					}

					@Override
					public SoftReference<List<Receipt>> downloadCloudNew()
							throws YSException {
						return SynchrnzTool.downloadReceiptData();
					}

					@Override
					public List<Receipt> queryForUploadCload()
							throws YSException {
						return SynchrnzTool
								.queryForUploadCloud(BizType.RECEIPT);
					}

					@Override
					public List<Receipt> queryForUploadCloadWithoutBase(Long entryId) {
						return scheduler.queryForUploadCloadWithoutBase();
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool
								.hasConflictReceipt(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						ReceiptBusiness receiptDao = (ReceiptBusiness) BizFactory
								.getDao(BizType.RECEIPT);
						receiptDao.saveAll(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<Receipt> list)
							throws YSException {
						return SynchrnzTool.uploadReceiptData(activity, list,
								scheduler);
					}
				}, 200, entryId);
	}

	/**
	 * Runs with syncBase true and clearCache false, so settlement accounts and assist types sync
	 * before payments.
	 */
	public static void synchPaymentBg(BaseScheduler<Payment> scheduler,
			boolean clearCacheOrNot) {
		synchPayment(null, false, false, true, false, scheduler);
	}

	public static void synchPayment(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<Payment> scheduler) {
		synchPayment(activity, showConflictDialog, showWaitDialog, syncBase, clearCacheOrNot, scheduler, null);
	}

	/**
	 * Payments, with the same base modules as receipts, through the generic downloadData helper.
	 */
	public static void synchPayment(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<Payment> scheduler, final Long entryId) {
		baseSynchDelta(activity, showConflictDialog, showWaitDialog, syncBase,
				clearCacheOrNot, new InnerScheduler<Payment>() {

					@Override
					public boolean onSyncStart() {
						if (!syncBase)
							return true;
						return synchMultiData(activity, showConflictDialog,
								false, clearCacheOrNot, scheduler, new Integer[] {
										15, 9
								});
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
						ErrorCodeNotifier.post(1001007);
					}

					@SuppressWarnings("unchecked")
					@Override
					public SoftReference<List<Payment>> downloadCloudNew()
							throws YSException {
						// downloadData returns a reference typed for BaseModel lists, so it is
						// cast through Object to the payment type. The elements themselves are not
						// checked here.
						return (SoftReference<List<Payment>>) (Object) SynchrnzTool
								.downloadData(BizType.PAYMENT);
					}

					@Override
					public List<Payment> queryForUploadCload()
							throws YSException {
						return SynchrnzTool.queryForUploadCloud(BizType.PAYMENT);
					}

					@Override
					public List<Payment> queryForUploadCloadWithoutBase(Long entryId) {
						return scheduler.queryForUploadCloadWithoutBase();
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool
								.hasConflictPayment(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						PaymentBusiness paymentDao = (PaymentBusiness) BizFactory
								.getDao(BizType.PAYMENT);
						paymentDao.saveInTransaction(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<Payment> list)
							throws YSException {
						return SynchrnzTool.uploadPaymentData(activity, list,
								scheduler);
					}
				}, 200, entryId);
	}

	/**
	 * Background transfer sync with syncBase false.
	 */
	public static void syncTransferBg(BaseScheduler<Transfer> scheduler,
			boolean clearCacheOrNot) {
		syncTransfer(null, false, false, false, clearCacheOrNot, scheduler);
	}

	public static void syncTransfer(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<Transfer> scheduler) {
		syncTransfer(activity, showConflictDialog, showWaitDialog, syncBase, clearCacheOrNot, scheduler, null);
	}

	/**
	 * Transfers. When syncBase is set, units, locations, assist types and products sync first.
	 */
	public static void syncTransfer(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<Transfer> scheduler, final Long entryId) {
		baseSynchDelta(activity, showConflictDialog, showWaitDialog, syncBase,
				clearCacheOrNot, new InnerScheduler<Transfer>() {

					@Override
					public boolean onSyncStart() {
						if (!syncBase)
							return true;
						return synchMultiData(activity, showConflictDialog,
								false, clearCacheOrNot, scheduler, new Integer[] {
										8, 7, 9, 0
								});
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
						ErrorCodeNotifier.post(1001009);
					}

					@SuppressWarnings("unchecked")
					@Override
					public SoftReference<List<Transfer>> downloadCloudNew()
							throws YSException {
						return (SoftReference<List<Transfer>>) (Object) SynchrnzTool
								.downloadData(BizType.TRANSFER);
					}

					@Override
					public List<Transfer> queryForUploadCload()
							throws YSException {
						return SynchrnzTool.queryForUploadCloud(BizType.TRANSFER);
					}

					@Override
					public List<Transfer> queryForUploadCloadWithoutBase(Long entryId) {
						return scheduler.queryForUploadCloadWithoutBase();
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool
								.hasConflictTransfer(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						TransferRepository json = (TransferRepository)
								BizFactory.getDao(BizType.TRANSFER);
						json.saveAll(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<Transfer> list)
							throws YSException {
						return SynchrnzTool.uploadTransferData(activity, list,
								scheduler);
					}
				}, 200, entryId);
	}

	public static void synchInvoiinBg(BaseScheduler<InvoiinItem> scheduler,
			boolean clearCacheOrNot) {
		synchInvoiin(null, false, false, true, false, scheduler);
	}

	public static void synchInvoiin(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<InvoiinItem> scheduler) {
		synchInvoiin(activity, showConflictDialog, showWaitDialog, syncBase, clearCacheOrNot, scheduler, null);
	}
	/**
	 * Incoming invoice items, with the same base modules as transfers and the generic downloadData
	 * helper.
	 */
	public static void synchInvoiin(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<InvoiinItem> scheduler, final Long entryId) {
		baseSynchDelta(activity, showConflictDialog, showWaitDialog, syncBase,
				clearCacheOrNot, new InnerScheduler<InvoiinItem>() {

					@Override
					public boolean onSyncStart() {
						if (!syncBase)
							return true;
						return synchMultiData(activity, showConflictDialog,
								false, clearCacheOrNot, scheduler, new Integer[] {
										8, 7, 9, 0
								});
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
						ErrorCodeNotifier.post(1001011);
					}

					@SuppressWarnings("unchecked")
					@Override
					public SoftReference<List<InvoiinItem>> downloadCloudNew()
							throws YSException {
						return (SoftReference<List<InvoiinItem>>) (Object) SynchrnzTool
								.downloadData(BizType.INVOIIN);
					}

					@Override
					public List<InvoiinItem> queryForUploadCload()
							throws YSException {
						return SynchrnzTool
								.queryForUploadCloud(BizType.INVOIIN);
					}

					@Override
					public List<InvoiinItem> queryForUploadCloadWithoutBase(Long entryId) {
						return scheduler.queryForUploadCloadWithoutBase();
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool.hasConflictInvoiin(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						InvoiinItemStore json = (InvoiinItemStore) BizFactory
								.getDao(BizType.INVOIIN);
						json.saveInTransaction(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<InvoiinItem> list)
							throws YSException {
						return SynchrnzTool.uploadInvoiinData(activity, list,
								scheduler);
					}
				}, 200, entryId);
	}

	public static void synchInvoiinBg(boolean syncBase, boolean clearCacheOrNot,
			BaseScheduler<InvoiinItem> scheduler) {
		synchInvoiin(null, false, false, syncBase, clearCacheOrNot, scheduler);
	}

	public static void synchInvoioutBg(BaseScheduler<InvoioutItem> scheduler,
			boolean clearCacheOrNot) {
		synchInvoiout(null, false, false, true, false, scheduler);
	}

	public static void synchInvoiout(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<InvoioutItem> scheduler) {
		synchInvoiout(activity, showConflictDialog, showWaitDialog, syncBase, clearCacheOrNot, scheduler, null);
	}

	/**
	 * Outgoing invoice items, the mirror of the incoming ones.
	 */
	public static void synchInvoiout(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<InvoioutItem> scheduler, final Long entryId) {
		baseSynchDelta(activity, showConflictDialog, showWaitDialog, syncBase,
				clearCacheOrNot, new InnerScheduler<InvoioutItem>() {

					@Override
					public boolean onSyncStart() {
						if (!syncBase)
							return true;
						return synchMultiData(activity, showConflictDialog,
								false, clearCacheOrNot, scheduler, new Integer[] {
										8, 7, 9, 0
								});
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
						ErrorCodeNotifier.post(1001012);
					}

					@SuppressWarnings("unchecked")
					@Override
					public SoftReference<List<InvoioutItem>> downloadCloudNew()
							throws YSException {
						return (SoftReference<List<InvoioutItem>>) (Object) SynchrnzTool
								.downloadData(BizType.INVOIOUT);
					}

					@Override
					public List<InvoioutItem> queryForUploadCload()
							throws YSException {
						return SynchrnzTool
								.queryForUploadCloud(BizType.INVOIOUT);
					}

					@Override
					public List<InvoioutItem> queryForUploadCloadWithoutBase(Long entryId) {
						return scheduler.queryForUploadCloadWithoutBase();
					}

					@Override
					public boolean isConflict(
							List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool.hasConflictInvoiout(local,
								cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						InvoioutItemStore json = (InvoioutItemStore) BizFactory
								.getDao(BizType.INVOIOUT);
						json.saveInTransaction(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<InvoioutItem> list)
							throws YSException {
						return SynchrnzTool.uploadInvoioutData(activity, list,
								scheduler);
					}
				}, 200, entryId);
	}

	public static void synchInvoioutBg(boolean syncBase,
			boolean clearCacheOrNot, BaseScheduler<InvoioutItem> scheduler) {
		synchInvoiout(null, false, false, syncBase, clearCacheOrNot, scheduler);
	}

	public static void synchOtherInBg(BaseScheduler<OtherIn> scheduler,
			boolean clearCacheOrNot) {
		synchOtherIn(null, false, false, true, false, scheduler);
	}

	public static void synchOtherIn(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<OtherIn> scheduler) {
		synchOtherIn(activity, showConflictDialog, showWaitDialog, syncBase, clearCacheOrNot, scheduler, null);
	}

	/**
	 * Other income records. When syncBase is set, assist types, settlement accounts and contacts
	 * sync first.
	 */
	public static void synchOtherIn(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<OtherIn> scheduler, final Long entryId) {
		baseSynchDelta(activity, showConflictDialog, showWaitDialog, syncBase,
				clearCacheOrNot, new InnerScheduler<OtherIn>() {

					@Override
					public boolean onSyncStart() {
						if (!syncBase)
							return true;
						return synchMultiData(activity, showConflictDialog,
								false, clearCacheOrNot, scheduler, new Integer[] {
										9, 15, 1
								});
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
						ErrorCodeNotifier.post(1001013);
					}

					@Override
					public SoftReference<List<OtherIn>> downloadCloudNew()
							throws YSException {
						return SynchrnzTool.downloadOtherInData();
					}

					@Override
					public List<OtherIn> queryForUploadCload()
							throws YSException {
						return SynchrnzTool
								.queryForUploadCloud(BizType.OTHERIN);
					}

					@Override
					public List<OtherIn> queryForUploadCloadWithoutBase(Long entryId) {
						return scheduler.queryForUploadCloadWithoutBase();
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool.hasConflictOtherIn(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						OtherInRecordService json = (OtherInRecordService) BizFactory
								.getDao(BizType.OTHERIN);
						json.saveAll(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<OtherIn> list)
							throws YSException {
						return SynchrnzTool.uploadOtherInData(activity, list,
								scheduler);
					}
				}, 200, entryId);
	}

	public static void synchOtherInBg(boolean syncBase,
			boolean clearCacheOrNot, BaseScheduler<OtherIn> scheduler) {
		synchOtherIn(null, false, false, syncBase, clearCacheOrNot, scheduler);
	}

	public static void synchOtherExBg(BaseScheduler<OtherEx> scheduler,
			boolean clearCacheOrNot) {
		synchOtherEx(null, false, false, true, false, scheduler);
	}

	public static void synchOtherEx(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<OtherEx> scheduler) {
		synchOtherEx(activity, showConflictDialog, showWaitDialog, syncBase, clearCacheOrNot, scheduler, null);
	}

	/**
	 * Other expense records, with the same base modules as other income.
	 */
	public static void synchOtherEx(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean syncBase,
			final boolean clearCacheOrNot, final BaseScheduler<OtherEx> scheduler, final Long entryId) {
		baseSynchDelta(activity, showConflictDialog, showWaitDialog, syncBase,
				clearCacheOrNot, new InnerScheduler<OtherEx>() {

					@Override
					public boolean onSyncStart() {
						if (!syncBase)
							return true;
						return synchMultiData(activity, showConflictDialog,
								false, clearCacheOrNot, scheduler, new Integer[] {
										9, 15, 1
								});
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
						ErrorCodeNotifier.post(1001014);
					}

					@Override
					public SoftReference<List<OtherEx>> downloadCloudNew()
							throws YSException {
						return SynchrnzTool.downloadOtherExData();
					}

					@Override
					public List<OtherEx> queryForUploadCload()
							throws YSException {
						return SynchrnzTool
								.queryForUploadCloud(BizType.OTHEREX);
					}

					@Override
					public List<OtherEx> queryForUploadCloadWithoutBase(Long entryId) {
						return scheduler.queryForUploadCloadWithoutBase();
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return SynchrnzTool.hasConflictOtherEx(local, cloud);
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						OtherExBiz json = (OtherExBiz) BizFactory
								.getDao(BizType.OTHEREX);
						json.saveAll(cloud);
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<OtherEx> list)
							throws YSException {
						return SynchrnzTool.uploadOtherExData(activity, list,
								scheduler);
					}
				}, 200, entryId);
	}

	public static void synchOtherExBg(boolean syncBase,
			boolean clearCacheOrNot, BaseScheduler<OtherEx> scheduler) {
		synchOtherEx(null, false, false, syncBase, clearCacheOrNot, scheduler);
	}

	public static void syncDeleteBg(BaseScheduler<DeleteRecord> scheduler,
			boolean clearCacheOrNot) {
		syncDelete(null, false, false, clearCacheOrNot, scheduler);
	}

	public static void syncDelete(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean clearCacheOrNot,
			final BaseScheduler<DeleteRecord> scheduler) {
		syncDelete(activity, showConflictDialog, showWaitDialog, clearCacheOrNot, scheduler, null);
	}

	/**
	 * Delete records from the cloud, applied to each module's local data. The sync is
	 * download-only: there is no upload list, no conflict check, and the upload step reports
	 * success.
	 */
	public static void syncDelete(Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean clearCacheOrNot,
			final BaseScheduler<DeleteRecord> scheduler, final Long entryId) {
		baseSynchDelta(activity, showConflictDialog, showWaitDialog, true,
				clearCacheOrNot, new InnerScheduler<DeleteRecord>() {

					@Override
					public void onSynchrnzCompleted(int result, String msg) {
						scheduler.onSynchrnzCompleted(result, msg);
					}

					@Override
					public SoftReference<List<DeleteRecord>> downloadCloudNew()
							throws YSException {

						return SynchrnzTool.downloadDeleteData();
					}

					@Override
					public List<DeleteRecord> queryForUploadCload() {
						return null;
					}

					@Override
					public boolean isConflict(List<? extends BaseModel> local,
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						return false;
					}

					@Override
					public int updateOrCreateFromCloud(
							SoftReference<? extends List<? extends BaseModel>> cloud) {
						// Nothing is applied when the reference was cleared, the list is null or
						// the list is empty.
						List<? extends BaseModel> list = null;
						if (cloud == null
								|| (list = cloud.get()) == null
								|| list.isEmpty()) {
							return 0;
						}
						// The editor is opened once and committed each time the delete watermark
						// moves forward.
						SharedPreferences.Editor editor = PreferencesUtil
								.getServiceSharedPreferences().edit();
						DeleteRecord temp;
						for (BaseModel model : list) {
							temp = (DeleteRecord) model;
							// 按删除记录的单据类型分发给对应业务
							switch (temp.getType()) {
							// Each type code goes to one module's DAO: 1 INVENTORY, 2 CONTACK, 3
							// RECEIPT, 4 PAYMENT, 5 INVPU2, 6 INVSA, 7 INVSO, 8 TRANSFER, 9 STAFF,
							// 14 INVPO2, 15 INVOIOUT, 16 INVOIIN, 17 OTHERIN, 18 OTHEREX, 19
							// CAPITALTRANSFER, 20 SALEMEMBER. Any other code is ignored, but its
							// time can still move the watermark.
							case 1:
								InventoryBusiness inventoryDao = (InventoryBusiness) BizFactory
										.getDao(BizType.INVENTORY);
								inventoryDao.markDeleted(temp);
								break;
							case 2:
								ContackBiz contactDao = (ContackBiz) BizFactory
										.getDao(BizType.CONTACK);
								contactDao.markDeleted(temp);
								break;
							case 3:
								ReceiptBusiness receiptDao = (ReceiptBusiness) BizFactory
										.getDao(BizType.RECEIPT);
								receiptDao.invalidateByFid(temp);
								break;
							case 4:
								PaymentBusiness paymentDao = (PaymentBusiness) BizFactory
										.getDao(BizType.PAYMENT);
								paymentDao.invalidateByFid(temp);
								break;
							case 5:
								InvPu2Dao invPu2Dao = (InvPu2Dao) BizFactory
										.getCommonDao(BizType.INVPU2);
								invPu2Dao.cancelByFid(temp);
								break;
							case 6:
								InvSaManager invSaDao = (InvSaManager) BizFactory
										.getDao(BizType.INVSA);
								invSaDao.cancelByFid(temp);
								break;
							case 7:
								SalesOrderBusiness invSoDao = (SalesOrderBusiness) BizFactory
										.getDao(BizType.INVSO);
								invSoDao.cancelByFid(temp);
								break;
							case 8:
								TransferRepository transferDao = (TransferRepository)BizFactory
										.getDao(BizType.TRANSFER);
								transferDao.invalidateByFid(temp);
								break;
							case 9:
								StaffService staffDao = (StaffService) BizFactory
										.getDao(BizType.STAFF);
								staffDao.markDeleted(temp);
								break;
							case 14:
								InvPo2Service invPo2Dao = (InvPo2Service) BizFactory
										.getCommonDao(BizType.INVPO2);
								invPo2Dao.closeByFid(temp);
								break;
							case 15:
								InvoioutItemStore invoiceOutDao = (InvoioutItemStore) BizFactory
										.getDao(BizType.INVOIOUT);
								invoiceOutDao.markDeletedByFid(temp);
								break;
							case 16:
								InvoiinItemStore invoiceInDao = (InvoiinItemStore) BizFactory
										.getDao(BizType.INVOIIN);
								invoiceInDao.markDeletedByFid(temp);
								break;
							case 17:
								OtherInRecordService otherInDao = (OtherInRecordService) BizFactory
										.getDao(BizType.OTHERIN);
								otherInDao.markDeletedByFid(temp);
								break;
							case 18:
								OtherExBiz otherExDao = (OtherExBiz) BizFactory
										.getDao(BizType.OTHEREX);
								otherExDao.markDeletedByFid(temp);
								break;
							case 19:
								CapTransManager capitalTransferDao = (CapTransManager) BizFactory
										.getDao(BizType.CAPITALTRANSFER);
								capitalTransferDao.markDeletedByFid(temp);
								break;
							case 20:
								ContackService saleContackBiz = (ContackService) BizFactory
										.getDao(BizType.SALEMEMBER);
								saleContackBiz.markInvalidByFid(temp);
								break;
							default:
								break;
							}

							// The watermark becomes the newest remote modify time plus one, and it
							// is saved under last_delete_time. For records at 100, 250 and 180 it
							// moves to 101, then 251, and the 180 record leaves it at 251. A
							// record without a time never moves it.
							if (temp.getModifyRemoteTime() != null
									&& temp.getModifyRemoteTime() > getLastDeleteTime()) {
								setLastDeleteTime(temp.getModifyRemoteTime() + 1);
								editor.putLong(
										"last_delete_time",
										getLastDeleteTime());
								editor.commit();
							}
						}
						return 0;
					}

					@Override
					public boolean uploadToCloud(List<DeleteRecord> list) {
						return true;
					}
				}, 200, entryId);
	}

	/**
	 * Posts a fixed set of twenty codes, 1008001 to 1008015 and 1010001 to 1010005, after any
	 * failed sync step, whichever module failed.
	 */
	private static void syncErrorPost() {
		ErrorCodeNotifier.post(1008001);
		ErrorCodeNotifier.post(1008002);
		ErrorCodeNotifier.post(1008003);
		ErrorCodeNotifier.post(1008004);
		ErrorCodeNotifier.post(1008005);
		ErrorCodeNotifier.post(1008006);
		ErrorCodeNotifier.post(1008007);
		ErrorCodeNotifier.post(1008008);
		ErrorCodeNotifier.post(1008009);
		ErrorCodeNotifier.post(1008010);
		ErrorCodeNotifier.post(1008011);
		ErrorCodeNotifier.post(1008012);
		ErrorCodeNotifier.post(1008013);
		ErrorCodeNotifier.post(1008014);
		ErrorCodeNotifier.post(1008015);

		ErrorCodeNotifier.post(1010001);
		ErrorCodeNotifier.post(1010002);
		ErrorCodeNotifier.post(1010003);
		ErrorCodeNotifier.post(1010004);
		ErrorCodeNotifier.post(1010005);
	}

	public static void bindLocalToCloudFdb(DatabaseHelper helper, long fdbServiceId) throws YSException {
	}

	/**
	 * Checks five kinds of local data through DAOs built on the given helper rather than from
	 * BizFactory. It returns true at the first kind that reports something, so later queries are
	 * skipped. The order decides only which queries run.
	 */
	public static boolean checkHasLocalData(DatabaseHelper helper) throws YSException {
		if (new ContackBiz(helper).hasUnuploadedData()) return true;
		if (new InventoryBusiness(helper).hasLocalInventory()) return true;
		if (new LocationDao(helper).hasLocalOnlyData()) return true;
		if (new UnitDataManager(helper).hasUnsyncedUnits()) return true;
		if (new InvSaManager(helper).hasPendingBill()) return true;

		return false;
	}

	/**
	 * Fetches balances for the given contacts in one request and writes each returned balance to
	 * the local contact with that fid. The callback receives null for a null list, for a null
	 * parse result and after a YSException, JSONException or SQLException. It receives the balance
	 * map on success.
	 */
	public static void synchContackDebt(final SilientScheduler sche, final List<Contack> contacks) {
		if (contacks == null) {
			sche.onCompleted(null);
			return;
		}
		StringBuffer sb = new StringBuffer();
		// Null contacts are skipped. Fids are joined with commas, so contacts with fids 11 and 12
		// send 11,12.
		for (int i = 0; i < contacks.size(); i++) {
			Contack contack = contacks.get(i);
			if (contack != null) {
				sb.append(contacks.get(i).getFid());
				if (i != (contacks.size() - 1)) {
					sb.append(",");
				}
			}
		}

		Map<String, String> result = null;
		try {
			ContackRemoteApi remote = (ContackRemoteApi) BizFactory
					.getRemote(BizType.CONTACK);
			RemoteResponse response = remote
					.fetchBalances(sb.toString());
			JSONObject json = response.getJsonObject();
			result = ContactJsonMapper.parseBalanceMap(json);
			if (result == null) {
				sche.onCompleted(null);
				return;
			}
			for (String contackFid : result.keySet()) {
				((ContackBiz) BizFactory.getDao(BizType.CONTACK))
						.updateDebt(contackFid, result.get(contackFid));
			}
		} catch (YSException e) {
			sche.onCompleted(null);
			e.printStackTrace();
			return;
		} catch (JSONException e) {
			sche.onCompleted(null);
			e.printStackTrace();
			return;
		} catch (SQLException e) {
			sche.onCompleted(null);
			e.printStackTrace();
			return;
		}
		sche.onCompleted(result);
	}

	/**
	 * Refreshes the remaining quantity for one batch of at most 25 items, starting at position i
	 * and reading ids from the scheduler. With 60 items and i = 25, positions 25 to 49 are sent
	 * and i ends at 50. On success onCompleted gets null. A null parse result or an exception
	 * returns without calling it.
	 */
	public static void synchInventoryQty(final SilientScheduler sche, int i) {
		StringBuffer sb = new StringBuffer();
		for (int j = 0; j < 25 && i < sche.getCount(); j++, i++) {
			sb.append(sche.getItemIdAtPosition(i));
			sb.append(",");
		}
		// The loop has advanced i, so i = 0 here means the start was 0 and nothing was appended.
		// Otherwise the trailing comma is removed.
		if (i != 0)
			sb.delete(sb.length() - 1, sb.length());
		InventoryApi remote;

		Map<String, String> result = null;
		try {
			remote = (InventoryApi) BizFactory
					.getRemote(BizType.INVENTORY);
			RemoteResponse response = remote
					.getSurplusQty(sb.toString(), (Location) null);
			JSONObject json = response.getJsonObject();
			result = InventoryConverter.parseInventoryQtys(json);
			if (result == null)
				return;
			for (String invFid : result.keySet()) {
				((InventoryBusiness) BizFactory
						.getDao(BizType.INVENTORY))
						.updateQtyByFid(invFid, result.get(invFid));
			}
		} catch (YSException e) {
			e.printStackTrace();
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		} catch (SQLException e) {
			e.printStackTrace();
			return;
		}
		sche.onCompleted(null);
	}

	/**
	 * Refreshes quantities for the given products. A location whose id is Long.MAX_VALUE fetches
	 * surplus quantities and writes them to the products. Any other location with an id fetches
	 * that location's quantities and stores matching rows in the location-inventory table. A null
	 * location or id fetches nothing and calls back with null. A null product list does nothing
	 * and makes no callback.
	 */
	public static void synchInventoryQty(final SilientScheduler sche,
										 List<Inventory> inventorys, Location location, Long skuId) {
		if (inventorys != null) {
			StringBuffer sb = new StringBuffer();
			// Maps each product's fid to its local id, both as strings, so a response row that
			// names invId by fid can be stored under the local id.
			Map<String, String> inventoryIdByFid = new HashMap<String, String>();
			for (int i = 0; i < inventorys.size(); i++) {
				if (inventorys.get(i) != null && inventorys.get(i).getFid() != null) {
					sb.append(inventorys.get(i).getFid());
					inventoryIdByFid.put(String.valueOf(inventorys.get(i).getFid()), String.valueOf(inventorys.get(i).getId()));
					if (i != (inventorys.size() - 1)) {
						sb.append(",");
					}
				}
			}

			InventoryApi remote;

			Map<String, String> result = null;
			try {
				remote = (InventoryApi) BizFactory
						.getRemote(BizType.INVENTORY);
				// Long.MAX_VALUE is the id that selects the surplus branch further down. Every
				// other non-null id is queried as a single location. A non-zero skuId switches the
				// parsing to per-SKU quantities in both branches.
				if (location != null && location.getId() != null && location.getId() != Long.MAX_VALUE) {
					RemoteResponse response = remote
							.getAllInvQty(sb.toString(), location);
					JSONObject rootObject = response.getJsonObject();
					if (skuId != null && 0 != skuId) {//按sku来保存
						result = InventoryConverter.parseSkuQtys(rootObject, skuId);
					} else {
						result = InventoryConverter.parseLocationQtys(rootObject, location.getLocationid());
					}

					if (rootObject != null) {
						JSONArray ja = rootObject.optJSONArray("list");
						if (ja != null && ja.length() > 0) {
							for (int i = 0; i < ja.length(); i++) {
								String qty = ((JSONObject) ja.get(i)).optString("qty");
								String locationId = ((JSONObject) ja.get(i)).optString("locationId");
								String invId = ((JSONObject) ja.get(i)).optString("invId");
								String skuIdStr = ((JSONObject) ja.get(i)).optString("skuId", "0");//无的时候返回0
								// Only rows for this location are stored. Rows for other locations
								// in the same response are ignored.
								if (!TextUtils.isEmpty(locationId) && location.getLocationid() != null && locationId.equals(String.valueOf(location.getLocationid()))) {
									((LocationInventoryDao) BizFactory
											.getCommonDao(BizType.LOCATION_INVENTORY)).saveRemainQty(String.valueOf(location.getId()),
											inventoryIdByFid.get(invId), skuIdStr, qty);
								}
							}
						}
					}
				} else if (location != null && location.getId() != null && location.getId() == Long.MAX_VALUE) {
					RemoteResponse response = remote
							.getSurplusQty(sb.toString(), location);
					JSONObject json = response.getJsonObject();
					if (skuId != null && 0 != skuId) {//按sku来保存
						result = InventoryConverter.parseSkuQtys(json, skuId);
					} else {
						result = InventoryConverter.parseInventoryQtys(json);
					}

					if (result == null)
						return;
					for (String invFid : result.keySet()) {
						((InventoryBusiness) BizFactory
								.getDao(BizType.INVENTORY))
								.updateQtyByFid(invFid, result.get(invFid));
					}
				}
			} catch (YSException e) {
				e.printStackTrace();
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			} catch (SQLException e) {
				e.printStackTrace();
				return;
			}
			sche.onCompleted(result);
		}

	}

	public static long getLastSyncAllTime() {
		return LAST_SYNC_ALL_TIME;
	}

	public static void setLastSyncAllTime(long lastSyncAllTime) {
		LAST_SYNC_ALL_TIME = lastSyncAllTime;
	}

	/**
	 * Watermark for delete records. syncDelete raises it and saves it under last_delete_time. This
	 * field itself starts at zero in each new process.
	 */
	private static long LAST_DELETE_TIME = 0;

	public static long getLastDeleteTime() {
		return LAST_DELETE_TIME;
	}

	public static void setLastDeleteTime(long lastDeleteTime) {
		LAST_DELETE_TIME = lastDeleteTime;
	}

	public static boolean isAutoSync() {
		return IS_AUTO_SYNC;
	}

	/**
	 * Changing the flag acts at once: syncAtTimes either replaces the timer or cancels it.
	 */
	public static void setAutoSync(boolean isAutoSync) {
		IS_AUTO_SYNC = isAutoSync;
		syncAtTimes();
	}

	/***
	 * 定时同步策略
	 */
	private static boolean IS_AUTO_SYNC;
	/**
	 * The executor comes from TaskExecutor and runs the periodic check. It is volatile so a write
	 * from the thread that toggles auto sync is visible to other threads.
	 */
	private static volatile ScheduledExecutorService mAutoSyncService;

	/**
	 * Cancels any scheduled task first, so repeated calls replace the previous timer instead of
	 * adding another. With auto sync on and the service not expired, it schedules a check one
	 * second from now and every 1800 seconds after that. Each check starts syncAll only when more
	 * than 30 minutes have passed since the last start.
	 */
	public static void syncAtTimes() {
		if (!isAutoSync()) {
			cancelAutoTask();
			return;
		}
		cancelAutoTask();
		mAutoSyncService = TaskExecutor.getScheduledExecutor();

		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				// If the last start was at 1,000,000 ms, a tick at 2,700,000 ms (1,700,000
				// elapsed) is skipped and a tick at 2,900,000 ms runs the chain.
				if ((currentTime - getLastSyncAllTime()) > SYNC_INTERVAL) {
					syncAll();
				}
			}
		};

		if (!ServiceHelper.isServiceExpired()) {
			mAutoSyncTask = mAutoSyncService.scheduleAtFixedRate(runnable, 1, SYNC_INTERVAL / 1000,
					TimeUnit.SECONDS); // 设置时间单位为秒
		}

	}

	/**
	 * Handle to the scheduled check, used only for cancelling it.
	 */
	private static Future mAutoSyncTask;

	/**
	 * Cancels, with interruption, only a task that is neither done nor cancelled. The executor is
	 * left running for later schedules.
	 */
	public static void cancelAutoTask() {
		if (mAutoSyncTask != null && !mAutoSyncTask.isDone()
				&& !mAutoSyncTask.isCancelled()) { // 判断任务是否完成或是被取消
			mAutoSyncTask.cancel(true);
		}
	}

	/**
	 * DAO and remote for capital transfers, fetched on first use by the chain and reused on later
	 * runs.
	 */
	private static CapTransManager mCapTransBiz;
	private static CapTransRemote mCapTransRBiz;

	/**
	 * 定时上传所有资料
	 */
	private static void syncAll() {
		// The automatic chain runs only on Wi-Fi. The start time is recorded before the chain
		// runs, so the 30-minute gap is measured from one start to the next, not from the end of a
		// chain.
		if (NetworkUtils.isWifiConnected(YSApplication.getAppContext())) {
			setLastSyncAllTime(System.currentTimeMillis()); // 修改最后一次开始同步的时间，开始同步时初始化
			if (YSApplication.getFdb() != null) {
				Logger.error("sync_trace", "开始同步");
				startInventoryBg(true);
			}
		}
	}

	/**
	 * First link of the automatic chain. Products sync only for users who can query UNIT,
	 * INVLOCTION and INVENTORY. On RESULT_OK the chain goes on to contacts, and on any other
	 * result it ends here. Without those rights the chain goes straight to contacts.
	 */
	private static void startInventoryBg(final boolean clearCache) {
		if (UserRightManager.getInstance().canQuery("UNIT")
				&& UserRightManager.getInstance().canQuery("INVLOCTION")
				&& UserRightManager.getInstance().canQuery("INVENTORY")) {
			SynchManager.synchInventoryBg(new BaseScheduler<Inventory>() {

				@Override
				public void onUploadCompleted(List list, List list2) {
				}

				@Override
				public void onSynchrnzCompleted(int result, String msg) {
					if (isOk(result))
						startContackBg(clearCache);
				}
			}, clearCache);

		} else {
			startContackBg(clearCache);

		}
	}

	private static boolean isOk(int result) {
		return result == RESULT_OK;
	}

	/**
	 * Uploads product images in the background and goes on to contacts only on RESULT_OK.
	 */
	private static void startInventoryImgBg(final boolean clearCache) {
		SynchManager.synchInventoryImgBg(new BaseScheduler<BaseModel>() {

			@Override
			public void onUploadCompleted(List list, List list2) {
			}

			@Override
			public void onSynchrnzCompleted(int result, String msg) {
				if (isOk(result))
					startContackBg(clearCache);
			}
		}, clearCache);
	}

	/**
	 * Contacts sync when the user can query BU or PUR. As with products, only RESULT_OK continues
	 * the chain, here to staff.
	 */
	private static void startContackBg(final boolean clearCache) {
		if (UserRightManager.getInstance().canQuery("BU")
				|| UserRightManager.getInstance().canQuery("PUR")) {
			SynchManager.synchContackBg(new BaseScheduler<Contack>() {

				@Override
				public void onUploadCompleted(List list, List list2) {
				}

				@Override
				public void onSynchrnzCompleted(int result, String msg) {
					if (isOk(result))
						startStaffBg(clearCache);
				}
			}, true);
		} else {
			startStaffBg(clearCache);
		}
	}

	/**
	 * Staff always sync, with no rights check, and the chain continues to receipts whatever the
	 * result.
	 */
	private static void startStaffBg(final boolean clearCache) {
		SynchManager.synchStaffBg(false, false, new BaseScheduler<Staff>() {

			@Override
			public void onUploadCompleted(List list, List list2) {
			}

			@Override
			public void onSynchrnzCompleted(int result, String msg) {
				startReceiptBg(clearCache);
			}
		});
	}

	/**
	 * From receipts onward, each link continues on any result, and a missing right skips straight
	 * to the next link.
	 */
	private static void startReceiptBg(final boolean clearCache) {
		boolean canQuery = UserRightManager.getInstance().canQuery("RECEIPT"); // 是否有收款权限
		if (!canQuery) {
			startPaymentBg(clearCache);
		} else {
			SynchManager.synchReceiptBg(new BaseScheduler<Receipt>() {

				@Override
				public void onUploadCompleted(List list, List list2) {
				}

				@Override
				public void onSynchrnzCompleted(int result, String msg) {
					startPaymentBg(clearCache);
				}
			}, clearCache);
		}
	}

	/**
	 * Payments need the PAYMENT right. The chain then goes on to InvPu2 bills.
	 */
	private static void startPaymentBg(final boolean clearCache) {
		boolean canQuery = UserRightManager.getInstance().canQuery("PAYMENT"); // 是否有付款权限
		if (!canQuery) {
			startInvPuBg(clearCache);
		} else {
			SynchManager.synchPaymentBg(new BaseScheduler<Payment>() {

				@Override
				public void onUploadCompleted(List list, List list2) {
				}

				@Override
				public void onSynchrnzCompleted(int result, String msg) {
					startInvPuBg(clearCache);
				}
			}, clearCache);
		}
	}

	/**
	 * InvPu2 bills run when the user has PU or PUBACK. syncBase false keeps the base modules out
	 * of the background run.
	 */
	private static void startInvPuBg(final boolean clearCache) {
		boolean canQuery = UserRightManager.getInstance().canQuery("PU");
		boolean canQuery1 = UserRightManager.getInstance().canQuery("PUBACK");
		if (!canQuery && !canQuery1) {
			startInvPoBg(clearCache);
		} else {

			SynchManager.synchInvPuBg(false, clearCache, new BaseScheduler<InvPu2>() {

				@Override
				public void onUploadCompleted(List list, List list2) {
				}

				@Override
				public void onSynchrnzCompleted(int result, String msg) {
					startInvPoBg(clearCache);
				}
			});
		}
	}

	/**
	 * InvPo2 bills need the PO right.
	 */
	private static void startInvPoBg(final boolean clearCache) {
		if (!UserRightManager.getInstance().canQuery("PO")) { // 采购订单没权限
			startInvSaBg(clearCache);
		} else {
			SynchManager.synchInvPoBg(false, clearCache, new BaseScheduler<InvPo2>() {

				@Override
				public void onUploadCompleted(List list, List list2) {
				}

				@Override
				public void onSynchrnzCompleted(int result, String msg) {
					startInvSaBg(clearCache);
				}
			});
		}
	}

	/**
	 * Sales bills run when the user has SA or SABACK, again with syncBase false.
	 */
	private static void startInvSaBg(final boolean clearCache) {
		boolean canQuery = UserRightManager.getInstance().canQuery("SA"); // 是否有销售权限
		boolean canQuery1 = UserRightManager.getInstance().canQuery("SABACK");
		if (!canQuery && !canQuery1) {
			startInvSoBg(clearCache);
		} else {
			SynchManager.synchInvSaBg(false, clearCache, new BaseScheduler<InvSa>() {

				@Override
				public void onUploadCompleted(List list, List list2) {
				}

				@Override
				public void onSynchrnzCompleted(int result, String msg) {
					startInvSoBg(clearCache);
				}
			});
		}
	}

	/**
	 * Sales orders need the SO right.
	 */
	private static void startInvSoBg(final boolean clearCache) {
		boolean canQuery = UserRightManager.getInstance().canQuery("SO"); // 是否有销售订单权限
		if (!canQuery) {
			startInvoiinBg(clearCache);
		} else {
			SynchManager.synchInvSoBg(false, clearCache, new BaseScheduler<InvSo>() {

				@Override
				public void onUploadCompleted(List list, List list2) {
				}

				@Override
				public void onSynchrnzCompleted(int result, String msg) {
					startInvoiinBg(clearCache);
				}
			});
		}
	}

	/**
	 * Incoming invoice items need the IO right.
	 */
	private static void startInvoiinBg(final boolean clearCache) {
		boolean canQuery = UserRightManager.getInstance().canQuery("IO");
		if (canQuery) {
			SynchManager.synchInvoiinBg(false, clearCache, new BaseScheduler<InvoiinItem>() {

				@Override
				public void onUploadCompleted(List list, List list2) {
				}

				@Override
				public void onSynchrnzCompleted(int result, String msg) {
					startInvoioutBg(clearCache);
				}
			});
		} else {
			startInvoioutBg(clearCache);
		}
	}

	/**
	 * Outgoing invoice items need the OO right.
	 */
	private static void startInvoioutBg(final boolean clearCache) {
		boolean canQuery = UserRightManager.getInstance().canQuery("OO");
		if (canQuery) {
			SynchManager.synchInvoioutBg(false, clearCache, new BaseScheduler<InvoioutItem>() {

				@Override
				public void onUploadCompleted(List list, List list2) {
				}

				@Override
				public void onSynchrnzCompleted(int result, String msg) {
					startOtherInBg(clearCache);
				}
			});
		} else {
			startOtherInBg(clearCache);
		}
	}

	/**
	 * Other income needs the QTSR right.
	 */
	private static void startOtherInBg(final boolean clearCache) { // 其他收入权限
		boolean canQuery = UserRightManager.getInstance().canQuery("QTSR");
		if (canQuery) {
			SynchManager.synchOtherInBg(false, clearCache, new BaseScheduler<OtherIn>() {

				@Override
				public void onUploadCompleted(List list, List list2) {
				}

				@Override
				public void onSynchrnzCompleted(int result, String msg) {
					startOtherExBg(clearCache);
				}
			});
		} else {
			startOtherExBg(clearCache);
		}
	}

	/**
	 * Other expense needs the QTZC right, and the chain then goes on to capital transfers.
	 */
	private static void startOtherExBg(final boolean clearCache) { // 其他支出权限
		boolean canQuery = UserRightManager.getInstance().canQuery("QTZC");
		if (canQuery) {
			SynchManager.synchOtherExBg(false, clearCache, new BaseScheduler<OtherEx>() {

				@Override
				public void onUploadCompleted(List list, List list2) {
				}

				@Override
				public void onSynchrnzCompleted(int result, String msg) {
					startCapTransBg(clearCache);
				}
			});
		} else {
			startCapTransBg(clearCache);
		}
	}

	/**
	 * Capital transfers use the remote's async fetchUpdates rather than the synch drivers. The
	 * chain continues to transfers from the callback: directly in onAsyncResponse, and from a
	 * newly started thread in onFailure.
	 */
	private static void startCapTransBg(final boolean clearCache) {
		boolean canQuery = UserRightManager.getInstance().canQuery("ZJZZ");
		if (canQuery) {
			if (mCapTransBiz == null) {
				mCapTransBiz = (CapTransManager) BizFactory.getDao(BizType.CAPITALTRANSFER);
			}
			if (mCapTransRBiz == null) {
				mCapTransRBiz = (CapTransRemote) BizFactory.getRemote(BizType.CAPITALTRANSFER);
			}
			mCapTransRBiz.fetchUpdates(mCapTransBiz, new AbstractResponseCallback() {
				@Override
				public void onFailure(Request request, Exception e) {
					e.printStackTrace();
					new Thread(new Runnable() {
						@Override
						public void run() {
							startTransferBg(clearCache);
						}
					}).start();
				}

				@Override
				public boolean onAsyncResponse(RemoteResponse response) {
					// The next link starts before the superclass handles the response, and its
					// return value is passed back unchanged.
					startTransferBg(clearCache);
					return super.onAsyncResponse(response);
				}
			});
		} else {
			startTransferBg(clearCache);
		}
	}

	/**
	 * Transfers need the TF right. The chain then ends with the delete records.
	 */
	private static void startTransferBg(final boolean clearCache) {
		if (UserRightManager.getInstance().canQuery("TF")) { // 下载调拨单
			SynchManager.syncTransferBg(new BaseScheduler<Transfer>() {

				@Override
				public void onUploadCompleted(List list, List list2) {
				}

				@Override
				public void onSynchrnzCompleted(int result, String msg) {
					startDeleteBg(clearCache);
				}
			}, clearCache);
		} else {
			startDeleteBg(clearCache);
		}
	}

	/**
	 * Last link. After the delete records, the unsynced list is rebuilt through syncError on
	 * RESULT_ERROR and through syncSuccess on any other result. Both rebuild the same way and
	 * differ only in the log line.
	 */
	private static void startDeleteBg(boolean clearCache) {
		SynchManager.syncDeleteBg(new BaseScheduler<DeleteRecord>() {

			@Override
			public void onUploadCompleted(List list, List list2) {
			}

			@Override
			public void onSynchrnzCompleted(int result, String msg) {
				if (result == RESULT_ERROR)
					syncError();
				else {
					syncSuccess();

				}
			}
		}, true);
	}

	/**
	 * 同步多个模块
	 *
	 * @param activity
	 * @param showConflictDialog
	 * @param showWaitDialog
	 * @param clearCacheOrNot
	 * @param scheduler
	 * @param args               同步模块对应的编号
	 */

	public static boolean synchMultiData(final Activity activity,
			final boolean showConflictDialog, final boolean showWaitDialog, final boolean clearCacheOrNot,
			final BaseScheduler<? extends BaseModel> scheduler, Object... args) {
		// Null or empty args mean there is nothing to sync, which counts as success.
		if (args == null || args.length == 0) {
			return true;
		}
		// Modules run one after another in the order given. Non-Integer args and numbers without a
		// branch are skipped. The numbers are 9 assist, 11 staff, 0 products, 7 locations, 8
		// units, 1 contacts, 20 sale members, 3 sales bills, 15 settlement accounts and 21 sale
		// settlement accounts. The first sync that returns false ends the call with false, so with
		// args 8, 7, 9 a failed unit sync skips locations and assist types.
		for (Object arg : args) {

			if (!(arg instanceof Integer)) {
				continue;
			}

			int bit = ((Integer) arg).intValue();

			if (9 == bit) {
				// Each child scheduler forwards only RESULT_ERROR to the outer scheduler, with the
				// module's label put before the message. Success and cancel stay silent. A toast
				// appears only when the conflict prompt is allowed, and settlement accounts and
				// products show none.
				BaseScheduler<Assist> temp_scheduler = new BaseScheduler<Assist>() {

					@Override
					public void onUploadCompleted(List list, List list2) {
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {

						if (result == RESULT_ERROR) {
							if (showConflictDialog) {
								ToastUtil.showToast(
										YSApplication.getAppContext(), "存在同步失败的辅助类型");
							}
							scheduler.onSynchrnzCompleted(RESULT_ERROR, "辅助类型"
									+ msg);

						}
					}
				};
				boolean syncAssistSuccess = synchAssist(activity,
						showConflictDialog, false, clearCacheOrNot, temp_scheduler);
				if (!syncAssistSuccess)
					return false;
			}

			if (11 == bit) {
				BaseScheduler<Staff> temp_scheduler = new BaseScheduler<Staff>() {

					@Override
					public void onUploadCompleted(List list, List list2) {
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {

						// The staff label comes from a string resource that differs between the
						// sale version and other versions.
						String staff = null;
						if (YSApplication.isSaleVersion()) {
							staff = YSApplication.getAppContext()
									.getString(R.string.sale_role_cashier);
						} else {
							staff = YSApplication.getAppContext()
									.getString(R.string.info_employee);
						}
						if (result == RESULT_ERROR) {
							if (showConflictDialog) {
								ToastUtil.showToast(
										YSApplication.getAppContext(), "存在同步失败的" + staff);
							}
							scheduler.onSynchrnzCompleted(RESULT_ERROR, staff
									+ msg);

						}
					}
				};
				boolean syncStaffSuccess = synchStaff(activity,
						showConflictDialog, false, false, clearCacheOrNot,
						temp_scheduler);
				if (!syncStaffSuccess)
					return false;
			}

			if (0 == bit) {
				BaseScheduler<Inventory> temp_scheduler = new BaseScheduler<Inventory>() {

					@Override
					public void onUploadCompleted(List list, List list2) {
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {

						if (result == RESULT_ERROR) {
							scheduler.onSynchrnzCompleted(RESULT_ERROR, "商品"
									+ msg);

						}
					}
				};
				// Products are the only child given showWaitDialog, and they always run with
				// syncBase false, so they do not start their own base sync inside this one.
				boolean syncInventorySuccess = synchInventory(activity,
						showConflictDialog, showWaitDialog, false, false,
						temp_scheduler);
				if (!syncInventorySuccess)
					return false;
			}

			if (7 == bit) {
				BaseScheduler<Location> temp_scheduler = new BaseScheduler<Location>() {

					@Override
					public void onUploadCompleted(List list, List list2) {
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {

						if (result == RESULT_ERROR) {
							if (showConflictDialog) {
								ToastUtil.showToast(
										YSApplication.getAppContext(), "存在同步失败的仓库");
							}
							scheduler.onSynchrnzCompleted(RESULT_ERROR, "仓库"
									+ msg);

						}
					}
				};
				boolean syncLocationSuccess = synchLocation(activity,
						showConflictDialog, false, clearCacheOrNot, temp_scheduler);
				if (!syncLocationSuccess)
					return false;
			}

			if (8 == bit) {
				BaseScheduler<UnitType> temp_scheduler = new BaseScheduler<UnitType>() {

					@Override
					public void onUploadCompleted(List list, List list2) {
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {

						if (result == RESULT_ERROR) {
							if (showConflictDialog) {
								ToastUtil.showToast(
										YSApplication.getAppContext(), "存在同步失败的单位");
							}
							scheduler.onSynchrnzCompleted(RESULT_ERROR, "单位"
									+ msg);

						}
					}
				};
				boolean syncUnitSuccess = synchUnit(activity,
						showConflictDialog, false, clearCacheOrNot, temp_scheduler);
				if (!syncUnitSuccess)
					return false;
			}

			if (1 == bit) {
				BaseScheduler<Contack> temp_scheduler = new BaseScheduler<Contack>() {

					@Override
					public void onUploadCompleted(List list, List list2) {
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {

						if (result == RESULT_ERROR) {
							if (showConflictDialog) {
								ToastUtil.showToast(
										YSApplication.getAppContext(),
										"存在同步失败的客户/供应商");
							}
							scheduler.onSynchrnzCompleted(RESULT_ERROR, "客商"
									+ msg);

						}
					}
				};
				boolean syncContackSuccess = synchContack(activity,
						showConflictDialog, false, clearCacheOrNot, temp_scheduler);
				if (!syncContackSuccess)
					return false;
			}

			if (20 == bit) {
				BaseScheduler<Contack> temp_scheduler = new BaseScheduler<Contack>() {

					@Override
					public void onUploadCompleted(List list, List list2) {
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {

						if (result == RESULT_ERROR) {
							if (showConflictDialog) {
								ToastUtil.showToast(
										YSApplication.getAppContext(), "存在同步失败的会员");
							}
							scheduler.onSynchrnzCompleted(RESULT_ERROR, "会员"
									+ msg);

						}
					}
				};
				boolean syncSaleMemberSuccess = synchSaleMember(activity,
						showConflictDialog, false, clearCacheOrNot, temp_scheduler);
				if (!syncSaleMemberSuccess)
					return false;
			}

			if (3 == bit) {
				BaseScheduler<InvSa> temp_scheduler = new BaseScheduler<InvSa>() {

					@Override
					public void onUploadCompleted(List list, List list2) {
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {

						if (result == RESULT_ERROR) {
							if (showConflictDialog) {
								ToastUtil.showToast(
										YSApplication.getAppContext(), "存在同步失败的销货单");
							}

							scheduler.onSynchrnzCompleted(RESULT_ERROR, "销货单"
									+ msg);

						}
					}
				};
				boolean syncinvSaSuccess = synchInvSa(activity,
						showConflictDialog, false, false, clearCacheOrNot,
						temp_scheduler);
				if (!syncinvSaSuccess)
					return false;
			}

			if (15 == bit) {
				BaseScheduler<SettAcct> temp_scheduler = new BaseScheduler<SettAcct>() {

					@Override
					public void onUploadCompleted(List list, List list2) {
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {

						if (result == RESULT_ERROR) {
							scheduler.onSynchrnzCompleted(RESULT_ERROR, "结算账户"
									+ msg);

						}
					}
				};
				boolean syncSettAcctSuccess = synchSettAcct(activity,
						showConflictDialog, false, clearCacheOrNot, temp_scheduler);
				if (!syncSettAcctSuccess)
					return false;
			}

			if (21 == bit) {
				BaseScheduler<SettAcct> temp_scheduler = new BaseScheduler<SettAcct>() {

					@Override
					public void onUploadCompleted(List list, List list2) {
					}

					@Override
					public void onSynchrnzCompleted(int result, String msg) {

						if (result == RESULT_ERROR) {
							scheduler.onSynchrnzCompleted(RESULT_ERROR, "结算账户"
									+ msg);

						}
					}
				};
				boolean syncSettAcctSuccess = synchSaleSettAcct(activity,
						showConflictDialog, false, clearCacheOrNot, temp_scheduler);
				if (!syncSettAcctSuccess)
					return false;
			}

		}

		return true;
	}

	// 同步模块对应的BIT编号
	public static int BIT_PU_LIST = 0x0001;
	public static int BIT_SA_LIST = 0x0002;
	public static int BIT_SO_LIST = 0x0004;
	public static int BIT_INVENTORY = 0x0008;
	public static int BIT_CONTACK = 0x0010;
	public static int BIT_LOCATION = 0x0020;
	public static int BIT_UNIT = 0x0040;
	public static int BIT_RECEIPT = 0x0080;
	public static int BIT_PAYMENT = 0x0100;
	public static int BIT_TRANSFER = 0x0200;
	public static int BIT_STAFF = 0x0400;
	public static int BIT_PO_LIST = 0x0800;
	public static int BIT_INVOIIN = 0x1000;
	public static int BIT_INVOIOUT = 0x2000;
	public static int BIT_OTHERIN = 0x4000;
	public static int BIT_OTHEREX = 0x8000;

	/**
	 * BIT_SALEMEMBER lies outside BIT_ALL's sixteen bits. updateUnsyncData(BIT_ALL) therefore does
	 * not reload sale members, and SALEMEMBER_LIST keeps whatever it held before.
	 */
	public static int BIT_SALEMEMBER = 0x100000;

	/**
	 * 0xffff covers the sixteen flags from BIT_PU_LIST (0x0001) to BIT_OTHEREX (0x8000).
	 */
	public static int BIT_ALL = 0xffff;

	/**
	 * Both end-of-chain handlers log a line and reload every list covered by BIT_ALL.
	 */
	protected static void syncError() {
		Logger.error("sync_trace", "同步失败");
		updateUnsyncData(BIT_ALL);
	}

	protected static void syncSuccess() {
		Logger.error("sync_trace", "同步成功");
		updateUnsyncData(BIT_ALL);
	}

	/**
	 * Loads the syncable locations and sets each tempid to its local id as text, so id 42 gets
	 * tempid 42.
	 */
	private static List<Location> getLocationList() throws YSException {
		List<Location> locations = ((LocationDao) BizFactory.getCommonDao(BizType.LOCATION)).listSyncable();
		if (locations != null) {
			for (int index = 0, size = locations.size(); index < size; index++) {
				locations.get(index).setTempid("" + locations.get(index).getId());
			}
		}
		return locations;
	}

	/**
	 * Loads every unit type for the current service with its units, and sets the tempid of each
	 * type and each unit to its own local id as text.
	 */
	public static List<UnitType> getUnitTypeList() throws YSException {
		List<UnitType> allUnitsTypes = ((UnitTypeBiz) BizFactory.getCommonDao(BizType.UNITTYPE)).listAllWithUnits(
				YSApplication.getServiceId());
		if (allUnitsTypes != null) {
			for (int index = 0, size = allUnitsTypes.size(); index < size; index++) {
				allUnitsTypes.get(index).setTempid("" + allUnitsTypes.get(index).getId());
				List<Unit> units = allUnitsTypes.get(index).getUnits();
				if (units != null) {
					for (int j = 0, s2 = units.size(); j < s2; j++) {
						allUnitsTypes.get(index).getUnits().get(j).setTempid("" + allUnitsTypes.get(index).getUnits().get(j).getId());
					}
				}

			}
		}
		return allUnitsTypes;
	}

	/**
	 * For each flag set in bits, the matching list is cleared, queried again and replaced. A query
	 * exception leaves the cleared, empty list in place, and a null result is swapped for a new
	 * empty list. Lists whose flags are not set are left alone. For example, bits = BIT_UNIT |
	 * BIT_STAFF = 0x0440 reloads only unit types and staff.
	 */
	private static void loadUnsyncData(int bits) {
		if ((BIT_SALEMEMBER & bits) > 0) { // 会员
			if (SALEMEMBER_LIST != null) {
				SALEMEMBER_LIST.clear();
			}
			try {
				SALEMEMBER_LIST = ((ContackService) BizFactory.getDao(BizType.SALEMEMBER))
						.queryUnsynced();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (SALEMEMBER_LIST == null) {
				SALEMEMBER_LIST = new ArrayList<Contack>();
			}
		}
		if ((BIT_PU_LIST & bits) > 0) { // 进货单
			if (INV_PU_LIST != null) {
				INV_PU_LIST.clear();
			}
			try {
				INV_PU_LIST = ((InvPu2Dao) BizFactory.getCommonDao(BizType.INVPU2)).listSyncable();
			} catch (YSException e) {
				e.printStackTrace();
				ErrorReporter.reportError(e.getCause());
			}
			if (INV_PU_LIST == null) {
				INV_PU_LIST = new ArrayList<InvPu2>();
			}
		}
		if ((BIT_SA_LIST & bits) > 0) { // 销货和退货单
			if (INV_SA_LIST != null) {
				INV_SA_LIST.clear();
			}
			try {
				INV_SA_LIST = ((InvSaManager) BizFactory.getDao(BizType.INVSA)).queryValidBills();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (INV_SA_LIST == null) {
				INV_SA_LIST = new ArrayList<InvSa>();
			}
		}
		if ((BIT_INVENTORY & bits) > 0) { // 商品
			if (INVENTORY_LIST != null) {
				INVENTORY_LIST.clear();
			}
			try {
				INVENTORY_LIST = ((InventoryBusiness) BizFactory
						.getDao(BizType.INVENTORY)).findSyncable();
			} catch (YSException e) {
				e.printStackTrace();
				ErrorReporter.reportError(e.getCause());
			} catch (SQLException e) {
				e.printStackTrace();
				ErrorReporter.reportError(e.getCause());
			}
			if (INVENTORY_LIST == null) {
				INVENTORY_LIST = new ArrayList<Inventory>();
			}
		}
		if ((BIT_CONTACK & bits) > 0) { // 客户和供应商
			if (CONTACK_LIST != null) {
				CONTACK_LIST.clear();
			}
			try {
				CONTACK_LIST = ((ContackBiz) BizFactory.getDao(BizType.CONTACK)).findPendingSync();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (CONTACK_LIST == null) {
				CONTACK_LIST = new ArrayList<Contack>();
			}
		}
		if ((BIT_LOCATION & bits) > 0) { // 仓库
			if (LOCATION_LIST != null) {
				LOCATION_LIST.clear();
			}
			try {
				LOCATION_LIST = getLocationList();
			} catch (YSException e) {
				e.printStackTrace();
				ErrorReporter.reportError(e.getCause());

			}
			if (LOCATION_LIST == null) {
				LOCATION_LIST = new ArrayList<Location>();
			}
		}
		if ((BIT_UNIT & bits) > 0) { // 单位
			if (UNIT_LIST != null) {
				UNIT_LIST.clear();
			}
			try {
				UNIT_LIST = getUnitTypeList();
			} catch (YSException e) {
				e.printStackTrace();
			}
			if (UNIT_LIST == null) {
				UNIT_LIST = new ArrayList<UnitType>();
			}
		}
		// 同步销售订单
		if ((BIT_SO_LIST & bits) > 0 && UserRightManager.isRightsDisabled()) {
			// Reached only when rights are disabled. generateUnsyncList applies the same check
			// before listing sales orders.
			if (INV_SO_LIST != null) {
				INV_SO_LIST.clear();
			}
			try {
				INV_SO_LIST = ((SalesOrderBusiness) BizFactory.getDao(BizType.INVSO)).listUnsynced();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (INV_SO_LIST == null) {
				INV_SO_LIST = new ArrayList<InvSo>();
			}
		}
		// 同步付款单
		if ((BIT_PAYMENT & bits) > 0) {
			if (PAYMENT_LIST != null) {
				PAYMENT_LIST.clear();
			}
			try {
				PAYMENT_LIST = ((PaymentBusiness) BizFactory.getDao(BizType.PAYMENT))
						.findUnsynced();
			} catch (YSException e) {
				e.printStackTrace();
			}
			if (PAYMENT_LIST == null) {
				PAYMENT_LIST = new ArrayList<Payment>();
			}
		}
		// 同步收款单
		if ((BIT_RECEIPT & bits) > 0) {
			if (RECEIPT_LIST != null) {
				RECEIPT_LIST.clear();
			}
			try {
				RECEIPT_LIST = ((ReceiptBusiness) BizFactory.getDao(BizType.RECEIPT))
						.listUnsynced();
			} catch (YSException e) {
				e.printStackTrace();
			}
			if (RECEIPT_LIST == null) {
				RECEIPT_LIST = new ArrayList<Receipt>();
			}
		}
		if ((BIT_INVOIIN & bits) > 0) {
			if (INVOIIN_LIST != null) {
				INVOIIN_LIST.clear();
			}
			try {
				INVOIIN_LIST = ((InvoiinItemStore) BizFactory
						.getDao(BizType.INVOIIN)).queryPendingItems();
			} catch (YSException e) {
				e.printStackTrace();
			}
			if (INVOIIN_LIST == null) {
				INVOIIN_LIST = new ArrayList<InvoiinItem>();
			}
		}
		if ((BIT_INVOIOUT & bits) > 0) {
			if (INVOIOUT_LIST != null) {
				INVOIOUT_LIST.clear();
			}
			try {
				INVOIOUT_LIST = ((InvoioutItemStore) BizFactory
						.getDao(BizType.INVOIOUT)).queryPendingItems();
			} catch (YSException e) {
				e.printStackTrace();
			}
			if (INVOIOUT_LIST == null) {
				INVOIOUT_LIST = new ArrayList<InvoioutItem>();
			}
		}
		// 同步 其他收入
		if ((BIT_OTHERIN & bits) > 0) {
			if (OTHERIN_LIST != null) {
				OTHERIN_LIST.clear();
			}
			try {
				OTHERIN_LIST = ((OtherInRecordService) BizFactory.getDao(BizType.OTHERIN)).findUnsynced();
			} catch (YSException e) {
				e.printStackTrace();
			}
			if (OTHERIN_LIST == null) {
				OTHERIN_LIST = new ArrayList<OtherIn>();
			}
		}
		// 同步 其他支出
		if ((BIT_OTHEREX & bits) > 0) {
			if (OTHEREX_LIST != null) {
				OTHEREX_LIST.clear();
			}
			try {
				OTHEREX_LIST = ((OtherExBiz) BizFactory.getDao(BizType.OTHEREX)).findUnsynced();
			} catch (YSException e) {
				e.printStackTrace();
			}
			if (OTHEREX_LIST == null) {
				OTHEREX_LIST = new ArrayList<OtherEx>();
			}
		}
		// 同步 调拨单
		if ((BIT_TRANSFER & bits) > 0) {
			if (TRANSFER_LIST != null) {
				TRANSFER_LIST.clear();
			}
			try {
				TRANSFER_LIST = ((TransferRepository) BizFactory.getDao(BizType.TRANSFER))
						.findUnsynced();
			} catch (YSException e) {
				e.printStackTrace();
			}
			if (TRANSFER_LIST == null) {
				TRANSFER_LIST = new ArrayList<Transfer>();
			}
		}

		if ((BIT_STAFF & bits) > 0) { // 员工
			if (STAFF_LIST != null) {
				STAFF_LIST.clear();
			}
			try {
				STAFF_LIST = ((StaffService) BizFactory.getDao(BizType.STAFF)).listValid();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (STAFF_LIST == null) {
				STAFF_LIST = new ArrayList<Staff>();
			}
		}


	}

	/**
	 * Rebuilds SYNC_DATAS: it clears it, reloads the lists for bits, then builds rows from every
	 * list shown below, including lists whose bits were not set.
	 */
	public static void updateUnsyncData(int bits) {
		if (SYNC_DATAS != null)
			SYNC_DATAS.clear();
		loadUnsyncData(bits);
		generateUnsyncList();
	}

	/**
	 * Flattens the cached lists into SyncMetaData rows in a fixed order: SALEMEMBER, INV_PU,
	 * INV_SA, INV_SO (only when rights are disabled), INVENTORY, CONTACK, LOCATION, UNIT, PAYMENT,
	 * RECEIPT, INVOIIN, INVOIOUT, TRANSFER, STAFF. Within each kind, the boolean argument is true
	 * only for the kind's first row.
	 */
	private static void generateUnsyncList() {
		if (SYNC_DATAS == null) {
			SYNC_DATAS = new ArrayList<SyncMetaData>();
		}
		SyncMetaData sd = null;
		SYNC_DATAS.clear();

		// Sale members are labelled by phone, bills by bill number, sales bills by number,
		// products, contacts, locations and unit types by name, and staff by number and name.
		for (int index = 0; index < SALEMEMBER_LIST.size(); index++) {
			Contack contack = SALEMEMBER_LIST.get(index);
			if (index == 0) {
				sd = new SyncMetaData(SyncMetaData.SYNC_SALEMEMBER, contack.getPhone(),
						true, contack.getModifyTime(), contack.getFailReason(), contack);
			} else {
				sd = new SyncMetaData(SyncMetaData.SYNC_SALEMEMBER, contack.getPhone(),
						false, contack.getModifyTime(), contack.getFailReason(), contack);
			}
			SYNC_DATAS.add(sd);
		}

		for (int index = 0; index < INV_PU_LIST.size(); index++) {
			InvPu2 inv_pu = INV_PU_LIST.get(index);
			if (index == 0) {
				sd = new SyncMetaData(SyncMetaData.SYNC_INVPU, inv_pu.getBillNo(),
						true, inv_pu.getModifyTime(), inv_pu.getFailReason(), inv_pu);
			} else {
				sd = new SyncMetaData(SyncMetaData.SYNC_INVPU, inv_pu.getBillNo(),
						false, inv_pu.getModifyTime(), inv_pu.getFailReason(), inv_pu);
			}
			SYNC_DATAS.add(sd);
		}

		for (int index = 0; index < INV_SA_LIST.size(); index++) {
			InvSa inv_sa = INV_SA_LIST.get(index);
			if (index == 0) {
				// Sales bills pass the local modify time, where the kinds before them pass
				// getModifyTime.
				sd = new SyncMetaData(SyncMetaData.SYNC_SALEBILL, inv_sa.getNumber(), true,
						inv_sa.getModifyLocalTime(), inv_sa.getFailReason(), inv_sa);
			} else {
				sd = new SyncMetaData(SyncMetaData.SYNC_SALEBILL, inv_sa.getNumber(), false,
						inv_sa.getModifyLocalTime(), inv_sa.getFailReason(), inv_sa);
			}
			SYNC_DATAS.add(sd);
		}

		// This is the same rights check that loadUnsyncData uses, so sales orders are listed only
		// when they were loaded.
		if (UserRightManager.isRightsDisabled()) {
			for (int i = 0; i < INV_SO_LIST.size(); i++) {
				InvSo invSo = INV_SO_LIST.get(i);
				if (i == 0) {
					sd = new SyncMetaData(SyncMetaData.SYNC_SALEORDER, invSo.getBillNo(), true,
							invSo.getModifyTime(), invSo.getFailReason(), invSo);
				} else {
					sd = new SyncMetaData(SyncMetaData.SYNC_SALEORDER, invSo.getBillNo(), false,
							invSo.getModifyTime(), invSo.getFailReason(), invSo);
				}
				SYNC_DATAS.add(sd);
			}
		}

		for (int index = 0; index < INVENTORY_LIST.size(); index++) {
			Inventory inventory = INVENTORY_LIST.get(index);
			if (index == 0) {
				sd = new SyncMetaData(SyncMetaData.SYNC_PRODUCT, inventory.getName(),
						true, inventory.getModifyTime(), inventory.getFailReason(), inventory);
			} else {
				sd = new SyncMetaData(SyncMetaData.SYNC_PRODUCT, inventory.getName(),
						false, inventory.getModifyTime(), inventory.getFailReason(), inventory);
			}
			SYNC_DATAS.add(sd);
		}

		Contack company = null;
		for (int index = 0; index < CONTACK_LIST.size(); index++) {
			company = CONTACK_LIST.get(index);
			if (index == 0) {
				sd = new SyncMetaData(SyncMetaData.SYNC_CONTACK, company.getName(), true,
						company.getModifyTime(), company.getFailReason(), company);
			} else {
				sd = new SyncMetaData(SyncMetaData.SYNC_CONTACK, company.getName(), false,
						company.getModifyTime(), company.getFailReason(), company);
			}
			SYNC_DATAS.add(sd);
		}

		for (int index = 0; index < LOCATION_LIST.size(); index++) {
			Location location = LOCATION_LIST.get(index);
			if (index == 0) {
				// Location rows carry no time and no fail reason, and unit rows carry no model
				// either, so getSyncFailNumber never counts them.
				sd = new SyncMetaData(SyncMetaData.SYNC_LOCATION, location.getLocationname(),
						true, null, null, location);
			} else {
				sd = new SyncMetaData(SyncMetaData.SYNC_LOCATION, location.getLocationname(),
						false, null, null, location);
			}
			SYNC_DATAS.add(sd);
		}

		for (int index = 0; index < UNIT_LIST.size(); index++) {
			UnitType unitType = UNIT_LIST.get(index);
			if (index == 0) {
				sd = new SyncMetaData(SyncMetaData.SYNC_UNIT, unitType.getName(), true,
						null, null, null);
			} else {
				sd = new SyncMetaData(SyncMetaData.SYNC_UNIT, unitType.getName(), false,
						null, null, null);
			}
			SYNC_DATAS.add(sd);
		}

		for (int i = 0; i < PAYMENT_LIST.size(); i++) {
			Payment payment = PAYMENT_LIST.get(i);
			if (i == 0) {
				// Payments and every kind after them pass no time, only the fail reason and the
				// model.
				sd = new SyncMetaData(SyncMetaData.SYNC_PAYMENT, payment.getBillNo(),
						true, null, payment.getFailReason(), payment);
			} else {
				sd = new SyncMetaData(SyncMetaData.SYNC_PAYMENT, payment.getBillNo(),
						false, null, payment.getFailReason(), payment);
			}
			SYNC_DATAS.add(sd);
		}

		for (int i = 0; i < RECEIPT_LIST.size(); i++) {
			Receipt receipt = RECEIPT_LIST.get(i);
			if (i == 0) {
				sd = new SyncMetaData(SyncMetaData.SYNC_RECEIPT, receipt.getBillNo(),
						true, null, receipt.getFailReason(), receipt);
			} else {
				sd = new SyncMetaData(SyncMetaData.SYNC_RECEIPT, receipt.getBillNo(),
						false, null, receipt.getFailReason(), receipt);
			}
			SYNC_DATAS.add(sd);
		}

		for (int i = 0; i < INVOIIN_LIST.size(); i++) {
			InvoiinItem invoiin = INVOIIN_LIST.get(i);
			if (i == 0) {
				sd = new SyncMetaData(SyncMetaData.SYNC_INVOIIN, invoiin.getBillNo(),
						true, null, invoiin.getFailReason(), invoiin);
			} else {
				sd = new SyncMetaData(SyncMetaData.SYNC_INVOIIN, invoiin.getBillNo(),
						false, null, invoiin.getFailReason(), invoiin);
			}
			SYNC_DATAS.add(sd);
		}

		for (int i = 0; i < INVOIOUT_LIST.size(); i++) {
			InvoioutItem invoioutItem = INVOIOUT_LIST.get(i);
			if (i == 0) {
				sd = new SyncMetaData(SyncMetaData.SYNC_INVOIOUT, invoioutItem.getBillNo(),
						true, null, invoioutItem.getFailReason(), invoioutItem);
			} else {
				sd = new SyncMetaData(SyncMetaData.SYNC_INVOIOUT, invoioutItem.getBillNo(),
						false, null, invoioutItem.getFailReason(), invoioutItem);
			}
			SYNC_DATAS.add(sd);
		}

		for (int i = 0; i < TRANSFER_LIST.size(); i++) {
			Transfer transfer = TRANSFER_LIST.get(i);
			if (i == 0) {
				sd = new SyncMetaData(SyncMetaData.SYNC_TRANSFER, transfer.getBillNo(),
						true, null, transfer.getFailReason(), transfer);
			} else {
				sd = new SyncMetaData(SyncMetaData.SYNC_TRANSFER, transfer.getBillNo(),
						false, null, transfer.getFailReason(), transfer);
			}
			SYNC_DATAS.add(sd);
		}

		for (int index = 0; index < STAFF_LIST.size(); index++) {
			Staff staff = STAFF_LIST.get(index);
			if (index == 0) {
				// The staff label joins number and name with a slash, so number 12 with name A
				// gives 12/A.
				sd = new SyncMetaData(SyncMetaData.SYNC_STAFF, staff.getNumber() + "/"
						+ staff.getName(), true, null, staff.getFailReason(), staff);
			} else {
				sd = new SyncMetaData(SyncMetaData.SYNC_STAFF, staff.getNumber() + "/"
						+ staff.getName(), false, null, staff.getFailReason(), staff);
			}
			SYNC_DATAS.add(sd);
		}

	}

	/**
	 * Rows built by generateUnsyncList. The list is cleared and refilled rather than replaced, so
	 * anyone holding this reference sees each rebuild.
	 */
	public static ArrayList<SyncMetaData> SYNC_DATAS = new ArrayList<SyncMetaData>();


	/**
	 * Callback for the quantity and balance refreshes. getCount and getItemIdAtPosition feed the
	 * batched quantity query, and onCompleted receives the parsed map or null.
	 */
	public static interface SilientScheduler {

		void onCompleted(Map<String, String> result);

		long getItemIdAtPosition(int position);

		int getCount();
	}

	/**
	 * Empties SYNC_DATAS and the cached lists it is built from, without reloading anything. The
	 * lists stay non-null and empty until the next updateUnsyncData.
	 */
	public static void clear() {
		if (SYNC_DATAS != null) {
			SYNC_DATAS.clear();
		}
		if (INV_PU_LIST != null) {
			INV_PU_LIST.clear();
		}
		if (INV_SA_LIST != null) {
			INV_SA_LIST.clear();
		}
		if (INVENTORY_LIST != null) {
			INVENTORY_LIST.clear();
		}
		if (CONTACK_LIST != null) {
			CONTACK_LIST.clear();
		}
		if (LOCATION_LIST != null) {
			LOCATION_LIST.clear();
		}
		if (UNIT_LIST != null) {
			UNIT_LIST.clear();
		}
		if (INV_SO_LIST != null) {
			INV_SO_LIST.clear();
		}
		if (PAYMENT_LIST != null) {
			PAYMENT_LIST.clear();
		}
		if (RECEIPT_LIST != null) {
			RECEIPT_LIST.clear();
		}
		if (INVOIIN_LIST != null) {
			INVOIIN_LIST.clear();
		}
		if (INVOIOUT_LIST != null) {
			INVOIOUT_LIST.clear();
		}
		if (TRANSFER_LIST != null) {
			TRANSFER_LIST.clear();
		}
		if (STAFF_LIST != null) {
			STAFF_LIST.clear();
		}
		if (SALEMEMBER_LIST != null) {
			SALEMEMBER_LIST.clear();
		}
	}

	/**
	 * Counts rows with a non-empty fail reason. Rows built without one, such as locations and unit
	 * types, never count. With two failed bills and one failed staff row, the result is 3.
	 */
	public static int getSyncFailNumber() {
		int count = 0;
		if (SYNC_DATAS != null) {
			for (SyncMetaData md : SYNC_DATAS) {
				if (!StringUtils.isEmpty(md.getFailReason())) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * In the ERP version only, asks BizFactory for the module's batch request task and calls
	 * cleanUp on it if one exists.
	 */
	private static void updateLastModifyTime(BizType bizType) {
		if (YSApplication.isErpVersion()) {
			BatchTask task = BizFactory.getRequestHandler(bizType);
			if (task != null) {
				task.cleanUp();
			}
		}
	}
}
