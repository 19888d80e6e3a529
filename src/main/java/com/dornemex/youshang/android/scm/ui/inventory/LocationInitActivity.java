/*
 * Shows and, in edit mode, edits the opening stock per warehouse for the product passed in as the
 * "product" extra, then returns the product as the result. Each onStart reads the extras. loadData
 * then queries usable warehouses on the worker handler, builds one row per warehouse and swaps the
 * row list on the UI handler before LocationInitView redraws. The add menu opens a dialog that
 * checks number and name against the database and uploads a new warehouse, after which rows are
 * rebuilt. Save keeps rows with an opening quantity, fills missing values, writes them into the
 * product and finishes with RESULT_OK.
 */
package com.dornemex.youshang.android.scm.ui.inventory;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.task.AsyncTaskRunner;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.request.callback.RequestCallback;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.LocationRemoteRequest;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.location.LocationInventory;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.view.LocationInitView;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 期初库存
 * 
 */
public class LocationInitActivity extends BaseFragmentOrmLiteActivity {

	@SuppressWarnings("unused")
	private final String TAG = LocationInitActivity.class.getSimpleName();

	private LinearLayout layoutTip;

	private LocationInitView locationInitView;

	/**
	 * The product from the intent: its location array seeds the rows in loadData and is replaced
	 * by the kept rows on save.
	 */
	private Inventory inventory;

	private LocationDao locationBiz;

	/**
	 * Replaced as a whole only on the UI thread in loadData; addLocation appends to it and save
	 * walks it.
	 */
	private List<LocationInventory> locationInventoryList; // 仓库信息

	/**
	 * Read from the "isEdit" extra, true when absent; it decides the tip banner and the menu
	 * items, and is passed to LocationInitView.
	 */
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_location_init);
	}

	@Override
	protected void onStart() {
		// Setup and loading run on every start, not once, so returning to the screen rereads the
		// extras and rebuilds the rows.
		super.onStart();
		initView();
		setDefaultValues();
		bindEvents();
		loadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Outside edit mode no items are added; add (id 102) also needs the pro version, while
		// save (id 101) does not.
		if (isEdit) {
			if (YSApplication.isProVersion()) {
				MenuItem addItem = menu.add(100, 102, 0, R.string.add)
						.setIcon(R.drawable.selector_actionbar_add_btn);
				MenuItemCompat.setShowAsAction(addItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			}

			MenuItem saveItem = menu.add(100, 101, 0, R.string.save).setIcon(
					R.drawable.selector_actionbar_save_btn);
			MenuItemCompat.setShowAsAction(saveItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 102) {

			// Without the INVLOCTION add right the item falls through to the base handler after
			// the toast.
			if (!UserRightManager.getInstance().canAdd("INVLOCTION")) {
				showToast(getString(R.string.no_permisssion_add2,"仓库"));
				return super.onOptionsItemSelected(item);
			}
			// For this service type the expiry check runs on the worker handler and the tip dialog
			// is posted back to the UI handler; an expired service only gets a toast, and
			// otherwise the tip must be confirmed before addLocation runs.
			if (ServiceHelper.isTypeOneService()) {
				getProcHandler().post(new Runnable() {

					@Override
					public void run() {
						if (ServiceHelper.isServiceExpired()) {
							showToastOnUiThread("多仓库仅提供一个月试用，请付费购买哦~");
						} else {
							getUiHandler().post(new Runnable() {

								@Override
								public void run() {
									CustomDialog.Builder builder = new CustomDialog.Builder(
											getContext());
									builder.setTitle(R.string.zhihui_tip);
									builder.setMessage(R.string.tip_location_multi);
									builder.setPositiveButton(
											R.string.ok_iknow,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													addLocation();
												}
											});
									builder.create().show();
								}
							});

						}

					}
				});
			} else {
				addLocation();
			}

		} else if (item.getItemId() == 101) {

			// 检查数据的合法性
			List<LocationInventory> list = new ArrayList<LocationInventory>();
			// New row ids start at the current time in milliseconds and step by one, so rows saved
			// together differ: at 1000 ms two new rows get 1000 and 1001.
			long nextId = System.currentTimeMillis();
			for (LocationInventory inventory : locationInventoryList) {
				// Rows with no opening quantity are dropped from the saved array, whatever else
				// was typed into them.
				if (inventory.getInitQty() != null) {
					// An id is given only when quantity and cost are both set, tested before cost
					// defaults to zero below, so a row with quantity but no cost keeps a null id.
					if (inventory.getInitQty() != null
							&& inventory.getInitCost() != null
							&& inventory.getId() == null) {
						inventory.setId(nextId++);
					}
					if (inventory.getInitAmount() == null) {
						inventory.setInitAmount(BigDecimal.ZERO);
					}
					if (inventory.getInitCost() == null) {
						inventory.setInitCost(BigDecimal.ZERO);
					}
					if (inventory.getRemainQty() == null) {
						// Remaining quantity defaults to the opening quantity: opening 5 with no
						// remaining value saves remaining 5.
						inventory.setRemainQty(inventory.getInitQty());
					}
					list.add(inventory);
				}
			}
			inventory.setLocationArray(list.toArray(new LocationInventory[list
					.size()]));
			Intent intent = new Intent();
			intent.putExtra("product", inventory);
			setResult(RESULT_OK, intent);

			finish();
			hideSoftInput();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void addLocation() {
		// The callback builds a row with no quantities for the warehouse, appends it and redraws
		// by posting to the UI handler.
		addNew(new LocationAddCallback() {

			@Override
			public void onLocationAdded(Location location) {
				LocationInventory inventory = new LocationInventory();
				inventory.setLocation(location);
				inventory.setLocationName(location.getLocationname());
				inventory.setLocationNumber(location.getNumber());
				locationInventoryList.add(inventory);
				showList();
			}
		});
	}

	private void loadData() {
		getProcHandler().post(new Runnable() {

			@Override
			public void run() {
				// Runs on the worker handler because of the database query. The finished rows are
				// then handed to the UI thread.
				LocationInventory[] locationArray = inventory
						.getLocationArray();
				List<Location> list = locationBiz.listUsable(YSApplication
						.getServiceId());
				// One row is built per usable warehouse. The row comes from the product when its
				// location id matches; otherwise the row already shown for that warehouse is kept,
				// or an empty row is made. Product
				// rows whose warehouse is not usable are left out. If listUsable returns null, no
				// rows are shown.
				final List<LocationInventory> previous = locationInventoryList;
				// previous is read on the worker before the swap, and rows is a new list assigned
				// to the field only on the UI thread. Example: usable warehouses A and B, the
				// product has a row for A and the shown list has B with quantity 2; the result is
				// the product's A row, then the shown B row.
				final List<LocationInventory> rows = new ArrayList<LocationInventory>();
				if (list != null) {
					for (Location location : list) {
						boolean had = false;
						if (locationArray != null) {
							for (LocationInventory inventory : locationArray) {
								if (inventory.getLocation() != null) {
									if (inventory.getLocation().getLocationid() != null
											&& inventory
													.getLocation()
													.getLocationid()
													.equals(location
															.getLocationid())) {
										rows.add(inventory);
										had = true;
									}
								}
							}
						}

						if (!had) {
							LocationInventory inventory = findRow(previous, location);
							if (inventory == null) {
								inventory = new LocationInventory();
								inventory.setLocation(location);
								inventory.setLocationName(location
										.getLocationname());
								inventory.setLocationNumber(location.getNumber());
							}
							rows.add(inventory);
						}
					}
				}

				getUiHandler().post(new Runnable() {

					@Override
					public void run() {
						locationInventoryList = rows;
						refreshData();
					}
				});
			}
		});
	}

	/**
	 * Returns the first row with the same location id, or null when the list is null or the
	 * warehouse has no id, so such a warehouse always gets a fresh empty row.
	 */
	private static LocationInventory findRow(List<LocationInventory> rows, Location location) {
		if (rows != null && location.getLocationid() != null) {
			for (LocationInventory row : rows) {
				if (row.getLocation() != null
						&& location.getLocationid().equals(row.getLocation().getLocationid())) {
					return row;
				}
			}
		}
		return null;
	}

	@Override
	protected void initView() {
		super.initView();
		locationInitView = (LocationInitView) findView(R.id.list);
	}

	@Override
	protected void setDefaultValues() {
		super.setDefaultValues();
		layoutTip = (LinearLayout) findView(R.id.layout_tip);
		setActionBarTitle("期初库存");
		locationBiz = new LocationDao(getHelper());
		// The extras must exist and hold an Inventory under "product"; loadData and save both
		// dereference it.
		inventory = (Inventory) getIntent().getExtras().getSerializable(
				"product");
		isEdit = getIntent().getBooleanExtra("isEdit", true);
		if (isEdit) {
			layoutTip.setVisibility(View.VISIBLE);
		} else {
			layoutTip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
	}

	private void showList() {
		getUiHandler().post(new Runnable() {

			@Override
			public void run() {
				refreshData();
			}
		});
	}

	private void refreshData() {
		locationInitView.setData(this, locationInventoryList, isEdit);
	}

	public interface LocationAddCallback {

		void onLocationAdded(Location location);
	}

	private void addNew(final LocationAddCallback callback) {
		saveOrUpdate(null, callback);
	}
	
	private void saveOrUpdate(final Location location, final LocationAddCallback callback) {

		View view = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.dialog_content_set_location_add, null);

		final EditText codeEdit = (EditText) view.findViewById(R.id.tv_code);
		final EditText nameEdit = (EditText) view.findViewById(R.id.tv_name);

		// A null location means create; otherwise the fields are prefilled and the dialog edits
		// that warehouse.
		final boolean isCreate;
		String title = "新增仓库";
		if (location == null) {
			isCreate = true;
		} else {
			isCreate = false;
			title = "修改仓库";
			codeEdit.setText(location.getNumber());
			nameEdit.setText(location.getLocationname());
		}

		Dialog dialog = new CustomDialog.Builder(this).setTitle(title)
				.setCustomView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String code = codeEdit.getText().toString();
						String name = nameEdit.getText().toString();
						// Both fields are required; an empty one shows a toast and returns before
						// dismiss is reached.
						if (TextUtils.isEmpty(code) || TextUtils.isEmpty(name)) {
							showToastOnUiThread("请填写仓库编号和名称");
							return;
						}

						final Location newLocation = new Location();
						if (isCreate) {
							// Duplicate checks query the DAO on the thread running this click
							// handler, number first, so when both clash only the number message
							// shows.
							if (locationBiz.existsByNumber(YSApplication.getServiceId(), code)) {
								showToastOnUiThread("该仓库编号已经存在了 ");
								return;
							}
							if (locationBiz.existsByLocationName(YSApplication.getServiceId(), name)) {
								showToastOnUiThread("该仓库名称已经存在了 ");
								return;
							}
							// A new warehouse gets data type 0 and state 0; upLoadToCloud later
							// sets its tempid to "0".
							newLocation.setDataType(0);
							newLocation.setState(0);
							
						}else{
							// When editing, a clash is ignored if the value is unchanged: keeping
							// number 01 passes, while changing it to 02 fails when 02 already
							// exists.
							if (locationBiz.existsByNumber(YSApplication.getServiceId(), code) && !location.getNumber().equals(code)) {
								showToastOnUiThread("该仓库编号已经存在了 ");
								return;
							}
							if (locationBiz.existsByLocationName(YSApplication.getServiceId(), name) && !location.getLocationname().equals(name)) {
								showToastOnUiThread("该仓库名称已经存在了 ");
								return;
							}
							// The new Location copies the old one's id and other identity fields
							// and sets state 1, so the ORMLite update writes the same record by
							// id.
							newLocation.setId(location.getId());
							
							
							newLocation.setState(1);
							newLocation.setDataType(location.getDataType());
							newLocation.setFdbId(location.getFdbId());
							newLocation.setLocationid(location.getLocationid());
							newLocation.setTempid(location.getTempid());
						}
						
						newLocation.setNumber(code);
						newLocation.setLocationname(name);

						// The write or upload runs off the UI thread and the dialog is dismissed
						// without waiting; creates go to upLoadToCloud, edits call the callback
						// only when at least one row was updated.
						AsyncTaskRunner.runAsync(new Runnable() {

							@Override
							public void run() {
								//同步到云端
								if (isCreate) {
									upLoadToCloud(newLocation);
								} else if (locationBiz.getDao().update(newLocation) > 0) {
									callback.onLocationAdded(newLocation);
								}
							}
						});

						dialog.dismiss();
					}
				})
				.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				KeyboardUtils.showSoftInput2(getContext(), codeEdit);
			}
		});
		dialog.show();
	}
	
	/**
	 * 同步到云端
	 * @param location
	 */
	private void upLoadToCloud(final Location location){
		if (location != null) {
			//标识同步前为临时数据
			location.setTempid("0");
			LocationRemoteRequest request = (LocationRemoteRequest) BizFactory.getRemote(BizFactory.BizType.LOCATION);
			// With no remote request registered for LOCATION nothing is uploaded and no message
			// appears.
			if (request != null) {
				request.commitLocation(location, locationBiz, new RequestCallback() {
					
					@Override
					public void onStart() {
						// The uploading dialog opened here stays until onComplete closes it.
						showNotCancelableDialog(getString(R.string.uploading_now));
					}
					
					@Override
					public void onData(Object data) {
						showToast("同步仓库成功");
						// After a successful sync the rows are rebuilt, which is how a newly
						// created warehouse appears; values already entered are kept through
						// findRow.
						loadData();
					}
					
					@Override
					public void onComplete() {
						closeSingleDialog();
					}

					@Override
					public void onSuccess(Object body) {
					}
				});
			}
		}
	}

	@Override
	protected void onActionBarBackClick() {
		hideSoftInput();
		super.onActionBarBackClick();
	}
}
