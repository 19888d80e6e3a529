/*
 * Runs the checkout amount screen for a sale or a return: it lists pay ways, takes the actual
 * amount from a keypad or cash shortcuts, and starts payment, refund or online-pay dialogs.
 * onCreateView calls initData, then initView, then bindEvents: the adapter and pay-way list must
 * exist before initView binds them, and bindEvents uses views that initView found. Amounts and the
 * chosen pay way live in the static SettlementState and the SalePayManager singleton, which this
 * code reads and writes. Each change to the shown amounts is copied into one reused SettAcctData
 * and pushed to the SettAcctListener for a second display. Event-bus messages are re-posted to the
 * UI handler; one code refreshes the pay-way dialog and every other code goes to SalePayManager.
 */
package com.dornemex.youshang.android.sale.ui.settacct;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member2.MemberHelper;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.display.SettAcctData;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.pay.PayInfo;
import com.dornemex.youshang.android.sale.model.pay.PayResult;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.sale.ui.alipayauth.OnlinePayDialog;
import com.dornemex.youshang.android.sale.ui.alipayauth.PointExchangeDialog;
import com.dornemex.youshang.android.sale.ui.memberretail.dialog.MemberPasswordDialog;
import com.dornemex.youshang.android.sale.ui.pay.SalePayManager;
import com.dornemex.youshang.android.sale.ui.pay.SettlementState;
import com.dornemex.youshang.android.sale.ui.settacct.adapter.AccountPayWayAdapter;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.sale.ui.widget.SaleKeyboardLayout;
import com.dornemex.youshang.android.sale.ui.widget.WrapContentGridLayoutManager;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.sync.SynchHelper;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctUtils;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 收取金额
 */
public class SaleSettAcctFragment extends BaseFragment implements View.OnClickListener, MemberPasswordDialog.PwdUpdateListener {
    private static final String TAG = SaleSettAcctFragment.class.getSimpleName();
    /**
     * Private message code, posted when a pay way is picked in the pay-way dialog.
     * uiHandlerCallback handles it itself; any other code is passed on to
     * SalePayManager.dispatchMessage.
     */
    private static final int EVENT_UI_REFRESH_SETTLE_ENTRY_DIALOG = 200;

    private CustomActionBar customActionbar;
    private SaleKeyboardLayout layoutKeyboard;
    private RecyclerView recyclerView;

    /**
     * Cash shortcut views. fillAmountAuto disables them as a group and fillAmountWithInput enables
     * them again, so the two methods must stay in step when a shortcut is added or removed.
     */
    private RelativeLayout layoutCash100, layoutCash50, layoutCash20, layoutCash10;
    private TextView text100, text50, text20, text10;
    private ImageView image100, image50, image20, image10;

    private TextView textReceipt, textActual, textChange, textAlreadyReceived, textWaitReceived, textReceiptTag, textActualTag;

    /**
     * Looked up only in refreshAccountView's online-verified return branch and null otherwise.
     * showReturnAccountInfo writes to them, so it may run only on that path.
     */
    private TextView textReturnAccountName, textReturnActualAmount, textReturnAlreadyAmount, textReturnAllowAmount, textReturnAccountAmount;

    private LoadingDialog waitingDialog;//加载进度条
    /**
     * Like the return text views, the arrow images are found and given click listeners only on the
     * online-verified return path; changeImageState sets their drawables.
     */
    private ImageView imgLeft;
    private ImageView imgRight;

    private OnlinePayDialog onlinePayScanDialog;
    private PointExchangeDialog mPointPayDialog;

    /**
     * Created in initData and given settAccts in initView; item clicks go to
     * onAccountPayWayItemClick.
     */
    private AccountPayWayAdapter saleAccountPayWayListAdapter;

    /**
     * One object reused for the whole screen. Fields are overwritten in place and the same
     * instance is handed to showSecondDispalyData each time, so the listener sees later changes
     * too.
     */
    private SettAcctData mSettAcctData;

    /**
     * Replaced by a new dialog on every showPayWayListDialog call. The field is kept so
     * refreshPayWayListDialog can update or dismiss the newest one.
     */
    private PayWayDialog mSalePayWayListDialog;

    /**
     * Pay ways shown in the list. On the sale path findAll(true) replaces this object; on the
     * cash-return path it holds only the Cash account; on the online-verified return path it stays
     * empty.
     */
    private List<SettAcct> settAccts = new ArrayList<SettAcct>();
    private SettAcctListener mOnSaleSettAcctListener;
    /**
     * Position of the last pay way whose amounts were applied. resetSettAcct sets it to 0, and
     * changePayTextState compares against it and updates it only after a full switch.
     */
    private int indexPay;
    /**
     * Built on first use by showPosInfoDialog and reused after that; only its message,
     * cancelability and button visibility change between calls.
     */
    private AlertDialog mPOSDialog;
    /**
     * Built once, on the first showPasswordInputDialog call; later calls only swap the member.
     */
    private MemberPasswordInputDialog mSaleMemberRetailPasswordInputDialog;
    private SettAcctManager settAcctBiz;
    private InvSaManager invSaBiz;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        ErrorCodeNotifier.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_settle_account, container, false);
        // initData must run first, because initView passes saleAccountPayWayListAdapter and
        // settAccts to the RecyclerView.
        initData();
        initView(view);
        bindEvents();
        return view;
    }

    private void initData() {
        settAcctBiz = (SettAcctManager) BizFactory.getCommonDao(BizFactory.BizType.SETTACCT);
        invSaBiz = (InvSaManager) BizFactory.getDao(BizFactory.BizType.INVSA);
        saleAccountPayWayListAdapter = new AccountPayWayAdapter();
        mSettAcctData = new SettAcctData();
        // Clears the list and sets indexPay to 0, so a rebuilt view starts from an empty list and
        // from the first pay way.
        resetSettAcct();

        // The return path, chosen by SettlementState.isPasswordPending(). When isOnlineVerified()
        // also holds, no pay ways are listed and the return bill's accounts become the settle list
        // that initReturnView spreads the refund over.
        if(SettlementState.isPasswordPending()) {//退货
            if(SettlementState.isOnlineVerified()) {//销售的结算账户
                InvSa invSa = SettlementState.getReturnInvSa();
                if(invSa != null) {
                    SettlementState.setSettleList(invSa.getAccounts());
                }
            } else {
                //现金的支付方式处理
                SettAcct cash = settAcctBiz.findByNumber("Cash");
                if(cash != null) {
                    cash.setSelect(true);
                    settAccts.add(cash);
                    SettlementState.setSettAcct(cash);
                }
            }
        } else {//销售
            try {
                // The returned list replaces settAccts. If findAll throws, the stack trace is
                // printed, the cleared list remains and no account is selected, so showAmountText
                // ignores input.
                settAccts = settAcctBiz.findAll(true);
                if(settAccts != null && !settAccts.isEmpty()) {
                    // indexPay is 0 here after resetSettAcct, so the first pay way is
                    // pre-selected.
                    SettAcct settAcct = settAccts.get(indexPay);
                    settAcct.setSelect(true);
                    SettlementState.setSettAcct(settAcct);
                }
            } catch (YSException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // On phones the cash shortcut panel is hidden; its views are still found and wired below.
        if (!OrientationManager.getInstance().isTablet()) {
            findView(view, R.id.layout_cash).setVisibility(View.GONE);
        }

        customActionbar = (CustomActionBar) findView(view, R.id.custom_actionbar);

        layoutKeyboard = (SaleKeyboardLayout) findView(view, R.id.layout_keyboard);

        layoutCash100 = (RelativeLayout) findView(view, R.id.layout_cash_100);
        layoutCash50 = (RelativeLayout) findView(view, R.id.layout_cash_50);
        layoutCash20 = (RelativeLayout) findView(view, R.id.layout_cash_20);
        layoutCash10 = (RelativeLayout) findView(view, R.id.layout_cash_10);

        text100 = (TextView) findView(view, R.id.text_100);
        text50 = (TextView) findView(view, R.id.text_50);
        text20 = (TextView) findView(view, R.id.text_20);
        text10 = (TextView) findView(view, R.id.text_10);

        image100 = (ImageView) findView(view, R.id.image_100);
        image50 = (ImageView) findView(view, R.id.image_50);
        image20 = (ImageView) findView(view, R.id.image_20);
        image10 = (ImageView) findView(view, R.id.image_10);


        textReceipt = (TextView) findView(view, R.id.text_receipt);
        textActual = (TextView) findView(view, R.id.text_actual);
        textChange = (TextView) findView(view, R.id.text_change);

        textReceiptTag = (TextView) findView(view, R.id.text_receipt_tag);
        textActualTag = (TextView) findView(view, R.id.text_actual_tag);

        textAlreadyReceived = (TextView) findView(view, R.id.text_already_received);
        textWaitReceived = (TextView) findView(view, R.id.text_wait_received);

        recyclerView = (RecyclerView) findView(view, R.id.recycler_view);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(saleAccountPayWayListAdapter);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 1, 0));
        // The adapter gets the same list object that the selection flags are set on, so a later
        // setItems with settAccts redraws the new marks.
        saleAccountPayWayListAdapter.setItems(settAccts);
        saleAccountPayWayListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder) {
                onAccountPayWayItemClick(holder);
            }
        });

        //点击支付方式列表
        findView(view, R.id.text_pay_way_list).setOnClickListener(this);

        layoutCash100.setOnClickListener(this);
        layoutCash50.setOnClickListener(this);
        layoutCash20.setOnClickListener(this);
        layoutCash10.setOnClickListener(this);

        // The receivable amount is shown on both the sale and return paths.
        textReceipt.setText(BigDecimalUtils.formatQuantity(SettlementState.getReceivableAmount()));
        // Must run before initReturnView, because it looks up the return text views and arrows
        // that showReturnAccountInfo and changeImageState write to.
        refreshAccountView(view);

        if(SettlementState.isPasswordPending()) {
            initReturnView();
        } else {
            initReceiveView();
        }
    }

    private void onAccountPayWayItemClick(ViewHolder holder) {
        // Ignores clicks while no pay ways are listed.
        if (holder == null || settAccts == null || settAccts.isEmpty()) {
            return;
        }
        // The adapter position of the clicked row indexes settAccts directly, since the adapter
        // was given that list.
        int position = recyclerView.getChildAdapterPosition(holder.itemView);
        // A position past the end of the list is ignored.
        if (settAccts.size() <= position) {
            return;
        }
        SettAcct settAcct = settAccts.get(position);
        // These two account numbers are refused with a toast when YSApplication.isReleaseBuild() holds. The
        // current selection stays as it was.
        if (YSApplication.isReleaseBuild() && ("MemberCard".equals(settAcct.getNumber()) || "jfdx999999".equals(settAcct.getNumber()))) {
            showToast(getString(R.string.sale_buy_retail_tip));
            return;
        }
        // Single selection: only the clicked way is flagged, every other flag is cleared.
        for (int i = 0; i < settAccts.size(); i++) {
            if (i == position) {
                settAccts.get(i).setSelect(true);
            } else {
                settAccts.get(i).setSelect(false);
            }
        }
        saleAccountPayWayListAdapter.setItems(settAccts);
        // changePayTextState applies the new way's amounts, locks or unlocks input, and may open
        // member or points dialogs.
        changePayTextState(position);
    }

    /**
     * Chooses one of three layouts. A sale shows the receive section with the already/waiting rows
     * and the pay-way link. A cash return shows the receive section without them. An
     * online-verified return shows the return section with arrows to page through the settle
     * entries.
     */
    public void refreshAccountView(View view){
        if(SettlementState.isPasswordPending()) {
            findView(view, R.id.linear_already_received).setVisibility(View.GONE);
            findView(view, R.id.linear_wait_received).setVisibility(View.GONE);
            findView(view, R.id.text_pay_way_list).setVisibility(View.GONE);
            if(SettlementState.isOnlineVerified()) {
                textReturnAccountAmount = (TextView) findView(view, R.id.txt_return_account_amount);
                textReturnAccountName = (TextView) findView(view, R.id.txt_return_account_name);

                textReturnAlreadyAmount = (TextView) findView(view, R.id.txt_return_account_already_amount);
                textReturnAllowAmount = (TextView) findView(view, R.id.txt_return_account_allow_amount);
                textReturnActualAmount = (TextView) findView(view, R.id.txt_return_account_actual_amount);

                imgLeft = (ImageView) findView(view, R.id.iv_arrow_left);
                imgRight = (ImageView) findView(view, R.id.iv_arrow_right);
                imgLeft.setOnClickListener(this);
                imgRight.setOnClickListener(this);

                findView(view, R.id.linear_return_way).setVisibility(View.VISIBLE);
                findView(view, R.id.linear_receive_way).setVisibility(View.GONE);
            } else {
                findView(view, R.id.linear_receive_way).setVisibility(View.VISIBLE);
                findView(view, R.id.linear_return_way).setVisibility(View.GONE);
            }
        } else {
            findView(view, R.id.linear_receive_way).setVisibility(View.VISIBLE);
            findView(view, R.id.linear_return_way).setVisibility(View.GONE);

            findView(view, R.id.linear_already_received).setVisibility(View.VISIBLE);
            findView(view, R.id.linear_wait_received).setVisibility(View.VISIBLE);
            findView(view, R.id.text_pay_way_list).setVisibility(View.VISIBLE);
        }
    }

    private void initReceiveView() {
        // Sale labels; the green actual amount marks money coming in.
        textReceiptTag.setText(R.string.sale_amount_should);
        textActualTag.setText(getString(R.string.sale_amount_actual));
        textActual.setTextColor(getResources().getColor(R.color.sale_green_light));
        setAlreadyAndWaitReceivedText();
    }

    private void initReturnView() {
        textReceiptTag.setText(R.string.sale_return_amount_should);
        textActualTag.setText(getString(R.string.sale_amount_actual_return));
        // Return labels; the actual amount is drawn in a different colour from the sale screen.
        textActual.setTextColor(getResources().getColor(R.color.sale_yellow_dark));
        // Fills the actual amount with SettlementState.getReceivableAmount() and zero change, and locks input,
        // before the per-account details are worked out.
        fillAmountAuto(BigDecimalUtils.formatQuantity(SettlementState.getReceivableAmount()), "0");

        // The shown entry index comes from getRetryCount, so the page chosen with the arrows
        // survives a view rebuild.
        if(SettlementState.isOnlineVerified()) {//销售的结算账户
            InvSa invSa = SettlementState.getReturnInvSa();
            int position = SettlementState.getRetryCount();
            List<SettleEntry> entries = SettlementState.getSettleList();
            if(invSa != null && entries != null && !entries.isEmpty()) {
                // Passed as accountReturn to calReturnAccountInfo and spread over the entries
                // ahead of SettlementState.getReceivableAmount().
                BigDecimal beReturnAmount = invSaBiz.sumRpAmountBySrcBillId(invSa.getBillid());
                calReturnAccountInfo(SettlementState.getReceivableAmount(), beReturnAmount);
                // Shows the entry at that index; a bad index gives an error toast instead.
                showReturnAccountInfo(position);
                changeImageState(position);
            }
        }
    }

    /**
     * 计算应收和退货的金额
     * @param returnAmount 应收
     * @param accountReturn 退货
     */
    private void calReturnAccountInfo(BigDecimal returnAmount, BigDecimal accountReturn) {
        // Both amounts are used up entry by entry. Example: payments 50 and 30, accountReturn 20,
        // returnAmount 40. Entry 1: already 20, allow 30, actual 30, leaving 10 to return. Entry
        // 2: already 0, allow 30, actual 10, leaving 0.
        List<SettleEntry> entries = SettlementState.getSettleList();
        if(entries != null && entries.size() > 0) {
            for (SettleEntry entry : entries) {
                // When payment equals the remaining amount, the else branch gives the same figures
                // and reduces accountReturn to zero.
                if(entry.getPayment().compareTo(accountReturn) > 0) {
                    entry.setAlreadyReturn(accountReturn);
                    accountReturn = BigDecimal.ZERO;
                } else {
                    entry.setAlreadyReturn(entry.getPayment());
                    accountReturn = DecimalUtils.subtract2(accountReturn, entry.getPayment());
                }
                // allowReturn is what is still refundable on this entry after the earlier returns.
                entry.setAllowReturn(DecimalUtils.subtract2(entry.getPayment(), entry.getAlreadyReturn()));
                // The amount returned now follows the same pattern. actualReturn is the smaller of
                // allowReturn and the running returnAmount, filled entry by entry in list order.
                // The entries from SettlementState.getSettleList() are changed in place, and
                // showReturnAccountInfo reads these values back.
                if(entry.getAllowReturn().compareTo(returnAmount) > 0) {
                    entry.setActualReturn(returnAmount);
                    returnAmount = BigDecimal.ZERO;
                } else {
                    entry.setActualReturn(entry.getAllowReturn());
                    returnAmount = DecimalUtils.subtract2(returnAmount, entry.getAllowReturn());
                }
            }
        }
    }

    private void showReturnAccountInfo(int position) {
        List<SettleEntry> entries = SettlementState.getSettleList();
        // An empty list or an index past the end gives an error toast, and the views keep their
        // old text.
        if(entries == null || entries.isEmpty() || entries.size() <= position) {
            showToast(getString(R.string.sale_return_account_error));
            return;
        }
        SettleEntry entry = entries.get(position);
        // A null entry is skipped without a message.
        if(entry == null) {
            return;
        }
        // The shown name is the account with a suffix built from its settlement, online trade
        // number and trade type.
        textReturnAccountName.setText(SettAcctUtils.appendPaySuffix(entry.getAccount(), entry.getSettlement(),
                entry.getOnlineTradeNo(), entry.getTradeType()));
        textReturnAccountAmount.setText(BigDecimalUtils.formatQuantity(entry.getPayment()));
        textReturnAlreadyAmount.setText(BigDecimalUtils.formatQuantity(entry.getAlreadyReturn()));
        textReturnActualAmount.setText(BigDecimalUtils.formatQuantity(entry.getActualReturn()));
        textReturnAllowAmount.setText(BigDecimalUtils.formatQuantity(entry.getAllowReturn()));
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        customActionbar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                // Back is refused with a toast while SettlementState.hasSettleEntries() holds.
                if (SettlementState.hasSettleEntries()) {
                    showToast(getString(R.string.sale_paying_cant_do_this_and_delete));
                } else if (mOnSaleSettAcctListener != null) {
                    mOnSaleSettAcctListener.onSettAcctBack();
                }
            }

            @Override
            public void onRightClick() {

            }
        });
        layoutKeyboard.setNumberClickListener(new SaleKeyboardLayout.NumberClickListener() {
            @Override
            public void onAmountChanged(String amount) {
                // The cap below applies only in a trial build with the member card way selected;
                // other cases go straight to showAmountText.
                if (YSApplication.isTrialBuild() && SettlementState.isMemberCardAccount()) {
                    Member member = SaleSession.getInstance().getMember();
                    // Without a selected member the keystroke is refused and the shown actual
                    // amount is not updated.
                    if (member == null) {
                        showToast(getString(R.string.sale_unselect_member));
                        return;
                    }
                    // The MemberCard amount already assigned in unsaved settle entries is
                    // subtracted, so the same balance cannot be spent twice.
                    BigDecimal paidBalance = SettAcctUtils.findPayment(SettlementState.getSettleEntries(), "MemberCard");
                    float balance = DecimalUtils.subtract2(DecimalUtils.parseDecimal(member.getBalamt()), paidBalance).floatValue();//会员余额减去会员卡已赋值未保存的余额
                    // With no balance left the input is dropped, and showAmountText does not run.
                    if (balance <= 0) {
                        showToast(getString(R.string.sale_member_balance_not_enough));
                        return;
                    }
                    // The keyed amount is capped at the lower of the remaining member balance and
                    // the waiting amount (SettlementState.getChangeAmount()). With a balance of 80
                    // and 120 waiting, typing 100 becomes 80, the keypad is rewritten and a toast is shown. The cap goes through
                    // float, so new BigDecimal(maxAmount) carries the float's binary value and
                    // formatQuantity sets the shown digits.
                    float maxAmount = Math.min(balance, SettlementState.getChangeAmount().floatValue());
                    float currentAmount = ParseUtils.parseFloat(amount);
                    if (currentAmount > maxAmount) {
                        amount = BigDecimalUtils.formatQuantity(new BigDecimal(maxAmount));
                        layoutKeyboard.setAmount(amount);
                        showToast(getString(R.string.sale_member_input_too_big));
                    }
                }
                showAmountText(amount, false);
            }

            @Override
            public void onSettle() {
                // Checks run in this order: an ongoing sync blocks settling, the points way opens
                // its dialog instead of submitting, and a zero actual amount with money still
                // waiting is refused.
                if (SynchHelper.getInstance().isSyncing()) {
                    showToast(R.string.sale_is_sync);
                } else if (SettlementState.isJfdxAccount()) {
                    onPointPaySelect();
                } else {
                    BigDecimal waitAmount = SettlementState.getChangeAmount();//待收款
                    BigDecimal actualAmount = SettlementState.getDiscountAmount();//实收款
                    // Example: actual 0 with 35 waiting gives the error toast; actual 0 with 0
                    // waiting passes on to submit.
                    if (actualAmount != null && actualAmount.compareTo(BigDecimal.ZERO) == 0 &&
                            waitAmount != null && waitAmount.compareTo(BigDecimal.ZERO) > 0) {
                        showToast(R.string.sale_is_actual_receive_error);
                    } else if (mOnSaleSettAcctListener != null) {
                        // Three submit routes: submitReturn for an online-verified return,
                        // completeReturn for a cash return, and submitPayment for a sale.
                        if(SettlementState.isPasswordPending()) {
                            if(SettlementState.isOnlineVerified()) {
                                SalePayManager.getInstance().submitReturn();//退销售的结算账户
                            } else {
                                SalePayManager.getInstance().completeReturn();//退现金的支付方式
                            }
                        } else {
                            SalePayManager.getInstance().submitPayment();
                        }
                    }
                }
            }
        });
    }

    /**
     * Points payment needs a member in the session; otherwise only a toast is shown.
     */
    private void onPointPaySelect() {
        if (SaleSession.getInstance().getMember() == null) {
            showToast(getString(R.string.sale_unselect_member));
        } else {
            showPointPayDialog();
        }
    }

    /**
     * 显示退货成功的dialog
     */
    public void showReturnSuccessDialog() {
        // Public entry for showing the refunded entries.
        List<SettleEntry> entries = SettlementState.getReturnList();
        // The dialog gets its own copy of the list, so later changes to the list from
        // SettlementState.getReturnList() do not reach it.
        List<SettleEntry> entriesCopy =  new ArrayList<>();
        entriesCopy.addAll(entries);
        ReturnPayWayDialog posDialog = new ReturnPayWayDialog(getActivity(), entriesCopy);
        posDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        posDialog.show();
    }

    @EventBusSubscribe
    public void onEventBusReceive(Message message) {
        // Copies what, arg1, arg2 and obj into a new message from the UI handler, so the work runs
        // in uiHandlerCallback on that handler's looper.
        getUiHandler().sendMessage(getUiHandler().obtainMessage(message.what, message.arg1, message.arg2, message.obj));
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_UI_REFRESH_SETTLE_ENTRY_DIALOG:
                refreshPayWayListDialog();
                break;
            default:
                // Every other code goes to SalePayManager, with the UI handler it can post replies
                // to.
                SalePayManager.getInstance().dispatchMessage(msg, getUiHandler());
                break;
        }
        // The base callback runs after every message, including the private refresh code.
        return super.uiHandlerCallback(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
       		case R.id.text_pay_way_list://点击支付方式列表
       			showPayWayListDialog();
                break;
            case R.id.layout_cash_100:
                // A shortcut sets the actual amount to that exact value rather than adding to it,
                // and also writes it to the keypad.
                showAmountText("100.00", true);
                break;
            case R.id.layout_cash_50:
                showAmountText("50.00", true);
                break;
            case R.id.layout_cash_20:
                showAmountText("20.00", true);
                break;
            case R.id.layout_cash_10:
                showAmountText("10.00", true);
                break;
            case R.id.iv_arrow_left:
                // Paging starts from the stored index, the same one initReturnView used.
                int minPosition = SettlementState.getRetryCount();
                // The left arrow stops at 0 and the right arrow at the last entry. The clamped
                // position is drawn, the arrow images are updated, and the position is then stored
                // with SettlementState.setRetryCount(int).
                if(minPosition == 0) {
                    showReturnAccountInfo(minPosition);
                } else {
                    minPosition = minPosition - 1;
                    showReturnAccountInfo(minPosition);
                }
                changeImageState(minPosition);
                SettlementState.setRetryCount(minPosition);
                break;
            case R.id.iv_arrow_right:
                // The right arrow needs the list size to find the last index; with no entries the
                // click is ignored.
                List<SettleEntry> entries = SettlementState.getSettleList();
                if(entries != null && !entries.isEmpty()) {
                    int maxPosition = SettlementState.getRetryCount();
                    if(maxPosition == entries.size() - 1) {
                        showReturnAccountInfo(maxPosition);
                    } else {
                        maxPosition = maxPosition + 1;
                        showReturnAccountInfo(maxPosition);
                    }
                    changeImageState(maxPosition);
                    SettlementState.setRetryCount(maxPosition);
                }
                break;
        }
    }

    /**
     * Does nothing while SettlementState.getSettAcct() is null. needUpdateKeyboard is true for the cash
     * shortcuts, which must write to the keypad, and false for keypad input, which already shows
     * the text.
     */
    private void showAmountText(String actualText, boolean needUpdateKeyboard) {
        // The keypad and shortcuts have no effect until a pay way is set.
        if (SettlementState.getSettAcct() != null) {
            if (needUpdateKeyboard) {
                layoutKeyboard.setAmount(actualText);
            }
            // The parsed amount is stored first, because the cash change below reads it back.
            SettlementState.setDiscountAmount(DecimalUtils.parseDecimal(actualText));
            textActual.setText(actualText);
            mSettAcctData.actualAmount = actualText;
            if (SettlementState.isCashAccount()) {//现金支付方式
                // Change is actual minus waiting: 100 keyed against 85.50 waiting gives 14.50,
                // while 50 gives -35.50. Only the cash way updates change; other ways keep the
                // change set when they were chosen.
                BigDecimal change = DecimalUtils.subtract2(SettlementState.getDiscountAmount(), SettlementState.getChangeAmount());
                SettlementState.setPayAmount(change);
                String changeText = DecimalUtils.formatDecimal(change);
                textChange.setText(changeText);
                mSettAcctData.changeAmount = changeText;
            }
            // Every accepted amount is pushed to the second display.
            if (mOnSaleSettAcctListener != null) {
                mOnSaleSettAcctListener.showSecondDispalyData(mSettAcctData);
            }
        }
    }

    /**
     * Runs on the UI handler after a pay way is picked in the dialog.
     */
    private void refreshPayWayListDialog() {
        if (mSalePayWayListDialog != null) {
            // The dialog gets the manager's current entry list.
            mSalePayWayListDialog.updateEntries(SalePayManager.getInstance().getEntryList());
            OrderHashMap<Long, SettleEntry> settleEntries = SettlementState.getSettleEntries();
            // Once no settle entries remain, the dialog closes itself.
            if (settleEntries == null || settleEntries.isEmpty()) {
                mSalePayWayListDialog.dismiss();
            }
        }
    }

    /**
     * Sets the arrow images for an index. With three entries, 0 disables left only, 2 disables
     * right only and 1 enables both; with one entry both are disabled. Nothing changes when the
     * list is empty.
     */
    private void changeImageState(int position) {
        List<SettleEntry> entries = SettlementState.getSettleList();
        if(entries == null || entries.isEmpty()) {
            return;
        }
        if(position == 0) {
            //左边已经是第一个
            imgLeft.setImageResource(R.drawable.arrow_left_disabled);
            if(position == entries.size()-1) {
                //右边也是第一个，只有一个结算账户
                imgRight.setImageResource(R.drawable.arrow_right_disabled);
            } else {
                imgRight.setImageResource(R.drawable.arrow_right_normal);
            }
        } else if(position == entries.size()-1) {
            imgLeft.setImageResource(R.drawable.arrow_left_normal);
            imgRight.setImageResource(R.drawable.arrow_right_disabled);
        } else {
            imgLeft.setImageResource(R.drawable.arrow_left_normal);
            imgRight.setImageResource(R.drawable.arrow_right_normal);
        }
    }

    /**
     * Applies a newly picked pay way: stores it, fills or zeroes the amounts, and refreshes the
     * totals, keypad and second display.
     */
    private void changePayTextState(int position) {
        SettAcct settAcct = settAccts.get(position);
        if (settAcct == null) {
            return;
        }
        SettlementState.setSettAcct(settAcct);
        // Picking the way that is already selected does nothing, except for the member card and
        // points accounts. Those fall through so their member, password or points dialog opens
        // again. SettlementState.setSettAcct(settAcct) above still runs on every pick.
        if (position == indexPay && !"jfdx999999".equals(settAcct.getNumber()) && !"MemberCard".equals(settAcct.getNumber())) {
            return;
        }
        // Online ways take the whole waiting amount with zero change and lock input, so the amount
        // cannot be edited.
        if (SettlementState.isWeixinAccount() || SettlementState.isAlipayAccount()) {
            fillAmountAuto(BigDecimalUtils.formatQuantity(SettlementState.getChangeAmount()), "0");
        } else if (SettlementState.isChinaumsAccount()) {
            fillAmountAuto(BigDecimalUtils.formatQuantity(SettlementState.getChangeAmount()), "0");
        } else if (SettlementState.isJfdxAccount()) {
            // In a non-trial build the points and member card ways stop here: the account is
            // already stored, but indexPay, the totals, the keypad and the second display are not
            // updated.
            if (!YSApplication.isTrialBuild()) {
                return;
            }
            // The amount is zeroed before the points dialog opens; the dialog's confirm supplies
            // the real amount.
            fillAmountAuto("0", "0");
            onPointPaySelect();
        } else if (SettlementState.isMemberCardAccount()) {
            if (!YSApplication.isTrialBuild()) {
                return;
            }
            // The amount is zeroed, then the member flow runs. No member gives a toast; a member
            // without a password set is asked to change the initial password; otherwise the
            // password input dialog opens.
            fillAmountAuto("0", "0");
            Member member = SaleSession.getInstance().getMember();
            if (member == null) {
                showToast(getString(R.string.sale_unselect_member));
            } else if (!MemberHelper.isPasswordSet(SaleSession.getInstance().getMember())) {
                ifshowUpdatePasswordInputDialog(member);
            } else {
                showPasswordInputDialog(member);
            }
        } else {
            // Every other way, cash included, starts at zero with input unlocked.
            fillAmountWithInput("0", "0");
        }
        // The totals are refreshed before they are copied into mSettAcctData below.
        setAlreadyAndWaitReceivedText();
        // The keypad shows the actual amount that the branch above stored.
        layoutKeyboard.setAmount(BigDecimalUtils.formatQuantity(SettlementState.getDiscountAmount()));
        // indexPay changes only after a full switch; the early returns above leave it as it was.
        indexPay = position;
        mSettAcctData.indexPay = indexPay;
        mSettAcctData.actualAmount = DecimalUtils.formatDecimal(SettlementState.getDiscountAmount());
        mSettAcctData.changeAmount = DecimalUtils.formatDecimal(SettlementState.getPayAmount());
        // getTaxAmount is the already-received figure and getChangeAmount the waiting figure, the
        // same pair setAlreadyAndWaitReceivedText shows.
        mSettAcctData.alreadyAmount = DecimalUtils.formatDecimal(SettlementState.getTaxAmount());
        mSettAcctData.waitAmount = DecimalUtils.formatDecimal(SettlementState.getChangeAmount());

        mSettAcctData.receivedAmount = DecimalUtils.formatDecimal(SettlementState.getReceivableAmount());
        // A QR code left from an earlier online payment is released and cleared, so the second
        // display stops showing it.
        if (mSettAcctData.qrcodeBitmap != null) {
            mSettAcctData.qrcodeBitmap.recycle();
            mSettAcctData.qrcodeBitmap = null;
        }
        if (mOnSaleSettAcctListener != null) {
            mOnSaleSettAcctListener.showSecondDispalyData(mSettAcctData);
        }
    }

    /**
     * true keeps the stored actual amount on the keypad and screen; false shows 0. The change text
     * is always reset to 0, while the stored pay amount is left as it is.
     */
    public void resetAmountInfo(boolean useActualAmount) {
        setAlreadyAndWaitReceivedText();
        if (useActualAmount) {
            layoutKeyboard.setAmount(BigDecimalUtils.formatQuantity(SettlementState.getDiscountAmount()));
            textActual.setText(BigDecimalUtils.formatQuantity(SettlementState.getDiscountAmount()));
        } else {
            layoutKeyboard.setAmount("0");
            textActual.setText("0");
        }
        textChange.setText("0");
    }

    private void setAlreadyAndWaitReceivedText() {
        // The refresh point used at start, on a pay-way change and by resetAmountInfo. The
        // recalculation runs before the two figures are read.
        SalePayManager.getInstance().recalcPayment();
        textAlreadyReceived.setText(DecimalUtils.formatDecimal(SettlementState.getTaxAmount()));
        textWaitReceived.setText(DecimalUtils.formatDecimal(SettlementState.getChangeAmount()));
    }

    public void showPosInfoDialog(String message, boolean showTextMsg, boolean isAbortable) {
        if (mPOSDialog == null) {
            // Built once; the OK button only closes the dialog.
            mPOSDialog = new AlertDialog.Builder(getContext())
                    .create();
            mPOSDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // Cancelability and message are set again on every call, so one dialog serves every
        // message.
        mPOSDialog.setCancelable(isAbortable);
        mPOSDialog.setMessage(message);
        mPOSDialog.show();
        // Buttons are read after show(), because an AlertDialog creates them when it is first
        // shown; the null check covers the case where none exists.
        Button button = mPOSDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            if (showTextMsg) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    private void showPointPayDialog() {
        if (mPointPayDialog == null) {
            // Created once, so the listener reads SettlementState at confirm time. Each call only
            // updates the total to SettlementState.getReceivableAmount().
            mPointPayDialog = new PointExchangeDialog(getActivity(), new PointExchangeDialog.OnPointExchangeListener() {
                @Override
                public void onConfirm(String actualAmountStr, String exchangePointStr) {
                    // A confirm is ignored while no pay way is set.
                    if (SettlementState.getSettAcct() != null) {
                        BigDecimal actualAmount = DecimalUtils.parseDecimal(actualAmountStr);
                        BigDecimal exchangePoint = DecimalUtils.parseDecimal(exchangePointStr);
                        // The keyed amount becomes the actual amount and the exchanged points go
                        // to setPaidAmount. Payment is submitted straight away, without a separate
                        // settle press.
                        SettlementState.setDiscountAmount(actualAmount);
                        SettlementState.setPaidAmount(exchangePoint);
                        textActual.setText(actualAmountStr);
                        mSettAcctData.actualAmount = actualAmountStr;
                        SalePayManager.getInstance().submitPayment();
                        if (mOnSaleSettAcctListener != null) {
                            mOnSaleSettAcctListener.showSecondDispalyData(mSettAcctData);
                        }
                    }
                }

                @Override
                public void onReset() {
                    // Reset shows the same dialog again.
                    mPointPayDialog.show();
                }
            });
        }
        mPointPayDialog.setTotalAmount(SettlementState.getReceivableAmount());
        mPointPayDialog.show();
    }

    public void showOnlinePayDialog(PayInfo payInfo) {
        // Returns without a message when there is no pay info or no amount.
        if (payInfo == null || payInfo.getAmount() == null) {
            return;
        }
        if (payInfo.getAmount().compareTo(BigDecimal.ZERO) <= 0.01) {
            showToast(R.string.sale_online_pay_money_error);
        } else {
            // A new dialog is built on every call and replaces the field that onCameraScanEnd
            // sends scans to.
            onlinePayScanDialog = new OnlinePayDialog(getActivity(), payInfo, true);
            // Neither an outside touch nor back closes it, so it ends through its callbacks.
            onlinePayScanDialog.setCanceledOnTouchOutside(false);
            onlinePayScanDialog.setCancelable(false);
            onlinePayScanDialog.setCallback(new OnlinePayDialog.PayCallback() {
                @Override
                public void onPaySucceeded(SettleEntry entry, PayResult payResult) {
                    // The result of a successful payment goes to SalePayManager.
                    SalePayManager.getInstance().applyPayResult(entry, payResult);
                }

                @Override
                public void onPayClosed(SettleEntry entry, boolean payCanceled) {
                    if (mOnSaleSettAcctListener != null) {
                        // On cancel, the pay state is saved as false before SalePayManager.refreshPayData()
                        // runs. The bill is reset whether or not the payment was cancelled, but
                        // only when a listener is set.
                        if (payCanceled) {
                            SalePayManager.getInstance().savePayState(false);
                            SalePayManager.getInstance().refreshPayData();
                        }
                        mOnSaleSettAcctListener.resetBill();
                    }
                }

                @Override
                public void onUniqueNoChanged(SettleEntry entry, String tradeType, String uniqueNo) {
                    if (mOnSaleSettAcctListener != null) {
                        // The new number is written onto the entry and stored back under its
                        // account id. Then the whole entry list from SalePayManager.getEntryList() is saved.
                        entry.setOnlineBillNo(uniqueNo);
                        SettlementState.putSettleEntry(entry.getAccId(), entry);
                        SalePayManager.getInstance().saveSettleEntries(SalePayManager.getInstance().getEntryList());
                    }
                }

                @Override
                public void onPayCanceled(SettleEntry entry) {
                    // On cancel the entry's account id is passed to setCustomerId, the same call a
                    // pick in the pay-way dialog makes.
                    SalePayManager.getInstance().setCustomerId(entry.getAccId());
                }

                @Override
                public void onQrCodeReady(Bitmap qrcodeBitmap) {
                    // Kept for the second display; changePayTextState and
                    // resetSecondDisplaySettAcctData recycle it later.
                    mSettAcctData.qrcodeBitmap = qrcodeBitmap;
                    if (mOnSaleSettAcctListener != null) {
                        mOnSaleSettAcctListener.showSecondDispalyData(mSettAcctData);
                    }
                }
            });
            onlinePayScanDialog.show();
        }
    }

    /**
     * Sends a scanned code to the newest online pay dialog; it is dropped if none has been opened.
     */
    public void onCameraScanEnd(String authCode) {
        if (onlinePayScanDialog != null) {
            onlinePayScanDialog.onScanResult(authCode);
        }
    }

    /**
     * Asks before changing the initial password. OK opens the change dialog and cancel just
     * closes, so no password dialog follows.
     */
    private void ifshowUpdatePasswordInputDialog(final Member member) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.initial_pwd_change);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showUpdatePasswordInputDialog(member);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void showUpdatePasswordInputDialog(Member member) {
        MemberPasswordDialog dialog = new MemberPasswordDialog(getActivity(), member);
        dialog.setListener(this);
        dialog.show();
    }

    @Override
    public void UpdatePwdSuccess() {
        Member member = SaleSession.getInstance().getMember();
        if (member != null) {
            showPasswordInputDialog(member);
        }
    }

    private void showPasswordInputDialog(Member member) {
        if (member != null) {
            // The listener is attached only once and uses the member passed to onConfirm, not the
            // one given to setMember.
            if (mSaleMemberRetailPasswordInputDialog == null) {
                mSaleMemberRetailPasswordInputDialog = new MemberPasswordInputDialog(getActivity());
                mSaleMemberRetailPasswordInputDialog.setListener(new MemberPasswordInputDialog.OnMemberConfirmListener() {
                    @Override
                    public void onConfirm(Member member) {
                        if (member != null) {
                            BigDecimal paidBalance = SettAcctUtils.findPayment(SettlementState.getSettleEntries(), "MemberCard");
                            // Same balance rule as the keypad cap: the member's balance minus the
                            // MemberCard amount already in unsaved entries.
                            float balance = DecimalUtils.subtract2(DecimalUtils.parseDecimal(member.getBalamt()), paidBalance).floatValue();

                            if (balance <= 0) {
                                showToast(getString(R.string.sale_member_balance_not_enough));
                                return;
                            }
                            // Uses the member passed back by the dialog. The amount becomes the
                            // lower of its remaining balance and the waiting amount
                            // (SettlementState.getChangeAmount()), and input is unlocked so it
                            // can be changed, within the keypad cap.
                            float minMoney = Math.min(balance, SettlementState.getChangeAmount().floatValue());
                            BigDecimal money = new BigDecimal(minMoney);
                            fillAmountWithInput(BigDecimalUtils.formatQuantity(money), "0");

                        }
                    }
                });
            }
            // The reused dialog is pointed at the current member on each call.
            mSaleMemberRetailPasswordInputDialog.setMember(member);
            mSaleMemberRetailPasswordInputDialog.show();
        }
    }

    /**
     * A new dialog is built on each call from the manager's entry list.
     */
    private void showPayWayListDialog() {
        mSalePayWayListDialog = new PayWayDialog(getActivity(), SalePayManager.getInstance().getEntryList(), new PayWayDialog.OnPayWaySelectedListener() {
            @Override
            public void onPayWaySelected(Long payWayId) {
                SalePayManager.getInstance().setCustomerId(payWayId);
                // The refresh is posted through the UI handler rather than called directly, so it
                // runs in uiHandlerCallback.
                getUiHandler().sendEmptyMessage(EVENT_UI_REFRESH_SETTLE_ENTRY_DIALOG);
            }
        });
        mSalePayWayListDialog.show();
    }

    /**
     * Used where the pay way fixes the amount: it stores and shows the actual and change amounts
     * and then disables the cash shortcuts and keypad. It does not write to the keypad;
     * changePayTextState does that afterwards.
     */
    private void fillAmountAuto(String actualAmount, String changeAmount) {
        BigDecimal actual = DecimalUtils.parseDecimal(actualAmount);
        BigDecimal change = DecimalUtils.parseDecimal(changeAmount);
        SettlementState.setDiscountAmount(actual);
        SettlementState.setPayAmount(change);
        textActual.setText(actualAmount);
        textChange.setText(changeAmount);

        layoutCash10.setClickable(false);
        layoutCash20.setClickable(false);
        layoutCash50.setClickable(false);
        layoutCash100.setClickable(false);
        text100.setEnabled(false);
        text50.setEnabled(false);
        text20.setEnabled(false);
        text10.setEnabled(false);
        image100.setEnabled(false);
        image50.setEnabled(false);
        image20.setEnabled(false);
        image10.setEnabled(false);
        layoutKeyboard.setClickEnable(false);
    }

    /**
     * Same as fillAmountAuto, but re-enables the shortcuts and keypad so the cashier can type the
     * amount.
     */
    private void fillAmountWithInput(String actualAmount, String changeAmount) {
        BigDecimal actual = DecimalUtils.parseDecimal(actualAmount);
        BigDecimal change = DecimalUtils.parseDecimal(changeAmount);
        SettlementState.setDiscountAmount(actual);
        SettlementState.setPayAmount(change);
        textActual.setText(actualAmount);
        textChange.setText(changeAmount);

        layoutCash10.setClickable(true);
        layoutCash20.setClickable(true);
        layoutCash50.setClickable(true);
        layoutCash100.setClickable(true);
        text100.setEnabled(true);
        text50.setEnabled(true);
        text20.setEnabled(true);
        text10.setEnabled(true);
        image100.setEnabled(true);
        image50.setEnabled(true);
        image20.setEnabled(true);
        image10.setEnabled(true);
        layoutKeyboard.setClickEnable(true);
    }

    /**
     * Forwards to the listener; nothing happens when none is set.
     */
    public void resetBill() {
        if (mOnSaleSettAcctListener != null) {
            mOnSaleSettAcctListener.resetBill();
        }
    }

    public void resetSettAcct() {
        // Clears the list in place, so an adapter holding this list sees it empty.
        settAccts.clear();
        indexPay = 0;
    }

    public void resetSecondDisplaySettAcctData() {
        // Skipped while the fragment is not attached.
        if (!isAdded() || mSettAcctData == null) {
            return;
        }
        if (mOnSaleSettAcctListener != null) {
            // Resets the pay way index and the actual and change amounts and frees the QR code.
            // The received, already and waiting figures keep their last values.
            mSettAcctData.indexPay = 0;
            mSettAcctData.actualAmount = "0.00";
            mSettAcctData.changeAmount = "0.00";
            if (mSettAcctData.qrcodeBitmap != null) {
                mSettAcctData.qrcodeBitmap.recycle();
                mSettAcctData.qrcodeBitmap = null;
            }
            mOnSaleSettAcctListener.showSecondDispalyData(mSettAcctData);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ErrorCodeNotifier.unregister(this);
        // The loading dialog is dismissed here, because hideLoading only hides it.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    public void showLoading() {
        // Built on first use and reused; it cannot be cancelled by back or an outside touch.
        if (waitingDialog == null) {
            waitingDialog = new LoadingDialog(this.mContext);
            waitingDialog.setMessage("加载中...");
            waitingDialog.setCancelable(false);
            waitingDialog.setCanceledOnTouchOutside(false);
        }
        // Shown only when not already visible, so repeated calls do not stack.
        if (waitingDialog != null && waitingDialog.isShowing() == false) {
            waitingDialog.show();
        }
    }

    public void hideLoading() {
        if (waitingDialog != null && waitingDialog.isShowing() == true) {
            // hide() keeps the dialog for the next showLoading; onDestroy dismisses it.
            waitingDialog.hide();
        }
    }

    public void setOnSettAcctListener(SettAcctListener listener) {
        // May stay null; every use in this class checks for null first.
        mOnSaleSettAcctListener = listener;
    }

    /**
     * Callbacks to the host. onSettAcctBack comes from the back button when no settle entries
     * exist, resetBill from closing an online payment or from resetBill(), and
     * showSecondDispalyData receives the same mSettAcctData object on every call.
     */
    public interface SettAcctListener {
        void onSettAcctBack();

        void resetBill();

        void showSecondDispalyData(SettAcctData settAcctData);
    }
}
