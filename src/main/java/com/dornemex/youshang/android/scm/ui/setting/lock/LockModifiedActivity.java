/*
 * Settings screen for the password lock with three rows: turn the lock on or off, change the
 * password, and manage the recovery email. Each row click reads the same default SharedPreferences
 * keys that EmailActivity writes, then opens LockViewActivity or EmailActivity with a matching
 * action. The lock counts as enabled only when app_pwd_enable is true and app_pwd is non-empty.
 * onResume redraws the on/off text and the label, so changes made on those screens show on return.
 */
package com.dornemex.youshang.android.scm.ui.setting.lock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

public class LockModifiedActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = "Lock.EmailActivity";
	private LinearLayout pwd_state_line;// 密码打开/关闭视图
	private LinearLayout change_pwd_line;// 密码更改视图
	private LinearLayout get_email_line;// 更改邮箱视图
	private TextView tv_password_flag;// 显示密码密码状态文字
	private TextView tv_pwd_label;// 密码状态文字

	private SharedPreferences mPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_lock_changed);
		// 绑定视图
		initView();
		// 绑定事件
		bindEvents();
		// 设置默认值
		setDefaultValues();
	}

	@Override
	protected void initView() {
		setActionBarTitle(R.string.pwd_protect);// 密码保护

		pwd_state_line = (LinearLayout) findViewById(R.id.pwd_state_line);
		change_pwd_line = (LinearLayout) findViewById(R.id.change_pwd_line);
		get_email_line = (LinearLayout) findViewById(R.id.get_email_line);
		tv_password_flag = (TextView) findViewById(R.id.tv_password_flag);
		tv_pwd_label = (TextView) findViewById(R.id.tv_pwd_label);
	}

	@Override
	protected void bindEvents() {
		pwd_state_line.setOnClickListener(this);
		change_pwd_line.setOnClickListener(this);
		get_email_line.setOnClickListener(this);
	}

	@Override
	protected void setDefaultValues() {
		mPref = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_state_line:
			onPwdStateClick(v);
			break;
		case R.id.change_pwd_line:
			onPwdChangedClick(v);

			break;
		case R.id.get_email_line:
			onEmailGetClick(v);
			break;

		default:
			break;
		}
	}

	/**
	 * 密码打开/关闭
	 */
	private void onPwdStateClick(View v) {
		// The result is discarded; the branches below read the flag and password directly. With
		// the flag off and a password stored, neither branch runs and nothing opens.
		this.lockEnable();
		// 如果密码为空且没有开启密码保护，直接进入设置密码
		if (!this.getLockState() && TextUtils.isEmpty(this.getPwd())) {
			gotoPwdSettingActivity();
		} else if (this.getLockState()) {
			gotoCloseProtected();
		}
	}

	/**
	 * 密码更改
	 */
	private void onPwdChangedClick(View v) {
		// Changing the password needs the lock fully enabled, meaning both the flag and a stored
		// password; otherwise only a toast is shown.
		boolean hasPwdEmail = this.lockEnable();
		if (!hasPwdEmail) {
			showToast("还没有启动密保呢?");
		} else {
			gotoPwdSettingActivity();
		}
	}

	/**
	 * 进入设置密码界面
	 */
	private void gotoPwdSettingActivity() {
		Intent intent = new Intent();
		intent.setClass(LockModifiedActivity.this, LockViewActivity.class);
		intent.setAction("com.dornemex.youshang.android.scm.action.lock_encode");
		startActivity(intent);
	}

	/**
	 * 关闭密码保护
	 */
	private void gotoCloseProtected() {
		Intent intent = new Intent();
		intent.setClass(LockModifiedActivity.this, LockViewActivity.class);
		intent.setAction("com.dornemex.youshang.android.scm.action.lock_close");
		startActivity(intent);
	}

	/**
	 * 跳转到密保邮箱界面
	 */
	private void onEmailGetClick(View v) {
		boolean hasPwdEmail = this.lockEnable();
		if (!hasPwdEmail) {
			showToast("还没有启动密保呢?");
		} else {
			// 没有邮箱时设置邮箱, 否则先验证
			Intent intent = new Intent();

			intent.setClass(LockModifiedActivity.this, EmailActivity.class);
			// An empty stored address (the default is "") gets create mode. Otherwise the request
			// action is used, which EmailActivity forwards to LockViewActivity.
			if (TextUtils.isEmpty(this.getEmail()))
				intent.setAction(EmailActivity.ACTION_EMAIL_CREATE);
			else
				intent.setAction(EmailActivity.ACTION_EMAIL_REQUEST);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		displayPasswordState();
	}

	/**
	 * 显示密码状态
	 */
	private void displayPasswordState() {
		// Shows on only when lockEnable holds, so a set flag with no stored password reads as off.
		if (lockEnable())
			tv_password_flag.setText("开");
		else
			tv_password_flag.setText("关");

		// 已设置密码时显示"修改密码"

		if (!TextUtils.isEmpty(getPwd())) {
			// The label switches to the change text only when a password is stored; otherwise it
			// is left as it was.
			tv_pwd_label.setText(R.string.pwd_change);// 修改密码
		}

	}

	/**
	 * 密码保护是否已启用
	 */
	private boolean lockEnable() {
		boolean lockIsEnable = getLockState();
		// Example: flag true with app_pwd "" gives false, and flag true with a stored password
		// gives true.
		boolean hasPwdEmail = !TextUtils.isEmpty(getPwd()) && lockIsEnable;
		return hasPwdEmail;
	}

	/**
	 * 获取密码
	 */
	private String getPwd() {
		return mPref.getString("app_pwd", "");
	}

	/**
	 * 获取密保状态是否开启
	 */
	private boolean getLockState() {
		// A missing key reads as false, so before anything is saved the lock counts as off.
		return mPref.getBoolean("app_pwd_enable", false);
	}

	/**
	 * 获取密保邮箱
	 */
	private String getEmail() {
		return mPref.getString("app_pwd_email", "");
	}
}
