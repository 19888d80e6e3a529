/*
 * Shows a numeric keypad and a row of password boxes, and uses the launching intent's action to
 * decide whether the screen verifies, sets, changes or removes the app password kept in default
 * shared preferences under "app_pwd". Each keypad tap writes one key label into the next box in
 * order. A watcher on the last box fires when that box receives text, joins all boxes into one
 * string and acts according to the current mode. Setting a password takes two passes, entry then
 * confirmation, tracked by mStep; changing first checks the old password and then switches into
 * the setting flow. A correct password leads to the splash screen, the email screen or removal of
 * the stored keys, while a wrong one shows a toast and clears every box.
 */
package com.dornemex.youshang.android.scm.ui.setting.lock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.global.HomeActivity;
import com.dornemex.youshang.android.scm.ui.global.SplashActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 锁屏界面
 */
public class LockViewActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final static String TAG = "Lock.LockViewActivity";
    /**解锁*/
    public final static String ACTION_LOCK_DECODE = "com.dornemex.youshang.android.scm.action.lock_decode";
    /**加锁*/
    public final static String ACTION_LOCK_ENCODE = "com.dornemex.youshang.android.scm.action.lock_encode";
    /**解除锁定*/
    public final static String ACTION_LOCK_CLOSE  = "com.dornemex.youshang.android.scm.action.lock_close";
    
    /**
     * Labels for the twelve keypad cells in grid order, three per row; a cell whose text is empty
     * does nothing when tapped, and a cell whose text equals the clear string wipes every box.
     */
    private static final int[] KEY_NUMBER = {
        R.string.one,   R.string.two,  R.string.three,
        R.string.four,  R.string.five, R.string.six,
        R.string.seven, R.string.eight, R.string.nine,
        R.string.number_null, R.string.zero, R.string.clear
    };
    
    /**
     * Modes are compared for equality in the watcher's switch, never tested as bits.
     */
    private final static int LOCK_MODE_DECODE  = 1;//解锁模式
    private final static int LOCK_MODE_ENCODE  = 2;//加锁模式
    private final static int EMAIL_CHANGED     = 8;//修改密保邮箱

    private final static int LOCK_MODE_CHANGED = 4;//更改加锁设置
    
    private final static int LOCK_MODE_CLOSE = 22;//关闭密码保护
    
    
    private LinearLayout pwd_content;
    private EditText[] pwd_items;
    private GridView grid_number;
    private TextView pwd_tips;
    
    private TextView pwd_forget;
    
    private SharedPreferences mPref = null;
    
    /**
     * Index of the box that receives the next keypad label; it wraps to 0 after the last box and
     * is reset to 0 by clearPassword.
     */
    private int mIndex = 0;
    
    /**
     * This combined value matches no switch case, but every branch of the action check in initView
     * assigns a single mode before any input can arrive.
     */
    private int mMode = LOCK_MODE_ENCODE | LOCK_MODE_DECODE | LOCK_MODE_CHANGED;
    
    /**
     * Read once in initView, and an empty string when no password is stored; a newly saved
     * password does not update it.
     */
    private String mSavePwd  = null;
    
    private String mAction;
    /**
     * Only used in LOCK_MODE_ENCODE: 0 waits for the new password, 1 waits for its confirmation.
     */
    private int mStep = 0;
    private String mNewPwd = null;
    private String mConfirmPwd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_setting_lockview);
        
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        initView(); //初始化控件
        
        setDefaultValues();
        
        bindEvents();
    }
    
    @Override
    protected void initView() {
        setActionBarTitle(R.string.pwd_protect);//密码保护
        
        // The action chosen by the caller selects the mode below; an unknown or missing action
        // falls through to setting a new password.
        mAction    = getIntent().getAction();
        
        pwd_tips = (TextView) findViewById(R.id.pwd_tips);
        
        pwd_forget = (TextView) findViewById(R.id.pwd_forget);
        
        grid_number = (GridView) findViewById(R.id.grid_number);
        // Each cell is a map with the single key "text", bound to R.id.text in the item layout;
        // the click handler reads the label back through the same key.
        String[] from = {"text"};
        int[] item = {R.id.text};
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        int len = KEY_NUMBER.length;
        for (int i = 0; i < len; i++) {
            Map<String, String> m = new HashMap<String, String>();
            m.put(from[0], getString(KEY_NUMBER[i]));
            items.add(m);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, items, 
                R.layout.activity_setting_lockview_item, from, item);
        grid_number.setAdapter(adapter);
        
        mSavePwd = mPref.getString("app_pwd", "");
        // With no stored password, encode mode sets one directly; with one stored, the user must
        // first enter the old password in LOCK_MODE_CHANGED.
        if (ACTION_LOCK_ENCODE.equalsIgnoreCase(mAction)) {
            /* 加锁模式 */
            if (TextUtils.isEmpty(mSavePwd)) {
                mMode = LOCK_MODE_ENCODE;
            } else {
                pwd_tips.setText(R.string.pwd_enter_old);//请输入原密码
                mMode = LOCK_MODE_CHANGED; //其他情况都修改(加锁)模式
            }
        } else if (ACTION_LOCK_DECODE.equalsIgnoreCase(mAction)) {
            /* 解锁模式 */
            getSupportActionBar().hide();
            // Unlock mode is the only branch that hides the action bar and shows the
            // forgot-password link.
            pwd_tips.setVisibility(View.VISIBLE);
            pwd_tips.setText(R.string.pwd_input);//请输入密码
            pwd_forget.setVisibility(View.VISIBLE);
            mMode = LOCK_MODE_DECODE;
        } else if("com.dornemex.youshang.android.scm.action.lock_email_request".equalsIgnoreCase(mAction)){
            
            //修改密保邮箱        
            pwd_tips.setVisibility(View.VISIBLE);
            pwd_tips.setText(R.string.pwd_input_get_email);//请输入密码获取密保邮箱
            pwd_forget.setVisibility(View.GONE);            
            mMode = EMAIL_CHANGED;
            
        }else if(ACTION_LOCK_CLOSE.equalsIgnoreCase(mAction)){
            
            //关闭密码保护
            pwd_tips.setVisibility(View.VISIBLE);
            pwd_tips.setText(R.string.pwd_input_close_lock);//请输入密码，关闭密码保护
            pwd_forget.setVisibility(View.GONE);
            mMode = LOCK_MODE_CLOSE;
            
        } else {
            /* 默认(其他)情况加锁 */
            mMode = LOCK_MODE_ENCODE;
        }
        
        pwd_content = (LinearLayout) findViewById(R.id.pwd_content);
        // Every child of pwd_content must be an EditText or the cast fails, and there must be at
        // least one, since both index 0 and count-1 are used.
        int count = pwd_content.getChildCount();
        pwd_items = new EditText[count];
        
        for (int i = 0; i < count; i++) {
            pwd_items[i] = (EditText) pwd_content.getChildAt(i);
            KeyboardUtils.disableSoftInput(this, pwd_items[i]);           
        }
        
        pwd_items[0].requestFocus();
        // Only the last box is watched, so the check runs once the final box is written, which
        // with sequential filling means every box holds a key.
        pwd_items[count-1].addTextChangedListener(new PasswordWatcher());
    }
    
    @Override
    protected void bindEvents() {
        pwd_forget.setOnClickListener(this);
        
        grid_number.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                @SuppressWarnings("unchecked")
                Map<String, String> m = (Map<String, String>) parent.getItemAtPosition(pos);
                String to = m.get("text");
                if (TextUtils.isEmpty(to)) {
                    return;
                }
                // The clear key is recognised by its label text, so any cell with the same text
                // would also clear.
                if (getString(R.string.clear).equalsIgnoreCase(to)) {
                    
                    clearPassword();
                    
                } else {
                    
                    int len = pwd_items.length;
                    for (int i = 0; i < len; i++) {                        
                        // Example with four boxes: at mIndex 0, mIndex becomes 1, boxes 1 to 3 are
                        // emptied and box 0 gets the key; at mIndex 3, mIndex wraps to 0, nothing
                        // is emptied and box 3 gets the key, firing the watcher.
                        if (i == mIndex) {
                            // The pre-increment inside the assignment makes this simply (mIndex +
                            // 1) % len.
                            mIndex = (++mIndex) % len;
                            pwd_items[mIndex].requestFocus();
                            if (mIndex > 0) {
                                for (int j = mIndex; j < len; j++) {
                                    pwd_items[j].setText("");
                                }
                            }
                            // Writing box i after the later boxes are emptied keeps the last box
                            // empty until it is the one being written, so the watcher sees a full
                            // entry.
                            pwd_items[i].setText(to);
                            break;
                        }
                    }
                    
                }
            }
        });
    }

    @Override
    protected void setDefaultValues() {
        
    }
    
    @Override
    public void onClick(View view) {
    	// The forgot-password link is the only view this listener handles.
    	switch (view.getId()) {
            case R.id.pwd_forget: {
                //派发统计事件, 点击忘记密码按钮
            	EventTracker.trackEvent(getContext(), "event_password_forget");
                gotoResetPwd();
                break;
            }
        }
    }
    
    /**
     * 清空密码输入框
     */
    private void clearPassword() {
        // Emptying the last box also calls the watcher, but with count 0, so it returns without
        // checking.
        int len = pwd_items.length;
        for (int i = 0; i < len; i++) {
            pwd_items[i].setText("");
        }
        mIndex = 0;
        pwd_items[mIndex].requestFocus();
    }
    
    private void gotoSplashActivity() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing SplashActivity instance in
        // the task before it is shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, SplashActivity.class);
        // The uncheck_lock action is what the splash screen receives after a successful unlock.
        intent.setAction("com.dornemex.youshang.android.scm.action.uncheck_lock");
        startActivity(intent);
        finish();
    }
    
    private void gotoHomeActivity() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
    
    private void gotoChangeEmail() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, EmailActivity.class);
        intent.setAction("com.dornemex.youshang.android.scm.action.lock_email_changed");
        startActivity(intent);
        finish();
    }
    
    /**
     * 重置密码
     */
    private void gotoResetPwd() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, EmailActivity.class);
        intent.setAction("com.dornemex.youshang.android.scm.action.lock_email_reset");
        startActivity(intent);
        // In unlock mode this screen stays under the email screen in the back stack; every other
        // mode finishes it.
        if (mMode != LOCK_MODE_DECODE) {
            finish();
        }
    }
    
    
    /**
     * 关闭密码保护
     */
    
    private void closePwdProtected(){  
        
        // Removes the password, the recovery email and the enable flag together; commit writes
        // synchronously.
        SharedPreferences.Editor editor = mPref.edit();
        editor.remove("app_pwd");
        editor.remove("app_pwd_email");
        editor.remove("app_pwd_enable");
        editor.commit();
    }
    
    /**
     * 检查密码输入是否完整, 仅检查密码是否为空, 而未检查输入位数是否对应
     * @param items 密码输入框
     * @return 是否输入完整
     */
    private boolean checkPassword(EditText[] items) {
        // A null or zero-length array counts as incomplete before any box is inspected.
        if (items == null || items.length == 0) {
            return false;
        }
        for (EditText e : items) {
            if (TextUtils.isEmpty(e.getText().toString())) {
                return false;
            }
        }
        return true;
    }
    
    
    private class PasswordWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Zero inserted characters covers deletions and setText(""), so clearing the boxes
            // never re-triggers a password check.
            if (count == 0) {
                return; /* 退格(Del)操作 */
            }
            // Boxes are joined in layout order; boxes holding 1, 2, 3, 4 give "1234".
            StringBuffer sb = new StringBuffer();
            int len = pwd_items.length;
            for (int i = 0; i < len; i++) {
                sb.append(pwd_items[i].getText().toString());
            }
            String enterPwd = sb.toString();
            switch (mMode) {
                case LOCK_MODE_CHANGED: {
                	
                    // An empty stored password never equals a non-empty entry, so this only passes
                    // when a password exists and matches.
                    if (enterPwd.equalsIgnoreCase(mSavePwd)) {
                        // mStep is still 0 here, so the next full entry is taken as the new
                        // password.
                        mMode = LOCK_MODE_ENCODE;
                        clearPassword();
                        pwd_tips.setText(R.string.pwd_enter);
                    } else {
                        showToast("密码错误!");
                        clearPassword();
                    }
                    
                    break;
                }
                case LOCK_MODE_ENCODE: {
                	
                    Logger.debug(TAG, "--->> ENCODE MODE <<---");
                    
                    /* 加锁模式, 先输入密码, 再确认密码 */
                    if (mStep == 0) {
                        /* 输入新密码 */
                        mStep = 1;
                        pwd_tips.setText(R.string.pwd_confirm);
                        mNewPwd = enterPwd;
                        clearPassword();
                    } else if (mStep == 1) {
                        /* 确认密码 */
                        mConfirmPwd = enterPwd;
                        // mNewPwd is non-null whenever mStep is 1, because step 0 sets it before
                        // advancing.
                        if (mNewPwd != null && mNewPwd.equalsIgnoreCase(mConfirmPwd)) {
                            /* 两次密码输入一致 */
                            SharedPreferences.Editor editor = mPref.edit();
                            editor.putString("app_pwd", enterPwd);
                            editor.putBoolean("app_pwd_enable", true);
                            // If commit returns false nothing is shown and the screen stays open
                            // with the boxes still filled.
                            if (editor.commit()) {
                                // Without a stored recovery email the email-creation screen is
                                // launched; either way this screen then finishes.
                                String email = mPref.getString("app_pwd_email", null);
                                if(TextUtils.isEmpty(email)){
                                    //如果之前未存在密保邮箱
                                    showToast("设置密保邮箱, 才能启用密码保护!");
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), EmailActivity.class);
                                    intent.setAction("com.dornemex.youshang.android.scm.action.lock_email_create");                        
                                    startActivity(intent);
                                }else{
                                    //之前已存在，则提示修改成功
                                    showToast("密码修改成功!");
                                }
                                finish();
                            }
                        } else {
                            // A mismatch discards the first entry and restarts from step 0, so
                            // both passes must be repeated.
                            mStep = 0;
                            showToast(R.string.pwd_inconformity);
                            pwd_tips.setText(R.string.pwd_enter);
                            clearPassword();
                        }
                    }
                    
                    break;
                }
                case LOCK_MODE_DECODE: {
                	
                    Logger.debug(TAG, "--->> DECODE MODE <<---");
                    
                    /* 解锁模式, 校验密码, 密码正确后进入软件 */
                    if (enterPwd.equalsIgnoreCase(mSavePwd)) {
                        // A correct unlock hands control to the splash screen and finishes this
                        // one.
                        gotoSplashActivity();
                    } else {
                        showToast("密码错误!");
                        clearPassword();
                    }
                    
                    break;
                }
                case EMAIL_CHANGED:{
                    Logger.debug(TAG, "--->> DECODE MODE <<---");
                    
                    /* 校验密码, 密码正确后修改密保邮箱 */
                    if (enterPwd.equalsIgnoreCase(mSavePwd)) {
                        gotoChangeEmail();
                    } else {
                        showToast("密码错误!");
                        clearPassword();
                    }
                    
                    break;
                }
                
                case LOCK_MODE_CLOSE:{
                    
                    // Removal happens only after the current password is matched; the screen then
                    // closes.
                    if (enterPwd.equalsIgnoreCase(mSavePwd)) {
                        closePwdProtected();
                        finish();
                    } else {
                        showToast("密码错误!");
                        clearPassword();
                    }
                

                    break;
                            
                }
                
            }
        }

        /**
         * Only onTextChanged is needed; both of these are empty to satisfy TextWatcher.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    
    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    
}
