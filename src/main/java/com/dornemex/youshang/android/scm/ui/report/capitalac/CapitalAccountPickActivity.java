/*
 * Lets the user pick one or more settlement accounts and returns the choice to the caller as
 * comma-joined names and numbers. initView builds the adapter over the shared account_list, which
 * starts empty, and starts LoadAccountsTask; loadData then reads the previous selection from the
 * intent extras. The task fetches accounts off the main thread, puts a "全部" row first, and in
 * onPostExecute fills account_list and pre-checks rows from the previous selection. The confirm
 * menu item reads check state back from the same objects the adapter toggles.
 */
package com.dornemex.youshang.android.scm.ui.report.capitalac;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.report.capitalac.BalanceReportApi;
import com.dornemex.youshang.android.scm.business.report.capitalac.CapitalReportParser;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.model.report.capitalac.AccountItem;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资金账户多选页
 */
public class CapitalAccountPickActivity extends BaseFragmentOrmLiteActivity {
	private ProgressDialog dialog;
	private ListView lv_capital_account_pick;
	private AccountPickAdapter adapter_account_pick;
	private String selectedAccount_number;
	private String selectedAccount_name;
	private BalanceReportApi capitalacRBiz;
	private List<AccountItem> account_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YSApplication.addActivity(this);
		setContentView(R.layout.activity_capital_account_pick);
		initView();
		loadData();
		bindEvents();
	}

	/**
	 * If the extras are missing or unreadable the exception is reported and both fields stay null,
	 * which LoadAccountsTask takes as a request to check every row.
	 */
	private void loadData() {
		try {
			selectedAccount_name = getIntent().getExtras().getString(
					"account_name");
			selectedAccount_number = getIntent().getExtras().getString(
					"account_number");
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.reportError(e.getCause());
		}
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
	}

	@Override
	protected void initView() {
		setActionBarTitle(R.string.settle_acct);
		lv_capital_account_pick = (ListView) findViewById(R.id.lv_capital_account_pick);
		// The adapter holds the very list made by getItemList, so rows later added to account_list
		// appear after notifyDataSetChanged.
		adapter_account_pick = new AccountPickAdapter(this, getItemList());
		lv_capital_account_pick.setAdapter(adapter_account_pick);
		dialog = new LoadingDialog(this);
		try {
			capitalacRBiz = new BalanceReportApi();
			// onPostExecute is posted to the main thread, so it runs only after onCreate returns,
			// by which time loadData has set selectedAccount_number.
			new LoadAccountsTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.reportError(e.getCause());
		}

	}

	private List<AccountItem> getItemList() {
		account_list = new ArrayList<AccountItem>();
		return account_list;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 101 is the one onOptionsItemSelected matches as confirm.
		MenuItemCompat.setShowAsAction(
				menu.add(100, 101, 0, R.string.ok).setIcon(
						R.drawable.selector_actionbar_save_btn),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ((item.getItemId() == 101)) {
			// 确定
			Intent intent=new Intent();
			// A checked row 0 stands for all accounts and is returned as the name "全部" with an
			// empty number, which on reopening this screen checks every row again.
			if (account_list.size()>0 && account_list.get(0).isCheck()) {
				intent.putExtra("account_name", "全部");
				intent.putExtra("account_number", "");
				setResult(RESULT_OK,intent);
				finish();
				return super.onOptionsItemSelected(item);
			} else {
				// Checked rows are joined, each followed by a comma that the substring calls
				// strip; e.g. checked accounts numbered 001 and 003 give "001,003". Row 0 is
				// unchecked in this branch, so it is left out.
				StringBuffer sb_account_name = new StringBuffer();
				StringBuffer sb_account_number = new StringBuffer();
				boolean flag = false;
				for (AccountItem accountItem : account_list) {
					if (accountItem.isCheck()) {
						flag = true;
						sb_account_name.append(accountItem.getName()).append(",");
						sb_account_number.append(accountItem.getNumber()).append(",");
					}
				}
				if(flag){
					intent.putExtra("account_name", sb_account_name.toString().substring(0, sb_account_name.length()-1));
					intent.putExtra("account_number", sb_account_number.toString().substring(0,sb_account_number.length()-1));
					setResult(RESULT_OK,intent);
					finish();
				}else{
					// Nothing checked: the screen stays open and asks for at least one choice.
					showToast("请至少选择一项");
				}
				
			}

		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Pairs with YSApplication.addActivity in onCreate.
		YSApplication.removeActivity(this);
		super.onDestroy();
	}

	private class LoadAccountsTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled on the background thread and handed to account_list in onPostExecute, so the
		 * adapter's list is only changed on the main thread.
		 */
		private final List<AccountItem> loaded = new ArrayList<AccountItem>();
		private boolean failed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在更新数据...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String result = capitalacRBiz.fetchAccountSettlements().getData();
				SoftReference<List<AccountItem>> parseAccountItems = CapitalReportParser
						.parseAccountItems(new JSONObject(result));
				// The "全部" row is added first so it sits at position 0, where AccountPickAdapter
				// treats it as select-all.
				AccountItem allaccount = new AccountItem();
				allaccount.setName("全部");
				loaded.add(allaccount);
				for (int i = 0; i < parseAccountItems.get().size(); i++) {
					loaded.add(parseAccountItems.get().get(i));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ErrorReporter.reportError(e);
				failed = true;
			} catch (Exception e) {
				e.printStackTrace();
				ErrorReporter.reportError(e);
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void t) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Rows collected before a failure are still added, so a failed load can show an empty
			// or partial list.
			account_list.addAll(loaded);
			if (failed) {
				showToast("数据加载失败");
			}
			// With no previous numbers every row is checked; otherwise each comma-separated number
			// checks the rows whose number equals it, e.g. "001,003" checks those two rows.
			if (null == selectedAccount_number || selectedAccount_number.trim().equals("")) {
				for (int i = 0; i < account_list.size(); i++) {
					account_list.get(i).setCheck(true);
				}
			}else{
				String numArr[] = selectedAccount_number.split(",");
				for (int j = 0; j < numArr.length; j++) {
					for (int m = 0; m < account_list.size(); m++) {
						if(account_list.get(m).getNumber()!=null && account_list.get(m).getNumber().equals(numArr[j])){
							account_list.get(m).setCheck(true);
						}
					}
				}
			}
			adapter_account_pick.notifyDataSetChanged();
		}
	}
}
