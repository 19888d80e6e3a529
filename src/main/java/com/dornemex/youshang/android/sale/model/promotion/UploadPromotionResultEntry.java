/*
 * Upload payload of applied promotion results. dbid tags the batch, and list and giftlist hold
 * regular and gift lines. Both lists start empty, not null.
 */
package com.dornemex.youshang.android.sale.model.promotion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class UploadPromotionResultEntry {
    public String dbid;// 每次上传用下面的结果集 生成的uuid
    public List<Item> list = new ArrayList<Item>();
    public List<Item> giftlist = new ArrayList<Item>();

    public static class Item {
        public long itemid;// 商品id
        public long promotionid;// 营销活动id
        public BigDecimal qty; // 商品数量
        public long unitid;//商品辅助单位
        public long auxpropid; // 辅助属性id
    }
}
