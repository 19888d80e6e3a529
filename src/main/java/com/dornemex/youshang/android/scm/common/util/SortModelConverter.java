/*
 * Wraps inventory items, products and contacts in SortModel objects for an alphabetically indexed
 * list. getSortLetter derives each one's sort letter from the item's search code or initial: the
 * uppercased code when it starts with an ASCII letter, the up arrow when the code is exactly that
 * arrow, and "#" otherwise. The product conversion also writes each SKU product's image address
 * back through the INVSKU service.
 */
package com.dornemex.youshang.android.scm.common.util;

import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.product.ProductItem;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.view.sortview.SortModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class SortModelConverter {

    /**
     * A null reference or a cleared referent gives an empty list. The result is only softly held,
     * so a later get() on it may return null after garbage collection.
     */
    public static SoftReference<List<SortModel>> toSortModelsFromRef(SoftReference<List<Inventory>> srInvs) {

        SoftReference<List<SortModel>> sms = null;

        if (srInvs == null || srInvs.get() == null) {
            sms = new SoftReference<List<SortModel>>(new ArrayList<SortModel>());
        } else {
            List<SortModel> sortModels = new ArrayList<SortModel>();
            for (Inventory item : srInvs.get()) {
                SortModel sortModel = new SortModel();
                sortModel.setSortLetters(getSortLetter(item.getSearchCode()));
                sortModel.setObj(item);
                sortModels.add(sortModel);
            }
            sms = new SoftReference<List<SortModel>>(sortModels);
        }
        return sms;
    }

    public static List<SortModel> toInventorySortModels(List<Inventory> invs) {

        List<SortModel> sms = null;

        // Null input gives an empty list rather than null.
        if (invs == null) {
            sms = new ArrayList<SortModel>();
        } else {
            sms = new ArrayList<SortModel>();
            for (Inventory item : invs) {
                SortModel sortModel = new SortModel();
                sortModel.setSortLetters(getSortLetter(item.getSearchCode()));
                sortModel.setObj(item);
                sms.add(sortModel);
            }
        }

        return sms;
    }

    public static SortModel toInventorySortModel(Inventory inv) {
        // A null inv gives a SortModel with no letter and no object set.
        SortModel sm = new SortModel();
        if (inv != null) {
            sm.setSortLetters(getSortLetter(inv.getSearchCode()));
            sm.setObj(inv);
        }
        return sm;
    }

    /**
     * 将商品对象转为SortModel，同时更新有SKU的商品的图片地址
     */
    public static List<SortModel> toProductSortModels(List<ProductItem> products) {
        List<SortModel> sortModels = new ArrayList<SortModel>();
        if (products == null || products.size() <= 0) {
            return sortModels;
        }
        for (ProductItem item : products) {
            SortModel sortModel = new SortModel();
            sortModel.setSortLetters(getSortLetter(item.getSearchCode()));
            sortModel.setObj(item);
            // Items whose skuId is non-null and not equal to 0 get their SKU image address
            // written. An empty or "null" image URL is stored as an empty string, and any other is
            // stored with the image host prefixed.
            if (item.getSkuId() != null && !item.getSkuId().equals(0)) {
                try {
                	if(StringUtil.isNullString(item.getImageUrl())){
	                	((InvSkuService)BizFactory.getDao(BizFactory.BizType.INVSKU)).updateImgUrl(item.getInvId(), item.getSkuId(), "");
                	}else{
	                	((InvSkuService)BizFactory.getDao(BizFactory.BizType.INVSKU)).updateImgUrl(item.getInvId(), item.getSkuId(), 
	                			"http://images.example/" + item.getImageUrl());
                	}
                } catch (YSException e) {
                    // A failed update is printed and the item is still added, so one failure does
                    // not stop the conversion.
                    e.printStackTrace();
                }
            }
            sortModels.add(sortModel);
        }
        return sortModels;
    }

    /**
     * 将联系人对象转为SortModel
     */
    public static List<SortModel> toContactSortModels(List<Contack> infos) {
        List<SortModel> sortModels = new ArrayList<SortModel>();
        // infos must not be null here, unlike the inventory conversions.
        for (Contack item : infos) {
            SortModel sortModel = new SortModel();
            sortModel.setSortLetters(getSortLetter(item.getInitial()));
            sortModel.setObj(item);
            sortModels.add(sortModel);
        }
        return sortModels;
    }

    public static SortModel toContactSortModel(Contack c) {
        SortModel sm = new SortModel();
        if (c != null) {
            sm.setSortLetters(getSortLetter(c.getInitial()));
            sm.setObj(c);
        }
        return sm;
    }

    /**
     * 判断是否为字母开头
     */
    private static boolean isAlphabetic(String content) {
        // Only the first character is checked: "abc" matches, while "1ab", "" and null do not.
        return content == null ? false : content.matches("^[A-Za-z].*");
    }

    /**
     * 过滤字符串，字母开头的转为大写，"↑"保持不变，其余返回#
     */
    private static String getSortLetter(String content) {
        // The whole string is uppercased, not just its first letter. "abc" gives "ABC", "张三" gives
        // "#", and null gives "#".
        String ret = isAlphabetic(content) ? content.toUpperCase() : (isUpArrow(content) ? "↑" : "#");
        return ret;
    }

    private static boolean isUpArrow(String key) {
        return "↑".equals(key);
    }

}
