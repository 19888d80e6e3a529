package com.dornemex.youshang.android.sale.model.display;

import com.dornemex.youshang.android.scm.model.invsa.InventrySa;

import java.util.List;

/**
 * What the customer display shows of the bill being keyed: its lines and the formatted totals.
 * The billing list fills it and the presentation reads it; a field never set stays null.
 */
public class ProductData {

    public List<InventrySa> inventrySaList;

    /** 总数量 */
    public String totalNum;

    /** 总金额 */
    public String totalAmount;

    /** 优惠金额 */
    public String discount;

    /** 应收金额 */
    public String receivable;

    /** 折扣率 */
    public String disRate;

    /** 本单积分 */
    public String nowPoint;
}
