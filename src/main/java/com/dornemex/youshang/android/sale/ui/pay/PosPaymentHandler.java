/*
 * Turns messages from a card-payment terminal flow into dialog updates on the settlement fragment
 * and into changes to the shared sale state. Message 1001 acts as a watchdog. It is scheduled when
 * a connection starts and pushed out when the terminal waits for a password. A connect failure or
 * a final result cancels it. If it fires, it comes back as a result message carrying code "-2-2".
 * Results are read from SettlementState and written through SalePayManager, so the order of start,
 * wait and result decides which entry gets updated.
 */
package com.dornemex.youshang.android.sale.ui.pay;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.model.pay.PayResult;
import com.dornemex.youshang.android.sale.model.pay.newpos.PosTradeResponse;
import com.dornemex.youshang.android.sale.ui.billing.SaleBillingActivity;
import com.dornemex.youshang.android.sale.ui.billing.SaleProductSelectedFragment;
import com.dornemex.youshang.android.sale.ui.settacct.SaleSettAcctFragment;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.print.PrintDispatcher;
import com.dornemex.youshang.android.scm.common.print.ReceiptPrinter;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

import java.util.List;

public class PosPaymentHandler {
    private static final String TAG = PosPaymentHandler.class.getSimpleName();
    /**
     * Strings are resolved through the application context kept here rather than through either
     * fragment.
     */
    private Context context = YSApplication.getAppContext();

    private SaleProductSelectedFragment productFragment;
    private SaleSettAcctFragment settAcctFragment;

    public PosPaymentHandler(SaleProductSelectedFragment productFragment,
                             SaleSettAcctFragment settAcctFragment) {
        this.productFragment = productFragment;
        this.settAcctFragment = settAcctFragment;
    }

    /**
     * Runs for each message the handler receives, using that same handler to schedule or cancel
     * the 1001 watchdog; message codes with no case are ignored.
     */
    public void handlePosMessage(Message msg, Handler handler) {
        switch (msg.what) {
            case 1001:
                // No answer from the POS in time: report it as a timeout result
                handler.sendMessage(handler.obtainMessage(1011004,
                        new PosTradeResponse("-2-2", String.valueOf(System.currentTimeMillis()), null, null, null)));
                break;
            case 1011000:
                // Starts the 70-second watchdog; if neither 1011002, 1011003 nor 1011004 removes
                // it first, message 1001 fires and ends the attempt as a timeout.
                handler.sendEmptyMessageDelayed(1001, 1000 * 70);
                settAcctFragment.showPosInfoDialog(
                        context.getString(R.string.sale_pos_tip_connect_start), false, false);
                break;
            case 1011001:
                settAcctFragment.showPosInfoDialog(
                        context.getString(R.string.sale_pos_tip_connect_success), false, false);
                break;
            case 1011002: {
                // The connection failed, so the watchdog is cancelled and the customer id is set
                // back from the chosen account, as on a failed result.
                handler.removeMessages(1001);
                SettAcct settAcct = SettlementState.getSettAcct();
                if (settAcct != null) {
                    SalePayManager.getInstance().setCustomerId(settAcct.getId());
                }
                settAcctFragment.showPosInfoDialog(
                        context.getString(R.string.sale_pos_tip_connect_fail), true, false);
                break;
            }
            case 1011003:
                // Any earlier watchdog is removed before a new 130-second one is set, so only one
                // timeout is pending; for example, a wait that starts at 20 s now times out at 150
                // s instead of 70 s.
                handler.removeMessages(1001);
                handler.sendEmptyMessageDelayed(1001, 1000 * 130);
                settAcctFragment.showPosInfoDialog(
                        context.getString(R.string.sale_pos_tip_wait_pwd), false, false);
                // The entry is recorded only for a normal sale (no pending password) shown in
                // SaleBillingActivity with an account chosen; msg.obj here must be the bill number
                // as a String.
                if (!SettlementState.isPasswordPending()
                        && settAcctFragment.getActivity() instanceof SaleBillingActivity) {
                    SettAcct settAcct = SettlementState.getSettAcct();
                    if (settAcct != null) {
                        SettlementState.setSettling(true);
                        // The entry gets the bill number, the store and terminal numbers from
                        // PosSettings, the device serial and the trade type. It is then stored
                        // under its account id and the whole entry list is saved, so the result
                        // step can find it.
                        SettleEntry settleEntry = SalePayManager.getInstance().getOrCreateSettleEntry(false);
                        settleEntry.setOnlineBillNo((String) msg.obj);

                        String storeNo = PosSettings.getInstance().getPosStoreNo();
                        String terminalNo = PosSettings.getInstance().getPosTerminalNo();
                        settleEntry.setPayStoreNo(storeNo);
                        settleEntry.setPayTerminalNo(terminalNo);
                        settleEntry.setPayDeviceNo(Build.SERIAL);
                        settleEntry.setTradeType("allinpay");

                        SettlementState.putSettleEntry(settleEntry.getAccId(), settleEntry);
                        SalePayManager.getInstance().saveSettleEntries(
                                SalePayManager.getInstance().getEntryList());
                    }
                }
                break;
            case 1011004: {
                handler.removeMessages(1001);
                // payResult stays empty when the response lacks a return code or outNo. Its return
                // code starts at "2" and becomes "0" only for code "3030", the single code that
                // sets success.
                PayResult payResult = new PayResult();
                String msgText;
                PosTradeResponse resp = (PosTradeResponse) msg.obj;
                boolean success = false;
                // A null response, or one missing returnCode or outNo, shows the unknown-error
                // text and is handled as a failure below.
                if (resp == null || TextUtils.isEmpty(resp.returnCode) || TextUtils.isEmpty(resp.outNo)) {
                    msgText = context.getString(R.string.error_unknown);
                } else {
                    Logger.info(TAG, "returnCode = " + resp.returnCode);
                    Logger.info(TAG, "outNo = " + resp.outNo);
                    Logger.info(TAG, "voucherNo = " + resp.voucherNo);
                    Logger.info(TAG, "refNo = " + resp.refNo);
                    Logger.info(TAG, "message = " + resp.message);
                    String code = resp.returnCode;
                    payResult.setUnique_no(resp.outNo);
                    payResult.setOut_trade_no(resp.voucherNo);
                    payResult.setRef_no(resp.refNo);
                    payResult.setReturn_code("2");

                    if ("3030".equals(code)) {
                        success = true;
                        payResult.setReturn_code("0");
                        msgText = context.getString(R.string.sale_pos_tip_success);
                    } else if ("-2-2".equals(code)) {
                        msgText = context.getString(R.string.sale_pos_tip_timeout);
                    } else if ("3535".equals(code)) {
                        msgText = context.getString(R.string.sale_pos_tip_error_pwd);
                    } else if ("3939".equals(code)) {
                        msgText = context.getString(R.string.sale_pos_tip_error_pin);
                    } else if ("5830".equals(code)) {
                        msgText = context.getString(R.string.sale_pos_tip_error_cancel);
                    } else if ("5845".equals(code)) {
                        msgText = context.getString(R.string.sale_pos_tip_read_card_error);
                    } else if ("-1-1".equals(code)) {
                        msgText = TextUtils.isEmpty(resp.message)
                                ? context.getString(R.string.decode_code_state_decode_error)
                                : resp.message;
                    } else {
                        msgText = context.getString(R.string.error_unknown);
                    }
                }
                settAcctFragment.showPosInfoDialog(msgText, true, false);
                // On Weipass terminals the screen is set to landscape, and when the response has
                // print text a settlement summary is printed from it.
                if (PosSettings.getInstance().isWeipass()) {
                    settAcctFragment.getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Logger.info(TAG, "set screen landscape");
                    if (resp != null && !TextUtils.isEmpty(resp.getPrintText())) {
                        PrintDispatcher.getInstance().print(
                                (BaseFragmentActivity) settAcctFragment.getActivity(),
                                ReceiptPrinter.settleSummaryText(resp.getPrintText()),
                                0);
                    }
                }
                // Which follow-up runs depends on whether a return (password pending) or a normal
                // sale is in progress; in both cases a failure sets the customer id back from the
                // chosen account.
                boolean waitingPassword = SettlementState.isPasswordPending();
                SettAcct settAcct = SettlementState.getSettAcct();
                if (waitingPassword) {
                    // A successful return saves the return entries, links the source bill, marks
                    // the pay state and resets the bill, but only when both the return list and
                    // the return bill are present; otherwise nothing further happens.
                    if (success) {
                        List<SettleEntry> returnList = SettlementState.getReturnList();
                        InvSa returnInvSa = SettlementState.getReturnInvSa();
                        if (returnList != null && returnInvSa != null) {
                            SalePayManager.getInstance().saveSettleEntries(returnList);
                            SalePayManager.getInstance().setSourceBill(returnInvSa.getBillid(), returnInvSa.getNumber());
                            SalePayManager.getInstance().savePayState(true);
                            settAcctFragment.showReturnSuccessDialog();
                            settAcctFragment.resetBill();
                        }
                    } else {
                        if (settAcct != null) {
                            SalePayManager.getInstance().setCustomerId(settAcct.getId());
                        }
                    }
                } else {
                    if (settAcct != null) {
                        if (success) {
                            // The result is applied to the entry stored under the chosen account's
                            // id, which the 1011003 step put into the shared map.
                            SalePayManager.getInstance().applyPayResult(
                                    SettlementState.getSettleEntries().get(settAcct.getId()), payResult);
                            settAcctFragment.resetBill();
                        } else {
                            SalePayManager.getInstance().setCustomerId(settAcct.getId());
                        }
                    }
                }
                break;
            }
            case 1011005:
                settAcctFragment.showPosInfoDialog(
                        context.getString(R.string.sale_pos_setting_sn), true, false);
                break;
            case 1011006:
                settAcctFragment.showPosInfoDialog(
                        context.getString(R.string.sale_pos_setting_device), true, false);
                break;
            case 1011007:
                // Shows the text carried in msg.obj, which must be a String.
                settAcctFragment.showPosInfoDialog((String) msg.obj, false, true);
                break;
        }
    }
}
