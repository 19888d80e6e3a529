/*
 * Collects and validates an email address for the app's password lock, then writes it or clears
 * lock state in the default SharedPreferences under "app_pwd_enable", "app_pwd" and
 * "app_pwd_email". The intent action picks the mode: create, change, reset or request. initView
 * reads the action and adjusts the title and hint; request mode only forwards to LockViewActivity
 * and closes. onCreate runs initView, bindEvents and setDefaultValues in that order, so mPref is
 * loaded before any click handler can use it. If a create screen is left without confirming,
 * onPause removes all three keys.
 */
package com.dornemex.youshang.android.scm.ui.setting.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailActivity extends BaseFragmentActivity {
    public static final String ACTION_EMAIL_CREATE = "com.dornemex.youshang.android.scm.action.lock_email_create";
    public static final String ACTION_EMAIL_REQUEST = "com.dornemex.youshang.android.scm.action.lock_email_request";
    public static final String ACTION_EMAIL_PWD_RESET = "com.dornemex.youshang.android.scm.action.lock_email_reset";
    public static final String ACTION_EMAIL_CHANGED = "com.dornemex.youshang.android.scm.action.lock_email_changed";
    /**
     * Starts as create; initView replaces it with the intent's action, which may be null, and
     * falls back to create in that case.
     */
    private String mAction = ACTION_EMAIL_CREATE;
    /**
     * Set only after a confirm that gets past validation, and read by onPause to tell a confirmed
     * create from an abandoned one.
     */
    private boolean isOk = false;
    private static final String TAG = "Lock.EmailActivity";
    private EditText et_email;
    private TextView email_tips;
    private Button btn_ok;
    private SharedPreferences mPref;
    /**
     * The address stored before this screen opened, or null if none was stored; reset mode
     * compares the input against it.
     */
    private String mSavedEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_lock_email);
        // 绑定视图
        initView();
        // 绑定事件
        bindEvents();
        // 设置默认值
        setDefaultValues();
    }

    @Override
    protected void initView() {
        setActionBarTitle(R.string.pwd_email_title);
        email_tips = (TextView) findViewById(R.id.email_tips);// 提示
        et_email = (EditText) findViewById(R.id.et_email);// 邮箱
        btn_ok = (Button) findViewById(R.id.btn_ok);// 确认

        mAction = getIntent().getAction();

        // A missing or empty action is treated as create, and only this path sets the create hint.
        // An intent that names the create action explicitly leaves email_tips unchanged.
        if (TextUtils.isEmpty(mAction)) {
            mAction = ACTION_EMAIL_CREATE;
            email_tips.setText(R.string.pwd_email_tips);
        }
        if (!ACTION_EMAIL_CREATE.equalsIgnoreCase(mAction)) {
            // Action comparisons ignore case. Request mode shows nothing here: it opens
            // LockViewActivity with the same action and closes, though onCreate still goes on to
            // bindEvents and setDefaultValues.
            if (ACTION_EMAIL_REQUEST.equalsIgnoreCase(mAction)) { // 请求密码
                Intent intent = new Intent();
                intent.setClass(this.getContext(), LockViewActivity.class);
                intent.setAction(ACTION_EMAIL_REQUEST);
                startActivity(intent);
                this.finish();
            } else if (ACTION_EMAIL_CHANGED.equalsIgnoreCase(mAction)) {
                setActionBarTitle(R.string.pwd_email_title);
                email_tips.setText(R.string.pwd_email_modify);
            } else if (ACTION_EMAIL_PWD_RESET.equalsIgnoreCase(mAction)) {// 忘记密码
                setActionBarTitle(R.string.pwd_retrieve);
                email_tips.setText(R.string.pwd_email_pwd_reset);

            }
        }
    }

    @Override
    protected void bindEvents() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et_email.getText().toString();
                // checkEmail rejects empty text before trying the pattern; invalid input only
                // shows a format error and leaves the screen open.
                if (checkEmail(email)) {
                    SharedPreferences.Editor ed = mPref.edit();

                    if (ACTION_EMAIL_CREATE.equalsIgnoreCase(mAction)) {
                        // Creating an address also switches the lock on by setting app_pwd_enable.
                        ed.putBoolean("app_pwd_enable", true);
                        ed.putString("app_pwd_email", email);
                        ed.commit();
                        showToast("邮箱设置成功!");

                        EventTracker
                                .trackEvent(getContext(), "event_password_lock");
                    } else if (ACTION_EMAIL_PWD_RESET
                            .equalsIgnoreCase(mAction)) { // 取回密码
                        if (!email.equalsIgnoreCase(mSavedEmail)) {
                            showToast(R.string.pwd_email_error);
                            return;
                        } else {
                            // On a match the flag and password are removed but the address is
                            // kept, then LockViewActivity opens in lock_encode mode so a new
                            // password can be entered.
                            ed.remove("app_pwd_enable");
                            ed.remove("app_pwd");
                            ed.commit();

                            EventTracker.trackEvent(getContext(),
                                    "event_password_reset");

                            gotoSetPassword();
                        }
                    } else if (ACTION_EMAIL_CHANGED
                            .equalsIgnoreCase(mAction)) {// 更改邮箱
                        ed.putString("app_pwd_email", email);
                        ed.commit();
                        showToast("新邮箱设置成功!");
                    }
                    // Reached for every valid address except a failed reset check, which returned
                    // above; after a reset, gotoSetPassword has already called finish before this
                    // call.
                    isOk = true;
                    finish();
                } else {
                    showToast(R.string.pwd_email_format_error);
                }
            }
        });
    }

    @Override
    protected void setDefaultValues() {
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        mSavedEmail = mPref.getString("app_pwd_email", null);
        KeyboardUtils.showSoftInputDelayed(getUiHandler(), this, et_email);
    }

    /**
     * 判断是否为空和合法的Email
     */
    private boolean checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            if (isEmail(email)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 验证是否是Email
     */
    private boolean isEmail(String email) {
        String pattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    /**
     * 启动设置密码Activity
     */
    private void gotoSetPassword() {
        Intent intent = new Intent();
        intent.setClass(EmailActivity.this, LockViewActivity.class);
        intent.setAction("com.dornemex.youshang.android.scm.action.lock_encode");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 如果是邮箱第一次输入且没有点击确认按钮直接返回, 则清空输入框和SharedPreference的值
        // Only when the screen is left (finishing): a rotation, home or screen-off keeps them.
        if (ACTION_EMAIL_CREATE.equalsIgnoreCase(mAction) && !isOk && isFinishing()) {
            et_email.setText("");
            et_email.requestFocus();

            // All three lock keys go, so LockModifiedActivity's lockEnable, which needs both the
            // flag and a password, reads the lock as off.
            SharedPreferences.Editor ed = mPref.edit();
            ed.remove("app_pwd_enable");
            ed.remove("app_pwd");
            ed.remove("app_pwd_email");
            ed.commit();
            
            showToast("邮箱没有设置, 无法启用密码保护.");
        }

        // The keyboard is hidden on every pause, not only when clearing, and only when a focused
        // view still has a window token to pass to hideSoftInputFromWindow.
        View v = getCurrentFocus();
        if (v != null && v.getWindowToken() != null) {
            // 关闭软键盘
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
