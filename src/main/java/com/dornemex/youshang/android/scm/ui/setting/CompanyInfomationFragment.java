/*
 * Shows the company's account details and lets a user with update rights on "SYSTEM" edit the
 * company name, address and phone. A tap on an editable row checks that right, then opens a shared
 * edit dialog preloaded with the current value and tagged with that field's START event code.
 * Confirming posts the typed text to the processing handler, where procHandlerCallback commits a
 * SystemProfile holding only that one field through SystemProfileSync. The result goes to the UI
 * handler as an END message carrying the submitted text or an ERROR message with an optional
 * reason. uiHandlerCallback then updates the matching TextView or shows a toast.
 */
package com.dornemex.youshang.android.scm.ui.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileSync;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.sys.SystemProfile;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.global.HomeReturnListener;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.SingleToast;

/**
 * 公司信息
 */
public class CompanyInfomationFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = CompanyInfomationFragment.class.getSimpleName();
    private View mRootView;
    private TextView tv_service_type;
    private TextView tv_start_time;
    private TextView tv_user_count;
    private TextView tv_account_type;
    private TextView tv_company_name;
    private TextView tv_company_address;
    private TextView tv_company_phone;
    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout layout_company_name;
    private LinearLayout layout_company_address;
    private LinearLayout layout_company_phone;
    /**
     * Set by the host through setComeBackHomeCallback; while it is null, tapping the back icon
     * does nothing.
     */
    private HomeReturnListener mComeBackHomeCallback;
    /**
     * Event codes are grouped by tens per field (name 10–12, address 20–22, phone 30–32): START
     * goes to the processing handler with the new text, END goes to the UI handler with the
     * committed text, and ERROR goes to the UI handler with an exception message or no object.
     */
    public static final int EVENT_SYNC_UPDATE_COMPANY_NAME_START = 10;
    public static final int EVENT_SYNC_UPDATE_COMPANY_NAME_END = 11;
    public static final int EVENT_SYNC_UPDATE_COMPANY_NAME_ERROR = 12;

    public static final int EVENT_SYNC_UPDATE_COMPANY_ADDRESS_START = 20;
    public static final int EVENT_SYNC_UPDATE_COMPANY_ADDRESS_END = 21;
    public static final int EVENT_SYNC_UPDATE_COMPANY_ADDRESS_ERROR = 22;

    public static final int EVENT_SYNC_UPDATE_COMPANY_PHONE_START = 30;
    public static final int EVENT_SYNC_UPDATE_COMPANY_PHONE_END = 31;
    public static final int EVENT_SYNC_UPDATE_COMPANY_PHONE_ERROR = 32;

    /**
     * Replaced by a fresh SystemProfile for every commit, so only the edited field is set on the
     * profile sent to SystemProfileSync.
     */
    private SystemProfile mSysProfile;

    /**
     * Created lazily on the first dialog and reused afterwards; each showCustomDialog call sets
     * the title, input text and both buttons again, so no earlier state carries over.
     */
    private CustomDialog.Builder mBuilder;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and kept for later onCreateView calls, but initView
        // still repeats its lookups each time. Passing a null parent means the container's layout
        // params are not applied, which is what the SuppressLint covers.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.activity_company_infomation, null);
        }
        // Must run before onActivityCreated, because setDefaultValues and bindEvents there use the
        // views found here.
        initView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initBiz();
        setDefaultValues();
        bindEvents();
    }

    public void setComeBackHomeCallback(HomeReturnListener homeSettingCallback) {
        mComeBackHomeCallback = homeSettingCallback;
    }

    private void initBiz() {

    }

    /**
     * Public, but it relies on mRootView, so it only works after onCreateView has inflated the
     * layout.
     */
    public void initView() {
        iv_back = (ImageView) mRootView.findViewById(R.id.iv_back);
        tv_title = (TextView) mRootView.findViewById(R.id.tv_title);
        tv_service_type = (TextView) mRootView.findViewById(R.id.tv_service_type);
        tv_start_time = (TextView) mRootView.findViewById(R.id.tv_start_time);
        tv_user_count = (TextView) mRootView.findViewById(R.id.tv_user_count);
        tv_account_type = (TextView) mRootView.findViewById(R.id.tv_account_type);

        tv_company_name = (TextView) mRootView.findViewById(R.id.tv_company_name);
        tv_company_address = (TextView) mRootView.findViewById(R.id.tv_company_address);
        tv_company_phone = (TextView) mRootView.findViewById(R.id.tv_company_phone);
        layout_company_name = (LinearLayout) mRootView.findViewById(R.id.layout_company_name);
        layout_company_address = (LinearLayout) mRootView.findViewById(R.id.layout_company_address);
        layout_company_phone = (LinearLayout) mRootView.findViewById(R.id.layout_company_phone);
    }

    @Override
    protected void setDefaultValues() {
        // When there is no FDB, the service, start date, user count and account type views keep
        // the text from the layout. The user count is written only when it is non-null; for
        // example, 5 becomes "5".
        FDB fdb = YSApplication.getFdb();
        if (fdb != null) {
            tv_service_type.setText(fdb.getServiceName());
            tv_start_time.setText(DateUtils.formatDate(fdb.getStartDate()));
            if (fdb.getUserCount() != null) {
                tv_user_count.setText(String.valueOf(fdb.getUserCount()));
            }
            if (fdb.isAdmin()) {
                tv_account_type.setText(getString(R.string.admin));
            } else {
                tv_account_type.setText(getString(R.string.sub_account));
            }
        }
        // Each company field is overwritten only when BusinessConfig holds a non-empty value;
        // otherwise the layout's default text stays.
        if (!TextUtils.isEmpty(BusinessConfig.getInstance().getCompanyName())) {
            tv_company_name.setText(BusinessConfig.getInstance().getCompanyName());
        }
        if (!TextUtils.isEmpty(BusinessConfig.getInstance().getCompanyAddr())) {
            tv_company_address.setText(BusinessConfig.getInstance().getCompanyAddr());
        }
        if (!TextUtils.isEmpty(BusinessConfig.getInstance().getPhone())) {
            tv_company_phone.setText(BusinessConfig.getInstance().getPhone());
        }
        tv_title.setText(getString(R.string.company_infomation));
    }

    @Override
    protected void bindEvents() {
        // Only the three company rows and the back icon are clickable; the other info rows are
        // read-only.
        layout_company_name.setOnClickListener(this);
        layout_company_address.setOnClickListener(this);
        layout_company_phone.setOnClickListener(this);

        iv_back.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        // All three START cases follow one pattern. A null text is ignored without any reply. A
        // false result from commitProfile sends ERROR with no object, which the UI shows as a
        // network error. A YSException sends ERROR with its message. On success, the original user
        // text is passed on in END, so the screen shows exactly what was submitted.
        switch (msg.what) {
            case EVENT_SYNC_UPDATE_COMPANY_NAME_START: {
                if (msg.obj != null) {
                    mSysProfile = new SystemProfile();
                    mSysProfile.setCompanyName(msg.obj.toString());
                    try {
                        boolean result = SystemProfileSync.commitProfile(mSysProfile);
                        if (result) {
                            getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_SYNC_UPDATE_COMPANY_NAME_END, msg.obj));
                        } else {
                            getUiHandler().sendEmptyMessage(EVENT_SYNC_UPDATE_COMPANY_NAME_ERROR);
                        }
                    } catch (YSException e) {
                        e.printStackTrace();
                        getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_SYNC_UPDATE_COMPANY_NAME_ERROR, e.getMessage()));
                    }
                }
            }
            break;
            case EVENT_SYNC_UPDATE_COMPANY_ADDRESS_START: {
                if (msg.obj != null) {
                    mSysProfile = new SystemProfile();
                    mSysProfile.setCompanyAddr(msg.obj.toString());
                    try {
                        boolean result = SystemProfileSync.commitProfile(mSysProfile);
                        if (result) {
                            getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_SYNC_UPDATE_COMPANY_ADDRESS_END, msg.obj));
                        } else {
                            getUiHandler().sendEmptyMessage(EVENT_SYNC_UPDATE_COMPANY_ADDRESS_ERROR);
                        }
                    } catch (YSException e) {
                        e.printStackTrace();
                        getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_SYNC_UPDATE_COMPANY_ADDRESS_ERROR, e.getMessage()));
                    }
                }
            }
            break;
            case EVENT_SYNC_UPDATE_COMPANY_PHONE_START: {
                if (msg.obj != null) {
                    mSysProfile = new SystemProfile();
                    mSysProfile.setPhone(msg.obj.toString());
                    try {
                        boolean result = SystemProfileSync.commitProfile(mSysProfile);
                        if (result) {
                            getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_SYNC_UPDATE_COMPANY_PHONE_END, msg.obj));
                        } else {
                            getUiHandler().sendEmptyMessage(EVENT_SYNC_UPDATE_COMPANY_PHONE_ERROR);
                        }
                    } catch (YSException e) {
                        e.printStackTrace();
                        getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_SYNC_UPDATE_COMPANY_PHONE_ERROR, e.getMessage()));
                    }
                }
            }
            break;
        }
        // Always delegates to the base class, whether or not a case matched.
        return super.procHandlerCallback(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        // END cases replace the displayed text only. ERROR cases choose the toast text from the
        // message object.
        switch (msg.what) {
            case EVENT_SYNC_UPDATE_COMPANY_NAME_END:
                if (msg.obj != null) {
                    tv_company_name.setText(msg.obj.toString());
                }
                break;
            case EVENT_SYNC_UPDATE_COMPANY_NAME_ERROR:
                // The cast works because ERROR messages carry either no object or a String from
                // getMessage; null or "" falls back to the generic network error string.
                if (TextUtils.isEmpty((String) msg.obj)) {
                    SingleToast.showText(getContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
                } else {
                    SingleToast.showText(getContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            case EVENT_SYNC_UPDATE_COMPANY_ADDRESS_END:
                if (msg.obj != null) {
                    tv_company_address.setText(msg.obj.toString());
                }
                break;
            case EVENT_SYNC_UPDATE_COMPANY_ADDRESS_ERROR:
                if (TextUtils.isEmpty((String) msg.obj)) {
                    SingleToast.showText(getContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
                } else {
                    SingleToast.showText(getContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
                break;
            case EVENT_SYNC_UPDATE_COMPANY_PHONE_END:
                if (msg.obj != null) {
                    tv_company_phone.setText(msg.obj.toString());
                }
                break;
            case EVENT_SYNC_UPDATE_COMPANY_PHONE_ERROR:
                if (TextUtils.isEmpty((String) msg.obj)) {
                    SingleToast.showText(getContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
                } else {
                    SingleToast.showText(getContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
                break;
        }
        return super.uiHandlerCallback(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_company_name:
                // Every edit needs update rights on the "SYSTEM" key. Without them, a toast shows
                // the no-permission text formatted with the system profile label, and no dialog
                // opens.
                if (UserRightManager.getInstance().canUpdate("SYSTEM")){
                    // The dialog is preloaded with the current BusinessConfig value rather than
                    // the text shown on screen.
                    showCustomDialog(getString(R.string.update_company_name), BusinessConfig.getInstance()
                            .getCompanyName(), EVENT_SYNC_UPDATE_COMPANY_NAME_START);
                }else{
                    showToast(getString(R.string.no_permisssion_update2, getString(R.string.system_profile)));
                }
                break;
            case R.id.layout_company_address:
                if (UserRightManager.getInstance().canUpdate("SYSTEM")){
                    showCustomDialog(getString(R.string.update_company_address), BusinessConfig.getInstance()
                            .getCompanyAddr(), EVENT_SYNC_UPDATE_COMPANY_ADDRESS_START);
                }else{
                    showToast(getString(R.string.no_permisssion_update2, getString(R.string.system_profile)));
                }
                break;
            case R.id.layout_company_phone:
                if (UserRightManager.getInstance().canUpdate("SYSTEM")){
                    showCustomDialog(getString(R.string.update_company_phone), BusinessConfig.getInstance()
                            .getPhone(), EVENT_SYNC_UPDATE_COMPANY_PHONE_START);
                }else{
                    showToast(getString(R.string.no_permisssion_update2, getString(R.string.system_profile)));
                }
                break;
            case R.id.iv_back:
                if (mComeBackHomeCallback != null) {
                    // Sends 100 to the host listener to return home; nothing happens if no
                    // listener was registered.
                    mComeBackHomeCallback.onComeBackHome(100);
                }
                break;
        }
    }

    /**
     * requestCode is final so the anonymous positive listener can capture it and choose which
     * START message to post.
     */
    private void showCustomDialog(String title, String content, final int requestCode) {
        if (mBuilder == null) {
            mBuilder = new CustomDialog.Builder(getActivity());
        }
        mBuilder.setTitle(title);
        mBuilder.setEditMode();
        mBuilder.setInputText(content);
        mBuilder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The three branches are identical. A requestCode that is not one of the START
                // codes posts nothing, but the dialog is still dismissed.
                if (requestCode == EVENT_SYNC_UPDATE_COMPANY_NAME_START) {
                    getProcHandler().sendMessage(
                            getProcHandler().obtainMessage(requestCode, mBuilder.getInputText()));
                } else if (requestCode == EVENT_SYNC_UPDATE_COMPANY_ADDRESS_START) {
                    getProcHandler().sendMessage(
                            getProcHandler().obtainMessage(requestCode, mBuilder.getInputText()));
                } else if (requestCode == EVENT_SYNC_UPDATE_COMPANY_PHONE_START) {
                    getProcHandler().sendMessage(
                            getProcHandler().obtainMessage(requestCode, mBuilder.getInputText()));
                }
                dialog.dismiss();
            }
        });
        mBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // create() builds a new dialog from the shared builder on every call, so earlier dialogs
        // are not reused.
        mBuilder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; this fragment handles no activity results itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
