/*
 * Holds the reply to a POS trade. The constructor fills the return code, document number, voucher
 * number, reference number and message, and the print text stays null until setPrintText is
 * called.
 */
package com.dornemex.youshang.android.sale.model.pay.newpos;

public class PosTradeResponse {
    public String returnCode;
    public String outNo;
    public String voucherNo;
    public String refNo;
    public String message;
    public String printText;

    public PosTradeResponse(String returnCode, String outNo, String voucherNo, String refNo, String message) {
        this.returnCode = returnCode;
        this.outNo = outNo;
        this.voucherNo = voucherNo;
        this.refNo = refNo;
        this.message = message;
    }

    public String getPrintText() {
        return printText;
    }

    public void setPrintText(String printText) {
        this.printText = printText;
    }
}
