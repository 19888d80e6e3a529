/*
 * Shows the staff list as a dialog fragment, lets the user pick an entry, and lets users with the
 * right permissions add, edit or delete staff. Each change is uploaded first and written to the
 * local database only after the server accepts it. Loading goes back and forth between two
 * handlers: loadLocalStaff reads the database on the processing handler and posts the list to the
 * UI handler. A pull-to-refresh sends MSG_REFRESH_STAFF to the processing handler, which queues a
 * remote sync, and when that sync completes the local list is loaded again. Edits flow from
 * addOrUpdate or onDelete into upLoadStaff, whose callbacks update the database first and then the
 * in-memory list and adapter.
 */
package com.dornemex.youshang.android.scm.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.component.pullswipelistview.PullToRefreshSwipeMenuListView;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.android.sale.common.SaleConstants;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.SyncResultUtil;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.staff.StaffConverter;
import com.dornemex.youshang.android.scm.business.staff.StaffRemoteApi;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.model.staff.SuccessResult;
import com.dornemex.youshang.android.scm.ui.base.BaseDialogFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StaffFragment extends BaseDialogFragment implements PullToRefreshSwipeMenuListView.IXListViewListener {
	private PullToRefreshSwipeMenuListView mSlv;
	private StaffAdapter mAdapter;
	/**
	 * Backing list for the adapter, the click handlers and the upload callbacks; uiHandlerCallback
	 * replaces all of its contents on each load.
	 */
	private ArrayList<Staff> mStaffList;
	private StaffService mStaffBiz;
	private CustomActionBar customActionbar;
	
	/**
	 * Used as the message code on both handlers: on the processing handler it starts a remote
	 * sync, and on the UI handler it carries a loaded List<Staff> in obj.
	 */
	private static final int MSG_REFRESH_STAFF = 1;
	/**
	 * Set from the isForSelect argument; when false, tapping a row does nothing.
	 */
	private boolean mIsForSelect;
	private AlertDialog.Builder mListActionBuilder;
	/**
	 * Index into mStaffList of the row last long-pressed, read by the action menu's click
	 * listener; -1 until the first long press.
	 */
	private int mCurrentClickPosition = -1;
	/**
	 * Receives the chosen staff in the sale version; if it is null, tapping a row there neither
	 * selects nor dismisses.
	 */
	private OnStaffListener mOnStaffListener;
	
	/**
	 * When true in the sale version, all active staff are listed instead of locally bound ones,
	 * and the title asks the user to pick a salesman.
	 */
	private boolean mQuerySalesman;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	private void initData() {
		mStaffBiz = new StaffService(DatabaseHelper.getDatabaseHelper(getActivity()));
		// Arguments are optional; without them both flags stay false, which gives a plain list
		// that does not select.
		if(getArguments() != null) {
			mIsForSelect = getArguments().getBoolean("isForSelect", false);
			mQuerySalesman = getArguments().getBoolean("KEY_IS_QUERY_SALESMAN", false);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_staff, container, false);

		mSlv = (PullToRefreshSwipeMenuListView) contentView.findViewById(R.id.slv_staff);
		customActionbar = (CustomActionBar) contentView.findViewById(R.id.custom_actionbar);
		customActionbar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
			
			@Override
			public void onRightClick() {
			}
			
			@Override
			public void onBackClick() {
				StaffFragment.this.dismiss();
			}
		});
		// The list and adapter must exist before loadLocalStaff delivers into mStaffList.
		// setSaleView runs last so that its disabled pull-refresh overrides the enabled setting
		// made in initSwipeListView.
		initSwipeListView();
		loadLocalStaff();
		setSaleView();
		return contentView;
	}
	
	private void setSaleView() {
		if(YSApplication.isSaleVersion()) {
			// The dialog's own title is hidden because the custom action bar shows the title
			// instead.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			customActionbar.setVisibility(View.VISIBLE);
			if(mQuerySalesman){
				customActionbar.setTxtTitle(getActivity().getString(R.string.sale_click_select_salesman));
			}else{
				customActionbar.setTxtTitle(getActivity().getString(R.string.sale_select_staff));
			}
			
			mSlv.setPullRefreshEnable(false);
			mSlv.setLongClickable(false);
			mSlv.setPullLoadEnable(false);
		}
	}

	private void initSwipeListView() {
		// Built first so the long-click listener below finds either a builder or null, which is
		// the case when the user has neither the edit nor the delete right.
		initLongClickDialog();
		
		mSlv.setPullRefreshEnable(true);
		mSlv.setPullLoadEnable(false);
		mSlv.setXListViewListener(this);
		mSlv.setRefreshTime(PreferencesUtil.getInstance().getLastTimeDL(BizType.STAFF));
		mSlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is reduced by one to index mStaffList, so position 3 maps to
				// entry 2. Outside the sale version, the pick goes back to the host activity as
				// staffId, staffFid and staffName extras with RESULT_OK, and the activity
				// finishes.
				if (mIsForSelect) {
					if (YSApplication.isSaleVersion()) {
						if(mOnStaffListener != null) {
							mOnStaffListener.onStaffSelected(mStaffList.get(position - 1));
							dismiss();
						}
					} else {
						Intent intent = new Intent();
						Staff staff = mStaffList.get(position - 1);
						intent.putExtra("staffId", staff.getId());
						intent.putExtra("staffFid", staff.getFid());
						intent.putExtra("staffName", staff.getName());
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
				}
			}
		});
		mSlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns true even when no menu exists, so the long press is consumed and does
				// not also count as a click.
				if (mListActionBuilder != null) {
					mCurrentClickPosition = position - 1;
					mListActionBuilder.show();
				}
				return true;
			}
		});
		
		mStaffList = new ArrayList<Staff>();
		mAdapter = new StaffAdapter(getActivity(), mSlv);
		mSlv.setAdapter(mAdapter);
	}
	
	private void initLongClickDialog () {
		mListActionBuilder = new AlertDialog.Builder(getContext());
		List<String> records = new ArrayList<String>();
		// Entries are added in a fixed order, edit then delete. With both rights, which 0 is edit
		// and which 1 is delete; with only the delete right, delete is the single entry at which
		// 0.
		if (UserRightManager.getInstance().canUpdate("EMPLOYEEMANAGER")) {
			records.add("编辑");
		}
		if (UserRightManager.getInstance().canDelete("EMPLOYEEMANAGER")) {
			records.add("删除");
		}
		String[] items = records.toArray(new String[records.size()]);
		if(items.length > 0) {
			mListActionBuilder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:// 无编辑权限时第一项为删除
						if (UserRightManager.getInstance().canUpdate("EMPLOYEEMANAGER")) {
							onEdit(mCurrentClickPosition);
						}else {
							onDelete(mCurrentClickPosition);
						}
						break;
					case 1:// 删除
						onDelete(mCurrentClickPosition);
						break;
					}
					dialog.dismiss();
				}
			});
		} else {
			// A null builder tells the long-click listener to show nothing.
			mListActionBuilder = null;
		}
	}
	
	private void loadLocalStaff() {
		// The query right is checked only outside the sale version; in the sale version the list
		// always loads.
		if(!UserRightManager.getInstance().canQuery("EMPLOYEEMANAGER") && !YSApplication.isSaleVersion()) {
			showToastOnUiThread(getString(R.string.no_permisssion_query2, getString(R.string.info_employee)));
			return;
		}
		
		// The database is read on the processing handler and the result goes back through the UI
		// handler, so mStaffList is only replaced on the UI side.
		getProcHandler().post(new Runnable() {
			@Override
			public void run() {
				List<Staff> listStaff = new ArrayList<Staff>();
				if(YSApplication.isSaleVersion()) {
					if(YSApplication.isFdbAdmin()) {
						// For an fdb admin in the sale version, an "all" pseudo entry with
						// SaleConstants.INVALID_ID is placed first, so it appears at the top of
						// the list.
						listStaff.add(new Staff(SaleConstants.INVALID_ID,getString(R.string.bill_all)));
					}
					if(mQuerySalesman){
						listStaff.addAll(mStaffBiz.listActive());
					}else{
						listStaff.addAll(mStaffBiz.listLocalBound());
					}
				} else {
					listStaff.addAll(mStaffBiz.listActive());
				}
				Message msg = getUiHandler().obtainMessage(MSG_REFRESH_STAFF, listStaff);
				getUiHandler().sendMessage(msg);
			}
		});
	}
	
	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch(msg.what) {
		case MSG_REFRESH_STAFF:
			// Here the shared message code means "start a remote sync", not "refresh the list".
			syncStaff();
			break;
		}
		return super.procHandlerCallback(msg);
	}

	@Override
	protected boolean uiHandlerCallback(Message msg) {
		switch(msg.what) {
		case MSG_REFRESH_STAFF:
			// Stops the refresh indicators, then replaces the whole list; a null obj leaves the
			// list empty.
			onFinishload();
			mStaffList.clear();
			if(msg.obj != null)
				mStaffList.addAll((List<Staff>) msg.obj);
			mAdapter.notifyDataSetChanged();
			break;
		}
		return super.uiHandlerCallback(msg);
	}
	
	private void onEdit(int position) {
		updateStaff(mStaffList.get(position), position);
	}
	
	private void onDelete(int position) {
		Staff staff = mStaffList.get(position);
		
		//判断所选择的用户是否被引用过，如引用过禁止删除
		try {
			// Deletion is refused if the staff id is still referenced. If this check throws, the
			// error is reported and the delete is dropped without a message.
			boolean isUsed = mStaffBiz.hasReferences(staff.getId());
			if(isUsed) {
				showToastOnUiThread("已被使用过，不能删除哦");
				return;
			}
		} catch (YSException e) {
			e.printStackTrace();
			ErrorReporter.reportError(e.getCause());
			return;
		}
		
		// The record is marked with state 2 and data type 1 and sent as operation 5. Its local row
		// and list entry are removed only after the server accepts the change.
		staff.setState(2);
		staff.setDataType(1);
		upLoadStaff(staff, position, 5);
	}
	
	// operate: 0 修改，2 新增，5 删除
	private void upLoadStaff(final Staff staff, final int position, final int operate) {
		final StaffRemoteApi staffRemote = (StaffRemoteApi) BizFactory.getRemote(BizType.STAFF);
		// Nothing is sent when no remote API is registered for staff.
		if(staff == null || staffRemote == null) return;
		
		staffRemote.commitStaff(staff, new AbstractResponseCallback() {
			@Override
			public void onStart() {
				((BaseFragmentActivity)getActivity()).showNotCancelableDialog(getString(R.string.uploading_now));
			}
			
			@Override
			public void onFinish() {
				((BaseFragmentActivity)getActivity()).closeSingleDialog();
			}

			@Override
			public void onFailure(Request request, Exception exception) {
				showToast(R.string.upload_error);
			}
			
			@Override
			public boolean onAsyncResponse(RemoteResponse response) {
				// A failure entry takes priority: its first reason is shown and false is returned.
				// Otherwise the first success entry gives the staff the server's temp id, online
				// fid and modify time, and state 5 if the server state is 2, else state 0. The
				// local database is then changed according to operate. A negative result from that
				// write, or a parse error, also returns false.
				try {
					List<SuccessResult> successList = StaffConverter.parseSuccessResults(response.getDataAsObject());
					List<FailureResult> failureList = SyncResultUtil.parseFailList(response.getDataAsObject());
					
					if(failureList != null && failureList.size() > 0){
						showToastOnUiThread(failureList.get(0).getReason());
						return false;
					}else if(successList != null && successList.size() > 0){
						SuccessResult success = successList.get(0);
						staff.setId(success.getTempId());
						staff.setFid(success.getOnlineId());
						staff.setDataType(1);
						staff.setModifyRemoteTime(success.getModifyTime());
						staff.setState(success.getState() == 2 ? 5 : 0);
						
						// Stays -1 for an unknown operate code, which then returns false.
						int ret = -1;
						switch (operate) {
						case 0:
							ret = mStaffBiz.getDao().update(staff);
							break;

						case 2:
							ret = mStaffBiz.addStaff(staff);
							break;

						case 5:
							ret = mStaffBiz.deleteStaff(staff);
							if (ret < 0) {
								showToastOnUiThread("删除失败");
							}
							break;

						default:
							break;
						}
						
						if (ret < 0) 
							return false;
					}
					
				} catch (YSException e) {
					e.printStackTrace();
					return false;
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				// Reached when there is no failure and either there are no success entries or the
				// local write succeeded.
				return super.onAsyncResponse(response);
			}
			
			@Override
			public void onSuccess(RemoteResponse response) {
					// Mirrors the database change in memory. An edit copies number, name and the
					// delete flag into the entry at position. An add appends the staff. A delete
					// removes the first element equal to staff.
					switch (operate) {
					case 0:
						mStaffList.get(position).setNumber(staff.getNumber());
						mStaffList.get(position).setName(staff.getName());
						mStaffList.get(position).setIsDelete(staff.getIsDelete());
						break;
					case 2:
						mStaffList.add(staff);
						break;
					case 5:
						mStaffList.remove(staff);
						showToastOnUiThread("删除职员成功");
						break;
					default:
						break;
					}
					mAdapter.notifyDataSetChanged();
					onFinishload();
			}
		});
	}
	
	private void syncStaff() {
		// Runs on the processing handler. When the queued batch completes, the local list is
		// reloaded, and that reload stops the pull-to-refresh indicator through onFinishload.
		StaffRemoteApi staffRemote = (StaffRemoteApi) BizFactory.getRemote(BizType.STAFF);
		if(staffRemote != null) {
			staffRemote.queueRequest(new BatchListener() {
				@Override
				public void onComplete() {
					loadLocalStaff();
				}
			});
		}
	}

	public void addStaff() {
		// Acts only while the fragment is attached, because the dialog needs the activity.
		// Position 0 is passed, and the add branch of the upload callback does not read it.
		if(isAdded()) {
			addOrUpdate(null, 0);
		}
	}
	
	private void updateStaff(Staff staff, int position) {
		addOrUpdate(staff, position);
	}
	
	private void addOrUpdate(final Staff staff, final int position) {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_set_staff_add, null);

		final EditText codeEdit = (EditText) contentView.findViewById(R.id.tv_code);
		final EditText nameEdit = (EditText) contentView.findViewById(R.id.tv_name);

		// A null staff means add mode; in edit mode the fields start with the current number and
		// name.
		final boolean isAddMode = staff == null;
		String title = isAddMode ? "新增职员" : "修改职员";
		if (!isAddMode) {
			codeEdit.setText(staff.getNumber());
			nameEdit.setText(staff.getName());
		}
		
		Dialog dialog = new CustomDialog.Builder(getActivity())
				.setTitle(title)
				.setCustomView(contentView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String code = codeEdit.getText().toString();
						String name = nameEdit.getText().toString();

						// A blank code or name shows a message and returns before dismiss is
						// called.
						if (TextUtils.isEmpty(code) || TextUtils.isEmpty(name)) {
							showToastOnUiThread("请填写职员编号和名称");
							return;
						}

						Staff newStaff = new Staff();
						if(isAddMode) {
							// A new number must not already exist locally. The new staff gets the
							// current time in milliseconds as its id, data type 0 and state 0;
							// after upload, the server's temp id replaces that id.
							boolean isOld = mStaffBiz.existsNumber(code);
							if(isOld) {
								showToastOnUiThread("该职员编号已经存在了 ");
								return;
							} else {
								newStaff.setId(System.currentTimeMillis());
								newStaff.setDataType(0);
								newStaff.setState(0);
								newStaff.setName(name);
								newStaff.setNumber(code);
								upLoadStaff(newStaff, position, 2);
							}
						}else {
							// In edit mode the uniqueness check runs only when the number has
							// changed, so keeping the same number is accepted. The object edited
							// is the list entry itself, marked state 1 and data type 1 and sent as
							// operation 0.
							boolean isOld = false;
							if(!code.equals(staff.getNumber())) {
								isOld = mStaffBiz.existsNumber(code);
							}
							if(isOld) {
								showToastOnUiThread("该职员编号已经存在了 ");
								return;
							} else {
								staff.setState(1);
								staff.setName(name);
								staff.setNumber(code);
								staff.setDataType(1);
								upLoadStaff(staff, position, 0);
							}
						}
						dialog.dismiss();
					}
				})
				.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		// The keyboard opens on the code field when the dialog appears and closes again on any
		// dismissal.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				KeyboardUtils.showSoftInput2(getContext(), codeEdit);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				KeyboardUtils.hideSoftInput(getActivity());
			}
		});
		dialog.show();
	}

	private void onFinishload() {
		// Shows the last staff download time from preferences and stops both list indicators;
		// called after every load and when a refresh is not allowed.
		mSlv.setRefreshTime(PreferencesUtil.getInstance().getLastTimeDL(BizType.STAFF));
		mSlv.stopRefresh();
		mSlv.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		// Without the query right, the refresh indicator is just stopped so that it does not keep
		// spinning.
		if(UserRightManager.getInstance().canQuery("EMPLOYEEMANAGER")) {
			getProcHandler().sendEmptyMessage(MSG_REFRESH_STAFF);
		} else {
			onFinishload();
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more is switched off for this list, so this only stops the indicator.
		onFinishload();
	}
	
	public class ViewHolder {
		public TextView nameView;
		public TextView numberView;
		public LinearLayout frontLayout;
	}

	class StaffAdapter extends BaseAdapter{
		
		private Context context;
		@SuppressWarnings("unused")
		private PullToRefreshSwipeMenuListView listView;
		
		public StaffAdapter(Context context, PullToRefreshSwipeMenuListView listView){
			this.context = context;
			this.listView = listView;
		}
		
		@Override
		public int getCount() {
			return mStaffList.size();
		}

		@Override
		public Object getItem(int position) {
			return mStaffList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the staff's local id.
			return mStaffList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.staff_list_item, parent, false);
				holder = new ViewHolder();
				holder.frontLayout = (LinearLayout) convertView.findViewById(R.id.ll_staff_list_item_front);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_staff_list_item_name);
				holder.numberView = (TextView) convertView.findViewById(R.id.tv_staff_list_item_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Margins are set in both branches because rows are recycled. Every row except the
			// last gets a 1-pixel bottom margin, and the last row gets none.
			if (position == mStaffList.size() - 1) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.frontLayout.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
				holder.frontLayout.setLayoutParams(lp);
			} else {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.frontLayout.getLayoutParams();
				lp.setMargins(0, 0, 0, 1);
				holder.frontLayout.setLayoutParams(lp);
			}
			
			final Staff staff = mStaffList.get(position);
			holder.numberView.setText(staff.getNumber());
			holder.nameView.setText(staff.getName());
			
			if (YSApplication.isSaleVersion()) {
				// In the sale version only the name is shown.
				holder.numberView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Implemented by the host to receive the tapped staff in the sale version; the fragment
	 * dismisses itself right after the call.
	 */
	public static interface OnStaffListener {
		void onStaffSelected(Staff staff);
	}
	
	public void setOnStaffListener(OnStaffListener listener) {
		this.mOnStaffListener = listener;
	}
}
