/*
 * Decodes point-related API replies and converts between points and cash using the exchange rule,
 * which pairs a cash amount with a point count. The two parse methods unwrap the data field of a
 * RetailDataResponse envelope. The two conversion methods scale linearly by cash / points and fall
 * back to zero when the rule is absent or not positive.
 */
package com.dornemex.youshang.android.sale.business.point;

import com.google.gson.reflect.TypeToken;
import com.dornemex.youshang.android.sale.model.point.PointCalculateRes;
import com.dornemex.youshang.android.sale.model.point.PointExchangeRes;
import com.dornemex.youshang.android.sale.model.retail.RetailDataResponse;
import com.dornemex.youshang.android.scm.common.GsonUtils;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 数据转换
 */
public class PointConverter {
	private static final String TAG = PointConverter.class.getSimpleName();

	/**
	 * 解析积分兑换规则
	 */
	public static PointExchangeRes parseExchangeResult(JSONObject json) {
		if (json == null) {
			return null;
		}
		String data = json.toString();
		
		RetailDataResponse<PointExchangeRes> rdr = (RetailDataResponse<PointExchangeRes>) GsonUtils
				.fromJson2(data,
						new TypeToken<RetailDataResponse<PointExchangeRes>>(){}.getType());
		// Null when the JSON is null, when Gson cannot map it, or when the envelope has no data.
		PointExchangeRes exchangeRes = ((rdr == null || rdr.getData() == null) ? null
				: rdr.getData());
		return exchangeRes;
	}
	
	/**
	 * 积分转金额
	 * @param exchangeRes
	 * @param point
	 * @return
	 */
	public static String pointsToCash(PointExchangeRes exchangeRes, long point) {
		if (exchangeRes == null) {
			return "0";
		}
		float cash = ParseUtils.parseFloat(exchangeRes.getCash());
		long integralExchanges = exchangeRes.getPoint();
		
		// Guards against dividing by zero and against rules with negative values.
		if (cash <= 0 || integralExchanges <= 0) {
			return "0";
		}
		// Example: a rule of cash "10" for 100 points converts 250 points to 10 / 100 * 250 = 25,
		// calculated in float and then formatted by formatMoney.
		return BigDecimalUtils.formatMoney(new BigDecimal(cash / integralExchanges * point));
	}
	
	/**
	 * 金额转积分
	 * @param exchangeRes
	 * @param cash
	 * @return
	 */
	public static long cashToPoints(PointExchangeRes exchangeRes, String cash) {
		if (exchangeRes == null) {
			return 0;
		}
		float fCash = ParseUtils.parseFloat(cash);
		float exCash = ParseUtils.parseFloat(exchangeRes.getCash());
		long integralExchanges = exchangeRes.getPoint();

		if (exCash <= 0 || integralExchanges <= 0) {
			return 0;
		}
		// Example: with 100 points per cash 10, cash "25.5" gives 100 * 25.5 / 10 = 255. The long
		// cast drops any fraction toward zero.
		return (long) ((integralExchanges * fCash) / exCash);
	}
	
	/**
	 * 金额转成整数
	 * @param cash
	 * @return
	 */
	public static String toWholeAmount(String cash) {
		// Truncates toward zero, so "12.9" becomes "12" and "-3.7" becomes "-3".
		return String.valueOf((int) ParseUtils.parseFloat(cash));
	}

	public static long parseCalculatedPoints(JSONObject response) {
		if (response == null) {
			return 0;
		}

		String data = response.toString();

		RetailDataResponse<PointCalculateRes> rdr = (RetailDataResponse<PointCalculateRes>) GsonUtils
				.fromJson2(data,
						new TypeToken<RetailDataResponse<PointCalculateRes>>(){}.getType());
		PointCalculateRes calculateRes = ((rdr == null || rdr.getData() == null) ? null
				: rdr.getData());
		// The total point string is parsed to a long; a missing envelope or data gives 0.
		return calculateRes != null ? ParseUtils.parseLong(calculateRes.getTotalPoint()) : 0;
	}
}
