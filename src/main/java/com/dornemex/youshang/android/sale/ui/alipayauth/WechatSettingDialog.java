/*
 * Sends an entered store id through PayRouter.store with the PAYTYPE.WEIXIN pay name and mode
 * "pay". A loading indicator covers the request from onStart to onFinish. When the reply's
 * returnCode is "0", earlier PayRouter and PayAuthHelper state is cleared if PosSettings was not
 * yet in pay mode. The trade type "pay" is then saved in service preferences and in PosSettings,
 * and the dialog closes. Any other reply, or a reply without returnCode, shows the failure toast
 * and keeps the dialog open.
 */
package com.dornemex.youshang.android.sale.ui.alipayauth;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.pay.PayRouter;
import com.dornemex.youshang.android.sale.business.pay.scan.PayAuthHelper;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.model.pay.PayResult;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatSettingDialog extends BaseDialog implements View.OnClickListener {

    /** 标题栏 */
    private CustomActionBar actionBar;
    /** 支付：微信刷卡支付 */
    private TextView payWechatView;
    /** 微信门店标识输入框 */
    private EditText storeIdInput;
    /** 上下文对象 */
    private Context context;

    public WechatSettingDialog(Context context) {
        // bindEvents must follow initViews because it uses actionBar and payWechatView; initState
        // does nothing.
        super(context);
        this.context = context;
        initState();
        initViews();
        bindEvents();
    }

    /**
     * 初始化状态
     */
    private void initState() {
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.sale_dialog_wechat_setting, null);
        actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
        payWechatView = (TextView) view.findViewById(R.id.txt_pay_wechat);
        storeIdInput = (EditText) view.findViewById(R.id.edit_store_id);
        setContentView(view);
    }

    /**
     * 绑定事件
     */
    private void bindEvents() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            // The right action-bar button does nothing here; only the pay entry starts the
            // request.
            @Override
            public void onRightClick() {

            }
        });

        payWechatView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txt_pay_wechat:
            // The id is trimmed, so an id of only spaces counts as empty.
            String storeId = storeIdInput.getText().toString().trim();
            requestWechatPay(storeId);
            break;

        default:
            break;
        }
    }

    /**
     * 请求支付
     */
    private void requestWechatPay(String storeId) {
        // An empty id sends no request and shows the missing-store-id toast instead.
        if (!TextUtils.isEmpty(storeId)) {
            PayRouter.getInstance().store(storeId, PayResult.PAYTYPE.WEIXIN.getPayname(), "pay", new JsonResponseHandler() {
                @Override
                public void onSuccess(Object obj) {
                    handleResult((JSONObject) obj);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showLoading();
                }

                @Override
                public void onFailure(Request request, Exception exception) {
                    showToast(context.getString(R.string.error_network));
                }

                public void handleResult(JSONObject jsonObject) {
                    try {
                        // getString throws JSONException when returnCode is absent; the catch then
                        // shows the failure toast.
                        String returnCode = jsonObject.getString("returnCode");
                        if ("0".equals(returnCode)) {
                            showToast(context.getString(R.string.sale_auth_success));
                            // The reset and config clearing run only when PosSettings was not
                            // already in pay mode, before the mode is switched below.
                            if (!PosSettings.getInstance().isPay()) {
                                PayRouter.reset();
                                PayAuthHelper.clearAllinpayConfig();
                            }
                            // The mode is written to preferences and to PosSettings so both agree;
                            // the dialog closes only on this success path.
                            PreferencesUtil.getInstance().putStringApply(PreferencesUtil.PrefType.service,
                                    "SALE_TRADE_TYPE", "pay");
                            PosSettings.getInstance().setPayType("pay");
                            dismiss();
                        } else {
                            showToast(context.getString(R.string.sale_auth_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(context.getString(R.string.sale_auth_fail));
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Hides the loading indicator that onStart showed.
                    hideLoading();
                }
            });
        } else {
            showToast(context.getString(R.string.sale_wechat_store_id_is_null));
        }
    }
}
