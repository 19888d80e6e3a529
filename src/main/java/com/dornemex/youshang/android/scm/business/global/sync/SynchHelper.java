/*
 * Downloads server data into the local database in three waves and reports progress to whichever
 * screen started the run. startSync passes the network, busy and login checks, raises the syncing
 * flag and posts syncProductBaseInfo to the processing handler. Each per-type sync runs on
 * TaskExecutor and, when it finishes, sends EVENT_REFRESH_DIALOG_TITLE with its BizType through
 * the UI handler. onUIHandleMessage counts the distinct finished types against mTotalBaseNum and
 * mTotalSyncNum, which initTotalSyncNum must have set, and uses that count to start the bill base
 * data, then the bills, then the deleted-record pull. closeSyncDataDialog ends a run, after a
 * failure or after syncDelete, by clearing the count, closing or flagging the progress display and
 * dropping the syncing flag on the UI thread.
 */
package com.dornemex.youshang.android.scm.business.global.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.sale.business.retail.RetailLoginSync;
import com.dornemex.youshang.android.sale.business.memberprice.MemberPriceLoader;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.ui.billing.SaleBillingActivity;
import com.dornemex.youshang.android.sale.ui.global.SaleHomeActivity;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransManager;
import com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransRemote;
import com.dornemex.youshang.android.scm.business.dataright.DataRightDao;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.common.util.ToastUtil;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.InventoryStore;
import com.dornemex.youshang.android.scm.model.inventory.Location;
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
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.global.HomeActivity;
import com.dornemex.youshang.android.scm.ui.widget.SyncProgressDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class SynchHelper {

	/**
	 * Shared instance handed out by getInstance and cleared by onDestroy, so the next getInstance
	 * after a destroy builds a fresh helper that has no context or handlers yet.
	 */
	private static SynchHelper INSTANCE = null;
	//Erp同步对话框
	private SyncProgressDialog mSyncDataDialog;
	//重新同步对话框
	private AlertDialog mResyncDialog;
	/**
	 * Must be a BaseFragmentActivity, because init casts it to one; it is also used to load every
	 * localized failure string in the callbacks.
	 */
	private Context mContext;
	/**
	 * mUIHandler carries progress, toast and close work onto the UI thread; mProcHandler only runs
	 * the first wave that startSync posts.
	 */
	private Handler mUIHandler, mProcHandler;

	/**
	 * Message codes handled by onUIHandleMessage: EVENT_REFRESH_DIALOG_TITLE carries the BizType
	 * that just finished, EVENT_SHOW_MESSAGE carries a String to toast, and the other two carry no
	 * payload.
	 */
	private final int EVENT_REFRESH_DIALOG_TITLE = 1001;
	private final int EVENT_SHOW_RESYNC_DIALOG = 1002;
	private final int EVENT_SHOW_MESSAGE = 1003;
	private final int EVENT_SYNC_START = 1004;

	/**
	 * Lazily creates the shared instance with the no-argument constructor; the result can't sync
	 * until init has supplied the activity and handlers.
	 */
	public static SynchHelper getInstance() {
		if (INSTANCE == null) {
			synchronized (SynchHelper.class) {
				if (INSTANCE == null) {
					INSTANCE = new SynchHelper();
				}
			}
		}
		return INSTANCE;
	}
	
	public SynchHelper() {
			
	}
	
	/**
	 * Same as the no-argument constructor followed by init.
	 */
	public SynchHelper(Context context, Handler uiHandler, Handler procHandler) {
		init(context, uiHandler, procHandler);
	}
	
	/**
	 * startSync and every callback rely on the fields set here, so this must run before any sync;
	 * a context that isn't a BaseFragmentActivity fails at the cast.
	 */
	public void init(Context context, Handler uiHandler, Handler procHandler) {
		mContext = context;
		mActivity = (BaseFragmentActivity) mContext;
		mUIHandler = uiHandler;
		mProcHandler = procHandler;
		initBiz();
	}

	private void initBiz() {
		// Both objects are used only by syncCapTrans, which fetches updates through the remote
		// into the manager instead of going through SynchManager.
		mCapTransBiz = (CapTransManager) BizFactory.getDao(BizType.CAPITALTRANSFER);
		mCapTransRBiz = (CapTransRemote) BizFactory.getRemote(BizType.CAPITALTRANSFER);
	}

	/**
	 * Matches the four jobs syncProductBaseInfo starts (assist, unit, location, staff); when that
	 * many distinct types have reported, onUIHandleMessage starts syncBillBaseInfo.
	 */
	private final int DEFAULT_TOTAL_NOT_DEP_BASE_NUM = 4;//首批基础数据数，完成后开始拉取单据基础资料
	//进销存同步固定数
	private final int DEFAULT_SCM_BASE_SYNC_NUM = 7;
	/**
	 * 7 is the four product base types plus the three ERP bill base types (settlement account,
	 * contacts, inventory); 19 adds the twelve bill types syncBill can start: sales, sales orders,
	 * purchase orders, purchases, receipts, payments, transfers, other in, other out, other
	 * income, other expense and capital transfer.
	 */
	private final int DEFAULT_SCM_TOTAL_SYNC_NUM = 19;

	//通用版同步固定数
	private final int DEFAULT_SALE_BASIC_BASE_SYNC_NUM = 9;
	/**
	 * 9 is the four product base types plus settlement account, contacts, inventory, default
	 * location/staff and the member sync chained after contacts; 11 adds the sales bill and the
	 * batch sync that syncSale chains after it.
	 */
	private final int DEFAULT_SALE_BASIC_TOTAL_SYNC_NUM = 11;

	//零售版同步固定数
	private final int DEFAULT_SALE_RETAIL_BASE_SYNC_NUM = 9;
	/**
	 * One more than the general edition's total because syncSale also chains syncInvStore when
	 * isTrialBuild is true.
	 */
	private final int DEFAULT_SALE_RETAIL_TOTAL_SYNC_NUM = 12;

	private BaseFragmentActivity mActivity;

	private static String TAG = SynchHelper.class.getSimpleName();

	/**
	 * Guards against overlapping runs: startSync refuses while it is set, refresh events are
	 * ignored while it is clear, and closeSyncDataDialog clears it on the UI thread.
	 */
	private boolean isSyncing;//是否正在同步

	/**
	 * Failure text kept for the resync dialog, set mostly in the sale edition; startSync resets it
	 * to null at the start of each run.
	 */
	private String mFailedMessage;

	/**
	 * Number of distinct BizTypes that must report before syncDelete runs, and the denominator of
	 * the progress percentage.
	 */
	private int mTotalSyncNum;
	/**
	 * Count at which all base data has arrived and syncBill is started.
	 */
	private int mTotalBaseNum;
	/**
	 * Only touched on the UI thread, in onUIHandleMessage and in the runnable closeSyncDataDialog
	 * posts, which clears it so the next run counts from zero.
	 */
	private List<BizType> mSyncCompleteBizList = new ArrayList<BizType>();//同步成功的业务实体列表

	public final static String KEY_NEED_SHOW_SYNC_DIALOG = "KEY_NEED_SHOW_SYNC_DIALOG";

	private CapTransRemote mCapTransRBiz;
	private CapTransManager mCapTransBiz;

	/**
	 * Set by the host through setIsActivityFinish; while true, showSyncDataDialog attaches nothing
	 * to the activity.
	 */
	private boolean mIsActivityFinish = false;

    private boolean mIsUpdateFor17 = false;//是否V1.7升级

	/**
	 * 处理同步进度、重新同步对话框及提示消息
	 *
	 * @param msg
	 */
	public void onUIHandleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
			case EVENT_REFRESH_DIALOG_TITLE:
				if (isSyncing()) {//若没开总闸，则不接受同步返回的结果
					// A type that reports twice is counted once, so the count tracks distinct
					// finished types and each wave threshold is crossed at most once per run.
					if (!mSyncCompleteBizList.contains((BizType)msg.obj)) {
						mSyncCompleteBizList.add((BizType)msg.obj);
					}
					Logger.info("=============", "sync complete ："+ msg.obj.toString() +"   " + mSyncCompleteBizList.size() + "  total size = " + mTotalSyncNum);
					//有时候会出现mSynccompletList.Size > mTotalSyncnum的情况，所以要强制让两者相等
					while (mSyncCompleteBizList.size() > mTotalSyncNum) {
						mSyncCompleteBizList.remove(mSyncCompleteBizList.size() - 1);
					}
					if (YSApplication.isErpVersion() && mSyncDataDialog != null) {
						// Integer percentage; with all 19 ERP types, 7 finished gives 700 / 19 =
						// 36%.
						mSyncDataDialog.setProgressText(mSyncCompleteBizList.size() * 100 / mTotalSyncNum + "%");
					} else if (YSApplication.isSaleVersion()) {
						// In the sale edition progress goes to the host screen instead of a
						// dialog, and only the two sale screens named here receive it.
						if (mActivity instanceof SaleBillingActivity) {
							((SaleBillingActivity)mActivity).updateSyncProgress(mSyncCompleteBizList.size() * 100 / mTotalSyncNum + "%");
						} else if (mActivity instanceof SaleHomeActivity){
							((SaleHomeActivity) mActivity).updateSyncProgress(mSyncCompleteBizList.size() * 100 / mTotalSyncNum + "%");
						}
					}
					// The first test ends the run when the base data is all there is to fetch
					// (total equals base); otherwise the run ends only when the count reaches the
					// total. ERP example with every right: 4 starts the bill base data, 7 starts
					// the bills, 19 starts syncDelete.
					if (mSyncCompleteBizList.size() == mTotalBaseNum && mTotalSyncNum == mTotalBaseNum || mSyncCompleteBizList.size() == mTotalSyncNum) {// 最后一个数据拉去完成
						// syncDelete is moved off the UI thread; its completion then closes the
						// run as a success.
						TaskExecutor.execute(new Runnable() {

							@Override
							public void run() {
								syncDelete();// 同步删除100%的情况下在拉去删除
							}
						});
					} else if (mSyncCompleteBizList.size() == DEFAULT_TOTAL_NOT_DEP_BASE_NUM) {
						// Each wave waits for the one before: bill base data needs the first four
						// types, and bills need all base types.
						syncBillBaseInfo();
					} else if (mSyncCompleteBizList.size() == mTotalBaseNum) {
						syncBill();
					}

				}
				break;

			case EVENT_SHOW_RESYNC_DIALOG://显示重新同步对话框
				// Shows whatever mFailedMessage the last failure left; an empty text falls back to
				// a generic message.
				showResyncDialog(mFailedMessage);
				break;
			case EVENT_SHOW_MESSAGE://显示消息
				showToast((String)msg.obj);
				break;
			// Start signal that startSync sends in the sale edition; it resets the host screen's
			// progress text to 0%.
			case EVENT_SYNC_START:
				if (mActivity instanceof SaleBillingActivity) {
					((SaleBillingActivity)mActivity).updateSyncProgress("0%");
				} else if (mActivity instanceof SaleHomeActivity){
					((SaleHomeActivity) mActivity).updateSyncProgress("0%");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Lets the host record that it is finishing, so no new progress dialog is attached to it.
	 */
	public void setIsActivityFinish(boolean aIsActivityFinish) {
		mIsActivityFinish = aIsActivityFinish;
	}

	/**
	 * 初始化同步数 后续所有总数相关的应该都在此处维护
	 */
	public void initTotalSyncNum() {
		// Starts from the ERP numbers and removes one bill type for each right the user lacks;
		// each test is the negation of the check syncBill uses to start that sync, so the total
		// equals the events that can arrive. Example: a user who can query everything except PO
		// and ZJZZ gets 19 - 2 = 17. startSync does not reset these counts, so this must run
		// before it.
		mTotalSyncNum = DEFAULT_SCM_TOTAL_SYNC_NUM;
		mTotalBaseNum = DEFAULT_SCM_BASE_SYNC_NUM;
		// 采购入库
		if (!UserRightManager.getInstance().canQuery("PU") && !UserRightManager.getInstance().canQuery("PUBACK")) {
			mTotalSyncNum--;
		}
		if (!UserRightManager.getInstance().canQuery("PO")) { //采购订单
			mTotalSyncNum--;
		}
		// 销售出库
		if (!UserRightManager.getInstance().canQuery("SA") && !UserRightManager.getInstance().canQuery("SABACK")) {
			mTotalSyncNum--;
		}
		// Drops the sales order type when rights are not disabled or SO can't be queried, which is
		// exactly when syncBill skips syncSaleOrder.
		if (!UserRightManager.isRightsDisabled() || !UserRightManager.getInstance().canQuery("SO")) { //销售订单
			mTotalSyncNum--;
		}
		if (!UserRightManager.getInstance().canQuery("RECEIPT")) { //收款单
			mTotalSyncNum--;
		}
		if (!UserRightManager.getInstance().canQuery("PAYMENT")) { //付款单
			mTotalSyncNum--;
		}
		if (!UserRightManager.getInstance().canQuery("TF")) { //转仓单
			mTotalSyncNum--;
		}
		if (!UserRightManager.getInstance().canQuery("IO")) { //其他入库
			mTotalSyncNum--;
		}
		if (!UserRightManager.getInstance().canQuery("OO")) { //其他出库
			mTotalSyncNum--;
		}
		if (!UserRightManager.getInstance().canQuery("QTSR")) { //其他收入单
			mTotalSyncNum--;
		}
		if (!UserRightManager.getInstance().canQuery("QTZC")) { //其他支出单
			mTotalSyncNum--;
		}
		if (!UserRightManager.getInstance().canQuery("ZJZZ")) { //资金转账
			mTotalSyncNum--;
		}
		//通用版
		if (YSApplication.isSaleVersion()) {
			mTotalBaseNum = DEFAULT_SALE_BASIC_BASE_SYNC_NUM;
			mTotalSyncNum = DEFAULT_SALE_BASIC_TOTAL_SYNC_NUM;
		}
		if (YSApplication.isTrialBuild()) {
			mTotalBaseNum = DEFAULT_SALE_RETAIL_BASE_SYNC_NUM;
			mTotalSyncNum = DEFAULT_SALE_RETAIL_TOTAL_SYNC_NUM;
		}
	}

	/**
	 * 显示Erp同步窗口
	 *
	 */
	private void showSyncDataDialog() {
		// Showing a dialog on a finishing activity fails on Android, so the dialog is skipped
		// then; the sync itself still runs.
		if (!mIsActivityFinish && !mActivity.isFinishing()) {
			// Reuses the dialog left from an earlier run unless closeSyncDataDialog has nulled it.
			if (mSyncDataDialog == null) {
				mSyncDataDialog = new SyncProgressDialog(mActivity);
			}
			mSyncDataDialog.setOnSyncCompleteListener(new SyncProgressDialog.OnSyncCompleteListener() {

				@Override
				public void onSyncComplete() {
					// Once the dialog reports completion, the ERP home screen shows its tips view.
					if (mActivity instanceof HomeActivity) {
						((HomeActivity) mActivity).showTipsView();
					}
				}
			});
			// The user can't dismiss the dialog; only closeSyncDataDialog ends it.
			mSyncDataDialog.setCanceledOnTouchOutside(false);
			mSyncDataDialog.setCancelable(false);
			mSyncDataDialog.show();
			mSyncDataDialog.setSyncTitle("正在同步");

		}
	}

	/**
	 * Http同步失败回调
	 *
	 * @param code
	 * @param msg
	 * @return 是否同步失败
	 */
	public boolean onSyncFailed(int code, String msg) {
		// Code 0 means success. Any other code ends the whole run through closeSyncDataDialog with
		// success false, and callers then return without posting progress, so the later waves are
		// never started.
		boolean isFailed = false;
		if (code != 0) {
			closeSyncDataDialog(false, false, msg);
			isFailed = true;
		}
		return isFailed;
	}

	/**
	 * 关闭同步窗口，并记录错误信息
	 *
	 * @param isForceClose
	 * @param isSuccess
	 * @param message
	 */
	public void closeSyncDataDialog(final boolean isForceClose, final boolean isSuccess, final String message) {
		// These two calls run on the caller's thread before any UI work: SynchManager updates its
		// unsynced-data state for BIT_ALL, and the local data-right item ids are refreshed.
		SynchManager.updateUnsyncData(SynchManager.BIT_ALL);
		DataRightDao dataRight = (DataRightDao) BizFactory
				.getCommonDao(BizType.DATA_RIGHT);
		DataRightDao.syncLocalItemIds();
		// Dialog and view changes must happen on the UI thread, so the rest is posted to
		// mUIHandler; clearing the list there lets the next run start from zero.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mSyncCompleteBizList.clear();
				// In the ERP edition the dialog is told the outcome, closed through finishSync and
				// dropped, so the next run builds a new one.
				if (YSApplication.isErpVersion() && mSyncDataDialog != null && mSyncDataDialog.isShowing()) {
					if (isSuccess) {
						mSyncDataDialog.setSyncSuccess(true);
					} else {
						mSyncDataDialog.setSyncSuccess(false);
						if (YSApplication.isSaleVersion()) {
							mFailedMessage = message;
						}
					}
					mSyncDataDialog.finishSync(isForceClose);
					mSyncDataDialog = null;
				} else if (YSApplication.isSaleVersion() && !isSuccess) {
					mFailedMessage = message;
				}

				// Each host screen reloads its views from the database that was just filled.
				if (mActivity instanceof HomeActivity) {
					((HomeActivity) mActivity).refreshFdbInfoView();
				} else if (mActivity instanceof SaleBillingActivity){
					((SaleBillingActivity) mActivity).loadCategory();
				} else if (mActivity instanceof SaleHomeActivity) {
					((SaleHomeActivity) mActivity).refreshInfo();
				}
				// Dropping the flag last reopens startSync and makes onUIHandleMessage ignore
				// refresh events from this run that are handled after this point.
				setSyncing(false);
			}
		});
	}

	/**
	 * Synchronized because startSync, the worker callbacks and the UI thread all read or write the
	 * flag.
	 */
	public synchronized boolean isSyncing() {
		return isSyncing;
	}

	public synchronized void setSyncing(boolean isSyncing) {
		this.isSyncing = isSyncing;
	}

	/**
	 * 显示重新同步对话框
	 *
	 * @param message
	 */
	private void showResyncDialog(String message) {
		// The dialog is built once and reused; only its message changes per call.
		if (mResyncDialog == null) {
			mResyncDialog = new AlertDialog.Builder(mActivity).create();
			mResyncDialog.setCancelable(false);
			mResyncDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					mActivity.getString(R.string.cloud_sync_resync),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Resync runs the full startSync check sequence again, so it does
							// nothing while offline or while a run is active.
							startSync();
							dialog.dismiss();
						}
					});
			mResyncDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					mActivity.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}

		String error = TextUtils.isEmpty(message) ? mActivity
				.getString(R.string.error_unknown) : message;
		mResyncDialog.setMessage(error);
		mResyncDialog.show();
	}

	/**
	 * 开启同步总闸
	 */
	public void startSync() {
		// Checks in order: network, a run already active, and a working sale task; each failure
		// returns before any state changes, and only the network and task cases tell the user.
		if (!NetworkUtils.isNetworkConnected(mContext)) {// 网络未链接
			mActivity.showToastOnUiThread(mActivity
					.getString(R.string.error_network));
			return;
		} else if (isSyncing()) {
			return;
		} else if (SaleSession.getInstance().hasWorkingTask()) {
			mActivity
					.showToastOnUiThread(mActivity.getString(R.string.task_working));// 提示请稍候
			return;
		} else {
			// The flag is raised before the login check so a second call returns early; a login
			// failure lowers it again.
			setSyncing(true);
			if (YSApplication.isSaleVersion()) {
				// Clears the sale session's cached models before new data is written.
				SaleSession.getInstance().setCachedModels(null);
			}
		}

		mFailedMessage = null;
		// 取消自动同步任务
		SynchManager.cancelAutoTask();
		try {
			// If requireLogin throws YSException, the run is abandoned and the flag cleared, so no
			// dialog or progress message has been shown yet.
			LoginUtils.requireLogin(mActivity, false);
		} catch (YSException e) {
			e.printStackTrace();
			setSyncing(false);
			return;
		}
		// Recorded when the run starts, not when it succeeds.
		SynchManager.setLastSyncAllTime(System.currentTimeMillis());
		mIsUpdateFor17 = getIsUpdateFor17();
		if (YSApplication.isErpVersion()) {
			// 显示同步进度条
			showSyncDataDialog();
		} else if (YSApplication.isSaleVersion()) {
			mUIHandler.sendMessage(mUIHandler.obtainMessage(EVENT_SYNC_START));
		}
		// The first wave is started from mProcHandler's thread; syncProductBaseInfo itself only
		// queues TaskExecutor jobs.
		mProcHandler.post(new Runnable() {
			@Override
			public void run() {
				syncProductBaseInfo();
			}
		});
	}

	/**
	 * 同步商品基础资料
	 */
	public void syncProductBaseInfo() {
		// In the trial build the store binding and member price rules are also refreshed; neither
		// reports a BizType, so they sit outside the counted totals, and a price rule failure only
		// shows a toast.
		if (YSApplication.isTrialBuild()) {
			syncRetailFdbId();
			MemberPriceLoader loader = (MemberPriceLoader)BizFactory.getRemote(BizType.RETAILPRICERULE);
			loader.loadMemberPriceRule(new AbstractResponseCallback() {
				@Override
				public void onFailure(final Request request, final Exception e) {
					showToast("同步会员取价规则失败");
				}
			});
		}
		// The four jobs run concurrently and can finish in any order; onUIHandleMessage starts the
		// next wave once all four have reported.
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchAssist();
			}
		});
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchUnit();
			}
		});
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchLocation();
			}
		});
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				syncStaff();
			}
		});
	}

	/**
	 * 拉取单据基础资料
	 */
	public void syncBillBaseInfo() {
		// The two editions fetch settlement accounts through different SynchManager calls, but
		// both report SETTACCT, so the count is the same.
		if (YSApplication.isErpVersion()) {
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					syncSettAcct();
				}
			});
		} else if (YSApplication.isSaleVersion()) {
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					syncSaleSettAcct();
				}
			});
		} else {
			// Neither edition matched: the run fails at once through onSyncFailed with code 1.
			String error = mActivity.getString(R.string.error_unknown);
			showToast(error);
			onSyncFailed(1, error);
			return;
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				syncContack();
			}
		});
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				syncInventory();
			}
		});
		// Only the sale edition fetches the default location and staff, one reason its base count
		// is larger than the ERP one.
		if (YSApplication.isSaleVersion()) {
			//默认商品仓库及销售人员
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					syncDefaultLocationStaff();
				}
			});
		}
	}

	/**
	 * 拉取单据
	 */
	public void syncBill() {
		// In the sale edition only the sales bill is fetched, regardless of rights; its callback
		// chains the batch and store syncs.
		if (YSApplication.isSaleVersion() || UserRightManager.getInstance().canQuery("SA") || UserRightManager.getInstance().canQuery("SABACK")) {
			TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					syncSale();
				}
			});
		}
		// The ERP edition fetches each bill type only when the user can query it, matching the
		// decrements in initTotalSyncNum.
		if (!YSApplication.isSaleVersion()) {
			if (UserRightManager.isRightsDisabled() && UserRightManager.getInstance().canQuery("SO")) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						syncSaleOrder();
					}
				});
			}
			if (UserRightManager.getInstance().canQuery("PO")) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						syncPurchaseOrder();;
					}
				});

			}
			if (UserRightManager.getInstance().canQuery("PU") || UserRightManager.getInstance().canQuery("PUBACK")) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						syncPurchase();
					}
				});
			}
			if (UserRightManager.getInstance().canQuery("RECEIPT")) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						syncReceipt();;
					}
				});
			}
			if (UserRightManager.getInstance().canQuery("PAYMENT")) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						syncPayment();
					}
				});
			}
			if (UserRightManager.getInstance().canQuery("TF")) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						syncTransfer();
					}
				});
			}
			if (UserRightManager.getInstance().canQuery("IO")) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						syncInvoiin();
					}
				});
			}
			if (UserRightManager.getInstance().canQuery("OO")) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						syncInvoiout();
					}
				});
			}
			if (UserRightManager.getInstance().canQuery("QTSR")) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						syncOtherIn();
					}
				});
			}
			if (UserRightManager.getInstance().canQuery("QTZC")) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						syncOtherEx();
					}
				});
			}
			if (UserRightManager.getInstance().canQuery("ZJZZ")) {
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						syncCapTrans();;
					}
				});
			}
		}
	}

	/**
	 * 同步辅助属性至本地数据库
	 */
	private void synchAssist() {
		// Base data callbacks share one pattern: a non-zero code ends the run through onSyncFailed
		// and toasts the type's name, and success reports the BizType to the UI handler to advance
		// the count.
		SynchManager.synchAssist(mActivity, false, false, false,
				new BaseScheduler<Assist>() {
					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						String msg = mContext.getString(
								R.string.cloud_synchroniz_fail,
								"辅助属性");
						if (onSyncFailed(errorCode, msg)) {
							showToast(msg);
							return;
						}
						mUIHandler.sendMessage(mUIHandler
								.obtainMessage(EVENT_REFRESH_DIALOG_TITLE, BizFactory.BizType.ASSIST));
					}

					@Override
					public void onUploadCompleted(List<Assist> execSuccess,
												  List<Assist> execFailed) {

					}
				}
		);
	}

	/**
	 * 同步单位组至本地数据库
	 */
	private void synchUnit() {
		// Reports UNIT on success; a failure stops the run like the other base types.
		SynchManager.synchUnit(mActivity, false, false, false,
				new BaseScheduler<UnitType>() {
					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						String msg = mContext.getString(
								R.string.cloud_synchroniz_fail,
								"单位");
						if (onSyncFailed(errorCode, msg)) {
							showToast(msg);
							return;
						}
						mUIHandler.sendMessage(mUIHandler
								.obtainMessage(EVENT_REFRESH_DIALOG_TITLE, BizFactory.BizType.UNIT));
					}

					@Override
					public void onUploadCompleted(List<UnitType> execSuccess,
												  List<UnitType> execFailed) {

					}
				}
		);
	}

	/**
	 * 同步仓库至本地数据库
	 */
	private void synchLocation() {
		// Reports LOCATION on success, which is a separate type from LOCATION_STAFF, so both
		// count.
		SynchManager.synchLocation(mActivity, false, false, false,
				new BaseScheduler<Location>() {
					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						String msg = mContext.getString(
								R.string.cloud_synchroniz_fail,
								"仓库");
						if (onSyncFailed(errorCode, msg)) {
							showToast(msg);
							return;
						}
						mUIHandler.sendMessage(mUIHandler
								.obtainMessage(EVENT_REFRESH_DIALOG_TITLE, BizFactory.BizType.LOCATION));
					}

					@Override
					public void onUploadCompleted(List<Location> execSuccess,
												  List<Location> execFailed) {

					}
				}
		);
	}

	/**
	 * 同步员工/收银员至本地数据库
	 */
	private void syncStaff() {
		// The staff download time is recorded before the request starts, so it is set even if the
		// request fails.
		SynchManager.updateLastTimeDL(BizType.STAFF, System.currentTimeMillis());
		SynchManager.synchStaff(mActivity, false, false, false, false, new BaseScheduler<Staff>() {
			@Override
			public void onSynchrnzCompleted(int errorCode, String errorMessage) {
				String msg = null;
				// Only the failure text differs by edition: cashier in the sale edition, employee
				// otherwise.
				if (YSApplication.isSaleVersion()) {
					msg = mContext.getString(
							R.string.cloud_synchroniz_fail,
							mContext.getString(R.string.sale_role_cashier));
				} else {
					msg = mContext.getString(
							R.string.cloud_synchroniz_fail,
							mContext.getString(R.string.info_employee));
				}
				if (onSyncFailed(errorCode, msg)) {
					showToast(msg);
					return;
				}
				mUIHandler.sendMessage(mUIHandler
						.obtainMessage(EVENT_REFRESH_DIALOG_TITLE, BizFactory.BizType.STAFF));
			}

			@Override
			public void onUploadCompleted(List<Staff> execSuccess, List<Staff> execFailed) {

			}
		});

	}

	/**
	 * 同步结算帐户至本地数据库
	 */
	private void syncSettAcct() {
		// ERP variant; reports SETTACCT on success.
		SynchManager.synchSettAcct(mActivity, false, false, false,
				new BaseScheduler<SettAcct>() {
					@Override
					public void onUploadCompleted(List<SettAcct> execSuccess,
												  List<SettAcct> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						String msg = mContext.getString(
								R.string.cloud_synchroniz_fail,
								mContext.getString(R.string.settle_acct));
						if (onSyncFailed(errorCode, msg)) {
							showToast(msg);
							return;
						}
						mUIHandler.sendMessage(mUIHandler
								.obtainMessage(EVENT_REFRESH_DIALOG_TITLE, BizFactory.BizType.SETTACCT));

					}
				}
		);
	}

	/**
	 * 同步通用版结算帐户至本地数据库
	 */
	private void syncSaleSettAcct() {
		// Sale edition variant; reports the same SETTACCT type so the base count is unchanged.
		SynchManager.synchSaleSettAcct(mActivity, false, false, false,
				new BaseScheduler<SettAcct>() {
					@Override
					public void onUploadCompleted(List<SettAcct> execSuccess,
												  List<SettAcct> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						String msg = mContext.getString(
								R.string.cloud_synchroniz_fail,
								mContext.getString(R.string.settle_acct));
						if (onSyncFailed(errorCode, msg)) {
							showToast(msg);
							return;
						}
						mUIHandler.sendMessage(mUIHandler
								.obtainMessage(EVENT_REFRESH_DIALOG_TITLE, BizFactory.BizType.SETTACCT));

					}
				}
		);
	}

	/**
	 * 同步客户，供应商至本地数据库
	 */
	private void syncContack() {
		// Unlike the product base types, a successful contact sync also calls
		// updateLastModifyTime, which acts only in the ERP edition.
		SynchManager.synchContack(mActivity, false, false, true,
				new BaseScheduler<Contack>() {
					@Override
					public void onUploadCompleted(List<Contack> execSuccess,
												  List<Contack> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						String msg = mContext.getString(
								R.string.cloud_synchroniz_fail,
								mContext.getString(R.string.customer_supplier));
						if (onSyncFailed(errorCode, msg)) {
							showToast(msg);
							return;
						}
						updateLastModifyTime(BizType.CONTACK);
						mUIHandler.sendMessage(mUIHandler
								.obtainMessage(EVENT_REFRESH_DIALOG_TITLE, BizType.CONTACK));
						// The member sync is queued only after contacts succeed, so in the sale
						// edition SALEMEMBER is reported after CONTACK.
						if (YSApplication.isSaleVersion()) {
							TaskExecutor.execute(new Runnable() {

								@Override
								public void run() {
									syncPosBasicMember();// 客户同步完成后再同步基础会员
								}
							});
						}

					}
				}
		);
	}

	/**
	 * 同步通用版基础会员
	 */
	private void syncPosBasicMember() {
		// Reports SALEMEMBER, one of the nine base types counted in the sale edition.
		SynchManager.synchSaleMember(mActivity, false, false, true, new BaseScheduler<Contack>() {
			@Override
			public void onUploadCompleted(List<Contack> execSuccess,
										  List<Contack> execFailed) {
			}

			@Override
			public void onSynchrnzCompleted(int errorCode, String errorMessage) {
				String msg = mContext.getString(R.string.cloud_synchroniz_fail,
						mContext.getString(R.string.sale_member));
				if (onSyncFailed(errorCode, msg)) {
					showToast(msg);
					return;
				}

				mUIHandler.sendMessage(mUIHandler
						.obtainMessage(EVENT_REFRESH_DIALOG_TITLE, BizType.SALEMEMBER));
			}
		});

	}

	/**
	 * 同步商品至本地数据库
	 */
	private void syncInventory() {
		// Reports INVENTORY after clearing the ERP request state for it.
		SynchManager.synchInventory(mActivity, false, false, false, true,
				new BaseScheduler<Inventory>() {
					@Override
					public void onUploadCompleted(List<Inventory> execSuccess,
												  List<Inventory> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						String msg = mContext.getString(
								R.string.cloud_synchroniz_fail,
								mContext.getString(R.string.main_bottom_goods_text));
						if (onSyncFailed(errorCode, msg)) {
							showToast(msg);
							return;
						}
						updateLastModifyTime(BizType.INVENTORY);
						mUIHandler.sendMessage(mUIHandler
								.obtainMessage(EVENT_REFRESH_DIALOG_TITLE, BizType.INVENTORY));

					}
				}
		);
	}

	/**
	 * 同步商品图片至本地数据库(暂时不用)
	 */
	private void syncInventoryImg() {
		// Sends no progress event, so it is not part of any total; a failure only shows a toast.
		SynchManager.synchInventoryImg(mActivity, false, false, false,
				new BaseScheduler<BaseModel>() {
					@Override
					public void onUploadCompleted(List<BaseModel> succeed,
												  List<BaseModel> failed) {

					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						if (errorCode != 0) {
							showToast(mContext.getString(
									R.string.cloud_synchroniz_fail,
									mContext.getString(R.string.product_picture)));
							return;
						}
					}
				}
		);
	}

	/**
	 * 同步默认商品仓库及销售人员
	 */
	private void syncDefaultLocationStaff() {
		SynchManager.synchDefaultLocationStaff(mActivity, false, false, false, new BaseScheduler<Location>() {
			@Override
			public void onUploadCompleted(List<Location> execSuccess, List<Location> execFailed) {

			}

			@Override
			public void onSynchrnzCompleted(int errorCode, String errorMessage) {
				// A failure is logged as well as toasted and ends the run like the other base
				// types.
				String msg = mContext.getString(R.string.sale_bond_location_staff_tip);
				if (onSyncFailed(errorCode, msg)) {
					Logger.error(TAG, msg);
					showToast(msg);
					return;
				}
				mUIHandler.sendMessage(mUIHandler
						.obtainMessage(EVENT_REFRESH_DIALOG_TITLE, BizType.LOCATION_STAFF));
			}
		});

	}

	/**
	 * 同步零售版商品库存至本地数据库
	 */
	private void syncInvStore() {
		// Reached only from syncSale in the trial build; its INVSTORE event is counted in the
		// retail total.
		SynchManager.synchInventoryStore(mActivity, false, false, false, new BaseScheduler<InventoryStore>() {
			@Override
			public void onUploadCompleted(List<InventoryStore> execSuccess,
										  List<InventoryStore> execFailed) {

			}

			@Override
			public void onSynchrnzCompleted(int errorCode, String errorMessage) {
				String msg = mContext.getString(R.string.cloud_synchroniz_fail, mContext.getString(R.string.sale_inventory_store));
				// A failed store sync still ends the run through onSyncFailed, but the toast
				// appears only when both a database id and a store id are set.
				if (onSyncFailed(errorCode, msg)) {
					if (!TextUtils.isEmpty(SaleSession.getInstance().getDbId()) && !TextUtils.isEmpty(SaleSession.getInstance().getStoreId())) {
						showToast(msg);
					}
				} else {
					try {
						// On success, checkOnShelvesProduct decides whether the on-shelf tip is
						// shown; a YSException from it is only printed.
						if (SynchManager.checkOnShelvesProduct()) {
							msg = mContext.getString(R.string.sale_inventory_store_onsheves_tips);
							showToast(msg);
						}
					} catch (YSException e) {
						e.printStackTrace();
					}
				}

				// The progress event is sent on both paths; after a failure it is ignored if the
				// syncing flag is down by the time it is handled.
				mUIHandler.sendMessage(mUIHandler
						.obtainMessage(EVENT_REFRESH_DIALOG_TITLE, BizType.INVSTORE));
			}
		});

	}

	/**
	 * 同步采购入库单=>至本地数据库
	 */
	private void syncPurchase() {
		SynchManager.synchInvPu(mActivity, false, false, false, true,
				new BaseScheduler<InvPu2>() {
					@Override
					public void onUploadCompleted(List<InvPu2> execSuccess,
												  List<InvPu2> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						// Bill callbacks differ from base data ones: a failure only toasts and the
						// type is still reported, so one failed bill type does not stop the run
						// from reaching syncDelete.
						if (errorCode != 0) {
							showToast(mContext.getString(
									R.string.cloud_synchroniz_fail,
									mContext.getString(R.string.purchase_bill)));
						}
						// The request state is cleared even after a failed download.
						updateLastModifyTime(BizType.INVPU2);
						mUIHandler.sendMessage(mUIHandler.obtainMessage(
								EVENT_REFRESH_DIALOG_TITLE, BizType.INVPU2));
					}
				}
		);
	}

	/**
	 * 同步采购订单=>至本地数据库
	 */
	private void syncPurchaseOrder() {
		SynchManager.synchInvPo(mActivity, false, false, false, true,
				new BaseScheduler<InvPo2>() {

					@Override
					public void onUploadCompleted(List<InvPo2> execSuccess,
												  List<InvPo2> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						if (errorCode != 0) {
							showToast(mContext.getString(
									R.string.cloud_synchroniz_fail,
									mContext.getString(R.string.purchase_order)));
						}
						updateLastModifyTime(BizType.INVPO2);
						mUIHandler.sendMessage(mUIHandler.obtainMessage(
								EVENT_REFRESH_DIALOG_TITLE, BizType.INVPO2));
					}
				}
		);
	}

	/**
	 * 同步销售出库单至本地数据库
	 */
	public void syncSale() {
		SynchManager.synchInvSa(mActivity, false, false, false, true,
				new BaseScheduler<InvSa>() {
					@Override
					public void onUploadCompleted(List<InvSa> execSuccess,
												  List<InvSa> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						// The sale session is enabled when the sales sync fails and disabled when
						// it succeeds; in the sale edition the error is also kept for the resync
						// dialog, but the run continues.
						if (errorCode != 0) {
							SaleSession.getInstance().setEnabled(true);
							String error = mContext.getString(R.string.cloud_synchroniz_fail, mContext.getString(R.string.sale_bill));
							showToast(error);
							if (YSApplication.isSaleVersion()) {
								mFailedMessage = error;
							}
						} else {
							SaleSession.getInstance().setEnabled(false);
						}
						updateLastModifyTime(BizType.INVSA);
						mUIHandler.sendMessage(mUIHandler.obtainMessage(
								EVENT_REFRESH_DIALOG_TITLE, BizType.INVSA));
						// Both follow-ups run whatever the outcome; WARRANTY in the sale edition
						// and INVSTORE in the trial build are needed to reach the edition total.
						if (YSApplication.isSaleVersion()) {
							TaskExecutor.execute(new Runnable() {

								@Override
								public void run() {
									syncWarranty();//同步批次
								}
							});
						}
						if (YSApplication.isTrialBuild()) {
							TaskExecutor.execute(new Runnable() {

								@Override
								public void run() {
									syncInvStore();//同步商品库存
								}
							});
						}


					}
				}
		);
	}

	/**
	 * 同步销售订单至本地数据库
	 */
	private void syncSaleOrder() {
		SynchManager.synchInvSo(mActivity, false, false, false, true,
				new BaseScheduler<InvSo>() {

					@Override
					public void onUploadCompleted(List<InvSo> execSuccess,
												  List<InvSo> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						// Only queued when rights are disabled and SO can be queried; a failure
						// toasts and still reports INVSO.
						if (errorCode != 0) {
							showToast(mContext.getString(
									R.string.cloud_synchroniz_fail,
									mContext.getString(R.string.sale_order)));
						}
						updateLastModifyTime(BizType.INVSO);
						mUIHandler.sendMessage(mUIHandler.obtainMessage(
								EVENT_REFRESH_DIALOG_TITLE, BizType.INVSO));
					}

				}
		);
	}

	/**
	 * 同步收款单至本地数据库
	 */
	private void syncReceipt() {
		SynchManager.synchReceipt(mActivity, false, false, false, false,
				new BaseScheduler<Receipt>() {
					@Override
					public void onUploadCompleted(List<Receipt> execSuccess,
												  List<Receipt> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						if (errorCode != 0) {
							showToast(mContext.getString(
									R.string.cloud_synchroniz_fail,
									mContext.getString(R.string.bill_receipt_list)));
						}
						updateLastModifyTime(BizType.RECEIPT);
						mUIHandler.sendMessage(mUIHandler.obtainMessage(
								EVENT_REFRESH_DIALOG_TITLE, BizType.RECEIPT));
					}
				}
		);
	}

	/**
	 * 同步付款单至本地数据库
	 */
	private void syncPayment() {
		SynchManager.synchPayment(mActivity, false, false, false, false,
				new BaseScheduler<Payment>() {
					@Override
					public void onUploadCompleted(List<Payment> execSuccess,
												  List<Payment> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						if (errorCode != 0) {
							showToast(mContext.getString(
									R.string.cloud_synchroniz_fail,
									mContext.getString(R.string.bill_payment_list)));
						}
						updateLastModifyTime(BizType.PAYMENT);
						mUIHandler.sendMessage(mUIHandler.obtainMessage(
								EVENT_REFRESH_DIALOG_TITLE, BizType.PAYMENT));
					}
				}
		);
	}

	/**
	 * 同步转仓单至本地数据库
	 */
	private void syncTransfer() {
		SynchManager.syncTransfer(mActivity, false, false, false, true,
				new BaseScheduler<Transfer>() {
					@Override
					public void onUploadCompleted(List<Transfer> execSuccess,
												  List<Transfer> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						if (errorCode != 0) {
							showToast(mContext.getString(
									R.string.cloud_synchroniz_fail,
									mContext.getString(R.string.transfer_bill)));
						}
						updateLastModifyTime(BizType.TRANSFER);
						mUIHandler.sendMessage(mUIHandler.obtainMessage(
								EVENT_REFRESH_DIALOG_TITLE, BizType.TRANSFER));
					}
				}
		);
	}

	/**
	 * 同步其他入库单至本地数据库
	 */
	private void syncInvoiin() {
		SynchManager.synchInvoiin(mActivity, false, false, false, true,
				new BaseScheduler<InvoiinItem>() {
					@Override
					public void onUploadCompleted(List<InvoiinItem> execSuccess,
												  List<InvoiinItem> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						if (errorCode != 0) {
							showToast(mContext.getString(
									R.string.cloud_synchroniz_fail,
									mContext.getString(R.string.inventory_invoi_in)));
						}
						updateLastModifyTime(BizType.INVOIIN);
						mUIHandler.sendMessage(mUIHandler.obtainMessage(
								EVENT_REFRESH_DIALOG_TITLE, BizType.INVOIIN));
					}
				}
		);
	}

	/**
	 * 同步其他出库单至本地数据库
	 */
	private void syncInvoiout() {
		SynchManager.synchInvoiout(mActivity, false, false, false, true,
				new BaseScheduler<InvoioutItem>() {
					@Override
					public void onUploadCompleted(List<InvoioutItem> execSuccess,
												  List<InvoioutItem> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						if (errorCode != 0) {
							showToast(mContext.getString(
									R.string.cloud_synchroniz_fail,
									mContext.getString(R.string.inventory_invoi_out)));
						}
						updateLastModifyTime(BizType.INVOIOUT);
						mUIHandler.sendMessage(mUIHandler.obtainMessage(
								EVENT_REFRESH_DIALOG_TITLE, BizType.INVOIOUT));
					}
				}
		);
	}

	/**
	 * 同步其他收入单至本地数据库
	 */
	private void syncOtherIn() {
		SynchManager.synchOtherIn(mActivity, false, false, false, true,
				new BaseScheduler<OtherIn>() {
					@Override
					public void onUploadCompleted(List<OtherIn> execSuccess,
												  List<OtherIn> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						if (errorCode != 0) {
							showToast(mContext.getString(
									R.string.cloud_synchroniz_fail,
									mContext.getString(R.string.bill_otherin_list)));
						}
						updateLastModifyTime(BizType.OTHERIN);
						mUIHandler.sendMessage(mUIHandler.obtainMessage(
								EVENT_REFRESH_DIALOG_TITLE, BizType.OTHERIN));
					}
				}
		);
	}

	/**
	 * 同步其他支出单至本地数据库
	 */
	private void syncOtherEx() {
		SynchManager.synchOtherEx(mActivity, false, false, false, true,
				new BaseScheduler<OtherEx>() {
					@Override
					public void onUploadCompleted(List<OtherEx> execSuccess,
												  List<OtherEx> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						if (errorCode != 0) {
							showToast(mContext.getString(
									R.string.cloud_synchroniz_fail,
									mContext.getString(R.string.bill_otherex_list)));
						}
						updateLastModifyTime(BizType.OTHEREX);
						mUIHandler.sendMessage(mUIHandler.obtainMessage(
								EVENT_REFRESH_DIALOG_TITLE, BizType.OTHEREX));
					}
				}
		);
	}

	/**
	 * 同步资金转账至本地数据库
	 */
	private void syncCapTrans() {
		// Uses the remote and manager from initBiz instead of SynchManager; onFailure does nothing
		// itself, and progress is reported only from onFinish.
		mCapTransRBiz.fetchUpdates(mCapTransBiz,
				new AbstractResponseCallback() {
					@Override
					public void onFailure(final Request request,
										  final Exception e) {
					}

					@Override
					public void onSuccess(final RemoteResponse response) {
						super.onSuccess(response);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Reporting from onFinish rather than onSuccess makes the count
						// independent of the response contents.
						updateLastModifyTime(BizType.CAPITALTRANSFER);
						mUIHandler.sendMessage(mUIHandler.obtainMessage(
								EVENT_REFRESH_DIALOG_TITLE, BizType.CAPITALTRANSFER));
					}
				}
		);
	}

	/**
	 * 同步零售版商品批次至本地数据库
	 */
	public void syncWarranty() {
		// Reached from syncSale in the sale edition; unlike the bill callbacks, a failure here
		// ends the run through onSyncFailed.
		SynchManager.synchWarranty(mActivity, false, false, false,
				new BaseScheduler<Warranty>() {
					@Override
					public void onUploadCompleted(List<Warranty> execSuccess,
												  List<Warranty> execFailed) {

					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						String msg = mContext.getString(
								R.string.cloud_synchroniz_fail,
								"批次");
						if (onSyncFailed(errorCode, msg)) {
							showToast(msg);
							return;
						}
						mUIHandler.sendMessage(mUIHandler
								.obtainMessage(EVENT_REFRESH_DIALOG_TITLE, BizType.WARRANTY));

					}

				}
		);
	}

	/**
	 * 同步单据中删除的数据至库中
	 */
	public void syncDelete() {
		// Last step of a run: completion closes the run as a success whatever errorCode arrives,
		// with no failure text.
		SynchManager.syncDelete(mActivity, false, false, false,
				new BaseScheduler<DeleteRecord>() {
					@Override
					public void onUploadCompleted(List<DeleteRecord> execSuccess,
												  List<DeleteRecord> execFailed) {
					}

					@Override
					public void onSynchrnzCompleted(int errorCode,
													String errorMessage) {
						closeSyncDataDialog(false, true, null);
					}
				}
		);
	}

	/**
	 * 同步零售版基础信息，未绑定门店时提示
	 */
	public void syncRetailFdbId() {
		// Runs the retail login sync on a worker; when no database id or store id results, the
		// warning is sent as EVENT_SHOW_MESSAGE so the toast is shown on the UI thread. It reports
		// no BizType.
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				RetailLoginSync.syncRetailLogin();
				if (TextUtils.isEmpty(SaleSession.getInstance().getDbId()) || TextUtils.isEmpty(SaleSession.getInstance().getStoreId())) {
					String warning = mContext.getString(R.string.sale_bond_retail_store_tip);
					mUIHandler.sendMessage(mUIHandler.obtainMessage(EVENT_SHOW_MESSAGE, warning));
				}

			}
		});
	}

	/**
	 * 销毁时处理同步窗口并释放单例
	 */
	public void onDestroy() {
		// Asks an open dialog to stay open, then drops the shared instance; callbacks already
		// queued still refer to the old object and its fields.
		if (mSyncDataDialog != null) {
			mSyncDataDialog.setKeepOpen(true);
		}
		INSTANCE = null;
	}

    /**
     * 记录是否为V1.7升级
     * @param value
     */
    public static void setIsUpdateFor17(boolean value) {
        // The preference key ends with the service id, so each service keeps its own flag.
        PreferencesUtil.getInstance().putBoolean(PreferencesUtil.PrefType.system, "is_update_for_17_" + YSApplication.getServiceId(), value);
    }

    public static boolean getIsUpdateFor17() {
        // Returns false when the flag was never stored for the current service id; startSync reads
        // it into mIsUpdateFor17 at the start of each run.
        return PreferencesUtil.getInstance().getBoolean(PreferencesUtil.PrefType.system, "is_update_for_17_" + YSApplication.getServiceId(), false);
    }

	/**
	 * Erp版更新本地修改时间
	 * @param bizType
	 */
	private void updateLastModifyTime(BizType bizType) {
		// Acts only in the ERP edition: the factory's BatchTask for the type, if one exists, has
		// cleanUp called; in other editions nothing happens.
		if (YSApplication.isErpVersion()) {
			BatchTask batchFunction = BizFactory.getRequestHandler(bizType);
			if (batchFunction != null) {
				batchFunction.cleanUp();
			}
		}
	}

	private void showToast(String msg) {
		// Delegates to ToastUtil with the stored context; EVENT_SHOW_MESSAGE routes warnings here
		// from the UI handler.
		ToastUtil.showToast(mContext, msg);
	}

}
