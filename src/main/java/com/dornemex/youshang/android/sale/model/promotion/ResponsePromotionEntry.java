package com.dornemex.youshang.android.sale.model.promotion;

import java.math.BigDecimal;
import java.util.List;

/**
 * Money fields are BigDecimal. Compare them with compareTo, because equals also compares scale, so
 * 2.0 and 2.00 are not equal under equals.
 */
public class ResponsePromotionEntry {
    public int result;// 结果   1 成功;  0 失败
    public BigDecimal discountamount;// 总优惠金额
    public BigDecimal amount;//商品总额
    public BigDecimal receiveamount;// 应收金额
    public long consumer;// 会员id
    public int consumertype; // 会员类型
    public int joinpromotion; //是否参与营销
    public List<ItemEntry> buylists;

    /**
     * One promotion result per bought line. itemseqno links it back to the line number sent in
     * UploadInvSaToPromotion.
     */
    public static class ItemEntry {
        public long itemid;// 商品id
        public long auxpropid; // 辅助属性id
        public BigDecimal qty; // 商品数量
        public BigDecimal notjoinedQty; // 未参与促销的数量
        public BigDecimal totalamount;   //商品总价  =商品单价*商品数量
        public BigDecimal discountprice;// 商品单价折扣价
        public BigDecimal price; // 商品单价
        public int discounttype;// 1 折扣率 ，2 优惠金额  3.直接变价
        public BigDecimal discountrate;// 折扣率
        public BigDecimal discountamt;// 优惠金额
        public BigDecimal dealamout;// 最终成交金额
        public BigDecimal realamout;// 真实优惠金额
        public int isgift; //是否赠品  1 赠品
        public int isretailprice; // 是否为零售价 1 是
        public long discountreason;
        public long unitid;//商品辅助单位
        /**
         * int here, but long on the upload side.
         */
        public int itemseqno;//行号
    }
}
