package com.dornemex.youshang.android.sale.model.memberretail;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A member of the retail store as the retail open API sends it (Gson maps the JSON keys onto the
 * field names). Amounts and points arrive as text; pointNow is kept locally for the points the
 * current bill earns. A bill keeps a clone, so later changes on the session member leave it alone.
 */
public class Member implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String id;

    /** 会员卡号 */
    private String card;

    private String name;

    private String mobile;

    /** 会员等级id */
    private String type;

    /** 会员等级名称 */
    private String typeName;

    /** 储值余额 */
    private String balamt;

    /** 剩余积分 */
    private String balpoints;

    /** 会员折扣，如9.5 */
    private BigDecimal disrate;

    /** 编码后的会员密码 */
    private String pwd;

    private String remark;

    /** 本单积分，不来自服务器 */
    private String pointNow;

    public String getId() {
        return id;
    }

    public String getCard() {
        return card;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getBalamt() {
        return balamt;
    }

    public String getBalpoints() {
        return balpoints;
    }

    public BigDecimal getDisrate() {
        return disrate;
    }

    public String getPwd() {
        return pwd;
    }

    public String getRemark() {
        return remark;
    }

    public String getPointNow() {
        return pointNow;
    }

    public void setPointNow(String pointNow) {
        this.pointNow = pointNow;
    }

    @Override
    public Member clone() {
        try {
            return (Member) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
