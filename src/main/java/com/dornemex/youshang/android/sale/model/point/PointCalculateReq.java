package com.dornemex.youshang.android.sale.model.point;

import java.util.List;

/**
 * Body of the point calculation (jdy.point.calc.point): the bill total, each product's amount keyed
 * by product id, and who buys where and when. The amounts travel as text.
 */
public class PointCalculateReq {

    private String totalMon;
    private List<DetailPoint> invMons;
    private String memberId;
    /** 会员等级 */
    private String memLevel;
    private String storeId;
    /** yyyy-MM-dd HH:mm:ss */
    private String tradeTime;

    public void setTotalMon(String totalMon) {
        this.totalMon = totalMon;
    }

    public void setInvMons(List<DetailPoint> invMons) {
        this.invMons = invMons;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemLevel(String memLevel) {
        this.memLevel = memLevel;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    /**
     * One key/value pair: a product id and its amount in the request, a product id and its points
     * in the answer.
     */
    public static class DetailPoint {

        private String key;
        private String val;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }
    }
}
