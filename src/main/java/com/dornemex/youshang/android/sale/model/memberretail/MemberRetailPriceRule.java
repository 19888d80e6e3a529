/*
 * Describes one member retail price rule: how the benefit is given (base type, discount rate or
 * hand-set price), the price it is based on, and the limits on hand-entered discounts. The class
 * is a plain holder. The int constants group the codes that the int fields take, so callers
 * compare a field with a constant rather than a bare number. Every primitive field starts at 0,
 * and every BigDecimal or String field starts at null, until it is set.
 */
package com.dornemex.youshang.android.sale.model.memberretail;

import java.math.BigDecimal;

public class MemberRetailPriceRule {

    /**
     * DISTYPE_FOR_ONE and DISTYPE_FOR_ALL are not compared with any field in this class. Their
     * meaning rests with the callers.
     */
    public static final int DISTYPE_FOR_ONE = 0;
    public static final int DISTYPE_FOR_ALL = 1;

    /**
     * These two flags use the same 0 and 1 codes as handputDiscountSign, which the javadoc below
     * describes.
     */
    public static final int IS_DISCOUNT_SIGN = 0;
    public static final int IS_MIN_DISCOUNT_SIGN = 1;
    /**
     * id false long 整型 规则基本信息表ID 编号 name false String 字符串（3-255） 会员价名称 铂金VIP
     * number false String 字符串（3-255） 随机 benefitType true int 枚举 优惠方式 0-基础类型
     * 1-折扣方式 2-手工指定价 vipDiscountType true int 枚举 基础类型0-零售价 1-吊牌价
     * vipUniteDiscount true Decimal 优惠方式为折扣方式时生效，取值区间[0~1]
     * handputDiscountSign true int 优惠方式为折扣方式时生效 0-不是最低扣率或者无；1-是最低扣率
     * level false int 整型 等级 1
     */

    private long id;
    private String number;
    private String name;
    /**
     * The javadoc gives the range as 0 to 1 when benefitType is BENEFITTYPE_DISRATE. BigDecimal
     * keeps the exact decimal value, so a rate such as 0.85 is not rounded the way a double might
     * be.
     */
    private BigDecimal vipUniteDiscount;
    /**
     * Holds one of the BENEFITTYPE_* codes. A rule whose benefitType was never set keeps the int
     * default 0, which equals BENEFITTYPE_BASE. So a missing value reads as the base type, not as
     * an error.
     */
    private int benefitType;
    private int vipDiscountType;
    /**
     * oper and the two times are plain longs, so an unset value reads as 0 rather than null. The
     * units of the time values are not set in this class.
     */
    private long oper;
    private long createTime;
    private long modifyTime;
    private int builtMall;
    /**
     * Kept as a single string. This class does not split or parse it.
     */
    private String stores;
    private int forbid;
    private int handleSamediscount;
    public static final int BENEFITTYPE_DISRATE = 1; // 折扣扣率
    public static final int BENEFITTYPE_HANDRATE = 2; // 手工指定价
    public static final int BENEFITTYPE_BASE = 0; // 基础类型

    /**
     * Unlike createTime and modifyTime, this time is held as a String, so it is never compared as
     * a number here.
     */
    private String effectiveTime;
    /**
     * 最低扣率
     **/
    public static final int IS_MIN_DISRATE = (byte) 1;

    private int level;
    // 0-不是最低扣率或者无；1-是最低扣率
    private int handputDiscountSign;
    // 服务器允许最低折扣数
    private BigDecimal handputMinDiscount;
    private int ngSign;
    private int microShop;

    public int getBenefitType() {
        return benefitType;
    }

    public void setBenefitType(int benefitType) {
        this.benefitType = benefitType;
    }

    public int getBuiltMall() {
        return builtMall;
    }

    public void setBuiltMall(int builtMall) {
        this.builtMall = builtMall;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public int getForbid() {
        return forbid;
    }

    public void setForbid(int forbid) {
        this.forbid = forbid;
    }

    public int getHandputDiscountSign() {
        return handputDiscountSign;
    }

    public void setHandputDiscountSign(int handputDiscountSign) {
        this.handputDiscountSign = handputDiscountSign;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMicroShop() {
        return microShop;
    }

    public void setMicroShop(int microShop) {
        this.microShop = microShop;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNgSign() {
        return ngSign;
    }

    public void setNgSign(int ngSign) {
        this.ngSign = ngSign;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getOper() {
        return oper;
    }

    public void setOper(long oper) {
        this.oper = oper;
    }

    public String getStores() {
        return stores;
    }

    public void setStores(String stores) {
        this.stores = stores;
    }

    public int getVipDiscountType() {
        return vipDiscountType;
    }

    public void setVipDiscountType(int vipDiscountType) {
        this.vipDiscountType = vipDiscountType;
    }

    public BigDecimal getVipUniteDiscount() {
        return vipUniteDiscount;
    }

    public void setVipUniteDiscount(BigDecimal vipUniteDiscount) {
        this.vipUniteDiscount = vipUniteDiscount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public BigDecimal getHandputMinDiscount() {
        return handputMinDiscount;
    }

    public void setHandputMinDiscount(BigDecimal handputMinDiscount) {
        this.handputMinDiscount = handputMinDiscount;
    }

    public int getHandleSamediscount() {
        return handleSamediscount;
    }

    public void setHandleSamediscount(int handleSamediscount) {
        this.handleSamediscount = handleSamediscount;
    }
}
