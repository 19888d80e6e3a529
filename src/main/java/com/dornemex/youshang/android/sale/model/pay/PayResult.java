package com.dornemex.youshang.android.sale.model.pay;

/**
 * The outcome of one online or card payment, named as the pay gateway names its fields.
 * return_code "0" is paid, "2" still waiting, "4" failed. unique_no is the POS's own number for
 * the payment, out_trade_no the gateway's trade number, pay_trxid the acquirer's transaction id
 * and ref_no the card terminal's reference number.
 */
public class PayResult {

    /**
     * The online pay ways; getPayname() is the code the gateways take (WEIXIN, ALIPAY).
     */
    public enum PAYTYPE {
        WEIXIN("WEIXIN"),
        ALIPAY("ALIPAY");

        private final String payname;

        PAYTYPE(String payname) {
            this.payname = payname;
        }

        public String getPayname() {
            return payname;
        }
    }

    private String return_code;
    private String unique_no;
    private String out_trade_no;
    private String pay_trxid;
    private String ref_no;

    public String getReturn_code() {
        return return_code;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    public String getUnique_no() {
        return unique_no;
    }

    public void setUnique_no(String unique_no) {
        this.unique_no = unique_no;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getPay_trxid() {
        return pay_trxid;
    }

    public void setPay_trxid(String pay_trxid) {
        this.pay_trxid = pay_trxid;
    }

    public String getRef_no() {
        return ref_no;
    }

    public void setRef_no(String ref_no) {
        this.ref_no = ref_no;
    }
}
