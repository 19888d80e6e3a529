/*
 * Builds the text of printed receipts (hand-over and fund reports, sale and return bills, member
 * recharge slips and card settlement summaries) and stores the default Bluetooth printer and the
 * receipt and label print options in the app's default SharedPreferences. Most receipt builders
 * read the current options through loadPrintSetting. Its paper size drives the column math shared
 * by gbkByteLength, centerText and separatorLine, which treat a line as printPaperSize * 2 GB2312
 * bytes wide. Options are saved as one string of single-character flags: most characters switch a
 * feature off, while a/b and c/d pick paper size and print method, so each save method and its
 * load method must use the same characters. centerText writes into one static buffer shared by all
 * calls.
 */
package com.dornemex.youshang.android.scm.common.print;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.trinea.android.common.util.TimeUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.sale.business.member.MemberUtil;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.fund.SaleFundAccount;
import com.dornemex.youshang.android.sale.model.handover.HandOverFund;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.memberretail.RechargeRes;
import com.dornemex.youshang.android.sale.model.store.StoreInfo;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctUtils;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.print.PrintSetting;
import com.dornemex.youshang.android.scm.model.print.printlabel.PrintLabelSetting;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.jalrarix.poscore.PosCore;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static and there is no instance state; apart from centerText's shared buffer,
 * each builder assembles its text in a local buffer and returns that buffer's string.
 */
public class ReceiptPrinter {
    /**
     * Used as the log tag; saleBillReceipt, rechargeReceipt and buildFundReport log the whole
     * receipt text with it before returning.
     */
    private static final String TAG = ReceiptPrinter.class.getSimpleName();

    /**
     * Every centerText call clears and refills this single buffer, so its contents are only valid
     * until the next call; callers keep the string returned by toString.
     */
    static StringBuffer centerBuffer = new StringBuffer();

    // 打印机控制指令
    private static String normalSizeCode = new String(new byte[] { 0x1D, 0x21, 0x00 });
    /**
     * formatSpecialLine wraps text in doubleSizeCode plus boldOnCode and closes with
     * normalSizeCode plus boldOffCode; alignCenterCode and alignLeftCode prefix the centred and
     * left-aligned blocks of the settlement receipts. Each is built with new String(byte[]) in the
     * platform default charset.
     */
    private static String doubleSizeCode = new String(new byte[] { 0x1D, 0x21, 0x01 });
    private static String boldOnCode = new String(new byte[] { 0x1B, 0x45, 0x01 });
    private static String boldOffCode = new String(new byte[] { 0x1B, 0x45, 0x00 });
    private static String alignLeftCode = new String(new byte[] { 0x1B, 0x61, 0x00 });
    private static String alignCenterCode = new String(new byte[] { 0x1B, 0x61, 0x01 });
    private static String alignRightCode = new String(new byte[] { 0x1B, 0x61, 0x02 });

    /**
     * 交班单据信息
     */
    public static String handoverReceipt(Context context, String loginUser, String insertDate, String date,
                                         List<HandOverFund> handOverFunds, List<SaleFundAccount> fundAccounts) {
        // The hand-over slip differs from fundReceipt only in the four resource labels passed on;
        // layout and totals all come from buildFundReport.
        String title = context.getString(R.string.sale_handover), user =
                context.getString(R.string.sale_handover_saler), receiverTimeTitle =
                context.getString(R.string.sale_start_time), receiverTime =
                context.getString(R.string.sale_handover_time);

        return buildFundReport(context, title, user, loginUser, receiverTimeTitle, insertDate, receiverTime, date,
                handOverFunds, fundAccounts);
    }

    /**
     * 资金单据信息
     */
    public static String fundReceipt(Context context, String loginUser, String insertDate, String date,
                                     List<HandOverFund> handOverFunds, List<SaleFundAccount> fundAccounts) {
        // Same layout as the hand-over slip, with the period labels taken from the start and end
        // date resources instead.
        String title = context.getString(R.string.sale_fund), user =
                context.getString(R.string.sale_saler), receiverTimeTitle =
                context.getString(R.string.start_data), receiverTime = context.getString(R.string.end_data);
        return buildFundReport(context, title, user, loginUser, receiverTimeTitle, insertDate, receiverTime, date,
                handOverFunds, fundAccounts);
    }

    /**
     * Lays out a centred title, then the operator, period start and period end as "label:value"
     * lines, then the sales and returns block, then one line per fund account, and ends with three
     * extra newlines.
     */
    public static String buildFundReport(Context context, String title, String user, String loginUser,
                                         String receiverTimeTitle, String insertDate, String receiverTime, String date,
                                         List<HandOverFund> handOverFunds, List<SaleFundAccount> fundAccounts) {
        StringBuffer sb = new StringBuffer();

        // Only the paper size from the loaded setting matters here, for centring the title.
        PrintSetting printSetting = loadPrintSetting();
        sb.append(centerText(title, printSetting));
        sb.append("\n");
        sb.append("\n");
        sb.append(user);
        sb.append(":");
        sb.append(loginUser);
        sb.append("\n");
        sb.append(receiverTimeTitle);
        sb.append(":");
        sb.append(insertDate);
        sb.append("\n");
        sb.append(receiverTime);
        sb.append(":");
        sb.append(date);
        sb.append("\n");
        sb.append("\n");

        // The first row is read as the sale totals and the second as the return totals. With fewer
        // than two rows the whole block, net income included, is left out instead of failing on
        // get(1); rows after the second are ignored.
        if (handOverFunds != null && handOverFunds.size() >= 2) {
            HandOverFund inHandOverFund = handOverFunds.get(0);
            HandOverFund outHandOverFund = handOverFunds.get(1);
            sb.append(context.getString(R.string.sale_sale_num));
            sb.append(":");
            sb.append(inHandOverFund.getNum());
            sb.append("\n");
            sb.append(context.getString(R.string.sale_sale_money));
            sb.append(":");
            sb.append(inHandOverFund.getAmount());
            sb.append("\n");

            sb.append(context.getString(R.string.sale_return_num));
            sb.append(":");
            sb.append(outHandOverFund.getNum());
            sb.append("\n");
            sb.append(context.getString(R.string.sale_return_money));
            sb.append(":");
            sb.append(outHandOverFund.getAmount());
            sb.append("\n");

            // Net income is sale amount minus return amount; for example 500.00 in sales and 80.00
            // in returns print 420.00.
            sb.append(context.getString(R.string.sale_money_income));
            sb.append(":");
            sb.append(DecimalUtils.subtract(inHandOverFund.getAmount(), outHandOverFund.getAmount())
                    .toPlainString());
            sb.append("\n");
        }

        // fundAccounts must not be null, and each group amount must be non-null for toPlainString.
        for (SaleFundAccount saleFundAccount : fundAccounts) {
            // One line per account in list order; an empty list prints no account lines.
            sb.append(saleFundAccount.getGroupAccountName());
            sb.append(":");
            sb.append(saleFundAccount.getGroupAmount().toPlainString());
            sb.append("\n");
        }

        sb.append("\n\n\n");

        // The finished text goes to the log at error level, framed by blank log entries, before it
        // is returned.
        Logger.e(TAG, "\n");
        Logger.e(TAG, sb.toString());
        Logger.e(TAG, "\n");

        return sb.toString();
    }

    /**
     * 销售单据信息
     */
    public static String saleBillReceipt(InvSa invSa) {

        // Builds a sale or return bill in one of two layouts chosen by YSApplication.isSaleMode().
        // In sale mode it adds the configured header, cashier, barcodes, line discounts, the
        // settlement breakdown and member details. Otherwise it adds the store name, bill title,
        // customer, tax, other expenses, grand total, debt and remark. Price and amount columns
        // appear in sale mode or when the user holds the AMOUNT/OUTAMOUNT right.
        Context ctx = YSApplication.getContext();

        final StringBuffer sBuffer = new StringBuffer();
        // Without an application context or a bill the method logs and returns the empty string,
        // so callers receive "" rather than null.
        if (ctx == null || invSa == null) {
            Logger.e(TAG, "\n");
            Logger.e(TAG, sBuffer.toString());
            Logger.e(TAG, "\n");
            return sBuffer.toString();
        }
        // Both services are fetched once and reused: staffService resolves cashier and salesman
        // names, and settAcctService resolves the name of a single settlement account.
        final SettAcctManager settAcctService = (SettAcctManager) BizFactory.getCommonDao(BizFactory.BizType.SETTACCT);
        final StaffService staffService = (StaffService) BizFactory.getDao(BizFactory.BizType.STAFF);

        PrintSetting printSetting = loadPrintSetting();

        // The mode is read once, so every section below follows the same layout even if the
        // application mode changes while the text is built.
        boolean isSaleMode = YSApplication.isSaleMode();
        // 非收银模式下，单据属于当前门店时打印门店名称
        if (!isSaleMode) {
            // The store name line appears only when the bill's store id is non-zero, equals the
            // current store id and a store object is loaded; otherwise not even a blank line is
            // added.
            long storeId = invSa.getFdbId();
            if (storeId != 0L) {
                if (storeId == YSApplication.getStoreId()) {
                    if (YSApplication.getStore() != null) {
                        sBuffer.append(centerText(YSApplication.getStoreName(), printSetting));
                        sBuffer.append("\n");
                    }
                }
            }
        }

        // The header text comes from the saved print setting and falls back to the
        // print_sale_title resource when none was saved.
        if (isSaleMode && !TextUtils.isEmpty(printSetting.header)) {
            sBuffer.append(centerText(printSetting.header, printSetting));
            sBuffer.append("\n");
        }
        // A transaction type of 150602 selects the return-bill title; any other type gets the
        // sale-bill title.
        if (!isSaleMode) {
            sBuffer.append(150602L == invSa.getTransType() ? centerText(
                    ctx.getString(R.string.sale_bill_return), printSetting) : centerText(
                    ctx.getString(R.string.sale_bill), printSetting));
        }
        // Added in both modes: it ends the title line, or in sale mode leaves a blank line after
        // the header.
        sBuffer.append("\n");

        // The customer line is printed outside sale mode, or in sale mode when the bill has no
        // member id; a missing contact or empty name prints the label alone.
        if (!isSaleMode || invSa.getMemberId() == null) {
            String contactName = "";
            if (invSa.getContack() != null && !TextUtils.isEmpty(invSa.getContack().getName())) {
                contactName = invSa.getContack().getName();
            }
            sBuffer.append(ctx.getString(R.string.print_customer) + contactName);
            sBuffer.append("\n");
        }
        sBuffer.append(ctx.getString(R.string.print_bill_id)
                + (TextUtils.isEmpty(invSa.getNumber()) ? "" : invSa.getNumber()));
        sBuffer.append("\n");
        sBuffer.append(ctx.getString(R.string.print_date) + (DateUtils.formatDate(invSa.getCreateDate())));
        sBuffer.append("\n");

        // The cashier appears only in sale mode; a null cashier id or a failed staff lookup prints
        // an empty name.
        if (isSaleMode) {
            String cashier = "";
            if (invSa.getCashierId() != null) {
                Staff cashierObj = staffService.getStaffById(invSa.getCashierId());
                cashier = cashierObj != null ? cashierObj.getName() : "";
            }
            sBuffer.append(ctx.getString(R.string.sale_saler_));
            sBuffer.append(cashier);
            sBuffer.append("\n");
        }

        // The salesman name is resolved in both modes; only its label differs between them.
        String empName = "";
        if (invSa.getEmpId() != null) {
            Staff staffObj = staffService.getStaffById(invSa.getEmpId());
            empName = staffObj != null ? staffObj.getName() : "";
        }

        if (isSaleMode) {
            sBuffer.append(ctx.getString(R.string.sale_click_select_salesman_symbol));
        } else {
            sBuffer.append(ctx.getString(R.string.print_salesman));
        }
        sBuffer.append(empName);
        sBuffer.append("\n");

        // separatorLine yields nothing unless the paper size is 16 or 24, so other sizes print no
        // rule lines.
        sBuffer.append(separatorLine(printSetting));
        String goodsName = ctx.getString(R.string.main_bottom_goods_text);
        String num = ctx.getString(R.string.sale_history_dialog_text_shuliang);
        // The price heading switches to the tax-inclusive label when product prices include tax;
        // the same setting later decides which price and amount fields fill the columns and where
        // the amount column starts.
        String price = null;
        if (BusinessConfig.getInstance().isProductPriceContainTax()) {
            price = ctx.getString(R.string.tax_price);
        } else {
            price = ctx.getString(R.string.sale_history_dialog_text_danjia);
        }
        String amount = ctx.getString(R.string.sale_history_dialog_text_jine);
        String head = goodsName + num + price + amount;

        // Widths are counted in GB2312 bytes, two per Chinese character and one per ASCII
        // character, to match the layout's assumption of printPaperSize * 2 columns per line.
        int headLength = gbkByteLength(head);
        // The byte width of the goods heading serves as the nominal width of every column label
        // when column start positions are computed below.
        int singleWidth = gbkByteLength(goodsName);
        // Spreads the width left over after the headings across the three gaps between them.
        // Example: paper size 16 gives 32 columns; if the headings measure 16 bytes, (32 - 16) / 3
        // - 1 = 4. Headings as wide as the line make tabWidth zero or negative, and then no gap
        // spaces are added.
        int tabWidth = (printSetting.printPaperSize * 2 - headLength) / 3 - 1;
        StringBuffer tabBuffer = new StringBuffer();
        if (tabWidth > 0) {
            for (int i = 0; i < tabWidth; i++) {
                tabBuffer.append(" ");
            }
        }
        // The same gap goes between each pair of labels. With 4-byte labels and tabWidth 4 the
        // columns start at 0, 8, 16 and 24, the positions the item rows pad to below.
        sBuffer.append(goodsName + tabBuffer.toString() + num + tabBuffer.toString() + price + tabBuffer.toString()
                + amount);
        sBuffer.append("\n");

        // Mirrors only the line currently being printed, so its GB2312 width tells where the next
        // text will land; it is cleared whenever a new line starts.
        StringBuffer tempBuffer = new StringBuffer();

        // 数量合计
        BigDecimal totalNum = BigDecimal.ZERO;
        // 金额合计
        BigDecimal totalAmount = BigDecimal.ZERO;
        // Null entries and entries without a product are skipped and count toward neither total.
        if (invSa.getInvs() != null && invSa.getInvs().size() > 0) {
            for (int i = 0; i < invSa.getInvs().size(); i++) {

                InventrySa inventrySa = invSa.getInvs().get(i);
                if (inventrySa != null && inventrySa.getProduct() != null) {
                    Inventory inventory = inventrySa.getProduct();
                    String attribute = "";
                    String specific = "";
                    String unit = "";
                    String barcode = "";
                    // The description is the product name followed by optional "/"-prefixed parts
                    // in a fixed order: SKU name, spec, unit name, then barcode, e.g.
                    // "Tea/Red/500g/box". The barcode is only added in sale mode, and each part
                    // also needs its print option.
                    String name = inventory.getName();
                    if (printSetting.isPrintAttribute) {
                        if (!TextUtils.isEmpty(inventrySa.getSkuName())) {
                            attribute = "/" + inventrySa.getSkuName();
                        }
                    }
                    if (printSetting.isPrintSpec) {
                        if (!TextUtils.isEmpty(inventory.getSpec())) {
                            specific = "/" + inventory.getSpec();
                        }
                    }
                    if (printSetting.isPrintUnit) {
                        if (inventrySa.getUnit() != null && !TextUtils.isEmpty(inventrySa.getUnit().getName())) {
                            unit = "/" + inventrySa.getUnit().getName();
                        }
                    }
                    if (isSaleMode && printSetting.isPrintBarcode) {
                        if (!TextUtils.isEmpty(inventory.getBarCode())) {
                            barcode = "/" + inventory.getBarCode();
                        }
                    }
                    // Clearing here starts width tracking for this item's first line.
                    tempBuffer.delete(0, tempBuffer.length());

                    StringBuffer buffer = new StringBuffer();
                    buffer.append(name).append(attribute).append(specific).append(unit).append(barcode);
                    sBuffer.append(buffer.toString());
                    tempBuffer.append(buffer.toString());
                    // When the description reaches or passes the quantity column start, the row
                    // breaks and the quantity moves to a fresh line, so a long name never runs
                    // into the numbers. Example with singleWidth 4 and tabWidth 4: a 10-byte name
                    // breaks and the next line gets 8 spaces before the quantity, while a 6-byte
                    // name just gets 2 spaces.
                    if (!TextUtils.isEmpty(buffer)) {
                        if (gbkByteLength(tempBuffer.toString()) >= singleWidth + tabWidth) {
                            sBuffer.append("\n");
                            tempBuffer.delete(0, tempBuffer.length());
                        }
                    }

                    // Pads with spaces up to the quantity column start at singleWidth + tabWidth.
                    while (gbkByteLength(tempBuffer.toString()) < singleWidth + tabWidth) {
                        sBuffer.append(" ");
                        tempBuffer.append(" ");
                    }
                    // A null quantity is still formatted for display but is left out of the
                    // quantity total.
                    String qty = BigDecimalUtils.formatQty(inventrySa.getQty());
                    if (inventrySa.getQty() != null) {
                        totalNum = totalNum.add(inventrySa.getQty());
                    }
                    sBuffer.append(qty);
                    tempBuffer.append(qty);
                    // Without sale mode or the AMOUNT/OUTAMOUNT right the row ends after the
                    // quantity.
                    if (isSaleMode || UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {

                        // Pads to the price column start at 2 * (singleWidth + tabWidth), which is
                        // 16 in the 4/4 example.
                        while (gbkByteLength(tempBuffer.toString()) < 2 * singleWidth + 2 * tabWidth) {
                            sBuffer.append(" ");
                            tempBuffer.append(" ");
                        }
                        // The net price is shown only outside sale mode when prices exclude tax;
                        // sale mode always shows the tax price, matching how its amount is
                        // computed below.
                        if (!isSaleMode && !BusinessConfig.getInstance().isProductPriceContainTax()) {
                            sBuffer.append(BigDecimalUtils.formatAmount(inventrySa.getPrice()));
                            tempBuffer.append(BigDecimalUtils.formatAmount(inventrySa.getPrice()));
                        } else {
                            sBuffer.append(BigDecimalUtils.formatAmount(inventrySa.getTaxPrice()));
                            tempBuffer.append(BigDecimalUtils.formatAmount(inventrySa.getTaxPrice()));
                        }
                    }
                    if (isSaleMode || UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
                        // The amount column starts at 3 * (singleWidth + tabWidth), 24 in the
                        // example, or one more singleWidth further right, 28, when the
                        // tax-inclusive price heading is used. If the price text has already
                        // passed that point, no space is added and the amount follows it directly.
                        if (BusinessConfig.getInstance().isProductPriceContainTax()) {
                            while (gbkByteLength(tempBuffer.toString()) < 4 * singleWidth + 3 * tabWidth) {
                                sBuffer.append(" ");
                                tempBuffer.append(" ");
                            }

                        } else {
                            while (gbkByteLength(tempBuffer.toString()) < 3 * singleWidth + 3 * tabWidth) {
                                sBuffer.append(" ");
                                tempBuffer.append(" ");
                            }
                        }

                        // Sale mode recomputes the line amount as quantity times tax price, e.g. 3
                        // x 20.00 = 60.00, while other modes print the stored tax amount or net
                        // amount. Whichever value is printed is the one added to totalAmount.
                        if (isSaleMode) {
                            BigDecimal amountSingle = DecimalUtils.multiply(inventrySa.getQty(),
                                    inventrySa.getTaxPrice());
                            totalAmount = DecimalUtils.add(totalAmount, amountSingle);
                            sBuffer.append(BigDecimalUtils.formatAmount(amountSingle));
                        } else if (BusinessConfig.getInstance().isProductPriceContainTax()) {
                            totalAmount = DecimalUtils.add(totalAmount, inventrySa.getTaxAmount());
                            sBuffer.append(BigDecimalUtils.formatAmount(inventrySa.getTaxAmount()));
                        } else {
                            totalAmount = DecimalUtils.add(totalAmount, inventrySa.getAmount());
                            sBuffer.append(BigDecimalUtils.formatAmount(inventrySa.getAmount()));
                        }
                    }
                    // The amount is not copied into tempBuffer; every later width check clears
                    // tempBuffer first.
                    sBuffer.append("\n");

                    // A discount line follows in sale mode when line discounts are enabled and 100
                    // minus the line's discount rate is positive, the rate being read as a
                    // percentage of full price.
                    if (isSaleMode && printSetting.isPrintLineDiscount) {
                        if (DecimalUtils.subtract(AppConstants.HUNDRED, inventrySa.getDisRate())
                                .compareTo(BigDecimal.ZERO) > 0) {
                            tempBuffer.delete(0, tempBuffer.length());
                            sBuffer.append(ctx.getString(R.string.sale_disamount));
                            tempBuffer.append(ctx.getString(R.string.sale_disamount));
                            while (gbkByteLength(tempBuffer.toString()) < 2 * singleWidth + 2 * tabWidth) {
                                sBuffer.append(" ");
                                tempBuffer.append(" ");
                            }

                            // The per-unit discount is tax price times (100 - rate) / 100, and the
                            // line discount is that times quantity. Example: tax price 20.00, rate
                            // 90 and quantity 3 give 2.00 per unit and 6.00 in total, printed in
                            // the price and amount columns under the discount label.
                            BigDecimal singleDiscount = DecimalUtils.multiply(inventrySa.getTaxPrice(),
                                    DecimalUtils.subtract(AppConstants.HUNDRED, inventrySa.getDisRate()));
                            singleDiscount = DecimalUtils.divide(singleDiscount, AppConstants.HUNDRED);
                            sBuffer.append(BigDecimalUtils.formatAmount(singleDiscount));
                            tempBuffer.append(BigDecimalUtils.formatAmount(singleDiscount));

                            if (BusinessConfig.getInstance().isProductPriceContainTax()) {
                                while (gbkByteLength(tempBuffer.toString()) < 4 * singleWidth + 3 * tabWidth) {
                                    sBuffer.append(" ");
                                    tempBuffer.append(" ");
                                }

                            } else {
                                while (gbkByteLength(tempBuffer.toString()) < 3 * singleWidth + 3 * tabWidth) {
                                    sBuffer.append(" ");
                                    tempBuffer.append(" ");
                                }
                            }
                            BigDecimal discountAmount = DecimalUtils.multiply(singleDiscount, inventrySa.getQty());
                            sBuffer.append(BigDecimalUtils.formatAmount(discountAmount));
                            tempBuffer.append(BigDecimalUtils.formatAmount(discountAmount));
                            sBuffer.append("\n");
                        }
                    }
                }
            }
        }
        sBuffer.append(separatorLine(printSetting));

        // The totals row reuses the column grid: label at column 0, total quantity at the quantity
        // column, total amount at the amount column.
        tempBuffer.delete(0, tempBuffer.length());
        sBuffer.append(ctx.getString(R.string.purchase_total_2));
        tempBuffer.append(ctx.getString(R.string.purchase_total_2));
        while (gbkByteLength(tempBuffer.toString()) < singleWidth + tabWidth) {
            sBuffer.append(" ");
            tempBuffer.append(" ");
        }
        sBuffer.append(BigDecimalUtils.formatQty(totalNum));
        tempBuffer.append(BigDecimalUtils.formatQty(totalNum));

        if (isSaleMode || UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
            if (BusinessConfig.getInstance().isProductPriceContainTax()) {
                while (gbkByteLength(tempBuffer.toString()) < 4 * singleWidth + 3 * tabWidth) {
                    sBuffer.append(" ");
                    tempBuffer.append(" ");
                }

            } else {
                while (gbkByteLength(tempBuffer.toString()) < 3 * singleWidth + 3 * tabWidth) {
                    sBuffer.append(" ");
                    tempBuffer.append(" ");
                }
            }
            // Sale mode prints the bill's stored total amount rather than the sum built from the
            // rows; other modes print that sum.
            if (isSaleMode) {
                sBuffer.append(BigDecimalUtils.formatAmount(invSa.getTotalAmount()));
            } else {
                sBuffer.append(BigDecimalUtils.formatAmount(totalAmount));
            }
        }

        sBuffer.append("\n");
        sBuffer.append("\n");

        // 单据优惠
        if ((isSaleMode || UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT"))
                && printSetting.isPrintDiscountAmount) {
            // Printed whenever amounts are visible and the discount option is on, even when the
            // discount is zero.
            sBuffer.append(ctx.getString(R.string.print_discount_amount1)
                    + BigDecimalUtils.formatAmount(invSa.getDisAmount()));
            sBuffer.append("\n");
        }

        // 其他费用
        if (!isSaleMode && printSetting.isPrintOtherExpenses) {
            // Other expenses appear only outside sale mode, for bills of type 150601, and only
            // with the amount right.
            if (invSa.getTransType() != null && invSa.getTransType() == 150601L) {
                if (UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
                    sBuffer.append(ctx.getString(R.string.print_other_expenses1)
                            + BigDecimalUtils.formatAmount(invSa.getChargeContack()));
                    sBuffer.append("\n");
                }
            }

        }

        // 合计税额
        if (!isSaleMode && printSetting.isPrintTotalTax) {
            if (UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
                if (BusinessConfig.getInstance().isTaxRequiredCheck()) {
                    if (UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
                        // The tax total adds each line's tax and skips null values; it needs the
                        // option on, the amount right and the business config's tax check enabled.
                        BigDecimal allTax = BigDecimal.ZERO;
                        if (invSa.getInvs() != null) {
                            for (InventrySa inventry : invSa.getInvs()) {
                                if (inventry.getTax() != null) {
                                    allTax = DecimalUtils.add(allTax, inventry.getTax());
                                }
                            }
                        }
                        sBuffer.append(ctx.getString(R.string.print_total_tax1) + BigDecimalUtils.formatAmount(allTax));
                        sBuffer.append("\n");
                    }
                }
            }
        }

        // 总计
        if (!isSaleMode && UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
            // The grand total is the bill amount plus other expenses, e.g. 100.00 + 5.00 prints
            // 105.00.
            sBuffer.append(ctx.getString(R.string.print_total_amount)
                    + BigDecimalUtils.formatAmount(DecimalUtils.add(invSa.getAmount(), invSa.getChargeContack())));
            sBuffer.append("\n");
        }
        // The account name depends on the number of settlement entries: none gives an empty name,
        // more than one gives the multi-account label, and exactly one is looked up by id and
        // printed by name. A null list, a null single entry or a failed lookup also leaves it
        // empty.
        if (!isSaleMode && printSetting.isPrintClearingAccount) {
            String account_name = "";
            if (invSa.getAccounts() != null) {
                if (invSa.getAccounts().size() == 0) {
                    account_name = "";
                } else if (invSa.getAccounts().size() > 1) {
                    account_name = ctx.getString(R.string.print_multi_account);
                } else if (invSa.getAccounts().get(0) != null) {
                    SettAcct settAcct = settAcctService
                            .findById(invSa.getAccounts().get(0).getAccId());
                    if (settAcct != null) {
                        if (isSaleMode) {
                            account_name = SettAcctUtils.getPayWayName(settAcct.getNumber());
                        } else {
                            account_name = settAcct.getName();
                        }
                    }
                }
            }
            sBuffer.append(ctx.getString(R.string.print_clearing_account1) + account_name);
            sBuffer.append("\n");
        }

        // Sale mode prints the bill amount under a receive or a return label, chosen by the same
        // 150602 type test.
        if (isSaleMode) {
            if (150602L == invSa.getTransType()) {
                sBuffer.append(ctx.getString(R.string.print_return_amount));
            } else {
                sBuffer.append(ctx.getString(R.string.print_receive_amount));
            }
            sBuffer.append(BigDecimalUtils.formatAmount(invSa.getAmount()));
            sBuffer.append("\n");
        }

        // Outside sale mode the amount actually received or refunded comes from rpAmount instead.
        if (!isSaleMode && UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")) {
            if (150602L == invSa.getTransType()) {
                sBuffer.append(ctx.getString(R.string.sale_amount_actual_return_amount));
            } else {
                sBuffer.append(ctx.getString(R.string.print_receive_actual));
            }
            sBuffer.append(BigDecimalUtils.formatAmount(invSa.getRpAmount()));
            sBuffer.append("\n");
        }

        // Filled only by the sale-mode settlement loop and used later for the member balance and
        // point total; they stay null when no matching entry exists.
        BigDecimal memberBalance = null;
        BigDecimal memberBalpoints = null;
        if (isSaleMode) {
            sBuffer.append(ctx.getString(R.string.print_clearing_account1));
            sBuffer.append("\n");

            // Each settlement entry becomes one line. Cash entries also show the tendered amount,
            // computed as payment plus change, and the change itself: a payment of 95.00 with 5.00
            // change prints 100.00 tendered. Payments here are appended with BigDecimal's own
            // toString, not the amount formatter.
            if (invSa.getAccounts() != null && invSa.getAccounts().size() > 0) {
                for (SettleEntry entry : invSa.getAccounts()) {
                    if ("Cash".equals(entry.getSettlement())) {
                        sBuffer.append(entry.getAccount());
                        sBuffer.append(":");
                        sBuffer.append(entry.getPayment());
                        sBuffer.append("  ");

                        sBuffer.append(150602L == invSa.getTransType() ? ctx
                                .getString(R.string.print_return_receive_actual_simple) : ctx
                                .getString(R.string.print_receive_actual_simple));

                        sBuffer.append(DecimalUtils.add(entry.getPayment(), entry.getChangeAmount()));
                        sBuffer.append("  ");
                        sBuffer.append(ctx.getString(R.string.print_receive_chang));
                        sBuffer.append(BigDecimalUtils.formatMoney(entry.getChangeAmount()));

                        sBuffer.append("\n");
                    } else {
                        sBuffer.append(entry.getAccount());
                        sBuffer.append(":");
                        sBuffer.append(entry.getPayment());
                        sBuffer.append("\n");

                        // Only the last MemberCard payment and the last points from an entry with
                        // the "jfdx999999" settlement code are kept, since each match overwrites
                        // the previous one.
                        if ("MemberCard".equals(entry.getSettlement())) {
                            // 会员卡支付的金额
                            memberBalance = entry.getPayment();
                        } else if ("jfdx999999".equals(entry.getSettlement())) {
                            // 会员积分支付的积分数额
                            memberBalpoints = entry.getPoint();
                        }
                    }
                }
            }
        }

        // 会员
        if (isSaleMode && !TextUtils.isEmpty(invSa.getMemberPhone()) && !invSa.getMemberPhone().equals("0")) {
            // A phone value of "0" is treated as no member and skipped.
            sBuffer.append(ctx.getString(R.string.sale_member_) + StringUtil.formatPhone(invSa.getMemberPhone()));
            sBuffer.append("\n");
        }

        // 打印会员卡余额
        if (YSApplication.isMemberRetailMode() && invSa.getMember() != null) {
            // Starts from the member's stored balance. When dataType is 0 it is adjusted by the
            // member-card payment captured above: added back on returns (type 150602) and
            // subtracted otherwise, so 200.00 stored with a 50.00 card payment prints 150.00.
            // Other data types print the stored balance unchanged.
            BigDecimal balance = DecimalUtils.toBigDecimal(((Member) invSa.getMember()).getBalamt());
            if (invSa.getDataType() != null && invSa.getDataType() == 0) {
                if (150602L == invSa.getTransType()) {
                    balance = DecimalUtils.add(balance, memberBalance);
                } else {
                    balance = DecimalUtils.subtract(balance, memberBalance);
                }
            }
            sBuffer.append(ctx.getString(R.string.sale_member_balance_) + BigDecimalUtils.formatAmount(balance));
            sBuffer.append("\n");
        }

        // 打印当前积分，实际为单据积分
        if (printSetting.isPrintPoints) {
            if (YSApplication.isContactMemberMode()) {
                // In contact-member mode the points come from MemberUtil.calculatePoints on the
                // bill amount, which counts as zero when there is no contact or the contact is
                // unsynced, and is negated for returns. The double result is printed with
                // String.valueOf, so it always shows a decimal part such as 12.0.
                BigDecimal totalPosAmount = invSa.getAmount() == null ? BigDecimal.ZERO : invSa.getAmount();
                if (invSa.getContack() == null || MemberUtil.isUnsynced(invSa.getContack())) {
                    totalPosAmount = BigDecimal.ZERO;
                }
                double nowPoints = 150602L == invSa.getTransType() ? MemberUtil
                        .calculatePoints(-totalPosAmount.doubleValue(), 0.0)
                        : MemberUtil.calculatePoints(totalPosAmount.doubleValue(), 0.0);
                sBuffer.append(ctx.getString(R.string.sale_member_remain_point_now_) + String.valueOf(nowPoints));
                sBuffer.append("\n");
            } else if (YSApplication.isMemberRetailMode()) {
                // In member-retail mode the member's pointNow text is printed, defaulting to "0";
                // returns get a leading minus unless the value is "0". Without a member only the
                // label is printed.
                Member member = (Member) invSa.getMember();
                if (member != null) {
                    String point = StringUtil.defaultIfEmpty(member.getPointNow(), "0");
                    if (150602L == invSa.getTransType() && !"0".equals(point)) {
                        point = "-" + point;
                    }
                    sBuffer.append(ctx.getString(R.string.sale_member_remain_point_now_) + point);
                    sBuffer.append("\n");
                } else {
                    sBuffer.append("" + ctx.getString(R.string.sale_member_remain_point_now_));
                    sBuffer.append("\n");
                }

            }
        }

        // 打印积分总计，实际为净积分
        if (printSetting.isPrintTotalPoints) {
            if (YSApplication.isContactMemberMode()) {
                // Contact-member mode converts the contact's stored points through calculatePoints
                // with a zero amount; a missing contact, null points or an unsynced contact prints
                // 0.0.
                Contack contact = (Contack) invSa.getMember();
                double totalPoints = 0;
                if (contact != null && contact.getPoints() != null && !MemberUtil.isUnsynced(contact)) {
                    totalPoints = MemberUtil.calculatePoints(0.0, contact.getPoints().doubleValue());
                }
                sBuffer.append(ctx.getString(R.string.sale_member_remain_point_total_) + String.valueOf(totalPoints));
                sBuffer.append("\n");
            } else if (YSApplication.isMemberRetailMode()) {
                Member member = (Member) invSa.getMember();
                if (member != null) {
                    // Member-retail mode starts from the member's point balance. When dataType is
                    // 0, returns subtract this bill's pointNow, and other bills remove the points
                    // spent through the point settlement entry and add the points earned. Example:
                    // balance 1000, 200 spent and 30 earned give 830, printed with scale 0.
                    BigDecimal customerTotalPoints = DecimalUtils.toBigDecimal(member.getBalpoints());
                    if (invSa.getDataType() != null && invSa.getDataType() == 0) {
                        BigDecimal pointNow = DecimalUtils.toBigDecimal(member.getPointNow());
                        if (150602L == invSa.getTransType()) {
                            customerTotalPoints = DecimalUtils.subtract(customerTotalPoints, pointNow);
                        } else {
                            customerTotalPoints = DecimalUtils.add(
                                    DecimalUtils.subtract(customerTotalPoints, memberBalpoints), pointNow);
                        }
                    }
                    sBuffer.append(ctx.getString(R.string.sale_member_remain_point_total_)
                            + BigDecimalUtils.formatScale(customerTotalPoints, 0));
                    sBuffer.append("\n");
                } else {
                    sBuffer.append("" + ctx.getString(R.string.sale_member_remain_point_total_));
                    sBuffer.append("\n");
                }
            }
        }

        // 总欠款信息
        if (!isSaleMode && printSetting.isPrintTotalDebt) {
            // The debt line needs the option on and query access to ContactDebtReport; a missing
            // contact or debt prints the search-failed text where the number would go.
            if (UserRightManager.getInstance().canQuery("ContactDebtReport")) {
                sBuffer.append(ctx.getString(R.string.print_customer_total_debt_));
                if (invSa.getContack() != null && invSa.getContack().getDebt() != null) {
                    sBuffer.append(BigDecimalUtils.formatAmount(invSa.getContack().getDebt()));
                } else {
                    sBuffer.append(ctx.getString(R.string.print_search_failed));
                }
                sBuffer.append("\n");
            }
        }

        if (!isSaleMode && printSetting.isPrintRemark) {
            sBuffer.append(ctx.getString(R.string.print_remark)
                    + (TextUtils.isEmpty(invSa.getRemark()) ? "" : invSa.getRemark()));
            sBuffer.append("\n");
        }

        sBuffer.append("\n");
        // The print time is the current device time, not the bill's creation date.
        if (printSetting.isPrintTime) {
            sBuffer.append(centerText(TimeUtils.getTime(System.currentTimeMillis()), printSetting));
            sBuffer.append("\n");
        }
        // The footer is always printed, centred; when it is empty, centerText returns an empty
        // string and only the newline remains. Four newlines then end the receipt.
        sBuffer.append(centerText(printSetting.footer, printSetting));
        sBuffer.append("\n");
        sBuffer.append("\n");
        sBuffer.append("\n");
        sBuffer.append("\n");

        Logger.e(TAG, "\n");
        Logger.e(TAG, sBuffer.toString());
        Logger.e(TAG, "\n");
        return sBuffer.toString();
    }

    /**
     * 会员储值
     */
    public static String rechargeReceipt(RechargeRes response, StoreInfo info) {
        String payType = "";
        // A null response returns null, unlike saleBillReceipt, which returns an empty string.
        if (response == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();

        PrintSetting printSetting = loadPrintSetting();
        Context ctx = YSApplication.getContext();

        sb.append(centerText(ctx.getString(R.string.sale_member_recharge_title), printSetting));
        sb.append("\n");
        sb.append(separatorLine(printSetting));

        sb.append(ctx.getString(R.string.sale_member_recharge_card_no));
        sb.append(response.getCard());
        sb.append("\n");

        sb.append(ctx.getString(R.string.sale_member_recharge_mobile));
        sb.append(response.getMobile());
        sb.append("\n");

        // 收款金额
        String payMoney = "";

        // The amounts arrive as strings; parseFloat only tests which one is positive, and the
        // chosen string itself is what gets formatted below.
        String atmMoney = response.getAtm();
        String bankCardMoney = response.getBankcard();
        String weixinMoney = response.getWeixin();
        String zfbMoney = response.getZfb();

        // The first positive amount in the order atm, bankcard, weixin, zfb decides both the
        // printed way and the amount, and the rest are ignored. Example: atm "0" and bankcard "50"
        // print the POS pay label with 50. When none is positive the amount is "0" and the way
        // stays empty.
        if (ParseUtils.parseFloat(atmMoney) > 0) {
            payMoney = atmMoney;
            payType = ctx.getString(R.string.sale_cash);
        } else if (ParseUtils.parseFloat(bankCardMoney) > 0) {
            payMoney = bankCardMoney;
            payType = ctx.getString(R.string.sale_pos_pay);
        } else if (ParseUtils.parseFloat(weixinMoney) > 0) {
            payMoney = weixinMoney;
            payType = ctx.getString(R.string.sale_wechat);
        } else if (ParseUtils.parseFloat(zfbMoney) > 0) {
            payMoney = zfbMoney;
            payType = ctx.getString(R.string.settacct_alipay);
        } else {
            payMoney = "0";
        }

        sb.append(ctx.getString(R.string.sale_member_recharge_way));
        sb.append(payType);
        sb.append("\n");

        sb.append(ctx.getString(R.string.sale_member_recharge_pre_amount));
        // Previous balance, gift amount and new balance come straight from the response; only the
        // recharge amount uses the payment string chosen above.
        sb.append(BigDecimalUtils.formatAmount(DecimalUtils.toBigDecimal(response.getOldbalamount())));
        sb.append("\n");

        sb.append(ctx.getString(R.string.sale_member_recharge_amount));
        sb.append(BigDecimalUtils.formatAmount(DecimalUtils.toBigDecimal(payMoney)));
        sb.append("\n");

        sb.append(ctx.getString(R.string.sale_member_recharge_send));
        sb.append(BigDecimalUtils.formatAmount(DecimalUtils.toBigDecimal(response.getGiftamount())));
        sb.append("\n");
        sb.append(ctx.getString(R.string.sale_member_recharge_send_point));

        // Points use BigDecimalUtils.format rather than formatAmount.
        sb.append(BigDecimalUtils.format(response.getPoint()));
        sb.append("\n");

        sb.append(ctx.getString(R.string.sale_member_recharge_now_amount));
        sb.append(BigDecimalUtils.formatAmount(DecimalUtils.toBigDecimal(response.getBalamount())));
        sb.append("\n");

        sb.append(separatorLine(printSetting));
        sb.append(ctx.getString(R.string.sale_member_recharge_no));
        sb.append(response.getFlowno());
        sb.append("\n");

        sb.append(ctx.getString(R.string.sale_member_recharge_time));
        // The time is when the slip is built, not a time taken from the response.
        sb.append(DateUtils.formatDateTime(Calendar.getInstance().getTime()));
        sb.append("\n");

        sb.append(ctx.getString(R.string.sale_member_recharge_staff));
        // The staff comes from the current SaleSession; with none, an empty name is printed.
        Staff staff = SaleSession.getInstance().getStaff();
        sb.append(staff != null ? staff.getName() : "");
        sb.append("\n");

        String storeName = "";
        String phoneNo = "";
        // A null store info prints the store name and phone labels with empty values.
        if (info != null) {
            storeName = info.getStoreName();
            phoneNo = info.getStorePhone();
        }

        sb.append(ctx.getString(R.string.sale_member_recharge_store_name));
        sb.append(storeName);
        sb.append("\n");

        sb.append(ctx.getString(R.string.sale_member_recharge_store_mobile));
        sb.append(phoneNo);
        sb.append("\n");

        sb.append(separatorLine(printSetting));
        sb.append(centerText(ctx.getString(R.string.print_welcome_and_finish), printSetting));
        sb.append("\n");

        sb.append(centerText(ctx.getString(R.string.sale_member_recharge_footer), printSetting));
        sb.append("\n");

        sb.append("\n\n\n");

        Logger.e(TAG, "\n");
        Logger.e(TAG, sb.toString());
        Logger.e(TAG, "\n");

        return sb.toString();
    }

    /**
     * 威旺结算信息的打印，首尾为 "~" 的行加粗加大
     */
    public static String settleSummaryText(String str) {
        // Null or empty input is returned unchanged. Otherwise the text is rebuilt as a centred
        // title, then left alignment, then each input line passed through formatSpecialLine.
        if (!TextUtils.isEmpty(str)) {
            Context ctx = YSApplication.getContext();
            // String.split drops trailing empty lines; each remaining line gets its newline back
            // in the loop.
            String[] items = str.split("\n");
            final StringBuffer buffer = new StringBuffer();
            buffer.append(alignCenterCode).append(ctx.getString(R.string.sale_jalrarix_print_settle_title2))
                    .append("\n").append("\n");
            buffer.append(alignLeftCode);
            for (String string : items) {
                buffer.append(formatSpecialLine(string)).append("\n");
            }
            buffer.append("\n").append("\n").append("\n");
            str = buffer.toString();
            Logger.info(TAG, str);
        }
        return str;
    }

    /**
     * A line counts as special only when it starts and ends with "~" and is longer than two
     * characters, so "~~" and "~" stay as they are. Example: "~Total~" becomes "Total" preceded by
     * the double-size and bold-on sequences and followed by normal-size and bold-off.
     */
    private static String formatSpecialLine(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (str.startsWith("~") && str.endsWith("~") && str.length() > 2) {
                str = str.substring(1, str.length() - 1);
                // 加粗加大
                str = doubleSizeCode + boldOnCode + str + normalSizeCode + boldOffCode;
            }
        }
        return str;
    }

    /**
     * 威旺结算单据信息
     */
    public static String jalrarixSettleReceipt(PosCore.RPiJieSua sua) {
        // Returns null without building anything when the result or its exInfo map is missing; the
        // detail list itself may be null and is then skipped.
        if (sua == null || sua.exInfo == null) {
            return null;
        }
        Context ctx = YSApplication.getContext();
        final StringBuffer buffer = new StringBuffer();
        buffer.append(alignCenterCode).append(ctx.getString(R.string.sale_jalrarix_print_settle_title)).append("\n")
                .append("\n");
        buffer.append(alignLeftCode);
        // Store and terminal numbers come from PosSettings, and the print time is the current
        // time.
        buffer.append(ctx.getString(R.string.sale_store_id_)).append(PosSettings.getInstance().getPosStoreNo())
                .append("\n");
        buffer.append(ctx.getString(R.string.sale_allinpay_client_id_)).append(PosSettings.getInstance().getPosTerminalNo())
                .append("\n");
        buffer.append(ctx.getString(R.string.sale_jalrarix_print_time_symbol))
                .append(DateUtils.formatDateTime(Calendar.getInstance().getTime())).append("\n");
        String[] items = sua.list;
        if (items != null && items.length > 0) {
            buffer.append(ctx.getString(R.string.sale_jalrarix_print_detail_symbol)).append("\n");
            // 头部
            buffer.append("--------------------------------").append("\n");
            buffer.append(ctx.getString(R.string.sale_jalrarix_print_items)).append("\n");

            for (String string : items) {
                // Each list entry is a comma-separated record: every field but the last is printed
                // followed by a space, and the last is divided by 100 and formatted as an amount.
                // For example "A,B,1234" prints "A B " and then the value 12.34, and an entry
                // without commas is treated as an amount alone.
                String[] insideItem = string.split(",");
                if (insideItem.length > 0) {
                    for (int i = 0; i < insideItem.length; i++) {
                        if (i == insideItem.length - 1) {
                            // 金额除以 100 后格式化
                            BigDecimal amount = DecimalUtils.divide(DecimalUtils.toBigDecimal(insideItem[i]),
                                    AppConstants.HUNDRED);
                            buffer.append(BigDecimalUtils.formatAmount(amount)).append("\n");
                        } else {
                            buffer.append(insideItem[i]).append(" ");
                        }
                    }
                }
            }
            buffer.append("--------------------------------").append("\n");
        }
        // exInfo is a raw Map read by fixed string keys, with each value cast to String. Every
        // category prints a count and an amount that is divided by 100 before formatting.
        Map units = sua.exInfo;
        buffer.append(alignCenterCode).append(ctx.getString(R.string.sale_jalrarix_print_card_fund)).append("\n");
        buffer.append(alignLeftCode);
        buffer.append(ctx.getString(R.string.sale_jalrarix_print_items_type)).append("          ");
        buffer.append(ctx.getString(R.string.sale_jalrarix_print_items_count)).append("          ");
        buffer.append(ctx.getString(R.string.sale_history_dialog_text_jine)).append("\n");
        // 消费
        BigDecimal money = DecimalUtils.divide(DecimalUtils.toBigDecimal((String) units.get("XiaoFeiAmount")),
                AppConstants.HUNDRED);
        // Columns in this section are aligned with fixed runs of spaces, not with the paper-size
        // width logic the other receipts use.
        buffer.append(ctx.getString(R.string.sale_jalrarix_print_consume)).append("       ")
                .append((String) units.get("XiaoFeiCount")).append("           ")
                .append(BigDecimalUtils.formatAmount(money)).append("\n");
        // 预授权完成请求
        money = DecimalUtils.divide(
                DecimalUtils.toBigDecimal((String) units.get("YuShouQuanWanChengQingQiuAmount")),
                AppConstants.HUNDRED);
        buffer.append(ctx.getString(R.string.sale_jalrarix_print_complete_apply)).append("       ")
                .append((String) units.get("YuShouQuanWanChengQingQiuCount")).append("           ")
                .append(BigDecimalUtils.formatAmount(money)).append("\n");
        // 消费撤销
        money = DecimalUtils.divide(DecimalUtils.toBigDecimal((String) units.get("XiaoFeiCheXiaoAmount")),
                AppConstants.HUNDRED);
        buffer.append(ctx.getString(R.string.sale_jalrarix_print_cancel)).append("       ")
                .append((String) units.get("XiaoFeiCheXiaoCount")).append("           ")
                .append(BigDecimalUtils.formatAmount(money)).append("\n");
        // 预授权完成撤销
        money = DecimalUtils.divide(
                DecimalUtils.toBigDecimal((String) units.get("YuShouQuanWanChengCheXiaoAmount")),
                AppConstants.HUNDRED);
        buffer.append(ctx.getString(R.string.sale_jalrarix_print_complete_cancel)).append("       ")
                .append((String) units.get("YuShouQuanWanChengCheXiaoCount")).append("           ")
                .append(BigDecimalUtils.formatAmount(money)).append("\n");
        // 总笔数
        buffer.append(alignCenterCode).append(ctx.getString(R.string.sale_jalrarix_print_card_count_s))
                .append((String) units.get("totalCount")).append("\n");
        // 总金额
        money = DecimalUtils.divide(DecimalUtils.toBigDecimal((String) units.get("totalAmount")),
                AppConstants.HUNDRED);
        // The totals are centred; like the per-category amounts, the total amount is divided by
        // 100 before formatting.
        buffer.append(alignCenterCode).append(ctx.getString(R.string.sale_jalrarix_print_card_amount_s))
                .append(BigDecimalUtils.formatAmount(money)).append("\n");
        // 结尾空行
        buffer.append("\n").append("\n").append("\n");
        return buffer.toString();
    }

    /**
     * 查找设备中默认的打印设备
     */
    public static BluetoothDevice findDefaultPrinter() {
        // Returns the bonded device whose address equals the one saved by saveDefaultPrinter; null
        // when there is no Bluetooth adapter, nothing was saved, or the saved printer is no longer
        // paired.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            final Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

            String deviceAddress = PreferenceManager.getDefaultSharedPreferences(YSApplication.getContext())
                    .getString("sp_default_printer", "");
            if (pairedDevices != null) {
                for (final BluetoothDevice device : pairedDevices) {
                    if (deviceAddress.equals(device.getAddress())) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    /**
     * commit writes synchronously, so a findDefaultPrinter call right after it reads the new
     * address.
     */
    public static void saveDefaultPrinter(String address) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(YSApplication.getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sp_default_printer", address);
        editor.commit();
    }

    /**
     * Builds a fresh PrintSetting on every call from the default SharedPreferences; footer and
     * header fall back to string resources and the print count to 1. A non-numeric saved print
     * count makes Integer.valueOf throw NumberFormatException.
     */
    public static PrintSetting loadPrintSetting() {
        PrintSetting printSetting = new PrintSetting();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(YSApplication.getContext());

        printSetting.footer = settings.getString("sp_setting_footer",
                YSApplication.getContext().getString(R.string.print_welcome_and_finish));
        printSetting.header = settings.getString("sp_setting_header",
                YSApplication.getContext().getString(R.string.print_sale_title));
        printSetting.printTimes = Integer.valueOf(settings.getString("sp_setting_times", String.valueOf(1)));

        // The option flags live in one string of single characters, matched by containment, so
        // order and repeats do not matter. An empty string leaves every flag, the paper size and
        // the print method at the PrintSetting defaults. Example: "06a" turns off attributes and
        // the clearing account, selects paper size 16, turns every other boolean option on and
        // leaves the print method at its default.
        String printerSetting = settings.getString("sp_default_printer_setting", "");
        if (!TextUtils.isEmpty(printerSetting)) {

            // Split into one-character strings so List.contains can test each flag.
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < printerSetting.length(); i++) {
                list.add(String.valueOf(printerSetting.charAt(i)));
            }

            if (list.contains("0")) {
                printSetting.isPrintAttribute = false;
            } else {
                printSetting.isPrintAttribute = true;
            }
            if (list.contains("6")) {
                printSetting.isPrintClearingAccount = false;
            } else {
                printSetting.isPrintClearingAccount = true;
            }
            if (list.contains("4")) {
                printSetting.isPrintDiscountAmount = false;
            } else {
                printSetting.isPrintDiscountAmount = true;
            }

            if (list.contains("9")) {
                printSetting.isPrintTotalTax = false;
            } else {
                printSetting.isPrintTotalTax = true;
            }

            if (list.contains("5")) {
                printSetting.isPrintOtherExpenses = false;
            } else {
                printSetting.isPrintOtherExpenses = true;
            }

            if (list.contains("7")) {
                printSetting.isPrintRemark = false;
            } else {
                printSetting.isPrintRemark = true;
            }
            // The "1" flag is read inversely: its presence sets notPrintRightNow to false and its
            // absence to true.
            if (list.contains("1")) {
                printSetting.notPrintRightNow = false;
            } else {
                printSetting.notPrintRightNow = true;
            }
            if (list.contains("2")) {
                printSetting.isPrintSpec = false;
            } else {
                printSetting.isPrintSpec = true;
            }
            if (list.contains("8")) {
                printSetting.isPrintTime = false;
            } else {
                printSetting.isPrintTime = true;
            }
            if (list.contains("3")) {
                printSetting.isPrintUnit = false;
            } else {
                printSetting.isPrintUnit = true;
            }
            // Paper size and print method are two-way choices: "a" alone gives 16 and "b" alone
            // 24, "c" alone gives method 1 and "d" alone method 2. With both or neither of a pair
            // the default value is kept.
            if (list.contains("a") && !list.contains("b")) {
                printSetting.printPaperSize = 16;
            } else if (!list.contains("a") && list.contains("b")) {
                printSetting.printPaperSize = 24;
            }
            if (list.contains("c") && !list.contains("d")) {
                printSetting.printMethod = 1;
            } else if (list.contains("d") && !list.contains("c")) {
                printSetting.printMethod = 2;
            }
            if (list.contains("e")) {
                printSetting.isPrintBarcode = false;
            } else {
                printSetting.isPrintBarcode = true;
            }

            if (list.contains("f")) {
                printSetting.isPrintLineDiscount = false;
            } else {
                printSetting.isPrintLineDiscount = true;
            }

            if (list.contains("g")) {
                printSetting.isPrintPoints = false;
            } else {
                printSetting.isPrintPoints = true;
            }

            if (list.contains("h")) {
                printSetting.isPrintTotalPoints = false;
            } else {
                printSetting.isPrintTotalPoints = true;
            }

            if (list.contains("i")) {
                printSetting.isPrintTotalDebt = false;
            } else {
                printSetting.isPrintTotalDebt = true;
            }
        }
        return printSetting;
    }

    /**
     * Writes the inverse of loadPrintSetting: each switched-off option appends its flag character,
     * and paper size 16/24 and print method 1/2 append a/b and c/d. Values outside those are not
     * stored, so they load back as the PrintSetting defaults. A null setting writes nothing.
     */
    public static void savePrintSetting(PrintSetting printSetting) {
        if (printSetting != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(YSApplication.getContext());
            SharedPreferences.Editor editor = settings.edit();

            StringBuffer buffer = new StringBuffer();
            if (!printSetting.isPrintAttribute) {
                buffer.append("0");
            }
            if (!printSetting.isPrintClearingAccount) {
                buffer.append("6");
            }
            if (!printSetting.isPrintDiscountAmount) {
                buffer.append("4");
            }
            if (!printSetting.isPrintTotalTax) {
                buffer.append("9");
            }
            if (!printSetting.isPrintOtherExpenses) {
                buffer.append("5");
            }
            if (!printSetting.isPrintRemark) {
                buffer.append("7");
            }
            // Mirrors the load rule: "1" is written when notPrintRightNow is false.
            if (!printSetting.notPrintRightNow) {
                buffer.append("1");
            }
            if (!printSetting.isPrintSpec) {
                buffer.append("2");
            }
            if (!printSetting.isPrintTime) {
                buffer.append("8");
            }
            if (!printSetting.isPrintUnit) {
                buffer.append("3");
            }

            if (printSetting.printPaperSize == 16) {
                buffer.append("a");
            }
            if (printSetting.printPaperSize == 24) {
                buffer.append("b");
            }
            if (printSetting.printMethod == 1) {
                buffer.append("c");
            }
            if (printSetting.printMethod == 2) {
                buffer.append("d");
            }
            if (!printSetting.isPrintBarcode) {
                buffer.append("e");
            }
            if (!printSetting.isPrintLineDiscount) {
                buffer.append("f");
            }

            if (!printSetting.isPrintPoints) {
                buffer.append("g");
            }

            if (!printSetting.isPrintTotalPoints) {
                buffer.append("h");
            }

            if (!printSetting.isPrintTotalDebt) {
                buffer.append("i");
            }

            Logger.info(TAG, "save print setting : " + buffer.toString());
            // All four keys go through one editor and one commit, so they are stored together.
            editor.putString("sp_default_printer_setting", buffer.toString());
            editor.putString("sp_setting_footer", printSetting.footer);
            editor.putString("sp_setting_header", printSetting.header);
            editor.putString("sp_setting_times", String.valueOf(printSetting.printTimes));
            editor.commit();
        }
    }

    /**
     * Decodes the label-printer flags with the same containment scheme: "a" or "b" alone set the
     * time, both or neither give an empty time, and each digit present switches one option off.
     * The method text has its own key and is read whether or not the flag string exists; when the
     * flag string is empty, every other field keeps its PrintLabelSetting default.
     */
    public static PrintLabelSetting loadLabelSetting() {
        PrintLabelSetting labelSetting = new PrintLabelSetting();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(YSApplication.getContext());
        String labelSettingStr = settings.getString("sp_default_label_printer_setting", "");

        if (!TextUtils.isEmpty(labelSettingStr)) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < labelSettingStr.length(); i++) {
                list.add(String.valueOf(labelSettingStr.charAt(i)));
            }

            if (list.contains("a") && !list.contains("b")) {
                labelSetting.time = "a";
            } else if (list.contains("b") && !list.contains("a")) {
                labelSetting.time = "b";
            } else {
                labelSetting.time = "";
            }

            if (list.contains("0")) {
                labelSetting.isPrintOpen = false;
            } else {
                labelSetting.isPrintOpen = true;
            }

            if (list.contains("2")) {
                labelSetting.isPrintName = false;
            } else {
                labelSetting.isPrintName = true;
            }

            if (list.contains("3")) {
                labelSetting.isPrintCount = false;
            } else {
                labelSetting.isPrintCount = true;
            }

            if (list.contains("4")) {
                labelSetting.isPrintPrice = false;
            } else {
                labelSetting.isPrintPrice = true;
            }

            if (list.contains("5")) {
                labelSetting.isPrintTime = false;
            } else {
                labelSetting.isPrintTime = true;
            }

            if (list.contains("6")) {
                labelSetting.isPrintNo = false;
            } else {
                labelSetting.isPrintNo = true;
            }

            if (list.contains("7")) {
                labelSetting.isPrintAddress = false;
            } else {
                labelSetting.isPrintAddress = true;
            }

            if (list.contains("8")) {
                labelSetting.isPrintContack = false;
            } else {
                labelSetting.isPrintContack = true;
            }

            if (list.contains("9")) {
                labelSetting.isPrintMethod = false;
            } else {
                labelSetting.isPrintMethod = true;
            }

            labelSetting.method = settings.getString("sp_label_setting_method", "");
        } else if (settings.contains("sp_label_setting_method")) {
            labelSetting.method = settings.getString("sp_label_setting_method", "");
        }

        return labelSetting;
    }

    /**
     * Inverse of loadLabelSetting: a time of "a" or "b" is written as that character and each
     * disabled option appends its digit; the digit "1" is used by neither method. A null setting
     * writes nothing.
     */
    public static void saveLabelSetting(PrintLabelSetting printSetting) {
        if (printSetting != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(YSApplication.getContext());
            SharedPreferences.Editor editor = settings.edit();

            StringBuffer buffer = new StringBuffer();
            if ("a".equals(printSetting.time)) {
                buffer.append("a");
            }
            if ("b".equals(printSetting.time)) {
                buffer.append("b");
            }
            if (!printSetting.isPrintOpen) {
                buffer.append("0");
            }
            if (!printSetting.isPrintName) {
                buffer.append("2");
            }
            if (!printSetting.isPrintCount) {
                buffer.append("3");
            }
            if (!printSetting.isPrintPrice) {
                buffer.append("4");
            }
            if (!printSetting.isPrintTime) {
                buffer.append("5");
            }
            if (!printSetting.isPrintNo) {
                buffer.append("6");
            }
            if (!printSetting.isPrintAddress) {
                buffer.append("7");
            }
            if (!printSetting.isPrintContack) {
                buffer.append("8");
            }
            if (!printSetting.isPrintMethod) {
                buffer.append("9");
            }

            // The method text is stored under its own key, apart from the flag string.
            editor.putString("sp_label_setting_method", printSetting.method);

            Logger.info(TAG, "save print setting : " + buffer.toString());
            editor.putString("sp_default_label_printer_setting", buffer.toString());
            editor.commit();
        }
    }

    /**
     * Returns a dashed rule with a trailing newline for paper sizes 16 and 24, the longer one for
     * 24; any other size or a null setting gives the empty string, so neither a rule nor a line
     * break is printed.
     */
    private static String separatorLine(PrintSetting printSetting) {
        if (printSetting != null) {
            if (printSetting.printPaperSize == 16) {
                return "--------------------------------\n";
            } else if (printSetting.printPaperSize == 24) {
                return "------------------------------------------------\n";
            }
        }
        return "";
    }

    /**
     * 纸张居中，需输入字符串，纸宽
     */
    public static String centerText(String str, PrintSetting printSetting) {

        // The shared buffer is emptied first so text from the previous call never carries over.
        centerBuffer.delete(0, centerBuffer.length());

        if (!TextUtils.isEmpty(str) && printSetting != null) {
            int strlen = gbkByteLength(str);
            int space = 0;
            // Left padding is half the free width in bytes: with paper size 16, i.e. 32 columns, a
            // 10-byte string gets (32 - 10) / 2 = 11 spaces. Text as wide as the line or wider
            // gets no padding, no right padding is ever added, and null or empty text or a null
            // setting yields the empty string.
            if (strlen < printSetting.printPaperSize * 2) {
                space = (printSetting.printPaperSize * 2 - strlen) / 2;
            }
            for (int i = 0; i < space; i++) {
                centerBuffer.append(" ");
            }
            centerBuffer.append(str);
        }
        return centerBuffer.toString();
    }

    /**
     * Measures display width as the GB2312 byte count, two per Chinese character and one per ASCII
     * character, so "AB" plus two Chinese characters measures 6. Null or empty strings measure 0.
     */
    @SuppressLint("NewApi")
    private static int gbkByteLength(String str) {
        return !TextUtils.isEmpty(str) ? str.getBytes(Charset.forName("GB2312")).length : 0;
    }

}
