/*
 * Shows a dialog for entering the online payment store number, app id and app key, pre-filled from
 * PosSettings. On confirm it checks that all three are present and writes them into PosSettings.
 * It then sends a verification request through PayRouter for the "allinpay" pay type. A reply with
 * returnCode "0" saves the values to service preferences, makes this the active pay type and
 * closes the dialog. Any other reply, a parse error or a network failure puts the previous
 * PosSettings values back and leaves the dialog open.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.pay.PayRouter;
import com.dornemex.youshang.android.sale.business.pay.scan.PayAuthHelper;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class AllinpayOnlineSettingDialog extends BaseDialog
        implements CustomActionBar.OnActionBarClickListener {
    private static final String TAG = AllinpayOnlineSettingDialog.class.getSimpleName();

    private CustomActionBar actionBar;
    private EditText storeEditText;
    private EditText clientEditText;
    private EditText passwordEditText;


    public AllinpayOnlineSettingDialog(Context context) {
        super(context);
        if (context != null) {
            // The context is stored in the static FeedbackAPI.mContext, and every later inflation
            // and string lookup here reads it from there. That static field therefore holds
            // whichever context was assigned last. With a null context neither initData nor
            // initView runs, and the dialog has no content.
            FeedbackAPI.mContext = context;
            initData();
            initView();
        }
    }

    private void initData() {

    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) FeedbackAPI.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent, so its root layout params are not applied;
        // setContentView attaches it afterwards.
        View view = inflater.inflate(R.layout.sale_dialog_allinpay_settting_online, null, false);
        actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
        actionBar.setOnCustomActionBarClickListener(this);

        storeEditText = (EditText) findView(view, R.id.et_store);
        clientEditText = (EditText) findView(view, R.id.et_client);
        passwordEditText = (EditText) findView(view, R.id.et_password);

        // fillFields must come after the three findView calls because it writes into those
        // EditTexts.
        fillFields();

        setContentView(view);
    }

    private void fillFields() {
        storeEditText.setText(PosSettings.getInstance().getOnlineStoreNo());
        clientEditText.setText(PosSettings.getInstance().getOnlineAppId());
        passwordEditText.setText(PosSettings.getInstance().getOnlineAppKey());

        // This moves the cursor to the end of the store number so typing continues after the
        // stored value.
        storeEditText.setSelection(storeEditText.getText().toString().length());
    }

    @Override
    public void onBackClick() {
        dismiss();
    }

    @Override
    public void onRightClick() {
        // Input is trimmed, so a field holding only spaces counts as empty in submitAuth.
        String storeNo = storeEditText.getText().toString().trim();
        String clientNo = clientEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        submitAuth(storeNo, clientNo, password);
    }

    private void setOnlineSettings(String storeNo, String appId, String appKey) {
        PosSettings.getInstance().setOnlineStoreNo(storeNo);
        PosSettings.getInstance().setOnlineAppId(appId);
        PosSettings.getInstance().setOnlineAppKey(appKey);
    }

    private void submitAuth(String storeNo, String clientNo, String password) {
        // If any one of the three fields is empty, the same toast is shown and the method returns
        // before PosSettings or the network is touched.
        if (TextUtils.isEmpty(storeNo) || TextUtils.isEmpty(clientNo)
                || TextUtils.isEmpty(password)) {
            showToast(FeedbackAPI.mContext.getString(R.string.sale_wechat_store_id_is_null));
            return;
        }

        // The new values are applied to PosSettings for the verification and the previous ones
        // are restored if it does not succeed. Preferences are written only on success.
        final String oldStoreNo = PosSettings.getInstance().getOnlineStoreNo();
        final String oldAppId = PosSettings.getInstance().getOnlineAppId();
        final String oldAppKey = PosSettings.getInstance().getOnlineAppKey();
        setOnlineSettings(storeNo, clientNo, password);

        // The two null arguments are passed as-is, and the outcome arrives only through the
        // handler callbacks. onStart and onFinish wrap the request with the loading indicator.
        PayRouter.getInstance().store(null, null, "allinpay", new JsonResponseHandler() {
            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                try {
                    // Only the exact string "0" counts as success. A different code goes to the
                    // else branch, and a missing key goes to the catch, so both restore the old
                    // values.
                    if ("0".equals(jsonObject.getString("returnCode"))) {
                        AllinpayOnlineSettingDialog.this.showToast(FeedbackAPI.mContext.getString(R.string.sale_auth_success));
                        // The values written here are read back from PosSettings, which at this
                        // point holds the values applied just before the request.
                        PreferencesUtil.getInstance().putStringApply(
                                PreferencesUtil.PrefType.service,
                                "SALE_ALLINPAY_ONLINE_STORE_NO", PosSettings.getInstance().getOnlineStoreNo());
                        PreferencesUtil.getInstance().putStringApply(
                                PreferencesUtil.PrefType.service,
                                "SALE_ALLINPAY_ONLINE_APPID", PosSettings.getInstance().getOnlineAppId());
                        PreferencesUtil.getInstance().putStringApply(
                                PreferencesUtil.PrefType.service,
                                "SALE_ALLINPAY_ONLINE_APPKEY", PosSettings.getInstance().getOnlineAppKey());
                        // isAllinpay is checked before setPayType on the next lines, so it
                        // reflects the previous pay type. The router reset, the clearing of the
                        // other scan-pay config and the SSL socket factory step run only when
                        // switching from a different type.
                        if (!PosSettings.getInstance().isAllinpay()) {
                            PayRouter.reset();
                            PayAuthHelper.clearWechatAlipayConfig();
                            PayAuthHelper.applySslSocketFactory();
                        }
                        PreferencesUtil.getInstance().putStringApply(
                                PreferencesUtil.PrefType.service,
                                "SALE_TRADE_TYPE", "allinpay");
                        PosSettings.getInstance().setPayType("allinpay");
                        AllinpayOnlineSettingDialog.this.dismiss();
                    } else {
                        setOnlineSettings(oldStoreNo, oldAppId, oldAppKey);
                        AllinpayOnlineSettingDialog.this.showToast(FeedbackAPI.mContext.getString(R.string.sale_auth_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setOnlineSettings(oldStoreNo, oldAppId, oldAppKey);
                    AllinpayOnlineSettingDialog.this.showToast(FeedbackAPI.mContext.getString(R.string.sale_auth_fail));
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                AllinpayOnlineSettingDialog.this.showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                AllinpayOnlineSettingDialog.this.hideLoading();
            }

            @Override
            public void onFailure(Request request, Exception error) {
                // A network failure also restores the previous values and shows the network error.
                // The dialog stays open for another try.
                setOnlineSettings(oldStoreNo, oldAppId, oldAppKey);
                AllinpayOnlineSettingDialog.this.showToast(FeedbackAPI.mContext.getString(R.string.error_network));
            }
        });
    }
}
