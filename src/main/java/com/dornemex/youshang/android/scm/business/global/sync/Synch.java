/*
 * Drives one delta sync through an InnerScheduler and keeps the dialogs in step with it.
 * baseSynchDelta first downloads cloud changes, then reads local changes, optionally asks the user
 * about a conflict, writes the cloud data locally, repeats itself for each further full page, and
 * finally uploads the local changes. Every outcome is reported through
 * scheduler.onSynchrnzCompleted. Dialog work is posted to the main looper, so the sync itself may
 * run on another thread that has a Looper.
 */
package com.dornemex.youshang.android.scm.business.global.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 统一处理各业务scheduler中与view的关系
 * 
 * 
 * @param <T>
 *            对应model对象
 */

public abstract class Synch<T extends BaseModel> {

	/**
	 * Result codes passed to onSynchrnzCompleted; RESULT_CANCEL is paired with MSG_COMPLETED when
	 * the user cancels the conflict prompt.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_CANCEL = 2;

	private static final String MSG_FAILURE_DOWNLOAD = "下载失败";
	private static final String MSG_FAILURE_UPLOAD = "上传失败";
	private static final String MSG_COMPLETED = "同步完成";

	/**
	 * 基础业务同步
	 * 
	 * @param activity
	 *            上下文
	 * @param isShowConflit
	 *            同步冲突提示
	 * @param isShowProgress
	 *            显示同步进度框
	 * @param isCheckSyncStarted
	 *            是否先调用onSyncStart检查能否开始同步
	 * @param clearCache
	 *            清除缓存标记
	 * @param scheduler
	 *            处理实现
	 * @param pageLength
	 *            一页的数据
	 * @return 同步是否完成
	 */
	public boolean baseSynchDelta(final Activity activity,
			boolean isShowConflit, boolean isShowProgress,
			boolean isCheckSyncStarted, final boolean clearCache,
			final InnerScheduler<T> scheduler, final int pageLength) {

		// Stays true unless an early exit or an upload exception sets it; a false from
		// uploadToCloud is reported only through onSynchrnzCompleted.
		boolean result = true;

		// 本地用户没有同步
		if (YSApplication.getServiceId() == 0) {
			// With no service id there is nothing to sync: this reports success and returns true
			// without downloading or uploading.
			scheduler.onSynchrnzCompleted(RESULT_OK, MSG_COMPLETED);
		} else {

			// A conflict prompt needs an Activity, so this returns false without calling
			// onSynchrnzCompleted.
			if (isShowConflit && activity == null) {
				return false;
			}
			final ProgressDialog progressDialog;
			// isShowConflit decides whether the loading dialog exists at all; isShowProgress only
			// decides whether it is shown.
			if (isShowConflit) {// 显示等待框
				progressDialog = new LoadingDialog(activity);
				progressDialog.setMessage("正在同步...");
				showDialog(progressDialog, isShowProgress);
			} else {
				progressDialog = null;
			}
			if (isCheckSyncStarted) {
				// 不允许开始同步时
				if (!scheduler.onSyncStart()) {
					if (isShowConflit) {
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
					return false;
				}
			}
			// 下载
			final SoftReference<? extends List<? extends BaseModel>> noSynchCloud;
			try {
				noSynchCloud = scheduler.downloadCloudNew();
			} catch (YSException e2) {
				e2.printStackTrace();
				if (isShowConflit) {
					progressDialog.cancel();
				}
				ErrorReporter.reportError(e2.getCause());
				scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_DOWNLOAD);
				return false;
			}

			// 查询本地变化数据
			List<T> allNew = null;
			try {
				// Local changes are read before the cloud data is written locally, so the upload
				// list reflects local state from before the overwrite.
				allNew = scheduler.queryForUploadCload();
			} catch (YSException e1) {
				e1.printStackTrace();
				if (isShowConflit) {
					progressDialog.cancel();
				}
				ErrorReporter.reportError(e1.getCause());
				scheduler.onSynchrnzCompleted(RESULT_ERROR, e1.getMessage());
				return false;
			}

			// Without isShowConflit no conflict check is made, and the cloud data is written
			// directly.
			if (isShowConflit && scheduler.isConflict(allNew, noSynchCloud)) {
				final List<T> localAllNew = allNew;
				final CustomDialog.Builder builder = new CustomDialog.Builder(
						activity).setTitle(R.string.zhihui_tip);
				builder.setMessage("数据与云端重叠编辑，您需要解决冲突后再继续，确定要覆盖掉本地编辑的内容吗？");
				final ProgressDialog waitDialog = progressDialog;
				// Looper.myLooper() is captured here, on the sync thread, so that thread must have
				// a Looper.
				final Handler syncHandler = new Handler(Looper.myLooper());

				// 以云端为标准
				builder.setPositiveButton("覆盖本地",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The overwrite runs on the thread that ran this sync, as the
								// rest of the sync does, not on the main thread of the click.
								syncHandler.post(new Runnable() {
									@Override
									public void run() {
								try {
									scheduler
											.updateOrCreateFromCloud(noSynchCloud);
								} catch (YSException e) {
									e.printStackTrace();
									ErrorReporter.reportError(e.getCause());
									scheduler.onSynchrnzCompleted(RESULT_ERROR,
											MSG_FAILURE_DOWNLOAD);
									return;
								}
								// The conflict dialog closes and the loading dialog comes back, if
								// isShowProgress allows it, for the upload phase.
								dismissDialog(activity, dialog);
								showDialog(waitDialog, isShowProgress);

								// 满一页时继续同步下一页
								if (noSynchCloud != null
										&& noSynchCloud.get() != null
										&& noSynchCloud.get().size() == pageLength) {
									// The result of the recursive call is discarded, because this
									// click handler returns nothing; the next page may prompt
									// again.
									dismissDialog(activity, waitDialog);
									baseSynchDelta(activity, isShowConflit,
											false, false, clearCache,
											scheduler, pageLength);
									return;
								}

								// 上传
								try {
									// 以本地为标准
									if (scheduler.uploadToCloud(localAllNew)) {
										scheduler.onSynchrnzCompleted(RESULT_OK, MSG_COMPLETED);
									} else {
										scheduler.onSynchrnzCompleted(
												RESULT_ERROR, MSG_FAILURE_UPLOAD);
									}
								} catch (YSException e) {
									e.printStackTrace();
									ErrorReporter.reportError(e.getCause());
									scheduler.onSynchrnzCompleted(RESULT_ERROR,
											MSG_FAILURE_UPLOAD);
								} finally {
									// The loading dialog is cancelled whether the upload succeeds,
									// returns false or throws.
									waitDialog.cancel();
								}
							}
						});
							}
						});

				// 取消
				builder.setNeutralButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									final DialogInterface dialog,
									int which) {
								// Cancelling neither writes the cloud data nor uploads; it only
								// reports RESULT_CANCEL.
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
										scheduler.onSynchrnzCompleted(
												RESULT_CANCEL, MSG_COMPLETED);
									}
								});
							}
						});

				// The loading dialog is swapped for the conflict prompt on the UI thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						waitDialog.dismiss();
						builder.show();
					}
				});
				// Returns at once; the real outcome arrives later through onSynchrnzCompleted from
				// one of the button handlers.
				return false;
			}

			final List<T> localAllNew = allNew;

			try {
				scheduler.updateOrCreateFromCloud(noSynchCloud);
			} catch (YSException e2) {
				e2.printStackTrace();
				if (isShowConflit) {
					progressDialog.cancel();
				}
				ErrorReporter.reportError(e2.getCause());
				scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_DOWNLOAD);
				return false;
			}

			// 满一页时继续同步下一页
			if (noSynchCloud != null && noSynchCloud.get() != null
					&& noSynchCloud.get().size() == pageLength) {
				if (isShowConflit) {
					progressDialog.cancel();
				}
				// Recursive passes skip onSyncStart and never show progress, so only the deepest
				// pass uploads, and its result is returned up the chain.
				result = baseSynchDelta(activity, isShowConflit, false, false,
						clearCache, scheduler, pageLength);
				return result;
			}

			// 上传
			try {// 以本地为标准
				if (scheduler.uploadToCloud(localAllNew)) {
					scheduler.onSynchrnzCompleted(RESULT_OK, MSG_COMPLETED);
				} else {
					scheduler.onSynchrnzCompleted(RESULT_ERROR,
							MSG_FAILURE_UPLOAD);
				}
			} catch (YSException e) {
				e.printStackTrace();
				ErrorReporter.reportError(e.getCause());
				scheduler.onSynchrnzCompleted(RESULT_ERROR, MSG_FAILURE_UPLOAD);
				result = false;
			} finally {
				if (isShowConflit) {
					progressDialog.cancel();
				}
			}
		}
		return result;
	}

	/**
	 * Does nothing when isShow is false; otherwise the show is posted to the main looper, so it
	 * may run after this returns.
	 */
	private static void showDialog(final ProgressDialog dialog, boolean isShow) {
		if (isShow) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					dialog.show();
				}
			});
		}
	}

	/**
	 * The dismiss is always posted to the main looper, whatever thread calls this.
	 */
	private static void dismissDialog(Activity activity,
			final DialogInterface dialog) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}
}
