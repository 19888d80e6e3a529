/*
 * Drives the cloud login screen. It takes a typed user name and password, or a fixed demo account,
 * and logs in through the remote client. It then stores the user and the account sets that user
 * may use, and opens the home or billing screen. Clicks post messages; procHandlerCallback does
 * the login, database and profile work and posts results to uiHandlerCallback, which updates the
 * shared loading dialog, toasts and views. setDefaultValues must run before any proc message,
 * because the proc cases use the business objects it creates.
 */
package com.dornemex.youshang.android.scm.ui.cloud;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.file.FileUtil;
import com.dornemex.youshang.android.sale.common.backup.BackupService;
import com.dornemex.youshang.android.sale.common.display.DisplayManager;
import com.dornemex.youshang.android.sale.ui.billing.SaleBillingActivity;
import com.dornemex.youshang.android.sale.ui.global.SaleHomeActivity;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.account.LocalUserManager;
import com.dornemex.youshang.android.scm.business.account.RemoteLoginClient;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.business.fdb.FdbDao;
import com.dornemex.youshang.android.scm.business.fdb.RemoteServiceFetcher;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.database.DbFileUtil;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileSync;
import com.dornemex.youshang.android.scm.common.config.StoragePaths;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.util.HttpUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.user.User;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.global.HomeActivity;
import com.dornemex.youshang.android.scm.ui.view.UserSelectPopup;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

import java.io.File;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseFragmentOrmLiteActivity implements
        View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    // ------------------------ UI相关 ------------------------
    private TextView bottomBtn; // 转到注册界面
    private TextView upBtn; // 用户登录
    private TextView demoBtn; // 体验账套
    private TextView experienceBtn; //体验账套
    private TextView textFogetPwd;// 忘记密码
    private CheckBox rememberCbx; // 记住用户
    private CheckBox showSelectUserCbx; // 显示可选用户列表
    private EditText userNameEdt; // 用户名
    private EditText passwordEdt; // 密码
    private ImageView clearUserNameImg; // 清空用户名
    private ImageView clearUserPwdImg; // 清空密码
    private ProgressDialog dialog; // 加载进度框
    /**
     * Its image is chosen in initView from the build flags; the laid-out image stays when none of
     * the three flags holds.
     */
    private ImageView logoImg;
    /**
     * Anchor and width source for the remembered-user popup.
     */
    private LinearLayout accountLayout;
    /**
     * Optional view, null-checked in bindEvents, whose rapid taps start the database export.
     */
    private View viewBackup;

    /**
     * Remembered users last delivered to the UI handler; itemClickListener reads it by the clicked
     * position.
     */
    private List<User> mUserList;
    /**
     * Built on the first remembered-user delivery and reused on later ones.
     */
    private UserSelectPopup mPopSelectUserView;

    // ------------------------ 业务相关 ------------------------
    private LocalUserManager userBiz; // 本地用户
    private FdbDao fdbBiz; // 本地账套
    private RemoteLoginClient userRBiz; // 远程用户
    private RemoteServiceFetcher fdbRBiz; // 远程账套

    // -------------------- UI Message ---------------------
    private static final int MSG_MTIP = 9002;
    /**
     * What codes for uiHandlerCallback; values only need to differ from the other codes sent to
     * the same handler.
     */
    private static final int MSG_DOWNLOAD_BASEDATA = 9006;
    private static final int MSG_LOCALDATA_CHECK_USER = 9013;
    private static final int MSG_LOCALDATA_CHECK_USERS = 9015;
    private static final int MSG_LOCALDATA_CHECK = 9008;
    private static final int MSG_LOCALDATA_DEAL = 9010;

    /**
     * Request code for the registration screens; onActivityResult acts only on this code together
     * with RESULT_OK.
     */
    private static final int REQUEST_REGIST = 9012;

    // -------------------- PROC Message ---------------------
    private static final int MSG_LOGIN = 9001;
    /**
     * What codes for procHandlerCallback, where the network, database and file work is done.
     */
    private static final int MSG_LOGIN_PROC = 9003;
    private static final int MSG_DOWNLOAD_BASEDATA_PROC = 9007;
    private static final int MSG_LOCALDATA_CHECK_PROC = 9009;
    private static final int MSG_LOCALDATA_DEAL_PROC = 9011;
    private static final int MSG_LOCALDATA_DELETE_USER_PROC = 9018;

    private static final int MSG_LOCALDATA_CHECK_USER_PROC = 9014;
    private static final int MSG_LOCALDATA_CHECK_USERS_PROC = 9016;
    /**
     * These three and MSG_LOGIN_NORMAL are not what codes: they travel in arg1 of MSG_LOGIN_PROC
     * to choose the credentials, and are copied into arg1 of MSG_PROC_CHECKFDB.
     */
    private static final int MSG_LOGIN_IS_DEMO = 9004; // 体验账套
    private static final int MSG_LOGIN_IS_DEMO_POS = 19004;  //企业主账号体验账套
    private static final int MSG_LOGIN_IS_DEMO_POS_SUB = 29004; //企业次账号体验账套

    private static final int MSG_LOGIN_NORMAL = 9005; // 正常登录

    /**
     * MSG_PROC_CHECKFDB goes to the proc handler; the other four go to the UI handler.
     */
    private final int MSG_PROC_CHECKFDB = 9019;
    private final int MSG_UI_CHECKFDB_ADMIN_ISEXPIRED_NOTMUTILOCATION = 9020;
    private final int MSG_UI_CHECKFDB_NOTADMIN_ISEXPIRED = 9021;
    private final int MSG_UI_CHECKFDB_ISEXPIRED_POS = 9022;
    private final int MSG_UI_DISMISS_DIALOG = 9023;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationManager.getInstance().setOrientation(this);
        // ERP builds use the full layout, others the sale layout; bindEvents null-checks the
        // experience button and backup view, so a layout need not contain them.
        if (YSApplication.isErpVersion()) {
            setContentView(R.layout.activity_login_main);
        } else {
            setContentView(R.layout.activity_login_main_sale);
        }
        // onDestroy removes this activity from the application's list again.
        YSApplication.addActivity(this);
        // Order matters: views are found before listeners are attached to them, and business
        // objects exist before the first proc message uses userBiz.
        initView();
        setDefaultValues();
        bindEvents();
        // Looks up the most recent local user through the proc handler; if one exists,
        // MSG_LOCALDATA_CHECK_USER prefills both fields.
        getProcHandler().sendEmptyMessage(MSG_LOCALDATA_CHECK_USER_PROC);
    }

    /**
     * initView:UI组件初始化 <br/>
     */
    @Override
    protected void initView() {
        super.initView();
        accountLayout = (LinearLayout) findViewById(R.id.account_container);
        userNameEdt = (EditText) findViewById(R.id.login_username_edt);
        passwordEdt = (EditText) findViewById(R.id.login_password_edt);
        upBtn = (TextView) findViewById(R.id.login_login_txv);
        bottomBtn = (TextView) findViewById(R.id.login_regist_txv);
        demoBtn = (TextView) findViewById(R.id.login_demo_txv);
        experienceBtn = (TextView) findViewById(R.id.login_experience_txv);
        textFogetPwd = (TextView) findViewById(R.id.textFogetPwd);
        rememberCbx = (CheckBox) findViewById(R.id.cb_login_remember);
        showSelectUserCbx = (CheckBox) findViewById(R.id.cb_login_select_user);
        clearUserNameImg = (ImageView) findViewById(R.id.clear_user_name_img);
        clearUserPwdImg = (ImageView) findViewById(R.id.clear_user_pwd_img);
        logoImg = (ImageView) findViewById(R.id.logo_iv);
        viewBackup = findViewById(R.id.view_backup);
        // The first matching flag wins: free is checked first, then release, then trial.
        if (YSApplication.isFreeVersion()) {
            logoImg.setImageResource(R.drawable.login_scmfree_logo);
        } else if (YSApplication.isReleaseBuild()) {
            logoImg.setImageResource(R.drawable.login_logo_sale);
        } else if (YSApplication.isTrialBuild()) {
            logoImg.setImageResource(R.drawable.login_logo_retail);
        }
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // Business objects used by the proc callback; each screen instance makes its own.
        userBiz = new LocalUserManager();
        fdbBiz = new FdbDao(new SystemDatabaseHelper(this));
        userRBiz = new RemoteLoginClient();
        fdbRBiz = new RemoteServiceFetcher();
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        upBtn.setOnClickListener(this); // 登录
        bottomBtn.setOnClickListener(this); // 转到注册
        demoBtn.setOnClickListener(this); // 体验账套
        clearUserNameImg.setOnClickListener(this);
        clearUserPwdImg.setOnClickListener(this);
        textFogetPwd.setOnClickListener(this);
        // The null check lets layouts without the experience entry work.
        if (experienceBtn != null) {
            experienceBtn.setOnClickListener(this);
        }
        // Each clear icon follows its field: hidden when the text is empty, shown otherwise; the
        // password watcher below keeps the same rule.
        userNameEdt.addTextChangedListener(new TextWatcher() { // 用户名输入变化监听

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        if (s.length() == 0) {
                            clearUserNameImg.setVisibility(View.GONE);
                        } else {
                            clearUserNameImg.setVisibility(View.VISIBLE);
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });
        passwordEdt.addTextChangedListener(new TextWatcher() { // 密码输入变化监听

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        if (s.length() == 0) {
                            clearUserPwdImg.setVisibility(View.GONE);
                        } else {
                            clearUserPwdImg.setVisibility(View.VISIBLE);
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });

        // Only checking the box loads the list; unchecking does nothing here, and the popup's
        // dismiss listener is what unchecks it.
        showSelectUserCbx
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            getProcHandler().sendEmptyMessage(
                                    MSG_LOCALDATA_CHECK_USERS_PROC);
                        }
                    }
                });
        if(viewBackup != null){
            // 一秒内连续点击7次且密码栏为暗码时，导出数据库
            viewBackup.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Counts taps that come less than a second after the previous one; a slower
                    // tap resets the count to 0. Trace: the first tap leaves num at 0, and seven
                    // more quick taps raise it to 7, so eight quick taps in a row reach the
                    // threshold.
                    if (System.currentTimeMillis() - time < 1000){
                        num++;
                    }else{
                        num = 0;
                    }
                    // Updated on every tap, so each gap is measured from the tap just before.
                    time = System.currentTimeMillis();
                    Logger.debug(TAG, "num = " + num);
                    if (num >= 7) {
                        // The count resets on reaching the threshold, whether or not the password
                        // matches.
                        num = 0;
                        String password = passwordEdt.getText().toString().trim();
                        // Export starts only when the trimmed password text equals the secret_code
                        // string resource.
                        if (password.equals(getString(R.string.secret_code))){
                            Logger.debug(TAG, "start");
                            // BackupService is started from a new thread; its result comes back
                            // through a ResultReceiver bound to the main looper, so the toasts are
                            // shown on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(LoginActivity.this, BackupService.class);
                                    intent.putExtra("receiver", new ResultReceiver(new Handler(getMainLooper())) {
                                        @Override
                                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                                            // Result codes from the service: 200 is success with a
                                            // path in the bundle, 201 means no database file, 301
                                            // a bad path, and any other code a generic failure.
                                            if (resultCode == 200) {
                                                Toast.makeText(getBaseContext(), "导出完成", Toast.LENGTH_SHORT).show();
                                                String path = resultData.getString("path");

                                            } else if (resultCode == 201) {
                                                Toast.makeText(getBaseContext(), "不存在数据库文件", Toast.LENGTH_SHORT).show();

                                            } else if (resultCode == 301){
                                                Toast.makeText(getBaseContext(), "数据库路径错误", Toast.LENGTH_SHORT).show();

                                            } else {
                                                Toast.makeText(getBaseContext(), "导出失败", Toast.LENGTH_SHORT).show();
                                            }
                                            super.onReceiveResult(resultCode, resultData);
                                        }
                                    });
                                    startService(intent);
                                }
                            }).start();
                        }
                    }
                }
            });
        }
    }

    /**
     * Tap time and count for the backup gesture; both start at 0, so the first tap always resets
     * num.
     */
    private long time;
    private int num;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_user_name_img:  //清空用户名
                userNameEdt.setText("");
                userNameEdt.requestFocus();
                break;
            case R.id.clear_user_pwd_img: //清空密码
                passwordEdt.setText("");
                passwordEdt.requestFocus();
                break;
            case R.id.login_login_txv:  //用户登录
                HttpUtils.checkNetwork();
                Message msg = new Message();
                // Validation reports an empty name first, then an empty password, through
                // MSG_MTIP; MSG_LOGIN is posted only when both fields are filled.
                if (userNameEdt.getText() == null
                        || TextUtils.isEmpty(userNameEdt.getText().toString())) {
                    msg.what = MSG_MTIP;
                    msg.obj = "请填写用户名";
                    getUiHandler().sendMessage(msg);
                } else if (passwordEdt.getText() == null
                        || TextUtils.isEmpty(passwordEdt.getText().toString())) {
                    msg.what = MSG_MTIP;
                    msg.obj = "请填写密码";
                    getUiHandler().sendMessage(msg);
                } else {
                    EventTracker.onEvent(this, "event_cloud_login_tologin");
                    getUiHandler().sendEmptyMessage(MSG_LOGIN);
                }
                break;
            case R.id.textFogetPwd:  //忘记密码
                Intent intent = new Intent(this, FogetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.login_demo_txv:  //体验账套

                gotoDemo(MSG_LOGIN_IS_DEMO);

                break;
            case R.id.login_regist_txv:  //转到注册
                EventTracker.onEvent(this, "event_cloud_login_toregist");
                // Pro builds first pick a registration type, others go straight to registration;
                // both come back through onActivityResult with REQUEST_REGIST.
                if (YSApplication.isProVersion()) {
                    startActivityForResult(new Intent(getBaseContext(),
                            RegisterTypeActivity.class), REQUEST_REGIST);
                } else {
                    startActivityForResult(new Intent(getBaseContext(),
                            RegistActivity.class), REQUEST_REGIST);
                }
                break;
            case R.id.login_experience_txv:
                showRoleSelectDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before entering a demo account set. On confirm it shows or reuses the
     * loading dialog and, once the network check passes, posts MSG_LOGIN_PROC with type in arg1
     * and no obj. The remember flag is therefore never read for demo logins.
     */
    private void gotoDemo(final int type) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle(R.string.zhihui_tip).setMessage(
                R.string.warn_fdb_is_demo);
        builder.setPositiveButton(R.string.ok_tosee,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton) {
                        dialog.cancel();

                        // A dialog that is already showing gets new text instead of a second
                        // dialog being stacked; the UI callback cases follow the same pattern.
                        if (LoginActivity.this.dialog != null && LoginActivity.this.dialog.isShowing()) {
                            LoginActivity.this.dialog.setMessage("正在登录……");
                        } else {
                            LoginActivity.this.dialog = new LoadingDialog(LoginActivity.this);
                            LoginActivity.this.dialog.setMessage("正在登录……");
                            LoginActivity.this.dialog.show();
                        }
                        HttpUtils.checkNetworkThen(LoginActivity.this, new HttpUtils.NetworkAction() {
                            public void execute() {
                                Message message = getProcHandler().obtainMessage();
                                message.what = MSG_LOGIN_PROC;
                                message.arg1 = type;
                                getProcHandler().sendMessage(message);
                            }
                        });
                    }
                });
        builder.setNegativeButton(R.string.fail_tosee,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Handles UI messages: loading dialog text, toasts, field prefill, the remembered-user popup
     * and expiry notices. It returns false in every case after the base class has seen the
     * message.
     */
    @Override
    protected boolean uiHandlerCallback(Message msg) {
        super.uiHandlerCallback(msg);
        switch (msg.what) {
            case MSG_LOGIN:
                // The dialog appears only after the network check passes; obj carries the remember
                // checkbox state read here on the UI side, so the proc callback does not touch the
                // checkbox.
                HttpUtils.checkNetworkThen(this, new HttpUtils.NetworkAction() {
                    @Override
                    public void execute() {
                        if (LoginActivity.this.dialog != null
                                && LoginActivity.this.dialog.isShowing()) {
                            LoginActivity.this.dialog.setMessage("正在登录……");
                        } else {
                            LoginActivity.this.dialog = new LoadingDialog(
                                    LoginActivity.this);
                            LoginActivity.this.dialog.setMessage("正在登录……");
                            LoginActivity.this.dialog.show();
                        }

                        Message message = getProcHandler().obtainMessage();
                        message.obj = rememberCbx.isChecked();
                        message.what = MSG_LOGIN_PROC;
                        message.arg1 = MSG_LOGIN_NORMAL;
                        getProcHandler().sendMessage(message);
                    }
                });
                break;
            // Shared error path: cancels any dialog and shows obj as a toast; most proc failures
            // end here.
            case MSG_MTIP:
                if (dialog != null) {
                    dialog.cancel();
                }
                showToast((String) msg.obj);
                break;
            case MSG_DOWNLOAD_BASEDATA:
                if (dialog != null && dialog.isShowing()) {
                    dialog.setMessage("正在加载云端数据……");
                } else {
                    dialog = new LoadingDialog(this);
                    dialog.setMessage("正在加载云端数据……");
                    dialog.show();
                }
                // obj must be an FDB; a binding failure is only printed, and the dialog stays
                // open.
                FDB fdb = (FDB) msg.obj;
                try {
                    SynchManager.bindLocalToCloudFdb(
                            getDatabaseHelper(), fdb.getId());
                } catch (YSException e) {
                    e.printStackTrace();
                }
                break;
            case MSG_LOCALDATA_CHECK: // 开始检查是否有本地数据
                if (dialog != null && dialog.isShowing()) {
                    dialog.setMessage("检查本地数据……");
                } else {
                    dialog = new LoadingDialog(this);
                    dialog.setMessage("检查本地数据……");
                    dialog.show();
                }
                // Passes the same obj on to the proc check.
                Message m = new Message();
                m.what = MSG_LOCALDATA_CHECK_PROC;
                m.obj = msg.obj;
                getProcHandler().sendMessage(m);
                break;
            case MSG_LOCALDATA_DEAL: // 提示是否要关联本地数据
                if (dialog != null) {
                    dialog.cancel();
                }
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("本地发现有单机使用的数据，您需要关联到当前使用账套吗？");
                // Confirm binds the local data in the proc handler; cancel returns the current
                // service id as the result without binding, then finishes.
                builder
                        .setPositiveButton(
                                R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        dialog.dismiss();
                                        Message m = new Message();
                                        m.what = MSG_LOCALDATA_DEAL_PROC;
                                        m.obj = msg.obj;
                                        getProcHandler().sendMessage(m);
                                    }
                                });
                builder.setNeutralButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("fdbId",
                                        YSApplication.getServiceId());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                builder.create().show();
                break;
            case MSG_LOCALDATA_CHECK_USER:
                // Prefills both fields from the most recent local user and moves the cursor to the
                // end of the name.
                User user = (User) msg.obj;
                userNameEdt.setText(user.getLogonName());
                passwordEdt.setText(user.getPassword());
                InputViewUtil.moveCursorToEnd(userNameEdt);
                break;
            case MSG_LOCALDATA_CHECK_USERS:
                // Unchecked cast; obj is the remembered user list posted by
                // MSG_LOCALDATA_CHECK_USERS_PROC.
                mUserList = (List<User>) msg.obj;
                if (mPopSelectUserView == null) {
                    mPopSelectUserView = new UserSelectPopup(this, mUserList);
                    // The popup width is taken from the account row when the popup is first built.
                    mPopSelectUserView.setWidth(accountLayout.getWidth());
                    mPopSelectUserView.getListView().setOnItemClickListener(
                            itemClickListener);
                    mPopSelectUserView
                            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    showSelectUserCbx.setChecked(false);
                                }
                            });
                    mPopSelectUserView
                            .setOnUserDeleteListener(new UserSelectPopup.OnUserDeleteListener() {
                                @Override
                                public void onUserDelete(User user, int position) {
                                    // If the deleted user's name equals the typed name, both
                                    // fields are cleared; the local record is then cleared in the
                                    // proc handler.
                                    if (user.getUserName().equals(
                                            userNameEdt.getText().toString())) {
                                        userNameEdt.setText("");
                                        passwordEdt.setText("");
                                    }
                                    Message message = getProcHandler()
                                            .obtainMessage();
                                    message.what = MSG_LOCALDATA_DELETE_USER_PROC;
                                    message.obj = user;
                                    getProcHandler().sendMessage(message);
                                }
                            });
                }
                // Shown below the account row on every delivery, whether newly built or reused.
                mPopSelectUserView.showAsDropDown(accountLayout);
                break;
            case MSG_UI_CHECKFDB_ADMIN_ISEXPIRED_NOTMUTILOCATION:
                // The three expiry cases share one reset: the biz factory is reset, the current
                // account set is cleared and the dialog cancelled, then each shows its own toast.
                YSApplication.resetBizFactory();
                YSApplication.setCurrentFdb(null);
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                showToastOnUiThread(R.string.fdb_admin_isexpired_notmutiLocation);
                break;
            case MSG_UI_CHECKFDB_NOTADMIN_ISEXPIRED:
                YSApplication.resetBizFactory();
                YSApplication.setCurrentFdb(null);
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                showToastOnUiThread(R.string.fdb_notAdmin_isExpired);
                break;
            // Sent when checkFdb fails, so the loading dialog does not stay on screen.
            case MSG_UI_DISMISS_DIALOG:
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                break;
            case MSG_UI_CHECKFDB_ISEXPIRED_POS:
                YSApplication.resetBizFactory();
                YSApplication.setCurrentFdb(null);
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                showToastOnUiThread(getString(R.string.fdb_notAdmin_isExpired_pos));
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * onActivityResult:(注册成功的回调处理). <br/>
     *
     * @param requestCode <br/>
     * @param resultCode .<br/>
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for REQUEST_REGIST is handled. ERP builds prefill the new user name and
        // clear the password. Sale builds open billing on tablets or sale home otherwise, then
        // finish.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REGIST:
                    // 最近一次联网成功的时间
                    PreferencesUtil.getInstance().updateLoginTime();
                    if (YSApplication.isErpVersion()) {
                        userNameEdt
                                .setText(StringUtil.nullToEmpty(data.getStringExtra("userName")));
                        passwordEdt.setText("");
                    } else if (YSApplication.isSaleVersion()) {
                        Intent intent = null;
                        if (OrientationManager.getInstance().isTablet()) {
                            intent = new Intent(this, SaleBillingActivity.class);
                        } else {
                            intent = new Intent(this, SaleHomeActivity.class);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }
                    break;
            }
        }
        // The base class still receives every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the work posted from the UI side. msg is prepared as a MSG_MTIP toast, so any case
     * reports an error by setting obj and posting it.
     */
    @Override
    protected boolean procHandlerCallback(Message message) {
        super.procHandlerCallback(message);
        Message msg = new Message();
        msg.what = MSG_MTIP;
        switch (message.what) {
            // arg1 selects the credentials: fixed demo accounts for the three demo types,
            // otherwise the typed name (trimmed) and password (not trimmed).
            case MSG_LOGIN_PROC:
                try {
                    User user = new User();
                    if (message.arg1 == MSG_LOGIN_IS_DEMO) {
                        user.setLogonName("demo_account_main");
                        user.setPassword("DEMO_PASSWORD_1");
                    } else if (message.arg1 == MSG_LOGIN_IS_DEMO_POS) {
                        if (YSApplication.isReleaseBuild()) {
                            user.setLogonName("demo_account_shop");
                            user.setPassword("DEMO_PASSWORD_2");
                        } else if (YSApplication.isTrialBuild()) {
                            user.setLogonName("demo_account_retail");
                            user.setPassword("DEMO_PASSWORD_3");
                        } else {
                            user.setLogonName("");
                            user.setPassword("");
                        }
                    } else if (message.arg1 == MSG_LOGIN_IS_DEMO_POS_SUB) {
                        if (YSApplication.isReleaseBuild()) {
                            user.setLogonName("demo_account_staff");
                            user.setPassword("DEMO_PASSWORD_4");
                        } else if (YSApplication.isTrialBuild()) {
                            user.setLogonName("demo_account_clerk");
                            user.setPassword("DEMO_PASSWORD_5");
                        }
                    } else {
                        //  正常登陆
                        user.setLogonName(userNameEdt.getText().toString().trim());
                        user.setPassword(passwordEdt.getText().toString());
                    }

                    // Every break inside this try leaves the whole switch and so skips the generic
                    // failure toast after it; only a null reply or a caught exception reaches that
                    // toast.
                    JSONObject resultObject = userRBiz.remoteCloudLogin(user); // 请求登录
                    if (resultObject != null) {
                        // returnCode 1 is success; -1 or -2 means a wrong name or password; any
                        // other value gives a generic failure.
                        if (resultObject.getInt("returnCode") == 1) { // 登录成功
                            String username = resultObject.getString("userName");
                            user.setUserName(username);
                            user.setRealName(resultObject.getString("realName"));
                            user.setPartnerId(resultObject.optString("partnerId"));
                            String isFree = resultObject.optString("isFree", "");
                            user.setIsFree(isFree);
                            // Only normal logins carry the remember flag in obj, so the Boolean
                            // cast is limited to this branch; demo logins use the single-argument
                            // saveUser.
                            if (message.arg1 == MSG_LOGIN_NORMAL) { // 登录
                                // 更新本地用户表
                                if ((Boolean) message.obj) { // 需要记住用户信息
                                    userBiz.saveUser(user, true, true);
                                } else { // 不用记住
                                    userBiz.saveUser(user);
                                }
                            } else {
                                userBiz.saveUser(user);
                            }
                            // The current user and login time are set before the account set list
                            // is fetched, so they stay set even if that fetch fails.
                            YSApplication.resetBizFactory();
                            YSApplication.setCurrentUser(user);
                            // 最近一次联网成功的时间
                            PreferencesUtil.getInstance().updateLoginTime();
                            JSONObject accountResults = fdbRBiz
                                    .fetchRemoteServiceList(); // 请求账套信息
                            if (accountResults != null) {
                                if (accountResults.getInt("returnCode") == 1) { // 操作成功
                                    // On free builds, an account whose isFree is "0" is refused
                                    // with the paid-account message.
                                    if (YSApplication.isFreeVersion() && isFree.equals("0")) {

                                        msg.obj = "收费版注册账号不可在免费版登录";
                                        getUiHandler().sendMessage(msg);
                                        break;
                                    } else {
                                        // 用户有权限的账套列表
                                        List<FDB> accountList = ServiceHelper
                                                .parseServiceList(accountResults);
                                        // Only visible account sets are kept, and demo caches are
                                        // cleared before the list is saved.
                                        accountList = ServiceHelper.filterVisible(accountList);

                                        deleteDemoData(username, accountList);

                                        // A null or empty list falls through to the no-account-set
                                        // toast below.
                                        if (accountList != null
                                                && !accountList.isEmpty()) {
                                            fillInUserName(accountList,
                                                    user.getUserName());

                                            // 保存该用户登录成功的账套信息
                                            fdbBiz.replaceAll(accountList);
                                            // 保存该已经联网成功的标识
                                            HttpUtils.setNetworkEnabled(true);

                                            // Exactly one account set logs in directly; two or
                                            // more open the selection screen, and this screen
                                            // finishes.
                                            if (accountList.size() == 1
                                                    && accountList.get(0) != null) {  // 只有一个账套的
                                                FDB fdb = accountList.get(0);
                                                fdb.setLastUserName(user.getUserName());
                                                // Free builds refuse a single account set when the
                                                // user is not its admin.
                                                if (YSApplication.isFreeVersion() &&
                                                        !fdb.isAdmin()) { // 免费版不能登录非管理员
                                                    msg.obj = getContext().getString(R.string.tip_freeApp_not_for_child);
                                                    getUiHandler().sendMessage(msg);
                                                    break;
                                                }
                                                YSApplication.setCurrentFdb(fdb);
                                                // The account set check runs as its own proc message
                                                // carrying the set and the login type.
                                                Message message1 = new Message();
                                                message1.obj = fdb;
                                                message1.what = MSG_PROC_CHECKFDB;
                                                message1.arg1 = message.arg1;
                                                getProcHandler().sendMessage(message1);
                                                break;
                                            } else {
                                                startActivity(new Intent(this,
                                                        FdbSelectActivity.class));
                                                finish();
                                                break;
                                            }
                                        }
                                    }
                                } else if (accountResults.getInt("returnCode") == -2) {
                                    if (YSApplication.isSaleVersion()) {
                                        msg.obj = getString(R.string.app_no_service_sale);
                                    } else {
                                        msg.obj = getString(R.string.app_no_service_scm);
                                    }
                                    getUiHandler().sendMessage(msg);
                                    break;
                                } else {
                                    msg.obj = "抱歉，发生意外系统错误，代号："
                                            + accountResults.getInt("returnCode");
                                    getUiHandler().sendMessage(msg);
                                    break;
                                }
                            }
                            // Reached when the account set reply is null or yields an empty list.
                            msg.obj = getString(R.string.found_no_fdb_used_1)
                                    + getString(R.string.tip_homepage_web)
                                    + getString(R.string.found_no_fdb_used_2);
                            getUiHandler().sendMessage(msg);
                            break;
                        } else if (resultObject.getInt("returnCode") == -1
                                || resultObject.getInt("returnCode") == -2) {// 用户名或密码不正确
                            msg.obj = "用户名或密码不正确";
                            getUiHandler().sendMessage(msg);
                            break;
                        } else {
                            msg.obj = "登录失败";
                            getUiHandler().sendMessage(msg);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (YSException e) {
                    Logger.error(TAG, e.getMessage(), e.getCause());
                }
                msg.obj = "登录失败";
                getUiHandler().sendMessage(msg);
                break;
            // Local data found leads to the MSG_LOCALDATA_DEAL question; none found returns
            // RESULT_OK with the current service id and finishes.
            case MSG_LOCALDATA_CHECK_PROC:
                boolean hasLocal;
                try {
                    hasLocal = SynchManager
                            .checkHasLocalData(getDatabaseHelper());
                    if (hasLocal) {
                        Message m = new Message();
                        m.what = MSG_LOCALDATA_DEAL;
                        m.obj = message.obj;
                        getUiHandler().sendMessage(m);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("fdbId", YSApplication.getServiceId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (YSException e) {
                    msg.obj = "关联本地数据失败";
                    getUiHandler().sendMessage(msg);
                }
                break;
            case MSG_LOCALDATA_DEAL_PROC: // 处理本地数据
                try {
                    // Binds local data to the current service id and returns that id as the
                    // result; a failure shows a toast and keeps the screen open.
                    SynchManager.bindLocalToCloudFdb(
                            getDatabaseHelper(), YSApplication.getServiceId());
                    Intent intent = new Intent();
                    intent.putExtra("fdbId", YSApplication.getServiceId());
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (YSException e) {
                    msg.obj = "关联本地数据失败";
                    getUiHandler().sendMessage(msg);
                }
                break;
            case MSG_LOCALDATA_CHECK_USER_PROC:
                // Null means no earlier login, and the fields stay empty.
                User recentLoginUser = userBiz.getRecentLoginUser();
                if (recentLoginUser != null) {
                    Message m = getUiHandler().obtainMessage();
                    m.what = MSG_LOCALDATA_CHECK_USER;
                    m.obj = recentLoginUser;
                    getUiHandler().sendMessage(m);
                }
                break;
            case MSG_LOCALDATA_CHECK_USERS_PROC:
                List<User> rememberedUsers = userBiz.getRememberedUsers();
                // A null or empty list posts nothing, so no popup opens.
                if (rememberedUsers != null && !rememberedUsers.isEmpty()) {
                    Message m = getUiHandler().obtainMessage();
                    m.what = MSG_LOCALDATA_CHECK_USERS;
                    m.obj = rememberedUsers;
                    getUiHandler().sendMessage(m);
                }
                break;
            case MSG_LOCALDATA_DELETE_USER_PROC:
                User deleteUser = (User) message.obj;
                boolean result = userBiz.clearUserLogin(deleteUser);
                if (result) {
                }
                break;
            case MSG_PROC_CHECKFDB:
                final FDB fdb = (FDB) message.obj;
                // A null set does nothing. After checkFdb passes, ERP builds open home with the
                // set id, and sale builds open billing on tablets or sale home otherwise. A failed
                // check only dismisses the dialog, because checkFdb has already posted its own
                // message.
                if (fdb != null) {
                    if (YSApplication.isErpVersion()) { // 无线进销存
                        if (checkFdb(fdb)) {  // 检查账套是否可以登录
                            Intent i = new Intent(this, HomeActivity.class);
                            i.putExtra("fdbId", fdb.getId());
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("KEY_NEED_SHOW_SYNC_DIALOG", true);
                            startActivity(i);
                            finish();
                        } else {
                            getUiHandler().sendEmptyMessage(MSG_UI_DISMISS_DIALOG);
                        }
                    } else if (YSApplication.isSaleVersion()) {  // 无线零售
                        if (checkFdb(fdb)) {
                            Intent i = null;
                            if (OrientationManager.getInstance().isTablet()) {  // 平板
                                i = new Intent(this, SaleBillingActivity.class);
                            } else {
                                i = new Intent(this, SaleHomeActivity.class);
                            }
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("KEY_NEED_SHOW_SYNC_DIALOG", true);
                            startActivity(i);
                            finish();
                        } else {
                            getUiHandler().sendEmptyMessage(MSG_UI_DISMISS_DIALOG);
                        }

                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 检查账套是否可以登录
     *
     * @param fdb
     * @return
     */
    private boolean checkFdb(FDB fdb) {
        // Returns true when the set may be used. Sale builds first call
        // ServiceHelper.isServiceValid and stop with the expiry notice when it returns true.
        // Otherwise, in order: the login is saved, the profile is synced (a failure clears the
        // current set and returns false), rights are fetched for non-admin ERP users, and the
        // business profile is loaded.
        boolean isSuccess = false;
        if (YSApplication.isSaleVersion() && ServiceHelper.isServiceValid(fdb)) {  // 零售到期不能登录
            getUiHandler().sendEmptyMessage(MSG_UI_CHECKFDB_ISEXPIRED_POS);
            return isSuccess;
        }
        fdbBiz.saveLogin(fdb);
        try {
            SystemProfileSync.syncProfile();
        } catch (YSException e) {
            //账套被删除的情况
            if (YSException.Type.ERROR_FDB_NULL.equals(e.getType())) {
                showToastOnUiThread(getString(R.string.tip_fdb_null));
                YSApplication.setCurrentFdb(null);
                getUiHandler().sendEmptyMessage(MSG_UI_DISMISS_DIALOG);
            } else {
                Logger.error(TAG, e.getMessage(), e.getCause());
                showToastOnUiThread("登录失败");
                YSApplication.setCurrentFdb(null);
            }
            return isSuccess;
        }

        if (!YSApplication.isFdbAdmin() && YSApplication.isErpVersion()) { // 非管理员
            UserRightManager.getInstance().fetchRightsFromServer( // 请求账套相关权限
                    YSApplication.getServiceId(), //
                    YSApplication.getFdbUseUserName(), this);
        }

        try {
            // 加载企业配置信息
            BusinessConfig.getInstance().loadProfile();
        } catch (YSException e) {
            // A profile load failure does not block login; isSuccess still becomes true.
            Logger.warn(TAG, e.getMessage(), e.getCause());
            ErrorReporter.reportError(e.getCause());
        }
        isSuccess = true;
        return isSuccess;
    }

    /**
     * deleteDemoData:(删除体验账套的缓存数据). <br/>
     *
     * @param username
     * @param accountList
     */
    private void deleteDemoData(String username, List<FDB> accountList) {
        // Clears caches only when the user name equals one of the listed strings and the list has
        // entries. Each set's database is named by the prefix plus its id, so id 5 gives
        // "youshang_scm_5". The app database is then reset, and the commodity images and cache
        // directory are cleared.
        if (("demo_account_main".equals(username)||"DEMO_PASSWORD_2".equals(username) || "DEMO_PASSWORD_4".equals(username))
                && accountList != null
                && accountList.size() > 0) {
            for (FDB fdb : accountList) {
                // 删除数据库
                DbFileUtil.clearDatabaseOf("youshang_scm_" + fdb.getId());
            }
            YSApplication.resetDatabase();
            // 清除图片
            FileUtil.delete(new File(StoragePaths.getCommodityImagePath()));
            FileUtil.clearDirectory(new File(
                    StoragePaths.getCachePath() + File.separator + "cache"));
        }
    }

    /**
     * Fills both fields from the remembered user at the clicked position and closes the popup;
     * does nothing before any list has been delivered.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (mUserList != null) {
                User user = mUserList.get(position);
                userNameEdt.setText(user.getLogonName());
                passwordEdt.setText(user.getPassword());
                mPopSelectUserView.dismiss();
            }
        }
    };

    /**
     * Stamps the logged-in user name on each account set before replaceAll saves them; a null list
     * is ignored.
     */
    private void fillInUserName(List<FDB> accountList, String userName) {
        if (accountList != null) {
            for (FDB fdb : accountList) {
                fdb.setUseUserName(userName);
            }
        }
    }

    /**
     * The dialog chooses the primary or sub-account demo, and gotoDemo then asks for confirmation;
     * the selection dialog is dismissed right after the confirmation dialog is shown.
     */
    private void showRoleSelectDialog() {
        final FdbSelectDialog selectDialog = new FdbSelectDialog(this);
        selectDialog.setListener(new FdbSelectDialog.OnAccountTypeClickListener() {
            @Override
            public void onAdminClick() {
                gotoDemo(MSG_LOGIN_IS_DEMO_POS);
                selectDialog.dismiss();
            }

            @Override
            public void onSubAccountClick() {
                gotoDemo(MSG_LOGIN_IS_DEMO_POS_SUB);
                selectDialog.dismiss();
            }
        });
        selectDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Also clears the DisplayManager content when the user leaves with back.
        super.onBackPressed();
        DisplayManager.getInstance().clearDisplay();
    }

    @Override
    protected void onDestroy() {
        YSApplication.removeActivity(this);
        // Dismissing the loading dialog before the activity goes away avoids a leaked window.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
