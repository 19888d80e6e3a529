/*
 * Helpers shared by PromotionApi and PromotionResponseHandler. They build upload payloads from
 * sale lines, reset or apply promotion values on a single line, and label promotion types.
 * buildPromotionEntry numbers the non-gift lines and writes each number back as the line's entry
 * id, which is the key the response handler uses to find lines again. Both the reset and the apply
 * helper finish by recalculating the line's amounts through PriceCalculator.
 */
package com.dornemex.youshang.android.sale.business.promotion;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.model.promotion.ResponsePromotionEntry;
import com.dornemex.youshang.android.sale.model.promotion.UploadInvSaToPromotion;
import com.dornemex.youshang.android.sale.model.promotion.UploadPromotionResultEntry;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class PromotionUtils {

	/**
	 * Gifts are skipped, so numbers run without gaps over non-gift lines: for [A, gift, B], A gets
	 * 0 and B gets 1. Returns null if a non-gift line has no product fid; earlier lines keep the
	 * entry ids already written. A null list gives an empty entry.
	 */
	public static UploadInvSaToPromotion buildPromotionEntry(
			List<InventrySa> saList) {
		UploadInvSaToPromotion entry = new UploadInvSaToPromotion();
		if (saList != null) {
			int i = 0;
			for (InventrySa item : saList) {
				if (item.getIsgift() == 1) {
					continue;
				}
				UploadInvSaToPromotion.Item buy = new UploadInvSaToPromotion.Item();
				if (item.getProduct() != null
						&& item.getProduct().getFid() != null) {
					buy.itemid = item.getProduct().getFid();
				} else {
					return null;
				}
				buy.auxpropid = (item.getSkuId() == null ? 0 : item.getSkuId());
				buy.price = PriceCalculator
						.getDefaultSalePrice(item.getProduct()).toString();
				buy.qty = (item.getQty() == null ? BigDecimal.ZERO.toString()
						: item.getQty().toString());
				// The line total is calculated here from quantity times tax price, not read from a
				// stored amount.
				buy.totalamout = DecimalUtils.multiply2(item.getQty(),
						item.getTaxPrice()).toString(); // 实时计算
				buy.unitid = (item.getUnit() == null ? 0 : item.getUnit()
						.getCloudUnitId());
				buy.itemseqno = i;

				item.setEntryId((long) i); // 与源表绑定
				entry.buylists.add(buy);
				i++;
			}
		}
		return entry;
	}

	public static UploadPromotionResultEntry buildResultEntry(
			List<InventrySa> saList, String dbid) {
		// Returns null for a null or empty list; otherwise the result may have both lists empty.
		UploadPromotionResultEntry result = null;
		if (saList != null && saList.size() > 0) {
			result = new UploadPromotionResultEntry();
			result.dbid = dbid;
			UploadPromotionResultEntry.Item promoitem = null;
			for (InventrySa item : saList) {
				// Lines that never joined a promotion are left out.
				if (item.hasJoinPromotion()) { // 不是优惠商品的不处理
					promoitem = new UploadPromotionResultEntry.Item();
					if (item.getProduct() == null
							|| item.getProduct().getFid() == null) {
						// A single promoted line without a product fid makes the whole result
						// null.
						return null; // 基础信息中找不到该商品
					}
					promoitem.itemid = item.getProduct().getFid();
					promoitem.auxpropid = (item.getSkuId() == null ? 0 : item
							.getSkuId());
					promoitem.unitid = (item.getUnit() == null ? 0 : item
							.getUnit().getCloudUnitId());
					promoitem.promotionid = item.getDiscountreason();
					if (item.getIsgift() == 1) {
						// 赠品发送数量
						promoitem.qty = DecimalUtils.nullToZero(item.getQty());
						result.giftlist.add(promoitem);
					} else {
						// 参与活动的数量
						promoitem.qty = DecimalUtils.subtract2(item.getQty(),
								item.getNotjoinedQty());
						result.list.add(promoitem);
					}
				}
			}
		}
		return result;
	}

	/**
	 * 取消一个商品的优惠
	 * 
	 * @param item
	 */
	public static boolean resetPromotion(InventrySa item) {
		// Returns true only when the line had a promotion. The gift flag is cleared too, so a
		// reset gift becomes an ordinary line.
		if (item.hasJoinPromotion()) { // 有过优惠
			item.setDiscounttype(0); // 优惠类型清空
			item.setDiscountreason(0l); // 原因清空
			item.setIsgift(0);
			item.setDisRate(AppConstants.HUNDRED);
			item.setDisRateType(0); // 恢复默认折扣率类型
			item.setChangePriceByUser(false);

			// 重新计算金额等
			PriceCalculator.calculateSaleAmount(item, false);
			return true;
		}
		return false;
	}

	/**
	 * 1、取消所有赠品 2、取消所有优惠 做优惠信息计算前的一些必备的处理
	 * 
	 * @param saList
	 */
	public static boolean removeGiftsAndReset(List<InventrySa> saList) {
		// Returns true if any gift was removed or any line was reset.
		if (saList == null || saList.size() == 0) {
			return false;
		}
		int resetcnt = 0;
		for (Iterator<InventrySa> iterator = saList.iterator(); iterator
				.hasNext();) {
			InventrySa salesItem = iterator.next();
			if (salesItem.getIsgift() == 1) {
				iterator.remove();
				resetcnt++;
			}
			// A gift removed just above is still passed to resetPromotion, so it may be counted
			// twice; only whether the count is above zero matters.
			if (resetPromotion(salesItem)) {
				resetcnt++;
			}
		}

		return resetcnt > 0;
	}

	public static void applyPromotionItem(InventrySa item, ResponsePromotionEntry.ItemEntry newdata) {
		// Nothing changes unless PriceCalculator accepts the new rate against the line's price and
		// sale price.
		if (PriceCalculator.isValidRateWithBase(item.getPrice(),
				newdata.discountrate, item.getSalePrice())) { // 增加优惠相关的值
			item.setDiscounttype(newdata.discounttype);
			item.setDiscountreason(newdata.discountreason);
			item.setDisRate(newdata.discountrate);
			item.setDisRateType(1); // 用了指定的折扣率
			// Discount amount is the server value times the server quantity, for example 2.50 × 4
			// = 10.00.
			item.setDisAmount(DecimalUtils.multiply2(newdata.discountamt,
					newdata.qty));
			item.setSalePrice(newdata.discountprice);
			item.setNotjoinedQty(newdata.notjoinedQty);
			item.setChangePriceByUser(true);
			item.setTaxPrice(newdata.price);

			// Amount is recalculated from the line quantity and the new sale price before the full
			// sale-amount calculation runs.
			item.setAmount(DecimalUtils.multiply2(item.getQty(),
					item.getSalePrice()));
			PriceCalculator.calculateSaleAmount(item, true);
		}
	}
	
	
	/**
	 * Types 1 and 2 map to fixed labels; any other value gives "-".
	 */
	public static String promotionTypeName(int type) {
		String name = "-";
		switch (type) {
		case 1: name = "\u4fc3\u9500\u4f18\u60e0"; break;
		case 2: name = "\u4f1a\u5458\u4f18\u60e0"; break;
		}
		return name;
	}
}
