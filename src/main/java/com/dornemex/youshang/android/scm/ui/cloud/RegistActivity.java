/*
 * Registers a new cloud account, then requests a trial service for it. In the sale edition it also
 * logs in automatically and starts the first data sync. Form checks run when a field loses focus
 * and again on submit, and a submit goes ahead only while every error label is hidden. Work moves
 * as messages: the UI handler shows the progress dialog and toasts, and the proc handler makes the
 * remote calls and posts the next stage itself. The dialog field is shared by every stage and is
 * cancelled by each MSG_MTIP toast.
 */
package com.dornemex.youshang.android.scm.ui.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.business.account.RemoteLoginClient;
import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.fdb.FdbDao;
import com.dornemex.youshang.android.scm.business.fdb.RemoteServiceFetcher;
import com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileSync;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.util.HttpUtils;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.user.User;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseFragmentOrmLiteActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = RegistActivity.class.getSimpleName();

    /**
     * MSG_MTIP, MSG_REGIST, MSG_APPLYFOR_TESTFDB and MSG_DOWNLOAD_BASEDATA are handled in
     * uiHandlerCallback. MSG_REGIST_PROC, MSG_APPLYFOR_TESTFDB_PROC and MSG_LOGIN_AUTO are handled
     * in procHandlerCallback. A code sent to the other handler falls to its default branch.
     */
    private static final int MSG_MTIP = 10001;
    private static final int MSG_REGIST = 10002;
    private static final int MSG_REGIST_PROC = 10003;
    private static final int MSG_APPLYFOR_TESTFDB = 10004;
    private static final int MSG_APPLYFOR_TESTFDB_PROC = 10005;
    private static final int MSG_DOWNLOAD_BASEDATA = 10006;
    private static final int MSG_DOWNLOAD_BASEDATA_PROC = 10007;
    private static final int MSG_LOGIN_AUTO = 10008;

    private EditText userNameEdt;
    private EditText phoneEdt;
    private EditText passwordEdt;
    private EditText passwordAgainEdt;
    private EditText emailEdt;
    private TextView registTxv;
    private TextView loginTxv;
    /**
     * Shared loading dialog. Each stage reuses it if it is showing, or creates a new LoadingDialog
     * otherwise.
     */
    private ProgressDialog dialog;
    private LocalUserManager userBiz;
    private RemoteLoginClient userRBiz;
    private FdbDao fdbBiz;
    private RemoteServiceFetcher fdbRBiz;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvPassword;
    private TextView tvPasswordAg;
    private TextView tvEmail;

    /**
     * User count stored on the trial FDB that is created for the sale edition.
     */
    private static final Integer DEFAULT_USER_COUNT = new Integer(10);

    /**
     * Set from the launching intent's register_type extra. It stays null when the intent has no
     * extras and becomes an empty string when extras exist without that key. Only the pro ERP
     * branch of the trial request reads it.
     */
    private String registerType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationManager.getInstance().setOrientation(this);
        setContentView(R.layout.activity_regist_main);
        // Registered in the application's activity list; onDestroy removes it again.
        YSApplication.addActivity(this);

        // initView must run first because bindEvents attaches listeners to the fields it finds.
        initView();
        setDefaultValues();
        bindEvents();
    }

    @Override
    protected void initView() {
        super.initView();

        setActionBarTitle(R.string.login_module_name_regist);
        userNameEdt = (EditText) findViewById(R.id.regist_username_edt);
        phoneEdt = (EditText) findViewById(R.id.regist_phone_edt);
        passwordEdt = (EditText) findViewById(R.id.regist_password_edt);
        loginTxv = (TextView) findViewById(R.id.regist_login_txv);
        registTxv = (TextView) findViewById(R.id.regist_regist_txv);
        passwordAgainEdt = (EditText) findViewById(R.id.regist_password_again_edt);
        emailEdt = (EditText) findViewById(R.id.regist_email_edt);
        tvName = (TextView) findViewById(R.id.tv_register_name);
        tvPhone = (TextView) findViewById(R.id.tv_register_phone);
        tvPassword = (TextView) findViewById(R.id.tv_register_password);
        tvPasswordAg = (TextView) findViewById(R.id.tv_register_password_ag);
        tvEmail = (TextView) findViewById(R.id.tv_register_email);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        userBiz = new LocalUserManager();
        // The FDB store is built on the system database with the application context rather than
        // the activity.
        fdbBiz = new FdbDao(new SystemDatabaseHelper(getApplicationContext()));
        userRBiz = new RemoteLoginClient();
        fdbRBiz = new RemoteServiceFetcher();

        if (getIntent() != null && getIntent().getExtras() != null) {
            registerType = getIntent().getExtras().getString("register_type", "");
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Each field re-validates when it loses focus; see onFocusChange.
        userNameEdt.setOnFocusChangeListener(this);
        phoneEdt.setOnFocusChangeListener(this);
        passwordEdt.setOnFocusChangeListener(this);
        passwordAgainEdt.setOnFocusChangeListener(this);
        emailEdt.setOnFocusChangeListener(this);

        registTxv.setOnClickListener(this);
        loginTxv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_regist_txv:
                // All five checks run every time, so each error label reflects the current text
                // and not just the first failing field.
                checkUsername();
                checkPassword();
                checkPasswordAgain();
                checkPhone();
                checkEmail();
                // The visibility of the error labels is the only pass/fail signal. Any label still
                // VISIBLE blocks the submit, and no other message is shown.
                if (tvName.getVisibility() == View.GONE && tvPassword.getVisibility() == View.GONE
                        && tvPasswordAg.getVisibility() == View.GONE && tvPhone.getVisibility() == View.GONE
                        && tvEmail.getVisibility() == View.GONE) {
                    // Clearing focus fires onFocusChange for the focused field, which restores its
                    // hint and re-runs its check before the request starts.
                    userNameEdt.clearFocus();
                    passwordEdt.clearFocus();
                    passwordAgainEdt.clearFocus();
                    phoneEdt.clearFocus();
                    emailEdt.clearFocus();
                    EventTracker.onEvent(this, "event_cloud_regist_toregist");
                    // Posted rather than run directly, so the network check and the dialog happen
                    // in uiHandlerCallback.
                    getUiHandler().sendEmptyMessage(MSG_REGIST);
                }
                break;
            case R.id.regist_login_txv:
                EventTracker.onEvent(this, "event_cloud_regist_tologin");
                // Returns to the caller without setting a result.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        super.uiHandlerCallback(msg);
        Message msgToProc = null;
        switch (msg.what) {
            // Ends a stage: it cancels the shared dialog and toasts msg.obj, which must be a
            // String.
            case MSG_MTIP:
                if (dialog != null) {
                    dialog.cancel();
                }
                showToast((String) msg.obj);
                break;
            case MSG_REGIST:
                // The dialog is shown and MSG_REGIST_PROC posted from inside the NetworkAction, so
                // both depend on HttpUtils calling execute.
                HttpUtils.checkNetworkThen(this, new HttpUtils.NetworkAction() {
                    @Override
                    public void execute() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.setMessage("通讯中……");
                        } else {
                            dialog = new LoadingDialog(RegistActivity.this);
                            dialog.setMessage("通讯中……");
                            dialog.show();
                        }
                        getProcHandler().sendEmptyMessage(MSG_REGIST_PROC);
                    }
                });
                break;
            case MSG_APPLYFOR_TESTFDB: {
                if (dialog != null && dialog.isShowing()) {
                    dialog.setMessage("正在申请试用账套……");
                } else {
                    dialog = new LoadingDialog(this);
                    dialog.setMessage("正在申请试用账套……");
                    dialog.show();
                }

                // The incoming msg is still in use while it is being handled, so a new Message
                // carries the registered User on to the proc step.
                msgToProc = new Message();
                msgToProc.what = MSG_APPLYFOR_TESTFDB_PROC;
                msgToProc.obj = msg.obj;
                getProcHandler().sendMessage(msgToProc);
                break;
            }
            // Only shows the loading text while MSG_LOGIN_AUTO logs in. The dialog goes away with
            // the next MSG_MTIP or in onDestroy once the activity finishes.
            case MSG_DOWNLOAD_BASEDATA: {
                if (dialog != null && dialog.isShowing()) {
                    dialog.setMessage("正在加载云端数据……");
                } else {
                    dialog = new LoadingDialog(this);
                    dialog.setMessage("正在加载云端数据……");
                    dialog.show();
                }

                FDB fdb = (FDB) msg.obj;
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        super.procHandlerCallback(msg);
        // Every proc stage reports to the UI through this one MSG_MTIP message, filled and sent at
        // most once on any branch.
        Message msgToUi = new Message();
        msgToUi.what = MSG_MTIP;
        switch (msg.what) {
            case MSG_REGIST_PROC: {
                // Fields are copied as typed, without the trim that the checks apply, and the user
                // name doubles as the logon name.
                User user = new User();
                user.setUserName(userNameEdt.getText().toString());
                user.setPassword(passwordEdt.getText().toString());
                user.setLogonName(user.getUserName());
                user.setMobile(phoneEdt.getText().toString());
                user.setEmail(emailEdt.getText().toString());

                try {
                    // Two server calls in a row. The name check must return returnCode 0 before
                    // remoteRegister is tried, and 1 means the name is taken.
                    JSONObject checkResponse = userRBiz.checkLoginName(user.getUserName());
                    if(checkResponse != null) {
                        try {
                            // Each break inside this try leaves the whole switch case and skips
                            // the generic failure toast below. Any path without a break falls
                            // through to that toast, for example a returnCode of 2 from either
                            // call.
                            if (checkResponse.getInt("returnCode") == 0) {
                                JSONObject object = userRBiz.remoteRegister(user);
                                if (object != null) {
                                    if (object.getInt("returnCode") == 0) {
                                        // A failed local save is only reported; the flow still
                                        // goes on to request the trial service.
                                        if (!userBiz.saveUser(user, true, true)) {
                                            msgToUi.obj = "账号未顺利保存在本地";
                                            getUiHandler().sendMessage(msgToUi);
                                        }

                                        // Goes through the UI handler first, so the dialog text
                                        // changes before the proc handler requests the service.
                                        Message msgTopro = new Message();
                                        msgTopro.what = MSG_APPLYFOR_TESTFDB;
                                        msgTopro.obj = user;
                                        getUiHandler().sendMessage(msgTopro);
                                        break;
                                    } else if (object.getInt("returnCode") == 1) {
                                        // A refusal from the server shows its returnMsg when
                                        // present, else the generic text.
                                        msgToUi.obj = TextUtils.isEmpty(object.optString("returnMsg"))? "注册失败，请稍后再试" : object.optString("returnMsg");
                                        getUiHandler().sendMessage(msgToUi);
                                        break;
                                    }
                                }
                            } else if(checkResponse.getInt("returnCode") == 1) {
                                msgToUi.obj = "用户名已存在";
                                getUiHandler().sendMessage(msgToUi);
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Reached on a null response, an unexpected returnCode or a JSONException. A
                    // YSException is logged and reported with the same toast.
                    msgToUi.obj = "注册失败，请稍后再试";
                    getUiHandler().sendMessage(msgToUi);
                } catch (YSException e) {
                    Logger.info(TAG, e.getMessage());
                    getUiHandler().obtainMessage(MSG_MTIP, "注册失败，请稍后再试").sendToTarget();
                }
                break;
            }
            case MSG_APPLYFOR_TESTFDB_PROC:{
                // Reached only after a successful registration, with msg.obj holding that User.
                User user = (User) msg.obj;
                String username = user.getUserName();
                Logger.info(TAG, "申请账号名：" + username);

                JSONObject object = null;

                // The edition decides which demandNewService call is made. For pro ERP,
                // registerType "16" passes an empty type and id, and "12" passes the same
                // arguments as the free and sale editions. Any other registerType, or an ERP
                // edition that is neither pro nor free, makes no call and leaves object null.
                if (YSApplication.isErpVersion())
                {
                    if (YSApplication.isProVersion()) {
                        if (!StringUtil.isNullString(registerType)) {
                            if ("16".equals(registerType)) {
                                object = fdbRBiz.demandNewService(username, "", "");
                            } else if("12".equals(registerType)) {
                                object = fdbRBiz.demandNewService(username, "12", "101835");
                            }
                        }
                    } else if (YSApplication.isFreeVersion()) {
                        object = fdbRBiz.demandNewService(username, "12", "101835");
                    }
                } else if (YSApplication.isSaleVersion()) {
                    object = fdbRBiz.demandNewService(username, "12", "101835");
                }

                try {
                    // Here success is returnCode 1, unlike the register calls, where 0 succeeds. A
                    // null object from an edition that made no request is treated as a failure.
                    if (object == null || object.getInt("returnCode") != 1) {
                        msgToUi.obj = "申请试用账套失败";
                        getUiHandler().sendMessage(msgToUi);
                    } else {
                        //申请出账套，注册成功之后,走登录流程
                        if (YSApplication.isErpVersion()) {
                            msgToUi.obj = "账套申请成功";
                            getUiHandler().sendMessage(msgToUi);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("userName", username);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else if (YSApplication.isSaleVersion()) {
                            // The sale edition builds the local FDB record from the returned
                            // serviceId. If serviceId is missing, getLong throws JSONException,
                            // which is reported below as a failed trial request.
                            FDB fdb = new FDB(object.getLong("serviceId"), getString(R.string.app_basic_fdb_server_name), username);
                            Logger.info(TAG, "账套id：" + fdb.getId());
                            fdb.setLastUserName(username);
                            fdb.setServiceTypeId("12");
                            fdb.setUseUserName(fdb.getLastUserName());
                            fdb.setUserCount(DEFAULT_USER_COUNT);
                            fdb.setStartDate(Calendar.getInstance().getTime());
                            fdb.setServiceName(getString(R.string.app_basic_fdb_server_name));

                            // Saved and made current before MSG_LOGIN_AUTO is posted, so both are
                            // in place when that stage runs.
                            fdbBiz.saveLogin(fdb);
                            YSApplication.setCurrentFdb(fdb);

                            // This toast also cancels the dialog, and MSG_DOWNLOAD_BASEDATA then
                            // shows a new one.
                            msgToUi.obj = "账套申请成功";
                            getUiHandler().sendMessage(msgToUi);

                            Message msgTopro = new Message();
                            msgTopro.what = MSG_LOGIN_AUTO;
                            msgTopro.obj = user;
                            getProcHandler().sendMessage(msgTopro);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msgToUi.obj = "申请试用账套失败";
                    getUiHandler().sendMessage(msgToUi);
                }
                break;
            }
            // Automatic cloud login for the sale edition; only returnCode 1 counts as success.
            case MSG_LOGIN_AUTO:
                // Posted before the login call, so the loading text shows while it runs.
                getUiHandler().sendEmptyMessage(MSG_DOWNLOAD_BASEDATA);

                JSONObject object = null;
                try {
                    object = userRBiz.remoteCloudLogin((User) msg.obj);
                    if (object != null && object.getInt("returnCode") == 1) {
                        // On success, the business factories are reset and the new user is made
                        // current before the profile sync, config load and data sync run.
                        YSApplication.resetBizFactory();
                        YSApplication.setCurrentUser((User) msg.obj);
                        SystemProfileSync.syncProfile();
                        // A failure to load the profile is logged and reported but does not stop
                        // the login.
                        try {
                            BusinessConfig.getInstance().loadProfile();
                        } catch (YSException e) {
                            Logger.error(TAG, e.getMessage(), e.getCause());
                            ErrorReporter.reportError(e.getCause());
                        }
                        synchSomeDefaultData();
                        // Unlike the ERP path, this result carries no Intent data.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    }
                } catch (JSONException e) {
                    Logger.warn(TAG, e.getMessage());
                } catch (YSException e) {
                    Logger.info(TAG, e.getMessage());
                }
                // Reached on a null response, a returnCode other than 1, or either exception.
                msgToUi.obj = "加载数据失败";
                getUiHandler().sendMessage(msgToUi);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Starts the background sync of Assist and SettAcct records. Both schedulers ignore their
     * completion callbacks, so this screen shows nothing about how the sync ends.
     */
    private void synchSomeDefaultData() {
        SynchManager.synchAssistBg(new BaseScheduler<Assist>() {

            @Override
            public void onSynchrnzCompleted(int synchrnizedSize, String errorReason) {
            }

            @Override
            public void onUploadCompleted(List<Assist> uploadDatas, List<Assist> updateDatas) {
            }
        });

        SynchManager.synchSettAcctBg(new BaseScheduler<SettAcct>() {

            @Override
            public void onSynchrnzCompleted(int synchrnizedSize, String errorReason) {
            }

            @Override
            public void onUploadCompleted(List<SettAcct> uploadDatas, List<SettAcct> updateDatas) {
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        YSApplication.removeActivity(RegistActivity.this);
        // The dialog is dismissed before super.onDestroy so it does not stay attached to the
        // finished activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus clears the field's hint. Losing focus restores the hint and validates that
        // field alone.
        switch (v.getId()) {
            case R.id.regist_username_edt:
                if (v.hasFocus()) {
                    userNameEdt.setHint("");
                } else {
                    userNameEdt.setHint(getResources().getString(R.string.input_username));
                    checkUsername();
                }
                break;
            case R.id.regist_password_edt:
                if (v.hasFocus()) {
                    passwordEdt.setHint("");
                } else {
                    passwordEdt.setHint(getResources().getString(R.string.input_password));
                    checkPassword();
                }
                break;
            case R.id.regist_password_again_edt:
                if (v.hasFocus()) {
                    passwordAgainEdt.setHint("");
                } else {
                    passwordAgainEdt.setHint(getResources().getString(R.string.input_password_again));
                    checkPasswordAgain();
                }
                break;
            case R.id.regist_email_edt:
                if (v.hasFocus()) {
                    emailEdt.setHint("");
                } else {
                    emailEdt.setHint(getResources().getString(R.string.input_register_email));
                    checkEmail();
                }
                break;
            case R.id.regist_phone_edt:

                if (v.hasFocus()) {
                    phoneEdt.setHint("");
                } else {
                    phoneEdt.setHint(getResources().getString(R.string.input_phone));
                    checkPhone();
                }

                break;
        }
    }

    /**
     * Email is optional: an empty trimmed value hides the error, and anything else must pass
     * StringUtil.isEmail.
     */
    private void checkEmail() {
        String email = emailEdt.getText().toString().trim();
        if (email.length() != 0) {
            if (!StringUtil.isEmail(email)) {
                tvEmail.setVisibility(View.VISIBLE);
            } else {
                tvEmail.setVisibility(View.GONE);
            }
        } else {
            tvEmail.setVisibility(View.GONE);
        }
    }

    /**
     * Compares trimmed values, so "abc123 " and "abc123" match, while the password itself is
     * submitted untrimmed.
     */
    private void checkPasswordAgain() {
        String password1 = passwordEdt.getText().toString().trim();
        String password2 = passwordAgainEdt.getText().toString().trim();
        if (!password1.equals(password2)) {
            tvPasswordAg.setVisibility(View.VISIBLE);
        } else {
            tvPasswordAg.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts 6 to 20 trimmed characters: "12345" (5) shows the error and "123456" hides it. The
     * confirm check re-runs only once the confirm field has text, so leaving this field first does
     * not flag a mismatch against an empty confirm field.
     */
    private void checkPassword() {
        String password = passwordEdt.getText().toString().trim();
        int len = password.length();
        if (len >= 6 && len <= 20) {
            tvPassword.setVisibility(View.GONE);
        } else {
            tvPassword.setVisibility(View.VISIBLE);
        }
        if(passwordAgainEdt.getText().toString().trim().length() != 0) {
            checkPasswordAgain();
        }
    }

    /**
     * Unlike email, this field has no exemption for empty text; the trimmed text must pass
     * StringUtil.isPhoneNumber.
     */
    private void checkPhone() {
        String phoneStr = phoneEdt.getText().toString().trim();
        if (!StringUtil.isPhoneNumber(phoneStr)) {
            tvPhone.setVisibility(View.VISIBLE);
        } else {
            tvPhone.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts 4 to 20 trimmed characters, so "abc" (3) or an empty field shows the error.
     */
    private void checkUsername() {
        String username = userNameEdt.getText().toString().trim();
        int len = username.length();
        if (len >= 4 && len <= 20) {
            tvName.setVisibility(View.GONE);
        } else {
            tvName.setVisibility(View.VISIBLE);
        }
    }
}
