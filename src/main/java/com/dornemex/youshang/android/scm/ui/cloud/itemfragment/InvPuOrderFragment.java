/*
 * Shows the locally stored locations that still wait to sync and, on request, downloads every
 * location from the server, merges them into the local database and uploads whatever is still
 * pending. Background work runs on the proc handler, which sends LOCAL_DATA_LOAD, CLOUD_DATA_LOAD
 * and CLOUD_DATA_UPLOAD to loadLocal, loadCloud and uploadCloud, while the UI handler puts each
 * loaded list into the adapter. A sync run goes startSynchronize, loadCloud, then uploadCloud
 * unless the re-read pending list is empty, then a fresh loadLocal. mNoSynchList carries the
 * pending rows from load to upload, and a loading dialog, shown and hidden through posted
 * Runnables, spans the run.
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
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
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

public class InvPuOrderFragment extends BaseCloudFragment {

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
	 * Pending rows to upload; written on the UI thread by the LOCAL_DATA_LOAD reply and on the
	 * proc thread by loadCloud, then read by uploadCloud on the proc thread.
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
		// Both collaborators are created once per fragment and reused by every proc-handler task
		// below.
		mLocationBiz = new LocationDao(getDatabaseHelper());
		mLocationRBiz = new LocationRemoteRequest();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_cloud_synchronize_viewpager,
				container, false);
		initView(view);
		// Queued only after initView has built the adapter, because the reply on the UI thread
		// writes straight into mLocationAdapter.
		getProcHandler().sendEmptyMessage(LOCAL_DATA_LOAD);

		return view;
	}

	@Override
	protected void initView(View view) {
		listView = (PullDownListView) view.findViewById(R.id.listView);
		// Pull-to-refresh is off for this list, so a sync starts only through startSynchronize.
		listView.disablePullDown();
		// Starts empty; the first LOCAL_DATA_LOAD reply fills it.
		mLocationAdapter = new LocationAdapter(getActivity(), null);
		listView.setAdapter(mLocationAdapter);
		dialog = new LoadingDialog(getActivity());
	}

	@Override
	public void notifyDataSetChanged(List<?> items) {
		if (listView != null && listView.getAdapter() != null) {
			// A list with header or footer views wraps its adapter in HeaderViewListAdapter, so
			// the SyncBaseAdapter inside must be unwrapped before its items can be replaced.
			if (listView.getAdapter() instanceof HeaderViewListAdapter) {
				((SyncBaseAdapter) ((HeaderViewListAdapter) listView
						.getAdapter()).getWrappedAdapter()).updateItems(items);
			} else {
				mLocationAdapter.updateItems((List<Location>) items);
			}
		}
	}

	@Override
	public void refreshTheList() {

	}

	@Override
	public void startSynchronize() {
		EventTracker.trackEvent(getActivity(), "event_cloud_synchronize_location");
		try {
			// A missing login shows up as a YSException, and the sync then ends without queueing
			// any work.
			LoginUtils.requireLogin(getActivity());
		} catch (YSException e) {
			e.printStackTrace();
			return;
		}
		getProcHandler().sendEmptyMessage(CLOUD_DATA_LOAD);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean uiHandlerCallback(Message msg) {

		switch (msg.what) {
		case LOCAL_DATA_LOAD:
			// uploadCloud sends this field. loadCloud also sets it on the proc thread before it
			// queues an upload.
			mNoSynchList = (List<Location>) msg.obj;
			mLocationAdapter.updateItems(mNoSynchList);

			break;

		default:
			break;
		}
		// Every message, handled here or not, is also passed to the base handler.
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
			// Relies on dialog having been built by initView or mShowDialog.
			dialog.dismiss();
		};
	};

	private void loadLocal() {
		try {
			// Runs on the proc thread; the list reaches the UI thread only through the message's
			// obj field.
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
		// Each row's local id is copied into tempid as text, for example id 42 becomes "42"; the
		// server echoes tempid back on success, which is how uploadCloud matches its reply to
		// local rows.
		List<Location> datas = mLocationBiz.listSyncable();
		if (datas != null) {
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				datas.get(i).setTempid(datas.get(i).getId() + "");
			}
		}
		return datas;
	}

	private void loadCloud() {
		// The dialog stays up through download, merge and any following upload; each branch below
		// ends by posting mHideDialog here or in uploadCloud.
		getUiHandler().post(mShowDialog);
		// 一次取回仓库
		RemoteResponse result = mLocationRBiz.fetchAllLocations(YSApplication
				.getServiceId());
		if (result.isSuccess()) {
			JSONObject object = result.getDataObject();
			// A missing payload or a missing locations array ends the run here with the dialog
			// hidden and no toast.
			if (object == null || object.optJSONArray("locations") == null) {
				getUiHandler().post(mHideDialog);
			}
			if (object != null) {
				JSONArray array = object.optJSONArray("locations");
				if (array != null) {
					int itemsCount = array.length();
					List<Location> items = new ArrayList<Location>();

					// Each merged row gets its own timestamp one millisecond after the previous
					// one: starting at T, three rows are merged with T, T+1 and T+2.
					long time = System.currentTimeMillis();
					JSONObject itemObject = null;
					Location location = null;
					for (int i = 0; i < itemsCount; i++) {
						itemObject = array.optJSONObject(i);

						location = new Location();

						// Rows built from the server are stamped with the current service id,
						// state 0 and data type 1 before merging.
						location.setFdbId(YSApplication.getServiceId());
						location.setState(0);
						location.setDataType(1);

						// The opt getters return defaults for missing keys: 0 for optLong and
						// optInt, an empty string for optString.
						location.setLocationid(itemObject.optLong("locationid"));
						location.setLocationname(itemObject
								.optString("locationname"));
						location.setNumber(itemObject.optString("number"));

						location.setIsDelete(itemObject.optInt("isDelete"));

						items.add(location);

						mLocationBiz.mergeRemoteLocation(
								YSApplication.getServiceId(), location, time);
						time++;
					}
					mCloudDownload = true;
					List<Location> uncommits = null;
					try {
						// The pending list is read again after the merge so the upload sends local
						// rows, not the downloaded ones; if this query fails, uncommits stays
						// null, the else branch runs, and uploadCloud then ends with its
						// nothing-to-sync message.
						uncommits = queryForAllNoSynch();
					} catch (YSException e) {
						e.printStackTrace();
						ErrorReporter.reportError(e.getCause());
					}
					if (uncommits != null && uncommits.isEmpty()) {
						// 当前没有未同步上去的订单，直接更新界面
						getUiHandler().post(mHideDialog);
						showToastOnUiThread("订单同步成功");
						Message msg = getUiHandler().obtainMessage(
								LOCAL_DATA_LOAD);
						msg.obj = uncommits;
						msg.sendToTarget();
					} else {
						// 有未同步的订单需要上传
						Message msg = getUiHandler().obtainMessage(
								LOCAL_DATA_LOAD);
						msg.obj = uncommits;
						msg.sendToTarget();
						// Also set on this thread because the upload queued next can run before
						// the UI thread handles the message above.
						mNoSynchList = uncommits;
						getProcHandler().sendEmptyMessage(CLOUD_DATA_UPLOAD);
					}
				}
			}
		} else {
			getUiHandler().post(mHideDialog);
			// A failed fetch shows code and message joined by a comma, for example code 7 and
			// message "x" give "7, x".
			showToastOnUiThread(result.getReturnCode() + ", "
					+ result.getReturnMsg());
		}
	}

	/**
	 * 上传云端
	 */
	private void uploadCloud() {
		// loadCloud has already shown the dialog, so it is hidden before returning here.
		if (mNoSynchList == null || mNoSynchList.isEmpty()) {
			getUiHandler().post(mHideDialog);
			showToastOnUiThread("没有需要同步的订单");
			return;
		}
		getUiHandler().post(mShowDialog);
		// 上传订单
		RemoteResponse response = mLocationRBiz.commitLocations(
				YSApplication.getServiceId(), mNoSynchList);
		if (response.isSuccess()) {
			if (response.getDataObject() != null) {
				// Both arrays must be present; otherwise no local row is updated and no result
				// counts are shown.
				JSONArray success = response.getDataSuccessList();
				JSONArray failed = response.getDataFailList();
				if (success != null && failed != null) {
					int successCount = success.length();
					int failedCount = failed.length();

					List<String> saleoutids = new ArrayList<String>();
					List<String> tempids = new ArrayList<String>();

					JSONObject jsonObject = null;
					for (int i = 0; i < successCount; i++) {
						try {
							// getJSONObject throws for an entry that is not an object, and the
							// break then leaves every later success entry unapplied.
							jsonObject = success.getJSONObject(i);
							long tempid = jsonObject.optLong("tempid");
							long locationId = jsonObject.optLong("locationid");
							// Passes the echoed tempid, which is the local id set in
							// queryForAllNoSynch, with the server's locationid to the DAO.
							mLocationBiz.updateLocationId(tempid, locationId);
						} catch (JSONException e) {
							e.printStackTrace();
							break;
						}
					}
					// Reloads the pending rows so the list reflects the ids just written.
					getProcHandler().sendEmptyMessage(LOCAL_DATA_LOAD);
					getUiHandler().post(mHideDialog);

					// Shows how many rows the server accepted and rejected.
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
