/*
 * Shows the locally stored locations still waiting to sync and offers two ways to sync them: a
 * pull-down refresh that hands the whole job to SynchManager.synchLocation, and startSynchronize,
 * which downloads locations through SynchrnzTool, merges them into the local database and uploads
 * whatever is still pending. Background work runs on the proc handler, which sends
 * LOCAL_DATA_LOAD, CLOUD_DATA_LOAD and CLOUD_DATA_UPLOAD to loadLocal, loadCloud and uploadCloud,
 * while the UI handler puts each loaded list into the adapter. mNoSynchList carries pending rows
 * from the load to the upload. Query rights are checked before the download, add rights before the
 * upload, and the list is re-read on every resume.
 */
package com.dornemex.youshang.android.scm.ui.cloud.itemfragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.global.sync.SynchrnzTool;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.LocationRemoteRequest;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.ui.cloud.adapter.SyncBaseAdapter;
import com.dornemex.youshang.android.scm.ui.cloud.adapter.LocationAdapter;
import com.dornemex.youshang.android.scm.ui.widget.PullDownListView;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 仓库同步fragment
 */
public class LocationFragment extends BaseCloudFragment {

	// 加载本地库存仓库数据
	private static final int LOCAL_DATA_LOAD = 1000;

	// 加载云端库存仓库数据
	private static final int CLOUD_DATA_LOAD = 1001;

	// 上传云端库存仓库数据
	private static final int CLOUD_DATA_UPLOAD = 1002;

	private PullDownListView listView;
	private LocationAdapter mLocationAdapter;

	private LocationDao mLocationBiz = null;

	private LocationRemoteRequest mLocationRBiz = null;

	/**
	 * Pending rows to upload; written by the UI-thread LOCAL_DATA_LOAD reply and by loadCloud on
	 * the proc thread, then read by uploadCloud.
	 */
	private List<Location> mNoSynchList;

	// 进度对话框
	private ProgressDialog dialog;

	// 判断是否从云端取过一次数据
	private boolean mCloudDownload = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both collaborators are created once per fragment; loadCloud fetches its own DAO from
		// BizFactory, while uploadCloud uses mLocationBiz.
		mLocationBiz = new LocationDao(getDatabaseHelper());
		mLocationRBiz = new LocationRemoteRequest();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_cloud_synchronize_viewpager,
				container, false);
		initView(view);
		// Queued after initView so the adapter exists when the reply reaches the UI thread.
		getProcHandler().sendEmptyMessage(LOCAL_DATA_LOAD);

		return view;
	}

	@Override
	protected void initView(View view) {
		listView = (PullDownListView) view.findViewById(R.id.listView);
		listView.setRefreshModule("仓库");

		mLocationAdapter = new LocationAdapter(getActivity(), null);
		listView.setAdapter(mLocationAdapter);
		dialog = new LoadingDialog(getActivity());
		// The pull-down path leaves download, merge and upload to SynchManager and does not use
		// loadCloud or uploadCloud.
		listView.setOnPullDownListener(new PullDownListView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				try {
					LoginUtils.requireLogin(getActivity());
				} catch (YSException e) {
					e.printStackTrace();
					// Ends the pull-down state on the login-failure path too, since no sync
					// callback will run to do it.
					listView.notifyRefreshFinished();
					return;
				}
				// The sync is posted to the proc handler, so it runs on that handler's thread.
				getProcHandler().post(new Runnable() {
					@Override
					public void run() {
						SynchManager
								.synchLocation(
										getActivity(),
										true,
										false,
										true,
										new BaseScheduler<com.dornemex.youshang.android.scm.model.inventory.Location>() {
											@Override
											public void onUploadCompleted(
													final List success,
													final List fails) {
											}

											@Override
											public void onSynchrnzCompleted(
													int code, String message) {
												// Code 0 shows the completion string filled in with
												// 仓库; any other code shows the returned message
												// unchanged.
												if (code == 0) {
													showToastOnUiThread(getString(
															R.string.cloud_synchroniz_complete,
															"仓库"));
												} else {
													showToastOnUiThread(message);
												}
												// Whatever the outcome, the refresh state is closed
												// and a local reload is queued.
												listView.notifyRefreshFinished();
												refreshTheList();
											}
										});
					}
				});
			}

			@Override
			public void onLoadMore() {
			}

		});
	}

	@Override
	public void refreshTheList() {
		// Skips the reload while getProcHandler returns null.
		if (getProcHandler() != null) {
			getProcHandler().sendEmptyMessage(LOCAL_DATA_LOAD);
		}
	}

	@Override
	public void notifyDataSetChanged(List<?> items) {
		if (listView != null && listView.getAdapter() != null) {
			if (listView.getAdapter() instanceof HeaderViewListAdapter) {
				((SyncBaseAdapter) ((HeaderViewListAdapter) listView
						.getAdapter()).getWrappedAdapter()).updateItems(items);
			} else {
				mLocationAdapter.updateItems((List<Location>) items);
			}
		}
	}

	@Override
	public void startSynchronize() {
		EventTracker.trackEvent(getActivity(), "event_cloud_synchronize_location");
		try {
			LoginUtils.requireLogin(getActivity());
		} catch (YSException e) {
			e.printStackTrace();
			return;
		}
		// Either the INVENTORY or the INVLOCTION query right is enough to start the download.
		if (UserRightManager.getInstance().canQuery("INVENTORY")
				|| UserRightManager.getInstance().canQuery("INVLOCTION")) {
			getProcHandler().sendEmptyMessage(CLOUD_DATA_LOAD);
		} else {
			showToast(R.string.no_permission_query);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean uiHandlerCallback(Message msg) {

		switch (msg.what) {
		case LOCAL_DATA_LOAD:
			// Runs on the UI thread and replaces mNoSynchList with whatever list the message
			// carries, null included.
			mNoSynchList = (List<Location>) msg.obj;
			mLocationAdapter.updateItems(mNoSynchList);

			break;

		default:
			break;
		}
		return super.uiHandlerCallback(msg);
	}

	@Override
	protected boolean procHandlerCallback(Message message) {
		switch (message.what) {
		case LOCAL_DATA_LOAD:
			loadLocal();
			break;
		case CLOUD_DATA_LOAD:
			loadCloud();
			break;
		case CLOUD_DATA_UPLOAD:
			uploadCloud();
			break;
		default:
			break;

		}
		return super.procHandlerCallback(message);
	}

	private Runnable mShowDialog = new Runnable() {
		public void run() {
			if (dialog == null) {
				dialog = new LoadingDialog(getActivity());
			}
			dialog.setMessage("正在同步...");
			dialog.show();
		};
	};

	private Runnable mHideDialog = new Runnable() {
		public void run() {
			dialog.dismiss();
		};
	};

	@Override
	public void onResume() {
		// Queues a local reload each time the fragment resumes, so the list is re-read whenever it
		// comes back into view.
		getProcHandler().sendEmptyMessage(LOCAL_DATA_LOAD);
		super.onResume();
	}

	private void loadLocal() {
		try {
			List<Location> items = queryForAllNoSynch();
			Message msg = getUiHandler().obtainMessage(LOCAL_DATA_LOAD);
			msg.obj = items;
			msg.sendToTarget();
		} catch (YSException e) {
			e.printStackTrace();
			// Only the exception's cause is reported, not the YSException itself.
			ErrorReporter.reportError(e.getCause());
		}
	}

	private List<Location> queryForAllNoSynch() throws YSException {
		// Besides copying each local id into tempid as text, a null locationid becomes 0 and a
		// null onlineId becomes "0"; a row with id 5 and neither value set ends up with tempid
		// "5", locationid 0 and onlineId "0".
		List<Location> datas = mLocationBiz.listSyncable();
		if (datas != null) {
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				datas.get(i).setTempid(datas.get(i).getId() + "");
				if (datas.get(i).getLocationid() == null) {
					datas.get(i).setLocationid((long) 0);
				}
				if (datas.get(i).getOnlineId() == null) {
					datas.get(i).setOnlineId("0");
				}
			}
		}
		return datas;
	}

	private void loadCloud() {
		// The dialog stays up through the download, merge and any following upload; every branch
		// below posts mHideDialog here or in uploadCloud.
		getUiHandler().post(mShowDialog);
		try {
			// A download error arrives as a YSException and is shown through the catch below; a
			// null result instead shows 获取失败.
			List<Location> locations = SynchrnzTool.downloadLocationData();
			if (locations != null) {
				// Each merged row gets its own timestamp one millisecond after the previous one:
				// starting at T, rows get T, T+1, T+2 and so on.
				long time = System.currentTimeMillis();
				for (Location location : locations) {
					((LocationDao) BizFactory
							.getCommonDao(BizFactory.BizType.LOCATION)).mergeRemoteLocation(
							YSApplication.getServiceId(), location, time);
					time++;
				}

				mCloudDownload = true;
				// Pending rows are re-read after the merge so the upload sends local rows; a
				// YSException here is also handled by the catch below.
				List<Location> uncommits = queryForAllNoSynch();

				if (uncommits != null && uncommits.isEmpty()) {
					// 当前没有未同步上去的仓库，直接更新界面
					getUiHandler().post(mHideDialog);
					showToastOnUiThread("仓库同步成功");
					Message msg = getUiHandler()
							.obtainMessage(LOCAL_DATA_LOAD);
					msg.obj = uncommits;
					msg.sendToTarget();
				} else {
					// 有未同步的仓库需要上传
					Message msg = getUiHandler()
							.obtainMessage(LOCAL_DATA_LOAD);
					msg.obj = uncommits;
					msg.sendToTarget();
					// Also set on this thread because the upload queued next can run before the UI
					// thread handles the message above.
					mNoSynchList = uncommits;
					getProcHandler().sendEmptyMessage(CLOUD_DATA_UPLOAD);
				}
			} else {
				getUiHandler().post(mHideDialog);
				showToastOnUiThread("获取失败");
			}
		} catch (YSException e) {
			e.printStackTrace();
			getUiHandler().post(mHideDialog);
			showToastOnUiThread(e.getMessage());
		}
	}

	/**
	 * 上传云端
	 */
	private void uploadCloud() {
		// Either add right is enough; with neither, the dialog shown by loadCloud is closed and
		// the upload is skipped.
		if (!UserRightManager.getInstance().canAdd("INVENTORY")
				&& !UserRightManager.getInstance().canAdd("INVLOCTION")) {
			getUiHandler().post(mHideDialog);
			showToastOnUiThread(R.string.no_permission_add);
			return;
		}
		// A null list comes from a failed pending-row query, an empty one from having nothing left
		// to send; both end here with the dialog hidden.
		if (mNoSynchList == null || mNoSynchList.isEmpty()) {
			getUiHandler().post(mHideDialog);
			showToastOnUiThread("没有需要同步的仓库");
			return;
		}
		getUiHandler().post(mShowDialog);
		// 上传仓库
		RemoteResponse response = SynchrnzTool.uploadLocationData(mNoSynchList);
		if (response.isSuccess()) {
			if (response.getDataObject() != null) {
				JSONArray success = response.getDataSuccessList();
				JSONArray failed = response.getDataFailList();
				// Both arrays must be present; otherwise no local row is updated and no counts are
				// shown.
				if (success != null && failed != null) {
					int successCount = success.length();
					int failedCount = failed.length();

					List<String> saleoutids = new ArrayList<String>();
					List<String> tempids = new ArrayList<String>();

					JSONObject jsonObject = null;
					for (int i = 0; i < successCount; i++) {
						try {
							// getJSONObject throws for an entry that is not an object, and the
							// break then leaves every later accepted row without its server
							// locationid.
							jsonObject = success.getJSONObject(i);
							long tempid = jsonObject.optLong("tempid");
							long locationId = jsonObject.optLong("locationid");
							// The echoed tempid is the local id set in queryForAllNoSynch, so the
							// DAO can match it to the server's locationid.
							mLocationBiz.updateLocationId(tempid, locationId);
						} catch (JSONException e) {
							e.printStackTrace();
							break;
						}
					}
					// Reloads the pending rows so the list reflects the ids just written.
					getProcHandler().sendEmptyMessage(LOCAL_DATA_LOAD);
					getUiHandler().post(mHideDialog);

					showSynchResult(success.length(), failed.length());
				}
			}
			// Also reached when the payload or either array is missing, so a successful response
			// always ends with the dialog hidden.
			getUiHandler().post(mHideDialog);
		} else {
			getUiHandler().post(mHideDialog);
			// On failure only the server's message is shown, without the return code.
			showToastOnUiThread(response.getReturnMsg());
		}
	}
}
