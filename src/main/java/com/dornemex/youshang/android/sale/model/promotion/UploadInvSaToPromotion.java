/*
 * Request body that describes a sale for promotion calculation: header fields plus one Item per
 * sale line, with amounts and quantities carried as strings. buylists starts as an empty list
 * rather than null, so callers can add lines right away.
 */
package com.dornemex.youshang.android.sale.model.promotion;

import java.util.ArrayList;
import java.util.List;

public class UploadInvSaToPromotion {
    public String amount;
    public String time;//yyyy-MM-dd HH:mm:ss  本地时间
    public List<Item> buylists = new ArrayList<Item>();
    public String store;
    public int consumertype;
    public String consumer;

    public static class Item {
        public long itemid;// 商品id
        public long auxpropid; // 辅助属性id
        public String qty; // 商品数量
        public String totalamout;   //商品总价  =商品单价*商品数量
        public String discountprice;// 商品单价
        public String price;// 商品价格
        public long unitid;
        public long itemseqno;//行号
    }
}
