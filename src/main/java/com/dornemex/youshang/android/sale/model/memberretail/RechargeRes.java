/*
 * Result of a member recharge. It reports amounts, a card and mobile number, a flow number,
 * per-channel payment amounts and point values. Every field is a String, so numeric values arrive
 * as text, and callers must parse them before doing arithmetic. A field the response omits stays
 * null.
 */
package com.dornemex.youshang.android.sale.model.memberretail;

public class RechargeRes {

    /**
     * For arithmetic, parse with new BigDecimal(amount). That call throws NullPointerException on
     * null and NumberFormatException on an empty or non-numeric string. Check the value first.
     */
    private String amount;
    private String balamount;
    private String card;
    private String flowno;
    private String giftamount;
    /**
     * oldbalamount and balamount are separate strings. Any difference between them must be
     * computed by the caller after parsing both.
     */
    private String oldbalamount;
    private String mobile;
    /**
     * bankcard, zfb, weixin and atm hold one value per payment channel. The class does not check
     * that they add up to amount.
     */
    private String bankcard;
    private String zfb;
    private String weixin;
    private String atm;
    /**
     * The three point fields are strings like the amounts, so the same parsing rules apply before
     * any comparison.
     */
    private String balpoint;
    private String oldpoint;
    private String point;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAtm() {
        return atm;
    }

    public void setAtm(String atm) {
        this.atm = atm;
    }

    public String getBalamount() {
        return balamount;
    }

    public void setBalamount(String balamount) {
        this.balamount = balamount;
    }

    public String getBankcard() {
        return bankcard;
    }

    public void setBankcard(String bankcard) {
        this.bankcard = bankcard;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getFlowno() {
        return flowno;
    }

    public void setFlowno(String flowno) {
        this.flowno = flowno;
    }

    public String getGiftamount() {
        return giftamount;
    }

    public void setGiftamount(String giftamount) {
        this.giftamount = giftamount;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOldbalamount() {
        return oldbalamount;
    }

    public void setOldbalamount(String oldbalamount) {
        this.oldbalamount = oldbalamount;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getZfb() {
        return zfb;
    }

    public void setZfb(String zfb) {
        this.zfb = zfb;
    }

    public String getBalpoint() {
        return balpoint;
    }

    public void setBalpoint(String balpoint) {
        this.balpoint = balpoint;
    }

    public String getOldpoint() {
        return oldpoint;
    }

    public void setOldpoint(String oldpoint) {
        this.oldpoint = oldpoint;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

}
