/*
 * Shows the settings screen and turns each user change into either a system-profile commit or a
 * local preference write. Views are bound in onCreateView; onActivityCreated then loads
 * preferences, fills the widgets from BusinessConfig and only afterwards attaches listeners. The
 * bill, inventory and auto-fill switches and the two precision dialogs first check the "SYSTEM"
 * update right, then post a START code to the proc handler. Its callback builds a one-field
 * SystemProfile, commits it through SystemProfileSync and posts an END or ERROR code to the UI
 * handler, which updates a label or flips the switch back. Image-sync and app-password state live
 * in default SharedPreferences.
 */
package com.dornemex.youshang.android.scm.ui.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.capitaltransfer.CapTransManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.database.ClearDataTask;
import com.dornemex.youshang.android.scm.business.invpo.InvPo2Service;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinItemStore;
import com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutItemStore;
import com.dornemex.youshang.android.scm.business.oris.otherex.OtherExBiz;
import com.dornemex.youshang.android.scm.business.otherin.OtherInRecordService;
import com.dornemex.youshang.android.scm.business.payment.PaymentBusiness;
import com.dornemex.youshang.android.scm.business.receipt.ReceiptBusiness;
import com.dornemex.youshang.android.scm.business.salesorder.SalesOrderBusiness;
import com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileSync;
import com.dornemex.youshang.android.scm.business.transfer.TransferRepository;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.sys.SystemProfile;
import com.dornemex.youshang.android.scm.ui.backup.BackupSettingActivity;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.global.HomeActivity;
import com.dornemex.youshang.android.scm.ui.global.HomeReturnListener;
import com.dornemex.youshang.android.scm.ui.setting.lock.LockModifiedActivity;
import com.dornemex.youshang.android.scm.ui.setting.lock.LockViewActivity;
import com.dornemex.youshang.android.scm.ui.view.SwitchButton;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.SingleToast;

public class SettingFragment extends BaseFragment implements
        View.OnClickListener {

    private final String TAG = SettingFragment.class.getSimpleName();

    // 修改价格精度
    private static final int EVENT_PRECISION_PRICE_START = 20;
    /**
     * The END message carries the accepted input string back so the UI handler can show it.
     */
    private static final int EVENT_PRECISION_PRICE_END = 21;
    private static final int EVENT_PRECISION_PRICE_ERROR = 22;

    // 修改数量精度
    private static final int EVENT_PRECISION_QTY_START = 10;
    /**
     * As with price, END carries the committed input string, while ERROR carries nothing and shows
     * a generic toast.
     */
    private static final int EVENT_PRECISION_QTY_END = 11;
    private static final int EVENT_PRECISION_QTY_ERROR = 12;

    // 启用盘存
    private static final int EVENT_CHECK_INVENTORY_START = 30;
    private static final int EVENT_CHECK_INVENTORY_END = 31;
    private static final int EVENT_CHECK_INVENTORY_ERROR = 32;

    // 启用票据审批
    private static final int EVENT_CHECK_BILL_START = 40;
    private static final int EVENT_CHECK_BILL_END = 41;
    private static final int EVENT_CHECK_BILL_ERROR = 42;
    /**
     * Sent instead of a commit when bill approval is being turned off while local bills are still
     * unapproved; its obj is the requested switch value.
     */
    private static final int EVENT_HAS_LOCAL_UNCHECK_BILL_ERROR = 43;
    
    /**
     * Message codes for the auto-fill settlement amount switch; on ERROR the switch is restored
     * from BusinessConfig rather than from mSysProfile.
     */
    private static final int EVENT_CHECK_AUTOFILL_START = 60;
    private static final int EVENT_CHECK_AUTOFILL_END = 61;
    private static final int EVENT_CHECK_AUTOFILL_ERROR = 62;

    // 更新系统配置出错
    private static final int EVENT_UPDATE_SYSTEM_PROFILE_ERROR = 50;
    /**
     * Kept and reused by both precision dialogs; the positive button reads the typed value back
     * from this same builder, so it must not be replaced while a dialog is open.
     */
    private CustomDialog.Builder mBuilder;

    /**
     * Optional; the back button does nothing while this is null.
     */
    private HomeReturnListener mComeBackHomeCallback;
    /**
     * Created once and reused when the fragment's view is created again, so initView re-binds the
     * same widgets each time.
     */
    private View mRootView;

    private LinearLayout password_lnlyt;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_password_flag;
    private TextView tv_precision_price, tv_precision_qty;
    private SwitchButton iv_check_bill, iv_check_inventory, iv_wifi_sync, iv_autofill_payreceive;
    private LinearLayout layout_precision_qty, layout_precision_price;
    private RelativeLayout rl_setting_clean_data, rl_setting_backup;

    /**
     * Set in initBiz; getSynchProductImg and saveSynchProductImg need it, so they must not run
     * before onActivityCreated.
     */
    private SharedPreferences sp;

    /**
     * Holds the profile of the most recent commit attempt; the inventory and bill error handlers
     * read its value to decide which state to revert the switch to.
     */
    private SystemProfile mSysProfile;
    private SystemProfileSync mSysProfileManager;


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the same root is returned on later calls instead of
        // inflating again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.activity_setting_main, null);
        }
        initView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setDefaultValues reads the preferences created here, and bindEvents comes
        // last so the initial setChecked calls do not fire the listeners and trigger commits.
        initBiz();
        setDefaultValues();
        bindEvents();
    }


    protected void initView() {
        iv_back = (ImageView) mRootView.findViewById(R.id.iv_back);
        tv_title = (TextView) mRootView.findViewById(R.id.tv_title);
        password_lnlyt = (LinearLayout) mRootView.findViewById(R.id.set_main_item_password_lnlyt);
        tv_password_flag = (TextView) mRootView.findViewById(R.id.tv_password_flag);
        tv_precision_price = (TextView) mRootView.findViewById(R.id.tv_precision_price);
        tv_precision_qty = (TextView) mRootView.findViewById(R.id.tv_precision_qty);
        iv_check_bill = (SwitchButton) mRootView.findViewById(R.id.iv_check_bill);
        iv_check_inventory = (SwitchButton) mRootView.findViewById(R.id.iv_check_inventory);
        iv_wifi_sync = (SwitchButton) mRootView.findViewById(R.id.iv_wifi_sync);
        iv_autofill_payreceive = (SwitchButton) mRootView.findViewById(R.id.iv_autofill_payreceive);
        layout_precision_qty = (LinearLayout) mRootView.findViewById(R.id.layout_precision_qty);
        layout_precision_price = (LinearLayout) mRootView.findViewById(R.id.layout_precision_price);
        rl_setting_clean_data = (RelativeLayout) mRootView.findViewById(R.id.rl_setting_clean_data);
        rl_setting_backup = (RelativeLayout) mRootView.findViewById(R.id.rl_setting_backup);
    }

    private void initBiz() {
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mSysProfileManager = new SystemProfileSync();
    }

    public void setComeBackHomeCallback(HomeReturnListener listener) {
        mComeBackHomeCallback = listener;
    }


    /**
     * Runs the work behind each START code. Each branch commits a SystemProfile carrying only the
     * changed field, then reports the outcome to the UI handler: END when commitProfile returns
     * true, an ERROR code when it returns false or throws YSException. A null msg.obj makes the
     * branch do nothing.
     */
    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_PRECISION_QTY_START:
                if (msg.obj != null) {
                    // A new profile is built on each attempt and stored in mSysProfile, so a later
                    // error handler sees the value that was tried.
                    mSysProfile = new SystemProfile();
                    // msg.obj is the dialog text, which isRightInput has already parsed, so this
                    // parse should not fail here; for example "3" gives a quantity precision of 3.
                    mSysProfile.setQtyPrecision(Integer.valueOf(msg.obj.toString()));
                    try {
                        if (mSysProfileManager.commitProfile(mSysProfile)) {
                            getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_PRECISION_QTY_END, msg.obj));
                        } else {
                            getUiHandler().sendEmptyMessage(EVENT_PRECISION_QTY_ERROR);
                        }
                    } catch (YSException e) {
                        e.printStackTrace();
                        // A thrown error goes to the generic profile-error code with the exception
                        // message instead of the quantity error code, so the user sees the
                        // server's text when there is one.
                        getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UPDATE_SYSTEM_PROFILE_ERROR, e.getMessage()));
                    }
                }
                break;
            case EVENT_PRECISION_PRICE_START:
                if (msg.obj != null) {
                    mSysProfile = new SystemProfile();
                    mSysProfile.setPricePrecision(Integer.valueOf(msg.obj.toString()));
                    try {
                        if (mSysProfileManager.commitProfile(mSysProfile)) {
                            getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_PRECISION_PRICE_END, msg.obj));
                        } else {
                            getUiHandler().sendEmptyMessage(EVENT_PRECISION_PRICE_ERROR);
                        }
                    } catch (YSException e) {
                        e.printStackTrace();
                        getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UPDATE_SYSTEM_PROFILE_ERROR, e.getMessage()));
                    }
                }
                break;
            case EVENT_CHECK_INVENTORY_START:
                if (msg.obj != null) {
                    mSysProfile = new SystemProfile();
                    // msg.obj is the Boolean posted by the switch listener; converting it through
                    // its string form gives back the same value.
                    mSysProfile.setRequiredCheckStore(Boolean.valueOf(msg.obj
                            .toString()));
                    try {
                        if (mSysProfileManager.commitProfile(mSysProfile)) {
                            getUiHandler().sendEmptyMessage(EVENT_CHECK_INVENTORY_END);
                        } else {
                            getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_CHECK_INVENTORY_ERROR));
                        }
                    } catch (YSException e) {
                        e.printStackTrace();
                        // Both failure paths use the same error code; only the thrown case carries
                        // a message, and the UI handler falls back to the network-disconnect text
                        // when the message is empty.
                        getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_CHECK_INVENTORY_ERROR, e.getMessage()));
                    }
                }
                break;

            case EVENT_CHECK_AUTOFILL_START:
                if (msg.obj != null) {
                    mSysProfile = new SystemProfile();
                    Boolean autofill = Boolean.valueOf(msg.obj.toString());
                    mSysProfile.setAutoFillSettAmount(autofill);
                    try {
                        if (mSysProfileManager.commitProfile(mSysProfile)) {
                            getUiHandler().sendEmptyMessage(EVENT_CHECK_AUTOFILL_END);
                        } else {
                            getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_CHECK_AUTOFILL_ERROR));
                        }
                    } catch (YSException e) {
                        e.printStackTrace();
                        getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_CHECK_AUTOFILL_ERROR, e.getMessage()));
                    }
                }

                break;
                
            case EVENT_CHECK_BILL_START:
                // This branch only runs inside HomeActivity; in any other host the message is
                // dropped, and neither END nor ERROR is sent.
                if (msg.obj != null && getActivity() != null
                        && getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).getHomeActivityDatabaseHelper();
                    // The check for pending bills runs only when approval is being switched off;
                    // switching it on commits straight away.
                    if ((boolean) msg.obj == false) {
                        //是否有未审批完成单据
                        boolean hasUncheckedBill = 
                                ((SalesOrderBusiness) BizFactory.getDao(BizFactory.BizType.INVSO)).hasUnchecked() || 
                                ((InvSaManager) BizFactory.getDao(BizFactory.BizType.INVSA)).hasUncheckedBill() ||  
                                ((InvPo2Service) BizFactory.getCommonDao(BizFactory.BizType.INVPO2)).hasUnchecked() ||
                                ((InvPu2Dao) BizFactory.getCommonDao(BizFactory.BizType.INVPU2)).hasUnchecked() ||
                                ((InvoiinItemStore) BizFactory.getDao(BizFactory.BizType.INVOIIN)).hasUnchecked() ||
                                ((InvoioutItemStore) BizFactory.getDao(BizFactory.BizType.INVOIOUT)).hasUnchecked() || 
                                ((TransferRepository) BizFactory.getDao(BizFactory.BizType.TRANSFER)).hasUncheckedBills() ||
                                ((PaymentBusiness) BizFactory.getDao(BizFactory.BizType.PAYMENT)).hasUnchecked() ||
                				((ReceiptBusiness) BizFactory.getDao(BizFactory.BizType.RECEIPT)).hasUncheckedReceipt() ||
                				((OtherInRecordService) BizFactory.getDao(BizFactory.BizType.OTHERIN)).hasUnchecked() ||
                				((OtherExBiz) BizFactory.getDao(BizFactory.BizType.OTHEREX)).hasUnchecked() ||
                				((CapTransManager) BizFactory.getDao(BizFactory.BizType.CAPITALTRANSFER)).hasUnchecked();

                        // Any pending bill blocks the change: the UI handler reverts the switch,
                        // and the method returns early so that no commit is made.
                        if (hasUncheckedBill) {
                            getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_HAS_LOCAL_UNCHECK_BILL_ERROR, msg.obj));
                            return super.procHandlerCallback(msg);
                        }
                    }
                    try {
                        mSysProfile = new SystemProfile();
                        // The same conversion as in the other branches; the earlier (boolean) cast
                        // shows that msg.obj must be a Boolean here.
                        mSysProfile.setBillRequiredCheck(Boolean.valueOf(msg.obj.toString()

                        ));
                        if (mSysProfileManager.commitProfile(mSysProfile)) {
                            getUiHandler().sendEmptyMessage(EVENT_CHECK_BILL_END);
                        } else {
                            getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_CHECK_BILL_ERROR));
                        }
                    } catch (YSException e) {
                        e.printStackTrace();
                        getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_CHECK_BILL_ERROR, e
                                .getMessage()));
                    }

                }
                break;
        }

        return super.procHandlerCallback(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {

            case EVENT_UPDATE_SYSTEM_PROFILE_ERROR:

                // Uses the exception text when present; otherwise it shows the network-disconnect
                // string.
                if (!TextUtils.isEmpty((String) msg.obj)) {
                    SingleToast.showText(getContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                } else {
                    SingleToast.showText(getContext(), getString(R.string.error_network_disconnect), Toast.LENGTH_LONG).show();
                }

                break;
            case EVENT_PRECISION_QTY_END:
                // An empty or null string leaves the current label untouched.
                if (!TextUtils.isEmpty((String) msg.obj)) {
                    tv_precision_qty.setText(msg.obj.toString());
                }
                break;
            case EVENT_PRECISION_QTY_ERROR:
                SingleToast.showText(getContext(), getString(R.string.error_network_disconnect), Toast.LENGTH_LONG).show();
                break;
            case EVENT_PRECISION_PRICE_END:
                if (!TextUtils.isEmpty((String) msg.obj)) {
                    tv_precision_price.setText(msg.obj.toString());
                }
                break;
            case EVENT_PRECISION_PRICE_ERROR:
                SingleToast.showText(getContext(), getString(R.string.error_network_disconnect), Toast.LENGTH_LONG).show();
                break;
            case EVENT_CHECK_INVENTORY_ERROR:
                // Reverts to the opposite of the value that was tried; for example, an attempt to
                // turn inventory checking on (true) sets the switch back to off. Nothing is
                // reverted or shown if no profile was built.
                if (mSysProfile != null && mSysProfile.getRequiredCheckStore() != null) {
                	iv_check_inventory.setCheckedNoBroadcasting(!mSysProfile.getRequiredCheckStore().booleanValue());
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        SingleToast.showText(getContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        SingleToast.showText(getContext(), getString(R.string.error_network_disconnect), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case EVENT_CHECK_BILL_ERROR:
                if (mSysProfile != null
                        && mSysProfile.getBillRequiredCheck() != null) {
                    iv_check_bill
                            .setCheckedNoBroadcasting(!mSysProfile.getBillRequiredCheck());
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                    	SingleToast.showText(getContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                    	SingleToast.showText(getContext(), getString(R.string.error_network_disconnect), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case EVENT_HAS_LOCAL_UNCHECK_BILL_ERROR:
                // msg.obj is the requested value; for example, false (turning off) puts the switch
                // back on, because the stores still hold unapproved bills.
                if (msg.obj != null) {
                    iv_check_bill
                            .setCheckedNoBroadcasting(!((boolean) msg.obj));
					SingleToast.showText(getContext(), getString(R.string.error_has_uncheck_bill), Toast.LENGTH_LONG).show();
                }
                break;
                
            case EVENT_CHECK_AUTOFILL_ERROR:

                // Restores the last known config value, because the failed attempt does not update
                // BusinessConfig here.
                boolean hasChecked = BusinessConfig.getInstance().isAutoFillSettAmount();
                iv_autofill_payreceive.setCheckedNoBroadcasting(hasChecked);
                SingleToast.showText(getContext(), getString(R.string.error_network_disconnect), Toast.LENGTH_LONG).show();
                break;

        }

        return super.uiHandlerCallback(msg);
    }

    @Override
    protected void setDefaultValues() {
        tv_title.setText(getString(R.string.setting));
        tv_precision_price.setText(String
                .valueOf(BusinessConfig.getInstance().getPricePrecision()));
        tv_precision_qty.setText(String
                .valueOf(BusinessConfig.getInstance().getQtyPrecision()));
        if (BusinessConfig.getInstance().isBillRequiredCheck()) {
            iv_check_bill.setChecked(true);
        } else {
            iv_check_bill.setChecked(false);
        }
        if (BusinessConfig.getInstance().isRequiredCheckStore()) {
            iv_check_inventory.setChecked(true);
        } else {
            iv_check_inventory.setChecked(false);
        }

        if (getSynchProductImg()) {
            iv_wifi_sync.setChecked(true);
        } else {
            iv_wifi_sync.setChecked(false);
        }
        
        iv_autofill_payreceive.setChecked(BusinessConfig.getInstance().isAutoFillSettAmount());

        // The precision rows get their click handling here instead of in bindEvents.
        layout_precision_qty.setOnClickListener(this);
        layout_precision_price.setOnClickListener(this);
    }

    @Override
    protected void bindEvents() {

        password_lnlyt.setOnClickListener(this);

        iv_wifi_sync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching image sync off asks for confirmation first; switching it on saves the
                // preference at once. There is no permission check on this switch.
                if (!isChecked) {
                    // 显示确认框
                    showConfirmDialog();
                } else {
                    saveSynchProductImg();
                }
            }
        });
        
        iv_autofill_payreceive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without the "SYSTEM" update right, the switch is put back silently and nothing
                // is posted.
                if(!UserRightManager.getInstance().canUpdate("SYSTEM")) {
                    showToast(getString(R.string.no_permisssion_update2,getString(R.string.system_profile)));
                    iv_autofill_payreceive.setCheckedNoBroadcasting(!isChecked);
                } else {
                    getProcHandler().sendMessage(getProcHandler().obtainMessage(EVENT_CHECK_AUTOFILL_START, isChecked));
                }
            }
        });
        iv_check_bill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(!UserRightManager.getInstance().canUpdate("SYSTEM")) {
                    showToast(getString(R.string.no_permisssion_update2,getString(R.string.system_profile)));
                    iv_check_bill.setCheckedNoBroadcasting(!isChecked);
                } else {
                    // The Boolean isChecked becomes msg.obj, which the EVENT_CHECK_BILL_START
                    // branch casts to boolean.
                    getProcHandler().sendMessage(getProcHandler().obtainMessage(EVENT_CHECK_BILL_START, isChecked));
                }
            }
        });

        iv_check_inventory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(!UserRightManager.getInstance().canUpdate("SYSTEM")) {
                    showToast(getString(R.string.no_permisssion_update2,getString(R.string.system_profile)));
                    iv_check_inventory.setCheckedNoBroadcasting(!isChecked);
                } else {
                    getProcHandler().sendMessage(getProcHandler().obtainMessage(EVENT_CHECK_INVENTORY_START, isChecked));
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mComeBackHomeCallback != null) {
                    mComeBackHomeCallback.onComeBackHome(100);
                }
            }
        });

        rl_setting_clean_data.setOnClickListener(this);
        rl_setting_backup.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        displayPasswordState();
    }

    /**
     * Shows a numeric input dialog whose confirm button posts requestCode, with the typed text as
     * obj, to the proc handler. The request code doubles as the START message code, so it must be
     * one of the precision START constants. The dialog is dismissed only when the input passes
     * isRightInput; otherwise an error toast is shown.
     */
    private void showCustomDialog(String title, String inputText,final int requestCode) {
        if (mBuilder == null) {
            mBuilder = new CustomDialog.Builder(getActivity());
        }
        mBuilder.setTitle(title);
        mBuilder.setEditMode();
        mBuilder.setInputText(inputText);
        mBuilder.setPositiveButton(getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isRightInput(requestCode)) {
                            getProcHandler().sendMessage(getProcHandler().obtainMessage(requestCode, mBuilder.getInputText()));
                            dialog.dismiss();
                        } else {
                        	SingleToast.showTextRes(mContext, R.string.error_input, Toast.LENGTH_LONG).show();
                        }
                    }
                });

        mBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        mBuilder.create().show();
        // The edit text is configured after the dialog is created and shown, and it is
        // null-checked because the builder may not have provided one.
        if(mBuilder.getEditText() != null) {
            mBuilder.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            mBuilder.getEditText().setSelectAllOnFocus(true);
        }
        // The keyboard is opened after a 100 ms delay on the UI handler.
        InputViewUtil.showSoftInputDelayed(getUiHandler(), getContext(), mBuilder.getEditText(), 100L);
    }

    /**
     * Accepts only an integer that is at least the current precision, so precision can be raised
     * but never lowered here. For example, with a current price precision of 2, "1" is rejected,
     * "2" and "4" pass, and "abc" throws NumberFormatException, which is caught and returns false.
     * Any other request code is rejected.
     */
    private boolean isRightInput(int requestCode) {
        boolean flag = false;
        try {
            if ((EVENT_PRECISION_PRICE_START == requestCode)) {
                if (Integer.valueOf(mBuilder.getInputText()) >= BusinessConfig.getInstance().getPricePrecision()) {
                    flag = true;
                }
            } else if (EVENT_PRECISION_QTY_START == requestCode) {
                if (Integer.valueOf(mBuilder.getInputText()) >= BusinessConfig.getInstance().getQtyPrecision()) {
                    flag = true;
                }
            } else {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_precision_qty: {
                if (UserRightManager.getInstance().canUpdate("SYSTEM")) {
                    String title = getString(R.string.update_precision_qty) + getString(R.string.precision_warning);
                    // The dialog is pre-filled with the current quantity precision, which
                    // isRightInput also uses as the lower bound.
                    String inputText = String.valueOf(BusinessConfig.getInstance().getQtyPrecision());
                    showCustomDialog(title, inputText, EVENT_PRECISION_QTY_START);
                } else {
                    showToast(getString(R.string.no_permisssion_update2,getString(R.string.system_profile)));
                }
                break;
            }

            case R.id.layout_precision_price: {
                if (UserRightManager.getInstance().canUpdate("SYSTEM")) {
                    String title = getString(R.string.update_precision_price) + getString(R.string.precision_warning);
                    String inputText = String.valueOf(BusinessConfig.getInstance().getPricePrecision());
                    showCustomDialog(title, inputText, EVENT_PRECISION_PRICE_START);
                } else {
                    showToast(getString(R.string.no_permisssion_update2,getString(R.string.system_profile)));
                }
                break;
            }
            case R.id.set_main_item_password_lnlyt:
                onPasswordClick(v);
                break;
            case R.id.layout_wifi_sync:
                // The toggle goes through setChecked, so the switch's own listener does the real
                // work.
                boolean isCheck = iv_wifi_sync.isChecked();
                iv_wifi_sync.setChecked(isCheck ? false : true);
                break;
            case R.id.layout_autofill_payreceive:
                boolean autofill = iv_autofill_payreceive.isChecked();
                iv_autofill_payreceive.setChecked(autofill ? false : true);
                
                break;
            case R.id.rl_setting_clean_data:
                showCleanDataDialog();
                break;
            case R.id.rl_setting_backup:
                startActivity(new Intent(getActivity(), BackupSettingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * After confirmation, the dialog is cancelled first and then the clear task starts.
     */
    private void showCleanDataDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_content_clean_data, null);
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(R.string.clean_data_title_tips).setCustomView(view).
                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        cleanData();
                    }
                }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void cleanData() {
        // The host activity must be a BaseFragmentActivity, otherwise this cast throws
        // ClassCastException.
        ClearDataTask clearDataTask = new ClearDataTask((BaseFragmentActivity) getActivity());
        clearDataTask.execute();
    }

    private boolean getSynchProductImg() {
        // When no value is stored yet, image sync defaults to on.
        return sp.getBoolean("synch_product_img", true);
    }

    private void saveSynchProductImg() {
        SharedPreferences.Editor edit = sp.edit();
        // Saves whatever state the switch shows right now, so callers must set the switch before
        // calling this.
        edit.putBoolean("synch_product_img", iv_wifi_sync.isChecked());
        edit.commit();
    }

    // 确认设置开关
    public void showConfirmDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(R.string.zhihui_tip);
        builder.setMessage(R.string.confirm_synch_setting);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                iv_wifi_sync.setChecked(false);
                saveSynchProductImg();
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iv_wifi_sync.setChecked(true);
                        dialog.dismiss();

                    }
                });
        CustomDialog dialogView = builder.create();
        dialogView.setCanceledOnTouchOutside(false);
        dialogView.show();
    }

    private void displayPasswordState() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean opened = sp.getBoolean("app_pwd_enable", false);
        String pwd = sp.getString("app_pwd", "");
        // The flag reads on only when the password is enabled and a non-empty password is stored.
        if (TextUtils.isEmpty(pwd) || !opened) {
            tv_password_flag.setText("关");
        } else {
            tv_password_flag.setText("开");
        }
    }

    /**
     * Sends the user to the modify screen when a password is enabled or one is already stored.
     * Only when neither is true does it open the lock screen with the encode action and record the
     * password event. A missing password reads as null here, but TextUtils.isEmpty treats it the
     * same as the empty default in displayPasswordState.
     */
    private void onPasswordClick(View v) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean opened = sp.getBoolean("app_pwd_enable", false);
        String pwd = sp.getString("app_pwd", null);

        Intent intent = new Intent();
        if (opened) {
            intent.setClass(getActivity(), LockModifiedActivity.class);
        } else {
            if (!opened && !TextUtils.isEmpty(pwd)) {
                intent.setClass(getActivity(), LockModifiedActivity.class);
            } else {
                intent.setClass(getActivity(), LockViewActivity.class);
                intent.setAction("com.dornemex.youshang.android.scm.action.lock_encode");
                EventTracker.onEvent(getContext(), "event_password");
            }
        }
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
