/*
 * Shows a dialog for the POS terminal's store number, terminal number and secret key, pre-filled
 * from PosSettings. Confirming captures the trimmed input into fields, shows loading and posts
 * message 101 to the worker handler. initPosDevice then initialises the PosPayManager and stores
 * the values, either in PosConfigStore or in service preferences. It reports back to the main
 * handler with 201 on success or 202 on failure. 201 closes the dialog and 202 keeps it open.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.pay.jalrarix.AllinpayPosConfig;
import com.dornemex.youshang.android.sale.business.pay.jalrarix.PosConfigStore;
import com.dornemex.youshang.android.sale.business.pay.jalrarix.PosPayManager;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.config.StoragePaths;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;

public class AllinpayPosSettingDialog extends BaseDialog
        implements CustomActionBar.OnActionBarClickListener {
    private static final String TAG = AllinpayPosSettingDialog.class.getSimpleName();

    private CustomActionBar actionBar;
    private EditText storeEditText;
    private EditText terminalEditText;
    private EditText secretEditText;

    /**
     * These fields carry the input from onRightClick to initPosDevice and are always set before
     * message 101 is sent. No empty check is made, so empty strings are passed to init unchanged.
     */
    private String storeNo;
    private String terminalNo;
    private String secretKey;


    public AllinpayPosSettingDialog(Context context) {
        super(context);
        if (context != null) {
            FeedbackAPI.mContext = context;
            initView();
        }
    }


    private void initView() {
        LayoutInflater inflater = (LayoutInflater) FeedbackAPI.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sale_dialog_allinpay_settting_pos, null, false);
        actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
        actionBar.setOnCustomActionBarClickListener(this);

        storeEditText = (EditText) findView(view, R.id.et_store);
        terminalEditText = (EditText) findView(view, R.id.et_client);
        secretEditText = (EditText) findView(view, R.id.et_password);

        fillFields();

        setContentView(view);
    }

    private void fillFields() {
        storeEditText.setText(PosSettings.getInstance().getPosStoreNo());
        terminalEditText.setText(PosSettings.getInstance().getPosTerminalNo());
        secretEditText.setText(PosSettings.getInstance().getSecretKey());

        storeEditText.setSelection(storeEditText.getText().toString().length());
    }

    @Override
    public void onBackClick() {
        dismiss();
    }

    @Override
    public void onRightClick() {
        storeNo = storeEditText.getText().toString().trim();
        terminalNo = terminalEditText.getText().toString().trim();
        secretKey = secretEditText.getText().toString().trim();

        showLoading();
        // Message 101 is handled in handleWorkerMessage, which runs initPosDevice. The loading
        // shown just above is hidden only when 201 or 202 comes back.
        getWorkerHandler().sendEmptyMessage(101);
    }

    @Override
    protected boolean handleWorkerMessage(Message msg) {
        // 101 is the only code acted on here. Any other message goes straight to the superclass.
        switch (msg.what) {
            case 101:
                initPosDevice();
                break;
        }
        return super.handleWorkerMessage(msg);
    }

    @Override
    protected boolean handleMainMessage(Message msg) {
        switch (msg.what) {
            case 201:
                // On success the loading is hidden, a toast is shown and the dialog closes. The
                // 202 case leaves the dialog open for another try.
                hideLoading();
                showToast(FeedbackAPI.mContext.getString(R.string.sale_jalrarix_tip_init_success));
                dismiss();
                break;
            case 202:
                hideLoading();
                showToast(FeedbackAPI.mContext.getString(R.string.sale_jalrarix_tip_init_failed));
                break;
        }
        return super.handleMainMessage(msg);
    }

    private void initPosDevice() {
        // A false result from init sends 202 and skips all saving, so neither PosSettings nor
        // storage changes.
        if (PosPayManager.getInstance().init(
                storeNo,
                terminalNo,
                secretKey)) {
            // With external storage mounted, the values are saved as an AllinpayPosConfig together
            // with the service id. PosSettings is updated only if that save returns true, and a
            // failed save reports 202.
            if (StoragePaths.isExternalStorageMounted()) {
                if (PosConfigStore.save(new AllinpayPosConfig(
                        YSApplication.getServiceId(),
                        storeNo,
                        terminalNo,
                        secretKey))) {
                    PosSettings.getInstance().setPosStoreNo(storeNo);
                    PosSettings.getInstance().setPosTerminalNo(terminalNo);
                    PosSettings.getInstance().setSecretKey(secretKey);

                    getMainHandler().sendEmptyMessage(201);
                } else {
                    getMainHandler().sendEmptyMessage(202);
                }
            } else {
                // Without mounted external storage, the values go to service preferences and
                // PosSettings instead. This branch always reports 201.
                PreferencesUtil.getInstance().putStringApply(
                        PreferencesUtil.PrefType.service,
                        "SALE_ALLINPAY_POS_STORE_NO",
                        storeNo);
                PreferencesUtil.getInstance().putStringApply(
                        PreferencesUtil.PrefType.service,
                        "SALE_ALLINPAY_TERMINAL_NO",
                        terminalNo);
                PreferencesUtil.getInstance().putStringApply(
                        PreferencesUtil.PrefType.service,
                        "SALE_ALLINPAY_SECRET_KEY",
                        secretKey);

                PosSettings.getInstance().setPosStoreNo(storeNo);
                PosSettings.getInstance().setPosTerminalNo(terminalNo);
                PosSettings.getInstance().setSecretKey(secretKey);

                getMainHandler().sendEmptyMessage(201);
            }
        } else {
            getMainHandler().sendEmptyMessage(202);
        }
    }
}
