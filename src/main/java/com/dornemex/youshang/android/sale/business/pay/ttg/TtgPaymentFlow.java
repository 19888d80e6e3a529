/*
 * Runs a payment through the external payment app. startPayment converts the amount to cents,
 * builds and encrypts a request map, and launches the app through TtgPayLauncher. handlePayResult
 * later turns the returned intent into a TradeData. The encryption key is this app's own signature
 * hash from SignatureUtils. The two methods share no fields, so the activity must hand its result
 * to handlePayResult itself.
 */
package com.dornemex.youshang.android.sale.business.pay.ttg;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.model.pay.TradeData;
import com.dornemex.youshang.android.sale.model.pay.ttg.TTGTradeResult;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.GsonUtils;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.OrderNoUtils;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class TtgPaymentFlow {

    private static final String logTag = TtgPaymentFlow.class.getSimpleName();

    public void startPayment(BaseFragmentActivity activity, BigDecimal amount) {
        if (activity == null || amount == null) {
            return;
        }
        // The amount times 100 is rounded to zero decimals, so 12.34 gives "1234". An empty string
        // shows a toast and aborts.
        String paraAmount = BigDecimalUtils.roundToPlainString(DecimalUtils.multiply2(amount, AppConstants.HUNDRED), 0);
        if (paraAmount.length() == 0) {
            activity.showToast("金额不能为空");
            return;
        }
        // 需要乘 100
        long shouldPayCost;
        try {
            shouldPayCost = Long.parseLong(paraAmount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            activity.showToast("金额格式不正确");
            return;
        }
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("amount", shouldPayCost + "");
        Random r = new Random();
        // The trade number is "8", then the current time in milliseconds, then a formatted random
        // number below 10000.
        postData.put("trade_no", "8" + System.currentTimeMillis() + String.format("", r.nextInt(10000)));
        postData.put("appId", "1");
        postData.put("showDetail", "1");

        // Failures while hashing, encrypting or launching are only printed, so the user gets no
        // message.
        try {
            //获取调用app包名的签名值
            String signature = SignatureUtils.getSignatureHash(activity, activity.getPackageName());
            //获取含参数的AES加密串
            String data = PosEncryptor.encrypt(GsonUtils.toJson2(postData), signature);
            Logger.debug(logTag, "encodeData:" + data);
            // 0x1123 is passed as reqType, and the launcher's return value is ignored.
            TtgPayLauncher.launchPayApp(activity, data, 0x1123);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Shows the returned message, or a generic error when it is empty. For return code "00" it
     * builds TradeData from the returned data JSON. Any other code, a missing key or a parsing
     * failure returns null.
     */
    @SuppressWarnings("unchecked")
    public TradeData handlePayResult(BaseFragmentActivity activity, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null || activity == null) {
            String returnCode = intent.getStringExtra("");
            String msg = intent.getStringExtra("msg");
            if (TextUtils.isEmpty(msg)) {
                activity.showToast(activity.getString(R.string.error_data));
            } else {
                activity.showToast(msg);
            }

            if ("00".equals(returnCode)) {
                try {
                    Logger.debug(logTag, "return Data:" + intent.getStringExtra("data"));
                    // The data extra is JSON read into a generic map. Its trade_result entry is
                    // itself a JSON string, parsed a second time into TTGTradeResult.
                    Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
                    Map<String, Object> map = (Map<String, Object>) GsonUtils.fromJson2(intent.getStringExtra("data"), mapType);
                    if (map == null || !map.containsKey("")) {
                        return null;
                    }
                    // A value from the reply map is paired with a newly generated unique number.
                    TradeData tradeData = new TradeData((String) map.get(""), OrderNoUtils.generateUniqueNo());
                    Type tradeResultType = new TypeToken<TTGTradeResult>() {}.getType();
                    TTGTradeResult ttgTradeResult = (TTGTradeResult) GsonUtils.fromJson2((String) map.get("trade_result"), tradeResultType);
                    // Without a trade result the TradeData is still returned, with the received
                    // and change amounts left unset.
                    if (ttgTradeResult != null) {
                        tradeData.actual_received = DecimalUtils.parseDecimal(ttgTradeResult.xjsy);
                        tradeData.change_amount = DecimalUtils.parseDecimal(ttgTradeResult.zl);
                    }
                    return tradeData;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            activity.showToast(activity.getString(R.string.error_unknown));
        }
        return null;
    }

}
