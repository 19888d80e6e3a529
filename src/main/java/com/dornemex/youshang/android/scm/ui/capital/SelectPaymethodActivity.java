/*
 * Shows the settlement methods stored in the local database as a list, and returns the one the
 * user taps to the calling screen as an activity result. onCreate runs initView, bindEvents,
 * setDefaultValues and loadData in that order. The list view must exist before its listener and
 * adapter are attached, and the AssistManager built in setDefaultValues must exist before loadData
 * queries it. The action-bar add item opens a dialog that checks the typed name, inserts a new
 * method in the background and appends it to the list shown by the adapter.
 */
package com.dornemex.youshang.android.scm.ui.capital;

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
import android.widget.AdapterView;
import android.widget.EditText;

import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.capital.adapter.AssistAdapter;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.PullDownListView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectPaymethodActivity extends BaseFragmentOrmLiteActivity {

	private static final String TAG = SelectPaymethodActivity.class
			.getSimpleName();

	private PullDownListView mListView;

	private AssistAdapter adapter;

	private List<Assist> paymethodList;

	private AssistManager assistBiz;

	/**
	 * Row index the caller passes under "position". It is sent back unchanged in the result so the
	 * caller knows which of its rows to fill, and it stays -1 when the extra is absent.
	 */
	int fromPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YSApplication.addActivity(this);
		initView();
		bindEvents();
		setDefaultValues();
		loadData();
	}

	/**
	 * The query runs on the handler from getProcHandler, and the adapter is only touched inside
	 * runOnUiThread. If the query throws SQLException, the stack trace is printed and the adapter
	 * gets whatever list the field still holds. On first load that is the empty list from
	 * setDefaultValues.
	 */
	private void loadData() {
		getProcHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					paymethodList = assistBiz.queryPayMethods();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setAssists(paymethodList);
					}
				});
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_capital_selectacct);
		fromPosition = getIntent().getIntExtra("position", -1);
		mListView = (PullDownListView) findViewById(R.id.capital_select_settacct_lv);
	}

	@Override
	protected void setDefaultValues() {
		super.setDefaultValues();
		setActionBarTitle(R.string.settle_method);
		// The adapter starts with this empty list. loadData later replaces the field with the
		// query result and passes it to setAssists, and addPaymethod appends to whichever list the
		// field holds at that moment.
		paymethodList = new ArrayList<Assist>();
		adapter = new AssistAdapter(paymethodList);
		mListView.setAdapter(adapter);
		mListView.setRefreshModule("结算方式");
		mListView.disablePullDown();

		assistBiz = new AssistManager(getDatabaseHelper());
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The result carries the tapped Assist as the Serializable extra "assist", plus
				// the caller's "position". The cast assumes every adapter item implements
				// Serializable.
				intent.putExtra("assist", (Serializable) parent.getItemAtPosition(position));
				intent.putExtra("position", fromPosition);
				setResult(RESULT_OK, intent);
				finish();
			}

		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters from YSApplication before the base teardown, matching addActivity in
		// onCreate.
		YSApplication.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onOptionsItemSelected matches the same id MENU_ITEM_ADD.
		MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID, MENU_ITEM_ADD, 0, R.string.add).setIcon(
				R.drawable.selector_actionbar_add_btn),
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean tag;
		// The add item returns true to mark the event handled; every other id is passed to the
		// base class.
		switch (item.getItemId()) {
		case MENU_ITEM_ADD:
			addPaymethod();
			tag = true;
			break;

		default:
			tag = super.onOptionsItemSelected(item);
			break;
		}
		return tag;
	}

	// 添加结算方式
	private void addPaymethod() {
		// The dialog view is inflated with no parent, so its layout params come only from the
		// layout file. The positive button validates and stores the name, and the neutral button
		// only dismisses.
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		View dialogView = inflater.inflate(
				R.layout.dialog_content_set_category_add, null);
		final EditText nameEdit = (EditText) dialogView
				.findViewById(R.id.dialog_set_category_add_name_edt);
		Dialog customDialog = new CustomDialog.Builder(this)
				.setTitle("添加结算方式")
				.setCustomView(dialogView)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final Assist assist = new Assist();
								// The new record's id is the current time in milliseconds. State,
								// data type, level and parent id are all 0, and the type number
								// "PayMethod" is the same key that isNameExists checks below.
								assist.setId(System.currentTimeMillis());
								assist.setName(nameEdit.getText().toString());
								assist.setState(0);
								assist.setDataType(0);
								assist.setTypeNumber("PayMethod");
								assist.setLevel(0);
								assist.setParentId(0L);
								String name = nameEdit.getText().toString();
								// Each early return skips dialog.dismiss() at the end. So for an
								// empty name, a duplicate name or a YSException, this handler does
								// not dismiss the dialog. The duplicate check runs on the UI
								// thread, before the background insert.
								if (!TextUtils.isEmpty(name)) {
									try {
										if (assistBiz.isNameExists(name,
												"PayMethod")) {
											showToastOnUiThread("此结算方式已经存在了 ");
											return;
										}
									} catch (YSException e) {
										e.printStackTrace();
										// Reports the exception's cause rather than the
										// YSException itself.
										ErrorReporter.reportError(e.getCause());
										return;
									}
									// The dialog is dismissed as soon as the task is queued,
									// without waiting for it. The row is appended only when insert
									// returns 1, and both the list change and the adapter refresh
									// run back on the UI thread.
									TaskExecutor.runInBackground(new Runnable() {
										@Override
										public void run() {
											if (assistBiz.insert(assist) == 1) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														paymethodList
																.add(assist);
														adapter.setAssists(paymethodList);
													}
												});
											}
										}
									});
								} else {
									showToastOnUiThread("请输入结算方式名");
									return;
								}
								dialog.dismiss();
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

		customDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Raises the soft keyboard for the name field when the dialog appears.
				KeyboardUtils.showSoftInput2(getContext(), nameEdit);
			}
		});
		customDialog.show();
	}

}
