/*
 * Shows whether WeChat and Alipay direct payment are enabled, each as a toggle-styled label with
 * an optional store id line. onCreateView first paints cached values from the service shared
 * preferences. loadData then asks PayAuthHelper for live state, and its callback repaints the
 * entry named by payType. Tapping a label opens that provider's setting dialog, and dismissing the
 * dialog queries again. Between onCreate and onDestroy the fragment is registered with
 * ErrorCodeNotifier; bus messages are copied onto the UI handler, where what 1012000 resets both
 * entries to off.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.pay.scan.PayAuthHelper;
import com.dornemex.youshang.android.sale.business.pay.PayStatusCodes;
import com.dornemex.youshang.android.sale.ui.alipayauth.AlipayAuthDialog;
import com.dornemex.youshang.android.sale.ui.alipayauth.WechatSettingDialog;
import com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

public class SalePayKingdeeFragment extends BaseFragment implements View.OnClickListener {
    private TextView txtWechatSetting, txtAlipaySetting;
    private SharedPreferences sharedPreferences;
    private TextView txtWechatStoreId;
    private TextView txtAlipayStoreId;

    /**
     * 事件订阅者在类中的标识
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; bus messages reach onEventBusReceive only
        // between the two.
        ErrorCodeNotifier.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sale_pay_info, container, false);
        // initData must run before setDefaultValues, which reads sharedPreferences and would meet
        // a null field otherwise. initView must come before both setDefaultValues and bindEvents,
        // since they use the looked-up views.
        initData();
        initView(rootView);
        setDefaultValues();
        bindEvents();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the view exists, so the callback can repaint the labels; a live result
        // overrides the cached state painted by setDefaultValues.
        loadData();
    }

    private void initData() {
        sharedPreferences = PreferencesUtil.getServiceSharedPreferences();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        txtWechatSetting = findView(rootView, R.id.txt_pay_wechat);
        txtAlipaySetting = findView(rootView, R.id.txt_pay_alipay);
        txtWechatStoreId = findView(rootView, R.id.txt_wechat_pay_store_id);
        txtAlipayStoreId = findView(rootView, R.id.txt_alipay_store_id);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        if (isAdded()) {
            // A missing key falls back to STATUS_FAILED, so a provider never recorded shows as
            // off. The stored store id is read only when the code equals STATUS_SUCCESS; the
            // Alipay block below follows the same rule on its own keys.
            String wechatCode = sharedPreferences.getString("SALE_PAY_WECHAT_CODE", PayStatusCodes.STATUS_FAILED);
            if (PayStatusCodes.STATUS_SUCCESS.equals(wechatCode)) {
                String wechatStoreId = sharedPreferences.getString("SALE_PAY_WECHAT_STORE_ID", "");
                changeStateByAuth(txtWechatSetting, true, txtWechatStoreId, wechatStoreId);
            } else {
                changeStateByAuth(txtWechatSetting, false, txtWechatStoreId, "");
            }
            String alipayCode = sharedPreferences.getString("SALE_PAY_ALIPAY_CODE", PayStatusCodes.STATUS_FAILED);
            if (PayStatusCodes.STATUS_SUCCESS.equals(alipayCode)) {
                String alipayStoreId = sharedPreferences.getString("SALE_PAY_ALIPAY_STORE_ID", "");
                changeStateByAuth(txtAlipaySetting, true, txtAlipayStoreId, alipayStoreId);
            } else {
                changeStateByAuth(txtAlipaySetting, false, txtAlipayStoreId, "");
            }
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        txtAlipaySetting.setOnClickListener(this);
        txtWechatSetting.setOnClickListener(this);
    }

    private void loadData() {
        // The cast requires the host activity to be a BaseFragmentActivity; any other host throws
        // ClassCastException here.
        PayAuthHelper.authorize((BaseFragmentActivity) getActivity(), true, new PayAuthHelper.PayStateCallback() {
            @Override
            public void onResult(boolean isAuth, String storeId, String payType) {
                // Only the exact strings WEIXIN and ALIPAY update a row. Any other payType, null
                // included, is ignored, so one result repaints at most one provider.
                if ("WEIXIN".equals(payType)) {
                    changeStateByAuth(txtWechatSetting, isAuth, txtWechatStoreId, storeId);
                } else if ("ALIPAY".equals(payType)) {
                    changeStateByAuth(txtAlipaySetting, isAuth, txtAlipayStoreId, storeId);
                }
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_pay_wechat: {
                showWechatSettingDialog();
            }
            break;
            case R.id.txt_pay_alipay: {
                showAlipaySettingDialog();
            }
            break;
        }
    }

    /**
     * 事件总线广播接受方法(必须公有)<br>
     *
     * @param message 消息
     */
    @EventBusSubscribe
    public void onEventBusReceive(Message message) {
        // A fresh Message is obtained and filled with the same what, arg1, arg2 and obj, because
        // Android will not enqueue a Message that is already in use. The copy then reaches
        // uiHandlerCallback, where views are updated.
        getUiHandler().sendMessage(getUiHandler().obtainMessage
                (message.what, message.arg1, message.arg2, message.obj));
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            // Sets both providers to off with no store id, without reading preferences or
            // PayAuthHelper.
            case 1012000: {
                refreshPayText();
            }
            break;
        }
        return super.uiHandlerCallback(msg);
    }

    private void refreshPayText() {
        changeStateByAuth(txtWechatSetting, false, txtWechatStoreId, "");
        changeStateByAuth(txtAlipaySetting, false, txtAlipayStoreId, "");
    }

    /**
     * 事件订阅者在类中的撤销
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ErrorCodeNotifier.unregister(this);
    }

    private void showWechatSettingDialog() {
        WechatSettingDialog dialog = new WechatSettingDialog(getActivity());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // Re-queries every time the dialog closes, whether or not anything changed, so the
                // labels follow what was done in the dialog.
                loadData();
            }
        });
        dialog.show();
    }

    private void showAlipaySettingDialog() {
        AlipayAuthDialog dialog = new AlipayAuthDialog(getActivity());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                loadData();
            }
        });
        dialog.show();
    }

    private void changeStateByAuth(TextView txtAuth, boolean isAuth, TextView txtStoreId, String storeId) {
        // getResources and getString need an attached fragment, and an auth callback or bus
        // message can arrive after detach, so nothing is changed then.
        if (isAdded()) {
            if (isAuth) {
                txtAuth.setText(R.string.sale_pay_setting_on);
                txtAuth.setTextColor(getResources().getColor(R.color.sale_text_light_blue));
                txtAuth.setBackgroundResource(R.drawable.seletor_sale_btn_blue_line);
            } else {
                txtAuth.setText(R.string.sale_pay_setting_off);
                txtAuth.setTextColor(getResources().getColor(R.color.white));
                txtAuth.setBackgroundResource(R.drawable.selector_sale_btn_blue);
            }

            // TextUtils.isEmpty treats null like "". A storeId of "S01" is formatted through
            // sale_store_id_and and the line is shown, while null or "" clears the text and
            // removes the line with GONE.
            if (!TextUtils.isEmpty(storeId)) {// 门店
                txtStoreId.setText(getString(R.string.sale_store_id_and, storeId));
                txtStoreId.setVisibility(View.VISIBLE);
            } else {
                txtStoreId.setText("");
                txtStoreId.setVisibility(View.GONE);
            }
        }
    }
}
