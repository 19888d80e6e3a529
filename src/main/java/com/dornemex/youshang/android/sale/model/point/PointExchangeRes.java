/*
 * Holds the outcome of checking a points-for-cash exchange. Money amounts are strings and point
 * counts are longs. Three flags report whether the spend qualifies, stays under the cap and meets
 * the minimum purchase. There are only accessors, and nothing here checks a field or derives one
 * from another.
 */
package com.dornemex.youshang.android.sale.model.point;

public class PointExchangeRes {

    private String cash;//消费积分可抵扣的金额
    /**
     * Upper point limit, a long like point, so it reads 0 when never set.
     */
    private long ceilingpoint;
    private String fullcash;//可使用积分的消费满额标准
    private boolean iscash;//true，表示符合消费积分的条件
    private boolean isceiling;//true表示使用的消费积分小于上限分值
    private boolean isfull;//true表示达到消费满额标准
    private long point;//剩余消费积分

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public long getCeilingpoint() {
        return ceilingpoint;
    }

    public void setCeilingpoint(long ceilingpoint) {
        this.ceilingpoint = ceilingpoint;
    }

    public String getFullcash() {
        return fullcash;
    }

    public void setFullcash(String fullcash) {
        this.fullcash = fullcash;
    }

    public boolean iscash() {
        return iscash;
    }

    public void setIscash(boolean iscash) {
        this.iscash = iscash;
    }

    public boolean isceiling() {
        return isceiling;
    }

    public void setIsceiling(boolean isceiling) {
        this.isceiling = isceiling;
    }

    public boolean isfull() {
        return isfull;
    }

    public void setIsfull(boolean isfull) {
        this.isfull = isfull;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }
}
