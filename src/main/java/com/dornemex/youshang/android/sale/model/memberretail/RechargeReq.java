package com.dornemex.youshang.android.sale.model.memberretail;

import java.util.List;

/**
 * Body of a member recharge (jdy.recharge.add). The amounts are text; of the four channel fields
 * (weixin, zfb, bankcard, atm for cash) only the one paid through carries the amount, the others
 * are "0". realatm is the money actually taken.
 */
public class RechargeReq {

    /** 门店id */
    private String branchid;
    /** 折扣，10为不打折 */
    private Integer discount;
    /** 充值会员的手机号 */
    private List<String> mobile;
    private Integer type;
    private String amount;
    private String realatm;
    private String weixin;
    private String zfb;
    private String bankcard;
    private String atm;

    public void setBranchid(String branchid) {
        this.branchid = branchid;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public void setMobile(List<String> mobile) {
        this.mobile = mobile;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setRealatm(String realatm) {
        this.realatm = realatm;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public void setZfb(String zfb) {
        this.zfb = zfb;
    }

    public void setBankcard(String bankcard) {
        this.bankcard = bankcard;
    }

    public void setAtm(String atm) {
        this.atm = atm;
    }
}
