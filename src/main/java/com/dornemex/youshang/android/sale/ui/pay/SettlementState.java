/*
 * Holds one settlement in static fields shared across the whole process. These cover the sale
 * bills, the money amounts, the chosen settlement account, the entries keyed by account id,
 * return-bill data and progress flags. Other classes read and write it directly, as
 * PosPaymentHandler does between the wait and result messages, so there is a single current
 * settlement at a time. The static initializer and reset() set the same starting values, and every
 * amount setter turns null into zero.
 */
package com.dornemex.youshang.android.sale.ui.pay;

import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SettlementState {
    private static InvSa currentInvSa;
    private static InvSa selectedInvSa;
    private static BigDecimal receivableAmount;
    private static BigDecimal discountAmount;
    private static BigDecimal taxAmount;
    private static BigDecimal changeAmount;
    private static BigDecimal payAmount;
    private static BigDecimal paidAmount;
    private static BigDecimal refundAmount;
    private static BigDecimal roundingAmount;
    private static BigDecimal baseAmount;
    private static boolean settling;
    private static OrderHashMap<Long, SettleEntry> settleEntries;
    private static SettAcct settAcct;
    private static boolean passwordPending;
    private static boolean onlineVerified;
    private static InvSa returnInvSa;
    private static BigDecimal returnAmount;
    private static List<SettleEntry> settleList;
    private static List<SettleEntry> returnList;
    private static int retryCount;

    static {
        receivableAmount = BigDecimal.ZERO;
        discountAmount = BigDecimal.ZERO;
        taxAmount = BigDecimal.ZERO;
        changeAmount = BigDecimal.ZERO;
        payAmount = BigDecimal.ZERO;
        paidAmount = BigDecimal.ZERO;
        refundAmount = BigDecimal.ZERO;
        roundingAmount = BigDecimal.ZERO;
        // Amounts start at zero except baseAmount, which starts at AppConstants.HUNDRED both here
        // and in reset().
        baseAmount = AppConstants.HUNDRED;
        settleEntries = new OrderHashMap<Long, SettleEntry>();
        returnAmount = BigDecimal.ZERO;
        settleList = new ArrayList<SettleEntry>();
        returnList = new ArrayList<SettleEntry>();
    }

    /**
     * Call between sales. The collections are cleared in place rather than replaced, so any list
     * handed in through setSettleList or setReturnList is emptied as well.
     */
    public static void reset() {
        currentInvSa = null;
        selectedInvSa = null;
        receivableAmount = BigDecimal.ZERO;
        discountAmount = BigDecimal.ZERO;
        taxAmount = BigDecimal.ZERO;
        changeAmount = BigDecimal.ZERO;
        payAmount = BigDecimal.ZERO;
        paidAmount = BigDecimal.ZERO;
        refundAmount = BigDecimal.ZERO;
        roundingAmount = BigDecimal.ZERO;
        baseAmount = AppConstants.HUNDRED;
        settling = false;
        settleEntries.clear();
        settAcct = null;
        passwordPending = false;
        onlineVerified = false;
        returnInvSa = null;
        returnAmount = BigDecimal.ZERO;
        settleList.clear();
        returnList.clear();
        retryCount = 0;
    }

    public static boolean hasSettleEntries() {
        return !settleEntries.isEmpty();
    }

    /**
     * Each account check compares the chosen account's number with a fixed string and gives false
     * when no account is chosen.
     */
    public static boolean isCashAccount() {
        if (settAcct == null) return false;
        return "Cash".equals(settAcct.getNumber());
    }

    public static boolean isChinaumsAccount() {
        if (settAcct == null) return false;
        return "Chinaums".equals(settAcct.getNumber());
    }

    public static boolean isWeixinAccount() {
        if (settAcct == null) return false;
        return "Weixin".equals(settAcct.getNumber());
    }

    public static boolean isAlipayAccount() {
        if (settAcct == null) return false;
        return "Alipay".equals(settAcct.getNumber());
    }

    public static boolean isJfdxAccount() {
        if (settAcct == null) return false;
        return "jfdx999999".equals(settAcct.getNumber());
    }

    public static boolean isMemberCardAccount() {
        if (settAcct == null) return false;
        return "MemberCard".equals(settAcct.getNumber());
    }

    public static InvSa getCurrentInvSa() {
        return currentInvSa;
    }

    public static void setCurrentInvSa(InvSa invSa) {
        currentInvSa = invSa;
    }

    /**
     * Each call runs mergeWarranties on the selected bill's items through the inventory DAO before
     * returning the bill, so repeated calls repeat the merge.
     */
    public static InvSa getSelectedInvSa() {
        if (selectedInvSa != null) {
            ((InventrySaManager) BizFactory.getDao(BizFactory.BizType.INVENTRYSA)).mergeWarranties(selectedInvSa.getInvs());
        }
        return selectedInvSa;
    }

    public static void setSelectedInvSa(InvSa invSa) {
        selectedInvSa = invSa;
    }

    public static BigDecimal getReceivableAmount() {
        return receivableAmount;
    }

    public static void setReceivableAmount(BigDecimal amount) {
        receivableAmount = amount != null ? amount : BigDecimal.ZERO;
    }

    public static BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public static void setDiscountAmount(BigDecimal amount) {
        discountAmount = amount != null ? amount : BigDecimal.ZERO;
    }

    public static BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public static void setTaxAmount(BigDecimal amount) {
        taxAmount = amount != null ? amount : BigDecimal.ZERO;
    }

    public static BigDecimal getChangeAmount() {
        return changeAmount;
    }

    public static void setChangeAmount(BigDecimal amount) {
        changeAmount = amount != null ? amount : BigDecimal.ZERO;
    }

    public static BigDecimal getPayAmount() {
        return payAmount;
    }

    public static void setPayAmount(BigDecimal amount) {
        payAmount = amount != null ? amount : BigDecimal.ZERO;
    }

    public static BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public static void setPaidAmount(BigDecimal amount) {
        paidAmount = amount != null ? amount : BigDecimal.ZERO;
    }

    public static BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public static void setRefundAmount(BigDecimal amount) {
        refundAmount = amount != null ? amount : BigDecimal.ZERO;
    }

    public static BigDecimal getRoundingAmount() {
        return roundingAmount;
    }

    public static void setRoundingAmount(BigDecimal amount) {
        roundingAmount = amount != null ? amount : BigDecimal.ZERO;
    }

    public static BigDecimal getBaseAmount() {
        return baseAmount;
    }

    public static void setBaseAmount(BigDecimal amount) {
        // Null becomes zero here too, not the HUNDRED starting value that reset() uses.
        baseAmount = amount != null ? amount : BigDecimal.ZERO;
    }

    public static boolean isSettling() {
        return settling;
    }

    /**
     * Set to true by PosPaymentHandler when a terminal sale reaches the password wait; it goes
     * back to false only through this setter or reset().
     */
    public static void setSettling(boolean settling) {
        SettlementState.settling = settling;
    }

    /**
     * Returns the live map, so any change a caller makes goes straight into the shared state.
     */
    public static OrderHashMap<Long, SettleEntry> getSettleEntries() {
        return settleEntries;
    }

    /**
     * Null keys or entries are ignored rather than stored.
     */
    public static void putSettleEntry(Long key, SettleEntry entry) {
        if (key != null && entry != null) {
            settleEntries.put(key, entry);
        }
    }

    public static void removeSettleEntry(Long key) {
        if (key != null) {
            settleEntries.remove(key);
        }
    }

    public static SettAcct getSettAcct() {
        return settAcct;
    }

    public static void setSettAcct(SettAcct account) {
        settAcct = account;
    }

    public static boolean isPasswordPending() {
        return passwordPending;
    }

    /**
     * When true, PosPaymentHandler treats a terminal result as a return rather than a sale and
     * skips recording a sale entry.
     */
    public static void setPasswordPending(boolean pending) {
        passwordPending = pending;
    }

    public static boolean isOnlineVerified() {
        return onlineVerified;
    }

    public static void setOnlineVerified(boolean verified) {
        onlineVerified = verified;
    }

    public static InvSa getReturnInvSa() {
        return returnInvSa;
    }

    public static void setReturnInvSa(InvSa invSa) {
        returnInvSa = invSa;
    }

    public static BigDecimal getReturnAmount() {
        return returnAmount;
    }

    public static void setReturnAmount(BigDecimal amount) {
        returnAmount = amount != null ? amount : BigDecimal.ZERO;
    }

    public static List<SettleEntry> getSettleList() {
        return settleList;
    }

    /**
     * A null list clears the current one in place. A non-null list replaces the reference without
     * copying, so later changes through either reference show in both.
     */
    public static void setSettleList(List<SettleEntry> list) {
        if (list == null) {
            settleList.clear();
        } else {
            settleList = list;
        }
    }

    public static List<SettleEntry> getReturnList() {
        return returnList;
    }

    /**
     * Follows the same rules as setSettleList: null clears the list, and otherwise the given list
     * becomes the shared one.
     */
    public static void setReturnList(List<SettleEntry> list) {
        if (list == null) {
            returnList.clear();
        } else {
            returnList = list;
        }
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static void setRetryCount(int count) {
        retryCount = count;
    }
}
