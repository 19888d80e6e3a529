/*
 * Shows the units returned by listOrphans and, unless the service is type three, the unit groups.
 * It serves either for managing them or, when started with the is_select extra, for picking one
 * and returning it as the "unit" result. procHandlerCallback loads both lists from the database
 * and hands them to uiHandlerCallback, which swaps the list fields the two adapters read and
 * resizes each list to its row count. Adds, edits and deletes go through commitUnit on the remote
 * unit request: a unit upload reloads units when data arrives, and a delete marks the stored row
 * deleted and drops it from the in-memory list. Long-clicks store the row position in a field that
 * the action dialogs and the delete callback read later, so that field must still name the same
 * row when they run. Pull-to-refresh queries units remotely, reloads both lists from the database
 * and updates the last-download label.
 */
package com.dornemex.youshang.android.scm.ui.inventory.unit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dornemex.component.swipelistview.SwipeListView;
import com.dornemex.component.swipelistview.SwipeListViewListener;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.callback.RequestCallback;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.inventory.UnitRequest;
import com.dornemex.youshang.android.scm.business.inventory.UnitTypeBiz;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.UnitType;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two matching setups, one for units and one for unit groups, each with its own list view,
 * adapter, data list, click position and action dialog; the unit-group set is created only when
 * ServiceHelper.isTypeThreeService() is false, otherwise those fields stay null.
 */
public class UnitManageSelectActivity extends BaseListOrmLiteActivity {

	/**
	 * Message codes shared by the processing handler, which loads a list, and the UI handler,
	 * which applies it; a code names the same list on both handlers.
	 */
	private static final int MSG_REFRESH_UNIT = 1;
	private static final int MSG_REFRESH_UNIT_TYPE = 2;

	/**
	 * Both request codes are 1, so onActivityResult cannot tell an add from an update, and either
	 * result reloads the unit groups.
	 */
	public static final int REQUEST_ADD_UNIT_TYPE = 1;
	public static final int REQUEST_UPDATE_UNIT_TYPE = 1;

	/**
	 * Built once in onCreate and shown again on each long-click; the item listeners act on the row
	 * stored in the matching click-position field.
	 */
	private AlertDialog.Builder mUnitActionBuilder;
	private AlertDialog.Builder mUnitTypeActionBuilder;

	private List<Unit> mUnits;
	private List<UnitType> mUnitTypes;

	/**
	 * Row last long-clicked, -1 until then; read later by the action dialog and by deleteUnit's
	 * data callback rather than captured at click time.
	 */
	private int mCurrentUnitClickPosition = -1;
	private int mCurrentUnitTypeClickPosition = -1;
	/**
	 * True when started with the is_select extra; taps then return a unit and finish, otherwise
	 * taps do nothing and only long-click actions apply.
	 */
	private boolean mIsSelect = false;

	private UnitDataManager mUnitBiz;
	private UnitTypeBiz mUnitTypeBiz;

	private SwipeListView mSlvUnit;
	private SwipeListView mSlvUnitType;

	private UnitAdapter mUnitAdapter;
	private UnitTypeAdapter mUnitTypeAdapter;

	private Button btnAddUnit;
	private Button btnAddUnitType;
	private LinearLayout llUnitTypeModule;
	private TextView tvUnitTitle;

	private UnitRequest mUnitRBiz;
	/**
	 * Prefix for the pull-to-refresh label; the text lastDownloadText gives for the last unit
	 * download time is appended to it.
	 */
	public static final String REFLASH = "上次更新时间：";
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit_manage_select);

		// Must run after setContentView, because it looks up the pull-to-refresh view in the
		// layout.
		initSrcollView();

		mIsSelect = getIntent().getBooleanExtra("is_select", false);
		if (mIsSelect) {
			setActionBarTitle("选择单位");
		} else {
			setActionBarTitle("单位管理");
		}

		mUnitBiz = new UnitDataManager(DatabaseHelper
				.getDatabaseHelper(getApplication()));
		mUnitTypeBiz = new UnitTypeBiz(DatabaseHelper
				.getDatabaseHelper(getApplication()));
		mUnitRBiz = (UnitRequest) BizFactory.getRemote(BizFactory.BizType.UNIT);

		initUnitLongClickDialog();
		initUnitTypeLongClickDialog();

		mSlvUnit = (SwipeListView) findViewById(R.id.slv_unit_manage_select);
		// The swipe values are passed straight to the list library; the left offset is four sixths
		// of the screen width, e.g. 1080 * 4 / 6 = 720 px.
		mSlvUnit.setSwipeMode(3);
		mSlvUnit.setSwipeActionLeft(2);
		mSlvUnit.setOffsetLeft(getResources().getDisplayMetrics().widthPixels
				* 4 / 6);
		mSlvUnit.setAnimationTime(0L);
		mSlvUnit.setSwipeOpenOnLongPress(false);

		// The adapter reads mUnits on every call, so the field must exist before setAdapter; later
		// loads replace the field rather than filling this list.
		mUnits = new ArrayList<Unit>();
		mUnitAdapter = new UnitAdapter(this, mSlvUnit);
		mSlvUnit.setAdapter(mUnitAdapter);
		mSlvUnit.setSwipeListViewListener(new SwipeListViewListener() {
			@Override
			public void onItemClick(int position) {
				// In manage mode a tap is ignored; in select mode the tapped unit goes back as a
				// Serializable extra under "unit" with RESULT_OK.
				if (mIsSelect) {
					Intent intent = new Intent();
					intent.putExtra("unit", (Serializable) mUnits.get(position));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		// Stores the position and reuses the prebuilt dialog; returning true consumes the
		// long-click.
		mSlvUnit.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						mCurrentUnitClickPosition = position;

						mUnitActionBuilder.show();

						return true;
					}
				});

		btnAddUnit = (Button) findViewById(R.id.btn_unit_manage_select_add_unit);
		btnAddUnitType = (Button) findViewById(R.id.btn_unit_manage_select_add_unit_type);

		llUnitTypeModule = (LinearLayout) findViewById(R.id.ll_unit_type_module);
		tvUnitTitle = (TextView) findViewById(R.id.tv_unit_name_title);

		btnAddUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding needs the UNIT add permission and checkFdbIsNotExpired() to pass; either
				// failure stops before the dialog opens.
				if (!UserRightManager.getInstance().canAdd("UNIT")) {
					showToast(getString(
							R.string.no_permisssion_add2,
							"单位"));
					return;
				}
				if (!checkFdbIsNotExpired()) {
					return;
				}
				addUnit();
			}
		});

		// First unit load: the processing handler reads the list and posts it to the UI handler.
		getProcHandler().sendEmptyMessage(MSG_REFRESH_UNIT);

		// The whole unit-group section, with its list, adapter, listeners and add button, is set
		// up only here; on a type-three service those fields stay null and pullToReflash skips
		// them.
		if (!ServiceHelper.isTypeThreeService()) {
			llUnitTypeModule.setVisibility(View.VISIBLE);
			tvUnitTitle.setVisibility(View.VISIBLE);
			mSlvUnitType = (SwipeListView) findViewById(R.id.slv_unit_manage_select_type);
			mSlvUnitType.setSwipeMode(3);
			mSlvUnitType.setSwipeActionLeft(2);
			mSlvUnitType
					.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 4 / 6);
			mSlvUnitType.setAnimationTime(0L);
			mSlvUnitType.setSwipeOpenOnLongPress(false);
			mUnitTypes = new ArrayList<UnitType>();
			mUnitTypeAdapter = new UnitTypeAdapter(this, mSlvUnitType);
			mSlvUnitType.setAdapter(mUnitTypeAdapter);
			mSlvUnitType.setSwipeListViewListener(new SwipeListViewListener() {
				@Override
				public void onItemClick(int position) {
					// Picking a group returns its unit whose getIsDefault() is true, and a group
					// with no default unit does nothing and leaves the screen open. The loop goes
					// on after finish(), so with several defaults the last one found is the
					// result.
					if (mIsSelect) {
						UnitType unitType = mUnitTypes.get(position);
						for (int i = 0; i < unitType.getUnits().size(); i++) {
							Unit unit = unitType.getUnits().get(i);
							if (unit.getIsDefault()) {
								Intent intent = new Intent();
								intent.putExtra("unit", unit);
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					}
				}
			});

			mSlvUnitType
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {

							mCurrentUnitTypeClickPosition = position;

							mUnitTypeActionBuilder.show();

							return true;
						}
					});

			btnAddUnitType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the UNIT permission as well; the group editor opens with is_edit false
					// and its result returns through onActivityResult.
					if (!checkFdbIsNotExpired()) {
						return;
					}
					if (!UserRightManager.getInstance().canAdd("UNIT")) {
						showToast(getString(
								R.string.no_permisssion_add2,
								"单位"));
						return;
					}
					Intent intent = new Intent(UnitManageSelectActivity.this,
							UnitTypeAddEditActivity.class);
					intent.putExtra("is_edit", false);
					startActivityForResult(intent, REQUEST_ADD_UNIT_TYPE);
				}
			});

			// First unit-group load, sent only when the section exists.
			getProcHandler().sendEmptyMessage(MSG_REFRESH_UNIT_TYPE);
		}
	}

	/**
	 * Action dialog for a unit row: item 0 edits and item 1 deletes, and each sits behind its own
	 * UNIT permission check.
	 */
	private void initUnitLongClickDialog() {
		mUnitActionBuilder = new AlertDialog.Builder(getContext());
		String items[] = new String[] { "编辑", "删除" };
		mUnitActionBuilder.setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							if (!UserRightManager.getInstance().canUpdate("UNIT")) {
								showToast(getString(
										R.string.no_permisssion_update2,
										"单位"));
								return;
							}
							editUnit(mCurrentUnitClickPosition);
							break;
						case 1:
							if (!UserRightManager.getInstance().canDelete("UNIT")) {
								showToast(getString(
										R.string.no_permisssion_delete2,
										"单位"));
								return;
							}
							// A unit referenced by real units is not deleted; the list is redrawn
							// and the dialog closed. If the reference check throws, the exception
							// is printed and the flow goes on to the delete below.
							Unit unit = mUnits.get(mCurrentUnitClickPosition);
							try {
								// 判断单位是否被引用
								if (mUnitBiz.isReferencedByRealUnit(unit)) {
									showToast("有商品使用此单位，不能删除");
									// Sent with no list, so uiHandlerCallback keeps mUnits and
									// only redraws it.
									getUiHandler().sendEmptyMessage(
											MSG_REFRESH_UNIT);
									break;
								}
							} catch (YSException e) {
								e.printStackTrace();
							}

							// State values set before commitUnit in this class are 0 for a new
							// unit, 1 for an edit and 2 here for a delete; passing a null group
							// makes the callback remove a unit row.
							unit.setState(2);
							deleteUnit(unit, null);
							break;
						default:
							break;
						}
						// Reached after an edit, a delete or a refused delete; the permission
						// branches return before it.
						dialog.dismiss();
					}
				});
	}

	/**
	 * Same two-item dialog for unit groups: edit opens the group editor with the chosen group, and
	 * delete first checks the group's default unit.
	 */
	private void initUnitTypeLongClickDialog() {
		mUnitTypeActionBuilder = new AlertDialog.Builder(getContext());
		String items[] = new String[] { "编辑", "删除" };
		mUnitTypeActionBuilder.setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							if (!UserRightManager.getInstance().canUpdate("UNIT")) {
								showToast(getString(
										R.string.no_permisssion_update2,
										"单位"));
								return;
							}
							// The editor gets the group as a Serializable extra; on RESULT_OK the
							// groups are reloaded in onActivityResult.
							Intent intent = new Intent(
									UnitManageSelectActivity.this,
									UnitTypeAddEditActivity.class);
							intent.putExtra("is_edit", true);
							intent.putExtra("unit_type",
									(Serializable) mUnitTypes
											.get(mCurrentUnitTypeClickPosition));
							startActivityForResult(intent,
									REQUEST_UPDATE_UNIT_TYPE);
							break;
						case 1:
							if (!UserRightManager.getInstance().canDelete("UNIT")) {
								showToast(getString(
										R.string.no_permisssion_delete2,
										"单位"));
								return;
							}
							UnitType unitType = mUnitTypes
									.get(mCurrentUnitTypeClickPosition);
							try {
								// 判断单位组是否被引用
								if (mUnitTypeBiz.isUsedAsRealUnit(unitType
										.getDefaultUnit())) {
									showToast("有商品使用此单位组，不能删除");
									getUiHandler().sendEmptyMessage(
											MSG_REFRESH_UNIT_TYPE);
									break;
								}
							} catch (YSException e) {
								e.printStackTrace();
							}
							// Passing only the group makes deleteUnit's callback remove the group
							// row, not a unit row.
							unitType.setState(2);
							deleteUnit(null, unitType);

							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				});
	}

	/**
	 * 初始化下拉刷新
	 */
	private void initSrcollView() {
		// Only pulling from the top is enabled, and ScrollRefreshListener acts only in that mode.
		// The label is built from the stored unit download time, the same way onfinishLoad
		// rebuilds it.
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ScrollRefreshListener listener = new ScrollRefreshListener();
		mPullRefreshScrollView.setOnRefreshListener(listener);
		mScrollView = mPullRefreshScrollView.getRefreshableView();

		PreferencesUtil prefs = PreferencesUtil.getInstance();
		long lastTimeDL = prefs.getLastTimeDL(BizFactory.BizType.UNIT);
		String reflashLable = REFLASH + prefs.lastDownloadText(lastTimeDL);
		mPullRefreshScrollView.setLastUpdatedLabel(reflashLable);
	}

	/**
	 * Applies list loads on the UI handler. A message with a list replaces the field the adapter
	 * reads; a message without one, sent after local deletes or a refused delete, keeps the
	 * current list and only redraws and resizes it.
	 */
	@Override
	protected boolean uiHandlerCallback(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH_UNIT:
			if (msg.obj != null) {
				mUnits = (List<Unit>) msg.obj;
			}
			mUnitAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(mSlvUnit);
			break;
		case MSG_REFRESH_UNIT_TYPE:
			if (msg.obj != null) {
				mUnitTypes = (List<UnitType>) msg.obj;
			}
			// mUnitTypeAdapter exists only when the unit-group section was set up, and within this
			// class this message is only sent in that case.
			mUnitTypeAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(mSlvUnitType);
			break;
		default:
			break;
		}
		return super.uiHandlerCallback(msg);
	}

	/**
	 * Reads each list from its database helper and posts it to the UI handler under the same code,
	 * so the list fields are replaced only in uiHandlerCallback.
	 */
	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
		case MSG_REFRESH_UNIT:
			List<Unit> units = mUnitBiz.listOrphans();
			getUiHandler().obtainMessage(MSG_REFRESH_UNIT, units).sendToTarget();
			break;
		case MSG_REFRESH_UNIT_TYPE:
			List<UnitType> unitTypes = mUnitTypeBiz.listUnitTypes();
			getUiHandler().obtainMessage(MSG_REFRESH_UNIT_TYPE, unitTypes).sendToTarget();
			break;
		default:
			break;
		}
		return super.procHandlerCallback(msg);
	}

	/**
	 * Sets a fixed list height: the row count times the unit_manage_select_item_height dimension,
	 * plus one divider between each pair of rows. For example 3 rows of 48 px with 1 px dividers
	 * give 3 * 48 + 2 * 1 = 146 px. With no rows the result is minus one divider height.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter there is nothing to count, so the height is left as it is.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Row views are not measured; every row is taken to be exactly this dimension high.
			totalHeight += getResources().getDimensionPixelSize(
					R.dimen.unit_manage_select_item_height);
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int dividerHeight = listView.getDividerHeight();
		params.height = totalHeight
				+ (dividerHeight * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 点击"添加单位"后弹出的对话框
	 */
	public void addUnit() {
		// On OK, an empty name or a name already present in group 0 only shows a message, and this
		// code dismisses the dialog only after a unit has been built and handed to upLoadUnit.
		View view = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.dialog_content_unit_type_edit, null);
		final EditText editText = (EditText) view
				.findViewById(R.id.unit_type_et);

		Dialog dialog = new CustomDialog.Builder(this)
				.setTitle("新增基本单位").setCustomView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editText.getText().toString();
						if (TextUtils.isEmpty(name)) {
							showToastOnUiThread("请输入单位名称");
						} else if (mUnitBiz.existsNameInType(
								YSApplication.getServiceId(), Long.valueOf(0),
								name)) {
							showToastOnUiThread("该基本单位已经存在了");
						} else {
							// A new unit gets the service id, an id from the current time in
							// milliseconds, group id 0, rate 1 and state 0. The list reloads when
							// upLoadUnit's callback receives data.
							Unit unit = new Unit();
							unit.setFdbId(YSApplication.getServiceId());
							unit.setId(System.currentTimeMillis());
							unit.setName(name);
							unit.setUnitTypeId(0l);
							unit.setDataType(0);
							unit.setState(0);
							unit.setIsDefault(false);
							unit.setRate(new BigDecimal(1));

							upLoadUnit(unit, null);

							dialog.dismiss();
						}
					}
				})
				.setNeutralButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();

		// Bound before show() so the show listener fires for this showing.
		bindSoftInputEvent(dialog, editText);

		dialog.show();
	}

	/**
	 * 点击"编辑"后弹出的对话框
	 * 
	 * @param position
	 */
	public void editUnit(int position) {
		// Edits the object held in mUnits, so the new name and state 1 are set on the listed unit
		// before the upload starts.
		final Unit unit = mUnits.get(position);
		View view = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.dialog_content_unit_type_edit, null);
		final EditText editText = (EditText) view
				.findViewById(R.id.unit_type_et);
		editText.setText(unit.getName());

		Dialog dialog = new CustomDialog.Builder(this)
				.setTitle("修改基本单位").setCustomView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editText.getText().toString();
						if (TextUtils.isEmpty(name)) {
							showToast("请输入单位名称");
						} else if (!name.equals(unit.getName())
								&& mUnitBiz.existsNameInType(
										YSApplication.getServiceId(),
										Long.valueOf(0), name)) {
							showToast("该基本单位已经存在了");
						} else {
							unit.setName(name);
							unit.setState(1);

							upLoadUnit(unit, null);
							dialog.dismiss();
						}
					}
				})
				.setNeutralButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();

		bindSoftInputEvent(dialog, editText);

		dialog.show();
	}

	/**
	 * 弹出和隐藏输入法
	 * 
	 * @param dialog
	 * @param editText
	 */
	private void bindSoftInputEvent(Dialog dialog, final EditText editText) {
		// Opens the keyboard for the field once the dialog is visible and hides it whenever the
		// dialog is dismissed.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				KeyboardUtils.showSoftInput2(UnitManageSelectActivity.this,
						editText);
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				KeyboardUtils.disableSoftInput(UnitManageSelectActivity.this,
						editText);
			}
		});
	}

	/**
	 * Clears pressed and selected state from the name view of each row currently attached to the
	 * list, since getChildCount covers only those, and from the list itself; deleteUnit calls it
	 * before removing a row.
	 */
	public void solveAnnoyingSituation(SwipeListView swipeListView) {
		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			View swipeChild = swipeListView.getChildAt(i);
			View child = swipeChild
					.findViewById(R.id.tv_unit_manage_select_list_item_name);
			if (child.isPressed() || child.isSelected()) {
				child.setPressed(false);
				child.setSelected(false);
				child.clearFocus();
			}
		}
		swipeListView.clearFocus();
		swipeListView.setSelected(false);
	}

	/**
	 * 提交单位到网络,并更新UI
	 * 
	 * @param unit
	 *            单位
	 * @param unitType
	 *            单位类型
	 */
	private void upLoadUnit(final Unit unit, final UnitType unitType) {
		// With no remote unit request nothing is committed and nothing is shown.
		if (mUnitRBiz != null) {

			// Shows a non-cancelable progress dialog from onStart to onComplete and toasts on
			// request or sync errors; onData reloads units from the database, and onSuccess does
			// nothing here.
			mUnitRBiz.commitUnit(unit, unitType, mUnitBiz,
					new RequestCallback() {

						@Override
						public void onStart() {
							showNotCancelableDialog(
									getString(R.string.uploading_now));
						}

						@Override
						public void onComplete() {
							closeSingleDialog();
						}

						@Override
						public void onSuccess(Object body) {
						}

						@Override
						public void onRequestError(Request request,
								Exception e) {
							showToast(R.string.upload_error);
						}

						@Override
						public void onError(Request request, Exception e) {
							showToast(R.string.cloud_sync_failed);
						}

						@Override
						public void onData(Object data) {
							// Only units are reloaded on this path, not unit groups.
							getProcHandler().sendEmptyMessage(
									MSG_REFRESH_UNIT);
						}
					});
		}
	}

	/**
	 * 删除单位和上传到网络
	 * 
	 * @param unit
	 * @param unitType
	 */
	private void deleteUnit(final Unit unit, final UnitType unitType) {
		// With neither a unit nor a group there is nothing to delete.
		if (unit == null && unitType == null) {

		} else {
			if (mUnitRBiz != null) {

				// Same commit call as uploads; the caller has already set state 2 on the item.
				mUnitRBiz.commitUnit(unit, unitType, mUnitBiz,
						new RequestCallback() {

							@Override
							public void onStart() {
								showNotCancelableDialog(
										getString(R.string.uploading_now));
							}

							@Override
							public void onComplete() {
								closeSingleDialog();
							}

							@Override
							public void onSuccess(Object body) {
							}

							@Override
							public void onRequestError(Request request,
									Exception e) {
								showToast("上传单位失败");
							}

							@Override
							public void onError(Request request, Exception e) {
								showToast("同步单位失败");
							}

							@Override
							public void onData(Object data) {

								// The local removal happens only once onData arrives. It removes
								// the row at the stored click position at that moment, so that
								// position must still match the item passed in.
								showToast(R.string.base_sync_success);
								// 删除单位组
								if (unitType != null) {

									solveAnnoyingSituation(mSlvUnitType);
									// Marks the stored group deleted in the database, drops it
									// from the list, then redraws without a reload because the
									// message carries no list.
									mUnitTypeBiz
											.markDeleted(mUnitTypes
													.get(mCurrentUnitTypeClickPosition));
									mUnitTypes
											.remove(mCurrentUnitTypeClickPosition);
									getUiHandler().sendEmptyMessage(
											MSG_REFRESH_UNIT_TYPE);
								}
								// 删除单位
								if (unit != null) {

									// Same steps for a unit: mark deleted, remove it from mUnits,
									// redraw the kept list.
									solveAnnoyingSituation(mSlvUnit);
									mUnitBiz.markDeleted(mUnits
											.get(mCurrentUnitClickPosition));
									mUnits.remove(mCurrentUnitClickPosition);
									getUiHandler().sendEmptyMessage(
											MSG_REFRESH_UNIT);
								}
							}
						});

			}
		}
	}

	/**
	 * Asks the remote unit request to query units with mUnitBiz. onAsyncResponse reloads both
	 * lists from the database before the parent handling, and onFinish redraws, resizes and ends
	 * the refresh.
	 */
	private void pullToReflash() {
		AbstractResponseCallback response = new AbstractResponseCallback() {

			@Override
			public boolean onAsyncResponse(RemoteResponse response) {
				// Assigns the fields directly instead of through the UI handler; the adapters pick
				// up the new lists at the notify calls in onFinish.
				mUnits = mUnitBiz.listOrphans();
				mUnitTypes = mUnitTypeBiz.listUnitTypes();
				return super.onAsyncResponse(response);
			}

			@Override
			public void onSuccess(RemoteResponse response) {
			}

			@Override
			public void onFailure(Request request, Exception exception) {
			}

			@Override
			public void onFinish() {
				mUnitAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(mSlvUnit);
				// The group list and its adapter exist only when the service is not type three.
				if (!ServiceHelper.isTypeThreeService()) {
					mUnitTypeAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(mSlvUnitType);
				}
				onfinishLoad();
			}
		};
		mUnitRBiz.queryUnits(mUnitBiz, response);
	}

	private void onfinishLoad() {
		// Stops the refresh indicator and rebuilds the label from the stored unit download time,
		// as initSrcollView does.
		mPullRefreshScrollView.onRefreshComplete();
		PreferencesUtil prefs = PreferencesUtil.getInstance();
		long lastTimeDL = prefs.getLastTimeDL(BizFactory.BizType.UNIT);
		String reflashLable = REFLASH + prefs.lastDownloadText(lastTimeDL);
		mPullRefreshScrollView.setLastUpdatedLabel(reflashLable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads unit groups after the group editor returns RESULT_OK; because both request codes
		// are 1, this covers adds and edits alike.
		if (resultCode == RESULT_OK
				&& (requestCode == REQUEST_ADD_UNIT_TYPE || requestCode == REQUEST_UPDATE_UNIT_TYPE)) {
			getProcHandler().sendEmptyMessage(MSG_REFRESH_UNIT_TYPE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adapter for the unit-group list; it reads mUnitTypes on every call, so replacing that field
	 * and calling notifyDataSetChanged shows the new list.
	 */
	class UnitTypeAdapter extends BaseAdapter {

		private Context context;

		private SwipeListView swipeListView;

		public UnitTypeAdapter(Context context, SwipeListView swipeListView) {
			this.context = context;
			this.swipeListView = swipeListView;
		}

		@Override
		public int getCount() {
			return mUnitTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return mUnitTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the group's own id as the row id.
			return mUnitTypes.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Each row is inflated once and its child views are kept in a ViewHolder tag, so
			// reused rows skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.unit_manage_select_list_item, parent, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_unit_manage_select_list_item_name);
				holder.editButton = (Button) convertView
						.findViewById(R.id.btn_unit_manage_select_list_item_edit);
				holder.deleteButton = (Button) convertView
						.findViewById(R.id.btn_unit_manage_select_list_item_delete);
				holder.divider = convertView
						.findViewById(R.id.view_unit_manage_select_list_item_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 最后一项
			if (position == mUnitTypes.size() - 1) {
				holder.divider.setVisibility(View.INVISIBLE);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.nameView
						.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				holder.nameView.setLayoutParams(params);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
				holder.divider.setBackgroundColor(Color
						.parseColor("#f5f5f5"));
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.nameView
						.getLayoutParams();
				params.setMargins(0, 0, 0, 1);
				holder.nameView.setLayoutParams(params);
			}
			UnitType unit = mUnitTypes.get(position);
			// Shows getNameWithType, while the unit list shows getName.
			holder.nameView.setText(unit.getNameWithType());
			// Both buttons first close the swiped row, then forward a front-view or back-view
			// click for the same position to the list; the back-view path also clears the name
			// view's pressed and selected state.
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					swipeListView.closeItem(position);
					swipeListView.performFrontViewClick(position);
				}
			});
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					swipeListView.closeItem(position);
					holder.nameView.setPressed(false);
					holder.nameView.setSelected(false);
					swipeListView.performBackViewClick(position);
				}
			});
			return convertView;
		}

	}

	/**
	 * Same row layout and logic as UnitTypeAdapter, but it reads mUnits and shows each unit's
	 * plain name.
	 */
	class UnitAdapter extends BaseAdapter {

		private Context context;

		private SwipeListView swipeListView;

		public UnitAdapter(Context context, SwipeListView swipeListView) {
			this.context = context;
			this.swipeListView = swipeListView;
		}

		@Override
		public int getCount() {
			return mUnits.size();
		}

		@Override
		public Object getItem(int position) {
			return mUnits.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the unit's own id as the row id.
			return mUnits.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.unit_manage_select_list_item, parent, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_unit_manage_select_list_item_name);
				holder.editButton = (Button) convertView
						.findViewById(R.id.btn_unit_manage_select_list_item_edit);
				holder.deleteButton = (Button) convertView
						.findViewById(R.id.btn_unit_manage_select_list_item_delete);
				holder.divider = convertView
						.findViewById(R.id.view_unit_manage_select_list_item_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 最后一项
			if (position == mUnits.size() - 1) {
				holder.divider.setVisibility(View.INVISIBLE);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.nameView
						.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				holder.nameView.setLayoutParams(params);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
				holder.divider.setBackgroundColor(Color
						.parseColor("#f5f5f5"));
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.nameView
						.getLayoutParams();
				params.setMargins(0, 0, 0, 1);
				holder.nameView.setLayoutParams(params);
			}
			Unit unit = mUnits.get(position);
			holder.nameView.setText(unit.getName());
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					swipeListView.closeItem(position);
					swipeListView.performFrontViewClick(position);
				}
			});
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					swipeListView.closeItem(position);
					holder.nameView.setPressed(false);
					holder.nameView.setSelected(false);
					swipeListView.performBackViewClick(position);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds one row's views and is stored as the row's tag by both adapters.
	 */
	public class ViewHolder {
		public TextView nameView;

		public Button editButton;

		public Button deleteButton;

		public View divider;
	}

	class ScrollRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {

		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Only the pull-from-start mode, the one mode set in initSrcollView, starts a remote
			// reload.
			if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				pullToReflash();
			}
		}
	}
}
