/*
 * Runs the local-backup settings screen: it shows and edits the schedule kept in the default
 * SharedPreferences and lists this account set's backups for restore or delete. onCreate binds the
 * views, creates the BackupStore, then calls initData to load the stored settings and loadBackups
 * to fill the list before attaching listeners. SettingClickListener keeps three rules: the period
 * needs auto backup on, the file count needs auto delete on, and auto delete can only be turned on
 * while auto backup is on; turning auto backup off also turns auto delete off. Each change is
 * written with commit and mirrored in a field and in the on-screen text or switch image.
 */
package com.dornemex.youshang.android.scm.ui.backup;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.backup.BackupFileCopier;
import com.dornemex.youshang.android.scm.business.backup.BackupStore;
import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.database.ClearDataTask;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.config.StoragePaths;
import com.dornemex.youshang.android.scm.model.backup.BackupInfo;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * 本地备份设置界面
 */
public class BackupSettingActivity extends BaseFragmentOrmLiteActivity {
	private final String TAG = BackupSettingActivity.class.getSimpleName();
	private LinearLayout periodLnlyt;// 选择周期
	private LinearLayout filecountsLnlyt;// 选择文件个数
	private LinearLayout datetimeSetLnlyt;// 设置执行时间
	private TextView datetimeTxv;// 显示已选执行时间
	private TextView autoBkTxv;// 自动备份开关
	private TextView autoDeleteTxv;// 自动删除开关
	private TextView bkDirTxv;// 备份的底层路径
	private ListView backupLv;// 备份文件列表
	/**
	 * Reads and deletes backup records; built in onCreate over a SystemDatabaseHelper.
	 */
	private BackupStore backupStore;

	/**
	 * Index into AppConstants.PERIOD_DAYS, stored as bkperiod; the index, not the day value, is
	 * what gets persisted.
	 */
	private int selectedPeriod = 0;// 已选的周期
	/**
	 * Index into AppConstants.DAY_OFFSETS, stored as bkfilecounts.
	 */
	private int selectedCounts = 0;// 已选的备份文件个数限制
	private int setHour;// 设置执行时间哪个"时"
	/**
	 * setHour and setMinute hold the 24-hour time that is shown and that the picker starts from.
	 */
	private int setMinute;// 设置执行时间哪个"分"

	private TextView periodTxv;// 显示已选周期
	private TextView filecountsTxv;// 显示已选的备份文件个数

	/**
	 * Mirrors bkisauto; the click handlers read this field rather than re-reading preferences, so
	 * every write updates both.
	 */
	private boolean isAutoBk;// 是否支持自动备份
	private boolean isAutoDelete;// 是否支持自动删除

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YSApplication.addActivity(this);
		setContentView(R.layout.activity_set_backup_set);
		setActionBarTitle(R.string.backup_settings_local);
		periodLnlyt = (LinearLayout) findViewById(R.id.set_backup_set_period_lnlyt);
		filecountsLnlyt = (LinearLayout) findViewById(R.id.set_backup_set_bkfilecounts_lnlyt);
		periodTxv = (TextView) findViewById(R.id.set_backup_set_period_txv);
		filecountsTxv = (TextView) findViewById(R.id.set_backup_set_bkfilecounts_txv);

		datetimeSetLnlyt = (LinearLayout) findViewById(R.id.set_backup_set_time_lnlyt);
		datetimeTxv = (TextView) findViewById(R.id.set_backup_set_time_txv);
		autoBkTxv = (TextView) findViewById(R.id.set_backup_set_autobackup_txv);
		autoDeleteTxv = (TextView) findViewById(R.id.set_backup_set_autodelete_txv);
		bkDirTxv = (TextView) findViewById(R.id.set_backup_set_bkdir_txv);
		backupLv = (ListView) findViewById(R.id.set_backup_set_bklist_lv);
		// Must exist before loadBackups below, which queries it, and before any delete.
		backupStore = new BackupStore(new SystemDatabaseHelper(this));
		initData();
		loadBackups();
		backupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through BackupListAdapter.getItem, which returns the
				// BackupInfo at that row.
				BackupInfoDialog dialog = new BackupInfoDialog(BackupSettingActivity.this, (BackupInfo) parent.getItemAtPosition(position));
				dialog.setListener(new BackupActionListener());
				dialog.show2();
			}
		});

		// One listener serves all five controls and tells them apart by view id.
		SettingClickListener listener = new SettingClickListener();
		periodLnlyt.setOnClickListener(listener);
		filecountsLnlyt.setOnClickListener(listener);
		datetimeSetLnlyt.setOnClickListener(listener);
		autoBkTxv.setOnClickListener(listener);
		autoDeleteTxv.setOnClickListener(listener);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Only a missing hour key triggers the 20:00 default; once written, both keys exist, so
		// the fallback values in the getInt calls below are read only if a key is absent.
		if (!sp.contains("bkdatetime_hour")) {
			SharedPreferences.Editor editor = sp.edit();
			// 默认备份开始时间20:00
			editor.putInt("bkdatetime_hour", 20);
			editor.putInt("bkdatetime_minute", 0);
			editor.commit();
		}
		selectedPeriod = sp.getInt("bkperiod", 0);
		// With no stored value the file-count index starts at 6, so DAY_OFFSETS needs at least
		// seven entries for the label below.
		selectedCounts = sp.getInt("bkfilecounts", 6);
		setHour = sp.getInt("bkdatetime_hour", 8);
		setMinute = sp.getInt("bkdatetime_minute", 8);
		// Auto backup defaults to off and auto delete to on when nothing is stored.
		isAutoBk = sp.getBoolean("bkisauto", false);
		isAutoDelete = sp.getBoolean("bkisautodel", true);

		periodTxv.setText(getString(R.string.set_backup_set_bkperiod, AppConstants.PERIOD_DAYS[selectedPeriod]));
		filecountsTxv.setText(getString(R.string.set_backup_set_bkfilecounts, AppConstants.DAY_OFFSETS[selectedCounts]));
		// Pads each part to two digits, e.g. hour 9 and minute 5 show as 09:05.
		datetimeTxv.setText("" + (setHour < 10 ? "0" + setHour : setHour) + ":"
				+ (setMinute < 10 ? "0" + setMinute : setMinute));
		if (isAutoBk) {
			autoBkTxv.setBackgroundResource(R.drawable.switch_open);
		} else {
			autoBkTxv.setBackgroundResource(R.drawable.switch_close);
		}
		if (isAutoDelete) {
			autoDeleteTxv.setBackgroundResource(R.drawable.switch_open);
		} else {
			autoDeleteTxv.setBackgroundResource(R.drawable.switch_close);
		}
		
		// The backup path is formatted into the label, then the whole label is lower-cased.
		String value = getString(R.string.set_backup_set_bkdir,StoragePaths.getBackupPath());
		value = StringUtils.lowerCase(value);
		bkDirTxv.setText(value);
	}

	private class SettingClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_backup_set_period_lnlyt:// 选择周期
				// The period dialog opens only while auto backup is on; otherwise a toast is
				// shown.
				if (isAutoBk) {
					showSetPeriodDialog();
				} else {
					showToast(R.string.not_backup_open);
				}
				break;
			case R.id.set_backup_set_bkfilecounts_lnlyt:// 选择文件个数
				if (isAutoDelete) {
					// 只有开启了自动删除才能设置文件个数
					showSetFilecountsDialog();
				} else {
					showToast(R.string.not_backup_file_delete);
				}
				break;
			case R.id.set_backup_set_time_lnlyt:// 设置备份执行时间
				showSetDatetimeDialog();
				break;
			case R.id.set_backup_set_autobackup_txv:// 是否自动备份开关
				toggleAutoBackup();
				break;
			case R.id.set_backup_set_autodelete_txv:// 是否自动删除开关
				// 只有开启了自动备份才能开启自动删除
				if (isAutoBk) {
					// Passing true makes toggleAutoDelete flip the switch, not just turn it off.
					toggleAutoDelete(true);
				} else {
					showToast(R.string.not_backup_open);
				}

				break;
			default:
				break;
			}
		}

		/**
		 * 切换自动备份
		 */
		private void toggleAutoBackup() {
			if (isAutoBk) {
				autoBkTxv.setBackgroundResource(R.drawable.switch_close);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BackupSettingActivity.this);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("bkisauto", false);
				editor.commit();
				isAutoBk = false;
				// 如果不开启自动备份，自动删除也不开启。
				toggleAutoDelete(false);
			} else {
				autoBkTxv.setBackgroundResource(R.drawable.switch_open);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BackupSettingActivity.this);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("bkisauto", true);
				editor.commit();
				isAutoBk = true;
			}
		}

		/**
		 * 切换自动删除
		 * 
		 * @param isCont
		 *            为 true 时切换开关，为 false 时仅关闭自动删除
		 */
		private void toggleAutoDelete(boolean isCont) {
			if (isCont) {
				if (isAutoDelete) {
					autoDeleteTxv.setBackgroundResource(R.drawable.switch_close);
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BackupSettingActivity.this);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("bkisautodel", false);
					editor.commit();
					isAutoDelete = false;
				} else {
					autoDeleteTxv.setBackgroundResource(R.drawable.switch_open);
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BackupSettingActivity.this);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("bkisautodel", true);
					editor.commit();
					isAutoDelete = true;
				}
			} else {
				// If auto delete is already off, nothing is written and the image is left as it
				// is.
				if (isAutoDelete) {
					autoDeleteTxv.setBackgroundResource(R.drawable.switch_close);
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BackupSettingActivity.this);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("bkisautodel", false);
					editor.commit();
					isAutoDelete = false;
				}
			}
		}
	}

	/**
	 * 列出当前账套可恢复的备份（版本29，与BackupService所记相同），新的在前
	 */
	private void loadBackups() {
		List<BackupInfo> backups = backupStore.queryByType(29);
		// Removes every backup whose fdbId differs from the current one, going through the
		// iterator so the loop can keep running after a removal.
		for (Iterator<BackupInfo> it = backups.iterator(); it.hasNext();) {
			if (!YSApplication.getFdbId().equals(it.next().getFdbId())) {
				it.remove();
			}
		}
		// A new adapter is set on each call, which is how onDelete refreshes the list.
		backupLv.setAdapter(new BackupListAdapter(this, backups));
	}

	/**
	 * 恢复或删除所选备份
	 */
	private class BackupActionListener implements BackupInfoDialog.OnBackupActionListener {
		@Override
		public void onRestore(final BackupInfo info) {
			// As clearing data does: the database is opened anew, here over the backup's copy, and
			// a new login is asked for.
			new ClearDataTask(BackupSettingActivity.this) {
				@Override
				protected Boolean clearData(Void... params) {
					try {
						BackupFileCopier copier = new BackupFileCopier(BackupSettingActivity.this);
						// Copies the backup file over the live database file first, so
						// resetDatabase then reopens on the restored data.
						copier.copyFile(new File(info.getPath()), copier.getDatabaseFile());
						YSApplication.resetDatabase();
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
					return true;
				}
			}.execute();
		}

		@Override
		public void onDelete(BackupInfo info) {
			// The store record is removed before the file, then the list is rebuilt from the store
			// so the removed entry drops out.
			backupStore.deleteBackup(info);
			new File(info.getPath()).delete();
			loadBackups();
		}
	}

	/**
	 * 显示选择备份时间
	 */
	private void showSetDatetimeDialog() {
		// The listener saves both values, updates the fields and redraws the time text with the
		// same padding as initData; the picker opens at the current setHour and setMinute in
		// 24-hour mode.
		TimePickerDialog dialog = new TimePickerDialog(this, 5,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BackupSettingActivity.this);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("bkdatetime_hour", hourOfDay);
						editor.putInt("bkdatetime_minute", minute);
						editor.commit();
						setHour = hourOfDay;
						setMinute = minute;
						datetimeTxv.setText("" + (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":"
								+ (minute < 10 ? "0" + minute : minute));
					}
				}, setHour, setMinute, true);
		dialog.show();
	}

	/**
	 * 显示选择备份周期
	 */
	private void showSetPeriodDialog() {
		// Rows show each PERIOD_DAYS entry, and the row whose position equals selectedPeriod gets
		// a pressed checkbox, so positions and stored indexes must line up.
		final BaseAdapter adapter = new BaseAdapter() {
			final class ViewHolder {
				private TextView nameTxv;
				private TextView checkboxTxv;

				public ViewHolder(View convertView) {
					nameTxv = (TextView) convertView.findViewById(R.id.item_product_add_category_name_txv);
					checkboxTxv = (TextView) convertView.findViewById(R.id.item_product_add_category_checkbox_txv);
				}
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder vh;
				// A recycled view is reused only when its tag already holds a ViewHolder;
				// otherwise a new row is inflated.
				if (convertView == null || convertView.getTag() == null) {
					convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_product_add_category, null);
					vh = new ViewHolder(convertView);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				vh.nameTxv.setText(getString(R.string.set_backup_set_bkperiod, AppConstants.PERIOD_DAYS[position]));
				if (selectedPeriod == position) {
					vh.checkboxTxv.setPressed(true);
				} else {
					vh.checkboxTxv.setPressed(false);
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return AppConstants.PERIOD_DAYS[position];
			}

			@Override
			public int getCount() {
				return AppConstants.PERIOD_DAYS.length;
			}
		};
		LinearLayout contentLnly = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(
				R.layout.dialog_content_product_add_category, null);
		CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle("\u8bf7\u9009\u62e9\u5907\u4efd\u5468\u671f");
		builder.setCustomView(contentLnly);
		// The dialog is created before the item listener so the listener can capture it as final
		// and dismiss it after a choice.
		final Dialog dialog = builder.create();
		ListView categoryLv = (ListView) contentLnly.findViewById(R.id.dialog_product_add_category_lv);
		categoryLv.setAdapter(adapter);
		categoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen position becomes the new period index; the label is redrawn and the
				// list refreshed before the dialog closes.
				selectedPeriod = position;
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BackupSettingActivity.this);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("bkperiod", selectedPeriod);
				editor.commit();
				periodTxv.setText(getString(R.string.set_backup_set_bkperiod, AppConstants.PERIOD_DAYS[selectedPeriod]));
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 显示选择备份文件个数
	 */
	private void showSetFilecountsDialog() {
		// Same pattern as the period dialog, over DAY_OFFSETS and selectedCounts.
		final BaseAdapter adapter = new BaseAdapter() {
			final class ViewHolder {
				private TextView nameTxv;
				private TextView checkboxTxv;

				public ViewHolder(View convertView) {
					nameTxv = (TextView) convertView.findViewById(R.id.item_product_add_category_name_txv);
					checkboxTxv = (TextView) convertView.findViewById(R.id.item_product_add_category_checkbox_txv);
				}
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder vh;
				if (convertView == null || convertView.getTag() == null) {
					convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_product_add_category, null);
					vh = new ViewHolder(convertView);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				vh.nameTxv.setText(getString(R.string.set_backup_set_bkfilecounts, AppConstants.DAY_OFFSETS[position]));
				if (selectedCounts == position) {
					vh.checkboxTxv.setPressed(true);
				} else {
					vh.checkboxTxv.setPressed(false);
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return AppConstants.DAY_OFFSETS[position];
			}

			@Override
			public int getCount() {
				return AppConstants.DAY_OFFSETS.length;
			}
		};
		LinearLayout contentLnly = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(
				R.layout.dialog_content_product_add_category, null);
		CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle("\u8bf7\u9009\u62e9\u5907\u4efd\u6587\u4ef6\u4e2a\u6570");
		builder.setCustomView(contentLnly);
		final Dialog dialog = builder.create();
		ListView categoryLv = (ListView) contentLnly.findViewById(R.id.dialog_product_add_category_lv);
		categoryLv.setAdapter(adapter);
		categoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the position as the new file-count index and updates the label; the
				// adapter is notified after dismissing.
				selectedCounts = position;
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BackupSettingActivity.this);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("bkfilecounts", selectedCounts);
				editor.commit();
				filecountsTxv.setText(getString(R.string.set_backup_set_bkfilecounts,
						AppConstants.DAY_OFFSETS[selectedCounts]));
				dialog.dismiss();
				adapter.notifyDataSetChanged();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		YSApplication.removeActivity(this);
		super.onDestroy();
	}

}
