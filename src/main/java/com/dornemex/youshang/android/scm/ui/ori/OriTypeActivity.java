/*
 * Lists income or expense account categories, chosen by the "ori_type" extra (0 for income, any
 * other value for expense), and lets the user pick one, add one, rename one or delete one. Every
 * action is gated by the RACCTTYPE or PACCTTYPE rights. A message with arg1 1 runs a local query
 * on the processing handler and posts the rows to the UI handler. A pull-down sends arg1 0
 * instead, which syncs categories, then delete records, and then asks for the local read again.
 * Writes go to the local store first, and then AutoCommitService is started. mList backs the
 * adapter; it is refilled in uiHandlerCallback and trimmed in onDelete.
 */
package com.dornemex.youshang.android.scm.ui.ori;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dornemex.component.pullswipelistview.PullToRefreshSwipeMenuListView;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.sync.AutoCommitService;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.ori.adapter.OriTypeAdapter;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OriTypeActivity extends BaseFragmentOrmLiteActivity {
	
	private static final String TAG = OriTypeActivity.class.getSimpleName();

	private final String ACTION_EDIT = "编辑";
	private final String ACTION_DELETE = "删除";
	
	
	private AssistManager mAssistBiz;
	
	private List<Assist> mList;
	private OriTypeAdapter mAdapter;

	/**
	 * Index into mList of the row last long-pressed. It is set before the edit/delete dialog opens
	 * and is read by that dialog's click handler.
	 */
	private int mCurrentClickPosition = -1;
	
	/**
	 * Read once in onCreate. Every title, right check, query and new-type code branches on 0
	 * versus any other value.
	 */
	private int mOriType = 0;//0：收入类别1：支出类别
	/**
	 * Null when the user has neither update nor delete right, so a long press opens nothing.
	 */
	private AlertDialog.Builder mbuilderOriType;
	private final int MSG_QUERY_PULL_REFRESH = 1;
	/**
	 * canLoadMore becomes true only when a refresh returns exactly pageSize rows. For example, 50
	 * rows gives true, while 12 or 0 rows gives false.
	 */
	private final int pageSize = 50;
	private int responseCount = 0;
	private boolean canLoadMore = true;
	private final int DEFAULT_SELECT_P = -1;
	private int selectPosition = DEFAULT_SELECT_P;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YSApplication.addActivity(this);
		setContentView(R.layout.activity_ori_type);
		// mOriType must be set before initView and bindEvents, because the title and the
		// long-press menu depend on it. A missing key gives 0, the income list.
		mOriType = getIntent().getExtras().getInt("ori_type",0);
		initBiz();
		initView();
		bindEvents();
		setDefaultValues();
	}
	
	@Override
	protected boolean enableEventBus() {
		return true;
	}

	@EventBusSubscribe
	public void onEventBusReceive(Message msg) {
		// Both codes close the single progress dialog, then toast the sync success string or the
		// sync error string.
		switch (msg.what) {
			case 1009004:
				closeSingleDialog();
				showToastOnUiThread(R.string.base_sync_success);
				break;
			case 1010004:
				closeSingleDialog();
				showToastOnUiThread(R.string.base_sync_error);
				break;
		}
	}
	
	private void initBiz() {
		mAssistBiz = new AssistManager(getHelper());
	}

	private PullToRefreshSwipeMenuListView slv_list_ori_type;

	@Override
	protected void initView() {
		super.initView();
		if (mOriType == 0) {
			setActionBarTitle("收入类别");
		} else {
			setActionBarTitle("支出类别");
		}
		slv_list_ori_type = (PullToRefreshSwipeMenuListView) findViewById(R.id.slv_list_ori_type);
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
		slv_list_ori_type.setPullRefreshEnable(true);
		slv_list_ori_type.setPullLoadEnable(false);
		slv_list_ori_type.setRefreshTime(PreferencesUtil.getInstance().getLastTimeDL(BizFactory.BizType.ASSIST));
		slv_list_ori_type.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull-down sends MSG_QUERY_PULL_REFRESH with arg1 0, so procHandlerCallback
				// runs the server sync rather than the local read. Without query right the spinner
				// is stopped at once.
				boolean hasRight = mOriType == 0 ? UserRightManager.getInstance().canQuery("RACCTTYPE") : UserRightManager.getInstance().canQuery("PACCTTYPE");
				if (hasRight) {
					getProcHandler().sendEmptyMessage(MSG_QUERY_PULL_REFRESH);
				} else {
					slv_list_ori_type.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
			}
		});

		slv_list_ori_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectPosition = position;
				Intent intent = new Intent();
				// Picking a row returns its Assist to the caller as the "assist" extra with
				// RESULT_OK, then closes the screen.
				intent.putExtra("assist", (Serializable) parent.getItemAtPosition(position));
				setResult(RESULT_OK, intent);
				finish();
			
			}
		});
		
		
		slv_list_ori_type.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (mbuilderOriType!=null) {
					// The shifted index is what onEdit and onDelete later pass to mList.get.
					mCurrentClickPosition =position-1;
					mbuilderOriType.show();
				}
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		
		// The dialog is built once here, so rights are read when the screen is created, not on
		// each long press.
		initLongClickDialog();
	}
	
	@Override
	protected void setDefaultValues() {
		super.setDefaultValues();
		mList = new ArrayList<Assist>();
		mAdapter = new OriTypeAdapter(this, mList);
		slv_list_ori_type.setAdapter(mAdapter);
	}
	
	/**
	 * 配置长按编辑、删除对话框.
	 */
	private void initLongClickDialog() {
		mbuilderOriType = new AlertDialog.Builder(getContext());
		List<String> lt = new ArrayList<String>();
		if (mOriType == 0) {
			if (UserRightManager.getInstance().canUpdate("RACCTTYPE")) {
				lt.add(ACTION_EDIT);
			}
		} else {
			if (UserRightManager.getInstance().canUpdate("PACCTTYPE")) {
				lt.add(ACTION_EDIT);
			}
		}
		
		if (mOriType == 0) {
			if (UserRightManager.getInstance().canDelete("RACCTTYPE")) {
				lt.add(ACTION_DELETE);
			}
		} else {
			if (UserRightManager.getInstance().canDelete("PACCTTYPE")) {
				lt.add(ACTION_DELETE);
			}
		}
		// The list holds Edit and then Delete, each only if permitted, so it has zero, one or two
		// entries.
		String array[] = lt.toArray(new String[lt.size()]);
		if (array.length>0) {
			mbuilderOriType.setItems(array, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The index depends on which items exist. With update right, 0 is Edit and 1
					// is Delete; without it, Delete is the only item, at index 0. For example,
					// with delete-only right, which 0 calls onDelete.
					switch (which) {
					case 0:
						if (mOriType == 0) {
							if (UserRightManager.getInstance().canUpdate("RACCTTYPE")) {
								onEdit(mCurrentClickPosition);
							} else {
								onDelete(mCurrentClickPosition);
							}
						} else {
							if (UserRightManager.getInstance().canUpdate("PACCTTYPE")) {
								onEdit(mCurrentClickPosition);
							} else {
								onDelete(mCurrentClickPosition);
							}
						}
						break;
					case 1:
						onDelete(mCurrentClickPosition);
						break;
					default:
						break;
					}
					dialog.dismiss();
				}
			});
		}else {
			// With no permitted action, dropping the builder makes the long-press listener skip
			// the dialog.
			mbuilderOriType=null;
		}
	}
	
	private void onEdit(int position) {
		// Mode 1 edits the existing Assist object taken from mList.
		showTypeEditDialog("修改类别", mList.get(position), 1);
	}

	private void onDelete(int position) {
		//1、是否被使用过
		if (mAssistBiz.isTypeUsed(mList.get(position).getId())) {
			showToastOnUiThread("已被使用过，不能删除哦");
			return;
		}
		
		//2、网络检测
		if (!NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
			showToastOnUiThread(R.string.error_network_disconnect);
			return;
		}
		
		//3、提示
		showNotCancelableDialog(getString(R.string.uploading_now));
		// disable runs on the calling thread; a positive count means the local row was changed.
		int count = mAssistBiz.disable(mList.get(position).getId());
		if (count > 0) {
			// The row leaves the screen at once and is then reread from the store. Only the
			// failure branch closes the progress dialog here.
			mList.remove(position);
			mAdapter.notifyDataSetChanged();
			readFirstPageData();
			// 4、删除成功本地，启动服务删除服务器
			Intent intent = new Intent(this, AutoCommitService.class);
			// The same "type" value is sent after an add or edit in showTypeEditDialog.
			intent.putExtra("type", 9);
			startService(intent);
		} else {
			// Rereading on failure brings the list back in line with what the store holds.
			readFirstPageData();
			closeSingleDialog();
			showToastOnUiThread("删除类别失败");
		}
	
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mOriType == 0) {
			if (UserRightManager.getInstance().canAdd("RACCTTYPE")) {
				// MENU_ITEM_ADD must match the check in onOptionsItemSelected.
				MenuItem addOriType=menu.add(MENU_GROUP_ID, MENU_ITEM_ADD, 0, R.string.add)
						.setIcon(R.drawable.selector_actionbar_add_btn);
				
				MenuItemCompat.setShowAsAction(addOriType, MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		} else {
			if (UserRightManager.getInstance().canAdd("PACCTTYPE")) {
				MenuItem addOriType=menu.add(MENU_GROUP_ID, MENU_ITEM_ADD, 0, R.string.add)
						.setIcon(R.drawable.selector_actionbar_add_btn);
				
				MenuItemCompat.setShowAsAction(addOriType, MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		// addOriType checks the add right again before opening the dialog.
		if (id == MENU_ITEM_ADD) {
			addOriType();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void readFirstPageData() {
		if (mOriType == 0) {
			// Without query right, only a toast is shown and the list keeps its current rows.
			if (!UserRightManager.getInstance().canQuery("RACCTTYPE")) {
				showToastOnUiThread(getString(R.string.no_permisssion_query2,"收入类别"));
				return;
			}
		} else {
			if (!UserRightManager.getInstance().canQuery("PACCTTYPE")) {
				showToastOnUiThread(getString(R.string.no_permisssion_query2,"支出类别"));
				return;
			}
		}
		Message msg = getProcHandler().obtainMessage();
		msg.what = MSG_QUERY_PULL_REFRESH;
		msg.arg1 = 1;
		getProcHandler().sendMessage(msg);
	}
	
	private void onReflash() {
		List<Assist> datas = null;
		try {
			// Runs on the processing handler. A SQLException becomes an empty list, so the UI
			// still clears the rows and stops the spinner.
			datas = mAssistBiz.queryAccountTypes(mOriType);
		} catch (SQLException e) {
			e.printStackTrace();
			datas = new ArrayList<Assist>();
		}
		if (datas != null) {
			Message msg = getUiHandler().obtainMessage();
			msg.what = MSG_QUERY_PULL_REFRESH;
			msg.obj = datas;
			getUiHandler().sendMessage(msg);
		}
	}
	
	@Override
	protected boolean uiHandlerCallback(Message msg) {
		switch (msg.what) {
			case MSG_QUERY_PULL_REFRESH:
				List<Assist> datas = (List<Assist>) msg.obj;
				// Clearing first means an empty result empties the screen.
				mList.clear();
				if (datas != null && datas.size() > 0) {
					responseCount = datas.size();
					mList.addAll(datas);
				}
				// The refresh label shows the last download time stored for assist data.
				slv_list_ori_type.setRefreshTime(PreferencesUtil.getInstance().getLastTimeDL(BizFactory.BizType.ASSIST));
				slv_list_ori_type.stopRefresh();
				if (pageSize != responseCount) {
					canLoadMore = false;
				} else {
					canLoadMore = true;
				}
				
				// Reset so that the next response counts from zero. For example, an empty result
				// leaves it at 0, so canLoadMore becomes false.
				responseCount = 0;
				mAdapter.notifyDataSetChanged();
				break;
		}
		return super.uiHandlerCallback(msg);
	}

	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
			case MSG_QUERY_PULL_REFRESH:// 下拉执行操作
				// arg1 1 comes only from readFirstPageData. sendEmptyMessage from the pull-down
				// leaves arg1 at 0, which triggers the sync.
				if (msg.arg1 == 1) {
					onReflash();
				} else {
					synchAssist();//同步类别
				}
				break;
		
		}
		return super.procHandlerCallback(msg);
	}
	
	
	 /**同步类别，完成后同步删除记录*/
    public void synchAssist() {
    	// Only the completion callback matters here; it chains into syncDelete.
    	SynchManager.synchAssist(this,false, false, false, new BaseScheduler<Assist>() {

            @Override
            public void onUploadCompleted(List<Assist> uploadedEntities, List<Assist> notUploadEntities) {
            }

            @Override
            public void onSynchrnzCompleted(int total, String requestTime) {
            	// Delete records are synced only after the category sync completes.
            	syncDelete();
            }
        });
    }
    
    public void syncDelete() {
    	SynchManager.syncDelete(this,true, false, true ,new BaseScheduler<DeleteRecord>() {

			@Override
			public void onUploadCompleted(List<DeleteRecord> uploadedEntities,
					List<DeleteRecord> notUploadEntities) {
			}

			@Override
			public void onSynchrnzCompleted(int total, String requestTime) {
				// Posting to the UI handler runs the reread on that handler, whatever thread
				// delivered the callback.
				getUiHandler().post(new Runnable() {
					
					@Override
					public void run() {
						readFirstPageData();
					}
				});
			}
		});
	}
    
    /**
     * Mode 0 builds a new Assist and mode 1 renames the given one. Any other mode just dismisses
     * the dialog.
     */
    private void showTypeEditDialog(String title, final Assist assist, final int mode) {
		LayoutInflater builderF = LayoutInflater.from(getBaseContext());
		View viewLayout = builderF.inflate(R.layout.dialog_content_set_category_add, null);
		final EditText nameEdt = (EditText) viewLayout.findViewById(R.id.dialog_set_category_add_name_edt);

		if (assist != null) {
			nameEdt.setText(assist.getName());
		}
		
		final Dialog dialog = new CustomDialog.Builder(this)
		.setTitle(title)
		.setCustomView(viewLayout)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Checked before any validation, so nothing is saved while offline.
				if (!NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
					showToastOnUiThread(R.string.error_network_disconnect);
					return;
				}

				try {
					Assist editAssist = null;
					String typeNumber = null;
					if (mode == 0) {
						editAssist = new Assist();
						editAssist.setDataType(0);
						if (mOriType == 0) {
							typeNumber = "raccttype";
						} else {
							typeNumber = "paccttype";
						}
						// New ids come from the current time in milliseconds.
						editAssist.setId(System.currentTimeMillis());
						editAssist.setTypeNumber(typeNumber);
						editAssist.setLevel(0);
						// A new type is top-level: level 0 with parent 0.
						editAssist.setParentId(0l);
					} else if (mode == 1) {
						editAssist = assist;
						if (editAssist != null) {
							typeNumber = editAssist.getTypeNumber();
						}	
					} else {
						dialog.dismiss();
						return;
					}
					
					String typeName = nameEdt.getText().toString();
					// Empty or null names are rejected before the duplicate check.
					if (TextUtils.isEmpty(typeName)) {
						showToastOnUiThread("输入类别名称");
						return;
					}
					
					try {
						// Both the entered name and the type code go to the duplicate check.
						boolean isAssistNameExists = mAssistBiz.isNameExists(typeName, typeNumber);
						if (isAssistNameExists) {
							showToastOnUiThread("此类别名称已经存在了 ");
							return;
						}
					} catch (YSException e1) {
						e1.printStackTrace();
						// On a lookup error the cause is reported and the save is abandoned.
						ErrorReporter.reportError(e1.getCause());
						return;
					}
					
					// state takes the mode value: 0 for a new row, 1 for an edited one.
					editAssist.setState(mode);
					editAssist.setName(nameEdt.getText().toString());

					showNotCancelableDialog(getString(R.string.uploading_now));

					final Assist finalAssist = editAssist;
                    // The write runs off the UI thread, and every view change inside it goes back
                    // through runOnUiThread.
                    TaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mode == 0) {
                                long rowID = mAssistBiz.insert(finalAssist);
                                // Only a return of exactly 1 goes on to refresh and upload. Any
                                // other value closes the progress dialog and stops here.
                                if (1 != rowID) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeSingleDialog();
                                        }
                                    });
                                    return;
                                }
                            } else if (mode == 1) {
                                // The update's result is not checked; the edit path always goes on
                                // to reread and upload.
                                mAssistBiz.update(finalAssist);
                            } else {
                                return;
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    readFirstPageData();
                                }
                            });

                            Intent intent = new Intent(OriTypeActivity.this, AutoCommitService.class);
                            intent.putExtra("type", 9);
                            startService(intent);
                        }
                    });
                    // The dialog is dismissed right after the work is scheduled, before the
                    // background write finishes.
                    dialog.dismiss();
				} catch (Exception exec) {
					// Any other exception is only printed.
					exec.printStackTrace();
				}
			}
		}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Opens the keyboard on the name field once the dialog is visible.
				InputViewUtil.showSoftInput(OriTypeActivity.this.getContext(), nameEdt);
			}
		});
		dialog.show();

	}
	
    private void addOriType() {
    	if (mOriType == 0) {
			if (!UserRightManager.getInstance().canAdd("RACCTTYPE")) {
				showToastOnUiThread(getString(R.string.no_permisssion_add2,"收入类别"));
				return;
			}
		} else {
			if (!UserRightManager.getInstance().canAdd("PACCTTYPE")) {
				showToastOnUiThread(getString(R.string.no_permisssion_add2,"支出类别"));
				return;
			}
		}
    	
    	// A null assist with mode 0 gives an empty name field and saves a new type.
    	showTypeEditDialog("新增类别", null, 0);
    }
	
    @Override
	protected void onResume() {
		super.onResume();
		// The list is reread on every resume, which includes the first show after onCreate.
		readFirstPageData();
	}
    
    @Override
	protected void onDestroy() {
		YSApplication.removeActivity(this);
		super.onDestroy();
	}

}
