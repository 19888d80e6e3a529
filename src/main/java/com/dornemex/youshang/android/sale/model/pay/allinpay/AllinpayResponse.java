package com.dornemex.youshang.android.sale.model.pay.allinpay;

/**
 * Answer of the Allinpay unified order API (pay, cancel, query). retcode SUCCESS or FAIL says
 * whether the call itself went through (retmsg explains a FAIL); trxstatus "0000" is a paid trade
 * and "2008" one that waits for the customer, errmsg explains any other status.
 */
public class AllinpayResponse {

    private String retcode;
    private String retmsg;
    /** 通联交易单号 */
    private String trxid;
    /** 渠道交易单号 */
    private String chnltrxid;
    private String trxstatus;
    private String errmsg;
    /** 二维码内容 */
    private String payinfo;

    public String getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public String getTrxid() {
        return trxid;
    }

    public String getChnltrxid() {
        return chnltrxid;
    }

    public String getTrxstatus() {
        return trxstatus;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getPayinfo() {
        return payinfo;
    }
}
