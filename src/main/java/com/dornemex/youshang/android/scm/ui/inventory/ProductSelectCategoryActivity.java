/*
 * Lets the user drill down a tree of "trade" categories and pick a row that has no children. The
 * picked row goes back to the caller in the "category" extra with RESULT_OK. parentList is a stack
 * of parent ids, and its last entry is the parent whose children loadCateData fetches on a worker
 * and swaps into cateList, which CategoryAdapter reads. Tapping a row with children pushes its id
 * and reloads, while back and the action bar home button pop one level. The add menu item opens a
 * dialog that inserts a category under the current parent and appends it to the list.
 */
package com.dornemex.youshang.android.scm.ui.inventory;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.global.sync.AutoCommitService;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProductSelectCategoryActivity extends
		BaseFragmentOrmLiteActivity {

	private ListView cateListLv;

	/**
	 * Rows currently shown, replaced whole by loadCateData and appended to after an insert, both
	 * on the UI thread, and read by CategoryAdapter.
	 */
	private List<Assist> cateList = new ArrayList<Assist>();
	
	/**
	 * Stack of parent ids for the drill-down path, whose last entry is the parent being listed;
	 * goBackUpper never pops it below one entry.
	 */
	private List<Long> parentList = new ArrayList<Long>();

	private AssistManager assistBiz;

	private static final long DEFAULT_CATE_ROOT = -1L;
	
	/**
	 * True until the first load lands, so an empty first result shows an empty list while any
	 * later empty result closes the screen.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_selectcate);
		YSApplication.addActivity(this);
		initView();
		initBiz();

		cateListLv.setAdapter(new CategoryAdapter());

		bindEvents();
		// setDefaultValues resets the stack to [-1] and 0 is pushed on top, so the first load
		// lists children of parent 0 and one back press can pop before the stack reaches its
		// floor.
		setDefaultValues();
		parentList.add(new Long(0));
		loadCateData();
	}

	private void initBiz() {
		assistBiz = new AssistManager(getHelper());
	}

	@Override
	protected void initView() {
		setActionBarTitle(R.string.category_select);
		cateListLv = (ListView) findViewById(R.id.product_selectcate_lv);
	}

	@Override
	protected void setDefaultValues() {
		super.setDefaultValues();
		parentList.clear();
		parentList.add(DEFAULT_CATE_ROOT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds item 102 in group 100, always shown in the action bar; onOptionsItemSelected
		// matches the same id.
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
			addCategory();
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	@Override
	protected void bindEvents() {
		cateListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// A row with children of type "trade" becomes the new parent, and a row
					// without children is the selection; on SQLException the trace is printed and
					// nothing changes.
					boolean hasChild = assistBiz
							.hasChildOfType(cateList.get(position).getId(), "trade");
					if (hasChild) {
						parentList.add(cateList.get(position).getId());
						loadCateData();
					} else {
						Intent intent = new Intent();
						// setResult must come before finish for the caller to receive the chosen
						// Assist.
						intent.putExtra("category", cateList.get(position));
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (SQLException exception) {
					exception.printStackTrace();
				}
			}
		});
	}

	private void addCategory() {
		View view = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.dialog_content_set_category_add, null);
		final EditText nameEdt = (EditText) view
				.findViewById(R.id.dialog_set_category_add_name_edt);
		Dialog dialog = new CustomDialog.Builder(this).setTitle("添加分类")
				.setCustomView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The record is filled before the name is checked. Its id is the current
						// time in milliseconds and its parent is the top of the stack, or 0 if the
						// stack is empty. Its level is copied from the first listed sibling, or is
						// 1 when the list is empty, so with stack [-1, 0] and siblings at level 2
						// the new row gets parent 0 and level 2.
						final Assist assist = new Assist();
						assist.setId(System.currentTimeMillis());
						assist.setName(nameEdt.getText() + "");
						assist.setState(0);
						assist.setParentId(parentList.size() > 0 ? parentList
								.get(parentList.size() - 1) : 0);
						assist.setLevel(cateList.size() > 0 ? cateList.get(0)
								.getLevel() : 1);
						assist.setDataType(0);
						assist.setTypeNumber("trade");

						final String name = nameEdt.getText().toString();
						// An empty or already existing name returns before dialog.dismiss() is
						// reached.
						if (TextUtils.isEmpty(name)) {
							showToastOnUiThread("请输入分类名");
							return;
						}
						try {
							if (assistBiz.isNameExists(name,
									"trade")) {
								showToastOnUiThread("此分类已经存在了 ");
								return;
							}
						} catch (YSException e) {
							e.printStackTrace();
							ErrorReporter.reportError(e.getCause());
							return;
						}

						// The insert runs on a worker, and anything other than exactly one
						// inserted row, or an SQLException, stops before the list is touched.
						TaskExecutor.execute(new Runnable() {

							@Override
							public void run() {
								try {
									if (assistBiz.insertAtEnd(assist) != 1) {
										return;
									}
								} catch (SQLException e1) {
									e1.printStackTrace();
									return;
								}

								// When a network is connected AutoCommitService is started with
								// type 9; otherwise no service is started.
								if (NetworkUtils.isNetworkConnected(YSApplication
										.getAppContext())) {
									Intent intent = new Intent(
											ProductSelectCategoryActivity.this,
											AutoCommitService.class);
									intent.putExtra("type", 9);
									startService(intent);
								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The list is changed on the UI thread, where the adapter
										// reads it.
										cateList.add(assist);
										((BaseAdapter) cateListLv.getAdapter())
												.notifyDataSetChanged();
									}
								});
							}
						});
						// Dismissal happens right after the insert is scheduled, before it
						// completes.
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
				// Opens the soft keyboard once the dialog is visible so the name can be typed at
				// once.
				KeyboardUtils.showSoftInput2(getContext(), nameEdt);
			}
		});
		dialog.show();
	}

	private void loadCateData() {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				List<Assist> loaded = null;
				try {
					// Queries the children of the parent on top of the stack, limited to type
					// "trade"; a query failure is reported and treated as an empty result.
					loaded = assistBiz.queryByField("parentId", parentList.get(parentList.size() - 1), "trade");
				} catch (SQLException exception) {
					exception.printStackTrace();
					ErrorReporter.reportError(exception.getCause());
				}
				if (loaded == null) {
					loaded = new ArrayList<Assist>();
				}
				final List<Assist> result = loaded;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// An empty result after the first load closes the activity without setting
						// a result.
						if (result.size() == 0 && !isFirst) {
							finish();
							return;
						}
						// Replacing the reference lets the adapter, which reads cateList on each
						// call, pick up the new rows on notify.
						cateList = result;
						isFirst = false;
						((BaseAdapter) cateListLv.getAdapter())
								.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cateList.size();
		}

		@Override
		public Object getItem(int position) {
			return cateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id; the click handler indexes cateList by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryViewHolder holder = null;
			// A recycled view is reused only when it carries a holder tag; otherwise a fresh row
			// is inflated and tagged.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.item_text_arrow, null);
				holder = new CategoryViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}
			holder.nameText.setText(cateList.get(position).getName());
			return convertView;
		}

	}

	private class CategoryViewHolder {
		public CategoryViewHolder(View convertView) {
			nameText = (TextView) convertView
					.findViewById(R.id.item_text_arrow_text_txv);
		}

		private TextView nameText;
	}

	@Override
	protected boolean onActionBarHomeClick() {
		// Returns false only when the stack is at its last entry.
		return goBackUpper();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops one level while it can; at the floor it falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (goBackUpper()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean goBackUpper() {
		// Pops the current parent and reloads the level above, so [-1, 0, 42] becomes [-1, 0] and
		// the rows under 0 are reloaded; with one entry left nothing is popped.
		if (parentList.size() == 1) {
			return false;
		}
		parentList.remove(parentList.size() - 1);
		loadCateData();
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the activity added in onCreate.
		YSApplication.removeActivity(this);
		super.onDestroy();
	}

}
