/*
 * Shows two sync switches, automatic sync and product image sync, and stores each in the default
 * SharedPreferences under auto_sync and synch_product_img; both default to on. The stored values
 * are shown only when YSApplication.getFdb() is not null; otherwise both switches start off.
 * Listeners are attached after the first setChecked calls, so opening the screen writes nothing.
 * Tapping a row toggles its switch, and the switch listeners do the saving. Auto sync also needs a
 * login and is passed on to SynchManager, while turning image sync off waits for a confirmation.
 */
package com.dornemex.youshang.android.scm.ui.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.view.SwitchButton;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;

/**
 * 同步设置
 */
public class SynchSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private LinearLayout llAutoSync;
	private SwitchButton btnAutoSync;
	private SharedPreferences sp;
	
	private LinearLayout llSynchProductImg;
	private SwitchButton btnSynchProductImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_synch);
		
		setActionBarTitle("同步设置");
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		llAutoSync = (LinearLayout)findViewById(R.id.ll_cloud_home_auto_sync);
		btnAutoSync = (SwitchButton)findViewById(R.id.btn_cloud_home_auto_sync);
		
		llSynchProductImg = (LinearLayout) findViewById(R.id.ll_synch_product_img);
		btnSynchProductImg = (SwitchButton) findViewById(R.id.btn_synch_product_img);
		
		if (YSApplication.getFdb() != null) {
			btnAutoSync.setChecked(getAutoSync());
			btnSynchProductImg.setChecked(getSynchProductImg());
		} else {
			btnAutoSync.setChecked(false);
			btnSynchProductImg.setChecked(false);
		}
		
		llAutoSync.setOnClickListener(this);
		llSynchProductImg.setOnClickListener(this);
		btnAutoSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean checked) {
				saveAutoSync();
				// The new state is saved first and then applied to SynchManager.
				SynchManager.setAutoSync(btnAutoSync.isChecked());
			}
		});
		
		btnSynchProductImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching image sync off is not saved until the dialog is confirmed; switching
				// it on is saved at once.
				if (!isChecked) {
					showConfirmDialog();
				} else {
					saveSynchProductImg();
				}
			}
		});
	}
	
	private void saveAutoSync() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("auto_sync", btnAutoSync.isChecked());
		editor.commit();
	}
	
	private void saveSynchProductImg() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("synch_product_img", btnSynchProductImg.isChecked());
		editor.commit();
	}
	
	private boolean getAutoSync() {
		return sp.getBoolean("auto_sync", true);
	}
	
	private boolean getSynchProductImg() {
		return sp.getBoolean("synch_product_img", true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cloud_home_auto_sync:
			try {
				// If no login is available, requireLogin throws and the switch is left unchanged.
				LoginUtils.requireLogin(this, false);
			} catch (YSException e) {
				e.printStackTrace();
				return;
			}
			
			btnAutoSync.setChecked(!btnAutoSync.isChecked());
			break;
			
		case R.id.ll_synch_product_img:
			btnSynchProductImg.setChecked(!btnSynchProductImg.isChecked());
			break;
		}
	}
	
	public void showConfirmDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.zhihui_tip);
		builder.setMessage(R.string.confirm_synch_setting);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The switch is already off at this point; the value is saved explicitly.
				btnSynchProductImg.setChecked(false);
				saveSynchProductImg();
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling turns the switch back on, which fires the change listener with true
				// and so saves the on state again.
				btnSynchProductImg.setChecked(true);
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builder.create();
		// Touching outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
}
