/*
 * Talks to the open API about promotions for the current sale lines. previewPromotion builds an
 * UploadInvSaToPromotion from the non-gift lines via PromotionUtils. It adds consumer, time,
 * discount amount and store, posts it as jdy.promotion.preview, and leaves the reply to the
 * caller's parser. Building the entry also writes entry ids onto the lines, and the response
 * handler uses those ids to match results back. reportPromotionResult posts the lines that joined
 * a promotion as jdy.promotion.dealresult and only logs the outcome.
 */
package com.dornemex.youshang.android.sale.business.promotion;

import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.promotion.UploadInvSaToPromotion;
import com.dornemex.youshang.android.sale.model.promotion.UploadPromotionResultEntry;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseParser;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.common.GsonUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 促销优惠相关的umb接口访问
 */
public class PromotionApi extends RemoteClient {
	public static final String TAG = PromotionApi.class.getName();

	/**
	 * 促销优惠信息查询
	 */
	public void previewPromotion(BigDecimal discountAmount, List<InventrySa> saList, JsonResponseParser resultCallback) {
		// A null list returns without telling the callback.
		if (saList == null) {
			return;
		}
		SaleSession saleSession = SaleSession.getInstance();
		String access_token = saleSession.getAccessToken();
		String dbid = saleSession.getDbId();

		if (TextUtils.isEmpty(access_token) || TextUtils.isEmpty(dbid)) {
            if (resultCallback != null) {
                resultCallback.onFailure(null, new YSException(YSApplication.getAppContext().getString(R.string.sale_bond_retail_store_tip)));
            }
            return;
		}

		// 获取URL的公共参数
		Map<String, Object> sysParam = new HashMap<String, Object>();
		sysParam.put("dbid", dbid);
		sysParam.put("method", "jdy.promotion.preview");
		sysParam.put("ts", System.currentTimeMillis());
		sysParam.put("appid", "YOUR_APP_ID");
		sysParam.put("access_token", access_token);

		// buildPromotionEntry returns null when a non-gift line has no product fid. In that case
		// no request is sent and the callback is not called.
		UploadInvSaToPromotion promotion = PromotionUtils.buildPromotionEntry(saList);
		if (promotion == null) {
			return;
		}

		// Consumer selection works as follows. A member sends the member id with type 2. An active
		// contact whose fid is null or "888888" sends type 1, with "0" used when the fid is null.
		// Any other contact sends its fid with type 3, so fid 1024 gives consumer "1024", type 3.
		// With neither a member nor a contact, the request sends "0" with type 1.
		if (saleSession.getMember() != null) {
			promotion.consumer = saleSession.getMember().getId();
			promotion.consumertype = 2;
		} else if (saleSession.getActiveContact() != null) {
			Long fid = saleSession.getActiveContact().getFid();
			if (fid == null || "888888".equals(fid.toString())) {
				promotion.consumer = fid == null ? "0" : fid.toString();
				promotion.consumertype = 1;
			} else {
				promotion.consumer = fid.toString();
				promotion.consumertype = 3;
			}
		} else {
			promotion.consumer = "0";
			promotion.consumertype = 1;
		}
		promotion.time = DateUtils.formatDateTime(System.currentTimeMillis());
		// A null discount amount is sent as "0".
		promotion.amount = (discountAmount == null ? BigDecimal.ZERO.toString() : discountAmount.toString());
		promotion.store = saleSession.getStoreId();

		RequestDispatcher.getInstance().dispatch(null, "https://retail.shop.example/openapi/rest","", sysParam, null, null,
				GsonUtils.toJson2(promotion), 1, resultCallback);
	}

	/**
	 * 促销结果回填
	 */
	public void reportPromotionResult(List<InventrySa> saList) {
		if (saList == null) {
			return;
		}
		// Reporting runs only when YSApplication.isTrialBuild() returns true; otherwise the method
		// returns before reading the session.
		if (!YSApplication.isTrialBuild()) {
			return;
		}
		SaleSession saleSession = SaleSession.getInstance();
		String access_token = saleSession.getAccessToken();
		String dbid = saleSession.getDbId();

		if (TextUtils.isEmpty(access_token) || TextUtils.isEmpty(dbid)) {
			return;
		}

		// 获取URL的公共参数
		Map<String, Object> sysParam = new HashMap<String, Object>();
		sysParam.put("dbid", dbid);
		sysParam.put("method", "jdy.promotion.dealresult");
		sysParam.put("ts", System.currentTimeMillis());
		sysParam.put("appid", "YOUR_APP_ID");
		sysParam.put("access_token", access_token);

		UploadPromotionResultEntry resultEntry = PromotionUtils.buildResultEntry(saList, dbid);
		// No request is sent when buildResultEntry returns null or when no line joined a
		// promotion, leaving both lists empty. It returns null for an empty list or for a promoted
		// line without a product fid.
		if (resultEntry == null || (resultEntry.giftlist.size() == 0 && resultEntry.list.size() == 0)) {
			return;
		}
		RequestDispatcher.getInstance().dispatch(null, "https://retail.shop.example/openapi/rest","", sysParam, null, null,
				GsonUtils.toJson2(resultEntry), 1, new JsonResponseParser() {
					@Override
					public void onSuccess(Object response) {
						logResult((JSONObject) response);
					}

					@Override
					public void onFailure(Request request, Exception exception) {
						// Failures are only logged; the caller is not told and nothing is retried.
						Logger.debug(TAG, exception.getMessage());
					}

					public void logResult(JSONObject json) {
						Logger.debug(TAG, json.toString());
					}
				});
	}

}
