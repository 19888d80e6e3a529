/*
 * Runs the online payment dialog for one bill. The cashier either captures the customer's auth
 * code and submits it, or requests a QR code and polls until the payment settles. The auth code
 * can come from scanner key input, a camera scan or typed entry. A payMode value (1 scan, 2 QR, 3
 * typed input, 4 success) picks which of three panels is visible, and each show method sets that
 * mode, refreshes the labels and starts or stops polling. Each submission first replaces the
 * unique number so the caller can rekey its record, then calls PayRouter. If an auth-code request
 * gets no answer within 40 s, or its network call fails, startRefund runs. Results and closing
 * reach the caller only through the optional PayCallback.
 */
package com.dornemex.youshang.android.sale.ui.alipayauth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.pay.PayRouter;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.model.pay.PayInfo;
import com.dornemex.youshang.android.sale.model.pay.PayResult;
import com.dornemex.youshang.android.sale.ui.pay.ScannerKeyInput;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.common.util.MacAddressUtil;
import com.dornemex.youshang.android.scm.common.util.OrderNoUtils;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.squareup.okhttp.Request;
import com.zxing.activity.CaptureActivity;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/*
 * 在线支付交互UI，包括以下功能：<br />
 * 1，扫一扫：向服务器提交授权码<br />
 * 2，二维码收款：显示二维码<br />
 * 3，输入授权码收款：提交授权码<br />
 * 4，收款成功：显示收款结果<br />
 */
public class OnlinePayDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Host context. The camera-scan button casts it to BaseFragmentActivity, so it must be one for
     * that button to work.
     */
    private Context context;

    /**
     * Bill being paid. It supplies the bill number, amount, pay type, settle entry and the unique
     * number, which refreshUniqueNo replaces before every submission.
     */
    private PayInfo payInfo;

    /**
     * When true, the QR switch label is shown and the cancel dialog offers a finish button that
     * closes with finished set to true.
     */
    private boolean finishable;

    /**
     * Optional listener set through setCallback. Every notification checks it for null, and
     * refreshUniqueNo generates no new number when it is absent.
     */
    private PayCallback callback;

    private CustomActionBar actionBar;

    /**
     * Panel shared by scan mode (1) and QR mode (2); showScanView and showQrCodeView change its
     * hint, labels and image to tell the two apart.
     */
    private View scanView;

    private View inputView;

    private View successView;

    private TextView scanBillNoText;

    private TextView inputBillNoText;

    private TextView successBillNoText;

    private TextView scanAmountText;

    private TextView inputAmountText;

    private TextView successAmountText;

    private TextView switchPayText;

    /**
     * Its text doubles as a state marker: onClick treats a label equal to the cancel string, which
     * only showQrCodeView sets, as a cancel request.
     */
    private TextView payInputText;

    private TextView scanHintText;

    private LinearLayout payInputLayout;

    private ImageView qrCodeImage;

    private EditText authCodeEdit;

    private TextView switchScanText;

    private TextView commitAuthCodeText;

    private TextView switchCameraText;

    private TextView successConfirmText;

    // 1：扫一扫，2：二维码收款，3：输入授权码，4：收款成功
    private int payMode = 1;

    /**
     * Receives the ACTION_DOWN key events that dispatchKeyEvent routes to it in scan mode, and
     * reports a finished code to submitAuthCode.
     */
    private ScannerKeyInput scanKeyHandler;

    /**
     * Message what 0 runs one payment query for polling. What 100 runs startRefund and is posted
     * with a 40 s delay when an auth-code submission starts.
     */
    private Handler handler;

    /**
     * One instance serves every poll query, so its result handling applies to whichever unique
     * number payInfo holds at that moment.
     */
    private PollCallback pollCallback;

    /**
     * Timer.cancel leaves a Timer unusable, so stopPolling nulls it and startPolling builds a new
     * one.
     */
    private Timer pollTimer;

    /**
     * A TimerTask can be scheduled only once, so it is nulled on stop and recreated on start as
     * well.
     */
    private TimerTask pollTask;

    // 提交授权码后、交易完成前为true，此时切换模式需先确认
    private boolean paying;

    /**
     * Built lazily by showMessage and reused for every later message.
     */
    private android.support.v7.app.AlertDialog.Builder alertBuilder;

    private static final String TAG = OnlinePayDialog.class
        .getSimpleName();

    /**
     * Appended to the mode title for WEIXIN payments; alipaySuffix plays the same role for ALIPAY.
     */
    private String wechatSuffix = "（微信）";

    private String alipaySuffix = "（支付宝）";

    /**
     * initViews must run before initState, because showScanView writes into the views that
     * initViews looks up. bindActions then attaches listeners to those same views.
     */
    public OnlinePayDialog(Context context, PayInfo payInfo, boolean finishable) {
        super(context);
        this.context = context;
        this.payInfo = payInfo;
        this.finishable = finishable;
        initHelpers();
        initViews();
        initState();
        bindActions();
    }

    private void initHelpers() {
        scanKeyHandler = new ScannerKeyInput(new ScannerKeyInput.ScanCallback() {

            @Override
            public void onScanned(String scannedCode) {
                Logger.e("tag", "auth code scanned");
                // Empty codes are dropped, so a stray key sequence submits nothing.
                if (!TextUtils.isEmpty(scannedCode)) {
                    submitAuthCode(scannedCode);
                }
            }
        });
        handler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    // Without a unique number this tick sends no query, and the next timer tick
                    // checks again.
                    if (payInfo != null && !TextUtils.isEmpty(payInfo.getUniqueNo())) {
                        PayRouter.getInstance().queryPayment(payInfo.getUniqueNo(),
                            pollCallback);
                    }
                    break;
                // REFUND
                case 100:
                    // Reached only when an auth-code request has not finished within 40 s. Its
                    // onFinish, onSuccess and onFailure each remove this message.
                    startRefund();
                    break;
                default:
                    break;
                }
            }
        };
        // Created here, but startPolling replaces it after any stopPolling.
        pollTimer = new Timer();
        pollCallback = new PollCallback();
    }

    private void initViews() {
        getWindow().setLayout(
            context.getResources().getDimensionPixelSize(R.dimen.sale_recharge_dialog_width_m),
            LinearLayout.LayoutParams.WRAP_CONTENT);
        // The bill number and amount views use the same ids in each panel, so each lookup is made
        // inside its own panel root.
        View root = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.sale_dialog_online_pay, null);
        actionBar = (CustomActionBar)root.findViewById(R.id.custom_actionbar);
        scanView = root.findViewById(R.id.view_scan_authcode);
        inputView = root.findViewById(R.id.view_input_authcode);
        successView = root.findViewById(R.id.view_pay_success);
        scanBillNoText = (TextView)scanView.findViewById(R.id.txt_bill_no);
        inputBillNoText = (TextView)inputView.findViewById(R.id.txt_bill_no);
        successBillNoText = (TextView)successView.findViewById(R.id.txt_bill_no);
        scanAmountText = (TextView)scanView.findViewById(R.id.txt_bill_amount);
        inputAmountText = (TextView)inputView.findViewById(R.id.txt_bill_amount);
        successAmountText = (TextView)successView.findViewById(R.id.txt_bill_amount);
        switchPayText = (TextView)scanView.findViewById(R.id.txt_switch_pay);
        switchCameraText = (TextView)scanView.findViewById(R.id.txt_switch_camera);
        payInputText = (TextView)scanView.findViewById(R.id.txt_pay_input);
        payInputLayout = (LinearLayout)scanView.findViewById(R.id.ll_pay_input);
        scanHintText = (TextView)scanView.findViewById(R.id.txt_scan_hint);
        qrCodeImage = (ImageView)scanView.findViewById(R.id.img_qrcode);
        authCodeEdit = (EditText)inputView.findViewById(R.id.edit_authcode);
        switchScanText = (TextView)inputView.findViewById(R.id.txt_switch_scan);
        commitAuthCodeText = (TextView)inputView.findViewById(R.id.txt_commit_authcode);
        successConfirmText = (TextView)successView.findViewById(R.id.txt_success_confirm);
        if (finishable) {
            switchPayText.setVisibility(View.VISIBLE);
        } else {
            switchPayText.setVisibility(View.GONE);
        }
        // The camera-scan button appears only where PosSettings reports weipass. showQrCodeView
        // hides it, and showScanView shows it again under the same condition.
        if (PosSettings.getInstance().isWeipass()) {
            switchCameraText.setVisibility(View.VISIBLE);
        } else {
            switchCameraText.setVisibility(View.GONE);
        }
        setContentView(root);
    }

    private void initState() {
        showScanView();
    }

    /**
     * The title is the mode string plus the pay-type suffix; for example, mode 2 with ALIPAY gives
     * the QR string followed by alipaySuffix. Other pay types, and mode 4, leave the title as it
     * was.
     */
    private void updateTitle() {
        if (payInfo.getPayType() == PayResult.PAYTYPE.WEIXIN) {
            switch (payMode) {
                case 1:
                    actionBar.setTxtTitle(context.getString(R.string.sale_pay_scan) + wechatSuffix);
                    break;
                case 2:
                    actionBar.setTxtTitle(context.getString(R.string.sale_pay_qrcode) + wechatSuffix);
                    break;
                case 3:
                    actionBar.setTxtTitle(context.getString(R.string.sale_input_authcode) + wechatSuffix);
                    break;
                default:
                    break;
            }
        } else if (payInfo.getPayType() == PayResult.PAYTYPE.ALIPAY) {
            switch (payMode) {
                case 1:
                    actionBar.setTxtTitle(context.getString(R.string.sale_pay_scan) + alipaySuffix);
                    break;
                case 2:
                    actionBar.setTxtTitle(context.getString(R.string.sale_pay_qrcode) + alipaySuffix);
                    break;
                case 3:
                    actionBar.setTxtTitle(context.getString(R.string.sale_input_authcode) + alipaySuffix);
                    break;
                default:
                    break;
            }
        }
    }

    private void bindActions() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {

            @Override
            public void onRightClick() {
                // nothing
            }

            @Override
            public void onBackClick() {
                // After success, back closes at once and reports finished false. In any other mode
                // it asks first through showCancelDialog.
                if (payMode == 4) {
                    if (callback != null) {
                        callback.onPayClosed(payInfo.getSettleEntry(), false);
                    }
                    dismiss();
                } else {
                    showCancelDialog();
                }
            }
        });
        switchPayText.setOnClickListener(this);
        switchScanText.setOnClickListener(this);
        commitAuthCodeText.setOnClickListener(this);
        successConfirmText.setOnClickListener(this);
        payInputLayout.setOnClickListener(this);
        switchCameraText.setOnClickListener(this);
    }

    /**
     * Continue only closes this prompt, because its listener is null. Change-way stops polling,
     * reports cancellation and dismisses. Finish, offered only when finishable, reports a close
     * with finished true without stopping polling itself; dismiss does that.
     */
    private void showCancelDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
            context);
        builder.setMessage(context
            .getString(R.string.sale_cancel_pay));
        builder.setPositiveButton(context.getString(R.string.sale_continue_pay), null);
        builder.setNegativeButton(context.getString(R.string.sale_change_pay_way), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopPolling();
                if (callback != null) {
                    callback.onPayCanceled(payInfo.getSettleEntry());
                }
                dismiss();
            }
        });
        if (finishable) {
            builder.setNeutralButton(context.getString(R.string.sale_finish_pay),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onPayClosed(payInfo.getSettleEntry(), true);
                        }
                        dismiss();
                    }
                });
        }
        builder.create().show();
    }

    /**
     * Clears the QR code through the callback, stops polling and removes every handler message,
     * including a pending what 100. As a result, no later poll tick or 40 s refund trigger fires
     * from this dialog after it closes.
     */
    @Override
    public void dismiss() {
        notifyQrCode(null);
        stopPolling();
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    private void notifyQrCode(Bitmap bitmap) {
        if (callback != null) {
            callback.onQrCodeReady(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txt_switch_pay:
            // Leaving QR mode, or switching while an auth-code request is in flight, needs
            // confirmation through confirmCancelPay first.
            if (payMode == 2 || paying) {
                confirmCancelPay(new ConfirmAction() {

                    @Override
                    public void confirm() {
                        switchPayMode();
                    }
                });
            } else {
                switchPayMode();
            }
            break;
        case R.id.txt_switch_scan:
            if (paying) {
                confirmCancelPay(new ConfirmAction() {

                    @Override
                    public void confirm() {
                        // Clears the typed code and hides the keyboard before returning to scan
                        // mode, so a later visit to input mode starts empty.
                        authCodeEdit.setText("");
                        hideKeyboard();
                        showScanView();
                    }
                });
            } else {
                authCodeEdit.setText("");
                hideKeyboard();
                showScanView();
            }
            break;
        case R.id.txt_commit_authcode:
            // Surrounding spaces are trimmed. If the code is then empty, an error toast is shown
            // and nothing is submitted.
            String authCode = authCodeEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(authCode)) {
                submitAuthCode(authCode);
            } else {
                showToast(R.string.sale_input_authcode_error);
            }
            break;
        case R.id.ll_pay_input:
            // In QR mode this label reads cancel, so the click opens the cancel dialog. In scan
            // mode the same layout switches to typed input.
            if (context.getString(R.string.cancel).equals(payInputText.getText().toString())) {
                showCancelDialog();
            } else {
                if (paying) {
                    confirmCancelPay(new ConfirmAction() {

                        @Override
                        public void confirm() {
                            showInputView();
                        }
                    });
                } else {
                    showInputView();
                }
            }
            break;
        case R.id.txt_switch_camera:
            // Request code 1000 identifies this scan to the host activity, which must be a
            // BaseFragmentActivity.
            Intent capture = new Intent(context, CaptureActivity.class);
            capture.putExtra("KEY_IS_JALRARIX", true);
            ((BaseFragmentActivity)context).startActivityForResult(capture, 1000);
            break;
        case R.id.txt_success_confirm:
            if (callback != null) {
                callback.onPayClosed(payInfo.getSettleEntry(), false);
            }
            dismiss();
            break;
        }
    }

    /**
     * Toggles only between scan (1) and QR (2); from modes 3 and 4 it does nothing. Leaving QR
     * mode also clears the QR code the caller was shown.
     */
    private void switchPayMode() {
        if (payMode == 1) {
            showQrCodeView();
        } else if (payMode == 2) {
            showScanView();
            notifyQrCode(null);
        }
    }

    /**
     * Hides the other panels, resets the labels for scan mode and shows the scanner placeholder
     * image. It stops polling because scan mode waits for key input instead.
     */
    private void showScanView() {
        if (successView.getVisibility() == View.VISIBLE) {
            successView.setVisibility(View.GONE);
        }
        if (inputView.getVisibility() == View.VISIBLE) {
            inputView.setVisibility(View.GONE);
        }
        if (scanView.getVisibility() != View.VISIBLE) {
            scanView.setVisibility(View.VISIBLE);
        }
        if (PosSettings.getInstance().isWeipass()) {
            switchCameraText.setVisibility(View.VISIBLE);
        }
        scanBillNoText.setText(payInfo.getBillNo());
        scanAmountText.setText(payInfo.getAmount().toPlainString());
        scanHintText.setText(context.getString(
            R.string.sale_pay_scan_hint));
        payInputText.setText(context
            .getString(R.string.sale_to_input_authcode));
        payInputText.setCompoundDrawablesWithIntrinsicBounds(context
            .getResources().getDrawable(R.drawable.ic_sale_pay_input), null, null,
            null);
        switchPayText.setText(context
            .getString(R.string.sale_pay_mode_qrcode));
        // payMode must be set before updateTitle, which reads it.
        payMode = 1;
        updateTitle();
        qrCodeImage.setImageResource(R.drawable.ic_sale_pay_scanner);
        stopPolling();
    }

    /**
     * Entering QR mode requests a new code at once. The grey placeholder stays until QrCodeTask
     * delivers a bitmap.
     */
    private void showQrCodeView() {
        if (successView.getVisibility() == View.VISIBLE) {
            successView.setVisibility(View.GONE);
        }
        if (inputView.getVisibility() == View.VISIBLE) {
            inputView.setVisibility(View.GONE);
        }
        if (scanView.getVisibility() != View.VISIBLE) {
            scanView.setVisibility(View.VISIBLE);
        }
        switchCameraText.setVisibility(View.GONE);
        scanBillNoText.setText(payInfo.getBillNo());
        scanAmountText.setText(payInfo.getAmount().toPlainString());
        scanHintText.setText(context.getString(
            R.string.sale_pay_qrcode_hint));
        payInputText.setText(context.getString(R.string.cancel));
        payInputText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        switchPayText.setText(context
            .getString(R.string.sale_switch_to_scan));
        payMode = 2;
        updateTitle();
        qrCodeImage.setImageResource(R.color.sale_bg_grey);
        submitQrCode();
    }

    /**
     * Typed-entry mode. Polling is stopped because only QR mode relies on it.
     */
    private void showInputView() {
        if (successView.getVisibility() == View.VISIBLE) {
            successView.setVisibility(View.GONE);
        }
        if (scanView.getVisibility() == View.VISIBLE) {
            scanView.setVisibility(View.GONE);
        }
        if (inputView.getVisibility() != View.VISIBLE) {
            inputView.setVisibility(View.VISIBLE);
        }
        inputBillNoText.setText(payInfo.getBillNo());
        inputAmountText.setText(payInfo.getAmount().toPlainString());
        payMode = 3;
        updateTitle();
        stopPolling();
    }

    /**
     * Success mode, reached from both submitAuthCode and PollCallback. It leaves the title
     * unchanged and stops polling.
     */
    private void showSuccessView() {
        if (scanView.getVisibility() == View.VISIBLE) {
            scanView.setVisibility(View.GONE);
        }
        if (inputView.getVisibility() == View.VISIBLE) {
            inputView.setVisibility(View.GONE);
        }
        if (successView.getVisibility() != View.VISIBLE) {
            successView.setVisibility(View.VISIBLE);
        }
        successBillNoText.setText(payInfo.getBillNo());
        successAmountText.setText(payInfo.getAmount().toPlainString());
        payMode = 4;
        stopPolling();
    }

    /**
     * In scan mode each ACTION_DOWN goes to the scanner input and is reported as handled. Key-up
     * events, and every event in other modes, take the normal dispatch path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 扫码模式下，按下事件交给扫码输入处理
        boolean dispatched = true;
        if (payMode == 1 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scanKeyHandler.onKeyEvent(event);
        } else {
            dispatched = super.dispatchKeyEvent(event);
        }
        return dispatched;
    }

    /**
     * Runs only when a callback is set. The caller gets the old and new numbers before payInfo is
     * updated, so it can rekey the settle entry. Without a callback, the same unique number is
     * reused across submissions.
     */
    private void refreshUniqueNo() {
        if (callback != null) {
            String newUniqueNo = OrderNoUtils.generateUniqueNo();
            callback.onUniqueNoChanged(payInfo.getSettleEntry(),
                payInfo.getUniqueNo(), newUniqueNo);
            payInfo.setUniqueNo(newUniqueNo);
        }
    }

    /**
     * Public entry for a code scanned outside the dialog; empty results are dropped.
     */
    public void onScanResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            submitAuthCode(result);
        }
    }

    /**
     * paying is set before the request and cleared in onFinish, so mode switches made during the
     * request ask for confirmation.
     */
    private void submitAuthCode(String authCode) {
        // 将paying置为true
        paying = true;

        refreshUniqueNo();
        // The amount is sent as the intValue of the amount times 100, so 12.34 becomes 1234;
        // intValue drops any remaining fraction.
        PayRouter.getInstance().submitPaymentFull(payInfo.getUniqueNo(),
            payInfo.getBillName(), payInfo.getBillDesc(),
            payInfo.getPayType().getPayname(),
            authCode,
            DecimalUtils.multiply2(new BigDecimal(100), payInfo.getAmount())
                .intValue(),
            MacAddressUtil.getMacAddress(), new JsonResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    // Arms the 40 s timeout. If nothing removes what 100 by then, the handler runs
                    // startRefund.
                    handler.sendEmptyMessageDelayed(100, 40000);
                    showLoading();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // 将paying置为false
                    handler.removeMessages(100);
                    Logger.debug(TAG, "pay finish");
                    hideLoading();
                    paying = false;
                }

                @Override
                public void onSuccess(Object response) {
                    handleResponse((JSONObject)response);
                }

                public void handleResponse(JSONObject response) {
                    handler.removeMessages(100);
                    // The timeout is cleared first in every case; after that, responses that
                    // arrive once the dialog has closed are ignored.
                    if (isShowing()) {
                        String returnCode = response.optString("returnCode");
                        // returnCode 0 means success. Code 10 shows a fixed auth-failure message.
                        // Any other code shows the server's returnMsg and stays in the current
                        // mode.
                        if ("0".equals(returnCode)) {
                            // The caller receives the result, built from the response's tradeNo
                            // and payTrxid plus the current unique number, before the success
                            // panel appears.
                            if (callback != null) {
                                // pay_trxid和out_trade_no为两个独立字段
                                PayResult result = new PayResult();
                                result.setOut_trade_no(response.optString("tradeNo"));
                                result.setUnique_no(payInfo.getUniqueNo());
                                result.setReturn_code("0");
                                result.setPay_trxid(response.optString("payTrxid"));
                                callback.onPaySucceeded(payInfo.getSettleEntry(), result);
                            }
                            showSuccessView();
                        } else if ("10".equals(returnCode)) {
                            showToast(context.getString(R.string.sale_pay_auth_failed));
                        } else {
                            showToast(response.optString("returnMsg"));
                        }
                    }
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    handler.removeMessages(100);
                    // When the dialog is showing, a network failure runs startRefund immediately
                    // instead of waiting for the 40 s timeout.
                    if (isShowing()) {
                        showToast(context.getString(R.string.error_network));
                        startRefund();
                    }
                }
            });
    }

    /**
     * Calls submitPaymentWithAmount keyed by the current unique number, with the same amount times
     * 100. Any successful response, whatever it contains, reports cancellation, dismisses and
     * shows the error-return tip. A failed request only shows a toast and leaves the dialog open.
     */
    private void startRefund() {
        PayRouter.getInstance().submitPaymentWithAmount(null, DecimalUtils
            .multiply2(new BigDecimal(100), payInfo.getAmount()).intValue(),
            MacAddressUtil.getMacAddress(), payInfo.getUniqueNo(), null,
            new JsonResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    Logger.debug(TAG, "start to refund");
                    showLoadingMessage(context.getString(
                        R.string.sale_member_refund_message));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Logger.debug(TAG, "refund pay finish");
                    hideLoading();
                }

                @Override
                public void onSuccess(Object response) {
                    handleResponse((JSONObject)response);
                }

                public void handleResponse(JSONObject response) {
                    Logger.debug(TAG, "refund response = " + response.toString());
                    if (callback != null) {
                        callback.onPayCanceled(payInfo.getSettleEntry());
                    }
                    dismiss();
                    showMessage(context.getString(
                        R.string.sale_pay_error_return_tip));
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    showToast(context
                        .getString(R.string.sale_member_refund_amount_fail));
                }
            });

    }

    /**
     * Reuses one lazily built builder. Each show call makes a new dialog carrying the latest
     * message and an OK button.
     */
    private void showMessage(String text) {
        if (alertBuilder == null) {
            alertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
            alertBuilder.setPositiveButton(context.getString(R.string.ok), null);
        }
        alertBuilder.setMessage(text);
        alertBuilder.show();
    }

    /**
     * Records the fresh unique number so a late response can be recognised. A response is dropped
     * if it arrives after the mode changed, after the dialog closed, or after a newer submission
     * replaced the number.
     */
    private void submitQrCode() {
        refreshUniqueNo();
        final String submittedUniqueNo = payInfo.getUniqueNo();
        PayRouter.getInstance().submitPaymentWithType(payInfo.getUniqueNo(),
            payInfo.getBillName(), payInfo.getBillDesc(),
            payInfo.getPayType().getPayname(),
            DecimalUtils.multiply2(new BigDecimal(100), payInfo.getAmount())
                .intValue(),
            MacAddressUtil.getMacAddress(), new JsonResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    showLoading();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoading();
                }

                @Override
                public void onSuccess(Object response) {
                    handleResponse((JSONObject)response);
                }

                public void handleResponse(JSONObject response) {
                    if (payMode != 2 || !isShowing()
                        || !TextUtils.equals(submittedUniqueNo, payInfo.getUniqueNo())) {
                        return;
                    }
                    String returnCode = response.optString("returnCode");
                    // On success, the QR text is rendered off the main thread and payTrxid is
                    // stored on the settle entry, where PollCallback later reads it. Polling then
                    // restarts.
                    if ("0".equals(returnCode)) {
                        String qrCode = response.optString("qrCode");
                        if (!TextUtils.isEmpty(qrCode)) {
                            new QrCodeTask(context, qrCode).execute();
                        }
                        String payTrxid = response.optString("payTrxid");
                        if (payInfo.getSettleEntry() != null) {
                            payInfo.getSettleEntry().setPayTrxid(payTrxid);
                        }
                        // Calling stopPolling first discards any earlier timer and task, since a
                        // TimerTask cannot be scheduled twice. A repeated QR request therefore
                        // never runs two polls at once.
                        stopPolling();
                        startPolling();
                    } else if ("10".equals(returnCode)) {
                        showToast(context.getString(R.string.sale_pay_auth_failed));
                    } else {
                        showToast(response.optString("returnMsg"));
                    }
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    showToast(context.getString(R.string.error_network));
                }
            });
    }

    /**
     * Built with setCancelable(false), so it cannot be dismissed with back. Only the confirm
     * button runs action; cancel just closes.
     */
    private void confirmCancelPay(final ConfirmAction action) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
            context);
        builder.setMessage(R.string.sale_comfirm_cancel_pay);
        builder.setPositiveButton(context.getString(R.string.sure),
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (action != null) {
                        action.confirm();
                    }
                }
            });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Action that runs only after the user confirms in confirmCancelPay.
     */
    public interface ConfirmAction {

        public void confirm();
    }

    public interface PayCallback {

        /**
         * Called with the rendered bitmap, or with null when the QR code should be cleared, as
         * happens on leaving QR mode and on dismiss.
         */
        public void onQrCodeReady(Bitmap bitmap);

        public void onPayCanceled(SettleEntry entry);

        public void onPaySucceeded(SettleEntry entry, PayResult result);

        public void onUniqueNoChanged(SettleEntry entry, String oldUniqueNo, String newUniqueNo);

        /**
         * finished is true only from the finish button in the cancel dialog. Success confirm, and
         * back after success, both pass false.
         */
        public void onPayClosed(SettleEntry entry, boolean finished);
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    // ---------------------------------------------------------- polling

    private void startPolling() {
        // The first query runs 10 s after start, then one every 5 s. The timer thread only posts
        // what 0, so each query starts from the handler's thread.
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        if (pollTask == null) {
            pollTask = new TimerTask() {

                @Override
                public void run() {
                    Message queryMessage = new Message();
                    queryMessage.what = 0;
                    handler.sendMessage(queryMessage);
                }
            };
        }
        if (pollTimer != null && pollTask != null) {
            pollTimer.schedule(pollTask, 10 * 1000, 5 * 1000);
        }
    }

    /**
     * Cancels and nulls both the timer and the task, so the next startPolling builds fresh ones.
     * It does nothing when polling is not running.
     */
    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    /**
     * A failed query stops polling for good. Code 0 reports success using the payTrxid stored on
     * the settle entry. Code 10 shows the auth failure and stops. Any other code leaves the timer
     * running, so the next tick asks again.
     */
    private class PollCallback extends JsonResponseHandler {

        @Override
        public void onFailure(Request request, Exception e) {
            stopPolling();
        }

        @Override
        public void onSuccess(Object response) {
            handlePollResult((JSONObject)response);
        }

        public void handlePollResult(JSONObject response) {
            String returnCode = response.optString("returnCode");
            if ("0".equals(returnCode)) {
                if (callback != null) {
                    // pay_trxid和out_trade_no为两个独立字段
                    PayResult result = new PayResult();
                    result.setOut_trade_no(response.optString("tradeNo"));
                    result.setUnique_no(payInfo.getUniqueNo());
                    result.setReturn_code("0");
                    if (payInfo.getSettleEntry() != null) {
                        result.setPay_trxid(payInfo.getSettleEntry().getPayTrxid());
                    }
                    callback.onPaySucceeded(payInfo.getSettleEntry(), result);
                }
                showSuccessView();
                stopPolling();
            } else if ("10".equals(returnCode)) {
                showToast(context.getString(R.string.sale_pay_auth_failed));
                stopPolling();
            }
        }
    }

    /**
     * Renders the QR content on a background thread. execute passes no params, so the bitmap is
     * built from the content given to the constructor.
     */
    private class QrCodeTask extends AsyncTask<String, Void, Bitmap> {

        private Context context;

        private String qrContent;

        public QrCodeTask(Context context, String qrContent) {
            this.context = context;
            this.qrContent = qrContent;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return createQrBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        protected Bitmap createQrBitmap(String... params) {
            return com.zxing.encoding.EncodingHandler.createQRCode(context, qrContent);
        }

        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The bitmap is dropped if the user left QR mode or closed the dialog during
            // rendering. A null bitmap keeps the grey placeholder but is still passed to the
            // caller.
            if (payMode != 2 || !isShowing()) {
                return;
            }
            if (bitmap != null) {
                qrCodeImage.setImageBitmap(bitmap);
            }
            notifyQrCode(bitmap);
        }
    }
}
