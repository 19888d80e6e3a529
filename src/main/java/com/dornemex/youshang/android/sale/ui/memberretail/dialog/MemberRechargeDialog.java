/*
 * Lets a cashier top up, or refund from, a retail member's stored balance. The amount is typed or
 * added with the 100/200/300/500 buttons and capped at 10000, and one of four pay channels is
 * chosen. A refund toggle negates the amount and limits the channel to cash. On confirm, WeChat
 * and Alipay first go through an OnlinePayDialog when PosSettings reports Allinpay or isPay, and
 * the payment ids are kept; every other path sends the recharge request straight away. A parsed
 * reply leads to building the receipt on the worker handler, printing it on the main handler and
 * showing a result dialog. A failed or unparsable reply tries to refund the online payment.
 */
package com.dornemex.youshang.android.sale.ui.memberretail.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.store.StoreBindLoader;
import com.dornemex.youshang.android.sale.business.member2.MemberHelper;
import com.dornemex.youshang.android.sale.business.member2.MemberRemoteApi;
import com.dornemex.youshang.android.sale.business.pay.PayRouter;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.memberretail.RechargeReq;
import com.dornemex.youshang.android.sale.model.memberretail.RechargeRes;
import com.dornemex.youshang.android.sale.model.pay.PayInfo;
import com.dornemex.youshang.android.sale.model.pay.PayResult;
import com.dornemex.youshang.android.sale.model.store.StoreInfo;
import com.dornemex.youshang.android.sale.ui.alipayauth.OnlinePayDialog;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.common.print.PrintDispatcher;
import com.dornemex.youshang.android.scm.common.print.ReceiptPrinter;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.MacAddressUtil;
import com.dornemex.youshang.android.scm.common.util.OrderNoUtils;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MemberRechargeDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = MemberRechargeDialog.class.getSimpleName();
    private Context context;
    private MemberRemoteApi rechargeBiz;
    private Member member;

    private CustomActionBar actionBar;

    private TextView nameText;
    private TextView cardNoText;
    private TextView balanceText;

    private EditText amountInput;
    private TextView fixed100Text;
    private TextView fixed200Text;
    private TextView fixed300Text;
    private TextView fixed500Text;

    private ImageView cashIcon;
    private ImageView bankIcon;
    private ImageView wechatIcon;
    private ImageView alipayIcon;

    private LinearLayout cashLayout;
    private LinearLayout bankLayout;
    private LinearLayout wechatLayout;
    private LinearLayout alipayLayout;

    private TextView refundText;

    /**
     * Kept in step with amountInput by the text watcher and by addAmount. It is null until the
     * first entry or button tap, and onRightClick treats null as no amount.
     */
    private BigDecimal amount;
    /**
     * Cap applied both to typed amounts and to amounts added with the quick buttons.
     */
    private BigDecimal maxAmount;
    /**
     * Set only through selectPayType, normally to "Weixin", "Alipay", "Chinaums" or "Cash". It
     * decides both the confirm branch and which channel field fillRechargeReq fills.
     */
    private String payType;
    /**
     * Built once in initData and reused for every submission; fillRechargeReq overwrites its
     * channel and amount fields each time.
     */
    private RechargeReq rechargeReq;
    private RechargeSuccessListener rechargeListener;
    private Drawable refundDrawable;

    // 支付结果相关信息
    private OnlinePayDialog payDialog;
    /**
     * These are set only after a successful online payment and are cleared on every confirm, so
     * they never carry over from one payment to the next within the same dialog.
     */
    private String uniqueBillNo;
    private String tradeNo;
    private String payTrxid;

    public MemberRechargeDialog(Context context, Member member) {
        super(context, 0);

        // With a null context or member the constructor stops before building any view, leaving
        // the dialog empty and its fields null.
        if (context == null || member == null) {
            return;
        }

        this.context = context;
        this.member = member;

        // initData must run before fillMemberInfo, which reads member. initViews must run before
        // fillMemberInfo and bindActions, which use the views. fillMemberInfo also makes Cash the
        // starting channel.
        initData();
        initViews();
        fillMemberInfo();
        bindActions();
        initExtras();
    }

    private void initData() {
        maxAmount = new BigDecimal(10000);
        rechargeBiz = new MemberRemoteApi();
        rechargeReq = new RechargeReq();
        rechargeReq.setBranchid(SaleSession.getInstance().getStoreId());
        // Discount 10 and type 0 are fixed for every request, and the mobile list holds only this
        // member's mobile.
        rechargeReq.setDiscount(10);
        List<String> mobileList = new ArrayList<String>();
        mobileList.add(member.getMobile());
        rechargeReq.setMobile(mobileList);
        rechargeReq.setType(0);
        refundDrawable = getContext().getResources().getDrawable(R.drawable.ic_sale_recharge_refund);
        // Bounds are set to the drawable's intrinsic size before it is attached to refundText in
        // refund mode.
        refundDrawable.setBounds(0, 0, refundDrawable.getIntrinsicWidth(),
                refundDrawable.getIntrinsicHeight());
    }

    private void initViews() {
        LayoutInflater l = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = l.inflate(R.layout.sale_dialog_member_retail_recharge, null);
        // The window width is fixed to the sale_recharge_dialog_width dimension, while the height
        // follows the content.
        getWindow().setLayout(
                context.getResources().getDimensionPixelSize(
                        R.dimen.sale_recharge_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);

        actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);

        nameText = (TextView) findView(view, R.id.txt_name);
        cardNoText = (TextView) findView(view, R.id.txt_card_no);
        balanceText = (TextView) findView(view, R.id.txt_amount);

        amountInput = (EditText) findView(view, R.id.et_recharge_amount);
        fixed100Text = (TextView) findView(view, R.id.txt_100);
        fixed200Text = (TextView) findView(view, R.id.txt_200);
        fixed300Text = (TextView) findView(view, R.id.txt_300);
        fixed500Text = (TextView) findView(view, R.id.txt_500);

        cashIcon = (ImageView) findView(view, R.id.img_cash);
        bankIcon = (ImageView) findView(view, R.id.img_bank);
        wechatIcon = (ImageView) findView(view, R.id.img_wechat);
        alipayIcon = (ImageView) findView(view, R.id.img_alipay);

        cashLayout = (LinearLayout) findView(view, R.id.layout_cash);
        bankLayout = (LinearLayout) findView(view, R.id.layout_bank);
        wechatLayout = (LinearLayout) findView(view, R.id.layout_wechat);
        alipayLayout = (LinearLayout) findView(view, R.id.layout_alipay);

        refundText = (TextView) findView(view, R.id.txt_refund);

        // All eight click targets go to onClick, which switches on the view id.
        fixed100Text.setOnClickListener(this);
        fixed200Text.setOnClickListener(this);
        fixed300Text.setOnClickListener(this);
        fixed500Text.setOnClickListener(this);
        cashLayout.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);

        setContentView(view);
    }

    private void fillMemberInfo() {
        nameText.setText(member.getName());
        cardNoText.setText(member.getMobile());
        balanceText.setText(member.getBalamt());
        selectPayType("Cash");
    }

    private void bindActions() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {

            @Override
            public void onRightClick() {
                // Rejects a null or zero amount; negative values are not rejected here.
                if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0) {
                    showToast(context.getString(R.string.not_amount_range));
                    return;
                }

                // If a cash or card attempt then fails, submitRefund finds uniqueBillNo empty and
                // stops at its guard instead of refunding an earlier payment.
                uniqueBillNo = null;
                tradeNo = null;
                payTrxid = null;

                // The stored SALE_TRADE_TYPE preference is pushed into PosSettings on every
                // confirm, so the isAllinpay and isPay checks below reflect the current setting.
                String payType = PreferencesUtil.getInstance().getString(
                        PreferencesUtil.PrefType.service, "SALE_TRADE_TYPE", "");
                PosSettings.getInstance().setPayType(payType);
                if (PosSettings.getInstance().isAllinpay()
                        || PosSettings.getInstance().isPay()) {
                    // The local payType above shadows the field, so the chosen channel is read
                    // through MemberRechargeDialog.this. The local holds the trade type; the field
                    // holds the channel.
                    if ("Weixin".equals(MemberRechargeDialog.this.payType)) {
                        PayInfo weixinPayInfo = new PayInfo(PayResult.PAYTYPE.WEIXIN);
                        weixinPayInfo.setUniqueNo(OrderNoUtils.generateUniqueNo());
                        String weixinBillNo = OrderNoUtils.generateReturnOrderNo();
                        weixinPayInfo.setBillNo(weixinBillNo);
                        // Under Allinpay the generated bill number is also used as the bill name;
                        // otherwise the name comes from YSApplication.getFdbName().
                        if (PosSettings.getInstance().isAllinpay()) {
                            weixinPayInfo.setBillName(weixinBillNo);
                        } else {
                            weixinPayInfo.setBillName(YSApplication.getFdbName());
                        }
                        weixinPayInfo.setBillDesc(context
                                .getString(R.string.sale_member_recharge_desc));
                        weixinPayInfo.setAmount(amount);

                        // The recharge is not sent here; it waits for onPaySucceeded in startPay.
                        startPay(weixinPayInfo);
                        return;
                    } else if ("Alipay".equals(MemberRechargeDialog.this.payType)) {
                        PayInfo alipayPayInfo = new PayInfo(PayResult.PAYTYPE.ALIPAY);
                        alipayPayInfo.setUniqueNo(OrderNoUtils.generateUniqueNo());
                        String alipayBillNo = OrderNoUtils.generateReturnOrderNo();
                        alipayPayInfo.setBillNo(alipayBillNo);
                        if (PosSettings.getInstance().isAllinpay()) {
                            alipayPayInfo.setBillName(alipayBillNo);
                        } else {
                            alipayPayInfo.setBillName(YSApplication.getFdbName());
                        }
                        alipayPayInfo.setBillDesc(context
                                .getString(R.string.sale_member_recharge_desc));
                        alipayPayInfo.setAmount(amount);

                        startPay(alipayPayInfo);
                        return;
                    } else {
                        submitRecharge();
                        return;
                    }
                }

                // Reached when neither online mode is on, so every channel, WeChat and Alipay
                // included, is recorded without an online payment.
                submitRecharge();
            }

            @Override
            public void onBackClick() {
                MemberRechargeDialog.this.dismiss();
            }
        });

        // After each checked change, the trimmed text is parsed into amount and clamped. Typing
        // 12000 sets amount to 10000 and rewrites the field as "10000" with the cursor at the end.
        // The rewrite triggers the watcher again, but 10000 is not above the cap, so it settles.
        amountInput.addTextChangedListener(new DecimalTextWatcher(6, 2) {
            @Override
            public void onValueChecked() {
                super.onValueChecked();

                String inputContent = amountInput.getText().toString().trim();
                amount = DecimalUtils.parseDecimal(inputContent);
                if (amount.compareTo(maxAmount) > 0) {
                    amount = maxAmount;
                    String amountString = String.valueOf(amount);
                    amountInput.setText(amountString);
                    amountInput.setSelection(amountString.length());
                }
            }
        });

        // Each tap negates the current input and flips the mode. An entry of 150 becomes the
        // formatted form of -150 and refund mode turns on; a second tap negates it back and
        // restores recharge mode. refundText's own selected state records which mode is active.
        refundText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BigDecimal amountByInput = DecimalUtils.parseDecimal(amountInput.getText()
                        .toString().trim());

                BigDecimal refundAmount = DecimalUtils.subtract2(BigDecimal.ZERO, amountByInput);
                String refundAmountString = BigDecimalUtils.formatQuantity(refundAmount);

                amountInput.setText(refundAmountString);
                amountInput.setSelection(refundAmountString.length());

                if (refundText.isSelected()) {
                    selectRechargeMode();
                } else {
                    selectRefundMode();
                }
            }
        });
    }

    private void initExtras() {
    }

    @Override
    protected boolean handleWorkerMessage(Message msg) {
		int what = msg.what;
        switch (what) {
            case 101:
                // Loading the bound store and building the receipt text run on the worker handler;
                // the text then goes to the main handler as message 200.
                StoreInfo storeInfo = StoreBindLoader.findStoreByUser();
                RechargeRes rechargeRes = (RechargeRes) msg.obj;
                String printText = ReceiptPrinter.rechargeReceipt(rechargeRes, storeInfo);
                getMainHandler().sendMessage(getMainHandler().obtainMessage(200, printText));
                break;
			default:
				break;
        }
        return super.handleWorkerMessage(msg);
    }

    @Override
    protected boolean handleMainMessage(Message msg) {
		int what = msg.what;
        switch (what) {
            // context is cast to BaseFragmentActivity for printing, so any other context type
            // throws ClassCastException. The dialog is dismissed only when a listener is
            // registered.
            case 200:
                PrintDispatcher.getInstance().print((BaseFragmentActivity) context, msg.obj, 0);
                if (rechargeListener != null) {
                    rechargeListener.onRechargeSuccess();
                    MemberRechargeDialog.this.dismiss();
                }
                break;
			default:
				break;
        }
        return super.handleMainMessage(msg);
    }

    /**
     * Refund mode disables typing and the quick-add buttons. It hides the WeChat, Alipay and bank
     * options so only cash remains, and forces the Cash channel.
     */
    private void selectRefundMode() {
        refundText.setSelected(true);
        refundText.setTextColor(getContext().getResources().getColor(R.color.sale_text_red));
        amountInput.setEnabled(false);
        refundText.setCompoundDrawablesWithIntrinsicBounds(null, null, refundDrawable, null);

        fixed100Text.setEnabled(false);
        fixed200Text.setEnabled(false);
        fixed300Text.setEnabled(false);
        fixed500Text.setEnabled(false);

        wechatLayout.setVisibility(View.GONE);
        alipayLayout.setVisibility(View.GONE);
        bankLayout.setVisibility(View.GONE);
        selectPayType("Cash");
    }

    /**
     * payType is not changed here, so Cash stays selected after leaving refund mode until the user
     * picks another channel.
     */
    private void selectRechargeMode() {
        refundText.setSelected(false);
        refundText
                .setTextColor(getContext().getResources().getColor(R.color.sale_text_grey_light));
        amountInput.setEnabled(true);
        refundText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        fixed100Text.setEnabled(true);
        fixed200Text.setEnabled(true);
        fixed300Text.setEnabled(true);
        fixed500Text.setEnabled(true);

        wechatLayout.setVisibility(View.VISIBLE);
        alipayLayout.setVisibility(View.VISIBLE);
        bankLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The bank card option maps to the "Chinaums" channel name used by fillRechargeReq.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_100:
                addAmount(100);
                break;
            case R.id.txt_200:
                addAmount(200);
                break;
            case R.id.txt_300:
                addAmount(300);
                break;
            case R.id.txt_500:
                addAmount(500);
                break;
            case R.id.layout_wechat:
                selectPayType("Weixin");
                break;
            case R.id.layout_alipay:
                selectPayType("Alipay");
                break;
            case R.id.layout_cash:
                selectPayType("Cash");
                break;
            case R.id.layout_bank:
                selectPayType("Chinaums");
                break;
        }
    }

    /**
     * Adds to amount, clamps the result to maxAmount and writes the formatted value back with the
     * cursor at the end. For example, 9900 plus 500 gives 10400, which is clamped to 10000.
     */
    private void addAmount(long extra) {
        amount = DecimalUtils.add2(amount, new BigDecimal(extra));
        if (amount.compareTo(maxAmount) > 0) {
            amount = maxAmount;
        }

        amountInput.setText(BigDecimalUtils.formatQuantity(amount));
        amountInput.setSelection(amountInput.getText().toString().trim().length());
    }

    /**
     * All four channel fields are reset to "0" first, so only the chosen channel carries the
     * amount. For Alipay with 200, zfb gets the formatted 200 and weixin, atm and bankcard stay
     * "0". Cash also opens the cash box before the request is sent. An unknown payType returns
     * after the reset, leaving amount and realatm from any earlier call.
     */
    private void fillRechargeReq() {
        rechargeReq.setWeixin("0");
        rechargeReq.setZfb("0");
        rechargeReq.setAtm("0");
        rechargeReq.setBankcard("0");

        if ("Weixin".equals(payType)) {
            rechargeReq.setWeixin(BigDecimalUtils.formatQuantity(amount));
        } else if ("Alipay".equals(payType)) {
            rechargeReq.setZfb(BigDecimalUtils.formatQuantity(amount));
        } else if ("Chinaums".equals(payType)) {
            rechargeReq.setBankcard(BigDecimalUtils.formatQuantity(amount));
        } else if ("Cash".equals(payType)) {
            rechargeReq.setAtm(BigDecimalUtils.formatQuantity(amount));
            PrintDispatcher.getInstance().openCashbox();
        } else {
            return;
        }

        rechargeReq.setAmount(BigDecimalUtils.formatQuantity(amount));
        rechargeReq.setRealatm(BigDecimalUtils.formatQuantity(amount));
    }

    private void startPay(PayInfo payInfo) {
        // The pay dialog cannot be closed by an outside touch or back, so it ends only through its
        // own flow. Only onPaySucceeded with return_code "0" saves the three payment ids and sends
        // the recharge. Every other callback just logs, and no recharge is sent.
        payDialog = new OnlinePayDialog(context, payInfo, false);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setCancelable(false);
        payDialog.setCallback(new OnlinePayDialog.PayCallback() {
            @Override
            public void onUniqueNoChanged(SettleEntry info, String oldNo, String newNo) {
                Logger.info(TAG, "update unique no : from " + oldNo + " to "
                        + newNo);
            }

            @Override
            public void onPaySucceeded(SettleEntry info, PayResult result) {
                Logger.info(TAG, "save pay info");

                if (result != null && "0".equals(result.getReturn_code())) {
                    uniqueBillNo = result.getUnique_no();
                    tradeNo = result.getOut_trade_no();
                    payTrxid = result.getPay_trxid();

                    Logger.info(TAG, "pay success : \n");
                    Logger.info(TAG, "uniqueBillNo : " + uniqueBillNo + "\n");
                    Logger.info(TAG, "tradeNo : " + tradeNo + "\n");
                    Logger.info(TAG, "payTrxid : " + payTrxid + "\n");
                } else {
                    return;
                }

                submitRecharge();
            }

            @Override
            public void onQrCodeReady(Bitmap bitmap) {
                Logger.info(TAG, "update qr code bitmap");

            }

            @Override
            public void onPayClosed(SettleEntry info, boolean paySuccess) {
                Logger.info(TAG, "finish pay");
            }

            @Override
            public void onPayCanceled(SettleEntry info) {
                Logger.info(TAG, "change pay way");

            }
        });
        payDialog.show();
    }

    // 发送充值请求
    private void submitRecharge() {
        // The request is refilled from the current payType and amount each time it is sent.
        fillRechargeReq();
        rechargeBiz.recharge(rechargeReq, new JsonResponseHandler() {

            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingMessage(context.getString(R.string.sale_member_recharge_message));
            }

            @Override
            public void onFailure(Request request, Exception exception) {
                hideLoading();
                // submitRefund's guard stops the refund when no online payment id was saved for
                // this attempt.
                Logger.error(TAG, exception.toString());

                // 退款 如果需要的话
                submitRefund();
            }

            public void handleResponse(JSONObject response) {
                hideLoading();

                // A non-null parse counts as success. The receipt is queued on the worker handler
                // as message 101 and a RechargeResultDialog is shown at once; printing and the
                // listener call follow later on the main handler.
                RechargeRes rechargeRes = MemberHelper.parseRechargeRes(response);
                if (rechargeRes != null) {
                    getWorkerHandler().sendMessage(
                            getWorkerHandler().obtainMessage(101, rechargeRes));

                    new RechargeResultDialog(context, rechargeRes).show();
                } else {
                    showToast(context.getString(R.string.error_network));

                    // 退款 如果需要的话
                    submitRefund();
                }
            }
        });
    }

    private void submitRefund() {
        // Requires a positive amount and a saved uniqueBillNo; otherwise it toasts error_data and
        // sends nothing. So a cash or card recharge, or a negative refund-mode amount, never
        // reaches PayRouter.
        if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0 ||
                TextUtils.isEmpty(uniqueBillNo)) {
            showToast(context.getString(R.string.error_data));
            return;
        }

        // The subtotal is amount multiplied by AppConstants.HUNDRED, and longValue drops any
        // fraction left after multiply2.
        BigDecimal refundAmount = DecimalUtils.multiply2(amount, AppConstants.HUNDRED);
        long refundSubtotal = refundAmount.longValue();
        PayRouter.getInstance().submitPaymentWithAmount(tradeNo, refundSubtotal,
                MacAddressUtil.getMacAddress(), uniqueBillNo, payTrxid, new JsonResponseHandler() {

                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((JSONObject) response);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingMessage(context
                                .getString(R.string.sale_member_refund_message));
                    }

                    @Override
                    public void onFailure(Request request, Exception exception) {
                        // A failed refund call only toasts; the listener is not notified and the
                        // dialog stays open.
                        showToast(context.getString(R.string.sale_member_refund_amount_fail));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
						hideLoading();
                    }

                    public void handleResponse(JSONObject response) {
                        Logger.info(TAG, "refund response = " + response.toString());
                        // returnCode "0" shows a fixed success text and "2" a fixed amount-error
                        // text; "10" or any other code shows the server's returnMsg. Whatever the
                        // code, a registered listener is then notified and the dialog closed.
                        String returnCode = response.optString("returnCode");
                        if ("0".equals(returnCode)) {
                            showToast(context
                                    .getString(R.string.sale_member_refund_amount_success));
                        } else if ("10".equals(returnCode)) {
                            showToast(response.optString("returnMsg"));
                        } else if ("2".equals(returnCode)) {
                            showToast(R.string.sale_return_amount_error);
                        } else {
                            showToast(response.optString("returnMsg"));
                        }

                        if (rechargeListener != null) {
                            rechargeListener.onRechargeSuccess();
                            MemberRechargeDialog.this.dismiss();
                        }
                    }
                });
    }

    /**
     * A known channel selects exactly one icon and its layout. Any other string clears all four
     * and stays in payType, and fillRechargeReq then ignores it.
     */
    private void selectPayType(String type) {
        payType = type;

        if ("Weixin".equals(payType)) {
            cashIcon.setSelected(false);
            bankIcon.setSelected(false);
            wechatIcon.setSelected(true);
            alipayIcon.setSelected(false);

            cashLayout.setSelected(false);
            bankLayout.setSelected(false);
            wechatLayout.setSelected(true);
            alipayLayout.setSelected(false);
        } else if ("Alipay".equals(payType)) {
            cashIcon.setSelected(false);
            bankIcon.setSelected(false);
            wechatIcon.setSelected(false);
            alipayIcon.setSelected(true);

            cashLayout.setSelected(false);
            bankLayout.setSelected(false);
            wechatLayout.setSelected(false);
            alipayLayout.setSelected(true);
        } else if ("Chinaums".equals(payType)) {
            cashIcon.setSelected(false);
            bankIcon.setSelected(true);
            wechatIcon.setSelected(false);
            alipayIcon.setSelected(false);

            cashLayout.setSelected(false);
            bankLayout.setSelected(true);
            wechatLayout.setSelected(false);
            alipayLayout.setSelected(false);
        } else if ("Cash".equals(payType)) {
            cashIcon.setSelected(true);
            bankIcon.setSelected(false);
            wechatIcon.setSelected(false);
            alipayIcon.setSelected(false);

            cashLayout.setSelected(true);
            bankLayout.setSelected(false);
            wechatLayout.setSelected(false);
            alipayLayout.setSelected(false);
        } else {
            cashIcon.setSelected(false);
            bankIcon.setSelected(false);
            wechatIcon.setSelected(false);
            alipayIcon.setSelected(false);

            cashLayout.setSelected(false);
            bankLayout.setSelected(false);
            wechatLayout.setSelected(false);
            alipayLayout.setSelected(false);
        }
    }

    /**
     * Forwards scanned content to the current pay dialog; does nothing until startPay has run at
     * least once.
     */
    public void updateQrCode(String qrContent) {
        if (payDialog != null) {
            payDialog.onScanResult(qrContent);
        }
    }

    /**
     * Without a listener, neither the print path nor the refund path dismisses the dialog.
     */
    public void setRechargeListener(RechargeSuccessListener rechargeListener) {
        this.rechargeListener = rechargeListener;
    }

    public interface RechargeSuccessListener {

        /**
         * Called with no data, after the receipt is sent to print or after a refund reply is
         * handled.
         */
        void onRechargeSuccess();
    }
}
