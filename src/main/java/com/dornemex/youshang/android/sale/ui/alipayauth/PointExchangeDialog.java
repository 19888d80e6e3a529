/*
 * Lets a cashier turn a member's points into a cash amount for the current sale, keeping a points
 * field and an amount field in step. setTotalAmount stores the sale total and posts worker message
 * 100, which fetches the exchange rules through PointApi. The callback parses those rules into
 * exchangeRes, and refreshExchangeView checks that exchange is open and any minimum spend is met.
 * It then derives maxPoint and maxAmount from the member balance and the optional ceiling. The two
 * text watchers convert each edit with PointConverter, clamp it to those limits and write the
 * other field, but only while listening is true; confirming hands both strings to
 * OnPointExchangeListener.
 */
package com.dornemex.youshang.android.sale.ui.alipayauth;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.point.PointApi;
import com.dornemex.youshang.android.sale.business.point.PointConverter;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.point.PointExchangeRes;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 会员积分兑换对话框
 */
public class PointExchangeDialog extends BaseDialog {

    /** 日志输出标志 **/
    private static final String logTag = PointExchangeDialog.class.getSimpleName();

    /** 积分业务类 */
    private PointApi pointBiz;
    /** 兑换积分与金额比例 */
    private PointExchangeRes exchangeRes;
    /** 标题栏 */
    private CustomActionBar actionBar;
    /** 剩余积分 */
    private TextView remainPointView;
    /** 兑换积分 */
    private TextView exchangePointView;
    /** 兑换金额 */
    private TextView exchangeAmountView;
    /** 使用积分值输入框 */
    private EditText usePointInput;
    /** 兑换金额输入框 */
    private EditText exchangeAmountInput;
    /** 积分兑换监听器 */
    private OnPointExchangeListener listener;
    /** 一次交易最多使用多少积分 */
    private volatile long maxPoint;
    /** 一次交易最多兑换多少金额 */
    private volatile float maxAmount;
    /** 本次交易消费总额 */
    private float totalAmount;
    /** 标识该对话框布局的上下文对象 */
    private android.content.Context context;
    /** 标志是否正在监听输入框变更事件 */
    private boolean listening;

    /**
     * With a null context only the base dialog is built; the views, listeners and business object
     * all stay null.
     */
    public PointExchangeDialog(android.content.Context context, OnPointExchangeListener listener) {
        super(context, 0);
        if (context != null) {
            this.context = context;
            this.listener = listener;
            initBiz();
            initViews();
            initState();
            bindListeners();
        }
    }

    /**
     * 初始化业务类
     */
    private void initBiz() {
        this.pointBiz = (PointApi) BizFactory.getRemote(BizFactory.BizType.POINT);
    }

    /**
     * 初始化UI视图
     */
    private void initViews() {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.sale_dialog_point_exchange, null);
        // The width comes from the dimension resource and the height wraps the content.
        getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.sale_recharge_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
        remainPointView = (TextView) findView(view, R.id.txt_remain_point);
        exchangePointView = (TextView) findView(view, R.id.txt_exchange_point);
        exchangeAmountView = (TextView) findView(view, R.id.txt_exchange_amount);
        usePointInput = (EditText) findView(view, R.id.et_use_point);
        exchangeAmountInput = (EditText) findView(view, R.id.et_exchange_amount);
        setContentView(view);
    }

    /**
     * 初始化状态
     */
    private void initState() {
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                // With no listener set, the button does nothing and the dialog does not close.
                // Otherwise the trimmed texts are passed on unparsed, so an empty field arrives as
                // an empty string.
                if (listener != null) {
                    String exchangeAmount = exchangeAmountInput.getText().toString().trim();
                    String usePoint = usePointInput.getText().toString().trim();
                    listener.onConfirm(exchangeAmount, usePoint);
                    dismiss();
                }
            }
        });

        exchangeAmountInput.addTextChangedListener(new DecimalTextWatcher(9, 2) {
            @Override
            public void onValueChecked() {
                super.onValueChecked();
                // Acts only after refreshExchangeView has set listening, and only while
                // InputViewUtil reports that the points field is unfocused. When the user types
                // points, the other watcher writes this field and this check stops it being
                // converted back.
                if (!InputViewUtil.hasInputFocus(usePointInput) && listening) {
                    float exchangeAmount = ParseUtils.parseFloat(exchangeAmountInput.getText().toString().trim());
                    // Example: with maxAmount 5.0, typing 8 resets the text to the formatted 5.0
                    // and moves the cursor to the end.
                    if (exchangeAmount > maxAmount) {
                        exchangeAmount = maxAmount;
                        exchangeAmountInput.setText(BigDecimalUtils.formatMoney(new BigDecimal(exchangeAmount)));
                        exchangeAmountInput.setSelection(exchangeAmountInput.getText().toString().length());
                    }
                    // Points are always derived from the amount after clamping, so the points
                    // field never reflects an amount above maxAmount.
                    long point = PointConverter.cashToPoints(exchangeRes, String.valueOf(exchangeAmount));
                    usePointInput.setText(String.valueOf(point));
                }
            }
        });

        usePointInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the amount watcher, guarded by the amount field's focus. Example: with
                // maxPoint 500, typing 800 resets the text to 500 with the cursor at the end, and
                // the amount field gets pointsToCash of 500. The setText re-enters this watcher
                // with 500, which no longer exceeds the limit.
                if (!InputViewUtil.hasInputFocus(exchangeAmountInput) && s != null && listening) {
                    String sourceStr = s.toString();
                    long usePoint = ParseUtils.parseLong(sourceStr);
                    if (usePoint > maxPoint) {
                        usePoint = maxPoint;
                        usePointInput.setText(String.valueOf(usePoint));
                        usePointInput.setSelection(usePointInput.getText().toString().length());
                    }
                    String exchangeAmount = PointConverter.pointsToCash(exchangeRes, usePoint);
                    exchangeAmountInput.setText(exchangeAmount);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 设置交易消费总额
     */
    public void setTotalAmount(BigDecimal totalAmount) {
        // A null total counts as zero, which fails any minimum-spend rule whose threshold is
        // positive.
        if (totalAmount == null) {
            totalAmount = BigDecimal.ZERO;
        }
        this.totalAmount = totalAmount.floatValue();
        // 后台请求积分兑换比例
        getWorkerHandler().sendEmptyMessage(100);
    }

    @Override
    protected boolean handleWorkerMessage(Message msg) {
        switch (msg.what) {
        // This is the message posted by setTotalAmount; it starts the rule request.
        case 100:
            requestExchangeInfo();
            break;
        default:
            break;
        }
        return super.handleWorkerMessage(msg);
    }

    @Override
    protected boolean handleMainMessage(Message msg) {
        switch (msg.what) {
        }
        return super.handleMainMessage(msg);
    }

    /**
     * 请求积分兑换比例
     */
    private void requestExchangeInfo() {
        // On failure only a network-error toast appears and the dialog stays open; exchangeRes and
        // both limits keep whatever values they had before.
        pointBiz.queryExchangeList(new JsonResponseHandler() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject jsonObject = (JSONObject) obj;
                handleExchangeInfo(jsonObject);
            }

            @Override
            public void onFailure(Request request, Exception exception) {
                showToast(context.getString(R.string.error_network));
            }

            public void handleExchangeInfo(JSONObject jsonResult) {
                // If parsing yields null, refreshExchangeView changes nothing.
                exchangeRes = PointConverter.parseExchangeResult(jsonResult);
                refreshExchangeView();
            }
        });
    }

    /**
     * 刷新兑换视图
     */
    private void refreshExchangeView() {
        if (exchangeRes != null) {
            // Exchange is offered only when the cash flag is on and both sides of the ratio are
            // positive. Otherwise a not-open toast appears and the dialog closes.
            if (exchangeRes.iscash() && (ParseUtils.parseFloat(exchangeRes.getCash()) > 0) && (exchangeRes.getPoint() > 0)) {
                // With the minimum-spend flag on, the sale total must reach getFullcash. Example:
                // fullcash "100" with totalAmount 80 gives the not-enough toast and dismissal,
                // while a totalAmount of 100 passes.
                if (!exchangeRes.isfull() || (exchangeRes.isfull() && totalAmount >= ParseUtils.parseFloat(exchangeRes.getFullcash()))) {
                    usePointInput.setEnabled(true);
                    exchangeAmountInput.setEnabled(true);

                    // 获取会员总积分
                    Member member = SaleSession.getInstance().getMember();
                    // A missing member counts as a zero balance. The balance is turned into a
                    // whole-number string before parsing, and that same string is what
                    // remainPointView shows.
                    String balPoints = (member == null ? "0" : PointConverter.toWholeAmount(member.getBalpoints()));
                    long totalPoint = ParseUtils.parseLong(balPoints);
                    // With a balance of zero or less a toast is shown and the dialog stays open,
                    // but both limits drop to zero, so the watchers clamp any entry to 0.
                    if (totalPoint <= 0) {
                        showToast(context.getString(R.string.sale_point_not_enough));
                        // listening is turned off around the resets so the watchers neither
                        // convert nor clamp these programmatic writes.
                        listening = false;
                        usePointInput.setText("0");
                        exchangeAmountInput.setText("0.00");
                        this.maxAmount = 0;
                        this.maxPoint = 0;
                        listening = true;
                    } else {
                        // The fields are zeroed and onReset fires only when a listener exists;
                        // listening is restored at the end of that block.
                        if (listener != null) {
                            listening = false;
                            usePointInput.setText("0");
                            exchangeAmountInput.setText("0.00");
                            listener.onReset();
                            listening = true;
                        }
                        // 显示会员剩余积分
                        remainPointView.setText(balPoints);

                        // 如果存在最大值，取最小积分值
                        if (exchangeRes.isceiling()) {
                            // Example: a balance of 1200 with a ceiling of 500 caps maxPoint at
                            // 500, while remainPointView still shows 1200. maxAmount becomes the
                            // parsed cash string PointConverter gives for those 500 points.
                            totalPoint = Math.min(totalPoint, exchangeRes.getCeilingpoint());
                        }
                        String exchangeAmount = PointConverter.pointsToCash(exchangeRes, totalPoint);
                        this.maxAmount = ParseUtils.parseFloat(exchangeAmount);
                        this.maxPoint = totalPoint;
                        exchangePointView.setText(String.valueOf(totalPoint));
                        exchangeAmountView.setText(exchangeAmount);
                    }
                } else {
                    // 提示，不满xx元不可使用
                    showToast(context.getString(R.string.sale_cash_not_enough, exchangeRes.getFullcash()));
                    dismiss();
                }
            } else {
                showToast(context.getString(R.string.sale_point_exchange_not_open));
                dismiss();
            }
        }
    }

    /**
     * 积分抵现监听器
     */
    public interface OnPointExchangeListener {
        /**
         * Called when the limits are rebuilt for a positive balance, right after both fields are
         * zeroed.
         */
        void onReset();

        /**
         * Receives the trimmed field texts, either as typed or as set by the watchers; parsing
         * them is left to the implementer.
         */
        void onConfirm(String exchangeAmount, String usePoint);
    }
}
