/*
 * Lists the usable units of the current data owner and returns the tapped one to the caller in the
 * "unit" extra with RESULT_OK. loadUnitData fetches the list on a worker and swaps it into
 * unitList, which UnitAdapter reads. The add menu item opens a dialog that checks the name, then
 * creates a base unit on a worker. The new unit is appended to the list on the UI thread.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductSelectUnitActivity extends
		BaseFragmentOrmLiteActivity {

	private ListView unitListLv;

	/**
	 * Rows shown, replaced by loadUnitData and appended to after a create, both only on the UI
	 * thread.
	 */
	private List<Unit> unitList = new ArrayList<Unit>();

	private UnitDataManager unitBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_selectunit);
		YSApplication.addActivity(this);
		initView();
		initBiz();

		unitListLv.setAdapter(new UnitAdapter());

		bindEvents();
		loadUnitData();
	}

	private void initBiz() {
		unitBiz = new UnitDataManager(getHelper());

	}

	@Override
	protected void initView() {
		setActionBarTitle(R.string.unit_select);
		unitListLv = (ListView) findViewById(R.id.product_selectunit_lv);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds item 102 in group 100, always shown in the action bar, and handled in
		// onOptionsItemSelected.
		MenuItemCompat.setShowAsAction((menu.add(100,
				102, 0, R.string.add)
				.setIcon(R.drawable.selector_actionbar_add_btn)),
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case 102:
			addUnit();
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	@Override
	protected void bindEvents() {
		unitListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// getItemAtPosition returns UnitAdapter.getItem, the Unit itself, which is cast to
				// Serializable for the extra.
				intent.putExtra("unit", (Serializable) parent.getItemAtPosition(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	

	private void addUnit() {
		View view = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.dialog_content_set_category_add, null);
		final EditText nameEdt = (EditText) view
				.findViewById(R.id.dialog_set_category_add_name_edt);
		
		Dialog dialog = new CustomDialog.Builder(this).setTitle("添加单位")
				.setCustomView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The unit is named from the field and given the base unit type before
						// validation. An empty name, or a name the current data owner already
						// uses, returns before dialog.dismiss() is reached. The duplicate lookup
						// runs on the UI thread.
						final Unit unit = new Unit();
						unit.setName(nameEdt.getText() +"");
						unit.setUnitTypeId(Unit.BASE_UNIT_TYPE_ID);
						if(TextUtils.isEmpty(nameEdt.getText().toString())){
							showToastOnUiThread("请输入单位名");
							return;
						}
						//判断是否已经存在同名的单位
						 if(unitBiz.existsByName(YSApplication.getDataOwner(),
						 unit.getName())) {
							showToastOnUiThread("该单位已经存在了");
							return;
						 }
						// Creation runs on a worker, and only a return of exactly 1 adds the unit
						// to the list; any other value leaves the screen unchanged.
						TaskExecutor.execute(new Runnable() {

							@Override
							public void run() {
								if(unitBiz.create2(unit) == 1){
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											unitList.add(unit);
											// The null check skips the notify when no adapter is
											// attached.
											if(unitListLv.getAdapter() != null) {
												((BaseAdapter) unitListLv.getAdapter()).notifyDataSetChanged();
											}
										}
									});
								}
							}
						});
						// The dialog closes right after the create is scheduled, before it
						// finishes.
						dialog.dismiss();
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
				// Shows the soft keyboard for the name field once the dialog is on screen.
				KeyboardUtils.showSoftInput2(getContext(), nameEdt);
			}
		});
		dialog.show();
	}

	private void loadUnitData() {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// This loads the list off the UI thread. The list reference is replaced on the UI
				// thread just before the adapter is notified.
				final List<Unit> loaded = unitBiz.listUsable((Object) YSApplication
						.getDataOwner());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A null result becomes an empty list so getCount never dereferences null.
						unitList = loaded != null ? loaded : new ArrayList<Unit>();
						((BaseAdapter) unitListLv.getAdapter())
								.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private class UnitAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return unitList.size();
		}

		@Override
		public Object getItem(int position) {
			return unitList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UnitViewHolder holder = null;
			// Reuses a recycled row only when it carries a holder tag; otherwise it inflates and
			// tags a new one.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_text_arrow, null);
				holder = new UnitViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}
			holder.nameText.setText(unitList.get(position).getName());
			return convertView;
		}

	}

	private class UnitViewHolder {
		public UnitViewHolder(View convertView) {
			nameText = (TextView) convertView
					.findViewById(R.id.item_text_arrow_text_txv);
		}

		private TextView nameText;
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the activity added in onCreate before the base teardown runs.
		YSApplication.removeActivity(this);
		super.onDestroy();
	}

}
