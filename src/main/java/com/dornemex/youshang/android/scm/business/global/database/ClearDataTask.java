/*
 * Clears the current account set's local data on a background thread and then tells the activity
 * how it went. doInBackground hands off to clearData, which deletes the database files, resets the
 * application's database, clears the service preferences and deletes the commodity image and cache
 * folders, in that order. onPostExecute hands the outcome to showResult on the UI thread.
 */
package com.dornemex.youshang.android.scm.business.global.database;

import android.content.Intent;
import android.os.AsyncTask;

import com.dornemex.sdk.common.util.file.FileUtil;
import com.dornemex.youshang.android.sale.ui.setting.SaleSettingActivity;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.config.StoragePaths;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.cloud.LoginActivity;
import com.dornemex.youshang.android.scm.ui.global.HomeActivity;

import java.io.File;

/**
 * 清除当前账套的数据库、偏好设置和本地文件，成功后要求重新登录
 */
public class ClearDataTask extends AsyncTask<Void, Void, Boolean> {

	private BaseFragmentActivity activity;

	@Override
	protected Boolean doInBackground(Void... params) {
		return clearData(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	public ClearDataTask(BaseFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * If any step throws, the later steps are skipped and false is returned. For example, with no
	 * account set open, clearDatabase throws YSException before anything is deleted, so the
	 * preferences and files stay as they were.
	 */
	protected Boolean clearData(Void... params) {
		try {
			DbFileUtil.clearDatabase();
			YSApplication.resetDatabase();
			PreferencesUtil.getServiceSharedPreferences().edit().clear().commit();
			FileUtil.deleteFile(new File(StoragePaths.getCommodityImagePath()));
			FileUtil.deleteFile(new File(StoragePaths.getCachePath()));

		} catch (YSException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * On success, a SaleSettingActivity is finished with result code 101 so that its caller can
	 * react. Any other activity starts LoginActivity and finishes, and a HomeActivity also calls
	 * exitLogin. On failure only a toast is shown, and with a null activity nothing is shown.
	 */
	protected void showResult(Boolean result) {
		super.onPostExecute(result);
		if (activity != null) {
			if (result) {
				activity.showToastOnUiThread("请重新登录同步云端数据");
				if (activity instanceof SaleSettingActivity) {
					activity.setResult(101);
					activity.finish();
				} else {
					activity.startActivity(new Intent(activity, LoginActivity.class));
					activity.finish();
					if (activity instanceof HomeActivity) {
						((HomeActivity) activity).exitLogin();
					}
				}
			} else {
				activity.showToastOnUiThread("清除数据失败");
			}
		}
	}
}
