/*
 * Runs checkout for a retail sale: it builds a sale bill from the product list and session,
 * records one settlement entry per settlement account as payment is taken, and sends card, WeChat,
 * Alipay, cash and other accounts to their own handling before saving entries and pay state.
 * Shared state lives in SettlementState (current bill, entry map keyed by account id, running
 * amounts) and SaleSession (staff, customer, member). The two fragments supply the product list
 * and show toasts and dialogs. setFragments must run before the payment and return methods, which
 * use the fragments and the result handler without null checks. Returns go through submitReturn,
 * which rebuilds entries from the source bill, creates a bill, then refunds online, sends a POS
 * refund or saves directly.
 */
package com.dornemex.youshang.android.sale.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member.MemberUtil;
import com.dornemex.youshang.android.sale.business.pay.PayResultHandler;
import com.dornemex.youshang.android.sale.business.pay.PayRouter;
import com.dornemex.youshang.android.sale.business.pay.jalrarix.PosPayManager;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.pay.PayInfo;
import com.dornemex.youshang.android.sale.model.pay.PayResult;
import com.dornemex.youshang.android.sale.model.pay.TradeData;
import com.dornemex.youshang.android.sale.model.pay.newpos.PosTradeRequest;
import com.dornemex.youshang.android.sale.ui.billing.SaleProductSelectedFragment;
import com.dornemex.youshang.android.sale.ui.settacct.SaleSettAcctFragment;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.business.global.sync.AutoCommitService;
import com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.print.PrintDispatcher;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.common.util.OrderNoUtils;
import com.dornemex.youshang.android.scm.common.util.MacAddressUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 收款业务管理工具类
 */
public class SalePayManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile SalePayManager instance;

    private static final String TAG = SalePayManager.class.getSimpleName();

    // 产品列表的UI层
    private SaleProductSelectedFragment productFragment;
    // 结算方式的UI层
    private SaleSettAcctFragment settAcctFragment;

    private Context context;
    private InvSaManager invSaBiz;
    private InventrySaManager inventrySaBiz;
    private PayResultHandler payHelper;

    /**
     * Null until setFragments creates it, so dispatchMessage fails if called first.
     */
    private PosPaymentHandler resultHandler;

    /**
     * Only getInstance calls this, so dependencies are resolved once per instance.
     */
    private SalePayManager() {
        initDependencies();
    }

    /**
     * The first check skips locking once an instance exists; the second, inside the lock, stops
     * two threads from both constructing one. After release() clears the field, the next call
     * builds a fresh instance.
     */
    public static SalePayManager getInstance() {
        if (instance == null) {
            synchronized (SalePayManager.class) {
                if (instance == null) {
                    instance = new SalePayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the application context, so the long-lived singleton keeps no reference to an activity.
     */
    private void initDependencies() {
        context = YSApplication.getAppContext();
        invSaBiz = (InvSaManager) BizFactory.getDao(BizFactory.BizType.INVSA);
        inventrySaBiz = (InventrySaManager) BizFactory.getDao(BizFactory.BizType.INVENTRYSA);
        payHelper = new PayResultHandler(
                DatabaseHelper.getDatabaseHelper(context));
    }

    /**
     * Both fragments are required. The POS result handler is rebuilt on each call so that it
     * always targets the fragments passed last.
     */
    public void setFragments(SaleProductSelectedFragment productF,
                             SaleSettAcctFragment settAcctF) {
        if (productF == null || settAcctF == null) { throw new IllegalArgumentException("arguments error"); }

        this.productFragment = productF;
        this.settAcctFragment = settAcctF;

        this.resultHandler = new PosPaymentHandler(productF, settAcctF);
    }

    /**
     * Fills bill name, number and description on the given object from the current bill and
     * returns that same object. It returns null when the product fragment is detached, when info
     * is null, or when there is no current bill (after a toast).
     */
    private PayInfo fillPayInfo(PayInfo info, String tradeType) {
        PayInfo payInfo = info;
        if (!productFragment.isAdded()) { return null; }
        if (info == null) { return null; }

        InvSa invSa = SettlementState.getCurrentInvSa();
        if (invSa != null) {
            // Trade type "allinpay" uses the bill number as the bill name; every other trade type
            // uses the value from YSApplication.getFdbName().
            if ("allinpay".equals(tradeType)) {
                info.setBillName(invSa.getNumber());
            } else {
                info.setBillName(YSApplication.getFdbName());
            }

            info.setBillNo(invSa.getNumber());

            StringBuilder billDesc = new StringBuilder();
            if (invSa.getInvs() != null && invSa.getInvs().size() > 0) {
                for (InventrySa is : invSa.getInvs()) {
                    // Joins product names with "、". The first name is always added; each later
                    // name is added only while the current length plus that name's length stays
                    // under 20. Example with names of length 8, 6 and 7: after the first, length
                    // 9; 9+6=15 fits, giving 16; 16+7=23 does not, so the loop stops there, even
                    // if a shorter name follows.
                    if (billDesc.length() == 0 || (billDesc.length() + is.getProduct().getName().length() < 20)) {
                        billDesc.append(is.getProduct().getName()).append("、");
                    } else {

                        break;
                    }
                }
                // Removes the trailing separator. A non-empty list always appends at least the
                // first name, so the builder is never empty here.
                billDesc.deleteCharAt((billDesc.length() - 1));
            }
            info.setBillDesc(billDesc.toString());
        } else {
            productFragment.showToast(R.string.sale_pay_info_error);
            payInfo = null;
        }
        return payInfo;
    }

    /**
     * Marks the current bill paid (1) or unpaid (0). In release builds it also updates the session
     * contact's points and attaches a clone of the contact to the bill. It then saves the bill and
     * stores a clone of it as the selected bill.
     */
    public void savePayState(boolean isPay) {
        InvSa currInvSa = SettlementState.getCurrentInvSa();
        if (currInvSa != null) {
            currInvSa.setPayState(isPay ? 1 : 0);

            if (YSApplication.isReleaseBuild()) {
                Contack contack = SaleSession.getInstance().getCurrentContact();
                if (contack != null && !MemberUtil.isUnsynced(contack)
                        && currInvSa.getAmount() != null && contack.getPoints() != null) {
                    // With a password pending, points are calculated from a negated amount: the
                    // return amount when online verification passed, otherwise the bill amount.
                    // Without one, the positive bill amount is used.
                    if (SettlementState.isPasswordPending()) {
                        contack.setPoints(SettlementState.isOnlineVerified()
                                ? MemberUtil.calculatePoints(-SettlementState.getReturnAmount().doubleValue(), contack.getPoints().doubleValue())
                                : MemberUtil.calculatePoints(-currInvSa.getAmount().doubleValue(), contack.getPoints().doubleValue()));
                    } else {
                        contack.setPoints(MemberUtil.calculatePoints(currInvSa.getAmount().doubleValue(), contack.getPoints().doubleValue()));
                    }
                    currInvSa.setMember(contack.clone());
                }
            }

            invSaBiz.saveBillOnly(currInvSa, false);

            SettlementState.setSelectedInvSa((InvSa) currInvSa.clone());
        }
    }

    // 设置原始单据，退货销售单，存储原始单据的数据库ID和编号
    public void setSourceBill(Long billId, String billNo) {
        InvSa curSa = SettlementState.getCurrentInvSa();
        if (curSa != null && curSa.getInvs() != null && curSa.getInvs().size() > 0) {
            for (InventrySa inv : curSa.getInvs()) {
                inv.setSrcBillId(billId);
                inv.setSrcBillNo(billNo);
                inv.setSrcBillEntryId(inv.getEntryId());
            }
            inventrySaBiz.saveInvSaEntries(curSa);
        }
    }

    /**
     * Each entry is stamped with the current bill id before being attached, so saved accounts
     * point at that bill. An empty list still replaces the bill's accounts and saves them. A null
     * list or no current bill does nothing.
     */
    public void saveSettleEntries(List<SettleEntry> entries) {
        InvSa curSa = SettlementState.getCurrentInvSa();
        if (curSa != null && entries != null) {
            for (SettleEntry entry : entries) {
                entry.setBillId(curSa.getId());
            }

            curSa.setAccounts(entries);

            invSaBiz.saveSettleAccounts(curSa);
        }
    }

    /**
     * 生成单据
     *
     * @param isPayNow    是否立即结算
     * @param immediately true: 只将单据加入会话，不保存到数据库<br>
     *                    false: 将单据保存到数据库<br>
     */
    public boolean createBill(boolean isPayNow, boolean immediately, TradeData data) {
        // Validates, builds the bill, then either only adds it to the session (immediately) or
        // saves it to the database. Any failed check shows a toast and returns false.
        if (!productFragment.isAdded()) { return false; }

        // Cleared before any validation, so even a rejected bill leaves no selected bill behind.
        SettlementState.setSelectedInvSa(null);

        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();

        // Refuses to create a bill while the configured control date is later than now.
        if (BusinessConfig.getInstance().getControlDate().after(now)) {
            productFragment.showToast(context.getString(R.string.error_date));
            return false;
        }
        BigDecimal baseAmount = SettlementState.getBaseAmount();
        // The base amount becomes the bill's discount rate and must lie in 0 to
        // AppConstants.HUNDRED, inclusive; null is rejected.
        if (baseAmount == null
                || baseAmount.compareTo(AppConstants.HUNDRED) > 0
                || baseAmount.compareTo(BigDecimal.ZERO) < 0) {
            productFragment.showToast(R.string.not_discount_range);
            return false;
        }
        Staff staff = SaleSession.getInstance().getStaff();
        if (staff == null) {
            productFragment.showToast(R.string.sale_tips_please_add_staff);
            return false;
        }

        Contack contack = SaleSession.getInstance().getActiveContact();
        if (contack == null) {
            productFragment.showToast(context.getString(R.string.tip_notnull, context.getString(R.string.customer)));
            return false;
        }
        // The sales staff is optional; when absent, the cashier is recorded as the employee.
        Staff salesStaff = SaleSession.getInstance().getSalesStaff();

        Contack member = SaleSession.getInstance().getCurrentContact();
        Member mMember = SaleSession.getInstance().getMember();

        String orderNo = OrderNoUtils.generateSalesOrderNo();
        boolean pendingPwd = SettlementState.isPasswordPending();

        InvSa sa = new InvSa();

        // Release builds take the member from the session contact. Trial builds take it from the
        // Member model, parsing its id to a long. Any other build is rejected with a toast.
        if (YSApplication.isReleaseBuild()) {
            // 暂存或者提交单据时候记录会员信息
            if (member != null) {
                sa.setMemberId(member.getId());
                sa.setMemberName(member.getName());
                sa.setMemberPhone(member.getPhone());
                sa.setMember(member.clone());
            }
        } else if (YSApplication.isTrialBuild()) {
            if (mMember != null) {
                sa.setMemberId(ParseUtils.parseLong(mMember.getId()));
                sa.setMemberName(mMember.getName());
                sa.setMemberPhone(mMember.getMobile());

                Member mm = mMember.clone();
                sa.setMember(mm);
                sa.setCacheMember(mm);
            }
        } else {
            productFragment.showToast(context.getString(R.string.error_work));
            return false;
        }

        sa.setContack(contack);
        sa.setEmpId(salesStaff == null ? staff.getId() : salesStaff.getId());
        sa.setCashierId(staff.getId());
        sa.setCashierName(staff.getName());
        sa.setNumber(orderNo);

        sa.setCreateDate(now);
        sa.setDate(now);
        sa.setRemark(orderNo);
        if (pendingPwd) {
            sa.setTransType(150602L);
        } else {
            sa.setTransType(150601L);
        }

        // The id is the current time in milliseconds. Product entries and the settle entry below
        // copy this id, so it must be set before they are built.
        sa.setId(System.currentTimeMillis());
        sa.setIsCheck(1);
        sa.setCheckName(YSApplication.getUserName());
        sa.setUserName(YSApplication.getUserName());
        sa.setDataType(0);
        sa.setState(0);
        sa.setFdbId(YSApplication.getServiceId());
        sa.setModifyLocalTime(Calendar.getInstance().getTime());

        // Both rp amount and amount take the receivable amount. The total takes the refund amount,
        // and the discount amount is the rounding amount rounded to 2 places.
        sa.setRpAmount(SettlementState.getReceivableAmount());
        sa.setAmount(SettlementState.getReceivableAmount());

        sa.setTotalAmount(SettlementState.getRefundAmount());
        sa.setDisRate(SettlementState.getBaseAmount());
        sa.setDisAmount(BigDecimalUtils.round(SettlementState.getRoundingAmount(), 2));

        // 单据分录
        int count = 1;
        // Entries are numbered 1..n only when no password is pending; otherwise their entry ids
        // stay as they were. Checking stops at the first serial-numbered product that has no
        // serial numbers, and entries before it already carry the new bill id.
        for (InventrySa invSa : productFragment.getProductList()) {
            invSa.setInvSaId(sa.getId());
            if (!pendingPwd) {
                invSa.setEntryId((long) count);
                count++;
            }

            if (invSa.getProduct().getIsSerNum() == 1) {
                List<SerialNum> list = invSa.getProduct().getSerNumList();
                if (list == null || list.size() == 0) {
                    productFragment.showToast(context.getString(R.string.not_add_serial_num_inv, invSa.getProduct().getName()));
                    return false;
                }
            }
        }
        sa.setInvs(productFragment.getProductList());

        // Paying now marks the bill paid. Unless it is only added to the session, it needs
        // TradeData and a settlement account found by data.pmt_tag, and it gets a single settle
        // entry for the full bill amount.
        if (isPayNow) {
            sa.setPayState(1);

            if (!immediately) {
                if (data == null) {
                    productFragment.showToast(R.string.sale_tip_settacct_error);
                    return false;
                }

                sa.setActualReceived(data.actual_received);
                sa.setChangeAmount(data.change_amount);

                // 按支付标识查找结算方式
                SettAcctManager settAcctDao = (SettAcctManager) BizFactory
                        .getCommonDao(BizFactory.BizType.SETTACCT);
                SettAcct settAcct = settAcctDao.findByNumber(data.pmt_tag);
                if (settAcct == null) {
                    productFragment.showToast(R.string.sale_tip_settacct_error);
                    return false;
                }

                List<SettleEntry> entryList = new ArrayList<SettleEntry>();
                SettleEntry settleEntry = new SettleEntry();
                settleEntry.setAccId(settAcct.getId());
                settleEntry.setAccount(settAcct.getName());
                settleEntry.setSettlement(settAcct.getNumber());
                settleEntry.setBillId(sa.getId());
                settleEntry.setSettDate(calendar.getTime());
                settleEntry.setPayment(sa.getAmount());
                entryList.add(settleEntry);

                sa.setAccounts(entryList);
            }
        } else {
            // An unpaid bill becomes the current bill at once, before it is saved.
            SettlementState.setCurrentInvSa(sa);
        }

        // Session-only path: sets the employee to a clone of the sales staff, or to the cashier,
        // adds a clone of the bill to the session, and returns without saving, tracking or
        // printing.
        if (immediately) {
            Staff sStaff = SaleSession.getInstance().getSalesStaff();
            if (sStaff != null) {
                sa.setEmp(sStaff.clone());
            } else {
                sa.setEmp(staff);
            }
            SaleSession.getInstance().addInvSa((InvSa) sa.clone());
            return true;
        }

        // The save methods report success only as 1; any other value fails. Success and failure
        // toasts are shown only when paying now.
        int ret = 0;
        if (isPayNow) {
            ret = invSaBiz.saveBillWithEntries(sa, productFragment.getProductList(), pendingPwd);
        } else {
            ret = invSaBiz.saveNewBill(sa, productFragment.getProductList(), pendingPwd);
        }

        if (ret != 1) {
            if (isPayNow) productFragment.showToast(context.getString(R.string.save_failed));
            return false;
        }
        if (isPayNow) productFragment.showToast(context.getString(R.string.save_succeed));

        // 统计事件：开单
        EventTracker.onEvent(context, "event_sale_bill_create");

        // 实现自动同步
        if (isPayNow && NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
            Intent intents = new Intent(context, AutoCommitService.class);
            intents.putExtra("type", 3);
            context.startService(intents);

            SettlementState.setCurrentInvSa((InvSa) sa.clone());
        } else {
            SettlementState.setCurrentInvSa((InvSa) sa.clone());
        }

        // 结算前打印标签
        if (!isPayNow) {
            PrintDispatcher.getInstance().printLabels((BaseFragmentActivity) productFragment.getActivity(),
                    SettlementState.getCurrentInvSa(), "a");
        }

        return true;
    }

    /**
     * Creates and saves an unpaid bill, which also becomes the current bill. A missing product
     * list or any createBill failure shows one generic toast, which may follow createBill's own
     * toast.
     */
    public boolean tryCreateBill() {
        if (!settAcctFragment.isAdded()) { return false; }

        if (!productFragment.hasProduct()
                || !createBill(false, false, null)) {
            settAcctFragment.showToast(R.string.error_work);
            return false;
        }

        return true;
    }

    public void submitPayment() {
        if (!settAcctFragment.isAdded()) { return; }

        final SettAcct mSettAcct = SettlementState.getSettAcct();
        if (mSettAcct == null) { return; }

        final BigDecimal payAmount = SettlementState.getDiscountAmount();
        final BigDecimal receivable = SettlementState.getChangeAmount();
        // A bill is created only when the entry map is still empty, so later payments reuse the
        // bill made by the first one. Each account type then records or updates its entry in the
        // map.
        final BigDecimal paid = SettlementState.getPayAmount();

        // Non-cash accounts cannot take more than the amount still outstanding; cash may exceed it
        // so that change can be given.
        if (!SettlementState.isCashAccount() && payAmount.compareTo(receivable) > 0) {
            settAcctFragment.showToast("实收大于待收，请核对！");
            return;
        }

        // 非刷卡单，实收为0也能结算，即暂存单据
        if (!SettlementState.getSettleEntries().isEmpty() || tryCreateBill()) {

            // 结算
            if (SettlementState.isChinaumsAccount()) {
                // 银联刷卡支付
                if (payAmount == null || payAmount.compareTo(BigDecimal.ZERO) <= 0.01) {
                    // compareTo returns an int, so this rejects a missing amount or one that is
                    // zero or below before starting a card payment.
                    settAcctFragment.showToast(R.string.sale_pos_pay_money_error);
                    return;
                }

                // The request carries the amount and the current bill number. It is sent through
                // PrintDispatcher unless the POS is Weipass, in which case PosPayManager handles
                // it and the screen orientation is unlocked.
                PosTradeRequest req =
                        new PosTradeRequest(1);
                req.amount = payAmount;
                req.remark = SettlementState.getCurrentInvSa() == null
                        ? null : SettlementState.getCurrentInvSa().getNumber();
                if (!com.dornemex.youshang.android.sale.common.session.PosSettings.getInstance().isWeipass()) {
                    PrintDispatcher.getInstance().print((BaseFragmentActivity) settAcctFragment.getActivity(), req,
                            2);
                } else {
                    PosPayManager.getInstance().pay(req);
                    settAcctFragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    Logger.d(TAG, "set screen unspecified");
                }
            } else if (SettlementState.isWeixinAccount()) {
                // 微信支付
                if (mSettAcct.isOnlinePay()) {
                    // 第三方支付：提交给第三方
                    if (payAmount == null || payAmount.compareTo(BigDecimal.ZERO) <= 0.01) {
                        settAcctFragment.showToast(R.string.sale_online_pay_money_error);
                        return;
                    }

                    // Set before the dialog opens. While it is true, the final check at the end of
                    // this method does not mark the bill paid; setCustomerId clears it.
                    SettlementState.setSettling(true);

                    // Merges or creates the entry without a toast, then gives it a fresh online
                    // bill number, plus a store number and trade type chosen by whether the POS is
                    // allinpay. The entry is put back into the map under its account id.
                    SettleEntry entry = getOrCreateSettleEntry(false);
                    entry.setOnlineBillNo(OrderNoUtils.generateUniqueNo());

                    if (com.dornemex.youshang.android.sale.common.session.PosSettings.getInstance().isAllinpay()) {
                        entry.setPayStoreNo(com.dornemex.youshang.android.sale.common.session.PosSettings.getInstance().getOnlineStoreNo());
                        entry.setTradeType("allinpay");
                    } else {
                        entry.setPayStoreNo(com.dornemex.youshang.android.sale.common.session.PosSettings.getInstance().getWechatStoreId());
                        entry.setTradeType("pay");
                    }

                    SettlementState.putSettleEntry(entry.getAccId(), entry);

                    // The pay info takes the entry's amount and online bill number along with the
                    // current bill's fields, and the dialog uses it to start the third-party
                    // payment.
                    PayInfo info = buildPayInfo(PayResult.PAYTYPE.WEIXIN, entry);

                    // 调用第三方软件的支付接口
                    settAcctFragment.showOnlinePayDialog(info);

                } else {
                    // Offline WeChat accounts only record the entry and show the amount taken.
                    getOrCreateSettleEntry(true);
                }
            } else if (SettlementState.isAlipayAccount()) {
                // 支付宝支付
                if (mSettAcct.isOnlinePay()) {
                    // 第三方支付：提交给第三方
                    if (payAmount == null || payAmount.compareTo(BigDecimal.ZERO) <= 0.01) {
                        settAcctFragment.showToast(R.string.sale_online_pay_money_error);
                        return;
                    }

                    SettlementState.setSettling(true);

                    // Same steps as the WeChat branch, except the non-allinpay case uses the
                    // Alipay store id.
                    SettleEntry entry = getOrCreateSettleEntry(false);
                    entry.setOnlineBillNo(OrderNoUtils.generateUniqueNo());

                    if (com.dornemex.youshang.android.sale.common.session.PosSettings.getInstance().isAllinpay()) {
                        entry.setPayStoreNo(com.dornemex.youshang.android.sale.common.session.PosSettings.getInstance().getOnlineStoreNo());
                        entry.setTradeType("allinpay");
                    } else {
                        entry.setPayStoreNo(com.dornemex.youshang.android.sale.common.session.PosSettings.getInstance().getAlipayStoreId());
                        entry.setTradeType("pay");
                    }

                    SettlementState.putSettleEntry(entry.getAccId(), entry);

                    PayInfo info = buildPayInfo(PayResult.PAYTYPE.ALIPAY, entry);

                    // 调用第三方软件的支付接口
                    settAcctFragment.showOnlinePayDialog(info);

                } else {
                    getOrCreateSettleEntry(true);
                }
            } else if (SettlementState.isCashAccount()) {
                // 现金支付

                PrintDispatcher.getInstance().openCashbox();

                // The cash drawer is opened first. The entry's payment is capped at the
                // outstanding amount, and the discount amount is then reset to zero.
                SettleEntry entry = getOrCreateSettleEntry(true);

                // 对于现金账户而言，实收应减免故减为0，待收应显示找零
                SettlementState.setDiscountAmount(BigDecimal.ZERO);

                // When the paid amount is zero or more, it is stored as the entry's change amount;
                // a negative value leaves the entry unchanged.
                if (BigDecimal.ZERO.compareTo(paid) <= 0) {
                    entry.setChangeAmount(paid);
                }

                SettlementState.putSettleEntry(entry.getAccId(), entry);
            } else {
                // 非第三方支付线下支付

                getOrCreateSettleEntry(true);
                // Member-card and jfdx accounts also reset the discount amount after recording
                // their entry.
                if (SettlementState.isMemberCardAccount() || SettlementState.isJfdxAccount()) {
                    SettlementState.setDiscountAmount(BigDecimal.ZERO);
                }
            }
            // Stops before saving when no entry was recorded.
            if (SettlementState.getSettleEntries().isEmpty()) return;

            // 生成收款单
            saveSettleEntries(getEntryList());

            // The bill is marked paid and reset only when the outstanding amount is zero or below
            // and no online payment is pending. A null outstanding amount never finishes the bill.
            if (isAmountZero(SettlementState.getChangeAmount()) && !SettlementState.isSettling()) {
                savePayState(true);
                settAcctFragment.resetBill();
            }
        }
    }

    /**
     * fillPayInfo's return value is ignored, so the info is always returned, even when the bill
     * fields could not be filled.
     */
    public PayInfo buildPayInfo(PayResult.PAYTYPE type, SettleEntry entry) {
        PayInfo info = new PayInfo(type);
        info.setAmount(entry.getPayment());
        info.setUniqueNo(entry.getOnlineBillNo());
        info.setSettleEntry(entry);

        fillPayInfo(info, entry.getTradeType());
        return info;
    }

    /**
     * 退货成功，并生成单据
     */
    public void completeReturn() {
        // Finishes a return through the selected account: the cash drawer is opened, the entry is
        // recorded with zero change, and the entry list is both kept as the return list and saved,
        // before the bill is marked paid and the screen reset.
        SettAcct mSettAcct = SettlementState.getSettAcct();
        if (mSettAcct != null
                && (!SettlementState.getSettleEntries().isEmpty() || tryCreateBill())) {
            // 非第三方支付线下支付
            PrintDispatcher.getInstance().openCashbox();

            SettleEntry entry = getOrCreateSettleEntry(true);
            entry.setChangeAmount(BigDecimal.ZERO);

            SettlementState.putSettleEntry(entry.getAccId(), entry);

            List<SettleEntry> entries = getEntryList();
            SettlementState.setReturnList(entries);
            saveSettleEntries(entries);

            savePayState(true);

            settAcctFragment.showReturnSuccessDialog();

            settAcctFragment.resetBill();
        }
    }

    public void submitReturn() {
        if (!settAcctFragment.isAdded()) { return; }

        final List<SettleEntry> sourceEntries = SettlementState.getSettleList();
        final List<SettleEntry> entries = SettlementState.getReturnList();
        BigDecimal returnAmount = SettlementState.getReceivableAmount();

        // Needs non-empty source entries and a return list; the return list is cleared and
        // refilled in place, so every holder of that list sees the new contents.
        if (sourceEntries == null || sourceEntries.isEmpty() || entries == null) {
            settAcctFragment.showToast(context.getString(R.string.sale_return_account_error));
            return;
        }

        entries.clear();

        BigDecimal totalAmount = BigDecimal.ZERO;
        SettleEntry onlineEntry = null;
        for (SettleEntry entry : sourceEntries) {
            // Every source entry reached takes its actual-return amount as payment and loses its
            // id, so it is saved as a new row. Only positive amounts are summed and kept.
            entry.setPayment(entry.getActualReturn());
            // 结算流水和原始单据已经绑定，清空id，重新生成
            entry.setId(null);

            if (BigDecimal.ZERO.compareTo(entry.getPayment()) < 0) {
                totalAmount = DecimalUtils.add2(totalAmount, entry.getPayment());
                entries.add(entry);

                // The last positive entry that has trade type allinpay or an online trade number
                // becomes the online entry. Chinaums or allinpay entries must have been settled
                // today, otherwise the method stops, with earlier entries already changed.
                if ("allinpay".equals(entry.getTradeType()) || !TextUtils.isEmpty(entry.getOnlineTradeNo())) {
                    onlineEntry = entry;

                    if ("Chinaums".equals(entry.getSettlement())
                            || "allinpay".equals(entry.getTradeType())) {
                        if (!DateUtils.isToday(entry.getSettDate())) {
                            settAcctFragment.showToast(context.getString(R.string.sale_pos_tip_error_date));
                            return;
                        }
                    }
                }
            }

            entry.setSettDate(Calendar.getInstance().getTime());
        }

        // When no amount is positive, the first source entry is used anyway, so the return list is
        // never empty. Example: all actual returns are 0, giving one entry with payment 0 and a
        // total of 0.
        if (entries.size() == 0) {
            SettleEntry entry = sourceEntries.get(0);
            entry.setPayment(entry.getActualReturn());
            entry.setSettDate(Calendar.getInstance().getTime());

            entry.setId(null);
            entries.add(entry);
            if (!TextUtils.isEmpty(entry.getOnlineTradeNo())) {
                onlineEntry = entry;
            }
            totalAmount = DecimalUtils.add2(totalAmount, entry.getPayment());
        }

        // 退货不允许超过支付总金额,商品数量在这里无法校验
        if (returnAmount.compareTo(totalAmount) > 0) {
            settAcctFragment.showToast(R.string.sale_return_amount_error);
            return;
        }

        // 非刷卡单，实收为0也能结算，即暂存单据
        if (tryCreateBill()) {
            // 退货撤销流水
            if (onlineEntry != null) {
                // Alipay and Weixin entries are refunded through the online service, and Chinaums
                // entries through a POS refund request. An online entry with any other settlement
                // does nothing more here.
                if ("Alipay".equals(onlineEntry.getSettlement()) || "Weixin".equals(onlineEntry.getSettlement())) {
                    // 有流水号的为在线支付的效果，直接退货
                    refundOnline(entries, onlineEntry.getOnlineTradeNo(), onlineEntry.getPayment(), onlineEntry.getOnlineBillNo(), onlineEntry.getPayTrxid());
                } else if ("Chinaums".equals(onlineEntry.getSettlement())) {
                    // 有流水号的为银联的效果，需要取消
                    sendRefundRequest(onlineEntry);
                }
            } else {
                // 无在线流水，直接退货
                InvSa invSa = SettlementState.getReturnInvSa();
                // With no online entry, the return is finished only when a return bill exists:
                // entries are saved, linked to the source bill, and the bill is marked paid.
                if (invSa != null) {
                    saveSettleEntries(entries);

                    setSourceBill(invSa.getBillid(), invSa.getNumber());

                    savePayState(true);

                    settAcctFragment.showReturnSuccessDialog();
                    settAcctFragment.resetBill();
                }
            }
        }
    }

    /**
     * True for zero or negative amounts, false for null.
     */
    private boolean isAmountZero(BigDecimal amount) {
        if (amount == null) return false;
        return amount.compareTo(BigDecimal.ZERO) <= 0;
    }

    /**
     * Returns a new list holding the same entry objects, so adding to or removing from it leaves
     * the map's own entries untouched.
     */
    public List<SettleEntry> getEntryList() {
        List<SettleEntry> entryList = new ArrayList<>();
        for (SettleEntry entry : SettlementState.getSettleEntries().entryList()) {
            entryList.add(entry);
        }
        return entryList;
    }

    /**
     * Adds this payment to the selected account's entry, creating and registering the entry if
     * needed, then refreshes the amounts shown. A missing account, payment or outstanding amount
     * throws.
     */
    public SettleEntry getOrCreateSettleEntry(boolean toast) {
        SettAcct settAcct = SettlementState.getSettAcct();
        BigDecimal payment = SettlementState.getDiscountAmount();
        BigDecimal receivable = SettlementState.getChangeAmount();
        BigDecimal point = SettlementState.getPaidAmount();
        boolean isPasswordPending = SettlementState.isPasswordPending();

        if (settAcct == null || payment == null || receivable == null) {
            throw new IllegalArgumentException("error params: PayOrder.getCurrSettAcct() is null");
        }

        // Without a pending password, payment is capped at the outstanding amount. Example:
        // outstanding 80, entered 100, recorded 80.
        if (payment.compareTo(receivable) > 0 && !isPasswordPending) {
            payment = receivable;
        }

        SettleEntry entry = null;
        // An existing entry with settlement "jfdx999999" has its payment and point replaced. Any
        // other existing entry adds to its payment, for example 30 + 20 = 50. A new entry is
        // created and put into the map.
        if (SettlementState.getSettleEntries().containsKey(settAcct.getId())) {
            entry = SettlementState.getSettleEntries().get(settAcct.getId());
            if ("jfdx999999".equals(entry.getSettlement())) {
                entry.setPayment(payment);
                entry.setPoint(point);
            } else {
                entry.setPayment(DecimalUtils.add2(entry.getPayment(), payment));
            }
        } else {
            entry = new SettleEntry();
            entry.setAccId(settAcct.getId());
            entry.setAccount(settAcct.getName());
            entry.setSettlement(settAcct.getNumber());
            entry.setSettDate(Calendar.getInstance().getTime());
            entry.setRefNo(settAcct.getNumber());
            entry.setPayment(payment);
            entry.setPoint(point);
            entry.setOnlinePay(settAcct.isOnlinePay());
            SettlementState.putSettleEntry(settAcct.getId(), entry);
        }

        // The toast shows the possibly capped amount and appears only when requested and no
        // password is pending.
        if (toast) {
            if (!isPasswordPending)
                settAcctFragment.showToast("本次收款：￥" + payment);
        }

        // 更新添加后的实收、找零、刷新ListView
        settAcctFragment.resetAmountInfo(false);
        return entry;
    }

    /**
     * Removes the entry stored under the given key (the map is keyed by settlement account id),
     * saves the remaining entries, refreshes the amounts and clears the settling flag.
     */
    public void setCustomerId(Long customerId) {
        SettlementState.removeSettleEntry(customerId);
        saveSettleEntries(getEntryList());

        settAcctFragment.resetAmountInfo(true);
        if (SettlementState.isSettling()) SettlementState.setSettling(false);
    }

    /**
     * Builds a POS request for the entry's payment. Both the out number and the voucher number
     * take the online trade number, and the ref number takes the payment ref number. It is sent
     * the same way as a card payment.
     */
    public void sendRefundRequest(SettleEntry entry) {
        if (entry == null) { return; }

        PosTradeRequest req =
                new PosTradeRequest(2);
        req.amount = entry.getPayment();
        req.outNo = entry.getOnlineTradeNo();
        req.voucherNo = req.outNo;
        req.refNo = entry.getPayRefNo();
        req.remark = SettlementState.getCurrentInvSa() == null
                ? null : SettlementState.getCurrentInvSa().getNumber();
        if (!com.dornemex.youshang.android.sale.common.session.PosSettings.getInstance().isWeipass()) {
            PrintDispatcher.getInstance().print(
                    (BaseFragmentActivity) settAcctFragment.getActivity(), req,
                    2);
        } else {
            PosPayManager.getInstance().pay(req);
            settAcctFragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Logger.d(TAG, "set screen unspecified");
        }
    }

    public void refundOnline(final List<SettleEntry> entries, String onlineTradeNo, BigDecimal payment, String outTradeNo, String trxid) {
        if (!settAcctFragment.isAdded()) { return; }

        // compareTo returns an int, so a null, zero or negative payment is rejected here.
        if (payment == null || payment.compareTo(BigDecimal.ZERO) < 0.01) {
            settAcctFragment.showToast(R.string.sale_online_return_money_error);
            return;
        }

        // The amount is sent in hundredths, and longValue drops any further fraction; for example
        // 12.34 becomes 1234. The loading view is shown on start and hidden on finish.
        PayRouter.getInstance().submitPaymentWithAmount(onlineTradeNo,
                DecimalUtils.multiply2(new BigDecimal(100), payment).longValue(), MacAddressUtil.getMacAddress(), outTradeNo, trxid, new JsonResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                settAcctFragment.showLoading();
            }

            @Override
            public void onSuccess(Object o) {
                handleRefundResponse((JSONObject) o);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                settAcctFragment.showToast(context.getString(R.string.error_network));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                settAcctFragment.hideLoading();
            }

            // Return code "0" finishes the return the same way as the direct path in submitReturn.
            // "2" shows the amount error. Every other code, "10" included, shows the service's
            // returnMsg.
            public void handleRefundResponse(JSONObject json) {
                Logger.d(TAG, "refund response = " + json.toString());
                String result = json.optString("returnCode");
                if ("0".equals(result)) {
                    InvSa invSa = SettlementState.getReturnInvSa();

                    if (invSa != null) {
                        saveSettleEntries(entries);

                        setSourceBill(invSa.getBillid(), invSa.getNumber());

                        savePayState(true);

                        settAcctFragment.showReturnSuccessDialog();
                        settAcctFragment.resetBill();
                    }
                } else if ("10".equals(result)) {
                    settAcctFragment.showToast(json.optString("returnMsg"));
                } else if ("2".equals(result)) {
                    settAcctFragment.showToast(R.string.sale_return_amount_error);
                } else {
                    settAcctFragment.showToast(json.optString("returnMsg"));
                }

            }
        });
    }

    /**
     * Forwards to the handler built in setFragments.
     */
    public void dispatchMessage(Message msg, Handler handler) {
        resultHandler.handlePosMessage(msg, handler);
    }

    /**
     * Only a result with return code "0" is applied. It stores the trade number, ref number and
     * trxid on the entry, then saves all entries and marks the bill paid; the settling flag is
     * left as it is.
     */
    public void applyPayResult(SettleEntry settleEntry, PayResult result) {
        if (settleEntry == null || result == null) {
            return;
        }

        if (!"0".equals(result.getReturn_code())) {
            return;
        }

        settleEntry.setOnlineTradeNo(result.getOut_trade_no());
        settleEntry.setPayRefNo(result.getRef_no());
        settleEntry.setPayTrxid(result.getPay_trxid());
        // 更新结算流水及金额信息
        SettlementState.putSettleEntry(settleEntry.getAccId(), settleEntry);
        saveSettleEntries(getEntryList());
        savePayState(true);
    }

    /**
     * Outstanding = receivable − sum of entry payments. Example: receivable 100 with entries of 30
     * and 50 gives paid 80, stored as the tax amount, and change 20.
     */
    public void recalcPayment() {
        BigDecimal paid = BigDecimal.ZERO;
        for (SettleEntry entry : SettlementState.getSettleEntries().entryList()) {
            paid = DecimalUtils.add2(paid, entry.getPayment());
        }

        BigDecimal change = DecimalUtils.subtract2(SettlementState.getReceivableAmount(), paid);
        SettlementState.setTaxAmount(paid);
        SettlementState.setChangeAmount(change);
    }

    public void refreshPayData() {
        payHelper.checkPendingPayments();
    }

    /**
     * Clears the dependencies and the singleton, so the next getInstance builds a new instance,
     * which then needs setFragments again. Code still holding the old instance sees null
     * dependencies.
     */
    public void release() {
        invSaBiz = null;
        inventrySaBiz = null;
        payHelper = null;

        instance = null;
    }
}
