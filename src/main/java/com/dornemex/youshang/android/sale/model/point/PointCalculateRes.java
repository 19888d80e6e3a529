/*
 * Holds a points calculation result: a total kept as a string, plus a per-line list that reuses
 * the request's DetailPoint type, with plain accessors and no checks.
 */
package com.dornemex.youshang.android.sale.model.point;

import java.util.List;

public class PointCalculateRes {
    private String totalPoint;
    private List<PointCalculateReq.DetailPoint> detailPoint;

    public List<PointCalculateReq.DetailPoint> getDetailPoint() {
        return detailPoint;
    }

    public void setDetailPoint(List<PointCalculateReq.DetailPoint> detailPoint) {
        this.detailPoint = detailPoint;
    }

    public String getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(String totalPoint) {
        this.totalPoint = totalPoint;
    }
}
