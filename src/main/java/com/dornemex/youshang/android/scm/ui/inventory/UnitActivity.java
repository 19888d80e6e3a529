/*
 * Shows measurement units grouped by unit type in an expandable list and lets the user add, edit
 * and delete units and groups. onCreate reads an isFromSync intent flag that picks the data
 * source: local storage with an id-0 default group prepended, or the sync manager's type list with
 * units from listSyncableByType and no add actions. Dialogs check input on the button click, then
 * save through TaskExecutor in the background. On success a callback either patches the two
 * parallel lists or rebuilds them from storage, then posts an adapter refresh to the UI handler.
 * Unit deletes start from the adapter's delete button, which reaches back into the activity
 * through a soft reference.
 */
package com.dornemex.youshang.android.scm.ui.inventory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.sync.AutoCommitService;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.inventory.UnitTypeBiz;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.UnitType;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class UnitActivity extends BaseFragmentOrmLiteActivity {

	/**
	 * Name of the id-0 group that fillDefaultUnitType prepends; addUnitType and editUnitType also
	 * refuse it as a group name.
	 */
	private static final String UNIT_TYPE_DEFAULT = "默认组";

	/**
	 * Set from the intent in onCreate; when true, fillList reads from SynchManager and
	 * onCreateOptionsMenu adds no add actions.
	 */
	private boolean isFromSync = false;
	private ExpandableListView mExpandableListView;

	private UnitTypeBiz mUnitTypeBiz;
	private UnitDataManager mUnitBiz;

	/**
	 * Parallel lists: mUnitList.get(i) holds the units of group mUnitTypeList.get(i). The adapter
	 * keeps references to these same list objects, so appending to them and calling refresh shows
	 * the change.
	 */
	private List<UnitType> mUnitTypeList = null;
	private List<List<Unit>> mUnitList = null;
	private UnitExpandableAdapter mListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit_main);
		YSApplication.addActivity(this);
		// Must be read before loadUnitList, because fillList branches on it.
		isFromSync = getIntent().getBooleanExtra("isFromSync", false);
		// initView runs first so mExpandableListView exists when loadUnitList sets the adapter.
		initView();
		bindEvents();
		loadUnitList();
	}

	@Override
	protected void initView() {
		setActionBarTitle(R.string.unit);
		mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
	}

	protected void loadUnitList() {
		// Both data managers are created before fillList, which queries them.
		mUnitTypeBiz = new UnitTypeBiz(getHelper());
		mUnitBiz = new UnitDataManager(getHelper());

		fillList();

		mListAdapter = new UnitExpandableAdapter(
				new SoftReference<UnitActivity>(this), this, mUnitTypeList,
				mUnitList);

		mExpandableListView.setAdapter(mListAdapter);
		// Every group starts expanded; the count comes from the adapter, so nothing is expanded
		// when no types were loaded.
		for (int i = 0, size = mListAdapter.getGroupCount(); i < size; ++i) {
			mExpandableListView.expandGroup(i);
		}

		mExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						return realOnChildClick(parent, v, groupPosition,
								childPosition, id);
					}
				});
	}

	private void fillList() {
		// Local path: load all types, prepend the default group, then query the units of each
		// group in order so index i of both lists refers to the same group.
		if (!isFromSync) {
			mUnitTypeList = mUnitTypeBiz.listAllWithUnits(YSApplication
					.getFdbId());
			// The default group is inserted at index 0, so it is always first and its units come
			// from listByTypeId with id 0.
			fillDefaultUnitType(mUnitTypeList);
			if (mUnitTypeList != null && !mUnitTypeList.isEmpty()) {
				int size = mUnitTypeList.size();
				mUnitList = new ArrayList<List<Unit>>();
				for (int i = 0; i < size; i++) {
					List<Unit> unitList = mUnitBiz.listByTypeId(
							YSApplication.getFdbId(), mUnitTypeList.get(i)
									.getId());
					mUnitList.add(unitList);
				}
			}
		} else {
			// Sync path: no default group is added. If getUnitTypeList throws, the error is only
			// printed and mUnitTypeList keeps whatever it held, which after a rebuild is the fresh
			// empty list.
			try {
				mUnitTypeList = SynchManager.getUnitTypeList();
			} catch (YSException e) {
				e.printStackTrace();
			}
			if (mUnitTypeList != null && !mUnitTypeList.isEmpty()) {
				int size = mUnitTypeList.size();
				mUnitList = new ArrayList<List<Unit>>();
				for (int i = 0; i < size; i++) {
					List<Unit> unitList = mUnitBiz.listSyncableByType(
							YSApplication.getFdbId(), mUnitTypeList.get(i)
									.getId());
					mUnitList.add(unitList);
				}
			}
		}
	}

	/**
	 * Mutates the list it is given by inserting the id-0 group at the front; the main list and
	 * both unit dialogs' spinners pass freshly loaded lists.
	 */
	private void fillDefaultUnitType(List<UnitType> unitTypes) {
		UnitType defaultUnitType = new UnitType();
		defaultUnitType.setId(0L);
		defaultUnitType.setName(UNIT_TYPE_DEFAULT);
		unitTypes.add(0, defaultUnitType);
	}

	protected boolean realOnChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The unit is looked up through the list's own adapter, so the positions must match the
		// lists that adapter holds now; returning false marks the click as not consumed.
		Unit unit = (Unit) parent.getExpandableListAdapter().getChild(
				groupPosition, childPosition);
		editUnit(unit);
		return false;
	}

	/**
	 * Called from the group name's click listener in UnitExpandableAdapter.getGroupView.
	 */
	protected boolean realOnGroupClick(UnitType unitType) {
		editUnitType(unitType);
		return false;
	}

	protected ExpandableListAdapter getExpandableListAdapter() {
		return mListAdapter;
	}

	/**
	 * Called from the background save task; the list change and the adapter refresh are both
	 * posted to the UI handler. The adapter holds these same list objects, not copies.
	 */
	protected void onAddUnitCallback(Unit unit) {
		// A null list makes the lookup below return -1, which sends the unit through the full
		// rebuild.
		if (mUnitTypeList == null) {
			mUnitTypeList = new ArrayList<UnitType>();
		}
		// The group is found by type id, not by spinner position, because the spinner was filled
		// from a separately loaded list.
		final int unitTypeIndex = findGroupByUnitTypeId(unit.getUnitTypeId());
		// A unit whose group is not in the in-memory list falls back to a full rebuild from
		// storage.
		if (unitTypeIndex < 0) {
			onEditUnitCallback(null, unit);
			return;
		}
		// The target list is captured here on the calling thread but changed only inside the
		// posted runnable, so the adapter's data is modified on the UI handler.
		final List<Unit> units = mUnitList.get(unitTypeIndex);

		getUiHandler().post(new Runnable() {

			@Override
			public void run() {
				units.add(unit);
				mListAdapter.refresh(mUnitTypeList, mUnitList);
				mExpandableListView.expandGroup(unitTypeIndex);
			}
		});
	}

	/**
	 * Linear scan using equals on the boxed id; for groups with ids [0, 3], id 3 gives 1 and id 5
	 * gives -1.
	 */
	private int findGroupByUnitTypeId(Long unitTypeId) {
		int size = mUnitTypeList.size();
		for (int i = 0; i < size; i++) {
			if (mUnitTypeList.get(i).getId().equals(unitTypeId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds everything from storage instead of patching one row, since a unit may have moved
	 * between groups. Fresh lists are assigned first, so the lists the adapter still holds stay
	 * intact until the posted refresh swaps in the ones fillList builds. Both arguments are ignored, which is why the
	 * delete path passes nulls.
	 */
	protected void onEditUnitCallback(Unit srcUnit, Unit editUnit) {

		// In the local path fillList overwrites mUnitTypeList anyway; mUnitList keeps this empty
		// list when no types load, and setData then turns it into one empty group.
		mUnitTypeList = new ArrayList<UnitType>();
		mUnitList = new ArrayList<List<Unit>>();
		// fillList runs on whichever thread calls this method, the save task or the proc handler
		// in the shown callers; only the adapter refresh and expansion are posted to the UI
		// handler.
		fillList();
		getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				mListAdapter.refresh(mUnitTypeList, mUnitList);
				for (int i = 0, size = mListAdapter.getGroupCount(); i < size; ++i) {
					mExpandableListView.expandGroup(i);
				}
			}
		});
	}

	/**
	 * Appends rather than rebuilding: the new group goes after all existing ones, including the
	 * default group at index 0.
	 */
	protected void onAddUnitTypeCallback(UnitType unitType) {
		if (mUnitTypeList == null) {
			mUnitTypeList = new ArrayList<UnitType>();
		}

		getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				mUnitTypeList.add(unitType);
				// An empty unit list is added alongside so both lists keep the same length and
				// stay index-aligned.
				mUnitList.add(new ArrayList<Unit>());
				mListAdapter.refresh(mUnitTypeList, mUnitList);
				for (int i = 0, size = mListAdapter.getGroupCount(); i < size; ++i) {
					mExpandableListView.expandGroup(i);
				}
			}
		});
	}

	/**
	 * The argument is not read; both lists are rebuilt from storage so a renamed group shows its
	 * stored name.
	 */
	protected void onEditUnitTypeCallback(UnitType unitType) {

		mUnitTypeList = new ArrayList<UnitType>();
		mUnitList = new ArrayList<List<Unit>>();
		fillList();
		getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				mListAdapter.refresh(mUnitTypeList, mUnitList);
				for (int i = 0, size = mListAdapter.getGroupCount(); i < size; ++i) {
					mExpandableListView.expandGroup(i);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!isFromSync) {
			// Item ids 102 and 107 in group 100 are matched in onOptionsItemSelected; neither is
			// added in sync mode, so that view offers no way to add units or groups.
			MenuItem itemEdit = menu.add(100, 102, 0,
					R.string.add_unit).setIcon(
					R.drawable.selector_actionbar_add_btn);
			MenuItemCompat.setShowAsAction(itemEdit, MenuItem.SHOW_AS_ACTION_ALWAYS);
			itemEdit = menu.add(100, 107, 0, R.string.add_unittype)
					.setIcon(R.drawable.selector_actionbar_add_btn);
			MenuItemCompat.setShowAsAction(itemEdit, MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 102) {
			addUnit();
		} else if (item.getItemId() == 107) {
			addUnitType();
		}
		// The superclass is called for every item, whether matched or not.
		return super.onOptionsItemSelected(item);
	}

	public void addUnit() {
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		View content = inflater.inflate(R.layout.dialog_content_unit_edit,
				null);
		final EditText nameEt = (EditText) content
				.findViewById(R.id.unit_name_et);
		final Spinner typeSp = (Spinner) content
				.findViewById(R.id.unit_type_sp);
		final EditText rateEt = (EditText) content.findViewById(R.id.rate_et);

		// The spinner gets its own freshly loaded type list with the default group prepended,
		// separate from mUnitTypeList.
		List<UnitType> typeList = mUnitTypeBiz
				.listAllWithUnits(YSApplication.getFdbId());
		fillDefaultUnitType(typeList);
		typeSp.setAdapter(new UnitTypeSpinnerAdapter(typeList));

		Dialog dialog = new CustomDialog.Builder(this)
				.setTitle("新增计量单位").setCustomView(content)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						String newName = nameEt.getText().toString();
						// Checks run in order: empty name, duplicate name within the selected
						// group, then rate; each failure returns before any save or dismiss call.
						if (TextUtils.isEmpty(newName)) {
							showToastOnUiThread("请输入单位名");
							return;
						}
						final UnitType unitType = (UnitType) typeSp
								.getSelectedItem();
						// The duplicate check is scoped to the selected group, so the same name
						// may exist in another group.
						if (mUnitBiz.existsNameInType(YSApplication.getFdbId(),
								unitType.getId(), newName)) {
							showToastOnUiThread(unitType.getName()
									+ "已经存在 [" + newName + "]");
							return;
						}

						String rateValue = rateEt.getText().toString();
						// An empty or non-numeric rate is not saved: the field is reset to 1 and
						// the user has to confirm again.
						if (TextUtils.isEmpty(rateValue)
								|| !NumberUtils.isNumber(rateValue)) {
							rateEt.setText("1");
							return;
						}

						boolean isDefualt = false;
						// A new unit becomes its group's default only if the group id is not null
						// or 0, the group has no default yet, and the rate equals 1 by
						// BigDecimal.compareTo, so 1.00 qualifies and 1.5 does not; units in the
						// default group are never default.
						try {
							// 判断单位组里面是否存在默认单位(计量比率=1的单位)
							if (unitType.getId() == null
									|| unitType.getId() == 0
									|| mUnitBiz.hasDefaultInType(unitType
											.getId()) == true) {
								isDefualt = false;
							} else {
								// 没有默认单位
								if (new BigDecimal("1")
										.compareTo(new BigDecimal(rateEt
												.getText().toString())) == 0) {
									// 如果计量比率为1，设置为默认单位
									isDefualt = true;
								} else {
									isDefualt = false;
								}
							}
						} catch (YSException e) {
							// If the default lookup fails, the error is reported and the unit is
							// saved as non-default.
							e.printStackTrace();
							ErrorReporter.reportError(e.getCause());

						}

						final Unit unit = new Unit();
						unit.setName(nameEt.getText().toString());
						unit.setFdbId(YSApplication.getFdbId());
						unit.setIsDefault(isDefualt);
						unit.setIsDelete(false);
						// The rate saved is the text read before the default check, parsed by
						// DecimalUtils.parseMoney.
						unit.setRate(DecimalUtils.parseMoney(rateValue));
						unit.setUnitTypeId(unitType.getId());
						unit.setDataType(0);
						unit.setState(0);

						// The insert runs off the UI thread; onAddUnitCallback is reached only
						// when create2 returns a positive result, so a failed insert leaves the
						// list unchanged without a message.
						TaskExecutor.runInBackground(new Runnable() {
							@Override
							public void run() {
								long result = mUnitBiz.create2(unit);
								if (result > 0) {
									// AutoCommitService is started only when a network is
									// connected; an offline save still reaches onAddUnitCallback.
									if (NetworkUtils.isNetworkConnected(YSApplication.getContext())) {
										Intent intent = new Intent(
												UnitActivity.this,
												AutoCommitService.class);
										intent.putExtra("type", 8);
										UnitActivity.this
												.startService(intent);
									}
									onAddUnitCallback(unit);
								}
							}
						});
						// The dialog is dismissed right after the save is scheduled, before the
						// background task finishes.
						dialog.dismiss();
					}
				}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// Listeners are attached before show so the keyboard opens on the name field when the
		// dialog appears.
		bindSoftInputEvent(dialog, nameEt);
		dialog.show();
	}

	public void editUnit(final Unit unit) {
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		View content = inflater.inflate(R.layout.dialog_content_unit_edit,
				null);
		final EditText nameEt = (EditText) content
				.findViewById(R.id.unit_name_et);
		final Spinner typeSp = (Spinner) content
				.findViewById(R.id.unit_type_sp);
		final EditText rateEt = (EditText) content.findViewById(R.id.rate_et);

		// 填充数据
		List<UnitType> typeList = mUnitTypeBiz
				.listAllWithUnits(YSApplication.getFdbId());
		fillDefaultUnitType(typeList);
		typeSp.setAdapter(new UnitTypeSpinnerAdapter(typeList));
		nameEt.setText(unit.getName());
		rateEt.setText(unit.getRate().toPlainString());
		// Selects the spinner entry whose id equals the unit's type id, so a unit with type id 0
		// selects the prepended default group; if none matches, the spinner keeps its first entry.
		for (int i = 0, n = typeList.size(); i < n; i++) { // 选中单位所属的单位组
			if (unit.getUnitTypeId().equals(typeList.get(i).getId())) {
				typeSp.setSelection(i);
			}
		}

		Dialog dialog = new CustomDialog.Builder(this)
				.setTitle("编辑计量单位").setCustomView(content)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						String newName = nameEt.getText().toString();
						if (TextUtils.isEmpty(newName)) {
							showToastOnUiThread("请输入单位名");
							return;
						}
						final UnitType unitType = (UnitType) typeSp
								.getSelectedItem();
						// The duplicate lookup is skipped only when the name is unchanged ignoring
						// case and the group is unchanged, so renaming kg to KG in the same group
						// passes without a lookup.
						if (!(newName.equalsIgnoreCase(unit.getName()) && unitType
								.getId().equals(
										unit.getUnitTypeId()))) {
							if (mUnitBiz.existsNameInType(YSApplication.getFdbId(),
									unitType.getId(), newName)) {
								showToastOnUiThread(unitType.getName()
										+ "已经存在 [" + newName + "]");
								return;
							}
						}
						String rateValue = rateEt.getText().toString();
						if (TextUtils.isEmpty(rateValue)
								|| !NumberUtils.isNumber(rateValue)) {
							rateEt.setText("1");
							return;
						}
						// Changes are made on a clone, so the unit shown in the list stays as it
						// was until the rebuild after a successful update.
						final Unit cloneUnit = (Unit) unit.clone();
						cloneUnit.setName(nameEt.getText().toString());
						cloneUnit.setFdbId(YSApplication.getFdbId());
						cloneUnit.setRate(DecimalUtils.parseMoney(rateValue));
						cloneUnit.setUnitTypeId(unitType.getId());
						cloneUnit.setDataType(0);
						// Edits set state 1 where new units use 0; dataType is set to 0 in both.
						cloneUnit.setState(1);

						TaskExecutor.runInBackground(new Runnable() {
							@Override
							public void run() {
								// Unlike addUnit, this path neither starts AutoCommitService nor
								// sets the default flag.
								long result = mUnitBiz.updateUnit(cloneUnit); // 编辑
								if (result > 0) {
									onEditUnitCallback(unit, cloneUnit);
								}
							}
						});
						dialog.dismiss();
					}
				}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		bindSoftInputEvent(dialog, nameEt);
		dialog.show();
	}

	/**
	 * Shows the keyboard for the given field when the dialog opens and hides it on every dismiss,
	 * including through the cancel button.
	 */
	private void bindSoftInputEvent(Dialog dialog, final EditText editText) {
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				KeyboardUtils.showSoftInput(UnitActivity.this, editText);
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				KeyboardUtils.disableSoftInput(UnitActivity.this, editText);
			}
		});
	}

	public void addUnitType() {
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		View content = inflater.inflate(
				R.layout.dialog_content_unit_type_edit, null);
		final EditText nameEt = (EditText) content
				.findViewById(R.id.unit_type_et);
		Dialog dialog = new CustomDialog.Builder(this)
				.setTitle("新增计量单位组").setCustomView(content)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String newName = nameEt.getText().toString();
						if (TextUtils.isEmpty(newName)) {
							showToastOnUiThread("请输入单位组名");
							return;
						}
						// The reserved default-group name is refused along with any name
						// hasSameName reports for this fdbId.
						if (UNIT_TYPE_DEFAULT.equals(newName)
								|| mUnitTypeBiz.hasSameName(
										YSApplication.getFdbId(), newName)) {
							showToastOnUiThread("该单位组已经存在了");
							return;
						}
						final UnitType type = new UnitType();
						type.setFdbId(YSApplication.getFdbId());
						type.setName(nameEt.getText().toString());
						type.setDataType(0);
						type.setState(0);
						TaskExecutor.runInBackground(new Runnable() {
							@Override
							public void run() {
								// On success the group is appended in place by
								// onAddUnitTypeCallback instead of reloading everything.
								long result = mUnitTypeBiz.create2(type);
								if (result > 0) {
									if (NetworkUtils.isNetworkConnected(YSApplication.getContext())) {
										// 通知同步
										Intent intent = new Intent(
												UnitActivity.this,
												AutoCommitService.class);
										intent.putExtra("type", 8);
										UnitActivity.this
												.startService(intent);
									}
									onAddUnitTypeCallback(type);
								}
							}
						});
						dialog.dismiss();
					}
				}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		bindSoftInputEvent(dialog, nameEt);
		dialog.show();
	}

	public void editUnitType(final UnitType unitType) {
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		View content = inflater.inflate(
				R.layout.dialog_content_unit_type_edit, null);
		final EditText nameEt = (EditText) content
				.findViewById(R.id.unit_type_et);
		nameEt.setText(unitType.getName());
		Dialog dialog = new CustomDialog.Builder(this)
				.setTitle("编辑计量单位组").setCustomView(content)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String newName = nameEt.getText().toString();
						if (TextUtils.isEmpty(newName)) {
							showToastOnUiThread("请输入单位组名");
							return;
						}
						// The name checks run only when the name changed, compared
						// case-sensitively here, unlike the unit name check in editUnit.
						if (!unitType.getName().equals(newName)
								&& (UNIT_TYPE_DEFAULT.equals(newName) || mUnitTypeBiz
										.hasSameName(YSApplication.getFdbId(), newName))) {
							showToastOnUiThread("该单位组已经存在了");
							return;
						}
						// Only the name and state change on the clone; update2 runs in the
						// background and the list is rebuilt only if it returns a positive result.
						final UnitType cloneUnitType = unitType.clone();
						cloneUnitType.setName(nameEt.getText()
								.toString());
						cloneUnitType.setState(1);
						TaskExecutor.runInBackground(new Runnable() {
							@Override
							public void run() {
								long result = mUnitTypeBiz
										.update2(cloneUnitType);
								if (result > 0) {
									onEditUnitTypeCallback(cloneUnitType);
								}
							}
						});
						dialog.dismiss();
					}
				}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		bindSoftInputEvent(dialog, nameEt);
		dialog.show();
	}

	@Override
	protected void onActionBarBackClick() {
		// RESULT_OK is set on both back paths, so the calling screen gets OK whether or not
		// anything changed.
		setResult(Activity.RESULT_OK);
		finish();
		super.onActionBarBackClick();
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate.
		YSApplication.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Backs the group spinner in the unit dialogs; each row shows the type name and item ids are
	 * list positions.
	 */
	private class UnitTypeSpinnerAdapter extends BaseAdapter {

		private List<UnitType> unitTypes;

		public UnitTypeSpinnerAdapter(List<UnitType> unitTypes) {
			// A null list becomes an empty one, so getCount returns 0 instead of failing.
			this.unitTypes = (unitTypes == null ? new ArrayList<UnitType>()
					: unitTypes);
		}

		@Override
		public int getCount() {
			return unitTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return unitTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// BaseAdapter builds drop-down rows with getView, so the drop-down uses the same row
			// layout.
			return super.getDropDownView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.dialog_content_spinner_item, parent, false);
			}

			UnitType unitType = (UnitType) getItem(position);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(unitType.getName());
			return convertView;
		}
	}

	/**
	 * Static, so it holds no implicit reference to the activity; callbacks go through the soft
	 * reference instead, dereferenced when a group name or delete button is tapped.
	 */
	public static class UnitExpandableAdapter extends BaseExpandableListAdapter {

		private Context context;
		private List<UnitType> unitTypes = null;
		private List<List<Unit>> unitLists = null;
		private SoftReference<UnitActivity> activityRef;

		public UnitExpandableAdapter(
				SoftReference<UnitActivity> activityRef,
				Context context, List<UnitType> unitTypes,
				List<List<Unit>> unitLists) {
			this.activityRef = activityRef;
			this.context = context;
			setData(unitTypes, unitLists);
		}

		public void refresh(List<UnitType> unitTypes,
				List<List<Unit>> unitLists) {
			setData(unitTypes, unitLists);
			notifyDataSetChanged();
		}

		public void setData(List<UnitType> unitTypes,
				List<List<Unit>> unitLists) {
			// Null inputs are replaced so the count methods never see null; an empty unit list
			// becomes one empty group, so getChildrenCount(0) returns 0.
			if (unitTypes == null) {
				unitTypes = new ArrayList<UnitType>();
			}
			if (unitLists == null || unitLists.isEmpty()) {
				unitLists = new ArrayList<List<Unit>>();
				unitLists.add(new ArrayList<Unit>());
			}

			this.unitTypes = unitTypes;
			this.unitLists = unitLists;
		}

		public int getGroupCount() {
			return unitTypes.size();
		}

		/**
		 * Returns 0 when unitLists is shorter than unitTypes or holds null for this group, instead
		 * of throwing.
		 */
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			try {
				List<Unit> list = unitLists.get(groupPosition);
				if (list != null) {
					size = list.size();
				}
			} catch (IndexOutOfBoundsException e) {
				// 分组越界就返回0
			}
			return size;
		}

		public Object getGroup(int groupPosition) {
			return unitTypes.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return unitLists.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are positions and hasStableIds is false, so ids change whenever the lists are
		 * rebuilt.
		 */
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_unit_main_list_group, parent,
						false);
			}

			TextView tv = (TextView) convertView
					.findViewById(R.id.unit_type_name_tv);
			ImageView indicatorIv = (ImageView) convertView
					.findViewById(R.id.unit_type_group_indicator);
			if (isExpanded) { // 条目展开情况，处理图标
				indicatorIv.setImageResource(R.drawable.epl_indicator_open);
			} else {
				indicatorIv.setImageResource(R.drawable.epl_indicator_close);
			}

			final UnitType unitType = unitTypes.get(groupPosition);
			tv.setText(unitType.getName());
			// Only the name text opens the group editor; taps elsewhere in the row go to the
			// list's own group handling.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activityRef.get().realOnGroupClick(unitType);
				}
			});
			return convertView;
		}

		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_unit_main_list_item, parent,
						false);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.unit_name_tv);
			TextView deleteTextView = (TextView) convertView
					.findViewById(R.id.delete_tv);

			tv.setText(unitLists.get(groupPosition).get(childPosition)
					.getName());

			// The listener captures the positions from this bind; the unit is looked up when
			// tapped, from whatever lists the adapter holds at that moment.
			deleteTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Unit child = (Unit) getChild(groupPosition,
							childPosition);

					final UnitActivity activity = activityRef.get();
					// The reference check and delete are posted to the activity's proc handler
					// rather than run in the click handler.
					activity.getProcHandler().post(new Runnable() {
						@Override
						public void run() {
							try {
								// A unit still referenced by a real unit is kept and a toast
								// explains why; otherwise it is marked deleted and the whole list
								// is rebuilt through onEditUnitCallback with null arguments.
								if (activity.mUnitBiz
										.isReferencedByRealUnit(child)) {
									activity.showToast("有商品使用此单位，不能删除。");
								} else {
									activity.mUnitBiz.markDeleted(child);

									activity.onEditUnitCallback(null, null);
								}
							} catch (YSException e) {
								// Failures are printed and their cause reported; the list is not
								// rebuilt.
								e.printStackTrace();
								ErrorReporter.reportError(e.getCause());
							}
						}
					});
				}
			});
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
