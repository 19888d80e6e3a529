/*
 * Shows a notice that cannot be dismissed, saying the account was signed in on another device and
 * when. initData reads the time from the intent, and setDefaultValues formats it into the message.
 * The only way out is the confirm button, which starts LoginActivity in a fresh task and finishes
 * this screen.
 */
package com.dornemex.youshang.android.scm.ui.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.cloud.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReloginDialogActivity extends Activity {

	private TextView txtTitle;
	private TextView txtMsg;
	private Button btnConfirm;
	/**
	 * Login time in epoch milliseconds; it falls back to the current time when the extra is
	 * missing.
	 */
	private long time = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relogin_dialog);
		initData();
		initView();
		bindEvents();
		setDefaultValues();
	}
	
	private void initData(){
		if(getIntent() != null){
			long temp = System.currentTimeMillis();
			time = getIntent().getLongExtra("RE_LOGIN_TIME", temp);
		}
	}

	protected void initView() {
		txtTitle = (TextView) findViewById(R.id.custom_dialog_title);
		txtMsg = (TextView) findViewById(R.id.custom_dialog_message);
		btnConfirm = (Button) findViewById(R.id.custom_dialog_positive);
	}

	protected void bindEvents() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(ReloginDialogActivity.this, LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
				// back from the login screen cannot return to the screens behind this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	protected void setDefaultValues() {
		Date date = new Date(time);
		// The pattern prints year, month and day with Chinese unit characters, then the time in
		// 24-hour form.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		txtMsg.setText("你的账号于" + formatter.format(date) + "在另一台设备登录，如非本人操作，请及时修改登录密码");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the dialog open until the user presses confirm.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
