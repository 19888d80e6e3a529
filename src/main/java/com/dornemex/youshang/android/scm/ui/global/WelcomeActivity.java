/*
 * First-login welcome screen that sends the user to the home screen, optionally with the lock
 * screen for setting a password on top of it. Both choices finish this activity afterwards.
 */
package com.dornemex.youshang.android.scm.ui.global;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.setting.lock.LockViewActivity;

/**
 * 初次登录的欢迎界面，引导用户设置密码
 */

public class WelcomeActivity extends BaseFragmentOrmLiteActivity implements View.OnClickListener {
    private static final String TAG = "YS.WelcomeActivity";

    private Button btn_set_password;
    private TextView tv_pwd_set_later;
    private SharedPreferences mPref;
    private TextView tv_pwd_slogan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is added, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "WelcomeActivity-->onCreate()");

        setContentView(R.layout.activity_welcome);

        initView();
        bindEvents();
    }

    @Override
    protected void initView() {
        btn_set_password = (Button) findViewById(R.id.btn_set_password);
        tv_pwd_set_later = (TextView) findViewById(R.id.tv_pwd_set_later);
        tv_pwd_slogan = (TextView) findViewById(R.id.welcome_slogan);
        // Wraps the existing text in an underline tag and keeps the wording from the layout.
        tv_pwd_set_later.setText(Html.fromHtml("<u>"+tv_pwd_set_later.getText().toString()+"</u>"));//稍后再设置带下划线
        // Fake bold emphasises the slogan without needing a bold font.
        tv_pwd_slogan.getPaint().setFakeBoldText(true);
    }

    @Override
    protected void bindEvents() {
        btn_set_password.setOnClickListener(this);
        tv_pwd_set_later.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_password://立即设置
                // Home starts first and the lock screen second, so the lock screen sits on top and
                // leaving it returns to home.
                gotoHomeActivity();//进入首页
                gotoLockActivity();//进入设置密码页面
                finish();
                break;
            case R.id.tv_pwd_set_later://稍后设置
                gotoHomeActivity();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 访问设置锁屏的页面
     */
    private void gotoLockActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LockViewActivity.class);
        // This action tells LockViewActivity to set a password, whereas the splash uses the decode
        // action for unlocking.
        intent.setAction("com.dornemex.youshang.android.scm.action.lock_encode");

        this.startActivity(intent);
    }

    /**
     * 访问首页
     */
    private void gotoHomeActivity() {
        // 传递数据
        Bundle bundle = new Bundle();

        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP removes activities above an existing HomeActivity instance instead of stacking
        // a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        YSApplication.removeActivity(this);
        super.onDestroy();
    }
}
