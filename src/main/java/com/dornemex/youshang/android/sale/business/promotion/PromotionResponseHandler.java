/*
 * Parses the promotion preview reply and turns it into changes on the sale lines it was created
 * with. All the work happens in parseJson. If the reply is unusable or has no promotion, gift
 * lines are removed and promoted lines are reset, and onPromotionCleared is posted if anything
 * changed. Otherwise each non-gift buy entry is matched to its sale line by product fid and entry
 * id, and each gift entry becomes a new InventrySa built from local inventory data. The affected
 * lines are then posted to onPromotionApplied. Matching relies on the entry ids written by
 * PromotionUtils.buildPromotionEntry for the same list.
 */
package com.dornemex.youshang.android.sale.business.promotion;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.model.promotion.ResponsePromotionEntry;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseParser;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.warranty.WarrantyService;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.GsonUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.HttpUtils;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 处理优惠信息查询的响应结果
 * 	优惠信息数据过滤
 * 	金额优惠折扣使用量：促销优惠得到的无效，非0，重置商品
 * 	赠品信息填充
 */
public abstract class PromotionResponseHandler extends JsonResponseParser {
	/**
	 * The caller's live list: the clearing path removes from it and resets its lines in place,
	 * while discounted matches are applied to clones.
	 */
	private List<InventrySa> saList;
	
	public abstract void onPromotionCleared();
	
	public abstract void onPromotionApplied(final ResponsePromotionEntry promotionResult, final List<InventrySa> itemToRefresh);

	
	public PromotionResponseHandler(List<InventrySa> saList) {
		this.saList = saList;
	}
	
	
	@Override
	public void onSuccess(Object response) {
		JSONObject result = (JSONObject) response;
		// Hands the raw JSON to onJsonResult, which subclasses may override; the promotion work
		// has already run in parseJson.
		onJsonResult(result);
	}
	
	@Override
	public Object parseNetworkResponse(Response response) throws IOException {
		// Routes parsing through parseJson, so the list processing below runs as part of parsing.
		return parseJson(response);
	}
	
	
	@Override
	public JSONObject parseJson(Response response) throws IOException {
		JSONObject rs = super.parseJson(response);
		if (rs == null) {
			return rs;
		} 
		
		//------------------------------------------------------------------
		final ResponsePromotionEntry result = (ResponsePromotionEntry)
				GsonUtils.fromJson2(rs.toString(), ResponsePromotionEntry.class);		
		// Any of these sends the list back to its plain state: a reply Gson cannot map, a result
		// code other than 200, joinpromotion equal to 0, or no buy entries.
		if (result == null || result.result != 200 || result.joinpromotion == 0 || result.buylists == null) {
			// The list edits and the callback run as a Runnable posted to the handler from
			// HttpUtils, not inline in parseJson.
			HttpUtils.getHandler().post(new Runnable() {
				@Override
				public void run() {
					int cnt = 0;
					for (Iterator<InventrySa> iterator = saList.iterator(); iterator.hasNext(); ) {
						InventrySa salesItem = iterator.next();
						if (salesItem.getIsgift() == 1) {
							 iterator.remove();
							 cnt++;
						} else {
							if (PromotionUtils.resetPromotion(salesItem)) {
								cnt++;						
							} 
						}
					}

					// onPromotionCleared fires only if at least one gift was removed or one line
					// was reset.
					if (cnt > 0) {
						PromotionResponseHandler.this.onPromotionCleared();
					}
				}
			});
			return rs;			
		}
		final List<ResponsePromotionEntry.ItemEntry> buylists = result.buylists;
		final List<InventrySa> gifts = new ArrayList<InventrySa>();
		final List<InventrySa> selected = new ArrayList<InventrySa>();
		for (ResponsePromotionEntry.ItemEntry item : buylists) {
			if (item.isgift == 0) {//折后价、折扣额、折扣率，是针对当前正在处理的商品，根据服务端返回的值处理即可
				//按服务端得到的优惠值重新计算折扣率
				item.discountrate = DecimalUtils.roundToCents(DecimalUtils.subtract2(
						AppConstants.HUNDRED, 
						DecimalUtils.multiply2(AppConstants.HUNDRED, item.discountrate))  );
				
				for (InventrySa salesItem : saList) {
					if (salesItem.getIsgift() == 1) {
						continue;
					}
					
					// A line matches when its product fid equals itemid and its entry id equals
					// itemseqno, the position given to it when the preview was built.
					if (salesItem.getProduct().getFid() == item.itemid &&
							salesItem.getEntryId() == item.itemseqno) {
						// A non-zero discount is applied to a clone. The original line stays as it
						// is, and the copy is handed to onPromotionApplied to use in its place.
						if (BigDecimal.ZERO.compareTo(item.discountamt) != 0) { //有活动
							salesItem = salesItem.clone();
							PromotionUtils.applyPromotionItem(salesItem, item);
							selected.add(salesItem);
							
						} else {
							// With no discount now, a line that had one earlier is reset in place
							// and still added, so the caller refreshes it.
							if (salesItem.hasJoinPromotion()) { //被重置
								if (salesItem.getIsgift() != 1) {
									PromotionUtils.resetPromotion(salesItem);
									selected.add(salesItem);  //to refresh
								}
								
							} else { //无优惠，但是需要使用零售价
								// With isretailprice 1 the server values are applied even without
								// a discount; the line is added either way.
								if (item.isretailprice == 1) {
									PromotionUtils.applyPromotionItem(salesItem, item);
								}
								selected.add(salesItem);
							}
						}
						// Stops at the first match, so each buy entry affects at most one line.
						break;
					}
				}
				
			} else if(item.isgift == 1) {
				//赠品信息填充   赠品所有相关的值都使用服务端返回的
				Inventory itemData;
				try {
					itemData = ((InventoryBusiness)BizFactory.getDao(BizFactory.BizType.INVENTORY))
					.findFullByField("fid", item.itemid);
					// A gift whose item id is not found in local inventory is skipped.
					if (itemData == null) {
						continue;
					}
					InventrySa gift = new InventrySa();
					//主体
					gift.setProduct(itemData);
					gift.setQty(item.qty);
					gift.setTaxPrice(item.price);
					gift.setNotjoinedQty(item.notjoinedQty);
					
					//基本信息
					gift.setInvid(itemData.getId());
					gift.setDisRate(AppConstants.HUNDRED);
					gift.setDisAmount(BigDecimal.ZERO);
					gift.setStoreid(SaleSession.getInstance().getLocation().getId());
					gift.setLocationName(SaleSession.getInstance().getLocation().getLocationname());
					gift.setTransType(150601L);//销售单
					gift.setFdbId(YSApplication.getServiceId());
					gift.setIsgift(1);
					
					//促销信息
					gift.setDiscounttype(item.discounttype);
					gift.setDiscountreason(item.discountreason);
					
					//单位信息
					if(item.unitid > 0) {
						Unit cloudUnit = ((UnitDataManager)BizFactory
								.getCommonDao(BizFactory.BizType.UNIT)).findByCloudId(item.unitid);
						if (cloudUnit != null) {
							gift.setUnit(cloudUnit);
						}else {
							gift.setUnit(itemData.getRealUnit());
						}
					}
					
					//销售价 ， 税额
					PriceCalculator.calculateSaleAmount(gift, true);
					
					//sku
					if (PriceCalculator.hasSkuClass(itemData)) {
						InvSkuService skuService = (InvSkuService)BizFactory.getDao(BizFactory.BizType.INVSKU);
						InvSku skuData = skuService.findByInvAndSku(itemData.getId(), item.auxpropid);
						if (skuData == null) {//找不到 sku 时跳过该赠品
							continue;
						}
						gift.setSkuName(skuData.getName());
						gift.setSkuId(skuData.getSkuId());
						gift.getProduct().setTempSku(skuData);
					}
					//序列号商品不作为赠品添加
					if (itemData.getIsSerNum() == 1) {
						continue;
					}
					//是否需要分配保修
					if (itemData.getIsWarranty() == 1) {
						WarrantyService wareService = (WarrantyService)BizFactory.getDao(BizFactory.BizType.WARRANTY);
						// A warranty item is kept only if warranties can be assigned for the full
						// gift quantity.
						boolean assigned = wareService.assignWarrantiesByQty(gift, item.qty);
						if (assigned) { //分配成功了
							gifts.add(gift);
						}
					} else { //不需分配，也通过
						gifts.add(gift);
					}
					
				} catch (YSException e) {
					e.printStackTrace();
				} 
			} 
		}
		
		// Gifts come after the matched lines in the list passed to onPromotionApplied.
		selected.addAll(gifts);
		// Posted even when nothing matched, so onPromotionApplied can receive an empty list.
		HttpUtils.getHandler().post(new Runnable() {
			@Override
			public void run() {
				PromotionResponseHandler.this.onPromotionApplied(result, selected);
			}
		});
		return rs;
	}
	
	public void onJsonResult(JSONObject json) {
		
	}
}
